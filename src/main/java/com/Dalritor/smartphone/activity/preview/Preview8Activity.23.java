package com.Dalritor.smartphone.activity.preview;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.SurfaceHolder;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

/**
 * Camera preview, including the 4in1 preview.
 */
public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback {

	private static List<Camera> mCameraList;
	private static List<Camera> mCameraList4in1Status;
	private static boolean[] cur4in1_InverseFlag;
	private int inverter4in1;
	private CameraService mCameraService;
	private CameraStatus mCameraStatus;
	private SmartphoneApplication mSmartphoneApplication;
	private boolean showError;
	/** True when a new 4in1 camera status request may start **/
	private boolean loadCameraStatu4in1;
	/** Count of consecutive failed 4in1 camera status requests **/
	private int cntGetCameraStatusFail;

	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		// Construction
		public GetCameraStatus4in1(Activity context) { 	
			// Passing false as the second argument to the base task; its meaning is defined by
			// SmartPhoneAsyncTask.
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:"+(loadCameraStatu4in1?" True":" False"));
			/** Stop loading CameraStatus4in1 **/
			if(!loadCameraStatu4in1){	
				// A task built while another request is running cancels itself at once, so only
				// one status poll runs at a time; loadCameraStatu4in1 is the gate.
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
            // Close the gate first, so a task created during this loop cancels itself instead of
            // polling the cameras again.
            loadCameraStatu4in1=false;
			Log.i("ModaLog", "Debuglog: GetCameraStatus4in1 >>> mCameraList="+mCameraList+" mCameraList.size()="+mCameraList.size());			
			// The loop bound comes from mCameraList, but cameras and sessions are fetched by index
			// from the application, so both must hold at least mCameraList.size() entries, and
			// cur4in1_InverseFlag must be at least that long.
			for(int i = 0; i < mCameraList.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				Log.i("ModaLog", "Debuglog: GetCameraStatus4in1 i="+i+" ip="+ip +" session="+session);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.VIEW);
				// Integer.parseInt throws NumberFormatException on a null or non-numeric inverter
				// value; that exception is not a ConnectionException, so handleException hands it
				// to the base class.
				inverter4in1 = Integer.parseInt(mCameraStatus.getInverter());
				// Check 4in1 preview view 180
				if(inverter4in1 == 0){
					// Any nonzero inverter value, not only 1, marks the view as flipped 180
					// degrees.
					cur4in1_InverseFlag[i] = false;
				} else {
					cur4in1_InverseFlag[i] = true;
				}
			}
			// Only the last camera's status is returned; the flags for every camera are the real
			// output.
			return mCameraStatus;
		}
		
		@Override 
		protected void getErrorCode(String errorCode){
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");

				// On error code "-2", playback and the RTSP socket are shut down on a separate
				// thread so the calling thread does not block on network teardown.
				if(errorCode.equals("-2")){
				showError = true;
				
				new Thread(new Runnable() {
	                public void run() {
	                	stopRTP();
	       				mCameraService.closeRTSPSocket();
	                }
	        	}).start();
				
			}
			super.getErrorCode(errorCode);
		}
		
		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: " +  ex);
			if(ex instanceof ConnectionException) {				
				ConnectionException ce = (ConnectionException)ex;
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
				{
					// Retry up to 10 times before showing the lost-connection alert.
					if(cntGetCameraStatusFail < 10){
						loadCameraStatu4in1 = true;
						cntGetCameraStatusFail++;
					} else {
						
						ItemUtil.showConnectionAlert(Preview8Activity.this, getString(R.string.ID_CameraLostConnection), new DialogInterface.OnClickListener() {									
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dismissAllCameras();
							}
						});
					}
				}					
			} else {
				Log.i("ModaLog", "CameraStatus4in1.handleException, else");
				return super.handleException(ex);
			}
			// Returning false after a connection failure keeps the base class from handling it as
			// well.
			return false;
		}				
		
		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
			// The gate reopens here whatever the outcome, so polling can resume even after the
			// alert.
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}
		
		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu4in1 = true;
			// Any success resets the failure count, so the limit of 10 applies only to unbroken
			// runs of failures.
			cntGetCameraStatusFail = 0;
		}
	}
	
	protected class GetCameraStatus4in1_2 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		// Construction
		public GetCameraStatus4in1_2(Activity context) { 	
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1_2 >>> constructor, loadCameraStatu4in1:"+(loadCameraStatu4in1?" True":" False"));
			/** Stop loading CameraStatus4in1 **/
			if(!loadCameraStatu4in1){	
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {			
            loadCameraStatu4in1 = false;
			Log.i("ModaLog", "Debuglog: GetCameraStatus4in1_2 >>> mCameraList4in1Status="+mCameraList4in1Status+" mCameraList4in1Status.size()="+mCameraList4in1Status.size());
			// The same as GetCameraStatus4in1 except that the bound comes from
			// mCameraList4in1Status, while the cameras and sessions are still indexed from the
			// application.
			for(int i = 0; i < mCameraList4in1Status.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.VIEW);
				// Check 4in1 preview view 180
				inverter4in1 = Integer.parseInt(mCameraStatus.getInverter());
				if(inverter4in1 == 0){
					cur4in1_InverseFlag[i] = false;
				} else {
					cur4in1_InverseFlag[i] = true;
				}
			}
			return mCameraStatus;
		}
		
		@Override 
		protected void getErrorCode(String errorCode){
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			
			if(errorCode.equals("-2")){
				showError = true;
				
				new Thread(new Runnable() {
	                public void run() {
	                	stopRTP();
	       				mCameraService.closeRTSPSocket();
	                }
	        	}).start();
				
			}
			super.getErrorCode(errorCode);
		}
		
		@Override
		protected boolean handleException(Exception ex) {
			Log.e("ModaLog", "Debuglog: CameraStatus4in1.handleException, ex: " +  ex);
			if(ex instanceof ConnectionException) {				
				ConnectionException ce = (ConnectionException)ex;
				Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
				{
					// Retry up to 10 times before showing the lost-connection alert.
					if(cntGetCameraStatusFail < 10){
						loadCameraStatu4in1 = true;

						cntGetCameraStatusFail++;
					} else {
						
						ItemUtil.showConnectionAlert(Preview8Activity.this, getString(R.string.ID_CameraLostConnection), new DialogInterface.OnClickListener() {									
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Unlike the first task, this alert dismisses cameras through
								// dismissAllCameras_2.
								dismissAllCameras_2();
							}
						});
					}
				}			
			} else if(ex instanceof ResponseException){
				ResponseException responseException = (ResponseException)ex;
				Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException ResponseException responseException.getErrorResponse()="+responseException.getErrorResponse());
				return super.handleException(ex);
			} else {
				Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException, else");
				return super.handleException(ex);
			}
			return false;
		}				
		
		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}
		
		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu4in1 = true;
			cntGetCameraStatusFail = 0;
		}
	}
}

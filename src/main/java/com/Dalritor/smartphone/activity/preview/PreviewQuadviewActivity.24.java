package com.Dalritor.smartphone.activity.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.APList;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

/**
 * Quad-view preview screen; polls the status of up to four cameras and records each one's inverter
 * setting in cur4in1_InverseFlag by camera index.
 */
public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener {
	private static List<Camera> mCameraList;
	/**
	 * One flag per quad-view slot, so a camera index of 4 or more here would throw
	 * ArrayIndexOutOfBoundsException. The array is static, so its values outlive this activity
	 * instance.
	 */
	private static boolean[] cur4in1_InverseFlag = new boolean[4];
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private CameraStatus mCameraStatus;
	private int inverter4in1;
	private int cntGetCameraStatusFail;
	/**
	 * Gate that keeps status polls from overlapping: a task built while this is false cancels
	 * itself, and each run clears it and sets it again when it finishes or fails.
	 */
	private boolean loadCameraStatu4in1;
	private static List<Camera> mCameraList4in1Status; 
	private boolean showError;
	private Dialog dialog;	
	APList apScanList;
	
	private Timer ap2Stationtimer;
	
	/**
	 * Polls every camera in mCameraList once and refreshes its inverse flag; on a connection
	 * failure it asks the user to dismiss all cameras.
	 */
	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:"+(loadCameraStatu4in1?" True": " False"));
			// Another poll is still running, so this task cancels itself instead of sending a
			// second set of requests.
			if(loadCameraStatu4in1 == false){
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			// Cleared before any request so that tasks built during this run cancel themselves.
			loadCameraStatu4in1 = false;
			
			Log.i("ModaLog", "Debuglog: GetCameraStatus4in1 >>> mCameraList="+mCameraList+" mCameraList.size()="+mCameraList.size());
			// Indexes follow mCameraList, but ip, port and session come from the application's
			// 4-in-1 camera slot with the same index, so both must stay in step.
			for(int i = 0; i<mCameraList.size(); i++){	
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				Log.i("ModaLog","Debuglog: GetCameraStatus4in1 i="+i+" ip="+ip+" session="+session);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.VIEW);
				// camera inverter
				inverter4in1 = Integer.parseInt(mCameraStatus.getInverter());
				if(inverter4in1 == 0){
					cur4in1_InverseFlag[i] = false;					
				}else{
					cur4in1_InverseFlag[i] = true;
				}
			}			
			// Only the last camera's status is returned; the earlier ones survive only as flags.
			return mCameraStatus;
		}

		@Override
		protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			// Error code "-2" flags the error and stops the RTP stream before the base class
			// handles the code.
			if(errorCode.equals("-2")){
				showError = true;
				stopRTP();
			}
			super.getErrorCode(errorCode);
		}
		
		@Override
		protected boolean handleException(Exception ex) {
			boolean handled = false;
			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: "+ex);
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException)ex;
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: "+ce.getStatusCode());				
				// retry a few times before reporting the lost connection
				if(cntGetCameraStatusFail < 3){
					// Reopens the gate so the next poll may run as a retry.
					loadCameraStatu4in1 = true;
					cntGetCameraStatusFail++;
				}else{
					// alert warning for lost connect camera
					ItemUtil.showConnectionAlert(PreviewQuadviewActivity.this,
								getString(R.string.ID_CameraLostConnection),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dismissAllCameras();
									}
						});
				}		
			} else {
				Log.i("ModaLog", "CameraStatus4in1.handleException, else");
				handled = super.handleException(ex);
			}
			// Connection failures return false even after the alert is shown, so they are reported
			// as unhandled.
			return handled;
		}

		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
			// Reopens the gate after every run, including failed ones.
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu4in1 = true;
		}
		
		
	}
	
	/**
	 * Same poll, but it walks mCameraList4in1Status, and after three failures or any
	 * ResponseException it also stops mobile recording, clears the AP scan list, closes the dialog
	 * and cancels the AP-to-station timer before alerting.
	 */
	protected class GetCameraStatus4in1_2 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		
		public GetCameraStatus4in1_2(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1_2 >>> constructor, loadCameraStatu4in1:"+(loadCameraStatu4in1?" True": " False"));
			if(loadCameraStatu4in1 == false){
				cancel(true);
			}
		}
		
		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			loadCameraStatu4in1 = false;
			
			Log.i("ModaLog", "Debuglog: GetCameraStatus4in1_2 >>> mCameraList4in1Status="+mCameraList4in1Status+" mCameraList4in1Status.size()="+mCameraList4in1Status.size());
			// The loop bound comes from mCameraList4in1Status, while the addresses still come from
			// the application's slot with the same index.
			for(int i = 0; i<mCameraList4in1Status.size(); i++){
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.VIEW);
				// camera inverter
				inverter4in1 = Integer.parseInt(mCameraStatus.getInverter());
				if(inverter4in1 == 0){
					cur4in1_InverseFlag[i] = false;					
				}else{
					cur4in1_InverseFlag[i] = true;
				}
			}			
			return mCameraStatus;
		}
		
		@Override
		protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			if(errorCode.equals("-2")){
				showError = true;
				stopRTP();
			}
			super.getErrorCode(errorCode);
		}
		
		@Override
		protected boolean handleException(Exception ex) {
			boolean handled = false;
			Log.e("ModaLog", "Debuglog: CameraStatus4in1.handleException, ex: "+ex);
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException)ex;
				Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException, ce status code: "+ce.getStatusCode());
				// retry a few times before reporting the lost connection
				if(cntGetCameraStatusFail < 3){
					loadCameraStatu4in1 = true;
					cntGetCameraStatusFail++;
				}else{
					// Recording is stopped first so it does not keep running after the camera
					// connection is gone.
					if(mSmartphoneApplication.get4in1Record2MobileState()){
						stopQuadViewRecordingHandle();				
					}
					apScanList.getAPList().clear();					
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					if(ap2Stationtimer != null){
						ap2Stationtimer.cancel();
						ap2Stationtimer = null;
					}
					ItemUtil.showConnectionAlert(PreviewQuadviewActivity.this,
								getString(R.string.ID_CameraLostConnection),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dismissAllCameras_2();
									}
								});
				}
			} else if (ex instanceof ResponseException) {

					// Any ResponseException skips the retry count and goes straight to the
					// lost-connection teardown.
					ResponseException responseException = (ResponseException) ex;
					Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException ResponseException responseException.getErrorResponse()="+responseException.getErrorResponse());
					if(mSmartphoneApplication.get4in1Record2MobileState()){
						stopQuadViewRecordingHandle();
					}
					apScanList.getAPList().clear();
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					// The timer is nulled after cancel, so a later check treats it as gone; a
					// cancelled Timer cannot be scheduled again.
					if(ap2Stationtimer != null){
						ap2Stationtimer.cancel();
						ap2Stationtimer = null;
					}
					ItemUtil.showConnectionAlert(PreviewQuadviewActivity.this,
								getString(R.string.ID_CameraLostConnection),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dismissAllCameras_2();
									}
								});
			} else {
				Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException, else");
				handled = super.handleException(ex);
			}
			return handled;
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
		}
		
	}
	
}

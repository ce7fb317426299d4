package com.Dalritor.smartphone.activity.preview;

import android.content.DialogInterface;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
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

// This file is an excerpt of the class PreviewQuadviewActivity. It covers starting the stream,
// polling the status of the four-camera view, and handling the errors from both.
// Members used here but declared in other parts:
//   private void remoteControl(Constants.RemoteControlAction action, String parameter)
//   private void dismissAllCameras_2()
//   private void stopRTP()
public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener {

	private SmartphoneApplication mSmartphoneApplication;
	
	private CameraService mCameraService;
	
	private CameraStatus mCameraStatus;
	
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mStartStream;
	
	private SmartPhoneAsyncTask<Void, Void, Void> mCameraStatus4in1Task_2;
	
	private static List<Camera> mCameraList4in1Status;
	
	private int cntGetCameraStatusFail;
	
	private boolean showError;
	
	private int inverter4in1;
	
	private boolean isStreaming;
	
	private static boolean[] cur4in1_InverseFlag = new boolean[4];
	
	private boolean loadCameraStatu4in1;
	
	/**
	 * Starts streaming in the background and registers this activity as the receiver of RTP data.
	 * isStreaming is set only in doOnSuccess.
	 */
	private void startStream() {
		mStartStream = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, false) {
			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				try {
					// Each failure below is logged and swallowed, so doInBackground always returns
					// null and the error handlers of the task never see it.
					mCameraService.startStreaming(false);
					mCameraService.setOnRTPReceiverDataListener(PreviewQuadviewActivity.this);
					Log.i("ModaLog", "Debuglog: startStream");
				} catch (ResponseException e) {
					e.printStackTrace();
				} catch (ConnectionException e) {
					e.printStackTrace();
				} catch (InvalidNetworkException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void doOnSuccess(BaseResponse result) {
	            isStreaming = true;
			}
		};
		mStartStream.execute(new Void[0]);
	}	
	
	// Polls the status of every camera in the four-camera view once a second and records its inverse flag
	private void GetCameraStatus4in1_2(){
		
		mCameraStatus4in1Task_2 = new SmartPhoneAsyncTask<Void, Void, Void>(this, false){
			
			// Set by quit() or onCancelled(); the loop checks it only once per pass, so one more
			// full round of status requests can still run after a stop.
			private boolean done = false;
			
			@Override
			protected Void doInBackground(Void params) throws ConnectionException,ResponseException,InvalidNetworkException {
				
				while(!done){
					try {
						// Waits one second before each round, including the first. An interrupt is
						// logged and the round proceeds at once.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
						
					Log.i("ModaLog", "Debuglog:  ### while(1) GetCameraStatus4in1_2 ### mCameraList4in1Status.size()=" + mCameraList4in1Status.size());
					// Iterates by the size of the static list but fetches each camera and session
					// key by index from the application, so both sources must hold at least as
					// many entries.
					for(int i = 0; i < mCameraList4in1Status.size() ; i++){
				
						String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
						String port = mSmartphoneApplication.getCamera4in1(i).getPort();
						String session = mSmartphoneApplication.getSessionKey4in1(i);	
					
						mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.VIEW);
					
						// A non-numeric inverter value makes parseInt throw NumberFormatException.
						// Any value other than 0 sets the flag, so "1" and "2" both mean inverted.
						inverter4in1 = Integer.parseInt(mCameraStatus.getInverter());
					
						if(inverter4in1 == 0) {
							// The flag array is static with length 4, so a list of more than four
							// cameras goes out of bounds at index 4.
							cur4in1_InverseFlag[i] = false;
						}
						else{ 
							cur4in1_InverseFlag[i] = true;
						}
					}
				}
				return null;
			}
			
			@Override
			protected void getErrorCode(String errorCode){
				Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
				
				// Error code "-2" stops the RTP stream before the base handling runs.
				if(errorCode.equals("-2")){
					showError = true;
					stopRTP();
				}					
				
				super.getErrorCode(errorCode);
			}
			
			@Override
            public void quit() {
                done = true;
            }
			
			@Override
            protected void onCancelled() {
                done = true;
                super.onCancelled();
            }
			
			@Override
			protected void doOnSuccess(Void result) {
				
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog", "Debuglog: CameraStatus4in1.handleException, ex: " + ex);
				boolean result = false;
				if (ex instanceof ConnectionException) {
					ConnectionException ce = (ConnectionException) ex;
					Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
					// The first three connection failures only raise loadCameraStatu4in1 and the
					// counter. From the fourth on, an alert is shown, and its button dismisses all
					// cameras. This path returns false without calling the base handler.
					if (cntGetCameraStatusFail < 3) {
		    			loadCameraStatu4in1 = true;
						cntGetCameraStatusFail ++;
					} else {
				    	ItemUtil.showConnectionAlert(PreviewQuadviewActivity.this, PreviewQuadviewActivity.this.getString(R.string.ID_CameraLostConnection),
			                    new DialogInterface.OnClickListener() {
			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                        	dismissAllCameras_2();
			                        }
			                    });
					}
				} else {
					if (ex instanceof ResponseException) {
						ResponseException responseException = (ResponseException) ex;
						Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException ResponseException responseException.getErrorResponse()=" + responseException.getErrorResponse());
						
					}else
						Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException, else");
					// Other exceptions, including ResponseException, go to the base handler after
					// logging, and its return value is used.
					result = super.handleException(ex);
				}
				return result;
			}
			
			@Override
            protected void onPostExecute(final Object res) {
                super.onPostExecute(res);
            }

		};			
		mCameraStatus4in1Task_2.execute(new Void[0]);		
	}
	
	private void remoteControl(final Constants.RemoteControlAction remoteControl) {
        remoteControl(remoteControl, "");
    }
}

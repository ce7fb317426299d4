package com.Dalritor.smartphone.activity.preview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable,
        RTSPClient.OnRTPReceiveDataListener {

    private static List<Camera> mCameraList4in1Status;
	private Handler handler;

	private Timer longTimer;
	private Timer timer;
	private Timer cameraStatusTimer;	
	private Timer cameraStatus4in1Timer;	
	private Timer cameraRecordTimer;
	private Timer remainStroageSpaceTimer;
	private Timer remainStroageSpaceTimer4in1;
	private Timer timerConnect;
	private Timer timerConnect2;
	private Timer carCamSystimer;
	private Timer ap2Stationtimer;
	private Timer mjpeggetframetimer;

	private String cameraRSSI;
	private boolean isKeyBack;
	
	private Constants.RemoteControlAction mAction;

	private ImageView mBarWifi;
	private TextView mVideoRevolutionText;

	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private BaseResponse mBaseResponse;

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;

	/*
	 * dismiss Cameras Back 2 Home Page
	 */
	private void dismissAllCamerasBack2HomePage() {
		
		// Each run dismisses one camera, the last entry of mCameraList4in1Status, and the
		// callbacks start a new run while entries remain, so the list is emptied one camera per
		// task, from the end toward the front.
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,
				isKeyBack) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage >>mCameraList4in1Status.size()=" + mCameraList4in1Status.size()); 
				/*
				 * Dismiss the last camera in the list; the final one is logged out.
				 */
				if(mCameraList4in1Status.size() >= 2) {
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;	 
					
					// The index size() - 1 must be read before the removal below, and
					// getCamera4in1 and getSessionKey4in1 are assumed to use the same order as the
					// status list; if the two fall out of step, the wrong camera's ip, port or
					// session is used.
					String ip = mSmartphoneApplication.getCamera4in1( mCameraList4in1Status.size() - 1 ).getIp();
					String port = mSmartphoneApplication.getCamera4in1( mCameraList4in1Status.size() - 1 ).getPort();
					String session ="";
					session = mSmartphoneApplication.getSessionKey4in1( mCameraList4in1Status.size() - 1 );
					// The entry is removed before the network call, so a failing dismissCamera4in1
					// still shrinks the list and the recursion in handleException always ends.
					mCameraList4in1Status.remove( mCameraList4in1Status.size() - 1 );

					// mAction is a field set here on the background thread and read later in
					// handleException and doOnSuccess to choose the next step, so it must stay
					// assigned before this call.
					mBaseResponse= mCameraService.dismissCamera4in1(ip,port, session,mAction);
					return mBaseResponse;
				} else if(mCameraList4in1Status.size() > 0) {
					mAction = Constants.RemoteControlAction.LOGOUT;
					
					String ip = mSmartphoneApplication.getCamera4in1( mCameraList4in1Status.size() - 1 ).getIp();
					String port = mSmartphoneApplication.getCamera4in1( mCameraList4in1Status.size() - 1 ).getPort();
					String session ="";
					session = mSmartphoneApplication.getSessionKey4in1( mCameraList4in1Status.size() - 1 );
					mCameraList4in1Status.remove( mCameraList4in1Status.size() - 1 );
					
					mBaseResponse= mCameraService.dismissCamera4in1(ip,port, session,mAction);
					return mBaseResponse;
				}
				return null;
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage handleException ex=" + ex ); 
				// OFF_4IN1, DIRECT_RESTART and LOGOUT are handled alike: an error on one camera
				// does not stop the sequence, the next camera is dismissed, and once the list is
				// empty the app logs out and returns home. Any other action falls through to the
				// default handling.
				if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) {
					Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage handleException OFF_4IN1" ); 
					
					if(mCameraList4in1Status.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {	
						// logout from the camera
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
											 
						// Setting FIRSTRUN back to true in SETTING_INFO is part of every teardown
						// path here; keep these copies in step when changing one.
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true)
						.commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						// Timers and tasks are closed before the new activity starts, so no
						// scheduled message reaches the handler of a finishing activity.
						Exit2CloseTaskandTimer();
						
						 if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
				        	 CameraCloudNScanListActivity.exitConnectOrigAP();
				         }
						 
						Intent in = new Intent();
						in.setClass(PreviewQuadviewActivity.this,
									CameraCloudNScanListActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP pops the preview off the back stack if the list
						// activity is already below it, instead of stacking a second list on top.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
					}
				} else if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
					Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage handleException DIRECT_RESTART" ); 

					if(mCameraList4in1Status.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						// logout from the camera
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
											 
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true)
						.commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						Exit2CloseTaskandTimer();
						
						 if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
				        	 CameraCloudNScanListActivity.exitConnectOrigAP();
				         }
						 
						Intent in = new Intent();
						in.setClass(PreviewQuadviewActivity.this,
									CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
					}
				} else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage handleException LOGOUT" ); 
					
					if(mCameraList4in1Status.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						// logout from the camera
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
											 
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true)
						.commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						Exit2CloseTaskandTimer();
						
						 if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
				        	 CameraCloudNScanListActivity.exitConnectOrigAP();
				         }
						 
						Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage handleException LOGOUT PreviewQuadviewActivity finish!!"); 
						Intent in = new Intent();
						in.setClass(PreviewQuadviewActivity.this,
									CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
					}
				} else {
					return super.handleException(ex);
				}
				// Returning false after the recovery paths signals that the error was handled
				// here.
				return false;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess result="+result);
				// A null result means the list was already empty when the task ran, so there is no
				// camera response and the teardown runs directly.
				if(result == null)
				{
					// logout from the camera
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
										 
					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", 0);
					settings.edit().putBoolean("FIRSTRUN", true)
							.commit();

			
					mSmartphoneApplication.stopBackgroundService();
		            mCameraService.closeDatagramSocket();
					 Exit2CloseTaskandTimer();
					 
						 if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
				        	 CameraCloudNScanListActivity.exitConnectOrigAP();
				         }
					 Intent in = new Intent();
				        in.setClass(PreviewQuadviewActivity.this,
				                CameraCloudNScanListActivity.class);
				        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        startActivity(in);
						finish();
				}
				else if (result.getResultStatus().equals("OK")) {
					if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
						Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage doOnSuccess DIRECT_RESTART" ); 
						
						if(mCameraList4in1Status.size() > 0) {
							dismissAllCamerasBack2HomePage();
						} else {
							// logout from the camera
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
												 
							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", 0);
							settings.edit().putBoolean("FIRSTRUN", true)
									.commit();

					
							mSmartphoneApplication.stopBackgroundService();
				            mCameraService.closeDatagramSocket();
							 Exit2CloseTaskandTimer();
							 
							 if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
					        	 CameraCloudNScanListActivity.exitConnectOrigAP();
					         }
							 Intent in = new Intent();
						        in.setClass(PreviewQuadviewActivity.this,
						                CameraCloudNScanListActivity.class);
						        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						        startActivity(in);
								finish();
						}
					} else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage doOnSuccess LOGOUT" ); 
						if(mCameraList4in1Status.size() > 0) {
							dismissAllCamerasBack2HomePage();
						} else {
							// logout from the camera
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
												 
							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", 0);
							settings.edit().putBoolean("FIRSTRUN", true)
									.commit();

							
					
							mSmartphoneApplication.stopBackgroundService();
				            mCameraService.closeDatagramSocket();
							 Exit2CloseTaskandTimer();
							 
							 if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
					        	 CameraCloudNScanListActivity.exitConnectOrigAP();
					         }
							 Intent in = new Intent();
						        in.setClass(PreviewQuadviewActivity.this,
						                CameraCloudNScanListActivity.class);
						        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						        startActivity(in);
								finish();
						}
					}
				}
			}
		};
		mDismissCamera.execute();
	}

	/*
	 *  init Camera View.
	 */
	private void initCameraView() { 
		// cameraRSSI holds a level as text; 1 to 3 map to their icons and every other value, 0,
		// negatives or above 3 included, shows the full-strength icon. A non-numeric string throws
		// NumberFormatException.
		if (null != cameraRSSI) {
			int camerarssi = Integer.parseInt(cameraRSSI);
			if (camerarssi == 1) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_1);
			} else if (camerarssi == 2) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_2);
			} else if (camerarssi == 3) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_3);
			} else {
				mBarWifi.setImageResource(R.drawable.ico_wifi_4);
			}
		}

		mVideoRevolutionText.setText("HD");
		this.setZoomView();
	}

	/*
	 * Schedules a timer that sends message messId to the handler,
	 * once after the delay or repeatedly every delay ms.
	 */
	private void setTimerTask(final int messId, int delay) {
		// messId is also the Message.what the handler receives, so each id here must match a case
		// in the handler. Ids 3, 2, 5, 8, 12, 13, 100 and 101 repeat every delay ms; ids 4, 6, 10,
		// 11 and 14 fire once after delay ms.
		if (messId == 3) {
			// longTimer, cameraStatusTimer, cameraStatus4in1Timer, cameraRecordTimer and both
			// storage timers are used as they stand and are not replaced here, so they must
			// already exist, and calling this twice with the same id schedules a second repeating
			// task on the same timer.
			longTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		} else if (messId == 2) {
			cameraStatusTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		} else if (messId == 4) {
			// Ids 4 and 6 share timer; starting either cancels any pending one-shot of the other,
			// so only the latest of the two is delivered.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, delay);
		} else if (messId == 5) {
			// This is the only repeating task with a 500 ms first delay; the others start at once.
			cameraStatus4in1Timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 500, delay);
		}
		else if (messId == 6) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, delay);
		}	 
		else if (messId == 8) {
			cameraRecordTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		} else if (messId == 10) {
			if (timerConnect != null) {
				timerConnect.cancel();
				timerConnect = null;
			}
			timerConnect = new Timer();
			timerConnect.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, delay);
		} else if (messId == 11) {
			if (timerConnect2 != null) {
				timerConnect2.cancel();
				timerConnect2 = null;
			}
			timerConnect2 = new Timer();
			timerConnect2.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, delay);
		} else if (messId == 12) {
			// Ids 12 and 13 are repeating but get a fresh timer each call, so a second call
			// replaces the earlier schedule rather than adding to it.
			if (carCamSystimer != null) {
				carCamSystimer.cancel();
				carCamSystimer = null;
			}
			carCamSystimer = new Timer();
			carCamSystimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		}else if (messId == 13) {
			if (ap2Stationtimer != null) {
				ap2Stationtimer.cancel();
				ap2Stationtimer = null;
			}
			ap2Stationtimer = new Timer();
			ap2Stationtimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		}else if (messId == 14) {
			// Id 14 gets a new timer on each call, so one pending frame request at most is
			// outstanding; for example a call with delay 200 followed by another 100 ms later
			// yields a single message about 300 ms after the first call.
			if (mjpeggetframetimer != null) {
				mjpeggetframetimer.cancel();
				mjpeggetframetimer = null;
			}
			mjpeggetframetimer = new Timer();
			mjpeggetframetimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, delay);
		}else if (messId == 100) {
			remainStroageSpaceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		}else if (messId == 101) {
			remainStroageSpaceTimer4in1.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		}
	}
}

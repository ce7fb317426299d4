package com.Dalritor.smartphone.activity.preview;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import com.Dalritor.smartphone.Constants.RemoteControlAction;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

/**
 * Drives the quad-view (up to four cameras) remote-control and dismiss chains. Each async task
 * runs one step and schedules the next from its callbacks. mAction is written by the background
 * step and read by the callbacks to tell which step just ran.
 */
public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener {
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private BaseResponse mBaseResponse;
	private List<CameraAP> mCameraAPList;
	private CameraAP mCameraGroupAP;
	private RemoteControlAction mAction;

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;

	private boolean isKeyBack;

	private int cfgOKCameraIdx;
	private int curCfgCameraIdx;

	/**
	 * Static, so these lists outlive this activity instance. Each dismiss step pops the last
	 * entry, and that entry's size-1 index is also used with getCamera4in1 and getSessionKey4in1.
	 * Both must therefore use the same index order.
	 */
	private static List<Camera> mCameraList;
	private static List<Camera> mCameraList4in1Status;

	/**
	 * Sends one remote-control action to the current camera. Success does nothing here; only a
	 * failure while mAction is ON_4IN1 moves on to the next camera.
	 */
	private void remoteControl4in1(final RemoteControlAction action, final String value) {
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, isKeyBack) {

			@Override
			protected BaseResponse doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi  remoteControl4in1 action =" + String.valueOf(action));
				// Stored in the shared field as well as returned, so other steps can read the
				// latest response.
				mBaseResponse = mCameraService.remoteControl(action, value);
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi  remoteControl4in1 mBaseResponse =" + mBaseResponse.getResultStatus());
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
			}

			@Override
			protected void getErrorCode(String code) {
			}

			@Override
			protected boolean handleException(Exception e) {
				boolean isHandled = false;
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi  remoteControl4in1 handleException ex=" + e);
				// mAction is not set in this method, so this branch follows whatever step last
				// assigned it.
				if (mAction.equals(RemoteControlAction.ON_4IN1)) {
					// A failed camera still uses up a slot. Removing it from the AP list shifts
					// the next candidate into curCfgCameraIdx, so that index is not advanced.
					cfgOKCameraIdx++;
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ remoteContorl4in1, handleExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					// At most four slots (indexes 0 to 3). With 3 slots done and APs still listed,
					// the loop still stops here.
					if ((mCameraAPList.size() > curCfgCameraIdx) && (cfgOKCameraIdx < 4)) {
						showCameraAPDialog();
					} else {
						// hide the progress bars of the remaining slots
						for (int i = cfgOKCameraIdx; i < 4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						// no camera left to configure: reconnect to the group AP
						CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						// Left until the timer fires; the 40000 is in the timer's own unit.
						setTimerTask(11, 40000);
					}
				}
				// Always false, even after the list has been changed above.
				return isHandled;
			}

		};
		mCameraremote.execute();
	}

	/**
	 * Dismisses cameras one per task, starting from the end of mCameraList. The next task starts
	 * only from handleException with OFF_4IN1. A non-null result reaching doOnSuccess ends the
	 * chain without tearing down.
	 */
	private void dismissAllCameras() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, isKeyBack) {
			String ipaddress;
			String port;
			String key;

			@Override
			protected BaseResponse doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				Log.e("ModaLog", "Debuglog: dismissAllCameras");
				// An empty list returns null, which doOnSuccess treats as "all done" and uses to
				// run the full teardown.
				if (mCameraList.size() > 0) {
					mAction = RemoteControlAction.OFF_4IN1;
					ipaddress = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					key = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					// Removed before the request is sent, so a failed request does not retry the
					// same camera. The recursive call then moves to the next one.
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ipaddress, port, key, mAction);
					return mBaseResponse;
				} else
					return null;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Teardown order: log out and reset the HTTP state, persist FIRSTRUN, stop the
				// background service and socket, finish, then leave for the home screen.
				// System.exit(0) comes last because nothing after it runs.
				if (result == null) {

					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();

					SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
					// commit() writes synchronously, so the flag is stored before System.exit
					// kills the process; apply() might not finish in time.
					settings.edit().putBoolean("FIRSTRUN", true).commit();

					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();

					finish();
					Exit2CloseTaskandTimer();

					// Only direct mode needs the phone handed back to its original access point.
					if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
					{
						CameraCloudNScanListActivity.exitConnectOrigAP();
					}
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);

					System.exit(0);
				}
			}

			@Override
			protected void getErrorCode(String code) {
			}

			@Override
			protected boolean handleException(Exception e) {
				boolean isHandled = false;
				if (mAction.equals(RemoteControlAction.OFF_4IN1)) {
					if (mCameraList.size() > 0) {
						dismissAllCameras();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true).commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();
						Exit2CloseTaskandTimer();

						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
						{
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						System.exit(0);
					}
				} else
					isHandled = super.handleException(e);

				return isHandled;
			}
		};
		mDismissCamera.execute();
	}

	/**
	 * Same pop-from-the-end chain over mCameraList4in1Status. Every camera but the last gets
	 * DIRECT_RESTART, and the last one gets LOGOUT. With 3 cameras: index 2 restart, index 1
	 * restart, index 0 logout, then an empty list returns null and triggers the teardown.
	 */
	private void dismissAllCameras_2() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				this, isKeyBack) {
			String ipaddress;
			String port;
			String key;

			@Override
			protected BaseResponse doInBackground(Void param)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				Log.e("ModaLog", "Debuglog: dismissAllCameras_2 >>mCameraList4in1Status.size()="
								+ mCameraList4in1Status.size());
				// del all of the cameras except the last one
				if (mCameraList4in1Status.size() >= 2) {
					mAction = RemoteControlAction.DIRECT_RESTART;
					ipaddress = mSmartphoneApplication.getCamera4in1(mCameraList4in1Status.size() - 1).getIp();
					port = mSmartphoneApplication.getCamera4in1(mCameraList4in1Status.size() - 1).getPort();
					key = mSmartphoneApplication.getSessionKey4in1(mCameraList4in1Status.size() - 1);
					// Popped before sending, as in dismissAllCameras, so each task targets a new
					// index whatever the outcome.
					mCameraList4in1Status.remove(mCameraList4in1Status.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ipaddress, port, key, mAction);
					return mBaseResponse;
				}
				// del the last camera
				else if (mCameraList4in1Status.size() > 0) {
					mAction = RemoteControlAction.LOGOUT;
					ipaddress = mSmartphoneApplication.getCamera4in1(mCameraList4in1Status.size() - 1).getIp();
					port = mSmartphoneApplication.getCamera4in1(mCameraList4in1Status.size() - 1).getPort();
					key = mSmartphoneApplication.getSessionKey4in1(mCameraList4in1Status.size() - 1);
					mCameraList4in1Status.remove(mCameraList4in1Status.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ipaddress, port, key, mAction);
					return mBaseResponse;
				} 
				else {
					return null;
				}

			}

			@Override
			protected void doOnSuccess(BaseResponse result) { 

			    Log.i("ModaLog", "Debuglog: dismissAllCameras_2 doOnSuccess result=" + result);
				if (result == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();

					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", MODE_PRIVATE);
					settings.edit()
							.putBoolean("FIRSTRUN", true).commit();

					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();

					finish();
					Exit2CloseTaskandTimer();
					
					if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
					{
						CameraCloudNScanListActivity.exitConnectOrigAP();
					}
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);

					System.exit(0);
				}	else if (result.getResultStatus().equals("OK")){
					if (mAction.equals(RemoteControlAction.DIRECT_RESTART)) {
						Log.e("ModaLog", "Debuglog: dismissAllCameras_2 doOnSuccess DIRECT_RESTART");
						if (mCameraList4in1Status.size() > 0) {
							// Starts a new task for the next camera rather than looping, so each
							// request runs off the UI thread.
							dismissAllCameras_2();
						} else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", MODE_PRIVATE);
							settings.edit()
									.putBoolean("FIRSTRUN", true)
									.commit();

							mSmartphoneApplication
									.stopBackgroundService();
							mCameraService.closeDatagramSocket();

							finish();
							Exit2CloseTaskandTimer();

							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
							{
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);

							System.exit(0);
						}
					} else if (mAction.equals(RemoteControlAction.LOGOUT)) {
						Log.e("ModaLog", "Debuglog: dismissAllCameras_2 doOnSuccess LOGOUT");
						if (mCameraList4in1Status.size() > 0) {
							dismissAllCameras_2();
						} else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", MODE_PRIVATE);
							settings.edit()
									.putBoolean("FIRSTRUN", true)
									.commit();

							mSmartphoneApplication
									.stopBackgroundService();
							mCameraService.closeDatagramSocket();

							finish();
							Exit2CloseTaskandTimer();
							
							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
							{
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);

							System.exit(0);
						}
					}
				}
			}

			@Override
			protected void getErrorCode(String code) {
			}

			@Override
			protected boolean handleException(Exception e) {
				boolean isHandled = false;
				Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException ex=" + e);
				// OFF_4IN1 is only assigned in dismissAllCameras. Since mAction is shared, it can
				// still be set here.
				if (mAction.equals(RemoteControlAction.OFF_4IN1)) {
					Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException OFF_4IN1");
					if (mCameraList4in1Status.size() > 0) {
						dismissAllCameras_2();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", MODE_PRIVATE);
						settings.edit()
								.putBoolean("FIRSTRUN", true)
								.commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();
						Exit2CloseTaskandTimer();
						
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
						{
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						System.exit(0);
					}
				} else if (mAction.equals(RemoteControlAction.DIRECT_RESTART)) {
					Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException DIRECT_RESTART");
					if (mCameraList4in1Status.size() > 0) {
						dismissAllCameras_2();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", MODE_PRIVATE);
						settings.edit()
								.putBoolean("FIRSTRUN", true)
								.commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();
						Exit2CloseTaskandTimer();
						
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
						{
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						System.exit(0);
					}
				} else if (mAction.equals(RemoteControlAction.LOGOUT)) {
					Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException LOGOUT");
                    if(mCameraList4in1Status.size()>0){
						dismissAllCameras_2();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", MODE_PRIVATE);
						settings.edit()
								.putBoolean("FIRSTRUN", true)
								.commit();

						mSmartphoneApplication
								.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();
						Exit2CloseTaskandTimer();
						
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
						{
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException LOGOUT PreviewQuadviewActivity finish!!");
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						System.exit(0);
					}
				} else
					isHandled = super.handleException(e);
				
				return isHandled;
			}
		};
		mDismissCamera.execute();
	}

}

package com.Dalritor.smartphone.activity.preview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.Dalritor.smartphone.Constants.RemoteControlAction;
import com.Dalritor.smartphone.R;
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
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

public class Preview8Activity extends SmartphoneActivity implements Runnable,
		RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback {

	private ImageView mBarWifi;
	private TextView mBarPower;
	private boolean isKeyBack = false;

	private String cameraRSSI;
	private String cameraBattery;
	private int adapter;
	private static List<Camera> mCameraList;
	private static List<Camera> mCameraList4in1Status;
	private CameraService mCameraService;
	private RemoteControlAction mAction;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote4in1;

	
	//4in1 camera
	private TextView mVideoRevolutionText = null;
	private BaseResponse mBaseResponse;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraAP mCameraGroupAP;
	private List<CameraAP> mCameraAPList;
	private int curCfgCameraIdx = 0;
	private int cfgOKCameraIdx = 0;
	
	/**
	 * Sends one remote-control action through mCameraService on a background task. The failure
	 * path drives the 4in1 configuration walk over mCameraAPList.
	 */
	private void remoteControl4in1(final RemoteControlAction action, final String value) {
	
		mCameraremote4in1 = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(Preview8Activity.this, isKeyBack){

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.i("ModaLog","Debuglog: callAutoLoginCameraApi "+" remoteControl4in1 action ="+String.valueOf(action));
				mBaseResponse = mCameraService.remoteControl(action, value);
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi "+" remoteControl4in1 mBaseResponse ="+mBaseResponse.getResultStatus());
				return mBaseResponse;
			}

			@Override
			protected boolean handleException(Exception e) {
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi  remoteControl4in1 handleException ex="+e);
				// The check is against the field mAction, not the action parameter. mAction must
				// already be ON_4IN1 for the configuration walk to continue.
				if(mAction.equals(RemoteControlAction.ON_4IN1)){
					// A failure counts as a finished camera. The AP is dropped, and
					// curCfgCameraIdx stays the same, because removal shifts the next AP into that
					// index.
					cfgOKCameraIdx++;
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ remoteContorl4in1, handleExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: "+cfgOKCameraIdx);
					// At most 4 cameras are configured. The dialog is shown again only while an
					// unconfigured AP remains and fewer than 4 cameras have been counted.
					if(mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
						showCameraAPDialog();
					} else {
						// The progress bars for the unused slots, from cfgOKCameraIdx up to 3, are
						// hidden. For example, with cfgOKCameraIdx 2, slots 2 and 3 are hidden.
						for(int i=cfgOKCameraIdx; i<4; i++) {
							setProgressBar4in1Visibility(i,View.INVISIBLE);
						}
						// The phone reconnects to the group AP. Timer task 11 is then scheduled
						// with a 40000 ms (40 s) delay.
						CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);
					}
					return false;
				}
				else{
					return false;
				}
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}
		};
		mCameraremote4in1.execute();
	}
	
	/**
	 * Dismisses the 4in1 cameras one per task run, starting from the end of mCameraList. Each run
	 * handles one camera, and the chain continues from handleException. When the list is empty,
	 * doInBackground returns null, and doOnSuccess then runs the full logout and exit sequence.
	 */
	private void dismissAllCameras(){
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(Preview8Activity.this, isKeyBack) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.e("ModaLog", "Debuglog: dismissAllCameras");
				if(mCameraList.size() > 0) {
					mAction = RemoteControlAction.OFF_4IN1;
					// The same index is used for mCameraList and for
					// getCamera4in1/getSessionKey4in1. Those collections must stay aligned by
					// position. With three cameras, index 2 is dismissed first, then 1, then 0.
					int  mCameraIdx = mCameraList.size()-1;
					String ip = mSmartphoneApplication.getCamera4in1(mCameraIdx).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraIdx).getPort();
					String sessionKey = mSmartphoneApplication.getSessionKey4in1(mCameraIdx);	
					// The entry is removed before the network call. A failed dismiss therefore
					// still counts as done, and the retry in handleException moves on to the next
					// camera instead of repeating this one.
					mCameraList.remove(mCameraIdx);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, sessionKey,  mAction);
					
					return mBaseResponse;
				} else {
					return null;
				}
			}

			@Override
			protected boolean handleException(Exception e) {
				// This only continues the chain while mAction is OFF_4IN1, which doInBackground
				// sets on every non-empty run. Any other action falls through to the default
				// exception handling.
				if(mAction.equals(RemoteControlAction.OFF_4IN1)){
					if(mCameraList.size() > 0)
						dismissAllCameras();
					else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						// FIRSTRUN is set back to true under SETTING_INFO, so the next launch
						// behaves like a first run.
						SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
						setting.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						// The activity is finished, then the home screen is brought to the front,
						// and then the process is killed with System.exit(0). Nothing after
						// System.exit runs.
						Preview8Activity.this.finish();
						
						
						Exit2CloseTaskandTimer();
						
						
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT") == true) {
							CameraCloudNScanListActivity.exitConnectOrigAP();	
						}
						
						// FLAG_ACTIVITY_NEW_TASK is set so the home intent starts in its own task
						// rather than on top of the activity that is finishing.
						Intent im = new Intent( Intent.ACTION_MAIN );
						im.addCategory( Intent.CATEGORY_HOME );
						im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(im);
						
						System.exit(0);
					}
					return false;
				}
				else{
					return super.handleException(e);
				}
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Only a null result, meaning the list was already empty, ends the session here. A
				// non-null result does nothing in this override.
				if (result == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
					setting.edit().putBoolean("FIRSTRUN", true).commit();
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					Preview8Activity.this.finish();
					
					
					Exit2CloseTaskandTimer();
					
					
					if (mSmartphoneApplication.getCurrentMode().equals(
							"DIRECT") == true) {
						CameraCloudNScanListActivity.exitConnectOrigAP();	
					}
					
					Intent im = new Intent( Intent.ACTION_MAIN );
					im.addCategory( Intent.CATEGORY_HOME );
					im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(im);
					
					System.exit(0);
				}
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}

		};
		mDismissCamera.execute();
	}
	
	/**
	 * Like dismissAllCameras, but it walks mCameraList4in1Status. Every camera except the last
	 * remaining one gets DIRECT_RESTART, and the final one gets LOGOUT. With three entries, index
	 * 2 and then 1 are restarted, and index 0 is logged out.
	 */
	private void dismissAllCameras_2(){		
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(Preview8Activity.this, isKeyBack) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				
				Log.e("ModaLog", "Debuglog: dismissAllCameras_2 >>"+"mCameraList4in1Status.size()="+mCameraList4in1Status.size());
				// Two or more entries remain, so this is not the last camera yet.
				if(mCameraList4in1Status.size() >= 2){
					mAction = RemoteControlAction.DIRECT_RESTART;
					int curWRCameraIdx = mCameraList4in1Status.size()-1;
					String ip = mSmartphoneApplication.getCamera4in1(curWRCameraIdx).getIp();
					String port = mSmartphoneApplication.getCamera4in1(curWRCameraIdx).getPort();
					String sessionKey = mSmartphoneApplication.getSessionKey4in1(curWRCameraIdx);	
					// The entry is removed before the request. A failure in handleException is
					// then treated as finished for this camera, and the chain moves on.
					mCameraList4in1Status.remove(curWRCameraIdx);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, sessionKey,  mAction);
					
					return mBaseResponse;
					
				}else if(mCameraList4in1Status.size() > 0){
					mAction = RemoteControlAction.LOGOUT;
					int curWRCameraIdx = mCameraList4in1Status.size()-1;
					String ip = mSmartphoneApplication.getCamera4in1(curWRCameraIdx).getIp();
					String port = mSmartphoneApplication.getCamera4in1(curWRCameraIdx).getPort();
					String sessionKey = mSmartphoneApplication.getSessionKey4in1(curWRCameraIdx);	
					mCameraList4in1Status.remove(curWRCameraIdx);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, sessionKey,  mAction);
					
					return mBaseResponse;
				} else {
					return null;
				}
			}

			@Override
			protected boolean handleException(Exception e) {
				Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException ex="+e);
				
				// doInBackground here never sets OFF_4IN1; it sets only DIRECT_RESTART or LOGOUT.
				// This branch is reached only if mAction still holds OFF_4IN1 from earlier use.
				if(mAction.equals(RemoteControlAction.OFF_4IN1)){
					Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException OFF_4IN1");
					if(mCameraList4in1Status.size() > 0)
						dismissAllCameras_2();
					else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
						setting.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						Preview8Activity.this.finish();
						
						
						Exit2CloseTaskandTimer();
						
						
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT") == true) {
							CameraCloudNScanListActivity.exitConnectOrigAP();	
						}
						
						Intent im = new Intent( Intent.ACTION_MAIN );
						im.addCategory( Intent.CATEGORY_HOME );
						im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(im);
						
						System.exit(0);
					}
					
					return false;
				}
				else if(mAction.equals(RemoteControlAction.DIRECT_RESTART)){
					Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException DIRECT_RESTART");
					if(mCameraList4in1Status.size() > 0)
						dismissAllCameras_2();
					else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
						setting.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						Preview8Activity.this.finish();
						
						
						Exit2CloseTaskandTimer();
						
						
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT") == true) {
							CameraCloudNScanListActivity.exitConnectOrigAP();	
						}
						
						Intent im = new Intent( Intent.ACTION_MAIN );
						im.addCategory( Intent.CATEGORY_HOME );
						im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(im);
						
						System.exit(0);
					}
					
					return false;
				}
				else if(mAction.equals(RemoteControlAction.LOGOUT)){
					Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException LOGOUT");
					if(mCameraList4in1Status.size() > 0)
						dismissAllCameras_2();
					else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
						setting.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						Preview8Activity.this.finish();
						
						
						Exit2CloseTaskandTimer();
						
						
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT") == true) {
							CameraCloudNScanListActivity.exitConnectOrigAP();	
						}
						
						Intent im = new Intent( Intent.ACTION_MAIN );
						im.addCategory( Intent.CATEGORY_HOME );
						im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(im);
						
						System.exit(0);
					}
					
					return false;
				}
				else{
					return super.handleException(e);
				}
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "Debuglog: dismissAllCameras_2 doOnSuccess result="+result);
				// A null result means mCameraList4in1Status was already empty when the task ran.
				// The logout and exit sequence runs directly.
				if (result == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
					setting.edit().putBoolean("FIRSTRUN", true).commit();
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					Preview8Activity.this.finish();
					
					Exit2CloseTaskandTimer();
					
					if (mSmartphoneApplication.getCurrentMode().equals(
							"DIRECT") == true) {
						CameraCloudNScanListActivity.exitConnectOrigAP();	
					}
					
					Intent im = new Intent( Intent.ACTION_MAIN );
					im.addCategory( Intent.CATEGORY_HOME );
					im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(im);
					
					System.exit(0);
				}
				else if (result.getResultStatus().equals("OK")) {
					if(mAction.equals(RemoteControlAction.DIRECT_RESTART)){
						Log.e("ModaLog", "Debuglog: dismissAllCameras_2 doOnSuccess DIRECT_RESTART");
						if(mCameraList4in1Status.size() > 0)
							dismissAllCameras_2();
						else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
							SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
							setting.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							Preview8Activity.this.finish();
							
							
							Exit2CloseTaskandTimer();
							
							
							if (mSmartphoneApplication.getCurrentMode().equals(
									"DIRECT") == true) {
								CameraCloudNScanListActivity.exitConnectOrigAP();	
							}
							
							Intent im = new Intent( Intent.ACTION_MAIN );
							im.addCategory( Intent.CATEGORY_HOME );
							im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(im);
							
							System.exit(0);
						}
						
					}
					else if(mAction.equals(RemoteControlAction.LOGOUT)){
						Log.e("ModaLog", "Debuglog: dismissAllCameras_2 doOnSuccess LOGOUT");
						if(mCameraList4in1Status.size() > 0)
							dismissAllCameras_2();
						else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
							SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
							setting.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							Preview8Activity.this.finish();
							
							
							Exit2CloseTaskandTimer();
							
							
							if (mSmartphoneApplication.getCurrentMode().equals(
									"DIRECT") == true) {
								CameraCloudNScanListActivity.exitConnectOrigAP();	
							}
							
							Intent im = new Intent( Intent.ACTION_MAIN );
							im.addCategory( Intent.CATEGORY_HOME );
							im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(im);
							
							System.exit(0);
						}
						
					}
				}
			}
			@Override
			protected void getErrorCode(String errorCode) {
			}

		};
		mDismissCamera.execute();
	}
	
	private void initCameraView() {
		if (Preview8Activity.this.cameraRSSI != null) {
			// RSSI 1, 2 and 3 select the matching icon. Any other number, including 0 or values
			// above 3, shows ico_wifi_4. A non-numeric string throws NumberFormatException.
			if (Integer.parseInt(Preview8Activity.this.cameraRSSI) == 1) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_1);
			}
			else if (Integer.parseInt(Preview8Activity.this.cameraRSSI) == 2) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_2);
			}
			else if (Integer.parseInt(Preview8Activity.this.cameraRSSI) == 3) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_3);
			}
			else {
				mBarWifi.setImageResource(R.drawable.ico_wifi_4);
			}
		}

		// When adapter is 1, the view is filled in but kept GONE. cameraBattery is parsed without
		// a null check, so it must be numeric here.
		if(adapter == 1){

			mBarPower.setVisibility(View.GONE);

			int bat = Integer.parseInt(cameraBattery);
			mBarPower.setTextColor(Color.WHITE);
			mBarPower.setText(cameraBattery);

			// Below 100 shows ico_charge_0, and 100 or more shows ico_charge_1.
			if(bat < 100) {
				mBarPower.setBackgroundResource(R.drawable.ico_charge_0);
			}
			else {
				mBarPower.setBackgroundResource(R.drawable.ico_charge_1);
			}

		}
		else{
			if (Preview8Activity.this.cameraBattery != null) {
				mBarPower.setVisibility(View.VISIBLE);

				int bat = Integer.parseInt(cameraBattery);

				mBarPower.setText(Preview8Activity.this.cameraBattery);

				// A level of 15 or less switches to ico_battery_1; 16 and above use ico_battery_0.
				if (bat <= 15) {
					mBarPower.setBackgroundResource(R.drawable.ico_battery_1);
					mBarPower.setTextColor(Color.BLACK);
				}
				else {
					mBarPower.setBackgroundResource(R.drawable.ico_battery_0);
					mBarPower.setTextColor(Color.BLACK);
				}
			}
		}
		
		mVideoRevolutionText.setText("HD");
		
		setZoomView();
	}
	
 	
}

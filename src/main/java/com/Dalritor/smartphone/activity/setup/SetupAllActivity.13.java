package com.Dalritor.smartphone.activity.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.widget.TextView;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class SetupAllActivity extends SmartphoneActivity {

	private static WifiManager wifiManager;

	private TextView cloudAP_ssid_text; 

	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private PhoneMainActivity mPhoneMainActivity;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSettingTask;

	private SmartPhoneAsyncTask<Void, Void, Void> mRestartScanPollingCameraAP; 
	private GetCameraStatus4in1 mGetCameraStatus4in1;
	private GetCameraStatus mGetCameraStatus;

	private Timer timer;

	private int DEFAULT_LANGUAGE_IDX = 5;

	private CarCamcorderGeneralSetting carcamcorderSetting;
	private boolean isScanByApp = false;
	private boolean reStartScanflag = false;
	private boolean ScanTimeOutflag = false;
	private boolean go2Scanlistflag = false;
	private int scan_loopcount = 0;
	private int cloudErrorCode = 0;

	private List<HashMap<String, String>> fillMapsSites;
	private String[] fromSite; 

	private String saved_ap_ssid;//saved ap ssid

	private String saved_sensr_username;
	private String saved_sensr_password;
	private String saved_sensr_active_status;
	private String saved_sensr_new_status;

	private String saved_ustream_username;
	private String saved_ustream_password;
	private String saved_ustream_active_status;
	private String saved_ustream_new_status;

	private APModeInfo2 apModeInfo;
	CameraGeneralSetting cameraSetting;
	Camera camera2;
	private CameraTimeSetting timeSetting;

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private int language_idx;
	private static String[] mFwLanguageStrings;
	private static String[] mFwSupportLanguage;

	// Marks the cloud sites whose settings changed since the saved values as untested again
	private void resetCloudErrorStatus(){
		// Error code -1 concerns the access point: its status drops to "0" only when the SSID on
		// screen differs from the saved one, and the code is then cleared.
		if(this.cloudErrorCode==-1){
			if(!this.cloudAP_ssid_text.getText().equals(this.saved_ap_ssid)){
				this.apModeInfo.setAP_Status("0");
			}
			this.cloudErrorCode = 0;
		}else if(this.cloudErrorCode==-2){
			if(this.saved_ustream_active_status.equals("1")){
				// Only the ustream entry is checked when its saved active flag is "1"; the sensr
				// entry is examined only when ustream was not active, so at most one site is reset
				// per call.
				if(!this.saved_ustream_active_status.equals(this.fillMapsSites.get(0).get(this.fromSite[0]))){
					// Writing "0" into the fromSite[12] column of a site row marks it untested;
					// row 0 is ustream and row 1 is sensr.
					this.fillMapsSites.get(0).put(this.fromSite[12], "0");
				}
			}else{
				if(this.saved_sensr_active_status.equals("1")){
					if(!this.saved_sensr_active_status.equals(this.fillMapsSites.get(1).get(this.fromSite[0]))){
						this.fillMapsSites.get(1).put(this.fromSite[12], "0");
					}
				}
			}
			this.cloudErrorCode = 0;
		}else if (this.cloudErrorCode==-3){
			if(this.saved_ustream_active_status.equals("1")){
				if(!this.saved_ustream_username.equals(this.fillMapsSites.get(0).get(this.fromSite[1])) || 
						!this.saved_ustream_password.equals(this.fillMapsSites.get(0).get(this.fromSite[2]))){
					this.fillMapsSites.get(0).put(this.fromSite[12], "0");
				}
			}else
			{
				if(this.saved_sensr_active_status.equals("1")){ 
					if(!this.saved_sensr_username.equals(this.fillMapsSites.get(1).get(this.fromSite[1]))|| 
							!this.saved_sensr_password.equals(this.fillMapsSites.get(1).get(this.fromSite[2]))){
						this.fillMapsSites.get(1).put(this.fromSite[12], "0");
					}
				}
			}
			this.cloudErrorCode = 0;
		}else if (this.cloudErrorCode==-4){
			if(this.saved_ustream_new_status.equals("1")){
				if(!this.saved_ustream_new_status.equals(this.fillMapsSites.get(0).get(this.fromSite[11]))){
					this.fillMapsSites.get(0).put(this.fromSite[12], "0");
				}
			}else{
				if(this.saved_sensr_new_status.equals("1")){
					if(!this.saved_sensr_new_status.equals(this.fillMapsSites.get(1).get(this.fromSite[11]))){
						this.fillMapsSites.get(1).put(this.fromSite[12], "0");
					}
				}
			}
			this.cloudErrorCode = 0;
		}else{
			// Any other code, including 0, marks both sites untested and leaves cloudErrorCode
			// unchanged.
			this.fillMapsSites.get(0).put(this.fromSite[12], "0");
			this.fillMapsSites.get(1).put(this.fromSite[12], "0");
		}
	}
	/**
	 * Stops the scan timer and both status tasks so none of them keeps running while a new scan
	 * starts.
	 */
	private void beforeRescanAction(){
		if(this.timer!=null){
			this.timer.cancel();
			this.timer=null;
		}
		if(this.mGetCameraStatus!=null){
			this.mGetCameraStatus.cancel(true);
			this.mGetCameraStatus = null;
		}
		if(this.mGetCameraStatus4in1!=null){
			this.mGetCameraStatus4in1.cancel(true);
			this.mGetCameraStatus4in1 = null;
		}
	}

	/**
	 * Polls once per second until go2Scanlistflag is set or 30 passes go by, then logs out and
	 * opens the camera scan list.
	 */
	private void RestartScanPolling() {
		mRestartScanPollingCameraAP = new SmartPhoneAsyncTask<Void, Void, Void>(this, true) {
			@Override
			protected Void doInBackground(Void params)throws ConnectionException, ResponseException, InvalidNetworkException {

				SetupAllActivity.this.isScanByApp = true;
				int reStartScanCount=0;

				Log.e("ModaLog", "RestartScanPolling reStartScanCount--->" + reStartScanCount+" go2Scanlistflag="+go2Scanlistflag);
				wifiManager.startScan();
				Log.e("ModaLog", "RestartScanPolling Call wifiManager.startScan()");
				// go2Scanlistflag and reStartScanflag are set outside this loop; the loop only
				// reads the first and clears the second.
				while(!go2Scanlistflag){
					Log.i("ModaLog", "RestartScanPolling scan_loopcount="+SetupAllActivity.this.scan_loopcount);
					// Each restart request triggers a fresh scan and a new Timer armed through
					// setTimerTask(15).
					if(reStartScanflag){
						reStartScanflag=false;
						reStartScanCount++;
						Log.e("ModaLog", "RestartScanPolling reStartScanCount--->" + reStartScanCount);
						isScanByApp = true;
						wifiManager.startScan();
						timer= new Timer();
						setTimerTask(15);
					}

					// scan_loopcount is a field that is not reset here, so counts left from an
					// earlier run shorten this wait.
					if(SetupAllActivity.this.scan_loopcount>=30 ){
						Log.e("ModaLog", "RestartScanPolling scan_loopcount>=30 : scan_loopcount= "+SetupAllActivity.this.scan_loopcount); 
						ScanTimeOutflag = true;
						break;
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("ModaLog", "RestartScanPolling InterruptedException e= "+SetupAllActivity.this.scan_loopcount);
						e.printStackTrace();
					}
					// With a one-second sleep per pass, 30 passes give about a 30-second timeout.
					SetupAllActivity.this.scan_loopcount++;
				}
				// The toast appears only if the timeout happened while a restart was still
				// pending.
				if(ScanTimeOutflag && reStartScanflag){
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_CamNotFound), 1).show();
					ScanTimeOutflag = false;
					reStartScanflag = false;
				}

				// Logout, the reset HTTP count, FIRSTRUN set to true and the closed datagram
				// socket leave the app in a first-run state before the scan list opens.
				mSmartphoneApplication.logout();
				mCameraService.resetHttpCount();
				SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
				settings.edit().putBoolean("FIRSTRUN", true).commit();	 
				mSmartphoneApplication.stopBackgroundService();
				mCameraService.closeDatagramSocket();

				Intent in = new Intent();
				in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP together with finishing both this activity and the main
				// activity leaves the scan list on top.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mPhoneMainActivity.startActivity(in);
				finish();
				mPhoneMainActivity.finish();
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {

			}
		};
		mRestartScanPollingCameraAP.execute();
	}	

	/**
	 * Reads the general, time, MAC/ID and AP-mode settings in the background, then copies each
	 * non-null result into the application.
	 */
	private void getCamera_Time_WifiId_CloudModeSetting(final String ip,final String port) {
		mGetAllSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {		


			@Override
			protected APModeInfo2 doInBackground(Void params)throws ConnectionException, ResponseException, InvalidNetworkException {
				Log.d("ModaLog", "SetupAllActivity: getCamera_Time_WifiId_CloudModeSetting doInBackground");
				cameraSetting = mCameraService.getCameraGeneralSetting();
				timeSetting = mCameraService.getCameraTimeSetting();
				camera2 = mCameraService.getCameraMacAndId(ip,port);
				apModeInfo = mCameraService.getAPModeSetting2();

				// Only the U30R and R30 to R60 models have a car camcorder setting to fetch; for
				// the others carcamcorderSetting is not loaded here.
				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60")){
					carcamcorderSetting = mCameraService.getCarCamcorderGeneralSetting();
				}

				return apModeInfo;
			} 

			@Override
			protected boolean handleException(Exception ex) {
				Log.d("ModaLog", "SetupAllActivity: getCamera_Time_WifiId_CloudModeSetting handleException ex:"+ex);
				if (ex instanceof ResponseException) {
					ResponseException responseException = (ResponseException) ex;
					// A response with error code "-10" is treated as not handled here instead of
					// going to the default handling.
					if (responseException.getErrorResponse().getErrorCode().equals("-10")) {
						return false;
					}
				}
				return super.handleException(ex);
			}

			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				Log.d("ModaLog", "SetupAllActivity: getCamera_Time_WifiId_CloudModeSetting doOnSuccess");
				if(cameraSetting != null){
					mSmartphoneApplication.setCameraGeneralSetting(cameraSetting);
					boolean bSoundOn=(cameraSetting.getCameraGeneralSetting().getSound().equals("ON"))?true:false;
					boolean b60HZ=(cameraSetting.getCameraGeneralSetting().getTVSystem().equals("60HZ"))?true:false;
					mSmartphoneApplication.setSoundType(bSoundOn);
					mSmartphoneApplication.setTVSystemType(b60HZ);

					String lang = cameraSetting.getCameraGeneralSetting().getLanguage();

					boolean findLang = false;
					if (lang != null) {
						// language_idx is the position of the camera's language in
						// mFwSupportLanguage and is used as an index into mFwLanguageStrings, so
						// the two arrays must be in the same order.
						for (int i=0; i<mFwSupportLanguage.length; i++) {
							if (lang.equals(mFwSupportLanguage[i])) {
								language_idx = i;
								findLang = true;
								break;
							}
						}
					}

					// An unknown or null language falls back to index 5.
					if (findLang==false) {
						language_idx = DEFAULT_LANGUAGE_IDX;
					}
					mSmartphoneApplication.setLanguage(mFwLanguageStrings[language_idx]);
				} 

				if(timeSetting != null){
					mSmartphoneApplication.setTimeSetting(timeSetting);
					mYear = Integer.valueOf(timeSetting.getCameraTimeSetting().getYear());
					// The camera's month is 1-based and is stored 0-based, so March ("3") becomes
					// 2.
					mMonth = Integer.valueOf(timeSetting.getCameraTimeSetting().getMonth())-1;
					mDay = Integer.valueOf(timeSetting.getCameraTimeSetting().getDay());
					mHour = Integer.valueOf(timeSetting.getCameraTimeSetting().getHour());
					mMinute = Integer.valueOf(timeSetting.getCameraTimeSetting().getMinute());
					updateDisplay();
					Log.d("ModaLog", "SetupAllActivity getCamera_Time_WifiId_CloudModeSetting: mYear:"+mYear+" mMonth:"+mMonth+" mDay:"+mDay+" mHour:"+mHour+" mMinute:"+mMinute);
				}

				if(camera2 != null){
					mSmartphoneApplication.setCameraMacAndId(camera2);
				}


				if(apModeInfo != null){
					mSmartphoneApplication.setAPModeSetting2(apModeInfo);
				}



				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60")){
					if(carcamcorderSetting != null){
						mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);
						boolean bAutoRecordingOn=(carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON"))?true:false;
						boolean bMotionDectorOn=(carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON"))?true:false;
						boolean bVoiceRecordingOn=(carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording().equals("ON"))?true:false;
						boolean bLcdTimeOutOn=(carcamcorderSetting.getCarCamGeneralSetting().getLcdTimeOut().equals("ON"))?true:false;
						boolean bTimeLapseOn=(carcamcorderSetting.getCarCamGeneralSetting().getTime_lapse().equals("ON"))?true:false;

						String resolutionType = "";
						// Any resolution other than 1296P, FHD or HD30 is treated as HD60.
						if(carcamcorderSetting.getCarCamGeneralSetting().getResolution().equals("1296P")){
							resolutionType = "1296P";
						}else if(carcamcorderSetting.getCarCamGeneralSetting().getResolution().equals("FHD")){
							resolutionType = "FHD";
						}else if(carcamcorderSetting.getCarCamGeneralSetting().getResolution().equals("HD30")){
							resolutionType = "HD30";
						}else{
							resolutionType = "HD60";
						}

						String delayShutdownOn = null;
						// Any delayed-shutdown value other than "OFF" is treated as "10SEC".
						if(carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF")){
							delayShutdownOn = "OFF";
						}else{
							delayShutdownOn = "10SEC";
						}

						String gSensorType = null;
						// Any G-sensor value other than "H" or "L" is treated as "OFF".
						if(carcamcorderSetting.getCarCamGeneralSetting().getGsensor().equals("H")){
							gSensorType = "H";
						}else if( carcamcorderSetting.getCarCamGeneralSetting().getGsensor().equals("L")){
							gSensorType = "L";
						}else{
							gSensorType = "OFF";
						}

						mSmartphoneApplication.setAutoRecordingType(bAutoRecordingOn);
						mSmartphoneApplication.setMotionDectorType(bMotionDectorOn);
						mSmartphoneApplication.setDelayedShutdownType(delayShutdownOn);
						mSmartphoneApplication.setTimeLapseType(bTimeLapseOn);
						mSmartphoneApplication.setResolutionType(resolutionType);

						mSmartphoneApplication.setVoiceRecording(bVoiceRecordingOn);
						mSmartphoneApplication.setLcdTimeOut(bLcdTimeOutOn);
						mSmartphoneApplication.setGSensor(gSensorType);

						
					}
				}
				refreshDirectAlertNotiSmartphoneUi();
			}
		};

		mGetAllSettingTask.execute();
	}




}

package com.Dalritor.smartphone.activity.setup;
import android.os.Handler;
import android.widget.Toast;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

/**
 * Camera setup screen that builds settings XML from the edited fields, sends it to the connected
 * camera, then either stays, navigates, or starts a rescan, depending on whether the ID changed.
 */
public class SetupAllActivity extends SmartphoneActivity {
	private boolean isBack2CameraScan = false;
	private Camera mCamera;
	private SmartphoneApplication mSmartphoneApplication;
	CameraGeneralSetting cameraSetting;
    private CarCamcorderGeneralSetting carcamcorderSetting;
	private CameraService mCameraService;
	private BaseResponse mBaseResponse;
	private BaseResponse mBaseResponse0;
	private List<Camera> mCameraList;
	
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	
	private String wifi_id;
	private String password;
	/**
	 * bIDModified decides the path after a successful save: false keeps the session, true forces a
	 * rescan or logout. bTimeEverModified gates whether a Time block is sent at all.
	 */
	private boolean bIDModified=false, bAnyModified=false, bSaving = false, bTimeEverModified = false;
	private Constants.RemoteControlAction mAction;
	
	
	private int language_idx;
	private static String[] mFwSupportLanguage;
	private static String[] mFwLanguageStrings;
	
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	
	/**
	 * These are static, so a pending navigation request outlives this instance. Each runnable
	 * clears its own flag before navigating so a later save does not repeat the jump.
	 */
	static boolean savetoChangeTabflag = false;
	static boolean savetoCameraCloudNScanListActivityflag = false;
	/**
	 * Set true only once a save has finished, whether it succeeded, failed or threw. Until then a
	 * tab change is held back.
	 */
	private boolean canChangeTabFlag =false;
	private Runnable mMytoCameraCloudNScanListActivityRunnable  = new Runnable() {
		@Override
		public void run() {
			// Release the tab lock before leaving, so the next screen is not blocked by a save
			// that has already finished.
			canChangeTabFlag = true;
			savetoCameraCloudNScanListActivityflag = false;
			toCameraCloudNScanListActivity();
		}
	};
	private Runnable mMytoChangeTabRunnable  = new Runnable() {
		@Override
		public void run() {
			canChangeTabFlag = true;
			savetoChangeTabflag = false;
			mPhoneMainActivity.changeTab();
		}
	};
	
	// Sends the cloud/AP settings and then the general, time and account settings to an R40 camera.
	private void callSetCameraSetupR40Api() {
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,
				true) {
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// Marks a save in progress. Every exit path (success, NG result, exception) resets
				// it to false.
				bSaving = true;
				
				String strXML = save2camera_R40DirectModeCloudsetting();
				Log.i("ModaLog", "debuglog: callSaveAPModeSettingApiR40:"+strXML);
				// Only the later general-setup response is returned and judged in doOnSuccess.
				// This AP/cloud response is stored but does not decide success.
				mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
				
				// When the camera reports no supported-language string, the language is taken from
				// the firmware list instead. This needs mFwSupportLanguage to be non-null and
				// language_idx to be within its bounds.
				if( cameraSetting.getCameraGeneralSetting().getSupportLanguage().equals("")){
					cameraSetting.getCameraGeneralSetting().setLanguage(mFwSupportLanguage[language_idx]);
					for(String Lang_tmp : mFwSupportLanguage) {
						Log.i("ModaLog", "SetupAllActivity mFwSupportLanguage:"+Lang_tmp+",language_idx:"+language_idx);
					}
					for(String Lang_tmp : mFwLanguageStrings) {
						Log.i("ModaLog", "SetupAllActivity mFwLanguageStrings:"+Lang_tmp+",language_idx:"+language_idx);
					}
				}
				
				StringBuilder sb;
				
				sb = new StringBuilder();
				// The Time block is sent only if the user touched the time and a year was actually
				// set. A zero year means no date was picked, so the camera keeps its own clock.
				if (bTimeEverModified && mYear != 0) {
					sb.append("<Time>");
					sb.append(CecString.makeXmlElement("Year", mYear));
					// mMonth is held zero-based, so a stored 0 is sent as 1 and a stored 11 as 12.
					sb.append(CecString.makeXmlElement("Month", mMonth + 1));
					sb.append(CecString.makeXmlElement("Day", mDay));
					sb.append(CecString.makeXmlElement("Hour",mHour));
					sb.append(CecString.makeXmlElement("Minute",mMinute));
					sb.append("</Time>");
					Log.d("ModaLog", "SetupAllActivity callSetCameraSetupR40Api: mYear:" + mYear + " mMonth:" + mMonth + " mDay:" + mDay + " mHour:" + mHour + " mMinute:" + mMinute);
				}
				
				sb.append(CecString.makeXmlElement("Sound", cameraSetting.getCameraGeneralSetting().getSound()));
				sb.append(CecString.makeXmlElement("TVSystem", cameraSetting.getCameraGeneralSetting().getTVSystem()));
				
				sb.append(CecString.makeXmlElement("LANGUAGE", cameraSetting.getCameraGeneralSetting().getLanguage()));
				Log.d("ModaLog", "SetupAllActivity callSetCameraSetupR40Api: cameraSetting.getCameraGeneralSetting().getLanguage():" + cameraSetting.getCameraGeneralSetting().getLanguage());
				
				String wifi_id_set;
				// The ID is sent with the project prefix exactly once. With prefix "P", "abc" goes
				// out as "Pabc" and "Pabc" stays "Pabc". doOnSuccess repeats this rule so the
				// saved preference matches what the camera received.
				if(wifi_id.startsWith(getString(R.string.ID_PJ_Prefix)))
					wifi_id_set=wifi_id;
				else
					wifi_id_set= getString(R.string.ID_PJ_Prefix)+wifi_id;
				sb.append("<IDPassword>");
				sb.append(CecString.makeXmlElement("ID", wifi_id_set));
				sb.append(CecString.makeXmlElement("Password", password));
				sb.append("</IDPassword>");
				
				sb.append(CecString.makeXmlElement("RESOLUTION", carcamcorderSetting.getCarCamGeneralSetting().getResolution()));
				sb.append(CecString.makeXmlElement("AUTO_RECORDING", carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording()));
				sb.append(CecString.makeXmlElement("VOICE_RECORDING", carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording()));
				sb.append(CecString.makeXmlElement("TIME_LAPSE", carcamcorderSetting.getCarCamGeneralSetting().getTime_lapse()));
				sb.append(CecString.makeXmlElement("MOTION_DETECTOR", carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector()));
				sb.append(CecString.makeXmlElement("LCD_TIMEOUT", carcamcorderSetting.getCarCamGeneralSetting().getLcdTimeOut()));
			    sb.append(CecString.makeXmlElement("G_SENSOR", carcamcorderSetting.getCarCamGeneralSetting().getGsensor()));
			    sb.append(CecString.makeXmlElement("DELAY_SHUTDOWN", carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown()));
			    
			    strXML = sb.toString();
			    // The XML holds the camera password, so only its length is logged
			    Log.i("ModaLog", "debuglog: SetupAllActivity callSetCameraSetupApi length="+strXML.length());
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
				
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Only the literal status "OK" counts as success. Any other status takes the NG
				// branch and releases the tab lock.
				if (result.getResultStatus().equals("OK")) {
					String wifi_id_set;
					if(wifi_id.startsWith(getString(R.string.ID_PJ_Prefix)))
						wifi_id_set = wifi_id;
					else
						wifi_id_set = getString(R.string.ID_PJ_Prefix) + wifi_id;
					
					SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), wifi_id_set, password);
					bAnyModified = false;
					mSmartphoneApplication.setCameraPassword(password);
					// Each list entry is checked by index i. The stored password is updated only
					// when both the camera name and the ID at that index match the current camera
					// ID, and only if the password differs.
					if (mCameraList != null && mCameraList.size() > 0) {
						for (int i=0; i< mCameraList.size();i++) {
							if( mCameraList.get(i).getName().equals(mSmartphoneApplication.getCameraID()) && mSmartphoneApplication.getCameraID4in1(i).equals(mSmartphoneApplication.getCameraID()) ) {
								Log.i("ModaLog","SetupAllActivity callSetCameraSetupR40Api doOnSuccess getCameraID4in1(i:"+i+"):" + mSmartphoneApplication.getCameraID4in1(i));
								if( !mSmartphoneApplication.getCameraPassword4in1(i).equals(password)){
									Log.d("ModaLog","SetupAllActivity callSetCameraSetupR40Api doOnSuccess modify 4in1 password!!");
									Log.e("ModaLog","SetupAllActivity callSetCameraSetupR40Api doOnSuccess modify 4in1 password, index:"+i);
									mSmartphoneApplication.setCameraPassword4in1(i, password);
								}
							}
						}
					}
					Log.d("ModaLog","SetupAllActivity callSetCameraSetupR40Api doOnSuccess mSmartphoneApplication.setCameraPassword() done");
					// The ID was unchanged, so the connection stays valid. Settings are re-read
					// from the camera, then any requested navigation runs after 2000 ms.
					if (!bIDModified) {
						MyToast.makeText(SetupAllActivity.this,
								getString(R.string.ID_SaveOK),
								Toast.LENGTH_LONG).show();
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword(password, wifi_id);
						
						getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(),mCamera.getPort());
						// At most one deferred navigation runs. The cloud/scan-list request takes
						// priority over a tab change.
						if(savetoCameraCloudNScanListActivityflag) {
							Handler myHandler = new Handler();
							myHandler.postDelayed(mMytoCameraCloudNScanListActivityRunnable, 2000);
							
						}else if(savetoChangeTabflag) {
							Handler myHandler = new Handler();
							myHandler.postDelayed(mMytoChangeTabRunnable, 2000);
						}
						else {
							// With no navigation pending, the tab lock is released only after the
							// same 2000 ms wait.
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								Log.e("ModaLog","InterruptedException e:"+e);
								e.printStackTrace();
							}
							canChangeTabFlag = true;
						}
					} else {
						MyToast.makeText(SetupAllActivity.this,
								getString(R.string.ID_SaveOKRescan),
								Toast.LENGTH_LONG).show();
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword(password, wifi_id);
						
						beforeRescanAction();
						isBack2CameraScan = true;
						if (mCameraList != null && mCameraList.size() > 0) {
							Log.i("ModaLog","debuglog: dismissAllCameras4Rescan mCameraList"+String.valueOf(mCameraList)+" mCameraList.size()="+mCameraList.size());
							dismissAllCameras4Rescan();
						} else {
							mAction = Constants.RemoteControlAction.LOGOUT;
							remoteControl(mAction);
						}
						canChangeTabFlag = true;
					}
				} else{
					canChangeTabFlag = true;
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
				}
				bSaving = false;
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				bSaving = false;
				canChangeTabFlag = true;
				return super.handleException(ex);
			}

		};

		mSetCameraSetupTask.execute();
	}
	
	// Sends the general and time settings to the camera.
	private void callSetCameraSetupApi() {
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,
				true) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving = true;
				StringBuilder sb;
				
				sb = new StringBuilder();
				// Same gate as the R40 path: the time is sent only if it was edited and the year
				// is non-zero. The month is sent one-based.
				if (bTimeEverModified && mYear != 0) {
					sb.append("<Time>");
					sb.append(CecString.makeXmlElement("Year", mYear));
					sb.append(CecString.makeXmlElement("Month", mMonth + 1));
					sb.append(CecString.makeXmlElement("Day", mDay));
					sb.append(CecString.makeXmlElement("Hour",mHour));
					sb.append(CecString.makeXmlElement("Minute",mMinute));
					sb.append("</Time>");
				}
				
				sb.append(CecString.makeXmlElement("Sound", cameraSetting.getCameraGeneralSetting().getSound()));
				sb.append(CecString.makeXmlElement("TVSystem", cameraSetting.getCameraGeneralSetting().getTVSystem()));
				sb.append(CecString.makeXmlElement("RESOLUTION", carcamcorderSetting.getCarCamGeneralSetting().getResolution()));
				sb.append(CecString.makeXmlElement("VOICE_RECORDING", carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording()));
				sb.append(CecString.makeXmlElement("MOTION_DETECTOR", carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector()));
			    sb.append(CecString.makeXmlElement("G_SENSOR", carcamcorderSetting.getCarCamGeneralSetting().getGsensor()));
			    sb.append(CecString.makeXmlElement("DELAY_SHUTDOWN", carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown()));
			    String strXML = sb.toString();
			    Log.i("ModaLog", "debuglog: SetupAllActivity callSetCameraSetupApi="+strXML);
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result.getResultStatus().equals("OK")) {
					bAnyModified  = false;
					
					// Settings are re-read from the camera right after a successful save, before
					// the ID-change branch runs.
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(),
							 mCamera.getPort());
					if (!bIDModified) {
						MyToast.makeText(SetupAllActivity.this,
								getString(R.string.ID_SaveOK),
								Toast.LENGTH_LONG).show();
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword(password, wifi_id);
					} else {
						MyToast.makeText(SetupAllActivity.this,
								getString(R.string.ID_SaveOKRescan),
								Toast.LENGTH_LONG).show();
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword(password, wifi_id);
						
						beforeRescanAction();
						isBack2CameraScan = true;
						// A non-empty camera list is dismissed for a rescan. Otherwise the session
						// is ended with a LOGOUT remote action.
						if (mCameraList != null && mCameraList.size() > 0) {
							Log.i("ModaLog","debuglog: dismissAllCameras4Rescan mCameraList"+String.valueOf(mCameraList)+" mCameraList.size()="+mCameraList.size());
							dismissAllCameras4Rescan();
						} else {
							mAction = Constants.RemoteControlAction.LOGOUT;
							remoteControl(mAction);
						}
					}
				} else
					MyToast.makeText(SetupAllActivity.this,
							getString(R.string.ID_SaveNG), Toast.LENGTH_LONG)
							.show();
				bSaving = false;
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				// Only bSaving is reset here. canChangeTabFlag is left as it was.
				bSaving = false;
				return super.handleException(ex);
			}

		};

		mSetCameraSetupTask.execute();
	}
	
}

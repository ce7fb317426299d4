package com.Dalritor.smartphone.activity.setup;
import android.widget.Button;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.AP2;
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.pojo.CxxGeneralSetting;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupAllActivity extends SmartphoneActivity {
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
    private String cameraIdLast6Char;
    private Button language_btn;
    private int language_idx;
    private boolean bIDModified = false;
    private String wifi_id;
    private String wifi_id_last_save = "";
	private JSONArray jsonArray;

    private APModeInfo2 apModeInfo;
    private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSetupSettingTask;
    private static String[] mFwSupportLanguage;
    private static String[] mFwLanguageStrings;
    private int DEFAULT_LANGUAGE_IDX = 5;
    
    private CxxGeneralSetting cxxSetupSetting;
    private CarCamcorderGeneralSetting carcamcorderSetting;
    CameraGeneralSetting cameraSetting;
    Camera camera2;
    private CameraTimeSetting timeSetting;

	// Loads the camera, time, AP and model-specific settings in a background task, updates the
	// app state and the language button with them, and then refreshes all setup settings.
	private void getCameraAllSetupSettingForRestUsed(final String ip, final String port) {
		mGetAllSetupSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {
			@Override
			protected APModeInfo2 doInBackground(Void params)
				throws ConnectionException, ResponseException, InvalidNetworkException {
				
				cameraSetting = mCameraService.getCameraGeneralSetting();
				timeSetting = mCameraService.getCameraTimeSetting();
				camera2 = mCameraService.getCameraMacAndId(ip, port);
				apModeInfo = mCameraService.getAPModeSetting2();
				Log.i("ModaLog", "debuglog: " + "SetupAllActivity ===getCameraAllSetupSetting ===");
				Log.i("ModaLog", "debuglog: " + "SetupAllActivity cameraSetting:"+cameraSetting);
				Log.i("ModaLog", "debuglog: " + "SetupAllActivity timeSetting:"+timeSetting);
				Log.i("ModaLog", "debuglog: " + "SetupAllActivity camera2:"+camera2);
				Log.i("ModaLog", "debuglog: " + "SetupAllActivity apModeInfo received:"+(apModeInfo != null));
				
				// The model string chooses which extra settings are fetched: U30R and R30 to R60
				// get car camcorder settings, C120 and C200 get Cxx settings, and any other model
				// gets neither.
				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60")){
					carcamcorderSetting = mCameraService.getCarCamcorderGeneralSetting();
					Log.i("ModaLog", "debuglog: " + "SetupAllActivity carcamcorderSetting"+carcamcorderSetting);
				}
				else{
					if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
						cxxSetupSetting = mCameraService.getCxxGeneralSetting();
						Log.i("ModaLog", "debuglog: " + "SetupAllActivity cxxSetupSetting"+cxxSetupSetting);
					}
					
				}
				// camera2 is dereferenced here without a null check, unlike in doOnSuccess.
				Camera cam = camera2;
				wifi_id = cam.getName();
				Log.d("ModaLog", "getCameraAllSetupSettingForRestUsed: wifi_id= "+wifi_id+" wifi_id_last_save="+wifi_id_last_save+" cameraIdLast6Char="+cameraIdLast6Char);
				if( mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60") ) {
					// The last saved Wi-Fi ID counts as unchanged when nothing was saved yet, when
					// it equals the name just read, or when the part after the ID_PJ_Prefix string
					// matches cameraIdLast6Char; any other value sets bIDModified.
					if (wifi_id_last_save.equals("") || wifi_id_last_save.equals(wifi_id) || wifi_id_last_save.substring(getString(R.string.ID_PJ_Prefix).length()).equals(cameraIdLast6Char)) {
						bIDModified = false;
					} else bIDModified = true;
				}else if( mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
					// For C120 and C200 the saved ID is compared after skipping the three
					// characters of "C2-"; a saved value shorter than the prefix makes substring
					// throw inside the background task.
					if (wifi_id_last_save.equals("") || wifi_id_last_save.equals(wifi_id) || wifi_id_last_save.substring("C2-".length()).equals(cameraIdLast6Char))
						bIDModified = false;
					else bIDModified = true;
				}else {
					// All other models compare after skipping "U2-", so a saved ID with a
					// different prefix is treated as modified unless it equals the current name.
					if (wifi_id_last_save.equals("") || wifi_id_last_save.equals(wifi_id) || wifi_id_last_save.substring("U2-".length()).equals(cameraIdLast6Char))
						bIDModified = false;
					else bIDModified = true;
				}
				// The current name is stored only after the comparison, so the next call compares
				// against this reading rather than an older one.
				wifi_id_last_save = wifi_id;				
				Log.d("ModaLog", "getCameraAllSetupSettingForRestUsed: wifi_id_last_save= "+wifi_id_last_save+" bIDModified="+bIDModified);
				return apModeInfo;
			}

			@Override
			protected boolean handleException(Exception ex) {
				if(ex instanceof ResponseException){
					ResponseException responseException = (ResponseException)ex;
					// An error response with code "-10" is reported as not handled, without the
					// default handling in the superclass.
					if(responseException.getErrorResponse().getErrorCode().equals("-10")) return false;
				}
				return super.handleException(ex);
			}

			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
				//following information is put in doOnSuccess() method
			}

			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				if(cameraSetting!=null){
					mSmartphoneApplication.setCameraGeneralSetting(cameraSetting);
					// Only the exact strings "ON" and "60HZ" give true; any other value, including
					// a different case, gives false.
					boolean soundType = cameraSetting.getCameraGeneralSetting().getSound().equals("ON") ? true : false;
					boolean TVsystemType = cameraSetting.getCameraGeneralSetting().getTVSystem().equals("60HZ") ? true : false;
					mSmartphoneApplication.setSoundType(soundType);
					mSmartphoneApplication.setTVSystemType(TVsystemType);
					String cameraLanguage = cameraSetting.getCameraGeneralSetting().getLanguage();
					boolean bfoundLanguage = false;
					if(cameraLanguage!=null){
						// The camera's language is matched by position in mFwSupportLanguage, and
						// that index is used in mFwLanguageStrings, so the two arrays must line up
						// entry for entry.
						for(int i=0; i<mFwSupportLanguage.length; i++){
							if(cameraLanguage.equals(mFwSupportLanguage[i])){
								language_idx = i;
								bfoundLanguage = true;
								break;
							}
						}
					}
					// A null or unknown language falls back to index 5, so mFwLanguageStrings
					// needs at least six entries.
					if(bfoundLanguage == false) {
						language_idx = DEFAULT_LANGUAGE_IDX;
					}
					
					language_btn.setText(mFwLanguageStrings[language_idx]);
					mSmartphoneApplication.setLanguage(mFwLanguageStrings[language_idx]);
				}

				if(timeSetting!=null) mSmartphoneApplication.setTimeSetting(timeSetting);
				if(camera2!=null) mSmartphoneApplication.setCameraMacAndId(camera2);
				if( apModeInfo !=null){
					mSmartphoneApplication.setAPModeSetting2(apModeInfo);
					try{
						final List<AP2> apList = apModeInfo.getAPList();
						Log.i("ModaLog", "getCameraAllSetupSettingForRestUsed apList.size():"+apList.size());
						// An empty AP list replaces jsonArray with a new empty array, so an empty
						// list is saved.
						if(apList.size()==0){
							jsonArray = new JSONArray("[]");
							Log.i("ModaLog", "getCameraAllSetupSettingForRestUsed apList.size()==0 ,jsonArray:"+jsonArray);
						}else{
							// A non-empty list is appended to the existing jsonArray without
							// clearing it first, so repeated loads add to earlier entries, and a
							// null jsonArray would throw here.
							for(int index=0; index<apList.size(); index++){
								AP2 apItem = apList.get(index);
								// Each field goes through JSONObject.quote, so quotes or
								// backslashes in an SSID or password cannot break the
								// single-quoted JSON text built here.
								String strCloudAPJson = "[{'SSID'"+":"+ JSONObject.quote(apItem.getSSID())+","
										+"'Password'"+":"+ JSONObject.quote(apItem.getPassword())+","
										+"'Cipher'"+":"+ JSONObject.quote(apItem.getCipher())+","
										+"'CloudActive'"+":"+ JSONObject.quote(apItem.getCloudActive())+"}]";
								JSONArray jIn = new JSONArray(strCloudAPJson);
								Log.i("ModaLog", "getCameraAllSetupSettingForRestUsed SSID"+apItem.getSSID());
								// Only the single object in the one-element array is added, so the
								// saved array stays flat.
								jsonArray.put(jIn.get(0));
							}
						}
						JSONSharedPreferences.saveJSONArray(SetupAllActivity.this, "SMARTPHNOE_", "CLOUDAPLIST", jsonArray);
					}catch(JSONException e){
						e.printStackTrace();
					}
				}

				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60")){
					if(carcamcorderSetting!=null){
						mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);
						boolean autoRecordingType = carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON") ? true : false;	
						boolean motionDectorType = carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON") ? true : false;	
						boolean voiceRecording = carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording().equals("ON") ? true : false;	
						boolean lcdTimeOut = carcamcorderSetting.getCarCamGeneralSetting().getLcdTimeOut().equals("ON") ? true : false;	
						boolean timeLapseType = carcamcorderSetting.getCarCamGeneralSetting().getTime_lapse().equals("ON") ? true : false;
						// Any delayed-shutdown value other than "OFF" is stored as "10SEC".
						String delayedShutdownType = carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF") ? "OFF" : "10SEC";
						// Any resolution other than "1296P" is stored as "FHD".
						String carResolutionType = carcamcorderSetting.getCarCamGeneralSetting().getResolution().equals("1296P") ? "1296P" : "FHD";
						// The G-sensor keeps "H" or "L"; anything else becomes "OFF".
						String carGsensor = carcamcorderSetting.getCarCamGeneralSetting().getGsensor().equals("H") ? "H" : (carcamcorderSetting.getCarCamGeneralSetting().getGsensor().equals("L") ? "L" : "OFF");
						mSmartphoneApplication.setAutoRecordingType(autoRecordingType);
						mSmartphoneApplication.setMotionDectorType(motionDectorType);
						mSmartphoneApplication.setDelayedShutdownType(delayedShutdownType);
						mSmartphoneApplication.setResolutionType(carResolutionType);
						mSmartphoneApplication.setVoiceRecording(voiceRecording);
						mSmartphoneApplication.setLcdTimeOut(lcdTimeOut);
						mSmartphoneApplication.setGSensor(carGsensor);
						mSmartphoneApplication.setTimeLapseType(timeLapseType);
					}
				}else{
					if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
						if(cxxSetupSetting!=null){
							mSmartphoneApplication.setCxx_GeneralSetting(cxxSetupSetting);
							boolean lightType = cxxSetupSetting.getCxxGeneralSetting().getLight().equals("ON") ? true : false;
							boolean slow_motionType = cxxSetupSetting.getCxxGeneralSetting().getSlow_motion().equals("ON") ? true : false;
							boolean night_modeType = cxxSetupSetting.getCxxGeneralSetting().getNight_mode().equals("ON") ? true : false;
							boolean time_lapseType = cxxSetupSetting.getCxxGeneralSetting().getTime_lapse().equals("ON") ? true : false;
							boolean self_timerType = cxxSetupSetting.getCxxGeneralSetting().getSelf_timer().equals("ON") ? true : false;
							String resolutionType;
							// Resolutions other than "FHD" and "HD60" are stored as "HD30".
							if(cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("FHD")){
								resolutionType = "FHD";
							}else if (cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("HD60")){
								resolutionType = "HD60";
							}else {
								resolutionType = "HD30";
							}
							
							mSmartphoneApplication.setResolutionType(resolutionType);
							mSmartphoneApplication.setLightType(lightType);
							mSmartphoneApplication.setNightModeType(night_modeType);
							mSmartphoneApplication.setSlowMotionType(slow_motionType);
							mSmartphoneApplication.setTimeLapseType(time_lapseType);
							mSmartphoneApplication.setSelfTimerType(self_timerType);
						}
					}
					
				}
				// This runs after every successful load, even when some settings came back null.
				getAllSetupSetting();
			}
		};
		mGetAllSetupSettingTask.execute();
	}

}

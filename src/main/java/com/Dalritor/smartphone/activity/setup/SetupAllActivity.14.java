package com.Dalritor.smartphone.activity.setup;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.AP2;
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.pojo.CxxGeneralSetting;
import com.Dalritor.smartphone.pojo.Site;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SetupAllActivity extends SmartphoneActivity{

	private SmartphoneApplication mSmartphoneApplication;
	
	private CameraService mCameraService;
	private Camera mCamera;
	private BaseResponse mBaseResponse;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	
	CameraGeneralSetting cameraSetting;
	private String camera_id;
	Camera camera2;
	private CarCamcorderGeneralSetting carcamcorderSetting;
	private CxxGeneralSetting cxxSetupSetting;
	private EditText password_et;
	private EditText comfirm_password_et;
	private EditText wifiid_et;
	private EditText u2_et;
	private EditText u2_et_p2;
	private EditText camera_name_et;
	private EditText et_email;
	private String password;
	private String wifi_id;
	
	private LinearLayout sound_tv_formatLL;
	private ToggleButton sound_tbtn;
	private ToggleButton tv_system_tbtn;
	
	private ToggleButton auto_recording_tbtn;
	private ToggleButton voice_recording_tbtn;
	private ToggleButton motion_detector_tbtn;
	private ToggleButton delayed_shutdown_tbtn;
	private ToggleButton time_lapse_tbtn;
	private ToggleButton resolution_1296p_1080p;
	private ToggleButton resolution_resolution_fhd_hd;
	private ToggleButton lcdTimeout_tbtn;
	private ToggleButton gSensorOff_tbtn;
	private ToggleButton gSensorL_tbtn;
	private ToggleButton gSensorH_tbtn;
	private LinearLayout cxxLL;
	private CameraTimeSetting timeSetting;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private TextView cloudAP_ssid_text;
	private ImageView imagelock;

	private APModeInfo2 apModeInfo;
	private ToggleButton ustream_rbtn;
	private List<Camera> mCameraList;
	private List<HashMap<String, String>> fillMapsSites;
	private String[] fromSite;
	private String cameraIdLast6Char;
	private String saved_ap_ssid;
	private AP2 cloudAPtemp;
	private Constants.RemoteControlAction mAction;
	private boolean isBack2CameraScan = false;
	private boolean isResetDefaulted = false;
	private boolean bIDModified =false;
	private boolean bSaving = false;
	private String wifi_id_last_save = "";
	private void getAllSetupSetting() {			



		cameraSetting = mSmartphoneApplication.getCameraGeneralSetting();	

		//set sound option 
		if (Locale.getDefault().toString().equals("ru_RU")) {
			// For ru_RU the stored sound value is shown inverted, so any code that saves this
			// toggle must invert it the same way.
			Log.d("dh","set sound_tbtn:ru_RU");
			//the sound toggle is inverted for ru_RU
			sound_tbtn.setChecked(!mSmartphoneApplication.getSoundType());	
			
		}else {
			Log.d("dh","set sound_tbtn:normal");
			sound_tbtn.setChecked(mSmartphoneApplication.getSoundType());
		}

		//set tv system		
		tv_system_tbtn.setChecked(mSmartphoneApplication.getTVSystemType());


		//set camera time
		timeSetting = mSmartphoneApplication.getTimeSetting();
		if(timeSetting != null){
			mYear = Integer.valueOf(timeSetting.getCameraTimeSetting().getYear());
			// Month is stored zero-based, so a camera month of "3" becomes 2 in mMonth; the UI
			// date code is expected to use the same zero-based value.
			mMonth = Integer.valueOf(timeSetting.getCameraTimeSetting().getMonth())-1;
			mDay = Integer.valueOf(timeSetting.getCameraTimeSetting().getDay());
			mHour = Integer.valueOf(timeSetting.getCameraTimeSetting().getHour());
			mMinute = Integer.valueOf(timeSetting.getCameraTimeSetting().getMinute());	

			updateDisplay();
			Log.d("ModaLog","SetupAllActivity getAllSetupSetting: mYear:"+mYear
					+" mMonth:"+mMonth
					+" mDay:"+mDay
					+" mHour:"+mHour
					+" mMinute:"+mMinute);
		}
		//set wifi_id & camera_id 
		camera2 = mSmartphoneApplication.getCameraMacAndId();	
		if(camera2 != null){
			wifi_id = camera2.getName();
			camera_id = camera2.getMac();	
			Log.i("ModaLog","debuglog: getAllSetupSetting wifi_id=" + wifi_id +
					" CameraID=" + mSmartphoneApplication.getCameraID() + " Model=" +  mSmartphoneApplication.getModel());
			// Each model family has its own ID prefix: the R-series and U30R use a string
			// resource, C120/C200 use "C2-", and every other model falls through to "U2-".
			if(mSmartphoneApplication.getModel().equals("U30R") || 
					mSmartphoneApplication.getModel().equals("R30") || 
					mSmartphoneApplication.getModel().equals("R40") || 
					mSmartphoneApplication.getModel().equals("R50") || 
					mSmartphoneApplication.getModel().equals("R60")){
				u2_et.setText(getString(R.string.ID_PJ_Prefix));
				//second page
				u2_et_p2.setText(getString(R.string.ID_PJ_Prefix));

			}
			else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200") ){
				// C120/C200 show the Cxx settings block and hide the sound and TV-format row.
				cxxLL.setVisibility(View.VISIBLE);
				sound_tv_formatLL.setVisibility(View.GONE);
				u2_et.setText("C2-");
				//second page
				u2_et_p2.setText("C2-");
			}

			if(mSmartphoneApplication.getModel().equals("U30R")
					|| mSmartphoneApplication.getModel().equals("R30")
					|| mSmartphoneApplication.getModel().equals("R40")
					|| mSmartphoneApplication.getModel().equals("R50")
					|| mSmartphoneApplication.getModel().equals("R60") ){
				if(mSmartphoneApplication.getCameraID() != null) {
					// Drops the model prefix from the stored camera ID to keep only the suffix the
					// user edits; a camera ID shorter than the prefix throws here.
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring(getString(R.string.ID_PJ_Prefix).length());
				}
				else {					
					// Without a stored camera ID the suffix is taken from the MAC string starting
					// at index 6, so camera_id must be at least 6 characters long.
					cameraIdLast6Char = camera_id.substring(6);
				}
			}
			else if(mSmartphoneApplication.getModel().equals("C120")
					|| mSmartphoneApplication.getModel().equals("C200") ){
				
				if(mSmartphoneApplication.getCameraID() != null) {
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring("C2-".length());
				}
				else {					
					cameraIdLast6Char = camera_id.substring(6);
				}				
			}
			else{
				if(mSmartphoneApplication.getCameraID() != null) {
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring("U2-".length());
				}
				else {					
					cameraIdLast6Char = camera_id.substring(6);
				}				
			}  
			// Keeps the wifi ID as it was loaded so a later save can compare against it and tell
			// whether the user changed it.
			wifi_id_last_save = wifi_id;
			Log.i("ModaLog","debuglog: getAllSetupSetting cameraIdLast6Char=" + cameraIdLast6Char);

			if(mSmartphoneApplication !=null ){
				password = mSmartphoneApplication.getCameraPassword();
				if(mSmartphoneApplication.getModel().equals("U30R")
						|| mSmartphoneApplication.getModel().equals("R30")
						|| mSmartphoneApplication.getModel().equals("R40")
						|| mSmartphoneApplication.getModel().equals("R50")
						|| mSmartphoneApplication.getModel().equals("R60") ){
					// The edit fields show only the part after the prefix, and the prefix sits in
					// u2_et; a wifi ID without the prefix is shown whole in both fields.
					if(wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))){

						if(mSmartphoneApplication.getCameraID() != null ) {
							String cameraID = mSmartphoneApplication.getCameraID();
							wifiid_et.setText(cameraID.substring(getString(R.string.ID_PJ_Prefix).length()));	
							camera_name_et.setText(wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()));

						}
						else {
							wifiid_et.setText(camera_id.substring(6));	
							camera_name_et.setText(wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()));
						}
					}
					else{
						wifiid_et.setText(wifi_id);	
						camera_name_et.setText(wifi_id);
					}
				}
				else if(mSmartphoneApplication.getModel().equals("C120")
						|| mSmartphoneApplication.getModel().equals("C200")){
					if(wifi_id.startsWith("C2-")){

						if(mSmartphoneApplication.getCameraID() != null ) {
							String cameraID = mSmartphoneApplication.getCameraID();
							wifiid_et.setText(cameraID.substring("C2-".length()));	
							camera_name_et.setText(wifi_id.substring("C2-".length()));

						}
						else {
							wifiid_et.setText(camera_id.substring(6));	
							camera_name_et.setText(wifi_id.substring("C2-".length()));
						}
					}
					else{
						wifiid_et.setText(wifi_id);	
						camera_name_et.setText(wifi_id);
					}
				}
				else{					
					if(wifi_id.startsWith("U2-")){

						if(mSmartphoneApplication.getCameraID() != null ) {
							String cameraID = mSmartphoneApplication.getCameraID();
							wifiid_et.setText(cameraID.substring("U2-".length()));	
							camera_name_et.setText(wifi_id.substring("U2-".length()));

						}
						else {
							wifiid_et.setText(camera_id.substring(6));	
							camera_name_et.setText(wifi_id.substring("U2-".length()));
						}
					}
					else{
						wifiid_et.setText(wifi_id);	
						camera_name_et.setText(wifi_id);
					}
				}			
				Log.d("ModaLog","SetupAllActivity getAllSetupSetting password loaded");
				password_et.setText(password);
				comfirm_password_et.setText(password);


			}	

			// A reset to defaults is reported once; the flag is cleared so a later reload shows no
			// second toast.
			if ( isResetDefaulted  ) {
				isResetDefaulted = false;
				// When the ID was changed during the reset, the app must rescan for the camera: it
				// drops every known camera, or logs out when the list is empty.
				if ( bIDModified ) {
					beforeRescanAction();
					MyToast.makeText(this,getString(R.string.ID_Back2DefaultRescan) , Toast.LENGTH_LONG).show();

					if ( bIDModified ) {
						isBack2CameraScan = true;
						if ( mCameraList != null && mCameraList.size() > 0  ) {
							
							Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList" + mCameraList +
									" mCameraList.size()=" + mCameraList.size());

							dismissAllCameras4Rescan();
						}
						else {
							mAction = Constants.RemoteControlAction.LOGOUT;
							remoteControl(mAction);
						}
					}
				}
				else {
					MyToast.makeText(this,getString(R.string.ID_Back2DefaultOK) , Toast.LENGTH_LONG).show();
				}
			}
		}

		//set carcamcorder setting

		if(mSmartphoneApplication !=null ){
			if(mSmartphoneApplication.getModel().equals("U30R")
					|| mSmartphoneApplication.getModel().equals("R30")
					|| mSmartphoneApplication.getModel().equals("R40")
					|| mSmartphoneApplication.getModel().equals("R50")
					|| mSmartphoneApplication.getModel().equals("R60") ){
				carcamcorderSetting = mSmartphoneApplication.getCarCamcorder_GeneralSetting();
				auto_recording_tbtn.setChecked(mSmartphoneApplication.getAutoRecordingType());
				voice_recording_tbtn.setChecked(mSmartphoneApplication.getVoiceRecording());
				motion_detector_tbtn.setChecked(mSmartphoneApplication.getMotionDectorType());
				// Only the value "10SEC" turns the delayed-shutdown toggle on; any other string
				// leaves it off.
				delayed_shutdown_tbtn.setChecked((mSmartphoneApplication.getDelayedShutdownType()).equals("10SEC"));
				time_lapse_tbtn.setChecked(mSmartphoneApplication.getTimeLapseType());
				Log.d("dh","ResolutionType:"+mSmartphoneApplication.getResolutionType());
				// Each resolution toggle is set only while visible, so a hidden toggle keeps its
				// earlier state.
				if(resolution_1296p_1080p.getVisibility() == View.VISIBLE){
					if((mSmartphoneApplication.getResolutionType()).equals("1296P")){
						resolution_1296p_1080p.setChecked(true);
					}else{
						resolution_1296p_1080p.setChecked(false);
					}
				}
				if(resolution_resolution_fhd_hd.getVisibility() == View.VISIBLE){
					if((mSmartphoneApplication.getResolutionType()).equals("FHD")){
						resolution_resolution_fhd_hd.setChecked(true);
					}else{
						resolution_resolution_fhd_hd.setChecked(false);
					}
				}
				lcdTimeout_tbtn.setChecked(mSmartphoneApplication.getLcdTimeOut());
				// The three G-sensor toggles act as one choice: "H" or "L" selects that level, and
				// any other value selects Off.
				if((mSmartphoneApplication.getGSensor()).equals("H")){
					gSensorH_tbtn.setChecked(true);
					gSensorL_tbtn.setChecked(false);
					gSensorOff_tbtn.setChecked(false);
				}else if((mSmartphoneApplication.getGSensor()).equals("L")){
					gSensorH_tbtn.setChecked(false);
					gSensorL_tbtn.setChecked(true);
					gSensorOff_tbtn.setChecked(false);
				}else{
					gSensorH_tbtn.setChecked(false);
					gSensorL_tbtn.setChecked(false);
					gSensorOff_tbtn.setChecked(true);
				}
			}
			else if(mSmartphoneApplication.getModel().equals("C120")
					|| mSmartphoneApplication.getModel().equals("C200") ){
				cxxSetupSetting =mSmartphoneApplication.getCxx_GeneralSetting();


			}	

		}		

		//get AP settings
		apModeInfo = mSmartphoneApplication.getAPModeSetting2();
		//only the first site is set active
		apModeInfo.getSiteList().get(0).setActive("1");
		// The first site is used by the ustream option, so that option is always shown checked.
		ustream_rbtn.setChecked(true);
		if (apModeInfo != null) {
			String apModeInfoStr = apModeInfo.toString();				
			Log.i("ModaLog",apModeInfoStr);
			if(mSmartphoneApplication != null){
				fillMapsSites.clear();
				List<Site> siteList = apModeInfo.getSiteList();					
				for (int index = 0; index < siteList.size(); index++) {
					HashMap<String, String> mapSite = new HashMap<String, String>();
					Site st = siteList.get(index);
					// fromSite holds the map keys in the same order as these Site fields and must
					// have at least 15 entries.
					mapSite.put(fromSite[0], st.getActive());
					mapSite.put(fromSite[1], st.getUsername());
					mapSite.put(fromSite[2], st.getPassword());
					mapSite.put(fromSite[3], st.getAccessToken());
					mapSite.put(fromSite[4], st.getMacKey());
					mapSite.put(fromSite[5], st.getCreatedAt());
					mapSite.put(fromSite[6], st.getCName());
					mapSite.put(fromSite[7], st.getChID());
					mapSite.put(fromSite[8], st.getFTPUrl());
					mapSite.put(fromSite[9], st.getFTPAcc());
					mapSite.put(fromSite[10], st.getFTPPas());
					mapSite.put(fromSite[11], st.getNew());
					mapSite.put(fromSite[12], st.getStatus());
					mapSite.put(fromSite[13], st.getEmail());
					mapSite.put(fromSite[14], st.getTime_Zone());
					fillMapsSites.add(mapSite);
					//add email to application
					if(index == 0){//ustream
						et_email.setText(st.getEmail());
						mSmartphoneApplication.setEmail(st.getEmail());
					}
				}
			}
		}


		//get ap details
		List<AP2> aps = apModeInfo.getAPList();

		// The password is cleared first so it stays empty when no AP is marked cloud-active.
		mSmartphoneApplication.setApPassword("");
		for (int i = 0; i < aps.size(); i++) {
	    	

			AP2 ap = aps.get(i);
			// Only the first AP whose cloud flag is "1" is shown; later cloud APs are ignored
			// because of the break.
			if(!ap.getCloudActive().equals("1")) {
				continue;	//only handle cloud ap
			}
			else {

				saved_ap_ssid = ap.getSSID();
				cloudAP_ssid_text.setText(ap.getSSID());
				mSmartphoneApplication.setApSsid(ap.getSSID());
				mSmartphoneApplication.setApPassword(ap.getPassword());
				cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.cloudap_connected));
				// The lock icon shows only for an AP that has a password; an empty password hides
				// it.
				if(ap.getPassword().equals("")) {
					imagelock.setVisibility(View.INVISIBLE);
				}
				else {
					imagelock.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
		// With no APs at all, the SSID label turns into a prompt to add a cloud AP, and the same
		// text is stored as the application's SSID.
		if(aps.size() == 0) {
			cloudAPtemp = null;
			imagelock.setVisibility(View.INVISIBLE);
			saved_ap_ssid = getString(R.string.ID_Click2AddCloudAP);
			mSmartphoneApplication.setApSsid(getString(R.string.ID_Click2AddCloudAP));
			cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
			cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
		}
	}

	/**
	 * Sends only the auto-recording, motion-detector and delayed-shutdown values of
	 * carcamcorderSetting to the camera as one CameraSetup XML block.
	 */
	private void callSetCarCamcorderSetupApi() {
		
		
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// bSaving marks a save in progress; it is cleared on both the success path and the
				// exception path.
				bSaving = true;
				String strXML = "<CameraSetup>" + 
						CecString.makeXmlElement("AUTO_RECORDING", carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording()) + 
						CecString.makeXmlElement("MOTION_DETECTOR", carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector()) +
						CecString.makeXmlElement("DELAY_SHUTDOWN", carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown()) + 
						"</CameraSetup>";

				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// After a save the camera reports "OK", and only then are time, wifi ID and cloud
				// settings read back from the camera at its current IP and port.
				if (result.getResultStatus().equals("OK")) {
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();
				} else {
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
				}
				bSaving = false;

			}
			@Override
			protected boolean handleException(Exception ex) {
				// The flag is cleared before the base class handles the error, so a failed save
				// does not leave the screen stuck in the saving state.
				bSaving = false;
				return super.handleException(ex);
			}
		};
		mSetCameraSetupTask.execute();
	}
}

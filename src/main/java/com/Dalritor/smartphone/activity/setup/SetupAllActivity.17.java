package com.Dalritor.smartphone.activity.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ToggleButton;

import com.Dalritor.smartphone.ApiConstant;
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
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupAllActivity extends SmartphoneActivity {
	private int DEFAULT_LANGUAGE_IDX = 5;

	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	CameraGeneralSetting cameraSetting;
	private String msupportLanguage;
	private CameraTimeSetting timeSetting;
	Camera camera2;
	private APModeInfo2 apModeInfo;
	private CarCamcorderGeneralSetting carcamcorderSetting;
	private CxxGeneralSetting cxxSetupSetting;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSetupSettingTask;
	private static boolean isShowingRecordingExit = false;
	private boolean loadCameraStatu;
	private List<Camera> mCameraList;
	private JSONArray jsonArray;

	private ToggleButton sound_tbtn, voice_recording_tbtn, lcdTimeout_tbtn,
			gSensorH_tbtn, gSensorL_tbtn, gSensorOff_tbtn,
			auto_recording_tbtn, motion_detector_tbtn, time_lapse_tbtn,
			delayed_shutdown_tbtn;
	private Button reset_btn, format_btn, language_btn;

	private static String[] mFwLanguageStrings;
	private static String[] mFwSupportLanguage;
	private int language_idx;

	private Dialog dialog;

	private void getCameraAllSetupSetting(final String ip, final String port) {
		mGetAllSetupSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(
				this, true) {

			@Override
			protected APModeInfo2 doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// All fields are fetched in one background pass and only published to
				// mSmartphoneApplication in doOnSuccess, so the UI thread never sees a half-loaded
				// set; any exception stops later fetches and skips doOnSuccess.
				cameraSetting = mCameraService.getCameraGeneralSetting();
				timeSetting = mCameraService.getCameraTimeSetting();
				camera2 = mCameraService.getCameraMacAndId(ip, port);
				apModeInfo = mCameraService.getAPModeSetting2();
				Log.i("ModaLog", "SetupAllActivity ===getCameraAllSetupSetting ===");
				Log.i("ModaLog", "SetupAllActivity cameraSetting:" + cameraSetting);
				// cameraSetting is dereferenced here without a null check, while doOnSuccess does
				// check it.
				Log.i("ModaLog", "SetupAllActivity getSupportLanguage:"
						+ cameraSetting.getCameraGeneralSetting()
								.getSupportLanguage());
				Log.i("ModaLog", "SetupAllActivity timeSetting:" + timeSetting);
				Log.i("ModaLog", "SetupAllActivity camera2:" + camera2);
				Log.i("ModaLog", "SetupAllActivity apModeInfo:" + apModeInfo);

				msupportLanguage = cameraSetting.getCameraGeneralSetting()
						.getSupportLanguage();
				// An empty supported-language string means no list came from the camera, so both
				// lookup arrays are filled with full copies of the ApiConstant tables and the
				// default index is written into the setting; the two arrays are read by index
				// together, so they must stay the same length and order.
				if (msupportLanguage.equals("")) {
					mFwLanguageStrings = new String[ApiConstant.mLanguageStrings.length];
					mFwSupportLanguage = new String[ApiConstant.mLanguageAlpha2.length];
					System.arraycopy(ApiConstant.mLanguageStrings, 0,
							mFwLanguageStrings, 0,
							ApiConstant.mLanguageStrings.length);
					System.arraycopy(ApiConstant.mLanguageAlpha2, 0,
							mFwSupportLanguage, 0,
							ApiConstant.mLanguageAlpha2.length);
					language_idx = DEFAULT_LANGUAGE_IDX;
					cameraSetting.getCameraGeneralSetting().setLanguage(
							mFwSupportLanguage[language_idx]);
					Log.i("ModaLog",
							"SetupAllActivity mFwLanguageStrings.length:"
									+ mFwLanguageStrings.length + ","
									+ "mFwSupportLanguage.length:"
									+ mFwSupportLanguage.length);
				} else {
					parseSupportLanguage(msupportLanguage);
				}

				// Car camcorder models load their own settings, C120/C200 theirs
				if (mSmartphoneApplication.getModel().equals("U30R")
						|| mSmartphoneApplication.getModel().equals("R30")
						||mSmartphoneApplication.getModel().equals("R40")
						|| mSmartphoneApplication.getModel().equals("R50")
						|| mSmartphoneApplication.getModel().equals("R60")) {
					// Only the model family that matches fetches its extra setting; for other
					// models both carcamcorderSetting and cxxSetupSetting keep whatever they held
					// before.
					carcamcorderSetting = mCameraService
							.getCarCamcorderGeneralSetting();

					Log.i("ModaLog", "debuglog: " + "SetupAllActivity carcamcorderSetting"
							+ carcamcorderSetting);
				} else if (mSmartphoneApplication.getModel().equals("C120")
						|| mSmartphoneApplication.getModel().equals("C200")) {
					cxxSetupSetting = mCameraService.getCxxGeneralSetting();
					Log.i("ModaLog", "debuglog: " + "SetupAllActivity cxxSetupSetting"
							+ cxxSetupSetting);
				}

				return apModeInfo;
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog", "SetupAllActivity getCameraAllSetupSetting ex:" + ex);
				if (ex instanceof ResponseException) {
					ResponseException re = (ResponseException) ex;
					// error code -10: the camera is recording
					if (re.getErrorResponse().getErrorCode()
							.equals("-10")) {
						loadCameraStatu = false;
						if (!isShowingRecordingExit) {
							ItemUtil.showAlert(SetupAllActivity.this,
									getString(R.string.ID_InRecording),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											isShowingRecordingExit = false;
											// With cameras still in the list the user goes back to
											// the home page, otherwise to the cloud and scan list,
											// since there is no camera list to return to.
											if (mCameraList != null
													&& mCameraList.size() > 0) {
												Log.d("ModaLog", "SetupAllActivity Error -10 homeKey dismissAllCamerasBack2HomePage >> mCameraList.size()="+mCameraList.size());
												dismissAllCamerasBack2HomePage();
											} else {
												toCameraCloudNScanListActivity();
											}
										}
									});
						}

						// The flag is static so it holds across instances of this screen; it stops
						// a second recording alert from stacking while one is open, and the
						// alert's button clears it again.
						isShowingRecordingExit = true;
						// Returning false after handling -10 keeps the generic error handling from
						// showing its own message on top of the recording alert.
						return false;
					}
				} else if (ex instanceof ConnectionException) {
					ConnectionException ce = (ConnectionException) ex;
					Log.e("ModaLog", "SetupAllActivity getCameraAllSetupSetting handleException, ce status code: "
							+ ce.getStatusCode());
					// Connection failures are only logged and reported as handled with true, so no
					// dialog is shown for them here.
					return true;
				}
				return super.handleException(ex);
			}

			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				if (cameraSetting != null) {
					mSmartphoneApplication.setCameraGeneralSetting(cameraSetting);
					boolean bSoundOn = cameraSetting
							.getCameraGeneralSetting().getSound()
							.equals("ON");
					boolean b60HZ=cameraSetting
							.getCameraGeneralSetting().getTVSystem()
							.equals("60HZ");
					mSmartphoneApplication.setSoundType(bSoundOn);
					mSmartphoneApplication.setTVSystemType(b60HZ);

					String lang = cameraSetting.getCameraGeneralSetting()
							.getLanguage();
					boolean found = false;
					if (lang != null) {
						// mFwSupportLanguage was filled in doInBackground by either branch above,
						// so it is set by the time this runs; a language that is null or not in
						// the list falls back to DEFAULT_LANGUAGE_IDX.
						for (int i = 0; i < mFwSupportLanguage.length; ++i) {
							if (lang.equals(mFwSupportLanguage[i])) {
								language_idx = i;
								found = true;
								break;
							}
						}
					}
					if (!found) {
						language_idx = DEFAULT_LANGUAGE_IDX;
					}
					// language_idx indexes both arrays, so the display name and the stored code
					// stay paired; with the default of 5, each array needs at least six entries.
					language_btn.setText(mFwLanguageStrings[language_idx]);
					mSmartphoneApplication
							.setLanguage(mFwLanguageStrings[language_idx]);
				}

				if (timeSetting != null) {
					mSmartphoneApplication.setTimeSetting(timeSetting);
				}

				if (camera2 != null) {
					mSmartphoneApplication.setCameraMacAndId(camera2);
				}
				if (apModeInfo != null) {
					mSmartphoneApplication.setAPModeSetting2(apModeInfo);
					try {
						List<AP2> apList = apModeInfo.getAPList();
						for (int i = 0; i < apList.size(); i++) {
							AP2 ap = apList.get(i);
							// Each value goes through JSONObject.quote so quotes or backslashes in
							// an SSID or password cannot break the hand-built JSON; the
							// single-quoted keys are accepted by the lenient org.json parser.
							String strCloudAPJson = "[{'SSID':"
									+ JSONObject.quote(ap.getSSID())
									+ ",'Password':"
									+ JSONObject.quote(ap.getPassword())
									+ ",'Cipher':"
									+ JSONObject.quote(ap.getCipher())
									+ ",'CloudActive':"
									+ JSONObject.quote(ap.getCloudActive()) + "}]";
							JSONArray jIn = new JSONArray(strCloudAPJson);
							// jsonArray is a field that is never reset here, so each successful
							// load appends every access point again to what earlier loads left in
							// it before the whole array is saved.
							jsonArray.put(jIn.get(0));
						}
						JSONSharedPreferences.saveJSONArray(
								SetupAllActivity.this,
								"SMARTPHNOE_",
								"CLOUDAPLIST", jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Car camcorder models apply their own settings, C120/C200 theirs
				if (mSmartphoneApplication.getModel().equals("U30R")
						|| mSmartphoneApplication.getModel().equals("R30")
						||mSmartphoneApplication.getModel().equals("R40")
						|| mSmartphoneApplication.getModel().equals("R50")
						|| mSmartphoneApplication.getModel().equals("R60")){
					if (carcamcorderSetting != null) {
						mSmartphoneApplication
								.setCarCamcorder_GeneralSetting(carcamcorderSetting);
						boolean bAutoRecordingOn = carcamcorderSetting
								.getCarCamGeneralSetting().getAutoRecording()
								.equals("ON");
						boolean bMotionDectorOn = carcamcorderSetting
								.getCarCamGeneralSetting().getMotionDetector()
								.equals("ON");
						boolean bVoiceRecordingOn = carcamcorderSetting
								.getCarCamGeneralSetting().getVoiceRecording()
								.equals("ON");
						boolean bLcdTimeOutOn = carcamcorderSetting
								.getCarCamGeneralSetting().getLcdTimeOut()
								.equals("ON");
						boolean bTimeLapseOn = carcamcorderSetting
								.getCarCamGeneralSetting().getTime_lapse()
								.equals("ON");

						String delayShutdownOn = "";
						// Any delayed-shutdown value other than "OFF" is reduced to "10SEC".
						if (carcamcorderSetting.getCarCamGeneralSetting()
								.getDelayedShutdown().equals("OFF")) {
							delayShutdownOn = "OFF";
						} else {
							delayShutdownOn = "10SEC";
						}

						String resolutionType = "";
						// Unknown car camcorder resolutions fall back to "HD60"; known values pass
						// through as they are.
						if (carcamcorderSetting.getCarCamGeneralSetting()
								.getResolution().equals("1296P")) {
							resolutionType = "1296P";
						} else if (carcamcorderSetting.getCarCamGeneralSetting()
								.getResolution().equals("FHD")) {
							resolutionType = "FHD";
						} else if (carcamcorderSetting.getCarCamGeneralSetting()
								.getResolution().equals("HD30")) {
							resolutionType = "HD30";
						} else {
							resolutionType = "HD60";
						}

						String gSensorType = "";
						// Any g-sensor value other than "H" or "L" is treated as "OFF".
						if (carcamcorderSetting.getCarCamGeneralSetting()
								.getGsensor().equals("H")) {
							gSensorType = "H";
						} else if (carcamcorderSetting.getCarCamGeneralSetting()
								.getGsensor().equals("L")) {
							gSensorType = "L";
						} else {
							gSensorType = "OFF";
						}

						mSmartphoneApplication
								.setAutoRecordingType(bAutoRecordingOn);
						mSmartphoneApplication
								.setMotionDectorType(bMotionDectorOn);
						mSmartphoneApplication
								.setDelayedShutdownType(delayShutdownOn);
						mSmartphoneApplication.setResolutionType(resolutionType);
						mSmartphoneApplication.setVoiceRecording(bVoiceRecordingOn);
						mSmartphoneApplication.setLcdTimeOut(bLcdTimeOutOn);
						mSmartphoneApplication.setGSensor(gSensorType);
						mSmartphoneApplication.setTimeLapseType(bTimeLapseOn);
					}
				}

				else if (mSmartphoneApplication.getModel().equals("C120")
						|| mSmartphoneApplication.getModel().equals("C200")) {
					if (cxxSetupSetting != null) {
						mSmartphoneApplication
								.setCxx_GeneralSetting(cxxSetupSetting);
						boolean bLightOn = cxxSetupSetting
								.getCxxGeneralSetting().getLight().equals("ON");
						boolean bSlowMotionOn = cxxSetupSetting
								.getCxxGeneralSetting().getSlow_motion()
								.equals("ON");
						boolean bNightModeOn = cxxSetupSetting
								.getCxxGeneralSetting().getNight_mode()
								.equals("ON");
						boolean bTimeLapseOn = cxxSetupSetting
								.getCxxGeneralSetting().getTime_lapse()
								.equals("ON");
						boolean bSelfTimerOn = cxxSetupSetting
								.getCxxGeneralSetting().getSelf_timer()
								.equals("ON");
						String resolutionType = "";
						// For C120 and C200, unknown resolutions fall back to "HD30", unlike the
						// car camcorder fallback.
						if (cxxSetupSetting.getCxxGeneralSetting()
								.getResolution().equals("FHD")) {
							resolutionType = "FHD";
						} else if (cxxSetupSetting.getCxxGeneralSetting()
								.getResolution().equals("HD60")) {
							resolutionType = "HD60";
						} else {
							resolutionType = "HD30";
						}
						mSmartphoneApplication.setResolutionType(resolutionType);

						mSmartphoneApplication.setLightType(bLightOn);
						mSmartphoneApplication.setNightModeType(bNightModeOn);
						mSmartphoneApplication.setSlowMotionType(bSlowMotionOn);
						mSmartphoneApplication.setTimeLapseType(bTimeLapseOn);
						mSmartphoneApplication.setSelfTimerType(bSelfTimerOn);
					}
				}
				// Called last, after every setting has been stored in mSmartphoneApplication.
				getAllSetupSetting();
			}
		};
		mGetAllSetupSettingTask.execute();
	}

	/**
	 * Despite its name the locale is only logged; every button gets the same background whatever
	 * the language.
	 */
	private void setOnOffIconByLanguage() {
		String language = Locale.getDefault().toString();
		Log.i("ModaLog", "SetupAllActivity: language=" + language);

		voice_recording_tbtn
				.setBackgroundResource(R.drawable.btn_bg_option_on_off);
		lcdTimeout_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off);
		sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off);
		gSensorH_tbtn.setBackgroundResource(R.drawable.radio_bg_gsensor_button1);
		gSensorL_tbtn.setBackgroundResource(R.drawable.radio_bg_gsensor_button2);
		gSensorOff_tbtn.setBackgroundResource(R.drawable.radio_bg_gsensor_button3);
		auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off);
		motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off);
		time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off);
		delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off);
		reset_btn.setBackgroundResource(R.drawable.btn_bg_reset);
		format_btn.setBackgroundResource(R.drawable.btn_bg_format);
	}

}

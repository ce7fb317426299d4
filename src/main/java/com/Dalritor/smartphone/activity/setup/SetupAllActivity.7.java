package com.Dalritor.smartphone.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.pojo.CxxGeneralSetting;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

/**
 * Camera setup screen. Loads the camera, time and model-specific settings, updates the date and
 * time display, and handles SD card formatting.
 */
public class SetupAllActivity extends SmartphoneActivity {
	private CameraService mCameraService;

	private PhoneMainActivity mPhoneMainActivity;
	private SmartphoneApplication mSmartphoneApplication;
	private Dialog dialog;

	private Button time_btn;
	private Button date_btn;
	private Button format_btn;
	private Button language_btn;

	private ToggleButton voice_recording_tbtn;
	private ToggleButton lcdTimeout_tbtn;
	private ToggleButton auto_recording_tbtn;
	private ToggleButton motion_detector_tbtn;
	private ToggleButton tv_system_tbtn;
	private ToggleButton delayed_shutdown_tbtn;
	private ToggleButton gSensorH_tbtn;
	private ToggleButton gSensorL_tbtn;
	private ToggleButton gSensorOff_tbtn;


	CameraGeneralSetting cameraSetting;
	CameraGeneralSetting cameraSettingTmp;
	private CxxGeneralSetting cxxSetupSetting;
	private CarCamcorderGeneralSetting carcamcorderSetting;
	private CameraTimeSetting timeSetting;

	private BaseResponse mBaseResponse;
	private String formatstatus;

	private SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting> mGetCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;

	private boolean bFormating = false;
	private boolean loadCameraStatu;

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private int formatTimeOutCount = 5;

	private int DEFAULT_LANGUAGE_IDX = 5;
	private static String[] mFwLanguageStrings;
	private static String[] mFwSupportLanguage;

	private int language_idx;

	int SDPercentForCar = 50;

	private void getCameraSetup() {
		mGetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting>(SetupAllActivity.this, true) {

			@Override
			protected CameraGeneralSetting doInBackground(Void param) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				cameraSetting = mCameraService.getCameraGeneralSetting();

				// The extra settings request depends on the model name. The U30R and R-series
				// models fetch car camcorder settings, C120 and C200 fetch Cxx settings, and any
				// other model fetches neither.
				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")
						||mSmartphoneApplication.getModel().equals("R40") ||mSmartphoneApplication.getModel().equals("R50")
						||mSmartphoneApplication.getModel().equals("R60") )
				{
					carcamcorderSetting = mCameraService.getCarCamcorderGeneralSetting();
				}
				else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200"))
				{
					cxxSetupSetting = mCameraService.getCxxGeneralSetting();
				}
				return cameraSetting;
			}

			@Override
			protected void doOnSuccess(CameraGeneralSetting result) {

				if (result != null) {
					result.getCameraGeneralSetting().getSound().equals("ON");
					boolean b60HZ = result.getCameraGeneralSetting().getTVSystem().equals("60HZ") ? true : false;
					tv_system_tbtn.setChecked(b60HZ);

					String lang = cameraSetting.getCameraGeneralSetting().getLanguage();
					boolean found = false;
					if (lang != null) {
						// The firmware's language string is looked up by position in
						// mFwSupportLanguage. That same index then picks the display name from
						// mFwLanguageStrings, so the two arrays must be in the same order.
						for (int i = 0; i < mFwSupportLanguage.length; i++) {

							if (lang.equals(mFwSupportLanguage[i])) {
								language_idx = i;
								found = true;
								break;
							}
						}
					}
					// An unknown or null language falls back to index 5 in both arrays.
					if (found == false)
					{
						language_idx = DEFAULT_LANGUAGE_IDX;

					}

					language_btn.setText(mFwLanguageStrings[language_idx]);
					mSmartphoneApplication.setLanguage(mFwLanguageStrings[language_idx]);


				}

				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")
						||mSmartphoneApplication.getModel().equals("R40") ||mSmartphoneApplication.getModel().equals("R50")
						||mSmartphoneApplication.getModel().equals("R60") )
				{
					if(carcamcorderSetting!= null)
					{

						mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);

						boolean bAutoRecordingOn = carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON") ? true : false;
						boolean bMotionDectorOn = carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON") ? true : false;
						boolean bvoicerecordingOn = carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording().equals("ON") ? true : false;
						boolean lcdTimeoutOn = carcamcorderSetting.getCarCamGeneralSetting().getLcdTimeOut().equals("ON") ? true : false;
						boolean bTimeLapseOn = carcamcorderSetting.getCarCamGeneralSetting().getTime_lapse().equals("ON") ? true : false;
						String gSensorType;

						// Exactly one of the three G-sensor toggles ends up checked. Any value
						// other than "H" or "L" counts as OFF.
						if (carcamcorderSetting.getCarCamGeneralSetting().getGsensor().equals("H")) {
							gSensorType = "H";
							gSensorH_tbtn.setChecked(true);
							gSensorL_tbtn.setChecked(false);
							gSensorOff_tbtn.setChecked(false);
						} else if (carcamcorderSetting.getCarCamGeneralSetting().getGsensor().equals("L")) {
							gSensorType = "L";
							gSensorL_tbtn.setChecked(true);
							gSensorOff_tbtn.setChecked(false);
							gSensorH_tbtn.setChecked(false);
						}
						else {
							gSensorType = "OFF";
							gSensorOff_tbtn.setChecked(true);
							gSensorH_tbtn.setChecked(false);
							gSensorL_tbtn.setChecked(false);
						}

						String delayShutdownOn;
						// Any delayed-shutdown value other than "OFF" is stored and shown as
						// "10SEC".
						if (carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF")) {
							delayShutdownOn = "OFF";
						} else {
							delayShutdownOn = "10SEC";
						}
						mSmartphoneApplication.setAutoRecordingType(bAutoRecordingOn);
						mSmartphoneApplication.setMotionDectorType(bMotionDectorOn);
						mSmartphoneApplication.setDelayedShutdownType(delayShutdownOn);
						mSmartphoneApplication.setVoiceRecording(bvoicerecordingOn);
						mSmartphoneApplication.setLcdTimeOut(lcdTimeoutOn);
						mSmartphoneApplication.setGSensor(gSensorType);

				        auto_recording_tbtn.setChecked(mSmartphoneApplication.getAutoRecordingType());
				        motion_detector_tbtn.setChecked(mSmartphoneApplication.getMotionDectorType());
				        delayed_shutdown_tbtn.setChecked(mSmartphoneApplication.getDelayedShutdownType().equals("10SEC") ? true : false);
				        voice_recording_tbtn.setChecked(mSmartphoneApplication.getVoiceRecording());
				        lcdTimeout_tbtn.setChecked(mSmartphoneApplication.getLcdTimeOut());


						mSmartphoneApplication.setTimeLapseType(bTimeLapseOn);
					}
				}
				else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200"))
				{
					if(cxxSetupSetting!= null)
					{
						mSmartphoneApplication.setCxx_GeneralSetting(cxxSetupSetting);

						boolean bLightOn = cxxSetupSetting.getCxxGeneralSetting().getLight().equals("ON") ? true : false;
						boolean bSlowMotionOn = cxxSetupSetting.getCxxGeneralSetting().getSlow_motion().equals("ON") ? true : false;
						boolean bNightModeOn = cxxSetupSetting.getCxxGeneralSetting().getNight_mode().equals("ON") ? true : false;
						boolean bTimeLapseOn = cxxSetupSetting.getCxxGeneralSetting().getTime_lapse().equals("ON") ? true : false;
						boolean bSelfTimerOn = cxxSetupSetting.getCxxGeneralSetting().getSelf_timer().equals("ON") ? true : false;

						String resolutionType;
						// Any resolution other than "FHD" or "HD60" is stored as "HD30".
						if(cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("FHD"))
						{
							resolutionType = "FHD";
						}
						else if(cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("HD60"))
						{
							resolutionType = "HD60";
						}
						else
						{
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

			}

		};
		mGetCameraSetupTask.execute();
	}

	private void getTimeSetting() {
		mGetTimeSettingTask = new SmartPhoneAsyncTask<Void, Void, CameraTimeSetting>(SetupAllActivity.this, true) {

			@Override
			protected CameraTimeSetting doInBackground(Void param) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				timeSetting = mCameraService.getCameraTimeSetting();
				Log.i("ModaLog", "getTimeSetting" + timeSetting);
				return timeSetting;
			}

			@Override
			protected void doOnSuccess(CameraTimeSetting result) {
				if (result != null) {
					mYear = Integer.valueOf(result.getCameraTimeSetting().getYear());
					// The camera sends a month from 1 to 12, while mMonth holds 0 to 11.
					// updateDisplay adds the 1 back, so a camera month of "3" is shown as 3.
					// Integer.valueOf throws on non-numeric text.
					mMonth = Integer.valueOf(result.getCameraTimeSetting().getMonth()) - 1;
					mDay = Integer.valueOf(result.getCameraTimeSetting().getDay());
					mHour = Integer.valueOf(result.getCameraTimeSetting().getHour());
					mMinute = Integer.valueOf(result.getCameraTimeSetting().getMinute());
					updateDisplay();
				}

			}

		};
		mGetTimeSettingTask.execute();
	}

	private void updateDisplay() {
		date_btn.setText(new StringBuilder().append(mYear).append(" / ").append(mMonth + 1).append(" / ").append(mDay));
		// The hour is shown on a 12-hour clock. For example, 13 shows as "01:05 PM", 12 as "12:05
		// PM" and 0 as "12:05 AM".
		if (mHour > 12) {
			time_btn.setText(new StringBuilder().append(pad(mHour - 12)).append(":").append(pad(mMinute))
					.append(" PM"));
		} else if (mHour == 12) {
			time_btn.setText(new StringBuilder().append(pad(mHour)).append(":").append(pad(mMinute)).append(" PM"));
		} else if (mHour == 0) {
			time_btn.setText(new StringBuilder().append(pad(mHour + 12)).append(":").append(pad(mMinute))
					.append(" AM"));
		} else {
			time_btn.setText(new StringBuilder().append(pad(mHour)).append(":").append(pad(mMinute)).append(" AM"));
		}
	}

	/**
	 * Values under 10 get a leading zero, so 7 becomes "07". A negative value would get one too,
	 * giving "0-3".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	private void formatSD() {
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(SetupAllActivity.this);
		adBuilder
				.setMessage(getResources().getString(R.string.ID_AskFormatSD))
				.setNegativeButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Other tabs are disabled and the formatting flag is raised before the
						// request starts, so both are already in place if the request fails at
						// once.
						mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
						bFormating = true;
						callCameraFormatSD(Constants.SetupItem.FORMAT_SD, null, null);

					}
				})
				.setPositiveButton(getResources().getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).create();
		// The dialog can't be dismissed with the back button, so the user has to choose one of the
		// two buttons.
		adBuilder.setCancelable(false);
		adBuilder.show();
	}

	private void callCameraFormatSD(final Constants.SetupItem setupItem, final String value1, final String value2) {
		mRemoteCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(SetupAllActivity.this, true) {
			String formatStatusTemp;

			@Override
			protected BaseResponse doInBackground(Void param) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// A missing SDPercentForCar element is treated as a non-car model, and the request
				// then carries no payload. A car model sends the SDPercentForCar field, 50 by
				// default, as an XML element.
				if (cameraSettingTmp == null || cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar() == null) {
					// this is non-car Model
					mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.FORMATSD, "");
				} else {
					// this is car Model
					mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.FORMATSD,
							CecString.makeXmlElement("SDPercentForCar", SDPercentForCar));
				}

				Log.d("ModaLog", "callCameraFormatSD: FORMATSD mBaseResponse:" + mBaseResponse.getResultStatus());

				// Resetting both values here means each format request polls for the full five
				// passes and starts from the "in progress" status, whatever an earlier request
				// left behind.
				formatstatus = "0";
				formatTimeOutCount = 5;
				// Poll the format status once a second until it changes or the timeout runs out
				while (true) {

					// The status is copied before the wait, so the exit test and doOnSuccess both
					// see the value read at the start of the last pass, not one written during the
					// sleep.
					formatStatusTemp = formatstatus;
					Log.d("ModaLog", "callCameraFormatSD: FORMATSD formatstatus:" + formatstatus);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("ModaLog", "debuglog: InterruptedException formatTimeOutCount= "+formatTimeOutCount);
						e.printStackTrace();
					}
					formatTimeOutCount--;

					// The loop stops once five one-second waits have run, or earlier if the status
					// read at the top of a pass is no longer "0". So the background work takes at
					// most about five seconds after the format request returns.
					if (formatTimeOutCount > 0 && (formatStatusTemp.equals("0"))) {
						continue;
					} else {
						break;
					}
				}

				return mBaseResponse;
			}

			@Override
			protected boolean handleException(Exception e) {

				// The load flag is set on every failure path, and it is set again in doOnSuccess.
				loadCameraStatu = true;

				if (e instanceof ResponseException) {
					ResponseException re = (ResponseException) e;

					// Error code "-8" shows the no-SD-card toast, clears the formatting state and
					// re-enables the tab. Returning false skips the default handling for that
					// error.
					if (re.getErrorResponse().getErrorCode().equals("-8")) {
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_NoSDCard), Toast.LENGTH_LONG)
								.show();
						bFormating = false;
						mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
						return false;
					}
				} else {
					bFormating = false;
					mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
				}
				return super.handleException(e);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {

				if (result != null) {
					if (result.getResultStatus().equals("OK")) {

						// Only "1" and "-1" lead to a toast here. If polling ends while the status
						// is still "0", no message is shown, and the setup tab is only re-enabled
						// on the "1" path.
						if (formatStatusTemp.equals("1")) {
							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatOK), Toast.LENGTH_LONG)
									.show();
							mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);

						} else if (formatStatusTemp.equals("-1")) {
							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatNG), Toast.LENGTH_LONG)
									.show();
						}

					} else {
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatNG), Toast.LENGTH_LONG)
								.show();
					}

				} else {
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatNG), Toast.LENGTH_LONG).show();
				}

				// bFormating stays set for three more seconds after the result is handled, so it
				// covers the short period right after formatting, not just the request itself.
				format_btn.postDelayed(new Runnable() {

					@Override
					public void run() {
						bFormating = false;
					}
				}, 3 * 1000);
				loadCameraStatu = true;

			}
		};
		mRemoteCameraSetupTask.execute();
	}

	/**
	 * This shows the given text in a dialog with a single OK button, and the dialog can't be
	 * cancelled with the back button.
	 */
	private void formatSDResult(String str) {
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(SetupAllActivity.this);
		adBuilder
				.setMessage(str)
				.setPositiveButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).create();
		adBuilder.setCancelable(false);
		adBuilder.show();
	}

}

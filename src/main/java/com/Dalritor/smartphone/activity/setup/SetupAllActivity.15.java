package com.Dalritor.smartphone.activity.setup;

import android.widget.EditText;
import android.widget.Toast;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CxxGeneralSetting;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

/**
 * Screen that edits a camera's clock, WiFi ID, password and general settings and sends them as one
 * CameraSetup XML request.
 */
public class SetupAllActivity extends SmartphoneActivity {
	private SmartphoneApplication mSmartphoneApplication;

	private CxxGeneralSetting cxxSetupSetting;
	private boolean isBack2CameraScan = false;
	private boolean bIDModified = false; // Set to be TRUE if WiFi ID was modified.
	private boolean bAnyModified = false;
	private boolean bSaving = false;
	private boolean bTimeEverModified = false;
	private String password;
	private String wifi_id;
	private EditText camera_name_et;

	private List<Camera> mCameraList;

	private Camera mCamera;

	private Constants.RemoteControlAction mAction;

	/** Call Camera Setup API */
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	private BaseResponse mBaseResponse;
	/** Camera Service */
	private CameraService mCameraService;

	private int mYear, mMonth, mDay, mHour, mMinute;

	/**
	 * Builds the whole CameraSetup XML in the background and applies the result on success;
	 * bSaving stays true from the start of the request until it succeeds or fails.
	 */
	private void callCxxSetCameraSetupApi() {
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving = true;
				StringBuilder sb = new StringBuilder();
				sb.append("<CameraSetup>");

				// DateTime
				if (bTimeEverModified && mYear != 0) {
					sb.append("<Time>");
					sb.append(CecString.makeXmlElement("Year", mYear));
					// The month is represented as an integer from 0 to 11; 0 is January, 1 is February etc
					sb.append(CecString.makeXmlElement("Month", mMonth + 1));
					sb.append(CecString.makeXmlElement("Day", mDay));
					sb.append(CecString.makeXmlElement("Hour", mHour));
					sb.append(CecString.makeXmlElement("Minute", mMinute));
					sb.append("</Time>");
				}

				// WifiIDandPassword
				String wifi_id_set = "";
				// The ID prefix depends on the model; the text field holds only the part after the
				// prefix.
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")
						|| mSmartphoneApplication.getModel().equals("R40")
						|| mSmartphoneApplication.getModel().equals("R50")
						|| mSmartphoneApplication.getModel().equals("R60")) {
					wifi_id = getString(R.string.ID_PJ_Prefix) + camera_name_et.getText().toString();
					if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))) {
						wifi_id_set = wifi_id;
					} else {
						wifi_id_set = getString(R.string.ID_PJ_Prefix) + wifi_id;
					}
				} else if (mSmartphoneApplication.getModel().equals("C120")
						|| mSmartphoneApplication.getModel().equals("C200")) {
					// For example, typing "Deer" on a C200 sends the ID "C2-Deer".
					wifi_id = "C2-" + camera_name_et.getText().toString();
					if (wifi_id.startsWith("C2-")) {
						wifi_id_set = wifi_id;
					} else {
						wifi_id_set = "C2-" + wifi_id;
					}
				} else {
					wifi_id = "U2-" + camera_name_et.getText().toString();
					if (wifi_id.startsWith("U2-")) {
						wifi_id_set = wifi_id;
					} else {
						wifi_id_set = "U2-" + wifi_id;
					}
				}
				// ID and password always go together, even when only other settings changed.
				sb.append("<IDPassword>");
				sb.append(CecString.makeXmlElement("ID", wifi_id_set));
				sb.append(CecString.makeXmlElement("Password", password));
				sb.append("</IDPassword>");

				// CxxGeneralSetting
				sb.append(CecString.makeXmlElement("RESOLUTION", cxxSetupSetting.getCxxGeneralSetting().getResolution()));
				sb.append(CecString.makeXmlElement("LIGHT", cxxSetupSetting.getCxxGeneralSetting().getLight()));
				sb.append(CecString.makeXmlElement("SLOW_MOTION", cxxSetupSetting.getCxxGeneralSetting()
						.getSlow_motion()));
				sb.append(CecString.makeXmlElement("NIGHT_MODE", cxxSetupSetting.getCxxGeneralSetting().getNight_mode()));
				sb.append(CecString.makeXmlElement("TIME_LAPSE", cxxSetupSetting.getCxxGeneralSetting().getTime_lapse()));
				sb.append(CecString.makeXmlElement("SELF_TIMER", cxxSetupSetting.getCxxGeneralSetting().getSelf_timer()));

				sb.append("</CameraSetup>");
				String strXML = sb.toString();
				// The request holds the camera password, so it is not logged.
				Log.i("ModaLog", "callCxxSetCameraSetupApi");
				// The response is kept in mBaseResponse as well as returned.
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
				return mBaseResponse;
			}

			protected void doOnSuccess(BaseResponse result) {
				if (result.getResultStatus().equals("OK")) {
					// The pending-changes flag is cleared before reloading, so the reloaded values
					// are not treated as new edits.
					bAnyModified = false;
					// Reload now.
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());
					// If the ID is unchanged, the camera stays connected; only the stored name and
					// password are refreshed.
					if (!bIDModified) {
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG)
								.show();
						// The stored password is keyed by the new ID, so a later connection under
						// that name finds it.
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword("", wifi_id);
					} else {
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOKRescan),
								Toast.LENGTH_LONG).show();
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword("", wifi_id);
						// A changed ID means the camera's name changes, so the app leaves this
						// camera and returns to scanning.
						beforeRescanAction();
						isBack2CameraScan = true;

						// Listed cameras are dismissed before the rescan; with no list, the app
						// logs out of the remote control instead.
						if (mCameraList != null && mCameraList.size() > 0) {
							Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList" + mCameraList
									+ " mCameraList.size()=" + mCameraList.size());
							dismissAllCameras4Rescan();
						} else {
							mAction = Constants.RemoteControlAction.LOGOUT;
							remoteControl(mAction);
						}
					}
				} else {
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
				}

				bSaving = false;
			}

			// bSaving is cleared here so it does not stay set after a failed request.
			protected boolean handleException(Exception ex) {
				bSaving = false;

				return super.handleException(ex);
			}
		};
		mSetCameraSetupTask.execute();
	}

}

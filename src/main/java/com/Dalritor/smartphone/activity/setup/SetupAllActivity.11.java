package com.Dalritor.smartphone.activity.setup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.AP2;
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class SetupAllActivity extends SmartphoneActivity {
	private String[] fromSite;
	private Dialog dialog;
	private SmartphoneApplication mSmartphoneApplication;
	private APModeInfo2 apModeInfo;
	private CameraService mCameraService;
	private String wifi_id;
	private String password;
	private SmartPhoneAsyncTask<Void, Void, Object> mGetWifiIDTask;
	private SmartPhoneAsyncTask<Void , Void, BaseResponse> mRemoteCameraSetupTask;
	
	private SmartPhoneAsyncTask<Void , Void, BaseResponse> mSaveAPModeSettingTask;
	private BaseResponse mBaseResponse;
	private BaseResponse mBaseResponse0;
	private String cameraIdLast6Char;
	private EditText camera_name_et;
	private AP2 cloudAPtemp;
	private EditText comfirm_password_et;
	private EditText email_et_ustream;
	private List<HashMap<String, String>> fillMapsSites;
	private Constants.RemoteControlAction mAction;
	private Camera mCamera;
	private List<Camera> mCameraList;
	private PhoneMainActivity mPhoneMainActivity;
	private EditText password_et;
	private EditText wifiid_et;
	private int MAX_CLOUD_AP_LIST_SIZE = 20;
	private boolean isBack2CameraScan = false;
	private boolean isResetDefaulted = false;



	private void callSaveJalvotroCarCloudSettingApi() {

		mSaveAPModeSettingTask = new SmartPhoneAsyncTask<Void , Void, BaseResponse>(this, true, false, getString(R.string.ID_Waiting)) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving_Cloud = true;

				String strXML = save2camera_JalvotroCarCloudsetting();
				Log.i("ModaLog", "debuglog: callSaveJalvotroCarCloudSettingApi::" + strXML);

				mBaseResponse0= mCameraService.setAPModeSetting2(strXML);

				// GOCLOUD is sent only when the save returned OK, bGoCloud is set and no cameras
				// are listed. Otherwise the save response itself is returned.
				if (mBaseResponse0.getResultStatus().equals("OK") && bGoCloud && (mCameraList == null || mCameraList.size() <= 0)) {
					Log.i("ModaLog", "debuglog: mBaseResponse0=" + mBaseResponse0.getResultStatus() + " bGoCloud=" + bGoCloud + " mCameraList.size()=" + (mCameraList == null ? 0 : mCameraList.size()) + " mCameraList=" + mCameraList);
					mBaseResponse= mCameraService.remoteControl(Constants.RemoteControlAction.GOCLOUD);
					return mBaseResponse;
				} else {
					Log.i("ModaLog", "debuglog: return mBaseResponse0" + mBaseResponse0);
					return mBaseResponse0;
				}
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi doOnSuccess result=" + result);
				bAnyModified = false;

				// In cloud mode nothing is reloaded here. Otherwise the saved camera settings are
				// read back to refresh the screen.
				if (!bGoCloud) {
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FileSaveOK), 1).show();
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());
				}

				
				bSaving_Cloud = false;
			}

			@Override
			protected boolean handleException(Exception ex) {
				// Both flags are cleared on failure so a later save can start and a cloud request
				// is not retried.
				bSaving_Cloud = false;
				bGoCloud = false;
				
				boolean bHandled = false;
				// mBaseResponse0 holds a non-null OK status only when the settings save succeeded,
				// so an exception here came from the GOCLOUD call. There only error "-7" counts as
				// handled.
				if (mBaseResponse0 != null && mBaseResponse0.getResultStatus().equals("OK")) {
					if (ex instanceof ResponseException) {
						ResponseException responseException = (ResponseException) ex;
						
						if(responseException.getErrorResponse().getErrorCode()
								.equals("-7")) {						
							
							bHandled = true;
						} 
						
					} 
					
				} else {
					if (ex instanceof ResponseException) {
						ResponseException responseException = (ResponseException) ex;
						
						
						// Error "-10" shows the in-recording alert, whose OK switches the main
						// tab. bHandled stays false, so the caller's default handling still runs.
						if(responseException.getErrorResponse().getErrorCode()
								.equals("-10")) {


							ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_InRecording),
									new DialogInterface.OnClickListener(){

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											mPhoneMainActivity.changeTabToView();
										}});

						}
					} else {
						// Only non-ResponseException failures in this branch fall back to the base
						// handler. Other ResponseException codes return false with no alert.
						bHandled = super.handleException(ex);
					}
				}

				return bHandled;
			}
		};
		mSaveAPModeSettingTask.execute();
	}

	private void showNGAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setPositiveButton(getResources().getString(R.string.ID_OK),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).create();
		// Not cancelable, so the dialog closes only through the OK button.
		builder.setCancelable(false);
		builder.show();
	}

	private void getWifiId(final String ip, final String port) {
		mGetWifiIDTask = new SmartPhoneAsyncTask<Void , Void, Object>(this, true) {

			@Override
			protected Object doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Camera camera = mCameraService.getCameraMacAndId(ip, port);
				Log.i("ModaLog", "debuglog: ip= " + ip + " camera=" + camera);
				return camera;
			}

			@Override
			protected void doOnSuccess(Object result) {
				if (result != null) {
					Camera cam = (Camera)result;
					wifi_id = cam.getName();
					Log.i("ModaLog", "debuglog: wifi_id= " + wifi_id + " wifi_id_last_save=" + wifi_id_last_save + " cameraIdLast6Char=" + cameraIdLast6Char);
					if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")
							 || mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60")) {
						// The ID counts as modified only when a previous ID exists, differs from
						// the new one, and its part after the prefix is not cameraIdLast6Char. The
						// substring assumes wifi_id_last_save is at least as long as the prefix.
						if (!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id) && !wifi_id_last_save.substring(getString(R.string.ID_PJ_Prefix).length()).equals(cameraIdLast6Char)) {
							bIDModified = true;
						} else {
							bIDModified = false;
						}
					} else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
						if (!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id) && !wifi_id_last_save.substring("C2-".length()).equals(cameraIdLast6Char)) {
							bIDModified = true;
						} else {
							bIDModified = false;
						}
					} else {
						if (!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id) && !wifi_id_last_save.substring("U2-".length()).equals(cameraIdLast6Char)) {
							bIDModified = true;
						} else {
							bIDModified = false;
						}
					}

					// The comparison above must run before this overwrite, because it reads the
					// previous value.
					wifi_id_last_save = wifi_id;
					Log.i("ModaLog", "debuglog: wifi_id_last_save= " + wifi_id_last_save + " bIDModified=" + bIDModified);

					if (mSmartphoneApplication != null) {
						password = mSmartphoneApplication.getCameraPassword();
						
						if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")
								 || mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60")) {
							// The prefix is stripped for display only when present, so an ID
							// without it is shown unchanged.
							if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))) {
								wifiid_et.setText(wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()));
								camera_name_et.setText(wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()));
							} else {
								wifiid_et.setText(wifi_id);
								camera_name_et.setText(wifi_id);
							}	
						} else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
							if (wifi_id.startsWith("C2-")) {
								wifiid_et.setText(wifi_id.substring("C2-".length()));
								camera_name_et.setText(wifi_id.substring("C2-".length()));
							} else {
								wifiid_et.setText(wifi_id);
								camera_name_et.setText(wifi_id);
							}	
						}else {
							if (wifi_id.startsWith("U2-")) {
								wifiid_et.setText(wifi_id.substring("U2-".length()));
								camera_name_et.setText(wifi_id.substring("U2-".length()));
							} else {
								wifiid_et.setText(wifi_id);
								camera_name_et.setText(wifi_id);
							}		
						}
						
						password_et.setText(password);
						comfirm_password_et.setText(password);
					}

					// Runs once after a reset to defaults. A changed ID forces a rescan: camera
					// entries are dismissed if any exist, otherwise a LOGOUT is sent.
					if (isResetDefaulted) {
						isResetDefaulted = false;
						if (bIDModified == true) {
							beforeRescanAction();
							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_Back2DefaultRescan), 1).show();

							if (bIDModified == true) {
								isBack2CameraScan = true;

								if (mCameraList != null && mCameraList.size() > 0) {
									Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList" + mCameraList + " mCameraList.size()=" + mCameraList.size());
									dismissAllCameras4Rescan();
								} else {
									mAction = Constants.RemoteControlAction.LOGOUT;
									remoteControl(mAction);
								}

							}
						} else {
							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_Back2DefaultOK), 1).show();
						}
					}


				}
			}

		};
		mGetWifiIDTask.execute();
	}

	private void callSetWifiIdOrPasswordApi(final Constants.SetupItem setupItem, final String value1, final String value2) {
		mRemoteCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving = true;
				mBaseResponse = mCameraService.remoteCameraSetup(setupItem, value1, value2);
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result.getResultStatus().equals("OK")) {
					bAnyModified = false;
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FileSaveOK), 1).show();
					// The local name, password and stored password are updated only after the
					// camera answers OK, so a failed save leaves local state as it was.
					mCamera.setName(value1);
					mSmartphoneApplication.setCameraPassword(value2);	
					mSmartphoneApplication.saveCameraPassword("", value1);
				} else {
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), 1).show();	
				}

				bSaving = false;
			}

			// Clears bSaving before delegating, so a failed request does not leave the screen
			// locked in saving state.
			protected boolean handleException(Exception ex) {
				bSaving = false;
				return super.handleException(ex);
			}
		};
		mRemoteCameraSetupTask.execute();
	}

	String save2camera_cloudingsetting() {
		int i, numAP;
		List<AP2> apList;
		StringBuilder sb = new StringBuilder();

		sb.append("<CloudSetting>\n");

		// Only index 0 (Ustream) is written. The Sensr and Yoics branches stay for indices the
		// loop never reaches.
		for (i=0; i<1; i++) {
			HashMap<String, String> mapSite = fillMapsSites.get(i);

			if (i==0) sb.append("<Ustream>\n");
			else if (i==1) sb.append("<Sensr>\n");
			else if (i==2) sb.append("<Yoics>\n");

			// A missing NEW entry is stored as "0" in the map itself, so later reads see the
			// default too.
			if (mapSite.get(fromSite[11]) == null) {
				mapSite.put(fromSite[11], "0");
			}

			sb.append(CecString.makeXmlElement("NEW", mapSite.get(fromSite[11])));
			sb.append(CecString.makeXmlElement("STATUS", "0"));
			sb.append(CecString.makeXmlElement("USERNAME", mapSite.get(fromSite[1])));

			if(i==0) {
				sb.append(CecString.makeXmlElement("EMAIL", email_et_ustream.getText().toString()));
			}

			sb.append(CecString.makeXmlElement("PASSWORD", mapSite.get(fromSite[2])));
			sb.append(CecString.makeXmlElement("ACCESS_TOKEN", mapSite.get(fromSite[3])));

			// Ustream需要的其他資料
			if( i==0) {
				sb.append(CecString.makeXmlElement("MAC_KEY", mapSite.get(fromSite[4])));
				sb.append(CecString.makeXmlElement("CREATED_AT", mapSite.get(fromSite[5])));
				sb.append(CecString.makeXmlElement("CHANNEL_NAME", mapSite.get(fromSite[6])));
				sb.append(CecString.makeXmlElement("CHANNEL_ID", mapSite.get(fromSite[7])));
			} else if( i==1) {
				sb.append(CecString.makeXmlElement("CAMERA_NAME", mapSite.get(fromSite[6])));
				sb.append(CecString.makeXmlElement("FTP_URL", mapSite.get(fromSite[8])));
				sb.append(CecString.makeXmlElement("FTP_USERNAME", mapSite.get(fromSite[9])));
				sb.append(CecString.makeXmlElement("FTP_PASSWORD", mapSite.get(fromSite[10])));

				Calendar c = Calendar.getInstance();
				TimeZone tz = c.getTimeZone();
				int offset = tz.getOffset(c.getTimeInMillis());
				int hour, min;

				// The offset includes daylight saving at the current instant, so the result can
				// change across a DST switch.
				hour = (int) offset / 1000 / 60 / 60;
				// Keeps the remainder's sign so both parts share the offset's sign. Example:
				// -12600000 ms gives hour -3 and min -30, printed as "GMT-03:30" via Math.abs.
				min = (offset - hour * 60 * 60 * 1000) / 60 / 1000;
				String strGMT = String.format("GMT%c%02d:%02d", offset < 0 ? '-' : '+', Math.abs(hour), Math.abs(min));
				sb.append(CecString.makeXmlElement("TIME_ZONE", strGMT));
			}

			sb.append(CecString.makeXmlElement("ACTIVE", "1"));

			if (i==0) sb.append("</Ustream>\n");
			else if (i==1) sb.append("</Sensr>\n");
			else if (i==2) sb.append("</Yoics>\n");
		}

		apList = apModeInfo.getAPList();

		sb.append("<APList>\n");
		sb.append(CecString.makeXmlElement("STATUS", "0"));

		// At most MAX_CLOUD_AP_LIST_SIZE (20) access points are sent, and any extra entries are
		// dropped.
		if (apList.size() < MAX_CLOUD_AP_LIST_SIZE) {
			numAP = apList.size();
		} else {
			numAP = MAX_CLOUD_AP_LIST_SIZE;
		}

		for (i=0; i<numAP; i++) {			

			sb.append("<AP>\n");

			sb.append(CecString.makeXmlElement("SSID", apList.get(i).getSSID()));

			sb.append(CecString.makeXmlElement("PASSWORD", apList.get(i).getPassword()));

			// WIFI加密類型為UNKNOWN時，需要帶空白
			if(apList.get(i).getCipher().equals("UNKNOWN"))
				sb.append(CecString.makeXmlElement("CIPHER", ""));
			else
				sb.append(CecString.makeXmlElement("CIPHER", apList.get(i).getCipher()));

			// A placeholder cloudAPtemp with empty SSID and CloudActive "0" forces every AP's
			// CloudACTIVE to "0".
			if (cloudAPtemp != null && cloudAPtemp.getSSID().equals("") && cloudAPtemp.getCloudActive().equals("0")) {
				sb.append(CecString.makeXmlElement("CloudACTIVE", cloudAPtemp.getCloudActive()));
			} else {
				sb.append(CecString.makeXmlElement("CloudACTIVE", apList.get(i).getCloudActive()));
			}

			sb.append("</AP>\n");	
		}
		sb.append("</APList>\n</CloudSetting>");


		return sb.toString();
	}



	/**
	 * Flags that track edit and save state for the asynchronous setup calls above.
	 */
	private boolean bIDModified = false;
	private boolean bAnyModified = false;
	private boolean bSaving = false;	
	private boolean bSaving_Cloud = false;
	private String wifi_id_last_save = "";	
	private boolean bGoCloud = false;
}

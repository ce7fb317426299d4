package com.Dalritor.smartphone.activity.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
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
import com.Dalritor.smartphone.pojo.Site;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cloud-mode setup screen. It reads the camera's site accounts and cloud AP list, shows them, and
 * writes them back. The saved_* fields hold the last values read from or saved to the camera.
 */
public class SetupAllActivity extends SmartphoneActivity {
	private boolean bAnyModified = false;
	private Camera mCamera;
	private List<Camera> mCameraList;
	private BaseResponse mBaseResponse;
	private BaseResponse mBaseResponse0;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAPModeSettingTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSaveAPModeSettingTask;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private PhoneMainActivity mPhoneMainActivity;
	private APModeInfo2 apModeInfo;
	private JSONArray jsonArray;
	private boolean bSaving_Cloud = false;
	/**
	 * Request code for the cloud AP settings screen. onActivityResult only acts on results
	 * carrying this code.
	 */
	private int CLOUDAP_SETTING = 0;
	private ImageView imagelock;
	private TextView cloudAP_ssid_text;
	private AP2 cloudAPtemp;
	private EditText email_et_ustream;
	private EditText et_email;
	private List<HashMap<String, String>> fillMapsSites;
	private String[] fromSite;
	private ToggleButton new_account_ustream_btn;
	private EditText password_et_sensr;
	private EditText password_et_ustream;
	private String saved_ap_ssid;
	private String saved_sensr_active_status;
	private String saved_sensr_new_status;
	private String saved_sensr_password;
	private String saved_sensr_username;
	private String saved_ustream_active_status;
	private String saved_ustream_email;
	private String saved_ustream_new_status;
	private String saved_ustream_password;
	private String saved_ustream_username;
	private RadioButton sensr_rbtn;
	private EditText username_et_sensr;
	private EditText username_et_ustream;
	private LinearLayout ustreamConfirmPassword;
	private LinearLayout ustreamEmailLL;
	private ToggleButton ustream_rbtn;
	private boolean bShowUstreamEmailLL = false;
	private boolean bGoCloud = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from the cloud AP screen, the AP list is rebuilt from the list stored in
		// shared preferences rather than from the camera. An empty or missing stored list leaves
		// apModeInfo with no APs and shows the "add cloud AP" prompt.
		if (requestCode == CLOUDAP_SETTING) {
			if (requestCode == CLOUDAP_SETTING) {
				try {
					int idxActiveAP = -1;
					List<AP2> apList = apModeInfo.getAPList();
					// The list is cleared in place, so the AP list object held by apModeInfo is
					// emptied before it is refilled.
					apList.clear();
					jsonArray = new JSONArray();
					jsonArray = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDAPLIST");
					Log.i("ModaLog", "onActivityResult, jsonArray: " + jsonArray);
					if (jsonArray != null && jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							AP2 ap = new AP2();
							ap.setSSID(jsonArray.getJSONObject(i).getString("SSID"));
							ap.setPassword(jsonArray.getJSONObject(i).getString("Password"));
							ap.setCipher(jsonArray.getJSONObject(i).getString("Cipher"));
							ap.setCloudActive(jsonArray.getJSONObject(i).getString("CloudActive"));
							// The list was cleared and each entry is appended in order, so the AP
							// just added always sits at index i when the active check runs.
							apList.add(ap);
							// the active cloud AP is moved to the head of the list
							if (jsonArray.getJSONObject(i).getString("CloudActive").equals("1")) {
								cloudAPtemp = new AP2();
								cloudAPtemp = ap;
								// This removes the entry just appended at i and reinserts it at 0.
								// For example, with stored entries A, B(active), C the list ends
								// as B, A, C. If several entries are active, the last one wins the
								// head slot and cloudAPtemp.
								apList.remove(i);
								apList.add(0, ap);
								idxActiveAP = 0;
							}
						}
					}
					apModeInfo.setAPList(apList);
					// idxActiveAP is only ever 0 or -1. It is 0 when some stored entry has
					// CloudActive "1".
					if (idxActiveAP != -1) {
						cloudAP_ssid_text.setText(apList.get(idxActiveAP).getSSID());
						cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.cloudap_connected));
						// An empty password hides the lock icon. Any other password shows it.
						if (apList.get(idxActiveAP).getPassword().equals(""))
							imagelock.setVisibility(View.INVISIBLE);
						else
							imagelock.setVisibility(View.VISIBLE);
					} else {
						// With no active AP, cloudAPtemp is dropped so later code sees no selected
						// cloud AP.
						cloudAPtemp = null;
						cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
						cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
						imagelock.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Saves the direct-mode cloud settings built by save2camera_R40DirectModeCloudsetting. Unlike
	 * callSaveAPModeSettingApi, success here only clears the modified and saving flags.
	 */
	private void callSaveAPModeSettingApiR40() {
		mSaveAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				this, true, false, getString(R.string.ID_Waiting)) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// Set on the background thread. It is cleared in both doOnSuccess and
				// handleException.
				bSaving_Cloud = true;

				String strXML = save2camera_R40DirectModeCloudsetting();
				Log.i("ModaLog", "debuglog: callSaveAPModeSettingApiR40:"
						+ strXML);
				mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
				// GOCLOUD is sent only after a successful save, only when bGoCloud is set, and
				// only when no camera list exists or it is empty. Otherwise the save response
				// itself is the result.
				if (mBaseResponse0.getResultStatus().equals("OK")
						&& bGoCloud
						&& (mCameraList == null || mCameraList.size() <= 0)) {
					Log.i("ModaLog", "debuglog: mBaseResponse0="
							+ mBaseResponse0.getResultStatus() + " bGoCloud="
							+ bGoCloud + " mCameraList.size()="
							+ (mCameraList == null ? "null" : String.valueOf(mCameraList.size()))
							+ " mCameraList=" + mCameraList);
					mBaseResponse = mCameraService
							.remoteControl(Constants.RemoteControlAction.GOCLOUD);
					return mBaseResponse;
				} else {
					Log.i("ModaLog", "debuglog: return mBaseResponse0"
							+  mBaseResponse0);
					return mBaseResponse0;
				}
			}

			@Override
			protected boolean handleException(Exception ex) {
				// Both flags are reset on any failure, so a failed save never leaves a pending
				// go-cloud request.
				bSaving_Cloud = false;
				bGoCloud = false;
				// mBaseResponse0 being OK means the save succeeded and the GOCLOUD call failed. In
				// that case error code "-7" is reported as handled and any other error returns
				// false.
				if (mBaseResponse0!=null && mBaseResponse0.getResultStatus().equals("OK")) {
					if (ex instanceof ResponseException) {
						ResponseException re = (ResponseException) ex;
						if (re.getErrorResponse().getErrorCode().equals("-7")) {
							return true;
						}
					}
				} else {
					if (ex instanceof ResponseException) {
						ResponseException re = (ResponseException) ex;
						// Before the save succeeded, error "-10" shows the in-recording alert,
						// whose button switches the main activity's tab. Other ResponseExceptions
						// return false without an alert, and non-response exceptions fall back to
						// the default handling.
						if (re.getErrorResponse().getErrorCode().equals("-10")) {
								ItemUtil.showAlert(
										SetupAllActivity.this,
										getString(R.string.ID_InRecording),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												mPhoneMainActivity
														.changeTabToView();
											}

										});
							}
					} else {
						return super.handleException(ex);
					}
				}
				return false;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi doOnSuccess result=" + result);
				bAnyModified = false;
				bSaving_Cloud = false;
			}
		};
		mSaveAPModeSettingTask.execute();
	}

	/**
	 * Saves the cloud settings built by save2camera_cloudingsetting, with the same go-cloud and
	 * error rules as callSaveAPModeSettingApiR40.
	 */
	private void callSaveAPModeSettingApi() {
		mSaveAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				this, true, false, getString(R.string.ID_Waiting)) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving_Cloud = true;
				String strXML = null;
				
				strXML = save2camera_cloudingsetting();
				Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi::"
						+ strXML);
				mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
				if (mBaseResponse0.getResultStatus().equals("OK")
						&& bGoCloud
						&& (mCameraList == null || mCameraList.size() <= 0)) {
					Log.i("ModaLog", "debuglog: mBaseResponse0="
							+ mBaseResponse0.getResultStatus() + " bGoCloud="
							+ bGoCloud + " mCameraList.size()="
							+ (mCameraList == null ? "null" : String.valueOf(mCameraList.size()))
							+ " mCameraList=" + mCameraList);
					mBaseResponse = mCameraService
							.remoteControl(Constants.RemoteControlAction.GOCLOUD);
					return mBaseResponse;
				} else {
					Log.i("ModaLog", "debuglog: return mBaseResponse0"
							+  mBaseResponse0);
					return mBaseResponse0;
				}
			}

			@Override
			protected boolean handleException(Exception ex) {
				bSaving_Cloud = false;
				bGoCloud = false;
				if (mBaseResponse0!=null && mBaseResponse0.getResultStatus().equals("OK")) {
					if (ex instanceof ResponseException) {
						ResponseException re = (ResponseException) ex;
						if (re.getErrorResponse().getErrorCode().equals("-7")) {
							return true;
						}
					}
				} else {
					if (ex instanceof ResponseException) {
						ResponseException re = (ResponseException) ex;
						if (re.getErrorResponse().getErrorCode().equals("-10")) {
								ItemUtil.showAlert(
										SetupAllActivity.this,
										getString(R.string.ID_InRecording),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												mPhoneMainActivity
														.changeTabToView();
											}

										});
							}
					} else {
						return super.handleException(ex);
					}
				}
				return false;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi doOnSuccess result=" + result);
				bAnyModified = false;
				// The saved ustream credentials are taken from the first site map, so
				// fillMapsSites must already be filled by getCloudModeSetting.
				saved_ustream_username = fillMapsSites.get(0).get(fromSite[1]);
				saved_ustream_password = fillMapsSites.get(0).get(fromSite[2]);

				// Without go-cloud, the user is told the save worked and the camera time, Wi-Fi id
				// and cloud settings are read again.
				if (!bGoCloud) {
					MyToast.makeText(SetupAllActivity.this,
								getString(R.string.ID_FileSaveOK),
								Toast.LENGTH_LONG).show();
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(),
							mCamera.getPort());
				}
				bSaving_Cloud = false;
			}
		};
		mSaveAPModeSettingTask.execute();
	}

	private void toTimeSettingActivity() {
	}
	
	/**
	 * the return result contains:
	 * 1) Site_active 
	 * 2) UID & PW 
	 * 3) "new account" status and email
	 * 4) Cloud AP information (SSID, Password, Cipher, Active) 
	 */
	private void getCloudModeSetting() {
		// Reads the camera's cloud settings and fills the site maps, the account fields and the
		// cloud AP label.
		mGetAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(
				this, true) {

			@Override
			protected APModeInfo2 doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				apModeInfo = mCameraService.getAPModeSetting2();
				Log.i("ModaLog", "callCameraDefaultSetting, getCloudModeSetting apModeInfo: " + apModeInfo);
				if (apModeInfo!=null) {
					Log.i("ModaLog", "callCameraDefaultSetting, jsonArray: "+jsonArray);
					List<AP2> apList = apModeInfo.getAPList();
					// When the camera reports no APs, the stored cloud AP list is deleted so
					// onActivityResult will not rebuild stale entries.
					if (apList.size() == 0)
						JSONSharedPreferences.remove(SetupAllActivity.this, "SMARTPHNOE_", "CLOUDAPLIST");
				}
				
				return apModeInfo;
			}

			@Override
			protected boolean handleException(Exception ex) {
				return super.handleException(ex);
			}

			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				AP2 ap = null;
				
				if (result != null) {
					Log.i("ModaLog", result.toString());
					if (mSmartphoneApplication != null) {
						// Site maps are rebuilt from scratch on each read. Keys come from
						// fromSite, and entries 0 to 14 are used.
						fillMapsSites.clear();

						List<Site> siteList = result.getSiteList();
						for (int i = 0; i < siteList.size(); i++) {
							HashMap<String, String> mapSite = new HashMap<String, String>();
							Site st = siteList.get(i);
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
							
							// Site 0 is ustream and site 1 is sensr. Any further sites are stored
							// in the maps only.
							if (i==0) {// ustream
								saved_ustream_active_status = st.getActive();
								saved_ustream_username = st.getUsername();
								saved_ustream_password = st.getPassword();
								saved_ustream_email = st.getEmail();
								saved_ustream_new_status = st.getNew();
								
								username_et_ustream.setText(st.getUsername());
								password_et_ustream.setText(st.getPassword());
							}
							else if (i==1) {// sensr
								saved_sensr_active_status = st.getActive();
								saved_sensr_username = st.getUsername();
								saved_sensr_password = st.getPassword();
								saved_sensr_new_status = st.getNew();

								username_et_sensr.setText(st.getUsername());
								password_et_sensr.setText(st.getPassword());
							}
						}
						
						for (int i = 0; i < siteList.size(); i++) {
							Site st = siteList.get(i);
							Log.i("ModaLog", "SetupAllActivity getCloudModeSetting st:"+st + " i:"+i);
							if (i==0) { // ustream
								ustream_rbtn.setChecked(st.getActive().equals("1"));
								et_email.setText(st.getEmail());// email
							}
							else if (i==1) { // sensr
								sensr_rbtn.setChecked(st.getActive().equals("1"));
							}
						}
						// This needs at least two sites. If neither is active, ustream is selected
						// by default in both the buttons and the map.
						if (siteList.get(0).getActive().equals("0") && siteList.get(1).getActive().equals("0")) {
							ustream_rbtn.setChecked(true);// ustream
							fillMapsSites.get(0).put(fromSite[0], "1"); // 1:0
							sensr_rbtn.setChecked(false);// sensr
						}

						// A "new" flag of "1" on the ustream site shows the email and
						// confirm-password rows. Otherwise they are hidden. The email text is set
						// in both cases.
						if (siteList.get(0).getNew().equals("1")) {
							bShowUstreamEmailLL = true;
							ustreamEmailLL.setVisibility(View.VISIBLE);
							email_et_ustream.setText(siteList.get(0).getEmail());
							new_account_ustream_btn.setChecked(true);
							ustreamConfirmPassword.setVisibility(View.VISIBLE);
						}
						else {
							bShowUstreamEmailLL = false;
							ustreamEmailLL.setVisibility(View.GONE);
							email_et_ustream.setText(siteList.get(0).getEmail());
							new_account_ustream_btn.setChecked(false);
							ustreamConfirmPassword.setVisibility(View.GONE);
						}
						
						List<AP2> apList = result.getAPList();
						Log.i("ModaLog", "SetupAllActivity getCloudModeSetting apList:"+apList);
						for (int i = 0; i < apList.size(); i++) {
							ap = apList.get(i);
							// Only the first active AP sets the label and saved_ap_ssid. If the
							// list is non-empty and has no active entry, the label keeps its
							// previous text.
							if(ap.getCloudActive().equals("1")) { // Active
								saved_ap_ssid = ap.getSSID(); 
								cloudAP_ssid_text.setText(ap.getSSID());
								cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.cloudap_connected));
								if(ap.getPassword().equals(""))
									imagelock.setVisibility(View.INVISIBLE);
								else
									imagelock.setVisibility(View.VISIBLE);
								break;
							}
						}
						if (apList.size() == 0) {
							cloudAPtemp = null;
							imagelock.setVisibility(View.INVISIBLE);
							// saved_ap_ssid holds the prompt text when there is no AP, so
							// comparisons against the label stay consistent.
							saved_ap_ssid = getString(R.string.ID_Click2AddCloudAP);
							cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
							cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
						}
						refreshDirectAlertNotiSmartphoneUi();
					}
				}

			}

		};
		mGetAPModeSettingTask.execute();
	}
}

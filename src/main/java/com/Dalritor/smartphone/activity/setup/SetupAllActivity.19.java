package com.Dalritor.smartphone.activity.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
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

	private SmartphoneApplication mSmartphoneApplication;
	private PhoneMainActivity mPhoneMainActivity;
	private CameraService mCameraService;
	private List<Camera> mCameraList;

	private EditText camera_name_et;

	private static String mFwLanguageStrings[];
	private static String mFwSupportLanguage[];
	private static String mFwSupportLanguageTemp[];
	private List<String> mFwSupportLanguageList;

	private EditText password_et;
	private EditText comfirm_password_et;
	private EditText et_email;

	private long nStartClickBackTime = 0;
	private int nCountClickBack = 0;

	private BaseResponse mBaseResponse;
	private JSONObject jArray;

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private Constants.RemoteControlAction mAction;

	/**
	 * Returns true only on the second press within 2000 ms of the press that opened the window.
	 * The window is timed from that first press, not from the latest one. Example: presses at 0 ms
	 * and 1500 ms return false and then true. Presses at 0 ms and 2500 ms both return false, and
	 * the second press opens a new window.
	 */
	boolean checkIfBackHomePage() {

		boolean isDismiss = false;
		long nEndClickBackTime = 0;

		nEndClickBackTime = System.currentTimeMillis();

		if ((nEndClickBackTime - nStartClickBackTime) < 2000) {
			nCountClickBack++;
			if (nCountClickBack >= 2) {
				Log.d("ModaLog", "SetupAllActivity checkIfBackHomePage nCountClickBack:" + nCountClickBack);
				// The count is reset so the next press starts a new pair instead of triggering at
				// once.
				nCountClickBack = 0;
				isDismiss = true;
			}
		} else {
			nStartClickBackTime = System.currentTimeMillis();
			nCountClickBack = 1;
			Log.i("ModaLog", "SetupAllActivity checkIfBackHomePage nCountClickBack:" + nCountClickBack);
			/* not dismiss */
			isDismiss = false;
		}

		return isDismiss;
	}

	/**
	 * supportLanguage is a comma separated list of language IDs. Example: "a,b,c" gives three
	 * entries, and an empty string gives one empty entry. Only IDs that also appear as
	 * "LanguageID" in the stored language table are kept, in the order they arrive.
	 */
	private void parseSupportLanguage(String supportLanguage) {
		mFwSupportLanguageTemp = supportLanguage.split(",");
		int nNumberOfLanguage = mFwSupportLanguageTemp.length;

		Log.i("ModaLog","parseSupportLanguage mFwSupportLanguage number:" + mFwSupportLanguageTemp.length);
		for (String mFwSupportLanguageName : mFwSupportLanguageTemp){
			Log.i("ModaLog", "parseSupportLanguage Temp mFwSupportLanguageName:" + mFwSupportLanguageName);
		}

        try {
			// The table from ApiConstant is saved to shared preferences under the SMARTPHNOE_ /
			// LANGUAGEID key and read back below. A malformed table is rethrown as a
			// RuntimeException.
			JSONArray jArrayNew = new JSONArray(ApiConstant.strLanguageJson);
			JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "LANGUAGEID", jArrayNew);
        } catch (JSONException e) {
			throw new RuntimeException(e);
        }


		//update the supported language list
        try {
			//clear the old list
			mFwSupportLanguageList.clear();

			JSONArray jArrayNew = new JSONArray();
			jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "LANGUAGEID");
			int length = jArrayNew.length();

			//update the support language list(support language list from jni)
			for(int j = 0;j <mFwSupportLanguageTemp.length;j++) {
				// The inner loop breaks on the first match, so an ID found in the table is added
				// once per occurrence in the input.
				for(int i = 0;i < jArrayNew.length();i++){
					if (mFwSupportLanguageTemp[j].equals(jArrayNew.getJSONObject(i).getString("LanguageID"))) {
						mFwSupportLanguageList.add(mFwSupportLanguageTemp[j]);
						break;
					}
				}
			}


			//update the language number
			int language_num = mFwSupportLanguageList.size();
			Log.d("ModaLog","parseSupportLanguage language_num:" + language_num);

			for (String mFwSupportLanguageName : mFwSupportLanguageList){
				Log.d("ModaLog", "parseSupportLanguage mFwSupportLanguageName:" + mFwSupportLanguageName);
			}

			//check & initial the string
			if (mFwLanguageStrings == null)
				mFwLanguageStrings = new String[language_num];

			if (mFwSupportLanguage == null)
				mFwSupportLanguage = new String[language_num];

			//update the support language data & get string of supported languages
			for (int i = 0; i < mFwSupportLanguageList.size(); i++) {
				// mFwSupportLanguage[i] and mFwLanguageStrings[i] hold the ID and display string
				// of the same language at the same index.
				mFwSupportLanguage[i] = mFwSupportLanguageList.get(i);
				for (int j = 0;j < jArrayNew.length();j++){
					if (mFwSupportLanguage[i].equals(jArrayNew.getJSONObject(j).getString("LanguageID"))) {
						mFwLanguageStrings[i] = jArrayNew.getJSONObject(j).getString("LanguageString");
						Log.d("ModaLog", "parseSupportLanguage index:" + i + ",mFwSupportLanguage:" + mFwSupportLanguage[i] +
							",mFwLanguageStrings:" + mFwLanguageStrings[i]);
						break;
					}
				}
				Log.d("ModaLog", "parseSupportLanguage index:" + i + ",mFwLanguageStrings:" + mFwLanguageStrings[i]);
			}

		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Finds the first table entry whose "LanguageID" equals mLanguageID and reads its
	 * "LanguageString". mLanguageID must not be null. A malformed stored table is rethrown as a
	 * RuntimeException.
	 */
	void getLanguageString(String mLanguageID, String mLanguageString) {
		try {
			JSONArray jArrayNew = new JSONArray();
			jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "LANGUAGEID");
			int length = jArrayNew.length();
			Log.i("ModaLog","getLanguageString jArrayNew.length()= " + length);
			Log.i("ModaLog","getLanguageString jArrayNew= " + jArrayNew);
			for(int i=0;i<jArrayNew.length();i++){
				if (mLanguageID.equals(jArrayNew.getJSONObject(i).getString("LanguageID"))) {
					mLanguageString = jArrayNew.getJSONObject(i).getString("LanguageString");
					Log.i("ModaLog", "getLanguageString jArrayNew[i=" + i + "]= " + jArrayNew.get(i));
					Log.i("ModaLog", "getLanguageString jArrayNew[i=" + i + "] LanguageID= " + jArrayNew.getJSONObject(i).getString("LanguageID"));
					Log.i("ModaLog", "getLanguageString jArrayNew[i=" + i + "] LanguageString= " + jArrayNew.getJSONObject(i).getString("LanguageString"));
					break;
				}

			}

		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Clears focus from all four input fields.
	 */
	void setSetupTextViewFocusDisable() {
		camera_name_et.clearFocus();
		password_et.clearFocus();
		comfirm_password_et.clearFocus();
		et_email.clearFocus();
	}

	private void dismissAllCamerasBack2HomePage() {

		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(SetupAllActivity.this, true) {

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				BaseResponse response = null;

				Log.e("ModaLog", "dismissAllCamerasBack2HomePage >>mCameraList.size()=" + mCameraList.size());

				// Cameras are released from the end of the list, one per task. With two or more
				// left, the last one gets DIRECT_RESTART; the final remaining one gets LOGOUT.
				// Example: with 3 cameras the order is index 2 and 1 with DIRECT_RESTART, then
				// index 0 with LOGOUT.
				if (mCameraList.size() >= 2) {
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;
					// The ip, port and session are read at size() - 1 before the removal below, so
					// all three belong to the camera being released.
					String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);

					// The entry is removed before the request is sent. A failed request therefore
					// still shrinks the list, and the chain of tasks ends after at most one round
					// per camera.
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);
					response = mBaseResponse;
				} else if (mCameraList.size() > 0) {
					mAction = Constants.RemoteControlAction.LOGOUT;
					String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);

					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);
					response = mBaseResponse;
				} else {
					// An empty list yields a null response, which doOnSuccess treats as "nothing
					// left" and runs the full teardown.
					response = null;
				}
				return response;
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog","dismissAllCamerasBack2HomePage doOnSuccess result=" + result);

				// A null result only comes from an empty camera list, so no camera needs releasing
				// and the app goes straight back to the camera list screen.
				if (result == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					// set the profile first run to true in order to clear all
					// camera password(without user jump to login page)
					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
					// commit() writes synchronously, so the flag is stored before the activities
					// are switched and finished below.
					settings.edit().putBoolean("FIRSTRUN", true).commit();

					// The teardown order is: log out, reset the HTTP count, set FIRSTRUN, stop the
					// background service, close the datagram socket, and leave the camera access
					// point in DIRECT mode. Only then does it navigate.
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
						CameraCloudNScanListActivity.exitConnectOrigAP();

					Intent in = new Intent();
					in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
					// CLEAR_TOP removes any activities stacked above an existing
					// CameraCloudNScanListActivity instead of piling a new screen on top.
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					finish();
					// PhoneMainActivity is fetched from the application and finished as well, so
					// Back from the camera list does not return into it.
					mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
					mPhoneMainActivity.finish();

				} else if (result.getResultStatus().equals("OK")) {
					if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
						Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess DIRECT_RESTART");
						// Each round starts a fresh task for the next camera. The teardown below
						// runs only once the list is empty.
						if (mCameraList.size() > 0) {
							//there are still camera sessions
							dismissAllCamerasBack2HomePage();
						} else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
							// set the profile first run to true in order to clear all
							// camera password(without user jump to login page)
							SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
							settings.edit().putBoolean("FIRSTRUN", true).commit();

							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
								CameraCloudNScanListActivity.exitConnectOrigAP();

							Intent in = new Intent();
							in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(in);
							finish();
							mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
							mPhoneMainActivity.finish();
						}
					} else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess LOGOUT");
						if (mCameraList.size() > 0) {
							//there are still camera sessions
							dismissAllCamerasBack2HomePage();
						} else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
							// set the profile first run to true in order to clear all
							// camera password(without user jump to login page)
							SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
							settings.edit().putBoolean("FIRSTRUN", true).commit();

							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
								CameraCloudNScanListActivity.exitConnectOrigAP();

							Intent in = new Intent();
							in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(in);
							finish();
							mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
							mPhoneMainActivity.finish();
						}
					}
				}
			}

			@Override
			protected boolean handleException(Exception ex) {

				// Support last device back to home page
				Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException ex=" + ex);

				// A failed request for a known action is treated like a success, so one
				// unreachable camera does not stop the rest from being released.
				if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) {
					Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException OFF_4IN1");
					//continue to dismiss all cameras
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						// set the profile first run to true in order to clear all
						// camera password(without user jump to login page)
						SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true).commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
							CameraCloudNScanListActivity.exitConnectOrigAP();

						Intent in = new Intent();
						in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
						mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}
				} else if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
					Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException DIRECT_RESTART");
					//continue to dismiss all cameras
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						// set the profile first run to true in order to clear all
						// camera password(without user jump to login page)
						SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true).commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
							CameraCloudNScanListActivity.exitConnectOrigAP();

						Intent in = new Intent();
						in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
						mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}
				} else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT");
					//continue to dismiss all cameras
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						// set the profile first run to true in order to clear all
						// camera password(without user jump to login page)
						SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true).commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
							CameraCloudNScanListActivity.exitConnectOrigAP();

						//There is no last device & DIRECT mode, finish Preview & activity back to home page
						Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT PreviewQuadviewActivity finish!!");
						Intent in = new Intent();
						in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
						mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}
				} else
					return super.handleException(ex);
				// Returning false after handling one of the listed actions keeps the base task
				// from running its own error path.
				return false;
			}
		};
		mDismissCamera.execute();
	}
}

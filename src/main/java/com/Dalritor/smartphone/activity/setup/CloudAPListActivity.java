/*
 * Shows the camera's Wi-Fi networks in one list and lets the user pick the active one, forget one,
 * or add one by hand. On resume, getApScanListNLoadCloudAPList fetches the camera's scan in the
 * background. loadSavedCloudAPList then reads the saved networks from shared preferences, and
 * SortCloudAPList merges both into mCloudAPList, the list the adapter shows. Taps open
 * showDialogButton, whose buttons reorder mCloudAPList through handleOkBtn, handleOtherOkBtn and
 * handleForgetBtn. Leaving by the back key or button writes the starred rows back to preferences,
 * while a Timer polls camera status each second through a Handler until onPause cancels it.
 */
package com.Dalritor.smartphone.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dalritor.smartphone.Adapter.CloudAPAdapter;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.Constants.CLOUD_AP_ACTIVE_STATE;
import com.Dalritor.smartphone.Constants.CLOUD_AP_STATE;
import com.Dalritor.smartphone.Constants.CLOUD_AP_TYPE;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.AP2;
import com.Dalritor.smartphone.pojo.AP3;
import com.Dalritor.smartphone.pojo.APList;
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CloudAP;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SortCloudAPList orders the rows as: the active network first, then scanned-and-saved rows, then
 * scanned-only rows by RSSI, then saved-only rows, and the Other row last. The dialog handlers
 * reinsert rows so this grouping holds.
 */
public class CloudAPListActivity extends SmartphoneActivity {

	private LinearLayout back_ll;
	private Button back_btn;
	private Handler handler;
	private ListView mCloudAPListView;
	private CloudAPAdapter mCloudAPAdapter;
	/**
	 * Row maps keyed by the from_* name arrays; the fetch callbacks clear both before rebuilding,
	 * and fillMaps_scanlist gets one map per scanned network.
	 */
	private List<HashMap<String, String>> fillMaps_cloudmodeinfo, fillMaps_scanlist;
	private String[] from_cloudinfo, from_scanlist;
	private MyAdapter adapter;
	private int[] to;
	private Dialog dialog;
	private EditText add_network_ssid, add_network_password;
	/**
	 * Aptotalnum is recomputed by each sort as the number of merged rows. count is the write index
	 * into cloudAP shared by the merge_condition methods. count_condition3 and count_condition4
	 * count consecutive SSID mismatches inside those methods.
	 */
	private int Aptotalnum = 0, cloudAptotalnum = 0, count = 0, count_temp = 0, count_condition3 = 0, count_condition4 = 0;
	private int condition1_apnum, condition2_apnum, condition3_apnum, condition4_apnum;
	/**
	 * Details of the active network captured by Sort_CloudAP_list; back2setup_cloudactive stays
	 * "0" until an active row is found there.
	 */
	private String back2setup_ssid, back2setup_password, back2setup_cipher;
	private String back2setup_cloudactive = "0";
	/**
	 * Capacity of each cloudAP array allocated before sorting. Sort_CloudAP_list and the merge
	 * methods index it directly, so the merged rows plus the slots they add must fit within 100.
	 */
	private int default_total = 100;
	/**
	 * Connection failures that GetCameraStatus4in1 absorbs before its errors reach the base
	 * handler; it is only incremented, never reset, within this class.
	 */
	private int cntGetCameraStatusFail = 0;

	APList apscanList;
	List<AP2> ap2_saveList;
	List<AP3> ap3_scanList, ap3_scanListSorted;
	private int[] rssi_arraylist;

	/**
	 * Slot array for Sort_CloudAP_list and the merge_condition methods; SortCloudAPList uses
	 * locals of the same name and leaves this field untouched.
	 */
	CloudAP[] cloudAP = null;
	CloudAP[] cloudAP_condition3_temp;
	/**
	 * Network handed in through the intent extras. While non-null it overrides any saved
	 * CloudActive flag in SortCloudAPList and is forced active there.
	 */
	CloudAP cloudAPtemp;
	private JSONArray jsonArrayIn, jsonArrayOut;
	private SmartphoneApplication mSmartphoneApplication;
	/**
	 * mCloudAPList is passed to mCloudAPAdapter in setUpView, and again through setCloudAPList
	 * after each change, followed by notifyDataSetChanged; mCloudAPList_temp is scratch space for
	 * the sorts.
	 */
	private List<CloudAP> mCloudAPList, mCloudAPList_temp;
	private CloudAP mCloudAP;

	// Service Components
	private CameraService mCameraService;

	// AP Mode Info
	APModeInfo2 apModeInfo;

	// Camera Info
	private List<Camera> mCameraList;
	private Camera mCamera;

	private BaseResponse mBaseResponse;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAPModeSettingTask, mGetCloudModeSettingTask;
	private SmartPhoneAsyncTask<Void, Void, APList> mGetAPListTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSaveAPModeSettingTask;
	private GetCameraStatus mGetCameraStatus;
	private GetCameraStatus4in1 mGetCameraStatus4in1;
	private Timer timer;
	/**
	 * Gate for the status pollers. A task clears its flag when its background work starts and sets
	 * it again when it ends, and a task built while the flag is false cancels itself. Timer ticks
	 * that arrive during a slow request are therefore dropped.
	 */
	private boolean loadCameraStatu, loadCameraStatu4in1;
	private CameraStatus mCameraStatus;
	private String cameraBattery;

	/**
	 * Request codes tested in onActivityResult.
	 */
	private int NEW_AP_PROFILE = 0;
	private int EDIT_AP_PROFILE = 1;
	/**
	 * bGetList turns true once saved networks were loaded and guards the write in
	 * back2SetupAllWithJSONSharedPreference.
	 */
	private boolean bGetList = false, bAnyModified = false, bSaving = false;

	private int adapt;

	private int list_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSmartphoneApplication = (SmartphoneApplication) this.getApplication();

		mCameraService = mSmartphoneApplication.getCameraService();

		// 呼叫setUpView
		setUpView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Camera state is reread on every resume because onPause cancels the timer and its tasks.
		mCamera = mSmartphoneApplication.getCamera();
		mCameraList = mCameraService.getCameraList(false);
		// A fresh Timer is needed each time, since onPause calls cancel and a cancelled
		// java.util.Timer cannot schedule again.
		timer = new Timer();
		loadCameraStatu = true;
		loadCameraStatu4in1 = true;
		// Cleared so that leaving before the saved list is loaded writes nothing back to
		// preferences.
		bGetList = false;

		// A network passed by the caller becomes cloudAPtemp, which SortCloudAPList marks active.
		// The CloudACTIVE extra is read with equals directly, so a caller that passes extras must
		// include it.
		Bundle params = getIntent().getExtras();
		if (params != null) {
			cloudAPtemp = new CloudAP();
			cloudAPtemp.setSSID(params.getString("SSID"));
			cloudAPtemp.setPassword(params.getString("PASSWORD"));
			cloudAPtemp.setCipher(params.getString("CIPHER"));
			cloudAPtemp.setActiveState(params.getString("CloudACTIVE").equals("1") ? Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE : Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE);
		}

		// Only starts the background scan; the list is rebuilt in that task's callbacks.
		getApScanListNLoadCloudAPList();

		// setCameraView must run before setTimerTask, because the timer's first message is sent
		// with no delay to the handler that setCameraView creates.
		setCameraView();
		// With cameras in the list, the 4in1 poll (message 5) runs; otherwise the single-camera
		// poll (message 1) runs.
		if (mCameraList != null && mCameraList.size() > 0) {
			setTimerTask(5);
		} else {
			setTimerTask(1);
		}
	}

	/**
	 * 設置View
	 */
	private void setUpView() {
		String lang = Locale.getDefault().getLanguage();
		setContentView(R.layout.page_setup_cloud_ap_list);

		back_ll = (LinearLayout) findViewById(R.id.LL_Back);
		back_btn = (Button) findViewById(R.id.btnBack);
		back_ll.setOnClickListener(clickBackBtnListener);

		// UI
		mCloudAPListView = (ListView) findViewById(R.id.CloudAPList_ListView);
		mCloudAPListView.setCacheColorHint(0);

		from_cloudinfo = new String[] { "ssid", "password", "cloud_active" };
		to = new int[] { R.id.item1, R.id.item2 };

		from_scanlist = new String[] { "checked", "ssid", "rssi", "cipher", "mode" };

		fillMaps_scanlist = new ArrayList<HashMap<String, String>>();
		fillMaps_cloudmodeinfo = new ArrayList<HashMap<String, String>>();
		mCloudAPList = new ArrayList<CloudAP>();
		mCloudAPList_temp = new ArrayList<CloudAP>();
		mCloudAPAdapter = new CloudAPAdapter(mSmartphoneApplication, CloudAPListActivity.this, mCloudAPList);

		mCloudAPListView.setAdapter(mCloudAPAdapter);

		// A tap on any row, including the Other row, opens showDialogButton with that row's index
		// into mCloudAPList.
		mCloudAPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				showDialogButton(position);
			}

		});

	}// 設置View結束

	/**
	 * 監聽返回鍵按鈕
	 */
	private final View.OnClickListener clickBackBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			back2SetupAllWithJSONSharedPreference();
		}
	}; // 監聽返回鍵按鈕

	/**
	 * Shows msg in a dialog whose single OK button only dismisses it.
	 */
	private void showNGAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CloudAPListActivity.this);
		builder.setMessage(msg).setPositiveButton(this.getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).create();
		builder.show();
	}

	/**
	 * 取得AP Mode設定
	 */
	private void getAPModeSetting() {
		// Fetches the camera's AP mode setting and only logs it. The result also stays in
		// apModeInfo, which getApScanListNLoadCloudAPList returns as its own task result.
		mGetAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {

			@Override
			protected APModeInfo2 doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException {

				apModeInfo = mCameraService.getAPModeSetting2(); // 呼叫getAPModeSetting并将結果存入apModeInfo对象

				return apModeInfo;
			}

			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				if (result != null) {
					String str = result.toString();
					Log.i("ModaLog", str);
				}
			}
		};

		mGetAPModeSettingTask.execute();
	} // 取得AP Mode設定結束

	/**
	 * 呼叫SaveAPModeSetting設定
	 */
	private void callSaveAPModeSettingApi() {
		// Runs the save task behind a waiting message. doInBackground returns mBaseResponse as it
		// stands and makes no request, so the field must hold a response before execute, because
		// doOnSuccess reads its status directly.
		mSaveAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true, false, getString(R.string.ID_Waiting)) {

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Only a status of exactly "OK" clears bAnyModified; any other status shows the
				// failure alert and leaves the flag set.
				if (result.getResultStatus().equals("OK")) {
					bAnyModified = false;
					ItemUtil.showAlert(CloudAPListActivity.this, getString(R.string.ID_SaveOK), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

				} else {
					ItemUtil.showAlert(CloudAPListActivity.this, getString(R.string.ID_SaveNG), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

				}
				// bSaving is cleared on success here and on failure in handleException, so either
				// path releases it.
				bSaving = false;
			}

			@Override
			protected boolean handleException(Exception ex) {
				bSaving = false;
				return super.handleException(ex);
			}
		};

		mSaveAPModeSettingTask.execute();
	}

	/**
	 * back to SetUpActivity
	 */
	private void back2SetupAllWithResult() {
		// Treats the first row as the chosen network. If it is active, the result is RESULT_OK
		// with its SSID, password, cipher and CloudACTIVE "1". Otherwise the result is
		// RESULT_CANCELED with CloudACTIVE "0", and an empty list gives RESULT_CANCELED without
		// extras.
		Intent it = new Intent();

		if (mCloudAPList != null && mCloudAPList.size() > 0) {
			CloudAP ap = mCloudAPList.get(0);

			if (ap.getActiveState().equals(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE)) {
				it.putExtra("SSID", ap.getSSID());
				it.putExtra("PASSWORD", ap.getPassword());
				it.putExtra("CIPHER", ap.getCipher());
				it.putExtra("CloudACTIVE", ap.getActiveState().equals(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE) ? "1" : "0");

				setResult(RESULT_OK, it);
			} else {
				// In this branch the row is not active, so the ternary yields "0".
				it.putExtra("CloudACTIVE", ap.getActiveState().equals(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE) ? "1" : "0");

				setResult(RESULT_CANCELED, it);
			}

		} else {
			setResult(RESULT_CANCELED, it);
		}

		finish();
	}

	/**
	 * save Cloud AP List to JSON, and back to SetUpActivity
	 */
	private void back2SetupAllWithJSONSharedPreference() {
		// Serializes every starred row, in list order, to a JSON object with SSID, Password,
		// Cipher and CloudActive, stores the array, and finishes with RESULT_OK. Unstarred rows,
		// such as scanned networks never chosen and rows cleared by Forget, are left out of
		// storage.
		Intent it = new Intent();

		try {
			jsonArrayOut = new JSONArray(); // new an object for every saving
			if (mCloudAPList != null && mCloudAPList.size() > 0) {
				for (int i = 0; i < mCloudAPList.size(); i++) {
					CloudAP ap = mCloudAPList.get(i);

					if (ap.getStar()) {
						String s = ap.getActiveState().equals(CLOUD_AP_ACTIVE_STATE.ACTIVE) ? "1" : "0";
						// JSONObject.quote escapes each value, so an SSID holding a quote or
						// backslash still parses: SSID a"b is written as "a\"b". Parsing the
						// one-element array and taking element 0 gives the JSONObject to append.
						String strCloudAPJson = "[{\"SSID\":" + JSONObject.quote(ap.getSSID()) + ",\"Password\":" + JSONObject.quote(ap.getPassword()) + ",\"Cipher\":" + JSONObject.quote(ap.getCipher()) + ",\"CloudActive\":" + JSONObject.quote(s) + "}]";
						JSONArray jIn = new JSONArray(strCloudAPJson);
						jsonArrayOut.put(jIn.get(0));
					}
				}
			}
			// The prefix and key must match loadJSONArray in getApScanListNLoadCloudAPList, or
			// saved networks will not reload.
			// The stored list is written only after it was loaded, so it is not replaced by a
			// list that never held the saved networks.
			if (bGetList) {
				JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDAPLIST", jsonArrayOut);
			}
			setResult(RESULT_OK, it);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 監聽返回鍵
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves and finishes like the on-screen back button, and Home starts the home screen.
		// Both are reported as handled; every other key goes to the base class.
		boolean bReturn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back2SetupAllWithJSONSharedPreference();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	/**
	 * 監聽返回鍵結束
	 */

	private void toSetUpActivity() {

		// Starts a new SetupAllActivity instead of returning a result to an existing one.
		Intent intent = new Intent();
		intent.setClass(CloudAPListActivity.this, SetupAllActivity.class);
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request codes 0 and 1 are only logged. The base class is called only for
		// those codes, and any other code is ignored entirely.
		if (requestCode == NEW_AP_PROFILE || requestCode == EDIT_AP_PROFILE) {
			switch (resultCode) {
			case RESULT_OK:
				Log.i("ModaLog", (requestCode == NEW_AP_PROFILE ? "NEW_AP_PROFILE" : "EDIT_AP_PROFILE") + " OK");
				if (data != null) {
					String ssid = data.getStringExtra("SSID");
					Log.i("ModaLog", "ssid: " + ssid);
				}
				break;
			case RESULT_CANCELED:
				Log.i("ModaLog", (requestCode == NEW_AP_PROFILE ? "NEW_AP_PROFILE" : "EDIT_AP_PROFILE") + " CANCELED");
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Logs the tapped row and sets bAnyModified; the position test only chooses what is printed.
	 */
	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {

			Log.i("ModaLog", "View id: " + Integer.toString(view.getId()) + ", arg2: " + Integer.toString(position) + ", arg3: " + Long.toString(id));
			if (position == 0) {
				System.out.println("0");
			} else {
				System.out.println("1");
			}

			bAnyModified = true;
		}
	}

	/**
	 * 取得掃描到的AP List
	 */
	private void getSacnnedAPList() {
		// Fetches the scanned networks and turns each into a row map with checked set to "0". The
		// RSSI text is also parsed into rssi_arraylist at the same index. That array must already
		// have at least as many slots as the scan has entries, and each RSSI must be an integer
		// string.
		mGetAPListTask = new SmartPhoneAsyncTask<Void, Void, APList>(this, true) {

			@Override
			protected APList doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				apscanList = mCameraService.getScannedAPList();

				return apscanList;
			}

			@Override
			protected void doOnSuccess(APList result) {
				if (result != null) {
					String str = result.toString();
					Log.i("ModaLog", str);

					if (mSmartphoneApplication != null) {
						fillMaps_scanlist.clear();
						ap3_scanList = result.getAPList();

						for (int i = 0; i < ap3_scanList.size(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							AP3 ap = ap3_scanList.get(i);

							map.put(from_scanlist[0], "0");
							map.put(from_scanlist[1], ap.getSSID());
							map.put(from_scanlist[2], ap.getRSSI());
							map.put(from_scanlist[3], ap.getCipher());
							map.put(from_scanlist[4], ap.getMode());
							rssi_arraylist[i] = Integer.parseInt(ap.getRSSI());

							fillMaps_scanlist.add(map);
						}
					}
				}
			}
		};

		mGetAPListTask.execute();
	}

	/**
	 * Bubble sort of the first sortnum RSSI values, largest first. With [-70, -40, -60] and
	 * sortnum 3, the first pass swaps twice to give [-40, -60, -70], and the second pass swaps
	 * nothing. A sortnum of 0 or 1 changes nothing.
	 */
	private void sort_rssi_condition3(int sortnum) {

		for (int i = 0; i < sortnum - 1; i++) {
			for (int j = 0; j < sortnum - i - 1; j++) {
				if (rssi_arraylist[j + 1] > rssi_arraylist[j]) {
					int temp = rssi_arraylist[j + 1];
					rssi_arraylist[j + 1] = rssi_arraylist[j];
					rssi_arraylist[j] = temp;
				}
			}
		}
	}

	/**
	 * 取得Cloud AP Mode設定
	 */
	private void getApScanListNCloudModeSetting() {
		// Fetches the scan list and the camera's AP setting in one task, so both must succeed. On
		// success, the saved list reported by the camera, not the one in preferences, is merged by
		// SortCloudAPList.
		mGetCloudModeSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {

			@Override
			protected APModeInfo2 doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				apscanList = mCameraService.getScannedAPList();
				apModeInfo = mCameraService.getAPModeSetting2(); // 呼叫getAPModeSetting，并将結果存入apModeInfo对象

				return apModeInfo;
			}

			@Override
			protected boolean handleException(Exception e) {
				if (e instanceof ResponseException) { // 判断例外是否属于ResponseException
					ResponseException responseException = (ResponseException) e;
					// Error code "-10" shows the ID_InRecording alert, and closing the alert
					// finishes with RESULT_CANCELED; returning false keeps the base handler out.
					// Any other failure appends just the Other row and then falls through to the
					// base handler.
					if (responseException.getErrorResponse().getErrorCode().equals("-10")) {

						ItemUtil.showAlert(CloudAPListActivity.this, getString(R.string.ID_InRecording), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_CANCELED, null);
								finish();
							}
						});

						return false;
					} else {
						justOnlyShowOtherAp();
					}
				} else {
					justOnlyShowOtherAp();
				}

				return super.handleException(e);
			};

			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
			};

			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				// A null setting skips the rebuild and leaves the list as it was.
				if (result != null) {
					String str_scan_ap = apscanList.toString();
					String str_cloudmode = result.toString();
					Log.i("ModaLog", str_scan_ap);
					Log.i("ModaLog", str_cloudmode);

					if (mSmartphoneApplication != null) {
						ap3_scanList = apscanList.getAPList();
						ap3_scanListSorted = new ArrayList<AP3>();
						ap3_scanListSorted.clear();
						fillMaps_scanlist.clear();
						fillMaps_cloudmodeinfo.clear();

						ap2_saveList = result.getAPList();
						// Aptotalnum and cloudAP are set before the sort, but SortCloudAPList
						// recomputes Aptotalnum and builds its rows in locals.
						Aptotalnum = ap3_scanList.size() + ap2_saveList.size();
						cloudAP = new CloudAP[default_total];

						SortCloudAPList(); // sort list
					}
				}
			}
		};

		mGetCloudModeSettingTask.execute();
	}

	/**
	 * Used by onResume: only the scan comes from the camera, and the saved networks come from
	 * preferences. doInBackground returns apModeInfo unchanged, which may be null, so doOnSuccess
	 * ignores its argument.
	 */
	private void getApScanListNLoadCloudAPList() {

		mGetCloudModeSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {

			@Override
			protected APModeInfo2 doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				apscanList = mCameraService.getScannedAPList();

				return apModeInfo;
			}

			@Override
			protected boolean handleException(Exception e) {
				if (mSmartphoneApplication.getIsDebug()) {
					MyToast.makeText(getApplicationContext(), "DEBUG- getApScanListNLoadCloudAPList exception:" + e, Toast.LENGTH_SHORT).show();
				}

				if (e instanceof ResponseException) { // 判断例外是否属于ResponseException
					ResponseException responseException = (ResponseException) e;
					// Same split as in getApScanListNCloudModeSetting, except that other failures
					// still show the networks saved in preferences through showSavedCloudAPList.
					if (responseException.getErrorResponse().getErrorCode().equals("-10")) {

						ItemUtil.showAlert(CloudAPListActivity.this, getString(R.string.ID_InRecording), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_CANCELED, null);
								finish();
							}
						});

						return false;
					} else {
						showSavedCloudAPList();
					}
				} else {
					showSavedCloudAPList();
				}

				return super.handleException(e);
			};

			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
			};

			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				// Reads apscanList directly, since doInBackground assigned it before the task
				// completed.
				String str_scan_ap = apscanList.toString();

				Log.i("ModaLog", str_scan_ap);

				if (mSmartphoneApplication != null) {
					ap3_scanList = apscanList.getAPList();
					ap3_scanListSorted = new ArrayList<AP3>();
					ap3_scanListSorted.clear();
					fillMaps_scanlist.clear();
					fillMaps_cloudmodeinfo.clear();

					// Must run before Aptotalnum is computed, because it replaces ap2_saveList.
					loadSavedCloudAPList();

					Aptotalnum = ap3_scanList.size() + ap2_saveList.size();
					cloudAP = new CloudAP[default_total];

					SortCloudAPList(); // sort list
				}
			}
		};

		mGetCloudModeSettingTask.execute();
	}

	/**
	 * Copies every sorted scanned network into cloudAP, starting at count. count advances after
	 * each write except the last, so it ends on the last filled slot: three entries from count 0
	 * fill slots 0 to 2 and leave count at 2. An empty list leaves count unchanged.
	 */
	void merge_condition_nosavelist() {
		for (int i = 0; i < ap3_scanListSorted.size(); i++) { // merge SSID, Cipher and RSSI to CloudAP
			cloudAP[count] = new CloudAP();
			cloudAP[count].setSSID(ap3_scanListSorted.get(i).getSSID());
			cloudAP[count].setMac("XXXXXXXX");
			cloudAP[count].setAuth("OPEN");
			cloudAP[count].setCipher(ap3_scanListSorted.get(i).getCipher());
			cloudAP[count].setRssi(Integer.parseInt(ap3_scanListSorted.get(i).getRSSI()));
			cloudAP[count].setType(CLOUD_AP_TYPE.NORMAL_AP);
			cloudAP[count].setState(CLOUD_AP_STATE.SCANNED);

			mCloudAPList.add(cloudAP[count]);
			if (i == ap3_scanListSorted.size() - 1) {
				break;
			}
			count++;
		}
	}

	/**
	 * Adds scanned networks that are also saved, in the order of ap3_scanListSorted. Matching is
	 * by RSSI text, so scanned networks with equal RSSI all match each sorted entry that has that
	 * RSSI. With two sorted entries at -50 and two saved scanned entries at -50, four rows are
	 * added. The break only leaves the saved-list loop, so each pair adds at most one row.
	 */
	void merge_condition2() {
		for (int i = 0; i < ap3_scanListSorted.size(); i++) { // merge SSID, Cipher and RSSI to CloudAP
			for (int j = 0; j < ap3_scanList.size(); j++) {
				for (int k = 0; k < ap2_saveList.size(); k++) {
					if (ap3_scanListSorted.get(i).getRSSI().equals(ap3_scanList.get(j).getRSSI())) { // 找到相同Rssi的AP
						if (ap3_scanList.get(j).getSSID().equals(ap2_saveList.get(k).getSSID())) {
							cloudAP[count] = new CloudAP();
							cloudAP[count].setSSID(ap3_scanList.get(j).getSSID());
							cloudAP[count].setMac("XXXXXXXX");
							cloudAP[count].setAuth("OPEN");
							cloudAP[count].setCipher(ap3_scanList.get(j).getCipher());
							cloudAP[count].setRssi(Integer.parseInt(ap3_scanList.get(j).getRSSI()));
							cloudAP[count].setType(CLOUD_AP_TYPE.NORMAL_AP);
							cloudAP[count].setState(CLOUD_AP_STATE.SCANNED);

							mCloudAPList.add(cloudAP[count]);
							count++;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Adds scanned networks whose SSID is in no saved entry, with cipher forced to "NONE".
	 * count_condition3 counts mismatches in a row and triggers the add when it reaches the
	 * saved-list size; a match resets it and stops the search. With saved A and B and scanned X,
	 * the count goes 1 then 2, which equals 2, so X is added.
	 */
	void merge_condition3() {
		for (int i = 0; i < ap3_scanListSorted.size(); i++) { // merge SSID and RSSI to CloudAP
			for (int j = 0; j < ap3_scanList.size(); j++) {
				if (!ap3_scanListSorted.get(i).getRSSI().equals(ap3_scanList.get(j).getRSSI())) {
					// 未找到相同Rssi的AP
				} else // 找到相同Rssi的AP
				{
					for (int k = 0; k < ap2_saveList.size(); k++) {
						count_condition3++;

						if (!ap3_scanList.get(j).getSSID().equals(ap2_saveList.get(k).getSSID())) {

							if (count_condition3 == ap2_saveList.size()) { // if not found SSID
								// count is incremented before writing, continuing from the last
								// slot filled by merge_condition_nosavelist.
								count++;
								cloudAP[count] = new CloudAP();
								cloudAP[count].setSSID(ap3_scanList.get(j).getSSID());
								cloudAP[count].setMac("XXXXXXXX");
								cloudAP[count].setAuth("OPEN");
								cloudAP[count].setCipher("NONE");
								cloudAP[count].setRssi(Integer.parseInt(ap3_scanList.get(j).getRSSI()));
								cloudAP[count].setType(CLOUD_AP_TYPE.NORMAL_AP);
								cloudAP[count].setState(CLOUD_AP_STATE.SCANNED);

								mCloudAPList.add(cloudAP[count]);
								count_condition3 = 0;
							}
						} else {
							count_condition3 = 0;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Adds saved networks that no scanned entry carries, as NOT_IN_RANGE rows with cipher "NONE".
	 * count_condition4 counts mismatches for one saved SSID, and reaching the scan-list size means
	 * no match. With an empty scan list the counter stays 0, which equals the size 0, so every
	 * saved network qualifies. The slot at the incremented count is filled in place, so it must
	 * already hold a CloudAP.
	 */
	void merge_condition4() {

		for (int j = 0; j < ap2_saveList.size(); j++) {
			for (int i = 0; i < ap3_scanList.size(); i++) {
				count_condition4++;

				if (!ap3_scanList.get(i).getSSID().equals(ap2_saveList.get(j).getSSID())) {

				} else {
					count_condition4 = 0;
					break;
				}

			}
			if (count_condition4 == ap3_scanList.size()) { // if not found SSID
				count++;
				cloudAP[count].setSSID(ap2_saveList.get(j).getSSID());
				cloudAP[count].setMac("XXXXXXXX");
				cloudAP[count].setAuth("OPEN");
				cloudAP[count].setCipher("NONE");
				cloudAP[count].setType(CLOUD_AP_TYPE.NORMAL_AP);
				cloudAP[count].setState(CLOUD_AP_STATE.NOT_IN_RANGE);

				mCloudAPList.add(cloudAP[count]);

				count_condition4 = 0;
			}
		}
	}

	/**
	 * Appends a fixed NOT_IN_RANGE row and an OTHER_AP row for adding a network, then resets count
	 * to 0 so the next merge writes from slot 0.
	 */
	void merge_condition5() {
		count++;
		cloudAP[count] = new CloudAP();
		cloudAP[count].setSSID("Cloud AP 5");
		cloudAP[count].setMac("XXXXXXXX");
		cloudAP[count].setAuth("NONE");
		cloudAP[count].setCipher("NONE");
		cloudAP[count].setType(CLOUD_AP_TYPE.NORMAL_AP);
		cloudAP[count].setState(CLOUD_AP_STATE.NOT_IN_RANGE);

		mCloudAPList.add(cloudAP[count]);

		count++;
		cloudAP[count] = new CloudAP();
		cloudAP[count].setSSID("Add Wi-Fi Network");
		cloudAP[count].setType(CLOUD_AP_TYPE.OTHER_AP);

		mCloudAPList.add(cloudAP[count]);

		count = 0;
	}

	/**
	 * 顯示點選AP的Dialog
	 * 
	 * @param position
	 *            ： 點選的項目位置
	 */
	private void showDialogButton(final int position) {
		String lang = Locale.getDefault().getLanguage();
		// Builds a title-less dialog for the tapped row. Its layout, buttons and OK handling all
		// depend on that row's active state, type, cipher, scan state and star.
		dialog = new Dialog(CloudAPListActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		String str_AppName = mSmartphoneApplication.getAppName();
		String str = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName); // will not be shown now
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Layout choice: an active row gets the plain message and the OTHER_AP row gets SSID and
		// password inputs. A row with cipher "NONE", not SCANNED, or starred gets the plain
		// message, and any remaining scanned row gets a password input.
		if (mCloudAPList.get(position).getActiveState().equals(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE)) {
			dialog.setContentView(R.layout.item_message_dialog_pure);
			// add_network_ssid is set to null for every layout except the add-network one, so the
			// SSID watcher below is attached only there.
			add_network_ssid = null;
		} else if (mCloudAPList.get(position).getType().equals(CLOUD_AP_TYPE.OTHER_AP)) {
			dialog.setContentView(R.layout.item_message_dialog_addnetwork);

			add_network_ssid = (EditText) dialog.findViewById(R.id.item_login_dialog_ssid_input);
			add_network_password = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input_addnetwork);
		} else if (mCloudAPList.get(position).getCipher().equals("NONE") || mCloudAPList.get(position).getState().equals(CLOUD_AP_STATE.SCANNED) == false || mCloudAPList.get(position).getStar() == true) {
			dialog.setContentView(R.layout.item_message_dialog_pure);
			add_network_ssid = null;
		} else {
			dialog.setContentView(R.layout.item_message_dialog_password);
			add_network_ssid = null;
		}

		// The window is set to 300 dp wide and offset 20 dp vertically, converted to pixels by
		// DataUtil.dip2px before the attributes are applied.
		lp.width = (int) DataUtil.dip2px(CloudAPListActivity.this, 300);
		lp.y = (int) DataUtil.dip2px(CloudAPListActivity.this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show(); // 显示对话框
		TextView mtitle = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		// Null when the chosen layout has no password input; both the watcher block and the OK
		// handler test for that.
		EditText mpassword = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

		if (mCloudAPList.get(position).getSSID().equals(getString(R.string.ID_Other))) {
			mtitle.setText(getString(R.string.ID_Other));
		} else {
			mtitle.setText(mCloudAPList.get(position).getSSID());
		}

		Button central_btn = (Button) dialog.findViewById(R.id.item_message_dialog_central);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

		// OK starts disabled while the visible password box is empty and then follows its text. A
		// secured scanned network therefore cannot be joined with an empty password.
		if (mpassword != null && mpassword.getVisibility() == View.VISIBLE) {
			if (mpassword.getText().toString().length() == 0) {
				ok_btn.setEnabled(false);
			}

			mpassword.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (mpassword.getText().toString().length() == 0) { // 如果搜尋框内容为空
						ok_btn.setEnabled(false);
					} else {
						ok_btn.setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			mpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

		}

		// Same rule for the add-network SSID box. Its password box is not checked, so an empty
		// password is accepted and handleOtherOkBtn then stores cipher "NONE".
		if (add_network_ssid != null && add_network_ssid.getVisibility() == View.VISIBLE) {
			if (add_network_ssid.getText().toString().length() == 0) {
				ok_btn.setEnabled(false);
			}

			add_network_ssid.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (add_network_ssid.getText().toString().length() == 0) { // 如果搜尋框内容为空
						ok_btn.setEnabled(false);
					} else {
						ok_btn.setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			add_network_ssid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}

		cancel_btn.setText(getString(R.string.ID_Cancel));
		central_btn.setText(getString(R.string.ID_Forget));
		ok_btn.setText(getString(R.string.ID_OK));

		cancel_btn.setVisibility(View.VISIBLE);

		// Button set: an active row offers only Forget and Cancel. Saved, scanned-and-saved or
		// starred rows offer OK and Forget, and any other row offers OK only.
		if (mCloudAPList.get(position).getActiveState().equals(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE)) {
			ok_btn.setVisibility(View.GONE);
			central_btn.setVisibility(View.VISIBLE);
		} else {
			if (mCloudAPList.get(position).getState().equals(Constants.CLOUD_AP_STATE.SAVED) || mCloudAPList.get(position).getState().equals(Constants.CLOUD_AP_STATE.SCANNED_SAVED) || mCloudAPList.get(position).getStar() == true) {
				ok_btn.setVisibility(View.VISIBLE);
				central_btn.setVisibility(View.VISIBLE);
			} else {
				ok_btn.setVisibility(View.VISIBLE);
				central_btn.setVisibility(View.GONE);
			}
		}

		/* 視圖單擊事件監聽器 */
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		/* 視圖單擊事件監聽器 */
		central_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forget reorders mCloudAPList via handleForgetBtn, then hands the list to the
				// adapter again and scrolls to the top.
				dialog.cancel();

				handleForgetBtn(position);
				Log.i("ModaLog", "central_btn listener, mCloudAPList: " + mCloudAPList);
				mCloudAPAdapter.setCloudAPList(mCloudAPList);
				mCloudAPAdapter.notifyDataSetChanged();
				mCloudAPListView.setSelection(0);
			}
		});

		/* 視圖單擊事件監聽器 */
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// For the OTHER_AP row, a duplicate SSID shows an alert and returns before
				// dismiss, so the input dialog stays open for a correction.
				if (mCloudAPList.get(position).getType().equals(Constants.CLOUD_AP_TYPE.OTHER_AP)) {
					String ssid = add_network_ssid.getText().toString();
					String pass = add_network_password.getText().toString();
					if (!handleOtherOkBtn(ssid, pass)) {
						// ssid is duplicated
						ItemUtil.showAlert(CloudAPListActivity.this, "Duplicated SSID", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						return;
					}
				} else {
					// When the layout has no password box, pass stays empty and no password is
					// applied, so a saved row keeps its stored password.
					String pass = "";
					boolean bNeedModifyPassword = false;
					if (mpassword != null) {
						pass = mpassword.getText().toString();
						bNeedModifyPassword = true;
					}
					handleOkBtn(position, bNeedModifyPassword, pass);
				}

				dialog.dismiss();
				Log.i("ModaLog", "ok_btn listener, mCloudAPList: " + mCloudAPList);
				mCloudAPAdapter.setCloudAPList(mCloudAPList);
				mCloudAPAdapter.notifyDataSetChanged();
				mCloudAPListView.setSelection(0);
			}
		});

		// The dialog consumes Back, so only its buttons close it.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

	} // 显示Dialog结束

	/**
	 * Builds rows in the cloudAP slot array from the scan list first, marking a row SCANNED_SAVED
	 * with the saved CloudActive flag when its SSID is saved. Duplicate SSIDs are then removed,
	 * and saved-only networks follow as SAVED rows with RSSI 0. Unlike SortCloudAPList, it sets no
	 * stars and ignores cloudAPtemp.
	 */
	void Sort_CloudAP_list() {
		count_temp = 0;
		condition1_apnum = 0;
		condition2_apnum = 0;
		condition3_apnum = 0;
		mCloudAPList.clear();
		mCloudAPList_temp.clear();

		if (ap3_scanList.size() > 0) {
			for (int i = 0; i < ap3_scanList.size(); i++) {
				AP3 ap_scan = ap3_scanList.get(i);
				int RSSI = Integer.parseInt(ap_scan.getRSSI());

				cloudAP[count_temp] = new CloudAP();
				cloudAP[count_temp].setSSID(ap_scan.getSSID());
				cloudAP[count_temp].setPassword("");
				cloudAP[count_temp].setMac("XXXXXXXX");
				cloudAP[count_temp].setAuth("OPEN");
				cloudAP[count_temp].setCipher(ap_scan.getCipher());
				cloudAP[count_temp].setRssi(RSSI);
				cloudAP[count_temp].setType(CLOUD_AP_TYPE.NORMAL_AP);

				if (ap2_saveList.size() > 0) {
					for (int j = 0; j < ap2_saveList.size(); j++) {
						AP2 ap = ap2_saveList.get(j);

						if (ap_scan.getSSID().equals(ap.getSSID())) {
							cloudAP[count_temp].setState(Constants.CLOUD_AP_STATE.SCANNED_SAVED);
							if (ap.getCloudActive().equals("1")) {
								cloudAP[count_temp].setActiveState(CLOUD_AP_ACTIVE_STATE.ACTIVE);
							} else {
								cloudAP[count_temp].setActiveState(CLOUD_AP_ACTIVE_STATE.NONACTIVE);
							}

							break;
						} else {
							// Each mismatch before a match resets the state to SCANNED. A match
							// sets SCANNED_SAVED and breaks, so the final state shows whether any
							// saved SSID matched.
							cloudAP[count_temp].setState(Constants.CLOUD_AP_STATE.SCANNED);
							cloudAP[count_temp].setActiveState(CLOUD_AP_ACTIVE_STATE.NONACTIVE);
						}
					}
				} else { // ap2List is empty
					cloudAP[count_temp].setActiveState(CLOUD_AP_ACTIVE_STATE.NONACTIVE);
					cloudAP[count_temp].setState(Constants.CLOUD_AP_STATE.SCANNED);
				}

				mCloudAPList_temp.add(cloudAP[count_temp]);
				count_temp++;
			}
		}

		int count_loop = count_temp;

		// Removes later rows whose SSID repeats an earlier one. count_loop shrinks with each
		// removal, and j steps back so the element shifted into j is checked too. A, B, A, A
		// leaves A, B.
		for (int i = 0; i < count_loop; i++) {
			for (int j = i + 1; j < count_loop; j++) {
				if (mCloudAPList_temp.get(i).getSSID().equals(mCloudAPList_temp.get(j).getSSID())) {
					mCloudAPList_temp.remove(j);
					count_loop--;
					j--;
				}
			}
		}

		count_temp = count_loop;

		if (ap2_saveList.size() > 0) {
			for (int i = 0; i < ap2_saveList.size(); i++) {
				boolean brepeat = false;

				AP2 ap = ap2_saveList.get(i);
				// A saved entry that was scanned still writes this slot but does not advance
				// count_temp, so the next saved entry overwrites it.
				cloudAP[count_temp] = new CloudAP();
				cloudAP[count_temp].setSSID(ap.getSSID());
				cloudAP[count_temp].setPassword(ap.getPassword());
				cloudAP[count_temp].setMac("XXXXXXXX");
				cloudAP[count_temp].setAuth("OPEN");
				cloudAP[count_temp].setCipher(ap.getCipher());
				cloudAP[count_temp].setType(CLOUD_AP_TYPE.NORMAL_AP);

				if (ap.getCloudActive().equals("1")) {
					cloudAP[count_temp].setActiveState(CLOUD_AP_ACTIVE_STATE.ACTIVE);
				} else {
					cloudAP[count_temp].setActiveState(CLOUD_AP_ACTIVE_STATE.NONACTIVE);
				}

				if (ap3_scanList.size() > 0) {
					for (int j = 0; j < ap3_scanList.size(); j++) {
						AP3 ap_scan = ap3_scanList.get(j);

						if (ap.getSSID().equals(ap_scan.getSSID())) { // same SSID in ScanList and SaveList
							cloudAP[count_temp].setState(Constants.CLOUD_AP_STATE.SCANNED_SAVED);
							brepeat = true;

							break;
						} else {
							cloudAP[count_temp].setState(Constants.CLOUD_AP_STATE.SAVED);
							// Until a scanned SSID matches, the row is SAVED with RSSI 0. A match
							// sets brepeat, which keeps this row out because the scanned copy is
							// already listed.
							cloudAP[count_temp].setRssi(0);
						}
					}
				} else {
					cloudAP[count_temp].setState(Constants.CLOUD_AP_STATE.SAVED);
				}

				if (brepeat != true) {
					mCloudAPList_temp.add(cloudAP[count_temp]);
					count_temp++;
				}
			}
		}

		Aptotalnum = count_temp;

		if (ap2_saveList.size() > 0) {
			// Scanned-and-saved non-active rows are inserted before the first placed row with a
			// lower RSSI. help starts at 0, so a row weaker than every placed row goes to the
			// front.
			for (int i = 0; i < Aptotalnum; i++) {
				int help = 0;
				if (mCloudAPList_temp.get(i).getState() == Constants.CLOUD_AP_STATE.SCANNED_SAVED && mCloudAPList_temp.get(i).getActiveState() == CLOUD_AP_ACTIVE_STATE.NONACTIVE) {
					for (int j = 0; j < mCloudAPList.size(); j++) {
						if (mCloudAPList.get(j).getRssi() < mCloudAPList_temp.get(i).getRssi()) {
							help = j;
							break;
						}
					}
					condition2_apnum++;

					mCloudAPList.add(help, mCloudAPList_temp.get(i)); // Find Scan_Save
				}
			}

			for (int i = 0; i < Aptotalnum; i++) {
				if (mCloudAPList_temp.get(i).getActiveState() == CLOUD_AP_ACTIVE_STATE.ACTIVE) { // Find Active
					condition1_apnum++;
					// Only the first active row is placed, at index 0, and the back2setup fields
					// are filled from the slot array at the same index.
					back2setup_ssid = cloudAP[i].getSSID();
					back2setup_password = cloudAP[i].getPassword();
					back2setup_cipher = cloudAP[i].getCipher();
					back2setup_cloudactive = "1";

					mCloudAPList.add(0, mCloudAPList_temp.get(i)); // find active

					break;
				}
			}

			for (int i = 0; i < Aptotalnum; i++) {
				int help = 0;
				int help_temp = -1;
				if (mCloudAPList_temp.get(i).getState() == Constants.CLOUD_AP_STATE.SCANNED) { // Find Other Scan_AP
					// Scanned-only rows are ordered by RSSI among the rows after the active and
					// scanned-and-saved groups, and are appended when no weaker row is found.
					for (int j = condition1_apnum + condition2_apnum; j < mCloudAPList.size(); j++) {
						if (mCloudAPList.get(j).getRssi() < mCloudAPList_temp.get(i).getRssi()) {
							help = j;
							help_temp = help;
							break;
						}
					}

					if (help_temp == -1) {
						help = mCloudAPList.size();
					}

					condition3_apnum++;
					mCloudAPList.add(help, mCloudAPList_temp.get(i)); // Find other Scan_AP
				}
			}

			for (int i = 0; i < Aptotalnum; i++) {
				// Saved, non-active rows that were not scanned are appended in saved-list order.
				if (mCloudAPList_temp.get(i).getState() == Constants.CLOUD_AP_STATE.SAVED && mCloudAPList_temp.get(i).getActiveState() != CLOUD_AP_ACTIVE_STATE.ACTIVE) { // Find saved, not active
					mCloudAPList.add(mCloudAPList_temp.get(i));
				}
			}
		} else { // Save List = 0, -> only for condition 3

			// Without saved networks every row is SCANNED and non-active, so only the RSSI
			// ordering has effect and the active search below finds nothing.
			for (int i = 0; i < Aptotalnum; i++) {
				int help = -1;
				if (mCloudAPList_temp.get(i).getState() == Constants.CLOUD_AP_STATE.SCANNED) { // Find Other Scan_AP
					for (int j = 0; j < mCloudAPList.size(); j++) {
						if (mCloudAPList.get(j).getRssi() < mCloudAPList_temp.get(i).getRssi()) {
							help = j;

							break;
						}
					}

					if (help == -1) {
						help = mCloudAPList.size();
					}

					condition3_apnum++;

					mCloudAPList.add(help, mCloudAPList_temp.get(i)); // Find other Scan_AP
				}
			}

			for (int i = 0; i < Aptotalnum; i++) {
				if (mCloudAPList_temp.get(i).getActiveState() == CLOUD_AP_ACTIVE_STATE.ACTIVE) { // Find active
					condition1_apnum++;

					mCloudAPList.add(0, mCloudAPList_temp.get(i)); // find active
					break;
				}
			}
		}

		// The Other row uses slot Aptotalnum + 1 and skips slot Aptotalnum, so the array needs at
		// least Aptotalnum + 2 entries. Aptotalnum then counts the Other row as well.
		cloudAP[Aptotalnum + 1] = new CloudAP();
		cloudAP[Aptotalnum + 1].setSSID(getString(R.string.ID_Other));
		cloudAP[Aptotalnum + 1].setType(CLOUD_AP_TYPE.OTHER_AP);

		cloudAP[Aptotalnum + 1].setCipher("");
		cloudAP[Aptotalnum + 1].setActiveState(CLOUD_AP_ACTIVE_STATE.NONACTIVE);

		mCloudAPList.add(cloudAP[Aptotalnum + 1]);

		mCloudAPAdapter.setCloudAPList(mCloudAPList);
		mCloudAPAdapter.notifyDataSetChanged();

		Aptotalnum = Aptotalnum + 1;
	}

	/**
	 * Rejects an SSID equal to any row's, including the Other row's label. A new row gets cipher
	 * "NONE" for an empty password and "UNKNOWN" otherwise, RSSI 0 and state NOT_IN_RANGE. It is
	 * placed just before the last row, the Other row, and handleOkBtn then makes it active. The
	 * list must not be empty, or pos would be -1.
	 */
	boolean handleOtherOkBtn(String ssid, String password) {
		for (int i = 0; i < mCloudAPList.size(); i++) {
			if (mCloudAPList.get(i).getSSID().equals(ssid)) {
				return false;
			}
		}

		CloudAP newAP = new CloudAP();
		newAP.setSSID(ssid);
		newAP.setPassword(password);
		newAP.setMac("XXXXXXXX");
		newAP.setAuth("OPEN");
		if(password.length() == 0) {
			newAP.setCipher("NONE");
		} else {
			newAP.setCipher("UNKNOWN");
		}

		newAP.setRssi(0);
		newAP.setType(Constants.CLOUD_AP_TYPE.NORMAL_AP);
		newAP.setActiveState(CLOUD_AP_ACTIVE_STATE.NONACTIVE);
		newAP.setState(CLOUD_AP_STATE.NOT_IN_RANGE);

		int pos = mCloudAPList.size()-1;
		mCloudAPList.add(pos, newAP);
		handleOkBtn(pos, true, password);
		return true;
	}

	/**
	 * Makes the row at position the active, starred network and moves it to index 0. If index 0
	 * already held an active row, that row is demoted and reinserted according to its state.
	 * mCloudAPList must still hold a row after the removal, because get(0) follows.
	 */
	void handleOkBtn(int position, boolean bApplyPW, String password) {
		CloudAP thisAP = mCloudAPList.get(position);
		if (bApplyPW) {
			thisAP.setPassword(password);
		}

		thisAP.setActiveState(CLOUD_AP_ACTIVE_STATE.ACTIVE);
		thisAP.setStar(true);

		// remove self from list
		mCloudAPList.remove(position);

		// Take [A active SCANNED_SAVED -50, B starred SCANNED_SAVED -60, C SCANNED -70, Other] and
		// tap C. Removing C leaves [A, B, Other], and A is then demoted and reinserted before B
		// since -50 >= -60. C then goes first, giving [C, A, B, Other].
		if (mCloudAPList.get(0).getActiveState().equals(CLOUD_AP_ACTIVE_STATE.ACTIVE)) { // Originally Active exists
			CloudAP oldActiveAP = mCloudAPList.get(0);
			oldActiveAP.setActiveState(CLOUD_AP_ACTIVE_STATE.NONACTIVE);
			mCloudAPList.remove(0); // delete Old Active AP
			boolean bInserted = false;

			// A scanned-and-saved row, or a starred scanned row, goes before the first such row
			// whose RSSI is not above its own, and to the front if none qualifies.
			if (oldActiveAP.getState().equals(Constants.CLOUD_AP_STATE.SCANNED_SAVED) || (oldActiveAP.getState().equals(Constants.CLOUD_AP_STATE.SCANNED) && oldActiveAP.getStar())) {
				for (int i = 0; i < mCloudAPList.size(); i++) {
					if (mCloudAPList.get(i).getState().equals(Constants.CLOUD_AP_STATE.SCANNED_SAVED) || (mCloudAPList.get(i).getState().equals(Constants.CLOUD_AP_STATE.SCANNED) && mCloudAPList.get(i).getStar())) {
						if (oldActiveAP.getRssi() >= mCloudAPList.get(i).getRssi()) {
							bInserted = true;
							mCloudAPList.add(i, oldActiveAP);
							break;
						}
					} else {
						// do nothing
					}
				}
				if (bInserted == false) {
					// not inserted, insert to first
					mCloudAPList.add(0, oldActiveAP);
				}
			} else if (oldActiveAP.getState().equals(Constants.CLOUD_AP_STATE.SCANNED)) {

				// A scanned-only row goes before the first scanned row whose RSSI it at least
				// matches. Failing that, it goes after the last scanned row, else after the last
				// scanned-and-saved row, else first.
				int nLastScannedNSavedIdx = -1;
				int nLastScannedIdx = -1;

				for (int i = 0; i < mCloudAPList.size(); i++) {
					if (mCloudAPList.get(i).getState().equals(Constants.CLOUD_AP_STATE.SCANNED_SAVED)) {
						nLastScannedNSavedIdx = i;
					} else if (mCloudAPList.get(i).getState().equals(Constants.CLOUD_AP_STATE.SCANNED)) {
						nLastScannedIdx = i;
						if (oldActiveAP.getRssi() >= mCloudAPList.get(i).getRssi()) {
							bInserted = true;
							mCloudAPList.add(i, oldActiveAP);
							break;
						} else {
							// do nothing, find next
						}
					} else {
						// no other case
						// do nothing, find next
					}
				} // end of for
				if (bInserted == false) {
					if (nLastScannedIdx != -1) // a scanned exsits
					{
						mCloudAPList.add(nLastScannedIdx + 1, oldActiveAP);
					} else { // no a scanned exsits
						if (nLastScannedNSavedIdx != -1) // a scanned and saved exists
						{
							mCloudAPList.add(nLastScannedNSavedIdx + 1, oldActiveAP);
						} else { // no scanned nor scanned and saved exists,
									// insert to first
							mCloudAPList.add(0, oldActiveAP);
						}
					}
				}
			} else if (oldActiveAP.getState().equals(Constants.CLOUD_AP_STATE.SAVED)) {

				// A saved-only row goes before the first SAVED row. Failing that, it uses the same
				// fallbacks as the scanned case.
				int nLastScannedNSavedIdx = -1;
				int nLastScannedIdx = -1;

				for (int i = 0; i < mCloudAPList.size(); i++) {
					if (mCloudAPList.get(i).getState().equals(Constants.CLOUD_AP_STATE.SCANNED_SAVED)) {
						nLastScannedNSavedIdx = i;
					} else if (mCloudAPList.get(i).getState().equals(Constants.CLOUD_AP_STATE.SCANNED)) {
						nLastScannedIdx = i;
						// do nothing, find next
					} else if (mCloudAPList.get(i).getState().equals(Constants.CLOUD_AP_STATE.SAVED)) {
						bInserted = true;
						mCloudAPList.add(i, oldActiveAP);
						break;
					} else {
						// no other case
						// do nothing, find next
					}
				} // end of for
				if (bInserted == false) {
					if (nLastScannedIdx != -1) // a scanned exsits
					{
						mCloudAPList.add(nLastScannedIdx + 1, oldActiveAP);
					} else { // no a scanned exsits
						if (nLastScannedNSavedIdx != -1) // a scanned and saved exists
						{
							mCloudAPList.add(nLastScannedNSavedIdx + 1, oldActiveAP);
						} else { // no scanned nor scanned and saved exists,
									// insert to first
							mCloudAPList.add(0, oldActiveAP);
						}
					}
				}
			} else { // other case
				// keep it in the list, in front of the "Other" row
				mCloudAPList.add(mCloudAPList.size() - 1, oldActiveAP);
			}
		} else { // Active doesn't exist
			// do nothing
		}

		// Insert new active to first
		mCloudAPList.add(0, thisAP);
	}

	/**
	 * Forgets the row at position: it loses its active state and is removed. A SCANNED or
	 * SCANNED_SAVED row comes back as an unstarred SCANNED row, so it is no longer written to
	 * preferences on exit. A row in any other state, such as SAVED or NOT_IN_RANGE, is not
	 * reinserted and leaves the list.
	 */
	void handleForgetBtn(int position) {
		CloudAP thisAP = mCloudAPList.get(position);
		thisAP.setActiveState(CLOUD_AP_ACTIVE_STATE.NONACTIVE);
		mCloudAPList.remove(position);
		boolean bInserted = false;

		if (thisAP.getState().equals(Constants.CLOUD_AP_STATE.SCANNED_SAVED) || thisAP.getState().equals(Constants.CLOUD_AP_STATE.SCANNED)) {
			thisAP.setState(CLOUD_AP_STATE.SCANNED);
			thisAP.setStar(false); // remove Saved set, do scanned only
			int nLastScannedIdx = -1;
			int nLastSavedIdx = -1;
			// Skips starred rows and places the row before the first unstarred scanned row whose
			// RSSI is not above its own, stopping at the first SAVED row. Fallbacks are: after the
			// last scanned row seen, else before that SAVED row, else just before the last row,
			// the Other row.
			for (int i = 0; i < mCloudAPList.size(); i++) {
				if (mCloudAPList.get(i).getStar()) { // jump over all saved set
					continue;
				}

				if (mCloudAPList.get(i).getState().equals(Constants.CLOUD_AP_STATE.SCANNED)) {
					nLastScannedIdx = i;
					if (thisAP.getRssi() >= mCloudAPList.get(i).getRssi()) {
						bInserted = true;
						mCloudAPList.add(i, thisAP);
						break;
					} else {
						// find next
					}
				} else if (mCloudAPList.get(i).getState().equals(Constants.CLOUD_AP_STATE.SAVED)) {
					// stop at the first saved one
					nLastSavedIdx = i;
					break;
				} else {
					// other case
					// find next
				}
			}

			if (bInserted == false) {
				if (nLastScannedIdx != -1) {
					mCloudAPList.add(nLastScannedIdx + 1, thisAP);
				} else {
					if (nLastSavedIdx != -1) {
						mCloudAPList.add(nLastSavedIdx, thisAP);
					} else {
						mCloudAPList.add(mCloudAPList.size() - 1, thisAP);
					}
				}
			}

		}

		// If the first row is starred after the removal, it becomes active, so a remaining saved
		// network takes over when the active one is forgotten.
		if (mCloudAPList.get(0).getStar()) {
			mCloudAPList.get(0).setActiveState(CLOUD_AP_ACTIVE_STATE.ACTIVE);
		}
	}

	/**
	 * Rebuilds mCloudAPList from ap3_scanList and ap2_saveList, both of which must be non-null.
	 * Scan X -40, Y -70, Z -55 with saved Y (CloudActive "1") and W gives [Y, X, Z, W, Other]. Y
	 * is active and goes first, X and Z follow by RSSI, and W is saved only.
	 */
	void SortCloudAPList() {
		if (mSmartphoneApplication.getIsDebug()) {
			MyToast.makeText(getApplicationContext(), "DEBUG- SortCloudAPList", Toast.LENGTH_SHORT).show();
		}

		count_temp = 0;
		condition1_apnum = 0;
		condition2_apnum = 0;
		condition3_apnum = 0;
		mCloudAPList.clear();
		mCloudAPList_temp.clear();

		for (int i = 0; i < ap3_scanList.size(); i++) {
			AP3 ap_scan = ap3_scanList.get(i);
			int RSSI = Integer.parseInt(ap_scan.getRSSI());

			CloudAP cloudAP = new CloudAP();
			cloudAP.setSSID(ap_scan.getSSID());
			cloudAP.setPassword(""); // force to empty string
			cloudAP.setMac("XXXXXXXX");
			cloudAP.setAuth("OPEN");
			cloudAP.setCipher(ap_scan.getCipher());
			cloudAP.setRssi(RSSI);
			cloudAP.setType(CLOUD_AP_TYPE.NORMAL_AP);
			cloudAP.setActiveState(CLOUD_AP_ACTIVE_STATE.NONACTIVE);

			boolean bSameSSID = false;

			if (ap2_saveList.size() > 0) {
				for (int j = 0; j < ap2_saveList.size(); j++) {
					AP2 ap = ap2_saveList.get(j);

					if (ap_scan.getSSID().equals(ap.getSSID())) {
						cloudAP.setState(Constants.CLOUD_AP_STATE.SCANNED_SAVED);
						cloudAP.setStar(true);

						// A saved CloudActive "1" counts only when no network came in through the
						// intent; otherwise cloudAPtemp decides the active row below.
						if (ap.getCloudActive().equals("1") && cloudAPtemp == null) {
							cloudAP.setActiveState(CLOUD_AP_ACTIVE_STATE.ACTIVE);
						}
						cloudAP.setPassword(ap.getPassword());
						bSameSSID = true;
						break;
					}
				}
			}

			if (bSameSSID == false) {
				cloudAP.setState(Constants.CLOUD_AP_STATE.SCANNED);
			}

			mCloudAPList_temp.add(cloudAP);
		}

		// remove duplicate item
		for (int i = 0; i < mCloudAPList_temp.size(); i++) {
			// Keeps the first row of each SSID, so for a repeated SSID the entry listed first in
			// the scan wins.
			for (int j = i + 1; j < mCloudAPList_temp.size(); j++) {
				if (mCloudAPList_temp.get(i).getSSID().equals(mCloudAPList_temp.get(j).getSSID())) {
					mCloudAPList_temp.remove(j);
					j--;
				}
			}
		}

		for (int i = 0; i < ap2_saveList.size(); i++) {
			boolean bSkip = false;

			AP2 ap = ap2_saveList.get(i);
			CloudAP cloudAP = new CloudAP();
			cloudAP.setSSID(ap.getSSID());
			cloudAP.setPassword(ap.getPassword());
			cloudAP.setMac("XXXXXXXX");
			cloudAP.setAuth("OPEN");
			cloudAP.setCipher(ap.getCipher());
			cloudAP.setType(CLOUD_AP_TYPE.NORMAL_AP);
			cloudAP.setState(Constants.CLOUD_AP_STATE.SAVED);
			cloudAP.setRssi(0);
			cloudAP.setStar(true);

			if (ap.getCloudActive().equals("1") && cloudAPtemp == null) {
				cloudAP.setActiveState(CLOUD_AP_ACTIVE_STATE.ACTIVE);
			} else {
				cloudAP.setActiveState(CLOUD_AP_ACTIVE_STATE.NONACTIVE);
			}

			// Saved networks present in the scan are skipped here, since their scanned row already
			// carries the saved password and star.
			for (int j = 0; j < ap3_scanList.size(); j++) {
				AP3 ap_scan = ap3_scanList.get(j);

				if (ap.getSSID().equals(ap_scan.getSSID())) { // same SSID in ScanList and SaveList
					bSkip = true;
					break;
				}
			}

			if (bSkip == false) {
				mCloudAPList_temp.add(cloudAP);
			}
		}

		Aptotalnum = mCloudAPList_temp.size();

		// if cloudAPTemp has value
		if (cloudAPtemp != null) {
			// Every row matching the intent's SSID gets its password, a star and active state.
			// With no match, an active NOT_IN_RANGE row with RSSI 0 is appended.
			boolean bFound = false;
			for (int i = 0; i < mCloudAPList_temp.size(); i++) {
				if (mCloudAPList_temp.get(i).getSSID().equals(cloudAPtemp.getSSID())) {
					bFound = true;
					mCloudAPList_temp.get(i).setPassword(cloudAPtemp.getPassword());
					mCloudAPList_temp.get(i).setActiveState(CLOUD_AP_ACTIVE_STATE.ACTIVE);
					mCloudAPList_temp.get(i).setStar(true);
				}
			}
			if (!bFound) {
				CloudAP cloudAP = new CloudAP();
				cloudAP.setSSID(cloudAPtemp.getSSID());
				cloudAP.setPassword(cloudAPtemp.getPassword());
				cloudAP.setMac("XXXXXXXX");
				cloudAP.setAuth("OPEN");
				cloudAP.setCipher(cloudAPtemp.getCipher());
				cloudAP.setType(CLOUD_AP_TYPE.NORMAL_AP);
				cloudAP.setActiveState(CLOUD_AP_ACTIVE_STATE.ACTIVE);
				cloudAP.setState(Constants.CLOUD_AP_STATE.NOT_IN_RANGE);
				cloudAP.setRssi(0);
				cloudAP.setStar(true);

				mCloudAPList_temp.add(cloudAP);
				Aptotalnum = mCloudAPList_temp.size();
			}
		}

		// start sorting from condition 2
		for (int i = 0; i < Aptotalnum; i++) {
			int help = -1;
			// Scanned-and-saved non-active rows are placed in descending RSSI order: each goes
			// before the first placed row with a lower RSSI, or at the end.
			if (mCloudAPList_temp.get(i).getState() == Constants.CLOUD_AP_STATE.SCANNED_SAVED && mCloudAPList_temp.get(i).getActiveState() == CLOUD_AP_ACTIVE_STATE.NONACTIVE) {
				for (int j = 0; j < mCloudAPList.size(); j++) {
					if (mCloudAPList.get(j).getRssi() < mCloudAPList_temp.get(i).getRssi()) {
						help = j;
						break;
					}
				}

				if (help == -1) {
					mCloudAPList.add(mCloudAPList.size(), mCloudAPList_temp.get(i));
				} else {
					mCloudAPList.add(help, mCloudAPList_temp.get(i)); // Find Scan_Save
				}
			}
		}

		// insert Active
		for (int i = 0; i < Aptotalnum; i++) {
			// Only the first active row in mCloudAPList_temp is placed, at index 0. The later
			// steps take only non-active rows, so any further active row is left out of the list.
			if (mCloudAPList_temp.get(i).getActiveState() == CLOUD_AP_ACTIVE_STATE.ACTIVE) { // Find Active
				mCloudAPList.add(0, mCloudAPList_temp.get(i)); // find active

				break;
			}
		}

		// size_temp marks where the scanned-only group begins, so those rows are ordered by RSSI
		// among themselves and stay behind the active and scanned-and-saved rows.
		int size_temp = mCloudAPList.size();

		// insert condition 3 from rssi high to low
		for (int i = 0; i < Aptotalnum; i++) {
			int help = -1;
			if (mCloudAPList_temp.get(i).getState() == Constants.CLOUD_AP_STATE.SCANNED && mCloudAPList_temp.get(i).getActiveState() == CLOUD_AP_ACTIVE_STATE.NONACTIVE) {
				for (int j = size_temp; j < mCloudAPList.size(); j++) {
					if (mCloudAPList.get(j).getRssi() < mCloudAPList_temp.get(i).getRssi()) {
						help = j;
						break;
					}
				}

				if (help == -1) {
					mCloudAPList.add(mCloudAPList.size(), mCloudAPList_temp.get(i));
				} else {
					mCloudAPList.add(help, mCloudAPList_temp.get(i)); // Find other Scan_AP
				}
			}
		}

		// insert condition 4
		for (int i = 0; i < Aptotalnum; i++) {
			// Saved-only rows all have RSSI 0, so they are appended in saved-list order without
			// sorting.
			if (mCloudAPList_temp.get(i).getState() == Constants.CLOUD_AP_STATE.SAVED && mCloudAPList_temp.get(i).getActiveState() == CLOUD_AP_ACTIVE_STATE.NONACTIVE) { // Find saved, not active
				mCloudAPList.add(mCloudAPList_temp.get(i));
			}
		}

		// The Other row goes last: showDialogButton opens the add-network dialog for it, and
		// handleOtherOkBtn inserts new rows just before it.
		CloudAP cloudAP = new CloudAP();
		cloudAP.setSSID(getString(R.string.ID_Other));
		cloudAP.setType(CLOUD_AP_TYPE.OTHER_AP);

		cloudAP.setCipher("");
		cloudAP.setActiveState(CLOUD_AP_ACTIVE_STATE.NONACTIVE);
		cloudAP.setState(Constants.CLOUD_AP_STATE.NOT_IN_RANGE);
		mCloudAPList.add(cloudAP);

		Log.i("ModaLog", "mCloudAPList: " + mCloudAPList);
		mCloudAPAdapter.setCloudAPList(mCloudAPList);
		mCloudAPAdapter.notifyDataSetChanged();

	}

	/**
	 * Loads the networks saved in preferences into ap2_saveList. Only a list that was loaded is
	 * written back on exit.
	 */
	void loadSavedCloudAPList() {
		// A new list replaces ap2_saveList even when nothing is stored.
		ap2_saveList = new ArrayList<AP2>();

		try {
			jsonArrayIn = new JSONArray();

			// Each stored object must have SSID, Password, Cipher and CloudActive. A missing key
			// throws JSONException, which stops the loop and keeps the entries read before it.
			jsonArrayIn = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDAPLIST");

			Log.i("ModaLog", "getApScanListNLoadCloudAPList, jsonArrayIn length: " + (jsonArrayIn != null ? jsonArrayIn.length() : 0));
			if (mSmartphoneApplication.getIsDebug()) {
				MyToast.makeText(getApplicationContext(), "DEBUG- getApScanListNLoadCloudAPList jsonArrayIn:" + jsonArrayIn, Toast.LENGTH_SHORT).show();
			}

			if (jsonArrayIn != null && jsonArrayIn.length() != 0) {

				for (int i = 0; i < jsonArrayIn.length(); i++) {
					AP2 ap = new AP2();

					ap.setSSID(jsonArrayIn.getJSONObject(i).getString("SSID"));
					ap.setPassword(jsonArrayIn.getJSONObject(i).getString("Password"));
					ap.setCipher(jsonArrayIn.getJSONObject(i).getString("Cipher"));
					ap.setCloudActive(jsonArrayIn.getJSONObject(i).getString("CloudActive"));

					ap2_saveList.add(ap);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("ModaLog", "getApScanListNLoadCloudAPList ap2_saveList:" + ap2_saveList);
		// Set after the try, so it is also true when parsing stopped early, and the next exit then
		// writes the starred rows back.
		bGetList = true;
	}

	/**
	 * Without a scan, the saved networks are listed as not in range, with the "Other" row last.
	 */
	void showSavedCloudAPList() {
		// With an empty scan list, SortCloudAPList marks every saved network SAVED with RSSI 0;
		// only a cloudAPtemp absent from the saved list becomes a NOT_IN_RANGE row.
		ap3_scanList = new ArrayList<AP3>();
		loadSavedCloudAPList();
		Aptotalnum = ap3_scanList.size() + ap2_saveList.size();
		cloudAP = new CloudAP[default_total];
		SortCloudAPList();
	}

	/**
	 * Appends the Other row without clearing mCloudAPList, so any rows already shown stay above
	 * it.
	 */
	void justOnlyShowOtherAp() {

		CloudAP cloudAP = new CloudAP();
		cloudAP.setSSID(getString(R.string.ID_Other));
		cloudAP.setType(CLOUD_AP_TYPE.OTHER_AP);

		cloudAP.setCipher("");
		cloudAP.setActiveState(CLOUD_AP_ACTIVE_STATE.NONACTIVE);
		cloudAP.setState(Constants.CLOUD_AP_STATE.NOT_IN_RANGE);
		mCloudAPList.add(cloudAP);

		Log.i("ModaLog", "mCloudAPList: " + mCloudAPList);
		mCloudAPAdapter.setCloudAPList(mCloudAPList);
		mCloudAPAdapter.notifyDataSetChanged();

	}

	/**
	 * 設置Timer，用來每短時間取得Camera Status
	 * 
	 * @param sid
	 *            ： 1-GetCameraStatus 5-GetCameraStatus4in1
	 */
	private void setTimerTask(final int sid) {
		// Each branch posts a message whose what equals sid every 1000 ms, starting at once. The
		// Timer thread only sends to handler, which runs the status task on the main thread where
		// onResume created it. Any sid other than 1 or 5 schedules nothing.
		if (sid == 1) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, 0, 1000);

		} else if (sid == 5) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				}
			}, 0, 1000);

		}

	}

	/**
	 * 時間到時的動作
	 */
	private void setCameraView() {
		// Each message starts a new status task. The task's constructor cancels it when the
		// previous one has not finished, so overlapping requests are skipped.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msgId) {
				case 1:
					mGetCameraStatus = new GetCameraStatus(CloudAPListActivity.this); // 呼叫GetCameraStatus
					mGetCameraStatus.execute();

					break;

				case 5:
					mGetCameraStatus4in1 = new GetCameraStatus4in1(CloudAPListActivity.this); // 呼叫GetCameraStatus4in1
					mGetCameraStatus4in1.execute();

					break;

				}
			}
		};

	}

	@Override
	protected void onPause() {
		// Stops the polling and any running tasks; onResume creates a new Timer, so the cancelled
		// one is not reused.
		if (timer != null) {
			timer.cancel();
		}

		if (mGetCameraStatus != null) {
			mGetCameraStatus.cancel(true);
		}

		if (mGetCameraStatus4in1 != null) {
			mGetCameraStatus4in1.cancel(true);
			mGetCameraStatus4in1 = null;
		}

		if (mSaveAPModeSettingTask != null) {
			mSaveAPModeSettingTask.cancel(true);
		}

		super.onPause();
	}

	/**
	 * Get Camera Status 4in1
	 */

	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus4in1(Activity activity) {
			super(activity, false);

			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:" + (loadCameraStatu4in1 ? " True" : " False"));
			// Cancels itself at once when loadCameraStatu4in1 is false, meaning an earlier run has
			// started and not yet finished.
			if (loadCameraStatu4in1 == false)
				cancel(true);
		}

		@Override
		protected CameraStatus doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException { // 背景作業
			// Clearing the flag before the network calls makes ticks during this request cancel
			// their tasks.
			loadCameraStatu4in1 = false;

			// Queries each camera in mCameraList order, using the index-matched entries from
			// getCamera4in1 and getSessionKey4in1. Only the last camera's status is returned and
			// kept in mCameraStatus. An empty camera list returns whatever mCameraStatus held
			// before.
			for (int i = 0; i < mCameraList.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);

				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.SETUP);
			}

			return mCameraStatus;
		}

		@Override
		protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			super.getErrorCode(errorCode);
		}

		@Override
		protected boolean handleException(Exception ex) {

			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: " + ex);

			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
				// The first three connection failures of this activity instance reopen the gate
				// and return false, keeping them from the base handler. Later connection failures,
				// and every other exception, go to the base handler.
				if (cntGetCameraStatusFail < 3) {
					loadCameraStatu4in1 = true;
					cntGetCameraStatusFail++;
					return false;
				}
			} else {
				Log.i("ModaLog", "CameraStatus4in1.handleException, else");
			}
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu4in1 = true;
		}

	}

	/**
	 * 取得Camera Status
	 */
	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus(Activity activity) {
			super(activity, false);

			// Same self-cancelling gate as GetCameraStatus4in1, using loadCameraStatu.
			if (loadCameraStatu == false)
				cancel(true);
		}

		@Override
		protected CameraStatus doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException { // 背景作業
			loadCameraStatu = false;

			mCameraStatus = mCameraService.getCameraStatus(); // 呼叫mCameraService's getCameraStatus函式，並回傳結果

			return mCameraStatus;
		}

		@Override
		protected boolean handleException(Exception e) { // 例外處理
			if (e instanceof ResponseException) { // 判斷例外是否為ResponseException
				ResponseException responseException = (ResponseException) e;
				// On error code "-10" the gate flag is set false and the ID_InRecording alert is
				// shown; closing it finishes with RESULT_CANCELED. Returning false keeps the base
				// handler out.
				if (responseException.getErrorResponse().getErrorCode().equals("-10")) {

					loadCameraStatu = false;

					ItemUtil.showAlert(CloudAPListActivity.this, getString(R.string.ID_InRecording), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							setResult(RESULT_CANCELED, null);
							finish();
						}

					});

					return false;
				}
			}

			return super.handleException(e);
		}

		@Override
		protected void onFinishHandle() {
			// Reopens the gate for the next timer tick.
			loadCameraStatu = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
		}

	}

}

/*
 * Reads the settings of the connected camera through CameraService, keeps them in
 * SmartphoneApplication, shows them in the setup widgets and writes edited values back as XML
 * fragments. onResume starts getCameraAllSetupSetting; its doOnSuccess stores general, time, name,
 * AP and model settings in the application and then calls getAllSetupSetting, which fills the
 * views from that state. A Timer posts message ids 1 and 5 to the Handler from setCameraView,
 * which starts GetCameraStatus and GetCameraStatus4in1 to poll SD and camera status. The click
 * listeners edit cameraSetting, carcamcorderSetting and the modified flags, and the save buttons
 * check the fields, confirm in a dialog and run a SmartPhoneAsyncTask. When the network name
 * changes, the open sessions are dismissed one at a time, and RestartScanPolling or remoteControl
 * waits for WifiReceiver to see the new SSID before the camera list opens.
 */
package com.Dalritor.smartphone.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.item.ItemSetup;
import com.Dalritor.smartphone.pojo.AP2;
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.pojo.CxxGeneralSetting;
import com.Dalritor.smartphone.pojo.Site;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.CountryCode;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupAllActivity extends SmartphoneActivity {
	
	/**
	 * Part-number value; onResume compares getPn() with the same literal "A10" to decide, on an
	 * R50, whether the FHD/HD toggle replaces the 1296P toggle.
	 */
	private static final String mPn_TrywinA10 = "A10";

	/**
	 * Part-number values; setUpView compares getPn() with the literal "A09", together with model
	 * "U30", to choose the background of ustream_rbtn.
	 */
	private static final String mPnCarCam = "A03";
	private static final String mPnU30_A09 = "A09";
	
	
	/**
	 * Model names this screen branches on. U30R, R30, R40, R50 and R60 form the car camcorder
	 * group that uses the ID_PJ_Prefix network prefix, C120 and C200 use the "C2-" prefix, and
	 * every other model falls back to "U2-". The methods below repeat these comparisons with
	 * string literals.
	 */
	private static final String mModelTypeC120 = "C120";
	private static final String mModelTypeC200 = "C200";
	private static final String mModelTypeUR30 = "U30R";
	private static final String mModelTypeU30 = "U30";
	private static final String mModelTypeR30 = "R30";
	private static final String mModelTypeR40 = "R40";
	private static final String mModelTypeR50 = "R50";
	private static final String mModelTypeR60 = "R60";
	private int adapt;
	/**
	 * Adapter over fillMaps, built at the end of setUpView from the from keys and the to view ids,
	 * with selection turned off.
	 */
	private MyAdapter adapter;

	private String[] mTitle;
	private int[] mImage;
	/**
	 * Labels under the SD split bar; adjustBarAndText writes the car share and the portable share
	 * of SDTotalSpace into them as readable sizes.
	 */
	private TextView mCarSpace;
	private TextView mPortableSpace;
	private ListView mSetUpList;

	/**
	 * Shared by exitHandle and the confirm2Save* methods; each call replaces it, so the button
	 * listeners of a dialog close whichever dialog was built last.
	 */
	private Dialog dialog;
	private Button info_btn;
	private Button reset_btn;
	private Button go_cloud_btn;
	private Button edit_btn;
	private WebView webView;

	/**
	 * Action of the latest remoteControl or dismiss task. The doOnSuccess and handleException
	 * callbacks of those tasks branch on this field, not on an argument, so it must be set before
	 * the task starts and must not change while it runs.
	 */
	private Constants.RemoteControlAction mAction;

	String mCurrentCameraIp;
	/**
	 * mBaseResponse holds the response of the main request of a task; mBaseResponse0 holds the
	 * response of the cloud/AP request, so the cloud save handlers can tell whether that first
	 * request was accepted before a later one failed.
	 */
	private BaseResponse mBaseResponse;
	private BaseResponse mBaseResponse0;
	/**
	 * Load gates for the two polls. The handler starts a new poll only while its flag is true;
	 * doInBackground clears it and the result callbacks set it again, so at most one poll of each
	 * kind is in flight.
	 */
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;
	/**
	 * Latest poll tasks; onPause, exitHandle and beforeRescanAction cancel them and set them to
	 * null.
	 */
	private GetCameraStatus mGetCameraStatus;
	private GetCameraStatus4in1 mGetCameraStatus4in1;

	/**
	 * Firmware language codes that parseSupportLanguage found in the language table, in the order
	 * the firmware listed them; the two arrays below are filled from it.
	 */
	private List<String> mFwSupportLanguageList;
	private static String[] mFwSupportLanguageTemp;
	/**
	 * mFwSupportLanguage holds the codes sent to the camera and mFwLanguageStrings the names shown
	 * on language_btn; entry i of one belongs to entry i of the other, and language_idx indexes
	 * both. Being static, a new instance of this activity starts with the arrays of the previous
	 * one until getCameraAllSetupSetting fills them again.
	 */
	private static String[] mFwSupportLanguage;
	private static String[] mFwLanguageStrings;
	/**
	 * Comma separated language codes reported by the camera; an empty value makes
	 * getCameraAllSetupSetting copy the full ApiConstant tables instead.
	 */
	private String msupportLanguage;
	private int language_idx;

	/**
	 * Power line frequency of the phone's country, such as "60HZ", set in each onResume; it falls
	 * back to "50HZ" when the country is not found.
	 */
	private String mPowerFrequencyInMobileLocale;

	private int[] to;
	/**
	 * Keys of one AP map in fillMaps: ssid, password, cloud_active and cipher;
	 * ifneed2saveap_fromcloudap writes maps with these keys.
	 */
	private String[] from;
	/**
	 * Keys of one site map in fillMapsSites, always used by index: 0 active, 1 username, 2
	 * password, 3 to 7 token and channel data, 8 to 10 file transfer data, 11 the new-account
	 * flag, 12 status, 13 email, 14 time zone.
	 */
	private String[] fromSite;
	private List<HashMap<String, String>> fillMaps;
	/**
	 * One map per cloud site in the camera's order. Index 0 and 1 are read and written directly by
	 * the listeners and the save code, so those need a load that filled at least two entries.
	 */
	private List<HashMap<String, String>> fillMapsSites;
	/**
	 * Camera this screen talks to; its IP and port feed every reload, and its name is updated
	 * after each successful save.
	 */
	private Camera mCamera;
	/**
	 * Name and MAC of the camera from the last load, mirrored in the application through
	 * setCameraMacAndId.
	 */
	Camera camera2;
	/**
	 * Cameras with open sessions. The dismiss tasks remove the last entry before each request, so
	 * the list shrinks to empty as the sessions close.
	 */
	private List<Camera> mCameraList;
	private CameraAP mCameraAP;
	private List<CameraAP> mCameraAPList;
	private CameraService mCameraService;
	/**
	 * cameraSetting is the general setting object the listeners edit and the save tasks send.
	 * cameraSettingTmp is read only by GetCameraStatus when a card appears; its SDPercentForCar
	 * value tells callCameraFormatSD whether to send the SD split with the format command.
	 */
	CameraGeneralSetting cameraSetting;
	CameraGeneralSetting cameraSettingTmp;
	private CameraTimeSetting timeSetting;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraStatus mCameraStatus;
	private ItemSetup mItemSetup;
	/**
	 * Static, so when several status or load tasks fail with -10 at the same time the recording
	 * alert appears once; the alert's button clears it again.
	 */
	private static boolean isShowingRecordingExit = false;

	/**
	 * Status poll timer. onResume creates it, and onPause, beforeRescanAction, exitHandle and the
	 * cloud AP buttons cancel it and set it to null, so every use checks for null first.
	 */
	private Timer timer;
	/**
	 * Main-thread handler built in setCameraView; the timer threads only post message ids to it,
	 * so the polls are started from the UI thread.
	 */
	private Handler handler;
	private InputMethodManager imm;
	private Intent intent;
	private JSONObject jArray;
	private JSONArray jsonArray;

	/**
	 * Static so the background loops in remoteControl and RestartScanPolling can start scans; set
	 * in onCreate.
	 */
	private static WifiManager wifiManager;
	private WifiInfo wifiInfo;
	/**
	 * Registered in onResume and unregistered in onPause.
	 */
	private WifiReceiver receiverWifi;
	/**
	 * Network name of the camera including the model prefix; the save tasks send it and
	 * WifiReceiver looks for it among scan results after a rename.
	 */
	private String wifi_id;
	private EditText wifiid_et;
	/**
	 * MAC text of the camera; when no camera ID is known, its characters after the sixth give
	 * cameraIdLast6Char.
	 */
	private String camera_id;
	private EditText camera_name_et;

	private ToggleButton ustream_rbtn;
	private RadioButton sensr_rbtn;
	private RadioButton seedonk_rbtn;
	private RadioButton yoics_rbtn;

	private ToggleButton new_account_ustream_btn;
	private ToggleButton new_account_sensr_btn;
	private ToggleButton new_account_yoics_btn;

	/**
	 * Whether the new-account fields of site 0 are shown; toggled by its new-account button and
	 * set from the site's new flag when loaded.
	 */
	private boolean bShowUstreamEmailLL = false;
	private LinearLayout ustreamEmailLL;
	private LinearLayout ustreamConfirmPassword;
	private EditText email_et_ustream;
	private EditText username_et_ustream;
	private EditText confirm_ustream_password_et;
	private EditText password_et_ustream;
	private String ustream_comfirmPassword;

	private boolean bShowSensrnewaccount = false;
	private LinearLayout sensrConfirmPassword;
	private EditText username_et_sensr;
	private EditText confirm_sensr_password_et;
	private EditText password_et_sensr;
	private String sensr_comfirmPassword;

	private boolean bShowyoicsnewaccount = false;
	private EditText username_et_unieyecloud;
	private EditText password_et_unieyecloud;
	private EditText username_et_yoics;
	private EditText password_et_yoics;

	private EditText et_email;
	private EditText password_et;
	private EditText comfirm_password_et;
	private String password;
	private String comfirmPassword;
	private EditText u2_et;
	private EditText u2_et_p2;

	private String saved_ustream_username;
	private String saved_ustream_password;
	private String saved_ustream_email;
	private String saved_ustream_active_status;
	private String saved_ustream_new_status;

	private String saved_sensr_username;
	private String saved_sensr_password;
	private String saved_sensr_active_status;
	private String saved_sensr_new_status;
	private String saved_yoics_username;
	private String saved_yoics_password;
	private String saved_yoics_active_status;
	private String saved_yoics_new_status;

	/**
	 * True from the OK in formatSD until three seconds after the format result; ChangeTabReceiver
	 * ignores tab changes while it is set.
	 */
	private boolean bFormating = false;
	private int videoRevolutionCount = 0;
	private int photoRevolutionCount = 0;
	private String cameraBattery;
	/**
	 * Failed status polls in a row; both poll kinds share this counter, up to ten connection
	 * failures are absorbed without a message, and a success resets it to 0.
	 */
	private int cntGetCameraStatusFail = 0;
	/**
	 * Navigation flags read by later callbacks. The first makes remoteControl's LOGOUT callbacks
	 * open the camera list instead of leaving the app. The other two are set before a save-all
	 * click so a successful or cancelled save continues to the camera list or to the next tab.
	 */
	static boolean toCameraCloudNScanListActivityflag = false;
	static boolean savetoCameraCloudNScanListActivityflag = false;
	static boolean savetoChangeTabflag = false;


	/**
	 * Format progress taken from the camera status, "0" while the format runs; callCameraFormatSD
	 * resets it to "0" and GetCameraStatus.doOnSuccess overwrites it.
	 */
	private String formatstatus;
	/**
	 * Rounds of one second the format loop waits at most; reset to 5 for each format.
	 */
	private int formatTimeOutCount = 5;

	/**
	 * Date and time being edited. mMonth is 0 based like Calendar, and the save tasks add 1 before
	 * sending. mYear 0 means no time has been loaded, and then no <Time> block is sent.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	/**
	 * Set before each scan this app starts; WifiReceiver handles scan results only while it is set
	 * and clears it, so system scans are ignored.
	 */
	private boolean isScanByApp = false;
	/**
	 * Set by WifiReceiver after every handled scan result; the polling loops clear it and start
	 * the next scan.
	 */
	private boolean reStartScanflag = false;
	/**
	 * Set when a polling loop gives up after 30 rounds; together with reStartScanflag it decides
	 * whether the camera-not-found toast appears.
	 */
	private boolean ScanTimeOutflag = false;
	/**
	 * Set by WifiReceiver once the renamed camera's SSID shows up; ends the polling loops.
	 */
	private boolean go2Scanlistflag = false;
	/**
	 * Rounds of one second the polling loops have waited; compared with 30.
	 */
	private int scan_loopcount = 0;
	/**
	 * Set when the camera's network name changed and the phone must find it again; remoteControl's
	 * LOGOUT path then waits for the new SSID and opens the camera list instead of leaving the
	 * app.
	 */
	private boolean isBack2CameraScan = false;

	private Button date_btn;
	private Button time_btn;
	private Button sync_time_btn;
	private Button format_btn;
	private Button language_btn;
	private Button ok_btn;
	private Button r40_save_all_ok_btn;
	private Button save_carcam_btn;
	private Button save_id_btn;
	private Button save_to_camera_btn;

	private ToggleButton auto_recording_tbtn;
	private ToggleButton delayed_shutdown_tbtn;
	private ToggleButton gSensorH_tbtn;
	private ToggleButton gSensorL_tbtn;
	private ToggleButton gSensorOff_tbtn;
	private ToggleButton lcdTimeout_tbtn;
	private ToggleButton motion_detector_tbtn;
	private ToggleButton night_mode_tbtn;
	private ToggleButton record_interval_tbtn;
	private ToggleButton resolution_1296p_1080p;
	private ToggleButton resolution_resolution_fhd_hd;
	private ToggleButton self_timer_tbtn;
	private ToggleButton sound_tbtn;
	private ToggleButton time_lapse_tbtn;
	private ToggleButton voice_recording_tbtn;

	private LinearLayout carCamLL;
	private LinearLayout cloudAPLL;
	private LinearLayout cxxLL;
	private LinearLayout resolution_1296p_LL;
	private ImageView resolution_1296p_line;
	private LinearLayout sound_tv_formatLL;
	private LinearLayout time_lapse_LL;
	private ImageView time_lapse_line;
	private ImageView imagelock;
	private SeekBar mSeekBar;

	/**
	 * Selection state of the four cloud site buttons; the site listeners keep at most one of them
	 * true.
	 */
	private boolean bUstreamChecked = false;
	private boolean bSensrChecked = false;
	private boolean bSeedonkChecked = false;
	private boolean bYoicsChecked = false;

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraIdTask;

	/**
	 * Set before CloudAPListActivity starts so the onResume after its return skips the full
	 * reload, which would replace the AP list that onActivityResult has just rebuilt; onResume
	 * clears it.
	 */
	private boolean getSetup = false;

	/**
	 * Default name suffix of this camera, taken from the camera ID without its prefix or from
	 * camera_id; most ID checks do not count a typed name equal to it as a change.
	 */
	private String cameraIdLast6Char;

	/**
	 * Shows the active cloud AP's SSID or the ID_Click2AddCloudAP prompt; several checks compare
	 * its text with that prompt to tell whether a cloud AP is set.
	 */
	private TextView cloudAP_ssid_text;
	/**
	 * Values that ifneed2saveap_fromcloudap writes into fillMaps for the AP it looks for.
	 */
	private String back_cloudap_ssid;
	private String back_cloudap_password;
	private String back_cloudap_cloudactive;
	private String back_cloudap_cipher;
	/**
	 * Active cloud AP from the last CloudAPListActivity result, sent back as extras when the list
	 * opens again; null when no AP is active.
	 */
	private AP2 cloudAPtemp;
	List<AP2> global_apList;
	/**
	 * AP mode data from the camera. The save2camera_* builders write its AP list, so it must be
	 * loaded before any cloud save or AP list result.
	 */
	private APModeInfo2 apModeInfo;
	/**
	 * Most APs written into one cloud setting XML; longer lists are cut to their first 20 entries.
	 */
	private int MAX_CLOUD_AP_LIST_SIZE = 20;
	private int ap2_listsavenum = 0;
	private boolean bsaveaplist_2orig = false;
	private int saved_active_ap_index;
	/**
	 * SSID of the active cloud AP as last loaded, or the add prompt when there is none;
	 * resetCloudErrorStatus compares the label with it.
	 */
	private String saved_ap_ssid;

	private String ap_status = "";
	/**
	 * Network name read from the camera on the last load, with prefix. An empty value means no
	 * name is known yet, and the ID checks then report no change.
	 */
	private String wifi_id_last_save = "";

	/**
	 * Last cloud error shown by checkCloudInfoIfError, -1 to -4, or 0; resetCloudErrorStatus
	 * clears the matching status and sets it back to 0.
	 */
	private int cloudErrorCode = 0;
	private int TIME_SETTING = 0;
	/**
	 * Request code for CloudAPListActivity; it has the same value as TIME_SETTING, and
	 * onActivityResult checks only this one.
	 */
	private int CLOUDAP_SETTING = 0;

	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSettingTask;
	private SmartPhoneAsyncTask<Void, Void, JSONObject> mSensrLoginTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera4GoCloud;
	private SmartPhoneAsyncTask<Void, Void, Void> mRestartScanPollingCameraAP;

	private SmartPhoneAsyncTask<Void, Void, Object> mGetWifiIDTask;
	private SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting> mGetCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAPModeSettingTask;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSetupSettingTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSaveAPModeSettingTask;
	private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetup2Task;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
	
	private ToggleButton tv_system_tbtn;
	private ToggleButton slow_motion_tbtn;
	
	/**
	 * bSaving is true while a setup save runs and bSaving_Cloud while a cloud save runs;
	 * SaveCloudSetting and SaveCloudSettingR40 do nothing while bSaving_Cloud is set.
	 */
	private boolean bSaving = false;
	private boolean bSaving_Cloud = false;
	/**
	 * Set by the date, time and sync listeners; the save tasks add the <Time> block only when it
	 * is set.
	 */
	private boolean bTimeEverModified = false;

	/**
	 * Host activity that owns the tabs and the header buttons; resolved again in onResume.
	 */
	private PhoneMainActivity mPhoneMainActivity;

	private int ok_btn_width = 0;
	private int ok_btn_height = 0;

	/**
	 * When set, a cloud save whose first request succeeds with no sessions in mCameraList also
	 * sends GOCLOUD; the save handlers clear it on failure.
	 */
	private boolean bGoCloud = false;
	/**
	 * Set after a reset to defaults succeeds; the next getAllSetupSetting or getWifiId reports the
	 * result and clears it.
	 */
	private boolean isResetDefaulted = false;
	/**
	 * Language index used when the camera's language is not in mFwSupportLanguage; the arrays need
	 * at least six entries for it.
	 */
	private int DEFAULT_LANGUAGE_IDX = 5;
	
	/**
	 * Last SD state seen by GetCameraStatus, "0" or "1"; comparing it with the new state detects a
	 * card being inserted or removed.
	 */
	String sd = "0";
	/**
	 * Card size reported by the camera; set when a card appears and set to 0 when it is removed.
	 */
	int SDTotalSpace = 0;
	/**
	 * Car share of the card in percent, kept between 20 and 80; the seek bar's progress is the
	 * portable share, 100 minus this.
	 */
	int SDPercentForCar = 50;
	
	private Button save_cxx_btn;
	private CxxGeneralSetting cxxSetupSetting;
	
	/**
	 * Car camcorder settings edited by the car listeners; the save tasks and
	 * checkSetupItemIfModify read it whatever the model.
	 */
	private CarCamcorderGeneralSetting carcamcorderSetting;
	
	/**
	 * Whether ChangeTabReceiver may act; cleared in onResume and when an R40 save starts, set
	 * again 2.5 s after resume or when that save ends.
	 */
	private boolean canChangeTabFlag = false;

	/**
	 * Time of the first back press and the presses counted since then, for checkIfBackHomePage.
	 */
	private long nStartClickBackTime = 0L;
	private int nCountClickBack = 0;

	// update when time/date is changed
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Called when the date picker is confirmed; monthOfYear is 0 based like mMonth.
		// bAnyModified marks the page as edited and bTimeEverModified makes the next save include
		// the <Time> block.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
			bAnyModified = true;
			bTimeEverModified = true;
		}
	};

	/**
	 * Same as the date listener for hour and minute; hourOfDay is 0 to 23, and updateDisplay turns
	 * it into a 12-hour label.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
			bAnyModified = true;
			bTimeEverModified = true;
		}
	};
	/**
	 * bIDModified is true when the network name differs from the one last read, which makes a save
	 * close the sessions and scan for the new name. bAnyModified is set by the edit listeners and
	 * cleared after a successful save.
	 */
	private boolean bIDModified = false;
	private boolean bAnyModified = false;


	/**
	 * Set by the account text watchers; SaveCloudSetting sends the cloud XML only when it is set,
	 * and reset_cloudsetting_ui clears it.
	 */
	private boolean bAnyModified_Cloud = false;

	/**
	 * Ids for showDialog; onCreateDialog builds the picker for an id once and onPrepareDialog
	 * loads the current values into it each time it opens.
	 */
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;

	private final View.OnClickListener clickDateBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The first call goes through onCreateDialog, later ones through onPrepareDialog, so
			// the picker shows mYear, mMonth and mDay.
			showDialog(DATE_DIALOG_ID);
		}
	};

	private final View.OnClickListener clickTimeBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(TIME_DIALOG_ID);
		}
	};

	private final View.OnClickListener clickSyncTimeBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Copies the phone clock into the edit fields; the month stays 0 based as Calendar
			// returns it. bTimeEverModified makes the next save write the <Time> block, while
			// bAnyModified is left as it is.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
			bTimeEverModified = true;
			updateDisplay();
		}
	};
/************************************************************************************************************************************************/		
/**
 * sites of setup, such as Ustream and Sensr:
 * the new-account region is shown or hidden by these listeners
 */

	// shows/hides the Ustream new-account fields
	private final View.OnClickListener clickUstreamNewAccountBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Shows or hides the new-account area of site 0 and stores the choice as "1" or "0"
			// under the new key, fromSite[11], so SaveCloudSetting and the XML builder see it.
			// fillMapsSites must already hold site 0.
			bShowUstreamEmailLL = !bShowUstreamEmailLL;
			if (bShowUstreamEmailLL) {
				ustreamEmailLL.setVisibility(View.VISIBLE);
				ustreamConfirmPassword.setVisibility(View.VISIBLE);
				fillMapsSites.get(0).put(fromSite[11], "1");
			} else {
				ustreamEmailLL.setVisibility(View.GONE);
				ustreamConfirmPassword.setVisibility(View.GONE);
				fillMapsSites.get(0).put(fromSite[11], "0");
			}
		}
	};

	// shows/hides the Sensr new-account fields
	private final View.OnClickListener clickSensrNewAccountBtnListener = new View.OnClickListener() {
		// Same as above for site 1, which has only a confirm-password row.
		public void onClick(View v) {
			bShowSensrnewaccount = !bShowSensrnewaccount;
			if (bShowSensrnewaccount) {
				sensrConfirmPassword.setVisibility(View.VISIBLE);
				fillMapsSites.get(1).put(fromSite[11], "1");
			} else {
				sensrConfirmPassword.setVisibility(View.GONE);
				fillMapsSites.get(1).put(fromSite[11], "0");
			}
		}
	};

	private final View.OnClickListener clickYoicsNewAccountBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	// ==========================================================================================================
	// Ustream
	// ==========================================================================================================
	private final View.OnClickListener clickUstreamBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	
	// ==========================================================================================================
	// Sensr
	// ==========================================================================================================
	private final View.OnClickListener clickSensrBtnListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Keeps the four site buttons exclusive: the site-1 state flips and the others are
			// cleared. The active key is written as "1" or "0" for site 1 and as "0" for site 0,
			// so clicking twice leaves no site active.
			bSensrChecked = !bSensrChecked;
			bUstreamChecked = false;
			bSeedonkChecked = false;
			bYoicsChecked = false;			

			ustream_rbtn.setChecked(false);

			if (bSensrChecked) {
				sensr_rbtn.setChecked(true);
				fillMapsSites.get(1).put(fromSite[0], "1");
			} else {
				sensr_rbtn.setChecked(false);
				fillMapsSites.get(1).put(fromSite[0], "0");
			}

			seedonk_rbtn.setChecked(false);
			yoics_rbtn.setChecked(false);
			// uncheck Ustream
			fillMapsSites.get(0).put(fromSite[0], "0");
		}
	};

	// ==========================================================================================================
	// Seedonk
	// ==========================================================================================================
	private final View.OnClickListener clickSeedonkBtnListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Changes only the radio buttons and flags; unlike the site-1 listener it writes
			// nothing to fillMapsSites.
			bSeedonkChecked = !bSeedonkChecked;
			bUstreamChecked = false;
			bSensrChecked = false;
			bYoicsChecked = false;
			
			ustream_rbtn.setChecked(false);
			sensr_rbtn.setChecked(false);
			if (bSeedonkChecked) {
				seedonk_rbtn.setChecked(true);
			} else
				seedonk_rbtn.setChecked(false);

			yoics_rbtn.setChecked(false);

		}
	};

	// ==========================================================================================================
	// Yoics
	// ==========================================================================================================
	private final View.OnClickListener clickYoicsBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Like the listener above, changes only the radio buttons and flags.
			bYoicsChecked = !bYoicsChecked;
			bUstreamChecked = false;
			bSensrChecked = false;
			bSeedonkChecked = false;
			
			ustream_rbtn.setChecked(false);
			sensr_rbtn.setChecked(false);
			seedonk_rbtn.setChecked(false);

			if (bYoicsChecked) {
				yoics_rbtn.setChecked(true);
			} else
				yoics_rbtn.setChecked(false);
			
		}
	};	
	
/************************************************************************************************************************************************/		
	
	// ==========================================================================================================
	// "Edit" button default click listener
	// ==========================================================================================================
	private boolean fromcloudapback = false;

	private final View.OnClickListener clickEditBtnListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Stops status polling while the AP list screen is in front; onResume builds a new
			// timer when this screen returns.
			if( timer != null ){
				timer.cancel();
				timer = null;
			}
			
			// Keeps the coming onResume from reloading all settings, which would overwrite the AP
			// list that onActivityResult rebuilds.
			getSetup = true;

			final Intent in = new Intent();
			
			// Passes the current active cloud AP so the list screen can show it; with no active AP
			// the intent carries no extras.
			if (cloudAPtemp != null)
			{
				in.putExtra("SSID", cloudAPtemp.getSSID());
				in.putExtra("PASSWORD", cloudAPtemp.getPassword());
				in.putExtra("CIPHER", cloudAPtemp.getCipher());
				in.putExtra("CloudACTIVE", cloudAPtemp.getCloudActive());
			}
			in.setClass(SetupAllActivity.this, CloudAPListActivity.class);
			
			// The chosen list comes back through the CLOUDAPLIST preference, read in
			// onActivityResult, not through the result intent.
			startActivityForResult(in, CLOUDAP_SETTING );
		}
	};
	
	// ==========================================================================================================
	// "Reset" button default click listener
	// ==========================================================================================================
	private final View.OnClickListener clickResetBtnListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Asks for confirmation first; see defaultSetting and callCameraDefaultSetting.
			defaultSetting();

		}
	};
	

    private final View.OnClickListener clickSoundBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // The toggle meaning depends on the phone locale: in ru_RU a checked toggle stores
            // OFF, in every other locale it stores ON. getAllSetupSetting sets the toggle with the
            // same inversion, so the value round-trips. Example: camera sound ON in ru_RU shows
            // the toggle unchecked, and one click checks it and stores OFF.
            String language = Locale.getDefault().toString();
            Log.d("dh", "Locale.getDefault():" + Locale.getDefault().toString());
            if (language.equals("ru_RU")) {
                if (sound_tbtn.isChecked()) {
                    Log.d("dh", "sound_tbtn:ru_RU off");
                    cameraSetting.getCameraGeneralSetting().setSound("OFF");
                } else {
                    Log.d("dh", "sound_tbtn:ru_RU on");
                    cameraSetting.getCameraGeneralSetting().setSound("ON");
                }
            } else {
                if (sound_tbtn.isChecked()) {
                    Log.d("dh", "sound_tbtn:on");
                    cameraSetting.getCameraGeneralSetting().setSound("ON");
                } else {
                    Log.d("dh", "sound_tbtn:off");
                    cameraSetting.getCameraGeneralSetting().setSound("OFF");
                }
            }
        }
    };

    private final View.OnClickListener clickTVSystemBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // Checked stores "60HZ", unchecked "50HZ"; the save tasks send it as TVSystem.
            if (tv_system_tbtn.isChecked()) {
                cameraSetting.getCameraGeneralSetting().setTVSystem("60HZ");
            } else {
                cameraSetting.getCameraGeneralSetting().setTVSystem("50HZ");
            }
        }
    };

    private final View.OnClickListener clickAutoRecordingBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // Writes "ON" or "OFF" into carcamcorderSetting, which the car save tasks send as
            // AUTO_RECORDING.
            if (auto_recording_tbtn.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setAutoRecording("ON");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setAutoRecording("OFF");
            }
        }
    };

    private final View.OnClickListener clickMotionDetectorBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // Motion detection and time lapse exclude each other: turning motion detection on also
            // clears the time-lapse toggle and stores its OFF value. Turning it off leaves time
            // lapse unchanged.
            if (motion_detector_tbtn.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setMotionDetector("ON");
                time_lapse_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setTime_lapse("OFF");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setMotionDetector("OFF");

            }
        }
    };

    private final View.OnClickListener clickVoiceRecordBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // Stores "ON" or "OFF" for VOICE_RECORDING.
            if (voice_recording_tbtn.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setVoiceRecording("ON");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setVoiceRecording("OFF");
            }
        }
    };

    private final View.OnClickListener clickLcdTimeOutBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // Stores "ON" or "OFF" for LCD_TIMEOUT.
            if (lcdTimeout_tbtn.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setLcdTimeOut("ON");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setLcdTimeOut("OFF");
            }
        }
    };

    private final View.OnClickListener clickResolution_1296p_1080pBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // Checked stores "1296P" and shows a warning that the phone may not play it; unchecked
            // falls back to "FHD". onResume decides whether this toggle or the FHD/HD toggle is
            // visible.
            if (resolution_1296p_1080p.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setResolution("1296P");
                ItemUtil.showAlert(SetupAllActivity.this,
                        getString(R.string.ID_MobileMayNotSupportSuperHD),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setResolution("FHD");
            }
        }
    };

    private final View.OnClickListener clickResolution_fhd_hdBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // Checked stores "FHD", unchecked "HD30"; shown on an R50 with part number A10 in
            // place of the 1296P toggle.
            if (resolution_resolution_fhd_hd.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setResolution("FHD");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setResolution("HD30");
            }

        }
    };

    private final View.OnClickListener clickTimelapseBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // Turning time lapse on clears motion detection, the mirror of the motion detector
            // listener.
            if (time_lapse_tbtn.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setTime_lapse("ON");
                motion_detector_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setMotionDetector("OFF");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setTime_lapse("OFF");

            }
        }
    };

    private final View.OnClickListener clickDelayedShutdownBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
            // Checked stores "10SEC", unchecked "OFF"; the load code maps any value other than OFF
            // back to 10SEC.
            if (delayed_shutdown_tbtn.isChecked()) {
                carcamcorderSetting.getCarCamGeneralSetting().setDelayedShutdown("10SEC");
            } else {
                carcamcorderSetting.getCarCamGeneralSetting().setDelayedShutdown("OFF");
            }
        }
    };

    private final View.OnClickListener clickgSensorOff_BbtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("ModaLog",
                    "clickgSensorOff_BbtnListener,gSensorOff_tbtn.isChecked="
                            + gSensorOff_tbtn.isChecked() + " gSensorOff_tbtn.isChecked= " + gSensorH_tbtn.isChecked() + " gSensorL_tbtn.isChecked=" + gSensorL_tbtn.isChecked());
            // The three G-sensor buttons act as a radio group: both branches check this button and
            // clear the other two, so clicking the selected button cannot leave all three off. The
            // value goes into carcamcorderSetting, and checkSetupItemIfModify finds the change by
            // comparing it with getGSensor().
            if (gSensorOff_tbtn.isChecked()) {
                gSensorOff_tbtn.setChecked(true);
                gSensorH_tbtn.setChecked(false);
                gSensorL_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setGsensor("OFF");
            } else {
                gSensorOff_tbtn.setChecked(true);
                gSensorH_tbtn.setChecked(false);
                gSensorL_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setGsensor("OFF");
            }

        }
    };

    private final View.OnClickListener clickgSensorH_BbtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("ModaLog",
                    "clickgSensorH_BbtnListener,gSensorOff_tbtn.isChecked="
                            + gSensorOff_tbtn.isChecked() + " gSensorOff_tbtn.isChecked= " + gSensorH_tbtn.isChecked() + " gSensorL_tbtn.isChecked=" + gSensorL_tbtn.isChecked());
            // Same radio behaviour for the H level.
            if (gSensorH_tbtn.isChecked()) {
                gSensorH_tbtn.setChecked(true);
                gSensorOff_tbtn.setChecked(false);
                gSensorL_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setGsensor("H");
            } else {
                gSensorH_tbtn.setChecked(true);
                gSensorOff_tbtn.setChecked(false);
                gSensorL_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setGsensor("H");

            }

        }
    };
    private final View.OnClickListener clickgSensorL_BbtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("ModaLog",
                    "clickgSensorL_BbtnListener,gSensorOff_tbtn.isChecked="
                            + gSensorOff_tbtn.isChecked() + " gSensorOff_tbtn.isChecked= " + gSensorH_tbtn.isChecked() + " gSensorL_tbtn.isChecked=" + gSensorL_tbtn.isChecked());
            // Same radio behaviour for the L level.
            if (gSensorL_tbtn.isChecked()) {
                gSensorL_tbtn.setChecked(true);
                gSensorH_tbtn.setChecked(false);
                gSensorOff_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setGsensor("L");

            } else {
                gSensorL_tbtn.setChecked(true);
                gSensorH_tbtn.setChecked(false);
                gSensorOff_tbtn.setChecked(false);
                carcamcorderSetting.getCarCamGeneralSetting().setGsensor("L");

            }

        }
    };

    private final View.OnClickListener clickLightBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These toggles only mark the page modified; no value is stored by these listeners.
            bAnyModified = true;
        }
    };

    private final View.OnClickListener clickNightModeBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
        }
    };

    private final View.OnClickListener clickSlowMotionBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
        }
    };

    private final View.OnClickListener clickTimeLapseBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
        }
    };

    private final View.OnClickListener clickSelfTimerBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAnyModified = true;
        }
    };

    private final View.OnClickListener clickSaveIdBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Builds the full network name from the model prefix and the typed name, then decides
            // whether it counts as a change. It does not when nothing was loaded yet, when it
            // equals the last loaded name, or when the typed part equals cameraIdLast6Char.
            // Example with a C120: typing "HALL" gives "C2-HALL"; with "C2-DOOR" loaded before,
            // bIDModified becomes true and the save will rescan.
            if ((mSmartphoneApplication.getModel().equals("U30R")
                    || mSmartphoneApplication.getModel().equals("R30")
                    || mSmartphoneApplication.getModel().equals("R40")
                    || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication
                    .getModel().equals("R60"))) {
                wifi_id = getString(R.string.ID_PJ_Prefix)
                        + camera_name_et.getText().toString();

                if (wifi_id_last_save.equals("")
                        || wifi_id_last_save.equals(wifi_id)
                        || wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()).equals(cameraIdLast6Char)
                ) {
                    bIDModified = false;

                } else {

                    bIDModified = true;
                }

            } else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
                wifi_id = "C2" + "-" + camera_name_et.getText().toString();
                if (wifi_id_last_save.equals("")
                        || wifi_id_last_save.equals(wifi_id)
                        || wifi_id.substring(("C2" + "-").length()).equals(cameraIdLast6Char)
                ) {
                    bIDModified = false;

                } else {

                    bIDModified = true;
                }

            } else {

                wifi_id = "U2" + "-" + camera_name_et.getText().toString();

                if (wifi_id_last_save.equals("")
                        || wifi_id_last_save.equals(wifi_id)
                        || wifi_id.substring(("U2" + "-").length()).equals(cameraIdLast6Char)
                ) {
                    bIDModified = false;
                } else {
                    bIDModified = true;
                }
            }

            // Checks in order: name length 1 to 29, password empty or 4 to 12 characters, then
            // both password fields equal. Example: "abc" fails the length check, while an empty
            // password passes and is sent empty.
            password = password_et.getText().toString();
            comfirmPassword = comfirm_password_et.getText().toString();

            if (camera_name_et.getText().toString().length() < 1
                    || camera_name_et.getText().toString().length() > 29) {

                MyToast.makeText(SetupAllActivity.this,
                        getString(R.string.ID_CameraNameLength4to32), 1)
                        .show();
            } else if ((password_et.getText().toString().length() < 4 && password_et
                    .getText().toString().length() > 0)
                    || password_et.getText().toString().length() > 12) {

                MyToast.makeText(SetupAllActivity.this,
                        getString(R.string.ID_PasswordLength8to63), 1).show();
            } else {
                if (!password.equals(comfirmPassword)) {

                    showNGAlert(getString(R.string.ID_InconsistentPassword));

                } else {
                    // All checks passed; the confirm dialog still requires an email with an @
                    // before anything is sent.
                    confirm2SaveId();
                }

            }

        }
    };

  private final View.OnClickListener clickR40OkBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick ( View v )
    {
      // Only the car camcorder models rebuild wifi_id here; other models keep the name from the
      // last load or edit. Unlike the other ID checks, any difference from wifi_id_last_save
      // counts, even a return to the default suffix.
      if((mSmartphoneApplication.getModel().equals("U30R"))
              || (mSmartphoneApplication.getModel().equals("R30"))
              || (mSmartphoneApplication.getModel().equals("R40"))
              || (mSmartphoneApplication.getModel().equals("R50"))
              || (mSmartphoneApplication.getModel().equals("R60"))
      )
      {
        wifi_id = getString(R.string.ID_PJ_Prefix) + camera_name_et.getText().toString();

        if(!wifi_id_last_save.equals(""))
        {
          if(!wifi_id_last_save.equals(wifi_id))
          {
            bIDModified = true;
          }
          else
          {
            bIDModified = false;
          }
        }
        else
        {
          bIDModified = false;
        }
      }
      Log.d("ModaLog", "SetupAllActivity clickR40OkBtnListener: wifi_id_last_save:" + wifi_id_last_save + ", wifi_id:" + wifi_id  + ", bIDModified:" + bIDModified +
              ",cameraIdLast6Char:" + cameraIdLast6Char);
      password = password_et.getText().toString();
      comfirmPassword = comfirm_password_et.getText().toString();
      // -1 when the email has no @; used below only when a cloud AP is set.
      int pos_et_email = et_email.getText().toString().indexOf("@");
      // Checks in order: name 1 to 29 characters, password empty or 8 to 63 characters, a matching
      // confirmation, and an email when a cloud AP is chosen. Example: a 6-character password is
      // refused here, though the ID and Cxx paths accept it.
      if(camera_name_et.getText().toString().length()<1 || camera_name_et.getText().toString().length()>29)
      {
        MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_CameraNameLength4to32), 1).show();
      }
      else if((password_et.getText().toString().length()<8 && password_et.getText().toString().length()>0) || password_et.getText().toString().length()>63)
      {
        MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_PasswordLength8to63), 1).show();
      }
      else if(!password.equals(comfirmPassword))
      {
        showNGAlert(getString(R.string.ID_InconsistentPassword));
      }
      else if(pos_et_email==-1 && !cloudAP_ssid_text.getText().toString().equals((getString(R.string.ID_Click2AddCloudAP))))
      {
        ItemUtil.showAlertNoBackHandle(SetupAllActivity.this, getString(R.string.ID_AskEmail), getString(R.string.ID_OK), new DialogInterface.OnClickListener(){
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
      }
      else
      {
        // All checks passed. The dialog's OK runs callSetCameraSetupR40Api; its Cancel still
        // carries out a pending move to the camera list or next tab.
        confirm2SaveR40All();
      }
    }
  };

  private final View.OnClickListener clickOkBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick ( View v )
    {
      // Confirms and then sends the general and car settings without the network name or password.
      confirm2Save();
    }
  };

  private final View.OnClickListener clickCarCamOKBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick ( View v )
    {
      // Confirms and then sends only the three car camcorder values.
      confirm2SaveForCarCam();
    }
  };

  private final View.OnClickListener clickCxxOKBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick ( View v )
    {
      // For the C models a change needs both a difference from the last loaded name and a typed
      // suffix other than cameraIdLast6Char; every other model uses the "U2-" prefix with the same
      // rule. Example: last "U2-CAM1" and typed "CAM2" with a different default suffix gives
      // bIDModified true.
      if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200"))
      {
        wifi_id = "C2-" + camera_name_et.getText().toString();

        if(!wifi_id_last_save.equals(""))
        {
          if(!wifi_id_last_save.equals(wifi_id) && !wifi_id.substring("C2-".length()).equals(cameraIdLast6Char))
          {
            bIDModified = true;
          }
          else
          {
            bIDModified = false;
          }
        }
        else
        {
          bIDModified = false;
        }
      }
      else
      {
        wifi_id = "U2-" + camera_name_et.getText().toString();

        if(!wifi_id_last_save.equals(""))
        {
          if(!wifi_id_last_save.equals(wifi_id) && !wifi_id.substring("U2-".length()).equals(cameraIdLast6Char))
          {
            bIDModified = true;
          }
          else
          {
            bIDModified = false;
          }
        }
        else
        {
          bIDModified = false;
        }
      }

      // Same limits as clickSaveIdBtnListener: name 1 to 29, password empty or 4 to 12, and a
      // matching confirmation; no email is asked for.
      password = password_et.getText().toString();
      comfirmPassword = comfirm_password_et.getText().toString();
      if(camera_name_et.getText().toString().length()<1 || camera_name_et.getText().toString().length()>29)
      {
        MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_CameraNameLength4to32), 1).show();
      }
      else if((password_et.getText().toString().length()<4 && password_et.getText().toString().length()>0) || password_et.getText().toString().length()>12)
      {
        MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_PasswordLength8to63), 1).show();
      }
      else if(!password.equals(comfirmPassword))
      {
        showNGAlert(getString(R.string.ID_InconsistentPassword));
      }
      else
      {
        // No confirm dialog on this path; the request is sent at once.
        callCxxSetCameraSetupApi();
      }
    }
  };

  private final View.OnClickListener clickSaveToCameraBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick ( View v )
    {
      // Confirms and then sends only the cloud and AP settings through SaveCloudSettingR40.
      confirm2SaveCloudR40();
    }
  };

  private BroadcastReceiver ChangeTabReceiver = new BroadcastReceiver(){

    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Handles CHANGETABBROADCAST, registered in onResume. Nothing happens before
      // canChangeTabFlag is set or while a format runs. With unsaved edits the R40 save-all path
      // runs with savetoChangeTabflag set, and the tab changes after a successful save or a cancel
      // in its dialog; otherwise the tab changes at once.
      if(canChangeTabFlag)
      {
        if(!bFormating)
        {
          if(checkSetupItemIfModify())
          {
            savetoChangeTabflag = true;
            r40_save_all_ok_btn.performClick();
          }
          else
          {
            mPhoneMainActivity.changeTab();
          }
        }
      }
    }};

  @Override
  protected void onCreate ( Bundle savedInstanceState )
  {
    super.onCreate(savedInstanceState);
    // setUpView uses the main activity for the header, so it is resolved before the views are
    // built.
    mPhoneMainActivity = getPhoneMainActivity();
    mSmartphoneApplication = (SmartphoneApplication) getApplication();
    mCameraService = mSmartphoneApplication.getCameraService();
    wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    wifiInfo = wifiManager.getConnectionInfo();
    // Builds the layout and the listeners once; loading the data starts in onResume.
    setUpView();
  }

  @Override
  protected void onResume ( )
  {
    super.onResume();
    // Blocks tab-change broadcasts until mMyCanChangeTabRunnable runs 2.5 s later, after the
    // reload below has started.
    canChangeTabFlag = false;

    // power frequency from the phone's locale
    String country = Locale.getDefault().getCountry();
    // The phone's two-letter country code picks the power line frequency; an unknown country gives
    // null and the 50HZ default. Example: a country entry whose frequency is 60 gives "60HZ".
    CountryCode cc  = CountryCode.getCountryCodeA2(country);
    if(cc==null)
    {
      mPowerFrequencyInMobileLocale = "50HZ";
    }
    else
    {
      mPowerFrequencyInMobileLocale = cc.getCountryPF()+"HZ";
    }
    Log.i("ModaLog", "SetupAllActivity onResume, country:"+country+", cc:"+cc+", PF:"+mPowerFrequencyInMobileLocale);

    mSmartphoneApplication = (SmartphoneApplication) getApplication();
    mCameraService = mSmartphoneApplication.getCameraService();
    mPhoneMainActivity = getPhoneMainActivity();

    // Sets the toggle and button backgrounds; the drawables are the same for every locale.
    setOnOffIconByLanguage();

    // onPause cancels the timer and drops it, so each resume needs a new one before setTimerTask.
    timer = new Timer();
    // Allows the first status polls; from here on the poll tasks toggle these flags themselves.
    loadCameraStatu = true;
    loadCameraStatu4in1 = true;
    cntGetCameraStatusFail = 0;

    // Both receivers are registered on every resume and unregistered in onPause, so they are never
    // registered twice.
    IntentFilter intentFilter1 = new IntentFilter("CHANGETABBROADCAST");
    registerReceiver(ChangeTabReceiver, intentFilter1);

    receiverWifi = new WifiReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    registerReceiver(receiverWifi, intentFilter);
    mCamera = mSmartphoneApplication.getCamera();

    // use the quad view camera list if there is one
    Log.d("ModaLog", "SetupAllActivity getQuadViewCameraList:" + mSmartphoneApplication.getQuadViewCameraList());
    // Prefers the quad-view list held by the application and copies its entries into mCameraList,
    // so the dismiss tasks removing entries leave the application's list alone; otherwise the
    // service's list is used.
    if(mSmartphoneApplication.getQuadViewCameraList()!=null)
    {
      if(mCameraList==null)
      {
        mCameraList = new ArrayList<Camera>();
      }
      List<Camera> tempCameraList = new ArrayList<Camera>();
      mCameraList.clear();
      for(Camera tempList:mSmartphoneApplication.getQuadViewCameraList())
      {
        mCameraList.add(tempList);
      }
    }
    else{
      mCameraList = mCameraService.getCameraList(false);
    }

    Log.i("ModaLog", "Debuglog: SetupAllActivity: mCameraList="+mCameraList);
    // Skipped right after CloudAPListActivity returns (getSetup set). Otherwise jsonArray is
    // emptied first, because the load appends the camera's APs to it before saving.
    if(!getSetup)
    {
      jsonArray = new JSONArray();
      getCameraAllSetupSetting(mCamera.getIp(), mCamera.getPort());
    }
    getSetup = false;

    // The handler must exist before the timer tasks below, which fire at once with no delay and
    // post to it.
    setCameraView();

      // With open sessions: message 5, status of every camera in mCameraList, every 3 s, and
      // message 1, SD and format status, every second. Without sessions only message 1, every
      // second.
      if(mCameraList != null && mCameraList.size() > 0)
      {
        setTimerTask(5, 0, 3000);
        setTimerTask(1, 0, 1000);
      }
      else
      {
        setTimerTask(1);
      }

    Handler myHandler2 = new Handler();
    // Lets tab-change broadcasts through 2.5 s from now.
    myHandler2.postDelayed(mMyCanChangeTabRunnable,2500);

	Log.d("dh", "Model:"+mSmartphoneApplication.getModel());
	Log.d("dh", "PN:"+mSmartphoneApplication.getPn());
    // An R50 with part number A10 shows the FHD/HD toggle instead of the 1296P one; for every
    // model the resolution row itself is shown.
    if(mSmartphoneApplication.getModel().equals("R50"))
    {
      resolution_1296p_line.setVisibility(View.VISIBLE);
      resolution_1296p_LL.setVisibility(View.VISIBLE);
      if(mSmartphoneApplication.getPn().equals("A10"))
      {
        resolution_1296p_1080p.setVisibility(View.GONE);
        resolution_resolution_fhd_hd.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      resolution_1296p_line.setVisibility(View.VISIBLE);
      resolution_1296p_LL.setVisibility(View.VISIBLE);
    }
	
  }

  public static void hideSoftKeyboard(Activity activity) {
    // Needs a focused view because the window token comes from it; with nothing focused there is
    // no keyboard to hide.
    if (activity.getCurrentFocus() != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0 );
    }
  }

  /**
   * Sets touch listeners on the view tree so that touching outside a text box hides the keyboard.
   * @param view
   */
  public void setupUIforHideKeyboard(View view) {
    // Set up touch listener for non-text box views to hide keyboard.
    if (!(view instanceof EditText)) {
      // Returns false so the touched view still gets the event after the keyboard is hidden.
      view.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          hideSoftKeyboard(SetupAllActivity.this);
          return false;
        }
      });
    }
    // If a layout container, iterate over children and seed recursion.
    if (view instanceof ViewGroup) {
      // Recurses so every non-text view in the tree hides the keyboard when touched.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View innerView = ((ViewGroup) view).getChildAt(i);
        setupUIforHideKeyboard(innerView);
      }
    }
  }

  /**
   * Climbs getParent() until it returns null and returns the last view reached; each parent is
   * cast to View.
   */
  private View getOldestParent(View view)
  {
    View oldestParent = view;
    while ((oldestParent.getParent() != null))
      oldestParent = (View) oldestParent.getParent();
    return oldestParent;
  }

  /**
   * format SD
   */
  private final View.OnClickListener clickFormatBtnListener = new View.OnClickListener()
  {
    @Override
    public void onClick ( View v )
    {
      // Asks for confirmation, then starts the format task.
      formatSD();
    }
  };

  /**
   * Allows tab changes again and opens the camera list screen.
   */
  private Runnable mMytoCameraCloudNScanListActivityRunnable = new Runnable(){
    // Posted 2 s after a successful R40 save started from the back key or the header's Home
    // button.
    public void run()
    {
      canChangeTabFlag = true;
      savetoCameraCloudNScanListActivityflag = false;
      toCameraCloudNScanListActivity();
    }
  };

  /**
   * Allows tab changes again and switches the main activity's tab.
   */

  private Runnable mMytoChangeTabRunnable = new Runnable(){
    // Posted 2 s after a successful R40 save started by a tab-change broadcast.
    public void run()
    {
      canChangeTabFlag = true;
      savetoChangeTabflag = false;
      mPhoneMainActivity.changeTab();
    }
  };

  /**
   * Posted from onResume and after a save that needs no navigation, opening tab-change broadcasts
   * again.
   */
  private Runnable mMyCanChangeTabRunnable = new Runnable(){
    public void run()
    {
      canChangeTabFlag = true;
    }
};

	private void setUpView() {
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.page_setup_all);

		mPhoneMainActivity.setItemTitle(getString(R.string.ID_Setup));
		mPhoneMainActivity.setHeaderBkgImage(R.drawable.bg_top_title_setup);
		mPhoneMainActivity.setBottomBkgImage(R.drawable.bkg_below_bar_setup);

		mPhoneMainActivity.setHeaderLeftBtnText(getString(R.string.ID_Home));
		// The header's left button: with unsaved edits it saves first and continues to the camera
		// list after the save, otherwise it logs out and opens the list.
		mPhoneMainActivity.getLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(checkSetupItemIfModify()){
					savetoCameraCloudNScanListActivityflag=true;
					r40_save_all_ok_btn.performClick();
				}
				else toCameraCloudNScanListActivity();
			}
		});
		// Filled by parseSupportLanguage; created here so its first clear() has a list to work on.
		mFwSupportLanguageList = new ArrayList<String>();
		// Find all buttons and set on-click listeners for them.
		edit_btn = (Button) findViewById(R.id.btnEdit);
		sound_tbtn = (ToggleButton) findViewById(R.id.setup_sound_on_off);
		tv_system_tbtn = (ToggleButton) findViewById(R.id.setup_tv_system);
		auto_recording_tbtn = (ToggleButton) findViewById(R.id.setup_auto_recording_on_off);
		motion_detector_tbtn = (ToggleButton) findViewById(R.id.setup_motion_detector_on_off);
		voice_recording_tbtn = (ToggleButton) findViewById(R.id.setup_voice_recording_on_off);
		delayed_shutdown_tbtn = (ToggleButton) findViewById(R.id.setup_delay_shutdown_on_off);
		time_lapse_tbtn = (ToggleButton) findViewById(R.id.setup_timelapse_on_off);
		time_lapse_line = (ImageView) findViewById(R.id.time_lapse_line);
		time_lapse_LL = (LinearLayout) findViewById(R.id.time_lapse_LL);
		resolution_1296p_line = (ImageView) findViewById(R.id.resolution_1296p_line);
		resolution_1296p_LL = (LinearLayout) findViewById(R.id.resolution_1296p_LL);
		gSensorOff_tbtn = (ToggleButton) findViewById(R.id.gsensor_button_off);
		gSensorH_tbtn = (ToggleButton) findViewById(R.id.gsensor_button_h);
		gSensorL_tbtn = (ToggleButton) findViewById(R.id.gsensor_button_l);
		lcdTimeout_tbtn = (ToggleButton) findViewById(R.id.setup_lcdtimeout);
		resolution_1296p_1080p = (ToggleButton) findViewById(R.id.setup_resolution_1296p_1080p);
		resolution_resolution_fhd_hd = (ToggleButton) findViewById(R.id.setup_resolution_fhd_hd);
		save_id_btn = (Button) findViewById(R.id.setup_id_ok);
		reset_btn = (Button) findViewById(R.id.setup_reset);
		format_btn = (Button) findViewById(R.id.setup_format);
		date_btn = (Button) findViewById(R.id.setup_date);
		time_btn = (Button) findViewById(R.id.setup_time);
		sync_time_btn = (Button) findViewById(R.id.btnSyncTime);
		ok_btn = (Button) findViewById(R.id.setup_ok);
		r40_save_all_ok_btn = (Button) findViewById(R.id.setup_r40_save_all);
		mPortableSpace = (TextView) findViewById(R.id.setup_portable_space);
		mCarSpace = (TextView) findViewById(R.id.setup_car_space);
		mSeekBar = (SeekBar) findViewById(R.id.setup_PercentForCar_SeekBar);
		// The progress is the portable share and is kept in 20..80. adjustBarAndText moves the
		// thumb to the clamped value, so dragging to 10 lands on 20 and sets SDPercentForCar to
		// 80. Example: progress 30 gives a car share of 70.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.i("ModaLog", "mSeekBar, onProgressChanged, progress:" + progress + ", fromUser:" + fromUser);
				if(progress < 20)
					progress = 20;
				else if(progress > 80)
					progress = 80;
				adjustBarAndText(progress);
				SDPercentForCar =  100 - progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.i("ModaLog", "mSeekBar, onStartTrackingTouch, progress:" + mSeekBar.getProgress());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.i("ModaLog", "mSeekBar, onStopTrackingTouch, progress:" + mSeekBar.getProgress());
			}
		});
		language_btn = (Button) findViewById(R.id.setup_language);
		// Lists the firmware languages by name with the current one selected; a choice stores the
		// matching code in cameraSetting, which the R40 save sends as LANGUAGE. The arrays come
		// from the first load, so this needs getCameraAllSetupSetting to have finished.
		language_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("ModaLog", "language_btn language_idx="+language_idx);
				AlertDialog ad = new AlertDialog.Builder(SetupAllActivity.this)
						.setSingleChoiceItems(mFwLanguageStrings, language_idx, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								language_idx = which;
								language_btn.setText(mFwLanguageStrings[language_idx]);
								cameraSetting.getCameraGeneralSetting().setLanguage(mFwSupportLanguage[language_idx]);
								dialog.dismiss();
							}
						}).create();

				ad.show();
			}
		});
		mPhoneMainActivity.setHeaderRightBtnText(getString(R.string.ID_Save));
		// The header's Save button runs the same checks and save as r40_save_all_ok_btn.
		mPhoneMainActivity.getRightButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				r40_save_all_ok_btn.performClick();
			}
		});
		mPhoneMainActivity.getRightButton().setBackgroundResource(R.drawable.btn_bg_header_save);
		go_cloud_btn = (Button) findViewById(R.id.setup_go_cloud);
		save_to_camera_btn = (Button) findViewById(R.id.setup_save_to_camera);
		cloudAP_ssid_text = ((TextView) findViewById(R.id.CloudAP_SSID));
		imagelock = ((ImageView) findViewById(R.id.CloudAP_SecuredImage));
		
		edit_btn.setOnClickListener(clickEditBtnListener);
		reset_btn.setOnClickListener(clickResetBtnListener);
		format_btn.setOnClickListener(clickFormatBtnListener);
		
		sound_tbtn.setOnClickListener(clickSoundBtnListener);
		
		tv_system_tbtn.setOnClickListener(clickTVSystemBtnListener);
		
		auto_recording_tbtn.setOnClickListener(clickAutoRecordingBtnListener);
		
		motion_detector_tbtn.setOnClickListener(clickMotionDetectorBtnListener);
		
		voice_recording_tbtn.setOnClickListener(clickVoiceRecordBtnListener);
		
		delayed_shutdown_tbtn.setOnClickListener(clickDelayedShutdownBtnListener);
		
		time_lapse_tbtn.setOnClickListener(clickTimelapseBtnListener);
		
		gSensorOff_tbtn.setOnClickListener(clickgSensorOff_BbtnListener);
		gSensorH_tbtn.setOnClickListener(clickgSensorH_BbtnListener);
		gSensorL_tbtn.setOnClickListener(clickgSensorL_BbtnListener);
		resolution_1296p_1080p.setOnClickListener(clickResolution_1296p_1080pBtnListener);
		resolution_resolution_fhd_hd.setOnClickListener(clickResolution_fhd_hdBtnListener);
		lcdTimeout_tbtn.setOnClickListener(clickLcdTimeOutBtnListener);
		save_id_btn.setOnClickListener(clickSaveIdBtnListener);
		ok_btn.setOnClickListener(clickOkBtnListener);
		r40_save_all_ok_btn.setOnClickListener(clickR40OkBtnListener);
		
		// Only the background of the first site button depends on model U30 with part number A09.
		if(mSmartphoneApplication.getPn().equals("A09")&&mSmartphoneApplication.getModel().equals("U30")) {
			ustream_rbtn = (ToggleButton) findViewById(R.id.option_ustream);
			ustream_rbtn.setBackgroundResource(R.drawable.ico_wochacha);
		}
		else {
			ustream_rbtn = (ToggleButton) findViewById(R.id.option_ustream);
			ustream_rbtn.setBackgroundResource(R.drawable.radio_bg_ustream);
		}
		sensr_rbtn = (RadioButton) findViewById(R.id.option_sensr);
		seedonk_rbtn = (RadioButton) findViewById(R.id.option_seedonk);
		yoics_rbtn = (RadioButton) findViewById(R.id.option_yoics);

		ustream_rbtn.setOnClickListener(clickUstreamBtnListener);
		sensr_rbtn.setOnClickListener(clickSensrBtnListener);
		seedonk_rbtn.setOnClickListener(clickSeedonkBtnListener);
		yoics_rbtn.setOnClickListener(clickYoicsBtnListener);
		u2_et = (EditText) findViewById(R.id.setup_u2);
		u2_et_p2 = (EditText) findViewById(R.id.setup_u2_p2);
		// Starts at the root above u2_et so every non-text view on the page hides the keyboard
		// when touched.
		setupUIforHideKeyboard(getOldestParent(u2_et));
		
		wifiid_et = (EditText) findViewById(R.id.setup_wifiid);
		camera_name_et = (EditText) findViewById(R.id.setup_cameraname);
		password_et = (EditText) findViewById(R.id.setup_password);
		comfirm_password_et = (EditText) findViewById(R.id.setup_comfirm_password);
		confirm_ustream_password_et = (EditText) findViewById(R.id.setup_confirm_ustream);
		confirm_sensr_password_et = (EditText) findViewById(R.id.setup_confirm_sensr);
		// Prefills both password fields with the password stored for this camera; the load can
		// replace them later.
		password_et.setText(mSmartphoneApplication.getCameraPassword());// default
		comfirm_password_et.setText(mSmartphoneApplication.getCameraPassword());// default
		email_et_ustream = (EditText) findViewById(R.id.setup_username_email);
		username_et_ustream = (EditText) findViewById(R.id.setup_username_ustream);
		password_et_ustream = (EditText) findViewById(R.id.setup_password_ustream);
		username_et_unieyecloud = (EditText) findViewById(R.id.setup_username_unieyecloud);
		password_et_unieyecloud = (EditText) findViewById(R.id.setup_password_unieyecloud);
		username_et_sensr = (EditText) findViewById(R.id.setup_email_sensr);
		password_et_sensr = (EditText) findViewById(R.id.setup_password_sensr);
		et_email = (EditText) findViewById(R.id.setup_email);
		username_et_yoics = (EditText) findViewById(R.id.setup_username_yoics);
		password_et_yoics = (EditText) findViewById(R.id.setup_password_yoics);
		save_to_camera_btn.setOnClickListener(clickSaveToCameraBtnListener);
		// Date and time cannot be picked directly; only the sync button changes them.
		date_btn.setClickable(false);
		time_btn.setClickable(false);
		sync_time_btn.setOnClickListener(clickSyncTimeBtnListener);
		cloudAPLL = (LinearLayout) findViewById(R.id.cloudAPLL);
		sound_tv_formatLL = (LinearLayout) findViewById(R.id.setup_sound_tv_format_reset_ll);
		ustreamEmailLL = (LinearLayout) findViewById(R.id.ll_ustream_email);
		ustreamConfirmPassword = (LinearLayout) findViewById(R.id.ll_ustream_confirm_password);
		sensrConfirmPassword = (LinearLayout) findViewById(R.id.ll_sensr_confirm_password);
		new_account_ustream_btn = (ToggleButton) findViewById(R.id.btnUstreamNewAccount);
		new_account_sensr_btn = (ToggleButton) findViewById(R.id.btnSensrNewAccount);
		new_account_yoics_btn = (ToggleButton) findViewById(R.id.btnYoicsNewAccount);
		new_account_ustream_btn.setOnClickListener(clickUstreamNewAccountBtnListener);
		new_account_sensr_btn.setOnClickListener(clickSensrNewAccountBtnListener);
		new_account_yoics_btn.setOnClickListener(clickYoicsNewAccountBtnListener);
		// Same as clickEditBtnListener: stops polling, skips the next reload, and opens the AP
		// list with the current active AP.
		cloudAPLL.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				getSetup = true;
				Intent in = new Intent();
				if(cloudAPtemp!=null){
					in.putExtra("SSID", cloudAPtemp.getSSID());
					in.putExtra("PASSWORD", cloudAPtemp.getPassword());
					in.putExtra("CIPHER", cloudAPtemp.getCipher());
					in.putExtra("CloudACTIVE", cloudAPtemp.getCloudActive());
				}
				in.setClass(SetupAllActivity.this, CloudAPListActivity.class);
				startActivityForResult(in, CLOUDAP_SETTING);
			}
		});
		// Typing in any account field marks the cloud part modified, which SaveCloudSetting
		// requires before it sends anything.
		username_et_ustream.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		password_et_ustream.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				bAnyModified_Cloud = true;
			}
		});
		username_et_unieyecloud.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		password_et_unieyecloud.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				bAnyModified_Cloud = true;
			}
		});
		username_et_sensr.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		password_et_sensr.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		username_et_yoics.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		password_et_yoics.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Focus listeners on the text fields put the cursor at the end when a field gains focus
		// and at the start when it loses it, so a long value shows its beginning while not being
		// edited.
		username_et_yoics.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)username_et_yoics.setSelection(0);
				else username_et_yoics.setSelection(username_et_yoics.getText().toString().length());
			}
		});
		password_et_yoics.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)password_et_yoics.setSelection(0);
				else password_et_yoics.setSelection(password_et_yoics.getText().toString().length());
			}
		});
		username_et_sensr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)username_et_sensr.setSelection(0);
				else username_et_sensr.setSelection(username_et_sensr.getText().toString().length());
			}
		});
		password_et_sensr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)password_et_sensr.setSelection(0);
				else password_et_sensr.setSelection(password_et_sensr.getText().toString().length());
			}
		});

		email_et_ustream.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)email_et_ustream.setSelection(0);
				else email_et_ustream.setSelection(email_et_ustream.getText().toString().length());
			}
		});
		username_et_ustream.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)username_et_ustream.setSelection(0);
				else username_et_ustream.setSelection(username_et_ustream.getText().toString().length());
			}
		});
		password_et_ustream.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)password_et_ustream.setSelection(0);
				else password_et_ustream.setSelection(password_et_ustream.getText().toString().length());
			}
		});
		username_et_unieyecloud.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)username_et_unieyecloud.setSelection(0);
				else username_et_unieyecloud.setSelection(username_et_unieyecloud.getText().toString().length());
			}
		});
		password_et_unieyecloud.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)password_et_unieyecloud.setSelection(0);
				else password_et_unieyecloud.setSelection(password_et_unieyecloud.getText().toString().length());
			}
		});
		// Editing these fields marks the setup as modified.
		camera_name_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		password_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified = true;
				getCurrentFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		comfirm_password_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// While the name field has focus the prefix field u2_et_p2 is enabled; u2_et_p2 hands any
		// focus it gets back to the name field, so the prefix itself cannot be edited.
		camera_name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					camera_name_et.setSelection(0);
					u2_et_p2.setEnabled(false);
					}
				else{ 
					camera_name_et.setSelection(camera_name_et.getText().toString().length());
					u2_et_p2.setEnabled(true);
				}
			}
		});
		u2_et_p2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)camera_name_et.requestFocus();
			}
		});
		password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)password_et.setSelection(0);
				else password_et.setSelection(password_et.getText().toString().length());
			}
		});
		comfirm_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)comfirm_password_et.setSelection(0);
				else comfirm_password_et.setSelection(comfirm_password_et.getText().toString().length());
			}
		});
		confirm_ustream_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)confirm_ustream_password_et.setSelection(0);
				else confirm_ustream_password_et.setSelection(confirm_ustream_password_et.getText().toString().length());
			}
		});
		confirm_sensr_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)confirm_sensr_password_et.setSelection(0);
				else confirm_sensr_password_et.setSelection(confirm_sensr_password_et.getText().toString().length());
			}
		});
		
		// Key tables: fromSite for site maps, from for AP maps, and to for the two grid_item views
		// the adapter fills.
		fromSite = new String[] { "active", "username", "password", "access_token", "mac_key", "created_at", "c_name",
				"ch_id", "ftp_url", "ftp_username", "ftp_pas", "new", "status", "email", "timezone" };
		from = new String[] { "ssid", "password", "cloud_active", "cipher" };
		to = new int[] { R.id.item1, R.id.item2 };
		fillMaps = new ArrayList<HashMap<String, String>>();
		fillMapsSites = new ArrayList<HashMap<String, String>>();
		adapter = new MyAdapter(SetupAllActivity.this, fillMaps, R.layout.grid_item, from, to);
		adapter.enableSelection(false);
		adapter.SetActiveKeyIndex(3);
	}

	@Override
	protected Dialog onCreateDialog( int id )
	{
		AlertDialog result;

		// Builds the picker for the id once; Activity keeps it, and onPrepareDialog refreshes its
		// values on later calls. The time picker uses 12-hour mode (false). Unknown ids return
		// null.
		switch ( id ) {
		case TIME_DIALOG_ID:
			result = new TimePickerDialog( this, mTimeSetListener, mHour, mMinute, false );
			break;
		case DATE_DIALOG_ID:
			result = new DatePickerDialog( this, mDateSetListener, mYear, mMonth, mDay );
			break;
		default:
			result = null;
			break;
		}
		return result;
	}

	@Override
	protected void onPrepareDialog( int id, Dialog dialog ) {
		// Needed because the kept dialog would otherwise show the values from its first opening.
		switch ( id ) {
		case TIME_DIALOG_ID:
			((TimePickerDialog)dialog).updateTime( mHour, mMinute );
			break;
		case DATE_DIALOG_ID:
			((DatePickerDialog)dialog).updateDate( mYear, mMonth, mDay );
			break;
		default:
			break;
		}
	}

	private void SaveCloudSettingR40() {
		// A second click while a cloud save runs is ignored.
		if (bSaving_Cloud == false)			
			callSaveAPModeSettingApiR40();
	}
	
	private void SaveCloudSetting() {

		// Copies the site-0 fields into its map. When username, password, email and the new flag
		// all match the last loaded values, the stored token and channel values are kept; any
		// change clears keys 3 to 7 so old session data is not sent with new credentials. The
		// request goes out only if an account field was edited. Needs the saved_ustream_* fields
		// set by getCloudModeSetting.
		if (bSaving_Cloud == false) {
			if (fillMapsSites.size() >= 1) {
				fillMapsSites.get(0).put(fromSite[1],
						username_et_ustream.getText().toString());
				fillMapsSites.get(0).put(fromSite[2],
						password_et_ustream.getText().toString());
				fillMapsSites.get(0).put(fromSite[13],
						email_et_ustream.getText().toString());
			}

			// Check if there is something modified!
			if (saved_ustream_username
					.equals(fillMapsSites.get(0).get(fromSite[1]))
					&& saved_ustream_password.equals(fillMapsSites.get(0).get(
							fromSite[2]))
					&& saved_ustream_email.equals(fillMapsSites.get(0).get(
							fromSite[13]))
					&& saved_ustream_new_status.equals(fillMapsSites.get(0)
							.get(fromSite[11]))) {
				Log.i("ModaLog",
						"same Ustream username & password. Skip Login & GetChannel!");
			} else {
				fillMapsSites.get(0).put(fromSite[3], "");
				fillMapsSites.get(0).put(fromSite[4], "");
				fillMapsSites.get(0).put(fromSite[5], "");
				fillMapsSites.get(0).put(fromSite[6], "");
				fillMapsSites.get(0).put(fromSite[7], "");
			}

			if (bAnyModified_Cloud)
				callSaveAPModeSettingApi();
		}
	}	
	
	private void SaveJalvotroCarCloudSetting() {
		// Sends the fixed-block cloud XML; unlike the two methods above there is no busy check.
		callSaveJalvotroCarCloudSettingApi();
	}	
	
	/**
	 * Modal alert for mismatched passwords; it closes only through its OK button.
	 */
	private void showPasswordAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);      
		alert.setMessage(getString(R.string.ID_InconsistentPassword))
		.setPositiveButton(getResources().getString(R.string.ID_OK),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				dialog.dismiss();
			}
		}).create();
		alert.setCancelable(false);
		alert.show();	
	}

	private void dismissAllCameras() {
		// Closes one camera session per run and starts itself again from its callbacks until the
		// list is empty. With two or more sessions the last one is restarted (DIRECT_RESTART); the
		// final one is logged out. Example with three: restart index 2, restart index 1, log out
		// index 0, then an empty run returns null and doOnSuccess leaves the app.
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException, InvalidNetworkException {
				if (mCameraList.size() >= 2) 
				{
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;
					final String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					final String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					final String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					// The entry is removed before the request, so a failing camera is not tried
					// again and the chain still ends.
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);    				
					return mBaseResponse;
				} else if (mCameraList.size() > 0) 
				{
					mAction = Constants.RemoteControlAction.LOGOUT;
					final String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					final String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					final String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);    				
					return mBaseResponse;
				} else 
				{
					return null;
				}
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}

			// Failures do not stop the chain: for each known action the next session is dismissed,
			// and after the last one the app logs out and exits as in doOnSuccess. Other actions
			// get the default handling.
			@Override
			protected boolean handleException(Exception ex) 
			{
				boolean handleResult = false;
        		
				if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) 
				{
					if (mCameraList.size() > 0)
						dismissAllCameras();
        			else
        			{
        				// Exit steps shared by all branches: log out, reset the HTTP count, set
        				// FIRSTRUN to true in SETTING_INFO, stop the background service, close the
        				// datagram socket, finish, leave the camera's AP in DIRECT mode, show the
        				// home screen and end the process.
        				mSmartphoneApplication.logout();
    					mCameraService.resetHttpCount();	
    					
    					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
    					settings.edit().putBoolean("FIRSTRUN", true).commit();

    					mSmartphoneApplication.stopBackgroundService();
    					mCameraService.closeDatagramSocket();
    					
    					finish();
    					
    					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
    						CameraCloudNScanListActivity.exitConnectOrigAP();
    					
    					Intent i2 = new Intent(Intent.ACTION_MAIN);

    					i2.addCategory(Intent.CATEGORY_HOME);

    					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					startActivity(i2);
        		
    					// System.exit ends the process right after the home screen is requested,
    					// so nothing after this line runs.
    					System.exit(0);
        			}	
				} 
				else if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) 
				{
					Log.e("ModaLog", "Debuglog: dismissAllCameras handleException DIRECT_RESTART");
					
					if (mCameraList.size() > 0)
						dismissAllCameras();
					else
        			{
        				mSmartphoneApplication.logout();
    					mCameraService.resetHttpCount();	
    					
    					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
    					settings.edit().putBoolean("FIRSTRUN", true).commit();

    					mSmartphoneApplication.stopBackgroundService();
    					mCameraService.closeDatagramSocket();
    					
    					finish();
    					
    					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
    						CameraCloudNScanListActivity.exitConnectOrigAP();
    					
    					Intent i2 = new Intent(Intent.ACTION_MAIN);

    					i2.addCategory(Intent.CATEGORY_HOME);

    					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					startActivity(i2);
        		
    					System.exit(0);
        			}
				} 
				else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) 
				{
					Log.e("ModaLog", "Debuglog: dismissAllCameras handleException LOGOUT");
					
					if (mCameraList.size() > 0)
						dismissAllCameras();
        			else
        			{
        				mSmartphoneApplication.logout();
    					mCameraService.resetHttpCount();	
    					
    					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
    					settings.edit().putBoolean("FIRSTRUN", true).commit();

    					mSmartphoneApplication.stopBackgroundService();
    					mCameraService.closeDatagramSocket();
    					
    					finish();
    					
    					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
    						CameraCloudNScanListActivity.exitConnectOrigAP();
    					
    					Intent i2 = new Intent(Intent.ACTION_MAIN);

    					i2.addCategory(Intent.CATEGORY_HOME);

    					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					startActivity(i2);
        		
    					System.exit(0);
        			}	
				}
				else
				{
					handleResult = super.handleException(ex);
				}
				return handleResult;
			}

			@Override
			protected void doOnSuccess(BaseResponse listResponse) {
				// A null result means no session was left when the task ran; the app exits.
				if (listResponse == null)
				{
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();	
					
					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
					settings.edit().putBoolean("FIRSTRUN", true).commit();

					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					
					finish();
					
					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
						CameraCloudNScanListActivity.exitConnectOrigAP();
					
					Intent i2 = new Intent(Intent.ACTION_MAIN);

					i2.addCategory(Intent.CATEGORY_HOME);

					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i2);
        	
					System.exit(0);
				}
				else if( listResponse.getResultStatus().equals("OK") )
				{
					// On OK the next session is dismissed, or the app exits after the last one; a
					// status other than OK ends the chain without leaving.
					if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) 
					{
						Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess DIRECT_RESTART");

						if (mCameraList.size() > 0)
							dismissAllCameras();
						else
	        			{
	        				mSmartphoneApplication.logout();
	    					mCameraService.resetHttpCount();	
	    					
	    					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
	    					settings.edit().putBoolean("FIRSTRUN", true).commit();

	    					mSmartphoneApplication.stopBackgroundService();
	    					mCameraService.closeDatagramSocket();
	    					
	    					finish();
	    					
	    					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
	    						CameraCloudNScanListActivity.exitConnectOrigAP();
	    					
	    					Intent i2 = new Intent(Intent.ACTION_MAIN);

	    					i2.addCategory(Intent.CATEGORY_HOME);

	    					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					startActivity(i2);
	        		
	    					System.exit(0);
	        			}
					} 
					else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) 
					{
						Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess LOGOUT");

						if (mCameraList.size() > 0)
							dismissAllCameras();
	        			else
	        			{
	        				mSmartphoneApplication.logout();
	    					mCameraService.resetHttpCount();	
	    					
	    					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
	    					settings.edit().putBoolean("FIRSTRUN", true).commit();

	    					mSmartphoneApplication.stopBackgroundService();
	    					mCameraService.closeDatagramSocket();
	    					
	    					finish();
	    					
	    					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
	    						CameraCloudNScanListActivity.exitConnectOrigAP();
	    					
	    					Intent i2 = new Intent(Intent.ACTION_MAIN);

	    					i2.addCategory(Intent.CATEGORY_HOME);

	    					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					startActivity(i2);
	        		
	    					System.exit(0);
	        			}
					}
				}
			}    		
		};
		mDismissCamera.execute();
	}
	
	private void dismissAllCameras4Rescan() {
		// Same one-session-per-run dismissal as dismissAllCameras, but after the last session it
		// calls RestartScanPolling to wait for the renamed camera instead of leaving the app.
		// Every caller starts it only with a non-empty mCameraList.
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException, InvalidNetworkException {
				Log.e("ModaLog", "dismissAllCameras4Rescan doInBackground--->mCameraList.size()=" + mCameraList.size() );
				if (mCameraList.size() >= 2) 
				{
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;
					final String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					final String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					final String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);    				
					return mBaseResponse;
				} else if (mCameraList.size() > 0) 
				{
					mAction = Constants.RemoteControlAction.LOGOUT;
					final String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					final String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					final String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);    				
					return mBaseResponse;
				} else
					return null;
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}

			// A failure still moves on to the next session or to the rescan, so one unreachable
			// camera does not block the rename.
			@Override
			protected boolean handleException(Exception ex) 
			{
				boolean handleResult = false;
				
				Log.e("ModaLog", "dismissAllCameras4Rescan handleException ex=" + ex);
					if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) 
					{
						Log.e("ModaLog", "dismissAllCameras4Rescan handleException DIRECT_RESTART");
						if (mCameraList.size() > 0)
							dismissAllCameras4Rescan();
	        			else
	        			{
	        				Log.d("ModaLog", "dismissAllCameras4Rescan handleException DIRECT_RESTART RestartScanPolling");
	        				
	        				RestartScanPolling();        				
	        			}	
					} 
					else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) 
					{
						Log.e("ModaLog", "dismissAllCameras4Rescan handleException LOGOUT");
						if (mCameraList.size() > 0)
							dismissAllCameras4Rescan();
	        			else
	        			{        				
	        				Log.d("ModaLog", "dismissAllCameras4Rescan handleException LOGOUT RestartScanPolling");
	        				
	        				RestartScanPolling();
	        			}	
					}
					else
					{
						handleResult = super.handleException(ex);
					}
				return handleResult;
			}    		

			@Override
			protected void doOnSuccess(BaseResponse listResponse) {
				Log.e("ModaLog", "dismissAllCameras4Rescan doOnSuccess result--->" + listResponse);
				// LOGOUT is only used for the last session, so its success goes straight to the
				// rescan.
				if( listResponse.getResultStatus().equals("OK") )
				{
					if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) 
					{
						if (mCameraList.size() > 0)
							dismissAllCameras4Rescan();
	        			else
	        			{
	        				Log.d("ModaLog", "dismissAllCameras4Rescan doOnSuccess DIRECT_RESTART RestartScanPolling");
	        				
	        				RestartScanPolling();
	        			}	
					} 
					else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) 
					{
						Log.d("ModaLog", "dismissAllCameras4Rescan doOnSuccess LOGOUT RestartScanPolling");
						
						RestartScanPolling();
					}
				}
			}    		
		};
		
		mDismissCamera.execute();
	}	

	private void remoteControl(final Constants.RemoteControlAction action){
		// Sends one remote action and handles what follows. The branches below test mAction rather
		// than action, so callers set mAction first; every caller here passes mAction itself.
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(SetupAllActivity.this, true) {
			@Override
			protected BaseResponse doInBackground(Void... params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.e("ModaLog","debuglog: doInBackground  remoteControl mAction="+mAction);
				mBaseResponse = mCameraService.remoteControl(action, "");
				// After a rename the task keeps running in the background: it starts a Wi-Fi scan
				// and checks once a second until WifiReceiver finds the new SSID or 30 rounds
				// pass. Each handled scan result sets reStartScanflag, which starts the next scan
				// and a one-shot message 15 that shows the waiting indicator.
				if (isBack2CameraScan&&mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					// Poll once a second until the scan list is reached, giving up after 30 rounds
					try {
						isScanByApp=true;
						int reStartScanCount=0;
						Log.e("ModaLog","debuglog: reStartScanCount--->"+reStartScanCount);
						wifiManager.startScan(); 
						while (!go2Scanlistflag) {
							if (reStartScanflag) {
								reStartScanflag=false;
								reStartScanCount++;
								Log.e("ModaLog","debuglog: reStartScanCount--->"+reStartScanCount);						
								isScanByApp=true;
								wifiManager.startScan();
								// beforeRescanAction cancelled the old timer, so a new one is
								// needed for the one-shot task.
								timer = new Timer();
								setTimerTask(15);  
							}
							// About 30 s at one round per second.
							if (scan_loopcount>=30) {
								Log.e("ModaLog","debuglog: scan_loopcount>=30 : scan_loopcount= "+ scan_loopcount);
								ScanTimeOutflag=true;
								break;
							}
							Thread.sleep(1000);
							scan_loopcount++;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
				return mBaseResponse;
			}

			// Even when the request fails, LOGOUT ends the session on the phone side: with
			// toCameraCloudNScanListActivityflag the camera list opens and both this activity and
			// the main activity finish; otherwise the app exits.
			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog","debuglog:remoteControl handleException mAction="+mAction);
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					if (toCameraCloudNScanListActivityflag) {
						toCameraCloudNScanListActivityflag=false;	
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences("SETTING_INFO",MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true).commit();	
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();	
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent in = new Intent(); 
						in.setClass(SetupAllActivity.this,CameraCloudNScanListActivity.class); 
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	
						mPhoneMainActivity.startActivity(in);	
						finish(); 
						mPhoneMainActivity.finish();		
					}else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences("SETTING_INFO",MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true).commit();	
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();			
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						System.exit(0);	
					}
				}
				return super.handleException(ex);
			}

			// On OK: LOGOUT with the list flag opens the camera list; LOGOUT after a rename shows
			// the not-found toast if scanning timed out and then opens the camera list; any other
			// LOGOUT exits the app, and so does GOCLOUD. Other statuses do nothing.
			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "debuglog:remoteControl doOnSuccess result="+result.getResultStatus()+" mAction="+mAction);
				if(result.getResultStatus().equals("OK")){
					if(mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						if (toCameraCloudNScanListActivityflag) {
							toCameraCloudNScanListActivityflag=false;							
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
							SharedPreferences settings = getSharedPreferences("SETTING_INFO",MODE_PRIVATE);
							settings.edit().putBoolean("FIRSTRUN", true).commit();		
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							finish();
							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}
							Intent in = new Intent(); 
							in.setClass(SetupAllActivity.this,CameraCloudNScanListActivity.class); 
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	
							mPhoneMainActivity.startActivity(in);					
							finish();
							mPhoneMainActivity.finish();							
						}else {
							// Toast only when the scan loop timed out and a scan result arrived
							// after the last restart.
							if (ScanTimeOutflag&&reStartScanflag) {
								MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_CamNotFound), Toast.LENGTH_LONG).show();	
								ScanTimeOutflag=false;
								reStartScanflag=false;
							}							
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
							SharedPreferences settings = getSharedPreferences("SETTING_INFO",MODE_PRIVATE);
							settings.edit().putBoolean("FIRSTRUN", true).commit();		
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							// The renamed camera goes back through the scan list instead of the
							// app closing.
							if(isBack2CameraScan==true){	
								isBack2CameraScan=false;
								Intent in = new Intent(); 
								in.setClass(SetupAllActivity.this,CameraCloudNScanListActivity.class); 
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	
								mPhoneMainActivity.startActivity(in);
								finish();
								mPhoneMainActivity.finish();	
							}else {								
								if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
									CameraCloudNScanListActivity.exitConnectOrigAP();
								}
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);
								System.exit(0);	
							}
						}
					}else if(mAction.equals(Constants.RemoteControlAction.GOCLOUD)){
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences("SETTING_INFO",MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true).commit();		
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();			
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						System.exit(0);
					}
				}
			}
		};
		mCameraremote.execute();
	}



	private void setTimerTask(int sid) {
		// One-argument form: ids 1 and 5 repeat every 1000 ms from now, id 15 fires once, and any
		// other id schedules nothing. The TimerTasks run on the timer thread and only post a
		// Message to handler.
		if (sid==1) {
			timer.schedule(new TimerTask() { 
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, 0, 1000);		
		} else if (sid==5) {
			timer.schedule(new TimerTask() { 
				@Override
				public void run() {
					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				}
			}, 0, 1000);				
		}else if (sid==15) {
			timer.schedule(new TimerTask() { 
				@Override
				public void run() {
					Message message = new Message();
					message.what = 15;
					handler.sendMessage(message);
				}
			}, 0);			
		}
	}



	private void setTimerTask(int sid,int delayTime,int periodTime) {
		if (sid==1) {
			timer.schedule(new TimerTask() { 
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, delayTime, periodTime);		
		} else 	if (sid==2) {
			// Same as above with a caller-chosen delay and period; id 2 is also accepted but falls
			// to the handler's default case.
			timer.schedule(new TimerTask() { 
				@Override
				public void run() {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}, delayTime, periodTime);			
		}else if (sid==5) {
			timer.schedule(new TimerTask() { 
				@Override
				public void run() {
					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				}
			}, delayTime, periodTime);				
		}


	}


	private void setCameraView(){
		// Created on the UI thread, so handleMessage and the tasks it starts run there. Each poll
		// starts only while its load flag is true, so ticks that arrive before the previous poll
		// of the same kind finished are dropped.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msgId) {
				case 5:
					if(loadCameraStatu4in1){
						mGetCameraStatus4in1 = new GetCameraStatus4in1(SetupAllActivity.this);
						mGetCameraStatus4in1.execute();
					}
					break;
				case 1:
					if(loadCameraStatu){
						mGetCameraStatus = new GetCameraStatus(SetupAllActivity.this);
						mGetCameraStatus.execute();
					}
					break;
				// One-shot message from the scan loops; shows the waiting indicator from the UI
				// thread.
				case 15:
					ItemUtil.showLoading(SetupAllActivity.this, false, getString(R.string.ID_Waiting));
					break;

				default:
					break;
				}

			}

		};
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = true;
		// Back: with unsaved edits, save first and continue to the camera list; otherwise ask
		// whether to leave. Home: start the launcher. Both return true so the default handling
		// does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (checkSetupItemIfModify()) {
				savetoCameraCloudNScanListActivityflag=true;
				r40_save_all_ok_btn.performClick();
			}else {
				exitHandle();
			}
		}else if(keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(Intent.ACTION_MAIN); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.addCategory(Intent.CATEGORY_HOME); 
			startActivity(intent);
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void exitHandle() {	

		Locale myLocale = Locale.getDefault();  
		String language = myLocale.getLanguage();
		// Custom modal dialog, 280 dp wide and 20 dp down, not cancelable, and the back key is
		// swallowed below, so only its two buttons close it.
		dialog = new Dialog(SetupAllActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String str_AppName = mSmartphoneApplication.getAppName();
		String str_message = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(SetupAllActivity.this, 280);
		lp.y = (int) DataUtil.dip2px(SetupAllActivity.this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();


		TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(str_message);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// With no sessions the camera is logged out directly, which normally ends the app;
		// otherwise polling and pending tasks stop first so they do not talk to cameras being
		// dismissed.
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No cameras added: log out; otherwise stop polling and dismiss the cameras
				if (mCameraList==null||mCameraList.size()<=0) {
					mAction=Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction);
				}else {
					if (timer!=null) {
						timer.cancel();
						timer = null;
					}
					if (mGetCameraStatus!=null) {
						mGetCameraStatus.cancel(true);
						mGetCameraStatus=null;
					}					
					if (mGetCameraStatus4in1!=null) {
						mGetCameraStatus4in1.cancel(true);
						mGetCameraStatus4in1=null;
					}	
					if (mRemoteCameraSetupTask!=null) {
						mRemoteCameraSetupTask.cancel(true);
						mRemoteCameraSetupTask=null;
					}	
					dismissAllCameras();
				}
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

	}

	@Override
	protected void onPause() {
		// Cancels every repeating task and unregisters the receivers onResume registered, so a
		// paused screen sends no requests and the next resume can register again.
		hideSoftKeyboard(this);
		if (timer!=null) {
			timer.cancel();
			timer = null;
		}
		if (mGetCameraStatus!=null) {
			mGetCameraStatus.cancel(true);
			mGetCameraStatus=null;
		}					
		if (mGetCameraStatus4in1!=null) {
			mGetCameraStatus4in1.cancel(true);
			mGetCameraStatus4in1=null;
		}	
		if ( mRemoteCameraSetupTask!=null) {
			 mRemoteCameraSetupTask.cancel(true);
			 mRemoteCameraSetupTask=null;
		}	
		if (ChangeTabReceiver!=null) {
			unregisterReceiver(ChangeTabReceiver);
		}
		if (receiverWifi!=null) {
			unregisterReceiver(receiverWifi);
		}
		// Stops a running rescan loop; quit() is called before cancel.
		if (mRestartScanPollingCameraAP!=null) {
			mRestartScanPollingCameraAP.quit();
			mRestartScanPollingCameraAP.cancel(true);
			mRestartScanPollingCameraAP=null;
		}
		super.onPause();
	}

	private void getCameraSetup() {
		// Loads general settings plus the model's own settings (car camcorder for the car group,
		// Cxx for C120 and C200), then sets the TV system toggle, the language button, the car
		// toggles and the application state.
		mGetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting>(SetupAllActivity.this, true) {

			@Override
			protected CameraGeneralSetting doInBackground(Void param) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				cameraSetting = mCameraService.getCameraGeneralSetting();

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

					// Finds the camera's language code in mFwSupportLanguage; a null or unknown
					// code falls back to DEFAULT_LANGUAGE_IDX.
					String lang = cameraSetting.getCameraGeneralSetting().getLanguage();
					boolean found = false;
					if (lang != null) {
						for (int i = 0; i < mFwSupportLanguage.length; i++) {

							if (lang.equals(mFwSupportLanguage[i])) {
								language_idx = i;
								found = true;
								break;
							}
						}
					}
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

						// H and L select their buttons; any other G-sensor value shows Off.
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

						// Any value other than "OFF" is treated as "10SEC".
						String delayShutdownOn;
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
						// FHD and HD60 keep their value; any other value becomes HD30.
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
		// Loads only the time and shows it; the camera's month is 1 based, so "3" becomes mMonth
		// 2.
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
		// The date prints as year / month / day with the month back to 1 based and no padding. The
		// time uses a 12-hour clock: hour 0 shows 12 AM, 12 shows 12 PM, 13 shows 01 PM and 9
		// shows 09 AM; minutes are padded to two digits.
		date_btn.setText(new StringBuilder().append(mYear).append(" / ").append(mMonth + 1).append(" / ").append(mDay));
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

	private static String pad(int c) {
		// Two-digit form: 7 gives "07", 12 stays "12".
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	private void formatSD() {
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(SetupAllActivity.this);
		// The OK label sits on the negative button and Cancel on the positive one. OK disables the
		// other tabs and sets bFormating before the format starts, so neither a tab click nor a
		// tab broadcast interrupts it.
		adBuilder
				.setMessage(getResources().getString(R.string.ID_AskFormatSD))
				.setNegativeButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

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
		adBuilder.setCancelable(false);
		adBuilder.show();
	}

	private void callCameraFormatSD(final Constants.SetupItem setupItem, final String value1, final String value2) {
		mRemoteCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(SetupAllActivity.this, true) {
			// Format status read at the start of the last polling round; doOnSuccess uses it to
			// pick the message.
			String formatStatusTemp;

			@Override
			protected BaseResponse doInBackground(Void param) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// The camera counts as a car model when the general setting read on card insert
				// has an SDPercentForCar value; then the current split goes with the FORMATSD
				// command.
				if (cameraSettingTmp == null || cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar() == null) {
					// this is non-car Model
					mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.FORMATSD, "");
				} else {
					// this is car Model
					mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.FORMATSD,
							CecString.makeXmlElement("SDPercentForCar", SDPercentForCar));
				}

				Log.d("ModaLog", "callCameraFormatSD: FORMATSD mBaseResponse:" + mBaseResponse.getResultStatus());

				// The status is reset to "0" (formatting) and read at the start of each one-second
				// round. The loop ends after a round that began with another status, or after five
				// rounds. Example: if the status turns "1" during round 2, round 3 reads it and
				// the loop ends after about 3 s; if it never changes, it ends after 5 s with "0".
				formatstatus = "0";
				formatTimeOutCount = 5;
				// Poll the format status once a second until it changes or the timeout runs out
				while (true) {

					formatStatusTemp = formatstatus;
					Log.d("ModaLog", "callCameraFormatSD: FORMATSD formatstatus:" + formatstatus);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("ModaLog", "debuglog: InterruptedException formatTimeOutCount= "+formatTimeOutCount);
						e.printStackTrace();
					}
					formatTimeOutCount--;

					if (formatTimeOutCount > 0 && (formatStatusTemp.equals("0"))) {
						continue;
					} else {
						break;
					}
				}

				return mBaseResponse;
			}

			// Every path turns the tabs back on and clears bFormating; error code -8 shows the
			// no-card toast and skips the default handling.
			@Override
			protected boolean handleException(Exception e) {

				loadCameraStatu = true;

				if (e instanceof ResponseException) {
					ResponseException re = (ResponseException) e;

					if (re.getErrorResponse().getErrorCode().equals("-8")) {
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_NoSDCard), Toast.LENGTH_LONG)
								.show();
						bFormating = false;
						mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
						return false;
					}
				}
				bFormating = false;
				mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
				return super.handleException(e);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {

				if (result != null) {
					if (result.getResultStatus().equals("OK")) {

						// Only "1" and "-1" lead to a toast here. If polling ends while the status
						// is still "0", no message is shown.
						if (formatStatusTemp.equals("1")) {
							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatOK), Toast.LENGTH_LONG)
									.show();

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
				// Tabs come back at once, but bFormating stays set 3 s longer, so tab broadcasts
				// that arrive right after the format are still ignored.
				mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);

				format_btn.postDelayed(new Runnable() {

					@Override
					public void run() {
						bFormating = false;
					}
				}, 3 * 1000);
				// Lets the next SD status poll run.
				loadCameraStatu = true;

			}
		};
		mRemoteCameraSetupTask.execute();
	}

	private void formatSDResult(String str) {
		// Shows a message in a modal alert with a single OK button.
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

	private void defaultSetting(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// As in formatSD, OK is the negative button. OK sends the reset command; Cancel only
		// closes.
		builder.setMessage(getResources().getString(R.string.ID_AskDefaultSetting))
		.setNegativeButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				callCameraDefaultSetting(Constants.SetupItem.DEFAULT_SETTING, null, null);
			}
		})
		.setPositiveButton(getResources().getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).create();
		builder.setCancelable(false);
		builder.show();
	}

	private void callCameraDefaultSetting(final Constants.SetupItem setupItem, String value1, String value2){
        // Sends DEFAULT. On OK the stored password for this camera is cleared, isResetDefaulted is
        // set and all settings are read again; getAllSetupSetting then reports the result and
        // rescans if the name changed. A null result shows the save-failed toast; a status other
        // than OK shows nothing.
        mRemoteCameraSetup2Task = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true){
			@Override
			protected BaseResponse doInBackground(Void nil) throws ConnectionException, ResponseException, InvalidNetworkException {
				mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.DEFAULT, "");
				return mBaseResponse;
			}
			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result != null){
					if (result.getResultStatus().equals("OK")){
						if(setupItem.equals(Constants.SetupItem.DEFAULT_SETTING)){
							// The camera password is cleared both in storage for the current name
							// and in memory.
							mSmartphoneApplication.saveCameraPassword("", mSmartphoneApplication.getCamera().getName());
							mSmartphoneApplication.setCameraPassword("");
						}
						isResetDefaulted = true;
						getCameraAllSetupSettingForRestUsed(mCamera.getIp(), mCamera.getPort());
					}
				} else
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
				
			}
			
			@Override
			protected void onPostExecute(Object result){
				super.onPostExecute(result);
			}
		};
        mRemoteCameraSetup2Task.execute();
	}
	
	private void defaultSettingResult(String message){
		// Shows the result and, when the network name changed, logs out with isBack2CameraScan so
		// remoteControl waits for the camera under its new name.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		.setPositiveButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if(bIDModified){
					isBack2CameraScan = true;
					mAction = Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction); // Logout
				}
			}
		}).create();
		builder.setCancelable(false);
		builder.show();
	}

	private void callSetCameraIdApi(){
		// Sends the network name and password, then the cloud XML from
		// save2camera_R40DirectModeCloudsetting. The task returns the first response; the cloud
		// response is kept in mBaseResponse0.
		mSetCameraIdTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true){

			@Override
			protected BaseResponse doInBackground(
					Void arg0) throws ConnectionException,
					ResponseException, InvalidNetworkException {
				bSaving = true;
				
				// The name gets the model prefix unless it already starts with it. Example for a
				// C200: "GATE" is sent as "C2-GATE", and "C2-GATE" is sent unchanged.
				StringBuilder sb = new StringBuilder();
				String wifi_id_set;
				// The camera ID gets a model-specific prefix unless it already has it
				if(mSmartphoneApplication.getModel().equals("U30R") || 
				   mSmartphoneApplication.getModel().equals("R30") ||
				   mSmartphoneApplication.getModel().equals("R40") || 
				   mSmartphoneApplication.getModel().equals("R50") ||
				   mSmartphoneApplication.getModel().equals("R60")) {
					if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))) {
						wifi_id_set = wifi_id;
					} else {
						wifi_id_set = getString(R.string.ID_PJ_Prefix)+wifi_id;
					}
				} else if(mSmartphoneApplication.getModel().equals("C120") || 
						   mSmartphoneApplication.getModel().equals("C200")) {
					if (wifi_id.startsWith("C2-")) {
						wifi_id_set = wifi_id;
					} else {
						wifi_id_set = "C2-" + wifi_id;
					}
				} else {
					if (wifi_id.startsWith("U2-")) {
						wifi_id_set = wifi_id;
					} else {
						wifi_id_set = "U2-" + wifi_id;
					}
				}
				sb.append("<IDPassword>");
				sb.append(CecString.makeXmlElement("ID", wifi_id_set));
				sb.append(CecString.makeXmlElement("Password", password));
				sb.append("</IDPassword>");
				String strXML = sb.toString();
				Log.i("ModaLog", "debuglog: SetupAllActivity callSetCameraIdApi ID="+wifi_id_set);

				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
				
		 		strXML =save2camera_R40DirectModeCloudsetting();
		 		mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
		 		
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// On OK the settings are reloaded and the name and password are stored for this
				// camera. When the name changed, polling stops and the sessions close: with none
				// open the camera is logged out, otherwise dismissAllCameras4Rescan closes them
				// and waits for the new SSID.
				if (result.getResultStatus().equals("OK")){
					bAnyModified = false;
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());
					if(!bIDModified){
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();
 
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword(password, wifi_id);
					}else{
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOKRescan), Toast.LENGTH_LONG).show();
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword(password, wifi_id);

						beforeRescanAction();
						isBack2CameraScan = true;
						if(mCameraList == null || mCameraList.size() <= 0){
							mAction = Constants.RemoteControlAction.LOGOUT;
							remoteControl(mAction); // Logout
						}else{
							Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList"+mCameraList+" mCameraList.size()="+mCameraList.size());
							dismissAllCameras4Rescan();
						}
					}
				} else
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
				// Cleared on every result here; handleException clears it on failure.
				bSaving = false;
			}

			@Override
			protected boolean handleException(Exception ex) {
				bSaving = false;
				return super.handleException(ex);
			}
		};
		mSetCameraIdTask.execute();
	}
	
	// Sends the cloud/AP settings and then the general, time and account settings to an R40 camera.
	private void callSetCameraSetupR40Api() {
		// Two requests in one background run: first the cloud and AP XML, then one XML with time,
		// sound, TV system, language, network name and password, and the car camcorder values. The
		// second response decides success. cameraSetting, carcamcorderSetting and apModeInfo must
		// be loaded.
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,
				true) {
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving = true;
				
				String strXML = save2camera_R40DirectModeCloudsetting();
				Log.i("ModaLog", "debuglog: callSaveAPModeSettingApiR40 length="+strXML.length());
				mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
				
				// A camera that reports no language list uses the default tables, so its language
				// is set from them at language_idx before sending.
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
				// <Time> is sent only after the date, time or sync controls were used, and not
				// while mYear is 0 (no time loaded). The month goes back to 1 based.
				if (bTimeEverModified && mYear != 0) {
					sb.append("<Time>");
					sb.append(CecString.makeXmlElement("Year", mYear));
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
				// Same prefix rule as callSetCameraIdApi, always with the car group prefix.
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
				// On OK the camera moves to the front of the CLOUDCAMERA preference list and the
				// password is updated in memory and for each matching quad-view entry. Then either
				// the settings reload and any pending navigation runs after 2 s, or after a rename
				// the sessions close for a rescan. Every path opens tab changes again.
				if (result.getResultStatus().equals("OK")) {
					String wifi_id_set;
					if(wifi_id.startsWith(getString(R.string.ID_PJ_Prefix)))
						wifi_id_set = wifi_id;
					else
						wifi_id_set = getString(R.string.ID_PJ_Prefix) + wifi_id;
					
					SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), wifi_id_set, password);
					bAnyModified = false;
					mSmartphoneApplication.setCameraPassword(password);
					if (mCameraList != null && mCameraList.size() > 0) {
						for (int i=0; i< mCameraList.size();i++) {
							// An entry matches when both its list name and its quad-view camera ID
							// equal the current camera ID; its stored password changes only if it
							// differs.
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
					if (!bIDModified) {
						MyToast.makeText(SetupAllActivity.this,
								getString(R.string.ID_SaveOK),
								Toast.LENGTH_LONG).show();
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword(password, wifi_id);
						
						getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(),mCamera.getPort());
						// Pending navigation from the back key or Home button comes first, then
						// one from a tab broadcast; with neither, tab changes are simply opened
						// again.
						if(savetoCameraCloudNScanListActivityflag) {
							Handler myHandler = new Handler();
							myHandler.postDelayed(mMytoCameraCloudNScanListActivityRunnable, 2000);
							
						}else if(savetoChangeTabflag) {
							Handler myHandler = new Handler();
							myHandler.postDelayed(mMytoChangeTabRunnable, 2000);
						}
						else {
							Handler myHandler = new Handler();
							myHandler.postDelayed(mMyCanChangeTabRunnable, 2000);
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
		// Sends time, sound, TV system and the car camcorder values without name or password;
		// carcamcorderSetting must be loaded whatever the model.
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,
				true) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving = true;
				StringBuilder sb;
				
				sb = new StringBuilder();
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
					
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(),
							 mCamera.getPort());
					// wifi_id and password here are whatever the last load or check left in these
					// fields, since this path does not read the text boxes.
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
				bSaving = false;
				return super.handleException(ex);
			}

		};

		mSetCameraSetupTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for the AP list request whatever the result code. The AP list is rebuilt from the
		// CLOUDAPLIST preference, and apModeInfo must already be loaded.
		if (requestCode == CLOUDAP_SETTING) {
			if (requestCode == CLOUDAP_SETTING) {
				try {
					int idxActiveAP = -1;
					List<AP2> apList = apModeInfo.getAPList();
					// The list object inside apModeInfo is cleared and refilled in place, so the
					// cloud XML builders see the new entries.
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
							apList.add(ap);
							// the active cloud AP is moved to the head of the list
							if (jsonArray.getJSONObject(i).getString("CloudActive").equals("1")) {
								cloudAPtemp = new AP2();
								cloudAPtemp = ap;
								// remove(i) finds the AP just added because each round appends
								// exactly one entry. Example: A, B active, C gives A, then A B,
								// then B A after the move, then B A C.
								apList.remove(i);
								apList.add(0, ap);
								idxActiveAP = 0;
							}
						}
					}
					// idxActiveAP is 0 when any AP was active, -1 otherwise; with several active
					// APs the last one ends up first.
					apModeInfo.setAPList(apList);
					if (idxActiveAP != -1) {
						cloudAP_ssid_text.setText(apList.get(idxActiveAP).getSSID());
						cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.cloudap_connected));
						if (apList.get(idxActiveAP).getPassword().equals(""))
							imagelock.setVisibility(View.INVISIBLE);
						else
							imagelock.setVisibility(View.VISIBLE);
					} else {
						// No active AP: cloudAPtemp is cleared so the edit buttons send no extras,
						// and the label shows the add prompt.
						cloudAPtemp = null;
						cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
						cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
						imagelock.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					// A malformed entry stops the rebuild; APs added before it stay in the list.
					e.printStackTrace();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void callSaveAPModeSettingApiR40() {
		// Sends the R40 cloud XML. If it succeeds while bGoCloud is set and no sessions are open,
		// GOCLOUD is sent as well and its response is returned instead.
		mSaveAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				this, true, false, getString(R.string.ID_Waiting)) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving_Cloud = true;

				String strXML = save2camera_R40DirectModeCloudsetting();
				Log.i("ModaLog", "debuglog: callSaveAPModeSettingApiR40:"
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

			// Busy and go-cloud flags are cleared first. If the cloud XML was accepted, error -7
			// from the following request counts as handled. Otherwise -10 shows the recording
			// alert, whose OK switches to the view tab; other response errors return false without
			// a message, and other exceptions get the default handling.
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

			// Success clears bAnyModified, not bAnyModified_Cloud, and shows no toast.
			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi doOnSuccess result=" + result);
				bAnyModified = false;
				bSaving_Cloud = false;
			}
		};
		mSaveAPModeSettingTask.execute();
	}

	private void callSaveAPModeSettingApi() {
		// Same two-step request as callSaveAPModeSettingApiR40, with the site XML from
		// save2camera_cloudingsetting.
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

			// Records the sent username and password as the saved values so the next
			// SaveCloudSetting sees them unchanged; the toast and reload come only when not going
			// to the cloud.
			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi doOnSuccess result=" + result);
				bAnyModified = false;
				saved_ustream_username = fillMapsSites.get(0).get(fromSite[1]);
				saved_ustream_password = fillMapsSites.get(0).get(fromSite[2]);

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
		// Loads the cloud data and fills the site maps and fields. Sites 0 and 1 are read by
		// index, so the camera must report at least two. With no APs on the camera the CLOUDAPLIST
		// preference is removed so the list screen starts empty.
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
					// Runs on the background thread, before doOnSuccess fills the views.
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
						// fillMapsSites is rebuilt from scratch with all fifteen keys for each
						// site.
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
						
						// Second pass: radio buttons follow the active flags, and the email field
						// takes site 0's email.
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
						// If neither of the first two sites is active, site 0 is selected and
						// marked active in its map.
						if (siteList.get(0).getActive().equals("0") && siteList.get(1).getActive().equals("0")) {
							ustream_rbtn.setChecked(true);// ustream
							fillMapsSites.get(0).put(fromSite[0], "1"); // 1:0
							sensr_rbtn.setChecked(false);// sensr
						}

						// Site 0's new flag decides whether the new-account area and its confirm
						// field are shown.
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
						// Shows the first AP marked active; further active ones are skipped. If
						// none is active but the list is not empty, the label keeps its previous
						// text.
						for (int i = 0; i < apList.size(); i++) {
							ap = apList.get(i);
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
						// An empty list shows the add prompt and clears cloudAPtemp.
						if (apList.size() == 0) {
							cloudAPtemp = null;
							imagelock.setVisibility(View.INVISIBLE);
							saved_ap_ssid = getString(R.string.ID_Click2AddCloudAP);
							cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
							cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
						}
						// Copies the email and cloud AP into the application, where
						// checkSetupItemIfModify reads them.
						refreshDirectAlertNotiSmartphoneUi();
					}
				}

			}

		};
		mGetAPModeSettingTask.execute();
	}



	private void callSaveJalvotroCarCloudSettingApi() {

		// Sends the fixed-block cloud XML from save2camera_JalvotroCarCloudsetting, with the same
		// GOCLOUD step as the other cloud saves.
		mSaveAPModeSettingTask = new SmartPhoneAsyncTask<Void , Void, BaseResponse>(this, true, false, getString(R.string.ID_Waiting)) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving_Cloud = true;

				String strXML = save2camera_JalvotroCarCloudsetting();
				Log.i("ModaLog", "debuglog: callSaveJalvotroCarCloudSettingApi length=" + strXML.length());

				mBaseResponse0= mCameraService.setAPModeSetting2(strXML);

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

				if (!bGoCloud) {
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FileSaveOK), 1).show();
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());
				}

				
				bSaving_Cloud = false;
			}

			@Override
			protected boolean handleException(Exception ex) {
				bSaving_Cloud = false;
				bGoCloud = false;
				
				// Same outcome as the other cloud saves: -7 after an accepted first request counts
				// as handled, -10 shows the recording alert, other response errors return false,
				// and other exceptions get the default handling.
				boolean bHandled = false;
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
						bHandled = super.handleException(ex);
					}
				}

				return bHandled;
			}
		};
		mSaveAPModeSettingTask.execute();
	}

	private void showNGAlert(String msg) {
		// Modal alert with a single OK button for check messages.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setPositiveButton(getResources().getString(R.string.ID_OK),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).create();
		builder.setCancelable(false);
		builder.show();
	}

	private void getWifiId(final String ip, final String port) {
		// Reads the camera's current name, decides bIDModified from the name loaded before,
		// refreshes the name and password fields, and finishes a pending reset report.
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
						// Here the suffix of the previous name, not of the new one, is compared
						// with cameraIdLast6Char. Example: a previous name whose suffix equals the
						// default gives no change, whatever the new name is.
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

					// The name just read becomes the base for the next comparison.
					wifi_id_last_save = wifi_id;
					Log.i("ModaLog", "debuglog: wifi_id_last_save= " + wifi_id_last_save + " bIDModified=" + bIDModified);

					if (mSmartphoneApplication != null) {
						password = mSmartphoneApplication.getCameraPassword();
						
						// The name fields show the name without its model prefix; a name lacking
						// the prefix is shown whole.
						if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")
								 || mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60")) {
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

					// Report for a reset started by callCameraDefaultSetting: a changed name stops
					// polling and closes the sessions for a rescan, otherwise the reset-OK toast
					// appears.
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
		// Sends one setup item with two values. On OK value1 becomes the camera name and value2
		// the password in memory, while the stored password for that name is set empty.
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
					mCamera.setName(value1);
					mSmartphoneApplication.setCameraPassword(value2);	
					mSmartphoneApplication.saveCameraPassword("", value1);
				} else {
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), 1).show();	
				}

				bSaving = false;
			}

			protected boolean handleException(Exception ex) {
				bSaving = false;
				return super.handleException(ex);
			}
		};
		mRemoteCameraSetupTask.execute();
	}

	String save2camera_cloudingsetting() {
		// Builds the site and AP parts of a cloud setting. With the loop bound 1 only site 0 is
		// written: NEW, STATUS 0, username, email, password, token and channel values, and ACTIVE
		// 1.
		int i, numAP;
		List<AP2> apList;
		StringBuilder sb = new StringBuilder();

		sb.append("<CloudSetting>\n");

		for (i=0; i<1; i++) {
			HashMap<String, String> mapSite = fillMapsSites.get(i);

			if (i==0) sb.append("<Ustream>\n");
			else if (i==1) sb.append("<Sensr>\n");
			else if (i==2) sb.append("<Yoics>\n");

			// A site loaded without a new flag gets "0" before it is written.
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

				// Time zone offset as GMT±hh:mm. Integer division truncates toward zero, so the
				// minutes keep the sign of the offset and abs() removes it. Example: +5:30 is
				// 19800000 ms, giving hour 5 and minute 30, "GMT+05:30"; -3:30 gives hour -3 and
				// minute -30, "GMT-03:30".
				Calendar c = Calendar.getInstance();
				TimeZone tz = c.getTimeZone();
				int offset = tz.getOffset(c.getTimeInMillis());
				int hour, min;

				hour = offset / 1000 / 60 / 60;
				min = (offset - hour * 60 * 60 * 1000) / 60 / 1000;
				String strGMT = String.format("GMT%c%02d:%02d", offset < 0 ? '-' : '+', Math.abs(hour), Math.abs(min));
				sb.append(CecString.makeXmlElement("TIME_ZONE", strGMT));
			}

			sb.append(CecString.makeXmlElement("ACTIVE", "1"));

			if (i==0) sb.append("</Ustream>\n");
			else if (i==1) sb.append("</Sensr>\n");
			else if (i==2) sb.append("</Yoics>\n");
		}

		// APs are written in list order; a list of 25 sends only the first 20.
		apList = apModeInfo.getAPList();

		sb.append("<APList>\n");
		sb.append(CecString.makeXmlElement("STATUS", "0"));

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

			// When cloudAPtemp is an empty-SSID AP marked inactive, every AP is written with that
			// "0" flag instead of its own.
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

	String save2camera_JalvotroCarCloudsetting(){
		// Cloud XML with one fixed account block, whose only user value is the password from
		// password_et_unieyecloud, marked inactive, followed by the same capped AP list as the
		// other builders.
		StringBuilder sb = new StringBuilder();
		sb.append("<CloudSetting>\n");
		sb.append("<Bronci>\n");
		sb.append(CecString.makeXmlElement("NEW", "0"));
		sb.append(CecString.makeXmlElement("STATUS", "0"));
		sb.append(CecString.makeXmlElement("USERID", ""));
		sb.append(CecString.makeXmlElement("LOGINID", ""));
		sb.append(CecString.makeXmlElement("LOGINPASSWORD", password_et_unieyecloud.getText().toString()));
		sb.append(CecString.makeXmlElement("ACTIVE", "0"));
		sb.append("</Bronci>\n");


		List<AP2> apList = apModeInfo.getAPList();	
		sb.append("<APList>\n");
		sb.append(CecString.makeXmlElement("STATUS", "0"));

		int numAP;
		if (apList.size() < MAX_CLOUD_AP_LIST_SIZE) {		
			numAP = apList.size();
		} else {
			numAP = MAX_CLOUD_AP_LIST_SIZE;
		}

		for (int i = 0; i < numAP; i++) {
			sb.append("<AP>\n");
			sb.append(CecString.makeXmlElement("SSID", apList.get(i).getSSID()));
			sb.append(CecString.makeXmlElement("PASSWORD", apList.get(i).getPassword()));	

			if(apList.get(i).getCipher().equals("UNKNOWN")){
				sb.append(CecString.makeXmlElement("CIPHER", ""));
			}else{
				sb.append(CecString.makeXmlElement("CIPHER", apList.get(i).getCipher()));	
			}

			if(cloudAPtemp!=null&&cloudAPtemp.getSSID().equals("")&&cloudAPtemp.getCloudActive().equals("0")){
				sb.append(CecString.makeXmlElement("CloudACTIVE", cloudAPtemp.getCloudActive()));
			}else{
				sb.append(CecString.makeXmlElement("CloudACTIVE", apList.get(i).getCloudActive()));
			}

			sb.append("</AP>\n");
		}
		sb.append("</APList>\n");
		sb.append("</CloudSetting>");	
		return sb.toString();
	}


	/**
	 * Same AP list layout as save2camera_JalvotroCarCloudsetting, but it writes a Melnodex block with
	 * the email from et_email and ACTIVE "1". The opening tags carry no newline. The finished XML's
	 * length is logged before it is returned.
	 */
	String save2camera_R40DirectModeCloudsetting(){
		StringBuilder sb = new StringBuilder();
		sb.append("<CloudSetting>");
		sb.append("<Melnodex>");
		sb.append(CecString.makeXmlElement("NEW", "0"));
		sb.append(CecString.makeXmlElement("EMAIL", et_email.getText().toString()));
		sb.append(CecString.makeXmlElement("STATUS", "0"));
		sb.append(CecString.makeXmlElement("USERNAME", "user1"));
		sb.append(CecString.makeXmlElement("PASSWORD", "pas1"));
		sb.append(CecString.makeXmlElement("ACTIVE", "1"));
		sb.append("</Melnodex>");

		// apModeInfo must be loaded; the AP list is capped at MAX_CLOUD_AP_LIST_SIZE as in the
		// other builders.
		List<AP2> apList = apModeInfo.getAPList();	
		sb.append("<APList>\n");
		sb.append(CecString.makeXmlElement("STATUS", "0"));

		int numAP;
		if (apList.size() < MAX_CLOUD_AP_LIST_SIZE) {		
			numAP = apList.size();
		} else {
			numAP = MAX_CLOUD_AP_LIST_SIZE;
		}

		for (int i = 0; i < numAP; i++) {
			sb.append("<AP>\n");
			sb.append(CecString.makeXmlElement("SSID", apList.get(i).getSSID()));
			sb.append(CecString.makeXmlElement("PASSWORD", apList.get(i).getPassword()));	

			if(apList.get(i).getCipher().equals("UNKNOWN")){
				sb.append(CecString.makeXmlElement("CIPHER", ""));
			}else{
				sb.append(CecString.makeXmlElement("CIPHER", apList.get(i).getCipher()));	
			}

			if(cloudAPtemp!=null&&cloudAPtemp.getSSID().equals("")&&cloudAPtemp.getCloudActive().equals("0")){
				sb.append(CecString.makeXmlElement("CloudACTIVE", cloudAPtemp.getCloudActive()));
			}else{
				sb.append(CecString.makeXmlElement("CloudACTIVE", apList.get(i).getCloudActive()));
			}

			sb.append("</AP>\n");
		}
		sb.append("</APList>\n");
		sb.append("</CloudSetting>");	
		String strXML_sb = sb.toString();
		Log.i("ModaLog",  "debuglog: save2camera_R40DirectModeCloudsetting length="+strXML_sb.length());
		return  strXML_sb;
	}

	void reset_cloudsetting_ui(){
		// Puts the cloud area back to an empty state: add prompt, no lock icon, empty account
		// fields and no site selected, and clears the cloud modified flag.
		cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));	
		cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
		imagelock.setVisibility (View.INVISIBLE);	

		username_et_ustream.setText("");
		password_et_ustream.setText("");
		ustream_rbtn.setChecked(false);

		username_et_sensr.setText("");
		password_et_sensr.setText("");
		sensr_rbtn.setChecked(false);

		username_et_yoics.setText("");
		password_et_yoics.setText("");
		yoics_rbtn.setChecked(false);

		bAnyModified_Cloud = false;
	}

	void ifneed2saveap_fromcloudap(){
		// Writes the AP described by back_cloudap_* into fillMaps. APs of global_apList before its
		// SSID are rewritten at the same index as inactive; the one with that SSID gets the
		// back_cloudap_* values and ends the walk. Without a match it is appended. fillMaps needs
		// an entry at every index visited.
		if(back_cloudap_ssid!=null ){
			for (int i = 0; i < global_apList.size(); i++){
				AP2 ap = global_apList.get(i);
				if (!ap.getSSID().equals(back_cloudap_ssid)){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(from[0], ap.getSSID());					
					map.put(from[1], ap.getPassword());
					map.put(from[2], "0");
					map.put(from[3], ap.getCipher());
					fillMaps.set(i, map);
					continue;
				}else{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(from[0], back_cloudap_ssid);					
					map.put(from[1], back_cloudap_password);
					map.put(from[2], back_cloudap_cloudactive);
					map.put(from[3], back_cloudap_cipher);
					fillMaps.set(i, map);
					bsaveaplist_2orig = true;
					break;
				}
			}
			if(!bsaveaplist_2orig){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(from[0], back_cloudap_ssid);					
				map.put(from[1], back_cloudap_password);
				map.put(from[2], back_cloudap_cloudactive);
				map.put(from[3], back_cloudap_cipher);
				fillMaps.add(map);				
			}
		}

		fillMaps.size();
	}

	private void confirm2SaveId(){ 

		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String text = getString(R.string.ID_AskSaveSetting);

		//去除默认的title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView)dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView)dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button)dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button)dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.cancel();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();

				if(et_email.getText().toString().indexOf("@")==-1){//not mail-address format
					ItemUtil.showAlert(SetupAllActivity.this, 
							SetupAllActivity.this.getString(R.string.ID_AskEmail), 
							new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});	
				}else{
					callSetCameraIdApi();		
				}


			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}
	private void confirm2SaveR40All() {

		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String text = getString(R.string.ID_AskSaveSetting);

		//去除默认的title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView)dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView)dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button)dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button)dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.cancel();

				if(savetoCameraCloudNScanListActivityflag){
					savetoCameraCloudNScanListActivityflag=false;
					toCameraCloudNScanListActivity();
				}else if(savetoChangeTabflag){
					savetoChangeTabflag = false;
					mPhoneMainActivity.changeTab();
				}

			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				canChangeTabFlag = false;
				dialog.dismiss();
				setSetupTextViewFocusDisable();				
				callSetCameraSetupR40Api();
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}
	private void confirm2Save(){

		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String text = getString(R.string.ID_AskSaveSetting);

		//去除默认的title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView)dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView)dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button)dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button)dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.cancel();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
				callSetCameraSetupApi();				
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	private void confirm2SaveForCarCam(){

		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String text = getString(R.string.ID_AskSaveSetting);

		//去除默认的title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView view1 = (TextView)dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView)dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button)dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button)dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.cancel();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
				callSetCarCamcorderSetupApi();				
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	private void confirm2SaveCloudR40(){

		Locale.getDefault().getLanguage();
		dialog = new Dialog(SetupAllActivity.this);		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();


		//去除默认的title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(SetupAllActivity.this, 280);
		lp.y = (int) DataUtil.dip2px(SetupAllActivity.this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView view1 = (TextView)dialog.findViewById(R.id.item_message_dialog_title);
		TextView view2 = (TextView)dialog.findViewById(R.id.item_message_dialog_text);


		Button cancel_btn = (Button)dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button)dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.cancel();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
				SaveCloudSettingR40();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	private void checkCloudInfoIfError(APModeInfo2 result){
		// Shows the cloud warning that matches the camera's report. AP_Status -1 shows the
		// cannot-connect alert; with status 0 each active site's status -2, -3 or -4 shows its own
		// alert. The code stays in cloudErrorCode for resetCloudErrorStatus.
		if (result != null){			
			if (!result.getAP_Status().equals("0")){
				if (result.getAP_Status().equals("-1")) {
					cloudErrorCode = -1;
					ItemUtil.showAlert(this, 
							getString(R.string.ID_CloudWarning), 
							getString(R.string.ID_CannotConnectCloudAP),  
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}

			}else if (result.getAP_Status().equals("0")){

				List<Site> siteList =result.getSiteList();
				for(int i=0;i<siteList.size();i++){
					Site st=siteList.get(i);

					if(st.getActive().equals("1")){//it's the one user set!
						if (st.getStatus().equals("-2")) {
							cloudErrorCode = -2;
							ItemUtil.showAlert(this, 
									getString(R.string.ID_CloudWarning), 
									getString(R.string.ID_CannotAccessCloudServer),  
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
						}else if (st.getStatus().equals("-3")) {
							cloudErrorCode = -3;
							ItemUtil.showAlert(this, 
									getString(R.string.ID_CloudWarning), 
									getString(R.string.ID_IncorrectUsernameOrPassword),  
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

						}else if (st.getStatus().equals("-4")) {
							cloudErrorCode = -4;
							ItemUtil.showAlert(this, 
									getString(R.string.ID_CloudWarning), 
									getString(R.string.ID_UsernameAlreadyTaken),  
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
						}
					}

				}


			}
		}
	}

	// Marks the cloud sites whose settings changed since the saved values as untested again
	private void resetCloudErrorStatus(){
		if(this.cloudErrorCode==-1){
			// -1: if another AP is shown now than the one saved, the AP status goes back to 0.
			if(!this.cloudAP_ssid_text.getText().equals(this.saved_ap_ssid)){
				this.apModeInfo.setAP_Status("0");
			}
			this.cloudErrorCode = 0;
		}else if(this.cloudErrorCode==-2){
			// -2 and -3 reset the status of site 0 if it was saved active, else of site 1 if that
			// was, but only when its active flag (-2) or its username or password (-3) changed. -4
			// does the same for the new-account flag. With no stored error both statuses are
			// reset.
			if(this.saved_ustream_active_status.equals("1")){
				if(!this.saved_ustream_active_status.equals(this.fillMapsSites.get(0).get(this.fromSite[0]))){
					this.fillMapsSites.get(0).put(this.fromSite[12], "0");
				}
			}else{
				if(this.saved_sensr_active_status.equals("1")){
					if(!this.saved_sensr_active_status.equals(this.fillMapsSites.get(1).get(this.fromSite[0]))){
						this.fillMapsSites.get(1).put(this.fromSite[12], "0");
					}
				}
			}
			this.cloudErrorCode = 0;
		}else if (this.cloudErrorCode==-3){
			if(this.saved_ustream_active_status.equals("1")){
				if(!this.saved_ustream_username.equals(this.fillMapsSites.get(0).get(this.fromSite[1])) || 
						!this.saved_ustream_password.equals(this.fillMapsSites.get(0).get(this.fromSite[2]))){
					this.fillMapsSites.get(0).put(this.fromSite[12], "0");
				}
			}else
			{
				if(this.saved_sensr_active_status.equals("1")){ 
					if(!this.saved_sensr_username.equals(this.fillMapsSites.get(1).get(this.fromSite[1]))|| 
							!this.saved_sensr_password.equals(this.fillMapsSites.get(1).get(this.fromSite[2]))){
						this.fillMapsSites.get(1).put(this.fromSite[12], "0");
					}
				}
			}
			this.cloudErrorCode = 0;
		}else if (this.cloudErrorCode==-4){
			if(this.saved_ustream_new_status.equals("1")){
				if(!this.saved_ustream_new_status.equals(this.fillMapsSites.get(0).get(this.fromSite[11]))){
					this.fillMapsSites.get(0).put(this.fromSite[12], "0");
				}
			}else{
				if(this.saved_sensr_new_status.equals("1")){
					if(!this.saved_sensr_new_status.equals(this.fillMapsSites.get(1).get(this.fromSite[11]))){
						this.fillMapsSites.get(1).put(this.fromSite[12], "0");
					}
				}
			}
			this.cloudErrorCode = 0;
		}else{
			this.fillMapsSites.get(0).put(this.fromSite[12], "0");
			this.fillMapsSites.get(1).put(this.fromSite[12], "0");
		}
	}
	private void beforeRescanAction(){
		// Stops the timer and both status polls so nothing talks to the camera while its sessions
		// close.
		if(this.timer!=null){
			this.timer.cancel();
			this.timer=null;
		}
		if(this.mGetCameraStatus!=null){
			this.mGetCameraStatus.cancel(true);
			this.mGetCameraStatus = null;
		}
		if(this.mGetCameraStatus4in1!=null){
			this.mGetCameraStatus4in1.cancel(true);
			this.mGetCameraStatus4in1 = null;
		}
	}

	private void RestartScanPolling() {
		// Runs entirely in the background: starts a scan, restarts it after each handled result,
		// and stops when the new SSID is seen or after 30 rounds. It then logs out on the phone
		// side and opens the camera list, finishing this activity and the main one.
		mRestartScanPollingCameraAP = new SmartPhoneAsyncTask<Void, Void, Void>(this, true) {
			@Override
			protected Void doInBackground(Void params)throws ConnectionException, ResponseException, InvalidNetworkException {

				SetupAllActivity.this.isScanByApp = true;
				int reStartScanCount=0;

				Log.e("ModaLog", "RestartScanPolling reStartScanCount--->" + reStartScanCount+" go2Scanlistflag="+go2Scanlistflag);
				wifiManager.startScan();
				Log.e("ModaLog", "RestartScanPolling Call wifiManager.startScan()");
				while(!go2Scanlistflag){
					Log.i("ModaLog", "RestartScanPolling scan_loopcount="+SetupAllActivity.this.scan_loopcount);
					if(reStartScanflag){
						reStartScanflag=false;
						reStartScanCount++;
						Log.e("ModaLog", "RestartScanPolling reStartScanCount--->" + reStartScanCount);
						isScanByApp = true;
						wifiManager.startScan();
						timer= new Timer();
						setTimerTask(15);
					}

					if(SetupAllActivity.this.scan_loopcount>=30 ){
						Log.e("ModaLog", "RestartScanPolling scan_loopcount>=30 : scan_loopcount= "+SetupAllActivity.this.scan_loopcount); 
						ScanTimeOutflag = true;
						break;
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("ModaLog", "RestartScanPolling InterruptedException e= "+SetupAllActivity.this.scan_loopcount);
						e.printStackTrace();
					}
					SetupAllActivity.this.scan_loopcount++;
				}
				// Toast only after a timeout with a scan result still pending; it is posted to the
				// UI thread.
				if(ScanTimeOutflag && reStartScanflag){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_CamNotFound), 1).show();
						}
					});
					ScanTimeOutflag = false;
					reStartScanflag = false;
				}

				// Same logout steps as the other exits, without System.exit, since the app
				// continues on the camera list.
				mSmartphoneApplication.logout();
				mCameraService.resetHttpCount();
				SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
				settings.edit().putBoolean("FIRSTRUN", true).commit();	 
				mSmartphoneApplication.stopBackgroundService();
				mCameraService.closeDatagramSocket();

				Intent in = new Intent();
				in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mPhoneMainActivity.startActivity(in);
				finish();
				mPhoneMainActivity.finish();
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {

			}
		};
		mRestartScanPollingCameraAP.execute();
	}	

	private void getCamera_Time_WifiId_CloudModeSetting(final String ip,final String port) {
		// Reloads general, time, name and AP settings after a save and stores them in the
		// application; only the date and time widgets are refreshed here. A -10 error returns
		// false without the default handling.
		mGetAllSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {		


			@Override
			protected APModeInfo2 doInBackground(Void params)throws ConnectionException, ResponseException, InvalidNetworkException {
				Log.d("ModaLog", "SetupAllActivity: getCamera_Time_WifiId_CloudModeSetting doInBackground");
				cameraSetting = mCameraService.getCameraGeneralSetting();
				timeSetting = mCameraService.getCameraTimeSetting();
				camera2 = mCameraService.getCameraMacAndId(ip,port);
				apModeInfo = mCameraService.getAPModeSetting2();

				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60")){
					carcamcorderSetting = mCameraService.getCarCamcorderGeneralSetting();
				}

				return apModeInfo;
			} 

			@Override
			protected boolean handleException(Exception ex) {
				Log.d("ModaLog", "SetupAllActivity: getCamera_Time_WifiId_CloudModeSetting handleException ex:"+ex);
				if (ex instanceof ResponseException) {
					ResponseException responseException = (ResponseException) ex;
					if (responseException.getErrorResponse().getErrorCode().equals("-10")) {
						return false;
					}
				}
				return super.handleException(ex);
			}

			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				Log.d("ModaLog", "SetupAllActivity: getCamera_Time_WifiId_CloudModeSetting doOnSuccess");
				if(cameraSetting != null){
					mSmartphoneApplication.setCameraGeneralSetting(cameraSetting);
					boolean bSoundOn=(cameraSetting.getCameraGeneralSetting().getSound().equals("ON"))?true:false;
					boolean b60HZ=(cameraSetting.getCameraGeneralSetting().getTVSystem().equals("60HZ"))?true:false;
					mSmartphoneApplication.setSoundType(bSoundOn);
					mSmartphoneApplication.setTVSystemType(b60HZ);

					String lang = cameraSetting.getCameraGeneralSetting().getLanguage();

					boolean findLang = false;
					if (lang != null) {
						// Same language lookup and fallback as the first load.
						for (int i=0; i<mFwSupportLanguage.length; i++) {
							if (lang.equals(mFwSupportLanguage[i])) {
								language_idx = i;
								findLang = true;
								break;
							}
						}
					}

					if (findLang==false) {
						language_idx = DEFAULT_LANGUAGE_IDX;
					}
					mSmartphoneApplication.setLanguage(mFwLanguageStrings[language_idx]);
				} 

				if(timeSetting != null){
					mSmartphoneApplication.setTimeSetting(timeSetting);
					mYear = Integer.valueOf(timeSetting.getCameraTimeSetting().getYear());
					mMonth = Integer.valueOf(timeSetting.getCameraTimeSetting().getMonth())-1;
					mDay = Integer.valueOf(timeSetting.getCameraTimeSetting().getDay());
					mHour = Integer.valueOf(timeSetting.getCameraTimeSetting().getHour());
					mMinute = Integer.valueOf(timeSetting.getCameraTimeSetting().getMinute());
					updateDisplay();
					Log.d("ModaLog", "SetupAllActivity getCamera_Time_WifiId_CloudModeSetting: mYear:"+mYear+" mMonth:"+mMonth+" mDay:"+mDay+" mHour:"+mHour+" mMinute:"+mMinute);
				}

				if(camera2 != null){
					mSmartphoneApplication.setCameraMacAndId(camera2);
				}


				if(apModeInfo != null){
					mSmartphoneApplication.setAPModeSetting2(apModeInfo);
				}



				// Maps the car values into the application: resolution keeps 1296P, FHD and HD30
				// and turns anything else into HD60; delayed shutdown is OFF or else 10SEC;
				// G-sensor is H, L or else OFF.
				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60")){
					if(carcamcorderSetting != null){
						mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);
						boolean bAutoRecordingOn=(carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON"))?true:false;
						boolean bMotionDectorOn=(carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON"))?true:false;
						boolean bVoiceRecordingOn=(carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording().equals("ON"))?true:false;
						boolean bLcdTimeOutOn=(carcamcorderSetting.getCarCamGeneralSetting().getLcdTimeOut().equals("ON"))?true:false;
						boolean bTimeLapseOn=(carcamcorderSetting.getCarCamGeneralSetting().getTime_lapse().equals("ON"))?true:false;

						String resolutionType = "";
						if(carcamcorderSetting.getCarCamGeneralSetting().getResolution().equals("1296P")){
							resolutionType = "1296P";
						}else if(carcamcorderSetting.getCarCamGeneralSetting().getResolution().equals("FHD")){
							resolutionType = "FHD";
						}else if(carcamcorderSetting.getCarCamGeneralSetting().getResolution().equals("HD30")){
							resolutionType = "HD30";
						}else{
							resolutionType = "HD60";
						}

						String delayShutdownOn = null;
						if(carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF")){
							delayShutdownOn = "OFF";
						}else{
							delayShutdownOn = "10SEC";
						}

						String gSensorType = null;
						if(carcamcorderSetting.getCarCamGeneralSetting().getGsensor().equals("H")){
							gSensorType = "H";
						}else if( carcamcorderSetting.getCarCamGeneralSetting().getGsensor().equals("L")){
							gSensorType = "L";
						}else{
							gSensorType = "OFF";
						}

						mSmartphoneApplication.setAutoRecordingType(bAutoRecordingOn);
						mSmartphoneApplication.setMotionDectorType(bMotionDectorOn);
						mSmartphoneApplication.setDelayedShutdownType(delayShutdownOn);
						mSmartphoneApplication.setTimeLapseType(bTimeLapseOn);
						mSmartphoneApplication.setResolutionType(resolutionType);

						mSmartphoneApplication.setVoiceRecording(bVoiceRecordingOn);
						mSmartphoneApplication.setLcdTimeOut(bLcdTimeOutOn);
						mSmartphoneApplication.setGSensor(gSensorType);

						
					}
				}
				// Updates email, AP SSID and AP password in the application for the modify check.
				refreshDirectAlertNotiSmartphoneUi();
			}
		};

		mGetAllSettingTask.execute();
	}

	private void getAllSetupSetting() {			



		cameraSetting = mSmartphoneApplication.getCameraGeneralSetting();	

		//set sound option 
		if (Locale.getDefault().toString().equals("ru_RU")) {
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
		// The camera's 1-based month becomes the 0-based mMonth.
		if(timeSetting != null){
			mYear = Integer.valueOf(timeSetting.getCameraTimeSetting().getYear());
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
			// The model decides the prefix labels and how cameraIdLast6Char is found: the camera
			// ID without its prefix, or the MAC text from its seventh character on when no ID is
			// known. Example: a twelve-character MAC text gives its last six characters.
			wifi_id = camera2.getName();
			camera_id = camera2.getMac();	
			Log.i("ModaLog","debuglog: getAllSetupSetting wifi_id=" + wifi_id +
					" CameraID=" + mSmartphoneApplication.getCameraID() + " Model=" +  mSmartphoneApplication.getModel());
			if(mSmartphoneApplication.getModel().equals("U30R") || 
					mSmartphoneApplication.getModel().equals("R30") || 
					mSmartphoneApplication.getModel().equals("R40") || 
					mSmartphoneApplication.getModel().equals("R50") || 
					mSmartphoneApplication.getModel().equals("R60")){
				// The prefix labels are set only for the car and C groups; other models keep the
				// layout's text.
				u2_et.setText(getString(R.string.ID_PJ_Prefix));
				//second page
				u2_et_p2.setText(getString(R.string.ID_PJ_Prefix));

			}
			else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200") ){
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
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring(getString(R.string.ID_PJ_Prefix).length());
				}
				else {					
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
			// Base for the later name comparisons.
			wifi_id_last_save = wifi_id;
			Log.i("ModaLog","debuglog: getAllSetupSetting cameraIdLast6Char=" + cameraIdLast6Char);

			if(mSmartphoneApplication !=null ){
				password = mSmartphoneApplication.getCameraPassword();
				if(mSmartphoneApplication.getModel().equals("U30R")
						|| mSmartphoneApplication.getModel().equals("R30")
						|| mSmartphoneApplication.getModel().equals("R40")
						|| mSmartphoneApplication.getModel().equals("R50")
						|| mSmartphoneApplication.getModel().equals("R60") ){
					// wifiid_et shows the camera ID suffix (or MAC suffix) and camera_name_et the
					// name suffix; a name lacking the prefix is shown whole in both.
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

			// Finishes a reset report, the same way as getWifiId.
			if ( isResetDefaulted  ) {
				isResetDefaulted = false;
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
			// Car models: the toggles follow the application state, and only the visible
			// resolution toggle is set.
			if(mSmartphoneApplication.getModel().equals("U30R")
					|| mSmartphoneApplication.getModel().equals("R30")
					|| mSmartphoneApplication.getModel().equals("R40")
					|| mSmartphoneApplication.getModel().equals("R50")
					|| mSmartphoneApplication.getModel().equals("R60") ){
				carcamcorderSetting = mSmartphoneApplication.getCarCamcorder_GeneralSetting();
				auto_recording_tbtn.setChecked(mSmartphoneApplication.getAutoRecordingType());
				voice_recording_tbtn.setChecked(mSmartphoneApplication.getVoiceRecording());
				motion_detector_tbtn.setChecked(mSmartphoneApplication.getMotionDectorType());
				delayed_shutdown_tbtn.setChecked((mSmartphoneApplication.getDelayedShutdownType()).equals("10SEC"));
				time_lapse_tbtn.setChecked(mSmartphoneApplication.getTimeLapseType());
				Log.d("dh","ResolutionType:"+mSmartphoneApplication.getResolutionType());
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
		// Site 0 is checked and marked active in apModeInfo before the maps are built, so its map
		// says active.
		ustream_rbtn.setChecked(true);
		if (apModeInfo != null) {
			//only the first site is set active
			apModeInfo.getSiteList().get(0).setActive("1");
			String apModeInfoStr = apModeInfo.toString();				
			Log.i("ModaLog",apModeInfoStr);
			if(mSmartphoneApplication != null){
				fillMapsSites.clear();
				List<Site> siteList = apModeInfo.getSiteList();					
				// Rebuilds fillMapsSites and takes site 0's email into the field and the
				// application.
				for (int index = 0; index < siteList.size(); index++) {
					HashMap<String, String> mapSite = new HashMap<String, String>();
					Site st = siteList.get(index);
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

		// The AP password is cleared first, so with no active AP the application keeps an empty
		// one. The first AP marked active sets the label, the lock icon and the application's SSID
		// and password.
		mSmartphoneApplication.setApPassword("");
		for (int i = 0; i < aps.size(); i++) {
	    	

			AP2 ap = aps.get(i);
			if(!ap.getCloudActive().equals("1")) {
				continue;	//only handle cloud ap
			}
			else {

				saved_ap_ssid = ap.getSSID();
				cloudAP_ssid_text.setText(ap.getSSID());
				mSmartphoneApplication.setApSsid(ap.getSSID());
				mSmartphoneApplication.setApPassword(ap.getPassword());
				cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.cloudap_connected));
				if(ap.getPassword().equals("")) {
					imagelock.setVisibility(View.INVISIBLE);
				}
				else {
					imagelock.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
		// An empty list shows the add prompt and stores it as the application's SSID, which
		// checkSetupItemIfModify compares with the label.
		if(aps.size() == 0) {
			cloudAPtemp = null;
			imagelock.setVisibility(View.INVISIBLE);
			saved_ap_ssid = getString(R.string.ID_Click2AddCloudAP);
			mSmartphoneApplication.setApSsid(getString(R.string.ID_Click2AddCloudAP));
			cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
			cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
		}
	}

	private void callSetCarCamcorderSetupApi() {
		
		
		// Sends only auto recording, motion detector and delayed shutdown, wrapped in
		// <CameraSetup>; on OK everything is reloaded.
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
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
				bSaving = false;
				return super.handleException(ex);
			}
		};
		mSetCameraSetupTask.execute();
	}

	private void callCxxSetCameraSetupApi() {
		// Saves time, network name, password and the Cxx values in one <CameraSetup> XML.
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
				// wifi_id is rebuilt from camera_name_et with the model prefix, so each startsWith
				// check below takes its first branch.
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
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
				return mBaseResponse;
			}

			protected void doOnSuccess(BaseResponse result) {
				// Same outcome handling as callSetCameraIdApi, including the rescan after a
				// rename.
				if (result.getResultStatus().equals("OK")) {
					bAnyModified = false;
					// Reload now.
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());
					if (!bIDModified) {
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG)
								.show();
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword(password, wifi_id);
					} else {
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOKRescan),
								Toast.LENGTH_LONG).show();
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword(password, wifi_id);
						beforeRescanAction();
						isBack2CameraScan = true;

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

			protected boolean handleException(Exception ex) {
				bSaving = false;

				return super.handleException(ex);
			}
		};
		mSetCameraSetupTask.execute();
	}

	// Loads the camera, time, AP and model-specific settings in a background task, updates the
	// app state and the language button with them, and then refreshes all setup settings.
	private void getCameraAllSetupSettingForRestUsed(final String ip, final String port) {
		mGetAllSetupSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {
			@Override
			protected APModeInfo2 doInBackground(Void params)
				throws ConnectionException, ResponseException, InvalidNetworkException {
				
				// Runs after a reset: reads everything again, then works out bIDModified from the
				// previous name's suffix as in getWifiId and stores the new name as the base.
				cameraSetting = mCameraService.getCameraGeneralSetting();
				timeSetting = mCameraService.getCameraTimeSetting();
				camera2 = mCameraService.getCameraMacAndId(ip, port);
				apModeInfo = mCameraService.getAPModeSetting2();
				Log.i("ModaLog", "debuglog: " + "SetupAllActivity ===getCameraAllSetupSetting ===");
				Log.i("ModaLog", "debuglog: " + "SetupAllActivity cameraSetting:"+cameraSetting);
				Log.i("ModaLog", "debuglog: " + "SetupAllActivity timeSetting:"+timeSetting);
				Log.i("ModaLog", "debuglog: " + "SetupAllActivity camera2:"+camera2);
				Log.i("ModaLog", "debuglog: " + "SetupAllActivity apModeInfo received:"+(apModeInfo != null));
				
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
				// camera2 must not be null here; its name is the camera's current network name.
				Camera cam = camera2;
				wifi_id = cam.getName();
				Log.d("ModaLog", "getCameraAllSetupSettingForRestUsed: wifi_id= "+wifi_id+" wifi_id_last_save="+wifi_id_last_save+" cameraIdLast6Char="+cameraIdLast6Char);
				if( mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60") ) {
					if (wifi_id_last_save.equals("") || wifi_id_last_save.equals(wifi_id) || wifi_id_last_save.substring(getString(R.string.ID_PJ_Prefix).length()).equals(cameraIdLast6Char)) {
						bIDModified = false;
					} else bIDModified = true;
				}else if( mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
					if (wifi_id_last_save.equals("") || wifi_id_last_save.equals(wifi_id) || wifi_id_last_save.substring("C2-".length()).equals(cameraIdLast6Char))
						bIDModified = false;
					else bIDModified = true;
				}else {
					if (wifi_id_last_save.equals("") || wifi_id_last_save.equals(wifi_id) || wifi_id_last_save.substring("U2-".length()).equals(cameraIdLast6Char))
						bIDModified = false;
					else bIDModified = true;
				}
				wifi_id_last_save = wifi_id;				
				Log.d("ModaLog", "getCameraAllSetupSettingForRestUsed: wifi_id_last_save= "+wifi_id_last_save+" bIDModified="+bIDModified);
				return apModeInfo;
			}

			@Override
			protected boolean handleException(Exception ex) {
				if(ex instanceof ResponseException){
					ResponseException responseException = (ResponseException)ex;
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
					boolean soundType = cameraSetting.getCameraGeneralSetting().getSound().equals("ON") ? true : false;
					boolean TVsystemType = cameraSetting.getCameraGeneralSetting().getTVSystem().equals("60HZ") ? true : false;
					mSmartphoneApplication.setSoundType(soundType);
					mSmartphoneApplication.setTVSystemType(TVsystemType);
					String cameraLanguage = cameraSetting.getCameraGeneralSetting().getLanguage();
					boolean bfoundLanguage = false;
					if(cameraLanguage!=null){
						for(int i=0; i<mFwSupportLanguage.length; i++){
							if(cameraLanguage.equals(mFwSupportLanguage[i])){
								language_idx = i;
								bfoundLanguage = true;
								break;
							}
						}
					}
					if(bfoundLanguage == false) {
						language_idx = DEFAULT_LANGUAGE_IDX;
					}
					
					language_btn.setText(mFwLanguageStrings[language_idx]);
					mSmartphoneApplication.setLanguage(mFwLanguageStrings[language_idx]);
				}

				if(timeSetting!=null) mSmartphoneApplication.setTimeSetting(timeSetting);
				if(camera2!=null) mSmartphoneApplication.setCameraMacAndId(camera2);
				// The camera's AP list replaces the CLOUDAPLIST preference, and an empty list
				// stores "[]". org.json accepts the single-quoted keys, and JSONObject.quote
				// escapes each value, so SSIDs with quotes stay valid.
				if( apModeInfo !=null){
					mSmartphoneApplication.setAPModeSetting2(apModeInfo);
					try{
						final List<AP2> apList = apModeInfo.getAPList();
						Log.i("ModaLog", "getCameraAllSetupSettingForRestUsed apList.size():"+apList.size());
						if(apList.size()==0){
							jsonArray = new JSONArray("[]");
							Log.i("ModaLog", "getCameraAllSetupSettingForRestUsed apList.size()==0 ,jsonArray:"+jsonArray);
						}else{
							// A non-empty list replaces what earlier loads left in jsonArray.
							jsonArray = new JSONArray();
							for(int index=0; index<apList.size(); index++){
								AP2 apItem = apList.get(index);
								String strCloudAPJson = "[{'SSID'"+":"+ JSONObject.quote(apItem.getSSID())+","
										+"'Password'"+":"+ JSONObject.quote(apItem.getPassword())+","
										+"'Cipher'"+":"+ JSONObject.quote(apItem.getCipher())+","
										+"'CloudActive'"+":"+ JSONObject.quote(apItem.getCloudActive())+"}]";
								JSONArray jIn = new JSONArray(strCloudAPJson);
								Log.i("ModaLog", "getCameraAllSetupSettingForRestUsed SSID"+apItem.getSSID());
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
						String delayedShutdownType = carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF") ? "OFF" : "10SEC";
						// After a reset the resolution is stored as 1296P or, for any other value,
						// FHD; the G-sensor as H, L or OFF.
						String carResolutionType = carcamcorderSetting.getCarCamGeneralSetting().getResolution().equals("1296P") ? "1296P" : "FHD";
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
				// Fills the widgets and finishes the reset report.
				getAllSetupSetting();
			}
		};
		mGetAllSetupSettingTask.execute();
	}

	private void getCameraAllSetupSetting(final String ip, final String port) {
		// First load after onResume: reads general, time, name and AP settings plus the model's
		// own settings, sets up the language tables, stores everything in the application, saves
		// the AP list to CLOUDAPLIST and then calls getAllSetupSetting.
		mGetAllSetupSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(
				this, true) {

			@Override
			protected APModeInfo2 doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				cameraSetting = mCameraService.getCameraGeneralSetting();
				timeSetting = mCameraService.getCameraTimeSetting();
				camera2 = mCameraService.getCameraMacAndId(ip, port);
				apModeInfo = mCameraService.getAPModeSetting2();
				Log.i("ModaLog", "SetupAllActivity ===getCameraAllSetupSetting ===");
				Log.i("ModaLog", "SetupAllActivity cameraSetting:" + cameraSetting);
				Log.i("ModaLog", "SetupAllActivity getSupportLanguage:"
						+ cameraSetting.getCameraGeneralSetting()
								.getSupportLanguage());
				Log.i("ModaLog", "SetupAllActivity timeSetting:" + timeSetting);
				Log.i("ModaLog", "SetupAllActivity camera2:" + camera2);
				Log.i("ModaLog", "SetupAllActivity apModeInfo:" + apModeInfo);

				msupportLanguage = cameraSetting.getCameraGeneralSetting()
						.getSupportLanguage();
				// An empty language list from the camera copies the full ApiConstant tables and
				// selects the default index; otherwise only the firmware's languages are kept.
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
				// -10 clears the SD poll flag and shows one alert; its OK closes open sessions and
				// goes to the camera list. A connection error returns true after a log entry.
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

						isShowingRecordingExit = true;
						return false;
					}
				} else if (ex instanceof ConnectionException) {
					ConnectionException ce = (ConnectionException) ex;
					Log.e("ModaLog", "SetupAllActivity getCameraAllSetupSetting handleException, ce status code: "
							+ ce.getStatusCode());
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
				// Stores the general settings and finds the language index, with the same fallback
				// as elsewhere.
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
						// Each AP is appended to jsonArray, which onResume emptied just before
						// this load, and the array replaces the CLOUDAPLIST preference.
						List<AP2> apList = apModeInfo.getAPList();
						for (int i = 0; i < apList.size(); i++) {
							AP2 ap = apList.get(i);
							String strCloudAPJson = "[{'SSID':"
									+ JSONObject.quote(ap.getSSID())
									+ ",'Password':"
									+ JSONObject.quote(ap.getPassword())
									+ ",'Cipher':"
									+ JSONObject.quote(ap.getCipher())
									+ ",'CloudActive':"
									+ JSONObject.quote(ap.getCloudActive()) + "}]";
							JSONArray jIn = new JSONArray(strCloudAPJson);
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
						if (carcamcorderSetting.getCarCamGeneralSetting()
								.getDelayedShutdown().equals("OFF")) {
							delayShutdownOn = "OFF";
						} else {
							delayShutdownOn = "10SEC";
						}

						String resolutionType = "";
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
				getAllSetupSetting();
			}
		};
		mGetAllSetupSettingTask.execute();
	}

	private void setOnOffIconByLanguage() {
		// Logs the locale and sets the same backgrounds for every language.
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

	
	
void	tuneMaxSizetoFit(Button btn,String str,int button_height,int button_width,float scalefactor)
{
	// Grows a test text size by 1 px from 1 until the measured text no longer fits the button less
	// 2 px of padding. When the loop ends maxFont is two past the last size that fitted, hence
	// maxFont-2. Example: 30 px fits and 31 px does not, maxFont ends at 32, and 30 times
	// scalefactor is applied in pixels. If even 1 px does not fit, the result is 0.
	WindowManager windowManager = getWindowManager();
	Display dd = windowManager.getDefaultDisplay();
	DisplayMetrics dm = new DisplayMetrics();
	dd.getMetrics(dm);

	float scaledDensity = dm.scaledDensity;
	Rect bounds =  new Rect();

	Paint p = new Paint();
	p.setTypeface(btn.getTypeface());

	float maxFont = 1;

	int height = 0;
	
	int width = 0;
	
	int button_padding = 2;
	
	
	while ( (height < button_height - button_padding) && (width < button_width - button_padding) ) {
		p.setTextSize(maxFont);
		p.getTextBounds(str, 0, str.length(), bounds);
		width = bounds.left + bounds.width();
		height = bounds.bottom-bounds.top;
		Log.i("ModaLog", "SetupAllActivity:  bounds.top="+-bounds.top+" bounds.bottom="+bounds.bottom+" maxFont="+maxFont +" btn.getTextSize="+btn.getTextSize());
		Log.i("ModaLog", "SetupAllActivity:  bounds.right="+bounds.right+" bounds.left="+bounds.left+" bounds.width()="+bounds.width()+" width="+width+" height="+height+" str.length()="+str.length());
		maxFont++;
	}

	maxFont=(maxFont-2)*scalefactor;
	btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFont);
	Log.i("ModaLog", "SetupAllActivity: tuneMaxSizetoFit maxFont="+ maxFont+" Scale maxFont="+maxFont+" btn.getHeight()="+btn.getHeight()+" btn.getWidth()="+btn.getWidth());
	
}

float getTuneMaxSize(Button btn,String str,int button_height,int button_width)
{
	// Same search as tuneMaxSizetoFit, returning the fitting size without scaling or applying it.
	WindowManager windowManager = getWindowManager();
	Display dd = windowManager.getDefaultDisplay();
	DisplayMetrics dm = new DisplayMetrics();
	dd.getMetrics(dm);

	float scaledDensity = dm.scaledDensity;
	Rect bounds =  new Rect();

	Paint p = new Paint();
	p.setTypeface(btn.getTypeface());

	float maxFont = 1;

	int height = 0;
	
	int width = 0;
	
	int button_padding = 2;
	
	
	while ( (height < button_height - button_padding) && (width < button_width - button_padding) ) {
		p.setTextSize(maxFont);
		p.getTextBounds(str, 0, str.length(), bounds);
		width = bounds.left + bounds.width();
		height = bounds.bottom-bounds.top;
		Log.i("ModaLog", "SetupAllActivity:  bounds.top="+-bounds.top+" bounds.bottom="+bounds.bottom+" maxFont="+maxFont +" btn.getTextSize="+btn.getTextSize());
		Log.i("ModaLog", "SetupAllActivity:  bounds.right="+bounds.right+" bounds.left="+bounds.left+" bounds.width()="+bounds.width()+" width="+width+" height="+height+" str.length()="+str.length());
		maxFont++;
	}

	Log.i("ModaLog", "SetupAllActivity: getTuneMaxSize maxFont="+ (maxFont-2) +" btn.getHeight()="+btn.getHeight()+" btn.getWidth()="+btn.getWidth());
	
	return (maxFont-2);	
}


void toCameraCloudNScanListActivity()
{
	
	// Logs out. toCameraCloudNScanListActivityflag is set after the task starts, which is early
	// enough because its callbacks run later on the UI thread; it makes them open the camera list
	// instead of leaving the app.
	mAction = Constants.RemoteControlAction.LOGOUT;
	remoteControl(mAction);
	toCameraCloudNScanListActivityflag = true;
}

	
	public static String readableFileSize(long size) {  
	    // Treats the value as megabytes, since the unit letters start at M, with steps of 1024.
	    // exp is the floor of the base-1024 logarithm, kept at 0 or more. Values of 1000 or more
	    // in a unit move to the next unit, 10 to 999 print whole, and below 10 print with two
	    // decimals unless exact. Examples: 500 gives 500MB, 1000 gives 0.98GB, 1500 gives 1.46GB,
	    // 5 gives 5MB, and 0 gives 0MB.
	    final int unit = 1024;  
	    int exp = (int) (Math.log(size)/Math.log(unit));  
	    if(exp<0) exp=0;
	    String pre = (new StringBuilder(String.valueOf("MGTPE".charAt(exp)))).toString();  
	    double	test = size/Math.pow(unit, exp); 
	    // test2 is what is left after whole units; zero means an exact multiple, printed without
	    // decimals.
	    long test2 = (long) (size - (long)(size/Math.pow(unit, exp))* Math.pow(unit, exp));
	    if (test>=1000)
	    	return String.format("%.2f%sB",  test /unit, ((new StringBuilder(String.valueOf("MGTPE".charAt(exp+1))).toString())));
	    else if (test>=10)
	    	return String.format("%d%sB",  ((int)test), pre); 
	    else {
	    	if (test2 == 0)
	    		return String.format("%d%sB",  ((int)test), pre); 
	    	else
	    		return String.format("%.2f%sB",  test, pre); 	
	    }
	}
	
	
	void adjustBarAndText(int progress)
	{
	    int nPortable;
	    int nCar;

		// Moves the thumb and splits SDTotalSpace: progress percent goes to portable, the rest to
		// car. Example: 30000 with progress 30 gives 9000 and 21000, shown as 8.79GB and 20GB.
		mSeekBar.setProgress(progress);

		nPortable = (SDTotalSpace) * (progress) / 100;
		nCar = (SDTotalSpace) * (100 - (progress)) / 100;

		String Portable=readableFileSize(nPortable);
		String Car=readableFileSize(nCar);
		mPortableSpace.setText(Portable);
		mCarSpace.setText(Car);
	}
	
	 public static JSONArray remove(final int idx, final JSONArray from) {
	    // Copies the array's JSONObject entries into a list, drops the one at idx and builds a new
	    // array; idx counts only object entries.
	    final List<JSONObject> objs = asList(from);
	    objs.remove(idx);
	    final JSONArray ja = new JSONArray();
	    for (final JSONObject obj : objs) {
	        ja.put(obj);
	    }
	    return ja;
	}

	    public static List<JSONObject> asList(final JSONArray ja) {
	        // Entries that are not JSONObjects are skipped, so the list can be shorter than the
	        // array.
	        final int len = ja.length();
	        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
	        for (int i = 0; i < len; i++) {
	            final JSONObject obj = ja.optJSONObject(i);
	            if (obj != null) {
	                result.add(obj);
	            }
	        }
	        return result;
	    }

	    
	    boolean SaveCloudCameraToSharedPreference(String macAddress,String cameraName,String pass)
		{
			JSONArray jArrayIn ;
			

				// The camera ID is stored without the car group prefix.
				if (macAddress.startsWith(getString(R.string.ID_PJ_Prefix)))
				{
					macAddress = macAddress.substring(getString(R.string.ID_PJ_Prefix).length(), macAddress.length());
				}
			
			JSONArray jArray = new JSONArray();
			String strCloudJson;
			
			try{
				
				// Keeps the most recently saved camera first: an entry with the same ID is
				// removed, the others move one place back and the new entry goes to index 0.
				// Example: stored A, B and saving B gives B, A; saving C instead gives C, A, B.
				jArray = JSONSharedPreferences.loadJSONArray(this,"SMARTPHNOE_", "CLOUDCAMERA");
				Log.i("ModaLog", "jArray length: "+(jArray != null ? jArray.length() : 0));
		           
				// JSONObject.quote escapes the values; org.json accepts the single-quoted keys.
				strCloudJson = 
				 		 "[{'CameraID':" + JSONObject.quote(macAddress) + "," +                   
				                     		"'CameraName':" + JSONObject.quote(cameraName) + "," +
				                     		 "'Password':" + JSONObject.quote(pass) + 
				                  "}]";
				
				jArrayIn = new JSONArray(strCloudJson); 
				 
				Log.i("ModaLog", "strCloudJson CameraID: "+macAddress);
				Log.i("ModaLog", "jArrayIn length: "+jArrayIn.length());

					
		 		String cameraID = "";
		 		String cameraName_in = "";
		 		String password = "";
		 		boolean bFound = false;
		 		JSONArray jArray2 = null;
		 		
 				if((jArray != null) && (jArray.length()!=0))
				{ 
					
					
					//get old data
					for (int i=0;i<jArray.length();i++)
					{
						cameraID = jArray.getJSONObject(i).getString("CameraID");
						cameraName_in = jArray.getJSONObject(i).getString("CameraName");
						password = jArray.getJSONObject(i).getString("Password");
						if (cameraID.equals(macAddress) )
						{
							bFound = true;
							jArray2 = remove(i, jArray);
							break;
						}
					}
				}
 				
				if (bFound)
				{
					//move all entries one place down, the new one goes first
					if ( (jArray2 != null)  && (jArray2.length()!=0) )
					{
						// Walking down from the end copies each entry one place back; a put at
						// index length appends.
						for (int i=jArray2.length();i>0;i--)
						{
							jArray2.put(i, jArray2.get(i-1));
						}
					}
					jArray2.put(0, jArrayIn.get(0));
					JSONSharedPreferences.saveJSONArray(this,"SMARTPHNOE_", "CLOUDCAMERA", jArray2);
				}
				else
				{
					if ( (jArray != null)  && (jArray.length()!=0) )
					{
						for (int i=jArray.length();i>0;i--)
							jArray.put(i, jArray.get(i-1));
					}
					jArray.put(0, jArrayIn.get(0));
					JSONSharedPreferences.saveJSONArray(this,"SMARTPHNOE_", "CLOUDCAMERA", jArray);
				}
				 
				// Returns false only when the stored array cannot be read or the new entry cannot
				// be built.
				return true;
 				
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}				
			
		}

	    
	    boolean checkSetupItemIfModify()
	    {
	    	Log.i("ModaLog", "SetupAllActivity: checkSetupItemIfModify start!");
	       	
 
	    	// Returns true at the first difference between edited and loaded values: password,
	    	// name suffix (only for a stored name with the car prefix), sound, resolution, time
	    	// lapse, language, email, cloud AP and its password, then the other car values and
	    	// date/time. The listeners write into cameraSetting and carcamcorderSetting while the
	    	// application keeps loaded values, so comparing them finds edits. cameraSetting,
	    	// carcamcorderSetting and timeSetting must be loaded.
	    	if (! mSmartphoneApplication.getCameraPassword().equals(password_et.getText().toString())) 
	    	{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify Password have changed!");
	    		return true;
	    	}
	    	else
	    	{
	    		Camera cam;
	    		
	    		camera2 = mSmartphoneApplication.getCameraMacAndId();
				if (camera2!=null)
				{
					cam = camera2;
		    		Log.i("ModaLog", "SetupAllActivity: checkSetupItemIfModify cam.getName():"+cam.getName() );
		    		if (cam.getName().startsWith(getString(R.string.ID_PJ_Prefix)))
		    		{
		    			if (!cam.getName().substring(getString(R.string.ID_PJ_Prefix).length()).equals(camera_name_et.getText().toString()))
			    		{		    		
				    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify R2-xxx have changed!");
				    		return true;
			    		}
		    		}
		    		
				}
				
				if (( ( mSmartphoneApplication.getSoundType()) &&  (cameraSetting.getCameraGeneralSetting().getSound().equals("OFF")) ))
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> Operation Sound have changed!");
	    		return true;
	    		}
				else if (( ( !mSmartphoneApplication.getSoundType()) &&  (cameraSetting.getCameraGeneralSetting().getSound().equals("ON")) ))
		    	{
		    	Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> Operation Sound have changed!");
		    	return true;
		    	}
	    		else if ( !mSmartphoneApplication.getResolutionType().equals(carcamcorderSetting.getCarCamGeneralSetting().getResolution()) )
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModifyDelay Resolution Type have changed!");
	    		return true;
	    		}
	    		else if ( ( mSmartphoneApplication.getTimeLapseType() ) && (carcamcorderSetting.getCarCamGeneralSetting().getTime_lapse().equals("OFF")) )
	    		{
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> TimeLapse have changed!");
		    		return true;
	    		}
				else if (( ( !mSmartphoneApplication.getTimeLapseType()) &&  (carcamcorderSetting.getCarCamGeneralSetting().getTime_lapse().equals("ON")) ))
		    	{
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> TimeLapse have changed!");
		    		return true;
		    	}
	    		else if (! mSmartphoneApplication.getLanguage().equals(mFwLanguageStrings[language_idx]) )
	    		{
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify Language have changed!");
		    		return true;
	    		}
	    		else if ( !mSmartphoneApplication.getEmail().equals(et_email.getText().toString())) 
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify E-mail have changed!");
	    		return true;
	    		}
	    		else if ( !mSmartphoneApplication.getApSsid().equals(cloudAP_ssid_text.getText().toString()) ) 
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify mSmartphoneApplication.getApSsid():"+mSmartphoneApplication.getApSsid());
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify cloudAP_ssid_text:"+cloudAP_ssid_text.getText().toString());
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify AP have changed!");
	    		return true;
	    		}
		    	else if (!mSmartphoneApplication.getApSsid().equals(getString(R.string.ID_Click2AddCloudAP)))
	    		{ 
		    		// Only with a cloud AP shown: the password of the AP marked active in the
		    		// stored AP mode data is compared with the one the application keeps.
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword getApSsid():"+mSmartphoneApplication.getApSsid());
		    		apModeInfo = mSmartphoneApplication.getAPModeSetting2();
	    		
		    		List<AP2> apList = apModeInfo.getAPList();
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword apList size:"+(apList != null ? apList.size() : 0));
		    		AP2 ap;
		    		String cloudApPassword="";
		    		for (int i=0;i<apList.size();i++)
		    		{		    			
		    			ap = apList.get(i);
		    			if (ap.getCloudActive().equals("1"))
		    			{
		    				cloudApPassword = ap.getPassword();
		    				Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword cloud AP found:"+ap.getSSID());
		    				break;
		    			}
		    		}

		    		if (!mSmartphoneApplication.getApPassword().equals(cloudApPassword)) 		    
		    		{
		    			Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword have changed!!");
		    			return true;
		    		}
	    		}
	    		

				// Second chain: the remaining car values and the time; each pair of checks catches
				// a change in either direction.
				if (( ( mSmartphoneApplication.getVoiceRecording()) &&  (carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording().equals("OFF")) ))
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> Voice Record  have changed!");
	    		return true;
	    		}
				else if (( ( !mSmartphoneApplication.getVoiceRecording()) &&  (carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording().equals("ON")) ))
		    	{
		    	Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> Voice Record  have changed!");
		    	return true;
		    	}
	    		else if ( (mSmartphoneApplication.getAutoRecordingType()) && (carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("OFF")) )
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> Power On record  have changed!");
	    		return true;
	    		}
	    		else if (( ( !mSmartphoneApplication.getAutoRecordingType()) &&  (carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON")) ))
		    	{
			    	Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> Power On record  have changed!");
			    	return true;
		    	}
	    		else if ( (mSmartphoneApplication.getLcdTimeOut()) && (carcamcorderSetting.getCarCamGeneralSetting().getLcdTimeOut().equals("OFF")) )
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> Lcd TimeOut  have changed!");
	    		return true;
	    		}
	    		else if (( ( !mSmartphoneApplication.getLcdTimeOut()) &&  (carcamcorderSetting.getCarCamGeneralSetting().getLcdTimeOut().equals("ON")) ))
		    	{
			    	Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> Lcd TimeOut  have changed!");
			    	return true;
		    	}
	    		else if ( (mSmartphoneApplication.getMotionDectorType()) && (carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("OFF")) )
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> Motion Detector have changed!");
	    		return true;
	    		}
	    		else if (( ( !mSmartphoneApplication.getMotionDectorType()) &&  (carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON")) ))
		    	{
			    	Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> Motion Detector have changed!");
			    	return true;
		    	}
	    		else if ( ! mSmartphoneApplication.getDelayedShutdownType().equals(carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown() ))
	    		{
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModifyDelay shutdown have changed!");
		    		return true;
	    		}
	    		else if ( ! mSmartphoneApplication.getGSensor().equals(carcamcorderSetting.getCarCamGeneralSetting().getGsensor() ))
	    		{
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModifyDelay G-sensor have changed!");
		    		return true;
	    		} 
		    	else if (! ((mYear==Integer.valueOf(timeSetting.getCameraTimeSetting().getYear())) && (mMonth==(Integer.valueOf(timeSetting.getCameraTimeSetting().getMonth())-1)) &&
		    			    (mDay==Integer.valueOf(timeSetting.getCameraTimeSetting().getDay()))   && (mHour==Integer.valueOf(timeSetting.getCameraTimeSetting().getHour())) &&
		    			    (mMinute==Integer.valueOf(timeSetting.getCameraTimeSetting().getMinute()))
		    			    )
		    	)
	    		{
		    		Log.d("ModaLog", "SetupAllActivity: mYear:"+mYear+" mMonth:"+mMonth+" mDay:"+mDay+" mHour:"+mHour+" mMinute:"+mMinute);
		    		Log.d("ModaLog", "SetupAllActivity: timeSetting:"+timeSetting);		    		
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModifyDelay Date Time have changed!");
		    		return true;
	    		}
	    	}
	    	return false;
	    }

		
	
	private void refreshDirectAlertNotiSmartphoneUi() {
		Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi!!");
		// Copies the stored AP mode data into the application fields the modify check uses: site
		// 0's email and the active AP's SSID and password.
		apModeInfo = mSmartphoneApplication.getAPModeSetting2();
		
		if (apModeInfo != null) {
			if (mSmartphoneApplication!=null )
			{
				//Email
	    		fillMapsSites.clear();
	            // fillMapsSites is emptied above and not refilled here; a later load rebuilds it.
	            Site st;
    			List<Site> siteList = apModeInfo.getSiteList();
    			for (int i=0;i<siteList.size();i++)
    			{
    				HashMap<String, String> map = new HashMap<String, String>();
    				st = siteList.get(i);
    				if (i==0)
    				{
    				mSmartphoneApplication.setEmail(st.getEmail());
    				}
    			}
    			Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi mSmartphoneApplication.getEmail:"+mSmartphoneApplication.getEmail());

    			AP2 ap;
	    		List<AP2> apList = apModeInfo.getAPList();	    		
	    		// Each AP before the active one sets the application SSID to the add prompt; the
	    		// active one overwrites it and ends the loop, so with no active AP the prompt
	    		// stays.
	    		mSmartphoneApplication.setApPassword("");
	    		for (int i=0;i<apList.size();i++)
	    		{
       				ap = apList.get(i);
   					if (ap.getCloudActive().equals("1"))
   					{
   						saved_ap_ssid = ap.getSSID();
   			    		cloudAP_ssid_text.setText(ap.getSSID());
   			    		mSmartphoneApplication.setApSsid(ap.getSSID());
   			    		mSmartphoneApplication.setApPassword(ap.getPassword());
   			    		
   			    		cloudAP_ssid_text.setTextColor(this.getResources().getColor(R.color.cloudap_connected));
   			    		
   			    		if (ap.getPassword().equals(""))
   			    			imagelock.setVisibility(View.INVISIBLE);
   			    		else 
   			    			imagelock.setVisibility(View.VISIBLE);
   			    		
   						break;
   					}
   					else
   						mSmartphoneApplication.setApSsid(getString(R.string.ID_Click2AddCloudAP));
   					
   							
	    		}	
	    		
				if (apList.size()==0)
					mSmartphoneApplication.setApSsid(getString(R.string.ID_Click2AddCloudAP));
  			
			}
		}		
		Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi mSmartphoneApplication.getApSsid:"+mSmartphoneApplication.getApSsid());
	}

	boolean checkIfBackHomePage() {

		boolean isDismiss = false;
		long nEndClickBackTime = 0;

		// Two back presses within 2 s return true. Example: presses at 0 s and 1.5 s give false,
		// then true, and reset the count; a press 2 s or more after the first starts a new window
		// with count 1.
		nEndClickBackTime = System.currentTimeMillis();

		if ((nEndClickBackTime - nStartClickBackTime) < 2000) {
			nCountClickBack++;
			if (nCountClickBack >= 2) {
				Log.d("ModaLog", "SetupAllActivity checkIfBackHomePage nCountClickBack:" + nCountClickBack);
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

	private void parseSupportLanguage(String supportLanguage) {
		// Splits the firmware list on commas, saves the full language table from ApiConstant to
		// the LANGUAGEID preference and reads it back. Codes found in the table are kept in
		// firmware order and unknown ones dropped; example: "A,B,X" with no entry for X keeps A
		// and B. The two static arrays are reallocated when their length differs, then filled with
		// codes and names. JSON errors are rethrown unchecked.
		mFwSupportLanguageTemp = supportLanguage.split(",");
		int nNumberOfLanguage = mFwSupportLanguageTemp.length;

		Log.i("ModaLog","parseSupportLanguage mFwSupportLanguage number:" + mFwSupportLanguageTemp.length);
		for (String mFwSupportLanguageName : mFwSupportLanguageTemp){
			Log.i("ModaLog", "parseSupportLanguage Temp mFwSupportLanguageName:" + mFwSupportLanguageName);
		}

        try {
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
			if (mFwLanguageStrings == null || mFwLanguageStrings.length != language_num)
				mFwLanguageStrings = new String[language_num];

			if (mFwSupportLanguage == null || mFwSupportLanguage.length != language_num)
				mFwSupportLanguage = new String[language_num];

			//update the support language data & get string of supported languages
			for (int i = 0; i < mFwSupportLanguageList.size(); i++) {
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

	void getLanguageString(String mLanguageID, String mLanguageString) {
		try {
			JSONArray jArrayNew = new JSONArray();
			// Finds the table entry with the given LanguageID and logs it.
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

	void setSetupTextViewFocusDisable() {
		// Clears focus from the four setup fields so no text edit is in progress when the save
		// reads them.
		camera_name_et.clearFocus();
		password_et.clearFocus();
		comfirm_password_et.clearFocus();
		et_email.clearFocus();
	}

	private void dismissAllCamerasBack2HomePage() {

		// Same one-session-per-run chain as dismissAllCameras, but it ends on the camera list
		// instead of leaving the app. The main activity is fetched again from the application
		// before it is finished.
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(SetupAllActivity.this, true) {

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				BaseResponse response = null;

				Log.e("ModaLog", "dismissAllCamerasBack2HomePage >>mCameraList.size()=" + mCameraList.size());

				if (mCameraList.size() >= 2) {
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;
					String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);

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

				// Null means no session was left when the task ran; go to the camera list.
				if (result == null) {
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

				} else if (result.getResultStatus().equals("OK")) {
					if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
						Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess DIRECT_RESTART");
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

				// Failures continue the chain the same way as successes, so every session is tried
				// once.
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
				return false;
			}
		};
		mDismissCamera.execute();
	}

	/**
	 * SD and format status poll for the current camera, started by message 1. The load flag allows
	 * one run at a time: a task built while the flag is false cancels itself at once.
	 */
	protected class GetCameraStatus extends
			SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		public GetCameraStatus(Activity context) {
			super(context, false);
			if (!loadCameraStatu) {
				this.cancel(true);
			}

		}

		@Override
		protected CameraStatus doInBackground(Void params)
				throws ConnectionException, ResponseException,
				InvalidNetworkException {

			// Cleared here and set again by the result callbacks, so the next timer tick may start
			// another poll.
			loadCameraStatu = false; 
			mCameraStatus = mCameraService.getCameraStatus();
			if (mCameraStatus != null) { 
				// On the first poll that sees a card after none (sd "0" to "1" with a size), the
				// general setting is read too, for its SDPercentForCar.
				if (sd.equals("0")
						&& mCameraStatus.getSd().equals("1")
						&& mCameraStatus.getSdTotalSpace() != null) { 
					cameraSettingTmp = mCameraService.getCameraGeneralSetting();
				}
			}
			return mCameraStatus;
		}

		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "Debuglog: SetupAllActivity: Exception ex=" +  ex);
			boolean result = false;
			// -10 clears the load flag and shows one recording alert across tasks. A connection
			// error is ignored up to ten times in a row and polling continues; from the eleventh
			// on, and for other errors, the flag is set and the default handling runs.
			if (ex instanceof ResponseException) {
				ResponseException e = (ResponseException) ex;
				if (e.getErrorResponse().getErrorCode().equals("-10")) { 
					loadCameraStatu = false;
					if (!isShowingRecordingExit) { 
						ItemUtil.showAlert(SetupAllActivity.this,
								getString(R.string.ID_InRecording),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										isShowingRecordingExit = false; 
										if ( mCameraList != null && mCameraList.size() > 0 ) { 
											Log.d( "ModaLog", "Preview8Activity Error -10 homeKey dismissAllCamerasBack2HomePage >> mCameraList.size()=" + mCameraList.size() );
											dismissAllCamerasBack2HomePage();
										} else { 
											toCameraCloudNScanListActivity();
										}
									}
								});
					}
					isShowingRecordingExit = true; 
					return result;
				}
			} else if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus.handleException, ce status code: " 
							+  ce.getStatusCode());
				if (cntGetCameraStatusFail < 10) {
					loadCameraStatu = true;
					cntGetCameraStatusFail++; 
					return result;
				}
			} 
			loadCameraStatu = true;
			result = super.handleException(ex);
			return result;
		}

		@Override
		protected void onFinishHandle() { 
			loadCameraStatu = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			// A success ends a failure streak.
			loadCameraStatu = true; 
			cntGetCameraStatusFail = 0;
			
			if (result != null) { 
				// formatstatus is the value callCameraFormatSD's loop waits on.
				formatstatus = result.getFormatStatus();
				Log.d( "ModaLog", "SD Status sd:" + sd + ", result.getSd:" + result.getSd() + " result.getSdTotalSpace():" + result.getSdTotalSpace() );
				// Card inserted: take its size, read the car share from the camera if it has one,
				// clamp it to 20..80 and move the bar to the portable share. Example: a stored 90
				// becomes 80 and the bar shows 20.
				if (sd.equals("0")
						&& result.getSd().equals("1")
						&& result.getSdTotalSpace() != null) { 
					SDTotalSpace = Integer.valueOf(result.getSdTotalSpace());
					if (cameraSettingTmp != null  && cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar() != null && 
						 cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar().length() > 0 ) {
						SDPercentForCar = Integer.valueOf(cameraSettingTmp
								.getCameraGeneralSetting().getSDPercentForCar());
					}
					Log.i("ModaLog", "SD Status sd:" + sd + ", result.getSd:" + result.getSd() + " SDPercentForCar:" + SDPercentForCar );
					if ( SDPercentForCar < 20 ) {
						SDPercentForCar = 20;
					} else if ( SDPercentForCar > 80 ) {
						SDPercentForCar = 80;
					}

					adjustBarAndText( 100 - SDPercentForCar );
					mSmartphoneApplication.setPercentForCar(SDPercentForCar);
					Log.d( "ModaLog", "SD plugged in, SDTotalSpace:" + SDTotalSpace + ", SDPercentForCar:" + SDPercentForCar );
				}
				// Card removed: the size drops to 0, so both labels show 0MB.
				if (sd.equals("1") && result.getSd().equals("0")) { 
					SDTotalSpace = 0;
					adjustBarAndText( 100 - SDPercentForCar );
					mSmartphoneApplication.setPercentForCar(SDPercentForCar);
					Log.d( "ModaLog", "SD plugged out, SDTotalSpace:" + SDTotalSpace + ", SDPercentForCar:" + SDPercentForCar );
				}

				// Format and the split bar work only with a card present.
				if (mCameraStatus.getSd().equals("1")) { 
					format_btn.setEnabled(true);
					mSeekBar.setEnabled(true);
				} else {
					format_btn.setEnabled(false);
					mSeekBar.setEnabled(false);
				}
				// Remembers this state for the next comparison.
				sd = mCameraStatus.getSd();
			}
		}
	}

	protected class GetCameraStatus4in1 extends
			SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		/**
		 * Status poll for every camera in mCameraList, started by message 5; only the last
		 * camera's status is returned, and doOnSuccess only resets the flags and the failure
		 * counter.
		 */
		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			Log.i("ModaLog",
					"CameraStatus4in1 constructor, loadCameraStatu4in1:"
							+ (loadCameraStatu4in1 ? " True" : " False"));
			// Cancels itself when the previous poll of this kind has not finished.
			if (!loadCameraStatu4in1) {
				this.cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params)
				throws ConnectionException, ResponseException,
				InvalidNetworkException { 
			loadCameraStatu4in1 = false; 
			for (int i = 0; i < mCameraList.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String sessionKey = mSmartphoneApplication
						.getSessionKey4in1(i);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port,
						sessionKey, Constants.PAGE.SETUP); 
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
			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: "
					+ ex);
			boolean result = false;
			// Connection errors count against the same limit of ten as GetCameraStatus. -10 shows
			// the recording alert on each occurrence, and its OK switches to the view tab.
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog",
						"CameraStatus4in1.handleException, ce status code: "
								+ ce.getStatusCode());
				if (cntGetCameraStatusFail < 10) {
					loadCameraStatu4in1 = true;
					cntGetCameraStatusFail++; 
					return result;
				}
			} else if (ex instanceof ResponseException) {
				ResponseException e = (ResponseException) ex;
				if (e.getErrorResponse().getErrorCode().equals("-10")) { 
					ItemUtil.showAlert(SetupAllActivity.this,
							getString(R.string.ID_InRecording),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mPhoneMainActivity.changeTabToView();
								}
							});
					return result;
				}
			} else {
				Log.i("ModaLog", "CameraStatus4in1.handleException, else" );
			}

			result = super.handleException(ex);
			return result;
		}

		/**
		 * Opens the next poll after any end of the task.
		 */
		@Override
		protected void onFinishHandle() { 
			Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu4in1 = true;
			cntGetCameraStatusFail = 0; 
		}
	}

	/**
	 * Handles the Wi-Fi broadcasts registered in onResume; only scan results are acted on, and
	 * only after a scan this app started.
	 */
	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			Log.i("ModaLog", "WiFiReceiver action: " + action);
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				if (isScanByApp) {
					isScanByApp = false;

					wifiInfo = wifiManager.getConnectionInfo();

					ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifi = con
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					List<ScanResult> sResult = wifiManager.getScanResults();

					int network = sResult.size();

					// Among SSIDs that start with one of the three camera prefixes, an exact match
					// with wifi_id ends the wait in the polling loops.
					for (int i = 0; i < sResult.size(); i++) {
						Log.i("ModaLog", "debuglog: wifi_id=" + wifi_id + " i= " + i + " scanResult.size()=" + sResult.size() + " scanResult.get(i).SSID=" + sResult.get(i).SSID);
						if ((sResult.get(i).SSID).indexOf("U2-") == 0
								|| (sResult.get(i).SSID)
										.indexOf(getString(R.string.ID_PJ_Prefix)) == 0
								|| (sResult.get(i).SSID).indexOf("C2-") == 0) {

							String temp = wifi_id;
							if (wifi_id.equals((sResult.get(i).SSID))) {
								go2Scanlistflag = true;
								Log.e("ModaLog", "debuglog: go2Scanlistflag=" + go2Scanlistflag);
								break;
							}

						}

					}

					// Set after every handled result, found or not, so a loop still waiting starts
					// another scan.
					reStartScanflag = true;
					Log.e("ModaLog", "debuglog: reStartScanflag= "
							+ reStartScanflag);
				}

			}

		}
	}
}

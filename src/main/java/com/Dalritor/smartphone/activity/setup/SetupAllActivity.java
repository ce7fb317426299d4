package com.Dalritor.smartphone.activity.setup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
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
import android.widget.ToggleButton;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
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
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetupAllActivity extends SmartphoneActivity {
	
	private static final String mPn_TrywinA10 = "A10";

	private static final String mPnCarCam = "A03";
	private static final String mPnU30_A09 = "A09";
	
	
	private static final String mModelTypeC120 = "C120";
	private static final String mModelTypeC200 = "C200";
	private static final String mModelTypeUR30 = "U30R";
	private static final String mModelTypeU30 = "U30";
	private static final String mModelTypeR30 = "R30";
	private static final String mModelTypeR40 = "R40";
	private static final String mModelTypeR50 = "R50";
	private static final String mModelTypeR60 = "R60";
	private int adapt;
	private MyAdapter adapter;

	private String[] mTitle;
	private int[] mImage;
	private TextView mCarSpace;
	private TextView mPortableSpace;
	private ListView mSetUpList;

	private Dialog dialog;
	private Button info_btn;
	private Button reset_btn;
	private Button go_cloud_btn;
	private Button edit_btn;
	private WebView webView;

	private Constants.RemoteControlAction mAction;

	String mCurrentCameraIp;
	private BaseResponse mBaseResponse;
	private BaseResponse mBaseResponse0;
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;
	private GetCameraStatus mGetCameraStatus;
	private GetCameraStatus4in1 mGetCameraStatus4in1;

	private List<String> mFwSupportLanguageList;
	/**
	 * These static arrays are shared by every instance of the activity, so a new instance sees
	 * values left by an earlier one until they are reassigned.
	 */
	private static String[] mFwSupportLanguageTemp;
	private static String[] mFwSupportLanguage;
	private static String[] mFwLanguageStrings;
	private String msupportLanguage;
	private int language_idx;

	private String mPowerFrequencyInMobileLocale;

	private int[] to;
	private String[] from;
	private String[] fromSite;
	private List<HashMap<String, String>> fillMaps;
	private List<HashMap<String, String>> fillMapsSites;
	private Camera mCamera;
	Camera camera2;
	private List<Camera> mCameraList;
	private CameraAP mCameraAP;
	private List<CameraAP> mCameraAPList;
	private CameraService mCameraService;
	CameraGeneralSetting cameraSetting;
	CameraGeneralSetting cameraSettingTmp;
	private CameraTimeSetting timeSetting;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraStatus mCameraStatus;
	private ItemSetup mItemSetup;
	/**
	 * Being static, this flag outlives any single activity instance.
	 */
	private static boolean isShowingRecordingExit = false;

	private Timer timer;
	private Handler handler;
	private InputMethodManager imm;
	private Intent intent;
	private JSONObject jArray;
	private JSONArray jsonArray;

	private static WifiManager wifiManager;
	private WifiInfo wifiInfo;
	private WifiReceiver receiverWifi;
	private String wifi_id;
	private EditText wifiid_et;
	private String camera_id;
	private EditText camera_name_et;

	private ToggleButton ustream_rbtn;
	private RadioButton sensr_rbtn;
	private RadioButton seedonk_rbtn;
	private RadioButton yoics_rbtn;

	private ToggleButton new_account_ustream_btn;
	private ToggleButton new_account_sensr_btn;
	private ToggleButton new_account_yoics_btn;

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

	private boolean bFormating = false;
	private int videoRevolutionCount = 0;
	private int photoRevolutionCount = 0;
	private String cameraBattery;
	private int cntGetCameraStatusFail = 0;
	/**
	 * These static flags keep their values across activity instances and must be reset on purpose.
	 */
	static boolean toCameraCloudNScanListActivityflag = false;
	static boolean savetoCameraCloudNScanListActivityflag = false;
	static boolean savetoChangeTabflag = false;


	private String formatstatus;
	/**
	 * This counter starts at 5 and presumably limits how many format-status checks are made before
	 * giving up.
	 */
	private int formatTimeOutCount = 5;

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private boolean isScanByApp = false;
	private boolean reStartScanflag = false;
	private boolean ScanTimeOutflag = false;
	private boolean go2Scanlistflag = false;
	private int scan_loopcount = 0;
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

	private boolean bUstreamChecked = false;
	private boolean bSensrChecked = false;
	private boolean bSeedonkChecked = false;
	private boolean bYoicsChecked = false;

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraIdTask;

	private boolean getSetup = false;

	private String cameraIdLast6Char;

	private TextView cloudAP_ssid_text;
	private String back_cloudap_ssid;
	private String back_cloudap_password;
	private String back_cloudap_cloudactive;
	private String back_cloudap_cipher;
	private AP2 cloudAPtemp;
	List<AP2> global_apList;
	private APModeInfo2 apModeInfo;
	/**
	 * This caps the cloud AP list at 20 entries.
	 */
	private int MAX_CLOUD_AP_LIST_SIZE = 20;
	private int ap2_listsavenum = 0;
	private boolean bsaveaplist_2orig = false;
	private int saved_active_ap_index;
	private String saved_ap_ssid;

	private String ap_status = "";
	private String wifi_id_last_save = "";

	private int cloudErrorCode = 0;
	private int TIME_SETTING = 0;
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
	
	private boolean bSaving = false;
	private boolean bSaving_Cloud = false;
	private boolean bTimeEverModified = false;

	private PhoneMainActivity mPhoneMainActivity;

	private int ok_btn_width = 0;
	private int ok_btn_height = 0;

	private boolean bGoCloud = false;
	private boolean isResetDefaulted = false;
	private int DEFAULT_LANGUAGE_IDX = 5;
	
	/**
	 * sd holds the SD state as a string, with "0" as the starting value.
	 */
	String sd = "0";
	int SDTotalSpace = 0;
	/**
	 * The SD split for the car camcorder starts at 50, presumably a percentage of SDTotalSpace.
	 */
	int SDPercentForCar = 50;
	
	private Button save_cxx_btn;
	private CxxGeneralSetting cxxSetupSetting;
	
	private CarCamcorderGeneralSetting carcamcorderSetting;
	
	private boolean canChangeTabFlag = false;

	/**
	 * These two fields hold the start time and tap count for the back-button handling.
	 */
	private long nStartClickBackTime = 0L;
	private int nCountClickBack = 0;

	// update when time/date is changed
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// DatePickerDialog reports monthOfYear zero-based, so January arrives as 0, and mMonth
		// keeps that zero-based form.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
			// Both flags are set: bAnyModified marks unsaved changes, and bTimeEverModified marks
			// that the date or time was touched.
			bAnyModified = true;
			bTimeEverModified = true;
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// hourOfDay is on a 24-hour scale from 0 to 23, whatever format the picker shows.
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
			bAnyModified = true;
			bTimeEverModified = true;
		}
	};
	private boolean bIDModified = false;
	/**
	 * These fields are declared below the listeners that write them. That is fine because the
	 * listeners read them only when a click happens, long after construction.
	 */
	private boolean bAnyModified = false;


	private boolean bAnyModified_Cloud = false;

	/**
	 * These IDs are passed to showDialog and must stay distinct so each one builds its own dialog.
	 */
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;

	private final View.OnClickListener clickDateBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// DATE_DIALOG_ID selects the dialog that showDialog builds for this activity.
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
			// This copies the phone's current local time into the date and time fields.
			// Calendar.MONTH is zero-based, which matches the value the date picker writes.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
			// Only bTimeEverModified is set here, and bAnyModified stays as it was.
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
			// Flipping the flag first means each tap alternates between showing and hiding the
			// email and confirm-password rows.
			bShowUstreamEmailLL = !bShowUstreamEmailLL;
			if (bShowUstreamEmailLL) {
				ustreamEmailLL.setVisibility(View.VISIBLE);
				ustreamConfirmPassword.setVisibility(View.VISIBLE);
				// Row 0 of fillMapsSites holds the Ustream entry, and key fromSite[11] stores the
				// new-account state as the string "1" or "0", so this map matches the visible
				// rows.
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
		public void onClick(View v) {
			// The flag is flipped before the check, so taps alternate the confirm-password row
			// between visible and gone.
			bShowSensrnewaccount = !bShowSensrnewaccount;
			if (bShowSensrnewaccount) {
				sensrConfirmPassword.setVisibility(View.VISIBLE);
				// Row 1 of fillMapsSites holds the Sensr entry, and the new-account state goes
				// under the same fromSite[11] key that the Ustream row uses.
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

			// The site buttons act as one exclusive group. The tapped site's flag toggles and
			// every other flag is cleared, so at most one site is ever checked.
			bSensrChecked = !bSensrChecked;
			bUstreamChecked = false;
			bSeedonkChecked = false;
			bYoicsChecked = false;			

			ustream_rbtn.setChecked(false);

			if (bSensrChecked) {
				sensr_rbtn.setChecked(true);
				// Under key fromSite[0], "1" marks Sensr as the selected site in its fillMapsSites
				// row.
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

			// This keeps the same exclusive-choice rule as the Sensr listener, but no
			// fillMapsSites row is written, so the Seedonk choice lives only in the flags and the
			// button states.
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
			// Like Seedonk, the Yoics choice toggles its own flag and clears the others without
			// writing any fillMapsSites entry.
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

			// A cancelled Timer cannot be scheduled again, so the field is cleared to null. Later
			// code must create a new Timer instead of reusing this one.
			if( timer != null ){
				timer.cancel();
				timer = null;
			}
			
			// This marks that the setup screen was left for the cloud AP list, so the return path
			// can tell this case apart.
			getSetup = true;

			final Intent in = new Intent();
			
			// The current AP's SSID, password, cipher and cloud-active extras are sent only when
			// an AP is loaded. With no AP, CloudAPListActivity gets none of these extras.
			if (cloudAPtemp != null)
			{
				in.putExtra("SSID", cloudAPtemp.getSSID());
				in.putExtra("PASSWORD", cloudAPtemp.getPassword());
				in.putExtra("CIPHER", cloudAPtemp.getCipher());
				in.putExtra("CloudACTIVE", cloudAPtemp.getCloudActive());
			}
			in.setClass(SetupAllActivity.this, CloudAPListActivity.class);
			
			// The request code is CLOUDAP_SETTING, so the result for this screen arrives in
			// onActivityResult under that code.
			startActivityForResult(in, CLOUDAP_SETTING );
		}
	};
	
	// ==========================================================================================================
	// "Reset" button default click listener
	// ==========================================================================================================
	private final View.OnClickListener clickResetBtnListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Reset applies the default settings through defaultSetting() and asks for no
			// confirmation first.
			defaultSetting();

		}
	};
	
}

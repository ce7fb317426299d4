package com.Dalritor.smartphone.activity.setup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.pojo.AP2;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class SetupAllActivity extends SmartphoneActivity {

	private static String[] mFwSupportLanguage;
	private static String[] mFwLanguageStrings;
	private List<String> mFwSupportLanguageList;
	private int language_idx;
	private Button language_btn;
	private TextView mPortableSpace;
	private TextView mCarSpace;
	private SeekBar mSeekBar;
	private Button ok_btn;
	private ToggleButton sound_tbtn;
	private ToggleButton tv_system_tbtn;
	private ToggleButton auto_recording_tbtn;
	private ToggleButton motion_detector_tbtn;
	private ToggleButton voice_recording_tbtn;
	private ToggleButton delayed_shutdown_tbtn;
	private ToggleButton time_lapse_tbtn;
	private ToggleButton gSensorOff_tbtn;
	private ToggleButton gSensorH_tbtn;
	private ToggleButton gSensorL_tbtn;
	private ToggleButton lcdTimeout_tbtn;
	private ToggleButton resolution_1296p_1080p;
	private ToggleButton resolution_resolution_fhd_hd;
	private LinearLayout time_lapse_LL;
	private LinearLayout resolution_1296p_LL;
	private LinearLayout sound_tv_formatLL;
	private LinearLayout sensrConfirmPassword;
	private LinearLayout ustreamConfirmPassword;
	private LinearLayout ustreamEmailLL;
	private LinearLayout cloudAPLL;
	private TextView cloudAP_ssid_text;
	private ImageView imagelock;
	private AP2 cloudAPtemp;
	CameraGeneralSetting cameraSetting;
	private ImageView time_lapse_line;
	private ImageView resolution_1296p_line;
	private Button format_btn;
	private RadioButton sensr_rbtn;
	private RadioButton seedonk_rbtn;
	private RadioButton yoics_rbtn;
	private ToggleButton ustream_rbtn;
	private EditText u2_et;
	private EditText u2_et_p2;
	private EditText camera_name_et;
	private PhoneMainActivity mPhoneMainActivity;
	private SmartphoneApplication mSmartphoneApplication;
	private EditText wifiid_et;
	private EditText password_et;
	private EditText comfirm_password_et;
	private EditText email_et_ustream;
	private EditText username_et_ustream;
	private EditText password_et_ustream;
	private EditText confirm_ustream_password_et;
	private EditText et_email;
	private EditText username_et_sensr;
	private EditText confirm_sensr_password_et;
	private EditText password_et_sensr;
	private EditText username_et_yoics;
	private EditText password_et_yoics;
	private EditText username_et_unieyecloud;
	private EditText password_et_unieyecloud;
	private Button reset_btn;
	private Button go_cloud_btn;
	private Button save_to_camera_btn;
	private Button time_btn;
	private Button date_btn;
	private Button sync_time_btn;
	private Button save_id_btn;
	private Button edit_btn;
	private Button r40_save_all_ok_btn;
	private Dialog dialog;
	private boolean getSetup = false;
	private boolean bAnyModified = false;
	private ToggleButton new_account_ustream_btn;
	private ToggleButton new_account_sensr_btn;
	private ToggleButton new_account_yoics_btn;
	private Timer timer;
	private boolean bAnyModified_Cloud = false;
	private int CLOUDAP_SETTING = 0;
	/**
	 * This is the car share in percent, 50 by default; the portable share is 100 minus this value.
	 */
	int SDPercentForCar = 50;
	/**
	 * This flag is static, so it is shared by all instances and stays set until something clears
	 * it. It marks that the save was started from the Home button, so the list screen is opened
	 * after the save.
	 */
	static boolean savetoCameraCloudNScanListActivityflag=false;
	private MyAdapter adapter;
	private List<HashMap<String, String>> fillMaps;
	private List<HashMap<String, String>> fillMapsSites;
	private String[] from;
	private String[] fromSite;
	private int[] to;
	private final View.OnClickListener clickYoicsNewAccountBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	private final View.OnClickListener clickUstreamBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
		
		}
	};
	private final View.OnClickListener clickResetBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reset restores the default values. Whether they reach the camera depends on the
			// later save.
			defaultSetting();
		}
	};
	private final View.OnClickListener clickFormatBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			formatSD();
		}
	};
	private final View.OnClickListener clickOkBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			confirm2Save();
		}
	};
	private final View.OnClickListener clickSaveToCameraBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// This saves only the cloud settings, which is separate from the full save behind
			// r40_save_all_ok_btn.
			confirm2SaveCloudR40();
		}

	};

	/**
	 * Inflates the setup layout, sets the shared header and footer of the main activity, finds
	 * every control and attaches its listeners. It must run before any handler reads these fields,
	 * because they are null until then.
	 */
	private void setUpView() {
		setContentView(R.layout.page_setup_all);

		mPhoneMainActivity.setItemTitle(getString(R.string.ID_Setup));
		mPhoneMainActivity.setHeaderBkgImage(R.drawable.bg_top_title_setup);
		mPhoneMainActivity.setBottomBkgImage(R.drawable.bkg_below_bar_setup);

		mPhoneMainActivity.setHeaderLeftBtnText(getString(R.string.ID_Home));
		mPhoneMainActivity.getLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With unsaved edits, pressing Home saves first and sets the flag, so navigation
				// happens only after the save flow has run. Without edits it leaves at once.
				if(checkSetupItemIfModify()){
					savetoCameraCloudNScanListActivityflag=true;
					// Saving reuses the same listener as the header Save button by clicking the
					// hidden button. Any change to the save flow therefore applies to both paths.
					r40_save_all_ok_btn.performClick();
				}
				else toCameraCloudNScanListActivity();
			}
		});
		// The list is created empty here and holds no entries until it is filled somewhere else.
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
		// Only the clamped progress is shown and stored.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.i("ModaLog", "mSeekBar, onProgressChanged, progress:" + progress + ", fromUser:" + fromUser);
				// The bar itself can report 0 to 100, but the split is clamped to 20..80 before
				// anything uses it, so neither side can drop below 20 percent. For example, a
				// progress of 10 is treated as 20, which leaves 80 percent for the car.
				if(progress < 20)
					progress = 20;
				else if(progress > 80)
					progress = 80;
				adjustBarAndText(progress);
				// SDPercentForCar is the complement of the clamped progress, so a progress of 30
				// stores 70. It is derived here instead of read back from the bar, because the bar
				// may still show the unclamped value.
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
		language_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("ModaLog", "language_btn language_idx="+language_idx);
				// The item list and the checked index are read each time the button is clicked, so
				// the arrays must be filled before the user can open this dialog.
				AlertDialog ad = new AlertDialog.Builder(SetupAllActivity.this)
						.setSingleChoiceItems(mFwLanguageStrings, language_idx, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The chosen index is kept so the dialog reopens with the same
								// item checked. It indexes both arrays, so mFwLanguageStrings and
								// mFwSupportLanguage must stay the same length and in the same
								// order.
								language_idx = which;
								language_btn.setText(mFwLanguageStrings[language_idx]);
								// Only the in-memory setting changes here; the language is sent to
								// the camera when the setup is saved.
								cameraSetting.getCameraGeneralSetting().setLanguage(mFwSupportLanguage[language_idx]);
								dialog.dismiss();
							}
						}).create();

				ad.show();
			}
		});
		mPhoneMainActivity.setHeaderRightBtnText(getString(R.string.ID_Save));
		mPhoneMainActivity.getRightButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The header Save button has no logic of its own; it always defers to the listener
				// attached to r40_save_all_ok_btn.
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
		
		// Only the A09/U30 combination gets the other background. The view is looked up on both
		// branches, so ustream_rbtn is never left null.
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
		// Keyboard hiding is set up on the top-most parent of u2_et, so it covers the whole screen
		// instead of a single field.
		setupUIforHideKeyboard(getOldestParent(u2_et));
		
		wifiid_et = (EditText) findViewById(R.id.setup_wifiid);
		camera_name_et = (EditText) findViewById(R.id.setup_cameraname);
		password_et = (EditText) findViewById(R.id.setup_password);
		comfirm_password_et = (EditText) findViewById(R.id.setup_comfirm_password);
		confirm_ustream_password_et = (EditText) findViewById(R.id.setup_confirm_ustream);
		confirm_sensr_password_et = (EditText) findViewById(R.id.setup_confirm_sensr);
		// Both password fields are filled from the stored camera password, so they start out
		// matching. Because this happens before the text watchers are attached, it does not mark
		// the setup as modified.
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
		// Date and time cannot be edited directly; they change only through the sync button.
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
		cloudAPLL.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The timer is stopped before leaving for the list screen, so a pending task
				// cannot touch this screen while the other one is in front.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				// getSetup is set before the list screen starts, so returning from it can be told
				// apart from a normal entry.
				getSetup = true;
				Intent in = new Intent();
				// The current AP is passed only when one exists. Otherwise the list screen starts
				// with no preset values.
				if(cloudAPtemp!=null){
					in.putExtra("SSID", cloudAPtemp.getSSID());
					in.putExtra("PASSWORD", cloudAPtemp.getPassword());
					in.putExtra("CIPHER", cloudAPtemp.getCipher());
					in.putExtra("CloudACTIVE", cloudAPtemp.getCloudActive());
				}
				in.setClass(SetupAllActivity.this, CloudAPListActivity.class);
				// The result comes back with request code CLOUDAP_SETTING, which is 0.
				startActivityForResult(in, CLOUDAP_SETTING);
			}
		});
		// Every cloud credential field sets bAnyModified_Cloud on any text change, including text
		// set by code, so filling a field programmatically also counts as an edit.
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
				// The flag is set in both onTextChanged and afterTextChanged; either one alone
				// would be enough.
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
		// Focus handling for the cloud fields: on losing focus the cursor moves to the start, so
		// the start of long text stays visible; on gaining focus it moves to the end for typing.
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
				// The return value is discarded, so this call has no effect on the flag.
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
		camera_name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// u2_et_p2 is enabled only while the camera name has focus.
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
				// If u2_et_p2 gets focus, focus is sent back to the camera name at once, so the
				// user always types into camera_name_et.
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
		
		// The key arrays list map keys for the site and AP entries. from names four AP keys, but
		// to maps only two views, so only the first two keys are shown in each grid item.
		fromSite = new String[] { "active", "username", "password", "access_token", "mac_key", "created_at", "c_name",
				"ch_id", "ftp_url", "ftp_username", "ftp_pas", "new", "status", "email", "timezone" };
		from = new String[] { "ssid", "password", "cloud_active", "cipher" };
		to = new int[] { R.id.item1, R.id.item2 };
		fillMaps = new ArrayList<HashMap<String, String>>();
		fillMapsSites = new ArrayList<HashMap<String, String>>();
		// The adapter is bound to the fillMaps list instance. That list must be refilled in place,
		// not replaced, or the adapter keeps showing the old list.
		adapter = new MyAdapter(SetupAllActivity.this, fillMaps, R.layout.grid_item, from, to);
		adapter.enableSelection(false);
		// The value 3 is a position in from, which is the "cipher" key.
		adapter.SetActiveKeyIndex(3);
	}

}

package com.Dalritor.smartphone.activity.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.pojo.AP2;
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.Site;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/*
 * This file shows one part of the SetupAllActivity class. This part builds the
 * cloud and camera setup XML strings, shows the save confirmation dialogs, and
 * checks cloud status results. It uses these members declared in other parts:
 *
 *   private void SaveCloudSettingR40()
 *   private void callSetCameraIdApi()
 *   private void callSetCameraSetupR40Api()
 *   private void callSetCameraSetupApi()
 *   private void callSetCarCamcorderSetupApi()
 *   void toCameraCloudNScanListActivity()
 *   void setSetupTextViewFocusDisable()
 */
public class SetupAllActivity extends SmartphoneActivity {

	private int MAX_CLOUD_AP_LIST_SIZE = 20;

	private APModeInfo2 apModeInfo;

	private ImageView imagelock;
	private TextView cloudAP_ssid_text;
	private RadioButton yoics_rbtn; 
	private RadioButton sensr_rbtn;
	private ToggleButton ustream_rbtn;

	private EditText et_email;
	private EditText username_et_ustream;
	private EditText username_et_sensr;
	private EditText username_et_yoics;

	private EditText password_et_unieyecloud;
	private EditText password_et_ustream;
	private EditText password_et_sensr;
	private EditText password_et_yoics;

	private Dialog dialog;

	private boolean bAnyModified_Cloud = false;
	private boolean bsaveaplist_2orig = false;

	private int cloudErrorCode = 0;
	private AP2 cloudAPtemp;
	private String back_cloudap_ssid;
	private String back_cloudap_password;
	private String back_cloudap_cipher;
	private String back_cloudap_cloudactive;



	private List<HashMap<String,String>> fillMaps;
	private String [] from;
	static boolean savetoCameraCloudNScanListActivityflag=false;
	static boolean savetoChangeTabflag = false;
	List<AP2> global_apList;
	private boolean canChangeTabFlag = false;
	private PhoneMainActivity mPhoneMainActivity;

	/**
	 * Builds the CloudSetting XML for the Bronci cloud block plus the saved AP list. Only the
	 * password field is taken from the UI; NEW, STATUS and ACTIVE are always "0" and USERID and
	 * LOGINID are always empty.
	 */
	String save2camera_JalvotroCarCloudsetting(){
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
		// The list sent to the camera is capped at MAX_CLOUD_AP_LIST_SIZE. For example, 25 saved
		// APs send only the first 20, and an empty list sends an APList holding just STATUS.
		if (apList.size() < MAX_CLOUD_AP_LIST_SIZE) {		
			numAP = apList.size();
		} else {
			numAP = MAX_CLOUD_AP_LIST_SIZE;
		}

		for (int i = 0; i < numAP; i++) {
			sb.append("<AP>\n");
			sb.append(CecString.makeXmlElement("SSID", apList.get(i).getSSID()));
			sb.append(CecString.makeXmlElement("PASSWORD", apList.get(i).getPassword()));	

			// A cipher of "UNKNOWN" is sent as an empty CIPHER element. getCipher() must not
			// return null here, or equals throws.
			if(apList.get(i).getCipher().equals("UNKNOWN")){
				sb.append(CecString.makeXmlElement("CIPHER", ""));
			}else{
				sb.append(CecString.makeXmlElement("CIPHER", apList.get(i).getCipher()));	
			}

			// When cloudAPtemp has an empty SSID and CloudActive "0", that "0" is written for
			// every AP in the list, not only the matching one. Otherwise each AP keeps its own
			// value.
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
	 * the email from et_email and ACTIVE "1". The opening tags carry no newline. The finished XML
	 * is logged before it is returned.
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

			// Same rule as in the Bronci builder: an empty-SSID cloudAPtemp with CloudActive "0"
			// forces "0" onto every AP.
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
		Log.i("ModaLog",  "debuglog: save2camera_R40DirectModeCloudsetting:"+strXML_sb);
		return  strXML_sb;
	}

	/**
	 * Clears the ustream, sensr and yoics fields and marks the cloud settings unmodified. et_email
	 * and password_et_unieyecloud are left as they are.
	 */
	void reset_cloudsetting_ui(){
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

	/**
	 * Rebuilds fillMaps rows from global_apList up to the AP whose SSID equals back_cloudap_ssid.
	 * Rows before the match are rewritten with cloudactive "0". The matching row is restored from
	 * the back_cloudap_* values and the walk stops there. fillMaps must already hold a row at each
	 * visited index, and from must hold at least four keys.
	 */
	void ifneed2saveap_fromcloudap(){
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
					// bsaveaplist_2orig is never cleared in this method. Once it is true, a later
					// call that finds no match will not append the backed-up AP.
					bsaveaplist_2orig = true;
					break;
				}
			}
			// No SSID matched, so the backed-up cloud AP is appended as a new row after the
			// existing ones.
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
		// The dialog width is set to 280 dp and the vertical offset to 20 dp, both converted to
		// pixels for the current screen density.
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		// The dialog cannot be cancelled from outside, and the key listener below consumes BACK,
		// so only the two buttons close it.
		dialog.setCancelable(false);
		// The views below are looked up only after setContentView and show(), so findViewById
		// finds the layout's buttons.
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

				// This is only a check that the address contains '@'. Without one, an alert is
				// shown and the camera id is not sent.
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
		// Returning true for KEYCODE_BACK consumes the key, so BACK does not close the dialog.
		// Other keys are passed on.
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
				// Cancelling here still carries out any pending navigation. The first check has
				// priority over the tab change. Each static flag is cleared before navigating so
				// the move happens only once.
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
				// Pressing OK drops canChangeTabFlag and disables focus on the setup text views
				// before the R40 setup request starts.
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
	/**
	 * Asks for confirmation and, on OK, sends the general camera setup. Cancel only closes the
	 * dialog.
	 */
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

	/**
	 * Same confirmation dialog, but OK sends the car camcorder setup instead.
	 */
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

	/**
	 * Confirmation for saving the R40 cloud settings. OK closes the dialog and calls
	 * SaveCloudSettingR40.
	 */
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

	/**
	 * A null result is ignored. cloudErrorCode is never reset to 0 here, so it keeps its previous
	 * value when no error is found.
	 */
	private void checkCloudInfoIfError(APModeInfo2 result){
		if (result != null){			
			// Among nonzero AP statuses, only "-1" sets an error and shows an alert. Any other
			// nonzero status changes nothing.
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

					// Only sites with Active "1" are checked. If several active sites report
					// errors, one alert is shown per site and cloudErrorCode ends with the last
					// site's code.
					if(st.getActive().equals("1")){//it's the one user set!
						// "-2" means the cloud server cannot be reached, "-3" a wrong username or
						// password, and "-4" a username already taken.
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
}

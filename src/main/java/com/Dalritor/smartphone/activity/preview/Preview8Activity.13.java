package com.Dalritor.smartphone.activity.preview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.pojo.AP3;
import com.Dalritor.smartphone.pojo.APList;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import java.util.List;
import java.util.Locale;

public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback

{	
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private Dialog dialog;
	private InputMethodManager imm;
	
	private List<CameraAP> mCameraAPList;
	private CameraAP mCameraGroupAP;
	
	private TextView mCameraSsidText4in1_2, mCameraSsidText4in1_3, mCameraSsidText4in1_4;
	private ProgressBar mProgressBar4in1_2, mProgressBar4in1_3, mProgressBar4in1_4;
	private int curCfgCameraIdx;
	private int cfgOKCameraIdx;
	
    private WifiManager wifiManager;
    private boolean isScanByApp;
    private boolean isApplyRefresh;
    private boolean isSearch;

    private int autoSeachCameraTime;
	APList apScanList;
    
    private SmartPhoneRunnable refreshCameraListRunnable;
    private SmartPhoneRunnable receiveCameraListRunnable;

	String AP2StationPassword;

	/**
	 * Asks for the password of the SSID at position curCfgCameraIdx - 1 of apScanList; the dialog
	 * cannot be cancelled by touch, only by its buttons or back.
	 */
	private void showPassWordDialog_2(String camera_ssid) {
		String language = Locale.getDefault().getLanguage();

		dialog = new Dialog(Preview8Activity.this);
		
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Arabic gets its own layout; both layouts must provide the same view ids looked up below.
		if(language.equals("ar")){
			dialog.setContentView(R.layout.item_arab_login_dialog);
		} else {
			dialog.setContentView(R.layout.item_login_dialog);
		}

		// Width 260 dip and a 20 dip vertical offset are converted to pixels for the current
		// screen density.
		lp.width = (int) DataUtil.dip2px(Preview8Activity.this, 260);
		lp.y = (int) DataUtil.dip2px(Preview8Activity.this, 20);
		dialogWindow.setAttributes(lp);

		dialog.setCancelable(false);
		dialog.show();

		TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(camera_ssid);

		Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
		final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

		password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Forces the soft keyboard open as soon as the password field gains focus.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}
			}

		});
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// The AP3 list is addressed one below curCfgCameraIdx, so curCfgCameraIdx must be
				// at least 1 here; the skipped entry is dropped so the same index then names the
				// next candidate.
				apScanList.getAPList().remove(curCfgCameraIdx - 1);

				// No more cameras to configure: hide the remaining progress bars
				if ((apScanList.getAPList().size() <= (curCfgCameraIdx - 1)) || (cfgOKCameraIdx >= 4)) {
					for (int i=cfgOKCameraIdx; i<4; i++) {
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					}
					setTimerTask(6, 100);
					handleCameraSsidBlankText();
				} else {
					showCameraAPDialog_2();
				}

			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				final String password = password_input_et.getText().toString().trim();
				// The keyboard is hidden explicitly because dismissing the dialog alone may leave
				// it showing.
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);

				AP2StationPassword = password;
				Log.i("ModaLog", "Debuglog: showPassWordDialog_2 password entered");


				// Uses the same one-below offset as the cancel path, so the SSID matches the title
				// shown in this dialog.
				callAP2Station(password, ((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID());
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {

					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx);
					
					// Unlike cancel, back does not remove the current entry, so the next dialog
					// may offer the same SSID again and no timer task is scheduled.
					if ((apScanList.getAPList().size() <= (curCfgCameraIdx - 1)) || (cfgOKCameraIdx >= 4)) {
						for (int i = cfgOKCameraIdx; i < 4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}

						handleCameraSsidBlankText();
					} else {
						showCameraAPDialog_2();
					}

					flag = true;
				}
				return flag;
			}
		});
	}
	
	/**
	 * Offers the camera at curCfgCameraIdx of mCameraAPList for one of the four quad slots;
	 * cfgOKCameraIdx is the next free slot.
	 */
	private void showCameraAPDialog() {


		Locale.getDefault().getLanguage();
		dialog = new Dialog(Preview8Activity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		String text;
		String str_ssid;

		if (mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40")) {
			// The U and R model families use the localized prompt; every other model gets a fixed
			// English prompt with the same SSID.
			str_ssid = mCameraAPList.get(curCfgCameraIdx).getSSID();
			text = String.format(getString(R.string.ID_AddCam), str_ssid);
		} else if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")
				|| mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60")) {
			str_ssid = mCameraAPList.get(curCfgCameraIdx).getSSID();	
			text = String.format(getString(R.string.ID_AddCam), str_ssid);

		} else {
			text = "Add " + mCameraAPList.get(curCfgCameraIdx).getSSID() + " ?";
		}

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(Preview8Activity.this, 280);
		lp.y = (int) DataUtil.dip2px(Preview8Activity.this, 20);
		dialogWindow.setAttributes(lp);

		dialog.setCancelable(false);
		dialog.show();

		TextView titleView = (TextView) dialog.findViewById(R.id.item_message_dialog_title);

		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);

		mtext.setText(text);

		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);

		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Here the list is addressed directly at curCfgCameraIdx, with no one-below offset
				// as in the password dialog.
				mCameraAPList.remove(curCfgCameraIdx);

				// No more cameras to add: reconnect to the group AP
				if ((mCameraAPList.size() <= (curCfgCameraIdx)) || (cfgOKCameraIdx >= 4)) {
					for (int i=cfgOKCameraIdx; i<4; i++) {
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					}

					// With nothing left to add, the phone rejoins the group AP; task 11 runs after
					// 40000 ms to allow for the reconnect.
					CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
					setTimerTask(11, 40000);

				} else {
					showCameraAPDialog();
				}
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Log.e("ModaLog", "DebugQuadView: curCfgCameraIdx="+curCfgCameraIdx+" cfgOKCameraIdx="+cfgOKCameraIdx);
				// Slot 0 is never filled here, so this dialog only places cameras into slots 1 to
				// 3; any other value updates no view but still connects.
				if (cfgOKCameraIdx == 1) {
					mProgressBar4in1_2.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_2.setText(mCameraAPList.get(curCfgCameraIdx).getSSID());
				} else if (cfgOKCameraIdx == 2) {
					mProgressBar4in1_3.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_3.setText(mCameraAPList.get(curCfgCameraIdx).getSSID());
				} else if (cfgOKCameraIdx == 3) {
					mProgressBar4in1_4.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_4.setText(mCameraAPList.get(curCfgCameraIdx).getSSID());
				} 
				
				// Joins the chosen camera's AP and gives it 30000 ms before timer task 10 runs.
				CameraCloudNScanListActivity.connectCameraAP(mCameraAPList.get(curCfgCameraIdx).getSSID());
				setTimerTask(10, 30000);
			}
		});

		// Swallow the back key while this dialog is shown
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					flag = true;
				}
				return flag;
			}
		});
	}
	
	private void showWiFiOffAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.ID_TurnOnWiFi)).setPositiveButton(getResources().getString(R.string.ID_OK),
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				
				// Wi-Fi may have been switched on while the alert was shown; if so a scan is
				// started and flagged as app-initiated.
				if (wifiManager.isWifiEnabled()) {
					wifiManager.startScan();
					isScanByApp = true;
					
				} else {
					// Without Wi-Fi the app cannot continue: it logs out, marks the next launch as
					// a first run, stops background work, returns to the home screen and ends the
					// process.
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					
					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
					settings.edit().putBoolean("FIRSTRUN", true).commit();

					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();

					finish();
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					System.exit(0);
				}

			}
		}).create();
		builder.setCancelable(false);
		builder.show();		
	}
    
    /**
     * Polls every 5000 ms for a camera list refresh and every 1000 ms for replies; both runnables
     * are only built here, not started.
     */
    private void refreshHandle() {   	
		autoSeachCameraTime = 5000;
		Log.e("ModaLog", "Debuglog: refreshHandle isSearch="+isSearch +" isApplyRefresh="+isApplyRefresh);

    	refreshCameraListRunnable = new SmartPhoneRunnable(autoSeachCameraTime) {
	      	@Override
	      	public void runLoop() {	    		
	      		// isSearch keeps a second refresh from being sent while one is outstanding; the
	      		// refresh-apply flag is used once and then cleared.
	      		if (!isSearch) {
					mCameraService.refreshCameraList(isApplyRefresh);
					isApplyRefresh = false;
					isSearch = true;
	      		}
	      	}
    	};

    	receiveCameraListRunnable = new SmartPhoneRunnable(1000) {
	      	@Override
	      	protected void runLoop() {
				mCameraService.receiveCameraList();
	      	}
    	};    
    }

}

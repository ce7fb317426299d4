package com.Dalritor.smartphone.activity.preview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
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
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Jalvotro.smartphone.util.Log;
import java.util.List;
import java.util.Locale;

/**
 * Screen that fills up to four quad-view slots with camera access points. It walks a list of
 * candidate APs one at a time, asking the user to confirm each one and, where needed, for a
 * password. cfgOKCameraIdx counts the slots already filled (0 to 4) and curCfgCameraIdx points at
 * the candidate now being offered.
 */
public class PreviewQuadviewActivity extends SmartphoneActivity implements
		Runnable, RTSPClient.OnRTPReceiveDataListener {

	private CameraService mCameraService;
	private CameraAP mCameraGroupAP;
	private List<CameraAP> mCameraAPList;
	private int cfgOKCameraIdx;
	private int curCfgCameraIdx;
	private boolean isSearch;
	private ProgressBar mProgressBar4in1_2;
	private ProgressBar mProgressBar4in1_3;
	private ProgressBar mProgressBar4in1_4;
	private TextView mCameraSsidText4in1_2;
	private TextView mCameraSsidText4in1_3;
	private TextView mCameraSsidText4in1_4;
	private SmartPhoneRunnable refreshCameraListRunnable;
	private SmartPhoneRunnable receiveCameraListRunnable;
	private int autoSeachCameraTime;
	private boolean isScanByApp;
	private WifiManager wifiManager;
	private SmartphoneApplication mSmartphoneApplication;
	private boolean isApplyRefresh;
	private boolean notAllowOrientation;

	private InputMethodManager imm;
	APList apScanList;
	String AP2StationPassword;

	/**
	 * Holds only the dialog most recently shown. Each show method replaces it, so the listeners
	 * that dismiss through this field close whichever dialog is current at that moment.
	 */
	private Dialog dialog;

	/**
	 * Asks for the password of a camera from mCameraAPList. Dismissing it drops that candidate.
	 * The flow then moves on to the next candidate, or ends by reconnecting to the group AP.
	 */
	private void showPassWordDialog(final Camera camera) {
		String language = Locale.getDefault().getLanguage();

		dialog = new Dialog(this);
		final Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Android requires window features to be requested before any content is set, so this call
		// has to stay ahead of setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (language.equals("ar"))
			dialog.setContentView(R.layout.item_arab_login_dialog);
		else
			dialog.setContentView(R.layout.item_login_dialog);

		// Size and offset are in dp so the dialog looks the same across screen densities. At
		// density 2.0, for example, 260 dp becomes 520 px.
		lp.width = (int) DataUtil.dip2px(PreviewQuadviewActivity.this, 260);
		lp.y = (int) DataUtil.dip2px(PreviewQuadviewActivity.this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView mtitle = (TextView) dialog
				.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(camera.getName());

		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_login_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_login_dialog_ok);
		final EditText password_input_et = (EditText) dialog
				.findViewById(R.id.item_login_dialog_password_input);
		password_input_et
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus)
							dialog.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreviewQuadviewActivity.this.dialog.dismiss();
				// The index is not advanced after removal, so the next candidate slides into
				// curCfgCameraIdx. The size check below therefore tells whether any candidate is
				// left.
				mCameraAPList.remove(curCfgCameraIdx);
				Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx);
				if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
					showCameraAPDialog();
				} else {
					// Hides the progress bars of the slots that will stay empty. With
					// cfgOKCameraIdx = 2, slots 2 and 3 are hidden.
					for (int i = cfgOKCameraIdx; i < 4; i++)
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP
							.getSSID());
					// Task 11 is scheduled 40000 ms out, which leaves time for the reconnect to
					// the group AP to finish.
					setTimerTask(11, 40000);
				}
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = password_input_et.getText().toString().trim();
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),
						0);
				callLoginCameraApi(camera, dialog, password);
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back behaves like Cancel here. Returning true consumes the key so the dialog
				// does not handle it as well.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx);
					if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
						showCameraAPDialog();
					} else {
						for (int i = cfgOKCameraIdx; i < 4; i++)
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						CameraCloudNScanListActivity
								.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);

					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Same as showPassWordDialog, except that the candidate comes from apScanList. That list is
	 * indexed at curCfgCameraIdx - 1, one behind the value used for mCameraAPList.
	 */
	private void showPassWordDialog_2(final String camera_ssid) {
		String language = Locale.getDefault().getLanguage();

		dialog = new Dialog(this);
		final Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (language.equals("ar"))
			dialog.setContentView(R.layout.item_arab_login_dialog);
		else
			dialog.setContentView(R.layout.item_login_dialog);

		lp.width = (int) DataUtil.dip2px(PreviewQuadviewActivity.this, 260);
		lp.y = (int) DataUtil.dip2px(PreviewQuadviewActivity.this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView mtitle = (TextView) dialog
				.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(camera_ssid);

		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_login_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_login_dialog_ok);
		final EditText password_input_et = (EditText) dialog
				.findViewById(R.id.item_login_dialog_password_input);
		password_input_et
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus)
							dialog.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreviewQuadviewActivity.this.dialog.dismiss();
				// The size check guards remove() against an index past the end of the list.
				if (apScanList.getAPList().size() > curCfgCameraIdx - 1)
					apScanList.getAPList().remove(curCfgCameraIdx - 1) ;
				if (apScanList.getAPList().size() > curCfgCameraIdx - 1 && cfgOKCameraIdx < 4)
					showCameraAPDialog_2();
				else {
					for (int i = cfgOKCameraIdx; i < 4; i++)
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					setTimerTask(6, 100);
					handleCameraSsidBlankText();
				}
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This dialog is dismissed before the password is checked. An empty password on an
				// encrypted AP therefore opens a fresh dialog through the alert's callback.
				PreviewQuadviewActivity.this.dialog.dismiss();
				String password = password_input_et.getText().toString().trim();
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),
						0);
				AP2StationPassword = password;
				Log.i("ModaLog", "Debuglog: showPassWordDialog_2");

				if (apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) != null) {
					// Only an AP whose cipher is "NONE" may be joined with an empty password.
					// Every other cipher requires some text.
					if (!((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getCipher().equals("NONE")) {
						if (password.equals("")) {
							ItemUtil.showAlert(PreviewQuadviewActivity.this,
									getString(R.string.ID_IncorrectPassword),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											notAllowOrientation = false;
											showPassWordDialog_2(camera_ssid);
										}
									});
						} else {
							callAP2Station(password, ((AP3)apScanList
									.getAPList().get(curCfgCameraIdx - 1)).getSSID());
						}
					} else
						callAP2Station(password, ((AP3)apScanList.getAPList()
								.get(curCfgCameraIdx - 1)).getSSID());
				}
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Unlike Cancel, Back leaves apScanList unchanged, so showCameraAPDialog_2 is
				// offered at the same index again.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx);
					if (apScanList.getAPList().size() > curCfgCameraIdx - 1 && cfgOKCameraIdx < 4)
						showCameraAPDialog_2();
					else {
						for (int i = cfgOKCameraIdx; i < 4; i++)
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						handleCameraSsidBlankText();
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Asks whether to add the candidate at curCfgCameraIdx. On OK it reserves the next free slot
	 * and starts connecting to that AP.
	 */
	private void showCameraAPDialog() {
		String language = Locale.getDefault().getLanguage();

		dialog = new Dialog(this);
		final Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String text;
		// U30/U40 and the U30R/R-series models all use the localized ID_AddCam text. Any other
		// model gets a fixed English prompt.
		if (mSmartphoneApplication.getModel().equals("U30")
				|| mSmartphoneApplication.getModel().equals("U40")) {
			String str_ssid = mCameraAPList.get(curCfgCameraIdx).getSSID();
			String str = String.format(getString(R.string.ID_AddCam), str_ssid);
			text = str;
		} else if (mSmartphoneApplication.getModel().equals("U30R")
				|| mSmartphoneApplication.getModel().equals("R30")
				|| mSmartphoneApplication.getModel().equals("R40")
				|| mSmartphoneApplication.getModel().equals("R50")
				|| mSmartphoneApplication.getModel().equals("R60")) {
			String str_ssid = mCameraAPList.get(curCfgCameraIdx).getSSID();
			String str = String.format(getString(R.string.ID_AddCam), str_ssid);
			text = str;
		} else {
			text = "Add " + mCameraAPList.get(curCfgCameraIdx).getSSID() + " ?";
		}
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);

		lp.width = (int) DataUtil.dip2px(PreviewQuadviewActivity.this, 280);
		lp.y = (int) DataUtil.dip2px(PreviewQuadviewActivity.this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView view = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);

		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);

		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				mCameraAPList.remove(curCfgCameraIdx);
				if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
					showCameraAPDialog();
				} else {
					for (int i = cfgOKCameraIdx; i < 4; i++)
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					CameraCloudNScanListActivity
							.connectCameraAP(mCameraGroupAP.getSSID());
					setTimerTask(11, 40000);
				}
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Log.e("ModaLog", "DebugQuadView: curCfgCameraIdx="
						+ curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx);
				// Only slots 2 to 4 are filled here (cfgOKCameraIdx 1 to 3). The first slot is
				// never set by this dialog.
				if (cfgOKCameraIdx == 1) {
					mProgressBar4in1_2.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_2.setText(mCameraAPList.get(
							curCfgCameraIdx).getSSID());
				} else if (cfgOKCameraIdx == 2) {
					mProgressBar4in1_3.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_3.setText(mCameraAPList.get(
							curCfgCameraIdx).getSSID());
				} else if (cfgOKCameraIdx == 3) {
					mProgressBar4in1_4.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_4.setText(mCameraAPList.get(
							curCfgCameraIdx).getSSID());
				}
				CameraCloudNScanListActivity
						.connectCameraAP(mCameraAPList.get(curCfgCameraIdx)
								.getSSID());
				// Task 10 is scheduled 30000 ms out, which gives the connection to the chosen
				// camera AP time to come up.
				setTimerTask(10, 30000);
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Back is swallowed, and setCancelable(false) is also set. Together they mean the
				// dialog can only be closed with its two buttons.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;

				return false;
			}
		});
	}	
	
	/**
	 * Shown when Wi-Fi is off. If the user has turned it on by the time OK is pressed, a scan
	 * starts. Otherwise the app resets itself and exits.
	 */
	private void showWiFiOffAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.ID_TurnOnWiFi))
				.setPositiveButton(
						getResources().getString(R.string.ID_OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if (wifiManager.isWifiEnabled()) {
									wifiManager.startScan();
									// Marks the coming scan result as requested by this app rather
									// than by the system.
									isScanByApp = true;
								} else {
									mSmartphoneApplication.logout();
									mCameraService.resetHttpCount();
									SharedPreferences settings = getSharedPreferences(
											"SETTING_INFO", 0);
									// Setting FIRSTRUN to true makes the next launch behave like a
									// first run.
									settings.edit()
											.putBoolean("FIRSTRUN", true)
											.commit();
									mSmartphoneApplication
											.stopBackgroundService();
									mCameraService.closeDatagramSocket();
									finish();
									// Goes to the home screen before System.exit, so the user is
									// not left on a blank task while the process ends.
									Intent startMain = new Intent(
											Intent.ACTION_MAIN);
									startMain.addCategory(Intent.CATEGORY_HOME);
									startMain
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(startMain);
									System.exit(0);
								}
							}
						}).create();
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Builds the two polling loops: a list refresh every 5000 ms and a receive every 1000 ms. Only
	 * one refresh is sent at a time.
	 */
	private void refreshHandle() {
		autoSeachCameraTime = 5 * 1000;
		Log.e("ModaLog","Debuglog: refreshHandle isSearch=" + isSearch + " isApplyRefresh=" + isApplyRefresh);
		refreshCameraListRunnable = new SmartPhoneRunnable(autoSeachCameraTime) {

			@Override
			public void runLoop() {
				// isSearch blocks further refresh requests until it is cleared again.
				// isApplyRefresh is consumed by the first request, and later ones send false.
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

package com.Dalritor.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Dalritor.smartphone.Adapter.CameraAPAdapter;
import com.Dalritor.smartphone.Adapter.CameraAdapter;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.ImageUtil;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;
import java.util.List;
import java.util.Locale;

public class CameraCloudNScanListActivity extends Activity implements
		CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

	private boolean isKeyback;
	private Dialog dialog;
	private InputMethodManager imm;
	private SmartPhoneRunnable refreshCameraListRunnable;		// 刷新相機列表線程
	private SmartPhoneRunnable receiveCameraListRunnable;		// 接收相機列表線程
	private boolean isApplyRefresh = true;
	private boolean isSearch;
	private int autoSeachCameraTime = 10000;
	private int loadRevolutionImagCount; // 加載RevolutionImag的次數
	private static WifiManager wifiManager = null;
	private boolean isSharePreferencePassword = false;

	private Camera mCamer;	
	private CameraAdapter mCameraAdapter;
	private List<Camera> mCameraList;
	
	private CameraAP mCameraAP;	
	private CameraAPAdapter mCameraAPAdapter;	
	private List<CameraAP> mCameraAPList;

	private CameraComm m_CameraComm = null;
	private boolean m_Scanning = false;
	
	private CameraService mCameraService;

	private static long currentTime;
	private static long startTime;
	
	public static String gSsid; // SSID of the last AP connected to
	private boolean isScanByApp = false;
	public static String Global_password = "";
	public static boolean bDisconnectByAP = false;
	public static String gSharePreferencePassword = "";
	public static long timeStartScan = 0;
	public static boolean bStopScan = false;
    private boolean isFinderWorking = false;

	private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;	
    
    private SmartphoneApplication mSmartphoneApplication;

	/**
	 * Cancels any pending page switch, stops the camera finder if it was running, then starts a
	 * fresh Wi-Fi scan; with Wi-Fi off it goes straight to the AP list, which then stays empty.
	 */
	private void DoRescan() {
		if(mGotoPageViewTask!=null)
		{
			mGotoPageViewTask.cancel(true);
		}
		isSearch = false;
		if(isFinderWorking)
		{
			// Only when the local finder is running are its sockets, loop threads and receiver
			// torn down; unregisterReceiver without a matching register would throw, so
			// isFinderWorking must track the registration exactly.
			mCameraList.clear();
			mCameraService.clearCameraList();
			mCameraAdapter.notifyDataSetChanged();
			mCameraService.closeDatagramSocket();			
			refreshCameraListRunnable.setBreakThread(true);
			receiveCameraListRunnable.setBreakThread(true);
			unregisterReceiver(broadcastReceiver);
			isFinderWorking = false;
		}
		m_Scanning = true;
		showScannerLayout();
		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();
		if (wifiManager.isWifiEnabled()) {
			bStopScan = false;
			// timeStartScan and isScanByApp mark this scan as requested here, so later scan
			// results can be told apart from ones the system started on its own.
			timeStartScan = System.currentTimeMillis();
			wifiManager.startScan();
			isScanByApp = true;
			// Timer kind 3 gives the scan 20 seconds before it times out.
			setTimerTask(3, 20000);
		} else {
			showCameraAPListLayout();
		}
	}	

	/**
	 * Builds the two finder loops but does not start them. The refresh loop sends a request only
	 * while isSearch is false, so it asks once and then waits until something clears isSearch, as
	 * DoRescan does.
	 */
	private void refreshHandle() {
		autoSeachCameraTime = 5000;
		// Thread下次執行的時間間隔  想要改時間上方參數 autoSeachCameraTime
		// 搜尋網路Thread、每5 sec 觸發一次
		refreshCameraListRunnable = new SmartPhoneRunnable(
				autoSeachCameraTime) {
			@Override
			public void runLoop() {
				if (!isSearch) {
					mCameraService
							.refreshCameraList(isApplyRefresh);
					// isApplyRefresh is true only for the first request after the activity is
					// created; every later request passes false.
					isApplyRefresh = false;
					isSearch = true;
				}
			}
		};

		// Thread下次執行的時間間隔 1 sec
		// 接收相機列表Thread、每1 sec 觸發一次
		receiveCameraListRunnable = new SmartPhoneRunnable(1000) {
			@Override
			protected void runLoop() {
				mCameraService.receiveCameraList();
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back never leaves directly; it always asks for confirmation through exitHandle, and
		// every other key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isKeyback = true;
			exitHandle();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Asks before quitting. Confirming releases the camera link, logs out, sets FIRSTRUN so the
	 * next launch starts from setup, stops the background service, goes to the home screen and
	 * ends the process.
	 */
	private void exitHandle() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(CameraCloudNScanListActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		String str_AppName = mSmartphoneApplication.getAppName();
		String text = String.format(getString(R.string.ID_AskExitNoteWiFiSetup),str_AppName);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);

		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);
		final TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				isKeyback = false;
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Listeners are detached before ForceRelease so no camera callback reaches this
				// activity while it is closing.
				if (m_CameraComm != null) {
					m_CameraComm.setEventListener(null);
					m_CameraComm.setMessageLogListener(null);
					m_CameraComm.ForceRelease();
					m_CameraComm = null;
					mSmartphoneApplication.setCameraComm(null);
				}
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
		});
		// Back is swallowed so the dialog can only be closed with its buttons.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Retries decoding while the bytes arrive but do not decode. The counter is a field and is
	 * never reset here, so across all calls at most four attempts can return an image; from the
	 * fifth call on the result is always null. Any exception also gives null.
	 */
	private Bitmap getBitMap(String url) {
		loadRevolutionImagCount++;
		String imagUrl = url;
		Bitmap bitmap = null;
		try {
			byte[] bitmapByte = ImageUtil.getByteByUrl(imagUrl,
					CameraCloudNScanListActivity.this);
			if (bitmapByte != null) {
				bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0,
						bitmapByte.length);
				if (loadRevolutionImagCount < 5) {
					if (bitmap == null) {
						bitmap = getBitMap(imagUrl);
					}
				} else {
					bitmap = null;
				}

			}
		} catch (Exception e) {
			
		}
		return bitmap;
	}

	// 輸入相機密碼dialog
	private void showPassWordDialog() {
		// If the selected camera has the same IP as the one the application already holds, the
		// password step is skipped and preview opens directly.
		if(mSmartphoneApplication.getCamera()!=null&&mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()))
		{
			mCameraService.clearCameraList();
			toPreviewHandle();
		}
		else
		{
			String language = Locale.getDefault().getLanguage();
			dialog = new Dialog(this);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Arabic uses its own layout with the same view ids, so the code below works with
			// either layout.
			if (language.equals("ar")) {
				dialog.setContentView(R.layout.item_arab_login_dialog);
			} else {
				dialog.setContentView(R.layout.item_login_dialog);
			}
	
			lp.width = (int) DataUtil.dip2px(this, 260);
			lp.y = (int) DataUtil.dip2px(this, 20);
			dialogWindow.setAttributes(lp);
			dialog.setCancelable(false);
			dialog.show();
	
			final TextView mtitle = (TextView) dialog
					.findViewById(R.id.item_login_dialog_title);
			mtitle.setText(mCamer.getName());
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
							if (hasFocus) {
								dialog.getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}
						}
					});
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// Index -1 clears the list selection.
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
				}
			});
			ok_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String password = password_input_et.getText().toString()
							.trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0); 
					callLoginCameraApi(mCamer, dialog, password);
				}
			});
	
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}
	}

	// 連接Wifi SSID 的dialog
	private void showWiFiPasswordDialog() {
		String language = Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (language.equals("ar")) {
			dialog.setContentView(R.layout.item_arab_login_dialog);
		} else {
			dialog.setContentView(R.layout.item_login_dialog);
		}

		lp.width = (int) DataUtil.dip2px(this, 260);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		final TextView mtitle = (TextView) dialog
				.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(mCameraAP.getSSID());
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_login_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
		final EditText password_input_et = (EditText) dialog
				.findViewById(R.id.item_login_dialog_password_input);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				mCameraAdapter.setSelectIndex(-1);
				mCameraAdapter.notifyDataSetChanged();
				DoRescan();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Global_password = password_input_et.getText().toString().trim();
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0); 
				// Only passwords of 8 to 32 characters after trimming are accepted; anything else
				// shows a toast and reopens this dialog.
				if (Global_password.length() < 8
						|| Global_password.toString().length() > 32) {
					Toast.makeText(CameraCloudNScanListActivity.this,
							getString(R.string.ID_PasswordLength8to63),
							Toast.LENGTH_LONG).show();
					showWiFiPasswordDialog();
				} else {
					gSharePreferencePassword = Global_password;

					// Both branches connect the same way; the flag is only cleared after a stored
					// password has been used.
					if (isSharePreferencePassword) {

						connectCameraAP(mCameraAP.getSSID(), Global_password);
						isSharePreferencePassword = false;
					} else {
						connectCameraAP(mCameraAP.getSSID(), Global_password);
					}
					// Timer kind 2 gives the connection 60 seconds before it times out.
					setTimerTask(2, 60000);// set time out
					MyToast.makeText(CameraCloudNScanListActivity.this,
							String.format(getString(R.string.ID_ConnectingTo),mCameraAP.getSSID()), Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	// 選擇相機 U2AP對話方塊
	private void showSelectU2APDialog() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(CameraCloudNScanListActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_select_u2ap_dialog);
		lp.alpha = 0.8f;
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_select_u2ap_dialog_ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					ret = true;
				}
				return ret;
			}
		});
	}

	/* Wi-Fi off dialog */
	private void showWiFiOffAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.ID_TurnOnWiFi))
				.setPositiveButton(getResources().getString(R.string.ID_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if (wifiManager.isWifiEnabled()) {
									bStopScan = false;
									timeStartScan = System.currentTimeMillis();
									wifiManager.startScan();
									isScanByApp = true;
									setTimerTask(3, 20000);
								}else {	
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

	/* Connect with a new Wi-Fi AP (with no password) */
	public static void connectCameraAP(String ssid) {
		Log.i("ModaLog", "connectCameraAP, ssid: " + ssid);
		wifiManager.disconnect();
		bDisconnectByAP = true;
		gSsid = ssid;
		WifiConfiguration wc = new WifiConfiguration();
		// WifiConfiguration expects a plain SSID in double quotes, for example "CAM01" with the
		// quotes included.
		wc.SSID = "\"" + ssid + "\"";
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		int netId = -1;
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		for (int i = 0; i < wclist.size(); i++) {
			if (wc.SSID.equals(wclist.get(i).SSID)) {
				if (wclist.get(i).allowedKeyManagement
						.get(WifiConfiguration.KeyMgmt.NONE)) {
					netId = wclist.get(i).networkId;
					wifiManager.removeNetwork(netId);
					wifiManager.saveConfiguration();
				}
			}
		}
		netId = wifiManager.addNetwork(wc);
		boolean ret = wifiManager.enableNetwork(netId, true);
		Log.i("ModaLog", "connectCameraAP enableNetwork returned ret:" + ret);
		wifiManager.reassociate();
		// This logging line calls reassociate a second time, so the open network path reassociates
		// twice.
		Log.i("ModaLog", "connectCameraAP wifiManager.reassociate:" + wifiManager.reassociate());

		currentTime = System.currentTimeMillis();
		// The time is measured from startTime, a static value this method never sets, so the
		// logged duration depends on whoever last set it.
		Log.d("ModaLog", "<ConnectWifi> Finish connectCameraAP! No Password Cost Time:" + (currentTime - startTime) + "ms");
	}

	/* Connect with a new Wi-Fi AP */
	public static void connectCameraAP(String ssid, String password) {
		Log.i("ModaLog", "Debuglog: connectCameraAP, ssid: " + ssid);
		wifiManager.disconnect();
		bDisconnectByAP = true;
		gSsid = ssid;
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\"";
		// The passphrase also goes in double quotes, which marks it as ASCII text rather than a
		// hex key.
		wc.preSharedKey = "\"" + password + "\"";
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
		// Both TKIP and CCMP, and both the WPA and RSN protocols, are allowed, so one entry works
		// with WPA and WPA2 access points.
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

		int netId = -1;
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		for (int i = 0; i < wclist.size(); i++) {
			if (wc.SSID.equals(wclist.get(i).SSID)) {
				netId = wclist.get(i).networkId;
				wifiManager.removeNetwork(netId);
				wifiManager.saveConfiguration();
			}
		}
		// addNetwork returns -1 when it fails, and enableNetwork then returns false; this is only
		// logged.
		netId = wifiManager.addNetwork(wc);
		Log.i("ModaLog", "Debuglog: addNetwork returned " + netId);
		boolean ret = wifiManager.enableNetwork(netId, true);
		Log.i("ModaLog", "Debuglog: enableNetwork returned " + ret);
		wifiManager.reassociate();
		currentTime = System.currentTimeMillis();
		Log.d("ModaLog", "<ConnectWifi> Finish connectCameraAP! Need Password Cost Time:" + (currentTime - startTime) + "ms");
	}

    /**
     * Registered while the camera finder runs and unregistered in DoRescan; it ignores every
     * broadcast it receives.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };    

}

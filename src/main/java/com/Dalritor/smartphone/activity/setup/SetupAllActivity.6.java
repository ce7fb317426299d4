package com.Dalritor.smartphone.activity.setup;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SetupAllActivity extends SmartphoneActivity {

	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private BaseResponse mBaseResponse;
	private List<Camera> mCameraList;
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;
	private GetCameraStatus mGetCameraStatus;
	private GetCameraStatus4in1 mGetCameraStatus4in1;

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;
	private Timer timer;
	private Handler handler;
	private Dialog dialog;
	private Intent intent;
	private Button r40_save_all_ok_btn;
	private WifiReceiver receiverWifi; 
	private static WifiManager wifiManager; 
	static boolean toCameraCloudNScanListActivityflag =false;
	static boolean savetoCameraCloudNScanListActivityflag =false;
	private PhoneMainActivity mPhoneMainActivity;
	private boolean isScanByApp=false;
	private boolean reStartScanflag=false;
	private boolean ScanTimeOutflag=false;
	private boolean go2Scanlistflag=false;
	private int scan_loopcount=0;
	private Constants.RemoteControlAction mAction;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote; 
	private boolean isBack2CameraScan=false;
	private SmartPhoneAsyncTask<Void, Void, Void> mRestartScanPollingCameraAP;
	/**
	 * Sends one remote-control action to the camera; the handlers branch on mAction, not on the
	 * action argument, so callers must set mAction first.
	 */
	private void remoteControl(final Constants.RemoteControlAction action){
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(SetupAllActivity.this, true) {
			@Override
			protected BaseResponse doInBackground(Void... params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.e("ModaLog","debuglog: doInBackground  remoteControl mAction="+mAction);
				mBaseResponse = mCameraService.remoteControl(action, "");
				// The wait loop runs on the background thread, so the result is delivered only
				// after it ends; for LOGOUT without isBack2CameraScan the response is returned at
				// once.
				if (isBack2CameraScan&&mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					// Poll once a second until the scan list is reached, giving up after 30 rounds
					try {
						isScanByApp=true;
						int reStartScanCount=0;
						Log.e("ModaLog","debuglog: reStartScanCount--->"+reStartScanCount);
						wifiManager.startScan(); 
						// The loop exits only when go2Scanlistflag is set elsewhere or after 30
						// one-second rounds; scan_loopcount is never reset here, so a second
						// logout starts from the old count and may time out at once.
						while (!go2Scanlistflag) {
							// reStartScanflag is set outside this task; each time it is seen the
							// scan is restarted and a one-shot message 15 is queued to show the
							// waiting indicator again.
							if (reStartScanflag) {
								reStartScanflag=false;
								reStartScanCount++;
								Log.e("ModaLog","debuglog: reStartScanCount--->"+reStartScanCount);						
								isScanByApp=true;
								wifiManager.startScan();
								// A fresh Timer is needed because a cancelled Timer cannot
								// schedule again, and onPause or the exit dialog may have
								// cancelled the previous one.
								timer = new Timer();
								setTimerTask(15);  
							}
							if (scan_loopcount>=30) {
								Log.e("ModaLog","debuglog: scan_loopcount>=30 : scan_loopcount= "+ scan_loopcount);
								// ScanTimeOutflag is read in doOnSuccess, which shows the
								// camera-not-found toast only when both this flag and
								// reStartScanflag are still set.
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

			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog","debuglog:remoteControl handleException mAction="+mAction);
				// On failure a LOGOUT still tears down the session exactly as on success, so the
				// user is never left logged in after a failed logout request; other actions only
				// fall through to the default handling.
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					if (toCameraCloudNScanListActivityflag) {
						toCameraCloudNScanListActivityflag=false;	
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences("SETTING_INFO",MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true).commit();	
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						// finish() is called before switching away from the camera access point
						// and again after starting the scan list, because the start must go
						// through mPhoneMainActivity, which is finished last.
						finish();	
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent in = new Intent(); 
						in.setClass(SetupAllActivity.this,CameraCloudNScanListActivity.class); 
						// FLAG_ACTIVITY_CLEAR_TOP lets the scan list reuse an existing instance
						// instead of stacking a second one.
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
						// The process is killed here, so nothing after this point runs and the
						// return below is not reached on this path.
						System.exit(0);	
					}
				}
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "debuglog:remoteControl doOnSuccess result="+result.getResultStatus()+" mAction="+mAction);
				// Any status other than "OK" leaves the screen as it is; only LOGOUT and GOCLOUD
				// have an OK handler.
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
							// When returning to camera scan the app stays alive and opens the scan
							// list; otherwise it goes to the home screen and exits the process.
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



	/**
	 * Short form: ids 1 and 5 repeat every second with no delay, id 15 fires once at once; any
	 * other id schedules nothing. timer must be non-null.
	 */
	private void setTimerTask(int sid) {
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



	/**
	 * Same ids as the short form plus id 2, with caller-given delay and period in milliseconds; id
	 * 15 is not handled here.
	 */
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
		// Runs on the thread that calls setCameraView, so timer messages from the Timer thread are
		// handled there; the status tasks start only while their load flags are true.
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unsaved changes are saved through the save button;
			// savetoCameraCloudNScanListActivityflag tells that path to go on to the scan list
			// afterwards.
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

	/**
	 * Asks before leaving setup; the dialog cannot be dismissed by back or outside touch, only by
	 * its buttons.
	 */
	private void exitHandle() {	

		Locale myLocale = Locale.getDefault();  
		String language = myLocale.getLanguage();
		dialog = new Dialog(SetupAllActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String str_AppName = mSmartphoneApplication.getAppName();
		String str_message = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		// Width 280 dp and offset 20 dp are converted to pixels for the current screen density.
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
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No cameras added: log out; otherwise stop polling and dismiss the cameras
				if (mCameraList==null||mCameraList.size()<=0) {
					mAction=Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction);
				}else {
					// Every poller is stopped before dismissing so no status task writes to the
					// cameras while they are released.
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

	/**
	 * Stops all polling and receivers when leaving the foreground; each field is nulled so a later
	 * check sees it as already stopped.
	 */
	@Override
	protected void onPause() {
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
		// Receivers are unregistered but the fields are kept, so a second onPause without
		// re-registering would unregister again.
		if (ChangeTabReceiver!=null) {
			unregisterReceiver(ChangeTabReceiver);
		}
		if (receiverWifi!=null) {
			unregisterReceiver(receiverWifi);
		}
		// quit() is called before cancel(true) so the polling task can leave its loop rather than
		// rely only on interruption.
		if (mRestartScanPollingCameraAP!=null) {
			mRestartScanPollingCameraAP.quit();
			mRestartScanPollingCameraAP.cancel(true);
			mRestartScanPollingCameraAP=null;
		}
		super.onPause();
	}

}

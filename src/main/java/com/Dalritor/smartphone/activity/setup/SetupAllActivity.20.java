package com.Dalritor.smartphone.activity.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.SeekBar;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

public class SetupAllActivity extends SmartphoneActivity {
	private static boolean isShowingRecordingExit = false;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;

	private int cntGetCameraStatusFail = 0;

	private Intent intent;
	private CameraStatus mCameraStatus;
	private boolean isScanByApp = false;

	private Button format_btn;
	private SeekBar mSeekBar;
	private Dialog dialog;
	private boolean reStartScanflag = false;
	private boolean go2Scanlistflag = false;
	private List<Camera> mCameraList;
	private String formatstatus;
	private static WifiManager wifiManager;
	private WifiInfo wifiInfo;
	private String wifi_id;

	private PhoneMainActivity mPhoneMainActivity;
	String sd = "0";
	int SDTotalSpace = 0;
	int SDPercentForCar = 50;
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;

	CameraGeneralSetting cameraSettingTmp;

	protected class GetCameraStatus extends
			SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		public GetCameraStatus(Activity context) {
			super(context, false);
			// Acts as a single-flight guard: a task created while loadCameraStatu is false never
			// runs.
			if (!loadCameraStatu) {
				this.cancel(true);
			}

		}

		@Override
		protected CameraStatus doInBackground(Void params)
				throws ConnectionException, ResponseException,
				InvalidNetworkException {

			// Cleared before the request so that a new GetCameraStatus built while this one runs
			// cancels itself in its constructor; every exit path sets it back to true.
			loadCameraStatu = false; 
			mCameraStatus = mCameraService.getCameraStatus();
			if (mCameraStatus != null) { 
				// Only when the card goes from absent ("0") to present ("1") with a reported size
				// is the general setting fetched, so doOnSuccess can read the car percentage in
				// the same pass.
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
			if (ex instanceof ResponseException) {
				ResponseException e = (ResponseException) ex;
				// Error code "-10" is shown to the user as ID_InRecording. The flag stays false
				// here, so polling stops until the alert is dismissed and navigation leaves the
				// screen.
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
					// Set after the alert check, so a repeated "-10" while the alert is open does
					// not stack a second alert. The listener is the only place that resets it.
					isShowingRecordingExit = true; 
					return result;
				}
			} else if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus.handleException, ce status code: " 
							+  ce.getStatusCode());
				// Up to 10 connection failures in a row are swallowed quietly and polling
				// continues. The 11th failure goes to the base handler. The counter is reset only
				// by a success and is shared with GetCameraStatus4in1.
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
			loadCameraStatu = true; 
			cntGetCameraStatusFail = 0;
			
			if (result != null) { 
				formatstatus = result.getFormatStatus();
				Log.d( "ModaLog", "SD Status sd:" + sd + ", result.getSd:" + result.getSd() + " result.getSdTotalSpace():" + result.getSdTotalSpace() );
				if (sd.equals("0")
						&& result.getSd().equals("1")
						&& result.getSdTotalSpace() != null) { 
					// Integer.valueOf throws NumberFormatException if the camera reports a
					// non-numeric size.
					SDTotalSpace = Integer.valueOf(result.getSdTotalSpace());
					if (cameraSettingTmp != null  && cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar() != null && 
						 cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar().length() > 0 ) {
						SDPercentForCar = Integer.valueOf(cameraSettingTmp
								.getCameraGeneralSetting().getSDPercentForCar());
					}
					Log.i("ModaLog", "SD Status sd:" + sd + ", result.getSd:" + result.getSd() + " SDPercentForCar:" + SDPercentForCar );
					// Clamped to 20..80 before use. For example, a stored 10 becomes 20, so the
					// bar is set to 100 - 20 = 80.
					if ( SDPercentForCar < 20 ) {
						SDPercentForCar = 20;
					} else if ( SDPercentForCar > 80 ) {
						SDPercentForCar = 80;
					}

					// The bar shows the complement of the car share. SDPercentForCar 50 gives a
					// bar value of 50, and 30 gives 70.
					adjustBarAndText( 100 - SDPercentForCar );
					mSmartphoneApplication.setPercentForCar(SDPercentForCar);
					Log.d( "ModaLog", "SD plugged in, SDTotalSpace:" + SDTotalSpace + ", SDPercentForCar:" + SDPercentForCar );
				}
				// On removal of the card, the last known percentage is kept and only the total
				// space drops to 0.
				if (sd.equals("1") && result.getSd().equals("0")) { 
					SDTotalSpace = 0;
					adjustBarAndText( 100 - SDPercentForCar );
					mSmartphoneApplication.setPercentForCar(SDPercentForCar);
					Log.d( "ModaLog", "SD plugged out, SDTotalSpace:" + SDTotalSpace + ", SDPercentForCar:" + SDPercentForCar );
				}

				// The format button and the seek bar only make sense with a card inserted, so both
				// follow the current sd flag.
				if (mCameraStatus.getSd().equals("1")) { 
					format_btn.setEnabled(true);
					mSeekBar.setEnabled(true);
				} else {
					format_btn.setEnabled(false);
					mSeekBar.setEnabled(false);
				}
				// Remembering the last sd state lets the next poll detect insert and remove
				// transitions. It stays "0" until the first success.
				sd = mCameraStatus.getSd();
			}
		}
	}

	protected class GetCameraStatus4in1 extends
			SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			Log.i("ModaLog",
					"CameraStatus4in1 constructor, loadCameraStatu4in1:"
							+ (loadCameraStatu4in1 ? " True" : " False"));
			// Same single-flight guard as GetCameraStatus, using a separate flag.
			if (!loadCameraStatu4in1) {
				this.cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params)
				throws ConnectionException, ResponseException,
				InvalidNetworkException { 
			loadCameraStatu4in1 = false; 
			// Each camera in the list is queried in turn, but only the last camera's status is
			// kept. Any exception aborts the loop for the rest.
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
				// Unlike the single-camera path, here the flag is not cleared and there is no
				// guard against a repeated alert.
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

			// Anything other than a tolerated connection failure or "-10" falls through to the
			// base handler.
			result = super.handleException(ex);
			return result;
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
			cntGetCameraStatusFail = 0; 
		}
	}

	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			Log.i("ModaLog", "WiFiReceiver action: " + action);
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// Only scans started by this app are processed. The flag is cleared first, so a
				// later system-initiated scan result is ignored.
				if (isScanByApp) {
					isScanByApp = false;

					wifiInfo = wifiManager.getConnectionInfo();

					ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifi = con
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					List<ScanResult> sResult = wifiManager.getScanResults();

					int network = sResult.size();

					for (int i = 0; i < sResult.size(); i++) {
						Log.i("ModaLog", "debuglog: wifi_id=" + wifi_id + " i= " + i + " scanResult.size()=" + sResult.size() + " scanResult.get(i).SSID=" + sResult.get(i).SSID);
						// Only SSIDs starting with "U2-", ID_PJ_Prefix or "C2-" are compared
						// against wifi_id.
						if ((sResult.get(i).SSID).indexOf("U2-") == 0
								|| (sResult.get(i).SSID)
										.indexOf(getString(R.string.ID_PJ_Prefix)) == 0
								|| (sResult.get(i).SSID).indexOf("C2-") == 0) {

							String temp = wifi_id;
							// A match with the stored wifi_id means the camera network is visible
							// again. go2Scanlistflag is set and the search stops.
							if (wifi_id.equals((sResult.get(i).SSID))) {
								go2Scanlistflag = true;
								Log.e("ModaLog", "debuglog: go2Scanlistflag=" + go2Scanlistflag);
								break;
							}

						}

					}

					// Set whether or not a match was found, so the next scan can be scheduled.
					reStartScanflag = true;
					Log.e("ModaLog", "debuglog: reStartScanflag= "
							+ reStartScanflag);
				}

			}

		}
	}

}

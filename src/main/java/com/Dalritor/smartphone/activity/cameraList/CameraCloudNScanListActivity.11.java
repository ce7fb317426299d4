package com.Dalritor.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.RelativeLayout;

import com.Dalritor.smartphone.Adapter.CameraAPAdapter;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

// Activity that scans for camera Wi-Fi access points, tracks Wi-Fi connection state changes
// and keeps the camera access point list up to date.
public class CameraCloudNScanListActivity extends Activity implements
		CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener{

	
	private static long startTime = 0;
	private static long currentTime = 0;
	
	private List<CameraAP> mCameraAPList;
	private List<CameraAP> mCameraAPListTmp;
	
	public static long timeStartScan = 0; 
	private boolean m_Scanning = false;
	private Timer timerConnect;
	private Timer timerRefresh;
	
	
	private CameraAPAdapter mCameraAPAdapter;

	private static WifiManager wifiManager;
	private WifiInfo wifiInfo;
	List<ScanResult> scanResult;

	private RelativeLayout cameraNotFound_layout;
	
	private boolean isScanByApp = false;
	private boolean isConnectByApp = false;

	private boolean bWiFiConnectionTimeout = false;
	
	public static boolean bDisconnectByAP = false;
	public static String Global_ssid;
	public static boolean bWifiKey_ErrorStatus = false;
	private int WifiKeyErrorStatusCount = 0;
	
	private Dialog dialog;

	public static boolean bStopScan = false;

	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private BaseResponse mBaseResponse;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mNotMatchPNLogOutTask;

	/**
	 * Sends a logout command to the camera, then logs the app out and shows the cannot-connect
	 * alert whether the call succeeds or fails. Confirming the alert leaves the app completely.
	 */
	private void callLogOutApi() {
		mNotMatchPNLogOutTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {

				mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT);

				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.d("ModaLog", "CameraCloudNScanListActivity : callLogOutApi doOnSuccess:" + result);

				mSmartphoneApplication.logout();

				ItemUtil.showAlert(CameraCloudNScanListActivity.this, CameraCloudNScanListActivity.this.getString(R.string.ID_CannotConnectCamera), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Order matters: in DIRECT mode the phone rejoins its previous access
						// point first, then the background service stops, the home screen is
						// brought forward and the process is killed with System.exit(0).
						dialog.cancel();
						if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
							exitConnectOrigAP();
						}

						mSmartphoneApplication.stopBackgroundService();
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						CameraCloudNScanListActivity.this.startActivity(startMain);
						System.exit(0);
					}
				});
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog", "APProfileSettingActivity : callSetCameraSetupB30Api handleException ex:" + ex);

				// The failure path ends in the same alert and process exit as the success path, so
				// the user leaves the app either way.
				mSmartphoneApplication.logout();

				ItemUtil.showAlert(CameraCloudNScanListActivity.this, CameraCloudNScanListActivity.this.getString(R.string.ID_CannotConnectCamera), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
							exitConnectOrigAP();
						}
						mSmartphoneApplication.stopBackgroundService();
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						CameraCloudNScanListActivity.this.startActivity(startMain);
						System.exit(0);
					}
				});
				// The alert has already been queued here, so whatever the base handler adds is
				// shown on top of it.
				return super.handleException(ex);
			}
		};

		mNotMatchPNLogOutTask.execute();
	}

	/****************************
	 * Broadcast coding
	 ****************************/
	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// Only results from a scan this activity asked for are used. isScanByApp is
				// cleared below, so one request updates the list once.
				if (!isScanByApp || bStopScan) {
					// ignore scan result from system background scanning
					return;
				}

				// The results have arrived, so the pending refresh timer is stopped to keep it
				// from firing for a scan that has already finished.
				if(timerRefresh!=null){
					timerRefresh.cancel();
					timerRefresh = null;
				}

				isScanByApp = false;
				mCameraAPAdapter.setSelectIndex(-1);
				mCameraAPAdapter.notifyDataSetChanged();
				
				m_Scanning = false;
				mCameraAPListTmp.clear();

				boolean isConnected = false;
				boolean bFoundU2 = false;
				wifiInfo = wifiManager.getConnectionInfo();
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// The connected network always takes index 0 of the list, whether or not it is a
				// camera. isConnected records this so that the sorted insert below starts after
				// it.
				if (mWifi.isConnected()) {
					if(wifiInfo.getSSID() != null){
						CameraAP cameraAP = new CameraAP();
						String ssid = wifiInfo.getSSID();
						// getSSID() wraps UTF-8 names in double quotes. Stripping them makes the
						// value comparable with ScanResult.SSID, which has no quotes, e.g.
						// "\"ABC\"" becomes "ABC".
						if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){
							ssid = ssid.substring(1,ssid.length()-1);
						}
						Global_ssid=ssid;
						cameraAP.setSSID(ssid);			
						cameraAP.setMac(wifiInfo.getMacAddress());
						cameraAP.setRssi(wifiInfo.getRssi());
						// A name counts as a camera only when it begins with the ID_PJ_Prefix
						// string. indexOf == 0 is a starts-with test.
						if(ssid.indexOf(getString(R.string.ID_PJ_Prefix)) == 0){
							cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
						}else{
							cameraAP.setType(Constants.WIFI_AP_TYPE.EXTERNAL_AP);
						}						
						cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);		
						mCameraAPListTmp.add(cameraAP);
						isConnected = true;
					}
				}

				scanResult = wifiManager.getScanResults();
			
				for (int i = 0; i < scanResult.size(); ++i) {

					if(scanResult.get(i).SSID.indexOf(getString(R.string.ID_PJ_Prefix)) == 0){
						bFoundU2 = true;
						
						// wifiInfo is read before the loop even when Wi-Fi is not connected. The
						// !mWifi.isConnected() check below lets a stale SSID still add the
						// matching scan entry.
						String ssid = wifiInfo.getSSID();
						if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){
							ssid = ssid.substring(1,ssid.length()-1);
						}
						
						// Skips the scan entry for the access point already listed as connected,
						// so it is not shown twice. Other entries with the same name, such as
						// several BSSIDs, are each added.
						if(ssid == null || !ssid.equals(scanResult.get(i).SSID) || !mWifi.isConnected()){
							CameraAP cameraAP = new CameraAP();
							cameraAP.setSSID(scanResult.get(i).SSID);
							cameraAP.setMac(scanResult.get(i).BSSID);
							cameraAP.setRssi(scanResult.get(i).level);
							cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
							cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
							
							
							// keep the list sorted by signal strength, after the connected AP
							boolean isInserted = false;
							// Inserts before the first entry with a weaker RSSI, so the entries
							// are ordered strongest first. Equal RSSI values keep their arrival
							// order. For example, with RSSI -40 and -70 already listed, -55 goes
							// between them.
							for (int j=isConnected?1:0; j < mCameraAPListTmp.size(); j++) {
								if(cameraAP.getRssi() > mCameraAPListTmp.get(j).getRssi()){
									mCameraAPListTmp.add(j, cameraAP);
									isInserted = true; 
									break;
								}
							}
							if(!isInserted)mCameraAPListTmp.add(cameraAP);
						}
					}
				}
				// The results are built in the temporary list and then copied into mCameraAPList,
				// which the adapter uses. This way the adapter never sees a list that is only half
				// built.
				mCameraAPList.clear();
				for (int i = 0; i < mCameraAPListTmp.size(); i++) {
					mCameraAPList.add(mCameraAPListTmp.get(i));
				}
				Log.d("ModaLog", "Debuglog: mCameraAPList.size():"+mCameraAPList.size()+" mCameraAPList:"+mCameraAPList);
				mCameraAPAdapter.setCameraAPList(mCameraAPList);
				mCameraAPAdapter.notifyDataSetChanged();
				

				showCameraAPListLayout();
				
				// The not-found handling runs when no camera access point is in range, even if the
				// list still shows a connected non-camera network.
				if (!bFoundU2) {
					toNotFoundCameraHandle();
				} 
				
				if (!bStopScan) {
					// Rescans are spaced at least 10 s after the scan started. For example,
					// results after 4000 ms schedule the next one 10000 - 4000 + 100 = 6100 ms
					// later. Otherwise the delay is 100 ms.
					long time = System.currentTimeMillis()-timeStartScan;
					if (time < 10000L) {

						setTimerTask(1,(int)(10000L-time + 100L));
					}else{
						setTimerTask(1,100);
						
					}
				}
			
			} else if (action.equals(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

				NetworkInfo nwInfo = intent.getParcelableExtra (android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);
				wifiInfo = wifiManager.getConnectionInfo();
				Log.i("ModaLog", "Debuglog: WiFiReceiver State: " + nwInfo.getState() + ", isConnected: " + nwInfo.isConnected() + ", ssid: " + wifiInfo.getSSID());
				if(NetworkInfo.State.CONNECTED.equals(nwInfo.getState())){
					// A CONNECTED event that follows a connection timeout is consumed once to
					// reset the flag, and the list is not updated for it.
					if (bWiFiConnectionTimeout){						
						bWiFiConnectionTimeout = false;
					}else {
						if(mCameraAPList.size()>0)
						{
							wifiInfo = wifiManager.getConnectionInfo();	
							
							if (nwInfo.isConnected() && wifiInfo.getSSID() != null) {
								String ssid = wifiInfo.getSSID();
								if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){
									ssid = ssid.substring(1,ssid.length()-1);
								}
								
								for (int i = 0; i < mCameraAPList.size(); i++) {
									if(mCameraAPList.get(i).getSSID().equals(ssid)){
										mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTED);
										mCameraAPAdapter.notifyDataSetChanged();
										currentTime = System.currentTimeMillis();
										Log.i("ModaLog", "<ConnectWifi> WifiReceiver CONNECTED! Cost Time:"+(currentTime - startTime)+"ms");
										// Only a connection the app itself started cancels the
										// connect timer and goes on to the finder screen.
										// Connections made outside the app only update the row
										// state.
										if(isConnectByApp){
											if(timerConnect!=null){
												timerConnect.cancel();
												timerConnect = null;
											}
											isConnectByApp = false;
											// The 1.5 s delay is measured from this point.
											// wifiInfo is read again when the task runs, so by
											// then it may refer to a different network.
											cameraNotFound_layout.postDelayed(new Runnable() {
												public void run() {
													showFinderLayout();
													String ssid = wifiInfo.getSSID();
													if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){
														ssid = ssid.substring(1,ssid.length()-1);
													}
													getCameraAPWifiId(ssid);
												}
											}, 1500);
										}
										break;
									}
								}
							}
						}							
					}
				}else if (NetworkInfo.State.CONNECTING.equals(nwInfo.getState())) {
					if(mCameraAPList.size()>0)
					{
						wifiInfo = wifiManager.getConnectionInfo();
						currentTime = System.currentTimeMillis();
						Log.d("ModaLog", "<ConnectWifi> WifiReceiver SSID:"+wifiInfo.getSSID()+",CONNECTING! ,isConnected:"+nwInfo.isConnected()+",Cost Time:"+(currentTime - startTime)+"ms");
						// CONNECTING events usually report isConnected() false, so this branch
						// seldom marks a row as CONNECTING.
						if (nwInfo.isConnected() && wifiInfo.getSSID() != null) {
							String ssid = wifiInfo.getSSID();
							if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){
								ssid = ssid.substring(1,ssid.length()-1);
							}
							
							for (int i = 0; i < mCameraAPList.size(); i++) {
								if(mCameraAPList.get(i).getSSID().equals(ssid)){
									mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTING);
									mCameraAPAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}else if(NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState())) {
					if (bDisconnectByAP) {
						bDisconnectByAP = false;
					}
				} else {
					// Other network states only turn the first row back to DISCONNECTED, and only
					// when it is already DISCONNECTED or DISCONNECTING.
					if(mCameraAPList.size()>0 && (mCameraAPList.get(0).getState()==Constants.WIFI_AP_STATE.DISCONNECTED || mCameraAPList.get(0).getState()==Constants.WIFI_AP_STATE.DISCONNECTING)){
						
						mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTED);
						mCameraAPAdapter.notifyDataSetChanged();
					}
				}
			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				Log.i("ModaLog", "Debuglog: SUPPLICANT_STATE_CHANGED_ACTION");
				WifiInfo info = wifiManager.getConnectionInfo();
				SupplicantState state = info.getSupplicantState();
				String statePrint = null;
				if(state == SupplicantState.ASSOCIATED ){
					statePrint = "ASSOCIATED";
				}
				else{
					// AUTHENTICATING is matched by its name, not by the enum constant. Any state
					// that is not listed leaves statePrint null, and the log prints "null".
					if(state.toString().equals("AUTHENTICATING")){ 
						statePrint = "AUTHENTICATING";
					}
					else{
						if(state == SupplicantState.ASSOCIATING ){
							statePrint = "ASSOCIATING...";
						}
						else{
							if(state == SupplicantState.COMPLETED ){
								statePrint = "COMPLETED";
							}
							else{
								if(state == SupplicantState.DISCONNECTED ){
									statePrint = "DISCONNECTED";
								}
								else{
									if(state == SupplicantState.DORMANT ){
										statePrint = "DORMANT";
									}
									else{
										if(state == SupplicantState.FOUR_WAY_HANDSHAKE ){
											statePrint = "FOUR_WAY_HANDSHAKE...";
										}
										else{
											if(state == SupplicantState.GROUP_HANDSHAKE ){
												statePrint = "GROUP_HANDSHAKE";
											}
											else{
												if(state == SupplicantState.INACTIVE ){
													statePrint = "INACTIVE...";
												}
												else{
													if(state == SupplicantState.INVALID ){
														statePrint = "INVALID";
													}else{
														if(state == SupplicantState.SCANNING ){
															statePrint = "SCANNING...";
														}
														else{
															if(state == SupplicantState.UNINITIALIZED ){
																statePrint = "UNINITIALIZED";
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}


				}
				Log.e("ModaLog", "<ConnectWifi> SUPPLICANT_STATE_CHANGED_ACTION: "+statePrint);

				//use intent to see error code
				int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
				Log.e("ModaLog", "Debuglog: SUPPLICANT_STATE_CHANGED_ACTION errorCode: "+errorCode);
				// authentication error while disconnected: the entered Wi-Fi password was wrong
				if (errorCode == 1 && state == SupplicantState.DISCONNECTED) {
					WifiKeyErrorStatusCount++;
					// No alert is shown unless dialog has been created. The static
					// bWifiKey_ErrorStatus flag keeps the alert from appearing again while one is
					// already open.
					if (dialog != null){
						Log.e("ModaLog", "Debuglog: dialog.isShowing(): "+dialog.isShowing()+" bWifiKey_ErrorStatus="+bWifiKey_ErrorStatus);
						// The count has already been incremented, so the check
						// WifiKeyErrorStatusCount >= 1 always passes here.
						if (!dialog.isShowing() && bWifiKey_ErrorStatus==false && WifiKeyErrorStatusCount >= 1) {
						bWifiKey_ErrorStatus = true;
						if (timerConnect != null) {
							timerConnect.cancel();
							timerConnect = null;
						}
							ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_IncorrectPassword), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Confirming the alert clears the flag and the count, then asks
								// for the password again.
								bWifiKey_ErrorStatus = false;
									dialog.cancel();
									WifiKeyErrorStatusCount = 0;
									showWiFiPasswordDialog();
								}
							});
						}
					}
				}
			}
		}
	}
}

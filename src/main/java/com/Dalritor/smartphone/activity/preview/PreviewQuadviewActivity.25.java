package com.Dalritor.smartphone.activity.preview;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.Toast;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

/**
 * Grid preview activity. The static camera list and inverse flags are shared by every instance of
 * this class, and a scan clears that list.
 */
public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener {
    private CameraService mCameraService;
    private BaseResponse mBaseResponse;
	private boolean isScanByApp;
	private WifiManager wifiManager;
	private WifiInfo wifiInfo;
	private SmartPhoneRunnable refreshCameraListRunnable;
	private SmartPhoneRunnable receiveCameraListRunnable;
	private Thread sendDatagramPacketThread;
	private Thread receiveDatagramPacketThread;
	private long timeStartFinder;
	private boolean isFinderWorking = false;
	private Timer timerConnect;
	private Timer timerConnect2;
    private SmartphoneApplication mSmartphoneApplication;
	private List<CameraAP> mCameraAPList;
	private List<CameraAP> mCameraAPListTmp;
	private int cfgOKCameraIdx;
	private int curCfgCameraIdx;
    private ImageView[] mCamerView4in1;
    private int screenHeight;
    private int screenWidth;
    private boolean isGoQuadView = false;
    private Bitmap bitmap;
    private Bitmap[] bitmap4in1;
    private static List<Camera> mCfgCameraList; //for quad view mode
    private static boolean[] cur4in1_InverseFlag=new boolean[4];
    private int inverter;
    private int rotate;
    int[] map4in1_R1;
    int[] map4in1_R3;
    private BroadcastReceiver broadcastReceiver;
    private CameraAP mCameraGroupAP;
    private Constants.RemoteControlAction mAction;

	/**
	 * Handles Wi-Fi scan results and connection state changes. It rebuilds the AP list and starts
	 * either the quad view setup or the camera finder threads.
	 */
	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("ModaLog", "WiFiReceiver action: " + action);

			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// wifi scan available 
				Log.i("ModaLog", "WiFiReceiver, SCAN, isScanByApp: " + isScanByApp);
				// The list is rebuilt only for a scan this app asked for. The flag is reset before
				// any work, so a later broadcast from a scan requested elsewhere leaves the lists
				// alone.
				if (isScanByApp) {
					isScanByApp = false;
					// Both AP lists and the config list start empty, and both indices go back to
					// 0. Because of this, the connected AP, when there is one, always lands at
					// index 0.
					mCameraAPList.clear();
					mCameraAPListTmp.clear();
                    mCfgCameraList.clear();
                    curCfgCameraIdx = 0;
                    cfgOKCameraIdx = 0;
					boolean isConnected = false;
					CameraAP cameraAP;
					String ssid0;
					wifiInfo = wifiManager.getConnectionInfo();
					ConnectivityManager connManager = (ConnectivityManager)
							getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (mWifi.isConnected() && wifiInfo.getSSID() != null) {
						cameraAP = new CameraAP();
						ssid0 = wifiInfo.getSSID();
						// WifiInfo reports the SSID wrapped in double quotes. Stripping them lets
						// it compare equal to ScanResult.SSID, which is unquoted. For example,
						// "\"U2-ABC\"" becomes "U2-ABC".
						if (ssid0!=null && ssid0.startsWith("\"") && ssid0.endsWith("\"")){
                            ssid0 = ssid0.substring(1, ssid0.length()-1);
						}
                        cameraAP.setSSID(ssid0);
						cameraAP.setMac(wifiInfo.getMacAddress());
                        cameraAP.setRssi(wifiInfo.getRssi());
                        if (ssid0.indexOf("U2-") == 0) {
							cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
						} else if (ssid0.indexOf(getString(R.string.ID_PJ_Prefix)) == 0 || ssid0.indexOf("C2-") == 0) {
							cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
						} else {
							cameraAP.setType(Constants.WIFI_AP_TYPE.EXTERNAL_AP);
						}
						cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
						mCameraAPList.add(cameraAP);
						mCameraAPListTmp.add(cameraAP);
						isConnected = true;
                        mCameraGroupAP = cameraAP;

                        // The connected camera fills grid slot cfgOKCameraIdx, which is still 0
                        // here. It gets the current bitmap and an inverse flag taken from
                        // inverter, where any nonzero value means inverted.
                        bitmap4in1[cfgOKCameraIdx]=bitmap;
                        Camera cam=new Camera();
                        cam.setName(cameraAP.getSSID());
                        mCfgCameraList.add(cam);
                        int cur = cfgOKCameraIdx;
                        if(inverter == 0) cur4in1_InverseFlag[cfgOKCameraIdx]=false;
                        else cur4in1_InverseFlag[cfgOKCameraIdx]=true;
                        // When rotate is 1 or 3, the slot goes through map4in1_R1 or map4in1_R3 to
                        // pick its view. The target size is half the screen height by half the
                        // screen width, minus 4, with height passed first. Any other rotate value
                        // uses the view's own size and slot index.
                        if(rotate == 1){
                            mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight/2-4, screenWidth/2-4, rotate, bitmap4in1[cur],cur4in1_InverseFlag[cfgOKCameraIdx]));
                        }else if (rotate == 3){
                            mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight/2-4, screenWidth/2-4, rotate, bitmap4in1[cur],cur4in1_InverseFlag[cfgOKCameraIdx]));
                        }else{
                            mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(),mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur],cur4in1_InverseFlag[cfgOKCameraIdx]));
                        }
                        Log.i("ModaLog", "Debuglog: WifiReceiver  cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]+" mCamerView4in1[cur].getWidth()="+mCamerView4in1[cur].getWidth()+" mCamerView4in1[cur].getHeight()="+mCamerView4in1[cur].getHeight());
					}
					List<ScanResult> scanResult = wifiManager.getScanResults();
					CameraAP camera;
			        boolean bFoundOtherU2 = false;
					// An AP is added only if its SSID prefix matches the selected model: "U2-" for
					// U30/U40, or the ID_PJ_Prefix string for U30R/R30. It also must be open,
					// meaning its capabilities contain no IBSS, WPA or WEP.
					for (int i = 0; i < scanResult.size(); i++) {
						if ((
								(scanResult.get(i).SSID.indexOf("U2-") == 0 && (mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40")))
								|| (scanResult.get(i).SSID.indexOf(getString(R.string.ID_PJ_Prefix)) == 0 && (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")))
							)
							// capabilities 要沒有包括 IBSS/WPA/WEP 才可以連
							&& (scanResult.get(i).capabilities.indexOf("IBSS") <= -1
								&& scanResult.get(i).capabilities.indexOf("WPA") <= -1
								&& scanResult.get(i).capabilities.indexOf("WEP") <= -1)) {
							ssid0 = wifiInfo.getSSID();
							if (ssid0!=null && ssid0.startsWith("\"") && ssid0.endsWith("\"")){
								ssid0 = ssid0.substring(1, ssid0.length()-1);
							}
							// The AP that is already connected was added above, so it is skipped
							// here to avoid a duplicate entry.
							if (ssid0 == null || !ssid0.equals(scanResult.get(i).SSID)) {
								bFoundOtherU2 = true;
								camera = new CameraAP();
								camera.setSSID(scanResult.get(i).SSID);
								camera.setMac(scanResult.get(i).BSSID);
								camera.setRssi(scanResult.get(i).level);
								camera.setType(Constants.WIFI_AP_TYPE.U2_AP);
								camera.setState(Constants.WIFI_AP_STATE.AVAILABLE);
                                boolean isInserted = false;
								// keep the list ordered by signal strength, after the connected AP
								for (int j = (isConnected) ? 1 : 0; j < mCameraAPList.size(); j++) {
									if (camera.getRssi() > mCameraAPList.get(j).getRssi()) {
										mCameraAPList.add(j, camera);
										// Inserting at the same index keeps mCameraAPListTmp in
										// step with mCameraAPList.
										mCameraAPListTmp.add(j, camera);
										isInserted = true;
                                        break;
									}
								}
                                if (!isInserted) {
                                    mCameraAPList.add(camera);
                                    mCameraAPListTmp.add(camera);
                                }
							}
						}
					}
					Log.i("ModaLog", "get scanned list, bFoundOtherU2: " + bFoundOtherU2 + ", mCameraAPList: " + mCameraAPList);
					// If other cameras were found, slot 0 is taken, so configuration continues
					// from index 1. A logout is sent through remoteControl to move into quad view.
					if (bFoundOtherU2) {
						curCfgCameraIdx = 1;
                        cfgOKCameraIdx = 1;
                        isGoQuadView = true;

                        mAction = Constants.RemoteControlAction.LOGOUT;
						remoteControl(mAction, "<NotClear><Item>QUADVIEW</Item></NotClear>");
					}else {
						// With no other cameras, the logout is sent directly. Any exception leaves
						// mBaseResponse at its previous value, which is then checked.
						try {
							mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT, "<NotClear><Item>QUADVIEW</Item></NotClear>");
						}catch (ResponseException e) {
							e.printStackTrace();
						} catch (ConnectionException e) {
							e.printStackTrace();
						} catch (InvalidNetworkException e) {
							e.printStackTrace();
						}
						if(mBaseResponse != null && mBaseResponse.getResultStatus().equals("OK")) {
							// isFinderWorking guards against registering the receiver twice and
							// starting a second pair of finder threads.
							if (!isFinderWorking) {
								timeStartFinder = System.currentTimeMillis();
								IntentFilter intentFilter = new IntentFilter("CAMERALISTBROADCAST");
							    registerReceiver(broadcastReceiver, intentFilter);
								Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi AVAILABLE_ACTION registerReceiver broadcastReceiver");

							    isFinderWorking = true;
							    // refreshHandle() runs before the threads start. Each runnable's
							    // break flag is cleared before it is wrapped in a new thread.
							    refreshHandle();
					        	refreshCameraListRunnable.setBreakThread(false);
					    	    sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
					    	    sendDatagramPacketThread.start();
					        
					    	    receiveCameraListRunnable.setBreakThread(false);
					    	    receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
					    	    receiveDatagramPacketThread.start();
							}
						} else {
							MyToast.makeText(PreviewQuadviewActivity.this, "LOGOUT NG", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
	            NetworkInfo nwInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				wifiInfo = wifiManager.getConnectionInfo();
	            Log.i("ModaLog", "WiFiReceiver State: " + nwInfo.getState() + ", isConnected: " + nwInfo.isConnected() + ", ssid: " + wifiInfo.getSSID());

	            // On CONNECTED, the state of the AP whose SSID matches is updated. Index 0 counts
	            // as the group AP, so connecting to it also cancels timerConnect2.
	            if (NetworkInfo.State.CONNECTED.equals(nwInfo.getState())) {
	            	if (mCameraAPList.size() > 0) {
						// event: connected
						// 1. convert current connected camera state to [ connected ]
                        int i = 0;
						boolean bConnect2GroupAP = false;
                        boolean bGetConnectedAP = false;
						wifiInfo = wifiManager.getConnectionInfo();
						if (nwInfo.isConnected() && wifiInfo.getSSID() != null) {
                            String ssid0 = wifiInfo.getSSID();
							if (ssid0!=null && ssid0.startsWith("\"") && ssid0.endsWith("\"")){
                                ssid0 = ssid0.substring(1, ssid0.length()-1);
							}
                            Log.i("ModaLog", "WiFi is Connected to " + ssid0);
							for (i = 0; i < mCameraAPList.size(); i++) {
								if (mCameraAPList.get(i).getSSID().equals(ssid0)) {
									mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTED);
                                    bGetConnectedAP = true;
									// A matching connection means the pending connect timeout in
									// timerConnect is no longer needed.
									if (timerConnect != null) {
										timerConnect.cancel();
										timerConnect = null;
									}
									if (i == 0) {
										bConnect2GroupAP = true;
										if (timerConnect2 != null) {
											timerConnect2.cancel();
											timerConnect2 = null;

										}
									}
									// After the break, i still points at the matched AP. The login
									// branch below reads the camera name from that index.
									break;
								}
							}
						}
						// Joining the group AP starts the finder. Joining any other listed AP logs
						// into that camera at the fixed address instead.
						if (bConnect2GroupAP) {
						    if (!isFinderWorking) {
								timeStartFinder = System.currentTimeMillis();
								IntentFilter intentFilter = new IntentFilter("CAMERALISTBROADCAST");
							    registerReceiver(broadcastReceiver, intentFilter);
								Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi STATE_CHANGED registerReceiver broadcastReceiver");

							    isFinderWorking = true;
							    refreshHandle();
					        	refreshCameraListRunnable.setBreakThread(false);
					    	    sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
					    	    sendDatagramPacketThread.start();

					    	    receiveCameraListRunnable.setBreakThread(false);
					    	    receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
					    	    receiveDatagramPacketThread.start();
							}
						} else if (bGetConnectedAP) {
							Camera camera = new Camera();
		                    camera.setIp("192.168.1.1");
		                    String cameraName = mCameraAPList.get(i).getSSID();
		                    camera.setName(cameraName);
		                    callAutoLoginCameraApi(camera, "");
						}
	            	}
                } else if (NetworkInfo.State.CONNECTING.equals(nwInfo.getState())) {
	            	if (mCameraAPList.size() > 0) {
						wifiInfo = wifiManager.getConnectionInfo();
						ConnectivityManager connManager = (ConnectivityManager)
								getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						// Only the state of the entry whose SSID matches is marked CONNECTING.
						// Nothing changes if there is no match or Wi-Fi is not connected.
						if (mWifi.isConnected() && wifiInfo.getSSID() != null) {
							String ssid0 = wifiInfo.getSSID();
							if (ssid0!=null && ssid0.startsWith("\"") && ssid0.endsWith("\"")){
								ssid0 = ssid0.substring(1, ssid0.length()-1);
							}
                            int i;
                            for (i = 0; i < mCameraAPList.size(); i++) {
                                if (mCameraAPList.get(i).getSSID().equals(ssid0)) {
									mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTING);
									break;
                                }
                            }
						}
	            	}
				} else if (NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState())) {
					// The DISCONNECTED event only clears the shared bDisconnectByAP flag. The AP
					// list is left untouched.
					if (CameraCloudNScanListActivity.bDisconnectByAP) {
						CameraCloudNScanListActivity.bDisconnectByAP = false;
					}
				} else {
					// For any other network state, the first AP is set to DISCONNECTED, but only
					// if it was already DISCONNECTED or DISCONNECTING.
					if (mCameraAPList.size() > 0
						&& (mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTED
							|| mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTING)) {
						mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTED);
					}
				}
	        }
		}
	}
}

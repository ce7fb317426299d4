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
import android.view.SurfaceHolder;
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
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback {
    private CameraService mCameraService;
    private SmartPhoneRunnable refreshCameraListRunnable;
    private boolean isFinderWorking;

    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private Thread sendDatagramPacketThread;
    private Thread receiveDatagramPacketThread;
    private Timer timerConnect, timerConnect2;
    private CameraAP mCameraGroupAP;
    private List<CameraAP> mCameraAPList;
    private List<CameraAP> mCameraAPListTmp;
    private BaseResponse mBaseResponse;

    private static boolean[] cur4in1_InverseFlag; //inverse info
    private static List<Camera> mCfgCameraList;
    private Constants.RemoteControlAction mAction;

    private ImageView mCamerView4in1[] = null;
    private static Bitmap bitmap;       //處理圖片.
    int map4in1_R1[];
    int map4in1_R3[];
    private int curCfgCameraIdx, cfgOKCameraIdx;
    private boolean isGoQuadView;
    private long timeStartFinder;
    private Bitmap bitmap4in1[];
    private int screenHeight;
    private int screenWidth;
    private int rotate;
    private int inverter;

    private boolean isScanByApp;

    private SmartPhoneRunnable receiveCameraListRunnable;

    private SmartphoneApplication mSmartphoneApplication;

    private BroadcastReceiver broadcastReceiver;


    /**
     * Receives Wi-Fi broadcasts. A scan result rebuilds the camera AP list, but only when the scan
     * was started by the app (isScanByApp). A network-state change updates the state of the listed
     * APs and decides whether to start the finder threads or auto-login to a single camera.
     */
    class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.i("ModaLog", "WiFiReceiver action: " + action);
            if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                Log.i("ModaLog", "WiFiReceiver, SCAN, isScanByApp: " + isScanByApp);
                // The flag is cleared before any work, so later scan broadcasts the app did not
                // ask for leave the current list untouched.
                if(isScanByApp) {
                    isScanByApp = false;
                    // All lists and both indexes are reset together. mCameraAPList and
                    // mCameraAPListTmp are kept in the same order, and index 0 is reserved for the
                    // currently connected AP.
                    mCameraAPList.clear();
                    mCameraAPListTmp.clear();
                    mCfgCameraList.clear();
                    curCfgCameraIdx = 0;
                    cfgOKCameraIdx = 0;
                    boolean isConnected = false;
                    wifiInfo = wifiManager.getConnectionInfo();

                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if(mWifi.isConnected() && wifiInfo.getSSID() != null) {
                        CameraAP cameraAP = new CameraAP();
                        String ssid = wifiInfo.getSSID();
                        // The SSID from getConnectionInfo is usually wrapped in double quotes, so
                        // they are stripped before any prefix or equality test. For example,
                        // "\"U2-1\"" becomes "U2-1".
                        if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){
                            ssid = ssid.substring(1, ssid.length()-1);
                        }
                        cameraAP.setSSID(ssid);
                        cameraAP.setMac(wifiInfo.getMacAddress());
                        cameraAP.setRssi(wifiInfo.getRssi());
                        // Both the "U2-" prefix and the project prefix or "C2-" are typed as
                        // U2_AP. Any other SSID is treated as an external AP.
                        if(ssid.indexOf("U2-") == 0) {
                            cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                        } else if(ssid.indexOf(getString(R.string.ID_PJ_Prefix)) == 0 ||
                                    ssid.indexOf("C2-") == 0) {
                            cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                        } else {
                            cameraAP.setType(Constants.WIFI_AP_TYPE.EXTERNAL_AP);
                        }
                        cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
                        mCameraAPList.add(cameraAP);
                        mCameraAPListTmp.add(cameraAP);
                        isConnected = true;

                        //Save AP info. of connected group AP.
                        mCameraGroupAP = cameraAP;
                        bitmap4in1[cfgOKCameraIdx] = bitmap;
                        Camera cam = new Camera();
                        cam.setName(cameraAP.getSSID());
                        mCfgCameraList.add(cam);

                        //Display PreView.
                        int cur = cfgOKCameraIdx;
                        if(inverter == 0){
                            cur4in1_InverseFlag[cfgOKCameraIdx] = false;
                        } else {
                            cur4in1_InverseFlag[cfgOKCameraIdx] = true;
                        }
                        // With rotate 1 or 3, the slot is remapped through map4in1_R1 or
                        // map4in1_R3 to a different view, and the image is scaled to half the
                        // screen minus 4 pixels. For example, a 1080x1920 screen gives 956x536.
                        // Any other rotate value uses the view's own size, which is 0 if the view
                        // has not been laid out yet.
                        if(rotate == 1) {
                            mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight/2-4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                        } else if(rotate == 3) {
                            mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight/2-4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                        } else {
                            mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                        }
                        Log.i("ModaLog", "Debuglog: WifiReceiver  cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]+" mCamerView4in1[cur].getWidth()="+ mCamerView4in1[cur].getWidth() +" mCamerView4in1[cur].getHeight()="+ mCamerView4in1[cur].getHeight());
                    }

                    List<ScanResult> scanResult = wifiManager.getScanResults();
                    boolean bFoundOtherU2 = false;
                    // Scan results are matched by model: U30 and U40 accept "U2-" SSIDs, while
                    // U30R and R30 accept the project prefix. Other models never add scanned APs.
                    for(int i=0 ; i< scanResult.size(); i++) {
                        if((scanResult.get(i).SSID.indexOf("U2-") == 0 &&
                           (mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40"))) ||
                            (scanResult.get(i).SSID.indexOf(getString(R.string.ID_PJ_Prefix)) == 0 &&
                            (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30"))
                           )) {
                           // Only open networks are taken. Any capability string containing IBSS,
                           // WPA or WEP is skipped.
                           if(!(scanResult.get(i).capabilities.indexOf("IBSS") > -1 ||
                                scanResult.get(i).capabilities.indexOf("WPA") > -1 ||
                                scanResult.get(i).capabilities.indexOf("WEP") > -1)) { //U2 AP is open network, not IBSS
                                // This reads wifiInfo, which is refreshed only inside the
                                // connected branch above. If Wi-Fi was not connected, it still
                                // holds the value from an earlier broadcast.
                                String ssid = wifiInfo.getSSID();
                                if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){
                                    ssid = ssid.substring(1, ssid.length()-1);
                                }
                                if(ssid == null || !ssid.equals(scanResult.get(i).SSID)) {    //Avoid duplicated add a connected.
                                    bFoundOtherU2 = true;
                                    CameraAP cameraAP = new CameraAP();
                                    cameraAP.setSSID(scanResult.get(i).SSID);
                                    cameraAP.setMac(scanResult.get(i).BSSID);
                                    cameraAP.setRssi(scanResult.get(i).level);
                                    cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                                    cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
                                    boolean isInserted = false;
                                    // This is an insertion sort by descending RSSI. When an AP is
                                    // connected the search starts at 1, so the connected AP always
                                    // stays at index 0. For example, with levels [-40 connected,
                                    // -70] a new -55 goes to index 1.
                                    for (int j = isConnected ? 1 : 0; j < mCameraAPList.size(); j++) {
                                        // Strict greater-than means equal RSSI values keep their
                                        // scan order.
                                        if (cameraAP.getRssi() > mCameraAPList.get(j).getRssi()) {
                                            mCameraAPList.add(j, cameraAP);
                                            mCameraAPListTmp.add(j, cameraAP);
                                            isInserted = true;
                                            break;
                                        }
                                    }
                                    if (!isInserted) {
                                        mCameraAPList.add(cameraAP);
                                        mCameraAPListTmp.add(cameraAP);
                                    }
                                }
                            }
                        }
                    }

                    Log.i("ModaLog", "get scanned list, bFoundOtherU2: " + bFoundOtherU2 + ", mCameraAPList: " + mCameraAPList);
                    // If other cameras are visible, the indexes move to 1 and quad view is
                    // requested through remoteControl. Otherwise LOGOUT is sent directly and the
                    // finder starts only if the reply is "OK".
                    if(bFoundOtherU2) {
                        curCfgCameraIdx = 1;
                        cfgOKCameraIdx = 1;
                        isGoQuadView = true;
                        mAction = Constants.RemoteControlAction.LOGOUT;
                        remoteControl(mAction, "<NotClear><Item>QUADVIEW</Item></NotClear>");
                    } else {
                        try {
                            // This is a blocking call on the receiver's thread. On an exception,
                            // mBaseResponse keeps its previous value, so an older "OK" response
                            // still passes the check below.
                            mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT, "<NotClear><Item>QUADVIEW</Item></NotClear>");
                        } catch (ResponseException e) {
                            e.printStackTrace();
                        } catch (ConnectionException e) {
                            e.printStackTrace();
                        } catch (InvalidNetworkException e) {
                            e.printStackTrace();
                        }
                        if (mBaseResponse != null && mBaseResponse.getResultStatus().equals("OK")) {
                            // isFinderWorking guards against registering the receiver twice and
                            // starting duplicate send/receive threads. The same sequence appears
                            // in the CONNECTED branch below.
                            if (!isFinderWorking) {
                                timeStartFinder = System.currentTimeMillis();
                                IntentFilter intentFilter = new IntentFilter("CAMERALISTBROADCAST");
                                registerReceiver(broadcastReceiver, intentFilter);
                                Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi AVAILABLE_ACTION registerReceiver broadcastReceiver");
                                isFinderWorking = true;
                                refreshHandle();
                                // setBreakThread(false) must come before each new Thread,
                                // otherwise a runnable that was stopped earlier would exit
                                // immediately.
                                refreshCameraListRunnable.setBreakThread(false);
                                sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
                                sendDatagramPacketThread.start();
                                receiveCameraListRunnable.setBreakThread(false);
                                receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
                                receiveDatagramPacketThread.start();
                            }
                        } else {
                            MyToast.makeText(Preview8Activity.this, "LOGOUT NG", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // EXTRA_NETWORK_INFO is assumed to be present. A missing extra would throw on
                // nwInfo.getState().
                NetworkInfo nwInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                wifiInfo = wifiManager.getConnectionInfo();

                Log.i("ModaLog", "WiFiReceiver State: " + nwInfo.getState() + ", isConnected: " + nwInfo.isConnected() + ", ssid: " + wifiInfo.getSSID());
                if(NetworkInfo.State.CONNECTED.equals(nwInfo.getState())) {
                    // These state broadcasts are ignored until a scan has filled mCameraAPList.
                    if(mCameraAPList.size() > 0) {
                        boolean bConnect2GroupAP = false, bGetConnectedAP = false;
                        int i=0;
                        // The connection info is re-read here because the value fetched above may
                        // still show the previous network.
                        wifiInfo = wifiManager.getConnectionInfo(); //Retry reading the connection info.
                        if (nwInfo.isConnected() && wifiInfo.getSSID() != null) {
                            String ssid = wifiInfo.getSSID();
                            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                                ssid = ssid.substring(1, ssid.length() - 1);
                            }
                            Log.i("ModaLog", "WiFi is Connected to " + ssid);
                            for (i = 0; i < mCameraAPList.size(); i++) {
                                // The loop breaks on the first match, so i is left at the matched
                                // AP. The auto-login branch below relies on this. Any match
                                // cancels timerConnect, but only a match at index 0, the group AP,
                                // also cancels timerConnect2.
                                if (mCameraAPList.get(i).getSSID().equals(ssid)) {      //Connect to the U2 list.
                                    mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTED);
                                    bGetConnectedAP = true;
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
                                    break;
                                }
                            }
                        }

                        // Connecting to the group AP starts the finder. Connecting to any other
                        // listed AP instead logs straight into that single camera at its fixed
                        // address, using its SSID as the name.
                        if(bConnect2GroupAP) {
                            if(!isFinderWorking) {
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
                        } else if(bGetConnectedAP) {
                            Camera camera = new Camera();
                            camera.setIp("192.168.1.1");
                            String cameraName = mCameraAPList.get(i).getSSID();
                            camera.setName(cameraName);
                            callAutoLoginCameraApi(camera, "");
                        }
                    }
                } else if(NetworkInfo.State.CONNECTING.equals(nwInfo.getState())) {
                    if(mCameraAPList.size() > 0) {
                        wifiInfo = wifiManager.getConnectionInfo();
                        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // While connecting, the state of the matching AP is set to CONNECTING and
                        // handling returns immediately. Nothing else is touched.
                        if(mWifi.isConnected() && wifiInfo.getSSID() != null) {
                            String ssid = wifiInfo.getSSID();
                            if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){
                                ssid = ssid.substring(1, ssid.length()-1);
                            }
                            for(int i=0 ; i< mCameraAPList.size(); i++) {
                                if(mCameraAPList.get(i).getSSID().equals(ssid)) {
                                    mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTING); //U2.
                                    return;
                                }
                            }
                        }
                    }
                } else if(NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState())) {
                    // On DISCONNECTED, only the shared bDisconnectByAP flag is reset. The list
                    // state is left unchanged.
                    if(CameraCloudNScanListActivity.bDisconnectByAP) {
                        CameraCloudNScanListActivity.bDisconnectByAP = false;
                    }
                } else {
                    // For any other network state, a group AP already marked DISCONNECTED or
                    // DISCONNECTING is settled to DISCONNECTED.
                    if (mCameraAPList.size() > 0) {
                        if ((mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTED) ||
                                (mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTING)) {
                            mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTED);
                        }
                    }
                }
            }
        }
    }
}

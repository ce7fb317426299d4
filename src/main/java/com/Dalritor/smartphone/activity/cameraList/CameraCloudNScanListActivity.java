/*
 * Lists the cameras the phone can reach in two ways and connects to one. In direct mode a Wi-Fi
 * scan finds access points whose SSID starts with the project prefix; the phone joins the chosen
 * one and logs in at a fixed camera IP. In cloud mode the camera records saved as a JSON array in
 * shared preferences are listed, and a CameraComm session reports their status and opens a
 * connection. onResume clears the lists, starts a scan and the cloud refresh; WifiReceiver builds
 * the access point list and schedules rescans; the CONNECTED event or a cloud connect leads to
 * callAutoLoginCameraApi, whose success opens a preview activity and finishes this one. Timers
 * post messages to the handler that setCameraView creates, and many shared flags (scan, connect,
 * error and login state) are read by background tasks and listener callbacks. onCreate must run
 * setUpView and setCameraView before onResume arms any timer.
 */
package com.Dalritor.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Dalritor.smartphone.Adapter.CameraAPAdapter;
import com.Dalritor.smartphone.Adapter.CameraAdapter;
import com.Dalritor.smartphone.Adapter.CloudCameraAdapter;
import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.preview.PreviewATCCloudActivity;
import com.Dalritor.smartphone.activity.setup.AddCloudCameraActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CloudCamera;
import com.Dalritor.smartphone.pojo.ErrorResponse;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.pojo.PhotoRList;
import com.Dalritor.smartphone.pojo.VideoRList;
import com.Dalritor.smartphone.rtsp.BusyRunnable;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.CountryCode;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.ImageUtil;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import com.melnodex.jalvotro.libraries.CameraComm;
import com.ozvision.api.OsnStatus;
import com.ozvision.api.OsnTunnelApi;
import com.ozvision.api.OsnTunnelInfo;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

    /**
     * SSID of the network the phone was on when the last scan result came in, with its quotes
     * stripped; exitConnectOrigAP rejoins it when it does not start with the prefix.
     */
    public static String Global_ssid;
    /**
     * Wi-Fi password last typed into the access point password dialog, trimmed.
     */
    public static String Global_password = "";
    /**
     * Set to true each time this code disconnects Wi-Fi, and cleared by the next DISCONNECTED
     * network event.
     */
    public static boolean bDisconnectByAP = false;
    /**
     * True when the tapped access point's scan capabilities contain neither WPA nor WEP; it
     * selects the no-password connect and the empty login password in getCameraAPWifiId.
     */
    public static boolean bWifiKey_OpenStatus = true;
    /**
     * True while the incorrect Wi-Fi password alert is showing, so repeated supplicant errors do
     * not stack further alerts.
     */
    public static boolean bWifiKey_ErrorStatus = false;
    public static final int ADD_CLOUD_CAMERA = 100;
    /**
     * Project SSID prefix read from resources in onCreate; it is static because the static
     * exitConnectOrigAP reads it.
     */
    private static String prefix;
    /**
     * Password used to join the chosen camera access point, taken from the saved cloud list or
     * from the dialog, and reused as the camera login password for secured access points.
     */
    public static String gSharePreferencePassword = "";
    public static Context gContext;
    /**
     * Time the last app-requested scan started; the receiver uses it to start the next scan no
     * sooner than 10 s after the previous one.
     */
    public static long timeStartScan = 0;
    public static long timeStartConnect = 0;
    public static String gSsid;
    /**
     * When true, the receiver drops scan results and a pending TIMER_SCAN_WIFI task does not start
     * another scan.
     */
    public static boolean bStopScan = false;
    public static int WIFI_STATE_DISABLED = 1;
    public static int WIFI_STATE_ENABLED = 3;
    private final static String mModelTypeR40 = "R40";
    private final static String mModelTypeR50 = "R50";
    private final static String mModelTypeR60 = "R60";
    private final static String mPnR40_A04 = "A04";
    static final int mfwForH264Ver = 695;
    /**
     * Set to true before every login call in this class and stored in the application after a
     * successful login.
     */
    private static boolean bH264Path = true;
    /**
     * Start and end times of a Wi-Fi connect attempt; they are only used to log how long joining
     * took.
     */
    private static long startTime;
    private static long currentTime;

    public static final String CAMERALIST = "CAMERALIST";
    private static final String TAG = "CameraCloudNScanListActivity";
    /**
     * Static so that the static connectCameraAP and exitConnectOrigAP methods can use it; onCreate
     * must have run before any of them is called.
     */
    private static WifiManager wifiManager;
    /**
     * Full wake lock held while connecting to a camera; created once in onResume and not reference
     * counted, so one release frees it however many times it was acquired.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * The receiver builds the sorted access point list in mCameraAPListTmp and then copies it into
     * mCameraAPList, which the adapter shows.
     */
    private List<CameraAP> mCameraAPListTmp;
    private List<CameraAP> mCameraAPList;
    /**
     * The status thread fills mCloudCameraListTmp2 in saved order and mCloudCameraListTmp with
     * online then offline entries; the handler copies mCloudCameraListTmp into mCloudCameraList on
     * the main thread.
     */
    private List<CloudCamera> mCloudCameraListTmp;
    private List<CloudCamera> mCloudCameraListTmp2;
    private List<CloudCamera> mCloudCameraList;
    /**
     * Cameras found by the UDP finder; dealWithReceiver replaces this reference with the camera
     * service's list.
     */
    private List<Camera> mCameraList;
    private CameraAPAdapter mCameraAPAdapter;
    private CloudCameraAdapter mCloudCameraAdapter;
    /**
     * The camera currently being logged in to; after a successful login the login tasks copy the
     * MAC address and the camera name into it.
     */
    private Camera mCamer;
    private CameraAP mCameraAP;
    private CloudCamera mCloudCamera;
    private WifiInfo wifiInfo;
    private LoginResponse mLoginResponse;
    private BaseResponse mBaseResponse;
    /**
     * True when the current login started from the cloud list; it selects the cloud preview
     * activity and makes the auto login skip the power frequency and clock setup.
     */
    private boolean bGotoCloudPreview = false;
    /**
     * True while a cloud refresh task is running; goRefreshATCCloudCameraStatus and the refresh
     * button do nothing while it is set.
     */
    private boolean bCheckingCloudCamera = false;
    private boolean bInCloudMode;
    private CameraService mCameraService;
    private WifiReceiver receiverWifi;
    /**
     * Latest scan results stored by the receiver; an access point tap reads their capabilities to
     * decide whether a key is needed.
     */
    List<ScanResult> scanResult;
    private Handler handler;
    private Dialog dialog;

    /**
     * Cloud session, taken from the application when one exists and otherwise created during a
     * cloud refresh; on error, server disconnect or exit its listeners are removed, ForceRelease
     * is called and the reference is cleared.
     */
    private CameraComm m_CameraComm = null;

    private RelativeLayout cameraFinding_layout;
    private RelativeLayout cameraNotFound_layout;
    private LinearLayout MidLL;
    private LinearLayout TabLL_L;
    private LinearLayout TabLL_R;
    private LinearLayout finderLL;
    private LinearLayout listLL;
    private RelativeLayout tabRL;
    private ListView mCameraAPListView;
    private ListView mCloudCameraListView;
    private ListView mCameraListView;
    private View footer;

    /**
     * Set by OnCameraCommEvent and polled by the background loops: m_Initialized on
     * et_OnInitiated, m_Error on et_OnError, m_Connected on et_OnConnect; m_Connecting and
     * m_Scanning pick which layout the mode buttons show.
     */
    private boolean m_Initialized = false;
    private boolean m_Connecting = false;
    private boolean m_Scanning = false;
    private boolean m_Error = false;
    private boolean m_Connected = false;
    private boolean m_InPreview = false;
    /**
     * Buffer that et_OnRawData reads up to 500 bytes into.
     */
    private byte[] m_RecevedRawData = new byte[500];
    /**
     * Thread running statusRunnable; each stop sets the break flag, interrupts it and clears the
     * reference, so the next start builds a new Thread.
     */
    private Thread statusThread = null;
    private BusyRunnable statusRunnable = null;

    private Timer timerRefresh;
    private Timer timerCheckMobileCountry;
    private SmartphoneApplication mSmartphoneApplication;
    private Button mHelp;
    private Button mRescan;
    private Button mRefresh;

    /**
     * When true, the cloud list layout shows the cannot-access-Internet text in place of the list.
     */
    private boolean bCannotConnectCloudServer = false;
    private TextView tvCannotAccessInternet;

    private ToggleButton mCloudMode;
    private ToggleButton mDirectMode;
    private Button mRefreshCloud;
    private Button mAddCloud;

    private boolean bConnectCameraTimeout = false;
    /**
     * Gate for starting the status thread; cleared whenever the screen leaves or a cloud connect
     * or delete begins.
     */
    private boolean bCheckCloudCameraStatus = true;
    private OsnTunnelApi tunnelApi = null;
    /**
     * Counts authentication errors reported by the supplicant; it is reset in onResume and when
     * the incorrect password alert is dismissed.
     */
    private int WifiKeyErrorStatusCount = 0;
    private boolean isSharePreferencePassword = false;
    private Process process;

    private SmartPhoneAsyncTask<Void, Integer, Object> mGetWifiIDTask;// connect the Wifi with the choosen ssid ,Directly
    private SmartPhoneAsyncTask<Void, Integer, Object> mGetCloudWifiIDTask;// connect the Wifi with the choosen ssid
    private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;// after WifiID Connected & set the Login info
    private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;// auto login camera
    private SmartPhoneAsyncTask<Void, Void, Object> mCheckMobileCountryTask; // check mobile country
    private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask; // Get the icon of Camera which in the APlist

    private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask; // Refresh the CloudCameraStatus
    private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask; // Refresh the CloudCamera
    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCheckCameraStatue;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mNotMatchPNLogOutTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;
    private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;// after connet with ok, Goto pageview
    private PowerManager mPowerManager;
    private SmartPhoneAsyncTask<Void, Void, Void> mRefreshCloudCameraStatusTask; // Refresh the CloudCamera Status

    private ImageView imgLogo;
    private CameraAdapter mCameraAdapter;

    private List<Bitmap> mBitmapList;
    private PhotoRList photoRevolutionList;
    private VideoRList videoRevolutionList;

    /**
     * Counts getBitMap calls; from the fifth call on, a decoded image is discarded.
     */
    private int loadRevolutionImagCount;
    private boolean revolutionState;
    private boolean cancelCameraThum;
    private boolean isKeyback;
    /**
     * While true, the finder's send loop does not ask the service to refresh the camera list
     * again.
     */
    private boolean isSearch;
    private boolean receiveBroadcast;
    private SmartPhoneRunnable receiveCameraListRunnable;
    private SmartPhoneRunnable refreshCameraListRunnable;
    private Thread receiveDatagramPacketThread;
    private Thread sendDatagramPacketThread;
    private InputMethodManager imm;
    private Timer timerUpdateCloudCameraList;
    private TextView tvLoading;
    private LinearLayout list_finder_bg_LL;
    private LinearLayout tabLL;
    private LinearLayout tabLL_cloud;
    /**
     * Reset to 0 in onResume.
     */
    private int iconCnt;// get the count of icon which is getted
    private Timer timerConnect;
    private Timer timer;
    private TextView tvVersion;
    private TextView tvVersionNum;
    /**
     * Start time and count of quick taps on the version number that turn the debug option on.
     */
    private long nStartClickVersionTime = 0;
    private int nCountClickVersion = 0;
    /**
     * Passed to refreshCameraList; it is true only for the first call and false after that.
     */
    private boolean isApplyRefresh = true;
    private int cameraLoadingTime = 6 * 1000;
    private int autoSeachCameraTime = 10 * 1000;

    private Handler myHandlerReleaseWakeLock = new Handler();
    /**
     * The TIMER_REFRESH_WIFI handler acts only while this is false and then sets it to true; the
     * rescan and direct buttons and onResume reset it.
     */
    private boolean isClickingRefresh = false;
    private boolean isClickingRefreshCloud = false;
    /**
     * Set when this code starts a scan; the receiver handles only such results and clears the flag
     * after one.
     */
    private boolean isScanByApp = false;
    private int TOTAL_ICON_CNT = 1000;
    /**
     * True while the finder threads run and broadcastReceiver is registered, so a restart
     * unregisters only a receiver that is registered.
     */
    private boolean isFinderWorking = false;
    /**
     * Set when the user taps an access point; the next CONNECTED event starts the login only while
     * it is set.
     */
    private boolean isConnectByApp = false;
    /**
     * Index in the saved list of the camera whose login initialized the cloud session, or the
     * camera being connected; -1 when none.
     */
    private int idxCurrentViewer = -1;
    /**
     * Mains frequency of the phone's country as text, for example "50HZ"; null until the country
     * check finishes, and the login tasks send it to the camera only when it is set.
     */
    private String mPowerFrequencyInMobileLocale = null;
    private String countrySetting = null;
    private String countryTelephony = null;
    private String countrySim = null;
    private String countryGPS = null;
    private String countryNetwork = null;
    private boolean bWiFiConnectionTimeout = false;
    /**
     * Layout onResume shows: "DIRECT" by default, "CLOUD" after returning from the add-camera
     * activity.
     */
    private String initLayout = "DIRECT";
    /**
     * Camera state returned by the last GetCameraCurrectState call and the time that call took in
     * ms, both read in goATCCloudConnect's doOnSuccess.
     */
    CameraComm.CameraStatus atcCameraStatus;
    long atcGetCameraCurrectStateTime = 0;

    /**
     * Registered for Constants.CameraListBroadcast while the UDP finder runs; each broadcast makes
     * dealWithReceiver check the found cameras.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dealWithReceiver();
        }

    };

    private final View.OnClickListener onClickHelpBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private final View.OnClickListener onClickRescanBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing both flags keeps a later CONNECTED event from starting a login and lets the
            // next refresh timer act.
            isConnectByApp = false;
            isClickingRefresh = false;
            DoRescan();

        }
    };

    private final View.OnClickListener onClickCloudModeBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCloudLayout();
        }
    };

    private final View.OnClickListener onClickDirectModeBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Showing the direct layout re-arms the Wi-Fi refresh check for 20 s and clears its
            // guard.
            showDirectLayout();
            isClickingRefresh = false;
            setTimerTask(TIMER_REFRESH_WIFI, 20000);

        }
    };


    private final View.OnClickListener onClickAddCloudBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request code makes onActivityResult select the cloud layout for the next
            // onResume.
            Intent in = new Intent();
            in.setClass(CameraCloudNScanListActivity.this, AddCloudCameraActivity.class);
            startActivityForResult(in, ADD_CLOUD_CAMERA);
        }
    };

    private final View.OnClickListener onClickRefreshCloudBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while a cloud refresh is already in progress.
            if (!bCheckingCloudCamera) {
                showConnectorLayout();
                goRefreshATCCloudCameraStatus();
            }
        }
    };




    private final View.OnClickListener onClickRefreshBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Restarts the UDP finder. When it is already running, both loops are told to stop and
            // the receiver is unregistered first; unregisterReceiver throws for a receiver that is
            // not registered, which is why isFinderWorking is checked. refreshHandle then builds
            // new runnables for the new send and receive threads.
            Log.i(TAG, "onClick");
            if (isFinderWorking) {
                refreshCameraListRunnable.setBreakThread(true);
                receiveCameraListRunnable.setBreakThread(true);
                unregisterReceiver(broadcastReceiver);
                isSearch = false;
            }
            mSmartphoneApplication.setCurrentMode("DIRECT");
            registerReceiver(broadcastReceiver, new IntentFilter(Constants.CameraListBroadcast));
            isFinderWorking = true;
            refreshHandle();
            sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
            sendDatagramPacketThread.start();
            receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
            receiveDatagramPacketThread.start();
            showFinderLayout();
        }
    };

    private Runnable mReleaseWakeLockRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted from onPause with a 1 s delay; it releases the wake lock and removes any
            // further pending copy of itself.
            releaseWakeLock();
            if (mReleaseWakeLockRunnable != null) {
                myHandlerReleaseWakeLock.removeCallbacks(mReleaseWakeLockRunnable);
            }

        }

    };


    /**
     * Clears both mode buttons and hides the tabs and list area.
     */
    private void showInitLayout() {
        mCloudMode.setChecked(false);
        mDirectMode.setChecked(false);
        Log.d("ModaLog", "CameraCloudNScanListActivity showInitLayout");
        TabLL_L.setVisibility(View.INVISIBLE);
        TabLL_R.setVisibility(View.INVISIBLE);
        list_finder_bg_LL.setVisibility(View.INVISIBLE);
        tabRL.setVisibility(View.INVISIBLE);
    }

    /**
     * While a cloud refresh is connecting the connecting layout is shown, otherwise the cloud
     * list; the cloud tab bar replaces the direct one.
     */
    private void showCloudLayout() {
        mCloudMode.setChecked(true);
        mDirectMode.setChecked(false);
        Log.d("ModaLog", "CameraCloudNScanListActivity showCloudLayout m_Connecting:" + m_Connecting);
        if (m_Connecting) {
            showConnectorLayout();
        } else {
            showCloudCameraListLayout();
        }
        tabLL_cloud.setVisibility(View.VISIBLE);
        tabLL.setVisibility(View.GONE);
    }

    /**
     * While a scan is pending and Wi-Fi is on the scanning layout is shown, otherwise the access
     * point list.
     */
    private void showDirectLayout() {
        mDirectMode.setChecked(true);
        mCloudMode.setChecked(false);
        Log.d("ModaLog", "CameraCloudNScanListActivity showDirectLayout m_Scanning:" + m_Scanning + ",wifiManager.isWifiEnabled():" + wifiManager.isWifiEnabled());
        if (m_Scanning && wifiManager.isWifiEnabled()) {
            showScannerLayout();
        } else {
            showCameraAPListLayout();
        }
        tabLL.setVisibility(View.VISIBLE);
        tabLL_cloud.setVisibility(View.GONE);
    }

    private void showCameraAPListLayout() {
        // Acts only while the direct button is checked, so a late scan result does not replace the
        // cloud screen.
        if (mDirectMode.isChecked()) {
            if (!wifiManager.isWifiEnabled()) {
                MyToast.makeText(getApplicationContext(), getString(R.string.ID_TurnOnWiFi), Toast.LENGTH_SHORT).show();
            } else if (mCameraAPList.size() == 0 || (mCameraAPList.size() == 1 && mCameraAPList.get(0).getType() == Constants.WIFI_AP_TYPE.EXTERNAL_AP)) {
                MyToast.makeText(getApplicationContext(), getString(R.string.ID_NoCameraDetected), Toast.LENGTH_SHORT).show();
            }
            list_finder_bg_LL.setVisibility(View.VISIBLE);
            tabRL.setVisibility(View.VISIBLE);
            finderLL.setVisibility(View.GONE);
            mCameraListView.setVisibility(View.GONE);
            mCameraAPListView.setVisibility(View.VISIBLE);
            // The footer is shown only when the list has at least one entry.
            if (mCameraAPList.size() > 0) {
                footer.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.INVISIBLE);
            }
            mCloudCameraListView.setVisibility(View.GONE);
            listLL.setVisibility(View.VISIBLE);
            tvCannotAccessInternet.setVisibility(View.INVISIBLE);
            TabLL_L.setVisibility(View.VISIBLE);
            TabLL_R.setVisibility(View.INVISIBLE);
            cameraFinding_layout.setVisibility(View.INVISIBLE);
            cameraNotFound_layout.setVisibility(View.GONE);
        }
    }

    private void showCloudCameraListLayout() {
        // Acts only while the cloud button is checked, so a late cloud callback does not replace
        // the direct screen.
        if (mCloudMode.isChecked()) {
            if (bCannotConnectCloudServer) {
                tvCannotAccessInternet.setVisibility(View.VISIBLE);
                mCloudCameraListView.setVisibility(View.INVISIBLE);
                footer.setVisibility(View.INVISIBLE);
            } else {
                tvCannotAccessInternet.setVisibility(View.INVISIBLE);
                mCloudCameraListView.setVisibility(View.VISIBLE);
                if (mCloudCameraList.size() > 0) {
                    footer.setVisibility(View.VISIBLE);
                } else {
                    footer.setVisibility(View.INVISIBLE);
                }
            }
            list_finder_bg_LL.setVisibility(View.VISIBLE);
            tabRL.setVisibility(View.VISIBLE);
            finderLL.setVisibility(View.GONE);
            mCameraListView.setVisibility(View.GONE);
            mCameraAPListView.setVisibility(View.GONE);
            listLL.setVisibility(View.VISIBLE);
            TabLL_R.setVisibility(View.VISIBLE);
            TabLL_L.setVisibility(View.INVISIBLE);
            cameraFinding_layout.setVisibility(View.INVISIBLE);
            cameraNotFound_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the UDP-found camera list and hides the other lists.
     */
    private void showCameraListLayout() {
        list_finder_bg_LL.setVisibility(View.VISIBLE);
        tabRL.setVisibility(View.VISIBLE);
        finderLL.setVisibility(View.GONE);
        mCameraListView.setVisibility(View.VISIBLE);
        mCameraAPListView.setVisibility(View.GONE);
        mCloudCameraListView.setVisibility(View.GONE);
        listLL.setVisibility(View.VISIBLE);
        cameraFinding_layout.setVisibility(View.INVISIBLE);
        cameraNotFound_layout.setVisibility(View.GONE);
    }

    private void showScannerLayout() {
        // Acts only in direct mode: shows the "Scanning" text and the finding layout in place of
        // the lists.
        if (mDirectMode.isChecked()) {
            list_finder_bg_LL.setVisibility(View.VISIBLE);
            tabRL.setVisibility(View.VISIBLE);
            tvLoading.setVisibility(View.VISIBLE);
            tvLoading.setText(R.string.ID_Scanning);
            finderLL.setVisibility(View.VISIBLE);
            mCameraListView.setVisibility(View.GONE);
            mCameraAPListView.setVisibility(View.GONE);
            mCloudCameraListView.setVisibility(View.GONE);
            listLL.setVisibility(View.GONE);
            TabLL_L.setVisibility(View.VISIBLE);
            TabLL_R.setVisibility(View.INVISIBLE);
            cameraFinding_layout.setVisibility(View.VISIBLE);
            cameraNotFound_layout.setVisibility(View.GONE);
        }
    }

    private void showConnectorLayout() {
        // Acts only in cloud mode: shows the "Connecting" text and the finding layout in place of
        // the lists.
        if (mCloudMode.isChecked()) {
            list_finder_bg_LL.setVisibility(View.VISIBLE);
            tabRL.setVisibility(View.VISIBLE);
            tvLoading.setVisibility(View.VISIBLE);
            tvLoading.setText(R.string.ID_Connecting);
            finderLL.setVisibility(View.VISIBLE);
            mCameraListView.setVisibility(View.GONE);
            mCameraAPListView.setVisibility(View.GONE);
            mCloudCameraListView.setVisibility(View.GONE);
            listLL.setVisibility(View.GONE);
            TabLL_R.setVisibility(View.VISIBLE);
            TabLL_L.setVisibility(View.INVISIBLE);
            cameraFinding_layout.setVisibility(View.VISIBLE);
            cameraNotFound_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the finding layout without text, in either mode, while a login or connect is in
     * progress.
     */
    private void showFinderLayout() {
        tvLoading.setVisibility(View.INVISIBLE);
        list_finder_bg_LL.setVisibility(View.VISIBLE);
        tabRL.setVisibility(View.VISIBLE);
        finderLL.setVisibility(View.VISIBLE);
        mCameraListView.setVisibility(View.GONE);
        mCameraAPListView.setVisibility(View.GONE);
        listLL.setVisibility(View.GONE);
        cameraFinding_layout.setVisibility(View.VISIBLE);
        cameraNotFound_layout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setCameraView builds the handler that every timer posts to, so it must run here, before
        // onResume arms timers.
        super.onCreate(savedInstanceState);

        Log.checkIfLog(this, getString(R.string.app_name));
        prefix = getString(R.string.ID_PJ_Prefix);

        setContentView(R.layout.page_camera_cloud_and_scan_list);
        gContext = getApplicationContext();
        mSmartphoneApplication = (SmartphoneApplication) getApplication();
        mCameraService = mSmartphoneApplication.getCameraService();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        receiverWifi = new WifiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // Wi-Fi scan, network state and supplicant events reach WifiReceiver.
        registerReceiver(receiverWifi, intentFilter);
        // Turns off logging in the shared HTTP library.
        com.gt.common.util.Log.loggable = false;
        setUpView();
        setCameraView();
        timer = new Timer();
        getScreenSizeandDensity();

        // The debug flag lives in the application, so it can already be on when this activity is
        // created again.
        if (mSmartphoneApplication.getIsDebug()) {
            MyToast.makeText(getApplicationContext(), "DEBUG- debug option is ON", Toast.LENGTH_SHORT).show();
        }
    }

	
    /**
     * Looks up every view, attaches the click listeners and creates the three lists with their
     * adapters; the item click handlers start the direct, access point and cloud flows.
     */
    public void setUpView() {
        tvVersion = (TextView)findViewById(R.id.opening_ver);
		tvVersion.setSoundEffectsEnabled(false);
		// In debug mode, pressing the version label shows the package versionCode until the finger
		// is lifted; returning true consumes each touch.
		tvVersion.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				if(mSmartphoneApplication.getIsDebug()){
					PackageInfo pInfo = null;
					try {
						pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}			
					if(MotionEvent.ACTION_DOWN == event.getAction() && pInfo != null){ 
						tvVersionNum.setText(pInfo.versionCode+"");
					}else if(MotionEvent.ACTION_UP == event.getAction()){ 
						tvVersionNum.setText(getResources().getString(R.string.version_number));
					}
				}
				return true;
			}
		});

		tvVersionNum = (TextView)findViewById(R.id.opening_ver_num);
		tvVersionNum.setSoundEffectsEnabled(false);
		tvVersionNum.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.i("ModaLog", "tvVersionNum onClick, nStartClickVersionTime:"+nStartClickVersionTime+", nCountClickVersion:"+nCountClickVersion);
				// six quick taps on the version number turn the debug option on
				if ((System.currentTimeMillis() - nStartClickVersionTime) < 2000L && !mSmartphoneApplication.getIsDebug()) {
					if (++nCountClickVersion == 6) {
						Log.i("ModaLog", "tvVersionNum onClick ==> DEBUG!");
	                    MyToast.makeText(getApplicationContext(), "DEBUG- debug option is ON", 0).show();
	                    mSmartphoneApplication.setIsDebug(true);
						if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
							saveLogcatToFile();
					}
				}
				else{
					nStartClickVersionTime = System.currentTimeMillis();
					nCountClickVersion = 1;
				}
			}
		});
		
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		mCloudMode = (ToggleButton) findViewById(R.id.btnCloud);
		mDirectMode = (ToggleButton) findViewById(R.id.btnDirect);
		cameraFinding_layout = (RelativeLayout) findViewById(R.id.CameraFinding_layout);
		cameraNotFound_layout = (RelativeLayout) findViewById(R.id.CameraNotFound_layout);
		list_finder_bg_LL = (LinearLayout) findViewById(R.id.list_finder_bg_LL);
		finderLL = (LinearLayout) findViewById(R.id.finderLL);
		listLL = (LinearLayout) findViewById(R.id.listLL);
		MidLL = (LinearLayout) findViewById(R.id.MidLL);
		TabLL_L = (LinearLayout) findViewById(R.id.TabLL_L);
		TabLL_R = (LinearLayout) findViewById(R.id.TabLL_R);
		footer = findViewById(R.id.List_Footer);
		tvCannotAccessInternet = (TextView) findViewById(R.id.Cannot_access_Internet);
		tvLoading = (TextView) findViewById(R.id.txtLoading);
		
		mCameraListView = (ListView) findViewById(R.id.CameraList_ListView);
		mCameraListView.setCacheColorHint(0);
		mCameraAPListView = (ListView) findViewById(R.id.CameraAPList_ListView);
		mCameraAPListView.setCacheColorHint(0);
		mCloudCameraListView = (ListView) findViewById(R.id.CameraCloudList_ListView);
		mCloudCameraListView.setCacheColorHint(0);
		
        tabRL = (RelativeLayout) findViewById(R.id.tabRL);
        tabLL = (LinearLayout) findViewById(R.id.tabLL);
        tabLL_cloud = (LinearLayout) findViewById(R.id.tabLL_cloud);
        
        mRescan = (Button) findViewById(R.id.CameraNotFound_rescan);
        mRefresh = (Button) findViewById(R.id.CameraNotFound_refresh);
        mHelp = (Button) findViewById(R.id.CameraNotFound_help);
        mRefreshCloud = (Button) findViewById(R.id.CameraNotFound_refresh_cloud);
        mAddCloud = (Button) findViewById(R.id.CameraNotFound_add_cloud);
        
		mCloudMode.setOnClickListener(onClickCloudModeBtnListener);
		mDirectMode.setOnClickListener(onClickDirectModeBtnListener);
		mRescan.setOnClickListener(onClickRescanBtnListener);
		mRefresh.setOnClickListener(onClickRefreshBtnListener);
		mHelp.setOnClickListener(onClickHelpBtnListener);
		mRefreshCloud.setOnClickListener(onClickRefreshCloudBtnListener);
		mAddCloud.setOnClickListener(onClickAddCloudBtnListener);

		mCameraList = new ArrayList<Camera>();
		mBitmapList = new ArrayList<Bitmap>();
		revolutionState = false;
		isKeyback = false;
		isSearch = false;
		mCameraService.resetHttpCount();
        mCameraAdapter = new CameraAdapter(mSmartphoneApplication, this, mCameraList, mBitmapList);
		mCameraListView.setAdapter(mCameraAdapter);
		
		mCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
				// Marks the tapped camera as selected and makes it the login target.
				mCameraAdapter.setSelectIndex(position);
				mCameraAdapter.notifyDataSetChanged();
				mCamer = mCameraList.get(position);

				// the selected camera's IP goes first, the other cameras follow
				int j=0;
		    	// The count of found cameras goes into CameraFound4in1; the selected camera's IP
		    	// goes first. With the list [A, B, C] and B tapped, the IPs are stored as B, A, C.
		    	ApiConstant.CameraFound4in1 = mCameraList.size();
		    	ApiConstant.SP_4in1IP[j] =  mCamer.getIp();
		    	j++;
				for(int i=0; i<mCameraList.size(); i++){
					Camera camera = mCameraList.get(i);
					if(!camera.equals(mCamer)){
						ApiConstant.SP_4in1IP[j] =  camera.getIp();
						j++;
					}
				}

				// Tries the login with an empty password first; the task's exception handler falls
				// back to a saved password or the password dialog.
				callAutoLoginCameraApi(mCamer,"");
			}
		});
		
		mCameraAPList = new ArrayList<CameraAP>();
		mCameraAPListTmp = new ArrayList<CameraAP>();
        mCameraAPAdapter = new CameraAPAdapter(mSmartphoneApplication, this, mCameraAPList);
		mCameraAPListView.setAdapter(mCameraAPAdapter);
		
		mCameraAPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
				mCameraAP = mCameraAPList.get(position);
				
				// Held while joining the access point; released when the attempt fails or the
				// non-camera dialog is shown.
				wakeLock.acquire();
				// Any scan entry with the tapped SSID sets the open flag: a key is needed when its
				// capabilities contain WPA (which also covers WPA2) or WEP. With no matching
				// entry, the flag keeps its previous value.
				for(int i=0; i<scanResult.size(); i++){
					if(mCameraAP.getSSID().equals(scanResult.get(i).SSID)){
						if ( scanResult.get(i).capabilities.indexOf("WPA")>-1 || scanResult.get(i).capabilities.indexOf("WEP")>-1 || scanResult.get(i).capabilities.indexOf("WPA2")>-1){
							bWifiKey_OpenStatus=false;
						}
						else
							bWifiKey_OpenStatus=true;
						Log.i("ModaLog", "<FastStream> Debuglog: mCameraAPListView onItemClick position="+position+" mCameraAP.getSSID()="+mCameraAP.getSSID());
						Log.i("ModaLog", "Debuglog: mCameraAPListView onItemClick scanResult.size()="+scanResult.size()+" i="+i+" scanResult.get(i).SSID="+scanResult.get(i).SSID+" bWifiKey_OpenStatus="+bWifiKey_OpenStatus+" scanResult.get(i).capabilities="+scanResult.get(i).capabilities);
					}
				}
				// Only camera access points (SSID with the prefix) are joined; other networks get
				// the select-camera dialog.
				if(mCameraAP.getType().equals(Constants.WIFI_AP_TYPE.U2_AP)) {
					// Stops further scans while connecting.
					bStopScan = true;
					
					mSmartphoneApplication.setCurrentMode("DIRECT");
					bGotoCloudPreview = false;
					// if press current camera same ap
					if(mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.CONNECTED){
						// The receiver puts the connected network first, so tapping entry 0 while
						// it is connected skips joining Wi-Fi and logs in right away; tapping
						// another entry marks entry 0 as disconnecting.
						if(position == 0){
							showFinderLayout();
							gSharePreferencePassword = getCloudCameraPasswordFromSharedPreferenceByName(mCameraAP.getSSID());
							getCameraAPWifiId(mCameraAPList.get(0).getSSID());
							return;
						}
						else{
							mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTING);
						}
					}
					startTime = System.currentTimeMillis();

					Log.d("ModaLog", "<ConnectWifi> Press CameraAp Start! position:"+position+",mCameraAP.getSSID:"+mCameraAP.getSSID());
					showFinderLayout();
					
					mCameraAPAdapter.setSelectIndex(position);
					mCameraAPAdapter.notifyDataSetChanged();
					
					// Marks the connect as started here, so the CONNECTED event goes on to log in.
					isConnectByApp = true;
					bWiFiConnectionTimeout = false;
					timeStartConnect = System.currentTimeMillis();
					
					// Secured network: a password saved in the cloud list under this SSID is used
					// directly with a 60 s failure timer; without one, the password dialog opens.
					if(!bWifiKey_OpenStatus){
						gSharePreferencePassword = getCloudCameraPasswordFromSharedPreferenceByName(mCameraAP.getSSID());
						Log.i("ModaLog", "Debuglog: mCameraAPListView onItemClick  position="+position+" mCameraAP.getSSID()="+mCameraAP.getSSID());
						if(gSharePreferencePassword.equals("")){
							showWiFiPasswordDialog();
						}
						else{
							isSharePreferencePassword=true;
							// A Dialog object must exist for the receiver's incorrect-password
							// alert, which checks that dialog is not null.
							dialog = new Dialog(CameraCloudNScanListActivity.this);	
							connectCameraAP(mCameraAP.getSSID(),gSharePreferencePassword);
							setTimerTask(TIMER_CONNET_FAIL, 60000);
							String language=Locale.getDefault().toString();
							Log.i("ModaLog", "CameraScanListActivity: language="+language);
						    MyToast.makeText(CameraCloudNScanListActivity.this, String.format(getString(R.string.ID_ConnectingTo),mCameraAP.getSSID()), 0).show();
						}
					}
					else{
						// Open network: joins without a key and arms the same 60 s failure timer.
						connectCameraAP(mCameraAP.getSSID());
						setTimerTask(TIMER_CONNET_FAIL, 60000);
                        String language=Locale.getDefault().toString();
						Log.i("ModaLog", "CameraScanListActivity: language="+language);
                        MyToast.makeText(CameraCloudNScanListActivity.this, String.format(getString(R.string.ID_ConnectingTo),mCameraAP.getSSID()), 0).show();
					}
				}
				else {
					releaseWakeLock();
					showSelectU2APDialog();
				}
			}
		});
		
		mCloudCameraList = new ArrayList<CloudCamera>();
		mCloudCameraListTmp = new ArrayList<CloudCamera>();
		mCloudCameraListTmp2 = new ArrayList<CloudCamera>();
		mCloudCameraAdapter = new CloudCameraAdapter(mSmartphoneApplication, this, mCloudCameraList);
		mCloudCameraListView.setAdapter(mCloudCameraAdapter);
		
		mCloudCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
				mCloudCamera = mCloudCameraList.get(position);
				
                if (mSmartphoneApplication.getIsDebug())
				    MyToast.makeText(getApplicationContext(), "DEBUG- Id:"+mCloudCamera.getID()+", Name:"+mCloudCamera.getName()+", Status:"+mCloudCamera.getStatus(), 0).show();
				
				// Only online cameras are connected. The status thread is stopped first so it
				// makes no status queries while the connect runs.
				if(mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE){
					wakeLock.acquire();
					bCheckCloudCameraStatus = false;
					if(statusThread != null){
						statusRunnable.setBreakThread(true);
						statusThread.interrupt();
						statusThread = null;
					}
					bGotoCloudPreview = true;
					mSmartphoneApplication.setCurrentMode("CLOUD");

					showFinderLayout();
					goATCCloudConnect(position);
				}
				else if(mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.OFFLINE){
					MyToast.makeText(getApplicationContext(), getString(R.string.ID_CameraOffline), 0).show();
				}
				else if(mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.UNKNOWN){
						MyToast.makeText(getApplicationContext(), getString(R.string.ID_MobileLostInternet), 0).show();
				}
				else if(mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.SEARCHING){
					
				}				
			}
		});
    }

	/**
	 * Works out the phone's country as an ISO code. It looks at the locale, the telephony network
	 * and SIM country, then reverse-geocodes the last known GPS and network locations. The result
	 * is the GPS country, else the network-location country, else the telephony network country,
	 * or null when none is known; the locale and SIM values are only logged. It runs on the
	 * background thread of goCheckMobileCountry.
	 */
	String GetMobileCountry() {
		String country = null;

		// 1. Check the setting of locale
		countrySetting = Locale.getDefault().getCountry(); // extract the country code in setting

		Log.d("ModaLog", "1. Locale get default country: " + countrySetting);

		// 2. Check the telephone manager
		TelephonyManager teleMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (teleMgr != null) {
			countryTelephony = teleMgr.getNetworkCountryIso();

			if (teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
				Log.d("ModaLog", "2. TeleMgr get network country: " + countryTelephony);
			else
				Log.d("ModaLog", "2. TeleMgr get network country: " + countryTelephony + ", but phone type is CDMA...");

			// 3. check the SIM country
			countrySim = teleMgr.getSimCountryIso();
			Log.d("ModaLog", "3. TeleMgr get sim country: " + countrySim);
		}

       // 4. check GPS 
		LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
	     criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	     criteria.setAltitudeRequired(false);
	     criteria.setBearingRequired(false);
	     criteria.setCostAllowed(true);
	     criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
	     // With enabledOnly false a provider is returned even when disabled; a null result means
	     // no provider matches, and both location lookups are skipped.
	     String bestProvider = lm.getBestProvider(criteria, false);
		
	     if (bestProvider == null) {
          Log.d("ModaLog", "Best provider Not found");
	     } else {
	       if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	    	   Location location_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			      // Reverse geocoding here needs network access; any failure is caught and leaves
			      // countryGPS null.
			      if(location_gps != null) {
                      Log.d("ModaLog", "   LctMgr GPS location: " + location_gps.getLatitude() + ", " + location_gps.getLongitude());

					  Geocoder geocoder=new Geocoder(CameraCloudNScanListActivity.this);
					  try
					  {
						  List<Address> user=geocoder.getFromLocation(location_gps.getLatitude(),location_gps.getLongitude(),1);    
						  if(user .size()>0)
						  {
							  
							  double lat=user.get(0).getLatitude();
							  double longitude=user.get(0).getLongitude();
							  System.out.println(" DDD lat: " +lat+",  longitude: "+longitude);
							  countryGPS = user.get(0).getCountryCode();
							  
							  Log.d("ModaLog", "4. LctMgr GPS last known location country: " + countryGPS);
						  }    
		                      
					  }
					  catch (Exception e) 
					  {
						  e.printStackTrace();
					  } 	        
				  }
			}

			// 5. check the network location
			if (lm.isProviderEnabled (LocationManager.NETWORK_PROVIDER)) {
				  Location location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				  if (location_network == null) {
	                    // A request for location updates  
			        LocationListener mlocListener = new LocationListener() {
			               @Override
			               public void onLocationChanged(Location location) {
			                    if (location != null) {
					  	          Log.e("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: "
					                          + location.getLongitude());
			                    }
			               }    
			               @Override
			               public void onProviderDisabled(String provider) {}
			               @Override
			               public void onProviderEnabled(String provider) {}
			               @Override
			               public void onStatusChanged(String provider, int status, Bundle extras) {}
			         };    
			         // Asks for network updates every 1000 ms with no distance threshold, then
			         // reads the last known location again right away. The listener only logs and
			         // is removed right after that read.
			         lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000l, 0, mlocListener);
			         location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			         lm.removeUpdates(mlocListener);
	                } 

					  if(location_network != null) {
                          Log.d("ModaLog", "   LctMgr Network location: " + location_network.getLatitude() + ", " + location_network.getLongitude());

                          // The network location is geocoded only when a network connection is
                          // active.
                          if(checkInternetConnection())
                          {
                              Geocoder geocoder = new Geocoder(CameraCloudNScanListActivity.this);
                              try
                              {
                                  List<Address> user = geocoder.getFromLocation(location_network.getLatitude(), location_network.getLongitude(), 1);
                                  if (user.size() > 0)
                                  {

                                      double lat = user.get(0).getLatitude();
                                      double longitude = user.get(0).getLongitude();
                                      System.out.println(" DDD lat: " + lat + ",  longitude: " + longitude);
                                      countryNetwork = user.get(0).getCountryCode();

                                      Log.d("ModaLog", "5. LctMgr Network last known location country: " + countryNetwork);
                                  }

                              }
                              catch (Exception e)
                              {
                                  e.printStackTrace();
                              }
                          }
					  }
			}
	     }
		
		// GPS wins over the network location, which wins over the telephony network country.
		if (countryGPS != null)
			country = countryGPS;
		else
		if (countryNetwork != null)
			country = countryNetwork;
		else
		if (countryTelephony != null)
			country = countryTelephony;
		Log.d("ModaLog", "Get country: [" + countryGPS + "], [" + countryNetwork + "], [" + countryTelephony + "]");

		return country;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);		
		// Request code ADD_CLOUD_CAMERA makes the next onResume show the cloud layout. onActivityResult runs
		// before onResume, so the layout switch takes effect on return.
		if (requestCode == ADD_CLOUD_CAMERA) {
			initLayout = "CLOUD";
		} 		
	}

	@Override
	protected void onResume() {
		// Rebuilds the screen each time it is shown: it clears all three lists, registers the
		// Wi-Fi receiver, starts a scan when Wi-Fi is on, starts the cloud refresh and shows the
		// layout initLayout selects.
		super.onResume();
		Log.d("ModaLog", "CameraCloudNScanListActivity onResume, OS:" + android.os.Build.VERSION.RELEASE + ", isOSVerICSorHigher:"
				+ SmartphoneUtil.isOSVerICSorHigher() + ",getCpuNeonInfo():" + getCpuNeonInfo());

		// The mobile country check runs after 100 ms; below, when Wi-Fi is on, the Wi-Fi refresh
		// timer is set to 20000 ms.
		setTimerTask(TIMER_CHECK_MOBILE_COUNTRY, 100);
		// A new visit starts with no counted Wi-Fi key errors.
		WifiKeyErrorStatusCount = 0;
		mSmartphoneApplication.setCpuType(getCpuNeonInfo());
		// The lists are cleared so entries from a former visit are not shown before new results
		// arrive.
		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();

		mCloudCameraList.clear();
		mCloudCameraAdapter.notifyDataSetChanged();

		cancelCameraThum = false;
		isSearch = false;
		mCameraList.clear();
		mCameraService.clearCameraList();
		mCameraAdapter.notifyDataSetChanged();

		// Makes showDirectLayout show the scanning layout until the receiver handles the first
		// scan result.
		m_Scanning = true;
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is static, so it is created once and kept across activity instances.
		if (wakeLock == null) {
			wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());
			wakeLock.setReferenceCounted(false);
		}
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter2.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter2.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(receiverWifi, intentFilter2);

		// Without Wi-Fi no scan starts, and showDirectLayout shows the access point list with a
		// turn-on-Wi-Fi toast.
		if (wifiManager.isWifiEnabled()) {
			bStopScan = false;
			timeStartScan = System.currentTimeMillis();
			wifiManager.startScan();
			isScanByApp = true;

			setTimerTask(TIMER_REFRESH_WIFI, 20000);
			Log.i("ModaLog", "wifiManger isWifiEnabled: " + wifiManager.isWifiEnabled() + ", isScanByApp: " + isScanByApp);
		}
		iconCnt = 0;
		
		// The cloud refresh runs in both modes, so the cloud list is ready when the user switches
		// tabs.
		goRefreshATCCloudCameraStatus();

		isClickingRefresh = false;

		if(initLayout.equals("INIT")) {
			showInitLayout();
		} else if(initLayout.equals("CLOUD")) {
			showCloudLayout();
		} else if(initLayout.equals("DIRECT")) {
			showDirectLayout();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i("ModaLog", "CameraCloudNScanListActivity onPause()");

		// Stops scanning and event handling while the screen is hidden.
		bStopScan = true;		
		unregisterReceiver(receiverWifi);

		// The TIMER_REFRESH_WIFI handler acts only while this flag is false.
		mSmartphoneApplication.setFromCameraScanList2Preview(true);
		mSmartphoneApplication.setFirst2QuadView(true);

		mSmartphoneApplication.setQuadViewCameraList(null);

		// The status loop and the refresh timer are stopped before the tasks are cancelled.
		bCheckCloudCameraStatus = false;
		if (timerRefresh != null) {
			timerRefresh.cancel();
			timerRefresh = null;
		}
		if (statusThread != null) {
			statusRunnable.setBreakThread(true);
			statusThread.interrupt();
			statusThread = null;
		}

		// Cancels every running task so none of their callbacks touches this activity after it is
		// hidden.
		cancelCameraThum = true;

		if (mGotoPageViewTask != null) {
			mGotoPageViewTask.cancel(true);
			mGotoPageViewTask = null;
		}

		if (mCheckMobileCountryTask != null) {
            mCheckMobileCountryTask.cancel(true);
            mCheckMobileCountryTask = null;
        }
		
		if (mLoginCameraTask != null) {
			mLoginCameraTask.cancel(true);
			mLoginCameraTask = null;
		}

		if (mAutoLoginCameraTask != null) {
			mAutoLoginCameraTask.cancel(true);
			mAutoLoginCameraTask = null;
		}

		if (mGetCameraIconTask != null) {
			mGetCameraIconTask.cancel(true);
			mGetCameraIconTask = null;
		}

		if (mRefreshCloudCameraStatusTask != null) {
			mRefreshCloudCameraStatusTask.cancel(true);
			mRefreshCloudCameraStatusTask = null;
		}

		if (mRefreshATCCloudCameraStatusTask != null) {
			mRefreshATCCloudCameraStatusTask.cancel(true);
			mRefreshATCCloudCameraStatusTask = null;
		}

		if (mATCCloudConnectTask != null) {
			mATCCloudConnectTask.cancel(true);
			mATCCloudConnectTask = null;
		}

		if (mATCCloudDeleteTask != null) {
			mATCCloudDeleteTask.cancel(true);
			mATCCloudDeleteTask = null;
		}

		if (dialog != null) {
			dialog.dismiss();
		}
		ItemUtil.closeDialog();

		if (mCheckCameraStatue != null) {
			mCheckCameraStatue.cancel(true);
			mCheckCameraStatue = null;
		}

		// Frees the camera thumbnails; each bitmap is recycled only once.
		for (int i = 0; i < mBitmapList.size(); i++) {
			if (mBitmapList.get(i) != null && !mBitmapList.get(i).isRecycled()) {
				mBitmapList.get(i).recycle();
			}
		}
		mBitmapList.clear();

		mCameraService.clearCameraList();

		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();
		// The wake lock is released 1 s later, not at once.
		myHandlerReleaseWakeLock.postDelayed(mReleaseWakeLockRunnable, 1000);
	}

	private void callGotoPageView() {
		mGotoPageViewTask = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				try {
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return params;
			}

			@Override
			protected void doOnSuccess(Void result) {
				if (mCameraList.size() == 0) {
					Log.i("CameraCloudNScanListActivity", "mCameraList");

				}
			}
		};
		mGotoPageViewTask.execute();
	}

	/**
	 * Shows the camera-not-found layout in direct mode only, and releases the wake lock because
	 * the connect attempt ends here.
	 */
	public void toNotFoundCameraHandle() {
		if (mDirectMode.isChecked()) {
			cameraFinding_layout.setVisibility(View.GONE);
			cameraNotFound_layout.setVisibility(View.VISIBLE);
			Log.i("ModaLog", "CameraCloudNScanListActivity: toNotFoundCameraHandle mDirectMode.isChecked():" + mDirectMode.isChecked());
			releaseWakeLock();
		}
	}

	/**
	 * Shows the not-found layout in cloud mode only.
	 */
	public void toNotFoundCloudCameraHandle() {
		if (mCloudMode.isChecked() ) {
			cameraFinding_layout.setVisibility(View.GONE);
			cameraNotFound_layout.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Looks up the mains frequency of the phone's country in the background. The country code is
	 * upper-cased and looked up as an alpha-2 code; a country with 60 Hz mains gives "60HZ". When
	 * no country or no code is found the value stays null, because the handler clears it before
	 * starting this task.
	 */
	public void goCheckMobileCountry() {
		mCheckMobileCountryTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false) {
			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {

				String country = GetMobileCountry();
				CountryCode cc = null;
				if ((country != null) && (country.length() > 0)) {
					cc = CountryCode.getCountryCodeA2(country.toUpperCase());
					if(cc != null) {
						mPowerFrequencyInMobileLocale = String.valueOf(cc.getCountryPF()) + "HZ";
					}					
				}
				Log.d("ModaLog", "CameraCloudNScanListActivity onResume, country:" + country + ", cc:" + cc + ", PF:" + mPowerFrequencyInMobileLocale);

				return params;
			}

			@Override
			protected boolean handleException(Exception ex) {
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {
			}
		};
		mCheckMobileCountryTask.execute();
	}

    /**
     * Logs in with the password typed into the camera password dialog; the dialog is passed in so
     * it can be closed once the result is known.
     */
    public void callLoginCameraApi(final Camera camera, final Dialog dialog, final String password) {
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false) {
			@Override
			protected Object doInBackground(Void parameter) throws ConnectionException, ResponseException, InvalidNetworkException {
			   /* Begin: login		*/
				if(getAvaiProceNumInfo() < 2 && getCpuProcessorNumInfo() < 1 && getCpuBogoMIPSInfo() < 1000)
				{
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}
				else{				
					bH264Path = true;
					mLoginResponse =mCameraService.loginCamera(camera, password, bH264Path);
				}
				/* End: login		*/
				if (mLoginResponse.getSession().equals("")) {
					// An empty session means the login was refused
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					return new ResponseException(errorResponse);
				}
				else
				{
				   /* Begin:If Init OK, we can get information of camera		*/
				   if(mLoginResponse.getResultStatus().equals("OK"))
				   {
		                    camera.setMode(mLoginResponse.getMode());
		                    /* If we got the information from the camera, set these attributes on the application */
		                    if(mLoginResponse.getFwVer()!=null &&mLoginResponse.getModel()!=null)
		                    {
			                    mSmartphoneApplication.setFwVersion(mLoginResponse.getFwVer());
			                    mSmartphoneApplication.setModel(mLoginResponse.getModel());
			                    mSmartphoneApplication.setPn(mLoginResponse.getPn());
			                    mSmartphoneApplication.setCameraID(mLoginResponse.getCameraID());
			                    mSmartphoneApplication.setCameraName(mLoginResponse.getCameraName());
			                    mSmartphoneApplication.setMAC(mLoginResponse.getMAC());
			                    mSmartphoneApplication.setH264Path(bH264Path);

								mSmartphoneApplication.setParentCamera(camera);
								mSmartphoneApplication.setParentSessionKey(mLoginResponse.getSession());
								mSmartphoneApplication.setParentCameraPassword(password);
		                    }

			               /* check camera information	*/
			                Log.i("ModaLog", "CameraInfo FW Ver >>> "+ mSmartphoneApplication.getFwVersion());
			                Log.i("ModaLog", "CameraInfo Model >>> "+ mSmartphoneApplication.getModel());
			                Log.i("ModaLog", "CameraInfo Pn >>> "+ mSmartphoneApplication.getPn());
			                Log.i("ModaLog", "CameraInfo CameraID >>> "+ mSmartphoneApplication.getCameraID());
			                Log.i("ModaLog", "CameraInfo CameraName >>> "+ mSmartphoneApplication.getCameraName());
			                Log.i("ModaLog", "CameraInfo MAC >>> "+ mSmartphoneApplication.getMAC());
							Log.i("ModaLog", "CameraInfo AvailableProcessors >>> "+ getAvaiProceNumInfo());
							Log.i("ModaLog", "CameraInfo processornum >>> "+ getCpuProcessorNumInfo());
							Log.i("ModaLog", "CameraInfo CpuBogoMIPS >>> "+ getCpuBogoMIPSInfo());
							Log.i("ModaLog", "CameraInfo H264Path >>> "+ mSmartphoneApplication.getH264Path());
			                Log.i("ModaLog", "CameraInfo LoginCamera password >>> "+ "****");
			                Log.i("ModaLog", "CameraInfo LoginCamera Session >>> "+ "****");
			                Log.i("ModaLog", "CameraInfo camera.getMode() >>> "+ camera.getMode());
			                 /* check smartphone information	*/
							Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> "+ Build.VERSION.SDK_INT);
			                Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> "+ Build.VERSION.RELEASE);

							// The camera, its MAC address, the name the camera reported, the
							// session key and the password become the application's current login.
							mSmartphoneApplication.setCamera(camera);
				            mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
				            mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
				            
							mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setCameraPassword(password);
						    
						    /* Change camera name if it has name in mobile side */
						    mCamer.setMac(mSmartphoneApplication.getMAC());
						    // The camera's own name replaces the listed name only when it is not
						    // empty.
						    if(mSmartphoneApplication.getCameraName()!=null && mSmartphoneApplication.getCameraName().length()>0)
						    	mCamer.setName(mSmartphoneApplication.getCameraName());

							// Saves or moves this camera to the front of the saved cloud list,
							// under its ID with the name and password just used.
							SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(),
									mCamer.getName(), password);

							// In direct mode the camera's TV system is set to the phone country's
							// mains frequency, when that is known.
							if(bGotoCloudPreview == false && mPowerFrequencyInMobileLocale != null) {
								//Set TV System after login camera
								StringBuilder sb = new StringBuilder();
								sb.append("<TVSystem>").append(mPowerFrequencyInMobileLocale).append("</TVSystem>");
								String strXML = sb.toString();
								Log.i("ModaLog", "After Login, set TV system: " + strXML);
								mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
							}
				   }
					return mLoginResponse;
				}
				
			}
			
			@Override
			protected boolean handleException(Exception e) {
				// A camera-side error closes the password dialog; code -1 (wrong password) shows
				// an alert whose OK button reopens the dialog. Any other failure rescans or
				// refreshes the list.
				if (e instanceof ResponseException) {
					dialog.cancel();
					ResponseException responseException = (ResponseException) e;
					if (responseException.getErrorResponse().getErrorCode().equals("-1")) {
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_IncorrectPassword),
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int position) {
										dialog.cancel();
										showPassWordDialog();
									}
								});
					}
					return false;
				}
				else
				{
					Log.e("ModaLog", "CameraCloudNScanListActivity: callLoginCameraApi ex:" + e);
				    DoRefreshCloudOrRescanDirect();
					return super.handleException(e);
				}
			}

			@Override
			protected void doOnSuccess(Object object) {
				// Models other than R40, R50 and R60, and an R40 with PN A04, are logged out,
				// which ends in the cannot-connect alert. Supported models save the password when
				// it changed and open the preview: an R50 opens the preview, an R40 with PN A04 is
				// logged out.
				LoginResponse loginResponse = (LoginResponse) object;
				if (loginResponse.getResultStatus().equals("OK")) {
                    if((mSmartphoneApplication.getModel().equals("R40")==false) && (mSmartphoneApplication.getModel().equals("R50")==false) && (mSmartphoneApplication.getModel().equals("R60")==false))
                    {
                    	/* login and password have been checked, so we can call logout		*/
					    callLogOutApi();
                    }
                    else if((mSmartphoneApplication.getModel().equals("R40")) && (mSmartphoneApplication.getPn().equals("A04")))
                    {
                    	/* login and password have been checked, so we can call logout		*/
					    callLogOutApi();

                    }
                        else
                        {
				               dialog.cancel();
				               String cameraName = mSmartphoneApplication.getCameraName();
                               if (!mSmartphoneApplication.getCameraPassword(cameraName).equals(password)) {
				                   mSmartphoneApplication.saveCameraPassword(password, cameraName);
			                   	}
		                	mCameraService.clearCameraList();

		                	// A login that started from the cloud list opens the cloud preview,
		                	// and the flag is cleared first.
		                	if(bGotoCloudPreview)
							{
								bGotoCloudPreview = false;
								toPreviewATCCloudHandle();
							}
							else
								toPreviewHandle();

						}
				} else {
					MyToast.makeText(CameraCloudNScanListActivity.this, getString(R.string.ID_ConnectCameraFail), 0).show();		
				    DoRefreshCloudOrRescanDirect();
				}
				
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// A network or connection failure returned as the result also restarts the scan or
				// the cloud refresh.
				if (result instanceof InvalidNetworkException || result instanceof ConnectionException) {
				      DoRefreshCloudOrRescanDirect();
				}
			}
		};
		
		mLoginCameraTask.execute();
    }
	

	/**
	 * Logs in with the given password, which is empty on the first try; on success it applies the
	 * power frequency and the phone's date and time, then opens the matching preview.
	 * Wrong-password and busy errors are handled in handleException.
	 */
	public void callAutoLoginCameraApi(final Camera camera,
			final String password) {

		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(
				this, false, false) {
			@Override
			protected Object doInBackground(Void... params)
					throws ConnectionException,
					com.Dalritor.smartphone.exception.ResponseException,
					InvalidNetworkException {

				// Short pause before logging in when going to cloud preview
				if(bGotoCloudPreview){
					try {
						Thread.sleep(800);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				
				if ( (getAvaiProceNumInfo() < 2) && (getCpuProcessorNumInfo() < 1) && (getCpuBogoMIPSInfo() < 1000) ) { 
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password,
							bH264Path);
				} else {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password,
							bH264Path);
				}
				
					// An empty session is reported as error code -10
					if(mLoginResponse.getSession().equals("")){
						ErrorResponse res = new ErrorResponse();
						res.setErrorCode("-10");
						ResponseException exception = new ResponseException(res);
						return exception;
					}
					
					if (mLoginResponse.getResultStatus().equals("OK"))
					{
						
						// Takes the mode the camera reports.
						camera.setMode(mLoginResponse.getMode());
						
						if ((mLoginResponse.getFwVer() != null) && (mLoginResponse.getModel() != null)) {
							mSmartphoneApplication.setFwVersion(mLoginResponse.getFwVer());
							mSmartphoneApplication.setModel(mLoginResponse.getModel());
							mSmartphoneApplication.setPn(mLoginResponse.getPn());
							mSmartphoneApplication.setCameraID(mLoginResponse.getCameraID());
							mSmartphoneApplication.setCameraName(mLoginResponse.getCameraName());
							mSmartphoneApplication.setMAC(mLoginResponse.getMAC());
							mSmartphoneApplication.setH264Path(bH264Path);
							mSmartphoneApplication.setParentCamera(camera);
							mSmartphoneApplication.setParentSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setParentCameraPassword(password);
						}
						
						Log.i("ModaLog", "CameraInfo FW Ver >>> " + mSmartphoneApplication.getFwVersion());
						Log.i("ModaLog", "CameraInfo Model >>> " + mSmartphoneApplication.getModel());
						Log.i("ModaLog", "CameraInfo Pn >>> " + mSmartphoneApplication.getPn());
						Log.i("ModaLog", "CameraInfo CameraID >>> " + mSmartphoneApplication.getCameraID());
						Log.i("ModaLog", "CameraInfo CameraName >>> " + mSmartphoneApplication.getCameraName());
						Log.i("ModaLog", "CameraInfo MAC >>> " + mSmartphoneApplication.getMAC());
						Log.i("ModaLog", "CameraInfo AvailableProcessors >>> " + getAvaiProceNumInfo());
						Log.i("ModaLog", "CameraInfo processor >>> " + getCpuProcessorNumInfo());
						Log.i("ModaLog", "CameraInfo CpuBogoMIPS >>> " + getCpuBogoMIPSInfo());
						Log.i("ModaLog", "CameraInfo H264Path >>> " + mSmartphoneApplication.getH264Path());
						Log.i("ModaLog", "CameraInfo LoginCamera password >>> " + "****");
						Log.i("ModaLog", "CameraInfo LoginCamera Session >>> " + mLoginResponse.getSession());
						Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
						Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + Build.VERSION.SDK_INT);
						Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + Build.VERSION.RELEASE);
						
						mSmartphoneApplication.setCamera(camera);
						mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
						mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
						mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword(password);

						
						// The camera's own name replaces the listed name only when it is not
						// empty.
						mCamer.setMac(mSmartphoneApplication.getMAC());
						if ((mSmartphoneApplication.getCameraName() != null) && mSmartphoneApplication.getCameraName().length() > 0) {
							 mCamer.setName(mSmartphoneApplication.getCameraName());
						}
						
						// Saves or moves this camera to the front of the saved cloud list.
						SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), mCamer.getName(), password);					
						
						// Cloud preview skips the power frequency and date/time setup
						if (bGotoCloudPreview) {
							return mLoginResponse;
						}
						
						// BEGIN, set camera setting for power frequency
						if ( mPowerFrequencyInMobileLocale != null){ 
							
							StringBuilder sb = new StringBuilder();
							sb.append("<TVSystem>").append(mPowerFrequencyInMobileLocale).append("</TVSystem>");
							String strXML = sb.toString();
							
							Log.i("ModaLog", "After Login, set TV system: " + strXML);
							mBaseResponse = mCameraService
							.setCameraGeneralSetup(strXML);
							Log.i("ModaLog", "After set TV system");
						}
						// END, set camera setting for power frequency
						
						
						// BEGIN, set camera date and time
						Calendar c = Calendar.getInstance();
						int mYear = c.get(Calendar.YEAR); // current year
						int mMonth = c.get(Calendar.MONTH); // current
																	// month
						int mDay = c.get(Calendar.DAY_OF_MONTH); // current
																	// day
						int mHour = c.get(Calendar.HOUR_OF_DAY); // current
						int mMinute = c.get(Calendar.MINUTE); // current

						StringBuilder sb = new StringBuilder();
						sb.append("<Time>");
						sb.append("<Year>").append(mYear).append("</Year>");
						sb.append("<Month>").append(mMonth + 1).append(
								"</Month>");
						sb.append("<Day>").append(mDay).append("</Day>");
						sb.append("<Hour>").append(mHour).append("</Hour>");
						sb.append("<Minute>").append(mMinute).append(
								"</Minute>");
						sb.append("</Time>");
						String strXML = sb.toString();

						Log.i("dh", "set date time " + strXML);
						mBaseResponse = mCameraService
								.setCameraGeneralSetup(strXML);
						Log.i("dh", "After set date time");
						// END, set camera date and time
					} 
					
					return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {

				// Error codes from the camera choose the reaction. For -1 (wrong password) after
				// an empty try, the saved password is looked up by cloud ID or by camera name and
				// tried once; because that retry carries a non-empty password, a second -1 opens
				// the password dialog, so at most one automatic retry runs. -9, -10 and -15 show
				// an alert whose OK rescans or refreshes.
				if (ex instanceof ResponseException) {

					ResponseException tempex = (ResponseException) ex;
					String nn = tempex.getErrorResponse().getErrorCode();

					Log.d("ModaLog", "Debuglog: callAutoLoginCameraApi ResponseException ex:" + ex);
					
					if (nn.equals("-1")) {

						if(password.equals("")){
							String password_from_my_cloud = "";
							if(bGotoCloudPreview){ // if from my Cloud to Preview
								password_from_my_cloud = getCloudCameraPasswordFromSharedPreferenceByID(
									mCloudCamera.getID());

							}else{ // otherwise look the password up by camera name
								password_from_my_cloud = getCloudCameraPasswordFromSharedPreferenceByName
								(camera.getName());
							}
							if (!password_from_my_cloud.equals("")){
								callAutoLoginCameraApi(camera, password_from_my_cloud);
							}else{
								showPassWordDialog();
							}
						}else{
							showPassWordDialog();
						}

						return false;

					} else if(nn.equals("-9")) {
						ItemUtil.showAlert(
								CameraCloudNScanListActivity.this,
								getString(R.string.ID_CameraOccupied),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										DoRefreshCloudOrRescanDirect();

									}
								});
						return false;
					}else if(nn.equals("-10")) {
						ItemUtil.showAlert(
								CameraCloudNScanListActivity.this,
								getString(R.string.ID_InRecording),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										DoRefreshCloudOrRescanDirect();

									}
								});
						return false;
					}else if(nn.equals("-15")) {
						ItemUtil.showAlert(
								CameraCloudNScanListActivity.this,
								getString(R.string.ID_CameraInEmergency),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										DoRefreshCloudOrRescanDirect();

									}
								});
						return false;
					}
					
				}else{
					// Failures that are not camera responses restart the scan or the cloud
					// refresh.
					Log.e("ModaLog","CameraCloudNScanListActivity: callAutoLoginCameraApi ex:" + ex);
					DoRefreshCloudOrRescanDirect();
				}
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {

				// Same model check as callLoginCameraApi: unsupported models are logged out.
				// Supported ones store an empty password under the camera name, clear the found
				// list and open the matching preview. A non-OK status opens the password dialog.
				if (((LoginResponse) result).getResultStatus().equals("OK")) {

					if(!mSmartphoneApplication.getModel().equals("R40") && !mSmartphoneApplication.getModel().equals("R50") && !mSmartphoneApplication.getModel().equals("R60") ){
						callLogOutApi();

					} else {
						
						if(mSmartphoneApplication.getModel().equals("R40") && mSmartphoneApplication.getPn().equals("A04")){
							callLogOutApi();
						} else {

							String cameraName = mSmartphoneApplication.getCameraName();
							mSmartphoneApplication.saveCameraPassword("", cameraName);
							mCameraService.clearCameraList();
							
							if(bGotoCloudPreview){// if from my Cloud to Preview
								bGotoCloudPreview = false;
								toPreviewATCCloudHandle();
							}else{
								toPreviewHandle();
							}
						}
						
					}
					
			} else {
					showPassWordDialog();
				}
			}

		};

		mAutoLoginCameraTask.execute();
	}

	public void callGetCameraIconApi() {
		cancelCameraThum = false;
		mGetCameraIconTask = new SmartPhoneAsyncTask<Void, Void, Void>(
				CameraCloudNScanListActivity.this, false) {
			@Override
			protected Void doInBackground(Void... params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				boolean loadCamera = false;
				int i = 0;
				// Keep retrying cameras whose icon could not be loaded yet
				while (true) {
					if (cancelCameraThum)
						return null;

					i = 0;
					while (i < mCameraList.size()) {
						if (mCameraList.get(i).getBitmap() == null) {
							Bitmap bitmap = mCameraService
									.getCameraIcon1(mCameraList.get(i).getIp(),
											mCameraList.get(i).getPort());
							if (bitmap == null) {
								loadCamera = true;
							}
							if (bitmap != null) {
								mCameraList.get(i).setBitmap(bitmap);
							}

						}
						i++;
					}
					if (!loadCamera) {
						break;
					}
					loadCamera = false;
					publishProgress();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result instanceof ConnectionException) {
					ConnectionException tempex = (ConnectionException) result;
					if (tempex.getStatusCode() == 404) {
						callGetCameraIconApi();

					}

				}

			}

			@Override
			protected void onProgressUpdate(Void... values) {
				if (values != null) {
					mCameraAdapter.notifyDataSetChanged();
				}
				super.onProgressUpdate(values);
			}

			@Override
			protected void doOnSuccess(Void result) {
				mCameraAdapter.notifyDataSetChanged();
			}
		};
		mGetCameraIconTask.execute();
	}
	
	public void goRefreshCloudCameraStatus()
	{
		mRefreshCloudCameraStatusTask = new SmartPhoneAsyncTask<Void, Void, Void>(this,false){

			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                tunnelApi = mSmartphoneApplication.getOsnTunnelApi();
                if(tunnelApi == null)
                {
                    // Create the tunnel API once the context is valid
                    tunnelApi = new OsnTunnelApi(getBaseContext());
                    if(null == tunnelApi) {
                        Log.e("RobinLog", "Failed to new OsnTunnelApi");
                        return null;
                    }
                    mSmartphoneApplication.setOsnTunnelApi(tunnelApi);

                    String apiver = tunnelApi.getAPIVersion();
                    Log.i("RobinLog", "OzTunnel API Ver:" + apiver);
                }
		
        	    try {
	        	    	// Seed the saved cloud camera list with fixed test entries
					String strCloudJson = "[{\"CameraID\":\"cnyd893da005\",\"CameraName\":\"myCam0\",\"Password\":\"0000\"},{\"CameraID\":\"cnyd893da00a\",\"CameraName\":\"myCam1\",\"Password\":\"1111\"},{\"CameraID\":\"cnyd893da00b\",\"CameraName\":\"myCam2\",\"Password\":\"2222\"},{\"CameraID\":\"cnyd893da00c\",\"CameraName\":\"myCam3\",\"Password\":\"3333\"},{\"CameraID\":\"cnyd893da00d\",\"CameraName\":\"myCam4\",\"Password\":\"4444\"},{\"CameraID\":\"cnyd893da00e\",\"CameraName\":\"myCam5\",\"Password\":\"5555\"},{\"CameraID\":\"cnyd893da00f\",\"CameraName\":\"myCam6\",\"Password\":\"6666\"},{\"CameraID\":\"cnyd893da00g\",\"CameraName\":\"myCam7\",\"Password\":\"7777\"}]";
	        	    		JSONArray jArray = new JSONArray(strCloudJson);
	        	    		JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivity.this,"SMARTPHNOE_","CLOUDCAMERA",jArray);
					} catch (JSONException e1) {
						throw new RuntimeException(e1);
					}
        	    try {
        	    	JSONArray jArray = new JSONArray();
        	        jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
        	        if(jArray.length() != 0 && jArray != null)
        	        {
                    		mCloudCameraList.clear();
                    		for(int i=0;i<jArray.length();i++)
                    		{
									int miServerPort = 80;
									int miLocalPort = 0;
									String sDvrID = jArray.getJSONObject(i).getString("CameraID");
									OsnStatus status;
									OsnTunnelInfo tiHttp = new OsnTunnelInfo();
									OsnTunnelInfo tiRtsp = new OsnTunnelInfo();
									status = tunnelApi.createTunnel(sDvrID, miServerPort, miLocalPort, tiHttp);
									Log.i("RobinLog", "OzTunnel create tiHttp:" + status);
									Log.i("RobinLog", "Created Tunnel Info : status = " + tiHttp.gettunnelStatus() + "  " 
										 + tiHttp.getlocalPort() + "->" + tiHttp.getdeviceId() + ":" + tiHttp.getservicePort());
					
	                        				miServerPort = 554;
				            				miLocalPort = 0;
	            							status = tunnelApi.createTunnel(sDvrID, miServerPort, miLocalPort, tiRtsp);
	            							Log.i("RobinLog", "OzTunnel create tiRtsp:" + status);
	            							Log.i("RobinLog", "Created Tunnel Info : status = " + tiRtsp.gettunnelStatus() + "  " 
	            									 + tiRtsp.getlocalPort() + "->" + tiRtsp.getdeviceId() + ":" + tiRtsp.getservicePort());
	                        
	                        				mSmartphoneApplication.setOsnTunnelInfoHTTP(tiHttp);
	                        				mSmartphoneApplication.setOsnTunnelInfoRTSP(tiRtsp);
                    			CloudCamera cam1 = new CloudCamera();
                    			cam1.setID(sDvrID);
                    			cam1.setName(jArray.getJSONObject(i).getString("CameraName"));
                    			jArray.getJSONObject(i).getString("Password");
                    			// http and rtsp go through the local tunnel ports
                    			cam1.setIP("127.0.0.1");
                    			cam1.setHttpPort(String.valueOf(tiHttp.getlocalPort()));
                    			cam1.setRtspPort(String.valueOf(tiRtsp.getlocalPort()));
                    			
                    	        if ((i == 0) && ((OsnStatus.OSN_OK_P2P == status) || (OsnStatus.OSN_OK_RALAYED == status))) //camera online ?
                    	        {
                    	            cam1.setStatus(Constants.CLOUD_CAMERA_STATUS.ONLINE);
                    	        }
                    	        else
                    	        {
                                    cam1.setStatus(Constants.CLOUD_CAMERA_STATUS.OFFLINE);
                    	        }
                        			mCloudCameraList.add(cam1);
                        			Log.i("RobinLog", " mCloudCameraList[i="+i+"]= " + mCloudCameraList.get(i));
                    		}
        	        }
                mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
         
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
			
			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);				
			}
			
			@Override
			protected void doOnSuccess(Void result) {
				mCloudCameraAdapter.notifyDataSetChanged();
				showCloudCameraListLayout();
			}
			
		};
		mRefreshCloudCameraStatusTask.execute();			
	}
	public void goRefreshATCCloudCameraStatus()
	{
		// Rebuilds the cloud list from the saved cameras and gets the cloud session ready. Each
		// saved camera is first shown as searching. An existing session is reused and the status
		// thread started; without one, each saved camera's credentials are tried in turn until a
		// login initializes. When none does, every entry is shown as unknown.
		Log.i("AlexLog", "Alex Enter goRefreshATCCloudCameraStatus(bCheckingCloudCamera="+ bCheckingCloudCamera+")");
		// Only one refresh runs at a time; doOnSuccess, handleException and onCancelled clear the
		// flag again.
		if (!bCheckingCloudCamera)
		{
			// Makes showCloudLayout show the connecting layout while this runs.
			m_Connecting = true;
			mRefreshATCCloudCameraStatusTask = new SmartPhoneAsyncTask<Void, String, Void>(this, false)
			{
				@Override
				protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
					Log.i("AlexLog", "Alex SmartPhoneAsyncTask Enter doInBackground");
					bCheckingCloudCamera = true;
                    bCheckCloudCameraStatus = true;
					m_Error = false;
					// Each saved entry is listed as searching, at the local address with HTTP port
					// 8080.
					final List<CloudCamera> cloudList = new ArrayList<CloudCamera>();
						JSONArray jArray = null;
						try {
							jArray = new JSONArray();
							jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
							Log.i("RobinLog", "goRefreshATCCloudCameraStatus, cameras: " + (jArray != null ? jArray.length() : 0));
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
						
	        	        if(jArray != null && jArray.length() != 0)
	        	        {
	                    		try{
		                    		for(int i = 0; i < jArray.length(); i++)
		                    		{
		                    			String id = jArray.getJSONObject(i).getString("CameraID");
		                    			String name = jArray.getJSONObject(i).getString("CameraName");
		                    			String pass = jArray.getJSONObject(i).getString("Password");
		
		                    			CloudCamera cam1 = new CloudCamera();
		                    			cam1.setID(id);
		                    			cam1.setName(name);
		                    			cam1.setPass(pass);
		                    	        cam1.setIP("127.0.0.1");
		                    			cam1.setHttpPort("8080");
	                    	            cam1.setStatus(Constants.CLOUD_CAMERA_STATUS.SEARCHING);               						
		                        	    cloudList.add(cam1);
		                    		}
	                    		}
	                		catch (JSONException e1) {
	                    			Log.e("AlexLog", "Alex jArray excpetion  = " + e1.toString());
		    					throw new RuntimeException(e1);
		    				}
	        	        }
                        showCloudCameraList(cloudList);
	                    // An empty progress message tells onProgressUpdate to end the connecting
	                    // state and show the list.
	                    publishProgress("");

                        // Reuse the camera connection already held by the application
                        m_CameraComm = mSmartphoneApplication.getCameraComm();
						// With an existing session, only the listeners are attached and the status
						// thread started when it is not running and status checks are allowed.
						if(m_CameraComm != null) {
						    m_CameraComm.setEventListener(CameraCloudNScanListActivity.this);
						    m_CameraComm.setMessageLogListener(CameraCloudNScanListActivity.this);
						    if(null == statusRunnable)
                            	SetupStatusRunnable();
						    if((null == statusThread) && (bCheckCloudCameraStatus)) {
								statusRunnable.setBreakThread(false);
								statusThread = new Thread(statusRunnable);
								statusThread.start();
	                    		return null;
                                }
                            }
	        	        else
	        	        {
                            // No session: any running status thread is stopped before new sessions
                            // are tried.
                            if(statusThread != null) {
								statusRunnable.setBreakThread(true);
								statusThread.interrupt();
								statusThread = null;
							    }
							String u_domain = "@xmpp-server1";
							String s = "relay1.cloudcam.example";
                            idxCurrentViewer = -1;
							if(jArray != null && jArray.length() != 0) {
								try {
									for(int i = 0; i < jArray.length(); i++) {
										m_Error = false;
										bCannotConnectCloudServer = false;
										// The user name is "V", the prefix and the camera ID; the
										// password is that name reversed, taken before the domain
										// is appended. With prefix "X" and ID "12", the name
										// "VX12" gives the password "21XV".
										String u = "V" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(i).getString("CameraID");
										// the password is the reversed user name
										String p = new StringBuilder(u).reverse().toString();
										u = u + u_domain;
										Log.i("RobinLog", "goRefreshATCCloudCameraStatus, " + i + "/" + jArray.length() + ", u:" + u + ", s:" + s);

										// A new session is created only when none exists; after an
										// error the old one is released and cleared, so the next
										// camera gets a fresh one.
										if(null == m_CameraComm) {
											m_Initialized = false;
											m_CameraComm = new CameraComm(u, p, s, false, CameraCloudNScanListActivity.this, CameraCloudNScanListActivity.this);
										}
										if(null == m_CameraComm) {
											Log.e("RobinLog", "goRefreshATCCloudCameraStatus, Failed to new CameraComm");
											break;
										}
										// wait up to 120 seconds for the login to succeed or fail
										int cntDn = 120;
										while ((cntDn--) > 0) {
											if (m_Initialized || m_Error)
												break;
                        					Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, m_Initialized: " + m_Initialized + "(cntDn=)" + cntDn);
											if (isCancelled()) {
												break;
											}
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
                                            	e.printStackTrace();
												Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, Interrupted!");
												return null;
											}
										}
                                    	// On error, the session is released and the next saved
                                    	// camera is tried, unless the error names the server,
                                    	// which stops the loop.
                                    	if (m_Error) {
											Log.e("RobinLog", "goRefreshATCCloudCameraStatus, m_Error: " + m_CameraComm.GetErrorMessage());
											publishProgress("DEBUG- login with ID: " + jArray.getJSONObject(i).getString("CameraID") + ", m_Error: " + m_CameraComm.GetErrorMessage());
	                                        // an error naming the server means the cloud server itself is unreachable
											bCannotConnectCloudServer = m_CameraComm.GetErrorMessage().contains(s);
										    if (null != m_CameraComm) {
											    m_CameraComm.setEventListener(null);
    											m_CameraComm.setMessageLogListener(null);
												m_CameraComm.ForceRelease();
												m_CameraComm = null;
											}
											if (bCannotConnectCloudServer)
												break;
										}
										else if (m_Initialized) {
											publishProgress("DEBUG- login with ID: " + jArray.getJSONObject(i).getString("CameraID") + ", m_Initialized: " + m_Initialized);
                                    	    mSmartphoneApplication.setCameraComm(m_CameraComm);
											idxCurrentViewer = i;
											break;
										}
                                		}
								} 
								catch (JSONException e1) {
									throw new RuntimeException(e1);
								}
								Log.i("AlexLog", "Alex After m_Initialized = " + m_Initialized);								
                            	// With no session initialized, all saved cameras are shown with
                            	// unknown status.
                            	if (!m_Initialized) {
									final List<CloudCamera> unknownList = new ArrayList<CloudCamera>();
									if(jArray != null && jArray.length() != 0) {
										try{
											for(int i = 0; i < jArray.length(); i++) {
												String id = jArray.getJSONObject(i).getString("CameraID");
												String name = jArray.getJSONObject(i).getString("CameraName");
												String pass = jArray.getJSONObject(i).getString("Password");

												CloudCamera cam1 = new CloudCamera();
												cam1.setID(id);
												cam1.setName(name);
												cam1.setPass(pass);
												cam1.setIP("127.0.0.1");
												cam1.setHttpPort("8080");
												cam1.setStatus(Constants.CLOUD_CAMERA_STATUS.UNKNOWN); //clear the initiated status
												unknownList.add(cam1);
											}
										}
										catch (JSONException e1) {
											Log.e("AlexLog", "Alex jArray excpetion  = " + e1.toString());
											throw new RuntimeException(e1);
										}
									}
									mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);							
									showCloudCameraList(unknownList);
								}//if (!m_Initialized)
								Log.i("AlexLog", "Alex SmartPhoneAsyncTask Exit doInBackground");
                                return null;
                            }//if(jArray != null && jArray.length() != 0
							else {
								Log.i("RobinLog", "goRefreshATCCloudCameraStatus, there is no saved cloud camera.");
							}
	        	        }//if(m_CameraComm != null) else
					return null;
				 }

			@Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }

            @Override
			protected boolean handleException(Exception ex)
            {
				Log.e("AlexLog", "Alex SmartPhoneAsyncTask handleException - " + ex.toString());
				// Clears the busy flags so a later refresh can start again after a failure.
				m_Connecting = false;
				bCheckingCloudCamera = false;

				return super.handleException(ex);
            }
	    	
			@Override
            protected void onProgressUpdate(String... values)
            {
                // An empty message ends the connecting state and shows the list; any other message
                // is a debug toast shown only in debug mode.
                String msg = values[0];
                if(msg.length() == 0)
                {
					m_Connecting = false;
                    mCloudCameraAdapter.notifyDataSetChanged();
					showCloudCameraListLayout();
                }
                else
				{
                 	if (mSmartphoneApplication.getIsDebug())
                		MyToast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
                super.onProgressUpdate(values);
            }

			@Override
			protected void doOnSuccess(Void result) {
				// Clears the busy flags and shows the list with the statuses found.
				m_Connecting = false;
                bCheckingCloudCamera = false;
				Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, doOnSuccess");
				mCloudCameraAdapter.notifyDataSetChanged();
				showCloudCameraListLayout();
			}

			@Override
            protected void onFinishHandle()
            {
				Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, onFinishHandle");
                super.onFinishHandle();
            }
	
			@Override
			protected void onCancelled() {
				Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, onCancelled");
				// A cancelled refresh also clears the busy flags, so a cancel from delete or
				// server disconnect does not block later refreshes.
				m_Connecting = false;
    			bCheckingCloudCamera = false;
				mCloudCameraAdapter.notifyDataSetChanged();
		        showCloudCameraListLayout();
		        super.onCancelled();
			}
		};
		mRefreshATCCloudCameraStatusTask.execute();		
		}
	}	
	
	//ATC Cloud Connect to Camera
	public void goATCCloudConnect(final int idx)
	{
		// Connects the session to the cloud camera at idx in the background. The camera's state is
		// queried first; a busy or silent camera returns null without connecting. Connect is then
		// polled for up to 40 rounds of 3 s, 120 s in all, and an error or timeout releases the
		// session and returns null. The preview itself starts from the et_OnConnect event, not
		// here.
		mATCCloudConnectTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false)
		{
			@Override
			protected	Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				String u_domain = "@xmpp-server1";
				String s = "relay1.cloud-service.example";
				// The viewer name is "V", the prefix and the ID, and the camera name uses "C" in
				// the same form; the password is the viewer name reversed, taken before the domain
				// is appended.
				String u = "V" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();
				String camId = "C" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();

				String p = new StringBuilder(u).reverse().toString();
				u = u + u_domain;
				Log.i("ModaLog", "CloudLog, goATCCloudConnect, u:" + u + ", p:" + p + ", s:" + s);

				long t0 = System.currentTimeMillis();
				
				try {
					atcCameraStatus = m_CameraComm.GetCameraCurrectState(camId);
				} catch (InterruptedException e) {
					Log.e("ModaLog", "goATCCloudConnect " + "GetCameraCurrectState InterruptedException");
					e.printStackTrace();
					return false;
				}

				// Time the state query took, shown in the debug toasts.
				atcGetCameraCurrectStateTime = System.currentTimeMillis() - t0;
				Log.i("ModaLog", "CloudLog, CameraCloudNScanListActivity " + "goATCCloudConnect, GetCameraCurrectState spend: " + atcGetCameraCurrectStateTime + "ms");
				
				if(atcCameraStatus == CameraComm.CameraStatus.cs_InUsing)
				{
					Log.e("ModaLog", "goATCCloudConnect " + "cs_InUsing ! " + getResources().getString(R.string.ID_CameraOccupied));
					return null;
				}
				else if(atcCameraStatus == CameraComm.CameraStatus.cs_NotResponsed)
				{
					Log.e("ModaLog", "goATCCloudConnect " + "cs_NotResponsed ! " + getResources().getString(R.string.ID_CameraOccupied));
					return null;
				}

				m_CameraComm.m_LinkedCameraId = camId;
				// The connection is paired when the session's user ID, with its first letter
				// replaced by "C" and cut at "@", matches the camera name, ignoring case. The user
				// "VX12@domain" gives "CX12", which matches camera "CX12".
				m_CameraComm.m_UnpairedConnection = !("C" + m_CameraComm.m_PairingServiceUserId.substring(1, m_CameraComm.m_PairingServiceUserId.indexOf("@"))).equalsIgnoreCase(camId);
				Log.i("ModaLog", "CloudLog, Unpaired:" + m_CameraComm.m_UnpairedConnection + ", camId:" + camId + ", userId:C" + m_CameraComm.m_PairingServiceUserId.substring(1, m_CameraComm.m_PairingServiceUserId.indexOf("@")));

				idxCurrentViewer = idx;
				// Reset before connecting, because OnCameraCommEvent sets m_Connected when the
				// connection comes up.
				m_Connected = false;
				bConnectCameraTimeout = false;
				m_CameraComm.Connect("dainty", "1234");

				// Poll up to 40 times, 3 s apart, until connected or an error is reported
				int	n_idx=0;
				while(!m_Connected && n_idx < 40  && !m_Error)
				{
					Log.i("ModaLog", "goATCCloudConnect, m_Connected: " + m_Connected);
					try 
					{
						Thread.sleep(3000);
					} 
					catch (InterruptedException e) 
					{
						Log.e("ModaLog", "goATCCloudConnect, m_Connected: " + m_Connected + ", InterruptedException");
						e.printStackTrace();
						return false;
					}
					n_idx++;
				}

				if(m_Error)
				{	
					Log.e("ModaLog", "goATCCloudConnect, Connect m_Error : " + m_CameraComm.GetErrorMessage());
					// Tells a connect timeout from other errors, for the toast in doOnSuccess.
					bConnectCameraTimeout = m_CameraComm.GetErrorMessage().equals("Connect camera timeout.");

					if (m_CameraComm != null) 
					{ 
		    			m_CameraComm.setEventListener(null); 
		    			m_CameraComm.setMessageLogListener(null);
		    			m_CameraComm.ForceRelease(); 
		    			m_CameraComm = null; 
		    			mSmartphoneApplication.setCameraComm(null);
					}
					return null;
				}
				else if(!m_Connected)
				{
					Log.e("ModaLog", "goATCCloudConnect, Connect m_Connected: " + m_Connected);
					if (m_CameraComm != null) 
					{ 
		    			m_CameraComm.setEventListener(null); 
		    			m_CameraComm.setMessageLogListener(null);
		    			m_CameraComm.ForceRelease(); 
		    			m_CameraComm = null;
		    			mSmartphoneApplication.setCameraComm(null);
					}
					return null;
				}
				
	    		return true;
			}

			@Override
			protected boolean handleException(Exception ex) 
			{
				Log.i("ModaLog", "CameraCloudNScanListActivity " + "goATCCloudConnect, handleException, ex:" + ex);
				releaseWakeLock();
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) 
			{
				Log.i("ModaLog", "CameraCloudNScanListActivity " + "goATCCloudConnect, doOnSuccess, result:" + result + " (" + atcGetCameraCurrectStateTime + "ms)");
		        
		        // A null result shows why the connect failed, then refreshes the list, which
		        // creates a new session when this one was released.
		        if(result == null)
		        {
					if(atcCameraStatus == CameraComm.CameraStatus.cs_InUsing)
					{
						Log.e("ModaLog", "goATCCloudConnect " + "cs_InUsing ! " + getResources().getString(R.string.ID_CameraOccupied));
						if(mSmartphoneApplication.getIsDebug())
						{
							MyToast.makeText(getApplicationContext(), "DEBUG- " + getResources().getString(R.string.ID_CameraOccupied) + " (" + atcGetCameraCurrectStateTime + "ms)", Toast.LENGTH_SHORT).show();
						}
						else
						{
							MyToast.makeText(getApplicationContext(), getResources().getString(R.string.ID_CameraOccupied), Toast.LENGTH_SHORT).show();
						}
						Log.i("ModaLog", "CameraCloudNScanListActivity " + "goATCCloudConnect atcCameraStatus:" + atcCameraStatus);
						
						releaseWakeLock();
					}
					else if(atcCameraStatus == CameraComm.CameraStatus.cs_NotResponsed)
					{
						Log.e("ModaLog", "goATCCloudConnect " + "cs_NotResponsed ! " + getResources().getString(R.string.ID_CameraOccupied));
						if(mSmartphoneApplication.getIsDebug())
						{
							MyToast.makeText(getApplicationContext(), "DEBUG- Cannot connect to camera ! (" + atcGetCameraCurrectStateTime + "ms)", Toast.LENGTH_SHORT).show();
						}
						else
						{
							MyToast.makeText(getApplicationContext(), "Cannot connect to camera !", Toast.LENGTH_SHORT).show();
						}
						Log.i("ModaLog", "CameraCloudNScanListActivity " + "goATCCloudConnect atcCameraStatus:" + atcCameraStatus);

						releaseWakeLock();
					}
					else if(bConnectCameraTimeout)
					{
						Log.e("ModaLog", "goATCCloudConnect " + "Connect timeout ! ");
						if(mSmartphoneApplication.getIsDebug())
						{
							MyToast.makeText(getApplicationContext(), "DEBUG- Connect camera timeout !", Toast.LENGTH_SHORT).show();
						}
						else
						{
							MyToast.makeText(getApplicationContext(), "Connect camera timeout !", Toast.LENGTH_SHORT).show();
						}

						releaseWakeLock();
					}
					
					goRefreshATCCloudCameraStatus();
		        }
		        else
		        {
					// On success only a debug toast is shown; et_OnConnect opens the preview.
					if(mSmartphoneApplication.getIsDebug())
					{
						MyToast.makeText(getApplicationContext(), "DEBUG- (" + atcGetCameraCurrectStateTime + "ms)", Toast.LENGTH_SHORT).show();
					}
		        }
			}
		};
		mATCCloudConnectTask.execute();
	}
	
	/**
	 * Returns a new array without element idx of the input's object list. asList skips entries
	 * that are not JSON objects, so idx counts only object entries.
	 */
	public static JSONArray remove(int idx, JSONArray from)
	{
	    List<JSONObject> objs = asList(from);
	    objs.remove(idx);

	    JSONArray ja = new JSONArray();
	    for (JSONObject obj : objs) {
	        ja.put(obj);
	    }

	    return ja;
	}

	/**
	 * Copies the array's object entries in order; entries that are not objects are left out.
	 */
	public static List<JSONObject> asList(JSONArray ja) {
	    int len = ja.length();
	    ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
	    for (int i = 0; i < len; i++) {
	        JSONObject obj = ja.optJSONObject(i);
	        if (obj != null) {
	            result.add(obj);
	        }
	    }
	    return result;
	}
	
	//ATC Cloud Camera delete
	public void goATCCloudDelete(final int idx)
	{
		// Removes the saved entry whose CameraID equals the listed camera's ID, then refreshes the
		// cloud list. A JSON error is printed and the task still returns true.
		mATCCloudDeleteTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false)
		{
			@Override
			protected	Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				String CamId = mCloudCameraList.get(idx).getID();
				JSONArray jArray = new JSONArray();
				try
				{
					jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
					Log.i("ModaLog", "jArray: " +jArray);
					if(jArray == null || jArray.length() == 0)
					{
						
					}
					else
					{ 
						for(int i=0;i<jArray.length();i++)
						{
							JSONObject json2 = jArray.getJSONObject(i); 
							String id = json2.getString("CameraID");
							if(id.equals(CamId))
							{
								JSONArray jArray2 = remove(i, jArray);
								JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA", jArray2);
							}
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
	    		return true;
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog", "mATCCloudDeleteTask, handleException, ex:" + ex);
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {
				Log.i("ModaLog", "mATCCloudDeleteTask, doOnSuccess, result:" + result);
		        goRefreshATCCloudCameraStatus();
			}
		};
		mATCCloudDeleteTask.execute();
	}
	
	public void toPreviewHandle() {
		// Stops the status thread before leaving, then opens the direct preview and finishes this
		// screen; the camera service's HTTP count and UDP socket are reset afterwards.
		bCheckCloudCameraStatus = false;
		if (statusThread != null) {
			statusRunnable.setBreakThread(true);
			statusThread.interrupt();
			statusThread = null;
		}
		Intent in = new Intent();
		in.setClass(this, PhoneMainActivity.class);
		startActivity(in);
		finish();
		this.mCameraService.resetHttpCount();
		this.mCameraService.closeDatagramSocket();
	}

	public void toPreviewATCCloudHandle() {
		// Same as toPreviewHandle but opens the cloud preview activity.
		bCheckCloudCameraStatus = false;
		if (statusThread != null) {
			statusRunnable.setBreakThread(true);
			statusThread.interrupt();
			statusThread = null;
		}
		Intent in = new Intent();
		in.setClass(this, PreviewATCCloudActivity.class);
		startActivity(in);
		finish();
		this.mCameraService.resetHttpCount();
		this.mCameraService.closeDatagramSocket();
	}

	// Asks whether to delete the cloud camera at the given position
	public void toCloudSetupHandle(final int pos) {
		Log.i("ModaLog", "toCloudSetupHandle pos:" + pos);
		boolean bDelete = true;
		if (bDelete) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(CameraCloudNScanListActivity.this);
				// On OK the refresh task and the status thread are stopped before the delete task
				// rewrites the saved list; the delete's success refreshes the list and brings them
				// back.
				builder.setMessage(getString(R.string.ID_AskDeleteCamera))
				       .setPositiveButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.dismiss();
				        	   
				        	   bCheckCloudCameraStatus = false;

				        	   if(mRefreshATCCloudCameraStatusTask != null)
				        	   {
				        		   mRefreshATCCloudCameraStatusTask.cancel(true);
				        		   mRefreshATCCloudCameraStatusTask = null;
				        	   }
				        	   
							   if (statusThread != null) {
									statusRunnable.setBreakThread(true);
									statusThread.interrupt();
									statusThread = null;
								}
							   
								showFinderLayout();
				        	   goATCCloudDelete(pos);
				           }
				       })
				       .setNegativeButton(getResources().getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.dismiss();
				           }
				       })

				       .create();
				builder.setCancelable(false);
				builder.show();
			}
		});
		} else {
			mSmartphoneApplication.setCurrentMode("CLOUD");
		}
	}

	private void dealWithReceiver() {
		// Runs on each finder broadcast. Any found camera stops the finder and the icon task, then
		// logs in to the camera at the camera AP address. When none has that address, a camera is
		// built from that address and the connected SSID. With no cameras, the not-found layout is
		// shown.
		boolean bFound = false;
		mCameraList = mCameraService.getCameraList();
		mCameraAdapter.setCameraList(mCameraList);
		mCameraAdapter.notifyDataSetChanged();

		SmartphoneUtil.checkWifi(this);

		Log.i("CameraCloudNScanListActivity", "mCameraList =========" + mCameraList);
		Log.i("ModaLog", "mCameraList.size() " + mCameraList.size());
		if (mCameraList.size() != 0) {
    		mSmartphoneApplication.stopBackgroundService();
			cancelCameraThum = true;
			if (mGetCameraIconTask != null) {
				mGetCameraIconTask.cancel(true);
			}
			mCameraService.closeDatagramSocket();
			if (refreshCameraListRunnable != null) {
				refreshCameraListRunnable.setBreakThread(true);
			}
			if (receiveCameraListRunnable != null) {
				receiveCameraListRunnable.setBreakThread(true);
			}
			for (int i = 0; i < mCameraList.size(); i++) 
			{
				if (mCameraList.get(i).getIp().equals(Constants.CAMERA_AP_IP)) 
				{
					mCameraAdapter.setSelectIndex(i);
					mCameraAdapter.notifyDataSetChanged();

					mCamer = mCameraList.get(i);

					bFound = true;
					break;
				}
			}
			if(!bFound)
			{
				Camera cam = new Camera();
				cam.setIp(Constants.CAMERA_AP_IP);

				wifiInfo = wifiManager.getConnectionInfo();
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mWifi.isConnected() && wifiInfo.getSSID() != null)
				{
					String ssid0 = wifiInfo.getSSID();
					String ssid = ssid0;
					// The platform reports an SSID in double quotes when it is valid UTF-8;
					// "\"Cam1\"" becomes "Cam1".
					if(ssid0 != null && ssid0.startsWith("\"") && ssid0.endsWith("\""))
					{
						ssid = ssid0.substring(1, ssid0.length() - 1);
					}
					cam.setName(ssid);
				}
				else
				{
					Log.e("ModaLog", "CameraScanListActivity, dealWithReceiver, UNKNOWN SSID");
					// Without a connected Wi-Fi network the camera gets a fixed placeholder name.
					cam.setName("UNKNOWN SSID");
				}
					
				mCamer = cam;
			}
			
			// Starts with an empty password; the login's exception handler tries saved passwords
			// and then the dialog.
			callAutoLoginCameraApi(mCamer, "");
		} 
		else 
		{
			toNotFoundCameraHandle();
		}
	}

	/**
	 * Restarts the direct flow. A running finder is stopped and its receiver unregistered, the
	 * access point list is cleared and a new scan starts with the 20 s refresh check; without
	 * Wi-Fi the empty list is shown.
	 */
	private void DoRescan() {
		if(mGotoPageViewTask!=null)
		{
			mGotoPageViewTask.cancel(true);
		}
		isSearch = false;
		if(isFinderWorking)
		{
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
			timeStartScan = System.currentTimeMillis();
			wifiManager.startScan();
			isScanByApp = true;
			setTimerTask(TIMER_REFRESH_WIFI, 20000);
		} else {
			showCameraAPListLayout();
		}
	}	

	private void refreshHandle() {
		// The send loop runs every 5 s but asks for a refresh only once, until isSearch is set
		// back to false; the receive loop reads replies every 1 s.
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
		// Back is consumed here and replaced by the exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isKeyback = true;
			exitHandle();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Asks whether to leave. OK releases the cloud session, logs out, sets FIRSTRUN to true, stops
	 * the background service, closes the UDP socket, returns to the home screen and ends the
	 * process. Back inside the dialog is ignored.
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
		// When the application already holds a login for a camera at the same IP, the preview
		// opens without asking for a password.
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
			// Arabic uses its own dialog layout.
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
								// The keyboard opens as soon as the password field gets focus.
								dialog.getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}
						}
					});
			// Cancel clears the selection and restarts the scan or the cloud refresh.
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
				}
			});
			ok_btn.setOnClickListener(new View.OnClickListener() {
				// The trimmed password goes to callLoginCameraApi together with the dialog, which
				// that task closes.
				public void onClick(View v) {
					String password = password_input_et.getText().toString()
							.trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0); 
					callLoginCameraApi(mCamer, dialog, password);
				}
			});
	
			// Back is ignored, so the dialog closes only through its buttons.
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
				// Passwords of 8 to 32 characters are accepted; anything shorter or longer shows
				// the length toast and reopens the dialog.
				if (Global_password.length() < 8
						|| Global_password.toString().length() > 32) {
					Toast.makeText(CameraCloudNScanListActivity.this,
							getString(R.string.ID_PasswordLength8to63),
							Toast.LENGTH_LONG).show();
					showWiFiPasswordDialog();
				} else {
					// The typed password is reused as the camera login password once Wi-Fi
					// connects.
					gSharePreferencePassword = Global_password;

					// Both branches connect with the typed password; the flag is only cleared.
					if (isSharePreferencePassword) {

						connectCameraAP(mCameraAP.getSSID(), Global_password);
						isSharePreferencePassword = false;
					} else {
						connectCameraAP(mCameraAP.getSSID(), Global_password);
					}
					setTimerTask(TIMER_CONNET_FAIL, 60000);// set time out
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
		// Shown when a tapped network is not a camera access point; OK or Back closes it.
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
									setTimerTask(TIMER_REFRESH_WIFI, 20000);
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
		// Joins an open camera network. Wi-Fi is disconnected first, saved open networks with the
		// same SSID are removed and saved, and a new config with no key is added and enabled with
		// every other network disabled, then the phone reassociates. The platform needs the SSID
		// in double quotes.
		Log.i("ModaLog", "connectCameraAP, ssid: " + ssid);
		wifiManager.disconnect();
		bDisconnectByAP = true;
		gSsid = ssid;
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\"";
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		int netId = -1;
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		for (int i = 0; i < wclist.size(); i++) {
			// Only saved entries with no key management are removed; a secured entry with the same
			// SSID stays.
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
		Log.i("ModaLog", "connectCameraAP wifiManager.reassociate:" + wifiManager.reassociate());

		currentTime = System.currentTimeMillis();
		Log.d("ModaLog", "<ConnectWifi> Finish connectCameraAP! No Password Cost Time:" + (currentTime - startTime) + "ms");
	}

	/* Connect with a new Wi-Fi AP */
	public static void connectCameraAP(String ssid, String password) {
		// Joins a secured camera network with a WPA pre-shared key. Every saved network with the
		// same SSID is removed first, whatever its key type. TKIP and CCMP ciphers with both the
		// WPA and RSN protocols let WPA and WPA2 access points accept it.
		Log.i("ModaLog", "Debuglog: connectCameraAP, ssid: " + ssid);
		wifiManager.disconnect();
		bDisconnectByAP = true;
		gSsid = ssid;
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\"";
		// The platform takes a passphrase in double quotes.
		wc.preSharedKey = "\"" + password + "\"";
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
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
		netId = wifiManager.addNetwork(wc);
		Log.i("ModaLog", "Debuglog: addNetwork returned " + netId);
		boolean ret = wifiManager.enableNetwork(netId, true);
		Log.i("ModaLog", "Debuglog: enableNetwork returned " + ret);
		wifiManager.reassociate();
		currentTime = System.currentTimeMillis();
		Log.d("ModaLog", "<ConnectWifi> Finish connectCameraAP! Need Password Cost Time:" + (currentTime - startTime) + "ms");
	}

	/**
	 * Message ids: TIMER_SCAN_WIFI runs on the timer thread; the others are posted to the handler
	 * and handled on the main thread.
	 */
	private static final int TIMER_SCAN_WIFI = 1;
	private static final int TIMER_CONNET_FAIL = 2;
	private static final int TIMER_REFRESH_WIFI = 3;

	private final static int TIMER_UPDATE_CLOUD_CAMERA_LIST = 100;

	private static final int TIMER_CHECK_MOBILE_COUNTRY = 999;


	private void getCameraAPWifiId(String SSID) {
		// Builds the camera at the fixed camera AP address with HTTP port 80 and RTSP port 554,
		// named after the SSID. A secured network uses its Wi-Fi password as the first login
		// password; an open one starts with an empty password.
		mCamer = new Camera();

		mCamer.setIp(Constants.CAMERA_AP_IP);
		mCamer.setName(SSID);

		mCamer.setPort("80");
		mCamer.setRtspPort("554");
		Log.d("ModaLog", "Debuglog: getCameraAPWifiId bWifiKey_OpenStatus:" + bWifiKey_OpenStatus);
		if (bWifiKey_OpenStatus == false)
			callAutoLoginCameraApi(mCamer, gSharePreferencePassword);
		else
			callAutoLoginCameraApi(mCamer, "");

	}

	private void getCloudCameraWifiId(CloudCamera cloudCamera) {
		// Builds the login target from a cloud entry's address, name and ports, then logs in with
		// an empty password.
		Camera camera = new Camera();;
		camera.setIp(cloudCamera.getIP());
		mCamer = camera;

		mCamer.setName(cloudCamera.getName());
		mCamer.setPort(cloudCamera.getHttpPort());
		mCamer.setRtspPort(cloudCamera.getRtspPort());

		callAutoLoginCameraApi(mCamer, "");
	}
	public static void exitConnectOrigAP(){
		// Rejoins the network saved in Global_ssid when it does not start with the camera prefix,
		// using the saved config with the same quoted SSID; nothing happens when the SSID is null
		// or is a camera network.
		String ssid = Global_ssid;

		if((ssid != null) && (ssid.indexOf(prefix) != 0)){
			Log.i("ModaLog", "exitConnectOrigAP, ssid: "+ssid);

			wifiManager.disconnect();
			//connect original AP
			WifiConfiguration wc = new WifiConfiguration();
			wc.SSID = "\"" + ssid + "\"";

			int netId = -1;

			// get this ssid's networkID
			List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
			for (int i = 0; i < wclist.size(); i++)
			{
				if (wc.SSID.equals(wclist.get(i).SSID)){
					netId = wclist.get(i).networkId;
					break;
				}
			}

			// use network ID to enable this specified WIFI AP
			boolean ret = wifiManager.enableNetwork(netId, true);
			Log.i("ModaLog", "enableNetwork returned " + ret);

			wifiManager.reassociate();
		}
	}

	private void setTimerTask(int messId, int time) {
		// TIMER_SCAN_WIFI uses the shared timer and, unless scans are stopped, starts a scan on
		// the timer thread and re-arms the 20 s refresh check. Each other kind cancels its own
		// previous Timer first, so at most one task of that kind is pending, and posts its id to
		// the handler when it fires.
		if(messId == TIMER_SCAN_WIFI){
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (bStopScan == false){
						timeStartScan = System.currentTimeMillis();
						wifiManager.startScan();
						isScanByApp = true;

						setTimerTask(TIMER_REFRESH_WIFI, 20000);
					}
				}
			}, time);
		} else if(messId == TIMER_CONNET_FAIL){
			if(timerConnect != null){
				timerConnect.cancel();
				timerConnect = null;
			}

			timerConnect = new Timer();
			timerConnect.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		}  else if(messId == TIMER_REFRESH_WIFI){
			if (timerRefresh != null) {
				timerRefresh.cancel();
				timerRefresh = null;
			}

			timerRefresh = new Timer();
			timerRefresh.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if(messId == TIMER_UPDATE_CLOUD_CAMERA_LIST){
			if (timerUpdateCloudCameraList != null) {
				timerUpdateCloudCameraList.cancel();
				timerUpdateCloudCameraList = null;
			}

			timerUpdateCloudCameraList = new Timer();
			timerUpdateCloudCameraList.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if (messId == TIMER_CHECK_MOBILE_COUNTRY) {
			if (timerCheckMobileCountry != null) {
				timerCheckMobileCountry.cancel();
				timerCheckMobileCountry = null;
			}

			timerCheckMobileCountry = new Timer();
			timerCheckMobileCountry.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		}
	}

	private void setCameraView() {
		// Built in onCreate on the main thread, so every timer message is handled on the main
		// thread, where the views and adapters may be changed.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				int msgId = msg.what;
				switch (msgId) {
				case TIMER_UPDATE_CLOUD_CAMERA_LIST:
					// Copies the sorted list the status thread built into the list the adapter
					// shows.
					mCloudCameraList.clear();

					for(int k = 0; k < mCloudCameraListTmp.size(); k++) {
						mCloudCameraList.add(mCloudCameraListTmp.get(k));
					}

					mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);

					mCloudCameraAdapter.notifyDataSetChanged();
					break;

				case TIMER_CHECK_MOBILE_COUNTRY:
					// Clears the old value first, so a failed lookup leaves it null and the logins
					// skip the TV system setting.
					mPowerFrequencyInMobileLocale = null;
					goCheckMobileCountry();
					break;

				case TIMER_CONNET_FAIL:
					//check AP connect
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi.isConnected());

					if (mWifi.isConnected() == false) {
						bWiFiConnectionTimeout = true;
						wifiManager.disconnect();

						bDisconnectByAP = true;
						if (mSmartphoneApplication.getIsDebug()) {
							MyToast.makeText(getApplicationContext(), "DEBUG- WiFi connect failed", Toast.LENGTH_SHORT).show();
						}
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CameraLostConnection), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();

								DoRescan();
							}
						});
					}
					break;

				case TIMER_REFRESH_WIFI:
					// Fires when no scan result cancelled the timer within 20 s. It runs once
					// until the guard is reset, clears the found cameras and shows the
					// turn-on-Wi-Fi toast.
					if ( (isClickingRefresh == false) && (mSmartphoneApplication.getFromCameraScanList2Preview() == false) ) {
						isClickingRefresh = true;

						SmartphoneUtil.checkWifi(CameraCloudNScanListActivity.this);

						if (mGotoPageViewTask != null) {
							mGotoPageViewTask.cancel(true);
						}
						isSearch = false;
						mCameraList.clear();
						mCameraService.clearCameraList();

						mCameraAdapter.notifyDataSetChanged();

						cameraFinding_layout.setVisibility(View.GONE);
						MyToast.makeText(getApplicationContext(), getString(R.string.ID_TurnOnWiFi), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * Reads /proc/cpuinfo after an "abi:" line and returns the integer part of the first BogoMIPS
	 * value. The start skips the label and two characters, and the end is the first "." after it,
	 * else the line end. "BogoMIPS\t: 38.40" gives " 38", trimmed to 38. A bad range returns 0,
	 * and text that is not a number leaves 0.
	 */
	private int getCpuBogoMIPSInfo(){
		String mBogoMIPSStr = "BogoMIPS";
		int Cont_len_num = 0;

		StringBuffer sb = new StringBuffer();
		sb.append("abi: ").append(Build.CPU_ABI).append("\n");
		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
				String aLine;
				while ((aLine = br.readLine()) != null) {
					sb.append(aLine + "\n");
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String str = sb.toString();
		int str_index = 0;
		int str_index_End = 0;
		int str_index_Start = 0;
		try{
			str_index = str.indexOf(mBogoMIPSStr);
			str_index_End = str.indexOf(".", str_index);
			if (str_index_End == -1){
				str_index_End = str.indexOf("\n", str_index);
			}

			// skip the label and the ": " after it
			str_index_Start = str_index + mBogoMIPSStr.length() + 2;

		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0;
		}

		String s;
		try{
			s= str.substring(str_index_Start, str_index_End);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return 0;
		}
		String contentlen_str = s.trim();

		try{
			Cont_len_num = Integer.parseInt(contentlen_str);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return Cont_len_num;
	}

	/**
	 * Returns the number on the last "processor" line of /proc/cpuinfo, which is the highest
	 * processor index: four cores listed as 0 to 3 give 3. It returns 0 when there is no such line
	 * or the value does not parse.
	 */
	private int getCpuProcessorNumInfo(){
		String mProcessorStr = "processor";
		int Cont_len_num = 0;

		StringBuffer sb = new StringBuffer();
		sb.append("abi: ").append(Build.CPU_ABI).append("\n");
		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
				String aLine;
				while ((aLine = br.readLine()) != null) {
					sb.append(aLine + "\n");
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String str = sb.toString();
		int str_index = 0;
		int str_index_End = 0;
		int str_index_Start = 0;
		try{
			str_index = str.lastIndexOf(mProcessorStr);

			if (str_index == -1)
				return Cont_len_num;

			str_index_End = str.indexOf("\n", str_index);

			str_index_Start = str_index + mProcessorStr.length() + 2;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0;
		}

		String s;
		try{
			s= str.substring(str_index_Start, str_index_End);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return 0;
		}
		String contentlen_str = s.trim();

		try{
			Cont_len_num = Integer.parseInt(contentlen_str);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return Cont_len_num;
	}

	/**
	 * Takes the text from the last "Features" to the last "CPU" in /proc/cpuinfo. It returns 2
	 * when only "vfpv3d16" appears and 1 in every other case, including when neither appears; it
	 * returns 0 when a label is missing or "CPU" comes before "Features". "Features : half thumb
	 * vfp neon vfpv3" gives 1.
	 */
	private int getCpuNeonInfo(){
		String mFeatureStr = "Features";
		String mCpuStr = "CPU";
		int Cont_len_num = 0;
		int strIndexOfNeon = 0;
		int strIndexOfVfpv3d16 = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("abi: ").append(Build.CPU_ABI).append("\n");
		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
				String aLine;
				while ((aLine = br.readLine()) != null) {
					sb.append(aLine + "\n");
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String str = sb.toString();
		int strIndexOfFeatures = 0;
		int strIndexOfCpu = 0;

		try{
			strIndexOfFeatures = str.lastIndexOf(mFeatureStr);

			strIndexOfCpu = str.lastIndexOf(mCpuStr);

			if ((strIndexOfFeatures == -1) || (strIndexOfCpu == -1))
				return Cont_len_num;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0;
		}

		String s;
		try{
			s= str.substring(strIndexOfFeatures, strIndexOfCpu);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return 0;
		}
		String contentlen_str = s.trim();
		Log.d("ModaLog", "CameraCloudNScanListActivity getCpuNeonInfo contentlen_str:" + contentlen_str);
		try{
			strIndexOfNeon = contentlen_str.indexOf("neon");
			strIndexOfVfpv3d16 = contentlen_str.indexOf("vfpv3d16");
			Log.d("ModaLog", "CameraCloudNScanListActivity getCpuNeonInfo strIndexOfNeon:" + strIndexOfNeon + ",strIndexOfVfpv3d16:" + strIndexOfVfpv3d16);
			if (strIndexOfNeon != -1 && strIndexOfVfpv3d16 == -1) {
				Cont_len_num = 1;
			} else if (strIndexOfNeon == -1 && strIndexOfVfpv3d16 != -1) {
				Cont_len_num = 2;
			} else {
				Cont_len_num = 1;
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
			Cont_len_num = 0;
		}

		return Cont_len_num;
	}

	/**
	 * Number of processors the Java runtime reports.
	 */
	private int getAvaiProceNumInfo(){
		int base_num = Runtime.getRuntime().availableProcessors();
		return base_num;
	}

	void getScreenSizeandDensity()
	{
		// Only logs the screen size and density.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		float density = metric.density;
		int densityDpi = metric.densityDpi;
		Log.i("ModaLog","Debuglog: getScreenSizeandDensity" + " width=" + width + " height=" + height + " density=" + density + " densityDpi=" + densityDpi);
	}//getScreenSizeandDensity

	public boolean checkInternetConnection() {

        // True only when an active network exists and is connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // test for connection
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null && ni.isConnected()){
            return ni.isConnected();
        }

        return false;
    }

	void verifyJSONArrayReadWriteFunction() {
		try {
			String strCloudJson = "[{\"CameraID\":\"cnyd893da005\",\"CameraName\":\"myCam0\",\"Password\":\"0000\"},{\"CameraID\":\"cnyd893da00a\",\"CameraName\":\"myCam1\",\"Password\":\"1111\"},{\"CameraID\":\"cnyd893da00b\",\"CameraName\":\"myCam2\",\"Password\":\"2222\"},{\"CameraID\":\"cnyd893da00c\",\"CameraName\":\"myCam3\",\"Password\":\"3333\"},{\"CameraID\":\"cnyd893da00d\",\"CameraName\":\"myCam4\",\"Password\":\"4444\"},{\"CameraID\":\"cnyd893da00e\",\"CameraName\":\"myCam5\",\"Password\":\"5555\"},{\"CameraID\":\"cnyd893da00f\",\"CameraName\":\"myCam6\",\"Password\":\"6666\"},{\"CameraID\":\"cnyd893da00g\",\"CameraName\":\"myCam7\",\"Password\":\"7777\"}]";
			JSONArray jArray = new JSONArray(strCloudJson);
			JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);

		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}

		try {
			JSONArray jArrayNew = new JSONArray();
			jArrayNew = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");

			int len_dvr = jArrayNew.length();
				Log.i("ModaLog", " jArrayNew.length()= "+ jArrayNew.length());
				Log.i("ModaLog", " jArrayNew= "+ jArrayNew);
				for (int i = 0; i < jArrayNew.length(); i++) {
					Log.i("ModaLog", " jArrayNew[i="+i+"]= "+ jArrayNew.get(i));
					Log.i("ModaLog", " jArrayNew[i="+i+"] DvrID= "+ jArrayNew.getJSONObject(i).getString("DvrID"));
					Log.i("ModaLog", " jArrayNew[i="+i+"] CameraName= "+ jArrayNew.getJSONObject(i).getString("CameraName"));
					Log.i("ModaLog", " jArrayNew[i="+i+"] Password= "+ jArrayNew.getJSONObject(i).getString("Password"));
				}
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}

	}//verifyJSONArrayReadWriteFunction
	
	private void SendRawTest(){
		
		String rawData = "This is a test string for raw data transfer.";
		m_CameraComm.SendRawData(rawData.getBytes(), rawData.length());
	}//SendRawTest

	// camera commLIB listener
	@Override
	public void OnMessageLog(String message) {
		Log.e("ModaLog", "1 OnMessageLog, msg:"+message);
	}
	
	/**
	 * Recovers after a failed login. A cloud login clears bGotoCloudPreview and refreshes the
	 * cloud list, unless a refresh is already connecting, in which case it returns with nothing
	 * else done. A direct login rescans. Both paths then release the wake lock.
	 */
	void DoRefreshCloudOrRescanDirect(){
		
		Log.i("ModaLog", "CameraCloudNScanListActivity: DoRefreshCloudOrRescanDirect bGotoCloudPreview:"+bGotoCloudPreview);
		
		if(bGotoCloudPreview)
		{
			bGotoCloudPreview =false;
			
			if(m_Connecting){			
				return;
			}
			showConnectorLayout();			
			goRefreshATCCloudCameraStatus();
			releaseWakeLock();
		}
		else{
			DoRescan();			
			releaseWakeLock();
		}
	}
	
	
	private void showCloudCameraList(final List<CloudCamera> list) {
		// Runs on the main thread because the refresh task calls it from the background; the
		// contents of the same list object the adapter holds are replaced.
		runOnUiThread(new Runnable() {
			public void run() {
				mCloudCameraList.clear();
				mCloudCameraList.addAll(list);
				mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
				mCloudCameraAdapter.notifyDataSetChanged();
			}
		});
	}

	private void releaseWakeLock()
	{
		Log.i("ModaLog", "CameraCloudNScanListActivity: releaseWakeLock");
		// Releasing a wake lock that is not held throws, so only a held lock is released.
		if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
		
	}
	
	
	@Override
	public void OnCameraCommEvent(CameraComm.EventType eventType, CameraComm sender) {
			
         if (eventType == CameraComm.EventType.et_OnError)
         {
        	 runOnUiThread(new Runnable() {
                 public void run() {
                	 if (m_CameraComm != null){
                		 Log.e("ModaLog", "OnError: " + m_CameraComm.GetErrorMessage());
                		 
                		 // these two messages are not treated as errors
                		 if(m_CameraComm.GetErrorMessage().equals("Cannot get outgoing network information.")||
                			m_CameraComm.GetErrorMessage().equals("Get camera public IP fail."))
                		 {
                			 ; // do nothing
                       	 }
                		 else{         			 
                			 m_Error = true; 
                		 }
                		 
                		 if(mSmartphoneApplication.getIsDebug())
            			MyToast.makeText(getApplicationContext(), "DEBUG- "+m_CameraComm.GetErrorMessage(), 0).show();  
                	 }
                 }
         	});
         }
     		
         if (eventType == CameraComm.EventType.et_OnInitiated)
         {
        	 Log.e("ModaLog", "CloudLog, OnCameraCommEvent et_OnInitiated !");
             Log.d("ModaLog", "OnCameraCommEvent et_OnInitiated, bCheckCloudCameraStatus:"+bCheckCloudCameraStatus+", statusThread:"+statusThread+", statusRunnable:"+statusRunnable+", m_CameraComm:"+m_CameraComm);
             // The status thread starts here only when it is not running and status checks are
             // allowed, and m_Initialized then ends the refresh task's wait.
             if(statusRunnable ==null)
             {
            	 SetupStatusRunnable();
             }
             
 		    if (statusThread == null &&bCheckCloudCameraStatus)
		    {
               	
			     statusRunnable.setBreakThread(false);
     			 statusThread = new Thread(statusRunnable);
     			 statusThread.start();		     
		    }         
             m_Initialized = true;
         }
     
         if (eventType == CameraComm.EventType.et_OnConnect)
         {
        	 Log.i("ModaLog", "CloudLog, OnCameraCommEvent et_OnConnect");
        	 // Ends the connect wait in goATCCloudConnect.
        	 m_Connected = true;
        	 
        	 runOnUiThread(new Runnable() {
                 public void run() {
                	 // With cloud login on, the cloud camera is logged in to like a direct one.
                	 // Otherwise fixed camera details are stored in the application, with an empty
                	 // session key and password, and the cloud preview opens without a login.
                	 if (mSmartphoneApplication.getDoCloudLogin()){
	            		 //cloud mode camera list
	            		 getCloudCameraWifiId(mCloudCamera);
					 }else{
						// mock local camera in this scenario	            		 
	            		 Camera camera = new Camera();
						 camera.setName(mCloudCamera.getName());							
						 camera.setWifiID(mCloudCamera.getID());							
						 String cameraPass = "";

                          mSmartphoneApplication.setFwVersion("666");
                          mSmartphoneApplication.setModel("U30");
                          mSmartphoneApplication.setPn("A88");

                          mSmartphoneApplication.setCameraID(mCloudCamera.getID());
						 mSmartphoneApplication.setH264Path(true);
						 mSmartphoneApplication.setParentSessionKey("");
						 mSmartphoneApplication.setParentCameraPassword(cameraPass);
						 mSmartphoneApplication.setCamera(camera);
						 mSmartphoneApplication.setSessionKey("");
						 mSmartphoneApplication.setCameraPassword(cameraPass);							 
						 toPreviewATCCloudHandle();
					 }
                 }
         	});
         }
     
         if (eventType == CameraComm.EventType.et_OnStartPreview)
         {
        	 m_InPreview = true;
        	 
        	 // Opens the session's RTSP address with whatever app handles ACTION_VIEW for it.
        	 Uri rtspuri = Uri.parse(m_CameraComm.m_RTSPUrl);
        	 Log.i("ModaLog", "1 RTSP URL:"+rtspuri);
        	 Intent intent = new Intent();
             intent.setAction(Intent.ACTION_VIEW);
             intent.setData(rtspuri);
             startActivity(intent);
        	 
         }
     
          if (eventType == CameraComm.EventType.et_OnRawData)
         {
        	 // Reads at most the buffer length of 500 bytes.
        	 m_CameraComm.ReadRawData(m_RecevedRawData, m_RecevedRawData.length); 
        	 m_RecevedRawData.toString();
			 try {
				new String(m_RecevedRawData, "UTF-8");
				
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
         }
     
         if (eventType == CameraComm.EventType.et_OnDisconnect)
         {
        	 Log.e("ModaLog", "CloudLog, OnCameraCommEvent et_OnDisconnect !");
			     		    
         }
         if (eventType == CameraComm.EventType.et_OnServerDisconnect)        
         {
        	 Log.e("ModaLog", "CloudLog, OnCameraCommEvent et_OnServerDisconnect, release m_CameraComm...");
        	
        	 // leave the cloud preview and go back to the cloud camera list
        	 new Thread(new Runnable() {
     			public void run() {
     				                 	    
        	
        	bCheckCloudCameraStatus = false;
        	
        	if(mRefreshATCCloudCameraStatusTask!=null){
        		mRefreshATCCloudCameraStatusTask.cancel(true);
        		mRefreshATCCloudCameraStatusTask = null;
        	}
        	
        	if(statusThread!=null){
        		statusRunnable.setBreakThread(true);
        		statusThread.interrupt();
        		statusThread=null;
        	}
        	

    	    if (m_CameraComm != null){
                // detach listeners before releasing the connection
                m_CameraComm.setEventListener(null);
                m_CameraComm.setMessageLogListener(null);
                
                
    		    m_CameraComm.ForceRelease();
    		    m_CameraComm = null;
    		    mSmartphoneApplication.setCameraComm(null);
    	    
    	    }
    	    
    	    runOnUiThread(new Runnable() {
   	             public void run() {
   	            	
   	            	
   	            	 bCannotConnectCloudServer = true;
   	            	showCloudCameraListLayout();   	
   	            	
   	             }
    	    });

     				}
	    }).start();		     	    			
        }

	}
//-------------------------------------------------------------
	
	// stores the camera as the first entry of the saved cloud camera list, replacing an entry with the same ID
	boolean SaveCloudCameraToSharedPreference (String id, String name, String pass)	{		
		
		
		try {	
			// Works on the ID without the project prefix: with prefix "X", "X12" is stored as
			// "12".
			String ID_PJ_Prefix =getString(R.string.ID_PJ_Prefix);
			String CameraID="";
			String strCameraID	=id;
			
			
			if (strCameraID.startsWith(ID_PJ_Prefix)){
				CameraID = strCameraID.substring (ID_PJ_Prefix.length(), strCameraID.length());
			}else{
				CameraID=strCameraID;	
			}
			
			
			
			
			JSONArray jArray			= new JSONArray();
			
			jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
			Log.i("ModaLog", "jArray: "+jArray);
			
			// JSONObject.quote escapes the values, and the single-quoted keys are accepted by the
			// org.json parser.
			String strCloudJson = "["		
					+"{'CameraID':"+JSONObject.quote(CameraID)+","					
					+"'CameraName':"+JSONObject.quote(name)+","
					+"'Password':"+JSONObject.quote(pass)+"}]";
			
			JSONArray jArrayIn = new JSONArray(strCloudJson);						
			Log.i("ModaLog", "strCloudJson: "+strCloudJson);
			Log.i("ModaLog", "jArrayIn: "+jArrayIn);
			
			boolean 	bCloudCameraFound=false;
        	
        
            
            // A saved entry with the same ID is removed first, so the camera appears only once.
            if(jArray != null && jArray.length() != 0){
                for(int i=0; i < jArray.length(); i++){
                  	String itemCtrlCmdID		= jArray.getJSONObject(i).getString("CameraID");
                	jArray.getJSONObject(i).getString("CameraName");
                	jArray.getJSONObject(i).getString("Password");
                  	if(itemCtrlCmdID.equals(CameraID)){
                  		bCloudCameraFound = true;
                  		jArray = remove(i,jArray);
                  		break;
                  	}
            	}

            }
            
            // Both branches shift every entry up by one and put the new one at index 0. Saving B
            // into [A, B, C]: the removal gives [A, C], the shift gives [A, C, C] and then [A, A,
            // C], and the put gives [B, A, C]. It returns true once saved and false on a JSON
            // error.
            if(bCloudCameraFound){
            	if(jArray != null && jArray.length() != 0){
            		for(int i=jArray.length(); i > 0; i--){
            			jArray.put(i,jArray.get(i-1));
            		}
            	}
            	jArray.put(0, jArrayIn.get(0));
            	JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
            	
            	
            }else{
            	if(jArray != null && jArray.length() != 0){
            		for(int i=jArray.length(); i > 0; i--){
            			jArray.put(i,jArray.get(i-1));
            		}
            	}
            	jArray.put(0, jArrayIn.get(0));
            	JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
            	
            }            
            
			
			return true;
			
		}catch(JSONException e) {
			e.printStackTrace();
			
		}
		return false;
	
	}
	
	/**
	 * Returns the saved password for the camera ID, matched after the prefix is stripped; the
	 * first match wins, and "" is returned when there is no match or the JSON is bad.
	 */
	String getCloudCameraPasswordFromSharedPreferenceByID (String id)	{		
		
		String Password="";
		try {	
			String ID_PJ_Prefix =getString(R.string.ID_PJ_Prefix);
			String 	strCameraID =id;
			String	CameraID="";
			
			if (strCameraID.startsWith(ID_PJ_Prefix)){
				CameraID = strCameraID.substring (ID_PJ_Prefix.length(), strCameraID.length());
			}else{
				CameraID=strCameraID;	
			}
			
			
			
			JSONArray jArray			= new JSONArray();
            

			jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
			Log.i("ModaLog", "jArray: "+jArray);
			
			
        	
        
            
            if(jArray != null && jArray.length() != 0){
                for(int i=0; i < jArray.length(); i++){
                	String 	itemCtrlCmdID		= jArray.getJSONObject(i).getString("CameraID");
                  	String 	itemCtrlCmdPassword	= jArray.getJSONObject(i).getString("Password");
                  	if(itemCtrlCmdID.equals(CameraID)){
                  		Password = itemCtrlCmdPassword;
                  		return Password;
                  	}
            	}

            }
			
		}catch(JSONException e) {
			e.printStackTrace();
			
		}
		return Password;
	
	}
	
	
	
	
	/**
	 * Returns the password of the first saved entry whose name matches exactly, or "" when there
	 * is none or the JSON is bad.
	 */
	String getCloudCameraPasswordFromSharedPreferenceByName (String name)	{		
		
		String Password="";
		
		try {	
			String	strCameraName =name;
			
			
			
			JSONArray jArray			= new JSONArray();
            

			jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
			Log.i("ModaLog", "jArray: "+jArray);
			
			
        	
        
            
            if(jArray != null && jArray.length() != 0){
                for(int i=0; i < jArray.length(); i++){
                	String	itemCtrlCmdName		= jArray.getJSONObject(i).getString("CameraName");
                  	String 	itemCtrlCmdPassword	= jArray.getJSONObject(i).getString("Password");
                  	if(itemCtrlCmdName.equals(strCameraName)){
                  		Password = itemCtrlCmdPassword;
                  		return Password;
                  	}
            	}

            }
			
		}catch(JSONException e) {
			e.printStackTrace();
			
		}
		return Password;
	
	}
	
	private void saveLogcatToFile() {
	    // Starts a logcat process only when the application holds none, writing to a file named
	    // after the app and the current time on external storage; the process is kept in the
	    // application so later calls reuse it.
	    process = mSmartphoneApplication.getLogcatProcess();
	    if (process == null) {
	    // open logcat for debug
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        Date curDate = new Date(System.currentTimeMillis());    
        String timestamp = formatter.format(curDate);
	    
	    String fileName = getString(R.string.app_name)
	    + "_" + timestamp + ".log";
	    File outputFile = new File(Environment.getExternalStorageDirectory(),
	    fileName);    
	    Log.d("ModaLog", "logcat file:" + outputFile.getAbsolutePath());
	    try {
	    ProcessBuilder pb = new ProcessBuilder("logcat", "-v", "threadtime",
	    "-f", outputFile.getAbsolutePath());
	    pb.redirectErrorStream(true);
	    process = pb.start();   
	    mSmartphoneApplication.setLogcatProcess(process);
	    } catch (IOException e) {
	    e.printStackTrace();
	    }
	}
	}
	
	void SetupStatusRunnable(){
		
		// Status loop body. Each runLoop reloads the saved cameras, marks all unknown and asks the
		// session for their status ten at a time. It orders the results online first, then
		// offline, and schedules the handler to show them after 100 ms. It does nothing while
		// there is no session.
		statusRunnable = new BusyRunnable(10000){
        	@Override
        	protected void runLoop() throws InterruptedException {
        		
        		if (m_CameraComm != null){
        			String cameraID[] = {"","","","","","","","","",""};
        			String cameraStatus[] = new String[10];
        			try {
        				JSONArray jArray = new JSONArray();    				
        				jArray			 = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
	        			Log.i("ModaLog", "statusRunnable, jArray: "+jArray);
	        			if(jArray != null && jArray.length() != 0){
	        				mCloudCameraListTmp2.clear();	                    	
		                    for(int i=0; i < jArray.length(); i++){
		                    	String 	itemCtrlCmdID			= jArray.getJSONObject(i).getString("CameraID");
		                    	String	itemCtrlCmdName			= jArray.getJSONObject(i).getString("CameraName");
		                    	String	itemCtrlCmdPass			= jArray.getJSONObject(i).getString("Password");
		                    	CloudCamera cam = new CloudCamera();
		                    	cam.setID(itemCtrlCmdID);
		                    	cam.setName(itemCtrlCmdName);	
		                    	cam.setPass(itemCtrlCmdPass);
		                    	cam.setIP("127.0.0.1");	                            	
		                    	cam.setHttpPort("8080");
		                    	cam.setStatus(Constants.CLOUD_CAMERA_STATUS.UNKNOWN);
		                    	mCloudCameraListTmp2.add(cam);
		                    }
	        			
	        			Log.i("SeanLog", "Sean statusRunnable, jArray len: "+jArray.length());
	        			// query the status in batches of ten cameras
	        			for(int i=0; i < jArray.length(); i++){
	                    	
	                    	// Cameras are queried as "C", the prefix and the ID, in slots i % 10
	                    	// of a batch of ten.
	                    	String 	itemCtrlCmdID			= "C"+getString(R.string.ID_PJ_Prefix)+jArray.getJSONObject(i).getString("CameraID");
	                    	cameraID[i%10] = itemCtrlCmdID;
	                    	// A batch is sent when slot 9 is filled or the last camera is reached,
	                    	// with the unused slots blanked. With 13 cameras, the batch at i = 9
	                    	// covers 0 to 9, and the one at i = 12 covers 10 to 12 with slots 3 to
	                    	// 9 empty, each written back to index i - i % 10 + j.
	                    	if(i%10==9 || i==jArray.length()-1){
	                    		
	                    		for(int j=(i%10)+1;j<10;j++){
	                    			  cameraID[j] = "";
	                    		}
	                    		
	                    		try {
	                    			if (m_CameraComm != null && m_CameraComm.GetCamerasStatus(cameraStatus, cameraID))
	                    			{
	                    				for(int j=0;j<=i%10;j++){
	                    					  Log.i("ModaLog", "camera["+j+"]:"+cameraID[j]+", status:"+cameraStatus[j]);
	                    					  // Only the text "online" counts as online; any other
	                    					  // reply is offline.
	                    					  Constants.CLOUD_CAMERA_STATUS status = cameraStatus[j].equals("online")?Constants.CLOUD_CAMERA_STATUS.ONLINE:Constants.CLOUD_CAMERA_STATUS.OFFLINE;
	                    					  mCloudCameraListTmp2.get(i-(i%10)+j).setStatus(status);
	                    				}
            						}
								} catch (InterruptedException e) {
									e.printStackTrace();
									// The interruption is passed on, so the interrupt sent by the
									// stop code ends the loop.
									throw e;
								}
	        					
	                    	}
		                    
		                }		               
	        			
	        			// online cameras first, then offline ones
	        			mCloudCameraListTmp.clear();
	        			// Entries still unknown, because their batch query failed, are left out of
	        			// the shown list.
	        			for(int i=0; i < jArray.length(); i++){
	        				if(mCloudCameraListTmp2.get(i).getStatus()==Constants.CLOUD_CAMERA_STATUS.ONLINE)
	        					mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
	        			}
	        			for(int i=0; i < jArray.length(); i++){
	        				if(mCloudCameraListTmp2.get(i).getStatus()==Constants.CLOUD_CAMERA_STATUS.OFFLINE)
	        					mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
	        			}
	        			
	        			if (m_CameraComm != null){
	        			    // The list is shown through the handler, because views may only be
	        			    // changed on the main thread.
	        			    setTimerTask(TIMER_UPDATE_CLOUD_CAMERA_LIST, 100);
		                }
	        			}
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
	        		
        		}// end of if (m_CameraComm != null)
        		                     		
        	}//end of runLoop
        };    // end of statusRunnable
        
	}
	
	void appWithCameraNotMatchFrom_ModelPN(){
		
		try {
			
			mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT);			
			
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (InvalidNetworkException e) {
			e.printStackTrace();
		}
		
		mSmartphoneApplication.logout();
				
		ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CannotConnectCamera), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {            	
            	dialog.cancel();
            	if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
            		exitConnectOrigAP();
        		}
        		mSmartphoneApplication.stopBackgroundService();

    			Intent startMain = new Intent(Intent.ACTION_MAIN);
    	        startMain.addCategory(Intent.CATEGORY_HOME);
    	        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        startActivity(startMain);
    	        
    			System.exit(0);
            }
        });
		
		
	}	

	private void callLogOutApi() {
		// Logs the camera out and ends the app. Whether the remote logout succeeds or fails, the
		// application logs out and shows the cannot-connect alert. Its OK rejoins the original
		// network in direct mode, stops the background service, goes to the home screen and ends
		// the process.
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
				// Scans are also ignored while bStopScan is set.
				if (!isScanByApp || bStopScan) {
					// ignore scan result from system background scanning
					return;
				}

				// Results arrived, so the 20 s refresh check is not needed.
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

				// The connected network goes first, marked connected, and counts as a camera
				// access point only when its SSID starts with the prefix.
				if (mWifi.isConnected()) {
					if(wifiInfo.getSSID() != null){
						CameraAP cameraAP = new CameraAP();
						String ssid = wifiInfo.getSSID();
						if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){
							ssid = ssid.substring(1,ssid.length()-1);
						}
						Global_ssid=ssid;
						cameraAP.setSSID(ssid);			
						cameraAP.setMac(wifiInfo.getMacAddress());
						cameraAP.setRssi(wifiInfo.getRssi());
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

					// Only camera SSIDs are added, and the connected one is skipped because it is
					// already first.
					if(scanResult.get(i).SSID.indexOf(getString(R.string.ID_PJ_Prefix)) == 0){
						bFoundU2 = true;
						
						String ssid = wifiInfo.getSSID();
						if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){
							ssid = ssid.substring(1,ssid.length()-1);
						}
						
						if(ssid == null || !ssid.equals(scanResult.get(i).SSID) || !mWifi.isConnected()){
							CameraAP cameraAP = new CameraAP();
							cameraAP.setSSID(scanResult.get(i).SSID);
							cameraAP.setMac(scanResult.get(i).BSSID);
							cameraAP.setRssi(scanResult.get(i).level);
							cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
							cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
							
							
							// keep the list sorted by signal strength, after the connected AP
							boolean isInserted = false;
							// Insertion starts after the connected entry. With [connected -40, A
							// -60, B -75] and a new entry at -70, -70 is not above -60 but is
							// above -75, giving [connected, A, new, B].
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
				mCameraAPList.clear();
				for (int i = 0; i < mCameraAPListTmp.size(); i++) {
					mCameraAPList.add(mCameraAPListTmp.get(i));
				}
				Log.d("ModaLog", "Debuglog: mCameraAPList.size():"+mCameraAPList.size()+" mCameraAPList:"+mCameraAPList);
				mCameraAPAdapter.setCameraAPList(mCameraAPList);
				mCameraAPAdapter.notifyDataSetChanged();
				

				showCameraAPListLayout();
				
				// With no camera network in range, the not-found layout is shown.
				if (!bFoundU2) {
					toNotFoundCameraHandle();
				} 
				
				if (!bStopScan) {
					// The next scan starts 10 s after this one began, plus 100 ms: results 4000 ms
					// after the start give a wait of 6100 ms; results after 10 s give 100 ms.
					long time = System.currentTimeMillis()-timeStartScan;
					if (time < 10000L) {

						setTimerTask(TIMER_SCAN_WIFI,(int)(10000L-time + 100L));
					}else{
						setTimerTask(TIMER_SCAN_WIFI,100);
						
					}
				}
			
			} else if (action.equals(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

				NetworkInfo nwInfo = intent.getParcelableExtra (android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);
				wifiInfo = wifiManager.getConnectionInfo();
				Log.i("ModaLog", "Debuglog: WiFiReceiver State: " + nwInfo.getState() + ", isConnected: " + nwInfo.isConnected() + ", ssid: " + wifiInfo.getSSID());
				if(NetworkInfo.State.CONNECTED.equals(nwInfo.getState())){
					// A CONNECTED event right after the connect timeout is ignored once.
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
										// Only a connect started by a tap logs in: the failure
										// timer is cancelled, and 1500 ms later the finder layout
										// is shown and the login starts with the connected SSID.
										if(isConnectByApp){
											if(timerConnect!=null){
												timerConnect.cancel();
												timerConnect = null;
											}
											isConnectByApp = false;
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
						if (nwInfo.isConnected() && wifiInfo.getSSID() != null) {
							String ssid = wifiInfo.getSSID();
							if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){
								ssid = ssid.substring(1,ssid.length()-1);
							}
							
							// The matching list entry is marked as connecting.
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
					// Any other network state turns a first entry that is disconnecting into
					// disconnected.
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
				// Only gives a readable state name for the log; AUTHENTICATING is matched by its
				// name.
				if(state == SupplicantState.ASSOCIATED ){
					statePrint = "ASSOCIATED";
				}
				else{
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
					if (dialog != null){
						Log.e("ModaLog", "Debuglog: dialog.isShowing(): "+dialog.isShowing()+" bWifiKey_ErrorStatus="+bWifiKey_ErrorStatus);
						if (!dialog.isShowing() && bWifiKey_ErrorStatus==false && WifiKeyErrorStatusCount >= 1) {
						bWifiKey_ErrorStatus = true;
						if (timerConnect != null) {
							timerConnect.cancel();
							timerConnect = null;
						}
							ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_IncorrectPassword), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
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

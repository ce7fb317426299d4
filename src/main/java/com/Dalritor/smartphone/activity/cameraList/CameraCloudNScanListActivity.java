package com.Dalritor.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.setup.AddCloudCameraActivity;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CloudCamera;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.pojo.PhotoRList;
import com.Dalritor.smartphone.pojo.VideoRList;
import com.Dalritor.smartphone.rtsp.BusyRunnable;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;
import com.ozvision.api.OsnTunnelApi;
import java.util.List;
import java.util.Timer;

/**
 * Camera list screen with two tabs: Direct, which lists camera Wi-Fi access points found by
 * scanning, and Cloud, which lists cloud cameras. It also receives CameraComm events and log
 * messages.
 */
public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

    public static String Global_ssid;
    public static String Global_password = "";
    /**
     * These static flags are shared across all instances of this activity and stay set after it is
     * destroyed.
     */
    public static boolean bDisconnectByAP = false;
    public static boolean bWifiKey_OpenStatus = true;
    public static boolean bWifiKey_ErrorStatus = false;
    public static final int ADD_CLOUD_CAMERA = 100;
    private static String prefix;
    public static String gSharePreferencePassword = "";
    public static Context gContext;
    public static long timeStartScan = 0;
    public static long timeStartConnect = 0;
    public static String gSsid;
    public static boolean bStopScan = false;
    public static int WIFI_STATE_DISABLED = 1;
    public static int WIFI_STATE_ENABLED = 3;
    private final static String mModelTypeR40 = "R40";
    private final static String mModelTypeR50 = "R50";
    private final static String mModelTypeR60 = "R60";
    private final static String mPnR40_A04 = "A04";
    static final int mfwForH264Ver = 695;
    private static boolean bH264Path = true;
    private static long startTime;
    private static long currentTime;

    public static final String CAMERALIST = "CAMERALIST";
    private static final String TAG = "CameraCloudNScanListActivity";
    private static WifiManager wifiManager;
    private static PowerManager.WakeLock wakeLock;

    private List<CameraAP> mCameraAPListTmp;
    private List<CameraAP> mCameraAPList;
    private List<CloudCamera> mCloudCameraListTmp;
    private List<CloudCamera> mCloudCameraListTmp2;
    private List<CloudCamera> mCloudCameraList;
    private List<Camera> mCameraList;
    private CameraAPAdapter mCameraAPAdapter;
    private CloudCameraAdapter mCloudCameraAdapter;
    private Camera mCamer;
    private CameraAP mCameraAP;
    private CloudCamera mCloudCamera;
    private WifiInfo wifiInfo;
    private LoginResponse mLoginResponse;
    private BaseResponse mBaseResponse;
    private boolean bGotoCloudPreview = false;
    private boolean bCheckingCloudCamera = false;
    private boolean bInCloudMode;
    private CameraService mCameraService;
    private WifiReceiver receiverWifi;
    List<ScanResult> scanResult;
    private Handler handler;
    private Dialog dialog;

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

    private boolean m_Initialized = false;
    private boolean m_Connecting = false;
    private boolean m_Scanning = false;
    private boolean m_Error = false;
    private boolean m_Connected = false;
    private boolean m_InPreview = false;
    /**
     * Fixed 500-byte receive buffer.
     */
    private byte[] m_RecevedRawData = new byte[500];
    private Thread statusThread = null;
    private BusyRunnable statusRunnable = null;

    private Timer timerRefresh;
    private Timer timerCheckMobileCountry;
    private SmartphoneApplication mSmartphoneApplication;
    private Button mHelp;
    private Button mRescan;
    private Button mRefresh;

    private boolean bCannotConnectCloudServer = false;
    private TextView tvCannotAccessInternet;

    private ToggleButton mCloudMode;
    private ToggleButton mDirectMode;
    private Button mRefreshCloud;
    private Button mAddCloud;

    private boolean bConnectCameraTimeout = false;
    private boolean bCheckCloudCameraStatus = true;
    private OsnTunnelApi tunnelApi = null;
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

    private int loadRevolutionImagCount;
    private boolean revolutionState;
    private boolean cancelCameraThum;
    private boolean isKeyback;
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
    private int iconCnt;// get the count of icon which is getted
    private Timer timerConnect;
    private Timer timer;
    private TextView tvVersion;
    private TextView tvVersionNum;
    private long nStartClickVersionTime = 0;
    private int nCountClickVersion = 0;
    private boolean isApplyRefresh = true;
    /**
     * Values are in milliseconds: 6 * 1000 = 6000 ms (6 s).
     */
    private int cameraLoadingTime = 6 * 1000;
    /**
     * In milliseconds: 10 * 1000 = 10000 ms (10 s).
     */
    private int autoSeachCameraTime = 10 * 1000;

    private Handler myHandlerReleaseWakeLock = new Handler();
    private boolean isClickingRefresh = false;
    private boolean isClickingRefreshCloud = false;
    private boolean isScanByApp = false;
    private int TOTAL_ICON_CNT = 1000;
    private boolean isFinderWorking = false;
    private boolean isConnectByApp = false;
    private int idxCurrentViewer = -1;
    private String mPowerFrequencyInMobileLocale = null;
    private String countrySetting = null;
    private String countryTelephony = null;
    private String countrySim = null;
    private String countryGPS = null;
    private String countryNetwork = null;
    private boolean bWiFiConnectionTimeout = false;
    private String initLayout = "DIRECT";
    CameraComm.CameraStatus atcCameraStatus;
    long atcGetCameraCurrectStateTime = 0;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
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
            // Clears these flags before rescanning so the new scan is treated as user-started, not
            // as part of an app-driven connect or refresh.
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
            showDirectLayout();
            isClickingRefresh = false;
            setTimerTask(3, 20000);

        }
    };


    private final View.OnClickListener onClickAddCloudBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent();
            in.setClass(CameraCloudNScanListActivity.this, AddCloudCameraActivity.class);
            // The request code ADD_CLOUD_CAMERA (100) identifies this result when it comes back to
            // onActivityResult.
            startActivityForResult(in, ADD_CLOUD_CAMERA);
        }
    };

    private final View.OnClickListener onClickRefreshCloudBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores the click while a cloud camera check is already running, so two status
            // refreshes never overlap.
            if (!bCheckingCloudCamera) {
                showConnectorLayout();
                goRefreshATCCloudCameraStatus();
            }
        }
    };




    private final View.OnClickListener onClickRefreshBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i(TAG, "onClick");

        }
    };

    /**
     * Releases the wake lock, then removes any further pending posts of this same runnable from
     * the handler, so a second scheduled release does not run again later.
     */
    private Runnable mReleaseWakeLockRunnable = new Runnable() {
        @Override
        public void run() {
            releaseWakeLock();
            if (mReleaseWakeLockRunnable != null) {
                myHandlerReleaseWakeLock.removeCallbacks(mReleaseWakeLockRunnable);
            }

        }

    };


    /**
     * Unchecks both tabs. Until one is chosen, every mode-guarded show method does nothing.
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

    private void showCloudLayout() {
        // The toggles are set first for the same reason: showConnectorLayout and
        // showCloudCameraListLayout check mCloudMode.
        mCloudMode.setChecked(true);
        mDirectMode.setChecked(false);
        Log.d("ModaLog", "CameraCloudNScanListActivity showCloudLayout m_Connecting:" + m_Connecting);
        // While a cloud connection is in progress, the "Connecting" view is shown instead of a
        // list that may be stale.
        if (m_Connecting) {
            showConnectorLayout();
        } else {
            showCloudCameraListLayout();
        }
        tabLL_cloud.setVisibility(View.VISIBLE);
        tabLL.setVisibility(View.GONE);
    }

    private void showDirectLayout() {
        // The toggles are set before choosing a sub-layout because showScannerLayout and
        // showCameraAPListLayout check mDirectMode and do nothing if it is unchecked.
        mDirectMode.setChecked(true);
        mCloudMode.setChecked(false);
        Log.d("ModaLog", "CameraCloudNScanListActivity showDirectLayout m_Scanning:" + m_Scanning + ",wifiManager.isWifiEnabled():" + wifiManager.isWifiEnabled());
        // The scanner view is shown only while a scan is running and Wi-Fi is on. If Wi-Fi is off,
        // the AP list is shown instead, and it prompts the user to turn Wi-Fi on.
        if (m_Scanning && wifiManager.isWifiEnabled()) {
            showScannerLayout();
        } else {
            showCameraAPListLayout();
        }
        tabLL.setVisibility(View.VISIBLE);
        tabLL_cloud.setVisibility(View.GONE);
    }

    private void showCameraAPListLayout() {
        // Does nothing unless the Direct tab is checked, so callers must set the toggle state
        // before calling.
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
            // The footer is shown only when there is at least one entry. It stays INVISIBLE rather
            // than GONE so the layout keeps its space.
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
        if (mCloudMode.isChecked()) {
            // When the cloud server cannot be reached, the list and footer are hidden and only the
            // no-internet message is shown.
            if (bCannotConnectCloudServer) {
                tvCannotAccessInternet.setVisibility(View.VISIBLE);
                mCloudCameraListView.setVisibility(View.INVISIBLE);
                footer.setVisibility(View.INVISIBLE);
            } else {
                tvCannotAccessInternet.setVisibility(View.INVISIBLE);
                mCloudCameraListView.setVisibility(View.VISIBLE);
                // The footer follows the same rule as the Direct list: it is visible only when the
                // cloud list is non-empty.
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
     * Not guarded by a tab state, so this always switches the view to the plain camera list.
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

    /**
     * Shown only on the Direct tab. It reuses the finder area with the "Scanning" text.
     */
    private void showScannerLayout() {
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

    /**
     * Shown only on the Cloud tab. It reuses the finder area with the "Connecting" text.
     */
    private void showConnectorLayout() {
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
     * Same finder area as the scanner and connector views, but the loading text is hidden and the
     * call is not tied to a tab.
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
        super.onCreate(savedInstanceState);

        Log.checkIfLog(this, getString(R.string.app_name));
        prefix = getString(R.string.ID_PJ_Prefix);

        setContentView(R.layout.page_camera_cloud_and_scan_list);
        // The application context, not the activity, is stored in this static field so the static
        // reference does not keep this activity alive.
        gContext = getApplicationContext();
        mSmartphoneApplication = (SmartphoneApplication) getApplication();
        mCameraService = mSmartphoneApplication.getCameraService();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The layout methods read wifiManager.isWifiEnabled(), so this must be assigned before any
        // of them can run.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        receiverWifi = new WifiReceiver();
        // Listens for scan results, network state changes and supplicant state changes. Scan
        // results arrive asynchronously through this receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(receiverWifi, intentFilter);
        com.gt.common.util.Log.loggable = false;
        setUpView();
        setCameraView();
        timer = new Timer();
        getScreenSizeandDensity();

        if (mSmartphoneApplication.getIsDebug()) {
            MyToast.makeText(getApplicationContext(), "DEBUG- debug option is ON", Toast.LENGTH_SHORT).show();
        }
    }

}

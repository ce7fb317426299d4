package com.Dalritor.smartphone.activity.preview;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.Constants.RemoteControlAction;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.item.ItemButton;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.AP3;
import com.Dalritor.smartphone.pojo.APList;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.pojo.ErrorResponse;
import com.Dalritor.smartphone.pojo.GoCloudInfo;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.pojo.RemoteControlResponse;
import com.Dalritor.smartphone.rtsp.PCMU;
import com.Dalritor.smartphone.rtsp.RTPPacket;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.service.WindowOrientationService;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.DateUtil;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.MemoryStatus;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Dalritor.smartphone.util.TouchEventProcess;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import org.apache.http.util.ByteArrayBuffer;

public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback {
    private SmartphoneApplication mSmartphoneApplication;
    private PhoneMainActivity mPhoneMainActivity;
    private ImageView mCamerView;
    private LinearLayout mllCtrl_4in1;

    /**
     * These flags are static, so their values are shared by every instance and survive the
     * activity being recreated.
     */
    private static boolean mScreenButton_ProgressbBarFlag = false;
    static boolean is4in1TcpStreamFlag;

    private static Bitmap bitmap;
    private static Bitmap bitmapClr;
    static byte[][] VBuf;

    /**
     * Frame delays in milliseconds are roughly 1000 / fps. For example, 1000 / 30 ≈ 33 and 1000 /
     * 15 ≈ 66.
     */
    final int SLEEP_FPS30 = 33;
    final int SLEEP_FPS15 = 66;
    final int SLEEP_FPS10 = 100;
    final int SLEEP_FPS05 = 200;

    boolean bStreamChangeFlag=false;
    boolean enable_saveImageFlag=false;
    int streamWidth=848;
    int streamHeight=480;

    // streaming buffer queue
    int[] VBufLen = new int[3];
    boolean[] VBufFull = new boolean[3];
    /**
     * 2764854 equals 1280 * 720 * 3 + 54, and 3686454 equals 1280 * 720 * 4 + 54.
     */
    final long newByteArraySize = 2764854L;
    final long bitmapARGBByteArraySize = 3686454L;
    final int divisionFactor = 3;
    float BMP_TempMAXNUM = 5.0F;
    int BmpDecIndex = 0;
    int BmpDrawIndex = 0;
    int lastBmpDrawIndex = -1;
    int curBmpQueueLength = 0;
    private int JD_count = 0;
    final int FEEDBACK_PERIOD = 6;
    final int RESTART_RTSP_TIME = 20;
    private int iStreamDrawDelayTime = 33;
    private Handler mDrawImgHandler = new Handler();
    private String strEventShow = "";
    final String WQVGA_STREAM = "<STREAM>RTP_H264_WQVGA</STREAM>";
    final String WVGA_STREAM = "<STREAM>RTP_H264_WVGA</STREAM>";

    private boolean isScanByApp = false;
    private boolean isFinderWorking = false;

    // streaming statistics
    private int bitRate = 0;
    private long byteCount = 0L;
    private long byteCountPrevious = 0L;
    private int videoFrameReceivedRate = 0;
    private int videoFrameUsefulRate = 0;
    private int videoFrameDecodedRate = 0;
    private int videoFrameBitmapRate = 0;
    private int videoFrameRenderRate = 0;
    private int videoFrameRateIsZeroCount = 0;
    private int videoFrameReceivedCount = 0;
    private int videoFrameUsefulCount = 0;
    private int videoFrameDecodedCount = 0;
    private int videoFrameBitmapCount = 0;
    private int videoFrameRenderCount = 0;
    private int videoDataIsZeroCount = 0;

    private boolean mAudioEnableFlag = true;
    private boolean mVideoEnableFlag = true;
    private Bitmap photobitmap = null;
    private boolean isApplyRefresh = true;
    private int cameraLoadingTime = 6000;
    private int autoSeachCameraTime = 10000;

    private ImageView[] mCamerView4in1 = new ImageView[4];
    private ImageView[] mCamerNotFound4in1 = new ImageView[4];
    boolean bSavePhotoToMobileOK = false;
    private long nStartClickBackTime = 0;
    private int nCountClickBack = 0;

    /**
     * It is can change tab or not
     */
    private boolean canChangeTabFlag = false;
    private boolean isClickVideo;//is clicked video
    private boolean isClickCamera;//is clicked camera

    private boolean isStreamChangeflag = true;
    private boolean isGoQuadView = false;
    private boolean b4in1 = false;
    private boolean breverser_flag = false;
    private boolean breverser4in1temp_flag = false;
    private boolean notAllowOrientation = false;

    private boolean allowStartRestartCountFlag = false;

    private boolean setSavePhoto2Filepathflag = false;

    private static CecFFMPEG ntilCodec;

    private int cloudErrorCode = 0;

    private boolean startCamera;//is clicked start camera
    private boolean isClickVideoStop;//is clicked stop video
    private boolean bSndLoadedCapture = false;
    private SoundPool soundPool = null;
    private boolean receiveBroadcast;//is received broadcast

    private Dialog dialog;

    private boolean isFlushAudioTrackFlag = false;
    private int mVideoStatu = 0;
    private int mLoopRecStatu = 0;
    private int mAudioStatu = 0;
    private int mMuteStatu = 0;
    private int time_timer = 0;
    private int time_timer_temp = 0;
    private int rtc_timer = 0;
    private boolean isFirstEnterRecordTimer = false;
    private boolean isFirstEnterRecord2PhoneTimer = false;
    private boolean isFirstEnterRtcCountTimer = false;
    private boolean loadCameraStatu = true;
    private boolean isDevDefaultLandScapeMode = false;

    private boolean ischangeTab;
    private boolean startRecord = false;//is clicked record button

    private int isPressVideoCount = 0;
    private int isPressVideoStopCount = 0;
    private int isPressLoopCount = 0;
    private int isPressLoopStopCount = 0;
    private int isPressInvertCount = 0;
    private int isPressInvertStopCount = 0;
    private int isPressMuteCount = 0;
    private int isPressMuteStopCount = 0;
    private int isPressAudioCount = 0;
    private int isPressAudioStopCount = 0;

    boolean firstenter4invertflag = false;

    private int cur4in1 = 0;
    private Bitmap[] bitmap4in1 = new Bitmap[4];
    private int rotate = 0;//Stream rotate

    // quad view index maps
    int[] map4in1_R1 = {1, 3, 0, 2};
    int[] map4in1_R3 = {2, 0, 3, 1};

    /**
     * 104857600 bytes is 100 * 1024 * 1024 (100 MiB), and 20971520 bytes is 20 MiB.
     */
    final int minReserveStorageSpace = 104857600;
    final int minForPhotoReserveStorageSpace = 20971520;

    String AP2StationPassword = "";
    int mAP2StationStatusCount = 0;

    int nStreamingAudioChannels = 2;

    private boolean bSndLoaded2WayAudio = false;
    private boolean bSndLoadedRecord = false;

    /**
     * Tab changes are refused while any capture, audio, recording, quad-view control or
     * rotated-stream state is active. Only the startCamera branch records the request in
     * ischangeTab; every other busy branch just logs and drops it.
     */
    private BroadcastReceiver ChangeTabReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stays false until mMyCanChangeTabRunnable runs, so tab requests that arrive before
            // then are ignored.
            if (canChangeTabFlag) {
                if (isClickVideo && !startRecord) {
                    Log.i("ModaLog", "ChangeTabReceive isClickVideo:" + isClickVideo + " startRecord:" + startRecord);
                } else if (b4in1 && mllCtrl_4in1.getVisibility() == View.VISIBLE){
                    Log.i("ModaLog", "ChangeTabReceive b4in1: " + b4in1 + " mllCtrl_4in1.getVisibility(): " + mllCtrl_4in1.getVisibility());
                } else if (is4in1TcpStreamFlag) {
                    Log.i("ModaLog", "ChangeTabReceive is4in1TcpStreamFlag: " + is4in1TcpStreamFlag);
                } else if (mScreenButton_ProgressbBarFlag) {
                    Log.i("ModaLog", "ChangeTabReceive mScreenButton_ProgressbBarFlag: " + mScreenButton_ProgressbBarFlag);
                } else if (startAudio) {
                    Log.i("ModaLog", "ChangeTabReceive startAudio: " + startAudio);
                } else if (startRecord) {
                    Log.i("ModaLog", "ChangeTabReceive startRecord: " + startRecord);
                } else if (startCamera) {
                    Log.i("ModaLog", "ChangeTabReceive startCamera: " + startCamera);
                    ischangeTab = true;
                } else if (isClickCamera || isClickVideoStop) {
                    Log.i("ModaLog", "ChangeTabReceive isClickCamera: " + isClickCamera + " isClickVideoStop: " + isClickVideoStop);
                } else if (mSmartphoneApplication.getRecord2MobileState()) {
                    Log.i("ModaLog", "ChangeTabReceive Record2MobileState:" + mSmartphoneApplication.getRecord2MobileState());
                }
                else if (rotate == 1||rotate == 3){
                    // no tab change while the stream is rotated
                }
                else {
                    Log.i("ModaLog", "ChangeTabReceive changeTab()");
                    mPhoneMainActivity.changeTab();
                }
            }
        }
    };
    boolean previewIsRecordingstatus = false;
    private RelativeLayout[] mCamerView4in1Layout_RL = new RelativeLayout[4];

    private int current4in1_Index = 0;
    private int totalCams = 4;
    private int cntGetCameraStatusFail = 0;

    private int rtc_loop = 0;
    private boolean isRecordOver30MinFlag = false;
    private boolean loadCameraStatu4in1 = true;
    private int timer2phone = 0;
    private Handler myHandlerReleaseJNI = new Handler();

    /**
     * startAudio is static like the flags above, so its state also persists across instances.
     */
    private static boolean startAudio;

    private final ReentrantLock lock, lock2;
    private final Condition notRead, notWrite;
    private String strResolution;
    private float degree;
    private static String country = "";
    private static String mFwVer;
    private static String mModelType;
    private static String mPnVer;

    /**
     * The two locks each own one condition, notRead on lock and notWrite on lock2. A wait or
     * signal on either condition must be done while holding its own lock.
     */
    public Preview8Activity() {
        lock = new ReentrantLock();
        notRead = lock.newCondition();
        lock2 = new ReentrantLock();
        notWrite = lock2.newCondition();
        audio_recorder = null;
        // receiveBroadcast is always recorded. The handling itself runs now only when no dialog
        // exists or the existing one is hidden; otherwise it is left for later.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("ModaLog", "Debuglog: callAutoLoginCameraApi broadcastReceiver onReceive");
                receiveBroadcast = true;
                if (dialog != null) {
                    if (!dialog.isShowing()) {
                        dealWithReceiver_2();
                    }
                } else {
                    dealWithReceiver_2();
                }
            }
        };
        strResolution = null;
        done = false;
        cntViewFreeze = 0;
        camViewHeight = 0;
        camViewWidth = 0;
        oldViewWidth = 0;
        oldViewHeight = 0;
        degree = 0.0F;
        // Posting this runnable later is what opens the tab-change gate checked in
        // ChangeTabReceive.
        mMyCanChangeTabRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i("ModaLog", "RTSP canChangeTabFlag!!!");
                canChangeTabFlag = true;
            }
        };
        // The view is cleared before the bitmaps are recycled, so it never draws a recycled
        // bitmap. The static bitmaps and codec are nulled after release so that later code sees
        // them as gone rather than reusing them.
        mReleaseJNIRunnable = new Runnable(){
            @Override
            public void run() {
                Log.d("ModaLog", "Debuglog: onPause bitmap:" + bitmap + " bitmapClr:" + bitmapClr + " VBuf:"+VBuf);

                mCamerView.setImageBitmap(null);
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                if (bitmapClr != null) {
                    bitmapClr.recycle();
                    bitmapClr = null;
                }

                // ntilCodec is static and nulled here, so this runnable must not run twice without
                // the codec being created again in between.
                ntilCodec.CFFMPEGRelease();
                ntilCodec = null;

                releaseStreamingBuffer(true);
                // Removes any further pending copies of this runnable, so the release happens once
                // per posting.
                if (mReleaseJNIRunnable != null)
                    myHandlerReleaseJNI.removeCallbacks(mReleaseJNIRunnable);
            }

        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSmartphoneApplication = (SmartphoneApplication) getApplication();
        mPhoneMainActivity = getPhoneMainActivity();
        // Media is saved under DCIM in a folder named by the mediafolder_label string resource.
        SAVEFILE_PATH = Environment.getExternalStorageDirectory().getPath()
                + "/DCIM/" + getResources().getString(R.string.mediafolder_label);
        Log.i("ModaLog", "Preview8Activity onCreate country:" + country + ",FromCameraScanList2Preview:"
                + mSmartphoneApplication.getFromCameraScanList2Preview());
        // An empty country is filled from the device locale only when the user arrived from the
        // scan list. Otherwise the activity returns to the camera list, closes itself and its
        // parent, and skips the rest of setup.
        if (country.equals("") && mSmartphoneApplication.getFromCameraScanList2Preview()) {
            country = Locale.getDefault().getCountry();
        } else if (country.equals("") && !mSmartphoneApplication.getFromCameraScanList2Preview()) {
            // no country known yet: go back to the camera list
            country = "";
            Intent in = new Intent();
            in.setClass(this, CameraCloudNScanListActivity.class);
            // CLEAR_TOP removes activities above an existing camera list instance, so the back
            // stack does not keep this preview.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mPhoneMainActivity.startActivity(in);
            finish();
            mPhoneMainActivity.finish();
            return;
        }
        getScreenSizeandDensity();
        getMaxHeapSizePerApp4Device();
        isTablet(this);
        isICSorHigher = SmartphoneUtil.isOSVerICSorHigher();
        mSmartphoneApplication.setPhoneMainActivity(mPhoneMainActivity);
        mFwVer = mSmartphoneApplication.getFwVersion();
        mModelType = mSmartphoneApplication.getModel();
        mPnVer = mSmartphoneApplication.getPn();
        firstenter4invertflag = true;
        // Arriving from the scan list resets the quad-view selection and all cached camera lists,
        // so no state from an earlier session is carried over.
        if (mSmartphoneApplication.getFromCameraScanList2Preview()) {
            cur4in1_Sel = 0;
            cur4in1_SelTemp = 0;
            mCameraListtemp = null;
            mCameraList = null;
            mCfgCameraList = null;
            mCameraList4in1Status = null;
            Log.i("ModaLog", "Debuglog: Preview8Activity onCreate() getFromCameraScanList2Preview:"
                    + mSmartphoneApplication.getFromCameraScanList2Preview());
        }
        // bH264Path mirrors the application setting each time the activity is created.
        if (mSmartphoneApplication.getH264Path()) {
            bH264Path = true;
        } else {
            bH264Path = false;
        }
        Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo()
                + " bH264Path=" + bH264Path);
        matrix = new Matrix();
        mCameraService = mSmartphoneApplication.getCameraService();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        isLadscape = false;
        setUpView();
        isStreaming = false;
    }

	private static final int HANDLER_UPDATE_4IN1_VIDEO = 6;
	private static final int HANDLER_UPDATE_4IN1_TIMER = 5;

	private Button mRecButton;

	private RelativeLayout mCamer4in1SsidLayout1;
	private RelativeLayout mCamer4in1SsidLayout2;
	private LinearLayout mCamerView4in1ParentLayout;
	private LinearLayout mCamerViewParentLayout;
	private LinearLayout mllCtrl;
	private LinearLayout mllCtrl_Cxx;
	private LinearLayout mllQuadView;

	private RelativeLayout mrlMuteButton;
	private RelativeLayout mrlAudioButton;
	private RelativeLayout mrlCarCamSysTime;

	private ToggleButton mMuteButtonR40;
	private ToggleButton mRecordSaveVideoButton;
	private ToggleButton mReversionButton;

	private ProgressBar mProgressBar4in1_1;
	private ProgressBar mProgressBar4in1_2;
	private ProgressBar mProgressBar4in1_3;
	private ProgressBar mProgressBar4in1_4;
	private CameraService mCameraService;
	private static List<Camera> mCameraList = null;
	private static List<Camera> mCfgCameraList = null;
	private static List<Camera> mCameraList4in1Status = null;
	private Button mCameraButton;
	private ItemButton mZoomWButton;
	private ItemButton mZoomTButton;
	private Button mScreenButton;
	private Button mMuteButton;
	private Button mAudioButton;
	private Button mRecordButton;
	private ProgressBar mProgressBar;// loading view & circle.
	private TextView mCameraSsidText;
	private static boolean bH264Path; 
	private static boolean firstEntryFlag;

	private boolean isShowingActivity;

	private Timer cameraStatusTimer;

	private Timer timer;

	private Timer cameraStatus4in1Timer;

	private boolean showError;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock wakeLock;
	private Camera mCamera, mCamer;
	private String mCurrentMode;
	private WindowManager mWm;
	private ImageView mBarMode;
	private TextView mBarRecordingTime;

	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatus4in1Task;

	private boolean isSearch;
	private boolean receiveRTPData;
	private boolean readyReceive;


	private boolean ignoreCameraStatu;
	private boolean isPressVideo;
	private boolean isPressVideoStop;
	private boolean isPressAudio;
	private boolean isPressAudioStop;
	private boolean isPressLoop;
	private boolean isPressLoopStop;
	private boolean isPressInvert;
	private boolean isPressInvertStop;

	private boolean isKeyBack;
	private boolean isFirst;
	private boolean isInitialFFMpegFlag;
	AudioTrack g_track;
	private boolean isICSorHigher = false;

    static boolean isTcpStreamFlag = false;
    static int VBufPutIndex = 0;
    static int VBufPlayIndex = 0;

	private static int cur4in1_Sel;
	private static boolean[] cur4in1_InverseFlag;// for inverse
	private boolean isLadscape;
	private int sndIdCapture;
	private int sndIdRecord;
	private int sndId2WayAudio;
	
	@Override
	protected void onResume() {
		super.onResume();

		Log.e("ModaLog", "Preview8Activity onResume Start isICSorHigher:" + isICSorHigher);

		mCamerView.setImageBitmap(null);
		isShowingActivity = true;
		notAllowOrientation = false;

		bSndLoadedCapture = false;
		bSndLoadedRecord = false;
		bSndLoaded2WayAudio = false;
		// A new SoundPool is built on every resume; up to 10 streams can play at once.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool sp, int sampleId, int status) {
				Log.d("SoundPool", "soundPool:" + sp + ", sampleId:" + sampleId + ", status:" + status);
				// Load callbacks are matched against the sample ids set just below. A callback
				// that arrives before those fields are assigned is compared with the previous ids.
				if (sampleId == sndIdCapture) {
					bSndLoadedCapture = true;
				} else if (sampleId == sndIdRecord) {
					// Only the record sound is handed to the application, and only once it has
					// finished loading.
					bSndLoadedRecord = true;
					// hand soundPool & sndIdRecord to SmartphoneApplication for other activities
					mSmartphoneApplication.setSoundPoolAndRecordSoundId(soundPool, sndIdRecord);
				} else if (sampleId == sndId2WayAudio) {
					bSndLoaded2WayAudio = true;
				}
			}
		});
		sndIdCapture = soundPool.load(this, R.raw.capture, 1);
		sndIdRecord = soundPool.load(this, R.raw.record, 1);
		sndId2WayAudio = soundPool.load(this, R.raw.twowayaudio, 1);
		Log.d("SoundPool", "soundPool:" + soundPool + ", sndIdCapture:" + sndIdCapture + ", sndIdRecord:" + sndIdRecord
				+ ", sndId2WayAudio:" + sndId2WayAudio);

		mCurrentMode = mSmartphoneApplication.getCurrentMode();
		mCamera = mSmartphoneApplication.getCamera();
		Log.i("ModaLog", "mCamera:" + mCamera);
		// Only a mode of exactly "CarDV" shows the car icon; a null mode or any other value shows
		// the portable icon.
		if ((mCamera.getMode() != null) && mCamera.getMode().equals("CarDV")) {
			mBarMode.setImageResource(R.drawable.ico_car_mode);
		} else {
			mBarMode.setImageResource(R.drawable.ico_protable_mode);
		}
		Log.d("ModaLog", "memorystatus: getAvailableInternalMemorySize:" + MemoryStatus.getAvailableInternalMemorySize() + " getTotalInternalMemorySize:" + MemoryStatus.getTotalInternalMemorySize());
		Log.d("ModaLog", "memorystatus: getAvailableExternalMemorySize:" + MemoryStatus.getAvailableExternalMemorySize() + " getTotalExternalMemorySize:" + MemoryStatus.getTotalExternalMemorySize());
		
		// The audio track and the video buffer indices are reset only on the H264 path; other
		// paths get isFirst false and leave the buffers as they were.
		if (bH264Path) {
            /* if it's mute, not to run AudioTrack at all & not to do flush for audioTrack */
            if (!mSmartphoneApplication.getMuteStatus()) {
                isFlushAudioTrackFlag = false;
				// Only 1 or 2 channels build a track. Any other count skips both branches, and
				// play() then runs on whatever g_track already holds, which may be null.
				if (nStreamingAudioChannels == 1) {
					// 48000 Hz mono 16-bit PCM is 96000 bytes per second. The buffer is the
					// platform minimum for that format, so writes must keep pace or playback
					// underruns.
					g_track = new AudioTrack(AudioManager.STREAM_MUSIC,
							48000, //sample rate
							AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							AudioTrack.getMinBufferSize(48000, //sample rate
									AudioFormat.CHANNEL_OUT_MONO,
									AudioFormat.ENCODING_PCM_16BIT),
							AudioTrack.MODE_STREAM);

				} else if (nStreamingAudioChannels == 2) {
					g_track = new AudioTrack(AudioManager.STREAM_MUSIC,
							48000, //sample rate
							AudioFormat.CHANNEL_OUT_STEREO,
							AudioFormat.ENCODING_PCM_16BIT,
							AudioTrack.getMinBufferSize(48000, //sample rate
									AudioFormat.CHANNEL_OUT_STEREO,
									AudioFormat.ENCODING_PCM_16BIT),
							AudioTrack.MODE_STREAM);

				}
                g_track.play();
            }

			isFirst = true;
			isInitialFFMpegFlag = false;

			// Resets three video buffer slots, so VBufFull must have at least three entries. The
			// put and play indices are static and return to the first slot together.
			for(int i = 0; i < 3 ; i++){
                VBufFull[i]=false;
            }
            VBufPutIndex = 0;
            VBufPlayIndex = 0;
		}else{
			isFirst = false;
		}

		mPhoneMainActivity.setItemTitleTextColor(getResources().getColor(R.color.titleOrangeText));
		mPhoneMainActivity.setItemTitle(mCamera.getName());
		mPhoneMainActivity.setHeaderBkgImage(R.drawable.bg_top_title);
		mPhoneMainActivity.setBottomBkgImage(R.drawable.bkg_icon_bar);
		mPhoneMainActivity.setHeaderLeftBtnText(getString(R.string.ID_Home));
		mPhoneMainActivity.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The home button stops every status timer and task only when a camera list is
				// present; otherwise it goes to the scan list and leaves them running.
				if (mCameraList != null && mCameraList.size() > 0) {
					Log.d("ModaLog", "Preview8Activity homeKey dismissAllCamerasBack2HomePage >> mCameraList.size()=" + mCameraList.size());
					Exit2CloseTaskandTimer();
					if (cameraStatusTimer!=null){
						cameraStatusTimer.cancel();
						cameraStatusTimer = null;
					}
					if (cameraStatus4in1Timer!=null){
						cameraStatus4in1Timer.cancel();
						cameraStatus4in1Timer = null;
					}
					if (mCameraStatusTask!=null){
						mCameraStatusTask.cancel(true);
						mCameraStatusTask = null;
					}
					if(mCameraStatus4in1Task!=null){
						mCameraStatus4in1Task.cancel(true);
						mCameraStatus4in1Task = null;
					}
					dismissAllCamerasBack2HomePage();

				} else {
					toCameraCloudNScanListActivity();
				}
			}
		});
		mPhoneMainActivity.getRightButton().setBackgroundResource(R.drawable.btn_bg_return);
		mPhoneMainActivity.getRightButton().setVisibility(View.INVISIBLE);

		// The cloud status query starts only when no status task is held; the home button clears
		// the task so that a later resume queries again.
		if (mCameraStatusTask == null) {
			getGoCloudStatusSetting(mCamera.getIp());
		}
		mCameraSsidText.setText(mCamera.getName());

		// The inverse flags are static and are cleared only on first entry, so four entries must
		// exist and later resumes keep each quad slot's inversion.
		if (firstEntryFlag) {
			for(int i=0; i < 4; i++)
				cur4in1_InverseFlag[i] = false;

			firstEntryFlag = false;
		}

		// Registered on every resume, so a matching unregister is needed before the next one to
		// avoid registering the same receiver twice.
		IntentFilter intentFilter1 = new IntentFilter("CHANGETABBROADCAST");// listen for tab changes
		registerReceiver(ChangeTabReceive, intentFilter1);

		// keep screen and keyboard lit while previewing
		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A full wake lock keeps the screen and keyboard lit; it must be released when the preview
		// leaves, or the device stays awake.
		wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getCanonicalName());
		wakeLock.acquire();

		mCamer = mSmartphoneApplication.getCamera();

		if ( mSmartphoneApplication.getFromCameraScanList2Preview() ) {
			Log.d("ModaLog", "Preview8Activity: getFromCameraScanList2Preview:"+mSmartphoneApplication.getFromCameraScanList2Preview());
			mCameraList = mCameraService.getCameraList(false);
		} else if (mSmartphoneApplication.getFromQuadview2Preview()) {	
			Log.d("ModaLog", "Preview8Activity: getFromQuadview2Preview:"+mSmartphoneApplication.getFromQuadview2Preview());
			// mCameraList is cleared and refilled in place, not replaced, so it must already be
			// non-null here; the ArrayList built on this line is never assigned.
			new ArrayList<Camera>();
			// Clearing before copying keeps the quad-view selection from being appended to cameras
			// left over from an earlier visit.
			mCameraList.clear();
			for (Camera tempList : mSmartphoneApplication.getQuadViewCameraList()){
				mCameraList.add(tempList);
			}

			// delay:1sec for reset to false
			mScreenButton.postDelayed(new Runnable() 
            {
                @Override
                public void run() 
                {
                	mSmartphoneApplication.setFromQuadview2Preview(false);
                }
            }, 1000);            
		} else {
			mCameraList = mCameraService.getCameraList(false);
		}

		Log.d("ModaLog", "Preview8Activity onResume mSmartphoneApplication.getRemainTime():"
				+ mSmartphoneApplication.getRemainTime());
		if (mSmartphoneApplication.getRemainTime() != null) {
			mBarRecordingTime.setText(mSmartphoneApplication.getRemainTime());
		}

		// Controls start disabled every time the activity is shown; they are enabled again
		// elsewhere once camera state is known.
		mZoomTButton.setEnabled(false);
		mZoomWButton.setEnabled(false);
		mRecordButton.setEnabled(false);
		mCameraButton.setEnabled(false);
		mRecButton.setEnabled(false);
		mReversionButton.setEnabled(false);
		mAudioButton.setEnabled(false);
		mMuteButton.setEnabled(false);
		mScreenButton.setEnabled(false);
		mMuteButtonR40.setEnabled(false);
		mRecordSaveVideoButton.setEnabled(false);

		mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
		mRecordButton.setBackgroundResource(R.drawable.btn_bg_camera_record_r40);
		mRecButton.setBackgroundResource(R.drawable.btn_bg_rec);

		isSearch = false;
		receiveRTPData = false;
		readyReceive = false;
		showError = false;
		isKeyBack = false;

		ignoreCameraStatu = false;

		isClickVideoStop = false;
		isClickCamera = false;
		isClickVideo = false;
		isPressVideo = false;
		isPressVideoStop = false;
		isPressAudio = false;
		isPressAudioStop = false;
		isPressLoop = false;
		isPressLoopStop = false;
		ischangeTab = false;
		startCamera = false;
		isPressInvert = false;
		isPressInvertStop = false;
		// True makes the next status timer ticks load camera status again; the failure count
		// starts from zero on each resume.
		loadCameraStatu = true;
		loadCameraStatu4in1 = true;
		cntGetCameraStatusFail = 0;
		timer = new Timer();

		setCameraView();

		/* start streaming here only when coming from the scan list */
        if (mSmartphoneApplication.getFromCameraScanList2Preview()) {
			Log.d("ModaLog", "Preview8Activity: startStreamingFlow getFromCameraScanList2Preview:" + mSmartphoneApplication.getFromCameraScanList2Preview());
			startStreamingFlow();
			mSmartphoneApplication.setFromCameraScanList2Preview(false);
		}

		if (mCameraList != null && mCameraList.size() != 0) {
			b4in1 = true;
			
			// The configured list and the status list are rebuilt together from mCameraList only
			// when either is empty; otherwise both keep their earlier contents across resumes, so
			// a changed camera list does not reach them until one of them is emptied.
			if (mCameraList4in1Status.size() == 0 || mCfgCameraList.size() == 0) {
				mCameraList4in1Status.clear();
				mCfgCameraList.clear();
			
				for(int i = 0; i < mCameraList.size(); i++){	
					mCfgCameraList.add(mCameraList.get(i));
					mCameraList4in1Status.add(mCameraList.get(i));
				}
			}
		} else {
			b4in1 = false;
		}

        Log.e("ModaLog", "Preview8Activity onResume b4in1=" + b4in1 + " isTcpStreamFlag=" + isTcpStreamFlag + " is4in1TcpStreamFlag=" + is4in1TcpStreamFlag
		+ " bH264Path=" + bH264Path + " isFirst=" + isFirst + " isStreamChangeflag=" + isStreamChangeflag);

		//with Quad Page
		if((mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")
				|| mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50")))
			mllQuadView.setVisibility(View.VISIBLE);
		else if(mSmartphoneApplication.getModel().equals("R60"))
			mllQuadView.setVisibility(View.VISIBLE);
		else
			mllQuadView.setVisibility(View.GONE);
				
		if(b4in1){
			// The 4-in-1 status timer is created only once and is reused across resumes until the
			// home button cancels it and sets it to null.
			if(cameraStatus4in1Timer == null) {
				cameraStatus4in1Timer = new Timer();
				setTimerTask(HANDLER_UPDATE_4IN1_TIMER, 2000);
			}

			// When the two lists differ in length, the configured list gives the index.
			// cur4in1_Sel keeps its old value if no camera name matches, and names are compared
			// exactly, so two cameras with the same name resolve to the first.
			if(mCfgCameraList.size() != mCameraList4in1Status.size()){
				for(int i =0; i < mCfgCameraList.size(); i++){
					if(mCfgCameraList.get(i).getName().equals(mCamer.getName())){
						cur4in1_Sel = i;	
						break;
					}
				}
			}else{		
				for(int i =0; i < mCameraList4in1Status.size(); i++){
					if(mCameraList4in1Status.get(i).getName().equals(mCamer.getName())){
						cur4in1_Sel = i;	
						break;
					}
				}
			}

			//already streamingVideo
            if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                mCamerViewParentLayout.setVisibility(View.GONE);
                mCamerView4in1ParentLayout.setVisibility(View.VISIBLE);
                mCamer4in1SsidLayout1.setVisibility(View.VISIBLE);
                mCamer4in1SsidLayout2.setVisibility(View.VISIBLE);
                setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);
                mllCtrl.setVisibility(View.VISIBLE);
                mllCtrl_4in1.setVisibility(View.GONE);
                // The four progress bars are set on every pass of the loop; only the bitmap clear
                // depends on i, so mCamerView4in1 must hold at least four views.
                for(int i = 0; i < 4; i++){
                    mCamerView4in1[i].setImageBitmap(null);
                    mProgressBar4in1_1.setVisibility(View.VISIBLE);
                    mProgressBar4in1_2.setVisibility(View.VISIBLE);
                    mProgressBar4in1_3.setVisibility(View.VISIBLE);
                    mProgressBar4in1_4.setVisibility(View.VISIBLE);
                }
            }else if ((isTcpStreamFlag || bH264Path) && !is4in1TcpStreamFlag) {
                // A new Timer is assigned here without cancelling one already held in
                // cameraStatusTimer.
                cameraStatusTimer = new Timer();
                setTimerTask(2, 1000);
                mCamerViewParentLayout.setVisibility(View.VISIBLE);
                mCamerView4in1ParentLayout.setVisibility(View.GONE);
                mCamer4in1SsidLayout1.setVisibility(View.GONE);
                mCamer4in1SsidLayout2.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                setTimerTask(4, 1000);
            }

            // Control bars are picked by model name: "C120" and "C200" get the Cxx bar, every
            // other model gets the standard bar, and the 4-in-1 bar is always hidden here.
            if(mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40")){
                mllCtrl.setVisibility(View.VISIBLE);
                mllCtrl_4in1.setVisibility(View.GONE);
                mllCtrl_Cxx.setVisibility(View.GONE);
            }else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
                mllCtrl.setVisibility(View.GONE);
                mllCtrl_4in1.setVisibility(View.GONE);
                mllCtrl_Cxx.setVisibility(View.VISIBLE);
            } else{
                mllCtrl.setVisibility(View.VISIBLE);
                mllCtrl_4in1.setVisibility(View.GONE);
                mllCtrl_Cxx.setVisibility(View.GONE);
            }

            // For "U30R" and "R30" the clock row replaces the audio button and a 60-second timer
            // is started. In quad mode this happens only when the 4-in-1 stream is not running.
            if(mSmartphoneApplication.getModel().equals("U30R")
                    || mSmartphoneApplication.getModel().equals("R30")){
                if(!is4in1TcpStreamFlag){
                    mrlAudioButton.setVisibility(View.GONE);
                    mrlMuteButton.setVisibility(View.VISIBLE);
                    mrlCarCamSysTime.setVisibility(View.VISIBLE);
                    setTimerTask(12, 60000);
                }
            }
		}else{
            cameraStatusTimer = new Timer();
            setTimerTask(2, 1000);
            mCamerViewParentLayout.setVisibility(View.VISIBLE);
            mCamerView4in1ParentLayout.setVisibility(View.GONE);
            mCamer4in1SsidLayout1.setVisibility(View.GONE);
            mCamer4in1SsidLayout2.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            if(mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40")){
                mllCtrl.setVisibility(View.VISIBLE);
                mllCtrl_4in1.setVisibility(View.GONE);
                mllCtrl_Cxx.setVisibility(View.GONE);
            }else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
                mllCtrl.setVisibility(View.GONE);
                mllCtrl_4in1.setVisibility(View.GONE);
                mllCtrl_Cxx.setVisibility(View.VISIBLE);
            } else{
                mllCtrl.setVisibility(View.VISIBLE);
                mllCtrl_4in1.setVisibility(View.GONE);
                mllCtrl_Cxx.setVisibility(View.GONE);
            }

            if(mSmartphoneApplication.getModel().equals("U30R")
                    || mSmartphoneApplication.getModel().equals("R30")){
                mrlAudioButton.setVisibility(View.GONE);
                mrlMuteButton.setVisibility(View.VISIBLE);
                mrlCarCamSysTime.setVisibility(View.VISIBLE);
                setTimerTask(12, 60000);
            }

            setTimerTask(4, 1000);
		}

        mPhoneMainActivity.setOnOrientationChangeListener(new WindowOrientationService.OnOrientationChangeListener() {
            @Override
            public void onOrientationChanged(final int rotation) {
                getScreenOrientation();
                isDevDefaultLandScapeMode = isDevDefaultScreenOrientationLandScape();

                // On devices whose natural orientation is landscape the rotation index is remapped
                // first; otherwise it is stored unchanged.
                if(isDevDefaultLandScapeMode){
                    changeTabletOrientationIndexAsNormalUsed(rotation);
                }else{
                    rotate = rotation;
                }

                // Rotation is ignored while the screen button's progress bar is shown or
                // orientation is locked, but the stored rotation above is still updated.
                if (mScreenButton_ProgressbBarFlag || notAllowOrientation) {
                    return;
                } else {
                    Log.i("ModaLog", "Preview8Activity rotation=" + rotation
                            + " showError="+showError + " b4in1="+b4in1
                            + " ,Before isLadscape=" + isLadscape + " cur4in1_Sel=" + cur4in1_Sel
                            + " isDevDefaultLandScapeMode=" + isDevDefaultLandScapeMode
                            + " isTcpStreamFlag=" + isTcpStreamFlag + " is4in1TcpStreamFlag=" + is4in1TcpStreamFlag
                            + " isDevDefaultLandScapeMode=" + isDevDefaultLandScapeMode);

                    if(b4in1){
                        drawQuadViewSelectedRectUI(rotation);
                    }

                    mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

                    if (isDevDefaultLandScapeMode) {
						doTabletOrientationUI(rotation);
                    } else {
                        doMobileOrientationUI(rotation);
                    }
                }
            }
        });	//end of setOnOrientationChangeListener
		Log.e("ModaLog", "Debuglog: ==onResume End==");
	}

    /**
     * Zoom state shared by all instances: a scale of 1.0 and a center of 0.5, 0.5 mean the view is
     * unzoomed and centered.
     */
    static float zFactor = 1.0f;
    static float centerX = 0.5f;
    static float centerY = 0.5f;
    private SurfaceView mCamerSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private boolean isZoomTLongClick;
    private boolean isZoomWLongClick;
    private float maxCamerZoom; // maximum zoom level
    private static float minZoom;
    private float cameraZoom; // current camera zoom level
    private Timer longTimer;
    private ItemCamerView itemCamerView;
    private RelativeLayout mCamerViewLayout;
    private LinearLayout mCamerView4in1Layout;
    private Button mRefreshButton;
    private Button mScreen1Button;
    private RelativeLayout mrlscreen;
    private RelativeLayout mrlscreen1;
    private ImageView mBarRecordLight;
    private ImageView mBarMotion;
    private ImageView mBarRecordMode;
    private TextView mBarZoomText;
    private ImageView mBarGPS;
    private ImageView mBarMute;
    private ImageView mBarWifi;
    private TextView mBarPower;
    private TextView mVideoRevolutionText;
    private int screenHeight;
    private Constants.RemoteControlAction mAction;
    private boolean isClickLoopRec;
    private boolean isClickLoopRecStop;
    private boolean isPressMute;
    private boolean isPressMuteStop;
    private SmartPhoneAsyncTask<Void, Void, RemoteControlResponse> mCameraremote;
    private LinearLayout mCamViewLL;
    private SmartPhoneAsyncTask<Void, Integer, Void> mStart4in1TcpStream;
    private SmartPhoneAsyncTask<Void, Void, Object> mScanAPAndRescanTask;
    private List<CameraAP> mCameraAPList;
    private List<CameraAP> mCameraAPListTmp;
    private RelativeLayout mRecordLayout;
    private TextView mCameraSsidText4in1_1;
    private TextView mCameraSsidText4in1_2;
    private TextView mCameraSsidText4in1_3;
    private TextView mCameraSsidText4in1_4;
    private static int cur4in1_SelTemp;
    private TextView carCamSysTime;
    private CarCamcorderGeneralSetting carCamGenSet;
    // / Audio related
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;

    private String SAVEFILE_PATH;
    private Timer cameraRecord2PhoneTimer;

    private LinearLayout mZoomLayout;

    /**
     * Marks the selected tile out of the four. Index cur must be between 0 and 3.
     */
    private void DisplayCamerView4in1Layout_RL(int cur) {
        for (int i = 0; i < 4; i++)
            mCamerView4in1Layout_RL[i]
                    .setBackgroundColor(getResources().getColor(
                            R.color.rect_unselected));

        mCamerView4in1Layout_RL[cur].setBackgroundColor(getResources()
                .getColor(R.color.rect_selected));
    }

    @SuppressWarnings("deprecation")
    private void setUpView() {

        setContentView(R.layout.page_preview_8);
        zoomType = 0;

        mCamerView = (ImageView) this.findViewById(R.id.PagePreview_CamerView);

        // Touch Addition
        touchEventProcess = new TouchEventProcess();
        mCamerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchEventProcess.process(v, event, rotate);
                return true;
            }
        });
        // On ICS or higher the SurfaceView shows the picture, otherwise the ImageView
        mCamerSurfaceView = (SurfaceView) this
                .findViewById(R.id.PagePreview_CamerSurfaceView);
        // On ICS or higher the SurfaceView draws the picture and the ImageView is hidden. Below
        // ICS only the ImageView is used.
        if (isICSorHigher) {
            mCamerView.setVisibility(View.INVISIBLE);
            mCamerSurfaceView.setVisibility(View.VISIBLE);
            // Touch handling for the SurfaceView
            touchEventProcess = new TouchEventProcess();
            mCamerSurfaceView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    touchEventProcess.process(v, event, rotate);

                    // Pinch zoom is given to the decoder as a scale rate. The new center point is
                    // normalized to the view size, so 0.5 means the middle.
                    zFactor = touchEventProcess.getScaleRate(); // zoom factor
                    centerX = touchEventProcess.getNewCenterPoint().x
                            / v.getWidth();
                    centerY = touchEventProcess.getNewCenterPoint().y
                            / v.getHeight();
                    // The codec may still be null before it is created. Until then, zoom changes
                    // are only stored in the static fields.
                    if (ntilCodec != null)
                        ntilCodec.CFFMPEGSetZoom(zFactor, centerX, centerY);
                    Log.d("dh", "centerX:" + centerX + ",centerY:" + centerY
                            + ",zFactor:" + zFactor);
                    return true;
                }
            });

        } else {
            mCamerView.setVisibility(View.VISIBLE);
            mCamerSurfaceView.setVisibility(View.GONE);
        }
        // The holder callback is registered on both paths, even when the SurfaceView is gone.
        mSurfaceHolder = mCamerSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        mCamerView4in1[0] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerView4in1_1);
        mCamerView4in1[1] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerView4in1_2);
        mCamerView4in1[2] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerView4in1_3);
        mCamerView4in1[3] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerView4in1_4);
        mCamerNotFound4in1[0] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerNotFound4in1_1);
        mCamerNotFound4in1[1] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerNotFound4in1_2);
        mCamerNotFound4in1[2] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerNotFound4in1_3);
        mCamerNotFound4in1[3] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerNotFound4in1_4);
        mRecordLayout = (RelativeLayout) this
                .findViewById(R.id.PagePreview_RelativeRecorderLayout);
        mVideoRevolutionText = (TextView) this
                .findViewById(R.id.PagePreview_VideoRevolution);
        mZoomLayout = (LinearLayout) this.findViewById(R.id.PagePreview_ZoomLayout);

        mCamViewLL = (LinearLayout) findViewById(R.id.ll_CamView);
        ViewTreeObserver vto = mCamViewLL.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Removes this listener first so it runs only once, on the first layout
                        // pass. Changing the layout params below triggers another layout, and
                        // without the removal that would call this listener again.
                        mCamViewLL.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        mCamViewLL.getMeasuredWidth();
                        mCamViewLL.getMeasuredHeight();
                        int w=432;
                        int h=240;
                        LinearLayout.LayoutParams Param = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
                        // Sets the height so the view keeps a 432:240 frame inside a 2 px border
                        // on each side. For example, a width of 724 gives (724-4)*240/432+4 = 404.
                        Param.height=(mCamViewLL.getWidth()-4)* h /w+4;// keep the aspect ratio
                        Log.i("ModaLog","w:"+w+", h:"+h+", W:"+mCamViewLL.getWidth()+", H:"+Param.height);
                        // Other code can read camViewHeight and camViewWidth only after this first
                        // layout has run. Before that they still hold their earlier values.
                        camViewHeight = Param.height;
                        camViewWidth = mCamViewLL.getWidth();
                        mCamViewLL.setLayoutParams(Param);
                    }
                });

        mCamerViewParentLayout = (LinearLayout) this
                .findViewById(R.id.PagePreview_CamerViewParentLayout);
        mCamerView4in1ParentLayout = (LinearLayout) this
                .findViewById(R.id.PagePreview_CamerView4in1ParentLayout);
        mCamerViewLayout = (RelativeLayout) this
                .findViewById(R.id.PagePreview_CamerViewLayout);
        mCamerView4in1Layout = (LinearLayout) this
                .findViewById(R.id.PagePreview_CamerView4in1Layout);
        mCamer4in1SsidLayout1 = (RelativeLayout) this
                .findViewById(R.id.PagePreview_RelativeSsidLayout1);
        mCamer4in1SsidLayout2 = (RelativeLayout) this
                .findViewById(R.id.PagePreview_RelativeSsidLayout2);

        mCamerView4in1Layout_RL[0] = (RelativeLayout) this
                .findViewById(R.id.PagePreview_CamerView4in1Layout_1);
        mCamerView4in1Layout_RL[1] = (RelativeLayout) this
                .findViewById(R.id.PagePreview_CamerView4in1Layout_2);
        mCamerView4in1Layout_RL[2] = (RelativeLayout) this
                .findViewById(R.id.PagePreview_CamerView4in1Layout_3);
        mCamerView4in1Layout_RL[3] = (RelativeLayout) this
                .findViewById(R.id.PagePreview_CamerView4in1Layout_4);

        mBarRecordLight = (ImageView) this
                .findViewById(R.id.PagePreview_BarRecorder_Light);
        mBarMode = (ImageView) this.findViewById(R.id.PagePreview_BarMode);
        mBarGPS = (ImageView) this.findViewById(R.id.PagePreview_BarGPS);
        mBarMute = (ImageView) this.findViewById(R.id.PagePreview_BarMute);
        mBarMotion = (ImageView) this
                .findViewById(R.id.PagePreview_BarMotionDetect);
        mBarRecordMode = (ImageView) this.findViewById(R.id.PagePreview_Mode);
        mBarZoomText = (TextView) this
                .findViewById(R.id.PagePreview_BarZoomText);
        mBarRecordingTime = (TextView) this
                .findViewById(R.id.PagePreview_BarRecorder_Time);
        mBarWifi = (ImageView) this.findViewById(R.id.PagePreview_BarWifi);
        mBarPower = (TextView) this.findViewById(R.id.PagePreview_BarPower);
        mCameraSsidText = (TextView) this.findViewById(R.id.PagePreview_U2_Ssid);
        mCameraSsidText4in1_1 = (TextView) this
                .findViewById(R.id.PagePreview_U2_Ssid1);
        mCameraSsidText4in1_2 = (TextView) this
                .findViewById(R.id.PagePreview_U2_Ssid2);
        mCameraSsidText4in1_3 = (TextView) this
                .findViewById(R.id.PagePreview_U2_Ssid3);
        mCameraSsidText4in1_4 = (TextView) this
                .findViewById(R.id.PagePreview_U2_Ssid4);
        carCamSysTime = (TextView) this
                .findViewById(R.id.PagePreview_CarCamSysTime);
        // / Start

        if (mSmartphoneApplication.getModel().equals("U30")
                || mSmartphoneApplication.getModel().equals("U30R")
                || mSmartphoneApplication.getModel().equals("R30")
                || mSmartphoneApplication.getModel().equals("U40")) {
            mZoomTButton = (ItemButton) this
                    .findViewById(R.id.PagePreview_Zoom_TButton);
            mZoomWButton = (ItemButton) this
                    .findViewById(R.id.PagePreview_Zoom_WButton);
            mRecordButton = (Button) this
                    .findViewById(R.id.PagePreview_CameraRecordButton);
            mCameraButton = (Button) this
                    .findViewById(R.id.PagePreview_CameraButton);
            mReversionButton = (ToggleButton) this
                    .findViewById(R.id.PagePreview_ReversionButton);
            mAudioButton = (Button) this
                    .findViewById(R.id.PagePreview_AudioButton);
            mMuteButton = (Button) this
                    .findViewById(R.id.PagePreview_MuteButton);
            mRecordSaveVideoButton = (ToggleButton) this
                    .findViewById(R.id.PagePreview_RecordSave2MobileButton);
        } else if (mSmartphoneApplication.getModel().equals("C120")
                || mSmartphoneApplication.getModel().equals("C200")) {
            mZoomTButton = (ItemButton) this
                    .findViewById(R.id.PagePreview_Zoom_TButton_Cxx);
            mZoomWButton = (ItemButton) this
                    .findViewById(R.id.PagePreview_Zoom_WButton_Cxx);
            mRecordButton = (Button) this
                    .findViewById(R.id.PagePreview_RecordButton_Cxx);
            mCameraButton = (Button) this
                    .findViewById(R.id.PagePreview_CameraButton_Cxx);
            mReversionButton = (ToggleButton) this
                    .findViewById(R.id.PagePreview_ReversionButton_Cxx);
            mAudioButton = (Button) this
                    .findViewById(R.id.PagePreview_AudioButton_Cxx);
            mMuteButton = (Button) this
                    .findViewById(R.id.PagePreview_MuteButton);
        } else {
            mZoomTButton = (ItemButton) this
                    .findViewById(R.id.PagePreview_Zoom_TButton);
            mZoomWButton = (ItemButton) this
                    .findViewById(R.id.PagePreview_Zoom_WButton);
            mRecordButton = (Button) this
                    .findViewById(R.id.PagePreview_CameraRecordButton);
            mCameraButton = (Button) this
                    .findViewById(R.id.PagePreview_CameraButton);
            mReversionButton = (ToggleButton) this
                    .findViewById(R.id.PagePreview_ReversionButton);
            mAudioButton = (Button) this
                    .findViewById(R.id.PagePreview_AudioButton);
            mMuteButton = (Button) this
                    .findViewById(R.id.PagePreview_MuteButton);
            mMuteButtonR40 = (ToggleButton) this
                    .findViewById(R.id.PagePreview_MuteButton_r40);
            mRecordSaveVideoButton = (ToggleButton) this
                    .findViewById(R.id.PagePreview_RecordSave2MobileButton);
        }
        mRecButton = (Button) this.findViewById(R.id.PagePreview_RecButton);
        mScreenButton = (Button) this.findViewById(R.id.PagePreview_ScreenButton);
        mProgressBar = (ProgressBar) this
                .findViewById(R.id.PagePreview_CamerLoadingProgressBar);
        mProgressBar4in1_1 = (ProgressBar) this
                .findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_1);
        mProgressBar4in1_2 = (ProgressBar) this
                .findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_2);
        mProgressBar4in1_3 = (ProgressBar) this
                .findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_3);
        mProgressBar4in1_4 = (ProgressBar) this
                .findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_4);
        mllCtrl = (LinearLayout) findViewById(R.id.ll_CTRL);
        mllCtrl_4in1 = (LinearLayout) findViewById(R.id.ll_CTRL_4in1);
        mllCtrl_Cxx = (LinearLayout) findViewById(R.id.ll_CTRL_CXX);
        mllQuadView = (LinearLayout) findViewById(R.id.PagePreview_QuadView_LL);
        mRefreshButton = (Button) this.findViewById(R.id.PagePreview_RefreshButton);
        mScreen1Button = (Button) this.findViewById(R.id.PagePreview_Screen1Button);
        mrlscreen = (RelativeLayout) this.findViewById(R.id.PagePreview_RlScreenButton);
        mrlscreen1 = (RelativeLayout) this.findViewById(R.id.PagePreview_RlScreen1Button);
        mrlCarCamSysTime = (RelativeLayout) this.findViewById(R.id.PagePreview_RelativeCarCamSysTimeLayout);
        mrlAudioButton = (RelativeLayout) this.findViewById(R.id.PagePreview_RlAudioButton);
        mrlMuteButton = (RelativeLayout) this.findViewById(R.id.PagePreview_RlMuteButton);
        // / Stop
        mBarMode.setVisibility(View.VISIBLE);
        mBarGPS.setVisibility(View.GONE);
        mBarMute.setVisibility(View.GONE);
        mBarMotion.setVisibility(View.GONE);
        mBarRecordLight.setVisibility(View.INVISIBLE);
        mBarPower.setVisibility(View.INVISIBLE);
        mBarRecordingTime.setVisibility(View.VISIBLE);
        WindowManager mWmManager = getWindowManager();
        Display display = mWmManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // With the H264 path, the view is given the shared codec so it can render decoded frames.
        if (bH264Path) {
            itemCamerView = new ItemCamerView(mCamerView, mSmartphoneApplication,
                    screenWidth, screenHeight, ntilCodec);
        } else {
            itemCamerView = new ItemCamerView(mCamerView, mSmartphoneApplication,
                    screenWidth, screenHeight);
        }
        mProgressBar.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar4in1_1.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar4in1_2.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar4in1_3.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar4in1_4.setBackgroundColor(Color.TRANSPARENT);
        itemCamerView.setLoadingProgressBar(mProgressBar);
        // Black background for the camera views
        mCamerView.setBackgroundColor(Color.BLACK);
        mCamerView4in1[0].setScaleType(ImageView.ScaleType.CENTER);
        mCamerView4in1[1].setScaleType(ImageView.ScaleType.CENTER);
        mCamerView4in1[2].setScaleType(ImageView.ScaleType.CENTER);
        mCamerView4in1[3].setScaleType(ImageView.ScaleType.CENTER);
        mCamerView4in1[0].setBackgroundColor(Color.BLACK);
        mCamerView4in1[1].setBackgroundColor(Color.BLACK);
        mCamerView4in1[2].setBackgroundColor(Color.BLACK);
        mCamerView4in1[3].setBackgroundColor(Color.BLACK);
        // / Start
        // / Action of ZoomTButton
        mZoomTButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A pending remote request is cancelled before a new one is sent, so only the
                // latest action runs.
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                isZoomTLongClick = false;
                // No zoom-in command is sent when the camera is already at its maximum zoom.
                if (maxCamerZoom != cameraZoom) {
                    mAction = Constants.RemoteControlAction.ZOOM_IN;
                    remoteControl(mAction);
                }
            }
        });
        // / Action of ZoomTButton
        mZoomTButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                isZoomTLongClick = true;
                if (maxCamerZoom != cameraZoom) {
                    // Each long press creates a new Timer. Task 3 repeats every 350 ms, and
                    // zoomType -1 means zoom in, until the button is released.
                    longTimer = new Timer();
                    zoomType = -1;
                    setTimerTask(3, 350);
                }

                return true;
            }
        });
        mZoomTButton
                .setRealseListener(new ItemButton.OnRealseListener() {

                    @Override
                    public void onRealseListener() {
                        // The timer is cancelled only after a long press. A short tap never starts
                        // one.
                        if (isZoomTLongClick && longTimer != null) {
                            longTimer.cancel();
                        }
                    }
                });
        // / Action of ZoomWButton
        mZoomWButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                isZoomWLongClick = false;
                if (minZoom != cameraZoom) {
                    mAction = Constants.RemoteControlAction.ZOOM_OUT;
                    remoteControl(mAction);
                }

            }
        });
        // / Action of ZoomWButton
        mZoomWButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                isZoomWLongClick = true;
                if (minZoom != cameraZoom) {
                    longTimer = new Timer();
                    // zoomType 1 means zoom out for the repeating task 3.
                    zoomType = 1;
                    setTimerTask(3, 350);
                }

                return true;
            }
        });
        mZoomWButton
                .setRealseListener(new ItemButton.OnRealseListener() {

                    @Override
                    public void onRealseListener() {
                        if (isZoomWLongClick && longTimer != null)
                            longTimer.cancel();
                    }
                });
        // / Action of mRecordButton
        mRecordButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                // Set before the remote call, so periodic camera status updates do not overwrite
                // the button state while the command is still pending.
                ignoreCameraStatu = true;
                // mVideoStatu 0 means idle and starts a recording, 1 means recording and stops it.
                // For any other value mAction keeps its previous value and that action is sent
                // again.
                if (mVideoStatu == 0) {
                    isClickVideo = true;
                    isPressVideo = true;
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    if (mSmartphoneApplication.getModel().equals("U30R")
                            || mSmartphoneApplication.getModel().equals("R30")) {
                        mMuteButton.setEnabled(false);
                        mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);// off
                    }
                    mAction = Constants.RemoteControlAction.VIDEO_START;
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mVideoStatu == 1) {
                    isClickVideoStop = true;
                    isPressVideoStop = true;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mAction = Constants.RemoteControlAction.VIDEO_STOP;
                }
                remoteControl(mAction);
            }
        });
        // / Action of CameraButton
        mCameraButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                long externalMemorySize = MemoryStatus.getAvailableExternalMemorySize();
                // A photo needs at least 20 MiB (20*1024*1024 bytes) of free external storage.
                if (externalMemorySize < (20 * 1024 * 1024)) {
                    MyToast.makeText(Preview8Activity.this,
                                    getString(R.string.ID_NotEnoughStorage), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Camera button click !!
                    isClickCamera = true;
                    startCamera = true;
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    // Taking a photo resets the video status to 0, so the next record tap starts a
                    // recording.
                    mVideoStatu = 0;
                    if (mSmartphoneApplication.getModel().equals("U30R")
                            || mSmartphoneApplication.getModel().equals("R30")) {
                        mMuteButton.setEnabled(false);
                        mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute); // off
                    }
                    mAction = Constants.RemoteControlAction.PHOTO_TO_MOBILE;
                    remoteControl(mAction);
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);

                    if (bSndLoadedCapture) {
                        soundPool.play(sndIdCapture, 1, 1, 1, 0, 1f);
                        Log.e("soundPool", "Played capture sound");
                    }
                }
            }
        });
        // / Action of RecButton
        mRecButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                ignoreCameraStatu = true;
                // This uses the same 0 and 1 rule as video, but for loop recording.
                if (mLoopRecStatu == 0) {
                    isClickLoopRec = true;
                    isPressLoop = true;
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    if (mSmartphoneApplication.getModel().equals("U30R")
                            || mSmartphoneApplication.getModel().equals("R30")) {
                        mMuteButton.setEnabled(false);
                        mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);// off
                    }
                    mAction = Constants.RemoteControlAction.LOOP_ON;
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mLoopRecStatu == 1) {
                    isClickLoopRecStop = true;
                    isPressLoopStop = true;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mAction = Constants.RemoteControlAction.LOOP_OFF;
                }
                remoteControl(mAction);
            }
        });
        // / Action of mReversionButton
        mReversionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("ModaLog", "mReversionButton isChecked="
                        + mReversionButton.isChecked());
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                if (mReversionButton.isChecked()) {
                    isPressInvert = true;
                    isPressInvertStop = false;
                    mAction = Constants.RemoteControlAction.INVERTER_ON;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                } else {
                    isPressInvert = false;
                    isPressInvertStop = true;
                    mAction = Constants.RemoteControlAction.INVERTER_OFF;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                }
                remoteControl(mAction);
            }
        });
        // / Action of AudioButton
        mAudioButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ignoreCameraStatu = true;
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                if (mAudioStatu == 0) { // Switch to ON
                    // 2WayAudio sound
                    if (bSndLoaded2WayAudio) {
                        soundPool.play(sndId2WayAudio, // 2WayAudio sound.
                                1, 1, 1, 0, 1f);
                        Log.e("soundPool", "Played 2WayAudio sound");
                    }

                    isPressAudio = true;
                    isPressAudioStop = false;
                    // All three audio tasks are stopped and cleared before the remote call, so no
                    // old stream keeps running when the audio mode changes.
                    if (mStartTcpAudioGetStream != null) {
                        mStartTcpAudioGetStream.quit();
                        mStartTcpAudioGetStream.cancel(true);
                        mStartTcpAudioGetStream = null;
                    }

                    if (mStartTcpAudioPlayStream != null) {
                        mStartTcpAudioPlayStream.quit();
                        mStartTcpAudioPlayStream.cancel(true);
                        mStartTcpAudioPlayStream = null;
                    }

                    if (mStartTcpAudioPost != null) {
                        mStartTcpAudioPost.quit();
                        mStartTcpAudioPost.cancel(true);
                        mStartTcpAudioPost = null;
                    }

                    // FLUSH AUDIO TRACK
                    if (bH264Path && g_track != null) {
                        try {
                            // The same flush and release as for mute. It happens only on the H264
                            // path, where g_track plays the stream audio, so two-way audio can
                            // start without it.
                            isFlushAudioTrackFlag = true;
                            g_track.flush();
                            g_track.stop();
                            g_track.release();
                            g_track = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    mAction = Constants.RemoteControlAction.AUDIO_ON;
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mAudioStatu == 1) { // Switch to OFF
                    // 2WayAudio sound
                    if (bSndLoaded2WayAudio) {
                        soundPool.play(sndId2WayAudio, // 2WayAudio sound.
                                1, 1, 1, 0, 1f);
                        Log.e("soundPool", "Played 2WayAudio sound");
                    }

                    isPressAudio = false;
                    isPressAudioStop = true;
                    if (mStartTcpAudioGetStream != null) {
                        mStartTcpAudioGetStream.quit();
                        mStartTcpAudioGetStream.cancel(true);
                        mStartTcpAudioGetStream = null;
                    }

                    if (mStartTcpAudioPlayStream != null) {
                        mStartTcpAudioPlayStream.quit();
                        mStartTcpAudioPlayStream.cancel(true);
                        mStartTcpAudioPlayStream = null;
                    }

                    if (mStartTcpAudioPost != null) {
                        mStartTcpAudioPost.quit();
                        mStartTcpAudioPost.cancel(true);
                        mStartTcpAudioPost = null;
                    }

                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    mAction = Constants.RemoteControlAction.AUDIO_OFF;
                }
                remoteControl(mAction);
            }
        });
        // / Action of MuteButton
        mMuteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // mMuteStatu 0 turns voice recording on and 1 turns it off. Other values do
                // nothing.
                if (mMuteStatu == 0) { // Switch to ON
                    isPressMute = true;
                    isPressMuteStop = false;
                    if (mStartTcpAudioGetStream != null) {
                        mStartTcpAudioGetStream.quit();
                        mStartTcpAudioGetStream.cancel(true);
                        mStartTcpAudioGetStream = null;
                    }

                    if (mStartTcpAudioPlayStream != null) {
                        mStartTcpAudioPlayStream.quit();
                        mStartTcpAudioPlayStream.cancel(true);
                        mStartTcpAudioPlayStream = null;
                    }

                    if (mStartTcpAudioPost != null) {
                        mStartTcpAudioPost.quit();
                        mStartTcpAudioPost.cancel(true);
                        mStartTcpAudioPost = null;
                    }

                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    // The voice recording setting is updated only if the car camera settings have
                    // been loaded. The API call is made either way.
                    if (carCamGenSet != null) {
                        carCamGenSet.getCarCamGeneralSetting().setVoiceRecording("ON");
                    }
                    callSetCarCamVoiceRecordingApi();
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);

                } else if (mMuteStatu == 1) { // Switch to OFF
                    isPressMute = false;
                    isPressMuteStop = true;
                    if (mStartTcpAudioGetStream != null) {
                        mStartTcpAudioGetStream.quit();
                        mStartTcpAudioGetStream.cancel(true);
                        mStartTcpAudioGetStream = null;
                    }

                    if (mStartTcpAudioPlayStream != null) {
                        mStartTcpAudioPlayStream.quit();
                        mStartTcpAudioPlayStream.cancel(true);
                        mStartTcpAudioPlayStream = null;
                    }

                    if (mStartTcpAudioPost != null) {
                        mStartTcpAudioPost.quit();
                        mStartTcpAudioPost.cancel(true);
                        mStartTcpAudioPost = null;
                    }
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    if (carCamGenSet != null) {
                        carCamGenSet.getCarCamGeneralSetting().setVoiceRecording("OFF");
                    }

                    callSetCarCamVoiceRecordingApi();
                }
            }
        });
        mMuteButtonR40.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMuteButtonR40.isChecked()) { // ON
                    // FLUSH AUDIO TRACK
                    if (g_track != null) {
                        try {
                            isFlushAudioTrackFlag = true;
                            g_track.flush();
                            g_track.stop();
                            g_track.release();
                            g_track = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mSmartphoneApplication.setMuteStatus(true);

                } else { // OFF
                    isFlushAudioTrackFlag = false;
                    // Audio Track
                    if (nStreamingAudioChannels == 1) {
                        // This is 48 kHz 16-bit PCM, with the channel mask matching
                        // nStreamingAudioChannels. The buffer is the platform minimum for that
                        // format.
                        g_track = new AudioTrack(
                                AudioManager.STREAM_MUSIC,
                                48000,
                                AudioFormat.CHANNEL_OUT_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                AudioTrack.getMinBufferSize(
                                        48000,
                                        AudioFormat.CHANNEL_OUT_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT),
                                AudioTrack.MODE_STREAM);
                    } else if (nStreamingAudioChannels == 2) {
                        g_track = new AudioTrack(
                                AudioManager.STREAM_MUSIC,
                                48000,
                                AudioFormat.CHANNEL_OUT_STEREO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                AudioTrack.getMinBufferSize(
                                        48000,
                                        AudioFormat.CHANNEL_OUT_STEREO,
                                        AudioFormat.ENCODING_PCM_16BIT),
                                AudioTrack.MODE_STREAM);
                    }
                    // Runs after either branch. If the channel count is neither 1 nor 2 and
                    // g_track is null, this call fails.
                    g_track.play();
                    mSmartphoneApplication.setMuteStatus(false);
                }
            }
        });
        mRecordSaveVideoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                long externalMemorySize = MemoryStatus
                        .getAvailableExternalMemorySize();
                // Below 100 MiB free, a new phone recording is refused and the toggle is unchecked
                // again. If a recording is already running, stopping is still allowed.
                if ((externalMemorySize < (100 * 1024 * 1024))
                        && (mSmartphoneApplication.getRecord2MobileState() != true)) {
                    if (mRecordSaveVideoButton.isChecked()) {
                        mRecordSaveVideoButton.setChecked(false);
                    }
                    MyToast.makeText(Preview8Activity.this,
                            getString(R.string.ID_NotEnoughStorage), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (mRecordSaveVideoButton.isChecked()) {

                        // The RTC countdown timer is stopped while recording to the phone.
                        if (rtcCountTimer != null) {
                            rtcCountTimer.cancel();
                            rtcCountTimer = null;
                        }

                        // Both timers start only once per recording. A repeated check while
                        // cameraRecord2PhoneTimer is set does not add more tasks.
                        if (cameraRecord2PhoneTimer == null) {
                            cameraRecord2PhoneTimer = new Timer();
                            isFirstEnterRecord2PhoneTimer = true;
                            // Task 15 runs every second. isFirstEnterRecord2PhoneTimer tells it
                            // that this is the first tick.
                            setTimerTask(15, 1000);
                            remainStroageSpaceTimer = new Timer();
                            // Task 100 checks the remaining storage every 5 seconds.
                            setTimerTask(100, 5000);
                        }
                        setSaveVideo2Filepath();
                        mSmartphoneApplication.setRecord2MobileState(true);
                        mCameraButton.setEnabled(false);
                        mRecordButton.setEnabled(false);
                        mReversionButton.setEnabled(false);
                        mAudioButton.setEnabled(false);
                        mMuteButton.setEnabled(false);
                        mMuteButtonR40.setEnabled(false);
                        mScreenButton.setEnabled(false);
                    } else {
                        if (bSndLoadedRecord) {
                            soundPool.play(sndIdRecord, 1, 1, 1, 0, 1f);
                            Log.e("soundPool", "Played record sound");
                        }

                        // Stopping cancels both timers and clears them to null, so the next start
                        // creates them again.
                        if (remainStroageSpaceTimer != null) {
                            remainStroageSpaceTimer.cancel();
                            remainStroageSpaceTimer = null;
                        }

                        if (cameraRecord2PhoneTimer != null) {
                            cameraRecord2PhoneTimer.cancel();
                            cameraRecord2PhoneTimer = null;
                        }

                        mSmartphoneApplication.setRecord2MobileState(false);
                        MyToast.makeText(
                                Preview8Activity.this,
                                getString(R.string.ID_FileSaveOK) + "\n("
                                        + SAVEFILE_PATH + ")",
                                Toast.LENGTH_LONG).show();
                    }
                    Log.i("ModaLog", "mRecordSaveVideoButton isChecked="
                            + mRecordSaveVideoButton.isChecked()
                            + " setRecord2MobileState="
                            + mSmartphoneApplication.getRecord2MobileState());
                }
            }
        });
        mScreenButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the quad view and closes both this activity and the main activity, so
                // going back does not return to this preview.
                Intent in = new Intent();
                in.setClass(Preview8Activity.this, PreviewQuadviewActivity.class);
                startActivity(in);
                finish();
                mPhoneMainActivity.finish();
            }
        });
        // Switch from the 4in1 view back to the single camera view
        mScreen1Button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stream path is read again on every switch, because the selected camera may
                // have changed.
                if (mSmartphoneApplication.getH264Path() == true) {
                    bH264Path = true;
                } else {
                    bH264Path = false;
                }

                // Stop the running 4in1 TCP stream
                if (mStart4in1TcpStream != null) {
                    // The flag is cleared before quit and cancel, so a loop that checks
                    // is4in1TcpStreamFlag can stop even if cancel(true) does not interrupt it.
                    is4in1TcpStreamFlag = false;
                    mStart4in1TcpStream.quit();
                    mStart4in1TcpStream.cancel(true);
                    mStart4in1TcpStream = null;
                }

                loadCameraStatu4in1 = true;
                if (mScanAPAndRescanTask != null) {
                    mScanAPAndRescanTask.quit();
                    mScanAPAndRescanTask.cancel(true);
                    mScanAPAndRescanTask = null;
                }

                if (mSmartphoneApplication.getModel().equals("U30R")
                        || mSmartphoneApplication.getModel().equals("R30")) {
                    mrlAudioButton.setVisibility(View.GONE);
                    mrlMuteButton.setVisibility(View.VISIBLE);
                    mrlCarCamSysTime.setVisibility(View.VISIBLE);

                    // Task 12 refreshes the car camera system time every minute.
                    setTimerTask(12, 60 * 1000); // 1min
                }

                Log.i("ModaLog", "Debuglog: bH264Path=" + bH264Path);
                if (bH264Path) {
                    isFirst = true;
                    isShowingActivity = true;
                    receiveRTPData = false;
                    isStreamChangeflag = false;
                    // Resets all three video buffer slots and both ring indices. This stops frames
                    // from the 4in1 stream being played after the switch to RTP H264.
                    for (int i = 0; i < 3; i++)
                        VBufFull[i] = false;
                    VBufPutIndex = 0;
                    VBufPlayIndex = 0;
                    mAction = Constants.RemoteControlAction.STREAM_CHANGE;
                    remoteControl(mAction, "<STREAM>RTP_H264_WVGA</STREAM>");

                    // The flag is cleared before the new track is created, so audio writes are
                    // accepted again after an earlier flush.
                    isFlushAudioTrackFlag = false;
                    // Audio Track
                    if (nStreamingAudioChannels == 1) {
                        g_track = new AudioTrack(
                                AudioManager.STREAM_MUSIC,
                                48000,
                                AudioFormat.CHANNEL_OUT_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                AudioTrack.getMinBufferSize(
                                        48000,
                                        AudioFormat.CHANNEL_OUT_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT),
                                AudioTrack.MODE_STREAM);
                    } else if (nStreamingAudioChannels == 2) {
                        g_track = new AudioTrack(
                                AudioManager.STREAM_MUSIC,
                                48000,
                                AudioFormat.CHANNEL_OUT_STEREO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                AudioTrack.getMinBufferSize(
                                        48000,
                                        AudioFormat.CHANNEL_OUT_STEREO,
                                        AudioFormat.ENCODING_PCM_16BIT),
                                AudioTrack.MODE_STREAM);
                    }
                    // The track is started before any PCM is written. In MODE_STREAM, data is
                    // pushed later as it arrives.
                    g_track.play();
                } else {
                    isFirst = false;
                }
                // Leaving 4in1 mode shows the single view and hides the quad layout.
                b4in1 = false;
                mCamerViewParentLayout.setVisibility(View.VISIBLE);
                mRecordLayout.setVisibility(View.VISIBLE);
                mCamerView4in1ParentLayout.setVisibility(View.GONE);
                mCamer4in1SsidLayout1.setVisibility(View.GONE);
                mCamer4in1SsidLayout2.setVisibility(View.GONE);
                // The controls stay disabled until the status poll reports the camera state.
                mZoomTButton.setEnabled(false);
                mZoomWButton.setEnabled(false);
                mRecordButton.setEnabled(false); // Video
                mCameraButton.setEnabled(false);
                mRecButton.setEnabled(false); // Loop
                mReversionButton.setEnabled(false);
                mAudioButton.setEnabled(false);
                mScreenButton.setEnabled(false);
                mRecordSaveVideoButton.setEnabled(false);
                mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                cameraStatusTimer = new Timer();
                // Task 2 polls the camera status every second. For a non-H264 stream, task 4 also
                // runs every second, in place of the RTP path.
                setTimerTask(2, 1000);
                if (!bH264Path) {
                    setTimerTask(4, 1000);
                }
                mllCtrl.setVisibility(View.VISIBLE);
                mllCtrl_4in1.setVisibility(View.GONE);

                mrlscreen.setVisibility(View.VISIBLE);
                mrlscreen1.setVisibility(View.GONE);
                // The last frame is cleared and the progress bar is shown until the first new
                // frame arrives.
                mCamerView.setImageBitmap(null);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
        mRefreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }
            }
        });
        // Selecting one of the 4in1 views opens that camera in the single view
        mCamerView4in1Layout_RL[0].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps are ignored while the screen progress flag is set or while rotate is 1 or
                // 3.
                if (mScreenButton_ProgressbBarFlag == true || rotate == 1
                        || rotate == 3)
                    return;
                int tmp = 0;
                // A slot can be selected only if that many cameras are configured and the slot has
                // a non-empty IP. Otherwise the tap does nothing.
                if (mCfgCameraList.size() > tmp
                        && !ApiConstant.SP_4in1IP[tmp].equals("")) {
                    cur4in1_Sel = 0;
                    DisplayCamerView4in1Layout_RL(cur4in1_Sel);

                    // When the configured list and the status list differ in size, a slot number
                    // no longer matches a status index. The status index has to be found by
                    // comparing the configured IP instead.
                    if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
                        // Find the status entry by the configured IP
                        for (int i = 0; i < mCameraList4in1Status.size(); i++) {
                            if (mCameraList4in1Status.get(i).getIp()
                                    .equals(ApiConstant.SP_4in1IP[tmp]))
                                cur4in1_SelTemp = i;
                        }

                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_SelTemp));

                        mCamer = mSmartphoneApplication.getCamera();
                        // The link type is set from the newly selected camera. This happens before
                        // getGoCloudStatusSetting and the stream switch, which work with that
                        // camera.
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    } else {
                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_Sel));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_Sel));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    }
                    getGoCloudStatusSetting(mCamer.getIp());
                    mCameraSsidText.setText(mCamer.getName());

                    if (mSmartphoneApplication.getH264Path() == true) {
                        bH264Path = true;
                    } else {
                        bH264Path = false;
                    }
                    Log.i("ModaLog", "CameraInfo Available Processors="
                            + getAvaiProceNumInfo() + " BogoMIPSInfo="
                            + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);

                    if (bH264Path == true) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    // The single-view switch (stream change, audio track, timers) is reused here
                    // by simulating a click on mScreen1Button. That click runs synchronously on
                    // the UI thread.
                    mScreen1Button.performClick();
                }
            }

        });
        mCamerView4in1Layout_RL[1].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mScreenButton_ProgressbBarFlag == true || rotate == 1
                        || rotate == 3)
                    return;
                int tmp = 1;
                if (mCfgCameraList.size() > tmp
                        && !ApiConstant.SP_4in1IP[tmp].equals("")) {
                    cur4in1_Sel = 1;
                    DisplayCamerView4in1Layout_RL(cur4in1_Sel);

                    if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
                        // Find the status entry by the configured IP
                        for (int i = 0; i < mCameraList4in1Status.size(); i++) {
                            if (mCameraList4in1Status.get(i).getIp()
                                    .equals(ApiConstant.SP_4in1IP[tmp]))
                                cur4in1_SelTemp = i;
                        }

                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_SelTemp));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    } else {
                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_Sel));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_Sel));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    }
                    getGoCloudStatusSetting(mCamer.getIp());
                    mCameraSsidText.setText(mCamer.getName());

                    if (mSmartphoneApplication.getH264Path() == true) {
                        bH264Path = true;
                    } else {
                        bH264Path = false;
                    }
                    Log.i("ModaLog", "CameraInfo Available Processors="
                            + getAvaiProceNumInfo() + " BogoMIPSInfo="
                            + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);

                    if (bH264Path == true) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();
                }
            }

        });
        mCamerView4in1Layout_RL[2].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mScreenButton_ProgressbBarFlag == true || rotate == 1
                        || rotate == 3)
                    return;
                int tmp = 2;
                if (mCfgCameraList.size() > tmp
                        && !ApiConstant.SP_4in1IP[tmp].equals("")) {
                    cur4in1_Sel = 2;
                    DisplayCamerView4in1Layout_RL(cur4in1_Sel);

                    if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
                        // Find the status entry by the configured IP
                        for (int i = 0; i < mCameraList4in1Status.size(); i++) {
                            if (mCameraList4in1Status.get(i).getIp()
                                    .equals(ApiConstant.SP_4in1IP[tmp]))
                                cur4in1_SelTemp = i;
                        }

                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_SelTemp));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    } else {
                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_Sel));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_Sel));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    }
                    getGoCloudStatusSetting(mCamer.getIp());
                    mCameraSsidText.setText(mCamer.getName());

                    if (mSmartphoneApplication.getH264Path() == true) {
                        bH264Path = true;
                    } else {
                        bH264Path = false;
                    }
                    Log.i("ModaLog", "CameraInfo Available Processors="
                            + getAvaiProceNumInfo() + " BogoMIPSInfo="
                            + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);

                    if (bH264Path == true) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();
                }
            }

        });
        mCamerView4in1Layout_RL[3].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mScreenButton_ProgressbBarFlag == true || rotate == 1
                        || rotate == 3)
                    return;
                int tmp = 3;
                if (mCfgCameraList.size() > tmp
                        && !ApiConstant.SP_4in1IP[tmp].equals("")) {
                    cur4in1_Sel = 3;
                    DisplayCamerView4in1Layout_RL(cur4in1_Sel);

                    if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
                        // Find the status entry by the configured IP
                        for (int i = 0; i < mCameraList4in1Status.size(); i++) {
                            if (mCameraList4in1Status.get(i).getIp()
                                    .equals(ApiConstant.SP_4in1IP[tmp]))
                                cur4in1_SelTemp = i;
                        }

                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_SelTemp));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    } else {
                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_Sel));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_Sel));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    }
                    getGoCloudStatusSetting(mCamer.getIp());
                    mCameraSsidText.setText(mCamer.getName());

                    if (mSmartphoneApplication.getH264Path() == true) {
                        bH264Path = true;
                    } else {
                        bH264Path = false;
                    }
                    Log.i("ModaLog", "CameraInfo Available Processors="
                            + getAvaiProceNumInfo() + " BogoMIPSInfo="
                            + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);

                    if (bH264Path == true) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();
                }
            }

        });

        mCameraAPList = new ArrayList<CameraAP>();
        mCameraAPListTmp = new ArrayList<CameraAP>();

        // These lists are static and are kept across activity instances. They are created only
        // when still null.
        if (mCfgCameraList == null)
            mCfgCameraList = new ArrayList<Camera>(); // configured cameras
        if (mCameraList == null)
            mCameraList = new ArrayList<Camera>(); // camera status
        if (mCameraList4in1Status == null)
            mCameraList4in1Status = new ArrayList<Camera>();
    }

	private BaseResponse mBaseResponse;
	private int screenWidth = 0;
	private boolean done = false;
	private byte[] getArray;
	private byte[] pcm16Array;
	private int recording = 0;
	static int BUF_SIZE_IN = PreviewQuadviewActivity.BUF_SIZE_IN;
	static int BUF_SIZE_OUT = PreviewQuadviewActivity.BUF_SIZE_OUT;
	static int BUF_SIZE_CAM;
	static int SAMPLE_RATE_IN_DIV_GCD;
	static int SAMPLE_RATE_OUT_DIV_GCD;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;

	AudioRecord audio_recorder;

	/**
	 * Starts a task that pulls mu-law audio from the camera, converts it to 16-bit PCM and plays
	 * it at 48000 Hz until quit or cancel sets done. A second, play-only task is also built but
	 * never executed.
	 */
	private void startTcpAudioStream() {
		mStartTcpAudioGetStream = new SmartPhoneAsyncTask<Void, Void, Void>(Preview8Activity.this, false) {
			private boolean done = false;

			protected Void doInBackground(final Void param) throws ConnectionException, ResponseException, InvalidNetworkException, InterruptedException {
				AudioTrack audio_player = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, BUF_SIZE_CAM, AudioTrack.MODE_STREAM);
				audio_player.play();

				int iconCnt = 0;
				long t0 = System.currentTimeMillis();
				while (!done) {
					Log.i("ModaLog_get", "+++ in startTcpAudioStream(), iconCnt:" + iconCnt + ", time: " + Long.toString(System.currentTimeMillis() - t0));
					// Fetches audio in a tight loop with no sleep; pacing comes only from how long
					// getCameraAudio blocks.
					getArray = mCameraService.getCameraAudio(mCamer.getIp());
					Log.i("ModaLog_get", "+++ getCameraAudio time: " + Long.toString(System.currentTimeMillis() - t0));
					if (getArray != null && getArray.length > 0) {
						pcm16Array = new byte[getArray.length];
						System.arraycopy(getArray, 0, pcm16Array, 0, getArray.length);
						if (pcm16Array != null && pcm16Array.length > 0) {
							// Each mu-law byte decodes to one 16-bit sample, so the written PCM is
							// twice the input length.
							byte[] pcm16 = PCMU.ulaw2linear(pcm16Array, pcm16Array.length);
							audio_player.write(pcm16, 0, pcm16.length);
							pcm16Array = null;
						}
					}
					Log.i("ModaLog_get", "+++ arraycopy time: " + Long.toString(System.currentTimeMillis() - t0));
					iconCnt++;
				}

				// flush, stop and release run only when the loop ends normally; an exception from
				// getCameraAudio skips them and the socket reset.
				audio_player.flush();
				audio_player.stop();
				audio_player.release();

				Log.i("ModaLog_leave_loop", "+++ in startTcpAudioStream()");
				mCameraService.resetTcpAudioStreamSocket();
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		mStartTcpAudioGetStream.execute();

		// Built here but not started
		mStartTcpAudioPlayStream = new SmartPhoneAsyncTask<Void, Void, Void>(Preview8Activity.this, false) {
			private boolean done = false;

			protected Void doInBackground(final Void param) throws ConnectionException, ResponseException, InvalidNetworkException, InterruptedException {
				AudioTrack audio_player = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, BUF_SIZE_CAM, AudioTrack.MODE_STREAM);
				audio_player.play();

				int iconCnt = 0;
				long t0 = System.currentTimeMillis();
				while (!done) {
					// pcm16Array is shared with the fetch task without locking; this loop
					// busy-spins while it is null.
					if (pcm16Array != null && pcm16Array.length > 0) {
						Log.i("ModaLog_play", "+++ in mStartTcpAudioPlayStream, iconCnt:" + iconCnt + ", time: " + Long.toString(System.currentTimeMillis() - t0));
						audio_player.write(pcm16Array, 0, pcm16Array.length);
						pcm16Array = null;
					}
					iconCnt++;
				}

				audio_player.flush();
				audio_player.stop();
				audio_player.release();

				Log.i("ModaLog_leave_loop", "+++ in startTcpAudioStream()");
				mCameraService.resetTcpAudioStreamSocket();
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
	}

	/**
	 * Captures microphone audio at 44100 Hz, resamples to 12000 Hz 16-bit mono with adaptive gain,
	 * and posts each buffer to the camera until done.
	 */
	private void startTcpAudioPost() {
		Log.d("ModaLog", "startTcpAudioPost start");
		mStartTcpAudioPost = new SmartPhoneAsyncTask<Void, Void, Void>(Preview8Activity.this, false) {
			private boolean done = false;
			private int bytes_read = 0;

			protected Void doInBackground(final Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				if (audio_recorder == null) {
					Log.d("ModaLog", "startTcpAudioPost audio_recorder is null, new AudioRecord");
					// The recorder is created once and kept in the field, so a later call reuses
					// it; it is stopped at loop end but not released here.
					audio_recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							BUF_SIZE_IN);
				}
				byte[] bufIn = new byte[BUF_SIZE_IN];
				byte[] bufOut = new byte[BUF_SIZE_OUT];
				short sample0 = 0;
				short newSample = 0;
				long nSampleAvg = 0;
				int AudioGain = 100;
				int AudioTargetUpper = 10000;
				int AudioTargetLower = 5000;
				int AudioMaxGain = 400;
				int AudioMinGain = 250;
				int AudioGainIncRate = 1;
				int AudioGainDecRate = 20;
				int iconCnt = 0;
				int ii;
				long t0 = System.currentTimeMillis();
				Log.i("ModaLog", "startTcpAudioPost state:" + audio_recorder.getState());
				// Recording and posting only happen when the recorder initialized; otherwise the
				// task returns at once without posting or resetting the post socket.
				if (audio_recorder.getState() ==AudioRecord.STATE_INITIALIZED) {
					Log.i("ModaLog", "startTcpAudioPost go startRecording");
					audio_recorder.startRecording();
					Log.i("ModaLog", "startTcpAudioPost BUF_SIZE_IN:" + BUF_SIZE_IN + ", BUF_SIZE_OUT:" + BUF_SIZE_OUT + ", SAMPLE_RATE_OUT_DIV_GCD:" + SAMPLE_RATE_OUT_DIV_GCD + ", SAMPLE_RATE_IN_DIV_GCD:" + SAMPLE_RATE_IN_DIV_GCD);

					while (!done) {
						Log.i("ModaLog", "startTcpAudioPost, iconCnt:" + iconCnt);
						// The resampling below runs even if read returns fewer bytes or an error
						// code, using whatever bufIn still holds.
						bytes_read = audio_recorder.read(bufIn, 0, BUF_SIZE_IN);

						// Resample the input and apply an adaptive gain
						for (ii = 0; ii < (BUF_SIZE_OUT / 2); ii++) {
							// Picks the input sample nearest the output position: idx = ii * 44100
							// / 12000, so output sample 1 reads input sample 3 and output sample
							// 12 reads input sample 44. bufIn must hold at least 2 * (idx + 1)
							// bytes for the last ii, so BUF_SIZE_IN has to grow with BUF_SIZE_OUT
							// by the 44100/12000 ratio or this loop indexes past the buffer.
							int iXSampleRateIn = ii * 44100;
							int idx = iXSampleRateIn / 12000;
							// iRemain is the fractional position between input samples; it is
							// computed but no interpolation uses it.
							int iRemain = iXSampleRateIn - idx * 12000;

							// Rebuilds a little-endian signed 16-bit sample; the low byte is
							// masked with 0xFF so its sign bit does not smear into the high byte.
							sample0 = (short) (((bufIn[idx * 2 + 1] << 8) | (bufIn[idx * 2] & 0xFF)));
							nSampleAvg = nSampleAvg + Math.abs(sample0 * AudioGain / 100);

							// Every 12 output samples the gain is re-tuned from their mean
							// absolute amplified level. Gain is in percent: it rises by 1 while
							// the mean is below 5000 and falls by 20 while above 10000, so loud
							// input is cut back much faster than quiet input is boosted.
							if ((ii + 1) % 12 == 0) {
								nSampleAvg = nSampleAvg / 12;
								if (nSampleAvg < AudioTargetLower) {
									// Starting at 100, gain can climb to 400 only while below
									// AudioMaxGain, and a drop only happens while above 250, so
									// once raised past 250 it settles between about 230 and 400;
									// it can sit at 100 if the input is never quiet.
									if (AudioGain < AudioMaxGain) {
										AudioGain = AudioGain + AudioGainIncRate;
									}
								} else if (nSampleAvg > AudioTargetUpper) {
									if (AudioGain > AudioMinGain) {
										AudioGain = AudioGain - AudioGainDecRate;
									}
								}
								nSampleAvg = 0;
							}
							// sample0 * AudioGain can exceed the 16-bit range; the cast to short
							// wraps rather than clips, so at gain 400 a sample above 8191 flips
							// sign.
							newSample = (short) (sample0 * AudioGain / 100);
							bufOut[ii * 2] = (byte) (newSample & 0xFF);
							bufOut[ii * 2 + 1] = (byte) ((newSample >> 8) & 0xFF);
						}

						Log.i("ModaLog", "startTcpAudioPost read, bytes_read:" + bytes_read);
						mBaseResponse = mCameraService.postMobileAudio(bufOut);
						Log.i("ModaLog", "startTcpAudioPost time: " + Long.toString(System.currentTimeMillis() - t0));
						iconCnt++;
					}
					Log.i("ModaLog", "startTcpAudioPost end loop");
					audio_recorder.stop();
					mCameraService.resetTcpAudioPostSocket();
					return null;
				}
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		mStartTcpAudioPost.execute();
	}

	/**
	 * Repeatedly fetches preview frames into the static bitmap and publishes each one to the UI
	 * thread until done. While isClickCamera is set it only republishes every 100 ms without
	 * fetching.
	 */
	private void startTcpStream() {
		mStartTcpStream = new SmartPhoneAsyncTask<Void, Void, Void>(Preview8Activity.this, false) {
			private boolean done = false;

			protected Void doInBackground(final Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				isTcpStreamFlag = true;
				is4in1TcpStreamFlag = false;
				int iconCnt = 0;
				long t0 = System.currentTimeMillis();
				while (!done) {
					t0 = System.currentTimeMillis();
					if (isClickCamera) {
						publishProgress();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						bitmap = mCameraService.getCameraIcon2(mCamer.getIp(), mCamer.getPort());
						Log.i("ModaLog", "+++ getCameraIcon2 time: " + Long.toString(System.currentTimeMillis() - t0) + " bitmap:" + String.valueOf(bitmap));
						publishProgress();
						iconCnt++;
					}
				}
				Log.i("ModaLog_leave_loop", "+++ in startTcpStream()");
				mCameraService.resetTcpStreamSocket();
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				// Frames with zero size are skipped so the height calculation below never divides
				// by zero.
				if(bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
					// rotate values 1 and 3 are quarter turns, so screen height and width are
					// passed swapped.
					if (rotate == 1 || rotate == 3) {
						mCamerView.setImageBitmap(setImageViewScale(screenHeight, screenWidth, rotate, bitmap, breverser_flag));

						// The frame is recycled after display unless
						// mScreenButton_ProgressbBarFlag is set, in which case the bitmap is kept
						// for other use.
						if (bitmap != null && !bitmap.isRecycled()) {
							if (!mScreenButton_ProgressbBarFlag) {
								bitmap.recycle();
								bitmap = null;
							}
						}
						// With no recording in progress the spinner is hidden on every frame;
						// while recording it is hidden once, when previewIsRecordingstatus was
						// set.
						if (recording == 0) {
							mProgressBar.setVisibility(View.INVISIBLE);
						} else if (previewIsRecordingstatus == true){
							mProgressBar.setVisibility(View.INVISIBLE);
							previewIsRecordingstatus = false;
						}
					} else {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
						// Sizes the container to the frame's aspect ratio, keeping a 4-pixel
						// margin: a 640x480 frame in a 644-wide layout gives (640 * 480 / 640) + 4
						// = 484.
						params.height = ((mCamViewLL.getWidth() - 4) * bitmap.getHeight() / bitmap.getWidth()) + 4;
						mCamViewLL.setLayoutParams(params);
						mCamerView.setImageBitmap(setImageViewScale(mCamerView.getWidth(), mCamerView.getHeight(), rotate, bitmap, breverser_flag));

						if (bitmap != null && !bitmap.isRecycled()) {
							if (!mScreenButton_ProgressbBarFlag) {
								bitmap.recycle();
								bitmap = null;
							}
						}

						if (recording == 0) {
							mProgressBar.setVisibility(View.INVISIBLE);
						} else if (previewIsRecordingstatus == true){
							mProgressBar.setVisibility(View.INVISIBLE);
							previewIsRecordingstatus = false;
						}
					}
				}

				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		mStartTcpStream.execute();
	}

	/**
	 * Fetches a single still frame, shows it once and always recycles it. It reuses the
	 * mStartTcpStream field, replacing any running stream task reference.
	 */
	private void getTcpPic() {
		mStartTcpStream = new SmartPhoneAsyncTask<Void, Void, Void>(Preview8Activity.this, false) {
			private boolean done = false;

			protected Void doInBackground(final Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				long t0 = System.currentTimeMillis();
				t0 = System.currentTimeMillis();
				bitmap = mCameraService.getCameraIcon(mCamer.getIp());
				Log.i("ModaLog", "+++ getCameraIcon2 time: " + Long.toString(System.currentTimeMillis() - t0));
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
				if(bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
					if (rotate == 1 || rotate == 3) {
						// The reverse flag is always false here, unlike the stream path.
						mCamerView.setImageBitmap(setImageViewScale(screenHeight, screenWidth, rotate, bitmap, false));
					} else {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
						params.height = ((mCamViewLL.getWidth() - 4) * bitmap.getHeight() / bitmap.getWidth()) + 4;
						mCamViewLL.setLayoutParams(params);
						mCamerView.setImageBitmap(setImageViewScale(mCamerView.getWidth(), mCamerView.getHeight(), rotate, bitmap, false));
					}

					bitmap.recycle();
					bitmap = null;
				}
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		mStartTcpStream.execute();
	}

	private CameraStatus				mCameraStatus;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse>	mStartStream;
	private boolean 					isStreaming;
	private SmartPhoneAsyncTask<Void, Void, Void>		mCameraStatus4in1Task_2;
	private int inverter4in1;
	
	private int curCfgCameraIdx;
	private int cfgOKCameraIdx;	
	
	private void start4in1TcpStream()
	{
		
		mStart4in1TcpStream = new SmartPhoneAsyncTask<Void, Integer, Void>(this, false)
		{
			private boolean done = false;
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				 // The two static flags are set to mark the 4-in-1 TCP stream as the active one
				 // before the first icon is fetched.
				 isTcpStreamFlag=false;
				 is4in1TcpStreamFlag=true;
				 cur4in1 = 0;
				 int iconCnt = 0;
								
				 System.currentTimeMillis();
			 	 
				 // Runs until quit() or onCancelled() sets done; each pass fetches one camera's
				 // icon and then moves to the next, so the cameras are polled round-robin rather
				 // than in parallel.
				 while(!done) {
					bitmap4in1[cur4in1] = mCameraService.getCameraIcon4in1(ApiConstant.SP_4in1IP[cur4in1],
							ApiConstant.SP_4in1Port[cur4in1]);

					 Log.i("ModaLog", "+++ in start4in1TcpStream(), iconCnt:"+iconCnt
							 + ", ip(" + cur4in1 + "): "+ApiConstant.SP_4in1IP[cur4in1]
							 + " bitmap4in1="+bitmap4in1[cur4in1]);
				      publishProgress(cur4in1);
			    
			        iconCnt++;
					// Wraps at totalCams, e.g. with totalCams = 4 the index goes 0,1,2,3,0.
					// totalCams must be above zero and no larger than the SP_4in1IP, SP_4in1Port
					// and bitmap4in1 lengths, or this throws.
					cur4in1 = (cur4in1+1)%totalCams;
				 }
				 Log.i("ModaLog_leave_loop", "+++ in start4in1TcpStream()"); 
				 // Reached only after the loop ends, so the 4-in-1 socket is reset only on a clean
				 // stop, not when getCameraIcon4in1 throws.
				 mCameraService.resetTcpStream4in1Socket();

				 return null;
			}

		  @Override
		  protected void onProgressUpdate(Integer... values) {
		    int cur = values[0];
		    
		    Log.i("ModaLog", "bitmap4in1["+cur+"]: "+bitmap4in1[cur]);
		    // A null icon leaves the tile and its progress bar as they were, so a camera that
		    // fails to answer keeps showing its last image.
		    if (bitmap4in1[cur] != null) {
		    	current4in1_Index = cur;
		    	
		    	Log.i("ModaLog", "+++++ start4in1TcpStream, onProgressUpdate, curCfgCameraIdx: "
		    			+curCfgCameraIdx+", cfgOKCameraIdx: "+cfgOKCameraIdx);
		    	
		    	// For rotate 1 and 3 the camera index goes through map4in1_R1 or map4in1_R3 to
		    	// choose the tile, and the target size is half the screen with width and height
		    	// swapped, less 4 pixels.
		    	if (rotate == 1) {
		    		setProgressBar4in1Visibility(map4in1_R1[cur], View.INVISIBLE);
		    		mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(
		    				screenHeight/2-4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cur]));
				} else if (rotate == 3) {
					setProgressBar4in1Visibility(map4in1_R3[cur], View.INVISIBLE);
					mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(
		    				screenHeight/2-4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cur]));
				} else {
					// Any other rotate value draws camera cur into tile cur at that view's current
					// size.
					setProgressBar4in1Visibility(cur, View.INVISIBLE);
					mCamerView4in1[cur].setImageBitmap(setImageViewScale(
							mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cur]));
				}
			}
		    super.onProgressUpdate(values);
		  }
			
			@Override
			public void quit()
			{
				done=true;
			}

			@Override
			protected void onCancelled()
			{
				done=true;
				super.onCancelled();
			}
			
			@Override
			protected void doOnSuccess(Void result)
			{
			}
			@Override
		    protected boolean  handleException(Exception ex) {
		       
		        Log.i("ModaLog", "start4in1TcpStream handleException ex"+ex);
			    return super.handleException(ex);
		    }
			@Override
			protected void onPostExecute(Object result)
			{
				 super.onPostExecute(result);
			}
		};
		mStart4in1TcpStream.execute();
	}
	
	private void startStream()
	{	
		mStartStream = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, false)
		{

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				try {
					// Exceptions are caught here and only printed, so doOnSuccess may still run
					// and set isStreaming after a failed start.
					mCameraService.startStreaming(false);
					mCameraService.setOnRTPReceiverDataListener(Preview8Activity.this);
					Log.i("ModaLog", "Debuglog: startStream");
				} catch (ResponseException e) {
					e.printStackTrace();
				} catch (ConnectionException e) {
					e.printStackTrace();
				} catch (InvalidNetworkException e) {
					e.printStackTrace();
				}
				
				return null;
			}

			@Override
			protected void doOnSuccess(BaseResponse result)
			{
				isStreaming = true;
			}

		};

		mStartStream.execute();
	}
	/** Polls the status of every 4-in-1 camera once per second
	 *	and updates its image inverse flag */
	private void GetCameraStatus4in1_2()
	{
		mCameraStatus4in1Task_2 = new SmartPhoneAsyncTask<Void, Void, Void>(this, false)
		{
			private boolean done = false;
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				
		
				// The loop waits one second before each pass, so the first status request is sent
				// one second after start.
				while (!done) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
						Log.i("ModaLog", "Debuglog: "+" ### while(1) GetCameraStatus4in1_2 ### mCameraList4in1Status.size()="+
								mCameraList4in1Status.size());
						
						// Indexes into the application's 4-in-1 camera and session lists by
						// position, so those lists must be at least as long as
						// mCameraList4in1Status.
						for (int i = 0; i < mCameraList4in1Status.size(); i++) {
								
							String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
							String port = mSmartphoneApplication.getCamera4in1(i).getPort();
							String session = mSmartphoneApplication.getSessionKey4in1(i);
							
							mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.VIEW);
							
							// Any nonzero inverter value turns the flip flag on for that camera; a
							// value that is not an integer throws NumberFormatException.
							inverter4in1 = Integer.parseInt(mCameraStatus.getInverter());
							
							if (inverter4in1 == 0) {
								cur4in1_InverseFlag[i] = false;
							} else {
								cur4in1_InverseFlag[i] = true;
							}
						} // for	
					}
				return null;
			}
			@Override
			protected void getErrorCode(String errorCode) {
				Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
				// Error code "-2" stops RTP and closes the RTSP socket on a separate thread, so
				// those calls do not run on the thread that delivers the error code.
				if (errorCode.equals("-2")) {
					Preview8Activity.this.showError = true;
					  	new Thread(new Runnable() {
							  public void run() {
								  stopRTP();
								  mCameraService.closeRTSPSocket();    
							  }  
					  	}).start();
				}
				super.getErrorCode(errorCode);
			}
			
			@Override
			public void quit()
			{
				done=true;
			}

			@Override
			protected void onCancelled()
			{
				done=true;
				super.onCancelled();
			}
			@Override
		    protected boolean  handleException(Exception ex) {
				Log.e("ModaLog", "Debuglog: "+"CameraStatus4in1.handleException, ex: "+ex);
				boolean bRet = false;
				if (ex instanceof ConnectionException) {
					ConnectionException ce = (ConnectionException)ex;
					Log.i("ModaLog", "Debuglog: "+"CameraStatus4in1.handleException, ce status code: "+ce.getStatusCode());
					// Up to 10 connection failures are only counted and the lost-connection alert
					// is held back; from the 11th on the alert is shown. The count is reset in
					// doOnSuccess. In this branch the method returns false and does not call the
					// superclass handler.
					if (cntGetCameraStatusFail < 10) {
						loadCameraStatu4in1 = true;
						cntGetCameraStatusFail++;
					} else {
						// Pressing the alert's button calls dismissAllCameras_2.
						ItemUtil.showConnectionAlert(Preview8Activity.this, getString(R.string.ID_CameraLostConnection), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dismissAllCameras_2();
							}
						});
					}
				} else if (ex instanceof ResponseException) {
					ResponseException responseException = (ResponseException) ex;
					Log.i("ModaLog", "Debuglog: "+"CameraStatus4in1.handleException ResponseException responseException.getErrorResponse()="+responseException.getErrorResponse());
					bRet = super.handleException(ex);
					
				} else {
					Log.i("ModaLog", "Debuglog: "+"CameraStatus4in1.handleException, else");
					bRet = super.handleException(ex);
				}
			    return bRet;
		    }		
			@Override
			protected void onPostExecute(Object result)
			{
				 super.onPostExecute(result);
			}

			@Override
			protected void doOnSuccess(Void result)
			{
				cntGetCameraStatusFail = 0;
			}
		};
		
		mCameraStatus4in1Task_2.execute();
	}
	
	private void remoteControl(Constants.RemoteControlAction action) {
		// Passes an empty string as the second argument to the two-argument overload.
		remoteControl(action, "");
	}

	private RemoteControlResponse mRemoteControlResponse;

	String savedPhotoToMobileFile;
	static boolean toCameraCloudNScanListActivityflag;

	/**
	 * Sends a remote control command with a parameter to the camera and updates the UI from its result.
	 */
	private void remoteControl(final Constants.RemoteControlAction action, final String parameter) {

		// Each call replaces mCameraremote with a new task; mAction, not the action argument,
		// drives every branch below, so it must be set to the same action before this method is
		// called.
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, RemoteControlResponse>(this,isKeyBack) {
			@Override
			protected boolean handleException(Exception ex) {
				// On LOGOUT any exception takes the same exit path as a successful logout, so the
				// user still leaves the preview even when the camera does not answer.
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					// Going to the quad view only shows the camera AP dialog; returning false
					// keeps the base class from handling the exception as well.
					if (isGoQuadView) {
						isGoQuadView = false;
						showCameraAPDialog();
						return false;
					}
					if (toCameraCloudNScanListActivityflag) {
						toCameraCloudNScanListActivityflag = false;
						// FIRSTRUN is written back as true on every logout path, so the next
						// launch behaves like a first run.
						SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						// Here the task and timer are closed before finish(), unlike the
						// home-screen branch below, which calls finish() first.
						Exit2CloseTaskandTimer();
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent in = new Intent();
						in.setClass(Preview8Activity.this, CameraCloudNScanListActivity.class);
						// CLEAR_TOP removes any activities above an existing list activity; the
						// list is started from mPhoneMainActivity, so both it and this activity
						// are finished afterwards.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mPhoneMainActivity.startActivity(in);
						finish();
						mPhoneMainActivity.finish();
					} else {
						SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();
						Exit2CloseTaskandTimer();
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						// System.exit(0) ends the whole process after the home screen is
						// requested, so nothing after this line in the app runs.
						System.exit(0);
					}
				} else if (ex instanceof ResponseException) {
					String errorCode =
							((ResponseException) ex).getErrorResponse()
									.getErrorCode();
					// Rotation stays blocked while a storage alert is shown and is allowed again
					// only from the alert's button.
					notAllowOrientation = true;
					// Error codes arrive as strings and are compared with equals, so "-6" and
					// "-13" must match exactly, with no spaces or padding.
					if (errorCode.equals("-6")) {
						ItemUtil.showAlert(Preview8Activity.this,
								getString(R.string.ID_MemoryFull),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										notAllowOrientation = false;
										cardErrorbehaviorHandle();
									}
								});
						// Returning false after showing the alert keeps the default error handling
						// from running too.
						return false;
					} else if (errorCode.equals("-13")) {
						ItemUtil.showAlert(Preview8Activity.this,
								getString(R.string.ID_NotEnoughStorage),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										notAllowOrientation = false;
										cardErrorbehaviorHandle();
									}
								});
						return false;
					}
				}
				// Exceptions other than these two storage codes, and every exception when the
				// action is not LOGOUT, go to the base handler.
				return super.handleException(ex);
			}

			@Override
			protected void getErrorCode(String errorCode) {

				// For "-7" the RTP stream and RTSP socket are closed on a background thread so the
				// UI thread does not block on network teardown; the checks below still run for
				// this code.
				if (errorCode.equals("-7")) {
					showError = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							stopRTP();
							mCameraService.closeRTSPSocket();
						}
					}).start();
					// The camera list is static and may be null or empty here, so both are checked
					// before the cameras are dismissed.
					if (mCameraList != null) {
						if (mCameraList.size() > 0) {
							dismissAllCameras_2();
						}
					}
				}

				// A capture action failing with -5, -6, -8 or -9 only resets the press flags and
				// enables the buttons again; the landscape layout is left as it is.
				if ((mAction == Constants.RemoteControlAction.VIDEO_START || mAction == Constants.RemoteControlAction.PHOTO
						|| mAction == Constants.RemoteControlAction.PHOTO_TO_MOBILE || mAction == Constants.RemoteControlAction.LOOP_ON)
						&& (errorCode.equals("-5") || errorCode.equals("-6") || errorCode.equals("-8") || errorCode.equals("-9"))) {
					isClickCamera = false;
					startCamera = false;
					isPressVideo = false;
					isPressVideoStop = false;
					isPressAudio = false;
					isPressAudioStop = false;
					isPressLoop = false;
					isPressLoopStop = false;
					mLoopRecStatu =0;
					mVideoStatu = 0;
					isClickVideo = false;
					mCameraButton.setEnabled(true);
					mZoomTButton.setEnabled(true);
					mZoomWButton.setEnabled(true);
					mRecordButton.setEnabled(true);
					mRecButton.setEnabled(true);
					mReversionButton.setEnabled(true);
					mAudioButton.setEnabled(true);
					mMuteButton.setEnabled(true);
					mMuteButtonR40.setEnabled(true);
					mScreenButton.setEnabled(true);
					mRecordSaveVideoButton.setEnabled(true);
					ignoreCameraStatu = false;
				} else if (mAction == Constants.RemoteControlAction.VIDEO_START && errorCode.equals("-8")) {
					mVideoStatu = 0;
					isClickVideo = false;
					mCameraButton.setEnabled(true);
					mZoomTButton.setEnabled(true);
					mZoomWButton.setEnabled(true);
					mRecordButton.setEnabled(true);
					mRecButton.setEnabled(true);
					mReversionButton.setEnabled(true);
					mAudioButton.setEnabled(true);
					mMuteButton.setEnabled(true);
					mMuteButtonR40.setEnabled(true);
					mScreenButton.setEnabled(true);
					mRecordSaveVideoButton.setEnabled(true);
					ignoreCameraStatu = false;
				} else {
					// In landscape the preview layout was moved into the window manager, so it is
					// taken out there and put back into its parent. The removal may throw if the
					// view is not attached; that is ignored so the re-add still happens.
					if (isLadscape) {
						if (b4in1) {
							try {
								mWm.removeViewImmediate(mCamerView4in1Layout);
							} catch (Exception e) {

							}
							mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
						} else {
							try {
								mWm.removeViewImmediate(mCamerViewLayout);
							} catch (Exception e) {

							}
							mCamerViewParentLayout.addView(mCamerViewLayout);
						}
					}
					// Every other error leaves the preview in portrait with rotation 0 and every
					// capture flag cleared before the base class reports the code.
					isLadscape = false;
					itemCamerView.setRotate(0);
					startRecord = false;
					startCamera = false;
					isClickCamera = false;
					isClickVideo = false;
					isClickVideoStop = false;
					ischangeTab = false;
					ignoreCameraStatu = false;
					mZoomTButton.setEnabled(true);
					mZoomWButton.setEnabled(true);
					mCameraButton.setEnabled(true);
					mRecordButton.setEnabled(true);
					mRecButton.setEnabled(true);
					mReversionButton.setEnabled(true);
					mAudioButton.setEnabled(true);
					mMuteButton.setEnabled(true);
					mMuteButtonR40.setEnabled(true);
					mScreenButton.setEnabled(true);
					mRecordSaveVideoButton.setEnabled(true);
					mPhoneMainActivity.closeDialog();
					super.getErrorCode(errorCode);

				}
			}


			@Override
			protected RemoteControlResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// The RemoteControlResponse is stored in a field as well as returned, so other
				// code can read the last response.
				mRemoteControlResponse = mCameraService.remoteControl(action, parameter);
				// Get snapshot screen using HTTP_JPEG_WQVGA.
				if ((mRemoteControlResponse.getResultStatus().equals("OK")) && (mAction == Constants.RemoteControlAction.STREAM_CHANGE)
						&& (parameter.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>"))) {
					bH264Path = false;
					try {Thread.sleep(2000);} catch (InterruptedException e) {e.printStackTrace();}
					bitmap = mCameraService.getCameraIcon2(mCamer.getIp(), mCamer.getPort());

					mCameraService.resetTcpStreamSocket();
				}

				// When mScreenButton_ProgressbBarFlag is set, this block repeats the snapshot
				// fetch right after the one above, with no delay, so the icon is fetched twice.
				if ((mRemoteControlResponse.getResultStatus().equals("OK")) && (mAction == Constants.RemoteControlAction.STREAM_CHANGE)
						&& (parameter.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")) && (mScreenButton_ProgressbBarFlag)) {
					bH264Path = false;
					bitmap = mCameraService.getCameraIcon2(mCamer.getIp(), mCamer.getPort());
					mCameraService.resetTcpStreamSocket();
				}
				// Download the photo from the URI returned by the camera, trying up to five times.
				if ((mRemoteControlResponse.getResultStatus().equals("OK")) && (mAction == Constants.RemoteControlAction.PHOTO_TO_MOBILE)) {
					bSavePhotoToMobileOK = false;
					if (mRemoteControlResponse.getURI() != null) {
						// The loop makes at most 5 tries with 2 s waits, so up to about 10 s plus
						// download time before it gives up; the first non-null file path ends it.
						for (int i = 0; i < 5; i++) {

							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							savedPhotoToMobileFile = DownloadFromUrl("http://" + mCamer.getIp() + ":" + mCamer.getPort()
									+ mRemoteControlResponse.getURI());
							if (savedPhotoToMobileFile != null) {
								bSavePhotoToMobileOK = true;
								break;
							}
							Log.e("ModaLog", "RemoteControl PHOTO_TO_MOBILE, download fail ! " + i);
						}
					} else {
						Log.e("ModaLog", "RemoteControl PHOTO_TO_MOBILE, url empty !");
					}
				}
				return mRemoteControlResponse;
			}


			@Override
			protected void doOnSuccess(RemoteControlResponse result) {
				// Any status other than "OK" runs none of the branches below, and no UI flag is
				// changed.
				if (result.getResultStatus().equals("OK")) {

					if (mAction.equals(Constants.RemoteControlAction.INVERTER_ON)) {
						breverser_flag = true;
					}

					if (mAction.equals(Constants.RemoteControlAction.INVERTER_OFF)) {
						breverser_flag = false;
					}

					if (mAction.equals(Constants.RemoteControlAction.AUDIO_ON)) {
						startAudio = true;
						ignoreCameraStatu = false;
					}

					if (mAction.equals(Constants.RemoteControlAction.AUDIO_OFF)) {
						startAudio = false;
						ignoreCameraStatu = false;

						// Audio output is set up again only when the H.264 path is active; a
						// channel count other than 1 or 2 creates no track, and play() then uses
						// the previous g_track, which may be null.
						if (bH264Path) {
							isFlushAudioTrackFlag = false;

							if (nStreamingAudioChannels == 1) {
								// Playback is fixed at 48 kHz 16-bit PCM, with the buffer set to
								// the platform minimum for that format.
								g_track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_MONO,
										AudioFormat.ENCODING_PCM_16BIT,
										AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
										AudioTrack.MODE_STREAM);
							} else if (nStreamingAudioChannels == 2) {
								g_track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
										AudioFormat.ENCODING_PCM_16BIT,
										AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
										AudioTrack.MODE_STREAM);
							}
							g_track.play();
						}
					}

					if (mAction.equals(Constants.RemoteControlAction.ZOOM_IN)) {
						setZoomView();
					}

					if (mAction.equals(Constants.RemoteControlAction.ZOOM_OUT)) {
						setZoomView();
					}

					if (mAction.equals(Constants.RemoteControlAction.LOOP_ON)) {
						startRecord = true;
						ignoreCameraStatu = false;

						// This delayed task does nothing; only the 2 s delay is scheduled.
						mRecButton.postDelayed(new Runnable() {
							@Override
							public void run() {
							}
						}, 2 * 1000);
					}

					if (mAction.equals(Constants.RemoteControlAction.LOOP_OFF)) {
						isClickVideo = false;
						ignoreCameraStatu = false;

						// isClickVideoStop is cleared 2 s after the stop succeeds, so a second
						// stop tap in that time is still blocked.
						mRecButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								isClickVideoStop = false;
							}
						}, 2 * 1000);
					}

					if (mAction.equals(Constants.RemoteControlAction.VIDEO_START)) {
						startRecord = true;
						ignoreCameraStatu = false;

						mRecordButton.postDelayed(new Runnable() {
							@Override
							public void run() {
							}
						}, 2 * 1000);
					}

					if (mAction.equals(Constants.RemoteControlAction.VIDEO_STOP)) {
						isClickVideo = false;
						ignoreCameraStatu = false;

						mRecordButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								isClickVideoStop = false;
							}
						}, 2 * 1000);
					}

					if (mAction.equals(Constants.RemoteControlAction.PHOTO)) {
						ignoreCameraStatu = false;

						// After a photo, the camera button stays locked for 3.5 s (3 * 1000 + 500
						// ms) before another shot is allowed.
						mCameraButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								startCamera = false;
								isClickCamera = false;
							}
						}, 3 * 1000 + 500);
					}

					if (mAction.equals(Constants.RemoteControlAction.PHOTO_TO_MOBILE)) {
						ignoreCameraStatu = false;

						// A photo saved to the phone unlocks the button after only 300 ms, because
						// the download has already finished in doInBackground.
						mCameraButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								startCamera = false;
								isClickCamera = false;

							}
						}, 300);

						// bSavePhotoToMobileOK was set during doInBackground, so the toast reports
						// the result of the download loop.
						if (bSavePhotoToMobileOK) {
							MyToast.makeText(Preview8Activity.this, getString(R.string.ID_FileSaveOK) + "\n" + "(" + SAVEFILE_PATH + ")", Toast.LENGTH_LONG)
									.show();
							updateGallery(savedPhotoToMobileFile);
						} else {
							MyToast.makeText(Preview8Activity.this, getString(R.string.ID_FileSaveNG) + "\n" + "(" + SAVEFILE_PATH + ")", Toast.LENGTH_LONG)
									.show();
						}
					}

					// A tab change first stops RTP, then waits 3 s before switching tabs, so the
					// stream can close while the dialog is still shown.
					if (ischangeTab) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								stopRTP();
								mCameraService.closeRTSPSocket();
							}
						}).start();

						startRecord = false;
						mCameraButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPhoneMainActivity.closeDialog();
								mPhoneMainActivity.changeTab();
							}
						}, 3000);
					}

					if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						if (isGoQuadView) {
							isGoQuadView = false;
							showCameraAPDialog();
						} else {
							if (toCameraCloudNScanListActivityflag) {
								toCameraCloudNScanListActivityflag = false;
								SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
								settings.edit().putBoolean("FIRSTRUN", true).commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();
								Exit2CloseTaskandTimer();
								if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
									CameraCloudNScanListActivity.exitConnectOrigAP();
								}
								Intent in = new Intent();
								in.setClass(Preview8Activity.this, CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mPhoneMainActivity.startActivity(in);
								finish();
								mPhoneMainActivity.finish();
							} else {
								SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
								settings.edit().putBoolean("FIRSTRUN", true).commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();
								finish();
								Exit2CloseTaskandTimer();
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

					if ((mAction.equals(Constants.RemoteControlAction.STREAM_CHANGE))) {

						if (parameter.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")) {
							mScreenButton.postDelayed(new Runnable() {
								@Override
								public void run() {
									isStreamChangeflag = true;


									// With two or more cameras in the 4-in-1 status list, status
									// timers start; task 5 is scheduled only when no timer exists
									// yet, so it is not scheduled twice. With zero or one camera,
									// the first frame is fetched and the scan starts again.
									if (mCameraList4in1Status != null && mCameraList4in1Status.size() != 0 && mCameraList4in1Status.size() != 1) {

										setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 1000);
										if (cameraStatus4in1Timer == null) {
											cameraStatus4in1Timer = new Timer();
											setTimerTask(HANDLER_UPDATE_4IN1_TIMER, 2000);
										}

									} else {
										GetParentFirstFrame();
										callScanAPandRescan();
									}


								}
							}, 0 * 1000);

						} else if (parameter.equals("<STREAM>RTP_H264_WVGA</STREAM>")) {
							// isStreamChangeflag is set 3 s after the switch to the H.264 stream,
							// but right away (0 ms) after the switch to JPEG.
							mScreenButton.postDelayed(new Runnable() {
								@Override
								public void run() {
									isStreamChangeflag = true;
								}
							}, 3 * 1000);
						}
					}
				}
			}
		};

		mCameraremote.execute();
	}

	private String cameraRSSI;
	private String cameraBattery;
	private int adapter;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote4in1;
	private CameraAP mCameraGroupAP;
	
	/**
	 * Sends one remote-control action through mCameraService on a background task. The failure
	 * path drives the 4in1 configuration walk over mCameraAPList.
	 */
	private void remoteControl4in1(final RemoteControlAction action, final String value) {
	
		mCameraremote4in1 = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(Preview8Activity.this, isKeyBack){

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.i("ModaLog","Debuglog: callAutoLoginCameraApi "+" remoteControl4in1 action ="+String.valueOf(action));
				mBaseResponse = mCameraService.remoteControl(action, value);
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi "+" remoteControl4in1 mBaseResponse ="+mBaseResponse.getResultStatus());
				return mBaseResponse;
			}

			@Override
			protected boolean handleException(Exception e) {
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi  remoteControl4in1 handleException ex="+e);
				// The check is against the field mAction, not the action parameter. mAction must
				// already be ON_4IN1 for the configuration walk to continue.
				if(mAction.equals(RemoteControlAction.ON_4IN1)){
					// A failure counts as a finished camera. The AP is dropped, and
					// curCfgCameraIdx stays the same, because removal shifts the next AP into that
					// index.
					cfgOKCameraIdx++;
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ remoteContorl4in1, handleExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: "+cfgOKCameraIdx);
					// At most 4 cameras are configured. The dialog is shown again only while an
					// unconfigured AP remains and fewer than 4 cameras have been counted.
					if(mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
						showCameraAPDialog();
					} else {
						// The progress bars for the unused slots, from cfgOKCameraIdx up to 3, are
						// hidden. For example, with cfgOKCameraIdx 2, slots 2 and 3 are hidden.
						for(int i=cfgOKCameraIdx; i<4; i++) {
							setProgressBar4in1Visibility(i,View.INVISIBLE);
						}
						// The phone reconnects to the group AP. Timer task 11 is then scheduled
						// with a 40000 ms (40 s) delay.
						CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);
					}
					return false;
				}
				else{
					return false;
				}
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}
		};
		mCameraremote4in1.execute();
	}
	
	/**
	 * Dismisses the 4in1 cameras one per task run, starting from the end of mCameraList. Each run
	 * handles one camera, and the chain continues from handleException. When the list is empty,
	 * doInBackground returns null, and doOnSuccess then runs the full logout and exit sequence.
	 */
	private void dismissAllCameras(){
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(Preview8Activity.this, isKeyBack) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.e("ModaLog", "Debuglog: dismissAllCameras");
				if(mCameraList.size() > 0) {
					mAction = RemoteControlAction.OFF_4IN1;
					// The same index is used for mCameraList and for
					// getCamera4in1/getSessionKey4in1. Those collections must stay aligned by
					// position. With three cameras, index 2 is dismissed first, then 1, then 0.
					int  mCameraIdx = mCameraList.size()-1;
					String ip = mSmartphoneApplication.getCamera4in1(mCameraIdx).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraIdx).getPort();
					String sessionKey = mSmartphoneApplication.getSessionKey4in1(mCameraIdx);	
					// The entry is removed before the network call. A failed dismiss therefore
					// still counts as done, and the retry in handleException moves on to the next
					// camera instead of repeating this one.
					mCameraList.remove(mCameraIdx);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, sessionKey,  mAction);
					
					return mBaseResponse;
				} else {
					return null;
				}
			}

			@Override
			protected boolean handleException(Exception e) {
				// This only continues the chain while mAction is OFF_4IN1, which doInBackground
				// sets on every non-empty run. Any other action falls through to the default
				// exception handling.
				if(mAction.equals(RemoteControlAction.OFF_4IN1)){
					if(mCameraList.size() > 0)
						dismissAllCameras();
					else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						// FIRSTRUN is set back to true under SETTING_INFO, so the next launch
						// behaves like a first run.
						SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
						setting.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						// The activity is finished, then the home screen is brought to the front,
						// and then the process is killed with System.exit(0). Nothing after
						// System.exit runs.
						Preview8Activity.this.finish();
						
						
						Exit2CloseTaskandTimer();
						
						
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT") == true) {
							CameraCloudNScanListActivity.exitConnectOrigAP();	
						}
						
						// FLAG_ACTIVITY_NEW_TASK is set so the home intent starts in its own task
						// rather than on top of the activity that is finishing.
						Intent im = new Intent( Intent.ACTION_MAIN );
						im.addCategory( Intent.CATEGORY_HOME );
						im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(im);
						
						System.exit(0);
					}
					return false;
				}
				else{
					return super.handleException(e);
				}
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Only a null result, meaning the list was already empty, ends the session here. A
				// non-null result does nothing in this override.
				if (result == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
					setting.edit().putBoolean("FIRSTRUN", true).commit();
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					Preview8Activity.this.finish();
					
					
					Exit2CloseTaskandTimer();
					
					
					if (mSmartphoneApplication.getCurrentMode().equals(
							"DIRECT") == true) {
						CameraCloudNScanListActivity.exitConnectOrigAP();	
					}
					
					Intent im = new Intent( Intent.ACTION_MAIN );
					im.addCategory( Intent.CATEGORY_HOME );
					im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(im);
					
					System.exit(0);
				}
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}

		};
		mDismissCamera.execute();
	}
	
	/**
	 * Like dismissAllCameras, but it walks mCameraList4in1Status. Every camera except the last
	 * remaining one gets DIRECT_RESTART, and the final one gets LOGOUT. With three entries, index
	 * 2 and then 1 are restarted, and index 0 is logged out.
	 */
	private void dismissAllCameras_2(){		
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(Preview8Activity.this, isKeyBack) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				
				Log.e("ModaLog", "Debuglog: dismissAllCameras_2 >>"+"mCameraList4in1Status.size()="+mCameraList4in1Status.size());
				// Two or more entries remain, so this is not the last camera yet.
				if(mCameraList4in1Status.size() >= 2){
					mAction = RemoteControlAction.DIRECT_RESTART;
					int curWRCameraIdx = mCameraList4in1Status.size()-1;
					String ip = mSmartphoneApplication.getCamera4in1(curWRCameraIdx).getIp();
					String port = mSmartphoneApplication.getCamera4in1(curWRCameraIdx).getPort();
					String sessionKey = mSmartphoneApplication.getSessionKey4in1(curWRCameraIdx);	
					// The entry is removed before the request. A failure in handleException is
					// then treated as finished for this camera, and the chain moves on.
					mCameraList4in1Status.remove(curWRCameraIdx);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, sessionKey,  mAction);
					
					return mBaseResponse;
					
				}else if(mCameraList4in1Status.size() > 0){
					mAction = RemoteControlAction.LOGOUT;
					int curWRCameraIdx = mCameraList4in1Status.size()-1;
					String ip = mSmartphoneApplication.getCamera4in1(curWRCameraIdx).getIp();
					String port = mSmartphoneApplication.getCamera4in1(curWRCameraIdx).getPort();
					String sessionKey = mSmartphoneApplication.getSessionKey4in1(curWRCameraIdx);	
					mCameraList4in1Status.remove(curWRCameraIdx);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, sessionKey,  mAction);
					
					return mBaseResponse;
				} else {
					return null;
				}
			}

			@Override
			protected boolean handleException(Exception e) {
				Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException ex="+e);
				
				// doInBackground here never sets OFF_4IN1; it sets only DIRECT_RESTART or LOGOUT.
				// This branch is reached only if mAction still holds OFF_4IN1 from earlier use.
				if(mAction.equals(RemoteControlAction.OFF_4IN1)){
					Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException OFF_4IN1");
					if(mCameraList4in1Status.size() > 0)
						dismissAllCameras_2();
					else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
						setting.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						Preview8Activity.this.finish();
						
						
						Exit2CloseTaskandTimer();
						
						
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT") == true) {
							CameraCloudNScanListActivity.exitConnectOrigAP();	
						}
						
						Intent im = new Intent( Intent.ACTION_MAIN );
						im.addCategory( Intent.CATEGORY_HOME );
						im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(im);
						
						System.exit(0);
					}
					
					return false;
				}
				else if(mAction.equals(RemoteControlAction.DIRECT_RESTART)){
					Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException DIRECT_RESTART");
					if(mCameraList4in1Status.size() > 0)
						dismissAllCameras_2();
					else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
						setting.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						Preview8Activity.this.finish();
						
						
						Exit2CloseTaskandTimer();
						
						
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT") == true) {
							CameraCloudNScanListActivity.exitConnectOrigAP();	
						}
						
						Intent im = new Intent( Intent.ACTION_MAIN );
						im.addCategory( Intent.CATEGORY_HOME );
						im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(im);
						
						System.exit(0);
					}
					
					return false;
				}
				else if(mAction.equals(RemoteControlAction.LOGOUT)){
					Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException LOGOUT");
					if(mCameraList4in1Status.size() > 0)
						dismissAllCameras_2();
					else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
						setting.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						Preview8Activity.this.finish();
						
						
						Exit2CloseTaskandTimer();
						
						
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT") == true) {
							CameraCloudNScanListActivity.exitConnectOrigAP();	
						}
						
						Intent im = new Intent( Intent.ACTION_MAIN );
						im.addCategory( Intent.CATEGORY_HOME );
						im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(im);
						
						System.exit(0);
					}
					
					return false;
				}
				else{
					return super.handleException(e);
				}
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "Debuglog: dismissAllCameras_2 doOnSuccess result="+result);
				// A null result means mCameraList4in1Status was already empty when the task ran.
				// The logout and exit sequence runs directly.
				if (result == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
					setting.edit().putBoolean("FIRSTRUN", true).commit();
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					Preview8Activity.this.finish();
					
					Exit2CloseTaskandTimer();
					
					if (mSmartphoneApplication.getCurrentMode().equals(
							"DIRECT") == true) {
						CameraCloudNScanListActivity.exitConnectOrigAP();	
					}
					
					Intent im = new Intent( Intent.ACTION_MAIN );
					im.addCategory( Intent.CATEGORY_HOME );
					im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(im);
					
					System.exit(0);
				}
				else if (result.getResultStatus().equals("OK")) {
					if(mAction.equals(RemoteControlAction.DIRECT_RESTART)){
						Log.e("ModaLog", "Debuglog: dismissAllCameras_2 doOnSuccess DIRECT_RESTART");
						if(mCameraList4in1Status.size() > 0)
							dismissAllCameras_2();
						else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
							SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
							setting.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							Preview8Activity.this.finish();
							
							
							Exit2CloseTaskandTimer();
							
							
							if (mSmartphoneApplication.getCurrentMode().equals(
									"DIRECT") == true) {
								CameraCloudNScanListActivity.exitConnectOrigAP();	
							}
							
							Intent im = new Intent( Intent.ACTION_MAIN );
							im.addCategory( Intent.CATEGORY_HOME );
							im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(im);
							
							System.exit(0);
						}
						
					}
					else if(mAction.equals(RemoteControlAction.LOGOUT)){
						Log.e("ModaLog", "Debuglog: dismissAllCameras_2 doOnSuccess LOGOUT");
						if(mCameraList4in1Status.size() > 0)
							dismissAllCameras_2();
						else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
							SharedPreferences setting = getSharedPreferences("SETTING_INFO", 0);
							setting.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							Preview8Activity.this.finish();
							
							
							Exit2CloseTaskandTimer();
							
							
							if (mSmartphoneApplication.getCurrentMode().equals(
									"DIRECT") == true) {
								CameraCloudNScanListActivity.exitConnectOrigAP();	
							}
							
							Intent im = new Intent( Intent.ACTION_MAIN );
							im.addCategory( Intent.CATEGORY_HOME );
							im.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(im);
							
							System.exit(0);
						}
						
					}
				}
			}
			@Override
			protected void getErrorCode(String errorCode) {
			}

		};
		mDismissCamera.execute();
	}
	
	private void initCameraView() {
		if (Preview8Activity.this.cameraRSSI != null) {
			// RSSI 1, 2 and 3 select the matching icon. Any other number, including 0 or values
			// above 3, shows ico_wifi_4. A non-numeric string throws NumberFormatException.
			if (Integer.parseInt(Preview8Activity.this.cameraRSSI) == 1) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_1);
			}
			else if (Integer.parseInt(Preview8Activity.this.cameraRSSI) == 2) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_2);
			}
			else if (Integer.parseInt(Preview8Activity.this.cameraRSSI) == 3) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_3);
			}
			else {
				mBarWifi.setImageResource(R.drawable.ico_wifi_4);
			}
		}

		// When adapter is 1, the view is filled in but kept GONE. cameraBattery is parsed without
		// a null check, so it must be numeric here.
		if(adapter == 1){

			mBarPower.setVisibility(View.GONE);

			int bat = Integer.parseInt(cameraBattery);
			mBarPower.setTextColor(Color.WHITE);
			mBarPower.setText(cameraBattery);

			// Below 100 shows ico_charge_0, and 100 or more shows ico_charge_1.
			if(bat < 100) {
				mBarPower.setBackgroundResource(R.drawable.ico_charge_0);
			}
			else {
				mBarPower.setBackgroundResource(R.drawable.ico_charge_1);
			}

		}
		else{
			if (Preview8Activity.this.cameraBattery != null) {
				mBarPower.setVisibility(View.VISIBLE);

				int bat = Integer.parseInt(cameraBattery);

				mBarPower.setText(Preview8Activity.this.cameraBattery);

				// A level of 15 or less switches to ico_battery_1; 16 and above use ico_battery_0.
				if (bat <= 15) {
					mBarPower.setBackgroundResource(R.drawable.ico_battery_1);
					mBarPower.setTextColor(Color.BLACK);
				}
				else {
					mBarPower.setBackgroundResource(R.drawable.ico_battery_0);
					mBarPower.setTextColor(Color.BLACK);
				}
			}
		}
		
		mVideoRevolutionText.setText("HD");
		
		setZoomView();
	}

	// 1: zoom out; -1: zoom in
	private int zoomType;

	private Handler handler;

	private Timer cameraRecordTimer;

	private Timer timerConnect;

	private Timer timerConnect2;

	private Timer carCamSystimer;

	private Timer ap2Stationtimer;

	private Timer mjpeggetframetimer;

	private Timer remainStroageSpaceTimer;

	private Timer bitrateTimer;

	private String rtcTime;
	private String rtcDate;
	private Timer rtcCountTimer;

	/**
	 * Each message id maps to one timer, and every tick only posts a Message to handler, so the
	 * work runs on the handler's thread and not on the Timer thread. The handler is built in
	 * setCameraView(), so that must run before any timer fires. Ids 2, 3, 5, 8, 15, 18 and 100
	 * reuse timer fields that must already hold a live Timer. A cancelled Timer cannot be
	 * scheduled again.
	 */
	private void setTimerTask(final int messId, int interval) {
		if (messId == 3) {
			longTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, 0, interval);
		} else if (messId == 2) {

			cameraStatusTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, 0, interval);
		} else if (messId == 4) {
			// Ids 4 and 6 share the same one-shot timer. Scheduling either one cancels whichever
			// of them is still pending, so only the later request fires.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, interval);
		} else if (messId == HANDLER_UPDATE_4IN1_TIMER) {

			// This one waits 500 ms before its first run. The other repeating timers fire at once.
			cameraStatus4in1Timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, 500, interval);
		} else if (messId == HANDLER_UPDATE_4IN1_VIDEO) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, interval);
		} else if(messId == 8){
			cameraRecordTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage((message));
				}
			},0, interval);

		} else if (messId == 10) {
			// Each one-shot timer below is rebuilt on every call, so at most one timeout of each
			// kind is ever pending.
			if (timerConnect != null) {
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

			}, interval);
		} else if (messId == 11) {
			if (timerConnect2 != null) {
				timerConnect2.cancel();
				timerConnect2 = null;
			}
			timerConnect2 = new Timer();
			timerConnect2.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, interval);
		}else if (messId == 12) {
			// Ids 12, 13 and 99 also rebuild their timer. Calling again restarts the period and
			// does not add a second task.
			if (carCamSystimer != null) {
				carCamSystimer.cancel();
				carCamSystimer = null;
			}
			carCamSystimer = new Timer();
			carCamSystimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, 0, interval);
		}else if(messId == 13){
			
			if (ap2Stationtimer!= null) {
				
				ap2Stationtimer.cancel();
				ap2Stationtimer = null;
			}
			
			ap2Stationtimer = new Timer();
			ap2Stationtimer.schedule(new TimerTask() {
				
				@Override
				public void run(){
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
					
				}	
			}, 0, interval);		
		}else if(messId == 14){
			

			if (mjpeggetframetimer!= null) {
				mjpeggetframetimer.cancel();
				mjpeggetframetimer = null;
			}
			mjpeggetframetimer = new Timer();
			mjpeggetframetimer.schedule(new TimerTask() {
				
				@Override
				public void run(){
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
					
				}	
			} , interval);
		} else if(messId ==15){
			cameraRecord2PhoneTimer.schedule(new TimerTask(){
				@Override
				public void run(){
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			},0,interval);
		} else if(messId == 18){
			rtcCountTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage((message));
				}
			},0, interval);
		} else if(messId == 99) {
			if (bitrateTimer != null) {
				bitrateTimer.cancel();
				bitrateTimer = null;
			}
			bitrateTimer = new Timer();
			bitrateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
                    Message message = new Message();
                    message.what = messId;
                    handler.sendMessage((message));
				}
			},0, interval);
		} else if(messId == 100){
			remainStroageSpaceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage((message));
				}
			},0, interval);
		}
	}

	/**
	 * Builds the handler that carries out every timer message id from setTimerTask(). It is
	 * created on the calling thread's Looper.
	 */
	private void setCameraView() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msgId) {

				case 2:
					Log.i("ModaLog", "setCameraView.handleMessage messId is 2, ignoreCameraStatu" + (ignoreCameraStatu ? " True" : " False"));
					// A status request is sent only while loading is turned on and not suppressed.
					// Otherwise the repeating tick does nothing.
					if (!ignoreCameraStatu && loadCameraStatu) {
						mCameraStatusTask = new GetCameraStatus(Preview8Activity.this);
						mCameraStatusTask.execute();
					}
					break;
				case 3:
					// zoomType 1 steps zoom out down to 0, and -1 steps zoom in up to
					// maxCamerZoom. Any other value makes the tick a no-op.
					if (zoomType == 1) {
						if (cameraZoom > 0) {
							mAction = Constants.RemoteControlAction.ZOOM_OUT;
							remoteControl(mAction);
						}
					} else if (zoomType == -1) {
						if (cameraZoom < maxCamerZoom) {
							mAction = Constants.RemoteControlAction.ZOOM_IN;
							remoteControl(mAction);
						}
					}
					break;
				case 4:
					// This delayed start applies only to the non-H264 path.
					if(!bH264Path){
						startTcpStream();
					}
					break;
				case HANDLER_UPDATE_4IN1_TIMER:
					Log.i("ModaLog", "setCameraView.handleMessage messId is 5, ignoreCameraStatu" + (ignoreCameraStatu ? " True" : " False"));
					if (!ignoreCameraStatu && loadCameraStatu4in1) {
						mCameraStatus4in1Task = new GetCameraStatus4in1_2(Preview8Activity.this);
						mCameraStatus4in1Task.execute();
					}
					break;
				case HANDLER_UPDATE_4IN1_VIDEO:


					mProgressBar4in1_1.setVisibility(View.INVISIBLE);
					mProgressBar4in1_2.setVisibility(View.INVISIBLE);
					mProgressBar4in1_3.setVisibility(View.INVISIBLE);
					mProgressBar4in1_4.setVisibility(View.INVISIBLE);


					start4in1TcpStream();

					if (mCameraList4in1Status.size() == 1) {
						mScreenButton.setEnabled(false);
					} else {
						mScreenButton.setEnabled(false);
					}
					// This clears the static flag so the screen button's progress state can be
					// shown again.
					mScreenButton_ProgressbBarFlag=false;
					break;
				case 8:

					if(mSmartphoneApplication.getPn().equals("A08") && mSmartphoneApplication.getModel().equals("U30")){
						showRecordVideoTimeUi_A08();
					}else{
						showRecordVideoTimeUi();
					}

					break;

				// This fires once, after the connect timeout, and acts only if Wi-Fi is still
				// down.
				case 10: {	// Connection timeout
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi.isConnected());
					if (!mWifi.isConnected()) {
						// Orientation changes are blocked while the alert is up and allowed again
						// when it is dismissed.
						notAllowOrientation = true;
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_CamNotFound),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										notAllowOrientation = false;
										dialog.cancel();

										// The camera AP that failed is dropped, so curCfgCameraIdx
										// now points at the next candidate without being advanced.
										if(mCameraAPList.size() > curCfgCameraIdx){
											mCameraAPList.remove(curCfgCameraIdx);
										}

										// The next AP is tried only while candidates remain and
										// fewer than 4 of the 4 preview slots are configured.
										if(mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4){
											showCameraAPDialog();
										}else{
											// Slots from cfgOKCameraIdx up to 3 never got a
											// camera, so their spinners are hidden. The phone then
											// rejoins the group AP, and a 40 s check (id 11)
											// confirms the link.
											for(int i = cfgOKCameraIdx; i < 4; i ++) {
												setProgressBar4in1Visibility(i, View.INVISIBLE);
											}
											CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
											setTimerTask(11, 40000);
										}
									}

								});
					}
					break;
				}
				case 11: {
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi.isConnected());
					// If Wi-Fi is still down after rejoining the group AP, the session is torn
					// down and the process exits.
					if (!mWifi.isConnected()) {
						notAllowOrientation = true;
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_CameraLostConnection),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										notAllowOrientation = false;

										dialog.cancel();
										mSmartphoneApplication.logout();
										mCameraService.resetHttpCount();
										SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
										// FIRSTRUN is set so the next launch starts from the
										// first-run flow.
										settings.edit().putBoolean("FIRSTRUN", true).commit();

										mSmartphoneApplication.stopBackgroundService();
										mCameraService.closeDatagramSocket();
										finish();
										Exit2CloseTaskandTimer();
										// Timers and tasks are stopped before the home screen is
										// started, and System.exit(0) comes last. Nothing after it
										// runs.
										if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
											CameraCloudNScanListActivity.exitConnectOrigAP();
										}
										Intent startMain = new Intent(Intent.ACTION_MAIN);
										startMain.addCategory(Intent.CATEGORY_HOME);
										startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(startMain);
										System.exit(0);
									}

								});
					}
					break;
				}
				case 12:
					showCarCamSysTimeUi();
					break;
				case 13:
					GetAP2StationStatus();
					break;
				case 14:
						// This fetches one frame from the camera and resets the stream socket
						// before GetParentFirstFrame() uses the static bitmap. bitmap is cleared
						// first, so a failed fetch leaves it null rather than stale.
						try {
							bitmap = null;
							bitmap = mCameraService.getCameraIcon2(mCamera.getIp(), mCamer.getPort());
							mCameraService.resetTcpStreamSocket();
							Log.i("ModaLog", "Debuglog: GetParentFirstFrame getCameraIcon2 bitmap=" + bitmap);
							java.lang.Thread.sleep(1000);
						} catch (ResponseException e) {
							e.printStackTrace();
						} catch (ConnectionException e) {
							e.printStackTrace();
						} catch (InvalidNetworkException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Log.i("ModaLog", "Debuglog: GetParentFirstFrame mjpeg bitmap=" + bitmap
							+ " mCamer.getIp()=" + mCamer.getIp() + " mCamera.getIp()=" +mCamera.getIp());
					GetParentFirstFrame();
					callScanAPandRescan();
					break;
				case 15:
					showRecordVideo2PhoneTimeUi();
					break;
				case 18:
					// rtc_timer is a local seconds counter advanced once per tick. It is read from
					// rtcTime only on the first tick and then every 600 ticks, if it has drifted
					// by more than 1.
					++rtc_loop;
					if(isFirstEnterRtcCountTimer){
						isFirstEnterRtcCountTimer = false;
						rtc_timer = Preview8Activity.parseRtcTime2Int(rtcTime);
						mBarRecordingTime.setVisibility(View.VISIBLE);
					}
					// The value shown is the current count. The increment below takes effect on
					// the next tick.
					mBarRecordingTime.setText(rtcDate + " " + Preview8Activity.timeFormatTransfer((long)rtc_timer));
					if (Math.abs(rtc_timer - Preview8Activity.parseRtcTime2Int(rtcTime))>1 && rtc_loop >= 600) {
						rtc_timer = Preview8Activity.parseRtcTime2Int(rtcTime);
					}
					// rtc_loop wraps here, so the resync check above can pass only on the 600th
					// tick of each cycle.
					if(rtc_loop >= 600){
						rtc_loop = 0;
					}
					rtc_timer = rtc_timer + 1;
					break;
					case 99:
						// All counters are treated as totals over a 6-second window. For example,
						// byteCount 768000 gives 768000*8/6/1024 = 1000 kbps, and 89 received
						// frames give (int)(14.83+0.5) = 15 fps. The bit rate is truncated, while
						// the frame rates are rounded.
						bitRate = (int) (byteCount * 8 / 6 / 1024);
						videoFrameReceivedRate = (int) ((float) videoFrameReceivedCount / 6f + 0.5);
						videoFrameUsefulRate = (int) ((float) videoFrameUsefulCount / 6f + 0.5);
						videoFrameDecodedRate = (int) ((float) videoFrameDecodedCount / 6f + 0.5);
						videoFrameBitmapRate = (int) ((float) videoFrameBitmapCount / 6f + 0.5);
						videoFrameRenderRate = (int) ((float) videoFrameRenderCount / 6f + 0.5);
						Log.i("ModaLog", "bitrate: " + bitRate + "kbps; fpsRcv: " + videoFrameReceivedRate
								+ "; fpsUse: " + videoFrameUsefulRate + "; fpsDec+Bmp: " + videoFrameDecodedRate + "; fpsRdr: " + videoFrameRenderRate);
						// The raw byte count for the window goes to checkCloudIfReStartRTSP before
						// it is reset.
						checkCloudIfReStartRTSP(byteCount);
						if(mSmartphoneApplication.getIsDebug()) {
							MyToast.makeText(getApplicationContext(), "DEBUG- bitrate: " + bitRate + "kbps; fpsRcv: " + videoFrameReceivedRate
									+ "; fpsUse: " + videoFrameUsefulRate + "; fpsDec: " + videoFrameDecodedRate + "; fpsRdr: " + videoFrameRenderRate, Toast.LENGTH_SHORT).show();
						}
						// Every counter is reset after each report, so each rate covers only the
						// window just ended.
						byteCount = 0;
						videoFrameReceivedCount = 0;
						videoFrameUsefulCount = 0;
						videoFrameDecodedCount = 0;
						videoFrameBitmapCount = 0;
						videoFrameRenderCount = 0;
						break;
					case 100:
						// The threshold is 100 MiB (104857600 bytes). Recording to the phone is
						// stopped through the record button's own click handling, so its state and
						// UI stay in step.
						if (MemoryStatus.getAvailableExternalMemorySize() < 100*1024*1024){
							if (mSmartphoneApplication.getRecord2MobileState()) {
								mRecordSaveVideoButton.performClick();
								MyToast.makeText(Preview8Activity.this, getString(R.string.ID_NotEnoughStorage), Toast.LENGTH_SHORT).show();
							}
						}
						Log.i("ModaLog", "memorystatus: getAvailableExternalMemorySize:" + MemoryStatus.getAvailableExternalMemorySize() + " getRecord2MobileState():" + mSmartphoneApplication.getRecord2MobileState());
						break;

				}
			}

		};

	}

	Matrix matrix;
	private WifiReceiver receiverWifi;
	private Dialog dialog1;
	private SmartPhoneAsyncTask<Void, Integer, Void> mStartH264Stream;
	private Runnable mReleaseJNIRunnable;

	private void setZoomView() {
		// The zoom label shows for any positive zoom other than 1.0, including the maximum. A zoom
		// of 0 or less, or exactly 1.0, hides it.
		if (cameraZoom > 0)
			if (cameraZoom == maxCamerZoom) {
				mZoomLayout.setVisibility(View.VISIBLE);
				mBarZoomText.setText(cameraZoom + "X");
			} else if (cameraZoom != 1.0) {
				mZoomLayout.setVisibility(View.VISIBLE);
				mBarZoomText.setText(cameraZoom + "X");
			} else
				mZoomLayout.setVisibility(View.GONE);
		else
			mZoomLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPhoneMainActivity.setItemTitleTextColor(getResources().getColor(R.color.titleWhiteText));
		Log.e("ModaLog", "Preview8Activity ==onPause Start== isStreaming="
				+ isStreaming);
		// The application's reference to the sound pool is cleared before release so it never
		// holds a released pool. The record sound id is kept.
		if (soundPool != null) {
			mSmartphoneApplication.setSoundPoolAndRecordSoundId(null,
					sndIdRecord);
			soundPool.release();
			soundPool = null;
		}
		isShowingActivity = false;
		// camera->状態->録画中かどうか->ファイルハンドル閉じる
		checkRecording4CloseFileHandle();
		// On the H.264 path, streaming is torn down on a worker thread so the blocking stop
		// request, socket close and decoder stop stay off the UI thread. Clearing the packet first
		// means the view holds no stale frame while the decoder stops.
		if (bH264Path) {
			itemCamerView.setDatagramPacket(null);
			new Thread(new Runnable() {
				public void run() {
					Preview8Activity.this.stopRTP();
					mCameraService.closeRTSPSocket();
					itemCamerView.stopDecodeThread();

					// This short pause lets the decode thread stop before the audio track it may
					// still write to is released.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.e("ModaLog", "Preview8Activity onPause before g_track:"
							+ g_track);

					if (null != g_track) {
						try {
							// The flag is raised before flush/stop/release so that audio code
							// checking it knows the track is going away. g_track is nulled last,
							// so a failed release leaves the reference in place.
							isFlushAudioTrackFlag = true;
							g_track.flush();
							g_track.stop();
							g_track.release();
							g_track = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					Log.e("ModaLog", "Preview8Activity onPause after g_track:"
							+ g_track);

				}
			}).start();
			Log.i("ModaLog", "RTSPClient isStreaming=" + isStreaming);
			// quit() is called before cancel(true) so the task's own loop ends as well as the
			// thread being interrupted.
			if (null != mStartH264Stream) {
				mStartH264Stream.quit();
				mStartH264Stream.cancel(true);
				mStartH264Stream = null;
			}
		}
		if (null != ChangeTabReceive)
			unregisterReceiver(ChangeTabReceive);
		if (null != receiverWifi) {
			unregisterReceiver(receiverWifi);
			receiverWifi = null;
		}
		if (null != bitrateTimer) {
			bitrateTimer.cancel();
			bitrateTimer = null;
		}
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (null != longTimer) {
			longTimer.cancel();
			longTimer = null;
		}
		if (null != cameraStatusTimer) {
			cameraStatusTimer.cancel();
			cameraStatusTimer = null;
		}
		if (null != cameraStatus4in1Timer) {
			cameraStatus4in1Timer.cancel();
			cameraStatus4in1Timer = null;
		}
		if (null != cameraRecordTimer) {
			cameraRecordTimer.cancel();
			cameraRecordTimer = null;
		}
		if (null != rtcCountTimer) {
			rtcCountTimer.cancel();
			rtcCountTimer = null;
		}
		if (null != ap2Stationtimer) {
			ap2Stationtimer.cancel();
			ap2Stationtimer = null;
		}

		if (null != mCameraStatus4in1Task_2) {
			mCameraStatus4in1Task_2.quit();
			mCameraStatus4in1Task_2.cancel(true);
			mCameraStatus4in1Task_2 = null;
		}

		if (null != mScanAPAndRescanTask) {
			mScanAPAndRescanTask.quit();
			mScanAPAndRescanTask.cancel(true);
			mScanAPAndRescanTask = null;
		}

		if (null != mCameraStatusTask) {
			mCameraStatusTask.cancel(true);
			mCameraStatusTask = null;
		}
		if (null != mCameraStatus4in1Task) {
			mCameraStatus4in1Task.cancel(true);
			mCameraStatus4in1Task = null;
		}
		if (null != itemCamerView.getTimer()) {
			itemCamerView.getTimer().cancel();
			itemCamerView.setTimer(null);
		}
		// The two static stream flags are set opposite to each other depending on which TCP stream
		// task was running. When both tasks exist, the later block wins, leaving
		// is4in1TcpStreamFlag true.
		if (null != mStartTcpStream) {
			isTcpStreamFlag = true;
			is4in1TcpStreamFlag = false;
			mStartTcpStream.quit();
			mStartTcpStream.cancel(true);
			mStartTcpStream = null;
		}
		if (null != mStartTcpAudioGetStream) {
			mStartTcpAudioGetStream.quit();
			mStartTcpAudioGetStream.cancel(true);
			mStartTcpAudioGetStream = null;
		}
		if (null != mStartTcpAudioPlayStream) {
			mStartTcpAudioPlayStream.quit();
			mStartTcpAudioPlayStream.cancel(true);
			mStartTcpAudioPlayStream = null;
		}
		if (null != mStartTcpAudioPost) {
			mStartTcpAudioPost.quit();
			mStartTcpAudioPost.cancel(true);
			mStartTcpAudioPost = null;
		}
		if (null != audio_recorder) {
			audio_recorder.release();
			audio_recorder = null;
		}
		if (null != mStart4in1TcpStream) {
			isTcpStreamFlag = false;
			is4in1TcpStreamFlag = true;
			mStart4in1TcpStream.quit();
			mStart4in1TcpStream.cancel(true);
			mStart4in1TcpStream = null;
		}
		releaseWakeLock();
		mPhoneMainActivity.setOnOrientationChangeListener(null);
		// Only the first three entries of VBufFull are reset, which matches the three-slot video
		// buffer ring. Both ring indices return to 0 so the next stream starts at slot 0.
		for (int i = 0; i < 3; i++) {
			VBufFull[i] = false;
		}
		VBufPutIndex = 0;
		VBufPlayIndex = 0;
		/* tell library that we are leaving */
		if (isInitialFFMpegFlag)
			myHandlerReleaseJNI.postDelayed(mReleaseJNIRunnable, 0);

		// When the screen-button flag is set and no cameras remain, pausing performs a full
		// shutdown. It logs out, marks first run, stops the background service and sockets, goes
		// to the home screen, and ends the process with System.exit(0). That exit means nothing
		// after it in this method runs.
		if (mScreenButton_ProgressbBarFlag) {
			if (mCameraList.size() > 0) {
				dismissAllCameras_2();
			} else {
				mSmartphoneApplication.logout();
				mCameraService.resetHttpCount();

				SharedPreferences settings = getSharedPreferences(
						"SETTING_INFO", 0);
				settings.edit().putBoolean("FIRSTRUN", true).commit();

				mSmartphoneApplication.stopBackgroundService();
				// close DatagramSocket
				mCameraService.closeDatagramSocket();
				finish();
				Exit2CloseTaskandTimer();
				// In DIRECT mode, the phone is also returned to its previous access point before
				// exit.
				if (mSmartphoneApplication.getCurrentMode().equals(
						"DIRECT")) {
					CameraCloudNScanListActivity.exitConnectOrigAP();
				}

				Intent main = new Intent(Intent.ACTION_MAIN);
				main.addCategory(Intent.CATEGORY_HOME);
				main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(main);
				System.exit(0);
			}
		}
		Log.e("ModaLog", "Debuglog: ==onPause End==");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBackHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only opens the exit dialog when no video click is pending or a recording is in
			// progress. Otherwise the key is swallowed, because isBackHandled stays true.
			if (!isClickVideo || startRecord) {
				isKeyBack = true;
				exitHandle();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			isBackHandled = super.onKeyDown(keyCode, event);
		}
		return isBackHandled;
	}

	private void exitHandle() {
		String str_language = Locale.getDefault().getLanguage();

		dialog = new Dialog(this);
		// dialog1 aliases this dialog so the button listeners act on this instance even if the
		// dialog field is later replaced.
		dialog1 = dialog;
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		String str_AppName = mSmartphoneApplication.getAppName();
		String text = String.format(getString(R.string.ID_AskExitNoteWiFiSetup),
				str_AppName);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280); // width
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);

		dialog.setCancelable(false);
		dialog.show();

		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);

		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);

		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		// 取消按钮事件监听
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog1.cancel();
				isKeyBack = false;
			}
		});
		// 确认按钮事件监听
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog1.dismiss();
				// camera->状態->録画中かどうか->ファイルハンドル閉じる
				checkRecording4CloseFileHandle();
				// With cameras still listed, status polling is stopped and the cameras are
				// dismissed. With an empty or null list, a LOGOUT remote action is sent instead.
				if (mCameraList != null && mCameraList.size() > 0) {
					Exit2CloseTaskandTimer();
					if (null != cameraStatusTimer) {
						cameraStatusTimer.cancel();
						cameraStatusTimer = null;
					}

					if (null != cameraStatus4in1Timer) {
						cameraStatus4in1Timer.cancel();
						cameraStatus4in1Timer = null;
					}

					if (null != mCameraStatusTask) {
						mCameraStatusTask.cancel(true);
						mCameraStatusTask = null;
					}
					if (null != mCameraStatus4in1Task) {
						mCameraStatus4in1Task.cancel(true);
						mCameraStatus4in1Task = null;
					}
					dismissAllCameras_2();
				} else {
					mAction = Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction);
				}
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back is consumed while the dialog shows, so it can only be closed with its
				// buttons; the dialog is also not cancelable.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else
					return false;
			}

		});
	}

	@Override
	public void onRTPReceiveData(DatagramPacket mDatagramPacket) {
		// byteCount counts every packet, including ones that arrive while the activity is not
		// shown.
		byteCount += mDatagramPacket.getLength();
		if (isShowingActivity) {
			// Packets of 10 bytes or less are treated as carrying no frame data. Each packet still
			// posts run() to the view and is handed to the decoder view.
			if (mDatagramPacket.getLength() > 10)
				receiveRTPData = true;
			else
				receiveRTPData = false;
			mCamerView.post(this);
			itemCamerView.setDatagramPacket(mDatagramPacket);
		}
	}

	@Override
	public void onRTPReceiveData2(byte[] mBuf, long len) {
		if (isShowingActivity) {
			if (mBuf.length > 10)
				receiveRTPData = true;
			else
				receiveRTPData = false;
			mCamerView.post(this);
			itemCamerView.setDatagramPacket2(mBuf, len);
		}
	}

	public void run() {
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private void exitPreview() {
		// Without a recording, RTP is stopped on a worker thread, the app logs out, and control
		// returns to the camera list with the task above it cleared. During a recording, a
		// VIDEO_STOP action is sent instead, and ischangeTab marks that the exit is pending.
		if (!startRecord) {
		new Thread(new Runnable() {
			public void run() {
				Preview8Activity.this.stopRTP();
				mCameraService.closeRTSPSocket();
			}
		}).start();
		mSmartphoneApplication.logout();
		Intent in = new Intent();
		in.setClass(Preview8Activity.this, CameraCloudNScanListActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mPhoneMainActivity.startActivity(in);
		Preview8Activity.this.finish();
		mPhoneMainActivity.finish();
		}else {
			ischangeTab = true;
			mAction = Constants.RemoteControlAction.VIDEO_STOP;
			remoteControl(mAction);
		}
	}

	private void stopRTP() {
		try {
			// isStreaming is cleared only when stopStreaming returns normally. On any of the
			// caught exceptions it keeps its previous value.
			mCameraService.stopStreaming();
			isStreaming = false;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (InvalidNetworkException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fits a decoded frame into the view box while keeping its aspect ratio, then rotates it for
	 * cameraRatio 1 (+90) or 3 (-90). It returns null when bitmap is null. The matrix field is
	 * reset before and after use, so no scale or rotation carries over between calls.
	 */
	private Bitmap setImageViewScale(int cameraViewWidth, int cameraViewHeigth,
			int cameraRatio, Bitmap bitmap, boolean isPlayback) {
		int bmpWidth;
		int bmpHeight;
		float bmpWidthTmp, bmpHeightTmp, wScale, hScale;
		// target size of the bitmap; stays 0 when the frame ratio is not one of the known ones
		float newBmpWidth = 0, newBmpHeight = 0;
		Bitmap ResizeBmp = null;
		matrix.reset();
		if (bitmap == null) {
			Log.i("ModaLog", "bmp: " + bitmap);
		} else {
			bmpWidth = bitmap.getWidth();
			bmpHeight = bitmap.getHeight();
			bmpWidthTmp = bmpWidth;
			bmpHeightTmp = bmpHeight;
			// Ratios are compared with exact float equality, so only frames whose width/height
			// divides to exactly the same float match. For example, 640x480 matches 4/3 and
			// 1280x720 matches 16/9. Any other size leaves the target at 0 and gives scale factors
			// of 0.
			if ((bmpWidthTmp / bmpHeightTmp) == 4f / 3f) {
				// cameraViewWidth / 4 is integer division, so the remainder is dropped before the
				// comparison. With a 1080x1500 view, 270*3=810 is not greater than 1500, so the
				// frame fills the width: 1080 x 810.
				if (((cameraViewWidth / 4) * 3) > cameraViewHeigth) {
					newBmpHeight = cameraViewHeigth;
					newBmpWidth = (newBmpHeight / 3) * 4;
				} else {
					newBmpWidth = cameraViewWidth;
					newBmpHeight = (newBmpWidth / 4) * 3;
				}
			}
			if ((bmpWidthTmp / bmpHeightTmp) == 16f / 9f) {
				if (((cameraViewWidth / 16) * 9) > cameraViewHeigth) {
					newBmpHeight = cameraViewHeigth;
					newBmpWidth = (newBmpHeight / 9) * 16;
				} else {
					newBmpWidth = cameraViewWidth;
					newBmpHeight = (newBmpWidth / 16) * 9;
				}
			}
			if ((bmpWidthTmp / bmpHeightTmp) == 18f / 10f) {
				if (((cameraViewWidth / 18) * 10) > cameraViewHeigth) {
					newBmpHeight = cameraViewHeigth;
					newBmpWidth = (newBmpHeight / 10) * 18;
				} else {
					newBmpWidth = cameraViewWidth;
					newBmpHeight = (newBmpWidth / 18) * 10;
				}
			}
			if ((bmpWidthTmp / bmpHeightTmp) == 53f / 30f) {
				if (((cameraViewWidth / 53) * 30) > cameraViewHeigth) {
					newBmpHeight = cameraViewHeigth;
					newBmpWidth = (newBmpHeight / 30) * 53;
				} else {
					newBmpWidth = cameraViewWidth;
					newBmpHeight = (newBmpWidth / 53) * 30;
				}
			}
			// Both factors are target over source. A 640x480 frame fitted to 1080x810 gives wScale
			// = hScale = 1.6875.
			wScale = newBmpWidth / bmpWidth;
			hScale = newBmpHeight / bmpHeight;
			matrix.postScale(wScale, hScale);
			if (cameraRatio == 1) {
				matrix.postRotate(90);
			}
			if (cameraRatio == 3) {
				matrix.postRotate(-90);
			}
			ResizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
					matrix, true);
			matrix.reset();
		}
		return ResizeBmp;
	}

	private int inverter4in1temp;

	private LoginResponse mLoginResponse;

	private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;
	
	/**
	 * Logs in to one camera of a 4-in-1 group in the background; on success its icon fills the
	 * next free tile (cfgOKCameraIdx), on failure the access point at curCfgCameraIdx is dropped
	 * and either the next one is offered or the group access point is rejoined.
	 */
	public void callLoginCameraApi(final Camera camera, final Dialog dialog, final String password) {
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {
			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				mLoginResponse = mCameraService.loginCamera(camera, password); //blocking I/O
				
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// An empty session is returned, not thrown, as a ResponseException with code
				// "-10", so it reaches onPostExecute and falls into the final else branch there,
				// which drops this access point.
				if(mLoginResponse.getSession().equals("")) {
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					return new ResponseException(errorResponse);
				}

				if(mLoginResponse.getResultStatus().equals("OK")) {
					camera.setMode(mLoginResponse.getMode());
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword(password);
					mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);
					// Any inverter value other than 0 marks this tile as inverted; a non-numeric
					// value throws NumberFormatException out of the background step.
					inverter4in1temp=Integer.parseInt(mCameraStatus.getInverter());
					if (inverter4in1temp == 0)
						cur4in1_InverseFlag[cfgOKCameraIdx] = false;
					else
						cur4in1_InverseFlag[cfgOKCameraIdx] = true;
					// The icon and inverse flag are stored at cfgOKCameraIdx, and doOnSuccess
					// reads both back at the same index, so that index must not change between the
					// two.
					bitmap4in1[cfgOKCameraIdx] = mCameraService.getCameraIcon(camera.getIp());
					Log.i("ModaLog", "Debuglog: WifiReceiver callLoginCameraApi cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]);
	
					mCfgCameraList.add(camera);

				}

				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				dialog.cancel();
				mSmartphoneApplication.setCamera(null);
				mSmartphoneApplication.setSessionKey(null);
				mSmartphoneApplication.setCameraPassword(null);
				Log.i("ModaLog", "++++++++++ callLoginCameraApi, handleException, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
				if(ex instanceof ResponseException) {
					if(((ResponseException) ex).getErrorResponse().getErrorCode().equals("-1")) {	// password error
						return false;
					} else if(((ResponseException) ex).getErrorResponse().getErrorCode().equals("-9")) {	// already login
						return false;
					}
				} else if(ex instanceof ConnectionException) {
					Log.e("ModaLog","Debuglog: callLoginCameraApi enter ConnectionException ");
					// Removing the failed entry shifts the later access points down, so
					// curCfgCameraIdx now points at the next candidate without being advanced.
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog","Debuglog: callLoginCameraApi curCfgCameraIdx="+curCfgCameraIdx+" cfgOKCameraIdx="+cfgOKCameraIdx+" mCameraAPList="+mCameraAPList);
					// Stops when no candidates remain at or past curCfgCameraIdx, or when all four
					// tiles (0 to 3) are filled; tiles left from cfgOKCameraIdx on lose their
					// progress bars, the phone goes back to the group access point and timer task
					// 11 is set with 40000.
					if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4)
					{
						for (int i = cfgOKCameraIdx; i < 4; i++)
						{
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);
					}
					
					else
	        		{
	        			Log.i("ModaLog","Debuglog: callLoginCameraApi showCameraAPDialog");
	        			showCameraAPDialog();
	        		}
					
					// Returning false here makes this branch handle the failure itself, so the
					// same exception is not processed a second time by the base class.
					return false;
				}

				return super.handleException(ex);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				// Exceptions returned as the result, rather than thrown, arrive here; each one
				// drops the current access point and follows the same continue-or-stop rule as the
				// handler above.
				if(result instanceof InvalidNetworkException) {
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4)
					{
						for (int i = cfgOKCameraIdx; i < 4; i++)
						{
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);
					}
					
					else
	        		{
						showCameraAPDialog();
	        		}

				} else if(result instanceof ConnectionException) {
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ConnecitonExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4)
					{
						for (int i = cfgOKCameraIdx; i < 4; i++)
						{
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}	
						CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);
					}				
					else
	        		{
	        			showCameraAPDialog();
	        		}
					
				}else if(result instanceof ResponseException) {
					if(((ResponseException) result).getErrorResponse().getErrorCode().equals("-1")) {	// password error
						// Set while the alert is shown and cleared only once the user taps it.
						notAllowOrientation = true;
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_IncorrectPassword), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								showPassWordDialog(camera);
							}
						});
					} else if(((ResponseException) result).getErrorResponse().getErrorCode().equals("-9")) {	// already login
						notAllowOrientation = true;
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_CameraOccupied), new DialogInterface.OnClickListener() {
	        				@Override
	        				public void onClick(DialogInterface dialog, int which) {
	        					notAllowOrientation = false;
								// For an occupied camera the access point is removed only after
								// the alert is dismissed, so the next dialog or the reconnection
								// does not appear under the alert.
								mCameraAPList.remove(curCfgCameraIdx);
								Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
								
								if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4)
								{
									for (int i = cfgOKCameraIdx; i < 4; i++){
										setProgressBar4in1Visibility(i, View.INVISIBLE);
									}
									CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
									setTimerTask(11, 40000);
								}
								else{
	        						showCameraAPDialog();
								}
	        				}
						});
					} else {
						mCameraAPList.remove(curCfgCameraIdx);
						Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);

						if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4)
						{
							for (int i = cfgOKCameraIdx; i < 4; i++){
								setProgressBar4in1Visibility(i, View.INVISIBLE);
							}
							CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
							setTimerTask(11, 40000);
						}
						else	
	        			{
	        				showCameraAPDialog();
	        			}
						
					}
				}
			}

			@Override
			protected void doOnSuccess(Object result) {
				if(((LoginResponse) result).getResultStatus().equals("OK")) {
					dialog.cancel();
					// save password if not saved
					String cameraName = camera.getName();
					// The stored password is rewritten only when it differs from the one that just
					// worked.
					if(!mSmartphoneApplication.getCameraPassword(cameraName).equals(password)) {
						mSmartphoneApplication.saveCameraPassword(password, cameraName);
					}
					Log.i("ModaLog", "+++++ callLoginCameraApi, doOnSuccess, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);

					int cur = cfgOKCameraIdx;
					Log.i("ModaLog", "Debuglog: WifiReceiver callLoginCameraApi doOnSuccess cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]);
					// When rotate is 1 or 3, the tile is picked through map4in1_R1 or map4in1_R3
					// and sized from the screen, each tile being half the screen less 4 pixels;
					// for example, a 1920 by 1080 screen gives 956 by 536. Any other rotate uses
					// the view's own size.
					if(rotate == 1)
            		{
            			mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight/2 - 4,
      							screenWidth/2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
            		}
            		else if (rotate == 3)
            		{
            			mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight/2 - 4,
      							screenWidth/2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
            		}
					else
            		{
            			mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(),
            													rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
            		}

					mAction = Constants.RemoteControlAction.ON_4IN1;
					// Sends the ON_4IN1 action with the group SSID wrapped in an SSID tag, for
					// example "<SSID>abc</SSID>" for the SSID abc.
					remoteControl4in1(mAction, "<SSID>" + mCameraGroupAP.getSSID() + "</SSID>");
				} else {
					MyToast.makeText(Preview8Activity.this, getString(R.string.ID_ConnectCameraFail), Toast.LENGTH_SHORT).show();
				}
			}
		};
		mLoginCameraTask.execute();
	}

    private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
    
    public void callAutoLoginCameraApi(final Camera camera, final String password) {
        mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(Preview8Activity.this, true, false) {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                mLoginResponse = mCameraService.loginCamera(camera, password);
                try {
                    // The fixed three-second pause runs on the background thread after every login
                    // attempt, before the session is checked; an interrupt only cuts the wait
                    // short and logging in continues.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // An empty session is turned into a ResponseException with code "-10" that is
                // returned, not thrown, so doOnSuccess receives it and its cast to LoginResponse
                // fails; handleException never sees this case.
                if (mLoginResponse.getSession().equals("")) {
                    ErrorResponse er = new ErrorResponse();
                    er.setErrorCode("-10");
                    return new ResponseException(er);
                }
                if (mLoginResponse.getResultStatus().equals("OK")) {
                    camera.setMode(mLoginResponse.getMode());
                    mSmartphoneApplication.setCamera(camera);
                    mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                    mSmartphoneApplication.setCameraPassword(password);
                    mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);
                    // parseInt throws NumberFormatException if the inverter value is not a decimal
                    // integer; only 0 means not inverted, any other number sets the flag.
                    inverter4in1temp = (Integer.parseInt(mCameraStatus.getInverter()));
                    Log.i("ModaLog","Debuglog: callAutoLoginCameraApi  mCameraStatus=" + mCameraStatus + " inverter4in1temp=" + inverter4in1temp);
                    if (inverter4in1temp == 0){
                    	// cfgOKCameraIdx picks the slot in cur4in1_InverseFlag and bitmap4in1, so
                    	// it must stay below the array length; it is not advanced here.
                    	cur4in1_InverseFlag[cfgOKCameraIdx] = false;
                    }else{
                    	cur4in1_InverseFlag[cfgOKCameraIdx] = true;
                    }
                    bitmap4in1[cfgOKCameraIdx] = mCameraService.getCameraIcon(camera.getIp());
                    Log.i("ModaLog","Debuglog: callAutoLoginCameraApi  bitmap4in1[cfgOKCameraIdx]=" + bitmap4in1[cfgOKCameraIdx] + " cfgOKCameraIdx=" + cfgOKCameraIdx);
                    // The camera is added to the static list only after its status and icon were
                    // fetched, so a failure in either call leaves the list unchanged.
                    mCfgCameraList.add(camera);
                }
                return mLoginResponse;
            }

            @Override
            protected boolean handleException(Exception exception) {
            	Log.i("ModaLog","Debuglog: callAutoLoginCameraApi handleException exception=" + exception);
                if (exception instanceof ResponseException) {
                	
                    ResponseException responseException = (ResponseException)exception;
                    String errorCode = responseException.getErrorResponse().getErrorCode();
                    // Code "-1" asks for the password again and returns false, which keeps the
                    // base class from handling the error a second time.
                    if (errorCode.equals("-1") ) {
                    	Log.i("ModaLog","+++++ callAutoLoginCameraApi, handleException, go showPassWordDialog, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
                        showPassWordDialog(camera);
                        return false;
                    } else if(errorCode.equals("-9")){
                    	// Orientation changes are blocked while the occupied-camera alert is open
                    	// and allowed again when it is dismissed.
                    	notAllowOrientation = true;
                    	ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_CameraOccupied), new DialogInterface.OnClickListener() {
						
                    	@Override
    					public void onClick(DialogInterface dialog, int which) {
                    		notAllowOrientation = false;
                    		// The failed access point is removed at curCfgCameraIdx, so the next
                    		// entry shifts into that index and the same index is offered again by
                    		// the dialog.
                    		mCameraAPList.remove(curCfgCameraIdx);
                            // The dialog is shown again only while an entry remains at
                            // curCfgCameraIdx and fewer than four slots are filled; otherwise the
                            // remaining progress bars are hidden and the group SSID is
                            // reconnected.
                            if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
                                showCameraAPDialog();
                            }else{
                            //link to reconnect SSID after mCameraAPList empty
                            	for (int idx = cfgOKCameraIdx; idx < 4; idx++) {
                            		setProgressBar4in1Visibility(idx, View.INVISIBLE);
                                }
                            	CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
        			     	    // Timer 11 is scheduled 40000 ms out, giving the reconnect to the
        			     	    // group SSID time to finish.
        			     	    setTimerTask(11, 40000);
                            }
    					}
                    	});
                    	return false; 
                    }
                } else if (exception instanceof ConnectionException) {
                	Log.e("ModaLog", "Debuglog: callAutoLoginCameraApi enter ConnectionException ");
                	// A connection failure takes the same path as an occupied camera, but without
                	// an alert, so no user action is needed before moving on.
                	mCameraAPList.remove(curCfgCameraIdx);
                	Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx + " mCameraAPList=" + mCameraAPList);
                    if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
                    	Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi showCameraAPDialog");
                        showCameraAPDialog();
                    }else{
                    	for (int idx = cfgOKCameraIdx; idx < 4; idx++) {
                    		setProgressBar4in1Visibility(idx, View.INVISIBLE);
                        }
                    	CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
					    setTimerTask(11, 40000);
                    }
                    return false;
                }
                // Any other error, including a ResponseException with a code other than "-1" or
                // "-9", goes to the base class handler.
                return super.handleException(exception);
            }

            @Override
            protected void doOnSuccess(Object result) {
                LoginResponse loginResp = (LoginResponse)result;
                // login OK
                if (loginResp.getResultStatus().equals("OK")) {
            		Log.i("ModaLog","Debuglog:+++++ callAutoLoginCameraApi, doOnSuccess, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
                    // In rotation 1 or 3 the slot index is mapped through map4in1_R1 or map4in1_R3
                    // to pick the view, and the size comes from half the screen less 4 pixels,
                    // with height and width swapped; with a 1080 by 1920 screen, that gives 956 by
                    // 536.
                    int tempForRotateCheck = cfgOKCameraIdx;
                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi doOnSuccess cfgOKCameraIdx=" + cfgOKCameraIdx + " cur4in1_InverseFlag[cfgOKCameraIdx]=" + cur4in1_InverseFlag[cfgOKCameraIdx]);

                    if (rotate ==1) {
                    	mCamerView4in1[map4in1_R1[tempForRotateCheck]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[tempForRotateCheck],cur4in1_InverseFlag[cfgOKCameraIdx]));
                    }else if(rotate ==3){
                    	mCamerView4in1[map4in1_R3[tempForRotateCheck]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[tempForRotateCheck], cur4in1_InverseFlag[cfgOKCameraIdx]));
                    }else{
                     	// Without rotation the target size is the view's own measured size, which
                     	// is 0 if the view has not been laid out yet.
                     	mCamerView4in1[tempForRotateCheck].setImageBitmap(setImageViewScale(mCamerView4in1[tempForRotateCheck].getWidth(),mCamerView4in1[tempForRotateCheck].getHeight(), rotate, bitmap4in1[tempForRotateCheck], cur4in1_InverseFlag[cfgOKCameraIdx]));
                    }
                    mAction = Constants.RemoteControlAction.ON_4IN1;
                    // The SSID is wrapped in SSID tags as the argument of the ON_4IN1 remote
                    // control action.
                    remoteControl4in1(mAction, "<SSID>" + mCameraGroupAP.getSSID() + "</SSID>");
                } else {
                	Log.i("ModaLog","+++++ callAutoLoginCameraApi, doOnSuccess, go showPassWordDialog, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
                    showPassWordDialog(camera);
                }
            }
        };
        mAutoLoginCameraTask.execute();
    }

    public void callAutoLoginCameraGroupApi(final Camera camera, final String password) {
        mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(Preview8Activity.this, true, false) {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                mLoginResponse = mCameraService.loginCamera(camera, password);
                // Unlike the single-camera login, this path does not pause and does not fetch
                // status, inverter flag or icon.
                if (mLoginResponse.getSession().equals("")) {
                	ErrorResponse er = new ErrorResponse();
                    er.setErrorCode("-10");
                    return new ResponseException(er);
                }
                if (mLoginResponse.getResultStatus().equals("OK")) {
                    camera.setMode(mLoginResponse.getMode());
                    mSmartphoneApplication.setCamera(camera);
                    mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                    mSmartphoneApplication.setCameraPassword(password);
                }
                return mLoginResponse;
            }

            @Override
            protected boolean handleException(Exception exception) {
                // The password dialog is shown for every error here, and the base handler then
                // also runs.
                showPassWordDialog(camera);
                return super.handleException(exception);
            }

            @Override
            protected void doOnSuccess(Object result) {
                LoginResponse loginResp = (LoginResponse)result;
                // login OK
                if (loginResp.getResultStatus().equals("OK")) {
                    // A successful group login hides all four spinners at once before the TCP
                    // stream starts.
                    mProgressBar4in1_1.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_2.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_3.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_4.setVisibility(View.INVISIBLE);
                    start4in1TcpStream();
                } else {
                    showPassWordDialog(camera);
                }
            }
        };
        mAutoLoginCameraTask.execute();
    }
    
    
    /**
     * Indexes outside 0 to 3 are ignored.
     */
    private void setProgressBar4in1Invisible(int idx) {
    	if (idx == 0) {
    		mProgressBar4in1_1.setVisibility(View.INVISIBLE);
    	} else if (idx == 1) {
    		mProgressBar4in1_2.setVisibility(View.INVISIBLE);
    	} else if (idx == 2) {
    		mProgressBar4in1_3.setVisibility(View.INVISIBLE);
    	} else if (idx == 3) {
    		mProgressBar4in1_4.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Takes a View visibility constant; indexes outside 0 to 3 are ignored, so callers looping up
     * to 4 are safe from out-of-range access here.
     */
    private void setProgressBar4in1Visibility(int idx, int state) {
    	if (idx == 0) {
    		mProgressBar4in1_1.setVisibility(state);
    	} else if (idx == 1) {
    		mProgressBar4in1_2.setVisibility(state);
    	} else if (idx == 2) {
    		mProgressBar4in1_3.setVisibility(state);
    	} else if (idx == 3) {
    		mProgressBar4in1_4.setVisibility(state);
    	}
    }

	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCamera4in1Task;
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCamera4in1OnlyOneTask;
	private InputMethodManager imm;

	/* mCameraList and mCfgCameraList of below function must be the same order */
	public void callAutoLoginCamera4in1Api() {

		mAutoLoginCamera4in1Task = new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {
			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi >>> 4in1Api mCameraList.size()="
						+ mCameraList.size());
				for (int i = 0; i < mCameraList.size(); i++) {
					Camera camera = mCameraList.get(i);
					String password = mSmartphoneApplication.getCameraPassword(camera.getName());
					mLoginResponse = mCameraService.loginCamera(camera, password);
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi >>> 4in1Api mLoginResponse="
							+ mLoginResponse.getResultStatus());
					// An empty session aborts the whole loop; the ResponseException is returned,
					// not thrown, so doOnSuccess receives it and its cast to LoginResponse fails.
					// Cameras after this one are never logged in.
					if (mLoginResponse.getSession().equals("")) {
						ErrorResponse errResponse = new ErrorResponse();
						errResponse.setErrorCode("-10");
						ResponseException ex = new ResponseException(errResponse);
						return ex;
					}
					if (mLoginResponse.getResultStatus().equals("OK")) {
						camera.setMode(mLoginResponse.getMode());
						if ((mLoginResponse.getFwVer() != null) && (mLoginResponse.getModel() != null)
								&& (mLoginResponse.getCameraID() != null)) {
							mSmartphoneApplication.setCameraFwVersion4in1(i, mLoginResponse.getFwVer());
							mSmartphoneApplication.setCameraModel4in1(i, mLoginResponse.getModel());
							mSmartphoneApplication.setCameraID4in1(i, mLoginResponse.getCameraID());
						}
						mSmartphoneApplication.setCamera4in1(i, camera);
						mSmartphoneApplication.setSessionKey4in1(i, mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword4in1(i, password);
						// Index 0 is the primary camera: it also fills the single-camera session
						// fields used outside the 4in1 slots.
						if (i == 0) {
							mSmartphoneApplication.setCamera(camera);
							mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setCameraPassword(password);
							mCamer = mSmartphoneApplication.getCamera();
							ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
						}
					}
				}
				// Resets the link type to the first camera after the loop, so the first camera's
				// address holds whatever the later logins did.
				ApiConstant
						.initLinkType(mCameraList.get(0).getIp(), mCameraList.get(0).getPort(),
								mCameraList.get(0).getRtspPort());
				// Only the last camera's response is returned, so doOnSuccess judges success by
				// the last login alone; an earlier non-OK camera is skipped silently and leaves
				// its 4in1 slot unset.
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception e) {
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi >>> 4in1Api handleException ex=" + e);
				return super.handleException(e);
			}

			@Override
			protected void doOnSuccess(Object result) {
				LoginResponse resp = (LoginResponse) result;
				if (resp.getResultStatus().equals("OK")) {

					mProgressBar4in1_1.setVisibility(View.INVISIBLE);
					mProgressBar4in1_2.setVisibility(View.INVISIBLE);
					mProgressBar4in1_3.setVisibility(View.INVISIBLE);
					mProgressBar4in1_4.setVisibility(View.INVISIBLE);

					if (mCameraList.size() == 1) { /* Only connected one camera */
						mScreenButton.setEnabled(false);
						mCameraSsidText4in1_2.setText("");
						mCameraSsidText4in1_3.setText("");
						mCameraSsidText4in1_4.setText("");
					} else {
						mScreenButton.setEnabled(false);

						// Sizes differ only when some configured cameras failed to connect, so
						// each configured slot is matched by name against the connected list.
						if (mCfgCameraList.size() != mCameraList.size()) {
							for (int i = 0; i < mCfgCameraList.size(); i++) {
								int mConnectedIdx = -1;

								for (int j = 0; j < mCameraList.size(); j++) {

									if (mCameraList.get(j).getName().equals(mCfgCameraList.get(i).getName())) {
										mConnectedIdx = j;
										// Slot 0 has no label here; only cameras 2 to 4 show their
										// SSID.
										if (i == 1) { /* Camera 2 */
											mCameraSsidText4in1_2.setText(mCameraList.get(j).getName());
										} else if (i == 2) { /* Camera 3 */
											mCameraSsidText4in1_3.setText(mCameraList.get(j).getName());
										} else if (i == 3) { /* Camera 4 */
											mCameraSsidText4in1_4.setText(mCameraList.get(j).getName());
										}

										break;
									}
								}
								// A configured camera that is not connected blanks its own label
								// and every later one, so the labels after a gap stay empty even
								// if those cameras did connect.
								if (mConnectedIdx == -1) { /* Select camera SSID disconnected */
									if (i == 1) { /* Camera 2 */
										mCameraSsidText4in1_2.setText("");
										mCameraSsidText4in1_3.setText("");
										mCameraSsidText4in1_4.setText("");
									} else if (i == 2) { /* Camera 3 */
										mCameraSsidText4in1_3.setText("");
										mCameraSsidText4in1_4.setText("");
									} else if (i == 3) { /* Camera 4 */
										mCameraSsidText4in1_4.setText("");
									}

								}

							}
						} else { /* All configured cameras are connected */

							// With every configured camera connected, only the unused trailing
							// labels are cleared; labels for the connected ones keep their earlier
							// text.
							if (mCameraList.size() == 2) {
								mCameraSsidText4in1_3.setText("");
								mCameraSsidText4in1_4.setText("");
							} else if (mCameraList.size() == 3) {
								mCameraSsidText4in1_4.setText("");
							}
						}
					}
					// Clears the shared flag before streaming starts so the screen button logic
					// treats loading as finished.
					mScreenButton_ProgressbBarFlag = false;
					start4in1TcpStream();
					cameraStatus4in1Timer = new Timer();
					// Timer task 5 with a 1000 ms period, run after start4in1TcpStream so status
					// polling begins once streams are set up.
					setTimerTask(HANDLER_UPDATE_4IN1_TIMER, 1000);
				}
			}

		};
		mAutoLoginCamera4in1Task.execute();
	}

	/**
	 * Like callAutoLoginCamera4in1Api, but each camera is logged in, logged out, then logged in
	 * again, and all SSID labels are cleared afterwards.
	 */
	public void callAutoLoginCamera4in1OnlyOneApi() {

		mAutoLoginCamera4in1OnlyOneTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {
			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {

				for (int i = 0; i < mCameraList.size(); i++) {
					Camera camera = mCameraList.get(i);
					String password = mSmartphoneApplication.getCameraPassword(camera.getName());
					mLoginResponse = mCameraService.loginCamera(camera, password);

					if (mLoginResponse.getSession().equals("")) {
						ErrorResponse errResponse = new ErrorResponse();
						errResponse.setErrorCode("-10");
						ResponseException ex = new ResponseException(errResponse);
						return ex;
					}
					if (mLoginResponse.getResultStatus().equals("OK")) {
						camera.setMode(mLoginResponse.getMode());
						mSmartphoneApplication.setCamera4in1(i, camera);
						mSmartphoneApplication.setSessionKey4in1(i, mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword4in1(i, password);
						if (i == 0) {
							mSmartphoneApplication.setCamera(camera);
							mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setCameraPassword(password);
							mCamer = mSmartphoneApplication.getCamera();
							ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
						}
					}
					// Logout goes through remoteControl with no camera argument, so it acts on
					// whichever camera ApiConstant.initLinkType last pointed at; for i > 0 that is
					// still camera 0 from the i == 0 step.
					mAction = Constants.RemoteControlAction.LOGOUT;
					mBaseResponse = mCameraService.remoteControl(mAction, "");

					// The second login overwrites the session from the first, so only the second
					// session is kept in the 4in1 slot.
					mLoginResponse = mCameraService.loginCamera(camera, password);
					if (mLoginResponse.getSession().equals("")) {
						ErrorResponse errResponse = new ErrorResponse();
						errResponse.setErrorCode("-10");
						ResponseException ex = new ResponseException(errResponse);
						return ex;
					}
					if (mLoginResponse.getResultStatus().equals("OK")) {
						camera.setMode(mLoginResponse.getMode());
						mSmartphoneApplication.setCamera4in1(i, camera);
						mSmartphoneApplication.setSessionKey4in1(i, mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword4in1(i, password);
						// Firmware, model and ID are stored only when all three are present,
						// keeping the three slots consistent with each other.
						if ((mLoginResponse.getFwVer() != null) && (mLoginResponse.getModel() != null)
								&& (mLoginResponse.getCameraID() != null)) {
							mSmartphoneApplication.setCameraFwVersion4in1(i, mLoginResponse.getFwVer());
							mSmartphoneApplication.setCameraModel4in1(i, mLoginResponse.getModel());
							mSmartphoneApplication.setCameraID4in1(i, mLoginResponse.getCameraID());
						}
						if (i == 0) {
							mSmartphoneApplication.setCamera(camera);
							mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setCameraPassword(password);
							mCamer = mSmartphoneApplication.getCamera();
							ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
						}
					}
				}

				ApiConstant
						.initLinkType(mCameraList.get(0).getIp(), mCameraList.get(0).getPort(),
								mCameraList.get(0).getRtspPort());
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception e) {
				return super.handleException(e);
			}

			@Override
			protected void doOnSuccess(Object result) {

				LoginResponse resp = (LoginResponse) result;
				if (resp.getResultStatus().equals("OK")) {

					mProgressBar4in1_1.setVisibility(View.INVISIBLE);
					mProgressBar4in1_2.setVisibility(View.INVISIBLE);
					mProgressBar4in1_3.setVisibility(View.INVISIBLE);
					mProgressBar4in1_4.setVisibility(View.INVISIBLE);

					mCameraSsidText4in1_2.setText("");
					mCameraSsidText4in1_3.setText("");
					mCameraSsidText4in1_4.setText("");

					if (mCameraList.size() == 1) { /* Only connected one camera */
						mScreenButton.setEnabled(false);
					} else {
						mScreenButton.setEnabled(false);
					}
					mScreenButton_ProgressbBarFlag = false;
					start4in1TcpStream();

					cameraStatus4in1Timer = new Timer();
					setTimerTask(HANDLER_UPDATE_4IN1_TIMER, 1000);
				}
			}

		};
		mAutoLoginCamera4in1OnlyOneTask.execute();
	}

	/**
	 * Asks for the password of one camera while configuring the group. Cancel or Back drops the
	 * current access point and moves on to the next one, or, when none remain or four cameras are
	 * configured, hides the remaining spinners and reconnects to the group access point.
	 */
	private void showPassWordDialog(final Camera camera) {
		String lang = Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Arabic uses its own layout; every other language shares the default one.
		if (lang.equals("ar")) {
			dialog.setContentView(R.layout.item_arab_login_dialog);
		} else {
			dialog.setContentView(R.layout.item_login_dialog);
		}
		// Width 260 dp and a 20 dp vertical offset, converted to pixels for this screen's density.
		lp.width = (int) DataUtil.dip2px(this, 260);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		// Not cancelable, so the dialog closes only through the buttons or the Back handler, each
		// of which updates mCameraAPList.
		dialog.setCancelable(false);
		// The view lookups below rely on setContentView above.
		dialog.show();

		TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(camera.getName());

		Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
		final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

		password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}

		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				// Removing at curCfgCameraIdx shifts the next access point into the same index, so
				// curCfgCameraIdx is not advanced.
				mCameraAPList.remove(curCfgCameraIdx);
				Log.i("ModaLog",
						"++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: "
								+ curCfgCameraIdx);
				// Stops after four configured cameras, the number of 4in1 slots, even if access
				// points remain.
				if ((mCameraAPList.size() > curCfgCameraIdx) && (cfgOKCameraIdx < 4)) {
					showCameraAPDialog();
				} else {
					// Hides the spinners of the slots from cfgOKCameraIdx to 3 that will not be
					// filled.
					for (int i = cfgOKCameraIdx; i < 4; i++) {
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					}
					CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
					// Timer task 11 with a 40000 ms delay, leaving time to rejoin the group access
					// point.
					setTimerTask(11, 40000);
				}
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hide soft keyboard
				final String password = password_input_et.getText().toString().trim();
				// The keyboard is hidden before the login call so it does not stay over the screen
				// while that call runs.
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
				callLoginCameraApi(camera, dialog, password);

			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Back repeats the cancel path and consumes the key; other keys return false and
				// keep the default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog",
							"++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: "
									+ curCfgCameraIdx);
					if ((mCameraAPList.size() > curCfgCameraIdx) && (cfgOKCameraIdx < 4)) {
						showCameraAPDialog();
					} else {
						for (int i = cfgOKCameraIdx; i < 4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);
					}
					ret = true;
				}
				return ret;
			}
		});
	}
	
    private WifiManager wifiManager;
	APList apScanList;
    
    private SmartPhoneRunnable refreshCameraListRunnable;
    private SmartPhoneRunnable receiveCameraListRunnable;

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
					setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);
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
				callAP2Station(password, apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID());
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

	/**
	 * Logs into one camera in the background and fills in slot cfgOKCameraIdx. On success it moves
	 * on to the next scanned access point. On failure it drops the entry and still moves on, or
	 * hides the unused slots once there are no more access points or four cameras are logged in.
	 */
	public void callAutoLoginCameraApi_2(final Camera camera, final String password) {
		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true,
				false) {
			@Override
			protected Object doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2 camera=" + camera);
				mLoginResponse = mCameraService.loginCamera(camera, password);
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2 mLoginResponse=" + mLoginResponse.getResultStatus());
				try { 
		            Thread.sleep(3000); 
		        } catch (InterruptedException e) { 
		            e.printStackTrace(); 
		        }
		        
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2 doInBackground getResultStatus()=" + mLoginResponse.getResultStatus());
				
				// an empty session is reported as error -10
				if (mLoginResponse.getSession().equals("")) {
					ErrorResponse error = new ErrorResponse();
					error.setErrorCode("-10");
					return new ResponseException(error);
				}
				// Per-slot data is written only after an OK status, so a slot that failed keeps
				// whatever it held before.
				if (mLoginResponse.getResultStatus().equals("OK")) {
					camera.setMode(mLoginResponse.getMode());
					// Firmware, model, ID and part number are stored only together, and only when
					// the first three are all present.
					if ((mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null) && mLoginResponse.getCameraID() != null)
					{
						mSmartphoneApplication.setCameraFwVersion4in1(cfgOKCameraIdx, mLoginResponse.getFwVer());
						mSmartphoneApplication.setCameraModel4in1(cfgOKCameraIdx, mLoginResponse.getModel());
						mSmartphoneApplication.setCameraID4in1(cfgOKCameraIdx, mLoginResponse.getCameraID());
						mSmartphoneApplication.setPn4in1(cfgOKCameraIdx, mLoginResponse.getPn());
					}
					
					mSmartphoneApplication.setCamera4in1(cfgOKCameraIdx, camera);
					mSmartphoneApplication.setSessionKey4in1(cfgOKCameraIdx, mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword4in1(cfgOKCameraIdx, password);
					
					// The single-camera fields point at the camera logged in last, so later status
					// calls are made against it.
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword(password);
					 
					
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2 doInBackground getResultStatus()=" + mLoginResponse.getResultStatus() + " cfgOKCameraIdx=" + cfgOKCameraIdx);
					// get camera status
					mCameraStatus = mCameraService
							.getCameraStatus(Constants.PAGE.VIEW);
					

					// A non-numeric inverter value throws NumberFormatException here. Any nonzero
					// value marks the slot as inverted.
					inverter4in1temp = Integer.parseInt(mCameraStatus.getInverter());
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2  mCameraStatus="+ mCameraStatus + " inverter4in1temp=" + inverter4in1temp);
					
					if (inverter4in1temp == 0)
						cur4in1_InverseFlag[cfgOKCameraIdx] = false;
					else
						cur4in1_InverseFlag[cfgOKCameraIdx] = true;
					Log.i("ModaLog", "Debuglog:  callAutoLoginCameraApi_2 cfgOKCameraIdx=" + cfgOKCameraIdx + " cur4in1_InverseFlag[cfgOKCameraIdx]=" + cur4in1_InverseFlag[cfgOKCameraIdx]);
					
					// This indexes the array by cfgOKCameraIdx, so it must stay below the array
					// length. The callers only keep going while it is under 4.
					bitmap4in1[cfgOKCameraIdx] =  mCameraService.getCameraIcon(camera.getIp());
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi  bitmap4in1[cfgOKCameraIdx]=" + bitmap4in1[cfgOKCameraIdx] + " cfgOKCameraIdx=" + cfgOKCameraIdx);
					
				}
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2 End getResultStatus()=" + mLoginResponse.getResultStatus());
				return mLoginResponse;
			}
			
			@Override
			protected boolean handleException(Exception exception) {
				// The dialog is closed before any branch, so every failure path must open its own
				// next dialog or alert.
				Preview8Activity.this.dialog.cancel();

				mSmartphoneApplication.setCamera(null);
				mSmartphoneApplication.setSessionKey(null);
				mSmartphoneApplication.setCameraPassword(null);
				Log.i("ModaLog", "++++++++++ callLoginCameraApi, handleException, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);				

				if (exception instanceof ResponseException) {
					if (((ResponseException) exception).getErrorResponse()
							.getErrorCode().equals("-1")) { // pass word error
						return false;
					} else if (((ResponseException) exception)
							.getErrorResponse().getErrorCode().equals("-9")) { // camera
																				// occupied
						return false;
					} else if (((ResponseException) exception)
							.getErrorResponse().getErrorCode().equals("-7")) { // low
																				// battery
						return false;
					}
				} else if (exception instanceof ConnectionException) {
					Log.e("ModaLog", "Debuglog: callLoginCameraApi enter ConnectionException ");
					Log.i("ModaLog", "Debuglog: callLoginCameraApi curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx + " mCameraAPList=" + mCameraAPList);
					// The access-point list is offset by one from curCfgCameraIdx. For example,
					// with curCfgCameraIdx 3, another camera is tried only if at least 3 access
					// points remain and fewer than 4 cameras are logged in.
					if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
					{
						Log.i("ModaLog", "Debuglog: callLoginCameraApi showCameraAPDialog");
						showCameraAPDialog_2();
					}
					else
					{
						// Camera no more, remove 4in1 progress bars
						for ( int j = cfgOKCameraIdx; j < 4; j++)
							setProgressBar4in1Visibility(j, View.INVISIBLE);						
						// Once no camera is left, the slots that were not filled lose their
						// progress bars, from cfgOKCameraIdx up to 3.
						setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);
					}
					// Returning false here means the base class does not report the connection
					// error itself.
					return false;
				}
				return super.handleException(exception);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				if (result instanceof InvalidNetworkException) {
					// The failed entry is removed from both lists without advancing
					// curCfgCameraIdx. The next entry then moves into the same index, so the loop
					// retries that slot.
					mCfgCameraList.remove(curCfgCameraIdx);
					apScanList.getAPList().remove(curCfgCameraIdx-1);
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					// This uses the same condition as above, checked after the removal, so a
					// shorter list can end the loop.
					if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
					{
						showCameraAPDialog_2();
					} else {
					  // Camera no more, remove 4in1 progress bars
					  for ( int j = cfgOKCameraIdx; j < 4; j++)
					    setProgressBar4in1Visibility(j, View.INVISIBLE);					  
					  setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);
				  }
				} else if (result instanceof ConnectionException) {
					mCfgCameraList.remove(curCfgCameraIdx);
					apScanList.getAPList().remove(curCfgCameraIdx-1);
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ConnecitonExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
					{
						showCameraAPDialog_2();
					} else {
						// Camera no more, remove 4in1 progress bars
						for ( int j = cfgOKCameraIdx; j < 4; j++)
						setProgressBar4in1Visibility(j, View.INVISIBLE);					  
						setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);
					}
				} else if (result instanceof ResponseException) {
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);				
					if (((ResponseException) result).getErrorResponse()
							.getErrorCode().equals("-1")) { // pass word error
						Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin(-1), curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
						mCfgCameraList.remove(curCfgCameraIdx);
						apScanList.getAPList().remove(curCfgCameraIdx-1);
						// Orientation changes are blocked while the alert is on screen and allowed
						// again when it is dismissed.
						notAllowOrientation = true;
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_IncorrectPassword), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								// Tapping OK asks for the password again for the same camera name
								// instead of moving on.
								showPassWordDialog_2(camera.getName());
							}
						});
												
					} else if (((ResponseException) result)
							.getErrorResponse().getErrorCode().equals("-9")) { // camera
																				// occupied
						mCfgCameraList.remove(curCfgCameraIdx);
						apScanList.getAPList().remove(curCfgCameraIdx-1);
						notAllowOrientation = true;
						// For an occupied camera the loop continues to the next access point only
						// after the user dismisses the alert.
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_CameraOccupied), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin(-9), curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
								if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
								{
									showCameraAPDialog_2();
								}
								else
								{
									// Camera no more, remove 4in1 progress bars
									for ( int j = cfgOKCameraIdx; j < 4; j++)
										setProgressBar4in1Visibility(j, View.INVISIBLE);								
									setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);
								}																
							}
						});
						
					} else if (((ResponseException) result)
							.getErrorResponse().getErrorCode().equals("-7")) { // low
																				// battery
						mCfgCameraList.remove(curCfgCameraIdx);
						apScanList.getAPList().remove(curCfgCameraIdx-1);
						notAllowOrientation = true;
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_LowBattery), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin(-7), curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
								if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
								{
									showCameraAPDialog_2();
								}
								else
								{
									// Camera no more, remove 4in1 progress bars
									for ( int j = cfgOKCameraIdx; j < 4; j++)
										setProgressBar4in1Visibility(j, View.INVISIBLE);	
									
									// Only the low-battery path clears the slot image at
									// cfgOKCameraIdx and resets the blank SSID text.
									mCamerView4in1[cfgOKCameraIdx].setImageBitmap(null);
									setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);
									handleCameraSsidBlankText();
								}								
							}
						});
					} else {
						// For any other error code the entry is dropped and the loop goes on at
						// once, with no alert.
						mCfgCameraList.remove(curCfgCameraIdx);
						apScanList.getAPList().remove(curCfgCameraIdx-1);
						Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
						if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
						{
							showCameraAPDialog_2();
						}
						else
						{
							// Camera no more, remove 4in1 progress bars
							for ( int j = cfgOKCameraIdx; j < 4; j++)
							  setProgressBar4in1Visibility(j, View.INVISIBLE);							
							setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);
						}							
					}
				}
			}

			@Override
			protected void doOnSuccess(Object result) {
				if (((LoginResponse) result).getResultStatus()
						.equals("OK")) {					
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2, doOnSuccess, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					// The thumbnail is placed through a rotation map: map4in1_R1 when rotate is 1,
					// map4in1_R3 when rotate is 3, otherwise directly. In landscape each tile is
					// half the screen less 4 pixels, so on a 1080x1920 screen that gives 956x536.
					int cur = cfgOKCameraIdx;
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi doOnSuccess cfgOKCameraIdx=" + cfgOKCameraIdx + " cur4in1_InverseFlag[cfgOKCameraIdx]=" + cur4in1_InverseFlag[cfgOKCameraIdx]);
					if(rotate==1)
						mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
					else if(rotate==3)
						mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
					else
						mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
					// Address and port are stored under curCfgCameraIdx, but the image and
					// settings went under cfgOKCameraIdx. The two indices differ once an earlier
					// camera has failed.
					ApiConstant.SP_4in1IP[curCfgCameraIdx] = camera.getIp();
					ApiConstant.SP_4in1Port[curCfgCameraIdx] = mCamera.getPort();
					// Both indices move forward only on success, so cfgOKCameraIdx counts the
					// cameras logged in.
					curCfgCameraIdx ++;
					cfgOKCameraIdx ++;							
					if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
					{
						// Both list fields point at the same list as mCfgCameraList, so a later
						// removal from any of them shows in all three.
						mCameraList = mCfgCameraList;
						mCameraList4in1Status = mCfgCameraList;
						showCameraAPDialog_2();
					}
					else
					{						
						mCameraList = mCfgCameraList;
						mCameraList4in1Status = mCfgCameraList;
						setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 1000);
						// The status-polling timer is created only once, on the first time the
						// loop finishes; after that only the timer-6 task is scheduled.
						if (cameraStatus4in1Timer == null)
						{
							cameraStatus4in1Timer = new Timer();
							setTimerTask(HANDLER_UPDATE_4IN1_TIMER, 2000);
						}

					}
				} else {
					// not correct password
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2, doOnSuccess, go showPassWordDialog, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					// A non-OK status without an exception is treated as a wrong password and the
					// password is asked for again.
					showPassWordDialog_2(camera.getName());					
				}
			}
		};
		mAutoLoginCameraTask.execute();
	}

    private static List<Camera> mCameraListtemp;

    private SmartPhoneAsyncTask<Void, Void, GoCloudInfo> mGetGoCloudStatusTask;

    private CameraGeneralSetting cameraSetting;
    private GoCloudInfo goCloudStatusInfo;
    private Dialog dialogWarnMessage;
    private TextView warningMessage;
    private BroadcastReceiver broadcastReceiver;

    private void cardErrorbehaviorHandle()
    {
        isClickCamera = false;
        startCamera = false;

        isPressVideo = false;
        isPressVideoStop = false;
        isPressAudio = false;
        isPressAudioStop = false;
        isPressLoop = false;
        isPressLoopStop = false;
        mLoopRecStatu = 0;
        mVideoStatu = 0;
        isClickVideo = false;

        mCameraButton.setEnabled(true);
        mZoomTButton.setEnabled(true);
        mZoomWButton.setEnabled(true);
        mRecordButton.setEnabled(true);
        mRecButton.setEnabled(true);
        mReversionButton.setEnabled(true);
        mAudioButton.setEnabled(true);
        mScreenButton.setEnabled(true);
        mRecordSaveVideoButton.setEnabled(true);

        ignoreCameraStatu = false;
    }

    private void Exit2CloseTaskandTimer() {
        Log.i("ModaLog", "Debuglog: Exit2CloseTaskandTimer");

        if(bH264Path) {
            itemCamerView.setDatagramPacket(null);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    stopRTP();
                    Log.i("ModaLog", "RTSPClient isStreaming=" + isStreaming);

                    mCameraService.closeRTSPSocket();

                    itemCamerView.stopDecodeThread();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (g_track != null) {
                        try {
                            isFlushAudioTrackFlag = true;
                            g_track.flush();
                            g_track.stop();
                            g_track.release();
                            g_track = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            if (mStartH264Stream != null) {
                mStartH264Stream.quit();
                mStartH264Stream.cancel(true);
                mStartH264Stream = null;
            }
        }

        if (mStartTcpStream != null) {
            mStartTcpStream.quit();
            mStartTcpStream.cancel(true);
            mStartTcpStream = null;
        }

        if (mStart4in1TcpStream != null) {
            mStart4in1TcpStream.quit();
            mStart4in1TcpStream.cancel(true);
            mStart4in1TcpStream = null;
        }

        if (mStartTcpAudioGetStream != null) {
            mStartTcpAudioGetStream.quit();
            mStartTcpAudioGetStream.cancel(true);
            mStartTcpAudioGetStream = null;
        }

        if (mStartTcpAudioPlayStream != null) {
            mStartTcpAudioPlayStream.quit();
            mStartTcpAudioPlayStream.cancel(true);
            mStartTcpAudioPlayStream = null;
        }

        if (mStartTcpAudioPost != null) {
            mStartTcpAudioPost.quit();
            mStartTcpAudioPost.cancel(true);
            mStartTcpAudioPost = null;
        }

        if (cameraStatusTimer != null) {
            cameraStatusTimer.cancel();
            cameraStatusTimer = null;
        }

        if (mCameraStatusTask != null) {
            mCameraStatusTask.cancel(true);
            mCameraStatusTask = null;
        }
        if (mCameraStatus4in1Task != null) {
            mCameraStatus4in1Task.cancel(true);
            mCameraStatus4in1Task = null;
        }

    }
    private long timeStartFinder;
    private Thread sendDatagramPacketThread;
    private Thread receiveDatagramPacketThread;

    private void getGoCloudStatusSetting(String ip) {

        mGetGoCloudStatusTask = new SmartPhoneAsyncTask<Void, Void, GoCloudInfo>(this, true) {

            @Override
            protected GoCloudInfo doInBackground(Void... params) throws ConnectionException, ResponseException, InvalidNetworkException {
                goCloudStatusInfo = mCameraService.getGoCloudInfo();

                if (mSmartphoneApplication.getModel().equals("U30R") ||
                        mSmartphoneApplication.getModel().equals("R30") ||
                        mSmartphoneApplication.getModel().equals("R40") ||
                        mSmartphoneApplication.getModel().equals("R50") ||
                        mSmartphoneApplication.getModel().equals("R60")) {
                    carCamGenSet = mCameraService.getCarCamcorderGeneralSetting();
                }else if(mSmartphoneApplication.getModel().equals("U30") || 
                		mSmartphoneApplication.getModel().equals("U40") || mSmartphoneApplication.getModel().equals("U40J")){
                	cameraSetting = mCameraService.getCameraGeneralSetting();
                }

                Log.i("ModaLog", "Preview8Activity getGoCloudStatusSetting:" + goCloudStatusInfo);
                Log.i("ModaLog", "Preview8Activity carCamGenSet:" + carCamGenSet);
                Log.i("ModaLog", "Preview8Activity cameraSetting:" + cameraSetting);
                return goCloudStatusInfo;
            }

            @Override
            protected boolean handleException(Exception ex) {
                boolean isHandle = false;
                Log.i("ModaLog", "Preview8Activity handleException ex:" + ex);

                ResponseException e = (ResponseException) ex;
                if (e.getErrorResponse().getErrorCode().equals("-10")) {
                    previewIsRecordingstatus = true;
                } else {
                    isHandle = super.handleException(ex);
                }

                return isHandle;
            }

            @Override
            protected void onFinishHandle() {
                super.onFinishHandle();

            }

            @Override
            protected void doOnSuccess(GoCloudInfo result) {

                if (result != null) {
                    checkCloudInfoIfError(result);
                }

                if (carCamGenSet != null) {

                    if (mCamera.getMode() != null && mCamera.getMode().equals("CarDV")) {

                        if (carCamGenSet.getCarCamGeneralSetting().getVoiceRecording().equals("ON")) {
                            mBarMute.setVisibility(View.GONE);
                        } else {
                            mBarMute.setVisibility(View.VISIBLE);
                        }

                        if (carCamGenSet.getCarCamGeneralSetting().getMotionDetector().equals("ON")) {
                            mBarMotion.setVisibility(View.VISIBLE);
                        } else {
                            mBarMotion.setVisibility(View.GONE);
                        }
                    } else {
                        mBarMute.setVisibility(View.GONE);
                        mBarMotion.setVisibility(View.GONE);
                    }
                } else {
                    mBarMute.setVisibility(View.GONE);
                    mBarMotion.setVisibility(View.GONE);
                }

            }

        };

        mGetGoCloudStatusTask.execute();
    }

    private void checkCloudInfoIfError(GoCloudInfo result) {

        if (!result.getGoCloudStatus().equals("0")) {

            dialogWarnMessage = new Dialog(this);
            Window dialogWindow = dialogWarnMessage.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWarnMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWarnMessage.setContentView(R.layout.item_cloudmessage_dialog);

            lp.width = (int) DataUtil.dip2px(this, 300);
            lp.y = (int) DataUtil.dip2px(this, 20);
            dialogWindow.setAttributes(lp);

            dialogWarnMessage.setCancelable(false);
            dialogWarnMessage.show();

            warningMessage = (TextView) dialogWarnMessage.findViewById(R.id.item_cloudmessage_dialog_text);
            Button ok_btn = (Button) dialogWarnMessage.findViewById(R.id.item_cloudmessage_dialog_ok);

            if (result.getGoCloudStatus().equals("-1")) {
                cloudErrorCode = -1;
                warningMessage.setText(getString(R.string.ID_CannotConnectCloudAP));
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWarnMessage.cancel();
                    }
                });

            } else if (result.getGoCloudStatus().equals("-2")) {
                cloudErrorCode = -2;
                warningMessage.setText(getString(R.string.ID_CannotAccessCloudServer));
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWarnMessage.cancel();
                    }
                });

            } else if (result.getGoCloudStatus().equals("-3")) {
                cloudErrorCode = -3;
                warningMessage.setText(getString(R.string.ID_IncorrectUsernameOrPassword));
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWarnMessage.cancel();
                    }
                });

            } else if (result.getGoCloudStatus().equals("-4")) {
                cloudErrorCode = -4;
                warningMessage.setText(getString(R.string.ID_UsernameAlreadyTaken));
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWarnMessage.cancel();
                    }
                });
            }
        }
    }

    @Override
    public void onFFMPEGAudio(byte[] data, int length) {
        Log.e("ModaLog_Audio", "onFFMPEGAudio: decode AAC frame form FFMPEG library" + " buf=" + data + " len=" + length +",g_track:"+g_track+",isFlushAudioTrackFlag:"+isFlushAudioTrackFlag);
        if(!mSmartphoneApplication.getModel().equals("U30R") && !mSmartphoneApplication.getModel().equals("R30")) {
            if (g_track != null && !isFlushAudioTrackFlag) {
                g_track.write(data, 0, length);
            }
        }
        Log.e("ModaLog_Audio", "onFFMPEGAudio: decode AAC frame After FFMPEGg_track.write");
    }

    private void dealWithReceiver_2() {

        mCameraListtemp = mCameraService.getCameraList();

        SmartphoneUtil.checkWifi(this);

        boolean isFindCameraSation = false;

            long time = System.currentTimeMillis() - timeStartFinder;
            Log.i("Preview8Activity", "Debuglog: mCameraListtemp =========" + mCameraListtemp);

            Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver_2 mCameraListtemp.size():" + mCameraListtemp.size() + ", cfgOKCameraIdx:" + cfgOKCameraIdx + ", time:" + time);

            if (mCameraListtemp.size() > 1)
                MyToast.makeText(this, mCameraListtemp.size() + " cameras", Toast.LENGTH_SHORT).show();
            else
                MyToast.makeText(this, mCameraListtemp.size() + " camera", Toast.LENGTH_SHORT).show();

            for (int i = 0; i < mCameraListtemp.size(); i++) {

                Log.i("ModaLog", "Debuglog: i=" + i + " mCameraListtemp.get(i).getName()=" + mCameraListtemp.get(i).getName() + " curCfgCameraIdx=" + curCfgCameraIdx + " SSID=" + apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID());

                    if (mCameraListtemp.get(i).getName().equals(mCamera.getName()) && mCfgCameraList.size() == 0) {
                        mCfgCameraList.add(mCameraListtemp.get(i));
                        mCameraList4in1Status.add(mCameraListtemp.get(i));
                    }

                    if (mCameraListtemp.get(i).getName().equals(apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID())) {
                        isFindCameraSation = true;

                        Camera camrea = new Camera();
                        camrea.setIp(mCameraListtemp.get(i).getIp());
                        camrea.setPort("80");
                        camrea.setRtspPort("554");
                        camrea.setName(mCameraListtemp.get(i).getName());

                        mCfgCameraList.add(mCameraListtemp.get(i));
                        mAP2StationStatusCount = 0;
                        callAutoLoginCameraApi_2(camrea, AP2StationPassword);

                        break;
                    }
            }

            Log.i("ModaLog", "Debuglog: ======== mCfgCameraList: " + mCfgCameraList);
            Log.i("ModaLog", "Debuglog: ======== mCameraList: " + mCameraList);
            Log.i("ModaLog", "Debuglog: ======== mCameraList4in1Status: " + mCameraList4in1Status);

            Log.e("ModaLog", "Debuglog: ### dealWithReceiver_2 ### time: " + time);

            if (isFindCameraSation) {
                Log.i("ModaLog", "Debuglog: >>> isFindCameraSation=" + isFindCameraSation);
                if(ap2Stationtimer != null){
                    ap2Stationtimer.cancel();
                    ap2Stationtimer = null;
                }
                if (isFinderWorking) {
                    mCameraService.closeDatagramSocket();
                    if (refreshCameraListRunnable != null) {
                        refreshCameraListRunnable.setBreakThread(true);
                    }

                    if (receiveCameraListRunnable != null) {
                        receiveCameraListRunnable.setBreakThread(true);
                    }

                    unregisterReceiver(broadcastReceiver);
                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");

                    isFinderWorking = false;
                }

                mSmartphoneApplication.stopBackgroundService();
                isSearch = false;
            } else {
                if (time > 50000) {
                    if(ap2Stationtimer != null){
                        ap2Stationtimer.cancel();
                        ap2Stationtimer = null;
                    }
                    Log.e("ModaLog", "Debuglog: finder TimeOut time=" + time);
                    if (isFinderWorking) {
                        mCameraService.closeDatagramSocket();
                        if (refreshCameraListRunnable != null) {
                            refreshCameraListRunnable.setBreakThread(true);
                        }
                        if (receiveCameraListRunnable != null) {
                            receiveCameraListRunnable.setBreakThread(true);
                        }
                        unregisterReceiver(broadcastReceiver);
                        Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");

                        mSmartphoneApplication.stopBackgroundService();
                        isFinderWorking = false;

                        isApplyRefresh = true;
                        isSearch = false;
                    }

                } else {
                    Log.i("ModaLog", "Debuglog: isFindCameraSation=" + isFindCameraSation);
                    if (isFinderWorking) {
                        mCameraService.closeDatagramSocket();
                        if (refreshCameraListRunnable != null) {
                            refreshCameraListRunnable.setBreakThread(true);
                        }

                        if (receiveCameraListRunnable != null) {
                            receiveCameraListRunnable.setBreakThread(true);
                        }

                        unregisterReceiver(broadcastReceiver);
                        Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver_2 unregisterReceiver");

                        isFinderWorking = false;
                    }

                    mSmartphoneApplication.stopBackgroundService();
                    isSearch = false;

                    isApplyRefresh = true;

                    // Station not found yet: restart the camera finder threads
                    if (!isFinderWorking) {
                        IntentFilter broadcastFilter = new IntentFilter("CAMERALISTBROADCAST");
                        registerReceiver(broadcastReceiver, broadcastFilter);
                        Log.e("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver_2 registerReceiver broadcastReceiver");
                        isFinderWorking = true;

                        refreshHandle();
                        refreshCameraListRunnable.setBreakThread(false);
                        sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
                        sendDatagramPacketThread.start();
                        receiveCameraListRunnable.setBreakThread(false);
                        receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
                        receiveDatagramPacketThread.start();
                    }
                }
            }
    }

   static int BMP_MAXNUM;
   static Bitmap[] bmpShow;
   static Bitmap[] bmpArray;
   static int BmpPutIndex, BmpPlayIndex;
   boolean[] BmpFull;
   private CameraTimeSetting timeSetting;
   private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;
   private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
   private int time;
   private int loop;
   private int mMonth;
   private int mYear;
   private int mDay;
   private int mHour;
   private int mMinute;
   private int cntViewFreeze;

   /**
    * Dispatches on id. Counter ids only bump statistics, a resolution change rebuilds the bitmap
    * ring, a decode result advances the draw position, and any other id is treated as raw frame
    * data.
    */
   @Override
   public void onFFMPEGVideo(int id, byte[] buf, int len, int videoWidth,
         int videoHeight) {
      Log.e("ModaLog_Video", "onFFMPEGVideo JD_count=" + JD_count + ", id=" + id
            + ", len=" + len + ", W:" + videoWidth + ", H:" + videoHeight);
      if (id == CecFFMPEG.ID_COUNT_RECV_FRAME) // a frame was received
      {
         videoFrameReceivedCount++;
      } else if (id == CecFFMPEG.ID_COUNT_USED_FRAME) // a frame was taken for
                                                      // decoding
      {
         videoFrameUsefulCount++;
      } else if (id == CecFFMPEG.ID_CHANGE_RESOLUTION) // the resolution
                                                       // changed, update the
                                                       // native codec
      {
         streamWidth = videoWidth;
         streamHeight = videoHeight;
         ntilCodec.CFFMPEGUpdateFrameResolution(streamWidth, streamHeight);

         // Until the delayed reset below runs, this flag stays true, so every decoded frame in
         // that window schedules another reset.
         bStreamChangeFlag = true;
         Log.i("ModaLog", "onFFMPEGVideo id:"+id+", bStreamChangeFlag:"+bStreamChangeFlag);
         handleStreamingBitmapArray(false, streamWidth, streamHeight);

         // The new array must be stored both here and in the application, so that drawing code
         // reading either one sees the resized bitmaps.
         bmpShow = bmpArray;

         mSmartphoneApplication.setStreamingBitmapArray(bmpShow);
      } else if (id == CecFFMPEG.ID_DECODE_OK) // an image was decoded
                                               // successfully
      {
         Log.e("ModaLog_Video", "<FastStream> onFFMPEGVideo JD_count=" + JD_count
               + ", id=" + id + ", len=" + len);
         JD_count++;

         if (bStreamChangeFlag) {
            Log.i("ModaLog", "onFFMPEGVideo 200 bStreamChangeFlag:"+bStreamChangeFlag);
            // The ring indexes are cleared 2 s after a resolution change rather than at once. The
            // posted runnable runs on the UI thread, through mRecButton's handler.
            mRecButton.postDelayed(new Runnable() {
               @Override
               public void run() {
                  BmpDecIndex = 0;
                  curBmpQueueLength = 0;
                  BmpDrawIndex = 0;
                  bStreamChangeFlag = false;
               }
            }, 2000);
         }
         videoFrameDecodedCount++;

         videoFrameBitmapCount++;

         // Below ICS the ring position is tracked here, and the slot to draw is the one just
         // written. Example with BMP_MAXNUM = 4: BmpDecIndex goes 3 -> 4 -> wraps to 0, so
         // BmpDrawIndex = 3.
         if (!isICSorHigher) {
            curBmpQueueLength++;
            Log.i("ModaLog", "onFFMPEGVideo 200 BmpDecIndex:"+BmpDecIndex+", curBmpQueueLength:"+curBmpQueueLength);
            BmpDecIndex++;
            if (BmpDecIndex >= BMP_MAXNUM)
               BmpDecIndex = 0;
            BmpDrawIndex = (BmpDecIndex == 0 ? (BMP_MAXNUM - 1)
                  : BmpDecIndex - 1);
            DrawOnUiThread(BmpDrawIndex);
         } else {
            DrawOnUiThread2();
         }
      } else // frame data received, copy it into a free video buffer
      {
         JD_count++;
         Log.e("ModaLog_Video", "VideoProcessdebug JD_count=" + JD_count
               + " VBufFull[" + VBufPutIndex + "]="
               + VBufFull[VBufPutIndex] + " len=" + len);
         videoFrameDecodedCount++;
         // Any incoming frame counts as proof the camera is alive, so the failure counter
         // restarts.
         cntGetCameraStatusFail = 0;
         // A frame is copied only if the target slot is free and the frame fits both the source
         // and the slot. Otherwise it is dropped, and the put index does not move, so the same
         // slot is retried for the next frame.
         if ((VBufFull[VBufPutIndex] == false) && (buf != null)
               && (len > 0) && (len <= buf.length)
               && (VBuf[VBufPutIndex] != null)
               && (len <= VBuf[VBufPutIndex].length)) {
            Log.e("ModaLog_Video", "## SET VBufFull[" + VBufPutIndex + "]="
                  + VBufFull[VBufPutIndex]);
            System.arraycopy(buf, 0, VBuf[VBufPutIndex], 0, len);
            VBufLen[VBufPutIndex] = len;
            VBufFull[VBufPutIndex] = true;
            VBufPutIndex++;
            // The ring size of 3 matches the loops that clear VBufFull elsewhere. Changing one
            // means changing all of them.
            if (VBufPutIndex >= 3)
               VBufPutIndex = 0;

         }
      }
   }

   // Resets the buffers and runs a background loop that shows the progress
   // bar once the view has stayed frozen for a while
   private void startH264Stream() {

      int i;

      BmpDecIndex = 0;

      for (i = 0; i < 3; i++)
         VBufFull[i] = false;
      VBufPutIndex = 0;
      VBufPlayIndex = 0;

      for (i = 0; i < BMP_MAXNUM; i++)
         BmpFull[i] = false;
      BmpPutIndex = 0;
      BmpPlayIndex = 0;
      // Passing false here differs from the other tasks in this class, which pass true.
      mStartH264Stream = new SmartPhoneAsyncTask<Void, Integer, Void>(this,
            false) {

         private boolean done = false;

         @Override
         protected Void doInBackground(Void params)
               throws ConnectionException, ResponseException,
               InvalidNetworkException {

            isTcpStreamFlag = true;
            is4in1TcpStreamFlag = false;

            int i;
            int iconCnt = 0;

            int thisDecTick;
            // Ticks are kept below 10,000,000 ms by the modulo, which gives a window of about 2.8
            // h. The 1 s comparison resets VDecCnt once per elapsed second.
            int VDecCnt = 0, recentDecTick = (int) System.currentTimeMillis() % 10000000;
            while (!done) {
               thisDecTick = (int) System.currentTimeMillis() % 10000000;
               if (thisDecTick - recentDecTick >= 1000) {
                  recentDecTick = thisDecTick;

                  VDecCnt = 0;
               }

               {

                  // The loop runs about every 33 ms, so 150 iterations is roughly 5 s without
                  // anything else clearing the counter. Progress is published only on the exact
                  // value 150, so the bar is shown once, not on every later tick.
                  cntViewFreeze += 1;

                  if (cntViewFreeze == 150) {
                     publishProgress(new Integer[] { cntViewFreeze });
                  }

                  if (cntViewFreeze % 30 == 1)
                     Log.i("ModaLog", "cntViewFreeze:" + cntViewFreeze);
               }
               try {
                  Thread.sleep(33);
               } catch (InterruptedException e) {

                  e.printStackTrace();
               }
               iconCnt++;
            }

            // The ring flags and indexes are cleared again after the loop ends, so the next stream
            // starts from empty buffers.
            for (i = 0; i < 3; i++)
               VBufFull[i] = false;
            VBufPutIndex = 0;
            VBufPlayIndex = 0;

            for (i = 0; i < BMP_MAXNUM; i++)
               BmpFull[i] = false;
            BmpPutIndex = 0;
            BmpPlayIndex = 0;

            return null;
         }

         @Override
         protected void onProgressUpdate(Integer... values) {
            if (values[0] == 150) {
               mProgressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressUpdate(values);
         }

         @Override
         public void quit() {
            // quit() and onCancelled() both end the loop by setting done. Calling both, as
            // stopH264AacSetting does, is harmless.
            done = true;
            Log.i("ModaLog", "VideoProcess quit()");
         }

         @Override
         protected void onCancelled() {
            done = true;
            Log.i("ModaLog_Video", "VideoProcess onCancelled");
            super.onCancelled();
         }

         @Override
         protected void onPostExecute(Object result) {
            super.onPostExecute(result);
         }

         @Override
         protected void doOnSuccess(Void result) {

         }

         @Override
         protected boolean handleException(Exception ex) {
            Log.i("ModaLog_Video", "handleException, ex: " + ex);
            return super.handleException(ex);
         }
      };

      mStartH264Stream.execute();

   }

   public void stopMethod() {

      finish();
   }

   /**
    * The packet source is detached first, so no new data is handed to the view while the RTP, RTSP
    * socket and decode thread are shut down off the UI thread.
    */
   public void stopH264AacSetting() {
      itemCamerView.setDatagramPacket(null);
      new Thread(new Runnable() {
         @Override
         public void run() {
            stopRTP();
            mCameraService.closeRTSPSocket();
            itemCamerView.stopDecodeThread();
            // Waits 100 ms after stopping the decode thread before tearing down audio.
            try {
               Thread.sleep(100);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
            Log.e("ModaLog", "Preview8Activity onPause before g_track:" + g_track);
            if (g_track != null) {
               try {
                  // The flag is raised before flush/stop/release so that code checking it can skip
                  // writing to a track that is going away.
                  isFlushAudioTrackFlag = true;
                  g_track.flush();
                  g_track.stop();
                  g_track.release();
                  g_track = null;
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }).start();
      // The freeze-watch task is stopped on the calling thread, without waiting for the teardown
      // thread above.
      if (mStartH264Stream != null) {
         mStartH264Stream.quit();
         mStartH264Stream.cancel(true);
         mStartH264Stream = null;
      }
      for (int i = 0; i < 3; i++)
         VBufFull[i] = false;
   }

   public void startH264AacSetting() {
      // Any running TCP stream task is stopped before the RTP audio track is created.
      if (mStartTcpStream != null) {
         mStartTcpStream.quit();
         mStartTcpStream.cancel(true);
         mStartTcpStream = null;
      }
      isFlushAudioTrackFlag = false;
      // Output is fixed at 48000 Hz 16-bit PCM. Only 1 or 2 channels create a track, and the
      // buffer is the platform minimum for that layout.
      if (nStreamingAudioChannels == 1) {
         int bufSize = 0;

         bufSize = AudioTrack.getMinBufferSize(48000,
               AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
         g_track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
               AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
               bufSize, AudioTrack.MODE_STREAM);
      } else if (nStreamingAudioChannels == 2) {
         int bufSize = 0;

         bufSize = AudioTrack.getMinBufferSize(48000,
               AudioFormat.CHANNEL_OUT_STEREO,
               AudioFormat.ENCODING_PCM_16BIT);
         g_track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
               AudioFormat.CHANNEL_OUT_STEREO,
               AudioFormat.ENCODING_PCM_16BIT, bufSize,
               AudioTrack.MODE_STREAM);
      }
      g_track.play();
      isFirst = true;
   }

   public boolean isTablet(Context context) {
      // Screen layout size value 4 is the xlarge class. The large, normal and small flags are only
      // logged; the result depends on xlarge alone.
      boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
      boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
      boolean normal = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
      boolean small = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL);
      Log.i("ModaLog", "Debuglog: " + "isTablet xlarge=" + xlarge + " large=" + large
            + " normal=" + normal + " small=" + small);
      return (xlarge);
   }

   /**
    * Reads the BogoMIPS figure from /proc/cpuinfo as an integer. It returns 0 when the field
    * cannot be found or parsed, or when the file is absent.
    */
   private int getCpuBogoMIPSInfo() {

      int Cont_len_num = 0;
      StringBuffer sb = new StringBuffer();
      sb.append("abi: ").append(Build.CPU_ABI).append("\n");
      if (new File("/proc/cpuinfo").exists()) {
         try {
            BufferedReader br = new BufferedReader(new FileReader(new File(
                  "/proc/cpuinfo")));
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

      String temp = sb.toString();

      String cpuBogoMIPST = null;
      int iStartBogoMIPST;
      int iEndBogoMIPST;
      try {
         iStartBogoMIPST = temp.indexOf("BogoMIPS");
         // Everything from the decimal point on is cut off. If there is no point, the value runs
         // to the end of the line.
         iEndBogoMIPST = temp.indexOf(".", iStartBogoMIPST);
         if (iEndBogoMIPST == -1) {
            iEndBogoMIPST = temp.indexOf("\n", iStartBogoMIPST);
         }
         // +10 skips "BogoMIPS" plus the separator characters. Example: "BogoMIPS\t: 38.40" yields
         // " 38", which trim turns into 38.
         cpuBogoMIPST = temp.substring(iStartBogoMIPST + 10, iEndBogoMIPST);
      }

      catch (NullPointerException e1) {
         e1.printStackTrace();
         return Cont_len_num;
      } catch (IndexOutOfBoundsException e) {
         e.printStackTrace();
         return Cont_len_num;
      }

      cpuBogoMIPST = cpuBogoMIPST.trim();

      try {
         Cont_len_num = Integer.parseInt(cpuBogoMIPST);
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }
      return Cont_len_num;
   }

   private int getAvaiProceNumInfo() {

      return Runtime.getRuntime().availableProcessors();
   }

   /**
    * Each call counts one more second of recording-to-phone time. The record light is shown on odd
    * counts and hidden on even ones, so it blinks once per two calls.
    */
   private void showRecordVideo2PhoneTimeUi() {
      Log.i("ModaLog", "showRecordVideo2PhoneTimeUi Record Time is"+timer2phone);
      {
         if ((isPressVideoStop == false) && (isPressLoopStop == false)) {
            mProgressBar.setVisibility(View.INVISIBLE);
            if (isFirstEnterRecord2PhoneTimer == true) {
               timer2phone = 0;
               isFirstEnterRecord2PhoneTimer = false;
            }
            timer2phone++;
            if (timer2phone % 2 == 1) {
               mBarRecordLight.setVisibility(View.VISIBLE);
            } else {
               mBarRecordLight.setVisibility(View.INVISIBLE);
            }
            mBarRecordingTime.setText(DateUtil
                  .timeForSecond(timer2phone));
         } else {
            mBarRecordLight.setVisibility(View.INVISIBLE);
         }
      }
   }

   private void showRecordVideoTimeUi() {
      Log.i("ModaLog", "Record Time is"+time);
      {
         if ((isPressVideoStop == false) && (isPressLoopStop == false)) {
            mProgressBar.setVisibility(View.INVISIBLE);
            if (isFirstEnterRecordTimer == true) {
               time_timer = time;
               isFirstEnterRecordTimer = false;
            }
            else if ((time >= 600)
                  && (Math.abs(time - time_timer) > 1)) {
               time_timer = time;
            }
            time_timer++;
            // time_timer_temp mirrors time_timer here, so both branches below show the same value.
            time_timer_temp = time_timer;
            if (time_timer % 2 == 1) {
               mBarRecordLight.setVisibility(View.VISIBLE);
            } else {
               mBarRecordLight.setVisibility(View.INVISIBLE);
            }
            if (((mCamera.getMode() != null) && (mCamera.getMode()
                  .equals("Portable")))) {
               if(loop==1){
                  mBarRecordingTime.setText(DateUtil
                        .timeForSecond(time_timer_temp));
               } else {
                  mBarRecordingTime.setText(DateUtil
                        .timeForSecond(time_timer));
               }
            }
         } else {
            mBarRecordLight.setVisibility(View.INVISIBLE);
         }
      }
   }

   /**
    * Variant for the A08 model. time_timer counts normal recording, and time_timer_temp counts
    * loop recording without a cap.
    */
   private void showRecordVideoTimeUi_A08() {
      Log.i("ModaLog", "Debuglog: "+"A08 Start Record Time is="+time+" time_timer="+time_timer+" recording="+recording+" loop="+loop);
      {
         if ((isPressVideoStop == false) && (isPressLoopStop == false)) {
            mProgressBar.setVisibility(View.INVISIBLE);
            if (isFirstEnterRecordTimer == true) {
               time_timer = time;
               time_timer_temp = time;
               isFirstEnterRecordTimer = false;
            }

            time_timer++;
            time_timer_temp++;

            // Non-loop recording is limited to 30 minutes. At 1798 s all controls are disabled and
            // the over-limit flag is set. The counter is held at 1799 s (29:59), so the shown time
            // never reaches 30:00.
            if ((recording == 1) && (loop != 1)) {
               if (time_timer >= 1798) {
                  mReversionButton.setEnabled(false);
                  mScreenButton.setEnabled(false);
                  mZoomTButton.setEnabled(false);
                  mZoomWButton.setEnabled(false);
                  mCameraButton.setEnabled(false);
                  mRecordButton.setEnabled(false);
                  mRecButton.setEnabled(false);
                  mAudioButton.setEnabled(false);
                  mRecordSaveVideoButton.setEnabled(false);
                  isRecordOver30MinFlag = true;
               } else {
                  isRecordOver30MinFlag = false;
               }
               if (time_timer >= 1799) {
                  time_timer = 1799;
               }
            } else {
               isRecordOver30MinFlag = false;
            }
            if (time_timer % 2 == 1) {
               mBarRecordLight.setVisibility(View.VISIBLE);
            } else {
               mBarRecordLight.setVisibility(View.INVISIBLE);
            }
            if(loop==1){
               mBarRecordingTime.setText(DateUtil
                     .timeForSecond(time_timer_temp));
            } else if (recording == 1) {
               mBarRecordingTime.setText(DateUtil
                     .timeForSecond(time_timer));
            }
         } else {
            mBarRecordLight.setVisibility(View.INVISIBLE);
         }
      }
   }

   private void showCarCamSysTimeUi() {
      getTimeSetting();
   }

   private void callSetCarCamVoiceRecordingApi() {
      mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
            this, true) {

         @Override
         protected BaseResponse doInBackground(Void params)
               throws ConnectionException, ResponseException,
               InvalidNetworkException {

            // Request body example:
            // <CameraSetup><VOICE_RECORDING>value</VOICE_RECORDING></CameraSetup>.
            StringBuilder sb = new StringBuilder();
            sb.append("<CameraSetup>");
            sb.append("<VOICE_RECORDING>")
                  .append(carCamGenSet.getCarCamGeneralSetting()
                        .getVoiceRecording()).append("</VOICE_RECORDING>");
            sb.append("</CameraSetup>");

            String strXML = sb.toString();
            mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);

            return mBaseResponse;
         }

         @Override
         protected void doOnSuccess(BaseResponse result) {
            if (result.getResultStatus().equals("OK")) {

            }
         }

         @Override
         protected boolean handleException(Exception ex) {
            return super.handleException(ex);
         }
      };
      mSetCameraSetupTask.execute();
   }

   private void getTimeSetting() {
      mGetTimeSettingTask = new SmartPhoneAsyncTask<Void, Void, CameraTimeSetting>(
            this, true) {

         @Override
         protected CameraTimeSetting doInBackground(Void params)
               throws ConnectionException, ResponseException,
               InvalidNetworkException {
            timeSetting = mCameraService.getCameraTimeSetting();
            Log.i("ModaLog", "getTimeSetting" + String.valueOf(timeSetting));
            return timeSetting;
         }

         @Override
         protected void doOnSuccess(CameraTimeSetting result) {
            if (result != null) {
               mYear = Integer.valueOf(result.getCameraTimeSetting().getYear());
               // The month is stored zero-based here, and updateDisplay adds 1 back. Setting
               // mMonth any other way must follow the same convention.
               mMonth = Integer.valueOf(result.getCameraTimeSetting().getMonth()) - 1;
               mDay = Integer.valueOf(result.getCameraTimeSetting().getDay());
               mHour = Integer.valueOf(result.getCameraTimeSetting().getHour());
               mMinute = Integer.valueOf(result.getCameraTimeSetting().getMinute());
               updateDisplay();
            }
         }

      };
      mGetTimeSettingTask.execute();
   }

   /**
    * Formats the camera time as YYYY/MM/DD HH:mm, padding values below 10 with a leading zero.
    * Example: year, month 3, day 7, 9:05 gives ".../03/07 09:05".
    */
   private void updateDisplay() {
      StringBuilder sb = new StringBuilder();
      // This modifies the field itself, so calling updateDisplay twice without refreshing mMonth
      // advances the shown month each time.
      mMonth += 1;
      sb.append(mYear).append("/");
      if (mMonth >= 10) {
         sb.append(mMonth);
      } else {
         sb.append("0").append(mMonth);
      }
      sb.append("/");
      if (mDay >= 10) {
         sb.append(mDay);
      } else {
         sb.append("0").append(mDay);
      }
      sb.append(" ");
      if (mHour >= 10) {
         sb.append(mHour);
      } else {
         sb.append("0").append(mHour);
      }
      sb.append(":");
      if (mMinute >= 10) {
         sb.append(mMinute);
      } else {
         sb.append("0").append(mMinute);
      }

      carCamSysTime.setText(sb.toString());
   }

    APList apRescan;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mAP2StationTask;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mGetAP2StationStatusTask;


    /**
     * Starts a rescan and collects the scanned access points on a background task. Each pass waits
     * 2 s after fetching, so a full pass can block for about 10 s, and a second pass can add about
     * 10 s more.
     */
    public void callScanAPandRescan(){
        mScanAPAndRescanTask =
                new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {

                    @Override
                    protected Object doInBackground(Void input) throws ConnectionException,
                            ResponseException, InvalidNetworkException {

                        apRescan = mCameraService.getQuadViewRescan();
                        Log.i("ModaLog", "Debuglog: callScanAPandRescan apRescan=" + apRescan);
                        // Polls up to 5 times and stops early once any access point is reported.
                        // The result is read before the sleep, so the last fetched list is kept
                        // even if the camera updates during the wait.
                        for(int i = 0; i < 5; i++) {
                            apScanList = mCameraService.getQuadViewScannedAPList();

                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The fetch result is dereferenced without a check, so a null list
                            // from the service ends the task with an exception rather than an
                            // empty result.
                            if (apScanList.getTotalAP() > 0) {
                                break;
                            }
                        }

                        Log.e("ModaLog", "Debuglog: callScanAPandRescan apScanList=" + apScanList);

                        // If nothing was found, one more rescan is issued. This second loop has no
                        // early break, so it always runs all 5 fetches and keeps only the last
                        // one.
                        if (apScanList.getTotalAP() == 0){
                            apRescan = mCameraService.getQuadViewRescan();
                            for(int i = 0; i < 5; i++) {
                                apScanList = mCameraService.getQuadViewScannedAPList();

                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.e("ModaLog", "Debuglog: callScanAPandRescan 2nd apScanList=" + apScanList);
                        }

                        // keep only the access points whose SSID carries the camera prefix for this model
                        for (int i = 0; i < apScanList.getAPList().size(); i++){
                            // The model is re-read on every element. Only these five models use
                            // the prefix resource; every other model filters on the literal "U2-".
                            if (mSmartphoneApplication.getModel().equals("U30R")
                                    || mSmartphoneApplication.getModel().equals("R30")
                                    || mSmartphoneApplication.getModel().equals("R40")
                                    || mSmartphoneApplication.getModel().equals("R50")
                                    || mSmartphoneApplication.getModel().equals("R60")){
                                if (apScanList.getAPList().get(i).getSSID().indexOf(getString(R.string.ID_PJ_Prefix)) == -1){
                                    apScanList.getAPList().remove(i);
                                    apScanList.setTotalAP(apScanList.getAPList().size());
                                    i--;
                                }
                            }
                            else{
                                if (apScanList.getAPList().get(i).getSSID().indexOf("U2-") == -1){
                                    apScanList.getAPList().remove(i);
                                    apScanList.setTotalAP(apScanList.getAPList().size());
                                    i--;
                                }
                            }
                        }

                        Log.e("ModaLog", "Debuglog: callScanAPandRescan final apScanList=" + apScanList);

                        return apScanList;
                    }

                    @Override
                    protected boolean handleException(Exception e) {
                        Log.i("ModaLog", "Debuglog: callScanAPandRescan handleException ex="+e);
                        return super.handleException(e);
                    }


                    @Override
                    protected void doOnSuccess(Object result) {
                        Log.i("ModaLog", "Debuglog: callScanAPandRescan doOnSuccess apScanList.getResultStatus()="
                                + apScanList.getResultStatus());
                        // Depends on the filtered total from doInBackground, not the raw scan
                        // count. An empty result skips dialogs and only schedules timer task 6 and
                        // hides progress slot 0.
                        if (apScanList.getTotalAP() > 0) {
                            curCfgCameraIdx = 1;
                            cfgOKCameraIdx = 1;
                            showCameraAPDialog_2();
                        } else {
                            setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);
                            setProgressBar4in1Visibility(0, View.INVISIBLE);
                        }
                    }
                };
        mScanAPAndRescanTask.execute(new Void[0]);
    }

    /**
     * Sends the chosen SSID and password to the camera so it joins that network as a station. On
     * success it starts status polling and camera discovery.
     */
    public void callAP2Station(final String password, final String ssid){
        mAP2StationTask =
                new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true, false) {

                    @Override
                    protected BaseResponse doInBackground(Void input) throws ConnectionException,
                            ResponseException, InvalidNetworkException {
                        StringBuilder sb = new StringBuilder();
                        sb.append("<APtoStation>");
                        // Both values are HTML-escaped so characters such as < or & in a password
                        // cannot break the XML body.
                        sb.append("<Password>").append(TextUtils.htmlEncode(password)).append("</Password>");
                        sb.append("<SSID>").append(TextUtils.htmlEncode(ssid)).append("</SSID>");
                        sb.append("</APtoStation>");
                        String strXML = sb.toString();
                        Log.i("ModaLog", "Debuglog: callAP2Station ssid=" + ssid);

                        mBaseResponse = mCameraService.setAptoStationMode(Constants.CAMERA_AP_IP, mSmartphoneApplication.getParentSessionKey(), strXML);

                        return mBaseResponse;
                    }

                    @Override
                    protected boolean handleException(Exception ex) {
                        Log.e("ModaLog", "Debuglog: >>> callAP2Station handleException ex="+ex);
                        return super.handleException(ex);
                    }


                    @Override
                    protected void doOnSuccess(BaseResponse result) {
                        Log.i("ModaLog", "Debuglog: callAP2Station doOnSuccess result.getResultStatus()=" + result.getResultStatus());

                        // The poll counter starts fresh for each request, so the 15-poll limit
                        // applies to this attempt only.
                        mAP2StationStatusCount = 0;

                        // Schedules timer task 13 with a 3000 ms argument, which drives the status
                        // polls. At 15 polls the timeout is therefore reached after roughly 45 s
                        // if the argument is a period in milliseconds.
                        setTimerTask(13, 3000);

                        timeStartFinder = System.currentTimeMillis();
                        // The guard keeps the receiver from being registered twice and the
                        // discovery threads from starting twice when a second camera is configured
                        // while discovery is still running. Every stop path in GetAP2StationStatus
                        // unregisters only when this flag is true, so the flag and the
                        // registration must change together.
                        if (!isFinderWorking) {
                            IntentFilter filter = new IntentFilter("CAMERALISTBROADCAST");
                            registerReceiver(broadcastReceiver, filter);
                            Log.e("ModaLog", "Debuglog: callAP2Station dealWithReceiver registerReceiver broadcastReceiver");
                            isFinderWorking = true;
                            isApplyRefresh = isFinderWorking;
                            isSearch = !isFinderWorking;
                            refreshHandle();

                            // The break flags are cleared before new threads start. Otherwise a
                            // flag left set by a previous stop would make the new threads exit at
                            // once.
                            refreshCameraListRunnable.setBreakThread(false);
                            sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
                            sendDatagramPacketThread.start();

                            receiveCameraListRunnable.setBreakThread(false);
                            receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
                            receiveDatagramPacketThread.start();

                        }

                    }

                };
        mAP2StationTask.execute(new Void[0]);
    }

    /**
     * Fetches the camera's AP-to-station status once. Error codes "-1", "-12" and "-9" each stop
     * the poll timer and discovery, then show a specific alert; they return false so the base
     * handler does not also handle them.
     */
    public void GetAP2StationStatus(){
        mGetAP2StationStatusTask =
                new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true, false) {

                    @Override
                    protected BaseResponse doInBackground(Void input) throws ConnectionException,
                            ResponseException, InvalidNetworkException {

                        mBaseResponse = mCameraService.getAptoStationModeStatus(Constants.CAMERA_AP_IP, mSmartphoneApplication.getParentSessionKey());
                        return mBaseResponse;
                    }

                    @Override
                    protected boolean handleException(Exception ex) {
                        Log.e("ModaLog", "Debuglog: >>> GetAP2StationStatus handleException ex="
                                + (ex instanceof ResponseException ? ((ResponseException) ex).getErrorResponse().getErrorCode() : ex));
                        if (ex instanceof ResponseException) {
                            // Set for every ResponseException, including codes not handled below.
                            // Only the alert buttons clear it again.
                            notAllowOrientation = true;
                            // Wrong password: the same camera stays current, and the dialog is
                            // reopened for the SSID at curCfgCameraIdx - 1. That SSID is captured
                            // before the alert so the retry still targets this entry.
                            if (((ResponseException) ex).getErrorResponse().getErrorCode().equals("-1")) {

                                // The timer is cancelled and nulled first, so no further status
                                // polls are queued while the alert is showing.
                                if (null != ap2Stationtimer) {
                                    ap2Stationtimer.cancel();
                                    ap2Stationtimer = null;
                                }
                                if (isFinderWorking) {
                                    mCameraService.closeDatagramSocket();
                                    if (null != refreshCameraListRunnable)
                                        refreshCameraListRunnable.setBreakThread(true);
                                    if (null != receiveCameraListRunnable)
                                        receiveCameraListRunnable.setBreakThread(true);
                                    unregisterReceiver(broadcastReceiver);
                                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
                                    isFinderWorking = false;
                                    isApplyRefresh = !isFinderWorking;
                                    isSearch = false;
                                    mSmartphoneApplication.stopBackgroundService();
                                }

                                final String camera_ssid = apScanList.getAPList()
                                        .get(curCfgCameraIdx - 1).getSSID();
                                Log.e("ModaLog", "Debuglog: >>> GetAP2StationStatus camera_ssid="+camera_ssid);


                                notAllowOrientation = true;
                                ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_IncorrectPassword),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                notAllowOrientation = false;
                                                showPassWordDialog_2(camera_ssid);
                                            }


                                        });
                                return false;
                            } else if (((ResponseException) ex).getErrorResponse().getErrorCode().equals("-12")) {

                                if (null != ap2Stationtimer) {
                                    ap2Stationtimer.cancel();
                                    ap2Stationtimer = null;
                                }
                                if (isFinderWorking) {
                                    mCameraService.closeDatagramSocket();
                                    if (null != refreshCameraListRunnable)
                                        refreshCameraListRunnable.setBreakThread(true);
                                    if (null != receiveCameraListRunnable)
                                        receiveCameraListRunnable.setBreakThread(true);
                                    unregisterReceiver(broadcastReceiver);
                                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
                                    isFinderWorking = false;
                                    isApplyRefresh = !isFinderWorking;
                                    isSearch = false;
                                    mSmartphoneApplication.stopBackgroundService();
                                }

                                ItemUtil.showAlert(Preview8Activity.this,
                                        getString(R.string.ID_CamNotFound), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                notAllowOrientation = false;
                                                dialog.cancel();
                                                Log.e("ModaLog", "Debuglog: curCfgCameraIdx=" + curCfgCameraIdx
                                                        + " cfgOKCameraIdx=" + cfgOKCameraIdx
                                                        + " apScanList.getAPList()=" + apScanList.getAPList()
                                                        + " error code=-12");
                                                // The size check keeps the removal from failing when
                                                // the list has already shrunk. The next dialog opens
                                                // only if an entry remains at this index and fewer
                                                // than 4 slots are configured; otherwise progress
                                                // slots cfgOKCameraIdx through 3 are hidden and
                                                // setup ends.
                                                if (apScanList.getAPList().size() > curCfgCameraIdx - 1)
                                                    apScanList.getAPList().remove(curCfgCameraIdx - 1);
                                                if ((apScanList.getAPList().size() > curCfgCameraIdx - 1) && (cfgOKCameraIdx < 4))
                                                    showCameraAPDialog_2();
                                                else {
                                                    for (int i = cfgOKCameraIdx; i < 4; i++)
                                                        setProgressBar4in1Visibility(i, View.INVISIBLE);
                                                    setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);
                                                    handleCameraSsidBlankText();

                                                }

                                            }
                                        });
                                return false;
                            } else if (((ResponseException) ex).getErrorResponse().getErrorCode().equals("-9")) {

                                if (null != ap2Stationtimer) {
                                    ap2Stationtimer.cancel();
                                    ap2Stationtimer = null;
                                }
                                if (isFinderWorking) {
                                    mCameraService.closeDatagramSocket();
                                    if (null != refreshCameraListRunnable)
                                        refreshCameraListRunnable.setBreakThread(true);
                                    if (null != receiveCameraListRunnable)
                                        receiveCameraListRunnable.setBreakThread(true);
                                    unregisterReceiver(broadcastReceiver);
                                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
                                    isFinderWorking = false;
                                    isApplyRefresh = !isFinderWorking;
                                    isSearch = false;
                                    mSmartphoneApplication.stopBackgroundService();
                                }

                                ItemUtil.showAlert(Preview8Activity.this,
                                        getString(R.string.ID_CameraOccupied), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                notAllowOrientation = false;
                                                dialog.cancel();
                                                Log.e("ModaLog", "Debuglog: curCfgCameraIdx=" + curCfgCameraIdx
                                                        + " cfgOKCameraIdx=" + cfgOKCameraIdx
                                                        + " apScanList.getAPList()=" + apScanList.getAPList()
                                                        + " error code=-9");
                                                if (apScanList.getAPList().size() > curCfgCameraIdx - 1)
                                                    apScanList.getAPList().remove(curCfgCameraIdx - 1);
                                                if ((apScanList.getAPList().size() > curCfgCameraIdx - 1) && (cfgOKCameraIdx < 4))
                                                    showCameraAPDialog_2();
                                                else {
                                                    for (int i = cfgOKCameraIdx; i < 4; i++)
                                                        setProgressBar4in1Visibility(i, View.INVISIBLE);
                                                    setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);
                                                    handleCameraSsidBlankText();

                                                }

                                            }
                                        });
                                return false;
                            }
                        }
                        // Any other error, including other ResponseException codes, goes to the
                        // base handler. The poll timer and discovery are left running in that
                        // case.
                        return super.handleException(ex);
                    }

                    @Override
                    protected void doOnSuccess(BaseResponse result) {
                        mAP2StationStatusCount++;
                        Log.i("ModaLog", "Debuglog: >>> GetAP2StationStatus doOnSuccess result.getResultStatus()=" + result.getResultStatus() + " mAP2StationStatusCount=" + mAP2StationStatusCount);
                        // After 15 successful polls without a finish, the attempt is treated as
                        // failed. The counter is reset so a later request starts from 0.
                        if (mAP2StationStatusCount >= 15) {
                            mAP2StationStatusCount = 0;
                            // Here the timer is cancelled only while discovery is running, unlike
                            // the error paths. The background service is stopped either way.
                            if (isFinderWorking) {
                                if (null != ap2Stationtimer) {
                                    ap2Stationtimer.cancel();
                                    ap2Stationtimer = null;
                                }
                                mCameraService.closeDatagramSocket();
                                if (null != refreshCameraListRunnable)
                                    refreshCameraListRunnable.setBreakThread(true);
                                if (null != receiveCameraListRunnable)
                                    receiveCameraListRunnable.setBreakThread(true);
                                unregisterReceiver(broadcastReceiver);
                                Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
                                isFinderWorking = false;
                            }
                            mSmartphoneApplication.stopBackgroundService();
                            isSearch = false;
                            isApplyRefresh = true;

                            ItemUtil.showAlert(Preview8Activity.this,
                                    getString(R.string.ID_ConnectCameraFail), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();
                                            // Unlike the error paths, this removal has no size
                                            // check, so it depends on curCfgCameraIdx - 1 still
                                            // being a valid index in the list.
                                            apScanList.getAPList().remove(curCfgCameraIdx - 1);
                                            if ((apScanList.getAPList().size() > curCfgCameraIdx - 1) && (cfgOKCameraIdx < 4))
                                                showCameraAPDialog_2();
                                            else {
                                                for (int i = cfgOKCameraIdx; i < 4; i++)
                                                    setProgressBar4in1Visibility(i, View.INVISIBLE);
                                                setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);
                                                handleCameraSsidBlankText();
                                            }


                                        }
                                    });
                        }
                    }

                };
        mGetAP2StationStatusTask.execute(new Void[0]);
    }

  private String SAVEFILE_AllPATH;
  private int inverter;
  
  /**
   * Seeds quad slot 0 with the parent camera, reusing its session key, password, firmware, model,
   * ID and pn, and resets both configuration indices before any other camera is added.
   */
  void GetParentFirstFrame() {
    curCfgCameraIdx = 0;
    cfgOKCameraIdx = 0;
    ApiConstant.SP_4in1IP[0] = mCamera.getIp();
    ApiConstant.SP_4in1Port[0] = mCamera.getPort();
    mSmartphoneApplication.setCamera4in1(0, mCamera);
    mSmartphoneApplication.setSessionKey4in1(0, mSmartphoneApplication.getParentSessionKey());
    mSmartphoneApplication.setCameraPassword4in1(0, mSmartphoneApplication.getParentCameraPassword());

    mSmartphoneApplication.setCameraFwVersion4in1(cfgOKCameraIdx, mSmartphoneApplication.getFwVersion());
    mSmartphoneApplication.setCameraModel4in1(cfgOKCameraIdx, mSmartphoneApplication.getModel());
    mSmartphoneApplication.setCameraID4in1(cfgOKCameraIdx, mSmartphoneApplication.getCameraID());
    mSmartphoneApplication.setPn4in1(cfgOKCameraIdx, mSmartphoneApplication.getPn());

    // The same parent camera object is placed first in all three static lists, so the later slots
    // line up with indices 1 to 3.
    mCfgCameraList.add(mCamera);
    mCameraList.add(mCamera);
    mCameraList4in1Status.add(mCamera);

    Log.i("ModaLog", "Debuglog: GetParentFirstFrame mCfgCameraList=" + mCfgCameraList);
    Log.i("ModaLog", "Debuglog: GetParentFirstFrame mCameraList=" + mCameraList);

    bitmap4in1[cfgOKCameraIdx] = bitmap;
    Log.i("ModaLog", "Debuglog: GetParentFirstFrame bitmap=" + bitmap + " bitmap4in1[" + cfgOKCameraIdx + "]" + bitmap4in1[cfgOKCameraIdx] + " rotate=" + rotate);

    int cur = cfgOKCameraIdx;
    if (inverter == 0) {
      cur4in1_InverseFlag[cfgOKCameraIdx] = false;
    } else {
      cur4in1_InverseFlag[cfgOKCameraIdx] = true;
    }
    
    // For rotations 1 and 3 the view is turned, so the target image view is found through the
    // rotation map. Width and height are swapped, halved and reduced by 4 px for each quad cell.
    if (rotate == 1) {
      mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
    } else if (rotate == 3) {
      mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
    } else {
      mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
    }

    // The status timer is created only once, so calling this again does not start a second polling
    // task.
    if (cameraStatus4in1Timer == null) {
      cameraStatus4in1Timer = new Timer();
      setTimerTask(HANDLER_UPDATE_4IN1_TIMER, 2000);
    }
  }

  private void showCameraAPDialog_2() {
    Locale.getDefault().getLanguage();
    dialog = new Dialog(Preview8Activity.this);
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();

    String text;
    if (mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40")) {
      // curCfgCameraIdx is one-based against the scanned AP list, so entry curCfgCameraIdx - 1 is
      // the candidate offered in this dialog.
      String str_ssid = apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID();

      text = String.format(this.getString(R.string.ID_AddCam), str_ssid);

    } else if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40")||mSmartphoneApplication.getModel().equals("R50")||mSmartphoneApplication.getModel().equals("R60")) {
      String str_ssid = apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID();

      text = String.format(this.getString(R.string.ID_AddCam), str_ssid);

    } else {
      text = "Add " + apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID() + " ?";
    }
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.item_message_dialog);

    lp.width = (int) DataUtil.dip2px(this, 280);
    lp.y = (int) DataUtil.dip2px(this, 20);
    dialogWindow.setAttributes(lp);

    dialog.setCancelable(false);
    dialog.show();

    TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
    TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
    mtext.setText(text);

    Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
    Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

    cancel_btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        dialog.cancel();
        // Removing the declined entry shifts the next candidate into the same index, so the same
        // curCfgCameraIdx is reused when the dialog is shown again.
        apScanList.getAPList().remove(curCfgCameraIdx - 1);

        // Prompting stops when no candidate is left at this index or four cameras are already
        // configured. The spinners for the unused slots are then hidden.
        if (apScanList.getAPList().size() <= curCfgCameraIdx - 1 || cfgOKCameraIdx >= 4) {
          for (int i = cfgOKCameraIdx; i < 4; i++) {
            setProgressBar4in1Visibility(i, View.INVISIBLE);
          }
          setTimerTask(HANDLER_UPDATE_4IN1_VIDEO, 100);

          handleCameraSsidBlankText();

        } else {
          // Asks about the next scanned AP, one dialog per candidate, until the list runs out.
          showCameraAPDialog_2();
        }
      }
    });
    ok_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        dialog.dismiss();

        Log.i("ModaLog", "DebugQuadView: curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx);

        // cfgOKCameraIdx picks which of quad slots 2 to 4 shows the spinner and the SSID of the
        // camera being added. Slot 0 is always the parent camera.
        if (cfgOKCameraIdx == 1) {
          mProgressBar4in1_2.setVisibility(View.VISIBLE);
          mCameraSsidText4in1_2.setText(apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID());
        } else if (cfgOKCameraIdx == 2) {
          mProgressBar4in1_3.setVisibility(View.VISIBLE);
          mCameraSsidText4in1_3.setText(apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID());
        } else if (cfgOKCameraIdx == 3) {
          mProgressBar4in1_4.setVisibility(View.VISIBLE);
          mCameraSsidText4in1_4.setText(apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID());
        }

        showPassWordDialog_2(apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID());
      }
    });

    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The back key is consumed so the dialog can only be closed with its own buttons. It is
        // also not cancelable by touch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return true;
        }
        return false;
      }
    });

  }

  /**
   * Blanks the SSID labels of every quad slot beyond the cameras in the status list. With a size
   * of 4 or more, no label is changed.
   */
  void handleCameraSsidBlankText() {
    if (mCameraList4in1Status.size() == 1) {
      mCameraSsidText4in1_2.setText("");
      mCameraSsidText4in1_3.setText("");
      mCameraSsidText4in1_4.setText("");
    } else if (mCameraList4in1Status.size() == 2) {
      mCameraSsidText4in1_3.setText("");
      mCameraSsidText4in1_4.setText("");
    } else if (mCameraList4in1Status.size() == 3) {
      mCameraSsidText4in1_4.setText("");
    }
  }

  void getScreenSizeandDensity() {
    DisplayMetrics metric = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metric);
    int width = metric.widthPixels; // 屏幕宽度（像素）
    int height = metric.heightPixels; // 屏幕高度（像素）
    float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
    int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

    Log.i("ModaLog", "Debuglog: getScreenSizeandDensity width=" + width + " height=" + height + " density=" + density + " densityDpi=" + densityDpi);
  }

  /**
   * Sends LOGOUT to the camera and sets the static flag. The flag is static, so it outlives this
   * activity instance.
   */
  void toCameraCloudNScanListActivity() {
    Log.d("ModaLog", "Preview8Activity homeKey LOGOUT!");
    mAction = Constants.RemoteControlAction.LOGOUT;
    remoteControl(mAction);
    toCameraCloudNScanListActivityflag = true;
  }

  @Override
  public void onRTPReceiveData3(RTPPacket rtpPkt) {
    // Packets that arrive while the activity is not shown are dropped entirely.
    if (isShowingActivity) {
      if (rtpPkt.getPayload() != null && rtpPkt.getPayload().length > 0) {
        receiveRTPData = true;
      } else {
        receiveRTPData = false;
      }
      // Posts this activity's run() to the UI thread for the new packet. The packet is then handed
      // to the view whether or not it has a payload.
      mCamerView.post(this);
      itemCamerView.setDatagramPacket3(rtpPkt);
    }

  }

  /**
   * Saves the resource at the URL as a timestamped JPEG in SAVEFILE_PATH and returns its path, or
   * null on any IOException. The name has one-second resolution, so two downloads within the same
   * second write to the same file.
   */
  public String DownloadFromUrl(String DownloadUrl) {
    try {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
      Date curDate = new Date(System.currentTimeMillis());
      String str = formatter.format(curDate);
      Log.i("ModaLog", "PreviewCloudActivity Photo str=" + str);
      String fileName = str + ".jpg";
      File dir = new File(SAVEFILE_PATH);
      if (!dir.exists()) {
        dir.mkdirs();
      }

      URL url = new URL(DownloadUrl);

      File file = new File(dir, fileName);

      long startTime = System.currentTimeMillis();

      Log.d("DownloadFromUrl", "download begining");
      Log.d("DownloadFromUrl", "download url:" + url);
      Log.d("DownloadFromUrl", "downloaded file name:" + fileName);

      /* Open a connection to that URL. */
      URLConnection ucon = url.openConnection();

      /*
       * Define InputStreams to read from the URLConnection.
       */
      InputStream is = ucon.getInputStream();
      BufferedInputStream bis = new BufferedInputStream(is);

      /*
       * Read bytes to the Buffer until there is nothing more to read(-1).
       */
      ByteArrayBuffer baf = new ByteArrayBuffer(5000);
      // The whole response is held in memory before anything is written to the file.
      int current = 0;
      while ((current = bis.read()) != -1) {
        baf.append((byte) current);
      }

      FileOutputStream fos = new FileOutputStream(file);
      fos.write(baf.toByteArray());
      fos.flush();
      fos.close();

      Log.d("DownloadFromUrl", "download ready in " + (System.currentTimeMillis() - startTime) + " ms");
      return file.getPath();
    } catch (IOException e) {
      Log.d("DownloadFromUrl", "download Error: " + e);
    }
    return null;
  }

  /**
   * Asks the media scanner to index the saved file so it appears in the gallery.
   */
  public void updateGallery(String file) {
    File f = new File(file);
    Uri contentUri = Uri.fromFile(f);
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
    this.sendBroadcast(mediaScanIntent);
  }

  void setSaveVideo2Filepath() {
    String file_date;
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
    Date curDate = new Date(System.currentTimeMillis());
    String str = formatter.format(curDate);
    file_date = str;
    Log.i("ModaLog", "Preview8Activity str=" + file_date);
    // When external storage is not mounted, SAVEFILE_AllPATH keeps whatever value it already had.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

      SAVEFILE_AllPATH = SAVEFILE_PATH;

      Log.i("ModaLog", "PreviewQuadviewActivity path=" + SAVEFILE_AllPATH);

      File dirFile = new File(SAVEFILE_AllPATH);
      if (!dirFile.exists()) {
        dirFile.mkdirs();
      }
    }
    String root_sd = SAVEFILE_AllPATH + "/" + file_date + ".mp4";
    // The recorder is pointed at the new .mp4 before the path is stored in the application, and
    // the record sound plays only once it has loaded.
    ntilCodec.CFFMPEGSetupArchiveDir4in1(root_sd);
    mSmartphoneApplication.setVideo2PhoneFilePathName(root_sd);
    if (bSndLoadedRecord) {
      soundPool.play(sndIdRecord, 1.0f, 1.0f, 1, 0, 1.0f);
      Log.e("soundPool", "Played record sound");
    }
  }

  /**
   * Formats a second count as HH:MM:SS. Whole days are computed and then dropped, so 90061 (1 day,
   * 1 h, 1 min, 1 s) gives "01:01:01". Hours of 10 or more are printed as they are, without a pad.
   */
  public static String timeFormatTransfer(long unitsec) {

    int ss = 1;

    int mi = ss * 60;

    int hh = mi * 60;

    int dd = hh * 24;

    long day = unitsec / dd;

    long hour = (unitsec - day * dd) / hh;

    long minute = (unitsec - day * dd - hour * hh) / mi;

    long second = (unitsec - day * dd - hour * hh - minute * mi) / ss;

    String strHour = null;
    String strMinute = null;
    String strSecond = null;

    if (hour < 10) {
      strHour = "0" + hour;
    } else {
      strHour = hour + "";
    }

    if (minute < 10) {

      strMinute = "0" + minute;

    } else {
      strMinute = minute + "";
    }

    if (second < 10) {
      strSecond = "0" + second;
    } else {

      strSecond = second + "";

    }

    return strHour + ":" + strMinute + ":" + strSecond;

  }

  /**
   * Same split as timeFormatTransfer, but the hour part is left out when it is zero. For example,
   * 125 gives "02:05" and 3725 gives "01:02:05".
   */
  public static String timeFormatTransferNoHour(long unitsec) {

    int ss = 1;

    int mi = ss * 60;

    int hh = mi * 60;

    int dd = hh * 24;

    long day = unitsec / dd;

    long hour = (unitsec - day * dd) / hh;

    long minute = (unitsec - day * dd - hour * hh) / mi;

    long second = (unitsec - day * dd - hour * hh - minute * mi) / ss;

    String strHour = null;
    String strMinute = null;
    String strSecond = null;

    if (hour < 10) {
      strHour = "0" + hour;
    } else {
      strHour = hour + "";
    }

    if (minute < 10) {

      strMinute = "0" + minute;

    } else {
      strMinute = minute + "";
    }

    if (second < 10) {
      strSecond = "0" + second;
    } else {

      strSecond = second + "";

    }

    if (hour == 0) {
      return strMinute + ":" + strSecond;
    } else {
      return strHour + ":" + strMinute + ":" + strSecond;
    }
  }

  /**
   * Converts an "h:m:s" clock string to total seconds. The hour and minute fields may be any
   * length, because they are cut at the colons.
   */
  public static int parseRtcTime2Int(String rtcTimestr) {
    Log.i("ModaLog", "Debuglog: parseRtcTime2Int rtcTimestr=" + rtcTimestr);
    // rtcTimestr= "h:m:s"
    int mtime_index = rtcTimestr.indexOf(":", 0);
    mtime_index++;
    int stime_index = rtcTimestr.indexOf(":", mtime_index);
    stime_index++;
    int htime = Integer.parseInt(rtcTimestr.substring(0, mtime_index - 1));
    int mtime = Integer.parseInt(rtcTimestr.substring(mtime_index, stime_index - 1));
    // Seconds are read as exactly the two characters after the second colon, so "1:05:09" gives
    // 3600 + 300 + 9 = 3909. A seconds field shorter than two characters throws
    // StringIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
    int stime = Integer.parseInt(rtcTimestr.substring(stime_index, stime_index + 2));
    int sum_misec = (htime * 60 * 60) + (mtime * 60) + (stime);

    return sum_misec;
  }

  /**
   * Returns true only on the second back press within two seconds of the first, so one press alone
   * never leaves the page.
   */
  boolean checkIfBackHomePage() {
    boolean ifBackHomePage = false;
    // The 2000 ms window starts at the first press and is not restarted by later presses. A second
    // press inside that window returns true and resets the count. A press after the window starts
    // a new count of 1.
    if (System.currentTimeMillis() - nStartClickBackTime < 2000L) {
      nCountClickBack++;
      if (nCountClickBack >= 2) {
        ifBackHomePage = true;
        Log.d("ModaLog", "Preview8Activity checkIfBackHomePage nCountClickBack:" + nCountClickBack);
        nCountClickBack = 0;
      }
    } else {
      ifBackHomePage = false;
      nStartClickBackTime = System.currentTimeMillis();
      nCountClickBack = 1;
      Log.i("ModaLog", "Preview8Activity checkIfBackHomePage nCountClickBack:" + nCountClickBack);
    }
    return ifBackHomePage;
  }

  /**
   * Drops the shared static frame buffers so their bitmaps can be collected. clearCameraView also
   * detaches the image currently shown.
   */
  void releaseStreamingBuffer(boolean clearCameraView) {
	    bmpShow = null;
	    if(clearCameraView){
	      mCamerView.setImageBitmap(null);
	    }
	    for (int i = 0; i < BMP_MAXNUM; i++) {
	      // bmpArray is checked on every pass because BMP_MAXNUM can be non-zero while the array
	      // is already null.
	      if (null != bmpArray) {
	        bmpArray[i] = null;
	      }
	    }
	    bmpArray = null;
	    BmpFull = null;
  }

	private static Bitmap bitmapShow;
	private long heapSize;
	
	private TouchEventProcess touchEventProcess;
	private Runnable DrawImgRunnable;
	private int camViewHeight;
	private int camViewWidth;
	
	private int oldViewWidth;
	private int oldViewHeight;
	
	/**
	 * Rebuilds the static bitmap pool for a new stream size. The old buffers are released first so
	 * they do not count against the heap while the new ones are allocated.
	 */
	void handleStreamingBitmapArray(boolean bclearCameraView, int tempWidth, int tempHeight)
	{
		int bmpHeight, bmpWidth; 
		
		releaseStreamingBuffer(bclearCameraView);
		
		bmpHeight = tempHeight;
		bmpWidth  = tempWidth;
		// a third of the heap, counted in buffers of about one 1280x720 ARGB_8888 frame
		BMP_TempMAXNUM = ((heapSize) / 3) / 3686454.0f;
		
		// The pool size is always kept in the range 1..6, whatever the heap size.
		if(((int)BMP_TempMAXNUM) >= 6)
			BMP_MAXNUM = 6;
		else if(((int)BMP_TempMAXNUM) < 1)
			BMP_MAXNUM = 1;
		else
			BMP_MAXNUM = ((int)BMP_TempMAXNUM);
		
		Log.i("StreamLog","handleStreamingBitmapArray, BMP_TempMAXNUM:"+BMP_TempMAXNUM+" ,(int)BMP_TempMAXNUM:"+
				(int)BMP_TempMAXNUM);
		Log.i("StreamLog","handleStreamingBitmapArray, BMP_MAXNUM:"+BMP_MAXNUM);
		
		int queueAvailable = 0,maxCount = BMP_MAXNUM;
		Bitmap[] tmp = null;				
		// Allocation can stop part way on OutOfMemoryError. queueAvailable counts only the bitmaps
		// that were really created.
		try{
			tmp = new Bitmap[maxCount];
			for(int i=0; i<maxCount; i++)
			{							
				tmp[i] = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
				queueAvailable++;
			}
		}catch(OutOfMemoryError e){	// keep the bitmaps created so far
			Log.i("StreamLog","handleStreamingBitmapArray OOM, BMP_MAXNUM:"+maxCount+", numOK:"+queueAvailable);
		}
			
		// With zero buffers, BMP_MAXNUM becomes 0 and bmpArray keeps its previous value, since the
		// release above runs first. Callers must check BMP_MAXNUM before indexing.
		if (queueAvailable == 0)					
			BMP_MAXNUM = 0;
		else if (queueAvailable > 0)
		{ 
			// A single buffer is kept as is. Otherwise one fewer than allocated is used, e.g. 6
			// created gives 5 kept.
			if (queueAvailable == 1)
				BMP_MAXNUM = queueAvailable;
			else if (queueAvailable > 1)
				BMP_MAXNUM = queueAvailable-1;
			
			// drop one bitmap to leave some headroom
			if (BMP_MAXNUM < tmp.length)
				tmp[BMP_MAXNUM] = null;
			// Copies the kept buffers into an array sized exactly BMP_MAXNUM. Nulling tmp lets the
			// dropped bitmap be collected by the System.gc() below.
			Bitmap[] tmp2 = new Bitmap[BMP_MAXNUM];
			for(int i=0; i<BMP_MAXNUM; i++)
			{
				tmp2[i] = tmp[i];
				tmp[i] = null;
			}
			tmp = null;
			System.gc();
			bmpArray = tmp2;
			// BmpFull is only created once. It keeps its first length even if BMP_MAXNUM changes
			// on a later call.
			if(BmpFull == null)
				BmpFull = new boolean[BMP_MAXNUM];
		}
		Log.i("StreamLog","handleStreamingBitmapArray END, BMP_MAXNUM:"+BMP_MAXNUM);
	}//handleStreamingBitmapArray()
	
	/**
	 * Stores the per-app heap limit used to size the bitmap pool. It must run before
	 * handleStreamingBitmapArray, or heapSize is 0 and the pool falls back to 1 buffer.
	 */
	void getMaxHeapSizePerApp4Device()
	{
		heapSize = Runtime.getRuntime().maxMemory();
		Log.d("StreamLog","handleStreamingBitmapArray: determining Max Heap Size per App for a device :"+heapSize);
	}//getMaxHeapSizePerApp4Device
	
	/**
	 * Creates the decoder for the current streamWidth/streamHeight and shares it with the camera
	 * view and the application object. Those fields must already be set.
	 */
	void initialMelnodexFFMPEG(){
		try{
			ntilCodec = new CecFFMPEG();
			ntilCodec.CFFMPEGInitial(streamWidth, streamHeight , 2 , 48000);
			ntilCodec.CFFMPEGSaveFrameInitial(streamWidth, streamHeight);
			itemCamerView.updateCECFFmpeg(ntilCodec);
			ntilCodec.setOnFFMPEGListener(this);
			mSmartphoneApplication.setFFMPEGObject(ntilCodec); 
			// 1280x720 streams run at 10 fps, all others at 29.97 fps
			if((streamWidth == 1280) && (streamHeight == 720)){
				mSmartphoneApplication.setStreamFPS(10);
				ntilCodec.CFFMPEGSetStreamFps(10.0);
			}else{
				mSmartphoneApplication.setStreamFPS(29.97);
				ntilCodec.CFFMPEGSetStreamFps(29.97);
			}
			Log.i("StreamLog","Debug SaveVideo initialMelnodexFFMPEG ntilCodec="+ntilCodec+" getFFMPEGObject="+mSmartphoneApplication.getFFMPEGObject());
			Log.i("StreamLog","Debug SaveVideo initialMelnodexFFMPEG mSmartphoneApplication.getStreamFPS:"+mSmartphoneApplication.getStreamFPS());
			// hand the surface to the decoder for hardware decoding
			if (isICSorHigher){
				// On ICS or higher the decoder is given the surface only when it is valid.
				// Otherwise decoding runs with no surface attached, and only an error is logged.
				if (mSurfaceHolder.getSurface().isValid()) {
					ntilCodec.nativeSetSurface(mSurfaceHolder.getSurface(),rotate);
				} else {
					Log.e("StreamLog","initialMelnodexFFMPEG, surface is NOT Valid !");
				}
			}
		}catch (OutOfMemoryError e) {
			Log.i("StreamLog","initialMelnodexFFMPEG, OOM!");
			System.gc();
		}
	}
	
	/**
	 * Saves photobitmap as a JPEG (quality 90) named from the current time to the second, e.g.
	 * 2000-01-31_235959.jpg. Two captures in the same second write to the same name.
	 */
	void setSavePhoto2Filepath(){
		 SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd_HHmmss");   
		 Date curDate = new Date(System.currentTimeMillis()) ;//获取当前时间   
		 String str = formatter.format(curDate);
		 
		 Log.i("StreamLog","PreviewCloudActivity Photo str="+str);
		 String photofname;
		 mCamer = mSmartphoneApplication.getCamera();
		  
		 mCamer.getName();
		 Log.i("StreamLog","PreviewCloudActivity Photo mCamer="+mCamer);
		 File photofile;
		 // The directory is only created when external storage is mounted. Otherwise
		 // SAVEFILE_AllPATH keeps any earlier value.
		 if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				SAVEFILE_AllPATH = SAVEFILE_PATH;
				Log.i("StreamLog","PreviewCloudActivity Photo path="+SAVEFILE_AllPATH);
				File dirFile = new File(SAVEFILE_AllPATH); // 新建一级主目录
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
			}//end if SDCARD
		 photofname = str+".jpg";
		 photofile =  new File(SAVEFILE_AllPATH,photofname);
		 FileOutputStream fos;
		 try {
			 fos = new FileOutputStream(photofile);
			 // photobitmap is cleared after compress so each capture request saves one frame only.
			 photobitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);		          
			 photobitmap=null;
			 fos.flush();
		     fos.close();
		} catch (Exception e) {
			Log.e("StreamLog","PreviewCloudActivity Photo e="+e);
			e.printStackTrace();
		}
      	// The capture sound plays only once SoundPool has reported the sample loaded, and it plays
      	// even if the write failed.
      	if(bSndLoadedCapture){
			soundPool.play(sndIdCapture, 1.0f, 1.0f,1, 0, 1.0f);
			Log.e("soundPool","Played capture sound");
		}        
		updateGallery(photofile.getAbsolutePath());
	}
	
	/**
	 * Watchdog on received byte counts, active only in DIRECT and CLOUD modes.
	 */
	void checkCloudIfReStartRTSP( long byteCountTemp){
		if(mCurrentMode.equals("DIRECT")||mCurrentMode.equals("CLOUD")){
			 Log.i("StreamLog","checkCloudIfReStartRTSP byteCountPrevious:"+byteCountPrevious+" byteCountTemp: "+byteCountTemp+" cntGetCameraStatusFail:"+cntGetCameraStatusFail);      
                if (byteCountTemp != 0) {
    	        	cntGetCameraStatusFail = 0;
    	        } 
    	        // Counting of zero readings is armed only after data has flowed once. A stream
    	        // that never delivered bytes is never restarted here.
    	        if( (byteCountTemp == 0) && (byteCountPrevious != 0) ){
    	        	allowStartRestartCountFlag = true;
    	        }
    	        if( (byteCountTemp == 0) &&  allowStartRestartCountFlag){
    		 		videoDataIsZeroCount++;
    	        } else {
    		 		videoDataIsZeroCount = 0;
    	        }
               Log.i("StreamLog","checkCloudIfReStartRTSP allowStartRestartCountFlag:"+allowStartRestartCountFlag+" videoDataIsZeroCount: "+videoDataIsZeroCount+" byteCountTemp:"+byteCountTemp);      
               // The restart fires on the fourth consecutive zero reading, since 4*6 = 24 >= 20
               // while 3*6 = 18 does not reach it.
               if( ((videoDataIsZeroCount*6)>=20) ){ 
    		 videoDataIsZeroCount = 0;
    		 allowStartRestartCountFlag = false;
    		 if(bitrateTimer != null){
    		    bitrateTimer.cancel();
    			bitrateTimer =  null; 
    		 }
    		 // Stopping RTP and closing the socket may block, so it runs on its own thread.
    		 if(bH264Path){
    			itemCamerView.setDatagramPacket(null);
    			Thread disconnectThread = new Thread(new Runnable(){
 	   			    @Override
 	   			    public void run() {
 	   		       	 stopRTP();
 	   		       	mCameraService.closeRTSPSocket();
 	   		        }
 	   		    });
 	   		    disconnectThread.start();
    		 }
    		 
    		 if(mStartH264Stream !=null){
    			mStartH264Stream.quit();
    			mStartH264Stream.cancel(true); 
    			mStartH264Stream = null;
    		 }
    		 if(DrawImgRunnable != null){
    		    mDrawImgHandler.removeCallbacks(DrawImgRunnable);
    		    DrawImgRunnable = null;
    		 }
    		 
    		 mProgressBar.setVisibility(View.VISIBLE);//show progress bar
    		 try {
				// Blocks the calling thread for one second before the decode thread is stopped.
				Thread.sleep(1000);// 休眠1秒：1＊1000毫秒
    		 } catch (InterruptedException e) {
				e.printStackTrace();
    		 }
    		 itemCamerView.stopDecodeThread();
    		 // isFirst set to true marks that the stream must be set up again on the next start.
    		 isFirst = true;		    		 
           }
            byteCountPrevious = byteCountTemp;
		}//end if(mCurrentMode.equals("DIRECT")||mCurrentMode.equals("CLOUD"))
	}
	 
	
	 /**
	  * Shows bmpShow[drawIdx] on the UI thread, applying the zoom, pan and rotation from
	  * touchEventProcess through an image matrix.
	  */
	 private void DrawOnUiThread(final int  drawIdx){
	    	runOnUiThread(new Runnable()
           {
               @Override
               public void run()
               {
                   int decIdx;
                   cntViewFreeze = 0;
                   if(bStreamChangeFlag) { // no bitmap is drawn while the stream changes
                	   Log.d("StreamLog","onFFMPEGVideo 200 UI bStreamChangeFlag:"+bStreamChangeFlag+", drawIdx:"+drawIdx );
                       return;
                   }
                   decIdx = BmpDecIndex;
                   // When the queue is at or over capacity the frame is only dequeued and not
                   // drawn, so the display falls behind no further.
                   if(curBmpQueueLength >= BMP_MAXNUM) { 
                	   Log.i("StreamLog","onFFMPEGVideo 200 UI curQLen>=MAX " + curBmpQueueLength+", decIdx:"+decIdx+", drawIdx:"+drawIdx+", lastDrawIdx:"+lastBmpDrawIndex);    
                	   curBmpQueueLength--;
                   }
                   else{
                	   Log.i("StreamLog","onFFMPEGVideo 200 UI curQLen:" + curBmpQueueLength+", decIdx:"+decIdx+", drawIdx:"+drawIdx+", lastDrawIdx:"+lastBmpDrawIndex);
                	   curBmpQueueLength--;
                       videoFrameRenderCount++;
                       lastBmpDrawIndex = drawIdx;
                       if(bmpShow != null) {
                       	
                           bitmapShow = bmpShow[drawIdx];
                           if(bitmapShow != null){
    	                    	// A pending photo request saves the exact frame that is about to
    	                    	// be shown.
    	                    	if(setSavePhoto2Filepathflag){
    	                    		if(bitmapShow != null){
    	                    			photobitmap = bitmapShow;
    	                    			setSavePhoto2Filepath();
    	                    			setSavePhoto2Filepathflag = false;
    	                    		}                                       			 
    	                    	}
                        	   int bmpW = bitmapShow.getWidth();
                        	   int bmpH = bitmapShow.getHeight();
                                Log.i("StreamLog","onFFMPEGVideo 200 UI rotate:" + rotate+",bmpW: "+bmpW+", bmpH:"+bmpH); 
                               
                                matrix.reset();
                                
                                int newHeight = (int)(bmpH /  zFactor);;
                                int newWidth = (int)(bmpW /  zFactor);
                                camViewWidth = mCamerView.getWidth();
                                camViewHeight = mCamerView.getHeight();
                               
                               // Rotations 1 and 3 swap the screen sides when computing the fit
                               // scale, because the bitmap is drawn turned by 90 or 270 degrees.
                               if(rotate == 1 || rotate==3){ //rotate    
                            	 float scaleW = (float)screenHeight / bmpW;
                         		float scaleH = (float)screenWidth / bmpH;
                         		float minScale = scaleW > scaleH ? scaleH : scaleW;
                         		float maxScale = scaleW < scaleH ? scaleH : scaleW;
                         		 
                            	 if(rotate ==1){
                            		 matrix.postRotate( 90,bmpH/2,bmpH/2);
                            	 }else if(rotate==3){
                            		 matrix.postRotate( 270,bmpW/2,bmpW/2);
                            	 }
                            	
                            	float offsetRegionX = touchEventProcess.getNewCenterPoint(mCamerView,rotate).x;
                            	float offsetRegionY = touchEventProcess.getNewCenterPoint(mCamerView,rotate).y;
                            	float centerX = offsetRegionX/camViewWidth;
                            	float centerY = offsetRegionY/camViewHeight;
                                
                                float currentsZoomScale = touchEventProcess.getScaleRate();
                                	
                                // Crop window size in bitmap pixels. For example, a 1280 px wide
                                // frame at zoom 2 gives newWidth 640.
                                newWidth = (int) (bmpW / currentsZoomScale);
                    	        newHeight = (int) (bmpH / currentsZoomScale);
                    	      
                    	        // the image is turned, so its height runs along x and its width along y
                                 int drawW = (int)(centerX * bmpH - newHeight / 2);
                        	     int drawH = (int)(centerY * bmpW - newWidth / 2);
                        	     int drawP2W = (int)(centerX * bmpH + newHeight / 2);
                        	     int drawP2H = (int)(centerY * bmpW + newWidth / 2);
                        	     // Clamps the crop window inside the bitmap. For example, centerX
                        	     // 0.1 on 1280 px with newWidth 640 gives 128 - 320 = -192, which
                        	     // is clamped to 0.
                        	     if (drawW < 0) { // outof left bound
                        	    	    drawW = 0;
                        	            drawP2W = newHeight;
                        	     }
                        	     if (drawH < 0) { // outof top bound
                        	            drawH = 0;
                        	            drawP2H = newWidth;
                        	     }
                        	     if (drawP2W > bmpH) { // outof right bound
                        	            drawW = bmpH - newHeight;
                        	     }
                        	     if (drawP2H > bmpW) { // outof bottom bound
                        	            drawH = bmpW - newWidth;
                        	     }
                        	     // offset that centres the picture between the fitting and the filling scale
                        	     float movePercent = (maxScale - minScale) / 2.0f;
                        	     float moveValue = bmpH * movePercent;
                        	     // While the zoomed fitting scale is still below the filling
                        	     // scale, only the axis that does not fill the view is shifted by
                        	     // moveValue.
                        	     if (currentsZoomScale * minScale < maxScale) {
                        	    	 if (scaleW > scaleH) {
                        	    		 drawW = (int) (drawW * currentsZoomScale * minScale);
                        	    		 drawH = (int) (drawH * currentsZoomScale * minScale - moveValue);
                        	    		 if (drawW > (bmpH - newHeight) * currentsZoomScale * minScale) {
                        	    			 drawW = (int) ((bmpH - newHeight) * currentsZoomScale * minScale);
                        	    		 }
                        	    		 if (drawH > (bmpW - newWidth) * currentsZoomScale * minScale) {
                        	    			 drawH = (int) ((bmpW - newWidth) * currentsZoomScale * minScale - moveValue);
                        	    		 }
                        	    	 } else {
                        	    		 drawW = (int) (drawW * currentsZoomScale * minScale - moveValue);
                        	    		 drawH = (int) (drawH * currentsZoomScale * minScale);
                        	    		 if (drawW > (bmpH - newHeight) * currentsZoomScale * minScale) {
                        	    			 drawW = (int) ((bmpH - newHeight) * currentsZoomScale * minScale - moveValue);
                        	    		 }
                        	    		 if (drawH > (bmpW - newWidth) * currentsZoomScale * minScale) {
                        	    			 drawH = (int) ((bmpW - newWidth) * currentsZoomScale * minScale);
                        	    		 }
                        	    	 }
                        	     } else {
                        	    	 // Once zoomed past the filling scale, both axes are shifted
                        	    	 // and the offsets are kept from going negative.
                        	    	 drawW = (int) (drawW * currentsZoomScale * minScale - 2.0f * moveValue);
                        	    	 drawH = (int) (drawH * currentsZoomScale * minScale - 2.0f * moveValue);
                        	    	 if (drawW > (bmpH - newHeight) * currentsZoomScale * minScale) {
                        	    		 drawW = (int) ((bmpH - newHeight) * currentsZoomScale * minScale - 2.0f * moveValue);
                        	    	 }
                        	    	 if (drawW < 0) {
                        	    		 drawW = 0;
                        	    	 }
                        	    	 if (drawH > (bmpW - newWidth) * currentsZoomScale * minScale) {
                        	    		 drawH = (int) ((bmpW - newWidth) * currentsZoomScale * minScale - 2.0f * moveValue);
                        	    	 }
                        	    	 if (drawH < 0) {
                        	    		 drawH = 0;
                        	    	 }
                        	     }
                        	     matrix.postScale(currentsZoomScale*minScale,currentsZoomScale*minScale);
                        	     matrix.postTranslate(-drawW, -drawH);                        	       
                               }else{ //0 and rotate=2        
                            	 	float offsetRegionX = touchEventProcess.getNewCenterPoint(mCamerView,rotate).x;
                            	 	float offsetRegionY = touchEventProcess.getNewCenterPoint(mCamerView,rotate).y;
                            	 	float centerX = offsetRegionX/camViewWidth;
                            	 	float centerY = offsetRegionY/camViewHeight;
                            	 	
                            	 	float currentsZoomScale = touchEventProcess.getScaleRate();
                            	 	
                            	 	newWidth = (int) (bmpW / currentsZoomScale);
                            	 	newHeight = (int) (bmpH / currentsZoomScale);
                            	 	
                            	 	// For rotations 0 and 2 the bitmap is fitted inside the view
                            	 	// by the smaller of the two axis scales.
                            	 	float scaleW = (float)camViewWidth / bmpW;
                            	 	float scaleH = (float)camViewHeight / bmpH;
                            	 	float scale2FitView = scaleW > scaleH ? scaleH : scaleW;
                            		
                            	 	int drawW = (int)(centerX * bmpW - newWidth / 2);
                            	 	int drawH = (int)(centerY * bmpH - newHeight / 2);
                            	 	int drawP2W = (int)(centerX * bmpW + newWidth / 2);
                            	 	int drawP2H = (int)(centerY * bmpH + newHeight / 2);
                            	 	if (drawW < 0) { // outof left bound
                            	 		drawW = 0;
                            	 		drawP2W = newWidth;
                            	 	}
                            	 	if (drawH < 0) { // outof top bound
                            	 		drawH = 0;
                            		 	drawP2H = newHeight;
                            	 	}
                            	 	if (drawP2W > bmpW) { // outof right bound
                            	 		drawW = bmpW - newWidth;
                            	 	}
                            	 	if (drawP2H > bmpH) { // outof bottom bound
                            	 		drawH = bmpH - newHeight;
                            	 	}
                        	     // The crop origin is converted from bitmap pixels to view pixels
                        	     // by the same scale the matrix applies. This keeps the translate
                        	     // consistent with postScale.
                        	     drawW = (int) (drawW * currentsZoomScale * scale2FitView);
                        	     drawH = (int) (drawH * currentsZoomScale * scale2FitView);
                        	     // do not move out of the other boundary  
                        	     if (drawW > (bmpW - newWidth) * currentsZoomScale*scale2FitView) {
                        	    	 drawW = (int) ((bmpW - newWidth) * currentsZoomScale*scale2FitView);
                        	     }
                        	     if (drawH > (bmpH - newHeight) * currentsZoomScale*scale2FitView) {
                        	     	 drawH = (int) ((bmpH - newHeight) * currentsZoomScale*scale2FitView);
                        	     }
                                
                                matrix.postScale(currentsZoomScale*scale2FitView,currentsZoomScale*scale2FitView);
                                
                                matrix.postTranslate(-drawW, -drawH);
                                 
                               }
                                oldViewWidth = camViewWidth;
                                oldViewHeight = camViewWidth;  
                                
                            // The MATRIX scale type is required, or ImageView ignores the matrix
                            // set here.
                            mCamerView.setScaleType(ImageView.ScaleType.MATRIX);
                            mCamerView.setImageMatrix(matrix);
                            Log.i("ViewLog","After rotate createBitmap");

                            mCamerView.setImageBitmap(bitmapShow);
                            mProgressBar.setVisibility(View.INVISIBLE);
                       }
                   }
               }
          }
  });
  }

    private Runnable mMyCanChangeTabRunnable;

    /**
     * A frame has arrived, so the freeze counter is reset. The progress spinner is hidden on the
     * UI thread only while it is still visible, which avoids posting a runnable for every frame.
     */
    private void DrawOnUiThread2() {
	cntViewFreeze = 0;
	if (mProgressBar.getVisibility() == ProgressBar.VISIBLE) {
	    runOnUiThread(new Runnable() {
		    public void run() {
			Log.i("ModaLog","DrawOnUiThread, run");
			mProgressBar.setVisibility(ProgressBar.INVISIBLE);
		    }
		});      
	}
    }
    /**
     * Writes one frame as JPEG at quality 90 to saved_images/Image-n.jpg on external storage. Any
     * file already there with the same n is replaced, and errors are only printed.
     */
    private void debugSaveIamge(Bitmap finalBitmap, int n) {

	String root = Environment.getExternalStorageDirectory().toString();
	File myDir = new File(root + "/saved_images");    
	myDir.mkdirs();
	String fname = "Image-"+ n +".jpg";
	File file = new File (myDir, fname);
	if (file.exists ()) file.delete (); 
	try {
	    FileOutputStream out = new FileOutputStream(file);
	    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	    out.flush();
	    out.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width,
	    int height) {

	// nativeSetSurface runs on a new thread so a native call cannot block the UI thread. If the
	// codec is not created yet, the holder is kept in mSurfaceHolder so the surface can be
	// attached later.
	new Thread(new Runnable(){           
		public void run(){
		    Log.i("ModaLog","surfaceChanged, orientation:" + rotate+ ", ntilCodec:"+String.valueOf(ntilCodec));
		    if(ntilCodec != null)
			ntilCodec.nativeSetSurface(holder.getSurface(), rotate);
		    else
		    {
			mSurfaceHolder = holder;
			Log.e("ModaLog","surface changed but ntilCodec not ready yet!");
		    }
		}
	    }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
	Log.i("ModaLog","surfaceCreated, orientation:" + rotate);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

	// A null surface detaches the decoder output, so it does not draw to a surface that has been
	// destroyed.
	new Thread(new Runnable(){           
		public void run(){
		    Log.i("ModaLog","surfaceDestroyed, orientation:" + rotate+ ", ntilCodec:"+String.valueOf(ntilCodec));
		    if(ntilCodec != null)
			ntilCodec.nativeSetSurface(null, rotate);
		}
	    }).start();

    }

    /**
     * Streaming starts only once, after isFirst, isStreamChangeflag and bH264Path are all true, so
     * this is safe to call from each event that sets one of those flags. The bitmap array must be
     * created before the decoder is set up, because the application and the display read bmpShow.
     */
    void startStreamingFlow(){
	if(isFirst && isStreamChangeflag && bH264Path)
	{
	    isFirst = false;

	    startStream();
	    handleStreamingBitmapArray(true, streamWidth, streamHeight);
	    bmpShow = bmpArray;
	    mSmartphoneApplication.setStreamingBitmapArray(bmpShow);

	    initialMelnodexFFMPEG();
	    startH264Stream();
	    setTimerTask(99,6000);
	    isInitialFFMpegFlag = true;

	    Handler myHandler2 = new Handler();
	    // The tab change runnable is delayed 5000 ms, which comes after the 6000 ms timer is
	    // scheduled but fires before it.
	    myHandler2.postDelayed(mMyCanChangeTabRunnable, 5000);
	}
    }

    /**
     * This method dismisses the 4in1 cameras one at a time. Each task handles one camera and then
     * calls this method again from doOnSuccess or handleException until the list is empty. mAction
     * is shared across these tasks and holds the action of the request just sent.
     */
    private void dismissAllCamerasBack2HomePage() {

	mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
		this, isKeyBack) {

	    @Override
	    protected BaseResponse doInBackground(Void... params)
		    throws ConnectionException, ResponseException,
		    InvalidNetworkException {

		Log.e("ModaLog", "dismissAllCamerasBack2HomePage >>mCameraList4in1Status.size()="
			+ mCameraList4in1Status.size());

		// The ip, port and session are read by the same index, size() - 1, so getCamera4in1 and
		// getSessionKey4in1 must stay in step with mCameraList4in1Status. Removing the entry
		// before reading the values would move that index to a different camera.
		if (mCameraList4in1Status.size() >= 2) {

		    mAction = RemoteControlAction.DIRECT_RESTART;

		    String ip = mSmartphoneApplication.getCamera4in1(
			    mCameraList4in1Status.size() - 1).getIp();
		    String port = mSmartphoneApplication.getCamera4in1(
			    mCameraList4in1Status.size() - 1).getPort();
		    String session = mSmartphoneApplication
			    .getSessionKey4in1(mCameraList4in1Status.size() - 1);
		    mCameraList4in1Status.remove(
			    mCameraList4in1Status.size() - 1);

		    mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session,
			    mAction);

		    return mBaseResponse;
		}

		else if (mCameraList4in1Status.size() > 0) {

		    mAction = RemoteControlAction.LOGOUT;

		    String ip = mSmartphoneApplication.getCamera4in1(
			    mCameraList4in1Status.size() - 1).getIp();
		    String port = mSmartphoneApplication.getCamera4in1(
			    mCameraList4in1Status.size() - 1).getPort();
		    String session = mSmartphoneApplication
			    .getSessionKey4in1(mCameraList4in1Status.size() - 1);
		    mCameraList4in1Status.remove(
			    mCameraList4in1Status.size() - 1);

		    mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session,
			    mAction);

		    return mBaseResponse;
		}
		// An empty list returns null, and doOnSuccess treats null as "nothing left to dismiss",
		// which runs the full logout and return to the camera list screen.
		return null;
	    }

	    @Override
	    protected void getErrorCode(String errorCode) {

	    }

	    @Override
	    protected boolean handleException(Exception ex) {

		Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException ex=" + ex);
		// A failed dismiss still moves on to the next camera, so one camera that cannot be reached
		// does not stop logout. mAction is read here without a null check, so it must already be
		// set by doInBackground before an exception can reach this point.
		if (mAction.equals(RemoteControlAction.OFF_4IN1)) {

		    Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException OFF_4IN1") ;                                 
		    if (mCameraList4in1Status.size() > 0) {

			dismissAllCamerasBack2HomePage();
			return false;

		    } else {

			mSmartphoneApplication.logout();
			mCameraService.resetHttpCount();

			SharedPreferences settings = getSharedPreferences("SETTING_INFO",
				0);
			// FIRSTRUN is set back to true so the next launch takes the first run path. commit()
			// writes synchronously, so the value is stored before the activities are finished.
			settings.edit().putBoolean("FIRSTRUN", true).commit();

			mSmartphoneApplication.stopBackgroundService();
			mCameraService.closeDatagramSocket();

			Exit2CloseTaskandTimer();
			if (mSmartphoneApplication.getCurrentMode()
				.equals("DIRECT")) {

			    // In DIRECT mode the phone is joined to the camera's access point, so it goes back
			    // to its earlier network before the list screen opens.
			    CameraCloudNScanListActivity.exitConnectOrigAP();
			}

			Intent in = new Intent();
			in.setClass(Preview8Activity.this,
				CameraCloudNScanListActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing list activity in the task and clears the
			// screens above it instead of stacking another copy.
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();

			mPhoneMainActivity = mSmartphoneApplication
				.getPhoneMainActivity();
			// The main activity is finished too, so the back button cannot return to a logged out
			// session.
			mPhoneMainActivity.finish();

			return false;
		    }

		} else if (mAction.equals(RemoteControlAction.DIRECT_RESTART)) {
		    Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException DIRECT_RESTART") ;
		    if (mCameraList4in1Status.size() > 0) {

			dismissAllCamerasBack2HomePage();
			return false;

		    } else {

			mSmartphoneApplication.logout();
			mCameraService.resetHttpCount();

			SharedPreferences settings = getSharedPreferences("SETTING_INFO",
				0);
			settings.edit().putBoolean("FIRSTRUN", true).commit();

			mSmartphoneApplication.stopBackgroundService();
			mCameraService.closeDatagramSocket();

			Exit2CloseTaskandTimer();

			if (mSmartphoneApplication.getCurrentMode()
				.equals("DIRECT")) {

			    CameraCloudNScanListActivity.exitConnectOrigAP();
			}

			Intent in = new Intent();
			in.setClass(Preview8Activity.this,
				CameraCloudNScanListActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();

			mPhoneMainActivity = mSmartphoneApplication
				.getPhoneMainActivity();
			mPhoneMainActivity.finish();

			return false;
		    }
		} else if (mAction.equals(RemoteControlAction.LOGOUT)) {

		    Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT") ;          
		    if (mCameraList4in1Status.size() > 0) {

			dismissAllCamerasBack2HomePage();
			return false;

		    } else {

			mSmartphoneApplication.logout();
			mCameraService.resetHttpCount();

			SharedPreferences settings = getSharedPreferences("SETTING_INFO",
				0);
			settings.edit().putBoolean("FIRSTRUN", true).commit();

			mSmartphoneApplication.stopBackgroundService();
			mCameraService.closeDatagramSocket();

			Exit2CloseTaskandTimer();

			if (mSmartphoneApplication.getCurrentMode()
				.equals("DIRECT")) {

			    CameraCloudNScanListActivity.exitConnectOrigAP();
			}

			Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT PreviewQuadviewActivity finish!!") ;

			Intent in = new Intent();
			in.setClass(Preview8Activity.this,
				CameraCloudNScanListActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();

			mPhoneMainActivity = mSmartphoneApplication
				.getPhoneMainActivity();
			mPhoneMainActivity.finish();

			return false;
		    }
		}

		// Only actions other than OFF_4IN1, DIRECT_RESTART and LOGOUT fall through to the default
		// handling.
		return super.handleException(ex);
	    }

	    @Override
	    protected void doOnSuccess(BaseResponse result) {
		Log.i("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess result=" + result);      
		if (result == null) {
		    mSmartphoneApplication.logout();
		    mCameraService.resetHttpCount();

		    SharedPreferences settings = getSharedPreferences("SETTING_INFO",
			    0);
		    settings.edit().putBoolean("FIRSTRUN", true).commit();

		    mSmartphoneApplication.stopBackgroundService();
		    mCameraService.closeDatagramSocket();

		    Exit2CloseTaskandTimer();

		    if (mSmartphoneApplication.getCurrentMode().equals(
			    "DIRECT")) {

			CameraCloudNScanListActivity.exitConnectOrigAP();
		    }

		    Intent in = new Intent();
		    in.setClass(Preview8Activity.this,
			    CameraCloudNScanListActivity.class);
		    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(in);
		    finish();

		    mPhoneMainActivity = mSmartphoneApplication
			    .getPhoneMainActivity();
		    mPhoneMainActivity.finish();

		} else if (result.getResultStatus().equals("OK")) {

		    if (mAction.equals(RemoteControlAction.DIRECT_RESTART)) {
			Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess DIRECT_RESTART") ;
			if (mCameraList4in1Status.size() > 0) {

			    dismissAllCamerasBack2HomePage();

			} else {

			    mSmartphoneApplication.logout();
			    mCameraService.resetHttpCount();

			    SharedPreferences settings = getSharedPreferences(
				    "SETTING_INFO", 0);
			    settings.edit().putBoolean("FIRSTRUN", true).commit();

			    mSmartphoneApplication.stopBackgroundService();
			    mCameraService.closeDatagramSocket();

			    Exit2CloseTaskandTimer();
			    if (mSmartphoneApplication.getCurrentMode()
				    .equals("DIRECT")) {

				CameraCloudNScanListActivity
				.exitConnectOrigAP();
			    }

			    Intent in = new Intent();
			    in.setClass(Preview8Activity.this,
				    CameraCloudNScanListActivity.class);
			    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(in);
			    finish();

			    mPhoneMainActivity = mSmartphoneApplication
				    .getPhoneMainActivity();
			    mPhoneMainActivity.finish();
			}
		    } else if (mAction.equals(RemoteControlAction.LOGOUT)) {
			Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess LOGOUT") ;
			if (mCameraList4in1Status.size() > 0) {

			    dismissAllCamerasBack2HomePage();

			} else {

			    mSmartphoneApplication.logout();
			    mCameraService.resetHttpCount();

			    SharedPreferences settings = getSharedPreferences(
				    "SETTING_INFO", 0);
			    settings.edit().putBoolean("FIRSTRUN", true).commit();

			    mSmartphoneApplication.stopBackgroundService();
			    mCameraService.closeDatagramSocket();

			    Exit2CloseTaskandTimer();

			    if (mSmartphoneApplication.getCurrentMode()
				    .equals("DIRECT")) {

				CameraCloudNScanListActivity
				.exitConnectOrigAP();
			    }

			    Intent in = new Intent();
			    in.setClass(Preview8Activity.this,
				    CameraCloudNScanListActivity.class);
			    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(in);
			    finish();

			    mPhoneMainActivity = mSmartphoneApplication
				    .getPhoneMainActivity();
			    mPhoneMainActivity.finish();
			}
		    }

		}
	    }
	};

	mDismissCamera.execute();
    }


    /**
     * Maps the display rotation to an ActivityInfo orientation constant. It first works out
     * whether the device is naturally portrait: at 0 or 180 degrees the screen is taller than it
     * is wide, or at 90 or 270 degrees it is wider than it is tall. For example, a portrait phone
     * rotated 90 degrees reports 1920x1080, which gives LANDSCAPE.
     */
    private int getScreenOrientation(){
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
        || rotation == Surface.ROTATION_180) && height > width ||
        (rotation == Surface.ROTATION_90
        || rotation == Surface.ROTATION_270) && width > height) {
        Log.d("ModaLog","GetScreenOrientation >>> natural orientation is portrait!!" + " rotation:"+rotation+",width:"+width+",height:"+height);
        switch(rotation) {
        case Surface.ROTATION_0:
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        case Surface.ROTATION_90:
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        case Surface.ROTATION_180:
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            break;
        case Surface.ROTATION_270:
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            break;
        default:
        Log.e("Preview8Activity", "GetScreenOrientation Unknown screen orientation. Defaulting to " +
        "portrait.");
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
        Log.d("ModaLog","GetScreenOrientation >>> natural orientation is landscape!! rotation:"+rotation+",width:"+width+",height:"+height);
        switch(rotation) {
        case Surface.ROTATION_0:
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        case Surface.ROTATION_90:
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        case Surface.ROTATION_180:
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            break;
        case Surface.ROTATION_270:
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            break;
        default:
        Log.e("Preview8Activity", "Unknown screen orientation. Defaulting to " +
        "landscape.");
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        }
        }
        Log.d("ModaLog","GetScreenOrientation >>> result orientation:"+orientation);
        return orientation;
    }

	/**
	 * Indexed by camera slot 0..3 in unrotated order; drawQuadViewSelectedRectUI remaps it for
	 * rotated screens.
	 */
	private static boolean[] mCamerNotFound4in1flag;
	private static boolean[] mCamerNotFound4in1tempflag;
	/**
	 * Static, so the recording alert is not queued twice while status polls keep returning -10,
	 * even across activity instances.
	 */
	private static boolean isShowingRecordingExit = false;

/**
 * On tablets, a 90/270 rotation puts the view back into its parent layout and sets rotate to 0.
 * Other rotations detach the view and add it to the WindowManager with default layout params, then
 * set rotate to 1 for ROTATION_0 or 3 for ROTATION_180.
 */
void doTabletOrientationUI(int rotation)
{
	switch (rotation){
	case Surface.ROTATION_90:
	case Surface.ROTATION_270:
	
		// While an error is being shown (status error -2), the view is left where it is and rotate
		// is not updated.
		if(!showError)
	{
	
		if(b4in1)
		{
			if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
			{
				mCamerView4in1ParentLayout.removeAllViews();
				// removeViewImmediate throws if the view is not attached to the window. That is
				// expected here and ignored, so the same call works from either state.
				if (mWm != null)
					try{
						mWm.removeViewImmediate(mCamerView4in1Layout);
					}catch(Exception ex){}
				mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
				
			}
			else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
			{
				mCamerViewParentLayout.removeAllViews();
				if (mWm != null)
					try{
						mWm.removeViewImmediate(mCamerViewLayout);
					}catch(Exception ex){}
				mCamerViewParentLayout.addView(mCamerViewLayout);
				
				
			}
		}
		else
		{
			mCamerViewParentLayout.removeAllViews();
			if (mWm != null)
				try {
					mWm.removeViewImmediate(mCamerViewLayout);
				}catch(Exception ex){}
			mCamerViewParentLayout.addView(mCamerViewLayout);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	
		isLadscape = true;
		rotate = 0;
		
		Log.i("ModaLog", "Preview8Activity: rotation:"+rotation+",actual rotate:"+rotate+",Tablet Now is Portrait!!");
		
	}
		break;
		
		
	case Surface.ROTATION_0:
	case Surface.ROTATION_180:
	default:
		// Both branches do the same thing: the view is removed from its parent before it is added
		// to the window. A view that still has a parent cannot be added.
		if(isLadscape)
		{
			if(b4in1)
			{
				if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
				{
					mCamerView4in1ParentLayout.removeAllViews();
				}
				else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
				{
					mCamerViewParentLayout.removeAllViews();
				}
			}
			else
			{
				mCamerViewParentLayout.removeAllViews();
			}
			// Show the loading indicator while the camera view is re-attached
			itemCamerView.getLoadingProgressBar().setVisibility(View.VISIBLE);
			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
			
			if(b4in1)
			{
				if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
				{
					if (mWm != null)
						try{
							mWm.addView(mCamerView4in1Layout, mParams);
						}catch(Exception ex){}
					
				}
				else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
				{
					if (mWm != null)
						try{
							mWm.addView(mCamerViewLayout, mParams);
						}catch(Exception ex){}
				}
			}
			else
			{
				if (mWm != null)
					try{
						mWm.addView(mCamerViewLayout, mParams);
					}catch(Exception ex){}
			}
		}
		else
		{
			if(b4in1)
			{
				if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
				{
					mCamerView4in1ParentLayout.removeAllViews();
				}
				else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
				{
					mCamerViewParentLayout.removeAllViews();
				}
			}
			else
			{
				mCamerViewParentLayout.removeAllViews();
			}
			// Show the loading indicator while the camera view is re-attached
			itemCamerView.getLoadingProgressBar().setVisibility(View.VISIBLE);
			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
			
			if(b4in1)
			{
				if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
				{
					if (mWm != null)
						try{
							mWm.addView(mCamerView4in1Layout, mParams);
						}catch(Exception ex){}
					
				}
				else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
				{
					if (mWm != null)
						try{
							mWm.addView(mCamerViewLayout, mParams);
						}catch(Exception ex){}
				}
			}
			else
			{
				if (mWm != null)
					try{
						mWm.addView(mCamerViewLayout, mParams);
					}catch(Exception ex){}
			}
		}
		
		isLadscape = false;
		
		// ROTATION_90 and ROTATION_270 are not handled here, so for those values rotate keeps its
		// previous value.
		if(rotation == Surface.ROTATION_0)
		{
			rotate = 1;
		}
		if(rotation == Surface.ROTATION_180)
		{
			rotate = 3;
		}
		
		Log.i("ModaLog", "Preview8Activity: rotation:"+rotation+",actual rotate:"+rotate+",Now is LandScape!!");
		break;
	}
	
}
	
/**
 * Phones use the opposite mapping from tablets: 0/180 puts the view back into its layout with
 * rotate 0, and 90/270 puts it in the window with rotate 1 or 3. mWm is dereferenced here without
 * the null checks used in the tablet path.
 */
void doMobileOrientationUI(int rotation)
{
	switch (rotation){
	case Surface.ROTATION_0:
	case Surface.ROTATION_180:
	default:
		if(isLadscape)
		{
				if(b4in1)
				{
					if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
					{
						try{
							mWm.removeViewImmediate(mCamerView4in1Layout);
						}catch(Exception ex){}
						mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
					}
					else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
					{
						try{
							mWm.removeViewImmediate(mCamerViewLayout);
						}catch(Exception ex){}
						mCamerViewParentLayout.addView(mCamerViewLayout);
					}
				}
				else
				{
					try {
						mWm.removeViewImmediate(mCamerViewLayout);
					}catch(Exception ex){}
					mCamerViewParentLayout.addView(mCamerViewLayout);
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
				
			isLadscape = false;
			itemCamerView.setRotate(0);
		break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
		if(!showError)
	{
	if(b4in1)
	{
		if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
		{
			mCamerView4in1ParentLayout.removeAllViews();
		}
		else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
		{
			mCamerViewParentLayout.removeAllViews();
		}
	}
	else
	{
		mCamerViewParentLayout.removeAllViews();
	}
	// If the view is already in the window, it is removed first so that addView below does not
	// fail because it is already attached.
	if(isLadscape)
	{
			if(b4in1)
			{
				if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
				{
					try{
						mWm.removeViewImmediate(mCamerView4in1Layout);
					}catch(Exception ex){}

				}
				else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
				{
					try{
						mWm.removeViewImmediate(mCamerViewLayout);
					}catch(Exception ex){}
				}
			}
			else
			{
				try{
					mWm.removeViewImmediate(mCamerViewLayout);
				}catch(Exception ex){}
			}
			
		}
			itemCamerView.getLoadingProgressBar().setVisibility(View.VISIBLE);
			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
			
			if(b4in1)
			{
				if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
				{
					if (mWm != null)
						try{
							mWm.addView(mCamerView4in1Layout, mParams);
						}catch(Exception ex){}
					
				}
				else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
				{
					if (mWm != null)
						try{
							mWm.addView(mCamerViewLayout, mParams);
						}catch(Exception ex){}
				}
			}
			else
			{
				if (mWm != null)
					try{
						mWm.addView(mCamerViewLayout, mParams);
					}catch(Exception ex){}
			}
			
		isLadscape = true;
		
		if(rotation == Surface.ROTATION_90)
		{
			itemCamerView.setRotate(1);
		}
		else{
			itemCamerView.setRotate(3);
		}
		}
		break;
	}
	
}
	
	/**
	 * Clears all four tiles, then highlights the selected tile and shows the warning icons. Both
	 * the selected slot and the not-found flags are remapped through map4in1_R1 or map4in1_R3, so
	 * they match the rotated grid. Example: if map4in1_R1[2] is 0, then a missing camera 2 shows
	 * its warning on tile 0 at ROTATION_90.
	 */
	void drawQuadViewSelectedRectUI(int rotation)
	{
		for(int i=0;i<4;i++)
		{
			mCamerView4in1[i].setImageBitmap(null);
		}
		switch (rotation)
		{
			
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				DisplayCamerView4in1Layout_RL(cur4in1_Sel);
				
				for(int i=0;i<4;i++)
				{
					if(mCamerNotFound4in1flag[i])
					{
						mCamerNotFound4in1[i].setVisibility(View.VISIBLE);
						mCamerNotFound4in1[i].setImageResource(R.drawable.ico_warning);
					}
					else
					{
						mCamerNotFound4in1[i].setVisibility(View.INVISIBLE);
					}
				}
				
				break;
			case Surface.ROTATION_90:
				DisplayCamerView4in1Layout_RL(map4in1_R1[cur4in1_Sel]);
				for(int i=0;i<4;i++)
				{
					// The temp array is needed because each flag is written to its permuted
					// position. Writing in place would overwrite flags that have not been read
					// yet.
					mCamerNotFound4in1tempflag[map4in1_R1[i]]=mCamerNotFound4in1flag[i];
				}
				for(int i=0;i<4;i++)
				{
					if(mCamerNotFound4in1tempflag[i])
					{
						mCamerNotFound4in1[i].setVisibility(View.VISIBLE);
						mCamerNotFound4in1[i].setImageResource(R.drawable.ico_warning_right);
					}
					else
					{
						mCamerNotFound4in1[i].setVisibility(View.INVISIBLE);
					}
				}
				break;
			case Surface.ROTATION_270:
			// Any value that is not a known rotation is treated as ROTATION_270.
			default:
				DisplayCamerView4in1Layout_RL(map4in1_R3[cur4in1_Sel]);
				for(int i=0;i<4;i++)
				{
					mCamerNotFound4in1tempflag[map4in1_R3[i]]=mCamerNotFound4in1flag[i];
				}
				for(int i=0;i<4;i++)
				{
					if(mCamerNotFound4in1tempflag[i])
					{
						mCamerNotFound4in1[i].setVisibility(View.VISIBLE);
						mCamerNotFound4in1[i].setImageResource(R.drawable.ico_warning_left);
					}
					else
					{
						mCamerNotFound4in1[i].setVisibility(View.INVISIBLE);
					}
				}
				break;
		}
	}
	
	// Tells whether the device's natural orientation is landscape
	private boolean isDevDefaultScreenOrientationLandScape()
	{
		int rotation    = this.getWindowManager().getDefaultDisplay().getRotation();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthreal = dm.widthPixels;
		int heightreal = dm.heightPixels;
		
		boolean isLandScape = true;

		// If the current rotation's expected shape does not match the measured size, the natural
		// orientation is portrait. Example: ROTATION_0 with 1080x1920 means portrait. The inner
		// switch statements only log.
		if( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)&&heightreal > widthreal)||
			 ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)&&widthreal > heightreal ))
		   {
				Log.d("ModaLog", "Preview8Activity isDevDefaultScreenOrientationLandScape >>> natural orientation is portrait!! rotation:"+rotation+",width:"+widthreal+",height:"+heightreal);
				switch(rotation) {
					case Surface.ROTATION_0:
					case Surface.ROTATION_180:
						break;

					case Surface.ROTATION_90:
					case Surface.ROTATION_270:
						break;

					default:
						Log.e("Preview8Activity", "GetScreenOrientation Unknown screen orientation. Defaulting to portrait.");
						break;
				}
				isLandScape = false;
		   }
		   else
		   {
			   Log.d("ModaLog", "Preview8Activity isDevDefaultScreenOrientationLandScape >>> natural orientation is landscape!! rotation:" +rotation+",width:"+widthreal+",height:"+heightreal);
				switch (rotation) {
					case Surface.ROTATION_0:
					case Surface.ROTATION_180:
						break;

					case Surface.ROTATION_90:
					case Surface.ROTATION_270:
						break;

					default:
						Log.e("Preview8Activity", "Unknown screen orientation. Defaulting to landscape.");
						break;
				}
		   }
		
		return isLandScape;
		
	}
	
	/**
	 * Uses the same mapping as the tablet UI path: 0→1, 180→3, and anything else (90/270) →0.
	 */
	void changeTabletOrientationIndexAsNormalUsed(int rotation)
	{
	    if (rotation == Surface.ROTATION_0)
	    {
	    	rotate = 1;
	    }
	    else if (rotation == Surface.ROTATION_180)
	    {
	    	rotate = 3;
	    } 
		else
		{
			rotate = 0;
		}
	}
	
	/**
	 * Only acts when recording to the phone is active and the native save state is 2. It writes
	 * the remaining buffered bytes with mode 3, registers the file with the gallery, and then
	 * clears the recording UI, state and timer.
	 */
	private void checkRecording4CloseFileHandle()
	{
		if( mSmartphoneApplication.getRecord2MobileState() )
		{
			// 2: the stream is currently being saved
			if( mSmartphoneApplication.getFFMPEGObject().CFFMPEGSaveReceiveRtpState() == 2 )
			{
				byte[] tmpByte = null;
				int desPos = 0;

				tmpByte = mSmartphoneApplication.getVideoPacketDataArray();
				desPos = mSmartphoneApplication.getVideoPacketDataLength();
				Log.i("ModaLog", "Preview8Activity checkRecording4CloseFileHandle SaveVideo tmpByte="
						+ tmpByte + " desPos=" + desPos);
				
				// 3: finish the saved file
				mSmartphoneApplication.getFFMPEGObject().CFFMPEGSaveFrame(
						tmpByte, desPos, 3, 0);

				updateGallery(mSmartphoneApplication.getVideo2PhoneFilePathName());
				
				// These views can only be changed on the UI thread. This method may run on a
				// worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						mRecordSaveVideoButton.setChecked(false);
						mBarRecordLight.setVisibility(View.INVISIBLE);
						mBarRecordingTime.setVisibility(View.GONE);
					}
				});
				mSmartphoneApplication.setRecord2MobileState(false);
				
				if(cameraRecord2PhoneTimer != null)
				{
					cameraRecord2PhoneTimer.cancel();
					cameraRecord2PhoneTimer = null;
				}
				
				// A short pause after closing the native file before the caller continues.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d("ModaLog", "Preview8Activity checkRecording4CloseFileHandle End!");
			}
		}
	}

	// Native decoder and platform bindings
	public static native int CFFMPEGDecoder(byte[] data, int length);

	public native int CFFMPEGInitial();

	public native int CFFMPEGRelease();

	public native int CPlatformCallOut(String serverAddress, String account, String password, String callee,
			String localAddress, int port, String proxy, String displayName, String extra, int mode);

	public native int CPlatformCallStop();

	public native int CPlatformControl(int command, int value);

	public native int CPlatformInitial();

	public native int CPlatformPushAudio(short[] samples, int length);

	public native int CPlatformRelease();

	public native int CRecordStart();

	public native int CRecordStop();
	
    /**
     * Polls the camera status and mirrors it into fields and button states; any successful reply
     * resets the failure counter, even a null one, which then changes nothing else.
     */
	protected class GetCameraStatus extends
			SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		public GetCameraStatus(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus constructor, loadCameraStatu:"+
					(loadCameraStatu ?" True":" False"));
			// The task is cancelled right away if a status load is already running
			// (loadCameraStatu is false), so only one status request is active at a time.
			if (!loadCameraStatu) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params)
				throws ConnectionException, ResponseException,
				InvalidNetworkException {
			// Cleared before the request starts; onFinishHandle or a retry path sets it back.
			loadCameraStatu = false;
			mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);
			if(mCameraStatus.getResultStatus().equals("OK"))
			{
				if(firstenter4invertflag)
				{
					firstenter4invertflag = false;
					
					// Throws NumberFormatException if the inverter value is not numeric. A value
					// of 0 means not reversed, and any other number means reversed.
					inverter = Integer.parseInt(mCameraStatus.getInverter());
					if(inverter==0)
						breverser_flag = false;
					else
						breverser_flag = true;
				}
			}
			
			return mCameraStatus;
		}

		@Override
		protected void getErrorCode(String code) {
			Log.i("ModaLog", "CameraStatus.getErrorCode");
			// Error -2 sets showError, which freezes the rotation handling, and shuts down
			// RTP/RTSP on a separate thread. It then always goes back to the in-layout, unrotated
			// view.
			if(code.equals("-2"))
			{
				showError = true;
				// Stop streaming off the UI thread
				new Thread(new Runnable(){
					public void run()
					{
						stopRTP();
						mCameraService.closeRTSPSocket();
					}
				}).start();
				
			}
			if(isLadscape)
			{
				if(b4in1)
				{
					try{
						mWm.removeViewImmediate(mCamerView4in1Layout);
					}catch(Exception ex){}
					mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
				}
				else
				{
					try{
						mWm.removeViewImmediate(mCamerViewLayout);
					}catch(Exception ex){}
					mCamerViewParentLayout.addView(mCamerViewLayout);
				}
			
			}
			isLadscape = false;
			itemCamerView.setRotate(0);
			
			super.getErrorCode(code);
		}

		
		@Override
		protected boolean handleException(Exception ex) {
			boolean result = false;
			Log.i("ModaLog", "CameraStatus.handleException, ex: "+ex);
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
			
				Log.i("ModaLog", "CameraStatus.handleException, ce status code: "+ce.getStatusCode());
				// Up to 10 connection failures are absorbed by re-arming the status load without
				// reporting an error. On later failures, the record timer is cancelled and the
				// base handler is called.
				if (cntGetCameraStatusFail < 10) {
					loadCameraStatu = true;
					cntGetCameraStatusFail++;
					return result;
				} else {
					if (cameraRecordTimer != null) {
						cameraRecordTimer.cancel();
						cameraRecordTimer = null;
					}
				}
			} else if (ex instanceof ResponseException) {
				loadCameraStatu = true;
				ResponseException responseException = (ResponseException) ex;
				String errorCode = responseException.getErrorResponse()
						.getErrorCode();
				// -14 is ignored: loading is re-armed and no error is shown.
				if (errorCode.equals("-14")) {
					Log.e("ModaLog", "Debuglog: ==GetCameraStatus ResponseException -14" );
					return result;
				} 
				else if(errorCode.equals("-10"))
				{
					ignoreCameraStatu = true;
					if (!isShowingRecordingExit) {
						// The camera is recording: leave the preview once the alert is confirmed
						ItemUtil.showAlert(Preview8Activity.this,
								getString(R.string.ID_InRecording),
								new DialogInterface.OnClickListener() 
						{
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										isShowingRecordingExit = false;
										ignoreCameraStatu = false;
										
										if (mCameraList != null && mCameraList.size() > 0)
										{
											Log.d("ModaLog","Preview8Activity Error -10 homeKey dismissAllCamerasBack2HomePage >> mCameraList.size()="+mCameraList.size());
											Exit2CloseTaskandTimer();
											if (cameraStatusTimer != null) {
												cameraStatusTimer.cancel();
												cameraStatusTimer = null;
											}	
											if (cameraStatus4in1Timer != null) {
												cameraStatus4in1Timer.cancel();
												cameraStatus4in1Timer = null;
											}
											if (mCameraStatusTask != null) {
												mCameraStatusTask.cancel(true);
												mCameraStatusTask = null;
											}	
											if (mCameraStatus4in1Task != null) {
												mCameraStatus4in1Task.cancel(true);
												mCameraStatus4in1Task = null;	
											}
										    
											dismissAllCamerasBack2HomePage();
										} 
										else 
										{
											toCameraCloudNScanListActivity();

										}
										
									}
						});
					}
					// Set even when the alert was already showing, so later -10 responses do not
					// show it again.
					isShowingRecordingExit = true;
					return result;
				}
			}
			else
			{
				Log.i("ModaLog", "CameraStatus.handleException, else");
			}

			ignoreCameraStatu = false;
			result = super.handleException(ex);
			return result;
		}

		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus.onFinishHandle");
			// Re-arms status loading so the next polling cycle creates a task that is not
			// cancelled.
			loadCameraStatu = true;
			super.onFinishHandle();

		}


		@Override
		protected void doOnSuccess(CameraStatus result) {
                cntGetCameraStatusFail = 0;

			if(result == null){
				return;
			}

			result.getRecordingTime();
            cameraRSSI = result.getRssi();
		    cameraBattery = result.getBattery();
			// Integer.parseInt throws NumberFormatException on a null or non-numeric field, so
			// every status field parsed without a null guard must be present in each reply or the
			// update stops at that point.
			recording = Integer.parseInt(result.getRecording());
			cameraRecordingTime = result.getRecordingTime();
			time = Integer.parseInt(cameraRecordingTime);

			cameraRemainingTime = result.getRemainingTime();
			timeRemain = Integer.parseInt(cameraRemainingTime);
			cameraZoom = Float.parseFloat(result.getDigitalZoom());
			maxCamerZoom = Float.parseFloat(result.getDigitalZoomMax());
			// Only U30R and R30 report voice recording, so mute keeps its last value on other
			// models.
			if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") )
				mute = Integer.parseInt(result.getVoiceRecording());
			audio = Integer.parseInt(result.getAudio());
			inverter = Integer.parseInt(result.getInverter());
			loop= Integer.parseInt(result.getLoop());
			Sd= Integer.parseInt(result.getSd());
			// Adaptor and GPS may be absent in a reply; null is read as 0 so the parse cannot
			// throw.
			adapter= Integer.parseInt(result.getAdaptor() == null ? "0" : result.getAdaptor());
			gps= Integer.parseInt(result.getGPS() == null ? "0" : result.getGPS());
			rtcDate= result.getRTCDate();
			rtcTime = result.getRTCTime();
			portableCarDV = result.getPortableCarDV();

			String strLog = String.format("Rssi(%s), Adap(%d), Batt(%s), rec(%d), recT(%s), zoom(%f), zoomMax(%f), stream(%d), vdoRes(%d), " +
					"audio(%d), inverter(%d), loop(%d), Sd(%d), gps(%d), rtcD(%s), rtcT(%s), mode(%s)", cameraRSSI, adapter, cameraBattery, recording, cameraRecordingTime,
					cameraZoom, maxCamerZoom, streamMode, videoRevolution, audio, inverter, loop, Sd, gps, rtcDate, rtcTime, portableCarDV);

            Log.i("ModaLog", strLog);

			// rtcDate is logged before this default, so the log shows null while later code sees
			// an empty string.
			if(rtcDate == null)
				rtcDate = "";
			/*****  If the mode has changed, update the mode icon
			 * and the mute/motion icons from the general settings
			 */
			if(mCamera.getMode() != null && !mCamera.getMode().equals(portableCarDV)){
				mCamera.setMode(portableCarDV);
				if(mCamera.getMode().equals("CarDV")){
					mBarMode.setImageResource(R.drawable.ico_car_mode);
				}else{
					mBarMode.setImageResource(R.drawable.ico_protable_mode);
				}
				if(carCamGenSet != null){
					if(mCamera.getMode().equals("CarDV")){
						// Voice recording ON hides the mute icon; the mute icon shows only when
						// voice recording is off.
						if(carCamGenSet.getCarCamGeneralSetting().getVoiceRecording().equals("ON"))
							mBarMute.setVisibility(View.GONE);
						else
							mBarMute.setVisibility(View.VISIBLE);

						if(carCamGenSet.getCarCamGeneralSetting().getMotionDetector().equals("ON"))
							mBarMotion.setVisibility(View.VISIBLE);
						else
							mBarMotion.setVisibility(View.GONE);
					}else{
						mBarMute.setVisibility(View.GONE);
						mBarMotion.setVisibility(View.GONE);
					}
				}else{
					mBarMute.setVisibility(View.GONE);
					mBarMotion.setVisibility(View.GONE);
				}
			}

			// While the camera is idle in Portable mode, the bar shows the remaining recording
			// time instead of elapsed time, unless recording to the phone.
			if(recording == 0 && !mSmartphoneApplication.getRecord2MobileState()){
				if(mCamera.getMode() != null && mCamera.getMode().equals("Portable")){
					mBarRecordingTime.setVisibility(View.VISIBLE);
					mBarRecordingTime.setText(DateUtil.timeForSecond(timeRemain));
				      mSmartphoneApplication.setRemainTime(DateUtil.timeForSecond(timeRemain));

				}
			}

			// Only one RTC timer is created; it stays until something else clears rtcCountTimer,
			// so later polls do not start duplicates.
			if(mCamera.getMode() != null && mCamera.getMode().equals("CarDV") && !mSmartphoneApplication.getRecord2MobileState()){
				if(rtcCountTimer == null){
					rtcCountTimer = new Timer();
					isFirstEnterRtcCountTimer = true;
					setTimerTask(18, 1000);
				}
			}
			initCameraView();

			startStreamingFlow();

            // Button states are left alone while the camera is starting, a progress bar is up or
            // the save-video toggle is checked, so a running operation is not overridden.
            if( !startCamera && !mScreenButton_ProgressbBarFlag &&  (mProgressBar.getVisibility() != View.VISIBLE) && !mRecordSaveVideoButton.isChecked()) {

				// A pending press waits up to 6 status polls for the camera to report the new state
				if(isPressVideo && recording == 0){
					isPressVideoCount ++;
					if(isPressVideoCount <= 6) //skip this update
						return;
					else{
					isPressVideoCount = 0;
					isPressVideo = false;
					}
				}else if(isPressVideoStop && recording == 1){
					isPressVideoStopCount ++;
					if(isPressVideoStopCount <= 6) //skip this update
						return;
					else{
					isPressVideoStopCount = 0;
					isPressVideoStop = false;
					}
				}
				// Both flags are cleared once the camera reports the expected state, so a later
				// reply does not count against an old press.
				isPressVideo = false;
				isPressVideoStop = false;

				// Loop press waits while either recording or loop still reads 0; loop stop waits
				// while either still reads 1.
				if(isPressLoop && (recording == 0 || loop == 0)){
					isPressLoopCount ++;
					if(isPressLoopCount <= 6) //skip this update
						return;
					else{
					isPressLoopCount = 0;
					isPressLoop = false;
					}
				}else if(isPressLoopStop && (recording == 1 || loop == 1)){
					isPressLoopStopCount ++;
					if(isPressLoopStopCount <= 6) //skip this update
						return;
					else{
					isPressLoopStopCount = 0;
					isPressLoopStop = false;
					}
				}
				isPressLoop = false;
				isPressLoopStop = false;

				Log.i("ModaLog", "Debuglog: audio=" + audio + ", isPressAudio=" + isPressAudio + ", isPressAudioStop= " + isPressAudioStop);
				Log.i("ModaLog", "Debuglog: mStartTcpAudioPost=" + mStartTcpAudioPost + ", mStartTcpAudioGetStream=" + mStartTcpAudioGetStream);

				if(inverter == 0 && isPressInvert){
					isPressInvertCount ++;
					if(isPressInvertCount <= 6) //skip this update
						return;
					else{
					isPressInvertCount = 0;
					isPressInvert = false;
					}
				}else if(inverter == 1 && isPressInvertStop){
					isPressInvertStopCount ++;
					if(isPressInvertStopCount <= 6) //skip this update
						return;
					else{
					isPressInvertStopCount = 0;
					isPressInvertStop = false;
					}
				}
				isPressInvert = false;
				isPressInvertStop = false;

				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") ){

				if(mute == 0 && isPressMute){
					isPressMuteCount ++;
					if(isPressMuteCount <= 6) //skip this update
						return;
					else{
					isPressMuteCount = 0;
					isPressMute = false;
					}
				}else if(mute == 1 && isPressMuteStop){
					isPressMuteStopCount ++;
					if(isPressMuteStopCount <= 6) //skip this update
						return;
					else{
					isPressMuteStopCount = 0;
					isPressMuteStop = false;
					}
				}
				isPressMute = false;
				isPressMuteStop = false;

				// While recording, mute stays on but its button is disabled so it cannot change
				// mid-recording.
				if(mute == 1 && recording != 1){
					mMuteStatu = 1;
					mMuteButton.setEnabled(true);
					mMuteButton.setBackgroundResource(R.drawable.btn_bg_press_mute);
				}else if(mute == 1 && recording == 1){
						mMuteStatu = 1;
						mMuteButton.setEnabled(false);
						mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
				}else if(mute == 0){
					mMuteStatu = 0;
					mMuteButton.setEnabled(true);
					mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
				}

			}else { //other models

			if(audio == 0 && isPressAudio){
				isPressAudioCount ++;
				if(isPressAudioCount <= 6) //skip this update
					return;
				else{
				isPressAudioCount = 0;
				isPressAudio = false;
				}
			}else if(audio == 1 && isPressAudioStop){
				isPressAudioStopCount ++;
				if(isPressAudioStopCount <= 6) //skip this update
					return;
				else{
				isPressAudioStopCount = 0;
				isPressAudioStop = false;
				}
			}
			isPressAudio = false;
			isPressAudioStop = false;

			// Audio on with no post task yet starts the talk-back post and locks every control
			// except the audio button; the return skips the inverter and recording updates below.
			if(audio == 1 && mStartTcpAudioPost == null){

                mAudioStatu = 1;
                startTcpAudioPost();
				mReversionButton.setEnabled(false);
				mScreenButton.setEnabled(false);
				mZoomTButton.setEnabled(false);
				mZoomWButton.setEnabled(false);
				mCameraButton.setEnabled(false);
				mRecordButton.setEnabled(false);
				mRecButton.setEnabled(false);
				mRecordSaveVideoButton.setEnabled(false);
				mAudioButton.setEnabled(true);

									mAudioButton.setBackgroundResource(R.drawable.btn_bg_press_audio);
				return;

			}else if(audio == 1 && mStartTcpAudioPost != null){
				mAudioStatu = 1;
				mReversionButton.setEnabled(false);
				mScreenButton.setEnabled(false);
				mZoomTButton.setEnabled(false);
				mZoomWButton.setEnabled(false);
				mCameraButton.setEnabled(false);
				mRecordButton.setEnabled(false);
				mRecButton.setEnabled(false);
				mRecordSaveVideoButton.setEnabled(false);

				// The track is nulled even if flush, stop or release throws partway, so it is not
				// used again.
				if(g_track != null){
					try {
						isFlushAudioTrackFlag = true;
						g_track.flush();
						g_track.stop();
						g_track.release();
						g_track = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				mAudioButton.setEnabled(true);
				mAudioButton.setBackgroundResource(R.drawable.btn_bg_press_audio);
				return;

			}else if(audio == 0 && mStartTcpAudioGetStream == null){

				mAudioStatu = 0;
				// Both branches clear startAudio; only the non-H264 path also resets the audio
				// button here, the H264 path does so when recording is 0.
				if(bH264Path){
					startAudio = false;
		     	}else{
		     		startAudio = false;
		     		mAudioButton.setEnabled(true);
		             mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
		     	}

			}else if(audio == 0 && mStartTcpAudioGetStream != null){

				mAudioStatu = 0;
				startAudio = false;
				mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);

			}
			}

			// The reverse toggle follows the camera inverter state on every poll that gets this
			// far.
			if(inverter == 0){
				breverser_flag = false;
				mReversionButton.setChecked(false);
			}else{
				breverser_flag = true;
				mReversionButton.setChecked(true);
				mReversionButton.setEnabled(true);
			}

			// ignoreCameraStatu keeps the app's own last state: when set, an idle reply only stops
			// the record timer and leaves the buttons as they are.
			if (recording == 0 && !ignoreCameraStatu){
				isClickVideo = false;
				isClickVideoStop = false;
				mVideoStatu = 0; //Record Video Status is 0
				mLoopRecStatu = 0;

				if(cameraRecordTimer != null){
					cameraRecordTimer.cancel();
					cameraRecordTimer = null;
				}

				mRecordLayout.setVisibility(View.VISIBLE);

				if(!mSmartphoneApplication.getRecord2MobileState()){
					mBarRecordLight.setVisibility(View.INVISIBLE);
				}

				// startRecord marks a recording seen on an earlier poll; the record buttons go
				// back to their idle images only on that transition.
				if(startRecord){
					mRecordButton.setBackgroundResource(R.drawable.btn_bg_camera_record_r40);
					mRecButton.setBackgroundResource(R.drawable.btn_bg_rec);

					mVideoStatu = 0; //Record Video Status is 0
					startRecord = false;
				}

				mReversionButton.setEnabled(true);

				if(bH264Path){
					mAudioButton.setEnabled(true);
		             mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
		     	}else{
		     		mAudioButton.setEnabled(true);
		     	}

				mScreenButton.setEnabled(true);
				mZoomTButton.setEnabled(true);
				mZoomWButton.setEnabled(true);
				mCameraButton.setEnabled(true);
				mRecordButton.setEnabled(true);
				mRecButton.setEnabled(true);
				mRecordSaveVideoButton.setEnabled(true);
				mMuteButtonR40.setEnabled(true);

				//keep Mute status
				if(mSmartphoneApplication.getMuteStatus()){
					mMuteButtonR40.setChecked(true);
				}

			}else if (recording == 0 && ignoreCameraStatu){
				mVideoStatu = 0; //Record Video Status is 0
				mLoopRecStatu = 0;
				if(cameraRecordTimer != null){
					cameraRecordTimer.cancel();
					cameraRecordTimer = null;
				}
			}else if(recording == 1){
				// loop decides which recording status and which stop button applies: 0 is normal
				// video on mRecordButton, 1 is loop recording on mRecButton.
				if(!startRecord){
					startRecord = true;
				}
				if(loop == 0)
					mVideoStatu = 1;
				else
					mLoopRecStatu = 1;

				mRecordLayout.setVisibility(View.VISIBLE);
				// The elapsed-time timer is created only once per recording and cancelled when an
				// idle reply arrives.
				if(cameraRecordTimer == null){
					cameraRecordTimer = new Timer();

					isFirstEnterRecordTimer = true;
					setTimerTask(8, 1000);
				}

				// During recording only zoom and the matching stop button stay enabled, and the
				// other main tabs are disabled.
				mZoomTButton.setEnabled(true);
				mZoomWButton.setEnabled(true);
				mCameraButton.setEnabled(false);
				mReversionButton.setEnabled(false);
				mAudioButton.setEnabled(false);
				mMuteButton.setEnabled(false);
				mMuteButtonR40.setEnabled(false);
				mScreenButton.setEnabled(false);
				mRecordButton.setEnabled(false);
				mRecButton.setEnabled(false);
				mRecordSaveVideoButton.setEnabled(false);

				if(loop == 0){
					mRecordButton.setEnabled(true);
					mRecordButton.setBackgroundResource(R.drawable.btn_bg_stop_camera_record_r40);
					}
				else{

					mRecButton.setEnabled(true);
					mRecButton.setBackgroundResource(R.drawable.btn_bg_stop_rec);
					}

				mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
			}



		}
	}
	}

	private String cameraRecordingTime;
	private String cameraRemainingTime;
	private int audio;
	private int mute;
	private int Sd;
	private int gps;
	private String portableCarDV; // "Portable" or "CarDV" mode reported by the camera
	private int timeRemain ;
	private int streamMode;
	private int videoRevolution;

	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		// Construction
		public GetCameraStatus4in1(Activity context) { 	
			// Passing false as the second argument to the base task; its meaning is defined by
			// SmartPhoneAsyncTask.
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:"+(loadCameraStatu4in1?" True":" False"));
			/** Stop loading CameraStatus4in1 **/
			if(!loadCameraStatu4in1){	
				// A task built while another request is running cancels itself at once, so only
				// one status poll runs at a time; loadCameraStatu4in1 is the gate.
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
            // Close the gate first, so a task created during this loop cancels itself instead of
            // polling the cameras again.
            loadCameraStatu4in1=false;
			Log.i("ModaLog", "Debuglog: GetCameraStatus4in1 >>> mCameraList="+mCameraList+" mCameraList.size()="+mCameraList.size());			
			// The loop bound comes from mCameraList, but cameras and sessions are fetched by index
			// from the application, so both must hold at least mCameraList.size() entries, and
			// cur4in1_InverseFlag must be at least that long.
			for(int i = 0; i < mCameraList.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				Log.i("ModaLog", "Debuglog: GetCameraStatus4in1 i="+i+" ip="+ip +" session="+session);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.VIEW);
				// Integer.parseInt throws NumberFormatException on a null or non-numeric inverter
				// value; that exception is not a ConnectionException, so handleException hands it
				// to the base class.
				inverter4in1 = Integer.parseInt(mCameraStatus.getInverter());
				// Check 4in1 preview view 180
				if(inverter4in1 == 0){
					// Any nonzero inverter value, not only 1, marks the view as flipped 180
					// degrees.
					cur4in1_InverseFlag[i] = false;
				} else {
					cur4in1_InverseFlag[i] = true;
				}
			}
			// Only the last camera's status is returned; the flags for every camera are the real
			// output.
			return mCameraStatus;
		}
		
		@Override 
		protected void getErrorCode(String errorCode){
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");

				// On error code "-2", playback and the RTSP socket are shut down on a separate
				// thread so the calling thread does not block on network teardown.
				if(errorCode.equals("-2")){
				showError = true;
				
				new Thread(new Runnable() {
	                public void run() {
	                	stopRTP();
	       				mCameraService.closeRTSPSocket();
	                }
	        	}).start();
				
			}
			super.getErrorCode(errorCode);
		}
		
		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: " +  ex);
			if(ex instanceof ConnectionException) {				
				ConnectionException ce = (ConnectionException)ex;
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
				{
					// Retry up to 10 times before showing the lost-connection alert.
					if(cntGetCameraStatusFail < 10){
						loadCameraStatu4in1 = true;
						cntGetCameraStatusFail++;
					} else {
						
						ItemUtil.showConnectionAlert(Preview8Activity.this, getString(R.string.ID_CameraLostConnection), new DialogInterface.OnClickListener() {									
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dismissAllCameras();
							}
						});
					}
				}					
			} else {
				Log.i("ModaLog", "CameraStatus4in1.handleException, else");
				return super.handleException(ex);
			}
			// Returning false after a connection failure keeps the base class from handling it as
			// well.
			return false;
		}				
		
		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
			// The gate reopens here whatever the outcome, so polling can resume even after the
			// alert.
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}
		
		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu4in1 = true;
			// Any success resets the failure count, so the limit of 10 applies only to unbroken
			// runs of failures.
			cntGetCameraStatusFail = 0;
		}
	}
	
	protected class GetCameraStatus4in1_2 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		// Construction
		public GetCameraStatus4in1_2(Activity context) { 	
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1_2 >>> constructor, loadCameraStatu4in1:"+(loadCameraStatu4in1?" True":" False"));
			/** Stop loading CameraStatus4in1 **/
			if(!loadCameraStatu4in1){	
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {			
            loadCameraStatu4in1 = false;
			Log.i("ModaLog", "Debuglog: GetCameraStatus4in1_2 >>> mCameraList4in1Status="+mCameraList4in1Status+" mCameraList4in1Status.size()="+mCameraList4in1Status.size());
			// The same as GetCameraStatus4in1 except that the bound comes from
			// mCameraList4in1Status, while the cameras and sessions are still indexed from the
			// application.
			for(int i = 0; i < mCameraList4in1Status.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.VIEW);
				// Check 4in1 preview view 180
				inverter4in1 = Integer.parseInt(mCameraStatus.getInverter());
				if(inverter4in1 == 0){
					cur4in1_InverseFlag[i] = false;
				} else {
					cur4in1_InverseFlag[i] = true;
				}
			}
			return mCameraStatus;
		}
		
		@Override 
		protected void getErrorCode(String errorCode){
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			
			if(errorCode.equals("-2")){
				showError = true;
				
				new Thread(new Runnable() {
	                public void run() {
	                	stopRTP();
	       				mCameraService.closeRTSPSocket();
	                }
	        	}).start();
				
			}
			super.getErrorCode(errorCode);
		}
		
		@Override
		protected boolean handleException(Exception ex) {
			Log.e("ModaLog", "Debuglog: CameraStatus4in1.handleException, ex: " +  ex);
			if(ex instanceof ConnectionException) {				
				ConnectionException ce = (ConnectionException)ex;
				Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
				{
					// Retry up to 10 times before showing the lost-connection alert.
					if(cntGetCameraStatusFail < 10){
						loadCameraStatu4in1 = true;

						cntGetCameraStatusFail++;
					} else {
						
						ItemUtil.showConnectionAlert(Preview8Activity.this, getString(R.string.ID_CameraLostConnection), new DialogInterface.OnClickListener() {									
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Unlike the first task, this alert dismisses cameras through
								// dismissAllCameras_2.
								dismissAllCameras_2();
							}
						});
					}
				}			
			} else if(ex instanceof ResponseException){
				ResponseException responseException = (ResponseException)ex;
				Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException ResponseException responseException.getErrorResponse()="+responseException.getErrorResponse());
				return super.handleException(ex);
			} else {
				Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException, else");
				return super.handleException(ex);
			}
			return false;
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

    private WifiInfo wifiInfo;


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
                            camera.setIp(Constants.CAMERA_AP_IP);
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

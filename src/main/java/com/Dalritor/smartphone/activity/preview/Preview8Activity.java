package com.Dalritor.smartphone.activity.preview;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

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
}

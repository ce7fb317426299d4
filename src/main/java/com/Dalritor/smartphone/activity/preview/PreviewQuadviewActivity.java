package com.Dalritor.smartphone.activity.preview;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.item.ItemButton;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.APList;
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.pojo.CxxGeneralSetting;
import com.Dalritor.smartphone.pojo.GoCloudInfo;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.service.WindowOrientationService;
import com.Dalritor.smartphone.util.MemoryStatus;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener {
	private static final String TAG = "PreviewQuadviewActivity";
	static boolean isTcpStreamFlag = false;
	static boolean is4in1TcpStreamFlag = false;
	static boolean is2in1TcpStreamFlag = false;
	/**
	 * Static, so this first-entry flag keeps its value across activity instances for the life of
	 * the process.
	 */
	static boolean isFirstEnter = true;
	private static float minZoom = 1.0f;
	static boolean toCameraCloudNScanListActivityflag = false; // To
																// CameraCloudNScanListActivity
																// flag
	final static int SAMPLE_RATE_IN = 44100;
	final static int SAMPLE_RATE_CAM = 48000;
	final static int SAMPLE_RATE_OUT = 12000;

	final static int SAMPLE_SIZE = 2;
	final static int SAMPLE_SIZE_CAM = 2;
	/**
	 * Interval in milliseconds; 3000 ms times rate and sample size gives the buffer sizes
	 * BUF_SIZE_IN and BUF_SIZE_OUT.
	 */
	final static int SAMPLE_INTERVAL = 3000;
	final static int SAMPLE_INTERVAL_CAM = 6000;
	final static int fwForH264Ver = 695;
	/**
	 * These literals must match SAMPLE_RATE_IN and SAMPLE_RATE_OUT; the GCD and LCM below are
	 * derived from them, not from the constants.
	 */
	static BigInteger b1 = new BigInteger("44100");
	static BigInteger b2 = new BigInteger("12000");
	/**
	 * GCD of 44100 and 12000 is 300, which gives 44100/300 = 147 input samples for every 40 output
	 * samples.
	 */
	static BigInteger gcd = b1.gcd(b2);
	static int SAMPLE_RATE_GCD = gcd.intValue();
	/**
	 * LCM of the input and output rates is 44100*12000/300 = 1764000; the product 529200000 still
	 * fits in an int, so the multiply happens before the divide without overflow.
	 */
	static int SAMPLE_RATE_LCM = (SAMPLE_RATE_IN * SAMPLE_RATE_OUT)/SAMPLE_RATE_GCD;
	/**
	 * 44100/300 = 147, the input step of the 147:40 resampling ratio.
	 */
	static int SAMPLE_RATE_IN_DIV_GCD = SAMPLE_RATE_IN/ SAMPLE_RATE_GCD;
	/**
	 * 12000/300 = 40, the output step of the 147:40 resampling ratio.
	 */
	static int SAMPLE_RATE_OUT_DIV_GCD = SAMPLE_RATE_OUT/ SAMPLE_RATE_GCD;
	/**
	 * 264600 = 44100 samples * 2 bytes * 3 seconds, i.e. SAMPLE_RATE_IN * SAMPLE_SIZE *
	 * SAMPLE_INTERVAL / 1000.
	 */
	static int BUF_SIZE_IN = 264600;
	/**
	 * 72000 = 12000 samples * 2 bytes * 3 seconds, i.e. SAMPLE_RATE_OUT * SAMPLE_SIZE *
	 * SAMPLE_INTERVAL / 1000.
	 */
	static int BUF_SIZE_OUT = 72000;
	private float maxCamerZoom;
	private ItemCamerView itemCamerView;
	private float cameraZoom;
	private boolean showError;
	private Constants.RemoteControlAction mAction;
	private boolean receiveRTPData;
	private boolean isZoomWLongClick;
	private boolean isZoomTLongClick;
	private boolean ischangeTab;

	/**
	 * The camera lists are static, so they are shared across activity instances and keep their
	 * contents after this activity is destroyed.
	 */
	private static List<Camera> mCameraList;
	private static List<Camera> mCameraListtemp;
	private static List<Camera> mCameraList4in1Status;
	private static List<Camera> mCfgCameraList;
	private Camera mCamera, mCamer;
	private CameraAP mCameraAP;
	private CameraAP mCameraGroupAP;
	private List<CameraAP> mCameraAPList;
	private List<CameraAP> mCameraAPListTmp;
	private CxxGeneralSetting cxxSetting;
	private ImageView mCamerView;
	private RelativeLayout mCamerViewLayout;
	private LinearLayout mCamerViewParentLayout;
	private LinearLayout mCamerView2in1ParentLayout;
	private ImageView mBarRecordMode;
	private TextView mBarZoomText;
	private TextView mBarRecordingTime;
	private TextView mBarPower;
	private ImageView mBarWifi;

	private ImageView mBarRecordLight;
	private LinearLayout mZoomLayout;
	private ItemButton mZoomTButton, mZoomWButton;
	private Button mScreenButton;
	private Button mScreen1Button;
	private ProgressBar mProgressBar;
	private LinearLayout mCamViewLL;
	private RelativeLayout mrlAudioButton, mrlCarCamSysTime;
	private Button mRecordButton;
	private Button mRecButton;
	private Button mAudioButton;
	private ToggleButton mMuteButtonR40;
	private Button mRefreshButton;
	private Button mHomeBtn;
	private Button mMuteButton;
	private Button mCameraButton;
	private RelativeLayout mrlscreen, mrlscreen1;
	private RelativeLayout mRecordLayout;
	private ToggleButton mReversionButton;
	private ToggleButton mQuadViewSaveButton;
	private ToggleButton mQuadView4in1SaveButton;
	private TextView mVideoRevolutionText;
	private LinearLayout mllCtrl, mllCtrl_Cxx;
	private RelativeLayout mrlMuteButton;
	private TextView warningMessage;

	private int time;
	private Dialog dialog, dialog1;
	private int adapter = 0;
	Matrix matrix;
	private Handler handler;
	private CameraGeneralSetting cameraSetting;
	private Bitmap bitmap = null;
	int numOfFrame;
	private Thread sendDatagramPacketThread;
	private Thread receiveDatagramPacketThread;
	private boolean isStreaming;
	/**
	 * Slots are indexed 0..3 for the four-camera view and 0..1 for the two-camera view; these
	 * sizes must agree with totalCams and total2Cams.
	 */
	private RelativeLayout mCamerView4in1Layout_RL[] = new RelativeLayout[4];
	private RelativeLayout mCamerView2in1Layout_RL[] = new RelativeLayout[2];
	private ImageView mCamerView4in1[] = new ImageView[4];
	private ImageView mCamerView2in1[] = new ImageView[2];
	private ImageView mCamerNotFound4in1[] = new ImageView[4];
	/**
	 * Static, so the per-cell "not found" state outlives a single activity instance and is shared
	 * by all instances.
	 */
	private static boolean mCamerNotFound4in1flag[] = new boolean[4];
	private static boolean mCamerNotFound4in1tempflag[] = new boolean[4];
	private TextView mCameraSsidText;
	private TextView mCameraSsidText2in1_1;
	private TextView mCameraSsidText2in1_2;
	private LinearLayout mCamViewLL2In1;
	private TextView mCameraSsidText4in1_1;
	private TextView mCameraSsidText4in1_2;
	private TextView mCameraSsidText4in1_3;
	private TextView mCameraSsidText4in1_4;
	private LinearLayout mllCtrl_4in1;
	private RelativeLayout mCamer4in1SsidLayout1;
	private RelativeLayout mCamer4in1SsidLayout2;
	private LinearLayout mCamer2in1SsidLayout1, mCamer2in1SsidLayout2;
	private LinearLayout mCamerView4in1ParentLayout;
	private LinearLayout mCamerView4in1Layout;
	private int mCamerView4in1width;
	private int mCamerView4in1height;
	private ProgressBar mProgressBar4in1_1;
	private ProgressBar mProgressBar2in1_1;
	private ProgressBar mProgressBar4in1_2;
	private ProgressBar mProgressBar2in1_2;
	private ProgressBar mProgressBar4in1_3;
	private ProgressBar mProgressBar4in1_4;
	private int streamMode;
	private byte[] pcm16Array;
	private byte[] getArray;
	/**
	 * Static frame buffer shared by all instances; it is not tied to one activity's lifetime.
	 */
	private static byte[][] rgb888Array;
	AudioTrack track;
	private int inverter;
	private int inverter4in1;
	private int inverter4in1temp;
	private static boolean mScreenButton_ProgressbBarFlag = false;

	private static String mModelType;
	private static final String mModelTypeU40 = "U40";
	private static final String mModelTypeR30 = "R30";
	private static final String mModelTypeR40 = "R40";
	private static final String mModelTypeR50 = "R50";
	private static final String mModelTypeR60 = "R60";
	private static final String mModelTypeC120 = "C120";
	private static final String mModelTypeC200 = "C200";
	private static final String mModelTypeU40J = "U40J";
	private static final String mModelTypeU30 = "U30";
	private static final String mModelTypeUR30 = "U30R";
	private static final String mPnU30 = "A02";
	private static final String mPnU30_A08 = "A08";
	private static final String mPnCarCam = "A03";
	Camera camrea_stationtemp;

	/**
	 * Static, so it is true only until it is first cleared in this process, not once per activity
	 * instance.
	 */
	private static boolean firstEntryFlag = true;

	private int mVideoStatu = 0;
	private int mLoopRecStatu = 0;
	private int mAudioStatu = 0;
	private int mMuteStatu = 0;
	private int time_timer = 0;
	private int time_timer_temp = 0;

	private PhoneMainActivity mPhoneMainActivity;
	private boolean loadCameraStatu = true;
	private boolean loadCameraStatu4in1 = true;
	private boolean startRecord = false;
	private CarCamcorderGeneralSetting carCamGenSet;
	/**
	 * 65536 bytes is 64 KiB.
	 */
	static int BUF_SIZE_CAM = 65536;
	private boolean ignoreCameraStatu;

	static boolean bGoPlay = false;
	private boolean receiveBroadcast; // from phone broadcast.
	/**
	 * Default stream size of 432x240, which goes with the WQVGA request string below.
	 */
	int streamWidth = 432;
	int streamHeight = 240;
	/**
	 * Request bodies that pick the stream resolution; the tag text is sent as is and must keep
	 * this exact form.
	 */
	final String WQVGA_STREAM = "<STREAM>RTP_H264_WQVGA</STREAM>";
	final String WVGA_STREAM = "<STREAM>RTP_H264_WVGA</STREAM>";
	private String strEventShow = "";
	private int cloudErrorCode = 0;
	private boolean isSearch;
	private boolean isFirstEnterRecordTimer = false;
	private boolean isRecordOver30MinFlag = false;
	private boolean isClickVideo;
	private boolean isClickLoopRec;
	private boolean isClickLoopRecStop;
	private boolean isClickVideoStop;
	private boolean isClickCamera;
	private boolean isKeyBack;
	private boolean isLadscape;
	private Dialog dialogWarnMessage;
	private boolean isShowingActivity;
	private boolean isICSorHigher = false;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock wakeLock;
	private SoundPool soundPool = null;
	private boolean bSndLoadedRecord = false;
	private int Sd;
	private int sndIdRecord;
	private boolean isScanByApp = false;
	private APModeInfo2 apModeInfo;
	private Timer mjpeggetframetimer;
	private boolean isFinderWorking = false;
	private boolean isApplyRefresh = true;
	private boolean startCamera;
	
	
	private boolean readyReceive;
	private int cameraLoadingTime = 6000;
	/**
	 * Timeout in milliseconds, 10 s; cameraLoadingTime above is 6 s.
	 */
	private int autoSeachCameraTime = 10000;
	private Timer timer, timerConnect, timerConnect2; 
	private GoCloudInfo goCloudStatusInfo;
	private BaseResponse mBaseResponse;

	private static boolean startAudio = false;
	private boolean isStreamChangeflag = true;
	private Timer remainStroageSpaceTimer, remainStroageSpaceTimer4in1;
	private boolean isDevDefaultLandScapeMode = false;
	private boolean isGoQuadView = false;

	private int rotate = 0;
	private int recording;
	private int loop;
	private int audio;
	private int mute;
	private boolean b4in1 = false;

	private boolean breverser_flag = false;
	private boolean breverser4in1temp_flag = false;
	private boolean notAllowOrientation = false;
	private static int mFwVernum;
	private Timer cameraStatusTimer, cameraStatus4in1Timer;
	private static String mFwVer;
	private int curCfgCameraIdx;
	private int cfgOKCameraIdx;

	private Bitmap[] bitmap4in1 = new Bitmap[4];
	private int cur4in1 = 0;
	private static int cur4in1_Sel = 0;
	private static int cur4in1_SelTemp = 0;
	private static boolean[] cur4in1_InverseFlag = new boolean[4];

	/**
	 * Selects the decode path for the whole process, not just this activity instance, because the
	 * field is static.
	 */
	private static boolean bH264Path = true; // h.264 : true, mjpeg path : false

	private int current4in1_Index = 0;
	private int totalCams = 4, total2Cams = 2;
	static boolean bFromPreviewflag = false;

	/**
	 * Index tables over the four quad-view cells; each is a permutation of 0..3, so every cell
	 * maps to exactly one other cell.
	 */
	int[] map4in1_R1 = { 1, 3, 0, 2 };
	/**
	 * Inverse direction of map4in1_R1: composing the two returns each index to itself, for example
	 * R1[0] = 1 and R3[1] = 0.
	 */
	int[] map4in1_R3 = { 2, 0, 3, 1 };

	private boolean isPressAudio = false;
	private boolean isPressAudioStop = false;
	private int isPressAudioCount = 0;
	private int isPressAudioStopCount = 0;
	private boolean isPressMute = false;
	private boolean isPressMuteStop = false;
	private int isPressMuteCount = 0;
	private int isPressMuteStopCount = 0;

	private boolean isPressVideo = false;
	private boolean isPressVideoStop = false;
	private int isPressVideoCount = 0;
	private int isPressVideoStopCount = 0;
	private boolean isPressLoop = false;
	private boolean isPressLoopStop = false;
	private int isPressLoopCount = 0;
	private int isPressLoopStopCount = 0;
	private boolean isPressInvert = false;
	private boolean isPressInvertStop = false;
	private int isPressInvertCount = 0;
	private int isPressInvertStopCount = 0;
	private CameraStatus mCameraStatus;

	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;

	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCamera4in1Task;
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCamera4in1OnlyOneTask;

	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatus4in1Task;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mStartStream;
	
	//refresh
	private SmartPhoneAsyncTask<Void, Void, Object> mScanAPAndRescanTask;
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private SmartPhoneRunnable refreshCameraListRunnable;
	private SmartPhoneRunnable receiveCameraListRunnable;
	
	private static final int I_FRAME = 0;
	private static final int P_FRAME = 1;

	private WifiReceiver receiverWifi;
	private WifiInfo wifiInfo;
	private WifiManager wifiManager;
	private static CecFFMPEG ntilCodec;
	private static String mPnVer;
	private Timer ap2Stationtimer;
	APList apScanList;
	APList apRescan;

	private LoginResponse mLoginResponse;

	private SmartPhoneAsyncTask<Void, Integer, Void> mStart2in1TcpStream;
	private SmartPhoneAsyncTask<Void, Integer, Void> mStart4in1TcpStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartH264Stream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mCameraStatus4in1Task_2;
	private int JD_count = 0;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mAP2StationTask;
	private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
	private String cameraRSSI;
	private String cameraBattery;
	private Timer longTimer;
	private TextView carCamSysTime;
	private String cameraRemainingTime;
	private String cameraRecordingTime;
	private Timer carCamSystimer, cameraRecordTimer;
	private int timeRemain;
	private Camera camera2;
	private CameraTimeSetting timeSetting;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	FileOutputStream FOS;
	private String SAVEFILE_PATH;
	
	private String SAVEFILE_AllPATH;
	private long timeStartFinder;
	long startTime;
	/**
	 * Defaults to stereo playback for streamed audio.
	 */
	int nStreamingAudioChannels = 2;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mGetAP2StationStatusTask;
	private SmartPhoneAsyncTask<Void, Void, GoCloudInfo> mGetGoCloudStatusTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	String AP2StationPassword = "";
	int mAP2StationStatusCount = 0;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	
	private int cntGetCameraStatusFail = 0;
	 AudioRecord audio_recorder = null;
	boolean firstenter4invertflag = false;
	boolean previewIsRecordingstatus = false;
	
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;

	private InputMethodManager imm;
	private WindowManager mWm;
	private WindowOrientationService mWindowOrientationService;
	MemoryStatus memorystatus;
	private int screenWidth;
	private int screenHeight;
	private int videoRevolution;
	private int zoomType;

	/**
	 * Frame delays in milliseconds; 1000/30 rounds down to 33, 1000/15 to 66, 1000/10 is 100,
	 * 1000/5 is 200.
	 */
	final int SLEEP_FPS30 = 33;
	final int SLEEP_FPS15 = 66;
	final int SLEEP_FPS10 = 100;
	final int SLEEP_FPS05 = 200;
	final int VBuf_MAXNUM = 3;

	/**
	 * 104857600 bytes is 100 MiB.
	 */
	final int minReserveStorageSpace = 104857600;
	/**
	 * 20971520 bytes is 20 MiB.
	 */
	final int minForPhotoReserveStorageSpace = 20971520;

	/**
	 * Each Condition is bound to the lock that created it, so await and signal on notRead must be
	 * done while holding lock, and on notWrite while holding lock2.
	 */
	final Lock lock = new ReentrantLock();
	final Condition notRead = lock.newCondition();

	final Lock lock2 = new ReentrantLock();
	final Condition notWrite = lock2.newCondition();
	
	/**
	 * Sets receiveBroadcast before it checks the dialog, so the flag is recorded even when
	 * handling is skipped while a dialog is showing.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("ModaLog", "Debuglog: callAutoLoginCameraApi broadcastReceiver onReceive");
			receiveBroadcast = true;
			// Only handle the broadcast when no dialog is on screen
			if (null != dialog) {
				if (!dialog.isShowing()) {
					dealWithReceiver_2();
				}
			} else {
				dealWithReceiver_2();
			}
		}
	};

	/**
	 * Aspect ratios used for scaling the preview: 16:9 is about 1.778, 4:3 is about 1.333, and 1.8
	 * and 1.7666667 (53/30) lie on either side of 16:9.
	 */
	private static final float IAMGESCALE2 = (float) (16.0 / 9.0);
	private static final float IMAGESCALE1 = (float) (4.0 / 3.0);
	private static final float IAMGESCALE3 = 1.8F;
	private static final float IAMGESCALE4 = 1.7666667F;
}

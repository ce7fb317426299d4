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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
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
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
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
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.pojo.CxxGeneralSetting;
import com.Dalritor.smartphone.pojo.ErrorResponse;
import com.Dalritor.smartphone.pojo.GoCloudInfo;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.rtsp.PCMU;
import com.Dalritor.smartphone.rtsp.RTPPacket;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.rtsp.RTSPClient.OnRTPReceiveDataListener;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.service.WindowOrientationService;
import com.Dalritor.smartphone.service.WindowOrientationService.OnOrientationChangeListener;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.DateUtil;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.MemoryStatus;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.ButtonUtils;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PreviewQuadviewActivity", "onCreate");

		getScreenSizeandDensity();
		isTablet(PreviewQuadviewActivity.this);
		
		isICSorHigher = SmartphoneUtil.isOSVerICSorHigher();
		// This static flag marks entry from preview. onResume reads it when choosing the
		// multi-camera path.
		bFromPreviewflag = true;

		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mWindowOrientationService = mSmartphoneApplication.getWindowOrientationService();

		
		// Saved media goes under the external storage DCIM folder, in a subfolder named by the
		// mediafolder_label string.
		SAVEFILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/"
				+ getResources().getString(R.string.mediafolder_label);

		mFwVer = mSmartphoneApplication.getFwVersion();
		mModelType = mSmartphoneApplication.getModel();
		mPnVer = mSmartphoneApplication.getPn();
		firstenter4invertflag = true;

		// The static camera lists and the selection index are reset only on the first entry. Later
		// instances reuse whatever earlier ones left behind.
		if (mSmartphoneApplication.getFirst2QuadView()) {
			cur4in1_Sel= 0;
			cur4in1_SelTemp = 0;

			mCameraListtemp = null;
			mCameraList = null;
			mCfgCameraList = null;
			mCameraList4in1Status = null;
			if (rgb888Array != null) {
				rgb888Array = null;
			}
			// Each of the 4 slots holds 720*432 = 311040 bytes. The array is static, so it
			// outlives this activity and is rebuilt only on the first entry into quad view.
			int dim_array[]={4, 720*432};
			rgb888Array = (byte[][]) Array.newInstance(byte.class, dim_array);

			Log.d("ModaLog", "PreviewQuadviewActivity onCreate() getFirst2QuadView:"+mSmartphoneApplication.getFirst2QuadView());
			// The flag is cleared right away, so any later onCreate keeps the shared static state
			// instead of wiping it.
			mSmartphoneApplication.setFirst2QuadView(false);
		}
		
		Log.i("ModaLog", "PreviewQuadviewActivity onCreate() bFromPreviewflag:"+bFromPreviewflag);		
        ntilCodec = mSmartphoneApplication.getFFMPEGObject();
		
		matrix = new Matrix();
		mCameraService = mSmartphoneApplication.getCameraService();
		this.imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();

		isLadscape = false;
		isStreaming = false;

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ModaLog", "PreviewQuadviewActivity onResume Start");

		bSndLoadedRecord = false;

		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool sp, int sampleId, int status) {
				Log.d("SoundPool", "soundPool:"+sp+", sampleId:"+sampleId+", status:"+status);
				// The load callback can fire for any sample in the pool. Only the record sample
				// marks the sound as ready and passes the pool to the application.
				if (sampleId == sndIdRecord) {
					bSndLoadedRecord = true;

					// Save the instance variables of Application
					mSmartphoneApplication.setSoundPoolAndRecordSoundId(soundPool, sndIdRecord);
				}
			}
		});

		// sndIdRecord is set only after the listener is registered. The callback compares against
		// this field, so it must hold the id returned by load.
		sndIdRecord = soundPool.load(this, R.raw.record, 1);
		Log.d("SoundPool", "soundPool:"+soundPool+", sndIdRecord:"+sndIdRecord);		
		
		if (mCameraList4in1Status != null) {
			Log.d("ModaLog", "PreviewQuadviewActivity: mCameraList4in1Status.size():" + mCameraList4in1Status.size()
					+ ",mCameraList4in1Status:" + mCameraList4in1Status);
			// More than 2 cameras selects the 4in1 layout. Two or fewer, or no status list at all,
			// selects the 2in1 layout.
			if (mCameraList4in1Status.size() >2) {
				setUpView(false);// 4in1	
			}
			else {
				setUpView(true);//2in1
			}
		} else {
			setUpView(true);
		}
		
		if (mSmartphoneApplication.getH264Path()) {
			bH264Path = true;
		}
		else {
			bH264Path = false;
		}		

		isShowingActivity = true;
		notAllowOrientation = false;

		mCamera = mSmartphoneApplication.getCamera();
		// The inverse flags are static, so they are cleared only once per process, not on every
		// resume.
		if(firstEntryFlag == true)
		{
			for(int i = 0;i<4;i++)
			{
				cur4in1_InverseFlag[i] = false;
			}
			firstEntryFlag = false;
		}

		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A new wake lock is created and acquired on each resume, keeping the screen on while
		// previewing.
		wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass()
				.getCanonicalName());
		wakeLock.acquire();

		mCamer = mSmartphoneApplication.getCamera();
		if(mCameraList4in1Status!=null)
		{
			if(mCameraList!=null)
				mCameraList.clear();
			for(Camera mCameraListTemp : mCameraList4in1Status)
			{
			         mCameraList.add(mCameraListTemp);
			}
			Log.i("ModaLog", "PreviewQuadviewActivity: mCameraList="+mCameraList+",mCameraList4in1Status="+mCameraList4in1Status);
		}
		else{
			mCameraList = mCameraService.getCameraList(false);
			Log.i("ModaLog", "PreviewQuadviewActivity: mCameraList="+mCameraList);
		}

		// Controls start disabled and are enabled again by later status handling.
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

		mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
		mRecordButton.setBackgroundResource(R.drawable.btn_bg_video);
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
		
		loadCameraStatu = true;
		loadCameraStatu4in1 = true;
		cntGetCameraStatusFail = 0;
		timer = new Timer();

		setCameraView();

		// A null or empty camera list means single-camera preview. A b4in1 value of true covers
		// both the 2in1 and the 4in1 views.
		if(mCameraList == null || (mCameraList.size() == 0))
		{
			b4in1 = false;
		}
		else
		{
			b4in1 = true;
		    // More than 2 cameras streams as 4in1. One or two cameras stream as 2in1.
		    if(mCameraList.size() >2)//4in1
		    {
                is4in1TcpStreamFlag = true;
                is2in1TcpStreamFlag = false;
		    }
		    else//2in1
			{
		    	is4in1TcpStreamFlag = false;
		    	is2in1TcpStreamFlag = true;
			}
		}	
		Log.e("ModaLog", "PreviewQuadviewActivity onResume QuadView Info >>> b4in1="+b4in1+",isTcpStreamFlag="+isTcpStreamFlag+",is4in1TcpStreamFlag="+is4in1TcpStreamFlag+",is2in1TcpStreamFlag="+is2in1TcpStreamFlag+",cur4in1_Sel:"+cur4in1_Sel);
		Log.e("ModaLog", "PreviewQuadviewActivity onResume mCameraList="+mCameraList+" mCameraList.size()="+(mCameraList != null ? mCameraList.size() : 0));
		
		if(b4in1)
	    {  			
	    	// With exactly one camera, the screen button is clicked and onResume returns early.
	    	// That skips the selection, the layout and the orientation listener set up below.
	    	if(mCameraList4in1Status.size()==1 && bFromPreviewflag)//1in1
	    	{
	    		mScreenButton.performClick();
	    		return;
	    	}
	    	else if (mCameraList4in1Status.size()!=1 && bFromPreviewflag)
	        {
		       setQuadViewStreamChange2Mjpeg();
		       if (mCameraList4in1Status.size()>2 && mQuadView4in1SaveButton != null)
		       {
		    	   mQuadView4in1SaveButton.setVisibility(View.VISIBLE);
		       }
		       else
		       {
		         if (mQuadViewSaveButton != null)
		        	 mQuadViewSaveButton.setVisibility(View.VISIBLE);
		       }	       
		     
	        }
	    	else
	    	{
	    	   if (mCameraList4in1Status.size()>2 && mQuadView4in1SaveButton != null)
		       {	    		
		    	   mQuadView4in1SaveButton.setVisibility(View.VISIBLE);
		       }
		       else
		       {
		         if (mQuadViewSaveButton != null)
		        	 mQuadViewSaveButton.setVisibility(View.VISIBLE);
		       }		        

			    // The 4in1 status timer is created only once and task 5 is scheduled with it. Task
			    // 6 is scheduled on every resume.
			    if (null == cameraStatus4in1Timer)
			    {
			        cameraStatus4in1Timer = new Timer();
				    setTimerTask(5, 2000);
			    }
			    setTimerTask(6, 1000);
			    
		    }
	    	// The selected slot is the first camera whose name matches the current camera. If none
	    	// matches, the previous static index is kept.
	    	for(int i = 0;i< mCameraList4in1Status.size();i++)
		    {
		    	if(mCameraList4in1Status.get(i).getName().equals(mCamer.getName()))
		    	{
		    		cur4in1_Sel = i;
		    		break;
		    	}
		    	
		    }
	    	// The 2in1 layout is set before the shared UI settings and the highlight below.
	    	if (mCameraList4in1Status.size() <= 2)
	    	{
	    		Log.d("ModaLog", "PreviewQuadviewActivity onresume setQuadView2in1Layout");
	    	    setQuadView2in1Layout();
	    	}
	    	

		    mBarPower.setVisibility(View.INVISIBLE);
		    mRecordLayout.setVisibility(View.GONE);
		    mZoomLayout.setVisibility(View.INVISIBLE);
		    
		    setQuadViewNewUISetting();
		    
        	// Highlights the selected slot. The index must be within the layout array for the
        	// current mode.
        	if (mCameraList4in1Status.size() <= 2)
        	{
        		DisplayCamerView2in1Layout_RL(cur4in1_Sel);
        	}
        	else
        	{
        		DisplayCamerView4in1Layout_RL(cur4in1_Sel);
        	}
	    }
		else
		{ 
	      // Single-camera path: starts the camera status timer and switches the screen through the
	      // button's click handler.
	      cameraStatusTimer = new Timer();
		  setTimerTask(2, 1000);
		  mScreenButton.performClick();
		}
		
		mWindowOrientationService.setOnOrientationChangeListener(new OnOrientationChangeListener() {

			@Override
			public void onOrientationChanged(int o) {

				isDevDefaultLandScapeMode = isDevDefaultScreenOrientationLandScape();
				
				if (isDevDefaultLandScapeMode) {
					changeTabletOrientationIndexAsNormalUsed(o);

				} else {// mobile

					// rotate is updated only outside 2in1 mode.
					if (!is2in1TcpStreamFlag)// only 4in1 mode to do
						rotate = o;

				}
				
				// Orientation UI changes are skipped while the screen button progress flag is set,
				// while orientation is disallowed, or in 2in1 mode.
				if (!mScreenButton_ProgressbBarFlag && !notAllowOrientation
						&& !is2in1TcpStreamFlag) {

					Log.i("ModaLog", "PreviewQuadviewActivity rotation:" + o
							+ ", b4in1=" + b4in1 + ",Before is Ladscape="
							+ isLadscape + ", cur4in1_Sel=" + cur4in1_Sel
							+ ", isDevDefaultLandScapeMode="
							+ isDevDefaultLandScapeMode + ", is2in1TcpStreamFlag="
							+ is2in1TcpStreamFlag + " is4in1TcpStreamFlag="
							+ is4in1TcpStreamFlag);

					// The selection rectangle is redrawn only in multi-camera view.
					if (b4in1) {
						drawQuadViewSelectedRectUI(o);
					}				    

					mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

					if (isDevDefaultLandScapeMode) {// for tablet
						doTabletOrientationUI(o);
					} else {// for other land mobile
						doMobileOrientationUI(o);
					}

				}
			}
		});

		Log.e("ModaLog", "Debuglog: ==onResume End==");
	}	
	    /**
	     * Clears the highlight on all 4 panes, then highlights cur. The method expects 4 layouts
	     * and cur in 0..3.
	     */
	    private void DisplayCamerView4in1Layout_RL(int cur)
	    {
	    	for (int i=0;i<4;i++)
	    	{
	    		mCamerView4in1Layout_RL[i].setBackgroundColor(getResources().getColor(R.color.rect_unselected));
	    	}
	    	mCamerView4in1Layout_RL[cur].setBackgroundColor(getResources().getColor(R.color.rect_selected));    
	    }
	    
	    /**
	     * Same as the 4in1 version for 2 panes. cur must be 0 or 1.
	     */
	    private void DisplayCamerView2in1Layout_RL(int cur)
	    {
	    	for (int i=0;i<2;i++)
	    	{
	    		mCamerView2in1Layout_RL[i].setBackgroundColor(getResources().getColor(R.color.rect_unselected));
	    	}
	    	mCamerView2in1Layout_RL[cur].setBackgroundColor(getResources().getColor(R.color.rect_selected));
	    }

	/**
	 * Inflates either the 2in1 or the 4in1 layout, rebinds every view field to the new layout and
	 * installs all click handlers. It must run again whenever the layout changes, because every
	 * findViewById result belongs to the content view set here.
	 */
	private void setUpView(boolean b2in1) {
		Log.d("ModaLog", "PreviewQuadviewActivity: setUpView b2in1:" + b2in1);
		// The save toggle fields are dropped first so that only the toggle belonging to the newly
		// inflated layout is non-null afterwards.
		if (mQuadViewSaveButton != null) {
			mQuadViewSaveButton = null;
		}
		if (mQuadView4in1SaveButton != null) {
			mQuadView4in1SaveButton = null;
		}
		if (b2in1) {
			setContentView(R.layout.page_preview_quadview);
			mQuadViewSaveButton = (ToggleButton) findViewById(R.id.PagePreview_quadview_save_2in1);
			mQuadViewSaveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// at least 100 MB of free storage is needed to start recording
					if (MemoryStatus.getAvailableExternalMemorySize() < 104857600L
							&& !mSmartphoneApplication.get4in1Record2MobileState()) {
						// Undo the toggle's own checked state, because no recording was started.
						if (mQuadViewSaveButton.isChecked()) {
							mQuadViewSaveButton.setChecked(false);
						}
						MyToast.makeText(PreviewQuadviewActivity.this,
								getString(R.string.ID_NotEnoughStorage),
								Toast.LENGTH_SHORT).show();
					} else {
						// The record sound plays on both start and stop, but only once the sound
						// has been loaded.
						if (bSndLoadedRecord) {
							soundPool.play(sndIdRecord, 1f, 1f, 1, 0, 1f);
							Log.e("soundPool", "Played record sound");
						}
						if (mQuadViewSaveButton.isChecked()) {
							startTime = System.currentTimeMillis();
							// One frame per camera in the status list, so the recorder is
							// initialised for as many tiles as are currently streaming.
							numOfFrame = mCameraList4in1Status.size();
							// The output path has to be set before the codec is initialised,
							// because SAVEFILE_PATH is what the success toast reports later.
							setSaveVideo2Filepath();
							ntilCodec.CFFMPEGSaveFrameInitial4in1(streamWidth,
									streamHeight,
									numOfFrame,
									startTime);
							// The application-wide flag marks that a recording is in progress.
							// Other handlers (home, tile taps) check it to stop the recording
							// before leaving.
							mSmartphoneApplication.set4in1Record2MobileState(true);
							// Timers are only created when none exists, so a repeated start does
							// not stack a second set of periodic tasks.
							if (cameraRecordTimer == null) {
								cameraRecordTimer = new Timer();
								isFirstEnterRecordTimer = true;
								// Task 8 repeats every 1000 ms alongside the storage task 100
								// every 5000 ms. The 4in1 layout uses task 101 with its own timer
								// instead.
								setTimerTask(8, 1000);

								remainStroageSpaceTimer = new Timer();
								setTimerTask(100, 5000);
							}
							Log.i("ModaLog", "PreviewQuadviewActivity: mQuadViewSaveButton.isChecked()="
									+ mQuadViewSaveButton.isChecked() + " numOfFrame=" + numOfFrame);
						} else {
							// Stop sequence: the storage timer is cancelled, then the recording
							// flag is cleared, then the record timer is cancelled, and only after
							// that are frame saving and the file closed.
							if (remainStroageSpaceTimer != null) {
								remainStroageSpaceTimer.cancel();
								remainStroageSpaceTimer = null;
							}
							mSmartphoneApplication.set4in1Record2MobileState(false);
							if (cameraRecordTimer != null) {
								cameraRecordTimer.cancel();
								cameraRecordTimer = null;
							}
							// This one-second pause runs on the UI thread and separates cancelling
							// the timers from the codec stop call that follows.
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ntilCodec.CFFMPEGStopSaveFrame4in1();
							MyToast.makeText(PreviewQuadviewActivity.this,
									getString(R.string.ID_FileSaveOK) + "\n(" + SAVEFILE_PATH + ")",
									Toast.LENGTH_LONG).show();

							// The finished file is registered with the gallery under the name the
							// application holds for the 4in1 recording.
							updateGallery(mSmartphoneApplication.getVideo2Phone4in1FilePathName());
							// The button background is restored to match the grid: two or fewer
							// cameras use the 2in1 artwork, otherwise the 4in1 artwork.
							if (mCameraList4in1Status.size() <= 2) {
								mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_bg_2in1_save);
							} else {
								mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_bg_4in1_save);
							}
							Log.i("ModaLog", "PreviewQuadviewActivity: mQuadViewSaveButton.isChecked()="
									+ mQuadViewSaveButton.isChecked());
						}
						Log.i("ModaLog", "PreviewQuadviewActivity: numOfFrame=" + numOfFrame
								+ " mQuadViewSaveButton mCameraList4in1Status.size()=" + mCameraList4in1Status.size());
					}
				}
			});
		} else {
			// The 4in1 branch mirrors the 2in1 save logic. Its differences are that it uses its
			// own storage timer (task 101) and always restores the 4in1 background.
			setContentView(R.layout.page_preview_quadview4in1);
			mQuadView4in1SaveButton = (ToggleButton) findViewById(R.id.PagePreview_quadview_save_4in1);
			mQuadView4in1SaveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// at least 100 MB of free storage is needed to start recording
					if (MemoryStatus.getAvailableExternalMemorySize() < 104857600L
							&& !mSmartphoneApplication.get4in1Record2MobileState()) {
						if (mQuadView4in1SaveButton.isChecked()) {
							mQuadView4in1SaveButton.setChecked(false);
						}
						MyToast.makeText(PreviewQuadviewActivity.this,
								getString(R.string.ID_NotEnoughStorage),
								Toast.LENGTH_SHORT).show();
					} else {
						if (bSndLoadedRecord) {
							soundPool.play(sndIdRecord, 1f, 1f, 1, 0, 1f);
							Log.e("soundPool", "Played record sound");
						}
						if (mQuadView4in1SaveButton.isChecked()) {
							startTime = System.currentTimeMillis();
							numOfFrame = mCameraList4in1Status.size();
							setSaveVideo2Filepath();
							ntilCodec.CFFMPEGSaveFrameInitial4in1(streamWidth,
									streamHeight,
									numOfFrame,
									startTime);
							mSmartphoneApplication.set4in1Record2MobileState(true);
							if (cameraRecordTimer == null) {
								cameraRecordTimer = new Timer();
								isFirstEnterRecordTimer = true;
								setTimerTask(8, 1000);

								remainStroageSpaceTimer4in1 = new Timer();
								setTimerTask(101, 5000);
							}
							Log.i("ModaLog", "PreviewQuadviewActivity: mQuadView4in1SaveButton.isChecked()="
									+ mQuadView4in1SaveButton.isChecked());
						} else {
							if (remainStroageSpaceTimer4in1 != null) {
								remainStroageSpaceTimer4in1.cancel();
								remainStroageSpaceTimer4in1 = null;
							}
							mSmartphoneApplication.set4in1Record2MobileState(false);
							if (cameraRecordTimer != null) {
								cameraRecordTimer.cancel();
								cameraRecordTimer = null;
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ntilCodec.CFFMPEGStopSaveFrame4in1();
							MyToast.makeText(PreviewQuadviewActivity.this,
									getString(R.string.ID_FileSaveOK) + "\n(" + SAVEFILE_PATH + ")",
									Toast.LENGTH_LONG).show();

							updateGallery(mSmartphoneApplication.getVideo2Phone4in1FilePathName());
							mQuadView4in1SaveButton.setBackgroundResource(R.drawable.btn_bg_4in1_save);
							Log.i("ModaLog", "PreviewQuadviewActivity: mQuadView4in1SaveButton.isChecked()="
									+ mQuadView4in1SaveButton.isChecked());
						}
						Log.i("ModaLog", "PreviewQuadviewActivity >>> b4in1: numOfFrame=" + numOfFrame
								+ " mQuadView4in1SaveButton mCameraList4in1Status.size()=" + mCameraList4in1Status.size());
					}
				}
			});
		}
		mHomeBtn = (Button) findViewById(R.id.view_cam_return);
		mHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving for home finalizes any active recording first, so the file is not left
				// open.
				if (mSmartphoneApplication.get4in1Record2MobileState()) {
					stopQuadViewRecordingHandle();
				}
				dismissAllCamerasBack2HomePage();
			}
		});
		// zoomType 0 means no long-press zoom is in progress. The long-press handlers set it to -1
		// (T button) or 1 (W button).
		zoomType = 0;
		mCamerView = (ImageView) findViewById(R.id.PagePreview_CamerView);
		// These arrays are indexed 0..3 for the 4in1 grid and 0..1 for the 2in1 grid, matching the
		// per-cell layout ids.
		mCamerView4in1[0] = (ImageView) findViewById(R.id.PagePreview_CamerView4in1_1);
		mCamerView4in1[1] = (ImageView) findViewById(R.id.PagePreview_CamerView4in1_2);
		mCamerView4in1[2] = (ImageView) findViewById(R.id.PagePreview_CamerView4in1_3);
		mCamerView4in1[3] = (ImageView) findViewById(R.id.PagePreview_CamerView4in1_4);
		mCamerView2in1[0] = (ImageView) findViewById(R.id.PagePreview_CamerView2in1_1);
		mCamerView2in1[1] = (ImageView) findViewById(R.id.PagePreview_CamerView2in1_2);
		mCamerNotFound4in1[0] = (ImageView) findViewById(R.id.PagePreview_CamerNotFound4in1_1);
		mCamerNotFound4in1[1] = (ImageView) findViewById(R.id.PagePreview_CamerNotFound4in1_2);
		mCamerNotFound4in1[2] = (ImageView) findViewById(R.id.PagePreview_CamerNotFound4in1_3);
		mCamerNotFound4in1[3] = (ImageView) findViewById(R.id.PagePreview_CamerNotFound4in1_4);
		mRecordLayout = (RelativeLayout) findViewById(R.id.PagePreview_RelativeRecorderLayout);
		mVideoRevolutionText = (TextView) findViewById(R.id.PagePreview_VideoRevolution);
		mZoomLayout = (LinearLayout) findViewById(R.id.PagePreview_ZoomLayout);
		mCamViewLL = (LinearLayout) findViewById(R.id.ll_CamView);
		mCamViewLL2In1 = (LinearLayout) findViewById(R.id.ll_CamView_2in1);
		ViewTreeObserver vto0 = mCamViewLL.getViewTreeObserver();
		vto0.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the height is computed once, after the first
				// layout, when getWidth() is known. Without the removal, setLayoutParams would
				// trigger it again on every layout pass.
				mCamViewLL.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int bmpW = 432, bmpH = 240;
				LinearLayout.LayoutParams params2in1 = (LinearLayout.LayoutParams) mCamViewLL2In1.getLayoutParams();
				// The 2in1 area holds two 432x240 tiles stacked vertically, each with a 4 px
				// border. With integer arithmetic, a width of 436 gives ((436-4)*240/432+4)*2 =
				// (240+4)*2 = 488 px.
				params2in1.height = ((mCamViewLL2In1.getWidth() - 4) * bmpH / bmpW + 4) * 2;
				Log.i("ModaLog", "2in1, w:" + bmpW + ", h:" + bmpH + ", W:" + mCamViewLL2In1.getWidth() + ", H:" + params2in1.height);
				mCamViewLL2In1.setLayoutParams(params2in1);
			}
		});
		mCamerViewParentLayout = (LinearLayout) findViewById(R.id.PagePreview_CamerViewParentLayout);
		mCamerView4in1ParentLayout = (LinearLayout) findViewById(R.id.PagePreview_CamerView4in1ParentLayout);
		mCamerView2in1ParentLayout = (LinearLayout) findViewById(R.id.PagePreview_CamerView2in1ParentLayout);
		mCamerViewLayout = (RelativeLayout) findViewById(R.id.PagePreview_CamerViewLayout);
		mCamerView4in1Layout = (LinearLayout) findViewById(R.id.PagePreview_CamerView4in1Layout);
		mCamer4in1SsidLayout1 = (RelativeLayout) findViewById(R.id.PagePreview_RelativeSsidLayout1);
		mCamer4in1SsidLayout2 = (RelativeLayout) findViewById(R.id.PagePreview_RelativeSsidLayout2);
		mCamer2in1SsidLayout1 = (LinearLayout) findViewById(R.id.PagePreview_SsidLayout2in1_1);
		mCamer2in1SsidLayout2 = (LinearLayout) findViewById(R.id.PagePreview_SsidLayout2in1_2);
		mCamerView4in1Layout_RL[0] = (RelativeLayout) findViewById(R.id.PagePreview_CamerView4in1Layout_1);
		mCamerView4in1Layout_RL[1] = (RelativeLayout) findViewById(R.id.PagePreview_CamerView4in1Layout_2);
		mCamerView4in1Layout_RL[2] = (RelativeLayout) findViewById(R.id.PagePreview_CamerView4in1Layout_3);
		mCamerView4in1Layout_RL[3] = (RelativeLayout) findViewById(R.id.PagePreview_CamerView4in1Layout_4);
		mCamerView2in1Layout_RL[0] = (RelativeLayout) findViewById(R.id.PagePreview_CamerView2in1Layout_1);
		mCamerView2in1Layout_RL[1] = (RelativeLayout) findViewById(R.id.PagePreview_CamerView2in1Layout_2);
		mBarRecordLight = (ImageView) findViewById(R.id.PagePreview_BarRecorder_Light);
		mBarRecordMode = (ImageView) findViewById(R.id.PagePreview_Mode);
		mBarZoomText = (TextView) findViewById(R.id.PagePreview_BarZoomText);
		mBarRecordingTime = (TextView) findViewById(R.id.PagePreview_BarRecorder_Time);
		mBarWifi = (ImageView) findViewById(R.id.PagePreview_BarWifi);
		mBarPower = (TextView) findViewById(R.id.PagePreview_BarPower);
		mCameraSsidText = (TextView) findViewById(R.id.PagePreview_U2_Ssid);
		mCameraSsidText4in1_1 = (TextView) findViewById(R.id.PagePreview_U2_Ssid1);
		mCameraSsidText4in1_2 = (TextView) findViewById(R.id.PagePreview_U2_Ssid2);
		mCameraSsidText4in1_3 = (TextView) findViewById(R.id.PagePreview_U2_Ssid3);
		mCameraSsidText4in1_4 = (TextView) findViewById(R.id.PagePreview_U2_Ssid4);
		mCameraSsidText2in1_1 = (TextView) findViewById(R.id.PagePreview_U2_Ssid2in1_1);
		mCameraSsidText2in1_2 = (TextView) findViewById(R.id.PagePreview_U2_Ssid2in1_2);
		carCamSysTime = (TextView) findViewById(R.id.PagePreview_CarCamSysTime);
		ViewTreeObserver vto = mCamerNotFound4in1[0].getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			// isFirst limits the image setup to a single call. The listener stays attached and
			// still records the measured size on every draw.
			boolean isFirst = true;

			@Override
			public boolean onPreDraw() {
				mCamerView4in1height = mCamerView4in1[0].getMeasuredHeight();
				mCamerView4in1width = mCamerView4in1[0].getMeasuredWidth();
				// lay out the quad view images once, when the first cell has been measured
				if (mCamViewLL.getVisibility() == View.VISIBLE && isFirst
						&& mCamerView4in1width != 0 && mCamerView4in1height != 0) {
					isFirst = false;
					setQuadView4in1_2in1image();
					Log.i("ModaLog", "PreviewQuadviewActivity setQuadView4in1_2in1image OnPreDrawListener  mCamerView4in1height="
							+ mCamerView4in1height + " mCamerView4in1width=" + mCamerView4in1width);
				}
				// Returning true lets every frame draw normally; this listener only observes.
				return true;
			}
		});
		// Control buttons are looked up by model. C120 and C200 use the _Cxx control set. U30,
		// U30R, R30 and U40 share the default set with the other models, but only the last group
		// of models other than Cxx also binds the R40 mute toggle.
		if (!mSmartphoneApplication.getModel().equals("U30") && !mSmartphoneApplication.getModel().equals("U30R")
				&& !mSmartphoneApplication.getModel().equals("R30") && !mSmartphoneApplication.getModel().equals("U40")) {
			if (!mSmartphoneApplication.getModel().equals("C120") && !mSmartphoneApplication.getModel().equals("C200")) {
				mZoomTButton = (ItemButton) findViewById(R.id.PagePreview_Zoom_TButton);
				mZoomWButton = (ItemButton) findViewById(R.id.PagePreview_Zoom_WButton);
				mRecordButton = (Button) findViewById(R.id.PagePreview_CameraRecordButton);
				mCameraButton = (Button) findViewById(R.id.PagePreview_CameraButton);
				mReversionButton = (ToggleButton) findViewById(R.id.PagePreview_ReversionButton);
				mAudioButton = (Button) findViewById(R.id.PagePreview_AudioButton);
				mMuteButton = (Button) findViewById(R.id.PagePreview_MuteButton);
				// mMuteButtonR40 is only bound in this branch. Handlers later in the method
				// dereference it unconditionally.
				mMuteButtonR40 = (ToggleButton) findViewById(R.id.PagePreview_MuteButton_r40);
			} else {
				mZoomTButton = (ItemButton) findViewById(R.id.PagePreview_Zoom_TButton_Cxx);
				mZoomWButton = (ItemButton) findViewById(R.id.PagePreview_Zoom_WButton_Cxx);
				mRecordButton = (Button) findViewById(R.id.PagePreview_RecordButton_Cxx);
				mCameraButton = (Button) findViewById(R.id.PagePreview_CameraButton_Cxx);
				mReversionButton = (ToggleButton) findViewById(R.id.PagePreview_ReversionButton_Cxx);
				mAudioButton = (Button) findViewById(R.id.PagePreview_AudioButton_Cxx);
				mMuteButton = (Button) findViewById(R.id.PagePreview_MuteButton);
			}
		} else {
			mZoomTButton = (ItemButton) findViewById(R.id.PagePreview_Zoom_TButton);
			mZoomWButton = (ItemButton) findViewById(R.id.PagePreview_Zoom_WButton);
			mRecordButton = (Button) findViewById(R.id.PagePreview_CameraRecordButton);
			mCameraButton = (Button) findViewById(R.id.PagePreview_CameraButton);
			mReversionButton = (ToggleButton) findViewById(R.id.PagePreview_ReversionButton);
			mAudioButton = (Button) findViewById(R.id.PagePreview_AudioButton);
			mMuteButton = (Button) findViewById(R.id.PagePreview_MuteButton);
		}
		// These views are common to every model.
		mRecButton = (Button) findViewById(R.id.PagePreview_RecButton);
		mScreenButton = (Button) findViewById(R.id.PagePreview_ScreenButton);
		mProgressBar = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar);
		mProgressBar4in1_1 = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_1);
		mProgressBar4in1_2 = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_2);
		mProgressBar4in1_3 = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_3);
		mProgressBar4in1_4 = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_4);
		mProgressBar2in1_1 = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar2in1_1);
		mProgressBar2in1_2 = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar2in1_2);
		mllCtrl = (LinearLayout) findViewById(R.id.ll_CTRL);
		mllCtrl_4in1 = (LinearLayout) findViewById(R.id.ll_CTRL_4in1);
		mllCtrl_Cxx = (LinearLayout) findViewById(R.id.ll_CTRL_CXX);
		mRefreshButton = (Button) findViewById(R.id.PagePreview_RefreshButton);
		mScreen1Button = (Button) findViewById(R.id.PagePreview_Screen1Button);
		mrlscreen = (RelativeLayout) findViewById(R.id.PagePreview_RlScreenButton);
		mrlscreen1 = (RelativeLayout) findViewById(R.id.PagePreview_RlScreen1Button);
		mrlCarCamSysTime = (RelativeLayout) findViewById(R.id.PagePreview_RelativeCarCamSysTimeLayout);
		mrlAudioButton = (RelativeLayout) findViewById(R.id.PagePreview_RlAudioButton);
		mrlMuteButton = (RelativeLayout) findViewById(R.id.PagePreview_RlMuteButton);
		// The screen size in pixels is taken from the default display and handed to the
		// single-camera view for scaling.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		if (bH264Path) {
			itemCamerView = new ItemCamerView(mCamerView, mSmartphoneApplication, screenWidth, screenHeight);
		} else {
			itemCamerView = new ItemCamerView(mCamerView, mSmartphoneApplication, screenWidth, screenHeight);
		}
		// Progress bars and tiles get transparent and black backgrounds respectively, so empty
		// cells show black rather than layout artwork.
		mProgressBar.setBackgroundColor(Color.TRANSPARENT);
		mProgressBar4in1_1.setBackgroundColor(Color.TRANSPARENT);
		mProgressBar4in1_2.setBackgroundColor(Color.TRANSPARENT);
		mProgressBar4in1_3.setBackgroundColor(Color.TRANSPARENT);
		mProgressBar4in1_4.setBackgroundColor(Color.TRANSPARENT);
		// Only the single-camera progress bar is handed to itemCamerView. The per-cell bars are
		// driven elsewhere.
		itemCamerView.setLoadingProgressBar(mProgressBar);
		mCamerView.setScaleType(ImageView.ScaleType.CENTER);
		mCamerView.setBackgroundColor(Color.BLACK);
		mCamerView4in1[0].setScaleType(ImageView.ScaleType.CENTER);
		mCamerView4in1[1].setScaleType(ImageView.ScaleType.CENTER);
		mCamerView4in1[2].setScaleType(ImageView.ScaleType.CENTER);
		mCamerView4in1[3].setScaleType(ImageView.ScaleType.CENTER);
		mCamerView4in1[0].setBackgroundColor(Color.BLACK);
		mCamerView4in1[1].setBackgroundColor(Color.BLACK);
		mCamerView4in1[2].setBackgroundColor(Color.BLACK);
		mCamerView4in1[3].setBackgroundColor(Color.BLACK);
		mZoomTButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any pending remote command is cancelled first, so zoom requests do not queue
				// behind an older one.
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				isZoomTLongClick = false;
				// A tap does nothing at the zoom limit; the W button checks against minZoom (1.0)
				// instead.
				if (maxCamerZoom != cameraZoom) {
					mAction = Constants.RemoteControlAction.ZOOM_IN;
					remoteControl(mAction);
				}
			}
		});
		mZoomTButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				isZoomTLongClick = true;
				if (maxCamerZoom != cameraZoom) {
					// A long press starts a repeating task 3 every 350 ms. zoomType -1 selects
					// this direction, and releasing the button ends the repetition.
					longTimer = new Timer();
					zoomType = -1;
					setTimerTask(3, 350);
				}
				return true;
			}
		});
		mZoomTButton.setRealseListener(new ItemButton.OnRealseListener() {
			@Override
			public void onRealseListener() {
				// Release only cancels the timer when the press was a long click, so a plain tap's
				// release leaves any timer untouched.
				if (isZoomTLongClick && longTimer != null) {
					longTimer.cancel();
				}
			}
		});
		mZoomWButton.setOnClickListener(new View.OnClickListener() {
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
		mZoomWButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				isZoomWLongClick = true;
				if (minZoom != cameraZoom) {
					longTimer = new Timer();
					// zoomType 1 is the opposite direction to the T button's -1 and shares the
					// same task 3.
					zoomType = 1;
					setTimerTask(3, 350);
				}
				return true;
			}
		});
		mZoomWButton.setRealseListener(new ItemButton.OnRealseListener() {
			@Override
			public void onRealseListener() {
				if (isZoomWLongClick && longTimer != null) {
					longTimer.cancel();
				}
			}
		});
		mRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				// ignoreCameraStatu is raised before every user command so that the periodic
				// status poll does not overwrite the pending UI state.
				ignoreCameraStatu = true;
				// mVideoStatu 0 sends VIDEO_START and 1 sends VIDEO_STOP. All controls are
				// disabled until the command's result re-enables them.
				if (mVideoStatu == 0) {
					isClickVideo = true;
					isPressVideo = true;
					mCameraButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					// On U30R and R30, the mute button is also reset to its default artwork while
					// recording is being toggled.
					if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
						mMuteButton.setEnabled(false);
						mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
					}
					mAction = Constants.RemoteControlAction.VIDEO_START;
				} else if (mVideoStatu == 1) {
					isClickVideoStop = true;
					isPressVideoStop = true;
					mCameraButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					// Stopping shows the progress bar because the camera needs time to finish the
					// file.
					mProgressBar.setVisibility(View.VISIBLE);
					mAction = Constants.RemoteControlAction.VIDEO_STOP;
				}
				remoteControl(mAction);
			}
		});
		mCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				ignoreCameraStatu = true;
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
				mScreenButton.setEnabled(false);
				// Taking a photo treats the video state as stopped.
				mVideoStatu = 0;
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					mMuteButton.setEnabled(false);
					mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
				}

				mAction = Constants.RemoteControlAction.PHOTO;
				remoteControl(mAction);
			}
		});
		mRecButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				ignoreCameraStatu = true;
				// Loop recording follows the same 0/1 state pattern as video recording, with
				// LOOP_ON and LOOP_OFF.
				if (mLoopRecStatu == 0) {
					isClickLoopRec = true;
					isPressLoop = true;
					mCameraButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
						mMuteButton.setEnabled(false);
						mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
					}
					mAction = Constants.RemoteControlAction.LOOP_ON;
				} else if (mLoopRecStatu == 1) {
					isClickLoopRecStop = true;
					isPressLoopStop = true;
					mCameraButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					// Unlike the loop-start branch, stopping a loop leaves the mute button's
					// enabled state as it is.
					mScreenButton.setEnabled(false);
					mProgressBar.setVisibility(View.VISIBLE);
					mAction = Constants.RemoteControlAction.LOOP_OFF;
				}
				remoteControl(mAction);
			}
		});
		mReversionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("ModaLog", "mReversionButton isChecked=" + mReversionButton.isChecked());
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				// The toggle's new checked state decides the command, INVERTER_ON or INVERTER_OFF,
				// so the button reflects the request before the camera confirms it.
				if (mReversionButton.isChecked()) {
					isPressInvert = true;
					isPressInvertStop = false;
					mAction = Constants.RemoteControlAction.INVERTER_ON;
					mCameraButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
				} else {
					isPressInvert = false;
					isPressInvertStop = true;
					mAction = Constants.RemoteControlAction.INVERTER_OFF;
					mCameraButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
				}
				remoteControl(mAction);
			}
		});
		mAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ignoreCameraStatu = true;
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				// Both audio directions tear down the get, play and post audio tasks first, so
				// only one audio pipeline ever exists at a time.
				if (mAudioStatu == 0) {
					isPressAudio = true;
					isPressAudioStop = false;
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
					// On the H.264 path, local playback through the AudioTrack is stopped and
					// released before audio is switched on.
					if (bH264Path && track != null) {
						try {
							track.stop();
							track = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mCameraButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					mAction = Constants.RemoteControlAction.AUDIO_ON;

				} else if (mAudioStatu == 1) {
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
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					mAction = Constants.RemoteControlAction.AUDIO_OFF;
				}
				remoteControl(mAction);
			}
		});
		mMuteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mute toggles voice recording on the camera through the settings API rather than
				// through remoteControl. The local settings copy is updated only when it has been
				// loaded, but the API call is made in either case.
				if (mMuteStatu == 0) {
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
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					if (carCamGenSet != null) {
						carCamGenSet.getCarCamGeneralSetting().setVoiceRecording("ON");
					}
					callSetCarCamVoiceRecordingApi();

				} else if (mMuteStatu == 1) {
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
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					if (carCamGenSet != null) {
						carCamGenSet.getCarCamGeneralSetting().setVoiceRecording("OFF");
					}
					callSetCarCamVoiceRecordingApi();
				}
			}
		});
		mMuteButtonR40.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked means muted: the AudioTrack is stopped and dropped.
				if (mMuteButtonR40.isChecked()) {
					if (track != null) {
						try {
							track.stop();
							track = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Unchecked rebuilds a 48000 Hz 16-bit PCM stream track with the minimum
					// buffer for the channel count the stream reports.
					if (nStreamingAudioChannels == 1)
						track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
								AudioFormat.CHANNEL_OUT_MONO,
								AudioFormat.ENCODING_PCM_16BIT,
								AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
								AudioTrack.MODE_STREAM);
					else if (nStreamingAudioChannels == 2)
						track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
								AudioFormat.CHANNEL_OUT_STEREO,
								AudioFormat.ENCODING_PCM_16BIT,
								AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
								AudioTrack.MODE_STREAM);
					track.play();
				}
			}
		});
		mScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This flag blocks tile taps while the quad view is still loading. It is set to
				// true here.
				mScreenButton_ProgressbBarFlag = true;
				bFromPreviewflag = false;
				Log.i("ModaLog", "Debuglog: mScreenButton mCameraList=" + String.valueOf(mCameraList) + " mCameraList.size()=" + mCameraList.size());
				Log.i("ModaLog", "Debuglog: mScreenButton mCfgCameraList=" + String.valueOf(mCfgCameraList) + " mCfgCameraList.size=" + mCfgCameraList.size());
				Log.i("ModaLog", "Debuglog: mScreenButton mCameraList4in1Status=" + String.valueOf(mCameraList4in1Status) + " mCameraList4in1Status.size=" + mCameraList4in1Status.size());
				// On U30R and R30, the periodic car-camera clock update (task 12) is stopped and
				// its display hidden while in quad view.
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					if (carCamSystimer != null) {
						carCamSystimer.cancel();
						carCamSystimer = null;
					}
					mrlCarCamSysTime.setVisibility(View.GONE);
				}

				// Status polling and every single-camera stream or audio task are stopped before
				// the quad view starts. That leaves exactly one consumer of each camera
				// connection.
				if (cameraStatusTimer != null) {
					cameraStatusTimer.cancel();
					cameraStatusTimer = null;
				}
				if (mCameraStatusTask != null) {
					mCameraStatusTask.cancel(true);
					mCameraStatusTask = null;
				}
				if (mStartTcpStream != null) {
					mStartTcpStream.quit();
					mStartTcpStream.cancel(true);
					mStartTcpStream = null;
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
				// H.264 teardown runs in this order: the packet sink is detached, RTP is stopped,
				// the RTSP socket is closed, then the decoder task is quit. After that, the camera
				// is asked to switch back to the WQVGA JPEG stream the grid uses.
				if (bH264Path) {
					itemCamerView.setDatagramPacket(null);
					stopRTP();
					mCameraService.closeRTSPSocket();
					if (mStartH264Stream != null) {
						mStartH264Stream.quit();
						mStartH264Stream.cancel(true);
						mStartH264Stream = null;
					}
					if (track != null) {
						try {
							track.stop();
							track = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					isStreamChangeflag = false;
					mAction = Constants.RemoteControlAction.STREAM_CHANGE;
					remoteControl(mAction, "<STREAM>HTTP_JPEG_WQVGA</STREAM>");
				} else {
					// On the non-H.264 path, no stream change is needed; the fixed 500 ms wait
					// stands in for it.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				loadCameraStatu = true;
				b4in1 = true;
				// With only one camera known, all camera and AP lists are cleared and a fresh
				// search is enabled, so the grid can discover the other cameras. Only the slot
				// 2..4 labels are blanked; slot 1 is re-filled below.
				if (mCameraList4in1Status.size() == 1) {
					if (cameraStatus4in1Timer != null) {
						cameraStatus4in1Timer.cancel();
						cameraStatus4in1Timer = null;
					}
					mCameraAPList.clear();
					mCameraAPListTmp.clear();
					mCameraList.clear();
					mCfgCameraList.clear();
					mCameraList4in1Status.clear();
					isFinderWorking = false;
					isApplyRefresh = true;
					isSearch = false;
					mCameraSsidText4in1_2.setText("");
					mCameraSsidText4in1_3.setText("");
					mCameraSsidText4in1_4.setText("");
					mCameraSsidText2in1_2.setText("");
				}
				mCamerNotFound4in1[0].setVisibility(View.INVISIBLE);
				mCamerNotFound4in1[1].setVisibility(View.INVISIBLE);
				mCamerNotFound4in1[2].setVisibility(View.INVISIBLE);
				mCamerNotFound4in1[3].setVisibility(View.INVISIBLE);
				mCamerNotFound4in1flag[0] = false;
				mCamerNotFound4in1flag[1] = false;
				mCamerNotFound4in1flag[2] = false;
				mCamerNotFound4in1flag[3] = false;
				mCamerNotFound4in1tempflag[0] = false;
				mCamerNotFound4in1tempflag[1] = false;
				mCamerNotFound4in1tempflag[2] = false;
				mCamerNotFound4in1tempflag[3] = false;

				mBarPower.setVisibility(View.INVISIBLE);
				mRecordLayout.setVisibility(View.GONE);
				mZoomLayout.setVisibility(View.INVISIBLE);
				// Three or four cameras use the 4in1 grid; zero, one or two use the 2in1 grid.
				if (mCameraList4in1Status.size() != 0 && mCameraList4in1Status.size() != 1 && mCameraList4in1Status.size() != 2) {
					setQuadView4in1Layout();
				} else {
					setQuadView2in1Layout();
				}
				if (!bH264Path) {
					for (int i = 0; i < 4; i++) {
						mCamerView4in1[i].setImageBitmap(null);
					}
					// Task 6 runs every 100 ms for two or more cameras. Otherwise task 14 runs
					// every 2000 ms.
					if (mCameraList4in1Status != null && mCameraList4in1Status.size() != 0 && mCameraList4in1Status.size() != 1) {
						setTimerTask(6, 100);
					} else {
						setTimerTask(14, 2000);
					}
				}
				// The first label comes from the first 4in1 camera when any exists, otherwise from
				// the current single camera.
				if (mCameraList4in1Status != null && mCameraList4in1Status.size() != 0) {
					mCameraSsidText4in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
					mCameraSsidText2in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
				} else {
					mCameraSsidText4in1_1.setText(mCamera.getName());
					mCameraSsidText2in1_1.setText(mCamera.getName());
				}

				mZoomTButton.setEnabled(false);
				mZoomWButton.setEnabled(false);
				mRecordButton.setEnabled(false);
				mCameraButton.setEnabled(false);
				mRecButton.setEnabled(false);
				mReversionButton.setEnabled(false);
				mAudioButton.setEnabled(false);
				mMuteButton.setEnabled(false);
				mMuteButtonR40.setEnabled(false);
				mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
				mllCtrl_4in1.setVisibility(View.GONE);
				mrlscreen.setVisibility(View.VISIBLE);
				mrlscreen1.setVisibility(View.GONE);
				mScreenButton.setEnabled(false);
				setQuadViewNewUISetting();
				// The selected cell is highlighted in whichever grid is being shown, using the
				// same two-camera threshold as the save button artwork.
				if (mCameraList4in1Status.size() <= 2) {
					DisplayCamerView2in1Layout_RL(cur4in1_Sel);
				} else {
					DisplayCamerView4in1Layout_RL(cur4in1_Sel);
				}
			}
		});
		mScreen1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A separate copy is handed over, so later clearing of the static status list does
				// not empty the application's list.
				List<Camera> mQuadViewListTemp = new ArrayList<Camera>();
				for (Camera tempList : mCameraList4in1Status) {
					mQuadViewListTemp.add(tempList);
				}
				mSmartphoneApplication.setQuadViewCameraList(mQuadViewListTemp);
				mSmartphoneApplication.setFromQuadview2Preview(true);

				Log.d("ModaLog", "PreviewQuadviewActivity: mScreen1Button getQuadViewCameraList:" + (mSmartphoneApplication.getQuadViewCameraList()));
				Log.d("ModaLog", "PreviewQuadviewActivity: mScreen1Button getFromQuadview2Preview:" + (mSmartphoneApplication.getFromQuadview2Preview()));

				// The decode path is re-read from the application before deciding which stream to
				// request.
				if (mSmartphoneApplication.getH264Path()) {
					bH264Path = true;
				} else {
					bH264Path = false;
				}

				// The per-cell stream flags are cleared before the tasks are quit, so their loops
				// see the stop request.
				if (mStart2in1TcpStream != null) {
					is2in1TcpStreamFlag = false;
					mStart2in1TcpStream.quit();
					mStart2in1TcpStream.cancel(true);
					mStart2in1TcpStream = null;
				}
				if (mStart4in1TcpStream != null) {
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
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					mrlAudioButton.setVisibility(View.GONE);
					mrlMuteButton.setVisibility(View.VISIBLE);
					mrlCarCamSysTime.setVisibility(View.VISIBLE);
					// Task 12 updates the car-camera clock every 60000 ms in single view on U30R
					// and R30.
					setTimerTask(12, 60000);
				}
				Log.i("ModaLog", "Debuglog: bH264Path=" + bH264Path);
				if (bH264Path) {
					isShowingActivity = true;
					receiveRTPData = false;
					isStreamChangeflag = false;
					mAction = Constants.RemoteControlAction.STREAM_CHANGE;
					// Devices older than ICS request the smaller WQVGA H.264 stream; newer ones
					// request WVGA.
					if (!isICSorHigher)
						remoteControl(mAction, "<STREAM>RTP_H264_WQVGA</STREAM>");
					else
						remoteControl(mAction, "<STREAM>RTP_H264_WVGA</STREAM>");
				}
				// Clearing b4in1 last marks that the activity is now in single-camera mode.
				b4in1 = false;
			}
		});
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
			}
		});
		mCamerView2in1Layout_RL[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick(0, 5000) ignores repeat taps inside a 5000 ms window. This
				// keeps a second tap from starting another switch while the first is connecting.
				if (ButtonUtils.isFastDoubleClick(0, 5000)) {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView2in1Layout_RL[0]  isFastDoubleClick!!");
				} else {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView2in1Layout_RL[0]: mScreenButton_ProgressbBarFlag:" + mScreenButton_ProgressbBarFlag);
					// Taps are ignored while the grid is still loading and while rotate is 1 or 3.
					if (!mScreenButton_ProgressbBarFlag && rotate != 1 && rotate != 3) {
						int tmp = 0;
						// An active quad recording is stopped and saved before switching to one
						// camera.
						if (mSmartphoneApplication.get4in1Record2MobileState()) {
							stopQuadViewRecordingHandle();
						}
						// The cell only opens when a camera is configured at this index and has a
						// non-empty IP in SP_4in1IP.
						if (mCfgCameraList.size() > tmp && !ApiConstant.SP_4in1IP[tmp].equals("")) {
							cur4in1_Sel = tmp;
							// This 2in1 tile highlights through the 4in1 highlight routine, using
							// the same cell index.
							DisplayCamerView4in1Layout_RL(0);
							// When some configured cameras are missing from the status list, the
							// cell index no longer matches a status position. The camera is found
							// by IP instead; the last match wins, and with no match the previous
							// cur4in1_SelTemp is reused.
							if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
								for (int i = 0; i < mCameraList4in1Status.size(); i++) {
									if (mCameraList4in1Status.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
										cur4in1_SelTemp = i;
									}
								}
								// Camera, session key, password, ID and Pn are all switched
								// together, so every later API call targets the same camera.
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_SelTemp));
								mCamer = mSmartphoneApplication.getCamera();
								// Link settings are rebuilt from the chosen camera's IP, HTTP port
								// and RTSP port.
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							} else {
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_Sel));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							}
							Log.d("ModaLog", "PreviewQuadviewActivity mCamerView2in1Layout_RL[0] mCamer:" + String.valueOf(mCamer));
							if (mSmartphoneApplication.getH264Path()) {
								bH264Path = true;
							} else {
								bH264Path = false;
							}
							Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
							// The single-view switch itself is done by reusing the mScreen1Button
							// handler.
							mScreen1Button.performClick();
						}
					}
				}
			}
		});
		mCamerView2in1Layout_RL[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtils.isFastDoubleClick(0, 5000)) {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView2in1Layout_RL[1]  isFastDoubleClick!!");
				} else {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView2in1Layout_RL[1]: mScreenButton_ProgressbBarFlag:" + mScreenButton_ProgressbBarFlag);
					// The second tile also requires more than one camera in the status list.
					if (!mScreenButton_ProgressbBarFlag && mCameraList4in1Status.size() != 1 && rotate != 1 && rotate != 3) {
						int tmp = 1;
						if (mSmartphoneApplication.get4in1Record2MobileState()) {
							stopQuadViewRecordingHandle();
						}
						if (mCfgCameraList.size() > tmp && !ApiConstant.SP_4in1IP[tmp].equals("")) {
							cur4in1_Sel = tmp;
							DisplayCamerView4in1Layout_RL(1);
							if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
								for (int i = 0; i < mCameraList4in1Status.size(); i++) {
									if (mCameraList4in1Status.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
										cur4in1_SelTemp = i;
									}
								}
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_SelTemp));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							} else {
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_Sel));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							}
							Log.d("ModaLog", "PreviewQuadviewActivity mCamerView2in1Layout_RL[1] mCamer:" + String.valueOf(mCamer));
							if (mSmartphoneApplication.getH264Path()) {
								bH264Path = true;
							} else {
								bH264Path = false;
							}
							Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
							mScreen1Button.performClick();
						}
					}
				}
			}
		});
		mCamerView4in1Layout_RL[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtils.isFastDoubleClick(0, 5000)) {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[0]  isFastDoubleClick!!");
				} else {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[0]: mScreenButton_ProgressbBarFlag:" + mScreenButton_ProgressbBarFlag);
					if (!mScreenButton_ProgressbBarFlag && rotate != 1 && rotate != 3) {
						int tmp = 0;
						if (mSmartphoneApplication.get4in1Record2MobileState()) {
							stopQuadViewRecordingHandle();
						}
						if (mCfgCameraList.size() > tmp && !ApiConstant.SP_4in1IP[tmp].equals("")) {
							cur4in1_Sel = tmp;
							DisplayCamerView4in1Layout_RL(0);
							if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
								for (int i = 0; i < mCameraList4in1Status.size(); i++) {
									if (mCameraList4in1Status.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
										cur4in1_SelTemp = i;
									}
								}
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_SelTemp));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							} else {
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_Sel));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							}
							Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[0] mCamer:" + String.valueOf(mCamer));
							if (mSmartphoneApplication.getH264Path()) {
								bH264Path = true;
							} else {
								bH264Path = false;
							}
							Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
							mScreen1Button.performClick();
						}
					}
				}
			}
		});
		mCamerView4in1Layout_RL[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtils.isFastDoubleClick(0, 5000)) {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[1]  isFastDoubleClick!!");
				} else {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[1]: mScreenButton_ProgressbBarFlag:" + mScreenButton_ProgressbBarFlag);
					if (!mScreenButton_ProgressbBarFlag && rotate != 1 && rotate != 3) {
						int tmp = 1;
						if (mSmartphoneApplication.get4in1Record2MobileState()) {
							stopQuadViewRecordingHandle();
						}
						if (mCfgCameraList.size() > tmp && !ApiConstant.SP_4in1IP[tmp].equals("")) {
							cur4in1_Sel = tmp;
							DisplayCamerView4in1Layout_RL(1);
							if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
								for (int i = 0; i < mCameraList4in1Status.size(); i++) {
									if (mCameraList4in1Status.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
										cur4in1_SelTemp = i;
									}
								}
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_SelTemp));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							} else {
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_Sel));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							}
							Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[1] mCamer:" + String.valueOf(mCamer));
							if (mSmartphoneApplication.getH264Path()) {
								bH264Path = true;
							} else {
								bH264Path = false;
							}
							Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
							mScreen1Button.performClick();
						}
					}
				}
			}
		});
		mCamerView4in1Layout_RL[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtils.isFastDoubleClick(0, 5000)) {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[2]  isFastDoubleClick!!");
				} else {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[2]: mScreenButton_ProgressbBarFlag:" + mScreenButton_ProgressbBarFlag);
					// Cells 3 and 4 only respond when the status list actually holds that many
					// cameras.
					if (!mScreenButton_ProgressbBarFlag && mCameraList4in1Status.size() > 2 && rotate != 1 && rotate != 3) {
						int tmp = 2;
						if (mSmartphoneApplication.get4in1Record2MobileState()) {
							stopQuadViewRecordingHandle();
						}
						if (mCfgCameraList.size() > tmp && !ApiConstant.SP_4in1IP[tmp].equals("")) {
							cur4in1_Sel = tmp;
							DisplayCamerView4in1Layout_RL(2);
							if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
								for (int i = 0; i < mCameraList4in1Status.size(); i++) {
									if (mCameraList4in1Status.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
										cur4in1_SelTemp = i;
									}
								}
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_SelTemp));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							} else {
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_Sel));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							}
							Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[2] mCamer:" + String.valueOf(mCamer));
							if (mSmartphoneApplication.getH264Path()) {
								bH264Path = true;
							} else {
								bH264Path = false;
							}
							Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
							mScreen1Button.performClick();
						}
					}
				}
			}
		});
		mCamerView4in1Layout_RL[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtils.isFastDoubleClick(0, 5000)) {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[3]  isFastDoubleClick!!");
				} else {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[3]: mScreenButton_ProgressbBarFlag:" + mScreenButton_ProgressbBarFlag);
					if (!mScreenButton_ProgressbBarFlag && mCameraList4in1Status.size() > 3 && rotate != 1 && rotate != 3) {
						int tmp = 3;
						if (mSmartphoneApplication.get4in1Record2MobileState()) {
							stopQuadViewRecordingHandle();
						}
						if (mCfgCameraList.size() > tmp && !ApiConstant.SP_4in1IP[tmp].equals("")) {
							cur4in1_Sel = tmp;
							DisplayCamerView4in1Layout_RL(3);
							if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
								for (int i = 0; i < mCameraList4in1Status.size(); i++) {
									if (mCameraList4in1Status.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
										cur4in1_SelTemp = i;
									}
								}
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_SelTemp));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							} else {
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_Sel));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							}
							Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[3] mCamer:" + String.valueOf(mCamer));
							if (mSmartphoneApplication.getH264Path()) {
								bH264Path = true;
							} else {
								bH264Path = false;
							}
							Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
							mScreen1Button.performClick();
						}
					}
				}
			}
		});
		// The AP lists are instance lists and start empty on every setUpView call, unlike the
		// static camera lists that follow.
		mCameraAPList = new ArrayList<CameraAP>();
		mCameraAPListTmp = new ArrayList<CameraAP>();
		if (mCfgCameraList == null) {
			mCfgCameraList = new ArrayList<Camera>();
		}
		if (mCameraList == null) {
			mCameraList = new ArrayList<Camera>();
		}
		if (mCameraList4in1Status == null) {
			mCameraList4in1Status = new ArrayList<Camera>();
		}
	}

	
	private void startTcpAudioStream()
	{
		mStartTcpAudioGetStream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false)
		{
			private boolean done = false;


			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException, InterruptedException
			{
				// 48000 Hz mono 16-bit, with a 65536-byte stream buffer.
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,	//streamType
						48000, 										//sampleRate
						AudioFormat.CHANNEL_CONFIGURATION_MONO,		//channelConfig
						AudioFormat.ENCODING_PCM_16BIT, 			//audioFormat
						BUF_SIZE_CAM, 								//bufferSizeInBytes
						AudioTrack.MODE_STREAM); 					//mode

				track.play();
				
				int iconCnt = 0;
				long t0 = System.currentTimeMillis();

				while (!done)
				{
					Log.i("ModaLog_get", "+++ in startTcpAudioStream(), iconCnt:" + iconCnt + ", time: " + Long.toString(System.currentTimeMillis() -t0));
					
					// Each pass blocks on one audio fetch. Null or empty results are skipped and
					// the loop tries again.
					getArray = mCameraService.getCameraAudio(mCamer.getIp());
					
					Log.i("ModaLog_get", "+++ getCameraAudio time: " + Long.toString(System.currentTimeMillis() -t0));
					
					if (getArray != null && getArray.length > 0)
					{
						// A copy is taken so that converting and clearing pcm16Array does not
						// touch getArray.
						pcm16Array = new byte[getArray.length];
						System.arraycopy(getArray, 0, pcm16Array, 0, getArray.length);
						
						//ulaw2linear
						if (pcm16Array != null && pcm16Array.length > 0)
						{
							// Incoming bytes are u-law. They are widened to 16-bit linear PCM
							// before playback.
							byte[] linear16 = PCMU.ulaw2linear(pcm16Array, pcm16Array.length);
							track.write(linear16, 0, linear16.length);

							pcm16Array = null;
						}
					}
					
					Log.i("ModaLog_get", "+++ arraycopy time: " + Long.toString(System.currentTimeMillis() -t0));

					iconCnt++;
				}

				// The track is stopped and released before the socket reset, once quit or cancel
				// sets done.
				track.stop();
				track.release();
				Log.i("ModaLog_leave_loop", "+++ in startTcpAudioStream()");

				mCameraService.resetTcpAudioStreamSocket();
				
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}
			
			
			@Override
			public void quit()
			{
				// done is only polled by the loop, so the task ends after the current blocking
				// fetch or write returns.
				done = true;
			}
			

			@Override
			protected void onCancelled()
			{
				done = true;
				super.onCancelled();
			}


			@Override
			protected void doOnSuccess(Void result)
			{
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
			}

		};
		mStartTcpAudioGetStream.execute();
		
		
		mStartTcpAudioPlayStream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false)
		{
			private boolean done = false;


			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException, InterruptedException
			{
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,	//streamType
						48000, 										//sampleRate
						AudioFormat.CHANNEL_CONFIGURATION_MONO,		//channelConfig
						AudioFormat.ENCODING_PCM_16BIT, 			//audioFormat
						BUF_SIZE_CAM, 								//bufferSizeInBytes
						AudioTrack.MODE_STREAM); 					//mode

				track.play();
				
				int iconCnt = 0;
				long t0 = System.currentTimeMillis();

				while (!done)
				{
					if (pcm16Array != null && pcm16Array.length > 0)
					{
						Log.i("ModaLog_play", "+++ in mStartTcpAudioPlayStream, iconCnt:" + iconCnt + ", time: " + Long.toString(System.currentTimeMillis() -t0));
						
						track.write(pcm16Array, 0, pcm16Array.length);
						
						pcm16Array = null;
					}

					iconCnt++;
				}

				track.stop();
				track.release();
				Log.i("ModaLog_leave_loop", "+++ in startTcpAudioStream()");
				
				mCameraService.resetTcpAudioStreamSocket();
				
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}
			
			
			@Override
			public void quit()
			{
				done = true;
			}
			

			@Override
			protected void onCancelled()
			{
				done = true;
				super.onCancelled();
			}


			@Override
			protected void doOnSuccess(Void result)
			{
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
			}

		};
	}
	
	
	private void startTcpAudioPost()
	{
		Log.d("ModaLog", "startTcpAudioPost start");
		
		mStartTcpAudioPost = new SmartPhoneAsyncTask<Void, Void, Void>(this, false)
		{
			private boolean done = false;
			private int bytes_read = 0;

			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				// The recorder is kept in a field and made only once, so later calls reuse it.
				if (audio_recorder == null)
				{
					Log.d("ModaLog", "startTcpAudioPost audio_recorder is null, new AudioRecord");
					audio_recorder = new AudioRecord(AudioSource.DEFAULT,	//建立 AudioRecord 的物件
													44100, 
													AudioFormat.CHANNEL_CONFIGURATION_MONO, 
													AudioFormat.ENCODING_PCM_16BIT,
													BUF_SIZE_IN);

				}
				
				byte bufIn[] = new byte[BUF_SIZE_IN];
				byte bufOut[] = new byte[BUF_SIZE_OUT];
				
				int iconCnt = 0;
				long t0 = System.currentTimeMillis();
				
				Log.i("ModaLog", "startTcpAudioPost state:" + audio_recorder.getState());
				
				// Recording, posting and the socket reset happen only if the recorder initialized.
				// Otherwise the task returns at once.
				if (audio_recorder.getState() == AudioRecord.STATE_INITIALIZED)
				{
					Log.i("ModaLog", "startTcpAudioPost go startRecording");
					
					//Start Recording //開始錄音
					audio_recorder.startRecording();

					Log.i("ModaLog", "startTcpAudioPost BUF_SIZE_IN:" + BUF_SIZE_IN + ", BUF_SIZE_OUT:" + BUF_SIZE_OUT + ", SAMPLE_RATE_OUT_DIV_GCD:" + SAMPLE_RATE_OUT_DIV_GCD + ", SAMPLE_RATE_IN_DIV_GCD:" + SAMPLE_RATE_IN_DIV_GCD);

					while (!done)
					{
						Log.i("ModaLog", "startTcpAudioPost iconCnt:" + iconCnt);
						
						// The resample below always uses the whole bufIn. When bytes_read is
						// smaller, the tail holds data from an earlier read, or zeros on the first
						// pass.
						bytes_read = audio_recorder.read(bufIn, 0, BUF_SIZE_IN);	//record
						
						// resample 16-bit samples from 44100 Hz to 12000 Hz by linear interpolation
						for(int i=0; i < (BUF_SIZE_OUT/2); i++)
				        {
							// The largest product is 35999*44100 = 1,587,555,900, which still fits
							// in an int. Raising BUF_SIZE_OUT much further would overflow it.
							int iXSampleRateIn = i*44100;
							// idx is the input sample at or before output sample i. For i = 1 this
							// gives 44100/12000 = 3, and the remainder is 8100.
							int idx = iXSampleRateIn/12000;
							int remainderXSampleRateOut = iXSampleRateIn-idx*12000;
							
							// On an exact hit the input sample is copied byte for byte, so no
							// neighbour at idx+1 is read.
							if (remainderXSampleRateOut == 0)
							{
								bufOut[i*2]   = bufIn[idx*2];
								bufOut[i*2+1] = bufIn[idx*2+1];
							}
							else
							{
								// Samples are little-endian. The high byte keeps its sign, and the
								// low byte is masked so it adds as unsigned.
								Short sample0 = (short) ((bufIn[idx*2+1] << 8) | (bufIn[idx*2] & 0xFF));
								// At most idx+1 = 132297 is read, which stays below the 132300
								// samples in bufIn.
								Short sample1 = (short) ((bufIn[(idx+1)*2+1] << 8) | (bufIn[(idx+1)*2] & 0xFF));
								
								// Weights sum to 12000. For i = 1, sample 3 gets 3900 and sample 4
								// gets 8100, so the result sits 8100/12000 of the way to sample 4.
								int tmp0 = sample0.intValue() * (12000-remainderXSampleRateOut);
								int tmp1 = sample1.intValue() * remainderXSampleRateOut;

								Integer integer = (tmp0+tmp1)/12000;
								Short newSample = integer.shortValue();
								
								// The result is written back little-endian, matching how the input
								// was read.
								bufOut[i*2] = (byte) (newSample.intValue() & 0xFF);
								bufOut[i*2+1] = (byte) ((newSample.intValue() >> 8) & 0xFF);
							}
				        }
						
				        Log.i("ModaLog", "startTcpAudioPost read, bytes_read:" + bytes_read);

						// The full 72000-byte buffer is posted on every pass, whatever bytes_read
						// returned.
						mBaseResponse = mCameraService.postMobileAudio(bufOut);
						
						Log.i("ModaLog", "startTcpAudioPost postMobileAudio time: " + Long.toString(System.currentTimeMillis() -t0));
						
						iconCnt++;
					}
					
					Log.i("ModaLog", "startTcpAudioPost end loop");
					
					audio_recorder.stop();

					// The post socket is reset only after the loop leaves and the recorder has
					// stopped.
					mCameraService.resetTcpAudioPostSocket();
					
				}
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}
			
			
			@Override
			public void quit()
			{
				done = true;
			}
			

			@Override
			protected void onCancelled()
			{
				done = true;
				super.onCancelled();
			}


			@Override
			protected void doOnSuccess(Void result)
			{
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
			}

		};
		
		mStartTcpAudioPost.execute();
	}
	
	
	
	private void startTcpStream() 
	{
		mStartTcpStream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false)
		{
			private boolean done = false;
			
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				isTcpStreamFlag = true;
				is4in1TcpStreamFlag = false;
				is2in1TcpStreamFlag = false;
				
				int iconCnt = 0;
				long t0 = System.currentTimeMillis();
				
				while (!done)
				{
					t0 = System.currentTimeMillis();

					// While isClickCamera is set, no frame is fetched. The current bitmap is
					// republished every 100 ms instead.
					if (isClickCamera)
					{
						this.publishProgress();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					else
					{
						// bitmap is a shared field. It is written here on the worker thread and
						// read and recycled in onProgressUpdate on the UI thread.
						bitmap = mCameraService.getCameraIcon2(mCamer.getIp(), mCamer.getPort());
					}
					
					Log.i("ModaLog", "+++ getCameraIcon2 time: " + Long.toString(System.currentTimeMillis() -t0) + " bitmap:" + bitmap);
					
					this.publishProgress();
					
					iconCnt++;
				}
				Log.i("ModaLog_leave_loop", "+++ in startTcpStream()");
				
				// The stream socket is reset only after quit or cancel ends the loop.
				mCameraService.resetTcpStreamSocket();

				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values) 
			{
				// A bitmap that is null or has a zero size leaves the view and progress bar as
				// they are.
				if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
				{
					// For rotate 1 or 3 the screen height and width are passed swapped, so the
					// image is scaled to the rotated frame.
					if (rotate == 1 || rotate == 3)
					{
						mCamerView.setImageBitmap(setImageViewScale(screenHeight, screenWidth, rotate, bitmap, breverser_flag));
						
						// The frame is recycled once shown, unless mScreenButton_ProgressbBarFlag
						// is set. In that case it stays for other use.
						if (bitmap != null && !bitmap.isRecycled() && mScreenButton_ProgressbBarFlag == false)
						{
							bitmap.recycle();
							bitmap = null;
						}
						
						// While recording, the progress bar is hidden only once, and clearing
						// previewIsRecordingstatus means later frames leave it alone.
						if (recording == 0)
						{
							mProgressBar.setVisibility(View.INVISIBLE);
						}
						else
						{
							if (previewIsRecordingstatus == true)
							{
								mProgressBar.setVisibility(View.INVISIBLE);
								previewIsRecordingstatus = false;
							}
						}
					}
					else
					{
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
						// The container height follows the bitmap aspect ratio with 4 pixels kept
						// outside the ratio. For a 484-wide layout and a 640x480 frame, this is
						// 480*480/640 + 4 = 364.
						params.height = (mCamViewLL.getWidth()-4)*bitmap.getHeight()/bitmap.getWidth() + 4;
						mCamViewLL.setLayoutParams(params);

						mCamerView.setImageBitmap(setImageViewScale(mCamerView.getWidth(), mCamerView.getHeight(), rotate, bitmap, breverser_flag));
						
						if (bitmap != null && !bitmap.isRecycled() && mScreenButton_ProgressbBarFlag == false)
						{
							bitmap.recycle();
							bitmap = null;
						}
						
						if (recording == 0)
						{
							mProgressBar.setVisibility(View.INVISIBLE);
						}
						else
						{
							if (previewIsRecordingstatus == true)
							{
								mProgressBar.setVisibility(View.INVISIBLE);
								previewIsRecordingstatus = false;
							}
						}
					}
				}
				super.onProgressUpdate(values);
			}
			
			@Override
			public void quit()
			{
				done = true;
			}
			

			@Override
			protected void onCancelled()
			{
				done = true;
				super.onCancelled();
			}


			@Override
			protected void doOnSuccess(Void result)
			{
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
			}

		};
		mStartTcpStream.execute();
	}


	/**
	 * This is a one-shot fetch of a single frame. It reuses the mStartTcpStream field and draws in
	 * doOnSuccess without mirroring.
	 */
	private void getTcpPic()
	{
		mStartTcpStream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false)
		{
			private boolean done = false;
			
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				long t0 = System.currentTimeMillis();

				bitmap = mCameraService.getCameraIcon(mCamer.getIp());

				Log.i("ModaLog", "+++ getCameraIcon2 time: " + Long.toString(System.currentTimeMillis() -t0));

				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}

			@Override
			public void quit()
			{
				done = true;
			}

			@Override
			protected void onCancelled()
			{
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
			}

			@Override
			protected void doOnSuccess(Void result)
			{
				if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
				{
					if (rotate == 1 || rotate == 3)
					{
						mCamerView.setImageBitmap(setImageViewScale(screenHeight, screenWidth, rotate, bitmap, false));
					}
					else
					{
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
						params.height = (mCamViewLL.getWidth()-4)*bitmap.getHeight()/bitmap.getWidth() + 4;
						mCamViewLL.setLayoutParams(params);
						mCamerView.setImageBitmap(setImageViewScale(mCamerView.getWidth(), mCamerView.getHeight(), rotate, bitmap, false));
					}
					// Unlike the stream, this always recycles the bitmap after drawing.
					bitmap.recycle();
					bitmap = null;
				}
			}

		};
		mStartTcpStream.execute();
	}

    private void start4in1TcpStream() {
        mStart4in1TcpStream = new SmartPhoneAsyncTask<Void, Integer, Void>(this, false)
        {
            private boolean done = false;
            @Override
            protected Void doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                // These static flags tell other code which stream mode is active. They are set
                // before the first fetch, so the mode is visible while the first icon is still
                // loading.
                isTcpStreamFlag = false;
                is2in1TcpStreamFlag = false;
                is4in1TcpStreamFlag = true;
                // cur4in1 is an activity field shared with the 2-in-1 task. Starting either task
                // resets it to 0, so only one of the two loops should run at a time.
                cur4in1 = 0;
                int iconCnt = 0;
                System.currentTimeMillis();
                // done is set only by quit() or onCancelled(), and it is checked once per pass. A
                // fetch that blocks delays the exit until it returns.
                while (!done) {
                    bitmap4in1[cur4in1] = mCameraService.getCameraIcon4in1(ApiConstant.SP_4in1IP[cur4in1], ApiConstant.SP_4in1Port[cur4in1]);
                    Log.i("ModaLog", "+++ in start4in1TcpStream(), iconCnt:" + iconCnt + ", ip(" + cur4in1 + "): " + ApiConstant.SP_4in1IP[cur4in1] + " bitmap4in1=" + String.valueOf(bitmap4in1[cur4in1]));
                    if (mSmartphoneApplication.get4in1Record2MobileState()) {
                        // The frame timestamp is milliseconds since startTime, not wall-clock
                        // time. startTime must be set before recording is switched on, or the
                        // timestamps are meaningless.
                        long currentTime = System.currentTimeMillis() - startTime;
                        // The number of entries in mCameraList4in1Status decides how many slots go
                        // to the encoder; unused slots are passed as null. Nothing is saved when
                        // the current fetch returned null, or when the list size is outside 1 to
                        // 4.
                        if (mCameraList4in1Status.size() == 1 && bitmap4in1[cur4in1] != null) {
                            byte[] rgbtemp = bmp2RGB888Array(bitmap4in1[cur4in1]);
                            Log.i("ModaLog", "start4in1TcpStream cur4in1="+cur4in1+" rgbtemp="+rgbtemp+" rgbtemp.length="+rgbtemp.length);
                            // Only the slot of the camera just fetched is refreshed. The other
                            // slots keep their last copied frame, so each saved frame combines the
                            // newest image of this camera with earlier images of the rest.
                            // rgb888Array[cur4in1] must be at least rgbtemp.length long, or
                            // arraycopy throws.
                            System.arraycopy(rgbtemp,0,rgb888Array[cur4in1],0,rgbtemp.length);
                            ntilCodec.CFFMPEGSaveFrame4in1(rgb888Array[0],null,null,null,currentTime);
                        } else if (mCameraList4in1Status.size() == 2 && bitmap4in1[cur4in1] != null) {
                            byte[] rgbtemp2 = bmp2RGB888Array(bitmap4in1[cur4in1]);
                            Log.i("ModaLog", "start4in1TcpStream cur4in1="+cur4in1+" rgbtemp="+rgbtemp2+" rgbtemp.length="+rgbtemp2.length);
                            System.arraycopy(rgbtemp2,0,rgb888Array[cur4in1],0,rgbtemp2.length);
                            ntilCodec.CFFMPEGSaveFrame4in1(rgb888Array[0],
                                    rgb888Array[1],
                                    null,
                                    null,currentTime);
                        } else if (mCameraList4in1Status.size() == 3 && bitmap4in1[cur4in1] != null) {
                            byte[] rgbtemp3 = bmp2RGB888Array(bitmap4in1[cur4in1]);
                            Log.i("ModaLog", "start4in1TcpStream cur4in1="+cur4in1+" rgbtemp="+rgbtemp3+" rgbtemp.length="+rgbtemp3.length);
                            System.arraycopy(rgbtemp3,0,rgb888Array[cur4in1],0,rgbtemp3.length);
                            ntilCodec.CFFMPEGSaveFrame4in1(rgb888Array[0],
                                    rgb888Array[1],
                                    rgb888Array[2],
                                    null,currentTime);
                        } else if (mCameraList4in1Status.size() == 4 && bitmap4in1[cur4in1] != null) {
                            byte[] rgbtemp4 = bmp2RGB888Array(bitmap4in1[cur4in1]);
                            Log.i("ModaLog", "start4in1TcpStream cur4in1="+cur4in1+" rgbtemp="+rgbtemp4+" rgbtemp.length="+rgbtemp4.length);
                            System.arraycopy(rgbtemp4,0,rgb888Array[cur4in1],0,rgbtemp4.length);
                            ntilCodec.CFFMPEGSaveFrame4in1(rgb888Array[0],
                                    rgb888Array[1],
                                    rgb888Array[2],
                                    rgb888Array[3],currentTime);
                        }
                        Log.i("ModaLog", "start4in1TcpStream cur4in1="+cur4in1+" rgb888Array[0]="+rgb888Array[0]+" rgb888Array[1]="+rgb888Array[1]+" rgb888Array[2]="+rgb888Array[2]+" rgb888Array[3]="+rgb888Array[3]);
                        Log.i("ModaLog", "start4in1TcpStream numOfFrame="+numOfFrame+" mCameraList4in1Status.size()=" + mCameraList4in1Status.size());
                    }

                    // Only the index is published. onProgressUpdate reads bitmap4in1[cur] when it
                    // runs on the UI thread, so by then the background loop may already have
                    // replaced that slot.
                    publishProgress(cur4in1);
                    iconCnt++;
                    // Steps round-robin through the cameras, one fetch per pass. totalCams must be
                    // at least 1 (a zero divisor throws ArithmeticException) and no larger than
                    // the bitmap4in1, rgb888Array and ApiConstant.SP_4in1IP/SP_4in1Port arrays.
                    // With 3 cameras the order is 0, 1, 2, 0, …
                    cur4in1 = (cur4in1+1)%totalCams;
                }
                Log.i("ModaLog_leave_loop", "+++ in start4in1TcpStream()");

                // Runs only after the loop ends normally. If doInBackground exits by throwing,
                // this socket reset does not happen.
                mCameraService.resetTcpStream4in1Socket();
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // The inverse flag is looked up by camera index, not view index, so it stays with
                // the camera when a rotation remaps its slot.
                int cur = values[0];
                Log.i("ModaLog", "start4in1TcpStream bitmap4in1["+cur +"]: "+String.valueOf(bitmap4in1[cur]));
                if (bitmap4in1[cur] != null) {
                    // show the tcp stream once received...
                    current4in1_Index = cur;
                    Log.i("ModaLog", "start4in1TcpStream, onProgressUpdate, cur: " + cur + ",rotate:" + rotate);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
                    // Sizes the container to the bitmap's aspect ratio, with the 4-pixel border
                    // left out of the scaling and then added back. For example, a 404-pixel width
                    // and a 640x480 bitmap give (400 * 480 / 640) + 4 = 304. A zero-width bitmap
                    // would divide by zero.
                    params.height = (mCamViewLL.getWidth() - 4) * bitmap4in1[cur].getHeight() / bitmap4in1[cur].getWidth() + 4;
                    Log.i("ModaLog", "start4in1TcpStream w:" + bitmap.getWidth() + ", h:" + bitmap.getHeight() + ", W:" + mCamViewLL.getWidth() + ", H:" + params.height);
                    mCamViewLL.setLayoutParams(params);

                    // rotated layouts show each camera in a remapped view slot
                    if (rotate == 1) {
                        setProgressBar4in1Visibility(map4in1_R1[cur], View.INVISIBLE);
                        mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(
                                        screenHeight / 2 - 4,
                                        screenWidth / 2 - 4,
                                        rotate,
                                        bitmap4in1[cur],
                                        cur4in1_InverseFlag[cur])
                        );
                    } else if (rotate == 3) {
                        setProgressBar4in1Visibility(map4in1_R3[cur], View.INVISIBLE);
                        mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(
                                        screenHeight / 2 - 4,
                                        screenWidth / 2 - 4,
                                        rotate,
                                        bitmap4in1[cur],
                                        cur4in1_InverseFlag[cur])
                        );
                    } else {
                        // Unrotated: the camera index is also the view index, and the view's
                        // current size is used. Before layout that size can be 0.
                        setProgressBar4in1Visibility(cur, View.INVISIBLE);
                        mCamerView4in1[cur].setImageBitmap(setImageViewScale(
                                        mCamerView4in1[cur].getWidth(),
                                        mCamerView4in1[cur].getHeight(),
                                        rotate,
                                        bitmap4in1[cur],
                                        cur4in1_InverseFlag[cur])
                        );
                    }
                }
                super.onProgressUpdate(values);
            }

            @Override
            public void quit(){
                // Only asks the loop to stop. It does not interrupt a fetch in progress.
                done = true;
            }

            @Override
            protected void onCancelled(){
                // Cancelling stops the loop the same way quit() does, so the socket reset still
                // runs once the current fetch returns.
                done = true;
                super.onCancelled();
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.i("ModaLog", "start4in1TcpStream handleException ex" + ex);
                return super.handleException(ex);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        };
        mStart4in1TcpStream.execute(new Void[]{});
    }

    private void start2in1TcpStream() {
        mStart2in1TcpStream = new SmartPhoneAsyncTask<Void, Integer, Void>(this, false) {
            private boolean done = false;

            @Override
            protected Void doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                isTcpStreamFlag = false;
                is4in1TcpStreamFlag = false;
                is2in1TcpStreamFlag = true;
                cur4in1 = 0;
                int iconCnt = 0;
                System.currentTimeMillis();
                while (!done) {
                    bitmap4in1[cur4in1] = mCameraService.getCameraIcon4in1(ApiConstant.SP_4in1IP[cur4in1], ApiConstant.SP_4in1Port[cur4in1]);
                    Log.i("ModaLog", "+++ in start2in1TcpStream(), iconCnt:" + iconCnt + ", ip(" + cur4in1 + "): " + ApiConstant.SP_4in1IP[cur4in1] + " bitmap4in1=" + String.valueOf(bitmap4in1[cur4in1]));
                    if (mSmartphoneApplication.get4in1Record2MobileState()) {
                        long currentTime = System.currentTimeMillis() - startTime;
                        Log.i("ModaLog", "start2in1TcpStream numOfFrame="+numOfFrame+" mCameraList4in1Status.size()=" + mCameraList4in1Status.size());
                        // In 2-in-1 mode only list sizes 1 and 2 record anything. Larger sizes
                        // skip saving but still display.
                        if (mCameraList4in1Status.size() == 1 && bitmap4in1[cur4in1] != null) {
                            byte[] rgbtemp = bmp2RGB888Array(bitmap4in1[cur4in1]);
                            System.arraycopy(rgbtemp,0,rgb888Array[cur4in1],0,rgbtemp.length);
                            Log.i("ModaLog", "start2in1TcpStream CFFMPEGSaveFrame4in1 cur4in1="+cur4in1+" rgbtemp="+rgbtemp+" rgbtemp.length="+rgbtemp.length+" currentTime="+currentTime);
                            ntilCodec.CFFMPEGSaveFrame4in1(rgb888Array[0],null,null,null,currentTime);
                        } else if (mCameraList4in1Status.size() == 2 && bitmap4in1[cur4in1] != null) {
                            byte[] rgbtemp2 = bmp2RGB888Array(bitmap4in1[cur4in1]);
                            Log.i("ModaLog", "start2in1TcpStream cur4in1="+cur4in1+" rgbtemp="+rgbtemp2+" rgbtemp.length="+rgbtemp2.length);
                            System.arraycopy(rgbtemp2,0,rgb888Array[cur4in1],0,rgbtemp2.length);
                            ntilCodec.CFFMPEGSaveFrame4in1(rgb888Array[0],
                                    rgb888Array[1],
                                    null,
                                    null,currentTime);
                        }
                    }

                    publishProgress(cur4in1);
                    iconCnt++;
                    // Cycles modulo total2Cams. total2Cams must be 1 or 2 to match the
                    // mCamerView2in1 views and the recording branches below. Zero throws
                    // ArithmeticException.
                    cur4in1 = (cur4in1 + 1) % total2Cams;
                }
                Log.i("ModaLog_leave_loop", "+++ in start2in1TcpStream()");

                mCameraService.resetTcpStream4in1Socket();
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                int cur = values[0];
                Log.i("ModaLog", "bitmap4in1[" + cur + "]: " + String.valueOf(bitmap4in1[cur]));
                if (bitmap4in1[cur] != null) {
                    // show the tcp stream once received...
                    current4in1_Index = cur;
                    Log.i("ModaLog", "+++++ start2in1TcpStream, onProgressUpdate," +
                            " curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL2In1.getLayoutParams();
                    // Same aspect-ratio rule as the quad view, doubled because the container holds
                    // two views stacked. For example, a 404-pixel width and a 640x480 bitmap give
                    // ((400 * 480 / 640) + 4) * 2 = 608.
                    params.height = ((mCamViewLL2In1.getWidth() - 4) * bitmap4in1[cur].getHeight() / bitmap4in1[cur].getWidth() + 4) * 2;
                    mCamViewLL2In1.setLayoutParams(params);
                    setProgressBar2in1Visibility(cur, View.INVISIBLE);
                    mCamerView2in1[cur].setImageBitmap(setImageViewScale(
                            mCamerView2in1[cur].getWidth(),
                            mCamerView2in1[cur].getHeight(),
                            rotate,
                            bitmap4in1[cur],
                            cur4in1_InverseFlag[cur])
                    );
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
            protected boolean handleException(Exception ex) {
                Log.i("ModaLog", "start2in1TcpStream handleException ex" + ex);
                return super.handleException(ex);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        };
        mStart2in1TcpStream.execute(new Void[]{});
    }
	
	/**
	 * Starts streaming in the background and registers this activity as the receiver of RTP data.
	 * isStreaming is set only in doOnSuccess.
	 */
	private void startStream() {
		mStartStream = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, false) {
			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				try {
					// Each failure below is logged and swallowed, so doInBackground always returns
					// null and the error handlers of the task never see it.
					mCameraService.startStreaming(false);
					mCameraService.setOnRTPReceiverDataListener(PreviewQuadviewActivity.this);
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
			protected void doOnSuccess(BaseResponse result) {
	            isStreaming = true;
			}
		};
		mStartStream.execute(new Void[0]);
	}	
	
	// Polls the status of every camera in the four-camera view once a second and records its inverse flag
	private void GetCameraStatus4in1_2(){
		
		mCameraStatus4in1Task_2 = new SmartPhoneAsyncTask<Void, Void, Void>(this, false){
			
			// Set by quit() or onCancelled(); the loop checks it only once per pass, so one more
			// full round of status requests can still run after a stop.
			private boolean done = false;
			
			@Override
			protected Void doInBackground(Void params) throws ConnectionException,ResponseException,InvalidNetworkException {
				
				while(!done){
					try {
						// Waits one second before each round, including the first. An interrupt is
						// logged and the round proceeds at once.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
						
					Log.i("ModaLog", "Debuglog:  ### while(1) GetCameraStatus4in1_2 ### mCameraList4in1Status.size()=" + mCameraList4in1Status.size());
					// Iterates by the size of the static list but fetches each camera and session
					// key by index from the application, so both sources must hold at least as
					// many entries.
					for(int i = 0; i < mCameraList4in1Status.size() ; i++){
				
						String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
						String port = mSmartphoneApplication.getCamera4in1(i).getPort();
						String session = mSmartphoneApplication.getSessionKey4in1(i);	
					
						mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.VIEW);
					
						// A non-numeric inverter value makes parseInt throw NumberFormatException.
						// Any value other than 0 sets the flag, so "1" and "2" both mean inverted.
						inverter4in1 = Integer.parseInt(mCameraStatus.getInverter());
					
						if(inverter4in1 == 0) {
							// The flag array is static with length 4, so a list of more than four
							// cameras goes out of bounds at index 4.
							cur4in1_InverseFlag[i] = false;
						}
						else{ 
							cur4in1_InverseFlag[i] = true;
						}
					}
				}
				return null;
			}
			
			@Override
			protected void getErrorCode(String errorCode){
				Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
				
				// Error code "-2" stops the RTP stream before the base handling runs.
				if(errorCode.equals("-2")){
					showError = true;
					stopRTP();
				}					
				
				super.getErrorCode(errorCode);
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
			protected void doOnSuccess(Void result) {
				
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog", "Debuglog: CameraStatus4in1.handleException, ex: " + ex);
				boolean result = false;
				if (ex instanceof ConnectionException) {
					ConnectionException ce = (ConnectionException) ex;
					Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
					// The first three connection failures only raise loadCameraStatu4in1 and the
					// counter. From the fourth on, an alert is shown, and its button dismisses all
					// cameras. This path returns false without calling the base handler.
					if (cntGetCameraStatusFail < 3) {
		    			loadCameraStatu4in1 = true;
						cntGetCameraStatusFail ++;
					} else {
				    	ItemUtil.showConnectionAlert(PreviewQuadviewActivity.this, PreviewQuadviewActivity.this.getString(R.string.ID_CameraLostConnection),
			                    new DialogInterface.OnClickListener() {
			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                        	dismissAllCameras_2();
			                        }
			                    });
					}
				} else {
					if (ex instanceof ResponseException) {
						ResponseException responseException = (ResponseException) ex;
						Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException ResponseException responseException.getErrorResponse()=" + responseException.getErrorResponse());
						
					}else
						Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException, else");
					// Other exceptions, including ResponseException, go to the base handler after
					// logging, and its return value is used.
					result = super.handleException(ex);
				}
				return result;
			}
			
			@Override
            protected void onPostExecute(final Object res) {
                super.onPostExecute(res);
            }

		};			
		mCameraStatus4in1Task_2.execute(new Void[0]);		
	}
	
	private void remoteControl(final Constants.RemoteControlAction remoteControl) {
        remoteControl(remoteControl, "");
    }
	
	/**
	 * Runs one remote command on a background task. mAction is read by every callback instead of
	 * the action argument, so it must be set to the same action before this is called.
	 */
	private void remoteControl(Constants.RemoteControlAction action ,String parameter) {
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>( this,isKeyBack) {
			@Override
			protected BaseResponse doInBackground(Void... params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// Runs off the UI thread. Only bitmap, bH264Path and the service sockets are
				// touched here; UI changes wait for the callbacks.
				mBaseResponse = mCameraService.remoteControl(action, parameter);			
				if (mBaseResponse.getResultStatus().equals("OK")) {
					
					// Switching to the JPEG stream turns off the H264 path, waits 2 seconds, then
					// grabs a still frame and resets the TCP stream socket. The two blocks below
					// do the same thing and differ only in mScreenButton_ProgressbBarFlag.
					if(mAction==Constants.RemoteControlAction.STREAM_CHANGE&& parameter.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")==true&& mScreenButton_ProgressbBarFlag==false )
					{	
						// Static, so the H264/JPEG choice is shared with every instance of this
						// activity.
						bH264Path=false;
						// An interrupt only prints the trace, and the frame grab still runs after
						// it.
						try { //sleep 2 seconds
				            Thread.sleep(2000);
				        } catch(InterruptedException  e) {
				             e.printStackTrace();
				        }
						
					    bitmap = mCameraService.getCameraIcon2(
								mCamer.getIp(), mCamer.getPort());
						mCameraService.resetTcpStreamSocket();
					}	
					if(mAction==Constants.RemoteControlAction.STREAM_CHANGE&& parameter.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")==true&& mScreenButton_ProgressbBarFlag==true )
					{	
						bH264Path=false;
						try { //sleep 2 seconds
				            Thread.sleep(2000);
				        } catch(InterruptedException  e) {
				             e.printStackTrace();
				        }
					    bitmap = mCameraService.getCameraIcon2(
								mCamer.getIp(), mCamer.getPort());
						mCameraService.resetTcpStreamSocket();
					
					}
				
					
				}
	
				return mBaseResponse;
			}

			@Override
			protected void getErrorCode(String errorCode) {
				
				// "-7" stops RTP, and when cameras are listed it also dismisses them all, before
				// the action-specific handling below.
				if (errorCode.equals("-7")) {
					showError = true;
					stopRTP();

					if (mCameraList != null) {
						if (mCameraList.size() > 0) {
							dismissAllCameras_2();
						}
					}
				}
				
				// For capture or record commands rejected with -5, -6, -8 or -9, clear all press
				// and status flags and re-enable every control so the user can try again.
				if ((mAction==Constants.RemoteControlAction.VIDEO_START||mAction==Constants.RemoteControlAction.PHOTO||mAction==Constants.RemoteControlAction.LOOP_ON)&&(errorCode.equals("-5")||errorCode.equals("-6")||errorCode.equals("-8")||errorCode.equals("-9"))) {
					isClickCamera=false;
					startCamera=false;
					isPressVideo=false;
					isPressVideoStop=false;
					isPressAudio=false;
					isPressAudioStop=false;
					isPressLoop=false;
					isPressLoopStop=false;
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
					mMuteButton.setEnabled(true);
					mScreenButton.setEnabled(true); 
					ignoreCameraStatu = false;
				} else if(mAction==Constants.RemoteControlAction.VIDEO_START&&errorCode.equals("-8")){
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
					mScreenButton.setEnabled(true);
					ignoreCameraStatu = false;
				}else {
				// leave landscape mode: move the camera view back into its parent layout
				if (isLadscape)
				{
					if(b4in1){
						try{
							mWm.removeViewImmediate(mCamerView4in1Layout);
						}catch(Exception e){}
						mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
					}else{
						try{
							mWm.removeViewImmediate(mCamerViewLayout);
						}catch(Exception e){}
						mCamerViewParentLayout.addView(mCamerViewLayout);
					}
				}
				isLadscape = false;	
				
				// Resets rotation so the restored portrait view is not left turned.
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
				mScreenButton.setEnabled(true);
				// The base class handles the generic error code only on this fallback path.
				super.getErrorCode(errorCode);
				}

			}

			@Override
			protected boolean handleException(Exception e) {
				// A LOGOUT failure is still treated as a logout, so the session ends even when the
				// camera does not answer.
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					// There are three exits: show the camera AP dialog, return to the camera list,
					// or go to the home screen and kill the process.
					if (isGoQuadView) {
						isGoQuadView = false;
						showCameraAPDialog();
						return false;
					} else {
						if (toCameraCloudNScanListActivityflag) {
							toCameraCloudNScanListActivityflag = false;
							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", 0);
							// FIRSTRUN=true is written with commit(), so it reaches storage before
							// the process may be killed below.
							settings.edit()
									.putBoolean("FIRSTRUN", true)
									.commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							Exit2CloseTaskandTimer();
							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}

							// This intent is built but never started; finish() alone leaves the
							// screen.
							Intent in = new Intent();
							in.setClass(
									PreviewQuadviewActivity.this,
									CameraCloudNScanListActivity.class);
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							finish();
							
						} else {
							SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
							settings.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							finish();
							// Here finish() comes before the cleanup, unlike the branch above.
							// Either way, System.exit(0) ends the process after the home intent is
							// sent.
							Exit2CloseTaskandTimer();
							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}

							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);// 返回手機的home
							System.exit(0);
						}
					}

				} else if (e instanceof ResponseException) {
					String errorCode = ((ResponseException) e)
							.getErrorResponse().getErrorCode();
					// Locks orientation changes until the user dismisses the storage alert.
					notAllowOrientation = true;
					if (errorCode.equals("-6")) {
						ItemUtil.showAlert(PreviewQuadviewActivity.this,
								getString(R.string.ID_MemoryFull),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										notAllowOrientation = false;
										cardErrorbehaviorHandle();

									}
								});
						// Returning false means the alert stands in for the default exception
						// handling.
						return false;
					} else if (errorCode.equals("-13")) {
						ItemUtil.showAlert(PreviewQuadviewActivity.this,
								getString(R.string.ID_NotEnoughStorage),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										notAllowOrientation = false;
										cardErrorbehaviorHandle();

									}
								});
						return false;
					}

				}
				// Any other exception falls through to the base handler.
				return super.handleException(e);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result.getResultStatus().equals("OK")) {
					// Each action check is an independent if. Only one matches, because mAction
					// holds a single value.
					if (mAction.equals(Constants.RemoteControlAction.INVERTER_ON)) { //when inverter On
						breverser_flag = true;
					}
					if (mAction.equals(Constants.RemoteControlAction.INVERTER_OFF)) { //when inverter Off
						breverser_flag = false;
					}
					if (mAction.equals(Constants.RemoteControlAction.AUDIO_ON)) { //when audio On
						startAudio =true;
						// ignoreCameraStatu is cleared on success so camera status updates resume
						// once the command completes.
						ignoreCameraStatu = false;
					}
					if (mAction.equals(Constants.RemoteControlAction.AUDIO_OFF)) { //when audio Off
						startAudio = false;
						ignoreCameraStatu = false;
						// Muting on the H264 path makes a new 48 kHz 16-bit PCM track. The channel
						// count comes from nStreamingAudioChannels, which must be 1 or 2. For any
						// other value, track stays as it was, and play() throws if it is null.
						if(bH264Path==true)
						{ 
							if (nStreamingAudioChannels==1) {
								track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
										   AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),AudioTrack.MODE_STREAM);
							}
							
							else if (nStreamingAudioChannels==2) {
								track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
										   AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),AudioTrack.MODE_STREAM);
							}
									    track.play();
							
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
						// These empty delayed runnables do nothing. Only the 2000 ms and 3500 ms
						// delays in the stop and photo branches actually clear flags.
						mRecButton.postDelayed(new Runnable() {
							public void run() {
								}
						}, 2000);
					}
					if (mAction.equals(Constants.RemoteControlAction.LOOP_OFF)) {
						isClickVideo = false;
						ignoreCameraStatu = false;

						mRecButton.postDelayed(new Runnable() {
							public void run() {
								isClickVideoStop = false;
								}
						}, 2000);
					}
					if (mAction.equals(Constants.RemoteControlAction.VIDEO_START)) {

						startRecord = true;
						ignoreCameraStatu = false;
						mRecordButton.postDelayed(new Runnable() {
							public void run() {
								}
						}, 2000);

					}
					if (mAction.equals(Constants.RemoteControlAction.VIDEO_STOP)) {
						isClickVideo = false;
						ignoreCameraStatu = false;

						mRecordButton.postDelayed(new Runnable() {
							public void run() {
								isClickVideoStop = false;
								}
						}, 2000);

					}
					
					if (mAction.equals(Constants.RemoteControlAction.PHOTO)) {
						ignoreCameraStatu = false;

						// The photo buttons stay locked for 3.5 seconds after success before
						// startCamera and isClickCamera are cleared.
						mCameraButton.postDelayed(new Runnable() {
							public void run() {
								startCamera = false;
								isClickCamera = false;
								}
						}, 3500);

					}

					// A pending tab change stops RTP after any successful command, whatever the
					// action.
					if (ischangeTab) {
						
						
						stopRTP();
						
						startRecord = false;
						mCameraButton.postDelayed(new Runnable() {
							public void run() {
								
								
								}
						}, 3000);
						


					}

					// A successful logout follows the same three exits as the LOGOUT exception
					// path above.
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
								settings.edit()
										.putBoolean("FIRSTRUN", true)
										.commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();
								Exit2CloseTaskandTimer();
								if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
									CameraCloudNScanListActivity.exitConnectOrigAP();
								}
								
								Intent in = new Intent();
								in.setClass(
										PreviewQuadviewActivity.this,
										CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								finish();
								
							} 
							else {
								SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
								settings.edit()
										.putBoolean("FIRSTRUN", true)
										.commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();
								finish();
								Exit2CloseTaskandTimer();
								if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
									CameraCloudNScanListActivity.exitConnectOrigAP();
								}

								Intent startMain = new Intent(
										Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);// 返回手機的home
								System.exit(0);
							}
						}

					}

					if (mAction
							.equals(Constants.RemoteControlAction.STREAM_CHANGE)) {
						if (parameter.equals("<STREAM>" + "HTTP_JPEG_WQVGA"
								+ "</STREAM>")) {
							// Runs on the UI thread with no delay. With zero or one camera status,
							// it reloads the quad view directly. Otherwise it starts status
							// polling: task 6 every 1000 ms, plus task 5 every 2000 ms, but only
							// the first time cameraStatus4in1Timer is created.
							mScreenButton.postDelayed(new Runnable() {
								public void run() {

									isStreamChangeflag = true;
									
									if (mCameraList4in1Status == null
											|| mCameraList4in1Status.size() == 0
											|| mCameraList4in1Status.size()== 1) {

										GetNewQuadViewParentFirstFrame();
										callScanAPandRescan();
										
									} else {
										// several cameras: poll the 4in1 camera status with timers
										setTimerTask(6, 1000);
										if (cameraStatus4in1Timer == null) {
											cameraStatus4in1Timer = new Timer();
											setTimerTask(5, 2000);
										}
									}

								}
							}, 0);
						} else if (parameter.equals("<STREAM>"
								+ "RTP_H264_WVGA" + "</STREAM>")||parameter.equals("<STREAM>"
										+ "RTP_H264_WQVGA" + "</STREAM>")) {

							// Switching back to either H264 stream hands off to PhoneMainActivity
							// and closes this screen.
							Intent in = new Intent();
							in.setClass(
									PreviewQuadviewActivity.this,
									PhoneMainActivity.class);
							startActivity(in);
							finish();
						}
						
						
					}

				}

			}

		};
		// Each call replaces mCameraremote, so only the latest task is reachable through this
		// field.
		mCameraremote.execute();
	}

	/**
	 * Sends one remote-control action to the current camera. Success does nothing here; only a
	 * failure while mAction is ON_4IN1 moves on to the next camera.
	 */
	private void remoteControl4in1(final RemoteControlAction action, final String value) {
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, isKeyBack) {

			@Override
			protected BaseResponse doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi  remoteControl4in1 action =" + String.valueOf(action));
				// Stored in the shared field as well as returned, so other steps can read the
				// latest response.
				mBaseResponse = mCameraService.remoteControl(action, value);
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi  remoteControl4in1 mBaseResponse =" + mBaseResponse.getResultStatus());
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
			}

			@Override
			protected void getErrorCode(String code) {
			}

			@Override
			protected boolean handleException(Exception e) {
				boolean isHandled = false;
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi  remoteControl4in1 handleException ex=" + e);
				// mAction is not set in this method, so this branch follows whatever step last
				// assigned it.
				if (mAction.equals(RemoteControlAction.ON_4IN1)) {
					// A failed camera still uses up a slot. Removing it from the AP list shifts
					// the next candidate into curCfgCameraIdx, so that index is not advanced.
					cfgOKCameraIdx++;
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ remoteContorl4in1, handleExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					// At most four slots (indexes 0 to 3). With 3 slots done and APs still listed,
					// the loop still stops here.
					if ((mCameraAPList.size() > curCfgCameraIdx) && (cfgOKCameraIdx < 4)) {
						showCameraAPDialog();
					} else {
						// hide the progress bars of the remaining slots
						for (int i = cfgOKCameraIdx; i < 4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						// no camera left to configure: reconnect to the group AP
						CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						// Left until the timer fires; the 40000 is in the timer's own unit.
						setTimerTask(11, 40000);
					}
				}
				// Always false, even after the list has been changed above.
				return isHandled;
			}

		};
		mCameraremote.execute();
	}

	/**
	 * Dismisses cameras one per task, starting from the end of mCameraList. The next task starts
	 * only from handleException with OFF_4IN1. A non-null result reaching doOnSuccess ends the
	 * chain without tearing down.
	 */
	private void dismissAllCameras() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, isKeyBack) {
			String ipaddress;
			String port;
			String key;

			@Override
			protected BaseResponse doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				Log.e("ModaLog", "Debuglog: dismissAllCameras");
				// An empty list returns null, which doOnSuccess treats as "all done" and uses to
				// run the full teardown.
				if (mCameraList.size() > 0) {
					mAction = RemoteControlAction.OFF_4IN1;
					ipaddress = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					key = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					// Removed before the request is sent, so a failed request does not retry the
					// same camera. The recursive call then moves to the next one.
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ipaddress, port, key, mAction);
					return mBaseResponse;
				} else
					return null;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Teardown order: log out and reset the HTTP state, persist FIRSTRUN, stop the
				// background service and socket, finish, then leave for the home screen.
				// System.exit(0) comes last because nothing after it runs.
				if (result == null) {

					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();

					SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
					// commit() writes synchronously, so the flag is stored before System.exit
					// kills the process; apply() might not finish in time.
					settings.edit().putBoolean("FIRSTRUN", true).commit();

					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();

					finish();
					Exit2CloseTaskandTimer();

					// Only direct mode needs the phone handed back to its original access point.
					if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
					{
						CameraCloudNScanListActivity.exitConnectOrigAP();
					}
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);

					System.exit(0);
				}
			}

			@Override
			protected void getErrorCode(String code) {
			}

			@Override
			protected boolean handleException(Exception e) {
				boolean isHandled = false;
				if (mAction.equals(RemoteControlAction.OFF_4IN1)) {
					if (mCameraList.size() > 0) {
						dismissAllCameras();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true).commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();
						Exit2CloseTaskandTimer();

						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
						{
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						System.exit(0);
					}
				} else
					isHandled = super.handleException(e);

				return isHandled;
			}
		};
		mDismissCamera.execute();
	}

	/**
	 * Same pop-from-the-end chain over mCameraList4in1Status. Every camera but the last gets
	 * DIRECT_RESTART, and the last one gets LOGOUT. With 3 cameras: index 2 restart, index 1
	 * restart, index 0 logout, then an empty list returns null and triggers the teardown.
	 */
	private void dismissAllCameras_2() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				this, isKeyBack) {
			String ipaddress;
			String port;
			String key;

			@Override
			protected BaseResponse doInBackground(Void param)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				Log.e("ModaLog", "Debuglog: dismissAllCameras_2 >>mCameraList4in1Status.size()="
								+ mCameraList4in1Status.size());
				// del all of the cameras except the last one
				if (mCameraList4in1Status.size() >= 2) {
					mAction = RemoteControlAction.DIRECT_RESTART;
					ipaddress = mSmartphoneApplication.getCamera4in1(mCameraList4in1Status.size() - 1).getIp();
					port = mSmartphoneApplication.getCamera4in1(mCameraList4in1Status.size() - 1).getPort();
					key = mSmartphoneApplication.getSessionKey4in1(mCameraList4in1Status.size() - 1);
					// Popped before sending, as in dismissAllCameras, so each task targets a new
					// index whatever the outcome.
					mCameraList4in1Status.remove(mCameraList4in1Status.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ipaddress, port, key, mAction);
					return mBaseResponse;
				}
				// del the last camera
				else if (mCameraList4in1Status.size() > 0) {
					mAction = RemoteControlAction.LOGOUT;
					ipaddress = mSmartphoneApplication.getCamera4in1(mCameraList4in1Status.size() - 1).getIp();
					port = mSmartphoneApplication.getCamera4in1(mCameraList4in1Status.size() - 1).getPort();
					key = mSmartphoneApplication.getSessionKey4in1(mCameraList4in1Status.size() - 1);
					mCameraList4in1Status.remove(mCameraList4in1Status.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ipaddress, port, key, mAction);
					return mBaseResponse;
				} 
				else {
					return null;
				}

			}

			@Override
			protected void doOnSuccess(BaseResponse result) { 

			    Log.i("ModaLog", "Debuglog: dismissAllCameras_2 doOnSuccess result=" + result);
				if (result == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();

					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", MODE_PRIVATE);
					settings.edit()
							.putBoolean("FIRSTRUN", true).commit();

					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();

					finish();
					Exit2CloseTaskandTimer();
					
					if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
					{
						CameraCloudNScanListActivity.exitConnectOrigAP();
					}
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);

					System.exit(0);
				}	else if (result.getResultStatus().equals("OK")){
					if (mAction.equals(RemoteControlAction.DIRECT_RESTART)) {
						Log.e("ModaLog", "Debuglog: dismissAllCameras_2 doOnSuccess DIRECT_RESTART");
						if (mCameraList4in1Status.size() > 0) {
							// Starts a new task for the next camera rather than looping, so each
							// request runs off the UI thread.
							dismissAllCameras_2();
						} else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", MODE_PRIVATE);
							settings.edit()
									.putBoolean("FIRSTRUN", true)
									.commit();

							mSmartphoneApplication
									.stopBackgroundService();
							mCameraService.closeDatagramSocket();

							finish();
							Exit2CloseTaskandTimer();

							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
							{
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);

							System.exit(0);
						}
					} else if (mAction.equals(RemoteControlAction.LOGOUT)) {
						Log.e("ModaLog", "Debuglog: dismissAllCameras_2 doOnSuccess LOGOUT");
						if (mCameraList4in1Status.size() > 0) {
							dismissAllCameras_2();
						} else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", MODE_PRIVATE);
							settings.edit()
									.putBoolean("FIRSTRUN", true)
									.commit();

							mSmartphoneApplication
									.stopBackgroundService();
							mCameraService.closeDatagramSocket();

							finish();
							Exit2CloseTaskandTimer();
							
							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
							{
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);

							System.exit(0);
						}
					}
				}
			}

			@Override
			protected void getErrorCode(String code) {
			}

			@Override
			protected boolean handleException(Exception e) {
				boolean isHandled = false;
				Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException ex=" + e);
				// OFF_4IN1 is only assigned in dismissAllCameras. Since mAction is shared, it can
				// still be set here.
				if (mAction.equals(RemoteControlAction.OFF_4IN1)) {
					Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException OFF_4IN1");
					if (mCameraList4in1Status.size() > 0) {
						dismissAllCameras_2();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", MODE_PRIVATE);
						settings.edit()
								.putBoolean("FIRSTRUN", true)
								.commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();
						Exit2CloseTaskandTimer();
						
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
						{
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						System.exit(0);
					}
				} else if (mAction.equals(RemoteControlAction.DIRECT_RESTART)) {
					Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException DIRECT_RESTART");
					if (mCameraList4in1Status.size() > 0) {
						dismissAllCameras_2();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", MODE_PRIVATE);
						settings.edit()
								.putBoolean("FIRSTRUN", true)
								.commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();
						Exit2CloseTaskandTimer();
						
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
						{
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						System.exit(0);
					}
				} else if (mAction.equals(RemoteControlAction.LOGOUT)) {
					Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException LOGOUT");
                    if(mCameraList4in1Status.size()>0){
						dismissAllCameras_2();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", MODE_PRIVATE);
						settings.edit()
								.putBoolean("FIRSTRUN", true)
								.commit();

						mSmartphoneApplication
								.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();
						Exit2CloseTaskandTimer();
						
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
						{
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Log.e("ModaLog", "Debuglog: dismissAllCameras_2 handleException LOGOUT PreviewQuadviewActivity finish!!");
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						System.exit(0);
					}
				} else
					isHandled = super.handleException(e);
				
				return isHandled;
			}
		};
		mDismissCamera.execute();
	}

	/*
	 * dismiss Cameras Back 2 Home Page
	 */
	private void dismissAllCamerasBack2HomePage() {
		
		// Each run dismisses one camera, the last entry of mCameraList4in1Status, and the
		// callbacks start a new run while entries remain, so the list is emptied one camera per
		// task, from the end toward the front.
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,
				isKeyBack) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage >>mCameraList4in1Status.size()=" + mCameraList4in1Status.size()); 
				/*
				 * Dismiss the last camera in the list; the final one is logged out.
				 */
				if(mCameraList4in1Status.size() >= 2) {
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;	 
					
					// The index size() - 1 must be read before the removal below, and
					// getCamera4in1 and getSessionKey4in1 are assumed to use the same order as the
					// status list; if the two fall out of step, the wrong camera's ip, port or
					// session is used.
					String ip = mSmartphoneApplication.getCamera4in1( mCameraList4in1Status.size() - 1 ).getIp();
					String port = mSmartphoneApplication.getCamera4in1( mCameraList4in1Status.size() - 1 ).getPort();
					String session ="";
					session = mSmartphoneApplication.getSessionKey4in1( mCameraList4in1Status.size() - 1 );
					// The entry is removed before the network call, so a failing dismissCamera4in1
					// still shrinks the list and the recursion in handleException always ends.
					mCameraList4in1Status.remove( mCameraList4in1Status.size() - 1 );

					// mAction is a field set here on the background thread and read later in
					// handleException and doOnSuccess to choose the next step, so it must stay
					// assigned before this call.
					mBaseResponse= mCameraService.dismissCamera4in1(ip,port, session,mAction);
					return mBaseResponse;
				} else if(mCameraList4in1Status.size() > 0) {
					mAction = Constants.RemoteControlAction.LOGOUT;
					
					String ip = mSmartphoneApplication.getCamera4in1( mCameraList4in1Status.size() - 1 ).getIp();
					String port = mSmartphoneApplication.getCamera4in1( mCameraList4in1Status.size() - 1 ).getPort();
					String session ="";
					session = mSmartphoneApplication.getSessionKey4in1( mCameraList4in1Status.size() - 1 );
					mCameraList4in1Status.remove( mCameraList4in1Status.size() - 1 );
					
					mBaseResponse= mCameraService.dismissCamera4in1(ip,port, session,mAction);
					return mBaseResponse;
				}
				return null;
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage handleException ex=" + ex ); 
				// OFF_4IN1, DIRECT_RESTART and LOGOUT are handled alike: an error on one camera
				// does not stop the sequence, the next camera is dismissed, and once the list is
				// empty the app logs out and returns home. Any other action falls through to the
				// default handling.
				if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) {
					Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage handleException OFF_4IN1" ); 
					
					if(mCameraList4in1Status.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {	
						// logout from the camera
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
											 
						// Setting FIRSTRUN back to true in SETTING_INFO is part of every teardown
						// path here; keep these copies in step when changing one.
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true)
						.commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						// Timers and tasks are closed before the new activity starts, so no
						// scheduled message reaches the handler of a finishing activity.
						Exit2CloseTaskandTimer();
						
						 if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
				        	 CameraCloudNScanListActivity.exitConnectOrigAP();
				         }
						 
						Intent in = new Intent();
						in.setClass(PreviewQuadviewActivity.this,
									CameraCloudNScanListActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP pops the preview off the back stack if the list
						// activity is already below it, instead of stacking a second list on top.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
					}
				} else if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
					Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage handleException DIRECT_RESTART" ); 

					if(mCameraList4in1Status.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						// logout from the camera
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
											 
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true)
						.commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						Exit2CloseTaskandTimer();
						
						 if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
				        	 CameraCloudNScanListActivity.exitConnectOrigAP();
				         }
						 
						Intent in = new Intent();
						in.setClass(PreviewQuadviewActivity.this,
									CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
					}
				} else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage handleException LOGOUT" ); 
					
					if(mCameraList4in1Status.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						// logout from the camera
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
											 
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true)
						.commit();

						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						Exit2CloseTaskandTimer();
						
						 if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
				        	 CameraCloudNScanListActivity.exitConnectOrigAP();
				         }
						 
						Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage handleException LOGOUT PreviewQuadviewActivity finish!!"); 
						Intent in = new Intent();
						in.setClass(PreviewQuadviewActivity.this,
									CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
					}
				} else {
					return super.handleException(ex);
				}
				// Returning false after the recovery paths signals that the error was handled
				// here.
				return false;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess result="+result);
				// A null result means the list was already empty when the task ran, so there is no
				// camera response and the teardown runs directly.
				if(result == null)
				{
					// logout from the camera
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
										 
					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", 0);
					settings.edit().putBoolean("FIRSTRUN", true)
							.commit();

			
					mSmartphoneApplication.stopBackgroundService();
		            mCameraService.closeDatagramSocket();
					 Exit2CloseTaskandTimer();
					 
						 if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
				        	 CameraCloudNScanListActivity.exitConnectOrigAP();
				         }
					 Intent in = new Intent();
				        in.setClass(PreviewQuadviewActivity.this,
				                CameraCloudNScanListActivity.class);
				        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        startActivity(in);
						finish();
				}
				else if (result.getResultStatus().equals("OK")) {
					if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
						Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage doOnSuccess DIRECT_RESTART" ); 
						
						if(mCameraList4in1Status.size() > 0) {
							dismissAllCamerasBack2HomePage();
						} else {
							// logout from the camera
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
												 
							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", 0);
							settings.edit().putBoolean("FIRSTRUN", true)
									.commit();

					
							mSmartphoneApplication.stopBackgroundService();
				            mCameraService.closeDatagramSocket();
							 Exit2CloseTaskandTimer();
							 
							 if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
					        	 CameraCloudNScanListActivity.exitConnectOrigAP();
					         }
							 Intent in = new Intent();
						        in.setClass(PreviewQuadviewActivity.this,
						                CameraCloudNScanListActivity.class);
						        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						        startActivity(in);
								finish();
						}
					} else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						Log.e("ModaLog"  , "dismissAllCamerasBack2HomePage doOnSuccess LOGOUT" ); 
						if(mCameraList4in1Status.size() > 0) {
							dismissAllCamerasBack2HomePage();
						} else {
							// logout from the camera
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
												 
							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", 0);
							settings.edit().putBoolean("FIRSTRUN", true)
									.commit();

							
					
							mSmartphoneApplication.stopBackgroundService();
				            mCameraService.closeDatagramSocket();
							 Exit2CloseTaskandTimer();
							 
							 if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
					        	 CameraCloudNScanListActivity.exitConnectOrigAP();
					         }
							 Intent in = new Intent();
						        in.setClass(PreviewQuadviewActivity.this,
						                CameraCloudNScanListActivity.class);
						        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						        startActivity(in);
								finish();
						}
					}
				}
			}
		};
		mDismissCamera.execute();
	}

	/*
	 *  init Camera View.
	 */
	private void initCameraView() { 
		// cameraRSSI holds a level as text; 1 to 3 map to their icons and every other value, 0,
		// negatives or above 3 included, shows the full-strength icon. A non-numeric string throws
		// NumberFormatException.
		if (null != cameraRSSI) {
			int camerarssi = Integer.parseInt(cameraRSSI);
			if (camerarssi == 1) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_1);
			} else if (camerarssi == 2) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_2);
			} else if (camerarssi == 3) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_3);
			} else {
				mBarWifi.setImageResource(R.drawable.ico_wifi_4);
			}
		}

		mVideoRevolutionText.setText("HD");
		this.setZoomView();
	}

	/*
	 * Schedules a timer that sends message messId to the handler,
	 * once after the delay or repeatedly every delay ms.
	 */
	private void setTimerTask(final int messId, int delay) {
		// messId is also the Message.what the handler receives, so each id here must match a case
		// in the handler. Ids 3, 2, 5, 8, 12, 13, 100 and 101 repeat every delay ms; ids 4, 6, 10,
		// 11 and 14 fire once after delay ms.
		if (messId == 3) {
			// longTimer, cameraStatusTimer, cameraStatus4in1Timer, cameraRecordTimer and both
			// storage timers are used as they stand and are not replaced here, so they must
			// already exist, and calling this twice with the same id schedules a second repeating
			// task on the same timer.
			longTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		} else if (messId == 2) {
			cameraStatusTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		} else if (messId == 4) {
			// Ids 4 and 6 share timer; starting either cancels any pending one-shot of the other,
			// so only the latest of the two is delivered.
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
			}, delay);
		} else if (messId == 5) {
			// This is the only repeating task with a 500 ms first delay; the others start at once.
			cameraStatus4in1Timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 500, delay);
		}
		else if (messId == 6) {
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
			}, delay);
		}	 
		else if (messId == 8) {
			cameraRecordTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		} else if (messId == 10) {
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
			}, delay);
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
			}, delay);
		} else if (messId == 12) {
			// Ids 12 and 13 are repeating but get a fresh timer each call, so a second call
			// replaces the earlier schedule rather than adding to it.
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
			}, 0, delay);
		}else if (messId == 13) {
			if (ap2Stationtimer != null) {
				ap2Stationtimer.cancel();
				ap2Stationtimer = null;
			}
			ap2Stationtimer = new Timer();
			ap2Stationtimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		}else if (messId == 14) {
			// Id 14 gets a new timer on each call, so one pending frame request at most is
			// outstanding; for example a call with delay 200 followed by another 100 ms later
			// yields a single message about 300 ms after the first call.
			if (mjpeggetframetimer != null) {
				mjpeggetframetimer.cancel();
				mjpeggetframetimer = null;
			}
			mjpeggetframetimer = new Timer();
			mjpeggetframetimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, delay);
		}else if (messId == 100) {
			remainStroageSpaceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		}else if (messId == 101) {
			remainStroageSpaceTimer4in1.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, delay);
		}
	}

	/**
	 * Builds the UI-thread handler that every timer and worker posts to; msg.what picks the
	 * action. Codes with no case (1, 7, 9 and others) are silently dropped. Must run before any
	 * setTimerTask call, or the posted messages have no handler.
	 */
	private void setCameraView() {
		handler = new Handler() {// Handle message from thread
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						int messId = msg.what;
						switch (messId) {
						case 2:
							Log.i("ModaLog",
									"setCameraView.handleMessage messId is 2, ignoreCameraStatu"
											+ (ignoreCameraStatu ? " True"
													: " False"));
							// Both flags must allow it: ignoreCameraStatu suppresses polling, and
							// loadCameraStatu gates it separately.
							if (!ignoreCameraStatu && loadCameraStatu) {
								mCameraStatusTask = new GetCameraStatus(
										PreviewQuadviewActivity.this);
								mCameraStatusTask.execute();
							}
							break;
						case 3:
							// zoomType 1 steps toward ZOOM_OUT while the zoom is above 0, and -1
							// steps toward ZOOM_IN while it is below maxCamerZoom. Any other
							// zoomType does nothing, and the action is kept in mAction.
							if (zoomType == 1) {
								if (cameraZoom > 0
										) {
									mAction = Constants.RemoteControlAction.ZOOM_OUT;
									remoteControl(mAction);
								}
							} else if (zoomType == -1
									) {
								if (cameraZoom < maxCamerZoom
										) {
									mAction = Constants.RemoteControlAction.ZOOM_IN;
									remoteControl(mAction);
								}
							}
							break;
						case 4:
							// The TCP stream is started here only when the H.264 path is off;
							// bH264Path is static, so its value is shared by every instance.
							if (!bH264Path) {
								startTcpStream();
							}
							break;
						case 5:
							Log.i("ModaLog",
									"setCameraView.handleMessage messId is 5, ignoreCameraStatu"
											+ (ignoreCameraStatu ? " True"
													: " False"));
							if (!ignoreCameraStatu && loadCameraStatu4in1) {
								mCameraStatus4in1Task = new GetCameraStatus4in1_2(
										PreviewQuadviewActivity.this);
								mCameraStatus4in1Task.execute();
							}
							break;
						case 6: 

							// Two or fewer cameras with the 2-in-1 layout showing take the
							// two-pane path; any other case, including a visible 2-in-1 layout
							// with three or four cameras, falls to the four-pane path.
							if (mCameraList4in1Status.size() <= 2
									&& mCamViewLL2In1.getVisibility() == View.VISIBLE) {
								
								Log.i("ModaLog","PreviewQuadviewActivity Timer6 mCameraList4in1Status.size():" + mCameraList4in1Status.size() + ",mCamViewLL2In1.getVisibility():" + mCamViewLL2In1.getVisibility());
								
								mProgressBar2in1_1.setVisibility(View.INVISIBLE);
								mProgressBar2in1_2.setVisibility(View.INVISIBLE);
								
								
								
								mQuadViewSaveButton.setVisibility(View.VISIBLE);
								
								start2in1TcpStream();

								// The null check keeps a second message 6 from starting a second
								// record timer. Message 8 then repeats every 1000 ms to refresh
								// the recording UI.
								if ((cameraRecordTimer == null)
										&& (mSmartphoneApplication
												.get4in1Record2MobileState())) {
									cameraRecordTimer = new Timer();
									isFirstEnterRecordTimer = true;
									setTimerTask(8, 1000);
									mQuadViewSaveButton.setChecked(true);
								}

							} else {
								
								mProgressBar4in1_1.setVisibility(View.INVISIBLE);
								mProgressBar4in1_2.setVisibility(View.INVISIBLE);
								mProgressBar4in1_3.setVisibility(View.INVISIBLE);
								mProgressBar4in1_4.setVisibility(View.INVISIBLE);
								Log.d("ModaLog","PreviewQuadviewActivity Timer6 else mCameraList4in1Status.size():" + mCameraList4in1Status.size() + ",mCamViewLL2In1.getVisibility():" + mCamViewLL2In1.getVisibility() + ",bFromPreviewflag:" + bFromPreviewflag);
								
								// Only one of the two save buttons may be inflated for the current
								// layout, so each branch falls back to the other when its
								// preferred one is null.
								if (bFromPreviewflag)
								{
									if (mQuadView4in1SaveButton != null)
									{
										mQuadView4in1SaveButton.setVisibility(View.VISIBLE);
									}
									else 
									{
										mQuadViewSaveButton.setVisibility(View.VISIBLE);
									}
								}
								else
								{
									if (mQuadViewSaveButton != null)
									{
										mQuadViewSaveButton.setVisibility(View.VISIBLE);
									}
									else 
									{
										mQuadView4in1SaveButton.setVisibility(View.VISIBLE);
									}
								}

								start4in1TcpStream();

								if ((cameraRecordTimer == null)
										&& (mSmartphoneApplication
												.get4in1Record2MobileState())) {

									cameraRecordTimer = new Timer();
									isFirstEnterRecordTimer = true;
									setTimerTask(8, 1000);

									// This dereferences mQuadView4in1SaveButton with no null
									// check, unlike the visibility fallback above.
									mQuadView4in1SaveButton.setChecked(true);
								}

								
							}

							// Cleared on both paths, so the flag means the progress bars are no
							// longer shown whichever layout was used.
							mScreenButton_ProgressbBarFlag = false;

							break;
						case 8:

							showRecordVideo2PhoneUi();

							break;

						case 10:
							// Checks the Wi-Fi link once when the connect timeout fires. A
							// connected link does nothing here, and the alert only appears on
							// disconnect.
							ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
							NetworkInfo mWifi = connManager
									.getNetworkInfo (
											ConnectivityManager.TYPE_WIFI);
							Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi.isConnected());
							
							if (!mWifi.isConnected()) {// Wi-Fi disconnected
								// Set while the alert is up and cleared in onClick before the
								// dialog is cancelled.
								notAllowOrientation = true;
								ItemUtil.showAlert(
										PreviewQuadviewActivity.this,
										getString(R.string.ID_CamNotFound),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												notAllowOrientation = false;
												dialog.cancel();
												// For multi camera: drop the
												// failed one and try the next
												if (mCameraAPList.size() > curCfgCameraIdx) {
													mCameraAPList
															.remove(curCfgCameraIdx);
												}
												// Once no candidates remain or four cameras are
												// configured, the unused slots from cfgOKCameraIdx
												// to 3 are hidden. The phone then rejoins the group
												// AP, and a second check, message 11, follows after
												// 40000 ms.
												if (mCameraAPList.size() <= curCfgCameraIdx
														|| cfgOKCameraIdx >= 4) {
													// Make all the waiting
													// progress
													// bar invisible
													for (int idx = cfgOKCameraIdx; idx < 4; idx++) {
														setProgressBar4in1Visibility(
																idx, View.INVISIBLE);
													}

													CameraCloudNScanListActivity
															.connectCameraAP(mCameraGroupAP
																	.getSSID());
													setTimerTask(
															11,
															40000);
												} else {
													showCameraAPDialog();
												}
											}
										});
							}

							break;

						case 11:
							ConnectivityManager connManager2 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
							NetworkInfo mWifi2 = connManager2
									.getNetworkInfo (
											ConnectivityManager.TYPE_WIFI);
							Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi2.isConnected());

							if (!mWifi2.isConnected()) {// Wi-Fi disconnected
								notAllowOrientation = true;
								ItemUtil.showAlert(
										PreviewQuadviewActivity.this,
										getString(R.string.ID_CameraLostConnection),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												notAllowOrientation = false;
												dialog.cancel();

												// logout
												mSmartphoneApplication
														.logout();
												mCameraService
														.resetHttpCount();

												// mark as first run
												SharedPreferences settings = getSharedPreferences(
														"SETTING_INFO", 0);
												settings.edit()
														.putBoolean(
																"FIRSTRUN",
																true)
														.commit();

												// stop background service
												mSmartphoneApplication
														.stopBackgroundService();

												// close datagram socket
												mCameraService
														.closeDatagramSocket();

												finish();
												Exit2CloseTaskandTimer();
												// connect back to original AP
												if (mSmartphoneApplication
														.getCurrentMode()
														.equals("DIRECT")) {
													CameraCloudNScanListActivity
															.exitConnectOrigAP();
												}
												// go to home screen and kill app
												Intent startMain = new Intent(
														Intent.ACTION_MAIN);
												startMain
														.addCategory(Intent.CATEGORY_HOME);
												startMain
														.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(startMain);
												System.exit(0);
											}
										});
							}

							break;

						case 12:
							showCarCamSysTimeUi();

							break;

						/* getting AP status */
						case 13:
							GetAP2StationStatus();
							break;
						case 14:
							try {
								// Cleared first, so a failed fetch leaves null rather than the
								// previous frame. The icon uses mCamera's IP but mCamer's port.
								// Any of the caught exceptions skips the socket reset and the
								// sleep.
								bitmap = null;
								bitmap = mCameraService.getCameraIcon2(
										mCamera.getIp(),
										mCamer.getPort());
								mCameraService.resetTcpStreamSocket();
								Log.i("ModaLog",
										"Debuglog: GetParentFirstFrame getCameraIcon2 bitmap="
												+ String.valueOf(bitmap));
								// This sleep runs on the UI thread, so the interface is blocked
								// for one second.
								Thread.sleep(1000);
							} catch (ResponseException e) {
								e.printStackTrace();
							} catch (ConnectionException e) {
								e.printStackTrace();
							} catch (InvalidNetworkException e) {
								e.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							Log.i("ModaLog",
									"Debuglog: GetParentFirstFrame mjpeg bitmap="
											+ String.valueOf(bitmap)
											+ " mCamer.getIp()="
											+ mCamer.getIp()
											+ " mCamera.getIp()="
											+ mCamera.getIp());

							GetNewQuadViewParentFirstFrame();
							callScanAPandRescan();
							break;
						case 100:

							// The threshold is 100 * 1024 * 1024 = 104857600 bytes, that is 100
							// MiB. Recording stops and a toast is shown only while 4-in-1
							// recording is active. The log, however, reports
							// getRecord2MobileState, not the 4-in-1 state.
							if (MemoryStatus.getAvailableExternalMemorySize() < (100 * 1024 * 1024)
									&& mSmartphoneApplication
											.get4in1Record2MobileState()) {
								if (mSmartphoneApplication
										.get4in1Record2MobileState()) {
									stopQuadViewRecordingHandle();
								}
								MyToast.makeText(
										PreviewQuadviewActivity.this,
										getString(R.string.ID_NotEnoughStorage),
										Toast.LENGTH_SHORT).show();
							}
							Log.i("ModaLog",
									"memorystatus: getAvailableExternalMemorySize:"
											+ MemoryStatus
													.getAvailableExternalMemorySize()
											+ " getRecord2MobileState():"
											+ mSmartphoneApplication
													.getRecord2MobileState());
							break;
						// Performs the same storage check as message 100.
						case 101:

							if (MemoryStatus.getAvailableExternalMemorySize() < (100 * 1024 * 1024)
									&& mSmartphoneApplication
											.get4in1Record2MobileState()) {
								if (mSmartphoneApplication
										.get4in1Record2MobileState()) {
									stopQuadViewRecordingHandle();
								}
								MyToast.makeText(
										PreviewQuadviewActivity.this,
										getString(R.string.ID_NotEnoughStorage),
										Toast.LENGTH_SHORT).show();
							}
							Log.i("ModaLog",
									"memorystatus: getAvailableExternalMemorySize:"
											+ MemoryStatus
													.getAvailableExternalMemorySize()
											+ " getRecord2MobileState():"
											+ mSmartphoneApplication
													.getRecord2MobileState());
							break;

						}
					}
				};
	}
	private void setZoomView() {
		// A zoom of 0 or below hides the indicator, and exactly 1.0 also hides it unless 1.0
		// equals maxCamerZoom. Any other value shows it as, say, "2.0X".
		if (cameraZoom > 0) {
			
			if (cameraZoom == maxCamerZoom) {
				mZoomLayout.setVisibility(View.VISIBLE);
				mBarZoomText.setText(cameraZoom + "X");
			} else if (cameraZoom != 1.0) {
				mZoomLayout.setVisibility(View.VISIBLE);
				mBarZoomText.setText(cameraZoom + "X");
			} else {
				mZoomLayout.setVisibility(View.GONE);
			}
		} else {
			mZoomLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
    	// Cleared on every pause, so it can only be true while this screen is in front.
    	bFromPreviewflag = false;
    	Log.e("ModaLog","PreviewQuadviewActivity onPause Start >>> isDevDefaultLandScapeMode:"+isDevDefaultLandScapeMode+",actual rotate:"+rotate+",b4in1:"+b4in1+",isTcpStreamFlag:"+isTcpStreamFlag+",is4in1TcpStreamFlag:"+is4in1TcpStreamFlag);

		if(mSmartphoneApplication.get4in1Record2MobileState()){
			stopQuadViewRecordingHandle();
		}
		if(soundPool!=null){
			mSmartphoneApplication.setSoundPoolAndRecordSoundId(null, sndIdRecord);
			soundPool.release();
			soundPool = null;
		}
		this.isShowingActivity = false;
		// The landscape window views exist only for rotate 1 or 3, so they are removed only in
		// those states.
		if(rotate==1 || rotate==3 ){
			removeLandScapeWinMgrView();
		}
		if(bitmap4in1!=null){
			for(int i=0;i<4;i++){
				bitmap4in1[i] = null;
			}
		}
		
		if(bH264Path){
			// The packet is cleared before stopRTP so the view holds no reference to a frame from
			// the closed socket.
			itemCamerView.setDatagramPacket(null);
			stopRTP();
			Log.i("ModaLog", "RTSPClient isStreaming="+isStreaming);
			mCameraService.closeRTSPSocket();
			if(mStartH264Stream!=null){
				mStartH264Stream.quit();
				mStartH264Stream.cancel(true);
				mStartH264Stream= null;
			}
			if(track!=null){
				try{
					track.stop();
					track = null;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		if(receiverWifi!=null){
			unregisterReceiver(receiverWifi);
			receiverWifi=null;
		}
		
		Log.d("ModaLog","PreviewQuadviewActivity onPause remainStroageSpaceTimer4in1:"+remainStroageSpaceTimer4in1+",remainStroageSpaceTimer:"+remainStroageSpaceTimer);
		if(remainStroageSpaceTimer4in1!=null){
			remainStroageSpaceTimer4in1.cancel();
			remainStroageSpaceTimer4in1 = null;
			
		}
		if(remainStroageSpaceTimer!=null){
			remainStroageSpaceTimer.cancel();
			remainStroageSpaceTimer = null;
		}
		
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		
		if(longTimer!=null){
			longTimer.cancel();
			longTimer= null;
		}
		if(cameraStatusTimer!=null){
			cameraStatusTimer.cancel();
			cameraStatusTimer =null;
		}
		if(cameraStatus4in1Timer!=null){
			cameraStatus4in1Timer.cancel();
			cameraStatus4in1Timer =null;
		}
		if(cameraRecordTimer!=null){
			cameraRecordTimer.cancel();
			cameraRecordTimer =null;
		}
		if(ap2Stationtimer!=null){
			ap2Stationtimer.cancel();
			ap2Stationtimer =null;
		}
		if(mCameraStatus4in1Task_2!=null){
			mCameraStatus4in1Task_2.quit();
			mCameraStatus4in1Task_2.cancel(true);
			mCameraStatus4in1Task_2 = null;
		}
		
		if(mScanAPAndRescanTask!=null){
			mScanAPAndRescanTask.quit();
			mScanAPAndRescanTask.cancel(true);
			mScanAPAndRescanTask= null;
		}
		
		if(mCameraStatusTask!=null){
			mCameraStatusTask.cancel(true);
			mCameraStatusTask=null;
		}
		
		if(mCameraStatus4in1Task!=null){
			mCameraStatus4in1Task.cancel(true);
			mCameraStatus4in1Task = null;
		}

		if(itemCamerView.getTimer()!=null){
			itemCamerView.getTimer().cancel();
			itemCamerView.setTimer(null);
		}
		// These static flags record which stream kind was running when the activity paused. Each
		// block overwrites what the one before it set, so the last non-null task decides the final
		// values.
		if(mStartTcpStream!=null){
			isTcpStreamFlag = true;
			is4in1TcpStreamFlag = false;

			mStartTcpStream.quit();
			mStartTcpStream.cancel(true);
			mStartTcpStream = null;
		}
		if(mStartTcpAudioGetStream!=null){
			mStartTcpAudioGetStream.quit();
			mStartTcpAudioGetStream.cancel(true);
			mStartTcpAudioGetStream = null;
		}
		if(mStartTcpAudioPlayStream!=null){
			mStartTcpAudioPlayStream.quit();
			mStartTcpAudioPlayStream.cancel(true);
			mStartTcpAudioPlayStream = null;
		}
		
		if(mStartTcpAudioPost != null){
			mStartTcpAudioPost.quit();
			mStartTcpAudioPost.cancel(true);
			mStartTcpAudioPost = null;
		}
		if (audio_recorder != null) {
			audio_recorder.release();
			audio_recorder = null;
		}

		if(mStart2in1TcpStream!=null){
			isTcpStreamFlag = false;
			is2in1TcpStreamFlag = true;
			is4in1TcpStreamFlag = false;
			mStart2in1TcpStream.quit();
			mStart2in1TcpStream.cancel(true);
			mStart2in1TcpStream = null;
		}
		if(mStart4in1TcpStream!=null){
			isTcpStreamFlag = false;
			is2in1TcpStreamFlag = false;
			is4in1TcpStreamFlag = true;
			mStart4in1TcpStream.quit();
			mStart4in1TcpStream.cancel(true);
			mStart4in1TcpStream = null;
		}
		
		releaseWakeLock();
		
		// When this flag is set and no cameras remain in the 4in1 status list, pausing logs out,
		// marks first run, stops services and returns to the home screen. System.exit(0) then ends
		// the whole process.
		if(mScreenButton_ProgressbBarFlag){
			// mCameraList4in1Status is static and must be non-null here, or this size() call
			// throws.
			if(mCameraList4in1Status.size()>0){
				dismissAllCameras_2();
				
			}else{
			
			mSmartphoneApplication.logout();
			
			mCameraService.resetHttpCount();
			SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
			settings.edit().putBoolean("FIRSTRUN", true).commit(); 
			
			mSmartphoneApplication.stopBackgroundService();
			
			mCameraService.closeDatagramSocket();
			
			this.finish(); 
			Exit2CloseTaskandTimer();
			
			String strLogin_CurrentMode = mSmartphoneApplication.getCurrentMode();
			// exitConnectOrigAP is called only in DIRECT mode, and only before the process exits.
			if(strLogin_CurrentMode.equals("DIRECT")){
				CameraCloudNScanListActivity.exitConnectOrigAP();
			}
			
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(startMain); 
			System.exit(0);
			}	
		}

		Log.e("ModaLog", "Debuglog: ==PreviewQuadviewActivity isICSorHigher:"+isICSorHigher+" onPause End==");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean returnFlag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is ignored while a video click is pending but recording has not started yet.
			if(isClickVideo && !startRecord){
				return returnFlag;
			}
			isKeyBack = true;
			// While recording to the phone, back only sets isKeyBack and does not leave the quad
			// view.
			if(!mSmartphoneApplication.get4in1Record2MobileState()){
				exit2PreviewHandle();
			}
		}else if (keyCode == KeyEvent.KEYCODE_HOME) {

			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			this.startActivity(intent);

		}else{
			returnFlag = super.onKeyDown(keyCode, event);
		}
		return returnFlag;
		
	}

	// Goes back to the single preview by clicking the currently selected view
	private void exit2PreviewHandle(){
		if(mCameraList4in1Status.size()>2){
			if(cur4in1_Sel<4){
				mCamerView4in1Layout_RL[cur4in1_Sel].performClick();
			}
			else{
				mCamerView2in1Layout_RL[0].performClick();
			}

		}else{
			if(cur4in1_Sel<2){
				mCamerView2in1Layout_RL[cur4in1_Sel].performClick();
			}
			else{
				mCamerView2in1Layout_RL[0].performClick();
			}	

		}
	}

	private void exitHandle(){
		Locale.getDefault().getLanguage();
		// dialog and dialog1 refer to the same Dialog. The click listeners use dialog1.
		dialog1 = this.dialog=new Dialog(this);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String str_AppName = mSmartphoneApplication.getAppName();
		String str_Msg = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		dialog.setContentView(R.layout.item_message_dialog);
 
        lp.width =(int)DataUtil.dip2px(this, 280) ;
        lp.y = (int)DataUtil.dip2px(this, 20) ; 
        dialogWindow.setAttributes(lp);
        // The dialog is not cancelable, and its key listener also swallows back, so only the two
        // buttons close it.
        dialog.setCancelable(false);
		dialog.show();
		TextView view = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
        TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
        mtext.setText(str_Msg);

        Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
        Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

        cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                dialog1.cancel();
                isKeyBack = false;
			}
		});  
        ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // With cameras present, the status timers and tasks are stopped before
                // dismissAllCameras_2 so no status poll runs against a dismissed camera. With no
                // cameras, a remote LOGOUT is sent instead.
                if(mCameraList!=null&&mCameraList.size()>0){
    				if(cameraStatusTimer!=null){
    					cameraStatusTimer.cancel();
    					cameraStatusTimer = null;
    				}
    				if(cameraStatus4in1Timer!=null){
    					cameraStatus4in1Timer.cancel();
    					cameraStatus4in1Timer = null;
    				}
    				
    				if(mCameraStatusTask!=null){
    					mCameraStatusTask.cancel(true);
    					mCameraStatusTask=null;
    				}
    				
    				if(mCameraStatus4in1Task!=null){
    					mCameraStatus4in1Task.cancel(true);
    					mCameraStatus4in1Task = null;
    				}
    				dismissAllCameras_2();
					
				}else{
					mAction = Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction);				
				}
			}
		});  

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}

				return false;
			}
		});
	}

	@Override
	public void onRTPReceiveData(DatagramPacket mDatagramPacket) {
		// Packets are ignored while the activity is not showing, which after onPause is always the
		// case.
		if(this.isShowingActivity){
			// A packet of 10 bytes or less is treated as carrying no frame data.
			if(mDatagramPacket.getLength()>10){
				receiveRTPData = true;
			}else{
				receiveRTPData = false;
			}
			// run() is empty, so this post only queues a no-op on the UI thread.
			mCamerView.post(this);
			itemCamerView.setDatagramPacket(mDatagramPacket);
		}
	}
	
	@Override
	public void onRTPReceiveData2(byte[] rtp, long len) {
		if(isShowingActivity){
			if(rtp.length>10){
				receiveRTPData = true;
			}else{
				receiveRTPData = false;
			}
			mCamerView.post(this);
			itemCamerView.setDatagramPacket2(rtp, len);
		}
	}

	@Override
	public void run() {
	}
	
	private void releaseWakeLock()
    {
    	if(wakeLock!=null)
    	{
			// The field is nulled after release, so a second call does nothing.
			wakeLock.release();
			wakeLock=null;
    	}
    }

	private void  exitPreview(){
		// Without an active recording it stops RTP, logs out and finishes. While recording it only
		// requests VIDEO_STOP and sets ischangeTab, so it does not finish.
		if (!startRecord){
			stopRTP();
			 mSmartphoneApplication.logout();	
			 Intent in = new Intent();
			 in.setClass(PreviewQuadviewActivity.this, CameraCloudNScanListActivity.class);
		     in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		     finish();
		}
		else {
			
			ischangeTab = true;
		
			 mAction = Constants.RemoteControlAction.VIDEO_STOP;
			 remoteControl(mAction);
	
		 }		
	}

	private void stopRTP() {
		try {

			mCameraService.stopStreaming();
			// isStreaming becomes false only when stopStreaming returns normally. If any of the
			// three exceptions is thrown, it keeps its old value.
			isStreaming = false;

		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (InvalidNetworkException e) {
			e.printStackTrace();
		}
	}

	// Fits the frame into the view keeping its aspect ratio, then applies the rotation
	private Bitmap setImageViewScale(int pView_layoutWidth,int pView_layoutHeight,int rotate,Bitmap bmp,boolean invert){
		Bitmap rBitmap = null;
		int mView_layoutWidth = pView_layoutWidth;
		int mView_layoutHeigth = pView_layoutHeight;
		float mNew_bmpWidth = 0;
		float mNew_bmpHeight = 0;
		matrix.reset();	
		if(bmp==null){
			Log.i("ModaLog","bmp: " + bmp);
			rBitmap = null;
		}
		else
		{
			int iBasebandNoVideo_BmpWidth = bmp.getWidth();
			int iBasebandNoVideo_BmpHeight = bmp.getHeight();
			// Only four exact ratios are recognised (4:3, 16:9, 1.8 and 53:30), compared with
			// float ==. For any other ratio the new size stays 0, so ScaleX and ScaleY are 0.
			float xFactor = (float)iBasebandNoVideo_BmpWidth/(float)iBasebandNoVideo_BmpHeight;
			if(xFactor==4.0f/3.0f){
				// mView_layoutWidth/4*3 is integer arithmetic and truncates before multiplying.
				// For a 1001 px wide view: 1001/4 = 250, then 250*3 = 750.
				if(mView_layoutWidth/4*3 > mView_layoutHeigth){
					mNew_bmpHeight = mView_layoutHeigth;
					mNew_bmpWidth = mNew_bmpHeight/3*4;
				}else{
					mNew_bmpWidth = mView_layoutWidth;
					mNew_bmpHeight = mNew_bmpWidth/4*3;
				}
			}
			if(xFactor==16.0f/9.0f){
				// Example: a 1280x600 view with a 16:9 frame. 1280/16*9 = 720, which is more than
				// 600, so height = 600 and width = 600/9*16 ≈ 1066.7 (float division here).
				if(mView_layoutWidth/16*9 > mView_layoutHeigth){
					mNew_bmpHeight = mView_layoutHeigth;
					mNew_bmpWidth = mNew_bmpHeight/9*16;
				}else{
					mNew_bmpWidth = mView_layoutWidth;
					mNew_bmpHeight = mNew_bmpWidth/16*9;
				}
			}
			if(xFactor==1.8f){
				if(mView_layoutWidth/18*10 > mView_layoutHeigth){
					mNew_bmpHeight = mView_layoutHeigth;
					mNew_bmpWidth = mNew_bmpHeight/10*18;
				}else{
					mNew_bmpWidth = mView_layoutWidth;
					mNew_bmpHeight = mNew_bmpWidth/18*10;
				}
			}
			if(xFactor==53.0f/30.0f){
				if(mView_layoutWidth/53*30 > mView_layoutHeigth){
					mNew_bmpHeight = mView_layoutHeigth;
					mNew_bmpWidth = mNew_bmpHeight/30*53;
				}else{
					mNew_bmpWidth = mView_layoutWidth;
					mNew_bmpHeight = mNew_bmpWidth/53*30;
				}
			}
			// Scale factors map the source bitmap size onto the fitted size. createBitmap below
			// applies them together with the rotation.
			float ScaleX = mNew_bmpWidth/iBasebandNoVideo_BmpWidth;
			float ScaleY = mNew_bmpHeight/iBasebandNoVideo_BmpHeight;
			matrix.postScale(ScaleX, ScaleY);	

			// rotate 1 and 3 are the two landscape orientations and turn the frame by +90 and -90
			// degrees. Other values leave it unrotated.
			if(rotate==1){
				matrix.postRotate(90);
			}
			if(rotate==3){
				matrix.postRotate(-90);
			}
			try{
				rBitmap = Bitmap.createBitmap(bmp, 0, 0, iBasebandNoVideo_BmpWidth, iBasebandNoVideo_BmpHeight, matrix, true);
			}catch(OutOfMemoryError e){
				Log.e("ModaLog","PreviewQuadviewActivity createBitmap OutOfMemoryError e:"+e);
				rBitmap = null;
				System.gc();
			}catch(IllegalArgumentException e){
				Log.e("ModaLog","PreviewQuadviewActivity createBitmap IllegalArgumentException bmpWidth:"+iBasebandNoVideo_BmpWidth+",bmpHeight:"+iBasebandNoVideo_BmpHeight);
			}
			// The shared matrix is reset on both paths so the next call starts from identity.
			matrix.reset();
		}
		return rBitmap;
	}

	/**
	 * Logs into one camera of a group and fills one quad-view slot. Slots are filled in order
	 * through cfgOKCameraIdx, which indexes arrays of length 4, so it must stay below 4 while a
	 * login runs. curCfgCameraIdx points into mCameraAPList at the access point being tried.
	 */
	public void callLoginCameraApi(final Camera camera, final Dialog dialog, final String password) {
		
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {

													@Override
													protected Object doInBackground(Void... params)
													 throws ConnectionException, ResponseException, InvalidNetworkException{
														mLoginResponse = mCameraService.loginCamera(camera, password);
														
														
														try {
															// Waits a fixed 3 seconds after login before the
															// session is checked and the status and icon are
															// fetched.
															Thread.sleep(3000);
														} catch (InterruptedException e) {
                                                            e.printStackTrace();
														}
														// An empty session means the access point was
														// reached but the camera gave no session. This is
														// returned, not thrown, as a ResponseException with
														// code "-10", so it reaches onPostExecute's final
														// branch and the camera is dropped from the list.
														if (mLoginResponse.getSession().equals("")) {
														
															// connect the
															// Access point
															// but can't get
															// the session from
															// camera
	
															ErrorResponse errorResponse = new ErrorResponse();
															errorResponse.setErrorCode("-10");
															return (new ResponseException(errorResponse));
														}
														// Session key, password and camera are stored in the
														// application before getCameraStatus, since the
														// status call runs in that session.
														if (mLoginResponse.getResultStatus().equals("OK")) {
															camera.setMode(mLoginResponse.getMode());
															mSmartphoneApplication.setCamera(camera);
															mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
															mSmartphoneApplication.setCameraPassword(password);
															
															mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);
															
															// The inverter value must parse as an integer. Zero
															// clears the flip flag for this slot and any other
															// value sets it.
															inverter4in1temp = Integer.parseInt(mCameraStatus.getInverter());
															if (inverter4in1temp == 0) {
																// cur4in1_InverseFlag and mCfgCameraList are static,
																// so their contents outlive this activity instance.
																cur4in1_InverseFlag[cfgOKCameraIdx] = false;
															} else
																cur4in1_InverseFlag[cfgOKCameraIdx] = true;
															
															bitmap4in1[cfgOKCameraIdx] = mCameraService.getCameraIcon(camera.getIp());
															
															Log.i("ModaLog","Debuglog: WifiReceiver callLoginCameraApi cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]);
															mCfgCameraList.add(camera);
														}
														
														return mLoginResponse;
													}

													@Override
													protected boolean handleException(Exception e)
													{
														// The login session is cleared on any failure so a
														// later call never reuses a half-set camera.
														dialog.cancel();

														mSmartphoneApplication.setCamera(null);
														mSmartphoneApplication.setSessionKey(null);
														mSmartphoneApplication.setCameraPassword(null);

														Log.i("ModaLog",
																"++++++++++ callLoginCameraApi, handleException, curCfgCameraIdx: "
																		+ curCfgCameraIdx + ", cfgOKCameraIdx: "
																		+ cfgOKCameraIdx);


														if (e instanceof ResponseException)
														{
															// Codes "-1" and "-9" return false so the base
															// handler does nothing and onPostExecute shows its
															// own alert for them.
															if (((ResponseException) e).getErrorResponse().getErrorCode().equals("-1") || ((ResponseException) e).getErrorResponse().getErrorCode().equals("-9"))
															{
																return false;
															}
														}

														else if (e instanceof ConnectionException){
															
															Log.e("ModaLog","Debuglog: callLoginCameraApi enter ConnectionException ");
															// The failed access point is removed, so
															// curCfgCameraIdx now points at the next one without
															// being changed.
															mCameraAPList.remove(curCfgCameraIdx);
															Log.i("ModaLog","Debuglog: callLoginCameraApi curCfgCameraIdx="+curCfgCameraIdx+" cfgOKCameraIdx="+cfgOKCameraIdx+" mCameraAPList="+mCameraAPList);
															// Stop when no access point is left at this index or
															// all 4 slots are used. The slots still unfilled,
															// from cfgOKCameraIdx up to 3, hide their progress
															// bars, and the phone rejoins the group access
															// point. Example: with cfgOKCameraIdx 2, slots 2 and
															// 3 are hidden.
															if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4) {
																for (int i = cfgOKCameraIdx; i < 4; i++) {
																	setProgressBar4in1Visibility(i, View.INVISIBLE);
																	
																}
																CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
																// Starts timer task 11 after 40000 ms, once the
																// group access point has been rejoined.
																setTimerTask(11, 40000);
																return false;
															}
															
															Log.i("ModaLog","Debuglog: callLoginCameraApi showCameraAPDialog");
															showCameraAPDialog();
															return false;
															 
														} 
														return super.handleException(e);
													}

													@Override
													protected void onPostExecute(Object o){

													
														super.onPostExecute(o);
														if (o instanceof InvalidNetworkException){
															
															mCameraAPList.remove(curCfgCameraIdx);

														
															Log.i("ModaLog",
																			"++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: "
																					+ curCfgCameraIdx
																					+ ", cfgOKCameraIdx: "
																					+ cfgOKCameraIdx);
														
															// Same stop rule as in handleException. This and
															// each branch below remove the current access point
															// first, then either rejoin the group or try the
															// next one.
															if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4) {
																for (int i = cfgOKCameraIdx; i < 4; i++) {
																	setProgressBar4in1Visibility(i, View.INVISIBLE);
																	
																}
																CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
																setTimerTask(11, 40000);
																return;
															}
														
															showCameraAPDialog();
														} else if (o instanceof ConnectionException){
															
															mCameraAPList.remove(curCfgCameraIdx);
															
															Log.i("ModaLog",
																	"++++++++++ callLoginCameraApi, onPostExecute, ConnecitonExceptioin, curCfgCameraIdx: "
																			+ curCfgCameraIdx
																			+ ", cfgOKCameraIdx: "
																			+ cfgOKCameraIdx);
															if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4) {
																for (int i = cfgOKCameraIdx; i < 4; i++) {
																	setProgressBar4in1Visibility(i, View.INVISIBLE);
																	
																}
																CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
																setTimerTask(11, 40000);
																return;
															}
															showCameraAPDialog();
														} else if (o instanceof ResponseException){
															if (((ResponseException) o).getErrorResponse().getErrorCode().equals("-1"))
															{
																// notAllowOrientation stays true while the alert is
																// up and is cleared when it is dismissed.
																notAllowOrientation = true;
																ItemUtil.showAlert(PreviewQuadviewActivity.this,getString(R.string.ID_IncorrectPassword),new DialogInterface.OnClickListener(){

																				public void onClick(DialogInterface dialog,
																						int which)
																				{
																					notAllowOrientation = false;
																					// A wrong password keeps this access point and asks
																					// again for the same camera.
																					showPassWordDialog(camera);
																				}
																		});
															}
															else if(((ResponseException) o).getErrorResponse().getErrorCode().equals("-9")){
																notAllowOrientation = true;
																ItemUtil.showAlert(PreviewQuadviewActivity.this,getString(R.string.ID_CameraOccupied),new DialogInterface.OnClickListener(){
																			public void onClick(DialogInterface dialog,
																					int which)
																			{
																				notAllowOrientation = false;
																				 
																				// An occupied camera is only dropped after the user
																				// dismisses the alert, so the next access point is
																				// not tried until then.
																				mCameraAPList.remove(curCfgCameraIdx);

																				
																				Log.i("ModaLog",
																								"++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: "
																										+ curCfgCameraIdx
																										+ ", cfgOKCameraIdx: "
																										+ cfgOKCameraIdx);
														
																if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4) {
																	for (int i = cfgOKCameraIdx; i < 4; i++) {
																		setProgressBar4in1Visibility(i, View.INVISIBLE);
																		
																	}
																	CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
																	setTimerTask(11, 40000);
																	return;
																}
															
																showCameraAPDialog();
															}
														});
														 
														}else {
															
															 
															// This branch covers the "-10" no-session result and
															// any other returned value that is not a login
															// response.
															mCameraAPList.remove(curCfgCameraIdx);
															Log.i("ModaLog",
																			"++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: "
																					+ curCfgCameraIdx
																					+ ", cfgOKCameraIdx: "
																					+ cfgOKCameraIdx);
											
															if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4) {
																for (int i = cfgOKCameraIdx; i < 4; i++) {
																	setProgressBar4in1Visibility(i, View.INVISIBLE);
																	
																}
																CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
																setTimerTask(11, 40000);
																return;
															}
														
															showCameraAPDialog();
														
														 
														}
															
														}
													}

													@Override
													protected void doOnSuccess(Object o)
													{
														if (((LoginResponse) o).getResultStatus().equals("OK")) {
															dialog.cancel();
															String cameraName = camera.getName();
															// The password is saved under the camera name only
															// when it differs from the one already stored.
															if (!mSmartphoneApplication.getCameraPassword(cameraName).equals(password)) {
																mSmartphoneApplication.saveCameraPassword(password, cameraName);
															}

															Log.i("ModaLog", "+++++ callLoginCameraApi, doOnSuccess, curCfgCameraIdx: "
																			+ curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);

															// cur keeps the slot this login filled, so the
															// bitmap and flip flag used below are the ones
															// stored in doInBackground.
															int cur = cfgOKCameraIdx;

															Log.i("ModaLog","Debuglog: WifiReceiver callLoginCameraApi doOnSuccess cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]);
															// When rotate is 1 or 3 the slot is drawn through
															// map4in1_R1 or map4in1_R3 into another view. Its
															// size is set from half the screen less 4 pixels,
															// with height and width swapped. Example: with
															// screenHeight 1280 the first size is 636. Otherwise
															// the view's own width and height are used.
															if (rotate == 1){
																mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
																
															}else if (rotate == 3){
																mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
																
															}else {
																mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur],cur4in1_InverseFlag[cfgOKCameraIdx]));
																
															}

															mAction = Constants.RemoteControlAction.ON_4IN1;
															// Sends the ON_4IN1 action with the group SSID
															// wrapped in SSID tags.
															remoteControl4in1(mAction, "<SSID>" + mCameraGroupAP.getSSID() + "</SSID>");
														} else {
															MyToast.makeText(
																	PreviewQuadviewActivity.this,
																	getString(R.string.ID_ConnectCameraFail),
																	Toast.LENGTH_SHORT).show();
														}
													}
													
												};


		mLoginCameraTask.execute();
	}

    /**
     * Call auto-login camera API (4-in-1).
     *
     * @param camera
     *            the camera to connect
     * @param password
     *            the camera password
     */
    public void callAutoLoginCameraApi(final Camera camera, String password) {
        // Logs one camera of a 4-in-1 group in, reads its inverter flag and icon into slot
        // cfgOKCameraIdx, then draws it and sends the ON_4IN1 remote-control action with the group
        // SSID.
        mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(PreviewQuadviewActivity.this, true, false) {

            @Override
            protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                mLoginResponse = mCameraService.loginCamera(camera, password);
                try {
                    // Fixed three-second pause after login before the status and icon requests; an
                    // interrupt only logs and the flow continues.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

                // An empty session is not thrown but returned as a ResponseException with code
                // "-10"; doOnSuccess then casts it to LoginResponse, so this path does not reach
                // handleException.
                if (mLoginResponse.getSession().equals("")) {
                    ErrorResponse response = new ErrorResponse();
                    response.setErrorCode("-10");
                    return new ResponseException(response);
                }
                if (mLoginResponse.getResultStatus().equals("OK")) {
                    camera.setMode(mLoginResponse.getMode());
                    mSmartphoneApplication.setCamera(camera);
                    mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                    mSmartphoneApplication.setCameraPassword(password);
                    mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);

                    // Integer.parseInt throws NumberFormatException if the inverter value is not
                    // numeric, which would fail the background task rather than set a flag.
                    inverter4in1temp = Integer.parseInt(mCameraStatus.getInverter());

                    Log.i("ModaLog","Debuglog: callAutoLoginCameraApi  mCameraStatus="+
                            mCameraStatus + " inverter4in1temp="+ inverter4in1temp);
                    if (inverter4in1temp == 0) {
                        // The flag and bitmap slots are indexed by cfgOKCameraIdx, so it must stay
                        // within 0..3 for the four-element arrays.
                        cur4in1_InverseFlag[cfgOKCameraIdx] = false;
                    } else {
                        cur4in1_InverseFlag[cfgOKCameraIdx] = true;
                    }

                    bitmap4in1[cfgOKCameraIdx] = mCameraService.getCameraIcon(camera.getIp());
                    Log.i("ModaLog","Debuglog: callAutoLoginCameraApi  bitmap4in1[cfgOKCameraIdx]="+
                            bitmap4in1[cfgOKCameraIdx] +" cfgOKCameraIdx="+ cfgOKCameraIdx);
                    // The camera is added to the shared static list only after a successful login,
                    // status read and icon fetch.
                    mCfgCameraList.add(camera);
                }
                return mLoginResponse;
            }

            @Override
            protected boolean handleException(Exception ex) {
                boolean defaultProcess = false;

                Log.i("ModaLog","Debuglog: callAutoLoginCameraApi handleException ex="+ ex);
                if (ex instanceof ResponseException) {
                    ResponseException responseException = (ResponseException) ex;
                    String errorCode = responseException.getErrorResponse().getErrorCode();
                    // Error "-1" asks for the password again for the same camera; the AP list and
                    // indices are left unchanged.
                    if (errorCode.equals("-1")) {
                        /* there is password error. */
                        Log.i("ModaLog","+++++ callAutoLoginCameraApi, handleException, go showPassWordDialog, curCfgCameraIdx: "+
                                curCfgCameraIdx +", cfgOKCameraIdx: "+ cfgOKCameraIdx );
                        showPassWordDialog(camera);
                    } else if (errorCode.equals("-9")) {
                        // Orientation changes are blocked while the camera-occupied alert is
                        // showing and released when it is dismissed.
                        notAllowOrientation = true;
                        ItemUtil.showAlert(PreviewQuadviewActivity.this,
                                getString(R.string.ID_CameraOccupied),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        notAllowOrientation = false;
                                        // Removing the current AP shifts the next one into
                                        // curCfgCameraIdx, so the same index is offered again
                                        // rather than incremented.
                                        mCameraAPList.remove(curCfgCameraIdx);
                                        // Another AP is offered only while one remains at the
                                        // current index and fewer than four cameras are
                                        // configured; otherwise the unfilled slots, from
                                        // cfgOKCameraIdx up to 3, have their spinners hidden.
                                        if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
                                            showCameraAPDialog();
                                        } else {
                                            int j;
                                            for (j=cfgOKCameraIdx;j<4;j++)
                                                setProgressBar4in1Visibility(j,View.INVISIBLE);
                                            // go find camera again
                                            CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
                                            // After reconnecting to the group AP, timer task 11 is
                                            // scheduled 40000 ms later (40 s) to search for
                                            // cameras again.
                                            setTimerTask(11, 40000);
                                        }
                                    }

                                });
                    } else {
                        defaultProcess = super.handleException(ex);
                    }
                } else if (ex instanceof ConnectionException) {
                    Log.e("ModaLog","Debuglog: callAutoLoginCameraApi enter ConnectionException ");
                    // A connection failure drops this AP and follows the same continue-or-rescan
                    // rule as the camera-occupied case, without showing an alert.
                    mCameraAPList.remove(curCfgCameraIdx);
                    Log.i("ModaLog","Debuglog: callAutoLoginCameraApi curCfgCameraIdx="+ curCfgCameraIdx
                            +" cfgOKCameraIdx="+ cfgOKCameraIdx  +" mCameraAPList="+mCameraAPList);

                    if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
                        Log.i("ModaLog","Debuglog: callAutoLoginCameraApi showCameraAPDialog");
                        showCameraAPDialog();
                    } else {
                        // go find camera again
                        int j;

                        for (j=cfgOKCameraIdx;j<4;j++)
                            setProgressBar4in1Visibility(j,View.INVISIBLE);

                        CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
                        setTimerTask(11, 40000);
                    }
                } else {
                    defaultProcess = super.handleException(ex);
                }
                return defaultProcess;
            }

            @Override
            protected void doOnSuccess(Object result) {
                LoginResponse mResult = (LoginResponse) result;
                if (mResult.getResultStatus().equals("OK")) {
                    Log.i("ModaLog","Debuglog:+++++ callAutoLoginCameraApi, doOnSuccess, curCfgCameraIdx: "+
                            curCfgCameraIdx +", cfgOKCameraIdx: "+ cfgOKCameraIdx );
                    // In rotations 1 and 3 the slot is remapped through map4in1_R1 or map4in1_R3
                    // and scaled to a quarter of the screen, with width and height swapped and 4
                    // px taken off each; for example a 1080x1920 screen gives 956x536.
                    int cur=cfgOKCameraIdx;
                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi doOnSuccess cfgOKCameraIdx="+ cfgOKCameraIdx+
                            " cur4in1_InverseFlag[cfgOKCameraIdx]="+ cur4in1_InverseFlag[cfgOKCameraIdx]);
                    if (rotate == 1) {
                        mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(
                                screenHeight/2-4, screenWidth/2-4, rotate,
                                        bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                    } else if (rotate == 3) {
                        mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(
                                screenHeight/2-4, screenWidth/2-4, rotate,
                                        bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                    } else {
                        // For other rotations the bitmap is scaled to the current size of the
                        // view; this is 0 if the view has not been laid out yet.
                        mCamerView4in1[cur].setImageBitmap(setImageViewScale(
                                mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(),
                                rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                    }
                    mAction = Constants.RemoteControlAction.ON_4IN1;
                    // The SSID is sent wrapped in <SSID> tags.
                    remoteControl4in1(mAction, "<SSID>" + mCameraGroupAP.getSSID() + "</SSID>");
                } else {
                    // A non-OK result status is treated as a password problem and asks again.
                    Log.i("ModaLog","+++++ callAutoLoginCameraApi, doOnSuccess, go showPassWordDialog, curCfgCameraIdx: "+
                            curCfgCameraIdx +", cfgOKCameraIdx: "+ cfgOKCameraIdx );
                    showPassWordDialog(camera);
                }
            }
        };
        mAutoLoginCameraTask.execute();
    }

    /**
     * Call auto-login camera-group.
     *
     * @param camera
     *            the camera to connect
     * @param password
     *            the camera password
     */
    public void callAutoLoginCameraGroupApi(final Camera camera, String password) {
        // Logs into the camera group itself; on success all four spinners are hidden and the TCP
        // stream is started.
        mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(PreviewQuadviewActivity.this, true, false) {

            @Override
            protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                mLoginResponse = mCameraService.loginCamera(camera, password);
                if (mLoginResponse.getSession().equals("")) {
                    ErrorResponse response = new ErrorResponse();
                    response.setErrorCode("-10");
                    return new ResponseException(response);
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
            protected boolean handleException(Exception ex) {
                // Any exception here, including connection errors, shows the password dialog
                // before the default handling runs.
                showPassWordDialog(camera);
                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(Object result) {
                LoginResponse mResult = (LoginResponse) result;
                if (mResult.getResultStatus().equals("OK")) {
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
    * Indices outside 0..3 are ignored.
    */
   private void setProgressBar4in1Invisible(int cur) {
       if (cur == 0){
            mProgressBar4in1_1.setVisibility(View.INVISIBLE);
        } else if (cur == 1){
            mProgressBar4in1_2.setVisibility(View.INVISIBLE);
        } else if (cur == 2){
            mProgressBar4in1_3.setVisibility(View.INVISIBLE);
        } else if (cur == 3){
            mProgressBar4in1_4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the visibility of spinner cur (0..3); other values do nothing, so loops running up to 4
     * are safe.
     */
    private void setProgressBar4in1Visibility(int cur, int vis) {
        if (cur == 0){
            mProgressBar4in1_1.setVisibility(vis);
        } else if (cur == 1){
            mProgressBar4in1_2.setVisibility(vis);
        } else if (cur == 2){
            mProgressBar4in1_3.setVisibility(vis);
        } else if (cur == 3){
            mProgressBar4in1_4.setVisibility(vis);
        }
    }

    /**
     * Only indices 0 and 1 exist for the 2-in-1 layout; other values are ignored.
     */
    private void setProgressBar2in1Visibility(int cur, int vis) {
        if (cur == 0){
            mProgressBar2in1_1.setVisibility(vis);
        } else if (cur == 1){
            mProgressBar2in1_2.setVisibility(vis);
        }
    }

    // four cameras
    public void callAutoLoginCamera4in1Api() {
        mAutoLoginCamera4in1Task = new SmartPhoneAsyncTask<Void, Void, Object>(
                this, true, false) {
            @Override
            protected Object doInBackground(Void params)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi >>> 4in1Api"
                        + " mCameraList.size()=" + mCameraList.size());
                // The loop index is also the slot index passed to every set...4in1 call, so list
                // order decides slot placement.
                for (int i = 0; i < mCameraList.size(); i++) {
                    Camera camera = mCameraList.get(i);
                    String password = mSmartphoneApplication
                            .getCameraPassword(camera.getName());
                    mLoginResponse = mCameraService.loginCamera(camera,
                            password);
                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi >>> 4in1Api"
                            + " mLoginResponse=" + mLoginResponse.getResultStatus());
                    // An empty session stops the whole loop at this camera, so later cameras are
                    // never logged in and earlier slots keep what was already stored. The error
                    // object carries code "-10".
                    if(mLoginResponse.getSession().equals("")) {
                        ErrorResponse mErrorResponse = new ErrorResponse();
                        mErrorResponse.setErrorCode("-10");
                        return new ResponseException(mErrorResponse);
                    }
                    if (mLoginResponse.getResultStatus().equals("OK")) {
                        camera.setMode(mLoginResponse.getMode());

                        // Firmware, model and ID are written only when all three came back. If any
                        // is null, the slot keeps whatever values it held before.
                        if (mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null && mLoginResponse.getCameraID() != null) {
                            mSmartphoneApplication
                                    .setCameraFwVersion4in1(i, mLoginResponse.getFwVer());
                            mSmartphoneApplication
                                    .setCameraModel4in1(i ,mLoginResponse.getModel());
                            mSmartphoneApplication
                                    .setCameraID4in1(i, mLoginResponse.getCameraID());
                        }
                        mSmartphoneApplication.setCamera4in1(i, camera);
                        mSmartphoneApplication.setSessionKey4in1(i,
                                mLoginResponse.getSession());
                        mSmartphoneApplication.setCameraPassword4in1(i,
                                password);

                        // Slot 0 is also published as the application's single-camera state, so
                        // screens that use the plain camera, session and password see the first
                        // camera.
                        if(i == 0){
                            mSmartphoneApplication.setCamera(camera);
                            mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                            mSmartphoneApplication.setCameraPassword(password);
                            mCamer = mSmartphoneApplication.getCamera();
                            ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
                        }
                    }
                }
                // This call runs after the loop whether or not each login returned "OK", so the
                // link type always ends up pointing at the first listed camera. An empty
                // mCameraList fails here with an index error.
                ApiConstant.initLinkType(mCameraList.get(0).getIp(),
                        mCameraList.get(0).getPort(), mCameraList.get(0).getRtspPort());
                // Only the last camera's response is returned, so doOnSuccess judges the whole
                // batch by that camera's status alone.
                return mLoginResponse;
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi >>> 4in1Api" + " handleException ex=" + ex);
                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(Object result) {
                LoginResponse mLoginResponse = (LoginResponse) result;
                if (mLoginResponse.getResultStatus().equals("OK")) {
                    mProgressBar4in1_1.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_2.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_3.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_4.setVisibility(View.INVISIBLE);

                    // With one camera, every secondary name view is blanked, including the 2in1
                    // one.
                    if (mCameraList.size() == 1) {
                        mScreenButton.setEnabled(false);
                        mCameraSsidText4in1_2.setText("");
                        mCameraSsidText4in1_3.setText("");
                        mCameraSsidText4in1_4.setText("");
                        mCameraSsidText2in1_2.setText("");
                    } else {
                        mScreenButton.setEnabled(false);
                        // A size mismatch means some configured cameras were not found. Names are
                        // matched rather than positions, and configured index i maps to text slot
                        // i + 1. Index 0 has no text view here.
                        if(mCfgCameraList.size() != mCameraList.size()) {
                            // Show the names of configured cameras still present, clear the rest
                            for (int i = 0; i < mCfgCameraList.size(); i++) {
                                int isLostCam = -1;
                                for (int j = 0; j < mCameraList.size(); j++) {
                                    if(mCameraList.get(j).getName().equals(mCfgCameraList.get(i).getName())){
                                        isLostCam = j;
                                        if(i == 1){
                                            mCameraSsidText4in1_2.setText(mCameraList.get(j).getName());
                                        } else if (i == 2){
                                            mCameraSsidText4in1_3.setText(mCameraList.get(j).getName());
                                        } else if (i == 3){
                                            mCameraSsidText4in1_4.setText(mCameraList.get(j).getName());
                                        }
                                        break;
                                    }
                                }
                                // When configured camera i is absent, its slot and every slot
                                // after it are cleared. A later match can write a name back into a
                                // slot that was cleared.
                                if(isLostCam == -1){
                                    if(i == 1){
                                        mCameraSsidText4in1_2.setText("");
                                        mCameraSsidText4in1_3.setText("");
                                        mCameraSsidText4in1_4.setText("");
                                    } else if (i == 2){
                                        mCameraSsidText4in1_3.setText("");
                                        mCameraSsidText4in1_4.setText("");
                                    } else if (i == 3){
                                        mCameraSsidText4in1_4.setText("");
                                    }
                                }
                            }
                        } else if(mCameraList.size() == 2){
                            mCameraSsidText4in1_3.setText("");
                            mCameraSsidText4in1_4.setText("");
                        } else if(mCameraList.size() == 3){
                            mCameraSsidText4in1_4.setText("");
                        }

                    }

                    // The flag is cleared only on an "OK" result. On failure it keeps its earlier
                    // value.
                    mScreenButton_ProgressbBarFlag = false;

                    start4in1TcpStream();

                    // A fresh Timer is created on each success, before setTimerTask is called.
                    // Earlier timer references held in this field are dropped without being
                    // cancelled here.
                    cameraStatus4in1Timer = new Timer();
                    setTimerTask(5, 1000);
                }
            }
        };
        mAutoLoginCamera4in1Task.execute();
    }

    // only one camera still can add/mix other camera
    public void callAutoLoginCamera4in1OnlyOneApi() {
        mAutoLoginCamera4in1OnlyOneTask = new SmartPhoneAsyncTask<Void, Void, Object>(
                this, true, false) {
            @Override
            protected Object doInBackground(Void params)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                // As in the four-camera path, list position i is the application slot that this
                // camera's data goes into.
                for (int i = 0; i < mCameraList.size(); i++) {
                    Camera camera = mCameraList.get(i);
                    String password = mSmartphoneApplication
                            .getCameraPassword(camera.getName());

                    mLoginResponse = mCameraService.loginCamera(camera,
                            password);

                    // An empty session stops the loop before the logout and second login for this
                    // camera, and later cameras are skipped.
                    if(mLoginResponse.getSession().equals("")) {
                        ErrorResponse mErrorResponse = new ErrorResponse();
                        mErrorResponse.setErrorCode("-10");
                        return new ResponseException(mErrorResponse);
                    }
                    if (mLoginResponse.getResultStatus().equals("OK")) {
                        camera.setMode(mLoginResponse.getMode());

                        mSmartphoneApplication.setCamera4in1(i, camera);
                        mSmartphoneApplication.setSessionKey4in1(i ,mLoginResponse.getSession());
                        mSmartphoneApplication.setCameraPassword4in1(i, password);

                        if(i == 0){
                            mSmartphoneApplication.setCamera(camera);
                            mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                            mSmartphoneApplication.setCameraPassword(password);
                            mCamer = mSmartphoneApplication.getCamera();
                            ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
                        }
                    }
                    // Log out and log in again to refresh the camera's data.
                    mAction = Constants.RemoteControlAction.LOGOUT;
                    mBaseResponse = mCameraService
                            .remoteControl(mAction, "");

                    mLoginResponse = mCameraService.loginCamera(camera,
                            password);
                    // The second login gets the same empty-session check, with the same code
                    // "-10".
                    if(mLoginResponse.getSession().equals("")) {
                        ErrorResponse mErrorResponse = new ErrorResponse();
                        mErrorResponse.setErrorCode("-10");
                        return new ResponseException(mErrorResponse);
                    }
                    if (mLoginResponse.getResultStatus().equals("OK")) {
                        camera.setMode(mLoginResponse.getMode());

                        mSmartphoneApplication.setCamera4in1(i, camera);
                        mSmartphoneApplication.setSessionKey4in1(i ,mLoginResponse.getSession());
                        mSmartphoneApplication.setCameraPassword4in1(i, password);

                        // Firmware, model and ID are taken only from the second login, and only
                        // when all three are present.
                        if (mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null && mLoginResponse.getCameraID() != null) {
                            mSmartphoneApplication
                                    .setCameraFwVersion4in1(i, mLoginResponse.getFwVer());
                            mSmartphoneApplication
                                    .setCameraModel4in1(i ,mLoginResponse.getModel());
                            mSmartphoneApplication
                                    .setCameraID4in1(i, mLoginResponse.getCameraID());
                        }

                        if(i == 0){
                            mSmartphoneApplication.setCamera(camera);
                            mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                            mSmartphoneApplication.setCameraPassword(password);
                            mCamer = mSmartphoneApplication.getCamera();
                            ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
                        }
                    }
                }
                // As in the four-camera path, the first camera's address wins after the loop, and
                // an empty list fails at get(0).
                ApiConstant.initLinkType(mCameraList.get(0).getIp(),
                        mCameraList.get(0).getPort(), mCameraList.get(0).getRtspPort());
                // Only the last camera's final login response is returned and checked in
                // doOnSuccess.
                return mLoginResponse;
            }

            @Override
            protected boolean handleException(Exception ex) {
                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(Object result) {
                LoginResponse mLoginResponse = (LoginResponse) result;
                if (mLoginResponse.getResultStatus().equals("OK")) {
                    mProgressBar4in1_1.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_2.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_3.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_4.setVisibility(View.INVISIBLE);
                    // All secondary names are always blanked here, whatever the camera count.
                    mCameraSsidText4in1_2.setText("");
                    mCameraSsidText4in1_3.setText("");
                    mCameraSsidText4in1_4.setText("");

                    if (mCameraList.size() == 1) {
                        mScreenButton.setEnabled(false);
                    } else {
                        mScreenButton.setEnabled(false);
                    }

                    mScreenButton_ProgressbBarFlag = false;

                    start4in1TcpStream();

                    // A new Timer replaces the field on each success, just as in the four-camera
                    // path.
                    cameraStatus4in1Timer = new Timer();
                    setTimerTask(5, 1000);
                }
            }
        };
        mAutoLoginCamera4in1OnlyOneTask.execute();
    }

	/**
	 * Asks for the password of a camera from mCameraAPList. Dismissing it drops that candidate.
	 * The flow then moves on to the next candidate, or ends by reconnecting to the group AP.
	 */
	private void showPassWordDialog(final Camera camera) {
		String language = Locale.getDefault().getLanguage();

		dialog = new Dialog(this);
		final Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Android requires window features to be requested before any content is set, so this call
		// has to stay ahead of setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (language.equals("ar"))
			dialog.setContentView(R.layout.item_arab_login_dialog);
		else
			dialog.setContentView(R.layout.item_login_dialog);

		// Size and offset are in dp so the dialog looks the same across screen densities. At
		// density 2.0, for example, 260 dp becomes 520 px.
		lp.width = (int) DataUtil.dip2px(PreviewQuadviewActivity.this, 260);
		lp.y = (int) DataUtil.dip2px(PreviewQuadviewActivity.this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView mtitle = (TextView) dialog
				.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(camera.getName());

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
						if (hasFocus)
							dialog.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreviewQuadviewActivity.this.dialog.dismiss();
				// The index is not advanced after removal, so the next candidate slides into
				// curCfgCameraIdx. The size check below therefore tells whether any candidate is
				// left.
				mCameraAPList.remove(curCfgCameraIdx);
				Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx);
				if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
					showCameraAPDialog();
				} else {
					// Hides the progress bars of the slots that will stay empty. With
					// cfgOKCameraIdx = 2, slots 2 and 3 are hidden.
					for (int i = cfgOKCameraIdx; i < 4; i++)
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP
							.getSSID());
					// Task 11 is scheduled 40000 ms out, which leaves time for the reconnect to
					// the group AP to finish.
					setTimerTask(11, 40000);
				}
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = password_input_et.getText().toString().trim();
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),
						0);
				callLoginCameraApi(camera, dialog, password);
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back behaves like Cancel here. Returning true consumes the key so the dialog
				// does not handle it as well.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx);
					if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
						showCameraAPDialog();
					} else {
						for (int i = cfgOKCameraIdx; i < 4; i++)
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						CameraCloudNScanListActivity
								.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);

					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Same as showPassWordDialog, except that the candidate comes from apScanList. That list is
	 * indexed at curCfgCameraIdx - 1, one behind the value used for mCameraAPList.
	 */
	private void showPassWordDialog_2(final String camera_ssid) {
		String language = Locale.getDefault().getLanguage();

		dialog = new Dialog(this);
		final Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (language.equals("ar"))
			dialog.setContentView(R.layout.item_arab_login_dialog);
		else
			dialog.setContentView(R.layout.item_login_dialog);

		lp.width = (int) DataUtil.dip2px(PreviewQuadviewActivity.this, 260);
		lp.y = (int) DataUtil.dip2px(PreviewQuadviewActivity.this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView mtitle = (TextView) dialog
				.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(camera_ssid);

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
						if (hasFocus)
							dialog.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreviewQuadviewActivity.this.dialog.dismiss();
				// The size check guards remove() against an index past the end of the list.
				if (apScanList.getAPList().size() > curCfgCameraIdx - 1)
					apScanList.getAPList().remove(curCfgCameraIdx - 1) ;
				if (apScanList.getAPList().size() > curCfgCameraIdx - 1 && cfgOKCameraIdx < 4)
					showCameraAPDialog_2();
				else {
					for (int i = cfgOKCameraIdx; i < 4; i++)
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					setTimerTask(6, 100);
					handleCameraSsidBlankText();
				}
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This dialog is dismissed before the password is checked. An empty password on an
				// encrypted AP therefore opens a fresh dialog through the alert's callback.
				PreviewQuadviewActivity.this.dialog.dismiss();
				String password = password_input_et.getText().toString().trim();
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),
						0);
				AP2StationPassword = password;
				Log.i("ModaLog", "Debuglog: showPassWordDialog_2");

				if (apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) != null) {
					// Only an AP whose cipher is "NONE" may be joined with an empty password.
					// Every other cipher requires some text.
					if (!apScanList.getAPList().get(curCfgCameraIdx - 1).getCipher().equals("NONE")) {
						if (password.equals("")) {
							ItemUtil.showAlert(PreviewQuadviewActivity.this,
									getString(R.string.ID_IncorrectPassword),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											notAllowOrientation = false;
											showPassWordDialog_2(camera_ssid);
										}
									});
						} else {
							callAP2Station(password, apScanList
									.getAPList().get(curCfgCameraIdx - 1).getSSID());
						}
					} else
						callAP2Station(password, apScanList.getAPList()
								.get(curCfgCameraIdx - 1).getSSID());
				}
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Unlike Cancel, Back leaves apScanList unchanged, so showCameraAPDialog_2 is
				// offered at the same index again.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx);
					if (apScanList.getAPList().size() > curCfgCameraIdx - 1 && cfgOKCameraIdx < 4)
						showCameraAPDialog_2();
					else {
						for (int i = cfgOKCameraIdx; i < 4; i++)
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						handleCameraSsidBlankText();
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Asks whether to add the candidate at curCfgCameraIdx. On OK it reserves the next free slot
	 * and starts connecting to that AP.
	 */
	private void showCameraAPDialog() {
		String language = Locale.getDefault().getLanguage();

		dialog = new Dialog(this);
		final Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String text;
		// U30/U40 and the U30R/R-series models all use the localized ID_AddCam text. Any other
		// model gets a fixed English prompt.
		if (mSmartphoneApplication.getModel().equals("U30")
				|| mSmartphoneApplication.getModel().equals("U40")) {
			String str_ssid = mCameraAPList.get(curCfgCameraIdx).getSSID();
			String str = String.format(getString(R.string.ID_AddCam), str_ssid);
			text = str;
		} else if (mSmartphoneApplication.getModel().equals("U30R")
				|| mSmartphoneApplication.getModel().equals("R30")
				|| mSmartphoneApplication.getModel().equals("R40")
				|| mSmartphoneApplication.getModel().equals("R50")
				|| mSmartphoneApplication.getModel().equals("R60")) {
			String str_ssid = mCameraAPList.get(curCfgCameraIdx).getSSID();
			String str = String.format(getString(R.string.ID_AddCam), str_ssid);
			text = str;
		} else {
			text = "Add " + mCameraAPList.get(curCfgCameraIdx).getSSID() + " ?";
		}
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);

		lp.width = (int) DataUtil.dip2px(PreviewQuadviewActivity.this, 280);
		lp.y = (int) DataUtil.dip2px(PreviewQuadviewActivity.this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView view = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);

		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);

		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				mCameraAPList.remove(curCfgCameraIdx);
				if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
					showCameraAPDialog();
				} else {
					for (int i = cfgOKCameraIdx; i < 4; i++)
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					CameraCloudNScanListActivity
							.connectCameraAP(mCameraGroupAP.getSSID());
					setTimerTask(11, 40000);
				}
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Log.e("ModaLog", "DebugQuadView: curCfgCameraIdx="
						+ curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx);
				// Only slots 2 to 4 are filled here (cfgOKCameraIdx 1 to 3). The first slot is
				// never set by this dialog.
				if (cfgOKCameraIdx == 1) {
					mProgressBar4in1_2.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_2.setText(mCameraAPList.get(
							curCfgCameraIdx).getSSID());
				} else if (cfgOKCameraIdx == 2) {
					mProgressBar4in1_3.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_3.setText(mCameraAPList.get(
							curCfgCameraIdx).getSSID());
				} else if (cfgOKCameraIdx == 3) {
					mProgressBar4in1_4.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_4.setText(mCameraAPList.get(
							curCfgCameraIdx).getSSID());
				}
				CameraCloudNScanListActivity
						.connectCameraAP(mCameraAPList.get(curCfgCameraIdx)
								.getSSID());
				// Task 10 is scheduled 30000 ms out, which gives the connection to the chosen
				// camera AP time to come up.
				setTimerTask(10, 30000);
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Back is swallowed, and setCancelable(false) is also set. Together they mean the
				// dialog can only be closed with its two buttons.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;

				return false;
			}
		});
	}	
	
	/**
	 * Shown when Wi-Fi is off. If the user has turned it on by the time OK is pressed, a scan
	 * starts. Otherwise the app resets itself and exits.
	 */
	private void showWiFiOffAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.ID_TurnOnWiFi))
				.setPositiveButton(
						getResources().getString(R.string.ID_OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if (wifiManager.isWifiEnabled()) {
									wifiManager.startScan();
									// Marks the coming scan result as requested by this app rather
									// than by the system.
									isScanByApp = true;
								} else {
									mSmartphoneApplication.logout();
									mCameraService.resetHttpCount();
									SharedPreferences settings = getSharedPreferences(
											"SETTING_INFO", 0);
									// Setting FIRSTRUN to true makes the next launch behave like a
									// first run.
									settings.edit()
											.putBoolean("FIRSTRUN", true)
											.commit();
									mSmartphoneApplication
											.stopBackgroundService();
									mCameraService.closeDatagramSocket();
									finish();
									// Goes to the home screen before System.exit, so the user is
									// not left on a blank task while the process ends.
									Intent startMain = new Intent(
											Intent.ACTION_MAIN);
									startMain.addCategory(Intent.CATEGORY_HOME);
									startMain
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(startMain);
									System.exit(0);
								}
							}
						}).create();
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Builds the two polling loops: a list refresh every 5000 ms and a receive every 1000 ms. Only
	 * one refresh is sent at a time.
	 */
	private void refreshHandle() {
		autoSeachCameraTime = 5 * 1000;
		Log.e("ModaLog","Debuglog: refreshHandle isSearch=" + isSearch + " isApplyRefresh=" + isApplyRefresh);
		refreshCameraListRunnable = new SmartPhoneRunnable(autoSeachCameraTime) {

			@Override
			public void runLoop() {
				// isSearch blocks further refresh requests until it is cleared again.
				// isApplyRefresh is consumed by the first request, and later ones send false.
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
	
	public void callAutoLoginCameraApi_2(final Camera camera,
			final String password) {
		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,
				true, false) {
			@Override
			protected Object doInBackground(Void... params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2 camera=" + camera);
				// 1. login IPCAM
				mLoginResponse = mCameraService.loginCamera(camera, password);
				Log.i("ModaLog",
						"Debuglog: callAutoLoginCameraApi_2 mLoginResponse="
								+ mLoginResponse.getResultStatus()
								+ " getSession()=" + mLoginResponse.getSession());
				try {
					// Fixed three second pause after login before any further camera call; it
					// blocks only this background thread, and an interrupt is logged and the pause
					// skipped.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Log.i("ModaLog",
						"Debuglog: callAutoLoginCameraApi_2 doInBackground getResultStatus()="
								+ mLoginResponse.getResultStatus()
								+ " getSession()=" + mLoginResponse.getSession());

				// An empty session is turned into a returned ResponseException with code "-10"
				// rather than thrown, so it reaches onPostExecute (not handleException) and shows
				// the in-recording alert; the session is checked before the status.
				if (mLoginResponse.getSession().equals("")) {
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					return new ResponseException(errorResponse);
				} else if (mLoginResponse.getResultStatus().equals("OK")) {
					camera.setMode(mLoginResponse.getMode());

					if (mLoginResponse.getFwVer() != null
							&& mLoginResponse.getModel() != null
							&& mLoginResponse.getCameraID() != null) {
						mSmartphoneApplication.setCameraFwVersion4in1(
								cfgOKCameraIdx, mLoginResponse.getFwVer());
						mSmartphoneApplication.setCameraModel4in1(
								cfgOKCameraIdx, mLoginResponse.getModel());
						mSmartphoneApplication.setCameraID4in1(cfgOKCameraIdx,
								mLoginResponse.getCameraID());
						mSmartphoneApplication.setPn4in1(cfgOKCameraIdx,
								mLoginResponse.getPn());
					}

					mSmartphoneApplication.setCamera4in1(cfgOKCameraIdx, camera);
					mSmartphoneApplication.setSessionKey4in1(cfgOKCameraIdx,
							mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword4in1(cfgOKCameraIdx, password);

					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setSessionKey(mLoginResponse
							.getSession());
					mSmartphoneApplication.setCameraPassword(password);
					
					Log.i("ModaLog",
							"Debuglog: callAutoLoginCameraApi_2 doInBackground getResultStatus()="
									+ mLoginResponse.getResultStatus()
									+ " cfgOKCameraIdx=" + cfgOKCameraIdx
									+ " getSession()="
									+ mLoginResponse.getSession());					
					// 2. getCameraStatus
					mCameraStatus = mCameraService
							.getCameraStatus(Constants.PAGE.VIEW);
					
					//get inverter, 
					inverter4in1temp = Integer
							.parseInt(mCameraStatus.getInverter());
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2  mCameraStatus="
							+ mCameraStatus + " inverter4in1temp="+inverter4in1temp);
					if (inverter4in1temp == 0) {
						cur4in1_InverseFlag[cfgOKCameraIdx] = false;
					} else {
						cur4in1_InverseFlag[cfgOKCameraIdx] = true;
					}
					Log.i("ModaLog", "Debuglog:  callAutoLoginCameraApi_2 cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]);
					
					// Slot cfgOKCameraIdx is written here and read back in doOnSuccess by the same
					// index, so the index must not move between the two.
					bitmap4in1[cfgOKCameraIdx] = mCameraService
							.getCameraIcon(camera.getIp());
					mSmartphoneApplication.setCameraBmp4in1(cfgOKCameraIdx,
							bitmap4in1[cfgOKCameraIdx]);
					Log.i("ModaLog",
					"Debuglog: callAutoLoginCameraApi  bitmap4in1[cfgOKCameraIdx]="+bitmap4in1[cfgOKCameraIdx] +" cfgOKCameraIdx="+cfgOKCameraIdx);
				}
				Log.i("ModaLog",
						"Debuglog: callAutoLoginCameraApi_2 End getResultStatus()="
								+ mLoginResponse.getResultStatus());
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception exception) {
				// Any failure drops the current camera, session and password so nothing is left
				// pointing at the camera that just failed.
				dialog.cancel();
				mSmartphoneApplication.setCamera(null);
				mSmartphoneApplication.setSessionKey(null);
				mSmartphoneApplication.setCameraPassword(null);				
				if (exception instanceof ResponseException) {
					Log.i("ModaLog", "callAutoLoginCameraApi_2 handleException ResponseException error:"+ ((ResponseException) exception).getErrorResponse().getErrorCode());
					// Codes "-1", "-7", "-9" and "-10" return false so the base handler shows
					// nothing; onPostExecute then shows the specific alert for each.
					if (((ResponseException) exception).getErrorResponse()
							.getErrorCode().equals("-1")) 
					{
						return false;
					} 
					
					else if (((ResponseException) exception)
							.getErrorResponse().getErrorCode().equals("-7")) 
					{
						return false;
					} 
					
					else if (((ResponseException) exception)
							.getErrorResponse().getErrorCode().equals("-9")) 
					{
						return false;
					}
					
					else if (((ResponseException) exception)
							.getErrorResponse().getErrorCode().equals("-10")) 
					{
						return false;
					} 
					
				} 
				else if (exception instanceof ConnectionException)
				{	
					Log.e("ModaLog", "callAutoLoginCameraApi_2 enter ConnectionException ");
					Log.i("ModaLog",
							"callAutoLoginCameraApi_2 curCfgCameraIdx="
									+ curCfgCameraIdx + " cfgOKCameraIdx="
									+ cfgOKCameraIdx + " mCameraAPList="
									+ mCameraAPList);
					// Keeps offering the next access point while the scan list still has an entry
					// at curCfgCameraIdx - 1 and fewer than four tiles are filled; otherwise hides
					// the remaining spinners and schedules task 6.
					if (apScanList.getAPList().size() > curCfgCameraIdx - 1
							&& cfgOKCameraIdx < 4) {
						Log.i("ModaLog",
								"callAutoLoginCameraApi_2 showCameraAPDialog");
						showCameraAPDialog_2();
					} else {
						for (int i = cfgOKCameraIdx; i < 4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						setTimerTask(6, 100);					
					}
					return false;
				} 
				return super.handleException(exception);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result instanceof InvalidNetworkException) // InvalidNetwork
				{
					// The failed camera is removed from mCfgCameraList at curCfgCameraIdx but from
					// the scan list at curCfgCameraIdx - 1; the scan list is one position behind.
					// Both guards stop a removal past the end.
					if (mCfgCameraList.size() > curCfgCameraIdx) {
						mCfgCameraList.remove(curCfgCameraIdx);
					} // if
					if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
						apScanList.getAPList().remove(curCfgCameraIdx - 1);
					} // if
					Log.i("ModaLog",
							"callAutoLoginCameraApi_2 onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: "
									+ curCfgCameraIdx + ", cfgOKCameraIdx: "
									+ cfgOKCameraIdx);
					if (apScanList.getAPList().size() > curCfgCameraIdx - 1&& cfgOKCameraIdx < 4) {
						showCameraAPDialog_2();
					} else { // no AP list or 4in1 camera OK
						for (int i = cfgOKCameraIdx; i < 4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}						
						setTimerTask(6, 100);					
					}
				} 
				else if (result instanceof ConnectionException) // ConnectIon
				{
					if (mCfgCameraList.size() > curCfgCameraIdx) {
						mCfgCameraList.remove(curCfgCameraIdx);
					} // if
					if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
						apScanList.getAPList().remove(curCfgCameraIdx - 1);
					} // if
					Log.i("ModaLog",
							"callAutoLoginCameraApi_2 onPostExecute, ConnecitonExceptioin, curCfgCameraIdx: "
									+ curCfgCameraIdx + ", cfgOKCameraIdx: "
									+ cfgOKCameraIdx);
					if (apScanList.getAPList().size() > curCfgCameraIdx - 1
							&& cfgOKCameraIdx < 4) {
						showCameraAPDialog_2();
					} else { // no AP list or 4in1 camera OK
						for (int i = cfgOKCameraIdx; i < 4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						setTimerTask(6, 100);						
					}
				} 
				else if (result instanceof ResponseException) // ResponseException
				{
					Log.i("ModaLog",
							"callAutoLoginCameraApi_2, onPostExecute, ResponseExceptioin, curCfgCameraIdx: "
									+ curCfgCameraIdx + ", cfgOKCameraIdx: "
									+ cfgOKCameraIdx);
					if (((ResponseException) result).getErrorResponse()
							.getErrorCode().equals("-1")) 
					{
						Log.i("ModaLog",
								"callAutoLoginCameraApi_2 onPostExecute, ResponseExceptioin(-1), curCfgCameraIdx: "
										+ curCfgCameraIdx + ", cfgOKCameraIdx: "
										+ cfgOKCameraIdx);
						if (mCfgCameraList.size() > curCfgCameraIdx) {
							mCfgCameraList.remove(curCfgCameraIdx);
						} // if
						if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
							apScanList.getAPList().remove(curCfgCameraIdx - 1);
						} // if
						
						
						// Orientation changes are blocked while the alert is up and allowed again
						// when it is dismissed.
						notAllowOrientation = true;
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_IncorrectPassword),
								new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								// An incorrect password reopens the password prompt for the same
								// camera instead of moving to the next access point.
								showPassWordDialog_2(camera.getName());
							}										
						});
					} 
					else if (((ResponseException) result).getErrorResponse().getErrorCode().equals("-9"))
					{
						Log.i("ModaLog",
								"callAutoLoginCameraApi_2 onPostExecute, ResponseExceptioin(-9), curCfgCameraIdx: "
										+ curCfgCameraIdx + ", cfgOKCameraIdx: "
										+ cfgOKCameraIdx + ", mCameraList4in1Status.size()="+mCameraList4in1Status.size());
						if (mCfgCameraList.size() > curCfgCameraIdx) {
							mCfgCameraList.remove(curCfgCameraIdx);
						} // if
						if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
							apScanList.getAPList().remove(curCfgCameraIdx - 1);
						} // if
						
						notAllowOrientation = true;
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_CameraOccupied),
								new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								if (apScanList.getAPList().size() > curCfgCameraIdx - 1
										&& cfgOKCameraIdx < 4) {
									showCameraAPDialog_2();
								} else { 
									for (int i = cfgOKCameraIdx; i < 4; i++) {
										setProgressBar4in1Visibility(i, View.INVISIBLE);
									}						
									setTimerTask(6, 100);
									handleCameraSsidBlankText();
								}
							}										
						});						
					} 
					else if (((ResponseException) result).getErrorResponse(). getErrorCode().equals("-7"))
					{
						if (mCfgCameraList.size() > curCfgCameraIdx) {
							mCfgCameraList.remove(curCfgCameraIdx);
						} // if
						if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
							apScanList.getAPList().remove(curCfgCameraIdx - 1);
						} // if
						
						notAllowOrientation = true;
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_LowBattery),
								new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								Log.i("ModaLog",
										"callAutoLoginCameraApi_2 onPostExecute, ResponseExceptioin(-7), curCfgCameraIdx: "
												+ curCfgCameraIdx + ", cfgOKCameraIdx: "
												+ cfgOKCameraIdx);
								if (apScanList.getAPList().size() > curCfgCameraIdx - 1
										&& cfgOKCameraIdx < 4) {
									showCameraAPDialog_2();
								} else {
									for (int i = cfgOKCameraIdx; i < 4; i++) {
										setProgressBar4in1Visibility(i, View.INVISIBLE);
									}
									
									// After a low-battery refusal with no camera left to try, the
									// tile at the next free slot is cleared.
									mCamerView4in1[cfgOKCameraIdx].setImageBitmap(null);
									
									
									setTimerTask(6, 100);
									
									handleCameraSsidBlankText();
								}
							}										
						});
					}
					else if (((ResponseException) result).getErrorResponse() .getErrorCode().equals("-10"))
					{
						Log.i("ModaLog",
								"callAutoLoginCameraApi_2 onPostExecute, ResponseExceptioin(-10), curCfgCameraIdx: "
										+ curCfgCameraIdx + ", cfgOKCameraIdx: "
										+ cfgOKCameraIdx + ", mCameraList4in1Status.size()="+mCameraList4in1Status.size());
						if (mCfgCameraList.size() > curCfgCameraIdx) {
							mCfgCameraList.remove(curCfgCameraIdx);
						} // if
						if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
							apScanList.getAPList().remove(curCfgCameraIdx - 1);
						} // if
						
						notAllowOrientation = true;
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_InRecording),
								new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								Log.i("ModaLog",
										"callAutoLoginCameraApi_2 onPostExecute, ResponseExceptioin(-10), curCfgCameraIdx: "
												+ curCfgCameraIdx + ", cfgOKCameraIdx: "
												+ cfgOKCameraIdx);
								if (apScanList.getAPList().size() > curCfgCameraIdx - 1
										&& cfgOKCameraIdx < 4) {
									showCameraAPDialog_2();
								} else {
									for (int i = cfgOKCameraIdx; i < 4; i++) {
										setProgressBar4in1Visibility(i, View.INVISIBLE);
									}						
									setTimerTask(6, 100);
									handleCameraSsidBlankText();
								}
							}										
						});					
					} 					
					else {
						if (mCfgCameraList.size() > curCfgCameraIdx) {
							mCfgCameraList.remove(curCfgCameraIdx);
						} // if
						if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
							apScanList.getAPList().remove(curCfgCameraIdx - 1);
						} // if
						Log.i("ModaLog",
								"callAutoLoginCameraApi_2 onPostExecute, ResponseExceptioin, curCfgCameraIdx: "
										+ curCfgCameraIdx + ", cfgOKCameraIdx: "
										+ cfgOKCameraIdx);
						if (apScanList.getAPList().size() > curCfgCameraIdx - 1
								&& cfgOKCameraIdx < 4) {
							showCameraAPDialog_2();
						} else {
							for (int i = cfgOKCameraIdx; i < 4; i++) {
								setProgressBar4in1Visibility(i, View.INVISIBLE);
							}
							setTimerTask(6, 100);
						}
					}
				} // else ResponseException
			}

			@Override
			protected void doOnSuccess(Object result) {
				int lastCfgCameraIdx = 0;
				if (((LoginResponse) result).getResultStatus().equals("OK")) {
					Log.d("ModaLog",
							"Debuglog: callAutoLoginCameraApi_2, doOnSuccess, >>> mCfgCameraList: "
									+ mCfgCameraList);

					lastCfgCameraIdx = cfgOKCameraIdx;

					Log.i("ModaLog",
							"Debuglog: callAutoLoginCameraApi_2 doOnSuccess cfgOKCameraIdx="
									+ cfgOKCameraIdx
									+ " cur4in1_InverseFlag[cfgOKCameraIdx]="
									+ cur4in1_InverseFlag[cfgOKCameraIdx]);
					
					// Adds each configured camera to the status list only if no entry there has
					// the same name, so repeated logins do not add duplicates.
					for (int i = 0; i < mCfgCameraList.size(); i++) {
						int check_flag = -1;
						for (int j = 0; j < mCameraList4in1Status.size(); j++) {
							if (mCfgCameraList.get(i).getName()
									.equals(mCameraList4in1Status.get(j).getName())) 
							{
								check_flag = 0;
								break;
							}
						}

						if (check_flag == -1) // search not equal cameraName in
												// mCameraList4in1Status
						{
							mCameraList4in1Status.add(mCfgCameraList.get(i));
						}
					} // for 	
					
					// With two or fewer cameras the image goes into the 2-in-1 layout, otherwise
					// into the 4-in-1 layout; both use the same tile index.
					if(mCameraList4in1Status.size()<=2){
					mCamerView2in1[lastCfgCameraIdx].setImageBitmap(setImageViewScale(
							mCamerView2in1[lastCfgCameraIdx].getWidth(),
							mCamerView2in1[lastCfgCameraIdx].getHeight(), rotate,
							bitmap4in1[lastCfgCameraIdx],
							cur4in1_InverseFlag[cfgOKCameraIdx]));	
					}
					else{
					mCamerView4in1[lastCfgCameraIdx].setImageBitmap(setImageViewScale(
							mCamerView4in1[lastCfgCameraIdx].getWidth(),
							mCamerView4in1[lastCfgCameraIdx].getHeight(), rotate,
							bitmap4in1[lastCfgCameraIdx],
							cur4in1_InverseFlag[cfgOKCameraIdx]));
					Log.d("ModaLog","PreviewQuadviewActivity setQuadView4in1_2in1image doOnSuccess mCamerView4in1[cur="+lastCfgCameraIdx+"].getWidth()="+mCamerView4in1[lastCfgCameraIdx].getWidth()+", mCamerView4in1[cur="+lastCfgCameraIdx+"].getHeight()="+mCamerView4in1[lastCfgCameraIdx].getHeight());

					}				
					
					// IP and port are stored by attempt index, not by tile index; the port comes
					// from mCamera, not from the camera just logged in.
					ApiConstant.SP_4in1IP[curCfgCameraIdx] = camera.getIp();
					ApiConstant.SP_4in1Port[curCfgCameraIdx] = mCamera.getPort();

					// update current camera parameter
					curCfgCameraIdx++;
					cfgOKCameraIdx++;

					if (apScanList.getAPList().size() > curCfgCameraIdx - 1
							&& cfgOKCameraIdx < 4) // have next camera
					{
						showCameraAPDialog_2();						
					} else { // no AP list or 4in1 camera OK
						setTimerTask(6, 1000);											
						// The status timer is created once; later rounds only reschedule task 6.
						if(cameraStatus4in1Timer == null)
						{
							cameraStatus4in1Timer  = new Timer();
							setTimerTask(5, 2000);						
						}
						// restore the parent camera's parameters as the current ones
						mSmartphoneApplication.setCamera(mSmartphoneApplication.getParentCamera());
						mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getParentSessionKey());
						mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getParentCameraPassword());
					}
				} else {
					Log.i("ModaLog",
							"Debuglog: callAutoLoginCameraApi_2, doOnSuccess, go showPassWordDialog, curCfgCameraIdx: "
									+ curCfgCameraIdx + ", cfgOKCameraIdx: "+ cfgOKCameraIdx);
					// A non-OK result with a non-empty session is treated as a password problem
					// and asks again for the same camera.
					showPassWordDialog_2(camera.getName());
				}
			}
		};

		// execute the task
		mAutoLoginCameraTask.execute();
	}

    /**
     * Reads the BogoMIPS figure from /proc/cpuinfo. Returns 0 when the file is missing, the key is
     * absent or the value is not an integer. The "abi:" line is prepended, so the text is never
     * empty even when the file cannot be read.
     */
    private int getCpuBogoMIPSInfo() {
        StringBuffer sb = new StringBuffer();

        // parse it by system api access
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

        String str = sb.toString();
        int c = 0;
        try {
            // When "BogoMIPS" is absent, indexOf gives -1 and the substring start becomes 9. That
            // yields either unrelated text, which fails to parse and returns 0, or an
            // IndexOutOfBoundsException, which also returns 0.
            int str_index = str.indexOf("BogoMIPS");
            int str_index_End = str.indexOf(".", str_index);
            if (str_index_End == -1) {
                str_index_End = str.indexOf("\n", str_index);
            }
            // Skips the 10 characters of "BogoMIPS" plus the separator after it, and cuts at the
            // first '.' so only the integer part is kept. For a line "BogoMIPS: 38.40" this gives
            // " 38", which trims to 38. If there is no '.' after the key, the cut falls at the end
            // of that line.
            str = str.substring(str_index + 10, str_index_End);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return 0;
        }

        str = str.trim();

        // A value such as "1200" with no fractional part is cut at the newline and parses as is.
        // Any stray text left before it makes parsing fail, and c stays 0.
        try {
            c = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Only xlarge screens count as tablets. The other size flags are computed just for the log.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean normal = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
        boolean small = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL);

        Log.i("ModaLog", "Debuglog: isTablet xlarge=" + xlarge + " large="
                + large + " normal=" + normal + " small=" + small);

        return (xlarge);
    }

    /**
     * Handles one camera-list broadcast while the finder is searching for the camera that has
     * joined the configured access point. Toasts the number of cameras found, logs in to the
     * match, and either stops or restarts discovery.
     */
    private void dealWithReceiver_2() {
        mCameraListtemp = mCameraService.getCameraList();
        SmartphoneUtil.checkWifi(this);

        boolean isFindCameraSation = false;

        long time = (System.currentTimeMillis() - timeStartFinder);
        Log.i("PreviewQuadviewActivity", "Debuglog: mCameraListtemp ========="
                + mCameraListtemp);

        Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver_2 mCameraListtemp.size():" + mCameraListtemp.size() + ", cfgOKCameraIdx:" + cfgOKCameraIdx+ ", time:" + time);

        if (mCameraListtemp.size() > 1) {
            MyToast.makeText(this, mCameraListtemp.size() + " cameras",
                    0).show();
        } else {
            MyToast.makeText(this, mCameraListtemp.size() + " camera",
                    0).show();
        }

        Log.d("ModaLog", "Debuglog: >>>> apScanList size:"
                + apScanList.getAPList().size() + ",apScanList.getAPList():"
                + apScanList.getAPList());

        for (int i = 0; i < mCameraListtemp.size(); i++) {
            // The camera this screen was opened for is seeded into both lists only while
            // mCfgCameraList is still empty. On later rounds it is not added again.
            if (mCameraListtemp.get(i).getName().equals(mCamera.getName())
                    && mCfgCameraList.size() == 0) {
                mCfgCameraList.add(mCameraListtemp.get(i));
                mCameraList4in1Status.add(mCameraListtemp.get(i));
            }

            // curCfgCameraIdx is 1-based, so index curCfgCameraIdx-1 selects the access point
            // being configured. The size check keeps get() in range when the scan list is shorter
            // than that. When curCfgCameraIdx is 0 the index becomes -1 and get() throws.
            if (apScanList.getAPList().size() > curCfgCameraIdx-1) {

                // A discovered camera counts as the target station only when its name equals the
                // SSID of the access point chosen at curCfgCameraIdx.
                if ((apScanList.getAPList().get(curCfgCameraIdx-1) != null) && mCameraListtemp.get(i).getName()
                        .equals(apScanList.getAPList().get(curCfgCameraIdx-1).getSSID())) {
                    isFindCameraSation = true;
                    
                    // The login goes to a fresh Camera with fixed HTTP port 80 and RTSP port 554.
                    // The discovered entry is given the same ports, so later use of the list sees
                    // matching values.
                    Camera camrea = new Camera();
                    camrea.setIp(mCameraListtemp.get(i).getIp());
                    camrea.setPort("80");
                    camrea.setRtspPort("554");
                    mCameraListtemp.get(i).setPort("80");
                    mCameraListtemp.get(i).setRtspPort("554");
                    camrea.setName(mCameraListtemp.get(i).getName());

                    int checkFlag = -1;
                    // Keeps mCfgCameraList free of duplicates by name. The station is appended
                    // only if no entry with that name is already there.
                    for (int j = 0; j < mCfgCameraList.size(); j++) {
                        if (mCameraListtemp.get(i).getName()
                                .equals(mCfgCameraList.get(j).getName())) {
                            checkFlag = 0;
                            break;
                        }
                    }
                    if (checkFlag == -1) {
                        mCfgCameraList.add(mCameraListtemp.get(i));
                    }

                    // Resets the station status counter before starting a new login attempt.
                    mAP2StationStatusCount= 0;
                    callAutoLoginCameraApi_2(camrea, AP2StationPassword);
                    // Stops after the first matching camera, so at most one auto-login is started
                    // per broadcast.
                    break;
                }
            }
        }

        Log.d("ModaLog",
                "Debuglog: dealWithReceiver_2 >>> mCfgCameraList: "
                        + mCfgCameraList + ",mCfgCameraList.size():"
                        + mCfgCameraList.size());

        Log.i("ModaLog", "Debuglog: dealWithReceiver_2 >>> mCameraList: "
                + mCameraList + ",mCameraList.size():"
                + mCameraList.size());

        Log.i("ModaLog",
                "Debuglog: dealWithReceiver_2 >>> mCameraList4in1Status: "
                        + mCameraList4in1Status
                        + ",mCameraList4in1Status.size():"
                        + mCameraList4in1Status.size());

        Log.e("ModaLog", "Debuglog: ### dealWithReceiver_2 ### time: " + time);
        // Finder teardown runs once the station is found or 50 000 ms have passed since
        // timeStartFinder. In every other case the finder is restarted below.
        if (isFindCameraSation || time > (50 * 1000)) {

            if (isFindCameraSation) {
                Log.i("ModaLog", "Debuglog: >>> isFindCameraSation="
                        + isFindCameraSation);

                if (ap2Stationtimer != null) {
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

                    // unregisterReceiver throws if the receiver is not registered. The
                    // isFinderWorking flag guards this call, so it must stay paired with each
                    // registerReceiver call.
                    unregisterReceiver(broadcastReceiver);
                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
                    isFinderWorking = false;
                }
                mSmartphoneApplication.stopBackgroundService();
                isSearch = false;
            } else {
                if (ap2Stationtimer != null) {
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

                    // isApplyRefresh is set on timeout but not on success.
                    isApplyRefresh = true;
                    isSearch = false;
                }
            }
        } else {
            Log.i("ModaLog", "Debuglog: isFindCameraSation=" + isFindCameraSation);

            // disable Finder task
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

            // The finder was just torn down, so this block always runs and starts a fresh round of
            // discovery.
            isApplyRefresh = true;

            // restart the finder: register the receiver and relaunch the datagram threads
            if (!isFinderWorking) {
                IntentFilter intentFilter = new IntentFilter(
                        "CAMERALISTBROADCAST");
                registerReceiver(broadcastReceiver, intentFilter);
                Log.e("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver_2 registerReceiver broadcastReceiver");
                isFinderWorking = true;

                // refreshHandle must run before the runnables are used, because they are
                // dereferenced without null checks. Each runnable's break flag is cleared before
                // its thread starts so it does not exit at once.
                refreshHandle();
                refreshCameraListRunnable.setBreakThread(false);
                sendDatagramPacketThread = new Thread(
                        refreshCameraListRunnable);
                sendDatagramPacketThread.start();

                receiveCameraListRunnable.setBreakThread(false);
                receiveDatagramPacketThread = new Thread(
                        receiveCameraListRunnable);
                receiveDatagramPacketThread.start();
            }

        }
    }

    /**
     * Returns every press and click flag and both status counters to idle and re-enables all
     * control buttons. ignoreCameraStatu is cleared so status polling resumes.
     */
    private void cardErrorbehaviorHandle() {
        isClickCamera = false;
        startCamera = false;
        // for video
        isPressVideo = false;
        isPressVideoStop = false;
        // for audio
        isPressAudio = false;
        isPressAudioStop = false;
        // for loop rec
        isPressLoop = false;
        isPressLoopStop = false;
        //操作按钮全部可使用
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
        ignoreCameraStatu = false;
    }

    /**
     * Stops streaming, audio and status polling. Each task is quit, then cancelled, then set to
     * null so a repeated call is harmless. The RTP and RTSP shutdown runs only on the H.264 path.
     */
    private void Exit2CloseTaskandTimer() {
        if (bH264Path) {
            itemCamerView.setDatagramPacket(null);
            stopRTP();
            mCameraService.closeRTSPSocket();
        }

        if (mStartH264Stream != null) {
            mStartH264Stream.quit();
            mStartH264Stream.cancel(true);
            mStartH264Stream = null;
        }
        // track is set to null only if stop() succeeds. When stop() throws, the reference is kept.
        if (track != null) {
            try{
                track.stop();
                track = null;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mStartTcpStream != null) {
            mStartTcpStream.quit();
            mStartTcpStream.cancel(true);
            mStartTcpStream = null;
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
    }

    private void getGoCloudStatusSetting(String ip) {
        // The second argument is passed to SmartPhoneAsyncTask as true.
        mGetGoCloudStatusTask = new SmartPhoneAsyncTask<Void, Void, GoCloudInfo>(
                this, true) {

            @Override
            protected GoCloudInfo doInBackground(Void... params)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {

                goCloudStatusInfo = mCameraService.getGoCloudInfo();

                // Which general setting is fetched depends on the model string. "U30R" and "R30"
                // read the car camcorder setting. "U30", "U40" and "U40J" read the camera setting.
                // Any other model fetches neither.
                if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
                    carCamGenSet = mCameraService.getCarCamcorderGeneralSetting();
                } else if (mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40") || mSmartphoneApplication.getModel().equals("U40J")) {
                    cameraSetting = mCameraService.getCameraGeneralSetting();

                }

                Log.i("ModaLog", "Preview8Activity getGoCloudStatusSetting:"
                        + goCloudStatusInfo);
                Log.i("ModaLog", "Preview8Activity cameraSetting:"
                        + cameraSetting);

                return goCloudStatusInfo;
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.i("ModaLog", "Preview8Activity handleException ex:" + ex);

                boolean result = false;

                // Error code "-10" marks the camera as recording and is reported as not handled
                // (false). Every other error goes to the default handling.
                if (ex instanceof ResponseException
                        && ((ResponseException) ex).getErrorResponse().getErrorCode()
                        .equals("-10")) {
                    previewIsRecordingstatus = true;
                } else {
                    result = super.handleException(ex);
                }
                return result;
            }

            @Override
            protected void onFinishHandle() {
                super.onFinishHandle();
            }

            @Override
            protected void doOnSuccess(GoCloudInfo result) {

                // Nothing is checked when the camera returns no cloud info.
                if (result != null)
                    checkCloudInfoIfError(result);

            }
        };

        mGetGoCloudStatusTask.execute();

    }

    /**
     * Shows a non-cancelable dialog for any cloud status other than "0". Codes -1 to -4 get a
     * message and an OK button that closes the dialog. Any other code shows the dialog with no
     * text set and no listener on its button.
     */
    private void checkCloudInfoIfError(GoCloudInfo result) {

        // -1 "Cannont Access Cloud AP "
        // -2 "Cannont Access Cloud Server "
        // -3 "Incorrect Username or Password "
        // -4 "A username already exist "

        if (!result.getGoCloudStatus().equals("0")) {
            dialogWarnMessage = new Dialog(this);

            Window dialogWindow = dialogWarnMessage.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            dialogWarnMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWarnMessage.setContentView(R.layout.item_cloudmessage_dialog);

            lp.width = (int) DataUtil.dip2px(this, 300);
            lp.y = (int) DataUtil.dip2px(this, 20);
            // The dialog is 300 dp wide and offset 20 dp vertically, converted to pixels for this
            // screen's density.
            dialogWindow.setAttributes(lp);

            dialogWarnMessage.setCancelable(false);
            dialogWarnMessage.show();
            // The views are looked up after show(), once the content view has been inflated.
            warningMessage = (TextView) dialogWarnMessage
                    .findViewById(R.id.item_cloudmessage_dialog_text);

            Button ok_btn = (Button) dialogWarnMessage
                    .findViewById(R.id.item_cloudmessage_dialog_ok);

            if (result.getGoCloudStatus().equals("-1")) {

                cloudErrorCode = -1;
                warningMessage.setText(getString(R.string.ID_CannotConnectCloudAP));

                ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogWarnMessage.cancel();
                    }
                });

            } else if (result.getGoCloudStatus().equals("-2")) {

                cloudErrorCode = -2;
                warningMessage.setText(getString(R.string.ID_CannotAccessCloudServer));

                ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogWarnMessage.cancel();
                    }
                });
            } else if (result.getGoCloudStatus().equals("-3")) {

                cloudErrorCode = -3;
                warningMessage.setText(getString(R.string.ID_IncorrectUsernameOrPassword));

                ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogWarnMessage.cancel();
                    }
                });
            } else if (result.getGoCloudStatus().equals("-4")) {

                cloudErrorCode = -4;
                warningMessage.setText(getString(R.string.ID_UsernameAlreadyTaken));

                ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogWarnMessage.cancel();
                    }
                });
            }
        }
    }

    public void stopMethod() {
        finish();
    }

    /**
     * Tears down only the H.264/RTP stream and its audio track. The TCP tasks are left running.
     */
    public void stopH264AacSetting() {
        itemCamerView.setDatagramPacket(null);
        stopRTP();
        mCameraService.closeRTSPSocket();

        if (mStartH264Stream != null) {
            mStartH264Stream.quit();
            mStartH264Stream.cancel(true);
            mStartH264Stream = null;
        }
        if (track != null) {
            try{
                track.stop();
                track = null;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the TCP stream before creating a 48 kHz 16-bit PCM track with the minimum buffer size.
     * Only 1 or 2 channels are handled. Any other nStreamingAudioChannels leaves track unassigned,
     * so play() acts on a null or earlier track.
     */
    public void startH264AacSetting() {

        if (mStartTcpStream != null) {
            mStartTcpStream.quit();
            mStartTcpStream.cancel(true);
            mStartTcpStream = null;
        }
        if (nStreamingAudioChannels == 1) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
        } else if (nStreamingAudioChannels == 2) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
        }

        track.play();

    }

	private int getAvaiProceNumInfo() 
	{
		return Runtime.getRuntime().availableProcessors() ;
	}

	private void showRecordVideo2PhoneUi() {
		
		Log.i("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi bFromPreviewflag:"+bFromPreviewflag+",mCameraList4in1Status.size():"+mCameraList4in1Status.size());
		if (isFirstEnterRecordTimer) {
			time_timer = 0;
			isFirstEnterRecordTimer = false;
		}

		// Odd and even ticks swap between the _2 and _1 backgrounds, so the save button blinks
		// once per tick.
		time_timer++;
		
	    // With two or fewer cameras only the type1 save button is toggled; the type2 pictures are
	    // used from three cameras upward.
	    if(mCameraList4in1Status.size()<=2) {
			if (time_timer%2==1) 
			mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type1_2);
			else mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type1_1);
	    }
	    else {
			// When bFromPreviewflag is set the 4in1 button is preferred and the 2in1 button is
			// used only if the 4in1 one is absent; otherwise the 2in1 button comes first.
			if(bFromPreviewflag==true) {
				if (time_timer%2==1) {
					if(mQuadView4in1SaveButton!=null) {
						mQuadView4in1SaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_2);
						Log.i("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi bFromPreviewflag 4in1 button %1");
			        }
					else {
						mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_2);
						Log.i("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi bFromPreviewflag 2in1 button %1");
					}
	            } 
				else {
					if(mQuadView4in1SaveButton!=null) {
						mQuadView4in1SaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_1);
						Log.i("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi bFromPreviewflag 4in1 button %0");
			        }
					else {
						mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_1);
						Log.i("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi bFromPreviewflag 2in1 button %0");
					}
	            }
			}
		    else {
			if (time_timer%2==1) 
			{			
				if(mQuadViewSaveButton!=null) {
				mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_2);
				Log.d("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi 2in1 button %1");
				}
				else {
				mQuadView4in1SaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_2);
				Log.d("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi 4in1 button %1");
				}
			}
			else {
				if(mQuadViewSaveButton!=null) {
				mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_1);
				Log.d("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi 2in1 button %0");
				}
				else {
				mQuadView4in1SaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_1);
				Log.d("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi 4in1 button %0");
				}
			}
			
		    }
	    }
	}
	private void showRecordVideoTimeUi() {
		Log.i("ModaLog", "Record Time is" + time);
		if (!isPressVideoStop && !isPressLoopStop) {
			mProgressBar.setVisibility(ProgressBar.INVISIBLE);
			// On the first tick the counter starts from the device-reported time, so the shown
			// duration resumes instead of restarting at zero.
			if (isFirstEnterRecordTimer) {
				time_timer = time;
				isFirstEnterRecordTimer = false;
			}
			time_timer++;
			time_timer_temp = time_timer;
			if (time_timer%2==1) mBarRecordLight.setVisibility(View.VISIBLE);
			else mBarRecordLight.setVisibility(View.INVISIBLE);
			// In loop mode time_timer_temp always equals time_timer here, so both branches show
			// the same value.
			if (loop == 1){
				mBarRecordingTime.setText(DateUtil.timeForSecond(time_timer_temp));
			}
			else
			mBarRecordingTime.setText(DateUtil.timeForSecond(time_timer));
		} else {

			mBarRecordLight.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showRecordVideoTimeUi_A08()
	{
		Log.i("ModaLog","Debuglog: A08 Start Record Time is="+time+" time_timer="+time_timer+" recording="+recording+" loop="+loop);
		if (!isPressVideoStop && !isPressLoopStop) 
		{
			mProgressBar.setVisibility(ProgressBar.INVISIBLE);
			
			// Both counters are seeded from time so they start together; after that only
			// time_timer can be clamped, which lets the loop display keep counting past 1799.
			if(isFirstEnterRecordTimer) 
			{
				time_timer = time;
				time_timer_temp = time;
				isFirstEnterRecordTimer = false;
			}
			time_timer++;
			time_timer_temp++;

			// Near the 30-minute limit of a normal recording, lock the controls and cap the timer
			if( recording == 1 && loop != 1 ) 
			{
				// At 1798 elapsed seconds every control is disabled and isRecordOver30MinFlag is
				// set, so the lock comes two seconds before the 1800-second (30-minute) mark.
				if(time_timer>=1798) 
				{
					mReversionButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mCameraButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					isRecordOver30MinFlag = true;
				}
				else {
					isRecordOver30MinFlag = false;
				}
				
				// Clamps the displayed time at 1799, so the label stops at 29:59 and never shows
				// 30:00 even if ticks keep coming.
				if(time_timer>=1799) 
				{
					time_timer = 1799;
				}
			}
			else
			{
				isRecordOver30MinFlag = false;
			}
			
			if (time_timer%2==1) 
			{
				mBarRecordLight.setVisibility(View.VISIBLE);
			} 
			else 
			{
				mBarRecordLight.setVisibility(View.INVISIBLE);
			}
			if (loop == 1){
				mBarRecordingTime.setText(DateUtil.timeForSecond(time_timer_temp));
			}
			else
			{
				// For a non-loop state the label updates only while recording == 1; otherwise it
				// keeps its last text.
				if( recording == 1 ) 
				{
					mBarRecordingTime.setText(DateUtil.timeForSecond(time_timer));
				}
			}
		} 
		else 
		{

			mBarRecordLight.setVisibility(View.INVISIBLE);
		}
	}

	private void showCarCamSysTimeUi() {
		getTimeSetting();
	}

	// voice recording setting setup
	private void callSetCarCamVoiceRecordingApi() {

		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(PreviewQuadviewActivity.this, true) {
			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {

				// XML Generate
				StringBuilder sb = new StringBuilder();
				sb.append("<CameraSetup>");
				// The voice recording value comes from carCamGenSet, which must already hold a
				// loaded general setting.
				sb.append("<VOICE_RECORDING>").append(carCamGenSet.getCarCamGeneralSetting().getVoiceRecording()).append("</VOICE_RECORDING>");
				sb.append("</CameraSetup>");
				String strXML = sb.toString();
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);

				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {

				// The comparison result is discarded, so this success handler never acts on the
				// status.
				result.getResultStatus().equals("OK");
			}

			@Override
			protected boolean handleException(Exception ex) {
				return super.handleException(ex);
			}
		};
		mSetCameraSetupTask.execute();
	} 
	
	private void getTimeSetting() {
		mGetTimeSettingTask = new SmartPhoneAsyncTask<Void, Void, CameraTimeSetting>(PreviewQuadviewActivity.this, true) {
			@Override
			protected CameraTimeSetting doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				timeSetting = mCameraService.getCameraTimeSetting();
				Log.i("ModaLog", "getTimeSetting" + timeSetting);
				return timeSetting;

			}

			@Override
			protected void doOnSuccess(CameraTimeSetting result) {
				if (result != null) {
					// Integer.valueOf throws NumberFormatException if any time field is not
					// numeric. The month is stored zero-based here, and updateDisplay adds 1 back.
					mYear=Integer.valueOf(result.getCameraTimeSetting().getYear());
					mMonth= Integer.valueOf(result.getCameraTimeSetting().getMonth())-1;
					mDay= Integer.valueOf(result.getCameraTimeSetting().getDay());
					mHour=Integer.valueOf(result.getCameraTimeSetting().getHour());
					mMinute=Integer.valueOf(result.getCameraTimeSetting().getMinute());
					updateDisplay();
				}
			}
		};
		mGetTimeSettingTask.execute();
	}

	// Update date and time
	private void updateDisplay() {
		StringBuilder sb = new StringBuilder();
		// This increments mMonth in place, so each call without a fresh getTimeSetting pushes the
		// month one higher.
		mMonth++;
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

	public void callScanAPandRescan() {
		// Rescan first, then poll the scanned AP list and keep only the product's own SSIDs
		mScanAPAndRescanTask = new SmartPhoneAsyncTask<Void, Void, Object>(PreviewQuadviewActivity.this, true, false) {

			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog","Debuglog: callScanAPandRescan handleException ex="+ex);
				return super.handleException(ex);
			}

			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {

				apRescan = mCameraService.getQuadViewRescan();
				Log.i("ModaLog","Debuglog: callScanAPandRescan apRescan="+apRescan );
				
				// Polls the scanned list up to five times, two seconds apart, stopping early once
				// any AP is reported, so a failed scan costs about ten seconds.
				for (int i=0; i<5; i++) {
					apScanList = mCameraService.getQuadViewScannedAPList();
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(apScanList.getTotalAP()>0) {
						break;
					}
				}
				Log.e("ModaLog","Debuglog: callScanAPandRescan apScanList=" + apScanList);

				// A second rescan is issued only when the first round found nothing; this loop has
				// no early exit and always runs all five polls.
				if(apScanList.getTotalAP()==0) {  //在扫描结果为空的情况下多查几次
					
					apRescan = mCameraService.getQuadViewRescan();
					
					for (int i=0; i<5; i++) {
						apScanList = mCameraService.getQuadViewScannedAPList();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Log.e("ModaLog","Debuglog: callScanAPandRescan 2nd apScanList=" + apScanList);
				}

				// Removing while iterating forward needs the i-- after each remove, or the element
				// that shifts into slot i would be skipped; TotalAP is kept equal to the list size
				// after every removal.
				for (int i = 0; i < apScanList.getAPList().size(); i++) {
					// For these model names an SSID is kept only if it contains the
					// R.string.ID_PJ_Prefix string; for every other model it must contain "U2-".
					if ((mSmartphoneApplication.getModel().equals("U30R")) || (mSmartphoneApplication.getModel().equals("R30")) || (mSmartphoneApplication.getModel().equals("R40")) || (mSmartphoneApplication.getModel().equals("R50")) || (mSmartphoneApplication.getModel().equals("R60"))) {
						if (apScanList.getAPList().get(i).getSSID().indexOf(getString(R.string.ID_PJ_Prefix)) == -1) {
							apScanList.getAPList().remove(i);
							apScanList.setTotalAP(apScanList.getAPList().size());
							i--;
						}
					}else {
						if (apScanList.getAPList().get(i).getSSID().indexOf("U2-") == -1) {
							apScanList.getAPList().remove(i);
							apScanList.setTotalAP(apScanList.getAPList().size());
							i--;
						}
					}
				}
				Log.e("ModaLog","Debuglog: callScanAPandRescan final apScanList=" + apScanList);
				return apScanList;
			}

			@Override
			protected void doOnSuccess(Object result) {
				Log.i("ModaLog","Debuglog: callScanAPandRescan doOnSuccess apScanList.getResultStatus()=" + apScanList.getResultStatus());

				// curCfgCameraIdx and cfgOKCameraIdx both restart at 1 before the AP dialog opens;
				// with no matching AP the dialog is skipped and a timer task is scheduled instead.
				if(apScanList.getTotalAP()>0) {
					curCfgCameraIdx=1;
					cfgOKCameraIdx=1;
					showCameraAPDialog_2();
				}
				else
				{
					setTimerTask(6,100);
					setProgressBar4in1Visibility(0,ViewGroup.INVISIBLE);
				}
			}
		};
		mScanAPAndRescanTask.execute();
	}

	public void callAP2Station(final String password ,final String ssid){
		mAP2StationTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				PreviewQuadviewActivity.this, true, false) {
			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog","Debuglog: >>> callAP2Station handleException ex="+ex);
				return super.handleException(ex);
			}

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// XML Generate
				StringBuilder sb = new StringBuilder();
				sb.append("<APtoStation>");
				// Password and SSID are HTML-encoded so characters such as < and & cannot break
				// the XML body.
				sb.append("<Password>").append(TextUtils.htmlEncode(password)).append("</Password>");
				sb.append("<SSID>").append(TextUtils.htmlEncode(ssid)).append("</SSID>");
				sb.append("</APtoStation>");
				String strXML = sb.toString();
				Log.i("ModaLog","Debuglog: callAP2Station ssid="+ssid);
				mBaseResponse = mCameraService
						.setAptoStationMode(Constants.CAMERA_AP_IP,
								mSmartphoneApplication.getParentSessionKey(),
								strXML);
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog","Debuglog: callAP2Station doOnSuccess result.getResultStatus()="+result.getResultStatus());
				
				// Resets the status poll count before the repeating timer task 13 starts at a 3000
				// ms interval.
				mAP2StationStatusCount=0;
				setTimerTask(13, 3000);

				// Records when the finder started so later timing checks can measure from this
				// moment.
				timeStartFinder=System.currentTimeMillis();
				
				// The isFinderWorking guard keeps a repeated success from registering the receiver
				// twice or starting a second pair of send and receive threads.
				if(!isFinderWorking){
					IntentFilter intentFilter = new IntentFilter("CAMERALISTBROADCAST");
					registerReceiver(broadcastReceiver, intentFilter);
					Log.e("ModaLog","Debuglog: callAP2Station dealWithReceiver registerReceiver broadcastReceiver");

					isFinderWorking = true;
					isApplyRefresh = true;
					isSearch = false;
					refreshHandle();
					// setBreakThread(false) must come before each thread starts, or a runnable
					// stopped earlier would exit at once.
					refreshCameraListRunnable.setBreakThread(false);
					sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
					sendDatagramPacketThread.start();
					receiveCameraListRunnable.setBreakThread(false);
					receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
					receiveDatagramPacketThread.start();
				}
			}
		};
		mAP2StationTask.execute();
	}
	
	/*
	 * Polls the camera for its AP-to-station mode status. Error codes -1, -12, -9 and -10
	 * stop the camera search and show the matching alert; after 15 polls without a result
	 * the connection is reported as failed.
	 */
	public void GetAP2StationStatus()
	{
		// Builds a fresh task on every call, replacing the previous reference. Its
		// ResponseException handling and success path both act on the same shared finder and list
		// state.
		mGetAP2StationStatusTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true, false){

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException 
			{
				// The response is kept in mBaseResponse as well as being returned to doOnSuccess.
				mBaseResponse = mCameraService.getAptoStationModeStatus(Constants.CAMERA_AP_IP,
						 mSmartphoneApplication.getParentSessionKey());
				return mBaseResponse;
			}
			
			@Override
			protected boolean handleException(Exception ex)
			{
				Log.e("ModaLog", "Debuglog: >>> GetAP2StationStatus handleException ex=" + (ex instanceof ResponseException ? ((ResponseException)ex).getErrorResponse().getErrorCode() : String.valueOf(ex)));
				// Only ResponseException with codes -1, -12, -9 or -10 is handled here. Every
				// other code, and every non-ResponseException error, goes to
				// super.handleException.
				if(ex instanceof ResponseException )
				{
					// Orientation stays locked while the alert is up. Each alert's click handler
					// clears it again, except the 15-poll failure alert, which never sets it.
					notAllowOrientation = true;
					if(((ResponseException)ex).getErrorResponse().getErrorCode().equals("-1"))
					{
						// The timer is nulled after cancel so the null checks elsewhere see that
						// polling has stopped.
						if (ap2Stationtimer != null)
						{
							ap2Stationtimer.cancel();
							ap2Stationtimer = null;
						}
						// Teardown is guarded by isFinderWorking and clears the flag at the end. A
						// second error therefore does not call unregisterReceiver again, which
						// Android rejects for a receiver that is not registered.
						if (isFinderWorking)
						{
							mCameraService.closeDatagramSocket();
							if (refreshCameraListRunnable != null)
							{
								refreshCameraListRunnable.setBreakThread(true);
							}
							if (receiveCameraListRunnable != null)
							{
								receiveCameraListRunnable.setBreakThread(true);
							}
							unregisterReceiver(broadcastReceiver);
							Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
							isFinderWorking = false;
							isApplyRefresh = true;
							isSearch = false;
							mSmartphoneApplication.stopBackgroundService();
						}
						
						String camera_ssid = "";
						// curCfgCameraIdx is 1-based, so its entry sits at curCfgCameraIdx-1. The
						// size check keeps get() inside the list, and camera_ssid stays "" when
						// the entry is missing or null.
						if(apScanList.getAPList().size() > curCfgCameraIdx -1)
						{
							if(apScanList.getAPList().get(curCfgCameraIdx-1) != null)
							{
								camera_ssid = apScanList.getAPList().get(curCfgCameraIdx-1).getSSID();
							}
						}
						Log.e("ModaLog", "Debuglog: >>> GetAP2StationStatus camera_ssid=" + camera_ssid);
						
						notAllowOrientation = true;
						// Copied into a final local so the anonymous click listener can capture
						// it.
						final String ssid = camera_ssid;
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_IncorrectPassword), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								showPassWordDialog_2(ssid);
							}
						});
						// Returning false here keeps the superclass handling from also running for
						// this code.
						return false;
					}
					else if(((ResponseException)ex).getErrorResponse().getErrorCode().equals("-12"))
					{
						if (ap2Stationtimer != null)
						{
							ap2Stationtimer.cancel();
							ap2Stationtimer = null;
						}
						if (isFinderWorking)
						{
							mCameraService.closeDatagramSocket();
							if (refreshCameraListRunnable != null)
							{
								refreshCameraListRunnable.setBreakThread(true);
							}
							if (receiveCameraListRunnable != null)
							{
								receiveCameraListRunnable.setBreakThread(true);
							}
							unregisterReceiver(broadcastReceiver);
							Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
							isFinderWorking = false;
							isApplyRefresh = true;
							isSearch = false;
							mSmartphoneApplication.stopBackgroundService();
						}
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_CamNotFound), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							notAllowOrientation = false;
							dialog.cancel();
							Log.e("ModaLog", "Debuglog: curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx + " apScanList.getAPList()=" + apScanList.getAPList() + " error code=-12");
					
							// Drops the camera that failed from the scan list, but only when its
							// 1-based slot still exists. For example, with curCfgCameraIdx=2 and a
							// list of size 2, element 1 is removed.
							if(apScanList.getAPList().size() > curCfgCameraIdx -1)
							{
								apScanList.getAPList().remove(curCfgCameraIdx-1);
							}
							// Configuration ends when no camera is left at the current slot, or
							// when all 4 slots are already configured. In the example above the
							// size drops to 1, and 1 <= 1 ends it. Otherwise the next AP dialog
							// opens.
							if(apScanList.getAPList().size() <= curCfgCameraIdx -1 || cfgOKCameraIdx >= 4)
							{
								// The quad view has slots 0 to 3. The progress bars of every slot
								// from cfgOKCameraIdx upward are hidden, so cfgOKCameraIdx=1 hides
								// slots 1, 2 and 3. A value of 4 or more hides none.
								for(int i = cfgOKCameraIdx; i < 4; i++)
								{	
									setProgressBar4in1Visibility(i, View.INVISIBLE);
								}
								setTimerTask(6, 100);
								handleCameraSsidBlankText();
							}
							else
							{
								showCameraAPDialog_2();
							}
						}
					});
						return false;
					}
					else if(((ResponseException)ex).getErrorResponse().getErrorCode().equals("-9"))
					{
						if (ap2Stationtimer != null)
						{
							ap2Stationtimer.cancel();
							ap2Stationtimer = null;
						}
						if (isFinderWorking)
						{
							mCameraService.closeDatagramSocket();
							if (refreshCameraListRunnable != null)
							{
								refreshCameraListRunnable.setBreakThread(true);
							}
							if (receiveCameraListRunnable != null)
							{
								receiveCameraListRunnable.setBreakThread(true);
							}
							unregisterReceiver(broadcastReceiver);
							Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
							isFinderWorking = false;
							isApplyRefresh = true;
							isSearch = false;
							mSmartphoneApplication.stopBackgroundService();
						}
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_CameraOccupied), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							notAllowOrientation = false;
							dialog.cancel();
							Log.e("ModaLog", "Debuglog: curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx + " apScanList.getAPList()=" + apScanList.getAPList() + " error code=-9");
					
							if(apScanList.getAPList().size() > curCfgCameraIdx -1)
							{
								apScanList.getAPList().remove(curCfgCameraIdx-1);
							}
							if(apScanList.getAPList().size() <= curCfgCameraIdx -1 || cfgOKCameraIdx >= 4)
							{
								for(int i = cfgOKCameraIdx; i < 4; i++)
								{	
									setProgressBar4in1Visibility(i, View.INVISIBLE);
								}
								setTimerTask(6, 100);
								handleCameraSsidBlankText();
							}
							else
							{
								showCameraAPDialog_2();
							}
						}
					});
						return false;
					}
					else if(((ResponseException)ex).getErrorResponse().getErrorCode().equals("-10"))
					{
						if (ap2Stationtimer != null)
						{
							ap2Stationtimer.cancel();
							ap2Stationtimer = null;
						}
						if (isFinderWorking)
						{
							mCameraService.closeDatagramSocket();
							if (refreshCameraListRunnable != null)
							{
								refreshCameraListRunnable.setBreakThread(true);
							}
							if (receiveCameraListRunnable != null)
							{
								receiveCameraListRunnable.setBreakThread(true);
							}
							unregisterReceiver(broadcastReceiver);
							Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
							isFinderWorking = false;
							isApplyRefresh = true;
							isSearch = false;
							mSmartphoneApplication.stopBackgroundService();
						}
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_InRecording), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							notAllowOrientation = false;
							dialog.cancel();
							Log.e("ModaLog", "Debuglog: curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx + " apScanList.getAPList()=" + apScanList.getAPList() + " error code=-9");
					
							if(apScanList.getAPList().size() > curCfgCameraIdx -1)
							{
								apScanList.getAPList().remove(curCfgCameraIdx-1);
							}
							if(apScanList.getAPList().size() <= curCfgCameraIdx -1 || cfgOKCameraIdx >= 4)
							{
								for(int i = cfgOKCameraIdx; i < 4; i++)
								{	
									setProgressBar4in1Visibility(i, View.INVISIBLE);
								}
								setTimerTask(6, 100);
								handleCameraSsidBlankText();
							}
							else
							{
								showCameraAPDialog_2();
							}
						}
					});
						return false;
					}
				}
				return super.handleException(ex);
			}
		
			@Override
			protected void doOnSuccess(BaseResponse result) 
			{
			    // A success result does not end polling by itself. Each one is counted, and the
			    // 15th gives up.
			    mAP2StationStatusCount = mAP2StationStatusCount + 1;
			    Log.i("ModaLog", "Debuglog: >>> GetAP2StationStatus doOnSuccess result.getResultStatus()=" + result.getResultStatus() + " mAP2StationStatusCount=" + mAP2StationStatusCount);
			    if (mAP2StationStatusCount >= 15)
			    {
				// The counter is reset only here, so the next round of polling starts again from
				// 0.
				mAP2StationStatusCount = 0;
				// Unlike the error paths, the timer is cancelled only while the finder is working.
				// stopBackgroundService and the flag resets below run whatever the state of the
				// finder.
				if (isFinderWorking)
				{
					if (ap2Stationtimer != null)
					{
						ap2Stationtimer.cancel();
						ap2Stationtimer = null;
					}
					mCameraService.closeDatagramSocket();
					if (refreshCameraListRunnable != null)
					{
						refreshCameraListRunnable.setBreakThread(true);
					}
					if (receiveCameraListRunnable != null)
					{
						receiveCameraListRunnable.setBreakThread(true);
					}
					unregisterReceiver(broadcastReceiver);
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
					isFinderWorking = false;
				}
				mSmartphoneApplication.stopBackgroundService();
				isSearch = false;
				isApplyRefresh = true;
				ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_ConnectCameraFail), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						
						// Same removal and end-of-configuration rule as in the error alerts: a
						// 1-based index into the scan list and 4 slots at most.
						if(apScanList.getAPList().size() > curCfgCameraIdx -1)
						{
							apScanList.getAPList().remove(curCfgCameraIdx-1);
						}
						if(apScanList.getAPList().size() <= curCfgCameraIdx -1  || cfgOKCameraIdx >= 4)
						{
							for(int i = cfgOKCameraIdx; i < 4; i++)
							{	
								setProgressBar4in1Visibility(i, View.INVISIBLE);
							}
							setTimerTask(6, 100);
							handleCameraSsidBlankText();
						}
						else
						{
							showCameraAPDialog_2();
						}
					}
				});
				}
			}	
		};
		
		// The status request runs in the background. All the UI changes happen later in
		// handleException or doOnSuccess.
		mGetAP2StationStatusTask.execute();
	}
    
    
	 /**
	  * This makes the connected camera slot 0 of the four-camera set and copies its session,
	  * credentials and identity into that slot.
	  */
	 void GetParentFirstFrame() {
	     curCfgCameraIdx = 0;
	     cfgOKCameraIdx = 0;
	      
	     ApiConstant.SP_4in1IP[0]=mCamera.getIp();
	     ApiConstant.SP_4in1Port[0]=mCamera.getPort();
	     mSmartphoneApplication.setCamera4in1(0, mCamera);
	     mSmartphoneApplication.setSessionKey4in1(0, mSmartphoneApplication.getParentSessionKey());
		 mSmartphoneApplication.setCameraPassword4in1(0, mSmartphoneApplication.getParentCameraPassword());	
		 mSmartphoneApplication.setCameraFwVersion4in1(cfgOKCameraIdx, mSmartphoneApplication.getFwVersion());
		 mSmartphoneApplication.setCameraModel4in1(cfgOKCameraIdx, mSmartphoneApplication.getModel());
		 mSmartphoneApplication.setCameraID4in1(cfgOKCameraIdx, mSmartphoneApplication.getCameraID());
		 mSmartphoneApplication.setPn4in1(cfgOKCameraIdx, mSmartphoneApplication.getPn());
			 					
		// The lists are appended to, not cleared, so any cameras already in them stay ahead of
		// this one.
		mCfgCameraList.add(mCamera);
		mCameraList.add(mCamera);
		mCameraList4in1Status.add(mCamera);
		Log.i("ModaLog", "Debuglog: GetParentFirstFrame mCfgCameraList=" + mCfgCameraList);
		Log.i("ModaLog", "Debuglog: GetParentFirstFrame mCameraList=" + mCameraList);
      
		 bitmap4in1[cfgOKCameraIdx]=bitmap;
		 Log.i("ModaLog", "Debuglog: GetParentFirstFrame bitmap="+bitmap+" bitmap4in1["+cfgOKCameraIdx+"]"+bitmap4in1[cfgOKCameraIdx]+" rotate="+rotate);
		 final int cur = cfgOKCameraIdx;
		 // A nonzero inverter marks slot 0's frame to be drawn inverted.
		 if(inverter == 0) {
			 cur4in1_InverseFlag[cfgOKCameraIdx] =false;
		 }
		 else {
			 cur4in1_InverseFlag[cfgOKCameraIdx] =true;
		 }
		 // In rotations 1 and 3 the tile gets half the screen with the width and height swapped,
		 // less 4 pixels, and map4in1_R1 or map4in1_R3 moves the slot to its rotated position.
		 if(rotate==1) mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight/2-4, screenWidth/2-4, rotate ,bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
         else if(rotate==3) mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight/2-4, screenWidth/2-4, rotate ,bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
         else mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate ,bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));	 		 

	     // The status timer is created only once, so calling this again does not start a second
	     // timer.
	     if(cameraStatus4in1Timer==null) {
	    	 cameraStatus4in1Timer = new Timer();
	    	 setTimerTask(5, 2000);
	    }
	} 
	 
	 
	 void GetNewQuadViewParentFirstFrame() {
	     curCfgCameraIdx = 0;
	     cfgOKCameraIdx = 0;
	      
	     ApiConstant.SP_4in1IP[0]=mCamera.getIp();
	     ApiConstant.SP_4in1Port[0]=mCamera.getPort();
	     mSmartphoneApplication.setCamera4in1(0, mCamera);
	     mSmartphoneApplication.setSessionKey4in1(0, mSmartphoneApplication.getParentSessionKey());
		 mSmartphoneApplication.setCameraPassword4in1(0, mSmartphoneApplication.getParentCameraPassword());
					 
		 mSmartphoneApplication.setCameraFwVersion4in1(cfgOKCameraIdx, mSmartphoneApplication.getFwVersion());
		 mSmartphoneApplication.setCameraModel4in1(cfgOKCameraIdx, mSmartphoneApplication.getModel());
		 mSmartphoneApplication.setCameraID4in1(cfgOKCameraIdx, mSmartphoneApplication.getCameraID());
		 mSmartphoneApplication.setPn4in1(cfgOKCameraIdx, mSmartphoneApplication.getPn());
			 					
		 // The lists are static and outlive the activity, so they are cleared before the camera is
		 // added to start a fresh set.
		 mCfgCameraList.clear();
		 mCameraList.clear();
		 mCameraList4in1Status.clear();
		 mCfgCameraList.add(mCamera);
		 mCameraList.add(mCamera);
		 mCameraList4in1Status.add(mCamera);
		 Log.i("ModaLog", "Debuglog: GetNewQuadViewParentFirstFrame mCfgCameraList=" + mCfgCameraList);
		 Log.i("ModaLog", "Debuglog: GetNewQuadViewParentFirstFrame mCameraList=" + mCameraList);
      
		 bitmap4in1[cfgOKCameraIdx]=bitmap;
		 // The first frame is also stored on the application object, so it stays available outside
		 // this activity.
		 mSmartphoneApplication.setCameraBmp4in1(cfgOKCameraIdx,bitmap);
		 Log.i("ModaLog", "Debuglog: GetNewQuadViewParentFirstFrame bitmap="+bitmap+" bitmap4in1["+cfgOKCameraIdx+"]"+bitmap4in1[cfgOKCameraIdx]+" rotate="+rotate);
		 final int cur = cfgOKCameraIdx;
		 if(inverter == 0) {
			 cur4in1_InverseFlag[cfgOKCameraIdx] =false;
		 }
		 else {
			 cur4in1_InverseFlag[cfgOKCameraIdx] =true;
		 }
		 Log.i("ModaLog", "Debuglog: GetNewQuadViewParentFirstFrame  cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]+" mCamerView4in1[cur].getWidth()="+mCamerView4in1[cur].getWidth()+" mCamerView4in1[cur].getHeight()="+mCamerView4in1[cur].getHeight());	
				//set parent frame for 2x2
		 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL2In1.getLayoutParams();
		 // two stacked views that keep the bitmap's aspect ratio
		 int CamerView2in1_height = ((mCamViewLL2In1.getWidth() - 4) * bitmap4in1[cfgOKCameraIdx].getHeight() /bitmap4in1[cfgOKCameraIdx].getWidth()) + 4;
		 Log.i("ModaLog", "mCamViewLL2In1: CamerView2in1_height:"+CamerView2in1_height);
		 // The row is sized for two stacked views of that height, so a 409-pixel view gives a row
		 // 818 pixels tall.
		 params.height = 2 * (CamerView2in1_height);	
		 mCamViewLL2In1.setLayoutParams(params);	
		 Log.i("ModaLog", "mCamViewLL2In1: bitmap4in1_w:"+bitmap4in1[cfgOKCameraIdx].getWidth()+", bitmap4in1_h:"+bitmap4in1[cfgOKCameraIdx].getHeight()+ ", mCamViewLL2In1_W:"+mCamViewLL2In1.getWidth()+", mCamViewLL2In1_H:"+params.height);	
		 mCamerView2in1[cur].setImageBitmap(setImageViewScale(mCamerView2in1[cur].getWidth(), mCamerView2in1[cur].getHeight(), rotate ,bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));	
		 		 
		 
 	     if(cameraStatus4in1Timer == null) {
	    	 cameraStatus4in1Timer = new Timer();
	    	 setTimerTask(5, 2000);
	    }
 
}
	 

	 private void showCameraAPDialog_2() {
	    	Locale mLocale=Locale.getDefault();
	    	String lang=mLocale.getLanguage();	
	    	dialog = new Dialog(this);
	    	Window dialogWindow = dialog.getWindow();
    	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	        String text="";
	    	if(mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40")) {
	    		// Scan-list entry curCfgCameraIdx - 1 is the access point offered for slot
	    		// curCfgCameraIdx, and the size check guards that get.
	    		if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
	    			String str_ssid = apScanList.getAPList().get(curCfgCameraIdx-1).getSSID(); 
		        	String addText = String.format(getString(R.string.ID_AddCam), str_ssid);
		        	text = addText;
	    		}
	    	}
	    	else if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")|| mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60")) {
	    		if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
	    			String str_ssid = apScanList.getAPList().get(curCfgCameraIdx-1).getSSID(); 
		        	String addText = String.format(getString(R.string.ID_AddCam), str_ssid);
		        	text = addText;
	    		}
	    	}	    		    	
	    	else {
	    		if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
	    			text = "Add " + apScanList.getAPList().get(curCfgCameraIdx-1).getSSID() + " ?";
	    		} else {
	    			text = "";
	    		}
	    	}
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	dialog.setContentView(R.layout.item_message_dialog);

	    	lp.width = (int)DataUtil.dip2px(this, (float)280);
	    	lp.y = (int)DataUtil.dip2px(this, 20);
	    	dialogWindow.setAttributes(lp);

	    	// The prompt cannot be dismissed by touching outside, so one of the two buttons always
	    	// runs.
	    	dialog.setCancelable(false);
	        
	     	dialog.show();
	    	
	        TextView view = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
	    	TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
	    	mtext.setText(text);
	        
	    	Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
	    	Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
			
	    	cancel_btn.setOnClickListener(new View.OnClickListener() {
	    		@Override
				public void onClick(View arg0) {
	    			dialog.cancel();
	    			
	    			// Declining removes the offered access point, so the next entry moves into the
	    			// same index.
	    			if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) ) apScanList.getAPList().remove(curCfgCameraIdx-1);
	    			// Keep prompting while access points remain and fewer than four slots are
	    			// configured.
	    			if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && cfgOKCameraIdx < 4) showCameraAPDialog_2();
					else {
					    // Hide the spinners of every slot that will stay empty once configuration
					    // stops.
					    for(int cur=cfgOKCameraIdx;cur<4;cur++)
					    	 setProgressBar4in1Visibility(cur, View.INVISIBLE);
						 setTimerTask(6, 100);
						 handleCameraSsidBlankText();
					}
				}
	    	});
			
	    	ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					Log.i("ModaLog", "DebugQuadView: curCfgCameraIdx="+curCfgCameraIdx+" cfgOKCameraIdx="+cfgOKCameraIdx);

					// cfgOKCameraIdx is the number of cameras already configured, so 1, 2 and 3
					// name the second, third and fourth tiles.
					if (cfgOKCameraIdx==1) {
						mProgressBar2in1_2.setVisibility(View.VISIBLE);
					      if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
					          mCameraSsidText4in1_2.setText(apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID());
					          mCameraSsidText2in1_2.setText(apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID());
					      }  	
					} else if (cfgOKCameraIdx==2) {
						 // The third camera is where the layout switches from two views to the 2x2
						 // grid.
						 setQuadView4in1Layout();
						 mProgressBar4in1_3.setVisibility(View.VISIBLE);
				         if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
				             mCameraSsidText4in1_3.setText(apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID());
				         }  					
					}else if(cfgOKCameraIdx == 3) {
						mProgressBar4in1_4.setVisibility(View.VISIBLE);
				        if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
				            mCameraSsidText4in1_4.setText(apScanList.getAPList().get(curCfgCameraIdx - 1).getSSID());
				        }  					
					}
		
					if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
				        String ssid = apScanList.getAPList().get(curCfgCameraIdx-1).getSSID();
		        		String cipher = apScanList.getAPList().get(curCfgCameraIdx-1).getCipher();
		        		Log.d("ModaLog", "quadview ssid:"+ssid+", cipher:"+cipher);
		        		// Open networks are joined with an empty password; any other cipher asks
		        		// the user for one first.
		        		if(cipher.equals("NONE") || cipher.equals("OPEN")) { // if the open AP 
		        			AP2StationPassword = "";
			        		callAP2Station("",apScanList.getAPList().get(curCfgCameraIdx-1).getSSID());
		        		}
		        		
		        		else showPassWordDialog_2(apScanList.getAPList().get(curCfgCameraIdx-1).getSSID());
					}
				}
	    	});
	    	
	    	
	    	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {						
					// The back key is consumed, so the dialog closes only through its two buttons.
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						return true;
					}
					return false;
				}
	    		
	    	});
		}   	 
	
	void handleCameraSsidBlankText() {
	    // The list size is the number of cameras in the set, and every tile past that count has
	    // its name cleared.
	    if(mCameraList4in1Status.size()==1) {
            mCameraSsidText4in1_2.setText("");
            mCameraSsidText4in1_3.setText("");
            mCameraSsidText4in1_4.setText("");
            mCameraSsidText2in1_2.setText("");
	    } else if(mCameraList4in1Status.size()==2) {
            mCameraSsidText4in1_3.setText("");
            mCameraSsidText4in1_4.setText("");
	    } else if(mCameraList4in1Status.size()==3) {
            mCameraSsidText4in1_4.setText("");
	    }
	}
	

	
	/**
	 * This only logs the display metrics; it does not set screenWidth or screenHeight.
	 */
	void getScreenSizeandDensity(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;     // 窗口寬度 screenWidth
		int height = metric.heightPixels;     // 窗口高度 screenHeight 
		float density = metric.density;      // 屏幕密度（像素比例：0.75/1.0/1.5/2.0/3.0...）
		int densityDpi = metric.densityDpi;  // 屏幕密度（每寸像素：120/160/240/320...）	
		Log.i("ModaLog", "Debuglog: getScreenSizeandDensity width=" + width +" height=" + height +" density=" + density +" densityDpi=" + densityDpi);

	}
	

	/**
	 * This logs out through the remote-control action and then sets the static flag.
	 */
	void toCameraCloudNScanListActivity() {
		mAction = Constants.RemoteControlAction.LOGOUT;
	    remoteControl(mAction);
  		toCameraCloudNScanListActivityflag = true;

	}

	
	@Override
	public void onRTPReceiveData3(RTPPacket rtpPkt) {
		// Packets that arrive while the activity is not showing are dropped without being drawn.
		if(isShowingActivity) {
			// Only a packet with a nonempty payload counts as received data.
			if(rtpPkt.getPayload() != null
					 && rtpPkt.getPayload().length > 0)
					receiveRTPData = true;
			else
				receiveRTPData = false;
		 
		    // Posting this activity as a Runnable runs run() on the UI thread, since packets
		    // arrive on another thread.
		    mCamerView.post(this);
		    
			itemCamerView.setDatagramPacket3(rtpPkt);
		}
	}
	
	void setQuadViewNewUISetting()
	{
		// This branches on how many cameras report 4-in-1 status. Counts above 4 change nothing.
		if (mCameraList4in1Status.size() == 0 ) {
			mProgressBar4in1_1.setVisibility(View.VISIBLE);

			mProgressBar2in1_1.setVisibility(View.VISIBLE);
			
		}
		else if(mCameraList4in1Status.size() == 1){
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
			
			mProgressBar2in1_1.setVisibility(View.VISIBLE);
			if(mCameraList4in1Status.size() == 1){
				// The inner check is always true here, because the outer branch already requires
				// size 1.
				mCameraSsidText2in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
			}
		}
		else if(mCameraList4in1Status.size() == 2){
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
			mProgressBar4in1_2.setVisibility(View.VISIBLE);
			
			mProgressBar2in1_1.setVisibility(View.VISIBLE);
			mProgressBar2in1_2.setVisibility(View.VISIBLE);
			
			// With two cameras, the first 4-in-1 name text is not set here, while both 2-in-1
			// texts are.
			mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
			mCameraSsidText2in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
			mCameraSsidText2in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
		}
		else if(mCameraList4in1Status.size() == 3){
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
			mProgressBar4in1_2.setVisibility(View.VISIBLE);
			mProgressBar4in1_3.setVisibility(View.VISIBLE);
			
			mCameraSsidText4in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
			mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
			mCameraSsidText4in1_3.setText(mSmartphoneApplication.getCamera4in1(2).getName());
		}
		else if(mCameraList4in1Status.size() == 4){
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
			mProgressBar4in1_2.setVisibility(View.VISIBLE);
			mProgressBar4in1_3.setVisibility(View.VISIBLE);
			mProgressBar4in1_4.setVisibility(View.VISIBLE);
			
			mCameraSsidText4in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
			mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
			mCameraSsidText4in1_3.setText(mSmartphoneApplication.getCamera4in1(2).getName());
			mCameraSsidText4in1_4.setText(mSmartphoneApplication.getCamera4in1(3).getName());
		}
	}
	
	void setQuadViewUISetting()
	{
		if (mCameraList4in1Status.size() == 0 ) {
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
		}
		else if(mCameraList4in1Status.size() == 1){
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
		}
		else if(mCameraList4in1Status.size() == 2){
			// When the configured list and the status list differ in size, names are matched by
			// name, not by position.
			if(mCfgCameraList.size() != mCameraList4in1Status.size()){
				// Show the names of configured cameras still present, clear the texts of removed ones
				for(int i=0; i<mCfgCameraList.size(); i++){
					int find_index = -1;
					for(int a=0; a < mCameraList4in1Status.size(); a++){
						if(mCameraList4in1Status.get(a).getName().equals(mCfgCameraList.get(i).getName())){
							find_index = a;
							if(i==1) 
								mCameraSsidText4in1_2.setText(mCameraList4in1Status.get(a).getName());
							else if(i==2)
								mCameraSsidText4in1_3.setText(mCameraList4in1Status.get(a).getName());
							else if(i==3)
								mCameraSsidText4in1_4.setText(mCameraList4in1Status.get(a).getName());
							// This log reads mCameraList at the status index a, so mCameraList
							// must hold at least a+1 entries.
							Log.i("ModaLog", "Debuglog: mScreenButton matchIdx="+find_index+" mCameraList.get("+a+").getName()="+mCameraList.get(a).getName()+" i="+i);
							break;
						}						
					}
					// A configured camera with no match clears its own slot and every later slot.
					// A later match can refill a cleared slot.
					if(find_index == -1){
						Log.i("ModaLog", "Debuglog: mScreenButton matchIdx="+find_index+" i="+i);
						if(i==1){
							mCameraSsidText4in1_2.setText("");
							mCameraSsidText4in1_3.setText("");
							mCameraSsidText4in1_4.setText("");
						}
						else if(i==2){
							mCameraSsidText4in1_3.setText("");
							mCameraSsidText4in1_4.setText("");
						}
						else if(i==3)
							mCameraSsidText4in1_4.setText("");
					}
				}
			}
			else{
				// When the sizes agree, slot texts are taken by position from the application's
				// 4-in-1 list.
				mProgressBar4in1_1.setVisibility(View.VISIBLE);
				mProgressBar4in1_2.setVisibility(View.VISIBLE);
				mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
			} 
		}
		else if(mCameraList4in1Status.size() == 3){
			if(mCfgCameraList.size() != mCameraList4in1Status.size()){
				// Show the names of configured cameras still present, clear the texts of removed ones
				for(int i=0; i<mCfgCameraList.size(); i++){
					int find_index = -1;
					for(int a=0; a < mCameraList4in1Status.size(); a++){
						if(mCameraList4in1Status.get(a).getName().equals(mCfgCameraList.get(i).getName())){
							find_index = a;
							if(i==1) 
								mCameraSsidText4in1_2.setText(mCameraList4in1Status.get(a).getName());
							else if(i==2)
								mCameraSsidText4in1_3.setText(mCameraList4in1Status.get(a).getName());
							else if(i==3)
								mCameraSsidText4in1_4.setText(mCameraList4in1Status.get(a).getName());
							break;
						}						
					}
					if(find_index == -1){
						if(i==1){
							mCameraSsidText4in1_2.setText("");
							mCameraSsidText4in1_3.setText("");
							mCameraSsidText4in1_4.setText("");
						}
						else if(i==2){
							mCameraSsidText4in1_3.setText("");
							mCameraSsidText4in1_4.setText("");
						}
						else if(i==3)
							mCameraSsidText4in1_4.setText("");
					}
				}
			}
			else{
				mProgressBar4in1_1.setVisibility(View.VISIBLE);
				mProgressBar4in1_2.setVisibility(View.VISIBLE);
				mProgressBar4in1_3.setVisibility(View.VISIBLE);
				mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
				mCameraSsidText4in1_3.setText(mSmartphoneApplication.getCamera4in1(2).getName());
			}
		}
		else if(mCameraList4in1Status.size() == 4){
			// With four cameras all names are refreshed by position, except the first slot.
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
			mProgressBar4in1_2.setVisibility(View.VISIBLE);
			mProgressBar4in1_3.setVisibility(View.VISIBLE);
			mProgressBar4in1_4.setVisibility(View.VISIBLE);
			mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
			mCameraSsidText4in1_3.setText(mSmartphoneApplication.getCamera4in1(2).getName());
			mCameraSsidText4in1_4.setText(mSmartphoneApplication.getCamera4in1(3).getName());
		}
		
	}
	void setQuadView4in1Layout()
	{
		mCamViewLL.setVisibility(View.VISIBLE);
		mCamerView4in1ParentLayout.setVisibility(View.VISIBLE);
		mCamViewLL2In1.setVisibility(View.GONE);
		
		mCamer4in1SsidLayout1.setVisibility(View.VISIBLE);
		mCamer4in1SsidLayout2.setVisibility(View.VISIBLE);
		mCamer2in1SsidLayout1.setVisibility(View.GONE);
		mCamer2in1SsidLayout2.setVisibility(View.GONE);
		
		mProgressBar4in1_1.setVisibility(View.VISIBLE);
		mProgressBar4in1_2.setVisibility(View.VISIBLE);
		// Only three progress bars are shown here; the fourth keeps its previous visibility.
		mProgressBar4in1_3.setVisibility(View.VISIBLE);
		
		// The save button may not exist yet when this runs, hence the null check.
		if(null != mQuadViewSaveButton){
			mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_bg_4in1_save);
		}
	}
	
	void setQuadView2in1Layout()
	{
		mCamViewLL.setVisibility(View.GONE);
		mCamViewLL2In1.setVisibility(View.VISIBLE);
		mCamerView4in1ParentLayout.setVisibility(View.GONE);
		
		mCamer4in1SsidLayout1.setVisibility(View.GONE);
		mCamer4in1SsidLayout2.setVisibility(View.GONE);
		mCamer2in1SsidLayout1.setVisibility(View.VISIBLE);
		mCamer2in1SsidLayout2.setVisibility(View.VISIBLE);
	}
	
	void setQuadView4in1_2in1image()
	{
		bitmap4in1[0] = mSmartphoneApplication.getCameraBmp4in1(0);
		LinearLayout.LayoutParams para4 = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
		// Height keeps the aspect of camera 0's frame on the inner width, with 4 pixels of border
		// outside it, using integer division. For example, a 644-pixel-wide layout and a 640x360
		// frame give (640*360)/640+4 = 364. A frame width of 0 would throw here.
		para4.height = ((mCamViewLL.getWidth()-4)*bitmap4in1[0].getHeight())/bitmap4in1[0].getWidth()+4;
		Log.i("ModaLog","PreviewQuadviewActivity setQuadView4in1_2in1image bitmap4in1 w:"+bitmap4in1[0].getWidth()+", h:"+bitmap4in1[0].getHeight()+", W:"+ mCamViewLL.getWidth()+", H:"+para4.height);
		mCamViewLL.setLayoutParams(para4);
		
		for(int i = 0; i< 2; i++)
		{
			bitmap4in1[i] = mSmartphoneApplication.getCameraBmp4in1(i);
			Log.d("ModaLog","PreviewQuadviewActivity setQuadView4in1_2in1image mCamerView4in1[i="+i+"].getWidth()="+mCamerView4in1[i].getWidth()+", mCamerView4in1[i="+i+"].getHeight()="+mCamerView4in1[i].getHeight());
			Log.d("ModaLog","PreviewQuadviewActivity setQuadView4in1_2in1image Calculate mCamerView4in1 height:"+(((mCamerView4in1[i].getWidth()-4)*bitmap4in1[0].getHeight())/bitmap4in1[0].getWidth()+4));
			
			// Both halves are scaled using camera 0's aspect ratio. A view shorter than the frame
			// gets a height computed from its width. A view at least as tall as the frame keeps
			// its own size.
			if(mCamerView4in1[i].getHeight() < bitmap4in1[0].getHeight())
				mCamerView4in1[i].setImageBitmap(setImageViewScale(mCamerView4in1[i].getWidth(), 
						((mCamerView4in1[i].getWidth()-4)*bitmap4in1[0].getHeight())/bitmap4in1[0].getWidth()+4, 
						0, bitmap4in1[i], cur4in1_InverseFlag[i]));
			else
				mCamerView4in1[i].setImageBitmap(setImageViewScale(mCamerView4in1[i].getWidth(), mCamerView4in1[i].getHeight(),
						0, bitmap4in1[i], cur4in1_InverseFlag[i]));
		}

	}
	
	void setQuadViewStreamChange2Mjpeg()
	{
		// This does nothing unless the H.264 path is active.
		if(bH264Path == true)
		{
			// Teardown order: detach the packet source from the view, stop RTP, then close the
			// RTSP socket. After that the stream task and audio are stopped, and only then is the
			// camera asked to switch to MJPEG.
			itemCamerView.setDatagramPacket(null);
			stopRTP();
			mCameraService.closeRTSPSocket();
			
			if (mStartH264Stream != null) {
				mStartH264Stream.quit();
				mStartH264Stream.cancel(true);
				mStartH264Stream = null;
			}
			
			// Failures from stop are only printed. In that case track keeps its reference, because
			// the null assignment comes after stop.
			if (track != null) {
				try {
					track.stop();
					track = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			isStreamChangeflag = false;
			
			mAction = Constants.RemoteControlAction.STREAM_CHANGE;
			// The camera receives the stream mode as this XML-like tag.
			remoteControl(mAction, "<STREAM>HTTP_JPEG_WQVGA</STREAM>");
		}
	}
	private byte[] bmp2RGB888Array(Bitmap bitmap){
		byte[] rgb = null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Log.i("ModaLog", "Debuglog: Bmp2RGB888 w="+w+" h="+h+" bitmap="+bitmap);
		int[] mBitmapPixels = new int[w * h];
		// The stride equals the width, so the array is packed row after row with no padding.
		bitmap.getPixels(mBitmapPixels, 0, w, 0, 0, w, h);
		rgb = addBMP_RGB_888(mBitmapPixels, w, h);
		Log.i("ModaLog", "Debuglog: Bmp2RGB888 rgb="+rgb);
		return rgb;
	}
	
	private byte[] addBMP_RGB_888(int[] b, int w, int h) {
		int Len = b.length;
		Log.i("ModaLog", "Debuglog: Bmp2RGB888 addBMP_RGB_888 b.length="+b.length);
		// The buffer holds 3 bytes per pixel, so a 640x360 bitmap gives 691200 bytes. This assumes
		// b.length equals w*h, as bmp2RGB888Array supplies.
		byte[] buffer = new byte[w*h*3];
		
		int i = 0;
		// Walk the pixel rows from the bottom up, writing each pixel as R, G, B bytes
		for(int line_e = Len-1; line_e >= w; line_e -= w)
		{
			int line_s = line_e-w+1;
			for(int k=line_s;k<=line_e;++k)
			{
				// Each ARGB int is split into three bytes, with alpha dropped. Bits 16-23 go
				// first, bits 8-15 second and bits 0-7 third, so 0xFF112233 is written as 0x11,
				// 0x22, 0x33.
				buffer[i+2] = (byte)((b[k])>>0);
				buffer[i+1] = (byte)((b[k])>>8);
				buffer[i+0] = (byte)((b[k])>>16);
				i = i + 3;
			}
		}
		
		Log.i("ModaLog", "Debuglog: Bmp2RGB888 addBMP_RGB_888 buffer="+buffer);
		return buffer;
		
	}
	
	void setSaveVideo2Filepath(){
		// File names have one-second resolution. Two recordings started within the same second get
		// the same path.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		Log.i("ModaLog","PreviewQuadviewActivity str="+str);
		Log.i("ModaLog","PreviewCloudActivity mCamer="+mCamer);
		
		// When external storage is not mounted, SAVEFILE_AllPATH keeps whatever value it held
		// before. The file name is still built from it. The result of mkdirs is not checked.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			SAVEFILE_AllPATH = SAVEFILE_PATH;
			Log.i("ModaLog","PreviewQuadviewActivity path="+SAVEFILE_AllPATH);
			File dirFile = new File(SAVEFILE_AllPATH);
			if (dirFile.exists()) {
			} else {
				dirFile.mkdirs();
			}
		} 
		
		String root_sd = SAVEFILE_AllPATH + "/" +str+".mp4";
		// The same path goes to the encoder and to the application, so that
		// stopQuadViewRecordingHandle can scan it into the gallery.
		ntilCodec.CFFMPEGSetupArchiveDir4in1(root_sd);
		mSmartphoneApplication.setVideo2Phone4in1FilePathName(root_sd);
	}
	
	public void updateGallery(String file) {

		File f = new File(file);
		// The broadcast asks the system media scanner to index this file so it appears in the
		// gallery.
		Uri contentUri = Uri.fromFile(f);
		Intent mediaScanIntent = new Intent(
				"android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri);
		mSmartphoneApplication.sendBroadcast(mediaScanIntent);
	}
	
	public void stopQuadViewRecordingHandle(){
		if(remainStroageSpaceTimer != null)
    	{
    		remainStroageSpaceTimer.cancel();
    		remainStroageSpaceTimer = null;
    	}
		
		mSmartphoneApplication.set4in1Record2MobileState(false);
		if(cameraRecordTimer != null){
			cameraRecordTimer.cancel();
			cameraRecordTimer = null;
		}
		// The calling thread blocks for one second after recording is flagged off and both timers
		// are cancelled. Only then is the FFMPEG save stopped. Calling this on the UI thread
		// freezes the screen for that second.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The toast and the gallery scan come after the stop call. The scan uses the path stored
		// by setSaveVideo2Filepath.
		ntilCodec.CFFMPEGStopSaveFrame4in1();
		MyToast.makeText(PreviewQuadviewActivity.this, getString(R.string.ID_FileSaveOK)+"\n("+SAVEFILE_PATH+")", Toast.LENGTH_LONG).show();
		updateGallery(mSmartphoneApplication.getVideo2Phone4in1FilePathName());
	}
	
	@Override
	public void onDestroy() {
		Log.d("ModaLog", "PreviewQuadviewActivity onDestroy getFromQuadview2Preview:"+mSmartphoneApplication.getFromQuadview2Preview());
		Log.e("ModaLog", "PreviewQuadviewActivity onDestroy!!");
		super.onDestroy();
		// Only the log line above uses this value; the call here discards its result.
		mSmartphoneApplication.getFromQuadview2Preview();
	}
	
	private boolean isDevDefaultScreenOrientationLandScape(){
		boolean isLandScape = false;

	    //目前螢幕的旋轉方向
		int rotation = getWindowManager().getDefaultDisplay().getRotation();

	    //得到目前螢幕的寛度與高度
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;

	    //由螢幕方向與高寛度，判斷原生方向是橫向或是直向
	    if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
	            ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)){
	    	isLandScape = false;
	    	Log.d("ModaLog", "PreviewQuadviewActivity GetScreenOrientation >>> natural orientation is portrait!! rotation:"+rotation+",width:"+width+",height:"+height);
	        // The cases only separate rotations. The result depends on the condition above alone.
	        switch(rotation) {
	        case Surface.ROTATION_0:

	            break;
	        case Surface.ROTATION_90:

	            break;
	        case Surface.ROTATION_180:

	            break;
	        case Surface.ROTATION_270:
	            break;

	        default:
	            Log.e("PreviewQuadviewActivity", "GetScreenOrientation Unknown screen orientation. Defaulting to portrait.");
	            break;
	        }          
	        // 手機預設方向非橫向
	    }
	    else{
	    	isLandScape = true;
	    	Log.d("ModaLog", "PreviewQuadviewActivity GetScreenOrientation >>> natural orientation is landscape!! rotation:"+rotation+",width:"+width+",height:"+height);
	        switch(rotation) {

	        case Surface.ROTATION_0:

	            break;
	        case Surface.ROTATION_90:

	            break;
	        case Surface.ROTATION_180:

	            break;
	        case Surface.ROTATION_270:

	            break;
	        default:
	            // 手機預設方向是橫向
	            Log.e("PreviewQuadviewActivity", "Unknown screen orientation. Defaulting to landscape.");
	            break;
	        }          

	    }
		return isLandScape;
	}
	
	void removeLandScapeWinMgrView(){
		// In 4-in-1 mode, exactly one of the two stream flags must be set to pick which overlay to
		// remove. If both are equal, nothing is removed.
		if(b4in1 == true){
			if( isTcpStreamFlag == false && is4in1TcpStreamFlag == true){
				try {
					mCamerView4in1ParentLayout.removeAllViews();
					// removeViewImmediate throws if the view is not attached to the window
					// manager. The catch turns that into a log line.
					mWm.removeViewImmediate(mCamerView4in1Layout);
				} catch (Exception e) {
					Log.e("ModaLog", "PreviewQuadviewActivity 4in1 removeLandScapeWinMgrView mWm.removeViewImmediate(mCamerView4in1Layout) Error!!!");
				}
			}
			else if(isTcpStreamFlag == true && is4in1TcpStreamFlag == false){
				try {
					mCamerViewParentLayout.removeAllViews();
					mWm.removeViewImmediate(mCamerViewLayout);
				} catch (Exception e) {
					Log.e("ModaLog", "PreviewQuadviewActivity 4in1 removeLandScapeWinMgrView mWm.removeViewImmediate(mCamerViewLayout) Error!!!");
				}
			}
		}
		else{
			try {
				mCamerViewParentLayout.removeAllViews();
				mWm.removeViewImmediate(mCamerViewLayout);
			} catch (Exception e) {
				Log.e("ModaLog", "PreviewQuadviewActivity 1 removeLandScapeWinMgrView mWm.removeViewImmediate(mCamerViewLayout) Error!!!");
			}
		}
	}

    void doTabletOrientationUI(int rotation) {
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            if (!showError) {
                if (b4in1) {
                    // Only one stream flag is expected to be set; if both or neither are true no
                    // view is moved, and the layout stays where it was.
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        try {
                            mCamerView4in1ParentLayout.removeAllViews();
                            // The layout may be in the parent, in the window manager, or in
                            // neither, depending on the previous orientation; each removal is
                            // tried separately and failures are ignored so the re-add below still
                            // runs.
                            mWm.removeViewImmediate(mCamerView4in1Layout);
                        } catch (Exception e) {
                            Log.e("ModaLog",
                                    "PreviewQuadviewActivity doTabletOrientationUI mWm.removeViewImmediate(mCamerView4in1Layout) Error!!!");
                        }
                        try {
                            // Re-adding fails if the layout already has a parent; the exception is
                            // swallowed and the view stays where it is.
                            mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
                        } catch (Exception e) {
                        }
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        try {
                            mCamerViewParentLayout.removeAllViews();
                            mWm.removeViewImmediate(mCamerViewLayout);
                        } catch (Exception e) {
                        }
                        try {
                            mCamerViewParentLayout.addView(mCamerViewLayout);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        mCamerViewParentLayout.removeAllViews();
                        mWm.removeViewImmediate(mCamerViewLayout);
                    } catch (Exception e) {
                    }
                    try {
                        mCamerViewParentLayout.addView(mCamerViewLayout);
                        mProgressBar
                                .setVisibility(android.view.View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
                // On a tablet, ROTATION_90/270 is treated as the portrait pose, yet isLadscape is
                // set true here and false in the other branch; the flag tracks the window manager
                // overlay, not the physical pose.
                isLadscape = true;

                // Tablet rotations are shifted a quarter turn from phone ones: 90/270 give 0, 0
                // gives 90 and 180 gives 270, the same table as
                // changeTabletOrientationIndexAsNormalUsed.
                rotate = Surface.ROTATION_0;

                Log.i("ModaLog",
                        "PreviewQuadviewActivity: rotation:" + rotation
                                + ",actual rotate:" + rotate
                                + ",Tablet Now is Portrait!!");
            }
        } else {
            // Both branches detach from the parent and then add to the window manager; they differ
            // only in whether the layout was already an overlay, in which case addView may throw
            // and is ignored.
            if (isLadscape) {
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        mCamerView4in1ParentLayout.removeAllViews();
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        mCamerViewParentLayout.removeAllViews();
                    }
                } else {
                    mCamerViewParentLayout.removeAllViews();
                }

                itemCamerView.getLoadingProgressBar().setVisibility(
                        android.view.View.VISIBLE);
                // Default window params make the layout a full-window overlay added straight to
                // the window manager, outside the activity's view tree.
                LayoutParams mParams = new LayoutParams();
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        try {
                            mWm.addView(mCamerView4in1Layout, mParams);
                        } catch (Exception e) {
                        }
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        try {
                            mWm.addView(mCamerViewLayout, mParams);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        mWm.addView(mCamerViewLayout, mParams);
                    } catch (Exception e) {
                    }
                }

            } else {
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        mCamerView4in1ParentLayout.removeAllViews();
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        mCamerViewParentLayout.removeAllViews();
                    }
                } else {
                    mCamerViewParentLayout.removeAllViews();
                }

                itemCamerView.getLoadingProgressBar().setVisibility(
                        android.view.View.VISIBLE);
                LayoutParams mParams = new LayoutParams();
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        try {
                            mWm.addView(mCamerView4in1Layout, mParams);
                        } catch (Exception e) {
                        }
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        try {
                            mWm.addView(mCamerViewLayout, mParams);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        mWm.addView(mCamerViewLayout, mParams);
                    } catch (Exception e) {
                    }
                }
            }
            isLadscape = false;

            if (rotation == Surface.ROTATION_0) {
                rotate = Surface.ROTATION_90;
            }
            if (rotation == Surface.ROTATION_180) {
                rotate = Surface.ROTATION_270;
            }

            Log.i("ModaLog",
                    "PreviewQuadviewActivity: rotation:" + rotation
                            + ",actual rotate:" + rotate + ",Now is LandScape!!");
        }

    }

    void doMobileOrientationUI(int rotation) {
        // On a phone, 90/270 is landscape: the preview leaves its in-page parent and is shown as a
        // full-window overlay. While an error is shown the layout is left alone.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            if (!showError) {
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        mCamerView4in1ParentLayout.removeAllViews();
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        mCamerViewParentLayout.removeAllViews();
                    }
                } else {
                    mCamerViewParentLayout.removeAllViews();
                }

                // Remove any overlay left from an earlier landscape pass before adding it again;
                // adding the same view twice to the window manager throws.
                if (isLadscape) {
                    if (b4in1) {
                        if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                            try {
                                mWm.removeViewImmediate(mCamerView4in1Layout);
                            } catch (Exception e) {
                            }
                        } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                            try {
                                mWm.removeViewImmediate(mCamerViewLayout);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        try {
                            mWm.removeViewImmediate(mCamerViewLayout);
                        } catch (Exception e) {
                        }
                    }
                }

                itemCamerView.getLoadingProgressBar().setVisibility(
                        android.view.View.VISIBLE);
                LayoutParams mParams = new LayoutParams();
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        try {
                            mWm.addView(mCamerView4in1Layout, mParams);
                        } catch (Exception e) {
                        }
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        try {
                            mWm.addView(mCamerViewLayout, mParams);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        mWm.addView(mCamerViewLayout, mParams);
                    } catch (Exception e) {
                    }
                }

                isLadscape = true;
                if (rotation == Surface.ROTATION_90) {
                    itemCamerView.setRotate(Surface.ROTATION_90);
                } else {
                    itemCamerView.setRotate(Surface.ROTATION_270);
                }
            }
        } else {
            // Back to portrait: take the overlay off the window manager and put the layout back
            // into its parent, the reverse of the landscape path.
            if (isLadscape) {
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        try {
                            mWm.removeViewImmediate(mCamerView4in1Layout);
                        } catch (Exception e) {
                        }
                        try {
                            mCamerView4in1ParentLayout
                                    .addView(mCamerView4in1Layout);
                        } catch (Exception e) {
                        }
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        try {
                            mWm.removeViewImmediate(mCamerViewLayout);
                        } catch (Exception e) {
                        }
                        try {
                            mCamerViewParentLayout.addView(mCamerViewLayout);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        mWm.removeViewImmediate(mCamerViewLayout);
                    } catch (Exception e) {
                    }
                    try {
                        mCamerViewParentLayout.addView(mCamerViewLayout);
                        mProgressBar
                                .setVisibility(android.view.View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            }
            isLadscape = false;
            // The view rotation resets to 0 in portrait even if the layout was never moved.
            itemCamerView.setRotate(Surface.ROTATION_0);
        }
    }

    void drawQuadViewSelectedRectUI(int rotation) {
        int i = 0;
        for (i = 0; i < 4; i++) {
            // All six preview images are cleared first so a frame from the previous layout is not
            // left showing in a tile that moves.
            mCamerView4in1[i].setImageBitmap(null);
        }
        for (i = 0; i < 2; i++) {
            mCamerView2in1[i].setImageBitmap(null);
        }

        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            if (isDevDefaultLandScapeMode) {
                if (rotation == Surface.ROTATION_0) {
                    // On a device whose natural orientation is landscape, ROTATION_0 and
                    // ROTATION_180 are the sideways poses, so the selected tile index is
                    // translated through the rotation maps; on other devices the index is used as
                    // is.
                    DisplayCamerView4in1Layout_RL(map4in1_R1[cur4in1_Sel]);
                } else {
                    DisplayCamerView4in1Layout_RL(map4in1_R3[cur4in1_Sel]);
                }
            } else {
                DisplayCamerView4in1Layout_RL(cur4in1_Sel);
            }

            for (i = 0; i < 4; i++) {
                if (mCamerNotFound4in1flag[i]) {
                    mCamerNotFound4in1[i]
                            .setVisibility(android.view.View.VISIBLE);
                    mCamerNotFound4in1[i].setImageResource(R.drawable.ico_warning);
                } else {
                    mCamerNotFound4in1[i]
                            .setVisibility(android.view.View.INVISIBLE);
                }
            }
        } else if (rotation == Surface.ROTATION_90) {
            if (isDevDefaultLandScapeMode) {
                // For ROTATION_90 the mapping flips: landscape-default devices use the raw index
                // and the others translate it, mirroring the branch above.
                DisplayCamerView4in1Layout_RL(cur4in1_Sel);
            } else {
                DisplayCamerView4in1Layout_RL(map4in1_R1[cur4in1_Sel]);
            }

            for (i = 0; i < 4; i++) {
                // Rotation 90 remaps the four not-found flags through map4in1_R1 so each warning
                // icon lands on the tile now showing that camera; a flag for camera i ends up in
                // slot map4in1_R1[i]. The map must be a permutation of 0..3, or one slot keeps a
                // stale value from the previous call.
                mCamerNotFound4in1tempflag[map4in1_R1[i]] = mCamerNotFound4in1flag[i];
            }
            for (i = 0; i < 4; i++) {
                if (mCamerNotFound4in1tempflag[i]) {
                    mCamerNotFound4in1[i]
                            .setVisibility(android.view.View.VISIBLE);
                    mCamerNotFound4in1[i]
                            .setImageResource(R.drawable.ico_warning_right);
                } else {
                    mCamerNotFound4in1[i]
                            .setVisibility(android.view.View.INVISIBLE);
                }
            }
        } else {
            if (isDevDefaultLandScapeMode) {
                DisplayCamerView4in1Layout_RL(cur4in1_Sel);
            } else {
                DisplayCamerView4in1Layout_RL(map4in1_R3[cur4in1_Sel]);
            }

            for (i = 0; i < 4; i++) {
                // Same remap for rotation 270, through map4in1_R3. The temp array is static and
                // shared, so its slots are only valid right after this loop fills all four.
                mCamerNotFound4in1tempflag[map4in1_R3[i]] = mCamerNotFound4in1flag[i];
            }
            for (i = 0; i < 4; i++) {
                if (mCamerNotFound4in1tempflag[i]) {
                    mCamerNotFound4in1[i]
                            .setVisibility(android.view.View.VISIBLE);
                    mCamerNotFound4in1[i]
                            .setImageResource(R.drawable.ico_warning_left);
                } else {
                    mCamerNotFound4in1[i]
                            .setVisibility(android.view.View.INVISIBLE);
                }
            }
        }
    }


    void changeTabletOrientationIndexAsNormalUsed(int rotation) {
        if (rotation == Surface.ROTATION_0) {
            rotate = Surface.ROTATION_90;
        } else if (rotation == Surface.ROTATION_180) {
            rotate = Surface.ROTATION_270;
        } else {
            rotate = Surface.ROTATION_0;
        }

    }

    public native int CPlatformInitial();

    public native int CPlatformControl(int id, int value);

    public native int CFFMPEGInitial();

    public static native int CFFMPEGDecoder(byte[] data, int len);

    public native int CPlatformCallOut(String server, String user,
            String passwd, String ext, String masterExt, int port, String mode,
            String devID, String dstID, int prior);

    public native int CPlatformCallStop();

    public native int CFFMPEGRelease();

    public native int CPlatformRelease();

    public native int CRecordStart();

    public native int CRecordStop();

    public native int CPlatformPushAudio(short[] data, int len);

	/**
	 * Polls the camera's status and mirrors it onto the preview controls, unless a user press is
	 * still waiting for the camera to confirm it.
	 */
    protected class GetCameraStatus extends
            SmartPhoneAsyncTask<Void, Void, CameraStatus> {
        public GetCameraStatus(Activity context) {
            super(context, false);
            Log.i("ModaLog",
                    "CameraStatus constructor, loadCameraStatu:"
                            + (loadCameraStatu ? " True" : " False"));
            // The task is cancelled at construction when a status load is already running or
            // blocked; loadCameraStatu acts as a single-request gate.
            if (!loadCameraStatu) {
                cancel(true);
            }
        }

        @Override
        protected CameraStatus doInBackground(Void v)
                throws ConnectionException, ResponseException,
                InvalidNetworkException {
            // Clearing the gate first keeps a second task from starting while this request is in
            // flight; onFinishHandle and the retry paths set it back.
            loadCameraStatu = false;
            mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);
            // The inverter value is read only on the first successful status after entering; later
            // polls leave breverser_flag unchanged. A non-numeric inverter throws
            // NumberFormatException here.
            if ((mCameraStatus.getResultStatus()).equals("OK")) {
                if (firstenter4invertflag) {
                    firstenter4invertflag = false;
                    inverter = Integer.parseInt(mCameraStatus.getInverter());
                    if (inverter == 0) {
                        breverser_flag = false;
                    } else {
                        breverser_flag = true;
                    }
                }
            }
            return mCameraStatus;
        }

        @Override
        protected void getErrorCode(String errorcode) {
            Log.i("ModaLog", "CameraStatus.getErrorCode");
            // Error code "-2" stops the RTP stream and marks the error state, which makes the
            // orientation handlers skip the landscape layout.
            if (errorcode.equals("-2")) {
                showError = true;
                stopRTP();
            }
            // Any error forces the preview back into its in-page parent in portrait, so the error
            // can be shown over a normal layout.
            if (isLadscape) {
                if (b4in1) {
                    try {
                        mWm.removeViewImmediate(mCamerView4in1Layout);
                    } catch (Exception e) {
                    }
                    mCamerView4in1ParentLayout
                            .addView(mCamerView4in1Layout);
                } else {
                    try {
                        mWm.removeViewImmediate(mCamerViewLayout);
                    } catch (Exception e) {
                    }
                    mCamerViewParentLayout.addView(mCamerViewLayout);
                }
            }
            isLadscape = false;
            itemCamerView.setRotate(Surface.ROTATION_0);

            super.getErrorCode(errorcode);
        }

        @Override
        protected boolean handleException(Exception e) {
            Log.i("ModaLog", "CameraStatus.handleException, ex: " + e);
            if (e instanceof ConnectionException) {
                ConnectionException ce = (ConnectionException) e;
                Log.i("ModaLog", "CameraStatus.handleException, ce status code: " + ce.getStatusCode());
                // A connection failure is retried up to three times in total: the counter is never
                // reset here, so after three failures over the activity's life the default handler
                // takes over.
                if (cntGetCameraStatusFail < 3) { // retry up to three times
                    loadCameraStatu = true;
                    cntGetCameraStatusFail += 1;
                    return false;
                }
            } else if (e instanceof ResponseException) {
                loadCameraStatu = true;
                ResponseException re = (ResponseException) e;
                // Error "-14" is swallowed without reaching the default handler; the gate is
                // reopened so the next poll can try again.
                if (re.getErrorResponse().getErrorCode()
                        .equals("-14")) {
                    Log.e("ModaLog", "Debuglog: ==GetCameraStatus ResponseException -14");
                    return false;
                }
            } else {
                Log.i("ModaLog", "CameraStatus.handleException, else");
            }
            // Reached only for failures that were not swallowed above.
            ignoreCameraStatu = false;
            return super.handleException(e);
        }

        @Override
        protected void onFinishHandle() {
            Log.i("ModaLog", "CameraStatus.onFinishHandle");
            // The gate reopens after every finished request, success or failure, so the next
            // status poll may run.
            loadCameraStatu = true;
            super.onFinishHandle();
        }

		@Override
		protected void doOnSuccess(CameraStatus cameraStatus) {
			// Any successful poll resets the failure count, even when the status is null.
			cntGetCameraStatusFail = 0;
			if (cameraStatus != null) {
				cameraStatus.getRecordingTime();
				cameraRSSI = cameraStatus.getRssi();
				cameraBattery = cameraStatus.getBattery();
				// Integer.parseInt throws NumberFormatException on a null or non-numeric field, so
				// the camera must send every field as a number string. Only the adaptor field
				// falls back to "0" when missing.
				recording = Integer.parseInt(cameraStatus.getRecording());
				cameraRecordingTime = cameraStatus.getRecordingTime();
				time = Integer.parseInt(cameraRecordingTime);
				cameraRemainingTime = cameraStatus.getRemainingTime();
				timeRemain = Integer.parseInt(cameraRemainingTime);
				cameraZoom = Float.parseFloat(cameraStatus.getDigitalZoom());
				maxCamerZoom = Float.parseFloat(cameraStatus.getDigitalZoomMax());
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					mute = Integer.parseInt(cameraStatus.getVoiceRecording());
				}
				audio = Integer.parseInt(cameraStatus.getAudio());
				inverter = Integer.parseInt(cameraStatus.getInverter());
				loop = Integer.parseInt(cameraStatus.getLoop());
				Sd = Integer.parseInt(cameraStatus.getSd());
				adapter = Integer.parseInt(cameraStatus.getAdaptor()==null?"0":cameraStatus.getAdaptor());
				String.format("Rssi(%s), Adap(%d), Batt(%s), rec(%d), recT(%s), "
						+ "zoom(%f), zoomMax(%f), stream(%d), vdoRes(%d), audio(%d), inverter(%d), loop(%d), Sd(%d)",
						cameraRSSI, adapter, cameraBattery, recording, cameraRecordingTime,
						cameraZoom, maxCamerZoom, streamMode, videoRevolution,
						audio, inverter, loop, Sd);

				initCameraView();
				
				// The UI is not touched while the camera is starting, while the screen-button
				// progress flag is set, or while the progress bar is visible.
				if (startCamera == false && mScreenButton_ProgressbBarFlag == false) {
					if (mProgressBar.getVisibility() == View.VISIBLE)
						return;

					// A start-video press is pending while the camera still reports not recording.
					// Up to 6 polls are skipped so the buttons do not snap back before the camera
					// applies the command. On the 7th poll the press is dropped and the reported
					// state wins.
					if (isPressVideo && recording == 0) {
						isPressVideoCount ++;
						if (isPressVideoCount <= 6) {
							return;
						} else {
							isPressVideoCount = 0;
							isPressVideo = false;
						}
					} else if (isPressVideoStop && recording == 1) {
						isPressVideoStopCount ++;
						if (isPressVideoStopCount <= 6) {
							return;
						} else {
							isPressVideoStopCount = 0;
							isPressVideoStop = false;
						}
					}
					// Both flags are cleared on every path that gets here. So once the camera
					// reports the expected state, or the wait runs out, the pending press ends.
					isPressVideo = false;
					isPressVideoStop = false;
					// Loop start counts as unconfirmed while either recording or loop is still
					// off. Loop stop waits while either is still on.
					if (isPressLoop && (recording == 0 || loop == 0)) {
						isPressLoopCount ++;
						if (isPressLoopCount <= 6) {
							return;
						} else {
							isPressLoopCount = 0;
							isPressLoop = false;
						}
					} else if (isPressLoopStop && (recording == 1 || loop == 1)) {
						isPressLoopStopCount ++;
						if (isPressLoopStopCount <= 6) {
							return;
						} else {
							isPressLoopStopCount = 0;
							isPressLoopStop = false;
						}
					}
					isPressLoop = false;
					isPressLoopStop = false;
					
					Log.i("ModaLog", "Debuglog: audio=" + audio + ", isPressAudio=" + isPressAudio
							+ ", isPressAudioStop= " + isPressAudioStop);
					Log.i("ModaLog", "Debuglog: mStartTcpAudioPost=" + mStartTcpAudioPost +
							", mStartTcpAudioGetStream=" + mStartTcpAudioGetStream);
					// Same 6-poll grace as video, for the invert toggle.
					if (inverter == 0 && isPressInvert) {
						isPressInvertCount ++;
						if (isPressInvertCount <= 6) {
							return;
						} else {
							isPressInvertCount = 0;
							isPressInvert = false;
						}
					} else if (inverter == 1 && isPressInvertStop) {
						isPressInvertStopCount ++;
						if (isPressInvertStopCount <= 6) {
							return;
						} else {
							isPressInvertStopCount = 0;
							isPressInvertStop = false;
						}
					}
					isPressInvert = false;
					isPressInvertStop = false;
					
					// Mute is handled only for these two models, and audio for all others, never
					// both. The mute field is read only for these models and keeps its old value
					// otherwise.
					if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
						if (mute == 0 && isPressMute) {
							isPressMuteCount ++;
							if (isPressMuteCount <= 6) {
								return;
							} else {
								isPressMuteCount = 0;
								isPressMute = false;
							}
						} else if (mute == 1 && isPressMuteStop) {
							isPressMuteStopCount ++;
							if (isPressMuteStopCount <= 6) {
								return;
							} else {
								isPressMuteStopCount = 0;
								isPressMuteStop = false;
							}
						}
						isPressMute = false;
						isPressMuteStop = false;
						// Mute stays shown as on during recording, but its button is locked until
						// recording stops.
						if (mute == 1 && recording != 1) {
							mMuteStatu = 1;
							mMuteButton.setEnabled(true);
							mMuteButton.setBackgroundResource(R.drawable.btn_bg_press_mute);
						} else if (mute == 1 && recording == 1) {
							mMuteStatu = 1;
							mMuteButton.setEnabled(false);
							mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
						} else if (mute == 0) {
							mMuteStatu = 0;
							mMuteButton.setEnabled(true);
							mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
						}
					} else {
						if (audio == 0 && isPressAudio) {
							isPressAudioCount ++;
							if (isPressAudioCount <= 6) {
								return;
							} else {
								isPressAudioCount = 0;
								isPressAudio = false;
							}
						} else if (audio == 1 && isPressAudioStop) {
							isPressAudioStopCount ++;
							if (isPressAudioStopCount <= 6) {
								return;
							} else {
								isPressAudioStopCount = 0;
								isPressAudioStop = false;
							}
						}
						isPressAudio = false;
						isPressAudioStop = false;
						
						// While the camera reports audio on, every other control is locked and the
						// method returns. Inverter and recording state are not applied until audio
						// is off. The audio post task is started only if it has not been created
						// yet.
						if (audio == 1 && mStartTcpAudioPost == null) {
							
							mAudioStatu = 1;
							startTcpAudioPost();
							mReversionButton.setEnabled(false);
							mScreenButton.setEnabled(false);
							mZoomTButton.setEnabled(false);
							mZoomWButton.setEnabled(false);
							mCameraButton.setEnabled(false);
							mRecordButton.setEnabled(false);
							mRecButton.setEnabled(false);
							mAudioButton.setEnabled(true);
							mAudioButton.setBackgroundResource(R.drawable.btn_bg_press_audio);
							return;
						} else if (audio == 1 && mStartTcpAudioPost != null) {
							mAudioStatu = 1;
							mReversionButton.setEnabled(false);
							mScreenButton.setEnabled(false);
							mZoomTButton.setEnabled(false);
							mZoomWButton.setEnabled(false);
							mCameraButton.setEnabled(false);
							mRecordButton.setEnabled(false);
							mRecButton.setEnabled(false);
							mAudioButton.setEnabled(true);
							mAudioButton.setBackgroundResource(R.drawable.btn_bg_press_audio);
							return;
						} else if (audio == 0 && mStartTcpAudioGetStream == null) {
							mAudioStatu = 0;
							// Without the H264 path, the audio button is reset only when no audio
							// stream task exists. bH264Path starts as true.
							if (!bH264Path) {
								startAudio = false;
								mAudioButton.setEnabled(true);
								mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
							}
						} else if (audio == 0 && mStartTcpAudioGetStream != null) {
							mAudioStatu = 0;
							startAudio = false;
							mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
						}
					}
					// The reversion toggle always follows the inverter state the camera reports.
					// It is enabled here only when the inverter is on.
					if (inverter == 0) {
						breverser_flag = false;
						mReversionButton.setChecked(false);
					} else {
						breverser_flag = true;
						mReversionButton.setChecked(true);
						mReversionButton.setEnabled(true);
					}
					// When not recording, all controls are re-enabled and any shown stop-video or
					// stop-rec background is reset. With ignoreCameraStatu set, only the status
					// values are cleared and the buttons are left as they are.
					if (recording == 0 && ignoreCameraStatu == false) {
						isClickVideo = false;
						isClickVideoStop = false;
						mVideoStatu = 0;
						mLoopRecStatu = 0;
						mBarRecordLight.setVisibility(View.INVISIBLE);
						if (startRecord) {
							mRecordButton.setBackgroundResource(R.drawable.btn_bg_video);
							mRecButton.setBackgroundResource(R.drawable.btn_bg_rec);
							mVideoStatu = 0;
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
						mMuteButtonR40.setEnabled(true);
					} else if (recording == 0 && ignoreCameraStatu == true) {
						mVideoStatu = 0;
						mLoopRecStatu = 0;
					} else if (recording == 1) {
						if (startRecord == false) {
							startRecord = true;
						}
						if (loop == 0) {
							mVideoStatu = 1;
						} else {
							mLoopRecStatu = 1;
						}
						mRecordLayout.setVisibility(View.VISIBLE);
						mZoomTButton.setEnabled(true);
						mZoomWButton.setEnabled(true);
						mCameraButton.setEnabled(false);
						mReversionButton.setEnabled(false);
						mAudioButton.setEnabled(false);
						mMuteButton.setEnabled(false);
						mScreenButton.setEnabled(false);
						mRecordButton.setEnabled(false);
						mRecButton.setEnabled(false);
						if (loop == 0) {//for video button display
							mRecordButton.setEnabled(true);
							mRecordButton.setBackgroundResource(R.drawable.btn_bg_stop_video);
						} else {
							mRecButton.setEnabled(true);
							mRecButton.setBackgroundResource(R.drawable.btn_bg_stop_rec);
						}
					}
				}
			}
		}
    }
	
	/**
	 * Polls every camera in mCameraList once and refreshes its inverse flag; on a connection
	 * failure it asks the user to dismiss all cameras.
	 */
	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:"+(loadCameraStatu4in1?" True": " False"));
			// Another poll is still running, so this task cancels itself instead of sending a
			// second set of requests.
			if(loadCameraStatu4in1 == false){
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			// Cleared before any request so that tasks built during this run cancel themselves.
			loadCameraStatu4in1 = false;
			
			Log.i("ModaLog", "Debuglog: GetCameraStatus4in1 >>> mCameraList="+mCameraList+" mCameraList.size()="+mCameraList.size());
			// Indexes follow mCameraList, but ip, port and session come from the application's
			// 4-in-1 camera slot with the same index, so both must stay in step.
			for(int i = 0; i<mCameraList.size(); i++){	
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				Log.i("ModaLog","Debuglog: GetCameraStatus4in1 i="+i+" ip="+ip+" session="+session);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.VIEW);
				// camera inverter
				inverter4in1 = Integer.parseInt(mCameraStatus.getInverter());
				if(inverter4in1 == 0){
					cur4in1_InverseFlag[i] = false;					
				}else{
					cur4in1_InverseFlag[i] = true;
				}
			}			
			// Only the last camera's status is returned; the earlier ones survive only as flags.
			return mCameraStatus;
		}

		@Override
		protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			// Error code "-2" flags the error and stops the RTP stream before the base class
			// handles the code.
			if(errorCode.equals("-2")){
				showError = true;
				stopRTP();
			}
			super.getErrorCode(errorCode);
		}
		
		@Override
		protected boolean handleException(Exception ex) {
			boolean handled = false;
			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: "+ex);
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException)ex;
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: "+ce.getStatusCode());				
				// retry a few times before reporting the lost connection
				if(cntGetCameraStatusFail < 3){
					// Reopens the gate so the next poll may run as a retry.
					loadCameraStatu4in1 = true;
					cntGetCameraStatusFail++;
				}else{
					// alert warning for lost connect camera
					ItemUtil.showConnectionAlert(PreviewQuadviewActivity.this,
								getString(R.string.ID_CameraLostConnection),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dismissAllCameras();
									}
						});
				}		
			} else {
				Log.i("ModaLog", "CameraStatus4in1.handleException, else");
				handled = super.handleException(ex);
			}
			// Connection failures return false even after the alert is shown, so they are reported
			// as unhandled.
			return handled;
		}

		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
			// Reopens the gate after every run, including failed ones.
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu4in1 = true;
		}
		
		
	}
	
	/**
	 * Same poll, but it walks mCameraList4in1Status, and after three failures or any
	 * ResponseException it also stops mobile recording, clears the AP scan list, closes the dialog
	 * and cancels the AP-to-station timer before alerting.
	 */
	protected class GetCameraStatus4in1_2 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		
		public GetCameraStatus4in1_2(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1_2 >>> constructor, loadCameraStatu4in1:"+(loadCameraStatu4in1?" True": " False"));
			if(loadCameraStatu4in1 == false){
				cancel(true);
			}
		}
		
		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			loadCameraStatu4in1 = false;
			
			Log.i("ModaLog", "Debuglog: GetCameraStatus4in1_2 >>> mCameraList4in1Status="+mCameraList4in1Status+" mCameraList4in1Status.size()="+mCameraList4in1Status.size());
			// The loop bound comes from mCameraList4in1Status, while the addresses still come from
			// the application's slot with the same index.
			for(int i = 0; i<mCameraList4in1Status.size(); i++){
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.VIEW);
				// camera inverter
				inverter4in1 = Integer.parseInt(mCameraStatus.getInverter());
				if(inverter4in1 == 0){
					cur4in1_InverseFlag[i] = false;					
				}else{
					cur4in1_InverseFlag[i] = true;
				}
			}			
			return mCameraStatus;
		}
		
		@Override
		protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			if(errorCode.equals("-2")){
				showError = true;
				stopRTP();
			}
			super.getErrorCode(errorCode);
		}
		
		@Override
		protected boolean handleException(Exception ex) {
			boolean handled = false;
			Log.e("ModaLog", "Debuglog: CameraStatus4in1.handleException, ex: "+ex);
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException)ex;
				Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException, ce status code: "+ce.getStatusCode());
				// retry a few times before reporting the lost connection
				if(cntGetCameraStatusFail < 3){
					loadCameraStatu4in1 = true;
					cntGetCameraStatusFail++;
				}else{
					// Recording is stopped first so it does not keep running after the camera
					// connection is gone.
					if(mSmartphoneApplication.get4in1Record2MobileState()){
						stopQuadViewRecordingHandle();				
					}
					apScanList.getAPList().clear();					
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					if(ap2Stationtimer != null){
						ap2Stationtimer.cancel();
						ap2Stationtimer = null;
					}
					ItemUtil.showConnectionAlert(PreviewQuadviewActivity.this,
								getString(R.string.ID_CameraLostConnection),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dismissAllCameras_2();
									}
								});
				}
			} else if (ex instanceof ResponseException) {

					// Any ResponseException skips the retry count and goes straight to the
					// lost-connection teardown.
					ResponseException responseException = (ResponseException) ex;
					Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException ResponseException responseException.getErrorResponse()="+responseException.getErrorResponse());
					if(mSmartphoneApplication.get4in1Record2MobileState()){
						stopQuadViewRecordingHandle();
					}
					apScanList.getAPList().clear();
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					// The timer is nulled after cancel, so a later check treats it as gone; a
					// cancelled Timer cannot be scheduled again.
					if(ap2Stationtimer != null){
						ap2Stationtimer.cancel();
						ap2Stationtimer = null;
					}
					ItemUtil.showConnectionAlert(PreviewQuadviewActivity.this,
								getString(R.string.ID_CameraLostConnection),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dismissAllCameras_2();
									}
								});
			} else {
				Log.i("ModaLog", "Debuglog: CameraStatus4in1.handleException, else");
				handled = super.handleException(ex);
			}
			return handled;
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
		}
		
	}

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
		                    camera.setIp(Constants.CAMERA_AP_IP);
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

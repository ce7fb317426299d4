package com.Dalritor.smartphone.activity.preview;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.item.ItemButton;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.service.WindowOrientationService;
import com.Dalritor.smartphone.util.MemoryStatus;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class Preview8Activity extends SmartphoneActivity implements
        Runnable,
        RTSPClient.OnRTPReceiveDataListener,
		CecFFMPEGListener,
        SurfaceHolder.Callback {
	private static final int HANDLER_UPDATE_4IN1_VIDEO = 6;
	private static final int HANDLER_UPDATE_4IN1_TIMER = 5;

	private Button mRecButton;

	private RelativeLayout mCamer4in1SsidLayout1;
	private RelativeLayout mCamer4in1SsidLayout2;
	private LinearLayout mCamerView4in1ParentLayout;
	private LinearLayout mCamerViewParentLayout;
	private LinearLayout mllCtrl;
	private LinearLayout mllCtrl_4in1;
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

	private boolean b4in1;
	private boolean notAllowOrientation;

	private PhoneMainActivity mPhoneMainActivity;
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
	private ImageView mCamerView;
	private ImageView[] mCamerView4in1;
	private static boolean bH264Path; 
	private static boolean mScreenButton_ProgressbBarFlag;
	private static boolean firstEntryFlag;

	private boolean isShowingActivity;

	private Timer cameraStatusTimer;

	private Timer timer;

	private Timer cameraStatus4in1Timer;

	private boolean showError;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock wakeLock;

	private SmartphoneApplication mSmartphoneApplication;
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

	private boolean isClickCamera;
	private boolean isClickVideo;
	private boolean isPressVideo, isClickVideoStop;
	private boolean isPressVideoStop;
	private boolean isPressAudio;
	private boolean isPressAudioStop;
	private boolean isPressLoop;
	private boolean isPressLoopStop;
	private boolean ischangeTab;
	private boolean isPressInvert;
	private boolean isPressInvertStop;

	private boolean isKeyBack;
	private boolean startCamera;
	private boolean isFirst;
	private boolean isInitialFFMpegFlag;
	AudioTrack g_track;
	private boolean isICSorHigher = false;

    static boolean isTcpStreamFlag = false;
    static boolean is4in1TcpStreamFlag = false;

    boolean []VBufFull;
    static int VBufPutIndex = 0;
    static int VBufPlayIndex = 0;

	private static int cur4in1_Sel;
	private static boolean[] cur4in1_InverseFlag;// for inverse
	private boolean isFlushAudioTrackFlag;
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;
	private boolean isStreamChangeflag;

	private boolean isDevDefaultLandScapeMode;
	private boolean isLadscape;
	private int rotate;
	private SoundPool soundPool;
	private int sndIdCapture;
	private int sndIdRecord;
	private int sndId2WayAudio;
	private boolean bSndLoadedCapture;
	private boolean bSndLoadedRecord;
	private boolean bSndLoaded2WayAudio;
	int nStreamingAudioChannels;
	private int cntGetCameraStatusFail;
	private BroadcastReceiver ChangeTabReceive;
	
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
}

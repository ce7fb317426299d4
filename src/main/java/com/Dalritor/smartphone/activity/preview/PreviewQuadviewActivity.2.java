package com.Dalritor.smartphone.activity.preview;

import android.content.Context;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.item.ItemButton;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.service.WindowOrientationService;
import com.Dalritor.smartphone.service.WindowOrientationService.OnOrientationChangeListener;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Timer;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable,
	RTSPClient.OnRTPReceiveDataListener {

	private PowerManager mPowerManager;
	private WakeLock wakeLock;
	private Timer timer;
	private static boolean mScreenButton_ProgressbBarFlag = false;


	private Camera mCamer;
	private boolean isShowingActivity;
	private boolean isSearch;
	private boolean isStreaming;

	private boolean receiveRTPData;
	private boolean readyReceive;
	private boolean showError;
	private boolean isKeyBack;
	private boolean isLadscape;
	private boolean startCamera;
	private boolean ignoreCameraStatu;

	private boolean isClickVideoStop,isClickCamera,isClickVideo;
	private boolean isPressVideo,isPressVideoStop;
	private boolean isPressAudio,isPressAudioStop;
	private boolean isPressLoop,isPressLoopStop;
	private boolean isPressInvert,isPressInvertStop;
	private boolean ischangeTab;
	private static boolean firstEntryFlag = true;

	private int cntGetCameraStatusFail;

	private InputMethodManager imm;

	private WifiManager wifiManager;
	private WifiInfo wifiInfo;
	private Timer cameraStatusTimer;
	private Timer cameraStatus4in1Timer;
	private CameraService mCameraService;
	private WindowManager mWm;
	private String SAVEFILE_PATH;

	private static List<Camera> mCameraList;
	private static List<Camera> mCameraListtemp;
	private Camera mCamera;
	private static List<Camera> mCfgCameraList;
	private SoundPool soundPool;
	private int sndIdRecord;
	private SmartphoneApplication mSmartphoneApplication;
	private WindowOrientationService mWindowOrientationService;
	private static CecFFMPEG ntilCodec;
	private boolean bSndLoadedRecord;	
	static boolean isTcpStreamFlag = false;
	boolean firstenter4invertflag;
	static boolean is4in1TcpStreamFlag = false;
	static boolean is2in1TcpStreamFlag =false;
	private static int cur4in1_Sel = 0;
	private static int cur4in1_SelTemp = 0;
	private static boolean[] cur4in1_InverseFlag = new boolean[4];
	private boolean b4in1;// false is 2in1
	private static byte[][] rgb888Array = null; 	
	private static boolean bH264Path = true;
	private int rotate;
	private static String mFwVer;
	private static String mModelType;
	private static String mPnVer;
    static boolean bFromPreviewflag = false;
    Matrix matrix;

    private boolean isDevDefaultLandScapeMode;
    private boolean notAllowOrientation;
    
    private boolean isICSorHigher = false;

	private static List<Camera> mCameraList4in1Status;

	private RelativeLayout[] mCamerView4in1Layout_RL;
	private RelativeLayout[] mCamerView2in1Layout_RL;
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;

	private Button mCameraButton;
	private ItemButton mZoomTButton;
	private ItemButton mZoomWButton;
	private Button mRecordButton;
	private Button mRecButton;
	private TextView mBarPower;
	private RelativeLayout mRecordLayout;
	private LinearLayout mZoomLayout;
	
	private ToggleButton mReversionButton;
	private Button mMuteButton;
	private Button mAudioButton;
	private Button mScreenButton;
	private ToggleButton mMuteButtonR40;
	private ToggleButton mQuadViewSaveButton;
	private ToggleButton mQuadView4in1SaveButton;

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
}

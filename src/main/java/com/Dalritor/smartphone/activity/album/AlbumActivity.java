package com.Dalritor.smartphone.activity.album;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Dalritor.smartphone.Adapter.PhotoAdapter;
import com.Dalritor.smartphone.Adapter.VideoAdapter;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraFileInfo;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.Photo;
import com.Dalritor.smartphone.pojo.PhotoInfo;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.pojo.VideoInfo;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.CommonHttpClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class AlbumActivity extends SmartphoneActivity 
					implements CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2{
	private static final String TAG = "AlbumActivity";
	
	static private String IMAGEPATH;
	
	private static int albumStatus;
	private static Dialog dialog;
	/**
	 * These lists are static, so they are shared across instances and keep their contents when the
	 * activity is recreated. Only a change of camera name clears them, in onResume.
	 */
	private static List<Video> mCarEmergencyVideoList;
	private static List<Video> mCarVideoList;
	private static List<Photo> mPhotoList;
	private static List<Video> mVideoList;
	
	private static int loadData=5;
	private PhoneMainActivity mPhoneMainActivity;
	private CameraService mCameraService;
	
	private SmartphoneApplication mSmartphoneApplication;

	private boolean isScrollCarEmergencyVideo, isScrollCarVideo, isScrollVideo, isScrollPhoto;

	private boolean isCarEmergencyVideoChange, isCarVideoChange, isVideoChange, isPhotoChange;
	
	private boolean canLoadCarEmergencyVideoApi, canLoadCarVideoApi, canLoadVideoApi, canLoadPhotoApi;
	
	private boolean canLoadCarEmergencyVideoImage, canLoadCarVideoImage, canLoadVideoImage, canLoadPhotoImage;
	
	private static final String DEBUG_SAVEFILE_PATH = Environment.getExternalStorageDirectory().getPath()+"/DCIM"+"/Jalvotro Drive/DebugLog.txt";	

    static boolean mPageAlbumSelectAllFlag = false;
    private static boolean bclickPhotoItemflag = false;
    
    static boolean toCameraCloudNScanListActivityflag = false;
    static boolean allowTotalFileCountflag = false;
    private static boolean isShowingRecordingExit = false;
    
	private AlertDialog.Builder builder;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock wakeLock;

	private int adapter;
	private Bitmap bitmap;
	private String cameraBattery;
	private Timer cameraStatus4in1Timer;
	private Timer cameraStatusTimer;
	private boolean canLoadTotalFile;
	private boolean cancelCarEmergencyVideoThum, cancelCarVideoThum, cancelPhotoThum, cancelVideoThum;
	String currentName;
	private Dialog dialog_DeleteVideo;
	private int downLoadData;
	private CameraFileInfo fileInfo;
	String fileName;
	private Handler handler;
	private boolean isFirst;
	private boolean isLoadCarEmergencyVideoData, isLoadCarVideoData, isLoadPhotoData, isLoadVideoData;
	private boolean isLodingCarEmergencyVideo, isLodingCarVideo, isLodingVideo;
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;
	private Constants.RemoteControlAction mAction;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarEmergencyVideoTask;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarVideoTask;
	private LinearLayout mAlbumConfirmLinearLayout;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mAlbumDeleteFileTask;
	private SmartPhoneAsyncTask<Void, Void, PhotoInfo> mAlbumPhotoTask;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumVideoTask;
	private ImageView mBackImage;
	private LinearLayout mBackLinearLayout;
	private BaseResponse mBaseResponse;
	private Camera mCamer;
	private List<Camera> mCameraList;
	private CameraStatus mCameraStatus;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
	private Camera mCamertemp;
	private VideoAdapter mCarEmergencyVideoAdapter;
	private ImageView mCarEmergencyVideoImage;
	private VideoInfo mCarEmergencyVideoInfo;
	private LinearLayout mCarEmergencyVideoLinearLayout;
	private ListView mCarEmergencyVideoListView;
	private TextView mCarEmergencyVideoText;
	private int mCarEmergencyVideoTotal;
	private VideoAdapter mCarVideoAdapter;
	private List<Video> mCarVideoDownLoadList;
	private ImageView mCarVideoImage;
	private VideoInfo mCarVideoInfo;
	private LinearLayout mCarVideoLinearLayout;
	private List<Video> mCarVideoListTemp;
	private ListView mCarVideoListView;
	private TextView mCarVideoText;
	private int mCarVideoTotal;
	private LinearLayout mDeSelectAllLinearLayout;
	private ImageView mDeleteFileImage;
	private LinearLayout mDeleteLinearLayout;
	private ImageView mDisSelectAllFileImage;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private SmartPhoneAsyncTask<Void, Void, Void> mDownLoadVideo;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mGetAllVideoList;
	private SmartPhoneAsyncTask<Void, Void, CameraFileInfo> mGetCameraFileTask;
	private GetCameraStatus mGetCameraStatus;
	private GetCameraStatus4in1 mGetCameraStatus4in1;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetCarEmergencyVideoThumImageTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetCarVideoThumImageTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetPhotoThumImageTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetVideoThumImageTask;
	private TextView mNoRecord;
	private PhotoAdapter mPhotoAdapter;
	private ImageView mPhotoImage;
	private PhotoInfo mPhotoInfo;
	private LinearLayout mPhotoLinearLayout;
	private ListView mPhotoListView;
	private TextView mPhotoText;
	private int mPhotoTotal;
	private ProgressDialog mProgressDialog;
	private List<Photo> mRefrashPhotoList;
	private List<Video> mRefreshCarEmergencyVideoList;
	private List<Video> mRefreshCarVideoList;
	private List<Video> mRefreshVideoList;
	private ImageView mSaveFileImage;
	private LinearLayout mSaveLinearLayout;
	private ImageView mSelectAllFileImage;
	private LinearLayout mSelectAllLinearLayout;
	private SmartphoneHttpClient mSmartphoneHttpClient;
	private List<Video> mVideDownLoadList;
	private VideoAdapter mVideoAdapter;
	private ImageView mVideoImage;
	private VideoInfo mVideoInfo;
	private LinearLayout mVideoLinearLayout;
	private List<Video> mVideoListTemp;
	private ListView mVideoListView;
	private TextView mVideoText;
	private int mVideoTotal;
	private long maxSize;
	String oldName;
	private Timer timer;
	private Timer timer_disableNoFile;
	private int totalCarEmergencyVideo;
	private int totalCarVideo;
	private int totalPhoto;
	private int totalVideo;
	String videoUrl;
	private View viewCarEmergencyVideoFooter;
	private View viewCarVideoFooter;
	private View viewPhotoFooter;
	private View viewVideoFooter;
	private int getTotalFileCnt = 0;
	private String fileToken_temp = "";
	private String fileToken_temp2 = "";
	private int cntGetCameraStatusFail = 0;
	private int mCarEmergencyVideoStart = 1;
	/**
	 * Each paging window starts at index 1 and ends loadData (5) past its start, so the first page
	 * covers 1 to 6. The end is computed from the start when the field is initialized, so changing
	 * loadData later does not move these ends until they are recomputed.
	 */
	private int mCarEmergencyVideoEnd = mCarEmergencyVideoStart + AlbumActivity.loadData;
	private int mCarVideoStart = 1;
	private int mCarVideoEnd = mCarVideoStart + AlbumActivity.loadData;
	private int mVideoStart = 1;
	private int mVideoEnd = mVideoStart + AlbumActivity.loadData;
	private int mPhotoStart = 1;
	private int mPhotoEnd = mPhotoStart + AlbumActivity.loadData;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("ModaLog", "AlbumActivity onCreate");
		
		mPhoneMainActivity = getPhoneMainActivity();
		mSmartphoneApplication = (SmartphoneApplication)this.getApplication();
		mCameraService = mSmartphoneApplication.getCameraService();
		
        IMAGEPATH =
        Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + getResources().getString(R.string.mediafolder_label) + "/";
        
        mCamer = mSmartphoneApplication.getCamera();
        mCamertemp = mCamer;
		setUpView();
    }

	@Override
	protected void onResume() {

		canChangeTabFlag = false;
		
		// This logs the sizes of the static lists, so all three must already be assigned before
		// any resume. A null list throws a NullPointerException before any other resume work runs.
		Log.e("ModaLog", "AlbumActivity onResume " + " mPhotoList.size=" + mPhotoList.size() + " mVideoList.size()=" + mVideoList.size() + " mCarVideoList.size()=" + mCarVideoList.size() + " albumStatus=" + albumStatus);

		mCamer = mSmartphoneApplication.getCamera();
		
		currentName = mCamer.getName();
    	oldName = mCamertemp.getName();
    	
		// Switching to a camera with a different name empties the shared static photo, video and
		// car video lists, so files from the previous camera are not shown. The car emergency list
		// is not cleared here. A null name from getName() would throw here.
		if(!oldName.equals(currentName))
		{
			mPhotoList.clear();
			mVideoList.clear();
			mCarVideoList.clear();
		}
		mCamertemp = mCamer;
		// albumStatus: 2 photo, 3 car video, 4 car emergency video, anything else video
		if(bclickPhotoItemflag)
		{
			bclickPhotoItemflag = false;
			// Each branch resets its own tab's window to 1..1+loadData, so a resume always reloads
			// that tab from the first page instead of continuing from where paging stopped.
			mPhotoStart = 1;
			mPhotoEnd = mPhotoStart + loadData;
			
			
			defaultPhotolayoutSetting();
		}
		else if(albumStatus == 2)
		{
			mPhotoStart = 1;
			mPhotoEnd = mPhotoStart + loadData;
			
			
			defaultPhotolayoutSetting();
		}	
		else if(albumStatus == 3)
		{
			mCarVideoStart = 1;
			mCarVideoEnd = mCarVideoStart + loadData;
			
			mCarVideoLinearLayoutUIAction();
		}
		else if(albumStatus == 4)
		{
			mCarEmergencyVideoStart = 1;
			mCarEmergencyVideoEnd = mCarEmergencyVideoStart + loadData;
			
			defaultCarEmergencylayoutSetting();
		}
		else
		{
			mVideoStart = 1;
			mVideoEnd = mVideoStart + loadData;
			
			mVideoLinearLayoutUIAction();
		}
		
		
		// The confirm bar stays visible only while returning from playback or while select-all is
		// active. In every other case it is hidden, which also allows ChangeTabReceiver to switch
		// tabs.
		if( !mSmartphoneApplication.getGo2PlaybackActivity() 
				&& !mSmartphoneApplication.getAlbumSelectAllFlag() )
			mAlbumConfirmLinearLayout.setVisibility(View.GONE);	
			
		mPhoneMainActivity.setItemTitle(getString(R.string.ID_Album));
		mPhoneMainActivity.setHeaderBkgImage(R.drawable.bg_top_title);
		mPhoneMainActivity.setBottomBkgImage(R.drawable.bkg_icon_bar);
		mPhoneMainActivity.setHeaderLeftBtnText(getString(R.string.ID_Home));
		mPhoneMainActivity.getLeftButton().setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBackLinearLayout.performClick();
				toCameraCloudNScanListActivity();
			}
		});
		mPhoneMainActivity.getRightButton().setBackgroundResource(R.drawable.btn_bg_return);
		mPhoneMainActivity.getRightButton().setVisibility(View.INVISIBLE);
		
		mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);
		// A new FULL_WAKE_LOCK is created and acquired on every resume, keeping the screen on
		// while the album is showing. Each acquire needs a matching release, or the device stays
		// awake.
		wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass()
				.getCanonicalName());
		wakeLock.acquire();
		
		// Every resume resets all per-tab load and cancel flags and the camera-status flags, so
		// loading starts fresh no matter what state the activity was left in.
		canLoadCarEmergencyVideoApi = canLoadCarVideoApi = canLoadVideoApi = canLoadPhotoApi = true;
		
		canLoadCarEmergencyVideoImage = canLoadCarVideoImage = canLoadVideoImage = canLoadPhotoImage = true;
		
		isLoadPhotoData = isLoadVideoData = isLoadCarVideoData = isLoadCarEmergencyVideoData = false;	
		
		canLoadTotalFile = true;
		
		cancelPhotoThum = cancelVideoThum = cancelCarVideoThum = cancelCarEmergencyVideoThum = false;
				
		loadCameraStatu4in1 = loadCameraStatu = true;		
		
		cntGetCameraStatusFail = 0;
		
		// When the quad-view list exists, its cameras are copied into mCameraList, which is
		// created if needed and cleared first so the list holds no duplicates across resumes.
		// Otherwise mCameraList is taken from the camera service. The log below then calls size()
		// on it, so that list must not be null.
		if(mSmartphoneApplication.getQuadViewCameraList() != null)
		{	
			if(mCameraList == null)
				mCameraList = new ArrayList<Camera>();
			List<Camera>tempCameraList = new ArrayList<Camera>();
			
			mCameraList.clear();
			for (Camera tempList : mSmartphoneApplication.getQuadViewCameraList() ) 
			{		
				mCameraList.add(tempList);
			}			
		}
		else
		{
			mCameraList = mCameraService.getCameraList(false);
		}
		Log.i("ModaLog", "Debuglog: AlbumActivity mCameraList="+mCameraList+" mCameraList.size()="+mCameraList.size());
		
		IntentFilter changeTabFilter = new IntentFilter("CHANGETABBROADCAST");
		// The receiver is registered again on every resume. It has to be unregistered on pause, or
		// registrations pile up and Android reports a leaked receiver.
		registerReceiver(ChangeTabReceiver, changeTabFilter);	
		
		setCameraView();
		
		// The total-file-count timer starts only when no progress dialog is showing, so a resume
		// during an ongoing operation does not start a second count.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			Log.d("ModaLog", "AlbumActivity onResume mProgressDialog.isShowing():" + mProgressDialog.isShowing());
		}
		else{
			timer = new Timer();
			setTimerTask(1);
			Log.d("ModaLog", "AlbumActivity onResume Create GetTotalFileNumber Timer!");
		}
		
		// A non-empty camera list polls status through the four-in-one task (timer task 5).
		// Otherwise the single-camera status task runs (timer task 2).
		if(mCameraList != null && mCameraList.size() > 0){ 
			cameraStatus4in1Timer = new Timer();
			setTimerTask(5);
		}
		else{
			cameraStatusTimer = new Timer();
			setTimerTask(2);
		}		

		Log.e("ModaLog", "AlbumActivity mVideoListView onResume End getCurrentVideoList:" + mSmartphoneApplication.getCurrentVideoList());
		
		Handler delayHandler = new Handler();
		// For the first 2.5 seconds after a resume, tab-change broadcasts are ignored, because
		// canChangeTabFlag was set to false at the top of onResume and only this runnable sets it
		// back to true.
		delayHandler.postDelayed(mMyCanChangeTabRunnable, 2500);
		
		super.onResume();
	}
	private BroadcastReceiver ChangeTabReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context c, Intent in) {
			// A broadcast changes the tab only after the resume delay has passed and while the
			// confirm bar is hidden. This keeps a selection or delete that is in progress from
			// being left behind.
			if(canChangeTabFlag && mAlbumConfirmLinearLayout.getVisibility() != View.VISIBLE)
				mPhoneMainActivity.changeTab();
		}
	};
	
	private boolean canChangeTabFlag = false;
	private Runnable mMyCanChangeTabRunnable = new Runnable() {
		@Override
		public void run() {
			canChangeTabFlag = true;
		}
	};
	
	private long nStartClickBackTime=0;
	private int nCountClickBack=0;
	private byte[] bitmapByte;
	private int[] thumbnailGetBitmapFailCount;
}

/*
 * Shows the connected camera's album in four tabs: camera video, car emergency video, car video
 * and photo. Entries are paged in from CameraService, and the user can play them, save them to
 * external storage or delete them on the camera. onResume starts java.util.Timer polls that post
 * ticks to the UI-thread handler built in setCameraView. A file-count tick runs
 * GetTotalFileNumber, which starts the shown tab's list task; that task's success starts a
 * thumbnail task, and scrolling onto a footer requests the next page. The tasks share static
 * lists, albumStatus and boolean gates, and onPause cancels everything and clears the lists.
 */
package com.Dalritor.smartphone.activity.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dalritor.smartphone.Adapter.PhotoAdapter;
import com.Dalritor.smartphone.Adapter.VideoAdapter;
import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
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
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.Exif;
import com.Dalritor.smartphone.util.ImageUtil;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AlbumActivity extends SmartphoneActivity 
					implements CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2{
	private static final String TAG = "AlbumActivity";
	
	/**
	 * Folder that downloads are written to. onCreate sets it to the external storage DCIM folder
	 * plus the media folder label and a trailing slash, so a file name is appended to it directly.
	 * isInsideFolder checks every name against this base before any byte is written.
	 */
	static private String IMAGEPATH;
	
	/**
	 * Tab on screen: 1 camera video, 2 photo, 3 car video, 4 car emergency video, the same values
	 * as the TYPE_ constants. Being static, it outlives an instance, so onResume reopens the last
	 * tab. Background tasks read it while they run, and GetTotalFileNumber copies it at
	 * construction so that a reply for a tab the user has left can be dropped.
	 */
	private static int albumStatus;
	/**
	 * One dialog slot shared by the item dialogs and the exit dialog; each new dialog replaces the
	 * reference. GetTotalFileNumber dismisses whatever it holds when the camera reports changed
	 * files.
	 */
	private static Dialog dialog;
	/**
	 * The four entry lists are created once in setUpView and handed to the adapters there. Later
	 * code therefore clears and appends to these same instances; assigning new lists would leave
	 * the adapters drawing the old ones.
	 */
	private static List<Video> mCarEmergencyVideoList;
	private static List<Video> mCarVideoList;
	private static List<Photo> mPhotoList;
	private static List<Video> mVideoList;
	
	/**
	 * Page width for list requests: a request asks for start to start plus five. The first request
	 * is 1 to 6, and after five loaded entries the next one is 6 to 11.
	 */
	private static int loadData=5;
	/**
	 * Host activity that owns the header, the bottom bar and the tab switching; onResume styles
	 * its header and wires its left button.
	 */
	private PhoneMainActivity mPhoneMainActivity;
	private CameraService mCameraService;
	
	private SmartphoneApplication mSmartphoneApplication;

	/**
	 * Set when the user scrolls onto a footer while that tab's thumbnail task is still running.
	 * The thumbnail task's doOnSuccess then sends the deferred page request and clears the flag,
	 * so the scroll is not lost.
	 */
	private boolean isScrollCarEmergencyVideo, isScrollCarVideo, isScrollVideo, isScrollPhoto;

	/**
	 * Set by GetTotalFileNumber when the camera reports changed files. While a flag is set, the
	 * matching setXView shows the list instead of the empty state; the view methods clear it
	 * again.
	 */
	private boolean isCarEmergencyVideoChange, isCarVideoChange, isVideoChange, isPhotoChange;
	
	/**
	 * Single-flight gates for the list tasks. A task built while its gate is false cancels itself,
	 * doInBackground closes the gate, and success, failure and onFinishHandle reopen it. onResume
	 * reopens all four, since onPause may cancel a task before it reopens its gate.
	 */
	private boolean canLoadCarEmergencyVideoApi, canLoadCarVideoApi, canLoadVideoApi, canLoadPhotoApi;
	
	/**
	 * Gates for the thumbnail tasks, kept the same way. The scroll listeners read them too: while
	 * a tab's thumbnail task runs, a scroll onto the footer is remembered in the isScroll flag
	 * instead of starting a page request.
	 */
	private boolean canLoadCarEmergencyVideoImage, canLoadCarVideoImage, canLoadVideoImage, canLoadPhotoImage;
	
	/**
	 * Where appendLog writes long delete requests; the path is set at class load from the external
	 * storage root.
	 */
	private static final String DEBUG_SAVEFILE_PATH = Environment.getExternalStorageDirectory().getPath()+"/DCIM"+"/Jalvotro Drive/DebugLog.txt";	

    static boolean mPageAlbumSelectAllFlag = false;
    /**
     * Set when a photo is opened from its item dialog, so that the next onResume brings back the
     * photo tab instead of the default camera video tab; onResume clears it.
     */
    private static boolean bclickPhotoItemflag = false;
    
    /**
     * Read by the logout callbacks in remoteControl: true sends the user back to the camera list,
     * false sends them to the home screen and ends the process.
     */
    static boolean toCameraCloudNScanListActivityflag = false;
    static boolean allowTotalFileCountflag = false;
    /**
     * Static guard so the in-recording alert from GetCameraStatus is shown once, even if several
     * status polls fail with the same code before the user answers it.
     */
    private static boolean isShowingRecordingExit = false;
    
	/**
	 * Builder of the delete confirmation; onPause tests it together with dialog_DeleteVideo before
	 * dismissing that dialog.
	 */
	private AlertDialog.Builder builder;
	private PowerManager mPowerManager;
	/**
	 * Screen wake lock taken in every onResume and released in onPause through releaseWakeLock, so
	 * the screen stays on while the album is open.
	 */
	private PowerManager.WakeLock wakeLock;

	private int adapter;
	private Bitmap bitmap;
	private String cameraBattery;
	/**
	 * Status poll timers: onResume starts cameraStatus4in1Timer when it finds a camera list and
	 * cameraStatusTimer otherwise. Each sends its message code every second.
	 */
	private Timer cameraStatus4in1Timer;
	private Timer cameraStatusTimer;
	private boolean canLoadTotalFile;
	/**
	 * Stop flags read by the thumbnail loops on their background threads. onPause sets three of
	 * them so running loops end after the fetch in progress; onResume clears all four so new loops
	 * can run.
	 */
	private boolean cancelCarEmergencyVideoThum, cancelCarVideoThum, cancelPhotoThum, cancelVideoThum;
	String currentName;
	private Dialog dialog_DeleteVideo;
	/**
	 * Bytes received in the current download, summed by onDownLoadData. Both download tasks reset
	 * it to zero once when they start, so a batch counts all its files together.
	 */
	private int downLoadData;
	private CameraFileInfo fileInfo;
	String fileName;
	private Handler handler;
	private boolean isFirst;
	private boolean isLoadCarEmergencyVideoData, isLoadCarVideoData, isLoadPhotoData, isLoadVideoData;
	private boolean isLodingCarEmergencyVideo, isLodingCarVideo, isLodingVideo;
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;
	/**
	 * Remote control action of the current logout or dismiss round. The callbacks of remoteControl
	 * and of both dismiss chains branch on it, so it must be set before those tasks start.
	 */
	private Constants.RemoteControlAction mAction;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarEmergencyVideoTask;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarVideoTask;
	private LinearLayout mAlbumConfirmLinearLayout;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mAlbumDeleteFileTask;
	private SmartPhoneAsyncTask<Void, Void, PhotoInfo> mAlbumPhotoTask;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumVideoTask;
	private ImageView mBackImage;
	private LinearLayout mBackLinearLayout;
	/**
	 * Last reply of a remote control or dismiss request; each task also returns it.
	 */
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
	/**
	 * Snapshot of the checked car videos taken when Save is pressed; downLoadSelectionFiles reads
	 * names and URIs from it by index.
	 */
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
	/**
	 * Holds the last page a list task received before it is appended to the shown list. The list
	 * tasks clear it and then replace it with the reply's page.
	 */
	private List<Photo> mRefrashPhotoList;
	private List<Video> mRefreshCarEmergencyVideoList;
	private List<Video> mRefreshCarVideoList;
	private List<Video> mRefreshVideoList;
	private ImageView mSaveFileImage;
	private LinearLayout mSaveLinearLayout;
	private ImageView mSelectAllFileImage;
	private LinearLayout mSelectAllLinearLayout;
	private SmartphoneHttpClient mSmartphoneHttpClient;
	/**
	 * Snapshot of the checked camera videos taken when Save is pressed; downLoadSelectionFiles
	 * reads names and URIs from it by index.
	 */
	private List<Video> mVideDownLoadList;
	private VideoAdapter mVideoAdapter;
	private ImageView mVideoImage;
	private VideoInfo mVideoInfo;
	private LinearLayout mVideoLinearLayout;
	private List<Video> mVideoListTemp;
	private ListView mVideoListView;
	private TextView mVideoText;
	private int mVideoTotal;
	/**
	 * Expected byte total of the current download, the divisor for the progress percentage in
	 * onDownLoadData.
	 */
	private long maxSize;
	String oldName;
	/**
	 * File-count poll timer. Downloads and deletes cancel it while they run and start a new one
	 * when they end, because a cancelled java.util.Timer cannot schedule again.
	 */
	private Timer timer;
	private Timer timer_disableNoFile;
	private int totalCarEmergencyVideo;
	private int totalCarVideo;
	private int totalPhoto;
	private int totalVideo;
	String videoUrl;
	/**
	 * One footer view per list. Clicks on them are ignored, and their presence is the paging
	 * condition the scroll listeners test.
	 */
	private View viewCarEmergencyVideoFooter;
	private View viewCarVideoFooter;
	private View viewPhotoFooter;
	private View viewVideoFooter;
	/**
	 * Counts consecutive file-count replies reporting zero files for the shown video tab.
	 * GetTotalFileNumber resets the view on the first such reply and ignores the first five. Tab
	 * switches and onPause set the count back to zero.
	 */
	private int getTotalFileCnt = 0;
	/**
	 * fileToken_temp holds the last delete token asked for, and fileToken_temp2 the last one sent.
	 * deleteLists and deleteList skip a request whose token equals fileToken_temp2.
	 * GetTotalFileNumber empties fileToken_temp2 when the shown tab counts exactly one file.
	 */
	private String fileToken_temp = "";
	private String fileToken_temp2 = "";
	/**
	 * Consecutive connection failures of the status polls. The status tasks swallow up to ten of
	 * them, and a successful poll resets the count to zero.
	 */
	private int cntGetCameraStatusFail = 0;
	/**
	 * Request window of each tab, 1 to 6 at start. The scroll listeners move it past the loaded
	 * entries, and GetTotalFileNumber sets it back to 1 to 6 when files change.
	 */
	private int mCarEmergencyVideoStart = 1;
	private int mCarEmergencyVideoEnd = mCarEmergencyVideoStart + AlbumActivity.loadData;
	private int mCarVideoStart = 1;
	private int mCarVideoEnd = mCarVideoStart + AlbumActivity.loadData;
	private int mVideoStart = 1;
	private int mVideoEnd = mVideoStart + AlbumActivity.loadData;
	private int mPhotoStart = 1;
	private int mPhotoEnd = mPhotoStart + AlbumActivity.loadData;

	/**
	 * Resolves the application, its CameraService and the download folder, then builds the views.
	 * The current camera is also kept in mCamertemp, so onResume can detect a switch to another
	 * camera by comparing names.
	 */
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
        // Baseline for the camera-name comparison in onResume.
        mCamertemp = mCamer;
		setUpView();
    }

	/**
	 * Reopens the last tab with its window at 1 to 6, reopens the gates and stop flags left closed
	 * by onPause, picks the camera list, registers the tab-change receiver and starts the polls.
	 * Loading itself starts only when the first file-count tick arrives, one second after the
	 * timer starts.
	 */
	@Override
	protected void onResume() {

		// Tab-change broadcasts are ignored until mMyCanChangeTabRunnable runs, 2.5 seconds after
		// resume.
		canChangeTabFlag = false;
		
		Log.e("ModaLog", "AlbumActivity onResume " + " mPhotoList.size=" + mPhotoList.size() + " mVideoList.size()=" + mVideoList.size() + " mCarVideoList.size()=" + mCarVideoList.size() + " albumStatus=" + albumStatus);

		mCamer = mSmartphoneApplication.getCamera();
		
		currentName = mCamer.getName();
    	oldName = mCamertemp.getName();
    	
		// A camera other than last time: the old camera's entries are dropped so they are not
		// shown for the new one.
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
			// Returning from the photo viewer: reopen the photo tab, whatever albumStatus says.
			bclickPhotoItemflag = false;
			mPhotoStart = 1;
			mPhotoEnd = mPhotoStart + loadData;
			
			
			defaultPhotolayoutSetting();
		}
		else if(albumStatus == 2)
		{
			// Each branch resets only the shown tab's window to 1 to 6; the next file-count reply
			// requests that window.
			mPhotoStart = 1;
			mPhotoEnd = mPhotoStart + loadData;
			
			
			defaultPhotolayoutSetting();
		}	
		else if(albumStatus == 3)
		{
			mCarVideoStart = 1;
			mCarVideoEnd = mCarVideoStart + loadData;
			
			// The car video tab resumes through the same path as its tab click, which clears both
			// video lists and re-adds the footer.
			mCarVideoLinearLayoutUIAction();
		}
		else if(albumStatus == 4)
		{
			mCarEmergencyVideoStart = 1;
			mCarEmergencyVideoEnd = mCarEmergencyVideoStart + loadData;
			
			// The emergency tab is only restyled here; its list is not cleared, so the file-count
			// reply requests a page only if the list is already empty.
			defaultCarEmergencylayoutSetting();
		}
		else
		{
			mVideoStart = 1;
			mVideoEnd = mVideoStart + loadData;
			
			// Default: the camera video tab, reopened through the same path as its tab click.
			mVideoLinearLayoutUIAction();
		}
		
		
		// The selection bar stays only when coming back from playback or when select-all is on;
		// otherwise selection mode ends on resume.
		if( !mSmartphoneApplication.getGo2PlaybackActivity() 
				&& !mSmartphoneApplication.getAlbumSelectAllFlag() )
			mAlbumConfirmLinearLayout.setVisibility(View.GONE);	
			
		mPhoneMainActivity.setItemTitle(getString(R.string.ID_Album));
		mPhoneMainActivity.setHeaderBkgImage(R.drawable.bg_top_title);
		mPhoneMainActivity.setBottomBkgImage(R.drawable.bkg_icon_bar);
		mPhoneMainActivity.setHeaderLeftBtnText(getString(R.string.ID_Home));
		// Left header button: first runs the Back action so any selection is cleared, then logs
		// out towards the camera list.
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
		// A new full wake lock is acquired on every resume; onPause releases and forgets it, so
		// the two calls stay paired.
		wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass()
				.getCanonicalName());
		wakeLock.acquire();
		
		// onPause cancels tasks, possibly before their callbacks reopen these gates, so all of
		// them are opened again here.
		canLoadCarEmergencyVideoApi = canLoadCarVideoApi = canLoadVideoApi = canLoadPhotoApi = true;
		
		canLoadCarEmergencyVideoImage = canLoadCarVideoImage = canLoadVideoImage = canLoadPhotoImage = true;
		
		isLoadPhotoData = isLoadVideoData = isLoadCarVideoData = isLoadCarEmergencyVideoData = false;	
		
		canLoadTotalFile = true;
		
		// Cleared so newly started thumbnail loops do not stop at once.
		cancelPhotoThum = cancelVideoThum = cancelCarVideoThum = cancelCarEmergencyVideoThum = false;
				
		loadCameraStatu4in1 = loadCameraStatu = true;		
		
		cntGetCameraStatusFail = 0;
		
		// A quad view list from the application is copied into mCameraList; otherwise the service
		// supplies the list. A non-empty list selects the per-camera status poll below and the
		// dismiss-all exit paths.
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
		
		// Registered on each resume and unregistered in onPause, keeping the pair balanced.
		IntentFilter changeTabFilter = new IntentFilter("CHANGETABBROADCAST");
		registerReceiver(ChangeTabReceiver, changeTabFilter);	
		
		// The handler must exist before any timer starts, since every TimerTask posts its message
		// to it.
		setCameraView();
		
		// A visible progress dialog means a download is still running; its completion or its
		// Cancel button starts the file-count timer, so none is started here.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			Log.d("ModaLog", "AlbumActivity onResume mProgressDialog.isShowing():" + mProgressDialog.isShowing());
		}
		else{
			timer = new Timer();
			setTimerTask(1);
			Log.d("ModaLog", "AlbumActivity onResume Create GetTotalFileNumber Timer!");
		}
		
		// onResume starts one of the two status polls: message 5 polls each camera of the list,
		// message 2 polls the single camera.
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
		// Accept tab-change broadcasts only 2.5 seconds after resume.
		delayHandler.postDelayed(mMyCanChangeTabRunnable, 2500);
		
		// The base onResume runs last, after all state above is in place.
		super.onResume();
	}
	/**
	 * Switches the main tab on the broadcast, but only after the resume delay and never while the
	 * selection bar is visible, so a pending selection is not lost.
	 */
	private BroadcastReceiver ChangeTabReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context c, Intent in) {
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
	
	/**
	 * State of checkIfBackHomePage: when the current two-second window began, and how many back
	 * presses fell into it.
	 */
	private long nStartClickBackTime=0;
	private int nCountClickBack=0;
	private byte[] bitmapByte;
	/**
	 * Per-entry failure counters shared by the thumbnail tasks, indexed like the list being
	 * loaded. Each video thumbnail task allocates it sized to its list on start; it becomes null
	 * once one entry fails a fourth time.
	 */
	private int[] thumbnailGetBitmapFailCount;

	/**
	 * Values of albumStatus for each tab.
	 */
	private final static int TYPE_CAR_EMERGENCY_VIDEO = 4;
	private final static int TYPE_CAR_VIDEO = 3;
	private final static int TYPE_PHOTO = 2;
	private final static int TYPE_VIDEO = 1;

	/**
	 * Inflates the album page, binds its views, attaches one footer per list and the adapters, and
	 * installs the listeners for tabs, selection buttons, item clicks and paging. Starts on the
	 * camera video tab with every video list marked as loading, so the first setVideoView shows
	 * the list rather than the empty state.
	 */
	public void setUpView() {
		setContentView(R.layout.page_album);
		mCarEmergencyVideoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_CarEmergencyVideo_Layout);
		mCarVideoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_CarVideo_Layout);
		mVideoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Video_Layout);
		mPhotoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Photo_Layout);

		mAlbumConfirmLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Confirm_Layout);

		mSaveLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Save_Layout);
		mDeleteLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Delete_Layout);
		mSelectAllLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_SelectAll_Layout);
		mDeSelectAllLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_DeSelectAll_Layout);
		mBackLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Back_Layout);

		mSelectAllFileImage = (ImageView) findViewById(R.id.PageAlbum_SelectAll_Image);
		mDisSelectAllFileImage = (ImageView) findViewById(R.id.PageAlbum_DeSelectAll_Image);
		mSaveFileImage = (ImageView) findViewById(R.id.PageAlbum_SaveVideo_Image);
		mDeleteFileImage = (ImageView) findViewById(R.id.PageAlbum_Delete_Image);
		mBackImage = (ImageView) findViewById(R.id.PageAlbum_Back_Image);

		mCarEmergencyVideoImage = (ImageView) findViewById(R.id.PageAlbum_CarEmergencyVideo_Image);
		mCarVideoImage = (ImageView) findViewById(R.id.PageAlbum_CarVideo_Image);
		mVideoImage = (ImageView) findViewById(R.id.PageAlbum_Video_Image);
		mPhotoImage = (ImageView) findViewById(R.id.PageAlbum_Photo_Image);

		mCarEmergencyVideoText = (TextView) findViewById(R.id.PageAlbum_CarEmergencyVideo_Text);
		mCarVideoText = (TextView) findViewById(R.id.PageAlbum_CarVideo_Text);
		mVideoText = (TextView) findViewById(R.id.PageAlbum_Video_Text);
		mPhotoText = (TextView) findViewById(R.id.PageAlbum_Photo_Text);

		mCarEmergencyVideoListView = (ListView) findViewById(R.id.PageAlbum_CarEmergencyVideo_ListView);
		mCarVideoListView = (ListView) findViewById(R.id.PageAlbum_CarVideo_ListView);
		mVideoListView = (ListView) findViewById(R.id.PageAlbum_Video_ListView);
		mPhotoListView = (ListView) findViewById(R.id.PageAlbum_Photo_ListView);

		mNoRecord = (TextView) findViewById(R.id.PageAlibum_NoRecord);

		// A zero cache color hint keeps the list background from being painted over while
		// scrolling.
		mCarEmergencyVideoListView.setCacheColorHint(0);
		mCarVideoListView.setCacheColorHint(0);
		mVideoListView.setCacheColorHint(0);
		mPhotoListView.setCacheColorHint(0);

		// The footers drive paging: while one is attached, its list counts one more row than the
		// adapter, which is exactly the condition the scroll listeners test. Removing it once
		// every entry is loaded stops further page requests.
		viewCarEmergencyVideoFooter = View.inflate(this, R.layout.item_footer,
				null);
		viewCarVideoFooter = View.inflate(this, R.layout.item_footer, null);
		viewVideoFooter = View.inflate(this, R.layout.item_footer, null);
		viewPhotoFooter = View.inflate(this, R.layout.item_footer, null);

		mCarEmergencyVideoListView.addFooterView(viewCarEmergencyVideoFooter);
		mCarVideoListView.addFooterView(viewCarVideoFooter);
		mVideoListView.addFooterView(viewVideoFooter);
		mPhotoListView.addFooterView(viewPhotoFooter);

		albumStatus = TYPE_VIDEO;

		isLoadCarEmergencyVideoData = false;
		isLoadCarVideoData = false;
		isLoadVideoData = false;
		isLoadPhotoData = false;

		isPhotoChange = false;
		isVideoChange = false;
		isCarVideoChange = false;
		isCarEmergencyVideoChange = false;
		isFirst = true;

		// Loading flags stay true until the first page of that list arrives, so the empty state is
		// not shown before the camera has answered.
		isLodingVideo = true;
		isLodingCarVideo = true;
		isLodingCarEmergencyVideo = true;

		// These instances are the ones bound to the adapters below; they are never replaced
		// afterwards.
		mCarEmergencyVideoList = new ArrayList<Video>();
		mCarVideoList = new ArrayList<Video>();
		mVideoList = new ArrayList<Video>();
		mPhotoList = new ArrayList<Photo>();

		mRefreshCarEmergencyVideoList = new ArrayList<Video>();
		mRefreshCarVideoList = new ArrayList<Video>();
		mRefreshVideoList = new ArrayList<Video>();
		mRefrashPhotoList = new ArrayList<Photo>();

		// The video adapters also get the selection bar and the deselect-all button.
		mCarEmergencyVideoAdapter = new VideoAdapter(this,
				mCarEmergencyVideoList, mAlbumConfirmLinearLayout,
				mDeSelectAllLinearLayout);
		mCarVideoAdapter = new VideoAdapter(this, mCarVideoList,
				mAlbumConfirmLinearLayout, mDeSelectAllLinearLayout);
		mVideoAdapter = new VideoAdapter(this, mVideoList,
				mAlbumConfirmLinearLayout, mDeSelectAllLinearLayout);

		mPhotoAdapter = new PhotoAdapter(this, mPhotoList);

		mCarEmergencyVideoListView.setAdapter(mCarEmergencyVideoAdapter);
		mCarVideoListView.setAdapter(mCarVideoAdapter);
		mVideoListView.setAdapter(mVideoAdapter);
		mPhotoListView.setAdapter(mPhotoAdapter);

		// Emergency tab: switches only outside selection mode and only when it is not already
		// shown.
		mCarEmergencyVideoLinearLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mAlbumConfirmLinearLayout.getVisibility() == View.GONE
								&& albumStatus != TYPE_CAR_EMERGENCY_VIDEO) {
							albumStatus = TYPE_CAR_EMERGENCY_VIDEO;
							mCarEmergencyVideoListView.setSelection(0);

							setCarEmergencyVideoView();
						}
					}
				});

		mCarVideoLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Switching tabs empties both video lists and re-adds the footer; the next
					// file-count reply, finding the list empty, requests page one. Resetting
					// getTotalFileCnt restarts the zero-file grace count for the new tab.
					if (mAlbumConfirmLinearLayout.getVisibility() == View.GONE
							&& albumStatus != TYPE_CAR_VIDEO) {
						mNoRecord.setVisibility(View.GONE);
						mCarVideoListView.setVisibility(View.VISIBLE);
						mVideoList.clear();
						mCarVideoList.clear();

						mCarVideoAdapter.notifyDataSetChanged();
						if (mCarVideoListView.getFooterViewsCount() == 0) {
							mCarVideoListView.addFooterView(
									viewCarVideoFooter);
							Log.e("ModaLog",
									"AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");
						}
						getTotalFileCnt = 0;
						albumStatus = TYPE_CAR_VIDEO;
						mCarVideoListView.setSelection(0);

						setCarVideoView();
						Log.i("ModaLog", "AlbumActivity setCarVideoView !!! ");
					}

			}

		});

		mVideoLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

					// Same as the car video tab: lists emptied, footer back, grace count reset,
					// and the next file-count reply loads page one.
					if (mAlbumConfirmLinearLayout.getVisibility() == View.GONE
							&& albumStatus != TYPE_VIDEO) {
						mNoRecord.setVisibility(View.GONE);
						mVideoListView.setVisibility(View.VISIBLE);
						mVideoList.clear();
						mCarVideoList.clear();
						mVideoAdapter.notifyDataSetChanged();

						if (mVideoListView.getFooterViewsCount() == 0) {
							mVideoListView.addFooterView(
									viewVideoFooter);
							Log.e("ModaLog",
									"AlbumActivity mVideoLinearLayout VideoListView.addFooterView!");
						}
						getTotalFileCnt = 0;

						albumStatus = TYPE_VIDEO;
						mVideoListView.setSelection(0);

						setVideoView();
						Log.i("ModaLog", "AlbumActivity setVideoView !!! ");
					}

			}

		});

		mPhotoLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The photo tab switches even while the selection bar is visible.
				if (albumStatus != TYPE_PHOTO) {
					albumStatus = TYPE_PHOTO;
					mPhotoListView.setSelection(0);
					setPhotoView();
				}
			}

		});
		// Save: gathers the checked entries of the shown video tab into a download list, sums
		// their sizes with parseSizeInfo and hands both to downLoadSelectionFiles. Other tabs do
		// nothing here. For instance, checked sizes of 1.5MB and 512KB give 1572864 + 524288 =
		// 2097152 bytes.
		mSaveLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ModaLog", "mSaveLinearLayout albumStatus:" + albumStatus);
				showSaveSelectLayout();

				// With select-all on, the file count passed is the tab total rather than the
				// checked count, so the download loop can page in entries not loaded yet.
				if (mSmartphoneApplication.getAlbumSelectAllFlag()) {
					if (albumStatus == TYPE_VIDEO) {
						int downloadVideoFiles = 0;
						long videoTotalFileSize = 0;
						if (mVideDownLoadList != null) {
							mVideDownLoadList = null;
						}
						// A fresh snapshot per press, so a later change of the checks does not
						// alter a running batch.
						mVideDownLoadList = new ArrayList<Video>();
						mVideDownLoadList.clear();
						for (int i = 0; i < mVideoList.size(); i++) {

							if (mVideoList.get(i).getVideoChecked()) {

								mVideDownLoadList.add(mVideoList.get(i));
								downloadVideoFiles++;
								videoTotalFileSize += parseSizeInfo(mVideoList
										.get(i).getSize());
							}
						}
						Log.d("ModaLog", "mSaveLinearLayout totalVideo:"
								+ totalVideo + ",videoTotalFileSize:"
								+ videoTotalFileSize);

						downLoadSelectionFiles(videoTotalFileSize, totalVideo);
					} else if (albumStatus == TYPE_CAR_VIDEO) {
						int downloadCarVideoFiles = 0;
						long videoTotalFileSize = 0;
						if (mCarVideoDownLoadList != null) {
							mCarVideoDownLoadList = null;
						}
						mCarVideoDownLoadList = new ArrayList<Video>();
						mCarVideoDownLoadList.clear();
						for (int i = 0; i < mCarVideoList.size(); i++) {

							if (mCarVideoList.get(i).getVideoChecked()) {

								mCarVideoDownLoadList.add(mCarVideoList.get(i));
								downloadCarVideoFiles++;
								videoTotalFileSize += parseSizeInfo(mCarVideoList
										.get(i).getSize());
							}
						}

						Log.d("ModaLog", "mSaveLinearLayout totalCarVideo:"
								+ totalCarVideo + ",videoTotalFileSize:"
								+ videoTotalFileSize);
						downLoadSelectionFiles(videoTotalFileSize,
								totalCarVideo);
					}

				} else {
					// Without select-all, only checked entries count, and saving none shows a
					// toast instead of starting a download.
					if (albumStatus == TYPE_VIDEO) {
						int downloadVideoFiles = 0;
						long videoTotalFileSize = 0;
						if (mVideDownLoadList != null) {
							mVideDownLoadList = null;
						}
						mVideDownLoadList = new ArrayList<Video>();
						mVideDownLoadList.clear();
						for (int i = 0; i < mVideoList.size(); i++) {

							if (mVideoList.get(i).getVideoChecked()) {

								mVideDownLoadList.add(mVideoList.get(i));
								downloadVideoFiles++;
								videoTotalFileSize += parseSizeInfo(mVideoList
										.get(i).getSize());
							}
						}

						if (downloadVideoFiles == 0) {
							MyToast.makeText(
									AlbumActivity.this.getApplicationContext(),
									"No Selected Files!!", Toast.LENGTH_SHORT)
									.show();
						} else {
							Log.d("ModaLog",
									"mSaveLinearLayout downloadVideoFiles:"
											+ downloadVideoFiles
											+ ",videoTotalFileSize:"
											+ videoTotalFileSize
											+ ",mVideDownLoadList.size():"
											+ mVideDownLoadList.size());
							downLoadSelectionFiles(videoTotalFileSize,
									downloadVideoFiles);
						}

					} else if (albumStatus == TYPE_CAR_VIDEO) {
						int downloadCarVideoFiles = 0;
						long videoTotalFileSize = 0;
						if (mCarVideoDownLoadList != null) {
							mCarVideoDownLoadList = null;
						}
						mCarVideoDownLoadList = new ArrayList<Video>();
						mCarVideoDownLoadList.clear();
						for (int i = 0; i < mCarVideoList.size(); i++) {

							if (mCarVideoList.get(i).getVideoChecked()) {
								mCarVideoDownLoadList.add(mCarVideoList.get(i));
								downloadCarVideoFiles++;
								videoTotalFileSize += parseSizeInfo(mCarVideoList
										.get(i).getSize());
							}
						}
						if (downloadCarVideoFiles == 0) {
							MyToast.makeText(
									AlbumActivity.this.getApplicationContext(),
									"No Selected Files!!", Toast.LENGTH_SHORT)
									.show();
						} else {
							Log.d("ModaLog",
									"mSaveLinearLayout downloadCarVideoFiles:"
											+ downloadCarVideoFiles
											+ ",videoTotalFileSize:"
											+ videoTotalFileSize
											+ ",mCarVideoDownLoadList.size():"
											+ mCarVideoDownLoadList.size());
							downLoadSelectionFiles(videoTotalFileSize,
									downloadCarVideoFiles);
						}
					}

				}

			}
		});

		// Delete: builds one request body by wrapping the URI of every checked entry of the shown
		// video tab in File tags, e.g. two checked entries give <File>a</File><File>b</File>, then
		// asks for confirmation. Other tabs build an empty body and get the no-selection toast.
		mDeleteLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ModaLog", "mDeleteLinearLayout ");
				showDeleteSelectLayout();
				StringBuilder sb = new StringBuilder();
				String strXML = "";
				if (albumStatus == TYPE_VIDEO) {
					Log.d("ModaLog", "mDeleteLinearLayout mVideoList.size():"
							+ mVideoList.size() + ", mVideoList:"
							+ String.valueOf(mVideoList));
					for (int i = 0; i < mVideoList.size(); i++) {

						if (mVideoList.get(i).getVideoChecked()) {
							sb.append("<File>").append(mVideoList.get(i).getUri())
									.append("</File>");
						}
					}
				} else if (albumStatus == TYPE_CAR_VIDEO) {
					Log.d("ModaLog",
							"mDeleteLinearLayout mCarVideoList.size():"
									+ mCarVideoList.size());
					for (int i = 0; i < mCarVideoList.size(); i++) {

						if (mCarVideoList.get(i).getVideoChecked()) {
							sb.append("<File>").append(mCarVideoList.get(i).getUri())
							.append("</File>");
						}
					}
				}

				strXML = sb.toString();
				Log.d("ModaLog", "mDeleteLinearLayout strXML.length():"
						+ strXML.length() + ",strXML:" + strXML);

				// Bodies longer than 4000 characters are also written to the debug log file.
				if (strXML.length() > 4000) {
					appendLog(strXML);
				}
				// An empty body means nothing was checked.
				if (!strXML.equals("")) {

					deleteSelectFileDilog(strXML);
				} else {
					MyToast.makeText(
							AlbumActivity.this.getApplicationContext(),
							"No Selected Files!!", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Deselect all: clears the select-all flag and the check of every loaded entry of the
		// shown video tab, then lets its adapter clear its own state.
		mDeSelectAllLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ModaLog",
						"mDeSelectAllLinearLayout mVideoList.size():"
								+ mVideoList.size() + ",mVideoAdapter.getCount():"
								+ mVideoAdapter.getCount());
				showDisSelectAllLayout();

				mSmartphoneApplication.setAlbumSelectAllFlag(false);
				if (albumStatus == TYPE_VIDEO) {
					Log.d("ModaLog",
							"mDeSelectAllLinearLayout mVideoList:"
									+ String.valueOf(mVideoList)
									+ ",mVideoList.size():" + mVideoList.size());
					for (int i = 0; i < mVideoList.size(); i++) {
						Log.d("ModaLog",
								"mDeSelectAllLinearLayout i:" + i
										+ ",mVideoList.getVideoChecked():"
										+ mVideoList.get(i).getVideoChecked());
						mVideoList.get(i).setVideoChecked(false);

					}
					mVideoAdapter.disSelectAll();

				} else if (albumStatus == TYPE_CAR_VIDEO) {
					Log.d("ModaLog",
							"mDeSelectAllLinearLayout:"
									+ String.valueOf(mCarVideoList)
									+ ",mCarVideoList.size():"
									+ mCarVideoList.size());
					for (int i = 0; i < mCarVideoList.size(); i++) {
						Log.d("ModaLog",
								"mDeSelectAllLinearLayout i:" + i
										+ ",mCarVideoList.getVideoChecked():"
										+ mCarVideoList.get(i).getVideoChecked());
						mCarVideoList.get(i).setVideoChecked(false);
					}
					mCarVideoAdapter.disSelectAll();

				}
			}

		});

		// Select all: sets the flag, then getAllVideoList pages in every remaining entry of the
		// shown video tab and checks them all. Other tabs only get the flag.
		mSelectAllLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ModaLog",
						"mSelectAllLinearLayout mVideoList.size():"
								+ mVideoList.size() + ",mVideoAdapter.getCount():"
								+ mVideoAdapter.getCount());
				showSelectAllLayout();

				mSmartphoneApplication.setAlbumSelectAllFlag(true);
				if (albumStatus == TYPE_VIDEO) {
					getAllVideoList(totalVideo);

				} else if (albumStatus == TYPE_CAR_VIDEO) {
					getAllVideoList(totalCarVideo);
				}

			}

		});

		// Back: leaves selection mode by hiding the bar, clearing the flag and unchecking every
		// loaded entry.
		mBackLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ModaLog",
						"mBackLinearLayout mVideoList.size():"
								+ mVideoList.size() + ",mVideoAdapter.getCount():"
								+ mVideoAdapter.getCount());
				showBackAndCancelSelectLayout();

				mSmartphoneApplication.setAlbumSelectAllFlag(false);
				if (albumStatus == TYPE_VIDEO) {
					for (int i = 0; i < mVideoList.size(); i++) {
						Log.d("ModaLog",
								"mBackLinearLayout i:" + i
										+ ",mVideoList.getVideoChecked():"
										+ mVideoList.get(i).getVideoChecked());
						mVideoList.get(i).setVideoChecked(false);

					}
					mVideoAdapter.disSelectAll();

				} else if (albumStatus == TYPE_CAR_VIDEO) {
					for (int i = 0; i < mCarVideoList.size(); i++) {
						Log.d("ModaLog",
								"mBackLinearLayout i:" + i
										+ ",mCarVideoList.getVideoChecked():"
										+ mCarVideoList.get(i)
												.getVideoChecked());
						mCarVideoList.get(i).setVideoChecked(false);
					}
					mCarVideoAdapter.disSelectAll();

				}
			}

		});



		mCarEmergencyVideoListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The footer row is not an entry; clicking it does nothing.
						if (view != viewCarEmergencyVideoFooter) {

							clickCarEmergencyVideoItem(position);
						}
					}
				});
		// Pages in emergency videos when scrolling stops with the footer attached, no page pending
		// and fewer entries than the known total. With five entries loaded the window becomes 6 to
		// 11. While the thumbnail task runs, the request waits for its doOnSuccess instead.
		mCarEmergencyVideoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (mCarEmergencyVideoAdapter.getCount() == (view.getCount() - 1)
						&& !isLoadCarEmergencyVideoData
						&& mCarEmergencyVideoAdapter.getCount() != mCarEmergencyVideoTotal) {
					if (canLoadCarEmergencyVideoImage) {
						mCarEmergencyVideoStart = mCarEmergencyVideoList.size() + 1;
						mCarEmergencyVideoEnd = (mCarEmergencyVideoList.size() + loadData + 1);
						isLoadCarEmergencyVideoData = true;

						mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(
								AlbumActivity.this, mCarEmergencyVideoStart,
								mCarEmergencyVideoEnd);

						mAlbumCarEmergencyVideoTask.execute();
					} else {

						isScrollCarEmergencyVideo = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Car video click: a Super HD clip only gets a warning. Others open VideoActivity with the
		// entry's URI after the list is handed to the application, and Go2PlaybackActivity makes
		// GetCarVideoList restore that list instead of appending a fresh page.
		mCarVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if (view != viewCarVideoFooter) {
						if (!isSuperHD(mCarVideoList.get(position).getResolution())) {
							// The copy holds the same Video objects, so clearing bitmaps here also
							// drops the thumbnails shown in this list; the next thumbnail task
							// loads them again.
							mCarVideoListTemp = new ArrayList<Video>();
							for (Video temp : mCarVideoList) {
								mCarVideoListTemp.add(temp);
							}
							for (int i = 0; i < mCarVideoListTemp.size(); i++) {
								mCarVideoListTemp.get(i).setBitmap(null);
							}
							mSmartphoneApplication
									.setCurrentCarVideoList(mCarVideoListTemp);
							Log.d("ModaLog",
									"AlbumActivity mVideoListView getCurrentCarVideoList:"
											+ mSmartphoneApplication
													.getCurrentCarVideoList());


							mSmartphoneApplication
									.setGo2PlaybackActivity(true);

							Intent it = new Intent();
							it.setClass(AlbumActivity.this,
									VideoActivity.class);
							it.putExtra("Url", mCarVideoList.get(position).getUri());
							startActivity(it);
						} else {
							ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_MobileMayNotSupportSuperHD), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.cancel();
								}
							});
						}
					}
				

			}
		});
		// Car video paging, same rule as the emergency list: the window moves past the loaded
		// entries, e.g. 10 loaded gives 11 to 16, or the request waits for the running thumbnail
		// task.
		mCarVideoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mCarVideoAdapter.getCount() == (view.getCount() - 1)
						&& !isLoadCarVideoData
						&& mCarVideoAdapter.getCount() != mCarVideoTotal) {
					if (canLoadCarVideoImage) {
						mCarVideoStart = mCarVideoList.size() + 1;
						mCarVideoEnd = (mCarVideoList.size() + loadData + 1);
						isLoadCarVideoData = true;

						Log.d("ModaLog",
								"AlbumActivity GetCarVideoList mCarVideoListView OnScroll mCarVideoStart:"
										+ mCarVideoStart + ",mCarVideoEnd:"
										+ mCarVideoEnd);
						mAlbumCarVideoTask = new GetCarVideoList(
								AlbumActivity.this, mCarVideoStart, mCarVideoEnd);

						mAlbumCarVideoTask.execute();
					} else {

						isScrollCarVideo = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				
				if (view != viewVideoFooter) {
						// Only the camera video tab checks resolution and saves the list; a Super
						// HD clip gets the warning and playback is skipped by returning.
						if (albumStatus == TYPE_VIDEO) {
							if (!isSuperHD(mVideoList.get(position).getResolution())) {
								mVideoListTemp = new ArrayList<Video>();
								for (Video temp : mVideoList) {
									mVideoListTemp.add(temp);
								}
								for (int i = 0; i < mVideoListTemp.size(); i++) {
									mVideoListTemp.get(i).setBitmap(null);
								}
								mSmartphoneApplication
										.setCurrentVideoList(mVideoListTemp);
								Log.d("ModaLog",
										"AlbumActivity mVideoListView getCurrentVideoList:"
												+ mSmartphoneApplication
														.getCurrentVideoList());
							} else {
								ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_MobileMayNotSupportSuperHD), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
									}
								});
								return;
							}
						}

						mSmartphoneApplication.setGo2PlaybackActivity(true);

						Intent it = new Intent();
						it.setClass(AlbumActivity.this, VideoActivity.class);
						it.putExtra("Url", mVideoList.get(position).getUri());
						startActivity(it);
				}
			}
		});
		// Camera video paging. The test against mVideoTotal stops requests once every entry is
		// loaded, even if the footer is still attached.
		mVideoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				Log.d("ModaLog",
						"AlbumActivity mVideoListView OnScroll mVideoAdapter.getCount():"
								+ mVideoAdapter.getCount() + ",isLoadVideoData:"
								+ isLoadVideoData + ",canLoadVideoImage:"
								+ canLoadVideoImage);
				Log.i("ModaLog", "AlbumActivity mVideoListView OnScroll mVideoTotal:" + mVideoTotal);
				if (mVideoAdapter.getCount() == (view.getCount() - 1)
						&& !isLoadVideoData && mVideoAdapter.getCount()!=mVideoTotal) {
					if (canLoadVideoImage) {
						mVideoStart = mVideoList.size() + 1;
						mVideoEnd = (mVideoList.size() + loadData + 1);
						Log.d("ModaLog",
								"AlbumActivity mVideoListView OnScroll mVideoStart:"
										+ mVideoStart + ",mVideoEnd:"
										+ mVideoEnd);
						isLoadVideoData = true;
						mAlbumVideoTask = new GetVideoList(AlbumActivity.this,
								mVideoStart, mVideoEnd);

						mAlbumVideoTask.execute();
					} else {

						isScrollVideo = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mPhotoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Footer click ignored; entries open the photo dialog.
				if (view != viewPhotoFooter) {

				clickPhotoItem(position);
				}
			}
		});

		mPhotoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Photo paging, same rule as the video lists.
			if (mPhotoAdapter.getCount() == (view.getCount() - 1)
					&& !isLoadPhotoData && mPhotoAdapter.getCount() != mPhotoTotal) {
				if (canLoadPhotoImage) {
					mPhotoStart = mPhotoList.size() + 1;
					mPhotoEnd = (mPhotoList.size() + loadData + 1);
					isLoadPhotoData = true;
					
					mAlbumPhotoTask = new GetPhotoList(AlbumActivity.this,
							mPhotoStart, mPhotoEnd);

					mAlbumPhotoTask.execute();
					
				} else {

					isScrollPhoto = true;
				}

			}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	

	/**
	 * Pages in every remaining entry of the shown video tab so that select-all covers the whole
	 * album. The loaded counts are read on the UI thread; doInBackground collects new pages in
	 * private lists, and doOnSuccess appends them on the UI thread, checks every entry and
	 * restarts the thumbnail task.
	 */
	private void getAllVideoList(int totalVideoCounts) {
		final int videoBase = mVideoList.size();
		final int carVideoBase = mCarVideoList.size();
		mGetAllVideoList = new SmartPhoneAsyncTask<Void, Void, VideoInfo>(this, true){
			private final List<Video> fetchedVideos = new ArrayList<Video>();
			private final List<Video> fetchedCarVideos = new ArrayList<Video>();
			protected VideoInfo doInBackground(Void arg0) throws ConnectionException, com.Dalritor.smartphone.exception.ResponseException, InvalidNetworkException {
				int start;
				int end;
				VideoInfo videoInfo = null;
				// One step per file; a page is requested only when the index passes the loaded
				// plus fetched count. With 5 loaded and a total of 12, indexes 0 to 4 fetch
				// nothing, index 5 asks for 6 to 11, and the next request comes only once the
				// index passes the new count.
				for(int index=0;index<totalVideoCounts;index++){
					Log.d("ModaLog", "getAllVideoList index:"+index+",totalVideoCounts:"+totalVideoCounts+",albumStatus:"+albumStatus);
					// status 1: photo and video album, status 3: car videos
					if(albumStatus == 1){
						if(index+1 > videoBase + fetchedVideos.size()){
							start = videoBase + fetchedVideos.size()+1;
							end = videoBase + fetchedVideos.size()+loadData+1;
							mVideoInfo = mCameraService.getVideoList(start, end);
							Log.d("ModaLog", "getAllVideoList index:"+index+",start:"+start+",end:"+end+",mVideoList.size():"+(videoBase + fetchedVideos.size()));
							// No reply: returns null, so doOnSuccess appends nothing and nothing
							// gets checked.
							if (mVideoInfo == null) {
								return videoInfo;
							}
							mRefreshVideoList.clear();
							mVideoTotal = mVideoInfo.getTotalVideo();
							if (mVideoInfo.getTotalVideo() > 0) {
								mRefreshVideoList = mVideoInfo.getVideoList();
								fetchedVideos.addAll(mRefreshVideoList);
							}
						}

					}else if(albumStatus == 3){
						Log.d("ModaLog", "getAllVideoList original mCarVideoList:"+String.valueOf(mCarVideoList));
						if(index+1 > carVideoBase + fetchedCarVideos.size()){
							start = carVideoBase + fetchedCarVideos.size()+1;
							end = carVideoBase + fetchedCarVideos.size()+loadData+1;
							mCarVideoInfo = mCameraService.getCarVideoList(start, end);
							if (mCarVideoInfo == null) {
								return videoInfo;
							}
							mRefreshCarVideoList.clear();
							mCarVideoTotal = mCarVideoInfo.getTotalVideo();
							if (mCarVideoInfo.getTotalVideo() > 0) {
								mRefreshCarVideoList = mCarVideoInfo.getVideoList();
								fetchedCarVideos.addAll(mRefreshCarVideoList);
							}
							Log.i("ModaLog", "getAllVideoList index:"+index+",mRefreshVideoList:"+String.valueOf(mRefreshVideoList));
							Log.d("ModaLog", "getAllVideoList index:"+index+",mCarVideoList:"+String.valueOf(mCarVideoList));
						}

					}
				}
					
				// The last page's info is returned only as a success marker; doOnSuccess merely
				// tests it for null and uses the collected lists.
				if (albumStatus == 3) {
					videoInfo = mCarVideoInfo;
				}else{
					videoInfo = mVideoInfo;
				}
				return videoInfo;
			}
			
			// The camera video gate is reopened on failure and on finish alike.
			@Override
			protected boolean handleException(Exception ex) {
				canLoadVideoApi =true;
				return super.handleException(ex);
			}
			
			@Override
			protected void onFinishHandle() {
				canLoadVideoApi =true;
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(VideoInfo result) {
				if (result != null) {
					// Only the branch for the current tab fetched anything, so one of the two
					// collected lists is empty.
					mVideoList.addAll(fetchedVideos);
					mCarVideoList.addAll(fetchedCarVideos);
					mRefreshVideoList.clear();
					if(albumStatus == 1){
						Log.d("ModaLog", "getAllVideoList after add mVideoList:"+String.valueOf(mVideoList)+",mVideoList.size():"+mVideoList.size());
						for(int i = 0;i < mVideoList.size();i++){
							Log.d("ModaLog", "getAllVideoList i:"+i+",mVideoList.getVideoChecked():"+mVideoList.get(i).getVideoChecked());
							mVideoList.get(i).setVideoChecked(true);							
						}
						mVideoAdapter.notifyDataSetChanged();
						mVideoAdapter.selectAll();
						// Removing the footer once the adapter holds every entry stops scroll
						// paging.
						if(mVideoAdapter.getCount() == mVideoTotal){
							mVideoListView.removeFooterView(viewVideoFooter);				
						}						
						isLoadVideoData = false;
						
						// A running thumbnail task is cancelled and a new one started, so its
						// counters array is sized to the grown list.
						if(mGetVideoThumImageTask !=null ){
							mGetVideoThumImageTask.cancel(true);
							mGetVideoThumImageTask = null;
						}					
						mGetVideoThumImageTask = new GetVideoThumbnailImage(AlbumActivity.this);
						mGetVideoThumImageTask.execute();
					}else if(albumStatus == 3){
						Log.d("ModaLog", "getAllVideoList after add mCarVideoList:"+String.valueOf(mCarVideoList)+",mCarVideoList.size():"+mCarVideoList.size());
						for(int i = 0;i < mCarVideoList.size();i++){
							Log.d("ModaLog", "getAllVideoList i:"+i+",mCarVideoList.getVideoChecked():"+mCarVideoList.get(i).getVideoChecked());
							mCarVideoList.get(i).setVideoChecked(true);							
						}
						mCarVideoAdapter.notifyDataSetChanged();
						mCarVideoAdapter.selectAll();
						if(mCarVideoAdapter.getCount() == mCarVideoTotal){
							mCarVideoListView.removeFooterView(viewCarVideoFooter);				
						}						
						isLoadCarVideoData = false;
						
						if(mGetCarVideoThumImageTask !=null ){
							mGetCarVideoThumImageTask.cancel(true);
							mGetCarVideoThumImageTask = null;
						}					
						mGetCarVideoThumImageTask = new GetCarVideoThumbnailImage(AlbumActivity.this);
						mGetCarVideoThumImageTask.execute();
					}
					
				}
			}
		};
		mGetAllVideoList.execute();
	}
	
	/**
	 * Adds each received chunk to the running total and shows its share of maxSize as a
	 * percentage: 2097152 of 4194304 bytes gives 50.
	 */
	@Override
	public void onDownLoadData(int dataSize) {
		downLoadData += dataSize;
		double mPercentage = (double)downLoadData/(double)maxSize; 
		int nowPercentage = (int)(100*mPercentage);
		mProgressDialog.setProgress(nowPercentage);
	}
	
	/**
	 * Saves one camera file under IMAGEPATH. It requires mounted external storage, a name that
	 * stays inside the folder and more free bytes than videoSize; then a background task streams
	 * the file while a progress dialog shows percent done. On success the file-count poll restarts
	 * and the media scanner is told about the file.
	 */
	public void downLoad(final String videoUrl, final String fileName, float videoSize){
		Log.d("ModaLog", "AlbumActivity downLoad videoUrl:"+videoUrl+",fileName:"+fileName+",videoSize:"+videoSize);
		boolean success = false;
		boolean availableSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if (availableSDCard) {
			// Names that would resolve outside the download folder, such as ones with
			// parent-directory steps, are refused without a message.
			if(!isInsideFolder(IMAGEPATH, fileName)){
				Log.d("ModaLog", "AlbumActivity downLoad rejected fileName:"+fileName);
				return;
			}
			File dirFile = new File(IMAGEPATH);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			File path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			long blocSize = statfs.getBlockSize();
			long availaBlock = statfs.getAvailableBlocks();
			// Free bytes are free blocks times block size.
			long availableSize = availaBlock*blocSize;
			maxSize = (int)videoSize;
			if(availableSize > maxSize){
				success = true;
			} 
		}else{
			MyToast.makeText(this, getString(R.string.ID_NoSDCard), 0).show();
			return;
		}
		
		if(success){
			mDownLoadVideo = new SmartPhoneAsyncTask<Void, Void, Void>(this, false, false){
				
				@Override
				protected Void doInBackground(Void arg0) throws ConnectionException ,ResponseException, InvalidNetworkException {
					
					// The file-count poll is stopped for the download; success, failure and Cancel
					// each start a new timer afterwards.
					if(timer!=null){
						timer.cancel();
					}
					
					// downLoadData restarts at zero so the percentage covers this file alone.
					downLoadData = 0;
					
					String url = ApiConstant.SP_DOMAIN + videoUrl;
					Log.d("ModaLog", "AlbumActivity downLoad url:"+url);
					// The client reports chunks to onDownLoadData through the listener and writes
					// to IMAGEPATH plus the name.
					mSmartphoneHttpClient = new SmartphoneHttpClient(url, AlbumActivity.this, true, true, null);
					mSmartphoneHttpClient.setOnDownLoadListener2(AlbumActivity.this);
					
					try {
						mSmartphoneHttpClient.getFile(IMAGEPATH+fileName);
					} catch (ConnectionException e) {
						throw e;
					} catch (InvalidNetworkException e) {
						throw e;
					}
					return null;
				}
				
				// A failed download closes the dialog and restarts the poll before the base
				// handler runs.
				@Override
				protected boolean handleException(Exception ex) {
					endFailedDownload();
					return super.handleException(ex);
				}
				
				@Override
				protected void doOnSuccess(Void result) {
					if(mProgressDialog!=null){
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					if(handler==null){
						handler = new Handler();
					}
					// A new timer is needed because the one cancelled at the start cannot schedule
					// again.
					timer = new Timer();
					setTimerTask(1);
					
					// With a camera list, message 5 is also scheduled again on the 4in1 status
					// timer.
					if(mCameraList!=null && mCameraList.size()>0){
						setTimerTask(5);
					}

					
					MyToast.makeText(AlbumActivity.this, getString(R.string.ID_FileSaveOK)+"\n"+"("+IMAGEPATH+")",1).show();
					updateGallery(IMAGEPATH+fileName);
				}
				
			};
			// The dialog is not cancelable by Back; only its Cancel button ends the download,
			// cancelling the task and closing the client.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMax(100);
			mProgressDialog.setButton( getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//cancel download
					if(mDownLoadVideo!=null){
						mDownLoadVideo.cancel(true);
					}
					if(mSmartphoneHttpClient!=null){
						mSmartphoneHttpClient.closeHttpClient();
					}
					//restart the timer after the download is cancelled
					timer = new Timer();
					setTimerTask(1);
				}
			});
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			mDownLoadVideo.execute();
			
		}else{
			MyToast.makeText(this, getString(R.string.ID_MemoryFull), 0).show();
		}
	}
    
    /**
     * Saves several files in one task with one progress bar over videoSize bytes. For each index
     * below videofilecount it first pages in more entries when the index passes the loaded list,
     * then reads name and URI from the tab's download list and streams that file. Names outside
     * the folder are skipped rather than ending the batch.
     */
    public void downLoadSelectionFiles(long videoSize,final int videofilecount){
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File dirFile = new File(IMAGEPATH);
            if (!dirFile.exists()) { 
                dirFile.mkdirs();
            }
            
            File path = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.getPath());
            long blocSize = statfs.getBlockSize();
            long availaBlock = statfs.getAvailableBlocks();
            // maxSize is the byte total of the whole selection and downLoadData is reset once, so
            // the bar rises across all files.
            maxSize = videoSize;
            if((blocSize * availaBlock) > maxSize){
                
                mDownLoadVideo = new SmartPhoneAsyncTask<Void, Void, Void>(this, false, false) {

                    @Override
                    protected Void doInBackground(Void result) throws ConnectionException, ResponseException,
                            InvalidNetworkException {
                        if (timer != null) {
                            timer.cancel();
                        }
                        downLoadData = 0;
                        Log.i("ModaLog", "downLoadSelectionFiles videofilecount:"+videofilecount+",albumStatus:"+albumStatus);
                        for (int i = 0; i < videofilecount; i++) {
                            if (albumStatus == 1) {
                                // load the next page of videos when the selection reaches past the loaded list
                                if ((i + 1) > mVideoList.size()) {
                                    int from,end;
                                    // Requests the page after the loaded entries, e.g. 10 loaded
                                    // gives 11 to 16.
                                    from = mVideoList.size() + 1;
                                    end = mVideoList.size() + loadData + 1;
                                    mVideoInfo = mCameraService.getVideoList(from, end);
                                    Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",start:"+from+",end:"+end+",mVideoInfo:"+mVideoInfo);
                                    if (mVideoInfo == null) {
                                        return null;
                                    }
                                    mRefreshVideoList.clear();
                                    mVideoTotal = mVideoInfo.getTotalVideo();
                                    if (mVideoInfo.getTotalVideo() > 0) {
                                        mRefreshVideoList = mVideoInfo.getVideoList();
                                        mVideoList.addAll(mRefreshVideoList);
                                    }
                                    
                                    Log.i("ModaLog", "downLoadSelectionFiles index:"+i+",mRefreshVideoList:"+mRefreshVideoList);
                                    Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",mVideoList:"+mVideoList);
                                }
                                videoUrl = mVideDownLoadList.get(i).getUri();
                                fileName = mVideDownLoadList.get(i).getName();
                                Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",videofilecount:"+videofilecount+",videoUrl:"+videoUrl+",fileName:"+fileName+",mVideDownLoadList.size():"+mVideDownLoadList.size());
                            }
                            else if (albumStatus == 3) {
                                if ((i + 1) > mCarVideoList.size()) {
                                    int start,end;
                                    start = mCarVideoList.size() + 1;
                                    end = mCarVideoList.size() + loadData + 1;
                                    mCarVideoInfo = mCameraService.getCarVideoList(start, end);
                                    if (mCarVideoInfo == null) {
                                        return null;
                                    }
                                    mRefreshCarVideoList.clear();
                                    mCarVideoTotal = mCarVideoInfo.getTotalVideo();
                                    if (mCarVideoInfo.getTotalVideo() > 0) {
                                        mRefreshCarVideoList = mCarVideoInfo.getVideoList();
                                        mCarVideoList.addAll(mRefreshCarVideoList);
                                    }
                                }
                                videoUrl = mCarVideoDownLoadList.get(i).getUri();
                                fileName = mCarVideoDownLoadList.get(i).getName();
                                Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",videofilecount:"+videofilecount+",videoUrl:"+videoUrl+",fileName:"+fileName+",mCarVideoDownLoadList.size():"+mCarVideoDownLoadList.size());
                            }
                            
                            // Cancel is honoured between files, not in the middle of one.
                            if (isCancelled()) {
                                Log.e("ModaLog", "downLoadSelectionFiles isCancelled() !!!");
                                return null;
                            }
                            
                            if (!isInsideFolder(IMAGEPATH, fileName)) {
                                Log.e("ModaLog", "downLoadSelectionFiles skip fileName:"+fileName);
                                continue;
                            }
                            
                            String downLoadUrl = ApiConstant.SP_DOMAIN+videoUrl;
                            mSmartphoneHttpClient = new SmartphoneHttpClient(downLoadUrl, AlbumActivity.this, true, true,
                                    null);
                                mSmartphoneHttpClient.setOnDownLoadListener2(AlbumActivity.this);
                            
                            try {
                                Log.i("ModaLog", "downLoadSelectionFiles mSmartphoneHttpClient.getFile:"+IMAGEPATH+fileName);
                                mSmartphoneHttpClient.getFile(IMAGEPATH+fileName);
                            } catch (ConnectionException e) {
                                throw e;
                            } catch (InvalidNetworkException e) {
                                throw e;
                            }
                        }
                        return null;
                    }

                    @Override
                    protected boolean handleException(Exception ex) {
                        endFailedDownload();
                        return super.handleException(ex);
                    }

                    // On success each checked entry of the shown tab is passed to the media
                    // scanner by its name under IMAGEPATH.
                    @Override
                    protected void doOnSuccess(Void result) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        
                        if (handler == null) {
                            handler = new Handler();
                        }
                        timer = new Timer();
                        setTimerTask(1);
                        if (mCameraList != null && mCameraList.size() > 0) {
                            setTimerTask(5);
                        }
                        MyToast
                                .makeText(AlbumActivity.this,
                                        getString(R.string.ID_FileSaveOK) + "\n(" + IMAGEPATH + ")", Toast.LENGTH_LONG)
                                .show();
                        
                        if (albumStatus == 1) {
                            for (int i = 0; i < mVideoList.size(); i++) {
                                if (mVideoList.get(i).getVideoChecked()) {
                                    fileName = mVideoList.get(i).getName();
                                    updateGallery(IMAGEPATH+fileName);
                                    Log.i("ModaLog", "downLoadSelectionFiles updateGallery VideoList index:"+i+",fileName:"+fileName);
                                }
                            }
                        }
                        else if (albumStatus == 3) {
                            for (int i = 0; i < mCarVideoList.size(); i++) {
                                if (mCarVideoList.get(i).getVideoChecked()) {
                                    fileName = mCarVideoList.get(i).getName();
                                    updateGallery(IMAGEPATH+fileName);
                                    Log.i("ModaLog", "downLoadSelectionFiles updateGallery CarVideoList index:"+i+",fileName:"+fileName);
                                }
                            }
                        }
                    }
                };
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgressDialog.setMax(100);
                mProgressDialog.setButton(getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDownLoadVideo != null) {
                            mDownLoadVideo.cancel(true);
                        }
                        if (mSmartphoneHttpClient != null) {
                            mSmartphoneHttpClient.closeHttpClient();
                        }
                        
                        timer = new Timer();
                        setTimerTask(1);
                    }
                });
                mProgressDialog.setCancelable(false);
                
                mProgressDialog.show();
                mDownLoadVideo.execute();
                
            }else{
                MyToast.makeText(this, getString(R.string.ID_MemoryFull), Toast.LENGTH_SHORT).show(); 
            }
                
        } else {
            MyToast.makeText(this, getString(R.string.ID_NoSDCard), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the camera to delete the files in fileToken, a string of File-tagged URIs. A token
     * equal to the last one sent is ignored. The file-count poll stops during the request and, on
     * success or failure, restarts with no delay, so the list reflects the deletion within a
     * second.
     */
    public void deleteLists(final String fileToken,final int type){
        fileToken_temp = fileToken;
        if (!(fileToken_temp2.equals(fileToken))) {
            mAlbumDeleteFileTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,true) {

                @Override
                protected BaseResponse doInBackground(Void result) throws ConnectionException, ResponseException,
                        InvalidNetworkException {
                    
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // Closing canLoadTotalFile keeps an already queued tick from starting
                    // GetTotalFileNumber while the delete runs.
                    canLoadTotalFile = false;
                    // Marks this token as sent; GetTotalFileNumber clears the mark when the shown
                    // tab counts one file.
                    fileToken_temp2 = fileToken_temp;
                    String par = fileToken;
                    mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.DELETE, par);
                    return mBaseResponse;
                }

                @Override
                protected void doOnSuccess(BaseResponse result) {
                    Log.d("ModaLog", "mDeleteLinearLayout deleteLists doOnSuccess result:"+result+",canLoadTotalFile:"+canLoadTotalFile);
                    // On OK, select-all mode ends and the selection bar is hidden.
                    if (result.getResultStatus().equals("OK")) {
                        if (timer == null) {
                            timer = new Timer();
                        }
                        setTimerTask(1,0,1000);
                        
                        canLoadTotalFile = true;
                        if (mSmartphoneApplication.getAlbumSelectAllFlag()) {
                            mSmartphoneApplication.setAlbumSelectAllFlag(false);
                            mAlbumConfirmLinearLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                protected boolean handleException(Exception ex) {
                    if (timer == null) {
                        timer = new Timer();
                    }
                    setTimerTask(1,0,1000);
                    canLoadTotalFile = true;
                    Log.d("ModaLog", "mDeleteLinearLayout deleteLists handleException ex:"+ex+",canLoadTotalFile:"+canLoadTotalFile);
                    return super.handleException(ex);
                }
            };
            mAlbumDeleteFileTask.execute();
        } 
    }
    
    /**
     * Single-file delete: wraps fileToken in File tags itself and shares the duplicate check with
     * deleteLists, but leaves the poll timer alone.
     */
    public void deleteList(final String fileToken,final int type,final int position){
        fileToken_temp = fileToken;
        if (!(fileToken_temp2.equals(fileToken))) {
            mAlbumDeleteFileTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,true) {

                @Override
                protected BaseResponse doInBackground(Void result) throws ConnectionException, ResponseException,
                        InvalidNetworkException {
                    fileToken_temp2 = fileToken_temp;
                    String par = "<File>"+fileToken+"</File>";
                    mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.DELETE, par);
                    return mBaseResponse;
                }

                @Override
                protected void doOnSuccess(BaseResponse result) {
                    result.getResultStatus().equals("OK");
                }
            };
            mAlbumDeleteFileTask.execute();
        } 
    }
    
    /**
     * Resolves base and base plus name to canonical paths and accepts the name only when the
     * result lies under the base. With base /sd/DCIM/M/, the name a.mp4 gives /sd/DCIM/M/a.mp4 and
     * passes, while ../b.mp4 gives /sd/DCIM/b.mp4 and fails. Null, empty and unresolvable names
     * fail.
     */
    private static boolean isInsideFolder(String baseDir, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + name).getCanonicalPath();
            // The separator is added before the prefix test so that a sibling folder such as M2
            // does not pass as inside M.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

	/**
	 * Sends a media scanner broadcast for the saved file so that gallery apps list it.
	 */
	public void updateGallery(String file) {
		File f = new File(file);
		Uri contentUri = Uri.fromFile(f);
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
		this.sendBroadcast(mediaScanIntent);
	}
    
    /**
     * Ends a download that failed: its progress dialog goes and the file-count poll starts again.
     */
    private void endFailedDownload() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Cancelling first keeps two timers from polling at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        setTimerTask(1);
    }

    /**
     * Counts a failed thumbnail fetch against the listed video of that name. True once it has
     * failed more than 3 times; the fail counts are then dropped.
     */
    private boolean countThumbnailFailure(List<Video> videos, Video video) {
        // Scans from the end and counts a failure for every entry with the same name. A null
        // array, or an index beyond the array because the list grew after allocation, counts
        // nothing.
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (thumbnailGetBitmapFailCount != null && i < thumbnailGetBitmapFailCount.length
                    && videos.get(i).getName().equals(video.getName())) {
                thumbnailGetBitmapFailCount[i]++;
                if (thumbnailGetBitmapFailCount[i] > 3) {
                    thumbnailGetBitmapFailCount = null;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Schedules the tick for poll sid every second after one second: 1 on timer, 2 on
     * cameraStatusTimer, 5 on cameraStatus4in1Timer; other values do nothing. The matching timer
     * must be non-null and not cancelled, since java.util.Timer throws IllegalStateException
     * otherwise.
     */
    private void setTimerTask(int sid) {
        if (sid == 1) {
            timer.schedule(new TimerTask() {
                public void run() {
                    // Runs on the timer thread, so it only posts the code to the UI-thread
                    // handler.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
        } else if(sid == 2){
            cameraStatusTimer.schedule(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
        }else if(sid == 5){
            cameraStatus4in1Timer.schedule(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 5;
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
        }
    }
    
    /**
     * Same ticks with a caller-chosen delay and period; the delete callbacks use no delay and one
     * second.
     */
    private void setTimerTask(int sid,int delayTime,int periodTime) {
        if (sid == 1) {
            timer.schedule(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, delayTime, periodTime);
        } else if(sid == 2){
            cameraStatusTimer.schedule(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }, delayTime, periodTime);
        } else if(sid == 5){
            cameraStatus4in1Timer.schedule(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 5;
                    handler.sendMessage(message);
                }
            }, delayTime, periodTime);
        }
    }

    
    /**
     * Builds the handler that turns ticks into tasks on the UI thread. A tick is dropped while the
     * matching gate is closed, so a slow request is not stacked behind new ones.
     */
    private void setCameraView() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (canLoadTotalFile) {
                            mGetCameraFileTask = new GetTotalFileNumber(AlbumActivity.this);
                            mGetCameraFileTask.execute();
                        }
                        break;
                    case 2:
                            if(loadCameraStatu){
                                mGetCameraStatus = new GetCameraStatus(AlbumActivity.this);
                                mGetCameraStatus.execute();
                            }
                        break;
                    case 5:
                        if(loadCameraStatu4in1){
                            mGetCameraStatus4in1 = new GetCameraStatus4in1(AlbumActivity.this);
                            mGetCameraStatus4in1.execute();
                        }
                    break;
                }
            }
        };
    }
	
	/**
	 * Highlights the camera video tab. When nothing is loaded, the count is zero, no change is
	 * pending and the first load is over, the other lists are hidden without showing the video
	 * list; otherwise only the video list is shown and the change flag is consumed.
	 */
	private void setVideoView() {
		Log.e("ModaLog", "AlbumActivity setVideoView mVideoList.size():"+mVideoList.size()+" totalVideo:"+totalVideo+" isVideoChange:"+isVideoChange+" isCarVideoChange:"+isCarVideoChange+" isLodingVideo:"+isLodingVideo);
		if (mVideoList.size() <= 0 && totalVideo <= 0 && isVideoChange == false && isLodingVideo == false) {
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
		}else {
			mVideoListView.setVisibility(View.VISIBLE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			isVideoChange = false;
		}
		mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
		mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_on);
		mVideoText.setTextColor(getResources().getColor(R.color.orange_text));
		mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_on);
		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
		mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
		mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
	}
	
	/**
	 * Highlights the emergency tab and shows either its list or, when it is empty after loading,
	 * the no-record text.
	 */
	private void setCarEmergencyVideoView() {
		if (mCarEmergencyVideoList.size() <= 0 && totalCarEmergencyVideo <= 0  && isCarEmergencyVideoChange == false && isLodingCarEmergencyVideo == false) {
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.VISIBLE);
		}else {
			mCarEmergencyVideoListView.setVisibility(View.VISIBLE);
			mCarVideoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			isCarVideoChange = false;
		}
		mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_on);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.orange_text));
		mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_on);
		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
		mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
		mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);
		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
		mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
		mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
	}
	
	/**
	 * Highlights the car video tab; when empty after loading it hides the other lists, otherwise
	 * only the car list shows.
	 */
	private void setCarVideoView() {
		Log.e("ModaLog", "AlbumActivity setCarVideoView mCarVideoList.size():"+mCarVideoList.size()+" totalCarVideo:"+totalCarVideo+" getTotalFileCnt:"+getTotalFileCnt+" isCarVideoChange:"+isCarVideoChange+" isLodingCarVideo:"+isLodingCarVideo);
		if (mCarVideoList.size() <= 0 && totalCarVideo <= 0 && isCarVideoChange == false && isLodingCarVideo == false) {
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
		}else {
			mCarVideoListView.setVisibility(View.VISIBLE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			isCarVideoChange = false;
		}
		mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_on);
		mCarVideoText.setTextColor(getResources().getColor(R.color.orange_text));
		mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_on);
		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
		mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);
		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
		mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
		mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
	}
	
	/**
	 * Highlights the photo tab. isFirst takes the place of a loading flag here, since it is
	 * cleared after the first photo reply.
	 */
	private void setPhotoView() {
		if (mPhotoList.size() <= 0 && totalPhoto <= 0 && isFirst == false && isPhotoChange == false) {
			mPhotoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.VISIBLE);
		}else {
			mPhotoListView.setVisibility(View.VISIBLE);
			mVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			isPhotoChange = false;
		}
		mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
		mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
		mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);
		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_on);
		mPhotoText.setTextColor(getResources().getColor(R.color.orange_text));
		mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_on);
	}

	/**
	 * Opens the photo dialog: Cancel closes it, Playback opens PhotoActivity with the full photo
	 * URL, and Save converts the size text to bytes and calls downLoad.
	 */
	private void clickPhotoItem(final int index) {
		dialog = new Dialog(AlbumActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_download_video);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		lp.width = (int) DataUtil.dip2px(AlbumActivity.this, 260);
		dialogWindow.setAttributes(lp);
		dialog.show();
		
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setText(getString(R.string.ID_Cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button playVideo = (Button) dialog.findViewById(R.id.play_video);
		playVideo.setText(getString(R.string.ID_Playback));
		playVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Makes the next onResume reopen the photo tab.
				bclickPhotoItemflag = true;
				String url = ApiConstant.SP_DOMAIN + mPhotoList.get(index).getUri();
				if (url != null) {
					Intent intent = new Intent();
					intent.setClass(AlbumActivity.this, PhotoActivity.class);
					intent.putExtra("AlbumContentImageUrl", url);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		Button saveVideo = (Button) dialog.findViewById(R.id.save_video);
		saveVideo.setText(getString(R.string.ID_Save2Mobile));
		saveVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				float photoSize;
				// The size may carry a KB/MB/GB/B suffix; convert it to bytes
				String s = mPhotoList.get(index).getSize();
				// KB, MB and GB are tested before the bare B, which every suffix contains. For
				// example 2.5MB becomes 2.5 x 1048576 = 2621440 bytes, and 300 without a suffix
				// stays 300. Unlike parseSizeInfo, an unparseable number throws
				// NumberFormatException here.
				if (s.contains("KB") || s.contains("MB") || s.contains("GB") || s.contains("B")) {
					if (s.contains("KB")) {
						s = s.replace("KB", "");
						photoSize = Float.parseFloat(s)*1024;
					}else if(s.contains("MB")){
						s = s.replace("MB", "");
						photoSize = Float.parseFloat(s)*1024*1024;
					}else if(s.contains("GB")){
						s = s.replace("GB", "");
						photoSize = Float.parseFloat(s)*1024*1024*1024;
					}else {
						s = s.replace("B", "");
						photoSize = Float.parseFloat(s);
					}
				}else {
					photoSize = Float.parseFloat(s);
				}
				downLoad(mPhotoList.get(index).getUri(),mPhotoList.get(index).getName(),photoSize);
			}
		});
	}
	
	/**
	 * Video item dialog: a Super HD clip gets a warning; otherwise play or save, where saving is
	 * refused with an alert when the converted size exceeds the free bytes measured when the
	 * dialog opened.
	 */
	private void clickVideoItem(final int index) {
		if(isSuperHD(mVideoList.get(index).getResolution())){
			ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_MobileMayNotSupportSuperHD), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}else {
			dialog = new Dialog(AlbumActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.item_download_video);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
			lp.width = (int) DataUtil.dip2px(AlbumActivity.this, 260);
			dialogWindow.setAttributes(lp);
			dialog.show();
			// Free bytes are measured once when the dialog opens and captured for the Save button.
			final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  
			final long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();  
			final long megAvailable = bytesAvailable / (1024 * 1024);  
			Log.i("ModaLog","Debuglog: clickVideoItem index="+index+" VideoSize="+mVideoList.get(index).getSize());
			Log.i("ModaLog","Debuglog: Available MB : " + megAvailable + " bytesAvailable="+bytesAvailable);
			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			cancel.setText(getString(R.string.ID_Cancel));
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button playVideo = (Button) dialog.findViewById(R.id.play_video);
			playVideo.setText(getString(R.string.ID_Playback));
			playVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == viewVideoFooter) {
					}else {
						Intent it = new Intent();
						it.setClass(AlbumActivity.this, VideoActivity.class);
						it.putExtra("Url", mVideoList.get(index).getUri());
						startActivity(it);
					}
					dialog.dismiss();
				}
			});
			Button saveVideo = (Button) dialog.findViewById(R.id.save_video);
			saveVideo.setText(getString(R.string.ID_Save2Mobile));
			saveVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					float videoSize;
					String s = mVideoList.get(index).getSize();
					if (s.contains("KB") || s.contains("MB") || s.contains("GB") || s.contains("B")) {
						if (s.contains("KB")) {
							s = s.replace("KB", "");
							videoSize = Float.parseFloat(s)*1024;
						}else if(s.contains("MB")){
							s = s.replace("MB", "");
							videoSize = Float.parseFloat(s)*1024*1024;
						}else if(s.contains("GB")){
							s = s.replace("GB", "");
							videoSize = Float.parseFloat(s)*1024*1024*1024;
						}else {
							s = s.replace("B", "");
							videoSize = Float.parseFloat(s);
						}
					}else {
						videoSize = Float.parseFloat(s);
					}
					// Refuses when free space is smaller than the file; downLoad checks again
					// before streaming.
					if(bytesAvailable < videoSize){
						ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_NotEnoughStorage), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					}else {
						downLoad(mVideoList.get(index).getUri(),mVideoList.get(index).getName(),videoSize);
					}
				}
			});
		}
	}
	
	/**
	 * Emergency item dialog, with the same steps as for camera videos but without the Super HD
	 * check.
	 */
	private void clickCarEmergencyVideoItem(final int index) {
		dialog = new Dialog(AlbumActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_download_video);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		lp.width = (int) DataUtil.dip2px(AlbumActivity.this, 260);
		dialogWindow.setAttributes(lp);
		dialog.show();
		final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  
		final long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();  
		final long megAvailable = bytesAvailable / (1024 * 1024);  
		Log.i("ModaLog","Debuglog: clickCarEmergencyVideoItem index="+index+" VideoSize="+mCarEmergencyVideoList.get(index).getSize());
		Log.i("ModaLog","Debuglog: Available MB : " + megAvailable + " bytesAvailable="+bytesAvailable);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setText(getString(R.string.ID_Cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button playVideo = (Button) dialog.findViewById(R.id.play_video);
		playVideo.setText(getString(R.string.ID_Playback));
		playVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == viewCarEmergencyVideoFooter) {
				}else {
					Intent it = new Intent();
					it.setClass(AlbumActivity.this, VideoActivity.class);
					it.putExtra("Url", mCarEmergencyVideoList.get(index).getUri());
					startActivity(it);
				}
				dialog.dismiss();
			}
		});
		Button saveVideo = (Button) dialog.findViewById(R.id.save_video);
		saveVideo.setText(getString(R.string.ID_Save2Mobile));
		saveVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				float videoSize;
				String s = mCarEmergencyVideoList.get(index).getSize();
				if (s.contains("KB") || s.contains("MB") || s.contains("GB") || s.contains("B")) {
					if (s.contains("KB")) {
						s = s.replace("KB", "");
						videoSize = Float.parseFloat(s)*1024;
					}else if(s.contains("MB")){
						s = s.replace("MB", "");
						videoSize = Float.parseFloat(s)*1024*1024;
					}else if(s.contains("GB")){
						s = s.replace("GB", "");
						videoSize = Float.parseFloat(s)*1024*1024*1024;
					}else {
						s = s.replace("B", "");
						videoSize = Float.parseFloat(s);
					}
				}else {
					videoSize = Float.parseFloat(s);
				}
				if(bytesAvailable < videoSize){
					ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_NotEnoughStorage), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				}else {
					downLoad(mCarEmergencyVideoList.get(index).getUri(),mCarEmergencyVideoList.get(index).getName(),videoSize);
				}
			}
		});
	}

    /**
     * Car video item dialog, with the same steps as clickVideoItem applied to the car list.
     */
    private void clickCarVideoItem(final int index) {
        if (isSuperHD(mCarVideoList.get(index).getResolution())) {
            ItemUtil.showAlert(this, getString(R.string.ID_MobileMayNotSupportSuperHD),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        } else {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.item_download_video);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
            lp.width = (int) DataUtil.dip2px(this, 260); // 寬度
            dialogWindow.setAttributes(lp);
            dialog.show();

            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // 获得可用的block数目
            long blockAvailable = stat.getAvailableBlocks();
            // 获得每个block的大小
            long blockSize = stat.getBlockSize();
            // 可用的总字节数目
            final long bytesAvailable = blockAvailable * blockSize;
            // 把字节数目转化成MB
            long megAvailable = bytesAvailable / (1024 * 1024);

            Log.i("ModaLog", "Debuglog: clickCarVideoItem index=" +index+ " VideoSize=" +mCarVideoList.get(index).getSize());
            Log.i("ModaLog", "Debuglog: Available MB : " + megAvailable + " bytesAvailable=" +bytesAvailable);

            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            cancel.setText(getString(R.string.ID_Cancel));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button playVideo = (Button) dialog.findViewById(R.id.play_video);
            playVideo.setText(getString(R.string.ID_Playback));
            playVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != viewCarVideoFooter) {
                        Intent it = new Intent();
                        it.setClass(AlbumActivity.this, VideoActivity.class);
                        it.putExtra("Url", mCarVideoList.get(index).getUri());
                        startActivity(it);
                    }
                    dialog.dismiss();
                }
            });

            Button saveVideo = (Button) dialog.findViewById(R.id.save_video);
            saveVideo.setText(getString(R.string.ID_Save2Mobile));
            saveVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    String s = mCarVideoList.get(index).getSize();
                    float videoSize = 0;
                    if (s.contains("KB") || s.contains("MB") || s.contains("GB") || s.contains("B")) {
                        if (s.contains("KB")) {
                            String size = s.replace("KB", "");
                            videoSize = Float.parseFloat(size) * 1024;
                        } else if (s.contains("MB")) {
                            String size = s.replace("MB", "");
                            videoSize = Float.parseFloat(size) * 1024 * 1024;
                        } else if (s.contains("GB")) {
                            String size = s.replace("GB", "");
                            videoSize = Float.parseFloat(size) * 1024 * 1024 * 1024;
                        } else {
                            String size = s.replace("B", "");
                            videoSize = Float.parseFloat(size);
                        }
                    } else {
                        videoSize = Float.parseFloat(s);
                    }

                    if (bytesAvailable < videoSize) {
                        ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_NotEnoughStorage), //未有足夠的空間
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    } else {
                        downLoad(mCarVideoList.get(index).getUri(),
                                mCarVideoList.get(index).getName(), videoSize);
                    }
                }
            });
        }
    }

    /**
     * Sends a remote control action with an empty parameter. When mAction is LOGOUT, an OK reply
     * or any exception both tear the session down: application logout, HTTP count reset, FIRSTRUN
     * set in SETTING_INFO, background service and datagram socket stopped, and the direct access
     * point left in DIRECT mode.
     */
    private void remoteControl(final Constants.RemoteControlAction action) {
        mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

            @Override
            protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                mBaseResponse = mCameraService.remoteControl(action, "");
                return mBaseResponse;
            }

            @Override
            protected boolean handleException(Exception ex) {
                // Branches on the field mAction, which callers set before calling, not on the
                // parameter.
                if(mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
                    // From the camera-list path: clear-top start of the camera list, then this and
                    // the main activity finish.
                    if (toCameraCloudNScanListActivityflag == true) {
                        toCameraCloudNScanListActivityflag = false;
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();

                        SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();

                        // stop service
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();

                        // back to previous activity
                        finish();
                        if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                            CameraCloudNScanListActivity.exitConnectOrigAP();
                        }

                        Intent in = new Intent();
                        in.setClass(AlbumActivity.this, CameraCloudNScanListActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mPhoneMainActivity.startActivity(in);
                        AlbumActivity.this.finish();
                        mPhoneMainActivity.finish();
                    } else {
                        // Otherwise: home screen, then System.exit ends the process.
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();

                        SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();

                        // stop service
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();

                        // back to previous activity
                        finish();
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
                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
                // A reply other than OK changes nothing.
                if (result.getResultStatus().equals("OK")) {
                    if(mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
                        if (toCameraCloudNScanListActivityflag == true) {
                            toCameraCloudNScanListActivityflag = false;
                            mSmartphoneApplication.logout();
                            mCameraService.resetHttpCount();

                            SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                            settings.edit().putBoolean("FIRSTRUN", true).commit();

                            // stop service
                            mSmartphoneApplication.stopBackgroundService();
                            mCameraService.closeDatagramSocket();

                            // back to previous activity
                            finish();
                            if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                                CameraCloudNScanListActivity.exitConnectOrigAP();
                            }

                            Intent in = new Intent();
                            in.setClass(AlbumActivity.this, CameraCloudNScanListActivity.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mPhoneMainActivity.startActivity(in);
                            AlbumActivity.this.finish();
                            mPhoneMainActivity.finish();
                        } else {
                            mSmartphoneApplication.logout();
                            mCameraService.resetHttpCount();

                            SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                            settings.edit().putBoolean("FIRSTRUN", true).commit();

                            // stop service
                            mSmartphoneApplication.stopBackgroundService();
                            mCameraService.closeDatagramSocket();

                            // back to previous activity
                            finish();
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
            }
        };
        mCameraremote.execute();
    }

    /**
     * Dismisses the cameras in mCameraList from last to first, one request per task:
     * DIRECT_RESTART while two or more remain, LOGOUT for the last. The callbacks start the next
     * round until the list is empty, then log out and leave for the home screen. With three
     * cameras: restart, restart, logout, then teardown.
     */
    private void dismissAllCameras() {
        mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

            @Override
            protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                if (mCameraList.size() >= 2) {
                    mAction = Constants.RemoteControlAction.DIRECT_RESTART;
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
                    String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
                    // The entry is removed before the request, so a failed request still moves on
                    // to the next camera.
                    mCameraList.remove(mCameraList.size() - 1);
                    mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);
                    return mBaseResponse;
                } else if (mCameraList.size() > 0) {
                    mAction = Constants.RemoteControlAction.LOGOUT;
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
                    String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
                    mCameraList.remove(mCameraList.size() - 1);
                    mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);
                    return mBaseResponse;
                } else {
                    // Empty list: a null result, which doOnSuccess treats as the end of the chain.
                    return null;
                }
            }

            // Empty override; the base error-code handling does not run for these requests.
            @Override
            protected void getErrorCode(String errorCode) {
            }

            // For the actions this task uses, failures continue the chain just as successes do and
            // report false; other actions go to the base handler.
            @Override
            protected boolean handleException(Exception ex) {
                boolean b;
                if (mAction.equals( Constants.RemoteControlAction.OFF_4IN1 )) {
                    if (mCameraList.size() > 0) {
                        dismissAllCameras();
                    } else {
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();

                        SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();

                        // stop service
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();

                        // back to previous activity
                        finish();
                        if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                            CameraCloudNScanListActivity.exitConnectOrigAP();
                        }
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        System.exit(0);
                    }
                    b = false;
                } else if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
                    Log.e("ModaLog", "Debuglog: dismissAllCameras handleException DIRECT_RESTART");
                    if (mCameraList.size() > 0) {
                        dismissAllCameras();
                    } else {
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();

                        SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();

                        // stop service
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();

                        // back to previous activity
                        finish();
                        if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                            CameraCloudNScanListActivity.exitConnectOrigAP();
                        }

                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        System.exit(0);
                    }
                    b = false;
                } else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
                    Log.e("ModaLog", "Debuglog: dismissAllCameras handleException LOGOUT");
                    if (mCameraList.size() > 0) {
                        dismissAllCameras();
                    } else {
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();

                        SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();

                        // stop service
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();

                        // back to previous activity
                        finish();
                        if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                            CameraCloudNScanListActivity.exitConnectOrigAP();
                        }

                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        System.exit(0);
                    }
                    b = false;
                } else {
                    b = super.handleException(ex);
                }
                return b;
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
                // Null means the list was already empty: full teardown and exit.
                if (result == null) {
                    mSmartphoneApplication.logout();
                    mCameraService.resetHttpCount();

                    SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                    settings.edit().putBoolean("FIRSTRUN", true).commit();

                    // stop service
                    mSmartphoneApplication.stopBackgroundService();
                    mCameraService.closeDatagramSocket();

                    // back to previous activity
                    finish();
                    if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                        CameraCloudNScanListActivity.exitConnectOrigAP();
                    }

                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    System.exit(0);
                } else if (result.getResultStatus().equals("OK")) {
                    if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
                        Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess DIRECT_RESTART");
                        if (mCameraList.size() > 0) {
                            dismissAllCameras();
                        } else {
                            mSmartphoneApplication.logout();
                            mCameraService.resetHttpCount();

                            SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                            settings.edit().putBoolean("FIRSTRUN", true).commit();

                            // stop service
                            mSmartphoneApplication.stopBackgroundService();
                            mCameraService.closeDatagramSocket();

                            // back to previous activity
                            finish();
                            if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                                CameraCloudNScanListActivity.exitConnectOrigAP();
                            }

                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                            System.exit(0);
                        }
                    } else if (mAction.equals( Constants.RemoteControlAction.LOGOUT )) {
                        Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess LOGOUT");
                        if (mCameraList.size() > 0) {
                            dismissAllCameras();
                        } else {
                            mSmartphoneApplication.logout();
                            mCameraService.resetHttpCount();

                            SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                            settings.edit().putBoolean("FIRSTRUN", true).commit();

                            // stop service
                            mSmartphoneApplication.stopBackgroundService();
                            mCameraService.closeDatagramSocket();

                            // back to previous activity
                            finish();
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
            }
        };
        mDismissCamera.execute();
    }

    /**
     * Back asks whether to exit and Home starts the home screen; both keys are consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitHandle();
            b = true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    
    /**
     * Saves the list when select-all is on, then empties every list so the next resume reloads
     * from page one. It also sets thumbnail stop flags, closes the delete dialog, cancels timers,
     * tasks and any download, unregisters the receiver and releases the wake lock.
     */
    @Override
    protected void onPause() {
        Log.d("ModaLog", "AlbumActivity onPause  mPhotoList.size:" + mPhotoList.size() + " mVideoList.size():"
                + mVideoList.size() + " mCarVideoList.size():" + mCarVideoList.size() + " albumStatus:" + albumStatus);
        // Must run before the clears below, since it copies the list that is about to be cleared.
        checkWhetherSaveList();
        // 清除資料
        mCarVideoList.clear();
        mVideoList.clear();
        mPhotoList.clear();
        mCarEmergencyVideoList.clear();
        getTotalFileCnt = 0;
        // finish所有執行序Stop來源圖片
        cancelCarVideoThum = true;
        // Running thumbnail loops end after their current fetch.
        cancelVideoThum = true;
        cancelPhotoThum = true;
        // 關閉刪除Dioalog
        if (builder != null && dialog_DeleteVideo != null) {
            dialog_DeleteVideo.dismiss();
        }
        // Timers are cancelled and nulled so that onResume creates fresh ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (cameraStatusTimer != null) {
            cameraStatusTimer.cancel();
            cameraStatusTimer = null;
        }
        if (cameraStatus4in1Timer != null) {
            cameraStatus4in1Timer.cancel();
            cameraStatus4in1Timer = null;
        }
        if (timer_disableNoFile != null) {
            timer_disableNoFile.cancel();
            timer_disableNoFile = null;
        }
        if (mGetCameraFileTask != null) {
            mGetCameraFileTask.cancel(true);
            mGetCameraFileTask = null;
        }
        if (mGetCameraStatus != null) {
            mGetCameraStatus.cancel(true);
            mGetCameraStatus = null;
        }
        if (mGetCameraStatus4in1 != null) {
            mGetCameraStatus4in1.cancel(true);
            mGetCameraStatus4in1 = null;
        }
        if (mGetPhotoThumImageTask != null) {
            mGetPhotoThumImageTask.cancel(true);
            mGetPhotoThumImageTask = null;
        }
        if (mGetVideoThumImageTask != null) {
            mGetVideoThumImageTask.cancel(true);
            mGetVideoThumImageTask = null;
        }
        if (mGetCarVideoThumImageTask != null) {
            mGetCarVideoThumImageTask.cancel(true);
            mGetCarVideoThumImageTask = null;
        }
        if (mAlbumVideoTask != null) {
            mAlbumVideoTask.cancel(true);
            mAlbumVideoTask = null;
        }
        if (mAlbumCarVideoTask != null) {
            mAlbumCarVideoTask.cancel(true);
            mAlbumCarVideoTask = null;
        }
        if (mAlbumPhotoTask != null) {
            mAlbumPhotoTask.cancel(true);
            mAlbumPhotoTask = null;
        }
        // Pairs with the registration in onResume.
        if (ChangeTabReceiver != null) {
            unregisterReceiver(ChangeTabReceiver);
        }
        // A running download is cancelled and its dialog closed, so onResume starts the file-count
        // timer again.
        if (mDownLoadVideo != null) {
            mDownLoadVideo.cancel(true);
            mDownLoadVideo = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        releaseWakeLock();
        super.onPause();
    }

    
    /**
     * Asks whether to exit. The dialog cannot be cancelled and swallows Back; OK cancels thumbnail
     * tasks, recycles every bitmap, empties the lists, and then either dismisses each camera of
     * the list or logs out.
     */
    private void exitHandle() {
        Locale l = Locale.getDefault();
        String str_Lanuage = l.getLanguage();
        dialog = new Dialog(AlbumActivity.this);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        String str_AppName = mSmartphoneApplication.getAppName();
        // The message is formatted with the application name.
        String sTitle = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.item_message_dialog);

        lp.width = (int) (DataUtil.dip2px(AlbumActivity.this, 280));
        lp.y = (int) (DataUtil.dip2px(AlbumActivity.this, 20));
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.show();

        TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
        TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
        mtext.setText(sTitle);
        Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
        Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                if (mGetPhotoThumImageTask != null) {
                    mGetPhotoThumImageTask.cancel(true);
                    mGetPhotoThumImageTask = null;
                }
                if (mGetVideoThumImageTask != null) {
                    mGetVideoThumImageTask.cancel(true);
                    mGetVideoThumImageTask = null;
                }
                if (mGetCarVideoThumImageTask != null) {
                    mGetCarVideoThumImageTask.cancel(true);
                    mGetCarVideoThumImageTask = null;
                }

                // Bitmaps are recycled before the lists are cleared, skipping ones already
                // recycled, so their memory is freed at once.
                for (int i = 0; i < mVideoList.size(); i++) {
                    if (mVideoList.get(i).getBitmap() != null && mVideoList.get(i).getBitmap().isRecycled() == false) {
                        mVideoList.get(i).getBitmap().recycle();
                        mVideoList.get(i).setBitmap(null);
                    }
                }
                mVideoList.clear();
                mVideoAdapter.notifyDataSetChanged();

                for (int i = 0; i < mCarVideoList.size(); i++) {
                    if (mCarVideoList.get(i).getBitmap() != null && mCarVideoList.get(i).getBitmap().isRecycled() == false) {
                        mCarVideoList.get(i).getBitmap().recycle();
                        mCarVideoList.get(i).setBitmap(null);
                    }
                }
                mCarVideoList.clear();
                mCarVideoAdapter.notifyDataSetChanged();

                for (int i = 0; i < mPhotoList.size(); i++) {
                    if (mPhotoList.get(i).getPhotoBitmap() != null && mPhotoList.get(i).getPhotoBitmap().isRecycled() == false) {
                        mPhotoList.get(i).getPhotoBitmap().recycle();
                        mPhotoList.get(i).setPhotoBitmap(null);
                    }
                }
                mPhotoList.clear();
                mPhotoAdapter.notifyDataSetChanged();

                for (int i = 0; i < mRefreshVideoList.size(); i++) {
                    if (mRefreshVideoList.get(i).getBitmap() != null && mRefreshVideoList.get(i).getBitmap().isRecycled() == false) {
                        mRefreshVideoList.get(i).getBitmap().recycle();
                        mRefreshVideoList.get(i).setBitmap(null);
                    }
                }
                mRefreshVideoList.clear();
                for (int i = 0; i < mRefreshCarVideoList.size(); i++) {
                    if (mRefreshCarVideoList.get(i).getBitmap() != null && mRefreshCarVideoList.get(i).getBitmap().isRecycled() == false) {
                        mRefreshCarVideoList.get(i).getBitmap().recycle();
                        mRefreshCarVideoList.get(i).setBitmap(null);
                    }
                }
                mRefreshCarVideoList.clear();
                for (int i = 0; i < mRefrashPhotoList.size(); i++) {
                    if (mRefrashPhotoList.get(i).getPhotoBitmap() != null && mRefrashPhotoList.get(i).getPhotoBitmap().isRecycled() == false) {
                        mRefrashPhotoList.get(i).getPhotoBitmap().recycle();
                        mRefrashPhotoList.get(i).setPhotoBitmap(null);
                    }
                }
                mRefrashPhotoList.clear();

                // With a camera list, the file-count and status polls are stopped before
                // dismissing cameras.
                if(mCameraList != null && mCameraList.size() > 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (mGetCameraFileTask != null) {
                        mGetCameraFileTask.cancel(true);
                        mGetCameraFileTask = null;
                    }
                    if (mGetCameraStatus4in1 != null) {
                        mGetCameraStatus4in1.cancel(true);
                        mGetCameraStatus4in1 = null;
                    }
                    dismissAllCameras();
                } else {
                    // Without a camera list, a single logout ends the session and goes to the home
                    // screen.
                    mAction = Constants.RemoteControlAction.LOGOUT;
                    remoteControl(mAction);
                }

            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is swallowed so that only the buttons close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    
    /**
     * Shows the camera video list and styles the tab headers without loading data; sets
     * albumStatus to 1.
     */
    private void defaultVideolayoutSetting() {
        albumStatus = 1;
        mVideoListView.setVisibility(View.VISIBLE);
        mCarVideoListView.setVisibility(View.GONE);
        mCarEmergencyVideoListView.setVisibility(View.GONE);
        mPhotoListView.setVisibility(View.GONE);
        mNoRecord.setVisibility(View.GONE);
        // TAB1
        mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_on);
        mVideoText.setTextColor(getResources().getColor(R.color.orange_text));
        mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_on);
        // TAB2
        mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
        mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
        // TAB3
        mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
        mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
        // TAB4
        mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
        mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
        mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
    }

    /**
     * Car video counterpart, setting albumStatus to 3.
     */
    private void defaultCarVideolayoutSetting() {
        albumStatus = 3;
        mVideoListView.setVisibility(View.GONE);
        mCarEmergencyVideoListView.setVisibility(View.GONE);
        mCarVideoListView.setVisibility(View.VISIBLE);
        mPhotoListView.setVisibility(View.GONE);
        mNoRecord.setVisibility(View.GONE);
        // TAB1
        mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
        mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);
        // TAB2
        mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
        mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
        // TAB3
        mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_on);
        mCarVideoText.setTextColor(getResources().getColor(R.color.orange_text));
        mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_on);
        // TAB4
        mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
        mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
        mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
    }

    /**
     * Emergency counterpart, setting albumStatus to 4; onResume uses it.
     */
    private void defaultCarEmergencylayoutSetting() {
        albumStatus = 4;
        mVideoListView.setVisibility(View.GONE);
        mCarEmergencyVideoListView.setVisibility(View.VISIBLE);
        mCarVideoListView.setVisibility(View.GONE);
        mPhotoListView.setVisibility(View.GONE);
        mNoRecord.setVisibility(View.GONE);
        // TAB1
        mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
        mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);
        // TAB2
        mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_on);
        mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.orange_text));
        mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_on);
        // TAB3
        mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
        mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
        // TAB4
        mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
        mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
        mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
    }

    /**
     * Photo counterpart, setting albumStatus to 2; onResume uses it.
     */
    private void defaultPhotolayoutSetting() {
        albumStatus = 2;
        mPhotoListView.setVisibility(View.VISIBLE);
        mCarVideoListView.setVisibility(View.GONE);
        mVideoListView.setVisibility(View.GONE);
        mNoRecord.setVisibility(View.GONE);
        // TAB1
        mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
        mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);
        // TAB2
        mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
        mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
        // TAB3
        mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
        mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
        // TAB4
        mPhotoImage.setImageResource(R.drawable.ico_tab_photo_on);
        mPhotoText.setTextColor(getResources().getColor(R.color.orange_text));
        mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_on);
    }

    /**
     * Releases and forgets the wake lock, so a second call does nothing.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Logs out through remoteControl and marks the camera list as the destination; the flag is set
     * just after the request starts and is read in its callbacks.
     */
    void toCameraCloudNScanListActivity() {
        mAction = Constants.RemoteControlAction.LOGOUT;
        remoteControl(mAction);
        toCameraCloudNScanListActivityflag = true;
    }

    // Returns true on the second back press within two seconds
    boolean checkIfBackHomePage() {
        // Presses at 0 s and 1.5 s give true on the second; a press 3 s after the window start
        // begins a new window with a count of one.
        boolean bIfBackHomePage = false;

        if( (System.currentTimeMillis() - nStartClickBackTime) < 2000 ) {
            nCountClickBack++;
            if(nCountClickBack >=2) {
                bIfBackHomePage = true;
                Log.d("ModaLog", "AlbumActivity checkIfBackHomePage nCountClickBack:"+nCountClickBack);
                nCountClickBack = 0;
            } else {
                bIfBackHomePage = false;
            }
        } else {
            // Outside the window: this press starts a new one.
            nStartClickBackTime = System.currentTimeMillis();
            nCountClickBack = 1;
            Log.i("ModaLog", "AlbumActivity checkIfBackHomePage nCountClickBack:"+nCountClickBack);
            bIfBackHomePage = false;
        }
        return bIfBackHomePage;
    }

    /**
     * Car video tab switch without the selection-mode test, used by onResume. It clears both video
     * lists, re-adds the footer, resets the grace count and page starts, and shows the car tab;
     * the next file-count reply loads page one.
     */
    void mCarVideoLinearLayoutUIAction() {

        mCarVideoStart = 1;
        mVideoStart = 1;

        mNoRecord.setVisibility(View.GONE);
        mCarVideoListView.setVisibility(View.VISIBLE);
        mVideoList.clear();
        mCarVideoList.clear();
        mCarVideoAdapter.notifyDataSetChanged();
        if (mCarVideoListView.getFooterViewsCount() == 0) {
            mCarVideoListView.addFooterView(viewCarVideoFooter);

            Log.e("ModaLog", "AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");

        }
        getTotalFileCnt = 0;
        albumStatus = 3;

        mCarVideoListView.setSelection(0);

        setCarVideoView();
        Log.i("ModaLog", "AlbumActivity mCarVideoLinearLayoutUIAction !!! ");
    }
	
	/**
	 * Resets the video list state and reloads the video view.
	 */
	void mVideoLinearLayoutUIAction() {

		// Initial Start Index
		mCarVideoStart = 1;
		mVideoStart = 1;
		mNoRecord.setVisibility(View.GONE);
		mVideoListView.setVisibility(View.VISIBLE);
		
		// Empty lists make the next unchanged file-count reply request page one.
		mVideoList.clear();
		mCarVideoList.clear();
		mVideoAdapter.notifyDataSetChanged();

		if(mVideoListView.getFooterViewsCount() == 0) {
			mVideoListView.addFooterView(viewVideoFooter);
			Log.e("ModaLog", "AlbumActivity mVideoLinearLayout VideoListView.addFooterView!");
		}

		getTotalFileCnt = 0;

		albumStatus = 1;
		mVideoListView.setSelection(0);
		setVideoView();
		
		Log.i("ModaLog", "AlbumActivity mVideoLinearLayoutUIAction !!! ");
	}

	/**
	 * Check if a "WxH" resolution is SuperHD (both sides above 1080)
	 */
	boolean isSuperHD(String resolution) {
		if (resolution == null)
			return false;
		// Splits at the first x: 1920x1080 gives a height of 1080, not above 1080, so false, while
		// 1440x1440 gives true. A string without x is false, and non-numeric sides throw
		// NumberFormatException.
		int xIndex = resolution.indexOf("x");
		if (xIndex == -1)
			return false;
		String strW = resolution.substring(0, xIndex);
		String strH = resolution.substring(xIndex + 1, resolution.length());
		int W = Integer.valueOf(strW);
		int H = Integer.valueOf(strH);
		if (W > 1080 && H > 1080) {
			return true;
		}
		return false;
	}

	/**
	 * 顯示影片刪除的對話盒並執行
	 */
	public void deleteSelectFileDilog(final String fileUri) {
		// OK sits in the negative slot and Cancel in the positive one; OK sends the whole body to
		// deleteLists. The shown dialog is kept in dialog_DeleteVideo so that onPause can dismiss
		// it.
		String message = getString(R.string.ID_AskDeleteVideo);
		builder = new AlertDialog.Builder(this);
		builder.setMessage(message)			
			.setNegativeButton((getString(R.string.ID_OK)),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						deleteLists(fileUri,0);
					}
				})
			.setPositiveButton(getString(R.string.ID_Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						dialog_DeleteVideo = null;
					}
				}).create();
		builder.setCancelable(false);
		dialog_DeleteVideo = builder.show();	
	}
	
	/**
	 * Select-all pressed look; the select-all button is replaced by deselect-all.
	 */
	public void showSelectAllLayout(){
		mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on_press);
		mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel);
		mDeSelectAllLinearLayout.setVisibility(View.VISIBLE);
		mSelectAllLinearLayout.setVisibility(View.GONE);

	}

	/**
	 * Deselect pressed look; select-all comes back.
	 */
	private void showDisSelectAllLayout(){
		mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
		mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off_press);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel);
		mDeSelectAllLinearLayout.setVisibility(View.GONE);
		mSelectAllLinearLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Save pressed look.
	 */
	private void showSaveSelectLayout(){
		mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
		mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile_press);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel);
	}
	/**
	 * Delete pressed look.
	 */
	private void showDeleteSelectLayout(){
		mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
		mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete_press);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel);
	}
	/**
	 * Cancel pressed look; also hides the selection bar.
	 */
	private void showBackAndCancelSelectLayout(){
		mAlbumConfirmLinearLayout.setVisibility(View.GONE);
		mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
		mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel_press);
	}

	/**
	 * Recreates the debug log file and writes the given text into it.
	 */
	public static void appendLog(String text) {
		File logFile = new File(DEBUG_SAVEFILE_PATH);
		// The file is deleted and recreated each time, so despite append mode it holds only the
		// latest text.
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				logFile.delete();
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
					true));
			buf.append(text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the connected cameras one by one, then returns to the camera list.
	 */
	private void dismissAllCamerasBack2HomePage() {

		// Same chain as dismissAllCameras, but when the list runs out it opens the camera list
		// with clear-top and finishes this and the main activity instead of ending the process.
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				AlbumActivity.this, true) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				BaseResponse response = null;
				Log.e("ModaLog",
						"dismissAllCamerasBack2HomePage >>mCameraList.size()="
								+ mCameraList.size());
				if (mCameraList.size() >= 2) {
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;
					String ip = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getPort();
					String session = mSmartphoneApplication
							.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);

					mBaseResponse = mCameraService.dismissCamera4in1(ip, port,
							session, mAction);
					response = mBaseResponse;
				} else if (mCameraList.size() > 0) {
					mAction = Constants.RemoteControlAction.LOGOUT;
					String ip = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getPort();
					String session = mSmartphoneApplication
							.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port,
							session, mAction);
					response = mBaseResponse;
				}

				return response;
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog",
						"dismissAllCamerasBack2HomePage handleException ex="
								+ ex);

				if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) {
					Log.e("ModaLog",
							"dismissAllCamerasBack2HomePage handleException OFF_4IN1");
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN",
								true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();

						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}

						Intent in = new Intent();
						in.setClass(AlbumActivity.this,
								CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);

						finish();
						// The main activity is fetched from the application before it is finished.
						mPhoneMainActivity = mSmartphoneApplication
								.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}
				} else if (mAction
						.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
					Log.e("ModaLog",
							"dismissAllCamerasBack2HomePage handleException DIRECT_RESTART");
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN",
								true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();

						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent in = new Intent();
						in.setClass(AlbumActivity.this,
								CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);

						finish();
						mPhoneMainActivity = mSmartphoneApplication
								.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}
				} else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					Log.e("ModaLog",
							"dismissAllCamerasBack2HomePage handleException LOGOUT");
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN",
								true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();

						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Log.e("ModaLog",
								"dismissAllCamerasBack2HomePage handleException LOGOUT PreviewQuadviewActivity finish!!");
						Intent in = new Intent();
						in.setClass(AlbumActivity.this,
								CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
						mPhoneMainActivity = mSmartphoneApplication
								.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}
				} else {
					return super.handleException(ex);
				}

				// Handled actions report false; other actions returned the base result above.
				return false;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog",
						"dismissAllCamerasBack2HomePage doOnSuccess result="
								+ result);

				// Null: the list was empty before this round; tear down and open the camera list.
				if (result == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", 0);
					settings.edit().putBoolean("FIRSTRUN", true)
							.commit();
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();

					if (mSmartphoneApplication.getCurrentMode().equals(
							"DIRECT")) {
						CameraCloudNScanListActivity.exitConnectOrigAP();
					}
					Intent in = new Intent();
					in.setClass(AlbumActivity.this,
							CameraCloudNScanListActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					finish();
					mPhoneMainActivity = mSmartphoneApplication
							.getPhoneMainActivity();
					mPhoneMainActivity.finish();
				} else {
					if (result.getResultStatus().equals("OK")) {

						if (mAction
								.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
							Log.e("ModaLog",
									"dismissAllCamerasBack2HomePage doOnSuccess DIRECT_RESTART");
							if (mCameraList.size() > 0) {
								dismissAllCamerasBack2HomePage();
							} else {
								mSmartphoneApplication.logout();
								mCameraService.resetHttpCount();
								SharedPreferences settings = getSharedPreferences(
										"SETTING_INFO", 0);
								settings.edit()
										.putBoolean("FIRSTRUN",
												true).commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();

								if (mSmartphoneApplication.getCurrentMode()
										.equals("DIRECT")) {
									CameraCloudNScanListActivity
											.exitConnectOrigAP();
								}
								Intent in = new Intent();
								in.setClass(AlbumActivity.this,
										CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);

								finish();
								mPhoneMainActivity = mSmartphoneApplication
										.getPhoneMainActivity();
								mPhoneMainActivity.finish();
							}
						} else if (mAction
								.equals(Constants.RemoteControlAction.LOGOUT)) {
							Log.e("ModaLog",
									"dismissAllCamerasBack2HomePage doOnSuccess LOGOUT");
							if (mCameraList.size() > 0) {
								dismissAllCamerasBack2HomePage();
							} else {
								mSmartphoneApplication.logout();
								mCameraService.resetHttpCount();
								SharedPreferences settings = getSharedPreferences(
										"SETTING_INFO", 0);
								settings.edit()
										.putBoolean("FIRSTRUN",
												true).commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();

								if (mSmartphoneApplication.getCurrentMode()
										.equals("DIRECT")) {
									CameraCloudNScanListActivity
											.exitConnectOrigAP();
								}
								Intent in = new Intent();
								in.setClass(AlbumActivity.this,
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
			}
		};

		mDismissCamera.execute();
	}
	/**
	 * Same look as showDisSelectAllLayout, but reachable from outside the class.
	 */
	public void showStateIsNotSelectAllLayout(){
		mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
		mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off_press);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel);
		mDeSelectAllLinearLayout.setVisibility(View.GONE);
		mSelectAllLinearLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * In select-all mode, hands a copy of the shown video list to the application and sets
	 * Go2PlaybackActivity, so the next list reply restores it in place of page one. Thumbnails are
	 * dropped from the shared Video objects first.
	 */
	private void checkWhetherSaveList() {
		if (mSmartphoneApplication.getAlbumSelectAllFlag()) {
			if (AlbumActivity.albumStatus == 1) {
				mSmartphoneApplication.setGo2PlaybackActivity(true);

				mVideoListTemp = new ArrayList<Video>();

				for (Video tempList : mVideoList) {
					mVideoListTemp.add(tempList);
				}
				// drop the thumbnails before saving the list
				for (int i = 0; i < mVideoListTemp.size(); i++) {
					mVideoListTemp.get(i).setBitmap(null);
				}

				Log.d("ModaLog", "GetVideoList get selectAll Temp to save VideoList mVideoListTemp.size():" + mVideoListTemp.size());
				mSmartphoneApplication.setCurrentVideoList(mVideoListTemp);

			} else if (AlbumActivity.albumStatus == 3) {
				mSmartphoneApplication.setGo2PlaybackActivity(true);

				mCarVideoListTemp = new ArrayList<Video>();

				for (Video tempList : mCarVideoList) {
					mCarVideoListTemp.add(tempList);
				}
				// drop the thumbnails before saving the list
				for (int i = 0; i < mCarVideoListTemp.size(); i++) {
					mCarVideoListTemp.get(i).setBitmap(null);
				}

				Log.d("ModaLog", "GetCarVideoList get selectAll Temp to save VideoList mCarVideoListTemp.size():" + mCarVideoListTemp.size());
				mSmartphoneApplication.setCurrentCarVideoList(mCarVideoListTemp);
			}
		}
	}

	/**
	 * Converts size text to bytes, upper-casing first so 700kb counts: 700 x 1024 = 716800.
	 * Suffixes are tested before the bare B, which they all contain. Text that cannot be parsed is
	 * logged and counts as 0, so a bad entry lowers the total rather than stopping the save.
	 */
	private float parseSizeInfo(String sizeInfo) {
		Log.d("AlbumActivity", "AlbumActivity parseSizeInfo:" + sizeInfo);
		float fileSize = 0;
		String newSizeInfo = sizeInfo.toUpperCase();
		Log.d("AlbumActivity", "AlbumActivity toUpperCase parseSizeInfo:" + newSizeInfo);

		if (newSizeInfo.contains("KB") || newSizeInfo.contains("MB") || newSizeInfo.contains("GB") || newSizeInfo.contains("B")) {
			if (newSizeInfo.contains("KB")) {
				newSizeInfo = newSizeInfo.replace("KB", "");
				try {
					fileSize = Float.parseFloat(newSizeInfo) * 1024;
				} catch (NumberFormatException e) {
					Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
				}
			} else if (newSizeInfo.contains("MB")) {
				newSizeInfo = newSizeInfo.replace("MB", "");
				try {
					fileSize = Float.parseFloat(newSizeInfo) * 1024 * 1024;
				} catch (NumberFormatException e) {
					Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
				}
			} else if (newSizeInfo.contains("GB")) {
				newSizeInfo = newSizeInfo.replace("GB", "");
				try {
					fileSize = Float.parseFloat(newSizeInfo) * 1024 * 1024 * 1024;
				} catch (NumberFormatException e) {
					Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
				}
			} else {
				newSizeInfo = newSizeInfo.replace("B", "");
				try {
					fileSize = Float.parseFloat(newSizeInfo);
				} catch (NumberFormatException e) {
					Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
				}
			}
		} else {
			try {
				fileSize = Float.parseFloat(newSizeInfo);
			} catch (NumberFormatException e) {
				Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
			}
		}
		Log.d("AlbumActivity", "AlbumActivity parseSizeInfo fileSize:" + fileSize);
		return fileSize;
	}

	/**
	 * Polls the status of the single camera. The gate loadCameraStatu is closed in doInBackground
	 * and reopened by success, finish and most errors. Code -10 shows the in-recording alert once
	 * and leads out through dismissing cameras or logging out; up to ten connection errors in a
	 * row pass silently.
	 */
	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		public GetCameraStatus(Activity context) {
			super(context, false);
			// A tick that arrives while the previous poll runs yields a task that cancels itself.
			if (!loadCameraStatu) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			loadCameraStatu = false;
			mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.ALBUM);
			Log.i("ModaLog", "Debuglog: AlbumActivity: mCameraStatus=" + mCameraStatus.getResultStatus());
			return mCameraStatus;
		}

		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "Debuglog: AlbumActivity Exception ex=" + ex);
			if (ex instanceof ResponseException) {
				ResponseException responseException = (ResponseException) ex;
				// Code -10 closes the gate here instead of reopening it.
				if (responseException.getErrorResponse().getErrorCode().equals("-10")) {
					loadCameraStatu = false;
					if (!isShowingRecordingExit) {
						ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_InRecording), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								isShowingRecordingExit = false;
								// On OK, with a camera list both status timers stop and the
								// cameras are dismissed back to the camera list; otherwise the app
								// logs out towards it.
								if (mCameraList != null && mCameraList.size() > 0) {
									Log.d("ModaLog", "Preview8Activity Error -10 homeKey dismissAllCamerasBack2HomePage >> mCameraList.size()=" + mCameraList.size());
									if (cameraStatusTimer != null) {
										cameraStatusTimer.cancel();
										cameraStatusTimer = null;
									}
									if (cameraStatus4in1Timer != null) {
										cameraStatus4in1Timer.cancel();
										cameraStatus4in1Timer = null;
									}
									dismissAllCamerasBack2HomePage();
								} else {
									toCameraCloudNScanListActivity();
								}
							}
						});
					}
					// Set after the test so later -10 replies skip the alert.
					isShowingRecordingExit = true;
					return false;
				}
			} else if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus.handleException, ce status code: " + ce.getStatusCode());
				// The first ten consecutive connection errors are swallowed; the eleventh reaches
				// the base handler.
				if (cntGetCameraStatusFail < 10) {
					loadCameraStatu = true;
					cntGetCameraStatusFail++;
					return false;
				}
			}
			loadCameraStatu = true;
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			loadCameraStatu = true;
			super.onFinishHandle();
		}

		/**
		 * A success reopens the gate and resets the failure count.
		 */
		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu = true;
			cntGetCameraStatusFail = 0;
		}
	}

	// 4in1 camera status
	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		/**
		 * Polls each camera of mCameraList in turn with its own address and session, returning the
		 * last status. An exception from any camera ends the round. Ten consecutive connection
		 * errors are tolerated, counted in the same counter as the single-camera poll.
		 */
		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:" + (loadCameraStatu4in1 ? " True" : " False"));
			if (!loadCameraStatu4in1) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			loadCameraStatu4in1 = false;

			for (int i = 0; i < mCameraList.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.ALBUM);
			}
			return mCameraStatus;
		}

		@Override
		protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			super.getErrorCode(errorCode);
		}

		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: " + ex);
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
				// Connection errors below the limit reopen the gate and are swallowed; other
				// errors go to the base handler.
				if (cntGetCameraStatusFail < 10) {
					loadCameraStatu4in1 = true;
					cntGetCameraStatusFail++;
					return false;
				}
			} else {
				Log.i("ModaLog", "CameraStatus4in1.handleException, else");
			}
			return super.handleException(ex);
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

	/**
	 * Requests one page of emergency videos. Success appends it, drops the footer once every entry
	 * is loaded and starts the thumbnail task; a total of zero hides the bar and the list and
	 * shows the no-record text.
	 */
	protected class GetCarEmergencyVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo> {

		private int start;
		private int end;

		public GetCarEmergencyVideoList(Activity context, int start, int end) {
			super(context, false);
			this.start = start;
			this.end = end;
			if (!canLoadCarEmergencyVideoApi) {
				cancel(true);
			}
		}

		@Override
		protected VideoInfo doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadCarEmergencyVideoApi = false;
			mCarEmergencyVideoInfo = mCameraService.getCarEmergencyVideoList(start, end);
			Log.i("ModaLog", "mCarEmergencyVideoInfo=" + mCarEmergencyVideoInfo + " start=" + start + " end=" + end);
			return mCarEmergencyVideoInfo;
		}

		@Override
		protected boolean handleException(Exception ex) {
			canLoadCarEmergencyVideoApi = true;
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			canLoadCarEmergencyVideoApi = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(VideoInfo result) {
			canLoadCarEmergencyVideoApi = true;
			// The first reply ends the loading state, so an empty tab can now show its empty
			// state.
			isLodingCarEmergencyVideo = false;

			if (result != null) {
				mRefreshCarEmergencyVideoList.clear();
				mCarEmergencyVideoTotal = result.getTotalVideo();
				if (result.getTotalVideo() > 0) {
					mRefreshCarEmergencyVideoList = result.getVideoList();
					mCarEmergencyVideoList.addAll(mRefreshCarEmergencyVideoList);
					mCarEmergencyVideoAdapter.notifyDataSetChanged();

					if (mCarEmergencyVideoAdapter.getCount() == mCarEmergencyVideoTotal) {
						mCarEmergencyVideoListView.removeFooterView(viewCarEmergencyVideoFooter);
					}

					isLoadCarEmergencyVideoData = false;

					mGetCarEmergencyVideoThumImageTask = new GetCarEmergencyVideoThumbnailImage(AlbumActivity.this);
					mGetCarEmergencyVideoThumImageTask.execute();
				} else {
					mAlbumConfirmLinearLayout.setVisibility(View.GONE);
					mNoRecord.setVisibility(View.VISIBLE);
					mCarEmergencyVideoListView.setVisibility(View.GONE);
					mCarEmergencyVideoListView.removeFooterView(viewCarEmergencyVideoFooter);
				}
			}
		}
	}

	/**
	 * Loads emergency thumbnails one at a time until no candidate is found, the stop flag is set
	 * or one entry fails four times. Each pass picks an entry without a bitmap, fetches its
	 * thumbnail bytes, decodes a reduced copy and publishes progress so the adapter redraws.
	 */
	protected class GetCarEmergencyVideoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {
		public GetCarEmergencyVideoThumbnailImage(Activity context) {
			super(context, false);
			if (!canLoadCarEmergencyVideoImage) {
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadCarEmergencyVideoImage = false;

			boolean bexitGetThumnailLoop = false;
			int thumbLoopCount = 0;
			Video getVideo = null;

			if (mCarEmergencyVideoList.size() == 0) {
				// Do nothing
			} else {
				if (thumbnailGetBitmapFailCount != null) {
					thumbnailGetBitmapFailCount = null;
				}
				// Counters sized to the list at start; entries appended later are not counted.
				thumbnailGetBitmapFailCount = new int[mCarEmergencyVideoList.size()];
			}

			while (cancelCarEmergencyVideoThum == false) {

				// getVideo.getBitmap() = null, mean:Not Get Bitmap Yet.
				getVideo = null;
				thumbLoopCount++;

				Log.i("ModaLog", "AlbumActivity GetCarEmergencyVideoThumbnailImage  thumbLoopCount:" + thumbLoopCount + ",mCarEmergencyVideoList.size():" + mCarEmergencyVideoList.size());

				// 1.get the bitmapNull Video
				for (int i = mCarEmergencyVideoList.size() - 1; i >= 0; i--) {
					// Scanning from the end down to zero leaves the last entry examined without a
					// bitmap as the candidate. One whose thumbnail path equals its own URI gets
					// the loading placeholder and clears the candidate.
					if (mCarEmergencyVideoList.get(i).getBitmap() == null) {
						getVideo = mCarEmergencyVideoList.get(i);
						if (getVideo.getThumbnail().equals(getVideo.getUri())) {
							Log.e("ModaLog", "AlbumActivity GetCarEmergencyVideoThumbnailImage Error i:" + i + ",video:" + getVideo);
							Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
							getVideo.setBitmap(myBitmap);
							getVideo = null;
						}
					}
				}

				if (getVideo != null && !bexitGetThumnailLoop) {
					// 2.try 2 get the bitmap
					String url = ApiConstant.SP_DOMAIN + getVideo.getThumbnail();
					try {
						bitmapByte = ImageUtil.getByteByUrl(url, AlbumActivity.this);

						// The first decode reads only the size. Halving continues while both
						// halves stay at least 80 by 60: 640x480 goes to 320x240, 160x120 and
						// 80x60, giving inSampleSize 8.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, options);

						int w = options.outWidth;
						int h = options.outHeight;

						int inSample = 1;

						while (true) {
							if ((w / 2) < 80 || (h / 2) < 60) {
								break;
							}
							w /= 2;
							h /= 2;
							inSample *= 2;
						}

						options = new BitmapFactory.Options();
						options.inSampleSize = inSample;
						bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, options);
						
						// 3.getBitmap success, update it
						if (getVideo != null) {
							getVideo.setBitmap(bitmap);
						}

						// 4.after getBitmap, check whether bitmapNull hang over
						// 3 times, if true to exit(while)
						for (int i = mCarEmergencyVideoList.size() - 1; i >= 0; i--) {
							// A null decode result counts as a failure; the fourth one for an
							// entry ends the loop and drops the counters.
							if (mCarEmergencyVideoList.get(i).getName().equals(getVideo.getName())) {
								if (getVideo.getBitmap() == null) {
									thumbnailGetBitmapFailCount[i]++;
									if (thumbnailGetBitmapFailCount[i] > 3) {
										bexitGetThumnailLoop = true;
										thumbnailGetBitmapFailCount = null;
									}
								}
							}
						}

					} catch (Exception e) {
						// A failed fetch counts against this video like a failed decode.
						if (countThumbnailFailure(mCarEmergencyVideoList, getVideo)) {
							// Exceptions count against the entry through countThumbnailFailure.
							bexitGetThumnailLoop = true;
						}
					}

					publishProgress();

				} else {
					// No candidate, or too many failures: the task ends.
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onFinishHandle() {
			canLoadCarEmergencyVideoImage = true;
			super.onFinishHandle();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (values != null) {
				mCarEmergencyVideoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

		/**
		 * Sends a page request deferred while this task ran, then redraws.
		 */
		@Override
		protected void doOnSuccess(Void result) {
			if (isScrollCarEmergencyVideo) {
				mCarEmergencyVideoStart = mCarEmergencyVideoList.size() + 1;
				mCarEmergencyVideoEnd = mCarEmergencyVideoList.size() + loadData + 1;
				isLoadCarEmergencyVideoData = true;

				// car emergency video task
				mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(AlbumActivity.this, mCarEmergencyVideoStart, mCarEmergencyVideoEnd);
				mAlbumCarEmergencyVideoTask.execute();
				isScrollCarEmergencyVideo = false;
			}

			mCarEmergencyVideoAdapter.notifyDataSetChanged();
		}
	}
	
    /**
     * Requests one page of car videos. If the list was handed to the application before playback,
     * success restores that saved list instead of appending the page, then clears the saved list
     * and the playback flag.
     */
    protected class GetCarVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo> {

		private int start, end;

		public GetCarVideoList(final Activity context, final int start, final int end) {
			super(context, false);
			this.start = start;
			this.end = end;
			if (canLoadCarVideoApi == false) {
				cancel(true);
			}
		}

		@Override
		protected VideoInfo doInBackground(final Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadCarVideoApi = false;
			mCarVideoInfo = mCameraService.getCarVideoList(start, end);
			Log.i("ModaLog", "mCarVideoInfo=" + mCarVideoInfo + " start=" + start + " end=" + end);
			return mCarVideoInfo;
		}

		@Override
		protected boolean handleException(Exception ex) {
			canLoadCarVideoApi = true;
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			canLoadCarVideoApi = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(final VideoInfo result) {
			canLoadCarVideoApi = true;
			isLodingCarVideo = false;
			if (result != null) {
				mRefreshCarVideoList.clear();
				mCarVideoTotal = result.getTotalVideo();
				if (result.getTotalVideo() > 0) {
					// Returning from playback with a saved list: it is restored whole, so
					// positions and checks stay as the user left them.
					if(mSmartphoneApplication.getGo2PlaybackActivity()){
						if(mSmartphoneApplication.getCurrentCarVideoList() != null){
							mCarVideoList.clear();
							mSmartphoneApplication.setGo2PlaybackActivity(false);
							mCarVideoListTemp = new ArrayList<Video>();
							mCarVideoListTemp = mSmartphoneApplication.getCurrentCarVideoList();
							for(Video tempList : mCarVideoListTemp){
								mCarVideoList.add(tempList);
							}
							mSmartphoneApplication.setCurrentCarVideoList(null);
							Log.d("ModaLog", "GetCarVideoList get selectAll Temp to save VideoList mCarVideoListTemp.size():"+mCarVideoListTemp.size());
						}else{
							mRefreshCarVideoList = result.getVideoList();
							mCarVideoList.addAll(mRefreshCarVideoList);	
						}
					}else{
						mRefreshCarVideoList = result.getVideoList();
						mCarVideoList.addAll(mRefreshCarVideoList);
					}					

					mCarVideoAdapter.notifyDataSetChanged();
					Log.d("ModaLog", "GetCarVideoList doOnSuccess mCarVideoTotal=" + mCarVideoTotal + ",mCarVideoAdapter.getCount():" + mCarVideoAdapter.getCount());

					// The footer goes once the adapter holds every entry.
					if (mCarVideoAdapter.getCount() == mCarVideoTotal) {
						mCarVideoListView.removeFooterView(viewCarVideoFooter);
					}
					isLoadCarVideoData = false;
					
					mGetCarVideoThumImageTask = new GetCarVideoThumbnailImage(AlbumActivity.this);
					mGetCarVideoThumImageTask.execute();					
				} else {
					mAlbumConfirmLinearLayout.setVisibility(View.GONE);
					mNoRecord.setVisibility(View.VISIBLE);
					mCarVideoListView.setVisibility(View.GONE);
					mCarVideoListView.removeFooterView(viewCarVideoFooter);
				}
			}
		}
	}

    /**
     * Requests one page of photos; success appends it and starts the photo thumbnail task, and a
     * total of zero shows the empty state. The first reply clears isFirst.
     */
    protected class GetPhotoList extends SmartPhoneAsyncTask<Void, Void, PhotoInfo> {
		private int start, end;

		public GetPhotoList(final Activity context, final int start, final int end) {
			super(context, false);
			this.start = start;
			this.end = end;
			if (canLoadPhotoApi == false) {
				cancel(true);
			}
		}

		@Override
		protected PhotoInfo doInBackground(final Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadPhotoApi = false;
			mPhotoInfo = mCameraService.getPhotoList(start, end);
			Log.i("ModaLog", "mPhotoInfo=" + mPhotoInfo + " start=" + start + " end=" + end);
			return mPhotoInfo;
		}

		@Override
		protected boolean handleException(Exception ex) {
			canLoadPhotoApi = true;
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			canLoadPhotoApi = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(final PhotoInfo result) {
			canLoadPhotoApi = true;
			if (result != null) {
				mRefrashPhotoList.clear();
				mPhotoTotal = result.getTotalPhoto();

				if (mPhotoTotal > 0) {
					mRefrashPhotoList = result.getPhotoList();
					mPhotoList.addAll(mRefrashPhotoList);

					mPhotoAdapter.notifyDataSetChanged();
					if (mPhotoAdapter.getCount() == mPhotoTotal) {
						mPhotoListView.removeFooterView(viewPhotoFooter);
					}
					isLoadPhotoData = false;
					mGetPhotoThumImageTask = new GetPhotoThumbnailImage(AlbumActivity.this);
					mGetPhotoThumImageTask.execute();
				} else {
					mNoRecord.setVisibility(View.VISIBLE);
					mPhotoListView.setVisibility(View.GONE);
					mPhotoListView.removeFooterView(viewPhotoFooter);
				}
				if (isFirst) {
					isFirst = false;
				}
			}
		}

	}

	/**
	 * Car video thumbnails, in the same loop as the emergency task: one candidate per pass, a
	 * downsampled decode, and four failures of one entry end it.
	 */
	protected class GetCarVideoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {

		public GetCarVideoThumbnailImage(Activity context) {
			super(context, false);
			if (canLoadCarVideoImage == false) {
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadCarVideoImage = false;
			int thumbLoopCount = 0;
			boolean bexitGetThumnailLoop = false;			
			
			if(mCarVideoList.size() != 0){
				if(thumbnailGetBitmapFailCount != null)
					thumbnailGetBitmapFailCount = null;
				thumbnailGetBitmapFailCount = new int[mCarVideoList.size()];
			}

			while (cancelCarVideoThum == false) {
				Video video = null;
	
				thumbLoopCount++;
				Log.i("ModaLog", "AlbumActivity GetCarVideoThumbnailImage  thumbLoopCount:"+thumbLoopCount+",mCarVideoList.size():"+mCarVideoList.size());
				for (int i = mCarVideoList.size() - 1; i >= 0; i--) {
					if (mCarVideoList.get(i).getBitmap() == null) {
						video = mCarVideoList.get(i);
						if(video.getThumbnail().equals(video.getUri())){
							Log.e("ModaLog", "AlbumActivity GetCarVideoThumbnailImage Error! i:"+i+",video:"+video);
							Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
							video.setBitmap(myBitmap);
							video = null;
						}
					}
				}

				// Nothing left to load, or too many failures on one thumbnail
				if (video == null || bexitGetThumnailLoop){
					return null;
				}

				/* Build Video thumbnail image URL */
				String url = ApiConstant.SP_DOMAIN + video.getThumbnail();
				try {
					bitmapByte = ImageUtil.getByteByUrl(url, AlbumActivity.this);
					
					Log.i("ModaLog", "AlbumActivity GetCarVideoThumbnailImage bitmapByte:"+bitmapByte+",url:"+url);
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option);

					int width = option.outWidth;
					int height = option.outHeight;
					int scale = 1;

					// Halves until either half would be under 80 wide or 60 tall: 1280x720 goes to
					// 640x360, 320x180 and 160x90, giving scale 8.
					while (true) {
						if ((width / 2 < 80) || (height / 2 < 60)) {
							break;
						}
						width = width / 2;
						height = height / 2;
						scale = scale * 2;
					}

					BitmapFactory.Options option1 = new BitmapFactory.Options();
					option1.inSampleSize = scale;

					bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option1);

					if (video != null) {
						video.setBitmap(bitmap);
						
						for (int i = mCarVideoList.size() - 1; i >= 0; i--) {
							if(mCarVideoList.get(i).getName().equals(video.getName())){
								if(video.getBitmap() == null){
									thumbnailGetBitmapFailCount[i]++;											
									if(thumbnailGetBitmapFailCount[i] > 3){
										bexitGetThumnailLoop = true;
										thumbnailGetBitmapFailCount = null; //free memory
									}											
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e("ModaLog", "AlbumActivity GetCarVideoThumbnailImage e:"+e);
					// A failed fetch counts against this video like a failed decode.
					if (countThumbnailFailure(mCarVideoList, video)) {
						bexitGetThumnailLoop = true;
					}
				}
				publishProgress();
			}
			return null;
		}
		
		@Override
		protected void onFinishHandle() {
			canLoadCarVideoImage = true;
			super.onFinishHandle();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (values != null) {
				mCarVideoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void doOnSuccess(Void result) {
			if (isScrollCarVideo) {
				mCarVideoStart = mCarVideoList.size() + 1;
				mCarVideoEnd = mCarVideoList.size() + loadData + 1;
				isLoadCarVideoData = true;
				Log.d("ModaLog", "AlbumActivity GetCarVideoList GetCarVideoThumbnailImage mCarVideoStart:"+mCarVideoStart+",mCarVideoEnd:"+mCarVideoEnd);
				mAlbumCarVideoTask = new GetCarVideoList(AlbumActivity.this, mCarVideoStart, mCarVideoEnd);
				mAlbumCarVideoTask.execute();
				isScrollCarVideo = false;
			}
			mCarVideoAdapter.notifyDataSetChanged();
		}
	}

    /**
     * Photo thumbnails: fetches each photo's full image, reads its EXIF orientation, decodes a
     * downsampled copy and rotates it when the orientation is 180. A failed fetch or decode gets
     * the loading placeholder, so each photo ends with some bitmap and the loop ends when none is
     * left or on the stop flag.
     */
    protected class GetPhotoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {

		public GetPhotoThumbnailImage(Activity context) {
			super(context, false);
			if (canLoadPhotoImage == false) {
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadPhotoImage = false;

			while (cancelPhotoThum == false) {
				Log.i("AlbumActivity", "GetPhotoThumbnailImage");
				Photo photo = null;
				for (int i = mPhotoList.size() - 1; i >= 0; i--) {
					if (mPhotoList.get(i).getPhotoBitmap() == null) {
						photo = mPhotoList.get(i);
						
						if(photo.getThumbnail().equals(photo.getUri())){
							Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
							photo.setPhotoBitmap(myBitmap);
							photo = null;
						}
					}
				}

				// Nothing left to load
				if (photo == null){
					return null;
				}
					
				/* Build photo thumbnail image URL */
				String url = ApiConstant.SP_DOMAIN + photo.getUri();
				// The full image is fetched here, not the thumbnail path.
				try {
					bitmapByte = ImageUtil.getByteByUrl(url, AlbumActivity.this);
					int Orientation = Exif.getOrientation(bitmapByte);
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option);

					int width = option.outWidth;
					int height = option.outHeight;
					int scale = 1;

					while (true) {
						if ((width / 2 < 80) || (height / 2 < 60)) {
							break;
						}
						width = width / 2;
						height = height / 2;
						scale = scale * 2;
					}

					BitmapFactory.Options option1 = new BitmapFactory.Options();
					option1.inSampleSize = scale;

					bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option1);

					Log.i("ModaLog", "AlbumActivity, Orientation:" + Orientation + " scale:" + scale + " width=" + width + " height="
							+ height);
					// Only orientation 180 rotates; other values keep the decoded image as it is.
					Matrix matrix = new Matrix();
					if (Orientation == 180)
						matrix.postRotate(180);
					else
						matrix.postRotate(0);
					// The crop uses the halved width and height computed above, the size expected
					// after sampling.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

					if (photo != null)
						photo.setPhotoBitmap(bitmap);
				} catch (Exception e) {
					// A thumbnail that cannot be fetched or decoded gets the loading placeholder,
					// so it is not picked again.
					photo.setPhotoBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loading));
				}
				publishProgress();

			}
			return null;

		}

		@Override
		protected void onFinishHandle() {
			canLoadPhotoImage = true;
			super.onFinishHandle();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (values != null) {
				mPhotoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void doOnSuccess(Void result) {
			if (isScrollPhoto) {
				mPhotoStart = mPhotoList.size() + 1;
				mPhotoEnd = mPhotoList.size() + loadData + 1;
				isLoadPhotoData = true;

				mAlbumPhotoTask = new GetPhotoList(AlbumActivity.this, mPhotoStart, mPhotoEnd);
				mAlbumPhotoTask.execute();
				isScrollPhoto = false;
			}
		}
	}

	/**
	 * Per-tick file-count request for the tab shown at construction. On an OK reply for a tab
	 * still shown, it stores the totals and gives an empty video tab five ticks of grace. It then
	 * either loads page one into an empty list when files are unchanged, or resets the window and
	 * reloads from page one when they changed.
	 */
	protected class GetTotalFileNumber extends SmartPhoneAsyncTask<Void, Void, CameraFileInfo>{

		int currentAlbumStatus;
		
		public GetTotalFileNumber(Activity context) {
			super(context,false);
			// Snapshot: a reply for a tab left meanwhile is discarded in doOnSuccess.
			currentAlbumStatus = albumStatus;
			Log.i("ModaLog", "AlbumActivity GetTotalFileNumber currentAlbumStatus:"+currentAlbumStatus+" albumStatus:"+albumStatus+" canLoadTotalFile:"+canLoadTotalFile);
			if(!canLoadTotalFile){
				this.cancel(true);
			}
		}
		@Override
		protected CameraFileInfo doInBackground(Void params)
				throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadTotalFile = false;
			// Photo and camera video share one count call; emergency and car videos have their
			// own.
			if(currentAlbumStatus == 3){
				fileInfo = mCameraService.totalCarFileNumber();
			}else if(currentAlbumStatus == 4){
				fileInfo= mCameraService.totalEmergencyFileNumber();
			}else if(currentAlbumStatus == 1 || currentAlbumStatus == 2){
				fileInfo= mCameraService.totalFileNumber();
			}
			return fileInfo;
		}
		
		@Override
		protected boolean handleException(Exception ex) {
			canLoadTotalFile = true;
			if(ex instanceof ResponseException){
				final ResponseException responseException = (ResponseException) ex;
				// Code -10 is swallowed here; the status poll shows the recording alert for it.
				if(responseException.getErrorResponse().getErrorCode().equals("-10")){
					return false;
				}
			}
			
			return super.handleException(ex);
		}
		
		@Override
		protected void onFinishHandle() {
			canLoadTotalFile = true;
			super.onFinishHandle();
		}
		
		@Override
		protected void doOnSuccess(CameraFileInfo result) {
			canLoadTotalFile = true;
			Log.i("ModaLog", "AlbumActivity GetTotalFileNumber doOnSuccess result:"+result);
			// Only a result status equal to "OK" is handled below.
			if(result.getResultStatus().equals("OK")){
				
				// The user switched tabs since the request: the reply is ignored.
				if (currentAlbumStatus != albumStatus) {
					Log.d("ModaLog", "AlbumActivity GetTotalFileNumber doOnSuccess currentAlbumStatus:"+currentAlbumStatus+" albumStatus:"+albumStatus);
					return;
				} else {
					if(currentAlbumStatus == 3){
						totalCarVideo = result.getTotalVideo();
						Log.d("ModaLog", "AlbumActivity GetTotalFileNumber >>> doOnSuccess currentAlbumStatus:"+currentAlbumStatus+" totalCarVideo:"+totalCarVideo+" getTotalFileCnt:"+getTotalFileCnt);
						
					}else if(currentAlbumStatus == 4){
						totalCarEmergencyVideo = result.getTotalVideo();
					}else{
						totalPhoto = result.getTotalPhoto();
						totalVideo = result.getTotalVideo();
						Log.d("ModaLog", "AlbumActivity GetTotalFileNumber >>> doOnSuccess currentAlbumStatus:"+currentAlbumStatus+" totalVideo:"+totalVideo+" getTotalFileCnt:"+getTotalFileCnt);
						
					}
					
					// Zero files for a video tab: the first such reply empties the list and
					// re-adds the footer, and the first five return early, so a brief zero does
					// not show the empty state. From the sixth on, the reply proceeds.
					if((currentAlbumStatus == 3&&totalCarVideo==0) || (currentAlbumStatus == 1 && totalVideo==0) ){
						getTotalFileCnt ++;
						if(getTotalFileCnt==1){
							if(currentAlbumStatus == 1){
								mNoRecord.setVisibility(View.GONE);
								mVideoListView.setVisibility(View.VISIBLE);
								mVideoList.clear();
								mVideoAdapter.notifyDataSetChanged();
								if(mVideoListView.getFooterViewsCount()==0){
									mVideoListView.addFooterView(viewVideoFooter);
									Log.e("ModaLog", "AlbumActivity GetTotalFileNumber VideoListView.addFooterView!");
								}
							}
							if(currentAlbumStatus == 3 ){
								mNoRecord.setVisibility(View.GONE);
								mCarVideoListView.setVisibility(View.VISIBLE);
								mCarVideoList.clear();
								mCarVideoAdapter.notifyDataSetChanged();
								if(mCarVideoListView.getFooterViewsCount()==0){
									mCarVideoListView.addFooterView(viewCarVideoFooter);
									Log.e("ModaLog", "AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");
								}
							}
						}
						
						if(getTotalFileCnt<=5){
							Log.e("ModaLog", "AlbumActivity GetTotalFileNumber doOnSuccess return getTotalFileCnt:"+getTotalFileCnt);
							return;
						}
						
					}
					
					if(currentAlbumStatus == 3&&totalCarVideo==0){
						mCarVideoList.clear();
					}else if(currentAlbumStatus == 1&&totalVideo==0){
						mVideoList.clear();
					}
					
					// With exactly one file left, the duplicate-delete mark is cleared, so a
					// delete token sent before can be sent again.
					if ((totalPhoto == 1 && currentAlbumStatus == 2)
							|| (totalVideo == 1 && currentAlbumStatus == 1)
							|| (totalCarVideo == 1 && currentAlbumStatus == 3)
							|| (totalCarEmergencyVideo == 1	&& currentAlbumStatus == 4)) {
						fileToken_temp2 = "";
					}
					// Unchanged files: only an empty list triggers a request with the current
					// window.
					if(result.getFileChanged()== Constants.FileChanged.UNCHANG){
						if(currentAlbumStatus == 3){
							if(mCarVideoList.size()==0){
								mCarVideoList.clear();
								Log.d("ModaLog", "AlbumActivity GetCarVideoList GetTotalFileNumber UNCHANG mCarVideoStart:"+mCarVideoStart+",mCarVideoEnd:"+mCarVideoEnd);
								mAlbumCarVideoTask = new GetCarVideoList(AlbumActivity.this, mCarVideoStart, mCarVideoEnd);
								mAlbumCarVideoTask.execute();
							}
						}else if(currentAlbumStatus == 4){
							if(mCarEmergencyVideoList.size()==0){
								mCarEmergencyVideoList.clear();
								mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(AlbumActivity.this, mCarEmergencyVideoStart, mCarEmergencyVideoEnd);
								mAlbumCarEmergencyVideoTask.execute();
							}
						}else if(currentAlbumStatus == 2){
							if(mPhotoList.size()==0){
								mAlbumPhotoTask = new GetPhotoList(AlbumActivity.this, mPhotoStart, mPhotoEnd);
								mAlbumPhotoTask.execute();
							}
						}else{
							if(mVideoList.size()==0){
								mVideoList.clear();
								mAlbumVideoTask = new GetVideoList(AlbumActivity.this, mVideoStart, mVideoEnd);
								mAlbumVideoTask.execute();
							}
						}
					}else{
						// Changed files: any item dialog is closed, since its captured index may
						// no longer match the list.
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
							
						if(currentAlbumStatus == 1){
							mNoRecord.setVisibility(View.GONE);
							mVideoListView.setVisibility(View.VISIBLE);
							isVideoChange = true;
						}
						
						if(currentAlbumStatus == 2){
							mNoRecord.setVisibility(View.GONE);
							mPhotoListView.setVisibility(View.VISIBLE);
							isPhotoChange = true;
						}
						
						if(currentAlbumStatus == 3 ){
							mNoRecord.setVisibility(View.GONE);
							mCarVideoListView.setVisibility(View.VISIBLE);
							isCarVideoChange = true;
						}
						
						if(currentAlbumStatus == 4 ){
							mNoRecord.setVisibility(View.GONE);
							mCarEmergencyVideoListView.setVisibility(View.VISIBLE);
							isCarEmergencyVideoChange = true;
						}
						
						// The tab restarts at 1 to 6 with an empty list and the footer back, then
						// page one is requested.
						if(currentAlbumStatus == 3){
							
							mCarVideoStart = 1;
							mCarVideoList.clear();
							mCarVideoAdapter.notifyDataSetChanged();
							if(mCarVideoListView.getFooterViewsCount()==0){
								AlbumActivity.this.mCarVideoListView.addFooterView(viewCarVideoFooter);
							}
							mCarVideoEnd = mCarVideoStart + loadData;
							Log.d("ModaLog", "AlbumActivity GetCarVideoList GetTotalFileNumber CHANG mCarVideoStart:"+mCarVideoStart+",mCarVideoEnd:"+mCarVideoEnd);
							mAlbumCarVideoTask = new GetCarVideoList(AlbumActivity.this, mCarVideoStart, mCarVideoEnd);
							mAlbumCarVideoTask.execute();
							
						}else if(currentAlbumStatus == 4){
							mCarEmergencyVideoStart = 1;
							mCarEmergencyVideoList.clear();
							mCarEmergencyVideoAdapter.notifyDataSetChanged();
							if(mCarEmergencyVideoListView.getFooterViewsCount()==0){
								AlbumActivity.this.mCarEmergencyVideoListView.addFooterView(viewCarEmergencyVideoFooter);
							}
								mCarEmergencyVideoEnd = mCarEmergencyVideoStart + loadData;
									mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(AlbumActivity.this, mCarEmergencyVideoStart, mCarEmergencyVideoEnd);
									mAlbumCarEmergencyVideoTask.execute();
									
						}else if(currentAlbumStatus == 2){
							mPhotoStart = 1;
							mPhotoList.clear();
							mPhotoAdapter.notifyDataSetChanged();
							if(mPhotoListView.getFooterViewsCount()==0){
								AlbumActivity.this.mPhotoListView.addFooterView(viewPhotoFooter);
							}
							mPhotoEnd = mPhotoStart + loadData;
							mAlbumPhotoTask = new GetPhotoList(AlbumActivity.this, mPhotoStart, mPhotoEnd);
							mAlbumPhotoTask.execute();
						}else{
							mVideoStart = 1;
							mVideoList.clear();
							mVideoAdapter.notifyDataSetChanged();
							if(mVideoListView.getFooterViewsCount()==0){
								AlbumActivity.this.mVideoListView.addFooterView(viewVideoFooter);
							}
							mVideoEnd = mVideoStart + loadData;
							mAlbumVideoTask = new GetVideoList(AlbumActivity.this, mVideoStart, mVideoEnd);
							mAlbumVideoTask.execute();
							
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Requests one page of camera videos, with the same saved-list restore after playback as
	 * GetCarVideoList.
	 */
	protected class GetVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo>{

		private int start;
		private int end;
		
		public GetVideoList(Activity context, int start, int end) {
			super(context,false);
			this.start = start;
			this.end = end;
			if(!canLoadVideoApi){
				this.cancel(true);
			}
		}

		@Override
		protected VideoInfo doInBackground(Void params)
				throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadVideoApi = false;
			mVideoInfo = mCameraService.getVideoList(start,end);
			Log.i("ModaLog",
					"mVideoInfo=" + mVideoInfo+ " start=" + start+ " end=" + end );
			return mVideoInfo;
		}
						
		@Override
		protected boolean handleException(Exception ex) {
			canLoadVideoApi = true;
			return super.handleException(ex);
		}
		
		@Override
		protected void onFinishHandle() {
			canLoadVideoApi = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(VideoInfo result) {
			canLoadVideoApi = true;
			isLodingVideo = false;
			if(result!=null){
				mRefreshVideoList.clear();
				mVideoTotal = result.getTotalVideo();
				if(result.getTotalVideo()>0){
					if(mSmartphoneApplication.getGo2PlaybackActivity()){
						if(mSmartphoneApplication.getCurrentVideoList() != null){
							mVideoList.clear();
							mSmartphoneApplication.setGo2PlaybackActivity(false);
							mVideoListTemp = new ArrayList<Video>();
							mVideoListTemp = mSmartphoneApplication.getCurrentVideoList();
							for(Video tempList : mVideoListTemp){
								mVideoList.add(tempList);
							}
							mSmartphoneApplication.setCurrentVideoList(null);
							Log.d("ModaLog", "GetVideoList get selectAll Temp save VideoList mVideoList.size():"+mVideoList.size());
						}else{
							mRefreshVideoList = result.getVideoList();
							mVideoList.addAll(mRefreshVideoList);
						}
					}else{
						mRefreshVideoList = result.getVideoList();
						mVideoList.addAll(mRefreshVideoList);
					}
					mVideoAdapter.notifyDataSetChanged();
					Log.d("ModaLog", "GetVideoList doOnSuccess mVideoTotal="+mVideoTotal+",mVideoAdapter.getCount():"+mVideoAdapter.getCount());
					// The footer goes once the adapter holds every entry.
					if(mVideoAdapter.getCount() == mVideoTotal){
						mVideoListView.removeFooterView(viewVideoFooter);
					}
					isLoadVideoData = false;
					mGetVideoThumImageTask = new GetVideoThumbnailImage(AlbumActivity.this);
					mGetVideoThumImageTask.execute();
				}else{
					/*隱藏確認相關按鈕*/
					mAlbumConfirmLinearLayout.setVisibility(View.GONE);
					// A total of zero shows the no-record text in place of the list.
					mNoRecord.setVisibility(View.VISIBLE);
					mVideoListView.setVisibility(View.GONE);
					mVideoListView.removeFooterView(viewVideoFooter);
					
				}
			}
		}
	}
	
	
	/**
	 * Camera video thumbnails, using the same loop and downsampling as the car video task.
	 */
	protected class GetVideoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {

		public GetVideoThumbnailImage(Activity context) {
			super(context, false);
			if (!canLoadVideoImage) {
				this.cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadVideoImage = false;
			String url = null;
			Video video = null;

			int i;
			int thumbLoopCount = 0;
			boolean bexitGetThumnailLoop = false;

			if(mVideoList.size() != 0){				
				if(thumbnailGetBitmapFailCount != null){
					thumbnailGetBitmapFailCount =null;
				}	
				
				thumbnailGetBitmapFailCount = new int[mVideoList.size()]; 
			}
			
			while (!cancelVideoThum) {
				video = null;
				
				thumbLoopCount ++;
				Log.i("ModaLog","AlbumActivity GetVideoThumbnailImage  thumbLoopCount:"+thumbLoopCount+",mVideoList.size():"+mVideoList.size());
				for (i = mVideoList.size() - 1; i >= 0; i--){
					if (mVideoList.get(i).getBitmap() == null){
						video = mVideoList.get(i);
						if(video.getThumbnail().equals(video.getUri())){
							//video error, get not thumbnail
							Log.e("ModaLog","AlbumActivity GetVideoThumbnailImage Error! i:"+i+",video:"+video);
							Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
							video.setBitmap(myBitmap);
							video = null;
						}
					}					
				}
				
				if (video == null || bexitGetThumnailLoop) {
					return null;
				} else {
					url = ApiConstant.SP_DOMAIN + video.getThumbnail();					
				}
				try {
					bitmapByte = ImageUtil.getByteByUrl(url, AlbumActivity.this);

					// downsample the thumbnail to roughly 80x60
					int scale = 1;
					BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
					boundsOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, boundsOptions);
					int imgheight = boundsOptions.outHeight;
					int imgwidth = boundsOptions.outWidth;

					// Same halving rule written as a loop condition: 640x480 ends at 80x60 with
					// scale 8.
					while ((imgwidth / 2) >= 80 && (imgheight / 2) >= 60) {
						imgwidth = imgwidth / 2;
						imgheight = imgheight / 2;
						scale *= 2;
					}
				
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = scale;
					bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, options);

					if (video != null){
						video.setBitmap(bitmap);
						for (int ny = mVideoList.size() - 1; ny >= 0; ny--) {
							if((mVideoList.get(ny).getName().equals(video.getName())) && (video.getBitmap() == null)){							
								thumbnailGetBitmapFailCount[ny]++;
								if((thumbnailGetBitmapFailCount[ny]) > 3){
									bexitGetThumnailLoop = true;	//for exit thumbnail loop.									
									thumbnailGetBitmapFailCount = null;	
								}
							}	
						}
					}
				} catch (Exception e) {
					// A failed fetch counts against this video like a failed decode.
					if (countThumbnailFailure(mVideoList, video)) {
						bexitGetThumnailLoop = true;
					}
				}
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onFinishHandle() {
			canLoadVideoImage = true;
			super.onFinishHandle();
		}
		
		@Override
		protected void onProgressUpdate(Object ... object) {
			if (object != null){
				mVideoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(object);
		}
		/**
		 * Sends a page request deferred while this task ran, then redraws.
		 */
		@Override
		protected void doOnSuccess(Void doInBackgroundResult){
			if (isScrollVideo) {
				mVideoStart = mVideoList.size()+1;
				mVideoEnd = mVideoList.size()+loadData+1;
				isLoadVideoData = true;
				mAlbumVideoTask = new GetVideoList(AlbumActivity.this, mVideoStart, mVideoEnd);
				mAlbumVideoTask.execute();
				isScrollVideo = false;
			}
			mVideoAdapter.notifyDataSetChanged();
		}
	}
}

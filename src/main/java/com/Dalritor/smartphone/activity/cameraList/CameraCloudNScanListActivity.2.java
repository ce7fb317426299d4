package com.Dalritor.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Dalritor.smartphone.Adapter.CameraAPAdapter;
import com.Dalritor.smartphone.Adapter.CameraAdapter;
import com.Dalritor.smartphone.Adapter.CloudCameraAdapter;
import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.setup.AddCloudCameraActivity;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CloudCamera;
import com.Dalritor.smartphone.rtsp.BusyRunnable;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists cameras found three ways: reachable on the local network, visible as Wi-Fi access points
 * to join, and registered in the cloud. It switches between a direct layout and a cloud layout,
 * and also receives CameraComm events and log messages.
 */
public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener,
		CameraComm.MessageLoggerListener {

	// UI item
	private LinearLayout MidLL;
	private LinearLayout TabLL_L;
	private LinearLayout TabLL_R;
	
	private ToggleButton mCloudMode;
	private ToggleButton mDirectMode;
	private RelativeLayout cameraFinding_layout;
	private RelativeLayout cameraNotFound_layout;
	private LinearLayout list_finder_bg_LL;
	private LinearLayout finderLL;
    private LinearLayout listLL;
	private View footer;
    private TextView tvCannotAccessInternet;
    private TextView tvLoading;
    private ImageView imgLogo;
    private TextView tvVersion;
    private TextView tvVersionNum;
	
	private ListView mCameraListView;
	private ListView mCameraAPListView;
	private ListView mCloudCameraListView;
	private RelativeLayout tabRL;
	private LinearLayout tabLL;
	private LinearLayout tabLL_cloud;
	private Button mRescan;
	private Button mRefresh;
	private Button mHelp;
	private Button mRefreshCloud;
	private Button mAddCloud;
	
	private CameraAdapter mCameraAdapter;
	private CameraAPAdapter mCameraAPAdapter;
	private CloudCameraAdapter mCloudCameraAdapter;
	private List<Camera> mCameraList;
	private List<CameraAP> mCameraAPList;
	private List<CameraAP> mCameraAPListTmp;
	private List<CloudCamera> mCloudCameraList;
	private List<CloudCamera> mCloudCameraListTmp;
	private List<CloudCamera> mCloudCameraListTmp2;
	private List<Bitmap> mBitmapList;
	private Camera mCamer;
	private CameraAP mCameraAP;
	private CloudCamera mCloudCamera;
	private boolean isSearch;
	private boolean isKeyback;
	private boolean revolutionState;
	List<ScanResult> scanResult;

	private static long startTime=0;
	
	private static PowerManager.WakeLock wakeLock;
	
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	
	private Dialog dialog;
	
	private boolean bGotoCloudPreview = false;
	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;
	
	private boolean bCheckCloudCameraStatus = true;
	private boolean isSharePreferencePassword=false;
	public static boolean bWifiKey_OpenStatus=true;
	public static String gSharePreferencePassword = "";
	public static long timeStartConnect = 0L;
	public static boolean bStopScan = false;

	private long nStartClickVersionTime = 0L;
	private int nCountClickVersion = 0;
	private boolean isConnectByApp = false;
	private boolean bWiFiConnectionTimeout = false;

	private final View.OnClickListener onClickHelpBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private final View.OnClickListener onClickRescanBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A manual rescan clears isConnectByApp and isClickingRefresh, so its results are not
			// treated as part of an app-initiated connection or a refresh.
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
			// Switching to direct mode arms timer task 3 with 20000 ms.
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
			// Request code 100 identifies the result from the add-cloud-camera screen.
			startActivityForResult(in, 100);
		}
	};

	private final View.OnClickListener onClickRefreshBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("CameraCloudNScanListActivity", "onClick");
		}
	};
	
    public void setUpView() {
        tvVersion = (TextView)findViewById(R.id.opening_ver);
		tvVersion.setSoundEffectsEnabled(false);
		tvVersion.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				// In debug mode, pressing the version label shows the numeric versionCode, and
				// releasing it restores the version string. If the package lookup fails, pInfo
				// stays null and the press changes nothing.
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
				// Returning true consumes every touch, including when debug is off, so this label
				// never gets click events.
				return true;
			}
		});

		// This view is looked up after the touch listener above is attached. That works because
		// the listener only reads tvVersionNum once a touch arrives, after setUpView has finished.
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
						// Logcat is saved to a file only when the installed build is marked
						// debuggable. Turning the debug option on alone does not do it.
						if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
							saveLogcatToFile();
					}
				}
				else{
					nStartClickVersionTime = System.currentTimeMillis();
					nCountClickVersion = 0;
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

		// The adapters hold these same list objects. Refill the lists in place and call
		// notifyDataSetChanged, rather than assigning new lists.
		mCameraList = new ArrayList<Camera>();
		mBitmapList = new ArrayList<Bitmap>();
		revolutionState = false;
		isKeyback = false;
		isSearch = false;
		// mCameraService must already be set before setUpView runs, because it is used here.
		mCameraService.resetHttpCount();
        mCameraAdapter = new CameraAdapter(mSmartphoneApplication, this, mCameraList, mBitmapList);
		mCameraListView.setAdapter(mCameraAdapter);
		
		mCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
				mCameraAdapter.setSelectIndex(position);
				mCameraAdapter.notifyDataSetChanged();
				mCamer = mCameraList.get(position);

				// the selected camera's IP goes first, the other cameras follow
				int j=0;
		    	// The selected camera's IP always sits in slot 0 and the rest keep list order. For
		    	// example, with cameras A, B, C and B selected, the slots are B, A, C and the
		    	// count is 3. SP_4in1IP must have at least mCameraList.size() slots. Any camera
		    	// that equals the selected one is skipped, so fewer slots may be filled than the
		    	// count.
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
				
				// wakeLock is static and shared by all instances, and it is acquired on every tap.
				// scanResult must be non-null here, or the loop throws.
				wakeLock.acquire();
				for(int i=0; i<scanResult.size(); i++){
					if(mCameraAP.getSSID().equals(scanResult.get(i).SSID)){
						// An AP whose capabilities mention WPA or WEP is treated as secured.
						// Anything else is treated as open. If no scan entry matches the SSID,
						// bWifiKey_OpenStatus keeps whatever value it had before.
						if ( scanResult.get(i).capabilities.indexOf("WPA")>-1 || scanResult.get(i).capabilities.indexOf("WEP")>-1 || scanResult.get(i).capabilities.indexOf("WPA2")>-1){
							bWifiKey_OpenStatus=false;
						}
						else
							bWifiKey_OpenStatus=true;
						Log.i("ModaLog", "<FastStream> Debuglog: mCameraAPListView onItemClick position="+position+" mCameraAP.getSSID()="+mCameraAP.getSSID());
						Log.i("ModaLog", "Debuglog: mCameraAPListView onItemClick scanResult.size()="+scanResult.size()+" i="+i+" scanResult.get(i).SSID="+scanResult.get(i).SSID+" bWifiKey_OpenStatus="+bWifiKey_OpenStatus+" scanResult.get(i).capabilities="+scanResult.get(i).capabilities);
					}
				}
				// Only U2 access points are joined from this list. Any other type opens a
				// selection dialog and connects nothing.
				if(mCameraAP.getType().equals(Constants.WIFI_AP_TYPE.U2_AP)) {
					bStopScan = true;
					
					mSmartphoneApplication.setCurrentMode("DIRECT");
					bGotoCloudPreview = false;
					// if press current camera same ap
					if(mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.CONNECTED){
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
					
					isConnectByApp = true;
					bWiFiConnectionTimeout = false;
					// timeStartConnect and bWiFiConnectionTimeout are reset for each connection
					// attempt, so the timer armed below measures only this attempt.
					timeStartConnect = System.currentTimeMillis();
					
					if(!bWifiKey_OpenStatus){
						gSharePreferencePassword = getCloudCameraPasswordFromSharedPreferenceByName(mCameraAP.getSSID());
						Log.i("ModaLog", "Debuglog: mCameraAPListView onItemClick  position="+position+" mCameraAP.getSSID()="+mCameraAP.getSSID());
						// A secured AP with no stored password prompts the user for one. Otherwise
						// the stored password is used directly and the 60000 ms timer is started,
						// the same as for an open AP.
						if(gSharePreferencePassword.equals("")){
							showWiFiPasswordDialog();
						}
						else{
							isSharePreferencePassword=true;
							dialog = new Dialog(CameraCloudNScanListActivity.this);	
							connectCameraAP(mCameraAP.getSSID(),gSharePreferencePassword);
							setTimerTask(2, 60000);
							String language=Locale.getDefault().toString();
							Log.i("ModaLog", "CameraScanListActivity: language="+language);
						    MyToast.makeText(CameraCloudNScanListActivity.this, String.format(getString(R.string.ID_ConnectingTo),mCameraAP.getSSID()), 0).show();
						}
					}
					else{
						connectCameraAP(mCameraAP.getSSID());
						setTimerTask(2, 60000);
                        String language=Locale.getDefault().toString();
						Log.i("ModaLog", "CameraScanListActivity: language="+language);
                        MyToast.makeText(CameraCloudNScanListActivity.this, String.format(getString(R.string.ID_ConnectingTo),mCameraAP.getSSID()), 0).show();
					}
				}
				else {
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
				
				// Only ONLINE cameras open a preview. The status polling thread is stopped first:
				// its runnable is flagged to break and then interrupted, so it cannot keep
				// updating the list during the preview.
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
}

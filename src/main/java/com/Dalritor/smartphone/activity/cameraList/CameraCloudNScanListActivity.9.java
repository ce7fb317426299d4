package com.Dalritor.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.Dalritor.smartphone.Adapter.CameraAdapter;
import com.Dalritor.smartphone.Adapter.CloudCameraAdapter;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CloudCamera;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists cameras from the cloud and from a Wi-Fi scan. Timer callbacks post to the handler, so all
 * list and view changes run on the thread that built the handler.
 */
public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {
	private static final int TIMER_SCAN_WIFI = 1;
	private static final int TIMER_CONNET_FAIL = 2;
	private static final int TIMER_REFRESH_WIFI = 3;

	private RelativeLayout cameraFinding_layout;

	private List<Camera> mCameraList;
	private CameraService mCameraService;
	private CameraAdapter mCameraAdapter;
	private Camera mCamer;

	private List<CloudCamera> mCloudCameraList;
	private List<CloudCamera> mCloudCameraListTmp;
	private CloudCameraAdapter mCloudCameraAdapter;

	private final static int TIMER_UPDATE_CLOUD_CAMERA_LIST = 100;
	private Timer timerUpdateCloudCameraList;

	private Dialog dialog;
	private boolean isSearch;
	private boolean isClickingRefresh = false;
	private boolean isScanByApp = false;
	public static boolean bDisconnectByAP = false;
	public static boolean bWifiKey_OpenStatus = true;//true:open / false:password
	public static String gSharePreferencePassword = "";
	public static String Global_ssid;

	public static long timeStartScan = 0;
	public  static boolean bStopScan = false;

	private Timer timer;
	private Timer timerConnect;
	private Timer timerRefresh;
	private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;
	private static String prefix;
	private static WifiManager wifiManager;
	private SmartphoneApplication mSmartphoneApplication;
	private String mPowerFrequencyInMobileLocale = null;

	private Handler handler;

	private static final int TIMER_CHECK_MOBILE_COUNTRY = 999;
	private Timer timerCheckMobileCountry;

	private boolean bWiFiConnectionTimeout = false;

	private CameraComm m_CameraComm = null;


	private void getCameraAPWifiId(String SSID) {
		mCamer = new Camera();

		mCamer.setIp("192.168.1.1");
		mCamer.setName(SSID);

		mCamer.setPort("80");
		mCamer.setRtspPort("554");
		Log.d("ModaLog", "Debuglog: getCameraAPWifiId bWifiKey_OpenStatus:" + bWifiKey_OpenStatus);
		if (bWifiKey_OpenStatus == false)
			callAutoLoginCameraApi(mCamer, gSharePreferencePassword);
		else
			callAutoLoginCameraApi(mCamer, "");

	}

	/**
	 * Same as for a direct AP, but the address and ports come from the cloud record, and the
	 * password is always empty.
	 */
	private void getCloudCameraWifiId(CloudCamera cloudCamera) {
		Camera camera = new Camera();;
		camera.setIp(cloudCamera.getIP());
		mCamer = camera;

		mCamer.setName(cloudCamera.getName());
		mCamer.setPort(cloudCamera.getHttpPort());
		mCamer.setRtspPort(cloudCamera.getRtspPort());

		callAutoLoginCameraApi(mCamer, "");
	}
	/**
	 * Moves the phone back from a camera AP to the network named by Global_ssid. It does nothing
	 * when that SSID is null or starts with prefix, because that means it is itself a camera AP.
	 */
	public static void exitConnectOrigAP(){
		String ssid = Global_ssid;

		if((ssid != null) && (ssid.indexOf(prefix) != 0)){
			Log.i("ModaLog", "exitConnectOrigAP, ssid: "+ssid);

			wifiManager.disconnect();
			//connect original AP
			WifiConfiguration wc = new WifiConfiguration();
			// WifiConfiguration keeps SSIDs in double quotes, so the name must be quoted to match
			// entries from getConfiguredNetworks().
			wc.SSID = "\"" + ssid + "\"";

			// Stays -1 when the SSID is not among the saved networks. enableNetwork is still
			// called in that case, with this id.
			int netId = -1;

			// get this ssid's networkID
			List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
			for (int i = 0; i < wclist.size(); i++)
			{
				if (wc.SSID.equals(wclist.get(i).SSID)){
					netId = wclist.get(i).networkId;
					break;
				}
			}

			// use network ID to enable this specified WIFI AP
			boolean ret = wifiManager.enableNetwork(netId, true);
			Log.i("ModaLog", "enableNetwork returned " + ret);

			wifiManager.reassociate();
		}
	}

	/**
	 * Schedules one of the message ids after time ms. Every branch except TIMER_SCAN_WIFI cancels
	 * its earlier timer first, so at most one of each is pending. TIMER_SCAN_WIFI uses the shared
	 * timer field, which must already exist.
	 */
	private void setTimerTask(int messId, int time) {
		if(messId == TIMER_SCAN_WIFI){
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// bStopScan lets other code stop a pending scan. timeStartScan records when
					// this scan began.
					if (bStopScan == false){
						timeStartScan = System.currentTimeMillis();
						wifiManager.startScan();
						isScanByApp = true;

						// If no scan result resets things within 20000 ms, the refresh handler
						// clears the list and asks the user to turn on Wi-Fi.
						setTimerTask(TIMER_REFRESH_WIFI, 20000);
					}
				}
			}, time);
		} else if(messId == TIMER_CONNET_FAIL){
			if(timerConnect != null){
				timerConnect.cancel();
				timerConnect = null;
			}

			timerConnect = new Timer();
			timerConnect.schedule(new TimerTask() {
				@Override
				public void run() {
					// The work is posted to the handler instead of done here because TimerTask
					// runs on a background thread and the handler touches views.
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		}  else if(messId == TIMER_REFRESH_WIFI){
			if (timerRefresh != null) {
				timerRefresh.cancel();
				timerRefresh = null;
			}

			timerRefresh = new Timer();
			timerRefresh.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if(messId == TIMER_UPDATE_CLOUD_CAMERA_LIST){
			if (timerUpdateCloudCameraList != null) {
				timerUpdateCloudCameraList.cancel();
				timerUpdateCloudCameraList = null;
			}

			timerUpdateCloudCameraList = new Timer();
			timerUpdateCloudCameraList.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if (messId == TIMER_CHECK_MOBILE_COUNTRY) {
			if (timerCheckMobileCountry != null) {
				timerCheckMobileCountry.cancel();
				timerCheckMobileCountry = null;
			}

			timerCheckMobileCountry = new Timer();
			timerCheckMobileCountry.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		}
	}

	/**
	 * Must run before any setTimerTask call whose message reaches the handler, or handler is still
	 * null when the timer fires.
	 */
	private void setCameraView() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				int msgId = msg.what;
				switch (msgId) {
				case TIMER_UPDATE_CLOUD_CAMERA_LIST:
					// mCloudCameraListTmp is copied into the list the adapter shows. The adapter's
					// list then changes only here, on the handler thread.
					mCloudCameraList.clear();

					for(int k = 0; k < mCloudCameraListTmp.size(); k++) {
						mCloudCameraList.add(mCloudCameraListTmp.get(k));
					}

					mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);

					mCloudCameraAdapter.notifyDataSetChanged();
					break;

				case TIMER_CHECK_MOBILE_COUNTRY:
					// Cleared first so goCheckMobileCountry works out the locale's power frequency
					// again instead of reusing the old value.
					mPowerFrequencyInMobileLocale = null;
					goCheckMobileCountry();
					break;

				case TIMER_CONNET_FAIL:
					//check AP connect
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi.isConnected());

					// A timeout only counts if Wi-Fi is still not connected when the timer fires.
					// A connection made in time leaves this message with no effect.
					if (mWifi.isConnected() == false) {
						bWiFiConnectionTimeout = true;
						wifiManager.disconnect();

						// Marks the disconnect as done here, so other code can tell it apart from
						// a loss of the AP.
						bDisconnectByAP = true;
						if (mSmartphoneApplication.getIsDebug()) {
							MyToast.makeText(getApplicationContext(), "DEBUG- WiFi connect failed", Toast.LENGTH_SHORT).show();
						}
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CameraLostConnection), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();

								DoRescan();
							}
						});
					}
					break;

				case TIMER_REFRESH_WIFI:
					// isClickingRefresh stops repeated refresh messages from resetting the list
					// twice. Nothing runs while the app is going from the scan list to preview.
					if ( (isClickingRefresh == false) && (mSmartphoneApplication.getFromCameraScanList2Preview() == false) ) {
						isClickingRefresh = true;

						SmartphoneUtil.checkWifi(CameraCloudNScanListActivity.this);

						// A pending page-view task is cancelled so it cannot use cameras that are
						// about to be cleared.
						if (mGotoPageViewTask != null) {
							mGotoPageViewTask.cancel(true);
						}
						isSearch = false;
						mCameraList.clear();
						mCameraService.clearCameraList();

						mCameraAdapter.notifyDataSetChanged();

						cameraFinding_layout.setVisibility(View.GONE);
						MyToast.makeText(getApplicationContext(), getString(R.string.ID_TurnOnWiFi), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * Returns the integer part of the first BogoMIPS value in /proc/cpuinfo, or 0 when it cannot
	 * be read or parsed.
	 */
	private int getCpuBogoMIPSInfo(){
		String mBogoMIPSStr = "BogoMIPS";
		int Cont_len_num = 0;

		StringBuffer sb = new StringBuffer();
		sb.append("abi: ").append(Build.CPU_ABI).append("\n");
		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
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
		int str_index = 0;
		int str_index_End = 0;
		int str_index_Start = 0;
		try{
			str_index = str.indexOf(mBogoMIPSStr);
			// The value ends at the first '.' after the label, or at the end of the line if there
			// is none. For example, "BogoMIPS: 38.40" gives 38.
			str_index_End = str.indexOf(".", str_index);
			if (str_index_End == -1){
				str_index_End = str.indexOf("\n", str_index);
			}

			// skip the label and the ": " after it
			str_index_Start = str_index + mBogoMIPSStr.length() + 2;

		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0;
		}

		String s;
		try{
			s= str.substring(str_index_Start, str_index_End);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return 0;
		}
		String contentlen_str = s.trim();

		try{
			Cont_len_num = Integer.parseInt(contentlen_str);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return Cont_len_num;
	}

	/**
	 * Returns the number on the last "processor" line. Processors count from 0, so a phone with
	 * four cores gives 3. Returns 0 if the label is missing or cannot be parsed.
	 */
	private int getCpuProcessorNumInfo(){
		String mProcessorStr = "processor";
		int Cont_len_num = 0;

		StringBuffer sb = new StringBuffer();
		sb.append("abi: ").append(Build.CPU_ABI).append("\n");
		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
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
		int str_index = 0;
		int str_index_End = 0;
		int str_index_Start = 0;
		try{
			// lastIndexOf is used so that the highest processor index is taken.
			str_index = str.lastIndexOf(mProcessorStr);

			if (str_index == -1)
				return Cont_len_num;

			str_index_End = str.indexOf("\n", str_index);

			// Skips the label and two more characters. The text left is trimmed before it is
			// parsed.
			str_index_Start = str_index + mProcessorStr.length() + 2;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0;
		}

		String s;
		try{
			s= str.substring(str_index_Start, str_index_End);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return 0;
		}
		String contentlen_str = s.trim();

		try{
			Cont_len_num = Integer.parseInt(contentlen_str);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return Cont_len_num;
	}

	/**
	 * Returns 2 when the Features text lists vfpv3d16 but not neon. Otherwise it returns 1, or 0
	 * if "Features" or "CPU" is missing.
	 */
	private int getCpuNeonInfo(){
		String mFeatureStr = "Features";
		String mCpuStr = "CPU";
		int Cont_len_num = 0;
		int strIndexOfNeon = 0;
		int strIndexOfVfpv3d16 = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("abi: ").append(Build.CPU_ABI).append("\n");
		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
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
		int strIndexOfFeatures = 0;
		int strIndexOfCpu = 0;

		try{
			strIndexOfFeatures = str.lastIndexOf(mFeatureStr);

			strIndexOfCpu = str.lastIndexOf(mCpuStr);

			if ((strIndexOfFeatures == -1) || (strIndexOfCpu == -1))
				return Cont_len_num;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0;
		}

		String s;
		try{
			// Takes the text from the last "Features" up to the last "CPU". This text holds the
			// flag list only when "CPU" comes after "Features".
			s= str.substring(strIndexOfFeatures, strIndexOfCpu);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return 0;
		}
		String contentlen_str = s.trim();
		Log.d("ModaLog", "CameraCloudNScanListActivity getCpuNeonInfo contentlen_str:" + contentlen_str);
		try{
			strIndexOfNeon = contentlen_str.indexOf("neon");
			strIndexOfVfpv3d16 = contentlen_str.indexOf("vfpv3d16");
			Log.d("ModaLog", "CameraCloudNScanListActivity getCpuNeonInfo strIndexOfNeon:" + strIndexOfNeon + ",strIndexOfVfpv3d16:" + strIndexOfVfpv3d16);
			if (strIndexOfNeon != -1 && strIndexOfVfpv3d16 == -1) {
				Cont_len_num = 1;
			} else if (strIndexOfNeon == -1 && strIndexOfVfpv3d16 != -1) {
				Cont_len_num = 2;
			} else {
				// When both flags are present, or neither, the result is 1, the same as with neon
				// alone.
				Cont_len_num = 1;
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
			Cont_len_num = 0;
		}

		return Cont_len_num;
	}

	/**
	 * Counts only the processors the runtime can use now, which can be fewer than the cores listed
	 * in /proc/cpuinfo.
	 */
	private int getAvaiProceNumInfo(){
		int base_num = Runtime.getRuntime().availableProcessors();
		return base_num;
	}

	void getScreenSizeandDensity()
	{
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		float density = metric.density;
		int densityDpi = metric.densityDpi;
		Log.i("ModaLog","Debuglog: getScreenSizeandDensity" + " width=" + width + " height=" + height + " density=" + density + " densityDpi=" + densityDpi);
	}//getScreenSizeandDensity

	/**
	 * Checks whether any active network, of any type, is connected. Returns false when there is no
	 * active network.
	 */
	public boolean checkInternetConnection() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // test for connection
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null && ni.isConnected()){
            return ni.isConnected();
        }

        return false;
    }

	/**
	 * Writes a fixed array under the key "SMARTPHNOE_" / "CLOUDCAMERA" and reads it back, logging
	 * each entry. Any JSONException is rethrown as a RuntimeException.
	 */
	void verifyJSONArrayReadWriteFunction() {
		try {
			String strCloudJson = "[{\"CameraID\":\"cnyd893da005\",\"CameraName\":\"myCam0\",\"Password\":\"0000\"},{\"CameraID\":\"cnyd893da00a\",\"CameraName\":\"myCam1\",\"Password\":\"1111\"},{\"CameraID\":\"cnyd893da00b\",\"CameraName\":\"myCam2\",\"Password\":\"2222\"},{\"CameraID\":\"cnyd893da00c\",\"CameraName\":\"myCam3\",\"Password\":\"3333\"},{\"CameraID\":\"cnyd893da00d\",\"CameraName\":\"myCam4\",\"Password\":\"4444\"},{\"CameraID\":\"cnyd893da00e\",\"CameraName\":\"myCam5\",\"Password\":\"5555\"},{\"CameraID\":\"cnyd893da00f\",\"CameraName\":\"myCam6\",\"Password\":\"6666\"},{\"CameraID\":\"cnyd893da00g\",\"CameraName\":\"myCam7\",\"Password\":\"7777\"}]";
			JSONArray jArray = new JSONArray(strCloudJson);
			JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);

		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}

		try {
			JSONArray jArrayNew = new JSONArray();
			jArrayNew = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");

			int len_dvr = jArrayNew.length();
				Log.i("ModaLog", " jArrayNew.length()= "+ jArrayNew.length());
				Log.i("ModaLog", " jArrayNew= "+ jArrayNew);
				for (int i = 0; i < jArrayNew.length(); i++) {
					Log.i("ModaLog", " jArrayNew[i="+i+"]= "+ jArrayNew.get(i));
					// getString throws JSONException when an entry has no "DvrID" field. That
					// exception becomes the RuntimeException below.
					Log.i("ModaLog", " jArrayNew[i="+i+"] DvrID= "+ jArrayNew.getJSONObject(i).getString("DvrID"));
					Log.i("ModaLog", " jArrayNew[i="+i+"] CameraName= "+ jArrayNew.getJSONObject(i).getString("CameraName"));
					Log.i("ModaLog", " jArrayNew[i="+i+"] Password= "+ jArrayNew.getJSONObject(i).getString("Password"));
				}
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}

	}//verifyJSONArrayReadWriteFunction
	
	private void SendRawTest(){
		
		String rawData = "This is a test string for raw data transfer.";
		// The length passed is the character count of the string. It matches the byte count only
		// while the text is single-byte.
		m_CameraComm.SendRawData(rawData.getBytes(), rawData.length());
	}//SendRawTest

	// camera commLIB listener
	@Override
	public void OnMessageLog(String message) {
		Log.e("ModaLog", "1 OnMessageLog, msg:"+message);
	}
}

package com.Dalritor.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;
import com.Dalritor.smartphone.Adapter.CameraAdapter;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.preview.PreviewATCCloudActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CloudCamera;
import com.Dalritor.smartphone.rtsp.BusyRunnable;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraCloudNScanListActivity extends Activity
		implements com.melnodex.jalvotro.libraries.CameraComm.CameraCommEventListener, com.melnodex.jalvotro.libraries.CameraComm.MessageLoggerListener {
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private List<Camera> mCameraList;
	private List<CloudCamera> mCloudCameraList;
	private static WifiManager wifiManager;
	private CameraAdapter mCameraAdapter;
	private Dialog dialog;
	private Camera mCamer;
	
	private WifiInfo wifiInfo;

	private boolean cancelCameraThum;
	private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;
	private SmartPhoneRunnable receiveCameraListRunnable;
	private SmartPhoneRunnable refreshCameraListRunnable;

	// For ATC Cloud
	private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
	CameraComm.CameraStatus atcCameraStatus;
	
	private CameraComm m_CameraComm = null;
	
	private boolean m_Error = false;
	private boolean m_Connected = false;
	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;
	private boolean bConnectCameraTimeout = false;

	private boolean bCheckCloudCameraStatus = true;
	private int idxCurrentViewer = -1;
	long atcGetCameraCurrectStateTime = 0L;
	
	//ATC Cloud Connect to Camera
	public void goATCCloudConnect(final int idx)
	{
		mATCCloudConnectTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false)
		{
			@Override
			protected	Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				String u_domain = "@xmpp-server1";
				String s = "relay1.cloud-service.example";
				String u = "V" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();
				String camId = "C" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();

				String p = new StringBuilder(u).reverse().toString();
				u = u + u_domain;
				Log.i("ModaLog", "CloudLog, goATCCloudConnect, u:" + u + ", p:" + p + ", s:" + s);

				long t0 = System.currentTimeMillis();
				
				try {
					atcCameraStatus = m_CameraComm.GetCameraCurrectState(camId);
				} catch (InterruptedException e) {
					Log.e("ModaLog", "goATCCloudConnect " + "GetCameraCurrectState InterruptedException");
					e.printStackTrace();
					return false;
				}

				atcGetCameraCurrectStateTime = System.currentTimeMillis() - t0;
				Log.i("ModaLog", "CloudLog, CameraCloudNScanListActivity " + "goATCCloudConnect, GetCameraCurrectState spend: " + atcGetCameraCurrectStateTime + "ms");
				
				if(atcCameraStatus == CameraComm.CameraStatus.cs_InUsing)
				{
					Log.e("ModaLog", "goATCCloudConnect " + "cs_InUsing ! " + getResources().getString(R.string.ID_CameraOccupied));
					return null;
				}
				else if(atcCameraStatus == CameraComm.CameraStatus.cs_NotResponsed)
				{
					Log.e("ModaLog", "goATCCloudConnect " + "cs_NotResponsed ! " + getResources().getString(R.string.ID_CameraOccupied));
					return null;
				}

				m_CameraComm.m_LinkedCameraId = camId;
				m_CameraComm.m_UnpairedConnection = !("C" + m_CameraComm.m_PairingServiceUserId.substring(1, m_CameraComm.m_PairingServiceUserId.indexOf("@"))).equalsIgnoreCase(camId);
				Log.i("ModaLog", "CloudLog, Unpaired:" + m_CameraComm.m_UnpairedConnection + ", camId:" + camId + ", userId:C" + m_CameraComm.m_PairingServiceUserId.substring(1, m_CameraComm.m_PairingServiceUserId.indexOf("@")));

				idxCurrentViewer = idx;
				m_Connected = false;
				bConnectCameraTimeout = false;
				m_CameraComm.Connect("dainty", "1234");

				// Poll up to 40 times, 3 s apart, until connected or an error is reported
				int	n_idx=0;
				while(!m_Connected && n_idx < 40  && !m_Error)
				{
					Log.i("ModaLog", "goATCCloudConnect, m_Connected: " + m_Connected);
					try 
					{
						Thread.sleep(3000);
					} 
					catch (InterruptedException e) 
					{
						Log.e("ModaLog", "goATCCloudConnect, m_Connected: " + m_Connected + ", InterruptedException");
						e.printStackTrace();
						return false;
					}
					n_idx++;
				}

				if(m_Error)
				{	
					Log.e("ModaLog", "goATCCloudConnect, Connect m_Error : " + m_CameraComm.GetErrorMessage());
					bConnectCameraTimeout = m_CameraComm.GetErrorMessage().equals("Connect camera timeout.");

					if (m_CameraComm != null) 
					{ 
		    			m_CameraComm.setEventListener(null); 
		    			m_CameraComm.setMessageLogListener(null);
		    			m_CameraComm.ForceRelease(); 
		    			m_CameraComm = null; 
		    			mSmartphoneApplication.setCameraComm(null);
					}
					return null;
				}
				else if(!m_Connected)
				{
					Log.e("ModaLog", "goATCCloudConnect, Connect m_Connected: " + m_Connected);
					if (m_CameraComm != null) 
					{ 
		    			m_CameraComm.setEventListener(null); 
		    			m_CameraComm.setMessageLogListener(null);
		    			m_CameraComm.ForceRelease(); 
		    			m_CameraComm = null;
		    			mSmartphoneApplication.setCameraComm(null);
					}
					return null;
				}
				
	    		return true;
			}

			@Override
			protected boolean handleException(Exception ex) 
			{
				Log.i("ModaLog", "CameraCloudNScanListActivity " + "goATCCloudConnect, handleException, ex:" + ex);
				releaseWakeLock();
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) 
			{
				Log.i("ModaLog", "CameraCloudNScanListActivity " + "goATCCloudConnect, doOnSuccess, result:" + result + " (" + atcGetCameraCurrectStateTime + "ms)");
		        
		        if(result == null)
		        {
					if(atcCameraStatus == CameraComm.CameraStatus.cs_InUsing)
					{
						Log.e("ModaLog", "goATCCloudConnect " + "cs_InUsing ! " + getResources().getString(R.string.ID_CameraOccupied));
						if(mSmartphoneApplication.getIsDebug())
						{
							MyToast.makeText(getApplicationContext(), "DEBUG- " + getResources().getString(R.string.ID_CameraOccupied) + " (" + atcGetCameraCurrectStateTime + "ms)", Toast.LENGTH_SHORT).show();
						}
						else
						{
							MyToast.makeText(getApplicationContext(), getResources().getString(R.string.ID_CameraOccupied), Toast.LENGTH_SHORT).show();
						}
						Log.i("ModaLog", "CameraCloudNScanListActivity " + "goATCCloudConnect atcCameraStatus:" + atcCameraStatus);
						
						releaseWakeLock();
					}
					else if(atcCameraStatus == CameraComm.CameraStatus.cs_NotResponsed)
					{
						Log.e("ModaLog", "goATCCloudConnect " + "cs_NotResponsed ! " + getResources().getString(R.string.ID_CameraOccupied));
						if(mSmartphoneApplication.getIsDebug())
						{
							MyToast.makeText(getApplicationContext(), "DEBUG- Cannot connect to camera ! (" + atcGetCameraCurrectStateTime + "ms)", Toast.LENGTH_SHORT).show();
						}
						else
						{
							MyToast.makeText(getApplicationContext(), "Cannot connect to camera !", Toast.LENGTH_SHORT).show();
						}
						Log.i("ModaLog", "CameraCloudNScanListActivity " + "goATCCloudConnect atcCameraStatus:" + atcCameraStatus);

						releaseWakeLock();
					}
					else if(bConnectCameraTimeout)
					{
						Log.e("ModaLog", "goATCCloudConnect " + "Connect timeout ! ");
						if(mSmartphoneApplication.getIsDebug())
						{
							MyToast.makeText(getApplicationContext(), "DEBUG- Connect camera timeout !", Toast.LENGTH_SHORT).show();
						}
						else
						{
							MyToast.makeText(getApplicationContext(), "Connect camera timeout !", Toast.LENGTH_SHORT).show();
						}

						releaseWakeLock();
					}
					
					goRefreshATCCloudCameraStatus();
		        }
		        else
		        {
					if(mSmartphoneApplication.getIsDebug())
					{
						MyToast.makeText(getApplicationContext(), "DEBUG- (" + atcGetCameraCurrectStateTime + "ms)", Toast.LENGTH_SHORT).show();
					}
		        }
			}
		};
		mATCCloudConnectTask.execute();
	}
	
	public static JSONArray remove(int idx, JSONArray from)
	{
	    List<JSONObject> objs = asList(from);
	    objs.remove(idx);

	    JSONArray ja = new JSONArray();
	    for (JSONObject obj : objs) {
	        ja.put(obj);
	    }

	    return ja;
	}

	public static List<JSONObject> asList(JSONArray ja) {
	    int len = ja.length();
	    ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
	    for (int i = 0; i < len; i++) {
	        JSONObject obj = ja.optJSONObject(i);
	        if (obj != null) {
	            result.add(obj);
	        }
	    }
	    return result;
	}
	
	//ATC Cloud Camera delete
	public void goATCCloudDelete(final int idx)
	{
		mATCCloudDeleteTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false)
		{
			@Override
			protected	Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				String CamId = mCloudCameraList.get(idx).getID();
				JSONArray jArray = new JSONArray();
				try
				{
					jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
					Log.i("ModaLog", "jArray: " +jArray);
					if(jArray == null || jArray.length() == 0)
					{
						
					}
					else
					{ 
						for(int i=0;i<jArray.length();i++)
						{
							JSONObject json2 = jArray.getJSONObject(i); 
							String id = json2.getString("CameraID");
							if(id.equals(CamId))
							{
								JSONArray jArray2 = remove(i, jArray);
								JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA", jArray2);
							}
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
	    		return true;
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog", "mATCCloudDeleteTask, handleException, ex:" + ex);
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {
				Log.i("ModaLog", "mATCCloudDeleteTask, doOnSuccess, result:" + result);
		        goRefreshATCCloudCameraStatus();
			}
		};
		mATCCloudDeleteTask.execute();
	}
	
	public void toPreviewHandle() {
		bCheckCloudCameraStatus = false;
		if (statusThread != null) {
			((BusyRunnable) statusRunnable).setBreakThread(true);
			statusThread.interrupt();
			statusThread = null;
		}
		Intent in = new Intent();
		in.setClass(this, PhoneMainActivity.class);
		startActivity(in);
		finish();
		this.mCameraService.resetHttpCount();
		this.mCameraService.closeDatagramSocket();
	}

	public void toPreviewATCCloudHandle() {
		bCheckCloudCameraStatus = false;
		if (statusThread != null) {
			((BusyRunnable) statusRunnable).setBreakThread(true);
			statusThread.interrupt();
			statusThread = null;
		}
		Intent in = new Intent();
		in.setClass(this, PreviewATCCloudActivity.class);
		startActivity(in);
		finish();
		this.mCameraService.resetHttpCount();
		this.mCameraService.closeDatagramSocket();
	}

	// Asks whether to delete the cloud camera at the given position
	public void toCloudSetupHandle(final int pos) {
		Log.i("ModaLog", "toCloudSetupHandle pos:" + pos);
		boolean bDelete = true;
		if (bDelete) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(CameraCloudNScanListActivity.this);
				builder.setMessage(getString(R.string.ID_AskDeleteCamera))
				       .setPositiveButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.dismiss();
				        	   
				        	   bCheckCloudCameraStatus = false;

				        	   if(mRefreshATCCloudCameraStatusTask != null)
				        	   {
				        		   mRefreshATCCloudCameraStatusTask.cancel(true);
				        		   mRefreshATCCloudCameraStatusTask = null;
				        	   }
				        	   
							   if (statusThread != null) {
									((BusyRunnable) statusRunnable).setBreakThread(true);
									statusThread.interrupt();
									statusThread = null;
								}
							   
								showFinderLayout();
				        	   goATCCloudDelete(pos);
				           }
				       })
				       .setNegativeButton(getResources().getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.dismiss();
				           }
				       })

				       .create();
				builder.setCancelable(false);
				builder.show();
			}
		});
		} else {
			mSmartphoneApplication.setCurrentMode("CLOUD");
		}
	}

	private void dealWithReceiver() {
		boolean bFound = false;
		mCameraList = mCameraService.getCameraList();
		mCameraAdapter.setCameraList(mCameraList);
		mCameraAdapter.notifyDataSetChanged();

		SmartphoneUtil.checkWifi(this);

		Log.i("CameraCloudNScanListActivity", "mCameraList =========" + mCameraList);
		Log.i("ModaLog", "mCameraList.size() " + mCameraList.size());
		if (mCameraList.size() != 0) {
    		mSmartphoneApplication.stopBackgroundService();
			cancelCameraThum = true;
			if (mGetCameraIconTask != null) {
				mGetCameraIconTask.cancel(true);
			}
			mCameraService.closeDatagramSocket();
			if (refreshCameraListRunnable != null) {
				refreshCameraListRunnable.setBreakThread(true);
			}
			if (receiveCameraListRunnable != null) {
				receiveCameraListRunnable.setBreakThread(true);
			}
			for (int i = 0; i < mCameraList.size(); i++) 
			{
				if (mCameraList.get(i).getIp().equals("192.168.1.1")) 
				{
					mCameraAdapter.setSelectIndex(i);
					mCameraAdapter.notifyDataSetChanged();

					mCamer = mCameraList.get(i);

					bFound = true;
					break;
				}
			}
			if(!bFound)
			{
				Camera cam = new Camera();
				cam.setIp("192.168.1.1");

				wifiInfo = wifiManager.getConnectionInfo();
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mWifi.isConnected() && wifiInfo.getSSID() != null)
				{
					String ssid0 = wifiInfo.getSSID();
					String ssid = ssid0;
					if(ssid0 != null && ssid0.startsWith("\"") && ssid0.endsWith("\""))
					{
						ssid = ssid0.substring(1, ssid0.length() - 1);
					}
					cam.setName(ssid);
				}
				else
				{
					Log.e("ModaLog", "CameraScanListActivity, dealWithReceiver, UNKNOWN SSID");
					cam.setName("UNKNOWN SSID");
				}
					
				mCamer = cam;
			}
			
			callAutoLoginCameraApi(mCamer, "");
		} 
		else 
		{
			toNotFoundCameraHandle();
		}
	}
}

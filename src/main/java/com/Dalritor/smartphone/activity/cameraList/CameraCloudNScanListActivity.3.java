package com.Dalritor.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.Dalritor.smartphone.Adapter.CameraAPAdapter;
import com.Dalritor.smartphone.Adapter.CameraAdapter;
import com.Dalritor.smartphone.Adapter.CloudCameraAdapter;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CloudCamera;
import com.Dalritor.smartphone.rtsp.BusyRunnable;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.CountryCode;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {
	private List<CloudCamera> mCloudCameraList;
	private CloudCameraAdapter mCloudCameraAdapter;
	private List<Camera> mCameraList;
	private CameraAdapter mCameraAdapter;
	private List<CameraAP> mCameraAPList;
	private CameraAPAdapter mCameraAPAdapter;
	private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCheckCameraStatue;
	private boolean isSearch;
	private boolean cancelCameraThum;
	private WifiReceiver receiverWifi;
	public static boolean bStopScan = false;
	public static long timeStartScan = 0;

	private static WifiManager wifiManager;
	private Dialog dialog;
	private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
	
	private SmartPhoneAsyncTask<Void, Void, Object> mCheckMobileCountryTask;
	
	private SmartPhoneAsyncTask<Void, Void, Void> mRefreshCloudCameraStatusTask;

	private boolean m_Scanning = false;
	private Timer timerRefresh; 
	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;
	private boolean bCheckCloudCameraStatus = true;
	private RelativeLayout cameraFinding_layout;
	private RelativeLayout cameraNotFound_layout;
	private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;
	private ToggleButton mDirectMode;
	private ToggleButton mCloudMode;
	private int iconCnt;
	private static PowerManager.WakeLock wakeLock;
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private PowerManager mPowerManager;
	private List<Bitmap> mBitmapList;
	private int WifiKeyErrorStatusCount = 0;
	private Handler myHandlerReleaseWakeLock = new Handler();

	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask;
	private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
	
	private boolean isClickingRefresh = false;

	private boolean isScanByApp = false;
	

	private String mPowerFrequencyInMobileLocale = null;
	
	private String countrySetting = null;			
	private String countryTelephony = null;		
	private String countrySim = null;	
	private String countryGPS = null;	
	private String countryNetwork = null;	
	
	private String initLayout = "DIRECT";

	String GetMobileCountry() {
		String country = null;

		// 1. Check the setting of locale
		countrySetting = Locale.getDefault().getCountry(); // extract the country code in setting

		Log.d("ModaLog", "1. Locale get default country: " + countrySetting);

		// 2. Check the telephone manager
		TelephonyManager teleMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (teleMgr != null) {
			countryTelephony = teleMgr.getNetworkCountryIso();

			// For CDMA phones the network country is still used, but the log marks that phone type
			// separately.
			if (teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
				Log.d("ModaLog", "2. TeleMgr get network country: " + countryTelephony);
			else
				Log.d("ModaLog", "2. TeleMgr get network country: " + countryTelephony + ", but phone type is CDMA...");

			// 3. check the SIM country
			countrySim = teleMgr.getSimCountryIso();
			Log.d("ModaLog", "3. TeleMgr get sim country: " + countrySim);
		}

       // 4. check GPS 
		LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
	     criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	     criteria.setAltitudeRequired(false);
	     criteria.setBearingRequired(false);
	     criteria.setCostAllowed(true);
	     criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
	     String bestProvider = lm.getBestProvider(criteria, false);
		
	     if (bestProvider == null) {
          Log.d("ModaLog", "Best provider Not found");
	     } else {
	       // The GPS branch runs only when getBestProvider returned a non-null provider; that
	       // provider is not used, and the GPS and network providers are queried by name instead.
	       if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	    	   Location location_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			      if(location_gps != null) {
                      Log.d("ModaLog", "   LctMgr GPS location: " + location_gps.getLatitude() + ", " + location_gps.getLongitude());

					  Geocoder geocoder=new Geocoder(CameraCloudNScanListActivity.this);
					  try
					  {
						  List<Address> user=geocoder.getFromLocation(location_gps.getLatitude(),location_gps.getLongitude(),1);    
						  // getFromLocation is asked for at most one result; an empty list leaves
						  // countryGPS unchanged.
						  if(user .size()>0)
						  {
							  
							  double lat=user.get(0).getLatitude();
							  double longitude=user.get(0).getLongitude();
							  System.out.println(" DDD lat: " +lat+",  longitude: "+longitude);
							  countryGPS = user.get(0).getCountryCode();
							  
							  Log.d("ModaLog", "4. LctMgr GPS last known location country: " + countryGPS);
						  }    
		                      
					  }
					  catch (Exception e) 
					  {
						  e.printStackTrace();
					  } 	        
				  }
			}

			// 5. check the network location
			if (lm.isProviderEnabled (LocationManager.NETWORK_PROVIDER)) {
				  Location location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				  if (location_network == null) {
	                    // A request for location updates  
			        LocationListener mlocListener = new LocationListener() {
			               @Override
			               public void onLocationChanged(Location location) {
			                    if (location != null) {
					  	          Log.e("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: "
					                          + location.getLongitude());
			                    }
			               }    
			               @Override
			               public void onProviderDisabled(String provider) {}
			               @Override
			               public void onProviderEnabled(String provider) {}
			               @Override
			               public void onStatusChanged(String provider, int status, Bundle extras) {}
			         };    
			         // Asks for network updates every 1000 ms with no distance threshold, then
			         // reads the last known location again right away. The listener only logs and
			         // is never removed here, so updates continue after this method returns.
			         lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000l, 0, mlocListener);
			         location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	                } 

					  if(location_network != null) {
                          Log.d("ModaLog", "   LctMgr Network location: " + location_network.getLatitude() + ", " + location_network.getLongitude());

                          // Reverse geocoding of the network fix is skipped without a connection.
                          // The GPS branch above makes no such check and depends on the catch for
                          // failures.
                          if(checkInternetConnection())
                          {
                              Geocoder geocoder = new Geocoder(CameraCloudNScanListActivity.this);
                              try
                              {
                                  List<Address> user = geocoder.getFromLocation(location_network.getLatitude(), location_network.getLongitude(), 1);
                                  if (user.size() > 0)
                                  {

                                      double lat = user.get(0).getLatitude();
                                      double longitude = user.get(0).getLongitude();
                                      System.out.println(" DDD lat: " + lat + ",  longitude: " + longitude);
                                      countryNetwork = user.get(0).getCountryCode();

                                      Log.d("ModaLog", "5. LctMgr Network last known location country: " + countryNetwork);
                                  }

                              }
                              catch (Exception e)
                              {
                                  e.printStackTrace();
                              }
                          }
					  }
			}
	     }
		
		// Priority is GPS, then network location, then the telephony network country. The locale
		// and SIM countries are read and logged but never chosen, so the result is null when all
		// three sources are null.
		if (countryGPS != null)
			country = countryGPS;
		else
		if (countryNetwork != null)
			country = countryNetwork;
		else
		if (countryTelephony != null)
			country = countryTelephony;
		Log.d("ModaLog", "Get country: [" + countryGPS + "], [" + countryNetwork + "], [" + countryTelephony + "]");

		return country;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);		
		// Request code 100 makes the next onResume show the cloud layout. onActivityResult runs
		// before onResume, so the layout switch takes effect on return.
		if (requestCode == 100) {
			initLayout = "CLOUD";
		} 		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ModaLog", "CameraCloudNScanListActivity onResume, OS:" + android.os.Build.VERSION.RELEASE + ", isOSVerICSorHigher:"
				+ SmartphoneUtil.isOSVerICSorHigher() + ",getCpuNeonInfo():" + getCpuNeonInfo());

		// setTimerTask is not shown; it is called here with 999/100 and below with 3/20000 when
		// Wi-Fi is on.
		setTimerTask(999, 100);
		WifiKeyErrorStatusCount = 0;
		mSmartphoneApplication.setCpuType(getCpuNeonInfo());
		// All camera lists are emptied on every resume, so the screen always rebuilds from a fresh
		// scan and cloud refresh.
		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();

		mCloudCameraList.clear();
		mCloudCameraAdapter.notifyDataSetChanged();

		cancelCameraThum = false;
		isSearch = false;
		mCameraList.clear();
		mCameraService.clearCameraList();
		mCameraAdapter.notifyDataSetChanged();

		m_Scanning = true;
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is static and created once per process, then reused across activity
		// instances.
		if (wakeLock == null) {
			wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());
		}
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter2.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter2.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		// This is paired with unregisterReceiver in onPause. Any change here must keep
		// registration and unregistration balanced, or unregister throws.
		registerReceiver(receiverWifi, intentFilter2);

		// A scan starts only when Wi-Fi is already enabled. timeStartScan and the static bStopScan
		// let scan-result handling tell when this scan began and when it must stop.
		if (wifiManager.isWifiEnabled()) {
			bStopScan = false;
			timeStartScan = System.currentTimeMillis();
			wifiManager.startScan();
			isScanByApp = true;

			setTimerTask(3, 20000);
			Log.i("ModaLog", "wifiManger isWifiEnabled: " + wifiManager.isWifiEnabled() + ", isScanByApp: " + isScanByApp);
		}
		iconCnt = 0;
		
		goRefreshATCCloudCameraStatus();

		isClickingRefresh = false;

		// initLayout starts as "DIRECT"; any other value shows no layout.
		if(initLayout.equals("INIT")) {
			showInitLayout();
		} else if(initLayout.equals("CLOUD")) {
			showCloudLayout();
		} else if(initLayout.equals("DIRECT")) {
			showDirectLayout();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i("ModaLog", "CameraCloudNScanListActivity onPause()");

		// Set before unregistering, so scan work still running sees the stop flag.
		bStopScan = true;		
		unregisterReceiver(receiverWifi);

		mSmartphoneApplication.setFromCameraScanList2Preview(true);
		mSmartphoneApplication.setFirst2QuadView(true);

		mSmartphoneApplication.setQuadViewCameraList(null);

		bCheckCloudCameraStatus = false;
		if (timerRefresh != null) {
			timerRefresh.cancel();
			timerRefresh = null;
		}
		// statusRunnable is assumed non-null whenever statusThread is set. The break flag and
		// interrupt together end both a loop check and a blocking sleep.
		if (statusThread != null) {
			statusRunnable.setBreakThread(true);
			statusThread.interrupt();
			statusThread = null;
		}

		// Signals thumbnail loading to stop before the icon task is cancelled below.
		cancelCameraThum = true;

		if (mGotoPageViewTask != null) {
			mGotoPageViewTask.cancel(true);
			mGotoPageViewTask = null;
		}

		if (mCheckMobileCountryTask != null) {
            mCheckMobileCountryTask.cancel(true);
            mCheckMobileCountryTask = null;
        }
		
		if (mLoginCameraTask != null) {
			mLoginCameraTask.cancel(true);
			mLoginCameraTask = null;
		}

		if (mAutoLoginCameraTask != null) {
			mAutoLoginCameraTask.cancel(true);
			mAutoLoginCameraTask = null;
		}

		if (mGetCameraIconTask != null) {
			mGetCameraIconTask.cancel(true);
			mGetCameraIconTask = null;
		}

		if (mRefreshCloudCameraStatusTask != null) {
			mRefreshCloudCameraStatusTask.cancel(true);
			mRefreshCloudCameraStatusTask = null;
		}

		if (mRefreshATCCloudCameraStatusTask != null) {
			mRefreshATCCloudCameraStatusTask.cancel(true);
			mRefreshATCCloudCameraStatusTask = null;
		}

		if (mATCCloudConnectTask != null) {
			mATCCloudConnectTask.cancel(true);
			mATCCloudConnectTask = null;
		}

		if (mATCCloudDeleteTask != null) {
			mATCCloudDeleteTask.cancel(true);
			mATCCloudDeleteTask = null;
		}

		if (dialog != null) {
			dialog.dismiss();
		}
		ItemUtil.closeDialog();

		if (mCheckCameraStatue != null) {
			mCheckCameraStatue.cancel(true);
			mCheckCameraStatue = null;
		}

		// Bitmaps are recycled here, so no adapter may still draw them after pause; the list is
		// cleared so they are not recycled twice.
		for (int i = 0; i < mBitmapList.size(); i++) {
			if (mBitmapList.get(i) != null && !mBitmapList.get(i).isRecycled()) {
				mBitmapList.get(i).recycle();
			}
		}
		mBitmapList.clear();

		mCameraService.clearCameraList();

		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();
		// Releases the wake lock after 1 s instead of at once.
		myHandlerReleaseWakeLock.postDelayed(mReleaseWakeLockRunnable, 1000);
	}

	private void callGotoPageView() {
		// Waits 6 s in the background, then checks whether any direct camera was found; an empty
		// list is only logged.
		mGotoPageViewTask = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				try {
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return params;
			}

			@Override
			protected void doOnSuccess(Void result) {
				if (mCameraList.size() == 0) {
					Log.i("CameraCloudNScanListActivity", "mCameraList");

				}
			}
		};
		mGotoPageViewTask.execute();
	}

	/**
	 * Acts only in direct mode. There it also releases the wake lock, as no camera stream is
	 * expected.
	 */
	public void toNotFoundCameraHandle() {
		if (mDirectMode.isChecked()) {
			cameraFinding_layout.setVisibility(View.GONE);
			cameraNotFound_layout.setVisibility(View.VISIBLE);
			Log.i("ModaLog", "CameraCloudNScanListActivity: toNotFoundCameraHandle mDirectMode.isChecked():" + mDirectMode.isChecked());
			releaseWakeLock();
		}
	}

	/**
	 * Unlike the direct-mode case, this leaves the wake lock held.
	 */
	public void toNotFoundCloudCameraHandle() {
		if (mCloudMode.isChecked() ) {
			cameraFinding_layout.setVisibility(View.GONE);
			cameraNotFound_layout.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Runs GetMobileCountry off the UI thread, because Geocoder lookups and location queries may
	 * block. The derived power frequency is kept only in a field and doOnSuccess does nothing with
	 * it.
	 */
	public void goCheckMobileCountry() {
		mCheckMobileCountryTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false) {
			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {

				String country = GetMobileCountry();
				CountryCode cc = null;
				// An empty string is treated like null, so no lookup happens and
				// mPowerFrequencyInMobileLocale keeps its previous value.
				if ((country != null) && (country.length() > 0)) {
					cc = CountryCode.getCountryCodeA2(country.toUpperCase());
					if(cc != null) {
						// The country's power frequency number is suffixed with "HZ"; a value of
						// 60 yields "60HZ". When the code has no CountryCode entry, the field is
						// left unchanged.
						mPowerFrequencyInMobileLocale = String.valueOf(cc.getCountryPF()) + "HZ";
					}					
				}
				Log.d("ModaLog", "CameraCloudNScanListActivity onResume, country:" + country + ", cc:" + cc + ", PF:" + mPowerFrequencyInMobileLocale);

				return params;
			}

			@Override
			protected boolean handleException(Exception ex) {
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {
			}
		};
		mCheckMobileCountryTask.execute();
	}
}

package com.Dalritor.smartphone.activity.setup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.HashMap;
import java.util.List;

public class SetupAllActivity extends SmartphoneActivity {
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private Constants.RemoteControlAction mAction;
	private BaseResponse mBaseResponse;

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private List<Camera> mCameraList;
	private Dialog dialog;
	
	private int mYear, mMonth, mDay, mHour, mMinute;
	
	private EditText						username_et_ustream;
	private EditText						password_et_ustream;
	private EditText						email_et_ustream;
	private List<HashMap<String,String>>	fillMapsSites;
	private String[]	fromSite;

	private boolean bAnyModified_Cloud = false;
	private boolean bSaving_Cloud = false;
	
	private String saved_ustream_username;
	private String saved_ustream_password;
	private String saved_ustream_email;
	private String saved_ustream_new_status;

	@Override
	protected Dialog onCreateDialog( int id )
	{
		AlertDialog result;

		switch ( id ) {
		case 0:
			// The final false argument selects a 12-hour clock.
			result = new TimePickerDialog( this, mTimeSetListener, mHour, mMinute, false );
			break;
		case 1:
			// DatePickerDialog takes a zero-based month, so mMonth has to be stored in the 0 to 11
			// range.
			result = new DatePickerDialog( this, mDateSetListener, mYear, mMonth, mDay );
			break;
		default:
			result = null;
			break;
		}
		return result;
	}

	@Override
	protected void onPrepareDialog( int id, Dialog dialog ) {
		switch ( id ) {
		case 0:
			((TimePickerDialog)dialog).updateTime( mHour, mMinute );
			break;
		case 1:
			((DatePickerDialog)dialog).updateDate( mYear, mMonth, mDay );
			break;
		default:
			break;
		}
	}

	private void SaveCloudSettingR40() {
		// bSaving_Cloud guards against starting a second save while one is already running.
		if (bSaving_Cloud == false)			
			callSaveAPModeSettingApiR40();
	}
	
	/**
	 * The Ustream fields are only read from the first site entry. fromSite must have at least 14
	 * entries, because indexes up to 13 are used.
	 */
	private void SaveCloudSetting() {

		if (bSaving_Cloud == false) {
			// When fillMapsSites is empty this copy is skipped, but the comparison below still
			// calls get(0) on it.
			if (fillMapsSites.size() >= 1) {
				fillMapsSites.get(0).put(fromSite[1],
						username_et_ustream.getText().toString());
				fillMapsSites.get(0).put(fromSite[2],
						password_et_ustream.getText().toString());
				fillMapsSites.get(0).put(fromSite[13],
						email_et_ustream.getText().toString());
			}

			// Check if there is something modified!
			if (saved_ustream_username
					.equals(fillMapsSites.get(0).get(fromSite[1]))
					&& saved_ustream_password.equals(fillMapsSites.get(0).get(
							fromSite[2]))
					&& saved_ustream_email.equals(fillMapsSites.get(0).get(
							fromSite[13]))
					&& saved_ustream_new_status.equals(fillMapsSites.get(0)
							.get(fromSite[11]))) {
				Log.i("ModaLog",
						"same Ustream username & password. Skip Login & GetChannel!");
			} else {
				// Any change to the credentials or status blanks fields 3 to 7 of the site entry,
				// so they have to be fetched again after the new login.
				fillMapsSites.get(0).put(fromSite[3], "");
				fillMapsSites.get(0).put(fromSite[4], "");
				fillMapsSites.get(0).put(fromSite[5], "");
				fillMapsSites.get(0).put(fromSite[6], "");
				fillMapsSites.get(0).put(fromSite[7], "");
			}

			// The save call goes out only when bAnyModified_Cloud is set. Clearing the fields
			// above does not set it.
			if (bAnyModified_Cloud)
				callSaveAPModeSettingApi();
		}
	}	
	
	private void SaveJalvotroCarCloudSetting() {
		callSaveJalvotroCarCloudSettingApi();
	}	
	
	private void showPasswordAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);      
		alert.setMessage(getString(R.string.ID_InconsistentPassword))
		.setPositiveButton(getResources().getString(R.string.ID_OK),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				dialog.dismiss();
			}
		}).create();
		// The alert cannot be cancelled, so it can only be closed with the OK button.
		alert.setCancelable(false);
		alert.show();	
	}

	private void dismissAllCameras() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException, InvalidNetworkException {
				// With two or more cameras left, the last one is sent DIRECT_RESTART. Only the
				// final camera gets LOGOUT. For three cameras that is RESTART, RESTART, LOGOUT.
				if (mCameraList.size() >= 2) 
				{
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;
					// Dismisses the camera at the end of the list, then removes it, so each
					// recursive call of this task works on the next entry back. Index
					// mCameraList.size() - 1 must match the index used by getCamera4in1 and
					// getSessionKey4in1.
					final String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					final String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					final String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);    				
					return mBaseResponse;
				} else if (mCameraList.size() > 0) 
				{
					mAction = Constants.RemoteControlAction.LOGOUT;
					final String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					final String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					final String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);    				
					return mBaseResponse;
				} else 
				{
					// An empty list returns null, and doOnSuccess treats null as the signal to
					// shut the app down without contacting any camera.
					return null;
				}
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected boolean handleException(Exception ex) 
			{
				boolean handleResult = false;
        		
				// handleException mirrors doOnSuccess, so a failed dismiss still moves on to the
				// next camera instead of stopping the chain. mAction holds the action of the
				// request that just failed, because doInBackground sets it before the call.
				if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) 
				{
					if (mCameraList.size() > 0)
						dismissAllCameras();
        			else
        			{
        				mSmartphoneApplication.logout();
    					mCameraService.resetHttpCount();	
    					
    					// FIRSTRUN is set back to true so that the next launch starts as a first
    					// run.
    					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
    					settings.edit().putBoolean("FIRSTRUN", true).commit();

    					mSmartphoneApplication.stopBackgroundService();
    					mCameraService.closeDatagramSocket();
    					
    					// finish() runs before the HOME intent and System.exit(0), so that this
    					// activity is already closing when the process ends.
    					finish();
    					
    					// In DIRECT mode the phone is also told to leave the camera's access point
    					// before the app exits.
    					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
    						CameraCloudNScanListActivity.exitConnectOrigAP();
    					
    					Intent i2 = new Intent(Intent.ACTION_MAIN);

    					i2.addCategory(Intent.CATEGORY_HOME);

    					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					startActivity(i2);
        		
    					// System.exit(0) ends the whole process, so nothing after this line in the
    					// chain runs.
    					System.exit(0);
        			}	
				} 
				else if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) 
				{
					Log.e("ModaLog", "Debuglog: dismissAllCameras handleException DIRECT_RESTART");
					
					if (mCameraList.size() > 0)
						dismissAllCameras();
					else
        			{
        				mSmartphoneApplication.logout();
    					mCameraService.resetHttpCount();	
    					
    					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
    					settings.edit().putBoolean("FIRSTRUN", true).commit();

    					mSmartphoneApplication.stopBackgroundService();
    					mCameraService.closeDatagramSocket();
    					
    					finish();
    					
    					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
    						CameraCloudNScanListActivity.exitConnectOrigAP();
    					
    					Intent i2 = new Intent(Intent.ACTION_MAIN);

    					i2.addCategory(Intent.CATEGORY_HOME);

    					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					startActivity(i2);
        		
    					System.exit(0);
        			}
				} 
				else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) 
				{
					Log.e("ModaLog", "Debuglog: dismissAllCameras handleException LOGOUT");
					
					if (mCameraList.size() > 0)
						dismissAllCameras();
        			else
        			{
        				mSmartphoneApplication.logout();
    					mCameraService.resetHttpCount();	
    					
    					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
    					settings.edit().putBoolean("FIRSTRUN", true).commit();

    					mSmartphoneApplication.stopBackgroundService();
    					mCameraService.closeDatagramSocket();
    					
    					finish();
    					
    					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
    						CameraCloudNScanListActivity.exitConnectOrigAP();
    					
    					Intent i2 = new Intent(Intent.ACTION_MAIN);

    					i2.addCategory(Intent.CATEGORY_HOME);

    					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					startActivity(i2);
        		
    					System.exit(0);
        			}	
				}
				else
				{
					handleResult = super.handleException(ex);
				}
				return handleResult;
			}

			@Override
			protected void doOnSuccess(BaseResponse listResponse) {
				// A null response only comes from an empty camera list, so this branch ends the
				// app directly.
				if (listResponse == null)
				{
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();	
					
					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
					settings.edit().putBoolean("FIRSTRUN", true).commit();

					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					
					finish();
					
					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
						CameraCloudNScanListActivity.exitConnectOrigAP();
					
					Intent i2 = new Intent(Intent.ACTION_MAIN);

					i2.addCategory(Intent.CATEGORY_HOME);

					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i2);
        	
					System.exit(0);
				}
				else if( listResponse.getResultStatus().equals("OK") )
				{
					if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) 
					{
						Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess DIRECT_RESTART");

						if (mCameraList.size() > 0)
							dismissAllCameras();
						else
	        			{
	        				mSmartphoneApplication.logout();
	    					mCameraService.resetHttpCount();	
	    					
	    					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
	    					settings.edit().putBoolean("FIRSTRUN", true).commit();

	    					mSmartphoneApplication.stopBackgroundService();
	    					mCameraService.closeDatagramSocket();
	    					
	    					finish();
	    					
	    					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
	    						CameraCloudNScanListActivity.exitConnectOrigAP();
	    					
	    					Intent i2 = new Intent(Intent.ACTION_MAIN);

	    					i2.addCategory(Intent.CATEGORY_HOME);

	    					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					startActivity(i2);
	        		
	    					System.exit(0);
	        			}
					} 
					else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) 
					{
						Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess LOGOUT");

						if (mCameraList.size() > 0)
							dismissAllCameras();
	        			else
	        			{
	        				mSmartphoneApplication.logout();
	    					mCameraService.resetHttpCount();	
	    					
	    					SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
	    					settings.edit().putBoolean("FIRSTRUN", true).commit();

	    					mSmartphoneApplication.stopBackgroundService();
	    					mCameraService.closeDatagramSocket();
	    					
	    					finish();
	    					
	    					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
	    						CameraCloudNScanListActivity.exitConnectOrigAP();
	    					
	    					Intent i2 = new Intent(Intent.ACTION_MAIN);

	    					i2.addCategory(Intent.CATEGORY_HOME);

	    					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					startActivity(i2);
	        		
	    					System.exit(0);
	        			}
					}
				}
			}    		
		};
		mDismissCamera.execute();
	}
	
	private void dismissAllCameras4Rescan() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException, InvalidNetworkException {
				// This works like dismissAllCameras, but once the list is empty it calls
				// RestartScanPolling instead of exiting the app.
				Log.e("ModaLog", "dismissAllCameras4Rescan doInBackground--->mCameraList.size()=" + mCameraList.size() );
				if (mCameraList.size() >= 2) 
				{
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;
					final String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					final String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					final String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);    				
					return mBaseResponse;
				} else if (mCameraList.size() > 0) 
				{
					mAction = Constants.RemoteControlAction.LOGOUT;
					final String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					final String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					final String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);    				
					return mBaseResponse;
				} else
					return null;
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected boolean handleException(Exception ex) 
			{
				boolean handleResult = false;
				
				Log.e("ModaLog", "dismissAllCameras4Rescan handleException ex=" + ex);
					// A failure on one camera still continues with the remaining ones, and after
					// the last one scanning is restarted.
					if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) 
					{
						Log.e("ModaLog", "dismissAllCameras4Rescan handleException DIRECT_RESTART");
						if (mCameraList.size() > 0)
							dismissAllCameras4Rescan();
	        			else
	        			{
	        				Log.d("ModaLog", "dismissAllCameras4Rescan handleException DIRECT_RESTART RestartScanPolling");
	        				
	        				RestartScanPolling();        				
	        			}	
					} 
					else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) 
					{
						Log.e("ModaLog", "dismissAllCameras4Rescan handleException LOGOUT");
						if (mCameraList.size() > 0)
							dismissAllCameras4Rescan();
	        			else
	        			{        				
	        				Log.d("ModaLog", "dismissAllCameras4Rescan handleException LOGOUT RestartScanPolling");
	        				
	        				RestartScanPolling();
	        			}	
					}
					else
					{
						handleResult = super.handleException(ex);
					}
				return handleResult;
			}    		

			@Override
			protected void doOnSuccess(BaseResponse listResponse) {
				Log.e("ModaLog", "dismissAllCameras4Rescan doOnSuccess result--->" + listResponse);
				if( listResponse.getResultStatus().equals("OK") )
				{
					if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) 
					{
						if (mCameraList.size() > 0)
							dismissAllCameras4Rescan();
	        			else
	        			{
	        				Log.d("ModaLog", "dismissAllCameras4Rescan doOnSuccess DIRECT_RESTART RestartScanPolling");
	        				
	        				RestartScanPolling();
	        			}	
					} 
					else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) 
					{
						Log.d("ModaLog", "dismissAllCameras4Rescan doOnSuccess LOGOUT RestartScanPolling");
						
						RestartScanPolling();
					}
				}
			}    		
		};
		
		mDismissCamera.execute();
	}	
}

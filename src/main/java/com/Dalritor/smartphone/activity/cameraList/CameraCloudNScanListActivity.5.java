package com.Dalritor.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import com.Dalritor.smartphone.Adapter.CameraAdapter;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CloudCamera;
import com.Dalritor.smartphone.pojo.ErrorResponse;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Calendar;
import java.util.List;

public class CameraCloudNScanListActivity extends Activity implements
		CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {
	private CameraService mCameraService;
	private List<Camera> mCameraList;
	private CameraAdapter mCameraAdapter;
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;
	private LoginResponse mLoginResponse;
	private BaseResponse mBaseResponse;
	private Camera mCamer;
	private boolean cancelCameraThum;
	private Dialog dialog;
	private SmartphoneApplication mSmartphoneApplication;
	private static boolean bH264Path = true;
	private CloudCamera mCloudCamera; 
	private boolean bGotoCloudPreview = false;
	
	private String mPowerFrequencyInMobileLocale = null;
	

	public void callAutoLoginCameraApi(final Camera camera,
			final String password) {

		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(
				this, false, false) {
			@Override
			protected Object doInBackground(Void... params)
					throws ConnectionException,
					com.Dalritor.smartphone.exception.ResponseException,
					InvalidNetworkException {

				// Short pause before logging in when going to cloud preview
				if(bGotoCloudPreview){
					try {
						Thread.sleep(800);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				
				// Both branches choose the H.264 path, so the CPU checks only affect how the
				// device is probed, not which path is used.
				if ( (getAvaiProceNumInfo() < 2) && (getCpuProcessorNumInfo() < 1) && (getCpuBogoMIPSInfo() < 1000) ) { 
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password,
							bH264Path);
				} else {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password,
							bH264Path);
				}
				
					// An empty session is reported as error code -10
					if(mLoginResponse.getSession().equals("")){
						ErrorResponse res = new ErrorResponse();
						// The background step returns this exception as its result, not by
						// throwing, so any "-10" handling downstream must expect it as a result
						// value; the same code is mapped to the in-recording alert in
						// handleException.
						res.setErrorCode("-10");
						ResponseException exception = new ResponseException(res);
						return exception;
					}
					
					if (mLoginResponse.getResultStatus().equals("OK"))
					{
						
						camera.setMode(mLoginResponse.getMode());
						
						if ((mLoginResponse.getFwVer() != null) && (mLoginResponse.getModel() != null)) {
							mSmartphoneApplication.setFwVersion(mLoginResponse.getFwVer());
							mSmartphoneApplication.setModel(mLoginResponse.getModel());
							mSmartphoneApplication.setPn(mLoginResponse.getPn());
							mSmartphoneApplication.setCameraID(mLoginResponse.getCameraID());
							mSmartphoneApplication.setCameraName(mLoginResponse.getCameraName());
							mSmartphoneApplication.setMAC(mLoginResponse.getMAC());
							mSmartphoneApplication.setH264Path(bH264Path);
							mSmartphoneApplication.setParentCamera(camera);
							mSmartphoneApplication.setParentSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setParentCameraPassword(password);
						}
						
						Log.i("ModaLog", "CameraInfo FW Ver >>> " + mSmartphoneApplication.getFwVersion());
						Log.i("ModaLog", "CameraInfo Model >>> " + mSmartphoneApplication.getModel());
						Log.i("ModaLog", "CameraInfo Pn >>> " + mSmartphoneApplication.getPn());
						Log.i("ModaLog", "CameraInfo CameraID >>> " + mSmartphoneApplication.getCameraID());
						Log.i("ModaLog", "CameraInfo CameraName >>> " + mSmartphoneApplication.getCameraName());
						Log.i("ModaLog", "CameraInfo MAC >>> " + mSmartphoneApplication.getMAC());
						Log.i("ModaLog", "CameraInfo AvailableProcessors >>> " + getAvaiProceNumInfo());
						Log.i("ModaLog", "CameraInfo processor >>> " + getCpuProcessorNumInfo());
						Log.i("ModaLog", "CameraInfo CpuBogoMIPS >>> " + getCpuBogoMIPSInfo());
						Log.i("ModaLog", "CameraInfo H264Path >>> " + mSmartphoneApplication.getH264Path());
						Log.i("ModaLog", "CameraInfo LoginCamera password >>> " + "****");
						Log.i("ModaLog", "CameraInfo LoginCamera Session >>> " + mLoginResponse.getSession());
						Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
						Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + Build.VERSION.SDK_INT);
						Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + Build.VERSION.RELEASE);
						
						mSmartphoneApplication.setCamera(camera);
						mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
						mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
						mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword(password);

						
						mCamer.setMac(mSmartphoneApplication.getMAC());
						if ((mSmartphoneApplication.getCameraName() != null) && mSmartphoneApplication.getCameraName().length() > 0) {
							 mCamer.setName(mSmartphoneApplication.getCameraName());
						}
						
						// Uses mCamer's name, which at this point holds the camera-reported name
						// only when that name was non-empty; otherwise the earlier name is kept.
						SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), mCamer.getName(), password);					
						
						// Cloud preview skips the power frequency and date/time setup
						if (bGotoCloudPreview) {
							return mLoginResponse;
						}
						
						// BEGIN, set camera setting for power frequency
						if ( mPowerFrequencyInMobileLocale != null){ 
							
							StringBuilder sb = new StringBuilder();
							sb.append("<TVSystem>").append(mPowerFrequencyInMobileLocale).append("</TVSystem>");
							String strXML = sb.toString();
							
							Log.i("ModaLog", "After Login, set TV system: " + strXML);
							mBaseResponse = mCameraService
							.setCameraGeneralSetup(strXML);
							Log.i("ModaLog", "After set TV system");
						}
						// END, set camera setting for power frequency
						
						
						// BEGIN, set camera date and time
						Calendar c = Calendar.getInstance();
						int mYear = c.get(Calendar.YEAR); // current year
						int mMonth = c.get(Calendar.MONTH); // current
																	// month
						int mDay = c.get(Calendar.DAY_OF_MONTH); // current
																	// day
						int mHour = c.get(Calendar.HOUR_OF_DAY); // current
						int mMinute = c.get(Calendar.MINUTE); // current

						StringBuilder sb = new StringBuilder();
						sb.append("<Time>");
						sb.append("<Year>").append(mYear).append("</Year>");
						// Calendar.MONTH is zero-based, so January is sent as 1, e.g. index 11
						// becomes <Month>12</Month>.
						sb.append("<Month>").append(mMonth + 1).append(
								"</Month>");
						sb.append("<Day>").append(mDay).append("</Day>");
						sb.append("<Hour>").append(mHour).append("</Hour>");
						sb.append("<Minute>").append(mMinute).append(
								"</Minute>");
						sb.append("</Time>");
						String strXML = sb.toString();

						Log.i("dh", "set date time " + strXML);
						mBaseResponse = mCameraService
								.setCameraGeneralSetup(strXML);
						Log.i("dh", "After set date time");
						// END, set camera date and time
					} 
					
					return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {

				if (ex instanceof ResponseException) {

					ResponseException tempex = (ResponseException) ex;
					String nn = tempex.getErrorResponse().getErrorCode();

					Log.d("ModaLog", "Debuglog: callAutoLoginCameraApi ResponseException ex:" + ex);
					
					if (nn.equals("-1")) {

						// With an empty password, a stored one is tried first; a non-empty result
						// recurses into a new login task, and the password dialog is shown only
						// when nothing is stored.
						if(password.equals("")){
							String password_from_my_cloud = "";
							// Cloud preview looks the password up by cloud camera ID, the local
							// path by camera name; mCloudCamera must be set whenever
							// bGotoCloudPreview is true.
							if(bGotoCloudPreview){ // if from my Cloud to Preview
								password_from_my_cloud = getCloudCameraPasswordFromSharedPreferenceByID(
									mCloudCamera.getID());

							}else{ // otherwise look the password up by camera name
								password_from_my_cloud = getCloudCameraPasswordFromSharedPreferenceByName
								(camera.getName());
							}
							if (!password_from_my_cloud.equals("")){
								// Recursion is bounded because the retry passes a non-empty
								// password, so a second "-1" goes to the dialog instead of looking
								// up again.
								callAutoLoginCameraApi(camera, password_from_my_cloud);
							}else{
								showPassWordDialog();
							}
						}else{
							showPassWordDialog();
						}

						return false;

					} else if(nn.equals("-9")) {
						ItemUtil.showAlert(
								CameraCloudNScanListActivity.this,
								getString(R.string.ID_CameraOccupied),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										DoRefreshCloudOrRescanDirect();

									}
								});
						return false;
					}else if(nn.equals("-10")) {
						ItemUtil.showAlert(
								CameraCloudNScanListActivity.this,
								getString(R.string.ID_InRecording),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										DoRefreshCloudOrRescanDirect();

									}
								});
						return false;
					}else if(nn.equals("-15")) {
						ItemUtil.showAlert(
								CameraCloudNScanListActivity.this,
								getString(R.string.ID_CameraInEmergency),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										DoRefreshCloudOrRescanDirect();

									}
								});
						return false;
					}
					
				}else{
					Log.e("ModaLog","CameraCloudNScanListActivity: callAutoLoginCameraApi ex:" + ex);
					DoRefreshCloudOrRescanDirect();
				}
				// Unmatched response codes and all other exceptions fall through to the base
				// handler; non-response exceptions also trigger a refresh first.
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {

				if (((LoginResponse) result).getResultStatus().equals("OK")) {

					// Models other than R40, R50 and R60 are logged out instead of opening
					// preview, and so is an R40 whose part number is A04.
					if(!mSmartphoneApplication.getModel().equals("R40") && !mSmartphoneApplication.getModel().equals("R50") && !mSmartphoneApplication.getModel().equals("R60") ){
						callLogOutApi();

					} else {
						
						if(mSmartphoneApplication.getModel().equals("R40") && mSmartphoneApplication.getPn().equals("A04")){
							callLogOutApi();
						} else {

							String cameraName = mSmartphoneApplication.getCameraName();
							// The saved password for this camera name is cleared and the camera
							// list emptied before preview opens.
							mSmartphoneApplication.saveCameraPassword("", cameraName);
							mCameraService.clearCameraList();
							
							if(bGotoCloudPreview){// if from my Cloud to Preview
								// The flag is reset before opening cloud preview so that later
								// logins take the full setup path again.
								bGotoCloudPreview = false;
								toPreviewATCCloudHandle();
							}else{
								toPreviewHandle();
							}
						}
						
					}
					
			} else {
					showPassWordDialog();
				}
			}

		};

		mAutoLoginCameraTask.execute();
	}

	public void callGetCameraIconApi() {
		cancelCameraThum = false;
		mGetCameraIconTask = new SmartPhoneAsyncTask<Void, Void, Void>(
				CameraCloudNScanListActivity.this, false) {
			@Override
			protected Void doInBackground(Void... params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				boolean loadCamera = false;
				int i = 0;
				// Keep retrying cameras whose icon could not be loaded yet
				while (true) {
					if (cancelCameraThum)
						return null;

					i = 0;
					while (i < mCameraList.size()) {
						if (mCameraList.get(i).getBitmap() == null) {
							Bitmap bitmap = mCameraService
									.getCameraIcon1(mCameraList.get(i).getIp(),
											mCameraList.get(i).getPort());
							if (bitmap == null) {
								// One missing icon is enough to start another pass; the flag is
								// cleared after each pass so only the newest pass counts.
								loadCamera = true;
							}
							if (bitmap != null) {
								mCameraList.get(i).setBitmap(bitmap);
							}

						}
						i++;
					}
					if (!loadCamera) {
						break;
					}
					loadCamera = false;
					// Refreshes the list after every incomplete pass, so icons that did load
					// appear before the rest finish.
					publishProgress();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result instanceof ConnectionException) {
					ConnectionException tempex = (ConnectionException) result;
					// A 404 restarts the whole icon load, which resets cancelCameraThum to false
					// and drops any earlier cancel request.
					if (tempex.getStatusCode() == 404) {
						callGetCameraIconApi();

					}

				}

			}

			@Override
			protected void onProgressUpdate(Void... values) {
				if (values != null) {
					mCameraAdapter.notifyDataSetChanged();
				}
				super.onProgressUpdate(values);
			}

			@Override
			protected void doOnSuccess(Void result) {
				mCameraAdapter.notifyDataSetChanged();
			}
		};
		mGetCameraIconTask.execute();
	}

}

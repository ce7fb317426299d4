package com.Dalritor.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.ErrorResponse;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

public class CameraCloudNScanListActivity extends Activity implements
        CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {
    private Camera mCamer;
    private CameraService mCameraService;
    private SmartphoneApplication mSmartphoneApplication;
    private LoginResponse mLoginResponse;
    private BaseResponse mBaseResponse;
    private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;
	private static boolean bH264Path = true;
    private boolean bGotoCloudPreview = false; 
    private String mPowerFrequencyInMobileLocale = null;

    public void callLoginCameraApi(final Camera camera, final Dialog dialog, final String password) {
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false) {
			@Override
			protected Object doInBackground(Void parameter) throws ConnectionException, ResponseException, InvalidNetworkException {
			   /* Begin: login		*/
				if(getAvaiProceNumInfo() < 2 && getCpuProcessorNumInfo() < 1 && getCpuBogoMIPSInfo() < 1000)
				{
					bH264Path = true;
					// Both branches pass true, so the processor and BogoMIPS checks do not change
					// the login path; bH264Path is static and shared by every instance of this
					// activity.
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}
				else{				
					bH264Path = true;
					mLoginResponse =mCameraService.loginCamera(camera, password, bH264Path);
				}
				/* End: login		*/
				if (mLoginResponse.getSession().equals("")) {
					// An empty session means the login was refused
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					// The refusal is returned as a value rather than thrown, so handleException
					// never sees it; doOnSuccess then receives a ResponseException, not a
					// LoginResponse.
					return new ResponseException(errorResponse);
				}
				else
				{
				   /* Begin:If Init OK, we can get information of camera		*/
				   if(mLoginResponse.getResultStatus().equals("OK"))
				   {
		                    camera.setMode(mLoginResponse.getMode());
		                    /* If we got the information from the camera, set these attributes on the application */
		                    if(mLoginResponse.getFwVer()!=null &&mLoginResponse.getModel()!=null)
		                    {
			                    mSmartphoneApplication.setFwVersion(mLoginResponse.getFwVer());
			                    mSmartphoneApplication.setModel(mLoginResponse.getModel());
			                    mSmartphoneApplication.setPn(mLoginResponse.getPn());
			                    mSmartphoneApplication.setCameraID(mLoginResponse.getCameraID());
			                    mSmartphoneApplication.setCameraName(mLoginResponse.getCameraName());
			                    mSmartphoneApplication.setMAC(mLoginResponse.getMAC());
			                    // The application-level camera fields are updated only when the
			                    // camera reported both firmware version and model; otherwise the
			                    // values from an earlier login remain and are logged and used
			                    // below.
			                    mSmartphoneApplication.setH264Path(bH264Path);

								mSmartphoneApplication.setParentCamera(camera);
								// The parent camera, session and password are kept alongside the
								// current ones, which are set again further down.
								mSmartphoneApplication.setParentSessionKey(mLoginResponse.getSession());
								mSmartphoneApplication.setParentCameraPassword(password);
		                    }

			               /* check camera information	*/
			                Log.i("ModaLog", "CameraInfo FW Ver >>> "+ mSmartphoneApplication.getFwVersion());
			                Log.i("ModaLog", "CameraInfo Model >>> "+ mSmartphoneApplication.getModel());
			                Log.i("ModaLog", "CameraInfo Pn >>> "+ mSmartphoneApplication.getPn());
			                Log.i("ModaLog", "CameraInfo CameraID >>> "+ mSmartphoneApplication.getCameraID());
			                Log.i("ModaLog", "CameraInfo CameraName >>> "+ mSmartphoneApplication.getCameraName());
			                Log.i("ModaLog", "CameraInfo MAC >>> "+ mSmartphoneApplication.getMAC());
							Log.i("ModaLog", "CameraInfo AvailableProcessors >>> "+ getAvaiProceNumInfo());
							Log.i("ModaLog", "CameraInfo processornum >>> "+ getCpuProcessorNumInfo());
							Log.i("ModaLog", "CameraInfo CpuBogoMIPS >>> "+ getCpuBogoMIPSInfo());
							Log.i("ModaLog", "CameraInfo H264Path >>> "+ mSmartphoneApplication.getH264Path());
			                Log.i("ModaLog", "CameraInfo LoginCamera password >>> "+ "****");
			                Log.i("ModaLog", "CameraInfo LoginCamera Session >>> "+ "****");
			                Log.i("ModaLog", "CameraInfo camera.getMode() >>> "+ camera.getMode());
			                 /* check smartphone information	*/
							Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> "+ Build.VERSION.SDK_INT);
			                Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> "+ Build.VERSION.RELEASE);

							mSmartphoneApplication.setCamera(camera);
				            // The MAC and name come from the application fields, which may still
				            // hold values from a previous camera if this login did not report
				            // them.
				            mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
				            mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
				            
							mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setCameraPassword(password);
						    
						    /* Change camera name if it has name in mobile side */
						    mCamer.setMac(mSmartphoneApplication.getMAC());
						    // A null or empty name from the camera keeps the name already shown
						    // for mCamer.
						    if(mSmartphoneApplication.getCameraName()!=null && mSmartphoneApplication.getCameraName().length()>0)
						    	mCamer.setName(mSmartphoneApplication.getCameraName());

							// The cloud camera is saved under the camera ID with the name chosen
							// just above, so the name check must run first.
							SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(),
									mCamer.getName(), password);

							// The TV system is sent only on the plain login path, not when heading
							// to cloud preview, and only when the phone's power frequency is
							// known.
							if(bGotoCloudPreview == false && mPowerFrequencyInMobileLocale != null) {
								//Set TV System after login camera
								StringBuilder sb = new StringBuilder();
								sb.append("<TVSystem>").append(mPowerFrequencyInMobileLocale).append("</TVSystem>");
								String strXML = sb.toString();
								Log.i("ModaLog", "After Login, set TV system: " + strXML);
								// The reply is stored but not checked here; a failure to set the
								// TV system does not fail the login.
								mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
							}
				   }
					return mLoginResponse;
				}
				
			}
			
			@Override
			protected boolean handleException(Exception e) {
				if (e instanceof ResponseException) {
					dialog.cancel();
					ResponseException responseException = (ResponseException) e;
					// Only error code "-1" shows the incorrect-password alert and reopens the
					// password dialog; other codes, such as "-10", only cancel the dialog.
					if (responseException.getErrorResponse().getErrorCode().equals("-1")) {
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_IncorrectPassword),
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int position) {
										dialog.cancel();
										showPassWordDialog();
									}
								});
					}
					// Returning false is intended to keep the base class from reporting this error
					// a second time.
					return false;
				}
				else
				{
					Log.e("ModaLog", "CameraCloudNScanListActivity: callLoginCameraApi ex:" + e);
				    // Any other failure restarts the cloud refresh or rescan before the base
				    // handling runs.
				    DoRefreshCloudOrRescanDirect();
					return super.handleException(e);
				}
			}

			@Override
			protected void doOnSuccess(Object object) {
				LoginResponse loginResponse = (LoginResponse) object;
				if (loginResponse.getResultStatus().equals("OK")) {
                    // Models other than R40, R50 and R60, and the R40 with part number A04, are
                    // logged out at once since the password has been verified; the rest keep the
                    // session and go on to preview.
                    if((mSmartphoneApplication.getModel().equals("R40")==false) && (mSmartphoneApplication.getModel().equals("R50")==false) && (mSmartphoneApplication.getModel().equals("R60")==false))
                    {
                    	/* login and password have been checked, so we can call logout		*/
					    callLogOutApi();
                    }
                    else if((mSmartphoneApplication.getModel().equals("R40")) && (mSmartphoneApplication.getPn().equals("A04")))
                    {
                    	/* login and password have been checked, so we can call logout		*/
					    callLogOutApi();

                    }
                        else
                        {
				               dialog.cancel();
				               String cameraName = mSmartphoneApplication.getCameraName();
                               // The password is stored for this camera name only when it differs
                               // from the one already saved.
                               if (!mSmartphoneApplication.getCameraPassword(cameraName).equals(password)) {
				                   mSmartphoneApplication.saveCameraPassword(password, cameraName);
			                   	}
		                	mCameraService.clearCameraList();

		                	if(bGotoCloudPreview)
							{
								// The flag is cleared before moving on, so the next login takes
								// the normal preview path unless it is set again.
								bGotoCloudPreview = false;
								toPreviewATCCloudHandle();
							}
							else
								toPreviewHandle();

						}
				} else {
					MyToast.makeText(CameraCloudNScanListActivity.this, getString(R.string.ID_ConnectCameraFail), 0).show();		
				    DoRefreshCloudOrRescanDirect();
				}
				
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Network failures arrive here as the result object, so the list is refreshed
				// again to recover.
				if (result instanceof InvalidNetworkException || result instanceof ConnectionException) {
				      DoRefreshCloudOrRescanDirect();
				}
			}
		};
		
		mLoginCameraTask.execute();
    }
}

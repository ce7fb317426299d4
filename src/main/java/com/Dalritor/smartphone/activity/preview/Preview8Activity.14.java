package com.Dalritor.smartphone.activity.preview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.APList;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.ErrorResponse;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

/**
 * Preview activity for the 4-in-1 view; it logs into up to four cameras one after another, keeping
 * the current list slot in curCfgCameraIdx and the count of cameras logged in so far in
 * cfgOKCameraIdx.
 */
public class Preview8Activity extends SmartphoneActivity implements
		Runnable, RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener,
		SurfaceHolder.Callback {

	private static List<Camera> mCameraList;
	private List<CameraAP> mCameraAPList;
	private static List<Camera> mCfgCameraList;
	APList apScanList;
	private int cfgOKCameraIdx;
	private int curCfgCameraIdx;
	private CameraService mCameraService;
	private static List<Camera> mCameraList4in1Status;
	private static boolean[] cur4in1_InverseFlag;
	
	private Camera mCamera;
	private int inverter4in1temp;
	private LoginResponse mLoginResponse;
	private CameraStatus mCameraStatus;
	private SmartphoneApplication mSmartphoneApplication;
	private Dialog dialog;
	
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
	
	private Timer cameraStatus4in1Timer;
	
	private int screenHeight;
	private int screenWidth;
	private ImageView[] mCamerView4in1;
	private Bitmap[] bitmap4in1;
	private int rotate;
	private boolean notAllowOrientation;
	int[] map4in1_R1;
	int[] map4in1_R3;

	/**
	 * Logs into one camera in the background and fills in slot cfgOKCameraIdx. On success it moves
	 * on to the next scanned access point. On failure it drops the entry and still moves on, or
	 * hides the unused slots once there are no more access points or four cameras are logged in.
	 */
	public void callAutoLoginCameraApi_2(final Camera camera, final String password) {
		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true,
				false) {
			@Override
			protected Object doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2 camera=" + camera);
				mLoginResponse = mCameraService.loginCamera(camera, password);
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2 mLoginResponse=" + mLoginResponse.getResultStatus());
				try { 
		            Thread.sleep(3000); 
		        } catch (InterruptedException e) { 
		            e.printStackTrace(); 
		        }
		        
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2 doInBackground getResultStatus()=" + mLoginResponse.getResultStatus());
				
				// an empty session is reported as error -10
				if (mLoginResponse.getSession().equals("")) {
					ErrorResponse error = new ErrorResponse();
					error.setErrorCode("-10");
					return new ResponseException(error);
				}
				// Per-slot data is written only after an OK status, so a slot that failed keeps
				// whatever it held before.
				if (mLoginResponse.getResultStatus().equals("OK")) {
					camera.setMode(mLoginResponse.getMode());
					// Firmware, model, ID and part number are stored only together, and only when
					// the first three are all present.
					if ((mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null) && mLoginResponse.getCameraID() != null)
					{
						mSmartphoneApplication.setCameraFwVersion4in1(cfgOKCameraIdx, mLoginResponse.getFwVer());
						mSmartphoneApplication.setCameraModel4in1(cfgOKCameraIdx, mLoginResponse.getModel());
						mSmartphoneApplication.setCameraID4in1(cfgOKCameraIdx, mLoginResponse.getCameraID());
						mSmartphoneApplication.setPn4in1(cfgOKCameraIdx, mLoginResponse.getPn());
					}
					
					mSmartphoneApplication.setCamera4in1(cfgOKCameraIdx, camera);
					mSmartphoneApplication.setSessionKey4in1(cfgOKCameraIdx, mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword4in1(cfgOKCameraIdx, password);
					
					// The single-camera fields point at the camera logged in last, so later status
					// calls are made against it.
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword(password);
					 
					
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2 doInBackground getResultStatus()=" + mLoginResponse.getResultStatus() + " cfgOKCameraIdx=" + cfgOKCameraIdx);
					// get camera status
					mCameraStatus = mCameraService
							.getCameraStatus(Constants.PAGE.VIEW);
					

					// A non-numeric inverter value throws NumberFormatException here. Any nonzero
					// value marks the slot as inverted.
					inverter4in1temp = Integer.parseInt(mCameraStatus.getInverter());
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2  mCameraStatus="+ mCameraStatus + " inverter4in1temp=" + inverter4in1temp);
					
					if (inverter4in1temp == 0)
						cur4in1_InverseFlag[cfgOKCameraIdx] = false;
					else
						cur4in1_InverseFlag[cfgOKCameraIdx] = true;
					Log.i("ModaLog", "Debuglog:  callAutoLoginCameraApi_2 cfgOKCameraIdx=" + cfgOKCameraIdx + " cur4in1_InverseFlag[cfgOKCameraIdx]=" + cur4in1_InverseFlag[cfgOKCameraIdx]);
					
					// This indexes the array by cfgOKCameraIdx, so it must stay below the array
					// length. The callers only keep going while it is under 4.
					bitmap4in1[cfgOKCameraIdx] =  mCameraService.getCameraIcon(camera.getIp());
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi  bitmap4in1[cfgOKCameraIdx]=" + bitmap4in1[cfgOKCameraIdx] + " cfgOKCameraIdx=" + cfgOKCameraIdx);
					
				}
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2 End getResultStatus()=" + mLoginResponse.getResultStatus());
				return mLoginResponse;
			}
			
			@Override
			protected boolean handleException(Exception exception) {
				// The dialog is closed before any branch, so every failure path must open its own
				// next dialog or alert.
				Preview8Activity.this.dialog.cancel();

				mSmartphoneApplication.setCamera(null);
				mSmartphoneApplication.setSessionKey(null);
				mSmartphoneApplication.setCameraPassword(null);
				Log.i("ModaLog", "++++++++++ callLoginCameraApi, handleException, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);				

				if (exception instanceof ResponseException) {
					if (((ResponseException) exception).getErrorResponse()
							.getErrorCode().equals("-1")) { // pass word error
						return false;
					} else if (((ResponseException) exception)
							.getErrorResponse().getErrorCode().equals("-9")) { // camera
																				// occupied
						return false;
					} else if (((ResponseException) exception)
							.getErrorResponse().getErrorCode().equals("-7")) { // low
																				// battery
						return false;
					}
				} else if (exception instanceof ConnectionException) {
					Log.e("ModaLog", "Debuglog: callLoginCameraApi enter ConnectionException ");
					Log.i("ModaLog", "Debuglog: callLoginCameraApi curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx + " mCameraAPList=" + mCameraAPList);
					// The access-point list is offset by one from curCfgCameraIdx. For example,
					// with curCfgCameraIdx 3, another camera is tried only if at least 3 access
					// points remain and fewer than 4 cameras are logged in.
					if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
					{
						Log.i("ModaLog", "Debuglog: callLoginCameraApi showCameraAPDialog");
						showCameraAPDialog_2();
					}
					else
					{
						// Camera no more, remove 4in1 progress bars
						for ( int j = cfgOKCameraIdx; j < 4; j++)
							setProgressBar4in1Visibility(j, View.INVISIBLE);						
						// Once no camera is left, the slots that were not filled lose their
						// progress bars, from cfgOKCameraIdx up to 3.
						setTimerTask(6, 100);
					}
					// Returning false here means the base class does not report the connection
					// error itself.
					return false;
				}
				return super.handleException(exception);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				if (result instanceof InvalidNetworkException) {
					// The failed entry is removed from both lists without advancing
					// curCfgCameraIdx. The next entry then moves into the same index, so the loop
					// retries that slot.
					mCfgCameraList.remove(curCfgCameraIdx);
					apScanList.getAPList().remove(curCfgCameraIdx-1);
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					// This uses the same condition as above, checked after the removal, so a
					// shorter list can end the loop.
					if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
					{
						showCameraAPDialog_2();
					} else {
					  // Camera no more, remove 4in1 progress bars
					  for ( int j = cfgOKCameraIdx; j < 4; j++)
					    setProgressBar4in1Visibility(j, View.INVISIBLE);					  
					  setTimerTask(6, 100);
				  }
				} else if (result instanceof ConnectionException) {
					mCfgCameraList.remove(curCfgCameraIdx);
					apScanList.getAPList().remove(curCfgCameraIdx-1);
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ConnecitonExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
					{
						showCameraAPDialog_2();
					} else {
						// Camera no more, remove 4in1 progress bars
						for ( int j = cfgOKCameraIdx; j < 4; j++)
						setProgressBar4in1Visibility(j, View.INVISIBLE);					  
						setTimerTask(6, 100);
					}
				} else if (result instanceof ResponseException) {
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);				
					if (((ResponseException) result).getErrorResponse()
							.getErrorCode().equals("-1")) { // pass word error
						Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin(-1), curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
						mCfgCameraList.remove(curCfgCameraIdx);
						apScanList.getAPList().remove(curCfgCameraIdx-1);
						// Orientation changes are blocked while the alert is on screen and allowed
						// again when it is dismissed.
						notAllowOrientation = true;
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_IncorrectPassword), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								// Tapping OK asks for the password again for the same camera name
								// instead of moving on.
								showPassWordDialog_2(camera.getName());
							}
						});
												
					} else if (((ResponseException) result)
							.getErrorResponse().getErrorCode().equals("-9")) { // camera
																				// occupied
						mCfgCameraList.remove(curCfgCameraIdx);
						apScanList.getAPList().remove(curCfgCameraIdx-1);
						notAllowOrientation = true;
						// For an occupied camera the loop continues to the next access point only
						// after the user dismisses the alert.
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_CameraOccupied), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin(-9), curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
								if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
								{
									showCameraAPDialog_2();
								}
								else
								{
									// Camera no more, remove 4in1 progress bars
									for ( int j = cfgOKCameraIdx; j < 4; j++)
										setProgressBar4in1Visibility(j, View.INVISIBLE);								
									setTimerTask(6, 100);
								}																
							}
						});
						
					} else if (((ResponseException) result)
							.getErrorResponse().getErrorCode().equals("-7")) { // low
																				// battery
						mCfgCameraList.remove(curCfgCameraIdx);
						apScanList.getAPList().remove(curCfgCameraIdx-1);
						notAllowOrientation = true;
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_LowBattery), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin(-7), curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
								if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
								{
									showCameraAPDialog_2();
								}
								else
								{
									// Camera no more, remove 4in1 progress bars
									for ( int j = cfgOKCameraIdx; j < 4; j++)
										setProgressBar4in1Visibility(j, View.INVISIBLE);	
									
									// Only the low-battery path clears the slot image at
									// cfgOKCameraIdx and resets the blank SSID text.
									mCamerView4in1[cfgOKCameraIdx].setImageBitmap(null);
									setTimerTask(6, 100);
									handleCameraSsidBlankText();
								}								
							}
						});
					} else {
						// For any other error code the entry is dropped and the loop goes on at
						// once, with no alert.
						mCfgCameraList.remove(curCfgCameraIdx);
						apScanList.getAPList().remove(curCfgCameraIdx-1);
						Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
						if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
						{
							showCameraAPDialog_2();
						}
						else
						{
							// Camera no more, remove 4in1 progress bars
							for ( int j = cfgOKCameraIdx; j < 4; j++)
							  setProgressBar4in1Visibility(j, View.INVISIBLE);							
							setTimerTask(6, 100);
						}							
					}
				}
			}

			@Override
			protected void doOnSuccess(Object result) {
				if (((LoginResponse) result).getResultStatus()
						.equals("OK")) {					
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2, doOnSuccess, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					// The thumbnail is placed through a rotation map: map4in1_R1 when rotate is 1,
					// map4in1_R3 when rotate is 3, otherwise directly. In landscape each tile is
					// half the screen less 4 pixels, so on a 1080x1920 screen that gives 956x536.
					int cur = cfgOKCameraIdx;
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi doOnSuccess cfgOKCameraIdx=" + cfgOKCameraIdx + " cur4in1_InverseFlag[cfgOKCameraIdx]=" + cur4in1_InverseFlag[cfgOKCameraIdx]);
					if(rotate==1)
						mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
					else if(rotate==3)
						mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
					else
						mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
					// Address and port are stored under curCfgCameraIdx, but the image and
					// settings went under cfgOKCameraIdx. The two indices differ once an earlier
					// camera has failed.
					ApiConstant.SP_4in1IP[curCfgCameraIdx] = camera.getIp();
					ApiConstant.SP_4in1Port[curCfgCameraIdx] = mCamera.getPort();
					// Both indices move forward only on success, so cfgOKCameraIdx counts the
					// cameras logged in.
					curCfgCameraIdx ++;
					cfgOKCameraIdx ++;							
					if (apScanList.getAPList().size()  > (curCfgCameraIdx-1) && (cfgOKCameraIdx < 4) )
					{
						// Both list fields point at the same list as mCfgCameraList, so a later
						// removal from any of them shows in all three.
						mCameraList = mCfgCameraList;
						mCameraList4in1Status = mCfgCameraList;
						showCameraAPDialog_2();
					}
					else
					{						
						mCameraList = mCfgCameraList;
						mCameraList4in1Status = mCfgCameraList;
						setTimerTask(6, 1000);
						// The status-polling timer is created only once, on the first time the
						// loop finishes; after that only the timer-6 task is scheduled.
						if (cameraStatus4in1Timer == null)
						{
							cameraStatus4in1Timer = new Timer();
							setTimerTask(5, 2000);
						}

					}
				} else {
					// not correct password
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2, doOnSuccess, go showPassWordDialog, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					// A non-OK status without an exception is treated as a wrong password and the
					// password is asked for again.
					showPassWordDialog_2(camera.getName());					
				}
			}
		};
		mAutoLoginCameraTask.execute();
	}
}

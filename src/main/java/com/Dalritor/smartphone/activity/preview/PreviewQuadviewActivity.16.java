package com.Dalritor.smartphone.activity.preview;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

public class PreviewQuadviewActivity extends SmartphoneActivity implements
		Runnable, RTSPClient.OnRTPReceiveDataListener {

	private int rotate;
	
	private boolean notAllowOrientation;
	
	private Dialog dialog;

	/**
	 * cfgOKCameraIdx counts cameras that logged in successfully and picks the next free tile (0 to
	 * 3); curCfgCameraIdx counts attempts and only advances on success too.
	 */
	private int cfgOKCameraIdx = 0;
	private int curCfgCameraIdx = 0;

	private static List<Camera> mCfgCameraList = null;
	private static List<Camera> mCameraList4in1Status = null;
	/**
	 * Static, so inverse flags outlive this activity and are shared by every instance; four
	 * entries, one per quad tile.
	 */
	private static boolean[] cur4in1_InverseFlag = new boolean[4];

	private ImageView[] mCamerView4in1;
	private ImageView[] mCamerView2in1;

	private Bitmap bitmap4in1[];
	
	private Camera mCamera;
	private LoginResponse mLoginResponse;
	private CameraStatus mCameraStatus;
	private CameraService mCameraService;

	private Timer cameraStatus4in1Timer;
	
	private SmartphoneApplication mSmartphoneApplication;

	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
	
	private int inverter4in1temp;	
	
	APList apScanList;
	private List<CameraAP> mCameraAPList;
	
	public void callAutoLoginCameraApi_2(final Camera camera,
			final String password) {
		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,
				true, false) {
			@Override
			protected Object doInBackground(Void... params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2 camera=" + camera);
				// 1. login IPCAM
				mLoginResponse = mCameraService.loginCamera(camera, password);
				Log.i("ModaLog",
						"Debuglog: callAutoLoginCameraApi_2 mLoginResponse="
								+ mLoginResponse.getResultStatus()
								+ " getSession()=" + mLoginResponse.getSession());
				try {
					// Fixed three second pause after login before any further camera call; it
					// blocks only this background thread, and an interrupt is logged and the pause
					// skipped.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Log.i("ModaLog",
						"Debuglog: callAutoLoginCameraApi_2 doInBackground getResultStatus()="
								+ mLoginResponse.getResultStatus()
								+ " getSession()=" + mLoginResponse.getSession());

				// An empty session is turned into a returned ResponseException with code "-10"
				// rather than thrown, so it reaches onPostExecute (not handleException) and shows
				// the in-recording alert; the session is checked before the status.
				if (mLoginResponse.getSession().equals("")) {
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					return new ResponseException(errorResponse);
				} else if (mLoginResponse.getResultStatus().equals("OK")) {
					camera.setMode(mLoginResponse.getMode());

					if (mLoginResponse.getFwVer() != null
							&& mLoginResponse.getModel() != null
							&& mLoginResponse.getCameraID() != null) {
						mSmartphoneApplication.setCameraFwVersion4in1(
								cfgOKCameraIdx, mLoginResponse.getFwVer());
						mSmartphoneApplication.setCameraModel4in1(
								cfgOKCameraIdx, mLoginResponse.getModel());
						mSmartphoneApplication.setCameraID4in1(cfgOKCameraIdx,
								mLoginResponse.getCameraID());
						mSmartphoneApplication.setPn4in1(cfgOKCameraIdx,
								mLoginResponse.getPn());
					}

					mSmartphoneApplication.setCamera4in1(cfgOKCameraIdx, camera);
					mSmartphoneApplication.setSessionKey4in1(cfgOKCameraIdx,
							mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword4in1(cfgOKCameraIdx, password);

					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setSessionKey(mLoginResponse
							.getSession());
					mSmartphoneApplication.setCameraPassword(password);
					
					Log.i("ModaLog",
							"Debuglog: callAutoLoginCameraApi_2 doInBackground getResultStatus()="
									+ mLoginResponse.getResultStatus()
									+ " cfgOKCameraIdx=" + cfgOKCameraIdx
									+ " getSession()="
									+ mLoginResponse.getSession());					
					// 2. getCameraStatus
					mCameraStatus = mCameraService
							.getCameraStatus(Constants.PAGE.VIEW);
					
					//get inverter, 
					inverter4in1temp = Integer
							.parseInt(mCameraStatus.getInverter());
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi_2  mCameraStatus="
							+ mCameraStatus + " inverter4in1temp="+inverter4in1temp);
					if (inverter4in1temp == 0) {
						cur4in1_InverseFlag[cfgOKCameraIdx] = false;
					} else {
						cur4in1_InverseFlag[cfgOKCameraIdx] = true;
					}
					Log.i("ModaLog", "Debuglog:  callAutoLoginCameraApi_2 cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]);
					
					// Slot cfgOKCameraIdx is written here and read back in doOnSuccess by the same
					// index, so the index must not move between the two.
					bitmap4in1[cfgOKCameraIdx] = mCameraService
							.getCameraIcon(camera.getIp());
					mSmartphoneApplication.setCameraBmp4in1(cfgOKCameraIdx,
							bitmap4in1[cfgOKCameraIdx]);
					Log.i("ModaLog",
					"Debuglog: callAutoLoginCameraApi  bitmap4in1[cfgOKCameraIdx]="+bitmap4in1[cfgOKCameraIdx] +" cfgOKCameraIdx="+cfgOKCameraIdx);
				}
				Log.i("ModaLog",
						"Debuglog: callAutoLoginCameraApi_2 End getResultStatus()="
								+ mLoginResponse.getResultStatus());
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception exception) {
				// Any failure drops the current camera, session and password so nothing is left
				// pointing at the camera that just failed.
				dialog.cancel();
				mSmartphoneApplication.setCamera(null);
				mSmartphoneApplication.setSessionKey(null);
				mSmartphoneApplication.setCameraPassword(null);				
				if (exception instanceof ResponseException) {
					Log.i("ModaLog", "callAutoLoginCameraApi_2 handleException ResponseException error:"+ ((ResponseException) exception).getErrorResponse().getErrorCode());
					// Codes "-1", "-7", "-9" and "-10" return false so the base handler shows
					// nothing; onPostExecute then shows the specific alert for each.
					if (((ResponseException) exception).getErrorResponse()
							.getErrorCode().equals("-1")) 
					{
						return false;
					} 
					
					else if (((ResponseException) exception)
							.getErrorResponse().getErrorCode().equals("-7")) 
					{
						return false;
					} 
					
					else if (((ResponseException) exception)
							.getErrorResponse().getErrorCode().equals("-9")) 
					{
						return false;
					}
					
					else if (((ResponseException) exception)
							.getErrorResponse().getErrorCode().equals("-10")) 
					{
						return false;
					} 
					
				} 
				else if (exception instanceof ConnectionException)
				{	
					Log.e("ModaLog", "callAutoLoginCameraApi_2 enter ConnectionException ");
					Log.i("ModaLog",
							"callAutoLoginCameraApi_2 curCfgCameraIdx="
									+ curCfgCameraIdx + " cfgOKCameraIdx="
									+ cfgOKCameraIdx + " mCameraAPList="
									+ mCameraAPList);
					// Keeps offering the next access point while the scan list still has an entry
					// at curCfgCameraIdx - 1 and fewer than four tiles are filled; otherwise hides
					// the remaining spinners and schedules task 6.
					if (apScanList.getAPList().size() > curCfgCameraIdx - 1
							&& cfgOKCameraIdx < 4) {
						Log.i("ModaLog",
								"callAutoLoginCameraApi_2 showCameraAPDialog");
						showCameraAPDialog_2();
					} else {
						for (int i = cfgOKCameraIdx; i < 4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						setTimerTask(6, 100);					
					}
					return false;
				} 
				return super.handleException(exception);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result instanceof InvalidNetworkException) // InvalidNetwork
				{
					// The failed camera is removed from mCfgCameraList at curCfgCameraIdx but from
					// the scan list at curCfgCameraIdx - 1; the scan list is one position behind.
					// Both guards stop a removal past the end.
					if (mCfgCameraList.size() > curCfgCameraIdx) {
						mCfgCameraList.remove(curCfgCameraIdx);
					} // if
					if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
						apScanList.getAPList().remove(curCfgCameraIdx - 1);
					} // if
					Log.i("ModaLog",
							"callAutoLoginCameraApi_2 onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: "
									+ curCfgCameraIdx + ", cfgOKCameraIdx: "
									+ cfgOKCameraIdx);
					if (apScanList.getAPList().size() > curCfgCameraIdx - 1&& cfgOKCameraIdx < 4) {
						showCameraAPDialog_2();
					} else { // no AP list or 4in1 camera OK
						for (int i = cfgOKCameraIdx; i < 4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}						
						setTimerTask(6, 100);					
					}
				} 
				else if (result instanceof ConnectionException) // ConnectIon
				{
					if (mCfgCameraList.size() > curCfgCameraIdx) {
						mCfgCameraList.remove(curCfgCameraIdx);
					} // if
					if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
						apScanList.getAPList().remove(curCfgCameraIdx - 1);
					} // if
					Log.i("ModaLog",
							"callAutoLoginCameraApi_2 onPostExecute, ConnecitonExceptioin, curCfgCameraIdx: "
									+ curCfgCameraIdx + ", cfgOKCameraIdx: "
									+ cfgOKCameraIdx);
					if (apScanList.getAPList().size() > curCfgCameraIdx - 1
							&& cfgOKCameraIdx < 4) {
						showCameraAPDialog_2();
					} else { // no AP list or 4in1 camera OK
						for (int i = cfgOKCameraIdx; i < 4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						setTimerTask(6, 100);						
					}
				} 
				else if (result instanceof ResponseException) // ResponseException
				{
					Log.i("ModaLog",
							"callAutoLoginCameraApi_2, onPostExecute, ResponseExceptioin, curCfgCameraIdx: "
									+ curCfgCameraIdx + ", cfgOKCameraIdx: "
									+ cfgOKCameraIdx);
					if (((ResponseException) result).getErrorResponse()
							.getErrorCode().equals("-1")) 
					{
						Log.i("ModaLog",
								"callAutoLoginCameraApi_2 onPostExecute, ResponseExceptioin(-1), curCfgCameraIdx: "
										+ curCfgCameraIdx + ", cfgOKCameraIdx: "
										+ cfgOKCameraIdx);
						if (mCfgCameraList.size() > curCfgCameraIdx) {
							mCfgCameraList.remove(curCfgCameraIdx);
						} // if
						if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
							apScanList.getAPList().remove(curCfgCameraIdx - 1);
						} // if
						
						
						// Orientation changes are blocked while the alert is up and allowed again
						// when it is dismissed.
						notAllowOrientation = true;
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_IncorrectPassword),
								new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								// An incorrect password reopens the password prompt for the same
								// camera instead of moving to the next access point.
								showPassWordDialog_2(camera.getName());
							}										
						});
					} 
					else if (((ResponseException) result).getErrorResponse().getErrorCode().equals("-9"))
					{
						Log.i("ModaLog",
								"callAutoLoginCameraApi_2 onPostExecute, ResponseExceptioin(-9), curCfgCameraIdx: "
										+ curCfgCameraIdx + ", cfgOKCameraIdx: "
										+ cfgOKCameraIdx + ", mCameraList4in1Status.size()="+mCameraList4in1Status.size());
						if (mCfgCameraList.size() > curCfgCameraIdx) {
							mCfgCameraList.remove(curCfgCameraIdx);
						} // if
						if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
							apScanList.getAPList().remove(curCfgCameraIdx - 1);
						} // if
						
						notAllowOrientation = true;
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_CameraOccupied),
								new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								if (apScanList.getAPList().size() > curCfgCameraIdx - 1
										&& cfgOKCameraIdx < 4) {
									showCameraAPDialog_2();
								} else { 
									for (int i = cfgOKCameraIdx; i < 4; i++) {
										setProgressBar4in1Visibility(i, View.INVISIBLE);
									}						
									setTimerTask(6, 100);
									handleCameraSsidBlankText();
								}
							}										
						});						
					} 
					else if (((ResponseException) result).getErrorResponse(). getErrorCode().equals("-7"))
					{
						if (mCfgCameraList.size() > curCfgCameraIdx) {
							mCfgCameraList.remove(curCfgCameraIdx);
						} // if
						if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
							apScanList.getAPList().remove(curCfgCameraIdx - 1);
						} // if
						
						notAllowOrientation = true;
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_LowBattery),
								new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								Log.i("ModaLog",
										"callAutoLoginCameraApi_2 onPostExecute, ResponseExceptioin(-7), curCfgCameraIdx: "
												+ curCfgCameraIdx + ", cfgOKCameraIdx: "
												+ cfgOKCameraIdx);
								if (apScanList.getAPList().size() > curCfgCameraIdx - 1
										&& cfgOKCameraIdx < 4) {
									showCameraAPDialog_2();
								} else {
									for (int i = cfgOKCameraIdx; i < 4; i++) {
										setProgressBar4in1Visibility(i, View.INVISIBLE);
									}
									
									// After a low-battery refusal with no camera left to try, the
									// tile at the next free slot is cleared.
									mCamerView4in1[cfgOKCameraIdx].setImageBitmap(null);
									
									
									setTimerTask(6, 100);
									
									handleCameraSsidBlankText();
								}
							}										
						});
					}
					else if (((ResponseException) result).getErrorResponse() .getErrorCode().equals("-10"))
					{
						Log.i("ModaLog",
								"callAutoLoginCameraApi_2 onPostExecute, ResponseExceptioin(-10), curCfgCameraIdx: "
										+ curCfgCameraIdx + ", cfgOKCameraIdx: "
										+ cfgOKCameraIdx + ", mCameraList4in1Status.size()="+mCameraList4in1Status.size());
						if (mCfgCameraList.size() > curCfgCameraIdx) {
							mCfgCameraList.remove(curCfgCameraIdx);
						} // if
						if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
							apScanList.getAPList().remove(curCfgCameraIdx - 1);
						} // if
						
						notAllowOrientation = true;
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_InRecording),
								new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								Log.i("ModaLog",
										"callAutoLoginCameraApi_2 onPostExecute, ResponseExceptioin(-10), curCfgCameraIdx: "
												+ curCfgCameraIdx + ", cfgOKCameraIdx: "
												+ cfgOKCameraIdx);
								if (apScanList.getAPList().size() > curCfgCameraIdx - 1
										&& cfgOKCameraIdx < 4) {
									showCameraAPDialog_2();
								} else {
									for (int i = cfgOKCameraIdx; i < 4; i++) {
										setProgressBar4in1Visibility(i, View.INVISIBLE);
									}						
									setTimerTask(6, 100);
									handleCameraSsidBlankText();
								}
							}										
						});					
					} 					
					else {
						if (mCfgCameraList.size() > curCfgCameraIdx) {
							mCfgCameraList.remove(curCfgCameraIdx);
						} // if
						if (apScanList.getAPList().size() > curCfgCameraIdx - 1) {
							apScanList.getAPList().remove(curCfgCameraIdx - 1);
						} // if
						Log.i("ModaLog",
								"callAutoLoginCameraApi_2 onPostExecute, ResponseExceptioin, curCfgCameraIdx: "
										+ curCfgCameraIdx + ", cfgOKCameraIdx: "
										+ cfgOKCameraIdx);
						if (apScanList.getAPList().size() > curCfgCameraIdx - 1
								&& cfgOKCameraIdx < 4) {
							showCameraAPDialog_2();
						} else {
							for (int i = cfgOKCameraIdx; i < 4; i++) {
								setProgressBar4in1Visibility(i, View.INVISIBLE);
							}
							setTimerTask(6, 100);
						}
					}
				} // else ResponseException
			}

			@Override
			protected void doOnSuccess(Object result) {
				int lastCfgCameraIdx = 0;
				if (((LoginResponse) result).getResultStatus().equals("OK")) {
					Log.d("ModaLog",
							"Debuglog: callAutoLoginCameraApi_2, doOnSuccess, >>> mCfgCameraList: "
									+ mCfgCameraList);

					lastCfgCameraIdx = cfgOKCameraIdx;

					Log.i("ModaLog",
							"Debuglog: callAutoLoginCameraApi_2 doOnSuccess cfgOKCameraIdx="
									+ cfgOKCameraIdx
									+ " cur4in1_InverseFlag[cfgOKCameraIdx]="
									+ cur4in1_InverseFlag[cfgOKCameraIdx]);
					
					// Adds each configured camera to the status list only if no entry there has
					// the same name, so repeated logins do not add duplicates.
					for (int i = 0; i < mCfgCameraList.size(); i++) {
						int check_flag = -1;
						for (int j = 0; j < mCameraList4in1Status.size(); j++) {
							if (mCfgCameraList.get(i).getName()
									.equals(mCameraList4in1Status.get(j).getName())) 
							{
								check_flag = 0;
								break;
							}
						}

						if (check_flag == -1) // search not equal cameraName in
												// mCameraList4in1Status
						{
							mCameraList4in1Status.add(mCfgCameraList.get(i));
						}
					} // for 	
					
					// With two or fewer cameras the image goes into the 2-in-1 layout, otherwise
					// into the 4-in-1 layout; both use the same tile index.
					if(mCameraList4in1Status.size()<=2){
					mCamerView2in1[lastCfgCameraIdx].setImageBitmap(setImageViewScale(
							mCamerView2in1[lastCfgCameraIdx].getWidth(),
							mCamerView2in1[lastCfgCameraIdx].getHeight(), rotate,
							bitmap4in1[lastCfgCameraIdx],
							cur4in1_InverseFlag[cfgOKCameraIdx]));	
					}
					else{
					mCamerView4in1[lastCfgCameraIdx].setImageBitmap(setImageViewScale(
							mCamerView4in1[lastCfgCameraIdx].getWidth(),
							mCamerView4in1[lastCfgCameraIdx].getHeight(), rotate,
							bitmap4in1[lastCfgCameraIdx],
							cur4in1_InverseFlag[cfgOKCameraIdx]));
					Log.d("ModaLog","PreviewQuadviewActivity setQuadView4in1_2in1image doOnSuccess mCamerView4in1[cur="+lastCfgCameraIdx+"].getWidth()="+mCamerView4in1[lastCfgCameraIdx].getWidth()+", mCamerView4in1[cur="+lastCfgCameraIdx+"].getHeight()="+mCamerView4in1[lastCfgCameraIdx].getHeight());

					}				
					
					// IP and port are stored by attempt index, not by tile index; the port comes
					// from mCamera, not from the camera just logged in.
					ApiConstant.SP_4in1IP[curCfgCameraIdx] = camera.getIp();
					ApiConstant.SP_4in1Port[curCfgCameraIdx] = mCamera.getPort();

					// update current camera parameter
					curCfgCameraIdx++;
					cfgOKCameraIdx++;

					if (apScanList.getAPList().size() > curCfgCameraIdx - 1
							&& cfgOKCameraIdx < 4) // have next camera
					{
						showCameraAPDialog_2();						
					} else { // no AP list or 4in1 camera OK
						setTimerTask(6, 1000);											
						// The status timer is created once; later rounds only reschedule task 6.
						if(cameraStatus4in1Timer == null)
						{
							cameraStatus4in1Timer  = new Timer();
							setTimerTask(5, 2000);						
						}
						// restore the parent camera's parameters as the current ones
						mSmartphoneApplication.setCamera(mSmartphoneApplication.getParentCamera());
						mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getParentSessionKey());
						mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getParentCameraPassword());
					}
				} else {
					Log.i("ModaLog",
							"Debuglog: callAutoLoginCameraApi_2, doOnSuccess, go showPassWordDialog, curCfgCameraIdx: "
									+ curCfgCameraIdx + ", cfgOKCameraIdx: "+ cfgOKCameraIdx);
					// A non-OK result with a non-empty session is treated as a password problem
					// and asks again for the same camera.
					showPassWordDialog_2(camera.getName());
				}
			}
		};

		// execute the task
		mAutoLoginCameraTask.execute();
	}
    	
}

package com.Dalritor.smartphone.activity.preview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.ErrorResponse;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback
{
	private static List<Camera> mCfgCameraList;
	private static boolean[] cur4in1_InverseFlag;

	private Constants.RemoteControlAction mAction;

	private int cfgOKCameraIdx;
	private int curCfgCameraIdx;
	private int inverter4in1temp;

	private CameraAP mCameraGroupAP;

	private CameraStatus mCameraStatus;

	private LoginResponse mLoginResponse;

	private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;
	private CameraService mCameraService;
	private List<CameraAP> mCameraAPList;
	
	private SmartphoneApplication mSmartphoneApplication;

	private ImageView[] mCamerView4in1;
	private Bitmap[] bitmap4in1;

	private int rotate;
	private boolean notAllowOrientation;
	
	int[] map4in1_R1;
	int[] map4in1_R3;
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Logs in to one camera of a 4-in-1 group in the background; on success its icon fills the
	 * next free tile (cfgOKCameraIdx), on failure the access point at curCfgCameraIdx is dropped
	 * and either the next one is offered or the group access point is rejoined.
	 */
	public void callLoginCameraApi(final Camera camera, final Dialog dialog, final String password) {
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {
			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				mLoginResponse = mCameraService.loginCamera(camera, password); //blocking I/O
				
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// An empty session is returned, not thrown, as a ResponseException with code
				// "-10", so it reaches onPostExecute and falls into the final else branch there,
				// which drops this access point.
				if(mLoginResponse.getSession().equals("")) {
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					return new ResponseException(errorResponse);
				}

				if(mLoginResponse.getResultStatus().equals("OK")) {
					camera.setMode(mLoginResponse.getMode());
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword(password);
					mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);
					// Any inverter value other than 0 marks this tile as inverted; a non-numeric
					// value throws NumberFormatException out of the background step.
					inverter4in1temp=Integer.parseInt(mCameraStatus.getInverter());
					if (inverter4in1temp == 0)
						cur4in1_InverseFlag[cfgOKCameraIdx] = false;
					else
						cur4in1_InverseFlag[cfgOKCameraIdx] = true;
					// The icon and inverse flag are stored at cfgOKCameraIdx, and doOnSuccess
					// reads both back at the same index, so that index must not change between the
					// two.
					bitmap4in1[cfgOKCameraIdx] = mCameraService.getCameraIcon(camera.getIp());
					Log.i("ModaLog", "Debuglog: WifiReceiver callLoginCameraApi cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]);
	
					mCfgCameraList.add(camera);

				}

				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				dialog.cancel();
				mSmartphoneApplication.setCamera(null);
				mSmartphoneApplication.setSessionKey(null);
				mSmartphoneApplication.setCameraPassword(null);
				Log.i("ModaLog", "++++++++++ callLoginCameraApi, handleException, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
				if(ex instanceof ResponseException) {
					if(((ResponseException) ex).getErrorResponse().getErrorCode().equals("-1")) {	// password error
						return false;
					} else if(((ResponseException) ex).getErrorResponse().getErrorCode().equals("-9")) {	// already login
						return false;
					}
				} else if(ex instanceof ConnectionException) {
					Log.e("ModaLog","Debuglog: callLoginCameraApi enter ConnectionException ");
					// Removing the failed entry shifts the later access points down, so
					// curCfgCameraIdx now points at the next candidate without being advanced.
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog","Debuglog: callLoginCameraApi curCfgCameraIdx="+curCfgCameraIdx+" cfgOKCameraIdx="+cfgOKCameraIdx+" mCameraAPList="+mCameraAPList);
					// Stops when no candidates remain at or past curCfgCameraIdx, or when all four
					// tiles (0 to 3) are filled; tiles left from cfgOKCameraIdx on lose their
					// progress bars, the phone goes back to the group access point and timer task
					// 11 is set with 40000.
					if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4)
					{
						for (int i = cfgOKCameraIdx; i < 4; i++)
						{
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);
					}
					
					else
	        		{
	        			Log.i("ModaLog","Debuglog: callLoginCameraApi showCameraAPDialog");
	        			showCameraAPDialog();
	        		}
					
					// Returning false here makes this branch handle the failure itself, so the
					// same exception is not processed a second time by the base class.
					return false;
				}

				return super.handleException(ex);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				// Exceptions returned as the result, rather than thrown, arrive here; each one
				// drops the current access point and follows the same continue-or-stop rule as the
				// handler above.
				if(result instanceof InvalidNetworkException) {
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4)
					{
						for (int i = cfgOKCameraIdx; i < 4; i++)
						{
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);
					}
					
					else
	        		{
						showCameraAPDialog();
	        		}

				} else if(result instanceof ConnectionException) {
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ConnecitonExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
					if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4)
					{
						for (int i = cfgOKCameraIdx; i < 4; i++)
						{
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}	
						CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);
					}				
					else
	        		{
	        			showCameraAPDialog();
	        		}
					
				}else if(result instanceof ResponseException) {
					if(((ResponseException) result).getErrorResponse().getErrorCode().equals("-1")) {	// password error
						// Set while the alert is shown and cleared only once the user taps it.
						notAllowOrientation = true;
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_IncorrectPassword), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								showPassWordDialog(camera);
							}
						});
					} else if(((ResponseException) result).getErrorResponse().getErrorCode().equals("-9")) {	// already login
						notAllowOrientation = true;
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_CameraOccupied), new DialogInterface.OnClickListener() {
	        				@Override
	        				public void onClick(DialogInterface dialog, int which) {
	        					notAllowOrientation = false;
								// For an occupied camera the access point is removed only after
								// the alert is dismissed, so the next dialog or the reconnection
								// does not appear under the alert.
								mCameraAPList.remove(curCfgCameraIdx);
								Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
								
								if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4)
								{
									for (int i = cfgOKCameraIdx; i < 4; i++){
										setProgressBar4in1Visibility(i, View.INVISIBLE);
									}
									CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
									setTimerTask(11, 40000);
								}
								else{
	        						showCameraAPDialog();
								}
	        				}
						});
					} else {
						mCameraAPList.remove(curCfgCameraIdx);
						Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);

						if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4)
						{
							for (int i = cfgOKCameraIdx; i < 4; i++){
								setProgressBar4in1Visibility(i, View.INVISIBLE);
							}
							CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
							setTimerTask(11, 40000);
						}
						else	
	        			{
	        				showCameraAPDialog();
	        			}
						
					}
				}
			}

			@Override
			protected void doOnSuccess(Object result) {
				if(((LoginResponse) result).getResultStatus().equals("OK")) {
					dialog.cancel();
					// save password if not saved
					String cameraName = camera.getName();
					// The stored password is rewritten only when it differs from the one that just
					// worked.
					if(!mSmartphoneApplication.getCameraPassword(cameraName).equals(password)) {
						mSmartphoneApplication.saveCameraPassword(password, cameraName);
					}
					Log.i("ModaLog", "+++++ callLoginCameraApi, doOnSuccess, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);

					int cur = cfgOKCameraIdx;
					Log.i("ModaLog", "Debuglog: WifiReceiver callLoginCameraApi doOnSuccess cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]);
					// When rotate is 1 or 3, the tile is picked through map4in1_R1 or map4in1_R3
					// and sized from the screen, each tile being half the screen less 4 pixels;
					// for example, a 1920 by 1080 screen gives 956 by 536. Any other rotate uses
					// the view's own size.
					if(rotate == 1)
            		{
            			mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight/2 - 4,
      							screenWidth/2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
            		}
            		else if (rotate == 3)
            		{
            			mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight/2 - 4,
      							screenWidth/2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
            		}
					else
            		{
            			mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(),
            													rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
            		}

					mAction = Constants.RemoteControlAction.ON_4IN1;
					// Sends the ON_4IN1 action with the group SSID wrapped in an SSID tag, for
					// example "<SSID>abc</SSID>" for the SSID abc.
					remoteControl4in1(mAction, "<SSID>" + mCameraGroupAP.getSSID() + "</SSID>");
				} else {
					MyToast.makeText(Preview8Activity.this, getString(R.string.ID_ConnectCameraFail), Toast.LENGTH_SHORT).show();
				}
			}
		};
		mLoginCameraTask.execute();
	}
	
}

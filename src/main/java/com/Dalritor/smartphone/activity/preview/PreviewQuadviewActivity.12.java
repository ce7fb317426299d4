package com.Dalritor.smartphone.activity.preview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener {

	private boolean notAllowOrientation;
	private int rotate;

	private CameraService mCameraService;

	private SmartphoneApplication mSmartphoneApplication;
	private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;
	private CameraAP mCameraGroupAP;
	private LoginResponse mLoginResponse;
	private CameraStatus mCameraStatus;
	private int curCfgCameraIdx;
	private int cfgOKCameraIdx;
	private List<CameraAP> mCameraAPList;

	private static boolean[] cur4in1_InverseFlag = new boolean[4];
	private static List<Camera> mCfgCameraList;
	private Constants.RemoteControlAction mAction;

	private ImageView[] mCamerView4in1;
	private Bitmap[] bitmap4in1;

	private int inverter4in1temp;

	private int screenWidth;
	private int screenHeight;

	int map4in1_R1[];
	int map4in1_R3[];

	/**
	 * Logs into one camera of a group and fills one quad-view slot. Slots are filled in order
	 * through cfgOKCameraIdx, which indexes arrays of length 4, so it must stay below 4 while a
	 * login runs. curCfgCameraIdx points into mCameraAPList at the access point being tried.
	 */
	public void callLoginCameraApi(final Camera camera, final Dialog dialog, final String password) {
		
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {

													@Override
													protected Object doInBackground(Void... params)
													 throws ConnectionException, ResponseException, InvalidNetworkException{
														mLoginResponse = mCameraService.loginCamera(camera, password);
														
														
														try {
															// Waits a fixed 3 seconds after login before the
															// session is checked and the status and icon are
															// fetched.
															Thread.sleep(3000);
														} catch (InterruptedException e) {
                                                            e.printStackTrace();
														}
														// An empty session means the access point was
														// reached but the camera gave no session. This is
														// returned, not thrown, as a ResponseException with
														// code "-10", so it reaches onPostExecute's final
														// branch and the camera is dropped from the list.
														if (mLoginResponse.getSession().equals("")) {
														
															// connect the
															// Access point
															// but can't get
															// the session from
															// camera
	
															ErrorResponse errorResponse = new ErrorResponse();
															errorResponse.setErrorCode("-10");
															return (new ResponseException(errorResponse));
														}
														// Session key, password and camera are stored in the
														// application before getCameraStatus, since the
														// status call runs in that session.
														if (mLoginResponse.getResultStatus().equals("OK")) {
															camera.setMode(mLoginResponse.getMode());
															mSmartphoneApplication.setCamera(camera);
															mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
															mSmartphoneApplication.setCameraPassword(password);
															
															mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);
															
															// The inverter value must parse as an integer. Zero
															// clears the flip flag for this slot and any other
															// value sets it.
															inverter4in1temp = Integer.parseInt(mCameraStatus.getInverter());
															if (inverter4in1temp == 0) {
																// cur4in1_InverseFlag and mCfgCameraList are static,
																// so their contents outlive this activity instance.
																cur4in1_InverseFlag[cfgOKCameraIdx] = false;
															} else
																cur4in1_InverseFlag[cfgOKCameraIdx] = true;
															
															bitmap4in1[cfgOKCameraIdx] = mCameraService.getCameraIcon(camera.getIp());
															
															Log.i("ModaLog","Debuglog: WifiReceiver callLoginCameraApi cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]);
															mCfgCameraList.add(camera);
														}
														
														return mLoginResponse;
													}

													@Override
													protected boolean handleException(Exception e)
													{
														// The login session is cleared on any failure so a
														// later call never reuses a half-set camera.
														dialog.cancel();

														mSmartphoneApplication.setCamera(null);
														mSmartphoneApplication.setSessionKey(null);
														mSmartphoneApplication.setCameraPassword(null);

														Log.i("ModaLog",
																"++++++++++ callLoginCameraApi, handleException, curCfgCameraIdx: "
																		+ curCfgCameraIdx + ", cfgOKCameraIdx: "
																		+ cfgOKCameraIdx);


														if (e instanceof ResponseException)
														{
															// Codes "-1" and "-9" return false so the base
															// handler does nothing and onPostExecute shows its
															// own alert for them.
															if (((ResponseException) e).getErrorResponse().getErrorCode().equals("-1") || ((ResponseException) e).getErrorResponse().getErrorCode().equals("-9"))
															{
																return false;
															}
														}

														else if (e instanceof ConnectionException){
															
															Log.e("ModaLog","Debuglog: callLoginCameraApi enter ConnectionException ");
															// The failed access point is removed, so
															// curCfgCameraIdx now points at the next one without
															// being changed.
															mCameraAPList.remove(curCfgCameraIdx);
															Log.i("ModaLog","Debuglog: callLoginCameraApi curCfgCameraIdx="+curCfgCameraIdx+" cfgOKCameraIdx="+cfgOKCameraIdx+" mCameraAPList="+mCameraAPList);
															// Stop when no access point is left at this index or
															// all 4 slots are used. The slots still unfilled,
															// from cfgOKCameraIdx up to 3, hide their progress
															// bars, and the phone rejoins the group access
															// point. Example: with cfgOKCameraIdx 2, slots 2 and
															// 3 are hidden.
															if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4) {
																for (int i = cfgOKCameraIdx; i < 4; i++) {
																	setProgressBar4in1Visibility(i, View.INVISIBLE);
																	
																}
																CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
																// Starts timer task 11 after 40000 ms, once the
																// group access point has been rejoined.
																setTimerTask(11, 40000);
																return false;
															}
															
															Log.i("ModaLog","Debuglog: callLoginCameraApi showCameraAPDialog");
															showCameraAPDialog();
															return false;
															 
														} 
														return super.handleException(e);
													}

													@Override
													protected void onPostExecute(Object o){

													
														super.onPostExecute(o);
														if (o instanceof InvalidNetworkException){
															
															mCameraAPList.remove(curCfgCameraIdx);

														
															Log.i("ModaLog",
																			"++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: "
																					+ curCfgCameraIdx
																					+ ", cfgOKCameraIdx: "
																					+ cfgOKCameraIdx);
														
															// Same stop rule as in handleException. This and
															// each branch below remove the current access point
															// first, then either rejoin the group or try the
															// next one.
															if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4) {
																for (int i = cfgOKCameraIdx; i < 4; i++) {
																	setProgressBar4in1Visibility(i, View.INVISIBLE);
																	
																}
																CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
																setTimerTask(11, 40000);
																return;
															}
														
															showCameraAPDialog();
														} else if (o instanceof ConnectionException){
															
															mCameraAPList.remove(curCfgCameraIdx);
															
															Log.i("ModaLog",
																	"++++++++++ callLoginCameraApi, onPostExecute, ConnecitonExceptioin, curCfgCameraIdx: "
																			+ curCfgCameraIdx
																			+ ", cfgOKCameraIdx: "
																			+ cfgOKCameraIdx);
															if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4) {
																for (int i = cfgOKCameraIdx; i < 4; i++) {
																	setProgressBar4in1Visibility(i, View.INVISIBLE);
																	
																}
																CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
																setTimerTask(11, 40000);
																return;
															}
															showCameraAPDialog();
														} else if (o instanceof ResponseException){
															if (((ResponseException) o).getErrorResponse().getErrorCode().equals("-1"))
															{
																// notAllowOrientation stays true while the alert is
																// up and is cleared when it is dismissed.
																notAllowOrientation = true;
																ItemUtil.showAlert(PreviewQuadviewActivity.this,getString(R.string.ID_IncorrectPassword),new DialogInterface.OnClickListener(){

																				public void onClick(DialogInterface dialog,
																						int which)
																				{
																					notAllowOrientation = false;
																					// A wrong password keeps this access point and asks
																					// again for the same camera.
																					showPassWordDialog(camera);
																				}
																		});
															}
															else if(((ResponseException) o).getErrorResponse().getErrorCode().equals("-9")){
																notAllowOrientation = true;
																ItemUtil.showAlert(PreviewQuadviewActivity.this,getString(R.string.ID_CameraOccupied),new DialogInterface.OnClickListener(){
																			public void onClick(DialogInterface dialog,
																					int which)
																			{
																				notAllowOrientation = false;
																				 
																				// An occupied camera is only dropped after the user
																				// dismisses the alert, so the next access point is
																				// not tried until then.
																				mCameraAPList.remove(curCfgCameraIdx);

																				
																				Log.i("ModaLog",
																								"++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: "
																										+ curCfgCameraIdx
																										+ ", cfgOKCameraIdx: "
																										+ cfgOKCameraIdx);
														
																if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4) {
																	for (int i = cfgOKCameraIdx; i < 4; i++) {
																		setProgressBar4in1Visibility(i, View.INVISIBLE);
																		
																	}
																	CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
																	setTimerTask(11, 40000);
																	return;
																}
															
																showCameraAPDialog();
															}
														});
														 
														}else {
															
															 
															// This branch covers the "-10" no-session result and
															// any other returned value that is not a login
															// response.
															mCameraAPList.remove(curCfgCameraIdx);
															Log.i("ModaLog",
																			"++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: "
																					+ curCfgCameraIdx
																					+ ", cfgOKCameraIdx: "
																					+ cfgOKCameraIdx);
											
															if (mCameraAPList.size() <= curCfgCameraIdx || cfgOKCameraIdx >= 4) {
																for (int i = cfgOKCameraIdx; i < 4; i++) {
																	setProgressBar4in1Visibility(i, View.INVISIBLE);
																	
																}
																CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
																setTimerTask(11, 40000);
																return;
															}
														
															showCameraAPDialog();
														
														 
														}
															
														}
													}

													@Override
													protected void doOnSuccess(Object o)
													{
														if (((LoginResponse) o).getResultStatus().equals("OK")) {
															dialog.cancel();
															String cameraName = camera.getName();
															// The password is saved under the camera name only
															// when it differs from the one already stored.
															if (!mSmartphoneApplication.getCameraPassword(cameraName).equals(password)) {
																mSmartphoneApplication.saveCameraPassword(password, cameraName);
															}

															Log.i("ModaLog", "+++++ callLoginCameraApi, doOnSuccess, curCfgCameraIdx: "
																			+ curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);

															// cur keeps the slot this login filled, so the
															// bitmap and flip flag used below are the ones
															// stored in doInBackground.
															int cur = cfgOKCameraIdx;

															Log.i("ModaLog","Debuglog: WifiReceiver callLoginCameraApi doOnSuccess cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]);
															// When rotate is 1 or 3 the slot is drawn through
															// map4in1_R1 or map4in1_R3 into another view. Its
															// size is set from half the screen less 4 pixels,
															// with height and width swapped. Example: with
															// screenHeight 1280 the first size is 636. Otherwise
															// the view's own width and height are used.
															if (rotate == 1){
																mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
																
															}else if (rotate == 3){
																mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
																
															}else {
																mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur],cur4in1_InverseFlag[cfgOKCameraIdx]));
																
															}

															mAction = Constants.RemoteControlAction.ON_4IN1;
															// Sends the ON_4IN1 action with the group SSID
															// wrapped in SSID tags.
															remoteControl4in1(mAction, "<SSID>" + mCameraGroupAP.getSSID() + "</SSID>");
														} else {
															MyToast.makeText(
																	PreviewQuadviewActivity.this,
																	getString(R.string.ID_ConnectCameraFail),
																	Toast.LENGTH_SHORT).show();
														}
													}
													
												};


		mLoginCameraTask.execute();
	}

}

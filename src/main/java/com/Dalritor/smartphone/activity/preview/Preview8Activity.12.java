package com.Dalritor.smartphone.activity.preview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.ErrorResponse;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener,
		CecFFMPEGListener, SurfaceHolder.Callback {

	private Camera mCamer;
	private CameraService mCameraService;
	private LoginResponse mLoginResponse;
	private SmartphoneApplication mSmartphoneApplication;
	private Constants.RemoteControlAction mAction;
	private BaseResponse mBaseResponse;
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCamera4in1Task;
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCamera4in1OnlyOneTask;
	private static List<Camera> mCameraList;
	private static List<Camera> mCfgCameraList;
	private static boolean mScreenButton_ProgressbBarFlag = false;
	private ProgressBar mProgressBar4in1_1;
	private ProgressBar mProgressBar4in1_2;
	private ProgressBar mProgressBar4in1_3;
	private ProgressBar mProgressBar4in1_4;
	private List<CameraAP> mCameraAPList;
	private CameraAP mCameraGroupAP;
	private int cfgOKCameraIdx;
	private int curCfgCameraIdx;
	private InputMethodManager imm;
	private Dialog dialog;
	private Button mScreenButton;
	private TextView mCameraSsidText4in1_2;
	private TextView mCameraSsidText4in1_3;
	private TextView mCameraSsidText4in1_4;
	private Timer cameraStatus4in1Timer;

	/* mCameraList and mCfgCameraList of below function must be the same order */
	public void callAutoLoginCamera4in1Api() {

		mAutoLoginCamera4in1Task = new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {
			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi >>> 4in1Api mCameraList.size()="
						+ mCameraList.size());
				for (int i = 0; i < mCameraList.size(); i++) {
					Camera camera = mCameraList.get(i);
					String password = mSmartphoneApplication.getCameraPassword(camera.getName());
					mLoginResponse = mCameraService.loginCamera(camera, password);
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi >>> 4in1Api mLoginResponse="
							+ mLoginResponse.getResultStatus());
					// An empty session aborts the whole loop; the ResponseException is returned,
					// not thrown, so doOnSuccess receives it and its cast to LoginResponse fails.
					// Cameras after this one are never logged in.
					if (mLoginResponse.getSession().equals("")) {
						ErrorResponse errResponse = new ErrorResponse();
						errResponse.setErrorCode("-10");
						ResponseException ex = new ResponseException(errResponse);
						return ex;
					}
					if (mLoginResponse.getResultStatus().equals("OK")) {
						camera.setMode(mLoginResponse.getMode());
						if ((mLoginResponse.getFwVer() != null) && (mLoginResponse.getModel() != null)
								&& (mLoginResponse.getCameraID() != null)) {
							mSmartphoneApplication.setCameraFwVersion4in1(i, mLoginResponse.getFwVer());
							mSmartphoneApplication.setCameraModel4in1(i, mLoginResponse.getModel());
							mSmartphoneApplication.setCameraID4in1(i, mLoginResponse.getCameraID());
						}
						mSmartphoneApplication.setCamera4in1(i, camera);
						mSmartphoneApplication.setSessionKey4in1(i, mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword4in1(i, password);
						// Index 0 is the primary camera: it also fills the single-camera session
						// fields used outside the 4in1 slots.
						if (i == 0) {
							mSmartphoneApplication.setCamera(camera);
							mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setCameraPassword(password);
							mCamer = mSmartphoneApplication.getCamera();
							ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
						}
					}
				}
				// Resets the link type to the first camera after the loop, so the first camera's
				// address holds whatever the later logins did.
				ApiConstant
						.initLinkType(mCameraList.get(0).getIp(), mCameraList.get(0).getPort(),
								mCameraList.get(0).getRtspPort());
				// Only the last camera's response is returned, so doOnSuccess judges success by
				// the last login alone; an earlier non-OK camera is skipped silently and leaves
				// its 4in1 slot unset.
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception e) {
				Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi >>> 4in1Api handleException ex=" + e);
				return super.handleException(e);
			}

			@Override
			protected void doOnSuccess(Object result) {
				LoginResponse resp = (LoginResponse) result;
				if (resp.getResultStatus().equals("OK")) {

					mProgressBar4in1_1.setVisibility(View.INVISIBLE);
					mProgressBar4in1_2.setVisibility(View.INVISIBLE);
					mProgressBar4in1_3.setVisibility(View.INVISIBLE);
					mProgressBar4in1_4.setVisibility(View.INVISIBLE);

					if (mCameraList.size() == 1) { /* Only connected one camera */
						mScreenButton.setEnabled(false);
						mCameraSsidText4in1_2.setText("");
						mCameraSsidText4in1_3.setText("");
						mCameraSsidText4in1_4.setText("");
					} else {
						mScreenButton.setEnabled(false);

						// Sizes differ only when some configured cameras failed to connect, so
						// each configured slot is matched by name against the connected list.
						if (mCfgCameraList.size() != mCameraList.size()) {
							for (int i = 0; i < mCfgCameraList.size(); i++) {
								int mConnectedIdx = -1;

								for (int j = 0; j < mCameraList.size(); j++) {

									if (mCameraList.get(j).getName().equals(mCfgCameraList.get(i).getName())) {
										mConnectedIdx = j;
										// Slot 0 has no label here; only cameras 2 to 4 show their
										// SSID.
										if (i == 1) { /* Camera 2 */
											mCameraSsidText4in1_2.setText(mCameraList.get(j).getName());
										} else if (i == 2) { /* Camera 3 */
											mCameraSsidText4in1_3.setText(mCameraList.get(j).getName());
										} else if (i == 3) { /* Camera 4 */
											mCameraSsidText4in1_4.setText(mCameraList.get(j).getName());
										}

										break;
									}
								}
								// A configured camera that is not connected blanks its own label
								// and every later one, so the labels after a gap stay empty even
								// if those cameras did connect.
								if (mConnectedIdx == -1) { /* Select camera SSID disconnected */
									if (i == 1) { /* Camera 2 */
										mCameraSsidText4in1_2.setText("");
										mCameraSsidText4in1_3.setText("");
										mCameraSsidText4in1_4.setText("");
									} else if (i == 2) { /* Camera 3 */
										mCameraSsidText4in1_3.setText("");
										mCameraSsidText4in1_4.setText("");
									} else if (i == 3) { /* Camera 4 */
										mCameraSsidText4in1_4.setText("");
									}

								}

							}
						} else { /* All configured cameras are connected */

							// With every configured camera connected, only the unused trailing
							// labels are cleared; labels for the connected ones keep their earlier
							// text.
							if (mCameraList.size() == 2) {
								mCameraSsidText4in1_3.setText("");
								mCameraSsidText4in1_4.setText("");
							} else if (mCameraList.size() == 3) {
								mCameraSsidText4in1_4.setText("");
							}
						}
					}
					// Clears the shared flag before streaming starts so the screen button logic
					// treats loading as finished.
					mScreenButton_ProgressbBarFlag = false;
					start4in1TcpStream();
					cameraStatus4in1Timer = new Timer();
					// Timer task 5 with a 1000 ms period, run after start4in1TcpStream so status
					// polling begins once streams are set up.
					setTimerTask(5, 1000);
				}
			}

		};
		mAutoLoginCamera4in1Task.execute();
	}

	/**
	 * Like callAutoLoginCamera4in1Api, but each camera is logged in, logged out, then logged in
	 * again, and all SSID labels are cleared afterwards.
	 */
	public void callAutoLoginCamera4in1OnlyOneApi() {

		mAutoLoginCamera4in1OnlyOneTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {
			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {

				for (int i = 0; i < mCameraList.size(); i++) {
					Camera camera = mCameraList.get(i);
					String password = mSmartphoneApplication.getCameraPassword(camera.getName());
					mLoginResponse = mCameraService.loginCamera(camera, password);

					if (mLoginResponse.getSession().equals("")) {
						ErrorResponse errResponse = new ErrorResponse();
						errResponse.setErrorCode("-10");
						ResponseException ex = new ResponseException(errResponse);
						return ex;
					}
					if (mLoginResponse.getResultStatus().equals("OK")) {
						camera.setMode(mLoginResponse.getMode());
						mSmartphoneApplication.setCamera4in1(i, camera);
						mSmartphoneApplication.setSessionKey4in1(i, mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword4in1(i, password);
						if (i == 0) {
							mSmartphoneApplication.setCamera(camera);
							mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setCameraPassword(password);
							mCamer = mSmartphoneApplication.getCamera();
							ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
						}
					}
					// Logout goes through remoteControl with no camera argument, so it acts on
					// whichever camera ApiConstant.initLinkType last pointed at; for i > 0 that is
					// still camera 0 from the i == 0 step.
					mAction = Constants.RemoteControlAction.LOGOUT;
					mBaseResponse = mCameraService.remoteControl(mAction, "");

					// The second login overwrites the session from the first, so only the second
					// session is kept in the 4in1 slot.
					mLoginResponse = mCameraService.loginCamera(camera, password);
					if (mLoginResponse.getSession().equals("")) {
						ErrorResponse errResponse = new ErrorResponse();
						errResponse.setErrorCode("-10");
						ResponseException ex = new ResponseException(errResponse);
						return ex;
					}
					if (mLoginResponse.getResultStatus().equals("OK")) {
						camera.setMode(mLoginResponse.getMode());
						mSmartphoneApplication.setCamera4in1(i, camera);
						mSmartphoneApplication.setSessionKey4in1(i, mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword4in1(i, password);
						// Firmware, model and ID are stored only when all three are present,
						// keeping the three slots consistent with each other.
						if ((mLoginResponse.getFwVer() != null) && (mLoginResponse.getModel() != null)
								&& (mLoginResponse.getCameraID() != null)) {
							mSmartphoneApplication.setCameraFwVersion4in1(i, mLoginResponse.getFwVer());
							mSmartphoneApplication.setCameraModel4in1(i, mLoginResponse.getModel());
							mSmartphoneApplication.setCameraID4in1(i, mLoginResponse.getCameraID());
						}
						if (i == 0) {
							mSmartphoneApplication.setCamera(camera);
							mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setCameraPassword(password);
							mCamer = mSmartphoneApplication.getCamera();
							ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
						}
					}
				}

				ApiConstant
						.initLinkType(mCameraList.get(0).getIp(), mCameraList.get(0).getPort(),
								mCameraList.get(0).getRtspPort());
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception e) {
				return super.handleException(e);
			}

			@Override
			protected void doOnSuccess(Object result) {

				LoginResponse resp = (LoginResponse) result;
				if (resp.getResultStatus().equals("OK")) {

					mProgressBar4in1_1.setVisibility(View.INVISIBLE);
					mProgressBar4in1_2.setVisibility(View.INVISIBLE);
					mProgressBar4in1_3.setVisibility(View.INVISIBLE);
					mProgressBar4in1_4.setVisibility(View.INVISIBLE);

					mCameraSsidText4in1_2.setText("");
					mCameraSsidText4in1_3.setText("");
					mCameraSsidText4in1_4.setText("");

					if (mCameraList.size() == 1) { /* Only connected one camera */
						mScreenButton.setEnabled(false);
					} else {
						mScreenButton.setEnabled(false);
					}
					mScreenButton_ProgressbBarFlag = false;
					start4in1TcpStream();

					cameraStatus4in1Timer = new Timer();
					setTimerTask(5, 1000);
				}
			}

		};
		mAutoLoginCamera4in1OnlyOneTask.execute();
	}

	/**
	 * Asks for the password of one camera while configuring the group. Cancel or Back drops the
	 * current access point and moves on to the next one, or, when none remain or four cameras are
	 * configured, hides the remaining spinners and reconnects to the group access point.
	 */
	private void showPassWordDialog(final Camera camera) {
		String lang = Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Arabic uses its own layout; every other language shares the default one.
		if (lang.equals("ar")) {
			dialog.setContentView(R.layout.item_arab_login_dialog);
		} else {
			dialog.setContentView(R.layout.item_login_dialog);
		}
		// Width 260 dp and a 20 dp vertical offset, converted to pixels for this screen's density.
		lp.width = (int) DataUtil.dip2px(this, 260);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		// Not cancelable, so the dialog closes only through the buttons or the Back handler, each
		// of which updates mCameraAPList.
		dialog.setCancelable(false);
		// The view lookups below rely on setContentView above.
		dialog.show();

		TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(camera.getName());

		Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
		final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

		password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}

		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				// Removing at curCfgCameraIdx shifts the next access point into the same index, so
				// curCfgCameraIdx is not advanced.
				mCameraAPList.remove(curCfgCameraIdx);
				Log.i("ModaLog",
						"++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: "
								+ curCfgCameraIdx);
				// Stops after four configured cameras, the number of 4in1 slots, even if access
				// points remain.
				if ((mCameraAPList.size() > curCfgCameraIdx) && (cfgOKCameraIdx < 4)) {
					showCameraAPDialog();
				} else {
					// Hides the spinners of the slots from cfgOKCameraIdx to 3 that will not be
					// filled.
					for (int i = cfgOKCameraIdx; i < 4; i++) {
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					}
					CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
					// Timer task 11 with a 40000 ms delay, leaving time to rejoin the group access
					// point.
					setTimerTask(11, 40000);
				}
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hide soft keyboard
				final String password = password_input_et.getText().toString().trim();
				// The keyboard is hidden before the login call so it does not stay over the screen
				// while that call runs.
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
				callLoginCameraApi(camera, dialog, password);

			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Back repeats the cancel path and consumes the key; other keys return false and
				// keep the default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog",
							"++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: "
									+ curCfgCameraIdx);
					if ((mCameraAPList.size() > curCfgCameraIdx) && (cfgOKCameraIdx < 4)) {
						showCameraAPDialog();
					} else {
						for (int i = cfgOKCameraIdx; i < 4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);
					}
					ret = true;
				}
				return ret;
			}
		});
	}
}

package com.Dalritor.smartphone.activity.preview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.MemoryStatus;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

public class PreviewQuadviewActivity extends SmartphoneActivity implements
		Runnable, RTSPClient.OnRTPReceiveDataListener {

	private Handler handler;

	private int cfgOKCameraIdx;

	private int curCfgCameraIdx;

	private static boolean bH264Path = true;

	private Bitmap bitmap;
		
	private CameraService mCameraService;

	private Dialog dialog;

	private float maxCamerZoom;

	private boolean notAllowOrientation;

	private List<CameraAP> mCameraAPList;

	static boolean bFromPreviewflag = false;

	private Camera mCamer;

	private Camera mCamera;

	private CameraAP mCameraGroupAP;

	private SmartphoneApplication mSmartphoneApplication;

	private ToggleButton mQuadViewSaveButton, mQuadView4in1SaveButton;

	// ************************* SW Preview4In1 start ***********************

	private static List<Camera> mCameraList4in1Status;

	private ProgressBar mProgressBar4in1_1;

	private ProgressBar mProgressBar4in1_2;

	private ProgressBar mProgressBar4in1_3;

	private ProgressBar mProgressBar4in1_4;

	private boolean loadCameraStatu4in1;

	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatus4in1Task;

	// ************************** SW Preview4In1 end ************************

	// ********************** SW Preview2In1 Portrait Start ****************
	private LinearLayout mCamViewLL2In1;

	private ProgressBar mProgressBar2in1_1;

	private ProgressBar mProgressBar2in1_2;

	private boolean isFirstEnterRecordTimer;

	private Timer cameraRecordTimer;

	// ********************** SW Preview2In1 Portrait End *****************

	private static boolean mScreenButton_ProgressbBarFlag = false;

	private LinearLayout mZoomLayout;

	private TextView mBarZoomText;

	private float cameraZoom;

	private boolean ignoreCameraStatu;

	private boolean loadCameraStatu;

	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;

	private Constants.RemoteControlAction mAction;

	private int zoomType;

	/**
	 * Builds the UI-thread handler that every timer and worker posts to; msg.what picks the
	 * action. Codes with no case (1, 7, 9 and others) are silently dropped. Must run before any
	 * setTimerTask call, or the posted messages have no handler.
	 */
	private void setCameraView() {
		handler = new Handler() {// Handle message from thread
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						int messId = msg.what;
						switch (messId) {
						case 2:
							Log.i("ModaLog",
									"setCameraView.handleMessage messId is 2, ignoreCameraStatu"
											+ (ignoreCameraStatu ? " True"
													: " False"));
							// Both flags must allow it: ignoreCameraStatu suppresses polling, and
							// loadCameraStatu gates it separately.
							if (!ignoreCameraStatu && loadCameraStatu) {
								mCameraStatusTask = new GetCameraStatus(
										PreviewQuadviewActivity.this);
								mCameraStatusTask.execute();
							}
							break;
						case 3:
							// zoomType 1 steps toward ZOOM_OUT while the zoom is above 0, and -1
							// steps toward ZOOM_IN while it is below maxCamerZoom. Any other
							// zoomType does nothing, and the action is kept in mAction.
							if (zoomType == 1) {
								if (cameraZoom > 0
										) {
									mAction = Constants.RemoteControlAction.ZOOM_OUT;
									remoteControl(mAction);
								}
							} else if (zoomType == -1
									) {
								if (cameraZoom < maxCamerZoom
										) {
									mAction = Constants.RemoteControlAction.ZOOM_IN;
									remoteControl(mAction);
								}
							}
							break;
						case 4:
							// The TCP stream is started here only when the H.264 path is off;
							// bH264Path is static, so its value is shared by every instance.
							if (!bH264Path) {
								startTcpStream();
							}
							break;
						case 5:
							Log.i("ModaLog",
									"setCameraView.handleMessage messId is 5, ignoreCameraStatu"
											+ (ignoreCameraStatu ? " True"
													: " False"));
							if (!ignoreCameraStatu && loadCameraStatu4in1) {
								mCameraStatus4in1Task = new GetCameraStatus4in1_2(
										PreviewQuadviewActivity.this);
								mCameraStatus4in1Task.execute();
							}
							break;
						case 6: 

							// Two or fewer cameras with the 2-in-1 layout showing take the
							// two-pane path; any other case, including a visible 2-in-1 layout
							// with three or four cameras, falls to the four-pane path.
							if (mCameraList4in1Status.size() <= 2
									&& mCamViewLL2In1.getVisibility() == View.VISIBLE) {
								
								Log.i("ModaLog","PreviewQuadviewActivity Timer6 mCameraList4in1Status.size():" + mCameraList4in1Status.size() + ",mCamViewLL2In1.getVisibility():" + mCamViewLL2In1.getVisibility());
								
								mProgressBar2in1_1.setVisibility(View.INVISIBLE);
								mProgressBar2in1_2.setVisibility(View.INVISIBLE);
								
								
								
								mQuadViewSaveButton.setVisibility(View.VISIBLE);
								
								start2in1TcpStream();

								// The null check keeps a second message 6 from starting a second
								// record timer. Message 8 then repeats every 1000 ms to refresh
								// the recording UI.
								if ((cameraRecordTimer == null)
										&& (mSmartphoneApplication
												.get4in1Record2MobileState())) {
									cameraRecordTimer = new Timer();
									isFirstEnterRecordTimer = true;
									setTimerTask(8, 1000);
									mQuadViewSaveButton.setChecked(true);
								}

							} else {
								
								mProgressBar4in1_1.setVisibility(View.INVISIBLE);
								mProgressBar4in1_2.setVisibility(View.INVISIBLE);
								mProgressBar4in1_3.setVisibility(View.INVISIBLE);
								mProgressBar4in1_4.setVisibility(View.INVISIBLE);
								Log.d("ModaLog","PreviewQuadviewActivity Timer6 else mCameraList4in1Status.size():" + mCameraList4in1Status.size() + ",mCamViewLL2In1.getVisibility():" + mCamViewLL2In1.getVisibility() + ",bFromPreviewflag:" + bFromPreviewflag);
								
								// Only one of the two save buttons may be inflated for the current
								// layout, so each branch falls back to the other when its
								// preferred one is null.
								if (bFromPreviewflag)
								{
									if (mQuadView4in1SaveButton != null)
									{
										mQuadView4in1SaveButton.setVisibility(View.VISIBLE);
									}
									else 
									{
										mQuadViewSaveButton.setVisibility(View.VISIBLE);
									}
								}
								else
								{
									if (mQuadViewSaveButton != null)
									{
										mQuadViewSaveButton.setVisibility(View.VISIBLE);
									}
									else 
									{
										mQuadView4in1SaveButton.setVisibility(View.VISIBLE);
									}
								}

								start4in1TcpStream();

								if ((cameraRecordTimer == null)
										&& (mSmartphoneApplication
												.get4in1Record2MobileState())) {

									cameraRecordTimer = new Timer();
									isFirstEnterRecordTimer = true;
									setTimerTask(8, 1000);

									// This dereferences mQuadView4in1SaveButton with no null
									// check, unlike the visibility fallback above.
									mQuadView4in1SaveButton.setChecked(true);
								}

								
							}

							// Cleared on both paths, so the flag means the progress bars are no
							// longer shown whichever layout was used.
							mScreenButton_ProgressbBarFlag = false;

							break;
						case 8:

							showRecordVideo2PhoneUi();

							break;

						case 10:
							// Checks the Wi-Fi link once when the connect timeout fires. A
							// connected link does nothing here, and the alert only appears on
							// disconnect.
							ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
							NetworkInfo mWifi = connManager
									.getNetworkInfo (
											ConnectivityManager.TYPE_WIFI);
							Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi.isConnected());
							
							if (!mWifi.isConnected()) {// Wi-Fi disconnected
								// Set while the alert is up and cleared in onClick before the
								// dialog is cancelled.
								notAllowOrientation = true;
								ItemUtil.showAlert(
										PreviewQuadviewActivity.this,
										getString(R.string.ID_CamNotFound),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												notAllowOrientation = false;
												dialog.cancel();
												// For multi camera: drop the
												// failed one and try the next
												if (mCameraAPList.size() > curCfgCameraIdx) {
													mCameraAPList
															.remove(curCfgCameraIdx);
												}
												// Once no candidates remain or four cameras are
												// configured, the unused slots from cfgOKCameraIdx
												// to 3 are hidden. The phone then rejoins the group
												// AP, and a second check, message 11, follows after
												// 40000 ms.
												if (mCameraAPList.size() <= curCfgCameraIdx
														|| cfgOKCameraIdx >= 4) {
													// Make all the waiting
													// progress
													// bar invisible
													for (int idx = cfgOKCameraIdx; idx < 4; idx++) {
														setProgressBar4in1Visibility(
																idx, View.INVISIBLE);
													}

													CameraCloudNScanListActivity
															.connectCameraAP(mCameraGroupAP
																	.getSSID());
													setTimerTask(
															11,
															40000);
												} else {
													showCameraAPDialog();
												}
											}
										});
							}

							break;

						case 11:
							ConnectivityManager connManager2 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
							NetworkInfo mWifi2 = connManager2
									.getNetworkInfo (
											ConnectivityManager.TYPE_WIFI);
							Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi2.isConnected());

							if (!mWifi2.isConnected()) {// Wi-Fi disconnected
								notAllowOrientation = true;
								ItemUtil.showAlert(
										PreviewQuadviewActivity.this,
										getString(R.string.ID_CameraLostConnection),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												notAllowOrientation = false;
												dialog.cancel();

												// logout
												mSmartphoneApplication
														.logout();
												mCameraService
														.resetHttpCount();

												// mark as first run
												SharedPreferences settings = getSharedPreferences(
														"SETTING_INFO", 0);
												settings.edit()
														.putBoolean(
																"FIRSTRUN",
																true)
														.commit();

												// stop background service
												mSmartphoneApplication
														.stopBackgroundService();

												// close datagram socket
												mCameraService
														.closeDatagramSocket();

												finish();
												Exit2CloseTaskandTimer();
												// connect back to original AP
												if (mSmartphoneApplication
														.getCurrentMode()
														.equals("DIRECT")) {
													CameraCloudNScanListActivity
															.exitConnectOrigAP();
												}
												// go to home screen and kill app
												Intent startMain = new Intent(
														Intent.ACTION_MAIN);
												startMain
														.addCategory(Intent.CATEGORY_HOME);
												startMain
														.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(startMain);
												System.exit(0);
											}
										});
							}

							break;

						case 12:
							showCarCamSysTimeUi();

							break;

						/* getting AP status */
						case 13:
							GetAP2StationStatus();
							break;
						case 14:
							try {
								// Cleared first, so a failed fetch leaves null rather than the
								// previous frame. The icon uses mCamera's IP but mCamer's port.
								// Any of the caught exceptions skips the socket reset and the
								// sleep.
								bitmap = null;
								bitmap = mCameraService.getCameraIcon2(
										mCamera.getIp(),
										mCamer.getPort());
								mCameraService.resetTcpStreamSocket();
								Log.i("ModaLog",
										"Debuglog: GetParentFirstFrame getCameraIcon2 bitmap="
												+ String.valueOf(bitmap));
								// This sleep runs on the UI thread, so the interface is blocked
								// for one second.
								Thread.sleep(1000);
							} catch (ResponseException e) {
								e.printStackTrace();
							} catch (ConnectionException e) {
								e.printStackTrace();
							} catch (InvalidNetworkException e) {
								e.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							Log.i("ModaLog",
									"Debuglog: GetParentFirstFrame mjpeg bitmap="
											+ String.valueOf(bitmap)
											+ " mCamer.getIp()="
											+ mCamer.getIp()
											+ " mCamera.getIp()="
											+ mCamera.getIp());

							GetNewQuadViewParentFirstFrame();
							callScanAPandRescan();
							break;
						case 100:

							// The threshold is 100 * 1024 * 1024 = 104857600 bytes, that is 100
							// MiB. Recording stops and a toast is shown only while 4-in-1
							// recording is active. The log, however, reports
							// getRecord2MobileState, not the 4-in-1 state.
							if (MemoryStatus.getAvailableExternalMemorySize() < (100 * 1024 * 1024)
									&& mSmartphoneApplication
											.get4in1Record2MobileState()) {
								if (mSmartphoneApplication
										.get4in1Record2MobileState()) {
									stopQuadViewRecordingHandle();
								}
								MyToast.makeText(
										PreviewQuadviewActivity.this,
										getString(R.string.ID_NotEnoughStorage),
										Toast.LENGTH_SHORT).show();
							}
							Log.i("ModaLog",
									"memorystatus: getAvailableExternalMemorySize:"
											+ MemoryStatus
													.getAvailableExternalMemorySize()
											+ " getRecord2MobileState():"
											+ mSmartphoneApplication
													.getRecord2MobileState());
							break;
						// Performs the same storage check as message 100.
						case 101:

							if (MemoryStatus.getAvailableExternalMemorySize() < (100 * 1024 * 1024)
									&& mSmartphoneApplication
											.get4in1Record2MobileState()) {
								if (mSmartphoneApplication
										.get4in1Record2MobileState()) {
									stopQuadViewRecordingHandle();
								}
								MyToast.makeText(
										PreviewQuadviewActivity.this,
										getString(R.string.ID_NotEnoughStorage),
										Toast.LENGTH_SHORT).show();
							}
							Log.i("ModaLog",
									"memorystatus: getAvailableExternalMemorySize:"
											+ MemoryStatus
													.getAvailableExternalMemorySize()
											+ " getRecord2MobileState():"
											+ mSmartphoneApplication
													.getRecord2MobileState());
							break;

						}
					}
				};
	}
	private void setZoomView() {
		// A zoom of 0 or below hides the indicator, and exactly 1.0 also hides it unless 1.0
		// equals maxCamerZoom. Any other value shows it as, say, "2.0X".
		if (cameraZoom > 0) {
			
			if (cameraZoom == maxCamerZoom) {
				mZoomLayout.setVisibility(View.VISIBLE);
				mBarZoomText.setText(cameraZoom + "X");
			} else if (cameraZoom != 1.0) {
				mZoomLayout.setVisibility(View.VISIBLE);
				mBarZoomText.setText(cameraZoom + "X");
			} else {
				mZoomLayout.setVisibility(View.GONE);
			}
		} else {
			mZoomLayout.setVisibility(View.GONE);
		}

	}

}

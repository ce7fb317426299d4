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
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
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
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Preview8Activity extends SmartphoneActivity implements RTSPClient.OnRTPReceiveDataListener, Runnable, SurfaceHolder.Callback, CecFFMPEGListener {

	private SmartphoneApplication mSmartphoneApplication;

	private CameraAP mCameraGroupAP = null;

	private Camera mCamera = null;

	private static List<Camera> mCameraList4in1Status;

	private List<CameraAP> mCameraAPList;

	private CameraService mCameraService;

	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;

	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatus4in1Task;

	private Camera mCamer = null;

	private static Bitmap bitmap = null;


	private float cameraZoom;

	private float maxCamerZoom;

	// 1: zoom out; -1: zoom in
	private int zoomType;

	private Handler handler;

	private Timer longTimer;

	private Timer cameraStatusTimer;

	private Timer cameraStatus4in1Timer;

	private Timer timer;

	private Timer cameraRecordTimer;

	private Timer timerConnect;

	private Timer timerConnect2;

	private Timer carCamSystimer;

	private Timer ap2Stationtimer;

	private Timer mjpeggetframetimer;

	private Timer cameraRecord2PhoneTimer;

	private ToggleButton mRecordSaveVideoButton;

	private Button mScreenButton;

	private ProgressBar mProgressBar4in1_1, mProgressBar4in1_2, mProgressBar4in1_3, mProgressBar4in1_4;

	private Constants.RemoteControlAction mAction;

	private static boolean mScreenButton_ProgressbBarFlag=false;

	private boolean ignoreCameraStatu;

	private boolean loadCameraStatu;

	private boolean loadCameraStatu4in1;

	private boolean notAllowOrientation;

	private static boolean bH264Path = false;

	private TextView mBarRecordingTime;

	private Dialog dialog;

	private int cfgOKCameraIdx;
	private int curCfgCameraIdx;

	private Timer remainStroageSpaceTimer;

	private Timer bitrateTimer;
	private long byteCount;
	private int bitRate;
	private int videoFrameReceivedRate;
	private int videoFrameUsefulRate;
	private int videoFrameDecodedRate;
	private int videoFrameBitmapRate;
	private int videoFrameRenderRate;
	private int videoFrameReceivedCount;
	private int videoFrameUsefulCount;
	private int videoFrameDecodedCount;
	private int videoFrameBitmapCount;
	private int videoFrameRenderCount;

	private String rtcTime;
	private String rtcDate;
	private Timer rtcCountTimer;
	private int rtc_timer;
	private int rtc_loop;
	private boolean isFirstEnterRtcCountTimer;

	/**
	 * Each message id maps to one timer, and every tick only posts a Message to handler, so the
	 * work runs on the handler's thread and not on the Timer thread. The handler is built in
	 * setCameraView(), so that must run before any timer fires. Ids 2, 3, 5, 8, 15, 18 and 100
	 * reuse timer fields that must already hold a live Timer. A cancelled Timer cannot be
	 * scheduled again.
	 */
	private void setTimerTask(final int messId, int interval) {
		if (messId == 3) {
			longTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, 0, interval);
		} else if (messId == 2) {

			cameraStatusTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, 0, interval);
		} else if (messId == 4) {
			// Ids 4 and 6 share the same one-shot timer. Scheduling either one cancels whichever
			// of them is still pending, so only the later request fires.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, interval);
		} else if (messId == 5) {

			// This one waits 500 ms before its first run. The other repeating timers fire at once.
			cameraStatus4in1Timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, 500, interval);
		} else if (messId == 6) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, interval);
		} else if(messId == 8){
			cameraRecordTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage((message));
				}
			},0, interval);

		} else if (messId == 10) {
			// Each one-shot timer below is rebuilt on every call, so at most one timeout of each
			// kind is ever pending.
			if (timerConnect != null) {
				timerConnect.cancel();
				timerConnect = null;
			}
			timerConnect = new Timer();
			timerConnect.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, interval);
		} else if (messId == 11) {
			if (timerConnect2 != null) {
				timerConnect2.cancel();
				timerConnect2 = null;
			}
			timerConnect2 = new Timer();
			timerConnect2.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, interval);
		}else if (messId == 12) {
			// Ids 12, 13 and 99 also rebuild their timer. Calling again restarts the period and
			// does not add a second task.
			if (carCamSystimer != null) {
				carCamSystimer.cancel();
				carCamSystimer = null;
			}
			carCamSystimer = new Timer();
			carCamSystimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}

			}, 0, interval);
		}else if(messId == 13){
			
			if (ap2Stationtimer!= null) {
				
				ap2Stationtimer.cancel();
				ap2Stationtimer = null;
			}
			
			ap2Stationtimer = new Timer();
			ap2Stationtimer.schedule(new TimerTask() {
				
				@Override
				public void run(){
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
					
				}	
			}, 0, interval);		
		}else if(messId == 14){
			

			if (mjpeggetframetimer!= null) {
				mjpeggetframetimer.cancel();
				mjpeggetframetimer = null;
			}
			mjpeggetframetimer = new Timer();
			mjpeggetframetimer.schedule(new TimerTask() {
				
				@Override
				public void run(){
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
					
				}	
			} , interval);
		} else if(messId ==15){
			cameraRecord2PhoneTimer.schedule(new TimerTask(){
				@Override
				public void run(){
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			},0,interval);
		} else if(messId == 18){
			rtcCountTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage((message));
				}
			},0, interval);
		} else if(messId == 99) {
			if (bitrateTimer != null) {
				bitrateTimer.cancel();
				bitrateTimer = null;
			}
			bitrateTimer = new Timer();
			bitrateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
                    Message message = new Message();
                    message.what = messId;
                    handler.sendMessage((message));
				}
			},0, interval);
		} else if(messId == 100){
			remainStroageSpaceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage((message));
				}
			},0, interval);
		}
	}

	/**
	 * Builds the handler that carries out every timer message id from setTimerTask(). It is
	 * created on the calling thread's Looper.
	 */
	private void setCameraView() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msgId) {

				case 2:
					Log.i("ModaLog", "setCameraView.handleMessage messId is 2, ignoreCameraStatu" + (ignoreCameraStatu ? " True" : " False"));
					// A status request is sent only while loading is turned on and not suppressed.
					// Otherwise the repeating tick does nothing.
					if (!ignoreCameraStatu && loadCameraStatu) {
						mCameraStatusTask = new GetCameraStatus(Preview8Activity.this);
						mCameraStatusTask.execute();
					}
					break;
				case 3:
					// zoomType 1 steps zoom out down to 0, and -1 steps zoom in up to
					// maxCamerZoom. Any other value makes the tick a no-op.
					if (zoomType == 1) {
						if (cameraZoom > 0) {
							mAction = Constants.RemoteControlAction.ZOOM_OUT;
							remoteControl(mAction);
						}
					} else if (zoomType == -1) {
						if (cameraZoom < maxCamerZoom) {
							mAction = Constants.RemoteControlAction.ZOOM_IN;
							remoteControl(mAction);
						}
					}
					break;
				case 4:
					// This delayed start applies only to the non-H264 path.
					if(!bH264Path){
						startTcpStream();
					}
					break;
				case 5:
					Log.i("ModaLog", "setCameraView.handleMessage messId is 5, ignoreCameraStatu" + (ignoreCameraStatu ? " True" : " False"));
					if (!ignoreCameraStatu && loadCameraStatu4in1) {
						mCameraStatus4in1Task = new GetCameraStatus4in1_2(Preview8Activity.this);
						mCameraStatus4in1Task.execute();
					}
					break;
				case 6:


					mProgressBar4in1_1.setVisibility(View.INVISIBLE);
					mProgressBar4in1_2.setVisibility(View.INVISIBLE);
					mProgressBar4in1_3.setVisibility(View.INVISIBLE);
					mProgressBar4in1_4.setVisibility(View.INVISIBLE);


					start4in1TcpStream();

					if (mCameraList4in1Status.size() == 1) {
						mScreenButton.setEnabled(false);
					} else {
						mScreenButton.setEnabled(false);
					}
					// This clears the static flag so the screen button's progress state can be
					// shown again.
					mScreenButton_ProgressbBarFlag=false;
					break;
				case 8:

					if(mSmartphoneApplication.getPn().equals("A08") && mSmartphoneApplication.getModel().equals("U30")){
						showRecordVideoTimeUi_A08();
					}else{
						showRecordVideoTimeUi();
					}

					break;

				// This fires once, after the connect timeout, and acts only if Wi-Fi is still
				// down.
				case 10: {	// Connection timeout
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi.isConnected());
					if (!mWifi.isConnected()) {
						// Orientation changes are blocked while the alert is up and allowed again
						// when it is dismissed.
						notAllowOrientation = true;
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_CamNotFound),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										notAllowOrientation = false;
										dialog.cancel();

										// The camera AP that failed is dropped, so curCfgCameraIdx
										// now points at the next candidate without being advanced.
										if(mCameraAPList.size() > curCfgCameraIdx){
											mCameraAPList.remove(curCfgCameraIdx);
										}

										// The next AP is tried only while candidates remain and
										// fewer than 4 of the 4 preview slots are configured.
										if(mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4){
											showCameraAPDialog();
										}else{
											// Slots from cfgOKCameraIdx up to 3 never got a
											// camera, so their spinners are hidden. The phone then
											// rejoins the group AP, and a 40 s check (id 11)
											// confirms the link.
											for(int i = cfgOKCameraIdx; i < 4; i ++) {
												setProgressBar4in1Visibility(i, View.INVISIBLE);
											}
											CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
											setTimerTask(11, 40000);
										}
									}

								});
					}
					break;
				}
				case 11: {
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi.isConnected());
					// If Wi-Fi is still down after rejoining the group AP, the session is torn
					// down and the process exits.
					if (!mWifi.isConnected()) {
						notAllowOrientation = true;
						ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_CameraLostConnection),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										notAllowOrientation = false;

										dialog.cancel();
										mSmartphoneApplication.logout();
										mCameraService.resetHttpCount();
										SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
										// FIRSTRUN is set so the next launch starts from the
										// first-run flow.
										settings.edit().putBoolean("FIRSTRUN", true).commit();

										mSmartphoneApplication.stopBackgroundService();
										mCameraService.closeDatagramSocket();
										finish();
										Exit2CloseTaskandTimer();
										// Timers and tasks are stopped before the home screen is
										// started, and System.exit(0) comes last. Nothing after it
										// runs.
										if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
											CameraCloudNScanListActivity.exitConnectOrigAP();
										}
										Intent startMain = new Intent(Intent.ACTION_MAIN);
										startMain.addCategory(Intent.CATEGORY_HOME);
										startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(startMain);
										System.exit(0);
									}

								});
					}
					break;
				}
				case 12:
					showCarCamSysTimeUi();
					break;
				case 13:
					GetAP2StationStatus();
					break;
				case 14:
						// This fetches one frame from the camera and resets the stream socket
						// before GetParentFirstFrame() uses the static bitmap. bitmap is cleared
						// first, so a failed fetch leaves it null rather than stale.
						try {
							bitmap = null;
							bitmap = mCameraService.getCameraIcon2(mCamera.getIp(), mCamer.getPort());
							mCameraService.resetTcpStreamSocket();
							Log.i("ModaLog", "Debuglog: GetParentFirstFrame getCameraIcon2 bitmap=" + bitmap);
							java.lang.Thread.sleep(1000);
						} catch (ResponseException e) {
							e.printStackTrace();
						} catch (ConnectionException e) {
							e.printStackTrace();
						} catch (InvalidNetworkException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					Log.i("ModaLog", "Debuglog: GetParentFirstFrame mjpeg bitmap=" + bitmap
							+ " mCamer.getIp()=" + mCamer.getIp() + " mCamera.getIp()=" +mCamera.getIp());
					GetParentFirstFrame();
					callScanAPandRescan();
					break;
				case 15:
					showRecordVideo2PhoneTimeUi();
					break;
				case 18:
					// rtc_timer is a local seconds counter advanced once per tick. It is read from
					// rtcTime only on the first tick and then every 600 ticks, if it has drifted
					// by more than 1.
					++rtc_loop;
					if(isFirstEnterRtcCountTimer){
						isFirstEnterRtcCountTimer = false;
						rtc_timer = Preview8Activity.parseRtcTime2Int(rtcTime);
						mBarRecordingTime.setVisibility(View.VISIBLE);
					}
					// The value shown is the current count. The increment below takes effect on
					// the next tick.
					mBarRecordingTime.setText(rtcDate + " " + Preview8Activity.timeFormatTransfer((long)rtc_timer));
					if (Math.abs(rtc_timer - Preview8Activity.parseRtcTime2Int(rtcTime))>1 && rtc_loop >= 600) {
						rtc_timer = Preview8Activity.parseRtcTime2Int(rtcTime);
					}
					// rtc_loop wraps here, so the resync check above can pass only on the 600th
					// tick of each cycle.
					if(rtc_loop >= 600){
						rtc_loop = 0;
					}
					rtc_timer = rtc_timer + 1;
					break;
					case 99:
						// All counters are treated as totals over a 6-second window. For example,
						// byteCount 768000 gives 768000*8/6/1024 = 1000 kbps, and 89 received
						// frames give (int)(14.83+0.5) = 15 fps. The bit rate is truncated, while
						// the frame rates are rounded.
						bitRate = (int) (byteCount * 8 / 6 / 1024);
						videoFrameReceivedRate = (int) ((float) videoFrameReceivedCount / 6f + 0.5);
						videoFrameUsefulRate = (int) ((float) videoFrameUsefulCount / 6f + 0.5);
						videoFrameDecodedRate = (int) ((float) videoFrameDecodedCount / 6f + 0.5);
						videoFrameBitmapRate = (int) ((float) videoFrameBitmapCount / 6f + 0.5);
						videoFrameRenderRate = (int) ((float) videoFrameRenderCount / 6f + 0.5);
						Log.i("ModaLog", "bitrate: " + bitRate + "kbps; fpsRcv: " + videoFrameReceivedRate
								+ "; fpsUse: " + videoFrameUsefulRate + "; fpsDec+Bmp: " + videoFrameDecodedRate + "; fpsRdr: " + videoFrameRenderRate);
						// The raw byte count for the window goes to checkCloudIfReStartRTSP before
						// it is reset.
						checkCloudIfReStartRTSP(byteCount);
						if(mSmartphoneApplication.getIsDebug()) {
							MyToast.makeText(getApplicationContext(), "DEBUG- bitrate: " + bitRate + "kbps; fpsRcv: " + videoFrameReceivedRate
									+ "; fpsUse: " + videoFrameUsefulRate + "; fpsDec: " + videoFrameDecodedRate + "; fpsRdr: " + videoFrameRenderRate, Toast.LENGTH_SHORT).show();
						}
						// Every counter is reset after each report, so each rate covers only the
						// window just ended.
						byteCount = 0;
						videoFrameReceivedCount = 0;
						videoFrameUsefulCount = 0;
						videoFrameDecodedCount = 0;
						videoFrameBitmapCount = 0;
						videoFrameRenderCount = 0;
						break;
					case 100:
						// The threshold is 100 MiB (104857600 bytes). Recording to the phone is
						// stopped through the record button's own click handling, so its state and
						// UI stay in step.
						if (MemoryStatus.getAvailableExternalMemorySize() < 100*1024*1024){
							if (mSmartphoneApplication.getRecord2MobileState()) {
								mRecordSaveVideoButton.performClick();
								MyToast.makeText(Preview8Activity.this, getString(R.string.ID_NotEnoughStorage), Toast.LENGTH_SHORT).show();
							}
						}
						Log.i("ModaLog", "memorystatus: getAvailableExternalMemorySize:" + MemoryStatus.getAvailableExternalMemorySize() + " getRecord2MobileState():" + mSmartphoneApplication.getRecord2MobileState());
						break;

				}
			}

		};

	}

}

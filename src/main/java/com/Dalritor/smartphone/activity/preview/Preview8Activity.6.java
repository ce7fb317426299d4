package com.Dalritor.smartphone.activity.preview;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.item.ItemButton;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.RemoteControlResponse;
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
import java.util.Timer;

public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback {
	private int mLoopRecStatu = 0;
	boolean bSavePhotoToMobileOK = false;


	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private PhoneMainActivity mPhoneMainActivity;

	private Button mCameraButton;
	private Button mRecordButton;
	private Button mRecButton;
	private ToggleButton mReversionButton;
	private ToggleButton mRecordSaveVideoButton;
	private Button mAudioButton;
	private Button mMuteButton;

	private ToggleButton mMuteButtonR40;

	private ItemButton mZoomTButton;
	private ItemButton mZoomWButton;
	private ItemCamerView itemCamerView;

	private boolean isClickVideo;
	private boolean startCamera;
	private int mVideoStatu;
	private boolean isLadscape = false;
	private boolean isClickCamera = false;
	private boolean isClickVideoStop = false;
	private boolean isPressVideo = false;
	private boolean isPressVideoStop = false;
	private boolean isPressAudio = false;
	private boolean isPressAudioStop = false;
	private boolean isPressLoop = false;
	private boolean isPressLoopStop = false;
	private boolean ignoreCameraStatu = false;
	private boolean showError;
	private boolean ischangeTab;
	private WindowManager mWm;

	private SmartPhoneAsyncTask<Void, Void, RemoteControlResponse> mCameraremote;
	private RemoteControlResponse mRemoteControlResponse;
	private static List<Camera> mCameraList;
	private static List<Camera> mCameraList4in1Status;
	private Camera mCamer;
	private static Bitmap bitmap;
	private static boolean mScreenButton_ProgressbBarFlag = false;

	private LinearLayout mCamerViewParentLayout;
	private RelativeLayout mCamerViewLayout;

	private boolean isKeyBack;

	private static boolean bH264Path = false;
	private Button mScreenButton;
	private Constants.RemoteControlAction mAction;

	private String SAVEFILE_PATH;

	private boolean b4in1;

	private LinearLayout mCamerView4in1Layout;
	private LinearLayout mCamerView4in1ParentLayout;

	private boolean notAllowOrientation;

	String savedPhotoToMobileFile;
	private static boolean startAudio;
	private boolean startRecord;
	private boolean isStreamChangeflag;
	static boolean toCameraCloudNScanListActivityflag;
	private boolean isGoQuadView;
	private Timer cameraStatus4in1Timer;

	private boolean breverser_flag;


	/**
     * Audio
     */
	private boolean isFlushAudioTrackFlag = false;
	AudioTrack g_track;

	int nStreamingAudioChannels;

	/**
	 * Sends a remote control command with a parameter to the camera and updates the UI from its result.
	 */
	private void remoteControl(final Constants.RemoteControlAction action, final String parameter) {

		// Each call replaces mCameraremote with a new task; mAction, not the action argument,
		// drives every branch below, so it must be set to the same action before this method is
		// called.
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, RemoteControlResponse>(this,isKeyBack) {
			@Override
			protected boolean handleException(Exception ex) {
				// On LOGOUT any exception takes the same exit path as a successful logout, so the
				// user still leaves the preview even when the camera does not answer.
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					// Going to the quad view only shows the camera AP dialog; returning false
					// keeps the base class from handling the exception as well.
					if (isGoQuadView) {
						isGoQuadView = false;
						showCameraAPDialog();
						return false;
					}
					if (toCameraCloudNScanListActivityflag) {
						toCameraCloudNScanListActivityflag = false;
						// FIRSTRUN is written back as true on every logout path, so the next
						// launch behaves like a first run.
						SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						// Here the task and timer are closed before finish(), unlike the
						// home-screen branch below, which calls finish() first.
						Exit2CloseTaskandTimer();
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent in = new Intent();
						in.setClass(Preview8Activity.this, CameraCloudNScanListActivity.class);
						// CLEAR_TOP removes any activities above an existing list activity; the
						// list is started from mPhoneMainActivity, so both it and this activity
						// are finished afterwards.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mPhoneMainActivity.startActivity(in);
						finish();
						mPhoneMainActivity.finish();
					} else {
						SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();
						Exit2CloseTaskandTimer();
						if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						// System.exit(0) ends the whole process after the home screen is
						// requested, so nothing after this line in the app runs.
						System.exit(0);
					}
				} else if (ex instanceof ResponseException) {
					String errorCode =
							((ResponseException) ex).getErrorResponse()
									.getErrorCode();
					// Rotation stays blocked while a storage alert is shown and is allowed again
					// only from the alert's button.
					notAllowOrientation = true;
					// Error codes arrive as strings and are compared with equals, so "-6" and
					// "-13" must match exactly, with no spaces or padding.
					if (errorCode.equals("-6")) {
						ItemUtil.showAlert(Preview8Activity.this,
								getString(R.string.ID_MemoryFull),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										notAllowOrientation = false;
										cardErrorbehaviorHandle();
									}
								});
						// Returning false after showing the alert keeps the default error handling
						// from running too.
						return false;
					} else if (errorCode.equals("-13")) {
						ItemUtil.showAlert(Preview8Activity.this,
								getString(R.string.ID_NotEnoughStorage),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										notAllowOrientation = false;
										cardErrorbehaviorHandle();
									}
								});
						return false;
					}
				}
				// Exceptions other than these two storage codes, and every exception when the
				// action is not LOGOUT, go to the base handler.
				return super.handleException(ex);
			}

			@Override
			protected void getErrorCode(String errorCode) {

				// For "-7" the RTP stream and RTSP socket are closed on a background thread so the
				// UI thread does not block on network teardown; the checks below still run for
				// this code.
				if (errorCode.equals("-7")) {
					showError = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							stopRTP();
							mCameraService.closeRTSPSocket();
						}
					}).start();
					// The camera list is static and may be null or empty here, so both are checked
					// before the cameras are dismissed.
					if (mCameraList != null) {
						if (mCameraList.size() > 0) {
							dismissAllCameras_2();
						}
					}
				}

				// A capture action failing with -5, -6, -8 or -9 only resets the press flags and
				// enables the buttons again; the landscape layout is left as it is.
				if ((mAction == Constants.RemoteControlAction.VIDEO_START || mAction == Constants.RemoteControlAction.PHOTO
						|| mAction == Constants.RemoteControlAction.PHOTO_TO_MOBILE || mAction == Constants.RemoteControlAction.LOOP_ON)
						&& (errorCode.equals("-5") || errorCode.equals("-6") || errorCode.equals("-8") || errorCode.equals("-9"))) {
					isClickCamera = false;
					startCamera = false;
					isPressVideo = false;
					isPressVideoStop = false;
					isPressAudio = false;
					isPressAudioStop = false;
					isPressLoop = false;
					isPressLoopStop = false;
					mLoopRecStatu =0;
					mVideoStatu = 0;
					isClickVideo = false;
					mCameraButton.setEnabled(true);
					mZoomTButton.setEnabled(true);
					mZoomWButton.setEnabled(true);
					mRecordButton.setEnabled(true);
					mRecButton.setEnabled(true);
					mReversionButton.setEnabled(true);
					mAudioButton.setEnabled(true);
					mMuteButton.setEnabled(true);
					mMuteButtonR40.setEnabled(true);
					mScreenButton.setEnabled(true);
					mRecordSaveVideoButton.setEnabled(true);
					ignoreCameraStatu = false;
				} else if (mAction == Constants.RemoteControlAction.VIDEO_START && errorCode.equals("-8")) {
					mVideoStatu = 0;
					isClickVideo = false;
					mCameraButton.setEnabled(true);
					mZoomTButton.setEnabled(true);
					mZoomWButton.setEnabled(true);
					mRecordButton.setEnabled(true);
					mRecButton.setEnabled(true);
					mReversionButton.setEnabled(true);
					mAudioButton.setEnabled(true);
					mMuteButton.setEnabled(true);
					mMuteButtonR40.setEnabled(true);
					mScreenButton.setEnabled(true);
					mRecordSaveVideoButton.setEnabled(true);
					ignoreCameraStatu = false;
				} else {
					// In landscape the preview layout was moved into the window manager, so it is
					// taken out there and put back into its parent. The removal may throw if the
					// view is not attached; that is ignored so the re-add still happens.
					if (isLadscape) {
						if (b4in1) {
							try {
								mWm.removeViewImmediate(mCamerView4in1Layout);
							} catch (Exception e) {

							}
							mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
						} else {
							try {
								mWm.removeViewImmediate(mCamerViewLayout);
							} catch (Exception e) {

							}
							mCamerViewParentLayout.addView(mCamerViewLayout);
						}
					}
					// Every other error leaves the preview in portrait with rotation 0 and every
					// capture flag cleared before the base class reports the code.
					isLadscape = false;
					itemCamerView.setRotate(0);
					startRecord = false;
					startCamera = false;
					isClickCamera = false;
					isClickVideo = false;
					isClickVideoStop = false;
					ischangeTab = false;
					ignoreCameraStatu = false;
					mZoomTButton.setEnabled(true);
					mZoomWButton.setEnabled(true);
					mCameraButton.setEnabled(true);
					mRecordButton.setEnabled(true);
					mRecButton.setEnabled(true);
					mReversionButton.setEnabled(true);
					mAudioButton.setEnabled(true);
					mMuteButton.setEnabled(true);
					mMuteButtonR40.setEnabled(true);
					mScreenButton.setEnabled(true);
					mRecordSaveVideoButton.setEnabled(true);
					mPhoneMainActivity.closeDialog();
					super.getErrorCode(errorCode);

				}
			}


			@Override
			protected RemoteControlResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// The RemoteControlResponse is stored in a field as well as returned, so other
				// code can read the last response.
				mRemoteControlResponse = mCameraService.remoteControl(action, parameter);
				// Get snapshot screen using HTTP_JPEG_WQVGA.
				if ((mRemoteControlResponse.getResultStatus().equals("OK")) && (mAction == Constants.RemoteControlAction.STREAM_CHANGE)
						&& (parameter.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>"))) {
					bH264Path = false;
					try {Thread.sleep(2000);} catch (InterruptedException e) {e.printStackTrace();}
					bitmap = mCameraService.getCameraIcon2(mCamer.getIp(), mCamer.getPort());

					mCameraService.resetTcpStreamSocket();
				}

				// When mScreenButton_ProgressbBarFlag is set, this block repeats the snapshot
				// fetch right after the one above, with no delay, so the icon is fetched twice.
				if ((mRemoteControlResponse.getResultStatus().equals("OK")) && (mAction == Constants.RemoteControlAction.STREAM_CHANGE)
						&& (parameter.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")) && (mScreenButton_ProgressbBarFlag)) {
					bH264Path = false;
					bitmap = mCameraService.getCameraIcon2(mCamer.getIp(), mCamer.getPort());
					mCameraService.resetTcpStreamSocket();
				}
				// Download the photo from the URI returned by the camera, trying up to five times.
				if ((mRemoteControlResponse.getResultStatus().equals("OK")) && (mAction == Constants.RemoteControlAction.PHOTO_TO_MOBILE)) {
					bSavePhotoToMobileOK = false;
					if (mRemoteControlResponse.getURI() != null) {
						// The loop makes at most 5 tries with 2 s waits, so up to about 10 s plus
						// download time before it gives up; the first non-null file path ends it.
						for (int i = 0; i < 5; i++) {

							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							savedPhotoToMobileFile = DownloadFromUrl("http://" + mCamer.getIp() + ":" + mCamer.getPort()
									+ mRemoteControlResponse.getURI());
							if (savedPhotoToMobileFile != null) {
								bSavePhotoToMobileOK = true;
								break;
							}
							Log.e("ModaLog", "RemoteControl PHOTO_TO_MOBILE, download fail ! " + i);
						}
					} else {
						Log.e("ModaLog", "RemoteControl PHOTO_TO_MOBILE, url empty !");
					}
				}
				return mRemoteControlResponse;
			}


			@Override
			protected void doOnSuccess(RemoteControlResponse result) {
				// Any status other than "OK" runs none of the branches below, and no UI flag is
				// changed.
				if (result.getResultStatus().equals("OK")) {

					if (mAction.equals(Constants.RemoteControlAction.INVERTER_ON)) {
						breverser_flag = true;
					}

					if (mAction.equals(Constants.RemoteControlAction.INVERTER_OFF)) {
						breverser_flag = false;
					}

					if (mAction.equals(Constants.RemoteControlAction.AUDIO_ON)) {
						startAudio = true;
						ignoreCameraStatu = false;
					}

					if (mAction.equals(Constants.RemoteControlAction.AUDIO_OFF)) {
						startAudio = false;
						ignoreCameraStatu = false;

						// Audio output is set up again only when the H.264 path is active; a
						// channel count other than 1 or 2 creates no track, and play() then uses
						// the previous g_track, which may be null.
						if (bH264Path) {
							isFlushAudioTrackFlag = false;

							if (nStreamingAudioChannels == 1) {
								// Playback is fixed at 48 kHz 16-bit PCM, with the buffer set to
								// the platform minimum for that format.
								g_track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_MONO,
										AudioFormat.ENCODING_PCM_16BIT,
										AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
										AudioTrack.MODE_STREAM);
							} else if (nStreamingAudioChannels == 2) {
								g_track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
										AudioFormat.ENCODING_PCM_16BIT,
										AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
										AudioTrack.MODE_STREAM);
							}
							g_track.play();
						}
					}

					if (mAction.equals(Constants.RemoteControlAction.ZOOM_IN)) {
						setZoomView();
					}

					if (mAction.equals(Constants.RemoteControlAction.ZOOM_OUT)) {
						setZoomView();
					}

					if (mAction.equals(Constants.RemoteControlAction.LOOP_ON)) {
						startRecord = true;
						ignoreCameraStatu = false;

						// This delayed task does nothing; only the 2 s delay is scheduled.
						mRecButton.postDelayed(new Runnable() {
							@Override
							public void run() {
							}
						}, 2 * 1000);
					}

					if (mAction.equals(Constants.RemoteControlAction.LOOP_OFF)) {
						isClickVideo = false;
						ignoreCameraStatu = false;

						// isClickVideoStop is cleared 2 s after the stop succeeds, so a second
						// stop tap in that time is still blocked.
						mRecButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								isClickVideoStop = false;
							}
						}, 2 * 1000);
					}

					if (mAction.equals(Constants.RemoteControlAction.VIDEO_START)) {
						startRecord = true;
						ignoreCameraStatu = false;

						mRecordButton.postDelayed(new Runnable() {
							@Override
							public void run() {
							}
						}, 2 * 1000);
					}

					if (mAction.equals(Constants.RemoteControlAction.VIDEO_STOP)) {
						isClickVideo = false;
						ignoreCameraStatu = false;

						mRecordButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								isClickVideoStop = false;
							}
						}, 2 * 1000);
					}

					if (mAction.equals(Constants.RemoteControlAction.PHOTO)) {
						ignoreCameraStatu = false;

						// After a photo, the camera button stays locked for 3.5 s (3 * 1000 + 500
						// ms) before another shot is allowed.
						mCameraButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								startCamera = false;
								isClickCamera = false;
							}
						}, 3 * 1000 + 500);
					}

					if (mAction.equals(Constants.RemoteControlAction.PHOTO_TO_MOBILE)) {
						ignoreCameraStatu = false;

						// A photo saved to the phone unlocks the button after only 300 ms, because
						// the download has already finished in doInBackground.
						mCameraButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								startCamera = false;
								isClickCamera = false;

							}
						}, 300);

						// bSavePhotoToMobileOK was set during doInBackground, so the toast reports
						// the result of the download loop.
						if (bSavePhotoToMobileOK) {
							MyToast.makeText(Preview8Activity.this, getString(R.string.ID_FileSaveOK) + "\n" + "(" + SAVEFILE_PATH + ")", Toast.LENGTH_LONG)
									.show();
							updateGallery(savedPhotoToMobileFile);
						} else {
							MyToast.makeText(Preview8Activity.this, getString(R.string.ID_FileSaveNG) + "\n" + "(" + SAVEFILE_PATH + ")", Toast.LENGTH_LONG)
									.show();
						}
					}

					// A tab change first stops RTP, then waits 3 s before switching tabs, so the
					// stream can close while the dialog is still shown.
					if (ischangeTab) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								stopRTP();
								mCameraService.closeRTSPSocket();
							}
						}).start();

						startRecord = false;
						mCameraButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPhoneMainActivity.closeDialog();
								mPhoneMainActivity.changeTab();
							}
						}, 3000);
					}

					if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						if (isGoQuadView) {
							isGoQuadView = false;
							showCameraAPDialog();
						} else {
							if (toCameraCloudNScanListActivityflag) {
								toCameraCloudNScanListActivityflag = false;
								SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
								settings.edit().putBoolean("FIRSTRUN", true).commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();
								Exit2CloseTaskandTimer();
								if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
									CameraCloudNScanListActivity.exitConnectOrigAP();
								}
								Intent in = new Intent();
								in.setClass(Preview8Activity.this, CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mPhoneMainActivity.startActivity(in);
								finish();
								mPhoneMainActivity.finish();
							} else {
								SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
								settings.edit().putBoolean("FIRSTRUN", true).commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();
								finish();
								Exit2CloseTaskandTimer();
								if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
									CameraCloudNScanListActivity.exitConnectOrigAP();
								}
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);
								System.exit(0);
							}
						}

					}

					if ((mAction.equals(Constants.RemoteControlAction.STREAM_CHANGE))) {

						if (parameter.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")) {
							mScreenButton.postDelayed(new Runnable() {
								@Override
								public void run() {
									isStreamChangeflag = true;


									// With two or more cameras in the 4-in-1 status list, status
									// timers start; task 5 is scheduled only when no timer exists
									// yet, so it is not scheduled twice. With zero or one camera,
									// the first frame is fetched and the scan starts again.
									if (mCameraList4in1Status != null && mCameraList4in1Status.size() != 0 && mCameraList4in1Status.size() != 1) {

										setTimerTask(6, 1000);
										if (cameraStatus4in1Timer == null) {
											cameraStatus4in1Timer = new Timer();
											setTimerTask(5, 2000);
										}

									} else {
										GetParentFirstFrame();
										callScanAPandRescan();
									}


								}
							}, 0 * 1000);

						} else if (parameter.equals("<STREAM>RTP_H264_WVGA</STREAM>")) {
							// isStreamChangeflag is set 3 s after the switch to the H.264 stream,
							// but right away (0 ms) after the switch to JPEG.
							mScreenButton.postDelayed(new Runnable() {
								@Override
								public void run() {
									isStreamChangeflag = true;
								}
							}, 3 * 1000);
						}
					}
				}
			}
		};

		mCameraremote.execute();
	}

}

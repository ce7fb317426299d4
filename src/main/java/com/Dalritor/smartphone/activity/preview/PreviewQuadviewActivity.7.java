package com.Dalritor.smartphone.activity.preview;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

/**
 * Camera preview screen that sends remote-control commands to a camera and reacts to their
 * results. State is kept in many flags that each branch of remoteControl resets by hand.
 */
public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener{
	
	private LinearLayout mCamerViewParentLayout;
	private LinearLayout mCamerView4in1ParentLayout;
	private RelativeLayout mCamerViewLayout;
	private LinearLayout mCamerView4in1Layout;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private Bitmap bitmap;
	private WindowManager mWm;
	AudioTrack track;  
	private Constants.RemoteControlAction mAction;
	private BaseResponse mBaseResponse;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
	private Camera mCamer;
	private ItemCamerView itemCamerView;
	
	private Timer cameraStatus4in1Timer;
	private static List<Camera> mCameraList;

	private static List<Camera> mCameraList4in1Status;

	
	private int mLoopRecStatu = 0;
	private int mVideoStatu = 0;
	private boolean breverser_flag;
	private boolean startRecord;
	private boolean startCamera;
	private boolean isClickCamera;
	private boolean isClickVideo;
	private boolean ischangeTab;
	private boolean isLadscape;
	private boolean isKeyBack;
	private ItemButton mZoomWButton;
	private ItemButton mZoomTButton;
	private ToggleButton mReversionButton;
	private Button mRecordButton;
	private Button mCameraButton;
	private Button mMuteButton;
	private Button mAudioButton;
	private Button mScreenButton;
	private Button mRecButton;
	private static boolean mScreenButton_ProgressbBarFlag = false;
	private boolean isClickVideoStop;
	private boolean isPressVideo;
	private boolean isPressAudio;
	private boolean isPressVideoStop;
	private boolean isPressAudioStop;
	private boolean isPressLoop;
	private boolean isPressLoopStop;
	private boolean notAllowOrientation;
	private boolean showError;
	private boolean isStreamChangeflag;
	private static boolean startAudio = false;
	private static boolean bH264Path = true;
	private boolean b4in1;
	private boolean isGoQuadView;
	private boolean ignoreCameraStatu = false;// set while a remote command is pending, to avoid multiple clicks
	static boolean toCameraCloudNScanListActivityflag = false;
	int nStreamingAudioChannels;
	
	/**
	 * Runs one remote command on a background task. mAction is read by every callback instead of
	 * the action argument, so it must be set to the same action before this is called.
	 */
	private void remoteControl(Constants.RemoteControlAction action ,String parameter) {
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>( this,isKeyBack) {
			@Override
			protected BaseResponse doInBackground(Void... params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// Runs off the UI thread. Only bitmap, bH264Path and the service sockets are
				// touched here; UI changes wait for the callbacks.
				mBaseResponse = mCameraService.remoteControl(action, parameter);			
				if (mBaseResponse.getResultStatus().equals("OK")) {
					
					// Switching to the JPEG stream turns off the H264 path, waits 2 seconds, then
					// grabs a still frame and resets the TCP stream socket. The two blocks below
					// do the same thing and differ only in mScreenButton_ProgressbBarFlag.
					if(mAction==Constants.RemoteControlAction.STREAM_CHANGE&& parameter.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")==true&& mScreenButton_ProgressbBarFlag==false )
					{	
						// Static, so the H264/JPEG choice is shared with every instance of this
						// activity.
						bH264Path=false;
						// An interrupt only prints the trace, and the frame grab still runs after
						// it.
						try { //sleep 2 seconds
				            Thread.sleep(2000);
				        } catch(InterruptedException  e) {
				             e.printStackTrace();
				        }
						
					    bitmap = mCameraService.getCameraIcon2(
								mCamer.getIp(), mCamer.getPort());
						mCameraService.resetTcpStreamSocket();
					}	
					if(mAction==Constants.RemoteControlAction.STREAM_CHANGE&& parameter.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")==true&& mScreenButton_ProgressbBarFlag==true )
					{	
						bH264Path=false;
						try { //sleep 2 seconds
				            Thread.sleep(2000);
				        } catch(InterruptedException  e) {
				             e.printStackTrace();
				        }
					    bitmap = mCameraService.getCameraIcon2(
								mCamer.getIp(), mCamer.getPort());
						mCameraService.resetTcpStreamSocket();
					
					}
				
					
				}
	
				return mBaseResponse;
			}

			@Override
			protected void getErrorCode(String errorCode) {
				
				// "-7" stops RTP, and when cameras are listed it also dismisses them all, before
				// the action-specific handling below.
				if (errorCode.equals("-7")) {
					showError = true;
					stopRTP();

					if (mCameraList != null) {
						if (mCameraList.size() > 0) {
							dismissAllCameras_2();
						}
					}
				}
				
				// For capture or record commands rejected with -5, -6, -8 or -9, clear all press
				// and status flags and re-enable every control so the user can try again.
				if ((mAction==Constants.RemoteControlAction.VIDEO_START||mAction==Constants.RemoteControlAction.PHOTO||mAction==Constants.RemoteControlAction.LOOP_ON)&&(errorCode.equals("-5")||errorCode.equals("-6")||errorCode.equals("-8")||errorCode.equals("-9"))) {
					isClickCamera=false;
					startCamera=false;
					isPressVideo=false;
					isPressVideoStop=false;
					isPressAudio=false;
					isPressAudioStop=false;
					isPressLoop=false;
					isPressLoopStop=false;
					mLoopRecStatu = 0;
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
					mScreenButton.setEnabled(true); 
					ignoreCameraStatu = false;
				} else if(mAction==Constants.RemoteControlAction.VIDEO_START&&errorCode.equals("-8")){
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
					mScreenButton.setEnabled(true);
					ignoreCameraStatu = false;
				}else {
				// leave landscape mode: move the camera view back into its parent layout
				if (isLadscape)
				{
					if(b4in1){
						try{
							mWm.removeViewImmediate(mCamerView4in1Layout);
						}catch(Exception e){}
						mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
					}else{
						try{
							mWm.removeViewImmediate(mCamerViewLayout);
						}catch(Exception e){}
						mCamerViewParentLayout.addView(mCamerViewLayout);
					}
				}
				isLadscape = false;	
				
				// Resets rotation so the restored portrait view is not left turned.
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
				mScreenButton.setEnabled(true);
				// The base class handles the generic error code only on this fallback path.
				super.getErrorCode(errorCode);
				}

			}

			@Override
			protected boolean handleException(Exception e) {
				// A LOGOUT failure is still treated as a logout, so the session ends even when the
				// camera does not answer.
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					// There are three exits: show the camera AP dialog, return to the camera list,
					// or go to the home screen and kill the process.
					if (isGoQuadView) {
						isGoQuadView = false;
						showCameraAPDialog();
						return false;
					} else {
						if (toCameraCloudNScanListActivityflag) {
							toCameraCloudNScanListActivityflag = false;
							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", 0);
							// FIRSTRUN=true is written with commit(), so it reaches storage before
							// the process may be killed below.
							settings.edit()
									.putBoolean("FIRSTRUN", true)
									.commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							Exit2CloseTaskandTimer();
							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}

							// This intent is built but never started; finish() alone leaves the
							// screen.
							Intent in = new Intent();
							in.setClass(
									PreviewQuadviewActivity.this,
									CameraCloudNScanListActivity.class);
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							finish();
							
						} else {
							SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
							settings.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							finish();
							// Here finish() comes before the cleanup, unlike the branch above.
							// Either way, System.exit(0) ends the process after the home intent is
							// sent.
							Exit2CloseTaskandTimer();
							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}

							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);// 返回手機的home
							System.exit(0);
						}
					}

				} else if (e instanceof ResponseException) {
					String errorCode = ((ResponseException) e)
							.getErrorResponse().getErrorCode();
					// Locks orientation changes until the user dismisses the storage alert.
					notAllowOrientation = true;
					if (errorCode.equals("-6")) {
						ItemUtil.showAlert(PreviewQuadviewActivity.this,
								getString(R.string.ID_MemoryFull),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										notAllowOrientation = false;
										cardErrorbehaviorHandle();

									}
								});
						// Returning false means the alert stands in for the default exception
						// handling.
						return false;
					} else if (errorCode.equals("-13")) {
						ItemUtil.showAlert(PreviewQuadviewActivity.this,
								getString(R.string.ID_NotEnoughStorage),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										notAllowOrientation = false;
										cardErrorbehaviorHandle();

									}
								});
						return false;
					}

				}
				// Any other exception falls through to the base handler.
				return super.handleException(e);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result.getResultStatus().equals("OK")) {
					// Each action check is an independent if. Only one matches, because mAction
					// holds a single value.
					if (mAction.equals(Constants.RemoteControlAction.INVERTER_ON)) { //when inverter On
						breverser_flag = true;
					}
					if (mAction.equals(Constants.RemoteControlAction.INVERTER_OFF)) { //when inverter Off
						breverser_flag = false;
					}
					if (mAction.equals(Constants.RemoteControlAction.AUDIO_ON)) { //when audio On
						startAudio =true;
						// ignoreCameraStatu is cleared on success so camera status updates resume
						// once the command completes.
						ignoreCameraStatu = false;
					}
					if (mAction.equals(Constants.RemoteControlAction.AUDIO_OFF)) { //when audio Off
						startAudio = false;
						ignoreCameraStatu = false;
						// Muting on the H264 path makes a new 48 kHz 16-bit PCM track. The channel
						// count comes from nStreamingAudioChannels, which must be 1 or 2. For any
						// other value, track stays as it was, and play() throws if it is null.
						if(bH264Path==true)
						{ 
							if (nStreamingAudioChannels==1) {
								track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
										   AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),AudioTrack.MODE_STREAM);
							}
							
							else if (nStreamingAudioChannels==2) {
								track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
										   AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),AudioTrack.MODE_STREAM);
							}
									    track.play();
							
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
						// These empty delayed runnables do nothing. Only the 2000 ms and 3500 ms
						// delays in the stop and photo branches actually clear flags.
						mRecButton.postDelayed(new Runnable() {
							public void run() {
								}
						}, 2000);
					}
					if (mAction.equals(Constants.RemoteControlAction.LOOP_OFF)) {
						isClickVideo = false;
						ignoreCameraStatu = false;

						mRecButton.postDelayed(new Runnable() {
							public void run() {
								isClickVideoStop = false;
								}
						}, 2000);
					}
					if (mAction.equals(Constants.RemoteControlAction.VIDEO_START)) {

						startRecord = true;
						ignoreCameraStatu = false;
						mRecordButton.postDelayed(new Runnable() {
							public void run() {
								}
						}, 2000);

					}
					if (mAction.equals(Constants.RemoteControlAction.VIDEO_STOP)) {
						isClickVideo = false;
						ignoreCameraStatu = false;

						mRecordButton.postDelayed(new Runnable() {
							public void run() {
								isClickVideoStop = false;
								}
						}, 2000);

					}
					
					if (mAction.equals(Constants.RemoteControlAction.PHOTO)) {
						ignoreCameraStatu = false;

						// The photo buttons stay locked for 3.5 seconds after success before
						// startCamera and isClickCamera are cleared.
						mCameraButton.postDelayed(new Runnable() {
							public void run() {
								startCamera = false;
								isClickCamera = false;
								}
						}, 3500);

					}

					// A pending tab change stops RTP after any successful command, whatever the
					// action.
					if (ischangeTab) {
						
						
						stopRTP();
						
						startRecord = false;
						mCameraButton.postDelayed(new Runnable() {
							public void run() {
								
								
								}
						}, 3000);
						


					}

					// A successful logout follows the same three exits as the LOGOUT exception
					// path above.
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
								settings.edit()
										.putBoolean("FIRSTRUN", true)
										.commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();
								Exit2CloseTaskandTimer();
								if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
									CameraCloudNScanListActivity.exitConnectOrigAP();
								}
								
								Intent in = new Intent();
								in.setClass(
										PreviewQuadviewActivity.this,
										CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								finish();
								
							} 
							else {
								SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
								settings.edit()
										.putBoolean("FIRSTRUN", true)
										.commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();
								finish();
								Exit2CloseTaskandTimer();
								if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
									CameraCloudNScanListActivity.exitConnectOrigAP();
								}

								Intent startMain = new Intent(
										Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);// 返回手機的home
								System.exit(0);
							}
						}

					}

					if (mAction
							.equals(Constants.RemoteControlAction.STREAM_CHANGE)) {
						if (parameter.equals("<STREAM>" + "HTTP_JPEG_WQVGA"
								+ "</STREAM>")) {
							// Runs on the UI thread with no delay. With zero or one camera status,
							// it reloads the quad view directly. Otherwise it starts status
							// polling: task 6 every 1000 ms, plus task 5 every 2000 ms, but only
							// the first time cameraStatus4in1Timer is created.
							mScreenButton.postDelayed(new Runnable() {
								public void run() {

									isStreamChangeflag = true;
									
									if (mCameraList4in1Status == null
											|| mCameraList4in1Status.size() == 0
											|| mCameraList4in1Status.size()== 1) {

										GetNewQuadViewParentFirstFrame();
										callScanAPandRescan();
										
									} else {
										// several cameras: poll the 4in1 camera status with timers
										setTimerTask(6, 1000);
										if (cameraStatus4in1Timer == null) {
											cameraStatus4in1Timer = new Timer();
											setTimerTask(5, 2000);
										}
									}

								}
							}, 0);
						} else if (parameter.equals("<STREAM>"
								+ "RTP_H264_WVGA" + "</STREAM>")||parameter.equals("<STREAM>"
										+ "RTP_H264_WQVGA" + "</STREAM>")) {

							// Switching back to either H264 stream hands off to PhoneMainActivity
							// and closes this screen.
							Intent in = new Intent();
							in.setClass(
									PreviewQuadviewActivity.this,
									PhoneMainActivity.class);
							startActivity(in);
							finish();
						}
						
						
					}

				}

			}

		};
		// Each call replaces mCameraremote, so only the latest task is reachable through this
		// field.
		mCameraremote.execute();
	}
}

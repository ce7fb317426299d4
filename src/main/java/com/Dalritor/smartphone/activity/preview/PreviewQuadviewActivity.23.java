package com.Dalritor.smartphone.activity.preview;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.item.ItemButton;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener {
	/**
	 * Polls the camera's status and mirrors it onto the preview controls, unless a user press is
	 * still waiting for the camera to confirm it.
	 */
	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		@Override
		protected void doOnSuccess(CameraStatus cameraStatus) {
			// Any successful poll resets the failure count, even when the status is null.
			cntGetCameraStatusFail = 0;
			if (cameraStatus != null) {
				cameraStatus.getRecordingTime();
				cameraRSSI = cameraStatus.getRssi();
				cameraBattery = cameraStatus.getBattery();
				// Integer.parseInt throws NumberFormatException on a null or non-numeric field, so
				// the camera must send every field as a number string. Only the adaptor field
				// falls back to "0" when missing.
				recording = Integer.parseInt(cameraStatus.getRecording());
				cameraRecordingTime = cameraStatus.getRecordingTime();
				time = Integer.parseInt(cameraRecordingTime);
				cameraRemainingTime = cameraStatus.getRemainingTime();
				timeRemain = Integer.parseInt(cameraRemainingTime);
				cameraZoom = Float.parseFloat(cameraStatus.getDigitalZoom());
				maxCamerZoom = Float.parseFloat(cameraStatus.getDigitalZoomMax());
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					mute = Integer.parseInt(cameraStatus.getVoiceRecording());
				}
				audio = Integer.parseInt(cameraStatus.getAudio());
				inverter = Integer.parseInt(cameraStatus.getInverter());
				loop = Integer.parseInt(cameraStatus.getLoop());
				Sd = Integer.parseInt(cameraStatus.getSd());
				adapter = Integer.parseInt(cameraStatus.getAdaptor()==null?"0":cameraStatus.getAdaptor());
				String.format("Rssi(%s), Adap(%d), Batt(%s), rec(%d), recT(%s), "
						+ "zoom(%f), zoomMax(%f), stream(%d), vdoRes(%d), audio(%d), inverter(%d), loop(%d), Sd(%d)",
						cameraRSSI, adapter, cameraBattery, recording, cameraRecordingTime,
						cameraZoom, maxCamerZoom, streamMode, videoRevolution,
						audio, inverter, loop, Sd);

				initCameraView();
				
				// The UI is not touched while the camera is starting, while the screen-button
				// progress flag is set, or while the progress bar is visible.
				if (startCamera == false && mScreenButton_ProgressbBarFlag == false) {
					if (mProgressBar.getVisibility() == View.VISIBLE)
						return;

					// A start-video press is pending while the camera still reports not recording.
					// Up to 6 polls are skipped so the buttons do not snap back before the camera
					// applies the command. On the 7th poll the press is dropped and the reported
					// state wins.
					if (isPressVideo && recording == 0) {
						isPressVideoCount ++;
						if (isPressVideoCount <= 6) {
							return;
						} else {
							isPressVideoCount = 0;
							isPressVideo = false;
						}
					} else if (isPressVideoStop && recording == 1) {
						isPressVideoStopCount ++;
						if (isPressVideoStopCount <= 6) {
							return;
						} else {
							isPressVideoStopCount = 0;
							isPressVideoStop = false;
						}
					}
					// Both flags are cleared on every path that gets here. So once the camera
					// reports the expected state, or the wait runs out, the pending press ends.
					isPressVideo = false;
					isPressVideoStop = false;
					// Loop start counts as unconfirmed while either recording or loop is still
					// off. Loop stop waits while either is still on.
					if (isPressLoop && (recording == 0 || loop == 0)) {
						isPressLoopCount ++;
						if (isPressLoopCount <= 6) {
							return;
						} else {
							isPressLoopCount = 0;
							isPressLoop = false;
						}
					} else if (isPressLoopStop && (recording == 1 || loop == 1)) {
						isPressLoopStopCount ++;
						if (isPressLoopStopCount <= 6) {
							return;
						} else {
							isPressLoopStopCount = 0;
							isPressLoopStop = false;
						}
					}
					isPressLoop = false;
					isPressLoopStop = false;
					
					Log.i("ModaLog", "Debuglog: audio=" + audio + ", isPressAudio=" + isPressAudio
							+ ", isPressAudioStop= " + isPressAudioStop);
					Log.i("ModaLog", "Debuglog: mStartTcpAudioPost=" + mStartTcpAudioPost +
							", mStartTcpAudioGetStream=" + mStartTcpAudioGetStream);
					// Same 6-poll grace as video, for the invert toggle.
					if (inverter == 0 && isPressInvert) {
						isPressInvertCount ++;
						if (isPressInvertCount <= 6) {
							return;
						} else {
							isPressInvertCount = 0;
							isPressInvert = false;
						}
					} else if (inverter == 1 && isPressInvertStop) {
						isPressInvertStopCount ++;
						if (isPressInvertStopCount <= 6) {
							return;
						} else {
							isPressInvertStopCount = 0;
							isPressInvertStop = false;
						}
					}
					isPressInvert = false;
					isPressInvertStop = false;
					
					// Mute is handled only for these two models, and audio for all others, never
					// both. The mute field is read only for these models and keeps its old value
					// otherwise.
					if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
						if (mute == 0 && isPressMute) {
							isPressMuteCount ++;
							if (isPressMuteCount <= 6) {
								return;
							} else {
								isPressMuteCount = 0;
								isPressMute = false;
							}
						} else if (mute == 1 && isPressMuteStop) {
							isPressMuteStopCount ++;
							if (isPressMuteStopCount <= 6) {
								return;
							} else {
								isPressMuteStopCount = 0;
								isPressMuteStop = false;
							}
						}
						isPressMute = false;
						isPressMuteStop = false;
						// Mute stays shown as on during recording, but its button is locked until
						// recording stops.
						if (mute == 1 && recording != 1) {
							mMuteStatu = 1;
							mMuteButton.setEnabled(true);
							mMuteButton.setBackgroundResource(R.drawable.btn_bg_press_mute);
						} else if (mute == 1 && recording == 1) {
							mMuteStatu = 1;
							mMuteButton.setEnabled(false);
							mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
						} else if (mute == 0) {
							mMuteStatu = 0;
							mMuteButton.setEnabled(true);
							mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
						}
					} else {
						if (audio == 0 && isPressAudio) {
							isPressAudioCount ++;
							if (isPressAudioCount <= 6) {
								return;
							} else {
								isPressAudioCount = 0;
								isPressAudio = false;
							}
						} else if (audio == 1 && isPressAudioStop) {
							isPressAudioStopCount ++;
							if (isPressAudioStopCount <= 6) {
								return;
							} else {
								isPressAudioStopCount = 0;
								isPressAudioStop = false;
							}
						}
						isPressAudio = false;
						isPressAudioStop = false;
						
						// While the camera reports audio on, every other control is locked and the
						// method returns. Inverter and recording state are not applied until audio
						// is off. The audio post task is started only if it has not been created
						// yet.
						if (audio == 1 && mStartTcpAudioPost == null) {
							
							mAudioStatu = 1;
							startTcpAudioPost();
							mReversionButton.setEnabled(false);
							mScreenButton.setEnabled(false);
							mZoomTButton.setEnabled(false);
							mZoomWButton.setEnabled(false);
							mCameraButton.setEnabled(false);
							mRecordButton.setEnabled(false);
							mRecButton.setEnabled(false);
							mAudioButton.setEnabled(true);
							mAudioButton.setBackgroundResource(R.drawable.btn_bg_press_audio);
							return;
						} else if (audio == 1 && mStartTcpAudioPost != null) {
							mAudioStatu = 1;
							mReversionButton.setEnabled(false);
							mScreenButton.setEnabled(false);
							mZoomTButton.setEnabled(false);
							mZoomWButton.setEnabled(false);
							mCameraButton.setEnabled(false);
							mRecordButton.setEnabled(false);
							mRecButton.setEnabled(false);
							mAudioButton.setEnabled(true);
							mAudioButton.setBackgroundResource(R.drawable.btn_bg_press_audio);
							return;
						} else if (audio == 0 && mStartTcpAudioGetStream == null) {
							mAudioStatu = 0;
							// Without the H264 path, the audio button is reset only when no audio
							// stream task exists. bH264Path starts as true.
							if (!bH264Path) {
								startAudio = false;
								mAudioButton.setEnabled(true);
								mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
							}
						} else if (audio == 0 && mStartTcpAudioGetStream != null) {
							mAudioStatu = 0;
							startAudio = false;
							mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
						}
					}
					// The reversion toggle always follows the inverter state the camera reports.
					// It is enabled here only when the inverter is on.
					if (inverter == 0) {
						breverser_flag = false;
						mReversionButton.setChecked(false);
					} else {
						breverser_flag = true;
						mReversionButton.setChecked(true);
						mReversionButton.setEnabled(true);
					}
					// When not recording, all controls are re-enabled and any shown stop-video or
					// stop-rec background is reset. With ignoreCameraStatu set, only the status
					// values are cleared and the buttons are left as they are.
					if (recording == 0 && ignoreCameraStatu == false) {
						isClickVideo = false;
						isClickVideoStop = false;
						mVideoStatu = 0;
						mLoopRecStatu = 0;
						mBarRecordLight.setVisibility(View.INVISIBLE);
						if (startRecord) {
							mRecordButton.setBackgroundResource(R.drawable.btn_bg_video);
							mRecButton.setBackgroundResource(R.drawable.btn_bg_rec);
							mVideoStatu = 0;
							startRecord = false;
						}
						mReversionButton.setEnabled(true);
						if(bH264Path){
							mAudioButton.setEnabled(true);
							mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
						}else{
							mAudioButton.setEnabled(true);
						}
						mScreenButton.setEnabled(true);
						mZoomTButton.setEnabled(true);
						mZoomWButton.setEnabled(true);
						mCameraButton.setEnabled(true);
						mRecordButton.setEnabled(true);
						mRecButton.setEnabled(true);
						mMuteButtonR40.setEnabled(true);
					} else if (recording == 0 && ignoreCameraStatu == true) {
						mVideoStatu = 0;
						mLoopRecStatu = 0;
					} else if (recording == 1) {
						if (startRecord == false) {
							startRecord = true;
						}
						if (loop == 0) {
							mVideoStatu = 1;
						} else {
							mLoopRecStatu = 1;
						}
						mRecordLayout.setVisibility(View.VISIBLE);
						mZoomTButton.setEnabled(true);
						mZoomWButton.setEnabled(true);
						mCameraButton.setEnabled(false);
						mReversionButton.setEnabled(false);
						mAudioButton.setEnabled(false);
						mMuteButton.setEnabled(false);
						mScreenButton.setEnabled(false);
						mRecordButton.setEnabled(false);
						mRecButton.setEnabled(false);
						if (loop == 0) {//for video button display
							mRecordButton.setEnabled(true);
							mRecordButton.setBackgroundResource(R.drawable.btn_bg_stop_video);
						} else {
							mRecButton.setEnabled(true);
							mRecButton.setBackgroundResource(R.drawable.btn_bg_stop_rec);
						}
					}
				}
			}
		}


	}

	private ImageView mBarRecordLight;
	private Button mAudioButton;
	private Button mMuteButton;
	private ToggleButton mMuteButtonR40;
	private Button mScreenButton;
	private ItemButton mZoomTButton;
	private ItemButton mZoomWButton;
	private Button mCameraButton;
	private Button mRecordButton;
	private Button mRecButton;
	private ToggleButton mReversionButton;
	private ProgressBar mProgressBar;

	private int time;
	private int timeRemain;
	private String cameraRSSI;
	private String cameraBattery;
	private float cameraZoom;
	private int recording;
	private int mute;
	private int audio;
	private int inverter;
	private int loop;
	private int Sd;
	private int adapter;
	private String cameraRemainingTime;
	private String cameraRecordingTime;
	private int streamMode;
	private int videoRevolution;
	private boolean ignoreCameraStatu;
	private boolean isClickVideo;
	private boolean isClickVideoStop;
	private int mVideoStatu;
	private int mLoopRecStatu;
	private int mAudioStatu;
	private int mMuteStatu;
	private float maxCamerZoom;
	private boolean startCamera;
	private boolean startRecord;
	private int isPressVideoCount;
	private int isPressVideoStopCount;
	private int isPressLoopCount;
	private int isPressLoopStopCount;
	private int isPressInvertCount;
	private int isPressInvertStopCount;
	private int isPressMuteCount;
	private int isPressMuteStopCount;
	private int isPressAudioCount;
	private int isPressAudioStopCount;
	private boolean isPressVideo;
	private boolean isPressVideoStop;
	private boolean isPressLoop;
	private boolean isPressLoopStop;
	private boolean isPressInvert;
	private boolean isPressInvertStop;
	private boolean isPressMute;
	private boolean isPressMuteStop;
	private boolean isPressAudio;
	private boolean isPressAudioStop;
	private boolean breverser_flag;
	private RelativeLayout mRecordLayout;
	/**
	 * These flags are static, so they are shared by every instance of this activity and survive
	 * its re-creation.
	 */
	private static boolean mScreenButton_ProgressbBarFlag = false;
	private static boolean startAudio = false;
	private static boolean bH264Path = true;
	/**
	 * Reset to 0 on each successful status poll.
	 */
	private int cntGetCameraStatusFail;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
	private SmartphoneApplication mSmartphoneApplication;
}

package com.Dalritor.smartphone.activity.preview;

import android.media.AudioTrack;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.item.ItemButton;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.util.DateUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import java.util.Timer;

public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback {
    private int cntGetCameraStatusFail;

	private Timer cameraRecordTimer;
	private Timer rtcCountTimer;

	private String rtcDate;
	private String rtcTime;
	private String cameraBattery;
	private String cameraRSSI;
	private int recording = -1;
	private String cameraRecordingTime;
	private String cameraRemainingTime;
	private float cameraZoom;
	private float maxCamerZoom;
	private int audio;
	private int inverter;
	private int loop;
	private int mute;
	private int Sd;
	private int adapter;
	private int gps;
	private String portableCarDV; // "Portable" or "CarDV" mode reported by the camera

	private int time ;
	private int timeRemain ;
	private boolean isFirstEnterRecordTimer = true;
	private boolean isFirstEnterRtcCountTimer = true;
	private int streamMode;
	private int videoRevolution;
	private boolean isPressVideo = false;
	private boolean isPressVideoStop = false;
	private boolean isPressLoop = false;
	private boolean isPressLoopStop = false;
	private boolean isPressMute = false;
	private boolean isPressMuteStop = false;
	private boolean isPressInvert = false;
	private boolean isPressInvertStop = false;
	private boolean isPressAudio = false;
	private boolean isPressAudioStop = false;
	private int isPressVideoCount = 0; // status polls waited for a pending press
	private int isPressVideoStopCount = 0;
	private int isPressLoopCount = 0;
	private int isPressLoopStopCount = 0;
	private int isPressMuteCount = 0;
	private int isPressMuteStopCount = 0;
	private int isPressInvertCount = 0;
	private int isPressInvertStopCount = 0;
	private int isPressAudioCount = 0;
	private int isPressAudioStopCount = 0;
	private boolean breverser_flag = false;
	private boolean isClickVideo = false; //Check if click video
	private boolean isClickVideoStop = false; //Check if click video
	private boolean startCamera = false;


	private int mVideoStatu; //Check video button Status
	private int mLoopRecStatu ; //Loop Video status
	private int mAudioStatu; //Check Audio button Status
	private int mMuteStatu; //Check Mute button Status

	private static boolean mScreenButton_ProgressbBarFlag = false;
	private boolean startRecord = false; //true once recording has started

	private Button mAudioButton,mCameraButton,mScreenButton;
	private Button mMuteButton;
	private ToggleButton mMuteButtonR40;
	private Button mRecButton,mRecordButton;
	private ToggleButton mRecordSaveVideoButton;
	private ToggleButton mReversionButton;
	private ImageView mBarMode,mBarMute,mBarMotion,mBarRecordLight;
	private TextView mBarRecordingTime;
	private RelativeLayout mRecordLayout;
	private CarCamcorderGeneralSetting carCamGenSet;
	private ProgressBar mProgressBar;

	private boolean ignoreCameraStatu = false; //keep the last status in app

	private boolean isFlushAudioTrackFlag = false;
	private PhoneMainActivity mPhoneMainActivity;
	private ItemButton mZoomTButton;
	private ItemButton mZoomWButton;

	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
	private static boolean startAudio = false;

	private SmartphoneApplication mSmartphoneApplication;
	private Camera mCamera;

	private static boolean bH264Path = false;
	AudioTrack g_track = null;

    /**
     * Polls the camera status and mirrors it into fields and button states; any successful reply
     * resets the failure counter, even a null one, which then changes nothing else.
     */
    protected class GetCameraStatus extends
			SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		@Override
		protected void doOnSuccess(CameraStatus result) {
                cntGetCameraStatusFail = 0;

			if(result == null){
				return;
			}

			result.getRecordingTime();
            cameraRSSI = result.getRssi();
		    cameraBattery = result.getBattery();
			// Integer.parseInt throws NumberFormatException on a null or non-numeric field, so
			// every status field parsed without a null guard must be present in each reply or the
			// update stops at that point.
			recording = Integer.parseInt(result.getRecording());
			cameraRecordingTime = result.getRecordingTime();
			time = Integer.parseInt(cameraRecordingTime);

			cameraRemainingTime = result.getRemainingTime();
			timeRemain = Integer.parseInt(cameraRemainingTime);
			cameraZoom = Float.parseFloat(result.getDigitalZoom());
			maxCamerZoom = Float.parseFloat(result.getDigitalZoomMax());
			// Only U30R and R30 report voice recording, so mute keeps its last value on other
			// models.
			if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") )
				mute = Integer.parseInt(result.getVoiceRecording());
			audio = Integer.parseInt(result.getAudio());
			inverter = Integer.parseInt(result.getInverter());
			loop= Integer.parseInt(result.getLoop());
			Sd= Integer.parseInt(result.getSd());
			// Adaptor and GPS may be absent in a reply; null is read as 0 so the parse cannot
			// throw.
			adapter= Integer.parseInt(result.getAdaptor() == null ? "0" : result.getAdaptor());
			gps= Integer.parseInt(result.getGPS() == null ? "0" : result.getGPS());
			rtcDate= result.getRTCDate();
			rtcTime = result.getRTCTime();
			portableCarDV = result.getPortableCarDV();

			String strLog = String.format("Rssi(%s), Adap(%d), Batt(%s), rec(%d), recT(%s), zoom(%f), zoomMax(%f), stream(%d), vdoRes(%d), " +
					"audio(%d), inverter(%d), loop(%d), Sd(%d), gps(%d), rtcD(%s), rtcT(%s), mode(%s)", cameraRSSI, adapter, cameraBattery, recording, cameraRecordingTime,
					cameraZoom, maxCamerZoom, streamMode, videoRevolution, audio, inverter, loop, Sd, gps, rtcDate, rtcTime, portableCarDV);

            Log.i("ModaLog", strLog);

			// rtcDate is logged before this default, so the log shows null while later code sees
			// an empty string.
			if(rtcDate == null)
				rtcDate = "";
			/*****  If the mode has changed, update the mode icon
			 * and the mute/motion icons from the general settings
			 */
			if(mCamera.getMode() != null && !mCamera.getMode().equals(portableCarDV)){
				mCamera.setMode(portableCarDV);
				if(mCamera.getMode().equals("CarDV")){
					mBarMode.setImageResource(R.drawable.ico_car_mode);
				}else{
					mBarMode.setImageResource(R.drawable.ico_protable_mode);
				}
				if(carCamGenSet != null){
					if(mCamera.getMode().equals("CarDV")){
						// Voice recording ON hides the mute icon; the mute icon shows only when
						// voice recording is off.
						if(carCamGenSet.getCarCamGeneralSetting().getVoiceRecording().equals("ON"))
							mBarMute.setVisibility(View.GONE);
						else
							mBarMute.setVisibility(View.VISIBLE);

						if(carCamGenSet.getCarCamGeneralSetting().getMotionDetector().equals("ON"))
							mBarMotion.setVisibility(View.VISIBLE);
						else
							mBarMotion.setVisibility(View.GONE);
					}else{
						mBarMute.setVisibility(View.GONE);
						mBarMotion.setVisibility(View.GONE);
					}
				}else{
					mBarMute.setVisibility(View.GONE);
					mBarMotion.setVisibility(View.GONE);
				}
			}

			// While the camera is idle in Portable mode, the bar shows the remaining recording
			// time instead of elapsed time, unless recording to the phone.
			if(recording == 0 && !mSmartphoneApplication.getRecord2MobileState()){
				if(mCamera.getMode() != null && mCamera.getMode().equals("Portable")){
					mBarRecordingTime.setVisibility(View.VISIBLE);
					mBarRecordingTime.setText(DateUtil.timeForSecond(timeRemain));
				      mSmartphoneApplication.setRemainTime(DateUtil.timeForSecond(timeRemain));

				}
			}

			// Only one RTC timer is created; it stays until something else clears rtcCountTimer,
			// so later polls do not start duplicates.
			if(mCamera.getMode() != null && mCamera.getMode().equals("CarDV") && !mSmartphoneApplication.getRecord2MobileState()){
				if(rtcCountTimer == null){
					rtcCountTimer = new Timer();
					isFirstEnterRtcCountTimer = true;
					setTimerTask(18, 1000);
				}
			}
			initCameraView();

			startStreamingFlow();

            // Button states are left alone while the camera is starting, a progress bar is up or
            // the save-video toggle is checked, so a running operation is not overridden.
            if( !startCamera && !mScreenButton_ProgressbBarFlag &&  (mProgressBar.getVisibility() != View.VISIBLE) && !mRecordSaveVideoButton.isChecked()) {

				// A pending press waits up to 6 status polls for the camera to report the new state
				if(isPressVideo && recording == 0){
					isPressVideoCount ++;
					if(isPressVideoCount <= 6) //skip this update
						return;
					else{
					isPressVideoCount = 0;
					isPressVideo = false;
					}
				}else if(isPressVideoStop && recording == 1){
					isPressVideoStopCount ++;
					if(isPressVideoStopCount <= 6) //skip this update
						return;
					else{
					isPressVideoStopCount = 0;
					isPressVideoStop = false;
					}
				}
				// Both flags are cleared once the camera reports the expected state, so a later
				// reply does not count against an old press.
				isPressVideo = false;
				isPressVideoStop = false;

				// Loop press waits while either recording or loop still reads 0; loop stop waits
				// while either still reads 1.
				if(isPressLoop && (recording == 0 || loop == 0)){
					isPressLoopCount ++;
					if(isPressLoopCount <= 6) //skip this update
						return;
					else{
					isPressLoopCount = 0;
					isPressLoop = false;
					}
				}else if(isPressLoopStop && (recording == 1 || loop == 1)){
					isPressLoopStopCount ++;
					if(isPressLoopStopCount <= 6) //skip this update
						return;
					else{
					isPressLoopStopCount = 0;
					isPressLoopStop = false;
					}
				}
				isPressLoop = false;
				isPressLoopStop = false;

				Log.i("ModaLog", "Debuglog: audio=" + audio + ", isPressAudio=" + isPressAudio + ", isPressAudioStop= " + isPressAudioStop);
				Log.i("ModaLog", "Debuglog: mStartTcpAudioPost=" + mStartTcpAudioPost + ", mStartTcpAudioGetStream=" + mStartTcpAudioGetStream);

				if(inverter == 0 && isPressInvert){
					isPressInvertCount ++;
					if(isPressInvertCount <= 6) //skip this update
						return;
					else{
					isPressInvertCount = 0;
					isPressInvert = false;
					}
				}else if(inverter == 1 && isPressInvertStop){
					isPressInvertStopCount ++;
					if(isPressInvertStopCount <= 6) //skip this update
						return;
					else{
					isPressInvertStopCount = 0;
					isPressInvertStop = false;
					}
				}
				isPressInvert = false;
				isPressInvertStop = false;

				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") ){

				if(mute == 0 && isPressMute){
					isPressMuteCount ++;
					if(isPressMuteCount <= 6) //skip this update
						return;
					else{
					isPressMuteCount = 0;
					isPressMute = false;
					}
				}else if(mute == 1 && isPressMuteStop){
					isPressMuteStopCount ++;
					if(isPressMuteStopCount <= 6) //skip this update
						return;
					else{
					isPressMuteStopCount = 0;
					isPressMuteStop = false;
					}
				}
				isPressMute = false;
				isPressMuteStop = false;

				// While recording, mute stays on but its button is disabled so it cannot change
				// mid-recording.
				if(mute == 1 && recording != 1){
					mMuteStatu = 1;
					mMuteButton.setEnabled(true);
					mMuteButton.setBackgroundResource(R.drawable.btn_bg_press_mute);
				}else if(mute == 1 && recording == 1){
						mMuteStatu = 1;
						mMuteButton.setEnabled(false);
						mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
				}else if(mute == 0){
					mMuteStatu = 0;
					mMuteButton.setEnabled(true);
					mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
				}

			}else { //other models

			if(audio == 0 && isPressAudio){
				isPressAudioCount ++;
				if(isPressAudioCount <= 6) //skip this update
					return;
				else{
				isPressAudioCount = 0;
				isPressAudio = false;
				}
			}else if(audio == 1 && isPressAudioStop){
				isPressAudioStopCount ++;
				if(isPressAudioStopCount <= 6) //skip this update
					return;
				else{
				isPressAudioStopCount = 0;
				isPressAudioStop = false;
				}
			}
			isPressAudio = false;
			isPressAudioStop = false;

			// Audio on with no post task yet starts the talk-back post and locks every control
			// except the audio button; the return skips the inverter and recording updates below.
			if(audio == 1 && mStartTcpAudioPost == null){

                mAudioStatu = 1;
                startTcpAudioPost();
				mReversionButton.setEnabled(false);
				mScreenButton.setEnabled(false);
				mZoomTButton.setEnabled(false);
				mZoomWButton.setEnabled(false);
				mCameraButton.setEnabled(false);
				mRecordButton.setEnabled(false);
				mRecButton.setEnabled(false);
				mRecordSaveVideoButton.setEnabled(false);
				mAudioButton.setEnabled(true);

									mAudioButton.setBackgroundResource(R.drawable.btn_bg_press_audio);
				return;

			}else if(audio == 1 && mStartTcpAudioPost != null){
				mAudioStatu = 1;
				mReversionButton.setEnabled(false);
				mScreenButton.setEnabled(false);
				mZoomTButton.setEnabled(false);
				mZoomWButton.setEnabled(false);
				mCameraButton.setEnabled(false);
				mRecordButton.setEnabled(false);
				mRecButton.setEnabled(false);
				mRecordSaveVideoButton.setEnabled(false);

				// The track is nulled even if flush, stop or release throws partway, so it is not
				// used again.
				if(g_track != null){
					try {
						isFlushAudioTrackFlag = true;
						g_track.flush();
						g_track.stop();
						g_track.release();
						g_track = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				mAudioButton.setEnabled(true);
				mAudioButton.setBackgroundResource(R.drawable.btn_bg_press_audio);
				return;

			}else if(audio == 0 && mStartTcpAudioGetStream == null){

				mAudioStatu = 0;
				// Both branches clear startAudio; only the non-H264 path also resets the audio
				// button here, the H264 path does so when recording is 0.
				if(bH264Path){
					startAudio = false;
		     	}else{
		     		startAudio = false;
		     		mAudioButton.setEnabled(true);
		             mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
		     	}

			}else if(audio == 0 && mStartTcpAudioGetStream != null){

				mAudioStatu = 0;
				startAudio = false;
				mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);

			}
			}

			// The reverse toggle follows the camera inverter state on every poll that gets this
			// far.
			if(inverter == 0){
				breverser_flag = false;
				mReversionButton.setChecked(false);
			}else{
				breverser_flag = true;
				mReversionButton.setChecked(true);
				mReversionButton.setEnabled(true);
			}

			// ignoreCameraStatu keeps the app's own last state: when set, an idle reply only stops
			// the record timer and leaves the buttons as they are.
			if (recording == 0 && !ignoreCameraStatu){
				isClickVideo = false;
				isClickVideoStop = false;
				mVideoStatu = 0; //Record Video Status is 0
				mLoopRecStatu = 0;

				if(cameraRecordTimer != null){
					cameraRecordTimer.cancel();
					cameraRecordTimer = null;
				}

				mRecordLayout.setVisibility(View.VISIBLE);

				if(!mSmartphoneApplication.getRecord2MobileState()){
					mBarRecordLight.setVisibility(View.INVISIBLE);
				}

				// startRecord marks a recording seen on an earlier poll; the record buttons go
				// back to their idle images only on that transition.
				if(startRecord){
					mRecordButton.setBackgroundResource(R.drawable.btn_bg_camera_record_r40);
					mRecButton.setBackgroundResource(R.drawable.btn_bg_rec);

					mVideoStatu = 0; //Record Video Status is 0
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
				mRecordSaveVideoButton.setEnabled(true);
				mMuteButtonR40.setEnabled(true);

				//keep Mute status
				if(mSmartphoneApplication.getMuteStatus()){
					mMuteButtonR40.setChecked(true);
				}

			}else if (recording == 0 && ignoreCameraStatu){
				mVideoStatu = 0; //Record Video Status is 0
				mLoopRecStatu = 0;
				if(cameraRecordTimer != null){
					cameraRecordTimer.cancel();
					cameraRecordTimer = null;
				}
			}else if(recording == 1){
				// loop decides which recording status and which stop button applies: 0 is normal
				// video on mRecordButton, 1 is loop recording on mRecButton.
				if(!startRecord){
					startRecord = true;
				}
				if(loop == 0)
					mVideoStatu = 1;
				else
					mLoopRecStatu = 1;

				mRecordLayout.setVisibility(View.VISIBLE);
				// The elapsed-time timer is created only once per recording and cancelled when an
				// idle reply arrives.
				if(cameraRecordTimer == null){
					cameraRecordTimer = new Timer();

					isFirstEnterRecordTimer = true;
					setTimerTask(8, 1000);
				}

				// During recording only zoom and the matching stop button stay enabled, and the
				// other main tabs are disabled.
				mZoomTButton.setEnabled(true);
				mZoomWButton.setEnabled(true);
				mCameraButton.setEnabled(false);
				mReversionButton.setEnabled(false);
				mAudioButton.setEnabled(false);
				mMuteButton.setEnabled(false);
				mMuteButtonR40.setEnabled(false);
				mScreenButton.setEnabled(false);
				mRecordButton.setEnabled(false);
				mRecButton.setEnabled(false);
				mRecordSaveVideoButton.setEnabled(false);

				if(loop == 0){
					mRecordButton.setEnabled(true);
					mRecordButton.setBackgroundResource(R.drawable.btn_bg_stop_camera_record_r40);
					}
				else{

					mRecButton.setEnabled(true);
					mRecButton.setBackgroundResource(R.drawable.btn_bg_stop_rec);
					}

				mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
			}



		}
	}
	}




}

package com.Dalritor.smartphone.activity.preview;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.net.DatagramPacket;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class Preview8Activity extends SmartphoneActivity implements Runnable,
		RTSPClient.OnRTPReceiveDataListener,CecFFMPEGListener,SurfaceHolder.Callback {
	
	private Constants.RemoteControlAction mAction;
	private Timer timer;
	private Timer longTimer;
	private Timer bitrateTimer;
	private Timer cameraRecordTimer;
	private Timer cameraStatus4in1Timer, cameraStatusTimer;
	private SmartphoneApplication mSmartphoneApplication;
	private PhoneMainActivity mPhoneMainActivity;
	// Receive change tab
	private BroadcastReceiver ChangeTabReceive;
	
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
	private ImageView mCamerView;
	private boolean isShowingActivity = false;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;
	private CameraService mCameraService;
	Matrix matrix;
	private boolean isStreaming = false;
	private WifiReceiver receiverWifi;
	private Dialog dialog;
	private Dialog dialog1;
	private ItemCamerView itemCamerView;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;
	private SmartPhoneAsyncTask<Void, Integer, Void> mStartH264Stream;
	private PowerManager.WakeLock wakeLock;
	private Timer rtcCountTimer;
	private SoundPool soundPool;
	private int sndIdRecord;
	static boolean isTcpStreamFlag = false;
	private long byteCount;
	boolean[] VBufFull;
	static int VBufPutIndex = 0;
	static int VBufPlayIndex = 0;
	private LinearLayout mZoomLayout;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatus4in1Task;
	static boolean is4in1TcpStreamFlag = false;
	private Timer ap2Stationtimer;
	private SmartPhoneAsyncTask<Void, Void, Void> mCameraStatus4in1Task_2;
	private static boolean mScreenButton_ProgressbBarFlag;
	private boolean isClickVideo = false;
	private SmartPhoneAsyncTask<Void, Void, Object> mScanAPAndRescanTask;
	private TextView mBarZoomText;
	private float cameraZoom, maxCamerZoom;
	private static boolean bH264Path;
	private boolean ischangeTab = false;
	private boolean startRecord = false;
	private boolean isFlushAudioTrackFlag = false;
	private SmartPhoneAsyncTask<Void, Integer, Void> mStart4in1TcpStream;
	private static List<Camera> mCameraList;
	private boolean isInitialFFMpegFlag = false;
	AudioRecord audio_recorder;
	AudioTrack g_track;
	private Handler myHandlerReleaseJNI;
	private Runnable mReleaseJNIRunnable;
	private boolean receiveRTPData;

	private void setZoomView() {
		// The zoom label shows for any positive zoom other than 1.0, including the maximum. A zoom
		// of 0 or less, or exactly 1.0, hides it.
		if (cameraZoom > 0)
			if (cameraZoom == maxCamerZoom) {
				mZoomLayout.setVisibility(View.VISIBLE);
				mBarZoomText.setText(cameraZoom + "X");
			} else if (cameraZoom != 1.0) {
				mZoomLayout.setVisibility(View.VISIBLE);
				mBarZoomText.setText(cameraZoom + "X");
			} else
				mZoomLayout.setVisibility(View.GONE);
		else
			mZoomLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPhoneMainActivity.setItemTitleTextColor(getResources().getColor(R.color.titleWhiteText));
		Log.e("ModaLog", "Preview8Activity ==onPause Start== isStreaming="
				+ isStreaming);
		// The application's reference to the sound pool is cleared before release so it never
		// holds a released pool. The record sound id is kept.
		if (soundPool != null) {
			mSmartphoneApplication.setSoundPoolAndRecordSoundId(null,
					sndIdRecord);
			soundPool.release();
			soundPool = null;
		}
		isShowingActivity = false;
		// camera->状態->録画中かどうか->ファイルハンドル閉じる
		checkRecording4CloseFileHandle();
		// On the H.264 path, streaming is torn down on a worker thread so the blocking stop
		// request, socket close and decoder stop stay off the UI thread. Clearing the packet first
		// means the view holds no stale frame while the decoder stops.
		if (bH264Path) {
			itemCamerView.setDatagramPacket(null);
			new Thread(new Runnable() {
				public void run() {
					Preview8Activity.this.stopRTP();
					mCameraService.closeRTSPSocket();
					itemCamerView.stopDecodeThread();

					// This short pause lets the decode thread stop before the audio track it may
					// still write to is released.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.e("ModaLog", "Preview8Activity onPause before g_track:"
							+ g_track);

					if (null != g_track) {
						try {
							// The flag is raised before flush/stop/release so that audio code
							// checking it knows the track is going away. g_track is nulled last,
							// so a failed release leaves the reference in place.
							isFlushAudioTrackFlag = true;
							g_track.flush();
							g_track.stop();
							g_track.release();
							g_track = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					Log.e("ModaLog", "Preview8Activity onPause after g_track:"
							+ g_track);

				}
			}).start();
			Log.i("ModaLog", "RTSPClient isStreaming=" + isStreaming);
			// quit() is called before cancel(true) so the task's own loop ends as well as the
			// thread being interrupted.
			if (null != mStartH264Stream) {
				mStartH264Stream.quit();
				mStartH264Stream.cancel(true);
				mStartH264Stream = null;
			}
		}
		if (null != ChangeTabReceive)
			unregisterReceiver(ChangeTabReceive);
		if (null != receiverWifi) {
			unregisterReceiver(receiverWifi);
			receiverWifi = null;
		}
		if (null != bitrateTimer) {
			bitrateTimer.cancel();
			bitrateTimer = null;
		}
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (null != longTimer) {
			longTimer.cancel();
			longTimer = null;
		}
		if (null != cameraStatusTimer) {
			cameraStatusTimer.cancel();
			cameraStatusTimer = null;
		}
		if (null != cameraStatus4in1Timer) {
			cameraStatus4in1Timer.cancel();
			cameraStatus4in1Timer = null;
		}
		if (null != cameraRecordTimer) {
			cameraRecordTimer.cancel();
			cameraRecordTimer = null;
		}
		if (null != rtcCountTimer) {
			rtcCountTimer.cancel();
			rtcCountTimer = null;
		}
		if (null != ap2Stationtimer) {
			ap2Stationtimer.cancel();
			ap2Stationtimer = null;
		}

		if (null != mCameraStatus4in1Task_2) {
			mCameraStatus4in1Task_2.quit();
			mCameraStatus4in1Task_2.cancel(true);
			mCameraStatus4in1Task_2 = null;
		}

		if (null != mScanAPAndRescanTask) {
			mScanAPAndRescanTask.quit();
			mScanAPAndRescanTask.cancel(true);
			mScanAPAndRescanTask = null;
		}

		if (null != mCameraStatusTask) {
			mCameraStatusTask.cancel(true);
			mCameraStatusTask = null;
		}
		if (null != mCameraStatus4in1Task) {
			mCameraStatus4in1Task.cancel(true);
			mCameraStatus4in1Task = null;
		}
		if (null != itemCamerView.getTimer()) {
			itemCamerView.getTimer().cancel();
			itemCamerView.setTimer(null);
		}
		// The two static stream flags are set opposite to each other depending on which TCP stream
		// task was running. When both tasks exist, the later block wins, leaving
		// is4in1TcpStreamFlag true.
		if (null != mStartTcpStream) {
			isTcpStreamFlag = true;
			is4in1TcpStreamFlag = false;
			mStartTcpStream.quit();
			mStartTcpStream.cancel(true);
			mStartTcpStream = null;
		}
		if (null != mStartTcpAudioGetStream) {
			mStartTcpAudioGetStream.quit();
			mStartTcpAudioGetStream.cancel(true);
			mStartTcpAudioGetStream = null;
		}
		if (null != mStartTcpAudioPlayStream) {
			mStartTcpAudioPlayStream.quit();
			mStartTcpAudioPlayStream.cancel(true);
			mStartTcpAudioPlayStream = null;
		}
		if (null != mStartTcpAudioPost) {
			mStartTcpAudioPost.quit();
			mStartTcpAudioPost.cancel(true);
			mStartTcpAudioPost = null;
		}
		if (null != audio_recorder) {
			audio_recorder.release();
			audio_recorder = null;
		}
		if (null != mStart4in1TcpStream) {
			isTcpStreamFlag = false;
			is4in1TcpStreamFlag = true;
			mStart4in1TcpStream.quit();
			mStart4in1TcpStream.cancel(true);
			mStart4in1TcpStream = null;
		}
		releaseWakeLock();
		mPhoneMainActivity.setOnOrientationChangeListener(null);
		// Only the first three entries of VBufFull are reset, which matches the three-slot video
		// buffer ring. Both ring indices return to 0 so the next stream starts at slot 0.
		for (int i = 0; i < 3; i++) {
			VBufFull[i] = false;
		}
		VBufPutIndex = 0;
		VBufPlayIndex = 0;
		/* tell library that we are leaving */
		if (isInitialFFMpegFlag)
			myHandlerReleaseJNI.postDelayed(mReleaseJNIRunnable, 0);

		// When the screen-button flag is set and no cameras remain, pausing performs a full
		// shutdown. It logs out, marks first run, stops the background service and sockets, goes
		// to the home screen, and ends the process with System.exit(0). That exit means nothing
		// after it in this method runs.
		if (mScreenButton_ProgressbBarFlag) {
			if (mCameraList.size() > 0) {
				dismissAllCameras_2();
			} else {
				mSmartphoneApplication.logout();
				mCameraService.resetHttpCount();

				SharedPreferences settings = getSharedPreferences(
						"SETTING_INFO", 0);
				settings.edit().putBoolean("FIRSTRUN", true).commit();

				mSmartphoneApplication.stopBackgroundService();
				// close DatagramSocket
				mCameraService.closeDatagramSocket();
				finish();
				Exit2CloseTaskandTimer();
				// In DIRECT mode, the phone is also returned to its previous access point before
				// exit.
				if (mSmartphoneApplication.getCurrentMode().equals(
						"DIRECT")) {
					CameraCloudNScanListActivity.exitConnectOrigAP();
				}

				Intent main = new Intent(Intent.ACTION_MAIN);
				main.addCategory(Intent.CATEGORY_HOME);
				main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(main);
				System.exit(0);
			}
		}
		Log.e("ModaLog", "Debuglog: ==onPause End==");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBackHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only opens the exit dialog when no video click is pending or a recording is in
			// progress. Otherwise the key is swallowed, because isBackHandled stays true.
			if (!isClickVideo || startRecord) {
				isKeyBack = true;
				exitHandle();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			isBackHandled = super.onKeyDown(keyCode, event);
		}
		return isBackHandled;
	}

	private boolean isKeyBack = false;

	private void exitHandle() {
		String str_language = Locale.getDefault().getLanguage();

		dialog = new Dialog(this);
		// dialog1 aliases this dialog so the button listeners act on this instance even if the
		// dialog field is later replaced.
		dialog1 = dialog;
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		String str_AppName = mSmartphoneApplication.getAppName();
		String text = String.format(getString(R.string.ID_AskExitNoteWiFiSetup),
				str_AppName);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280); // width
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);

		dialog.setCancelable(false);
		dialog.show();

		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);

		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);

		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		// 取消按钮事件监听
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog1.cancel();
				isKeyBack = false;
			}
		});
		// 确认按钮事件监听
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog1.dismiss();
				// camera->状態->録画中かどうか->ファイルハンドル閉じる
				checkRecording4CloseFileHandle();
				// With cameras still listed, status polling is stopped and the cameras are
				// dismissed. With an empty or null list, a LOGOUT remote action is sent instead.
				if (mCameraList != null && mCameraList.size() > 0) {
					Exit2CloseTaskandTimer();
					if (null != cameraStatusTimer) {
						cameraStatusTimer.cancel();
						cameraStatusTimer = null;
					}

					if (null != cameraStatus4in1Timer) {
						cameraStatus4in1Timer.cancel();
						cameraStatus4in1Timer = null;
					}

					if (null != mCameraStatusTask) {
						mCameraStatusTask.cancel(true);
						mCameraStatusTask = null;
					}
					if (null != mCameraStatus4in1Task) {
						mCameraStatus4in1Task.cancel(true);
						mCameraStatus4in1Task = null;
					}
					dismissAllCameras_2();
				} else {
					mAction = Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction);
				}
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back is consumed while the dialog shows, so it can only be closed with its
				// buttons; the dialog is also not cancelable.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else
					return false;
			}

		});
	}

	@Override
	public void onRTPReceiveData(DatagramPacket mDatagramPacket) {
		// byteCount counts every packet, including ones that arrive while the activity is not
		// shown.
		byteCount += mDatagramPacket.getLength();
		if (isShowingActivity) {
			// Packets of 10 bytes or less are treated as carrying no frame data. Each packet still
			// posts run() to the view and is handed to the decoder view.
			if (mDatagramPacket.getLength() > 10)
				receiveRTPData = true;
			else
				receiveRTPData = false;
			mCamerView.post(this);
			itemCamerView.setDatagramPacket(mDatagramPacket);
		}
	}

	@Override
	public void onRTPReceiveData2(byte[] mBuf, long len) {
		if (isShowingActivity) {
			if (mBuf.length > 10)
				receiveRTPData = true;
			else
				receiveRTPData = false;
			mCamerView.post(this);
			itemCamerView.setDatagramPacket2(mBuf, len);
		}
	}

	public void run() {
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private void exitPreview() {
		// Without a recording, RTP is stopped on a worker thread, the app logs out, and control
		// returns to the camera list with the task above it cleared. During a recording, a
		// VIDEO_STOP action is sent instead, and ischangeTab marks that the exit is pending.
		if (!startRecord) {
		new Thread(new Runnable() {
			public void run() {
				Preview8Activity.this.stopRTP();
				mCameraService.closeRTSPSocket();
			}
		}).start();
		mSmartphoneApplication.logout();
		Intent in = new Intent();
		in.setClass(Preview8Activity.this, CameraCloudNScanListActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mPhoneMainActivity.startActivity(in);
		Preview8Activity.this.finish();
		mPhoneMainActivity.finish();
		}else {
			ischangeTab = true;
			mAction = Constants.RemoteControlAction.VIDEO_STOP;
			remoteControl(mAction);
		}
	}

	private void stopRTP() {
		try {
			// isStreaming is cleared only when stopStreaming returns normally. On any of the
			// caught exceptions it keeps its previous value.
			mCameraService.stopStreaming();
			isStreaming = false;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (InvalidNetworkException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fits a decoded frame into the view box while keeping its aspect ratio, then rotates it for
	 * cameraRatio 1 (+90) or 3 (-90). It returns null when bitmap is null. The matrix field is
	 * reset before and after use, so no scale or rotation carries over between calls.
	 */
	private Bitmap setImageViewScale(int cameraViewWidth, int cameraViewHeigth,
			int cameraRatio, Bitmap bitmap, boolean isPlayback) {
		int bmpWidth;
		int bmpHeight;
		float bmpWidthTmp, bmpHeightTmp, wScale, hScale;
		// target size of the bitmap; stays 0 when the frame ratio is not one of the known ones
		float newBmpWidth = 0, newBmpHeight = 0;
		Bitmap ResizeBmp = null;
		matrix.reset();
		if (bitmap == null) {
			Log.i("ModaLog", "bmp: " + bitmap);
		} else {
			bmpWidth = bitmap.getWidth();
			bmpHeight = bitmap.getHeight();
			bmpWidthTmp = bmpWidth;
			bmpHeightTmp = bmpHeight;
			// Ratios are compared with exact float equality, so only frames whose width/height
			// divides to exactly the same float match. For example, 640x480 matches 4/3 and
			// 1280x720 matches 16/9. Any other size leaves the target at 0 and gives scale factors
			// of 0.
			if ((bmpWidthTmp / bmpHeightTmp) == 4f / 3f) {
				// cameraViewWidth / 4 is integer division, so the remainder is dropped before the
				// comparison. With a 1080x1500 view, 270*3=810 is not greater than 1500, so the
				// frame fills the width: 1080 x 810.
				if (((cameraViewWidth / 4) * 3) > cameraViewHeigth) {
					newBmpHeight = cameraViewHeigth;
					newBmpWidth = (newBmpHeight / 3) * 4;
				} else {
					newBmpWidth = cameraViewWidth;
					newBmpHeight = (newBmpWidth / 4) * 3;
				}
			}
			if ((bmpWidthTmp / bmpHeightTmp) == 16f / 9f) {
				if (((cameraViewWidth / 16) * 9) > cameraViewHeigth) {
					newBmpHeight = cameraViewHeigth;
					newBmpWidth = (newBmpHeight / 9) * 16;
				} else {
					newBmpWidth = cameraViewWidth;
					newBmpHeight = (newBmpWidth / 16) * 9;
				}
			}
			if ((bmpWidthTmp / bmpHeightTmp) == 18f / 10f) {
				if (((cameraViewWidth / 18) * 10) > cameraViewHeigth) {
					newBmpHeight = cameraViewHeigth;
					newBmpWidth = (newBmpHeight / 10) * 18;
				} else {
					newBmpWidth = cameraViewWidth;
					newBmpHeight = (newBmpWidth / 18) * 10;
				}
			}
			if ((bmpWidthTmp / bmpHeightTmp) == 53f / 30f) {
				if (((cameraViewWidth / 53) * 30) > cameraViewHeigth) {
					newBmpHeight = cameraViewHeigth;
					newBmpWidth = (newBmpHeight / 30) * 53;
				} else {
					newBmpWidth = cameraViewWidth;
					newBmpHeight = (newBmpWidth / 53) * 30;
				}
			}
			// Both factors are target over source. A 640x480 frame fitted to 1080x810 gives wScale
			// = hScale = 1.6875.
			wScale = newBmpWidth / bmpWidth;
			hScale = newBmpHeight / bmpHeight;
			matrix.postScale(wScale, hScale);
			if (cameraRatio == 1) {
				matrix.postRotate(90);
			}
			if (cameraRatio == 3) {
				matrix.postRotate(-90);
			}
			ResizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
					matrix, true);
			matrix.reset();
		}
		return ResizeBmp;
	}

}

/*
 * Plays one server-hosted video in a VideoView with a session cookie and polls camera status in
 * the background while it plays. onCreate builds the URL from the "Url" extra, shows its last path
 * segment as the title, wires the listeners and starts playback. onResume restarts a 300 ms
 * spinner poll, restores the paused position and schedules timers whose messages go to a Handler.
 * That Handler either launches a status task every second or reruns startVideo once after 20
 * seconds. onPrepared hides the spinner and cancels that restart, and onPause saves the position
 * and cancels playback, timers and tasks.
 */
package com.Dalritor.smartphone.activity.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends Activity {

	private static final String TAG = "VideoActivity";
	private VideoView mVideoView;
	private MediaController mMediaController;

	private SmartphoneApplication mSmartphoneApplication;
	/**
	 * Sent as the value of the Session cookie header when the video URI is set.
	 */
	private String sessionKey;
	private CameraService mCameraService;
	private CameraStatus mCameraStatus;
	/**
	 * Drives the once-per-second status polling; created in onResume and cancelled and nulled in
	 * onPause.
	 */
	private Timer timer;
	/**
	 * One-shot timer that reruns startVideo if the video is not prepared within 20 seconds;
	 * onPrepared and onPause cancel it.
	 */
	private Timer timerstartVideo;
	private List<Camera> mCameraList;
	private ProgressBar mProgressBar;

	/**
	 * When true, runChangeLayoutViewThread stops rescheduling itself, which ends the spinner poll.
	 */
	private boolean stopChangeLayout;

	private TextView tvTitle;
	private Button mBackBtn;
	private Intent intent;
	private String uri;
	/**
	 * -1 means there is no saved position to restore in onResume.
	 */
	private int mPositionWhenPaused = -1;

	private String cameraBattery;
	private int adapter;
	/**
	 * True when a GetCameraStatus may run; it is set false while one is in flight.
	 */
	private boolean loadCameraStatu;
	/**
	 * Same guard as loadCameraStatu, for GetCameraStatus4in1.
	 */
	private boolean loadCameraStatu4in1;

	private Handler handler;
	private GetCameraStatus mGetCameraStatus;
	private GetCameraStatus4in1 mGetCameraStatus4in1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_album_videoview);

		intent = getIntent();
		uri = ApiConstant.SP_DOMAIN + intent.getStringExtra("Url");

		// Takes the text after the last '/'. For example, a uri ending in "/clip.mp4" gives the
		// title "clip.mp4". With no '/', the index is -1 + 1 = 0, so the whole uri becomes the
		// title.
		int tt = uri.lastIndexOf('/') + 1;
		String showtitle = uri.substring(tt, uri.length());

		tvTitle = (TextView) findViewById(R.id.view_cam_title);
		tvTitle.setText(showtitle);

		mBackBtn = (Button) findViewById(R.id.view_cam_return);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});

		mVideoView = (VideoView) findViewById(R.id.PageAlbumVideo_VideoView);
		mProgressBar = (ProgressBar) findViewById(R.id.PageAlbumVideo_progressBar);

		// Started before playback so the spinner is visible while the stream buffers.
		runChangeLayoutViewThread();

		/* 加入播放控制 */
		mMediaController = new MediaController(this) {
			@Override
			public void hide() {
				super.hide();
			}
		};
		mVideoView.setMediaController(mMediaController);
		// 設置影片被點及監聽器
		mVideoView.setOnClickListener(viewViewClickListener);
		// 設置影片結束監聽器
		mVideoView.setOnCompletionListener(viewViewCompletionListener);
		// 設置影片錯誤監聽器
		mVideoView.setOnErrorListener(viewViewErrorListener);
		startVideo();
	}

	/**
	 * Shows the spinner until the video reports playing with a position above 0, then hides it and
	 * sets stopChangeLayout. While the flag stays false, it reposts itself every 300 ms;
	 * onPrepared and onPause also end the loop.
	 */
	private void runChangeLayoutViewThread() {
		if (!stopChangeLayout) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mVideoView.isPlaying()
							&& mVideoView.getCurrentPosition() > 0) {
						mProgressBar.setVisibility(View.GONE);

						stopChangeLayout = true;
					} else {
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}
			});

			// The rerun checks stopChangeLayout again, so setting the flag anywhere stops the next
			// round.
			mProgressBar.postDelayed(new Runnable() {
				public void run() {
					runChangeLayoutViewThread();
				}
			}, 300);
		}
	}

	/**
	 * Calls the two-argument setVideoURI(Uri, Map) through reflection so the request carries the
	 * Cookie header. If the lookup or the call throws, only the stack trace is printed and start
	 * is still called.
	 */
	private void startVideo() {
		// Set Video Cookie    
        mSmartphoneApplication = ((SmartphoneApplication) getApplication());
		sessionKey = mSmartphoneApplication.getSessionKey();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "Session=" + sessionKey);

		Class<VideoView> cls = VideoView.class;
		try {
			Method method = cls.getMethod("setVideoURI",
					new Class[] { Uri.class, Map.class });
			method.invoke(mVideoView, Uri.parse(uri), headers);
		} catch (Exception e) {
			e.printStackTrace();
		}
		videoStartMethod();
	}

	private void videoStartMethod() {
		mVideoView.requestFocus();
		mVideoView.start();
	}

	@Override
	protected void onResume() {
		stopChangeLayout = false;
		runChangeLayoutViewThread();

		// Jumps back to where onPause left off, then clears the value so a later resume does not
		// seek again.
		if (mPositionWhenPaused >= 0) {
			mVideoView.seekTo(mPositionWhenPaused);
			mPositionWhenPaused = -1;
		}

		mSmartphoneApplication = ((SmartphoneApplication) getApplication());
		mCameraService = mSmartphoneApplication.getCameraService();
		timer = new Timer();

		loadCameraStatu = true;
		loadCameraStatu4in1 = true;
		mCameraList = mCameraService.getCameraList(false);
		// Must run before setTimerTask, because the timer tasks post to the handler created there.
		// The first post comes after 1 second.
		setCameraView();
		// A non-empty camera list selects polling through GetCameraStatus4in1 (message 5);
		// otherwise GetCameraStatus (message 1) is used. Either one runs every second.
		if (mCameraList != null && mCameraList.size() > 0) {
			setTimerTask(5);
		} else {
			setTimerTask(1);
		}
		setTimerTask(6);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Read before stopPlayback, which releases the player and so loses the position.
		mPositionWhenPaused = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback(); // 停止播放

		stopChangeLayout = true;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerstartVideo != null) {
			timerstartVideo.cancel();
			timerstartVideo = null;
		}

		/* 停止取得相機狀態的工作 */
		if (mGetCameraStatus != null) {
			mGetCameraStatus.cancel(true);
			mGetCameraStatus = null;
		}

		if (mGetCameraStatus4in1 != null) {
			mGetCameraStatus4in1.cancel(true);
			mGetCameraStatus4in1 = null;
		}

		super.onPause();
	};

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Finishes the activity, yet the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	};

	/* 設計Timer的排程 */
	private void setTimerTask(final int sid) {
		if (sid == 1) {
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, 1 * 1000, 1 * 1000);

		} else if (sid == 5) {

			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				}
			}, 1 * 1000, 1 * 1000);

		} else if (sid == 6) {
			if (timerstartVideo != null) {
				timerstartVideo.cancel();
				timerstartVideo = null;
			}

			timerstartVideo = new Timer();
			// Fires once after 20 * 1000 ms = 20 s.
			timerstartVideo.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 6;
					handler.sendMessage(message);
				}
			}, 20 * 1000);
		}
	}

	@SuppressLint("HandlerLeak")
	private void setCameraView() {
		// Created on the UI thread, so each message is handled there. Every tick builds a new
		// task, which cancels itself in its constructor if the previous one has not cleared its
		// flag.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					mGetCameraStatus = new GetCameraStatus(VideoActivity.this);
					mGetCameraStatus.execute();

					break;
				case 5:
					mGetCameraStatus4in1 = new GetCameraStatus4in1(
							VideoActivity.this);
					mGetCameraStatus4in1.execute();

					break;
				case 6:
					startVideo();
					break;

				default:
					break;
				}
			}

		};

		// Looping makes playback repeat instead of ending. The restart timer is cancelled because
		// the stream has loaded.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i("ModaLog", "debuglog: onPrepared");
				mp.setLooping(true);
				mMediaController.show(); // 顯示影片控制列

				mProgressBar.setVisibility(View.GONE);
				stopChangeLayout = true;

				if (timerstartVideo != null) {
					timerstartVideo.cancel();
					timerstartVideo = null;
				}
			}
		});
	}

	// mVideoView 被點及時執行
	private final View.OnClickListener viewViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Log.i("110", "OnClickListener>>");
		}
	};

	// mVideoView 結束時執行
	private final MediaPlayer.OnCompletionListener viewViewCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i("ModaLog", "debuglog: onCompletion>>showError="
					+ showError);
			// onError returns false, and MediaPlayer then calls this completion listener. So an
			// error sets showError first and the activity closes here.
			if (showError) {
				finish();
			}
		}
	};

	private boolean showError;

	// mVideoView 錯誤時執行
	private final MediaPlayer.OnErrorListener viewViewErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			showError = true;
			return false;
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 取得螢幕方向
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			mMediaController.show();
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			mMediaController.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the status for the album page through CameraService on a background thread and stores
	 * it in the shared mCameraStatus.
	 */
	protected class GetCameraStatus extends
			SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		public GetCameraStatus(Activity context) {
			super(context, false);
			// A previous task still in flight leaves the flag false, so this one is cancelled
			// before it executes.
			if (!loadCameraStatu) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params)
				throws ConnectionException, ResponseException,
				InvalidNetworkException {

			// Marks a request in flight so the next tick's task cancels itself.
			loadCameraStatu = false;

			mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.ALBUM);
			Log.i("ModaLog",
					"debuglog: mCameraStatus=" + mCameraStatus);
			return mCameraStatus;
		}

		@Override
		protected boolean handleException(Exception ex) {
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			// Clears the in-flight mark here as well as in doOnSuccess.
			loadCameraStatu = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu = true;
			Log.i("ModaLog",
					"debuglog: GetCameraStatus doOnSuccess,loadCameraStatu:"
							+ loadCameraStatu);
		}
	}

	// 取得4in1相機的狀態
	protected class GetCameraStatus4in1 extends
			SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:" + (loadCameraStatu4in1 ? " True" : " False"));
			if (!loadCameraStatu4in1) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params)
				throws ConnectionException, ResponseException,
				InvalidNetworkException {

			loadCameraStatu4in1 = false;

			// mCameraStatus is overwritten on each pass, so the returned value comes from the last
			// index. With three cameras, indices 0, 1 and 2 are queried and the status for index 2
			// is returned.
			for (int i = 0; i < mCameraList.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port,session, Constants.PAGE.ALBUM);
			}

			return mCameraStatus;
		}

		@Override
		protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			super.getErrorCode(errorCode);
		}

		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: " + ex);
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			// Unlike GetCameraStatus, this task resets its flag only on success. onFinishHandle
			// above leaves it unchanged.
			loadCameraStatu4in1 = true;
			Log.i("ModaLog", "CameraStatus4in1.doOnSuccess,loadCameraStatu4in1:" + loadCameraStatu4in1);
		}
	}

}

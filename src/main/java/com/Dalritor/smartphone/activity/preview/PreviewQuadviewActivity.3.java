package com.Dalritor.smartphone.activity.preview;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.item.ItemButton;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.MemoryStatus;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.ButtonUtils;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Activity that shows up to four cameras side by side (2in1 or 4in1 grid) and can switch to a
 * single-camera preview of the chosen one. It also receives RTP data through
 * RTSPClient.OnRTPReceiveDataListener.
 */
public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener {
	/**
	 * These lists and flags are static, so they outlive any one instance of the activity.
	 * setUpView only creates the lists when they are null, which means camera entries persist
	 * across re-creation until they are cleared explicitly.
	 */
	private static List<Camera> mCameraList, mCameraList4in1Status, mCfgCameraList;
	private static CecFFMPEG ntilCodec;
	private static boolean mScreenButton_ProgressbBarFlag = false;
	private static float minZoom = 1.0f;
	/**
	 * One slot per 4in1 grid cell (indices 0..3). The arrays are reset together when the quad view
	 * is re-entered from the screen button.
	 */
	private static boolean[] mCamerNotFound4in1flag = new boolean[4];
	private static boolean[] mCamerNotFound4in1tempflag = new boolean[4];
	static boolean is4in1TcpStreamFlag = false, is2in1TcpStreamFlag = false;
	/**
	 * cur4in1_Sel is the grid cell index the user tapped. cur4in1_SelTemp is that camera's
	 * position in mCameraList4in1Status, which differs when the configured and status lists have
	 * different sizes.
	 */
	private static int cur4in1_Sel = 0, cur4in1_SelTemp = 0;
	private static boolean bH264Path = true;
	static boolean bFromPreviewflag = false;
	private String SAVEFILE_PATH;
	private Timer cameraRecordTimer, cameraStatus4in1Timer, cameraStatusTimer;
	private float cameraZoom;
	private CarCamcorderGeneralSetting carCamGenSet;
	private TextView carCamSysTime;
	private Timer carCamSystimer;
	private boolean ignoreCameraStatu, isClickCamera, isClickLoopRec, isClickLoopRecStop, isClickVideo, isClickVideoStop;
	private boolean isPressAudio, isPressAudioStop, isPressInvert, isPressInvertStop, isPressLoop, isPressLoopStop,
			isPressMute, isPressMuteStop, isPressVideo, isPressVideoStop, isSearch, isShowingActivity, isZoomTLongClick,
			isZoomWLongClick;
	private ItemCamerView itemCamerView;
	private Timer longTimer;
	private Constants.RemoteControlAction mAction;
	private Button mAudioButton;
	private TextView mBarPower;
	private ImageView mBarRecordLight, mBarRecordMode;
	private TextView mBarRecordingTime;
	private ImageView mBarWifi;
	private TextView mBarZoomText;
	private LinearLayout mCamViewLL, mCamViewLL2In1;
	private Camera mCamer;
	private LinearLayout mCamer2in1SsidLayout1, mCamer2in1SsidLayout2;
	private RelativeLayout mCamer4in1SsidLayout1, mCamer4in1SsidLayout2;
	private ImageView mCamerView;
	private LinearLayout mCamerView2in1ParentLayout, mCamerView4in1Layout, mCamerView4in1ParentLayout;
	private int mCamerView4in1height, mCamerView4in1width;
	private RelativeLayout mCamerViewLayout;
	private LinearLayout mCamerViewParentLayout;
	private Camera mCamera;
	private List<CameraAP> mCameraAPList, mCameraAPListTmp;
	private Button mCameraButton;
	private CameraService mCameraService;
	private TextView mCameraSsidText, mCameraSsidText2in1_1, mCameraSsidText2in1_2, mCameraSsidText4in1_1,
			mCameraSsidText4in1_2, mCameraSsidText4in1_3, mCameraSsidText4in1_4;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
	private Button mHomeBtn, mMuteButton;
	private ToggleButton mMuteButtonR40;
	private ProgressBar mProgressBar, mProgressBar2in1_1, mProgressBar2in1_2, mProgressBar4in1_1, mProgressBar4in1_2,
			mProgressBar4in1_3, mProgressBar4in1_4;
	private ToggleButton mQuadView4in1SaveButton, mQuadViewSaveButton;
	private Button mRecButton, mRecordButton;
	private RelativeLayout mRecordLayout;
	private Button mRefreshButton;
	private ToggleButton mReversionButton;
	private SmartPhoneAsyncTask<Void, Void, Object> mScanAPAndRescanTask;
	private Button mScreen1Button, mScreenButton;
	private SmartphoneApplication mSmartphoneApplication;
	private SmartPhoneAsyncTask<Void, Integer, Void> mStart2in1TcpStream, mStart4in1TcpStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartH264Stream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;

	/**
	 * Inflates either the 2in1 or the 4in1 layout, rebinds every view field to the new layout and
	 * installs all click handlers. It must run again whenever the layout changes, because every
	 * findViewById result belongs to the content view set here.
	 */
	private void setUpView(boolean b2in1) {
		Log.d("ModaLog", "PreviewQuadviewActivity: setUpView b2in1:" + b2in1);
		// The save toggle fields are dropped first so that only the toggle belonging to the newly
		// inflated layout is non-null afterwards.
		if (mQuadViewSaveButton != null) {
			mQuadViewSaveButton = null;
		}
		if (mQuadView4in1SaveButton != null) {
			mQuadView4in1SaveButton = null;
		}
		if (b2in1) {
			setContentView(R.layout.page_preview_quadview);
			mQuadViewSaveButton = (ToggleButton) findViewById(R.id.PagePreview_quadview_save_2in1);
			mQuadViewSaveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// at least 100 MB of free storage is needed to start recording
					if (MemoryStatus.getAvailableExternalMemorySize() < 104857600L
							&& !mSmartphoneApplication.get4in1Record2MobileState()) {
						// Undo the toggle's own checked state, because no recording was started.
						if (mQuadViewSaveButton.isChecked()) {
							mQuadViewSaveButton.setChecked(false);
						}
						MyToast.makeText(PreviewQuadviewActivity.this,
								getString(R.string.ID_NotEnoughStorage),
								Toast.LENGTH_SHORT).show();
					} else {
						// The record sound plays on both start and stop, but only once the sound
						// has been loaded.
						if (bSndLoadedRecord) {
							soundPool.play(sndIdRecord, 1f, 1f, 1, 0, 1f);
							Log.e("soundPool", "Played record sound");
						}
						if (mQuadViewSaveButton.isChecked()) {
							startTime = System.currentTimeMillis();
							// One frame per camera in the status list, so the recorder is
							// initialised for as many tiles as are currently streaming.
							numOfFrame = mCameraList4in1Status.size();
							// The output path has to be set before the codec is initialised,
							// because SAVEFILE_PATH is what the success toast reports later.
							setSaveVideo2Filepath();
							ntilCodec.CFFMPEGSaveFrameInitial4in1(streamWidth,
									streamHeight,
									numOfFrame,
									startTime);
							// The application-wide flag marks that a recording is in progress.
							// Other handlers (home, tile taps) check it to stop the recording
							// before leaving.
							mSmartphoneApplication.set4in1Record2MobileState(true);
							// Timers are only created when none exists, so a repeated start does
							// not stack a second set of periodic tasks.
							if (cameraRecordTimer == null) {
								cameraRecordTimer = new Timer();
								isFirstEnterRecordTimer = true;
								// Task 8 repeats every 1000 ms alongside the storage task 100
								// every 5000 ms. The 4in1 layout uses task 101 with its own timer
								// instead.
								setTimerTask(8, 1000);

								remainStroageSpaceTimer = new Timer();
								setTimerTask(100, 5000);
							}
							Log.i("ModaLog", "PreviewQuadviewActivity: mQuadViewSaveButton.isChecked()="
									+ mQuadViewSaveButton.isChecked() + " numOfFrame=" + numOfFrame);
						} else {
							// Stop sequence: the storage timer is cancelled, then the recording
							// flag is cleared, then the record timer is cancelled, and only after
							// that are frame saving and the file closed.
							if (remainStroageSpaceTimer != null) {
								remainStroageSpaceTimer.cancel();
								remainStroageSpaceTimer = null;
							}
							mSmartphoneApplication.set4in1Record2MobileState(false);
							if (cameraRecordTimer != null) {
								cameraRecordTimer.cancel();
								cameraRecordTimer = null;
							}
							// This one-second pause runs on the UI thread and separates cancelling
							// the timers from the codec stop call that follows.
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ntilCodec.CFFMPEGStopSaveFrame4in1();
							MyToast.makeText(PreviewQuadviewActivity.this,
									getString(R.string.ID_FileSaveOK) + "\n(" + SAVEFILE_PATH + ")",
									Toast.LENGTH_LONG).show();

							// The finished file is registered with the gallery under the name the
							// application holds for the 4in1 recording.
							updateGallery(mSmartphoneApplication.getVideo2Phone4in1FilePathName());
							// The button background is restored to match the grid: two or fewer
							// cameras use the 2in1 artwork, otherwise the 4in1 artwork.
							if (mCameraList4in1Status.size() <= 2) {
								mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_bg_2in1_save);
							} else {
								mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_bg_4in1_save);
							}
							Log.i("ModaLog", "PreviewQuadviewActivity: mQuadViewSaveButton.isChecked()="
									+ mQuadViewSaveButton.isChecked());
						}
						Log.i("ModaLog", "PreviewQuadviewActivity: numOfFrame=" + numOfFrame
								+ " mQuadViewSaveButton mCameraList4in1Status.size()=" + mCameraList4in1Status.size());
					}
				}
			});
		} else {
			// The 4in1 branch mirrors the 2in1 save logic. Its differences are that it uses its
			// own storage timer (task 101) and always restores the 4in1 background.
			setContentView(R.layout.page_preview_quadview4in1);
			mQuadView4in1SaveButton = (ToggleButton) findViewById(R.id.PagePreview_quadview_save_4in1);
			mQuadView4in1SaveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// at least 100 MB of free storage is needed to start recording
					if (MemoryStatus.getAvailableExternalMemorySize() < 104857600L
							&& !mSmartphoneApplication.get4in1Record2MobileState()) {
						if (mQuadView4in1SaveButton.isChecked()) {
							mQuadView4in1SaveButton.setChecked(false);
						}
						MyToast.makeText(PreviewQuadviewActivity.this,
								getString(R.string.ID_NotEnoughStorage),
								Toast.LENGTH_SHORT).show();
					} else {
						if (bSndLoadedRecord) {
							soundPool.play(sndIdRecord, 1f, 1f, 1, 0, 1f);
							Log.e("soundPool", "Played record sound");
						}
						if (mQuadView4in1SaveButton.isChecked()) {
							startTime = System.currentTimeMillis();
							numOfFrame = mCameraList4in1Status.size();
							setSaveVideo2Filepath();
							ntilCodec.CFFMPEGSaveFrameInitial4in1(streamWidth,
									streamHeight,
									numOfFrame,
									startTime);
							mSmartphoneApplication.set4in1Record2MobileState(true);
							if (cameraRecordTimer == null) {
								cameraRecordTimer = new Timer();
								isFirstEnterRecordTimer = true;
								setTimerTask(8, 1000);

								remainStroageSpaceTimer4in1 = new Timer();
								setTimerTask(101, 5000);
							}
							Log.i("ModaLog", "PreviewQuadviewActivity: mQuadView4in1SaveButton.isChecked()="
									+ mQuadView4in1SaveButton.isChecked());
						} else {
							if (remainStroageSpaceTimer4in1 != null) {
								remainStroageSpaceTimer4in1.cancel();
								remainStroageSpaceTimer4in1 = null;
							}
							mSmartphoneApplication.set4in1Record2MobileState(false);
							if (cameraRecordTimer != null) {
								cameraRecordTimer.cancel();
								cameraRecordTimer = null;
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ntilCodec.CFFMPEGStopSaveFrame4in1();
							MyToast.makeText(PreviewQuadviewActivity.this,
									getString(R.string.ID_FileSaveOK) + "\n(" + SAVEFILE_PATH + ")",
									Toast.LENGTH_LONG).show();

							updateGallery(mSmartphoneApplication.getVideo2Phone4in1FilePathName());
							mQuadView4in1SaveButton.setBackgroundResource(R.drawable.btn_bg_4in1_save);
							Log.i("ModaLog", "PreviewQuadviewActivity: mQuadView4in1SaveButton.isChecked()="
									+ mQuadView4in1SaveButton.isChecked());
						}
						Log.i("ModaLog", "PreviewQuadviewActivity >>> b4in1: numOfFrame=" + numOfFrame
								+ " mQuadView4in1SaveButton mCameraList4in1Status.size()=" + mCameraList4in1Status.size());
					}
				}
			});
		}
		mHomeBtn = (Button) findViewById(R.id.view_cam_return);
		mHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving for home finalizes any active recording first, so the file is not left
				// open.
				if (mSmartphoneApplication.get4in1Record2MobileState()) {
					stopQuadViewRecordingHandle();
				}
				dismissAllCamerasBack2HomePage();
			}
		});
		// zoomType 0 means no long-press zoom is in progress. The long-press handlers set it to -1
		// (T button) or 1 (W button).
		zoomType = 0;
		mCamerView = (ImageView) findViewById(R.id.PagePreview_CamerView);
		// These arrays are indexed 0..3 for the 4in1 grid and 0..1 for the 2in1 grid, matching the
		// per-cell layout ids.
		mCamerView4in1[0] = (ImageView) findViewById(R.id.PagePreview_CamerView4in1_1);
		mCamerView4in1[1] = (ImageView) findViewById(R.id.PagePreview_CamerView4in1_2);
		mCamerView4in1[2] = (ImageView) findViewById(R.id.PagePreview_CamerView4in1_3);
		mCamerView4in1[3] = (ImageView) findViewById(R.id.PagePreview_CamerView4in1_4);
		mCamerView2in1[0] = (ImageView) findViewById(R.id.PagePreview_CamerView2in1_1);
		mCamerView2in1[1] = (ImageView) findViewById(R.id.PagePreview_CamerView2in1_2);
		mCamerNotFound4in1[0] = (ImageView) findViewById(R.id.PagePreview_CamerNotFound4in1_1);
		mCamerNotFound4in1[1] = (ImageView) findViewById(R.id.PagePreview_CamerNotFound4in1_2);
		mCamerNotFound4in1[2] = (ImageView) findViewById(R.id.PagePreview_CamerNotFound4in1_3);
		mCamerNotFound4in1[3] = (ImageView) findViewById(R.id.PagePreview_CamerNotFound4in1_4);
		mRecordLayout = (RelativeLayout) findViewById(R.id.PagePreview_RelativeRecorderLayout);
		mVideoRevolutionText = (TextView) findViewById(R.id.PagePreview_VideoRevolution);
		mZoomLayout = (LinearLayout) findViewById(R.id.PagePreview_ZoomLayout);
		mCamViewLL = (LinearLayout) findViewById(R.id.ll_CamView);
		mCamViewLL2In1 = (LinearLayout) findViewById(R.id.ll_CamView_2in1);
		ViewTreeObserver vto0 = mCamViewLL.getViewTreeObserver();
		vto0.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the height is computed once, after the first
				// layout, when getWidth() is known. Without the removal, setLayoutParams would
				// trigger it again on every layout pass.
				mCamViewLL.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int bmpW = 432, bmpH = 240;
				LinearLayout.LayoutParams params2in1 = (LinearLayout.LayoutParams) mCamViewLL2In1.getLayoutParams();
				// The 2in1 area holds two 432x240 tiles stacked vertically, each with a 4 px
				// border. With integer arithmetic, a width of 436 gives ((436-4)*240/432+4)*2 =
				// (240+4)*2 = 488 px.
				params2in1.height = ((mCamViewLL2In1.getWidth() - 4) * bmpH / bmpW + 4) * 2;
				Log.i("ModaLog", "2in1, w:" + bmpW + ", h:" + bmpH + ", W:" + mCamViewLL2In1.getWidth() + ", H:" + params2in1.height);
				mCamViewLL2In1.setLayoutParams(params2in1);
			}
		});
		mCamerViewParentLayout = (LinearLayout) findViewById(R.id.PagePreview_CamerViewParentLayout);
		mCamerView4in1ParentLayout = (LinearLayout) findViewById(R.id.PagePreview_CamerView4in1ParentLayout);
		mCamerView2in1ParentLayout = (LinearLayout) findViewById(R.id.PagePreview_CamerView2in1ParentLayout);
		mCamerViewLayout = (RelativeLayout) findViewById(R.id.PagePreview_CamerViewLayout);
		mCamerView4in1Layout = (LinearLayout) findViewById(R.id.PagePreview_CamerView4in1Layout);
		mCamer4in1SsidLayout1 = (RelativeLayout) findViewById(R.id.PagePreview_RelativeSsidLayout1);
		mCamer4in1SsidLayout2 = (RelativeLayout) findViewById(R.id.PagePreview_RelativeSsidLayout2);
		mCamer2in1SsidLayout1 = (LinearLayout) findViewById(R.id.PagePreview_SsidLayout2in1_1);
		mCamer2in1SsidLayout2 = (LinearLayout) findViewById(R.id.PagePreview_SsidLayout2in1_2);
		mCamerView4in1Layout_RL[0] = (RelativeLayout) findViewById(R.id.PagePreview_CamerView4in1Layout_1);
		mCamerView4in1Layout_RL[1] = (RelativeLayout) findViewById(R.id.PagePreview_CamerView4in1Layout_2);
		mCamerView4in1Layout_RL[2] = (RelativeLayout) findViewById(R.id.PagePreview_CamerView4in1Layout_3);
		mCamerView4in1Layout_RL[3] = (RelativeLayout) findViewById(R.id.PagePreview_CamerView4in1Layout_4);
		mCamerView2in1Layout_RL[0] = (RelativeLayout) findViewById(R.id.PagePreview_CamerView2in1Layout_1);
		mCamerView2in1Layout_RL[1] = (RelativeLayout) findViewById(R.id.PagePreview_CamerView2in1Layout_2);
		mBarRecordLight = (ImageView) findViewById(R.id.PagePreview_BarRecorder_Light);
		mBarRecordMode = (ImageView) findViewById(R.id.PagePreview_Mode);
		mBarZoomText = (TextView) findViewById(R.id.PagePreview_BarZoomText);
		mBarRecordingTime = (TextView) findViewById(R.id.PagePreview_BarRecorder_Time);
		mBarWifi = (ImageView) findViewById(R.id.PagePreview_BarWifi);
		mBarPower = (TextView) findViewById(R.id.PagePreview_BarPower);
		mCameraSsidText = (TextView) findViewById(R.id.PagePreview_U2_Ssid);
		mCameraSsidText4in1_1 = (TextView) findViewById(R.id.PagePreview_U2_Ssid1);
		mCameraSsidText4in1_2 = (TextView) findViewById(R.id.PagePreview_U2_Ssid2);
		mCameraSsidText4in1_3 = (TextView) findViewById(R.id.PagePreview_U2_Ssid3);
		mCameraSsidText4in1_4 = (TextView) findViewById(R.id.PagePreview_U2_Ssid4);
		mCameraSsidText2in1_1 = (TextView) findViewById(R.id.PagePreview_U2_Ssid2in1_1);
		mCameraSsidText2in1_2 = (TextView) findViewById(R.id.PagePreview_U2_Ssid2in1_2);
		carCamSysTime = (TextView) findViewById(R.id.PagePreview_CarCamSysTime);
		ViewTreeObserver vto = mCamerNotFound4in1[0].getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			// isFirst limits the image setup to a single call. The listener stays attached and
			// still records the measured size on every draw.
			boolean isFirst = true;

			@Override
			public boolean onPreDraw() {
				mCamerView4in1height = mCamerView4in1[0].getMeasuredHeight();
				mCamerView4in1width = mCamerView4in1[0].getMeasuredWidth();
				// lay out the quad view images once, when the first cell has been measured
				if (mCamViewLL.getVisibility() == View.VISIBLE && isFirst
						&& mCamerView4in1width != 0 && mCamerView4in1height != 0) {
					isFirst = false;
					setQuadView4in1_2in1image();
					Log.i("ModaLog", "PreviewQuadviewActivity setQuadView4in1_2in1image OnPreDrawListener  mCamerView4in1height="
							+ mCamerView4in1height + " mCamerView4in1width=" + mCamerView4in1width);
				}
				// Returning true lets every frame draw normally; this listener only observes.
				return true;
			}
		});
		// Control buttons are looked up by model. C120 and C200 use the _Cxx control set. U30,
		// U30R, R30 and U40 share the default set with the other models, but only the last group
		// of models other than Cxx also binds the R40 mute toggle.
		if (!mSmartphoneApplication.getModel().equals("U30") && !mSmartphoneApplication.getModel().equals("U30R")
				&& !mSmartphoneApplication.getModel().equals("R30") && !mSmartphoneApplication.getModel().equals("U40")) {
			if (!mSmartphoneApplication.getModel().equals("C120") && !mSmartphoneApplication.getModel().equals("C200")) {
				mZoomTButton = (ItemButton) findViewById(R.id.PagePreview_Zoom_TButton);
				mZoomWButton = (ItemButton) findViewById(R.id.PagePreview_Zoom_WButton);
				mRecordButton = (Button) findViewById(R.id.PagePreview_CameraRecordButton);
				mCameraButton = (Button) findViewById(R.id.PagePreview_CameraButton);
				mReversionButton = (ToggleButton) findViewById(R.id.PagePreview_ReversionButton);
				mAudioButton = (Button) findViewById(R.id.PagePreview_AudioButton);
				mMuteButton = (Button) findViewById(R.id.PagePreview_MuteButton);
				// mMuteButtonR40 is only bound in this branch. Handlers later in the method
				// dereference it unconditionally.
				mMuteButtonR40 = (ToggleButton) findViewById(R.id.PagePreview_MuteButton_r40);
			} else {
				mZoomTButton = (ItemButton) findViewById(R.id.PagePreview_Zoom_TButton_Cxx);
				mZoomWButton = (ItemButton) findViewById(R.id.PagePreview_Zoom_WButton_Cxx);
				mRecordButton = (Button) findViewById(R.id.PagePreview_RecordButton_Cxx);
				mCameraButton = (Button) findViewById(R.id.PagePreview_CameraButton_Cxx);
				mReversionButton = (ToggleButton) findViewById(R.id.PagePreview_ReversionButton_Cxx);
				mAudioButton = (Button) findViewById(R.id.PagePreview_AudioButton_Cxx);
				mMuteButton = (Button) findViewById(R.id.PagePreview_MuteButton);
			}
		} else {
			mZoomTButton = (ItemButton) findViewById(R.id.PagePreview_Zoom_TButton);
			mZoomWButton = (ItemButton) findViewById(R.id.PagePreview_Zoom_WButton);
			mRecordButton = (Button) findViewById(R.id.PagePreview_CameraRecordButton);
			mCameraButton = (Button) findViewById(R.id.PagePreview_CameraButton);
			mReversionButton = (ToggleButton) findViewById(R.id.PagePreview_ReversionButton);
			mAudioButton = (Button) findViewById(R.id.PagePreview_AudioButton);
			mMuteButton = (Button) findViewById(R.id.PagePreview_MuteButton);
		}
		// These views are common to every model.
		mRecButton = (Button) findViewById(R.id.PagePreview_RecButton);
		mScreenButton = (Button) findViewById(R.id.PagePreview_ScreenButton);
		mProgressBar = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar);
		mProgressBar4in1_1 = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_1);
		mProgressBar4in1_2 = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_2);
		mProgressBar4in1_3 = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_3);
		mProgressBar4in1_4 = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_4);
		mProgressBar2in1_1 = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar2in1_1);
		mProgressBar2in1_2 = (ProgressBar) findViewById(R.id.PagePreview_CamerLoadingProgressBar2in1_2);
		mllCtrl = (LinearLayout) findViewById(R.id.ll_CTRL);
		mllCtrl_4in1 = (LinearLayout) findViewById(R.id.ll_CTRL_4in1);
		mllCtrl_Cxx = (LinearLayout) findViewById(R.id.ll_CTRL_CXX);
		mRefreshButton = (Button) findViewById(R.id.PagePreview_RefreshButton);
		mScreen1Button = (Button) findViewById(R.id.PagePreview_Screen1Button);
		mrlscreen = (RelativeLayout) findViewById(R.id.PagePreview_RlScreenButton);
		mrlscreen1 = (RelativeLayout) findViewById(R.id.PagePreview_RlScreen1Button);
		mrlCarCamSysTime = (RelativeLayout) findViewById(R.id.PagePreview_RelativeCarCamSysTimeLayout);
		mrlAudioButton = (RelativeLayout) findViewById(R.id.PagePreview_RlAudioButton);
		mrlMuteButton = (RelativeLayout) findViewById(R.id.PagePreview_RlMuteButton);
		// The screen size in pixels is taken from the default display and handed to the
		// single-camera view for scaling.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		if (bH264Path) {
			itemCamerView = new ItemCamerView(mCamerView, mSmartphoneApplication, screenWidth, screenHeight);
		} else {
			itemCamerView = new ItemCamerView(mCamerView, mSmartphoneApplication, screenWidth, screenHeight);
		}
		// Progress bars and tiles get transparent and black backgrounds respectively, so empty
		// cells show black rather than layout artwork.
		mProgressBar.setBackgroundColor(Color.TRANSPARENT);
		mProgressBar4in1_1.setBackgroundColor(Color.TRANSPARENT);
		mProgressBar4in1_2.setBackgroundColor(Color.TRANSPARENT);
		mProgressBar4in1_3.setBackgroundColor(Color.TRANSPARENT);
		mProgressBar4in1_4.setBackgroundColor(Color.TRANSPARENT);
		// Only the single-camera progress bar is handed to itemCamerView. The per-cell bars are
		// driven elsewhere.
		itemCamerView.setLoadingProgressBar(mProgressBar);
		mCamerView.setScaleType(ImageView.ScaleType.CENTER);
		mCamerView.setBackgroundColor(Color.BLACK);
		mCamerView4in1[0].setScaleType(ImageView.ScaleType.CENTER);
		mCamerView4in1[1].setScaleType(ImageView.ScaleType.CENTER);
		mCamerView4in1[2].setScaleType(ImageView.ScaleType.CENTER);
		mCamerView4in1[3].setScaleType(ImageView.ScaleType.CENTER);
		mCamerView4in1[0].setBackgroundColor(Color.BLACK);
		mCamerView4in1[1].setBackgroundColor(Color.BLACK);
		mCamerView4in1[2].setBackgroundColor(Color.BLACK);
		mCamerView4in1[3].setBackgroundColor(Color.BLACK);
		mZoomTButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any pending remote command is cancelled first, so zoom requests do not queue
				// behind an older one.
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				isZoomTLongClick = false;
				// A tap does nothing at the zoom limit; the W button checks against minZoom (1.0)
				// instead.
				if (maxCamerZoom != cameraZoom) {
					mAction = Constants.RemoteControlAction.ZOOM_IN;
					remoteControl(mAction);
				}
			}
		});
		mZoomTButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				isZoomTLongClick = true;
				if (maxCamerZoom != cameraZoom) {
					// A long press starts a repeating task 3 every 350 ms. zoomType -1 selects
					// this direction, and releasing the button ends the repetition.
					longTimer = new Timer();
					zoomType = -1;
					setTimerTask(3, 350);
				}
				return true;
			}
		});
		mZoomTButton.setRealseListener(new ItemButton.OnRealseListener() {
			@Override
			public void onRealseListener() {
				// Release only cancels the timer when the press was a long click, so a plain tap's
				// release leaves any timer untouched.
				if (isZoomTLongClick && longTimer != null) {
					longTimer.cancel();
				}
			}
		});
		mZoomWButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				isZoomWLongClick = false;
				if (minZoom != cameraZoom) {
					mAction = Constants.RemoteControlAction.ZOOM_OUT;
					remoteControl(mAction);
				}
			}
		});
		mZoomWButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				isZoomWLongClick = true;
				if (minZoom != cameraZoom) {
					longTimer = new Timer();
					// zoomType 1 is the opposite direction to the T button's -1 and shares the
					// same task 3.
					zoomType = 1;
					setTimerTask(3, 350);
				}
				return true;
			}
		});
		mZoomWButton.setRealseListener(new ItemButton.OnRealseListener() {
			@Override
			public void onRealseListener() {
				if (isZoomWLongClick && longTimer != null) {
					longTimer.cancel();
				}
			}
		});
		mRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				// ignoreCameraStatu is raised before every user command so that the periodic
				// status poll does not overwrite the pending UI state.
				ignoreCameraStatu = true;
				// mVideoStatu 0 sends VIDEO_START and 1 sends VIDEO_STOP. All controls are
				// disabled until the command's result re-enables them.
				if (mVideoStatu == 0) {
					isClickVideo = true;
					isPressVideo = true;
					mCameraButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					// On U30R and R30, the mute button is also reset to its default artwork while
					// recording is being toggled.
					if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
						mMuteButton.setEnabled(false);
						mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
					}
					mAction = Constants.RemoteControlAction.VIDEO_START;
				} else if (mVideoStatu == 1) {
					isClickVideoStop = true;
					isPressVideoStop = true;
					mCameraButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					// Stopping shows the progress bar because the camera needs time to finish the
					// file.
					mProgressBar.setVisibility(View.VISIBLE);
					mAction = Constants.RemoteControlAction.VIDEO_STOP;
				}
				remoteControl(mAction);
			}
		});
		mCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				ignoreCameraStatu = true;
				isClickCamera = true;
				startCamera = true;
				mCameraButton.setEnabled(false);
				mZoomTButton.setEnabled(false);
				mZoomWButton.setEnabled(false);
				mRecButton.setEnabled(false);
				mRecordButton.setEnabled(false);
				mReversionButton.setEnabled(false);
				mAudioButton.setEnabled(false);
				mMuteButton.setEnabled(false);
				mScreenButton.setEnabled(false);
				// Taking a photo treats the video state as stopped.
				mVideoStatu = 0;
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					mMuteButton.setEnabled(false);
					mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
				}

				mAction = Constants.RemoteControlAction.PHOTO;
				remoteControl(mAction);
			}
		});
		mRecButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				ignoreCameraStatu = true;
				// Loop recording follows the same 0/1 state pattern as video recording, with
				// LOOP_ON and LOOP_OFF.
				if (mLoopRecStatu == 0) {
					isClickLoopRec = true;
					isPressLoop = true;
					mCameraButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
						mMuteButton.setEnabled(false);
						mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
					}
					mAction = Constants.RemoteControlAction.LOOP_ON;
				} else if (mLoopRecStatu == 1) {
					isClickLoopRecStop = true;
					isPressLoopStop = true;
					mCameraButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					// Unlike the loop-start branch, stopping a loop leaves the mute button's
					// enabled state as it is.
					mScreenButton.setEnabled(false);
					mProgressBar.setVisibility(View.VISIBLE);
					mAction = Constants.RemoteControlAction.LOOP_OFF;
				}
				remoteControl(mAction);
			}
		});
		mReversionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("ModaLog", "mReversionButton isChecked=" + mReversionButton.isChecked());
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				// The toggle's new checked state decides the command, INVERTER_ON or INVERTER_OFF,
				// so the button reflects the request before the camera confirms it.
				if (mReversionButton.isChecked()) {
					isPressInvert = true;
					isPressInvertStop = false;
					mAction = Constants.RemoteControlAction.INVERTER_ON;
					mCameraButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
				} else {
					isPressInvert = false;
					isPressInvertStop = true;
					mAction = Constants.RemoteControlAction.INVERTER_OFF;
					mCameraButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
				}
				remoteControl(mAction);
			}
		});
		mAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ignoreCameraStatu = true;
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
				// Both audio directions tear down the get, play and post audio tasks first, so
				// only one audio pipeline ever exists at a time.
				if (mAudioStatu == 0) {
					isPressAudio = true;
					isPressAudioStop = false;
					if (mStartTcpAudioGetStream != null) {
						mStartTcpAudioGetStream.quit();
						mStartTcpAudioGetStream.cancel(true);
						mStartTcpAudioGetStream = null;
					}
					if (mStartTcpAudioPlayStream != null) {
						mStartTcpAudioPlayStream.quit();
						mStartTcpAudioPlayStream.cancel(true);
						mStartTcpAudioPlayStream = null;
					}
					if (mStartTcpAudioPost != null) {
						mStartTcpAudioPost.quit();
						mStartTcpAudioPost.cancel(true);
						mStartTcpAudioPost = null;
					}
					// On the H.264 path, local playback through the AudioTrack is stopped and
					// released before audio is switched on.
					if (bH264Path && track != null) {
						try {
							track.stop();
							track = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mCameraButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					mAction = Constants.RemoteControlAction.AUDIO_ON;

				} else if (mAudioStatu == 1) {
					isPressAudio = false;
					isPressAudioStop = true;
					if (mStartTcpAudioGetStream != null) {
						mStartTcpAudioGetStream.quit();
						mStartTcpAudioGetStream.cancel(true);
						mStartTcpAudioGetStream = null;
					}
					if (mStartTcpAudioPlayStream != null) {
						mStartTcpAudioPlayStream.quit();
						mStartTcpAudioPlayStream.cancel(true);
						mStartTcpAudioPlayStream = null;
					}
					if (mStartTcpAudioPost != null) {
						mStartTcpAudioPost.quit();
						mStartTcpAudioPost.cancel(true);
						mStartTcpAudioPost = null;
					}
					mCameraButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					mAction = Constants.RemoteControlAction.AUDIO_OFF;
				}
				remoteControl(mAction);
			}
		});
		mMuteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mute toggles voice recording on the camera through the settings API rather than
				// through remoteControl. The local settings copy is updated only when it has been
				// loaded, but the API call is made in either case.
				if (mMuteStatu == 0) {
					isPressMute = true;
					isPressMuteStop = false;
					if (mStartTcpAudioGetStream != null) {
						mStartTcpAudioGetStream.quit();
						mStartTcpAudioGetStream.cancel(true);
						mStartTcpAudioGetStream = null;
					}
					if (mStartTcpAudioPlayStream != null) {
						mStartTcpAudioPlayStream.quit();
						mStartTcpAudioPlayStream.cancel(true);
						mStartTcpAudioPlayStream = null;
					}
					if (mStartTcpAudioPost != null) {
						mStartTcpAudioPost.quit();
						mStartTcpAudioPost.cancel(true);
						mStartTcpAudioPost = null;
					}
					mCameraButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					if (carCamGenSet != null) {
						carCamGenSet.getCarCamGeneralSetting().setVoiceRecording("ON");
					}
					callSetCarCamVoiceRecordingApi();

				} else if (mMuteStatu == 1) {
					isPressMute = false;
					isPressMuteStop = true;
					if (mStartTcpAudioGetStream != null) {
						mStartTcpAudioGetStream.quit();
						mStartTcpAudioGetStream.cancel(true);
						mStartTcpAudioGetStream = null;
					}
					if (mStartTcpAudioPlayStream != null) {
						mStartTcpAudioPlayStream.quit();
						mStartTcpAudioPlayStream.cancel(true);
						mStartTcpAudioPlayStream = null;
					}
					if (mStartTcpAudioPost != null) {
						mStartTcpAudioPost.quit();
						mStartTcpAudioPost.cancel(true);
						mStartTcpAudioPost = null;
					}
					mCameraButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mReversionButton.setEnabled(false);
					mMuteButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					if (carCamGenSet != null) {
						carCamGenSet.getCarCamGeneralSetting().setVoiceRecording("OFF");
					}
					callSetCarCamVoiceRecordingApi();
				}
			}
		});
		mMuteButtonR40.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked means muted: the AudioTrack is stopped and dropped.
				if (mMuteButtonR40.isChecked()) {
					if (track != null) {
						try {
							track.stop();
							track = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Unchecked rebuilds a 48000 Hz 16-bit PCM stream track with the minimum
					// buffer for the channel count the stream reports.
					if (nStreamingAudioChannels == 1)
						track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
								AudioFormat.CHANNEL_OUT_MONO,
								AudioFormat.ENCODING_PCM_16BIT,
								AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
								AudioTrack.MODE_STREAM);
					else if (nStreamingAudioChannels == 2)
						track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
								AudioFormat.CHANNEL_OUT_STEREO,
								AudioFormat.ENCODING_PCM_16BIT,
								AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
								AudioTrack.MODE_STREAM);
					track.play();
				}
			}
		});
		mScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This flag blocks tile taps while the quad view is still loading. It is set to
				// true here.
				mScreenButton_ProgressbBarFlag = true;
				bFromPreviewflag = false;
				Log.i("ModaLog", "Debuglog: mScreenButton mCameraList=" + String.valueOf(mCameraList) + " mCameraList.size()=" + mCameraList.size());
				Log.i("ModaLog", "Debuglog: mScreenButton mCfgCameraList=" + String.valueOf(mCfgCameraList) + " mCfgCameraList.size=" + mCfgCameraList.size());
				Log.i("ModaLog", "Debuglog: mScreenButton mCameraList4in1Status=" + String.valueOf(mCameraList4in1Status) + " mCameraList4in1Status.size=" + mCameraList4in1Status.size());
				// On U30R and R30, the periodic car-camera clock update (task 12) is stopped and
				// its display hidden while in quad view.
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					if (carCamSystimer != null) {
						carCamSystimer.cancel();
						carCamSystimer = null;
					}
					mrlCarCamSysTime.setVisibility(View.GONE);
				}

				// Status polling and every single-camera stream or audio task are stopped before
				// the quad view starts. That leaves exactly one consumer of each camera
				// connection.
				if (cameraStatusTimer != null) {
					cameraStatusTimer.cancel();
					cameraStatusTimer = null;
				}
				if (mCameraStatusTask != null) {
					mCameraStatusTask.cancel(true);
					mCameraStatusTask = null;
				}
				if (mStartTcpStream != null) {
					mStartTcpStream.quit();
					mStartTcpStream.cancel(true);
					mStartTcpStream = null;
				}
				if (mStartTcpAudioGetStream != null) {
					mStartTcpAudioGetStream.quit();
					mStartTcpAudioGetStream.cancel(true);
					mStartTcpAudioGetStream = null;
				}
				if (mStartTcpAudioPlayStream != null) {
					mStartTcpAudioPlayStream.quit();
					mStartTcpAudioPlayStream.cancel(true);
					mStartTcpAudioPlayStream = null;
				}
				if (mStartTcpAudioPost != null) {
					mStartTcpAudioPost.quit();
					mStartTcpAudioPost.cancel(true);
					mStartTcpAudioPost = null;
				}
				// H.264 teardown runs in this order: the packet sink is detached, RTP is stopped,
				// the RTSP socket is closed, then the decoder task is quit. After that, the camera
				// is asked to switch back to the WQVGA JPEG stream the grid uses.
				if (bH264Path) {
					itemCamerView.setDatagramPacket(null);
					stopRTP();
					mCameraService.closeRTSPSocket();
					if (mStartH264Stream != null) {
						mStartH264Stream.quit();
						mStartH264Stream.cancel(true);
						mStartH264Stream = null;
					}
					if (track != null) {
						try {
							track.stop();
							track = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					isStreamChangeflag = false;
					mAction = Constants.RemoteControlAction.STREAM_CHANGE;
					remoteControl(mAction, "<STREAM>HTTP_JPEG_WQVGA</STREAM>");
				} else {
					// On the non-H.264 path, no stream change is needed; the fixed 500 ms wait
					// stands in for it.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				loadCameraStatu = true;
				b4in1 = true;
				// With only one camera known, all camera and AP lists are cleared and a fresh
				// search is enabled, so the grid can discover the other cameras. Only the slot
				// 2..4 labels are blanked; slot 1 is re-filled below.
				if (mCameraList4in1Status.size() == 1) {
					if (cameraStatus4in1Timer != null) {
						cameraStatus4in1Timer.cancel();
						cameraStatus4in1Timer = null;
					}
					mCameraAPList.clear();
					mCameraAPListTmp.clear();
					mCameraList.clear();
					mCfgCameraList.clear();
					mCameraList4in1Status.clear();
					isFinderWorking = false;
					isApplyRefresh = true;
					isSearch = false;
					mCameraSsidText4in1_2.setText("");
					mCameraSsidText4in1_3.setText("");
					mCameraSsidText4in1_4.setText("");
					mCameraSsidText2in1_2.setText("");
				}
				mCamerNotFound4in1[0].setVisibility(View.INVISIBLE);
				mCamerNotFound4in1[1].setVisibility(View.INVISIBLE);
				mCamerNotFound4in1[2].setVisibility(View.INVISIBLE);
				mCamerNotFound4in1[3].setVisibility(View.INVISIBLE);
				mCamerNotFound4in1flag[0] = false;
				mCamerNotFound4in1flag[1] = false;
				mCamerNotFound4in1flag[2] = false;
				mCamerNotFound4in1flag[3] = false;
				mCamerNotFound4in1tempflag[0] = false;
				mCamerNotFound4in1tempflag[1] = false;
				mCamerNotFound4in1tempflag[2] = false;
				mCamerNotFound4in1tempflag[3] = false;

				mBarPower.setVisibility(View.INVISIBLE);
				mRecordLayout.setVisibility(View.GONE);
				mZoomLayout.setVisibility(View.INVISIBLE);
				// Three or four cameras use the 4in1 grid; zero, one or two use the 2in1 grid.
				if (mCameraList4in1Status.size() != 0 && mCameraList4in1Status.size() != 1 && mCameraList4in1Status.size() != 2) {
					setQuadView4in1Layout();
				} else {
					setQuadView2in1Layout();
				}
				if (!bH264Path) {
					for (int i = 0; i < 4; i++) {
						mCamerView4in1[i].setImageBitmap(null);
					}
					// Task 6 runs every 100 ms for two or more cameras. Otherwise task 14 runs
					// every 2000 ms.
					if (mCameraList4in1Status != null && mCameraList4in1Status.size() != 0 && mCameraList4in1Status.size() != 1) {
						setTimerTask(6, 100);
					} else {
						setTimerTask(14, 2000);
					}
				}
				// The first label comes from the first 4in1 camera when any exists, otherwise from
				// the current single camera.
				if (mCameraList4in1Status != null && mCameraList4in1Status.size() != 0) {
					mCameraSsidText4in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
					mCameraSsidText2in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
				} else {
					mCameraSsidText4in1_1.setText(mCamera.getName());
					mCameraSsidText2in1_1.setText(mCamera.getName());
				}

				mZoomTButton.setEnabled(false);
				mZoomWButton.setEnabled(false);
				mRecordButton.setEnabled(false);
				mCameraButton.setEnabled(false);
				mRecButton.setEnabled(false);
				mReversionButton.setEnabled(false);
				mAudioButton.setEnabled(false);
				mMuteButton.setEnabled(false);
				mMuteButtonR40.setEnabled(false);
				mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
				mllCtrl_4in1.setVisibility(View.GONE);
				mrlscreen.setVisibility(View.VISIBLE);
				mrlscreen1.setVisibility(View.GONE);
				mScreenButton.setEnabled(false);
				setQuadViewNewUISetting();
				// The selected cell is highlighted in whichever grid is being shown, using the
				// same two-camera threshold as the save button artwork.
				if (mCameraList4in1Status.size() <= 2) {
					DisplayCamerView2in1Layout_RL(cur4in1_Sel);
				} else {
					DisplayCamerView4in1Layout_RL(cur4in1_Sel);
				}
			}
		});
		mScreen1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A separate copy is handed over, so later clearing of the static status list does
				// not empty the application's list.
				List<Camera> mQuadViewListTemp = new ArrayList<Camera>();
				for (Camera tempList : mCameraList4in1Status) {
					mQuadViewListTemp.add(tempList);
				}
				mSmartphoneApplication.setQuadViewCameraList(mQuadViewListTemp);
				mSmartphoneApplication.setFromQuadview2Preview(true);

				Log.d("ModaLog", "PreviewQuadviewActivity: mScreen1Button getQuadViewCameraList:" + (mSmartphoneApplication.getQuadViewCameraList()));
				Log.d("ModaLog", "PreviewQuadviewActivity: mScreen1Button getFromQuadview2Preview:" + (mSmartphoneApplication.getFromQuadview2Preview()));

				// The decode path is re-read from the application before deciding which stream to
				// request.
				if (mSmartphoneApplication.getH264Path()) {
					bH264Path = true;
				} else {
					bH264Path = false;
				}

				// The per-cell stream flags are cleared before the tasks are quit, so their loops
				// see the stop request.
				if (mStart2in1TcpStream != null) {
					is2in1TcpStreamFlag = false;
					mStart2in1TcpStream.quit();
					mStart2in1TcpStream.cancel(true);
					mStart2in1TcpStream = null;
				}
				if (mStart4in1TcpStream != null) {
					is4in1TcpStreamFlag = false;
					mStart4in1TcpStream.quit();
					mStart4in1TcpStream.cancel(true);
					mStart4in1TcpStream = null;
				}
				loadCameraStatu4in1 = true;
				if (mScanAPAndRescanTask != null) {
					mScanAPAndRescanTask.quit();
					mScanAPAndRescanTask.cancel(true);
					mScanAPAndRescanTask = null;
				}
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					mrlAudioButton.setVisibility(View.GONE);
					mrlMuteButton.setVisibility(View.VISIBLE);
					mrlCarCamSysTime.setVisibility(View.VISIBLE);
					// Task 12 updates the car-camera clock every 60000 ms in single view on U30R
					// and R30.
					setTimerTask(12, 60000);
				}
				Log.i("ModaLog", "Debuglog: bH264Path=" + bH264Path);
				if (bH264Path) {
					isShowingActivity = true;
					receiveRTPData = false;
					isStreamChangeflag = false;
					mAction = Constants.RemoteControlAction.STREAM_CHANGE;
					// Devices older than ICS request the smaller WQVGA H.264 stream; newer ones
					// request WVGA.
					if (!isICSorHigher)
						remoteControl(mAction, "<STREAM>RTP_H264_WQVGA</STREAM>");
					else
						remoteControl(mAction, "<STREAM>RTP_H264_WVGA</STREAM>");
				}
				// Clearing b4in1 last marks that the activity is now in single-camera mode.
				b4in1 = false;
			}
		});
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCameraremote != null) {
					mCameraremote.cancel(true);
				}
			}
		});
		mCamerView2in1Layout_RL[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick(0, 5000) ignores repeat taps inside a 5000 ms window. This
				// keeps a second tap from starting another switch while the first is connecting.
				if (ButtonUtils.isFastDoubleClick(0, 5000)) {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView2in1Layout_RL[0]  isFastDoubleClick!!");
				} else {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView2in1Layout_RL[0]: mScreenButton_ProgressbBarFlag:" + mScreenButton_ProgressbBarFlag);
					// Taps are ignored while the grid is still loading and while rotate is 1 or 3.
					if (!mScreenButton_ProgressbBarFlag && rotate != 1 && rotate != 3) {
						int tmp = 0;
						// An active quad recording is stopped and saved before switching to one
						// camera.
						if (mSmartphoneApplication.get4in1Record2MobileState()) {
							stopQuadViewRecordingHandle();
						}
						// The cell only opens when a camera is configured at this index and has a
						// non-empty IP in SP_4in1IP.
						if (mCfgCameraList.size() > tmp && !ApiConstant.SP_4in1IP[tmp].equals("")) {
							cur4in1_Sel = tmp;
							// This 2in1 tile highlights through the 4in1 highlight routine, using
							// the same cell index.
							DisplayCamerView4in1Layout_RL(0);
							// When some configured cameras are missing from the status list, the
							// cell index no longer matches a status position. The camera is found
							// by IP instead; the last match wins, and with no match the previous
							// cur4in1_SelTemp is reused.
							if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
								for (int i = 0; i < mCameraList4in1Status.size(); i++) {
									if (mCameraList4in1Status.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
										cur4in1_SelTemp = i;
									}
								}
								// Camera, session key, password, ID and Pn are all switched
								// together, so every later API call targets the same camera.
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_SelTemp));
								mCamer = mSmartphoneApplication.getCamera();
								// Link settings are rebuilt from the chosen camera's IP, HTTP port
								// and RTSP port.
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							} else {
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_Sel));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							}
							Log.d("ModaLog", "PreviewQuadviewActivity mCamerView2in1Layout_RL[0] mCamer:" + String.valueOf(mCamer));
							if (mSmartphoneApplication.getH264Path()) {
								bH264Path = true;
							} else {
								bH264Path = false;
							}
							Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
							// The single-view switch itself is done by reusing the mScreen1Button
							// handler.
							mScreen1Button.performClick();
						}
					}
				}
			}
		});
		mCamerView2in1Layout_RL[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtils.isFastDoubleClick(0, 5000)) {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView2in1Layout_RL[1]  isFastDoubleClick!!");
				} else {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView2in1Layout_RL[1]: mScreenButton_ProgressbBarFlag:" + mScreenButton_ProgressbBarFlag);
					// The second tile also requires more than one camera in the status list.
					if (!mScreenButton_ProgressbBarFlag && mCameraList4in1Status.size() != 1 && rotate != 1 && rotate != 3) {
						int tmp = 1;
						if (mSmartphoneApplication.get4in1Record2MobileState()) {
							stopQuadViewRecordingHandle();
						}
						if (mCfgCameraList.size() > tmp && !ApiConstant.SP_4in1IP[tmp].equals("")) {
							cur4in1_Sel = tmp;
							DisplayCamerView4in1Layout_RL(1);
							if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
								for (int i = 0; i < mCameraList4in1Status.size(); i++) {
									if (mCameraList4in1Status.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
										cur4in1_SelTemp = i;
									}
								}
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_SelTemp));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							} else {
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_Sel));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							}
							Log.d("ModaLog", "PreviewQuadviewActivity mCamerView2in1Layout_RL[1] mCamer:" + String.valueOf(mCamer));
							if (mSmartphoneApplication.getH264Path()) {
								bH264Path = true;
							} else {
								bH264Path = false;
							}
							Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
							mScreen1Button.performClick();
						}
					}
				}
			}
		});
		mCamerView4in1Layout_RL[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtils.isFastDoubleClick(0, 5000)) {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[0]  isFastDoubleClick!!");
				} else {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[0]: mScreenButton_ProgressbBarFlag:" + mScreenButton_ProgressbBarFlag);
					if (!mScreenButton_ProgressbBarFlag && rotate != 1 && rotate != 3) {
						int tmp = 0;
						if (mSmartphoneApplication.get4in1Record2MobileState()) {
							stopQuadViewRecordingHandle();
						}
						if (mCfgCameraList.size() > tmp && !ApiConstant.SP_4in1IP[tmp].equals("")) {
							cur4in1_Sel = tmp;
							DisplayCamerView4in1Layout_RL(0);
							if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
								for (int i = 0; i < mCameraList4in1Status.size(); i++) {
									if (mCameraList4in1Status.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
										cur4in1_SelTemp = i;
									}
								}
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_SelTemp));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							} else {
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_Sel));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							}
							Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[0] mCamer:" + String.valueOf(mCamer));
							if (mSmartphoneApplication.getH264Path()) {
								bH264Path = true;
							} else {
								bH264Path = false;
							}
							Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
							mScreen1Button.performClick();
						}
					}
				}
			}
		});
		mCamerView4in1Layout_RL[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtils.isFastDoubleClick(0, 5000)) {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[1]  isFastDoubleClick!!");
				} else {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[1]: mScreenButton_ProgressbBarFlag:" + mScreenButton_ProgressbBarFlag);
					if (!mScreenButton_ProgressbBarFlag && rotate != 1 && rotate != 3) {
						int tmp = 1;
						if (mSmartphoneApplication.get4in1Record2MobileState()) {
							stopQuadViewRecordingHandle();
						}
						if (mCfgCameraList.size() > tmp && !ApiConstant.SP_4in1IP[tmp].equals("")) {
							cur4in1_Sel = tmp;
							DisplayCamerView4in1Layout_RL(1);
							if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
								for (int i = 0; i < mCameraList4in1Status.size(); i++) {
									if (mCameraList4in1Status.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
										cur4in1_SelTemp = i;
									}
								}
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_SelTemp));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							} else {
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_Sel));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							}
							Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[1] mCamer:" + String.valueOf(mCamer));
							if (mSmartphoneApplication.getH264Path()) {
								bH264Path = true;
							} else {
								bH264Path = false;
							}
							Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
							mScreen1Button.performClick();
						}
					}
				}
			}
		});
		mCamerView4in1Layout_RL[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtils.isFastDoubleClick(0, 5000)) {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[2]  isFastDoubleClick!!");
				} else {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[2]: mScreenButton_ProgressbBarFlag:" + mScreenButton_ProgressbBarFlag);
					// Cells 3 and 4 only respond when the status list actually holds that many
					// cameras.
					if (!mScreenButton_ProgressbBarFlag && mCameraList4in1Status.size() > 2 && rotate != 1 && rotate != 3) {
						int tmp = 2;
						if (mSmartphoneApplication.get4in1Record2MobileState()) {
							stopQuadViewRecordingHandle();
						}
						if (mCfgCameraList.size() > tmp && !ApiConstant.SP_4in1IP[tmp].equals("")) {
							cur4in1_Sel = tmp;
							DisplayCamerView4in1Layout_RL(2);
							if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
								for (int i = 0; i < mCameraList4in1Status.size(); i++) {
									if (mCameraList4in1Status.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
										cur4in1_SelTemp = i;
									}
								}
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_SelTemp));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							} else {
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_Sel));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							}
							Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[2] mCamer:" + String.valueOf(mCamer));
							if (mSmartphoneApplication.getH264Path()) {
								bH264Path = true;
							} else {
								bH264Path = false;
							}
							Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
							mScreen1Button.performClick();
						}
					}
				}
			}
		});
		mCamerView4in1Layout_RL[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonUtils.isFastDoubleClick(0, 5000)) {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[3]  isFastDoubleClick!!");
				} else {
					Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[3]: mScreenButton_ProgressbBarFlag:" + mScreenButton_ProgressbBarFlag);
					if (!mScreenButton_ProgressbBarFlag && mCameraList4in1Status.size() > 3 && rotate != 1 && rotate != 3) {
						int tmp = 3;
						if (mSmartphoneApplication.get4in1Record2MobileState()) {
							stopQuadViewRecordingHandle();
						}
						if (mCfgCameraList.size() > tmp && !ApiConstant.SP_4in1IP[tmp].equals("")) {
							cur4in1_Sel = tmp;
							DisplayCamerView4in1Layout_RL(3);
							if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
								for (int i = 0; i < mCameraList4in1Status.size(); i++) {
									if (mCameraList4in1Status.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
										cur4in1_SelTemp = i;
									}
								}
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_SelTemp));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							} else {
								mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
								mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
								mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
								mSmartphoneApplication.setPn(mSmartphoneApplication.getPn4in1(cur4in1_Sel));
								mCamer = mSmartphoneApplication.getCamera();
								ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
							}
							Log.d("ModaLog", "PreviewQuadviewActivity mCamerView4in1Layout_RL[3] mCamer:" + String.valueOf(mCamer));
							if (mSmartphoneApplication.getH264Path()) {
								bH264Path = true;
							} else {
								bH264Path = false;
							}
							Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
							mScreen1Button.performClick();
						}
					}
				}
			}
		});
		// The AP lists are instance lists and start empty on every setUpView call, unlike the
		// static camera lists that follow.
		mCameraAPList = new ArrayList<CameraAP>();
		mCameraAPListTmp = new ArrayList<CameraAP>();
		if (mCfgCameraList == null) {
			mCfgCameraList = new ArrayList<Camera>();
		}
		if (mCameraList == null) {
			mCameraList = new ArrayList<Camera>();
		}
		if (mCameraList4in1Status == null) {
			mCameraList4in1Status = new ArrayList<Camera>();
		}
	}
}

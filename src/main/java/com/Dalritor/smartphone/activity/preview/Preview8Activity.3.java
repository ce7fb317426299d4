package com.Dalritor.smartphone.activity.preview;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.item.ItemButton;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.pojo.RemoteControlResponse;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.util.MemoryStatus;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.TouchEventProcess;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class Preview8Activity extends SmartphoneActivity implements Runnable,
        RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback {

    /**
     * Zoom state shared by all instances: a scale of 1.0 and a center of 0.5, 0.5 mean the view is
     * unzoomed and centered.
     */
    static float zFactor = 1.0f;
    static float centerX = 0.5f;
    static float centerY = 0.5f;
    // APPLICATION
    private SmartphoneApplication mSmartphoneApplication;

    // CamerView
    private ImageView mCamerView;
    private SurfaceView mCamerSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private RelativeLayout[] mCamerView4in1Layout_RL;
    private boolean isZoomTLongClick;
    private boolean isZoomWLongClick;
    private float maxCamerZoom; // maximum zoom level
    private static float minZoom;
    private float cameraZoom; // current camera zoom level
    private Timer longTimer;
    private PhoneMainActivity mPhoneMainActivity;
    private Camera mCamer;
    private ItemCamerView itemCamerView;
    private LinearLayout mCamerViewParentLayout;
    private RelativeLayout mCamerViewLayout;
    private LinearLayout mCamerView4in1Layout;
    private Button mRecButton;
    private Button mRecordButton;
    private Button mCameraButton;
    private ToggleButton mReversionButton;
    private Button mAudioButton;
    private Button mMuteButton;
    private ToggleButton mMuteButtonR40;
    private ToggleButton mRecordSaveVideoButton;
    private Button mScreenButton;
    private Button mRefreshButton;
    private Button mScreen1Button;
    private RelativeLayout mrlscreen;
    private RelativeLayout mrlAudioButton;
    private RelativeLayout mrlMuteButton;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBar4in1_1;
    private ProgressBar mProgressBar4in1_2;
    private ProgressBar mProgressBar4in1_3;
    private ProgressBar mProgressBar4in1_4;
    private ImageView mBarRecordLight;
    private ImageView mBarMode;
    private ImageView mBarMotion;
    private ImageView mBarRecordMode;
    private TextView mBarZoomText;
    private ImageView mBarGPS;
    private ImageView mBarMute;
    private TextView mBarRecordingTime;
    private ImageView mBarWifi;
    private TextView mBarPower;
    private TextView mVideoRevolutionText;
    private ItemButton mZoomTButton;
    private ItemButton mZoomWButton;
    private int screenHeight;
    private Constants.RemoteControlAction mAction;
    private boolean isClickCamera;
    private boolean isClickVideo;
    private boolean isClickVideoStop;
    private boolean isClickLoopRec;
    private boolean isClickLoopRecStop;
    private boolean isPressVideo;
    private boolean isPressVideoStop;
    private boolean isPressLoop;
    private boolean isPressLoopStop;
    private boolean isPressMute;
    private boolean isPressMuteStop;
    private boolean isPressInvert;
    private boolean isPressInvertStop;
    private boolean isPressAudio;
    private boolean isPressAudioStop;
    private boolean isFirst;
    private SmartPhoneAsyncTask<Void, Void, RemoteControlResponse> mCameraremote;
    private LinearLayout mCamViewLL;
    private SmartPhoneAsyncTask<Void, Integer, Void> mStart4in1TcpStream;
    private SmartPhoneAsyncTask<Void, Void, Object> mScanAPAndRescanTask;
    private static List<Camera> mCameraList, mCameraList4in1Status;// 4in1 camera status
    private static List<Camera> mCfgCameraList; // 4in1 configured cameras
    private List<CameraAP> mCameraAPList;
    private List<CameraAP> mCameraAPListTmp;
    private LinearLayout mCamerView4in1ParentLayout;
    private RelativeLayout mCamer4in1SsidLayout1;
    private RelativeLayout mCamer4in1SsidLayout2;
    private LinearLayout mllCtrl;
    private LinearLayout mllCtrl_4in1;
    private LinearLayout mllCtrl_Cxx;
    private RelativeLayout mRecordLayout;
    private TextView mCameraSsidText;
    private TextView mCameraSsidText4in1_1;
    private TextView mCameraSsidText4in1_2;
    private TextView mCameraSsidText4in1_3;
    private TextView mCameraSsidText4in1_4;
    private static int cur4in1_Sel;
    private static int cur4in1_SelTemp;
    private LinearLayout mllQuadView;
    private TextView carCamSysTime;
    private CarCamcorderGeneralSetting carCamGenSet;
    private RelativeLayout mrlCarCamSysTime;
    // / Video related
    static int VBufPutIndex = 0;
    static int VBufPlayIndex = 0;
    // / Audio related
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
    AudioTrack g_track;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;
    private static boolean mScreenButton_ProgressbBarFlag;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;

    private String SAVEFILE_PATH;
    private boolean isShowingActivity;
    private Timer cameraRecord2PhoneTimer, cameraStatusTimer;
    private static CecFFMPEG ntilCodec;

    static boolean is4in1TcpStreamFlag;

    private static boolean bH264Path;

    private boolean ignoreCameraStatu;

    private LinearLayout mZoomLayout;

    /**
     * Marks the selected tile out of the four. Index cur must be between 0 and 3.
     */
    private void DisplayCamerView4in1Layout_RL(int cur) {
        for (int i = 0; i < 4; i++)
            mCamerView4in1Layout_RL[i]
                    .setBackgroundColor(getResources().getColor(
                            R.color.rect_unselected));

        mCamerView4in1Layout_RL[cur].setBackgroundColor(getResources()
                .getColor(R.color.rect_selected));
    }

    @SuppressWarnings("deprecation")
    private void setUpView() {

        setContentView(R.layout.page_preview_8);
        zoomType = 0;

        mCamerView = (ImageView) this.findViewById(R.id.PagePreview_CamerView);

        // Touch Addition
        touchEventProcess = new TouchEventProcess();
        mCamerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchEventProcess.process(v, event, rotate);
                return true;
            }
        });
        // On ICS or higher the SurfaceView shows the picture, otherwise the ImageView
        mCamerSurfaceView = (SurfaceView) this
                .findViewById(R.id.PagePreview_CamerSurfaceView);
        // On ICS or higher the SurfaceView draws the picture and the ImageView is hidden. Below
        // ICS only the ImageView is used.
        if (isICSorHigher) {
            mCamerView.setVisibility(View.INVISIBLE);
            mCamerSurfaceView.setVisibility(View.VISIBLE);
            // Touch handling for the SurfaceView
            touchEventProcess = new TouchEventProcess();
            mCamerSurfaceView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    touchEventProcess.process(v, event, rotate);

                    // Pinch zoom is given to the decoder as a scale rate. The new center point is
                    // normalized to the view size, so 0.5 means the middle.
                    zFactor = touchEventProcess.getScaleRate(); // zoom factor
                    centerX = touchEventProcess.getNewCenterPoint().x
                            / v.getWidth();
                    centerY = touchEventProcess.getNewCenterPoint().y
                            / v.getHeight();
                    // The codec may still be null before it is created. Until then, zoom changes
                    // are only stored in the static fields.
                    if (ntilCodec != null)
                        ntilCodec.CFFMPEGSetZoom(zFactor, centerX, centerY);
                    Log.d("dh", "centerX:" + centerX + ",centerY:" + centerY
                            + ",zFactor:" + zFactor);
                    return true;
                }
            });

        } else {
            mCamerView.setVisibility(View.VISIBLE);
            mCamerSurfaceView.setVisibility(View.GONE);
        }
        // The holder callback is registered on both paths, even when the SurfaceView is gone.
        mSurfaceHolder = mCamerSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        mCamerView4in1[0] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerView4in1_1);
        mCamerView4in1[1] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerView4in1_2);
        mCamerView4in1[2] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerView4in1_3);
        mCamerView4in1[3] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerView4in1_4);
        mCamerNotFound4in1[0] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerNotFound4in1_1);
        mCamerNotFound4in1[1] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerNotFound4in1_2);
        mCamerNotFound4in1[2] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerNotFound4in1_3);
        mCamerNotFound4in1[3] = (ImageView) this
                .findViewById(R.id.PagePreview_CamerNotFound4in1_4);
        mRecordLayout = (RelativeLayout) this
                .findViewById(R.id.PagePreview_RelativeRecorderLayout);
        mVideoRevolutionText = (TextView) this
                .findViewById(R.id.PagePreview_VideoRevolution);
        mZoomLayout = (LinearLayout) this.findViewById(R.id.PagePreview_ZoomLayout);

        mCamViewLL = (LinearLayout) findViewById(R.id.ll_CamView);
        ViewTreeObserver vto = mCamViewLL.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Removes this listener first so it runs only once, on the first layout
                        // pass. Changing the layout params below triggers another layout, and
                        // without the removal that would call this listener again.
                        mCamViewLL.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        mCamViewLL.getMeasuredWidth();
                        mCamViewLL.getMeasuredHeight();
                        int w=432;
                        int h=240;
                        LinearLayout.LayoutParams Param = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
                        // Sets the height so the view keeps a 432:240 frame inside a 2 px border
                        // on each side. For example, a width of 724 gives (724-4)*240/432+4 = 404.
                        Param.height=(mCamViewLL.getWidth()-4)* h /w+4;// keep the aspect ratio
                        Log.i("ModaLog","w:"+w+", h:"+h+", W:"+mCamViewLL.getWidth()+", H:"+Param.height);
                        // Other code can read camViewHeight and camViewWidth only after this first
                        // layout has run. Before that they still hold their earlier values.
                        camViewHeight = Param.height;
                        camViewWidth = mCamViewLL.getWidth();
                        mCamViewLL.setLayoutParams(Param);
                    }
                });

        mCamerViewParentLayout = (LinearLayout) this
                .findViewById(R.id.PagePreview_CamerViewParentLayout);
        mCamerView4in1ParentLayout = (LinearLayout) this
                .findViewById(R.id.PagePreview_CamerView4in1ParentLayout);
        mCamerViewLayout = (RelativeLayout) this
                .findViewById(R.id.PagePreview_CamerViewLayout);
        mCamerView4in1Layout = (LinearLayout) this
                .findViewById(R.id.PagePreview_CamerView4in1Layout);
        mCamer4in1SsidLayout1 = (RelativeLayout) this
                .findViewById(R.id.PagePreview_RelativeSsidLayout1);
        mCamer4in1SsidLayout2 = (RelativeLayout) this
                .findViewById(R.id.PagePreview_RelativeSsidLayout2);

        mCamerView4in1Layout_RL[0] = (RelativeLayout) this
                .findViewById(R.id.PagePreview_CamerView4in1Layout_1);
        mCamerView4in1Layout_RL[1] = (RelativeLayout) this
                .findViewById(R.id.PagePreview_CamerView4in1Layout_2);
        mCamerView4in1Layout_RL[2] = (RelativeLayout) this
                .findViewById(R.id.PagePreview_CamerView4in1Layout_3);
        mCamerView4in1Layout_RL[3] = (RelativeLayout) this
                .findViewById(R.id.PagePreview_CamerView4in1Layout_4);

        mBarRecordLight = (ImageView) this
                .findViewById(R.id.PagePreview_BarRecorder_Light);
        mBarMode = (ImageView) this.findViewById(R.id.PagePreview_BarMode);
        mBarGPS = (ImageView) this.findViewById(R.id.PagePreview_BarGPS);
        mBarMute = (ImageView) this.findViewById(R.id.PagePreview_BarMute);
        mBarMotion = (ImageView) this
                .findViewById(R.id.PagePreview_BarMotionDetect);
        mBarRecordMode = (ImageView) this.findViewById(R.id.PagePreview_Mode);
        mBarZoomText = (TextView) this
                .findViewById(R.id.PagePreview_BarZoomText);
        mBarRecordingTime = (TextView) this
                .findViewById(R.id.PagePreview_BarRecorder_Time);
        mBarWifi = (ImageView) this.findViewById(R.id.PagePreview_BarWifi);
        mBarPower = (TextView) this.findViewById(R.id.PagePreview_BarPower);
        mCameraSsidText = (TextView) this.findViewById(R.id.PagePreview_U2_Ssid);
        mCameraSsidText4in1_1 = (TextView) this
                .findViewById(R.id.PagePreview_U2_Ssid1);
        mCameraSsidText4in1_2 = (TextView) this
                .findViewById(R.id.PagePreview_U2_Ssid2);
        mCameraSsidText4in1_3 = (TextView) this
                .findViewById(R.id.PagePreview_U2_Ssid3);
        mCameraSsidText4in1_4 = (TextView) this
                .findViewById(R.id.PagePreview_U2_Ssid4);
        carCamSysTime = (TextView) this
                .findViewById(R.id.PagePreview_CarCamSysTime);
        // / Start

        if (mSmartphoneApplication.getModel().equals("U30")
                || mSmartphoneApplication.getModel().equals("U30R")
                || mSmartphoneApplication.getModel().equals("R30")
                || mSmartphoneApplication.getModel().equals("U40")) {
            mZoomTButton = (ItemButton) this
                    .findViewById(R.id.PagePreview_Zoom_TButton);
            mZoomWButton = (ItemButton) this
                    .findViewById(R.id.PagePreview_Zoom_WButton);
            mRecordButton = (Button) this
                    .findViewById(R.id.PagePreview_CameraRecordButton);
            mCameraButton = (Button) this
                    .findViewById(R.id.PagePreview_CameraButton);
            mReversionButton = (ToggleButton) this
                    .findViewById(R.id.PagePreview_ReversionButton);
            mAudioButton = (Button) this
                    .findViewById(R.id.PagePreview_AudioButton);
            mMuteButton = (Button) this
                    .findViewById(R.id.PagePreview_MuteButton);
            mRecordSaveVideoButton = (ToggleButton) this
                    .findViewById(R.id.PagePreview_RecordSave2MobileButton);
        } else if (mSmartphoneApplication.getModel().equals("C120")
                || mSmartphoneApplication.getModel().equals("C200")) {
            mZoomTButton = (ItemButton) this
                    .findViewById(R.id.PagePreview_Zoom_TButton_Cxx);
            mZoomWButton = (ItemButton) this
                    .findViewById(R.id.PagePreview_Zoom_WButton_Cxx);
            mRecordButton = (Button) this
                    .findViewById(R.id.PagePreview_RecordButton_Cxx);
            mCameraButton = (Button) this
                    .findViewById(R.id.PagePreview_CameraButton_Cxx);
            mReversionButton = (ToggleButton) this
                    .findViewById(R.id.PagePreview_ReversionButton_Cxx);
            mAudioButton = (Button) this
                    .findViewById(R.id.PagePreview_AudioButton_Cxx);
            mMuteButton = (Button) this
                    .findViewById(R.id.PagePreview_MuteButton);
        } else {
            mZoomTButton = (ItemButton) this
                    .findViewById(R.id.PagePreview_Zoom_TButton);
            mZoomWButton = (ItemButton) this
                    .findViewById(R.id.PagePreview_Zoom_WButton);
            mRecordButton = (Button) this
                    .findViewById(R.id.PagePreview_CameraRecordButton);
            mCameraButton = (Button) this
                    .findViewById(R.id.PagePreview_CameraButton);
            mReversionButton = (ToggleButton) this
                    .findViewById(R.id.PagePreview_ReversionButton);
            mAudioButton = (Button) this
                    .findViewById(R.id.PagePreview_AudioButton);
            mMuteButton = (Button) this
                    .findViewById(R.id.PagePreview_MuteButton);
            mMuteButtonR40 = (ToggleButton) this
                    .findViewById(R.id.PagePreview_MuteButton_r40);
            mRecordSaveVideoButton = (ToggleButton) this
                    .findViewById(R.id.PagePreview_RecordSave2MobileButton);
        }
        mRecButton = (Button) this.findViewById(R.id.PagePreview_RecButton);
        mScreenButton = (Button) this.findViewById(R.id.PagePreview_ScreenButton);
        mProgressBar = (ProgressBar) this
                .findViewById(R.id.PagePreview_CamerLoadingProgressBar);
        mProgressBar4in1_1 = (ProgressBar) this
                .findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_1);
        mProgressBar4in1_2 = (ProgressBar) this
                .findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_2);
        mProgressBar4in1_3 = (ProgressBar) this
                .findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_3);
        mProgressBar4in1_4 = (ProgressBar) this
                .findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_4);
        mllCtrl = (LinearLayout) findViewById(R.id.ll_CTRL);
        mllCtrl_4in1 = (LinearLayout) findViewById(R.id.ll_CTRL_4in1);
        mllCtrl_Cxx = (LinearLayout) findViewById(R.id.ll_CTRL_CXX);
        mllQuadView = (LinearLayout) findViewById(R.id.PagePreview_QuadView_LL);
        mRefreshButton = (Button) this.findViewById(R.id.PagePreview_RefreshButton);
        mScreen1Button = (Button) this.findViewById(R.id.PagePreview_Screen1Button);
        mrlscreen = (RelativeLayout) this.findViewById(R.id.PagePreview_RlScreenButton);
        mrlscreen1 = (RelativeLayout) this.findViewById(R.id.PagePreview_RlScreen1Button);
        mrlCarCamSysTime = (RelativeLayout) this.findViewById(R.id.PagePreview_RelativeCarCamSysTimeLayout);
        mrlAudioButton = (RelativeLayout) this.findViewById(R.id.PagePreview_RlAudioButton);
        mrlMuteButton = (RelativeLayout) this.findViewById(R.id.PagePreview_RlMuteButton);
        // / Stop
        mBarMode.setVisibility(View.VISIBLE);
        mBarGPS.setVisibility(View.GONE);
        mBarMute.setVisibility(View.GONE);
        mBarMotion.setVisibility(View.GONE);
        mBarRecordLight.setVisibility(View.INVISIBLE);
        mBarPower.setVisibility(View.INVISIBLE);
        mBarRecordingTime.setVisibility(View.VISIBLE);
        WindowManager mWmManager = getWindowManager();
        Display display = mWmManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // With the H264 path, the view is given the shared codec so it can render decoded frames.
        if (bH264Path) {
            itemCamerView = new ItemCamerView(mCamerView, mSmartphoneApplication,
                    screenWidth, screenHeight, ntilCodec);
        } else {
            itemCamerView = new ItemCamerView(mCamerView, mSmartphoneApplication,
                    screenWidth, screenHeight);
        }
        mProgressBar.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar4in1_1.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar4in1_2.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar4in1_3.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar4in1_4.setBackgroundColor(Color.TRANSPARENT);
        itemCamerView.setLoadingProgressBar(mProgressBar);
        // Black background for the camera views
        mCamerView.setBackgroundColor(Color.BLACK);
        mCamerView4in1[0].setScaleType(ImageView.ScaleType.CENTER);
        mCamerView4in1[1].setScaleType(ImageView.ScaleType.CENTER);
        mCamerView4in1[2].setScaleType(ImageView.ScaleType.CENTER);
        mCamerView4in1[3].setScaleType(ImageView.ScaleType.CENTER);
        mCamerView4in1[0].setBackgroundColor(Color.BLACK);
        mCamerView4in1[1].setBackgroundColor(Color.BLACK);
        mCamerView4in1[2].setBackgroundColor(Color.BLACK);
        mCamerView4in1[3].setBackgroundColor(Color.BLACK);
        // / Start
        // / Action of ZoomTButton
        mZoomTButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A pending remote request is cancelled before a new one is sent, so only the
                // latest action runs.
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                isZoomTLongClick = false;
                // No zoom-in command is sent when the camera is already at its maximum zoom.
                if (maxCamerZoom != cameraZoom) {
                    mAction = Constants.RemoteControlAction.ZOOM_IN;
                    remoteControl(mAction);
                }
            }
        });
        // / Action of ZoomTButton
        mZoomTButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                isZoomTLongClick = true;
                if (maxCamerZoom != cameraZoom) {
                    // Each long press creates a new Timer. Task 3 repeats every 350 ms, and
                    // zoomType -1 means zoom in, until the button is released.
                    longTimer = new Timer();
                    zoomType = -1;
                    setTimerTask(3, 350);
                }

                return true;
            }
        });
        mZoomTButton
                .setRealseListener(new ItemButton.OnRealseListener() {

                    @Override
                    public void onRealseListener() {
                        // The timer is cancelled only after a long press. A short tap never starts
                        // one.
                        if (isZoomTLongClick && longTimer != null) {
                            longTimer.cancel();
                        }
                    }
                });
        // / Action of ZoomWButton
        mZoomWButton.setOnClickListener(new OnClickListener() {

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
        // / Action of ZoomWButton
        mZoomWButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                isZoomWLongClick = true;
                if (minZoom != cameraZoom) {
                    longTimer = new Timer();
                    // zoomType 1 means zoom out for the repeating task 3.
                    zoomType = 1;
                    setTimerTask(3, 350);
                }

                return true;
            }
        });
        mZoomWButton
                .setRealseListener(new ItemButton.OnRealseListener() {

                    @Override
                    public void onRealseListener() {
                        if (isZoomWLongClick && longTimer != null)
                            longTimer.cancel();
                    }
                });
        // / Action of mRecordButton
        mRecordButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                // Set before the remote call, so periodic camera status updates do not overwrite
                // the button state while the command is still pending.
                ignoreCameraStatu = true;
                // mVideoStatu 0 means idle and starts a recording, 1 means recording and stops it.
                // For any other value mAction keeps its previous value and that action is sent
                // again.
                if (mVideoStatu == 0) {
                    isClickVideo = true;
                    isPressVideo = true;
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    if (mSmartphoneApplication.getModel().equals("U30R")
                            || mSmartphoneApplication.getModel().equals("R30")) {
                        mMuteButton.setEnabled(false);
                        mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);// off
                    }
                    mAction = Constants.RemoteControlAction.VIDEO_START;
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mVideoStatu == 1) {
                    isClickVideoStop = true;
                    isPressVideoStop = true;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mAction = Constants.RemoteControlAction.VIDEO_STOP;
                }
                remoteControl(mAction);
            }
        });
        // / Action of CameraButton
        mCameraButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                long externalMemorySize = MemoryStatus.getAvailableExternalMemorySize();
                // A photo needs at least 20 MiB (20*1024*1024 bytes) of free external storage.
                if (externalMemorySize < (20 * 1024 * 1024)) {
                    MyToast.makeText(Preview8Activity.this,
                                    getString(R.string.ID_NotEnoughStorage), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Camera button click !!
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
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    // Taking a photo resets the video status to 0, so the next record tap starts a
                    // recording.
                    mVideoStatu = 0;
                    if (mSmartphoneApplication.getModel().equals("U30R")
                            || mSmartphoneApplication.getModel().equals("R30")) {
                        mMuteButton.setEnabled(false);
                        mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute); // off
                    }
                    mAction = Constants.RemoteControlAction.PHOTO_TO_MOBILE;
                    remoteControl(mAction);
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);

                    if (bSndLoadedCapture) {
                        soundPool.play(sndIdCapture, 1, 1, 1, 0, 1f);
                        Log.e("soundPool", "Played capture sound");
                    }
                }
            }
        });
        // / Action of RecButton
        mRecButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                ignoreCameraStatu = true;
                // This uses the same 0 and 1 rule as video, but for loop recording.
                if (mLoopRecStatu == 0) {
                    isClickLoopRec = true;
                    isPressLoop = true;
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    if (mSmartphoneApplication.getModel().equals("U30R")
                            || mSmartphoneApplication.getModel().equals("R30")) {
                        mMuteButton.setEnabled(false);
                        mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);// off
                    }
                    mAction = Constants.RemoteControlAction.LOOP_ON;
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mLoopRecStatu == 1) {
                    isClickLoopRecStop = true;
                    isPressLoopStop = true;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mAction = Constants.RemoteControlAction.LOOP_OFF;
                }
                remoteControl(mAction);
            }
        });
        // / Action of mReversionButton
        mReversionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("ModaLog", "mReversionButton isChecked="
                        + mReversionButton.isChecked());
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                if (mReversionButton.isChecked()) {
                    isPressInvert = true;
                    isPressInvertStop = false;
                    mAction = Constants.RemoteControlAction.INVERTER_ON;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                } else {
                    isPressInvert = false;
                    isPressInvertStop = true;
                    mAction = Constants.RemoteControlAction.INVERTER_OFF;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                }
                remoteControl(mAction);
            }
        });
        // / Action of AudioButton
        mAudioButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ignoreCameraStatu = true;
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }

                if (mAudioStatu == 0) { // Switch to ON
                    // 2WayAudio sound
                    if (bSndLoaded2WayAudio) {
                        soundPool.play(sndId2WayAudio, // 2WayAudio sound.
                                1, 1, 1, 0, 1f);
                        Log.e("soundPool", "Played 2WayAudio sound");
                    }

                    isPressAudio = true;
                    isPressAudioStop = false;
                    // All three audio tasks are stopped and cleared before the remote call, so no
                    // old stream keeps running when the audio mode changes.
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

                    // FLUSH AUDIO TRACK
                    if (bH264Path && g_track != null) {
                        try {
                            // The same flush and release as for mute. It happens only on the H264
                            // path, where g_track plays the stream audio, so two-way audio can
                            // start without it.
                            isFlushAudioTrackFlag = true;
                            g_track.flush();
                            g_track.stop();
                            g_track.release();
                            g_track = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false); // Video
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    mAction = Constants.RemoteControlAction.AUDIO_ON;
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mAudioStatu == 1) { // Switch to OFF
                    // 2WayAudio sound
                    if (bSndLoaded2WayAudio) {
                        soundPool.play(sndId2WayAudio, // 2WayAudio sound.
                                1, 1, 1, 0, 1f);
                        Log.e("soundPool", "Played 2WayAudio sound");
                    }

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
                    mRecordButton.setEnabled(false); // Video
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    mAction = Constants.RemoteControlAction.AUDIO_OFF;
                }
                remoteControl(mAction);
            }
        });
        // / Action of MuteButton
        mMuteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // mMuteStatu 0 turns voice recording on and 1 turns it off. Other values do
                // nothing.
                if (mMuteStatu == 0) { // Switch to ON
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
                    mRecordButton.setEnabled(false); // Video
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    // The voice recording setting is updated only if the car camera settings have
                    // been loaded. The API call is made either way.
                    if (carCamGenSet != null) {
                        carCamGenSet.getCarCamGeneralSetting().setVoiceRecording("ON");
                    }
                    callSetCarCamVoiceRecordingApi();
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);

                } else if (mMuteStatu == 1) { // Switch to OFF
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
                    mRecordButton.setEnabled(false); // Video
                    mRecButton.setEnabled(false); // Loop
                    mReversionButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mMuteButtonR40.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mRecordSaveVideoButton.setEnabled(false);
                    if (carCamGenSet != null) {
                        carCamGenSet.getCarCamGeneralSetting().setVoiceRecording("OFF");
                    }

                    callSetCarCamVoiceRecordingApi();
                }
            }
        });
        mMuteButtonR40.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMuteButtonR40.isChecked()) { // ON
                    // FLUSH AUDIO TRACK
                    if (g_track != null) {
                        try {
                            isFlushAudioTrackFlag = true;
                            g_track.flush();
                            g_track.stop();
                            g_track.release();
                            g_track = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mSmartphoneApplication.setMuteStatus(true);

                } else { // OFF
                    isFlushAudioTrackFlag = false;
                    // Audio Track
                    if (nStreamingAudioChannels == 1) {
                        // This is 48 kHz 16-bit PCM, with the channel mask matching
                        // nStreamingAudioChannels. The buffer is the platform minimum for that
                        // format.
                        g_track = new AudioTrack(
                                AudioManager.STREAM_MUSIC,
                                48000,
                                AudioFormat.CHANNEL_OUT_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                AudioTrack.getMinBufferSize(
                                        48000,
                                        AudioFormat.CHANNEL_OUT_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT),
                                AudioTrack.MODE_STREAM);
                    } else if (nStreamingAudioChannels == 2) {
                        g_track = new AudioTrack(
                                AudioManager.STREAM_MUSIC,
                                48000,
                                AudioFormat.CHANNEL_OUT_STEREO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                AudioTrack.getMinBufferSize(
                                        48000,
                                        AudioFormat.CHANNEL_OUT_STEREO,
                                        AudioFormat.ENCODING_PCM_16BIT),
                                AudioTrack.MODE_STREAM);
                    }
                    // Runs after either branch. If the channel count is neither 1 nor 2 and
                    // g_track is null, this call fails.
                    g_track.play();
                    mSmartphoneApplication.setMuteStatus(false);
                }
            }
        });
        mRecordSaveVideoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                long externalMemorySize = MemoryStatus
                        .getAvailableExternalMemorySize();
                // Below 100 MiB free, a new phone recording is refused and the toggle is unchecked
                // again. If a recording is already running, stopping is still allowed.
                if ((externalMemorySize < (100 * 1024 * 1024))
                        && (mSmartphoneApplication.getRecord2MobileState() != true)) {
                    if (mRecordSaveVideoButton.isChecked()) {
                        mRecordSaveVideoButton.setChecked(false);
                    }
                    MyToast.makeText(Preview8Activity.this,
                            getString(R.string.ID_NotEnoughStorage), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (mRecordSaveVideoButton.isChecked()) {

                        // The RTC countdown timer is stopped while recording to the phone.
                        if (rtcCountTimer != null) {
                            rtcCountTimer.cancel();
                            rtcCountTimer = null;
                        }

                        // Both timers start only once per recording. A repeated check while
                        // cameraRecord2PhoneTimer is set does not add more tasks.
                        if (cameraRecord2PhoneTimer == null) {
                            cameraRecord2PhoneTimer = new Timer();
                            isFirstEnterRecord2PhoneTimer = true;
                            // Task 15 runs every second. isFirstEnterRecord2PhoneTimer tells it
                            // that this is the first tick.
                            setTimerTask(15, 1000);
                            remainStroageSpaceTimer = new Timer();
                            // Task 100 checks the remaining storage every 5 seconds.
                            setTimerTask(100, 5000);
                        }
                        setSaveVideo2Filepath();
                        mSmartphoneApplication.setRecord2MobileState(true);
                        mCameraButton.setEnabled(false);
                        mRecordButton.setEnabled(false);
                        mReversionButton.setEnabled(false);
                        mAudioButton.setEnabled(false);
                        mMuteButton.setEnabled(false);
                        mMuteButtonR40.setEnabled(false);
                        mScreenButton.setEnabled(false);
                    } else {
                        if (bSndLoadedRecord) {
                            soundPool.play(sndIdRecord, 1, 1, 1, 0, 1f);
                            Log.e("soundPool", "Played record sound");
                        }

                        // Stopping cancels both timers and clears them to null, so the next start
                        // creates them again.
                        if (remainStroageSpaceTimer != null) {
                            remainStroageSpaceTimer.cancel();
                            remainStroageSpaceTimer = null;
                        }

                        if (cameraRecord2PhoneTimer != null) {
                            cameraRecord2PhoneTimer.cancel();
                            cameraRecord2PhoneTimer = null;
                        }

                        mSmartphoneApplication.setRecord2MobileState(false);
                        MyToast.makeText(
                                Preview8Activity.this,
                                getString(R.string.ID_FileSaveOK) + "\n("
                                        + SAVEFILE_PATH + ")",
                                Toast.LENGTH_LONG).show();
                    }
                    Log.i("ModaLog", "mRecordSaveVideoButton isChecked="
                            + mRecordSaveVideoButton.isChecked()
                            + " setRecord2MobileState="
                            + mSmartphoneApplication.getRecord2MobileState());
                }
            }
        });
        mScreenButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the quad view and closes both this activity and the main activity, so
                // going back does not return to this preview.
                Intent in = new Intent();
                in.setClass(Preview8Activity.this, PreviewQuadviewActivity.class);
                startActivity(in);
                finish();
                mPhoneMainActivity.finish();
            }
        });
        // Switch from the 4in1 view back to the single camera view
        mScreen1Button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stream path is read again on every switch, because the selected camera may
                // have changed.
                if (mSmartphoneApplication.getH264Path() == true) {
                    bH264Path = true;
                } else {
                    bH264Path = false;
                }

                // Stop the running 4in1 TCP stream
                if (mStart4in1TcpStream != null) {
                    // The flag is cleared before quit and cancel, so a loop that checks
                    // is4in1TcpStreamFlag can stop even if cancel(true) does not interrupt it.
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

                if (mSmartphoneApplication.getModel().equals("U30R")
                        || mSmartphoneApplication.getModel().equals("R30")) {
                    mrlAudioButton.setVisibility(View.GONE);
                    mrlMuteButton.setVisibility(View.VISIBLE);
                    mrlCarCamSysTime.setVisibility(View.VISIBLE);

                    // Task 12 refreshes the car camera system time every minute.
                    setTimerTask(12, 60 * 1000); // 1min
                }

                Log.i("ModaLog", "Debuglog: bH264Path=" + bH264Path);
                if (bH264Path) {
                    isFirst = true;
                    isShowingActivity = true;
                    receiveRTPData = false;
                    isStreamChangeflag = false;
                    // Resets all three video buffer slots and both ring indices. This stops frames
                    // from the 4in1 stream being played after the switch to RTP H264.
                    for (int i = 0; i < 3; i++)
                        VBufFull[i] = false;
                    VBufPutIndex = 0;
                    VBufPlayIndex = 0;
                    mAction = Constants.RemoteControlAction.STREAM_CHANGE;
                    remoteControl(mAction, "<STREAM>RTP_H264_WVGA</STREAM>");

                    // The flag is cleared before the new track is created, so audio writes are
                    // accepted again after an earlier flush.
                    isFlushAudioTrackFlag = false;
                    // Audio Track
                    if (nStreamingAudioChannels == 1) {
                        g_track = new AudioTrack(
                                AudioManager.STREAM_MUSIC,
                                48000,
                                AudioFormat.CHANNEL_OUT_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                AudioTrack.getMinBufferSize(
                                        48000,
                                        AudioFormat.CHANNEL_OUT_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT),
                                AudioTrack.MODE_STREAM);
                    } else if (nStreamingAudioChannels == 2) {
                        g_track = new AudioTrack(
                                AudioManager.STREAM_MUSIC,
                                48000,
                                AudioFormat.CHANNEL_OUT_STEREO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                AudioTrack.getMinBufferSize(
                                        48000,
                                        AudioFormat.CHANNEL_OUT_STEREO,
                                        AudioFormat.ENCODING_PCM_16BIT),
                                AudioTrack.MODE_STREAM);
                    }
                    // The track is started before any PCM is written. In MODE_STREAM, data is
                    // pushed later as it arrives.
                    g_track.play();
                } else {
                    isFirst = false;
                }
                // Leaving 4in1 mode shows the single view and hides the quad layout.
                b4in1 = false;
                mCamerViewParentLayout.setVisibility(View.VISIBLE);
                mRecordLayout.setVisibility(View.VISIBLE);
                mCamerView4in1ParentLayout.setVisibility(View.GONE);
                mCamer4in1SsidLayout1.setVisibility(View.GONE);
                mCamer4in1SsidLayout2.setVisibility(View.GONE);
                // The controls stay disabled until the status poll reports the camera state.
                mZoomTButton.setEnabled(false);
                mZoomWButton.setEnabled(false);
                mRecordButton.setEnabled(false); // Video
                mCameraButton.setEnabled(false);
                mRecButton.setEnabled(false); // Loop
                mReversionButton.setEnabled(false);
                mAudioButton.setEnabled(false);
                mScreenButton.setEnabled(false);
                mRecordSaveVideoButton.setEnabled(false);
                mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                cameraStatusTimer = new Timer();
                // Task 2 polls the camera status every second. For a non-H264 stream, task 4 also
                // runs every second, in place of the RTP path.
                setTimerTask(2, 1000);
                if (!bH264Path) {
                    setTimerTask(4, 1000);
                }
                mllCtrl.setVisibility(View.VISIBLE);
                mllCtrl_4in1.setVisibility(View.GONE);

                mrlscreen.setVisibility(View.VISIBLE);
                mrlscreen1.setVisibility(View.GONE);
                // The last frame is cleared and the progress bar is shown until the first new
                // frame arrives.
                mCamerView.setImageBitmap(null);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
        mRefreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCameraremote != null) {
                    mCameraremote.cancel(true);
                }
            }
        });
        // Selecting one of the 4in1 views opens that camera in the single view
        mCamerView4in1Layout_RL[0].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps are ignored while the screen progress flag is set or while rotate is 1 or
                // 3.
                if (mScreenButton_ProgressbBarFlag == true || rotate == 1
                        || rotate == 3)
                    return;
                int tmp = 0;
                // A slot can be selected only if that many cameras are configured and the slot has
                // a non-empty IP. Otherwise the tap does nothing.
                if (mCfgCameraList.size() > tmp
                        && !ApiConstant.SP_4in1IP[tmp].equals("")) {
                    cur4in1_Sel = 0;
                    DisplayCamerView4in1Layout_RL(cur4in1_Sel);

                    // When the configured list and the status list differ in size, a slot number
                    // no longer matches a status index. The status index has to be found by
                    // comparing the configured IP instead.
                    if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
                        // Find the status entry by the configured IP
                        for (int i = 0; i < mCameraList4in1Status.size(); i++) {
                            if (mCameraList4in1Status.get(i).getIp()
                                    .equals(ApiConstant.SP_4in1IP[tmp]))
                                cur4in1_SelTemp = i;
                        }

                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_SelTemp));

                        mCamer = mSmartphoneApplication.getCamera();
                        // The link type is set from the newly selected camera. This happens before
                        // getGoCloudStatusSetting and the stream switch, which work with that
                        // camera.
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    } else {
                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_Sel));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_Sel));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    }
                    getGoCloudStatusSetting(mCamer.getIp());
                    mCameraSsidText.setText(mCamer.getName());

                    if (mSmartphoneApplication.getH264Path() == true) {
                        bH264Path = true;
                    } else {
                        bH264Path = false;
                    }
                    Log.i("ModaLog", "CameraInfo Available Processors="
                            + getAvaiProceNumInfo() + " BogoMIPSInfo="
                            + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);

                    if (bH264Path == true) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    // The single-view switch (stream change, audio track, timers) is reused here
                    // by simulating a click on mScreen1Button. That click runs synchronously on
                    // the UI thread.
                    mScreen1Button.performClick();
                }
            }

        });
        mCamerView4in1Layout_RL[1].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mScreenButton_ProgressbBarFlag == true || rotate == 1
                        || rotate == 3)
                    return;
                int tmp = 1;
                if (mCfgCameraList.size() > tmp
                        && !ApiConstant.SP_4in1IP[tmp].equals("")) {
                    cur4in1_Sel = 1;
                    DisplayCamerView4in1Layout_RL(cur4in1_Sel);

                    if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
                        // Find the status entry by the configured IP
                        for (int i = 0; i < mCameraList4in1Status.size(); i++) {
                            if (mCameraList4in1Status.get(i).getIp()
                                    .equals(ApiConstant.SP_4in1IP[tmp]))
                                cur4in1_SelTemp = i;
                        }

                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_SelTemp));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    } else {
                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_Sel));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_Sel));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    }
                    getGoCloudStatusSetting(mCamer.getIp());
                    mCameraSsidText.setText(mCamer.getName());

                    if (mSmartphoneApplication.getH264Path() == true) {
                        bH264Path = true;
                    } else {
                        bH264Path = false;
                    }
                    Log.i("ModaLog", "CameraInfo Available Processors="
                            + getAvaiProceNumInfo() + " BogoMIPSInfo="
                            + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);

                    if (bH264Path == true) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();
                }
            }

        });
        mCamerView4in1Layout_RL[2].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mScreenButton_ProgressbBarFlag == true || rotate == 1
                        || rotate == 3)
                    return;
                int tmp = 2;
                if (mCfgCameraList.size() > tmp
                        && !ApiConstant.SP_4in1IP[tmp].equals("")) {
                    cur4in1_Sel = 2;
                    DisplayCamerView4in1Layout_RL(cur4in1_Sel);

                    if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
                        // Find the status entry by the configured IP
                        for (int i = 0; i < mCameraList4in1Status.size(); i++) {
                            if (mCameraList4in1Status.get(i).getIp()
                                    .equals(ApiConstant.SP_4in1IP[tmp]))
                                cur4in1_SelTemp = i;
                        }

                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_SelTemp));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    } else {
                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_Sel));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_Sel));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    }
                    getGoCloudStatusSetting(mCamer.getIp());
                    mCameraSsidText.setText(mCamer.getName());

                    if (mSmartphoneApplication.getH264Path() == true) {
                        bH264Path = true;
                    } else {
                        bH264Path = false;
                    }
                    Log.i("ModaLog", "CameraInfo Available Processors="
                            + getAvaiProceNumInfo() + " BogoMIPSInfo="
                            + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);

                    if (bH264Path == true) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();
                }
            }

        });
        mCamerView4in1Layout_RL[3].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mScreenButton_ProgressbBarFlag == true || rotate == 1
                        || rotate == 3)
                    return;
                int tmp = 3;
                if (mCfgCameraList.size() > tmp
                        && !ApiConstant.SP_4in1IP[tmp].equals("")) {
                    cur4in1_Sel = 3;
                    DisplayCamerView4in1Layout_RL(cur4in1_Sel);

                    if (mCfgCameraList.size() != mCameraList4in1Status.size()) {
                        // Find the status entry by the configured IP
                        for (int i = 0; i < mCameraList4in1Status.size(); i++) {
                            if (mCameraList4in1Status.get(i).getIp()
                                    .equals(ApiConstant.SP_4in1IP[tmp]))
                                cur4in1_SelTemp = i;
                        }

                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_SelTemp));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    } else {
                        mSmartphoneApplication
                                .setCamera(mSmartphoneApplication
                                        .getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setSessionKey(mSmartphoneApplication
                                        .getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraPassword(mSmartphoneApplication
                                        .getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication
                                .setCameraID(mSmartphoneApplication
                                        .getCameraID4in1(cur4in1_Sel));
                        mSmartphoneApplication.setPn(mSmartphoneApplication
                                .getPn4in1(cur4in1_Sel));

                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp(),
                                mCamer.getPort(), mCamer.getRtspPort());
                    }
                    getGoCloudStatusSetting(mCamer.getIp());
                    mCameraSsidText.setText(mCamer.getName());

                    if (mSmartphoneApplication.getH264Path() == true) {
                        bH264Path = true;
                    } else {
                        bH264Path = false;
                    }
                    Log.i("ModaLog", "CameraInfo Available Processors="
                            + getAvaiProceNumInfo() + " BogoMIPSInfo="
                            + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);

                    if (bH264Path == true) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();
                }
            }

        });

        mCameraAPList = new ArrayList<CameraAP>();
        mCameraAPListTmp = new ArrayList<CameraAP>();

        // These lists are static and are kept across activity instances. They are created only
        // when still null.
        if (mCfgCameraList == null)
            mCfgCameraList = new ArrayList<Camera>(); // configured cameras
        if (mCameraList == null)
            mCameraList = new ArrayList<Camera>(); // camera status
        if (mCameraList4in1Status == null)
            mCameraList4in1Status = new ArrayList<Camera>();
    }

}

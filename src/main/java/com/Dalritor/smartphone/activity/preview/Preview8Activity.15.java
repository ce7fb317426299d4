package com.Dalritor.smartphone.activity.preview;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.item.ItemButton;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.AP3;
import com.Dalritor.smartphone.pojo.APList;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.pojo.GoCloudInfo;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

public class Preview8Activity extends SmartphoneActivity implements  Runnable ,
        RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener,SurfaceHolder.Callback {

    private static List<Camera> mCameraList;
    private static List<Camera> mCameraList4in1Status;
    private static List<Camera> mCameraListtemp;
    private static List<Camera> mCfgCameraList;
    private static boolean bH264Path;

    private boolean startCamera;
    private boolean isStreaming;
    private Camera mCamera;

    private boolean isClickCamera;
    private boolean isPressAudio;
    private boolean isPressAudioStop;

    private boolean isPressLoop;

    private boolean isPressLoopStop;

    private boolean isPressVideo;

    private boolean isPressVideoStop;

    private int mLoopRecStatu;
    private int mVideoStatu;

    private SmartPhoneAsyncTask<Void, Integer, Void> mStart4in1TcpStream;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;
    private SmartPhoneAsyncTask<Void, Integer, Void> mStartH264Stream;

    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;

    private Button mCameraButton;
    private ItemButton mZoomTButton;
    private ItemButton mZoomWButton;
    private Button mRecordButton;
    private Button mRecButton;
    private Button mAudioButton;
    private ToggleButton mReversionButton;
    private Button mScreenButton;

    private ToggleButton mRecordSaveVideoButton;

    private ItemCamerView itemCamerView;
    private boolean isClickVideo;
    private Timer cameraStatusTimer;

    private boolean ignoreCameraStatu;

    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;
    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatus4in1Task;

    private SmartPhoneAsyncTask<Void, Void, GoCloudInfo> mGetGoCloudStatusTask;

    private ImageView mBarMute;
    private ImageView mBarMotion;

    private CarCamcorderGeneralSetting carCamGenSet;

    private CameraGeneralSetting cameraSetting;
    private GoCloudInfo goCloudStatusInfo;
    private Dialog dialogWarnMessage;
    private TextView warningMessage;
    private int cloudErrorCode;

    private boolean isFlushAudioTrackFlag;
    private CameraService mCameraService;
    private SmartphoneApplication mSmartphoneApplication;

    private SmartPhoneRunnable receiveCameraListRunnable;
    private SmartPhoneRunnable refreshCameraListRunnable;
    private BroadcastReceiver broadcastReceiver;
    boolean previewIsRecordingstatus;
    String AP2StationPassword;
    int mAP2StationStatusCount;

    private void cardErrorbehaviorHandle()
    {
        isClickCamera = false;
        startCamera = false;

        isPressVideo = false;
        isPressVideoStop = false;
        isPressAudio = false;
        isPressAudioStop = false;
        isPressLoop = false;
        isPressLoopStop = false;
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
        mScreenButton.setEnabled(true);
        mRecordSaveVideoButton.setEnabled(true);

        ignoreCameraStatu = false;
    }

    private void Exit2CloseTaskandTimer() {
        Log.i("ModaLog", "Debuglog: Exit2CloseTaskandTimer");

        if(bH264Path) {
            itemCamerView.setDatagramPacket(null);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    stopRTP();
                    Log.i("ModaLog", "RTSPClient isStreaming=" + isStreaming);

                    mCameraService.closeRTSPSocket();

                    itemCamerView.stopDecodeThread();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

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
                }
            }).start();

            if (mStartH264Stream != null) {
                mStartH264Stream.quit();
                mStartH264Stream.cancel(true);
                mStartH264Stream = null;
            }
        }

        if (mStartTcpStream != null) {
            mStartTcpStream.quit();
            mStartTcpStream.cancel(true);
            mStartTcpStream = null;
        }

        if (mStart4in1TcpStream != null) {
            mStart4in1TcpStream.quit();
            mStart4in1TcpStream.cancel(true);
            mStart4in1TcpStream = null;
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

        if (cameraStatusTimer != null) {
            cameraStatusTimer.cancel();
            cameraStatusTimer = null;
        }

        if (mCameraStatusTask != null) {
            mCameraStatusTask.cancel(true);
            mCameraStatusTask = null;
        }
        if (mCameraStatus4in1Task != null) {
            mCameraStatus4in1Task.cancel(true);
            mCameraStatus4in1Task = null;
        }

    }

    AudioTrack g_track;
    APList apScanList;
    private int curCfgCameraIdx;
    private long timeStartFinder;
    private int cfgOKCameraIdx;
    private Timer ap2Stationtimer;
    private boolean isSearch;
    private boolean isFinderWorking;
    private Thread sendDatagramPacketThread;
    private Thread receiveDatagramPacketThread;
    private boolean isApplyRefresh;

    private void getGoCloudStatusSetting(String ip) {

        mGetGoCloudStatusTask = new SmartPhoneAsyncTask<Void, Void, GoCloudInfo>(this, true) {

            @Override
            protected GoCloudInfo doInBackground(Void... params) throws ConnectionException, ResponseException, InvalidNetworkException {
                goCloudStatusInfo = mCameraService.getGoCloudInfo();

                if (mSmartphoneApplication.getModel().equals("U30R") ||
                        mSmartphoneApplication.getModel().equals("R30") ||
                        mSmartphoneApplication.getModel().equals("R40") ||
                        mSmartphoneApplication.getModel().equals("R50") ||
                        mSmartphoneApplication.getModel().equals("R60")) {
                    carCamGenSet = mCameraService.getCarCamcorderGeneralSetting();
                }else if(mSmartphoneApplication.getModel().equals("U30") || 
                		mSmartphoneApplication.getModel().equals("U40") || mSmartphoneApplication.getModel().equals("U40J")){
                	cameraSetting = mCameraService.getCameraGeneralSetting();
                }

                Log.i("ModaLog", "Preview8Activity getGoCloudStatusSetting:" + goCloudStatusInfo);
                Log.i("ModaLog", "Preview8Activity carCamGenSet:" + carCamGenSet);
                Log.i("ModaLog", "Preview8Activity cameraSetting:" + cameraSetting);
                return goCloudStatusInfo;
            }

            @Override
            protected boolean handleException(Exception ex) {
                boolean isHandle = false;
                Log.i("ModaLog", "Preview8Activity handleException ex:" + ex);

                ResponseException e = (ResponseException) ex;
                if (e.getErrorResponse().getErrorCode().equals("-10")) {
                    previewIsRecordingstatus = true;
                } else {
                    isHandle = super.handleException(ex);
                }

                return isHandle;
            }

            @Override
            protected void onFinishHandle() {
                super.onFinishHandle();

            }

            @Override
            protected void doOnSuccess(GoCloudInfo result) {

                if (result != null) {
                    checkCloudInfoIfError(result);
                }

                if (carCamGenSet != null) {

                    if (mCamera.getMode() != null && mCamera.getMode().equals("CarDV")) {

                        if (carCamGenSet.getCarCamGeneralSetting().getVoiceRecording().equals("ON")) {
                            mBarMute.setVisibility(View.GONE);
                        } else {
                            mBarMute.setVisibility(View.VISIBLE);
                        }

                        if (carCamGenSet.getCarCamGeneralSetting().getMotionDetector().equals("ON")) {
                            mBarMotion.setVisibility(View.VISIBLE);
                        } else {
                            mBarMotion.setVisibility(View.GONE);
                        }
                    } else {
                        mBarMute.setVisibility(View.GONE);
                        mBarMotion.setVisibility(View.GONE);
                    }
                } else {
                    mBarMute.setVisibility(View.GONE);
                    mBarMotion.setVisibility(View.GONE);
                }

            }

        };

        mGetGoCloudStatusTask.execute();
    }

    private void checkCloudInfoIfError(GoCloudInfo result) {

        if (!result.getGoCloudStatus().equals("0")) {

            dialogWarnMessage = new Dialog(this);
            Window dialogWindow = dialogWarnMessage.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWarnMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWarnMessage.setContentView(R.layout.item_cloudmessage_dialog);

            lp.width = (int) DataUtil.dip2px(this, 300);
            lp.y = (int) DataUtil.dip2px(this, 20);
            dialogWindow.setAttributes(lp);

            dialogWarnMessage.setCancelable(false);
            dialogWarnMessage.show();

            warningMessage = (TextView) dialogWarnMessage.findViewById(R.id.item_cloudmessage_dialog_text);
            Button ok_btn = (Button) dialogWarnMessage.findViewById(R.id.item_cloudmessage_dialog_ok);

            if (result.getGoCloudStatus().equals("-1")) {
                cloudErrorCode = -1;
                warningMessage.setText(getString(R.string.ID_CannotConnectCloudAP));
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWarnMessage.cancel();
                    }
                });

            } else if (result.getGoCloudStatus().equals("-2")) {
                cloudErrorCode = -2;
                warningMessage.setText(getString(R.string.ID_CannotAccessCloudServer));
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWarnMessage.cancel();
                    }
                });

            } else if (result.getGoCloudStatus().equals("-3")) {
                cloudErrorCode = -3;
                warningMessage.setText(getString(R.string.ID_IncorrectUsernameOrPassword));
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWarnMessage.cancel();
                    }
                });

            } else if (result.getGoCloudStatus().equals("-4")) {
                cloudErrorCode = -4;
                warningMessage.setText(getString(R.string.ID_UsernameAlreadyTaken));
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWarnMessage.cancel();
                    }
                });
            }
        }
    }

    @Override
    public void onFFMPEGAudio(byte[] data, int length) {
        Log.e("ModaLog_Audio", "onFFMPEGAudio: decode AAC frame form FFMPEG library" + " buf=" + data + " len=" + length +",g_track:"+g_track+",isFlushAudioTrackFlag:"+isFlushAudioTrackFlag);
        if(!mSmartphoneApplication.getModel().equals("U30R") && !mSmartphoneApplication.getModel().equals("R30")) {
            if (g_track != null && !isFlushAudioTrackFlag) {
                g_track.write(data, 0, length);
            }
        }
        Log.e("ModaLog_Audio", "onFFMPEGAudio: decode AAC frame After FFMPEGg_track.write");
    }

    private void dealWithReceiver_2() {

        mCameraListtemp = mCameraService.getCameraList();

        SmartphoneUtil.checkWifi(this);

        boolean isFindCameraSation = false;

            long time = System.currentTimeMillis() - timeStartFinder;
            Log.i("Preview8Activity", "Debuglog: mCameraListtemp =========" + mCameraListtemp);

            Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver_2 mCameraListtemp.size():" + mCameraListtemp.size() + ", cfgOKCameraIdx:" + cfgOKCameraIdx + ", time:" + time);

            if (mCameraListtemp.size() > 1)
                MyToast.makeText(this, mCameraListtemp.size() + " cameras", Toast.LENGTH_SHORT).show();
            else
                MyToast.makeText(this, mCameraListtemp.size() + " camera", Toast.LENGTH_SHORT).show();

            for (int i = 0; i < mCameraListtemp.size(); i++) {

                Log.i("ModaLog", "Debuglog: i=" + i + " mCameraListtemp.get(i).getName()=" + mCameraListtemp.get(i).getName() + " curCfgCameraIdx=" + curCfgCameraIdx + " SSID=" + ((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID());

                    if (mCameraListtemp.get(i).getName().equals(mCamera.getName()) && mCfgCameraList.size() == 0) {
                        mCfgCameraList.add(mCameraListtemp.get(i));
                        mCameraList4in1Status.add(mCameraListtemp.get(i));
                    }

                    if (mCameraListtemp.get(i).getName().equals(((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID())) {
                        isFindCameraSation = true;

                        Camera camrea = new Camera();
                        camrea.setIp(mCameraListtemp.get(i).getIp());
                        camrea.setPort("80");
                        camrea.setRtspPort("554");
                        camrea.setName(mCameraListtemp.get(i).getName());

                        mCfgCameraList.add(mCameraListtemp.get(i));
                        mAP2StationStatusCount = 0;
                        callAutoLoginCameraApi_2(camrea, AP2StationPassword);

                        break;
                    }
            }

            Log.i("ModaLog", "Debuglog: ======== mCfgCameraList: " + mCfgCameraList);
            Log.i("ModaLog", "Debuglog: ======== mCameraList: " + mCameraList);
            Log.i("ModaLog", "Debuglog: ======== mCameraList4in1Status: " + mCameraList4in1Status);

            Log.e("ModaLog", "Debuglog: ### dealWithReceiver_2 ### time: " + time);

            if (isFindCameraSation) {
                Log.i("ModaLog", "Debuglog: >>> isFindCameraSation=" + isFindCameraSation);
                if(ap2Stationtimer != null){
                    ap2Stationtimer.cancel();
                    ap2Stationtimer = null;
                }
                if (isFinderWorking) {
                    mCameraService.closeDatagramSocket();
                    if (refreshCameraListRunnable != null) {
                        refreshCameraListRunnable.setBreakThread(true);
                    }

                    if (receiveCameraListRunnable != null) {
                        receiveCameraListRunnable.setBreakThread(true);
                    }

                    unregisterReceiver(broadcastReceiver);
                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");

                    isFinderWorking = false;
                }

                mSmartphoneApplication.stopBackgroundService();
                isSearch = false;
            } else {
                if (time > 50000) {
                    if(ap2Stationtimer != null){
                        ap2Stationtimer.cancel();
                        ap2Stationtimer = null;
                    }
                    Log.e("ModaLog", "Debuglog: finder TimeOut time=" + time);
                    if (isFinderWorking) {
                        mCameraService.closeDatagramSocket();
                        if (refreshCameraListRunnable != null) {
                            refreshCameraListRunnable.setBreakThread(true);
                        }
                        if (receiveCameraListRunnable != null) {
                            receiveCameraListRunnable.setBreakThread(true);
                        }
                        unregisterReceiver(broadcastReceiver);
                        Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");

                        mSmartphoneApplication.stopBackgroundService();
                        isFinderWorking = false;

                        isApplyRefresh = true;
                        isSearch = false;
                    }

                } else {
                    Log.i("ModaLog", "Debuglog: isFindCameraSation=" + isFindCameraSation);
                    if (isFinderWorking) {
                        mCameraService.closeDatagramSocket();
                        if (refreshCameraListRunnable != null) {
                            refreshCameraListRunnable.setBreakThread(true);
                        }

                        if (receiveCameraListRunnable != null) {
                            receiveCameraListRunnable.setBreakThread(true);
                        }

                        unregisterReceiver(broadcastReceiver);
                        Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver_2 unregisterReceiver");

                        isFinderWorking = false;
                    }

                    mSmartphoneApplication.stopBackgroundService();
                    isSearch = false;

                    isApplyRefresh = true;

                    // Station not found yet: restart the camera finder threads
                    if (!isFinderWorking) {
                        IntentFilter broadcastFilter = new IntentFilter("CAMERALISTBROADCAST");
                        registerReceiver(broadcastReceiver, broadcastFilter);
                        Log.e("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver_2 registerReceiver broadcastReceiver");
                        isFinderWorking = true;

                        refreshHandle();
                        refreshCameraListRunnable.setBreakThread(false);
                        sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
                        sendDatagramPacketThread.start();
                        receiveCameraListRunnable.setBreakThread(false);
                        receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
                        receiveDatagramPacketThread.start();
                    }
                }
            }
    }

}

package com.Dalritor.smartphone.activity.preview;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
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
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Timer;

public class PreviewQuadviewActivity extends SmartphoneActivity implements
        Runnable, RTSPClient.OnRTPReceiveDataListener {

    private ItemCamerView itemCamerView;
    private static List<Camera> mCfgCameraList;
    private static List<Camera> mCameraList;
    private static List<Camera> mCameraListtemp;
    private CameraService mCameraService;
    private SmartphoneApplication mSmartphoneApplication;
    private SmartPhoneAsyncTask<Void, Void, GoCloudInfo> mGetGoCloudStatusTask;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartH264Stream;
    AudioTrack track;

    private Timer ap2Stationtimer;
    APList apScanList;

    private Button mCameraButton;
    private ItemButton mZoomTButton,mZoomWButton;
    private Camera mCamera;
    private Button mRecordButton;
    private Button mRecButton;
    private ToggleButton mReversionButton;
    private Button mAudioButton;
    private Button mScreenButton;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;

    private static List<Camera> mCameraList4in1Status;

    private CameraGeneralSetting cameraSetting;
    private CarCamcorderGeneralSetting carCamGenSet;
    private GoCloudInfo goCloudStatusInfo;

    private Dialog dialogWarnMessage;
    private TextView warningMessage;
    private int cloudErrorCode;

    private SmartPhoneRunnable refreshCameraListRunnable;
    private SmartPhoneRunnable receiveCameraListRunnable;
    private Thread sendDatagramPacketThread;
    private Thread receiveDatagramPacketThread;

    private long timeStartFinder;

    private boolean isFinderWorking = false;
    private boolean isApplyRefresh = false;
    private boolean isSearch = false;

    private int cfgOKCameraIdx, curCfgCameraIdx;

    private boolean startCamera = false;

    private boolean isPressVideo = false;
    private boolean isPressVideoStop = false;

    private boolean isPressAudio = false;
    private boolean isPressAudioStop = false;

    private boolean isPressLoop = false;
    private boolean isPressLoopStop = false;

    private boolean isClickCamera = false;
    private boolean isClickVideo = false;

    private int mVideoStatu;
    private int mLoopRecStatu;
    private boolean ignoreCameraStatu = false;
    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;
    private Timer cameraStatusTimer;

    String AP2StationPassword;
    int mAP2StationStatusCount;

    int nStreamingAudioChannels;

    /**
     * Reads the BogoMIPS figure from /proc/cpuinfo. Returns 0 when the file is missing, the key is
     * absent or the value is not an integer. The "abi:" line is prepended, so the text is never
     * empty even when the file cannot be read.
     */
    private int getCpuBogoMIPSInfo() {
        StringBuffer sb = new StringBuffer();

        // parse it by system api access
        sb.append("abi: ").append(Build.CPU_ABI).append("\n");
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File(
                        "/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String str = sb.toString();
        int c = 0;
        try {
            // When "BogoMIPS" is absent, indexOf gives -1 and the substring start becomes 9. That
            // yields either unrelated text, which fails to parse and returns 0, or an
            // IndexOutOfBoundsException, which also returns 0.
            int str_index = str.indexOf("BogoMIPS");
            int str_index_End = str.indexOf(".", str_index);
            if (str_index_End == -1) {
                str_index_End = str.indexOf("\n", str_index);
            }
            // Skips the 10 characters of "BogoMIPS" plus the separator after it, and cuts at the
            // first '.' so only the integer part is kept. For a line "BogoMIPS: 38.40" this gives
            // " 38", which trims to 38. If there is no '.' after the key, the cut falls at the end
            // of that line.
            str = str.substring(str_index + 10, str_index_End);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return 0;
        }

        str = str.trim();

        // A value such as "1200" with no fractional part is cut at the newline and parses as is.
        // Any stray text left before it makes parsing fail, and c stays 0.
        try {
            c = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return c;
    }

    private BroadcastReceiver broadcastReceiver;

    private static boolean bH264Path = true;
    boolean previewIsRecordingstatus;

    /**
     * Only xlarge screens count as tablets. The other size flags are computed just for the log.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean normal = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
        boolean small = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL);

        Log.i("ModaLog", "Debuglog: isTablet xlarge=" + xlarge + " large="
                + large + " normal=" + normal + " small=" + small);

        return (xlarge);
    }

    /**
     * Handles one camera-list broadcast while the finder is searching for the camera that has
     * joined the configured access point. Toasts the number of cameras found, logs in to the
     * match, and either stops or restarts discovery.
     */
    private void dealWithReceiver_2() {
        mCameraListtemp = mCameraService.getCameraList();
        SmartphoneUtil.checkWifi(this);

        boolean isFindCameraSation = false;

        long time = (System.currentTimeMillis() - timeStartFinder);
        Log.i("PreviewQuadviewActivity", "Debuglog: mCameraListtemp ========="
                + mCameraListtemp);

        Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver_2 mCameraListtemp.size():" + mCameraListtemp.size() + ", cfgOKCameraIdx:" + cfgOKCameraIdx+ ", time:" + time);

        if (mCameraListtemp.size() > 1) {
            MyToast.makeText(this, mCameraListtemp.size() + " cameras",
                    0).show();
        } else {
            MyToast.makeText(this, mCameraListtemp.size() + " camera",
                    0).show();
        }

        Log.d("ModaLog", "Debuglog: >>>> apScanList size:"
                + apScanList.getAPList().size() + ",apScanList.getAPList():"
                + apScanList.getAPList());

        for (int i = 0; i < mCameraListtemp.size(); i++) {
            // The camera this screen was opened for is seeded into both lists only while
            // mCfgCameraList is still empty. On later rounds it is not added again.
            if (mCameraListtemp.get(i).getName().equals(mCamera.getName())
                    && mCfgCameraList.size() == 0) {
                mCfgCameraList.add(mCameraListtemp.get(i));
                mCameraList4in1Status.add(mCameraListtemp.get(i));
            }

            // curCfgCameraIdx is 1-based, so index curCfgCameraIdx-1 selects the access point
            // being configured. The size check keeps get() in range when the scan list is shorter
            // than that. When curCfgCameraIdx is 0 the index becomes -1 and get() throws.
            if (apScanList.getAPList().size() > curCfgCameraIdx-1) {

                // A discovered camera counts as the target station only when its name equals the
                // SSID of the access point chosen at curCfgCameraIdx.
                if ((apScanList.getAPList().get(curCfgCameraIdx-1) != null) && mCameraListtemp.get(i).getName()
                        .equals(((AP3) apScanList.getAPList().get(curCfgCameraIdx-1)).getSSID())) {
                    isFindCameraSation = true;
                    
                    // The login goes to a fresh Camera with fixed HTTP port 80 and RTSP port 554.
                    // The discovered entry is given the same ports, so later use of the list sees
                    // matching values.
                    Camera camrea = new Camera();
                    camrea.setIp(mCameraListtemp.get(i).getIp());
                    camrea.setPort("80");
                    camrea.setRtspPort("554");
                    mCameraListtemp.get(i).setPort("80");
                    mCameraListtemp.get(i).setRtspPort("554");
                    camrea.setName(mCameraListtemp.get(i).getName());

                    int checkFlag = -1;
                    // Keeps mCfgCameraList free of duplicates by name. The station is appended
                    // only if no entry with that name is already there.
                    for (int j = 0; j < mCfgCameraList.size(); j++) {
                        if (mCameraListtemp.get(i).getName()
                                .equals(mCfgCameraList.get(j).getName())) {
                            checkFlag = 0;
                            break;
                        }
                    }
                    if (checkFlag == -1) {
                        mCfgCameraList.add(mCameraListtemp.get(i));
                    }

                    // Resets the station status counter before starting a new login attempt.
                    mAP2StationStatusCount= 0;
                    callAutoLoginCameraApi_2(camrea, AP2StationPassword);
                    // Stops after the first matching camera, so at most one auto-login is started
                    // per broadcast.
                    break;
                }
            }
        }

        Log.d("ModaLog",
                "Debuglog: dealWithReceiver_2 >>> mCfgCameraList: "
                        + mCfgCameraList + ",mCfgCameraList.size():"
                        + mCfgCameraList.size());

        Log.i("ModaLog", "Debuglog: dealWithReceiver_2 >>> mCameraList: "
                + mCameraList + ",mCameraList.size():"
                + mCameraList.size());

        Log.i("ModaLog",
                "Debuglog: dealWithReceiver_2 >>> mCameraList4in1Status: "
                        + mCameraList4in1Status
                        + ",mCameraList4in1Status.size():"
                        + mCameraList4in1Status.size());

        Log.e("ModaLog", "Debuglog: ### dealWithReceiver_2 ### time: " + time);
        // Finder teardown runs once the station is found or 50 000 ms have passed since
        // timeStartFinder. In every other case the finder is restarted below.
        if (isFindCameraSation || time > (50 * 1000)) {

            if (isFindCameraSation) {
                Log.i("ModaLog", "Debuglog: >>> isFindCameraSation="
                        + isFindCameraSation);

                if (ap2Stationtimer != null) {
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

                    // unregisterReceiver throws if the receiver is not registered. The
                    // isFinderWorking flag guards this call, so it must stay paired with each
                    // registerReceiver call.
                    unregisterReceiver(broadcastReceiver);
                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
                    isFinderWorking = false;
                }
                mSmartphoneApplication.stopBackgroundService();
                isSearch = false;
            } else {
                if (ap2Stationtimer != null) {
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

                    // isApplyRefresh is set on timeout but not on success.
                    isApplyRefresh = true;
                    isSearch = false;
                }
            }
        } else {
            Log.i("ModaLog", "Debuglog: isFindCameraSation=" + isFindCameraSation);

            // disable Finder task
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

            // The finder was just torn down, so this block always runs and starts a fresh round of
            // discovery.
            isApplyRefresh = true;

            // restart the finder: register the receiver and relaunch the datagram threads
            if (!isFinderWorking) {
                IntentFilter intentFilter = new IntentFilter(
                        "CAMERALISTBROADCAST");
                registerReceiver(broadcastReceiver, intentFilter);
                Log.e("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver_2 registerReceiver broadcastReceiver");
                isFinderWorking = true;

                // refreshHandle must run before the runnables are used, because they are
                // dereferenced without null checks. Each runnable's break flag is cleared before
                // its thread starts so it does not exit at once.
                refreshHandle();
                refreshCameraListRunnable.setBreakThread(false);
                sendDatagramPacketThread = new Thread(
                        refreshCameraListRunnable);
                sendDatagramPacketThread.start();

                receiveCameraListRunnable.setBreakThread(false);
                receiveDatagramPacketThread = new Thread(
                        receiveCameraListRunnable);
                receiveDatagramPacketThread.start();
            }

        }
    }

    /**
     * Returns every press and click flag and both status counters to idle and re-enables all
     * control buttons. ignoreCameraStatu is cleared so status polling resumes.
     */
    private void cardErrorbehaviorHandle() {
        isClickCamera = false;
        startCamera = false;
        // for video
        isPressVideo = false;
        isPressVideoStop = false;
        // for audio
        isPressAudio = false;
        isPressAudioStop = false;
        // for loop rec
        isPressLoop = false;
        isPressLoopStop = false;
        //操作按钮全部可使用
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
        ignoreCameraStatu = false;
    }

    /**
     * Stops streaming, audio and status polling. Each task is quit, then cancelled, then set to
     * null so a repeated call is harmless. The RTP and RTSP shutdown runs only on the H.264 path.
     */
    private void Exit2CloseTaskandTimer() {
        if (bH264Path) {
            itemCamerView.setDatagramPacket(null);
            stopRTP();
            mCameraService.closeRTSPSocket();
        }

        if (mStartH264Stream != null) {
            mStartH264Stream.quit();
            mStartH264Stream.cancel(true);
            mStartH264Stream = null;
        }
        // track is set to null only if stop() succeeds. When stop() throws, the reference is kept.
        if (track != null) {
            try{
                track.stop();
                track = null;
            }catch (Exception e) {
                e.printStackTrace();
            }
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

        if (cameraStatusTimer != null) {
            cameraStatusTimer.cancel();
            cameraStatusTimer = null;
        }

        if (mCameraStatusTask != null) {
            mCameraStatusTask.cancel(true);
            mCameraStatusTask = null;
        }
    }

    private void getGoCloudStatusSetting(String ip) {
        // The second argument is passed to SmartPhoneAsyncTask as true.
        mGetGoCloudStatusTask = new SmartPhoneAsyncTask<Void, Void, GoCloudInfo>(
                this, true) {

            @Override
            protected GoCloudInfo doInBackground(Void... params)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {

                goCloudStatusInfo = mCameraService.getGoCloudInfo();

                // Which general setting is fetched depends on the model string. "U30R" and "R30"
                // read the car camcorder setting. "U30", "U40" and "U40J" read the camera setting.
                // Any other model fetches neither.
                if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
                    carCamGenSet = mCameraService.getCarCamcorderGeneralSetting();
                } else if (mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40") || mSmartphoneApplication.getModel().equals("U40J")) {
                    cameraSetting = mCameraService.getCameraGeneralSetting();

                }

                Log.i("ModaLog", "Preview8Activity getGoCloudStatusSetting:"
                        + goCloudStatusInfo);
                Log.i("ModaLog", "Preview8Activity cameraSetting:"
                        + cameraSetting);

                return goCloudStatusInfo;
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.i("ModaLog", "Preview8Activity handleException ex:" + ex);

                boolean result = false;

                // Error code "-10" marks the camera as recording and is reported as not handled
                // (false). Every other error goes to the default handling.
                if (ex instanceof ResponseException
                        && ((ResponseException) ex).getErrorResponse().getErrorCode()
                        .equals("-10")) {
                    previewIsRecordingstatus = true;
                } else {
                    result = super.handleException(ex);
                }
                return result;
            }

            @Override
            protected void onFinishHandle() {
                super.onFinishHandle();
            }

            @Override
            protected void doOnSuccess(GoCloudInfo result) {

                // Nothing is checked when the camera returns no cloud info.
                if (result != null)
                    checkCloudInfoIfError(result);

            }
        };

        mGetGoCloudStatusTask.execute();

    }

    /**
     * Shows a non-cancelable dialog for any cloud status other than "0". Codes -1 to -4 get a
     * message and an OK button that closes the dialog. Any other code shows the dialog with no
     * text set and no listener on its button.
     */
    private void checkCloudInfoIfError(GoCloudInfo result) {

        // -1 "Cannont Access Cloud AP "
        // -2 "Cannont Access Cloud Server "
        // -3 "Incorrect Username or Password "
        // -4 "A username already exist "

        if (!result.getGoCloudStatus().equals("0")) {
            dialogWarnMessage = new Dialog(this);

            Window dialogWindow = dialogWarnMessage.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            dialogWarnMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWarnMessage.setContentView(R.layout.item_cloudmessage_dialog);

            lp.width = (int) DataUtil.dip2px(this, 300);
            lp.y = (int) DataUtil.dip2px(this, 20);
            // The dialog is 300 dp wide and offset 20 dp vertically, converted to pixels for this
            // screen's density.
            dialogWindow.setAttributes(lp);

            dialogWarnMessage.setCancelable(false);
            dialogWarnMessage.show();
            // The views are looked up after show(), once the content view has been inflated.
            warningMessage = (TextView) dialogWarnMessage
                    .findViewById(R.id.item_cloudmessage_dialog_text);

            Button ok_btn = (Button) dialogWarnMessage
                    .findViewById(R.id.item_cloudmessage_dialog_ok);

            if (result.getGoCloudStatus().equals("-1")) {

                cloudErrorCode = -1;
                warningMessage.setText(getString(R.string.ID_CannotConnectCloudAP));

                ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogWarnMessage.cancel();
                    }
                });

            } else if (result.getGoCloudStatus().equals("-2")) {

                cloudErrorCode = -2;
                warningMessage.setText(getString(R.string.ID_CannotAccessCloudServer));

                ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogWarnMessage.cancel();
                    }
                });
            } else if (result.getGoCloudStatus().equals("-3")) {

                cloudErrorCode = -3;
                warningMessage.setText(getString(R.string.ID_IncorrectUsernameOrPassword));

                ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogWarnMessage.cancel();
                    }
                });
            } else if (result.getGoCloudStatus().equals("-4")) {

                cloudErrorCode = -4;
                warningMessage.setText(getString(R.string.ID_UsernameAlreadyTaken));

                ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogWarnMessage.cancel();
                    }
                });
            }
        }
    }

    public void stopMethod() {
        finish();
    }

    /**
     * Tears down only the H.264/RTP stream and its audio track. The TCP tasks are left running.
     */
    public void stopH264AacSetting() {
        itemCamerView.setDatagramPacket(null);
        stopRTP();
        mCameraService.closeRTSPSocket();

        if (mStartH264Stream != null) {
            mStartH264Stream.quit();
            mStartH264Stream.cancel(true);
            mStartH264Stream = null;
        }
        if (track != null) {
            try{
                track.stop();
                track = null;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the TCP stream before creating a 48 kHz 16-bit PCM track with the minimum buffer size.
     * Only 1 or 2 channels are handled. Any other nStreamingAudioChannels leaves track unassigned,
     * so play() acts on a null or earlier track.
     */
    public void startH264AacSetting() {

        if (mStartTcpStream != null) {
            mStartTcpStream.quit();
            mStartTcpStream.cancel(true);
            mStartTcpStream = null;
        }
        if (nStreamingAudioChannels == 1) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
        } else if (nStreamingAudioChannels == 2) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
        }

        track.play();

    }

}

package com.Dalritor.smartphone.activity.preview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.ErrorResponse;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener {

    private SmartphoneApplication mSmartphoneApplication;

    private Constants.RemoteControlAction mAction;
    private CameraService mCameraService;
    private int rotate;
    private int screenWidth;
    private int screenHeight;
    private CameraStatus mCameraStatus;
    private List<CameraAP> mCameraAPList;
    private CameraAP mCameraGroupAP;
    private LoginResponse mLoginResponse;
    private boolean notAllowOrientation;
    /**
     * Static list that is only appended to here; entries added in an earlier run remain until
     * cleared elsewhere.
     */
    private static List<Camera> mCfgCameraList;
    private int curCfgCameraIdx;
    private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
    private int cfgOKCameraIdx;
    private ProgressBar mProgressBar2in1_1;
    private ProgressBar mProgressBar2in1_2;
    private ProgressBar mProgressBar4in1_1;
    private ProgressBar mProgressBar4in1_2;
    private ProgressBar mProgressBar4in1_3;
    private ProgressBar mProgressBar4in1_4;

    private ImageView[] mCamerView4in1;
    private Bitmap[] bitmap4in1;

    /**
     * Static, so the four inverse flags are shared by all instances and persist across activity
     * recreation.
     */
    private static boolean[] cur4in1_InverseFlag = new boolean[4];

    private int inverter4in1temp;

    // view index mapping for rotations R1 and R3
    int[] map4in1_R1;
    int[] map4in1_R3;

    /**
     * Call auto-login camera API (4-in-1).
     *
     * @param camera
     *            the camera to connect
     * @param password
     *            the camera password
     */
    public void callAutoLoginCameraApi(final Camera camera, String password) {
        // Logs one camera of a 4-in-1 group in, reads its inverter flag and icon into slot
        // cfgOKCameraIdx, then draws it and sends the ON_4IN1 remote-control action with the group
        // SSID.
        mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(PreviewQuadviewActivity.this, true, false) {

            @Override
            protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                mLoginResponse = mCameraService.loginCamera(camera, password);
                try {
                    // Fixed three-second pause after login before the status and icon requests; an
                    // interrupt only logs and the flow continues.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

                // An empty session is not thrown but returned as a ResponseException with code
                // "-10"; doOnSuccess then casts it to LoginResponse, so this path does not reach
                // handleException.
                if (mLoginResponse.getSession().equals("")) {
                    ErrorResponse response = new ErrorResponse();
                    response.setErrorCode("-10");
                    return new ResponseException(response);
                }
                if (mLoginResponse.getResultStatus().equals("OK")) {
                    camera.setMode(mLoginResponse.getMode());
                    mSmartphoneApplication.setCamera(camera);
                    mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                    mSmartphoneApplication.setCameraPassword(password);
                    mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);

                    // Integer.parseInt throws NumberFormatException if the inverter value is not
                    // numeric, which would fail the background task rather than set a flag.
                    inverter4in1temp = Integer.parseInt(mCameraStatus.getInverter());

                    Log.i("ModaLog","Debuglog: callAutoLoginCameraApi  mCameraStatus="+
                            mCameraStatus + " inverter4in1temp="+ inverter4in1temp);
                    if (inverter4in1temp == 0) {
                        // The flag and bitmap slots are indexed by cfgOKCameraIdx, so it must stay
                        // within 0..3 for the four-element arrays.
                        cur4in1_InverseFlag[cfgOKCameraIdx] = false;
                    } else {
                        cur4in1_InverseFlag[cfgOKCameraIdx] = true;
                    }

                    bitmap4in1[cfgOKCameraIdx] = mCameraService.getCameraIcon(camera.getIp());
                    Log.i("ModaLog","Debuglog: callAutoLoginCameraApi  bitmap4in1[cfgOKCameraIdx]="+
                            bitmap4in1[cfgOKCameraIdx] +" cfgOKCameraIdx="+ cfgOKCameraIdx);
                    // The camera is added to the shared static list only after a successful login,
                    // status read and icon fetch.
                    mCfgCameraList.add(camera);
                }
                return mLoginResponse;
            }

            @Override
            protected boolean handleException(Exception ex) {
                boolean defaultProcess = false;

                Log.i("ModaLog","Debuglog: callAutoLoginCameraApi handleException ex="+ ex);
                if (ex instanceof ResponseException) {
                    ResponseException responseException = (ResponseException) ex;
                    String errorCode = responseException.getErrorResponse().getErrorCode();
                    // Error "-1" asks for the password again for the same camera; the AP list and
                    // indices are left unchanged.
                    if (errorCode.equals("-1")) {
                        /* there is password error. */
                        Log.i("ModaLog","+++++ callAutoLoginCameraApi, handleException, go showPassWordDialog, curCfgCameraIdx: "+
                                curCfgCameraIdx +", cfgOKCameraIdx: "+ cfgOKCameraIdx );
                        showPassWordDialog(camera);
                    } else if (errorCode.equals("-9")) {
                        // Orientation changes are blocked while the camera-occupied alert is
                        // showing and released when it is dismissed.
                        notAllowOrientation = true;
                        ItemUtil.showAlert(PreviewQuadviewActivity.this,
                                getString(R.string.ID_CameraOccupied),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        notAllowOrientation = false;
                                        // Removing the current AP shifts the next one into
                                        // curCfgCameraIdx, so the same index is offered again
                                        // rather than incremented.
                                        mCameraAPList.remove(curCfgCameraIdx);
                                        // Another AP is offered only while one remains at the
                                        // current index and fewer than four cameras are
                                        // configured; otherwise the unfilled slots, from
                                        // cfgOKCameraIdx up to 3, have their spinners hidden.
                                        if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
                                            showCameraAPDialog();
                                        } else {
                                            int j;
                                            for (j=cfgOKCameraIdx;j<4;j++)
                                                setProgressBar4in1Visibility(j,View.INVISIBLE);
                                            // go find camera again
                                            CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
                                            // After reconnecting to the group AP, timer task 11 is
                                            // scheduled 40000 ms later (40 s) to search for
                                            // cameras again.
                                            setTimerTask(11, 40000);
                                        }
                                    }

                                });
                    } else {
                        defaultProcess = super.handleException(ex);
                    }
                } else if (ex instanceof ConnectionException) {
                    Log.e("ModaLog","Debuglog: callAutoLoginCameraApi enter ConnectionException ");
                    // A connection failure drops this AP and follows the same continue-or-rescan
                    // rule as the camera-occupied case, without showing an alert.
                    mCameraAPList.remove(curCfgCameraIdx);
                    Log.i("ModaLog","Debuglog: callAutoLoginCameraApi curCfgCameraIdx="+ curCfgCameraIdx
                            +" cfgOKCameraIdx="+ cfgOKCameraIdx  +" mCameraAPList="+mCameraAPList);

                    if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
                        Log.i("ModaLog","Debuglog: callAutoLoginCameraApi showCameraAPDialog");
                        showCameraAPDialog();
                    } else {
                        // go find camera again
                        int j;

                        for (j=cfgOKCameraIdx;j<4;j++)
                            setProgressBar4in1Visibility(j,View.INVISIBLE);

                        CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
                        setTimerTask(11, 40000);
                    }
                } else {
                    defaultProcess = super.handleException(ex);
                }
                return defaultProcess;
            }

            @Override
            protected void doOnSuccess(Object result) {
                LoginResponse mResult = (LoginResponse) result;
                if (mResult.getResultStatus().equals("OK")) {
                    Log.i("ModaLog","Debuglog:+++++ callAutoLoginCameraApi, doOnSuccess, curCfgCameraIdx: "+
                            curCfgCameraIdx +", cfgOKCameraIdx: "+ cfgOKCameraIdx );
                    // In rotations 1 and 3 the slot is remapped through map4in1_R1 or map4in1_R3
                    // and scaled to a quarter of the screen, with width and height swapped and 4
                    // px taken off each; for example a 1080x1920 screen gives 956x536.
                    int cur=cfgOKCameraIdx;
                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi doOnSuccess cfgOKCameraIdx="+ cfgOKCameraIdx+
                            " cur4in1_InverseFlag[cfgOKCameraIdx]="+ cur4in1_InverseFlag[cfgOKCameraIdx]);
                    if (rotate == 1) {
                        mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(
                                screenHeight/2-4, screenWidth/2-4, rotate,
                                        bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                    } else if (rotate == 3) {
                        mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(
                                screenHeight/2-4, screenWidth/2-4, rotate,
                                        bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                    } else {
                        // For other rotations the bitmap is scaled to the current size of the
                        // view; this is 0 if the view has not been laid out yet.
                        mCamerView4in1[cur].setImageBitmap(setImageViewScale(
                                mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(),
                                rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                    }
                    mAction = Constants.RemoteControlAction.ON_4IN1;
                    // The SSID is sent wrapped in <SSID> tags.
                    remoteControl4in1(mAction, "<SSID>" + mCameraGroupAP.getSSID() + "</SSID>");
                } else {
                    // A non-OK result status is treated as a password problem and asks again.
                    Log.i("ModaLog","+++++ callAutoLoginCameraApi, doOnSuccess, go showPassWordDialog, curCfgCameraIdx: "+
                            curCfgCameraIdx +", cfgOKCameraIdx: "+ cfgOKCameraIdx );
                    showPassWordDialog(camera);
                }
            }
        };
        mAutoLoginCameraTask.execute();
    }

    /**
     * Call auto-login camera-group.
     *
     * @param camera
     *            the camera to connect
     * @param password
     *            the camera password
     */
    public void callAutoLoginCameraGroupApi(final Camera camera, String password) {
        // Logs into the camera group itself; on success all four spinners are hidden and the TCP
        // stream is started.
        mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(PreviewQuadviewActivity.this, true, false) {

            @Override
            protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                mLoginResponse = mCameraService.loginCamera(camera, password);
                if (mLoginResponse.getSession().equals("")) {
                    ErrorResponse response = new ErrorResponse();
                    response.setErrorCode("-10");
                    return new ResponseException(response);
                }
                if (mLoginResponse.getResultStatus().equals("OK")) {
                    camera.setMode(mLoginResponse.getMode());
                    mSmartphoneApplication.setCamera(camera);
                    mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                    mSmartphoneApplication.setCameraPassword(password);
                }
                return mLoginResponse;
            }

            @Override
            protected boolean handleException(Exception ex) {
                // Any exception here, including connection errors, shows the password dialog
                // before the default handling runs.
                showPassWordDialog(camera);
                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(Object result) {
                LoginResponse mResult = (LoginResponse) result;
                if (mResult.getResultStatus().equals("OK")) {
                    mProgressBar4in1_1.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_2.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_3.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_4.setVisibility(View.INVISIBLE);
                    start4in1TcpStream();
                } else {
                    showPassWordDialog(camera);
                }
            }
        };
        mAutoLoginCameraTask.execute();
    }

   /**
    * Indices outside 0..3 are ignored.
    */
   private void setProgressBar4in1Invisible(int cur) {
       if (cur == 0){
            mProgressBar4in1_1.setVisibility(View.INVISIBLE);
        } else if (cur == 1){
            mProgressBar4in1_2.setVisibility(View.INVISIBLE);
        } else if (cur == 2){
            mProgressBar4in1_3.setVisibility(View.INVISIBLE);
        } else if (cur == 3){
            mProgressBar4in1_4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the visibility of spinner cur (0..3); other values do nothing, so loops running up to 4
     * are safe.
     */
    private void setProgressBar4in1Visibility(int cur, int vis) {
        if (cur == 0){
            mProgressBar4in1_1.setVisibility(vis);
        } else if (cur == 1){
            mProgressBar4in1_2.setVisibility(vis);
        } else if (cur == 2){
            mProgressBar4in1_3.setVisibility(vis);
        } else if (cur == 3){
            mProgressBar4in1_4.setVisibility(vis);
        }
    }

    /**
     * Only indices 0 and 1 exist for the 2-in-1 layout; other values are ignored.
     */
    private void setProgressBar2in1Visibility(int cur, int vis) {
        if (cur == 0){
            mProgressBar2in1_1.setVisibility(vis);
        } else if (cur == 1){
            mProgressBar2in1_2.setVisibility(vis);
        }
    }
}

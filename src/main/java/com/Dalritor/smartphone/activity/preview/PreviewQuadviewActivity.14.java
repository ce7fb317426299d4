package com.Dalritor.smartphone.activity.preview;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.ErrorResponse;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

/**
 * Quad-view preview screen that logs in to every camera in mCameraList, fills the application's
 * per-slot 4in1 state by list index, then starts the stream and a status timer.
 */
public class PreviewQuadviewActivity extends SmartphoneActivity implements
        RTSPClient.OnRTPReceiveDataListener, Runnable {

    /**
     * These lists are static, so they are shared by every instance of this activity and outlive
     * any one of them.
     */
    private static List<Camera> mCameraList;
    private LoginResponse mLoginResponse;
    private BaseResponse mBaseResponse;

    /**
     * This is the configured set that the current list is compared against by camera name when the
     * two sizes differ.
     */
    private static List<Camera> mCfgCameraList;
    private Camera mCamer;
    private Constants.RemoteControlAction mAction;

    // Screenbutton
    private static boolean mScreenButton_ProgressbBarFlag = false;

    private Timer cameraStatus4in1Timer;

    // four cameras
    public void callAutoLoginCamera4in1Api() {
        mAutoLoginCamera4in1Task = new SmartPhoneAsyncTask<Void, Void, Object>(
                this, true, false) {
            @Override
            protected Object doInBackground(Void params)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi >>> 4in1Api"
                        + " mCameraList.size()=" + mCameraList.size());
                // The loop index is also the slot index passed to every set...4in1 call, so list
                // order decides slot placement.
                for (int i = 0; i < mCameraList.size(); i++) {
                    Camera camera = mCameraList.get(i);
                    String password = mSmartphoneApplication
                            .getCameraPassword(camera.getName());
                    mLoginResponse = mCameraService.loginCamera(camera,
                            password);
                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi >>> 4in1Api"
                            + " mLoginResponse=" + mLoginResponse.getResultStatus());
                    // An empty session stops the whole loop at this camera, so later cameras are
                    // never logged in and earlier slots keep what was already stored. The error
                    // object carries code "-10".
                    if(mLoginResponse.getSession().equals("")) {
                        ErrorResponse mErrorResponse = new ErrorResponse();
                        mErrorResponse.setErrorCode("-10");
                        return new ResponseException(mErrorResponse);
                    }
                    if (mLoginResponse.getResultStatus().equals("OK")) {
                        camera.setMode(mLoginResponse.getMode());

                        // Firmware, model and ID are written only when all three came back. If any
                        // is null, the slot keeps whatever values it held before.
                        if (mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null && mLoginResponse.getCameraID() != null) {
                            mSmartphoneApplication
                                    .setCameraFwVersion4in1(i, mLoginResponse.getFwVer());
                            mSmartphoneApplication
                                    .setCameraModel4in1(i ,mLoginResponse.getModel());
                            mSmartphoneApplication
                                    .setCameraID4in1(i, mLoginResponse.getCameraID());
                        }
                        mSmartphoneApplication.setCamera4in1(i, camera);
                        mSmartphoneApplication.setSessionKey4in1(i,
                                mLoginResponse.getSession());
                        mSmartphoneApplication.setCameraPassword4in1(i,
                                password);

                        // Slot 0 is also published as the application's single-camera state, so
                        // screens that use the plain camera, session and password see the first
                        // camera.
                        if(i == 0){
                            mSmartphoneApplication.setCamera(camera);
                            mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                            mSmartphoneApplication.setCameraPassword(password);
                            mCamer = mSmartphoneApplication.getCamera();
                            ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
                        }
                    }
                }
                // This call runs after the loop whether or not each login returned "OK", so the
                // link type always ends up pointing at the first listed camera. An empty
                // mCameraList fails here with an index error.
                ApiConstant.initLinkType(mCameraList.get(0).getIp(),
                        mCameraList.get(0).getPort(), mCameraList.get(0).getRtspPort());
                // Only the last camera's response is returned, so doOnSuccess judges the whole
                // batch by that camera's status alone.
                return mLoginResponse;
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi >>> 4in1Api" + " handleException ex=" + ex);
                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(Object result) {
                LoginResponse mLoginResponse = (LoginResponse) result;
                if (mLoginResponse.getResultStatus().equals("OK")) {
                    mProgressBar4in1_1.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_2.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_3.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_4.setVisibility(View.INVISIBLE);

                    // With one camera, every secondary name view is blanked, including the 2in1
                    // one.
                    if (mCameraList.size() == 1) {
                        mScreenButton.setEnabled(false);
                        mCameraSsidText4in1_2.setText("");
                        mCameraSsidText4in1_3.setText("");
                        mCameraSsidText4in1_4.setText("");
                        mCameraSsidText2in1_2.setText("");
                    } else {
                        mScreenButton.setEnabled(false);
                        // A size mismatch means some configured cameras were not found. Names are
                        // matched rather than positions, and configured index i maps to text slot
                        // i + 1. Index 0 has no text view here.
                        if(mCfgCameraList.size() != mCameraList.size()) {
                            // Show the names of configured cameras still present, clear the rest
                            for (int i = 0; i < mCfgCameraList.size(); i++) {
                                int isLostCam = -1;
                                for (int j = 0; j < mCameraList.size(); j++) {
                                    if(mCameraList.get(j).getName().equals(mCfgCameraList.get(i).getName())){
                                        isLostCam = j;
                                        if(i == 1){
                                            mCameraSsidText4in1_2.setText(mCameraList.get(j).getName());
                                        } else if (i == 2){
                                            mCameraSsidText4in1_3.setText(mCameraList.get(j).getName());
                                        } else if (i == 3){
                                            mCameraSsidText4in1_4.setText(mCameraList.get(j).getName());
                                        }
                                        break;
                                    }
                                }
                                // When configured camera i is absent, its slot and every slot
                                // after it are cleared. A later match can write a name back into a
                                // slot that was cleared.
                                if(isLostCam == -1){
                                    if(i == 1){
                                        mCameraSsidText4in1_2.setText("");
                                        mCameraSsidText4in1_3.setText("");
                                        mCameraSsidText4in1_4.setText("");
                                    } else if (i == 2){
                                        mCameraSsidText4in1_3.setText("");
                                        mCameraSsidText4in1_4.setText("");
                                    } else if (i == 3){
                                        mCameraSsidText4in1_4.setText("");
                                    }
                                }
                            }
                        } else if(mCameraList.size() == 2){
                            mCameraSsidText4in1_3.setText("");
                            mCameraSsidText4in1_4.setText("");
                        } else if(mCameraList.size() == 3){
                            mCameraSsidText4in1_4.setText("");
                        }

                    }

                    // The flag is cleared only on an "OK" result. On failure it keeps its earlier
                    // value.
                    mScreenButton_ProgressbBarFlag = false;

                    start4in1TcpStream();

                    // A fresh Timer is created on each success, before setTimerTask is called.
                    // Earlier timer references held in this field are dropped without being
                    // cancelled here.
                    cameraStatus4in1Timer = new Timer();
                    setTimerTask(5, 1000);
                }
            }
        };
        mAutoLoginCamera4in1Task.execute();
    }

    private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCamera4in1Task;
    private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCamera4in1OnlyOneTask;

    private SmartphoneApplication mSmartphoneApplication;
    private CameraService mCameraService;
    private Button mScreenButton;

    private TextView mCameraSsidText2in1_2;
    private TextView mCameraSsidText4in1_2;
    private TextView mCameraSsidText4in1_3;
    private TextView mCameraSsidText4in1_4;

    private ProgressBar mProgressBar4in1_1;
    private ProgressBar mProgressBar4in1_2;
    private ProgressBar mProgressBar4in1_3;
    private ProgressBar mProgressBar4in1_4;

    // only one camera still can add/mix other camera
    public void callAutoLoginCamera4in1OnlyOneApi() {
        mAutoLoginCamera4in1OnlyOneTask = new SmartPhoneAsyncTask<Void, Void, Object>(
                this, true, false) {
            @Override
            protected Object doInBackground(Void params)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                // As in the four-camera path, list position i is the application slot that this
                // camera's data goes into.
                for (int i = 0; i < mCameraList.size(); i++) {
                    Camera camera = mCameraList.get(i);
                    String password = mSmartphoneApplication
                            .getCameraPassword(camera.getName());

                    mLoginResponse = mCameraService.loginCamera(camera,
                            password);

                    // An empty session stops the loop before the logout and second login for this
                    // camera, and later cameras are skipped.
                    if(mLoginResponse.getSession().equals("")) {
                        ErrorResponse mErrorResponse = new ErrorResponse();
                        mErrorResponse.setErrorCode("-10");
                        return new ResponseException(mErrorResponse);
                    }
                    if (mLoginResponse.getResultStatus().equals("OK")) {
                        camera.setMode(mLoginResponse.getMode());

                        mSmartphoneApplication.setCamera4in1(i, camera);
                        mSmartphoneApplication.setSessionKey4in1(i ,mLoginResponse.getSession());
                        mSmartphoneApplication.setCameraPassword4in1(i, password);

                        if(i == 0){
                            mSmartphoneApplication.setCamera(camera);
                            mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                            mSmartphoneApplication.setCameraPassword(password);
                            mCamer = mSmartphoneApplication.getCamera();
                            ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
                        }
                    }
                    // Log out and log in again to refresh the camera's data.
                    mAction = Constants.RemoteControlAction.LOGOUT;
                    mBaseResponse = mCameraService
                            .remoteControl(mAction, "");

                    mLoginResponse = mCameraService.loginCamera(camera,
                            password);
                    // The second login gets the same empty-session check, with the same code
                    // "-10".
                    if(mLoginResponse.getSession().equals("")) {
                        ErrorResponse mErrorResponse = new ErrorResponse();
                        mErrorResponse.setErrorCode("-10");
                        return new ResponseException(mErrorResponse);
                    }
                    if (mLoginResponse.getResultStatus().equals("OK")) {
                        camera.setMode(mLoginResponse.getMode());

                        mSmartphoneApplication.setCamera4in1(i, camera);
                        mSmartphoneApplication.setSessionKey4in1(i ,mLoginResponse.getSession());
                        mSmartphoneApplication.setCameraPassword4in1(i, password);

                        // Firmware, model and ID are taken only from the second login, and only
                        // when all three are present.
                        if (mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null && mLoginResponse.getCameraID() != null) {
                            mSmartphoneApplication
                                    .setCameraFwVersion4in1(i, mLoginResponse.getFwVer());
                            mSmartphoneApplication
                                    .setCameraModel4in1(i ,mLoginResponse.getModel());
                            mSmartphoneApplication
                                    .setCameraID4in1(i, mLoginResponse.getCameraID());
                        }

                        if(i == 0){
                            mSmartphoneApplication.setCamera(camera);
                            mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                            mSmartphoneApplication.setCameraPassword(password);
                            mCamer = mSmartphoneApplication.getCamera();
                            ApiConstant.initLinkType(mCamer.getIp(), mCamer.getPort(), mCamer.getRtspPort());
                        }
                    }
                }
                // As in the four-camera path, the first camera's address wins after the loop, and
                // an empty list fails at get(0).
                ApiConstant.initLinkType(mCameraList.get(0).getIp(),
                        mCameraList.get(0).getPort(), mCameraList.get(0).getRtspPort());
                // Only the last camera's final login response is returned and checked in
                // doOnSuccess.
                return mLoginResponse;
            }

            @Override
            protected boolean handleException(Exception ex) {
                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(Object result) {
                LoginResponse mLoginResponse = (LoginResponse) result;
                if (mLoginResponse.getResultStatus().equals("OK")) {
                    mProgressBar4in1_1.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_2.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_3.setVisibility(View.INVISIBLE);
                    mProgressBar4in1_4.setVisibility(View.INVISIBLE);
                    // All secondary names are always blanked here, whatever the camera count.
                    mCameraSsidText4in1_2.setText("");
                    mCameraSsidText4in1_3.setText("");
                    mCameraSsidText4in1_4.setText("");

                    if (mCameraList.size() == 1) {
                        mScreenButton.setEnabled(false);
                    } else {
                        mScreenButton.setEnabled(false);
                    }

                    mScreenButton_ProgressbBarFlag = false;

                    start4in1TcpStream();

                    // A new Timer replaces the field on each success, just as in the four-camera
                    // path.
                    cameraStatus4in1Timer = new Timer();
                    setTimerTask(5, 1000);
                }
            }
        };
        mAutoLoginCamera4in1OnlyOneTask.execute();
    }

}

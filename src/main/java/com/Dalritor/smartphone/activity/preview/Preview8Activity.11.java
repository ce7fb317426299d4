package com.Dalritor.smartphone.activity.preview;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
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
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

// Handles the 4-in-1 camera login flow: logging in to a camera directly or through a camera
// access point, showing the login and access point dialogs on failure, and updating the
// 4-in-1 views on success.
public class Preview8Activity extends SmartphoneActivity implements Runnable,
        RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener,
        SurfaceHolder.Callback {

    private CameraService mCameraService;
    private SmartphoneApplication mSmartphoneApplication;
    private LoginResponse mLoginResponse;
    private CameraStatus mCameraStatus;
    
    private static List<Camera> mCfgCameraList;
    private List<CameraAP> mCameraAPList;
    private CameraAP mCameraGroupAP;
    
    private static boolean[] cur4in1_InverseFlag;
    private ImageView mCamerView4in1[];
	private Bitmap bitmap4in1[];
	private ProgressBar mProgressBar4in1_1;
	private ProgressBar mProgressBar4in1_2;
	private ProgressBar mProgressBar4in1_3;
	private ProgressBar mProgressBar4in1_4;

    private int cfgOKCameraIdx;
    private int curCfgCameraIdx;
    private int inverter4in1temp;
    private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
    private Constants.RemoteControlAction mAction;

	private int rotate;
	private int screenWidth;  //screen width and height
	private int screenHeight;
    private boolean notAllowOrientation;
  //4in1 view index mapping for rotation 1 and rotation 3
    int[] map4in1_R1;
    int[] map4in1_R3;
    
    public void callAutoLoginCameraApi(final Camera camera, final String password) {
        mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(Preview8Activity.this, true, false) {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                mLoginResponse = mCameraService.loginCamera(camera, password);
                try {
                    // The fixed three-second pause runs on the background thread after every login
                    // attempt, before the session is checked; an interrupt only cuts the wait
                    // short and logging in continues.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // An empty session is turned into a ResponseException with code "-10" that is
                // returned, not thrown, so doOnSuccess receives it and its cast to LoginResponse
                // fails; handleException never sees this case.
                if (mLoginResponse.getSession().equals("")) {
                    ErrorResponse er = new ErrorResponse();
                    er.setErrorCode("-10");
                    return new ResponseException(er);
                }
                if (mLoginResponse.getResultStatus().equals("OK")) {
                    camera.setMode(mLoginResponse.getMode());
                    mSmartphoneApplication.setCamera(camera);
                    mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                    mSmartphoneApplication.setCameraPassword(password);
                    mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);
                    // parseInt throws NumberFormatException if the inverter value is not a decimal
                    // integer; only 0 means not inverted, any other number sets the flag.
                    inverter4in1temp = (Integer.parseInt(mCameraStatus.getInverter()));
                    Log.i("ModaLog","Debuglog: callAutoLoginCameraApi  mCameraStatus=" + mCameraStatus + " inverter4in1temp=" + inverter4in1temp);
                    if (inverter4in1temp == 0){
                    	// cfgOKCameraIdx picks the slot in cur4in1_InverseFlag and bitmap4in1, so
                    	// it must stay below the array length; it is not advanced here.
                    	cur4in1_InverseFlag[cfgOKCameraIdx] = false;
                    }else{
                    	cur4in1_InverseFlag[cfgOKCameraIdx] = true;
                    }
                    bitmap4in1[cfgOKCameraIdx] = mCameraService.getCameraIcon(camera.getIp());
                    Log.i("ModaLog","Debuglog: callAutoLoginCameraApi  bitmap4in1[cfgOKCameraIdx]=" + bitmap4in1[cfgOKCameraIdx] + " cfgOKCameraIdx=" + cfgOKCameraIdx);
                    // The camera is added to the static list only after its status and icon were
                    // fetched, so a failure in either call leaves the list unchanged.
                    mCfgCameraList.add(camera);
                }
                return mLoginResponse;
            }

            @Override
            protected boolean handleException(Exception exception) {
            	Log.i("ModaLog","Debuglog: callAutoLoginCameraApi handleException exception=" + exception);
                if (exception instanceof ResponseException) {
                	
                    ResponseException responseException = (ResponseException)exception;
                    String errorCode = responseException.getErrorResponse().getErrorCode();
                    // Code "-1" asks for the password again and returns false, which keeps the
                    // base class from handling the error a second time.
                    if (errorCode.equals("-1") ) {
                    	Log.i("ModaLog","+++++ callAutoLoginCameraApi, handleException, go showPassWordDialog, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
                        showPassWordDialog(camera);
                        return false;
                    } else if(errorCode.equals("-9")){
                    	// Orientation changes are blocked while the occupied-camera alert is open
                    	// and allowed again when it is dismissed.
                    	notAllowOrientation = true;
                    	ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_CameraOccupied), new DialogInterface.OnClickListener() {
						
                    	@Override
    					public void onClick(DialogInterface dialog, int which) {
                    		notAllowOrientation = false;
                    		// The failed access point is removed at curCfgCameraIdx, so the next
                    		// entry shifts into that index and the same index is offered again by
                    		// the dialog.
                    		mCameraAPList.remove(curCfgCameraIdx);
                            // The dialog is shown again only while an entry remains at
                            // curCfgCameraIdx and fewer than four slots are filled; otherwise the
                            // remaining progress bars are hidden and the group SSID is
                            // reconnected.
                            if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
                                showCameraAPDialog();
                            }else{
                            //link to reconnect SSID after mCameraAPList empty
                            	for (int idx = cfgOKCameraIdx; idx < 4; idx++) {
                            		setProgressBar4in1Visibility(idx, View.INVISIBLE);
                                }
                            	CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
        			     	    // Timer 11 is scheduled 40000 ms out, giving the reconnect to the
        			     	    // group SSID time to finish.
        			     	    setTimerTask(11, 40000);
                            }
    					}
                    	});
                    	return false; 
                    }
                } else if (exception instanceof ConnectionException) {
                	Log.e("ModaLog", "Debuglog: callAutoLoginCameraApi enter ConnectionException ");
                	// A connection failure takes the same path as an occupied camera, but without
                	// an alert, so no user action is needed before moving on.
                	mCameraAPList.remove(curCfgCameraIdx);
                	Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx + " mCameraAPList=" + mCameraAPList);
                    if (mCameraAPList.size() > curCfgCameraIdx && cfgOKCameraIdx < 4) {
                    	Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi showCameraAPDialog");
                        showCameraAPDialog();
                    }else{
                    	for (int idx = cfgOKCameraIdx; idx < 4; idx++) {
                    		setProgressBar4in1Visibility(idx, View.INVISIBLE);
                        }
                    	CameraCloudNScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
					    setTimerTask(11, 40000);
                    }
                    return false;
                }
                // Any other error, including a ResponseException with a code other than "-1" or
                // "-9", goes to the base class handler.
                return super.handleException(exception);
            }

            @Override
            protected void doOnSuccess(Object result) {
                LoginResponse loginResp = (LoginResponse)result;
                // login OK
                if (loginResp.getResultStatus().equals("OK")) {
            		Log.i("ModaLog","Debuglog:+++++ callAutoLoginCameraApi, doOnSuccess, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
                    // In rotation 1 or 3 the slot index is mapped through map4in1_R1 or map4in1_R3
                    // to pick the view, and the size comes from half the screen less 4 pixels,
                    // with height and width swapped; with a 1080 by 1920 screen, that gives 956 by
                    // 536.
                    int tempForRotateCheck = cfgOKCameraIdx;
                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi doOnSuccess cfgOKCameraIdx=" + cfgOKCameraIdx + " cur4in1_InverseFlag[cfgOKCameraIdx]=" + cur4in1_InverseFlag[cfgOKCameraIdx]);

                    if (rotate ==1) {
                    	mCamerView4in1[map4in1_R1[tempForRotateCheck]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[tempForRotateCheck],cur4in1_InverseFlag[cfgOKCameraIdx]));
                    }else if(rotate ==3){
                    	mCamerView4in1[map4in1_R3[tempForRotateCheck]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[tempForRotateCheck], cur4in1_InverseFlag[cfgOKCameraIdx]));
                    }else{
                     	// Without rotation the target size is the view's own measured size, which
                     	// is 0 if the view has not been laid out yet.
                     	mCamerView4in1[tempForRotateCheck].setImageBitmap(setImageViewScale(mCamerView4in1[tempForRotateCheck].getWidth(),mCamerView4in1[tempForRotateCheck].getHeight(), rotate, bitmap4in1[tempForRotateCheck], cur4in1_InverseFlag[cfgOKCameraIdx]));
                    }
                    mAction = Constants.RemoteControlAction.ON_4IN1;
                    // The SSID is wrapped in SSID tags as the argument of the ON_4IN1 remote
                    // control action.
                    remoteControl4in1(mAction, "<SSID>" + mCameraGroupAP.getSSID() + "</SSID>");
                } else {
                	Log.i("ModaLog","+++++ callAutoLoginCameraApi, doOnSuccess, go showPassWordDialog, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
                    showPassWordDialog(camera);
                }
            }
        };
        mAutoLoginCameraTask.execute();
    }

    public void callAutoLoginCameraGroupApi(final Camera camera, final String password) {
        mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(Preview8Activity.this, true, false) {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                mLoginResponse = mCameraService.loginCamera(camera, password);
                // Unlike the single-camera login, this path does not pause and does not fetch
                // status, inverter flag or icon.
                if (mLoginResponse.getSession().equals("")) {
                	ErrorResponse er = new ErrorResponse();
                    er.setErrorCode("-10");
                    return new ResponseException(er);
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
            protected boolean handleException(Exception exception) {
                // The password dialog is shown for every error here, and the base handler then
                // also runs.
                showPassWordDialog(camera);
                return super.handleException(exception);
            }

            @Override
            protected void doOnSuccess(Object result) {
                LoginResponse loginResp = (LoginResponse)result;
                // login OK
                if (loginResp.getResultStatus().equals("OK")) {
                    // A successful group login hides all four spinners at once before the TCP
                    // stream starts.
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
     * Indexes outside 0 to 3 are ignored.
     */
    private void setProgressBar4in1Invisible(int idx) {
    	if (idx == 0) {
    		mProgressBar4in1_1.setVisibility(View.INVISIBLE);
    	} else if (idx == 1) {
    		mProgressBar4in1_2.setVisibility(View.INVISIBLE);
    	} else if (idx == 2) {
    		mProgressBar4in1_3.setVisibility(View.INVISIBLE);
    	} else if (idx == 3) {
    		mProgressBar4in1_4.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Takes a View visibility constant; indexes outside 0 to 3 are ignored, so callers looping up
     * to 4 are safe from out-of-range access here.
     */
    private void setProgressBar4in1Visibility(int idx, int state) {
    	if (idx == 0) {
    		mProgressBar4in1_1.setVisibility(state);
    	} else if (idx == 1) {
    		mProgressBar4in1_2.setVisibility(state);
    	} else if (idx == 2) {
    		mProgressBar4in1_3.setVisibility(state);
    	} else if (idx == 3) {
    		mProgressBar4in1_4.setVisibility(state);
    	}
    }
    
}

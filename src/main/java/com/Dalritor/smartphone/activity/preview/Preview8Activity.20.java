package com.Dalritor.smartphone.activity.preview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.ProgressBar;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.Constants.RemoteControlAction;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class Preview8Activity extends SmartphoneActivity implements
	Runnable,RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener,
	SurfaceHolder.Callback {
    static Bitmap[] bmpArray;
    private static CecFFMPEG ntilCodec = null;
    static Bitmap[] bmpShow;
    private boolean isFirst;
    private boolean isKeyBack;
    int streamWidth;
    int streamHeight;
    private static boolean bH264Path = false;
    private ProgressBar mProgressBar;
    private int cntViewFreeze = 0;
    private SmartphoneApplication mSmartphoneApplication;
    private PhoneMainActivity mPhoneMainActivity;
    private BaseResponse mBaseResponse;
    private Constants.RemoteControlAction mAction;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera = null;
    private boolean isInitialFFMpegFlag = false;
    private boolean isStreamChangeflag;
    private SurfaceHolder mSurfaceHolder;
    private int rotate;
	private static List<Camera> mCameraList4in1Status;
	private CameraService mCameraService;
    private Runnable mMyCanChangeTabRunnable;

    /**
     * A frame has arrived, so the freeze counter is reset. The progress spinner is hidden on the
     * UI thread only while it is still visible, which avoids posting a runnable for every frame.
     */
    private void DrawOnUiThread2() {
	cntViewFreeze = 0;
	if (mProgressBar.getVisibility() == ProgressBar.VISIBLE) {
	    runOnUiThread(new Runnable() {
		    public void run() {
			Log.i("ModaLog","DrawOnUiThread, run");
			mProgressBar.setVisibility(ProgressBar.INVISIBLE);
		    }
		});      
	}
    }
    /**
     * Writes one frame as JPEG at quality 90 to saved_images/Image-n.jpg on external storage. Any
     * file already there with the same n is replaced, and errors are only printed.
     */
    private void debugSaveIamge(Bitmap finalBitmap, int n) {

	String root = Environment.getExternalStorageDirectory().toString();
	File myDir = new File(root + "/saved_images");    
	myDir.mkdirs();
	String fname = "Image-"+ n +".jpg";
	File file = new File (myDir, fname);
	if (file.exists ()) file.delete (); 
	try {
	    FileOutputStream out = new FileOutputStream(file);
	    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	    out.flush();
	    out.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width,
	    int height) {

	// nativeSetSurface runs on a new thread so a native call cannot block the UI thread. If the
	// codec is not created yet, the holder is kept in mSurfaceHolder so the surface can be
	// attached later.
	new Thread(new Runnable(){           
		public void run(){
		    Log.i("ModaLog","surfaceChanged, orientation:" + rotate+ ", ntilCodec:"+String.valueOf(ntilCodec));
		    if(ntilCodec != null)
			ntilCodec.nativeSetSurface(holder.getSurface(), rotate);
		    else
		    {
			mSurfaceHolder = holder;
			Log.e("ModaLog","surface changed but ntilCodec not ready yet!");
		    }
		}
	    }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
	Log.i("ModaLog","surfaceCreated, orientation:" + rotate);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

	// A null surface detaches the decoder output, so it does not draw to a surface that has been
	// destroyed.
	new Thread(new Runnable(){           
		public void run(){
		    Log.i("ModaLog","surfaceDestroyed, orientation:" + rotate+ ", ntilCodec:"+String.valueOf(ntilCodec));
		    if(ntilCodec != null)
			ntilCodec.nativeSetSurface(null, rotate);
		}
	    }).start();

    }

    /**
     * Streaming starts only once, after isFirst, isStreamChangeflag and bH264Path are all true, so
     * this is safe to call from each event that sets one of those flags. The bitmap array must be
     * created before the decoder is set up, because the application and the display read bmpShow.
     */
    void startStreamingFlow(){
	if(isFirst && isStreamChangeflag && bH264Path)
	{
	    isFirst = false;

	    startStream();
	    handleStreamingBitmapArray(true, streamWidth, streamHeight);
	    bmpShow = bmpArray;
	    mSmartphoneApplication.setStreamingBitmapArray(bmpShow);

	    initialMelnodexFFMPEG();
	    startH264Stream();
	    setTimerTask(99,6000);
	    isInitialFFMpegFlag = true;

	    Handler myHandler2 = new Handler();
	    // The tab change runnable is delayed 5000 ms, which comes after the 6000 ms timer is
	    // scheduled but fires before it.
	    myHandler2.postDelayed(mMyCanChangeTabRunnable, 5000);
	}
    }

    /**
     * This method dismisses the 4in1 cameras one at a time. Each task handles one camera and then
     * calls this method again from doOnSuccess or handleException until the list is empty. mAction
     * is shared across these tasks and holds the action of the request just sent.
     */
    private void dismissAllCamerasBack2HomePage() {

	mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
		this, isKeyBack) {

	    @Override
	    protected BaseResponse doInBackground(Void... params)
		    throws ConnectionException, ResponseException,
		    InvalidNetworkException {

		Log.e("ModaLog", "dismissAllCamerasBack2HomePage >>mCameraList4in1Status.size()="
			+ mCameraList4in1Status.size());

		// The ip, port and session are read by the same index, size() - 1, so getCamera4in1 and
		// getSessionKey4in1 must stay in step with mCameraList4in1Status. Removing the entry
		// before reading the values would move that index to a different camera.
		if (mCameraList4in1Status.size() >= 2) {

		    mAction = RemoteControlAction.DIRECT_RESTART;

		    String ip = mSmartphoneApplication.getCamera4in1(
			    mCameraList4in1Status.size() - 1).getIp();
		    String port = mSmartphoneApplication.getCamera4in1(
			    mCameraList4in1Status.size() - 1).getPort();
		    String session = mSmartphoneApplication
			    .getSessionKey4in1(mCameraList4in1Status.size() - 1);
		    mCameraList4in1Status.remove(
			    mCameraList4in1Status.size() - 1);

		    mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session,
			    mAction);

		    return mBaseResponse;
		}

		else if (mCameraList4in1Status.size() > 0) {

		    mAction = RemoteControlAction.LOGOUT;

		    String ip = mSmartphoneApplication.getCamera4in1(
			    mCameraList4in1Status.size() - 1).getIp();
		    String port = mSmartphoneApplication.getCamera4in1(
			    mCameraList4in1Status.size() - 1).getPort();
		    String session = mSmartphoneApplication
			    .getSessionKey4in1(mCameraList4in1Status.size() - 1);
		    mCameraList4in1Status.remove(
			    mCameraList4in1Status.size() - 1);

		    mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session,
			    mAction);

		    return mBaseResponse;
		}
		// An empty list returns null, and doOnSuccess treats null as "nothing left to dismiss",
		// which runs the full logout and return to the camera list screen.
		return null;
	    }

	    @Override
	    protected void getErrorCode(String errorCode) {

	    }

	    @Override
	    protected boolean handleException(Exception ex) {

		Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException ex=" + ex);
		// A failed dismiss still moves on to the next camera, so one camera that cannot be reached
		// does not stop logout. mAction is read here without a null check, so it must already be
		// set by doInBackground before an exception can reach this point.
		if (mAction.equals(RemoteControlAction.OFF_4IN1)) {

		    Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException OFF_4IN1") ;                                 
		    if (mCameraList4in1Status.size() > 0) {

			dismissAllCamerasBack2HomePage();
			return false;

		    } else {

			mSmartphoneApplication.logout();
			mCameraService.resetHttpCount();

			SharedPreferences settings = getSharedPreferences("SETTING_INFO",
				0);
			// FIRSTRUN is set back to true so the next launch takes the first run path. commit()
			// writes synchronously, so the value is stored before the activities are finished.
			settings.edit().putBoolean("FIRSTRUN", true).commit();

			mSmartphoneApplication.stopBackgroundService();
			mCameraService.closeDatagramSocket();

			Exit2CloseTaskandTimer();
			if (mSmartphoneApplication.getCurrentMode()
				.equals("DIRECT")) {

			    // In DIRECT mode the phone is joined to the camera's access point, so it goes back
			    // to its earlier network before the list screen opens.
			    CameraCloudNScanListActivity.exitConnectOrigAP();
			}

			Intent in = new Intent();
			in.setClass(Preview8Activity.this,
				CameraCloudNScanListActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing list activity in the task and clears the
			// screens above it instead of stacking another copy.
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();

			mPhoneMainActivity = mSmartphoneApplication
				.getPhoneMainActivity();
			// The main activity is finished too, so the back button cannot return to a logged out
			// session.
			mPhoneMainActivity.finish();

			return false;
		    }

		} else if (mAction.equals(RemoteControlAction.DIRECT_RESTART)) {
		    Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException DIRECT_RESTART") ;
		    if (mCameraList4in1Status.size() > 0) {

			dismissAllCamerasBack2HomePage();
			return false;

		    } else {

			mSmartphoneApplication.logout();
			mCameraService.resetHttpCount();

			SharedPreferences settings = getSharedPreferences("SETTING_INFO",
				0);
			settings.edit().putBoolean("FIRSTRUN", true).commit();

			mSmartphoneApplication.stopBackgroundService();
			mCameraService.closeDatagramSocket();

			Exit2CloseTaskandTimer();

			if (mSmartphoneApplication.getCurrentMode()
				.equals("DIRECT")) {

			    CameraCloudNScanListActivity.exitConnectOrigAP();
			}

			Intent in = new Intent();
			in.setClass(Preview8Activity.this,
				CameraCloudNScanListActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();

			mPhoneMainActivity = mSmartphoneApplication
				.getPhoneMainActivity();
			mPhoneMainActivity.finish();

			return false;
		    }
		} else if (mAction.equals(RemoteControlAction.LOGOUT)) {

		    Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT") ;          
		    if (mCameraList4in1Status.size() > 0) {

			dismissAllCamerasBack2HomePage();
			return false;

		    } else {

			mSmartphoneApplication.logout();
			mCameraService.resetHttpCount();

			SharedPreferences settings = getSharedPreferences("SETTING_INFO",
				0);
			settings.edit().putBoolean("FIRSTRUN", true).commit();

			mSmartphoneApplication.stopBackgroundService();
			mCameraService.closeDatagramSocket();

			Exit2CloseTaskandTimer();

			if (mSmartphoneApplication.getCurrentMode()
				.equals("DIRECT")) {

			    CameraCloudNScanListActivity.exitConnectOrigAP();
			}

			Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT PreviewQuadviewActivity finish!!") ;

			Intent in = new Intent();
			in.setClass(Preview8Activity.this,
				CameraCloudNScanListActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();

			mPhoneMainActivity = mSmartphoneApplication
				.getPhoneMainActivity();
			mPhoneMainActivity.finish();

			return false;
		    }
		}

		// Only actions other than OFF_4IN1, DIRECT_RESTART and LOGOUT fall through to the default
		// handling.
		return super.handleException(ex);
	    }

	    @Override
	    protected void doOnSuccess(BaseResponse result) {
		Log.i("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess result=" + result);      
		if (result == null) {
		    mSmartphoneApplication.logout();
		    mCameraService.resetHttpCount();

		    SharedPreferences settings = getSharedPreferences("SETTING_INFO",
			    0);
		    settings.edit().putBoolean("FIRSTRUN", true).commit();

		    mSmartphoneApplication.stopBackgroundService();
		    mCameraService.closeDatagramSocket();

		    Exit2CloseTaskandTimer();

		    if (mSmartphoneApplication.getCurrentMode().equals(
			    "DIRECT")) {

			CameraCloudNScanListActivity.exitConnectOrigAP();
		    }

		    Intent in = new Intent();
		    in.setClass(Preview8Activity.this,
			    CameraCloudNScanListActivity.class);
		    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(in);
		    finish();

		    mPhoneMainActivity = mSmartphoneApplication
			    .getPhoneMainActivity();
		    mPhoneMainActivity.finish();

		} else if (result.getResultStatus().equals("OK")) {

		    if (mAction.equals(RemoteControlAction.DIRECT_RESTART)) {
			Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess DIRECT_RESTART") ;
			if (mCameraList4in1Status.size() > 0) {

			    dismissAllCamerasBack2HomePage();

			} else {

			    mSmartphoneApplication.logout();
			    mCameraService.resetHttpCount();

			    SharedPreferences settings = getSharedPreferences(
				    "SETTING_INFO", 0);
			    settings.edit().putBoolean("FIRSTRUN", true).commit();

			    mSmartphoneApplication.stopBackgroundService();
			    mCameraService.closeDatagramSocket();

			    Exit2CloseTaskandTimer();
			    if (mSmartphoneApplication.getCurrentMode()
				    .equals("DIRECT")) {

				CameraCloudNScanListActivity
				.exitConnectOrigAP();
			    }

			    Intent in = new Intent();
			    in.setClass(Preview8Activity.this,
				    CameraCloudNScanListActivity.class);
			    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(in);
			    finish();

			    mPhoneMainActivity = mSmartphoneApplication
				    .getPhoneMainActivity();
			    mPhoneMainActivity.finish();
			}
		    } else if (mAction.equals(RemoteControlAction.LOGOUT)) {
			Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess LOGOUT") ;
			if (mCameraList4in1Status.size() > 0) {

			    dismissAllCamerasBack2HomePage();

			} else {

			    mSmartphoneApplication.logout();
			    mCameraService.resetHttpCount();

			    SharedPreferences settings = getSharedPreferences(
				    "SETTING_INFO", 0);
			    settings.edit().putBoolean("FIRSTRUN", true).commit();

			    mSmartphoneApplication.stopBackgroundService();
			    mCameraService.closeDatagramSocket();

			    Exit2CloseTaskandTimer();

			    if (mSmartphoneApplication.getCurrentMode()
				    .equals("DIRECT")) {

				CameraCloudNScanListActivity
				.exitConnectOrigAP();
			    }

			    Intent in = new Intent();
			    in.setClass(Preview8Activity.this,
				    CameraCloudNScanListActivity.class);
			    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(in);
			    finish();

			    mPhoneMainActivity = mSmartphoneApplication
				    .getPhoneMainActivity();
			    mPhoneMainActivity.finish();
			}
		    }

		}
	    }
	};

	mDismissCamera.execute();
    }


    /**
     * Maps the display rotation to an ActivityInfo orientation constant. It first works out
     * whether the device is naturally portrait: at 0 or 180 degrees the screen is taller than it
     * is wide, or at 90 or 270 degrees it is wider than it is tall. For example, a portrait phone
     * rotated 90 degrees reports 1920x1080, which gives LANDSCAPE.
     */
    private int getScreenOrientation(){
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
        || rotation == Surface.ROTATION_180) && height > width ||
        (rotation == Surface.ROTATION_90
        || rotation == Surface.ROTATION_270) && width > height) {
        Log.d("ModaLog","GetScreenOrientation >>> natural orientation is portrait!!" + " rotation:"+rotation+",width:"+width+",height:"+height);
        switch(rotation) {
        case Surface.ROTATION_0:
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        case Surface.ROTATION_90:
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        case Surface.ROTATION_180:
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            break;
        case Surface.ROTATION_270:
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            break;
        default:
        Log.e("Preview8Activity", "GetScreenOrientation Unknown screen orientation. Defaulting to " +
        "portrait.");
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
        Log.d("ModaLog","GetScreenOrientation >>> natural orientation is landscape!! rotation:"+rotation+",width:"+width+",height:"+height);
        switch(rotation) {
        case Surface.ROTATION_0:
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        case Surface.ROTATION_90:
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        case Surface.ROTATION_180:
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            break;
        case Surface.ROTATION_270:
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            break;
        default:
        Log.e("Preview8Activity", "Unknown screen orientation. Defaulting to " +
        "landscape.");
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        }
        }
        Log.d("ModaLog","GetScreenOrientation >>> result orientation:"+orientation);
        return orientation;
    }
}

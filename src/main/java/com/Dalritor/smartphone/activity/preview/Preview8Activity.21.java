package com.Dalritor.smartphone.activity.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

/**
 * Preview screen for one camera stream or a 2x2 grid of four camera views. Orientation handling
 * moves the active view between its parent layout and the WindowManager.
 */
public class Preview8Activity extends SmartphoneActivity implements
SurfaceHolder.Callback, RTSPClient.OnRTPReceiveDataListener, Runnable, CecFFMPEGListener {
	
	/**
	 * Together with is4in1TcpStreamFlag, this selects which layout is active in 4-in-1 mode. Only
	 * the two states where exactly one flag is set move a view; if both flags are equal, nothing
	 * is moved.
	 */
	static boolean isTcpStreamFlag;
	private CameraStatus mCameraStatus;
	private SmartphoneApplication mSmartphoneApplication;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatus4in1Task;
	private CameraService mCameraService;
	private Timer cameraStatusTimer;
	private RelativeLayout mCamerViewLayout;
	private ItemCamerView itemCamerView;
	private Dialog dialog;
	
	private int rotate;
	private LinearLayout mCamerViewParentLayout;
	private ProgressBar mProgressBar;	
	private WindowManager mWm;
	
	private TextView mBarRecordingTime;
	private ImageView mBarRecordLight;

	private Timer cameraStatus4in1Timer;

	private ImageView[] mCamerView4in1 = null;
	private ImageView[] mCamerNotFound4in1 = null;
	private LinearLayout mCamerView4in1ParentLayout;
	/**
	 * Indexed by camera slot 0..3 in unrotated order; drawQuadViewSelectedRectUI remaps it for
	 * rotated screens.
	 */
	private static boolean[] mCamerNotFound4in1flag;
	private static boolean[] mCamerNotFound4in1tempflag;
	/**
	 * Static, so the recording alert is not queued twice while status polls keep returning -10,
	 * even across activity instances.
	 */
	private static boolean isShowingRecordingExit = false;
	private ToggleButton mRecordSaveVideoButton;

	private Timer cameraRecordTimer, cameraRecord2PhoneTimer;
	static boolean is4in1TcpStreamFlag = false;
	private boolean isLadscape=false;
	private LinearLayout mCamerView4in1Layout;
	private boolean loadCameraStatu;
	/**
	 * Counts connection failures while polling status; after 10, handleException stops retrying.
	 */
	private int cntGetCameraStatusFail ;
	private static int cur4in1_Sel;
	private int inverter;
	private boolean breverser_flag;
	private boolean ignoreCameraStatu = false;
	private static List<Camera> mCameraList;
	private boolean showError;
	private boolean b4in1=false;
	
/**
 * Permutations of the four grid slots for ROTATION_90 and ROTATION_270: entry i gives the rotated
 * position of slot i. Both arrays need at least four entries holding values 0..3.
 */
int map4in1_R1[];
int map4in1_R3[];

/**
 * When set, the next successful status read loads the inverter setting once and then clears this
 * flag.
 */
boolean firstenter4invertflag;

/**
 * On tablets, a 90/270 rotation puts the view back into its parent layout and sets rotate to 0.
 * Other rotations detach the view and add it to the WindowManager with default layout params, then
 * set rotate to 1 for ROTATION_0 or 3 for ROTATION_180.
 */
void doTabletOrientationUI(int rotation)
{
	switch (rotation){
	case Surface.ROTATION_90:
	case Surface.ROTATION_270:
	
		// While an error is being shown (status error -2), the view is left where it is and rotate
		// is not updated.
		if(!showError)
	{
	
		if(b4in1)
		{
			if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
			{
				mCamerView4in1ParentLayout.removeAllViews();
				// removeViewImmediate throws if the view is not attached to the window. That is
				// expected here and ignored, so the same call works from either state.
				if (mWm != null)
					try{
						mWm.removeViewImmediate(mCamerView4in1Layout);
					}catch(Exception ex){}
				mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
				
			}
			else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
			{
				mCamerViewParentLayout.removeAllViews();
				if (mWm != null)
					try{
						mWm.removeViewImmediate(mCamerViewLayout);
					}catch(Exception ex){}
				mCamerViewParentLayout.addView(mCamerViewLayout);
				
				
			}
		}
		else
		{
			mCamerViewParentLayout.removeAllViews();
			if (mWm != null)
				try {
					mWm.removeViewImmediate(mCamerViewLayout);
				}catch(Exception ex){}
			mCamerViewParentLayout.addView(mCamerViewLayout);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	
		isLadscape = true;
		rotate = 0;
		
		Log.i("ModaLog", "Preview8Activity: rotation:"+rotation+",actual rotate:"+rotate+",Tablet Now is Portrait!!");
		
	}
		break;
		
		
	case Surface.ROTATION_0:
	case Surface.ROTATION_180:
	default:
		// Both branches do the same thing: the view is removed from its parent before it is added
		// to the window. A view that still has a parent cannot be added.
		if(isLadscape)
		{
			if(b4in1)
			{
				if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
				{
					mCamerView4in1ParentLayout.removeAllViews();
				}
				else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
				{
					mCamerViewParentLayout.removeAllViews();
				}
			}
			else
			{
				mCamerViewParentLayout.removeAllViews();
			}
			// Show the loading indicator while the camera view is re-attached
			itemCamerView.getLoadingProgressBar().setVisibility(View.VISIBLE);
			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
			
			if(b4in1)
			{
				if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
				{
					if (mWm != null)
						try{
							mWm.addView(mCamerView4in1Layout, mParams);
						}catch(Exception ex){}
					
				}
				else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
				{
					if (mWm != null)
						try{
							mWm.addView(mCamerViewLayout, mParams);
						}catch(Exception ex){}
				}
			}
			else
			{
				if (mWm != null)
					try{
						mWm.addView(mCamerViewLayout, mParams);
					}catch(Exception ex){}
			}
		}
		else
		{
			if(b4in1)
			{
				if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
				{
					mCamerView4in1ParentLayout.removeAllViews();
				}
				else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
				{
					mCamerViewParentLayout.removeAllViews();
				}
			}
			else
			{
				mCamerViewParentLayout.removeAllViews();
			}
			// Show the loading indicator while the camera view is re-attached
			itemCamerView.getLoadingProgressBar().setVisibility(View.VISIBLE);
			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
			
			if(b4in1)
			{
				if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
				{
					if (mWm != null)
						try{
							mWm.addView(mCamerView4in1Layout, mParams);
						}catch(Exception ex){}
					
				}
				else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
				{
					if (mWm != null)
						try{
							mWm.addView(mCamerViewLayout, mParams);
						}catch(Exception ex){}
				}
			}
			else
			{
				if (mWm != null)
					try{
						mWm.addView(mCamerViewLayout, mParams);
					}catch(Exception ex){}
			}
		}
		
		isLadscape = false;
		
		// ROTATION_90 and ROTATION_270 are not handled here, so for those values rotate keeps its
		// previous value.
		if(rotation == Surface.ROTATION_0)
		{
			rotate = 1;
		}
		if(rotation == Surface.ROTATION_180)
		{
			rotate = 3;
		}
		
		Log.i("ModaLog", "Preview8Activity: rotation:"+rotation+",actual rotate:"+rotate+",Now is LandScape!!");
		break;
	}
	
}
	
/**
 * Phones use the opposite mapping from tablets: 0/180 puts the view back into its layout with
 * rotate 0, and 90/270 puts it in the window with rotate 1 or 3. mWm is dereferenced here without
 * the null checks used in the tablet path.
 */
void doMobileOrientationUI(int rotation)
{
	switch (rotation){
	case Surface.ROTATION_0:
	case Surface.ROTATION_180:
	default:
		if(isLadscape)
		{
				if(b4in1)
				{
					if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
					{
						try{
							mWm.removeViewImmediate(mCamerView4in1Layout);
						}catch(Exception ex){}
						mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
					}
					else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
					{
						try{
							mWm.removeViewImmediate(mCamerViewLayout);
						}catch(Exception ex){}
						mCamerViewParentLayout.addView(mCamerViewLayout);
					}
				}
				else
				{
					try {
						mWm.removeViewImmediate(mCamerViewLayout);
					}catch(Exception ex){}
					mCamerViewParentLayout.addView(mCamerViewLayout);
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
				
			isLadscape = false;
			itemCamerView.setRotate(0);
		break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
		if(!showError)
	{
	if(b4in1)
	{
		if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
		{
			mCamerView4in1ParentLayout.removeAllViews();
		}
		else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
		{
			mCamerViewParentLayout.removeAllViews();
		}
	}
	else
	{
		mCamerViewParentLayout.removeAllViews();
	}
	// If the view is already in the window, it is removed first so that addView below does not
	// fail because it is already attached.
	if(isLadscape)
	{
			if(b4in1)
			{
				if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
				{
					try{
						mWm.removeViewImmediate(mCamerView4in1Layout);
					}catch(Exception ex){}

				}
				else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
				{
					try{
						mWm.removeViewImmediate(mCamerViewLayout);
					}catch(Exception ex){}
				}
			}
			else
			{
				try{
					mWm.removeViewImmediate(mCamerViewLayout);
				}catch(Exception ex){}
			}
			
		}
			itemCamerView.getLoadingProgressBar().setVisibility(View.VISIBLE);
			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
			
			if(b4in1)
			{
				if((!isTcpStreamFlag)&&(is4in1TcpStreamFlag))
				{
					if (mWm != null)
						try{
							mWm.addView(mCamerView4in1Layout, mParams);
						}catch(Exception ex){}
					
				}
				else if((isTcpStreamFlag)&&(!is4in1TcpStreamFlag))
				{
					if (mWm != null)
						try{
							mWm.addView(mCamerViewLayout, mParams);
						}catch(Exception ex){}
				}
			}
			else
			{
				if (mWm != null)
					try{
						mWm.addView(mCamerViewLayout, mParams);
					}catch(Exception ex){}
			}
			
		isLadscape = true;
		
		if(rotation == Surface.ROTATION_90)
		{
			itemCamerView.setRotate(1);
		}
		else{
			itemCamerView.setRotate(3);
		}
		}
		break;
	}
	
}
	
	/**
	 * Clears all four tiles, then highlights the selected tile and shows the warning icons. Both
	 * the selected slot and the not-found flags are remapped through map4in1_R1 or map4in1_R3, so
	 * they match the rotated grid. Example: if map4in1_R1[2] is 0, then a missing camera 2 shows
	 * its warning on tile 0 at ROTATION_90.
	 */
	void drawQuadViewSelectedRectUI(int rotation)
	{
		for(int i=0;i<4;i++)
		{
			mCamerView4in1[i].setImageBitmap(null);
		}
		switch (rotation)
		{
			
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				DisplayCamerView4in1Layout_RL(cur4in1_Sel);
				
				for(int i=0;i<4;i++)
				{
					if(mCamerNotFound4in1flag[i])
					{
						mCamerNotFound4in1[i].setVisibility(View.VISIBLE);
						mCamerNotFound4in1[i].setImageResource(R.drawable.ico_warning);
					}
					else
					{
						mCamerNotFound4in1[i].setVisibility(View.INVISIBLE);
					}
				}
				
				break;
			case Surface.ROTATION_90:
				DisplayCamerView4in1Layout_RL(map4in1_R1[cur4in1_Sel]);
				for(int i=0;i<4;i++)
				{
					// The temp array is needed because each flag is written to its permuted
					// position. Writing in place would overwrite flags that have not been read
					// yet.
					mCamerNotFound4in1tempflag[map4in1_R1[i]]=mCamerNotFound4in1flag[i];
				}
				for(int i=0;i<4;i++)
				{
					if(mCamerNotFound4in1tempflag[i])
					{
						mCamerNotFound4in1[i].setVisibility(View.VISIBLE);
						mCamerNotFound4in1[i].setImageResource(R.drawable.ico_warning_right);
					}
					else
					{
						mCamerNotFound4in1[i].setVisibility(View.INVISIBLE);
					}
				}
				break;
			case Surface.ROTATION_270:
			// Any value that is not a known rotation is treated as ROTATION_270.
			default:
				DisplayCamerView4in1Layout_RL(map4in1_R3[cur4in1_Sel]);
				for(int i=0;i<4;i++)
				{
					mCamerNotFound4in1tempflag[map4in1_R3[i]]=mCamerNotFound4in1flag[i];
				}
				for(int i=0;i<4;i++)
				{
					if(mCamerNotFound4in1tempflag[i])
					{
						mCamerNotFound4in1[i].setVisibility(View.VISIBLE);
						mCamerNotFound4in1[i].setImageResource(R.drawable.ico_warning_left);
					}
					else
					{
						mCamerNotFound4in1[i].setVisibility(View.INVISIBLE);
					}
				}
				break;
		}
	}
	
	// Tells whether the device's natural orientation is landscape
	private boolean isDevDefaultScreenOrientationLandScape()
	{
		int rotation    = this.getWindowManager().getDefaultDisplay().getRotation();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthreal = dm.widthPixels;
		int heightreal = dm.heightPixels;
		
		boolean isLandScape = true;

		// If the current rotation's expected shape does not match the measured size, the natural
		// orientation is portrait. Example: ROTATION_0 with 1080x1920 means portrait. The inner
		// switch statements only log.
		if( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)&&heightreal > widthreal)||
			 ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)&&widthreal > heightreal ))
		   {
				Log.d("ModaLog", "Preview8Activity isDevDefaultScreenOrientationLandScape >>> natural orientation is portrait!! rotation:"+rotation+",width:"+widthreal+",height:"+heightreal);
				switch(rotation) {
					case Surface.ROTATION_0:
					case Surface.ROTATION_180:
						break;

					case Surface.ROTATION_90:
					case Surface.ROTATION_270:
						break;

					default:
						Log.e("Preview8Activity", "GetScreenOrientation Unknown screen orientation. Defaulting to portrait.");
						break;
				}
				isLandScape = false;
		   }
		   else
		   {
			   Log.d("ModaLog", "Preview8Activity isDevDefaultScreenOrientationLandScape >>> natural orientation is landscape!! rotation:" +rotation+",width:"+widthreal+",height:"+heightreal);
				switch (rotation) {
					case Surface.ROTATION_0:
					case Surface.ROTATION_180:
						break;

					case Surface.ROTATION_90:
					case Surface.ROTATION_270:
						break;

					default:
						Log.e("Preview8Activity", "Unknown screen orientation. Defaulting to landscape.");
						break;
				}
		   }
		
		return isLandScape;
		
	}
	
	/**
	 * Uses the same mapping as the tablet UI path: 0→1, 180→3, and anything else (90/270) →0.
	 */
	void changeTabletOrientationIndexAsNormalUsed(int rotation)
	{
	    if (rotation == Surface.ROTATION_0)
	    {
	    	rotate = 1;
	    }
	    else if (rotation == Surface.ROTATION_180)
	    {
	    	rotate = 3;
	    } 
		else
		{
			rotate = 0;
		}
	}
	
	/**
	 * Only acts when recording to the phone is active and the native save state is 2. It writes
	 * the remaining buffered bytes with mode 3, registers the file with the gallery, and then
	 * clears the recording UI, state and timer.
	 */
	private void checkRecording4CloseFileHandle()
	{
		if( mSmartphoneApplication.getRecord2MobileState() )
		{
			// 2: the stream is currently being saved
			if( mSmartphoneApplication.getFFMPEGObject().CFFMPEGSaveReceiveRtpState() == 2 )
			{
				byte[] tmpByte = null;
				int desPos = 0;

				tmpByte = mSmartphoneApplication.getVideoPacketDataArray();
				desPos = mSmartphoneApplication.getVideoPacketDataLength();
				Log.i("ModaLog", "Preview8Activity checkRecording4CloseFileHandle SaveVideo tmpByte="
						+ tmpByte + " desPos=" + desPos);
				
				// 3: finish the saved file
				mSmartphoneApplication.getFFMPEGObject().CFFMPEGSaveFrame(
						tmpByte, desPos, 3, 0);

				updateGallery(mSmartphoneApplication.getVideo2PhoneFilePathName());
				
				// These views can only be changed on the UI thread. This method may run on a
				// worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						mRecordSaveVideoButton.setChecked(false);
						mBarRecordLight.setVisibility(View.INVISIBLE);
						mBarRecordingTime.setVisibility(View.GONE);
					}
				});
				mSmartphoneApplication.setRecord2MobileState(false);
				
				if(cameraRecord2PhoneTimer != null)
				{
					cameraRecord2PhoneTimer.cancel();
					cameraRecord2PhoneTimer = null;
				}
				
				// A short pause after closing the native file before the caller continues.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d("ModaLog", "Preview8Activity checkRecording4CloseFileHandle End!");
			}
		}
	}

	// Native decoder and platform bindings
	public static native int CFFMPEGDecoder(byte[] data, int length);

	public native int CFFMPEGInitial();

	public native int CFFMPEGRelease();

	public native int CPlatformCallOut(String serverAddress, String account, String password, String callee,
			String localAddress, int port, String proxy, String displayName, String extra, int mode);

	public native int CPlatformCallStop();

	public native int CPlatformControl(int command, int value);

	public native int CPlatformInitial();

	public native int CPlatformPushAudio(short[] samples, int length);

	public native int CPlatformRelease();

	public native int CRecordStart();

	public native int CRecordStop();
	
	protected class GetCameraStatus extends
			SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		public GetCameraStatus(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus constructor, loadCameraStatu:"+
					(loadCameraStatu ?" True":" False"));
			// The task is cancelled right away if a status load is already running
			// (loadCameraStatu is false), so only one status request is active at a time.
			if (!loadCameraStatu) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params)
				throws ConnectionException, ResponseException,
				InvalidNetworkException {
			// Cleared before the request starts; onFinishHandle or a retry path sets it back.
			loadCameraStatu = false;
			mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);
			if(mCameraStatus.getResultStatus().equals("OK"))
			{
				if(firstenter4invertflag)
				{
					firstenter4invertflag = false;
					
					// Throws NumberFormatException if the inverter value is not numeric. A value
					// of 0 means not reversed, and any other number means reversed.
					inverter = Integer.parseInt(mCameraStatus.getInverter());
					if(inverter==0)
						breverser_flag = false;
					else
						breverser_flag = true;
				}
			}
			
			return mCameraStatus;
		}

		@Override
		protected void getErrorCode(String code) {
			Log.i("ModaLog", "CameraStatus.getErrorCode");
			// Error -2 sets showError, which freezes the rotation handling, and shuts down
			// RTP/RTSP on a separate thread. It then always goes back to the in-layout, unrotated
			// view.
			if(code.equals("-2"))
			{
				showError = true;
				// Stop streaming off the UI thread
				new Thread(new Runnable(){
					public void run()
					{
						stopRTP();
						mCameraService.closeRTSPSocket();
					}
				}).start();
				
			}
			if(isLadscape)
			{
				if(b4in1)
				{
					try{
						mWm.removeViewImmediate(mCamerView4in1Layout);
					}catch(Exception ex){}
					mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
				}
				else
				{
					try{
						mWm.removeViewImmediate(mCamerViewLayout);
					}catch(Exception ex){}
					mCamerViewParentLayout.addView(mCamerViewLayout);
				}
			
			}
			isLadscape = false;
			itemCamerView.setRotate(0);
			
			super.getErrorCode(code);
		}

		
		@Override
		protected boolean handleException(Exception ex) {
			boolean result = false;
			Log.i("ModaLog", "CameraStatus.handleException, ex: "+ex);
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
			
				Log.i("ModaLog", "CameraStatus.handleException, ce status code: "+ce.getStatusCode());
				// Up to 10 connection failures are absorbed by re-arming the status load without
				// reporting an error. On later failures, the record timer is cancelled and the
				// base handler is called.
				if (cntGetCameraStatusFail < 10) {
					loadCameraStatu = true;
					cntGetCameraStatusFail++;
					return result;
				} else {
					if (cameraRecordTimer != null) {
						cameraRecordTimer.cancel();
						cameraRecordTimer = null;
					}
				}
			} else if (ex instanceof ResponseException) {
				loadCameraStatu = true;
				ResponseException responseException = (ResponseException) ex;
				String errorCode = responseException.getErrorResponse()
						.getErrorCode();
				// -14 is ignored: loading is re-armed and no error is shown.
				if (errorCode.equals("-14")) {
					Log.e("ModaLog", "Debuglog: ==GetCameraStatus ResponseException -14" );
					return result;
				} 
				else if(errorCode.equals("-10"))
				{
					ignoreCameraStatu = true;
					if (!isShowingRecordingExit) {
						// The camera is recording: leave the preview once the alert is confirmed
						ItemUtil.showAlert(Preview8Activity.this,
								getString(R.string.ID_InRecording),
								new DialogInterface.OnClickListener() 
						{
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										isShowingRecordingExit = false;
										ignoreCameraStatu = false;
										
										if (mCameraList != null && mCameraList.size() > 0)
										{
											Log.d("ModaLog","Preview8Activity Error -10 homeKey dismissAllCamerasBack2HomePage >> mCameraList.size()="+mCameraList.size());
											Exit2CloseTaskandTimer();
											if (cameraStatusTimer != null) {
												cameraStatusTimer.cancel();
												cameraStatusTimer = null;
											}	
											if (cameraStatus4in1Timer != null) {
												cameraStatus4in1Timer.cancel();
												cameraStatus4in1Timer = null;
											}
											if (mCameraStatusTask != null) {
												mCameraStatusTask.cancel(true);
												mCameraStatusTask = null;
											}	
											if (mCameraStatus4in1Task != null) {
												mCameraStatus4in1Task.cancel(true);
												mCameraStatus4in1Task = null;	
											}
										    
											dismissAllCamerasBack2HomePage();
										} 
										else 
										{
											toCameraCloudNScanListActivity();

										}
										
									}
						});
					}
					// Set even when the alert was already showing, so later -10 responses do not
					// show it again.
					isShowingRecordingExit = true;
					return result;
				}
			}
			else
			{
				Log.i("ModaLog", "CameraStatus.handleException, else");
			}

			ignoreCameraStatu = false;
			result = super.handleException(ex);
			return result;
		}

		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus.onFinishHandle");
			// Re-arms status loading so the next polling cycle creates a task that is not
			// cancelled.
			loadCameraStatu = true;
			super.onFinishHandle();

		}

	}
}

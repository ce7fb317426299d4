package com.Dalritor.smartphone.activity.preview;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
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

public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener,
		CecFFMPEGListener, SurfaceHolder.Callback
{
	int[] map4in1_R1;
	int[] map4in1_R3;

	private CameraService				mCameraService;
	private SmartphoneApplication		mSmartphoneApplication;
	private CameraStatus				mCameraStatus;
	private SmartPhoneAsyncTask<Void, Integer, Void>	mStart4in1TcpStream;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse>	mStartStream;
	private boolean 					isStreaming;

	private ImageView[] 				mCamerView4in1;
	private static boolean[]			cur4in1_InverseFlag;
	
	private static List<Camera>			mCameraList4in1Status;
	private int 						rotate;
	private SmartPhoneAsyncTask<Void, Void, Void>		mCameraStatus4in1Task_2;
	
	private int cntGetCameraStatusFail; // 連續失敗次數
	private boolean loadCameraStatu4in1;

	private int current4in1_Index;
	private int inverter4in1;
	private int screenWidth;
	private int screenHeight;
	
	private boolean showError;
	private int cur4in1;
	private Bitmap[] bitmap4in1;
	static boolean is4in1TcpStreamFlag;
	static boolean isTcpStreamFlag;
	
	private int curCfgCameraIdx;
	private int cfgOKCameraIdx;	
	private int totalCams;
	private boolean done;
	
	private void start4in1TcpStream()
	{
		
		mStart4in1TcpStream = new SmartPhoneAsyncTask<Void, Integer, Void>(this, false)
		{
			private boolean done = false;
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				 // The two static flags are set to mark the 4-in-1 TCP stream as the active one
				 // before the first icon is fetched.
				 isTcpStreamFlag=false;
				 is4in1TcpStreamFlag=true;
				 cur4in1 = 0;
				 int iconCnt = 0;
								
				 System.currentTimeMillis();
			 	 
				 // Runs until quit() or onCancelled() sets done; each pass fetches one camera's
				 // icon and then moves to the next, so the cameras are polled round-robin rather
				 // than in parallel.
				 while(!done) {
					bitmap4in1[cur4in1] = mCameraService.getCameraIcon4in1(ApiConstant.SP_4in1IP[cur4in1],
							ApiConstant.SP_4in1Port[cur4in1]);

					 Log.i("ModaLog", "+++ in start4in1TcpStream(), iconCnt:"+iconCnt
							 + ", ip(" + cur4in1 + "): "+ApiConstant.SP_4in1IP[cur4in1]
							 + " bitmap4in1="+bitmap4in1[cur4in1]);
				      publishProgress(cur4in1);
			    
			        iconCnt++;
					// Wraps at totalCams, e.g. with totalCams = 4 the index goes 0,1,2,3,0.
					// totalCams must be above zero and no larger than the SP_4in1IP, SP_4in1Port
					// and bitmap4in1 lengths, or this throws.
					cur4in1 = (cur4in1+1)%totalCams;
				 }
				 Log.i("ModaLog_leave_loop", "+++ in start4in1TcpStream()"); 
				 // Reached only after the loop ends, so the 4-in-1 socket is reset only on a clean
				 // stop, not when getCameraIcon4in1 throws.
				 mCameraService.resetTcpStream4in1Socket();

				 return null;
			}

		  @Override
		  protected void onProgressUpdate(Integer... values) {
		    int cur = values[0];
		    
		    Log.i("ModaLog", "bitmap4in1["+cur+"]: "+bitmap4in1[cur]);
		    // A null icon leaves the tile and its progress bar as they were, so a camera that
		    // fails to answer keeps showing its last image.
		    if (bitmap4in1[cur] != null) {
		    	current4in1_Index = cur;
		    	
		    	Log.i("ModaLog", "+++++ start4in1TcpStream, onProgressUpdate, curCfgCameraIdx: "
		    			+curCfgCameraIdx+", cfgOKCameraIdx: "+cfgOKCameraIdx);
		    	
		    	// For rotate 1 and 3 the camera index goes through map4in1_R1 or map4in1_R3 to
		    	// choose the tile, and the target size is half the screen with width and height
		    	// swapped, less 4 pixels.
		    	if (rotate == 1) {
		    		setProgressBar4in1Visibility(map4in1_R1[cur], View.INVISIBLE);
		    		mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(
		    				screenHeight/2-4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cur]));
				} else if (rotate == 3) {
					setProgressBar4in1Visibility(map4in1_R3[cur], View.INVISIBLE);
					mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(
		    				screenHeight/2-4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cur]));
				} else {
					// Any other rotate value draws camera cur into tile cur at that view's current
					// size.
					setProgressBar4in1Visibility(cur, View.INVISIBLE);
					mCamerView4in1[cur].setImageBitmap(setImageViewScale(
							mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cur]));
				}
			}
		    super.onProgressUpdate(values);
		  }
			
			@Override
			public void quit()
			{
				done=true;
			}

			@Override
			protected void onCancelled()
			{
				done=true;
				super.onCancelled();
			}
			
			@Override
			protected void doOnSuccess(Void result)
			{
			}
			@Override
		    protected boolean  handleException(Exception ex) {
		       
		        Log.i("ModaLog", "start4in1TcpStream handleException ex"+ex);
			    return super.handleException(ex);
		    }
			@Override
			protected void onPostExecute(Object result)
			{
				 super.onPostExecute(result);
			}
		};
		mStart4in1TcpStream.execute();
	}
	
	private void startStream()
	{	
		mStartStream = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, false)
		{

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				try {
					// Exceptions are caught here and only printed, so doOnSuccess may still run
					// and set isStreaming after a failed start.
					mCameraService.startStreaming(false);
					mCameraService.setOnRTPReceiverDataListener(Preview8Activity.this);
					Log.i("ModaLog", "Debuglog: startStream");
				} catch (ResponseException e) {
					e.printStackTrace();
				} catch (ConnectionException e) {
					e.printStackTrace();
				} catch (InvalidNetworkException e) {
					e.printStackTrace();
				}
				
				return null;
			}

			@Override
			protected void doOnSuccess(BaseResponse result)
			{
				isStreaming = true;
			}

		};

		mStartStream.execute();
	}
	/** Polls the status of every 4-in-1 camera once per second
	 *	and updates its image inverse flag */
	private void GetCameraStatus4in1_2()
	{
		mCameraStatus4in1Task_2 = new SmartPhoneAsyncTask<Void, Void, Void>(this, false)
		{
			private boolean done = false;
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				
		
				// The loop waits one second before each pass, so the first status request is sent
				// one second after start.
				while (!done) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
						Log.i("ModaLog", "Debuglog: "+" ### while(1) GetCameraStatus4in1_2 ### mCameraList4in1Status.size()="+
								mCameraList4in1Status.size());
						
						// Indexes into the application's 4-in-1 camera and session lists by
						// position, so those lists must be at least as long as
						// mCameraList4in1Status.
						for (int i = 0; i < mCameraList4in1Status.size(); i++) {
								
							String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
							String port = mSmartphoneApplication.getCamera4in1(i).getPort();
							String session = mSmartphoneApplication.getSessionKey4in1(i);
							
							mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.VIEW);
							
							// Any nonzero inverter value turns the flip flag on for that camera; a
							// value that is not an integer throws NumberFormatException.
							inverter4in1 = Integer.parseInt(mCameraStatus.getInverter());
							
							if (inverter4in1 == 0) {
								cur4in1_InverseFlag[i] = false;
							} else {
								cur4in1_InverseFlag[i] = true;
							}
						} // for	
					}
				return null;
			}
			@Override
			protected void getErrorCode(String errorCode) {
				Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
				// Error code "-2" stops RTP and closes the RTSP socket on a separate thread, so
				// those calls do not run on the thread that delivers the error code.
				if (errorCode.equals("-2")) {
					Preview8Activity.this.showError = true;
					  	new Thread(new Runnable() {
							  public void run() {
								  stopRTP();
								  mCameraService.closeRTSPSocket();    
							  }  
					  	}).start();
				}
				super.getErrorCode(errorCode);
			}
			
			@Override
			public void quit()
			{
				done=true;
			}

			@Override
			protected void onCancelled()
			{
				done=true;
				super.onCancelled();
			}
			@Override
		    protected boolean  handleException(Exception ex) {
				Log.e("ModaLog", "Debuglog: "+"CameraStatus4in1.handleException, ex: "+ex);
				boolean bRet = false;
				if (ex instanceof ConnectionException) {
					ConnectionException ce = (ConnectionException)ex;
					Log.i("ModaLog", "Debuglog: "+"CameraStatus4in1.handleException, ce status code: "+ce.getStatusCode());
					// Up to 10 connection failures are only counted and the lost-connection alert
					// is held back; from the 11th on the alert is shown. The count is reset in
					// doOnSuccess. In this branch the method returns false and does not call the
					// superclass handler.
					if (cntGetCameraStatusFail < 10) {
						loadCameraStatu4in1 = true;
						cntGetCameraStatusFail++;
					} else {
						// Pressing the alert's button calls dismissAllCameras_2.
						ItemUtil.showConnectionAlert(Preview8Activity.this, getString(R.string.ID_CameraLostConnection), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dismissAllCameras_2();
							}
						});
					}
				} else if (ex instanceof ResponseException) {
					ResponseException responseException = (ResponseException) ex;
					Log.i("ModaLog", "Debuglog: "+"CameraStatus4in1.handleException ResponseException responseException.getErrorResponse()="+responseException.getErrorResponse());
					bRet = super.handleException(ex);
					
				} else {
					Log.i("ModaLog", "Debuglog: "+"CameraStatus4in1.handleException, else");
					bRet = super.handleException(ex);
				}
			    return bRet;
		    }		
			@Override
			protected void onPostExecute(Object result)
			{
				 super.onPostExecute(result);
			}

			@Override
			protected void doOnSuccess(Void result)
			{
				cntGetCameraStatusFail = 0;
			}
		};
		
		mCameraStatus4in1Task_2.execute();
	}
	
	private void remoteControl(Constants.RemoteControlAction action) {
		// Passes an empty string as the second argument to the two-argument overload.
		remoteControl(action, "");
	}
	
}

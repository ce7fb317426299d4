package com.Dalritor.smartphone.activity.preview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.net.DatagramPacket;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable,RTSPClient.OnRTPReceiveDataListener{
	private ImageView mCamerView;

	private static List<Camera> mCameraList = null;
	
	private boolean ischangeTab;
	
    private static boolean mScreenButton_ProgressbBarFlag =false;
    
    private PowerManager.WakeLock wakeLock = null;

	private  Constants.RemoteControlAction mAction;

	private Timer  longTimer;
	private SmartphoneApplication mSmartphoneApplication;
	
	private CameraService mCameraService;
	private static List<Camera> mCameraList4in1Status = null;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatus4in1Task=null;
	private SmartPhoneAsyncTask<Void, Void, Void> mCameraStatus4in1Task_2=null;

	private SmartPhoneAsyncTask<Void, Void, Object> mScanAPAndRescanTask=null;
	private Timer ap2Stationtimer; 

	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask=null;
	
	static boolean isTcpStreamFlag = false;
	static boolean is4in1TcpStreamFlag = false;
	static boolean is2in1TcpStreamFlag = false;

	private Timer remainStroageSpaceTimer4in1; 
	private Timer remainStroageSpaceTimer; 
	private Timer cameraStatus4in1Timer;
	private Timer cameraStatusTimer;
	private Timer cameraRecordTimer;
	private Timer timer;
	
	private boolean isShowingActivity;

	private static int cur4in1_Sel = 0;
	private boolean isClickVideo;
	private boolean isStreaming;

	private int sndIdRecord;
	private ItemCamerView itemCamerView;
	private RelativeLayout[] mCamerView4in1Layout_RL;
	private RelativeLayout[] mCamerView2in1Layout_RL;
	
	private boolean startRecord;
	
    private boolean isICSorHigher = false;
    private Dialog dialog,dialog1;
    private boolean isKeyBack;
    
    private boolean isDevDefaultLandScapeMode;
    private int rotate;
    
    private static boolean bH264Path=true;
    
	private Bitmap[] bitmap4in1;
	private boolean b4in1;
	
	private WifiReceiver receiverWifi;	
	private boolean receiveRTPData;
	private SoundPool soundPool;
	private SmartPhoneAsyncTask<Void, Integer, Void> mStart4in1TcpStream=null;
	private SmartPhoneAsyncTask<Void, Integer, Void> mStart2in1TcpStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartH264Stream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;
	AudioTrack track;
	AudioRecord audio_recorder;

	static boolean bFromPreviewflag = false;
	Matrix matrix;

	@Override
	protected void onPause() {
		super.onPause();
    	// Cleared on every pause, so it can only be true while this screen is in front.
    	bFromPreviewflag = false;
    	Log.e("ModaLog","PreviewQuadviewActivity onPause Start >>> isDevDefaultLandScapeMode:"+isDevDefaultLandScapeMode+",actual rotate:"+rotate+",b4in1:"+b4in1+",isTcpStreamFlag:"+isTcpStreamFlag+",is4in1TcpStreamFlag:"+is4in1TcpStreamFlag);

		if(mSmartphoneApplication.get4in1Record2MobileState()){
			stopQuadViewRecordingHandle();
		}
		if(soundPool!=null){
			mSmartphoneApplication.setSoundPoolAndRecordSoundId(null, sndIdRecord);
			soundPool.release();
			soundPool = null;
		}
		this.isShowingActivity = false;
		// The landscape window views exist only for rotate 1 or 3, so they are removed only in
		// those states.
		if(rotate==1 || rotate==3 ){
			removeLandScapeWinMgrView();
		}
		if(bitmap4in1!=null){
			for(int i=0;i<4;i++){
				bitmap4in1[i] = null;
			}
		}
		
		if(bH264Path){
			// The packet is cleared before stopRTP so the view holds no reference to a frame from
			// the closed socket.
			itemCamerView.setDatagramPacket(null);
			stopRTP();
			Log.i("ModaLog", "RTSPClient isStreaming="+isStreaming);
			mCameraService.closeRTSPSocket();
			if(mStartH264Stream!=null){
				mStartH264Stream.quit();
				mStartH264Stream.cancel(true);
				mStartH264Stream= null;
			}
			if(track!=null){
				try{
					track.stop();
					track = null;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		if(receiverWifi!=null){
			unregisterReceiver(receiverWifi);
			receiverWifi=null;
		}
		
		Log.d("ModaLog","PreviewQuadviewActivity onPause remainStroageSpaceTimer4in1:"+remainStroageSpaceTimer4in1+",remainStroageSpaceTimer:"+remainStroageSpaceTimer);
		if(remainStroageSpaceTimer4in1!=null){
			remainStroageSpaceTimer4in1.cancel();
			remainStroageSpaceTimer4in1 = null;
			
		}
		if(remainStroageSpaceTimer!=null){
			remainStroageSpaceTimer.cancel();
			remainStroageSpaceTimer = null;
		}
		
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		
		if(longTimer!=null){
			longTimer.cancel();
			longTimer= null;
		}
		if(cameraStatusTimer!=null){
			cameraStatusTimer.cancel();
			cameraStatusTimer =null;
		}
		if(cameraStatus4in1Timer!=null){
			cameraStatus4in1Timer.cancel();
			cameraStatus4in1Timer =null;
		}
		if(cameraRecordTimer!=null){
			cameraRecordTimer.cancel();
			cameraRecordTimer =null;
		}
		if(ap2Stationtimer!=null){
			ap2Stationtimer.cancel();
			ap2Stationtimer =null;
		}
		if(mCameraStatus4in1Task_2!=null){
			mCameraStatus4in1Task_2.quit();
			mCameraStatus4in1Task_2.cancel(true);
			mCameraStatus4in1Task_2 = null;
		}
		
		if(mScanAPAndRescanTask!=null){
			mScanAPAndRescanTask.quit();
			mScanAPAndRescanTask.cancel(true);
			mScanAPAndRescanTask= null;
		}
		
		if(mCameraStatusTask!=null){
			mCameraStatusTask.cancel(true);
			mCameraStatusTask=null;
		}
		
		if(mCameraStatus4in1Task!=null){
			mCameraStatus4in1Task.cancel(true);
			mCameraStatus4in1Task = null;
		}

		if(itemCamerView.getTimer()!=null){
			itemCamerView.getTimer().cancel();
			itemCamerView.setTimer(null);
		}
		// These static flags record which stream kind was running when the activity paused. Each
		// block overwrites what the one before it set, so the last non-null task decides the final
		// values.
		if(mStartTcpStream!=null){
			isTcpStreamFlag = true;
			is4in1TcpStreamFlag = false;

			mStartTcpStream.quit();
			mStartTcpStream.cancel(true);
			mStartTcpStream = null;
		}
		if(mStartTcpAudioGetStream!=null){
			mStartTcpAudioGetStream.quit();
			mStartTcpAudioGetStream.cancel(true);
			mStartTcpAudioGetStream = null;
		}
		if(mStartTcpAudioPlayStream!=null){
			mStartTcpAudioPlayStream.quit();
			mStartTcpAudioPlayStream.cancel(true);
			mStartTcpAudioPlayStream = null;
		}
		
		if(mStartTcpAudioPost != null){
			mStartTcpAudioPost.quit();
			mStartTcpAudioPost.cancel(true);
			mStartTcpAudioPost = null;
		}
		if (audio_recorder != null) {
			audio_recorder.release();
			audio_recorder = null;
		}

		if(mStart2in1TcpStream!=null){
			isTcpStreamFlag = false;
			is2in1TcpStreamFlag = true;
			is4in1TcpStreamFlag = false;
			mStart2in1TcpStream.quit();
			mStart2in1TcpStream.cancel(true);
			mStart2in1TcpStream = null;
		}
		if(mStart4in1TcpStream!=null){
			isTcpStreamFlag = false;
			is2in1TcpStreamFlag = false;
			is4in1TcpStreamFlag = true;
			mStart4in1TcpStream.quit();
			mStart4in1TcpStream.cancel(true);
			mStart4in1TcpStream = null;
		}
		
		releaseWakeLock();
		
		// When this flag is set and no cameras remain in the 4in1 status list, pausing logs out,
		// marks first run, stops services and returns to the home screen. System.exit(0) then ends
		// the whole process.
		if(mScreenButton_ProgressbBarFlag){
			// mCameraList4in1Status is static and must be non-null here, or this size() call
			// throws.
			if(mCameraList4in1Status.size()>0){
				dismissAllCameras_2();
				
			}else{
			
			mSmartphoneApplication.logout();
			
			mCameraService.resetHttpCount();
			SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
			settings.edit().putBoolean("FIRSTRUN", true).commit(); 
			
			mSmartphoneApplication.stopBackgroundService();
			
			mCameraService.closeDatagramSocket();
			
			this.finish(); 
			Exit2CloseTaskandTimer();
			
			String strLogin_CurrentMode = mSmartphoneApplication.getCurrentMode();
			// exitConnectOrigAP is called only in DIRECT mode, and only before the process exits.
			if(strLogin_CurrentMode.equals("DIRECT")){
				CameraCloudNScanListActivity.exitConnectOrigAP();
			}
			
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(startMain); 
			System.exit(0);
			}	
		}

		Log.e("ModaLog", "Debuglog: ==PreviewQuadviewActivity isICSorHigher:"+isICSorHigher+" onPause End==");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean returnFlag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is ignored while a video click is pending but recording has not started yet.
			if(isClickVideo && !startRecord){
				return returnFlag;
			}
			isKeyBack = true;
			// While recording to the phone, back only sets isKeyBack and does not leave the quad
			// view.
			if(!mSmartphoneApplication.get4in1Record2MobileState()){
				exit2PreviewHandle();
			}
		}else if (keyCode == KeyEvent.KEYCODE_HOME) {

			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			this.startActivity(intent);

		}else{
			returnFlag = super.onKeyDown(keyCode, event);
		}
		return returnFlag;
		
	}

	// Goes back to the single preview by clicking the currently selected view
	private void exit2PreviewHandle(){
		if(mCameraList4in1Status.size()>2){
			if(cur4in1_Sel<4){
				mCamerView4in1Layout_RL[cur4in1_Sel].performClick();
			}
			else{
				mCamerView2in1Layout_RL[0].performClick();
			}

		}else{
			if(cur4in1_Sel<2){
				mCamerView2in1Layout_RL[cur4in1_Sel].performClick();
			}
			else{
				mCamerView2in1Layout_RL[0].performClick();
			}	

		}
	}

	private void exitHandle(){
		Locale.getDefault().getLanguage();
		// dialog and dialog1 refer to the same Dialog. The click listeners use dialog1.
		dialog1 = this.dialog=new Dialog(this);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String str_AppName = mSmartphoneApplication.getAppName();
		String str_Msg = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		dialog.setContentView(R.layout.item_message_dialog);
 
        lp.width =(int)DataUtil.dip2px(this, 280) ;
        lp.y = (int)DataUtil.dip2px(this, 20) ; 
        dialogWindow.setAttributes(lp);
        // The dialog is not cancelable, and its key listener also swallows back, so only the two
        // buttons close it.
        dialog.setCancelable(false);
		dialog.show();
		TextView view = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
        TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
        mtext.setText(str_Msg);

        Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
        Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

        cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                dialog1.cancel();
                isKeyBack = false;
			}
		});  
        ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // With cameras present, the status timers and tasks are stopped before
                // dismissAllCameras_2 so no status poll runs against a dismissed camera. With no
                // cameras, a remote LOGOUT is sent instead.
                if(mCameraList!=null&&mCameraList.size()>0){
    				if(cameraStatusTimer!=null){
    					cameraStatusTimer.cancel();
    					cameraStatusTimer = null;
    				}
    				if(cameraStatus4in1Timer!=null){
    					cameraStatus4in1Timer.cancel();
    					cameraStatus4in1Timer = null;
    				}
    				
    				if(mCameraStatusTask!=null){
    					mCameraStatusTask.cancel(true);
    					mCameraStatusTask=null;
    				}
    				
    				if(mCameraStatus4in1Task!=null){
    					mCameraStatus4in1Task.cancel(true);
    					mCameraStatus4in1Task = null;
    				}
    				dismissAllCameras_2();
					
				}else{
					mAction = Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction);				
				}
			}
		});  

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}

				return false;
			}
		});
	}

	@Override
	public void onRTPReceiveData(DatagramPacket mDatagramPacket) {
		// Packets are ignored while the activity is not showing, which after onPause is always the
		// case.
		if(this.isShowingActivity){
			// A packet of 10 bytes or less is treated as carrying no frame data.
			if(mDatagramPacket.getLength()>10){
				receiveRTPData = true;
			}else{
				receiveRTPData = false;
			}
			// run() is empty, so this post only queues a no-op on the UI thread.
			mCamerView.post(this);
			itemCamerView.setDatagramPacket(mDatagramPacket);
		}
	}
	
	@Override
	public void onRTPReceiveData2(byte[] rtp, long len) {
		if(isShowingActivity){
			if(rtp.length>10){
				receiveRTPData = true;
			}else{
				receiveRTPData = false;
			}
			mCamerView.post(this);
			itemCamerView.setDatagramPacket2(rtp, len);
		}
	}

	@Override
	public void run() {
	}
	
	private void releaseWakeLock()
    {
    	if(wakeLock!=null)
    	{
			// The field is nulled after release, so a second call does nothing.
			wakeLock.release();
			wakeLock=null;
    	}
    }

	private void  exitPreview(){
		// Without an active recording it stops RTP, logs out and finishes. While recording it only
		// requests VIDEO_STOP and sets ischangeTab, so it does not finish.
		if (!startRecord){
			stopRTP();
			 mSmartphoneApplication.logout();	
			 Intent in = new Intent();
			 in.setClass(PreviewQuadviewActivity.this, CameraCloudNScanListActivity.class);
		     in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		     finish();
		}
		else {
			
			ischangeTab = true;
		
			 mAction = Constants.RemoteControlAction.VIDEO_STOP;
			 remoteControl(mAction);
	
		 }		
	}

	private void stopRTP() {
		try {

			mCameraService.stopStreaming();
			// isStreaming becomes false only when stopStreaming returns normally. If any of the
			// three exceptions is thrown, it keeps its old value.
			isStreaming = false;

		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (InvalidNetworkException e) {
			e.printStackTrace();
		}
	}

	// Fits the frame into the view keeping its aspect ratio, then applies the rotation
	private Bitmap setImageViewScale(int pView_layoutWidth,int pView_layoutHeight,int rotate,Bitmap bmp,boolean invert){
		Bitmap rBitmap = null;
		int mView_layoutWidth = pView_layoutWidth;
		int mView_layoutHeigth = pView_layoutHeight;
		float mNew_bmpWidth = 0;
		float mNew_bmpHeight = 0;
		matrix.reset();	
		if(bmp==null){
			Log.i("ModaLog","bmp: " + bmp);
			rBitmap = null;
		}
		else
		{
			int iBasebandNoVideo_BmpWidth = bmp.getWidth();
			int iBasebandNoVideo_BmpHeight = bmp.getHeight();
			// Only four exact ratios are recognised (4:3, 16:9, 1.8 and 53:30), compared with
			// float ==. For any other ratio the new size stays 0, so ScaleX and ScaleY are 0.
			float xFactor = (float)iBasebandNoVideo_BmpWidth/(float)iBasebandNoVideo_BmpHeight;
			if(xFactor==4.0f/3.0f){
				// mView_layoutWidth/4*3 is integer arithmetic and truncates before multiplying.
				// For a 1001 px wide view: 1001/4 = 250, then 250*3 = 750.
				if(mView_layoutWidth/4*3 > mView_layoutHeigth){
					mNew_bmpHeight = mView_layoutHeigth;
					mNew_bmpWidth = mNew_bmpHeight/3*4;
				}else{
					mNew_bmpWidth = mView_layoutWidth;
					mNew_bmpHeight = mNew_bmpWidth/4*3;
				}
			}
			if(xFactor==16.0f/9.0f){
				// Example: a 1280x600 view with a 16:9 frame. 1280/16*9 = 720, which is more than
				// 600, so height = 600 and width = 600/9*16 ≈ 1066.7 (float division here).
				if(mView_layoutWidth/16*9 > mView_layoutHeigth){
					mNew_bmpHeight = mView_layoutHeigth;
					mNew_bmpWidth = mNew_bmpHeight/9*16;
				}else{
					mNew_bmpWidth = mView_layoutWidth;
					mNew_bmpHeight = mNew_bmpWidth/16*9;
				}
			}
			if(xFactor==1.8f){
				if(mView_layoutWidth/18*10 > mView_layoutHeigth){
					mNew_bmpHeight = mView_layoutHeigth;
					mNew_bmpWidth = mNew_bmpHeight/10*18;
				}else{
					mNew_bmpWidth = mView_layoutWidth;
					mNew_bmpHeight = mNew_bmpWidth/18*10;
				}
			}
			if(xFactor==53.0f/30.0f){
				if(mView_layoutWidth/53*30 > mView_layoutHeigth){
					mNew_bmpHeight = mView_layoutHeigth;
					mNew_bmpWidth = mNew_bmpHeight/30*53;
				}else{
					mNew_bmpWidth = mView_layoutWidth;
					mNew_bmpHeight = mNew_bmpWidth/53*30;
				}
			}
			// Scale factors map the source bitmap size onto the fitted size. createBitmap below
			// applies them together with the rotation.
			float ScaleX = mNew_bmpWidth/iBasebandNoVideo_BmpWidth;
			float ScaleY = mNew_bmpHeight/iBasebandNoVideo_BmpHeight;
			matrix.postScale(ScaleX, ScaleY);	

			// rotate 1 and 3 are the two landscape orientations and turn the frame by +90 and -90
			// degrees. Other values leave it unrotated.
			if(rotate==1){
				matrix.postRotate(90);
			}
			if(rotate==3){
				matrix.postRotate(-90);
			}
			try{
				rBitmap = Bitmap.createBitmap(bmp, 0, 0, iBasebandNoVideo_BmpWidth, iBasebandNoVideo_BmpHeight, matrix, true);
			}catch(OutOfMemoryError e){
				Log.e("ModaLog","PreviewQuadviewActivity createBitmap OutOfMemoryError e:"+e);
				rBitmap = null;
				System.gc();
			}catch(IllegalArgumentException e){
				Log.e("ModaLog","PreviewQuadviewActivity createBitmap IllegalArgumentException bmpWidth:"+iBasebandNoVideo_BmpWidth+",bmpHeight:"+iBasebandNoVideo_BmpHeight);
			}
			// The shared matrix is reset on both paths so the next call starts from identity.
			matrix.reset();
		}
		return rBitmap;
	}


}

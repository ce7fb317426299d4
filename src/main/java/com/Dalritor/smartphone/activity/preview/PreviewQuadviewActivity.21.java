package com.Dalritor.smartphone.activity.preview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable,
		RTSPClient.OnRTPReceiveDataListener {

	private WindowManager mWm;
	private SmartphoneApplication mSmartphoneApplication;
	private Camera mCamer;
	private CameraService mCameraService;
	/**
	 * These stream flags are static and persist across activity instances.
	 * removeLandScapeWinMgrView uses them to choose which overlay to detach.
	 */
	static boolean isTcpStreamFlag = false;
	static boolean is4in1TcpStreamFlag = false;
	static private List<Camera> mCameraList;
	static private List<Camera> mCameraList4in1Status;
	static private List<Camera> mCfgCameraList;
	private RelativeLayout mCamerViewLayout;
	private LinearLayout mCamerViewParentLayout;
	private LinearLayout mCamerView4in1ParentLayout;
	private LinearLayout mCamerView4in1Layout;
	private LinearLayout mCamer2in1SsidLayout1, mCamer2in1SsidLayout2;
	private RelativeLayout mCamer4in1SsidLayout1, mCamer4in1SsidLayout2;
	
	private SmartPhoneAsyncTask<Void, Void, Void> mStartH264Stream;
	private ItemCamerView itemCamerView;
	private TextView mCameraSsidText2in1_1, mCameraSsidText2in1_2;
	private TextView mCameraSsidText4in1_1, mCameraSsidText4in1_2, mCameraSsidText4in1_3, mCameraSsidText4in1_4;
	private ProgressBar mProgressBar4in1_1, mProgressBar4in1_2, mProgressBar4in1_3, mProgressBar4in1_4;
	private ProgressBar mProgressBar2in1_1, mProgressBar2in1_2;
	private LinearLayout mCamViewLL;
	private LinearLayout mCamViewLL2In1;
	private ToggleButton mQuadViewSaveButton;
	private Timer cameraRecordTimer;
	private boolean isStreamChangeflag;
	/**
	 * This holds one inversion flag per 4-in-1 slot, indexed 0..3. It is static, so it is shared
	 * by every instance.
	 */
	private static boolean[] cur4in1_InverseFlag = new boolean[4];
	
	private static CecFFMPEG ntilCodec;
	private Constants.RemoteControlAction mAction;
	private static boolean bH264Path = true; 
	private ImageView[] mCamerView4in1;
	private Bitmap[] bitmap4in1;
	private String SAVEFILE_PATH, SAVEFILE_AllPATH;
	private boolean b4in1;
	private Timer remainStroageSpaceTimer;
	
	AudioTrack track;
	
	void setQuadViewNewUISetting()
	{
		// This branches on how many cameras report 4-in-1 status. Counts above 4 change nothing.
		if (mCameraList4in1Status.size() == 0 ) {
			mProgressBar4in1_1.setVisibility(View.VISIBLE);

			mProgressBar2in1_1.setVisibility(View.VISIBLE);
			
		}
		else if(mCameraList4in1Status.size() == 1){
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
			
			mProgressBar2in1_1.setVisibility(View.VISIBLE);
			if(mCameraList4in1Status.size() == 1){
				// The inner check is always true here, because the outer branch already requires
				// size 1.
				mCameraSsidText2in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
			}
		}
		else if(mCameraList4in1Status.size() == 2){
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
			mProgressBar4in1_2.setVisibility(View.VISIBLE);
			
			mProgressBar2in1_1.setVisibility(View.VISIBLE);
			mProgressBar2in1_2.setVisibility(View.VISIBLE);
			
			// With two cameras, the first 4-in-1 name text is not set here, while both 2-in-1
			// texts are.
			mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
			mCameraSsidText2in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
			mCameraSsidText2in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
		}
		else if(mCameraList4in1Status.size() == 3){
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
			mProgressBar4in1_2.setVisibility(View.VISIBLE);
			mProgressBar4in1_3.setVisibility(View.VISIBLE);
			
			mCameraSsidText4in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
			mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
			mCameraSsidText4in1_3.setText(mSmartphoneApplication.getCamera4in1(2).getName());
		}
		else if(mCameraList4in1Status.size() == 4){
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
			mProgressBar4in1_2.setVisibility(View.VISIBLE);
			mProgressBar4in1_3.setVisibility(View.VISIBLE);
			mProgressBar4in1_4.setVisibility(View.VISIBLE);
			
			mCameraSsidText4in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
			mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
			mCameraSsidText4in1_3.setText(mSmartphoneApplication.getCamera4in1(2).getName());
			mCameraSsidText4in1_4.setText(mSmartphoneApplication.getCamera4in1(3).getName());
		}
	}
	
	void setQuadViewUISetting()
	{
		if (mCameraList4in1Status.size() == 0 ) {
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
		}
		else if(mCameraList4in1Status.size() == 1){
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
		}
		else if(mCameraList4in1Status.size() == 2){
			// When the configured list and the status list differ in size, names are matched by
			// name, not by position.
			if(mCfgCameraList.size() != mCameraList4in1Status.size()){
				// Show the names of configured cameras still present, clear the texts of removed ones
				for(int i=0; i<mCfgCameraList.size(); i++){
					int find_index = -1;
					for(int a=0; a < mCameraList4in1Status.size(); a++){
						if(mCameraList4in1Status.get(a).getName().equals(mCfgCameraList.get(i).getName())){
							find_index = a;
							if(i==1) 
								mCameraSsidText4in1_2.setText(mCameraList4in1Status.get(a).getName());
							else if(i==2)
								mCameraSsidText4in1_3.setText(mCameraList4in1Status.get(a).getName());
							else if(i==3)
								mCameraSsidText4in1_4.setText(mCameraList4in1Status.get(a).getName());
							// This log reads mCameraList at the status index a, so mCameraList
							// must hold at least a+1 entries.
							Log.i("ModaLog", "Debuglog: mScreenButton matchIdx="+find_index+" mCameraList.get("+a+").getName()="+mCameraList.get(a).getName()+" i="+i);
							break;
						}						
					}
					// A configured camera with no match clears its own slot and every later slot.
					// A later match can refill a cleared slot.
					if(find_index == -1){
						Log.i("ModaLog", "Debuglog: mScreenButton matchIdx="+find_index+" i="+i);
						if(i==1){
							mCameraSsidText4in1_2.setText("");
							mCameraSsidText4in1_3.setText("");
							mCameraSsidText4in1_4.setText("");
						}
						else if(i==2){
							mCameraSsidText4in1_3.setText("");
							mCameraSsidText4in1_4.setText("");
						}
						else if(i==3)
							mCameraSsidText4in1_4.setText("");
					}
				}
			}
			else{
				// When the sizes agree, slot texts are taken by position from the application's
				// 4-in-1 list.
				mProgressBar4in1_1.setVisibility(View.VISIBLE);
				mProgressBar4in1_2.setVisibility(View.VISIBLE);
				mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
			} 
		}
		else if(mCameraList4in1Status.size() == 3){
			if(mCfgCameraList.size() != mCameraList4in1Status.size()){
				// Show the names of configured cameras still present, clear the texts of removed ones
				for(int i=0; i<mCfgCameraList.size(); i++){
					int find_index = -1;
					for(int a=0; a < mCameraList4in1Status.size(); a++){
						if(mCameraList4in1Status.get(a).getName().equals(mCfgCameraList.get(i).getName())){
							find_index = a;
							if(i==1) 
								mCameraSsidText4in1_2.setText(mCameraList4in1Status.get(a).getName());
							else if(i==2)
								mCameraSsidText4in1_3.setText(mCameraList4in1Status.get(a).getName());
							else if(i==3)
								mCameraSsidText4in1_4.setText(mCameraList4in1Status.get(a).getName());
							break;
						}						
					}
					if(find_index == -1){
						if(i==1){
							mCameraSsidText4in1_2.setText("");
							mCameraSsidText4in1_3.setText("");
							mCameraSsidText4in1_4.setText("");
						}
						else if(i==2){
							mCameraSsidText4in1_3.setText("");
							mCameraSsidText4in1_4.setText("");
						}
						else if(i==3)
							mCameraSsidText4in1_4.setText("");
					}
				}
			}
			else{
				mProgressBar4in1_1.setVisibility(View.VISIBLE);
				mProgressBar4in1_2.setVisibility(View.VISIBLE);
				mProgressBar4in1_3.setVisibility(View.VISIBLE);
				mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
				mCameraSsidText4in1_3.setText(mSmartphoneApplication.getCamera4in1(2).getName());
			}
		}
		else if(mCameraList4in1Status.size() == 4){
			// With four cameras all names are refreshed by position, except the first slot.
			mProgressBar4in1_1.setVisibility(View.VISIBLE);
			mProgressBar4in1_2.setVisibility(View.VISIBLE);
			mProgressBar4in1_3.setVisibility(View.VISIBLE);
			mProgressBar4in1_4.setVisibility(View.VISIBLE);
			mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
			mCameraSsidText4in1_3.setText(mSmartphoneApplication.getCamera4in1(2).getName());
			mCameraSsidText4in1_4.setText(mSmartphoneApplication.getCamera4in1(3).getName());
		}
		
	}
	void setQuadView4in1Layout()
	{
		mCamViewLL.setVisibility(View.VISIBLE);
		mCamerView4in1ParentLayout.setVisibility(View.VISIBLE);
		mCamViewLL2In1.setVisibility(View.GONE);
		
		mCamer4in1SsidLayout1.setVisibility(View.VISIBLE);
		mCamer4in1SsidLayout2.setVisibility(View.VISIBLE);
		mCamer2in1SsidLayout1.setVisibility(View.GONE);
		mCamer2in1SsidLayout2.setVisibility(View.GONE);
		
		mProgressBar4in1_1.setVisibility(View.VISIBLE);
		mProgressBar4in1_2.setVisibility(View.VISIBLE);
		// Only three progress bars are shown here; the fourth keeps its previous visibility.
		mProgressBar4in1_3.setVisibility(View.VISIBLE);
		
		// The save button may not exist yet when this runs, hence the null check.
		if(null != mQuadViewSaveButton){
			mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_bg_4in1_save);
		}
	}
	
	void setQuadView2in1Layout()
	{
		mCamViewLL.setVisibility(View.GONE);
		mCamViewLL2In1.setVisibility(View.VISIBLE);
		mCamerView4in1ParentLayout.setVisibility(View.GONE);
		
		mCamer4in1SsidLayout1.setVisibility(View.GONE);
		mCamer4in1SsidLayout2.setVisibility(View.GONE);
		mCamer2in1SsidLayout1.setVisibility(View.VISIBLE);
		mCamer2in1SsidLayout2.setVisibility(View.VISIBLE);
	}
	
	void setQuadView4in1_2in1image()
	{
		bitmap4in1[0] = mSmartphoneApplication.getCameraBmp4in1(0);
		LinearLayout.LayoutParams para4 = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
		// Height keeps the aspect of camera 0's frame on the inner width, with 4 pixels of border
		// outside it, using integer division. For example, a 644-pixel-wide layout and a 640x360
		// frame give (640*360)/640+4 = 364. A frame width of 0 would throw here.
		para4.height = ((mCamViewLL.getWidth()-4)*bitmap4in1[0].getHeight())/bitmap4in1[0].getWidth()+4;
		Log.i("ModaLog","PreviewQuadviewActivity setQuadView4in1_2in1image bitmap4in1 w:"+bitmap4in1[0].getWidth()+", h:"+bitmap4in1[0].getHeight()+", W:"+ mCamViewLL.getWidth()+", H:"+para4.height);
		mCamViewLL.setLayoutParams(para4);
		
		for(int i = 0; i< 2; i++)
		{
			bitmap4in1[i] = mSmartphoneApplication.getCameraBmp4in1(i);
			Log.d("ModaLog","PreviewQuadviewActivity setQuadView4in1_2in1image mCamerView4in1[i="+i+"].getWidth()="+mCamerView4in1[i].getWidth()+", mCamerView4in1[i="+i+"].getHeight()="+mCamerView4in1[i].getHeight());
			Log.d("ModaLog","PreviewQuadviewActivity setQuadView4in1_2in1image Calculate mCamerView4in1 height:"+(((mCamerView4in1[i].getWidth()-4)*bitmap4in1[0].getHeight())/bitmap4in1[0].getWidth()+4));
			
			// Both halves are scaled using camera 0's aspect ratio. A view shorter than the frame
			// gets a height computed from its width. A view at least as tall as the frame keeps
			// its own size.
			if(mCamerView4in1[i].getHeight() < bitmap4in1[0].getHeight())
				mCamerView4in1[i].setImageBitmap(setImageViewScale(mCamerView4in1[i].getWidth(), 
						((mCamerView4in1[i].getWidth()-4)*bitmap4in1[0].getHeight())/bitmap4in1[0].getWidth()+4, 
						0, bitmap4in1[i], cur4in1_InverseFlag[i]));
			else
				mCamerView4in1[i].setImageBitmap(setImageViewScale(mCamerView4in1[i].getWidth(), mCamerView4in1[i].getHeight(),
						0, bitmap4in1[i], cur4in1_InverseFlag[i]));
		}

	}
	
	void setQuadViewStreamChange2Mjpeg()
	{
		// This does nothing unless the H.264 path is active.
		if(bH264Path == true)
		{
			// Teardown order: detach the packet source from the view, stop RTP, then close the
			// RTSP socket. After that the stream task and audio are stopped, and only then is the
			// camera asked to switch to MJPEG.
			itemCamerView.setDatagramPacket(null);
			stopRTP();
			mCameraService.closeRTSPSocket();
			
			if (mStartH264Stream != null) {
				mStartH264Stream.quit();
				mStartH264Stream.cancel(true);
				mStartH264Stream = null;
			}
			
			// Failures from stop are only printed. In that case track keeps its reference, because
			// the null assignment comes after stop.
			if (track != null) {
				try {
					track.stop();
					track = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			isStreamChangeflag = false;
			
			mAction = Constants.RemoteControlAction.STREAM_CHANGE;
			// The camera receives the stream mode as this XML-like tag.
			remoteControl(mAction, "<STREAM>HTTP_JPEG_WQVGA</STREAM>");
		}
	}
	private byte[] bmp2RGB888Array(Bitmap bitmap){
		byte[] rgb = null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Log.i("ModaLog", "Debuglog: Bmp2RGB888 w="+w+" h="+h+" bitmap="+bitmap);
		int[] mBitmapPixels = new int[w * h];
		// The stride equals the width, so the array is packed row after row with no padding.
		bitmap.getPixels(mBitmapPixels, 0, w, 0, 0, w, h);
		rgb = addBMP_RGB_888(mBitmapPixels, w, h);
		Log.i("ModaLog", "Debuglog: Bmp2RGB888 rgb="+rgb);
		return rgb;
	}
	
	private byte[] addBMP_RGB_888(int[] b, int w, int h) {
		int Len = b.length;
		Log.i("ModaLog", "Debuglog: Bmp2RGB888 addBMP_RGB_888 b.length="+b.length);
		// The buffer holds 3 bytes per pixel, so a 640x360 bitmap gives 691200 bytes. This assumes
		// b.length equals w*h, as bmp2RGB888Array supplies.
		byte[] buffer = new byte[w*h*3];
		
		int i = 0;
		// Walk the pixel rows from the bottom up, writing each pixel as R, G, B bytes
		for(int line_e = Len-1; line_e >= w; line_e -= w)
		{
			int line_s = line_e-w+1;
			for(int k=line_s;k<=line_e;++k)
			{
				// Each ARGB int is split into three bytes, with alpha dropped. Bits 16-23 go
				// first, bits 8-15 second and bits 0-7 third, so 0xFF112233 is written as 0x11,
				// 0x22, 0x33.
				buffer[i+2] = (byte)((b[k])>>0);
				buffer[i+1] = (byte)((b[k])>>8);
				buffer[i+0] = (byte)((b[k])>>16);
				i = i + 3;
			}
		}
		
		Log.i("ModaLog", "Debuglog: Bmp2RGB888 addBMP_RGB_888 buffer="+buffer);
		return buffer;
		
	}
	
	void setSaveVideo2Filepath(){
		// File names have one-second resolution. Two recordings started within the same second get
		// the same path.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		Log.i("ModaLog","PreviewQuadviewActivity str="+str);
		Log.i("ModaLog","PreviewCloudActivity mCamer="+mCamer);
		
		// When external storage is not mounted, SAVEFILE_AllPATH keeps whatever value it held
		// before. The file name is still built from it. The result of mkdirs is not checked.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			SAVEFILE_AllPATH = SAVEFILE_PATH;
			Log.i("ModaLog","PreviewQuadviewActivity path="+SAVEFILE_AllPATH);
			File dirFile = new File(SAVEFILE_AllPATH);
			if (dirFile.exists()) {
			} else {
				dirFile.mkdirs();
			}
		} 
		
		String root_sd = SAVEFILE_AllPATH + "/" +str+".mp4";
		// The same path goes to the encoder and to the application, so that
		// stopQuadViewRecordingHandle can scan it into the gallery.
		ntilCodec.CFFMPEGSetupArchiveDir4in1(root_sd);
		mSmartphoneApplication.setVideo2Phone4in1FilePathName(root_sd);
	}
	
	public void updateGallery(String file) {

		File f = new File(file);
		// The broadcast asks the system media scanner to index this file so it appears in the
		// gallery.
		Uri contentUri = Uri.fromFile(f);
		Intent mediaScanIntent = new Intent(
				"android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri);
		mSmartphoneApplication.sendBroadcast(mediaScanIntent);
	}
	
	public void stopQuadViewRecordingHandle(){
		if(remainStroageSpaceTimer != null)
    	{
    		remainStroageSpaceTimer.cancel();
    		remainStroageSpaceTimer = null;
    	}
		
		mSmartphoneApplication.set4in1Record2MobileState(false);
		if(cameraRecordTimer != null){
			cameraRecordTimer.cancel();
			cameraRecordTimer = null;
		}
		// The calling thread blocks for one second after recording is flagged off and both timers
		// are cancelled. Only then is the FFMPEG save stopped. Calling this on the UI thread
		// freezes the screen for that second.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The toast and the gallery scan come after the stop call. The scan uses the path stored
		// by setSaveVideo2Filepath.
		ntilCodec.CFFMPEGStopSaveFrame4in1();
		MyToast.makeText(PreviewQuadviewActivity.this, getString(R.string.ID_FileSaveOK)+"\n("+SAVEFILE_PATH+")", Toast.LENGTH_LONG).show();
		updateGallery(mSmartphoneApplication.getVideo2Phone4in1FilePathName());
	}
	
	@Override
	public void onDestroy() {
		Log.d("ModaLog", "PreviewQuadviewActivity onDestroy getFromQuadview2Preview:"+mSmartphoneApplication.getFromQuadview2Preview());
		Log.e("ModaLog", "PreviewQuadviewActivity onDestroy!!");
		super.onDestroy();
		// Only the log line above uses this value; the call here discards its result.
		mSmartphoneApplication.getFromQuadview2Preview();
	}
	
	private boolean isDevDefaultScreenOrientationLandScape(){
		boolean isLandScape = false;

	    //目前螢幕的旋轉方向
		int rotation = getWindowManager().getDefaultDisplay().getRotation();

	    //得到目前螢幕的寛度與高度
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;

	    //由螢幕方向與高寛度，判斷原生方向是橫向或是直向
	    if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
	            ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)){
	    	isLandScape = false;
	    	Log.d("ModaLog", "PreviewQuadviewActivity GetScreenOrientation >>> natural orientation is portrait!! rotation:"+rotation+",width:"+width+",height:"+height);
	        // The cases only separate rotations. The result depends on the condition above alone.
	        switch(rotation) {
	        case Surface.ROTATION_0:

	            break;
	        case Surface.ROTATION_90:

	            break;
	        case Surface.ROTATION_180:

	            break;
	        case Surface.ROTATION_270:
	            break;

	        default:
	            Log.e("PreviewQuadviewActivity", "GetScreenOrientation Unknown screen orientation. Defaulting to portrait.");
	            break;
	        }          
	        // 手機預設方向非橫向
	    }
	    else{
	    	isLandScape = true;
	    	Log.d("ModaLog", "PreviewQuadviewActivity GetScreenOrientation >>> natural orientation is landscape!! rotation:"+rotation+",width:"+width+",height:"+height);
	        switch(rotation) {

	        case Surface.ROTATION_0:

	            break;
	        case Surface.ROTATION_90:

	            break;
	        case Surface.ROTATION_180:

	            break;
	        case Surface.ROTATION_270:

	            break;
	        default:
	            // 手機預設方向是橫向
	            Log.e("PreviewQuadviewActivity", "Unknown screen orientation. Defaulting to landscape.");
	            break;
	        }          

	    }
		return isLandScape;
	}
	
	void removeLandScapeWinMgrView(){
		// In 4-in-1 mode, exactly one of the two stream flags must be set to pick which overlay to
		// remove. If both are equal, nothing is removed.
		if(b4in1 == true){
			if( isTcpStreamFlag == false && is4in1TcpStreamFlag == true){
				try {
					mCamerView4in1ParentLayout.removeAllViews();
					// removeViewImmediate throws if the view is not attached to the window
					// manager. The catch turns that into a log line.
					mWm.removeViewImmediate(mCamerView4in1Layout);
				} catch (Exception e) {
					Log.e("ModaLog", "PreviewQuadviewActivity 4in1 removeLandScapeWinMgrView mWm.removeViewImmediate(mCamerView4in1Layout) Error!!!");
				}
			}
			else if(isTcpStreamFlag == true && is4in1TcpStreamFlag == false){
				try {
					mCamerViewParentLayout.removeAllViews();
					mWm.removeViewImmediate(mCamerViewLayout);
				} catch (Exception e) {
					Log.e("ModaLog", "PreviewQuadviewActivity 4in1 removeLandScapeWinMgrView mWm.removeViewImmediate(mCamerViewLayout) Error!!!");
				}
			}
		}
		else{
			try {
				mCamerViewParentLayout.removeAllViews();
				mWm.removeViewImmediate(mCamerViewLayout);
			} catch (Exception e) {
				Log.e("ModaLog", "PreviewQuadviewActivity 1 removeLandScapeWinMgrView mWm.removeViewImmediate(mCamerViewLayout) Error!!!");
			}
		}
	}

}

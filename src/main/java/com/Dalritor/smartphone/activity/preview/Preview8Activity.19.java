package com.Dalritor.smartphone.activity.preview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.TouchEventProcess;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class Preview8Activity extends SmartphoneActivity implements Runnable,RTSPClient.OnRTPReceiveDataListener,CecFFMPEGListener,SurfaceHolder.Callback{
	private SurfaceHolder mSurfaceHolder;
	private ItemCamerView itemCamerView;
	private CameraService mCameraService;
	private ImageView mCamerView;
	private ProgressBar mProgressBar;
	private SmartphoneApplication mSmartphoneApplication;
	private Camera mCamer;
	private boolean isFirst;
	private boolean isICSorHigher = false;
	
	private static CecFFMPEG ntilCodec;
	static Bitmap[] bmpArray;
	static Bitmap[] bmpShow;
	private static Bitmap bitmapShow;
	static int BMP_MAXNUM;
	boolean[] BmpFull;
	boolean bStreamChangeFlag = false;

	static float zFactor = 1.0f; 
	static float centerX = 0.5f;
	static float centerY = 0.5f;
	//for handleStreamingBitmapArray
	int streamWidth;
	int streamHeight;
	private long heapSize;

	float BMP_TempMAXNUM;
	int BmpDecIndex;
	int lastBmpDrawIndex;
	int curBmpQueueLength;
	Matrix matrix;
	private int screenWidth;
	private int screenHeight;
	private static boolean bH264Path;

	private String SAVEFILE_PATH ; // the file saved path
	private String SAVEFILE_AllPATH ;
	private String mCurrentMode ;
	private int sndIdCapture;
	private Timer bitrateTimer;
	private SmartPhoneAsyncTask<Void, Integer, Void> mStartH264Stream;
	private long byteCountPrevious;
	private int videoFrameRenderCount;
	private int videoDataIsZeroCount;
	private boolean allowStartRestartCountFlag;
	private Bitmap photobitmap;
	private boolean setSavePhoto2Filepathflag = false;
	private int rotate;
	private int cntGetCameraStatusFail;
	private SoundPool soundPool;
	private boolean bSndLoadedCapture = false;
	
	private TouchEventProcess touchEventProcess;
	private int cntViewFreeze;
	private Runnable DrawImgRunnable;
	private Handler mDrawImgHandler;
	private int camViewHeight;
	private int camViewWidth;
	
	private int oldViewWidth;
	private int oldViewHeight;
	
	/**
	 * Rebuilds the static bitmap pool for a new stream size. The old buffers are released first so
	 * they do not count against the heap while the new ones are allocated.
	 */
	void handleStreamingBitmapArray(boolean bclearCameraView, int tempWidth, int tempHeight)
	{
		int bmpHeight, bmpWidth; 
		
		releaseStreamingBuffer(bclearCameraView);
		
		bmpHeight = tempHeight;
		bmpWidth  = tempWidth;
		// a third of the heap, counted in buffers of about one 1280x720 ARGB_8888 frame
		BMP_TempMAXNUM = ((heapSize) / 3) / 3686454.0f;
		
		// The pool size is always kept in the range 1..6, whatever the heap size.
		if(((int)BMP_TempMAXNUM) >= 6)
			BMP_MAXNUM = 6;
		else if(((int)BMP_TempMAXNUM) < 1)
			BMP_MAXNUM = 1;
		else
			BMP_MAXNUM = ((int)BMP_TempMAXNUM);
		
		Log.i("StreamLog","handleStreamingBitmapArray, BMP_TempMAXNUM:"+BMP_TempMAXNUM+" ,(int)BMP_TempMAXNUM:"+
				(int)BMP_TempMAXNUM);
		Log.i("StreamLog","handleStreamingBitmapArray, BMP_MAXNUM:"+BMP_MAXNUM);
		
		int queueAvailable = 0,maxCount = BMP_MAXNUM;
		Bitmap[] tmp = null;				
		// Allocation can stop part way on OutOfMemoryError. queueAvailable counts only the bitmaps
		// that were really created.
		try{
			tmp = new Bitmap[maxCount];
			for(int i=0; i<maxCount; i++)
			{							
				tmp[i] = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
				queueAvailable++;
			}
		}catch(OutOfMemoryError e){	// keep the bitmaps created so far
			Log.i("StreamLog","handleStreamingBitmapArray OOM, BMP_MAXNUM:"+maxCount+", numOK:"+queueAvailable);
		}
			
		// With zero buffers, BMP_MAXNUM becomes 0 and bmpArray keeps its previous value, since the
		// release above runs first. Callers must check BMP_MAXNUM before indexing.
		if (queueAvailable == 0)					
			BMP_MAXNUM = 0;
		else if (queueAvailable > 0)
		{ 
			// A single buffer is kept as is. Otherwise one fewer than allocated is used, e.g. 6
			// created gives 5 kept.
			if (queueAvailable == 1)
				BMP_MAXNUM = queueAvailable;
			else if (queueAvailable > 1)
				BMP_MAXNUM = queueAvailable-1;
			
			// drop one bitmap to leave some headroom
			if (BMP_MAXNUM < tmp.length)
				tmp[BMP_MAXNUM] = null;
			// Copies the kept buffers into an array sized exactly BMP_MAXNUM. Nulling tmp lets the
			// dropped bitmap be collected by the System.gc() below.
			Bitmap[] tmp2 = new Bitmap[BMP_MAXNUM];
			for(int i=0; i<BMP_MAXNUM; i++)
			{
				tmp2[i] = tmp[i];
				tmp[i] = null;
			}
			tmp = null;
			System.gc();
			bmpArray = tmp2;
			// BmpFull is only created once. It keeps its first length even if BMP_MAXNUM changes
			// on a later call.
			if(BmpFull == null)
				BmpFull = new boolean[BMP_MAXNUM];
		}
		Log.i("StreamLog","handleStreamingBitmapArray END, BMP_MAXNUM:"+BMP_MAXNUM);
	}//handleStreamingBitmapArray()
	
	/**
	 * Stores the per-app heap limit used to size the bitmap pool. It must run before
	 * handleStreamingBitmapArray, or heapSize is 0 and the pool falls back to 1 buffer.
	 */
	void getMaxHeapSizePerApp4Device()
	{
		heapSize = Runtime.getRuntime().maxMemory();
		Log.d("StreamLog","handleStreamingBitmapArray: determining Max Heap Size per App for a device :"+heapSize);
	}//getMaxHeapSizePerApp4Device
	
	/**
	 * Creates the decoder for the current streamWidth/streamHeight and shares it with the camera
	 * view and the application object. Those fields must already be set.
	 */
	void initialMelnodexFFMPEG(){
		try{
			ntilCodec = new CecFFMPEG();
			ntilCodec.CFFMPEGInitial(streamWidth, streamHeight , 2 , 48000);
			ntilCodec.CFFMPEGSaveFrameInitial(streamWidth, streamHeight);
			itemCamerView.updateCECFFmpeg(ntilCodec);
			ntilCodec.setOnFFMPEGListener(this);
			mSmartphoneApplication.setFFMPEGObject(ntilCodec); 
			// 1280x720 streams run at 10 fps, all others at 29.97 fps
			if((streamWidth == 1280) && (streamHeight == 720)){
				mSmartphoneApplication.setStreamFPS(10);
				ntilCodec.CFFMPEGSetStreamFps(10.0);
			}else{
				mSmartphoneApplication.setStreamFPS(29.97);
				ntilCodec.CFFMPEGSetStreamFps(29.97);
			}
			Log.i("StreamLog","Debug SaveVideo initialMelnodexFFMPEG ntilCodec="+ntilCodec+" getFFMPEGObject="+mSmartphoneApplication.getFFMPEGObject());
			Log.i("StreamLog","Debug SaveVideo initialMelnodexFFMPEG mSmartphoneApplication.getStreamFPS:"+mSmartphoneApplication.getStreamFPS());
			// hand the surface to the decoder for hardware decoding
			if (isICSorHigher){
				// On ICS or higher the decoder is given the surface only when it is valid.
				// Otherwise decoding runs with no surface attached, and only an error is logged.
				if (mSurfaceHolder.getSurface().isValid()) {
					ntilCodec.nativeSetSurface(mSurfaceHolder.getSurface(),rotate);
				} else {
					Log.e("StreamLog","initialMelnodexFFMPEG, surface is NOT Valid !");
				}
			}
		}catch (OutOfMemoryError e) {
			Log.i("StreamLog","initialMelnodexFFMPEG, OOM!");
			System.gc();
		}
	}
	
	/**
	 * Saves photobitmap as a JPEG (quality 90) named from the current time to the second, e.g.
	 * 2000-01-31_235959.jpg. Two captures in the same second write to the same name.
	 */
	void setSavePhoto2Filepath(){
		 SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd_HHmmss");   
		 Date curDate = new Date(System.currentTimeMillis()) ;//获取当前时间   
		 String str = formatter.format(curDate);
		 
		 Log.i("StreamLog","PreviewCloudActivity Photo str="+str);
		 String photofname;
		 mCamer = mSmartphoneApplication.getCamera();
		  
		 mCamer.getName();
		 Log.i("StreamLog","PreviewCloudActivity Photo mCamer="+mCamer);
		 File photofile;
		 // The directory is only created when external storage is mounted. Otherwise
		 // SAVEFILE_AllPATH keeps any earlier value.
		 if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				SAVEFILE_AllPATH = SAVEFILE_PATH;
				Log.i("StreamLog","PreviewCloudActivity Photo path="+SAVEFILE_AllPATH);
				File dirFile = new File(SAVEFILE_AllPATH); // 新建一级主目录
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
			}//end if SDCARD
		 photofname = str+".jpg";
		 photofile =  new File(SAVEFILE_AllPATH,photofname);
		 FileOutputStream fos;
		 try {
			 fos = new FileOutputStream(photofile);
			 // photobitmap is cleared after compress so each capture request saves one frame only.
			 photobitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);		          
			 photobitmap=null;
			 fos.flush();
		     fos.close();
		} catch (Exception e) {
			Log.e("StreamLog","PreviewCloudActivity Photo e="+e);
			e.printStackTrace();
		}
      	// The capture sound plays only once SoundPool has reported the sample loaded, and it plays
      	// even if the write failed.
      	if(bSndLoadedCapture){
			soundPool.play(sndIdCapture, 1.0f, 1.0f,1, 0, 1.0f);
			Log.e("soundPool","Played capture sound");
		}        
		updateGallery(photofile.getAbsolutePath());
	}
	
	/**
	 * Watchdog on received byte counts, active only in DIRECT and CLOUD modes.
	 */
	void checkCloudIfReStartRTSP( long byteCountTemp){
		if(mCurrentMode.equals("DIRECT")||mCurrentMode.equals("CLOUD")){
			 Log.i("StreamLog","checkCloudIfReStartRTSP byteCountPrevious:"+byteCountPrevious+" byteCountTemp: "+byteCountTemp+" cntGetCameraStatusFail:"+cntGetCameraStatusFail);      
                if (byteCountTemp != 0) {
    	        	cntGetCameraStatusFail = 0;
    	        } 
    	        // Counting of zero readings is armed only after data has flowed once. A stream
    	        // that never delivered bytes is never restarted here.
    	        if( (byteCountTemp == 0) && (byteCountPrevious != 0) ){
    	        	allowStartRestartCountFlag = true;
    	        }
    	        if( (byteCountTemp == 0) &&  allowStartRestartCountFlag){
    		 		videoDataIsZeroCount++;
    	        } else {
    		 		videoDataIsZeroCount = 0;
    	        }
               Log.i("StreamLog","checkCloudIfReStartRTSP allowStartRestartCountFlag:"+allowStartRestartCountFlag+" videoDataIsZeroCount: "+videoDataIsZeroCount+" byteCountTemp:"+byteCountTemp);      
               // The restart fires on the fourth consecutive zero reading, since 4*6 = 24 >= 20
               // while 3*6 = 18 does not reach it.
               if( ((videoDataIsZeroCount*6)>=20) ){ 
    		 videoDataIsZeroCount = 0;
    		 allowStartRestartCountFlag = false;
    		 if(bitrateTimer != null){
    		    bitrateTimer.cancel();
    			bitrateTimer =  null; 
    		 }
    		 // Stopping RTP and closing the socket may block, so it runs on its own thread.
    		 if(bH264Path){
    			itemCamerView.setDatagramPacket(null);
    			Thread disconnectThread = new Thread(new Runnable(){
 	   			    @Override
 	   			    public void run() {
 	   		       	 stopRTP();
 	   		       	mCameraService.closeRTSPSocket();
 	   		        }
 	   		    });
 	   		    disconnectThread.start();
    		 }
    		 
    		 if(mStartH264Stream !=null){
    			mStartH264Stream.quit();
    			mStartH264Stream.cancel(true); 
    			mStartH264Stream = null;
    		 }
    		 if(DrawImgRunnable != null){
    		    mDrawImgHandler.removeCallbacks(DrawImgRunnable);
    		    DrawImgRunnable = null;
    		 }
    		 
    		 mProgressBar.setVisibility(View.VISIBLE);//show progress bar
    		 try {
				// Blocks the calling thread for one second before the decode thread is stopped.
				Thread.sleep(1000);// 休眠1秒：1＊1000毫秒
    		 } catch (InterruptedException e) {
				e.printStackTrace();
    		 }
    		 itemCamerView.stopDecodeThread();
    		 // isFirst set to true marks that the stream must be set up again on the next start.
    		 isFirst = true;		    		 
           }
            byteCountPrevious = byteCountTemp;
		}//end if(mCurrentMode.equals("DIRECT")||mCurrentMode.equals("CLOUD"))
	}
	 
	
	 /**
	  * Shows bmpShow[drawIdx] on the UI thread, applying the zoom, pan and rotation from
	  * touchEventProcess through an image matrix.
	  */
	 private void DrawOnUiThread(final int  drawIdx){
	    	runOnUiThread(new Runnable()
           {
               @Override
               public void run()
               {
                   int decIdx;
                   cntViewFreeze = 0;
                   if(bStreamChangeFlag) { // no bitmap is drawn while the stream changes
                	   Log.d("StreamLog","onFFMPEGVideo 200 UI bStreamChangeFlag:"+bStreamChangeFlag+", drawIdx:"+drawIdx );
                       return;
                   }
                   decIdx = BmpDecIndex;
                   // When the queue is at or over capacity the frame is only dequeued and not
                   // drawn, so the display falls behind no further.
                   if(curBmpQueueLength >= BMP_MAXNUM) { 
                	   Log.i("StreamLog","onFFMPEGVideo 200 UI curQLen>=MAX " + curBmpQueueLength+", decIdx:"+decIdx+", drawIdx:"+drawIdx+", lastDrawIdx:"+lastBmpDrawIndex);    
                	   curBmpQueueLength--;
                   }
                   else{
                	   Log.i("StreamLog","onFFMPEGVideo 200 UI curQLen:" + curBmpQueueLength+", decIdx:"+decIdx+", drawIdx:"+drawIdx+", lastDrawIdx:"+lastBmpDrawIndex);
                	   curBmpQueueLength--;
                       videoFrameRenderCount++;
                       lastBmpDrawIndex = drawIdx;
                       if(bmpShow != null) {
                       	
                           bitmapShow = bmpShow[drawIdx];
                           if(bitmapShow != null){
    	                    	// A pending photo request saves the exact frame that is about to
    	                    	// be shown.
    	                    	if(setSavePhoto2Filepathflag){
    	                    		if(bitmapShow != null){
    	                    			photobitmap = bitmapShow;
    	                    			setSavePhoto2Filepath();
    	                    			setSavePhoto2Filepathflag = false;
    	                    		}                                       			 
    	                    	}
                        	   int bmpW = bitmapShow.getWidth();
                        	   int bmpH = bitmapShow.getHeight();
                                Log.i("StreamLog","onFFMPEGVideo 200 UI rotate:" + rotate+",bmpW: "+bmpW+", bmpH:"+bmpH); 
                               
                                matrix.reset();
                                
                                int newHeight = (int)(bmpH /  zFactor);;
                                int newWidth = (int)(bmpW /  zFactor);
                                camViewWidth = mCamerView.getWidth();
                                camViewHeight = mCamerView.getHeight();
                               
                               // Rotations 1 and 3 swap the screen sides when computing the fit
                               // scale, because the bitmap is drawn turned by 90 or 270 degrees.
                               if(rotate == 1 || rotate==3){ //rotate    
                            	 float scaleW = (float)screenHeight / bmpW;
                         		float scaleH = (float)screenWidth / bmpH;
                         		float minScale = scaleW > scaleH ? scaleH : scaleW;
                         		float maxScale = scaleW < scaleH ? scaleH : scaleW;
                         		 
                            	 if(rotate ==1){
                            		 matrix.postRotate( 90,bmpH/2,bmpH/2);
                            	 }else if(rotate==3){
                            		 matrix.postRotate( 270,bmpW/2,bmpW/2);
                            	 }
                            	
                            	float offsetRegionX = touchEventProcess.getNewCenterPoint(mCamerView,rotate).x;
                            	float offsetRegionY = touchEventProcess.getNewCenterPoint(mCamerView,rotate).y;
                            	float centerX = offsetRegionX/camViewWidth;
                            	float centerY = offsetRegionY/camViewHeight;
                                
                                float currentsZoomScale = touchEventProcess.getScaleRate();
                                	
                                // Crop window size in bitmap pixels. For example, a 1280 px wide
                                // frame at zoom 2 gives newWidth 640.
                                newWidth = (int) (bmpW / currentsZoomScale);
                    	        newHeight = (int) (bmpH / currentsZoomScale);
                    	      
                    	        // the image is turned, so its height runs along x and its width along y
                                 int drawW = (int)(centerX * bmpH - newHeight / 2);
                        	     int drawH = (int)(centerY * bmpW - newWidth / 2);
                        	     int drawP2W = (int)(centerX * bmpH + newHeight / 2);
                        	     int drawP2H = (int)(centerY * bmpW + newWidth / 2);
                        	     // Clamps the crop window inside the bitmap. For example, centerX
                        	     // 0.1 on 1280 px with newWidth 640 gives 128 - 320 = -192, which
                        	     // is clamped to 0.
                        	     if (drawW < 0) { // outof left bound
                        	    	    drawW = 0;
                        	            drawP2W = newHeight;
                        	     }
                        	     if (drawH < 0) { // outof top bound
                        	            drawH = 0;
                        	            drawP2H = newWidth;
                        	     }
                        	     if (drawP2W > bmpH) { // outof right bound
                        	            drawW = bmpH - newHeight;
                        	     }
                        	     if (drawP2H > bmpW) { // outof bottom bound
                        	            drawH = bmpW - newWidth;
                        	     }
                        	     // offset that centres the picture between the fitting and the filling scale
                        	     float movePercent = (maxScale - minScale) / 2.0f;
                        	     float moveValue = bmpH * movePercent;
                        	     // While the zoomed fitting scale is still below the filling
                        	     // scale, only the axis that does not fill the view is shifted by
                        	     // moveValue.
                        	     if (currentsZoomScale * minScale < maxScale) {
                        	    	 if (scaleW > scaleH) {
                        	    		 drawW = (int) (drawW * currentsZoomScale * minScale);
                        	    		 drawH = (int) (drawH * currentsZoomScale * minScale - moveValue);
                        	    		 if (drawW > (bmpH - newHeight) * currentsZoomScale * minScale) {
                        	    			 drawW = (int) ((bmpH - newHeight) * currentsZoomScale * minScale);
                        	    		 }
                        	    		 if (drawH > (bmpW - newWidth) * currentsZoomScale * minScale) {
                        	    			 drawH = (int) ((bmpW - newWidth) * currentsZoomScale * minScale - moveValue);
                        	    		 }
                        	    	 } else {
                        	    		 drawW = (int) (drawW * currentsZoomScale * minScale - moveValue);
                        	    		 drawH = (int) (drawH * currentsZoomScale * minScale);
                        	    		 if (drawW > (bmpH - newHeight) * currentsZoomScale * minScale) {
                        	    			 drawW = (int) ((bmpH - newHeight) * currentsZoomScale * minScale - moveValue);
                        	    		 }
                        	    		 if (drawH > (bmpW - newWidth) * currentsZoomScale * minScale) {
                        	    			 drawH = (int) ((bmpW - newWidth) * currentsZoomScale * minScale);
                        	    		 }
                        	    	 }
                        	     } else {
                        	    	 // Once zoomed past the filling scale, both axes are shifted
                        	    	 // and the offsets are kept from going negative.
                        	    	 drawW = (int) (drawW * currentsZoomScale * minScale - 2.0f * moveValue);
                        	    	 drawH = (int) (drawH * currentsZoomScale * minScale - 2.0f * moveValue);
                        	    	 if (drawW > (bmpH - newHeight) * currentsZoomScale * minScale) {
                        	    		 drawW = (int) ((bmpH - newHeight) * currentsZoomScale * minScale - 2.0f * moveValue);
                        	    	 }
                        	    	 if (drawW < 0) {
                        	    		 drawW = 0;
                        	    	 }
                        	    	 if (drawH > (bmpW - newWidth) * currentsZoomScale * minScale) {
                        	    		 drawH = (int) ((bmpW - newWidth) * currentsZoomScale * minScale - 2.0f * moveValue);
                        	    	 }
                        	    	 if (drawH < 0) {
                        	    		 drawH = 0;
                        	    	 }
                        	     }
                        	     matrix.postScale(currentsZoomScale*minScale,currentsZoomScale*minScale);
                        	     matrix.postTranslate(-drawW, -drawH);                        	       
                               }else{ //0 and rotate=2        
                            	 	float offsetRegionX = touchEventProcess.getNewCenterPoint(mCamerView,rotate).x;
                            	 	float offsetRegionY = touchEventProcess.getNewCenterPoint(mCamerView,rotate).y;
                            	 	float centerX = offsetRegionX/camViewWidth;
                            	 	float centerY = offsetRegionY/camViewHeight;
                            	 	
                            	 	float currentsZoomScale = touchEventProcess.getScaleRate();
                            	 	
                            	 	newWidth = (int) (bmpW / currentsZoomScale);
                            	 	newHeight = (int) (bmpH / currentsZoomScale);
                            	 	
                            	 	// For rotations 0 and 2 the bitmap is fitted inside the view
                            	 	// by the smaller of the two axis scales.
                            	 	float scaleW = (float)camViewWidth / bmpW;
                            	 	float scaleH = (float)camViewHeight / bmpH;
                            	 	float scale2FitView = scaleW > scaleH ? scaleH : scaleW;
                            		
                            	 	int drawW = (int)(centerX * bmpW - newWidth / 2);
                            	 	int drawH = (int)(centerY * bmpH - newHeight / 2);
                            	 	int drawP2W = (int)(centerX * bmpW + newWidth / 2);
                            	 	int drawP2H = (int)(centerY * bmpH + newHeight / 2);
                            	 	if (drawW < 0) { // outof left bound
                            	 		drawW = 0;
                            	 		drawP2W = newWidth;
                            	 	}
                            	 	if (drawH < 0) { // outof top bound
                            	 		drawH = 0;
                            		 	drawP2H = newHeight;
                            	 	}
                            	 	if (drawP2W > bmpW) { // outof right bound
                            	 		drawW = bmpW - newWidth;
                            	 	}
                            	 	if (drawP2H > bmpH) { // outof bottom bound
                            	 		drawH = bmpH - newHeight;
                            	 	}
                        	     // The crop origin is converted from bitmap pixels to view pixels
                        	     // by the same scale the matrix applies. This keeps the translate
                        	     // consistent with postScale.
                        	     drawW = (int) (drawW * currentsZoomScale * scale2FitView);
                        	     drawH = (int) (drawH * currentsZoomScale * scale2FitView);
                        	     // do not move out of the other boundary  
                        	     if (drawW > (bmpW - newWidth) * currentsZoomScale*scale2FitView) {
                        	    	 drawW = (int) ((bmpW - newWidth) * currentsZoomScale*scale2FitView);
                        	     }
                        	     if (drawH > (bmpH - newHeight) * currentsZoomScale*scale2FitView) {
                        	     	 drawH = (int) ((bmpH - newHeight) * currentsZoomScale*scale2FitView);
                        	     }
                                
                                matrix.postScale(currentsZoomScale*scale2FitView,currentsZoomScale*scale2FitView);
                                
                                matrix.postTranslate(-drawW, -drawH);
                                 
                               }
                                oldViewWidth = camViewWidth;
                                oldViewHeight = camViewWidth;  
                                
                            // The MATRIX scale type is required, or ImageView ignores the matrix
                            // set here.
                            mCamerView.setScaleType(ImageView.ScaleType.MATRIX);
                            mCamerView.setImageMatrix(matrix);
                            Log.i("ViewLog","After rotate createBitmap");

                            mCamerView.setImageBitmap(bitmapShow);
                            mProgressBar.setVisibility(View.INVISIBLE);
                       }
                   }
               }
          }
  });
  }
	
	
	
}

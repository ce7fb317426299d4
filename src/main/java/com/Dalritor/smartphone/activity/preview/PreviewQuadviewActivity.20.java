package com.Dalritor.smartphone.activity.preview;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.AP3;
import com.Dalritor.smartphone.pojo.APList;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.rtsp.RTPPacket;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.Log;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener{

	private SmartphoneApplication mSmartphoneApplication;
	
	private boolean isShowingActivity;
	
	private ImageView mCamerView;
	private LinearLayout mCamViewLL2In1;
	private ImageView[] mCamerView4in1;
	private ImageView[] mCamerView2in1;
	private TextView mCameraSsidText4in1_2;
	private TextView mCameraSsidText4in1_3;
	private TextView mCameraSsidText4in1_4;
	private Constants.RemoteControlAction mAction;
	private Camera mCamera;
	private ProgressBar mProgressBar4in1_3;
    private ProgressBar mProgressBar4in1_4;
    private ProgressBar mProgressBar2in1_2;
    private TextView mCameraSsidText2in1_2;

    private boolean receiveRTPData;
    private ItemCamerView itemCamerView;
    
    private Bitmap bitmap;
    private Bitmap[] bitmap4in1;
    private int screenWidth;
    private int screenHeight;
    private int rotate;
    private int curCfgCameraIdx;
    private int cfgOKCameraIdx;
    private static List<Camera> mCfgCameraList;
    private static List<Camera> mCameraList;
    private static List<Camera> mCameraList4in1Status;

    private Timer cameraStatus4in1Timer;
    private Dialog dialog;
    APList apScanList;
    String AP2StationPassword;
    private int inverter;
    int[] map4in1_R1;// view index mapping used when rotate == 1
    int[] map4in1_R3;// view index mapping used when rotate == 3
    /**
     * This is static, so the inverse flag of each slot is shared by every instance of this
     * activity.
     */
    private static boolean[] cur4in1_InverseFlag =new boolean[4];
    static boolean toCameraCloudNScanListActivityflag = false;
    
    
	 /**
	  * This makes the connected camera slot 0 of the four-camera set and copies its session,
	  * credentials and identity into that slot.
	  */
	 void GetParentFirstFrame() {
	     curCfgCameraIdx = 0;
	     cfgOKCameraIdx = 0;
	      
	     ApiConstant.SP_4in1IP[0]=mCamera.getIp();
	     ApiConstant.SP_4in1Port[0]=mCamera.getPort();
	     mSmartphoneApplication.setCamera4in1(0, mCamera);
	     mSmartphoneApplication.setSessionKey4in1(0, mSmartphoneApplication.getParentSessionKey());
		 mSmartphoneApplication.setCameraPassword4in1(0, mSmartphoneApplication.getParentCameraPassword());	
		 mSmartphoneApplication.setCameraFwVersion4in1(cfgOKCameraIdx, mSmartphoneApplication.getFwVersion());
		 mSmartphoneApplication.setCameraModel4in1(cfgOKCameraIdx, mSmartphoneApplication.getModel());
		 mSmartphoneApplication.setCameraID4in1(cfgOKCameraIdx, mSmartphoneApplication.getCameraID());
		 mSmartphoneApplication.setPn4in1(cfgOKCameraIdx, mSmartphoneApplication.getPn());
			 					
		// The lists are appended to, not cleared, so any cameras already in them stay ahead of
		// this one.
		mCfgCameraList.add(mCamera);
		mCameraList.add(mCamera);
		mCameraList4in1Status.add(mCamera);
		Log.i("ModaLog", "Debuglog: GetParentFirstFrame mCfgCameraList=" + mCfgCameraList);
		Log.i("ModaLog", "Debuglog: GetParentFirstFrame mCameraList=" + mCameraList);
      
		 bitmap4in1[cfgOKCameraIdx]=bitmap;
		 Log.i("ModaLog", "Debuglog: GetParentFirstFrame bitmap="+bitmap+" bitmap4in1["+cfgOKCameraIdx+"]"+bitmap4in1[cfgOKCameraIdx]+" rotate="+rotate);
		 final int cur = cfgOKCameraIdx;
		 // A nonzero inverter marks slot 0's frame to be drawn inverted.
		 if(inverter == 0) {
			 cur4in1_InverseFlag[cfgOKCameraIdx] =false;
		 }
		 else {
			 cur4in1_InverseFlag[cfgOKCameraIdx] =true;
		 }
		 // In rotations 1 and 3 the tile gets half the screen with the width and height swapped,
		 // less 4 pixels, and map4in1_R1 or map4in1_R3 moves the slot to its rotated position.
		 if(rotate==1) mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight/2-4, screenWidth/2-4, rotate ,bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
         else if(rotate==3) mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight/2-4, screenWidth/2-4, rotate ,bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
         else mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate ,bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));	 		 

	     // The status timer is created only once, so calling this again does not start a second
	     // timer.
	     if(cameraStatus4in1Timer==null) {
	    	 cameraStatus4in1Timer = new Timer();
	    	 setTimerTask(5, 2000);
	    }
	} 
	 
	 
	 void GetNewQuadViewParentFirstFrame() {
	     curCfgCameraIdx = 0;
	     cfgOKCameraIdx = 0;
	      
	     ApiConstant.SP_4in1IP[0]=mCamera.getIp();
	     ApiConstant.SP_4in1Port[0]=mCamera.getPort();
	     mSmartphoneApplication.setCamera4in1(0, mCamera);
	     mSmartphoneApplication.setSessionKey4in1(0, mSmartphoneApplication.getParentSessionKey());
		 mSmartphoneApplication.setCameraPassword4in1(0, mSmartphoneApplication.getParentCameraPassword());
					 
		 mSmartphoneApplication.setCameraFwVersion4in1(cfgOKCameraIdx, mSmartphoneApplication.getFwVersion());
		 mSmartphoneApplication.setCameraModel4in1(cfgOKCameraIdx, mSmartphoneApplication.getModel());
		 mSmartphoneApplication.setCameraID4in1(cfgOKCameraIdx, mSmartphoneApplication.getCameraID());
		 mSmartphoneApplication.setPn4in1(cfgOKCameraIdx, mSmartphoneApplication.getPn());
			 					
		 // The lists are static and outlive the activity, so they are cleared before the camera is
		 // added to start a fresh set.
		 mCfgCameraList.clear();
		 mCameraList.clear();
		 mCameraList4in1Status.clear();
		 mCfgCameraList.add(mCamera);
		 mCameraList.add(mCamera);
		 mCameraList4in1Status.add(mCamera);
		 Log.i("ModaLog", "Debuglog: GetNewQuadViewParentFirstFrame mCfgCameraList=" + mCfgCameraList);
		 Log.i("ModaLog", "Debuglog: GetNewQuadViewParentFirstFrame mCameraList=" + mCameraList);
      
		 bitmap4in1[cfgOKCameraIdx]=bitmap;
		 // The first frame is also stored on the application object, so it stays available outside
		 // this activity.
		 mSmartphoneApplication.setCameraBmp4in1(cfgOKCameraIdx,bitmap);
		 Log.i("ModaLog", "Debuglog: GetNewQuadViewParentFirstFrame bitmap="+bitmap+" bitmap4in1["+cfgOKCameraIdx+"]"+bitmap4in1[cfgOKCameraIdx]+" rotate="+rotate);
		 final int cur = cfgOKCameraIdx;
		 if(inverter == 0) {
			 cur4in1_InverseFlag[cfgOKCameraIdx] =false;
		 }
		 else {
			 cur4in1_InverseFlag[cfgOKCameraIdx] =true;
		 }
		 Log.i("ModaLog", "Debuglog: GetNewQuadViewParentFirstFrame  cfgOKCameraIdx="+cfgOKCameraIdx+" cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx]+" mCamerView4in1[cur].getWidth()="+mCamerView4in1[cur].getWidth()+" mCamerView4in1[cur].getHeight()="+mCamerView4in1[cur].getHeight());	
				//set parent frame for 2x2
		 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL2In1.getLayoutParams();
		 // two stacked views that keep the bitmap's aspect ratio
		 int CamerView2in1_height = ((mCamViewLL2In1.getWidth() - 4) * bitmap4in1[cfgOKCameraIdx].getHeight() /bitmap4in1[cfgOKCameraIdx].getWidth()) + 4;
		 Log.i("ModaLog", "mCamViewLL2In1: CamerView2in1_height:"+CamerView2in1_height);
		 // The row is sized for two stacked views of that height, so a 409-pixel view gives a row
		 // 818 pixels tall.
		 params.height = 2 * (CamerView2in1_height);	
		 mCamViewLL2In1.setLayoutParams(params);	
		 Log.i("ModaLog", "mCamViewLL2In1: bitmap4in1_w:"+bitmap4in1[cfgOKCameraIdx].getWidth()+", bitmap4in1_h:"+bitmap4in1[cfgOKCameraIdx].getHeight()+ ", mCamViewLL2In1_W:"+mCamViewLL2In1.getWidth()+", mCamViewLL2In1_H:"+params.height);	
		 mCamerView2in1[cur].setImageBitmap(setImageViewScale(mCamerView2in1[cur].getWidth(), mCamerView2in1[cur].getHeight(), rotate ,bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));	
		 		 
		 
 	     if(cameraStatus4in1Timer == null) {
	    	 cameraStatus4in1Timer = new Timer();
	    	 setTimerTask(5, 2000);
	    }
 
}
	 

	 private void showCameraAPDialog_2() {
	    	Locale mLocale=Locale.getDefault();
	    	String lang=mLocale.getLanguage();	
	    	dialog = new Dialog(this);
	    	Window dialogWindow = dialog.getWindow();
    	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	        String text="";
	    	if(mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40")) {
	    		// Scan-list entry curCfgCameraIdx - 1 is the access point offered for slot
	    		// curCfgCameraIdx, and the size check guards that get.
	    		if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
	    			String str_ssid = ((AP3) apScanList.getAPList().get(curCfgCameraIdx-1)).getSSID(); 
		        	String addText = String.format(getString(R.string.ID_AddCam), str_ssid);
		        	text = addText;
	    		}
	    	}
	    	else if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")|| mSmartphoneApplication.getModel().equals("R40") || mSmartphoneApplication.getModel().equals("R50") || mSmartphoneApplication.getModel().equals("R60")) {
	    		if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
	    			String str_ssid = ((AP3) apScanList.getAPList().get(curCfgCameraIdx-1)).getSSID(); 
		        	String addText = String.format(getString(R.string.ID_AddCam), str_ssid);
		        	text = addText;
	    		}
	    	}	    		    	
	    	else {
	    		if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
	    			text = "Add " + ((AP3) apScanList.getAPList().get(curCfgCameraIdx-1)).getSSID() + " ?";
	    		} else {
	    			text = "";
	    		}
	    	}
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	dialog.setContentView(R.layout.item_message_dialog);

	    	lp.width = (int)DataUtil.dip2px(this, (float)280);
	    	lp.y = (int)DataUtil.dip2px(this, 20);
	    	dialogWindow.setAttributes(lp);

	    	// The prompt cannot be dismissed by touching outside, so one of the two buttons always
	    	// runs.
	    	dialog.setCancelable(false);
	        
	     	dialog.show();
	    	
	        TextView view = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
	    	TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
	    	mtext.setText(text);
	        
	    	Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
	    	Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
			
	    	cancel_btn.setOnClickListener(new View.OnClickListener() {
	    		@Override
				public void onClick(View arg0) {
	    			dialog.cancel();
	    			
	    			// Declining removes the offered access point, so the next entry moves into the
	    			// same index.
	    			if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) ) apScanList.getAPList().remove(curCfgCameraIdx-1);
	    			// Keep prompting while access points remain and fewer than four slots are
	    			// configured.
	    			if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && cfgOKCameraIdx < 4) showCameraAPDialog_2();
					else {
					    // Hide the spinners of every slot that will stay empty once configuration
					    // stops.
					    for(int cur=cfgOKCameraIdx;cur<4;cur++)
					    	 setProgressBar4in1Visibility(cur, View.INVISIBLE);
						 setTimerTask(6, 100);
						 handleCameraSsidBlankText();
					}
				}
	    	});
			
	    	ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					Log.i("ModaLog", "DebugQuadView: curCfgCameraIdx="+curCfgCameraIdx+" cfgOKCameraIdx="+cfgOKCameraIdx);

					// cfgOKCameraIdx is the number of cameras already configured, so 1, 2 and 3
					// name the second, third and fourth tiles.
					if (cfgOKCameraIdx==1) {
						mProgressBar2in1_2.setVisibility(View.VISIBLE);
					      if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
					          mCameraSsidText4in1_2.setText(((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID());
					          mCameraSsidText2in1_2.setText(((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID());
					      }  	
					} else if (cfgOKCameraIdx==2) {
						 // The third camera is where the layout switches from two views to the 2x2
						 // grid.
						 setQuadView4in1Layout();
						 mProgressBar4in1_3.setVisibility(View.VISIBLE);
				         if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
				             mCameraSsidText4in1_3.setText(((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID());
				         }  					
					}else if(cfgOKCameraIdx == 3) {
						mProgressBar4in1_4.setVisibility(View.VISIBLE);
				        if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
				            mCameraSsidText4in1_4.setText(((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID());
				        }  					
					}
		
					if(apScanList.getAPList().size() > (curCfgCameraIdx - 1) && apScanList.getAPList().get(curCfgCameraIdx - 1) !=null) {
				        String ssid = ((AP3) apScanList.getAPList().get(curCfgCameraIdx-1)).getSSID();
		        		String cipher = ((AP3) apScanList.getAPList().get(curCfgCameraIdx-1)).getCipher();
		        		Log.d("ModaLog", "quadview ssid:"+ssid+", cipher:"+cipher);
		        		// Open networks are joined with an empty password; any other cipher asks
		        		// the user for one first.
		        		if(cipher.equals("NONE") || cipher.equals("OPEN")) { // if the open AP 
		        			AP2StationPassword = "";
			        		callAP2Station("",((AP3) apScanList.getAPList().get(curCfgCameraIdx-1)).getSSID());
		        		}
		        		
		        		else showPassWordDialog_2(((AP3) apScanList.getAPList().get(curCfgCameraIdx-1)).getSSID());
					}
				}
	    	});
	    	
	    	
	    	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {						
					// The back key is consumed, so the dialog closes only through its two buttons.
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						return true;
					}
					return false;
				}
	    		
	    	});
		}   	 
	
	void handleCameraSsidBlankText() {
	    // The list size is the number of cameras in the set, and every tile past that count has
	    // its name cleared.
	    if(mCameraList4in1Status.size()==1) {
            mCameraSsidText4in1_2.setText("");
            mCameraSsidText4in1_3.setText("");
            mCameraSsidText4in1_4.setText("");
            mCameraSsidText2in1_2.setText("");
	    } else if(mCameraList4in1Status.size()==2) {
            mCameraSsidText4in1_3.setText("");
            mCameraSsidText4in1_4.setText("");
	    } else if(mCameraList4in1Status.size()==3) {
            mCameraSsidText4in1_4.setText("");
	    }
	}
	

	
	/**
	 * This only logs the display metrics; it does not set screenWidth or screenHeight.
	 */
	void getScreenSizeandDensity(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;     // 窗口寬度 screenWidth
		int height = metric.heightPixels;     // 窗口高度 screenHeight 
		float density = metric.density;      // 屏幕密度（像素比例：0.75/1.0/1.5/2.0/3.0...）
		int densityDpi = metric.densityDpi;  // 屏幕密度（每寸像素：120/160/240/320...）	
		Log.i("ModaLog", "Debuglog: getScreenSizeandDensity width=" + width +" height=" + height +" density=" + density +" densityDpi=" + densityDpi);

	}
	

	/**
	 * This logs out through the remote-control action and then sets the static flag.
	 */
	void toCameraCloudNScanListActivity() {
		mAction = Constants.RemoteControlAction.LOGOUT;
	    remoteControl(mAction);
  		toCameraCloudNScanListActivityflag = true;

	}

	
	@Override
	public void onRTPReceiveData3(RTPPacket rtpPkt) {
		// Packets that arrive while the activity is not showing are dropped without being drawn.
		if(isShowingActivity) {
			// Only a packet with a nonempty payload counts as received data.
			if(rtpPkt.getPayload() != null
					 && rtpPkt.getPayload().length > 0)
					receiveRTPData = true;
			else
				receiveRTPData = false;
		 
		    // Posting this activity as a Runnable runs run() on the UI thread, since packets
		    // arrive on another thread.
		    mCamerView.post(this);
		    
			itemCamerView.setDatagramPacket3(rtpPkt);
		}
	}

}

package com.Dalritor.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CloudCamera;
import com.Dalritor.smartphone.rtsp.BusyRunnable;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener{
	
	private static PowerManager.WakeLock  wakeLock;
	
	private CameraService mCameraService;
	
	private List<CloudCamera> mCloudCameraListTmp;
	private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
	private SmartphoneApplication mSmartphoneApplication;
	
	
	private List<CloudCamera> mCloudCameraListTmp2;
	
	// set when returning from the cloud preview, decides between cloud refresh and direct rescan
	private boolean bGotoCloudPreview=false;
	
	private CloudCamera mCloudCamera;
	private Dialog dialog;
	
	private CameraComm m_CameraComm = null;
	private boolean m_Initialized = false;
	private boolean m_Connecting = false;
	private boolean m_Error = false;
	private boolean m_Connected = false;
	private boolean m_InPreview = false;
	
	private byte m_RecevedRawData[] = new byte[500];
	
	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;
	
	private boolean bCannotConnectCloudServer = false;
	private boolean	 bCheckCloudCameraStatus = true;	    
	private Process process = null;
	
	/**
	 * Picks the refresh path once per return from the cloud preview. The flag is cleared first, so
	 * the next call rescans directly. The wake lock is released on both paths.
	 */
	void DoRefreshCloudOrRescanDirect(){
		
		Log.i("ModaLog", "CameraCloudNScanListActivity: DoRefreshCloudOrRescanDirect bGotoCloudPreview:"+bGotoCloudPreview);
		
		if(bGotoCloudPreview)
		{
			bGotoCloudPreview =false;
			
			// While a connection attempt is running, the cloud refresh is skipped. The wake lock
			// is also left held on this path.
			if(m_Connecting){			
				return;
			}
			showConnectorLayout();			
			goRefreshATCCloudCameraStatus();
			releaseWakeLock();
		}
		else{
			DoRescan();			
			releaseWakeLock();
		}
	}
	
	
	private void releaseWakeLock()
	{
		Log.i("ModaLog", "CameraCloudNScanListActivity: releaseWakeLock");
		// The isHeld check keeps release from being called on a lock that is not held, because
		// WakeLock.release throws in that case.
		if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
		
	}
	
	
	@Override
	public void OnCameraCommEvent(CameraComm.EventType eventType, CameraComm sender) {
			
         if (eventType == CameraComm.EventType.et_OnError)
         {
        	 runOnUiThread(new Runnable() {
                 public void run() {
                	 if (m_CameraComm != null){
                		 Log.e("ModaLog", "OnError: " + m_CameraComm.GetErrorMessage());
                		 
                		 // these two messages are not treated as errors
                		 if(m_CameraComm.GetErrorMessage().equals("Cannot get outgoing network information.")||
                			m_CameraComm.GetErrorMessage().equals("Get camera public IP fail."))
                		 {
                			 ; // do nothing
                       	 }
                		 else{         			 
                			 m_Error = true; 
                		 }
                		 
                		 if(mSmartphoneApplication.getIsDebug())
            			MyToast.makeText(getApplicationContext(), "DEBUG- "+m_CameraComm.GetErrorMessage(), 0).show();  
                	 }
                 }
         	});
         }
     		
         if (eventType == CameraComm.EventType.et_OnInitiated)
         {
        	 Log.e("ModaLog", "CloudLog, OnCameraCommEvent et_OnInitiated !");
             Log.d("ModaLog", "OnCameraCommEvent et_OnInitiated, bCheckCloudCameraStatus:"+bCheckCloudCameraStatus+", statusThread:"+statusThread+", statusRunnable:"+statusRunnable+", m_CameraComm:"+m_CameraComm);
             // The runnable is created once and reused across later et_OnInitiated events.
             if(statusRunnable ==null)
             {
            	 SetupStatusRunnable();
             }
             
 		    // Only one status thread runs at a time. After a server disconnect clears
 		    // bCheckCloudCameraStatus, polling is not restarted.
 		    if (statusThread == null &&bCheckCloudCameraStatus)
		    {
               	
			     // Clears any break request left by an earlier stop, so the reused runnable loops
			     // again.
			     statusRunnable.setBreakThread(false);
     			 statusThread = new Thread(statusRunnable);
     			 statusThread.start();		     
		    }         
             m_Initialized = true;
         }
     
         if (eventType == CameraComm.EventType.et_OnConnect)
         {
        	 Log.i("ModaLog", "CloudLog, OnCameraCommEvent et_OnConnect");
        	 m_Connected = true;
        	 
        	 runOnUiThread(new Runnable() {
                 public void run() {
                	 if (mSmartphoneApplication.getDoCloudLogin()){
	            		 //cloud mode camera list
	            		 getCloudCameraWifiId(mCloudCamera);
					 }else{
						// mock local camera in this scenario	            		 
	            		 Camera camera = new Camera();
						 camera.setName(mCloudCamera.getName());							
						 camera.setWifiID(mCloudCamera.getID());							
						 String cameraPass = "";

                          mSmartphoneApplication.setFwVersion("666");
                          mSmartphoneApplication.setModel("U30");
                          mSmartphoneApplication.setPn("A88");

                          mSmartphoneApplication.setCameraID(mCloudCamera.getID());
						 mSmartphoneApplication.setH264Path(true);
						 mSmartphoneApplication.setParentSessionKey("");
						 mSmartphoneApplication.setParentCameraPassword(cameraPass);
						 mSmartphoneApplication.setCamera(camera);
						 mSmartphoneApplication.setSessionKey("");
						 mSmartphoneApplication.setCameraPassword(cameraPass);							 
						 toPreviewATCCloudHandle();
					 }
                 }
         	});
         }
     
         if (eventType == CameraComm.EventType.et_OnStartPreview)
         {
        	 m_InPreview = true;
        	 
        	 // Hands the RTSP stream to whatever activity handles ACTION_VIEW for that URI.
        	 Uri rtspuri = Uri.parse(m_CameraComm.m_RTSPUrl);
        	 Log.i("ModaLog", "1 RTSP URL:"+rtspuri);
        	 Intent intent = new Intent();
             intent.setAction(Intent.ACTION_VIEW);
             intent.setData(rtspuri);
             startActivity(intent);
        	 
         }
     
          if (eventType == CameraComm.EventType.et_OnRawData)
         {
        	 m_CameraComm.ReadRawData(m_RecevedRawData, m_RecevedRawData.length); 
        	 m_RecevedRawData.toString();
			 try {
				new String(m_RecevedRawData, "UTF-8");
				
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
         }
     
         if (eventType == CameraComm.EventType.et_OnDisconnect)
         {
        	 Log.e("ModaLog", "CloudLog, OnCameraCommEvent et_OnDisconnect !");
			     		    
         }
         if (eventType == CameraComm.EventType.et_OnServerDisconnect)        
         {
        	 Log.e("ModaLog", "CloudLog, OnCameraCommEvent et_OnServerDisconnect, release m_CameraComm...");
        	
        	 // leave the cloud preview and go back to the cloud camera list
        	 new Thread(new Runnable() {
     			public void run() {
     				                 	    
        	
        	// Polling is stopped before the connection is released, so runLoop stops being driven
        	// against a CameraComm that is being torn down.
        	bCheckCloudCameraStatus = false;
        	
        	if(mRefreshATCCloudCameraStatusTask!=null){
        		mRefreshATCCloudCameraStatusTask.cancel(true);
        		mRefreshATCCloudCameraStatusTask = null;
        	}
        	
        	if(statusThread!=null){
        		statusRunnable.setBreakThread(true);
        		statusThread.interrupt();
        		statusThread=null;
        	}
        	

    	    // The listeners are detached before ForceRelease so that no further events reach this
    	    // activity during or after the release.
    	    if (m_CameraComm != null){
                // detach listeners before releasing the connection
                m_CameraComm.setEventListener(null);
                m_CameraComm.setMessageLogListener(null);
                
                
    		    m_CameraComm.ForceRelease();
    		    m_CameraComm = null;
    		    mSmartphoneApplication.setCameraComm(null);
    	    
    	    }
    	    
    	    // The flag and the layout change run on the UI thread because this block runs on a
    	    // background thread.
    	    runOnUiThread(new Runnable() {
   	             public void run() {
   	            	
   	            	
   	            	 bCannotConnectCloudServer = true;
   	            	showCloudCameraListLayout();   	
   	            	
   	             }
    	    });

     				}
	    }).start();		     	    			
        }

	}
//-------------------------------------------------------------
	
	// stores the camera as the first entry of the saved cloud camera list, replacing an entry with the same ID
	boolean SaveCloudCameraToSharedPreference (String id, String name, String pass)	{		
		
		
		try {	
			String ID_PJ_Prefix =getString(R.string.ID_PJ_Prefix);
			String CameraID="";
			String strCameraID	=id;
			
			
			if (strCameraID.startsWith(ID_PJ_Prefix)){
				CameraID = strCameraID.substring (ID_PJ_Prefix.length(), strCameraID.length());
			}else{
				CameraID=strCameraID;	
			}
			
			
			
			
			JSONArray jArray			= new JSONArray();
			
			jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
			Log.i("ModaLog", "jArray: "+jArray);
			
			// JSONObject.quote escapes each value, so quotes in a name or password cannot break
			// the JSON text.
			String strCloudJson = "["		
					+"{'CameraID':"+JSONObject.quote(CameraID)+","					
					+"'CameraName':"+JSONObject.quote(name)+","
					+"'Password':"+JSONObject.quote(pass)+"}]";
			
			JSONArray jArrayIn = new JSONArray(strCloudJson);						
			Log.i("ModaLog", "strCloudJson: "+strCloudJson);
			Log.i("ModaLog", "jArrayIn: "+jArrayIn);
			
			boolean 	bCloudCameraFound=false;
        	
        
            
            // Only the first entry with a matching CameraID is removed, so an existing camera
            // moves to the front instead of being duplicated.
            if(jArray != null && jArray.length() != 0){
                for(int i=0; i < jArray.length(); i++){
                  	String itemCtrlCmdID		= jArray.getJSONObject(i).getString("CameraID");
                	jArray.getJSONObject(i).getString("CameraName");
                	jArray.getJSONObject(i).getString("Password");
                  	if(itemCtrlCmdID.equals(CameraID)){
                  		bCloudCameraFound = true;
                  		jArray = remove(i,jArray);
                  		break;
                  	}
            	}

            }
            
            if(bCloudCameraFound){
            	if(jArray != null && jArray.length() != 0){
            		// Shifts every entry up one slot, starting from the end. Writing index length
            		// appends, so the array grows by one, and slot 0 is then overwritten. For
            		// example, [A,B] becomes [A,A,B] and then [N,A,B]. Both branches do the same
            		// thing.
            		for(int i=jArray.length(); i > 0; i--){
            			jArray.put(i,jArray.get(i-1));
            		}
            	}
            	jArray.put(0, jArrayIn.get(0));
            	JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
            	
            	
            }else{
            	if(jArray != null && jArray.length() != 0){
            		for(int i=jArray.length(); i > 0; i--){
            			jArray.put(i,jArray.get(i-1));
            		}
            	}
            	jArray.put(0, jArrayIn.get(0));
            	JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
            	
            }            
            
			
			return true;
			
		}catch(JSONException e) {
			e.printStackTrace();
			
		}
		return false;
	
	}
	
	/**
	 * The ID prefix is stripped as when saving. Returns the password of the first matching entry,
	 * or "" when there is no match, no list or a JSON error.
	 */
	String getCloudCameraPasswordFromSharedPreferenceByID (String id)	{		
		
		String Password="";
		try {	
			String ID_PJ_Prefix =getString(R.string.ID_PJ_Prefix);
			String 	strCameraID =id;
			String	CameraID="";
			
			if (strCameraID.startsWith(ID_PJ_Prefix)){
				CameraID = strCameraID.substring (ID_PJ_Prefix.length(), strCameraID.length());
			}else{
				CameraID=strCameraID;	
			}
			
			
			
			JSONArray jArray			= new JSONArray();
            

			jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
			Log.i("ModaLog", "jArray: "+jArray);
			
			
        	
        
            
            if(jArray != null && jArray.length() != 0){
                for(int i=0; i < jArray.length(); i++){
                	String 	itemCtrlCmdID		= jArray.getJSONObject(i).getString("CameraID");
                  	String 	itemCtrlCmdPassword	= jArray.getJSONObject(i).getString("Password");
                  	if(itemCtrlCmdID.equals(CameraID)){
                  		Password = itemCtrlCmdPassword;
                  		return Password;
                  	}
            	}

            }
			
		}catch(JSONException e) {
			e.printStackTrace();
			
		}
		return Password;
	
	}
	
	
	
	
	/**
	 * Matches the stored CameraName exactly and returns the first hit, or "" otherwise. Duplicate
	 * names resolve to the earliest entry, which is the most recently saved.
	 */
	String getCloudCameraPasswordFromSharedPreferenceByName (String name)	{		
		
		String Password="";
		
		try {	
			String	strCameraName =name;
			
			
			
			JSONArray jArray			= new JSONArray();
            

			jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
			Log.i("ModaLog", "jArray: "+jArray);
			
			
        	
        
            
            if(jArray != null && jArray.length() != 0){
                for(int i=0; i < jArray.length(); i++){
                	String	itemCtrlCmdName		= jArray.getJSONObject(i).getString("CameraName");
                  	String 	itemCtrlCmdPassword	= jArray.getJSONObject(i).getString("Password");
                  	if(itemCtrlCmdName.equals(strCameraName)){
                  		Password = itemCtrlCmdPassword;
                  		return Password;
                  	}
            	}

            }
			
		}catch(JSONException e) {
			e.printStackTrace();
			
		}
		return Password;
	
	}
	
	/**
	 * Only one logcat process is kept per application. An existing one is reused rather than
	 * starting a second writer.
	 */
	private void saveLogcatToFile() {
	    process = mSmartphoneApplication.getLogcatProcess();
	    if (process == null) {
	    // open logcat for debug
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        Date curDate = new Date(System.currentTimeMillis());    
        String timestamp = formatter.format(curDate);
	    
	    String fileName = getString(R.string.app_name)
	    + "_" + timestamp + ".log";
	    // The file name carries a second-resolution timestamp, so each new process writes to a new
	    // file.
	    File outputFile = new File(Environment.getExternalStorageDirectory(),
	    fileName);    
	    Log.d("ModaLog", "logcat file:" + outputFile.getAbsolutePath());
	    try {
	    ProcessBuilder pb = new ProcessBuilder("logcat", "-v", "threadtime",
	    "-f", outputFile.getAbsolutePath());
	    pb.redirectErrorStream(true);
	    process = pb.start();   
	    mSmartphoneApplication.setLogcatProcess(process);
	    } catch (IOException e) {
	    e.printStackTrace();
	    }
	}
	}
	
	void SetupStatusRunnable(){
		
		statusRunnable = new BusyRunnable(10000){
        	@Override
        	protected void runLoop() throws InterruptedException {
        		
        		if (m_CameraComm != null){
        			// Ten slots per status request. Unused slots are sent as "" by the clearing
        			// loop below.
        			String cameraID[] = {"","","","","","","","","",""};
        			String cameraStatus[] = new String[10];
        			try {
        				JSONArray jArray = new JSONArray();    				
        				jArray			 = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
	        			Log.i("ModaLog", "statusRunnable, jArray: "+jArray);
	        			if(jArray != null && jArray.length() != 0){
	        				// The list is rebuilt from the saved preferences on every loop. It is
	        				// left unchanged when nothing is saved.
	        				mCloudCameraListTmp2.clear();	                    	
		                    for(int i=0; i < jArray.length(); i++){
		                    	String 	itemCtrlCmdID			= jArray.getJSONObject(i).getString("CameraID");
		                    	String	itemCtrlCmdName			= jArray.getJSONObject(i).getString("CameraName");
		                    	String	itemCtrlCmdPass			= jArray.getJSONObject(i).getString("Password");
		                    	CloudCamera cam = new CloudCamera();
		                    	cam.setID(itemCtrlCmdID);
		                    	cam.setName(itemCtrlCmdName);	
		                    	cam.setPass(itemCtrlCmdPass);
		                    	// Every entry starts as UNKNOWN and keeps that status if its batch
		                    	// request fails.
		                    	cam.setIP("127.0.0.1");	                            	
		                    	cam.setHttpPort("8080");
		                    	cam.setStatus(Constants.CLOUD_CAMERA_STATUS.UNKNOWN);
		                    	mCloudCameraListTmp2.add(cam);
		                    }
	        			
	        			Log.i("SeanLog", "Sean statusRunnable, jArray len: "+jArray.length());
	        			// query the status in batches of ten cameras
	        			for(int i=0; i < jArray.length(); i++){
	                    	
	                    	// Stored IDs have the prefix removed, so it is put back here behind a
	                    	// leading "C" before querying.
	                    	String 	itemCtrlCmdID			= "C"+getString(R.string.ID_PJ_Prefix)+jArray.getJSONObject(i).getString("CameraID");
	                    	cameraID[i%10] = itemCtrlCmdID;
	                    	// A batch is sent when ten IDs are collected or at the last camera.
	                    	// With 23 cameras, requests go out at i=9, 19 and 22. The last one
	                    	// fills slots 0 to 2 and clears slots 3 to 9.
	                    	if(i%10==9 || i==jArray.length()-1){
	                    		
	                    		for(int j=(i%10)+1;j<10;j++){
	                    			  cameraID[j] = "";
	                    		}
	                    		
	                    		try {
	                    			if (m_CameraComm != null && m_CameraComm.GetCamerasStatus(cameraStatus, cameraID))
	                    			{
	                    				// Only the slots filled in this batch are read. i-(i%10)+j
	                    				// maps slot j back to the list index, so at i=22, slot 2
	                    				// maps to camera 22.
	                    				for(int j=0;j<=i%10;j++){
	                    					  Log.i("ModaLog", "camera["+j+"]:"+cameraID[j]+", status:"+cameraStatus[j]);
	                    					  // Any reply other than "online" counts as OFFLINE.
	                    					  Constants.CLOUD_CAMERA_STATUS status = cameraStatus[j].equals("online")?Constants.CLOUD_CAMERA_STATUS.ONLINE:Constants.CLOUD_CAMERA_STATUS.OFFLINE;
	                    					  mCloudCameraListTmp2.get(i-(i%10)+j).setStatus(status);
	                    				}
            						}
								} catch (InterruptedException e) {
									e.printStackTrace();
									// The interruption is rethrown, so a stop request through
									// interrupt() still ends the loop.
									throw e;
								}
	        					
	                    	}
		                    
		                }		               
	        			
	        			// online cameras first, then offline ones
	        			mCloudCameraListTmp.clear();
	        			for(int i=0; i < jArray.length(); i++){
	        				if(mCloudCameraListTmp2.get(i).getStatus()==Constants.CLOUD_CAMERA_STATUS.ONLINE)
	        					mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
	        			}
	        			for(int i=0; i < jArray.length(); i++){
	        				if(mCloudCameraListTmp2.get(i).getStatus()==Constants.CLOUD_CAMERA_STATUS.OFFLINE)
	        					mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
	        			}
	        			
	        			if (m_CameraComm != null){
	        			    // Scheduled only after the ordered list is complete and while the
	        			    // connection still exists.
	        			    setTimerTask(100, 100);
		                }
	        			}
					} catch (JSONException e) {
						// JSON errors become unchecked, so they escape runLoop instead of being
						// swallowed.
						throw new RuntimeException(e);
					}
	        		
        		}// end of if (m_CameraComm != null)
        		                     		
        	}//end of runLoop
        };    // end of statusRunnable
        
	}
	
	/**
	 * Logs out remotely, ignoring failures, and then locally. Once the alert is acknowledged, the
	 * app goes to the home screen and the process exits.
	 */
	void appWithCameraNotMatchFrom_ModelPN(){
		
		try {
			
			mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT);			
			
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (InvalidNetworkException e) {
			e.printStackTrace();
		}
		
		mSmartphoneApplication.logout();
				
		ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CannotConnectCamera), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {            	
            	dialog.cancel();
            	// In DIRECT mode, the phone is returned to its original access point before
            	// exiting.
            	if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
            		exitConnectOrigAP();
        		}
        		mSmartphoneApplication.stopBackgroundService();

    			Intent startMain = new Intent(Intent.ACTION_MAIN);
    	        startMain.addCategory(Intent.CATEGORY_HOME);
    	        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        startActivity(startMain);
    	        
    			// The home screen is started first, so the user leaves the app before the process
    			// ends.
    			System.exit(0);
            }
        });
		
		
	}	
	
}

package com.Dalritor.smartphone.activity.cameraList;

import android.app.Activity;
import android.widget.Toast;
import com.Dalritor.smartphone.Adapter.CloudCameraAdapter;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.CloudCamera;
import com.Dalritor.smartphone.rtsp.BusyRunnable;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import com.ozvision.api.OsnStatus;
import com.ozvision.api.OsnTunnelApi;
import com.ozvision.api.OsnTunnelInfo;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CameraCloudNScanListActivity extends Activity implements
        CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {
	private SmartphoneApplication mSmartphoneApplication;
	private List<CloudCamera> mCloudCameraList;
	private CloudCameraAdapter mCloudCameraAdapter;
	private boolean bCheckingCloudCamera = false;
	private SmartPhoneAsyncTask<Void, Void, Void>  mRefreshCloudCameraStatusTask;
	private CameraComm m_CameraComm = null;
	private boolean m_Initialized = false;
	private boolean m_Connecting = false;
	private boolean m_Error = false;
	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;
	private boolean bCannotConnectCloudServer = false;
    private boolean bCheckCloudCameraStatus = true;
	private SmartPhoneAsyncTask<Void, String, Void>  mRefreshATCCloudCameraStatusTask;
    private OsnTunnelApi tunnelApi = null;
	private int idxCurrentViewer = -1;
	
	public void goRefreshCloudCameraStatus()
	{
		mRefreshCloudCameraStatusTask = new SmartPhoneAsyncTask<Void, Void, Void>(this,false){

			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                tunnelApi = mSmartphoneApplication.getOsnTunnelApi();
                if(tunnelApi == null)
                {
                    // Create the tunnel API once the context is valid
                    tunnelApi = new OsnTunnelApi(getBaseContext());
                    if(null == tunnelApi) {
                        Log.e("RobinLog", "Failed to new OsnTunnelApi");
                        return null;
                    }
                    mSmartphoneApplication.setOsnTunnelApi(tunnelApi);

                    String apiver = tunnelApi.getAPIVersion();
                    Log.i("RobinLog", "OzTunnel API Ver:" + apiver);
                }
		
        	    try {
	        	    	// Seed the saved cloud camera list with fixed test entries
					String strCloudJson = "[{\"CameraID\":\"cnyd893da005\",\"CameraName\":\"myCam0\",\"Password\":\"0000\"},{\"CameraID\":\"cnyd893da00a\",\"CameraName\":\"myCam1\",\"Password\":\"1111\"},{\"CameraID\":\"cnyd893da00b\",\"CameraName\":\"myCam2\",\"Password\":\"2222\"},{\"CameraID\":\"cnyd893da00c\",\"CameraName\":\"myCam3\",\"Password\":\"3333\"},{\"CameraID\":\"cnyd893da00d\",\"CameraName\":\"myCam4\",\"Password\":\"4444\"},{\"CameraID\":\"cnyd893da00e\",\"CameraName\":\"myCam5\",\"Password\":\"5555\"},{\"CameraID\":\"cnyd893da00f\",\"CameraName\":\"myCam6\",\"Password\":\"6666\"},{\"CameraID\":\"cnyd893da00g\",\"CameraName\":\"myCam7\",\"Password\":\"7777\"}]";
	        	    		JSONArray jArray = new JSONArray(strCloudJson);
	        	    		JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivity.this,"SMARTPHNOE_","CLOUDCAMERA",jArray);
					} catch (JSONException e1) {
						throw new RuntimeException(e1);
					}
        	    try {
        	    	JSONArray jArray = new JSONArray();
        	        jArray = (JSONArray)JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
        	        if(jArray.length() != 0 && jArray != null)
        	        {
                    		mCloudCameraList.clear();
                    		for(int i=0;i<jArray.length();i++)
                    		{
									int miServerPort = 80;
									int miLocalPort = 0;
									String sDvrID = jArray.getJSONObject(i).getString("CameraID");
									OsnStatus status;
									OsnTunnelInfo tiHttp = new OsnTunnelInfo();
									OsnTunnelInfo tiRtsp = new OsnTunnelInfo();
									status = tunnelApi.createTunnel(sDvrID, miServerPort, miLocalPort, tiHttp);
									Log.i("RobinLog", "OzTunnel create tiHttp:" + status);
									Log.i("RobinLog", "Created Tunnel Info : status = " + tiHttp.gettunnelStatus() + "  " 
										 + tiHttp.getlocalPort() + "->" + tiHttp.getdeviceId() + ":" + tiHttp.getservicePort());
					
	                        				miServerPort = 554;
				            				miLocalPort = 0;
	            							status = tunnelApi.createTunnel(sDvrID, miServerPort, miLocalPort, tiRtsp);
	            							Log.i("RobinLog", "OzTunnel create tiRtsp:" + status);
	            							Log.i("RobinLog", "Created Tunnel Info : status = " + tiRtsp.gettunnelStatus() + "  " 
	            									 + tiRtsp.getlocalPort() + "->" + tiRtsp.getdeviceId() + ":" + tiRtsp.getservicePort());
	                        
	                        				mSmartphoneApplication.setOsnTunnelInfoHTTP(tiHttp);
	                        				mSmartphoneApplication.setOsnTunnelInfoRTSP(tiRtsp);
                    			CloudCamera cam1 = new CloudCamera();
                    			cam1.setID(sDvrID);
                    			cam1.setName(jArray.getJSONObject(i).getString("CameraName"));
                    			jArray.getJSONObject(i).getString("Password");
                    			// http and rtsp go through the local tunnel ports
                    			cam1.setIP("127.0.0.1");
                    			cam1.setHttpPort(String.valueOf(tiHttp.getlocalPort()));
                    			cam1.setRtspPort(String.valueOf(tiRtsp.getlocalPort()));
                    			
                    	        if ((i == 0) && ((OsnStatus.OSN_OK_P2P == status) || (OsnStatus.OSN_OK_RALAYED == status))) //camera online ?
                    	        {
                    	            cam1.setStatus(Constants.CLOUD_CAMERA_STATUS.ONLINE);
                    	        }
                    	        else
                    	        {
                                    cam1.setStatus(Constants.CLOUD_CAMERA_STATUS.OFFLINE);
                    	        }
                        			mCloudCameraList.add(cam1);
                        			Log.i("RobinLog", " mCloudCameraList[i="+i+"]= " + mCloudCameraList.get(i));
                    		}
        	        }
                mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
         
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
			
			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);				
			}
			
			@Override
			protected void doOnSuccess(Void result) {
				mCloudCameraAdapter.notifyDataSetChanged();
				showCloudCameraListLayout();
			}
			
		};
		mRefreshCloudCameraStatusTask.execute();			
	}
	public void goRefreshATCCloudCameraStatus()
	{
		Log.i("AlexLog", "Alex Enter goRefreshATCCloudCameraStatus(bCheckingCloudCamera="+ bCheckingCloudCamera+")");
		if (!bCheckingCloudCamera)
		{
			m_Connecting = true;
			mRefreshATCCloudCameraStatusTask = new SmartPhoneAsyncTask<Void, String, Void>(this, false)
			{
				@Override
				protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
					Log.i("AlexLog", "Alex SmartPhoneAsyncTask Enter doInBackground");
					bCheckingCloudCamera = true;
                    bCheckCloudCameraStatus = true;
					m_Error = false;
					mCloudCameraList.clear();
						JSONArray jArray = null;
						try {
							jArray = new JSONArray();
							jArray = (JSONArray)JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
							Log.i("RobinLog", "goRefreshATCCloudCameraStatus, cameras: " + (jArray != null ? jArray.length() : 0));
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
						
	        	        if(jArray != null && jArray.length() != 0)
	        	        {
	                    		try{
		                    		for(int i = 0; i < jArray.length(); i++)
		                    		{
		                    			String id = jArray.getJSONObject(i).getString("CameraID");
		                    			String name = jArray.getJSONObject(i).getString("CameraName");
		                    			String pass = jArray.getJSONObject(i).getString("Password");
		
		                    			CloudCamera cam1 = new CloudCamera();
		                    			cam1.setID(id);
		                    			cam1.setName(name);
		                    			cam1.setPass(pass);
		                    	        cam1.setIP("127.0.0.1");
		                    			cam1.setHttpPort("8080");
	                    	            cam1.setStatus(Constants.CLOUD_CAMERA_STATUS.SEARCHING);               						
		                        	    mCloudCameraList.add(cam1);  
		                    		}
	                    		}
	                		catch (JSONException e1) {
	                    			Log.e("AlexLog", "Alex jArray excpetion  = " + e1.toString());
		    					throw new RuntimeException(e1);
		    				}
	        	        }
                        mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
	                    publishProgress("");

                        // Reuse the camera connection already held by the application
                        m_CameraComm = mSmartphoneApplication.getCameraComm();
						if(m_CameraComm != null) {
						    m_CameraComm.setEventListener(CameraCloudNScanListActivity.this);
						    m_CameraComm.setMessageLogListener(CameraCloudNScanListActivity.this);
						    if(null == statusRunnable)
                            	SetupStatusRunnable();
						    if((null == statusThread) && (bCheckCloudCameraStatus)) {
								statusRunnable.setBreakThread(false);
								statusThread = new Thread(statusRunnable);
								statusThread.start();
	                    		return null;
                                }
                            }
	        	        else
	        	        {
                            if(statusThread != null) {
								statusRunnable.setBreakThread(true);
								statusThread.interrupt();
								statusThread = null;
							    }
							String u_domain = "@xmpp-server1";
							String s = "relay1.cloudcam.example";
                            idxCurrentViewer = -1;
							if(jArray != null && jArray.length() != 0) {
								try {
									for(int i = 0; i < jArray.length(); i++) {
										m_Error = false;
										bCannotConnectCloudServer = false;
										String u = "V" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(i).getString("CameraID");
										// the password is the reversed user name
										String p = new StringBuilder(u).reverse().toString();
										u = u + u_domain;
										Log.i("RobinLog", "goRefreshATCCloudCameraStatus, " + i + "/" + jArray.length() + ", u:" + u + ", s:" + s);

										if(null == m_CameraComm) {
											m_Initialized = false;
											m_CameraComm = new CameraComm(u, p, s, false, CameraCloudNScanListActivity.this, CameraCloudNScanListActivity.this);
										}
										if(null == m_CameraComm) {
											Log.e("RobinLog", "goRefreshATCCloudCameraStatus, Failed to new CameraComm");
											break;
										}
										// wait up to 120 seconds for the login to succeed or fail
										int cntDn = 120;
										while ((cntDn--) > 0) {
											if (m_Initialized || m_Error)
												break;
                        					Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, m_Initialized: " + m_Initialized + "(cntDn=)" + cntDn);
											if (isCancelled()) {
												break;
											}
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
                                            	e.printStackTrace();
												Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, Interrupted!");
												return null;
											}
										}
                                    	if (m_Error) {
											Log.e("RobinLog", "goRefreshATCCloudCameraStatus, m_Error: " + m_CameraComm.GetErrorMessage());
											publishProgress("DEBUG- login with ID: " + jArray.getJSONObject(i).getString("CameraID") + ", m_Error: " + m_CameraComm.GetErrorMessage());
	                                        // an error naming the server means the cloud server itself is unreachable
											bCannotConnectCloudServer = m_CameraComm.GetErrorMessage().contains(s);
										    if (null != m_CameraComm) {
											    m_CameraComm.setEventListener(null);
    											m_CameraComm.setMessageLogListener(null);
												m_CameraComm.ForceRelease();
												m_CameraComm = null;
											}
											if (bCannotConnectCloudServer)
												break;
										}
										else if (m_Initialized) {
											publishProgress("DEBUG- login with ID: " + jArray.getJSONObject(i).getString("CameraID") + ", m_Initialized: " + m_Initialized);
                                    	    mSmartphoneApplication.setCameraComm(m_CameraComm);
											idxCurrentViewer = i;
											break;
										}
                                		}
								} 
								catch (JSONException e1) {
									throw new RuntimeException(e1);
								}
								Log.i("AlexLog", "Alex After m_Initialized = " + m_Initialized);								
                            	if (!m_Initialized) {
									mCloudCameraList.clear();
									if(jArray != null && jArray.length() != 0) {
										try{
											for(int i = 0; i < jArray.length(); i++) {
												String id = jArray.getJSONObject(i).getString("CameraID");
												String name = jArray.getJSONObject(i).getString("CameraName");
												String pass = jArray.getJSONObject(i).getString("Password");

												CloudCamera cam1 = new CloudCamera();
												cam1.setID(id);
												cam1.setName(name);
												cam1.setPass(pass);
												cam1.setIP("127.0.0.1");
												cam1.setHttpPort("8080");
												cam1.setStatus(Constants.CLOUD_CAMERA_STATUS.UNKNOWN); //clear the initiated status
												mCloudCameraList.add(cam1);
											}
										}
										catch (JSONException e1) {
											Log.e("AlexLog", "Alex jArray excpetion  = " + e1.toString());
											throw new RuntimeException(e1);
										}
									}
									mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);							
								}//if (!m_Initialized)
								Log.i("AlexLog", "Alex SmartPhoneAsyncTask Exit doInBackground");
                                return null;
                            }//if(jArray != null && jArray.length() != 0
							else {
								Log.i("RobinLog", "goRefreshATCCloudCameraStatus, there is no saved cloud camera.");
							}
	        	        }//if(m_CameraComm != null) else
					return null;
				 }

			@Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }

            @Override
			protected boolean handleException(Exception ex)
            {
				Log.e("AlexLog", "Alex SmartPhoneAsyncTask handleException - " + ex.toString());
				m_Connecting = false;
				bCheckingCloudCamera = false;

				return super.handleException(ex);
            }
	    	
			@Override
            protected void onProgressUpdate(String... values)
            {
                String msg = values[0];
                if(msg.length() == 0)
                {
					m_Connecting = false;
                    mCloudCameraAdapter.notifyDataSetChanged();
					showCloudCameraListLayout();
                }
                else
				{
                 	if (mSmartphoneApplication.getIsDebug())
                		MyToast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
                super.onProgressUpdate(values);
            }

			@Override
			protected void doOnSuccess(Void result) {
				m_Connecting = false;
                bCheckingCloudCamera = false;
				Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, doOnSuccess");
				mCloudCameraAdapter.notifyDataSetChanged();
				showCloudCameraListLayout();
			}

			@Override
            protected void onFinishHandle()
            {
				Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, onFinishHandle");
                super.onFinishHandle();
            }
	
			@Override
			protected void onCancelled() {
				Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, onCancelled");
				m_Connecting = false;
    			bCheckingCloudCamera = false;
				mCloudCameraAdapter.notifyDataSetChanged();
		        showCloudCameraListLayout();
		        super.onCancelled();
			}
		};
		mRefreshATCCloudCameraStatusTask.execute();		
		}
	}	
}

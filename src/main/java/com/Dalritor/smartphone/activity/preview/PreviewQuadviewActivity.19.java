package com.Dalritor.smartphone.activity.preview;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.view.View;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.AP3;
import com.Dalritor.smartphone.pojo.APList;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Timer;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener
{
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mGetAP2StationStatusTask;
	private BaseResponse mBaseResponse;
	private boolean isApplyRefresh = false; 
	private boolean isSearch = false; 
	private boolean notAllowOrientation;
	private boolean isFinderWorking = false;
	private SmartPhoneRunnable receiveCameraListRunnable;
	private SmartPhoneRunnable refreshCameraListRunnable;
	APList apScanList;
	private Timer ap2Stationtimer ;
	int mAP2StationStatusCount = 0;
	private int curCfgCameraIdx;
	private Dialog dialog;
	private int cfgOKCameraIdx;
	private BroadcastReceiver broadcastReceiver;
	
	/*
	 * Polls the camera for its AP-to-station mode status. Error codes -1, -12, -9 and -10
	 * stop the camera search and show the matching alert; after 15 polls without a result
	 * the connection is reported as failed.
	 */
	public void GetAP2StationStatus()
	{
		// Builds a fresh task on every call, replacing the previous reference. Its
		// ResponseException handling and success path both act on the same shared finder and list
		// state.
		mGetAP2StationStatusTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true, false){

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException 
			{
				// The response is kept in mBaseResponse as well as being returned to doOnSuccess.
				mBaseResponse = mCameraService.getAptoStationModeStatus("192.168.1.1",
						 mSmartphoneApplication.getParentSessionKey());
				return mBaseResponse;
			}
			
			@Override
			protected boolean handleException(Exception ex)
			{
				Log.e("ModaLog", "Debuglog: >>> GetAP2StationStatus handleException ex=" + (ex instanceof ResponseException ? ((ResponseException)ex).getErrorResponse().getErrorCode() : String.valueOf(ex)));
				// Only ResponseException with codes -1, -12, -9 or -10 is handled here. Every
				// other code, and every non-ResponseException error, goes to
				// super.handleException.
				if(ex instanceof ResponseException )
				{
					// Orientation stays locked while the alert is up. Each alert's click handler
					// clears it again, except the 15-poll failure alert, which never sets it.
					notAllowOrientation = true;
					if(((ResponseException)ex).getErrorResponse().getErrorCode().equals("-1"))
					{
						// The timer is nulled after cancel so the null checks elsewhere see that
						// polling has stopped.
						if (ap2Stationtimer != null)
						{
							ap2Stationtimer.cancel();
							ap2Stationtimer = null;
						}
						// Teardown is guarded by isFinderWorking and clears the flag at the end. A
						// second error therefore does not call unregisterReceiver again, which
						// Android rejects for a receiver that is not registered.
						if (isFinderWorking)
						{
							mCameraService.closeDatagramSocket();
							if (refreshCameraListRunnable != null)
							{
								refreshCameraListRunnable.setBreakThread(true);
							}
							if (receiveCameraListRunnable != null)
							{
								receiveCameraListRunnable.setBreakThread(true);
							}
							unregisterReceiver(broadcastReceiver);
							Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
							isFinderWorking = false;
							isApplyRefresh = true;
							isSearch = false;
							mSmartphoneApplication.stopBackgroundService();
						}
						
						String camera_ssid = "";
						// curCfgCameraIdx is 1-based, so its entry sits at curCfgCameraIdx-1. The
						// size check keeps get() inside the list, and camera_ssid stays "" when
						// the entry is missing or null.
						if(apScanList.getAPList().size() > curCfgCameraIdx -1)
						{
							if(apScanList.getAPList().get(curCfgCameraIdx-1) != null)
							{
								camera_ssid = ((AP3) apScanList.getAPList().get(curCfgCameraIdx-1)).getSSID();
							}
						}
						Log.e("ModaLog", "Debuglog: >>> GetAP2StationStatus camera_ssid=" + camera_ssid);
						
						notAllowOrientation = true;
						// Copied into a final local so the anonymous click listener can capture
						// it.
						final String ssid = camera_ssid;
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_IncorrectPassword), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notAllowOrientation = false;
								showPassWordDialog_2(ssid);
							}
						});
						// Returning false here keeps the superclass handling from also running for
						// this code.
						return false;
					}
					else if(((ResponseException)ex).getErrorResponse().getErrorCode().equals("-12"))
					{
						if (ap2Stationtimer != null)
						{
							ap2Stationtimer.cancel();
							ap2Stationtimer = null;
						}
						if (isFinderWorking)
						{
							mCameraService.closeDatagramSocket();
							if (refreshCameraListRunnable != null)
							{
								refreshCameraListRunnable.setBreakThread(true);
							}
							if (receiveCameraListRunnable != null)
							{
								receiveCameraListRunnable.setBreakThread(true);
							}
							unregisterReceiver(broadcastReceiver);
							Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
							isFinderWorking = false;
							isApplyRefresh = true;
							isSearch = false;
							mSmartphoneApplication.stopBackgroundService();
						}
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_CamNotFound), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							notAllowOrientation = false;
							dialog.cancel();
							Log.e("ModaLog", "Debuglog: curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx + " apScanList.getAPList()=" + apScanList.getAPList() + " error code=-12");
					
							// Drops the camera that failed from the scan list, but only when its
							// 1-based slot still exists. For example, with curCfgCameraIdx=2 and a
							// list of size 2, element 1 is removed.
							if(apScanList.getAPList().size() > curCfgCameraIdx -1)
							{
								apScanList.getAPList().remove(curCfgCameraIdx-1);
							}
							// Configuration ends when no camera is left at the current slot, or
							// when all 4 slots are already configured. In the example above the
							// size drops to 1, and 1 <= 1 ends it. Otherwise the next AP dialog
							// opens.
							if(apScanList.getAPList().size() <= curCfgCameraIdx -1 || cfgOKCameraIdx >= 4)
							{
								// The quad view has slots 0 to 3. The progress bars of every slot
								// from cfgOKCameraIdx upward are hidden, so cfgOKCameraIdx=1 hides
								// slots 1, 2 and 3. A value of 4 or more hides none.
								for(int i = cfgOKCameraIdx; i < 4; i++)
								{	
									setProgressBar4in1Visibility(i, View.INVISIBLE);
								}
								setTimerTask(6, 100);
								handleCameraSsidBlankText();
							}
							else
							{
								showCameraAPDialog_2();
							}
						}
					});
						return false;
					}
					else if(((ResponseException)ex).getErrorResponse().getErrorCode().equals("-9"))
					{
						if (ap2Stationtimer != null)
						{
							ap2Stationtimer.cancel();
							ap2Stationtimer = null;
						}
						if (isFinderWorking)
						{
							mCameraService.closeDatagramSocket();
							if (refreshCameraListRunnable != null)
							{
								refreshCameraListRunnable.setBreakThread(true);
							}
							if (receiveCameraListRunnable != null)
							{
								receiveCameraListRunnable.setBreakThread(true);
							}
							unregisterReceiver(broadcastReceiver);
							Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
							isFinderWorking = false;
							isApplyRefresh = true;
							isSearch = false;
							mSmartphoneApplication.stopBackgroundService();
						}
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_CameraOccupied), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							notAllowOrientation = false;
							dialog.cancel();
							Log.e("ModaLog", "Debuglog: curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx + " apScanList.getAPList()=" + apScanList.getAPList() + " error code=-9");
					
							if(apScanList.getAPList().size() > curCfgCameraIdx -1)
							{
								apScanList.getAPList().remove(curCfgCameraIdx-1);
							}
							if(apScanList.getAPList().size() <= curCfgCameraIdx -1 || cfgOKCameraIdx >= 4)
							{
								for(int i = cfgOKCameraIdx; i < 4; i++)
								{	
									setProgressBar4in1Visibility(i, View.INVISIBLE);
								}
								setTimerTask(6, 100);
								handleCameraSsidBlankText();
							}
							else
							{
								showCameraAPDialog_2();
							}
						}
					});
						return false;
					}
					else if(((ResponseException)ex).getErrorResponse().getErrorCode().equals("-10"))
					{
						if (ap2Stationtimer != null)
						{
							ap2Stationtimer.cancel();
							ap2Stationtimer = null;
						}
						if (isFinderWorking)
						{
							mCameraService.closeDatagramSocket();
							if (refreshCameraListRunnable != null)
							{
								refreshCameraListRunnable.setBreakThread(true);
							}
							if (receiveCameraListRunnable != null)
							{
								receiveCameraListRunnable.setBreakThread(true);
							}
							unregisterReceiver(broadcastReceiver);
							Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
							isFinderWorking = false;
							isApplyRefresh = true;
							isSearch = false;
							mSmartphoneApplication.stopBackgroundService();
						}
						ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_InRecording), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							notAllowOrientation = false;
							dialog.cancel();
							Log.e("ModaLog", "Debuglog: curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx + " apScanList.getAPList()=" + apScanList.getAPList() + " error code=-9");
					
							if(apScanList.getAPList().size() > curCfgCameraIdx -1)
							{
								apScanList.getAPList().remove(curCfgCameraIdx-1);
							}
							if(apScanList.getAPList().size() <= curCfgCameraIdx -1 || cfgOKCameraIdx >= 4)
							{
								for(int i = cfgOKCameraIdx; i < 4; i++)
								{	
									setProgressBar4in1Visibility(i, View.INVISIBLE);
								}
								setTimerTask(6, 100);
								handleCameraSsidBlankText();
							}
							else
							{
								showCameraAPDialog_2();
							}
						}
					});
						return false;
					}
				}
				return super.handleException(ex);
			}
		
			@Override
			protected void doOnSuccess(BaseResponse result) 
			{
			    // A success result does not end polling by itself. Each one is counted, and the
			    // 15th gives up.
			    mAP2StationStatusCount = mAP2StationStatusCount + 1;
			    Log.i("ModaLog", "Debuglog: >>> GetAP2StationStatus doOnSuccess result.getResultStatus()=" + result.getResultStatus() + " mAP2StationStatusCount=" + mAP2StationStatusCount);
			    if (mAP2StationStatusCount >= 15)
			    {
				// The counter is reset only here, so the next round of polling starts again from
				// 0.
				mAP2StationStatusCount = 0;
				// Unlike the error paths, the timer is cancelled only while the finder is working.
				// stopBackgroundService and the flag resets below run whatever the state of the
				// finder.
				if (isFinderWorking)
				{
					if (ap2Stationtimer != null)
					{
						ap2Stationtimer.cancel();
						ap2Stationtimer = null;
					}
					mCameraService.closeDatagramSocket();
					if (refreshCameraListRunnable != null)
					{
						refreshCameraListRunnable.setBreakThread(true);
					}
					if (receiveCameraListRunnable != null)
					{
						receiveCameraListRunnable.setBreakThread(true);
					}
					unregisterReceiver(broadcastReceiver);
					Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
					isFinderWorking = false;
				}
				mSmartphoneApplication.stopBackgroundService();
				isSearch = false;
				isApplyRefresh = true;
				ItemUtil.showAlert(PreviewQuadviewActivity.this, getString(R.string.ID_ConnectCameraFail), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						
						// Same removal and end-of-configuration rule as in the error alerts: a
						// 1-based index into the scan list and 4 slots at most.
						if(apScanList.getAPList().size() > curCfgCameraIdx -1)
						{
							apScanList.getAPList().remove(curCfgCameraIdx-1);
						}
						if(apScanList.getAPList().size() <= curCfgCameraIdx -1  || cfgOKCameraIdx >= 4)
						{
							for(int i = cfgOKCameraIdx; i < 4; i++)
							{	
								setProgressBar4in1Visibility(i, View.INVISIBLE);
							}
							setTimerTask(6, 100);
							handleCameraSsidBlankText();
						}
						else
						{
							showCameraAPDialog_2();
						}
					}
				});
				}
			}	
		};
		
		// The status request runs in the background. All the UI changes happen later in
		// handleException or doOnSuccess.
		mGetAP2StationStatusTask.execute();
	}
}

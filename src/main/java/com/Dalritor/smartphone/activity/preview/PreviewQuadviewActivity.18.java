package com.Dalritor.smartphone.activity.preview;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.item.ItemButton;
import com.Dalritor.smartphone.pojo.AP3;
import com.Dalritor.smartphone.pojo.APList;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DateUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Dalritor.smartphone.util.SmartPhoneRunnable;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener {

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mAP2StationTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	
	private static List<Camera> mCameraList4in1Status; 

	private ImageView mBarRecordLight; 
	private TextView mBarRecordingTime;

	private ToggleButton mQuadViewSaveButton;
	private ToggleButton mQuadView4in1SaveButton;
	private ToggleButton mReversionButton;
	private Button mScreenButton;
	private ItemButton mZoomTButton;
	private ItemButton mZoomWButton;
	private Button mCameraButton;
	private Button mRecordButton;
	private Button mRecButton;
	private Button mAudioButton;

	private int recording,loop;

	private int cfgOKCameraIdx;

	APList apScanList,apRescan;

	private int time;
	private int curCfgCameraIdx;

	private int time_timer_temp;

	int mAP2StationStatusCount;

	static boolean bFromPreviewflag=false;

	private Thread sendDatagramPacketThread,receiveDatagramPacketThread;
	private boolean isFinderWorking,isApplyRefresh,isSearch;
	private BroadcastReceiver broadcastReceiver;
	private SmartPhoneRunnable refreshCameraListRunnable,receiveCameraListRunnable;
	private SmartPhoneAsyncTask<Void, Void, Object> mScanAPAndRescanTask;

	private long timeStartFinder;	

	private int getAvaiProceNumInfo() 
	{
		return Runtime.getRuntime().availableProcessors() ;
	}

	private void showRecordVideo2PhoneUi() {
		
		Log.i("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi bFromPreviewflag:"+bFromPreviewflag+",mCameraList4in1Status.size():"+mCameraList4in1Status.size());
		if (isFirstEnterRecordTimer) {
			time_timer = 0;
			isFirstEnterRecordTimer = false;
		}

		// Odd and even ticks swap between the _2 and _1 backgrounds, so the save button blinks
		// once per tick.
		time_timer++;
		
	    // With two or fewer cameras only the type1 save button is toggled; the type2 pictures are
	    // used from three cameras upward.
	    if(mCameraList4in1Status.size()<=2) {
			if (time_timer%2==1) 
			mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type1_2);
			else mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type1_1);
	    }
	    else {
			// When bFromPreviewflag is set the 4in1 button is preferred and the 2in1 button is
			// used only if the 4in1 one is absent; otherwise the 2in1 button comes first.
			if(bFromPreviewflag==true) {
				if (time_timer%2==1) {
					if(mQuadView4in1SaveButton!=null) {
						mQuadView4in1SaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_2);
						Log.i("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi bFromPreviewflag 4in1 button %1");
			        }
					else {
						mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_2);
						Log.i("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi bFromPreviewflag 2in1 button %1");
					}
	            } 
				else {
					if(mQuadView4in1SaveButton!=null) {
						mQuadView4in1SaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_1);
						Log.i("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi bFromPreviewflag 4in1 button %0");
			        }
					else {
						mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_1);
						Log.i("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi bFromPreviewflag 2in1 button %0");
					}
	            }
			}
		    else {
			if (time_timer%2==1) 
			{			
				if(mQuadViewSaveButton!=null) {
				mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_2);
				Log.d("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi 2in1 button %1");
				}
				else {
				mQuadView4in1SaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_2);
				Log.d("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi 4in1 button %1");
				}
			}
			else {
				if(mQuadViewSaveButton!=null) {
				mQuadViewSaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_1);
				Log.d("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi 2in1 button %0");
				}
				else {
				mQuadView4in1SaveButton.setBackgroundResource(R.drawable.btn_quadview_save_type2_1);
				Log.d("ModaLog","PreviewQuadviewActivity RecordVideo2PhoneUi 4in1 button %0");
				}
			}
			
		    }
	    }
	}

	private boolean isRecordOver30MinFlag;
	private void showRecordVideoTimeUi() {
		Log.i("ModaLog", "Record Time is" + time);
		if (!isPressVideoStop && !isPressLoopStop) {
			mProgressBar.setVisibility(ProgressBar.INVISIBLE);
			// On the first tick the counter starts from the device-reported time, so the shown
			// duration resumes instead of restarting at zero.
			if (isFirstEnterRecordTimer) {
				time_timer = time;
				isFirstEnterRecordTimer = false;
			}
			time_timer++;
			time_timer_temp = time_timer;
			if (time_timer%2==1) mBarRecordLight.setVisibility(View.VISIBLE);
			else mBarRecordLight.setVisibility(View.INVISIBLE);
			// In loop mode time_timer_temp always equals time_timer here, so both branches show
			// the same value.
			if (loop == 1){
				mBarRecordingTime.setText(DateUtil.timeForSecond(time_timer_temp));
			}
			else
			mBarRecordingTime.setText(DateUtil.timeForSecond(time_timer));
		} else {

			mBarRecordLight.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showRecordVideoTimeUi_A08()
	{
		Log.i("ModaLog","Debuglog: A08 Start Record Time is="+time+" time_timer="+time_timer+" recording="+recording+" loop="+loop);
		if (!isPressVideoStop && !isPressLoopStop) 
		{
			mProgressBar.setVisibility(ProgressBar.INVISIBLE);
			
			// Both counters are seeded from time so they start together; after that only
			// time_timer can be clamped, which lets the loop display keep counting past 1799.
			if(isFirstEnterRecordTimer) 
			{
				time_timer = time;
				time_timer_temp = time;
				isFirstEnterRecordTimer = false;
			}
			time_timer++;
			time_timer_temp++;

			// Near the 30-minute limit of a normal recording, lock the controls and cap the timer
			if( recording == 1 && loop != 1 ) 
			{
				// At 1798 elapsed seconds every control is disabled and isRecordOver30MinFlag is
				// set, so the lock comes two seconds before the 1800-second (30-minute) mark.
				if(time_timer>=1798) 
				{
					mReversionButton.setEnabled(false);
					mScreenButton.setEnabled(false);
					mZoomTButton.setEnabled(false);
					mZoomWButton.setEnabled(false);
					mCameraButton.setEnabled(false);
					mRecordButton.setEnabled(false);
					mRecButton.setEnabled(false);
					mAudioButton.setEnabled(false);
					isRecordOver30MinFlag = true;
				}
				else {
					isRecordOver30MinFlag = false;
				}
				
				// Clamps the displayed time at 1799, so the label stops at 29:59 and never shows
				// 30:00 even if ticks keep coming.
				if(time_timer>=1799) 
				{
					time_timer = 1799;
				}
			}
			else
			{
				isRecordOver30MinFlag = false;
			}
			
			if (time_timer%2==1) 
			{
				mBarRecordLight.setVisibility(View.VISIBLE);
			} 
			else 
			{
				mBarRecordLight.setVisibility(View.INVISIBLE);
			}
			if (loop == 1){
				mBarRecordingTime.setText(DateUtil.timeForSecond(time_timer_temp));
			}
			else
			{
				// For a non-loop state the label updates only while recording == 1; otherwise it
				// keeps its last text.
				if( recording == 1 ) 
				{
					mBarRecordingTime.setText(DateUtil.timeForSecond(time_timer));
				}
			}
		} 
		else 
		{

			mBarRecordLight.setVisibility(View.INVISIBLE);
		}
	}

	private void showCarCamSysTimeUi() {
		getTimeSetting();
	}

	// voice recording setting setup
	private void callSetCarCamVoiceRecordingApi() {

		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(PreviewQuadviewActivity.this, true) {
			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {

				// XML Generate
				StringBuilder sb = new StringBuilder();
				sb.append("<CameraSetup>");
				// The voice recording value comes from carCamGenSet, which must already hold a
				// loaded general setting.
				sb.append("<VOICE_RECORDING>").append(carCamGenSet.getCarCamGeneralSetting().getVoiceRecording()).append("</VOICE_RECORDING>");
				sb.append("</CameraSetup>");
				String strXML = sb.toString();
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);

				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {

				// The comparison result is discarded, so this success handler never acts on the
				// status.
				result.getResultStatus().equals("OK");
			}

			@Override
			protected boolean handleException(Exception ex) {
				return super.handleException(ex);
			}
		};
		mSetCameraSetupTask.execute();
	} 
	
	private void getTimeSetting() {
		mGetTimeSettingTask = new SmartPhoneAsyncTask<Void, Void, CameraTimeSetting>(PreviewQuadviewActivity.this, true) {
			@Override
			protected CameraTimeSetting doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				timeSetting = mCameraService.getCameraTimeSetting();
				Log.i("ModaLog", "getTimeSetting" + timeSetting);
				return timeSetting;

			}

			@Override
			protected void doOnSuccess(CameraTimeSetting result) {
				if (result != null) {
					// Integer.valueOf throws NumberFormatException if any time field is not
					// numeric. The month is stored zero-based here, and updateDisplay adds 1 back.
					mYear=Integer.valueOf(result.getCameraTimeSetting().getYear());
					mMonth= Integer.valueOf(result.getCameraTimeSetting().getMonth())-1;
					mDay= Integer.valueOf(result.getCameraTimeSetting().getDay());
					mHour=Integer.valueOf(result.getCameraTimeSetting().getHour());
					mMinute=Integer.valueOf(result.getCameraTimeSetting().getMinute());
					updateDisplay();
				}
			}
		};
		mGetTimeSettingTask.execute();
	}

	// Update date and time
	private void updateDisplay() {
		StringBuilder sb = new StringBuilder();
		// This increments mMonth in place, so each call without a fresh getTimeSetting pushes the
		// month one higher.
		mMonth++;
		sb.append(mYear).append("/");
		if (mMonth >= 10) {
			sb.append(mMonth);
		} else {
			sb.append("0").append(mMonth);
		}
		sb.append("/");
		if (mDay >= 10) {
			sb.append(mDay);
		} else {
			sb.append("0").append(mDay);
		}
		sb.append(" ");
		if (mHour >= 10) {
			sb.append(mHour);
		} else {
			sb.append("0").append(mHour);
		}
		sb.append(":");
		if (mMinute >= 10) {
			sb.append(mMinute);
		} else {
			sb.append("0").append(mMinute);
		}
		carCamSysTime.setText(sb.toString());
	}	
	
	private CameraTimeSetting timeSetting;
	private BaseResponse mBaseResponse;
    
	private boolean isFirstEnterRecordTimer;
	private int time_timer;
	private int mMonth, mDay, mYear, mHour, mMinute;
	
	
	private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;
	private CarCamcorderGeneralSetting carCamGenSet;	
	private boolean isPressLoopStop;
	private boolean isPressVideoStop;
	private TextView carCamSysTime;
	private ProgressBar mProgressBar;


	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;	

	public void callScanAPandRescan() {
		// Rescan first, then poll the scanned AP list and keep only the product's own SSIDs
		mScanAPAndRescanTask = new SmartPhoneAsyncTask<Void, Void, Object>(PreviewQuadviewActivity.this, true, false) {

			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog","Debuglog: callScanAPandRescan handleException ex="+ex);
				return super.handleException(ex);
			}

			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {

				apRescan = mCameraService.getQuadViewRescan();
				Log.i("ModaLog","Debuglog: callScanAPandRescan apRescan="+apRescan );
				
				// Polls the scanned list up to five times, two seconds apart, stopping early once
				// any AP is reported, so a failed scan costs about ten seconds.
				for (int i=0; i<5; i++) {
					apScanList = mCameraService.getQuadViewScannedAPList();
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(apScanList.getTotalAP()>0) {
						break;
					}
				}
				Log.e("ModaLog","Debuglog: callScanAPandRescan apScanList=" + apScanList);

				// A second rescan is issued only when the first round found nothing; this loop has
				// no early exit and always runs all five polls.
				if(apScanList.getTotalAP()==0) {  //在扫描结果为空的情况下多查几次
					
					apRescan = mCameraService.getQuadViewRescan();
					
					for (int i=0; i<5; i++) {
						apScanList = mCameraService.getQuadViewScannedAPList();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Log.e("ModaLog","Debuglog: callScanAPandRescan 2nd apScanList=" + apScanList);
				}

				// Removing while iterating forward needs the i-- after each remove, or the element
				// that shifts into slot i would be skipped; TotalAP is kept equal to the list size
				// after every removal.
				for (int i = 0; i < apScanList.getAPList().size(); i++) {
					// For these model names an SSID is kept only if it contains the
					// R.string.ID_PJ_Prefix string; for every other model it must contain "U2-".
					if ((mSmartphoneApplication.getModel().equals("U30R")) || (mSmartphoneApplication.getModel().equals("R30")) || (mSmartphoneApplication.getModel().equals("R40")) || (mSmartphoneApplication.getModel().equals("R50")) || (mSmartphoneApplication.getModel().equals("R60"))) {
						if (((AP3) apScanList.getAPList().get(i)).getSSID().indexOf(getString(R.string.ID_PJ_Prefix)) == -1) {
							apScanList.getAPList().remove(i);
							apScanList.setTotalAP(apScanList.getAPList().size());
							i--;
						}
					}else {
						if (((AP3) apScanList.getAPList().get(i)).getSSID().indexOf("U2-") == -1) {
							apScanList.getAPList().remove(i);
							apScanList.setTotalAP(apScanList.getAPList().size());
							i--;
						}
					}
				}
				Log.e("ModaLog","Debuglog: callScanAPandRescan final apScanList=" + apScanList);
				return apScanList;
			}

			@Override
			protected void doOnSuccess(Object result) {
				Log.i("ModaLog","Debuglog: callScanAPandRescan doOnSuccess apScanList.getResultStatus()=" + apScanList.getResultStatus());

				// curCfgCameraIdx and cfgOKCameraIdx both restart at 1 before the AP dialog opens;
				// with no matching AP the dialog is skipped and a timer task is scheduled instead.
				if(apScanList.getTotalAP()>0) {
					curCfgCameraIdx=1;
					cfgOKCameraIdx=1;
					showCameraAPDialog_2();
				}
				else
				{
					setTimerTask(6,100);
					setProgressBar4in1Visibility(0,ViewGroup.INVISIBLE);
				}
			}
		};
		mScanAPAndRescanTask.execute();
	}

	public void callAP2Station(final String password ,final String ssid){
		mAP2StationTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				PreviewQuadviewActivity.this, true, false) {
			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog","Debuglog: >>> callAP2Station handleException ex="+ex);
				return super.handleException(ex);
			}

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// XML Generate
				StringBuilder sb = new StringBuilder();
				sb.append("<APtoStation>");
				// Password and SSID are HTML-encoded so characters such as < and & cannot break
				// the XML body.
				sb.append("<Password>").append(TextUtils.htmlEncode(password)).append("</Password>");
				sb.append("<SSID>").append(TextUtils.htmlEncode(ssid)).append("</SSID>");
				sb.append("</APtoStation>");
				String strXML = sb.toString();
				Log.i("ModaLog","Debuglog: callAP2Station ssid="+ssid);
				mBaseResponse = mCameraService
						.setAptoStationMode("192.168.1.1",
								mSmartphoneApplication.getParentSessionKey(),
								strXML);
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog","Debuglog: callAP2Station doOnSuccess result.getResultStatus()="+result.getResultStatus());
				
				// Resets the status poll count before the repeating timer task 13 starts at a 3000
				// ms interval.
				mAP2StationStatusCount=0;
				setTimerTask(13, 3000);

				// Records when the finder started so later timing checks can measure from this
				// moment.
				timeStartFinder=System.currentTimeMillis();
				
				// The isFinderWorking guard keeps a repeated success from registering the receiver
				// twice or starting a second pair of send and receive threads.
				if(!isFinderWorking){
					IntentFilter intentFilter = new IntentFilter("CAMERALISTBROADCAST");
					registerReceiver(broadcastReceiver, intentFilter);
					Log.e("ModaLog","Debuglog: callAP2Station dealWithReceiver registerReceiver broadcastReceiver");

					isFinderWorking = true;
					isApplyRefresh = true;
					isSearch = false;
					refreshHandle();
					// setBreakThread(false) must come before each thread starts, or a runnable
					// stopped earlier would exit at once.
					refreshCameraListRunnable.setBreakThread(false);
					sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
					sendDatagramPacketThread.start();
					receiveCameraListRunnable.setBreakThread(false);
					receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
					receiveDatagramPacketThread.start();
				}
			}
		};
		mAP2StationTask.execute();
	}

		
}

package com.Dalritor.smartphone.activity.preview;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.SurfaceHolder;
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
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Timer;

/**
 * Connects to camera access points, switches each selected camera from AP to station mode, then
 * polls for that switch's status. curCfgCameraIdx is 1-based: it names the scan-list entry being
 * configured, and curCfgCameraIdx - 1 indexes apScanList. cfgOKCameraIdx counts progress slots;
 * values below 4 mean more cameras may still be configured.
 */
public class Preview8Activity extends SmartphoneActivity
        implements Runnable, RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback {

    private CameraService mCameraService;
    private BaseResponse mBaseResponse;
    APList apScanList;
    APList apRescan;
    private SmartphoneApplication mSmartphoneApplication;

    /**
     * 1-based while configuring. It is set to 1 only when a scan returns at least one access
     * point, and every read subtracts 1 before indexing the list.
     */
    private int curCfgCameraIdx = 0;
    private int cfgOKCameraIdx = 0;
    private SmartPhoneAsyncTask<Void, Void, Object> mScanAPAndRescanTask;

    private SmartPhoneRunnable refreshCameraListRunnable;
    private SmartPhoneRunnable receiveCameraListRunnable;
    private Thread sendDatagramPacketThread;
    private Thread receiveDatagramPacketThread;
    private boolean isFinderWorking = false;
    private long timeStartFinder;
    private boolean isApplyRefresh;
    private boolean isSearch;
    private boolean notAllowOrientation = false;
    private BroadcastReceiver broadcastReceiver;
    private Dialog dialog;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mAP2StationTask;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mGetAP2StationStatusTask;
    /**
     * Counts successful status polls since the last AP-to-station request. callAP2Station resets
     * it to 0, and at 15 the attempt is abandoned.
     */
    int mAP2StationStatusCount;
    private Timer ap2Stationtimer;


    /**
     * Starts a rescan and collects the scanned access points on a background task. Each pass waits
     * 2 s after fetching, so a full pass can block for about 10 s, and a second pass can add about
     * 10 s more.
     */
    public void callScanAPandRescan(){
        mScanAPAndRescanTask =
                new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {

                    @Override
                    protected Object doInBackground(Void input) throws ConnectionException,
                            ResponseException, InvalidNetworkException {

                        apRescan = mCameraService.getQuadViewRescan();
                        Log.i("ModaLog", "Debuglog: callScanAPandRescan apRescan=" + apRescan);
                        // Polls up to 5 times and stops early once any access point is reported.
                        // The result is read before the sleep, so the last fetched list is kept
                        // even if the camera updates during the wait.
                        for(int i = 0; i < 5; i++) {
                            apScanList = mCameraService.getQuadViewScannedAPList();

                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The fetch result is dereferenced without a check, so a null list
                            // from the service ends the task with an exception rather than an
                            // empty result.
                            if (apScanList.getTotalAP() > 0) {
                                break;
                            }
                        }

                        Log.e("ModaLog", "Debuglog: callScanAPandRescan apScanList=" + apScanList);

                        // If nothing was found, one more rescan is issued. This second loop has no
                        // early break, so it always runs all 5 fetches and keeps only the last
                        // one.
                        if (apScanList.getTotalAP() == 0){
                            apRescan = mCameraService.getQuadViewRescan();
                            for(int i = 0; i < 5; i++) {
                                apScanList = mCameraService.getQuadViewScannedAPList();

                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.e("ModaLog", "Debuglog: callScanAPandRescan 2nd apScanList=" + apScanList);
                        }

                        // keep only the access points whose SSID carries the camera prefix for this model
                        for (int i = 0; i < apScanList.getAPList().size(); i++){
                            // The model is re-read on every element. Only these five models use
                            // the prefix resource; every other model filters on the literal "U2-".
                            if (mSmartphoneApplication.getModel().equals("U30R")
                                    || mSmartphoneApplication.getModel().equals("R30")
                                    || mSmartphoneApplication.getModel().equals("R40")
                                    || mSmartphoneApplication.getModel().equals("R50")
                                    || mSmartphoneApplication.getModel().equals("R60")){
                                if (((AP3) apScanList.getAPList().get(i)).getSSID().indexOf(getString(R.string.ID_PJ_Prefix)) == -1){
                                    apScanList.getAPList().remove(i);
                                    apScanList.setTotalAP(apScanList.getAPList().size());
                                    i--;
                                }
                            }
                            else{
                                if (((AP3) apScanList.getAPList().get(i)).getSSID().indexOf("U2-") == -1){
                                    apScanList.getAPList().remove(i);
                                    apScanList.setTotalAP(apScanList.getAPList().size());
                                    i--;
                                }
                            }
                        }

                        Log.e("ModaLog", "Debuglog: callScanAPandRescan final apScanList=" + apScanList);

                        return apScanList;
                    }

                    @Override
                    protected boolean handleException(Exception e) {
                        Log.i("ModaLog", "Debuglog: callScanAPandRescan handleException ex="+e);
                        return super.handleException(e);
                    }


                    @Override
                    protected void doOnSuccess(Object result) {
                        Log.i("ModaLog", "Debuglog: callScanAPandRescan doOnSuccess apScanList.getResultStatus()="
                                + apScanList.getResultStatus());
                        // Depends on the filtered total from doInBackground, not the raw scan
                        // count. An empty result skips dialogs and only schedules timer task 6 and
                        // hides progress slot 0.
                        if (apScanList.getTotalAP() > 0) {
                            curCfgCameraIdx = 1;
                            cfgOKCameraIdx = 1;
                            showCameraAPDialog_2();
                        } else {
                            setTimerTask(6, 100);
                            setProgressBar4in1Visibility(0, View.INVISIBLE);
                        }
                    }
                };
        mScanAPAndRescanTask.execute(new Void[0]);
    }

    /**
     * Sends the chosen SSID and password to the camera so it joins that network as a station. On
     * success it starts status polling and camera discovery.
     */
    public void callAP2Station(final String password, final String ssid){
        mAP2StationTask =
                new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true, false) {

                    @Override
                    protected BaseResponse doInBackground(Void input) throws ConnectionException,
                            ResponseException, InvalidNetworkException {
                        StringBuilder sb = new StringBuilder();
                        sb.append("<APtoStation>");
                        // Both values are HTML-escaped so characters such as < or & in a password
                        // cannot break the XML body.
                        sb.append("<Password>").append(TextUtils.htmlEncode(password)).append("</Password>");
                        sb.append("<SSID>").append(TextUtils.htmlEncode(ssid)).append("</SSID>");
                        sb.append("</APtoStation>");
                        String strXML = sb.toString();
                        Log.i("ModaLog", "Debuglog: callAP2Station ssid=" + ssid);

                        mBaseResponse = mCameraService.setAptoStationMode("192.168.1.1", mSmartphoneApplication.getParentSessionKey(), strXML);

                        return mBaseResponse;
                    }

                    @Override
                    protected boolean handleException(Exception ex) {
                        Log.e("ModaLog", "Debuglog: >>> callAP2Station handleException ex="+ex);
                        return super.handleException(ex);
                    }


                    @Override
                    protected void doOnSuccess(BaseResponse result) {
                        Log.i("ModaLog", "Debuglog: callAP2Station doOnSuccess result.getResultStatus()=" + result.getResultStatus());

                        // The poll counter starts fresh for each request, so the 15-poll limit
                        // applies to this attempt only.
                        mAP2StationStatusCount = 0;

                        // Schedules timer task 13 with a 3000 ms argument, which drives the status
                        // polls. At 15 polls the timeout is therefore reached after roughly 45 s
                        // if the argument is a period in milliseconds.
                        setTimerTask(13, 3000);

                        timeStartFinder = System.currentTimeMillis();
                        // The guard keeps the receiver from being registered twice and the
                        // discovery threads from starting twice when a second camera is configured
                        // while discovery is still running. Every stop path in GetAP2StationStatus
                        // unregisters only when this flag is true, so the flag and the
                        // registration must change together.
                        if (!isFinderWorking) {
                            IntentFilter filter = new IntentFilter("CAMERALISTBROADCAST");
                            registerReceiver(broadcastReceiver, filter);
                            Log.e("ModaLog", "Debuglog: callAP2Station dealWithReceiver registerReceiver broadcastReceiver");
                            isFinderWorking = true;
                            isApplyRefresh = isFinderWorking;
                            isSearch = !isFinderWorking;
                            refreshHandle();

                            // The break flags are cleared before new threads start. Otherwise a
                            // flag left set by a previous stop would make the new threads exit at
                            // once.
                            refreshCameraListRunnable.setBreakThread(false);
                            sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
                            sendDatagramPacketThread.start();

                            receiveCameraListRunnable.setBreakThread(false);
                            receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
                            receiveDatagramPacketThread.start();

                        }

                    }

                };
        mAP2StationTask.execute(new Void[0]);
    }

    /**
     * Fetches the camera's AP-to-station status once. Error codes "-1", "-12" and "-9" each stop
     * the poll timer and discovery, then show a specific alert; they return false so the base
     * handler does not also handle them.
     */
    public void GetAP2StationStatus(){
        mGetAP2StationStatusTask =
                new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true, false) {

                    @Override
                    protected BaseResponse doInBackground(Void input) throws ConnectionException,
                            ResponseException, InvalidNetworkException {

                        mBaseResponse = mCameraService.getAptoStationModeStatus("192.168.1.1", mSmartphoneApplication.getParentSessionKey());
                        return mBaseResponse;
                    }

                    @Override
                    protected boolean handleException(Exception ex) {
                        Log.e("ModaLog", "Debuglog: >>> GetAP2StationStatus handleException ex="
                                + (ex instanceof ResponseException ? ((ResponseException) ex).getErrorResponse().getErrorCode() : ex));
                        if (ex instanceof ResponseException) {
                            // Set for every ResponseException, including codes not handled below.
                            // Only the alert buttons clear it again.
                            notAllowOrientation = true;
                            // Wrong password: the same camera stays current, and the dialog is
                            // reopened for the SSID at curCfgCameraIdx - 1. That SSID is captured
                            // before the alert so the retry still targets this entry.
                            if (((ResponseException) ex).getErrorResponse().getErrorCode().equals("-1")) {

                                // The timer is cancelled and nulled first, so no further status
                                // polls are queued while the alert is showing.
                                if (null != ap2Stationtimer) {
                                    ap2Stationtimer.cancel();
                                    ap2Stationtimer = null;
                                }
                                if (isFinderWorking) {
                                    mCameraService.closeDatagramSocket();
                                    if (null != refreshCameraListRunnable)
                                        refreshCameraListRunnable.setBreakThread(true);
                                    if (null != receiveCameraListRunnable)
                                        receiveCameraListRunnable.setBreakThread(true);
                                    unregisterReceiver(broadcastReceiver);
                                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
                                    isFinderWorking = false;
                                    isApplyRefresh = !isFinderWorking;
                                    isSearch = false;
                                    mSmartphoneApplication.stopBackgroundService();
                                }

                                final String camera_ssid = ((AP3) apScanList.getAPList()
                                        .get(curCfgCameraIdx - 1)).getSSID();
                                Log.e("ModaLog", "Debuglog: >>> GetAP2StationStatus camera_ssid="+camera_ssid);


                                notAllowOrientation = true;
                                ItemUtil.showAlert(Preview8Activity.this, getString(R.string.ID_IncorrectPassword),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                notAllowOrientation = false;
                                                showPassWordDialog_2(camera_ssid);
                                            }


                                        });
                                return false;
                            } else if (((ResponseException) ex).getErrorResponse().getErrorCode().equals("-12")) {

                                if (null != ap2Stationtimer) {
                                    ap2Stationtimer.cancel();
                                    ap2Stationtimer = null;
                                }
                                if (isFinderWorking) {
                                    mCameraService.closeDatagramSocket();
                                    if (null != refreshCameraListRunnable)
                                        refreshCameraListRunnable.setBreakThread(true);
                                    if (null != receiveCameraListRunnable)
                                        receiveCameraListRunnable.setBreakThread(true);
                                    unregisterReceiver(broadcastReceiver);
                                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
                                    isFinderWorking = false;
                                    isApplyRefresh = !isFinderWorking;
                                    isSearch = false;
                                    mSmartphoneApplication.stopBackgroundService();
                                }

                                ItemUtil.showAlert(Preview8Activity.this,
                                        getString(R.string.ID_CamNotFound), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                notAllowOrientation = false;
                                                dialog.cancel();
                                                Log.e("ModaLog", "Debuglog: curCfgCameraIdx=" + curCfgCameraIdx
                                                        + " cfgOKCameraIdx=" + cfgOKCameraIdx
                                                        + " apScanList.getAPList()=" + apScanList.getAPList()
                                                        + " error code=-12");
                                                // The size check keeps the removal from failing when
                                                // the list has already shrunk. The next dialog opens
                                                // only if an entry remains at this index and fewer
                                                // than 4 slots are configured; otherwise progress
                                                // slots cfgOKCameraIdx through 3 are hidden and
                                                // setup ends.
                                                if (apScanList.getAPList().size() > curCfgCameraIdx - 1)
                                                    apScanList.getAPList().remove(curCfgCameraIdx - 1);
                                                if ((apScanList.getAPList().size() > curCfgCameraIdx - 1) && (cfgOKCameraIdx < 4))
                                                    showCameraAPDialog_2();
                                                else {
                                                    for (int i = cfgOKCameraIdx; i < 4; i++)
                                                        setProgressBar4in1Visibility(i, View.INVISIBLE);
                                                    setTimerTask(6, 100);
                                                    handleCameraSsidBlankText();

                                                }

                                            }
                                        });
                                return false;
                            } else if (((ResponseException) ex).getErrorResponse().getErrorCode().equals("-9")) {

                                if (null != ap2Stationtimer) {
                                    ap2Stationtimer.cancel();
                                    ap2Stationtimer = null;
                                }
                                if (isFinderWorking) {
                                    mCameraService.closeDatagramSocket();
                                    if (null != refreshCameraListRunnable)
                                        refreshCameraListRunnable.setBreakThread(true);
                                    if (null != receiveCameraListRunnable)
                                        receiveCameraListRunnable.setBreakThread(true);
                                    unregisterReceiver(broadcastReceiver);
                                    Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
                                    isFinderWorking = false;
                                    isApplyRefresh = !isFinderWorking;
                                    isSearch = false;
                                    mSmartphoneApplication.stopBackgroundService();
                                }

                                ItemUtil.showAlert(Preview8Activity.this,
                                        getString(R.string.ID_CameraOccupied), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                notAllowOrientation = false;
                                                dialog.cancel();
                                                Log.e("ModaLog", "Debuglog: curCfgCameraIdx=" + curCfgCameraIdx
                                                        + " cfgOKCameraIdx=" + cfgOKCameraIdx
                                                        + " apScanList.getAPList()=" + apScanList.getAPList()
                                                        + " error code=-9");
                                                if (apScanList.getAPList().size() > curCfgCameraIdx - 1)
                                                    apScanList.getAPList().remove(curCfgCameraIdx - 1);
                                                if ((apScanList.getAPList().size() > curCfgCameraIdx - 1) && (cfgOKCameraIdx < 4))
                                                    showCameraAPDialog_2();
                                                else {
                                                    for (int i = cfgOKCameraIdx; i < 4; i++)
                                                        setProgressBar4in1Visibility(i, View.INVISIBLE);
                                                    setTimerTask(6, 100);
                                                    handleCameraSsidBlankText();

                                                }

                                            }
                                        });
                                return false;
                            }
                        }
                        // Any other error, including other ResponseException codes, goes to the
                        // base handler. The poll timer and discovery are left running in that
                        // case.
                        return super.handleException(ex);
                    }

                    @Override
                    protected void doOnSuccess(BaseResponse result) {
                        mAP2StationStatusCount++;
                        Log.i("ModaLog", "Debuglog: >>> GetAP2StationStatus doOnSuccess result.getResultStatus()=" + result.getResultStatus() + " mAP2StationStatusCount=" + mAP2StationStatusCount);
                        // After 15 successful polls without a finish, the attempt is treated as
                        // failed. The counter is reset so a later request starts from 0.
                        if (mAP2StationStatusCount >= 15) {
                            mAP2StationStatusCount = 0;
                            // Here the timer is cancelled only while discovery is running, unlike
                            // the error paths. The background service is stopped either way.
                            if (isFinderWorking) {
                                if (null != ap2Stationtimer) {
                                    ap2Stationtimer.cancel();
                                    ap2Stationtimer = null;
                                }
                                mCameraService.closeDatagramSocket();
                                if (null != refreshCameraListRunnable)
                                    refreshCameraListRunnable.setBreakThread(true);
                                if (null != receiveCameraListRunnable)
                                    receiveCameraListRunnable.setBreakThread(true);
                                unregisterReceiver(broadcastReceiver);
                                Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi dealWithReceiver unregisterReceiver");
                                isFinderWorking = false;
                            }
                            mSmartphoneApplication.stopBackgroundService();
                            isSearch = false;
                            isApplyRefresh = true;

                            ItemUtil.showAlert(Preview8Activity.this,
                                    getString(R.string.ID_ConnectCameraFail), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();
                                            // Unlike the error paths, this removal has no size
                                            // check, so it depends on curCfgCameraIdx - 1 still
                                            // being a valid index in the list.
                                            apScanList.getAPList().remove(curCfgCameraIdx - 1);
                                            if ((apScanList.getAPList().size() > curCfgCameraIdx - 1) && (cfgOKCameraIdx < 4))
                                                showCameraAPDialog_2();
                                            else {
                                                for (int i = cfgOKCameraIdx; i < 4; i++)
                                                    setProgressBar4in1Visibility(i, View.INVISIBLE);
                                                setTimerTask(6, 100);
                                                handleCameraSsidBlankText();
                                            }


                                        }
                                    });
                        }
                    }

                };
        mGetAP2StationStatusTask.execute(new Void[0]);
    }

}

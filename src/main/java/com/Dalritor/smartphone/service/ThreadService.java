/*
 * When the service starts, probes addresses that share the device's own address up to its last
 * dot, by calling findCameraId2 on the application's CameraService. The prefix comes from the
 * local IPv4 address, or from HOTSPOTIP when that address is null or empty. The candidates are .1
 * and .100 through .129, minus the device's own address. They are split over fifteen lists, and
 * each list gets its own thread that probes its addresses one after another. Every thread reads
 * the shared static isBreakThread before each address, so setting it stops further probes.
 */
package com.Dalritor.smartphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.ArrayList;
import java.util.List;

public class ThreadService extends Service {

    /**
     * Fallback base address when the device has no local IPv4 address or it is empty; the system
     * property smartphone.hotspot.ip points it elsewhere.
     */
    private static final String HOTSPOTIP = System.getProperty("smartphone.hotspot.ip", "192.168.43.1");
    /**
     * 是否停止搜尋
     */
    public static boolean isBreakThread = false;

    /**
     * The scan covers .1 plus FIND_START through FIND_END, that is .100 to .129.
     */
    private int FIND_START = 100;
    private int FIND_END = 129;
    /**
     * 30 addresses for .100 through .129; .1 is scanned as well but is not counted here.
     */
    private int FIND_NUM = FIND_END - FIND_START + 1;
    // 共分幾個Thread去搜尋最後一碼
    private int FINDER_NUM = 15;
    // 每個Thread要執行的次數
    private int FINDER_CAP = FIND_NUM / FINDER_NUM;

    public ThreadService() {
    }

    /**
     * Returns null, so clients cannot bind; the scan runs only when the service is started.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        String ip = HOTSPOTIP;
        // 自己
        String inputip = SmartphoneUtil.getLocalIpAddress();
        // A null or empty local address falls back to HOTSPOTIP, so a prefix can still be taken.
        if (inputip != null) {
            if(inputip.equals("")) {
                inputip = HOTSPOTIP;
            }
        } else {
            inputip = HOTSPOTIP;
        }
        ip = inputip.substring(0, inputip.lastIndexOf(".") + 1);
        List<String> webIps01 = new ArrayList<String>();
        List<String> webIps02 = new ArrayList<String>();
        List<String> webIps03 = new ArrayList<String>();
        List<String> webIps04 = new ArrayList<String>();
        List<String> webIps05 = new ArrayList<String>();
        List<String> webIps06 = new ArrayList<String>();
        List<String> webIps07 = new ArrayList<String>();
        List<String> webIps08 = new ArrayList<String>();
        List<String> webIps09 = new ArrayList<String>();
        List<String> webIps10 = new ArrayList<String>();
        List<String> webIps11 = new ArrayList<String>();
        List<String> webIps12 = new ArrayList<String>();
        List<String> webIps13 = new ArrayList<String>();
        List<String> webIps14 = new ArrayList<String>();
        List<String> webIps15 = new ArrayList<String>();
        // Candidates come in the order .1, .100, .101 up to .129; the device's own address is
        // skipped, giving 31 candidates, or 30 when it is one of them.
        for (int i = 1; i <= FIND_END; i++) {
            if (ip != null) {
                String webIp = ip + i;
                if (!inputip.equals(webIp)) {
                    // Each address goes to the first list still under FINDER_CAP. With own address
                    // .1, .100 to .127 fill lists 1 to 14 and list 15 gets .128 and .129. With an
                    // own address outside the set, .1 and .100 to .126 fill lists 1 to 14 and list
                    // 15 gets .127, .128 and .129.
                    if (webIps01.size() < FINDER_CAP) {
                        webIps01.add(webIp);
                    } else if (webIps02.size() < FINDER_CAP) {
                        webIps02.add(webIp);
                    } else if (webIps03.size() < FINDER_CAP) {
                        webIps03.add(webIp);
                    } else if (webIps04.size() < FINDER_CAP) {
                        webIps04.add(webIp);
                    } else if (webIps05.size() < FINDER_CAP) {
                        webIps05.add(webIp);
                    } else if (webIps06.size() < FINDER_CAP) {
                        webIps06.add(webIp);
                    } else if (webIps07.size() < FINDER_CAP) {
                        webIps07.add(webIp);
                    } else if (webIps08.size() < FINDER_CAP) {
                        webIps08.add(webIp);
                    } else if (webIps09.size() < FINDER_CAP) {
                        webIps09.add(webIp);
                    } else if (webIps10.size() < FINDER_CAP) {
                        webIps10.add(webIp);
                    } else if (webIps11.size() < FINDER_CAP) {
                        webIps11.add(webIp);
                    } else if (webIps12.size() < FINDER_CAP) {
                        webIps12.add(webIp);
                    } else if (webIps13.size() < FINDER_CAP) {
                        webIps13.add(webIp);
                    } else if (webIps14.size() < FINDER_CAP) {
                        webIps14.add(webIp);
                        // 剩下的給最後一條執行
                    }else if (webIps15.size() < 31) {
                        webIps15.add(webIp);
                    }
                }
            }
            // after .1, continue scanning from FIND_START
            if(i == 1){
                // Setting i to FIND_START - 1 lets the loop's i++ land on FIND_START, skipping .2
                // through .99.
                i = FIND_START -1 ;
            }
        }

        Log.e("110", "webIps01>>" + webIps01.size());
        Log.e("110", "webIps02>>" + webIps02.size());
        Log.e("110", "webIps03>>" + webIps03.size());
        Log.e("110", "webIps04>>" + webIps04.size());
        Log.e("110", "webIps05>>" + webIps05.size());
        Log.e("110", "webIps06>>" + webIps06.size());
        Log.e("110", "webIps07>>" + webIps07.size());
        Log.e("110", "webIps08>>" + webIps08.size());
        Log.e("110", "webIps09>>" + webIps09.size());
        Log.e("110", "webIps10>>" + webIps10.size());
        Log.e("110", "webIps11>>" + webIps11.size());
        Log.e("110", "webIps12>>" + webIps12.size());
        Log.e("110", "webIps13>>" + webIps13.size());
        Log.e("110", "webIps14>>" + webIps14.size());
        Log.e("110", "webIps15>>" + webIps15.size());

        // Each call starts its own thread at once, so up to fifteen probes run in parallel and
        // onStart returns without waiting for them.
        runThreadCallServer(webIps01);
        runThreadCallServer(webIps02);
        runThreadCallServer(webIps03);
        runThreadCallServer(webIps04);
        runThreadCallServer(webIps05);
        runThreadCallServer(webIps06);
        runThreadCallServer(webIps07);
        runThreadCallServer(webIps08);
        runThreadCallServer(webIps09);
        runThreadCallServer(webIps10);
        runThreadCallServer(webIps11);
        runThreadCallServer(webIps12);
        runThreadCallServer(webIps13);
        runThreadCallServer(webIps14);
        runThreadCallServer(webIps15);
    }

    private void runThreadCallServer(final List<String> webIps) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // An empty list ends the thread at once.
                if (webIps == null || webIps.size() == 0) {
                    return;
                }
                for (int i = 0; i < webIps.size(); i++) {
                    String webIp = webIps.get(i);
                    // Checked before each address: once isBreakThread is true, the remaining
                    // addresses are skipped, though the loop still runs to its end.
                    if (!isBreakThread) {
                        // Each probe gets the time taken just before its own call, not a start
                        // time shared by the whole scan.
                        long time = System.currentTimeMillis();
                        doInbackground(webIp,time);
                    }
                }
            }
        });
        thread.start();
    }

    public void doInbackground(final String webIp, final long time) {
        // Looks up the CameraService from the application on every call instead of keeping it.
        CameraService cameraService = getSmartphoneApplication()
                .getCameraService();
        // Each failure is printed and swallowed, so one unreachable address does not stop the
        // remaining probes in the same thread.
        try {
            cameraService.findCameraId2(webIp, time);
        } catch (ResponseException e) {
            e.printStackTrace();
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (InvalidNetworkException e) {
            e.printStackTrace();
        }
    }

    private SmartphoneApplication getSmartphoneApplication() {
        return (SmartphoneApplication) getApplication();
    }
}

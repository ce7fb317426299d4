package com.Dalritor.smartphone.activity.cameraList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.AppTestSupport.OPEN;
import static standin.host.AppTestSupport.PASSWORD;
import static standin.host.AppTestSupport.WPA2;
import static standin.host.AppTestSupport.acknowledge;
import static standin.host.AppTestSupport.app;
import static standin.host.AppTestSupport.closeLaunched;
import static standin.host.AppTestSupport.dialogWith;
import static standin.host.AppTestSupport.joined;
import static standin.host.AppTestSupport.launch;
import static standin.host.AppTestSupport.runFinderService;
import static standin.host.AppTestSupport.runUntil;
import static standin.host.AppTestSupport.ssid;
import static standin.host.AppTestSupport.started;
import static standin.host.AppTestSupport.startCamera;
import static standin.host.AppTestSupport.tapAccessPoint;
import static standin.host.AppTestSupport.typePassword;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.Dalritor.smartphone.Adapter.CameraAdapter;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.util.JSONSharedPreferences;

import java.net.InetAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.camera.CameraStandIn;
import standin.host.AppHost;
import standin.host.AppTestSupport.ExitTrapped;

/** The launcher's jobs, driven through its screens against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraCloudNScanListActivityTest {

    private final List<CameraStandIn> cameras = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        closeLaunched();
        for (CameraStandIn camera : cameras) {
            camera.stop();
        }
    }

    private CameraStandIn camera(String password) throws Exception {
        CameraStandIn camera = startCamera(password);
        cameras.add(camera);
        return camera;
    }

    private static List<String> listed(CameraCloudNScanListActivity activity) {
        ListView view = activity.findViewById(R.id.CameraAPList_ListView);
        List<String> ssids = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            ssids.add(AppHost.texts(view.getAdapter().getView(i, null, view)).get(0));
        }
        return ssids;
    }

    private static WifiConfiguration configured(String ssid) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (c.SSID.equals("\"" + ssid + "\"")) {
                return c;
            }
        }
        throw new AssertionError(ssid + " not configured");
    }

    @Test
    public void listsCameraAccessPointsAndRescans() throws Exception {
        CameraCloudNScanListActivity activity = launch(ssid(), OPEN, "HomeAP", WPA2).get();
        runUntil("camera listed", () -> listed(activity).size() == 1);
        assertEquals(List.of(ssid()), listed(activity));

        String second = AppHost.prefix(app()) + "SECOND";
        AppHost.setWifi(app(), "HomeAP", WPA2, second, OPEN, ssid(), OPEN);
        activity.findViewById(R.id.CameraNotFound_rescan).performClick();
        runUntil("rescan", () -> listed(activity).size() == 2);
        assertEquals(List.of(second, ssid()), listed(activity));
    }

    private static int passwordDialogsShowing() {
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.item_login_dialog_password_input) != null) {
                showing++;
            }
        }
        return showing;
    }

    @Test
    public void joinsOpenAccessPointAndLogsInWithTypedPassword() throws Exception {
        camera(PASSWORD);
        CameraCloudNScanListActivity activity = launch(ssid(), OPEN).get();
        tapAccessPoint(activity, 0);
        assertTrue(configured(ssid()).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        joined(ssid());
        typePassword("wrong");
        acknowledge(R.string.ID_IncorrectPassword);
        ShadowLooper.idleMainLooper();
        assertEquals(1, passwordDialogsShowing());
        typePassword(PASSWORD);
        assertEquals(PhoneMainActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(0, passwordDialogsShowing());
    }

    @Test
    public void joinsSecuredAccessPointAskingForWifiPasswordAgain() throws Exception {
        camera("wifipass1");
        CameraCloudNScanListActivity activity = launch(ssid(), WPA2).get();
        tapAccessPoint(activity, 0);
        typePassword("short");
        assertEquals(activity.getString(R.string.ID_PasswordLength8to63), ShadowToast.getTextOfLatestToast());
        typePassword("wrongpass");
        assertEquals("\"wrongpass\"", configured(ssid()).preSharedKey);

        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setSupplicantState(SupplicantState.DISCONNECTED);
        app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 1));
        acknowledge(R.string.ID_IncorrectPassword);
        typePassword("wifipass1");
        assertEquals("\"wifipass1\"", configured(ssid()).preSharedKey);
        shadowOf(wifi.getConnectionInfo()).setSupplicantState(SupplicantState.COMPLETED);
        joined(ssid());
        assertEquals(PhoneMainActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    private static void storePassword(String password) throws Exception {
        JSONArray stored = new JSONArray().put(new JSONObject().put("CameraID", "R40TEST").put("CameraName", ssid()).put("Password", password));
        JSONSharedPreferences.saveJSONArray(app(), "SMARTPHNOE_", "CLOUDCAMERA", stored);
    }

    @Test
    public void storedPasswordLogsInOnceTheOccupiedCameraIsFree() throws Exception {
        storePassword(PASSWORD);
        CameraStandIn camera = camera(PASSWORD);
        camera.setOccupied(true);
        CameraCloudNScanListActivity activity = launch(ssid(), OPEN).get();
        tapAccessPoint(activity, 0);
        joined(ssid());
        acknowledge(R.string.ID_CameraOccupied);
        runUntil("rescan", () -> listed(activity).size() == 1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        camera.setOccupied(false);
        tapAccessPoint(activity, 0);
        assertEquals(PhoneMainActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void refusedModelEndsTheApp() throws Exception {
        storePassword(PASSWORD);
        camera(PASSWORD).setModel("R30");
        CameraCloudNScanListActivity activity = launch(ssid(), OPEN).get();
        tapAccessPoint(activity, 0);
        joined(ssid());
        assertThrows(ExitTrapped.class, () -> acknowledge(R.string.ID_CannotConnectCamera));
        assertTrue(started(activity).hasCategory(Intent.CATEGORY_HOME));
    }

    /** A camera the finder may find: by its datagram, or (finder off, port 80) by the HTTP probe only. */
    private void finderCamera(String address, String id, boolean finder, int port) throws Exception {
        CameraStandIn camera = new CameraStandIn(InetAddress.getByName(address), AppHost.prefix(app()) + id, PASSWORD);
        camera.setFinder(finder);
        camera.setRtspPort(0);
        camera.start(port);
        cameras.add(camera);
    }

    @Test
    public void findsCamerasByDatagramAndByHttpProbe() throws Exception {
        CameraCloudNScanListActivity activity = launch(ssid(), OPEN).get();
        activity.findViewById(R.id.CameraNotFound_refresh).performClick();
        runUntil("finder service", () -> shadowOf(app()).peekNextStartedService() != null);
        runFinderService();
        runUntil("no camera found", () -> activity.findViewById(R.id.CameraNotFound_layout).isShown());

        camera(PASSWORD);
        finderCamera("127.0.0.101", "PROBED", false, 80);
        finderCamera("127.0.0.102", "ANNOUNCED", true, 0);
        finderCamera("127.0.0.106", "PROBEDTOO", false, 80);
        activity.findViewById(R.id.CameraNotFound_refresh).performClick();
        runUntil("finder service", () -> shadowOf(app()).peekNextStartedService() != null);
        long announcedOnce = System.currentTimeMillis() + 3000;
        runUntil("finder datagram", () -> System.currentTimeMillis() > announcedOnce);
        runFinderService();
        ListView list = activity.findViewById(R.id.CameraList_ListView);
        List<String> found = new ArrayList<>();
        runUntil("found cameras", () -> {
            for (Camera camera : ((CameraAdapter) list.getAdapter()).getCameraList()) {
                found.add(camera.getIp() + " " + camera.getName() + " " + camera.getMac());
            }
            return !found.isEmpty();
        });
        assertTrue(found.toString(), found.containsAll(List.of("127.0.0.101 " + AppHost.prefix(app()) + "PROBED 001B2C400065",
                "127.0.0.102 " + AppHost.prefix(app()) + "ANNOUNCED 001B2C400066", "127.0.0.106 " + AppHost.prefix(app()) + "PROBEDTOO 001B2C40006A")));
        runUntil("auto-login to the camera at the access point", () -> passwordDialogsShowing() == 1);
    }

    @Test
    public void backQuitsTheApp() throws Exception {
        CameraCloudNScanListActivity activity = launch(ssid(), OPEN).get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = dialogWith(R.id.item_message_dialog_ok);
        assertThrows(ExitTrapped.class, () -> ask.findViewById(R.id.item_message_dialog_ok).performClick());
        assertTrue(activity.isFinishing());
        assertTrue(started(activity).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void sixTapsOnTheVersionTurnDebugOn() throws Exception {
        CameraCloudNScanListActivity activity = launch(ssid(), OPEN).get();
        SmartphoneApplication application = (SmartphoneApplication) activity.getApplication();
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.opening_ver_num).performClick();
        }
        assertFalse(application.getIsDebug());
        activity.findViewById(R.id.opening_ver_num).performClick();
        assertTrue(application.getIsDebug());
        assertEquals("DEBUG- debug option is ON", ShadowToast.getTextOfLatestToast());
    }
}

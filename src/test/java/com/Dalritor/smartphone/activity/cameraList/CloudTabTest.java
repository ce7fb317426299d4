package com.Dalritor.smartphone.activity.cameraList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.AppTestSupport.OPEN;
import static standin.host.AppTestSupport.PASSWORD;
import static standin.host.AppTestSupport.app;
import static standin.host.AppTestSupport.closeLaunched;
import static standin.host.AppTestSupport.launch;
import static standin.host.AppTestSupport.runFor;
import static standin.host.AppTestSupport.runUntil;
import static standin.host.AppTestSupport.ssid;
import static standin.host.AppTestSupport.started;
import static standin.host.AppTestSupport.tasksDone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.preview.Preview8Activity;
import com.Dalritor.smartphone.activity.preview.PreviewATCCloudActivity;
import com.Dalritor.smartphone.activity.setup.AddCloudCameraActivity;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.google.zxing.integration.android.IntentIntegrator;
import com.melnodex.jalvotro.libraries.CameraComm;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.camera.CameraStandIn;
import standin.cloud.CloudServer;
import standin.ffmpeg.ShadowCecFFMPEG;
import standin.host.AppHost;

/** The launcher's Cloud tab: cloud cameras listed, connected to, added and deleted, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudTabTest {

    private static final String ONLINE = "CLOUD001";
    private static final String OFFLINE = "CLOUD002";

    private final String server = System.getProperty("smartphone.cloud.server", "127.0.0.1");
    private CloudServer cloud;
    private CameraStandIn camera;

    @Before
    public void setUp() throws Exception {
        String prefix = AppHost.prefix(app());
        camera = new CameraStandIn(InetAddress.getByName(Constants.CAMERA_AP_IP), prefix + ONLINE, PASSWORD);
        camera.setRtspPort(0);
        camera.start(0);
        String address = Constants.CAMERA_AP_IP + ":";
        cloud = new CloudServer("xmpp-server1");
        cloud.addCamera(prefix + ONLINE, true, address + camera.getPort(), address + camera.getRtspPort());
        cloud.addCamera(prefix + OFFLINE, false, null, null);
        System.setProperty("smartphone.cloud.server", "127.0.0.1:" + cloud.start(8120));
    }

    @After
    public void tearDown() throws Exception {
        closeLaunched();
        CameraComm comm = ((SmartphoneApplication) app()).getCameraComm();
        if (comm != null) {
            comm.ForceRelease();
        }
        cloud.stop();
        camera.stop();
        System.setProperty("smartphone.cloud.server", server);
    }

    private static void save(String... ids) throws Exception {
        JSONArray saved = new JSONArray();
        for (String id : ids) {
            saved.put(new JSONObject().put("CameraID", id).put("CameraName", AppHost.prefix(app()) + id).put("Password", PASSWORD));
        }
        JSONSharedPreferences.saveJSONArray(app(), "SMARTPHNOE_", "CLOUDCAMERA", saved);
    }

    private static List<String> saved() throws Exception {
        JSONArray saved = JSONSharedPreferences.loadJSONArray(app(), "SMARTPHNOE_", "CLOUDCAMERA");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < saved.length(); i++) {
            ids.add(saved.getJSONObject(i).getString("CameraID"));
        }
        return ids;
    }

    /** The Cloud tab's rows: name and state of each (none while the refresh thread refills them). */
    private static List<String> rows(CameraCloudNScanListActivity activity) {
        ListView view = activity.findViewById(R.id.CameraCloudList_ListView);
        List<String> rows = new ArrayList<>();
        try {
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                List<String> texts = AppHost.texts(view.getAdapter().getView(i, null, view));
                rows.add(texts.get(0) + " " + texts.get(1));
            }
        } catch (IndexOutOfBoundsException refilling) {
            rows.clear();
        }
        return rows;
    }

    private static String row(String id, String state) {
        return AppHost.prefix(app()) + id + " " + state;
    }

    /** The launcher with its Cloud tab chosen, once the tab lists these rows. */
    private static ActivityController<CameraCloudNScanListActivity> cloudTab(String... rows) throws Exception {
        ActivityController<CameraCloudNScanListActivity> list = launch(ssid(), OPEN);
        list.get().findViewById(R.id.btnCloud).performClick();
        runUntil("cloud list " + List.of(rows), () -> rows(list.get()).equals(List.of(rows)));
        return list;
    }

    private static void tap(CameraCloudNScanListActivity activity, int position) {
        ListView view = activity.findViewById(R.id.CameraCloudList_ListView);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void listsSavedCamerasOnlineFirst() throws Exception {
        save(OFFLINE, ONLINE);
        cloudTab(row(ONLINE, "Online"), row(OFFLINE, "Offline"));
    }

    @Test
    public void connectsToOnlineCameraAndPreviewsItThroughTheTunnels() throws Exception {
        save(ONLINE);
        ActivityController<CameraCloudNScanListActivity> list = cloudTab(row(ONLINE, "Online"));
        tap(list.get(), 0);
        Intent preview = started(list.get());
        assertEquals(PreviewATCCloudActivity.class.getName(), preview.getComponent().getClassName());
        list.pause().stop();

        ActivityController<PreviewATCCloudActivity> host = Robolectric.buildActivity(PreviewATCCloudActivity.class, preview).setup();
        assertTrue(host.get().getLocalActivityManager().getCurrentActivity() instanceof Preview8Activity);
        runUntil("picture through the RTSP tunnel", () -> ShadowCecFFMPEG.getLastFrame() != null);
        tasksDone();
        host.pause().stop().destroy();
    }

    @Test
    public void offlineCameraIsReportedOnTap() throws Exception {
        save(OFFLINE);
        ActivityController<CameraCloudNScanListActivity> list = cloudTab(row(OFFLINE, "Offline"));
        tap(list.get(), 0);
        assertEquals(app().getString(R.string.ID_CameraOffline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCloudPasswordLeavesTheStateUnknown() throws Exception {
        save(ONLINE);
        cloud.setPassword("V" + AppHost.prefix(app()) + ONLINE, "wrong");
        ActivityController<CameraCloudNScanListActivity> list = cloudTab(row(ONLINE, "Unknown"));
        assertFalse(list.get().findViewById(R.id.Cannot_access_Internet).isShown());
        tap(list.get(), 0);
        assertEquals(app().getString(R.string.ID_MobileLostInternet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsTypedIdFirstAndListsIt() throws Exception {
        save(ONLINE);
        ActivityController<CameraCloudNScanListActivity> list = cloudTab(row(ONLINE, "Online"));
        list.get().findViewById(R.id.CameraNotFound_add_cloud).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list.get()).getNextStartedActivityForResult();
        list.pause();
        AddCloudCameraActivity activity = Robolectric.buildActivity(AddCloudCameraActivity.class, add.intent).setup().get();
        ((EditText) activity.findViewById(R.id.settings_account_edittext_uid)).setText(OFFLINE.toLowerCase());
        activity.findViewById(R.id.settings_cam_save_to_mobile).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of(OFFLINE, ONLINE), saved());

        shadowOf(list.get()).receiveResult(add.intent, Activity.RESULT_OK, null);
        list.resume();
        runUntil("added camera listed", () -> rows(list.get()).equals(List.of(row(ONLINE, "Online"), row(OFFLINE, "Offline"))));
        assertTrue(list.get().findViewById(R.id.CameraCloudList_ListView).isShown());
    }

    @Test
    public void scannedQrCodeFillsTheId() throws Exception {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        AddCloudCameraActivity activity = Robolectric.buildActivity(AddCloudCameraActivity.class).setup().get();
        activity.findViewById(R.id.btn_qr_code).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", ONLINE).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals(ONLINE, ((TextView) activity.findViewById(R.id.settings_account_edittext_uid)).getText().toString());
        activity.findViewById(R.id.settings_cam_save_to_mobile).performClick();
        assertEquals(List.of(ONLINE), saved());
    }

    @Test
    public void deletesCameraAfterAsking() throws Exception {
        save(OFFLINE, ONLINE);
        ActivityController<CameraCloudNScanListActivity> list = cloudTab(row(ONLINE, "Online"), row(OFFLINE, "Offline"));
        // as a user's tap comes: after the list's login check has seen the login (it looks once a second)
        runFor(1500);
        ListView view = list.get().findViewById(R.id.CameraCloudList_ListView);
        view.getAdapter().getView(1, null, view).findViewById(R.id.ItemRowCloudCamera_Edit).performClick();
        runUntil("question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.ID_AskDeleteCamera), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("camera deleted", () -> rows(list.get()).equals(List.of(row(ONLINE, "Online"))));
        assertEquals(List.of(ONLINE), saved());
    }
}

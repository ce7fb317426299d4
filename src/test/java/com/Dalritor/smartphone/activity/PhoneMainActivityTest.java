package com.Dalritor.smartphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.host.AppTestSupport.PASSWORD;
import static standin.host.AppTestSupport.loginToTabHost;
import static standin.host.AppTestSupport.runFor;
import static standin.host.AppTestSupport.runUntil;
import static standin.host.AppTestSupport.startCamera;
import static standin.host.AppTestSupport.started;
import static standin.host.AppTestSupport.tasksDone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.activity.album.AlbumActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.activity.preview.Preview8Activity;
import com.Dalritor.smartphone.activity.setup.SetupAllActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.camera.CameraStandIn;

/** The tab host after login: its tabs and the way back to the camera list. */
@RunWith(RobolectricTestRunner.class)
public class PhoneMainActivityTest {

    private CameraStandIn camera;
    private ActivityController<PhoneMainActivity> tabHost;

    @Before
    public void setUp() throws Exception {
        camera = startCamera(PASSWORD);
    }

    @After
    public void tearDown() throws Exception {
        tasksDone();
        tabHost.pause().stop().destroy();
        camera.stop();
    }

    private static Activity tab(PhoneMainActivity host) {
        return host.getLocalActivityManager().getCurrentActivity();
    }

    /** Taps the tab until the host shows it: each tab takes changes only a while after it started. */
    private static void switchTo(PhoneMainActivity host, int tabId, Class<? extends Activity> page) {
        runUntil(page.getSimpleName(), () -> {
            if (!page.isInstance(tab(host))) {
                host.findViewById(tabId).performClick();
                runFor(200);
            }
            return page.isInstance(tab(host));
        });
    }

    @Test
    public void changesTabsButNotWhileRecording() throws Exception {
        PhoneMainActivity host = (tabHost = loginToTabHost()).get();
        assertTrue(tab(host) instanceof Preview8Activity);
        runFor(6000);
        View record = tab(host).findViewById(R.id.PagePreview_CameraRecordButton);
        record.performClick();
        runUntil("recording", () -> camera.isRecording() && record.isEnabled());
        host.findViewById(R.id.SmarkPhone_AlbumTab).performClick();
        runFor(1000);
        assertTrue(tab(host) instanceof Preview8Activity);

        record.performClick();
        runUntil("stopped", () -> !camera.isRecording() && record.isEnabled());
        switchTo(host, R.id.SmarkPhone_AlbumTab, AlbumActivity.class);
        switchTo(host, R.id.SmarkPhone_setUpTab, SetupAllActivity.class);
        switchTo(host, R.id.SmarkPhone_ViewTab, Preview8Activity.class);
    }

    @Test
    public void homeLogsOutToTheCameraList() throws Exception {
        PhoneMainActivity host = (tabHost = loginToTabHost()).get();
        host.getLeftButton().performClick();
        Intent list = started(host);
        assertEquals(CameraCloudNScanListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(host.isFinishing());
    }
}

package com.Dalritor.smartphone.activity.preview;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.camera.CameraStandIn;
import standin.ffmpeg.ShadowCecFFMPEG;
import standin.host.AppTestSupport;

/**
 * The View tab after login: the camera stand-in streams to Preview8Activity, hosted by
 * PhoneMainActivity, until its picture shows and its controls are enabled.
 */
public abstract class PreviewScreen {

    static final long MIB = 1024 * 1024;

    protected CameraStandIn camera;
    protected ActivityController<PhoneMainActivity> host;
    protected Preview8Activity preview;

    @Before
    public void logIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freeStorage(500 * MIB);
        camera = AppTestSupport.startCamera(AppTestSupport.PASSWORD);
        host = AppTestSupport.loginToTabHost();
        preview = (Preview8Activity) host.get().getLocalActivityManager().getCurrentActivity();
        AppTestSupport.runUntil("live picture", () -> ShadowCecFFMPEG.getLastFrame() != null
                && view(R.id.PagePreview_CameraButton).isEnabled());
    }

    @After
    public void logOut() throws Exception {
        AppTestSupport.tasksDone();
        host.pause().stop();
        camera.stop();
    }

    /** The quad view the View tab's quad view button opens; the tab host leaves the screen. */
    ActivityController<PreviewQuadviewActivity> openQuadView() {
        click(R.id.PagePreview_ScreenButton);
        Intent quad = AppTestSupport.started(preview);
        assertEquals(PreviewQuadviewActivity.class.getName(), quad.getComponent().getClassName());
        host.pause().stop();
        // The preview's snapshot task ends its last fetch on the camera service's socket, which
        // the quad view's first fetch opens again.
        Object service = ((SmartphoneApplication) AppTestSupport.app()).getCameraService();
        AppTestSupport.runUntil("preview snapshots ended", () -> ReflectionHelpers.getField(service, "sendChannel") == null);
        return Robolectric.buildActivity(PreviewQuadviewActivity.class, quad).setup();
    }

    /** The tab host the quad view starts on its way back to the single view, until its live picture shows. */
    void backFrom(ActivityController<PreviewQuadviewActivity> quad) {
        Intent back = AppTestSupport.started(quad.get());
        assertEquals(PhoneMainActivity.class.getName(), back.getComponent().getClassName());
        quad.pause().stop();
        ShadowCecFFMPEG.reset();
        host = Robolectric.buildActivity(PhoneMainActivity.class, back).setup();
        preview = (Preview8Activity) host.get().getLocalActivityManager().getCurrentActivity();
        AppTestSupport.runUntil("live picture", () -> ShadowCecFFMPEG.getLastFrame() != null);
    }

    static void freeStorage(long bytes) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (1000 * MIB / 4096), (int) (bytes / 4096),
                (int) (bytes / 4096));
    }

    View view(int id) {
        return preview.findViewById(id);
    }

    void click(int id) {
        AppTestSupport.runUntil("enabled control", () -> view(id).isEnabled());
        view(id).performClick();
    }

    /** A field of the status of the app's current camera, asked with the app's session. */
    String cameraStatus(String field) {
        SmartphoneApplication app = (SmartphoneApplication) AppTestSupport.app();
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://" + app.getCamera().getIp() + "/CGI/CameraStatus").openConnection();
            http.setRequestProperty("Cookie", "Session=" + app.getSessionKey());
            try (InputStream in = http.getInputStream()) {
                Matcher m = Pattern.compile("<" + field + ">([^<]*)<").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return m.find() ? m.group(1) : null;
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    void untilCamera(String field, String value) {
        AppTestSupport.runUntil(field + " " + value, () -> value.equals(cameraStatus(field)));
    }

    /** Waits for a decoded frame whose pixel at (x, y) is near the colour. */
    static Bitmap frameWith(int x, int y, int colour) {
        Bitmap[] frame = new Bitmap[1];
        AppTestSupport.runUntil(String.format("frame with %06X at %d,%d", colour, x, y), () -> {
            frame[0] = ShadowCecFFMPEG.getLastFrame();
            return frame[0] != null && near(colour, frame[0].getPixel(x, y));
        });
        return frame[0];
    }

    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }
}

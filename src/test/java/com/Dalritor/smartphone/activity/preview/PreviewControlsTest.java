package com.Dalritor.smartphone.activity.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.host.AppTestSupport;

/**
 * The View tab's controls against the camera stand-in: photo to the phone, recording and loop
 * recording on the camera, zoom, mute, talk through the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewControlsTest extends PreviewScreen {

    private float zoom() {
        return Float.parseFloat(cameraStatus("DigitalZoom"));
    }

    @Test
    public void photoIsSavedToThePhoneUnlessStorageIsShort() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/" + preview.getString(R.string.mediafolder_label));
        freeStorage(10 * MIB);
        click(R.id.PagePreview_CameraButton);
        assertEquals(preview.getString(R.string.ID_NotEnoughStorage), ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists() && folder.list().length > 0);

        freeStorage(500 * MIB);
        click(R.id.PagePreview_CameraButton);
        AppTestSupport.runUntil("photo saved", () -> ShadowToast.getTextOfLatestToast().startsWith(preview.getString(R.string.ID_FileSaveOK)));
        File[] photos = folder.listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        try (InputStream in = new FileInputStream(photos[0])) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void recordingOnTheCameraStartsAndStops() {
        TextView status = (TextView) view(R.id.PagePreview_BarRecorder_Time);
        AppTestSupport.runUntil("car camera's clock", () -> status.getText().toString().startsWith(cameraStatus("RTCDate") + " "));
        assertTrue(status.getText().toString().matches(".* \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(R.drawable.ico_car_mode, shadowOf(((ImageView) view(R.id.PagePreview_BarMode)).getDrawable()).getCreatedFromResId());
        click(R.id.PagePreview_CameraRecordButton);
        untilCamera("Recording", "1");
        click(R.id.PagePreview_CameraRecordButton);
        untilCamera("Recording", "0");
    }

    @Test
    public void loopRecordingStartsAndStops() {
        click(R.id.PagePreview_RecButton);
        untilCamera("Loop", "1");
        assertEquals("1", cameraStatus("Recording"));
        click(R.id.PagePreview_RecButton);
        untilCamera("Recording", "0");
    }

    @Test
    public void zoomButtonsStepAndLongPressRepeatsUntilRelease() {
        AppTestSupport.runUntil("zoom label hidden at 1.0x", () -> view(R.id.PagePreview_ZoomLayout).getVisibility() == View.GONE);
        assertTrue(view(R.id.PagePreview_Zoom_TButton).isShown());
        click(R.id.PagePreview_Zoom_TButton);
        untilCamera("DigitalZoom", "2.0");
        click(R.id.PagePreview_Zoom_WButton);
        untilCamera("DigitalZoom", "1.0");

        View zoomIn = view(R.id.PagePreview_Zoom_TButton);
        AppTestSupport.runUntil("zoom in enabled", zoomIn::isEnabled);
        long down = SystemClock.uptimeMillis();
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppTestSupport.runUntil("repeated zoom in", () -> zoom() >= 3f);
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        AppTestSupport.runFor(1000);
        float released = zoom();
        AppTestSupport.runFor(1500);
        assertEquals(released, zoom(), 0f);
        assertTrue(released < 10f);
    }

    @Test
    public void muteSilencesThePreview() {
        SmartphoneApplication app = (SmartphoneApplication) preview.getApplication();
        assertFalse(app.getMuteStatus());
        click(R.id.PagePreview_MuteButton_r40);
        assertTrue(app.getMuteStatus());
        click(R.id.PagePreview_MuteButton_r40);
        assertFalse(app.getMuteStatus());
    }

    @Test
    public void talkPostsPhoneAudioToTheCamera() {
        click(R.id.PagePreview_AudioButton);
        untilCamera("Audio", "1");
        AppTestSupport.runUntil("audio posted", () -> camera.getMobileAudioBytes() > 10000);
        click(R.id.PagePreview_AudioButton);
        untilCamera("Audio", "0");
        AppTestSupport.runFor(1000);
        long posted = camera.getMobileAudioBytes();
        AppTestSupport.runFor(1000);
        assertEquals(posted, camera.getMobileAudioBytes());
    }
}

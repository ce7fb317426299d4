package com.Dalritor.smartphone.activity.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;

import java.io.File;
import java.util.Arrays;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ffmpeg.ShadowCecFFMPEG;
import standin.host.AppTestSupport;

/**
 * What the View tab shows of the camera's stream: the live picture, flipped by the camera, zoomed
 * with two fingers, recorded to the phone, switched to the quad view's snapshots and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewPictureTest extends PreviewScreen {

    static final int RED = 0xE02020;
    static final int YELLOW = 0xE0E020;

    @Test
    public void livePreviewShowsTheCameraPicture() {
        Bitmap frame = frameWith(100, 100, RED);
        assertEquals(848, frame.getWidth());
        assertEquals(View.INVISIBLE, view(R.id.PagePreview_CamerLoadingProgressBar).getVisibility());
        AppTestSupport.runUntil("next frame", () -> ShadowCecFFMPEG.getLastFrame() != frame);
        int[] a = new int[848];
        int[] b = new int[848];
        frame.getPixels(a, 0, 848, 0, 240, 848, 1);
        ShadowCecFFMPEG.getLastFrame().getPixels(b, 0, 848, 0, 240, 848, 1);
        assertNotEquals("the frame number changes", Arrays.toString(a), Arrays.toString(b));
    }

    @Test
    public void flipTurnsTheCameraPicture() throws Exception {
        frameWith(100, 100, RED);
        click(R.id.PagePreview_ReversionButton);
        frameWith(100, 100, YELLOW);
        assertEquals("1", cameraStatus("Inverter"));
        click(R.id.PagePreview_ReversionButton);
        frameWith(100, 100, RED);
    }

    @Test
    public void pinchZoomsThePicture() {
        frameWith(100, 215, RED);
        View surface = view(R.id.PagePreview_CamerSurfaceView);
        float x = surface.getWidth() / 2f;
        float y = surface.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x - 20));
        surface.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 20, x + 20));
        surface.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x - 20, x + 20));
        surface.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x - 40, x + 40));
        surface.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 40, x + 40));
        surface.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x - 40));
        // twice as large around the middle: the frame number strip reaches y 215
        Bitmap zoomed = frameWith(100, 215, 0x000000);
        assertTrue(near(RED, zoomed.getPixel(100, 100)));
    }

    private static MotionEvent touch(long down, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void recordToPhoneWritesAnMp4OfTheStream() throws Exception {
        SmartphoneApplication app = (SmartphoneApplication) preview.getApplication();
        click(R.id.PagePreview_RecordSave2MobileButton);
        File file = new File(app.getVideo2PhoneFilePathName());
        AppTestSupport.runUntil("frames recorded", () -> file.length() > 100000);
        click(R.id.PagePreview_RecordSave2MobileButton);
        AppTestSupport.runUntil("recording closed", () -> {
            try {
                return MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file)).getVideoTracks().size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        DemuxerTrack video = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file)).getVideoTracks().get(0);
        assertTrue(video.getMeta().getTotalFrames() > 5);
        assertEquals(848, video.getMeta().getVideoCodecMeta().getSize().getWidth());
    }

    @Test
    public void streamSwitchesToSnapshotsAndBack() throws Exception {
        ActivityController<PreviewQuadviewActivity> quadView = openQuadView();
        untilCamera("RemoteStreamMode", "HTTP_JPEG_WQVGA");
        ImageView snapshot = quadView.get().findViewById(R.id.PagePreview_CamerView2in1_1);
        AppTestSupport.runUntil("snapshot", () -> snapshot.getDrawable() != null);
        Drawable first = snapshot.getDrawable();
        AppTestSupport.runUntil("next snapshot", () -> snapshot.getDrawable() != first);
        quadView.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        backFrom(quadView);
        untilCamera("RemoteStreamMode", "RTP_H264_WVGA");
    }
}

package com.Dalritor.smartphone.activity.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.camera.CameraStandIn;
import standin.host.AppHost;
import standin.host.AppTestSupport;

/**
 * The quad view against several camera stand-ins: the first camera scans for the others' access
 * points, sends each one the user adds to station mode, and the app finds, logs in to and shows
 * it; then the views are recorded to the phone, one is opened in the single view, or all are
 * dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewQuadviewTest extends PreviewScreen {

    private static final int[] VIEWS_2IN1 = {R.id.PagePreview_CamerView2in1_1, R.id.PagePreview_CamerView2in1_2};
    private static final int[] VIEWS_4IN1 = {R.id.PagePreview_CamerView4in1_1, R.id.PagePreview_CamerView4in1_2,
        R.id.PagePreview_CamerView4in1_3, R.id.PagePreview_CamerView4in1_4};

    private final List<CameraStandIn> others = new ArrayList<>();
    private ActivityController<PreviewQuadviewActivity> quad;

    @After
    public void stopOthers() throws Exception {
        if (quad != null) {
            quad.pause().stop();
        }
        for (CameraStandIn other : others) {
            if (other.isRunning()) {
                other.stop();
            }
        }
    }

    /** The quad view with the first camera and as many more as given, each added as the app offers it. */
    private PreviewQuadviewActivity quadViewWith(int more) throws Exception {
        openWithInRange(more);
        for (CameraStandIn other : others) {
            add(other);
        }
        return streaming(more + 1);
    }

    /** Opens the quad view with as many cameras in range of the first one, on 127.0.0.111 and up. */
    private void openWithInRange(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            CameraStandIn other = new CameraStandIn(InetAddress.getByName("127.0.0." + (111 + i)),
                    AppHost.prefix(AppTestSupport.app()) + "QUAD" + (i + 2), AppTestSupport.PASSWORD);
            others.add(other);
            camera.addInRange(other);
        }
        quad = openQuadView();
    }

    /** Accepts the camera the quad view offers and joins it. */
    private void add(CameraStandIn other) {
        AppTestSupport.dialogWith(R.id.item_message_dialog_ok).findViewById(R.id.item_message_dialog_ok).performClick();
        join(other, AppTestSupport.PASSWORD);
    }

    /** Types the password of the offered camera's access point and runs the finder until the app has logged in to it. */
    private void join(CameraStandIn other, String password) {
        AppTestSupport.typePassword(password);
        AppTestSupport.runUntil("login to the added camera", () -> {
            AppTestSupport.runFinderService();
            return other.isLoggedIn();
        });
    }

    /** Waits until each of the first views shows a picture and then the next snapshot. */
    private PreviewQuadviewActivity streaming(int cameras) {
        int[] views = cameras <= 2 ? VIEWS_2IN1 : VIEWS_4IN1;
        for (int i = 0; i < cameras; i++) {
            int view = views[i];
            AppTestSupport.runUntil("view " + (i + 1), () -> image(view) != null);
            Drawable first = image(view);
            AppTestSupport.runUntil("next snapshot in view " + (i + 1), () -> image(view) != first);
        }
        return quad.get();
    }

    private Drawable image(int view) {
        return ((ImageView) quad.get().findViewById(view)).getDrawable();
    }

    @Test
    public void secondCameraJoinsAfterAWrongPasswordAndBothViewsShow() throws Exception {
        openWithInRange(1);
        AppTestSupport.dialogWith(R.id.item_message_dialog_ok).findViewById(R.id.item_message_dialog_ok).performClick();
        AppTestSupport.typePassword("4321");
        AppTestSupport.acknowledge(R.string.ID_IncorrectPassword);
        assertFalse(others.get(0).isRunning());
        join(others.get(0), AppTestSupport.PASSWORD);
        streaming(2);
        assertTrue(camera.isLoggedIn());
        assertEquals("HTTP_JPEG_WQVGA", cameraStatus("RemoteStreamMode"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fourViewsShowAndAreRecordedToThePhoneAsOneMp4() throws Exception {
        PreviewQuadviewActivity view = quadViewWith(3);
        View cells = view.findViewById(R.id.PagePreview_CamerView4in1Layout);
        for (int i = 0; i < 4; i++) {
            String name = "view " + (i + 1);
            ImageView cell = view.findViewById(VIEWS_4IN1[i]);
            assertEquals(name, cells.getWidth() / 2f, cell.getWidth(), 5);
            assertEquals(name, cells.getHeight() / 2f, cell.getHeight(), 5);
            Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
            assertEquals(name, cell.getWidth(), shown.getWidth());
            String ip = i == 0 ? Constants.CAMERA_AP_IP : "127.0.0." + (110 + i);
            assertEquals(name, topGreen(ImageIO.read(new URL("http://" + ip + "/mjpeg/amba.jpg"))),
                    Color.green(shown.getPixel(shown.getWidth() / 2, 1)), 31);
        }
        view.findViewById(R.id.PagePreview_quadview_save_2in1).performClick();
        File file = new File(((SmartphoneApplication) view.getApplication()).getVideo2Phone4in1FilePathName());
        AppTestSupport.runUntil("frames recorded", () -> file.length() > 100000);
        AppTestSupport.runFor(1000);
        view.findViewById(R.id.PagePreview_quadview_save_2in1).performClick();
        DemuxerTrack video = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file)).getVideoTracks().get(0);
        int frames = video.getMeta().getTotalFrames();
        assertTrue(frames > 5);
        assertEquals(2 * 432, video.getMeta().getVideoCodecMeta().getSize().getWidth());
        Picture grid = FrameGrab.createFrameGrab(NIOUtils.readableChannel(file)).seekToFramePrecise(frames - 1).getNativeFrame();
        for (int i = 0; i < 4; i++) {
            assertTrue("view " + (i + 1), lumaRange(grid, i % 2 * 432, i / 2 * 240) > 100);
        }
    }

    @Test
    public void tappedViewOpensThatCameraInTheSingleView() throws Exception {
        quadViewWith(1).findViewById(R.id.PagePreview_CamerView2in1Layout_2).performClick();
        backFrom(quad);
        quad = null;
        assertEquals("127.0.0.111", ((SmartphoneApplication) preview.getApplication()).getCamera().getIp());
        untilCamera("RemoteStreamMode", "RTP_H264_WVGA");
    }

    @Test
    public void homeDropsTheCamerasAndReturnsToTheList() throws Exception {
        PreviewQuadviewActivity view = quadViewWith(1);
        view.findViewById(R.id.view_cam_return).performClick();
        Intent list = AppTestSupport.started(view);
        assertEquals(CameraCloudNScanListActivity.class.getName(), list.getComponent().getClassName());
        assertFalse(camera.isLoggedIn());
        assertFalse(others.get(0).isLoggedIn());
        assertFalse(others.get(0).isRunning());
    }

    /** The green at the top middle, where each camera's snapshots have a level of their own. */
    private static int topGreen(BufferedImage picture) {
        return picture.getRGB(picture.getWidth() / 2, 1) >> 8 & 0xff;
    }

    /** How far the brightness spreads in the 432x240 cell at (x0, y0): a camera's picture spreads, an empty cell is flat. */
    private static int lumaRange(Picture picture, int x0, int y0) {
        byte[] luma = picture.getPlaneData(0);
        int min = 255;
        int max = 0;
        for (int y = y0 + 8; y < y0 + 232; y += 4) {
            for (int x = x0 + 8; x < x0 + 424; x += 4) {
                int v = luma[y * picture.getPlaneWidth(0) + x] + 128;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        return max - min;
    }
}

package com.Dalritor.smartphone.rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.camera.CameraStandIn;
import standin.ffmpeg.ShadowCecFFMPEG;

/**
 * The live stream as the preview joins it, without a screen: RTSPClient from the camera service
 * against the camera stand-in, each RTP packet into ItemCamerView, whose play thread decodes the
 * access units through CecFFMPEG.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamPathTest {

    private CameraStandIn standIn;
    private CameraService service;
    private final List<Integer> videoEvents = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIn = new CameraStandIn(InetAddress.getByName("127.0.0.101"), "R40STREAM", "1234");
        standIn.setRtspPort(0);
        standIn.start(0);
        SmartphoneApplication application = (SmartphoneApplication) RuntimeEnvironment.getApplication();
        application.setCurrentMode("DIRECT");
        service = application.getCameraService();
        Camera camera = new Camera();
        camera.setIp("127.0.0.101");
        camera.setPort(String.valueOf(standIn.getPort()));
        camera.setRtspPort(String.valueOf(standIn.getRtspPort()));
        application.setSessionKey(service.loginCamera(camera, "1234", true).getSession());

        CecFFMPEG codec = new CecFFMPEG();
        codec.CFFMPEGInitial(848, 480, 2, 48000);
        codec.setOnFFMPEGListener(new CecFFMPEGListener() {
            @Override
            public void onFFMPEGVideo(int id, byte[] data, int length, int width, int height) {
                videoEvents.add(id);
            }

            @Override
            public void onFFMPEGAudio(byte[] data, int length) {
            }
        });
        application.setStreamingBitmapArray(new Bitmap[] {Bitmap.createBitmap(848, 480, Bitmap.Config.ARGB_8888)});
        ItemCamerView view = new ItemCamerView(new ImageView(application), application, 848, 480, codec);
        service.startStreaming(false);
        service.setOnRTPReceiverDataListener(new RTSPClient.OnRTPReceiveDataListener() {
            @Override
            public void onRTPReceiveData(DatagramPacket rtp) {
                view.setDatagramPacket(rtp);
            }

            @Override
            public void onRTPReceiveData2(byte[] buf, long len) {
            }

            @Override
            public void onRTPReceiveData3(RTPPacket rtpPkt) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        service.stopStreaming();
        service.closeRTSPSocket();
        standIn.stop();
    }

    private Bitmap nextFrame(Bitmap after) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Bitmap frame = ShadowCecFFMPEG.getLastFrame();
            if (frame != null && frame != after && videoEvents.contains(CecFFMPEG.ID_DECODE_OK)) {
                return frame;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no decoded frame, events " + videoEvents);
    }

    private static void assertColour(int expected, int actual) {
        assertTrue(String.format("expected %06X, was %06X", expected, actual & 0xFFFFFF),
                Math.abs(Color.red(expected) - Color.red(actual)) < 24
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void decodedFramesShowTheCameraPicture() throws Exception {
        Bitmap first = nextFrame(null);
        assertEquals(848, first.getWidth());
        assertColour(0xE02020, first.getPixel(100, 100));
        assertColour(0x20C020, first.getPixel(748, 100));
        assertColour(0x2020E0, first.getPixel(100, 380));
        assertColour(0xE0E020, first.getPixel(748, 380));

        Bitmap second = nextFrame(first);
        assertNotNull(second);
        int[] a = new int[848];
        int[] b = new int[848];
        first.getPixels(a, 0, 848, 0, 240, 848, 1);
        second.getPixels(b, 0, 848, 0, 240, 848, 1);
        assertNotEquals("frame number strip unchanged", java.util.Arrays.toString(a), java.util.Arrays.toString(b));
    }

    @Test
    public void closingTheStreamReleasesItsRtpPort() throws Exception {
        nextFrame(null);
        RTSPClient client = ((SmartphoneApplication) RuntimeEnvironment.getApplication()).getRtspClientObject();
        service.stopStreaming();
        service.closeRTSPSocket();
        int rtpPort = ReflectionHelpers.getField(client, "rtpPort");
        // The receive thread leaves its blocked receive only after the close, and the port is
        // free once it has.
        for (int i = 0; ; i++) {
            try {
                new DatagramSocket(rtpPort).close();
                return;
            } catch (BindException stillBound) {
                if (i == 40) {
                    throw stillBound;
                }
                Thread.sleep(50);
            }
        }
    }
}

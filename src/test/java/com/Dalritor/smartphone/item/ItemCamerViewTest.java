package com.Dalritor.smartphone.item;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.Dalritor.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.util.CecFFMPEG;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How ItemCamerView turns the RTP packets of the UDP stream into access units.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemCamerViewTest {

    private final List<Integer> events = new ArrayList<>();

    private ItemCamerView view() {
        SmartphoneApplication application = (SmartphoneApplication) RuntimeEnvironment.getApplication();
        application.setSPSBase64String("J01AFZpkDY/YCIAAAfSAAHUwcgABLeAAJbhXeXGQAAlvAAEtwrvLh3CIRQyAAAAA");
        application.setPPSBase64String("KO48gA==");
        application.setaacConfigBase64String("1190");
        application.setStreamingBitmapArray(new Bitmap[0]);
        CecFFMPEG codec = new CecFFMPEG() {
            @Override
            public void onFFMPEGVideo(int type, byte[] data, int length, int width, int height) {
                events.add(type);
            }
        };
        return new ItemCamerView(new ImageView(application), application, 848, 480, codec);
    }

    /** One RTP packet (PT 96) holding a single NAL unit with the given header byte. */
    private static DatagramPacket packet(int seq, int timestamp, int nalHeader) {
        byte[] b = {(byte) 0x80, 96, (byte) (seq >> 8), (byte) seq, (byte) (timestamp >> 24), (byte) (timestamp >> 16),
            (byte) (timestamp >> 8), (byte) timestamp,
            0, 0, 0, 1, (byte) nalHeader, 1, 2, 3, 4, 5, 6, 7};
        return new DatagramPacket(b, b.length);
    }

    private int used() {
        int n = 0;
        for (int e : events) {
            n += e == CecFFMPEG.ID_COUNT_USED_FRAME ? 1 : 0;
        }
        return n;
    }

    @Test
    public void sequenceNumbersPast32767AreNotLosses() {
        ItemCamerView view = view();
        view.setDatagramPacket(packet(0, 3000, 0x27));
        view.setDatagramPacket(packet(1, 6000, 0x21));
        view.setDatagramPacket(packet(5, 9000, 0x21));
        view.setDatagramPacket(packet(6, 12000, 0x21));
        assertEquals("a lost packet drops the frames until the next I-frame", 1, used());

        events.clear();
        for (int seq = 32764; seq <= 32772; seq++) {
            view.setDatagramPacket(packet(seq, 15000 + 3000 * seq, seq == 32764 ? 0x27 : 0x21));
        }
        assertEquals(8, used());
    }
}

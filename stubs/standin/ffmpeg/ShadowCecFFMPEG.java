// Stand-in for CecFFMPEG's native libraries (FFmpeg and the maker's H.264/AAC decoder): a Robolectric shadow doing their work with jcodec.
package standin.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import com.Jalvotro.smartphone.util.CecFFMPEG;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Decodes Annex-B access units (H.264 with in-band SPS/PPS) and draws them, with the pinch zoom,
 * on the Surface or into the Bitmap, then calls back ID_CHANGE_RESOLUTION (on a new size) and
 * ID_DECODE_OK. Records access units to an MP4 file (state 0 not started, 1 opened and waiting for
 * an I-frame, 2 saving) and 2x2 grids of RGB888 frames to another. The class's own static block
 * stays: its System.loadLibrary calls do nothing in an instrumented class. The picture last drawn
 * is kept for tests (getLastFrame).
 */
@Implements(CecFFMPEG.class)
public class ShadowCecFFMPEG {

    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1088;
    private static final int CLOCK = 90000;

    private static volatile Bitmap lastFrame;

    @RealObject
    private CecFFMPEG real;

    private H264Decoder decoder;
    private byte[][] planes;
    private int width;
    private int height;
    private Surface surface;
    private float zoom = 1f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private double fps = 29.97;

    private String archivePath;
    private Mp4Writer recording;
    private int saveState;
    private byte[] audioConfig = {0x11, (byte) 0x90};
    private long videoBase;
    private long audioBase;
    private long recordingStart;

    private Mp4Writer grid;
    private H264Encoder gridEncoder;
    private int gridWidth;
    private int gridHeight;

    /** The picture last drawn on a Surface or into a Bitmap, or null. */
    public static Bitmap getLastFrame() {
        return lastFrame;
    }

    @Resetter
    public static void reset() {
        lastFrame = null;
    }

    @Implementation
    protected int CFFMPEGInitial(int videoWidth, int videoHeight, int channels, int sampleRate) {
        width = videoWidth;
        height = videoHeight;
        decoder = new H264Decoder();
        return 0;
    }

    @Implementation
    protected synchronized int CFFMPEGRelease() {
        decoder = null;
        planes = null;
        surface = null;
        return 0;
    }

    @Implementation
    protected synchronized void nativeSetSurface(Surface jsurface, int rotate) {
        surface = jsurface;
    }

    /** Annex-B SPS and PPS for the decoder, and the AAC AudioSpecificConfig for recording. */
    @Implementation
    protected synchronized int CFFMPEGSetCodecCtxExtraData(byte[] spsPps, int spsPpsLength, byte[] aacConfig, int aacConfigLength) {
        for (ByteBuffer nal : H264Utils.splitFrame(ByteBuffer.wrap(spsPps, 0, spsPpsLength))) {
            int type = nal.get(nal.position()) & 0x1F;
            if (type == 7) {
                decoder().addSps(List.of(nal));
            } else if (type == 8) {
                decoder().addPps(List.of(nal));
            }
        }
        if (aacConfigLength >= 2) {
            audioConfig = new byte[] {aacConfig[0], aacConfig[1]};
        }
        return 0;
    }

    @Implementation
    protected synchronized void CFFMPEGSetTimestamp(long h264, long aac) {
        videoBase = h264;
        audioBase = aac;
    }

    @Implementation
    protected int CFFMPEGSetStreamFps(double streamFps) {
        fps = streamFps;
        return 0;
    }

    @Implementation
    protected synchronized void CFFMPEGSetZoom(float zoomRate, float x, float y) {
        zoom = Math.max(1f, zoomRate);
        centerX = x;
        centerY = y;
    }

    @Implementation
    protected synchronized int CFFMPEGSaveFrameInitial(int frameWidth, int frameHeight) {
        return CFFMPEGUpdateFrameResolution(frameWidth, frameHeight);
    }

    @Implementation
    protected synchronized int CFFMPEGUpdateFrameResolution(int videoWidth, int videoHeight) {
        width = videoWidth;
        height = videoHeight;
        return 0;
    }

    @Implementation
    protected int CFFMPEGDecoderSurface(byte[] buf, int bufLen) {
        Bitmap frame = decode(buf, bufLen, null);
        if (frame == null) {
            return -1;
        }
        Surface target;
        synchronized (this) {
            target = surface;
        }
        if (target != null && target.isValid()) {
            Canvas canvas = target.lockCanvas(null);
            canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            target.unlockCanvasAndPost(canvas);
        }
        real.onFFMPEGVideo(CecFFMPEG.ID_DECODE_OK, null, 0, frame.getWidth(), frame.getHeight());
        return 0;
    }

    @Implementation
    protected int CFFMPEGDecoderBitmap(byte[] buf, int bufLen, Bitmap b) {
        Bitmap frame = decode(buf, bufLen, b);
        if (frame == null) {
            return -1;
        }
        real.onFFMPEGVideo(CecFFMPEG.ID_DECODE_OK, null, 0, frame.getWidth(), frame.getHeight());
        return 0;
    }

    /** Decodes one access unit into target (or a new Bitmap), zoomed; null when it can't. */
    private Bitmap decode(byte[] buf, int bufLen, Bitmap target) {
        Picture picture;
        int[] argb;
        int w;
        int h;
        synchronized (this) {
            try {
                picture = decoder().decodeFrame(ByteBuffer.wrap(buf, 0, bufLen), planes());
            } catch (RuntimeException e) {
                return null;
            }
            if (picture == null) {
                return null;
            }
            w = picture.getCroppedWidth();
            h = picture.getCroppedHeight();
            argb = argb(picture, w, h, zoom, centerX, centerY);
        }
        if (w != width || h != height) {
            real.onFFMPEGVideo(CecFFMPEG.ID_CHANGE_RESOLUTION, null, 0, w, h);
        }
        Bitmap frame = target != null && target.getWidth() == w && target.getHeight() == h
                ? target : Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.setPixels(argb, 0, w, 0, 0, w, h);
        lastFrame = frame;
        return frame;
    }

    private H264Decoder decoder() {
        if (decoder == null) {
            decoder = new H264Decoder();
        }
        return decoder;
    }

    private byte[][] planes() {
        if (planes == null) {
            planes = new byte[3][MAX_WIDTH * MAX_HEIGHT];
        }
        return planes;
    }

    /** YUV 4:2:0 (full range) to ARGB, showing the part the zoom selects around its centre. */
    private static int[] argb(Picture picture, int w, int h, float zoom, float cx, float cy) {
        byte[] y = picture.getPlaneData(0);
        byte[] u = picture.getPlaneData(1);
        byte[] v = picture.getPlaneData(2);
        int stride = picture.getPlaneWidth(0);
        int chromaStride = picture.getPlaneWidth(1);
        float viewW = w / zoom;
        float viewH = h / zoom;
        float left = Math.min(Math.max(cx * w - viewW / 2, 0), w - viewW);
        float top = Math.min(Math.max(cy * h - viewH / 2, 0), h - viewH);
        int[] argb = new int[w * h];
        for (int row = 0; row < h; row++) {
            int sy = (int) (top + row * viewH / h);
            for (int col = 0; col < w; col++) {
                int sx = (int) (left + col * viewW / w);
                int luma = y[sy * stride + sx] + 128;
                int c = (sy / 2) * chromaStride + sx / 2;
                int cb = u[c];
                int cr = v[c];
                int r = clip(luma + 1.402 * cr);
                int g = clip(luma - 0.344136 * cb - 0.714136 * cr);
                int b = clip(luma + 1.772 * cb);
                argb[row * w + col] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        return argb;
    }

    private static int clip(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    // ---- record to the phone

    @Implementation
    protected synchronized int CFFMPEGSetupArchiveDir4in1(String strPath) {
        archivePath = strPath;
        return 0;
    }

    @Implementation
    protected synchronized int CFFMPEGSaveReceiveRtpState() {
        return saveState;
    }

    /** type 1 opens the file, 2 appends, 3 closes it; the file starts at an I-frame. */
    @Implementation
    protected synchronized int CFFMPEGSaveFrame(byte[] buf, int bufLen, int type, int trackIdx, long pts) {
        try {
            if (type == 3) {
                if (recording != null) {
                    recording.finish(Math.round(CLOCK / fps));
                }
                recording = null;
                saveState = 0;
                return 0;
            }
            if (type == 1 && recording == null) {
                recording = new Mp4Writer(new File(archivePath), width, height, CLOCK);
                saveState = 1;
            }
            if (recording == null || saveState == 1 && !isIFrame(buf, bufLen)) {
                return 0;
            }
            if (saveState == 1) {
                recordingStart = pts - videoBase;
            }
            recording.add(ByteBuffer.wrap(buf.clone(), 0, bufLen), pts);
            saveState = 2;
            return 0;
        } catch (IOException | RuntimeException e) {
            recording = null;
            saveState = 0;
            return -1;
        }
    }

    /** One raw AAC frame (stream time pts, 48 kHz) into the recording, from the first video frame on. */
    @Implementation
    protected synchronized int CFFMPEGSaveAudio(byte[] saveaudio, int datalen, int type, long pts) {
        long at = pts - audioBase - recordingStart * 48000 / CLOCK;
        if (saveState != 2 || at < 0) {
            return 0;
        }
        int objectType = (audioConfig[0] & 0xFF) >> 3;
        int rateIndex = (audioConfig[0] & 0x07) << 1 | (audioConfig[1] & 0xFF) >> 7;
        int channels = (audioConfig[1] >> 3) & 0x0F;
        int length = datalen + 7;
        ByteBuffer adts = ByteBuffer.allocate(length);
        adts.put(new byte[] {(byte) 0xFF, (byte) 0xF1, (byte) ((objectType - 1) << 6 | rateIndex << 2 | channels >> 2),
            (byte) ((channels & 3) << 6 | length >> 11), (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1F), (byte) 0xFC});
        adts.put(saveaudio, 0, datalen).flip();
        try {
            recording.addAudio(adts, at);
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static boolean isIFrame(byte[] buf, int len) {
        for (ByteBuffer nal : H264Utils.splitFrame(ByteBuffer.wrap(buf, 0, len))) {
            if ((nal.get(nal.position()) & 0x1F) == 5) {
                return true;
            }
        }
        return false;
    }

    // ---- record the quad view to the phone: a 2x2 grid of RGB888 frames, bottom row first

    @Implementation
    protected synchronized int CFFMPEGSaveFrameInitial4in1(int frameWidth, int frameHeight, int frameSize, long pts) {
        try {
            gridWidth = frameWidth;
            gridHeight = frameHeight;
            gridEncoder = H264Encoder.createH264Encoder();
            grid = new Mp4Writer(new File(archivePath), 2 * frameWidth, 2 * frameHeight, 1000);
            return 0;
        } catch (IOException e) {
            grid = null;
            return -1;
        }
    }

    @Implementation
    protected synchronized int CFFMPEGSaveFrame4in1(byte[] bufSub1, byte[] bufSub2, byte[] bufSub3, byte[] bufSub4, long pts) {
        if (grid == null) {
            return -1;
        }
        Picture picture = Picture.create(2 * gridWidth, 2 * gridHeight, ColorSpace.YUV420J);
        byte[][] subs = {bufSub1, bufSub2, bufSub3, bufSub4};
        for (int i = 0; i < 4; i++) {
            if (subs[i] != null) {
                put(picture, subs[i], (i % 2) * gridWidth, (i / 2) * gridHeight);
            }
        }
        try {
            ByteBuffer out = ByteBuffer.allocate(gridWidth * gridHeight * 12);
            grid.add(gridEncoder.encodeFrame(picture, out).getData(), pts);
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    @Implementation
    protected synchronized int CFFMPEGStopSaveFrame4in1() {
        try {
            if (grid != null) {
                grid.finish(1000);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            grid = null;
        }
    }

    /** One RGB888 frame, rows from the bottom up, into the picture at (x0, y0). */
    private void put(Picture picture, byte[] rgb, int x0, int y0) {
        byte[] y = picture.getPlaneData(0);
        byte[] u = picture.getPlaneData(1);
        byte[] v = picture.getPlaneData(2);
        int stride = picture.getPlaneWidth(0);
        int chromaStride = picture.getPlaneWidth(1);
        for (int row = 0; row < gridHeight; row++) {
            int line = (gridHeight - 1 - row) * gridWidth * 3;
            for (int col = 0; col < gridWidth; col++) {
                int i = line + col * 3;
                if (i + 2 >= rgb.length) {
                    continue;
                }
                int r = rgb[i] & 0xFF;
                int g = rgb[i + 1] & 0xFF;
                int b = rgb[i + 2] & 0xFF;
                int px = x0 + col;
                int py = y0 + row;
                y[py * stride + px] = (byte) (Math.round(0.299 * r + 0.587 * g + 0.114 * b) - 128);
                if ((py & 1) == 0 && (px & 1) == 0) {
                    int c = (py / 2) * chromaStride + px / 2;
                    u[c] = (byte) Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b);
                    v[c] = (byte) Math.round(0.5 * r - 0.418688 * g - 0.081312 * b);
                }
            }
        }
    }

    /** H.264 access units (Annex-B) into an MP4 file; each sample lasts until the next one's pts. */
    private static final class Mp4Writer {
        private final SeekableByteChannel channel;
        private final MP4Muxer muxer;
        private final MuxerTrack track;
        private final int timescale;
        private MuxerTrack audio;
        private int audioNo;
        private ByteBuffer pending;
        private long pendingPts;
        private long firstPts = -1;
        private int frameNo;

        Mp4Writer(File file, int width, int height, int timescale) throws IOException {
            file.getParentFile().mkdirs();
            this.channel = NIOUtils.writableChannel(file);
            this.muxer = MP4Muxer.createMP4MuxerToChannel(channel);
            this.track = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420));
            this.timescale = timescale;
        }

        void add(ByteBuffer au, long pts) throws IOException {
            if (firstPts < 0) {
                firstPts = pts;
            }
            long at = Math.max(pts - firstPts, pending != null ? pendingPts + 1 : 0);
            if (pending != null) {
                write(at - pendingPts);
            }
            pending = au;
            pendingPts = at;
        }

        /** An ADTS frame of 1024 samples at 48 kHz, at sample time at. */
        void addAudio(ByteBuffer adts, long at) throws IOException {
            if (audio == null) {
                audio = muxer.addCompressedAudioTrack(Codec.AAC, AudioFormat.STEREO_48K_S16_LE);
            }
            audio.addFrame(Packet.createPacket(adts, at, 48000, 1024, audioNo++, Packet.FrameType.KEY, null));
        }

        void finish(long lastDuration) throws IOException {
            try {
                if (pending != null) {
                    write(lastDuration);
                }
                muxer.finish();
            } finally {
                channel.close();
            }
        }

        private void write(long duration) throws IOException {
            List<ByteBuffer> nals = H264Utils.splitFrame(pending.duplicate());
            boolean key = false;
            for (ByteBuffer nal : nals) {
                key |= (nal.get(nal.position()) & 0x1F) == 5;
            }
            track.addFrame(Packet.createPacket(pending, pendingPts, timescale, duration, frameNo++,
                    key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            pending = null;
        }
    }
}

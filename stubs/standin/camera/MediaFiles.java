// Camera stand-in's media: drawn test pictures as JPEG and short Motion-JPEG AVI videos.
package standin.camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class MediaFiles {

    static final int WIDTH = 160;
    static final int HEIGHT = 120;

    private MediaFiles() {
    }

    /** A colour field with a bar whose place and hue follow n, so each n gives another picture. */
    static byte[] jpeg(int n) {
        return jpeg(n, WIDTH, HEIGHT, 0);
    }

    /** The same in another size, its green raised by scene (mod 256): the top row's green is scene. */
    static byte[] jpeg(int n, int width, int height, int scene) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int bar = (n * 7) % width;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = (x * 255 / width + n * 40) & 0xff;
                int g = (y * 255 / height + scene) & 0xff;
                int b = Math.abs(x - bar) < 8 ? 255 : ((x ^ y) & 0x3f);
                image.setRGB(x, y, r << 16 | g << 8 | b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A Motion-JPEG AVI of the given number of frames at fps frames a second. */
    static byte[] avi(int seed, int frames, int fps) {
        List<byte[]> jpegs = new ArrayList<>();
        int moviSize = 4;
        for (int i = 0; i < frames; i++) {
            byte[] frame = jpeg(seed + i);
            jpegs.add(frame);
            moviSize += 8 + frame.length + (frame.length & 1);
        }
        int hdrlSize = 4 + (8 + 56) + (8 + 4 + (8 + 56) + (8 + 40));
        int riffSize = 4 + (8 + hdrlSize) + (8 + moviSize) + (8 + 16 * frames);
        ByteBuffer b = ByteBuffer.allocate(8 + riffSize).order(ByteOrder.LITTLE_ENDIAN);
        fourcc(b, "RIFF").putInt(riffSize);
        fourcc(b, "AVI ");
        fourcc(b, "LIST").putInt(hdrlSize);
        fourcc(b, "hdrl");
        fourcc(b, "avih").putInt(56);
        b.putInt(1000000 / fps).putInt(0).putInt(0).putInt(0x10).putInt(frames).putInt(0).putInt(1)
                .putInt(0).putInt(WIDTH).putInt(HEIGHT).put(new byte[16]);
        fourcc(b, "LIST").putInt(4 + (8 + 56) + (8 + 40));
        fourcc(b, "strl");
        fourcc(b, "strh").putInt(56);
        fourcc(fourcc(b, "vids"), "MJPG");
        b.putInt(0).putInt(0).putInt(0).putInt(1).putInt(fps).putInt(0).putInt(frames).putInt(0)
                .putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0)
                .putShort((short) WIDTH).putShort((short) HEIGHT);
        fourcc(b, "strf").putInt(40);
        b.putInt(40).putInt(WIDTH).putInt(HEIGHT).putShort((short) 1).putShort((short) 24);
        fourcc(b, "MJPG").putInt(WIDTH * HEIGHT * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(b, "LIST").putInt(moviSize);
        fourcc(b, "movi");
        int[] offsets = new int[frames];
        int offset = 4;
        for (int i = 0; i < frames; i++) {
            byte[] frame = jpegs.get(i);
            offsets[i] = offset;
            fourcc(b, "00dc").putInt(frame.length).put(frame);
            if ((frame.length & 1) == 1) {
                b.put((byte) 0);
            }
            offset += 8 + frame.length + (frame.length & 1);
        }
        fourcc(b, "idx1").putInt(16 * frames);
        for (int i = 0; i < frames; i++) {
            fourcc(b, "00dc").putInt(0x10).putInt(offsets[i]).putInt(jpegs.get(i).length);
        }
        return b.array();
    }

    private static ByteBuffer fourcc(ByteBuffer b, String code) {
        for (int i = 0; i < 4; i++) {
            b.put((byte) code.charAt(i));
        }
        return b;
    }
}

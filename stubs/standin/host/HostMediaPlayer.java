// Host adaptation (Robolectric): the player reads the clip at the URI it is given, with the app's request headers, and takes its duration from the AVI's header.
package standin.host;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A source that can't be read fails with an IOException, which VideoView reports as the player's error. */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies) throws IOException {
        addMediaInfo(DataSource.toDataSource(context, uri, headers, cookies), new MediaInfo(duration(uri, headers), 0));
        super.setDataSource(context, uri, headers, cookies);
    }

    /** RIFF 'AVI ' opens with the hdrl list, whose first chunk 'avih' holds dwMicroSecPerFrame and dwTotalFrames. */
    private static int duration(Uri uri, Map<String, String> headers) throws IOException {
        URLConnection connection = new URL(uri.toString()).openConnection();
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        byte[] head;
        try (InputStream in = connection.getInputStream()) {
            head = in.readNBytes(52);
        }
        if (head.length < 52 || !new String(head, 24, 4, StandardCharsets.US_ASCII).equals("avih")) {
            throw new IOException("no AVI at " + uri);
        }
        ByteBuffer avih = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        return (int) ((long) avih.getInt(48) * avih.getInt(32) / 1000);
    }
}

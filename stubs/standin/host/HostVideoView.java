// Host adaptation (Robolectric): a VideoView gets the SurfaceView adaptation too, and plays through its own code.
package standin.host;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

/** Without it the framework's VideoView shadow meets HostSurfaceView's methods and the view can't be made. */
@Implements(VideoView.class)
public class HostVideoView extends HostSurfaceView {
}

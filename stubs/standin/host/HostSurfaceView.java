// Host adaptation (Robolectric): a SurfaceView's holder gives a valid Surface and tells its callbacks when it is created, sized and destroyed.
package standin.host;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : holder.callbacks()) {
            callback.surfaceCreated(holder);
        }
        view.post(() -> {
            for (SurfaceHolder.Callback callback : holder.callbacks()) {
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        });
    }

    @Implementation
    protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback callback : holder.callbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    private final class Holder implements SurfaceHolder {
        private final List<Callback> callbacks = new ArrayList<>();
        private Surface surface;

        synchronized List<Callback> callbacks() {
            return new ArrayList<>(callbacks);
        }

        @Override
        public synchronized void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public synchronized void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return getSurface().lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return getSurface().lockCanvas(dirty);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            getSurface().unlockCanvasAndPost(canvas);
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        @Override
        public synchronized Surface getSurface() {
            if (surface == null) {
                surface = new Surface(new SurfaceTexture(false));
            }
            return surface;
        }
    }
}

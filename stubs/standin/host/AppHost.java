// The host, standing for the phone: boots the app under Robolectric against the camera stand-in on loopback, shows the launcher, writes a picture of its window and prints its texts.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.camera.CameraStandIn;

/**
 * Run by `mvn -B -Pstart test`. The manifest gives the Application and the launcher activity; the
 * camera listens on the camera access-point address (system property smartphone.camera.ip) at
 * port 80, the port the app logs in at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static final String PASSWORD = "1234";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String ssid = prefix(app) + "R40CAM";
        CameraStandIn camera = new CameraStandIn(InetAddress.getByName(System.getProperty("smartphone.camera.ip")), ssid, PASSWORD);
        camera.start(80);
        setWifi(app, ssid, "[ESS]", "HomeAP", "[WPA2-PSK-CCMP][ESS]");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/app-host.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window of " + activity.getClass().getName() + " in target/app-host.png; its texts:");
        for (String text : texts(window)) {
            System.out.println("  " + text);
        }
        activity.finish();
        camera.stop();
    }

    /** The camera SSID prefix, the app's string ID_PJ_Prefix. */
    public static String prefix(Context context) {
        return context.getString(context.getResources().getIdentifier("ID_PJ_Prefix", "string", context.getPackageName()));
    }

    /** The phone's Wi-Fi: on, these access points in range (SSID, capabilities pairs), the phone's address 127.0.0.1. */
    public static void setWifi(Context context, String... ssidAndCapabilities) throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        List<ScanResult> inRange = new ArrayList<>();
        for (int i = 0; i < ssidAndCapabilities.length; i += 2) {
            inRange.add(ShadowScanResult.newInstance(ssidAndCapabilities[i], String.format("00:1b:2c:00:00:%02x", i), ssidAndCapabilities[i + 1], -40 - 5 * i, 2412));
        }
        shadowOf(wifi).setScanResults(inRange);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** The texts a view shows, in layout order. */
    public static List<String> texts(View view) {
        return texts(view, new ArrayList<>());
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}

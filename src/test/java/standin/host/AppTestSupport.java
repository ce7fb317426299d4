package standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.service.ThreadService;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.camera.CameraStandIn;

/**
 * Shared by the tests that drive the app's screens against the camera stand-in. Loading it makes
 * System.exit from the app's code throw {@link ExitTrapped} instead of ending the test JVM
 * (surefire runs with -Djava.security.manager=allow).
 */
public final class AppTestSupport {

    public static final String PASSWORD = "12345678";
    public static final String OPEN = "[ESS]";
    public static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";

    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /** What the app's System.exit throws under test. */
    public static final class ExitTrapped extends SecurityException {
        public final int status;

        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                StackWalker stack = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
                stack.walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass)
                        .filter(c -> c.getName().startsWith("com.Dalritor.")).findFirst())
                        .ifPresent(app -> {
                            throw exitTrapped(app.getClassLoader(), status);
                        });
            }
        });
    }

    /**
     * The ExitTrapped of the exiting app's own sandbox: the manager is the JVM's, installed by the
     * sandbox that loaded this class last, while the tests catch their own sandbox's class.
     */
    private static SecurityException exitTrapped(ClassLoader sandbox, int status) {
        try {
            Constructor<?> trapped = Class.forName(ExitTrapped.class.getName(), true, sandbox).getDeclaredConstructor(int.class);
            trapped.setAccessible(true);
            return (SecurityException) trapped.newInstance(status);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The camera's SSID, which is also its camera ID and name. */
    public static String ssid() {
        return AppHost.prefix(app()) + "R40TEST";
    }

    /** The camera stand-in at the camera access-point address and port 80, where the app logs in. */
    public static CameraStandIn startCamera(String password) throws Exception {
        CameraStandIn camera = new CameraStandIn(InetAddress.getByName(Constants.CAMERA_AP_IP), ssid(), password);
        camera.start(80);
        return camera;
    }

    /** Runs until no task of the app shows its progress, so that none ends in the next test. */
    public static void tasksDone() {
        runUntil("tasks done", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Ends the launchers that the test left running, so that their scan timers end with the test. */
    public static void closeLaunched() {
        for (ActivityController<?> controller : launched) {
            controller.close();
        }
        launched.clear();
    }

    /** Launches the launcher with these access points in range (SSID, capabilities pairs) until it lists the cameras. */
    public static ActivityController<CameraCloudNScanListActivity> launch(String... ssidAndCapabilities) throws Exception {
        AppHost.setWifi(app(), ssidAndCapabilities);
        ActivityController<CameraCloudNScanListActivity> controller = Robolectric.buildActivity(CameraCloudNScanListActivity.class).setup();
        launched.add(controller);
        runUntil("camera list", () -> controller.get().findViewById(R.id.CameraAPList_ListView).isShown());
        return controller;
    }

    /**
     * Runs the main looper, its clock kept in step with real time, while the app's threads and the
     * stand-ins work, until done holds (20 s at most).
     */
    public static void runUntil(String what, BooleanSupplier done) {
        long start = System.currentTimeMillis();
        long last = start;
        while (!done.getAsBoolean()) {
            if (last - start > 20000) {
                fail("no " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }
    }

    /** Runs the main looper and lets the app's threads work for this long. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        runUntil("time", () -> System.currentTimeMillis() >= end);
    }

    /** The phone is now on the access point: its connection info and the CONNECTED broadcast. */
    public static void joined(String ssid) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
    }

    /** Runs the camera finder service each time the app starts it, as a phone would (Robolectric runs no service itself). */
    public static void runFinderService() {
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            Robolectric.buildService(ThreadService.class, service).create().startCommand(0, 1);
        }
    }

    /** The dialog shown last once it shows the view with this id. */
    public static Dialog dialogWith(int id) {
        runUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Acknowledges the message dialog shown last, after checking its text. */
    public static void acknowledge(int message) {
        Dialog alert = dialogWith(R.id.item_message_dialog_text);
        assertEquals(app().getString(message), ((TextView) alert.findViewById(R.id.item_message_dialog_text)).getText().toString());
        alert.findViewById(R.id.item_message_dialog_ok).performClick();
    }

    /** Types into the password dialog (camera or Wi-Fi) and presses OK. */
    public static void typePassword(String password) {
        Dialog dialog = dialogWith(R.id.item_login_dialog_password_input);
        ((EditText) dialog.findViewById(R.id.item_login_dialog_password_input)).setText(password);
        dialog.findViewById(R.id.item_login_dialog_ok).performClick();
    }

    /** The activity the given one started, once it has. */
    public static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        runUntil("started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * From the launcher to the tab host: the camera's open access point is tapped and joined, the
     * camera password typed, and the tab host the launcher starts is created and shown.
     */
    public static ActivityController<PhoneMainActivity> loginToTabHost() throws Exception {
        ActivityController<CameraCloudNScanListActivity> list = launch(ssid(), OPEN);
        tapAccessPoint(list.get(), 0);
        joined(ssid());
        typePassword(PASSWORD);
        Intent main = started(list.get());
        list.pause().stop();
        launched.remove(list);
        return Robolectric.buildActivity(PhoneMainActivity.class, main).setup();
    }

    public static void tapAccessPoint(CameraCloudNScanListActivity list, int position) {
        android.widget.ListView view = list.findViewById(R.id.CameraAPList_ListView);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }
}

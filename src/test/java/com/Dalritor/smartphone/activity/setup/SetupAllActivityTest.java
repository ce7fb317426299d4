package com.Dalritor.smartphone.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.AppTestSupport.PASSWORD;
import static standin.host.AppTestSupport.WPA2;
import static standin.host.AppTestSupport.dialogWith;
import static standin.host.AppTestSupport.loginToTabHost;
import static standin.host.AppTestSupport.runFor;
import static standin.host.AppTestSupport.runUntil;
import static standin.host.AppTestSupport.ssid;
import static standin.host.AppTestSupport.startCamera;
import static standin.host.AppTestSupport.started;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.activity.preview.Preview8Activity;
import com.Dalritor.smartphone.util.JSONSharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.camera.CameraStandIn;
import standin.host.AppHost;

/**
 * The Setup tab against the camera stand-in, each case from a login to the tab host: what it
 * shows, the settings, the clock, the camera's name and password, formatting the SD card, the
 * reset, the cloud access point, and leaving the tab with unsaved changes.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupAllActivityTest {

    private CameraStandIn camera;
    private String session;
    private ActivityController<PhoneMainActivity> tabHost;
    private PhoneMainActivity host;
    private SetupAllActivity setup;

    @Before
    public void openSetupTab() throws Exception {
        camera = startCamera(PASSWORD);
        camera("/CGI/CameraLogin", "password=" + PASSWORD);
        camera("/CGI/CameraSetup", "<Time><Year>2021</Year><Month>3</Month><Day>4</Day><Hour>15</Hour><Minute>6</Minute></Time>");
        tabHost = loginToTabHost();
        host = tabHost.get();
        runUntil("Setup tab", () -> {
            host.findViewById(R.id.SmarkPhone_setUpTab).performClick();
            runFor(200);
            return host.getLocalActivityManager().getCurrentActivity() instanceof SetupAllActivity;
        });
        setup = (SetupAllActivity) host.getLocalActivityManager().getCurrentActivity();
        runUntil("settings read", () -> text(R.id.setup_cameraname).equals("R40TEST"));
    }

    /** The tabs stop polling the camera, so none of them outlives its case. */
    @After
    public void closeTabHost() throws Exception {
        tabHost.pause().stop().destroy();
        camera.stop();
    }

    /**
     * The camera's reply, without its XML declaration, to a request (a POST when there is a body)
     * sent apart from the app, in a session of the test's own.
     */
    private String camera(String target, String body) throws IOException {
        HttpURLConnection request = (HttpURLConnection) new URL("http://" + Constants.CAMERA_AP_IP + target).openConnection();
        if (session != null) {
            request.setRequestProperty("Cookie", session);
        }
        if (body != null) {
            request.setDoOutput(true);
            request.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        String cookie = request.getHeaderField("Set-Cookie");
        if (cookie != null) {
            session = cookie.substring(0, cookie.indexOf(';'));
        }
        try (InputStream reply = request.getInputStream()) {
            return new String(reply.readAllBytes(), StandardCharsets.UTF_8).replaceFirst("^<\\?xml[^>]*>", "");
        }
    }

    private String setting(String keys) throws IOException {
        return camera("/CGI/CameraSetting?" + keys, null);
    }

    private String text(int id) {
        return ((TextView) setup.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((ToggleButton) setup.findViewById(id)).isChecked();
    }

    private void click(int id) {
        setup.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) setup.findViewById(id)).setText(text);
    }

    /** Presses OK on the question shown last. */
    private static Dialog confirm() {
        Dialog question = dialogWith(R.id.item_message_dialog_ok);
        question.findViewById(R.id.item_message_dialog_ok).performClick();
        return question;
    }

    /** Answers OK to the "save the changed settings?" question. */
    private void confirmSave() {
        Dialog question = confirm();
        assertEquals(setup.getString(R.string.ID_AskSaveSetting), ((TextView) question.findViewById(R.id.item_message_dialog_text)).getText().toString());
    }

    /** Saves with the header's Save button. */
    private void save() {
        host.getRightButton().performClick();
        confirmSave();
    }

    private void toast(int message) {
        runUntil(setup.getString(message), () -> ShadowToast.showedToast(setup.getString(message)));
    }

    @Test
    public void showsTheCameraSettings() throws Exception {
        assertTrue(checked(R.id.setup_sound_on_off));
        assertTrue(checked(R.id.setup_tv_system));
        assertEquals("English", text(R.id.setup_language));
        assertTrue(checked(R.id.setup_auto_recording_on_off));
        assertFalse(checked(R.id.setup_motion_detector_on_off));
        assertTrue(checked(R.id.setup_voice_recording_on_off));
        assertFalse(checked(R.id.setup_delay_shutdown_on_off));
        assertTrue(checked(R.id.gsensor_button_l));
        assertFalse(checked(R.id.gsensor_button_h));
        assertEquals("2021 / 3 / 4", text(R.id.setup_date));
        assertEquals("03:06 PM", text(R.id.setup_time));
        assertEquals(PASSWORD, text(R.id.setup_password));
    }

    @Test
    public void savesChangedSettings() throws Exception {
        click(R.id.setup_sound_on_off);
        click(R.id.setup_tv_system);
        click(R.id.setup_language);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        click(R.id.setup_auto_recording_on_off);
        click(R.id.setup_motion_detector_on_off);
        click(R.id.setup_voice_recording_on_off);
        click(R.id.setup_delay_shutdown_on_off);
        click(R.id.setup_timelapse_on_off);
        click(R.id.gsensor_button_h);
        click(R.id.setup_lcdtimeout);
        click(R.id.setup_resolution_1296p_1080p);
        save();
        toast(R.string.ID_SaveOK);

        assertEquals("<Sound>OFF</Sound><TVSystem>50HZ</TVSystem><LANGUAGE>DE</LANGUAGE>", setting("SOUND&TV_SYSTEM&LANGUAGE"));
        assertEquals("<AUTO_RECORDING>OFF</AUTO_RECORDING><MOTION_DETECTOR>OFF</MOTION_DETECTOR><VOICE_RECORDING>OFF</VOICE_RECORDING>"
                + "<DELAY_SHUTDOWN>10SEC</DELAY_SHUTDOWN><RESOLUTION>1296P</RESOLUTION><LCD_TIMEOUT>ON</LCD_TIMEOUT>"
                + "<TIME_LAPSE>ON</TIME_LAPSE><G_SENSOR>H</G_SENSOR>",
                setting("AUTO_RECORDING&MOTION_DETECTOR&VOICE_RECORDING&DELAY_SHUTDOWN&RESOLUTION&LCD_TIMEOUT&TIME_LAPSE&G_SENSOR"));

        // The tab lock comes off by a message 2 s later, not by holding the main thread.
        host.findViewById(R.id.SmarkPhone_ViewTab).performClick();
        runFor(200);
        assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof SetupAllActivity);
        runFor(2000);
        host.findViewById(R.id.SmarkPhone_ViewTab).performClick();
        runUntil("View tab", () -> host.getLocalActivityManager().getCurrentActivity() instanceof Preview8Activity);
    }

    @Test
    public void listsOnlyTheLanguagesTheCameraSupports() throws Exception {
        camera("/CGI/CameraSetup", "<CameraSetup><SUPPORT_LANGUAGE>EN,DE</SUPPORT_LANGUAGE></CameraSetup>");
        tabHost.pause().resume();
        runUntil("two languages offered", () -> {
            runFor(200);
            click(R.id.setup_language);
            AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
            int offered = languages.getListView().getCount();
            languages.dismiss();
            return offered == 2;
        });
    }

    /** The date and time buttons take no taps; the pickers are the activity's own dialogs. */
    @Test
    public void setsTheClockFromThePickers() throws Exception {
        setup.showDialog(SetupAllActivity.DATE_DIALOG_ID);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2023, 6, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("date", () -> text(R.id.setup_date).equals("2023 / 7 / 9"));
        setup.showDialog(SetupAllActivity.TIME_DIALOG_ID);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(20, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("time", () -> text(R.id.setup_time).equals("08:05 PM"));
        save();
        toast(R.string.ID_SaveOK);

        assertEquals("<Time><Year>2023</Year><Month>7</Month><Day>9</Day><Hour>20</Hour><Minute>5</Minute></Time>", setting("TIME"));
    }

    @Test
    public void setsTheClockFromThePhone() throws Exception {
        Calendar now = Calendar.getInstance();
        click(R.id.btnSyncTime);
        assertEquals(now.get(Calendar.YEAR) + " / " + (now.get(Calendar.MONTH) + 1) + " / " + now.get(Calendar.DAY_OF_MONTH), text(R.id.setup_date));
        save();
        toast(R.string.ID_SaveOK);

        assertTrue(setting("TIME").startsWith("<Time><Year>" + now.get(Calendar.YEAR) + "</Year><Month>" + (now.get(Calendar.MONTH) + 1)
                + "</Month><Day>" + now.get(Calendar.DAY_OF_MONTH) + "</Day>"));
    }

    @Test
    public void renamesTheCameraAndChangesItsPassword() throws Exception {
        type(R.id.setup_cameraname, "NEWCAM");
        type(R.id.setup_password, "87654321");
        type(R.id.setup_comfirm_password, "87654321");
        save();
        toast(R.string.ID_SaveOKRescan);

        String renamed = AppHost.prefix(setup) + "NEWCAM";
        assertTrue(camera("/CGI/Finder", null).endsWith(renamed));
        assertTrue(camera("/CGI/CameraLogin", "password=87654321").contains("<CameraID>" + renamed + "</CameraID>"));

        AppHost.setWifi(setup, renamed, WPA2);
        runUntil("camera list", () -> {
            setup.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return shadowOf(host).peekNextStartedActivity() != null;
        });
        assertEquals(CameraCloudNScanListActivity.class.getName(), started(host).getComponent().getClassName());
    }

    @Test
    public void refusesATooShortPassword() throws Exception {
        type(R.id.setup_password, "1234567");
        type(R.id.setup_comfirm_password, "1234567");
        host.getRightButton().performClick();
        toast(R.string.ID_PasswordLength8to63);

        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(camera("/CGI/CameraLogin", "password=" + PASSWORD).contains("<CameraID>" + ssid() + "</CameraID>"));
    }

    @Test
    public void formatsTheSdCard() throws Exception {
        runUntil("SD card space", () -> text(R.id.setup_car_space).length() > 0);
        ((SeekBar) setup.findViewById(R.id.setup_PercentForCar_SeekBar)).setProgress(30);
        click(R.id.setup_format);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        toast(R.string.ID_FormatOK);

        assertTrue(camera("/CGI/TotalFileNumber", null).startsWith("<TotalVideo>0</TotalVideo><TotalPhoto>0</TotalPhoto>"));
        assertEquals("<SDPercentForCar>70</SDPercentForCar>", setting("SD_PERCENT_FOR_CAR"));
    }

    @Test
    public void resetsToDefaults() throws Exception {
        camera("/CGI/CameraSetup", "<Sound>OFF</Sound><G_SENSOR>H</G_SENSOR>");
        camera("/CGI/CloudmodeSetup", "<CloudSetting><Melnodex><NEW>0</NEW><ACTIVE>1</ACTIVE></Melnodex><APList><SSID>HomeAP</SSID>"
                + "<PASSWORD>homepass</PASSWORD><CIPHER>AES</CIPHER><CloudACTIVE>1</CloudACTIVE></APList></CloudSetting>");
        tabHost.pause().resume();
        runUntil("access point stored", () -> savedAccessPoints() == 1);
        click(R.id.setup_reset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        toast(R.string.ID_Back2DefaultOK);

        assertEquals("<Sound>ON</Sound><G_SENSOR>L</G_SENSOR>", setting("SOUND&G_SENSOR"));
        assertEquals("", text(R.id.setup_password));
        assertEquals(1, savedAccessPoints());
    }

    private int savedAccessPoints() {
        try {
            return JSONSharedPreferences.loadJSONArray(setup, "SMARTPHNOE_", "CLOUDAPLIST").length();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks the access point in this row of the cloud access-point list, with this password (null: an open one). */
    private void pickCloudAccessPoint(int row, String ssid, String password) {
        click(R.id.cloudAPLL);
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        CloudAPListActivity list = Robolectric.buildActivity(CloudAPListActivity.class, pick).setup().get();
        ListView aps = list.findViewById(R.id.CloudAPList_ListView);
        runUntil("access points", () -> aps.getAdapter().getCount() > 2);
        View item = aps.getAdapter().getView(row, null, aps);
        assertEquals(ssid, ((TextView) item.findViewById(R.id.ItemRowCloudAP_SSID)).getText().toString());
        aps.performItemClick(item, row, row);
        Dialog dialog = dialogWith(R.id.item_message_dialog_ok);
        if (password != null) {
            ((EditText) dialog.findViewById(R.id.item_login_dialog_password_input)).setText(password);
        }
        dialog.findViewById(R.id.item_message_dialog_ok).performClick();
        list.findViewById(R.id.LL_Back).performClick();
        assertTrue(list.isFinishing());
        shadowOf(setup).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(ssid, text(R.id.CloudAP_SSID));
    }

    @Test
    public void savesTheCloudAccessPointPicked() throws Exception {
        pickCloudAccessPoint(0, "HomeAP", "homepass");
        type(R.id.setup_email, "me@example.com");
        click(R.id.setup_save_to_camera);
        confirm();
        runUntil("cloud setting saved", () -> cloudSetting().contains("HomeAP"));
        assertTrue(cloudSetting().contains("<EMAIL>me@example.com</EMAIL>"));
        assertTrue(cloudSetting().contains("<SSID>HomeAP</SSID><PASSWORD>homepass</PASSWORD><CIPHER>AES</CIPHER><CloudACTIVE>1</CloudACTIVE>"));
    }

    /** An open access point comes back from the camera with an empty password, which the tab reads again. */
    @Test
    public void savesAnOpenCloudAccessPoint() throws Exception {
        String open = "R40_" + ssid();
        pickCloudAccessPoint(1, open, null);
        type(R.id.setup_email, "me@example.com");
        save();
        toast(R.string.ID_SaveOK);
        assertTrue(cloudSetting().contains("<SSID>" + open + "</SSID><PASSWORD></PASSWORD><CIPHER>NONE</CIPHER><CloudACTIVE>1</CloudACTIVE>"));
        runUntil("settings read again", () -> open.equals(((SmartphoneApplication) setup.getApplication()).getApSsid()));
        assertEquals(open, text(R.id.CloudAP_SSID));
    }

    private String cloudSetting() {
        try {
            return camera("/CGI/CloudmodeInfo", null);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void leavingWithUnsavedChangesAsksToSave() throws Exception {
        runFor(2600);
        click(R.id.setup_sound_on_off);
        host.findViewById(R.id.SmarkPhone_ViewTab).performClick();
        confirmSave();
        toast(R.string.ID_SaveOK);
        assertEquals("<Sound>OFF</Sound>", setting("SOUND"));
        runUntil("View tab", () -> host.getLocalActivityManager().getCurrentActivity() instanceof Preview8Activity);
        ViewGroup container = host.findViewById(R.id.SmarkPhone_ContainerView);
        assertEquals(host.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), container.getChildAt(0));
    }
}

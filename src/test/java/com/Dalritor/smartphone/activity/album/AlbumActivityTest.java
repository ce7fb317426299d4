package com.Dalritor.smartphone.activity.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.AppTestSupport.acknowledge;
import static standin.host.AppTestSupport.app;
import static standin.host.AppTestSupport.dialogWith;
import static standin.host.AppTestSupport.runUntil;
import static standin.host.AppTestSupport.started;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.pojo.Photo;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.pojo.VideoInfo;
import com.Dalritor.smartphone.service.CameraService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.camera.CameraStandIn;
import standin.host.AppTestSupport;

/**
 * The Album tab of the logged-in tab host against the camera stand-in, which holds 7 files in each
 * of its four lists; the tab shows them 5 at a time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest {

    private CameraStandIn camera;
    private ActivityController<PhoneMainActivity> host;
    private AlbumActivity album;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        camera = AppTestSupport.startCamera(AppTestSupport.PASSWORD);
        host = AppTestSupport.loginToTabHost();
        // the View tab lets the tab change only a while after it started
        runUntil("album tab", () -> {
            host.get().findViewById(R.id.SmarkPhone_AlbumTab).performClick();
            AppTestSupport.runFor(200);
            return host.get().getLocalActivityManager().getCurrentActivity() instanceof AlbumActivity;
        });
        album = (AlbumActivity) host.get().getLocalActivityManager().getCurrentActivity();
    }

    @After
    public void tearDown() throws Exception {
        host.pause().stop().destroy();
        camera.stop();
    }

    @Test
    public void browsesEachListPageByPageWithThumbnails() {
        int[][] tabs = {
            {R.id.PageAlbum_Video_Layout, R.id.PageAlbum_Video_ListView},
            {R.id.PageAlbum_CarVideo_Layout, R.id.PageAlbum_CarVideo_ListView},
            {R.id.PageAlbum_CarEmergencyVideo_Layout, R.id.PageAlbum_CarEmergencyVideo_ListView},
            {R.id.PageAlbum_Photo_Layout, R.id.PageAlbum_Photo_ListView}};
        List<String> seen = new ArrayList<>();
        for (int[] tab : tabs) {
            ListView list = show(tab[0], tab[1]);
            runUntil("thumbnails", () -> thumbnails(list));
            assertTrue(list.isShown());
            assertEquals(1, list.getFooterViewsCount());

            scroll(list);
            runUntil("second page", () -> rows(list) == 7 && thumbnails(list));
            assertEquals(0, list.getFooterViewsCount());
            for (int i = 0; i < 7; i++) {
                String name = name(list, i);
                assertFalse(name, seen.contains(name));
                seen.add(name);
            }
        }
    }

    @Test
    public void playsAVideoWithTheSessionCookie() {
        ListView list = show(R.id.PageAlbum_Video_Layout, R.id.PageAlbum_Video_ListView);
        String name = name(list, 1);
        list.performItemClick(row(list, 1), 1, 1);

        Intent play = started(album);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        host.pause();
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, play).setup();
        VideoView view = player.get().findViewById(R.id.PageAlbumVideo_VideoView);
        String url = ApiConstant.SP_DOMAIN + "/DCIM/100MEDIA/" + name;
        assertEquals(url, ReflectionHelpers.getField(view, "mUri").toString());
        Map<String, String> headers = ReflectionHelpers.getField(view, "mHeaders");
        assertEquals("Session=" + ((SmartphoneApplication) app()).getSessionKey(), headers.get("Cookie"));
        MediaPlayer media = ReflectionHelpers.getField(view, "mMediaPlayer");
        assertEquals(DataSource.toDataSource(url), shadowOf(media).getDataSource());
        View spinner = player.get().findViewById(R.id.PageAlbumVideo_progressBar);
        runUntil("playing", () -> spinner.getVisibility() == View.GONE);
        // the camera's videos: 4 frames at 2 a second
        assertEquals(2000, media.getDuration());

        back(player, R.id.view_cam_return);
        assertTrue(list.isShown());
    }

    @Test
    public void showsAPhoto() {
        ListView list = show(R.id.PageAlbum_Photo_Layout, R.id.PageAlbum_Photo_ListView);
        list.performItemClick(row(list, 0), 0, 0);
        dialogWith(R.id.play_video).findViewById(R.id.play_video).performClick();

        Intent view = started(album);
        assertEquals(PhotoActivity.class.getName(), view.getComponent().getClassName());
        host.pause();
        ActivityController<PhotoActivity> photo = Robolectric.buildActivity(PhotoActivity.class, view).setup();
        LinearLayout frame = photo.get().findViewById(R.id.page_album_photoview_layout);
        ImageView image = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
        runUntil("photo", () -> image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(160, bitmap.getWidth());
        assertEquals(120, bitmap.getHeight());

        back(photo, R.id.view_cam_return2);
        assertTrue(list.isShown());
    }

    @Test
    public void downloadsOneFileWithProgress() throws Exception {
        ListView list = show(R.id.PageAlbum_CarEmergencyVideo_Layout, R.id.PageAlbum_CarEmergencyVideo_ListView);
        String name = name(list, 2);
        list.performItemClick(row(list, 2), 2, 2);
        dialogWith(R.id.save_video).findViewById(R.id.save_video).performClick();

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        runUntil("download", () -> !progress.isShowing());
        File file = saved(name);
        assertEquals(100, progress.getMax());
        assertEquals(100, progress.getProgress());
        assertArrayEquals(fromCamera("/DCIM/EMR/" + name), Files.readAllBytes(file.toPath()));
        assertTrue(scanned(file));
    }

    @Test
    public void failedDownloadIsNotAnnouncedAsSaved() throws Exception {
        ListView list = show(R.id.PageAlbum_CarEmergencyVideo_Layout, R.id.PageAlbum_CarEmergencyVideo_ListView);
        String name = name(list, 2);
        service().remoteControl(Constants.RemoteControlAction.DELETE, "<File>/DCIM/EMR/" + name + "</File>");
        list.performItemClick(row(list, 2), 2, 2);
        dialogWith(R.id.save_video).findViewById(R.id.save_video).performClick();

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        runUntil("download", () -> !progress.isShowing());
        assertFalse(scanned(saved(name)));
    }

    @Test
    public void downloadsTheSelectedFiles() throws Exception {
        ListView list = show(R.id.PageAlbum_Video_Layout, R.id.PageAlbum_Video_ListView);
        String first = name(list, 0);
        String third = name(list, 2);
        check(list, 0);
        check(list, 2);
        album.findViewById(R.id.PageAlbum_Save_Layout).performClick();

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        runUntil("download", () -> !progress.isShowing());
        assertEquals(100, progress.getProgress());
        assertArrayEquals(fromCamera("/DCIM/100MEDIA/" + first), Files.readAllBytes(saved(first).toPath()));
        assertArrayEquals(fromCamera("/DCIM/100MEDIA/" + third), Files.readAllBytes(saved(third).toPath()));
        assertFalse(saved(name(list, 1)).exists());
    }

    @Test
    public void refusesToDownloadWithoutSpace() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        ListView videos = show(R.id.PageAlbum_Video_Layout, R.id.PageAlbum_Video_ListView);
        check(videos, 0);
        album.findViewById(R.id.PageAlbum_Save_Layout).performClick();
        assertEquals(album.getString(R.string.ID_MemoryFull), ShadowToast.getTextOfLatestToast());
        assertFalse(saved(name(videos, 0)).exists());
        album.findViewById(R.id.PageAlbum_Back_Layout).performClick();

        ListView list = show(R.id.PageAlbum_CarEmergencyVideo_Layout, R.id.PageAlbum_CarEmergencyVideo_ListView);
        list.performItemClick(row(list, 0), 0, 0);
        dialogWith(R.id.save_video).findViewById(R.id.save_video).performClick();
        acknowledge(R.string.ID_NotEnoughStorage);
        assertFalse(saved(name(list, 0)).exists());

        ListView photos = show(R.id.PageAlbum_Photo_Layout, R.id.PageAlbum_Photo_ListView);
        photos.performItemClick(row(photos, 0), 0, 0);
        dialogWith(R.id.save_video).findViewById(R.id.save_video).performClick();
        assertEquals(album.getString(R.string.ID_MemoryFull), ShadowToast.getTextOfLatestToast());
        assertFalse(saved(name(photos, 0)).exists());
    }

    @Test
    public void deletesOneFile() throws Exception {
        ListView list = show(R.id.PageAlbum_Video_Layout, R.id.PageAlbum_Video_ListView);
        String name = delete(list, 3, R.id.ItemRowAlbum_Video_Delete);
        assertFalse(videoNames(service().getVideoList(1, 100)).contains(name));

        ListView photos = show(R.id.PageAlbum_Photo_Layout, R.id.PageAlbum_Photo_ListView);
        String photo = delete(photos, 0, R.id.ItemRowAlbum_Photo_Delete);
        for (Photo left : service().getPhotoList(1, 100).getPhotoList()) {
            assertFalse(photo.equals(left.getName()));
        }
    }

    @Test
    public void deletesTheSelectedFiles() throws Exception {
        ListView list = show(R.id.PageAlbum_CarVideo_Layout, R.id.PageAlbum_CarVideo_ListView);
        List<String> gone = List.of(name(list, 1), name(list, 4));
        check(list, 1);
        check(list, 4);
        album.findViewById(R.id.PageAlbum_Delete_Layout).performClick();
        confirm();
        runUntil("list without the files", () -> rows(list) == 5 && !names(list).contains(gone.get(0)) && !names(list).contains(gone.get(1)));
        List<String> left = videoNames(service().getCarVideoList(1, 100));
        assertEquals(5, left.size());
        assertFalse(left.contains(gone.get(0)) || left.contains(gone.get(1)));
    }

    @Test
    public void selectsAllAndUnselectsAll() {
        ListView list = show(R.id.PageAlbum_Video_Layout, R.id.PageAlbum_Video_ListView);
        check(list, 0);
        View confirmBar = album.findViewById(R.id.PageAlbum_Confirm_Layout);
        assertTrue(confirmBar.isShown());

        album.findViewById(R.id.PageAlbum_SelectAll_Layout).performClick();
        runUntil("all files selected", () -> rows(list) == 7 && checked(list) == 7);
        assertTrue(album.findViewById(R.id.PageAlbum_DeSelectAll_Layout).isShown());

        album.findViewById(R.id.PageAlbum_DeSelectAll_Layout).performClick();
        assertEquals(0, checked(list));
        assertFalse(confirmBar.isShown());
    }

    /** The page's return button, which ends it; the tab host comes back. */
    private void back(ActivityController<?> page, int button) {
        page.get().findViewById(button).performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        host.resume();
    }

    /** Opens the tab and waits for its first page. */
    private ListView show(int tab, int id) {
        album.findViewById(tab).performClick();
        ListView list = album.findViewById(id);
        runUntil("first page", () -> rows(list) == 5);
        return list;
    }

    /** Deletes the row with its delete icon, confirmed; its name once the reloaded list lacks it. */
    private static String delete(ListView list, int i, int icon) {
        String name = name(list, i);
        row(list, i).findViewById(icon).performClick();
        confirm();
        runUntil("list without " + name, () -> rows(list) == 5 && !names(list).contains(name));
        return name;
    }

    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String name(ListView list, int i) {
        View row = row(list, i);
        TextView name = row.findViewById(R.id.ItemRowAlbum_Video_Name);
        if (name == null) {
            name = row.findViewById(R.id.ItemRowAlbum_Photo_Name);
        }
        return name.getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            names.add(name(list, i));
        }
        return names;
    }

    /** Each row shows the camera's thumbnail (160x120) at half size, not the loading picture. */
    private static boolean thumbnails(ListView list) {
        for (int i = 0; i < rows(list); i++) {
            View row = row(list, i);
            ImageView image = row.findViewById(R.id.ItemRowAlbum_Video_Image);
            if (image == null) {
                image = row.findViewById(R.id.ItemRowAlbum_Photo_Image);
            }
            Drawable drawable = image.getDrawable();
            if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap().getWidth() != 80
                    || ((BitmapDrawable) drawable).getBitmap().getHeight() != 60) {
                return false;
            }
        }
        return true;
    }

    /** The user flings the list to its end. */
    private static void scroll(ListView list) {
        ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange", ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_FLING));
        ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange", ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
    }

    private static void check(ListView list, int i) {
        row(list, i).findViewById(R.id.ItemRowAlbum_Video_Check1).performClick();
    }

    private static int checked(ListView list) {
        int checked = 0;
        for (int i = 0; i < rows(list); i++) {
            if (((CheckedTextView) row(list, i).findViewById(R.id.ItemRowAlbum_Video_Check1)).isChecked()) {
                checked++;
            }
        }
        return checked;
    }

    /** OK of the delete question, which sits on the negative button. */
    private static void confirm() {
        runUntil("delete question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/" + album.getString(R.string.mediafolder_label) + "/" + name);
    }

    private boolean scanned(File file) {
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()) && Uri.fromFile(file).equals(intent.getData())) {
                return true;
            }
        }
        return false;
    }

    private static byte[] fromCamera(String path) throws Exception {
        try (InputStream in = new URL(ApiConstant.SP_DOMAIN + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static CameraService service() {
        return ((SmartphoneApplication) app()).getCameraService();
    }

    private static List<String> videoNames(VideoInfo info) {
        List<String> names = new ArrayList<>();
        for (Video video : info.getVideoList()) {
            names.add(video.getName());
        }
        return names;
    }
}

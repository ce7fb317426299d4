package com.Dalritor.smartphone.activity.album;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Dalritor.smartphone.Adapter.PhotoAdapter;
import com.Dalritor.smartphone.Adapter.VideoAdapter;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraFileInfo;
import com.Dalritor.smartphone.pojo.Photo;
import com.Dalritor.smartphone.pojo.PhotoInfo;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.pojo.VideoInfo;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.CommonHttpClient;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Album screen with four tabs, selected through albumStatus: 1 camera video, 2 photo, 3 car video,
 * 4 car emergency video. The item lists are static, so they are shared by every instance of this
 * activity and keep their contents between instances until something clears them.
 */
public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener,
        SmartphoneHttpClient.OnDownLoadListener2 {

    /**
     * Current tab, 1 to 4; the default*layoutSetting methods and mCarVideoLinearLayoutUIAction are
     * the ones that set it here.
     */
    private static int albumStatus;
    private static Dialog dialog;
    private static List<Video> mCarEmergencyVideoList;
    private static List<Video> mCarVideoList;
    private static List<Photo> mPhotoList;
    private static List<Video> mVideoList;
    static boolean toCameraCloudNScanListActivityflag = false;
    private AlertDialog.Builder builder;
    private Timer cameraStatus4in1Timer;
    private Timer cameraStatusTimer;
    /**
     * Thumbnail loading is stopped through these flags as well as by cancelling the tasks; onPause
     * sets all three to true.
     */
    private boolean cancelCarVideoThum;
    private boolean cancelPhotoThum;
    private boolean cancelVideoThum;
    private Dialog dialog_DeleteVideo;
    private Constants.RemoteControlAction mAction;
    private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarVideoTask;
    private SmartPhoneAsyncTask<Void, Void, PhotoInfo> mAlbumPhotoTask;
    private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumVideoTask;
    private List<Camera> mCameraList;
    private ImageView mCarEmergencyVideoImage;
    private LinearLayout mCarEmergencyVideoLinearLayout;
    private ListView mCarEmergencyVideoListView;
    private TextView mCarEmergencyVideoText;
    private VideoAdapter mCarVideoAdapter;
    private ImageView mCarVideoImage;
    private LinearLayout mCarVideoLinearLayout;
    private ListView mCarVideoListView;
    private TextView mCarVideoText;
    private SmartPhoneAsyncTask<Void, Void, Void> mDownLoadVideo;
    private SmartPhoneAsyncTask<Void, Void, CameraFileInfo> mGetCameraFileTask;
    private GetCameraStatus mGetCameraStatus;
    private GetCameraStatus4in1 mGetCameraStatus4in1;
    private SmartPhoneAsyncTask<Void, Object, Void> mGetCarVideoThumImageTask;
    private SmartPhoneAsyncTask<Void, Object, Void> mGetPhotoThumImageTask;
    private SmartPhoneAsyncTask<Void, Object, Void> mGetVideoThumImageTask;
    private TextView mNoRecord;
    private PhotoAdapter mPhotoAdapter;
    private ImageView mPhotoImage;
    private LinearLayout mPhotoLinearLayout;
    private ListView mPhotoListView;
    private TextView mPhotoText;
    private ProgressDialog mProgressDialog;
    private List<Photo> mRefrashPhotoList;
    private List<Video> mRefreshCarVideoList;
    private List<Video> mRefreshVideoList;
    private SmartphoneApplication mSmartphoneApplication;
    private VideoAdapter mVideoAdapter;
    private ImageView mVideoImage;
    private LinearLayout mVideoLinearLayout;
    private ListView mVideoListView;
    private TextView mVideoText;
    private Timer timer;
    private Timer timer_disableNoFile;
    private View viewCarVideoFooter;
    private PowerManager.WakeLock wakeLock;
    private int getTotalFileCnt = 0;
    /**
     * Paging start positions for the car video and camera video lists; they are reset to 1
     * whenever a list is reloaded from the top.
     */
    private int mCarVideoStart = 1;
    private int mVideoStart = 1;
    /**
     * Start time and press count for the double back press check in checkIfBackHomePage.
     */
    private long nStartClickBackTime = 0;
    private int nCountClickBack = 0;

    
    @Override
    protected void onPause() {
        // This log runs before the lists are cleared, so it records their sizes as they were when
        // the screen was left.
        Log.d("ModaLog", "AlbumActivity onPause  mPhotoList.size:" + mPhotoList.size() + " mVideoList.size():"
                + mVideoList.size() + " mCarVideoList.size():" + mCarVideoList.size() + " albumStatus:" + albumStatus);
        // Must run before the lists are cleared below, because it works on their current contents.
        checkWhetherSaveList();
        // 清除資料
        mCarVideoList.clear();
        mVideoList.clear();
        mPhotoList.clear();
        mCarEmergencyVideoList.clear();
        // Reset together with the lists so the next load starts counting files from zero.
        getTotalFileCnt = 0;
        // finish所有執行序Stop來源圖片
        cancelCarVideoThum = true;
        cancelVideoThum = true;
        cancelPhotoThum = true;
        // 關閉刪除Dioalog
        if (builder != null && dialog_DeleteVideo != null) {
            dialog_DeleteVideo.dismiss();
        }
        // Each timer and task is cancelled and then set to null, so a later null check can tell
        // that nothing is running and a new one can be started.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (cameraStatusTimer != null) {
            cameraStatusTimer.cancel();
            cameraStatusTimer = null;
        }
        if (cameraStatus4in1Timer != null) {
            cameraStatus4in1Timer.cancel();
            cameraStatus4in1Timer = null;
        }
        if (timer_disableNoFile != null) {
            timer_disableNoFile.cancel();
            timer_disableNoFile = null;
        }
        if (mGetCameraFileTask != null) {
            mGetCameraFileTask.cancel(true);
            mGetCameraFileTask = null;
        }
        if (mGetCameraStatus != null) {
            mGetCameraStatus.cancel(true);
            mGetCameraStatus = null;
        }
        if (mGetCameraStatus4in1 != null) {
            mGetCameraStatus4in1.cancel(true);
            mGetCameraStatus4in1 = null;
        }
        if (mGetPhotoThumImageTask != null) {
            mGetPhotoThumImageTask.cancel(true);
            mGetPhotoThumImageTask = null;
        }
        if (mGetVideoThumImageTask != null) {
            mGetVideoThumImageTask.cancel(true);
            mGetVideoThumImageTask = null;
        }
        if (mGetCarVideoThumImageTask != null) {
            mGetCarVideoThumImageTask.cancel(true);
            mGetCarVideoThumImageTask = null;
        }
        if (mAlbumVideoTask != null) {
            mAlbumVideoTask.cancel(true);
            mAlbumVideoTask = null;
        }
        if (mAlbumCarVideoTask != null) {
            mAlbumCarVideoTask.cancel(true);
            mAlbumCarVideoTask = null;
        }
        if (mAlbumPhotoTask != null) {
            mAlbumPhotoTask.cancel(true);
            mAlbumPhotoTask = null;
        }
        // The receiver is unregistered here, so it has to be registered again each time the
        // activity resumes.
        if (ChangeTabReceiver != null) {
            unregisterReceiver(ChangeTabReceiver);
        }
        if (mDownLoadVideo != null) {
            mDownLoadVideo.cancel(true);
            mDownLoadVideo = null;
        }
        // The progress dialog is dismissed before the activity goes away, so it does not stay
        // attached to a window that is no longer shown.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // The wake lock is released before super.onPause(), so the screen is not held on while the
        // activity is in the background.
        releaseWakeLock();
        super.onPause();
    }

    
    /**
     * Builds the exit confirmation dialog. It cannot be cancelled by touch, and the back key is
     * consumed, so only the two buttons can close it.
     */
    private void exitHandle() {
        Locale l = Locale.getDefault();
        String str_Lanuage = l.getLanguage();
        dialog = new Dialog(AlbumActivity.this);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        String str_AppName = mSmartphoneApplication.getAppName();
        String sTitle = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.item_message_dialog);

        // The width and vertical offset are given in dp and converted to pixels, so the dialog
        // keeps the same size on different screen densities. For example, 280 dp becomes 560 px at
        // density 2.0.
        lp.width = (int) (DataUtil.dip2px(AlbumActivity.this, 280));
        lp.y = (int) (DataUtil.dip2px(AlbumActivity.this, 20));
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(false);
        // The views are looked up after show(), once the content view is inflated inside the
        // dialog window.
        dialog.show();

        TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
        TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
        mtext.setText(sTitle);
        Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
        Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                // Thumbnail tasks are stopped first, so none of them can write a bitmap into a
                // list item after that bitmap has been recycled below.
                if (mGetPhotoThumImageTask != null) {
                    mGetPhotoThumImageTask.cancel(true);
                    mGetPhotoThumImageTask = null;
                }
                if (mGetVideoThumImageTask != null) {
                    mGetVideoThumImageTask.cancel(true);
                    mGetVideoThumImageTask = null;
                }
                if (mGetCarVideoThumImageTask != null) {
                    mGetCarVideoThumImageTask.cancel(true);
                    mGetCarVideoThumImageTask = null;
                }

                for (int i = 0; i < mVideoList.size(); i++) {
                    // Only bitmaps that are still live are recycled. The reference is then cleared
                    // so that nothing later draws a recycled bitmap.
                    if (mVideoList.get(i).getBitmap() != null && mVideoList.get(i).getBitmap().isRecycled() == false) {
                        mVideoList.get(i).getBitmap().recycle();
                        mVideoList.get(i).setBitmap(null);
                    }
                }
                mVideoList.clear();
                // The adapter is told the list is empty right after clearing it, so the list view
                // never binds rows that no longer exist.
                mVideoAdapter.notifyDataSetChanged();

                for (int i = 0; i < mCarVideoList.size(); i++) {
                    if (mCarVideoList.get(i).getBitmap() != null && mCarVideoList.get(i).getBitmap().isRecycled() == false) {
                        mCarVideoList.get(i).getBitmap().recycle();
                        mCarVideoList.get(i).setBitmap(null);
                    }
                }
                mCarVideoList.clear();
                mCarVideoAdapter.notifyDataSetChanged();

                for (int i = 0; i < mPhotoList.size(); i++) {
                    if (mPhotoList.get(i).getPhotoBitmap() != null && mPhotoList.get(i).getPhotoBitmap().isRecycled() == false) {
                        mPhotoList.get(i).getPhotoBitmap().recycle();
                        mPhotoList.get(i).setPhotoBitmap(null);
                    }
                }
                mPhotoList.clear();
                mPhotoAdapter.notifyDataSetChanged();

                // The refresh lists hold their own bitmaps and have no adapter, so they are only
                // recycled and cleared.
                for (int i = 0; i < mRefreshVideoList.size(); i++) {
                    if (mRefreshVideoList.get(i).getBitmap() != null && mRefreshVideoList.get(i).getBitmap().isRecycled() == false) {
                        mRefreshVideoList.get(i).getBitmap().recycle();
                        mRefreshVideoList.get(i).setBitmap(null);
                    }
                }
                mRefreshVideoList.clear();
                for (int i = 0; i < mRefreshCarVideoList.size(); i++) {
                    if (mRefreshCarVideoList.get(i).getBitmap() != null && mRefreshCarVideoList.get(i).getBitmap().isRecycled() == false) {
                        mRefreshCarVideoList.get(i).getBitmap().recycle();
                        mRefreshCarVideoList.get(i).setBitmap(null);
                    }
                }
                mRefreshCarVideoList.clear();
                for (int i = 0; i < mRefrashPhotoList.size(); i++) {
                    if (mRefrashPhotoList.get(i).getPhotoBitmap() != null && mRefrashPhotoList.get(i).getPhotoBitmap().isRecycled() == false) {
                        mRefrashPhotoList.get(i).getPhotoBitmap().recycle();
                        mRefrashPhotoList.get(i).setPhotoBitmap(null);
                    }
                }
                mRefrashPhotoList.clear();

                // When cameras are listed, polling and the file task are stopped before all
                // cameras are dismissed. Otherwise the exit is carried out by a logout command.
                if(mCameraList != null && mCameraList.size() > 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (mGetCameraFileTask != null) {
                        mGetCameraFileTask.cancel(true);
                        mGetCameraFileTask = null;
                    }
                    if (mGetCameraStatus4in1 != null) {
                        mGetCameraStatus4in1.cancel(true);
                        mGetCameraStatus4in1 = null;
                    }
                    dismissAllCameras();
                } else {
                    mAction = Constants.RemoteControlAction.LOGOUT;
                    remoteControl(mAction);
                }

            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed so that it cannot close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    
    /**
     * Shows the camera video tab: its list is visible, the other lists and the no-record text are
     * hidden, and only its tab is highlighted.
     */
    private void defaultVideolayoutSetting() {
        albumStatus = 1;
        mVideoListView.setVisibility(View.VISIBLE);
        mCarVideoListView.setVisibility(View.GONE);
        mCarEmergencyVideoListView.setVisibility(View.GONE);
        mPhotoListView.setVisibility(View.GONE);
        mNoRecord.setVisibility(View.GONE);
        // TAB1
        mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_on);
        mVideoText.setTextColor(getResources().getColor(R.color.orange_text));
        mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_on);
        // TAB2
        mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
        mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
        // TAB3
        mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
        mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
        // TAB4
        mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
        mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
        mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
    }

    /**
     * Shows the car video tab and sets albumStatus to 3.
     */
    private void defaultCarVideolayoutSetting() {
        albumStatus = 3;
        mVideoListView.setVisibility(View.GONE);
        mCarEmergencyVideoListView.setVisibility(View.GONE);
        mCarVideoListView.setVisibility(View.VISIBLE);
        mPhotoListView.setVisibility(View.GONE);
        mNoRecord.setVisibility(View.GONE);
        // TAB1
        mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
        mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);
        // TAB2
        mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
        mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
        // TAB3
        mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_on);
        mCarVideoText.setTextColor(getResources().getColor(R.color.orange_text));
        mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_on);
        // TAB4
        mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
        mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
        mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
    }

    /**
     * Shows the car emergency video tab and sets albumStatus to 4.
     */
    private void defaultCarEmergencylayoutSetting() {
        albumStatus = 4;
        mVideoListView.setVisibility(View.GONE);
        mCarEmergencyVideoListView.setVisibility(View.VISIBLE);
        mCarVideoListView.setVisibility(View.GONE);
        mPhotoListView.setVisibility(View.GONE);
        mNoRecord.setVisibility(View.GONE);
        // TAB1
        mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
        mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);
        // TAB2
        mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_on);
        mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.orange_text));
        mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_on);
        // TAB3
        mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
        mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
        // TAB4
        mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
        mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
        mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
    }

    /**
     * Shows the photo tab and sets albumStatus to 2.
     */
    private void defaultPhotolayoutSetting() {
        albumStatus = 2;
        mPhotoListView.setVisibility(View.VISIBLE);
        mCarVideoListView.setVisibility(View.GONE);
        mVideoListView.setVisibility(View.GONE);
        mNoRecord.setVisibility(View.GONE);
        // TAB1
        mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
        mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);
        // TAB2
        mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
        mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
        // TAB3
        mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
        mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
        mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
        // TAB4
        mPhotoImage.setImageResource(R.drawable.ico_tab_photo_on);
        mPhotoText.setTextColor(getResources().getColor(R.color.orange_text));
        mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_on);
    }

    /**
     * The field is set to null after the release, so calling this again does not release the same
     * lock twice.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Sends a logout and sets a static flag, which is read after the logout to decide where to go
     * next.
     */
    void toCameraCloudNScanListActivity() {
        mAction = Constants.RemoteControlAction.LOGOUT;
        remoteControl(mAction);
        toCameraCloudNScanListActivityflag = true;
    }

    // Returns true on the second back press within two seconds
    boolean checkIfBackHomePage() {
        // Example: a press at 0 ms starts the window and sets the count to 1. A press at 1500 ms
        // makes the count 2, so the result is true and the count goes back to 0. A press at 2500
        // ms is outside the window, so it starts a new window with the count at 1.
        boolean bIfBackHomePage = false;

        if( (System.currentTimeMillis() - nStartClickBackTime) < 2000 ) {
            nCountClickBack++;
            // After a true result the count restarts at 0. A third press inside the same window
            // therefore makes the count 1 and returns false.
            if(nCountClickBack >=2) {
                bIfBackHomePage = true;
                Log.d("ModaLog", "AlbumActivity checkIfBackHomePage nCountClickBack:"+nCountClickBack);
                nCountClickBack = 0;
            } else {
                bIfBackHomePage = false;
            }
        } else {
            // The window start only moves on a press that comes after the window has expired.
            nStartClickBackTime = System.currentTimeMillis();
            nCountClickBack = 1;
            Log.i("ModaLog", "AlbumActivity checkIfBackHomePage nCountClickBack:"+nCountClickBack);
            bIfBackHomePage = false;
        }
        return bIfBackHomePage;
    }

    void mCarVideoLinearLayoutUIAction() {

        // Both paging positions go back to the first item, so the reload starts from the top of
        // the list.
        mCarVideoStart = 1;
        mVideoStart = 1;

        mNoRecord.setVisibility(View.GONE);
        mCarVideoListView.setVisibility(View.VISIBLE);
        mVideoList.clear();
        mCarVideoList.clear();
        mCarVideoAdapter.notifyDataSetChanged();
        // The footer is added only when the list has none, so repeated calls do not stack several
        // footers.
        if (mCarVideoListView.getFooterViewsCount() == 0) {
            mCarVideoListView.addFooterView(viewCarVideoFooter);

            Log.e("ModaLog", "AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");

        }
        // The file count and the tab are reset before setCarVideoView runs, so that method sees an
        // empty car video tab.
        getTotalFileCnt = 0;
        albumStatus = 3;

        // Scrolls back to the top, so the old scroll position is not applied to the reloaded list.
        mCarVideoListView.setSelection(0);

        setCarVideoView();
        Log.i("ModaLog", "AlbumActivity mCarVideoLinearLayoutUIAction !!! ");
    }
}

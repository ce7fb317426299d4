package com.Dalritor.smartphone.activity.album;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener,
        SmartphoneHttpClient.OnDownLoadListener2 {
    private PhoneMainActivity mPhoneMainActivity;
    static boolean toCameraCloudNScanListActivityflag = false;

    private CameraService mCameraService;
    private BaseResponse mBaseResponse;
    private List<Camera> mCameraList;

    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
    private Constants.RemoteControlAction mAction;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
    private SmartphoneApplication mSmartphoneApplication;
    private View viewCarVideoFooter;

    // Dialog
    private static Dialog dialog;

    // data
    private static List<Video> mCarVideoList;

    /**
     * Shows the action dialog for one clip. Super-HD clips only get a warning, with no play or
     * save options. index must be valid for mCarVideoList.
     */
    private void clickCarVideoItem(final int index) {
        if (isSuperHD(mCarVideoList.get(index).getResolution())) {
            ItemUtil.showAlert(this, getString(R.string.ID_MobileMayNotSupportSuperHD),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        } else {
            // The dialog is held in a static field that the button listeners below dismiss.
            // Opening another item replaces it.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.item_download_video);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
            // 260 dp converted to pixels for the current screen density. At density 2.0 this is
            // 520 px.
            lp.width = (int) DataUtil.dip2px(this, 260); // 寬度
            dialogWindow.setAttributes(lp);
            dialog.show();

            // Free space on external storage is measured once, when the dialog opens, not when
            // Save is pressed. The long multiply keeps large volumes from overflowing: 1,000,000
            // blocks × 4096 bytes = 4,096,000,000 bytes, about 3906 MB.
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // 获得可用的block数目
            long blockAvailable = stat.getAvailableBlocks();
            // 获得每个block的大小
            long blockSize = stat.getBlockSize();
            // 可用的总字节数目
            final long bytesAvailable = blockAvailable * blockSize;
            // 把字节数目转化成MB
            long megAvailable = bytesAvailable / (1024 * 1024);

            Log.i("ModaLog", "Debuglog: clickCarVideoItem index=" +index+ " VideoSize=" +mCarVideoList.get(index).getSize());
            Log.i("ModaLog", "Debuglog: Available MB : " + megAvailable + " bytesAvailable=" +bytesAvailable);

            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            cancel.setText(getString(R.string.ID_Cancel));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button playVideo = (Button) dialog.findViewById(R.id.play_video);
            playVideo.setText(getString(R.string.ID_Playback));
            playVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view is the Play button, so playback starts unless it is the
                    // footer view.
                    if (v != viewCarVideoFooter) {
                        Intent it = new Intent();
                        it.setClass(AlbumActivity.this, VideoActivity.class);
                        it.putExtra("Url", mCarVideoList.get(index).getUri());
                        startActivity(it);
                    }
                    dialog.dismiss();
                }
            });

            Button saveVideo = (Button) dialog.findViewById(R.id.save_video);
            saveVideo.setText(getString(R.string.ID_Save2Mobile));
            saveVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // The size string may carry a unit suffix. It is converted to bytes so it can
                    // be compared with bytesAvailable.
                    String s = mCarVideoList.get(index).getSize();
                    float videoSize = 0;
                    // "KB", "MB" and "GB" all contain "B", so they must be tested before the plain
                    // "B" case. Otherwise "2MB" would be stripped of its "B" to "2M" and fail to
                    // parse. Example: "1.5MB" becomes 1.5 × 1024 × 1024 = 1,572,864 bytes.
                    if (s.contains("KB") || s.contains("MB") || s.contains("GB") || s.contains("B")) {
                        if (s.contains("KB")) {
                            String size = s.replace("KB", "");
                            videoSize = Float.parseFloat(size) * 1024;
                        } else if (s.contains("MB")) {
                            String size = s.replace("MB", "");
                            videoSize = Float.parseFloat(size) * 1024 * 1024;
                        } else if (s.contains("GB")) {
                            String size = s.replace("GB", "");
                            videoSize = Float.parseFloat(size) * 1024 * 1024 * 1024;
                        } else {
                            String size = s.replace("B", "");
                            videoSize = Float.parseFloat(size);
                        }
                    } else {
                        // A string with no unit is taken as a byte count. Any text
                        // Float.parseFloat rejects throws NumberFormatException inside this click
                        // handler.
                        videoSize = Float.parseFloat(s);
                    }

                    // A float only approximates sizes beyond 2^24 bytes (about 16 MB). Sizes close
                    // to the free space may compare either way.
                    if (bytesAvailable < videoSize) {
                        ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_NotEnoughStorage), //未有足夠的空間
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    } else {
                        // The parsed byte size is passed along with the URI and name. The save
                        // only starts when the clip fits in the free space measured earlier.
                        downLoad(mCarVideoList.get(index).getUri(),
                                mCarVideoList.get(index).getName(), videoSize);
                    }
                }
            });
        }
    }

    /**
     * Sends one remote-control command on a background task; the result handlers branch on the
     * field mAction, not on the action argument, so mAction must already hold the intended action
     * when the task completes.
     */
    private void remoteControl(final Constants.RemoteControlAction action) {
        mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

            @Override
            protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                mBaseResponse = mCameraService.remoteControl(action, "");
                return mBaseResponse;
            }

            @Override
            protected boolean handleException(Exception ex) {
                // A failed LOGOUT still tears down the session locally, so the user is never left
                // logged in on the phone after a network error. The base handler then runs as
                // well, unless the process has already exited.
                if(mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
                    // This flag picks where the user lands after logout: the camera list screen
                    // when set, otherwise the home screen with the process killed. It is cleared
                    // before navigating so it applies to one logout only.
                    if (toCameraCloudNScanListActivityflag == true) {
                        toCameraCloudNScanListActivityflag = false;
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();

                        SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        // commit() writes synchronously, unlike apply(). The FIRSTRUN flag is
                        // therefore on disk before System.exit(0) below ends the process.
                        settings.edit().putBoolean("FIRSTRUN", true).commit();

                        // stop service
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();

                        // back to previous activity
                        finish();
                        // In DIRECT mode the phone is joined to the camera's own access point, so
                        // it is asked to return to the original network before leaving.
                        if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                            CameraCloudNScanListActivity.exitConnectOrigAP();
                        }

                        Intent in = new Intent();
                        in.setClass(AlbumActivity.this, CameraCloudNScanListActivity.class);
                        // CLEAR_TOP brings back the existing camera list instance instead of
                        // stacking a new one above it. Both this activity and PhoneMainActivity
                        // are then finished.
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mPhoneMainActivity.startActivity(in);
                        AlbumActivity.this.finish();
                        mPhoneMainActivity.finish();
                    } else {
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();

                        SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();

                        // stop service
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();

                        // back to previous activity
                        finish();
                        if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                            CameraCloudNScanListActivity.exitConnectOrigAP();
                        }

                        // Sending the user to the home screen first means the launcher is showing
                        // when System.exit(0) kills the process. Nothing after exit runs.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        System.exit(0);
                    }
                }
                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
                // Only an "OK" status triggers the logout sequence. Any other status leaves the
                // activity as it is.
                if (result.getResultStatus().equals("OK")) {
                    if(mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
                        if (toCameraCloudNScanListActivityflag == true) {
                            toCameraCloudNScanListActivityflag = false;
                            mSmartphoneApplication.logout();
                            mCameraService.resetHttpCount();

                            SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                            settings.edit().putBoolean("FIRSTRUN", true).commit();

                            // stop service
                            mSmartphoneApplication.stopBackgroundService();
                            mCameraService.closeDatagramSocket();

                            // back to previous activity
                            finish();
                            if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                                CameraCloudNScanListActivity.exitConnectOrigAP();
                            }

                            Intent in = new Intent();
                            in.setClass(AlbumActivity.this, CameraCloudNScanListActivity.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mPhoneMainActivity.startActivity(in);
                            AlbumActivity.this.finish();
                            mPhoneMainActivity.finish();
                        } else {
                            mSmartphoneApplication.logout();
                            mCameraService.resetHttpCount();

                            SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                            settings.edit().putBoolean("FIRSTRUN", true).commit();

                            // stop service
                            mSmartphoneApplication.stopBackgroundService();
                            mCameraService.closeDatagramSocket();

                            // back to previous activity
                            finish();
                            if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                                CameraCloudNScanListActivity.exitConnectOrigAP();
                            }

                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                            System.exit(0);
                        }
                    }
                }
            }
        };
        mCameraremote.execute();
    }

    /**
     * Disconnects cameras one at a time, always taking the last entry in mCameraList. Each
     * completion, whether success or exception, calls this method again until the list is empty,
     * then performs the full logout. With 3 cameras the rounds are DIRECT_RESTART, DIRECT_RESTART,
     * LOGOUT, then the teardown.
     */
    private void dismissAllCameras() {
        mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

            @Override
            protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                // While two or more cameras remain, the last one is sent DIRECT_RESTART. The final
                // camera gets LOGOUT instead, so only the last command ends its session.
                if (mCameraList.size() >= 2) {
                    mAction = Constants.RemoteControlAction.DIRECT_RESTART;
                    // Index size() - 1 is read from the application's 4-in-1 table before the
                    // entry is removed from mCameraList. The removal must come after these three
                    // reads, or they would address the next camera.
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
                    String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
                    // The entry is removed before the network call, so a failed dismissal still
                    // shrinks the list. This keeps the retry chain from looping forever on one
                    // camera.
                    mCameraList.remove(mCameraList.size() - 1);
                    mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);
                    return mBaseResponse;
                } else if (mCameraList.size() > 0) {
                    mAction = Constants.RemoteControlAction.LOGOUT;
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
                    String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
                    mCameraList.remove(mCameraList.size() - 1);
                    mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);
                    return mBaseResponse;
                } else {
                    // An empty list yields null, which doOnSuccess treats as "nothing left" and
                    // answers with the logout and exit.
                    return null;
                }
            }

            @Override
            protected void getErrorCode(String errorCode) {
            }

            @Override
            protected boolean handleException(Exception ex) {
                boolean b;
                // For the three known actions an exception is absorbed (returns false): the chain
                // simply moves on to the next camera or finishes. Only other actions reach the
                // base handler.
                if (mAction.equals( Constants.RemoteControlAction.OFF_4IN1 )) {
                    if (mCameraList.size() > 0) {
                        dismissAllCameras();
                    } else {
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();

                        SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();

                        // stop service
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();

                        // back to previous activity
                        finish();
                        if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                            CameraCloudNScanListActivity.exitConnectOrigAP();
                        }
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        System.exit(0);
                    }
                    b = false;
                } else if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
                    Log.e("ModaLog", "Debuglog: dismissAllCameras handleException DIRECT_RESTART");
                    if (mCameraList.size() > 0) {
                        dismissAllCameras();
                    } else {
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();

                        SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();

                        // stop service
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();

                        // back to previous activity
                        finish();
                        if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                            CameraCloudNScanListActivity.exitConnectOrigAP();
                        }

                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        System.exit(0);
                    }
                    b = false;
                } else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
                    Log.e("ModaLog", "Debuglog: dismissAllCameras handleException LOGOUT");
                    if (mCameraList.size() > 0) {
                        dismissAllCameras();
                    } else {
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();

                        SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();

                        // stop service
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();

                        // back to previous activity
                        finish();
                        if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                            CameraCloudNScanListActivity.exitConnectOrigAP();
                        }

                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        System.exit(0);
                    }
                    b = false;
                } else {
                    b = super.handleException(ex);
                }
                return b;
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
                // A null result means no camera was left to dismiss when the task ran.
                if (result == null) {
                    mSmartphoneApplication.logout();
                    mCameraService.resetHttpCount();

                    SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                    settings.edit().putBoolean("FIRSTRUN", true).commit();

                    // stop service
                    mSmartphoneApplication.stopBackgroundService();
                    mCameraService.closeDatagramSocket();

                    // back to previous activity
                    finish();
                    if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                        CameraCloudNScanListActivity.exitConnectOrigAP();
                    }

                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    System.exit(0);
                } else if (result.getResultStatus().equals("OK")) {
                    if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
                        Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess DIRECT_RESTART");
                        if (mCameraList.size() > 0) {
                            dismissAllCameras();
                        } else {
                            mSmartphoneApplication.logout();
                            mCameraService.resetHttpCount();

                            SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                            settings.edit().putBoolean("FIRSTRUN", true).commit();

                            // stop service
                            mSmartphoneApplication.stopBackgroundService();
                            mCameraService.closeDatagramSocket();

                            // back to previous activity
                            finish();
                            if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                                CameraCloudNScanListActivity.exitConnectOrigAP();
                            }

                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                            System.exit(0);
                        }
                    } else if (mAction.equals( Constants.RemoteControlAction.LOGOUT )) {
                        Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess LOGOUT");
                        if (mCameraList.size() > 0) {
                            dismissAllCameras();
                        } else {
                            mSmartphoneApplication.logout();
                            mCameraService.resetHttpCount();

                            SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                            settings.edit().putBoolean("FIRSTRUN", true).commit();

                            // stop service
                            mSmartphoneApplication.stopBackgroundService();
                            mCameraService.closeDatagramSocket();

                            // back to previous activity
                            finish();
                            if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                                CameraCloudNScanListActivity.exitConnectOrigAP();
                            }

                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                            System.exit(0);
                        }
                    }
                }
            }
        };
        mDismissCamera.execute();
    }

    /**
     * Back is consumed and handed to exitHandle() instead of the default finish. Home is consumed
     * after explicitly launching the launcher; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitHandle();
            b = true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // NEW_TASK is needed so the launcher opens in its own task rather than on top of this
            // activity's stack.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
}

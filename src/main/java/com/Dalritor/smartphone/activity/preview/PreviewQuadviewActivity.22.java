package com.Dalritor.smartphone.activity.preview;

import android.app.Activity;
import android.view.Surface;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.rtsp.RTSPClient.OnRTPReceiveDataListener;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

public class PreviewQuadviewActivity extends SmartphoneActivity implements
        Runnable, OnRTPReceiveDataListener {

    private ItemCamerView itemCamerView;

    private LinearLayout mCamerViewParentLayout;
    private RelativeLayout mCamerViewLayout;
    private LinearLayout mCamerView4in1ParentLayout;
    private LinearLayout mCamerView4in1Layout;
    private ImageView mCamerView4in1[];
    private ImageView mCamerView2in1[];
    private ImageView mCamerNotFound4in1[];
    /**
     * Static, so the not-found state and the selected tile survive the activity being recreated;
     * every instance shares them.
     */
    private static boolean mCamerNotFound4in1flag[] = new boolean[4];
    private static boolean mCamerNotFound4in1tempflag[] = new boolean[4];
    private ProgressBar mProgressBar;
    static boolean isTcpStreamFlag = false;
    static boolean is4in1TcpStreamFlag = false;

    // camera rotate
    private int rotate;
    private WindowManager mWm;

    private boolean isLadscape;// Landscape

    private CameraStatus mCameraStatus;
    private CameraService mCameraService;
    // record how many times executing the GetCameraStatus AsyncTask failed to
    // get any data from camera
    private int cntGetCameraStatusFail;
    private boolean loadCameraStatu;
    private boolean ignoreCameraStatu;
    private boolean showError;

    private int inverter;
    private boolean breverser_flag;

    // for 4 in 1
    private static int cur4in1_Sel = 0;
    boolean firstenter4invertflag;
    private boolean isDevDefaultLandScapeMode;
    int map4in1_R1[];
    int map4in1_R3[];



    private boolean b4in1;

    void doTabletOrientationUI(int rotation) {
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            if (!showError) {
                if (b4in1) {
                    // Only one stream flag is expected to be set; if both or neither are true no
                    // view is moved, and the layout stays where it was.
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        try {
                            mCamerView4in1ParentLayout.removeAllViews();
                            // The layout may be in the parent, in the window manager, or in
                            // neither, depending on the previous orientation; each removal is
                            // tried separately and failures are ignored so the re-add below still
                            // runs.
                            mWm.removeViewImmediate(mCamerView4in1Layout);
                        } catch (Exception e) {
                            Log.e("ModaLog",
                                    "PreviewQuadviewActivity doTabletOrientationUI mWm.removeViewImmediate(mCamerView4in1Layout) Error!!!");
                        }
                        try {
                            // Re-adding fails if the layout already has a parent; the exception is
                            // swallowed and the view stays where it is.
                            mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
                        } catch (Exception e) {
                        }
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        try {
                            mCamerViewParentLayout.removeAllViews();
                            mWm.removeViewImmediate(mCamerViewLayout);
                        } catch (Exception e) {
                        }
                        try {
                            mCamerViewParentLayout.addView(mCamerViewLayout);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        mCamerViewParentLayout.removeAllViews();
                        mWm.removeViewImmediate(mCamerViewLayout);
                    } catch (Exception e) {
                    }
                    try {
                        mCamerViewParentLayout.addView(mCamerViewLayout);
                        mProgressBar
                                .setVisibility(android.view.View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
                // On a tablet, ROTATION_90/270 is treated as the portrait pose, yet isLadscape is
                // set true here and false in the other branch; the flag tracks the window manager
                // overlay, not the physical pose.
                isLadscape = true;

                // Tablet rotations are shifted a quarter turn from phone ones: 90/270 give 0, 0
                // gives 90 and 180 gives 270, the same table as
                // changeTabletOrientationIndexAsNormalUsed.
                rotate = Surface.ROTATION_0;

                Log.i("ModaLog",
                        "PreviewQuadviewActivity: rotation:" + rotation
                                + ",actual rotate:" + rotate
                                + ",Tablet Now is Portrait!!");
            }
        } else {
            // Both branches detach from the parent and then add to the window manager; they differ
            // only in whether the layout was already an overlay, in which case addView may throw
            // and is ignored.
            if (isLadscape) {
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        mCamerView4in1ParentLayout.removeAllViews();
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        mCamerViewParentLayout.removeAllViews();
                    }
                } else {
                    mCamerViewParentLayout.removeAllViews();
                }

                itemCamerView.getLoadingProgressBar().setVisibility(
                        android.view.View.VISIBLE);
                // Default window params make the layout a full-window overlay added straight to
                // the window manager, outside the activity's view tree.
                LayoutParams mParams = new LayoutParams();
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        try {
                            mWm.addView(mCamerView4in1Layout, mParams);
                        } catch (Exception e) {
                        }
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        try {
                            mWm.addView(mCamerViewLayout, mParams);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        mWm.addView(mCamerViewLayout, mParams);
                    } catch (Exception e) {
                    }
                }

            } else {
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        mCamerView4in1ParentLayout.removeAllViews();
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        mCamerViewParentLayout.removeAllViews();
                    }
                } else {
                    mCamerViewParentLayout.removeAllViews();
                }

                itemCamerView.getLoadingProgressBar().setVisibility(
                        android.view.View.VISIBLE);
                LayoutParams mParams = new LayoutParams();
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        try {
                            mWm.addView(mCamerView4in1Layout, mParams);
                        } catch (Exception e) {
                        }
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        try {
                            mWm.addView(mCamerViewLayout, mParams);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        mWm.addView(mCamerViewLayout, mParams);
                    } catch (Exception e) {
                    }
                }
            }
            isLadscape = false;

            if (rotation == Surface.ROTATION_0) {
                rotate = Surface.ROTATION_90;
            }
            if (rotation == Surface.ROTATION_180) {
                rotate = Surface.ROTATION_270;
            }

            Log.i("ModaLog",
                    "PreviewQuadviewActivity: rotation:" + rotation
                            + ",actual rotate:" + rotate + ",Now is LandScape!!");
        }

    }

    void doMobileOrientationUI(int rotation) {
        // On a phone, 90/270 is landscape: the preview leaves its in-page parent and is shown as a
        // full-window overlay. While an error is shown the layout is left alone.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            if (!showError) {
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        mCamerView4in1ParentLayout.removeAllViews();
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        mCamerViewParentLayout.removeAllViews();
                    }
                } else {
                    mCamerViewParentLayout.removeAllViews();
                }

                // Remove any overlay left from an earlier landscape pass before adding it again;
                // adding the same view twice to the window manager throws.
                if (isLadscape) {
                    if (b4in1) {
                        if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                            try {
                                mWm.removeViewImmediate(mCamerView4in1Layout);
                            } catch (Exception e) {
                            }
                        } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                            try {
                                mWm.removeViewImmediate(mCamerViewLayout);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        try {
                            mWm.removeViewImmediate(mCamerViewLayout);
                        } catch (Exception e) {
                        }
                    }
                }

                itemCamerView.getLoadingProgressBar().setVisibility(
                        android.view.View.VISIBLE);
                LayoutParams mParams = new LayoutParams();
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        try {
                            mWm.addView(mCamerView4in1Layout, mParams);
                        } catch (Exception e) {
                        }
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        try {
                            mWm.addView(mCamerViewLayout, mParams);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        mWm.addView(mCamerViewLayout, mParams);
                    } catch (Exception e) {
                    }
                }

                isLadscape = true;
                if (rotation == Surface.ROTATION_90) {
                    itemCamerView.setRotate(Surface.ROTATION_90);
                } else {
                    itemCamerView.setRotate(Surface.ROTATION_270);
                }
            }
        } else {
            // Back to portrait: take the overlay off the window manager and put the layout back
            // into its parent, the reverse of the landscape path.
            if (isLadscape) {
                if (b4in1) {
                    if (!isTcpStreamFlag && is4in1TcpStreamFlag) {
                        try {
                            mWm.removeViewImmediate(mCamerView4in1Layout);
                        } catch (Exception e) {
                        }
                        try {
                            mCamerView4in1ParentLayout
                                    .addView(mCamerView4in1Layout);
                        } catch (Exception e) {
                        }
                    } else if (isTcpStreamFlag && !is4in1TcpStreamFlag) {
                        try {
                            mWm.removeViewImmediate(mCamerViewLayout);
                        } catch (Exception e) {
                        }
                        try {
                            mCamerViewParentLayout.addView(mCamerViewLayout);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        mWm.removeViewImmediate(mCamerViewLayout);
                    } catch (Exception e) {
                    }
                    try {
                        mCamerViewParentLayout.addView(mCamerViewLayout);
                        mProgressBar
                                .setVisibility(android.view.View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            }
            isLadscape = false;
            // The view rotation resets to 0 in portrait even if the layout was never moved.
            itemCamerView.setRotate(Surface.ROTATION_0);
        }
    }

    void drawQuadViewSelectedRectUI(int rotation) {
        int i = 0;
        for (i = 0; i < 4; i++) {
            // All six preview images are cleared first so a frame from the previous layout is not
            // left showing in a tile that moves.
            mCamerView4in1[i].setImageBitmap(null);
        }
        for (i = 0; i < 2; i++) {
            mCamerView2in1[i].setImageBitmap(null);
        }

        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            if (isDevDefaultLandScapeMode) {
                if (rotation == Surface.ROTATION_0) {
                    // On a device whose natural orientation is landscape, ROTATION_0 and
                    // ROTATION_180 are the sideways poses, so the selected tile index is
                    // translated through the rotation maps; on other devices the index is used as
                    // is.
                    DisplayCamerView4in1Layout_RL(map4in1_R1[cur4in1_Sel]);
                } else {
                    DisplayCamerView4in1Layout_RL(map4in1_R3[cur4in1_Sel]);
                }
            } else {
                DisplayCamerView4in1Layout_RL(cur4in1_Sel);
            }

            for (i = 0; i < 4; i++) {
                if (mCamerNotFound4in1flag[i]) {
                    mCamerNotFound4in1[i]
                            .setVisibility(android.view.View.VISIBLE);
                    mCamerNotFound4in1[i].setImageResource(R.drawable.ico_warning);
                } else {
                    mCamerNotFound4in1[i]
                            .setVisibility(android.view.View.INVISIBLE);
                }
            }
        } else if (rotation == Surface.ROTATION_90) {
            if (isDevDefaultLandScapeMode) {
                // For ROTATION_90 the mapping flips: landscape-default devices use the raw index
                // and the others translate it, mirroring the branch above.
                DisplayCamerView4in1Layout_RL(cur4in1_Sel);
            } else {
                DisplayCamerView4in1Layout_RL(map4in1_R1[cur4in1_Sel]);
            }

            for (i = 0; i < 4; i++) {
                // Rotation 90 remaps the four not-found flags through map4in1_R1 so each warning
                // icon lands on the tile now showing that camera; a flag for camera i ends up in
                // slot map4in1_R1[i]. The map must be a permutation of 0..3, or one slot keeps a
                // stale value from the previous call.
                mCamerNotFound4in1tempflag[map4in1_R1[i]] = mCamerNotFound4in1flag[i];
            }
            for (i = 0; i < 4; i++) {
                if (mCamerNotFound4in1tempflag[i]) {
                    mCamerNotFound4in1[i]
                            .setVisibility(android.view.View.VISIBLE);
                    mCamerNotFound4in1[i]
                            .setImageResource(R.drawable.ico_warning_right);
                } else {
                    mCamerNotFound4in1[i]
                            .setVisibility(android.view.View.INVISIBLE);
                }
            }
        } else {
            if (isDevDefaultLandScapeMode) {
                DisplayCamerView4in1Layout_RL(cur4in1_Sel);
            } else {
                DisplayCamerView4in1Layout_RL(map4in1_R3[cur4in1_Sel]);
            }

            for (i = 0; i < 4; i++) {
                // Same remap for rotation 270, through map4in1_R3. The temp array is static and
                // shared, so its slots are only valid right after this loop fills all four.
                mCamerNotFound4in1tempflag[map4in1_R3[i]] = mCamerNotFound4in1flag[i];
            }
            for (i = 0; i < 4; i++) {
                if (mCamerNotFound4in1tempflag[i]) {
                    mCamerNotFound4in1[i]
                            .setVisibility(android.view.View.VISIBLE);
                    mCamerNotFound4in1[i]
                            .setImageResource(R.drawable.ico_warning_left);
                } else {
                    mCamerNotFound4in1[i]
                            .setVisibility(android.view.View.INVISIBLE);
                }
            }
        }
    }


    void changeTabletOrientationIndexAsNormalUsed(int rotation) {
        if (rotation == Surface.ROTATION_0) {
            rotate = Surface.ROTATION_90;
        } else if (rotation == Surface.ROTATION_180) {
            rotate = Surface.ROTATION_270;
        } else {
            rotate = Surface.ROTATION_0;
        }

    }

    public native int CPlatformInitial();

    public native int CPlatformControl(int id, int value);

    public native int CFFMPEGInitial();

    public static native int CFFMPEGDecoder(byte[] data, int len);

    public native int CPlatformCallOut(String server, String user,
            String passwd, String ext, String masterExt, int port, String mode,
            String devID, String dstID, int prior);

    public native int CPlatformCallStop();

    public native int CFFMPEGRelease();

    public native int CPlatformRelease();

    public native int CRecordStart();

    public native int CRecordStop();

    public native int CPlatformPushAudio(short[] data, int len);

    protected class GetCameraStatus extends
            SmartPhoneAsyncTask<Void, Void, CameraStatus> {
        public GetCameraStatus(Activity context) {
            super(context, false);
            Log.i("ModaLog",
                    "CameraStatus constructor, loadCameraStatu:"
                            + (loadCameraStatu ? " True" : " False"));
            // The task is cancelled at construction when a status load is already running or
            // blocked; loadCameraStatu acts as a single-request gate.
            if (!loadCameraStatu) {
                cancel(true);
            }
        }

        @Override
        protected CameraStatus doInBackground(Void v)
                throws ConnectionException, ResponseException,
                InvalidNetworkException {
            // Clearing the gate first keeps a second task from starting while this request is in
            // flight; onFinishHandle and the retry paths set it back.
            loadCameraStatu = false;
            mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);
            // The inverter value is read only on the first successful status after entering; later
            // polls leave breverser_flag unchanged. A non-numeric inverter throws
            // NumberFormatException here.
            if ((mCameraStatus.getResultStatus()).equals("OK")) {
                if (firstenter4invertflag) {
                    firstenter4invertflag = false;
                    inverter = Integer.parseInt(mCameraStatus.getInverter());
                    if (inverter == 0) {
                        breverser_flag = false;
                    } else {
                        breverser_flag = true;
                    }
                }
            }
            return mCameraStatus;
        }

        @Override
        protected void getErrorCode(String errorcode) {
            Log.i("ModaLog", "CameraStatus.getErrorCode");
            // Error code "-2" stops the RTP stream and marks the error state, which makes the
            // orientation handlers skip the landscape layout.
            if (errorcode.equals("-2")) {
                showError = true;
                stopRTP();
            }
            // Any error forces the preview back into its in-page parent in portrait, so the error
            // can be shown over a normal layout.
            if (isLadscape) {
                if (b4in1) {
                    try {
                        mWm.removeViewImmediate(mCamerView4in1Layout);
                    } catch (Exception e) {
                    }
                    mCamerView4in1ParentLayout
                            .addView(mCamerView4in1Layout);
                } else {
                    try {
                        mWm.removeViewImmediate(mCamerViewLayout);
                    } catch (Exception e) {
                    }
                    mCamerViewParentLayout.addView(mCamerViewLayout);
                }
            }
            isLadscape = false;
            itemCamerView.setRotate(Surface.ROTATION_0);

            super.getErrorCode(errorcode);
        }

        @Override
        protected boolean handleException(Exception e) {
            Log.i("ModaLog", "CameraStatus.handleException, ex: " + e);
            if (e instanceof ConnectionException) {
                ConnectionException ce = (ConnectionException) e;
                Log.i("ModaLog", "CameraStatus.handleException, ce status code: " + ce.getStatusCode());
                // A connection failure is retried up to three times in total: the counter is never
                // reset here, so after three failures over the activity's life the default handler
                // takes over.
                if (cntGetCameraStatusFail < 3) { // retry up to three times
                    loadCameraStatu = true;
                    cntGetCameraStatusFail += 1;
                    return false;
                }
            } else if (e instanceof ResponseException) {
                loadCameraStatu = true;
                ResponseException re = (ResponseException) e;
                // Error "-14" is swallowed without reaching the default handler; the gate is
                // reopened so the next poll can try again.
                if (re.getErrorResponse().getErrorCode()
                        .equals("-14")) {
                    Log.e("ModaLog", "Debuglog: ==GetCameraStatus ResponseException -14");
                    return false;
                }
            } else {
                Log.i("ModaLog", "CameraStatus.handleException, else");
            }
            // Reached only for failures that were not swallowed above.
            ignoreCameraStatu = false;
            return super.handleException(e);
        }

        @Override
        protected void onFinishHandle() {
            Log.i("ModaLog", "CameraStatus.onFinishHandle");
            // The gate reopens after every finished request, success or failure, so the next
            // status poll may run.
            loadCameraStatu = true;
            super.onFinishHandle();
        }
    }
}

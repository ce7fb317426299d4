package com.Dalritor.smartphone.activity.preview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener
{
    private CameraService mCameraService;
    private SmartphoneApplication mSmartphoneApplication;
    private static CecFFMPEG ntilCodec;

    private ImageView[] mCamerView4in1;
    private ImageView[] mCamerView2in1;

    private LinearLayout mCamViewLL;
    private LinearLayout mCamViewLL2In1;

    private int curCfgCameraIdx;
    private int cfgOKCameraIdx;

    private SmartPhoneAsyncTask<Void, Integer, Void> mStart4in1TcpStream;
    private SmartPhoneAsyncTask<Void, Integer, Void> mStart2in1TcpStream;

    static boolean isTcpStreamFlag = false;
    static boolean is4in1TcpStreamFlag = false;
    static boolean is2in1TcpStreamFlag = false;

    private int screenWidth, screenHeight;
    private int rotate;

    private int current4in1_Index;
    int[] map4in1_R1, map4in1_R3;
    private static boolean[] cur4in1_InverseFlag = new boolean[4];  // for 'Inverse' only.

    private int cur4in1;
    private static byte[][] rgb888Array;
    private Bitmap[] bitmap4in1;
    private Bitmap bitmap;
    private int totalCams, total2Cams;
    int numOfFrame;
    long startTime;

    private static List<Camera> mCameraList4in1Status;

    private void start4in1TcpStream() {
        mStart4in1TcpStream = new SmartPhoneAsyncTask<Void, Integer, Void>(this, false)
        {
            private boolean done = false;
            @Override
            protected Void doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                // These static flags tell other code which stream mode is active. They are set
                // before the first fetch, so the mode is visible while the first icon is still
                // loading.
                isTcpStreamFlag = false;
                is2in1TcpStreamFlag = false;
                is4in1TcpStreamFlag = true;
                // cur4in1 is an activity field shared with the 2-in-1 task. Starting either task
                // resets it to 0, so only one of the two loops should run at a time.
                cur4in1 = 0;
                int iconCnt = 0;
                System.currentTimeMillis();
                // done is set only by quit() or onCancelled(), and it is checked once per pass. A
                // fetch that blocks delays the exit until it returns.
                while (!done) {
                    bitmap4in1[cur4in1] = mCameraService.getCameraIcon4in1(ApiConstant.SP_4in1IP[cur4in1], ApiConstant.SP_4in1Port[cur4in1]);
                    Log.i("ModaLog", "+++ in start4in1TcpStream(), iconCnt:" + iconCnt + ", ip(" + cur4in1 + "): " + ApiConstant.SP_4in1IP[cur4in1] + " bitmap4in1=" + String.valueOf(bitmap4in1[cur4in1]));
                    if (mSmartphoneApplication.get4in1Record2MobileState()) {
                        // The frame timestamp is milliseconds since startTime, not wall-clock
                        // time. startTime must be set before recording is switched on, or the
                        // timestamps are meaningless.
                        long currentTime = System.currentTimeMillis() - startTime;
                        // The number of entries in mCameraList4in1Status decides how many slots go
                        // to the encoder; unused slots are passed as null. Nothing is saved when
                        // the current fetch returned null, or when the list size is outside 1 to
                        // 4.
                        if (mCameraList4in1Status.size() == 1 && bitmap4in1[cur4in1] != null) {
                            byte[] rgbtemp = bmp2RGB888Array(bitmap4in1[cur4in1]);
                            Log.i("ModaLog", "start4in1TcpStream cur4in1="+cur4in1+" rgbtemp="+rgbtemp+" rgbtemp.length="+rgbtemp.length);
                            // Only the slot of the camera just fetched is refreshed. The other
                            // slots keep their last copied frame, so each saved frame combines the
                            // newest image of this camera with earlier images of the rest.
                            // rgb888Array[cur4in1] must be at least rgbtemp.length long, or
                            // arraycopy throws.
                            System.arraycopy(rgbtemp,0,rgb888Array[cur4in1],0,rgbtemp.length);
                            ntilCodec.CFFMPEGSaveFrame4in1(rgb888Array[0],null,null,null,currentTime);
                        } else if (mCameraList4in1Status.size() == 2 && bitmap4in1[cur4in1] != null) {
                            byte[] rgbtemp2 = bmp2RGB888Array(bitmap4in1[cur4in1]);
                            Log.i("ModaLog", "start4in1TcpStream cur4in1="+cur4in1+" rgbtemp="+rgbtemp2+" rgbtemp.length="+rgbtemp2.length);
                            System.arraycopy(rgbtemp2,0,rgb888Array[cur4in1],0,rgbtemp2.length);
                            ntilCodec.CFFMPEGSaveFrame4in1(rgb888Array[0],
                                    rgb888Array[1],
                                    null,
                                    null,currentTime);
                        } else if (mCameraList4in1Status.size() == 3 && bitmap4in1[cur4in1] != null) {
                            byte[] rgbtemp3 = bmp2RGB888Array(bitmap4in1[cur4in1]);
                            Log.i("ModaLog", "start4in1TcpStream cur4in1="+cur4in1+" rgbtemp="+rgbtemp3+" rgbtemp.length="+rgbtemp3.length);
                            System.arraycopy(rgbtemp3,0,rgb888Array[cur4in1],0,rgbtemp3.length);
                            ntilCodec.CFFMPEGSaveFrame4in1(rgb888Array[0],
                                    rgb888Array[1],
                                    rgb888Array[2],
                                    null,currentTime);
                        } else if (mCameraList4in1Status.size() == 4 && bitmap4in1[cur4in1] != null) {
                            byte[] rgbtemp4 = bmp2RGB888Array(bitmap4in1[cur4in1]);
                            Log.i("ModaLog", "start4in1TcpStream cur4in1="+cur4in1+" rgbtemp="+rgbtemp4+" rgbtemp.length="+rgbtemp4.length);
                            System.arraycopy(rgbtemp4,0,rgb888Array[cur4in1],0,rgbtemp4.length);
                            ntilCodec.CFFMPEGSaveFrame4in1(rgb888Array[0],
                                    rgb888Array[1],
                                    rgb888Array[2],
                                    rgb888Array[3],currentTime);
                        }
                        Log.i("ModaLog", "start4in1TcpStream cur4in1="+cur4in1+" rgb888Array[0]="+rgb888Array[0]+" rgb888Array[1]="+rgb888Array[1]+" rgb888Array[2]="+rgb888Array[2]+" rgb888Array[3]="+rgb888Array[3]);
                        Log.i("ModaLog", "start4in1TcpStream numOfFrame="+numOfFrame+" mCameraList4in1Status.size()=" + mCameraList4in1Status.size());
                    }

                    // Only the index is published. onProgressUpdate reads bitmap4in1[cur] when it
                    // runs on the UI thread, so by then the background loop may already have
                    // replaced that slot.
                    publishProgress(cur4in1);
                    iconCnt++;
                    // Steps round-robin through the cameras, one fetch per pass. totalCams must be
                    // at least 1 (a zero divisor throws ArithmeticException) and no larger than
                    // the bitmap4in1, rgb888Array and ApiConstant.SP_4in1IP/SP_4in1Port arrays.
                    // With 3 cameras the order is 0, 1, 2, 0, …
                    cur4in1 = (cur4in1+1)%totalCams;
                }
                Log.i("ModaLog_leave_loop", "+++ in start4in1TcpStream()");

                // Runs only after the loop ends normally. If doInBackground exits by throwing,
                // this socket reset does not happen.
                mCameraService.resetTcpStream4in1Socket();
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // The inverse flag is looked up by camera index, not view index, so it stays with
                // the camera when a rotation remaps its slot.
                int cur = values[0];
                Log.i("ModaLog", "start4in1TcpStream bitmap4in1["+cur +"]: "+String.valueOf(bitmap4in1[cur]));
                if (bitmap4in1[cur] != null) {
                    // show the tcp stream once received...
                    current4in1_Index = cur;
                    Log.i("ModaLog", "start4in1TcpStream, onProgressUpdate, cur: " + cur + ",rotate:" + rotate);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
                    // Sizes the container to the bitmap's aspect ratio, with the 4-pixel border
                    // left out of the scaling and then added back. For example, a 404-pixel width
                    // and a 640x480 bitmap give (400 * 480 / 640) + 4 = 304. A zero-width bitmap
                    // would divide by zero.
                    params.height = (mCamViewLL.getWidth() - 4) * bitmap4in1[cur].getHeight() / bitmap4in1[cur].getWidth() + 4;
                    Log.i("ModaLog", "start4in1TcpStream w:" + bitmap.getWidth() + ", h:" + bitmap.getHeight() + ", W:" + mCamViewLL.getWidth() + ", H:" + params.height);
                    mCamViewLL.setLayoutParams(params);

                    // rotated layouts show each camera in a remapped view slot
                    if (rotate == 1) {
                        setProgressBar4in1Visibility(map4in1_R1[cur], View.INVISIBLE);
                        mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(
                                        screenHeight / 2 - 4,
                                        screenWidth / 2 - 4,
                                        rotate,
                                        bitmap4in1[cur],
                                        cur4in1_InverseFlag[cur])
                        );
                    } else if (rotate == 3) {
                        setProgressBar4in1Visibility(map4in1_R3[cur], View.INVISIBLE);
                        mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(
                                        screenHeight / 2 - 4,
                                        screenWidth / 2 - 4,
                                        rotate,
                                        bitmap4in1[cur],
                                        cur4in1_InverseFlag[cur])
                        );
                    } else {
                        // Unrotated: the camera index is also the view index, and the view's
                        // current size is used. Before layout that size can be 0.
                        setProgressBar4in1Visibility(cur, View.INVISIBLE);
                        mCamerView4in1[cur].setImageBitmap(setImageViewScale(
                                        mCamerView4in1[cur].getWidth(),
                                        mCamerView4in1[cur].getHeight(),
                                        rotate,
                                        bitmap4in1[cur],
                                        cur4in1_InverseFlag[cur])
                        );
                    }
                }
                super.onProgressUpdate(values);
            }

            @Override
            public void quit(){
                // Only asks the loop to stop. It does not interrupt a fetch in progress.
                done = true;
            }

            @Override
            protected void onCancelled(){
                // Cancelling stops the loop the same way quit() does, so the socket reset still
                // runs once the current fetch returns.
                done = true;
                super.onCancelled();
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.i("ModaLog", "start4in1TcpStream handleException ex" + ex);
                return super.handleException(ex);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        };
        mStart4in1TcpStream.execute(new Void[]{});
    }

    private void start2in1TcpStream() {
        mStart2in1TcpStream = new SmartPhoneAsyncTask<Void, Integer, Void>(this, false) {
            private boolean done = false;

            @Override
            protected Void doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                isTcpStreamFlag = false;
                is4in1TcpStreamFlag = false;
                is2in1TcpStreamFlag = true;
                cur4in1 = 0;
                int iconCnt = 0;
                System.currentTimeMillis();
                while (!done) {
                    bitmap4in1[cur4in1] = mCameraService.getCameraIcon4in1(ApiConstant.SP_4in1IP[cur4in1], ApiConstant.SP_4in1Port[cur4in1]);
                    Log.i("ModaLog", "+++ in start2in1TcpStream(), iconCnt:" + iconCnt + ", ip(" + cur4in1 + "): " + ApiConstant.SP_4in1IP[cur4in1] + " bitmap4in1=" + String.valueOf(bitmap4in1[cur4in1]));
                    if (mSmartphoneApplication.get4in1Record2MobileState()) {
                        long currentTime = System.currentTimeMillis() - startTime;
                        Log.i("ModaLog", "start2in1TcpStream numOfFrame="+numOfFrame+" mCameraList4in1Status.size()=" + mCameraList4in1Status.size());
                        // In 2-in-1 mode only list sizes 1 and 2 record anything. Larger sizes
                        // skip saving but still display.
                        if (mCameraList4in1Status.size() == 1 && bitmap4in1[cur4in1] != null) {
                            byte[] rgbtemp = bmp2RGB888Array(bitmap4in1[cur4in1]);
                            System.arraycopy(rgbtemp,0,rgb888Array[cur4in1],0,rgbtemp.length);
                            Log.i("ModaLog", "start2in1TcpStream CFFMPEGSaveFrame4in1 cur4in1="+cur4in1+" rgbtemp="+rgbtemp+" rgbtemp.length="+rgbtemp.length+" currentTime="+currentTime);
                            ntilCodec.CFFMPEGSaveFrame4in1(rgb888Array[0],null,null,null,currentTime);
                        } else if (mCameraList4in1Status.size() == 2 && bitmap4in1[cur4in1] != null) {
                            byte[] rgbtemp2 = bmp2RGB888Array(bitmap4in1[cur4in1]);
                            Log.i("ModaLog", "start2in1TcpStream cur4in1="+cur4in1+" rgbtemp="+rgbtemp2+" rgbtemp.length="+rgbtemp2.length);
                            System.arraycopy(rgbtemp2,0,rgb888Array[cur4in1],0,rgbtemp2.length);
                            ntilCodec.CFFMPEGSaveFrame4in1(rgb888Array[0],
                                    rgb888Array[1],
                                    null,
                                    null,currentTime);
                        }
                    }

                    publishProgress(cur4in1);
                    iconCnt++;
                    // Cycles modulo total2Cams. total2Cams must be 1 or 2 to match the
                    // mCamerView2in1 views and the recording branches below. Zero throws
                    // ArithmeticException.
                    cur4in1 = (cur4in1 + 1) % total2Cams;
                }
                Log.i("ModaLog_leave_loop", "+++ in start2in1TcpStream()");

                mCameraService.resetTcpStream4in1Socket();
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                int cur = values[0];
                Log.i("ModaLog", "bitmap4in1[" + cur + "]: " + String.valueOf(bitmap4in1[cur]));
                if (bitmap4in1[cur] != null) {
                    // show the tcp stream once received...
                    current4in1_Index = cur;
                    Log.i("ModaLog", "+++++ start2in1TcpStream, onProgressUpdate," +
                            " curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL2In1.getLayoutParams();
                    // Same aspect-ratio rule as the quad view, doubled because the container holds
                    // two views stacked. For example, a 404-pixel width and a 640x480 bitmap give
                    // ((400 * 480 / 640) + 4) * 2 = 608.
                    params.height = ((mCamViewLL2In1.getWidth() - 4) * bitmap4in1[cur].getHeight() / bitmap4in1[cur].getWidth() + 4) * 2;
                    mCamViewLL2In1.setLayoutParams(params);
                    setProgressBar2in1Visibility(cur, View.INVISIBLE);
                    mCamerView2in1[cur].setImageBitmap(setImageViewScale(
                            mCamerView2in1[cur].getWidth(),
                            mCamerView2in1[cur].getHeight(),
                            rotate,
                            bitmap4in1[cur],
                            cur4in1_InverseFlag[cur])
                    );
                }
                super.onProgressUpdate(values);
            }

            @Override
            public void quit() {
                done = true;
            }

            @Override
            protected void onCancelled() {
                done = true;
                super.onCancelled();
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.i("ModaLog", "start2in1TcpStream handleException ex" + ex);
                return super.handleException(ex);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        };
        mStart2in1TcpStream.execute(new Void[]{});
    }
}

package com.Dalritor.smartphone.activity.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.item.ItemButton;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DateUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Streaming activity. The native decoder reports through onFFMPEGVideo, and the UI shows decoded
 * bitmaps from a ring of BMP_MAXNUM slots. The static buffer fields are shared by every instance
 * of this class.
 */
public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback {
   /**
    * VBufPutIndex is the write slot in the 3-entry VBuf ring; VBufPlayIndex is its read slot. Both
    * are reset to 0 whenever streaming starts or stops.
    */
   static int VBufPutIndex = 0, VBufPlayIndex = 0;
   static byte[][] VBuf;
   static int BMP_MAXNUM;
   static Bitmap[] bmpShow;
   static Bitmap[] bmpArray;
   static int BmpPutIndex, BmpPlayIndex;
   static boolean isTcpStreamFlag;
   static boolean is4in1TcpStreamFlag;

   private boolean isICSorHigher = false;

   private ItemCamerView itemCamerView;

   int streamWidth, streamHeight;
   boolean bStreamChangeFlag;

   /**
    * VBufLen[i] holds the valid byte count of VBuf[i]. VBufFull[i] marks a slot that has been
    * written and not yet consumed.
    */
   int[] VBufLen;
   boolean[] VBufFull;
   boolean[] BmpFull;
   AudioTrack g_track;

   int BmpDecIndex, BmpDrawIndex;
   int curBmpQueueLength;
   private int JD_count;
   private int videoFrameReceivedCount;
   private int videoFrameUsefulCount;
   private int videoFrameDecodedCount;
   private int videoFrameBitmapCount;

   private boolean isFlushAudioTrackFlag;

   private int time_timer;
   private int timer2phone;
   private int time_timer_temp;

   private boolean isFirstEnterRecordTimer;
   private boolean isFirstEnterRecord2PhoneTimer;

   private boolean isRecordOver30MinFlag;

   private int cntGetCameraStatusFail;

   private static CecFFMPEG ntilCodec;

   private Camera mCamera;

   private CameraService mCameraService;
   private Button mCameraButton;
   private Button mRecordButton;
   private Button mAudioButton;
   private TextView mBarRecordingTime;
   private SmartphoneApplication mSmartphoneApplication;
   private CameraTimeSetting timeSetting;
   private ProgressBar mProgressBar;
   private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;
   private BaseResponse mBaseResponse;
   private ToggleButton mReversionButton;

   int nStreamingAudioChannels;
   private CarCamcorderGeneralSetting carCamGenSet;
   private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;

   private SmartPhoneAsyncTask<Void, Integer, Void> mStartH264Stream;
   private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;

   private Button mScreenButton;
   private ItemButton mZoomTButton;
   private ItemButton mZoomWButton;
   private Button mRecButton;
   private ToggleButton mRecordSaveVideoButton;

   private ImageView mBarRecordLight;
   private int time;
   private int recording;
   private boolean isPressVideoStop;
   private boolean isPressLoopStop;
   private int loop;
   private TextView carCamSysTime;
   private boolean isFirst;
   private int mMonth;
   private int mYear;
   private int mDay;
   private int mHour;
   private int mMinute;
   private boolean done;
   private int cntViewFreeze;

   /**
    * Dispatches on id. Counter ids only bump statistics, a resolution change rebuilds the bitmap
    * ring, a decode result advances the draw position, and any other id is treated as raw frame
    * data.
    */
   @Override
   public void onFFMPEGVideo(int id, byte[] buf, int len, int videoWidth,
         int videoHeight) {
      Log.e("ModaLog_Video", "onFFMPEGVideo JD_count=" + JD_count + ", id=" + id
            + ", len=" + len + ", W:" + videoWidth + ", H:" + videoHeight);
      if (id == CecFFMPEG.ID_COUNT_RECV_FRAME) // a frame was received
      {
         videoFrameReceivedCount++;
      } else if (id == CecFFMPEG.ID_COUNT_USED_FRAME) // a frame was taken for
                                                      // decoding
      {
         videoFrameUsefulCount++;
      } else if (id == CecFFMPEG.ID_CHANGE_RESOLUTION) // the resolution
                                                       // changed, update the
                                                       // native codec
      {
         streamWidth = videoWidth;
         streamHeight = videoHeight;
         ntilCodec.CFFMPEGUpdateFrameResolution(streamWidth, streamHeight);

         // Until the delayed reset below runs, this flag stays true, so every decoded frame in
         // that window schedules another reset.
         bStreamChangeFlag = true;
         Log.i("ModaLog", "onFFMPEGVideo id:"+id+", bStreamChangeFlag:"+bStreamChangeFlag);
         handleStreamingBitmapArray(false, streamWidth, streamHeight);

         // The new array must be stored both here and in the application, so that drawing code
         // reading either one sees the resized bitmaps.
         bmpShow = bmpArray;

         mSmartphoneApplication.setStreamingBitmapArray(bmpShow);
      } else if (id == CecFFMPEG.ID_DECODE_OK) // an image was decoded
                                               // successfully
      {
         Log.e("ModaLog_Video", "<FastStream> onFFMPEGVideo JD_count=" + JD_count
               + ", id=" + id + ", len=" + len);
         JD_count++;

         if (bStreamChangeFlag) {
            Log.i("ModaLog", "onFFMPEGVideo 200 bStreamChangeFlag:"+bStreamChangeFlag);
            // The ring indexes are cleared 2 s after a resolution change rather than at once. The
            // posted runnable runs on the UI thread, through mRecButton's handler.
            mRecButton.postDelayed(new Runnable() {
               @Override
               public void run() {
                  BmpDecIndex = 0;
                  curBmpQueueLength = 0;
                  BmpDrawIndex = 0;
                  bStreamChangeFlag = false;
               }
            }, 2000);
         }
         videoFrameDecodedCount++;

         videoFrameBitmapCount++;

         // Below ICS the ring position is tracked here, and the slot to draw is the one just
         // written. Example with BMP_MAXNUM = 4: BmpDecIndex goes 3 -> 4 -> wraps to 0, so
         // BmpDrawIndex = 3.
         if (!isICSorHigher) {
            curBmpQueueLength++;
            Log.i("ModaLog", "onFFMPEGVideo 200 BmpDecIndex:"+BmpDecIndex+", curBmpQueueLength:"+curBmpQueueLength);
            BmpDecIndex++;
            if (BmpDecIndex >= BMP_MAXNUM)
               BmpDecIndex = 0;
            BmpDrawIndex = (BmpDecIndex == 0 ? (BMP_MAXNUM - 1)
                  : BmpDecIndex - 1);
            DrawOnUiThread(BmpDrawIndex);
         } else {
            DrawOnUiThread2();
         }
      } else // frame data received, copy it into a free video buffer
      {
         JD_count++;
         Log.e("ModaLog_Video", "VideoProcessdebug JD_count=" + JD_count
               + " VBufFull[" + VBufPutIndex + "]="
               + VBufFull[VBufPutIndex] + " len=" + len);
         videoFrameDecodedCount++;
         // Any incoming frame counts as proof the camera is alive, so the failure counter
         // restarts.
         cntGetCameraStatusFail = 0;
         // A frame is copied only if the target slot is free and the frame fits both the source
         // and the slot. Otherwise it is dropped, and the put index does not move, so the same
         // slot is retried for the next frame.
         if ((VBufFull[VBufPutIndex] == false) && (buf != null)
               && (len > 0) && (len <= buf.length)
               && (VBuf[VBufPutIndex] != null)
               && (len <= VBuf[VBufPutIndex].length)) {
            Log.e("ModaLog_Video", "## SET VBufFull[" + VBufPutIndex + "]="
                  + VBufFull[VBufPutIndex]);
            System.arraycopy(buf, 0, VBuf[VBufPutIndex], 0, len);
            VBufLen[VBufPutIndex] = len;
            VBufFull[VBufPutIndex] = true;
            VBufPutIndex++;
            // The ring size of 3 matches the loops that clear VBufFull elsewhere. Changing one
            // means changing all of them.
            if (VBufPutIndex >= 3)
               VBufPutIndex = 0;

         }
      }
   }

   // Resets the buffers and runs a background loop that shows the progress
   // bar once the view has stayed frozen for a while
   private void startH264Stream() {

      int i;

      BmpDecIndex = 0;

      for (i = 0; i < 3; i++)
         VBufFull[i] = false;
      VBufPutIndex = 0;
      VBufPlayIndex = 0;

      for (i = 0; i < BMP_MAXNUM; i++)
         BmpFull[i] = false;
      BmpPutIndex = 0;
      BmpPlayIndex = 0;
      // Passing false here differs from the other tasks in this class, which pass true.
      mStartH264Stream = new SmartPhoneAsyncTask<Void, Integer, Void>(this,
            false) {

         private boolean done = false;

         @Override
         protected Void doInBackground(Void params)
               throws ConnectionException, ResponseException,
               InvalidNetworkException {

            isTcpStreamFlag = true;
            is4in1TcpStreamFlag = false;

            int i;
            int iconCnt = 0;

            int thisDecTick;
            // Ticks are kept below 10,000,000 ms by the modulo, which gives a window of about 2.8
            // h. The 1 s comparison resets VDecCnt once per elapsed second.
            int VDecCnt = 0, recentDecTick = (int) System.currentTimeMillis() % 10000000;
            while (!done) {
               thisDecTick = (int) System.currentTimeMillis() % 10000000;
               if (thisDecTick - recentDecTick >= 1000) {
                  recentDecTick = thisDecTick;

                  VDecCnt = 0;
               }

               {

                  // The loop runs about every 33 ms, so 150 iterations is roughly 5 s without
                  // anything else clearing the counter. Progress is published only on the exact
                  // value 150, so the bar is shown once, not on every later tick.
                  cntViewFreeze += 1;

                  if (cntViewFreeze == 150) {
                     publishProgress(new Integer[] { cntViewFreeze });
                  }

                  if (cntViewFreeze % 30 == 1)
                     Log.i("ModaLog", "cntViewFreeze:" + cntViewFreeze);
               }
               try {
                  Thread.sleep(33);
               } catch (InterruptedException e) {

                  e.printStackTrace();
               }
               iconCnt++;
            }

            // The ring flags and indexes are cleared again after the loop ends, so the next stream
            // starts from empty buffers.
            for (i = 0; i < 3; i++)
               VBufFull[i] = false;
            VBufPutIndex = 0;
            VBufPlayIndex = 0;

            for (i = 0; i < BMP_MAXNUM; i++)
               BmpFull[i] = false;
            BmpPutIndex = 0;
            BmpPlayIndex = 0;

            return null;
         }

         @Override
         protected void onProgressUpdate(Integer... values) {
            if (values[0] == 150) {
               mProgressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressUpdate(values);
         }

         @Override
         public void quit() {
            // quit() and onCancelled() both end the loop by setting done. Calling both, as
            // stopH264AacSetting does, is harmless.
            done = true;
            Log.i("ModaLog", "VideoProcess quit()");
         }

         @Override
         protected void onCancelled() {
            done = true;
            Log.i("ModaLog_Video", "VideoProcess onCancelled");
            super.onCancelled();
         }

         @Override
         protected void onPostExecute(Object result) {
            super.onPostExecute(result);
         }

         @Override
         protected void doOnSuccess(Void result) {

         }

         @Override
         protected boolean handleException(Exception ex) {
            Log.i("ModaLog_Video", "handleException, ex: " + ex);
            return super.handleException(ex);
         }
      };

      mStartH264Stream.execute();

   }

   public void stopMethod() {

      finish();
   }

   /**
    * The packet source is detached first, so no new data is handed to the view while the RTP, RTSP
    * socket and decode thread are shut down off the UI thread.
    */
   public void stopH264AacSetting() {
      itemCamerView.setDatagramPacket(null);
      new Thread(new Runnable() {
         @Override
         public void run() {
            stopRTP();
            mCameraService.closeRTSPSocket();
            itemCamerView.stopDecodeThread();
            // Waits 100 ms after stopping the decode thread before tearing down audio.
            try {
               Thread.sleep(100);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
            Log.e("ModaLog", "Preview8Activity onPause before g_track:" + g_track);
            if (g_track != null) {
               try {
                  // The flag is raised before flush/stop/release so that code checking it can skip
                  // writing to a track that is going away.
                  isFlushAudioTrackFlag = true;
                  g_track.flush();
                  g_track.stop();
                  g_track.release();
                  g_track = null;
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }).start();
      // The freeze-watch task is stopped on the calling thread, without waiting for the teardown
      // thread above.
      if (mStartH264Stream != null) {
         mStartH264Stream.quit();
         mStartH264Stream.cancel(true);
         mStartH264Stream = null;
      }
      for (int i = 0; i < 3; i++)
         VBufFull[i] = false;
   }

   public void startH264AacSetting() {
      // Any running TCP stream task is stopped before the RTP audio track is created.
      if (mStartTcpStream != null) {
         mStartTcpStream.quit();
         mStartTcpStream.cancel(true);
         mStartTcpStream = null;
      }
      isFlushAudioTrackFlag = false;
      // Output is fixed at 48000 Hz 16-bit PCM. Only 1 or 2 channels create a track, and the
      // buffer is the platform minimum for that layout.
      if (nStreamingAudioChannels == 1) {
         int bufSize = 0;

         bufSize = AudioTrack.getMinBufferSize(48000,
               AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
         g_track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
               AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
               bufSize, AudioTrack.MODE_STREAM);
      } else if (nStreamingAudioChannels == 2) {
         int bufSize = 0;

         bufSize = AudioTrack.getMinBufferSize(48000,
               AudioFormat.CHANNEL_OUT_STEREO,
               AudioFormat.ENCODING_PCM_16BIT);
         g_track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
               AudioFormat.CHANNEL_OUT_STEREO,
               AudioFormat.ENCODING_PCM_16BIT, bufSize,
               AudioTrack.MODE_STREAM);
      }
      g_track.play();
      isFirst = true;
   }

   public boolean isTablet(Context context) {
      // Screen layout size value 4 is the xlarge class. The large, normal and small flags are only
      // logged; the result depends on xlarge alone.
      boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
      boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
      boolean normal = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
      boolean small = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL);
      Log.i("ModaLog", "Debuglog: " + "isTablet xlarge=" + xlarge + " large=" + large
            + " normal=" + normal + " small=" + small);
      return (xlarge);
   }

   /**
    * Reads the BogoMIPS figure from /proc/cpuinfo as an integer. It returns 0 when the field
    * cannot be found or parsed, or when the file is absent.
    */
   private int getCpuBogoMIPSInfo() {

      int Cont_len_num = 0;
      StringBuffer sb = new StringBuffer();
      sb.append("abi: ").append(Build.CPU_ABI).append("\n");
      if (new File("/proc/cpuinfo").exists()) {
         try {
            BufferedReader br = new BufferedReader(new FileReader(new File(
                  "/proc/cpuinfo")));
            String aLine;

            while ((aLine = br.readLine()) != null) {
               sb.append(aLine + "\n");
            }
            if (br != null) {
               br.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      String temp = sb.toString();

      String cpuBogoMIPST = null;
      int iStartBogoMIPST;
      int iEndBogoMIPST;
      try {
         iStartBogoMIPST = temp.indexOf("BogoMIPS");
         // Everything from the decimal point on is cut off. If there is no point, the value runs
         // to the end of the line.
         iEndBogoMIPST = temp.indexOf(".", iStartBogoMIPST);
         if (iEndBogoMIPST == -1) {
            iEndBogoMIPST = temp.indexOf("\n", iStartBogoMIPST);
         }
         // +10 skips "BogoMIPS" plus the separator characters. Example: "BogoMIPS\t: 38.40" yields
         // " 38", which trim turns into 38.
         cpuBogoMIPST = temp.substring(iStartBogoMIPST + 10, iEndBogoMIPST);
      }

      catch (NullPointerException e1) {
         e1.printStackTrace();
         return Cont_len_num;
      } catch (IndexOutOfBoundsException e) {
         e.printStackTrace();
         return Cont_len_num;
      }

      cpuBogoMIPST = cpuBogoMIPST.trim();

      try {
         Cont_len_num = Integer.parseInt(cpuBogoMIPST);
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }
      return Cont_len_num;
   }

   private int getAvaiProceNumInfo() {

      return Runtime.getRuntime().availableProcessors();
   }

   /**
    * Each call counts one more second of recording-to-phone time. The record light is shown on odd
    * counts and hidden on even ones, so it blinks once per two calls.
    */
   private void showRecordVideo2PhoneTimeUi() {
      Log.i("ModaLog", "showRecordVideo2PhoneTimeUi Record Time is"+timer2phone);
      {
         if ((isPressVideoStop == false) && (isPressLoopStop == false)) {
            mProgressBar.setVisibility(View.INVISIBLE);
            if (isFirstEnterRecord2PhoneTimer == true) {
               timer2phone = 0;
               isFirstEnterRecord2PhoneTimer = false;
            }
            timer2phone++;
            if (timer2phone % 2 == 1) {
               mBarRecordLight.setVisibility(View.VISIBLE);
            } else {
               mBarRecordLight.setVisibility(View.INVISIBLE);
            }
            mBarRecordingTime.setText(DateUtil
                  .timeForSecond(timer2phone));
         } else {
            mBarRecordLight.setVisibility(View.INVISIBLE);
         }
      }
   }

   private void showRecordVideoTimeUi() {
      Log.i("ModaLog", "Record Time is"+time);
      {
         if ((isPressVideoStop == false) && (isPressLoopStop == false)) {
            mProgressBar.setVisibility(View.INVISIBLE);
            if (isFirstEnterRecordTimer == true) {
               time_timer = time;
               isFirstEnterRecordTimer = false;
            }
            else if ((time >= 600)
                  && (Math.abs(time - time_timer) > 1)) {
               time_timer = time;
            }
            time_timer++;
            // time_timer_temp mirrors time_timer here, so both branches below show the same value.
            time_timer_temp = time_timer;
            if (time_timer % 2 == 1) {
               mBarRecordLight.setVisibility(View.VISIBLE);
            } else {
               mBarRecordLight.setVisibility(View.INVISIBLE);
            }
            if (((mCamera.getMode() != null) && (mCamera.getMode()
                  .equals("Portable")))) {
               if(loop==1){
                  mBarRecordingTime.setText(DateUtil
                        .timeForSecond(time_timer_temp));
               } else {
                  mBarRecordingTime.setText(DateUtil
                        .timeForSecond(time_timer));
               }
            }
         } else {
            mBarRecordLight.setVisibility(View.INVISIBLE);
         }
      }
   }

   /**
    * Variant for the A08 model. time_timer counts normal recording, and time_timer_temp counts
    * loop recording without a cap.
    */
   private void showRecordVideoTimeUi_A08() {
      Log.i("ModaLog", "Debuglog: "+"A08 Start Record Time is="+time+" time_timer="+time_timer+" recording="+recording+" loop="+loop);
      {
         if ((isPressVideoStop == false) && (isPressLoopStop == false)) {
            mProgressBar.setVisibility(View.INVISIBLE);
            if (isFirstEnterRecordTimer == true) {
               time_timer = time;
               time_timer_temp = time;
               isFirstEnterRecordTimer = false;
            }

            time_timer++;
            time_timer_temp++;

            // Non-loop recording is limited to 30 minutes. At 1798 s all controls are disabled and
            // the over-limit flag is set. The counter is held at 1799 s (29:59), so the shown time
            // never reaches 30:00.
            if ((recording == 1) && (loop != 1)) {
               if (time_timer >= 1798) {
                  mReversionButton.setEnabled(false);
                  mScreenButton.setEnabled(false);
                  mZoomTButton.setEnabled(false);
                  mZoomWButton.setEnabled(false);
                  mCameraButton.setEnabled(false);
                  mRecordButton.setEnabled(false);
                  mRecButton.setEnabled(false);
                  mAudioButton.setEnabled(false);
                  mRecordSaveVideoButton.setEnabled(false);
                  isRecordOver30MinFlag = true;
               } else {
                  isRecordOver30MinFlag = false;
               }
               if (time_timer >= 1799) {
                  time_timer = 1799;
               }
            } else {
               isRecordOver30MinFlag = false;
            }
            if (time_timer % 2 == 1) {
               mBarRecordLight.setVisibility(View.VISIBLE);
            } else {
               mBarRecordLight.setVisibility(View.INVISIBLE);
            }
            if(loop==1){
               mBarRecordingTime.setText(DateUtil
                     .timeForSecond(time_timer_temp));
            } else if (recording == 1) {
               mBarRecordingTime.setText(DateUtil
                     .timeForSecond(time_timer));
            }
         } else {
            mBarRecordLight.setVisibility(View.INVISIBLE);
         }
      }
   }

   private void showCarCamSysTimeUi() {
      getTimeSetting();
   }

   private void callSetCarCamVoiceRecordingApi() {
      mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
            this, true) {

         @Override
         protected BaseResponse doInBackground(Void params)
               throws ConnectionException, ResponseException,
               InvalidNetworkException {

            // Request body example:
            // <CameraSetup><VOICE_RECORDING>value</VOICE_RECORDING></CameraSetup>.
            StringBuilder sb = new StringBuilder();
            sb.append("<CameraSetup>");
            sb.append("<VOICE_RECORDING>")
                  .append(carCamGenSet.getCarCamGeneralSetting()
                        .getVoiceRecording()).append("</VOICE_RECORDING>");
            sb.append("</CameraSetup>");

            String strXML = sb.toString();
            mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);

            return mBaseResponse;
         }

         @Override
         protected void doOnSuccess(BaseResponse result) {
            if (result.getResultStatus().equals("OK")) {

            }
         }

         @Override
         protected boolean handleException(Exception ex) {
            return super.handleException(ex);
         }
      };
      mSetCameraSetupTask.execute();
   }

   private void getTimeSetting() {
      mGetTimeSettingTask = new SmartPhoneAsyncTask<Void, Void, CameraTimeSetting>(
            this, true) {

         @Override
         protected CameraTimeSetting doInBackground(Void params)
               throws ConnectionException, ResponseException,
               InvalidNetworkException {
            timeSetting = mCameraService.getCameraTimeSetting();
            Log.i("ModaLog", "getTimeSetting" + String.valueOf(timeSetting));
            return timeSetting;
         }

         @Override
         protected void doOnSuccess(CameraTimeSetting result) {
            if (result != null) {
               mYear = Integer.valueOf(result.getCameraTimeSetting().getYear());
               // The month is stored zero-based here, and updateDisplay adds 1 back. Setting
               // mMonth any other way must follow the same convention.
               mMonth = Integer.valueOf(result.getCameraTimeSetting().getMonth()) - 1;
               mDay = Integer.valueOf(result.getCameraTimeSetting().getDay());
               mHour = Integer.valueOf(result.getCameraTimeSetting().getHour());
               mMinute = Integer.valueOf(result.getCameraTimeSetting().getMinute());
               updateDisplay();
            }
         }

      };
      mGetTimeSettingTask.execute();
   }

   /**
    * Formats the camera time as YYYY/MM/DD HH:mm, padding values below 10 with a leading zero.
    * Example: year, month 3, day 7, 9:05 gives ".../03/07 09:05".
    */
   private void updateDisplay() {
      StringBuilder sb = new StringBuilder();
      // This modifies the field itself, so calling updateDisplay twice without refreshing mMonth
      // advances the shown month each time.
      mMonth += 1;
      sb.append(mYear).append("/");
      if (mMonth >= 10) {
         sb.append(mMonth);
      } else {
         sb.append("0").append(mMonth);
      }
      sb.append("/");
      if (mDay >= 10) {
         sb.append(mDay);
      } else {
         sb.append("0").append(mDay);
      }
      sb.append(" ");
      if (mHour >= 10) {
         sb.append(mHour);
      } else {
         sb.append("0").append(mHour);
      }
      sb.append(":");
      if (mMinute >= 10) {
         sb.append(mMinute);
      } else {
         sb.append("0").append(mMinute);
      }

      carCamSysTime.setText(sb.toString());
   }
}

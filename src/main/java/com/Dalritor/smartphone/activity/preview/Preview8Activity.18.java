package com.Dalritor.smartphone.activity.preview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.pojo.AP3;
import com.Dalritor.smartphone.pojo.APList;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.rtsp.RTPPacket;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.apache.http.util.ByteArrayBuffer;

public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback {
  private SmartphoneApplication mSmartphoneApplication;
  private String SAVEFILE_PATH;
  private String SAVEFILE_AllPATH;
  private boolean receiveRTPData;
  private boolean isShowingActivity;
  private Dialog dialog;
  private Camera mCamera;
  private Constants.RemoteControlAction mAction;
  private ItemCamerView itemCamerView;
  private int inverter;
  private int rotate;
  private int screenWidth;
  private int screenHeight;
  private ImageView mCamerView;
  APList apScanList;
  private Timer cameraStatus4in1Timer;

  private ImageView[] mCamerView4in1;
  private Bitmap[] bitmap4in1;
  private ProgressBar mProgressBar4in1_2;
  private ProgressBar mProgressBar4in1_3;
  private ProgressBar mProgressBar4in1_4;
  private TextView mCameraSsidText4in1_2;
  private TextView mCameraSsidText4in1_3;
  private TextView mCameraSsidText4in1_4;
  private int curCfgCameraIdx;
  private int cfgOKCameraIdx;
  private static CecFFMPEG ntilCodec;

  private static Bitmap bitmap;
  static int BMP_MAXNUM;
  boolean[] BmpFull;
  static Bitmap[] bmpShow;
  static Bitmap[] bmpArray;
  private static List<Camera> mCameraList;
  private static List<Camera> mCfgCameraList;
  private static List<Camera> mCameraList4in1Status;

  int[] map4in1_R1;
  int[] map4in1_R3;
  private static boolean[] cur4in1_InverseFlag;
  private SoundPool soundPool;
  static boolean toCameraCloudNScanListActivityflag;
  private int sndIdRecord;
  private boolean bSndLoadedRecord;
  
  /**
   * Seeds quad slot 0 with the parent camera, reusing its session key, password, firmware, model,
   * ID and pn, and resets both configuration indices before any other camera is added.
   */
  void GetParentFirstFrame() {
    curCfgCameraIdx = 0;
    cfgOKCameraIdx = 0;
    ApiConstant.SP_4in1IP[0] = mCamera.getIp();
    ApiConstant.SP_4in1Port[0] = mCamera.getPort();
    mSmartphoneApplication.setCamera4in1(0, mCamera);
    mSmartphoneApplication.setSessionKey4in1(0, mSmartphoneApplication.getParentSessionKey());
    mSmartphoneApplication.setCameraPassword4in1(0, mSmartphoneApplication.getParentCameraPassword());

    mSmartphoneApplication.setCameraFwVersion4in1(cfgOKCameraIdx, mSmartphoneApplication.getFwVersion());
    mSmartphoneApplication.setCameraModel4in1(cfgOKCameraIdx, mSmartphoneApplication.getModel());
    mSmartphoneApplication.setCameraID4in1(cfgOKCameraIdx, mSmartphoneApplication.getCameraID());
    mSmartphoneApplication.setPn4in1(cfgOKCameraIdx, mSmartphoneApplication.getPn());

    // The same parent camera object is placed first in all three static lists, so the later slots
    // line up with indices 1 to 3.
    mCfgCameraList.add(mCamera);
    mCameraList.add(mCamera);
    mCameraList4in1Status.add(mCamera);

    Log.i("ModaLog", "Debuglog: GetParentFirstFrame mCfgCameraList=" + mCfgCameraList);
    Log.i("ModaLog", "Debuglog: GetParentFirstFrame mCameraList=" + mCameraList);

    bitmap4in1[cfgOKCameraIdx] = bitmap;
    Log.i("ModaLog", "Debuglog: GetParentFirstFrame bitmap=" + bitmap + " bitmap4in1[" + cfgOKCameraIdx + "]" + bitmap4in1[cfgOKCameraIdx] + " rotate=" + rotate);

    int cur = cfgOKCameraIdx;
    if (inverter == 0) {
      cur4in1_InverseFlag[cfgOKCameraIdx] = false;
    } else {
      cur4in1_InverseFlag[cfgOKCameraIdx] = true;
    }
    
    // For rotations 1 and 3 the view is turned, so the target image view is found through the
    // rotation map. Width and height are swapped, halved and reduced by 4 px for each quad cell.
    if (rotate == 1) {
      mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
    } else if (rotate == 3) {
      mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight / 2 - 4, screenWidth / 2 - 4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
    } else {
      mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
    }

    // The status timer is created only once, so calling this again does not start a second polling
    // task.
    if (cameraStatus4in1Timer == null) {
      cameraStatus4in1Timer = new Timer();
      setTimerTask(5, 2000);
    }
  }

  private void showCameraAPDialog_2() {
    Locale.getDefault().getLanguage();
    dialog = new Dialog(Preview8Activity.this);
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();

    String text;
    if (mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40")) {
      // curCfgCameraIdx is one-based against the scanned AP list, so entry curCfgCameraIdx - 1 is
      // the candidate offered in this dialog.
      String str_ssid = ((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID();

      text = String.format(this.getString(R.string.ID_AddCam), str_ssid);

    } else if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40")||mSmartphoneApplication.getModel().equals("R50")||mSmartphoneApplication.getModel().equals("R60")) {
      String str_ssid = ((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID();

      text = String.format(this.getString(R.string.ID_AddCam), str_ssid);

    } else {
      text = "Add " + ((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID() + " ?";
    }
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.item_message_dialog);

    lp.width = (int) DataUtil.dip2px(this, 280);
    lp.y = (int) DataUtil.dip2px(this, 20);
    dialogWindow.setAttributes(lp);

    dialog.setCancelable(false);
    dialog.show();

    TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
    TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
    mtext.setText(text);

    Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
    Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

    cancel_btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        dialog.cancel();
        // Removing the declined entry shifts the next candidate into the same index, so the same
        // curCfgCameraIdx is reused when the dialog is shown again.
        apScanList.getAPList().remove(curCfgCameraIdx - 1);

        // Prompting stops when no candidate is left at this index or four cameras are already
        // configured. The spinners for the unused slots are then hidden.
        if (apScanList.getAPList().size() <= curCfgCameraIdx - 1 || cfgOKCameraIdx >= 4) {
          for (int i = cfgOKCameraIdx; i < 4; i++) {
            setProgressBar4in1Visibility(i, View.INVISIBLE);
          }
          setTimerTask(6, 100);

          handleCameraSsidBlankText();

        } else {
          // Asks about the next scanned AP, one dialog per candidate, until the list runs out.
          showCameraAPDialog_2();
        }
      }
    });
    ok_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        dialog.dismiss();

        Log.i("ModaLog", "DebugQuadView: curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx);

        // cfgOKCameraIdx picks which of quad slots 2 to 4 shows the spinner and the SSID of the
        // camera being added. Slot 0 is always the parent camera.
        if (cfgOKCameraIdx == 1) {
          mProgressBar4in1_2.setVisibility(View.VISIBLE);
          mCameraSsidText4in1_2.setText(((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID());
        } else if (cfgOKCameraIdx == 2) {
          mProgressBar4in1_3.setVisibility(View.VISIBLE);
          mCameraSsidText4in1_3.setText(((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID());
        } else if (cfgOKCameraIdx == 3) {
          mProgressBar4in1_4.setVisibility(View.VISIBLE);
          mCameraSsidText4in1_4.setText(((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID());
        }

        showPassWordDialog_2(((AP3) apScanList.getAPList().get(curCfgCameraIdx - 1)).getSSID());
      }
    });

    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The back key is consumed so the dialog can only be closed with its own buttons. It is
        // also not cancelable by touch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return true;
        }
        return false;
      }
    });

  }

  /**
   * Blanks the SSID labels of every quad slot beyond the cameras in the status list. With a size
   * of 4 or more, no label is changed.
   */
  void handleCameraSsidBlankText() {
    if (mCameraList4in1Status.size() == 1) {
      mCameraSsidText4in1_2.setText("");
      mCameraSsidText4in1_3.setText("");
      mCameraSsidText4in1_4.setText("");
    } else if (mCameraList4in1Status.size() == 2) {
      mCameraSsidText4in1_3.setText("");
      mCameraSsidText4in1_4.setText("");
    } else if (mCameraList4in1Status.size() == 3) {
      mCameraSsidText4in1_4.setText("");
    }
  }

  void getScreenSizeandDensity() {
    DisplayMetrics metric = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metric);
    int width = metric.widthPixels; // 屏幕宽度（像素）
    int height = metric.heightPixels; // 屏幕高度（像素）
    float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
    int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

    Log.i("ModaLog", "Debuglog: getScreenSizeandDensity width=" + width + " height=" + height + " density=" + density + " densityDpi=" + densityDpi);
  }

  /**
   * Sends LOGOUT to the camera and sets the static flag. The flag is static, so it outlives this
   * activity instance.
   */
  void toCameraCloudNScanListActivity() {
    Log.d("ModaLog", "Preview8Activity homeKey LOGOUT!");
    mAction = Constants.RemoteControlAction.LOGOUT;
    remoteControl(mAction);
    toCameraCloudNScanListActivityflag = true;
  }

  @Override
  public void onRTPReceiveData3(RTPPacket rtpPkt) {
    // Packets that arrive while the activity is not shown are dropped entirely.
    if (isShowingActivity) {
      if (rtpPkt.getPayload() != null && rtpPkt.getPayload().length > 0) {
        receiveRTPData = true;
      } else {
        receiveRTPData = false;
      }
      // Posts this activity's run() to the UI thread for the new packet. The packet is then handed
      // to the view whether or not it has a payload.
      mCamerView.post(this);
      itemCamerView.setDatagramPacket3(rtpPkt);
    }

  }

  /**
   * Saves the resource at the URL as a timestamped JPEG in SAVEFILE_PATH and returns its path, or
   * null on any IOException. The name has one-second resolution, so two downloads within the same
   * second write to the same file.
   */
  public String DownloadFromUrl(String DownloadUrl) {
    try {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
      Date curDate = new Date(System.currentTimeMillis());
      String str = formatter.format(curDate);
      Log.i("ModaLog", "PreviewCloudActivity Photo str=" + str);
      String fileName = str + ".jpg";
      File dir = new File(SAVEFILE_PATH);
      if (!dir.exists()) {
        dir.mkdirs();
      }

      URL url = new URL(DownloadUrl);

      File file = new File(dir, fileName);

      long startTime = System.currentTimeMillis();

      Log.d("DownloadFromUrl", "download begining");
      Log.d("DownloadFromUrl", "download url:" + url);
      Log.d("DownloadFromUrl", "downloaded file name:" + fileName);

      /* Open a connection to that URL. */
      URLConnection ucon = url.openConnection();

      /*
       * Define InputStreams to read from the URLConnection.
       */
      InputStream is = ucon.getInputStream();
      BufferedInputStream bis = new BufferedInputStream(is);

      /*
       * Read bytes to the Buffer until there is nothing more to read(-1).
       */
      ByteArrayBuffer baf = new ByteArrayBuffer(5000);
      // The whole response is held in memory before anything is written to the file.
      int current = 0;
      while ((current = bis.read()) != -1) {
        baf.append((byte) current);
      }

      FileOutputStream fos = new FileOutputStream(file);
      fos.write(baf.toByteArray());
      fos.flush();
      fos.close();

      Log.d("DownloadFromUrl", "download ready in " + (System.currentTimeMillis() - startTime) + " ms");
      return file.getPath();
    } catch (IOException e) {
      Log.d("DownloadFromUrl", "download Error: " + e);
    }
    return null;
  }

  /**
   * Asks the media scanner to index the saved file so it appears in the gallery.
   */
  public void updateGallery(String file) {
    File f = new File(file);
    Uri contentUri = Uri.fromFile(f);
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
    this.sendBroadcast(mediaScanIntent);
  }

  void setSaveVideo2Filepath() {
    String file_date;
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
    Date curDate = new Date(System.currentTimeMillis());
    String str = formatter.format(curDate);
    file_date = str;
    Log.i("ModaLog", "Preview8Activity str=" + file_date);
    // When external storage is not mounted, SAVEFILE_AllPATH keeps whatever value it already had.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

      SAVEFILE_AllPATH = SAVEFILE_PATH;

      Log.i("ModaLog", "PreviewQuadviewActivity path=" + SAVEFILE_AllPATH);

      File dirFile = new File(SAVEFILE_AllPATH);
      if (!dirFile.exists()) {
        dirFile.mkdirs();
      }
    }
    String root_sd = SAVEFILE_AllPATH + "/" + file_date + ".mp4";
    // The recorder is pointed at the new .mp4 before the path is stored in the application, and
    // the record sound plays only once it has loaded.
    ntilCodec.CFFMPEGSetupArchiveDir4in1(root_sd);
    mSmartphoneApplication.setVideo2PhoneFilePathName(root_sd);
    if (bSndLoadedRecord) {
      soundPool.play(sndIdRecord, 1.0f, 1.0f, 1, 0, 1.0f);
      Log.e("soundPool", "Played record sound");
    }
  }

  /**
   * Formats a second count as HH:MM:SS. Whole days are computed and then dropped, so 90061 (1 day,
   * 1 h, 1 min, 1 s) gives "01:01:01". Hours of 10 or more are printed as they are, without a pad.
   */
  public static String timeFormatTransfer(long unitsec) {

    int ss = 1;

    int mi = ss * 60;

    int hh = mi * 60;

    int dd = hh * 24;

    long day = unitsec / dd;

    long hour = (unitsec - day * dd) / hh;

    long minute = (unitsec - day * dd - hour * hh) / mi;

    long second = (unitsec - day * dd - hour * hh - minute * mi) / ss;

    String strHour = null;
    String strMinute = null;
    String strSecond = null;

    if (hour < 10) {
      strHour = "0" + hour;
    } else {
      strHour = hour + "";
    }

    if (minute < 10) {

      strMinute = "0" + minute;

    } else {
      strMinute = minute + "";
    }

    if (second < 10) {
      strSecond = "0" + second;
    } else {

      strSecond = second + "";

    }

    return strHour + ":" + strMinute + ":" + strSecond;

  }

  /**
   * Same split as timeFormatTransfer, but the hour part is left out when it is zero. For example,
   * 125 gives "02:05" and 3725 gives "01:02:05".
   */
  public static String timeFormatTransferNoHour(long unitsec) {

    int ss = 1;

    int mi = ss * 60;

    int hh = mi * 60;

    int dd = hh * 24;

    long day = unitsec / dd;

    long hour = (unitsec - day * dd) / hh;

    long minute = (unitsec - day * dd - hour * hh) / mi;

    long second = (unitsec - day * dd - hour * hh - minute * mi) / ss;

    String strHour = null;
    String strMinute = null;
    String strSecond = null;

    if (hour < 10) {
      strHour = "0" + hour;
    } else {
      strHour = hour + "";
    }

    if (minute < 10) {

      strMinute = "0" + minute;

    } else {
      strMinute = minute + "";
    }

    if (second < 10) {
      strSecond = "0" + second;
    } else {

      strSecond = second + "";

    }

    if (hour == 0) {
      return strMinute + ":" + strSecond;
    } else {
      return strHour + ":" + strMinute + ":" + strSecond;
    }
  }

  /**
   * Converts an "h:m:s" clock string to total seconds. The hour and minute fields may be any
   * length, because they are cut at the colons.
   */
  public static int parseRtcTime2Int(String rtcTimestr) {
    Log.i("ModaLog", "Debuglog: parseRtcTime2Int rtcTimestr=" + rtcTimestr);
    // rtcTimestr= "h:m:s"
    int mtime_index = rtcTimestr.indexOf(":", 0);
    mtime_index++;
    int stime_index = rtcTimestr.indexOf(":", mtime_index);
    stime_index++;
    int htime = Integer.parseInt(rtcTimestr.substring(0, mtime_index - 1));
    int mtime = Integer.parseInt(rtcTimestr.substring(mtime_index, stime_index - 1));
    // Seconds are read as exactly the two characters after the second colon, so "1:05:09" gives
    // 3600 + 300 + 9 = 3909. A seconds field shorter than two characters throws
    // StringIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
    int stime = Integer.parseInt(rtcTimestr.substring(stime_index, stime_index + 2));
    int sum_misec = (htime * 60 * 60) + (mtime * 60) + (stime);

    return sum_misec;
  }

  private long nStartClickBackTime;
  private int nCountClickBack;

  /**
   * Returns true only on the second back press within two seconds of the first, so one press alone
   * never leaves the page.
   */
  boolean checkIfBackHomePage() {
    boolean ifBackHomePage = false;
    // The 2000 ms window starts at the first press and is not restarted by later presses. A second
    // press inside that window returns true and resets the count. A press after the window starts
    // a new count of 1.
    if (System.currentTimeMillis() - nStartClickBackTime < 2000L) {
      nCountClickBack++;
      if (nCountClickBack >= 2) {
        ifBackHomePage = true;
        Log.d("ModaLog", "Preview8Activity checkIfBackHomePage nCountClickBack:" + nCountClickBack);
        nCountClickBack = 0;
      }
    } else {
      ifBackHomePage = false;
      nStartClickBackTime = System.currentTimeMillis();
      nCountClickBack = 1;
      Log.i("ModaLog", "Preview8Activity checkIfBackHomePage nCountClickBack:" + nCountClickBack);
    }
    return ifBackHomePage;
  }

  /**
   * Drops the shared static frame buffers so their bitmaps can be collected. clearCameraView also
   * detaches the image currently shown.
   */
  void releaseStreamingBuffer(boolean clearCameraView) {
	    bmpShow = null;
	    if(clearCameraView){
	      mCamerView.setImageBitmap(null);
	    }
	    for (int i = 0; i < BMP_MAXNUM; i++) {
	      // bmpArray is checked on every pass because BMP_MAXNUM can be non-zero while the array
	      // is already null.
	      if (null != bmpArray) {
	        bmpArray[i] = null;
	      }
	    }
	    bmpArray = null;
	    BmpFull = null;
  }
}

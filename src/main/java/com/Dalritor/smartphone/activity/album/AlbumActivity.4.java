package com.Dalritor.smartphone.activity.album;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraFileInfo;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.pojo.VideoInfo;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener,SmartphoneHttpClient.OnDownLoadListener2{
    
    private static int albumStatus;
    private List<Camera> mCameraList;
    private int downLoadData;
    private ProgressDialog mProgressDialog;
    private VideoInfo mVideoInfo;
    private List<Video> mRefreshVideoList;
    private List<Video> mVideDownLoadList;
    private int mVideoTotal;
    private List<Video> mCarVideoDownLoadList;
    private List<Video> mRefreshCarVideoList;
    private VideoInfo mCarVideoInfo;
    private int mCarVideoTotal;
    private static List<Video> mVideoList;
    private static List<Video> mCarVideoList;
    private static int loadData = 5;
    String videoUrl;
    String fileName;
    private String fileToken_temp = "";
    private String fileToken_temp2 = "";
    private LinearLayout mAlbumConfirmLinearLayout;
    private Timer timer;
    private boolean canLoadTotalFile;
    private boolean loadCameraStatu;
    private boolean loadCameraStatu4in1;
    private Timer cameraStatus4in1Timer;
    private Timer cameraStatusTimer;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mAlbumDeleteFileTask;
    private SmartPhoneAsyncTask<Void, Void, Void> mDownLoadVideo;
    private SmartphoneHttpClient mSmartphoneHttpClient;
    private static String IMAGEPATH;
    private long maxSize;
    private BaseResponse mBaseResponse;
    private SmartphoneApplication mSmartphoneApplication;
    private GetCameraStatus4in1 mGetCameraStatus4in1;
    private GetCameraStatus mGetCameraStatus;
    private CameraService mCameraService;
    private SmartPhoneAsyncTask<Void, Void, CameraFileInfo> mGetCameraFileTask;
    private Handler handler;
    
    public void downLoadSelectionFiles(long videoSize,final int videofilecount){
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File dirFile = new File(IMAGEPATH);
            // The target folder is created before any download so getFile has somewhere to write.
            if (!dirFile.exists()) { 
                dirFile.mkdirs();
            }
            
            File path = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.getPath());
            long blocSize = statfs.getBlockSize();
            long availaBlock = statfs.getAvailableBlocks();
            maxSize = videoSize;
            // Free space is block size times available blocks on external storage. The download
            // starts only if that exceeds the total selected size. For example, 4096-byte blocks ×
            // 1000 free blocks = 4,096,000 bytes, which must be more than videoSize.
            if((blocSize * availaBlock) > maxSize){
                
                mDownLoadVideo = new SmartPhoneAsyncTask<Void, Void, Void>(this, false, false) {

                    @Override
                    protected Void doInBackground(Void result) throws ConnectionException, ResponseException,
                            InvalidNetworkException {
                        // The periodic file-count poll is stopped for the length of the download
                        // so it does not run alongside the transfer.
                        if (timer != null) {
                            timer.cancel();
                        }
                        downLoadData = 0;
                        Log.i("ModaLog", "downLoadSelectionFiles videofilecount:"+videofilecount+",albumStatus:"+albumStatus);
                        for (int i = 0; i < videofilecount; i++) {
                            // albumStatus 1 reads from the video lists and 3 from the car-video
                            // lists. For any other value, videoUrl and fileName keep whatever they
                            // held from before.
                            if (albumStatus == 1) {
                                // load the next page of videos when the selection reaches past the loaded list
                                if ((i + 1) > mVideoList.size()) {
                                    int from,end;
                                    // Asks the camera for the next page, starting one past the
                                    // entries already held and spanning loadData + 1 positions.
                                    // With 10 videos loaded and loadData 5, this requests from 11
                                    // to 16.
                                    from = mVideoList.size() + 1;
                                    end = mVideoList.size() + loadData + 1;
                                    mVideoInfo = mCameraService.getVideoList(from, end);
                                    Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",start:"+from+",end:"+end+",mVideoInfo:"+mVideoInfo);
                                    // A missing page ends the whole background run. Files already
                                    // written stay, and doOnSuccess still runs with a null result.
                                    if (mVideoInfo == null) {
                                        return null;
                                    }
                                    // The page buffer is cleared before being replaced, so a page
                                    // reporting zero videos adds nothing to mVideoList.
                                    mRefreshVideoList.clear();
                                    mVideoTotal = mVideoInfo.getTotalVideo();
                                    if (mVideoInfo.getTotalVideo() > 0) {
                                        mRefreshVideoList = mVideoInfo.getVideoList();
                                        mVideoList.addAll(mRefreshVideoList);
                                    }
                                    
                                    Log.i("ModaLog", "downLoadSelectionFiles index:"+i+",mRefreshVideoList:"+mRefreshVideoList);
                                    Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",mVideoList:"+mVideoList);
                                }
                                // Entries are read by index from the download-selection list,
                                // while paging only grows mVideoList. The selection list must
                                // therefore already hold at least videofilecount entries.
                                videoUrl = mVideDownLoadList.get(i).getUri();
                                fileName = mVideDownLoadList.get(i).getName();
                                Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",videofilecount:"+videofilecount+",videoUrl:"+videoUrl+",fileName:"+fileName+",mVideDownLoadList.size():"+mVideDownLoadList.size());
                            }
                            else if (albumStatus == 3) {
                                if ((i + 1) > mCarVideoList.size()) {
                                    int start,end;
                                    start = mCarVideoList.size() + 1;
                                    end = mCarVideoList.size() + loadData + 1;
                                    mCarVideoInfo = mCameraService.getCarVideoList(start, end);
                                    if (mCarVideoInfo == null) {
                                        return null;
                                    }
                                    mRefreshCarVideoList.clear();
                                    mCarVideoTotal = mCarVideoInfo.getTotalVideo();
                                    if (mCarVideoInfo.getTotalVideo() > 0) {
                                        mRefreshCarVideoList = mCarVideoInfo.getVideoList();
                                        mCarVideoList.addAll(mRefreshCarVideoList);
                                    }
                                }
                                videoUrl = mCarVideoDownLoadList.get(i).getUri();
                                fileName = mCarVideoDownLoadList.get(i).getName();
                                Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",videofilecount:"+videofilecount+",videoUrl:"+videoUrl+",fileName:"+fileName+",mCarVideoDownLoadList.size():"+mCarVideoDownLoadList.size());
                            }
                            
                            // Cancellation is checked once per file, before the next request
                            // starts. A file already being fetched is stopped through
                            // closeHttpClient in the Cancel button handler.
                            if (isCancelled()) {
                                Log.e("ModaLog", "downLoadSelectionFiles isCancelled() !!!");
                                return null;
                            }
                            
                            // Only names that resolve inside IMAGEPATH are fetched. Other entries
                            // are skipped, and the loop moves on to the next index.
                            if (!isInsideFolder(IMAGEPATH, fileName)) {
                                Log.e("ModaLog", "downLoadSelectionFiles skip fileName:"+fileName);
                                continue;
                            }
                            
                            String downLoadUrl = ApiConstant.SP_DOMAIN+videoUrl;
                            // A new client is built for every file. The field always points at the
                            // current one, so Cancel can close the active transfer.
                            mSmartphoneHttpClient = new SmartphoneHttpClient(downLoadUrl, AlbumActivity.this, true, true,
                                    null);
                                mSmartphoneHttpClient.setOnDownLoadListener2(AlbumActivity.this);
                            
                            try {
                                Log.i("ModaLog", "downLoadSelectionFiles mSmartphoneHttpClient.getFile:"+IMAGEPATH+fileName);
                                mSmartphoneHttpClient.getFile(IMAGEPATH+fileName);
                            } catch (ConnectionException e) {
                                e.printStackTrace();
                            } catch (InvalidNetworkException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected boolean handleException(Exception ex) {

                        return super.handleException(ex);
                    }

                    @Override
                    protected void doOnSuccess(Void result) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        
                        // The handler may not exist yet if setCameraView has not run. A plain
                        // Handler created here does not dispatch the poll messages.
                        if (handler == null) {
                            handler = new Handler();
                        }
                        // Poll timers are recreated after the download because the old one was
                        // cancelled and cannot be rescheduled. Timer 5 is only scheduled when
                        // cameras are listed.
                        timer = new Timer();
                        setTimerTask(1);
                        if (mCameraList != null && mCameraList.size() > 0) {
                            setTimerTask(5);
                        }
                        MyToast
                                .makeText(AlbumActivity.this,
                                        getString(R.string.ID_FileSaveOK) + "\n(" + IMAGEPATH + ")", Toast.LENGTH_LONG)
                                .show();
                        
                        // Every checked entry in the loaded list is announced to the gallery. This
                        // covers all of them, not only the ones the loop just fetched.
                        if (albumStatus == 1) {
                            for (int i = 0; i < mVideoList.size(); i++) {
                                if (mVideoList.get(i).getVideoChecked()) {
                                    fileName = mVideoList.get(i).getName();
                                    updateGallery(IMAGEPATH+fileName);
                                    Log.i("ModaLog", "downLoadSelectionFiles updateGallery VideoList index:"+i+",fileName:"+fileName);
                                }
                            }
                        }
                        else if (albumStatus == 3) {
                            for (int i = 0; i < mCarVideoList.size(); i++) {
                                if (mCarVideoList.get(i).getVideoChecked()) {
                                    fileName = mCarVideoList.get(i).getName();
                                    updateGallery(IMAGEPATH+fileName);
                                    Log.i("ModaLog", "downLoadSelectionFiles updateGallery CarVideoList index:"+i+",fileName:"+fileName);
                                }
                            }
                        }
                    }
                };
                mDownLoadVideo.execute();
                
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgressDialog.setMax(100);
                mProgressDialog.setButton(getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDownLoadVideo != null) {
                            mDownLoadVideo.cancel(true);
                        }
                        if (mSmartphoneHttpClient != null) {
                            mSmartphoneHttpClient.closeHttpClient();
                        }
                        
                        timer = new Timer();
                        setTimerTask(1);
                    }
                });
                // The dialog can only be closed by its Cancel button, which stops the task, closes
                // the client and restarts the file-count poll.
                mProgressDialog.setCancelable(false);
                
                mProgressDialog.show();
                
            }else{
                MyToast.makeText(this, getString(R.string.ID_MemoryFull), Toast.LENGTH_SHORT).show(); 
            }
                
        } else {
            MyToast.makeText(this, getString(R.string.ID_NoSDCard), Toast.LENGTH_SHORT).show();
        }
    }

    public void deleteLists(final String fileToken,final int type){
        fileToken_temp = fileToken;
        // A token equal to the last one sent is ignored, so repeated taps do not send the same
        // delete twice. fileToken_temp2 is updated only when the background step runs.
        if (!(fileToken_temp2.equals(fileToken))) {
            mAlbumDeleteFileTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,true) {

                @Override
                protected BaseResponse doInBackground(Void result) throws ConnectionException, ResponseException,
                        InvalidNetworkException {
                    
                    // Polling is stopped and file counting disabled while the delete request is in
                    // flight. Both are restored on success or on exception.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    canLoadTotalFile = false;
                    fileToken_temp2 = fileToken_temp;
                    String par = fileToken;
                    // The token is sent as given here. deleteList wraps its token in File tags
                    // before sending.
                    mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.DELETE, par);
                    return mBaseResponse;
                }

                @Override
                protected void doOnSuccess(BaseResponse result) {
                    Log.d("ModaLog", "mDeleteLinearLayout deleteLists doOnSuccess result:"+result+",canLoadTotalFile:"+canLoadTotalFile);
                    // On an OK status, the file-count poll restarts immediately, with no delay and
                    // a one-second period. Select-all mode is then cleared.
                    if (result.getResultStatus().equals("OK")) {
                        if (timer == null) {
                            timer = new Timer();
                        }
                        // A null timer is replaced above because a cancelled Timer throws if it is
                        // scheduled again.
                        setTimerTask(1,0,1000);
                        
                        canLoadTotalFile = true;
                        if (mSmartphoneApplication.getAlbumSelectAllFlag()) {
                            mSmartphoneApplication.setAlbumSelectAllFlag(false);
                            mAlbumConfirmLinearLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                protected boolean handleException(Exception ex) {
                    // The poll and the counting flag are restored on failure too, so the album
                    // keeps refreshing after a failed delete.
                    if (timer == null) {
                        timer = new Timer();
                    }
                    setTimerTask(1,0,1000);
                    canLoadTotalFile = true;
                    Log.d("ModaLog", "mDeleteLinearLayout deleteLists handleException ex:"+ex+",canLoadTotalFile:"+canLoadTotalFile);
                    return super.handleException(ex);
                }
            };
            mAlbumDeleteFileTask.execute();
        } 
    }
    
    public void deleteList(final String fileToken,final int type,final int position){
        fileToken_temp = fileToken;
        if (!(fileToken_temp2.equals(fileToken))) {
            mAlbumDeleteFileTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,true) {

                @Override
                protected BaseResponse doInBackground(Void result) throws ConnectionException, ResponseException,
                        InvalidNetworkException {
                    fileToken_temp2 = fileToken_temp;
                    // The single token is wrapped in File tags before sending.
                    String par = "<File>"+fileToken+"</File>";
                    mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.DELETE, par);
                    return mBaseResponse;
                }

                @Override
                protected void doOnSuccess(BaseResponse result) {
                    result.getResultStatus().equals("OK");
                }
            };
            mAlbumDeleteFileTask.execute();
        } 
    }
    
    /**
     * Tells whether baseDir + name resolves to a path strictly below baseDir. The two strings are
     * joined directly, with no separator added between them.
     */
    private static boolean isInsideFolder(String baseDir, String name) {
        // A null or empty name is rejected, so the caller skips that entry instead of writing to
        // the folder path itself.
        if (name == null || name.length() == 0) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + name).getCanonicalPath();
            // The prefix check runs on canonical paths, so "." and ".." segments are resolved
            // first. A name of "../a.mp4" under base "/sdcard/cam" becomes "/sdcard/a.mp4" and
            // fails. The separator is appended before comparing so a sibling such as
            // "/sdcard/camera2" does not pass as being inside "/sdcard/cam".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Schedules the poll identified by sid on its matching timer, with a one-second delay and
     * period: 1 for the file count, 2 for camera status, and 5 for the four-in-one status. The
     * matching timer must already exist, and any other sid does nothing.
     */
    private void setTimerTask(int sid) {
        if (sid == 1) {
            timer.schedule(new TimerTask() {
                public void run() {
                    // The timer thread only posts a message, and the handler acts on it.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
        } else if(sid == 2){
            cameraStatusTimer.schedule(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
        }else if(sid == 5){
            cameraStatus4in1Timer.schedule(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 5;
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
        }
    }
    
    /**
     * Same as setTimerTask(sid), but with the delay and period given by the caller in
     * milliseconds.
     */
    private void setTimerTask(int sid,int delayTime,int periodTime) {
        if (sid == 1) {
            timer.schedule(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, delayTime, periodTime);
        } else if(sid == 2){
            cameraStatusTimer.schedule(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }, delayTime, periodTime);
        } else if(sid == 5){
            cameraStatus4in1Timer.schedule(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 5;
                    handler.sendMessage(message);
                }
            }, delayTime, periodTime);
        }
    }

    
    private void setCameraView() {
        // Routes the timer messages onto the handler's thread. Each case starts its task only
        // while its flag is set, so a tick with the flag cleared does nothing.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // canLoadTotalFile is false during a delete, so ticks arriving then do not
                        // query the file count.
                        if (canLoadTotalFile) {
                            mGetCameraFileTask = new GetTotalFileNumber(AlbumActivity.this);
                            mGetCameraFileTask.execute();
                        }
                        break;
                    case 2:
                            if(loadCameraStatu){
                                mGetCameraStatus = new GetCameraStatus(AlbumActivity.this);
                                mGetCameraStatus.execute();
                            }
                        break;
                    case 5:
                        if(loadCameraStatu4in1){
                            mGetCameraStatus4in1 = new GetCameraStatus4in1(AlbumActivity.this);
                            mGetCameraStatus4in1.execute();
                        }
                    break;
                }
            }
        };
    }

}

package com.Dalritor.smartphone.activity.album;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import com.Dalritor.smartphone.Adapter.VideoAdapter;
import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.pojo.Camera;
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

public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2{
	
	private SmartPhoneAsyncTask<Void, Void, Void> mDownLoadVideo;
	private SmartphoneHttpClient mSmartphoneHttpClient;
	private ProgressDialog mProgressDialog;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mGetAllVideoList;
	private  boolean canLoadVideoApi;
	private static int loadData = 5;
	
	private static int albumStatus;
	private int downLoadData = 0;
	
	private static String IMAGEPATH;
	
	private long maxSize;
	
	private static List<Video> mCarVideoList;
	private static List<Video> mVideoList;
	private VideoInfo mVideoInfo;
	private VideoInfo mCarVideoInfo;
	private VideoAdapter mVideoAdapter;
	private VideoAdapter mCarVideoAdapter;
	private List<Video> mRefreshVideoList;
	private List<Video> mRefreshCarVideoList;
	
	private ListView mVideoListView;
	private ListView mCarVideoListView;
	private View viewVideoFooter;
	private View viewCarVideoFooter;
	private int mVideoTotal;
	private int mCarVideoTotal;
	private boolean isLoadVideoData; 
	private boolean isLoadCarVideoData;
	
	private CameraService mCameraService;
	private SmartPhoneAsyncTask<Void,Object,Void> mGetVideoThumImageTask;
	private SmartPhoneAsyncTask<Void,Object,Void> mGetCarVideoThumImageTask;
	private Timer timer;
	private Handler handler;

	private List<Camera> mCameraList;
	

	private void getAllVideoList(int totalVideoCounts) {
		mGetAllVideoList = new SmartPhoneAsyncTask<Void, Void, VideoInfo>(this, true){
			protected VideoInfo doInBackground(Void arg0) throws ConnectionException, com.Dalritor.smartphone.exception.ResponseException, InvalidNetworkException {
				int start;
				int end;
				VideoInfo videoInfo = null;
				// Pages are requested until the list holds totalVideoCounts entries. A request is
				// made only while index+1 exceeds the current list size. For example, with 10
				// items and loadData 5, the request is start 11, end 16.
				for(int index=0;index<totalVideoCounts;index++){
					Log.d("ModaLog", "getAllVideoList index:"+index+",totalVideoCounts:"+totalVideoCounts+",albumStatus:"+albumStatus);
					// status 1: photo and video album, status 3: car videos
					if(albumStatus == 1){
						if(index+1 > mVideoList.size()){
							start = mVideoList.size()+1;
							end = mVideoList.size()+loadData+1;
							mVideoInfo = mCameraService.getVideoList(start, end);
							Log.d("ModaLog", "getAllVideoList index:"+index+",start:"+start+",end:"+end+",mVideoList.size():"+mVideoList.size());
							// A null response ends the loop early and returns null, so doOnSuccess
							// changes nothing.
							if (mVideoInfo == null) {
								return videoInfo;
							}
							mRefreshVideoList.clear();
							mVideoTotal = mVideoInfo.getTotalVideo();
							// The total is recorded even when it is 0, so the footer check in
							// doOnSuccess can compare against it.
							if (mVideoInfo.getTotalVideo() > 0) {
								mRefreshVideoList = mVideoInfo.getVideoList();
								mVideoList.addAll(mRefreshVideoList);
							}
						}

					}else if(albumStatus == 3){
						Log.d("ModaLog", "getAllVideoList original mCarVideoList:"+String.valueOf(mCarVideoList));
						if(index+1 > mCarVideoList.size()){
							start = mCarVideoList.size()+1;
							end = mCarVideoList.size()+loadData+1;
							mCarVideoInfo = mCameraService.getCarVideoList(start, end);
							if (mCarVideoInfo == null) {
								return videoInfo;
							}
							mRefreshCarVideoList.clear();
							mCarVideoTotal = mCarVideoInfo.getTotalVideo();
							if (mCarVideoInfo.getTotalVideo() > 0) {
								mRefreshCarVideoList = mCarVideoInfo.getVideoList();
								mCarVideoList.addAll(mRefreshCarVideoList);
							}
							Log.i("ModaLog", "getAllVideoList index:"+index+",mRefreshVideoList:"+String.valueOf(mRefreshVideoList));
							Log.d("ModaLog", "getAllVideoList index:"+index+",mCarVideoList:"+String.valueOf(mCarVideoList));
						}

					}
				}
					
				if (albumStatus == 3) {
					videoInfo = mCarVideoInfo;
				}else{
					videoInfo = mVideoInfo;
				}
				return videoInfo;
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				// The flag is reset on both failure and completion so that another load can be
				// started afterwards.
				canLoadVideoApi =true;
				return super.handleException(ex);
			}
			
			@Override
			protected void onFinishHandle() {
				canLoadVideoApi =true;
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(VideoInfo result) {
				if (result != null) {
					mRefreshVideoList.clear();
					if(albumStatus == 1){
						Log.d("ModaLog", "getAllVideoList after add mVideoList:"+String.valueOf(mVideoList)+",mVideoList.size():"+mVideoList.size());
						// Every loaded entry is marked as checked before selectAll, so the whole
						// album ends up selected.
						for(int i = 0;i < mVideoList.size();i++){
							Log.d("ModaLog", "getAllVideoList i:"+i+",mVideoList.getVideoChecked():"+mVideoList.get(i).getVideoChecked());
							mVideoList.get(i).setVideoChecked(true);							
						}
						mVideoAdapter.notifyDataSetChanged();
						mVideoAdapter.selectAll();
						// The "load more" footer is removed once the adapter holds as many entries
						// as the camera reports.
						if(mVideoAdapter.getCount() == mVideoTotal){
							mVideoListView.removeFooterView(viewVideoFooter);				
						}						
						isLoadVideoData = false;
						
						// Any running thumbnail task is cancelled before a new one starts, so only
						// one task fills thumbnails for this list.
						if(mGetVideoThumImageTask !=null ){
							mGetVideoThumImageTask.cancel(true);
							mGetVideoThumImageTask = null;
						}					
						mGetVideoThumImageTask = new GetVideoThumbnailImage(AlbumActivity.this);
						mGetVideoThumImageTask.execute();
					}else if(albumStatus == 3){
						Log.d("ModaLog", "getAllVideoList after add mCarVideoList:"+String.valueOf(mCarVideoList)+",mCarVideoList.size():"+mCarVideoList.size());
						for(int i = 0;i < mCarVideoList.size();i++){
							Log.d("ModaLog", "getAllVideoList i:"+i+",mCarVideoList.getVideoChecked():"+mCarVideoList.get(i).getVideoChecked());
							mCarVideoList.get(i).setVideoChecked(true);							
						}
						mCarVideoAdapter.notifyDataSetChanged();
						mCarVideoAdapter.selectAll();
						if(mCarVideoAdapter.getCount() == mCarVideoTotal){
							mCarVideoListView.removeFooterView(viewCarVideoFooter);				
						}						
						isLoadCarVideoData = false;
						
						// This is the same single-task rule for the car video list.
						if(mGetCarVideoThumImageTask !=null ){
							mGetCarVideoThumImageTask.cancel(true);
							mGetCarVideoThumImageTask = null;
						}					
						mGetCarVideoThumImageTask = new GetCarVideoThumbnailImage(AlbumActivity.this);
						mGetCarVideoThumImageTask.execute();
					}
					
				}
			}
		};
		mGetAllVideoList.execute();
	}
	
	/**
	 * Returns true only when base + name resolves, after ".." and links are resolved, to an entry
	 * strictly below base. Adding the separator to the prefix stops "/a/bc" from passing as inside
	 * "/a/b". The length test rejects a name that resolves to base itself. Any IOException from
	 * resolving counts as outside.
	 */
	private static boolean isInsideFolder(String base, String name) {
		try {
			String dir = new File(base).getCanonicalPath();
			String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
			// The name is appended with no separator added, the same way
			// getFile(IMAGEPATH+fileName) builds the path, so this checks the exact path that will
			// be written.
			String target = new File(base + name).getCanonicalPath();
			return target.startsWith(prefix) && target.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public void onDownLoadData(int dataSize) {
		downLoadData += dataSize;
		// The percentage is the bytes received so far over maxSize. For example, 512 of 2048 bytes
		// gives 0.25, which sets the progress to 25.
		double mPercentage = (double)downLoadData/(double)maxSize; 
		int nowPercentage = (int)(100*mPercentage);
		mProgressDialog.setProgress(nowPercentage);
	}
	
	public void downLoad(final String videoUrl, final String fileName, float videoSize){
		Log.d("ModaLog", "AlbumActivity downLoad videoUrl:"+videoUrl+",fileName:"+fileName+",videoSize:"+videoSize);
		boolean success = false;
		int maxSize = 0;
		boolean availableSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if (availableSDCard) {
			// This check runs before the folder is created or anything is fetched, so a rejected
			// name leaves no trace on storage.
			if(!isInsideFolder(IMAGEPATH, fileName)){
				Log.d("ModaLog", "AlbumActivity downLoad rejected fileName:"+fileName);
				return;
			}
			File dirFile = new File(IMAGEPATH);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			File path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			long blocSize = statfs.getBlockSize();
			long availaBlock = statfs.getAvailableBlocks();
			long availableSize = availaBlock*blocSize;
			// The size is truncated to int and compared with the free bytes on external storage.
			// Only when the free space is larger is the download started.
			maxSize = (int)videoSize;
			if(availableSize > maxSize){
				success = true;
			} 
		}else{
			MyToast.makeText(this, getString(R.string.ID_NoSDCard), 0).show();
			return;
		}
		
		if(success){
			mDownLoadVideo = new SmartPhoneAsyncTask<Void, Void, Void>(this, false, false){
				
				@Override
				protected Void doInBackground(Void arg0) throws ConnectionException ,ResponseException, InvalidNetworkException {
					
					// The timer is stopped for the duration of the transfer. doOnSuccess and the
					// Cancel button both start a fresh Timer afterwards.
					if(timer!=null){
						timer.cancel();
					}
					
					// The byte count is reset for each download so that onDownLoadData reports
					// progress from 0.
					downLoadData = 0;
					
					String url = ApiConstant.SP_DOMAIN + videoUrl;
					Log.d("ModaLog", "AlbumActivity downLoad url:"+url);
					mSmartphoneHttpClient = new SmartphoneHttpClient(url, AlbumActivity.this, true, true, null);
					mSmartphoneHttpClient.setOnDownLoadListener2(AlbumActivity.this);
					
					try {
						mSmartphoneHttpClient.getFile(IMAGEPATH+fileName);
					} catch (ConnectionException e) {
						e.printStackTrace();
					} catch (InvalidNetworkException e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected boolean handleException(Exception ex) {
					return super.handleException(ex);
				}
				
				@Override
				protected void doOnSuccess(Void result) {
					if(mProgressDialog!=null){
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					if(handler==null){
						handler = new Handler();
					}
					// A cancelled Timer cannot be reused, so a new one is created before the tasks
					// are scheduled again. Task 5 is added only when at least one camera is known.
					timer = new Timer();
					setTimerTask(1);
					
					if(mCameraList!=null && mCameraList.size()>0){
						setTimerTask(5);
					}

					
					MyToast.makeText(AlbumActivity.this, getString(R.string.ID_FileSaveOK)+"\n"+"("+IMAGEPATH+")",1).show();
					updateGallery(IMAGEPATH+fileName);
				}
				
			};
			mDownLoadVideo.execute();
			
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMax(maxSize);
			mProgressDialog.setButton( getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//cancel download
					if(mDownLoadVideo!=null){
						mDownLoadVideo.cancel(true);
					}
					if(mSmartphoneHttpClient!=null){
						mSmartphoneHttpClient.closeHttpClient();
					}
					//restart the timer after the download is cancelled
					timer = new Timer();
					setTimerTask(1);
				}
			});
			// The dialog cannot be dismissed with Back, so its Cancel button is the only way to
			// stop the transfer early. That button also closes the HTTP client and restarts the
			// timer.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			
		}else{
			MyToast.makeText(this, getString(R.string.ID_MemoryFull), 0).show();
		}
	}
}

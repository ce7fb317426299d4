package com.Dalritor.smartphone.activity.album;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.Dalritor.smartphone.Adapter.VideoAdapter;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.pojo.CameraFileInfo;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.pojo.VideoInfo;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2 {

	private View viewVideoFooter;
	private View viewCarVideoFooter;
	private View viewCarEmergencyVideoFooter;

	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarVideoTask;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarEmergencyVideoTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetVideoThumImageTask;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumVideoTask;

    private static List<Video> mCarVideoList;
    private static List<Video> mCarEmergencyVideoList;
    private static List<Video> mVideoList;
    private List<Video> mRefreshVideoList;
    private List<Video> mVideoListTemp;
 
    private VideoAdapter mVideoAdapter ;
	private VideoAdapter mCarVideoAdapter;
	private VideoAdapter mCarEmergencyVideoAdapter;

	private boolean canLoadTotalFile;
	private boolean canLoadVideoApi;

	private static int loadData = 5;
	
	private int mCarEmergencyVideoStart = 1,mCarEmergencyVideoEnd = mCarEmergencyVideoStart+loadData;
	private int mCarVideoStart = 1,mCarVideoEnd = mCarVideoStart+loadData;
	private int mVideoStart = 1,mVideoEnd = mVideoStart+loadData;

	private boolean isLodingVideo;
	private boolean isLoadVideoData;

	private static int albumStatus;
	private int totalCarEmergencyVideo, totalCarVideo, totalPhoto, totalVideo;
	private static Dialog dialog;

	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private VideoInfo mVideoInfo;
	private int mVideoTotal;
	private LinearLayout mAlbumConfirmLinearLayout;

	protected class GetTotalFileNumber extends SmartPhoneAsyncTask<Void, Void, CameraFileInfo>{

		int currentAlbumStatus;
		
		public GetTotalFileNumber(Activity context) {
			super(context,false);
			// The album tab is captured at construction so doOnSuccess can tell whether the user
			// switched tabs before the response arrived.
			currentAlbumStatus = albumStatus;
			Log.i("ModaLog", "AlbumActivity GetTotalFileNumber currentAlbumStatus:"+currentAlbumStatus+" albumStatus:"+albumStatus+" canLoadTotalFile:"+canLoadTotalFile);
			// Only one total-count request may be in flight; a new task built while
			// canLoadTotalFile is false cancels itself before it runs.
			if(!canLoadTotalFile){
				this.cancel(true);
			}
		}
		@Override
		protected CameraFileInfo doInBackground(Void params)
				throws ConnectionException, ResponseException, InvalidNetworkException {
			// Cleared on the worker thread and set back to true on success, on exception and in
			// onFinishHandle, so every outcome releases the guard.
			canLoadTotalFile = false;
			if(currentAlbumStatus == 3){
				fileInfo = mCameraService.totalCarFileNumber();
			}else if(currentAlbumStatus == 4){
				fileInfo= mCameraService.totalEmergencyFileNumber();
			}else if(currentAlbumStatus == 1 || currentAlbumStatus == 2){
				fileInfo= mCameraService.totalFileNumber();
			}
			return fileInfo;
		}
		
		@Override
		protected boolean handleException(Exception ex) {
			canLoadTotalFile = true;
			if(ex instanceof ResponseException){
				final ResponseException responseException = (ResponseException) ex;
				// Error code "-10" is reported as not handled, so the base class error handling is
				// skipped for it; every other error falls through to super.
				if(responseException.getErrorResponse().getErrorCode().equals("-10")){
					return false;
				}
			}
			
			return super.handleException(ex);
		}
		
		@Override
		protected void onFinishHandle() {
			canLoadTotalFile = true;
			super.onFinishHandle();
		}
		
		@Override
		protected void doOnSuccess(CameraFileInfo result) {
			canLoadTotalFile = true;
			Log.i("ModaLog", "AlbumActivity GetTotalFileNumber doOnSuccess result:"+result);
			// The result status is compared by reference with "OK", so this branch runs only when
			// the service returned that same interned string instance; an equal but separately
			// built string skips all handling below.
			if(result.getResultStatus()=="OK"){
				
				// albumStatus is static and may change while the request runs; a result for a tab
				// the user has already left is dropped so it cannot overwrite another tab's totals
				// or lists.
				if (currentAlbumStatus != albumStatus) {
					Log.d("ModaLog", "AlbumActivity GetTotalFileNumber doOnSuccess currentAlbumStatus:"+currentAlbumStatus+" albumStatus:"+albumStatus);
					return;
				} else {
					if(currentAlbumStatus == 3){
						totalCarVideo = result.getTotalVideo();
						Log.d("ModaLog", "AlbumActivity GetTotalFileNumber >>> doOnSuccess currentAlbumStatus:"+currentAlbumStatus+" totalCarVideo:"+totalCarVideo+" getTotalFileCnt:"+getTotalFileCnt);
						
					}else if(currentAlbumStatus == 4){
						totalCarEmergencyVideo = result.getTotalVideo();
					}else{
						totalPhoto = result.getTotalPhoto();
						totalVideo = result.getTotalVideo();
						Log.d("ModaLog", "AlbumActivity GetTotalFileNumber >>> doOnSuccess currentAlbumStatus:"+currentAlbumStatus+" totalVideo:"+totalVideo+" getTotalFileCnt:"+getTotalFileCnt);
						
					}
					
					// An empty total for the normal or car video tab is counted. The first empty
					// answer resets that list and re-adds the footer, and up to five empty answers
					// in a row return early; from the sixth on the code goes on to the list logic
					// below.
					if((currentAlbumStatus == 3&&totalCarVideo==0) || (currentAlbumStatus == 1 && totalVideo==0) ){
						getTotalFileCnt ++;
						if(getTotalFileCnt==1){
							if(currentAlbumStatus == 1){
								mNoRecord.setVisibility(View.GONE);
								mVideoListView.setVisibility(View.VISIBLE);
								mVideoList.clear();
								mVideoAdapter.notifyDataSetChanged();
								// The footer is added only when absent, since addFooterView would
								// otherwise add a second copy.
								if(mVideoListView.getFooterViewsCount()==0){
									mVideoListView.addFooterView(viewVideoFooter);
									Log.e("ModaLog", "AlbumActivity GetTotalFileNumber VideoListView.addFooterView!");
								}
							}
							if(currentAlbumStatus == 3 ){
								mNoRecord.setVisibility(View.GONE);
								mCarVideoListView.setVisibility(View.VISIBLE);
								mCarVideoList.clear();
								mCarVideoAdapter.notifyDataSetChanged();
								if(mCarVideoListView.getFooterViewsCount()==0){
									mCarVideoListView.addFooterView(viewCarVideoFooter);
									Log.e("ModaLog", "AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");
								}
							}
						}
						
						// getTotalFileCnt is never reset here, so once it passes 5 every later
						// empty total reaches the list handling.
						if(getTotalFileCnt<=5){
							Log.e("ModaLog", "AlbumActivity GetTotalFileNumber doOnSuccess return getTotalFileCnt:"+getTotalFileCnt);
							return;
						}
						
					}
					
					if(currentAlbumStatus == 3&&totalCarVideo==0){
						mCarVideoList.clear();
					}else if(currentAlbumStatus == 1&&totalVideo==0){
						mVideoList.clear();
					}
					
					// When the current tab holds exactly one file, fileToken_temp2 is reset to the
					// empty string.
					if ((totalPhoto == 1 && currentAlbumStatus == 2)
							|| (totalVideo == 1 && currentAlbumStatus == 1)
							|| (totalCarVideo == 1 && currentAlbumStatus == 3)
							|| (totalCarEmergencyVideo == 1	&& currentAlbumStatus == 4)) {
						fileToken_temp2 = "";
					}
					// With the file set unchanged, a page is fetched only if the list is still
					// empty, so lists already shown are kept as they are.
					if(result.getFileChanged()== Constants.FileChanged.UNCHANG){
						if(currentAlbumStatus == 3){
							if(mCarVideoList.size()==0){
								mCarVideoList.clear();
								Log.d("ModaLog", "AlbumActivity GetCarVideoList GetTotalFileNumber UNCHANG mCarVideoStart:"+mCarVideoStart+",mCarVideoEnd:"+mCarVideoEnd);
								mAlbumCarVideoTask = new GetCarVideoList(AlbumActivity.this, mCarVideoStart, mCarVideoEnd);
								mAlbumCarVideoTask.execute();
							}
						}else if(currentAlbumStatus == 4){
							if(mCarEmergencyVideoList.size()==0){
								mCarEmergencyVideoList.clear();
								mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(AlbumActivity.this, mCarEmergencyVideoStart, mCarEmergencyVideoEnd);
								mAlbumCarEmergencyVideoTask.execute();
							}
						}else{
							if(mVideoList.size()==0){
								mVideoList.clear();
								mAlbumVideoTask = new GetVideoList(AlbumActivity.this, mVideoStart, mVideoEnd);
								mAlbumVideoTask.execute();
							}
						}
					}else{
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
							
						if(currentAlbumStatus == 1){
							mNoRecord.setVisibility(View.GONE);
							mVideoListView.setVisibility(View.VISIBLE);
							isVideoChange = true;
						}
						
						if(currentAlbumStatus == 2){
							mNoRecord.setVisibility(View.GONE);
							mPhotoListView.setVisibility(View.VISIBLE);
							isPhotoChange = true;
						}
						
						if(currentAlbumStatus == 3 ){
							mNoRecord.setVisibility(View.GONE);
							mCarVideoListView.setVisibility(View.VISIBLE);
							isCarVideoChange = true;
						}
						
						if(currentAlbumStatus == 4 ){
							mNoRecord.setVisibility(View.GONE);
							mCarEmergencyVideoListView.setVisibility(View.VISIBLE);
							isCarEmergencyVideoChange = true;
						}
						
						if(currentAlbumStatus == 3){
							
							mCarVideoStart = 1;
							mCarVideoList.clear();
							mCarVideoAdapter.notifyDataSetChanged();
							if(mCarVideoListView.getFooterViewsCount()==0){
								AlbumActivity.this.mCarVideoListView.addFooterView(viewCarVideoFooter);
							}
							mCarVideoEnd = mCarVideoStart + loadData;
							Log.d("ModaLog", "AlbumActivity GetCarVideoList GetTotalFileNumber CHANG mCarVideoStart:"+mCarVideoStart+",mCarVideoEnd:"+mCarVideoEnd);
							mAlbumCarVideoTask = new GetCarVideoList(AlbumActivity.this, mCarVideoStart, mCarVideoEnd);
							mAlbumCarVideoTask.execute();
							
						}else if(currentAlbumStatus == 4){
							mCarEmergencyVideoStart = 1;
							mCarEmergencyVideoList.clear();
							mCarEmergencyVideoAdapter.notifyDataSetChanged();
							if(mCarEmergencyVideoListView.getFooterViewsCount()==0){
								AlbumActivity.this.mCarEmergencyVideoListView.addFooterView(viewCarEmergencyVideoFooter);
							}
								mCarEmergencyVideoEnd = mCarEmergencyVideoStart + loadData;
									mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(AlbumActivity.this, mCarEmergencyVideoStart, mCarEmergencyVideoEnd);
									mAlbumCarEmergencyVideoTask.execute();
									
						}else{
							mVideoStart = 1;
							mVideoList.clear();
							mVideoAdapter.notifyDataSetChanged();
							if(mVideoListView.getFooterViewsCount()==0){
								AlbumActivity.this.mVideoListView.addFooterView(viewVideoFooter);
							}
							mVideoEnd = mVideoStart + loadData;
							mAlbumVideoTask = new GetVideoList(AlbumActivity.this, mVideoStart, mVideoEnd);
							mAlbumVideoTask.execute();
							
						}
					}
				}
			}
		}
		
	}

    
	private int getTotalFileCnt = 0;
	private String fileToken_temp2 = "";
	private CameraFileInfo fileInfo;
	private boolean isCarVideoChange,isCarEmergencyVideoChange,isPhotoChange, isVideoChange;
    private TextView mNoRecord;
	private ListView mVideoListView;
	private ListView mCarVideoListView;
	private ListView mCarEmergencyVideoListView;
	private ListView mPhotoListView;
	
	protected class GetVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo>{

		private int start;
		private int end;
		
		public GetVideoList(Activity context, int start, int end) {
			super(context,false);
			this.start = start;
			this.end = end;
			// Only one video-list request may run at a time; a task built while canLoadVideoApi is
			// false cancels itself at once.
			if(!canLoadVideoApi){
				this.cancel(true);
			}
		}

		@Override
		protected VideoInfo doInBackground(Void params)
				throws ConnectionException, ResponseException, InvalidNetworkException {
			// The guard is released on success, on exception and in onFinishHandle, so a failed
			// request does not block later pages.
			canLoadVideoApi = false;
			mVideoInfo = mCameraService.getVideoList(start,end);
			Log.i("ModaLog",
					"mVideoInfo=" + mVideoInfo+ " start=" + start+ " end=" + end );
			return mVideoInfo;
		}
						
		@Override
		protected boolean handleException(Exception ex) {
			canLoadVideoApi = true;
			return super.handleException(ex);
		}
		
		@Override
		protected void onFinishHandle() {
			canLoadVideoApi = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(VideoInfo result) {
			canLoadVideoApi = true;
			isLodingVideo = false;
			if(result!=null){
				mRefreshVideoList.clear();
				mVideoTotal = result.getTotalVideo();
				if(result.getTotalVideo()>0){
					// After returning from playback the list saved in the application is restored
					// in place of the page just fetched, and both the flag and the saved list are
					// cleared so this happens only once.
					if(mSmartphoneApplication.getGo2PlaybackActivity()){
						if(mSmartphoneApplication.getCurrentVideoList() != null){
							mVideoList.clear();
							mSmartphoneApplication.setGo2PlaybackActivity(false);
							// The new ArrayList is replaced on the next line; only the
							// application's list is iterated.
							mVideoListTemp = new ArrayList<Video>();
							mVideoListTemp = mSmartphoneApplication.getCurrentVideoList();
							for(Video tempList : mVideoListTemp){
								mVideoList.add(tempList);
							}
							mSmartphoneApplication.setCurrentVideoList(null);
							Log.d("ModaLog", "GetVideoList get selectAll Temp save VideoList mVideoList.size():"+mVideoList.size());
						}else{
							mRefreshVideoList = result.getVideoList();
							mVideoList.addAll(mRefreshVideoList);
						}
					}else{
						mRefreshVideoList = result.getVideoList();
						mVideoList.addAll(mRefreshVideoList);
					}
					mVideoAdapter.notifyDataSetChanged();
					Log.d("ModaLog", "GetVideoList doOnSuccess mVideoTotal="+mVideoTotal+",mVideoAdapter.getCount():"+mVideoAdapter.getCount());
					// The footer is removed when the adapter count equals the camera's total,
					// meaning no more pages are left to load.
					if(mVideoAdapter.getCount() == mVideoTotal){
						mVideoListView.removeFooterView(viewVideoFooter);
					}
					isLoadVideoData = false;
					// Thumbnails are requested after each page is added, so they are fetched for
					// the entries now in the list.
					mGetVideoThumImageTask = new GetVideoThumbnailImage(AlbumActivity.this);
					mGetVideoThumImageTask.execute();
				}else{
					/*隱藏確認相關按鈕*/
					mAlbumConfirmLinearLayout.setVisibility(View.GONE);
					// A total of zero shows the empty-state text and hides the list, its footer
					// and the confirm buttons.
					mNoRecord.setVisibility(View.VISIBLE);
					mVideoListView.setVisibility(View.GONE);
					mVideoListView.removeFooterView(viewVideoFooter);
					
				}
			}
		}
	}

}

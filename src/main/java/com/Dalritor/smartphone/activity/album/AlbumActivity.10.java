package com.Dalritor.smartphone.activity.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Dalritor.smartphone.Adapter.PhotoAdapter;
import com.Dalritor.smartphone.Adapter.VideoAdapter;
import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.pojo.Photo;
import com.Dalritor.smartphone.pojo.PhotoInfo;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.pojo.VideoInfo;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.Exif;
import com.Dalritor.smartphone.util.ImageUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.ArrayList;
import java.util.List;

/**
 * Album function
 */
public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2 {

	private CameraService mCameraService;
	private VideoInfo mCarVideoInfo;
	private PhotoInfo mPhotoInfo;
	private PhotoAdapter mPhotoAdapter;
	private VideoAdapter mCarVideoAdapter;

	private static List<Video> mCarVideoList;
	private static List<Photo> mPhotoList;

	private List<Video> mRefreshCarVideoList;
	private List<Photo> mRefrashPhotoList;

	private List<Video> mCarVideoListTemp;

	private static int loadData = 5;
	private int mCarVideoStart = 1, mPhotoStart = 1;
	private int mCarVideoEnd = mCarVideoStart + loadData, mPhotoEnd = mPhotoStart + loadData;

	private int mCarVideoTotal, mPhotoTotal;

	private boolean canLoadCarVideoApi;
	private boolean canLoadCarVideoImage;
	private boolean canLoadPhotoApi;
	private boolean canLoadPhotoImage;

	private ListView mCarVideoListView, mPhotoListView;
	private boolean isScrollPhoto;
	private boolean isScrollCarVideo;
	private boolean isLoadCarVideoData;
	private boolean isLoadPhotoData;
	private boolean isLodingCarVideo;
	private boolean cancelCarVideoThum;
	private boolean cancelPhotoThum;
	private boolean isFirst;

	private byte[] bitmapByte;
	private Bitmap bitmap;
	private View viewCarVideoFooter, viewPhotoFooter;
	private LinearLayout mAlbumConfirmLinearLayout;
	private TextView mNoRecord;

	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarVideoTask;
	private SmartPhoneAsyncTask<Void, Void, PhotoInfo> mAlbumPhotoTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetPhotoThumImageTask, mGetCarVideoThumImageTask;
	private SmartphoneApplication mSmartphoneApplication;
	
	private int[] thumbnailGetBitmapFailCount;
	
    protected class GetCarVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo> {

		private int start, end;

		public GetCarVideoList(final Activity context, final int start, final int end) {
			super(context, false);
			this.start = start;
			this.end = end;
			// The flag is false while another list request is running; this task then cancels
			// itself instead of sending a second request.
			if (canLoadCarVideoApi == false) {
				cancel(true);
			}
		}

		@Override
		protected VideoInfo doInBackground(final Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			// Cleared here and set again on success, exception or finish, so exactly one list
			// request is in flight at a time.
			canLoadCarVideoApi = false;
			mCarVideoInfo = mCameraService.getCarVideoList(start, end);
			Log.i("ModaLog", "mCarVideoInfo=" + mCarVideoInfo + " start=" + start + " end=" + end);
			return mCarVideoInfo;
		}

		@Override
		protected boolean handleException(Exception ex) {
			canLoadCarVideoApi = true;
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			canLoadCarVideoApi = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(final VideoInfo result) {
			canLoadCarVideoApi = true;
			isLodingCarVideo = false;
			if (result != null) {
				mRefreshCarVideoList.clear();
				mCarVideoTotal = result.getTotalVideo();
				if (result.getTotalVideo() > 0) {
					// When coming back from playback with a saved list, that list replaces the
					// current one instead of appending the new page, so the earlier selection and
					// position come back.
					if(mSmartphoneApplication.getGo2PlaybackActivity()){
						if(mSmartphoneApplication.getCurrentCarVideoList() != null){
							mCarVideoList.clear();
							mSmartphoneApplication.setGo2PlaybackActivity(false);
							mCarVideoListTemp = new ArrayList<Video>();
							mCarVideoListTemp = mSmartphoneApplication.getCurrentCarVideoList();
							for(Video tempList : mCarVideoListTemp){
								mCarVideoList.add(tempList);
							}
							mSmartphoneApplication.setCurrentCarVideoList(null);
							Log.d("ModaLog", "GetCarVideoList get selectAll Temp to save VideoList mCarVideoListTemp.size():"+mCarVideoListTemp.size());
						}else{
							mRefreshCarVideoList = result.getVideoList();
							mCarVideoList.addAll(mRefreshCarVideoList);	
						}
					}else{
						mRefreshCarVideoList = result.getVideoList();
						mCarVideoList.addAll(mRefreshCarVideoList);
					}					

					mCarVideoAdapter.notifyDataSetChanged();
					Log.d("ModaLog", "GetCarVideoList doOnSuccess mCarVideoTotal=" + mCarVideoTotal + ",mCarVideoAdapter.getCount():" + mCarVideoAdapter.getCount());

					// The footer is the "load more" row; once every item the camera reports is in
					// the adapter, it is removed so no further page is asked for.
					if (mCarVideoAdapter.getCount() == mCarVideoTotal) {
						mCarVideoListView.removeFooterView(viewCarVideoFooter);
					}
					isLoadCarVideoData = false;
					
					// Thumbnails are fetched only after a page is added; the next page waits for
					// this task, see doOnSuccess below.
					mGetCarVideoThumImageTask = new GetCarVideoThumbnailImage(AlbumActivity.this);
					mGetCarVideoThumImageTask.execute();					
				} else {
					mAlbumConfirmLinearLayout.setVisibility(View.GONE);
					mNoRecord.setVisibility(View.VISIBLE);
					mCarVideoListView.setVisibility(View.GONE);
					mCarVideoListView.removeFooterView(viewCarVideoFooter);
				}
			}
		}
	}

    protected class GetPhotoList extends SmartPhoneAsyncTask<Void, Void, PhotoInfo> {
		private int start, end;

		public GetPhotoList(final Activity context, final int start, final int end) {
			super(context, false);
			this.start = start;
			this.end = end;
			if (canLoadPhotoApi == false) {
				cancel(true);
			}
		}

		@Override
		protected PhotoInfo doInBackground(final Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadPhotoApi = false;
			mPhotoInfo = mCameraService.getPhotoList(start, end);
			Log.i("ModaLog", "mPhotoInfo=" + mPhotoInfo + " start=" + start + " end=" + end);
			return mPhotoInfo;
		}

		@Override
		protected boolean handleException(Exception ex) {
			canLoadPhotoApi = true;
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			canLoadPhotoApi = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(final PhotoInfo result) {
			canLoadPhotoApi = true;
			if (result != null) {
				mRefrashPhotoList.clear();
				mPhotoTotal = result.getTotalPhoto();

				// A total of zero shows the no-record view and hides the photo list.
				if (mPhotoTotal > 0) {
					mRefrashPhotoList = result.getPhotoList();
					mPhotoList.addAll(mRefrashPhotoList);

					mPhotoAdapter.notifyDataSetChanged();
					if (mPhotoAdapter.getCount() == mPhotoTotal) {
						mPhotoListView.removeFooterView(viewPhotoFooter);
					}
					isLoadPhotoData = false;
					mGetPhotoThumImageTask = new GetPhotoThumbnailImage(AlbumActivity.this);
					mGetPhotoThumImageTask.execute();
				} else {
					mNoRecord.setVisibility(View.VISIBLE);
					mPhotoListView.setVisibility(View.GONE);
					mPhotoListView.removeFooterView(viewPhotoFooter);
				}
				if (isFirst) {
					isFirst = false;
				}
			}
		}

	}

	protected class GetCarVideoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {

		public GetCarVideoThumbnailImage(Activity context) {
			super(context, false);
			// Only one thumbnail task of this kind runs at a time; the flag is restored in
			// onFinishHandle.
			if (canLoadCarVideoImage == false) {
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadCarVideoImage = false;
			int thumbLoopCount = 0;
			boolean bexitGetThumnailLoop = false;			
			
			// A fresh count array per run, so failures from an earlier run do not carry over.
			if(mCarVideoList.size() != 0){
				if(thumbnailGetBitmapFailCount != null)
					thumbnailGetBitmapFailCount = null;
				thumbnailGetBitmapFailCount = new int[mCarVideoList.size()];
			}

			while (cancelCarVideoThum == false) {
				Video video = null;
	
				thumbLoopCount++;
				Log.i("ModaLog", "AlbumActivity GetCarVideoThumbnailImage  thumbLoopCount:"+thumbLoopCount+",mCarVideoList.size():"+mCarVideoList.size());
				// Scans from the end, so the candidate left in video is the lowest index still
				// without a bitmap. Entries whose thumbnail equals their URI get the loading
				// drawable and are dropped as candidates, which means each pass ends on one that
				// really needs a download.
				for (int i = mCarVideoList.size() - 1; i >= 0; i--) {
					if (mCarVideoList.get(i).getBitmap() == null) {
						video = mCarVideoList.get(i);
						if(video.getThumbnail().equals(video.getUri())){
							Log.e("ModaLog", "AlbumActivity GetCarVideoThumbnailImage Error! i:"+i+",video:"+video);
							Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
							video.setBitmap(myBitmap);
							video = null;
						}
					}
				}

				// Nothing left to load, or too many failures on one thumbnail
				if (video == null || bexitGetThumnailLoop){
					return null;
				}

				/* Build Video thumbnail image URL */
				String url = ApiConstant.SP_DOMAIN + video.getThumbnail();
				try {
					bitmapByte = ImageUtil.getByteByUrl(url, AlbumActivity.this);
					
					Log.i("ModaLog", "AlbumActivity GetCarVideoThumbnailImage bitmapByte:"+bitmapByte+",url:"+url);
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option);

					int width = option.outWidth;
					int height = option.outHeight;
					int scale = 1;

					// Halves both sides while each half stays at least 80x60, so the sample size
					// is a power of two. For 640x480: 320x240 (2), 160x120 (4), then 80 < 80
					// fails, so the scale is 4.
					while (true) {
						if ((width / 2 < 80) || (height / 2 < 60)) {
							break;
						}
						width = width / 2;
						height = height / 2;
						scale = scale * 2;
					}

					BitmapFactory.Options option1 = new BitmapFactory.Options();
					option1.inSampleSize = scale;

					bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option1);

					if (video != null) {
						video.setBitmap(bitmap);
						
						// Failure counts are indexed by list position, found by matching the name.
						// The array is sized from the list at task start, so indexes rely on the
						// list not growing while this task runs.
						for (int i = mCarVideoList.size() - 1; i >= 0; i--) {
							if(mCarVideoList.get(i).getName().equals(video.getName())){
								if(video.getBitmap() == null){
									thumbnailGetBitmapFailCount[i]++;											
									if(thumbnailGetBitmapFailCount[i] > 3){
										bexitGetThumnailLoop = true;
										// After this the array is null; the exit check at the top
										// of the next pass runs before the array is used again.
										thumbnailGetBitmapFailCount = null; //free memory
									}											
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e("ModaLog", "AlbumActivity GetCarVideoThumbnailImage e:"+e);
				}
				// Each downloaded thumbnail triggers a progress update that refreshes the adapter
				// on the UI thread.
				publishProgress();
			}
			return null;
		}
		
		@Override
		protected void onFinishHandle() {
			canLoadCarVideoImage = true;
			super.onFinishHandle();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (values != null) {
				mCarVideoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void doOnSuccess(Void result) {
			// A scroll that came in while thumbnails were loading is acted on here, so list and
			// thumbnail tasks never run at the same time.
			if (isScrollCarVideo) {
				// Range for the next page starts just after the items already held. With 5 items
				// and loadData 5, start is 6 and end is 11.
				mCarVideoStart = mCarVideoList.size() + 1;
				mCarVideoEnd = mCarVideoList.size() + loadData + 1;
				isLoadCarVideoData = true;
				Log.d("ModaLog", "AlbumActivity GetCarVideoList GetCarVideoThumbnailImage mCarVideoStart:"+mCarVideoStart+",mCarVideoEnd:"+mCarVideoEnd);
				mAlbumCarVideoTask = new GetCarVideoList(AlbumActivity.this, mCarVideoStart, mCarVideoEnd);
				mAlbumCarVideoTask.execute();
				isScrollCarVideo = false;
			}
			mCarVideoAdapter.notifyDataSetChanged();
		}
	}

    protected class GetPhotoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {

		public GetPhotoThumbnailImage(Activity context) {
			super(context, false);
			if (canLoadPhotoImage == false) {
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadPhotoImage = false;

			while (cancelPhotoThum == false) {
				Log.i("AlbumActivity", "GetPhotoThumbnailImage");
				Photo photo = null;
				for (int i = mPhotoList.size() - 1; i >= 0; i--) {
					if (mPhotoList.get(i).getPhotoBitmap() == null) {
						photo = mPhotoList.get(i);
						
						if(photo.getThumbnail().equals(photo.getUri())){
							Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
							photo.setPhotoBitmap(myBitmap);
							photo = null;
						}
					}
				}

				// Nothing left to load
				if (photo == null){
					return null;
				}
					
				/* Build photo thumbnail image URL */
				String url = ApiConstant.SP_DOMAIN + photo.getUri();
				try {
					bitmapByte = ImageUtil.getByteByUrl(url, AlbumActivity.this);
					int Orientation = Exif.getOrientation(bitmapByte);
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option);

					int width = option.outWidth;
					int height = option.outHeight;
					int scale = 1;

					// Same halving as the video thumbnails. For 1280x960: 640x480, 320x240,
					// 160x120, then stop, giving scale 8 and a 160x120 crop size below.
					while (true) {
						if ((width / 2 < 80) || (height / 2 < 60)) {
							break;
						}
						width = width / 2;
						height = height / 2;
						scale = scale * 2;
					}

					BitmapFactory.Options option1 = new BitmapFactory.Options();
					option1.inSampleSize = scale;

					bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option1);

					Log.i("ModaLog", "AlbumActivity, Orientation:" + Orientation + " scale:" + scale + " width=" + width + " height="
							+ height);
					Matrix matrix = new Matrix();
					// Only an orientation of 180 is rotated; every other value keeps the image as
					// decoded.
					if (Orientation == 180)
						matrix.postRotate(180);
					else
						matrix.postRotate(0);
					// The width and height are the halved values from the loop, so they match the
					// size of the bitmap decoded with that sample size; decoded and computed sizes
					// must agree or createBitmap throws.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

					if (photo != null)
						photo.setPhotoBitmap(bitmap);
				} catch (Exception e) {
				}
				publishProgress();

			}
			return null;

		}

		@Override
		protected void onFinishHandle() {
			canLoadPhotoImage = true;
			super.onFinishHandle();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (values != null) {
				mPhotoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void doOnSuccess(Void result) {
			if (isScrollPhoto) {
				// Same paging rule as the videos: with 10 photos held, the next request is 11 to
				// 16.
				mPhotoStart = mPhotoList.size() + 1;
				mPhotoEnd = mPhotoList.size() + loadData + 1;
				isLoadPhotoData = true;

				mAlbumPhotoTask = new GetPhotoList(AlbumActivity.this, mPhotoStart, mPhotoEnd);
				mAlbumPhotoTask.execute();
				isScrollPhoto = false;
			}
		}
	}

}

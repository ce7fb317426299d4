package com.Dalritor.smartphone.activity.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.Dalritor.smartphone.Adapter.VideoAdapter;
import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.pojo.VideoInfo;
import com.Dalritor.smartphone.util.ImageUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2{


	
    private static List<Video> mVideoList = null; 

    private Bitmap bitmap;
    private boolean canLoadVideoImage;
    private boolean cancelVideoThum = false;
    private boolean isLoadVideoData = false;
    private byte[] bitmapByte;
	private static int loadData = 5;
	private boolean isScrollVideo = false;
	private int[] thumbnailGetBitmapFailCount;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumVideoTask;
	private VideoAdapter mVideoAdapter;
	private int mVideoStart = 1;
	private int mVideoEnd = mVideoStart + AlbumActivity.loadData;
	
	
	protected class GetVideoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {

		public GetVideoThumbnailImage(Activity context) {
			super(context, false);
			// Only one thumbnail task may run at a time; doInBackground clears the flag and
			// onFinishHandle restores it.
			if (!canLoadVideoImage) {
				this.cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadVideoImage = false;
			String url = null;
			Video video = null;

			int i;
			int thumbLoopCount = 0;
			boolean bexitGetThumnailLoop = false;

			if(mVideoList.size() != 0){				
				if(thumbnailGetBitmapFailCount != null){
					thumbnailGetBitmapFailCount =null;
				}	
				
				// Failure counts are indexed like mVideoList as it stands when the task starts.
				thumbnailGetBitmapFailCount = new int[mVideoList.size()]; 
			}
			
			while (!cancelVideoThum) {
				video = null;
				
				thumbLoopCount ++;
				Log.i("ModaLog","AlbumActivity GetVideoThumbnailImage  thumbLoopCount:"+thumbLoopCount+",mVideoList.size():"+mVideoList.size());
				// Scanning downward means the video kept at the end is the one with the lowest
				// index still lacking a bitmap, so thumbnails fill in from the top of the list.
				for (i = mVideoList.size() - 1; i >= 0; i--){
					if (mVideoList.get(i).getBitmap() == null){
						video = mVideoList.get(i);
						// A thumbnail path equal to the video URI means no thumbnail exists, so a
						// placeholder is set and the entry is never picked again.
						if(video.getThumbnail().equals(video.getUri())){
							//video error, get not thumbnail
							Log.e("ModaLog","AlbumActivity GetVideoThumbnailImage Error! i:"+i+",video:"+video);
							Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
							video.setBitmap(myBitmap);
							video = null;
						}
					}					
				}
				
				// No video left without a bitmap ends the task.
				if (video == null || bexitGetThumnailLoop) {
					return null;
				} else {
					url = ApiConstant.SP_DOMAIN + video.getThumbnail();					
				}
				try {
					bitmapByte = ImageUtil.getByteByUrl(url, AlbumActivity.this);

					// downsample the thumbnail to roughly 80x60
					int scale = 1;
					BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
					boundsOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, boundsOptions);
					int imgheight = boundsOptions.outHeight;
					int imgwidth = boundsOptions.outWidth;

					// Halve the size until another halving would drop below 80x60, e.g. 640x480
					// gives 320x240, 160x120, 80x60, so scale is 8 and the decoded thumbnail is
					// 80x60.
					while ((imgwidth / 2) >= 80 && (imgheight / 2) >= 60) {
						imgwidth = imgwidth / 2;
						imgheight = imgheight / 2;
						scale *= 2;
					}
				
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = scale;
					bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, options);

					if (video != null){
						video.setBitmap(bitmap);
						for (int ny = mVideoList.size() - 1; ny >= 0; ny--) {
							// Counts failed decodes per video name; more than 3 failures for one
							// entry ends the loop on the next pass.
							if((mVideoList.get(ny).getName().equals(video.getName())) && (video.getBitmap() == null)){							
								thumbnailGetBitmapFailCount[ny]++;
								if((thumbnailGetBitmapFailCount[ny]) > 3){
									bexitGetThumnailLoop = true;	//for exit thumbnail loop.									
									thumbnailGetBitmapFailCount = null;	
								}
							}	
						}
					}
				} catch (Exception e) {
					
				}
				// Refreshes the list after every attempt, even a failed one, so new thumbnails
				// show as they arrive.
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onFinishHandle() {
			canLoadVideoImage = true;
			super.onFinishHandle();
		}
		
		@Override
		protected void onProgressUpdate(Object ... object) {
			if (object != null){
				mVideoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(object);
		}
		@Override
		protected void doOnSuccess(Void doInBackgroundResult){
			if (isScrollVideo) {
				// Requests the next page after the last loaded item, e.g. 10 loaded gives start 11
				// and end 16.
				mVideoStart = mVideoList.size()+1;
				mVideoEnd = mVideoList.size()+loadData+1;
				isLoadVideoData = true;
				mAlbumVideoTask = new GetVideoList(AlbumActivity.this, mVideoStart, mVideoEnd);
				mAlbumVideoTask.execute();
				isScrollVideo = false;
			}
			mVideoAdapter.notifyDataSetChanged();
		}
	}

}

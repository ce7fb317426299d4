package com.Dalritor.smartphone.activity.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.Dalritor.smartphone.Adapter.VideoAdapter;
import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.pojo.VideoInfo;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ImageUtil;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2
{
	private static int albumStatus;

	private Timer cameraStatusTimer;
	private Timer cameraStatus4in1Timer;
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;
	private List<Camera> mCameraList;
	private CameraService mCameraService;
	private int cntGetCameraStatusFail = 0;

	private int mCarEmergencyVideoTotal;

	private VideoInfo mCarEmergencyVideoInfo;
	private static List<Video> mCarEmergencyVideoList;
	private List<Video> mRefreshCarEmergencyVideoList;
	private List<Video> mCarVideoListTemp;

	private int mCarEmergencyVideoStart = 1;
	/**
	 * The first page covers positions 1 to 6, that is 1 + loadData.
	 */
	private int mCarEmergencyVideoEnd = mCarEmergencyVideoStart + AlbumActivity.loadData;

	private VideoAdapter mCarEmergencyVideoAdapter;
	private ListView mCarEmergencyVideoListView;

	private View viewCarEmergencyVideoFooter;

	private static Dialog dialog;
	private Bitmap bitmap;
	private byte[] bitmapByte;

	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarEmergencyVideoTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetCarEmergencyVideoThumImageTask;

	private boolean canLoadCarEmergencyVideoApi;
	private boolean canLoadCarEmergencyVideoImage;
	private boolean cancelCarEmergencyVideoThum;
	private static int loadData = 5;
	private boolean isScrollCarEmergencyVideo;
	private boolean isLoadCarEmergencyVideoData;
	private boolean isLodingCarEmergencyVideo;

	private LinearLayout mAlbumConfirmLinearLayout;
	private CameraStatus mCameraStatus;

	private TextView mNoRecord;

	private static List<Video> mVideoList;
	private List<Video> mVideoListTemp;
	private int[] thumbnailGetBitmapFailCount;

	private static List<Video> mCarVideoList;

	private SmartphoneApplication mSmartphoneApplication;
	private static boolean isShowingRecordingExit = false;

	/**
	 * Only acts when select-all is set. It hands the application a copy of the list for the
	 * current album mode, 1 for videos and 3 for car videos.
	 */
	private void checkWhetherSaveList() {
		if (mSmartphoneApplication.getAlbumSelectAllFlag()) {
			if (AlbumActivity.albumStatus == 1) {
				mSmartphoneApplication.setGo2PlaybackActivity(true);

				mVideoListTemp = new ArrayList<Video>();

				for (Video tempList : mVideoList) {
					mVideoListTemp.add(tempList);
				}
				// drop the thumbnails before saving the list
				for (int i = 0; i < mVideoListTemp.size(); i++) {
					mVideoListTemp.get(i).setBitmap(null);
				}

				Log.d("ModaLog", "GetVideoList get selectAll Temp to save VideoList mVideoListTemp.size():" + mVideoListTemp.size());
				mSmartphoneApplication.setCurrentVideoList(mVideoListTemp);

			} else if (AlbumActivity.albumStatus == 3) {
				mSmartphoneApplication.setGo2PlaybackActivity(true);

				mCarVideoListTemp = new ArrayList<Video>();

				for (Video tempList : mCarVideoList) {
					mCarVideoListTemp.add(tempList);
				}
				// drop the thumbnails before saving the list
				for (int i = 0; i < mCarVideoListTemp.size(); i++) {
					mCarVideoListTemp.get(i).setBitmap(null);
				}

				Log.d("ModaLog", "GetCarVideoList get selectAll Temp to save VideoList mCarVideoListTemp.size():" + mCarVideoListTemp.size());
				mSmartphoneApplication.setCurrentCarVideoList(mCarVideoListTemp);
			}
		}
	}

	/**
	 * Converts a size string such as "1.5MB" into bytes using 1024 multiples: 1.5 * 1024 * 1024 =
	 * 1572864. Input that still fails to parse after the unit is removed is logged and yields 0.
	 */
	private float parseSizeInfo(String sizeInfo) {
		Log.d("AlbumActivity", "AlbumActivity parseSizeInfo:" + sizeInfo);
		float fileSize = 0;
		// Upper-casing lets lower-case units such as "kb" match the checks below.
		String newSizeInfo = sizeInfo.toUpperCase();
		Log.d("AlbumActivity", "AlbumActivity toUpperCase parseSizeInfo:" + newSizeInfo);

		if (newSizeInfo.contains("KB") || newSizeInfo.contains("MB") || newSizeInfo.contains("GB") || newSizeInfo.contains("B")) {
			// "KB", "MB" and "GB" must be tested before the plain "B" branch, because every one of
			// them also contains "B".
			if (newSizeInfo.contains("KB")) {
				newSizeInfo = newSizeInfo.replace("KB", "");
				try {
					fileSize = Float.parseFloat(newSizeInfo) * 1024;
				} catch (NumberFormatException e) {
					Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
				}
			} else if (newSizeInfo.contains("MB")) {
				newSizeInfo = newSizeInfo.replace("MB", "");
				try {
					fileSize = Float.parseFloat(newSizeInfo) * 1024 * 1024;
				} catch (NumberFormatException e) {
					Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
				}
			} else if (newSizeInfo.contains("GB")) {
				newSizeInfo = newSizeInfo.replace("GB", "");
				try {
					fileSize = Float.parseFloat(newSizeInfo) * 1024 * 1024 * 1024;
				} catch (NumberFormatException e) {
					Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
				}
			} else {
				// Only a bare byte count with a "B" suffix reaches this branch, for example "512B"
				// gives 512.
				newSizeInfo = newSizeInfo.replace("B", "");
				try {
					fileSize = Float.parseFloat(newSizeInfo);
				} catch (NumberFormatException e) {
					Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
				}
			}
		} else {
			// With no unit the whole string is read as a byte count.
			try {
				fileSize = Float.parseFloat(newSizeInfo);
			} catch (NumberFormatException e) {
				Log.e("ModaLog", "AlbumActivity parseSizeInfo e:" + e);
			}
		}
		Log.d("AlbumActivity", "AlbumActivity parseSizeInfo fileSize:" + fileSize);
		return fileSize;
	}

	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		public GetCameraStatus(Activity context) {
			super(context, false);
			// loadCameraStatu works as a single-flight guard. doInBackground clears it, and
			// success, failure and finish set it again, so a task built while a request is pending
			// cancels itself.
			if (!loadCameraStatu) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			loadCameraStatu = false;
			mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.ALBUM);
			Log.i("ModaLog", "Debuglog: AlbumActivity: mCameraStatus=" + mCameraStatus.getResultStatus());
			return mCameraStatus;
		}

		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "Debuglog: AlbumActivity Exception ex=" + ex);
			if (ex instanceof ResponseException) {
				ResponseException responseException = (ResponseException) ex;
				// Error code "-10" means the camera is recording. The static
				// isShowingRecordingExit keeps repeated polls from stacking more alerts until this
				// one is dismissed.
				if (responseException.getErrorResponse().getErrorCode().equals("-10")) {
					loadCameraStatu = false;
					if (!isShowingRecordingExit) {
						ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_InRecording), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								isShowingRecordingExit = false;
								if (mCameraList != null && mCameraList.size() > 0) {
									Log.d("ModaLog", "Preview8Activity Error -10 homeKey dismissAllCamerasBack2HomePage >> mCameraList.size()=" + mCameraList.size());
									// The polling timers are stopped before leaving, so no further
									// status tasks start after the exit.
									if (cameraStatusTimer != null) {
										cameraStatusTimer.cancel();
										cameraStatusTimer = null;
									}
									if (cameraStatus4in1Timer != null) {
										cameraStatus4in1Timer.cancel();
										cameraStatus4in1Timer = null;
									}
									dismissAllCamerasBack2HomePage();
								} else {
									toCameraCloudNScanListActivity();
								}
							}
						});
					}
					isShowingRecordingExit = true;
					return false;
				}
			} else if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus.handleException, ce status code: " + ce.getStatusCode());
				// Up to 10 connection failures are absorbed without the default handling. The
				// counter goes back to 0 on any success, and both status task types share it.
				if (cntGetCameraStatusFail < 10) {
					loadCameraStatu = true;
					cntGetCameraStatusFail++;
					return false;
				}
			}
			loadCameraStatu = true;
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			loadCameraStatu = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu = true;
			cntGetCameraStatusFail = 0;
		}
	}

	// 4in1 camera status
	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:" + (loadCameraStatu4in1 ? " True" : " False"));
			if (!loadCameraStatu4in1) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			loadCameraStatu4in1 = false;

			// Each camera is queried in turn, and only the status of the last camera in the loop
			// is returned.
			for (int i = 0; i < mCameraList.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.ALBUM);
			}
			return mCameraStatus;
		}

		@Override
		protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			super.getErrorCode(errorCode);
		}

		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: " + ex);
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
				if (cntGetCameraStatusFail < 10) {
					loadCameraStatu4in1 = true;
					cntGetCameraStatusFail++;
					return false;
				}
			} else {
				Log.i("ModaLog", "CameraStatus4in1.handleException, else");
			}
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu4in1 = true;
			cntGetCameraStatusFail = 0;
		}
	}

	protected class GetCarEmergencyVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo> {

		private int start;
		private int end;

		public GetCarEmergencyVideoList(Activity context, int start, int end) {
			super(context, false);
			this.start = start;
			this.end = end;
			// canLoadCarEmergencyVideoApi guards against overlapping page requests in the same way
			// as loadCameraStatu.
			if (!canLoadCarEmergencyVideoApi) {
				cancel(true);
			}
		}

		@Override
		protected VideoInfo doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadCarEmergencyVideoApi = false;
			mCarEmergencyVideoInfo = mCameraService.getCarEmergencyVideoList(start, end);
			Log.i("ModaLog", "mCarEmergencyVideoInfo=" + mCarEmergencyVideoInfo + " start=" + start + " end=" + end);
			return mCarEmergencyVideoInfo;
		}

		@Override
		protected boolean handleException(Exception ex) {
			canLoadCarEmergencyVideoApi = true;
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			canLoadCarEmergencyVideoApi = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(VideoInfo result) {
			canLoadCarEmergencyVideoApi = true;
			isLodingCarEmergencyVideo = false;

			if (result != null) {
				mRefreshCarEmergencyVideoList.clear();
				mCarEmergencyVideoTotal = result.getTotalVideo();
				// Each page is appended to the shared list. Once the adapter count reaches the
				// server total, the load-more footer is removed.
				if (result.getTotalVideo() > 0) {
					mRefreshCarEmergencyVideoList = result.getVideoList();
					mCarEmergencyVideoList.addAll(mRefreshCarEmergencyVideoList);
					mCarEmergencyVideoAdapter.notifyDataSetChanged();

					if (mCarEmergencyVideoAdapter.getCount() == mCarEmergencyVideoTotal) {
						mCarEmergencyVideoListView.removeFooterView(viewCarEmergencyVideoFooter);
					}

					isLoadCarEmergencyVideoData = false;

					// Thumbnails are fetched only after the list has rows to attach them to.
					mGetCarEmergencyVideoThumImageTask = new GetCarEmergencyVideoThumbnailImage(AlbumActivity.this);
					mGetCarEmergencyVideoThumImageTask.execute();
				} else {
					// A total of 0 switches the screen to the no-record view.
					mAlbumConfirmLinearLayout.setVisibility(View.GONE);
					mNoRecord.setVisibility(View.VISIBLE);
					mCarEmergencyVideoListView.setVisibility(View.GONE);
					mCarEmergencyVideoListView.removeFooterView(viewCarEmergencyVideoFooter);
				}
			}
		}
	}

	protected class GetCarEmergencyVideoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {
		public GetCarEmergencyVideoThumbnailImage(Activity context) {
			super(context, false);
			if (!canLoadCarEmergencyVideoImage) {
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			canLoadCarEmergencyVideoImage = false;

			boolean bexitGetThumnailLoop = false;
			int thumbLoopCount = 0;
			Video getVideo = null;

			// A fail counter is kept per list position, and it is rebuilt each run so it matches
			// the current list size.
			if (mCarEmergencyVideoList.size() == 0) {
				// Do nothing
			} else {
				if (thumbnailGetBitmapFailCount != null) {
					thumbnailGetBitmapFailCount = null;
				}
				thumbnailGetBitmapFailCount = new int[mCarEmergencyVideoList.size()];
			}

			// Each pass fetches one missing thumbnail and then publishes progress. The loop ends
			// when no video lacks a bitmap, when a video fails more than 3 times, or when
			// cancelCarEmergencyVideoThum is set.
			while (cancelCarEmergencyVideoThum == false) {

				// getVideo.getBitmap() = null, mean:Not Get Bitmap Yet.
				getVideo = null;
				thumbLoopCount++;

				Log.i("ModaLog", "AlbumActivity GetCarEmergencyVideoThumbnailImage  thumbLoopCount:" + thumbLoopCount + ",mCarEmergencyVideoList.size():" + mCarEmergencyVideoList.size());

				// 1.get the bitmapNull Video
				for (int i = mCarEmergencyVideoList.size() - 1; i >= 0; i--) {
					if (mCarEmergencyVideoList.get(i).getBitmap() == null) {
						getVideo = mCarEmergencyVideoList.get(i);
						// A thumbnail path equal to the video uri gets the loading placeholder
						// instead. A bitmap is set, so this entry is never picked again.
						if (getVideo.getThumbnail().equals(getVideo.getUri())) {
							Log.e("ModaLog", "AlbumActivity GetCarEmergencyVideoThumbnailImage Error i:" + i + ",video:" + getVideo);
							Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
							getVideo.setBitmap(myBitmap);
							getVideo = null;
						}
					}
				}

				if (getVideo != null && !bexitGetThumnailLoop) {
					// 2.try 2 get the bitmap
					String url = ApiConstant.SP_DOMAIN + getVideo.getThumbnail();
					try {
						bitmapByte = ImageUtil.getByteByUrl(url, AlbumActivity.this);

						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first decode reads only the dimensions, so the full image is not
						// allocated just to measure it.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, options);

						int w = options.outWidth;
						int h = options.outHeight;

						int inSample = 1;

						// The image is halved while both halves stay at least 80x60. For example,
						// 640x480 becomes 320x240, then 160x120, then 80x60, giving inSample 8.
						while (true) {
							if ((w / 2) < 80 || (h / 2) < 60) {
								break;
							}
							w /= 2;
							h /= 2;
							inSample *= 2;
						}

						options = new BitmapFactory.Options();
						options.inSampleSize = inSample;
						bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, options);
						
						// 3.getBitmap success, update it
						if (getVideo != null) {
							getVideo.setBitmap(bitmap);
						}

						// 4.after getBitmap, check whether bitmapNull hang over
						// 3 times, if true to exit(while)
						for (int i = mCarEmergencyVideoList.size() - 1; i >= 0; i--) {
							if (mCarEmergencyVideoList.get(i).getName().equals(getVideo.getName())) {
								if (getVideo.getBitmap() == null) {
									thumbnailGetBitmapFailCount[i]++;
									if (thumbnailGetBitmapFailCount[i] > 3) {
										bexitGetThumnailLoop = true;
										thumbnailGetBitmapFailCount = null;
									}
								}
							}
						}

					} catch (Exception e) {
					}

					publishProgress();

				} else {
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onFinishHandle() {
			canLoadCarEmergencyVideoImage = true;
			super.onFinishHandle();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// A call to publishProgress() with no arguments still passes an empty array, so this
			// check passes and the adapter refreshes after each attempt.
			if (values != null) {
				mCarEmergencyVideoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void doOnSuccess(Void result) {
			// If the user scrolled while thumbnails were loading, the next page is requested from
			// here. For example, with 5 loaded, start is 6 and end is 11.
			if (isScrollCarEmergencyVideo) {
				mCarEmergencyVideoStart = mCarEmergencyVideoList.size() + 1;
				mCarEmergencyVideoEnd = mCarEmergencyVideoList.size() + loadData + 1;
				isLoadCarEmergencyVideoData = true;

				// car emergency video task
				mAlbumCarEmergencyVideoTask = new GetCarVideoList(AlbumActivity.this, mCarEmergencyVideoStart, mCarEmergencyVideoEnd);
				mAlbumCarEmergencyVideoTask.execute();
				isScrollCarEmergencyVideo = false;
			}

			mCarEmergencyVideoAdapter.notifyDataSetChanged();
		}
	}
}

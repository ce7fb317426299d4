package com.Dalritor.smartphone.activity.album;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dalritor.smartphone.Adapter.PhotoAdapter;
import com.Dalritor.smartphone.Adapter.VideoAdapter;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.pojo.Photo;
import com.Dalritor.smartphone.pojo.PhotoInfo;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.pojo.VideoInfo;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Dalritor.smartphone.util.MyToast;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.CommonHttpClient;
import java.util.ArrayList;
import java.util.List;

/**
 * Album screen with four tabs: car emergency video, car video, video and photo. Each tab has its
 * own list, adapter, footer and paging state, and fetches rows in pages of loadData items as the
 * user scrolls.
 */
public class AlbumActivity extends SmartphoneActivity implements
		CommonHttpClient.OnDownLoadListener,
		SmartphoneHttpClient.OnDownLoadListener2 {
	/**
	 * albumStatus holds one of these values and picks which tab the shared toolbar buttons (save,
	 * delete, select all) work on.
	 */
	private final static int TYPE_CAR_EMERGENCY_VIDEO = 4;
	private final static int TYPE_CAR_VIDEO = 3;
	private final static int TYPE_PHOTO = 2;
	private final static int TYPE_VIDEO = 1;

	/**
	 * albumStatus, dialog and the four main lists are static, so every instance of this activity
	 * shares them. setUpView replaces the lists with new ones each time it runs.
	 */
	private static int albumStatus;
	private static Dialog dialog;

	/**
	 * Page size for every tab. It is static and set before the instance fields below, so the first
	 * window is start 1, end 6 (1 + 5).
	 */
	private static int loadData = 5;

	private ImageView mCarEmergencyVideoImage, mCarVideoImage, mVideoImage,
			mPhotoImage;
	private LinearLayout mCarEmergencyVideoLinearLayout, mCarVideoLinearLayout,
			mVideoLinearLayout, mPhotoLinearLayout, mAlbumConfirmLinearLayout;

	private int totalVideo = 0;
	private int totalCarVideo = 0;

	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumVideoTask,
			mAlbumCarVideoTask, mAlbumCarEmergencyVideoTask;
	private SmartPhoneAsyncTask<Void, Void, PhotoInfo> mAlbumPhotoTask;
	private List<Video> mVideoListTemp, mCarVideoListTemp;
	private static List<Photo> mPhotoList;
	private static List<Video> mCarEmergencyVideoList;
	private static List<Video> mCarVideoList;
	private static List<Video> mVideoList;
	private List<Video> mRefreshCarEmergencyVideoList;
	private List<Video> mRefreshCarVideoList;
	private LinearLayout mDeleteLinearLayout, mSaveLinearLayout,
			mDeSelectAllLinearLayout, mSelectAllLinearLayout,
			mBackLinearLayout;
	private ImageView mSelectAllFileImage, mDisSelectAllFileImage,
			mSaveFileImage, mDeleteFileImage, mBackImage;

	private List<Video> mRefreshVideoList;
	private List<Photo> mRefrashPhotoList;
	private List<Video> mCarVideoDownLoadList;
	private List<Video> mVideDownLoadList;
	private VideoAdapter mCarEmergencyVideoAdapter, mCarVideoAdapter,
			mVideoAdapter;
	private PhotoAdapter mPhotoAdapter;
	private ListView mCarEmergencyVideoListView, mCarVideoListView,
			mVideoListView, mPhotoListView;

	private TextView mCarEmergencyVideoText, mCarVideoText, mVideoText,
			mPhotoText;
	private TextView mNoRecord;


	private boolean isLoadCarEmergencyVideoData, isLoadCarVideoData,
			isLoadVideoData, isLoadPhotoData, isPhotoChange, isVideoChange,
			isCarVideoChange, isCarEmergencyVideoChange;
	private boolean isLodingCarEmergencyVideo, isLodingCarVideo, isLodingVideo;

	private boolean isScrollCarEmergencyVideo, isScrollCarVideo, isScrollVideo,
			isScrollPhoto;
	private boolean isFirst;
	/**
	 * Paging windows are 1-based. End is start plus loadData, so each request spans loadData + 1
	 * positions, for example 1..6.
	 */
	private int mCarEmergencyVideoStart = 1, mCarEmergencyVideoEnd = mCarEmergencyVideoStart
			+ loadData, getTotalFileCnt = 0;

	private SmartphoneApplication mSmartphoneApplication;
	private int mCarEmergencyVideoTotal, mCarVideoTotal, mCarVideoStart = 1, mCarVideoEnd = mCarVideoStart
			+ loadData, mVideoTotal, mVideoStart = 1, mVideoEnd = mVideoStart
			+ loadData, mPhotoTotal, mPhotoStart = 1, mPhotoEnd = mPhotoStart
			+ loadData;
	/**
	 * When a canLoad flag is false, a scroll that reaches the end only sets the matching isScroll
	 * flag. No task starts.
	 */
	private boolean canLoadCarEmergencyVideoImage, canLoadCarVideoImage,
			canLoadVideoImage, canLoadPhotoImage;


	private View viewCarEmergencyVideoFooter, viewCarVideoFooter,
			viewVideoFooter, viewPhotoFooter;

	public void setUpView() {
		setContentView(R.layout.page_album);
		mCarEmergencyVideoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_CarEmergencyVideo_Layout);
		mCarVideoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_CarVideo_Layout);
		mVideoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Video_Layout);
		mPhotoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Photo_Layout);

		mAlbumConfirmLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Confirm_Layout);

		mSaveLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Save_Layout);
		mDeleteLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Delete_Layout);
		mSelectAllLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_SelectAll_Layout);
		mDeSelectAllLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_DeSelectAll_Layout);
		mBackLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Back_Layout);

		mSelectAllFileImage = (ImageView) findViewById(R.id.PageAlbum_SelectAll_Image);
		mDisSelectAllFileImage = (ImageView) findViewById(R.id.PageAlbum_DeSelectAll_Image);
		mSaveFileImage = (ImageView) findViewById(R.id.PageAlbum_SaveVideo_Image);
		mDeleteFileImage = (ImageView) findViewById(R.id.PageAlbum_Delete_Image);
		mBackImage = (ImageView) findViewById(R.id.PageAlbum_Back_Image);

		mCarEmergencyVideoImage = (ImageView) findViewById(R.id.PageAlbum_CarEmergencyVideo_Image);
		mCarVideoImage = (ImageView) findViewById(R.id.PageAlbum_CarVideo_Image);
		mVideoImage = (ImageView) findViewById(R.id.PageAlbum_Video_Image);
		mPhotoImage = (ImageView) findViewById(R.id.PageAlbum_Photo_Image);

		mCarEmergencyVideoText = (TextView) findViewById(R.id.PageAlbum_CarEmergencyVideo_Text);
		mCarVideoText = (TextView) findViewById(R.id.PageAlbum_CarVideo_Text);
		mVideoText = (TextView) findViewById(R.id.PageAlbum_Video_Text);
		mPhotoText = (TextView) findViewById(R.id.PageAlbum_Photo_Text);

		mCarEmergencyVideoListView = (ListView) findViewById(R.id.PageAlbum_CarEmergencyVideo_ListView);
		mCarVideoListView = (ListView) findViewById(R.id.PageAlbum_CarVideo_ListView);
		mVideoListView = (ListView) findViewById(R.id.PageAlbum_Video_ListView);
		mPhotoListView = (ListView) findViewById(R.id.PageAlbum_Photo_ListView);

		mNoRecord = (TextView) findViewById(R.id.PageAlibum_NoRecord);

		// A cache colour hint of 0 (transparent) lets the list background show while the list
		// scrolls.
		mCarEmergencyVideoListView.setCacheColorHint(0);
		mCarVideoListView.setCacheColorHint(0);
		mVideoListView.setCacheColorHint(0);
		mPhotoListView.setCacheColorHint(0);

		// Each list gets its own footer instance. A view can sit in only one parent, and the click
		// and scroll handlers tell the footer apart by identity.
		viewCarEmergencyVideoFooter = View.inflate(this, R.layout.item_footer,
				null);
		viewCarVideoFooter = View.inflate(this, R.layout.item_footer, null);
		viewVideoFooter = View.inflate(this, R.layout.item_footer, null);
		viewPhotoFooter = View.inflate(this, R.layout.item_footer, null);

		mCarEmergencyVideoListView.addFooterView(viewCarEmergencyVideoFooter);
		mCarVideoListView.addFooterView(viewCarVideoFooter);
		mVideoListView.addFooterView(viewVideoFooter);
		mPhotoListView.addFooterView(viewPhotoFooter);

		// The screen opens on the video tab. Its paging flags below all start cleared.
		albumStatus = TYPE_VIDEO;

		isLoadCarEmergencyVideoData = false;
		isLoadCarVideoData = false;
		isLoadVideoData = false;
		isLoadPhotoData = false;

		isPhotoChange = false;
		isVideoChange = false;
		isCarVideoChange = false;
		isCarEmergencyVideoChange = false;
		isFirst = true;

		isLodingVideo = true;
		isLodingCarVideo = true;
		isLodingCarEmergencyVideo = true;

		mCarEmergencyVideoList = new ArrayList<Video>();
		mCarVideoList = new ArrayList<Video>();
		mVideoList = new ArrayList<Video>();
		mPhotoList = new ArrayList<Photo>();

		mRefreshCarEmergencyVideoList = new ArrayList<Video>();
		mRefreshCarVideoList = new ArrayList<Video>();
		mRefreshVideoList = new ArrayList<Video>();
		mRefrashPhotoList = new ArrayList<Photo>();

		// All three video adapters share the confirm and deselect-all layouts, so a selection in
		// any video tab toggles the same toolbar.
		mCarEmergencyVideoAdapter = new VideoAdapter(this,
				mCarEmergencyVideoList, mAlbumConfirmLinearLayout,
				mDeSelectAllLinearLayout);
		mCarVideoAdapter = new VideoAdapter(this, mCarVideoList,
				mAlbumConfirmLinearLayout, mDeSelectAllLinearLayout);
		mVideoAdapter = new VideoAdapter(this, mVideoList,
				mAlbumConfirmLinearLayout, mDeSelectAllLinearLayout);

		mPhotoAdapter = new PhotoAdapter(this, mPhotoList);

		mCarEmergencyVideoListView.setAdapter(mCarEmergencyVideoAdapter);
		mCarVideoListView.setAdapter(mCarVideoAdapter);
		mVideoListView.setAdapter(mVideoAdapter);
		mPhotoListView.setAdapter(mPhotoAdapter);

		mCarEmergencyVideoLinearLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tab switching is blocked while the confirm (selection) layout is
						// showing. Tapping the tab that is already active does nothing.
						if (mAlbumConfirmLinearLayout.getVisibility() == View.GONE
								&& albumStatus != TYPE_CAR_EMERGENCY_VIDEO) {
							albumStatus = TYPE_CAR_EMERGENCY_VIDEO;
							mCarEmergencyVideoListView.setSelection(0);

							setCarEmergencyVideoView();
						}
					}
				});

		mCarVideoLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (mAlbumConfirmLinearLayout.getVisibility() == View.GONE
							&& albumStatus != TYPE_CAR_VIDEO) {
						mNoRecord.setVisibility(View.GONE);
						mCarVideoListView.setVisibility(View.VISIBLE);
						// Both video lists are cleared here, even though this handler opens only
						// the car video tab.
						mVideoList.clear();
						mCarVideoList.clear();

						mCarVideoAdapter.notifyDataSetChanged();
						// The footer is added again only if it was removed. The scroll handlers
						// need it to be the last row.
						if (mCarVideoListView.getFooterViewsCount() == 0) {
							mCarVideoListView.addFooterView(
									viewCarVideoFooter);
							Log.e("ModaLog",
									"AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");
						}
						// The file counter goes back to zero so the newly chosen tab starts
						// counting from scratch.
						getTotalFileCnt = 0;
						albumStatus = TYPE_CAR_VIDEO;
						mCarVideoListView.setSelection(0);

						setCarVideoView();
						Log.i("ModaLog", "AlbumActivity setCarVideoView !!! ");
					}

			}

		});

		mVideoLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

					if (mAlbumConfirmLinearLayout.getVisibility() == View.GONE
							&& albumStatus != TYPE_VIDEO) {
						mNoRecord.setVisibility(View.GONE);
						mVideoListView.setVisibility(View.VISIBLE);
						mVideoList.clear();
						mCarVideoList.clear();
						mVideoAdapter.notifyDataSetChanged();

						if (mVideoListView.getFooterViewsCount() == 0) {
							mVideoListView.addFooterView(
									viewVideoFooter);
							Log.e("ModaLog",
									"AlbumActivity mVideoLinearLayout VideoListView.addFooterView!");
						}
						getTotalFileCnt = 0;

						albumStatus = TYPE_VIDEO;
						mVideoListView.setSelection(0);

						setVideoView();
						Log.i("ModaLog", "AlbumActivity setVideoView !!! ");
					}

			}

		});

		mPhotoLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The photo tab is not gated on the confirm layout, so it can be opened while a
				// selection is in progress.
				if (albumStatus != TYPE_PHOTO) {
					albumStatus = TYPE_PHOTO;
					mPhotoListView.setSelection(0);
					setPhotoView();
				}
			}

		});
		mSaveLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ModaLog", "mSaveLinearLayout albumStatus:" + albumStatus);
				showSaveSelectLayout();

				// In select-all mode, the count passed on is the tab total (totalVideo or
				// totalCarVideo), not the number of checked rows. In this branch nothing checks
				// for an empty selection.
				if (mSmartphoneApplication.getAlbumSelectAllFlag()) {
					if (albumStatus == TYPE_VIDEO) {
						int downloadVideoFiles = 0;
						long videoTotalFileSize = 0;
						if (mVideDownLoadList != null) {
							mVideDownLoadList = null;
						}
						// The download list is rebuilt from scratch on each save, so it holds only
						// the rows checked at the moment of this tap.
						mVideDownLoadList = new ArrayList<Video>();
						mVideDownLoadList.clear();
						for (int i = 0; i < mVideoList.size(); i++) {

							if (mVideoList.get(i).getVideoChecked()) {

								mVideDownLoadList.add(mVideoList.get(i));
								downloadVideoFiles++;
								// Sizes are summed as long, so adding many large file sizes does
								// not overflow an int.
								videoTotalFileSize += parseSizeInfo(mVideoList
										.get(i).getSize());
							}
						}
						Log.d("ModaLog", "mSaveLinearLayout totalVideo:"
								+ totalVideo + ",videoTotalFileSize:"
								+ videoTotalFileSize);

						downLoadSelectionFiles(videoTotalFileSize, totalVideo);
					} else if (albumStatus == TYPE_CAR_VIDEO) {
						int downloadCarVideoFiles = 0;
						long videoTotalFileSize = 0;
						if (mCarVideoDownLoadList != null) {
							mCarVideoDownLoadList = null;
						}
						mCarVideoDownLoadList = new ArrayList<Video>();
						mCarVideoDownLoadList.clear();
						for (int i = 0; i < mCarVideoList.size(); i++) {

							if (mCarVideoList.get(i).getVideoChecked()) {

								mCarVideoDownLoadList.add(mCarVideoList.get(i));
								downloadCarVideoFiles++;
								videoTotalFileSize += parseSizeInfo(mCarVideoList
										.get(i).getSize());
							}
						}

						Log.d("ModaLog", "mSaveLinearLayout totalCarVideo:"
								+ totalCarVideo + ",videoTotalFileSize:"
								+ videoTotalFileSize);
						downLoadSelectionFiles(videoTotalFileSize,
								totalCarVideo);
					}

				} else {
					if (albumStatus == TYPE_VIDEO) {
						int downloadVideoFiles = 0;
						long videoTotalFileSize = 0;
						if (mVideDownLoadList != null) {
							mVideDownLoadList = null;
						}
						mVideDownLoadList = new ArrayList<Video>();
						mVideDownLoadList.clear();
						for (int i = 0; i < mVideoList.size(); i++) {

							if (mVideoList.get(i).getVideoChecked()) {

								mVideDownLoadList.add(mVideoList.get(i));
								downloadVideoFiles++;
								videoTotalFileSize += parseSizeInfo(mVideoList
										.get(i).getSize());
							}
						}

						// With no rows checked, a toast is shown and no download starts.
						if (downloadVideoFiles == 0) {
							MyToast.makeText(
									AlbumActivity.this.getApplicationContext(),
									"No Selected Files!!", Toast.LENGTH_SHORT)
									.show();
						} else {
							Log.d("ModaLog",
									"mSaveLinearLayout downloadVideoFiles:"
											+ downloadVideoFiles
											+ ",videoTotalFileSize:"
											+ videoTotalFileSize
											+ ",mVideDownLoadList.size():"
											+ mVideDownLoadList.size());
							downLoadSelectionFiles(videoTotalFileSize,
									downloadVideoFiles);
						}

					} else if (albumStatus == TYPE_CAR_VIDEO) {
						int downloadCarVideoFiles = 0;
						long videoTotalFileSize = 0;
						if (mCarVideoDownLoadList != null) {
							mCarVideoDownLoadList = null;
						}
						mCarVideoDownLoadList = new ArrayList<Video>();
						mCarVideoDownLoadList.clear();
						for (int i = 0; i < mCarVideoList.size(); i++) {

							if (mCarVideoList.get(i).getVideoChecked()) {
								mCarVideoDownLoadList.add(mCarVideoList.get(i));
								downloadCarVideoFiles++;
								videoTotalFileSize += parseSizeInfo(mCarVideoList
										.get(i).getSize());
							}
						}
						if (downloadCarVideoFiles == 0) {
							MyToast.makeText(
									AlbumActivity.this.getApplicationContext(),
									"No Selected Files!!", Toast.LENGTH_SHORT)
									.show();
						} else {
							Log.d("ModaLog",
									"mSaveLinearLayout downloadCarVideoFiles:"
											+ downloadCarVideoFiles
											+ ",videoTotalFileSize:"
											+ videoTotalFileSize
											+ ",mCarVideoDownLoadList.size():"
											+ mCarVideoDownLoadList.size());
							downLoadSelectionFiles(videoTotalFileSize,
									downloadCarVideoFiles);
						}
					}

				}

			}
		});

		mDeleteLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ModaLog", "mDeleteLinearLayout ");
				showDeleteSelectLayout();
				// The delete request is the checked rows' URIs concatenated as <File>uri</File>
				// elements, with no enclosing root. In the photo tab or either emergency tab
				// nothing is appended, so the string stays empty.
				StringBuilder sb = new StringBuilder();
				String strXML = "";
				if (albumStatus == TYPE_VIDEO) {
					Log.d("ModaLog", "mDeleteLinearLayout mVideoList.size():"
							+ mVideoList.size() + ", mVideoList:"
							+ String.valueOf(mVideoList));
					for (int i = 0; i < mVideoList.size(); i++) {

						if (mVideoList.get(i).getVideoChecked()) {
							sb.append("<File>").append(mVideoList.get(i).getUri())
									.append("</File>");
						}
					}
				} else if (albumStatus == TYPE_CAR_VIDEO) {
					Log.d("ModaLog",
							"mDeleteLinearLayout mCarVideoList.size():"
									+ mCarVideoList.size());
					for (int i = 0; i < mCarVideoList.size(); i++) {

						if (mCarVideoList.get(i).getVideoChecked()) {
							sb.append("<File>").append(mCarVideoList.get(i).getUri())
							.append("</File>");
						}
					}
				}

				strXML = sb.toString();
				Log.d("ModaLog", "mDeleteLinearLayout strXML.length():"
						+ strXML.length() + ",strXML:" + strXML);

				// Payloads longer than 4000 characters are also passed to appendLog.
				if (strXML.length() > 4000) {
					appendLog(strXML);
				}
				// An empty string means no row was checked. The confirm dialog then never opens
				// and a toast is shown instead.
				if (!strXML.equals("")) {

					deleteSelectFileDilog(strXML);
				} else {
					MyToast.makeText(
							AlbumActivity.this.getApplicationContext(),
							"No Selected Files!!", Toast.LENGTH_SHORT).show();
				}

			}
		});

		mDeSelectAllLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ModaLog",
						"mDeSelectAllLinearLayout mVideoList.size():"
								+ mVideoList.size() + ",mVideoAdapter.getCount():"
								+ mVideoAdapter.getCount());
				showDisSelectAllLayout();

				// The application-wide select-all flag is cleared before the rows are unchecked,
				// so a later save treats the selection as manual.
				mSmartphoneApplication.setAlbumSelectAllFlag(false);
				if (albumStatus == TYPE_VIDEO) {
					Log.d("ModaLog",
							"mDeSelectAllLinearLayout mVideoList:"
									+ String.valueOf(mVideoList)
									+ ",mVideoList.size():" + mVideoList.size());
					for (int i = 0; i < mVideoList.size(); i++) {
						Log.d("ModaLog",
								"mDeSelectAllLinearLayout i:" + i
										+ ",mVideoList.getVideoChecked():"
										+ mVideoList.get(i).getVideoChecked());
						mVideoList.get(i).setVideoChecked(false);

					}
					// The rows' checked state is cleared first, then the adapter is told to drop
					// its own selection state.
					mVideoAdapter.disSelectAll();

				} else if (albumStatus == TYPE_CAR_VIDEO) {
					Log.d("ModaLog",
							"mDeSelectAllLinearLayout:"
									+ String.valueOf(mCarVideoList)
									+ ",mCarVideoList.size():"
									+ mCarVideoList.size());
					for (int i = 0; i < mCarVideoList.size(); i++) {
						Log.d("ModaLog",
								"mDeSelectAllLinearLayout i:" + i
										+ ",mCarVideoList.getVideoChecked():"
										+ mCarVideoList.get(i).getVideoChecked());
						mCarVideoList.get(i).setVideoChecked(false);
					}
					mCarVideoAdapter.disSelectAll();

				}
			}

		});

		mSelectAllLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ModaLog",
						"mSelectAllLinearLayout mVideoList.size():"
								+ mVideoList.size() + ",mVideoAdapter.getCount():"
								+ mVideoAdapter.getCount());
				showSelectAllLayout();

				// Select all sets the shared flag, then asks for every file up to the tab total,
				// so rows not yet paged in can be selected.
				mSmartphoneApplication.setAlbumSelectAllFlag(true);
				if (albumStatus == TYPE_VIDEO) {
					getAllVideoList(totalVideo);

				} else if (albumStatus == TYPE_CAR_VIDEO) {
					getAllVideoList(totalCarVideo);
				}

			}

		});

		mBackLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ModaLog",
						"mBackLinearLayout mVideoList.size():"
								+ mVideoList.size() + ",mVideoAdapter.getCount():"
								+ mVideoAdapter.getCount());
				// Back leaves selection mode the same way deselect-all does: the flag is cleared
				// and every row in the active video tab is unchecked.
				showBackAndCancelSelectLayout();

				mSmartphoneApplication.setAlbumSelectAllFlag(false);
				if (albumStatus == TYPE_VIDEO) {
					for (int i = 0; i < mVideoList.size(); i++) {
						Log.d("ModaLog",
								"mBackLinearLayout i:" + i
										+ ",mVideoList.getVideoChecked():"
										+ mVideoList.get(i).getVideoChecked());
						mVideoList.get(i).setVideoChecked(false);

					}
					mVideoAdapter.disSelectAll();

				} else if (albumStatus == TYPE_CAR_VIDEO) {
					for (int i = 0; i < mCarVideoList.size(); i++) {
						Log.d("ModaLog",
								"mBackLinearLayout i:" + i
										+ ",mCarVideoList.getVideoChecked():"
										+ mCarVideoList.get(i)
												.getVideoChecked());
						mCarVideoList.get(i).setVideoChecked(false);
					}
					mCarVideoAdapter.disSelectAll();

				}
			}

		});



		mCarEmergencyVideoListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Taps on the footer are ignored. The footer is always the last row, so
						// any other position indexes straight into the list.
						if (view != viewCarEmergencyVideoFooter) {

							clickCarEmergencyVideoItem(position);
						}
					}
				});
		mCarEmergencyVideoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// view.getCount() includes the footer, so adapter count == view count - 1 means
				// every loaded row has been reached. Loading stops once the adapter count equals
				// the reported total, and the isLoad flag keeps a second task from starting while
				// one is running.
				if (mCarEmergencyVideoAdapter.getCount() == (view.getCount() - 1)
						&& !isLoadCarEmergencyVideoData
						&& mCarEmergencyVideoAdapter.getCount() != mCarEmergencyVideoTotal) {
					if (canLoadCarEmergencyVideoImage) {
						// The next window starts just after the loaded rows. With 12 rows loaded,
						// start is 13 and end is 18.
						mCarEmergencyVideoStart = mCarEmergencyVideoList.size() + 1;
						mCarEmergencyVideoEnd = (mCarEmergencyVideoList.size() + loadData + 1);
						isLoadCarEmergencyVideoData = true;

						mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(
								AlbumActivity.this, mCarEmergencyVideoStart,
								mCarEmergencyVideoEnd);

						mAlbumCarEmergencyVideoTask.execute();
					} else {

						isScrollCarEmergencyVideo = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mCarVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if (view != viewCarVideoFooter) {
						// Super HD clips are not played. An alert is shown and the user stays on
						// this screen.
						if (!isSuperHD(mCarVideoList.get(position).getResolution())) {
							// The new list holds the same Video objects as mCarVideoList, so
							// nulling bitmaps here also clears them on the rows this adapter
							// shows. Only the playlist copy is handed to the application.
							mCarVideoListTemp = new ArrayList<Video>();
							for (Video temp : mCarVideoList) {
								mCarVideoListTemp.add(temp);
							}
							for (int i = 0; i < mCarVideoListTemp.size(); i++) {
								mCarVideoListTemp.get(i).setBitmap(null);
							}
							mSmartphoneApplication
									.setCurrentCarVideoList(mCarVideoListTemp);
							Log.d("ModaLog",
									"AlbumActivity mVideoListView getCurrentCarVideoList:"
											+ mSmartphoneApplication
													.getCurrentCarVideoList());


							// The playback flag is set before the activity starts. The clip is
							// chosen by its URI passed as the "Url" extra.
							mSmartphoneApplication
									.setGo2PlaybackActivity(true);

							Intent it = new Intent();
							it.setClass(AlbumActivity.this,
									VideoActivity.class);
							it.putExtra("Url", mCarVideoList.get(position).getUri());
							startActivity(it);
						} else {
							ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_MobileMayNotSupportSuperHD), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.cancel();
								}
							});
						}
					}
				

			}
		});
		mCarVideoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mCarVideoAdapter.getCount() == (view.getCount() - 1)
						&& !isLoadCarVideoData
						&& mCarVideoAdapter.getCount() != mCarVideoTotal) {
					if (canLoadCarVideoImage) {
						mCarVideoStart = mCarVideoList.size() + 1;
						mCarVideoEnd = (mCarVideoList.size() + loadData + 1);
						isLoadCarVideoData = true;

						Log.d("ModaLog",
								"AlbumActivity GetCarVideoList mCarVideoListView OnScroll mCarVideoStart:"
										+ mCarVideoStart + ",mCarVideoEnd:"
										+ mCarVideoEnd);
						mAlbumCarVideoTask = new GetCarVideoList(
								AlbumActivity.this, mCarVideoStart, mCarVideoEnd);

						mAlbumCarVideoTask.execute();
					} else {

						isScrollCarVideo = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				
				if (view != viewVideoFooter) {
						// The super HD check and the playlist hand-off run only in the video tab.
						// In any other state the handler goes straight to playback with
						// mVideoList's entry.
						if (albumStatus == TYPE_VIDEO) {
							if (!isSuperHD(mVideoList.get(position).getResolution())) {
								mVideoListTemp = new ArrayList<Video>();
								for (Video temp : mVideoList) {
									mVideoListTemp.add(temp);
								}
								for (int i = 0; i < mVideoListTemp.size(); i++) {
									mVideoListTemp.get(i).setBitmap(null);
								}
								mSmartphoneApplication
										.setCurrentVideoList(mVideoListTemp);
								Log.d("ModaLog",
										"AlbumActivity mVideoListView getCurrentVideoList:"
												+ mSmartphoneApplication
														.getCurrentVideoList());
							} else {
								ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_MobileMayNotSupportSuperHD), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
									}
								});
								// The return skips the playback launch below when the clip is
								// super HD.
								return;
							}
						}

						mSmartphoneApplication.setGo2PlaybackActivity(true);

						Intent it = new Intent();
						it.setClass(AlbumActivity.this, VideoActivity.class);
						it.putExtra("Url", mVideoList.get(position).getUri());
						startActivity(it);
				}
			}
		});
		mVideoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				Log.d("ModaLog",
						"AlbumActivity mVideoListView OnScroll mVideoAdapter.getCount():"
								+ mVideoAdapter.getCount() + ",isLoadVideoData:"
								+ isLoadVideoData + ",canLoadVideoImage:"
								+ canLoadVideoImage);
				Log.i("ModaLog", "AlbumActivity mVideoListView OnScroll mVideoTotal:" + mVideoTotal);
				// Same end-of-list test as the other tabs: the footer accounts for the one extra
				// view row, and equality with mVideoTotal stops paging.
				if (mVideoAdapter.getCount() == (view.getCount() - 1)
						&& !isLoadVideoData && mVideoAdapter.getCount()!=mVideoTotal) {
					if (canLoadVideoImage) {
						// With 6 videos loaded the next request is 7..12. Start is always size +
						// 1, so the window follows what has actually arrived, not the previous
						// window.
						mVideoStart = mVideoList.size() + 1;
						mVideoEnd = (mVideoList.size() + loadData + 1);
						Log.d("ModaLog",
								"AlbumActivity mVideoListView OnScroll mVideoStart:"
										+ mVideoStart + ",mVideoEnd:"
										+ mVideoEnd);
						isLoadVideoData = true;
						mAlbumVideoTask = new GetVideoList(AlbumActivity.this,
								mVideoStart, mVideoEnd);

						mAlbumVideoTask.execute();
					} else {

						isScrollVideo = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mPhotoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (view != viewPhotoFooter) {

				clickPhotoItem(position);
				}
			}
		});

		mPhotoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Photo paging follows the same rules, with mPhotoTotal as the limit and
			// isLoadPhotoData guarding against overlapping tasks.
			if (mPhotoAdapter.getCount() == (view.getCount() - 1)
					&& !isLoadPhotoData && mPhotoAdapter.getCount() != mPhotoTotal) {
				if (canLoadPhotoImage) {
					mPhotoStart = mPhotoList.size() + 1;
					mPhotoEnd = (mPhotoList.size() + loadData + 1);
					isLoadPhotoData = true;
					
					mAlbumPhotoTask = new GetPhotoList(AlbumActivity.this,
							mPhotoStart, mPhotoEnd);

					mAlbumPhotoTask.execute();
					
				} else {

					isScrollPhoto = true;
				}

			}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

}

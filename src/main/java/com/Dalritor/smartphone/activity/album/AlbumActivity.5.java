package com.Dalritor.smartphone.activity.album;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.pojo.Photo;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.CommonHttpClient;
import java.util.List;

/**
 * Screen with four tabs (camera video, car emergency video, car video, photo). Each tab has its
 * own ListView, and the lists and the shared dialog are static, so they are shared by every
 * instance of this activity.
 */
public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2 {
	private View viewCarEmergencyVideoFooter;
	private View viewVideoFooter;
	private ListView mCarEmergencyVideoListView;
	private ListView mCarVideoListView;
	private ListView mVideoListView;
	private ListView mPhotoListView;
	private ImageView mCarEmergencyVideoImage;
	private ImageView mCarVideoImage;
	private ImageView mVideoImage;
	private ImageView mPhotoImage;
	private TextView mCarEmergencyVideoText;
	private TextView mCarVideoText;
	private TextView mNoRecord;
	private TextView mVideoText;
	private TextView mPhotoText;
	private LinearLayout mCarEmergencyVideoLinearLayout;
	private LinearLayout mCarVideoLinearLayout;
	private LinearLayout mVideoLinearLayout;
	private LinearLayout mPhotoLinearLayout;
	private static Dialog dialog;
	private static List<Video> mCarEmergencyVideoList;
	private static List<Video> mCarVideoList;
	private static List<Video> mVideoList;
	private static List<Photo> mPhotoList;
	private int totalCarEmergencyVideo;
	private int totalCarVideo;
	private int totalVideo;
	private int totalPhoto;
	private boolean isFirst;
	private boolean isVideoChange;
	private boolean isCarVideoChange;
	private boolean isCarEmergencyVideoChange;
	private boolean isPhotoChange;
	private boolean isLodingVideo;
	private boolean isLodingCarVideo;
	private boolean isLodingCarEmergencyVideo;
	/**
	 * Set to true when a photo is opened from the item dialog. It is static, so it keeps its value
	 * after this activity is gone.
	 */
	private static boolean bclickPhotoItemflag = false;
	private int getTotalFileCnt = 0;
	
	/**
	 * Selects the camera video tab. Its header is styled as active whatever the list holds. A list
	 * is shown once it has items, the total is above zero, a change is pending, or a load is
	 * running.
	 */
	private void setVideoView() {
		Log.e("ModaLog", "AlbumActivity setVideoView mVideoList.size():"+mVideoList.size()+" totalVideo:"+totalVideo+" isVideoChange:"+isVideoChange+" isCarVideoChange:"+isCarVideoChange+" isLodingVideo:"+isLodingVideo);
		// When empty, this branch hides only the other lists. The visibility of mVideoListView and
		// mNoRecord stays as it was.
		if (mVideoList.size() <= 0 && totalVideo <= 0 && isVideoChange == false && isLodingVideo == false) {
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
		}else {
			mVideoListView.setVisibility(View.VISIBLE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			// Clears the pending change so that a later call with an empty list falls into the
			// empty branch.
			isVideoChange = false;
		}
		mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
		mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_on);
		mVideoText.setTextColor(getResources().getColor(R.color.orange_text));
		mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_on);
		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
		mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
		mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
	}
	
	/**
	 * Selects the car emergency tab, with the same show-or-empty rule as the other tabs. Only this
	 * branch turns on mNoRecord.
	 */
	private void setCarEmergencyVideoView() {
		if (mCarEmergencyVideoList.size() <= 0 && totalCarEmergencyVideo <= 0  && isCarEmergencyVideoChange == false && isLodingCarEmergencyVideo == false) {
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.VISIBLE);
		}else {
			mCarEmergencyVideoListView.setVisibility(View.VISIBLE);
			mCarVideoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			// In this branch the car video flag is the one cleared, not isCarEmergencyVideoChange.
			isCarVideoChange = false;
		}
		mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_on);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.orange_text));
		mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_on);
		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
		mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
		mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);
		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
		mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
		mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
	}
	
	/**
	 * Selects the car video tab. When empty, the other lists are hidden and mCarVideoListView and
	 * mNoRecord stay as they were.
	 */
	private void setCarVideoView() {
		Log.e("ModaLog", "AlbumActivity setCarVideoView mCarVideoList.size():"+mCarVideoList.size()+" totalCarVideo:"+totalCarVideo+" getTotalFileCnt:"+getTotalFileCnt+" isCarVideoChange:"+isCarVideoChange+" isLodingCarVideo:"+isLodingCarVideo);
		if (mCarVideoList.size() <= 0 && totalCarVideo <= 0 && isCarVideoChange == false && isLodingCarVideo == false) {
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
		}else {
			mCarVideoListView.setVisibility(View.VISIBLE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			isCarVideoChange = false;
		}
		mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_on);
		mCarVideoText.setTextColor(getResources().getColor(R.color.orange_text));
		mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_on);
		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
		mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);
		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
		mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
		mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
	}
	
	/**
	 * Selects the photo tab. isFirst keeps the list visible even while it is still empty.
	 */
	private void setPhotoView() {
		if (mPhotoList.size() <= 0 && totalPhoto <= 0 && isFirst == false && isPhotoChange == false) {
			mPhotoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.VISIBLE);
		}else {
			mPhotoListView.setVisibility(View.VISIBLE);
			mVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			isPhotoChange = false;
		}
		mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);
		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
		mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
		mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);
		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_on);
		mPhotoText.setTextColor(getResources().getColor(R.color.orange_text));
		mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_on);
	}

	/**
	 * Opens the play/save/cancel dialog for one photo. The index must be valid in mPhotoList when
	 * a button is pressed, because the list is read again at that time.
	 */
	private void clickPhotoItem(final int index) {
		// Replaces the shared static dialog, so the buttons always dismiss the one opened last.
		dialog = new Dialog(AlbumActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_download_video);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		// The dialog is 260 dp wide, converted to pixels for the current screen density.
		lp.width = (int) DataUtil.dip2px(AlbumActivity.this, 260);
		dialogWindow.setAttributes(lp);
		dialog.show();
		
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setText(getString(R.string.ID_Cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button playVideo = (Button) dialog.findViewById(R.id.play_video);
		playVideo.setText(getString(R.string.ID_Playback));
		playVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bclickPhotoItemflag = true;
				// The photo URI is relative and is joined to the server domain before the photo
				// view opens. The result of the concatenation is never null.
				String url = ApiConstant.SP_DOMAIN + mPhotoList.get(index).getUri();
				if (url != null) {
					Intent intent = new Intent();
					intent.setClass(AlbumActivity.this, PhotoActivity.class);
					intent.putExtra("AlbumContentImageUrl", url);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		Button saveVideo = (Button) dialog.findViewById(R.id.save_video);
		saveVideo.setText(getString(R.string.ID_Save2Mobile));
		saveVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				float photoSize;
				// The size may carry a KB/MB/GB/B suffix; convert it to bytes
				String s = mPhotoList.get(index).getSize();
				if (s.contains("KB") || s.contains("MB") || s.contains("GB") || s.contains("B")) {
					if (s.contains("KB")) {
						s = s.replace("KB", "");
						photoSize = Float.parseFloat(s)*1024;
					}else if(s.contains("MB")){
						s = s.replace("MB", "");
						photoSize = Float.parseFloat(s)*1024*1024;
					}else if(s.contains("GB")){
						s = s.replace("GB", "");
						photoSize = Float.parseFloat(s)*1024*1024*1024;
					}else {
						s = s.replace("B", "");
						photoSize = Float.parseFloat(s);
					}
				}else {
					photoSize = Float.parseFloat(s);
				}
				// Photos go straight to download, with no free-space comparison.
				downLoad(mPhotoList.get(index).getUri(),mPhotoList.get(index).getName(),photoSize);
			}
		});
	}
	
	/**
	 * Opens the item dialog for a camera video. Super HD videos only get a warning alert, and no
	 * dialog opens for them.
	 */
	private void clickVideoItem(final int index) {
		if(isSuperHD(mVideoList.get(index).getResolution())){
			ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_MobileMayNotSupportSuperHD), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}else {
			dialog = new Dialog(AlbumActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.item_download_video);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
			lp.width = (int) DataUtil.dip2px(AlbumActivity.this, 260);
			dialogWindow.setAttributes(lp);
			dialog.show();
			// Free space is measured once, when the dialog opens. The save button uses this
			// snapshot even if storage changes while the dialog is shown.
			final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  
			// Both factors are cast to long before multiplying. In int, 4096-byte blocks times
			// 1,000,000 blocks would be 4,096,000,000 and overflow.
			final long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();  
			// Whole megabytes, rounded down. It is used only in the log line below.
			final long megAvailable = bytesAvailable / (1024 * 1024);  
			Log.i("ModaLog","Debuglog: clickVideoItem index="+index+" VideoSize="+mVideoList.get(index).getSize());
			Log.i("ModaLog","Debuglog: Available MB : " + megAvailable + " bytesAvailable="+bytesAvailable);
			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			cancel.setText(getString(R.string.ID_Cancel));
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button playVideo = (Button) dialog.findViewById(R.id.play_video);
			playVideo.setText(getString(R.string.ID_Playback));
			playVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// v is the clicked button, so in practice the playback branch runs.
					if (v == viewVideoFooter) {
					}else {
						Intent it = new Intent();
						it.setClass(AlbumActivity.this, VideoActivity.class);
						// Unlike photos, the video URI is passed as is, without the domain prefix.
						it.putExtra("Url", mVideoList.get(index).getUri());
						startActivity(it);
					}
					dialog.dismiss();
				}
			});
			Button saveVideo = (Button) dialog.findViewById(R.id.save_video);
			saveVideo.setText(getString(R.string.ID_Save2Mobile));
			saveVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					float videoSize;
					// Same suffix parsing as for photos. The checks run in order, so "KB" is
					// matched before the bare "B".
					String s = mVideoList.get(index).getSize();
					if (s.contains("KB") || s.contains("MB") || s.contains("GB") || s.contains("B")) {
						if (s.contains("KB")) {
							s = s.replace("KB", "");
							videoSize = Float.parseFloat(s)*1024;
						}else if(s.contains("MB")){
							s = s.replace("MB", "");
							videoSize = Float.parseFloat(s)*1024*1024;
						}else if(s.contains("GB")){
							s = s.replace("GB", "");
							videoSize = Float.parseFloat(s)*1024*1024*1024;
						}else {
							s = s.replace("B", "");
							videoSize = Float.parseFloat(s);
						}
					}else {
						videoSize = Float.parseFloat(s);
					}
					// The long byte count is widened to float for this comparison. The download is
					// refused when the file is larger than the free space seen when the dialog
					// opened.
					if(bytesAvailable < videoSize){
						// The alert's button listener does nothing. The alert itself handles its
						// own closing.
						ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_NotEnoughStorage), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					}else {
						downLoad(mVideoList.get(index).getUri(),mVideoList.get(index).getName(),videoSize);
					}
				}
			});
		}
	}
	
	/**
	 * Same dialog as for camera videos, but there is no Super HD check for emergency recordings.
	 */
	private void clickCarEmergencyVideoItem(final int index) {
		dialog = new Dialog(AlbumActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_download_video);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		lp.width = (int) DataUtil.dip2px(AlbumActivity.this, 260);
		dialogWindow.setAttributes(lp);
		dialog.show();
		final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  
		// Cast to long so that large volumes cannot overflow an int product.
		final long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();  
		final long megAvailable = bytesAvailable / (1024 * 1024);  
		Log.i("ModaLog","Debuglog: clickCarEmergencyVideoItem index="+index+" VideoSize="+mCarEmergencyVideoList.get(index).getSize());
		Log.i("ModaLog","Debuglog: Available MB : " + megAvailable + " bytesAvailable="+bytesAvailable);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setText(getString(R.string.ID_Cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button playVideo = (Button) dialog.findViewById(R.id.play_video);
		playVideo.setText(getString(R.string.ID_Playback));
		playVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == viewCarEmergencyVideoFooter) {
				}else {
					Intent it = new Intent();
					it.setClass(AlbumActivity.this, VideoActivity.class);
					it.putExtra("Url", mCarEmergencyVideoList.get(index).getUri());
					startActivity(it);
				}
				dialog.dismiss();
			}
		});
		Button saveVideo = (Button) dialog.findViewById(R.id.save_video);
		saveVideo.setText(getString(R.string.ID_Save2Mobile));
		saveVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				float videoSize;
				// Size suffixes are resolved as above. For example, "2GB" becomes 2 * 1024^3 =
				// 2147483648 bytes, which still fits in a float.
				String s = mCarEmergencyVideoList.get(index).getSize();
				if (s.contains("KB") || s.contains("MB") || s.contains("GB") || s.contains("B")) {
					if (s.contains("KB")) {
						s = s.replace("KB", "");
						videoSize = Float.parseFloat(s)*1024;
					}else if(s.contains("MB")){
						s = s.replace("MB", "");
						videoSize = Float.parseFloat(s)*1024*1024;
					}else if(s.contains("GB")){
						s = s.replace("GB", "");
						videoSize = Float.parseFloat(s)*1024*1024*1024;
					}else {
						s = s.replace("B", "");
						videoSize = Float.parseFloat(s);
					}
				}else {
					videoSize = Float.parseFloat(s);
				}
				// The download only starts when the snapshot of free space is at least the parsed
				// file size.
				if(bytesAvailable < videoSize){
					ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_NotEnoughStorage), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				}else {
					downLoad(mCarEmergencyVideoList.get(index).getUri(),mCarEmergencyVideoList.get(index).getName(),videoSize);
				}
			}
		});
	}
}

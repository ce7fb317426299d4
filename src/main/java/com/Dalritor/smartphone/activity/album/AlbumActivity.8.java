package com.Dalritor.smartphone.activity.album;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.Dalritor.smartphone.Adapter.VideoAdapter;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener,
		SmartphoneHttpClient.OnDownLoadListener2 {

	/**
	 * Variable of Dialog
	 */
	private AlertDialog.Builder builder;
	private static Dialog dialog;
	private Dialog dialog_DeleteVideo;

	private PhoneMainActivity mPhoneMainActivity;
	/**
	 * Widget
	 */
	private ImageView mSelectAllFileImage, mDisSelectAllFileImage, mSaveFileImage, mDeleteFileImage, mBackImage;
	private LinearLayout mSelectAllLinearLayout, mDeSelectAllLinearLayout, mAlbumConfirmLinearLayout;
	private TextView mNoRecord;
	
	/**
	 * Variable of Video
	 */
	private ListView mVideoListView;
	private VideoAdapter mVideoAdapter;
	
	/**
	 * Paging start indexes are 1-based. The reload resets them to 1, not 0.
	 */
	private int mVideoStart = 1;
	private int mCarVideoStart = 1;
	private int getTotalFileCnt = 0;
	private View viewVideoFooter;
	/**
	 * These lists are static and are shared across instances. They are cleared in place rather
	 * than replaced, so they must be created before the first reload.
	 */
	private static List<Video> mVideoList;
	private static List<Video> mCarVideoList;
	private static int albumStatus;

	/**
	 * The path is fixed once, when the class loads, from the external storage root.
	 */
	private static final String DEBUG_SAVEFILE_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ "/DCIM"
			+ "/Jalvotro Drive/DebugLog.txt";

	private Constants.RemoteControlAction mAction;
	private BaseResponse mBaseResponse;
	private CameraService mCameraService;
	private List<Camera> mCameraList;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private SmartphoneApplication mSmartphoneApplication;
	
	/**
	 * Resets the video list state and reloads the video view.
	 */
	void mVideoLinearLayoutUIAction() {

		// Initial Start Index
		mCarVideoStart = 1;
		mVideoStart = 1;
		mNoRecord.setVisibility(View.GONE);
		mVideoListView.setVisibility(View.VISIBLE);
		
		// The lists and both start indexes are reset together. Paging then restarts from index 1
		// with empty lists, and the adapter is notified before setVideoView fills them again.
		mVideoList.clear();
		mCarVideoList.clear();
		mVideoAdapter.notifyDataSetChanged();

		// The footer is added only if absent, so repeated reloads never stack duplicate footers.
		if(mVideoListView.getFooterViewsCount() == 0) {
			mVideoListView.addFooterView(viewVideoFooter);
			Log.e("ModaLog", "AlbumActivity mVideoLinearLayout VideoListView.addFooterView!");
		}

		getTotalFileCnt = 0;

		// albumStatus is static, so the value 1 is shared by every instance of this activity.
		albumStatus = 1;
		mVideoListView.setSelection(0);
		setVideoView();
		
		Log.i("ModaLog", "AlbumActivity mVideoLinearLayoutUIAction !!! ");
	}

	/**
	 * Check if a "WxH" resolution is SuperHD (both sides above 1080)
	 */
	boolean isSuperHD(String resolution) {
		if (resolution == null)
			return false;
		int xIndex = resolution.indexOf("x");
		if (xIndex == -1)
			return false;
		String strW = resolution.substring(0, xIndex);
		String strH = resolution.substring(xIndex + 1, resolution.length());
		int W = Integer.valueOf(strW);
		int H = Integer.valueOf(strH);
		if (W > 1080 && H > 1080) {
			return true;
		}
		return false;
	}

	/**
	 * 顯示影片刪除的對話盒並執行
	 */
	public void deleteSelectFileDilog(final String fileUri) {
		String message = getString(R.string.ID_AskDeleteVideo);
		builder = new AlertDialog.Builder(this);
		builder.setMessage(message)			
			.setNegativeButton((getString(R.string.ID_OK)),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The confirm action sits on the negative button and cancel on the
						// positive button, so the button roles are swapped relative to their
						// labels.
						deleteLists(fileUri,0);
					}
				})
			.setPositiveButton(getString(R.string.ID_Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						dialog_DeleteVideo = null;
					}
				}).create();
		// setCancelable is called on the builder after create(), and show() builds a new dialog
		// from it, so it takes effect on the dialog that is shown. The result is kept so the
		// cancel button can clear it.
		builder.setCancelable(false);
		dialog_DeleteVideo = builder.show();	
	}
	
	/**
	 * Each show*Layout method sets all five button backgrounds together. Only the matching button
	 * gets its pressed drawable, so any earlier highlight is cleared.
	 */
	public void showSelectAllLayout(){
		mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on_press);
		mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel);
		mDeSelectAllLinearLayout.setVisibility(View.VISIBLE);
		mSelectAllLinearLayout.setVisibility(View.GONE);

	}

	private void showDisSelectAllLayout(){
		mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
		mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off_press);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel);
		mDeSelectAllLinearLayout.setVisibility(View.GONE);
		mSelectAllLinearLayout.setVisibility(View.VISIBLE);
	}
	private void showSaveSelectLayout(){
		mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
		mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile_press);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel);
	}
	private void showDeleteSelectLayout(){
		mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
		mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete_press);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel);
	}
	/**
	 * This one also hides the confirm bar, but it leaves the select-all and deselect-all layouts
	 * as they were.
	 */
	private void showBackAndCancelSelectLayout(){
		mAlbumConfirmLinearLayout.setVisibility(View.GONE);
		mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
		mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel_press);
	}

	/**
	 * Recreates the debug log file and writes the given text into it.
	 */
	public static void appendLog(String text) {
		// The file is deleted and recreated on every call. Even though the writer opens in append
		// mode, the file only ever holds the latest text.
		File logFile = new File(DEBUG_SAVEFILE_PATH);
		if (!logFile.exists()) {
			// Creation errors are printed and ignored. The writer below may then still create the
			// file or fail on its own.
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				logFile.delete();
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
					true));
			buf.append(text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the connected cameras one by one, then returns to the camera list.
	 */
	private void dismissAllCamerasBack2HomePage() {

		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				AlbumActivity.this, true) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// Stays null when mCameraList is empty on entry. doOnSuccess treats a null result
				// as "nothing left" and goes straight to the logout and navigation path.
				BaseResponse response = null;
				Log.e("ModaLog",
						"dismissAllCamerasBack2HomePage >>mCameraList.size()="
								+ mCameraList.size());
				// Cameras are dismissed from the end of the list, one per task run. While two or
				// more remain, the last one gets DIRECT_RESTART; only the final remaining camera
				// gets LOGOUT. With three cameras the order is: index 2 restart, index 1 restart,
				// index 0 logout.
				if (mCameraList.size() >= 2) {
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;
					String ip = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getPort();
					String session = mSmartphoneApplication
							.getSessionKey4in1(mCameraList.size() - 1);
					// The entry is removed before the network call. A failed dismiss therefore
					// still shrinks the list, so the chain in handleException and doOnSuccess
					// always ends after at most size() runs.
					mCameraList.remove(mCameraList.size() - 1);

					mBaseResponse = mCameraService.dismissCamera4in1(ip, port,
							session, mAction);
					response = mBaseResponse;
				} else if (mCameraList.size() > 0) {
					mAction = Constants.RemoteControlAction.LOGOUT;
					String ip = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getPort();
					String session = mSmartphoneApplication
							.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port,
							session, mAction);
					response = mBaseResponse;
				}

				return response;
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog",
						"dismissAllCamerasBack2HomePage handleException ex="
								+ ex);

				// mAction holds whatever the last doInBackground set (DIRECT_RESTART or LOGOUT),
				// so it decides how the failure is handled. Any failure on a known action moves on
				// to the next camera instead of stopping the chain. Returning false afterwards
				// keeps the default error handling from also running.
				if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) {
					Log.e("ModaLog",
							"dismissAllCamerasBack2HomePage handleException OFF_4IN1");
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						// FIRSTRUN set to true in "SETTING_INFO" is written on every path that
						// leaves for the camera list.
						settings.edit().putBoolean("FIRSTRUN",
								true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();

						// The access-point exit runs only in "DIRECT" mode, and before navigation,
						// while this activity is still alive.
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}

						Intent in = new Intent();
						in.setClass(AlbumActivity.this,
								CameraCloudNScanListActivity.class);
						// CLEAR_TOP makes the camera list the top of the stack again. Both this
						// activity and the PhoneMainActivity held by the application are then
						// finished explicitly, so neither stays behind it.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);

						finish();
						mPhoneMainActivity = mSmartphoneApplication
								.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}
				} else if (mAction
						.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
					Log.e("ModaLog",
							"dismissAllCamerasBack2HomePage handleException DIRECT_RESTART");
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN",
								true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();

						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent in = new Intent();
						in.setClass(AlbumActivity.this,
								CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);

						finish();
						mPhoneMainActivity = mSmartphoneApplication
								.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}
				} else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					Log.e("ModaLog",
							"dismissAllCamerasBack2HomePage handleException LOGOUT");
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN",
								true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();

						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Log.e("ModaLog",
								"dismissAllCamerasBack2HomePage handleException LOGOUT PreviewQuadviewActivity finish!!");
						Intent in = new Intent();
						in.setClass(AlbumActivity.this,
								CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
						mPhoneMainActivity = mSmartphoneApplication
								.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}
				} else {
					return super.handleException(ex);
				}

				return false;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog",
						"dismissAllCamerasBack2HomePage doOnSuccess result="
								+ result);

				if (result == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", 0);
					settings.edit().putBoolean("FIRSTRUN", true)
							.commit();
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();

					if (mSmartphoneApplication.getCurrentMode().equals(
							"DIRECT")) {
						CameraCloudNScanListActivity.exitConnectOrigAP();
					}
					Intent in = new Intent();
					in.setClass(AlbumActivity.this,
							CameraCloudNScanListActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					finish();
					mPhoneMainActivity = mSmartphoneApplication
							.getPhoneMainActivity();
					mPhoneMainActivity.finish();
				} else {
					// A non-"OK" status falls through with no action. The remaining cameras stay
					// undismissed and the screen does not change. An action other than
					// DIRECT_RESTART or LOGOUT is also ignored here.
					if (result.getResultStatus().equals("OK")) {

						if (mAction
								.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
							Log.e("ModaLog",
									"dismissAllCamerasBack2HomePage doOnSuccess DIRECT_RESTART");
							// Each step starts a new task, which replaces mDismissCamera, so only
							// the latest step is referenced.
							if (mCameraList.size() > 0) {
								dismissAllCamerasBack2HomePage();
							} else {
								mSmartphoneApplication.logout();
								mCameraService.resetHttpCount();
								SharedPreferences settings = getSharedPreferences(
										"SETTING_INFO", 0);
								settings.edit()
										.putBoolean("FIRSTRUN",
												true).commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();

								if (mSmartphoneApplication.getCurrentMode()
										.equals("DIRECT")) {
									CameraCloudNScanListActivity
											.exitConnectOrigAP();
								}
								Intent in = new Intent();
								in.setClass(AlbumActivity.this,
										CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);

								finish();
								mPhoneMainActivity = mSmartphoneApplication
										.getPhoneMainActivity();
								mPhoneMainActivity.finish();
							}
						} else if (mAction
								.equals(Constants.RemoteControlAction.LOGOUT)) {
							Log.e("ModaLog",
									"dismissAllCamerasBack2HomePage doOnSuccess LOGOUT");
							if (mCameraList.size() > 0) {
								dismissAllCamerasBack2HomePage();
							} else {
								mSmartphoneApplication.logout();
								mCameraService.resetHttpCount();
								SharedPreferences settings = getSharedPreferences(
										"SETTING_INFO", 0);
								settings.edit()
										.putBoolean("FIRSTRUN",
												true).commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();

								if (mSmartphoneApplication.getCurrentMode()
										.equals("DIRECT")) {
									CameraCloudNScanListActivity
											.exitConnectOrigAP();
								}
								Intent in = new Intent();
								in.setClass(AlbumActivity.this,
										CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);

								finish();
								mPhoneMainActivity = mSmartphoneApplication
										.getPhoneMainActivity();
								mPhoneMainActivity.finish();
							}

						}
					}
				}
			}
		};

		mDismissCamera.execute();
	}
	/**
	 * The drawables and visibility are the same as in showDisSelectAllLayout, but this method is
	 * public.
	 */
	public void showStateIsNotSelectAllLayout(){
		mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
		mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off_press);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel);
		mDeSelectAllLinearLayout.setVisibility(View.GONE);
		mSelectAllLinearLayout.setVisibility(View.VISIBLE);
	}
}

/*
 * Builds one video row for an album list: a thumbnail, a play icon, name, size, time, revolution
 * and record-time text, a delete icon and two check controls. The layout is chosen by the default
 * locale language, with "ar" getting its own layout, and all child views are cached right after
 * inflation in setUpView. Text setters write straight into the cached views. The ImageView and
 * check-control getters let the owner attach listeners or change state, and their setters replace
 * only the cached reference.
 */
package com.Dalritor.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Dalritor.smartphone.R;
import com.Jalvotro.smartphone.util.Log;

import java.util.Locale;

public class ItemAlbumVideo extends LinearLayout {

	private ImageView	mVideoImage;

	private ImageView	mVideoPlayImage;

	private TextView	mVideoName, mVideoSize, mVideoTime, mVideoRevolution, mVideoRecordTime_HourMinSec;

	private ImageView	mVideoDelete;

	private ToggleButton	mVideoCheck;

	private CheckedTextView	mVideoCheckNew;

	public ItemAlbumVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpView();
	}

	public ItemAlbumVideo(Context context) {
		super(context);
		setUpView();
		// Logs the language that setUpView has just used to pick the layout; the XML constructor
		// does not log it.
		Log.i("ItemAlbumVideo", "Locale.getDefault().getLanguage()，" + Locale.getDefault().getLanguage());
	}

	public void setUpView() {
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
		String local = Locale.getDefault().getLanguage();
		// The language is read once per row, at inflation, so rows created before a locale change
		// keep the layout they were built with.
		if (local.equals("ar")) {
			li.inflate(R.layout.item_arab_album_video_listitem, this);
		} else {
			li.inflate(R.layout.item_album_video_listitem, this);
		}
		mVideoImage = (ImageView) findViewById(R.id.ItemRowAlbum_Video_Image);
		mVideoPlayImage = (ImageView) findViewById(R.id.ItemRowAlbum_Video_PlayImage);
		mVideoName = (TextView) findViewById(R.id.ItemRowAlbum_Video_Name);
		mVideoSize = (TextView) findViewById(R.id.ItemRowAlbum_Video_Size);
		mVideoTime = (TextView) findViewById(R.id.ItemRowAlbum_Video_Time);
		mVideoRevolution = (TextView) findViewById(R.id.ItemRowAlbum_Video_Revolution);
		mVideoRecordTime_HourMinSec = (TextView) findViewById(R.id.ItemRowAlbum_Video_RecordTime_HourMinSec);
		mVideoDelete = (ImageView) findViewById(R.id.ItemRowAlbum_Video_Delete);
		mVideoCheck = (ToggleButton) findViewById(R.id.ItemRowAlbum_Video_Check);
		// The ToggleButton and the CheckedTextView come from two separate ids, and each has its
		// own getter, so a caller can drive either one.
		mVideoCheckNew = (CheckedTextView) findViewById(R.id.ItemRowAlbum_Video_Check1);
	}

	public void setVideoImage(int id) {
		// Unlike the photo row, the thumbnail is set as image content from a resource id, not as a
		// background drawable.
		mVideoImage.setImageResource(id);
	}

	public void setVideoName(String value) {
		mVideoName.setText(value);
	}

	public void setVideoSize(String value) {
		mVideoSize.setText(value);
	}

	public void setVideoTime(String value) {
		mVideoTime.setText(value);
	}

	public void setVideoDelete(int id) {
		mVideoDelete.setImageResource(id);
	}

	public ImageView getVideoImage() {
		return mVideoImage;
	}

	/**
	 * Swaps the cached reference only; setVideoImage(int) then targets the given view while the
	 * inflated one stays in the row.
	 */
	public void setVideoImage(ImageView mVideoImage) {
		this.mVideoImage = mVideoImage;
	}

	public ImageView getVideoDelete() {
		return mVideoDelete;
	}

	public void setVideoDelete(ImageView mVideoDelete) {
		this.mVideoDelete = mVideoDelete;
	}

	public CheckedTextView getVideoCheckNew() {
		return mVideoCheckNew;
	}

	public void setVideoCheckNew(CheckedTextView mVideoCheckNew) {
		this.mVideoCheckNew = mVideoCheckNew;
	}

	public ToggleButton getVideoCheck() {
		return mVideoCheck;
	}

	public void setVideoCheck(ToggleButton mVideoCheck) {
		this.mVideoCheck = mVideoCheck;
	}

	public ImageView getVideoPlayImage() {
		return mVideoPlayImage;
	}

	public void setVideoPlayImage(ImageView mVideoPlayImage) {
		this.mVideoPlayImage = mVideoPlayImage;
	}
	
	/**
	 * This and setVideoRecordTimeHourMinSec have no matching getters, so the owner can only write
	 * these two text fields.
	 */
	public void setVideoRevolution(String value){
		mVideoRevolution.setText(value);
	}
	
	public void setVideoRecordTimeHourMinSec(String time){
		mVideoRecordTime_HourMinSec.setText(time);
	}

}

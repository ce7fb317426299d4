/*
 * Builds one photo row for an album list by inflating a row layout into itself and caching the
 * image, name, size, time and delete views found in it. The Arabic-specific layout is used when
 * the default locale language is "ar", and the standard one otherwise. Both constructors call
 * setUpView, so the cached views exist before any setter runs. The setters taking strings, a
 * drawable or a resource id write into those cached views, while the ImageView setters only swap
 * the cached references.
 */
package com.Dalritor.smartphone.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalritor.smartphone.R;

import java.util.Locale;

public class ItemAlbumPhoto extends LinearLayout {

	private ImageView	mPhotoImage;

	private TextView	mPhotoName, mPhotoSize, mPhotoTime;

	private ImageView	mPhotoDelete;

	public ItemAlbumPhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpView();
	}

	public ItemAlbumPhoto(Context context) {
		super(context);
		setUpView();
	}

	public void setUpView() {
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
		String local = Locale.getDefault().getLanguage();
		// The language is read once, at inflation, so a row built before a locale change keeps its
		// old layout until a new row is created.
		if (local.equals("ar")) {
			li.inflate(R.layout.item_arab_album_photo_listitem, this);
		} else {
			li.inflate(R.layout.item_album_photo_listitem, this);
		}

		mPhotoImage = (ImageView) findViewById(R.id.ItemRowAlbum_Photo_Image);
		mPhotoName = (TextView) findViewById(R.id.ItemRowAlbum_Photo_Name);
		mPhotoSize = (TextView) findViewById(R.id.ItemRowAlbum_Photo_Size);
		mPhotoTime = (TextView) findViewById(R.id.ItemRowAlbum_Photo_Time);
		mPhotoDelete = (ImageView) findViewById(R.id.ItemRowAlbum_Photo_Delete);
	}

	public void setPhotoImage(Drawable id) {
		// The drawable becomes the view's background rather than its image content, so any image
		// resource set in the layout still draws on top of it.
		mPhotoImage.setBackgroundDrawable(id);
	}

	public void setPhotoName(String value) {
		mPhotoName.setText(value);
	}

	public void setPhotoSize(String value) {
		mPhotoSize.setText(value);
	}

	public void setPhotoTime(String value) {
		mPhotoTime.setText(value);
	}

	public void setPhotoDelete(int id) {
		mPhotoDelete.setImageResource(id);
	}

	public ImageView getPhotoImage() {
		return mPhotoImage;
	}

	/**
	 * Only the field changes; the inflated view stays in the row, and later
	 * setPhotoImage(Drawable) calls draw into the given view instead.
	 */
	public void setPhotoImage(ImageView mPhotoImage) {
		this.mPhotoImage = mPhotoImage;
	}

	public ImageView getPhotoDelete() {
		return mPhotoDelete;
	}

	/**
	 * Replaces the reference only; setPhotoDelete(int) then sets the icon on this given view
	 * rather than the inflated one.
	 */
	public void setPhotoDelete(ImageView mPhotoDelete) {
		this.mPhotoDelete = mPhotoDelete;
	}
}

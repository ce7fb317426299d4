/*
 * A list row for cameras that inflates item_row_cloudcameralist into itself and exposes its
 * border, type image, name and state text, and an edit button. The constructors fill the child
 * fields through setupView before any setter runs. The border switches between two fixed hex
 * colors depending on login or logout status.
 */
package com.Dalritor.smartphone.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalritor.smartphone.R;

import java.util.Locale;

public class ItemRowCloudCameraList extends LinearLayout {

	private LinearLayout	mBorderLayout;
	private ImageView 		mTypeImage;
	private TextView 		mName;
	private TextView 		mState;
	private Button			mEditBtn;

	public ItemRowCloudCameraList(Context context) {
		super(context);
		setupView();
	}

	public ItemRowCloudCameraList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	public void setupView()
	{
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String lang=Locale.getDefault().getLanguage();
		// With this row as root the inflated views become its children, so findViewById on the row
		// finds them.
		inflater.inflate(R.layout.item_row_cloudcameralist, this);

		mBorderLayout = (LinearLayout)findViewById(R.id.ItemRowCloudCamera_Border);
		mTypeImage = (ImageView)findViewById(R.id.ItemRowCloudCamera_TypeImage);
		mName = (TextView)findViewById(R.id.ItemRowCloudCamera_Name);
		mState = (TextView)findViewById(R.id.ItemRowCloudCamera_State);
		mEditBtn = (Button)findViewById(R.id.ItemRowCloudCamera_Edit);

	}

	/**
	 * Leaving this empty means the row never enters the pressed state, so touching the row does
	 * not change its own or its children's pressed appearance.
	 */
	@Override
	public void setPressed(boolean pressed) {
		//Do nothing here.
	}

	public void initLoginStatusView()
	{
		// Same two border colors as the access point row, chosen by which status method is called.
		mBorderLayout.setBackgroundColor(Color.parseColor("#FBB138"));		
	}

	public void initLogoutStatusView()
	{
		mBorderLayout.setBackgroundColor(Color.parseColor("#29AAe1"));		
	}

	public void setTypeImage(int res)
	{
		mTypeImage.setImageResource(res);
	}

	public void setName(String str)
	{
		mName.setText(str);
	}

	public void setNameColor(int color)
	{
		mName.setTextColor(color);
	}

	public void setState(String str)
	{
		mState.setText(str);
	}

	public void setStateColor(int color)
	{
		mState.setTextColor(color);
	}

	public LinearLayout getBorderLayout() {
		return mBorderLayout;
	}

	public void setBorderLayout(LinearLayout mBorderLayout) {
		this.mBorderLayout = mBorderLayout;
	}

	public Button getEditButton() {
		// Hands out the button so code outside this class can attach behavior to it.
		return mEditBtn;
	}

	public void setEditButton(Button edit) {
		this.mEditBtn = edit;
	}

}

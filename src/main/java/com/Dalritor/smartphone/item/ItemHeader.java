/*
 * Provides a title bar with left and right buttons and a background layout, inflated from
 * item_header. When the bar is built from XML, the title comes from the ItemHead styleable and is
 * applied during setInitView; otherwise the title starts empty. setLeft_btn and setRight_btn set a
 * button's text and make it visible, and getters hand out the buttons and background so the owner
 * can configure them.
 */
package com.Dalritor.smartphone.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalritor.smartphone.R;

public class ItemHeader extends LinearLayout {

	private TextView mTitle;

	private String title;

	private LinearLayout bkg;

	private Button left_btn, right_btn;

	public ItemHeader(Context context) {
		super(context);
		setInitView();
	}

	public ItemHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typearray = context.obtainStyledAttributes(attrs, R.styleable.ItemHead);
		// Index 0 is the first attribute in the ItemHead styleable, and getString yields null when
		// it is absent. The title has to be read before setInitView, which is where it is applied.
		title = typearray.getString(0);
		setInitView();
	}

	public void setInitView() {
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
		View view = li.inflate(R.layout.item_header, this);

		left_btn = (Button) view.findViewById(R.id.ItemHeader_Left_Btn);
		mTitle = (TextView) view.findViewById(R.id.ItemHeader_Title);
		right_btn = (Button) view.findViewById(R.id.ItemHeader_Right_Btn);
		bkg = (LinearLayout) view.findViewById(R.id.ItemHeader_bkg);

		// Null and empty titles both end up as empty text; for example, the one-argument
		// constructor never sets title, so it stays null.
		if (title != null && !title.equals("")) {
			mTitle.setText(title);
		} else {
			mTitle.setText("");
		}
	}

	public void setHeaderTitle(String title) {
		mTitle.setText(title);
	}
	
	public void setHeaderTitleTextColor(int colors) {
		mTitle.setTextColor(colors);
	}

	public TextView getTitle() {
		return mTitle;
	}

	/**
	 * Replaces the reference only; setHeaderTitle and setHeaderTitleTextColor then act on the
	 * given TextView, not the inflated one.
	 */
	public void setTitle(TextView mTitle) {
		this.mTitle = mTitle;
	}

	public void setLeft_btn(String text) {
		left_btn.setText(text);
		// Makes the button visible after setting its text, so the layout may keep it hidden until
		// this is called.
		left_btn.setVisibility(View.VISIBLE);
	}

	public void setRight_btn(String text) {
		right_btn.setText(text);
		right_btn.setVisibility(View.VISIBLE);
	}

	public Button getLeft_btn() {
		return left_btn;
	}

	public Button getRight_btn() {
		return right_btn;
	}

	public LinearLayout getBkg() {
		return bkg;
	}

}

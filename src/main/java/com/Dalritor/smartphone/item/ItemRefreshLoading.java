/*
 * Loading indicator row that inflates item_refresh_loading into itself from either constructor,
 * keeping the context and the inflated result in private fields.
 */
package com.Dalritor.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.Dalritor.smartphone.R;

public class ItemRefreshLoading extends LinearLayout {
	@SuppressWarnings("unused")
	private static final String TAG = "ItemRefreshLoading";

	private View view;
	private Context mContext;

	public ItemRefreshLoading(Context context) {
		super(context);
		this.mContext = context;
		setUpViews();
	}

	public ItemRefreshLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setUpViews();
	}

	private void setUpViews() {
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
		// With a non-null root and no attach flag, inflate attaches the layout to this view and
		// returns this view itself, not the layout's own root.
		view = li.inflate(R.layout.item_refresh_loading, this);
	}
}

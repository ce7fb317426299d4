/*
 * Holds at most one shown view at a time, stretched to fill the container in both directions.
 */
package com.Dalritor.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ItemContainer extends LinearLayout {

	public static final String TAG = "ItemContainer";

	public ItemContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With no child, the view is added; with exactly one, it replaces that child unless it is the
	 * same view, so showing the current view again does nothing.
	 */
	public synchronized void showView(View view) {
		int count = getChildCount();
		// With two or more children, neither branch matches and the call leaves the container
		// unchanged.
		if (count == 0) {
			addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
		} else if (count == 1) {
			if (getChildAt(0) != view) {
				removeAllViews();
				addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
			}
		}
	}

}

/*
 * A tab button whose icon and title come from XML attributes and whose look switches among
 * selected, unselected and disabled states. The attribute constructor reads three icon resource
 * ids and a title, inflates item_tab as a child, sets the title and starts in the unselected
 * state. select, unSelect and disable each pair one stored icon with a tab background drawable.
 * The setImage_ methods only store new ids, which take effect on the next state call.
 */
package com.Dalritor.smartphone.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalritor.smartphone.R;
import com.Jalvotro.smartphone.util.Log;

public class ItemTab extends LinearLayout
{
	private TextView titleView;
	private ImageView iconView;

	private int offImageResoureId;
	private int selectedImageResourceId;
	private int disabledImageResourceId;
	private String title;

	/**
	 * Only the AttributeSet constructor builds the child views; a tab made here has no icon or
	 * title view, and calling select, unSelect or disable throws NullPointerException.
	 */
	public ItemTab(Context context)
	{
		super(context);
	}

	public ItemTab(Context context, AttributeSet set)
	{
		super(context, set);

		// Attributes are read by position, so their order in R.styleable.ItemTab must be off icon,
		// selected icon, disabled icon, title; any missing id defaults to 0.
		final TypedArray helpTypedArray = context.obtainStyledAttributes(set, R.styleable.ItemTab);

		offImageResoureId = helpTypedArray.getResourceId(0, 0);
		selectedImageResourceId = helpTypedArray.getResourceId(1, 0);
		disabledImageResourceId = helpTypedArray.getResourceId(2, 0);

		title = helpTypedArray.getString(3);
		
		// init runs after the fields are read, because it uses title and the off icon id.
		init();

		
	}
	
	private void init()
	{
		setUpViews();
		titleView.setText(title);
		// Every tab starts in the unselected state, with the off icon and the off background.
		unSelect();
	}

	private void setUpViews()
	{
		Log.i("ModaLog", "TabDebuglog: ==ItemTab setUpView==");
		final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so it is added below with explicit MATCH_PARENT params in
		// both directions.
		final View view = layoutInflater.inflate(R.layout.item_tab, null);

		iconView = (ImageView) view.findViewById(R.id.ItemTab_iconView);
		titleView = (TextView) view.findViewById(R.id.ItemTab_titleView);

		this.setGravity(Gravity.CENTER_HORIZONTAL);

		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void select()
	{
		iconView.setImageResource(selectedImageResourceId);
		
		this.setBackgroundResource(R.drawable.tab_selector_on);
	}

	public void unSelect()
	{
		iconView.setImageResource(offImageResoureId);
		this.setBackgroundResource(R.drawable.tab_selector_off);
	}

	public void disable()
	{
		// Uses the same off background as unSelect; only the icon shows that the tab is disabled.
		iconView.setImageResource(disabledImageResourceId);
		this.setBackgroundResource(R.drawable.tab_selector_off);
	}

	public void setImage_select(int tmp_selectedImageResourceId)
	{
		// Stores the id only; the shown icon changes when select is next called.
		this.selectedImageResourceId = tmp_selectedImageResourceId;

	}

	public void setImage_unSelect(int tmp_offImageResoureId)
	{
		this.offImageResoureId = tmp_offImageResoureId;
	}

	public void setImage_disable(int tmp_disabledImageResourceId)
	{
		this.disabledImageResourceId = tmp_disabledImageResourceId;
	}
}

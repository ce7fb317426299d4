package com.Dalritor.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button that also reports when the finger leaves it (touch up or cancel), so a long press that
 * repeats an action can be stopped.
 */
public class ItemButton extends Button
{
	private OnRealseListener realseListener;

	public ItemButton(Context context)
	{
		super(context);
	}

	public ItemButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ItemButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setRealseListener(OnRealseListener listener)
	{
		this.realseListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && realseListener != null)
		{
			realseListener.onRealseListener();
		}
		return super.onTouchEvent(event);
	}

	public interface OnRealseListener
	{
		void onRealseListener();
	}
}

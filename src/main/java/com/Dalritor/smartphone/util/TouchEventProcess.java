/*
 * Turns touch events on a view into a pan-and-zoom state: a scale rate from 1 to MAX_ZOOM and a
 * center point in view pixels, which callers read back with getScaleRate and getNewCenterPoint.
 * Each process call first remaps the center if the view size changed, then handles the event by
 * type. A one-finger down starts a tap, or toggles between 1x and 2x zoom if it is a double tap. A
 * one-finger move pans, a two-finger move pinch-zooms, and an up commits the pinch result as the
 * next pinch baseline. After each change the center is clamped so a window of view size divided by
 * scaleRate around it stays inside the view.
 */
package com.Dalritor.smartphone.util;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.Jalvotro.smartphone.util.Log;

public class TouchEventProcess {
	
	/**
	 * Milliseconds, since it is passed to Thread.sleep; a second single-finger down within this
	 * time counts as a double tap.
	 */
	private final int DOUBLE_CLICK_TIME = 300;
	private final int DOUBLE_CLICK_SCALE_RATE=2;
	/**
	 * Upper bound for a pinch zoom; a double tap sets DOUBLE_CLICK_SCALE_RATE directly instead.
	 */
	private final int MAX_ZOOM=2;
	private float rotateScaleX = 1f, rotateScaleY =  1f;
	private int viewWidth=-1;
	private int viewHeight=-1;
	/**
	 * The rotation value from the last size change, which changeByRotate needs to tell which way
	 * the view turned.
	 */
	private int _rotate=0;    // record previous rotation

	private float tmpX, tmpY;
	
	/**
	 * Shared with callers through getNewCenterPoint, which returns this same object, so later
	 * process calls change what they hold; -1 marks it as not yet placed.
	 */
	private PointF newCenterPoint = new PointF();
	/**
	 * In a pinch, the content point that stays under the midpoint of the two fingers; in a double
	 * tap, the tapped point.
	 */
	private PointF zoomPoint = new PointF();
	private float oldLineDistance;
	private float distanceX, distanceY;
	
	private float oldScaleRate = 1.0f;
	private float scaleRate = 1.0f;
	/**
	 * True until the first two-finger move of a gesture, which records the baseline distance and
	 * anchor; ACTION_UP sets it back.
	 */
	private boolean isScaleFirst = true;
	/**
	 * Cleared by a pinch so that a single-finger move left over after a pinch does not pan until
	 * the next down.
	 */
	private boolean tapFlag = false;
	/**
	 * Set false by the first down and back to true by a timer thread or by a second down.
	 */
	private boolean waitDouble = true;
	private boolean  isZoomIn = true;
	
	
	public TouchEventProcess() {
		newCenterPoint.x = -1;
		newCenterPoint.y = -1;
	}

	public void process(final View view, MotionEvent event,int rotate) {
		
		changeByRotate(view,rotate);			
		Log.d("dh","mCamerSurfaceView tapFlag:"+tapFlag);
		// Deferred to the first event because the view size may still be zero in the constructor.
		if(newCenterPoint.x==-1)
		{
			newCenterPoint.x = view.getWidth()/2;
			newCenterPoint.y = view.getHeight()/2;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN&&event.getPointerCount()==1) {
			Log.d("dh","mCamerSurfaceView Down!PointerCount:"+event.getPointerCount());
			tmpX = event.getX();
			tmpY = event.getY();
			tapFlag = true;
			if(waitDouble)
			{
				waitDouble=false;
				// The thread reopens the window for a fresh first tap once DOUBLE_CLICK_TIME has
				// passed.
				Thread thread=new Thread(){
        			@Override
        			public void run()
        			{
        				try {
							sleep(DOUBLE_CLICK_TIME);
							if(!waitDouble)
		    				{
		    					waitDouble=true;
		    				}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	    				
        			}
				};
				thread.start();
				
			}
			else // double click
			{
				waitDouble = true;
				Log.d("dh","mCamerSurfaceView DoubleClick");
				zoomPoint.x = event.getX();
				zoomPoint.y = event.getY();
				float viewCenterX = view.getWidth()/2;
				float viewCenterY = view.getHeight()/2;
				// Worked example, view 1000x600, double tap at (800,300) to zoom in: distanceX =
				// 300 and the center x = 800 - 300/2 = 650, inside the clamp range [250,750]; y
				// stays 300, inside [150,450].
				distanceX = zoomPoint.x - viewCenterX;
				distanceY = zoomPoint.y - viewCenterY;
				if(isZoomIn)
				{
					scaleRate = DOUBLE_CLICK_SCALE_RATE;
					Log.d("dh","mCamerSurfaceView DoubleClick isZoom in");
					isZoomIn = false;
					newCenterPoint.x = zoomPoint.x - distanceX / scaleRate;
					newCenterPoint.y = zoomPoint.y - distanceY / scaleRate;
				}else
				{
					Log.d("dh","mCamerSurfaceView DoubleClick Zoom out");
					isZoomIn = true;
					scaleRate = 1.0f;
					newCenterPoint.x = zoomPoint.x - distanceX / scaleRate;
					newCenterPoint.y = zoomPoint.y - distanceY / scaleRate;
				}
				// MUST check whether the newCenterPoint is valid
				if (newCenterPoint.x < view.getWidth() / 2 / scaleRate) {
					newCenterPoint.x = view.getWidth() / 2 / scaleRate;
				}
				if (newCenterPoint.x > view.getWidth()
						- view.getWidth() / 2 / scaleRate) {
					newCenterPoint.x = view.getWidth() - view.getWidth() / 2
							/ scaleRate;
				}
				if (newCenterPoint.y < view.getHeight() / 2
						/ scaleRate) {
					newCenterPoint.y = view.getHeight() / 2
							/ scaleRate;
				}
				if (newCenterPoint.y > view.getHeight()
						- view.getHeight() / 2 / scaleRate) {
					newCenterPoint.y = view.getHeight() - view.getHeight() / 2
							/ scaleRate;
				}
			}
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE&&event.getPointerCount()==1) { // one finger Move		

			Log.d("dh","mCamerSurfaceView Move!PointerCount:"+event.getPointerCount());
			
			if(tapFlag)
			{
				Log.d("dh","mCamerSurfaceView ACTION_MOVE!");
				// Finger movement is divided by the scale, so a 100 px drag at 2x shifts the
				// center 50 px the opposite way.
				newCenterPoint.x -= (event.getX() - tmpX) / scaleRate;
				newCenterPoint.y -= (event.getY() - tmpY) / scaleRate;

				// must check if the newCenterPoint.x is still valid
				if (newCenterPoint.x < view.getWidth() / 2 / scaleRate) {
					newCenterPoint.x = view.getWidth() / 2 / scaleRate;
				}
				if (newCenterPoint.x > view.getWidth()
						- view.getWidth() / 2 / scaleRate) {
					newCenterPoint.x = view.getWidth() - view.getWidth() / 2
							/ scaleRate;
				}
				if (newCenterPoint.y < view.getHeight() / 2
						/ scaleRate) {
					newCenterPoint.y = view.getHeight() / 2
							/ scaleRate;
				}
				if (newCenterPoint.y > view.getHeight()
						- view.getHeight() / 2 / scaleRate) {
					newCenterPoint.y = view.getHeight() - view.getHeight() / 2
							/ scaleRate;
				}
			
				Log.d("dh","mCamerSurfaceView ACTION_MOVE 1 point newCenterPoint.x:"+newCenterPoint.x+",newCenterPoint.y:"+newCenterPoint.y);
				
 				// Storing the position makes each move apply only the change since the previous
 				// event.
 				tmpX = event.getX();
				tmpY = event.getY();
			}
		
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& event.getPointerCount() == 2) {// two finger Move
			Log.d("dh","mCamerSurfaceView Zoom!PointerCount:"+event.getPointerCount());
			tapFlag=false;
			if (isScaleFirst) {
				// Baseline finger distance; later moves scale against this ratio.
				oldLineDistance = (float) Math.sqrt(Math.pow(
						(event.getX(1) - event.getX(0)), 2)
						+ Math.pow((event.getY(1) - event.getY(0)), 2));

				// The larger coordinate minus half the gap gives the midpoint of the two fingers.
				float diffX = Math.abs(event.getX(0) - event.getX(1)) / 2;
				float diffY = Math.abs(event.getY(0) - event.getY(1)) / 2;

				if (event.getX(0) > event.getX(1)) {
					zoomPoint.x = event.getX(0) - diffX;
				} else {
					zoomPoint.x = event.getX(1) - diffX;
				}

				if (event.getY(0) > event.getY(1)) {
					zoomPoint.y = event.getY(0) - diffY;
				} else {
					zoomPoint.y = event.getY(1) - diffY;
				}

				float viewCenterX = view.getWidth() / 2;
				float viewCenterY = view.getHeight() / 2;
				
				distanceX = zoomPoint.x - viewCenterX;
				distanceY = zoomPoint.y - viewCenterY;

				isScaleFirst = false;
				
				// Converts the midpoint from screen offset to content coordinates under the
				// current zoom.
				zoomPoint.x = newCenterPoint.x + distanceX / scaleRate;
				zoomPoint.y = newCenterPoint.y + distanceY / scaleRate;
				
				Log.d("dh","mCamerSurfaceView zoomPoint.x:"+zoomPoint.x+",zoomPoint.y:"+zoomPoint.y);
				
			} else {
				float newLineDistance = (float) Math.sqrt(Math.pow(
						(event.getX(1) - event.getX(0)), 2)
						+ Math.pow((event.getY(1) - event.getY(0)), 2));

				// Example: oldScaleRate 1 with fingers 200 px apart that spread to 300 px gives
				// 1.5.
				scaleRate = oldScaleRate * newLineDistance / oldLineDistance;

				// At rate 1 the center returns to the view middle. At rate 2 the center and anchor
				// are left as they were.
				if (scaleRate < 1) {
					newCenterPoint.x = view.getWidth() / 2;
					newCenterPoint.y = view.getHeight() / 2;
					scaleRate = 1.0f;						
				}else if(scaleRate>MAX_ZOOM){
					// When the rate is capped the center is left where the previous move put it.
					scaleRate = MAX_ZOOM;
				}else {
					
					Log.d("dh","mCamerSurfaceView scale rate:"+scaleRate);
					
					// Places the center so that the anchor content point stays under the fingers
					// at the new scale.
					newCenterPoint.x = zoomPoint.x - distanceX / scaleRate;
					newCenterPoint.y = zoomPoint.y - distanceY / scaleRate;

					// must check if the newCenterPoint.x is still valid
					if (newCenterPoint.x < view.getWidth() / 2 / scaleRate) {
						// These casts drop the fraction, unlike the pan and double-tap clamps.
						newCenterPoint.x = (int) (view.getWidth() / 2 / scaleRate);
					}
					if (newCenterPoint.x > view.getWidth()
							- view.getWidth() / 2 / scaleRate) {
						newCenterPoint.x = (int) (view.getWidth() - view.getWidth()
								/ 2 / scaleRate);
					}
					if (newCenterPoint.y < view.getHeight() / 2
							/ scaleRate) {
						newCenterPoint.y = (int) (view.getHeight() / 2 / scaleRate);
					}
					if (newCenterPoint.y > view.getHeight()
							- view.getHeight() / 2 / scaleRate) {
						newCenterPoint.y = (int) (view.getHeight() - view.getHeight()
								/ 2 / scaleRate);
					}
					// The anchor is recomputed from the current finger midpoint for the next move.
					float diffX = Math.abs(event.getX(0) - event.getX(1)) / 2;
					float diffY = Math.abs(event.getY(0) - event.getY(1)) / 2;
					if (event.getX(0) > event.getX(1)) {
						zoomPoint.x = event.getX(0) - diffX;
					} else {
						zoomPoint.x = event.getX(1) - diffX;
					}
					if (event.getY(0) > event.getY(1)) {
						zoomPoint.y = event.getY(0) - diffY;
					} else {
						zoomPoint.y = event.getY(1) - diffY;
					}

					float viewCenterX = view.getWidth() / 2;
					float viewCenterY = view.getHeight() / 2;
					
					distanceX = zoomPoint.x - viewCenterX;
					distanceY = zoomPoint.y - viewCenterY;
					
					zoomPoint.x = newCenterPoint.x + distanceX / scaleRate;
					zoomPoint.y = newCenterPoint.y + distanceY / scaleRate;
								
				}
			}

		
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			
			isScaleFirst = true;
			// Makes the next pinch start from the zoom reached now rather than from 1.
			oldScaleRate = scaleRate;
			
		}
	}
	
	public float getScaleRate(){
		return scaleRate;
	}
	public PointF getNewCenterPoint(){
		return newCenterPoint;
	}
	// calculate the new scale point by rotation(0,1,2,3)
    public PointF getNewCenterPoint(View view,int rotate){
    	changeByRotate(view,rotate);			
		return newCenterPoint;
	}	
	// for rotation
	private void changeByRotate(final View view,int rotate)
	{
		// The first call records the size, so no remap happens then.
		if(viewWidth==-1)
			viewWidth = view.getWidth();
		if(viewHeight==-1)
			viewHeight = view.getHeight();	
		// Only a size change triggers a remap: the center becomes fractions of the old size and is
		// mapped onto the new size with its axes swapped.
		if(view.getWidth()!=viewWidth||view.getHeight()!=viewHeight)
		{
			float xl = newCenterPoint.x/viewWidth;
			float yl = newCenterPoint.y/viewHeight;
							
			if(rotate == 0 || rotate == 2)
			{
				newCenterPoint.y = view.getWidth()*xl;
				newCenterPoint.x = view.getHeight()*yl;
				if(_rotate == 1) 
				{
					newCenterPoint.y = view.getHeight()*(1-xl);
					newCenterPoint.x = view.getWidth()*yl;
				}
				else if(_rotate == 3) 
				{
					newCenterPoint.y = view.getHeight()*xl;
					newCenterPoint.x = view.getWidth()*(1-yl);
				}
			}
			else if(rotate == 1)
			{
				newCenterPoint.y = view.getHeight()*xl;
				newCenterPoint.x = view.getWidth()*(1-yl);
			}
			else if(rotate == 3)
			{
				newCenterPoint.y = view.getHeight()*(1-xl);
				newCenterPoint.x = view.getWidth()*yl;
			}						
			// Storing the new size and rotation makes the next call compare against this layout.
			viewHeight = view.getHeight();
			viewWidth = view.getWidth();
			_rotate = rotate;
		}
	}

}

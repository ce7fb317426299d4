package com.Dalritor.smartphone.service;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Turns the device's orientation in degrees into a screen rotation index (Surface.ROTATION_0 to
 * ROTATION_270) and tells the listener each time that index changes.
 */
public class WindowOrientationService {

	public interface OnOrientationChangeListener {
		void onOrientationChanged(int rotation);
	}

	private OrientationEventListener orientationEventListener;
	private OnOrientationChangeListener onOrientationChangeListener;
	private int rotation = -1;

	public WindowOrientationService(Context context) {
		orientationEventListener = new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(int degrees) {
				if (degrees == ORIENTATION_UNKNOWN) {
					return;
				}
				// Turning the device clockwise turns the screen content the other way.
				int newRotation = (4 - (degrees + 45) / 90 % 4) % 4;
				if (newRotation != rotation) {
					rotation = newRotation;
					OnOrientationChangeListener listener = onOrientationChangeListener;
					if (listener != null) {
						listener.onOrientationChanged(rotation);
					}
				}
			}
		};
	}

	/**
	 * Sensing runs while a listener is set; null stops it.
	 */
	public void setOnOrientationChangeListener(OnOrientationChangeListener listener) {
		onOrientationChangeListener = listener;
		rotation = -1;
		if (listener != null) {
			orientationEventListener.enable();
		} else {
			orientationEventListener.disable();
		}
	}
}

package com.Dalritor.smartphone.util;

import com.Dalritor.smartphone.rtsp.BusyRunnable;

/**
 * The app's name for BusyRunnable: runLoop() every sleepTime ms until setBreakThread(true).
 */
public abstract class SmartPhoneRunnable extends BusyRunnable {

	public SmartPhoneRunnable(int sleepTime) {
		super(sleepTime);
	}
}

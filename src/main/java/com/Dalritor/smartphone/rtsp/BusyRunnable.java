/*
 * Runs a subclass's runLoop over and over on the thread that executes run, pausing sleepTime
 * milliseconds between passes. It stops when setBreakThread(true) is called or when the thread is
 * interrupted.
 */
package com.Dalritor.smartphone.rtsp;

import com.Jalvotro.smartphone.util.Log;

public abstract class BusyRunnable implements Runnable {

	private boolean isBreakThread = false;
	/**
	 * Pause between passes, in milliseconds. A value of zero or below makes run call runLoop back
	 * to back with no sleep.
	 */
	private int sleepTime = 1000;

	public BusyRunnable() {}

	public BusyRunnable(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	@Override
	public void run() {
		// The flag is read only here, so a stop request takes effect after the current runLoop and
		// sleep have finished.
		while (!isBreakThread) {
			try {
				runLoop();
			} catch (InterruptedException e) {
				Log.d("delete_camera", "BusyRunnable runLoop, InterruptedException");
				e.printStackTrace();
				break;
			}

			if (sleepTime <= 0) {
				continue;
			}

			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				Log.d("delete_camera", "BusyRunnable run, InterruptedException");
				e.printStackTrace();
				break;
			}
		}
	}

	protected abstract void runLoop() throws InterruptedException;

	public void setBreakThread(boolean b) {
		isBreakThread = b;
	}
}

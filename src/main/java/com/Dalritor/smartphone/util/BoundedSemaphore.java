package com.Dalritor.smartphone.util;

/**
 * A semaphore of bound permits taken and given back in wait/notify style; with a bound of 1 it
 * is a lock. release() waits until a permit has been taken.
 */
public class BoundedSemaphore {

	private int signals = 0;
	private int bound;

	public BoundedSemaphore(int bound) {
		this.bound = bound;
	}

	public synchronized void take() throws InterruptedException {
		while (signals == bound) {
			wait();
		}
		signals++;
		notifyAll();
	}

	public synchronized void release() throws InterruptedException {
		while (signals == 0) {
			wait();
		}
		signals--;
		notifyAll();
	}
}

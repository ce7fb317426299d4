package com.Jalvotro.smartphone.util;

/**
 * Receives decoded output from CecFFMPEG.
 */
public interface CecFFMPEGListener {
	/**
	 * @param Type callback ID (see the ID_ constants in CecFFMPEG)
	 * @param Data frame data
	 * @param Length data size
	 */
	public void onFFMPEGVideo (int Type, byte[] Data, int Length, int Width, int Height);
	/**
	 * Delivers decoded audio bytes of the given length.
	 */
	public void onFFMPEGAudio (byte[] Data, int Length);
}

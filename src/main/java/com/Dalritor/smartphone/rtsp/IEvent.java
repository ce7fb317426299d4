package com.Dalritor.smartphone.rtsp;

import java.io.IOException;
import java.nio.channels.SelectionKey;

/**
 * Callbacks a socket selector drives for each channel event: readable, writable, failed, connect
 * finished.
 */
public interface IEvent {
	/**
	 * socket 發生可以從它的channel讀東西時
	 * @param key
	 * @throws IOException 
	 */
	public void read(SelectionKey key) throws IOException;

	/**
	 * socket 發生可寫入到channel時
	 * @throws IOException 
	 */
	public void write() throws IOException;

	/**
	 * socket 發生異常時
	 * @param e
	 */
	public void error(Exception e);
	
	/**
	 * socket connect 完成
	 * @param key
	 * @throws IOException 
	 */
	public void connect(SelectionKey key) throws IOException;
}

/*
 * Java front end for native FFmpeg-based decoding, recording and zoom. A static initializer loads
 * the native libraries, and the class then declares native methods for setup, video and AAC
 * decoding, frame and audio saving, and zoom. It also implements CecFFMPEGListener, and both
 * listener methods hand their arguments to one static listener set through setOnFFMPEGListener.
 */
package com.Jalvotro.smartphone.util;

import android.graphics.Bitmap;
import android.view.Surface;

public class CecFFMPEG implements CecFFMPEGListener {
	/**
	 * Callback IDs
	 */
	public static int ID_RGB_BUFFER = 0
					, ID_COUNT_RECV_FRAME = 100
					, ID_COUNT_USED_FRAME = 101
					, ID_DECODE_OK = 200
					, ID_RECV_P2P_PRETEST = 500
					, ID_RECV_P2P_STREAM = 501
					, ID_CHANGE_RESOLUTION = 1000;

	/**
	 * Static, so setting a listener on any instance replaces it for all instances; it must be set
	 * before either listener method runs, since both call it directly.
	 */
	private static CecFFMPEGListener Callback;

	public void setOnFFMPEGListener(CecFFMPEGListener listener) {
		Callback = listener;
	}

	/**
	 * Runs once when the class is first initialized, before any native method can be called; if a
	 * library cannot be found, an UnsatisfiedLinkError is thrown and the class cannot be used.
	 */
	static
	{	
		System.loadLibrary("avutil-52");
		System.loadLibrary("avcodec-55");
		System.loadLibrary("avformat-55");
		System.loadLibrary("swscale-2");
		System.loadLibrary("swresample-0");
		System.loadLibrary("avfilter-3");
		
		System.loadLibrary("h264aacdecoder");
		
    }

	// saves a frame without a timestamp (pts 0)
	public int CFFMPEGSaveFrame(byte[] buf, int bufLen, int recState, int streamType) {
		// recState and streamType go to the native type and trackIdx parameters, in that order.
		return CFFMPEGSaveFrame(buf, bufLen, recState, streamType, 0L);
	}
	
	public native int CFFMPEGInitial(int playType, int videoWidth, int videoHeight, int videoCodecType);
	public native int CFFMPEGRelease();
	public native void CFFMPEGSetZoom(float centerX, float centerY, float zoomRate);
	public native int CFFMPEGSaveFrame(byte[] buf, int bufLen, int type, int trackIdx, long pts);
	public native void CFFMPEGSetTimestamp(long h264, long aac);
	public native int CFFMPEGDecoderSurface(byte[] buf, int bufLen);
	public native int CFFMPEGDecoderBitmap(byte[] buf, int bufLen, Bitmap b);
	public native int CFFMPEGDecoder(byte[] buf, int bufLen);
	public native int CFFMPEGSetupArchiveDir(String strPath);
	public native int CFFMPEGSetCodecCtxExtraData(byte[] data_pps, int datalen_pps, byte[] data_sps, int datalen_sps);
	public native int CFFMPEGSetStreamFps(double fps);
	public native int CFFMPEGDecodeState();
	public native void nativeSetSurface(Surface jsurface, int isSwscaleUsed);
	
	//AAC
	public native int	AACDecode(byte[] audioParam, int inSize);
	public native int	CFFMPEGSaveAudio(byte[] saveaudio, int datalen, int type, long pts);
	public native int CFFMPEGUpdateFrameResolution(int videoWidth, int videoHeight);
	
	public native int CFFMPEGSaveFrame4in1(byte[] bufSub1, byte[] bufSub2, byte[] bufSub3, byte[] bufSub4, long pts);		
	public native int CFFMPEGSetupArchiveDir4in1(String strPath);
	public native int CFFMPEGStopSaveFrame4in1();
	
	public native int CFFMPEGSaveFrameInitial4in1(int frameWidth, int frameHeight, int frameSize, long pts);	
	
	public native int CFFMPEGSaveFrameInitial(int frameWidth, int frameHeight);
	public native int CFFMPEGSaveReceiveRtpState();
	
	@Override
	public void onFFMPEGVideo(int Type, byte[] Data, int Length, int Width, int Height) {
		// Passes the arguments on unchanged; the ID_ constants above give the values that Type can
		// take.
		Callback.onFFMPEGVideo(Type, Data, Length,  Width, Height);
	}
	
	@Override
	public void onFFMPEGAudio(byte[] Data, int Length) {
		Callback.onFFMPEGAudio(Data, Length);
	}
}

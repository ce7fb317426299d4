/*
 * Hooks audio for a camera view: run registers an OnPlayAudioListener on the view and then
 * returns, so the thread itself does nothing more. After that, each raw audio buffer the view
 * delivers through onPlayAudio(byte[]) goes to the codec's AACDecode on the view's callback
 * thread. The codec is set only by the three-argument constructor; with the two-argument one, each
 * buffer is logged and dropped.
 */
package com.Dalritor.smartphone.rtsp;

import android.os.Handler;

import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;

public class MyThread implements Runnable {
	ItemCamerView mItemCamerView;
	int frequency;
	private SmartphoneApplication mSmartphoneApplication;
	MyAudioTrack myAudioTrack;	
	Handler mHandler;
	
	final int EVENT_PLAY_OVER = 0x100;
	private CecFFMPEG ntilCodec;
	
	
	public MyThread(ItemCamerView itemCamerView, SmartphoneApplication smartphoneApplication) {
		mItemCamerView = itemCamerView;
		mSmartphoneApplication = smartphoneApplication;
		frequency = mSmartphoneApplication.getAudioFrequency();		
	}
	public MyThread(ItemCamerView itemCamerView, SmartphoneApplication smartphoneApplication,CecFFMPEG ntilCodectmp) {
		mItemCamerView = itemCamerView;
		mSmartphoneApplication = smartphoneApplication;
		frequency = mSmartphoneApplication.getAudioFrequency();		
		ntilCodec = ntilCodectmp;
	}

	
	@Override
	public void run() {
		try {
			mItemCamerView.setOnPlayAudioListener(new ItemCamerView.OnPlayAudioListener() {
				
				@Override
				public void onPlayAudio(long ts, byte[] audioData, int dataLen) {		
				}
				
				@Override
				public void onPlayAudio(byte[] audioData) {
					Log.i("ModaLog_Audio","ntilCodec: Before ntilCodec.AACDecode audioData=" + audioData + " audioData.length=" + audioData.length + " ntilCodec=" + ntilCodec);
		
				    // Buffers of 500 bytes or more are logged but not decoded.
				    if(ntilCodec!=null&&audioData.length < 500)
					{
						
				    	ntilCodec.AACDecode(audioData,audioData.length);	
					}
				    Log.i("ModaLog_Audio","ntilCodec: Aftere ntilCodec.AACDecode audioData=" + audioData + " audioData.length=" + audioData.length + " ntilCodec=" + ntilCodec);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void releaseAudioTrack() {
		if (myAudioTrack != null) {
			myAudioTrack.release();
		}
	}
}

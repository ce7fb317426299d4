/*
 * Caps the music stream at about two thirds of its maximum volume: a louder setting is lowered to
 * that level with the system volume UI shown, while a quieter one is left unchanged.
 */
package com.Jalvotro.smartphone.util;

import android.content.Context;
import android.media.AudioManager;

public class CecAudioMgr {
	Context mContext;
	
	public CecAudioMgr(Context c){
		mContext = c;
	}
	
	public void initAudioMgrAndSetup() {
		
		double volumeRatioThreshold = 0.66;
		AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);    // max volume
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);   // current volume 
		
		// Rounds to the nearest step, for example a maximum of 15 gives 9.9 + 0.5, truncated to
		// 10.
		int curVolumeLevel = (int)((volumeRatioThreshold * maxVolume)+0.5);

		if (currentVolume > curVolumeLevel) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolumeLevel, AudioManager.FLAG_SHOW_UI);
		}
		Log.i("ModaLog","CecAudioMgr initAudioMgrThenGetSetting maxVolume:"+maxVolume+",currentVolume:"+currentVolume+",tempVolume:"+curVolumeLevel);
	}
}

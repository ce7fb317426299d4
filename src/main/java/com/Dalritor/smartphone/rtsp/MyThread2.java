/*
 * Plays a camera view's video. Both constructors register a listener that wraps each incoming
 * frame in a FrameData and appends it to framePlayList. run drains that list on its own thread
 * until cancelThread is called. semaphoreFramePlayList is taken around each change to
 * framePlayList. Frames move to framePlayingList and are decoded after the lock is released,
 * either to the codec's surface on ICS or later, or into a rotating set of application bitmaps.
 */
package com.Dalritor.smartphone.rtsp;

import android.graphics.Bitmap;
import android.os.Handler;

import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.util.BoundedSemaphore;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyThread2 implements Runnable {
	ItemCamerView mItemCamerView;
	int frequency;
	private SmartphoneApplication mSmartphoneApplication;
	MyAudioTrack myAudioTrack;	
	Handler mHandler;
	
	private List<FrameData> framePlayList;
	private List<FrameData> framePlayingList;
	BoundedSemaphore semaphoreFramePlayList;
	private boolean isICSorHigher = false;
	
	final int EVENT_PLAY_OVER = 0x100;
	private CecFFMPEG ntilCodec;
	FrameData frameData;
	/**
	 * These three timestamps are static, so every MyThread2 instance shares them.
	 */
	static long timeLastPlay=0;
	static long lastVideoTS=0;
	static long lastRecvVideoTS=0;
	
	boolean bFirstPlay = true;
	/**
	 * At 0, run leaves buffering on its first non-empty pass unless the newest video timestamp is
	 * below the oldest.
	 */
	private int FIRST_BUFFERING_TIME = 0;// bFirstPlay = false时相当于已经开始播放了
	
	long time2SleepThisLoop=0;
	
	private boolean bCanceled = false;
	private Bitmap bitmap = null;
	private Bitmap[] bmpArray = null;
	int bmpDecIndex = 0;
	
	public MyThread2(ItemCamerView itemCamerView, SmartphoneApplication smartphoneApplication) {
		isICSorHigher = SmartphoneUtil.isOSVerICSorHigher();		
		
		mItemCamerView = itemCamerView;
		mSmartphoneApplication = smartphoneApplication;
		frequency = mSmartphoneApplication.getAudioFrequency();		
		semaphoreFramePlayList = new BoundedSemaphore(1);
		framePlayList = new ArrayList<FrameData>();
		framePlayingList = new ArrayList<FrameData>();	
		bitmap = mSmartphoneApplication.getStreamingBitmap();
		bmpArray = mSmartphoneApplication.getStreamingBitmapArray();
		setupListener();
	}
	
	public MyThread2(ItemCamerView itemCamerView, SmartphoneApplication smartphoneApplication, CecFFMPEG ntilCodectmp) {	
		isICSorHigher = SmartphoneUtil.isOSVerICSorHigher();		
		
		mItemCamerView = itemCamerView;
		mSmartphoneApplication = smartphoneApplication;
		frequency = mSmartphoneApplication.getAudioFrequency();		
		ntilCodec = ntilCodectmp;
		semaphoreFramePlayList = new BoundedSemaphore(1);
		framePlayList = new ArrayList<FrameData>();
		framePlayingList = new ArrayList<FrameData>();	
		bitmap = mSmartphoneApplication.getStreamingBitmap();
		bmpArray = mSmartphoneApplication.getStreamingBitmapArray();
		setupListener();
	}

	private void setupListener() {
		mItemCamerView.setOnPlayVideoListener(new ItemCamerView.OnPlayVideoListener() {
			
			@Override
			public void onPlayVideo(boolean bIFrame, long timeMs, byte[] frameBuffer, int dataLen) {
				frameData = new FrameData();
				frameData.setType(bIFrame?FrameData.VIDEO_I_FRAME:FrameData.VIDEO_P_FRAME);				
				frameData.setTimeStamp(timeMs);
				frameData.setLength(dataLen);
				frameData.setData(frameBuffer);
				
				long diffTS = timeMs - lastRecvVideoTS;
				lastRecvVideoTS = timeMs;
				diffTS /= 90;
				long accIFramesRangeNeedDrop = 5;// 达到5帧才可丢帧，必须大于accIFramesRangeneed2Keep
				long accIFramesRangeneed2Keep = 1;// 可丢的帧中还需要保留的帧数
				int downIFrameIdx = -1;// 需要保留的第一个帧的编号
				int totalIFramesCnt = 0;// 累计的I-Frame数
				
				try {
					semaphoreFramePlayList.take();
					framePlayList.add(frameData);
					// Scans from the newest frame back and counts I-frames. Because only one
					// I-frame is kept, downIFrameIdx ends at the newest I-frame, and the scan
					// stops at the fifth.
					for(int i=framePlayList.size()-1; i>=0; i--) {

						if(framePlayList.get(i).getType() == FrameData.VIDEO_I_FRAME) {
							totalIFramesCnt++;
							if(totalIFramesCnt <= accIFramesRangeneed2Keep) {
								downIFrameIdx = i;
							}
							if(totalIFramesCnt >= accIFramesRangeNeedDrop) {
								break;
							}
						}
					}
					
					// Example: I-frames sit at indices 0, 10, 20, 30 and 40 in a list of 45. The
					// count reaches five at index 0 and downIFrameIdx is 40, so removing index 0
					// forty times leaves the five frames that start at that I-frame.
					if(totalIFramesCnt >= accIFramesRangeNeedDrop) {
						for(int i=0; i<downIFrameIdx; i++) {
							framePlayList.remove(0);
						}
						Log.i("Moda_Video_Log","onPlayVideo too many frames, drop " + downIFrameIdx + " ! play(" + framePlayList.size() + "), playing(" + framePlayingList.size() +")");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					try {
						semaphoreFramePlayList.release();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}			
			}
		});
	}
	
	@Override
	public void run() {	
		try {
			while (!bCanceled) {
				long time2SleepBeforeDecode = 0;
				try {
					// The previous pass chooses this sleep: 33 ms after an empty list, 100 ms
					// while buffering, and none otherwise.
					if(time2SleepThisLoop > 0) {
						Thread.sleep(time2SleepThisLoop);
					}
					
					semaphoreFramePlayList.take(); {
						try {														
							if(framePlayList.size() <= 0) {
								Log.i("Moda_Video_Log","Playback isEmptyFramePlayList, play(" + framePlayList.size() +"), playing(" + framePlayingList.size());
								time2SleepThisLoop = 33;
								// The continue still runs the finally below, so the lock is
								// released before the next pass.
								continue;
							}
							
							long tmpTS1 = FrameDataUtil.getFirstVideoTS(framePlayList);
							long tmpTS2 = FrameDataUtil.getLatestVideoTS(framePlayList);
							long tmpTS3 = 0;
							time2SleepThisLoop = 0;
							if(tmpTS2 != -1 && tmpTS1 != -1) {
								tmpTS3 = tmpTS2 - tmpTS1;
							}

							if(bFirstPlay) {
								if(tmpTS3/90 < FIRST_BUFFERING_TIME*1000) {
									Log.i("Moda_Video_Log","Playback bFirstPlay, latestVideoTS(" + tmpTS2 + ")-firstVideoTS(" + tmpTS1 + ") = " + tmpTS3);
									time2SleepThisLoop = 100;									
									continue;
								} else {
									bFirstPlay = false;
								}
							}							
							long diffTS = tmpTS1 - lastVideoTS;
							tmpTS3 = System.currentTimeMillis()-timeLastPlay;
							long diffTimeMs = diffTS/90;
							// If the previous move was less than 10 ms ago, decoding waits 10 ms
							// once the lock is released.
							if(tmpTS3 < 10) {
								time2SleepBeforeDecode = 10;
							}
							timeLastPlay = System.currentTimeMillis();
							lastVideoTS = tmpTS1;

							// Moves frames from the head until it reaches a video frame whose
							// timestamp differs from the oldest one, so one pass takes every frame
							// of one timestamp. If the list holds no video frame, tmpTS1 is -1 and
							// everything is moved.
							while(framePlayList.size() > 0) {		
								if(framePlayList.get(0).isVideo() &&framePlayList.get(0).getTimeStamp() != tmpTS1) {
									Log.i("Moda_Video_Log","Playback framePlayList(" + framePlayList.size() + ") to framePlayingList(" + framePlayingList.size() + ") ok, firstTS:" + tmpTS1 + ", lastTS:" + framePlayList.get(0).getTimeStamp());
									break;
								} else {
									framePlayingList.add(framePlayList.get(0));
									framePlayList.remove(0);
								}
							}						
						} finally {
							semaphoreFramePlayList.release();
						}
					}
					
					if(time2SleepBeforeDecode > 0) {
						Thread.sleep(time2SleepBeforeDecode);
					}
					
					if(framePlayingList.size() > 0) {
						while(framePlayingList.size() > 0) {
							// Each frame is removed after this block whether or not it was
							// decoded, so frames are dropped when there is no codec, no bitmap, or
							// after cancelThread.
							if(ntilCodec != null && !bCanceled && bmpArray.length > 0) {
								try {
									if(isICSorHigher) {
										ntilCodec.CFFMPEGDecoderSurface(framePlayingList.get(0).getData(), (int) framePlayingList.get(0).getLength());
									} else {										
										if (bmpArray[bmpDecIndex] == null) {
											bmpArray = mSmartphoneApplication.getStreamingBitmapArray();
										}
										int ret = ntilCodec.CFFMPEGDecoderBitmap(framePlayingList.get(0).getData(), (int) framePlayingList.get(0).getLength(), bmpArray[bmpDecIndex]);
										// The index advances only on success, so a failed frame
										// leaves the same bitmap for the next one. With three
										// bitmaps it goes 0, 1, 2, 0.
										if(ret != -1) {
											bmpDecIndex++;
											if(bmpDecIndex >= bmpArray.length) {
												bmpDecIndex = 0;
											}
										} else {
											Log.e("Moda_Video_Log","CFFMPEGDecoderBitmap have error occurred !!");
										}	
									}
								} catch (OutOfMemoryError e) {
									Log.e("Moda_Video_Log","Playback playing, OOM!");
									System.gc();
								}
							}
							framePlayingList.remove(0);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	
	
	/**
	 * This takes effect at run's next check, either at the loop head or at the decode guard, and
	 * only after any sleep in progress ends.
	 */
	public void cancelThread(){
		bCanceled = true;
	}
	
	public void releaseAudioTrack() {
		if (myAudioTrack != null) {
			myAudioTrack.release();
		}
	}
}

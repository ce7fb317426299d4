/*
 * Plays incoming audio frames on its own thread. A listener registered on the camera view queues
 * each delivered frame into framePlayList. Each pass of run moves the head frames that share the
 * first audio timestamp into framePlayingList and hands each one to the codec's AACDecode. The
 * one-permit semaphore guards framePlayList between the callback and the loop, and only run
 * changes framePlayingList, so decoding happens outside the lock. The queue is trimmed once five
 * or more audio frames pile up, and the loop keeps going until cancelThread sets the cancel flag.
 */
package com.Dalritor.smartphone.rtsp;

import android.os.Handler;

import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.item.ItemCamerView;
import com.Dalritor.smartphone.util.BoundedSemaphore;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyThreadAudio implements Runnable{
	ItemCamerView mItemCamerView;
    private SmartphoneApplication mSmartphoneApplication;
    private CecFFMPEG ntilCodec;
    int frequency;
	
	MyAudioTrack myAudioTrack;
	/**
	 * Checked at the top of each loop pass and before each decode; once true, frames already moved
	 * for playing are removed without decoding and run exits after that pass.
	 */
	private boolean bCanceled = false;
	
	/**
	 * One permit: every read or change of framePlayList happens between take and release, both in
	 * the listener and in run.
	 */
	BoundedSemaphore semaphoreFramePlayList;
	
	public MyThreadAudio(ItemCamerView ItemCamerView,
						 SmartphoneApplication smartphoneApplication,
						 CecFFMPEG ntilCodectmp) {
		super();
		this.mItemCamerView = ItemCamerView;
		this.mSmartphoneApplication = smartphoneApplication;
        frequency = mSmartphoneApplication.getAudioFrequency();
		this.ntilCodec = ntilCodectmp;

		semaphoreFramePlayList = new BoundedSemaphore(1);
        framePlayList = new ArrayList<FrameData>();

		// Registered last, after the list and the semaphore exist, so a callback never finds them
		// unset.
		setupListener();
	}

	/**
	 * Each callback overwrites this with a new frame before queuing it, so it only holds the most
	 * recently delivered frame.
	 */
	FrameData frameData;
	Handler mHandler;
    private List<FrameData> framePlayList;
    /**
     * Frames already taken off framePlayList for decoding; only run adds or removes entries, and
     * it does so outside the semaphore.
     */
    private List<FrameData> framePlayingList = new ArrayList<FrameData>();

    private void setupListener() {

        mItemCamerView.setOnPlayAudioListener(new ItemCamerView.OnPlayAudioListener()
        {

            @Override
            public void onPlayAudio(long timeStamp, byte[] audioData, int length) {
                // Frames built here are always typed "A", so every frame queued by this listener
                // counts in the trim scan below.
                frameData = new FrameData();
                frameData.setType("A");
                frameData.setTimeStamp(timeStamp);
                frameData.setLength(length);
                frameData.setData(audioData);
                try {
                    try {
                        semaphoreFramePlayList.take();
                        framePlayList.add(frameData);
                        // when too many audio frames are queued, drop everything before the newest one
                        int keepIFrameIdx = -1;
                        int cntlastIFrames = 0;
                        int accIFrames2Keep = 1;
                        int accIFrames2Drop = 5;
                        // Scans from newest to oldest. With six queued audio frames at indices 0
                        // to 5, index 5 is counted first and becomes the kept index, and the count
                        // reaches 5 at index 1, which ends the scan.
                        for (int i = framePlayList.size()-1; i >= 0; i--) {
                            if ( framePlayList.get(i).getType() == "A" ) {
                                cntlastIFrames++;
                                if( cntlastIFrames <= accIFrames2Keep ) keepIFrameIdx = i;
                                if( cntlastIFrames >= accIFrames2Drop ) break;
                            }
                        }

                        if( cntlastIFrames >= accIFrames2Drop ) {
                            // Removing from the front keepIFrameIdx times leaves the kept frame at
                            // index 0; in the six-frame example five frames go and one remains.
                            // With fewer than five audio frames the list is left as it is.
                            for (int i = 0; i < keepIFrameIdx; i++) {
                                framePlayList.remove(0);
                            }
                            Log.i("Moda_Audio_Log", "onPlayAudio too many frames, drop " + keepIFrameIdx + " ! " +
                                    "play(" + framePlayList.size() + ")" + ", playing(" + framePlayingList.size() + ")");
                        }
                    } finally {
                        semaphoreFramePlayList.release();
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting for the permit is printed, and the frame is not
                    // queued.
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayAudio(byte[] audioData) {
            }
        });
    }

    /**
     * Static, so these timestamps are shared by every instance of this class rather than kept per
     * camera view.
     */
    static long timeLastPlay = 0, lastAudioTS = 0, lastRecvAudioTS = 0;
    final int EVENT_PLAY_OVER = 0x100;
    boolean bFirstPlay = true;
    /**
     * Buffering threshold in seconds before the first playback. At 0, the wait is skipped unless
     * latest minus first is -90 or less.
     */
    private int FIRST_BUFFERING_TIME = 0;
    /**
     * Set during one pass and applied at the start of the next: 10 ms when the queue is empty or
     * still buffering, otherwise 0.
     */
    long time2SleepThisLoop = 0;
	
	@Override
	public void run() {
		try  {		
			while ((bCanceled==false)) {
				try {
                    if( time2SleepThisLoop > 0 ) Thread.sleep(time2SleepThisLoop);

                    semaphoreFramePlayList.take();
                    try {
                        // [1] pick frame
                        if( framePlayList.size() > 0 ) {
                            long firstAudioTS = FrameDataUtil.getFirstAudioTS(framePlayList);
                            long latestAudioTS = FrameDataUtil.getLatestAudioTS(framePlayList);
                            time2SleepThisLoop = 0;
                            long bufferTS = 0;
                            // A -1 from either helper leaves bufferTS at 0 instead of a
                            // meaningless difference.
                            if( latestAudioTS != -1 && firstAudioTS != -1 )  bufferTS = latestAudioTS-firstAudioTS;
                            if( bFirstPlay ) {
                                // Dividing by 90 treats timestamps as 90 ticks per millisecond,
                                // and FIRST_BUFFERING_TIME * 1000 turns seconds into milliseconds;
                                // for example, a span of 90000 ticks counts as 1000 ms.
                                if( bufferTS / 90 < FIRST_BUFFERING_TIME * 1000 ) {
                                    Log.i("Moda_Audio_Log", "Playback bFirstPlay, latestAudioTS(" + latestAudioTS + ")-firstAudioTS(" + firstAudioTS + ") = " + bufferTS);
                                    time2SleepThisLoop = 10;
                                    // This continue still passes through the finally below, so the
                                    // permit is released before the next sleep.
                                    continue;
                                } else {
                                    bFirstPlay = false;
                                }
                            }
                            long timeFlag = firstAudioTS - lastAudioTS;
                            long timeDiff = System.currentTimeMillis() - timeLastPlay;
                            long timeNeed = timeFlag/90;
                            timeLastPlay = System.currentTimeMillis();
                            // firstAudioTS becomes lastAudioTS for the next pass, so timeFlag is
                            // the tick gap between consecutive batches.
                            lastAudioTS = firstAudioTS;

                            // Moves frames from the head up to the first audio frame whose
                            // timestamp differs from firstAudioTS. Non-audio frames and frames
                            // stamped firstAudioTS all move, so one pass takes one timestamp's
                            // batch.
                            while ( framePlayList.size() > 0 ) {
                                if( framePlayList.get(0).isAudio() && framePlayList.get(0).getTimeStamp() != firstAudioTS ) {
                                    Log.i("Moda_Audio_Log", "Playback Audio framePlayList(" + framePlayList.size() + ") to framePlayingList(" + framePlayingList.size() + ") " +
                                            "ok, firstTS:" + firstAudioTS + ", lastTS:" + framePlayList.get(0).getTimeStamp());
                                    break;
                                } else {
                                    framePlayingList.add(framePlayList.get(0));
                                    framePlayList.remove(0);
                                }

                            }

                        }else{
                            time2SleepThisLoop = 10;
                            continue;
                        }
                    } finally {
                        semaphoreFramePlayList.release();
                    }

                    // Decoding runs after the permit is released, so the listener can keep queuing
                    // while AACDecode works.
                    if( framePlayingList.size() > 0 ) {
                        while (framePlayingList.size() > 0) {
                            Log.i("Moda_Audio_Log", "onFFMPEGAudio Playback playing, framePlayingList(" + framePlayingList.size() + ")" +
                                    " ntilCodec:" + ntilCodec +" bCanceled:"+ bCanceled);

                            // A null codec or a cancel request still empties framePlayingList,
                            // only without decoding.
                            if (ntilCodec != null && bCanceled != true ) {
                                try
                                {
                                    ntilCodec.AACDecode(framePlayingList.get(0).getData(), (int) framePlayingList.get(0).getLength());
                                }
                                catch (OutOfMemoryError e)
                                {
                                    // An OutOfMemoryError on one frame is logged and followed by a
                                    // GC request; that frame is still removed, and the loop goes
                                    // on with the next one.
                                    Log.e("Moda_Audio_Log", "Playback playing, OOM!");
                                    System.gc();
                                }
                            }

                            framePlayingList.remove(0);
                        }
                    }
				} catch (InterruptedException e) {
					// An interrupted sleep or permit wait is only printed and the loop retries;
					// the loop ends only through the cancel flag or the outer catch.
					e.printStackTrace();
					continue;
				}
			}		
		} catch (Exception e) {
			// Any other exception ends run for good, because the whole loop sits inside this try.
			e.printStackTrace();
		}
	}
	
	public void cancelThread()
	{
		bCanceled = true;
	}
	
    public void releaseAudioTrack() {
		// Does nothing while myAudioTrack is null.
		if (myAudioTrack != null) {
			myAudioTrack.release();
		}
    }

}

/*
 * Provides static scans over a frame list. They return the timestamp of the first or last audio or
 * video frame, or of the first video frame whose timestamp differs from the first one. Each
 * returns -1 when no matching frame exists, which includes an empty list.
 */
package com.Dalritor.smartphone.rtsp;

import java.util.List;

public class FrameDataUtil {
	
	public static long getFirstAudioTS(List<FrameData> frameDataList)
	{
		long firstTS = -1;

		for(int i=0; i<frameDataList.size(); i++)
		{
			if(frameDataList.get(i).isAudio())
			{
				firstTS = frameDataList.get(i).getTimeStamp();
				break;
			}
		}
		
		return firstTS;
	}
	
	public static long getLatestAudioTS(List<FrameData> frameDataList)
	{
		long latestTS = -1;
		// Walks from the end so that the newest matching frame wins; i runs from size down to 1
		// and reads index i-1.
		for(int i=frameDataList.size(); i>0; i--)
		{
			if(frameDataList.get(i-1).isAudio())
			{
				latestTS = frameDataList.get(i-1).getTimeStamp();
				break;
			}
		}
		
		return latestTS;
	}
	
	public static long getFirstVideoTS(List<FrameData> frameDataList)
	{
		long firstTS = -1;

		for(int i=0; i<frameDataList.size(); i++)
		{
			if(frameDataList.get(i).isVideo())
			{
				firstTS = frameDataList.get(i).getTimeStamp();
				break;
			}
		}
		
		return firstTS;
	}
	
	public static long getLatestVideoTS(List<FrameData> frameDataList)
	{
		long latestTS = -1;
		for(int i=frameDataList.size(); i>0; i--)
		{
			if(frameDataList.get(i-1).isVideo())
			{
				latestTS = frameDataList.get(i-1).getTimeStamp();
				break;
			}
		}
		
		return latestTS;
	}
	
	/**
	 * Frames that share the first video timestamp are skipped. For video timestamps 100, 100, 103,
	 * the second 100 is passed over and 103 is returned.
	 */
	public static long getSecondVideoTS(List<FrameData> frameDataList)
	{
		long firstTS = -1;
		long secondTS = -1;

		for(int i=0; i<frameDataList.size(); i++)
		{
			if(frameDataList.get(i).isVideo())
			{
				if(firstTS == -1)
					firstTS = frameDataList.get(i).getTimeStamp();
				
				if(firstTS != frameDataList.get(i).getTimeStamp()) {
					secondTS = frameDataList.get(i).getTimeStamp();
					break;
				}
			}
		}
		
		return secondTS;
	}
	

}

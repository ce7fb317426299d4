package com.Dalritor.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The list starts empty, so the parser can add to it.
 */
public class ChannelListInfo extends BaseResponse {

	private int totalChannel;
	private List<Channel> channelList = new ArrayList<Channel>();

	public int getTotalChannel() {
		return totalChannel;
	}

	public void setTotalChannel(int totalChannel) {
		this.totalChannel = totalChannel;
	}

	public List<Channel> getChannelList() {
		return channelList;
	}

	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}

	@Override
	public String toString() {
		return "ChannelListInfo [totalChannel=" + totalChannel + ", channelList=" + channelList
				+ ", resultStatus=" + resultStatus + "]";
	}

}

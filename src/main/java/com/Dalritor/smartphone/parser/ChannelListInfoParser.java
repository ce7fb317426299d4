/*
 * Builds a ChannelListInfo from id and title elements. The start of an id creates a new Channel
 * and marks that one is open, and its text sets the channel id. The start of a title clears the
 * name buffer, its text is added to it, and the end of the title appends the open channel to the
 * list and raises the total. A channel is recorded only when its id comes before its title.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.Channel;
import com.Dalritor.smartphone.pojo.ChannelListInfo;
import com.Jalvotro.smartphone.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChannelListInfoParser extends BaseParser<ChannelListInfo>
{
	// ***配對關鍵字業判斷是否需要的TAG．只要特定TAG的值
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "title";

	private String id, name;
	private Channel channel;
	private ChannelListInfo response = new ChannelListInfo();
	private int totalChannel = 0;

	/**
	 * True from the start of an id until its title ends, so a title with no id before it is not
	 * added.
	 */
	boolean inChannelListInfo = false; // flag

	
	@Override
	protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		Log.i("ModaLog", "onElementStart, localName: "+localName);
		if (TAG_ID.equals(localName))
		{
			channel = new Channel();
			inChannelListInfo = true;
		}
		else if (TAG_NAME.equals(localName))
		{
			// Reset on each title so a new channel's name doesn't carry text from the previous
			// one.
			name = "";
		}
	}

	
	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException
	{
		Log.i("ModaLog", "onCharacters, currentTag: "+currentTag);
		
		if (TAG_ID.equals(currentTag))
		{
			id = getStringValue(ch, start, length);
			
			if (inChannelListInfo)
			{
				channel.setID(id);
			}
		}
		
		else if (TAG_NAME.equals(currentTag))
		{
			// Text is appended because SAX can split one element's text across several calls; the
			// trimmed total is written each time, so the channel ends up with the full name.
			name += new String(ch, start, length);
			
			if (inChannelListInfo)
			{
				channel.setName(name.trim());
			}
		}
	}
	

	@Override
	protected void onElementEnd(String uri, String localName, String qName) throws SAXException
	{
		Log.i("ModaLog", "onElementEnd, localName: "+localName);
		if (TAG_NAME.equals(localName))
		{
			if (inChannelListInfo)
			{
				// For "<id>5</id><title>News</title>" this adds a channel with id 5 and name News
				// and sets the total to 1.
				response.getChannelList().add(channel);
				channel = null;
				inChannelListInfo = false;
				totalChannel++;
				response.setTotalChannel(totalChannel);
			}
		}
	}

	
	@Override
	protected ChannelListInfo getResponse()
	{		
		return response;
	}

}

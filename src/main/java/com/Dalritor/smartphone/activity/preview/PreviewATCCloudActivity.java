package com.Dalritor.smartphone.activity.preview;

import android.os.Bundle;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.PhoneMainActivity;

/*
 *  Cloud preview: the tab host over the local tunnels of CameraComm
 */

public class PreviewATCCloudActivity extends PhoneMainActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The cloud login leaves the RTSP port unset: the stream goes through the local RTSP tunnel.
		ApiConstant.RTSP_PORT = String.valueOf(((SmartphoneApplication) getApplication()).getCameraComm().m_CameraRTSPPort);
		super.onCreate(savedInstanceState);
	}
}

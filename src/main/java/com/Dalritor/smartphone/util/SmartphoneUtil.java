package com.Dalritor.smartphone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class SmartphoneUtil {

	/**
	 * The Wi-Fi interface whose address getLocalIpAddress returns.
	 */
	private static final String WIFI_INTERFACE = System.getProperty("smartphone.wifi.interface", "wlan0");

	public static boolean checkWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * The IPv4 address of the Wi-Fi interface as dotted text, or null when it has none.
	 */
	public static String getLocalIpAddress() {
		try {
			NetworkInterface wifi = NetworkInterface.getByName(WIFI_INTERFACE);
			if (wifi != null) {
				for (InetAddress address : Collections.list(wifi.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isOSVerICSorHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}

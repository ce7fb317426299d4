package com.Dalritor.smartphone.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free and total bytes of the external storage and of the internal data partition.
 */
public class MemoryStatus {

	public static long getAvailableExternalMemorySize() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	public static long getTotalExternalMemorySize() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
	}

	public static long getAvailableInternalMemorySize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	public static long getTotalInternalMemorySize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
	}
}

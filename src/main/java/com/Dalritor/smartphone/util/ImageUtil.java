package com.Dalritor.smartphone.util;

import android.content.Context;

import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ImageUtil {

	/**
	 * The body of a GET of url, sent with the camera session; null when it cannot be stored.
	 */
	public static byte[] getByteByUrl(String url, Context context) throws ConnectionException, InvalidNetworkException {
		File file = null;
		try {
			file = File.createTempFile("image", null, context.getCacheDir());
			new SmartphoneHttpClient(url, context, true, true, null).getFile(file.getAbsolutePath());
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (file != null) {
				file.delete();
			}
		}
	}
}

package com.Dalritor.smartphone.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the orientation of a JPEG from its EXIF data.
 */
public class Exif {

	/**
	 * The clockwise rotation in degrees (0, 90, 180 or 270) the picture needs to be shown upright.
	 */
	public static int getOrientation(byte[] jpeg) throws IOException {
		ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}
}

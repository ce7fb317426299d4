// Replaces the outside com.gt.common library's FileUtil: cache files holding the HTTP replies the parsers read.
package com.gt.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

	/**
	 * Returns the absolute path of an empty file of this name in the cache directory.
	 */
	public static String createCacheFile(String name, Context context) {
		File file = new File(context.getCacheDir(), name);
		writeFile(file.getAbsolutePath(), new byte[0]);
		return file.getAbsolutePath();
	}

	/**
	 * The whole file as UTF-8 text, or "" when it cannot be read.
	 */
	public static String readFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	public static void writeFile(String path, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}
}

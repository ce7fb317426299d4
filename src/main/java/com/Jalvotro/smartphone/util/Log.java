/*
 * Static wrapper around android.util.Log that writes only when bPrintAppLog is set; checkIfLog
 * sets that flag from the app's debuggable flag. When bSaveAppLog is also true, each message is
 * appended to a text file in the external storage root, named from the app name and the time
 * checkIfLog ran. Until checkIfLog has run, FILENAME is empty and no file is written.
 */
package com.Jalvotro.smartphone.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
	public static boolean bPrintAppLog = false;
	public static boolean bSaveAppLog = false;
	/**
	 * Computed once when the class is initialized.
	 */
	private static final String LOGFILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
	public static String FILENAME = "";
	public static void checkIfLog (Context ctx, String AppName) {
		// The name format avoids colons and spaces, so the timestamp can sit in a file name.
		SimpleDateFormat formatter=new SimpleDateFormat ("yyyy-MM-dd_HHmmss");
		Date curDate=new Date (System.currentTimeMillis ());
		String Date=formatter.format (curDate);
		FILENAME = AppName + "_" + Date + ".txt";
		// bSaveAppLog is not changed here; file output stays off unless it is set separately.
		bPrintAppLog = ((ctx.getApplicationInfo ().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		android.util.Log.d (AppName, "checkIfLog, bPrintAppLog:" + bPrintAppLog + ", FILENAME:" + FILENAME);
	}
	
	public static void d (String tag, String msg) {
		if (bPrintAppLog) {
			android.util.Log.d (tag, msg);
			if (bSaveAppLog)
				toFile (android.util.Log.DEBUG, tag, msg);
		}
	}
	
	public static void w (String tag, String msg) {
		if (bPrintAppLog) {
			android.util.Log.w (tag, msg);
			if (bSaveAppLog)
				toFile (android.util.Log.WARN, tag, msg);
		}
	}
	
	public static void v (String tag, String msg) {
		if (bPrintAppLog) {
			android.util.Log.v (tag, msg);
			if (bSaveAppLog)
				toFile (android.util.Log.VERBOSE, tag, msg);
		}
	}
	
	public static void i (String tag, String msg) {
		if (bPrintAppLog) {
			android.util.Log.i (tag, msg);
			if (bSaveAppLog)
				toFile (android.util.Log.INFO, tag, msg);
		}
	}
	
	public static void e (String tag, String msg) {
		if (bPrintAppLog) {
			android.util.Log.e (tag, msg);
			if (bSaveAppLog)
				toFile (android.util.Log.ERROR, tag, msg);
		}
	}

	public static void e (String tag, String msg, Exception e) {
		if (bPrintAppLog) {
			android.util.Log.e (tag, msg);
			if (bSaveAppLog) {
				toFile (android.util.Log.ERROR, tag, msg);
			}
		}
	}
	
	public static void toFile (int type, String tag, String msg) {
		// An empty FILENAME, as before checkIfLog runs, skips file output entirely.
		if (FILENAME.length () > 0) {
			try {
				File root = new File (Log.LOGFILE_PATH);
			    if (!root.exists ()) {		    
			    	root.mkdirs ();
			    }
				
				File file = new File (Log.LOGFILE_PATH + FILENAME);
				if (!file.exists())
					file.createNewFile ();

				SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd HH:mm:ss.SSS");
				Date curDate = new Date (System.currentTimeMillis ());
				String Date=formatter.format (curDate);
				// Line prefix: time to the millisecond, process and thread ids padded to five
				// columns, the level letter, then the tag.
				String TLog = String.format ("%s %5d %5d %s %s: ", Date, android.os.Process.myPid (), android.os.Process.myTid (), getTypeString (type), tag);
				
				// Seeking to the current length makes each call append; the file is opened and
				// closed once per message.
				long len = file.length ();
				RandomAccessFile raf = new RandomAccessFile (file,"rw");
				raf.seek (len);
				raf.write (TLog.getBytes ("UTF-8"));
				raf.write (msg.getBytes ("UTF-8"));
				raf.write ("\n".getBytes ());
				raf.close ();
			} catch (Exception e) {
				// Failures are printed and swallowed, so a log call does not throw to its caller.
				e.printStackTrace ();
			}
		}
	}
	
	private static String getTypeString (int type) {
		// Any level not listed below is written as "I".
		String TLog = "I";
		switch (type) {
		case android.util.Log.DEBUG:
			TLog = "D";
			break;
		case android.util.Log.ERROR:
			TLog = "E";
			break;
		case android.util.Log.INFO:
			TLog = "I";
			break;
		case android.util.Log.VERBOSE:
			TLog = "V";
			break;
		case android.util.Log.WARN:
			TLog = "W";
			break;
		}
		return TLog;
	}
}

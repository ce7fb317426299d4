package AllaRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One file sent (direction 0) or received (1) over an in-band bytestream: the ids of the
 * exchange, the file's name, date and size, and how far it has got. Streams the caller supplied
 * are closed only when asked; files opened here always are.
 */
class FileTransfer
{
	int direction;
	String iqId = "";
	String sessionId = "";
	String fileName = "";
	String date = "";
	long size = 0;
	long position = 0;
	int sequence = 0;
	boolean isOpen = false;
	OutputStream target = null;
	private InputStream source = null;
	private boolean ownStream = false;

	FileTransfer(int direction)
	{
		this.direction = direction;
	}

	// A stream is sent under the given name; a file under its own name, with its date and size.
	void openSource(String localFile, InputStream stream, String streamName) throws IOException
	{
		if (stream != null)
		{
			source = stream;
			fileName = (streamName == null) ? "" : streamName;
			size = stream.available();
			return;
		}
		File file = new File(localFile);
		source = new FileInputStream(file);
		ownStream = true;
		fileName = file.getName();
		size = file.length();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		date = format.format(new Date(file.lastModified()));
	}

	/**
	 * Received data goes to the stream, or to a file in the receive path (a directory, or the
	 * file itself); with neither it is only reported.
	 */
	void openTarget(String receivePath, OutputStream stream, boolean overwrite) throws NetException
	{
		if (stream != null)
		{
			target = stream;
			return;
		}
		if (receivePath == null || receivePath.length() == 0)
			return;
		File file = new File(receivePath);
		if (file.isDirectory())
			file = new File(file, fileName);
		if (file.exists() && !overwrite)
			throw new NetException(611, "Cannot write file: " + file.getPath() + " already exists.");
		try
		{
			target = new FileOutputStream(file);
			ownStream = true;
		}
		catch (IOException ex)
		{
			throw new NetException(611, "Cannot write file: " + NetException.messageOf(ex));
		}
	}

	int read(byte[] buffer) throws IOException
	{
		int count = source.read(buffer);
		if (count > 0)
			position += count;
		return count;
	}

	void write(byte[] data) throws IOException
	{
		if (target != null)
			target.write(data);
		position += data.length;
	}

	int getPercent()
	{
		return percentAt(position);
	}

	int percentAt(long offset)
	{
		return (size > 0) ? (int)(100 * offset / size) : 0;
	}

	void close(boolean closeStreams) throws IOException
	{
		try
		{
			if (source != null && (ownStream || closeStreams))
				source.close();
			if (target != null && (ownStream || closeStreams))
				target.close();
		}
		finally
		{
			source = null;
			target = null;
		}
	}

	void abort(boolean closeStreams)
	{
		try
		{
			close(closeStreams);
		}
		catch (IOException ex)
		{
		}
	}
}

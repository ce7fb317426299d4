package AllaRa;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most limit bytes after skipping skip bytes. A limit of -1 means no limit. A short skip
 * is reported on the first read.
 */
class LimitedInputStream extends InputStream
{

	private InputStream source;
	private long remaining;

	private IOException pendingError = null;
	private boolean closeSource = true;

	LimitedInputStream(InputStream source, long skip, long limit, boolean closeSource)
	{
		this.source = source;
		try
		{
			if (source.skip(skip) != skip)
			{
				pendingError = new IOException();
			}
		}
		catch (IOException ex)
		{
			pendingError = ex;
		}
		this.remaining = limit;
		this.closeSource = closeSource;
	}


	@Override
	public int read() throws IOException
	{
		if (pendingError != null)
		{
			throw pendingError;
		}
		int result;
		if (remaining == -1)
		{
			result = source.read();
		}
		else if (remaining > 0)
		{
			remaining--;
			result = source.read();
		}
		else
		{
			result = -1;
		}
		return result;
	}

	@Override
	public void close() throws IOException
	{
		if (closeSource)
		{
			source.close();
		}
	}
}

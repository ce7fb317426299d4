package AllaRa;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A message body as it goes over a mail or news connection: a line that starts with "." gets
 * a second one, so the server never takes it for the end of the data.
 */
class FilteredInputStream extends FilterInputStream
{
	private boolean lineStart = true;
	private boolean dotPending = false;

	FilteredInputStream(InputStream in)
	{
		super(in);
	}

	@Override
	public int read() throws IOException
	{
		if (dotPending)
		{
			dotPending = false;
			return '.';
		}
		int c = in.read();
		if (c == '.' && lineStart)
			dotPending = true;
		lineStart = (c == '\n');
		return c;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int count = 0;
		for (int c; count < len && (count == 0 || dotPending || in.available() > 0) && (c = read()) != -1; count++)
			b[off + count] = (byte)c;
		return (count == 0 && len > 0) ? -1 : count;
	}
}

package AllaRa;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The sink a compressing stage writes to.
 */
class StreamWriter
{
	private OutputStream out;

	StreamWriter(OutputStream out)
	{
		this.out = out;
	}

	void writeBytes(byte[] data, int offset, int length) throws IOException
	{
		out.write(data, offset, length);
	}

	void flush() throws IOException
	{
		out.flush();
	}
}

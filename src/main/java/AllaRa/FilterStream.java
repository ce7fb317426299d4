package AllaRa;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Deflates what is written to it onto the target, after a header and before a trailer that a
 * subclass writes; the trailer goes out on close.
 */
class FilterStream extends OutputStream
{
	protected StreamWriter target;
	private DeflaterStream deflater;
	private boolean started = false;

	FilterStream(OutputStream out)
	{
		target = new StreamWriter(out);
		deflater = new DeflaterStream(target);
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] {(byte)b}, 0, 1);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException
	{
		start();
		deflater.write(data, offset, length);
	}

	@Override
	public void close() throws IOException
	{
		start();
		deflater.end();
		writeTrailer();
		target.flush();
	}

	private void start() throws IOException
	{
		if (!started)
		{
			started = true;
			writeHeader();
		}
	}

	protected void writeHeader() throws IOException
	{
	}

	protected void writeTrailer() throws IOException
	{
	}
}

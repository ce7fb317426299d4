package AllaRa;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The zlib stream compression of XMPP (XEP-0138): each piece sent is compressed and flushed so
 * the peer can read it at once, and each piece received is inflated as far as it goes.
 */
class ZlibCompressor
{
	private Deflater deflater = new Deflater();
	private Inflater inflater = new Inflater();

	ZlibCompressor()
	{
	}

	byte[] compress(byte[] data)
	{
		deflater.setInput(data);
		ByteBuilder out = new ByteBuilder();
		byte[] chunk = new byte[4096];
		int count;
		do
		{
			count = deflater.deflate(chunk, 0, chunk.length, Deflater.SYNC_FLUSH);
			out.appendRange(chunk, 0, count);
		}
		while (count == chunk.length);
		return out.toByteArray();
	}

	byte[] decompress(byte[] data, int offset, int length) throws NetException
	{
		inflater.setInput(data, offset, length);
		ByteBuilder out = new ByteBuilder();
		byte[] chunk = new byte[4096];
		try
		{
			int count;
			while ((count = inflater.inflate(chunk)) > 0)
				out.appendRange(chunk, 0, count);
		}
		catch (DataFormatException ex)
		{
			throw new NetException(ex);
		}
		return out.toByteArray();
	}

	void end()
	{
		deflater.end();
		inflater.end();
	}
}

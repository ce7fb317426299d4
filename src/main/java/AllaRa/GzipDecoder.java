package AllaRa;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates a compressed body fed in blocks: raw deflate data (what follows a gzip member header)
 * or a zlib stream, told apart by the first two bytes.
 */
class GzipDecoder
{
	private Inflater inflater = null;

	void setInput(byte[] data, int offset, int length)
	{
		if (inflater == null)
		{
			boolean zlib = length >= 2 && (data[offset] & 0x0F) == 8
					&& (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF)) % 31 == 0;
			inflater = new Inflater(!zlib);
		}
		inflater.setInput(data, offset, length);
	}

	int inflate(byte[] out, int offset, int length) throws NetException
	{
		try
		{
			return (inflater == null) ? 0 : inflater.inflate(out, offset, length);
		}
		catch (DataFormatException ex)
		{
			throw new NetException(ex, 102, "Invalid compressed data: " + ex.getMessage());
		}
	}

	// Input still to inflate; what follows the end of the compressed data (a gzip trailer) is not
	// counted.
	int getRemaining()
	{
		if (inflater == null || inflater.finished() || inflater.needsDictionary())
			return 0;
		return inflater.getRemaining();
	}
}

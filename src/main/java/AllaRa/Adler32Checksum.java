package AllaRa;

import java.util.zip.Adler32;

/**
 * Adler-32 of the data passed so far, as the four big-endian bytes of a zlib trailer.
 */
class Adler32Checksum
{
	private Adler32 adler = new Adler32();

	void update(byte[] data, int offset, int length)
	{
		adler.update(data, offset, length);
	}

	byte[] getBytes()
	{
		return StringUtil.longToBytes(adler.getValue(), 4);
	}
}

package AllaRa;

import java.util.zip.Deflater;

/**
 * Raw DEFLATE (no zlib header or trailer) over java.util.zip: running (1) flushes what the input
 * gave so far, done with input (3) ends the stream; each ends with state 2 or 0 once all output
 * is out.
 */
class DeflaterImpl extends CompressedStream
{
	private Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	// Where the input given to the deflater last started, and its byte count then.
	private int givenPos = 0;
	private long readBefore = 0;

	DeflaterImpl()
	{
		codec = new DeflateCodec();
	}

	void setLevel(int level)
	{
		deflater.setLevel(level);
	}

	@Override
	public int process(byte[] data, int offset, int length) throws NetException
	{
		if (!codec.isDrained())
			return read(data, offset, length);
		if (deflater.needsInput() && inputPos < inputEnd)
		{
			deflater.setInput(input, inputPos, inputEnd - inputPos);
			givenPos = inputPos;
			readBefore = deflater.getBytesRead();
		}
		if (state == 3)
			deflater.finish();
		int n = deflater.deflate(data, offset, length, (state == 1) ? Deflater.SYNC_FLUSH : Deflater.NO_FLUSH);
		inputPos = givenPos + (int)(deflater.getBytesRead() - readBefore);
		totalBytes += n;
		if (state == 1 && n < length && inputPos == inputEnd)
			state = 2;
		else if (state == 3 && deflater.finished())
			state = 0;
		return n;
	}
}

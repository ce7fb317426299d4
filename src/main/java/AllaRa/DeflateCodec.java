package AllaRa;

import java.io.ByteArrayOutputStream;

/**
 * Output side of a DEFLATE stage: bits are packed least significant first into bytes that wait
 * to be read.
 */
class DeflateCodec
{
	// Bits written but not yet a whole byte.
	int bitCount = 0;
	private int bitBuffer = 0;
	private ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private byte[] output = new byte[0];
	private int outputPos = 0;

	void writeBits(int value, int count)
	{
		bitBuffer |= (value & ((1 << count) - 1)) << bitCount;
		bitCount += count;
		while (bitCount >= 8)
		{
			pending.write(bitBuffer);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}

	// Pads the bits written to a whole byte with zeros.
	void alignToByte()
	{
		if (bitCount > 0)
			writeBits(0, 8 - bitCount);
	}

	int readOutput(byte[] buf, int off, int len)
	{
		if (outputPos == output.length)
		{
			output = pending.toByteArray();
			outputPos = 0;
			pending.reset();
		}
		int n = Math.min(len, output.length - outputPos);
		System.arraycopy(output, outputPos, buf, off, n);
		outputPos += n;
		return n;
	}

	boolean isDrained()
	{
		return outputPos == output.length && pending.size() == 0;
	}

	void reset()
	{
		bitCount = 0;
		bitBuffer = 0;
		pending.reset();
		output = new byte[0];
		outputPos = 0;
	}
}

package AllaRa;

/**
 * Bits of a byte stream, least significant bit of each byte first, as DEFLATE packs them. Input
 * arrives in pieces; bits that do not suffice for a request stay for the next piece.
 */
class BitInput
{
	private byte[] data = new byte[0];
	private int position = 0;
	private int bitBuffer = 0;
	private int bitCount = 0;

	// Adds a piece of input after what is left unread.
	void addInput(byte[] bytes, int offset, int length)
	{
		byte[] rest = new byte[data.length - position + length];
		System.arraycopy(data, position, rest, 0, data.length - position);
		System.arraycopy(bytes, offset, rest, data.length - position, length);
		data = rest;
		position = 0;
	}

	int availableBits()
	{
		return bitCount + 8 * (data.length - position);
	}

	// The next count bits (up to 16) without using them, or -1 while fewer are available.
	int peekBits(int count)
	{
		while (bitCount < count && position < data.length)
		{
			bitBuffer |= (data[position++] & 0xFF) << bitCount;
			bitCount += 8;
		}
		return (bitCount < count) ? -1 : bitBuffer & ((1 << count) - 1);
	}

	void dropBits(int count)
	{
		bitBuffer >>>= count;
		bitCount -= count;
	}
}

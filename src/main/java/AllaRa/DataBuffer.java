package AllaRa;

/**
 * Bytes written at the end and read from a position. Numbers are big-endian.
 */
class DataBuffer
{
	private byte[] buffer = Platform.EMPTY_BYTES;
	private int count = 0;
	protected int position = 0;

	DataBuffer()
	{
	}

	DataBuffer(byte[] data)
	{
		load(data, 0, data.length);
	}

	// The buffer holds a copy of the range, read from its start.
	void load(byte[] data, int offset, int length)
	{
		buffer = StringUtil.copyRange(data, offset, length);
		count = length;
		position = 0;
	}

	void append(byte[] data)
	{
		if (count + data.length > buffer.length)
		{
			byte[] larger = new byte[Math.max(count + data.length, 2 * buffer.length)];
			System.arraycopy(buffer, 0, larger, 0, count);
			buffer = larger;
		}
		System.arraycopy(data, 0, buffer, count, data.length);
		count += data.length;
	}

	void appendByte(byte b)
	{
		append(new byte[] {b});
	}

	byte byteAt(int index)
	{
		if (index < 0 || index >= count)
			throw new NetException(700, "Unexpected end of data.");
		return buffer[index];
	}

	int getPosition()
	{
		return position;
	}

	int length()
	{
		return count;
	}

	byte readByte()
	{
		return byteAt(position++);
	}

	byte[] readBytes(int length)
	{
		if (length < 0 || position + length > count)
			throw new NetException(700, "Unexpected end of data.");
		byte[] result = StringUtil.copyRange(buffer, position, length);
		position += length;
		return result;
	}

	int readInt()
	{
		return StringUtil.readInt(readBytes(4), 0, 4);
	}

	// The four-byte length that heads a key blob.
	void readHeader()
	{
		readInt();
	}

	// A four-byte bit count, then the bytes that hold that many bits.
	byte[] readBlock()
	{
		return readBytes((readInt() + 7) / 8);
	}

	// A four-byte length, then that many bytes.
	byte[] readBytes()
	{
		return readBytes(readInt());
	}

	byte[] toByteArray()
	{
		return StringUtil.copyRange(buffer, 0, count);
	}

	protected BufferValue createValue()
	{
		return new BufferValue();
	}
}

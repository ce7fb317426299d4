package AllaRa;

/**
 * An SMPP PDU: the 16-byte header, then the body. A new PDU starts with an empty header for the
 * sender to fill in; a received one is read from the first byte after its header. Strings are
 * NUL-terminated, numbers big-endian, optional parameters tag, length and value.
 */
class PduBuffer
{
	private static final int HEADER_SIZE = 16;

	private ByteBuilder data = new ByteBuilder();
	private byte[] input = null;
	private int position = HEADER_SIZE;

	PduBuffer()
	{
		data.appendBytes(new byte[HEADER_SIZE]);
	}

	PduBuffer(byte[] pdu)
	{
		input = pdu;
		data.appendBytes(pdu);
	}

	int size()
	{
		return data.size();
	}

	byte[] toByteArray()
	{
		return data.toByteArray();
	}

	void writeByte(byte value)
	{
		data.appendByte(value);
	}

	void writeOctet(int value)
	{
		data.appendByte((byte)value);
	}

	void writeBoolean(boolean value)
	{
		data.appendByte((byte)(value ? 1 : 0));
	}

	void writeString(String value)
	{
		data.appendBytes(ByteUtil.stringToBytes(value));
		data.appendByte((byte)0);
	}

	void writeRaw(byte[] value)
	{
		data.appendBytes(value);
	}

	// sm_length, then the message.
	void writeShortMessage(byte[] message)
	{
		data.appendByte((byte)message.length);
		data.appendBytes(message);
	}

	void writeTlv(int tag, byte[] value)
	{
		data.appendBytes(StringUtil.longToBytes(tag, 2));
		data.appendBytes(StringUtil.longToBytes(value.length, 2));
		data.appendBytes(value);
	}

	boolean hasRemaining()
	{
		return input != null && position < input.length;
	}

	byte readByte()
	{
		return readBytes(1)[0];
	}

	boolean readBoolean()
	{
		return readByte() != 0;
	}

	short readShort()
	{
		return (short)StringUtil.readInt(readBytes(2), 0, 2);
	}

	int readInt()
	{
		return StringUtil.readInt(readBytes(4), 0, 4);
	}

	byte[] readBytes(short length)
	{
		return readBytes((int)length);
	}

	private byte[] readBytes(int length)
	{
		if (input == null || length < 0 || position + length > input.length)
			throw new NetException(620, "SMPP protocol error: PDU too short.");
		byte[] result = StringUtil.copyRange(input, position, length);
		position += length;
		return result;
	}

	void skip(short length)
	{
		readBytes((int)length);
	}

	// Up to the NUL, which is skipped; the rest of the PDU when there is none.
	String readString()
	{
		int end = position;
		while (input != null && end < input.length && input[end] != 0)
			end++;
		String value = ByteUtil.bytesToString(readBytes(end - position));
		if (hasRemaining())
			position++;
		return value;
	}

	byte[] readShortMessageBytes()
	{
		return readBytes(readByte() & 0xFF);
	}

	String readShortMessage()
	{
		return ByteUtil.bytesToString(readShortMessageBytes());
	}
}

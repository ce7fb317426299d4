package AllaRa;

import java.io.ByteArrayOutputStream;

/**
 * A DER buffer: encoded elements and raw bytes are appended to it, and wrap() puts a tag and the
 * length of everything it holds in front of it.
 */
class DerWriter {

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public DerWriter() {
	}

	public void write(byte[] data) {
		buffer.write(data, 0, data.length);
	}

	public void append(byte[] data) {
		write(data);
	}

	public void writeBytes(byte[] data) {
		write(data);
	}

	public void writeElement(byte[] value, int tag) {
		writeHeader(tag, value.length);
		write(value);
	}

	/*
	 * The first two arcs share one subidentifier; each subidentifier is written base 128, high
	 * groups first, with the top bit set on all but the last byte.
	 */
	public void writeTagged(byte[] value, int tag) {
		writeElement(value, tag);
	}

	public void writeObjectId(String oid, int tag) {
		String[] arcs = oid.split("\\.");
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (int a = 1; a < arcs.length; a++) {
			long arc = Long.parseLong(arcs[a]);
			if (a == 1)
				arc += Long.parseLong(arcs[0]) * 40;
			int groups = 1;
			while (groups < 9 && (arc >>> (7 * groups)) != 0)
				groups++;
			for (int i = groups - 1; i >= 0; i--)
				content.write((int) ((arc >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
		}
		writeElement(content.toByteArray(), tag);
	}

	public void wrap(int tag) {
		byte[] content = buffer.toByteArray();
		buffer.reset();
		writeElement(content, tag);
	}

	public void wrapWithTag(int tag) {
		wrap(tag);
	}

	public void writeTag(int tag) {
		wrap(tag);
	}

	public void encodeTag(int tag) {
		wrap(tag);
	}

	public void prependHeader(int tag) {
		wrap(tag);
	}

	public void setTag(int tag) {
		wrap(tag);
	}

	public byte[] toByteArray() {
		return buffer.toByteArray();
	}

	public ByteChunk toByteChunk() {
		ByteChunk chunk = new ByteChunk();
		chunk.data = toByteArray();
		return chunk;
	}

	// A length under 128 takes one byte; a longer one takes 0x80 plus its byte count, then its bytes.
	private void writeHeader(int tag, int length) {
		buffer.write(tag);
		if (length < 0x80) {
			buffer.write(length);
			return;
		}
		int count = 1;
		while (count < 4 && (length >>> (8 * count)) != 0)
			count++;
		buffer.write(0x80 | count);
		for (int i = count - 1; i >= 0; i--)
			buffer.write(length >>> (8 * i));
	}

	// Read through from the first byte: the key decoders read the elements in turn (lastTag is the
	// tag of the element or header read last); whole elements are taken off the front, or looked into.
	private int readPosition = 0;
	private int cursorTag = 0;
	private int cursorLength = 0;

	public DerWriter(byte[] data) {
		write(data);
	}

	public void skipTag() throws NetException {
		cursorTag = nextBytes(1)[0] & 0xFF;
	}

	public void skipLength() throws NetException {
		cursorLength = nextBytes(1)[0] & 0xFF;
		if (cursorLength >= 0x80) {
			byte[] octets = nextBytes(cursorLength & 0x7F);
			if (octets.length == 0 || octets.length > 4)
				throw new NetException(446, "Error decoding.");
			cursorLength = 0;
			for (int i = 0; i < octets.length; i++)
				cursorLength = (cursorLength << 8) | (octets[i] & 0xFF);
		}
	}

	// Reads a tag and a length; the element's contents follow.
	public void readHeader() throws NetException {
		skipTag();
		skipLength();
	}

	public void readSequence() throws NetException {
		readHeader();
	}

	public void enterSequence() throws NetException {
		readHeader();
	}

	public void skipContents() throws NetException {
		nextBytes(cursorLength);
	}

	// Reads a whole element and gives its contents.
	public byte[] readContent() throws NetException {
		readHeader();
		return nextBytes(cursorLength);
	}

	public byte[] readContents() throws NetException {
		return readContent();
	}

	public byte[] readValue() throws NetException {
		return readContent();
	}

	public void skipElement() throws NetException {
		readContent();
	}

	public void skipValue() throws NetException {
		readContent();
	}

	public int lastTag() {
		return cursorTag;
	}

	// RsaPrivateKeyDecoder looks at the tag of the element it has just read.
	public int peekTag() {
		return cursorTag;
	}

	private byte[] nextBytes(int count) throws NetException {
		byte[] data = toByteArray();
		if (count < 0 || readPosition + count > data.length)
			throw new NetException(447, "No more data.");
		readPosition += count;
		return StringUtil.copyRange(data, readPosition - count, count);
	}

	public void append(DerWriter element) {
		write(element.toByteArray());
	}

	public void writeOctetString(byte[] value) {
		writeElement(value, 0x04);
	}

	public void writeOctetString(byte[] value, int tag) {
		writeElement(value, tag);
	}

	public void writeBoolean(boolean value) {
		writeBoolean(value, 0x01);
	}

	public void writeBoolean(boolean value, int tag) {
		writeElement(new byte[] { (byte) (value ? 0xFF : 0) }, tag);
	}

	public void writeInteger(int value) {
		writeTaggedInteger(value, 0x02);
	}

	public void writeEnumerated(int value) {
		writeTaggedInteger(value, 0x0A);
	}

	// The fewest two's complement bytes that hold the value.
	public void writeTaggedInteger(int value, int tag) {
		int count = 4;
		while (count > 1 && (value >> (8 * count - 9)) == (value >> 31))
			count--;
		writeElement(StringUtil.longToBytes(value, count), tag);
	}

	public void writeNull(int tag) {
		writeElement(new byte[0], tag);
	}

	public void wrapSequence() {
		wrap(0x30);
	}

	public void wrapSet() {
		wrap(0x31);
	}

	// The tag of the element held, 0 when empty.
	public int getTag() {
		return (buffer.size() == 0) ? 0 : buffer.toByteArray()[0] & 0xFF;
	}

	public int getType() {
		return getTag() & 0x1F;
	}

	public boolean hasElement() {
		return elementLength(buffer.toByteArray(), readPosition) > 0;
	}

	public DerWriter readElement() throws NetException {
		byte[] data = buffer.toByteArray();
		int length = elementLength(data, readPosition);
		if (length < 0)
			throw new NetException(447, "No more data.");
		DerWriter element = new DerWriter(StringUtil.copyRange(data, readPosition, length));
		readPosition += length;
		return element;
	}

	// Drops the elements already read.
	public void compact() {
		byte[] data = buffer.toByteArray();
		buffer.reset();
		buffer.write(data, readPosition, data.length - readPosition);
		readPosition = 0;
	}

	// The element's contents take its place.
	public void decodeContents() throws NetException {
		byte[] contents = contents();
		buffer.reset();
		write(contents);
	}

	/*
	 * The index-th element inside the one held. A missing element is error 447; find returns
	 * null for an error with the code given instead.
	 */
	public DerWriter getElement(int index) throws NetException {
		byte[] data = buffer.toByteArray();
		int end = elementLength(data, 0);
		if (end < 0)
			throw new NetException(446, "Error decoding.");
		int offset = headerLength(data, 0);
		for (; offset < end; index--) {
			int length = elementLength(data, offset);
			if (length < 0 || offset + length > end)
				throw new NetException(446, "Error decoding.");
			if (index == 0)
				return new DerWriter(StringUtil.copyRange(data, offset, length));
			offset += length;
		}
		throw new NetException(447, "No more data.");
	}

	public DerWriter findElement(int index, int missingCode) throws NetException {
		try {
			return getElement(index);
		} catch (NetException ex) {
			if (ex.getCode() == missingCode)
				return null;
			throw ex;
		}
	}

	public byte[] getOctetString(int index) throws NetException {
		return getElement(index).contents();
	}

	public byte[] findOctetString(int index, int missingCode) throws NetException {
		DerWriter element = findElement(index, missingCode);
		return (element == null) ? null : element.contents();
	}

	public int getInteger(int index) throws NetException {
		byte[] value = getOctetString(index);
		int result = (value.length > 0 && value[0] < 0) ? -1 : 0;
		for (int i = 0; i < value.length; i++)
			result = (result << 8) | (value[i] & 0xFF);
		return result;
	}

	private byte[] contents() throws NetException {
		byte[] data = buffer.toByteArray();
		int length = elementLength(data, 0);
		if (length < 0)
			throw new NetException(446, "Error decoding.");
		int header = headerLength(data, 0);
		return StringUtil.copyRange(data, header, length - header);
	}

	private static int headerLength(byte[] data, int offset) {
		int length = data[offset + 1] & 0xFF;
		return (length < 0x80) ? 2 : 2 + (length & 0x7F);
	}

	// Header and contents of the element at offset; -1 while it is incomplete.
	private static int elementLength(byte[] data, int offset) {
		if (offset + 2 > data.length)
			return -1;
		int header = headerLength(data, offset);
		if (offset + header > data.length)
			return -1;
		int length = data[offset + 1] & 0xFF;
		if (length >= 0x80) {
			length = 0;
			for (int i = offset + 2; i < offset + header; i++)
				length = (length << 8) | (data[i] & 0xFF);
		}
		return (length < 0 || offset + header + length > data.length) ? -1 : header + length;
	}
}

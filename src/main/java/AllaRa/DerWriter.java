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

	// The key decoders read the elements in turn from the first byte; lastTag is the tag of the
	// element or header read last.
	private int cursor = 0;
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
		if (count < 0 || cursor + count > data.length)
			throw new NetException(447, "No more data.");
		cursor += count;
		return StringUtil.copyRange(data, cursor - count, count);
	}
}

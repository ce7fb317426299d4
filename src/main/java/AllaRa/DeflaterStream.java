package AllaRa;

import java.io.IOException;

/**
 * Compresses bytes through a CompressedStream, optionally XORs the compressed output with a key
 * stream, and writes the result to a StreamWriter. write feeds the input in chunks and drains
 * output through one shared 4096-byte buffer. finish and end drive the compressor to completion
 * and flush the sink. cipher is null by default, and then the output is written unchanged.
 */
class DeflaterStream {

	protected XorKeyStream cipher = null;
	private byte[] buffer = null;
	protected CompressedStream deflater = null;
	protected StreamWriter sink = null;

	public DeflaterStream(StreamWriter sink) {
		this(sink, new DeflaterImpl());
	}

	public DeflaterStream(StreamWriter sink, CompressedStream deflater) {
		super();

		this.sink = sink;
		this.buffer = new byte[4096];
		this.deflater = deflater;
	}

	public void setLevel(int level) {
		if (deflater instanceof DeflaterImpl) {
			((DeflaterImpl) deflater).setLevel(level);
		}
	}

	private int fillBuffer() throws IOException {

		int bytesCompressed = deflater.process(buffer, 0, buffer.length);

		writeEncrypted(buffer, bytesCompressed);

		return bytesCompressed;
	}

	/**
	 * XORs the data in place, so the caller's array is changed. Each key byte is taken before the
	 * cipher is updated with the original byte, so the order of these two calls decides the key
	 * stream. Zero-length data is not written.
	 */
	public void writeEncrypted(byte[] data, int dataLength) throws IOException {
		if (cipher != null) {
			for (int j = 0; j < dataLength; j++) {
				byte keyStreamByte = cipher.nextKeyByte();
				byte c = data[j];
				data[j] ^= keyStreamByte;
				// the key stream is fed the original byte
				cipher.update(c);
			}
		}

		if (dataLength > 0) {
			sink.writeBytes(data, 0, dataLength);
		}
	}

	public void write(byte[] input, int inputOffset, int inputLength)
			throws IOException {

		int chunkSize = 0;

		while (inputLength > 0) {
			// Chunks are at most 1000 bytes, so 2500 bytes of input go in as 1000, 1000 and 500.
			chunkSize = (((inputLength < 1000) ? inputLength : 1000));

			deflater.setInput(input, inputOffset, chunkSize);

			while (!deflater.isInputExhausted()) {
				int bytesWritten = fillBuffer();

				if (bytesWritten <= 0 && !deflater.isInputExhausted()) {
					throw new IOException("Failed to deflate input.");
				}
			}

			inputOffset += chunkSize;
			inputLength -= chunkSize;
		}
	}

	public void finish() throws IOException {
		deflater.markRunning();

		while (!deflater.isFinished()) {
			fillBuffer();
		}

		sink.flush();
	}

	public void end() throws IOException {
		deflater.markDone();

		while (!deflater.isReady()) {
			int bytesWritten = fillBuffer();

			if (bytesWritten <= 0 && !deflater.isReady()) {
				throw new NetException(199,
						"Unable to deflate all input.");
			}
		}

		// The trailing bytes go through writeEncrypted, so they are written with the key stream.
		int lengthFlushed = deflater.flushInto(buffer, 0, buffer.length);

		if (lengthFlushed > 0) {
			writeEncrypted(buffer, lengthFlushed);
		}

		sink.flush();
	}
}

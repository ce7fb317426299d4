package AllaRa;

/**
 * Base for a streaming DEFLATE stage: holds the current input chunk and the
 * stream state, and reads output from a {@link DeflateCodec}.
 */
abstract class CompressedStream {
	int			state;		// 0=idle, 1=running, 2=finished, 3=done with input
	int			windowPos;
	int			windowEnd;
	int			inputPos;	// next input byte to consume
	int			inputEnd;	// one past the last input byte
	long		totalBytes;	// total bytes read so far
	byte[]		window;
	byte[]		input;		// current input chunk
	DeflateCodec	codec;

	/** Processes the given data; implemented by subclasses. */
	public abstract int process(byte[] data, int offset, int length) throws NetException;

	public void reset() {
		this.state = 0;
		this.totalBytes = 0;
		this.codec.reset();
		this.windowPos = 1;
		this.windowEnd = 1;
	}

	/**
	 * True only when the current chunk is fully consumed and the codec holds no pending output.
	 */
	public boolean isInputExhausted() {
		return this.inputPos == this.inputEnd && this.codec.isDrained();
	}

	public boolean isFinished() {
		return this.state == 2 && this.codec.isDrained();
	}

	public boolean isReady() {
		return this.state == 0 && this.codec.isDrained();
	}

	/**
	 * Reads up to {@code len} bytes of output from the codec into {@code buf}
	 * and adds them to the total.
	 */
	public int read(byte[] buf, int off, int len) {
		int n = this.codec.readOutput(buf, off, len);
		// Only output taken through read counts toward totalBytes, and flushInto does not add to
		// it.
		this.totalBytes += n;
		return n;
	}

	/**
	 * If the codec holds pending bits, writes an empty stored block to flush
	 * them. Then reads the available output into {@code buf} and returns the
	 * number of bytes written.
	 */
	public int flushInto(byte[] buf, int off, int len) {
		if (this.codec.bitCount > 0) {
			// Writes an empty stored block: three zero header bits, padding to a byte boundary,
			// then LEN 0 and its ones' complement 65535. This pushes all pending bits into whole
			// output bytes.
			this.codec.writeBits(0, 3);
			this.codec.alignToByte();
			this.codec.writeBits(0, 16);
			this.codec.writeBits(65535, 16);
		}
		return this.codec.readOutput(buf, off, len);
	}

	/** Points the stream at a new input chunk for the next {@link #process} call. */
	public void setInput(byte[] data, int off, int len) {
		this.input = data;
		this.inputPos = off;
		// inputEnd is exclusive. For example, off 10 and len 5 cover bytes 10 to 14, giving
		// inputEnd 15.
		this.inputEnd = off + len;
	}

	/** Transitions to the running state. */
	public void markRunning() {
		this.state = 1;
	}

	/** Signals that the caller has no more input to provide. */
	public void markDone() {
		this.state = 3;
	}
}

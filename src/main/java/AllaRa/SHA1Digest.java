/*
 * Computes SHA-1 incrementally. update feeds bytes into a 64-byte buffer, and processBlock
 * compresses each full buffer into the five state words. digest then pads the tail with 0x80,
 * zeros and the 64-bit bit count, clears the buffer and counts, and writes the state out
 * big-endian.
 */
package AllaRa;

public class SHA1Digest extends DigestBase implements Cloneable {

	private static final int[] ROUND_CONSTANTS = { 0x5a827999, 0x6ed9eba1,
			0x8f1bbcdc, 0xca62c1d6 };

	private int[] hashState = new int[20];
	private int bufferOffset = 0;
	private byte[] buffer = new byte[64];
	/**
	 * countHigh and countLow together form a 64-bit message length in bits. countLow wraps to 0
	 * every 2^29 bytes and carries into countHigh.
	 */
	private int countHigh = 0;
	private int countLow = 0;
	private boolean finished = false;
	private boolean overflowed = false;
	private int[] schedule = new int[80];

	public SHA1Digest() {
		hashSize = 160;
		try { reset(); } catch(Exception exc) {}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SHA1Digest result = new SHA1Digest();
		for (int i = 0; i < hashState.length; i++) result.hashState[i] = hashState[i];
		result.bufferOffset = bufferOffset;
		for (int i = 0; i < buffer.length; i++) result.buffer[i] = buffer[i];
		result.countHigh = countHigh;
		result.countLow = countLow;
		result.finished = finished;
		result.overflowed = overflowed;
		for (int i = 0; i < schedule.length; i++) result.schedule[i] = schedule[i];
		return result;
	}

	@Override
	public void reset() throws LookupException {
		countLow = 0;
		countHigh = 0;
		bufferOffset = 0;
		hashState[0] = 1732584193;
		hashState[1] = -271733879;
		hashState[2] = -1732584194;
		hashState[3] = 271733878;
		hashState[4] = -1009589776;
		finished = false;
		overflowed = false;
	}

@Override
protected byte[] digest() {
		// Padding runs once. Once finished is set, calls with no update in between skip it and
		// return the same state.
		if (!finished) {
			padBuffer();
			for (int i = 0; i < 64; i++) buffer[i] = 0;
			countLow = 0;
			countHigh = 0;
			finished = true;
		}
		hashValue = new byte[20];
		for (int i = 0; i < hashValue.length; i++) {
			// Byte i comes from word i/4 shifted right by (3 - i%4)*8, so byte 5 is bits 23..16 of
			// word 1.
			hashValue[i] = (byte) (hashState[i >>> 2] >>> ((3 - (i & 3)) * 8));
		}
		return hashValue;
}

@Override
protected void update(byte[] data, int start, int len) {
		if (data == null) throw new NullParameterException("data");
		int pos = start;
		// Once both count words wrap at 2^64 bits, overflowed is set and the remaining input is
		// ignored.
		while ((len > 0) && (!overflowed)) {
			len--;
			buffer[bufferOffset++] = data[pos++];
			countLow += 8;
			if (countLow == 0) {
				countHigh++;
				if (countHigh == 0) {
					overflowed = true;
				}
			}
			if (bufferOffset == 64) {
				processBlock();
			}
		}
}

	private void processBlock() {
		// Loads the block as sixteen big-endian words, then expands it to eighty words, each the
		// XOR of four earlier words rotated left by one.
		for (int i = 0; i < 16; i++) {
			schedule[i] = (buffer[i * 4 + 0] << 24) & 0xff000000;
			schedule[i] |= (buffer[i * 4 + 1] << 16) & 0x00ff0000;
			schedule[i] |= (buffer[i * 4 + 2] << 8) & 0x0000ff00;
			schedule[i] |= buffer[i * 4 + 3] & 0x000000ff;
		}
		for (int i = 16; i < 80; i++) {
			int t = schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14]
					^ schedule[i - 16];
			schedule[i] = (t >>> 31) | (t << 1);
		}
		int iA = hashState[0];
		int iB = hashState[1];
		int iC = hashState[2];
		int iD = hashState[3];
		int iE = hashState[4];
		int x = 0;
		// Four runs of twenty steps use the choose, parity, majority and parity functions with
		// their constants; each step rotates A left by 5 and B left by 30.
		while (x < 20) {
			int f = (iB & iC) | (~iB & iD);
			int t = (iA << 5 | iA >>> 27) + f + iE + schedule[x]
					+ ROUND_CONSTANTS[0];
			iE = iD;
			iD = iC;
			iC = iB << 30 | iB >>> 2;
			iB = iA;
			iA = t;
			x++;
		}
		while (x < 40) {
			int f = iB ^ iC ^ iD;
			int t = (iA << 5 | iA >>> 27) + f + iE + schedule[x]
					+ ROUND_CONSTANTS[1];
			iE = iD;
			iD = iC;
			iC = iB << 30 | iB >>> 2;
			iB = iA;
			iA = t;
			x++;
		}
		while (x < 60) {
			int f = (iB & iC) | (iB & iD) | (iC & iD);
			int t = (iA << 5 | iA >>> 27) + f + iE + schedule[x]
					+ ROUND_CONSTANTS[2];
			iE = iD;
			iD = iC;
			iC = iB << 30 | iB >>> 2;
			iB = iA;
			iA = t;
			x++;
		}
		while (x < 80) {
			int f = iB ^ iC ^ iD;
			int t = (iA << 5 | iA >>> 27) + f + iE + schedule[x]
					+ ROUND_CONSTANTS[3];
			iE = iD;
			iD = iC;
			iC = iB << 30 | iB >>> 2;
			iB = iA;
			iA = t;
			x++;
		}
		hashState[0] += iA;
		hashState[1] += iB;
		hashState[2] += iC;
		hashState[3] += iD;
		hashState[4] += iE;
		bufferOffset = 0;
	}

	private void padBuffer() {
		// The 0x80 marker and the 8-byte length need 9 bytes, so past offset 55 they do not fit.
		// At offset 60, the marker and three zeros fill this block, it is compressed, and a block
		// of zeros then carries the length.
		if (bufferOffset > 55) {
			buffer[bufferOffset++] = (byte) 0x80;
			while (bufferOffset < 64) {
				buffer[bufferOffset++] = (byte) 0;
			}
			processBlock();
			while (bufferOffset < 56) {
				buffer[bufferOffset++] = (byte) 0;
			}
		} else {
			buffer[bufferOffset++] = (byte) 0x80;
			while (bufferOffset < 56) {
				buffer[bufferOffset++] = (byte) 0;
			}
		}
		// Bytes 56 to 63 hold the bit count big-endian, high word first.
		buffer[56] = (byte) (countHigh >>> 24);
		buffer[57] = (byte) (countHigh >>> 16);
		buffer[58] = (byte) (countHigh >>> 8);
		buffer[59] = (byte) countHigh;
		buffer[60] = (byte) (countLow >>> 24);
		buffer[61] = (byte) (countLow >>> 16);
		buffer[62] = (byte) (countLow >>> 8);
		buffer[63] = (byte) countLow;
		processBlock();
	}

}

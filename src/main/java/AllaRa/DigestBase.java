package AllaRa;

import org.bouncycastle.crypto.Digest;

/**
 * Base of the hash algorithms: data goes in through transformBlock and transformFinalBlock, which
 * keeps the result in hashValue and starts the algorithm over. The algorithms built on a bcprov
 * digest pass it to the constructor; the others override update, digest and initialize or reset,
 * and may leave the collecting of blocks and the padding to updateBlocks and padBlocks.
 */
public abstract class DigestBase {

	// The size of the result, in bits for all but MD5SHA1Hash, which counts bytes.
	protected int hashSize = 0;
	protected byte[] hashValue = null;
	private Digest engine = null;
	// Input of the algorithms that compress whole blocks collects in block, and compress() runs
	// on each full one.
	protected byte[] block = null;
	protected int blockOffset = 0;
	protected long byteCount = 0;

	protected DigestBase() {
	}

	protected DigestBase(Digest engine) {
		this.engine = engine;
		hashSize = engine.getDigestSize() * 8;
	}

	public static DigestBase create(String algorithm) throws CryptoException {
		try {
			return CryptoFactory.createHashAlgorithm(algorithm);
		}
		catch (LookupException e) {
			throw new CryptoException(e.getMessage());
		}
	}

	public int getHashSize() {
		return hashSize;
	}

	public byte[] getHashValue() {
		return hashValue;
	}

	// Hashes count bytes of input and copies them to output, unless output is null.
	public void transformBlock(byte[] input, int offset, int count, byte[] output, int outputOffset) throws CryptoException {
		update(input, offset, count);
		if (output != null)
			System.arraycopy(input, offset, output, outputOffset, count);
	}

	public void transformFinalBlock(byte[] input, int offset, int count) throws CryptoException {
		update(input, offset, count);
		hashValue = digest();
		initialize();
	}

	public void initialize() throws CryptoException {
		try {
			reset();
		}
		catch (LookupException e) {
			throw new CryptoException(e.getMessage());
		}
	}

	public void reset() throws LookupException {
		engine.reset();
	}

	protected void update(byte[] data, int offset, int count) throws CryptoException {
		engine.update(data, offset, count);
	}

	protected byte[] digest() throws CryptoException {
		byte[] result = new byte[engine.getDigestSize()];
		engine.doFinal(result, 0);
		return result;
	}

	protected void compress() {
	}

	// Copies the collected input, its count and the result size to another instance.
	protected void copyBlocksTo(DigestBase other) {
		System.arraycopy(block, 0, other.block, 0, block.length);
		other.blockOffset = blockOffset;
		other.byteCount = byteCount;
		other.hashSize = hashSize;
	}

	protected void updateBlocks(byte[] data, int offset, int count) {
		if (data == null) throw new NullParameterException("data");
		for (int i = offset; i < offset + count; i++) {
			block[blockOffset++] = data[i];
			if (blockOffset == block.length) {
				compress();
				blockOffset = 0;
			}
		}
		byteCount += count;
	}

	// Appends 0x80, zeros and the bit count, which ends the last block big-endian in a field of
	// countBytes bytes; without room for the field the padding runs into one more block.
	protected void padBlocks(int countBytes) {
		long bitCount = byteCount << 3;
		block[blockOffset++] = (byte) 0x80;
		if (blockOffset > block.length - countBytes) {
			while (blockOffset < block.length) block[blockOffset++] = 0;
			compress();
			blockOffset = 0;
		}
		// Input here never reaches 2^61 bytes, so the count's bytes above the last eight are zero.
		while (blockOffset < block.length - 8) block[blockOffset++] = 0;
		for (int i = 0; i < 8; i++) block[blockOffset++] = (byte) (bitCount >>> (56 - 8 * i));
		compress();
		blockOffset = 0;
	}
}

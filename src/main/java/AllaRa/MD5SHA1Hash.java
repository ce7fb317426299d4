/*
 * Computes a combined digest by feeding the same input to an MD5 digest and a SHA-1 digest. On
 * finishing, it joins their outputs, MD5 first, into a single 36-byte value.
 */
package AllaRa;

public class MD5SHA1Hash extends DigestBase {
	private DigestBase md5;
	private DigestBase sha1;

	public MD5SHA1Hash() {
		hashSize = 36;
		// initialize creates the two inner digests, and any exception it throws is dropped here.
		try {
			initialize();
		} 
		catch (Exception e) {
		}
	}

	@Override
	protected void update(byte[] data, int dataOffset, int dataLength) throws CryptoException {
		if (data == null)
			throw new NullParameterException("data");
		// The same bytes go to both digests, so they always hash identical input.
		md5.transformBlock(data, dataOffset, dataLength, data, dataOffset);
		sha1.transformBlock(data, dataOffset, dataLength, data, dataOffset);
	}

	@Override
	protected byte[] digest() throws CryptoException {
		byte[] empty = new byte[0];

		// Each inner digest is finished with an empty final block, so no further input is added
		// before reading its result.
		md5.transformFinalBlock(empty, 0, empty.length);
		sha1.transformFinalBlock(empty, 0, empty.length);
		byte[] md5Digest = CryptoFactory.getDigest(md5);
		byte[] sha1Digest = CryptoFactory.getDigest(sha1);

		// hashSize 36 holds the 16-byte MD5 digest at offset 0, followed by the 20-byte SHA-1
		// digest at offset 16.
		hashValue = new byte[hashSize];
		java.lang.System.arraycopy(md5Digest, 0, hashValue, 0, md5Digest.length);
		java.lang.System.arraycopy(sha1Digest, 0, hashValue, md5Digest.length,
				sha1Digest.length);
		return hashValue;
	}

	@Override
	public void initialize() throws CryptoException {
		// Calling initialize again replaces both digests with new ones, dropping any data fed so
		// far.
		md5 = new MD5Digest();
		sha1 = DigestBase.create("SHA1");
	}
}

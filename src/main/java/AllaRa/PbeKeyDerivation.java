package AllaRa;

/**
 * Derives keys and initialization vectors from a password as PKCS#12 does (RFC 7292, appendix
 * B): the password as big-endian UTF-16 with a closing zero, the salt, an id per purpose (1 key,
 * 2 IV) and the iteration count, run through the hash algorithm set.
 */
class PbeKeyDerivation {

	private byte[] salt = new byte[0];
	private byte[] password = new byte[2];
	private String hashAlgorithm = "SHA1";

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public void setPassword(String password) {
		this.password = StringUtil.getBytes(password + "\0", "UTF-16BE");
	}

	public byte[] deriveKey(int iterations, int length) throws LookupException {
		return derive(1, iterations, length);
	}

	public byte[] deriveIv(int iterations, int length) throws LookupException {
		return derive(2, iterations, length);
	}

	private byte[] derive(int id, int iterations, int length) throws LookupException {
		DigestBase digest = CryptoFactory.createHashAlgorithm(hashAlgorithm);
		int hashBytes = digest.getHashSize() / 8;
		int blockBytes = (hashBytes > 32) ? 128 : 64;
		byte[] diversifier = new byte[blockBytes];
		for (int k = 0; k < blockBytes; k++)
			diversifier[k] = (byte) id;
		byte[] input = join(repeat(salt, blockBytes), repeat(password, blockBytes));
		byte[] result = new byte[length];
		for (int done = 0; done < length; done += hashBytes) {
			digest.transformBlock(diversifier, 0, blockBytes, null, 0);
			digest.transformFinalBlock(input, 0, input.length);
			byte[] hash = digest.getHashValue();
			for (int r = 1; r < iterations; r++) {
				digest.transformFinalBlock(hash, 0, hash.length);
				hash = digest.getHashValue();
			}
			System.arraycopy(hash, 0, result, done, Math.min(hashBytes, length - done));
			// Each block of the input becomes (block + hash repeated to the block size + 1) mod
			// 2^(8 * block size).
			for (int j = 0; j < input.length; j += blockBytes) {
				int carry = 1;
				for (int k = blockBytes - 1; k >= 0; k--) {
					carry += (input[j + k] & 0xFF) + (hash[k % hashBytes] & 0xFF);
					input[j + k] = (byte) carry;
					carry >>>= 8;
				}
			}
		}
		return result;
	}

	// The data repeated to fill whole blocks.
	private static byte[] repeat(byte[] data, int blockBytes) {
		byte[] result = new byte[(data.length + blockBytes - 1) / blockBytes * blockBytes];
		for (int k = 0; k < result.length; k++)
			result[k] = data[k % data.length];
		return result;
	}

	private static byte[] join(byte[] first, byte[] second) {
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}

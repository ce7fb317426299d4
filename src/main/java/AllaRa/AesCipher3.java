/*
 * Configures the AES algorithm on LicenseHolder. The constructor fixes the key and block sizes,
 * the two init methods fill the IV or the key with random bytes, and the two create methods wrap
 * raw key and IV bytes in key objects. Both key objects get the same paramBits and iterations.
 */
package AllaRa;

/**
 * This class holds the AES algorithm.
 */
public class AesCipher3 extends LicenseHolder {

	public AesCipher3() {
		// Valid sizes run from 128 to 256 bits in steps of 64, which gives 128, 192 and 256, but
		// only 128 is listed as supported.
		validKeySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 64) };
		supportedKeySizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
		effectiveBits = 128;
		blockSize = 128;
		keySize = 256;
		paramBits = 1;
		iterations = 1;
	}

	@Override
	public void initPublicKey() throws CryptoException {
		// With keySize 256 the IV gets 256 / 8 = 32 random bytes.
		iv = CryptoFactory.randomBytes(keySize / 8);
	}

	@Override
	public void initPrivateKey() throws CryptoException {
		// With blockSize 128 the key gets 128 / 8 = 16 random bytes, passed through setKey.
		setKey(CryptoFactory.randomBytes(blockSize / 8));
	}

	@Override
	public CryptoKeyPair createPublicKey(byte[] raw, byte[] initialVector)
			throws CryptoException {
		// The public side decrypts with AesEncryptor, while the private side encrypts with a
		// BlockCipherAdapter.
		return new AesEncryptor(raw, initialVector, paramBits, iterations);
	}

	@Override
	public CryptoKeyPair createPrivateKey(byte[] raw, byte[] initialVector)
			throws CryptoException {
		return new BlockCipherAdapter(raw, initialVector, paramBits, iterations);
	}
}

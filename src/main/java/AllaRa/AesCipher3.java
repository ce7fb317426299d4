package AllaRa;

/**
 * This class holds the AES algorithm.
 */
public class AesCipher3 extends LicenseHolder {

	public AesCipher3() {
		// Key sizes run from 128 to 256 bits in steps of 64, giving 128, 192 or 256.
		m_keySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 64) };
		m_privateKeySizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
		m_defaultPublicKeySize = 128;
		m_defaultPrivateKeySize = 128;
		m_defaultKeySize = 256;
		m_cipherMode = 1;
		m_paddingMode = 1;
	}

	@Override
	public void initPublicKey() throws CryptoException {
		// Key sizes are in bits, so the default 256 gives 32 random bytes.
		setPublicKey(CryptoFactory.randomBytes(m_defaultKeySize / 8));
	}

	@Override
	public void initPrivateKey() throws CryptoException {
		// 128 bits gives 16 random bytes.
		setPrivateKey(CryptoFactory.randomBytes(m_defaultPrivateKeySize / 8));
	}

	@Override
	public CryptoKeyPair createPublicKey(byte[] raw, byte[] initialVector)
			throws CryptoException {
		// The public side encrypts with AesEncryptor, while the private side uses a
		// BlockCipherAdapter.
		return new AesEncryptor(raw, initialVector, m_cipherMode, m_paddingMode);
	}

	@Override
	public CryptoKeyPair createPrivateKey(byte[] raw, byte[] initialVector)
			throws CryptoException {
		return new BlockCipherAdapter(raw, initialVector, m_cipherMode, m_paddingMode);
	}
}

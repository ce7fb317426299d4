package AllaRa;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Base of the symmetric algorithms. As CryptoFactory sets them, paramBits holds the cipher mode
 * and iterations the padding (see CryptoKeyPair); KeyGenerator keeps the key in iv and the
 * initialization vector in key. createPublicKey makes the decrypting transform, createPrivateKey
 * the encrypting one.
 */
public abstract class LicenseHolder extends KeyGenerator {

	public LicenseHolder() {
		paramBits = 1;
		iterations = 2;
		blockSize = 8;
	}

	protected LicenseHolder(KeySizeRange keySizes, int defaultKeySize, int blockBytes) {
		this();
		validKeySizes = new KeySizeRange[] { keySizes };
		keySize = defaultKeySize;
		blockSize = blockBytes;
	}

	// The block cipher of the algorithm; the stream cipher RC4Cipher has none.
	protected BlockCipher createEngine() {
		return null;
	}

	protected CipherParameters createKeyParameter(byte[] key) {
		return new KeyParameter(key);
	}

	public CryptoKeyPair createEncryptor(byte[] key, byte[] iv) throws LookupException {
		return createTransform(true, key, iv);
	}

	public CryptoKeyPair createDecryptor(byte[] key, byte[] iv) throws LookupException {
		return createTransform(false, key, iv);
	}

	private CryptoKeyPair createTransform(boolean encrypting, byte[] key, byte[] iv) throws LookupException {
		BlockCipher engine = createEngine();
		if (engine == null)
			throw new LookupException("The algorithm has no block cipher transform.");
		return new CryptoKeyPair(engine, encrypting, createKeyParameter(key), iv, paramBits, iterations);
	}

	@Override
	public CryptoKeyPair createPublicKey(byte[] key, byte[] iv) throws LookupException {
		return createDecryptor(key, iv);
	}

	@Override
	public CryptoKeyPair createPrivateKey(byte[] key, byte[] iv) throws LookupException {
		return createEncryptor(key, iv);
	}

	@Override
	public void initPublicKey() {
		iv = CryptoFactory.randomBytes(keySize / 8);
	}

	@Override
	public void initPrivateKey() {
		key = CryptoFactory.randomBytes(blockSize);
	}

	// Gives each of the 8 DES key bytes at offset odd parity through its lowest bit.
	public void adjustKeyBlock(byte[] keyBytes, int offset) {
		for (int i = offset; i < offset + 8; i++) {
			int b = keyBytes[i] & 0xFE;
			keyBytes[i] = (byte) (b | (~Integer.bitCount(b) & 1));
		}
	}
}

/*
 * An abstract base that holds the settings for key generation and the key and IV bytes. It checks
 * requested sizes against the validKeySizes ranges. In generateKey it calls the subclass init
 * hooks for whichever of iv or key is still null, then hands both to createPrivateKey.
 */
package AllaRa;

public abstract class KeyGenerator {

	protected int keySize;
	protected int blockSize;
	protected int effectiveBits;
	protected KeySizeRange[] supportedKeySizes;
	protected KeySizeRange[] validKeySizes;
	protected int paramBits;
	protected int iterations;

	protected byte[] key = null;
	protected byte[] iv = null;

	public void setKeySize(int keySize) throws LookupException {

		if (!isValidKeySize(keySize)) {
			throw new LookupException("Key size is not valid for this algorithm.");
		}
		this.keySize = keySize;
	}

	public void setEffectiveBits(int effectiveBits) {
		this.effectiveBits = effectiveBits;
	}

	public void setKey(byte[] key) {
		setEffectiveBits(key.length * 8);
		this.key = key.clone();
	}

	/**
	 * The IV length in bits becomes the key size, so a 16-byte IV needs 128 to be valid. If it is
	 * not valid, the exception leaves iv unchanged.
	 */
	public void setIv(byte[] iv) throws LookupException {
		setKeySize(iv.length * 8);
		this.iv = iv.clone();
	}

	public void setParamBits(int bits) {
		this.paramBits = bits;
	}

	public void setIterations(int i) {
		this.iterations = i;
	}

	/**
	 * iv is checked before key, so initPublicKey runs first. Whatever the hooks leave null is
	 * passed on to createPrivateKey as it is.
	 */
	public CryptoKeyPair generateKey() throws LookupException {

		if (iv == null) {
			initPublicKey();
		}

		if (key == null) {
	        initPrivateKey();
		}
		return createPrivateKey(iv, key);
	}

	//////////////////////////////////////////////////////////
	// Utility methods
	//////////////////////////////////////////////////////////

	public boolean isValidKeySize(int bits) {
		// Each range is walked from its minimum by its step up to its maximum. For example, min
		// 40, max 128, step 8 accepts 64 after trying 40, 48 and 56.
		boolean valid = false;
		outerloop:
		for(int ii=0; ii<validKeySizes.length; ii++) {
			int size = validKeySizes[ii].getMinSize();
			while (true) {
				if (size == bits) {
					valid = true;
					break outerloop;
				}
				if (size == validKeySizes[ii].getMaxSize())
					break;
				size += validKeySizes[ii].getStepSize();
			}
		}
		return valid;
	}

	//////////////////////////////////////////////////////////
	// Abstract methods
	//////////////////////////////////////////////////////////

	public abstract CryptoKeyPair createPublicKey(byte[] iv, byte[] n) throws LookupException;

	public abstract void initPublicKey() throws LookupException;

	public abstract CryptoKeyPair createPrivateKey(byte[] iv, byte[] n) throws LookupException;

	public abstract void initPrivateKey() throws LookupException;

}

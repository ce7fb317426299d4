package AllaRa;

/**
 * Base of the decrypting transforms that run their own block function: processBlock runs the
 * inverse function, or in OFB and CFB (modes 3 and 4) the forward one.
 */
abstract class AbstractBlockCipher extends BlockCipher {

	protected int cipherMode;
	protected int operation;
	protected boolean keyInitialized, cipherInitialized;

	AbstractBlockCipher(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding) {
		super(iv, inputBlockSize, mode, padding, false);
		cipherMode = mode;
		operation = mode;
	}
}

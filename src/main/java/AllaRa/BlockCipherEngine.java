package AllaRa;

/**
 * An encrypting transform (see BlockCipher) whose block function is transformBlock.
 */
abstract class BlockCipherEngine extends BlockCipher {

	protected boolean keyReady;

	BlockCipherEngine(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding) {
		super(iv, inputBlockSize, outputBlockSize, mode, padding);
	}

	protected abstract void transformBlock() throws Exception;

	@Override
	protected void processBlock() throws Exception {
		transformBlock();
	}
}

package AllaRa;

/**
 * A decrypting transform (see AbstractBlockCipher) whose block function is transformBlock.
 */
abstract class BlockCipherBase extends AbstractBlockCipher {

	protected int mode;
	protected boolean keyReady;

	BlockCipherBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding) {
		super(iv, inputBlockSize, outputBlockSize, mode, padding);
		this.mode = mode;
	}

	protected abstract void transformBlock() throws Exception;

	@Override
	protected void processBlock() throws Exception {
		transformBlock();
	}
}

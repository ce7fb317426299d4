package AllaRa;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Base of the encrypting transforms that run their own block function: the subclass expands its
 * key and transforms block in place in processBlock, and CryptoKeyPair runs the mode and padding
 * around it. A stream cipher takes the whole data as its block.
 */
abstract class BlockCipher extends CryptoKeyPair {

	protected byte[] block;
	// What the ciphers record once their key is expanded.
	protected boolean keySet, ivSet, keyScheduled, keyed, initialized, ready, useIv, finished;
	protected boolean isStreamCipher, canReuseTransform, canTransformMultipleBlocks;

	BlockCipher(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding) {
		this(iv, inputBlockSize, mode, padding, true);
	}

	BlockCipher(byte[] iv, int blockSize, int mode, int padding, boolean encrypting) {
		block = new byte[blockSize];
		// The key is the subclass's own, so the engine takes none.
		init(new Engine(), encrypting, new KeyParameter(new byte[0]), iv, mode, padding);
	}

	protected abstract void processBlock() throws Exception;

	@Override
	public byte[] transform(byte[] data, int offset, int count) throws LookupException {
		if (!isStreamCipher)
			return super.transform(data, offset, count);
		block = StringUtil.copyRange(data, offset, count);
		runBlock();
		return block;
	}

	private void runBlock() {
		try {
			processBlock();
		}
		catch (Exception e) {
			throw new NetException(e);
		}
	}

	private class Engine implements org.bouncycastle.crypto.BlockCipher {

		public void init(boolean encrypting, CipherParameters key) {
		}

		public String getAlgorithmName() {
			return BlockCipher.this.getClass().getSimpleName();
		}

		public int getBlockSize() {
			return block.length;
		}

		public int processBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
			System.arraycopy(in, inOffset, block, 0, block.length);
			runBlock();
			System.arraycopy(block, 0, out, outOffset, block.length);
			return block.length;
		}

		public void reset() {
		}
	}
}

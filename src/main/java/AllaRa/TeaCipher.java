/*
 * Runs RC4Cipher through the BlockCipher framework. The constructor turns the key into a schedule
 * with keySchedule, and each processBlock call transforms the block with it. The two-int state
 * array starts at zero and is passed along on every call.
 */
package AllaRa;

class TeaCipher extends BlockCipher {
	private int[] key;
	private int[] state;

	TeaCipher(byte[] cipherKey, byte[] ivec, int cipherMode, int padding) {
		super(ivec, 8, 8, cipherMode, padding);
		key = RC4Cipher.keySchedule(cipherKey);
		state = new int[2];
		state[1] = 0;
		state[0] = 0;
		isStreamCipher = true;
		canReuseTransform = true;
		canTransformMultipleBlocks = true;
	}

	@Override
	protected void processBlock() throws Exception {
		RC4Cipher.crypt(block, key, state);
	}
}

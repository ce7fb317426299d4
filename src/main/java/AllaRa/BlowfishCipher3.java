/*
 * Runs a Blowfish block cipher on 8-byte blocks. The constructor expands the key once into the
 * P-array and four S-boxes through BlowfishCipher2.expandKey. processBlock then encrypts or
 * decrypts the current block in place with those tables, choosing the direction from cipherMode.
 */
package AllaRa;

class BlowfishCipher3 extends AbstractBlockCipher {
	private int[] pArray = new int[18];
	private int[] sBox1 = new int[256];
	private int[] sBox2 = new int[256];
	private int[] sBox3 = new int[256];
	private int[] sBox4 = new int[256];

	BlowfishCipher3(byte[] cipherKey, byte[] ivec, int cipherMode, int padding) {
		super(ivec, 8, 8, cipherMode, padding);
		BlowfishCipher2.expandKey(cipherKey, pArray, sBox1, sBox2, sBox3, sBox4);
		// The tables never change after construction, so the transform is flagged as reusable.
		canReuseTransform = true;
		canTransformMultipleBlocks = true;
	}

	@Override
	protected void processBlock() throws Exception {
		// modes 3 and 4 run the block function in the forward direction
		if (cipherMode == 4 || cipherMode == 3)
			BlowfishCipher2.encryptBlock(block, pArray, sBox1, sBox2, sBox3, sBox4);
		else
			BlowfishCipher2.decryptBlock(block, pArray, sBox1, sBox2, sBox3, sBox4);
	}
}

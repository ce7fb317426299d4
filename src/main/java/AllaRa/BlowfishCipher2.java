package AllaRa;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.BlowfishEngine;

/**
 * The Blowfish algorithm, run by the bcprov engine.
 */
public class BlowfishCipher2 extends LicenseHolder {

	public BlowfishCipher2() {
		super(new KeySizeRange(32, 448, 8), 128, 8);
	}

	@Override
	protected BlockCipher createEngine() {
		return new BlowfishEngine();
	}

	// The schedule of BlowfishCipher and BlowfishCipher3 holds the key in the first S-box.
	static void setupKey(byte[] key, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		keepKey(key, s0);
	}

	static void expandKey(byte[] key, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		setupKey(key, p, s0, s1, s2, s3);
	}

	static void processBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		encryptBlock(block, p, s0, s1, s2, s3);
	}

	static void encryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		runBlock(new BlowfishEngine(), true, keyOf(s0), block);
	}

	static void decryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		runBlock(new BlowfishEngine(), false, keyOf(s0), block);
	}
}

package AllaRa;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.TwofishEngine;

/**
 * The Twofish algorithm, run by the bcprov engine.
 */
public class TwofishCipher extends LicenseHolder {

	public TwofishCipher() {
		super(new KeySizeRange(128, 256, 64), 256, 16);
	}

	@Override
	protected BlockCipher createEngine() {
		return new TwofishEngine();
	}

	// TwofishBlockCipher's schedule holds the key in the subkeys.
	static void expandKey(byte[] key, int[] subkeys, int[] sBox) {
		keepKey(key, subkeys);
	}

	// Encrypts one block in place.
	static void transformBlock(byte[] block, int[] subkeys, int[] sBox) {
		runBlock(new TwofishEngine(), true, keyOf(subkeys), block);
	}
}

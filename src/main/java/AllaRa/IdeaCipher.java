package AllaRa;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.util.Pack;

/**
 * The IDEA algorithm, run by the bcprov engine.
 */
public class IdeaCipher extends LicenseHolder {

	public IdeaCipher() {
		super(new KeySizeRange(128, 128, 0), 128, 8);
	}

	@Override
	protected BlockCipher createEngine() {
		return new IDEAEngine();
	}

	// IdeaMode's schedule holds the key's eight 16-bit words, its first eight subkeys.
	static void expandKey(byte[] key, short[] subkeys) {
		for (int i = 0; i < 8; i++)
			subkeys[i] = Pack.bigEndianToShort(key, 2 * i);
	}

	// Encrypts one block in place.
	static void crypt(byte[] block, short[] subkeys) {
		byte[] key = new byte[16];
		for (int i = 0; i < 8; i++)
			Pack.shortToBigEndian(subkeys[i], key, 2 * i);
		runBlock(new IDEAEngine(), true, key, block);
	}
}

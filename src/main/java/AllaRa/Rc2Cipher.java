package AllaRa;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * The RC2 algorithm, run by the bcprov engine; the key size set is the effective key length.
 */
public class Rc2Cipher extends LicenseHolder {

	public Rc2Cipher() {
		super(new KeySizeRange(40, 128, 8), 128, 8);
	}

	@Override
	protected BlockCipher createEngine() {
		return new RC2Engine();
	}

	@Override
	protected CipherParameters createKeyParameter(byte[] key) {
		return new RC2Parameters(key, keySize);
	}

	// DesCipher's schedule holds the key, whose length gives the effective bits.
	static int[] expandKey(byte[] key) {
		int[] subkeys = new int[key.length + 1];
		keepKey(key, subkeys);
		return subkeys;
	}

	static void encryptBlock(byte[] block, int[] subkeys) {
		runBlock(new RC2Engine(), true, keyOf(subkeys), block);
	}

	static void decryptBlock(byte[] block, int[] subkeys) {
		runBlock(new RC2Engine(), false, keyOf(subkeys), block);
	}
}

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
}

package AllaRa;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * The CAST5 (CAST-128) algorithm, run by the bcprov engine.
 */
public class Cast5Cipher extends LicenseHolder {

	public Cast5Cipher() {
		super(new KeySizeRange(40, 128, 8), 128, 8);
	}

	@Override
	protected BlockCipher createEngine() {
		return new CAST5Engine();
	}
}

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
}

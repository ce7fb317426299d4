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
}

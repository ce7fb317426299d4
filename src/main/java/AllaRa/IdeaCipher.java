package AllaRa;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.IDEAEngine;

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
}

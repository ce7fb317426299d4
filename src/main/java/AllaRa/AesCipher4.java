package AllaRa;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;

/**
 * The AES algorithm, run by the bcprov engine.
 */
public class AesCipher4 extends LicenseHolder {

	public AesCipher4() {
		super(new KeySizeRange(128, 256, 64), 256, 16);
	}

	@Override
	protected BlockCipher createEngine() {
		return AESEngine.newInstance();
	}
}

package AllaRa;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The decrypting transform of AesCipher3, run by the bcprov engine.
 */
class AesEncryptor extends CryptoKeyPair {

	AesEncryptor(byte[] key, byte[] iv, int mode, int padding) {
		super(AESEngine.newInstance(), false, new KeyParameter(key), iv, mode, padding);
	}
}

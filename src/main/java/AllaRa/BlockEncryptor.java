package AllaRa;

import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The encrypting transform of triple DES (AesCipher), for a 16- or 24-byte key.
 */
class BlockEncryptor extends CryptoKeyPair {

	BlockEncryptor(byte[] key, byte[] iv, int mode, int padding) {
		super(new DESedeEngine(), true, new KeyParameter(key), iv, mode, padding);
	}
}

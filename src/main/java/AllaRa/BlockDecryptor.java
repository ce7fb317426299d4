package AllaRa;

import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The decrypting transform of triple DES (AesCipher), for a 16- or 24-byte key.
 */
class BlockDecryptor extends CryptoKeyPair {

	BlockDecryptor(byte[] key, byte[] iv, int mode, int padding) {
		super(new DESedeEngine(), false, new KeyParameter(key), iv, mode, padding);
	}
}

package AllaRa;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * A cipher transform made for one key: runs data through a block cipher in ECB (mode 2) or else
 * CBC, with PKCS#7 padding (padding 2) or none.
 */
public class CryptoKeyPair {

	private BufferedBlockCipher cipher;

	public CryptoKeyPair(BlockCipher engine, boolean encrypting, CipherParameters key, byte[] iv, int mode, int padding) {
		if (mode != 2) {
			engine = CBCBlockCipher.newInstance(engine);
			key = new ParametersWithIV(key, iv, 0, engine.getBlockSize());
		}
		cipher = (padding == 2) ? new PaddedBufferedBlockCipher(engine, new PKCS7Padding()) : new DefaultBufferedBlockCipher(engine);
		cipher.init(encrypting, key);
	}

	public byte[] transform(byte[] data, int offset, int count) throws LookupException {
		byte[] out = new byte[cipher.getOutputSize(count)];
		try {
			int length = cipher.processBytes(data, offset, count, out, 0);
			length += cipher.doFinal(out, length);
			return StringUtil.copyRange(out, 0, length);
		}
		catch (InvalidCipherTextException e) {
			throw new LookupException(e.getMessage());
		}
	}
}

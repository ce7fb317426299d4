package AllaRa;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * A cipher transform made for one key: runs data through a block cipher in ECB (mode 2), OFB (3),
 * CFB (4, a block's feedback) or else CBC, with PKCS#7 padding (padding 2) or none.
 */
public class CryptoKeyPair {

	private BufferedBlockCipher cipher;

	protected CryptoKeyPair() {
	}

	public CryptoKeyPair(BlockCipher engine, boolean encrypting, CipherParameters key, byte[] iv, int mode, int padding) {
		init(engine, encrypting, key, iv, mode, padding);
	}

	protected void init(BlockCipher engine, boolean encrypting, CipherParameters key, byte[] iv, int mode, int padding) {
		if (mode != 2)
			key = new ParametersWithIV(key, iv, 0, engine.getBlockSize());
		if (mode == 3)
			engine = new OFBBlockCipher(engine, engine.getBlockSize() * 8);
		else if (mode == 4)
			engine = CFBBlockCipher.newInstance(engine, engine.getBlockSize() * 8);
		else if (mode != 2)
			engine = CBCBlockCipher.newInstance(engine);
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

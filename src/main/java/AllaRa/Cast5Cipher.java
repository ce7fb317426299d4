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

	// AesCipher2's schedule: the 16 masking and 16 rotation subkeys, and the round count (12 for
	// keys of up to 80 bits, else 16).
	static int expandKey(byte[] key, int[] masking, byte[] rotation) {
		new Schedule(key).copyTo(masking, rotation);
		return (key.length <= 10) ? 12 : 16;
	}

	// AesCipher2's block steps, by the names it calls them: decryptBlock runs the forward
	// function, encryptBlock the inverse.
	static void decryptBlock(byte[] block, int[] masking, byte[] rotation, int rounds) {
		new Schedule(masking, rotation, rounds).run(true, block);
	}

	static void encryptBlock(byte[] block, int[] masking, byte[] rotation, int rounds) {
		new Schedule(masking, rotation, rounds).run(false, block);
	}

	private static class Schedule extends CAST5Engine {

		Schedule(byte[] key) {
			setKey(key);
		}

		// A key of the round count's length sets the count; the subkeys are then replaced.
		Schedule(int[] masking, byte[] rotation, int rounds) {
			this(new byte[(rounds == 12) ? 10 : 16]);
			for (int i = 0; i < 16; i++) {
				_Km[i + 1] = masking[i];
				_Kr[i + 1] = rotation[i];
			}
		}

		void copyTo(int[] masking, byte[] rotation) {
			for (int i = 0; i < 16; i++) {
				masking[i] = _Km[i + 1];
				rotation[i] = (byte) _Kr[i + 1];
			}
		}

		void run(boolean forward, byte[] block) {
			if (forward)
				encryptBlock(block, 0, block, 0);
			else
				decryptBlock(block, 0, block, 0);
		}
	}
}

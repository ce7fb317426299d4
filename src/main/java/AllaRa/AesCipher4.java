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

	// BlockCipherAdapter's schedules hold the key; the round count is 10, 12 or 14 by its length.
	static int expandKey(byte[] key, int[] schedule, int[] inverseSchedule) {
		keepKey(key, schedule);
		keepKey(key, inverseSchedule);
		return key.length / 4 + 6;
	}

	// Encrypts one block in place.
	static void processBlock(byte[] block, int[] schedule, int rounds) {
		runBlock(AESEngine.newInstance(), true, keyOf(schedule), block);
	}
}

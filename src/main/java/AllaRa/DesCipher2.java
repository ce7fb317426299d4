package AllaRa;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESEngine;

/**
 * The DES algorithm, run by the bcprov engine, and the single-block helpers WordBlockCipher runs
 * its triple DES on: a 32-word key schedule, and a block held as two little-endian words.
 */
public class DesCipher2 extends LicenseHolder {

	public DesCipher2() {
		super(new KeySizeRange(64, 64, 0), 64, 8);
	}

	@Override
	protected BlockCipher createEngine() {
		return new DESEngine();
	}

	static void expandKey(byte[] key, int offset, int[] subkeys) {
		System.arraycopy(new Schedule().expand(StringUtil.copyRange(key, offset, 8)), 0, subkeys, 0, 32);
	}

	static void encrypt(int[] words, int[] subkeys) {
		byte[] block = new byte[8];
		for (int i = 0; i < 8; i++)
			block[i] = (byte) (words[i >> 2] >>> ((i & 3) * 8));
		new Schedule().run(subkeys, block);
		words[0] = 0;
		words[1] = 0;
		for (int i = 0; i < 8; i++)
			words[i >> 2] |= (block[i] & 0xFF) << ((i & 3) * 8);
	}

	static void decrypt(int[] words, int[] subkeys) {
		encrypt(words, reversed(subkeys));
	}

	// KeyedBlockCipher2's block steps, by the names it calls them: encryptBlock runs the inverse
	// function, decryptBlock the forward one.
	static void encryptBlock(byte[] block, int[] subkeys) {
		new Schedule().run(reversed(subkeys), block);
	}

	static void decryptBlock(byte[] block, int[] subkeys) {
		new Schedule().run(subkeys, block);
	}

	// Decryption runs the 16 round-key pairs in reverse order.
	private static int[] reversed(int[] subkeys) {
		int[] reversed = new int[32];
		for (int i = 0; i < 32; i += 2) {
			reversed[i] = subkeys[30 - i];
			reversed[i + 1] = subkeys[31 - i];
		}
		return reversed;
	}

	private static class Schedule extends DESEngine {

		int[] expand(byte[] key) {
			return generateWorkingKey(true, key);
		}

		void run(int[] subkeys, byte[] block) {
			desFunc(subkeys, block, 0, block, 0);
		}
	}
}

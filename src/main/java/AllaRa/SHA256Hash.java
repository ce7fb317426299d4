package AllaRa;

/**
 * SHA-256 (FIPS 180-4): bytes collect in a 64-byte block, each full block is compressed into the
 * eight state words, and digest() pads and appends the 64-bit bit count. The result is the first
 * hashSize bits of the state, so a subclass with other initial values and a smaller size gives
 * SHA-224.
 */
public class SHA256Hash extends DigestBase implements Cloneable {

	private static final int[] ROUND_CONSTANTS = {
		0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
		0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
		0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
		0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
		0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
		0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
		0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
		0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
	};

	protected int[] state = new int[8];
	private int[] schedule = new int[64];

	public SHA256Hash() {
		hashSize = 256;
		block = new byte[64];
		try {
			initialize();
		} catch (Exception e) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SHA256Hash copy = new SHA256Hash();
		copyTo(copy);
		return copy;
	}

	public void copyTo(SHA256Hash other) {
		System.arraycopy(state, 0, other.state, 0, state.length);
		copyBlocksTo(other);
	}

	@Override
	public void initialize() throws CryptoException {
		state[0] = 0x6a09e667;
		state[1] = 0xbb67ae85;
		state[2] = 0x3c6ef372;
		state[3] = 0xa54ff53a;
		state[4] = 0x510e527f;
		state[5] = 0x9b05688c;
		state[6] = 0x1f83d9ab;
		state[7] = 0x5be0cd19;
		blockOffset = 0;
		byteCount = 0;
	}

	@Override
	protected void update(byte[] data, int offset, int count) {
		updateBlocks(data, offset, count);
	}

	@Override
	protected byte[] digest() {
		padBlocks(8);
		byte[] result = new byte[hashSize / 8];
		for (int i = 0; i < result.length; i++) result[i] = (byte) (state[i >> 2] >>> (24 - 8 * (i & 3)));
		return result;
	}

	@Override
	protected void compress() {
		for (int i = 0; i < 16; i++) {
			schedule[i] = (block[i * 4] << 24) | ((block[i * 4 + 1] & 0xff) << 16)
					| ((block[i * 4 + 2] & 0xff) << 8) | (block[i * 4 + 3] & 0xff);
		}
		for (int i = 16; i < 64; i++) {
			int s0 = Integer.rotateRight(schedule[i - 15], 7) ^ Integer.rotateRight(schedule[i - 15], 18) ^ (schedule[i - 15] >>> 3);
			int s1 = Integer.rotateRight(schedule[i - 2], 17) ^ Integer.rotateRight(schedule[i - 2], 19) ^ (schedule[i - 2] >>> 10);
			schedule[i] = schedule[i - 16] + s0 + schedule[i - 7] + s1;
		}
		// v holds the working variables a to h; each round shifts them down one place.
		int[] v = state.clone();
		for (int i = 0; i < 64; i++) {
			int t1 = v[7] + (Integer.rotateRight(v[4], 6) ^ Integer.rotateRight(v[4], 11) ^ Integer.rotateRight(v[4], 25))
					+ ((v[4] & v[5]) ^ (~v[4] & v[6])) + ROUND_CONSTANTS[i] + schedule[i];
			int t2 = (Integer.rotateRight(v[0], 2) ^ Integer.rotateRight(v[0], 13) ^ Integer.rotateRight(v[0], 22))
					+ ((v[0] & v[1]) ^ (v[0] & v[2]) ^ (v[1] & v[2]));
			System.arraycopy(v, 0, v, 1, 7);
			v[4] += t1;
			v[0] = t1 + t2;
		}
		for (int i = 0; i < 8; i++)
			state[i] += v[i];
	}
}

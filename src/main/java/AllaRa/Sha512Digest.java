/*
 * Computes SHA-384 by reusing the SHA-512 machinery of SHA512Hash, with hashSize set to 384 and
 * different initial state words.
 */
package AllaRa;

public class Sha512Digest extends SHA512Hash {

	public Sha512Digest() {
		hashSize = 384;
		try {
			initialize();
		} catch (Exception e) {

		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Sha512Digest h = new Sha512Digest();
		// Copies this digest's state into a freshly initialized instance through copyTo.
		copyTo(h);
		return h;
	}

	// SHA-384 initial hash values
	@Override
	public void initialize() throws HashException {
		// The base initialize runs first, so its reset is finished before the eight state words
		// are overwritten.
		super.initialize();

		state[0] = 0xcbbb9d5dc1059ed8L;
		state[1] = 0x629a292a367cd507L;
		state[2] = 0x9159015a3070dd17L;
		state[3] = 0x152fecd8f70e5939L;
		state[4] = 0x67332667ffc00b31L;
		state[5] = 0x8eb44a8768581511L;
		state[6] = 0xdb0c2e0d64f98fa7L;
		state[7] = 0x47b5481dbefa4fa4L;
	}
}

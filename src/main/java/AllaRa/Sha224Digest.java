/*
 * Derives SHA-224 from the SHA256Hash engine. initialize runs the parent setup and then replaces
 * its starting state with the SHA-224 values. clone builds a fresh instance and copies the state
 * into it through copyTo.
 */
package AllaRa;

/**
 * This class holds the SHA-224 digest.
 */
public class Sha224Digest extends SHA256Hash {

	public Sha224Digest() {
		hashSize = 224;
		try {
			initialize();
		} catch (Exception x) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Sha224Digest copy = new Sha224Digest();
		copyTo(copy);
		return copy;
	}

	@Override
	public void initialize() throws CryptoException {
		super.initialize();
		// These are assigned after super.initialize() so they overwrite the parent's starting
		// words instead of being overwritten by them.
		this.state[0] = -1056596264;
		this.state[1] = 914150663;
		this.state[2] = 812702999;
		this.state[3] = -150054599;
		this.state[4] = -4191439;
		this.state[5] = 1750603025;
		this.state[6] = 1694076839;
		this.state[7] = -1090891868;
	}
}

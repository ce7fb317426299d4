package AllaRa;

import java.math.BigInteger;

/**
 * A DSA key's values as a key file gives them, with its algorithm and the password it came with.
 */
class KeyBase {

	BigInteger p;
	BigInteger q;
	BigInteger g;
	BigInteger x;
	BigInteger y;
	String algorithm;
	String password;

	void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	void setPassword(String password) {
		this.password = password;
	}
}

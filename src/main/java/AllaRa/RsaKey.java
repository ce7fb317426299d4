package AllaRa;

import java.math.BigInteger;

/**
 * An RSA key's values as a key file gives them; buildKeys keeps the password and works out the
 * CRT exponents a file leaves out.
 */
class RsaKey {

	BigInteger modulus;
	BigInteger publicExponent;
	BigInteger privateExponent;
	BigInteger prime1;
	BigInteger prime2;
	BigInteger exponent1;
	BigInteger exponent2;
	BigInteger coefficient;
	String password;

	void buildKeys(String password) {
		this.password = password;
		if (exponent1 == null && privateExponent != null && prime1 != null && prime2 != null) {
			exponent1 = privateExponent.mod(prime1.subtract(BigInteger.ONE));
			exponent2 = privateExponent.mod(prime2.subtract(BigInteger.ONE));
		}
	}
}

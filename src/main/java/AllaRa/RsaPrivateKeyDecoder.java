package AllaRa;

import java.math.BigInteger;

/**
 * Decodes an ASN.1 encoded RSA private key.
 * 
 * The key values are read in the following order:
 * 
 * <code><pre>
 * RSAPrivateKey ::= SEQUENCE {
 *   version Version, 
 *   modulus INTEGER, -- n 
 *   publicExponent INTEGER, -- e 
 *   privateExponent INTEGER, -- d 
 *   prime1 INTEGER, -- p 
 *   prime2 INTEGER, -- q 
 *   exponent1 INTEGER, -- d mod (p-1) 
 *   exponent2 INTEGER, -- d mod (q-1) 
 *   coefficient INTEGER, -- (inverse of q) mod p 
 * } 
 * </pre></code>
 */
/*package*/ class RsaPrivateKeyDecoder extends RsaKey {

	/**
	 * Reads the outer SEQUENCE header, then skips the version element so the next readContent
	 * returns the first key value.
	 */
	public RsaPrivateKeyDecoder(byte[] key, String keyPassword) {		
		DerWriter aKeyDecoder = new DerWriter(key);
		try {
			aKeyDecoder.readHeader();
			aKeyDecoder.skipElement();
		}
		catch (Exception e) {
			throw new NetException(280, "Error decoding key: password was incorrect.");
		}
		
		// Without the nested wrapping below, this content is the modulus n.
		byte[] data = aKeyDecoder.readContent();
		
		int nextTag = aKeyDecoder.peekTag();
		// A constructed element follows, so the key is wrapped one more level: the content just
		// read is not the modulus and the next element is read instead.
		if ((nextTag & 0x10) == 16) {
			DerWriter innerDecoder = new DerWriter(data);
			innerDecoder.skipTag();
			innerDecoder.skipLength();
			data = aKeyDecoder.readContent();

			nextTag = aKeyDecoder.peekTag();
			// Bit 4 here means an OCTET STRING holding the inner RSAPrivateKey, which is opened
			// and its version skipped in turn.
			if ((nextTag & 4) == 4) {		
				aKeyDecoder = new DerWriter(data);
				aKeyDecoder.readHeader();
				aKeyDecoder.skipElement();
				data = aKeyDecoder.readContent();
			}
		}		
		
		nextTag = aKeyDecoder.peekTag();
		// Every key value is an INTEGER (tag 2); anything else means the layout is not one handled
		// here.
		if ((nextTag & 2) != 2) {
			// not a private key
			throw new NetException(280, "Unknown ASN.1 format for RSA key.");
		}
				
		try {
			// Sign 1 reads each value as unsigned big-endian, so a leading 0x80 byte never gives a
			// negative number.
			modulus = new BigInteger(1, data);
			publicExponent = new BigInteger(1, aKeyDecoder.readContent());
			privateExponent = new BigInteger(1, aKeyDecoder.readContent());
			prime1 = new BigInteger(1, aKeyDecoder.readContent());
			prime2 = new BigInteger(1, aKeyDecoder.readContent());
			exponent1 = new BigInteger(1, aKeyDecoder.readContent());
			exponent2 = new BigInteger(1, aKeyDecoder.readContent());
			coefficient = new BigInteger(1, aKeyDecoder.readContent());
		}
		catch (Exception e) {
			throw new NetException(280, "Error decoding key: password was incorrect.");
		}

		buildKeys(keyPassword);
	}
}

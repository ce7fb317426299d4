package AllaRa;

import java.math.BigInteger;

class DsaPrivateKey extends KeyBase {

	/**
	 * Accepts both a bare p, q, g, y sequence and a form where p, q, g are nested inside an inner
	 * sequence after one skipped element. Any decode failure is reported as a wrong password.
	 */
	DsaPrivateKey(byte[] key, String passwd) {
		// Create the key from bytes
		// There are two formats for key files, check for both
		try {
			DerWriter dr = new DerWriter(key);

			byte[] buf;
			try {
				dr.enterSequence();
				buf = dr.readValue();
			} catch (Exception e) {
				throw new NetException(280, "Error decoding key: password was incorrect.");
			}

			// Reader for the p, q and g integers
			DerWriter params;
			// Bit 0x10 of the tag marks a constructed value, meaning the nested key form.
			if ((dr.lastTag() & 0x10) == 0x10) {
				// This was a sequence - skip its first element and read the
				// integers from the next one
				DerWriter innerDR = new DerWriter(buf);
				innerDR.skipValue();
				params = new DerWriter(innerDR.readValue());
				buf = params.readValue();
			} else
				params = dr;

			// Integers in order: p (prime), q (subprime), g (base)
			if ((params.lastTag() & 2) != 2)
				throw new NetException(280, "Unknown ASN.1 format for DSA key.");
			p = new BigInteger(1, buf);

			buf = params.readValue();
			q = new BigInteger(1, buf);
			buf = params.readValue();
			g = new BigInteger(1, buf);

			// The last integer is read from the outer reader
			buf = dr.readValue();

			// With a BIT STRING, the first byte is the unused-bits count and the integer is
			// DER-encoded inside the rest.
			if ((dr.lastTag() & 3) == 3) {
				// Bit string: drop the leading padding byte
				byte padding = buf[0];
				dr = new DerWriter(StringUtil.copyRange(buf, 1, buf.length - 1));
				buf = dr.readValue();
			}

			if ((dr.lastTag() & 2) != 2)
				throw new NetException(280, "Unknown ASN.1 format for DSA key.");
			y = new BigInteger(1, buf);
		} catch (Exception e) {
			throw new NetException(280, "Error decoding key: password was incorrect.");
		}
		setPassword(passwd);
	}
}

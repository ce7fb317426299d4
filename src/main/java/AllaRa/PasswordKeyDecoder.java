/*
 * Reads an RSA key from DER bytes: a header, then six blocks in fixed order into the inherited key
 * fields, then calls buildKeys with the password.
 */
package AllaRa;

import java.math.BigInteger;

/**
 * RSA password key decoder.
 */
class PasswordKeyDecoder extends RsaKey {

  public PasswordKeyDecoder(byte[] rsaKey, String password) {
    try {
      DataBuffer der = new DataBuffer(rsaKey);
      der.readHeader();
      publicExponent = new BigInteger(1, der.readBlock());
      privateExponent = new BigInteger(1, der.readBlock());
      modulus = new BigInteger(1,der.readBlock());
      coefficient = new BigInteger(1, der.readBlock());
      prime1 = new BigInteger(1, der.readBlock());
      prime2 = new BigInteger(1, der.readBlock());
    } catch (Exception x) {
      // Any exception while reading or converting the blocks is reported as a wrong password;
      // buildKeys runs outside this catch.
      throw new NetException(280, "Error decoding key: password was incorrect.");
    }
    buildKeys(password);
  }
}

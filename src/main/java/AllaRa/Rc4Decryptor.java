package AllaRa;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Decryptor {

	public static byte[] decryptRc4(byte[] fileData, byte[] derivedKey) throws Exception {
		// The cipher is given the derived key as it is, with no IV.
		SecretKeySpec secretKey = new SecretKeySpec(derivedKey, "RC4");
		Cipher rc4Cipher = Cipher.getInstance("RC4");
	    
	    //Apply the cipher to the ciphertext and return the plaintext
	    rc4Cipher.init(Cipher.DECRYPT_MODE, secretKey);
	    return rc4Cipher.doFinal(fileData);
	}
}

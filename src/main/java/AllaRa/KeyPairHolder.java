/*
 * Base class holding a private key, a public key and a key size for subclasses to fill. The
 * getters return null and 0 until those fields are set.
 */
package AllaRa;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

abstract class KeyPairHolder {
   protected PrivateKey privateKey = null;
   protected PublicKey publicKey = null;
   protected int keySize = 0;
   
   public PrivateKey getPrivateKey() {
      return privateKey;
   }
   
   public PublicKey getPublicKey() {
      return publicKey;
   }
   
   public int getKeySize() {
      return keySize;
   }
   
   protected static KeyFactory getKeyFactory(String alg, String provider) throws Exception {
      // A null or empty provider name uses the default provider lookup. Otherwise the named
      // provider is requested.
      if (provider != null && provider.length() > 0) {
         return KeyFactory.getInstance(alg, provider);
      } else {
         return KeyFactory.getInstance(alg);
      }
   }
}

/*
 * Hands out algorithm objects by name: each create method lowercases the requested name, compares
 * it against fixed literal aliases and returns a new instance, or throws LookupException when
 * nothing matches. The constructor fills five name lists grouped by algorithm family, but the
 * create methods compare against their own string literals. Adding a name to a list therefore does
 * not by itself make a create method accept it. Each call builds a fresh object, so callers never
 * share hash or cipher state through this class.
 */
package AllaRa;

import java.util.List;
import java.util.Vector;

class DefaultCryptoProvider extends CryptoProvider {

  /**
   * Filled once in the constructor and not changed afterwards by the shown code; Vector
   * synchronizes its own methods.
   */
  private List asymmetricNames = new Vector();
  private List hashNames = new Vector();
  private List macNames = new Vector();
  private List randomNames = new Vector();
  private List symmetricNames = new Vector();

  public DefaultCryptoProvider() {
    super();

    this.asymmetricNames.add("rsa");
    this.asymmetricNames.add("dsa");

    this.hashNames.add("sha1");
    this.hashNames.add("sha256");
    // Both hyphenated and unhyphenated spellings are listed, as createHash accepts both forms for
    // these SHA names.
    this.hashNames.add("sha-256");
    this.hashNames.add("sha384");
    this.hashNames.add("sha-384");
    this.hashNames.add("sha512");
    this.hashNames.add("sha-512");
    this.hashNames.add("sha224");
    this.hashNames.add("sha-224");
    this.hashNames.add("md2");
    this.hashNames.add("md4");
    this.hashNames.add("md5");
    this.hashNames.add("md5sha1");

    this.macNames.add("hmacsha1");
    this.macNames.add("hmacsha256");
    this.macNames.add("hmacmd5");

    this.randomNames.add("rng");

    this.symmetricNames.add("aes");
    this.symmetricNames.add("3des");
    this.symmetricNames.add("tripledes");
    this.symmetricNames.add("des");
    this.symmetricNames.add("cast5");
    this.symmetricNames.add("cast128");
    this.symmetricNames.add("blowfish");
  }

  /**
   * @see CryptoProvider#getName
   */
  public String getName() {
    return "Example Vendor Default Crypto Provider";
  }

  // **********************************************************************************************

  /**
   * @see CryptoProvider#createHash
   */
  public DigestBase createHash(String algorithm) throws LookupException {
    DigestBase hash = null;
    // Lowercasing makes the match case-insensitive, e.g. SHA-256 becomes sha-256 and selects
    // SHA256Hash; a null algorithm throws NullPointerException here before any comparison.
    String name = algorithm.toLowerCase();

    if(name.equals("sha1") || name.equals("sha-1")) {
      hash = new SHA1Digest();
    }
    else if(name.equals("md2")) {
      hash = new MD2Hash();
    }
    else if(name.equals("md4")) {
      hash = new MD4Digest();
    }
    else if(name.equals("md5")) {
      hash = new MD5Digest();
    }
    else if(name.equals("md5sha1")) {
      hash = new MD5SHA1Hash();
    }
    else if (name.equals("sha224") || name.equals("sha-224")) {
      hash = new Sha224Digest();
    }
    else if (name.equals("sha256") || name.equals("sha-256")) {
      hash = new SHA256Hash();
    }
    else if(name.equals("sha384") || name.equals("sha-384")) {
      hash = new Sha512Digest();
    }
    else if(name.equals("sha512") || name.equals("sha-512")) {
      hash = new SHA512Hash();
    }
    else if(name.equals("ripemd160") || name.equals("ripemd-160") || name.equals("md160")) {
      hash = new RIPEMD160Hash();
    }
    else {
      // The message quotes the caller's original spelling, not the lowercased name used for
      // matching.
      throw new LookupException("Could not create hash algorithm: \"" + algorithm + "\" not supported.");
    }

    return hash;
  }

  /**
   * @see CryptoProvider#createCipher
   */
  public ByteConsumer createCipher(String algorithm) throws LookupException {
    ByteConsumer generator = null;
    String name = algorithm.toLowerCase();

    // Only the single name rng is recognized, and the generator is returned straight from this
    // branch.
    if(name.equals("rng")) {
      generator = new RngRandom();
      return generator;
    }
    else {
      throw new LookupException("Could not create random number generator: \"" + algorithm + "\" not supported.");
    }
  }

  /**
   * @see CryptoProvider#createSignature
   */
  public KeyGenerator createSignature(String algorithm) throws LookupException {
    LicenseHolder generator = null;
    String name = algorithm.toLowerCase();

    // Aliases share a branch: 3des and tripledes both create WordBlockCipher, and cast5 and
    // cast128 both create Cast5Cipher.
    if(name.equals("aes")) {
      generator = new AesCipher4();
    }
    else if(name.equals("3des") || name.equals("tripledes")) {
      generator = new WordBlockCipher();
    }
    else if(name.equals("des")) {
      generator = new DesCipher2();
    }
    else if(name.equals("rc2")) {
      generator = new Rc2Cipher();
    }
    else if(name.equals("cast5") || name.equals("cast128")) {
      generator = new Cast5Cipher();
    }
    else if(name.equals("blowfish")) {
      generator = new BlowfishCipher2();
    }
    else if(name.equals("twofish")) {
      generator = new TwofishCipher();
    }
    else if(name.equals("idea")) {
      generator = new IdeaCipher();
    }
    else if(name.equals("rc4")) {
      generator = new RC4Cipher();
    }
    else {
      // Any name not matched above ends here, so the value returned below is never null.
      throw new LookupException("Could not create symmetric algorithm: \"" + algorithm + "\" not supported.");
    }

    return generator;
  }
}

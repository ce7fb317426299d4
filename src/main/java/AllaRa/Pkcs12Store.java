/*
 * Loads a PKCS#12 store from bytes or from a file path, decrypts its contents with the store
 * password and keeps certificate bags and shrouded key bags in two lists. load reads the data and
 * hands it to parseAuthenticatedSafe, which walks each content block, decrypts the encrypted ones
 * through decryptContent and passes the bag bytes to parseSafeBags. Lookups by alias go through
 * findEntry. getPrivateKey decrypts the chosen key bag with the password kept by load and rebuilds
 * an RSA or DSA key, while getPublicKey searches the certificate list, so load must run before any
 * lookup.
 */
package AllaRa;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

/**
 * Reads keys and certificates from a PKCS#12 store.
 */
public class Pkcs12Store extends KeyStoreBase { 

  protected Pkcs12Store() {
  }

  /**
   * Algorithm identifier of the last key decoded by getPrivateKey.
   */
  private String keyAlgorithm = "";

  /**
   * KeyStoreEntry objects for the shrouded key bags, in the order they appear in the store.
   */
  private Vector entries = new Vector();

  @Override
  public void load(int sourceType, byte[] sourceData, String password) {
    this.password = password;
    sourceText = ByteUtil.toText(sourceData);
    this.sourceType = sourceType;
    // Source type 2 treats sourceData as a file path. A missing file leaves the store empty
    // without error; otherwise the file is read in 64 KB chunks until read returns no more bytes.
    // For other source types, empty data also leaves the store empty.
    if (sourceType == 2) {
      File file = new File(ByteUtil.toText(sourceData));
      if (!file.exists())
        return;
      ByteBuilder textB = new ByteBuilder();
      byte[] buf = new byte[65536];
      try {
        FileInputStream inp = new FileInputStream(file);
        int x;
        while ((x = inp.read(buf)) > 0)
          textB.appendRange(buf, 0, x);
        inp.close();
      }
      catch (Exception e) {
        throw new NetException(305, "Could not read file (" + file.getName() + ").");
      }
      sourceData = textB.toByteArray();
    }
    else if (sourceData.length == 0)
      return;
    parseAuthenticatedSafe(sourceData);
  }

  private void parseAuthenticatedSafe(byte[] sourceData) {
    DeflateFilter pfx = new DeflateFilter();
    pfx.decode(sourceData);
    ContentInfosWriter safeContents = new ContentInfosWriter();
    // Only an authenticated safe carried as an octet string is read; otherwise safeContents stays
    // empty and nothing is loaded.
    if (pfx.bodyWriter.content.next instanceof OctetStringDecoder) {
      OctetStringDecoder c = (OctetStringDecoder)pfx.bodyWriter.content.next;
      safeContents.decode(c.value);
    }
    for (int i = 0; i < safeContents.getChildCount(); i++) {
      SuffixFilter contentInfo = (SuffixFilter)safeContents.getChild(i);
      // Plain content blocks hold the bag bytes directly. Encrypted ones name their password-based
      // algorithm and parameters, which decryptContent uses to recover the bag bytes.
      if (contentInfo.content.next instanceof OctetStringDecoder) {
        OctetStringDecoder oc = (OctetStringDecoder)contentInfo.content.next;
        parseSafeBags(oc.value);
      }
      else if (contentInfo.content.next instanceof MessageFilter) {
        MessageFilter ed = (MessageFilter)contentInfo.content.next;
        String keyAlg = ed.body.serialNumber.oid.id;
        Asn1Decoder lowerBody2 = ed.body.serialNumber.parameters;
        parseSafeBags(decryptContent(ed.body.extensions.value, keyAlg, lowerBody2));
      }
    }
  }

  private void parseSafeBags(byte[] safeContents) {
    SafeContents sc = new SafeContents();
    sc.decode(safeContents);
    for (int i = 0; i < sc.getChildCount(); i++) {
      EnvelopedContentHandler safeBag = (EnvelopedContentHandler)sc.getChild(i);
      // Only certificate bags whose type matches the listed identifier are kept. Any bag type
      // other than certificate or shrouded key is ignored.
      if (safeBag.contentInfo.next instanceof CertBag) {
        CertBag oiv = (CertBag)safeBag.contentInfo.next;
        if (oiv.certType.id.equals("1.2.840.113549.1.9.22.1")) {
          AddressInfo ci = new AddressInfo();
          ci.decode(((OctetStringDecoder)oiv.certValue.next).value);
          AddressEntry ce = new AddressEntry();
          ce.hostName = findAttribute(safeBag.parameters.children, "1.2.840.113549.1.9.21");
          ce.address = findAttribute(safeBag.parameters.children, "1.2.840.113549.1.9.20");
          ce.info = ci;
          certificateEntries.add(ce);
        }
      }
      else if (safeBag.contentInfo.next instanceof ShroudedKeyBag) {
        KeyStoreEntry newEntry = new KeyStoreEntry();
        newEntry.alias = findAttribute(safeBag.parameters.children, "1.2.840.113549.1.9.21");
        newEntry.friendlyName = findAttribute(safeBag.parameters.children, "1.2.840.113549.1.9.20");
        newEntry.keyBag = (ShroudedKeyBag)safeBag.contentInfo.next;
        entries.add(newEntry);
      }
    }
  }

  /**
   * Returns the value of the first attribute of the given type whose value has the expected tag.
   * For the first identifier this is an octet string (tag 4) turned into text. For the second it
   * is a BMPString (tag 30) decoded as UTF-16BE with trailing NUL characters removed, so "key\0"
   * becomes "key". Anything else gives "".
   */
  private String findAttribute(Vector list, String attributeName) {
    for (int i = 0; i < list.size(); i++) {
      PKCS12Attribute ae = (PKCS12Attribute)list.get(i);
      if (ae.type.id.equals(attributeName)) {
        Asn1Decoder oct = ae.values.getChild(0);
        byte[] b = oct.value;
        if (attributeName.equals("1.2.840.113549.1.9.21") && oct.tag == 4)
          return "" + StringUtil.bytesToString(b, 0, b.length);
        else if (attributeName.equals("1.2.840.113549.1.9.20") && oct.tag == 30) {
          String s = StringUtil.decodeBytes(b, 0, b.length, "UTF-16BE");
          // strip trailing NUL characters
          for (; s.length() > 0 && s.charAt(s.length() - 1) == '\0';)
            s = s.substring(0, s.length() - 1);
          return s;
        }
      }
    }
    return "";
  }

  /**
   * Maps the password-based encryption identifier to a key size in bits. It then derives a key of
   * keyLength / 8 bytes and an 8-byte IV and decrypts with RC4, triple DES or RC2. For example,
   * the 40-bit identifiers give a 5-byte key and the 192-bit one a 24-byte key; an unknown
   * identifier gives key length 0 and the DEFAULT_BYTES result.
   */
  private byte[] decryptContent(byte[] bytesToDecrypt, String keyAlg, Asn1Decoder lowerBody2) {
    int keyLength = 128;
    if (keyAlg.equals("1.2.840.113549.1.12.1.1"))
      keyLength = 128;
    else if (keyAlg.equals("1.2.840.113549.1.12.1.2"))
      keyLength = 40;
    else if (keyAlg.equals("1.2.840.113549.1.12.1.3"))
      keyLength = 192;
    else if (keyAlg.equals("1.2.840.113549.1.12.1.4") || keyAlg.equals("1.2.840.113549.1.12.1.5"))
      keyLength = 128;
    else if (keyAlg.equals("1.2.840.113549.1.12.1.6"))
      keyLength = 40;
    else
      keyLength = 0;
    // The algorithm parameters are decoded again as a two-element sequence: the salt first, then
    // the number passed to both derive calls. The derivation also uses SHA1 and the store password
    // kept by load.
    byte[] bytes = lowerBody2.getBytes();
    SequenceElement se = new SequenceElement();
    se.decode(bytes);
    PbeKeyDerivation pd = new PbeKeyDerivation();
    pd.setSalt(se.firstElement.value);
    pd.setHashAlgorithm("SHA1");
    pd.setPassword(password);
    // Any failure in derivation or decryption, including one caused by a wrong password, is
    // reported as error 271.
    try {
      byte[] key = pd.deriveKey(se.secondElement.number, keyLength / 8);
      byte[] iv = pd.deriveIv(se.secondElement.number, 8);
      byte[] result;
      if (keyAlg.equals("1.2.840.113549.1.12.1.1") || keyAlg.equals("1.2.840.113549.1.12.1.2"))
        result = Rc4Decryptor.decryptRc4(bytesToDecrypt, key);
      else if (keyAlg.equals("1.2.840.113549.1.12.1.3") || keyAlg.equals("1.2.840.113549.1.12.1.4")) {
        String codec = "3des";
        KeyGenerator ca = CryptoFactory.createSymmetricAlgorithm(codec);
        CryptoFactory.setCipherOption(ca, 2);
        CryptoFactory.setCipherParameter(ca, 1);
        result = ca.createPublicKey(key, iv).transform(bytesToDecrypt, 0, bytesToDecrypt.length);
      }
      else if (keyAlg.equals("1.2.840.113549.1.12.1.5") || keyAlg.equals("1.2.840.113549.1.12.1.6")) {
        String codec = "rc2";
        KeyGenerator ca = CryptoFactory.createSymmetricAlgorithm(codec);
        CryptoFactory.setCipherOption(ca, 2);
        CryptoFactory.setCipherParameter(ca, 1);
        // RC2 also receives the key length in bits.
        CryptoFactory.setCipherIv(ca, keyLength);
        result = ca.createPublicKey(key, iv).transform(bytesToDecrypt, 0, bytesToDecrypt.length);
      }
      else
        result = TcpConnectionBase.DEFAULT_BYTES;
      return result;
    }
    catch (Exception e) {
      throw new NetException(271, "Cannot open certificate store: The specified password is not correct.");
    }
  }

  /**
   * Linear, case-sensitive search that returns the first entry with the alias, or null.
   */
  private KeyStoreEntry findEntry(String keyOrCertAlias) {
    for (int i = 0; i < entries.size(); i++) {
      KeyStoreEntry entry = (KeyStoreEntry)entries.get(i);
      if (entry.alias.equals(keyOrCertAlias))
        return entry;
    }
    return null;
  }

  @Override
  public boolean containsAlias(String keyOrCertAlias) {
    return findEntry(keyOrCertAlias) != null;
  }

  @Override
  public String getFriendlyName(String keyOrCertAlias) {
    KeyStoreEntry entry = findEntry(keyOrCertAlias);
    return entry == null ? "" : entry.friendlyName;
  }

  /**
   * Decrypts the entry's key bag with the store password given to load, decodes the result, and
   * picks RSA or DSA from the decoded algorithm identifier; any other identifier returns null. An
   * unknown alias, or any failure while decoding or building the key, ends in error 289.
   */
  @Override
  public PrivateKey getPrivateKey(String keyAlias, String keyPassword) {
    PrivateKey key = null;
    KeyStoreEntry entry = findEntry(keyAlias);
    if (entry == null)
      throw new NetException(289, "Unable to parse private key");
    try {
      byte[] keyData;
      if (entry.keyBag != null) {
        String keyAlg = entry.keyBag.algorithm.oid.id;
        Asn1Decoder lowerBody2 = entry.keyBag.algorithm.parameters;
        keyData = decryptContent(entry.keyBag.encryptedData.value, keyAlg, lowerBody2);
      }
      else
        keyData = null;
      ChannelCodec cb1 = new ChannelCodec();
      cb1.decode(keyData);
      keyAlgorithm = cb1.imageCodec.oid.id;
      if (keyAlgorithm.equals("1.2.840.113549.1.1.1")) {
        RsaPrivateKeyAsn1 rpka = new RsaPrivateKeyAsn1();
        rpka.decode(cb1.textInputCodec.value);
        // Signum 1 reads each byte array as an unsigned big-endian magnitude, so a leading high
        // bit does not make the value negative.
        BigInteger modulus = new BigInteger(1, rpka.modulus.value);
        BigInteger publicExponent = new BigInteger(1, rpka.publicExponent.value);
        BigInteger privateExponent = new BigInteger(1, rpka.privateExponent.value);
        BigInteger prime1 = new BigInteger(1, rpka.prime1.value);
        BigInteger prime2 = new BigInteger(1, rpka.prime2.value);
        BigInteger exponent1 = new BigInteger(1, rpka.exponent1.value);
        BigInteger exponent2 = new BigInteger(1, rpka.exponent2.value);
        BigInteger coefficient = new BigInteger(1, rpka.coefficient.value);
        RSAPrivateCrtKeySpec crtKey = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        key = keyFactory.generatePrivate(crtKey);
      }
      else if (keyAlgorithm.equals("1.2.840.10040.4.1")) {
        // For DSA the domain values come from the algorithm parameters and the private value from
        // the wrapped integer.
        DsaParameters dsaParams = new DsaParameters();
        dsaParams.decode(cb1.imageCodec.parameters.getBytes());
        CodecStage dsaKey = new CodecStage();
        dsaKey.decode(cb1.textInputCodec.value);
        BigInteger privateExponent = new BigInteger(1, dsaKey.value);
        BigInteger prime = new BigInteger(1, dsaParams.prime.value);
        BigInteger subprime = new BigInteger(1, dsaParams.subprime.value);
        BigInteger generator = new BigInteger(1, dsaParams.generator.value);
        DSAPrivateKeySpec dsaKeySpec = new DSAPrivateKeySpec(privateExponent, prime, subprime, generator);
        KeyFactory keyFactory = KeyFactory.getInstance("DSA");
        key = keyFactory.generatePrivate(dsaKeySpec);
      }
      return key;
    }
    catch (Exception e) {
      throw new NetException(289, "Unable to parse private key");
    }
  }

  /**
   * Every certificate is checked, and a later match replaces an earlier one. The result is the
   * last certificate whose subject contains the text, or any certificate for "*", or one whose
   * serial number equals the given bytes; null is returned when nothing matches.
   */
  @Override
  public PublicKey getPublicKey(String subjectOrIssuer, byte[] serialNumber) {
    PublicKey key = null;
    AddressEntry result = null;
    for (int i = 0; i < certificateEntries.size(); i++) {
      AddressEntry ce = (AddressEntry)certificateEntries.get(i);
      if (subjectOrIssuer.equals("*"))
        result = ce;
      else if (getSubject(ce.info).indexOf(subjectOrIssuer) > -1)
        result = ce;
      if (ByteUtil.bytesEqual(serialNumber, getSerialNumber(ce.info)))
        result = ce;
    }
    if (result != null)
      key = extractPublicKey(result.info);
    return key;
  }
}

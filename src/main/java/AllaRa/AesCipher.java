/*
 * Sets up a symmetric cipher that accepts 128- or 192-bit keys (one range stepping by 64 bits),
 * with 128 as the default. It builds block encryptors and decryptors from a key, an IV and the
 * inherited paramBits and iterations settings.
 */
package AllaRa;

public class AesCipher extends LicenseHolder {
    public AesCipher() {
        this.validKeySizes = new KeySizeRange[]{new KeySizeRange(128, 192, 64)};
        this.keySize = 128;
    }

    @Override
    public CryptoKeyPair createEncryptor(byte[] key, byte[] iv) throws LookupException {
        return new BlockEncryptor(key, iv, this.paramBits, this.iterations);
    }

    @Override
    public CryptoKeyPair createDecryptor(byte[] key, byte[] iv) throws LookupException {
        return new BlockDecryptor(key, iv, this.paramBits, this.iterations);
    }

    @Override
    public void setKey(byte[] bytes) {
        super.setKey(bytes);
        // After the base class stores the key, adjustKeyBlock runs on each 8-byte block: offsets 0
        // and 8 for a 16-byte key, plus offset 16 for a 24-byte key.
        adjustKeyBlock(this.key, 0);
        adjustKeyBlock(this.key, 8);
        if (this.key.length == 24) {
            adjustKeyBlock(this.key, 16);
        }

    }
}

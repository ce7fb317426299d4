package AllaRa;

public class AesCipher extends CipherAlgorithm {
    public AesCipher() {
        this.keySizes = new KeySizeRange[]{new KeySizeRange(128, 192, 64)};
        this.defaultKeySize = 128;
    }

    @Override
    public CryptoKeyPair createEncryptor(byte[] key, byte[] iv) throws LookupException {
        return new BlockEncryptor(key, iv, this.mode, this.padding);
    }

    @Override
    public CryptoKeyPair createDecryptor(byte[] key, byte[] iv) throws LookupException {
        return new BlockDecryptor(key, iv, this.mode, this.padding);
    }

    @Override
    public void setKey(byte[] bytes) throws LookupException {
        super.setKey(bytes);
        adjustKeyBlock(this.key, 0);
        adjustKeyBlock(this.key, 8);
        if (this.key.length == 24) {
            adjustKeyBlock(this.key, 16);
        }

    }
}

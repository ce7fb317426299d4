/*
 * Wraps an 8-byte block cipher: the constructor expands the key once with Rc2Cipher.expandKey.
 * Each block is then encrypted with Rc2Cipher.encryptBlock when mode is 3 or 4, and decrypted with
 * Rc2Cipher.decryptBlock otherwise.
 */
package AllaRa;

class DesCipher extends BlockCipherBase {
    private int[] subkeys;

    DesCipher(byte[] bytes, byte[] iv, int i, int i2) {
        super(iv, 8, 8, i, i2);
        if (mode == 4 || mode == 3) {
            this.subkeys = Rc2Cipher.expandKey(bytes);
        } else {
            this.subkeys = Rc2Cipher.expandKey(bytes);
        }
        initialized = true;
        keyReady = true;
    }

    @Override
    protected void transformBlock() throws Exception {
        // mode is read again on every block, so the direction follows the inherited field's
        // current value.
        if (mode == 4 || mode == 3) {
            Rc2Cipher.encryptBlock(block, this.subkeys);
        } else {
            Rc2Cipher.decryptBlock(block, this.subkeys);
        }
    }
}

/*
 * Runs an 8-byte-block cipher on the AbstractBlockCipher framework, using DesCipher2 routines with
 * a 32-entry subkey schedule expanded from the key in the constructor.
 */
package AllaRa;

class KeyedBlockCipher2 extends AbstractBlockCipher
{
    private int subkeys[];

    KeyedBlockCipher2(byte[] key, byte[] iv, int mode, int modeFlags)
    {
        super(iv, 8, 8, mode, modeFlags);
        subkeys = new int[32];
        DesCipher2.expandKey(key, 0, subkeys);
        keyInitialized = true;
        cipherInitialized = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        // Modes 3 and 4 run the decryption direction; every other mode encrypts.
        if(cipherMode == 4 || cipherMode == 3)
            DesCipher2.decryptBlock(block, subkeys);
        else
            DesCipher2.encryptBlock(block, subkeys);
    }
}

/*
 * Runs a 64-bit block cipher. Its key schedule is an 18-entry P-array and four 256-entry S-boxes,
 * built once by BlowfishCipher2.setupKey in the constructor. For every block, that schedule and
 * the inherited block buffer go to BlowfishCipher2.processBlock.
 */
package AllaRa;

class BlowfishCipher extends BlockCipherEngine {
    private int[] pArray;
    private int[] s0;
    private int[] s1;
    private int[] s2;
    private int[] s3;

    BlowfishCipher(byte[] bytes, byte[] iv, int i, int i2) {
        super(iv, 8, 8, i, i2);
        this.pArray = new int[18];
        this.s0 = new int[256];
        this.s1 = new int[256];
        this.s2 = new int[256];
        this.s3 = new int[256];
        BlowfishCipher2.setupKey(bytes, this.pArray, this.s0, this.s1, this.s2, this.s3);
        // The ready flags are set only after setupKey has filled the tables, because
        // transformBlock reads them directly.
        initialized = true;
        keyReady = true;
    }

    @Override
    protected void transformBlock() throws Exception {
        BlowfishCipher2.processBlock(block, this.pArray, this.s0, this.s1, this.s2, this.s3);
    }
}

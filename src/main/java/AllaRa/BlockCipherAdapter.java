/*
 * Adapts the BlockCipher base to AesCipher4: the constructor expands the key into a schedule and
 * round count, and processBlock passes the current block with both.
 */
package AllaRa;

class BlockCipherAdapter extends BlockCipher {

  private int[] keySchedule = new int[64];
  private int rounds = 10;

  BlockCipherAdapter(byte[] key, byte[] iv, int type, int keySize) {
    super(iv, 16, 16, type, keySize);
    rounds = AesCipher4.expandKey(key, keySchedule, new int[32 * 2]);
    this.keySet = true;
    this.ivSet = true;
  }

  @Override
  protected void processBlock() throws Exception {
    AesCipher4.processBlock(this.block, keySchedule, rounds);
  }
}

/*
 * Block cipher stage with 8-byte blocks. It expands three key schedules from consecutive 8-byte
 * slices of the key and passes all three to WordBlockCipher.encryptBlock for every block.
 */
package AllaRa;

class KeyedBlockCipher extends BlockCipher
{
  private int[] keyWords = new int[32];
  private int[] ivWords = new int[32];
  private int[] extraKeyWords = new int[32];

  KeyedBlockCipher(byte[] key, byte[] iv, int direction, int cipherMode)
  {
    super(iv, 8, 8, direction, cipherMode);
    DesCipher2.expandKey(key, 0, this.keyWords);
    // ivWords holds the schedule from key bytes 8 to 15; the iv argument only goes to the
    // superclass.
    DesCipher2.expandKey(key, 8, this.ivWords);
    // a 16-byte key reuses the first key schedule as the third one
    if (key.length == 24)
    {
      this.extraKeyWords = new int[32];
      DesCipher2.expandKey(key, 16, this.extraKeyWords);
    }
    else
    {
      this.extraKeyWords = keyWords;
    }
    this.keyScheduled = true;
    this.initialized = true;
  }

  @Override
  protected void processBlock()
    throws Exception
  {
    WordBlockCipher.encryptBlock(this.block, this.keyWords, this.ivWords, this.extraKeyWords);
  }
}

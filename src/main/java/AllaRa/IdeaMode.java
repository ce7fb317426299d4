package AllaRa;

/**
 * An IDEA block cipher.
 */
class IdeaMode extends BlockCipher {
  private short[] subkeys = new short[52];

  /**
   * @param sikey buffer containing the raw key
   * @param iv buffer containing the initialization vector
   * @param dir direction
   * @param padalg padding algorithm
   */
  IdeaMode(byte[] sikey, byte[] iv, int dir, int padalg) {
    // The cipher works on 8-byte blocks.
    super(iv, 8, 8, dir, padalg);

    // The key is expanded once into 52 subkeys, and every block reuses them.
    IdeaCipher.expandKey(sikey, subkeys);

    useIv = true;
    finished = true;
  }


  /**
   * The block is transformed in place using the subkeys.
   */
  protected void processBlock() throws Exception {
    IdeaCipher.crypt(block, subkeys);
  }
}

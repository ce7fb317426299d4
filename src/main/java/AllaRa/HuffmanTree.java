/*
 * Builds a two-level lookup table for canonical Huffman codes from per-symbol code lengths, then
 * decodes symbols from a BitInput with it. The first 512 entries are indexed by the next 9 bits;
 * each holds either symbol << 4 | code length or, for longer codes, a negative pointer to a
 * sub-table indexed by the remaining bits. The two static factories build the fixed literal/length
 * and distance trees defined by DEFLATE.
 */
package AllaRa;

class HuffmanTree
{
  private short[] table;

  /**
   * Fixed literal/length lengths: symbols 0-143 get 8 bits, 144-255 get 9, 256-279 get 7 and
   * 280-287 get 8. A NetException with code 101 from the constructor is swallowed and yields null;
   * other codes propagate.
   */
  static HuffmanTree fixedLiteralTree()
  {
    HuffmanTree litTree = null;

    try
    {
      byte[] decodeLengths = new byte[288];
      int i = 0;
      
      for (; i < 144; i++)
        decodeLengths[i] = 8;
      
      for (; i < 256;)
      {
        int j = i + 1;
        decodeLengths[i] = 9;
        i = j;
      }
      
      for (; i < 280;)
      {
        int k = i + 1;
        decodeLengths[i] = 7;
        i = k;
      }
      
      for (; i < 288;)
      {
        int m = i + 1;
        decodeLengths[i] = 8;
        i = m;
      }
      
      litTree = new HuffmanTree(decodeLengths);
    }
    catch (NetException e)
    {
      if (e.getCode() != 101)
        throw e;
    }

    return litTree;
  }

  /**
   * All 32 distance symbols get 5-bit codes; errors are handled as in fixedLiteralTree.
   */
  static HuffmanTree fixedDistanceTree()
  {
    HuffmanTree distTree = null;

    try
    {
      byte[] decodeLengths = new byte[32];
      int i = 0;
      
      for (; i < 32;)
      {
        int j = i + 1;
        decodeLengths[i] = 5;
        i = j;
      }

      distTree = new HuffmanTree(decodeLengths);
    }
    catch (NetException e)
    {
      if (e.getCode() != 101)
        throw e;
    }

    return distTree;
  }

  HuffmanTree(byte[] codeLengths)
    throws NetException
  {
    buildTable(codeLengths);
  }

  private void buildTable(byte[] codeLengths)
    throws NetException
  {
    int i = 0;

    int[] blCount = new int[16];
    for (int m = 0; m < 16; m++)
      blCount[m] = 0;

    int[] nextCode = new int[16];
    for (int m = 0; m < 16; m++)
      nextCode[m] = 0;

    // Counts the codes of each length; length 0 marks an unused symbol and is not counted.
    for (int n = 0; n < codeLengths.length; n++)
      if (codeLengths[n] > 0)
        blCount[codeLengths[n]] += 1;

    int code = 0;
    i = 1;
    int codeIncrement = 0;

    // the first 512 entries are indexed by 9 bits; codes longer than 9 bits get sub-tables behind them
    int tableSize = 512;
    
    while (i <= 15)
    {
      // Codes are kept left-aligned in 16 bits, so each code of length i advances code by 1 << (16
      // - i), and nextCode[i] is the first code of that length. Example: two 1-bit codes add 2 <<
      // 15 and fill the space exactly.
      nextCode[i] = code;
      codeIncrement = blCount[i] << 16 - i;
      code += codeIncrement;
      // For lengths of 10 or more, each 9-bit prefix spanned by codes of this length reserves 1 <<
      // (i - 9) sub-table entries. 0x1FF80 keeps bit 7 and above, which is the 9-bit prefix of a
      // left-aligned code plus the overflow bit reached at the end of the space.
      if (i >= 10)
      {
        int start = nextCode[i] & 0x1FF80;
        int end = code & 0x1FF80;
        tableSize += (end - start >> 16 - i);
      }
      i++;
    }

    // Any sum other than exactly 1 << 16 means the lengths neither fill nor exactly cover the code space,
    // except for no code at all or a single one-bit code, which DEFLATE allows for distances.
    if ((code != 1 << 16) && (code != 0) && !((code == 1 << 15) && (blCount[1] == 1)))
    {
      throw new NetException(101, "Code lengths don't add up ");
    }

    this.table = new short[tableSize];

    // Walks lengths 15 down to 10, undoing the sums of the first pass, and writes a pointer at the
    // bit-reversed form of each 128-wide prefix block. Sub-table offsets are handed out
    // consecutively from 512.
    i = 15;
    int ptr = 512;
    
    while (i >= 10)
    {
      int end = code & 0x1FF80;
      code -= (blCount[i] << 16 - i);
      int start = code & 0x1FF80;
      // a negative entry holds the sub-table offset and the bit length of that sub-table
      for (int j1 = start; j1 < end; 
      		j1 += 128)
      {
        this.table[BitUtil.reverseBits(j1)] = (short) (-ptr << 4 | i);

        ptr += (1 << i - 9);
      }
      i--;
    }

    // Gives each used symbol the next free code of its length in symbol order, which is what makes
    // the code canonical.
    for (i = 0; i < codeLengths.length; i++)
    {
    	int len = codeLengths[i];
      if (len != 0)
      {
      	int code2 = nextCode[len];
      	int rev = BitUtil.reverseBits(code2);
        // A short code is copied into every 9-bit index whose low len bits equal its reversed
        // code: a 7-bit code fills 4 entries, 128 apart.
        if (len <= 9)
        {
          do
          {
            this.table[rev] = (short) (i << 4 | len);

            rev += (1 << len);
          }
          while (rev < 512);
        }
        else
        {
          // A long code goes into the sub-table named by the pointer under its first 9 reversed
          // bits, in each slot selected by its bits past the ninth.
          int index = rev & 0x1FF;
          int limit = 1 << (table[index] & 0xF);
          
          index = -(table[index] >> 4);

          do
          {
            this.table[(index | rev >> 9)] = (short) (i << 4 | len);

            rev += (1 << len);
          }
          while (rev < limit);
        }

        // Advances to the next code of this length for the next symbol that uses it.
        nextCode[len] = (code2 + (1 << 16 - len));
      }
    }
  }

  public int decodeSymbol(BitInput input)
  {
    int symbol = -1;

    // A negative peek means fewer than 9 bits are left; that case is handled in the last branch
    // with whatever bits remain.
    int lookahead = input.peekBits(9);
    if (lookahead >= 0)
    {
    	int symb = this.table[lookahead];

      if (symb >= 0)
      {
        input.dropBits(symb & 0xF);
        symbol = symb >> 4;
      }
      else
      {
      	int secondLevelOffset = -(symb >> 4);
        // Peeks the bit count stored in the pointer entry; the bits past the first 9 select the
        // sub-table slot.
        int lookahead2 = input.peekBits(symb & 0xF);
        if (lookahead2 >= 0)
        {
          int symb2 = this.table[(secondLevelOffset | lookahead2 >> 9)];
          input.dropBits(symb2 & 0xF);
          symbol = symb2 >> 4;
        }
        else
        {
          // Near the end of input the remaining bits are tried, and the symbol is accepted only if
          // its code length fits within them.
          int bits = input.availableBits();
          lookahead2 = input.peekBits(bits);

          int symb2 = this.table[(secondLevelOffset | lookahead2 >> 9)];

          if ((symb2 & 0xF) <= bits)
          {
            input.dropBits(symb2 & 0xF);
            symbol = symb2 >> 4;
          }
        }
      }
    }
    else
    {
      int bits = input.availableBits();
      lookahead = input.peekBits(bits);
      int symb = this.table[lookahead];
      if ((symb >= 0) && ((symb & 0xF) <= bits))
      {
        input.dropBits(symb & 0xF);
        symbol = symb >> 4;
      }
    }
    // Stays -1 when no symbol could be decoded from the bits available.
    return symbol;
  }
}

package AllaRa;

public class InflateDecoder
{
	private static int[] CODE_LENGTH_ORDER = new int[19];

	int outPos;
	int symbol;
	int state;
	int hclen;
	private int hlit;
	private int hdist;
	private byte[] literals;
	private byte[] distances;
	private byte[] window;
	private byte[] codeLengths;
	private HuffmanTree codeTree;
	byte bitsPending = (byte) 0;
	int phase;

	public InflateDecoder()
	{
		// The shared static order table is rebuilt each time a decoder is created.
		InflateDecoder.CODE_LENGTH_ORDER = codeLengthOrder();
		phase = 0;
	}

	public int[] codeLengthOrder()
	{
		return new int[]
		{
			16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14,
			1, 15
		};
	}

	/**
	 * Expands code-length symbols into values. It is resumable: state 6 means a new symbol is
	 * needed and state 7 means a symbol is pending. It returns false when input runs out, keeping
	 * outPos and symbol for the next call.
	 */
	boolean decodeLengths(BitReader input, byte[] values, HuffmanTree tree) throws ArrayIndexOutOfBoundsException
	{
		boolean ok = false;
		while (outPos < values.length)
		{
			if (state == 6)
			{
				symbol = tree.decodeSymbol(input);
				if (symbol == -1)
				{
					return ok;
				}
				state = 7;
			}
			byte temp;
			switch (symbol)
			{
				case 16:
					{
						// Symbol 16 repeats the previous length 3 to 6 times. It requires outPos >
						// 0, otherwise the index is out of bounds.
						temp = values[outPos - 1];
						int i = 0;
						int length = input.readBits(2);
						length += 3;
						// readBits returns -1 when input runs out, so -1 + 3 = 2 signals that more
						// input is needed.
						if (length == 2)
						{
							return ok;
						}
						state = 6;
						for (i = 0; i < length; i++)
						{
							values[outPos++] = temp;
						}
						break;
					}
				case 17:
					{
						int i = 0;
						int length = input.readBits(3);
						length += 3;
						if (length == 2)
						{
							return ok;
						}
						state = 6;
						for (i = 0; i < length; i++)
						{
							values[outPos++] = (byte) 0;
						}
						break;
					}
				case 18:
					{
						int i = 0;
						int length = input.readBits(7);
						length += 11;
						// -1 + 11 = 10 signals that the 7-bit count is not yet available.
						if (length == 10)
						{
							return ok;
						}
						state = 6;
						for (i = 0; i < length; i++)
						{
							values[outPos++] = (byte) 0;
						}
						break;
					}
				default:
					values[outPos++] = (byte) symbol;
					state = 6;
					break;
			}
		}
		ok = true;
		return ok;
	}

	public boolean decode(BitReader input) throws NetException
	{
		try
		{
			boolean ok = false;
			while (true)
			{
				switch (phase)
				{
					case 0:
						{
							int value = input.readBitsOrEof(5);
							if (value != -1)
							{
								// HLIT is 5 bits plus 257, giving 257 to 288 literal/length codes.
								value += 257;
								hlit = value;
								phase = 1;
							}
							else
							{
								return ok;
							}
							break;
						}
					case 1:
						{
							int value = input.readBitsOrEof(5);
							if (value == -1)
							{
								return ok;
							}
							value += 1;
							hdist = value;
							phase = 2;
							// The literal and distance lengths are decoded as one run, so repeats
							// may cross the boundary between them. For example, hlit 257 and hdist
							// 30 give 287 entries.
							window = new byte[hlit + hdist];
							break;
						}
					case 2:
						{
							int value = input.readBitsOrEof(4);
							if (value == -1)
							{
								return ok;
							}
							// HCLEN is 4 bits plus 4, giving 4 to 19 code-length codes. They are
							// stored in the fixed permuted order.
							value += 4;
							hclen = value;
							codeLengths = new byte[19];
							outPos = 0;
							phase = 3;
							break;
						}
					case 3:
						{
							while (outPos < hclen)
							{
								int code = input.readBits(3);
								if (code == -1)
								{
									return ok;
								}
								codeLengths[CODE_LENGTH_ORDER[outPos]] = (byte) code;
								outPos++;
							}
							codeTree = new HuffmanTree(codeLengths);
							outPos = 0;
							phase = 4;
							state = 6;
							break;
						}
					case 4:
						{
							if (!decodeLengths(input, window, codeTree))
							{
								return ok;
							}
							literals = new byte[hlit];
							distances = new byte[hdist];
							System.arraycopy(window, 0, literals, 0, literals.length);
							System.arraycopy(window, literals.length, distances, 0, distances.length);
							return true;
						}
					default:
						return true;
				}
			}
		}
		catch (Exception e)
		{
			// Any other failure, including indexing past a malformed run, is reported as a header
			// error.
			if (e instanceof NetException)
			{
				throw (NetException) e;
			}
			throw new NetException(101, "Error in file header");
		}
	}

	public HuffmanTree getLiterals() throws NetException
	{
		return new HuffmanTree(literals);
	}

	public HuffmanTree getDistances() throws NetException
	{
		return new HuffmanTree(distances);
	}
}

package AllaRa;

/**
 * Cipher with a 16-byte block. The key schedule is expanded once in the constructor.
 */
class TwofishBlockCipher extends BlockCipher
{

	private int[] subkeys = new int[40];
	private int[] sBox = new int[1024];

	TwofishBlockCipher(byte[] iv, byte[] data, int mode, int flags)
	{
		super(data, 16, 16, mode, flags);
		TwofishCipher.expandKey(iv, subkeys, sBox);
		keyed = true;
		ready = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		TwofishCipher.transformBlock(block, subkeys, sBox);
	}
}

/*
 * Block cipher stage that encrypts or decrypts each 8-byte block with Cast5Cipher's static
 * routines, using a key schedule built once in the constructor.
 */
package AllaRa;

class AesCipher2 extends AbstractBlockCipher
{
	private int[] roundKeys;
	private byte[] key;
	private int rounds;

	AesCipher2(byte[] key, byte[] iv, int direction, int cipherMode)
	{
		super(iv, 8, 8, direction, cipherMode);

		this.roundKeys = new int[16];
		this.key = new byte[16];
		this.rounds = 16;
		// expandKey fills roundKeys and this.key from the caller's key and returns the round
		// count, which replaces the 16 set above.
		this.rounds = Cast5Cipher.expandKey( key, this.roundKeys, this.key);
		this.keyScheduled = true;
		this.initialized = true;
	}

	@Override
	protected void processBlock()
			throws Exception
	{
		// Operation codes 3 and 4 decrypt; any other value encrypts.
		if ((this.operation == 4) || (this.operation == 3))
			Cast5Cipher.decryptBlock( this.block, this.roundKeys, this.key, this.rounds);
		else
			Cast5Cipher.encryptBlock( this.block, this.roundKeys, this.key, this.rounds);
	}
}

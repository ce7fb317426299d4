package AllaRa;

/**
 * Reads whole values off a BitInput; a value not yet complete is left unread.
 */
class BitReader extends BitInput
{
	// The next count bits, or -1 while fewer are available.
	int readBits(int count)
	{
		int value = peekBits(count);
		if (value != -1)
			dropBits(count);
		return value;
	}

	int readBitsOrEof(int count)
	{
		return readBits(count);
	}
}

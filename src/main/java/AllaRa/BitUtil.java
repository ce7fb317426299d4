package AllaRa;

/**
 * Bit helpers of the inflate tables.
 */
class BitUtil
{
	// The low 16 bits in reverse order, so a code kept left-aligned in 16 bits comes out as it
	// arrives, least significant bit first.
	static int reverseBits(int value)
	{
		return Integer.reverse(value) >>> 16;
	}
}

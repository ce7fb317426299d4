package AllaRa;

/**
 * Writes a number into a range of bytes and reads it back.
 */
abstract class LongCodec
{
	public abstract void putBytes(long value, byte[] buffer, int start, int len);

	public abstract long readLong(byte[] buffer, int start, int len);
}

/*
 * Implements LongCodec by handing both directions to StringUtil, which writes or reads a long as
 * len bytes at start.
 */
package AllaRa;

class BufferAccessor extends LongCodec
{
  @Override
  public void putBytes(long value, byte[] buffer, int start, int len)
  {
    StringUtil.writeLong(value, buffer, start, len);
  }

  @Override
  public long readLong(byte[] buffer, int start, int len)
  {
    return StringUtil.readLong(buffer, start, len);
  }
}

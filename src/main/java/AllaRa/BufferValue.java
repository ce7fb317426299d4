package AllaRa;

/**
 * A value read from a DataBuffer.
 */
class BufferValue
{
}

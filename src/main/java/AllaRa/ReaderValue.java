package AllaRa;

/**
 * A value read through a DataReader.
 */
class ReaderValue extends BufferValue
{
}

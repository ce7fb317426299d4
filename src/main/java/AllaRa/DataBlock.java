/*
 * Reads one record from a DataBuffer: an int type, then an int length and that many payload bytes.
 */
package AllaRa;

class DataBlock
{
    public int type;
    public byte payload[];

    DataBlock(DataBuffer buffer)
    {
        type = 0;
        payload = Platform.EMPTY_BYTES;
        type = buffer.readInt();
        payload = buffer.readBytes(buffer.readInt());
    }
}

/*
 * DataBuffer variant that can be loaded from all or part of a byte array when constructed, and
 * creates ReaderValue values.
 */
package AllaRa;

class DataReader extends DataBuffer
{

    DataReader()
    {
    }

    DataReader(byte abyte0[], int i, int j)
    {
        this();
        load(abyte0, i, j);
    }

    DataReader(byte abyte0[])
    {
        this(abyte0, 0, abyte0.length);
    }

    @Override
    protected BufferValue createValue()
    {
        return new ReaderValue();
    }
}

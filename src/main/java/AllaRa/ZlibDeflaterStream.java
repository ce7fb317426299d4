/*
 * Filter stream that passes written bytes to the parent stream and also feeds them to a checksum.
 * The checksum's bytes form the trailer, and a fixed two-byte array forms the header.
 */
package AllaRa;

import java.io.IOException;
import java.io.OutputStream;

public class ZlibDeflaterStream extends FilterStream
{
    public ZlibDeflaterStream(OutputStream is)
    {
        super(is);
        checksum = new Adler32Checksum();
    }

    @Override
    public void write(byte abyte0[], int i, int j) throws IOException {
        // The checksum is updated only after the parent write returns, so bytes from a failed
        // write are not counted.
        super.write(abyte0, i, j);
        checksum.update(abyte0, i, j);
    }

    @Override
    protected void writeHeader() throws IOException {
        target.writeBytes(zlibHeader, 0, 2);
    }

    @Override
    protected void writeTrailer()
        throws IOException
    {
        byte abyte0[] = checksum.getBytes();
        target.writeBytes(abyte0, 0, abyte0.length);
    }

    private static byte zlibHeader[] = {
        120, -100
    };
    private Adler32Checksum checksum;

}

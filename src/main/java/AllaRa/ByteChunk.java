/*
 * Pairs a byte array with an int position that starts at zero.
 */
package AllaRa;

class ByteChunk
{
    byte data[];
    int position;

    ByteChunk()
    {
        position = 0;
    }
}

package AllaRa;

/**
 * Defines a callback for writing bytes.
 */
public interface ByteRangeWriter {
    /**
     * Callback method for writing bytes.
     * 
     * @param byteArray The array holding the bytes to write.
     * @param start The index to start at (the first byte to be written)
     * @param length The number of bytes to write.
     */
    void write(byte[] byteArray, int start, int length);
}

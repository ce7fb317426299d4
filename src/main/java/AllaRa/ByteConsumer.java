package AllaRa;

/**
 * Receives blocks of data.
 */
public abstract class ByteConsumer {

    /**
     * Consumes a block of data.
     * 
     * @param data
     *            The data to consume.
     */
    public abstract void consume(byte[] data);
}

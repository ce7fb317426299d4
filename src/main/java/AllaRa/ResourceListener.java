package AllaRa;

/**
 * This interface declares the methods a class needs in order to receive resource events
 */
public interface ResourceListener {

/**
 * The boolean array lets a listener hand a flag back to the caller.
 */
public void notifyData(byte[] properties, String id, String name, String data, boolean[] transfer);

public void notifyMessage(String msgText);

}

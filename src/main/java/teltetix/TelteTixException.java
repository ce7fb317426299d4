package teltetix;

import AllaRa.NetException;

/**
 * Thrown by the components' methods and properties; the engine's NetException, with its code,
 * is the cause.
 */
public class TelteTixException extends Exception {

  public TelteTixException(NetException ex) {
    super(ex.getMessage(), ex);
  }

}

package teltetix;

import java.util.EventObject;

/**
 * Event passed to IpdaemonEventListener.connectionRequest; the component sets its public fields.
 */
public class IpdaemonConnectionRequestEvent extends EventObject {

  public String address = null;
  public int port = 0;
  public boolean accept = false;

  IpdaemonConnectionRequestEvent(Object component) {
    super(component);
  }

}

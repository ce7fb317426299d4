package teltetix;

import java.util.EventObject;

/**
 * Event passed to IpdaemonEventListener.disconnected; the component sets its public fields.
 */
public class IpdaemonDisconnectedEvent extends EventObject {

  public String connectionId = null;
  public int statusCode = 0;
  public String description = null;

  IpdaemonDisconnectedEvent(Object component) {
    super(component);
  }

}

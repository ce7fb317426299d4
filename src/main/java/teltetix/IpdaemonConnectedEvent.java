package teltetix;

import java.util.EventObject;

/**
 * Event passed to IpdaemonEventListener.connected; the component sets its public fields.
 */
public class IpdaemonConnectedEvent extends EventObject {

  public String connectionId = null;
  public int statusCode = 0;
  public String description = null;

  IpdaemonConnectedEvent(Object component) {
    super(component);
  }

}

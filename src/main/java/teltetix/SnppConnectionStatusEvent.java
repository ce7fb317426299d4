package teltetix;

import java.util.EventObject;

/**
 * Event passed to SnppEventListener.connectionStatus; the component sets its public fields.
 */
public class SnppConnectionStatusEvent extends EventObject {

  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  SnppConnectionStatusEvent(Object component) {
    super(component);
  }

}

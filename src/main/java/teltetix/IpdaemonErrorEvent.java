package teltetix;

import java.util.EventObject;

/**
 * Event passed to IpdaemonEventListener.error; the component sets its public fields.
 */
public class IpdaemonErrorEvent extends EventObject {

  public String connectionId = null;
  public int errorCode = 0;
  public String description = null;

  IpdaemonErrorEvent(Object component) {
    super(component);
  }

}

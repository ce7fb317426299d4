package teltetix;

import java.util.EventObject;

/**
 * Event passed to SnppEventListener.error; the component sets its public fields.
 */
public class SnppErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  SnppErrorEvent(Object component) {
    super(component);
  }

}

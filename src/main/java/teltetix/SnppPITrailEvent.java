package teltetix;

import java.util.EventObject;

/**
 * Event passed to SnppEventListener.PITrail; the component sets its public fields.
 */
public class SnppPITrailEvent extends EventObject {

  public int direction = 0;
  public String message = null;

  SnppPITrailEvent(Object component) {
    super(component);
  }

}

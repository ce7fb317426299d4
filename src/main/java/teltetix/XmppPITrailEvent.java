package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppPITrailEvent extends EventObject {

  XmppPITrailEvent(Object component) {
    super(component);
  }

}

package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppIQEvent extends EventObject {

  XmppIQEvent(Object component) {
    super(component);
  }

}

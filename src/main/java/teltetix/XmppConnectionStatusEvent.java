package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppConnectionStatusEvent extends EventObject {

  XmppConnectionStatusEvent(Object component) {
    super(component);
  }

}

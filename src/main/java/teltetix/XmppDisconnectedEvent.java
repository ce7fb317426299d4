package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppDisconnectedEvent extends EventObject {

  XmppDisconnectedEvent(Object component) {
    super(component);
  }

}

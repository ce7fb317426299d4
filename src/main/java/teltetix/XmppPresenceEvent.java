package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppPresenceEvent extends EventObject {

  XmppPresenceEvent(Object component) {
    super(component);
  }

}

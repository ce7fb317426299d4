package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppConnectedEvent extends EventObject {

  XmppConnectedEvent(Object component) {
    super(component);
  }

}

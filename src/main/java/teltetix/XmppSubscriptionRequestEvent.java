package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppSubscriptionRequestEvent extends EventObject {

  XmppSubscriptionRequestEvent(Object component) {
    super(component);
  }

}

package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppBuddyUpdateEvent extends EventObject {

  XmppBuddyUpdateEvent(Object component) {
    super(component);
  }

}

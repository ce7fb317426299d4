package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppSyncEvent extends EventObject {

  XmppSyncEvent(Object component) {
    super(component);
  }

}

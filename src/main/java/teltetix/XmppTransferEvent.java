package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppTransferEvent extends EventObject {

  XmppTransferEvent(Object component) {
    super(component);
  }

}

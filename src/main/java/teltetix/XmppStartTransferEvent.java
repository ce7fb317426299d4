package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppStartTransferEvent extends EventObject {

  XmppStartTransferEvent(Object component) {
    super(component);
  }

}

package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppEndTransferEvent extends EventObject {

  XmppEndTransferEvent(Object component) {
    super(component);
  }

}

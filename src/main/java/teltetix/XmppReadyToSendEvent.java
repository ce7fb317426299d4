package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppReadyToSendEvent extends EventObject {

  XmppReadyToSendEvent(Object component) {
    super(component);
  }

}

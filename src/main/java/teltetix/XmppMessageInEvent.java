package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppMessageInEvent extends EventObject {

  XmppMessageInEvent(Object component) {
    super(component);
  }

}

package teltetix;

import java.util.EventObject;

/**
 * Event named by XmppEventListener; no component in the library fires it.
 */
public class XmppErrorEvent extends EventObject {

  XmppErrorEvent(Object component) {
    super(component);
  }

}

package teltetix;

import java.util.EventObject;

/**
 * Event passed to XmlpEventListener.ignorableWhitespace; the component sets its public fields.
 */
public class XmlpIgnorableWhitespaceEvent extends EventObject {

  public String text = null;

  XmlpIgnorableWhitespaceEvent(Object component) {
    super(component);
  }

}

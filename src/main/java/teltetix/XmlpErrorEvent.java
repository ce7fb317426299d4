package teltetix;

import java.util.EventObject;

/**
 * Event passed to XmlpEventListener.error; the component sets its public fields.
 */
public class XmlpErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  XmlpErrorEvent(Object component) {
    super(component);
  }

}

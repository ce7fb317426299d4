package teltetix;

import java.util.EventObject;

/**
 * Event passed to XmlpEventListener.PI; the component sets its public fields.
 */
public class XmlpPIEvent extends EventObject {

  public String text = null;

  XmlpPIEvent(Object component) {
    super(component);
  }

}

package teltetix;

import java.util.EventObject;

/**
 * Event passed to XmlpEventListener.meta; the component sets its public fields.
 */
public class XmlpMetaEvent extends EventObject {

  public String text = null;

  XmlpMetaEvent(Object component) {
    super(component);
  }

}

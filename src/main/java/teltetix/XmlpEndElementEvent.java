package teltetix;

import java.util.EventObject;

/**
 * Event passed to XmlpEventListener.endElement; the component sets its public fields.
 */
public class XmlpEndElementEvent extends EventObject {

  public String namespace = null;
  public String element = null;
  public String QName = null;
  public boolean isEmpty = false;

  XmlpEndElementEvent(Object component) {
    super(component);
  }

}

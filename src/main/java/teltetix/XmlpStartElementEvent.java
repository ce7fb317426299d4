package teltetix;

import java.util.EventObject;

/**
 * Event passed to XmlpEventListener.startElement; the component sets its public fields.
 */
public class XmlpStartElementEvent extends EventObject {

  public String namespace = null;
  public String element = null;
  public String QName = null;
  public boolean isEmpty = false;

  XmlpStartElementEvent(Object component) {
    super(component);
  }

}

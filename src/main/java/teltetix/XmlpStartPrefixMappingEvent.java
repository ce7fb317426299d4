package teltetix;

import java.util.EventObject;

/**
 * Event passed to XmlpEventListener.startPrefixMapping; the component sets its public fields.
 */
public class XmlpStartPrefixMappingEvent extends EventObject {

  public String prefix = null;
  public String URI = null;

  XmlpStartPrefixMappingEvent(Object component) {
    super(component);
  }

}

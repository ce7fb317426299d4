package teltetix;

import java.util.EventObject;

/**
 * Event passed to XmlpEventListener.endPrefixMapping; the component sets its public fields.
 */
public class XmlpEndPrefixMappingEvent extends EventObject {

  public String prefix = null;

  XmlpEndPrefixMappingEvent(Object component) {
    super(component);
  }

}

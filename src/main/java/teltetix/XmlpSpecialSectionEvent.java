package teltetix;

import java.util.EventObject;

/**
 * Event passed to XmlpEventListener.specialSection; the component sets its public fields.
 */
public class XmlpSpecialSectionEvent extends EventObject {

  public String sectionId = null;
  public String text = null;

  XmlpSpecialSectionEvent(Object component) {
    super(component);
  }

}

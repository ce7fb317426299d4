package teltetix;

import java.util.EventObject;

/**
 * Event passed to XmlpEventListener.comment; the component sets its public fields.
 */
public class XmlpCommentEvent extends EventObject {

  public String text = null;

  XmlpCommentEvent(Object component) {
    super(component);
  }

}

package teltetix;

import java.util.EventObject;

/**
 * Event passed to XmlpEventListener.evalEntity; the component sets its public fields.
 */
public class XmlpEvalEntityEvent extends EventObject {

  public String entity = null;
  public String value = null;

  XmlpEvalEntityEvent(Object component) {
    super(component);
  }

}

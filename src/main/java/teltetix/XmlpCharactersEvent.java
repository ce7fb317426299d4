package teltetix;

import java.util.EventObject;

/**
 * Event passed to XmlpEventListener.characters; the component sets its public fields.
 */
public class XmlpCharactersEvent extends EventObject {

  public byte[] text = null;

  XmlpCharactersEvent(Object component) {
    super(component);
  }

}

package teltetix;

import java.util.EventObject;

/**
 * Event passed to IpdaemonEventListener.dataIn; the component sets its public fields.
 */
public class IpdaemonDataInEvent extends EventObject {

  public String connectionId = null;
  public byte[] text = null;
  public boolean EOL = false;

  IpdaemonDataInEvent(Object component) {
    super(component);
  }

}

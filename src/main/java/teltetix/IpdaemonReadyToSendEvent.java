package teltetix;

import java.util.EventObject;

/**
 * Event passed to IpdaemonEventListener.readyToSend; the component sets its public fields.
 */
public class IpdaemonReadyToSendEvent extends EventObject {

  public String connectionId = null;

  IpdaemonReadyToSendEvent(Object component) {
    super(component);
  }

}

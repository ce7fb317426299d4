package teltetix;

import java.util.EventListener;

/**
 * Receives the events of Ipdaemon; a Throwable a method throws is reported to the engine.
 */
public interface IpdaemonEventListener extends EventListener {

  void connected(IpdaemonConnectedEvent e);
  void connectionRequest(IpdaemonConnectionRequestEvent e);
  void dataIn(IpdaemonDataInEvent e);
  void disconnected(IpdaemonDisconnectedEvent e);
  void error(IpdaemonErrorEvent e);
  void readyToSend(IpdaemonReadyToSendEvent e);

}

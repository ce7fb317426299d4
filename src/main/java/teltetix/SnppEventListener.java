package teltetix;

import java.util.EventListener;

/**
 * Receives the events of Snpp; a Throwable a method throws is reported to the engine.
 */
public interface SnppEventListener extends EventListener {

  void PITrail(SnppPITrailEvent e);
  void connectionStatus(SnppConnectionStatusEvent e);
  void error(SnppErrorEvent e);

}

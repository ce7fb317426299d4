/*
 * Callback interface with a single error method for the writer component's listener.
 */
package teltetix;

import java.util.EventListener;

public interface XmlwEventListener extends EventListener {
  //---------------------------------------------------------------------
  // Events
  //---------------------------------------------------------------------
  
  void error(XmlwErrorEvent e);
  
}

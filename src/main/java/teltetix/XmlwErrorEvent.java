/*
 * Carries an error code and description from the writer component to its listener; they start at 0
 * and null.
 */
package teltetix;

import java.util.EventObject;

public class XmlwErrorEvent extends EventObject {

  //---------------------------------------------------------------------
  // Fields
  //---------------------------------------------------------------------
  
  public int errorCode = 0;
  public String description = null;
  
  //---------------------------------------------------------------------
  // Constructor
  //---------------------------------------------------------------------
  XmlwErrorEvent(Object component) {
    // Package-private, so only classes in this package create it.
    super(component);
  }
  
}

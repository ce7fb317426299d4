package AllaRa;

/**
 * <i>LookupException</i> is an exception with an optional description.
 *
 */
public class LookupException extends java.lang.Exception {
  /**
   * Creates the exception with no description.
   */
  public LookupException() {
    super();
  }


  /**
   * Creates the exception with a description.
   * @param description This is the description of the exception
   *  as an <i>Exception</i>.
   */
  public LookupException(String description) {
    super(description);
  }
}

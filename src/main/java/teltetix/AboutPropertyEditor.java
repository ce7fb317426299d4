package teltetix;

/**
 * Text of the components' read-only About property.
 */
public class AboutPropertyEditor {

  public static String getAboutText() {
    return "TelteTix V9 network components for Java";
  }

}

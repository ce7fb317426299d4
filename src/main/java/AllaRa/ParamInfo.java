package AllaRa;

/**
 * Holds the name, index, count and enabled state of a parameter.
 */
public class ParamInfo extends XmlBase {

  private String name;

  private int index;

  private int count;

  private boolean enabled;

  /**
   * Only this constructor sets the fields; there are no setters.
   */
  public ParamInfo(String name, int index, int count, boolean enabled) {
    this.name = name;
    this.index = index;
    this.count = count;
    this.enabled = enabled;
  }

  public ParamInfo() {
    name = "";
    index = 0;
    count = 0;
    enabled = false;
  }

  /**
   * The name of the parameter.
   */
  public String getName() {
    return name;
  }

  /**
   * Index of the parameter.
   */
  public int getIndex() {
    return index;
  }

  /**
   * The parameter count.
   */
  public int getCount() {
    return count;
  }

  /**
   * Whether the parameter is enabled.
   */
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

}

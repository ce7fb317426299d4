/*
 * Mutable name and value pair whose name is matched without regard to case.
 */
package AllaRa;

public class NameValuePair
  extends XmlBase
{
  private String name = "";
  private String value = "";

  public NameValuePair(String s, String value)
  {
    this.name = s;
    this.value = value;
  }

  public NameValuePair()
  {
    this("", "");
  }

  public void setName(String value)
  {
    this.name = value;
  }

  public String getName()
  {
    return this.name;
  }

  public void setValue(String s)
  {
    this.value = s;
  }

  public String getValue()
  {
    return this.value;
  }

  /**
   * Joins with a single space, and adds none when the value is empty: appending "a" and then "b"
   * to an empty value gives "a b".
   */
  public void appendValue(String value)
  {
    if (this.value.length() > 0)
      this.value += " ";
    this.value += value;
  }

  /**
   * Calls equalsIgnoreCase on paramName, so a null argument throws NullPointerException.
   */
  public boolean nameEquals(String paramName)
  {
    return paramName.equalsIgnoreCase(this.name);
  }
}

/*
 * Parses header parameter lists of name=value pairs into HeaderParam objects. It then merges
 * numbered continuation parts (name*0*, name*1*, ...) and decodes charset-tagged, percent-encoded
 * values. Lookups by name ignore case and return the first match.
 */
package AllaRa;

import java.util.Vector;

class HeaderParam
{
private String name;
private String value;
/**
 * Narrows [begin, end) by trimming whitespace, then drops at most one leading and one trailing
 * double quote, each on its own. For example, ' "abc" ' becomes abc.
 */
private static String extractValue(char[] source, int begin, int end, boolean trimWhiteSpace, boolean dequote)
{
  if (trimWhiteSpace)
  {
    for (; begin < source.length; begin++)
    {
      if (!Character.isWhitespace(source[begin]))
        break;
    }
    for (; end > begin; end--)
    {
      if (!Character.isWhitespace(source[end - 1]))
        break;
    }
  }
  if (dequote)
  {
    if (begin < end && source[begin] == '"')
      begin++;
    if (begin < end && source[end - 1] == '"')
      end--;
  }
  return new String(source, begin, end - begin);
}
public static Vector parseParams(String input)
        throws NetException
{
  return parseParamList(input, ';');
}
/**
 * Runs a two-state scan: state 0 collects a name up to '=', and state 1 collects the value up to
 * an unquoted separator. The separator is ignored inside double quotes.
 */
public static Vector parseParamList(String input, char separator)
        throws NetException
{
  Vector params = new Vector();
  String name = "";
  int state = 0;
  char[] ca = new char[0];
  if (input != null && input.length() > 0)
  {
    ca = input.toCharArray();
  }
  int lastend = 0;
  boolean inQuotes = false; //inside a quoted value?
  int i = 0;
  for (; i < ca.length; i++)
  {
    char ch = ca[i];
    switch (state)
    {
      case 0:
        // In name state, a ';' discards the pending text, so a bare token without '=' yields no
        // parameter.
        if (ch == ';')
        {
          lastend = i + 1;
        }
        else if (ch == '=')
        {
          name = extractValue(ca, lastend, i, true, false);
          lastend = i + 1;
          state = 1;
        }
        break;
      case 1:
        if (ch == '"')
        {
          inQuotes = !inQuotes;
        }
        else if (ch == separator)
        {
          if (!inQuotes)
          {
            String value = extractValue(ca, lastend, i, true, true);
            params.addElement(new HeaderParam(name, value));
            lastend = i + 1;
            state = 0;
          }
        }
      default:
    }
  }
  // A value running to the end of input has no closing separator, so it is added here.
  if (state == 1)
  {
    String value = extractValue(ca, lastend, i, true, true);
    params.addElement(new HeaderParam(name, value));
  }
  for (int i1 = 0; i1 < params.size(); i1++)
  {
    HeaderParam current = (HeaderParam) params.elementAt(i1);
    // Continuations are appended in order *1*, *2*, ... and removed from the list, with i1
    // adjusted when an earlier entry is removed. For example, "t*0*=us-ascii'en'a%20b; t*1*=%20c"
    // becomes t = "a b c".
    if (current.getName().endsWith("*0*"))
    {
      String baseName = current.getName();
      baseName = baseName.substring(0, baseName.length() - 3);
      String valueBuffer = current.getValue();
      for (int i2 = 1, i3 = 0; i3 < params.size(); i3++)
      {
        HeaderParam temp = (HeaderParam) params.elementAt(i3);
        if (temp.matchesName(baseName + "*" + i2 + "*"))
        {
          valueBuffer += temp.getValue();
          params.remove(i3);
          if (i3 < i1) i1--;
          i3--;
          i2++;
        }
      }
      int q0 = valueBuffer.indexOf('\'', 0);
      int q1 = valueBuffer.indexOf('\'', q0 + 1);
      // Without two single quotes there is no charset prefix, so the joined text is kept as it is
      // under the base name.
      if (q0 < 0 || q1 < 0)
      {
        current.setName(baseName);
        current.setValue(valueBuffer);
        continue;
      }
      String charset = valueBuffer.substring(0, q0);
      String lang = valueBuffer.substring(q0 + 1, q1);
      byte[] bytes = StringUtil.toBytes(valueBuffer.substring(q1 + 1));
      i = 0;
      ByteBuilder out = new ByteBuilder();
      out.setEncoding(charset);
      // Each '%' consumes the next two characters as one hex-decoded byte. Bytes are then
      // converted with the declared charset.
      while (i < bytes.length)
      {
        byte b = bytes[i++];
        if (b == '%')
        {
          b = HexUtil.decodeHexByte(bytes, i);
          i += 2;
        }
        out.appendByte(b);
      }
      current.setName(baseName);
      current.setValue(out.toStringWithEncoding());
    }
  }
  return params;
}
public static boolean containsParam(Vector params, String esc)
{
  boolean found = false;
  for (int i = 0; i < params.size(); i++)
  {
    HeaderParam hp = (HeaderParam) params.elementAt(i);
    if (hp.matchesName(esc))
    {
      found = true;
      break;
    }
  }
  return found;
}
/**
 * Returns an empty string when no parameter matches, the same as for a parameter whose value is
 * empty.
 */
public static String getParamValue(Vector params, String esc)
{
  for (int i = 0; i < params.size(); i++)
  {
    HeaderParam hp = (HeaderParam) params.elementAt(i);
    if (hp.matchesName(esc))
      return hp.getValue();
  }
  return "";
}
public HeaderParam(String name, String value)
{
  this.name = name;
  this.value = value;
  
}
public void setName(String name)
{
  this.name = name;
}
public String getName()
{
  return name;
}
public void setValue(String value)
{
  this.value = value;
}
public String getValue()
{
  return value;
}
public boolean matchesName(String name)
{
  return name.equalsIgnoreCase(this.name);
}
/**
 * Renders name="value" with the value quoted as it is, without escaping inner quotes.
 */
@Override
public String toString()
{
  return name + "=\"" + value + "\"";
}
}

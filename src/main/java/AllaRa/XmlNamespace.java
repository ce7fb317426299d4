/*
 * Stores an XML namespace URI and its prefix, plus a local flag that is only stored and read.
 * equals also accepts a bare URI string, and toString renders the xmlns declaration.
 */
package AllaRa;

public class XmlNamespace extends XmlBase
{
private String uri;
private String prefix;
private boolean local;
public  XmlNamespace()
{
  this("", "");
}
public  XmlNamespace(String uri, String prefix)
{
  this.uri = uri;
  this.prefix = prefix;
}
public String getUri()
{
  return uri;
}
public String getPrefix()
{
  return prefix;
}
public boolean isLocal()
{
  return local;
}
public void setUri(String uri)
{
  this.uri = uri;
}
public void setPrefix(String prefix)
{
  this.prefix = prefix;
}
public void setLocal(boolean local)
{
  this.local = local;
}
/**
 * A String argument compares equal when it is the same text as the URI; other objects use the base
 * class equality.
 */
@Override
public boolean equals(Object o)
{
  boolean e;
  if (o instanceof String)
  {
    String key = (String)o;
    if (key.indexOf(":") > 0)
    {
      e = (prefix + ":" + key).equals(prefix + ":" + uri);
    }
    else
    {
      e = key.equals(uri);
    }
  }
  else
  {
    e = super.equals(o);
  }
  return e;
}
@Override
public int hashCode()
{
  return super.hashCode();
}
/**
 * A prefix of "xmlns" renders the default form, so uri "u" gives xmlns="u", while prefix "a" gives
 * xmlns:a="u".
 */
@Override
public String toString()
{
  StringBuffer out = new StringBuffer();
  out.append("xmlns");
  if (!prefix.equals("xmlns")) out.append(":" + prefix);
  return out.append("=\"" + uri + "\"").toString();
  
}
@Override
public Object clone()
                 throws CloneNotSupportedException
{
  return super.clone();
}
public boolean matchesUri(String uri)
{
  return StringUtil.matches(this.uri, uri);
  
}
}

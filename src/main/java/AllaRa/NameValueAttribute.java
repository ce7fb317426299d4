/*
 * Holds one attribute as name, type, prefix and value strings. It matches plain or prefixed name
 * strings and prints itself as prefix:name followed by the quoted value.
 */
package AllaRa;

public class NameValueAttribute extends NameValueBase
{
    String name;
    String type;
    String prefix;
    String value;

    public NameValueAttribute(String s, String s1, String s2, String s3)
    {
        name = s;
        type = s1;
        prefix = s2;
        value = s3;
    }

    /**
     * The no-argument form fills every field with an empty string, so none is null.
     */
    public NameValueAttribute()
    {
        name = "";
        type = "";
        prefix = "";
        value = "";
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * A string with a colon after its first character is compared to prefix:name, so "x:id"
     * matches prefix x with name id. Any other string must equal the bare name.
     */
    public boolean matchesName(String s)
    {
        if(s.indexOf(":") > 0)
            return s.equals(prefix + ":" + name);
        else
            return s.equals(name);
    }

    @Override
    public boolean equals(Object obj)
    {
        // A String argument goes through matchesName. Another attribute is equal when type and
        // name match, whatever its prefix and value.
        if(obj instanceof String)
        {
            String s = (String)obj;
            return matchesName(s);
        }
        if(obj instanceof NameValueAttribute)
        {
            NameValueAttribute namevalueattribute = (NameValueAttribute)obj;
            return type.equals(namevalueattribute.type) && name.equals(namevalueattribute.name);
        } else
        {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        if(prefix.length() > 0)
            stringbuffer.append(prefix + ":");
        // For the value he said "hi", the double quote is at index 8, so 39 (single quote) is
        // used. A value without one gets 34 (double quote).
        int i = value.indexOf("\"") <= 0 ? 34 : 39;
        stringbuffer.append(name + "=" + (char)i + value + (char)i);
        return stringbuffer.toString();
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }
}

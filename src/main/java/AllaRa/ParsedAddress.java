/*
 * Splits an address of the form user@domain/path, filling a missing domain or path from defaults.
 * It derives key (user@domain) and fullPath (key/path); equals compares key alone, ignoring case
 * and path.
 */
package AllaRa;

class ParsedAddress
{
    String key = "";
    String fullPath = "";
    String user = "";
    String domain = "";
    String path = "";

    ParsedAddress(String s)
    {
        parse(s, "", "");
    }

    ParsedAddress(String s, String s1)
    {
        parse(s, s1, "");
    }

    ParsedAddress(String s, String s1, String s2)
    {
        parse(s, s1, s2);
    }

    public void clear()
    {
        path = "";
        domain = "";
        user = "";
        fullPath = "";
        key = "";
    }

    /**
     * parse("Bob@Host/inbox", "d", "p") gives key Bob@Host and fullPath Bob@Host/inbox.
     * parse("bob", "d", "p") gives key bob@d and fullPath bob@d/p. An empty user leaves key as the
     * domain alone.
     */
    public void parse(String s, String s1, String s2)
    {
        clear();
        // Only the first slash splits, so "a/b/c" keeps path b/c.
        int i = s.indexOf("/");
        if(i >= 0)
        {
            path = s.substring(i + 1);
            user = s.substring(0, i);
        } else
        {
            path = s2;
            user = s;
        }
        // Only the first @ splits, so user a@b@c gets domain b@c.
        i = user.indexOf("@");
        if(i >= 0)
        {
            domain = user.substring(i + 1);
            user = user.substring(0, i);
        } else
        {
            domain = s1;
        }
        if(user.length() == 0)
            key = domain;
        else
        if(domain.length() == 0)
            key = user;
        else
            key = user + "@" + domain;
        if(path.length() == 0)
            fullPath = key;
        else
            fullPath = key + "/" + path;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof ParsedAddress)
            return key.equalsIgnoreCase(((ParsedAddress)obj).key);
        return (obj instanceof String) && key.equalsIgnoreCase((String)obj);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    public void set(String s, String s1, String s2)
    {
        parse(s, s1, s2);
    }
}

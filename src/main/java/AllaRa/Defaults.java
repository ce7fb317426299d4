/*
 * Holds a shared header size of 4 and an empty configure hook.
 */
package AllaRa;

class Defaults
{
    static public int headerSize = 4;

    public static void configure( AdapterBase adapter )
    {
    }
}

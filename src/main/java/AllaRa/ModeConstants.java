/*
 * Exposes three public static integer mode values, 0, 1 and 2, on an AdapterBase subclass built
 * with a null argument.
 */
package AllaRa;

public class ModeConstants extends AdapterBase
{
    public static int MODE_NONE = 0;
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;

    protected ModeConstants()
    {
        super(null);
    }
}

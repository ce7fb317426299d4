/*
 * Collects shared byte and char arrays for empty data and line control characters. It also holds
 * platform strings for the file separator, the line separator and a Java version tag, each
 * computed once in the static initializer.
 */
package AllaRa;

import java.io.File;

public class Platform
{
    public static final byte EMPTY_BYTES[] = new byte[0];
    public static final char EMPTY_CHARS[] = new char[0];
    public static final byte CR_BYTES[] = {
        13
    };
    public static final byte LF_BYTES[] = {
        10
    };
    public static final byte SPACE_BYTES[] = {
        32
    };
    public static final byte TAB_BYTES[] = {
        9
    };
    public static final byte CRLF_BYTES[] = {
        13, 10
    };
    public static final byte DOUBLE_CRLF_BYTES[] = {
        13, 10, 13, 10
    };
    public static final String FILE_SEPARATOR;
    public static final String LINE_SEPARATOR;
    public static final byte LINE_SEPARATOR_BYTES[];
    public static final String JAVA_VERSION_TAG;

    public static String getLineSeparator()
    {
        // Falls back to CRLF when the property is missing.
        return System.getProperty("line.separator", "\r\n");
    }

    public static String getJavaVersionTag()
    {
        String specs = System.getProperty("java.version", "1.1");
        // Drops everything up to and including the first dot, so the default "1.1" gives "JDK1". A
        // value with no dot keeps the whole string, since indexOf returns -1.
        return "JDK" + specs.substring(specs.indexOf(".") + 1);
    }

    /**
     * Runs after the array initializers above, in textual order; LINE_SEPARATOR_BYTES needs
     * LINE_SEPARATOR to be set first.
     */
    static 
    {
        FILE_SEPARATOR = File.separator;
        LINE_SEPARATOR = getLineSeparator();
        LINE_SEPARATOR_BYTES = StringUtil.toBytes(LINE_SEPARATOR);
        JAVA_VERSION_TAG = getJavaVersionTag();
    }

    public static String getPlatformName()
    {
        return "Java";
    }
}

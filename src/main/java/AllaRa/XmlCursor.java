package AllaRa;

/**
 * The enumerator NetUtil hands out.
 */
public class XmlCursor extends Enumerator
{
}

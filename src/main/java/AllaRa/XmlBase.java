package AllaRa;

/**
 * Base of the library's value objects; subclasses make clone() public.
 */
public class XmlBase implements Cloneable
{
}

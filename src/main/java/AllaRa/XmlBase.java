package AllaRa;

/**
 * Base of the library's value objects; subclasses make clone() public.
 */
public class XmlBase implements Cloneable
{
	protected static final byte[] EMPTY_BYTES = new byte[0];
}

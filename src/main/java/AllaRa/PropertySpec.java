package AllaRa;

/**
 * How an RSS element is held (its kind) and whether the format requires it (1) or not (0).
 */
public class PropertySpec
{
	final int kind;
	final int required;

	public PropertySpec(int kind, int required)
	{
		this.kind = kind;
		this.required = required;
	}
}

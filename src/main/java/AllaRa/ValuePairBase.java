package AllaRa;

/**
 * Three strings kept together; subclasses name what they hold.
 */
public class ValuePairBase extends XmlBase
{
	private String first;
	private String second;
	private String third;

	public ValuePairBase(String first, String second, String third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public String getFirst()
	{
		return first;
	}

	public void setFirst(String value)
	{
		first = value;
	}

	public String getSecond()
	{
		return second;
	}

	public void setSecond(String value)
	{
		second = value;
	}
}

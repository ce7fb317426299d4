package AllaRa;

/**
 * Three strings kept together; subclasses name what they hold. A MIME resource keeps its path in
 * the first and its content type in the third.
 */
public class ValuePairBase extends XmlBase
{
	protected String first;
	protected String second;
	protected String third;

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

	public String getPath()
	{
		return first;
	}

	public String getContentType()
	{
		return third;
	}
}

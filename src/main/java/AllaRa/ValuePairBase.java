package AllaRa;

/**
 * Three texts kept together; a MIME resource keeps its path in the first and its content type in
 * the third.
 */
public class ValuePairBase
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

	public String getPath()
	{
		return first;
	}

	public String getContentType()
	{
		return third;
	}
}

package AllaRa;

/**
 * Builds a query string such as "method=a&nonce=b&access_token=c" from loaded text and appended
 * pieces; build() drops the empty parameters that appending leaves between separators.
 */
class QueryStringBuilder
{
	private StringBuffer text = new StringBuffer();
	private char separator = '&';

	QueryStringBuilder()
	{
	}

	void load(Object value)
	{
		text.setLength(0);
		text.append(value);
	}

	void setSeparator(char value)
	{
		separator = value;
	}

	void appendChar(char c)
	{
		text.append(c);
	}

	void appendText(String value)
	{
		text.append(value);
	}

	String build()
	{
		String[] parameters = StringUtil.split(text.toString(), String.valueOf(separator), false);
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < parameters.length; i++)
		{
			if (parameters[i].length() == 0)
				continue;
			if (result.length() > 0)
				result.append(separator);
			result.append(parameters[i]);
		}
		return result.toString();
	}
}

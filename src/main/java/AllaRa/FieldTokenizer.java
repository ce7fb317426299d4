package AllaRa;

/**
 * The fields of a line between single separators; an empty field counts, and past the last one
 * next() gives "".
 */
class FieldTokenizer
{
	private String text;
	private String separator;
	private int position = 0;

	FieldTokenizer(String text, String separator)
	{
		this.text = text;
		this.separator = separator;
	}

	String next()
	{
		if (position > text.length())
			return "";
		int end = text.indexOf(separator, position);
		if (end == -1)
			end = text.length();
		String field = text.substring(position, end);
		position = end + separator.length();
		return field;
	}

	// What the fields read so far leave of the line.
	String rest()
	{
		return (position > text.length()) ? "" : text.substring(position);
	}
}

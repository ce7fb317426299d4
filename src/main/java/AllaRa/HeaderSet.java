package AllaRa;

import java.util.Vector;

/**
 * Reads "Name: value" header lines.
 */
class HeaderSet
{
	static String extractName(String line)
	{
		int colon = line.indexOf(':');
		return (colon == -1) ? line.trim() : line.substring(0, colon).trim();
	}

	static String extractValue(String line)
	{
		int colon = line.indexOf(':');
		return (colon == -1) ? "" : line.substring(colon + 1).trim();
	}

	// Mail and news engines: a header block as a list of NameValuePairs.

	private Vector headers = new Vector();

	HeaderSet(String text)
	{
		parseInto(headers, text);
	}

	int size()
	{
		return headers.size();
	}

	String getName(int index)
	{
		return ((NameValuePair)headers.elementAt(index)).getName();
	}

	String getValue(int index)
	{
		return ((NameValuePair)headers.elementAt(index)).getValue();
	}

	// Adds a NameValuePair per header of the text; a line that starts with a blank continues the
	// one before.
	static void parseInto(Vector headers, String text)
	{
		String[] lines = StringUtil.split(StringUtil.normalizeLineBreaks(text), "\r\n", false);
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].length() == 0)
				continue;
			if (parseName(lines[i]).length() == 0 && headers.size() > 0)
				((NameValuePair)headers.lastElement()).appendValue(parseValue(lines[i]));
			else
				headers.addElement(new NameValuePair(extractName(lines[i]), extractValue(lines[i])));
		}
	}

	// A folded line (one that starts with a blank) has no name of its own.
	static String parseName(String line)
	{
		return (line.startsWith(" ") || line.startsWith("\t")) ? "" : extractName(line);
	}

	static String parseValue(String line)
	{
		return (line.startsWith(" ") || line.startsWith("\t")) ? line.trim() : extractValue(line);
	}

	// Line breaks followed by a blank go, so a folded value reads as one line.
	static String unfold(String value)
	{
		return value.replaceAll("\r?\n([ \t])", "$1");
	}
}

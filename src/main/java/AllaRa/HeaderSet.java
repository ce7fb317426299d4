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

	/**
	 * Adds a NameValuePair for each "Name: value" line up to the first empty line; a line starting
	 * with a space or tab continues the value before it, and a line that names no field (such as a
	 * request line) is skipped.
	 */
	static void parseInto(Vector pairs, String text)
	{
		java.util.StringTokenizer lines = new java.util.StringTokenizer(text, "\n", true);
		NameValuePair last = null;
		boolean newline = false;
		while (lines.hasMoreTokens())
		{
			String line = lines.nextToken();
			if (line.equals("\n"))
			{
				if (newline)
					return;
				newline = true;
				continue;
			}
			newline = false;
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			if (line.length() == 0)
				return;
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && last != null)
				last.setValue(last.getValue() + "\r\n" + line);
			else if (line.indexOf(':') > 0 && extractName(line).indexOf(' ') < 0)
			{
				last = new NameValuePair(extractName(line), extractValue(line));
				pairs.addElement(last);
			}
		}
	}

	static NameValuePair findHeader(Vector pairs, String name)
	{
		for (int i = 0; i < pairs.size(); i++)
		{
			NameValuePair pair = (NameValuePair)pairs.elementAt(i);
			if (pair.nameEquals(name))
				return pair;
		}
		return null;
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

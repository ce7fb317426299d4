package AllaRa;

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

	/**
	 * Adds a NameValuePair for each "Name: value" line up to the first empty line; a line starting
	 * with a space or tab continues the value before it, and a line that names no field (such as a
	 * request line) is skipped.
	 */
	static void parseInto(java.util.Vector pairs, String text)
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

	static NameValuePair findHeader(java.util.Vector pairs, String name)
	{
		for (int i = 0; i < pairs.size(); i++)
		{
			NameValuePair pair = (NameValuePair)pairs.elementAt(i);
			if (pair.nameEquals(name))
				return pair;
		}
		return null;
	}
}

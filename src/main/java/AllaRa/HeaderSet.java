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
}

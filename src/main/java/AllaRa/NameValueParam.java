/*
 * Splits a "name=value" string into a trimmed name and value, or marks it as having no value when
 * there is no '='. A value that begins with a double quote loses its quotes and, if asked, its
 * backslash escapes. Bracketed text in the name is cut out and kept as index text, which getIndex
 * parses on first use; the typed getters convert the value on demand and throw NetException 202
 * when it does not fit.
 */
package AllaRa;

public class NameValueParam {
	private String name = "";
	private String value = "";
	private boolean noValue = false;
	private int parsedIndex = -1;
	private String indexText = "";

	public NameValueParam(String pair,boolean removeEscapes) {
		if (pair == null || pair.length() == 0)
			return;

		// Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c".
		int i = pair.indexOf("=");
		if (i == -1) {
			noValue = true;
			name = pair.trim();
		} else {
			name = pair.substring(0, i).trim();
			if (i < pair.length() - 1)
				value = pair.substring(i + 1).trim();
				if (value.startsWith("\"")) {
					int vlen = value.length();
					// The closing quote is dropped only when present and distinct from the opening
					// one: "\"abc\"" and "\"abc" both give abc, and a lone "\"" gives an empty
					// value.
					value = value.substring(1, vlen > 1 && value.charAt(vlen - 1) == '\"' ? vlen -1 : vlen);
					if (removeEscapes) {
						StringBuffer sb = new StringBuffer();
						for (int x = 0; x < value.length(); x++) {
							// Escapes \r, \n and \t become control characters, and any other
							// escaped character is kept without its backslash; a backslash at the
							// very end has no follower and is kept as is.
							if (value.charAt(x) == '\\' && x+1 < value.length()) {
								x++;
								if (value.charAt(x) == 'r')
									sb.append('\r');
								else if (value.charAt(x) == 'n')
									sb.append('\n');
								else if (value.charAt(x) == 't')
									sb.append('\t');
								else
									sb.append(value.charAt(x));
							} else {
								sb.append(value.charAt(x));
							}
						}
						value = sb.toString();
					}
				}
		}
		int j = name.indexOf("[");
		if (j != -1) {
			int m = name.indexOf("]", j);
			if (m < 0)
				m = name.length();
			if (m != j)
				indexText = name.substring(j + 1, m);
			// For "items[3].x", indexText is "3" and the name becomes "items.x"; an unclosed "a[2"
			// gives index "2" and name "a".
			name = name.substring(0, j) + (m == name.length() ? "" : name.substring(m + 1));
		}
	}
	
	public NameValueParam(String pair) {
		this(pair, false);
	}

	public int getIndex() {
		// A non-numeric index leaves parsedIndex at -1, so parsing is retried on each call and -1
		// is returned.
		if (parsedIndex < 0) {
			try {
				parsedIndex = Integer.parseInt(indexText);
			} catch (Exception e) {
			}
		}

		return parsedIndex;
	}

	public boolean isNoValue() {
		return noValue;
	}

	public boolean nameEquals(String name) {
		return StringUtil.equalsIgnoreCase(this.name, name);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getRawValue() {
		return value;
	}

	public boolean getBoolean() throws NetException {
		boolean b;
		String val = value.toLowerCase().trim();
		if (val.equals("1") || val.equals("yes") || val.equals("true"))
			b = true;
		else if (val.equals("0") || val.equals("no") || val.equals("false"))
			b = false;
		else
			throw new NetException(202, "Error parsing boolean value \"" + name + "\": [" + value + "]");
		return b;
	}

	public int getInt() throws NetException {
		int i;
		String val = value.toLowerCase().trim();
		try {
			// The value is lowercased first, so "0X1F" is read as hex and gives 31.
			if (val.startsWith("0x")) {
				i = (int) StringUtil.parseHex(val.substring(2));
			} else
				i = Integer.parseInt(val);
		} catch (Exception e) {
			throw new NetException(202, "Error parsing integer value \"" + name + "\": [" + value + "]");
		}
		return i;
	}

	public long getLong() throws NetException {
		long l;
		String val = value.toLowerCase().trim();
		try {
			if (val.startsWith("0x")) {
				l = StringUtil.parseHex(val.substring(2));
			} else
				l = Long.parseLong(val);
		} catch (Exception e) {
			throw new NetException(202, "Error parsing long value \"" + name + "\": [" + value + "]");
		}
		return l;
	}
}

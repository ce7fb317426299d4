package AllaRa;

/**
 * A helper class for tokenizing a string with the IMAP LITERAL feature (ie. {x}\r\nyadayadayada).
 */
class LiteralTokenizer
{
	private int position = 0;
	private String text;
	private int limit;

	/**
	 * @qualifier package
	 * @param s The literal text to tokenize.
	 * @param stripParens Strip leading/trailing parens? This is only done once.
	 */
	LiteralTokenizer(String s, boolean stripParens) {
		text = s;
		limit = s.length();
		if (stripParens && limit > 0) {
			if (text.charAt(0) == '(') {
				position++;
			}
			if (text.charAt(limit - 1) == ')') {
				limit--;
			}
		}
	}

	/**
	 * Tokenize without stripping parentheses.
	 */
	LiteralTokenizer(String s) {
		this(s, false);
	}

	String nextToken() {
		return parseToken(true);
	}

	String parseToken(boolean keepEmpty) {
		String out = "";
		if (!hasMore()) { return out; }
		try {
			int start = position;
			char ch = text.charAt(position++);

			// skip past leading whitespace.
			while (ch == ' ') {
				ch = text.charAt(position++);
			}
			start = position - 1;

			if (ch == '{') {
				int brace = text.indexOf('}', position);
				// For a leading literal start points at the brace, so the count is read between it
				// and "}".
				int len = ImapClient.parseInt(text.substring(start + 1, brace));

				// Skips "}" plus CRLF, then the literal body; for "{3}\r\nabc" the body is "abc".
				position = brace + 1 + "\r\n".length();
				position += len;

				// check for trailing space, which gets eaten.
				int end = position;
				if (position < limit && text.charAt(position) == ' ') {
					position++;
				}

				out = text.substring(brace + 1 + "\r\n".length(), end);
			}
			else if (ch == '"') {
				StringBuffer sb = new StringBuffer();
				position = parseQuoted(text, position, sb);
				// Skips the closing quote and the separating space.
				position += 2;
				out = sb.toString();
			}
			else if (ch == '(') { // parenthesis
				int parens = 1; // track unmatched parens.
				while (position < limit) {
					switch (text.charAt(position++)) {
						case '(':
							parens++;
							break;
						case ')':
							parens--;
							break;
						case '{':
							int pos2 = text.indexOf('}', position);
							int len = ImapClient.parseInt(text.substring(position, pos2));
							position = pos2 + 1 + "\r\n".length() + len;
							break;
						case '"':
							position = text.indexOf('"', position);
							// Steps past quotes that are escaped with a backslash.
							while (text.charAt(position - 1) == '\\') {
								position = text.indexOf('"', position + 1);
							}
							position++;
							break;
						default:
							break;
					}
					if (parens == 0) { break; }
				}

				int end = position;
				if (position < limit && text.charAt(position) == ' ') {
					position++;
				}
				out = text.substring(start, end);
			}
			else {
				// A bare atom runs to the next space; with no space left, position becomes limit +
				// 1, so the substring ends at limit.
				position = text.indexOf(' ', position) + 1;

				if (position == 0) {
					position = limit + 1;
				}
				out = text.substring(start, position - 1);
			}
		}
		catch (IndexOutOfBoundsException x) {
			position = limit;
		}
		return out;
	}

	/**
	 * Unescapes the quoted text starting at start into sb and returns the index of the closing quote
	 * (or the length of the string if there is none).
	 */
	static int parseQuoted(String quoted, int start, StringBuffer sb) {
		int i = start, end = quoted.length();
		for (; i < end; i++) {
			char ch = quoted.charAt(i);
			if (ch == '"') break;

			if (ch == '\\' && i < end - 1) {
				i++;
				char ch2 = quoted.charAt(i);
				// Only \" and \\ are unescaped; other backslash pairs are kept as they stand.
				if (ch2 != '"' && ch2 != '\\') {
					sb.append(ch);
				}
				ch = ch2;
			}
			sb.append(ch);
		}
		return i;
	}

	/**
	 * Quote the source string. Any backslashes or quotes are escaped with a backslash.
	 * @param aStripQuotes When set to true, a backslash or quote at either end is dropped.
	 * @qualifier static
	 */
	static String quote(String sSource, boolean aStripQuotes)
	{
		StringBuffer sb = new StringBuffer();
		int end = sSource.length();
		for (int i=0; i<end; i++) {
			char ch = sSource.charAt(i);
			if (ch == '\\' || ch == '"') {
				if (aStripQuotes && (i == 0 || i+1 == end)) { continue; }
				sb.append('\\');
			}
			sb.append(ch);
		}
		return "\"" + sb.toString() + "\"";
	}

	/**
	 * Returns true if there are more text/tokens available.
	 */
	boolean hasMore() {
		return position < limit;
	}
}

package AllaRa;

import java.util.regex.Pattern;

/**
 * A compiled regular expression (java.util.regex flags) that makes a MatchCursor for each input.
 */
class RegexPattern {

	private Pattern pattern;

	public RegexPattern(String regex, int flags) {
		pattern = Pattern.compile(regex, flags);
	}

	public MatchCursor match(String input) {
		return new MatchCursor(input, pattern.matcher(input));
	}
}

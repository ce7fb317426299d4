/*
 * Wraps a regex Matcher over its input, tracking where the current match starts and ends and where
 * the previous one ended. reset rewinds the matcher and runs the first find, so matched reports
 * whether any match exists; replaceAllInto relies on that, appending a replacement per match, then
 * the text after the last one, and resets again so the cursor sits back on the first match.
 */
package AllaRa;

import java.util.regex.Matcher;

class MatchCursor
{
	private Matcher matcher = null;
	private int start = 0;
	private int end = 0;
	private int lastEnd = 0;
	private boolean matched = false;
	private String input = "";

	public MatchCursor(String input, Matcher input2matcher) {
		this.input = input;
		matcher = input2matcher;
		reset();
	}

	public boolean isMatched() { return matched; }

	public boolean find() {
		boolean result = false;
		if (matcher != null) {
			result = matcher.find();
			if (result) {
				lastEnd = end;      // remember the previous match end.
				start = matcher.start();
				end = matcher.end();
			}
		}
		return result;
	}

	public boolean isGroupEmpty(int group) {
		String strGroup = group(group);
		return strGroup == null || strGroup.length() == 0;
	}

	public String group(int index) {
		return matcher.group(index);
	}

	public void reset() {
		if (matcher != null) {
			matcher.reset();
		}
		start = 0;
		end = 0;
		lastEnd = 0;
		matched = find();
	}

	public void appendReplacement(StringBuffer sb, String sReplacement) {
		matcher.appendReplacement(sb, sReplacement);
	}

	public String remainder() {
		// end stays 0 when nothing matched, so the whole input is returned.
		return input.substring(end);
	}

	public void replaceAllInto(StringBuffer sb, String sReplacement) {
		reset();
		// reset already ran the first find, so the loop starts by appending that match; if there
		// was none, the loop is skipped.
		while (matched) {
			appendReplacement(sb, sReplacement);
			if (!find()) {
				break;
			}
		}
		sb.append(remainder());
		reset();
	}

	public String replaceAll(String sReplacement) {
		StringBuffer sb = new StringBuffer();
		replaceAllInto(sb, sReplacement);
		return sb.toString();
	}

}

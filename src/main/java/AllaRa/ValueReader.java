package AllaRa;

/**
 * ValueReader provides helper methods for reading node values from a reader.
 */
class ValueReader {

	/**
	 * Reads the text of the node at the given selector, or "" if there is none.
	 * @param ics
	 * @param selector
	 */
	public String readValue(IcsReader ics, String selector) {		
		// Returns "" both when the node is absent and when selecting or reading it fails.
		String val = "";
		if (ics.hasXPath(selector)) {
			try {
				ics.setXPath(selector);				
				val = ics.getXText();
			}
			catch (NetException e) {
			}
		}
				
		return val;
	}
	
	
	/**
	 * Reads a value using a printf style selector and an id; the
	 * first % in the selector is replaced by id + 1.
	 * @param ics
	 * @param selector
	 * @param id
	 * @return
	 */
	public String readIndexedValue(IcsReader ics, String selector, int id) {
		// Ids are zero-based while the selector is one-based, so id 0 fills "%" with 1.
		String ns = fillTemplateWithInts(selector, new int[] {id + 1});		
		return readValue(ics, ns);
	}
	
	
	/**
	 * Reads the value at root + selector. An empty root stands for
	 * the reader's path below "/".
	 * @param ics
	 * @param root
	 * @param selector
	 * @return
	 */
	public String readPathValue(IcsReader ics, String root, String selector) {
		String val = "";
		
		StringBuffer path = new StringBuffer();
		// An empty root means the reader's current path under "/" is used as the prefix.
		if (root.length() == 0) {
			try {
				ics.setXPath("/");
			}
			catch(NetException e) {
				// If "/" cannot be selected the result is "".
				return val;
			}
			path = path.append("/");
			path = path.append(ics.getXPath());
		}
		else {
			path = path.append(root);
		}
				
		path = path.append(selector);
		return readValue(ics, path.toString());
	}
	
	
	/**
	 * Convenience method for filling a template with integer values.
	 * @param selector
	 * @param ids
	 * @return
	 */
	public static String fillTemplateWithInts(String selector, int[] ids) {
	    String results[] = new String[ids.length];
	    for (int cnt = 0; cnt < ids.length; cnt++) {
	        results[cnt] = "" + ids[cnt];
	    }
	    
	    String ns = fillTemplate(selector, results);
	    return ns;
	}
	
	/**
	 * Fills in % references with the values provided in the id array.
	 * @param selector
	 * @param id
	 * @return
	 */
	public static String fillTemplate(String selector,  String id[]) {
		String 	ns = "";
		int j = 0;
		
		for (int i = 0; i < selector.length(); i++) {
			// A '%' consumes the character after it as well, so "%d" and "%s" are replaced whole;
			// placeholders beyond the array length turn into nothing.
			if (selector.charAt(i) == '%') {
				if (j < id.length) {
					ns = ns + id[j];
				}
				i++;
				j++;
			} else {
				ns = ns + selector.charAt(i);
			}
		}
		
		return ns;		
	}
	
	/**
	 * Converts the specified string into a number. Conversion stops
	 * at the first non-digit; a leading '-' makes the result negative.
	 * @param s The text to convert.
	 * @return The numeric representation of the text.
	 */
	public int parseInteger(String s) {
		int val = 0;
		int i = 0;
		int mul = 1;
		// Null or empty input yields 0. For example "-12ab" yields -12, and large inputs overflow
		// int silently.
		if (s == null || s.length() == 0) {
			return val;
		}

		if ('-' == s.charAt(i)) {
			mul = -1;
			i++;
		}
		for (; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				break;
			}
			val *= 10;
			val += (c - '0');
		}
		// if we encounter a - after any digits, we won't convert it.
		return val * mul;
	}	

	public String read(IcsReader ics, String selector) {
		return readValue(ics, selector);
	}

	public String read(IcsReader ics, String root, String selector) {
		return readPathValue(ics, root, selector);
	}

	public String readIndexed(IcsReader ics, String selector, int id) {
		return readIndexedValue(ics, selector, id);
	}
}

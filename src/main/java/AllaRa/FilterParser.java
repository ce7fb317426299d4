package AllaRa;

/**
 * Turns an LDAP search filter in its text form (RFC 4515), such as "(&(cn=a*)(!(sn=b)))", into
 * the encoded Filter of a search request (RFC 4511). In values, "\2a" stands for the byte 0x2a.
 */
class FilterParser
{
	private byte[] text;
	private int pos;
	private DerWriter filter;

	FilterParser(byte[] text, int offset) throws NetException
	{
		this.text = text;
		this.pos = offset;
		filter = parseFilter();
		if (pos != text.length)
			throw invalid();
	}

	DerWriter getParsedFilter()
	{
		return filter;
	}

	private NetException invalid()
	{
		return new NetException(202, "Invalid search filter: " + StringUtil.toText(text) + ".");
	}

	private byte next() throws NetException
	{
		if (pos >= text.length)
			throw invalid();
		return text[pos++];
	}

	private DerWriter parseFilter() throws NetException
	{
		if (next() != '(')
			throw invalid();
		DerWriter out = new DerWriter();
		byte c = next();
		if (c == '&' || c == '|')
		{
			while (pos < text.length && text[pos] == '(')
				out.append(parseFilter());
			out.wrap(c == '&' ? 0xA0 : 0xA1);
		}
		else if (c == '!')
		{
			out.append(parseFilter());
			out.wrap(0xA2);
		}
		else
		{
			pos--;
			parseItem(out);
		}
		if (next() != ')')
			throw invalid();
		return out;
	}

	private void parseItem(DerWriter out) throws NetException
	{
		int start = pos;
		while (pos < text.length && text[pos] != '=' && text[pos] != ')')
			pos++;
		if (pos >= text.length || text[pos] != '=' || pos == start)
			throw invalid();
		byte op = text[pos - 1];
		boolean hasOp = op == '~' || op == '>' || op == '<' || op == ':';
		byte[] attribute = StringUtil.copyRange(text, start, pos - start - (hasOp ? 1 : 0));
		int valueStart = ++pos;
		while (pos < text.length && text[pos] != ')')
			pos++;
		byte[] value = StringUtil.copyRange(text, valueStart, pos - valueStart);

		if (op == ':')
			parseExtensible(out, attribute, value);
		else if (op == '~' || op == '>' || op == '<')
			writeAssertion(out, attribute, value, op == '~' ? 0xA8 : op == '>' ? 0xA5 : 0xA6);
		else if (value.length == 1 && value[0] == '*')
			out.writeOctetString(attribute, 0x87);
		else if (ByteBuilder.indexOf(value, new byte[] {'*'}, 0, value.length) >= 0)
			writeSubstrings(out, attribute, value);
		else
			writeAssertion(out, attribute, value, 0xA3);
	}

	private void writeAssertion(DerWriter out, byte[] attribute, byte[] value, int tag) throws NetException
	{
		out.writeOctetString(attribute);
		out.writeOctetString(unescape(value));
		out.wrap(tag);
	}

	// "a*b*c": initial [0] "a", any [1] "b", final [2] "c"; empty parts are left out.
	private void writeSubstrings(DerWriter out, byte[] attribute, byte[] value) throws NetException
	{
		DerWriter parts = new DerWriter();
		String[] pieces = StringUtil.split(StringUtil.toText(value), "*", false);
		for (int i = 0; i < pieces.length; i++)
		{
			if (pieces[i].length() > 0)
				parts.writeOctetString(unescape(StringUtil.toBytes(pieces[i])),
						(i == 0) ? 0x80 : (i == pieces.length - 1) ? 0x82 : 0x81);
		}
		parts.wrapSequence();
		out.writeOctetString(attribute);
		out.append(parts);
		out.wrap(0xA4);
	}

	// "type:dn:rule:=value": each of type, ":dn" and ":rule" may be missing.
	private void parseExtensible(DerWriter out, byte[] attribute, byte[] value) throws NetException
	{
		String[] parts = StringUtil.split(StringUtil.toText(attribute), ":", false);
		boolean dnAttributes = false;
		String rule = "";
		for (int i = 1; i < parts.length; i++)
		{
			if (parts[i].equalsIgnoreCase("dn"))
				dnAttributes = true;
			else
				rule = parts[i];
		}
		if (rule.length() > 0)
			out.writeOctetString(StringUtil.toBytes(rule), 0x81);
		if (parts[0].length() > 0)
			out.writeOctetString(StringUtil.toBytes(parts[0]), 0x82);
		out.writeOctetString(unescape(value), 0x83);
		if (dnAttributes)
			out.writeBoolean(true, 0x84);
		out.wrap(0xA9);
	}

	private byte[] unescape(byte[] value) throws NetException
	{
		ByteBuilder result = new ByteBuilder();
		for (int i = 0; i < value.length; i++)
		{
			if (value[i] != '\\')
				result.appendByte(value[i]);
			else if (i + 2 < value.length)
			{
				result.appendByte((byte)Integer.parseInt(StringUtil.toText(StringUtil.copyRange(value, i + 1, 2)), 16));
				i += 2;
			}
			else
				throw invalid();
		}
		return result.toByteArray();
	}
}

package AllaRa;

import java.util.Vector;

/**
 * The To, Cc and Bcc lists of a message, kept as Recipients of one type each.
 */
class AddressUtil
{
	/**
	 * Replaces the recipients of the type with the addresses of the comma separated list; a
	 * comma inside quotes or angle brackets does not separate, and "Name <a@b>" gives the address
	 * a@b.
	 */
	static void setAddress(Vector recipients, String list, int type)
	{
		for (int i = recipients.size() - 1; i >= 0; i--)
		{
			if (((Recipient)recipients.elementAt(i)).getType() == type)
				recipients.removeElementAt(i);
		}
		boolean quoted = false;
		boolean bracket = false;
		int start = 0;
		for (int i = 0; i <= list.length(); i++)
		{
			char c = (i < list.length()) ? list.charAt(i) : ',';
			if (c == '"')
				quoted = !quoted;
			else if (c == '<' && !quoted)
				bracket = true;
			else if (c == '>' && !quoted)
				bracket = false;
			else if (c == ',' && !quoted && !bracket)
			{
				String text = list.substring(start, Math.min(i, list.length())).trim();
				start = i + 1;
				if (text.length() == 0)
					continue;
				int open = text.lastIndexOf('<');
				int close = text.indexOf('>', open);
				String address = (open == -1) ? text : text.substring(open + 1, (close == -1) ? text.length() : close);
				recipients.addElement(new Recipient("", address.trim(), text, type));
			}
		}
	}

	// The recipients of the type as they were given, separated by ", ".
	static String getAddress(Vector recipients, int type)
	{
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < recipients.size(); i++)
		{
			Recipient recipient = (Recipient)recipients.elementAt(i);
			if (recipient != null && recipient.getType() == type)
				list.append((list.length() > 0) ? ", " : "").append(recipient.getText());
		}
		return list.toString();
	}
}

package AllaRa;

/**
 * A reference (an LDAP URL) returned with a search result or a referral.
 */
public class SearchReference
{
	private String url;

	public SearchReference(String url)
	{
		this.url = url;
	}

	@Override
	public String toString()
	{
		return url;
	}
}

package AllaRa;

/**
 * A resource of a WebDAV collection listing.
 */
public class DirEntry extends XmlBase
{
	final String resourceUri;
	final String displayName;
	final String contentLanguage;
	final String contentLength;
	final String contentType;
	final String lastModified;

	public DirEntry(String resourceUri, String displayName, String contentLanguage, String contentLength,
			String contentType, String lastModified)
	{
		this.resourceUri = resourceUri;
		this.displayName = displayName;
		this.contentLanguage = contentLanguage;
		this.contentLength = contentLength;
		this.contentType = contentType;
		this.lastModified = lastModified;
	}
}

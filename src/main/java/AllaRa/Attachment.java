package AllaRa;

/**
 * A file or data sent as an attachment. It is named
 * by its display name, else its file name, else the name of its path.
 */
public class Attachment extends MessagePart
{
	private String displayName = "";
	private boolean overrideFilename = false;

	public Attachment()
	{
		disposition = "attachment";
	}

	public Attachment(String path, String fileName, byte[] data, String contentType)
	{
		this();
		this.path = path;
		this.fileName = fileName;
		this.content = data;
		this.contentType = contentType;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String value)
	{
		fileName = value;
	}

	public void setDisplayName(String value)
	{
		displayName = value;
	}

	public void setPath(String value)
	{
		path = value;
	}

	public boolean isOverrideFilename()
	{
		return overrideFilename;
	}

	public void setOverrideFilename(boolean value)
	{
		overrideFilename = value;
	}

	String getShownName()
	{
		if (displayName.length() > 0)
			return displayName;
		return (fileName.length() > 0) ? fileName : new java.io.File(path).getName();
	}
}

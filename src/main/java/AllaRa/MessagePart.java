package AllaRa;

/**
 * One part of a MIME message: as an IMAP server describes it (ID, size, type, file name,
 * encoding, parameters, multipart subtype, content ID, disposition), or as MimePart writes it
 * (its content or the file holding it, and its transfer encoding: 0 7bit, 1 quoted-printable,
 * 2 base64, the default, 3 8bit, 4 as given). Headers given as text replace the ones made from the fields.
 */
public class MessagePart
{
	String id = "";
	long size = 0;
	String contentType = "";
	String fileName = "";
	String encoding = "";
	String parameters = "";
	String multipartMode = "";
	String contentId = "";
	String disposition = "";
	byte[] content = null;
	String path = "";
	int transferEncoding = 2;
	String headers = "";

	public MessagePart()
	{
	}

	public MessagePart(String id, long size, String contentType, String fileName, String encoding,
			String parameters, String multipartMode, String contentId, String disposition)
	{
		this.id = id;
		this.size = size;
		this.contentType = contentType;
		this.fileName = fileName;
		this.encoding = encoding;
		this.parameters = parameters;
		this.multipartMode = multipartMode;
		this.contentId = contentId;
		this.disposition = disposition;
	}
}

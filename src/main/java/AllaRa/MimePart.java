package AllaRa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Vector;

/**
 * Writes a multipart MIME body from its parts (MessageParts, by index), and the headers that
 * announce it. The body goes to a stream, to the output file, or to memory.
 */
public class MimePart extends AdapterBase
{
	private Vector parts = new Vector();
	private String contentType = "multipart/mixed";
	private String boundary = generateBoundary();
	private String outputFile = "";
	private byte[] body = emptyBytes;

	public MimePart(Object listener, Object owner)
	{
		super(owner);
	}

	static String generateBoundary()
	{
		return "----=_NextPart_" + Long.toHexString(Double.doubleToLongBits(Math.random())) + "."
				+ Long.toHexString(System.currentTimeMillis());
	}

	public Vector getParts()
	{
		return parts;
	}

	public void setBoundary(String value)
	{
		boundary = value;
	}

	public void setContentType(String value)
	{
		contentType = value;
	}

	public void setOutputFile(String path)
	{
		outputFile = path;
	}

	private MessagePart part(int index)
	{
		return (MessagePart)parts.elementAt(index);
	}

	public void setContent(int index, byte[] content)
	{
		part(index).content = content;
	}

	public byte[] getContent(int index)
	{
		byte[] content = part(index).content;
		return (content == null) ? emptyBytes : content;
	}

	public void setMimeType(int index, String value)
	{
		part(index).contentType = value;
	}

	public void setTransferEncoding(int index, int value)
	{
		part(index).transferEncoding = value;
	}

	public void setParameter(int index, String value)
	{
		part(index).parameters = value;
	}

	// The file the part's content is read from.
	public void setName(int index, String path)
	{
		part(index).path = path;
	}

	public void setContentId(int index, String value)
	{
		part(index).contentId = value;
	}

	public void setDisposition(int index, String value)
	{
		part(index).disposition = value;
	}

	// The part's headers as text, used as they are.
	public void setPartContent(int index, String headers)
	{
		part(index).headers = headers;
	}

	// The headers that announce the body: its MIME version, type and boundary.
	public String toMimeString()
	{
		return "MIME-Version: 1.0\r\nContent-Type: " + contentType + ";\r\n\tboundary=\"" + boundary + "\"\r\n";
	}

	// Writes the body to the output file, or to memory when none is set.
	public void build() throws NetException
	{
		if (outputFile.length() == 0)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeTo(out);
			body = out.toByteArray();
			return;
		}
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(outputFile);
			writeTo(out);
		}
		catch (IOException ex)
		{
			throw new NetException(306, "Cannot write file \"" + outputFile + "\".");
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (IOException ex)
			{
			}
		}
	}

	// The body build() wrote to memory.
	public byte[] getPartsFor()
	{
		return body;
	}

	public void writeTo(OutputStream out) throws NetException
	{
		try
		{
			for (int i = 0; i < parts.size(); i++)
			{
				MessagePart part = part(i);
				out.write(StringUtil.toBytes("--" + boundary + "\r\n" + headersOf(part) + "\r\n"));
				out.write(encode(contentOf(part), part.transferEncoding));
				out.write(crlf);
			}
			out.write(StringUtil.toBytes("--" + boundary + "--\r\n"));
			out.flush();
		}
		catch (IOException ex)
		{
			throw new NetException(304, ex.getMessage());
		}
	}

	private String headersOf(MessagePart part)
	{
		if (part.headers.length() > 0)
			return part.headers.endsWith("\r\n") ? part.headers : part.headers + "\r\n";
		String name = (part instanceof Attachment) ? ((Attachment)part).getShownName()
				: (part.path.length() > 0) ? new File(part.path).getName() : "";
		String type = part.contentType;
		if (type.length() == 0)
			type = (name.length() == 0) ? "text/plain" : URLConnection.guessContentTypeFromName(name);
		StringBuffer headers = new StringBuffer("Content-Type: ").append((type == null) ? "application/octet-stream" : type);
		if (part.parameters.length() > 0)
			headers.append("; ").append(part.parameters);
		if (name.length() > 0)
			headers.append(";\r\n\tname=\"").append(name).append('"');
		headers.append("\r\n");
		if (part.transferEncoding != 4)
			headers.append("Content-Transfer-Encoding: ")
					.append(new String[] {"7bit", "quoted-printable", "base64", "8bit"}[part.transferEncoding]).append("\r\n");
		if (part.contentId.length() > 0)
			headers.append("Content-ID: ").append(part.contentId).append("\r\n");
		if (part.disposition.length() > 0)
		{
			headers.append("Content-Disposition: ").append(part.disposition);
			if (name.length() > 0)
				headers.append(";\r\n\tfilename=\"").append(name).append('"');
			headers.append("\r\n");
		}
		return headers.toString();
	}

	private byte[] contentOf(MessagePart part) throws IOException
	{
		if (part.content != null || part.path.length() == 0)
			return (part.content == null) ? emptyBytes : part.content;
		InputStream in = new FileInputStream(part.path);
		try
		{
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0;)
				data.write(chunk, 0, n);
			return data.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	private byte[] encode(byte[] data, int transferEncoding) throws NetException
	{
		if (transferEncoding == 2)
			return ByteUtil.base64Encode(data);
		if (transferEncoding != 1)
			return data;
		HexUtil codec = new HexUtil(null, lock);
		codec.mode = 2;
		codec.update(data);
		codec.finish();
		return codec.getDigest();
	}
}

package AllaRa;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

/**
 * Line-oriented control connection with a receive buffer, plus local sources and sinks for
 * transfer data: a file name or a stream on each side.
 */
public class ConnectionBase extends SocksControl
{

	protected static final byte[] SPACE = StringUtil.toAsciiBytes(" ");
	protected static final byte[] DASH = StringUtil.toAsciiBytes("-");
	protected int timeout;
	protected ByteBuilder buffer;
	protected String response;

	protected InputStream inputStream;

	protected String localFile;
	protected String remoteFile;
	protected int errorAction;
	protected OutputStream outputStream2;

	private RandomAccessFile file;

	long totalRead;

	protected TransferProgress[] blocks;

	int position;

	ConnectionBase(Object p, Socket s, Object l)
	{
		super(p, s, l);

		buffer = new ByteBuilder();
		response = null;
		inputStream = null;
		localFile = "";
		remoteFile = "";
		errorAction = 0;
		outputStream2 = null;
		file = null;
		totalRead = 0;
		// Two blocks are kept for the whole lifetime of the connection.
		blocks = new TransferProgress[] {new TransferProgress(), new TransferProgress()};
		position = 0;
		setIdleTimeout(60);
		setKeepOpen(true);
	}

	ConnectionBase(Object p, Object l)
	{
		this(p, null, l);
	}
	@Override
	void applySslMode()
	{
		realSslMode = getSslMode();
		if (realSslMode == 0)
		{
			// With no mode set, the mode depends on whether the remote port equals position: 2 if
			// it does, 1 otherwise.
			realSslMode = (getRemotePort() == position) ? 2 : 1;
		}
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int newTimeout)
	{
		timeout = newTimeout;
	}


	/**
	 * Response from the server.
	 * 
	 */
	public String getResponse()
	{
		return (response == null) ? "" : response;
	}

	public String getRemoteFile()
	{
		return remoteFile;
	}

	public void setRemoteFile(String newRemoteFile)
	{
		// The name is stored trimmed. A non-empty name replaces any output stream set before it.
		remoteFile = StringUtil.trim(newRemoteFile);
		if (!(remoteFile.length() == 0))
		{
			outputStream2 = null;
		}
	}


	public void setOutputStream2(OutputStream newOutputStream)
	{
		outputStream2 = newOutputStream;
	}


	public String getLocalFile()
	{
		return localFile;
	}

	public void setLocalFile(String newLocalFile)
	{
		// The name is stored trimmed. A non-empty name replaces any input stream set before it.
		localFile = StringUtil.trim(newLocalFile);
		if (!(localFile.length() == 0))
		{
			inputStream = null;
		}
	}


	public void setInputStream(InputStream newInputStream)
	{
		inputStream = newInputStream;
	}


	@Override
	void resetSslState()
	{
		super.resetSslState();
		sslState = 1;
	}

	void sendDataAndWait(byte[] buffer) throws NetException
	{
		sendData(buffer, 1);
		waitForResponse();
	}

	void sendCommand(String command, String errorMessage) throws NetException
	{
		sendLine(command, null, errorMessage);
	}

	void sendLine(String arg1, String arg2, String errorMessage) throws NetException
	{
		if (arg1 != null)
		{
			// arg2 is joined with a single space only when it is non-empty. errorMessage is
			// appended directly after the text, with no separator.
			sendCommandLine((arg2 != null && arg2.length() > 0 ? arg1 + " " + arg2 : arg1) + errorMessage);
		}
		waitForResponse();
	}

	void sendText(String text, int inputType) throws NetException
	{
		sendData(ByteUtil.stringToBytes(text), inputType);
	}

	void sendCommandLine(String text) throws NetException
	{
		sendTextTo(text, null);
	}

	void sendTextTo(String text, OutputStream recipient) throws NetException
	{
		sendDataTo(ByteUtil.stringToBytes(text), 1, recipient);
	}

	void sendBytesOnly(byte[] bytes) throws NetException
	{
		sendData(bytes, 1);
	}

	@Override
	void sendData(byte[] bytes, int inputType) throws NetException
	{
		writeData(bytes, 0, bytes.length, inputType, null);
	}

	void sendDataTo(byte[] bytes, int inputType, OutputStream recipient) throws NetException
	{
		writeData(bytes, 0, bytes.length, inputType, recipient);
	}

	void writeData(byte[] bytes, int offset, int length, int inputType, OutputStream recipient) throws NetException
	{
		if (recipient != null)
		{
			try
			{
				recipient.write(bytes, offset, length);
				// Raw-data events are raised only for types other than 1, and only for writes to
				// an explicit recipient.
				if (inputType != 1)
				{
					fireRawData(length, bytes);
				}
			}
			catch (IOException ex)
			{
				throw new NetException(304, ex.getMessage());
			}
		}
		else
		{
			writeRaw(bytes, offset, length, inputType);
		}
	}

	void abort() throws NetException
	{
		synchronized (lock)
		{
			// The buffer is cleared and the connection torn down only when isConnected() is false.
			if (!isConnected())
			{
				setReadEnabled(false);
				buffer.reset();
				changeConnection(true, true);
			}
		}
	}

	void waitForIdle() throws NetException
	{
		synchronized (lock)
		{
			setReadEnabled(true);
			// The pump runs at least once, even when the connection is already down.
			do
			{
				pump();
			}
			while (isConnected());
		}
	}

	// Returns the text up to the first empty line, ending with a single CRLF.
	protected static String ensureHeaderEnd(String str)
	{
		String s;
		if (str == null || str.length() == 0)
		{
			s = "";
		}
		else
		{
			// A trailing lone CR is completed to CRLF, so "A\r" becomes "A\r\n\r\n". The substring
			// then keeps everything through the first CRLF of the first blank line.
			s = str.endsWith("\r") ? str + "\n\r\n" : str + "\r\n\r\n";
			s = s.substring(0, s.indexOf("\r\n\r\n") + 2);
		}
		return s;
	}

	// CRAM-MD5: decodes the base64 challenge, signs it with the secret and encodes the user name with
	// the hex signature in base64.
	byte[] computeAuthHash(byte[] data, String username, String secret) throws NetException
	{
		HexUtil codec = new HexUtil(null, lock);
		codec.mode = 1;
		codec.setAppend(false);
		codec.absorb(data);
		codec.decode();

		HmacDigest hmac = new HmacDigest(StringUtil.toBytes(secret));
		byte[] md5Digest = hmac.compute(codec.getInnerHash());

		String hex = "";
		// Each byte becomes two lowercase hex digits, so 0x0A becomes "0a".
		for (int i = 0; i < md5Digest.length; i++)
		{
			String byteHex = StringUtil.toHex(md5Digest[i] & 0xFF).toLowerCase();
			hex += byteHex.length() == 1 ? "0" + byteHex : byteHex;
		}
		// The same codec is reused for the second pass over "username hex".
		codec.update(StringUtil.toBytes(username + " " + hex));
		codec.finish();

		return codec.getDigest();
	}

	protected boolean hasPendingOutput()
	{
		return outputStream2 != null || remoteFile.length() != 0;
	}

	protected long getAvailableBytes()
	{
		long result = 0;

		if (inputStream != null)
		{
			try
			{
				result = inputStream.available();
			}
			catch (Exception ex)
			{
			}
		}
		else if (localFile != null && localFile.length() > 0)
		{
			File file = new File(localFile);
			if (!file.exists())
			{
				// A named local file that is missing is an error. An empty name and no stream
				// gives 0.
				throw new NetException(303, "Specified file does not exist.");
			}

			result = file.length();
		}
		return result;
	}

	protected void openFileWrite(long offset) throws NetException
	{
		try
		{
			file = SocketUtil.openWriter(remoteFile, offset);
		}
		catch (IOException ex)
		{
			NetException pex = new NetException(304, "Cannot open/write file \"" + remoteFile + "\".");
			// Action 0 rethrows, action 1 reports and continues, and any other value ignores the
			// failure. In the last two cases file stays null and later writes are dropped.
			switch (errorAction)
			{
				case 0:
					throw pex;
				case 1:
					reportError(pex);
			}
		}
	}

	protected void writeWithTrailer(byte[] data, byte[] tail) throws NetException
	{
		writeChunk(data, 0, data.length, tail);
	}

	protected void writeChunk(byte[] data, int offset, int length, byte[] tail) throws NetException
	{
		// The stream takes priority over the file. With neither set, the data is discarded.
		if (outputStream2 != null)
		{
			try
			{
				outputStream2.write(data, offset, length);
				if (tail.length > 0)
				{
					outputStream2.write(tail);
				}
			}
			catch (IOException ex)
			{
				closeStreams();
				throw new NetException(304, "Cannot write to local stream.");
			}
		}
		else if (file != null)
		{
			try
			{
				file.write(data, offset, length);
				if (tail.length > 0)
				{
					file.write(tail);
				}
			}
			catch (IOException ex)
			{
				closeStreams();
				throw new NetException(304, "Cannot write file \"" + remoteFile + "\".");
			}
		}
	}

	protected void closeStreams()
	{
		// A caller-supplied stream is closed only when close-after-transfer is set. The file is
		// always closed.
		if (outputStream2 != null && getCloseStreamAfterTransfer())
		{
			try
			{
				outputStream2.close();
			}
			catch (IOException ex)
			{
			}
			finally
			{
				outputStream2 = null;
			}
		}
		if (file != null)
		{
			try
			{
				file.close();
			}
			catch (IOException ex)
			{
			}
			finally
			{
				file = null;
			}
		}
	}

	protected void readSource(String path, int inputType, int start, boolean raw) throws NetException
	{
		readSourceTo(path, inputType, start, raw, null);
	}

	protected void readSourceTo(String path, int inputType, int start, boolean raw, OutputStream recipient) throws NetException
	{
		if (inputStream == null)
		{
			readFile(path, inputType, start, raw, recipient);
		}
		else
		{
			readStream(inputStream, inputType, start, raw, recipient);
		}
	}

	protected void readFile(String path, int inputType, int start, boolean raw, OutputStream recipient) throws NetException
	{
		InputStream stream = null;
		try
		{
			stream = new BufferedInputStream(new FileInputStream(path));
			if (start == 1)
			{
				stream = new FilteredInputStream(stream);
			}
			readStream(stream, inputType, start, raw, recipient);
		}
		catch (IOException error)
		{
			throw new NetException(303, "Cannot open file \"" + remoteFile + "\".");
		}
		finally
		{
			try
			{
				// If the FileInputStream constructor fails, stream is still null here. The
				// resulting exception is swallowed by the catch.
				stream.close();
			}
			catch (Exception err)
			{
			}
		}
	}

	protected void readStream(InputStream stream, int inputType, int start, boolean raw, OutputStream recipient) throws NetException
	{
		try
		{
			if (raw)
			{
				readLines(new BufferedReader(new InputStreamReader(stream)), inputType);
			}
			else
			{
				readBinary(stream, inputType, recipient);
			}
		}
		finally
		{
			// Streams this class opened are always closed. The caller's inputStream is closed only
			// when close-after-transfer is set.
			if (inputStream == null || getCloseStreamAfterTransfer())
			{
				try
				{
					stream.close();
				}
				catch (Exception err)
				{
				}
			}
		}
	}

	private void readLines(BufferedReader reader, int inputType) throws NetException
	{
		try
		{
			// Lines are resent with lineEnd appended, so the source's own line terminators are
			// normalised. The pump runs after each line so incoming data keeps flowing.
			for (String line; (line = reader.readLine()) != null;)
			{
				sendText(line, inputType);
				sendData(lineEnd, inputType);
				synchronized (lock)
				{
					pump();
				}
			}
		}
		catch (IOException ex)
		{
			throw new NetException(305, "Could not read from file.");
		}
	}

	private void readBinary(InputStream stream, int inputType, OutputStream recipient) throws NetException
	{
		// An out-buffer size of 0 means the 64 KiB default.
		int bufferSize = getOutBufferSize() == 0 ? 65536 : getOutBufferSize();

		for (byte[] buffer = new byte[bufferSize]; true;)
		{
			int bytesRead;
			try
			{
				bytesRead = stream.read(buffer, 0, buffer.length);
			}
			catch (IOException ex)
			{
				throw new NetException(305, ex.getMessage());
			}

			if (bytesRead == -1)
			{
				break;
			}

			writeData(buffer, 0, bytesRead, inputType, recipient);
		}
	}

	boolean hasLine()
	{
		return parseLine(true);
	}
	
	// Looks for the line terminator in the buffer; when extracting, moves the line into response.
	boolean parseLine(boolean extract)
	{
		boolean found = false;
		byte[] endMarker = getPayload();
		int endLen = 0;
		int index = -1;
		
		// With an empty terminator no line is ever found.
		if (endMarker.length > 0)
		{
			index = buffer.indexOf(endMarker);
			endLen = endMarker.length;
		}

		if (index != -1 && extract)
		{
			response = bytesToString(buffer.getBuffer(), 0, index);
			// The removal covers the terminator as well, so the buffer starts at the next line.
			buffer.removeRange(0, endLen + index);
		}
		return index == -1 ? found : true;
	}

	void waitForResponse() throws NetException
	{
		resetState();
		response = null;

		// A complete line already buffered is used without reading more.
		if (!(buffer.size() > 0 && hasLine()))
		{
			setReadEnabled(true);

			setReadMode(0);
			while (response == null)
			{
				if (!isConnected())
				{
					// The recorded error, if any, is thrown in preference to the generic close
					// error.
					throw lastError == null ? new NetException(32000, "Connection closed.") : lastError;
				}
				pump();
			}
		}
	}
	
	protected String bytesToString(byte[] bytes, int offset, int len)
	{
		return StringUtil.fromBytes(bytes, offset, len);
	}

	@Override
	public void fireDataIn(byte[] bytes, boolean atEOL)
	{
		// A whole line arriving with nothing buffered goes straight into response without using
		// the buffer.
		if (buffer.size() == 0 && atEOL)
		{
			response = bytesToString(bytes, 0, bytes.length);
		}
		else
		{
			buffer.assignOrAppend(bytes);
	
			if (atEOL)
			{
				// The terminator stripped by the reader is put back, so parseLine can find the
				// boundary.
				buffer.appendString(StringUtil.bytesToText(getPayload()));
			}
			
			if (!hasLine())
			{
				return;
			}
		}

		// Reading pauses once a full line is available.
		setReadEnabled(false);
	}

	@Override
	public void fireRawData(int length, byte[] bytes)
	{
		if (lastError == null)
		{
			// totalRead grows by the length that writeData passes as the first argument.
			totalRead += length;
			onBlock(0, totalRead, bytes);
		}
	}

	@Override
	public void fireError(int errorCode, String description)
	{
	}

	public void onStatus(int statusCode, String statusText)
	{
	}
	
	public void onProgress(int direction)
	{
	}
	
	public void onBlock(int direction, long byteOffset, byte[] bytes)
	{
	}

	public void onEnd(int direction)
	{
	}

	// Mail and news engines.

	// 1 reads Japanese text as ISO-2022-JP.
	public void setEncodingMode(int value)
	{
		ByteUtil.encodingType = value;
	}

	// Ends an action: the timer stops.
	void finishTransfer()
	{
		timeoutStart = 0L;
	}

	// Ends an action: an error recorded meanwhile is thrown.
	void notifyActionDone() throws NetException
	{
		throwLastError();
	}

	// CRAM-MD5 on a decoded challenge: the user name and the hex signature, not yet in base64.
	byte[] computeCramMd5(byte[] challenge, String username, String secret) throws NetException
	{
		byte[] signature = new HmacDigest(StringUtil.toBytes(secret)).compute(challenge);
		return StringUtil.toBytes(username + " " + ByteUtil.toHexString(signature).toLowerCase());
	}

	// A new transfer starts with nothing read or buffered.
	void resetTransfer()
	{
		totalRead = 0;
		buffer.reset();
	}
}

package AllaRa;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

/**
 * Socket and file helpers of the connection engines.
 */
class SocketUtil
{
	void setSendBufferSize(Socket socket, int size) throws SocketException
	{
		socket.setSendBufferSize(size);
	}

	void setReceiveBufferSize(Socket socket, int size) throws SocketException
	{
		socket.setReceiveBufferSize(size);
	}

	// Opens the file for writing at offset; what lay beyond it is cut off.
	static RandomAccessFile openWriter(String path, long offset) throws IOException
	{
		RandomAccessFile file = new RandomAccessFile(path, "rw");
		file.setLength(offset);
		file.seek(offset);
		return file;
	}
}

package AllaRa;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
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

	// A datagram socket bound to the address and port; reuse lets other sockets share the port.
	static DatagramSocket createSocket(InetAddress address, int port, boolean reuse) throws SocketException
	{
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(reuse);
		socket.bind(new InetSocketAddress(address, port));
		return socket;
	}

	// Bound to the port on every address, so group traffic reaches it; the interface is set apart.
	static MulticastSocket createMulticastSocket(InetAddress address, int port, boolean reuse) throws IOException
	{
		MulticastSocket socket = new MulticastSocket(null);
		socket.setReuseAddress(reuse);
		socket.bind(new InetSocketAddress(port));
		return socket;
	}

	static boolean getReuseAddress(DatagramSocket socket) throws SocketException
	{
		return socket.getReuseAddress();
	}

	static void connect(DatagramSocket socket, InetAddress address, int port)
	{
		socket.connect(address, port);
	}

	static void setSendBufferSize(DatagramSocket socket, int size) throws SocketException
	{
		socket.setSendBufferSize(size);
	}

	static void setReceiveBufferSize(DatagramSocket socket, int size) throws SocketException
	{
		socket.setReceiveBufferSize(size);
	}

	static void setTimeToLive(MulticastSocket socket, int ttl) throws IOException
	{
		socket.setTimeToLive(ttl);
	}

	static int getTimeToLive(MulticastSocket socket) throws IOException
	{
		return socket.getTimeToLive();
	}

	static void setPacketData(DatagramPacket packet, byte[] data, int offset, int length)
	{
		packet.setData(data, offset, length);
	}
}

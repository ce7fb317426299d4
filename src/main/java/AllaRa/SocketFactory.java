package AllaRa;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Makes and sets up the sockets and files of the engines.
 */
interface SocketFactory {

	boolean isManagedSocket(DatagramSocket socket);

	void setSocketReceiveBufferSize(Socket socket, int size) throws SocketException;

	void setSocketSendBufferSize(Socket socket, int size) throws SocketException;

	DatagramSocket createDatagramSocket(InetAddress localAddr, int localPort, boolean reusable) throws IOException;

	void connect(DatagramSocket socket, InetAddress remoteAddr, int remotePort);

	void setDatagramReceiveBufferSize(DatagramSocket socket, int size) throws SocketException;

	void setDatagramSendBufferSize(DatagramSocket socket, int size) throws SocketException;

	MulticastSocket createMulticastSocket(InetAddress localAddr, int localPort, boolean reusable) throws IOException;

	void setTimeToLive(MulticastSocket socket, int ttl) throws IOException;

	int getTimeToLive(MulticastSocket socket) throws IOException;

	void setPacketData(DatagramPacket packet, byte[] buffer, int offset, int length);

	File createTempFile() throws NetException;

	File createTempFileIn(String directory) throws NetException;

	File[] listRoots();

	RandomAccessFile openFile(String filePath, long size) throws IOException;
}

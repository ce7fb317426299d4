/*
 * Implements SocketFactory directly on standard java.net sockets and java.io files, passing each
 * call through to the matching library method. The four buffer-size setters apply only sizes above
 * 2048 bytes. Temporary files use the "ipw" prefix, and an IOException while creating one is
 * rethrown as NetException 285.
 */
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

/*
 * Default SocketFactory implementation using the standard java.net sockets and java.io files.
 * Buffer sizes of 2048 or less leave the socket's setting unchanged.
 */
class DefaultSocketFactory implements SocketFactory {

    @Override
	public boolean isManagedSocket(DatagramSocket socket) { 
		// Sockets from this factory are never reported as managed, whatever socket is passed in.
		return false;
	}

    @Override
	public void setSocketReceiveBufferSize(Socket socket, int size) throws SocketException
	{
	    // A size of 2048 leaves the socket's own buffer size untouched, while 4096 is applied. The
	    // other three buffer setters use the same threshold.
	    if (size > 2048) socket.setReceiveBufferSize(size);
	}

    @Override
	public void setSocketSendBufferSize(Socket socket, int size) throws SocketException
	{
	    if (size > 2048) socket.setSendBufferSize(size);
	}

    @Override 
	public DatagramSocket createDatagramSocket(InetAddress localAddr, int localPort, boolean reusable)
	    throws IOException
	{
		return new DatagramSocket(localPort, localAddr);
	}

    @Override
	public void connect(DatagramSocket socket, InetAddress remoteAddr, int remotePort) 
		throws IllegalArgumentException, SecurityException
	{   
		socket.connect(remoteAddr, remotePort);
	} // method
	
    @Override
	public void setDatagramReceiveBufferSize(DatagramSocket socket, int size) throws SocketException
	{
	    if (size > 2048) socket.setReceiveBufferSize(size);
	}

    @Override
	public void setDatagramSendBufferSize(DatagramSocket socket, int size) throws SocketException
	{
	    if (size > 2048) socket.setSendBufferSize(size);
	}

    @Override
	public MulticastSocket createMulticastSocket(InetAddress localAddr, int localPort,
	    boolean reusable) throws IOException
	{
		return new MulticastSocket(localPort);
	}

    @Override
	public void setTimeToLive(MulticastSocket socket, int ttl) throws IOException
	{
	    socket.setTimeToLive(ttl);
	}

    @Override
	public int getTimeToLive(MulticastSocket socket) throws IOException
	{
	    return socket.getTimeToLive();
	}

    @Override
	public void setPacketData(DatagramPacket packet, byte[] buffer, int offset, int length)
	{
		packet.setData(buffer, offset, length);
	}

	// file methods
    @Override
	public File createTempFile() throws NetException
	{
	    return createTempFileIn((String) null);
	}

    /*
     * Creates a temporary file in the given directory, or in the default one if it doesn't exist.
     */
    @Override
	public File createTempFileIn(String directory) throws NetException
	{
	    try
	    {
	        File f = null;
	        // A null, empty or non-existent directory leaves f null, and File.createTempFile then
	        // uses the system default temporary directory.
	        if (directory != null && directory.length() > 0) {
	        	f = new File(directory);
	        	if (!f.exists()) f = null;
	        }
	        
	        // A null suffix makes File.createTempFile use its default ".tmp" suffix.
	        return File.createTempFile("ipw", null, f);
	    } catch (IOException ex)
	    {
	        throw new NetException(285, "Error creating temporary file: " +
	            NetException.describe(ex));
	    }
	}

    @Override
	public File[] listRoots(){ 
		return File.listRoots();
	}

	/*
	 * Opens the file for reading and writing and sets its length to the given size.
	 */
    @Override
	public RandomAccessFile openFile(String filePath, long size) throws IOException{
		// Mode "rw" creates the file if it is missing. setLength truncates or extends the file to
		// exactly size bytes, and the seek leaves the file pointer at that end. For example, size
		// 100 on a 10-byte file gives a 100-byte file positioned at 100.
		RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
		raf.seek(size);
		raf.setLength(size);
		return raf;

	} // method
	
} // class

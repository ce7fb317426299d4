/*
 * Backs the network classes with plain java.net sockets and local files. It creates datagram and
 * multicast sockets, copies packet data, finds unused temporary file names, and opens files for
 * writing at a resume offset. Its buffer-size and connect hooks do nothing. openFile uses the
 * static resumeCounter to name its scratch copies.
 */
package AllaRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

public class DefaultSocketFactory2 implements SocketFactory
{
    @Override
    public boolean isManagedSocket(DatagramSocket s)
    {
        // Always reports datagram sockets as not managed, whatever socket is passed.
        return false;
    }

    @Override
    public void setSocketSendBufferSize(Socket s, int i) throws SocketException
    {
    }

    @Override
    public void setSocketReceiveBufferSize(Socket s, int i) throws SocketException
    {
    }

    /**
     * The flag is not used; the socket binds port i on address a.
     */
    @Override
    public DatagramSocket createDatagramSocket(InetAddress a, int i, boolean flag)
        throws IOException
    {
        return new DatagramSocket(i, a);
    }

    @Override
    public void connect(DatagramSocket s, InetAddress a, int i)
        throws IllegalArgumentException, SecurityException
    {
    }

    @Override
    public void setDatagramSendBufferSize(DatagramSocket s, int i)
        throws SocketException
    {
    }

    @Override
    public void setDatagramReceiveBufferSize(DatagramSocket s, int i)
        throws SocketException
    {
    }

    /**
     * Only port i is used; a and flag are ignored.
     */
    @Override
    public MulticastSocket createMulticastSocket(InetAddress a, int i, boolean flag)
        throws IOException
    {
        return new MulticastSocket(i);
    }

    @Override
    public void setTimeToLive(MulticastSocket s, int i) throws IOException
    {
        s.setTTL((byte)i);
    }

    @Override
    public int getTimeToLive(MulticastSocket s) throws IOException
    {
        return s.getTTL();
    }

    /**
     * Copies j bytes from offset i into a new array, so later changes to abyte0 leave the packet
     * alone.
     */
    @Override
    public void setPacketData(DatagramPacket p, byte abyte0[], int i, int j)
    {
        byte abyte1[] = new byte[j];
        System.arraycopy(abyte0, i, abyte1, 0, j);
        p.setData(abyte1);
        p.setLength(j);
    }

    @Override
    public File createTempFile()
        throws NetException
    {
        // Only a free name is found; no file is created. For a thread hash of 42 it tries
        // ipw420.tmp, ipw421.tmp and so on, and fails with 285 when j reaches 10000.
        int i = Thread.currentThread().hashCode();
        File file = new File("ipw" + i + "0.tmp");
        for(int j = 1; file.exists();)
            if(j == 10000) {
                throw new NetException(285, "Could not create temporary file.");
            } else {
                file = new File("ipw" + i + j + ".tmp");
                j++;
            }

        return file;
    }

    @Override
    public File createTempFileIn(String s) throws NetException
    {
        int i = Thread.currentThread().hashCode();
        // An empty result puts the file in the working directory.
        s = normalizeDirectory(s);
        File file = new File(s + "ipw" + i + "0.tmp");
        for(int j = 1; file.exists();)
            if(j == 10000) {
                throw new NetException(285, "Could not create temporary file.");
            } else {
                file = new File(s + "ipw" + i + j + ".tmp");
                j++;
            }

        return file;
    }

    /**
     * Null, empty or nonexistent paths become an empty string; other paths get a trailing slash.
     */
    private String normalizeDirectory(String s) throws NetException
    {
        if(s == null || s.length() <= 0) {
            s = "";
            return s;
        }
        if(!s.endsWith("/"))
            s = s + "/";
        if(!new File(s).exists())
        {
            s = "";
            return s;
        } else
        {
            return s;
        }
    }

    @Override
    public File[] listRoots() {
        File af[] = new File[0];
        return af;
    }

    static int resumeCounter;

    @Override
    public RandomAccessFile openFile(String s, long l) throws IOException
    {
        File file = new File(s);
        RandomAccessFile randomaccessfile = null;
        // An offset of 0 starts a new file. Any other offset keeps the existing file up to l and
        // places the pointer there.
        if(l == 0L)
        {
            if(file.exists())
                file.delete();
            randomaccessfile = new RandomAccessFile(s, "rw");
        } else
        {
            if(file.exists())
            {
                // keep only the first l bytes of the existing file
                File file1 = new File(s + resumeCounter++);
                // The original is moved aside as s plus the counter, e.g. data.bin0, copied back
                // to s, then deleted.
                file.renameTo(file1);
                FileInputStream fileinputstream = new FileInputStream(file1);
                FileOutputStream fileoutputstream = new FileOutputStream(s);
                byte abyte0[] = new byte[4096];
                int i = 0;
                boolean flag = false;
                do
                {
                    if(flag)
                        break;
                    int j = fileinputstream.read(abyte0);
                    if(j == -1)
                        break;
                    // flag is set on the read that reaches l, and only l - i bytes of that read
                    // are written. With l = 5000 and a larger file, the first read writes 4096,
                    // the second 904, then the loop stops.
                    flag = (long)(j + i) >= l;
                    fileoutputstream.write(abyte0, 0, (int)(flag ? l - (long)i : j));
                    i += j;
                } while(true);
                fileoutputstream.close();
                fileinputstream.close();
                file1.delete();
            }
            randomaccessfile = new RandomAccessFile(s, "rw");
            // A file shorter than l leaves the pointer past its end.
            randomaccessfile.seek(l);
        }
        return randomaccessfile;
    }

    public DefaultSocketFactory2()
    {
    }

    static 
    {
        resumeCounter = 0;
    }
}

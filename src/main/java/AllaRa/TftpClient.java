/*
 * Runs one TFTP transfer at a time over the inherited datagram control: a download (state 1,
 * started by open) or an upload (state 2, started by configureSocket). Each sends a request to
 * requestPort, then trades blocks of up to 512 data bytes and acknowledgements. sendPacket sends
 * sendBuffer and waits, resending as needed, until deliverData stores a reply that is an error
 * packet or carries blockCounter. Local data comes from the source or sink streams or from
 * localFile, and the setters keep these exclusive. Progress and errors go to an optional
 * TransferEventListener.
 */
package AllaRa;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TftpClient extends DatagramControl
{
    /**
     * 0 when idle; otherwise the running transfer, 1 for download and 2 for upload.
     */
    private int state;
    private InputStream source;
    private OutputStream sink;
    /**
     * When true, streams passed through setInputStream or setOutputStream are also closed after
     * each transfer. Streams opened from localFile are closed either way.
     */
    private boolean closeAfterTransfer;
    /**
     * Each buffer holds one packet of at most 516 bytes: a 4-byte header plus up to 512 data
     * bytes.
     */
    private byte receiveBuffer[];
    private byte sendBuffer[];
    private int sendLength;
    private int receiveLength;
    /**
     * Source port of the server's first reply in the current transfer; 0 until that reply arrives.
     */
    private int replyPort;
    private TransferEventListener listener;
    private String localFile;
    private String remoteFile;
    private int retries;
    private int requestPort;
    private int timeoutSeconds;
    /**
     * Set by deliverData when the awaited reply arrives; cleared by sendPacket before each send.
     */
    private boolean ackReceived;
    /**
     * Opcode of the last stored reply, read from its first two bytes.
     */
    private int opcode;
    /**
     * Block number the next accepted reply must carry.
     */
    private int blockCounter;
    /**
     * 1 selects netascii in requests; any other value selects octet.
     */
    private int transferMode;

    public TftpClient(Object obj, Object obj1)
        throws NetException
    {
        super(obj, obj1);
        state = 0;
        source = null;
        sink = null;
        closeAfterTransfer = true;
        receiveBuffer = new byte[516];
        sendBuffer = new byte[516];
        sendLength = 0;
        receiveLength = 0;
        replyPort = 0;
        listener = null;
        localFile = "";
        remoteFile = "";
        // Allows up to 3 resends after the first send before a timeout error.
        retries = 3;
        // Passed to setRemotePort as the request port before each transfer; 69 is the TFTP port.
        requestPort = 69;
        timeoutSeconds = 5;
        ackReceived = false;
        opcode = 0;
        blockCounter = 0;
        transferMode = 0;
        // The first argument receives transfer events only if it implements TransferEventListener.
        if(obj instanceof TransferEventListener)
            listener = (TransferEventListener)obj;
        setIdleTimeout(60);
    }

    public void open()
        throws NetException
    {
        transfer(1);
    }

    public void configureSocket()
        throws NetException
    {
        transfer(2);
    }

    /**
     * A non-null stream clears localFile, and setLocalFile with a non-empty name clears both
     * streams, so only one data source is active.
     */
    public void setOutputStream(OutputStream outputstream)
        throws NetException
    {
        sink = outputstream;
        if(outputstream != null)
            localFile = "";
    }

    public void setInputStream(InputStream inputstream)
        throws NetException
    {
        source = inputstream;
        if(inputstream != null)
            localFile = "";
    }

    /**
     * With no value it returns the current setting as text. With a value it applies the value and
     * returns an empty string. Other names go to the parent.
     */
    @Override
    protected String property(NameValueParam namevalueparam)
        throws NetException
    {
        String s = "";
        if(namevalueparam.nameEquals("CloseStreamAfterTransfer"))
        {
            if(!namevalueparam.isNoValue())
                closeAfterTransfer = namevalueparam.getBoolean();
            else
                s = closeAfterTransfer + "";
        } else
        if(namevalueparam.nameEquals("TransferMode"))
        {
            if(namevalueparam.isNoValue())
                s = getTransferMode() + "";
            else
                setTransferMode(namevalueparam.getInt());
        } else
        {
            s = super.property(namevalueparam);
        }
        return s;
    }

    public String getLocalFile()
    {
        return localFile;
    }

    public void setLocalFile(String s)
    {
        localFile = TextUtil.normalize(s);
        if(localFile.length() != 0)
        {
            sink = null;
            source = null;
        }
    }

    public void setRemoteFile(String s)
    {
        remoteFile = s != null ? s : "";
    }

    public String getRemoteFile()
    {
        return remoteFile;
    }

    public void connect(String s)
        throws NetException
    {
        setRemoteHost(s);
    }

    public String getHost()
    {
        return getRemoteHost();
    }

    /**
     * Negative counts are stored as 0, which means a single send with no resends.
     */
    public void setRetries(int i)
    {
        retries = i > 0 ? i : 0;
    }

    public int getRetries()
    {
        return retries;
    }

    public void setTimeoutSeconds(int i)
    {
        timeoutSeconds = i;
    }

    public int getTimeoutSeconds()
    {
        return timeoutSeconds;
    }

    /**
     * Stores requestPort, which runTransfer passes to setRemotePort before each request.
     */
    public void setTimeout(int i)
    {
        requestPort = i;
    }

    public int getTimeout()
    {
        return requestPort;
    }

    public int getTransferMode()
    {
        return transferMode;
    }

    public void setTransferMode(int i)
    {
        transferMode = i;
    }

    public boolean isIdle()
    {
        return state == 0;
    }

    public void transfer(int i)
        throws NetException
    {
        runTransfer(i);
    }

    private void runTransfer(int i)
        throws NetException
    {
        InputStream inputstream = null;
        OutputStream outputstream = null;
        boolean failed = false;
        NetException closeError = null;
        // Mode 0 resets without the busy check and without touching state.
        if(i == 0)
        {
            reset();
            return;
        }
        // The busy check and the state change happen together under lock, so a second call during
        // a transfer fails with error 130.
        synchronized(lock)
        {
            if(state != 0)
                throw new NetException(130, "Busy performing current action.");
            resetSslState();
            state = i;
        }
        if(i != 0)
        {
            // Each transfer starts on a new local port and sends its request to requestPort;
            // deliverData later switches to the server's reply port.
            setLocalPort(0);
            setRemotePort(requestPort);
            setActive(true);
        }
        try
        {
            switch(i)
            {
            case 1:
                // Output goes to sink when set. Otherwise localFile is opened, with error 126 when
                // it is empty and 127 when it cannot be opened.
                if(sink == null)
                    if(localFile.length() == 0)
                    {
                        throw new NetException(126, "A valid local file must be provided for put operations.");
                    } else
                    {
                        try
                        {
                            outputstream = new BufferedOutputStream(new FileOutputStream(localFile));
                        }
                        catch(IOException ioexception)
                        {
                            throw new NetException(127, "Cannot open local file: " + NetException.messageOf(ioexception));
                        }
                    }
                else
                    outputstream = sink;
                // replyPort 0 means the server's reply port is not yet known; deliverData takes
                // it from the first reply.
                replyPort = 0;
                // The first download block is number 1, so sendRequest waits for that block or an
                // error packet.
                blockCounter = 1;
                sendRequest((byte)1);
                if(opcode == 3)
                {
                    synchronized(lock)
                    {
                        notifyStart(1);
                    }
                    do
                    {
                        // Data length is the packet length minus the 4-byte header, 0 to 512.
                        int j = receiveLength - 4;
                        byte abyte1[];
                        if(outputstream != null)
                            try
                            {
                                outputstream.write(receiveBuffer, 4, j);
                                abyte1 = emptyBytes;
                            }
                            catch(IOException ioexception2)
                            {
                                throw new NetException(128, "Cannot write to local file: " + NetException.messageOf(ioexception2));
                            }
                        else
                        {
                            abyte1 = new byte[j];
                            System.arraycopy(receiveBuffer, 4, abyte1, 0, abyte1.length);
                        }
                        synchronized(lock)
                        {
                            // Block 3 carrying 200 bytes reports (3 - 1) * 512 + 200 = 1224 bytes.
                            // Downloads always report 100 percent.
                            notifyTransfer(1, (blockCounter - 1) * 512 + j, 100, abyte1);
                        }
                        // A block shorter than 512 ends the transfer, and its acknowledgement is
                        // sent without waiting. A file of exactly 1024 bytes therefore ends with
                        // an empty block 3.
                        if(j < 512)
                        {
                            sendAck(false);
                            synchronized(lock)
                            {
                                notifyEnd(1);
                            }
                            return;
                        }
                        // sendAck acknowledges this block, moves blockCounter on and waits for the
                        // next block.
                        sendAck(true);
                    } while(opcode == 3);
                    throw new NetException(123, "Wrong response from server.");
                } else
                {
                    throw new NetException(123, "Wrong response from server.");
                }

            case 2:
                if(source == null)
                    if(localFile.length() == 0)
                    {
                        throw new NetException(126, "A valid local file must be provided for put operations.");
                    } else
                    {
                        try
                        {
                            inputstream = new BufferedInputStream(new FileInputStream(localFile));
                        }
                        catch(IOException ioexception1)
                        {
                            throw new NetException(127, "Cannot open local file: " + NetException.messageOf(ioexception1));
                        }
                    }
                else
                    inputstream = source;
                // available() serves as the total size for percentages. If it throws, l stays 0
                // and progress reports 100.
                long l = 0L;
                try
                {
                    l = inputstream.available();
                }
                catch(Exception exception1) { }
                replyPort = 0;
                // An upload request is answered with acknowledgement 0, which is what sendRequest
                // waits for and the check below requires.
                blockCounter = 0;
                sendRequest((byte)2);
                if(opcode != 4 || receiveBuffer[2] * 256 + receiveBuffer[3] != 0)
                    throw new NetException(125, "Invalid server response.");
                synchronized(lock)
                {
                    notifyStart(0);
                }
                // The opcode bytes are written once; each block rewrites only the block number and
                // payload.
                sendBuffer[0] = 0;
                sendBuffer[1] = 3;
                blockCounter = 1;
                // The loop runs while the last block was full, so 1024 bytes go out as two full
                // blocks and an empty block 3.
                for(int k = 512; k == 512; blockCounter++)
                {
                    sendBuffer[2] = (byte)(blockCounter / 256);
                    sendBuffer[3] = (byte)(blockCounter % 256);
                    // read may return fewer bytes than asked, so reading repeats until 512 bytes
                    // are gathered or the stream ends.
                    k = 0;
                    do
                    {
                        if(k == 512)
                            break;
                        int i1;
                        try
                        {
                            i1 = inputstream.read(sendBuffer, k + 4, 512 - k);
                        }
                        catch(IOException ioexception3)
                        {
                            throw new NetException(129, "Cannot read from local file: " + NetException.messageOf(ioexception3));
                        }
                        if(i1 == -1)
                            break;
                        k += i1;
                    } while(true);
                    sendLength = k + 4;
                    sendPacket(true);
                    // An error packet also ends sendPacket's wait, so it arrives here and fails
                    // with 125.
                    if(opcode != 4)
                        throw new NetException(125, "Invalid server response.");
                    byte abyte2[] = new byte[k];
                    System.arraycopy(sendBuffer, 4, abyte2, 0, abyte2.length);
                    synchronized(lock)
                    {
                        // With l = 2000, block 2 of 512 bytes gives l1 = 1024 and 100 * 1024 /
                        // 2000 = 51 percent.
                        long l1 = (blockCounter - 1) * 512 + k;
                        notifyTransfer(0, (int)l1, l != 0 ? (int)(100L * l1 / l) : 100, abyte2);
                        waitMillis(1);
                    }
                }

                synchronized(lock)
                {
                    notifyEnd(0);
                }
                break;
            }
        }
        catch(NetException netexception)
        {
            // failed keeps a later close error from replacing this exception.
            failed = true;
            throw netexception;
        }
        catch(RuntimeException runtimeexception)
        {
            failed = true;
            throw runtimeexception;
        }
        finally
        {
            // A stream opened from localFile is always closed, and a caller's stream only when
            // closeAfterTransfer is true. An output close failure is thrown after cleanup only if
            // nothing else failed; input close failures are ignored.
            if((sink == null || closeAfterTransfer) && outputstream != null)
                try
                {
                    outputstream.close();
                }
                catch(IOException ioexception2)
                {
                    closeError = new NetException(128, "Cannot write to local file: " + NetException.messageOf(ioexception2));
                }
            if((source == null || closeAfterTransfer) && inputstream != null)
                try
                {
                    inputstream.close();
                }
                catch(IOException ioexception4) { }
            setActive(false);
            synchronized(lock)
            {
                // state returns to 0 under lock even after a failure, so the next transfer can
                // start.
                state = 0;
                processEvents();
            }
            if(closeError != null && !failed)
                throw closeError;
        }
    }

    /**
     * Builds 0, the opcode, remoteFile, 0, the mode name, 0. For a.txt in octet mode that is 2 + 5
     * + 1 + 5 + 1 = 14 bytes. The whole request must fit in the 516-byte sendBuffer.
     */
    void sendRequest(byte byte0)
        throws NetException
    {
        sendLength = 0;
        sendBuffer[sendLength++] = 0;
        sendBuffer[sendLength++] = byte0;
        byte abyte0[] = TextUtil.encodeText(remoteFile);
        System.arraycopy(abyte0, 0, sendBuffer, sendLength, abyte0.length);
        sendLength += abyte0.length;
        sendBuffer[sendLength++] = 0;
        byte abyte1[] = TextUtil.encodeText(getTransferMode() != 1 ? "octet" : "netascii");
        System.arraycopy(abyte1, 0, sendBuffer, sendLength, abyte1.length);
        sendLength += abyte1.length;
        sendBuffer[sendLength++] = 0;
        sendPacket(true);
        // An error reply becomes error 124, with the server's code from bytes 2-3 and its text
        // from byte 4 on, minus the last byte.
        if(opcode == 5)
        {
            String s = "Server error. [" + TextUtil.readUnsigned(receiveBuffer, 2, 2) + "] ";
            s = s + TextUtil.decodeText(receiveBuffer, 4, Math.max(0, receiveLength - 4 - 1)) + ".";
            throw new NetException(124, s);
        } else
        {
            return;
        }
    }

    /**
     * Acknowledges blockCounter, then increments it so a waiting sendPacket accepts only the next
     * block. With flag false no reply is awaited, so the error check is skipped.
     */
    void sendAck(boolean flag)
        throws NetException
    {
        sendLength = 0;
        sendBuffer[sendLength++] = 0;
        sendBuffer[sendLength++] = 4;
        sendBuffer[sendLength++] = (byte)(blockCounter / 256);
        sendBuffer[sendLength++] = (byte)(blockCounter % 256);
        blockCounter++;
        sendPacket(flag);
        if(flag && opcode == 5)
        {
            String s = "Server error. [" + TextUtil.readUnsigned(receiveBuffer, 2, 2) + "] ";
            s = s + TextUtil.decodeText(receiveBuffer, 4, receiveLength - 4) + ".";
            throw new NetException(124, s);
        } else
        {
            return;
        }
    }

    /**
     * Waits only when flag is true. With retries 3 and 5 seconds that means up to 4 sends and
     * about 20 seconds before error 201. Incoming data is enabled only while this method runs.
     */
    void sendPacket(boolean flag)
        throws NetException
    {
        try
        {
            int i = retries;
            // Cleared before sending so that only a reply to this packet counts.
            ackReceived = false;
            sendBytes(sendBuffer, 0, sendLength);
            setDataInEnabled(true);
            // A reply may already have arrived during sendBytes.
            if(ackReceived)
                waitMillis(1);
            if(flag)
            {
                // resend the packet whenever the timeout elapses, up to the retry count
                long l = System.currentTimeMillis() + timeoutSeconds * 1000;
                while(!ackReceived)
                {
                    processEvents();
                    synchronized(lock)
                    {
                        // The wait ends early when deliverData notifies lock.
                        waitMillis(timeoutSeconds * 1000 + 1);
                    }
                    if(System.currentTimeMillis() >= l)
                    {
                        if(i <= 0)
                            break;
                        sendBytes(sendBuffer, 0, sendLength);
                        l = System.currentTimeMillis() + timeoutSeconds * 1000;
                        i--;
                    }
                }
                if(!ackReceived)
                    throw new NetException(201, "Timeout.");
            }
        }
        finally
        {
            setDataInEnabled(false);
        }
    }

    /**
     * Accepts packets only from the remote host. Packets over 516 bytes fire error 122, and those
     * under 4 bytes are dropped.
     */
    @Override
    public void deliverData(byte data[], String host, int port)
    {
        if(host.equals(getRemoteHost()))
        {
            if(data.length > 516)
            {
                fireError(122, "Packet too large.");
            } else
            if(data.length < 4)
            {
                return;
            } else
            {
                // The first reply fixes replyPort and points later sends at it; packets from any
                // other port are then dropped.
                if(replyPort != port)
                    if(replyPort == 0)
                    {
                        replyPort = port;
                        try
                        {
                            setRemotePort(replyPort);
                        }
                        catch(NetException protocolexception) { }
                    } else
                    {
                        return;
                    }
                receiveLength = data.length;
                System.arraycopy(data, 0, receiveBuffer, 0, receiveLength);
                opcode = TextUtil.readUnsigned(receiveBuffer, 0, 2);
                // An error packet or a block number equal to blockCounter ends the wait in
                // sendPacket. Other packets are still copied into receiveBuffer but do not end it.
                ackReceived = opcode == 5 || blockCounter == TextUtil.readUnsigned(receiveBuffer, 2, 2);
                if(ackReceived)
                {
                    setDataInEnabled(false);
                    NetUtil.notifyWaiters(lock);
                }
            }
        }
    }

    /**
     * The notify methods and fireError forward to the listener and do nothing when there is none.
     */
    public void notifyStart(int direction)
    {
        if(listener != null)
            listener.fireStartTransfer(direction);
    }

    public void notifyTransfer(int direction, int bytesTransferred, int percentDone, byte text[])
    {
        if(listener != null)
            listener.fireTransfer(direction, bytesTransferred, percentDone, text);
    }

    public void notifyEnd(int direction)
    {
        if(listener != null)
            listener.fireEndTransfer(direction);
    }

    @Override
    public void fireError(int errorCode, String description)
    {
        if(listener != null)
            listener.fireError(errorCode, description);
    }
}

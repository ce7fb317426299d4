/*
 * Runs an RTSP session over a non-blocking TCP channel and then receives the media it sets up.
 * run() sends the request for the current Status whenever the last reply has been handled
 * (isSended false), and handle() moves to the next Status when a reply starts with "RTSP/1.0 200
 * OK", so OPTIONS, DESCRIBE, SETUP track1, SETUP track2 and PLAY go out in that order, one at a
 * time. Replies arrive through select(), which calls the IEvent callbacks on this same thread.
 * After PLAY, media comes as UDP RTP datagrams on videoDataSocket or as '$'-framed data
 * interleaved on the RTSP channel, and goes to the registered OnRTPReceiveDataListener. In cloud
 * mode, datagrams are parsed, put in order and passed frame by frame through a semaphore-guarded
 * list to a separate player thread. init() binds the UDP port, opens the selector and connects,
 * which starts this thread.
 */
package com.Dalritor.smartphone.rtsp;

import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.util.BoundedSemaphore;
import com.Dalritor.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Thread body is the request and receive loop; connect, read and error are called from
 * select(), which runs inside that loop, so reply handling and request sending share one thread.
 */
public class RTSPClient extends Thread implements IEvent {
    private final static String TAG = "RTSPClient";

    /**
     * CSeq value for the next request; each do* method uses it and then increments it, so the
     * first request carries 1.
     */
    private int seq = 1;
    /**
     * Receive buffer reused for every UDP datagram, so the DatagramPacket handed to
     * onRTPReceiveData is overwritten by the next receive().
     */
    private byte[] buffer = new byte[BUFFER_SIZE];
    /**
     * Holds the bytes of an incomplete interleaved frame left at the end of one TCP read, so they
     * can be put in front of the next read.
     */
    private byte[] preBuf = new byte[PRE_BUFFER_SIZE];
    /**
     * Work area where preBuf's leftover and a new read are joined before scanning; at 1,000,000
     * bytes it is far larger than one 25000-byte read plus its leftover.
     */
    private byte[] preBufTmp = new byte[PRE_BUFFER_SIZE];
    /**
     * Number of valid bytes in preBuf; 0 means there is nothing carried over.
     */
    private int curPreBufSize = 0;
    /**
     * True selects RTP interleaved on the RTSP TCP channel and the "/img/video.sav" path; false
     * selects UDP transport and the "/live" path.
     */
    private boolean bRTPoverRTSP;
    private boolean bCloudMode = false;
    /**
     * Header fields of the last parsed UDP RTP packet in cloud mode; they are kept as fields but
     * only used within one getRTPData pass.
     */
    private long SSRC = 0;
    private byte pt = 0;
    private int timeStamp = 0;
    private short seqNo = 0;
    private int unsignedseqNo = 0;
    /**
     * Number of leading payload bytes kept free in each audio packet for an ADTS header;
     * getRTPData leaves them zero.
     */
    final int AUDIO_ADTS_HEADER_LEN = 7;

    /**
     * RTP payload types used to tell audio from video packets in cloud mode and in the
     * frame-splitting helpers.
     */
    private final static int AUDIOTYPE = 97;
    private final static int VIDEOTYPE = 96;

    private static final String RTSP_OK = "RTSP/1.0 200 OK";
    private static final String VERSION = " RTSP/1.0\r\n";
    /**
     * Capacity of the direct send and receive buffers and of the UDP datagram buffer; a single
     * recieve() returns at most this many bytes.
     */
    private static final int BUFFER_SIZE = 25000;
    private static final int PRE_BUFFER_SIZE = 1000000;

    /**
     * Static, so shared by every RTSPClient: startup() waits while any instance is between opening
     * and registering its channel.
     */
    private static boolean isConnecting = false;
    /**
     * Local UDP port offered in the SETUP Transport header; init() replaces it with a random port
     * when binding fails.
     */
    private int rtpPort;

    /**
     * bindStock ends the bind loop in init(); bindCount caps the number of bind attempts.
     */
    private boolean bindStock;
    private int bindCount;

    /**
     * Current step of the handshake; run() chooses the next request from it and handle() advances
     * it.
     */
    private Status sysStatus;
    /**
     * Copy of sysStatus set after each handled reply, read by checkRtspStreamingStatus().
     */
    private Status handleSysStatus;

    private String sessionid;
    /**
     * True from the moment a request is sent until its reply is handled; while true, run() sends
     * nothing, which keeps one request in flight.
     */
    private boolean isSended;

    private final ByteBuffer sendBuf;
    private final ByteBuffer receiveBuf;
    private final InetSocketAddress remoteAddress;
    private final InetSocketAddress localAddress;

    private String address;//DESCRIBE,OPTIONS...


    /**
     * Selector that watches socketChannel; opened once in init() and closed in shutdown().
     */
    private Selector selector;
    private SocketChannel socketChannel;

    /**
     * Loop flag for run() and getRTPData(); clearing it ends both loops and, in cloud mode, the
     * player runnable.
     */
    private boolean receiveRTP;

    private SmartphoneApplication mSmartphoneApplication;

    /**
     * Bound to rtpPort in init(); may stay null if all bind attempts fail, which getRTPData and
     * shutdown check for.
     */
    private DatagramSocket videoDataSocket;
    private DatagramPacket videoDataPacket;
    private OnRTPReceiveDataListener rtpData;

    /**
     * Cloud-mode queues: Recv holds packets in sequence order until a whole frame is known, Play
     * holds complete frames for the player thread (guarded by semaphore), and Playing holds what
     * the player thread is about to deliver.
     */
    private List<RTPPacket> rtpPktRecvList;
    private List<RTPPacket> rtpPktPlayList;
    private List<RTPPacket> rtpPktPlayingList;

    private RTPPacket rtpPkt;
    private byte[] buf;
    private byte[] payload;


    /**
     * Each constant names the last request whose OK reply has been handled; init means none yet,
     * and play means media is being received.
     */
    private enum Status {
        init, options, describe, setupVideo, setupAudio, play
    }

    /**
     * Media callback: onRTPReceiveData gets raw UDP datagrams, onRTPReceiveData2 gets interleaved
     * TCP bytes with their length, and onRTPReceiveData3 gets parsed packets in cloud mode.
     */
    public interface OnRTPReceiveDataListener {
        void onRTPReceiveData(DatagramPacket rtp);

        void onRTPReceiveData2(byte[] buf, long len);

        void onRTPReceiveData3(RTPPacket rtpPkt);
    }

    ;

    /**
     * Only stores settings and allocates buffers; no socket is opened until init().
     */
    public RTSPClient(InetSocketAddress remoteAddress, InetSocketAddress localAddress, String address, int port, boolean rtpOverRtsp) {
        this.remoteAddress = remoteAddress;
        this.localAddress = localAddress;
        this.address = address;
        bRTPoverRTSP = rtpOverRtsp;

        sendBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
        receiveBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
        rtpPort = port;
        bindCount = 0;
        bindStock = false;
        receiveRTP = true;
        curPreBufSize = 0;

        rtpPktRecvList = new ArrayList<RTPPacket>();
        rtpPktPlayList = new ArrayList<RTPPacket>();
        rtpPktPlayingList = new ArrayList<RTPPacket>();

        // One permit, so the receiving thread and the player thread never touch rtpPktPlayList at
        // the same time.
        semaphore = new BoundedSemaphore(1);
    }

    /**
     * Binds the UDP socket, opens the selector, resets the handshake to init and calls startup(),
     * which connects and starts the thread.
     */
    public void init(final SmartphoneApplication application) {
        Log.d("ModaLog", "CloudLog <FastStream> RTSPClient init()!!!");
        // Each failed bind picks a random port and waits one second before trying again.
        while (!bindStock) {
            try {
                bindCount++;
                // On the tenth try bindStock is set before the attempt, so the loop ends after it
                // whether or not the bind works, leaving videoDataSocket null on failure.
                if (bindCount >= 10) {
                    bindStock = true;
                }
                videoDataSocket = new DatagramSocket(rtpPort);
                bindStock = true;
            } catch (Exception e) {
                // The new port is kept in rtpPort, so the SETUP requests offer whichever port was
                // tried last.
                rtpPort = DataUtil.randomPort();
                try {
                    sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (bindStock == true) {
            mSmartphoneApplication = application;

            // Kept across calls, so a second init() reuses the open selector.
            if (null == selector) {
                try {
                    selector = Selector.open();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // isSended false lets run() send OPTIONS on its first pass.
            sysStatus = Status.init;
            isSended = false;
            startup();
        }
    }

    /**
     * Opens the TCP channel, starts a non-blocking connect, registers it with this object as the
     * key attachment and starts the thread; start() can only succeed once per Thread, so later
     * connections go through reconnect().
     */
    public void startup() {
        Log.d("ModaLog", "<FastStream> RTSPClient startup()!!! isConnecting:" + isConnecting);

        // Polls once per second until no other instance is in its connect step.
        while (isConnecting) {
            try {
                sleep(1000);
                Log.i("TAG", "isConnecting sleep 1 second");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (isReceiveRTP()) {
            try {

                Log.d("ModaLog", "startup, localAddress:" + localAddress + ", remoteAddress:" + remoteAddress);
                // Set for the open-to-register span and cleared in the finally block even when
                // connecting throws.
                isConnecting = true;

                socketChannel = SocketChannel.open();
                socketChannel.socket().setSoTimeout(15 * 1000);
                // Non-blocking mode is required before register(); connect() may return before the
                // connection is made, and finishing it is left to connect() via OP_CONNECT.
                socketChannel.configureBlocking(false);
                socketChannel.socket().bind(localAddress);
                socketChannel.connect(remoteAddress);
                socketChannel.register(selector, SelectionKey.OP_CONNECT
                        | SelectionKey.OP_READ, this);
                Log.i("TAG", "connect success");
                Log.i("TAG", "receiveRTP: " + isReceiveRTP());
                if (isReceiveRTP()) {
                    // Starts run() only when the channel was set up without an exception.
                    start();
                }
            } catch (Exception ce) {
                Log.i("TAG", "connect exception");
                ce.printStackTrace();
            } finally {
                isConnecting = false;
            }
        }
    }

    /**
     * Replaces the TCP channel and waits for it to connect, checking every 300 ms; sysStatus and
     * isSended are left as they are, so the handshake resumes where it stopped.
     */
    public void reconnect() {
        Log.i("ModaLog", "RTSPClient reconnect");
        if (isReceiveRTP()) {
            try {
                if (socketChannel != null) {
                    socketChannel.socket().close();
                    socketChannel.close();
                }
                isConnecting = true;
                socketChannel = SocketChannel.open();
                socketChannel.socket().setSoTimeout(15 * 1000);
                socketChannel.configureBlocking(false);
                socketChannel.socket().bind(localAddress);
                socketChannel.connect(remoteAddress);
                socketChannel.register(selector, SelectionKey.OP_CONNECT
                        | SelectionKey.OP_READ, this);
                socketChannel.finishConnect();

                // Loops until finishConnect() completes the connection; an IOException from it
                // ends the loop through the catch below.
                while (!socketChannel.isConnected()) {
                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    socketChannel.finishConnect();
                }

                Log.i("TAG", "reconnect success");
            } catch (Exception ce) {
                Log.i("TAG", "reconnect exception");
                ce.printStackTrace();
            } finally {
                isConnecting = false;
            }
        }
    }

    /**
     * Copies the request into sendBuf under its lock and writes it with one write() call; an empty
     * or null array is ignored, and an array over 25000 bytes makes put() throw
     * BufferOverflowException, which is not caught here.
     */
    public void send(byte[] out) {
        if (null != out && out.length >= 1) {

            synchronized (sendBuf) {
                ((Buffer) sendBuf).clear();
                sendBuf.put(out);
                ((Buffer) sendBuf).flip();
            }

            try {
                // isSended is set even if write() did nothing because the channel was not
                // connected.
                write();
                isSended = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void write() throws IOException {
        if (isConnected()) {
            try {
                socketChannel.write(sendBuf);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads everything the channel has now, up to the 25000-byte buffer, and returns it as a new
     * array; returns null when not connected, when nothing was read, or on IOException.
     */
    public byte[] recieve() {
        if (isConnected()) {
            int readBytes = 0;
            try {
                synchronized (receiveBuf) {
                    ((Buffer) receiveBuf).clear();
                    try {
                        int len;
                        // Stops when read() returns 0 (no more data or buffer full) or -1 (stream
                        // closed).
                        while ((len = socketChannel.read(receiveBuf)) > 0) {
                            readBytes += len;
                        }
                    } finally {
                        ((Buffer) receiveBuf).flip();
                    }
                    // With readBytes 0 the method falls through to null, which makes read() cancel
                    // the key.
                    if (readBytes > 0) {
                        byte[] array = new byte[readBytes];
                        receiveBuf.get(array);
                        return array;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public boolean isConnected() {
        return (socketChannel != null && socketChannel.isConnected());
    }

    /**
     * Waits up to one second for channel events and dispatches each ready key to its IEvent
     * attachment.
     */
    private void select() {
        int n = 0;
        try {
            if (null == selector) {
                return;
            }
            // An exception here leaves n at 0, so nothing is dispatched on this pass.
            n = selector.select(1000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If we have events then handle them.
        if (n > 0) {
            Iterator<SelectionKey> i = selector.selectedKeys().iterator();
            while (i.hasNext()) {
                SelectionKey sk = i.next();
                // The key must be removed from the selected set, or the same event would be
                // handled again on the next select.
                i.remove();
                if (sk.isValid()) {
                    IEvent handler = (IEvent) sk.attachment();
                    try {
                        // A key that is both connectable and readable gets only connect() on this
                        // pass; read() waits for the next select.
                        if (sk.isConnectable()) {
                            handler.connect(sk);
                        } else if (sk.isReadable()) {
                            handler.read(sk);
                        }
                    } catch (Exception e) {
                        // After an exception the key is cancelled, so this channel gets no more
                        // events from the selector.
                        handler.error(e);
                        sk.cancel();
                    }
                }
            }
        }
    }

    /**
     * Stops the loops first, then closes the TCP channel, the UDP socket and the selector; closing
     * the DatagramSocket makes a blocked receive() throw, which ends getRTPData.
     */
    public void shutdown() {
        Log.i("ModaLog", "CloudLog RTSPClient shutdown");
        // In cloud mode this also tells the player runnable to stop.
        setReceiveRTP(false);
        if (isConnected()) {
            try {
                socketChannel.socket().close();
                socketChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                socketChannel = null;

            }
        }
        if (videoDataSocket != null) {
            videoDataSocket.close();
        }
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        Log.i("RTSPClient", "run");
        while (isReceiveRTP()) {
            try {
                if (isConnected() && !isSended) {
                    Log.d("ModaLog", "<FastStream> RTSPClient run(): sysStatus:" + sysStatus + ", isSended:" + isSended + ", isConnected():" + isConnected());
                    // The request sent is one step ahead of sysStatus: init sends OPTIONS, options
                    // sends DESCRIBE, describe sends SETUP track1, setupVideo sends SETUP track2,
                    // setupAudio sends PLAY.
                    switch (sysStatus) {

                        case init:
                            doOption();
                            break;
                        case options:
                            doDescribe();
                            break;
                        case describe:
                            doVideoSetup();
                            break;
                        case setupVideo:
                            doAudioSetup();
                            break;
                        case setupAudio:
                            doPlay();
                            break;
                        case play:
                            // getRTPData() loops until receiveRTP is cleared, so once playing,
                            // run() stays inside it and does not return to this switch.
                            getRTPData();
                            break;
                    }
                }

                select();
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            try {
                sleep(100);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void connect(SelectionKey key) throws IOException {

        if (!isConnected()) {
            socketChannel.finishConnect();
            while (!socketChannel.isConnected()) {
                try {
                    sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                socketChannel.finishConnect();
            }
        }
    }

    @Override
    public void error(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void read(SelectionKey key) throws IOException {
        byte[] msg = recieve();
        if (msg != null) {
            handle(msg);
        } else {
            key.cancel();
        }
    }

    /**
     * Acts on a reply according to sysStatus, which still names the state from before the request,
     * so the options case handles the DESCRIBE reply, describe handles SETUP track1, setupVideo
     * handles SETUP track2 and setupAudio handles PLAY. Any reply that does not start with the OK
     * line is ignored unless the state is play.
     */
    private void handle(byte[] msg) {
        String tmp = new String(msg);
        Log.d("ModaLog", "CloudLog <FastStream> RTSPClient handle: sysStatus:" + sysStatus + " tmp:" + tmp);
        // In play state every read is taken, because interleaved media bytes do not start with the
        // status line.
        if (tmp.startsWith(RTSP_OK) || (sysStatus == Status.play)) {

            switch (sysStatus) {
                case init:
                    sysStatus = Status.options;
                    break;
                // This is the DESCRIBE reply, whose SDP body gives the SPS/PPS and AAC config
                // strings stored on the application.
                case options:
                    sysStatus = Status.describe;

                    // Adding 21, the length of "sprop-parameter-sets=", makes spsStart point just
                    // past the '='.
                    int spsStart = tmp.indexOf("sprop-parameter-sets=") + 21;
                    int sps_ppsEnd = tmp.indexOf("\r\n", spsStart);
                    int sps_ppsEnd2 = tmp.indexOf(";", spsStart);
                    // The value ends at the earlier of ';' and CRLF; for
                    // "sprop-parameter-sets=X,Y;..." SPS is "X" (up to the comma) and PPS is "Y".
                    if(sps_ppsEnd2 >= 0 && sps_ppsEnd2 < sps_ppsEnd){
                        sps_ppsEnd = sps_ppsEnd2;
                    }

                    int ppsStart = tmp.indexOf(",", spsStart);

                    String spsData = tmp.substring(spsStart, ppsStart);
                    String ppsData = tmp.substring(ppsStart + 1, sps_ppsEnd);
                    Log.i("ModaLog", "RTSP spsData:" + spsData + " spsStart:" + spsStart);
                    Log.i("ModaLog", "RTSP ppsData:" + ppsData + " ppsStart:" + ppsStart + " sps_ppsEnd:" + sps_ppsEnd);
                    mSmartphoneApplication.setSPSBase64String(spsData);
                    mSmartphoneApplication.setPPSBase64String(ppsData);

                    // The AAC value starts 7 characters past "config=" and ends at the earlier of
                    // ';' and CRLF when both are found.
                    int aacConfigStart = tmp.indexOf("config=");
                    int aacConfigEnd = tmp.indexOf("\r\n", aacConfigStart);
                    int aacConfigEnd2 = tmp.indexOf(";", aacConfigStart);
                    if(aacConfigEnd2 < aacConfigEnd && aacConfigEnd2 > 0 && aacConfigEnd > 0){
                        aacConfigEnd = aacConfigEnd2;
                    }

                    String aacConfigData = tmp.substring(aacConfigStart + 7, aacConfigEnd);
                    mSmartphoneApplication.setaacConfigBase64String(aacConfigData);
                    Log.i("ModaLog", "RTSP aacConfigData:" + aacConfigData + " aacConfigStart:" + aacConfigStart + " aacConfigEnd:" + aacConfigEnd);

                    // Fixed values set on every DESCRIBE reply; nothing in the SDP is read for
                    // them.
                    mSmartphoneApplication.setWidthScale(432);
                    mSmartphoneApplication.setHeightScale(240);
                    mSmartphoneApplication.setAudioFrequency(48000);

                    break;
                // This is the SETUP track1 reply; the Session header value is kept for SETUP,
                // PLAY, PAUSE and TEARDOWN.
                case describe:
                    int idIndex = tmp.indexOf("Session: ") + "Session: ".length();
                    int idEnd = tmp.indexOf("\r\n", idIndex);
                    // The value runs to the end of the line, so any ";timeout=..." part is kept in
                    // sessionid; with no "Session: " header, indexOf gives -1, so the substring
                    // starts at index 8.
                    sessionid = (idEnd >= 0) ? tmp.substring(idIndex, idEnd) : tmp.substring(idIndex);
                    if (sessionid != null && sessionid.length() > 0) {
                        sysStatus = Status.setupVideo;
                    }
                    break;
                case setupVideo:
                    sysStatus = Status.setupAudio;
                    break;
                // This is the PLAY reply; the state becomes play before the body is examined.
                case setupAudio:
                    sysStatus = Status.play;

                    // In interleaved mode, media may follow the reply headers in the same read;
                    // rtspEnd points past the blank line, or to 3 when no blank line is found.
                    if (bRTPoverRTSP && tmp.startsWith(RTSP_OK)) {
                        int rtspEnd = tmp.indexOf("\r\n\r\n") + 4;
                        if (rtspEnd < msg.length && msg[rtspEnd] == 0x24) {
                            Log.i("ModaLog","handle msg["+rtspEnd+"]:"+msg[rtspEnd]+" == 0x24");

                            // The leftover of any earlier read is dropped, and the bytes after the
                            // headers are moved to the start of preBufTmp for the frame scan.
                            curPreBufSize = 0;
                            System.arraycopy(msg, rtspEnd, preBufTmp, 0, msg.length - rtspEnd);

                            // rtpData must already be set here, since this call has no null check;
                            // it gets the whole tail, including any incomplete last frame.
                            rtpData.onRTPReceiveData2(preBufTmp, msg.length - rtspEnd);

                            byte[] myBuf = preBufTmp;
                            int bufLen = msg.length - rtspEnd;
                            // read the data from packet
                            int shift, frameLen;
                            // Walks '$' frames: byte 1 is the channel and bytes 2-3 a big-endian
                            // length, so 24 00 05 DC is a 1500-byte frame and shift moves 4 + 1500
                            // = 1504. The scan stops at a byte that is not '$' or at an incomplete
                            // frame.
                            for (shift = 0; (shift < bufLen) && (myBuf[shift] == 0x24); ) {
                                if ((shift + 4) <= bufLen) {
                                    frameLen = (((myBuf[shift + 2] & 0xFF) << 8) | (myBuf[shift + 3] & 0xFF)) & 0x0000FFFF;
                                    shift += 4;
                                    if ((shift + frameLen) <= bufLen) {
                                        shift += frameLen;
                                    } else {
                                        Log.i("ModaLog", "handle shift(" + shift + ") + frameLen(" + frameLen + ") > bufLen(" + bufLen + ")");

                                        // Frame body incomplete: the leftover restarts at its
                                        // 4-byte header, so with bufLen 1000, shift 996 after the
                                        // header and frameLen 100, 8 bytes go to preBuf.
                                        curPreBufSize = bufLen - shift + 4;
                                        System.arraycopy(myBuf, shift - 4, preBuf, 0, curPreBufSize);
                                        break;
                                    }
                                } else {
                                    Log.i("ModaLog", "handle shift(" + shift + ") + 4 > bufLen(" + bufLen + ")");
                                    // Fewer than 4 header bytes are left: with bufLen 1000 and
                                    // shift 998, the 2 remaining bytes are carried over.
                                    curPreBufSize = bufLen - shift;
                                    System.arraycopy(myBuf, shift, preBuf, 0, curPreBufSize);
                                    break;
                                }
                            } // end of for-loop
                            // When the scan ends exactly at the end of the data, nothing is
                            // carried over.
                            if (shift == bufLen) {
                                curPreBufSize = 0;
                            }
                            break;
                        } else if (rtspEnd < msg.length) {
                            Log.i("ModaLog","handle msg["+rtspEnd+"]:"+msg[rtspEnd]);
                        }
                        break;
                    } else {
                        // In UDP mode the PLAY reply's RTP-Info header gives the starting RTP time
                        // of each track.
                        if (tmp.startsWith(RTSP_OK)) {

                            String rtpInfoTag = "RTP-Info: ";
                            int rtpInfoStartIndex = tmp.indexOf(rtpInfoTag) + rtpInfoTag.length();
                            int rtpInfoEndIndex = tmp.indexOf("\r\n", rtpInfoStartIndex);
                            String rtpInfo = tmp.substring(rtpInfoStartIndex, rtpInfoEndIndex);

                            Log.d("dh", "RTSPClient rtpInfo:" + rtpInfo);

                            // The first two comma-separated entries are taken as video then audio;
                            // fewer than two returns at once, before the status update below.
                            String[] allTrack = rtpInfo.split(",");
                            if (allTrack.length < 2) {
                                Log.e("dh", "ERROR RTSPClient allTrack.length<2");
                                return;
                            }

                            String rtpTimeTag = "rtptime=";
                            // The number runs from after "rtptime=" to the end of the entry, so
                            // rtptime must be the last parameter in each entry for parseLong to
                            // succeed.
                            int trackOneStartIdx = allTrack[0].indexOf(rtpTimeTag) + rtpTimeTag.length();
                            int trackOneEndIndex = allTrack[0].length();
                            String trackOneRtpTime = allTrack[0].substring(trackOneStartIdx, trackOneEndIndex);

                            int trackTwoStartIdx = allTrack[1].indexOf(rtpTimeTag) + rtpTimeTag.length();
                            int trackTwoEndIndex = allTrack[1].length();
                            String trackTwoRtpTime = allTrack[1].substring(trackTwoStartIdx, trackTwoEndIndex);

                            // The mask 0xFFFFFFF keeps the low 28 bits of each rtptime.
                            mSmartphoneApplication.setVideoTimestamp(Long.parseLong(trackOneRtpTime) & 0xFFFFFFFL);
                            mSmartphoneApplication.setAudioTimestamp(Long.parseLong(trackTwoRtpTime) & 0xFFFFFFFL);

                            Log.d("dh", "RTSPClient Timestamp trackOneRtpTime:" + trackOneRtpTime);
                            Log.d("dh", "RTSPClient Timestamp trackTwoRtpTime:" + trackTwoRtpTime);
                        }
                        break;
                    }
                // Media in interleaved mode: a read that starts with '$' begins fresh, otherwise
                // it continues the frame left over in preBuf.
                case play:
                    if (bRTPoverRTSP && (rtpData != null)) {
                        // msg is never empty here, because recieve() returns null instead of an
                        // empty array.
                        if (msg[0] == 0x24) {
                            curPreBufSize = 0;

                            // The listener gets the whole read; the scan below only finds what to
                            // carry over.
                            rtpData.onRTPReceiveData2(msg, msg.length);

                            byte[] myBuf = msg;
                            int bufLen = myBuf.length;
                            // read the data from packet
                            int shift, frameLen;
                            for (shift = 0; (shift < bufLen) && (myBuf[shift] == 0x24); ) {
                                if ((shift + 4) <= bufLen) {
                                    frameLen = (((myBuf[shift + 2] & 0xFF) << 8) | (myBuf[shift + 3] & 0xFF)) & 0x0000FFFF;
                                    shift += 4;
                                    if ((shift + frameLen) <= bufLen) {
                                        shift += frameLen;
                                    } else {
                                        Log.i("ModaLog", "handle shift(" + shift + ") + frameLen(" + frameLen + ") > bufLen(" + bufLen + ")");

                                        curPreBufSize = bufLen - shift + 4;
                                        System.arraycopy(myBuf, shift - 4, preBuf, 0, curPreBufSize);
                                        break;
                                    }
                                } else {
                                    Log.i("ModaLog", "handle shift(" + shift + ") + 4 > bufLen(" + bufLen + ")");

                                    curPreBufSize = bufLen - shift;
                                    System.arraycopy(myBuf, shift, preBuf, 0, curPreBufSize);
                                    break;
                                }
                            } // end of for-loop
                            break;
                        }

                        // A read that does not start with '$' and has no leftover is dropped
                        // without calling the listener.
                        if (curPreBufSize > 0) {
                            System.arraycopy(preBuf, 0, preBufTmp, 0, curPreBufSize);
                            System.arraycopy(msg, 0, preBufTmp, curPreBufSize, msg.length);

                            rtpData.onRTPReceiveData2(preBufTmp, curPreBufSize + msg.length);

                            byte[] myBuf = preBufTmp;
                            int bufLen = curPreBufSize + msg.length;
                            // read the data from packet
                            int shift, frameLen;
                            // Same frame scan as above, over the leftover plus the new read joined
                            // in preBufTmp.
                            for (shift = 0; (shift < bufLen) && (myBuf[shift] == 0x24); ) {
                                if ((shift + 4) <= bufLen) {
                                    frameLen = (((myBuf[shift + 2] & 0xFF) << 8) | (myBuf[shift + 3] & 0xFF)) & 0x0000FFFF;
                                    shift += 4;
                                    if ((shift + frameLen) <= bufLen) {
                                        shift += frameLen;
                                    } else {
                                        Log.i("ModaLog", "handle shift(" + shift + ") + frameLen(" + frameLen + ") > bufLen(" + bufLen + ")");
                                        curPreBufSize = bufLen - shift + 4;
                                        System.arraycopy(myBuf, shift - 4, preBuf, 0, curPreBufSize);
                                        break;
                                    }
                                } else {
                                    Log.i("ModaLog", "handle shift(" + shift + ") + 4 > bufLen(" + bufLen + ")");
                                    curPreBufSize = bufLen - shift;
                                    System.arraycopy(myBuf, shift, preBuf, 0, curPreBufSize);
                                    break;
                                }
                            } // end of for-loop
                            if (shift == bufLen) {
                                curPreBufSize = 0;
                            }
                        }
                    }
                    break;

                default:
                    Log.i("ModaLog", "RTSP handle default: tmp=" + tmp);
                    break;
            }


            // Reached after every handled reply except the early return; clearing isSended lets
            // run() send the next request.
            setHandleStatus(sysStatus);
            isSended = false;
            Log.i("ModaLog", "RTSP handle: status=" + sysStatus + ", msg len:" + msg.length
                    + (msg.length >= 4 ? ", [0~3]:" + msg[0] + " " + msg[1] + " " + msg[2] + " " + msg[3] : ""));
        }
    }

    /**
     * Sends TEARDOWN with the stored session id; when not connected, it only closes the channel
     * and ignores close errors. sysStatus is not changed.
     */
    public void doTeardown() {
        Log.i("ModaLog", "CloudLog RTSPClient RTSP doTeardown, is" + (isConnected() ? " " : " NOT ") + "connected");
        if (isConnected()) {
            Log.i("RTSPClient", "doTeardown");

            StringBuilder sb = new StringBuilder();
            sb.append("TEARDOWN ");
            sb.append(this.address);
            if (!bRTPoverRTSP) {
                sb.append("/live");
            } else {
                sb.append("/img/video.sav");
            }
            sb.append(VERSION);
            sb.append("CSeq: ");
            sb.append(seq++);
            sb.append("\r\n");
            sb.append("Session: ");
            sb.append(this.sessionid);
            sb.append("\r\n");
            sb.append("\r\n");
            System.out.println(sb.toString());
            send(sb.toString().getBytes());

        } else {
            try {

                if (socketChannel != null) {
                    socketChannel.socket().close();
                    socketChannel.close();
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * Sends PLAY with the session id from the SETUP track1 reply; in interleaved mode the URL gets
     * a trailing '/'.
     */
    private void doPlay() {
        Log.i("ModaLog", "CloudLog RTSPClient RTSP doPlay");

        StringBuilder sb = new StringBuilder();
        sb.append("PLAY ");
        sb.append(this.address);
        if (!bRTPoverRTSP) {
            sb.append("/live");
        } else {
            sb.append("/img/video.sav");
            sb.append("/");
        }
        sb.append(VERSION);
        sb.append("Session: ");
        sb.append(this.sessionid);
        sb.append("\r\n");
        sb.append("CSeq: ");
        sb.append(seq++);
        sb.append("\r\n");
        sb.append("\r\n");
        System.out.println(sb.toString());
        send(sb.toString().getBytes());

    }

    /**
     * Sends SETUP for track1 without a Session header; over UDP it offers rtpPort and rtpPort+1,
     * over TCP interleaved channels 0-1.
     */
    private void doVideoSetup() {
        Log.i("ModaLog", "CloudLog RTSPClient RTSP doVideoSetup");

        StringBuilder sb = new StringBuilder();
        sb.append("SETUP ");
        sb.append(this.address);
        if (!bRTPoverRTSP) {
            sb.append("/live");
            sb.append("/track1");
        } else {
            sb.append("/img/video.sav");
            sb.append("/track1");
        }

        sb.append(VERSION);
        sb.append("CSeq: ");
        sb.append(seq++);
        sb.append("\r\n");

        if (!bRTPoverRTSP) {
            // Both SETUP requests offer the same client ports, so in UDP mode audio and video both
            // arrive on the one socket and are told apart by payload type.
            sb.append("Transport: RTP/AVP;unicast;client_port=" + rtpPort + "-" + (rtpPort + 1));    // Here decides which port server use to send data!!
        } else {
            sb.append("Transport: RTP/AVP/TCP;unicast;interleaved=0-1");
        }

        sb.append("\r\n");
        sb.append("\r\n");
        System.out.println(sb.toString());
        send(sb.toString().getBytes());
    }

    /**
     * Sends SETUP for track2; over TCP it asks for interleaved channels 2-3 so its frames differ
     * from track1's by channel byte.
     */
    private void doAudioSetup() {
        Log.i("ModaLog", "CloudLog RTSPClient RTSP doAudioSetup");
        StringBuilder sb = new StringBuilder();
        sb.append("SETUP ");
        sb.append(this.address);
        if (!bRTPoverRTSP) {
            sb.append("/live");
            sb.append("/track2");

        } else {
            sb.append("/img/video.sav");
            sb.append("/track2");
        }
        sb.append(VERSION);
        sb.append("CSeq: ");
        sb.append(seq++);
        sb.append("\r\n");

        if (!bRTPoverRTSP) {
            sb.append("Transport: RTP/AVP;unicast;client_port=" + rtpPort + "-" + (rtpPort + 1));    // Here decides which port server use to send data!!
        } else {
            sb.append("Transport: RTP/AVP/TCP;unicast;interleaved=2-3");
        }

        sb.append("\r\n");
        sb.append("\r\n");
        System.out.println(sb.toString());
        send(sb.toString().getBytes());
    }

    /**
     * Sends OPTIONS, the first request of the handshake; its OK reply only moves the state to
     * options.
     */
    private void doOption() {
        Log.i("ModaLog", "CloudLog RTSPClient RTSP doOption");
        StringBuilder sb = new StringBuilder("");
        sb.append("OPTIONS ");
        sb.append(this.address);
        if (!bRTPoverRTSP) {
            sb.append("/live");
        } else {
            sb.append("/img/video.sav");
        }
        sb.append(VERSION);
        sb.append("CSeq: ");
        sb.append(seq++);
        sb.append("\r\n");
        sb.append("User-Agent: Moda RTSP Tester");
        sb.append("\r\n");
        sb.append("\r\n");

        StringBuffer ssb = new StringBuffer();
        for (byte b : sb.toString().getBytes()) {
            ssb.append(String.valueOf(b) + ",");
        }

        send(sb.toString().getBytes());
    }

    /**
     * Sends DESCRIBE; the reply's SDP is parsed in the options case of handle().
     */
    private void doDescribe() {
        Log.i("ModaLog", "CloudLog RTSPClient RTSP doDescribe");

        StringBuilder sb = new StringBuilder();
        sb.append("DESCRIBE ");
        sb.append(this.address);
        if (!bRTPoverRTSP) {
            sb.append("/live");
        } else {
            sb.append("/img/video.sav");
        }
        sb.append(VERSION);

        sb.append("CSeq: ");
        sb.append(seq++);
        sb.append("\r\n");
        sb.append("User-Agent: Moda RTSP Tester");
        sb.append("\r\n");
        sb.append("\r\n");
        System.out.println(sb.toString());
        send(sb.toString().getBytes());
    }

    /**
     * Sends PAUSE with the session id; sysStatus is left at play.
     */
    public void doPause() {
        Log.i("ModaLog", "CloudLog RTSPClient RTSP doPause");
        StringBuilder sb = new StringBuilder();
        sb.append("PAUSE ");
        sb.append(this.address);
        if (!bRTPoverRTSP) {
            sb.append("/live");
        } else {
            sb.append("/img/video.sav");
        }
        sb.append(VERSION);
        sb.append("CSeq: ");
        sb.append(seq++);
        sb.append("\r\n");
        sb.append("Session: ");
        sb.append(this.sessionid);
        sb.append("\r\n");
        sb.append("\r\n");
        send(sb.toString().getBytes());
        System.out.println(sb.toString());
    }

    /**
     * Timestamp of the first video packet in list order, or -1 when the list has no video packet.
     */
    private long getFirstVideoTS(List<RTPPacket> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPT() == VIDEOTYPE) {
                return list.get(i).getTimeStamp();
            }
        }
        return -1;
    }

    /**
     * Timestamp of the first video packet whose timestamp differs from the first video packet's,
     * or -1 when all video belongs to one frame.
     */
    private long getSecondVideoTS(List<RTPPacket> list) {
        long firstTS = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPT() == VIDEOTYPE) {
                if (firstTS == -1) {
                    firstTS = list.get(i).getTimeStamp();
                }
                if (firstTS != list.get(i).getTimeStamp()) {
                    return list.get(i).getTimeStamp();
                }
            }
        }
        return -1;
    }

    /**
     * Scans from the end for the newest video packet; -1 when there is none.
     */
    private long getLastVideoTS(List<RTPPacket> list) {
        for (int i = list.size(); i > 0; i--) {
            if (list.get(i - 1).getPT() == VIDEOTYPE) {
                return list.get(i - 1).getTimeStamp();
            }
        }
        return -1;
    }

    /**
     * Sequence number of the last video packet with timestamp ts, scanning from the end; -1 when
     * no video packet has that timestamp.
     */
    private int getLastVideoSNwithTS(List<RTPPacket> list, long ts) {
        for (int i = list.size(); i > 0; i--) {
            if (list.get(i - 1).getPT() == VIDEOTYPE) {
                if (list.get(i - 1).getTimeStamp() == ts) {
                    return list.get(i - 1).getSeqNumber();
                }
            }
        }
        return -1;
    }

    /**
     * Inserts pkt before the first packet of the same payload type with a larger sequence number,
     * else appends; with video sequence numbers [10, 12], adding 11 puts it between them.
     */
    private void addInOrder(List<RTPPacket> list, RTPPacket pkt) {
        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPT() == pkt.getPT()) {
                if (list.get(i).getSeqNumber() > pkt.getSeqNumber()) {
                    pos = i;
                    list.add(pos, pkt);
                    break;
                }
            }
        }
        if (pos == -1) {
            list.add(pkt);
        }
    }

    /**
     * One-permit guard shared by the receiving thread and the player thread for rtpPktPlayList.
     */
    BoundedSemaphore semaphore;

    /**
     * Receive loop used once playing: in UDP mode it blocks on one datagram per pass, in
     * interleaved mode it calls select() repeatedly; any exception clears receiveRTP and ends both
     * this loop and run().
     */
    private void getRTPData() {
        while (isReceiveRTP()) {

            try {
                if (!bRTPoverRTSP) {

                    // A new packet wraps the same buffer each time, so the data of the previous
                    // datagram is overwritten.
                    videoDataPacket = new DatagramPacket(buffer, buffer.length);

                    if (videoDataSocket != null) {
                        videoDataSocket.receive(videoDataPacket);

                        if (videoDataPacket.getLength() > 0 && rtpData != null) {
                            if (!bCloudMode) {
                                // Outside cloud mode, each datagram goes to the listener unparsed.
                                rtpData.onRTPReceiveData(videoDataPacket);
                            } else {
                                buf = videoDataPacket.getData();
                                // Fewer than 12 bytes cannot hold the fixed RTP header, so the
                                // datagram is skipped.
                                if (videoDataPacket.getLength() < 12) {
                                    Log.e("ModaLog", "short RTP packet:" + videoDataPacket.getLength());
                                    continue;
                                }
                                // Fixed header fields: payload type is the low 7 bits of byte 1,
                                // sequence number bytes 2-3, timestamp bytes 4-7 and SSRC bytes
                                // 8-11, all big-endian; CSRC count and extension bits are not
                                // read.
                                pt = (byte) ((buf[1] & 0xFF) & 0x7F);
                                seqNo = (short) ((buf[2] << 8) | (buf[3] & 0xFF));
                                unsignedseqNo = 0xFFFF & seqNo;

                                timeStamp = ((buf[4] & 0xFF) << 24) | ((buf[5] & 0xFF) << 16) | ((buf[6] & 0xFF) << 8) | (buf[7] & 0xFF);
                                SSRC = ((buf[8] & 0xFF) << 24) | ((buf[9] & 0xFF) << 16) | ((buf[10] & 0xFF) << 8) | (buf[11] & 0xFF);

                                rtpPkt = new RTPPacket();

                                rtpPkt.setSeqNumber(seqNo);
                                rtpPkt.setTimeStamp(timeStamp);
                                rtpPkt.setSsrc(SSRC);
                                rtpPkt.setPT(pt);

                                // Audio skips 4 bytes after the 12-byte header and keeps 7 free
                                // bytes at the front: a 200-byte datagram gives a 191-byte
                                // payload, with bytes 16..199 copied to 7..190.
                                if (pt == AUDIOTYPE) {
                                    if (videoDataPacket.getLength() < 16) {
                                        Log.e("ModaLog", "short audio RTP packet:" + videoDataPacket.getLength());
                                        continue;
                                    }
                                    payload = new byte[videoDataPacket.getLength() - 16 + AUDIO_ADTS_HEADER_LEN];
                                    for (int i = 0; i < payload.length - AUDIO_ADTS_HEADER_LEN; i++) {
                                        payload[i + AUDIO_ADTS_HEADER_LEN] = buf[i + 16];
                                    }
                                } else if (pt == VIDEOTYPE) {
                                    // Video payload is everything after the 12-byte header.
                                    payload = new byte[videoDataPacket.getLength() - 12];
                                    for (int i = 0; i < payload.length; i++) {
                                        payload[i] = buf[i + 12];
                                    }
                                } else {
                                    Log.e("ModaLog", "unknown PT:" + pt);
                                    continue;
                                }

                                rtpPkt.setPayload(payload);

                                // put payload to Recv list in order
                                addInOrder(rtpPktRecvList, rtpPkt);

                                // decide how many video frames will be put in Play list
                                long firstVideoTS = getFirstVideoTS(rtpPktRecvList);
                                long secondVideoTS = getSecondVideoTS(rtpPktRecvList);

                                // Once a video packet arrives and the Recv list holds two video
                                // frames, every packet ahead of the second frame's first packet
                                // moves to the Play list; [V ts100, A, V ts100, V ts200] moves the
                                // first three.
                                if ((pt == VIDEOTYPE) && (secondVideoTS != -1) && (secondVideoTS != firstVideoTS)) {
                                    semaphore.take();
                                    try {
                                        // This loop ends because a video packet with secondVideoTS
                                        // is still in the list, so get(0) never runs on an empty
                                        // list.
                                        do {
                                            rtpPktPlayList.add(rtpPktRecvList.get(0));
                                            rtpPktRecvList.remove(0);
                                        } while (rtpPktRecvList.get(0).getPT() != VIDEOTYPE || rtpPktRecvList.get(0).getTimeStamp() != secondVideoTS);

                                        if (rtpPktRecvList.size() > 1) {
                                            Log.i("Moda_Log", "rtpPktBufferList(" + rtpPktRecvList.size() + ") to rtpPktPlayList("
                                                    + rtpPktPlayList.size() + ") ok");
                                        }
                                    } finally {
                                        semaphore.release();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // select() waits up to one second, so this loop does not spin while no data
                    // arrives.
                    select();
                }
            } catch (Exception exc) {
                // Check for interruption of socket receive.
                Log.i("RTPLog", "Exception");
                // Closing the UDP socket in shutdown() also lands here and ends the loop.
                setReceiveRTP(false);
                exc.printStackTrace();
            }
        }
    }

    /**
     * Stores the listener; in cloud mode it creates the player runnable once and starts a new
     * player thread on every call.
     */
    public void setOnRTPReceiverDataListener(OnRTPReceiveDataListener mRTPDataReceive) {
        rtpData = mRTPDataReceive;
        if (bCloudMode) {
            if (playerRunnable == null) {
                // Each runLoop pass moves one frame from the Play list to the Playing list while
                // holding the semaphore, then delivers it outside the lock so slow listeners do
                // not block the receiver.
                playerRunnable = new BusyRunnable(0) {
                    @Override
                    protected void runLoop() {
                        try {
                            // Sleeps 10 ms when the Play list is empty.
                            if (rtpPktPlayList.size() == 0) {    // NO data
                                sleep(10);
                            } else {
                                semaphore.take();

                                long firstVideoTS = getFirstVideoTS(rtpPktPlayList);
                                // The last sequence number of the head frame gives the number used
                                // for the null-payload packet below.
                                int lastVideoSN = getLastVideoSNwithTS(rtpPktPlayList, firstVideoTS);
                                try {
                                    while (rtpPktPlayList.size() > 0) {
                                        // On reaching the next frame's first video packet, a
                                        // null-payload video packet with sequence lastVideoSN + 1
                                        // and timestamp firstVideoTS + 1 is queued, and the next
                                        // frame stays in the Play list: [V100 s5, A, V100 s6, V200
                                        // s7] delivers s5, A, s6 and a packet with s7 and ts 101.
                                        // With no later frame the whole list is moved and no such
                                        // packet is added.
                                        if ((rtpPktPlayList.get(0).getPT() == VIDEOTYPE) && (rtpPktPlayList.get(0).getTimeStamp() != firstVideoTS)) {
                                            RTPPacket fake = new RTPPacket();
                                            fake.setPayload(null);
                                            fake.setPT((byte) VIDEOTYPE);
                                            fake.setSeqNumber((short) (lastVideoSN + 1));
                                            fake.setTimeStamp((int) firstVideoTS + 1);
                                            rtpPktPlayingList.add(fake);
                                            break;
                                        } else {
                                            rtpPktPlayingList.add(rtpPktPlayList.get(0));
                                            rtpPktPlayList.remove(0);
                                        }
                                    }
                                } finally {
                                    semaphore.release();
                                }

                                // Delivery empties the Playing list in order, so each pass starts
                                // with it empty.
                                if (rtpPktPlayingList.size() > 0) {
                                    do {
                                        rtpData.onRTPReceiveData3(rtpPktPlayingList.get(0));
                                        rtpPktPlayingList.remove(0);
                                    } while (rtpPktPlayingList.size() > 0);
                                } else {
                                    sleep(10);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            // Clears the stop flag so a runnable stopped by setReceiveRTP(false) runs again in the
            // new thread.
            playerRunnable.setBreakThread(false);
            playerThread = new Thread(playerRunnable);
            playerThread.start();
        }
    }

    private Thread playerThread;
    private BusyRunnable playerRunnable;

    public boolean isReceiveRTP() {
        return receiveRTP;
    }


    /**
     * Clearing the flag in cloud mode also asks the player runnable to stop.
     */
    public void setReceiveRTP(boolean receiveRTP) {
        this.receiveRTP = receiveRTP;
        if (!receiveRTP && bCloudMode) {
            if (playerRunnable != null) {
                playerRunnable.setBreakThread(true);
            }
        }
    }

    /**
     * Called after each handled reply with the new sysStatus.
     */
    public void setHandleStatus(final Status handleSysStatusTmp) {
        Log.d("ModaLog", "RTSPClient setHandleStatus handleSysStatusTmp:" + handleSysStatusTmp);

        this.handleSysStatus = handleSysStatusTmp;
    }

    public Status getHandleStatus() {
        return handleSysStatus;
    }

    /**
     * True once the PLAY reply has been handled, and stays true while media in play state keeps
     * being handled.
     */
    public boolean checkRtspStreamingStatus() {
        Log.d("ModaLog", "RTSPClient checkRtspStreamingStatus, handleSysStatus:" + handleSysStatus);
        return (null != handleSysStatus && getHandleStatus() == Status.play);
    }
}

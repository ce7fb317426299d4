/*
 * Negotiates with a pairing server by sending text commands, either as chat messages through
 * CameraComm or as UDP datagrams, and parsing the text replies. Each request sets m_CurrentCommand
 * to the reply it expects, then polls that field until ProcessReply, given each reply string,
 * stores the parsed values and resets it to PS_IDLE, or until a retry count runs out. The
 * constructor clears any previous connection, and a background thread then queries public network
 * information once that clear is answered. The waiting loops and ProcessReply share
 * m_CurrentCommand and the result fields.
 */
package com.melnodex.jalvotro.libraries;

import com.Jalvotro.smartphone.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class Pairing {

    private final String TAG = "Pairing";
	private String m_PairingServer = "203.0.113.61";
	protected String m_RelayServer = "";
	private InetAddress m_PairingServerAddress = null;
	
	/**
	 * Serves as the local UDP port bound in QueryPublicNetworkInformation, the server's
	 * destination port, and the iport value reported in the pairing request.
	 */
	private final int m_PairingServerPort = 8120;
	public static String m_PairingServiceAccount = "pairingservice";
	/**
	 * Replies are matched by starting with the same command text; a successful reply continues
	 * with " success." or, for client status, " paired.".
	 */
	public static String m_CmdClearConnection = "clear previous connect.";
	public static String m_CmdRequestPairing = "request pairing.";
	public static String m_CmdClientStatus = "client status.";
	public static String m_CmdQueryPort = "query port.";
	public static String m_CmdGetRelayServerName = "request relay server.";
	
	private String m_JID = "";
	private String m_LocalIP = "";
	private boolean m_IsPublicNetwork = false;
	public int m_StreamingMethod = 0;
	private String m_SessionKey = "";
	
	private CameraComm m_CameraComm = null;
	public String m_PublicIP = "";
	private int m_PublicPort = 0;
	public boolean m_ServerFault = false;
	
	/**
	 * Names the reply ProcessReply currently accepts; PS_IDLE means no reply is awaited.
	 */
	enum PairingCommand{
		PS_IDLE,
		PS_CLEAR_CONNECTION,
		PS_GET_RELAY_SERVER_NAME,
	    PS_GET_PUBLIC_NETWORK_INFO,
	    PS_GET_PAIRING_STATUS,
	    PS_GET_PUBLIC_VIDEO_RTP_PORT,
	    PS_GET_PUBLIC_VIDEO_RTCP_PORT,
	    PS_GET_PUBLIC_AUDIO_RTP_PORT,
	    PS_GET_PUBLIC_AUDIO_RTCP_PORT
	}
	public PairingCommand m_CurrentCommand = PairingCommand.PS_IDLE;

    public Pairing(CameraComm refCameraComm, String PairingServer, String jid, String iip){
		m_JID = jid;
		m_LocalIP = iip;
    	m_PairingServer = PairingServer;

    	m_CameraComm = refCameraComm;
		try {
			// If the name cannot be resolved, the address stays null and later UDP sends to it
			// fail.
			m_PairingServerAddress = InetAddress.getByName(m_PairingServer);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		
	    // The state is set before sending so that a fast reply is already matched by ProcessReply.
	    m_CurrentCommand = PairingCommand.PS_CLEAR_CONNECTION;
    	m_CameraComm.SendMessage(m_PairingServiceAccount, m_CmdClearConnection);
		
		new Thread()
        {
			@Override
            public void run() 
            {
		    	// Waits up to 20 × 500 ms = 10 s for ProcessReply to move the state off
		    	// PS_CLEAR_CONNECTION.
		    	int RetryCnt = 20;
		    	while (m_CurrentCommand==PairingCommand.PS_CLEAR_CONNECTION && RetryCnt > 0) {
		    		--RetryCnt;
			    	try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		    	}
		    	
		    	if (RetryCnt > 0){
			    	if (!QueryPublicNetworkInformation())
			    		m_CameraComm.PostEvent(CameraComm.EventType.et_OnError, CameraComm.ErrorCode.ec_PairingServiceError, "Cannot get outgoing network information.");
		    	}else{
		    		// No clear-connection reply came within the retries, so the server is treated
		    		// as faulty and no network query is made.
		    		m_ServerFault = true;
		    	}
            }
        }.start();
	}
	
	public void Uninit(){
		finalize();
	}
	
    @Override
    protected void finalize(){
    }
	
	/**
	 * Sends the pairing request by UDP once per second, up to 10 times, until ProcessReply answers
	 * it. The result is true only when the reply gave both a public IP and a nonzero port.
	 */
	public boolean QueryPublicNetworkInformation(){
		String cmd = m_CmdRequestPairing + " jid:" + m_JID +
				" character:user" +
				" iip:" + m_LocalIP +
				" iport:" + m_PairingServerPort +
				" netmask:255.255.255.0"
				;
	    Log.i(TAG, "QueryPublicNetworkInformation, cmd:" + cmd);
	    
	    //querying public IP, maximum 10 times
		int RetryCnt = 10;
		// Resetting the results first keeps values from an earlier query from producing a true
		// result.
		m_CurrentCommand = PairingCommand.PS_GET_PUBLIC_NETWORK_INFO;
		m_IsPublicNetwork = false;
		m_PublicIP = "";
		m_PublicPort = 0;

		try {
			// If binding this port throws SocketException, nothing is sent and the reset fields
			// make the method return false.
			DatagramSocket Socket = new DatagramSocket(m_PairingServerPort);

			while (m_CurrentCommand==PairingCommand.PS_GET_PUBLIC_NETWORK_INFO && RetryCnt > 0) {
				--RetryCnt;
		    	try{
					DatagramPacket send_packet = new DatagramPacket(cmd.getBytes(), cmd.length(), m_PairingServerAddress, m_PairingServerPort);
					try {
						Socket.send(send_packet);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Socket.close();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}

		return m_PublicIP.length() > 0 && m_PublicPort != 0;
	}

    /**
     * Maps the protocol name (vrtp, vrtcp, artp, artcp) to a state and zeroes the matching viewer
     * port in CameraComm. It then resends the query from the caller's socket every 250 ms, up to
     * 20 times (5 s). An unknown name returns false without sending anything.
     */
    public boolean GetPublicPort(DatagramSocket udpSocket, String portProtocol, int port) {
    	int RetryCnt = 20;
	    
		PairingCommand CurrPairingCommand;
		String sCmd = m_CmdQueryPort + " jid:" + m_CameraComm.m_PairingServiceUserId + " protocol:" + portProtocol + " iport:" + port;
		
		if (portProtocol.compareToIgnoreCase("vrtp")==0){
			m_CurrentCommand = PairingCommand.PS_GET_PUBLIC_VIDEO_RTP_PORT;
			m_CameraComm.m_ViewerPublicVideoRTPPort = 0;
		}else if (portProtocol.compareToIgnoreCase("vrtcp")==0){
			m_CurrentCommand = PairingCommand.PS_GET_PUBLIC_VIDEO_RTCP_PORT;
			m_CameraComm.m_ViewerPublicVideoRTCPPort = 0;
		}else if (portProtocol.compareToIgnoreCase("artp")==0){
			m_CurrentCommand = PairingCommand.PS_GET_PUBLIC_AUDIO_RTP_PORT;
			m_CameraComm.m_ViewerPublicAudioRTPPort = 0;
		}else if (portProtocol.compareToIgnoreCase("artcp")==0){
			m_CurrentCommand = PairingCommand.PS_GET_PUBLIC_AUDIO_RTCP_PORT;
			m_CameraComm.m_ViewerPublicAudioRTCPPort = 0;
		}else{
			return false;
		}

	    Log.d("DaintyLog", "sCmd:" + sCmd);
		
		// This snapshot lets the loop stop as soon as ProcessReply changes the state.
		CurrPairingCommand = m_CurrentCommand;
		try {
			// resolve the pairing server address
			InetAddress pairingServer = InetAddress.getByName(m_PairingServer);
			
			while (m_CurrentCommand==CurrPairingCommand && RetryCnt > 0) {
				--RetryCnt;

				DatagramPacket cmd_packet = new DatagramPacket(sCmd.getBytes(), sCmd.length(), pairingServer, m_PairingServerPort);
				try {
					try {
						udpSocket.send(cmd_packet);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
    	
    	// True means the state changed before the retries ran out. Port replies only reset the
    	// state on success, so a failure reply keeps the loop resending.
    	return RetryCnt > 0;
    }
	
	/**
	 * Does not wait for the answer; ProcessReply fills m_RelayServer, so a non-empty value signals
	 * that the reply has arrived.
	 */
	public void GetRelayServerName(){
    	m_RelayServer = "";
    	m_CameraComm.SendMessage(m_PairingServiceAccount, m_CmdGetRelayServerName);
	}
	
	/**
	 * In unpaired mode this sets streaming method 3 and returns true without contacting the
	 * server. Otherwise it waits up to 10 s for a client-status reply and fails when no session
	 * key was received.
	 */
	public boolean GetPairedConnection() {
        boolean result = true;
        int RetryCnt = 20;

        if (m_CameraComm.m_UnpairedConnection){ //Unpaired mode don't need pairing
        	m_StreamingMethod = 3; //unpaired connection
        }else{

	        m_SessionKey = "";
	        m_StreamingMethod = 0;
	        m_CurrentCommand = PairingCommand.PS_GET_PAIRING_STATUS;
            // The message is sent on its own thread while this thread polls the state.
            new Thread() {
                @Override
                public void run() {
                    m_CameraComm.SendMessage(m_PairingServiceAccount, m_CmdClientStatus);
                }
            }.start();
	        while (m_CurrentCommand == PairingCommand.PS_GET_PAIRING_STATUS && RetryCnt > 0) {
	            --RetryCnt;
	            try {
	                Thread.sleep(500);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	        }
	        if (m_SessionKey.compareTo("") == 0)
	        	result = false;
        }

        return result;
    }
	
	/**
	 * Relay-server replies are handled in any state; every other reply goes to the case for the
	 * awaited command and is ignored if its prefix does not match. An empty reply matches no case.
	 */
	public void ProcessReply(String reply){
		if (reply.length() <=0 || reply.startsWith(m_CmdGetRelayServerName)==false){
			switch(m_CurrentCommand){
			  default:
				  break;
			  case PS_CLEAR_CONNECTION:
					if ( reply.length() > 0 && reply.startsWith(m_CmdClearConnection) ) {
						m_ServerFault = !reply.startsWith( m_CmdClearConnection + " success.");
						m_CurrentCommand = PairingCommand.PS_IDLE;
					}
					break;
			  case PS_GET_PUBLIC_NETWORK_INFO:
					if ( reply.length() > 0 && reply.startsWith(m_CmdRequestPairing) ) {
						if ( reply.startsWith(m_CmdRequestPairing + " success.") ){
							m_IsPublicNetwork = reply.substring(reply.indexOf("network:")+"network:".length(),  reply.indexOf("eip:")-1).equalsIgnoreCase("public");
							m_PublicIP = reply.substring(reply.indexOf("eip:")+"eip:".length(), reply.indexOf("eport:")-1);
							m_PublicPort = Integer.valueOf(reply.substring(reply.indexOf("eport:")+"eport:".length(), reply.length()));
						}
						// Any request-pairing reply, successful or not, ends the wait; a failure
						// leaves the IP and port empty.
						m_CurrentCommand = PairingCommand.PS_IDLE;
					}
					break;
			  case PS_GET_PAIRING_STATUS:
					if ( reply.length() > 0 && reply.startsWith(m_CmdClientStatus) ) {
						if ( reply.startsWith(m_CmdClientStatus + " paired.") ){
							m_SessionKey = reply.substring(reply.indexOf("session:")+"session:".length(), reply.indexOf("mode:")-1);
							// The method number follows "mode:method" to the end of the reply; for
							// example, "mode:method2" gives 2.
							m_StreamingMethod = ( m_CameraComm.m_UnpairedConnection )? 3: (int)Integer.valueOf(reply.substring(reply.indexOf("mode:method")+"mode:method".length(), reply.length()));
						}
						m_CurrentCommand = PairingCommand.PS_IDLE;
					}
					break;
				case PS_GET_PUBLIC_VIDEO_RTP_PORT:
					// The indexOf check confirms the reply is for this protocol, because all four
					// port queries share one command prefix.
					if ( reply.length() > 0 && reply.startsWith(m_CmdQueryPort) && reply.indexOf("vrtp")>0) {
						if ( reply.startsWith(m_CmdQueryPort + " success.") ){
							m_CameraComm.m_ViewerPublicVideoRTPPort = Integer.valueOf( reply.substring(reply.indexOf("eport:")+"eport:".length(), reply.length()) );
							m_CurrentCommand = PairingCommand.PS_IDLE;
						}
					}
					break;
				case PS_GET_PUBLIC_VIDEO_RTCP_PORT:
					if ( reply.length() > 0 && reply.startsWith(m_CmdQueryPort) && reply.indexOf("vrtcp")>0) {
						if ( reply.startsWith(m_CmdQueryPort + " success.") ){
							m_CameraComm.m_ViewerPublicVideoRTCPPort = Integer.valueOf( reply.substring(reply.indexOf("eport:")+"eport:".length(), reply.length()) );
							m_CurrentCommand = PairingCommand.PS_IDLE;
						}
					}
					break;
				case PS_GET_PUBLIC_AUDIO_RTP_PORT:
					if ( reply.length() > 0 && reply.startsWith(m_CmdQueryPort) && reply.indexOf("artp")>0) {
						if ( reply.startsWith(m_CmdQueryPort + " success.") ){
							m_CameraComm.m_ViewerPublicAudioRTPPort = Integer.valueOf( reply.substring(reply.indexOf("eport:")+"eport:".length(), reply.length()) );
							m_CurrentCommand = PairingCommand.PS_IDLE;
						}
					}
					break;
				case PS_GET_PUBLIC_AUDIO_RTCP_PORT:
					if ( reply.length() > 0 && reply.startsWith(m_CmdQueryPort) && reply.indexOf("artcp")>0) {
						if ( reply.startsWith(m_CmdQueryPort + " success.") ){
							m_CameraComm.m_ViewerPublicAudioRTCPPort = Integer.valueOf( reply.substring(reply.indexOf("eport:")+"eport:".length(), reply.length()) );
							m_CurrentCommand = PairingCommand.PS_IDLE;
						}
					}
					break;
			}
		}else{
			// Any other relay-server reply leaves m_RelayServer empty.
			if ( reply.startsWith(m_CmdGetRelayServerName + " success.") ){
				//relay server name reply: request relay server. success. server:RelayServerName conn:RelayConnectionNumber
				m_RelayServer = reply.substring(reply.indexOf("server:")+"server:".length(), reply.indexOf("conn:")-1);
			}
		}
	}
}

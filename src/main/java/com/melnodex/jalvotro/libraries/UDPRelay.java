/*
 * Relays UDP datagrams both ways between a local socket and a public socket, with one forwarding
 * thread per direction. The constructor binds both ports and builds the two bridge threads.
 * SetTargetPorts sets where each thread forwards, and StartRelay starts the threads. Uninit or
 * finalize flags the threads to stop and closes both sockets. Punching sends a short datagram from
 * the public socket to the public target, and QueryPublicNetwork hands that socket to the parent's
 * pairing object.
 */
package com.melnodex.jalvotro.libraries;

import com.Jalvotro.smartphone.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/*
 *  Local Relay
 */

public class UDPRelay {
	
	private final String TAG = "UDPRelay";
	private String m_NattServer = "203.0.113.1";
	private final int m_NattServerPort = 8120;
	private final String m_NattCommand = "query port.";
	private final String m_PunchingCommand = "punching.";
	
	CameraComm m_Parent = null;
	private DatagramSocket m_LocalSocket = null;
	private DatagramSocket m_PublicSocket = null;

	private UDPBridge m_LocalSocketThread = null;
	private UDPBridge m_PublicSocketThread = null;

	private String m_Protocol = "";
	
	private int m_LocalListenPort = 0;
	private int m_LocalTargetPort = 0;
	
	private int m_PublicListenPort = 0;
	private int m_PublicTargetPort = 0;
	private String m_PublicTargetIP = "";

	public String m_PublicIP = "";
	public int m_PublicPort = 0;
	
	public UDPRelay(CameraComm parent, String PairingServer, int LocalPort, int PubicPort, String PortProtocol) {	
		
		m_Parent = parent;
		
		m_LocalListenPort = LocalPort;
		m_PublicListenPort = PubicPort;
		m_NattServer = PairingServer;
		m_Protocol = PortProtocol;
		
		try {
			m_LocalSocket = new DatagramSocket(LocalPort);
			m_PublicSocket = new DatagramSocket(PubicPort);
			
			// A 1 ms timeout makes receive return almost at once when idle, so the bridge loops
			// keep rechecking their exit flag; run ignores the resulting timeouts.
			m_LocalSocket.setSoTimeout(1);
			m_PublicSocket.setSoTimeout(1);
			
			// Each bridge receives on its first socket and sends on its second, so the two threads
			// cover opposite directions over the same pair of sockets.
			m_LocalSocketThread =  new UDPBridge(m_LocalSocket, m_PublicSocket);
			m_PublicSocketThread = new UDPBridge(m_PublicSocket, m_LocalSocket);
					
		} catch (SocketException e) {
			e.printStackTrace();
			// Closes whichever socket did open; the bridge threads stay null, so StartRelay and
			// SetTargetPorts then return early.
			finalize();
		}
		
	}
	
	public void StartRelay() {
				
		if (null == m_LocalSocketThread || null == m_PublicSocketThread)
			return;
		
		m_LocalSocketThread.start();
		m_PublicSocketThread.start();
	}
	
	public void Uninit() {
		
		finalize();
	}

	/**
	 * Bridges check m_Exit after each receive attempt, and closing the sockets also makes their
	 * loop conditions false, so both threads end.
	 */
	protected void finalize() {

		if (null != m_LocalSocketThread)
			m_LocalSocketThread.m_Exit = true;
		
		if (null != m_PublicSocketThread)
			m_PublicSocketThread.m_Exit = true;
		
		if (null != m_LocalSocket) {
			m_LocalSocket.close();
			m_LocalSocket = null;
		}
			
		if (null != m_PublicSocket) {
			m_PublicSocket.close();
			m_PublicSocket = null;
		}			
	}
	
	/**
	 * The targets are stored even when the bridges are missing, so Punching can still use the
	 * public target.
	 */
	public void SetTargetPorts(int LocalTargetPort, String PublicTargetIP, int PublicTargetPort) {
		
		m_LocalTargetPort = LocalTargetPort;
		m_PublicTargetIP = PublicTargetIP;
		m_PublicTargetPort = PublicTargetPort;
		
		if (null == m_LocalSocketThread || null == m_PublicSocketThread)
			return;
		
		///Traffic from the public side goes to the local player on localhost
		m_LocalSocketThread.SetDstaination(m_PublicTargetIP, m_PublicTargetPort);
		m_PublicSocketThread.SetDstaination("127.0.0.1", m_LocalTargetPort);
	}
	
	///used for NAT
	public void Punching() {
		
		Log.d(TAG, "ATC " + "Punching m_PublicSocket: " + m_PublicSocket);
		
		if (m_PublicSocket != null) {
			
			InetAddress address;
			try {
				address = InetAddress.getByName(m_PublicTargetIP);
				// The String length equals the byte count here because the command is plain ASCII.
				DatagramPacket cmd_packet = new DatagramPacket(m_PunchingCommand.getBytes() ,m_PunchingCommand.length(),address,m_PublicTargetPort);
			
				try {
					m_PublicSocket.send(cmd_packet);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}

	}
	
	public boolean QueryPublicNetwork() {

		Log.d(TAG, "ATC " + "QueryPublicNetwork m_PublicSocket: " + m_PublicSocket);
		
		if (null == m_PublicSocket)
			return false;
		
	
		// Returns whatever the pairing object reports; with no public socket it returns false
		// without calling it.
		return m_Parent.m_Pairing.GetPublicPort(m_PublicSocket, m_Protocol, m_PublicListenPort);

	}
	
	class UDPBridge extends Thread {
		
		private DatagramSocket m_RecvSocket = null;
		private DatagramSocket m_SendSocket = null;
		private boolean m_Exit = false;
		private InetAddress m_DstainationAddress = null;
		private int m_DstainationPort = 0;
		
		public UDPBridge(DatagramSocket RecvSocket, DatagramSocket SendSocket) {
			
			m_RecvSocket = RecvSocket;
			m_SendSocket = SendSocket;
		}
		
		public void SetDstaination(String Address, int Port) {
			 
			try {
				m_DstainationAddress = InetAddress.getByName(Address);
				m_DstainationPort = Port;
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}

		public void run () {
			
			// One 32768-byte buffer is reused for every datagram; longer datagrams do not fit
			// whole.
			byte[] incoming = new byte[32768];
			DatagramPacket packet = new DatagramPacket(incoming, incoming.length);
			
			while((!m_Exit) && m_RecvSocket.isClosed() == false) {

				while(m_SendSocket.isClosed() == false) {
					
					try {
						m_RecvSocket.receive(packet);
						
						// Until SetDstaination has given a host and a nonzero port, received
						// datagrams are dropped.
						if (null != m_DstainationAddress && 0 != m_DstainationPort) {
						
							// Readdressing the received packet sends its bytes on without copying
							// them.
							packet.setAddress(m_DstainationAddress);
							packet.setPort(m_DstainationPort);
							
							try {
								m_SendSocket.send(packet);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
	
					} catch (SocketTimeoutException e) {
	
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// Leaves the inner loop; the outer loop then ends too, since it also tests
					// m_Exit.
					if (m_Exit == true)
						break;
					
				}
				
			}
			
		}
	}
}

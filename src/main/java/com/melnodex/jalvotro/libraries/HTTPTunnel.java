package com.melnodex.jalvotro.libraries;

import com.Jalvotro.smartphone.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class HTTPTunnel{

	private final String TAG = "HTTPTunnel";
	private final int m_LocalHTTPPort = 8080; // Local HTTP client port
	
	private final int m_MaxHTTPDataLength = 64*1024; // 64K Max HTTP Data
	private final int m_MaxPacketDataLength = 8192; //8K Max Packet Data Length
	
	private final int m_MaxHTTPConns = 1;	
		
	private final byte SOCKET_CONNECT = 0;
	private final byte SOCKET_DISCONNECT = 1;
	private final byte SOCKET_DATA = 2;
		
	/**
	 * Every outgoing part is sent through this object to its m_LinkedCameraId.
	 */
	private CameraComm m_parent;
	
	 // byte data buffer
    private byte[] 	m_HTTPData = new byte[m_MaxHTTPDataLength];
    private ServerSocket m_bi_serverSocket = null; // Local Server Socket
    private Birdge_Internal m_bi_thread = null; // Birdge internal Thread
    
    /**
     * Set by ProcessHTTPData when the remote side disconnects, cleared on each new accept; it ends
     * the read loop and stops a disconnect from being echoed back.
     */
    private boolean m_RemoteSocketDisconnected = false; // Flag to identify remote socket disconnected    
    
	public HTTPTunnel(CameraComm obj){
		m_parent = obj;
	}
	
	public void Open(){
		try {
			// Binding to loopback accepts only clients on this device. If binding fails, the error
			// is only printed and no thread starts.
			m_bi_serverSocket = new ServerSocket(m_LocalHTTPPort, 0, InetAddress.getByName("127.0.0.1"));
			
			m_bi_thread = new Birdge_Internal();
			m_bi_thread.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * m_Exit is only checked after a session ends; closing the server socket makes a pending
	 * accept throw, which ends run through its outer catch.
	 */
	public void Close(){		
		try {  
			if (m_bi_thread != null)			
				m_bi_thread.m_Exit = true;
			
			if (m_bi_serverSocket != null){
				m_bi_serverSocket.close();
				m_bi_serverSocket = null;
			}
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
	}
	
	public void SendHTTPData(short endpoint, byte type, byte[] data, int length)
	{
		if (length == 0 || data == null) return;
		
		String HEXString = "0123456789ABCDEF";						
				
		int packet_length;
			
		// Ceiling division: 20000 bytes gives 2 full parts plus a 3616-byte remainder, so 3 parts.
		int TotalPartInt = length / m_MaxPacketDataLength;
		TotalPartInt = TotalPartInt + (((length % m_MaxPacketDataLength) > 0) ? 1 : 0);
		short TotalParts = (short)TotalPartInt;
		short CurrentPart;
		
		for (CurrentPart = 1; CurrentPart <= TotalParts; CurrentPart++)
		{
			String XMPPString = "HTTP Cmd:";								
			
			// After the prefix come endpoint, type, total parts and current part, each 16-bit
			// field low byte first with two characters per byte, then the payload.
			XMPPString += HEXString.charAt(((byte)(endpoint & 0xff) & 0xF) >> 4);
			XMPPString += HEXString.charAt((byte)(endpoint & 0xff) & 0xF);
			XMPPString += HEXString.charAt(((byte)(endpoint >> 8 & 0xff) & 0xF) >> 4);
			XMPPString += HEXString.charAt((byte)(endpoint >> 8 & 0xff) & 0xF); 
			
			XMPPString += HEXString.charAt((type & 0xF) >> 4);						
			XMPPString += HEXString.charAt(type & 0xF);
			
			XMPPString += HEXString.charAt(((byte)(TotalParts & 0xff) & 0xF) >> 4);
			XMPPString += HEXString.charAt((byte)(TotalParts & 0xff) & 0xF);
			XMPPString += HEXString.charAt(((byte)(TotalParts >> 8 & 0xff) & 0xF) >> 4);
			XMPPString += HEXString.charAt((byte)(TotalParts >> 8 & 0xff) & 0xF); 
			
			XMPPString += HEXString.charAt(((byte)(CurrentPart & 0xff) & 0xF) >> 4);									
			XMPPString += HEXString.charAt((byte)(CurrentPart & 0xff) & 0xF);
			XMPPString += HEXString.charAt(((byte)(CurrentPart >> 8 & 0xff ) & 0xF) >> 4);
			XMPPString += HEXString.charAt((byte)(CurrentPart >> 8 & 0xff ) & 0xF);
			
	    	// Last part may be shorter than a full packet
			if (CurrentPart == TotalParts){		    		
				if ((length % m_MaxPacketDataLength) > 0)
					packet_length = (length % m_MaxPacketDataLength);
				else
					packet_length = m_MaxPacketDataLength;
			}
        	else
        		packet_length = m_MaxPacketDataLength;
			// Append this part's data as hex
			int partOffset = (CurrentPart-1) * m_MaxPacketDataLength;
			for (int index = partOffset; index < (partOffset + packet_length); index++)
			{
				// High nibble then low nibble, so byte 0x3C becomes "3C".
				XMPPString += HEXString.charAt((data[index] >> 4) & 0xF);
				XMPPString += HEXString.charAt(data[index] & 0xF);
			}	        	

			m_parent.SendMessage(m_parent.m_LinkedCameraId,XMPPString);
		}	
	}
	
	public void ProcessHTTPData(String HTTPDataString)
	{
		// The decoded bytes are read as endpoint (0-1, low byte first), type (2), total parts
		// (3-4), current part (5-6), then payload from byte 7.
		BigInteger bigInteger = new BigInteger(HTTPDataString, 16); //Radix = 16 ,HEX stream
		byte[] bData = bigInteger.toByteArray();
		if (bData.length < 7) return;
		
		short endpoint 		= (short)(((short)bData[1] << 8) + (short)(bData[0]));
		byte DataType 		= bData[2];
		short TotalParts 	= (short)(((short)(bData[4]) << 8) + (short)(bData[3]));
		short CurrentPart 	= (short)(((short)(bData[6]) << 8) + (short)(bData[5]));
		
		if (DataType == SOCKET_DATA){
			// Process data
			int partOffset = (CurrentPart-1) * m_MaxPacketDataLength;
			int length;
			// Part numbers must lie in 1..TotalParts; every part but the last is taken as a full
			// 8192 bytes.
			if (CurrentPart < 1 || TotalParts < CurrentPart) return;
			if (CurrentPart == TotalParts)				
				length = bData.length - 7;
			else
				length = m_MaxPacketDataLength;
			// The 64K buffer holds at most 8 full parts; a part that would overrun it or claims
			// more bytes than received is dropped.
			if (length > bData.length - 7 || partOffset > m_HTTPData.length - length) return;
			System.arraycopy(bData, 7, m_HTTPData, partOffset, length);
			if (CurrentPart == TotalParts){
				// Rebuilds the full length from the last part: 3616 + 2*8192 = 20000.
				if (TotalParts > 1) length += (TotalParts-1)*m_MaxPacketDataLength;
				SetCommand(m_HTTPData, length);
				try {
					// The calling thread pauses 200 ms after each completed message.
					Thread.sleep(200);
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (DataType == SOCKET_DISCONNECT){
			m_RemoteSocketDisconnected = true;
		}
	}
	
    /*
     * Writes data to the connected local client.
     */
    public boolean SetCommand(byte[] data, int length)
    {        
        // Writes only while the inner thread holds a connected client's stream; write errors are
        // printed and the result is true regardless.
        if (m_bi_thread != null){
        	if (m_bi_thread.bi_os != null){
        		try {
        			m_bi_thread.bi_os.write(data, 0, length);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }

        return true;
    }	
    
    
	/**
	 * Serves one client at a time: accept, relay until the session ends, close its streams, then
	 * accept again.
	 */
	class Birdge_Internal extends Thread {		
		public boolean m_Exit = false;
		public boolean m_ConnLost = false;
		/**
		 * Each read forwards at most 64K, which SendHTTPData splits into up to 8 parts.
		 */
		private byte[] m_bData = new byte[m_MaxHTTPDataLength];
		
		public InputStream bi_is = null;
        public OutputStream bi_os = null;
		
		@Override
		public void run() {
			try {								
				while (true){		
					if (m_bi_serverSocket.isClosed()) break;
					Log.d(TAG, "Waiting for internal client connection...");  
					Socket localSocketClient = m_bi_serverSocket.accept();
					Log.d(TAG, "Accepted internal connection from " + localSocketClient.getInetAddress().getHostAddress());
                    
			        byte[] newData = "new connection".getBytes();
					// Endpoint 1 is used for every message this thread sends.
					SendHTTPData((short)1, SOCKET_CONNECT, newData, newData.length);
					
					bi_is = localSocketClient.getInputStream();                    
                    bi_os = localSocketClient.getOutputStream();
                    
                    
                    m_RemoteSocketDisconnected = false;						
                    m_ConnLost = false;
                    
                    // The 500 ms timeout makes read return regularly so the loop re-checks both
                    // flags; the timeout itself is ignored.
                    localSocketClient.setSoTimeout(500);					
                    while (!localSocketClient.isClosed() && !m_RemoteSocketDisconnected && !m_ConnLost) {  // While connected                                             
                    	try {
                    		int len = bi_is.read(m_bData);                            
                    		if (len != -1) {
                    			SendHTTPData((short)1, SOCKET_DATA, m_bData, len);
                    		}                            
	    		            else {
	    		            	// After end of stream, readLine returning null confirms the client
	    		            	// closed and ends the session.
	    		            	String response = null;
	    		            	BufferedReader in = new BufferedReader(new InputStreamReader(localSocketClient.getInputStream()));
	    		            	response = in.readLine();
	    		            	if (response == null)
		    		            	m_ConnLost = true;
	    		            }
                    	} 
	    		        catch (SocketTimeoutException ste) {
	    		            
	    		        }
						catch (IOException e) {
							m_ConnLost = true;							
						}						
                    }                    

                    Log.d("HTTP CMD OUT", "Close streams");
	            	bi_os.close();
	            	bi_os = null;
	                bi_is.close();
	                bi_is = null;
	                localSocketClient.close();	                

						
                    // The remote side is told only when the session ended locally.
                    if (!m_RemoteSocketDisconnected)
                    {
                    	String disconnectString = "disconnect";
                    	byte[] disData = disconnectString.getBytes();
                    	SendHTTPData((short)1, SOCKET_DISCONNECT, disData, disconnectString.length());	                        
                    }                    
                	// Exit is checked only here, between sessions.
                	if (m_Exit) break;
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
			}						
		}		
	}	
	   
}

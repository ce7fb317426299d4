package com.melnodex.jalvotro.libraries;

import com.Jalvotro.smartphone.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class RTSPTunnel {
	private final String TAG = "RTSPTunnel";
    
    private ServerSocket m_bi_serverSocket = null;
    private Birdge_Internal m_bi_thread = null;
    
    private CameraComm m_parent;
    
    public String m_eipLocal = "";
    public String m_eipServer = "";

    public boolean m_LocalUDPRelay = false;
    
    private int m_eVideoRTPPort;
    private int m_eVideoRTCPPort;
    private int m_iVideoRTPPort;
    private int m_iVideoRTCPPort;
    
    private int m_eAudioRTPPort;
    private int m_eAudioRTCPPort;
    private int m_iAudioRTPPort;
    private int m_iAudioRTCPPort;
    
    private int m_PlayerVideoRTPPort;
    private int m_PlayerVideoRTCPPort;
    private int m_ServerVideoRTPPort;
    private int m_ServerVideoRTCPPort;
    
    private int m_PlayerAudioRTPPort;
    private int m_PlayerAudioRTCPPort;
    private int m_ServerAudioRTPPort;
    private int m_ServerAudioRTCPPort;
    
    public boolean m_SetupVideoChannel = false;
    public boolean m_SetupAudioChannel = false;
    
    public RTSPTunnel(CameraComm parent) {
		this.m_parent = parent;
	}

    public void SetLocalRelayInfo(String eipCamera, String eipLocal, int eVideoRTPPort, int eVideoRTCPPort, int iVideoRTPPort, int iVideoRTCPPort, int eAudioRTPPort, int eAudioRTCPPort, int iAudioRTPPort, int iAudioRTCPPort) {
        this.m_eipLocal = eipLocal;
        this.m_eipServer = eipCamera;
        
        m_eVideoRTPPort = eVideoRTPPort;
        m_eVideoRTCPPort = eVideoRTCPPort;
        m_iVideoRTPPort = iVideoRTPPort;
        m_iVideoRTCPPort = iVideoRTCPPort;
        
        m_eAudioRTPPort = eAudioRTPPort;
        m_eAudioRTCPPort = eAudioRTCPPort;
        m_iAudioRTPPort = iAudioRTPPort;
        m_iAudioRTCPPort = iAudioRTCPPort;
    }
    
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    String ip = inetAddress.getHostAddress();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip) && !ip.equals(""))
                    	return ip;
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }
    
    public void Open() {
        
    	try {
			m_bi_serverSocket = new ServerSocket(m_parent.m_CameraRTSPPort, 0, InetAddress.getByName("127.0.0.1"));
			m_bi_thread = new Birdge_Internal();
			m_bi_thread.start();

			if (!m_LocalUDPRelay)
				m_eipLocal = getLocalIpAddress();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void Close () {
        
    	try {
			if (null != m_bi_thread)
				m_bi_thread.m_Exit = true;
			
			if (null != m_bi_serverSocket) {
				m_bi_serverSocket.close();
				m_bi_serverSocket = null;
			}
			
			m_eipLocal = "";
			
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    class Birdge_Internal extends Thread {
    	
		public boolean m_Exit = false;
		private byte[] data = new byte[4096];//Birdge Internal read data
		public InputStream bi_is = null;
		public OutputStream bi_os = null;
		
		public void run () {
			
			try {
        		
				while (m_bi_serverSocket.isClosed() != true) {
					
					Log.d(TAG, "Waiting for internal client connection...");
	
					Socket localSocketClient = m_bi_serverSocket.accept();
					Log.d(TAG, "Accepted internal connection from " + localSocketClient.getInetAddress().getHostAddress());
	        		
					bi_is = localSocketClient.getInputStream();
					bi_os = localSocketClient.getOutputStream();
	        		
					while (localSocketClient.isClosed() != true) {
						int len = bi_is.read(data);
	        			
						if (len != -1) {
							
							String RTSPString = new String(data, 0, len);
							
							StringBuffer RTSPStringBuf = new StringBuffer(RTSPString);
							
							//Replace carriage return and line feed with literal string
							len = RTSPStringBuf.length();
							for (int i = 0; i + 1 < len; i++) {
								if ((RTSPStringBuf.charAt(i) == '\r') && (RTSPStringBuf.charAt(i + 1) == '\n')) {
									RTSPStringBuf.setCharAt(i, '\\');
									RTSPStringBuf.setCharAt(i + 1, 'n');
									i++;
								}
							}
							
							//Modify the destination address to Private IP
							if (RTSPString.startsWith("SETUP rtsp:")) {
								
								if (RTSPStringBuf.indexOf("client_port=") > 0) {
								
									int pos = RTSPStringBuf.indexOf("client_port=");
									
									if (pos > 2)
										RTSPStringBuf.insert(pos, "destination=" + m_eipLocal + ";");
	                                    
									if (m_LocalUDPRelay) {
	                                    
										//<client_port>
										int pos1 = RTSPStringBuf.indexOf("client_port=") + "client_port=".length();
										int pos2 = RTSPStringBuf.indexOf(";", pos1);
										
										if (pos2 == -1)
											pos2 = RTSPStringBuf.indexOf("\\n", pos1);
										
										//<client_port> range
										int pos3 = RTSPStringBuf.indexOf("-", pos1);

										boolean video_track = (RTSPStringBuf.indexOf("track1" ) > 0 ? true : false);
										boolean audio_track = (RTSPStringBuf.indexOf("track2" ) > 0 ? true : false);
	                                    
										boolean ports_found = (pos3 > pos1 && pos2 > pos3);
	                                    
										///Fill Video/Audio Client Ports
										try {
											if (ports_found && video_track)
											{    
												int rtpPort = Integer.valueOf(RTSPStringBuf.substring(pos1, pos3));
												int rtcpPort = Integer.valueOf(RTSPStringBuf.substring(pos3 + 1, pos2));
												
												m_SetupVideoChannel = true;
												
												m_PlayerVideoRTPPort = rtpPort;
		                                        m_PlayerVideoRTCPPort = rtcpPort;

		                                        RTSPStringBuf.delete(pos1, pos2);
		                                        RTSPStringBuf.insert(pos1, (new StringBuilder(String.valueOf(m_eVideoRTPPort))).append("-").append(m_eVideoRTCPPort).toString());
		                                        
											} else if (ports_found && audio_track) {
		                                        
												int rtpPort = Integer.valueOf(RTSPStringBuf.substring(pos1, pos3));
												int rtcpPort = Integer.valueOf(RTSPStringBuf.substring(pos3 + 1, pos2));
												
												m_SetupVideoChannel = false;
												m_SetupAudioChannel = true;
		                                        
												m_PlayerAudioRTPPort = rtpPort;
		                                        m_PlayerAudioRTCPPort = rtcpPort;
		                                        
		                                        RTSPStringBuf.delete(pos1, pos2);
		                                        RTSPStringBuf.insert(pos1, (new StringBuilder(String.valueOf(m_eAudioRTPPort))).append("-").append(m_eAudioRTCPPort).toString());
		                                        
											}
										} catch (NumberFormatException e) {
											Log.e(TAG, e.toString());
										}
	                                    
									}
	                                
								}
	                            
							}
							
							if (m_LocalUDPRelay && RTSPString.startsWith("PLAY rtsp:")) {
	                            
	                            m_parent.m_VideoRTPRelay.SetTargetPorts(m_PlayerVideoRTPPort, m_eipServer, m_parent.m_CameraPublicVideoRTPPort);
								m_parent.m_VideoRTCPRelay.SetTargetPorts(m_PlayerVideoRTCPPort, m_eipServer, m_parent.m_CameraPublicVideoRTCPPort);

								m_parent.m_VideoRTPRelay.Punching();
								m_parent.m_VideoRTCPRelay.Punching();
							}    

							/// Parse incoming command
							Log.d("RTSP CMD OUT", parseIncomeCmd(RTSPStringBuf.toString()));
							
							try {
								m_parent.SendMessage(m_parent.m_LinkedCameraId, "RTSP Cmd:" + RTSPStringBuf);
							} catch (Exception e) {
							}
						} else
							break;
					}
					
					Log.d("RTSP CMD OUT", "Close streams");
					bi_os.close();
					bi_os = null;
					bi_is.close();
					bi_is = null;
					localSocketClient.close();
					
					if (m_Exit)
						return;
				}
	            
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
    public String parseIncomeCmd(String cmd) {
        
        StringBuffer RTSPStringBuf = new StringBuffer(cmd);
    
        int len = RTSPStringBuf.length();
        
        if (m_LocalUDPRelay) {
            
        	/// The SETUP reply carries the "server_port=" string
            if (RTSPStringBuf.indexOf("source=") > 0 && RTSPStringBuf.indexOf("server_port=") > 0) {
                
            	/*
            		Expected form:
       				Transport: RTP/AVP;unicast;client_port=56576-56577;server_port=1234-1235;source=127.0.0.1	
       				
       				RTP server port=				1234
       				RTCP server port=				1235
            	*/
                
            	//<server_port>
                int pos1 = RTSPStringBuf.indexOf("server_port=");
                
                //<server_port> range
                int pos2 = RTSPStringBuf.indexOf("-", pos1);
                
                //after <server_port>
                int pos3 = RTSPStringBuf.indexOf(";", pos1);
                if (pos3 == -1)
                	pos3 = RTSPStringBuf.indexOf("\\n", pos1);
    
                
                boolean ports_found = (pos2 > pos1 + "server_port=".length() - 1 && pos3 > pos2);
                
                try {
                    if (ports_found && m_SetupVideoChannel) {
                        
                    	/// after "server_port=", the string until char ';' '\n' is <RTP server port>, after '-' is <RTCP server port>
                        int rtpPort = Integer.valueOf(RTSPStringBuf.substring(pos1 + "server_port=".length(), pos2));
                        int rtcpPort = Integer.valueOf(RTSPStringBuf.substring(pos2 + 1, pos3));
                        
                    	m_SetupVideoChannel = false;
                    	
                        m_ServerVideoRTPPort = rtpPort;
                        m_ServerVideoRTCPPort = rtcpPort;

                        /// remove the original server port and fill local server port
                    	RTSPStringBuf.delete(pos1, pos3);
                    	RTSPStringBuf.insert(pos1, "server_port=" + m_iVideoRTPPort + "-" + m_iVideoRTCPPort);

                    } else if (ports_found && m_SetupAudioChannel) {
                        
                        /// after "server_port=", the string until char ';' '\n' is <RTP server port>, after '-' is <RTCP server port>
                        int rtpPort = Integer.valueOf(RTSPStringBuf.substring(pos1 + "server_port=".length(), pos2));
                        int rtcpPort = Integer.valueOf(RTSPStringBuf.substring(pos2 + 1, pos3));
                        
                    	m_SetupAudioChannel = false;
                    	
                        m_ServerAudioRTPPort = rtpPort;
                        m_ServerAudioRTCPPort = rtcpPort;

                        /// remove the original server port and fill local server port
                    	RTSPStringBuf.delete(pos1, pos3);
                    	RTSPStringBuf.insert(pos1, "server_port=" + m_iAudioRTPPort +"-" + m_iAudioRTCPPort);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.toString());
                }
                
            }
    
        }
        
        /// Convert the '\n' back to '\r' '\n' after replace server port
        len = RTSPStringBuf.length();
        for (int i = 0; i + 1 < len; i++) {
            if (RTSPStringBuf.charAt(i) == '\\' && RTSPStringBuf.charAt(i + 1) == 'n') {
                RTSPStringBuf.setCharAt(i, '\r');
                RTSPStringBuf.setCharAt(i + 1, '\n');
                i++;
            }
        }
          
        return RTSPStringBuf.toString();
    }
    
    public boolean SetCommand(String cmd) {
        
    	// Send Command to internal client
        if (m_bi_thread != null && m_bi_thread.bi_os != null) {
            try {
                Log.d("RTSP CMD IN", cmd);
                m_bi_thread.bi_os.write(cmd.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return true;
    }
}

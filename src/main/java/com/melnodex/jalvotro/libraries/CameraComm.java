package com.melnodex.jalvotro.libraries;

import com.Jalvotro.smartphone.util.Log;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/*
 *  Cloud viewer: XMPP login, camera status, pairing, relays and tunnels
 */

public class CameraComm {

	private final String TAG = "CameraComm";
	private final int m_ServerDefaultPort = 5222;
	private final int m_PairingServerPort = 8120;
	private final int m_ReplyTimeout = 5000;
	private final int m_ConnectTimeout = 20000;

	public static String m_CmdCameraStatus = "camera status.";
	public static String m_CmdConnectRequest = "connect request.";
	public static String m_CmdDisconnect = "disconnect.";
	public static String m_CmdRTSP = "RTSP Cmd:";
	public static String m_CmdHTTP = "HTTP Cmd:";
	public static String m_CmdRawData = "Raw Data:";

	public interface CameraCommEventListener {
		void OnCameraCommEvent(EventType eventType, CameraComm sender);
	}

	public interface MessageLoggerListener {
		void OnMessageLog(String message);
	}

	public enum EventType {
		et_OnError,
		et_OnInitiated,
		et_OnConnect,
		et_OnStartPreview,
		et_OnRawData,
		et_OnDisconnect,
		et_OnServerDisconnect
	}

	public enum CameraStatus {
		cs_Available,
		cs_InUsing,
		cs_NotResponsed
	}

	public enum ErrorCode {
		ec_NoError,
		ec_ServerError,
		ec_LoginError,
		ec_PairingServiceError,
		ec_ConnectError
	}

	public String m_LinkedCameraId = "";
	public boolean m_UnpairedConnection = false;
	public String m_PairingServiceUserId = "";
	public String m_RTSPUrl = "";
	public int m_CameraRTSPPort = 8554;

	public Pairing m_Pairing = null;
	public UDPRelay m_VideoRTPRelay = null;
	public UDPRelay m_VideoRTCPRelay = null;

	public int m_CameraPublicVideoRTPPort = 0;
	public int m_CameraPublicVideoRTCPPort = 0;
	public int m_ViewerPublicVideoRTPPort = 0;
	public int m_ViewerPublicVideoRTCPPort = 0;
	public int m_ViewerPublicAudioRTPPort = 0;
	public int m_ViewerPublicAudioRTCPPort = 0;

	private String m_Server = "";
	private String m_ServerHost = "";
	private int m_ServerPort = m_ServerDefaultPort;
	private String m_Domain = "";
	private String m_LocalIP = "";

	private XMPPTCPConnection m_Connection = null;
	private RTSPTunnel m_RTSPTunnel = null;
	private HTTPTunnel m_HTTPTunnel = null;

	private CameraCommEventListener m_EventListener = null;
	private MessageLoggerListener m_MessageLogListener = null;

	private ErrorCode m_ErrorCode = ErrorCode.ec_NoError;
	private String m_ErrorMessage = "";
	private boolean m_Released = false;
	private final Object m_PairingLock = new Object();

	// last control reply of each camera, by user name; "" when the server bounced the message
	private HashMap<String, String> m_CameraReplies = new HashMap<String, String>();
	private byte[] m_RawData = new byte[0];

	public CameraComm(String user, String pass, String server, boolean unpaired, CameraCommEventListener eventListener, MessageLoggerListener messageLogListener) {

		m_PairingServiceUserId = user;
		m_UnpairedConnection = unpaired;
		m_Server = server;
		m_EventListener = eventListener;
		m_MessageLogListener = messageLogListener;

		final String name = user.substring(0, user.indexOf("@"));
		final String password = pass;
		m_Domain = user.substring(user.indexOf("@") + 1);

		///server address: host[:port], the setting overrides the given server name
		m_ServerHost = System.getProperty("smartphone.cloud.server", server);
		if (m_ServerHost.indexOf(":") > 0) {
			m_ServerPort = Integer.valueOf(m_ServerHost.substring(m_ServerHost.indexOf(":") + 1));
			m_ServerHost = m_ServerHost.substring(0, m_ServerHost.indexOf(":"));
		}

		new Thread()
		{
			@Override
			public void run()
			{
				Login(name, password);
			}
		}.start();
	}

	private void Login(String name, String password) {

		XMPPTCPConnection connection;
		try {
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setUsernameAndPassword(name, password)
					.setXmppDomain(m_Domain)
					.setHostAddress(InetAddress.getByName(m_ServerHost))
					.setPort(m_ServerPort)
					.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
					.build();

			connection = new XMPPTCPConnection(config);
			connection.addSyncStanzaListener(new StanzaListener() {
				@Override
				public void processStanza(Stanza packet) {
					ProcessMessage((Message) packet);
				}
			}, StanzaTypeFilter.MESSAGE);
			connection.addConnectionListener(new ConnectionListener() {
				@Override
				public void connectionClosedOnError(Exception e) {
					if (!m_Released)
						PostEvent(EventType.et_OnServerDisconnect, ErrorCode.ec_ServerError, "Disconnected from " + m_Server + ".");
				}
			});
			m_Connection = connection;
			connection.connect();
		} catch (Exception e) {
			Log.e(TAG, "Login, " + e.toString());
			PostEvent(EventType.et_OnError, ErrorCode.ec_ServerError, "Cannot connect to " + m_Server + ".");
			return;
		}

		try {
			connection.login();
		} catch (Exception e) {
			Log.e(TAG, "Login, " + e.toString());
			PostEvent(EventType.et_OnError, ErrorCode.ec_LoginError, "Login fail: " + e.getMessage());
			return;
		}

		PostEvent(EventType.et_OnInitiated, ErrorCode.ec_NoError, null);
	}

	public void setEventListener(CameraCommEventListener listener) {
		m_EventListener = listener;
	}

	public void setMessageLogListener(MessageLoggerListener listener) {
		m_MessageLogListener = listener;
	}

	public String GetErrorMessage() {
		return m_ErrorMessage;
	}

	public void PostEvent(EventType eventType, ErrorCode errorCode, String message) {

		if (eventType == EventType.et_OnError) {
			m_ErrorCode = errorCode;
			m_ErrorMessage = message;
		}

		if (message != null)
			LogMessage(message);

		CameraCommEventListener listener = m_EventListener;
		if (listener != null)
			listener.OnCameraCommEvent(eventType, this);
	}

	private void LogMessage(String message) {

		Log.d(TAG, message);

		MessageLoggerListener listener = m_MessageLogListener;
		if (listener != null)
			listener.OnMessageLog(message);
	}

	public void SendMessage(String jid, String message) {

		XMPPTCPConnection connection = m_Connection;
		if (connection == null)
			return;

		if (jid.indexOf("@") < 0)
			jid = jid + "@" + m_Domain;

		try {
			connection.sendStanza(connection.getStanzaFactory().buildMessageStanza().to(jid).setBody(message).build());
		} catch (Exception e) {
			Log.e(TAG, "SendMessage, " + e.toString());
		}
	}

	private void ProcessMessage(Message message) {

		String sender = (message.getFrom() == null) ? "" : UserName(message.getFrom().toString());
		String body = (message.getBody() == null) ? "" : message.getBody();

		if (message.getType() == Message.Type.error) {
			synchronized (m_CameraReplies) {
				m_CameraReplies.put(sender, "");
			}
			return;
		}

		RTSPTunnel rtspTunnel = m_RTSPTunnel;
		HTTPTunnel httpTunnel = m_HTTPTunnel;
		Pairing pairing;
		///a reply may come before the Pairing constructor has returned
		synchronized (m_PairingLock) {
			pairing = m_Pairing;
		}

		boolean fromCamera = sender.equals(UserName(m_LinkedCameraId));

		if (body.startsWith(m_CmdRTSP)) {
			if (rtspTunnel != null && fromCamera)
				rtspTunnel.SetCommand(rtspTunnel.parseIncomeCmd(body.substring(m_CmdRTSP.length())));
		} else if (body.startsWith(m_CmdHTTP)) {
			if (httpTunnel != null && fromCamera)
				httpTunnel.ProcessHTTPData(body.substring(m_CmdHTTP.length()));
		} else if (body.startsWith(m_CmdRawData)) {
			if (fromCamera) {
				m_RawData = HexToBytes(body.substring(m_CmdRawData.length()));
				PostEvent(EventType.et_OnRawData, ErrorCode.ec_NoError, null);
			}
		} else {
			LogMessage(sender + ": " + body);

			if (sender.equals(Pairing.m_PairingServiceAccount)) {
				if (pairing != null)
					pairing.ProcessReply(body);
			} else if (body.startsWith(m_CmdDisconnect)) {
				if (sender.equals(UserName(m_LinkedCameraId)))
					PostEvent(EventType.et_OnDisconnect, ErrorCode.ec_NoError, null);
			} else {
				synchronized (m_CameraReplies) {
					m_CameraReplies.put(sender, body);
				}
			}
		}
	}

	private String UserName(String jid) {

		if (jid.indexOf("@") >= 0)
			jid = jid.substring(0, jid.indexOf("@"));
		return jid.toLowerCase();
	}

	private void ClearReply(String cameraId) {

		synchronized (m_CameraReplies) {
			m_CameraReplies.remove(UserName(cameraId));
		}
	}

	///the reply of cameraId that starts with cmd, "" if bounced, null if none came before deadline
	private String WaitReply(String cameraId, String cmd, long deadline) throws InterruptedException {

		String name = UserName(cameraId);
		while (true) {
			synchronized (m_CameraReplies) {
				String reply = m_CameraReplies.get(name);
				if (reply != null && (reply.length() == 0 || reply.startsWith(cmd)))
					return reply;
			}
			if (System.currentTimeMillis() > deadline)
				return null;
			Thread.sleep(100);
		}
	}

	public boolean GetCamerasStatus(String[] status, String[] cameraIds) throws InterruptedException {

		XMPPTCPConnection connection = m_Connection;
		if (connection == null || !connection.isAuthenticated())
			return false;

		for (int i = 0; i < cameraIds.length; i++) {
			if (cameraIds[i].length() > 0) {
				ClearReply(cameraIds[i]);
				SendMessage(cameraIds[i], m_CmdCameraStatus);
			}
		}

		long deadline = System.currentTimeMillis() + m_ReplyTimeout;
		for (int i = 0; i < cameraIds.length && i < status.length; i++) {
			if (cameraIds[i].length() == 0) {
				status[i] = "";
			} else {
				String reply = WaitReply(cameraIds[i], m_CmdCameraStatus, deadline);
				status[i] = (reply != null && reply.length() > 0) ? "online" : "offline";
			}
		}
		return true;
	}

	public CameraStatus GetCameraCurrectState(String cameraId) throws InterruptedException {

		ClearReply(cameraId);
		SendMessage(cameraId, m_CmdCameraStatus);

		String reply = WaitReply(cameraId, m_CmdCameraStatus, System.currentTimeMillis() + m_ReplyTimeout);
		if (reply == null || reply.length() == 0)
			return CameraStatus.cs_NotResponsed;
		if (reply.startsWith(m_CmdCameraStatus + " in using."))
			return CameraStatus.cs_InUsing;
		return CameraStatus.cs_Available;
	}

	public void Connect(final String user, final String pass) {

		new Thread()
		{
			@Override
			public void run()
			{
				try {
					ConnectCamera(user, pass);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void ConnectCamera(String user, String pass) throws InterruptedException {

		m_ErrorCode = ErrorCode.ec_NoError;
		m_LocalIP = GetLocalIpAddress();

		///clear the previous connection and learn the public address, the Pairing thread does both
		synchronized (m_PairingLock) {
			m_Pairing = new Pairing(this, m_ServerHost, m_PairingServiceUserId, m_LocalIP);
		}
		for (int i = 0; i < 25 && m_Pairing.m_CurrentCommand == Pairing.PairingCommand.PS_CLEAR_CONNECTION; i++)
			Thread.sleep(500);
		for (int i = 0; i < 25 && m_Pairing.m_PublicIP.length() == 0 && m_ErrorCode != ErrorCode.ec_PairingServiceError; i++)
			Thread.sleep(500);
		String eipLocal = (m_Pairing.m_PublicIP.length() > 0) ? m_Pairing.m_PublicIP : m_LocalIP;

		if (!m_Pairing.GetPairedConnection()) {
			PostEvent(EventType.et_OnError, ErrorCode.ec_PairingServiceError, "Get paired connection fail.");
			return;
		}

		///local relays for the video RTP and RTCP, their public ports come from the pairing server
		int[] ports = GetFreePorts(4);
		m_VideoRTPRelay = new UDPRelay(this, m_ServerHost, ports[0], ports[2], "vrtp");
		m_VideoRTCPRelay = new UDPRelay(this, m_ServerHost, ports[1], ports[3], "vrtcp");
		if (!m_VideoRTPRelay.QueryPublicNetwork() || !m_VideoRTCPRelay.QueryPublicNetwork()) {
			PostEvent(EventType.et_OnError, ErrorCode.ec_PairingServiceError, "Get public port fail.");
			return;
		}

		ClearReply(m_LinkedCameraId);
		SendMessage(m_LinkedCameraId, m_CmdConnectRequest + " user:" + user + " pass:" + pass +
				" method:" + m_Pairing.m_StreamingMethod +
				" eip:" + eipLocal +
				" vrtp:" + m_ViewerPublicVideoRTPPort +
				" vrtcp:" + m_ViewerPublicVideoRTCPPort);

		String reply = WaitReply(m_LinkedCameraId, m_CmdConnectRequest, System.currentTimeMillis() + m_ConnectTimeout);
		if (reply == null || reply.length() == 0) {
			PostEvent(EventType.et_OnError, ErrorCode.ec_ConnectError, "Connect camera timeout.");
			return;
		}
		if (!reply.startsWith(m_CmdConnectRequest + " success.")) {
			PostEvent(EventType.et_OnError, ErrorCode.ec_ConnectError, "Connect camera fail.");
			return;
		}

		//connect request. success. eip:CameraPublicIP vrtp:RTPPort vrtcp:RTCPPort
		String eipCamera = GetValue(reply, "eip:");
		m_CameraPublicVideoRTPPort = Integer.valueOf(GetValue(reply, "vrtp:"));
		m_CameraPublicVideoRTCPPort = Integer.valueOf(GetValue(reply, "vrtcp:"));

		///audio shares the video ports: the player asks for one client port pair for both tracks
		m_RTSPTunnel = new RTSPTunnel(this);
		m_RTSPTunnel.m_LocalUDPRelay = true;
		m_RTSPTunnel.SetLocalRelayInfo(eipCamera, eipLocal,
				m_ViewerPublicVideoRTPPort, m_ViewerPublicVideoRTCPPort, ports[0], ports[1],
				m_ViewerPublicVideoRTPPort, m_ViewerPublicVideoRTCPPort, ports[0], ports[1]);

		m_VideoRTPRelay.StartRelay();
		m_VideoRTCPRelay.StartRelay();
		m_RTSPTunnel.Open();

		m_HTTPTunnel = new HTTPTunnel(this);
		m_HTTPTunnel.Open();

		m_RTSPUrl = "rtsp://127.0.0.1:" + m_CameraRTSPPort + "/live";
		PostEvent(EventType.et_OnConnect, ErrorCode.ec_NoError, null);
	}

	private String GetValue(String reply, String key) {

		int pos = reply.indexOf(key) + key.length();
		int end = reply.indexOf(" ", pos);
		return (end < 0) ? reply.substring(pos) : reply.substring(pos, end);
	}

	///the address this device goes out from to the cloud server, no packet is sent
	private String GetLocalIpAddress() {

		try {
			DatagramSocket socket = new DatagramSocket();
			socket.connect(InetAddress.getByName(m_ServerHost), m_PairingServerPort);
			String ip = socket.getLocalAddress().getHostAddress();
			socket.close();
			return ip;
		} catch (IOException e) {
			Log.e(TAG, "GetLocalIpAddress, " + e.toString());
		}
		return "";
	}

	private int[] GetFreePorts(int count) {

		int[] ports = new int[count];
		DatagramSocket[] sockets = new DatagramSocket[count];
		try {
			for (int i = 0; i < count; i++) {
				sockets[i] = new DatagramSocket();
				ports[i] = sockets[i].getLocalPort();
			}
		} catch (IOException e) {
			Log.e(TAG, "GetFreePorts, " + e.toString());
		}
		for (int i = 0; i < count; i++) {
			if (sockets[i] != null)
				sockets[i].close();
		}
		return ports;
	}

	public void SendRawData(byte[] data, int length) {

		String HEXString = "0123456789ABCDEF";
		StringBuilder sb = new StringBuilder(m_CmdRawData);
		for (int i = 0; i < length; i++) {
			sb.append(HEXString.charAt((data[i] >> 4) & 0xF));
			sb.append(HEXString.charAt(data[i] & 0xF));
		}
		SendMessage(m_LinkedCameraId, sb.toString());
	}

	public int ReadRawData(byte[] buffer, int length) {

		byte[] data = m_RawData;
		int count = Math.min(length, data.length);
		System.arraycopy(data, 0, buffer, 0, count);
		return count;
	}

	private byte[] HexToBytes(String hex) {

		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}

	public void ForceRelease() {

		m_Released = true;

		if (m_RTSPTunnel != null) {
			m_RTSPTunnel.Close();
			m_RTSPTunnel = null;
		}
		if (m_HTTPTunnel != null) {
			m_HTTPTunnel.Close();
			m_HTTPTunnel = null;
		}
		if (m_VideoRTPRelay != null) {
			m_VideoRTPRelay.Uninit();
			m_VideoRTPRelay = null;
		}
		if (m_VideoRTCPRelay != null) {
			m_VideoRTCPRelay.Uninit();
			m_VideoRTCPRelay = null;
		}
		if (m_Pairing != null) {
			m_Pairing.Uninit();
			m_Pairing = null;
		}

		///the server is told off the UI thread
		final XMPPTCPConnection connection = m_Connection;
		if (connection != null) {
			new Thread()
			{
				@Override
				public void run()
				{
					if (m_LinkedCameraId.length() > 0 && connection.isAuthenticated())
						SendMessage(m_LinkedCameraId, m_CmdDisconnect);
					m_Connection = null;
					connection.disconnect();
				}
			}.start();
		}
	}
}

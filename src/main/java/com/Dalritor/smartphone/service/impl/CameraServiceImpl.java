/*
 * Discovers cameras on the local network and then talks to a chosen camera or cloud service.
 * Discovery replies arrive as UDP datagrams or as results of per-address HTTP and TCP probes, and
 * all of them are handed to one Handler as an "ip:text" string plus a hex string. The Handler
 * turns them into Camera entries in newCameras, which getCameraList later copies into the visible
 * cameras list. Most other calls share one pattern: a SmartphoneHttpClient writes the reply into a
 * named cache file, a matching parser reads that file, and the file is deleted. Snapshots and
 * audio instead use hand-written HTTP over raw sockets that are kept open between calls, read into
 * shared fixed-size byte buffers, and reset after any failure. refreshCameraList must run before
 * receiveCameraList, which needs the UDP socket it opens, and startStreaming must run before the
 * RTSP helpers that use client.
 */
package com.Dalritor.smartphone.service.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.http.SmartphoneHttpClient;
import com.Dalritor.smartphone.parser.ChannelListInfoParser;
import com.Dalritor.smartphone.parser.FileDeleteParser;
import com.Dalritor.smartphone.parser.FindCameraIdParser;
import com.Dalritor.smartphone.parser.GetAPModeInfoParser2;
import com.Dalritor.smartphone.parser.GetApToStationStatusParser;
import com.Dalritor.smartphone.parser.GetCXXGeneralSettingParser;
import com.Dalritor.smartphone.parser.GetCameraGeneralSettingParser;
import com.Dalritor.smartphone.parser.GetCameraStatusParser;
import com.Dalritor.smartphone.parser.GetCameraTimeSettingParser;
import com.Dalritor.smartphone.parser.GetCarCamcorderGeneralSettingParser;
import com.Dalritor.smartphone.parser.GetGoCloudStatusParser;
import com.Dalritor.smartphone.parser.GetPhotoListParser;
import com.Dalritor.smartphone.parser.GetPhotoRevolutionListParser;
import com.Dalritor.smartphone.parser.GetScannedAPListParser;
import com.Dalritor.smartphone.parser.GetVideoListParser;
import com.Dalritor.smartphone.parser.GetVideoRevolutionListParser;
import com.Dalritor.smartphone.parser.LoginCameraParser;
import com.Dalritor.smartphone.parser.RemoteControlParser;
import com.Dalritor.smartphone.parser.TotalFileNumberParser;
import com.Dalritor.smartphone.pojo.APList;
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraFileInfo;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.pojo.ChannelListInfo;
import com.Dalritor.smartphone.pojo.CxxGeneralSetting;
import com.Dalritor.smartphone.pojo.GoCloudInfo;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.pojo.PhotoInfo;
import com.Dalritor.smartphone.pojo.PhotoRList;
import com.Dalritor.smartphone.pojo.RemoteControlResponse;
import com.Dalritor.smartphone.pojo.VideoInfo;
import com.Dalritor.smartphone.pojo.VideoRList;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.DataUtil;
import com.Dalritor.smartphone.util.ImageUtil;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import com.gt.common.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraServiceImpl implements CameraService {

	private final static String TAG = "CameraServiceImpl";

	private SmartphoneApplication application;

	/**
	 * Set once in the constructor. The H.264 variant of loginCamera reads it to choose between the
	 * two H.264 login URLs.
	 */
	private boolean isICSorHigher = false;

	/**
	 * cameras is the list that getCameraList returns to callers. newCameras collects entries built
	 * by the Handler since the last refresh. getCameraList(true) moves them into cameras.
	 */
	private List<Camera> cameras = new ArrayList<Camera>();
	private List<Camera> newCameras = new ArrayList<Camera>();

	/**
	 * Only used as the target address when building the receive packet. DatagramSocket.receive
	 * replaces the packet's address with the sender's, and that sender address becomes the camera
	 * IP.
	 */
	public static final String DEST_IP = "255.255.255.255";
	public static final int DEST_PORT = ApiConstant.DEST_PORT;
	/**
	 * Bound to DEST_PORT by initDatagramSocket. It is null before the first refreshCameraList and
	 * again after closeDatagramSocket, and receiveCameraList skips receiving while it is null.
	 */
	private DatagramSocket datagramSocket = null;
	private DatagramPacket datagramPacket = null;

	private static final String URL = "rtsp://" + Constants.CAMERA_AP_IP + ":554/av1";
	private RTSPClient client = null;

	/**
	 * Counts consecutive getCameraList(true) calls that found newCameras empty. It is reset to 0
	 * whenever new cameras arrive.
	 */
	private int searchCount = 0;

	/**
	 * Hold the last reply as "ip:text" and as upper-case hex of its first 64 bytes. getWifiID also
	 * overwrites receiveContent.
	 */
	private String receiveContent;
	private String receiveHexContent;

	/**
	 * Copies the configured link type into ApiConstant and initialises the endpoints with null IP
	 * and ports. loginCamera later points them at a specific camera.
	 */
	public CameraServiceImpl(SmartphoneApplication application) {
		this.application = application;
		ApiConstant.lingType = Constants.linkType;
		ApiConstant.initLinkType(null, null, null);
		isICSorHigher = SmartphoneUtil.isOSVerICSorHigher();
	}

	@Override
	public void refreshCameraList(boolean isApplyRefresh) {
		// Passing true empties the visible list at once. newCameras is cleared either way, so the
		// next getCameraList reflects only replies that arrive after this call.
		if (isApplyRefresh) {
			clearCameraList();
		}
		newCameras.clear();
		boolean isWifiConnect = SmartphoneUtil.checkWifi(application);
		Log.i("ModaLog", "WiFi is " + (isWifiConnect ? "connected" : "NOT connected"));

		Log.e("socket", "建立HTTP连接");
		// Creates the UDP socket only if none is open, so repeated refreshes reuse the same bound
		// port.
		initDatagramSocket();// 初始化
		application.startBackgroundService();
	}

	@Override
	public void clearCameraList() {
		cameras.clear();
	}

	/**
	 * Blocks in receive until one datagram arrives, since no socket timeout is set here. The
	 * packet is then handed to the Handler. Closing the socket from another thread makes receive
	 * throw a SocketException, which the catch below absorbs.
	 */
	@Override
	public void receiveCameraList() {
		try {
			if (datagramSocket != null) {
				InetAddress inetAddress = InetAddress.getByName(DEST_IP);
				byte[] msg = new byte[DATA_LEN];
				datagramPacket = new DatagramPacket(msg, msg.length, inetAddress, DEST_PORT);
				Log.e("socket", "准备接收数据>>");
				datagramSocket.receive(datagramPacket);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("socket", "datagramPacket>>" + datagramPacket);
		if (datagramPacket != null) {
			// getData returns the whole DATA_LEN buffer, so only the first 64 bytes are
			// hex-encoded, giving 128 hex characters. Byte 7 here is the same byte as hex
			// characters 14-15, the second of which refreshData tests.
			byte[] b = datagramPacket.getData();
			receiveHexContent = bytes2hex(b, 64);
			String strB = new String(b);

			receiveContent = datagramPacket.getAddress().getHostAddress().toString() + ":" + strB;

			if (b[7] == 2) {
				Log.i("ModaLog", "Reply from ip: " + datagramPacket.getAddress().getHostAddress().toString() + ", receiveMacAddr[7]==0x02 内容-> " + receiveHexContent.substring(0, 64));
			}

			if (receiveContent.trim().length() > 35) {
				Log.i("socket", "接收到的内容为是-> " + string2hex(receiveContent.substring(0, 60)));
			}
			// Posting with what=1 moves list updates onto the Handler's thread. That is the thread
			// whose Looper was current when this service was constructed, because the Handler uses
			// the no-argument constructor.
			refreshDataHandler.obtainMessage(1, new String[] {receiveContent, receiveHexContent}).sendToTarget();
		}
		Log.w("socket", "The end");
	}

	/**
	 * Single sink for discovery results. receiveCameraList, findCameraId and findCameraId2 each
	 * post what=1 with {content, hexContent}, and any other code is ignored.
	 */
	Handler refreshDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshData((String[]) msg.obj);
				break;
			default:
				break;
			}
		}

		// Expects this layout in hexcontent: character 15 must be '2', characters 16-27 are the
		// 6-byte MAC, and from character 28 the ID bytes run until a "00" byte. Records failing
		// the '2' test are dropped silently.
		private void refreshData(String[] received) {
			String content = received[0];
			String hexcontent = received[1];

			String[] temp = content.split(":");
			if (temp != null && hexcontent.substring(15, 16).equals("2")) {
				String ip = null;
				boolean isEnd = false;
				// The IP is the text before the first colon. An ID containing one colon still
				// gives three parts and the same IP. Any other part count leaves ip null.
				if (temp.length == 2) {
					ip = temp[0].trim();
				} else if (temp.length == 3) {
					ip = temp[0].trim();
				}
				// the camera id ends at the first "00" byte after offset 28
				int end = 28;
				// Steps two hex characters at a time, so "00" is only matched on byte boundaries.
				// For example, if bytes 14-16 are non-zero and byte 17 is zero, end stops at 34
				// and the ID is three bytes. A record with no zero byte after offset 28 runs past
				// the string and throws StringIndexOutOfBoundsException.
				while (!isEnd) {
					char c1 = hexcontent.charAt(end);
					char c2 = hexcontent.charAt(end + 1);
					if (c1 == '0' && c2 == '0') {
						isEnd = true;
					} else {
						end += 2;
					}
				}

				String str = hexcontent.substring(28, end);
				String token = hex2string(str);
				if (token == null) {
					return;
				}
				// The MAC stays as 12 hex characters and is never converted back to bytes.
				String macAddr = hexcontent.substring(16, 28);
				Log.i("ModaLog", "refreshData, token: " + token);
				Log.i("ModaLog", "refreshData, macAddr: " + macAddr);
				String wifiID = token;
				if (wifiID.length() > 0) {
					String identifying = wifiID;
					String name = wifiID;
					boolean isNewCamera = true;
					int i = 0;
					// An entry counts as already known when its IP matches, when the incoming IP
					// is the broadcast address, or when its ID matches. When an existing entry
					// still holds the broadcast address, it takes the incoming IP instead. A
					// camera whose IP changed but whose ID did not therefore keeps its old stored
					// IP.
					for (Camera globalCamera : newCameras) {
						if (globalCamera != null) {
							if (globalCamera.getIp().equals(ip) || "255.255.255.255".equals(ip)) {
								isNewCamera = false;
								break;
							} else if ("255.255.255.255".equals(globalCamera.getIp())) {
								// The for-each loop has no index, so i tracks the position by
								// hand. set stores the same object back into its slot.
								Camera tempCamera = newCameras.get(i);
								tempCamera.setIp(ip);
								newCameras.set(i, tempCamera);
							}
							if (identifying.equals(globalCamera.getWifiID())) {
								isNewCamera = false;
								break;
							}
						}
						i++;
					}
					if (isNewCamera) {
						// Name and wifiID both receive the decoded ID text. Nothing else
						// identifies the camera besides its IP and MAC.
						Camera camera = new Camera();
						camera.setName(name);
						camera.setIp(ip);
						camera.setWifiID(wifiID);
						camera.setMac(macAddr);
						newCameras.add(camera);
					}
				}
			}
		}
	};

	/**
	 * Despite its name, produces signed decimal values separated by ", ". For example, {1, -1}
	 * gives "1, -1".
	 */
	public String byte2hex(byte[] b) // 二进制转字符串
	{
		String hs = "";
		for (int n = 0; n < b.length; n++) {
			if ("".equals(hs)) {
				hs = hs + b[n];
			} else {
				hs = hs + ", " + b[n];
			}
		}
		return hs;
	}

	/**
	 * Encodes bytes of the platform default charset as two upper-case hex digits each, with the
	 * loop bounded by the character count. For example, "AB" gives "4142". The result matches the
	 * full byte sequence only when each character encodes to one byte.
	 */
	public String string2hex(String str) // 字符串转二进制
	{
		// 根据默认编码获取字节数组
		String hs = "";
		String stmp;
		byte[] bytes = str.getBytes();

		for (int n = 0; n < str.length(); n++) {
			// 将字节数组中每个字节拆解成2位16进制整数
			stmp = String.format("%02X", bytes[n]);
			hs = hs + stmp;
		}
		return hs;

	}

	/**
	 * Reads the hex as one unsigned number and emits each byte of its minimal two's-complement
	 * form as a character. For example, "4142" gives 0x4142, whose bytes {0x41, 0x42} decode to
	 * "AB". Leading zero bytes disappear, and a first byte of 0x80 or more gains a 0x00 in front.
	 */
	public String hex2string(String hexStr) {
		String str = "";
		BigInteger temp = new BigInteger(hexStr, 16);
		byte[] b = temp.toByteArray();
		for (int n = 0; n < b.length; n++) {
			String stmp = String.format("%c", b[n]);
			str = str + stmp;
		}
		return str;
	}

	/**
	 * Hex-encodes only the first min(length, maxLen) bytes. With 64, at most 128 characters are
	 * produced.
	 */
	public String bytes2hex(byte[] bytes, int maxLen) {
		int len = bytes.length > maxLen ? maxLen : bytes.length;
		String hexStr = "";
		for (int n = 0; n < len; n++) {
			String stmp = String.format("%02X", bytes[n]);
			hexStr = hexStr + stmp;
		}
		return hexStr;
	}

	@Override
	public List<Camera> getCameraList() {
		return getCameraList(true);
	}

	@Override
	public List<Camera> getCameraList(boolean update) {
		if (update) {
			// 将新接收的相机,赋值为全局相机
			if (newCameras.size() > 0) {
				searchCount = 0;
				for (int i = 0; i < newCameras.size(); i++) {
					for (int j = 0; j < cameras.size(); j++) {
						if (newCameras.get(i).getWifiID().equals(cameras.get(j).getWifiID())) {
							newCameras.remove(i);
							// 将原有相机，设定到新相机集合
							newCameras.add(cameras.get(j));
						}
					}
				}
				cameras.clear();
				for (int k = 0; k < newCameras.size(); k++) {
					cameras.add(newCameras.get(k));
				}
			} else {
				searchCount++;
				// Uses == rather than >=, so only the second miss clears. Later misses leave the
				// already empty list as it is until searchCount is reset by a successful merge.
				if (searchCount == 2) {
					cameras.clear();
				}
			}
		}
		return cameras;
	}

	@Override
	public LoginResponse loginCamera(Camera camera, String password) throws ResponseException, ConnectionException, InvalidNetworkException {
		Log.e("ModaLog", "Debuglog: loginCamera login_count=" + login_count);
		// Static counter shared by all instances. It is only used in log output.
		login_count++;
		String filePath = FileUtil.createCacheFile("loginCamera.xml", application);
		if (camera != null) {
			ApiConstant.initLinkType(camera.getIp(), camera.getPort(), camera.getRtspPort());
		}
		String url = ApiConstant.LOGIN_CAMERA;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, false, null);
		httpClient.addParam("password", password);
		String sessionKey = httpClient.postForLogin(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		LoginCameraParser parser = new LoginCameraParser();
		LoginResponse response = parser.parse(filePath);
		response.setSession(sessionKey);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public LoginResponse loginCamera(Camera camera, String password, boolean isH264) throws ResponseException, ConnectionException, InvalidNetworkException {
		Log.e("ModaLog", "Debuglog: loginCamera login_count=" + login_count + " isH264=" + isH264);
		login_count++;
		String filePath = FileUtil.createCacheFile("loginCamera.xml", application);
		if (camera != null) {
			ApiConstant.initLinkType(camera.getIp(), camera.getPort(), camera.getRtspPort());
		}
		String url;
		// URL choice: H.264 in CLOUD mode uses the cloud H.264 URL. H.264 on a system older than
		// ICS uses that same cloud URL. Other H.264 requests use LOGIN_CAMERA_H264, and non-H.264
		// requests use LOGIN_CAMERA.
		if (isH264) {
			if (application.getCurrentMode().equals("CLOUD")) {
				url = ApiConstant.LOGIN_CAMERA_H264_CLOUD;
			} else if (!isICSorHigher) {
				url = ApiConstant.LOGIN_CAMERA_H264_CLOUD;
			} else {
				url = ApiConstant.LOGIN_CAMERA_H264;
			}
		} else {
			url = ApiConstant.LOGIN_CAMERA;
		}
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, false, null);
		httpClient.addParam("password", password);
		String sessionKey = httpClient.postForLogin(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		LoginCameraParser parser = new LoginCameraParser();
		LoginResponse response = parser.parse(filePath);
		response.setSession(sessionKey);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public Bitmap getCameraIcon(String ip) throws ResponseException, ConnectionException, InvalidNetworkException {
		String url = ApiConstant.GET_CAMERA_ICON2.replace("###", ip);
		byte[] bitmapByte = ImageUtil.getByteByUrl(url, application);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
		return bitmap;
	}

	/**
	 * TCP connection for getCameraAudio, kept open between calls. Resetting closes it and sets it
	 * to null, so the next call reconnects and also resets oldSN.
	 */
	private Socket getAudioChannel;
	private OutputStream getAudioWriter;
	private InputStream getAudioReader;

	@Override
	public void resetTcpAudioStreamSocket() {
		try {
			if (getAudioChannel != null) {
				getAudioChannel.close();
			}
			getAudioChannel = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * TCP connection for postMobileAudio, kept open and reset on error in the same way as the
	 * audio fetch socket.
	 */
	private Socket postAudioChannel;
	private OutputStream postAudioWriter;
	private InputStream postAudioReader;

	@Override
	public void resetTcpAudioPostSocket() {
		try {
			if (postAudioChannel != null) {
				postAudioChannel.close();
			}
			postAudioChannel = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keep-alive connection used by getCameraIcon2. HTTPCOUNT and the static callHttpCount count
	 * finished findCameraId and findCameraId2 probes in batches of 30.
	 */
	private Socket sendChannel;
	private OutputStream writer;
	private InputStream reader;
	private static final int HTTPCOUNT = 30;
	private static int callHttpCount = 0;

	@Override
	public void resetTcpStreamSocket() {
		try {
			if (sendChannel != null) {
				sendChannel.close();
			}
			sendChannel = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Four independent connection slots for the 4-in-1 view. Slot i is identified by ip4in1[i] and
	 * port4in1[i]. Resetting a slot closes only its socket, so the address pairing stays and the
	 * next call to the same address reopens the same slot.
	 */
	private Socket sendChannel4in1[] = new Socket[4];
	private OutputStream writer4in1[] = new OutputStream[4];
	private InputStream reader4in1[] = new InputStream[4];
	private String ip4in1[] = new String[4];
	private String port4in1[] = new String[4];

	@Override
	public void resetTcpStream4in1Socket() {
		// Walks all four slots. Slot addresses are kept, so later calls reuse the same indices.
		for (int i = 0; i < 4; i++) {
			resetTcpStream4in1Socket(i);
		}
	}

	@Override
	public void resetTcpStream4in1Socket(int i) {
		try {
			if (sendChannel4in1[i] != null) {
				sendChannel4in1[i].close();
			}
			sendChannel4in1[i] = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Bitmap getCameraIcon1(String ip, String port) throws ResponseException, ConnectionException, InvalidNetworkException {
		int size = 0;
		String httpData = "GET " + ApiConstant.GET_CAMERA_ICON_URI2 + " HTTP/1.1\r\n" + "Host: " + ip + "\r\n\r\n";

		long t0 = System.currentTimeMillis();
		Socket sendChannel = null;
		try {
			sendChannel = new Socket(ip, Integer.parseInt(port));
			OutputStream writer = sendChannel.getOutputStream();
			InputStream reader = sendChannel.getInputStream();

			int ret;

			writer.write(httpData.getBytes());
			writer.flush();

			Log.i("ModaLog", "write time: " + Long.toString(System.currentTimeMillis() - t0));
			ret = reader.read(readBuffer);
			Log.i("ModaLog", "read 1 time: " + Long.toString(System.currentTimeMillis() - t0));
			if (ret <= 0) {
				Log.i("ModaLog", "ret: " + ret);
				sendChannel.close();
				return null;
			}

			// The whole 200000-byte buffer is turned into text only to locate "\r\n\r\n" and the
			// Content-Length header. Binary body bytes in it do not affect those indexOf calls as
			// long as the header comes first.
			String strArray = new String(readBuffer);
			int pos = strArray.indexOf("\r\n\r\n");

			String strCS = "Content-Length: ";
			int cs = strArray.indexOf(strCS) + strCS.length();
			int cs2 = strArray.indexOf("\r\n", cs);
			int imgSize = Integer.parseInt(strArray.substring(cs, cs2));
			if (imgSize < 1000) {
				Log.i("ModaLog", "imgSize: " + imgSize);
				sendChannel.close();
				return null;
			}
			size = 0;
			// Copies everything after the header up to the end of readBuffer, then corrects size
			// to the bytes actually read. For example, if ret is 1500 and the header ends at pos
			// 96, the body starts at 100 and size becomes 1400. With a Content-Length of 5000, the
			// loop below reads until size reaches at least 5000.
			System.arraycopy(readBuffer, pos + 4, bitmapByte, size, readBuffer.length - pos - 4);
			size = ret - pos - 4;

			while (size < imgSize) {
				ret = reader.read(readBuffer);
				Log.i("ModaLog", "read 2 time: " + Long.toString(System.currentTimeMillis() - t0));
				if (ret <= 0) {
					Log.i("ModaLog", "ret in loop: " + ret + ", curSize: " + size + ", imgSize: " + imgSize);
					return null;
				}
				System.arraycopy(readBuffer, 0, bitmapByte, size, ret);
				size += ret;
			}

			sendChannel.close();
			Log.i("ModaLog", "read & copy time: " + Long.toString(System.currentTimeMillis() - t0));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing a socket that is already closed has no effect, so this runs safely after the
			// explicit closes above.
			if (sendChannel != null) {
				try {
					sendChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Log.i("ModaLog", "decode: " + size);
		// Decodes however many bytes were collected. After a caught exception, that may be zero or
		// a partial image.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, size);
		Log.i("ModaLog", "decode time: " + Long.toString(System.currentTimeMillis() - t0));

		return bitmap;
	}

	@Override
	public Bitmap getCameraIcon2(String ip, String port) throws ResponseException, ConnectionException, InvalidNetworkException {
		String TAG2 = "ModaLog_getCameraIcon2";
		String httpData = "GET " + ApiConstant.GET_CAMERA_ICON_URI2 + " HTTP/1.1\r\n" + "Host: " + ip + "\r\n\r\n";
		Bitmap result = null;

		long t0 = System.currentTimeMillis();
		int size;
		try {
			if (sendChannel == null) {
				sendChannel = new Socket(ip, Integer.parseInt(port));
				writer = sendChannel.getOutputStream();
				reader = sendChannel.getInputStream();
			}

			int ret;

			writer.write(httpData.getBytes());
			writer.flush();

			ret = reader.read(readBuffer);

			if (ret <= 0) {
				Log.e(TAG2, "ret: " + ret);
				resetTcpStreamSocket();
				return null;
			}

			String strArray = new String(readBuffer);
			int pos = strArray.indexOf("\r\n\r\n");
			// Each missing marker resets the socket, because leftover bytes of a half-read reply
			// would corrupt the next keep-alive response.
			if (pos == -1) {
				Log.e(TAG2, "pos: " + pos);
				resetTcpStreamSocket();
				return null;
			}

			String strCS = "Content-Length: ";
			int cs = strArray.indexOf(strCS);
			if (cs == -1) {
				Log.e(TAG2, "cs: " + cs);
				resetTcpStreamSocket();
				return null;
			}

			cs += strCS.length();
			int cs2 = strArray.indexOf("\r\n", cs);
			if (cs2 == -1) {
				Log.e(TAG2, "cs2: " + cs2);
				resetTcpStreamSocket();
				return null;
			}

			String strL = strArray.substring(cs, cs2);
			int imgSize = Integer.parseInt(strL);
			if (imgSize < 1000) {
				Log.e(TAG2, "imgSize: " + imgSize);
				resetTcpStreamSocket();
				return null;
			}

			size = 0;
			System.arraycopy(readBuffer, pos + 4, bitmapByte, size, readBuffer.length - pos - 4);
			size = ret - pos - 4;

			while (size < imgSize) {
				ret = reader.read(readBuffer);
				if (ret <= 0) {
					Log.e(TAG2, "ret in loop: " + ret + ", curSize: " + size + ", imgSize: " + imgSize);
					resetTcpStreamSocket();
					return null;
				}
				System.arraycopy(readBuffer, 0, bitmapByte, size, ret);
				size += ret;
			}

		} catch (UnknownHostException e) {
			Log.e(TAG2, "UnknownHostException, e: " + e);
			resetTcpStreamSocket();
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			Log.e(TAG2, "IOException, e: " + e);
			resetTcpStreamSocket();
			e.printStackTrace();
			return null;
		}

		try {
			// Decoding large frames can exhaust the heap. The error is caught, a collection is
			// requested, and null is returned rather than letting the error propagate.
			result = BitmapFactory.decodeByteArray(bitmapByte, 0, size);
		} catch (OutOfMemoryError e) {
			System.gc();
			result = null;
			Log.e("ModaLog_Video","Debuglog: getCameraIcon2 ## OutOfMemoryError bitmap = null ");
		}

		return result;
	}

	@Override
	public Bitmap getCameraIcon4in1(String ip, String port) throws ResponseException, ConnectionException, InvalidNetworkException {
		String TAG2 = "ModaLog_getCameraIcon4in1";
		long t0;
		Bitmap result = null;

		if (ip == null) {
			return null;
		}

		boolean bFound = false;
		int idx = 0;

		Log.i(TAG2, "ip4in1: " + ip4in1[0] + ", " + ip4in1[1] + ", " + ip4in1[2] + ", " + ip4in1[3]);
		Log.i(TAG2, "port4in1: " + port4in1[0] + ", " + port4in1[1] + ", " + port4in1[2] + ", " + port4in1[3]);
		for (int i = 0; i < 4; i++) {
			if (ip4in1[i] != null && ip4in1[i].equals(ip) && port4in1[i].equals(port)) {
				idx = i;
				ip4in1[i] = ip;
				port4in1[i] = port;
				bFound = true;
				break;
			}
		}
		if (!bFound) {
			for (int i = 0; i < 4; i++) {
				if (ip4in1[i] == null) {
					idx = i;
					ip4in1[i] = ip;
					port4in1[i] = port;
					break;
				}
			}
		}

		String httpData = "GET " + ApiConstant.GET_CAMERA_ICON_URI2 + " HTTP/1.1\r\n" + "Host: " + ip + "\r\n\r\n";
		Log.i(TAG2, "idx: " + idx + ", ip: " + ip + ", port: " + port);

		t0 = System.currentTimeMillis();
		int size = 0;
		try {
			// A slot connects lazily on first use and again after any reset of that slot.
			if (sendChannel4in1[idx] == null) {
				sendChannel4in1[idx] = new Socket(ip, Integer.parseInt(port));
				writer4in1[idx] = sendChannel4in1[idx].getOutputStream();
				reader4in1[idx] = sendChannel4in1[idx].getInputStream();
			}

			int ret;
			writer4in1[idx].write(httpData.getBytes());
			writer4in1[idx].flush();

			ret = reader4in1[idx].read(readBuffer);
			if (ret <= 0) {
				Log.i(TAG2, "ret: " + ret);
				resetTcpStream4in1Socket(idx);
				return null;
			}

			String strArray = new String(readBuffer);
			int pos = strArray.indexOf("\r\n\r\n");
			if (pos == -1) {
				Log.e(TAG2, "4in1 pos: " + pos);
				resetTcpStream4in1Socket(idx);
				return null;
			}

			String strCS = "Content-Length: ";
			int cs = strArray.indexOf(strCS);
			if (cs == -1) {
				Log.e(TAG2, "4in1 cs: " + cs);
				resetTcpStream4in1Socket(idx);
				return null;
			}

			cs += strCS.length();
			int cs2 = strArray.indexOf("\r\n", cs);
			if (pos == -1) {
				Log.e(TAG2, "4in1 cs2: " + cs2);
				resetTcpStream4in1Socket(idx);
				return null;
			}

			String strL = strArray.substring(cs, cs2);
			int imgSize = Integer.parseInt(strL);
			if (imgSize < 1000) {
				Log.e(TAG2, "4in1 imgSize: " + imgSize);
				resetTcpStream4in1Socket(idx);
				return null;
			}

			size = 0;
			System.arraycopy(readBuffer, pos + 4, bitmapByte, size, readBuffer.length - pos - 4);
			size = ret - pos - 4;

			while (size < imgSize) {
				ret = reader4in1[idx].read(readBuffer);
				if (ret <= 0) {
					Log.e(TAG2, "ret in loop: " + ret + ", curSize: " + size + ", imgSize: " + imgSize);
					resetTcpStream4in1Socket(idx);
					return null;
				}
				System.arraycopy(readBuffer, 0, bitmapByte, size, ret);
				size += ret;
			}
		} catch (UnknownHostException e) {
			Log.e(TAG2, "UnknownHostException(" + idx + "), e: " + e);
			resetTcpStream4in1Socket(idx);
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			Log.e(TAG2, "IOException(" + idx + "), e: " + e);
			resetTcpStream4in1Socket(idx);
			e.printStackTrace();
			return null;
		}

		try {
			result = BitmapFactory.decodeByteArray(bitmapByte, 0, size);
		} catch (OutOfMemoryError e) {
			System.gc();
			result = null;
			Log.e("ModaLog_Video","Debuglog: getCameraIcon4in1 ## OutOfMemoryError bitmap = null ");
		}

		return result;
	}

	/**
	 * Last audio sequence number seen. It is set to -1 whenever the audio socket is reopened, so
	 * the first poll on a new connection counts as new data.
	 */
	private int oldSN = -1;
	/**
	 * Size of the audio buffers. ulawArray receives both the sequence-number body and the audio
	 * body, and it is the array returned to callers.
	 */
	static int AUDIO_SIZE = 65536;
	byte[] audioReadBuffer = new byte[AUDIO_SIZE];
	byte[] ulawArray = new byte[AUDIO_SIZE];
	byte[] pcm16Array = new byte[AUDIO_SIZE];

	@Override
	public byte[] getCameraAudio(String ip) throws ResponseException, ConnectionException, InvalidNetworkException {
		String TAG2 = "ModaLog_getCameraAudio";
		String snRequest = "GET " + ApiConstant.GET_CAMERA_AUDIO_SN_URI + " HTTP/1.1\r\n" + "Host: " + ip + "\r\n\r\n";
		String httpData = "GET " + ApiConstant.GET_CAMERA_AUDIO_URI + " HTTP/1.1\r\n" + "Host: " + ip + "\r\n\r\n";

		long t0 = System.currentTimeMillis();
		try {
			if (getAudioChannel == null) {
				getAudioChannel = new Socket(ip, 80);
				getAudioWriter = getAudioChannel.getOutputStream();
				getAudioReader = getAudioChannel.getInputStream();
				oldSN = -1;
			}

			boolean bSNUpdated;
			int ret;
			int size;

			// poll the sequence number until the camera has new audio
			do {
				bSNUpdated = false;
				getAudioWriter.write(snRequest.getBytes());
				getAudioWriter.flush();
				ret = getAudioReader.read(audioReadBuffer);
				// A read of zero or fewer bytes leaves bSNUpdated false, so the loop sends another
				// request rather than giving up.
				if (ret > 0) {
					String strArray = new String(audioReadBuffer);
					int pos = strArray.indexOf("\r\n\r\n");
					if (pos == -1) {
						Log.e(TAG2, "bSNUpdated, pos: " + pos);
						resetTcpAudioStreamSocket();
						return null;
					}

					String strCS = "Content-Length: ";
					int cs = strArray.indexOf(strCS);
					if (cs == -1) {
						Log.e(TAG2, "bSNUpdated, cs: " + cs);
						resetTcpAudioStreamSocket();
						return null;
					}

					cs += strCS.length();
					int cs2 = strArray.indexOf("\r\n", cs);
					if (cs2 == -1) {
						Log.e(TAG2, "bSNUpdated, cs2: " + cs2);
						resetTcpAudioStreamSocket();
						return null;
					}

					int snLen = Integer.parseInt(strArray.substring(cs, cs2));
					size = 0;
					System.arraycopy(audioReadBuffer, pos + 4, ulawArray, size, audioReadBuffer.length - pos - 4);
					size = ret - pos - 4;

					while (size < snLen) {
						ret = getAudioReader.read(audioReadBuffer);
						if (ret <= 0) {
							Log.e(TAG2, "bSNUpdated, ret in loop: " + ret + ", curSize: " + size + ", snLen: " + snLen);
							resetTcpAudioStreamSocket();
							return null;
						}
						System.arraycopy(audioReadBuffer, 0, ulawArray, size, ret);
						size += ret;
					}

					byte[] content = new byte[snLen];
					System.arraycopy(ulawArray, 0, content, 0, snLen);
					String strContent = new String(content);
					// Accepts 1 to 5 characters, the digit count of 65535. For example, with oldSN
					// at -1, a body of "17" ends the loop and stores 17. The next call then keeps
					// polling until the body reads something other than "17".
					if ((strContent.length() > 0) && (strContent.length() <= Integer.toString(65535).length())) {
						int thisSN = Integer.parseInt(strContent);
						Log.i(TAG2, "bSNUpdated, strContent:" + strContent + ", thisSN:" + thisSN);

						if (oldSN != thisSN) {
							bSNUpdated = true;
							oldSN = thisSN;
						}
					} else {
						Log.e(TAG2, "bSNUpdated, strContent.length() error, strContent: " + strContent);
					}
				}
			} while (bSNUpdated == false);

			getAudioWriter.write(httpData.getBytes());
			getAudioWriter.flush();

			ret = getAudioReader.read(audioReadBuffer);
			if (ret <= 0) {
				Log.e(TAG2, "ret: " + ret);
				resetTcpAudioStreamSocket();
				return null;
			}

			String strArray = new String(audioReadBuffer);
			int pos = strArray.indexOf("\r\n\r\n");
			if (pos == -1) {
				Log.e(TAG2, "pos: " + pos);
				resetTcpAudioStreamSocket();
				return null;
			}

			String strCS = "Content-Length: ";
			int cs = strArray.indexOf(strCS);
			if (cs == -1) {
				Log.e(TAG2, "cs: " + cs);
				resetTcpAudioStreamSocket();
				return null;
			}

			cs += strCS.length();
			int cs2 = strArray.indexOf("\r\n", cs);
			if (cs2 == -1) {
				Log.e(TAG2, "cs2: " + cs2);
				resetTcpAudioStreamSocket();
				return null;
			}

			int ulawSize = Integer.parseInt(strArray.substring(cs, cs2));
			// Audio bodies declaring fewer than 1000 bytes are rejected and the socket is reset.
			if (ulawSize < 1000) {
				Log.e(TAG2, "ulawSize: " + ulawSize);
				resetTcpAudioStreamSocket();
				return null;
			}

			Log.i(TAG2, "ulawSize: " + ulawSize);
			size = 0;
			System.arraycopy(audioReadBuffer, pos + 4, ulawArray, size, audioReadBuffer.length - pos - 4);
			size = ret - pos - 4;

			while (size < ulawSize) {
				ret = getAudioReader.read(audioReadBuffer);
				if (ret <= 0) {
					Log.e(TAG2, "ret in loop: " + ret + ", curSize: " + size + ", ulawSize: " + ulawSize);
					resetTcpAudioStreamSocket();
					return null;
				}
				// Stops before a chunk would overflow the 65536-byte array. The collected size is
				// then shorter than ulawSize.
				if (size + ret > AUDIO_SIZE) {
					break;
				}
				System.arraycopy(audioReadBuffer, 0, ulawArray, size, ret);
				size += ret;
			}
		} catch (UnknownHostException e) {
			Log.e(TAG2, "UnknownHostException, e: " + e);
			resetTcpAudioStreamSocket();
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			Log.e(TAG2, "IOException, e: " + e);
			resetTcpAudioStreamSocket();
			e.printStackTrace();
			return null;
		}

		// Returns the shared ulawArray itself, which is always 65536 bytes long. The valid audio
		// length is not returned, and the next call overwrites the contents.
		return ulawArray;

	}

	/*
	 * WAVE(RIFF)のヘッダ 先頭 Offset Len Sample Content 0x00 4 "RIFF" 0x04 4 ファイル長 - 8 0x08 4 "WAVE" 0x0C 4 "fmt " 0x10 4 fmt領域の長さ 16 0x14 2 ● リニアPCM=0x0001 ● ITU
	 * G.711 μ-law=0x0007 ● ITU G.711 A-law=0x0006 0x16 2 チャネル数 (モノラル=1，ステレオ=2) 0x18 4 サンプリング周波数 (Hz) 0x1C 4 データ速度 (サンプリング周数 * バイト数） 0x20 2
	 * データ1ブロックのバイト数 (量子化ビット数 * チャネル数 / 8） 0x22 2 量子化ビット数 (8 or 16) 0x24 4 "data" 0x28 4 波形データの長さ ここまで44バイト
	 */
	byte[] wavhead = {
			// 1
			0x52, // R
			0x49, // I
			0x46, // F
			0x46, // F
			// 2
			0x00, // ファイル長 - 8
			0x00, 0x00, 0x00,
			// 3
			0x57, // W
			0x41, // A
			0x56, // V
			0x45, // E
			// 4
			0x66, // f
			0x6D, // m
			0x74, // t
			0x20, // [space]
			// 5
			0x10, 0x00, 0x00, 0x00, // fmtチャンクのバイト数
			// 6
			0x01, 0x00, // フォーマットID
			0x01, 0x00, // チャネル数(モノラル=1，ステレオ=2)
			(byte) 0xE0, // サンプリング周波数(Hz) 12000
			0x2E,
			// 7
			0x00,
			0x00,
			(byte) 0xC0, // データ速度 12ksample*2
			0x5D,
			0x00,
			0x00,
			// 8
			0x02, 0x00, // (ブロックサイズ) リニアPCM=1*チャネル数 ITU=2*チャネル数
			0x10, 0x00, // (サンプルあたりのビット数)リニアPCM:8/16, ITU L711= 8
			// 9
			0x64, // d
			0x61, // a
			0x74, // t
			0x61, // a
			// 10
			0x00, // waveデータのサイズ
			0x00, 0x00, 0x00 };

	/**
	 * Static one-shot switch: when true, the next postMobileAudio also writes its WAV to external
	 * storage and clears the flag.
	 */
	static boolean bSaveAudio = false;

	@Override
	public BaseResponse postMobileAudio(byte[] buf) throws ResponseException, ConnectionException, InvalidNetworkException {
		String TAG2 = "ModaLog_" + "postMobileAudio";
		String httpData = "POST " + ApiConstant.POST_MOBILE_AUDIO + " HTTP/1.1\r\n" + "Host: " + ApiConstant.SP_IP + "\r\n" + "Cookie: Session=" + application.getSessionKey() + "\r\n"
				+ "Content-Length: " + (buf.length + 44) + "\r\n" + "\r\n";
		// Patches the shared wavhead in little-endian order, since the shift for i = 0 is 0. For
		// example, 1000 sample bytes put 1036 (0x040C) into bytes 4-7 as 0C 04 00 00, and 1000
		// (0x03E8) into bytes 40-43 as E8 03 00 00.
		for (int i = 0; i < 4; i++) {
			wavhead[i + 4] = (byte) ((buf.length + 36) >> (24 - (3 - i) * 8));
			wavhead[i + 40] = (byte) ((buf.length) >> (24 - (3 - i) * 8));
		}

		byte[] wavbuf;
		// httpData.length() stands in for its byte count. That holds while the header text,
		// including the session key, contains only single-byte characters.
		wavbuf = new byte[httpData.length() + 44 + buf.length];
		System.arraycopy(httpData.getBytes(), 0, wavbuf, 0, httpData.length());
		System.arraycopy(wavhead, 0, wavbuf, httpData.length(), wavhead.length);
		System.arraycopy(buf, 0, wavbuf, httpData.length() + wavhead.length, buf.length);
		if (bSaveAudio) {
			bSaveAudio = false;
			byte[] wavfilebuf = new byte[buf.length + 44];
			System.arraycopy(wavhead, 0, wavfilebuf, 0, wavhead.length);
			System.arraycopy(buf, 0, wavfilebuf, wavhead.length, buf.length);

			File photo = new File(Environment.getExternalStorageDirectory(), "mobile_audio.wav");
			if (photo.exists()) {
				photo.delete();
			}
			try {
				FileOutputStream fos = new FileOutputStream(photo.getPath());
				fos.write(wavfilebuf);
				fos.close();
			} catch (java.io.IOException e) {
				Log.e("PictureDemo", "Exception in photoCallback", e);
			}
		}

		BaseResponse response = new BaseResponse();
		long t0 = System.currentTimeMillis();
		try {
			if (postAudioChannel == null) {
				// SP_IP and HTTP_PORT are whatever loginCamera last set through
				// ApiConstant.initLinkType.
				postAudioChannel = new Socket(ApiConstant.SP_IP, Integer.parseInt(ApiConstant.HTTP_PORT));
				postAudioWriter = postAudioChannel.getOutputStream();
				postAudioReader = postAudioChannel.getInputStream();
			}

			postAudioWriter.write(wavbuf);
			postAudioWriter.flush();

			// Reads once into the shared readBuffer. A reply split across reads is only checked on
			// its first part.
			postAudioReader.read(readBuffer);
			String str = new String(readBuffer);
			if (str.indexOf("<Audio>OK</Audio>") > -1) {
				response.setResultStatus("OK");
			} else {
				response.setResultStatus("FAIL");
			}
			Log.i(TAG2, "postMobileAudio, time: " + Long.toString(System.currentTimeMillis() - t0));

		} catch (UnknownHostException e) {
			Log.e(TAG2, "UnknownHostException, e: " + e);
			resetTcpAudioPostSocket();
			e.printStackTrace();
			response = null;
		} catch (IOException e) {
			Log.e(TAG2, "IOException, e: " + e);
			resetTcpAudioPostSocket();
			e.printStackTrace();
			response = null;
		}

		return response;
	}

	@Override
	public String saveMobileAudio(byte[] buf, String filename) {
		String filePath = null;
		byte[] wavfilebuf;
		for (int i = 0; i < 4; i++) {
			wavhead[i + 4] = (byte) ((buf.length + 36) >> (24 - (3 - i) * 8));
			wavhead[i + 40] = (byte) ((buf.length) >> (24 - (3 - i) * 8));
		}
		wavfilebuf = new byte[buf.length + 44];
		System.arraycopy(wavhead, 0, wavfilebuf, 0, wavhead.length);
		System.arraycopy(buf, 0, wavfilebuf, wavhead.length, buf.length);

		File photo = new File(Environment.getExternalStorageDirectory(), filename);
		if (photo.exists()) {
			photo.delete();
		}
		filePath = photo.getPath();
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			fos.write(wavfilebuf);
			fos.close();
		} catch (java.io.IOException e) {
			Log.e("PictureDemo", "Exception in photoCallback", e);
			filePath = null;
		}

		return filePath;
	}

	@Override
	public CameraStatus getCameraStatus() throws ResponseException, ConnectionException, InvalidNetworkException {
		// Callers without a page get the SETUP variant.
		return getCameraStatus(Constants.PAGE.SETUP);
	}

	@Override
	public CameraStatus getCameraStatus(Constants.PAGE pageInfo) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath;
		String url;
		if (pageInfo == Constants.PAGE.VIEW) {
			filePath = FileUtil.createCacheFile("getCameraStatus_All.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS_ALL;
		} else if (pageInfo == Constants.PAGE.SETUP) {
			filePath = FileUtil.createCacheFile("getCameraStatus_Setup.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS_SETUP;
		} else {
			filePath = FileUtil.createCacheFile("getCameraStatus.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS;
		}
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, true, null);
		httpClient.get(filePath);
		GetCameraStatusParser parser = new GetCameraStatusParser();
		CameraStatus response = parser.parse(filePath);
		Log.e("ModaLog", "camera status: " + response);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public CameraStatus getCameraStatus4in1(String serviceIp, String servicePort, String sessionid, Constants.PAGE pageInfo) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath;
		String url;
		if (pageInfo == Constants.PAGE.VIEW) {
			filePath = FileUtil.createCacheFile("getCameraStatus4in1_All.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS_4IN1_ALL_URL;
		} else if (pageInfo == Constants.PAGE.SETUP) {
			filePath = FileUtil.createCacheFile("getCameraStatus4in1_Setup.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS_4IN1_SETUP_URL;
		} else {
			filePath = FileUtil.createCacheFile("getCameraStatus4in1.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS_4IN1_URL;
		}
		url = url.replace("###", serviceIp + ":" + servicePort);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, true, 3000);
		httpClient.addHeader("Cookie", "Session=" + sessionid);
		httpClient.get(filePath);
		GetCameraStatusParser parser = new GetCameraStatusParser();
		CameraStatus response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public void startStreaming(boolean isTCP) throws ResponseException, ConnectionException, InvalidNetworkException {
		int rtpPort = DataUtil.randomPort();
		String url = "rtsp://" + ApiConstant.SP_IP;
		client = new RTSPClient(new InetSocketAddress(ApiConstant.SP_IP, Integer.parseInt(ApiConstant.RTSP_PORT)), null, url, rtpPort, isTCP);
		application.setRtspClientObject(client);
		client.init(application);
	}

	@Override
	public void setOnRTPReceiverDataListener(RTSPClient.OnRTPReceiveDataListener mRTPDataReceive) {
		if (client != null) {
			client.setOnRTPReceiverDataListener(mRTPDataReceive);
		}
	}

	@Override
	public void stopStreaming() throws ResponseException, ConnectionException, InvalidNetworkException {
		if (client != null) {
			client.setReceiveRTP(false); 
			client.doTeardown();

		}
	}

	@Override
	public BaseResponse dismissCamera4in1(String serviceIp, String servicePort, String sessionid, Constants.RemoteControlAction action) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("dismissCamera4in1.xml", application);
		String url = ApiConstant.REMOTE_CONTROL_DISMISS;
		url = url.replace("###", serviceIp + ":" + servicePort);

		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, false, null);
		String strXML = "<RemoteControl><Action>" + action + "</Action></RemoteControl>";
		httpClient.addHeader("Cookie", "Session=" + sessionid);
		httpClient.postXML2(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		RemoteControlParser parser = new RemoteControlParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public RemoteControlResponse remoteControl(Constants.RemoteControlAction action, String parameter) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("remoteControl.xml", application);
		String url = ApiConstant.REMOTE_CONTROL;

		SmartphoneHttpClient httpClient;
		if (action.equals(Constants.RemoteControlAction.LOGOUT)) {
			// 10s for logout http response
			Log.i(TAG, "remoteControl LOGOUT, timeout 10000");
			httpClient = new SmartphoneHttpClient(url, application, true, false, 10 * 1000);
		} else {
			httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		}
		String strXML = "<RemoteControl><Action>" + action + "</Action>" + parameter + "</RemoteControl>";
		httpClient.postXML2(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		RemoteControlParser parser = new RemoteControlParser();
		RemoteControlResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public RemoteControlResponse remoteControl(Constants.RemoteControlAction action) throws ResponseException, ConnectionException, InvalidNetworkException {
		return remoteControl(action, "");
	}

	@Override
	public BaseResponse remoteControl4in1(String serviceIp, String servicePort, String sessionid, Constants.RemoteControlAction action) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("dismissCamera4in1.xml", application);
		String url = ApiConstant.REMOTE_CONTROL_4IN1;
		url = url.replace("###", serviceIp + ":" + servicePort);

		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, false, null);
		String strXML = "<RemoteControl><Action>" + action + "</Action></RemoteControl>";
		httpClient.addHeader("Cookie", "Session=" + sessionid);
		httpClient.postXML2(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		RemoteControlParser parser = new RemoteControlParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public CameraFileInfo totalFileNumber() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("totalFileNumber.xml", application);
		String url = ApiConstant.TOTAL_FILE_NUMBER;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, true, null);
		httpClient.get(filePath);
		TotalFileNumberParser parser = new TotalFileNumberParser();
		CameraFileInfo response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public CameraFileInfo totalCarFileNumber() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("totalCarFileNumber.xml", application);
		String url = ApiConstant.TOTAL_CAR_FILE_NUMBER;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, true, null);
		httpClient.get(filePath);
		TotalFileNumberParser parser = new TotalFileNumberParser();
		CameraFileInfo response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public CameraFileInfo totalEmergencyFileNumber() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("totalEmergencyFileNumber.xml", application);
		String url = ApiConstant.TOTAL_EMERGENCY_FILE_NUMBER;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, true, null);
		httpClient.get(filePath);
		TotalFileNumberParser parser = new TotalFileNumberParser();
		CameraFileInfo response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public VideoInfo getVideoList(int start, int end) throws ResponseException, ConnectionException, InvalidNetworkException {

		String filePath = FileUtil.createCacheFile("getVideoList.xml", application);
		String url = ApiConstant.GET_VIDEO_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.addParam("start", start);
		httpClient.addParam("end", end);
		httpClient.get(filePath);
		GetVideoListParser parser = new GetVideoListParser();
		VideoInfo response = parser.parse(filePath);

		FileUtil.deleteFile(filePath);

		return response;

	}

	@Override
	public VideoInfo getCarEmergencyVideoList(int start, int end) throws ResponseException, ConnectionException, InvalidNetworkException {

		String filePath = FileUtil.createCacheFile("getCarEmergencyVideoList.xml", application);
		String url = ApiConstant.GET_CAR_EMERGENCY_VIDEO_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.addParam("start", start);
		httpClient.addParam("end", end);
		httpClient.get(filePath);
		GetVideoListParser parser = new GetVideoListParser();
		VideoInfo response = parser.parse(filePath);

		FileUtil.deleteFile(filePath);

		return response;

	}

	@Override
	public VideoInfo getCarVideoList(int start, int end) throws ResponseException, ConnectionException, InvalidNetworkException {

		String filePath = FileUtil.createCacheFile("getCarVideoList.xml", application);
		String url = ApiConstant.GET_CAR_VIDEO_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.addParam("start", start);
		httpClient.addParam("end", end);
		httpClient.get(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		GetVideoListParser parser = new GetVideoListParser();
		VideoInfo response = parser.parse(filePath);

		FileUtil.deleteFile(filePath);

		return response;

	}

	@Override
	public PhotoInfo getPhotoList(int start, int end) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getPhotoList.xml", application);
		String url = ApiConstant.GET_PHOTO_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.addParam("start", start);
		httpClient.addParam("end", end);
		httpClient.get(filePath);
		GetPhotoListParser parser = new GetPhotoListParser();
		PhotoInfo response = parser.parse(filePath);

		FileUtil.deleteFile(filePath);

		return response;

	}

	@Override
	public VideoRList getVideoRevolutionList() throws ResponseException, ConnectionException, InvalidNetworkException {

		String filePath = FileUtil.createCacheFile("getVideoRevolutionList.xml", application);
		String url = ApiConstant.GET_VIDEOREVOLUTION_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, true, null);
		httpClient.get(filePath);

		GetVideoRevolutionListParser parser = new GetVideoRevolutionListParser();
		VideoRList response = parser.parse(filePath);

		FileUtil.deleteFile(filePath);

		return response;

	}

	@Override
	public PhotoRList getPhotoRevolutionList() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getPhotoRevolutionList.xml", application);
		String url = ApiConstant.GET_PHOTORREVOLUTIN_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, true, null);
		httpClient.get(filePath);
		GetPhotoRevolutionListParser parser = new GetPhotoRevolutionListParser();
		PhotoRList response = parser.parse(filePath);

		FileUtil.deleteFile(filePath);

		return response;

	}

	@Override
	public BaseResponse fileDelete(String uri) throws ResponseException, ConnectionException, InvalidNetworkException {
		String mediaName = uri.substring(uri.lastIndexOf("/"));
		String s = uri.replaceAll("/DCIM/", "");
		String param = s.substring(0, s.indexOf("/")) + mediaName;
		String filePath = FileUtil.createCacheFile("fileDelete.xml", application);
		String url = ApiConstant.FILE_DELETE;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.addParam("CHK0", param);
		httpClient.addParam("delete", "");
		httpClient.post(filePath);
		FileDeleteParser parser = new FileDeleteParser();
		BaseResponse response = parser.parse(filePath);

		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public BaseResponse remoteCameraSetup(Constants.SetupItem setupItem, String value1, String value2) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("remoteCameraSetup.xml", application);
		String url = ApiConstant.REMOTECAMERASETUP;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		if (setupItem.equals(Constants.SetupItem.VIDEO_RESOLUTION)) {
			httpClient.addParam("parameter", setupItem.toString());
			httpClient.addParam("resolution", value1);
		} else if (setupItem.equals(Constants.SetupItem.PHOTO_RESOLUTION)) {
			httpClient.addParam("parameter", setupItem.toString());
			httpClient.addParam("resolution", value1);
		} else if (setupItem.equals(Constants.SetupItem.WIFIID_PASSWORD)) {
			httpClient.addParam("parameter", setupItem.toString());
			httpClient.addParam("id", value1);
			httpClient.addParam("password", value2);
		} else if (setupItem.equals(Constants.SetupItem.DEFAULT_SETTING)) {
			httpClient.addParam("parameter", setupItem.toString());
		} else if (setupItem.equals(Constants.SetupItem.FORMAT_SD)) {
			httpClient.addParam("parameter", setupItem.toString());
		}

		httpClient.post(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		RemoteControlParser parser = new RemoteControlParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public void findCameraId(String webIp, long startTime) throws ResponseException, ConnectionException, InvalidNetworkException {
		boolean isHttpException = false;
		Exception mException = null;
		String filePath = FileUtil.createCacheFile("findCameraId.xml", application);
		String url = ApiConstant.FINDCAMERAID;
		url = url.replace("###", webIp);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, false, 150);
		try{
			httpClient.get(filePath);
		}catch(Exception e){
			mException = e;
			isHttpException = true;
		}finally{
			long endTime = System.currentTimeMillis();
			com.gt.common.util.Log.e(TAG, "【LOG:本次访问网址："+url+"，共用："+(endTime-startTime)+"毫秒url>>"+url+"】");
			if(!isHttpException){
			com.gt.common.util.Log.e(TAG, "url>>"+url+", xml >>>  " + FileUtil.readFile(filePath));
			FindCameraIdParser parser = new FindCameraIdParser();
			Camera response = parser.parse(filePath);
			String wifiId = null;
			if (response != null) {
				wifiId = response.getWifiID();
			}
			
			Log.i("120", "LOG搜索:"+url);
			if (wifiId != null && wifiId.trim().length() > 0) {
				String receiveContent = webIp + ":" + wifiId;
				// FindTE answers only the ID, so the reply's MAC field is left zero
				String receiveHexContent = "0043454300000002" + "000000000000" + string2hex(wifiId) + "00";
				Log.i("120", "LOG搜索成功搜索到内容：<receiveContent>url>>"+url+"】"+ receiveContent);
				refreshDataHandler.obtainMessage(1, new String[] {receiveContent, receiveHexContent}).sendToTarget();
			}else {
				Log.i("120", "LOG搜索失败：<receiveContent>url>>");
			}
		}else if(mException instanceof ConnectionException){
			ConnectionException ce = (ConnectionException)mException;
			com.gt.common.util.Log.e(TAG, "【LOG:连接异常状态的CODE是："+"<Catch ConnectionException>url>>"+url+"】"+":"+ce.getStatusCode());
		}else if(mException instanceof InvalidNetworkException){
			com.gt.common.util.Log.e(TAG, "【LOG:非法网络异常"+"<Catch InvalidNetworkException>url>>"+url+"】");
		}else{
			com.gt.common.util.Log.e(TAG, "【LOG:其他异常"+"url>>"+url+"】");
		}
			// Every probe counts, successful or not. The class-level lock guards the static
			// counter shared by all instances. The 30th probe since the last reset sends
			// CAMERALISTBROADCAST and starts a new batch.
			synchronized (CameraServiceImpl.class) {
			callHttpCount++;
			Log.i("120", "callHttpCount:"+callHttpCount);
			if (callHttpCount == HTTPCOUNT) {
				callHttpCount = 0;
				Intent intent1 = new Intent("CAMERALISTBROADCAST");
				application.sendBroadcast(intent1);
			}
			}
		}
	}

	@Override
	public void findCameraId2(String webIp, long startTime) throws ResponseException, ConnectionException, InvalidNetworkException {
		boolean isHttpException = false;
		Exception mException = null;
		Camera response = null;
		String wifiMac = null;
		String wifiId = null;
		try{
			response = getCameraMacAndId(webIp, "80");
		}catch(Exception e){
			mException = e;
			isHttpException = true;
		}finally{
			long endTime = System.currentTimeMillis();
			com.gt.common.util.Log.e(TAG, "【LOG:本次访问网址："+webIp+"，共用："+(endTime-startTime)+"毫秒webIp>>"+webIp+"】");
			if(!isHttpException){
			com.gt.common.util.Log.e(TAG, "webIp>>"+webIp+", response>>"+response);
			FindCameraIdParser  parser = new FindCameraIdParser();
			if (null != response) {
				wifiMac = response.getMac();
				wifiId = response.getName();
			}
			if (wifiMac != null && wifiId != null && wifiId.trim().length() > 0) {
				String receiveContent = webIp + ":" + wifiId;
				String receiveHexContent = "0043454300000002"+wifiMac + string2hex(wifiId) + "00";
				Log.i("120", "LOG搜索成功搜索到内容：<receiveContent>webIp>>"+webIp+"】"+ receiveContent);
				refreshDataHandler.obtainMessage(1, new String[] {receiveContent, receiveHexContent}).sendToTarget();
			}
		}else if(mException instanceof ConnectionException){
			ConnectionException ce = (ConnectionException)mException;
			com.gt.common.util.Log.e(TAG, "【LOG:连接异常状态的CODE是："+"<Catch ConnectionException>webIp>>"+webIp+"】"+":"+ce.getStatusCode());
		}else if(mException instanceof InvalidNetworkException){
			com.gt.common.util.Log.e(TAG, "【LOG:非法网络异常"+"<Catch InvalidNetworkException>webIp>>"+webIp+"】");
		}else{
			com.gt.common.util.Log.e(TAG, "【LOG:其他异常"+"webIp>>"+webIp+"】");
		}
			synchronized (CameraServiceImpl.class) {
			callHttpCount++;
			Log.i("120", "callHttpCount:"+callHttpCount);
			if (callHttpCount == HTTPCOUNT) {
				callHttpCount = 0;
				Intent intent1 = new Intent("CAMERALISTBROADCAST");
				application.sendBroadcast(intent1);
			}
			}
		}
	}

	@Override
	public String getWifiID(String url) throws ResponseException, ConnectionException, InvalidNetworkException {
		String wifiId = null;
		String wifId = null;
		boolean isHttpException = false;
		String filePath = FileUtil.createCacheFile("getWifiID.xml", application);
		String cameraIP = ApiConstant.FINDCAMERAID;
		cameraIP = cameraIP.replace("###", url);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(cameraIP, application, false, false, 5000);
		try{
			httpClient.get(filePath);
		}catch(Exception e){
			isHttpException = true;
		}finally{
				if (!isHttpException) {
					FindCameraIdParser parser = new FindCameraIdParser();
					Camera response = parser.parse(filePath);
					if (response != null) {
						wifiId = response.getWifiID();
					}
					Log.i("ModaLog", "getWifiID, wifiId: " + wifiId);

					receiveContent = url + ":" + wifiId;
					String[] temp = receiveContent.split(":");
					if (temp != null && temp.length >= 2) {
						String token = temp[1].trim();
						String wifiID = token;
						wifId = wifiID;
					}
				}
			}
		return wifId;
	}

	@Override
	public Camera getCameraMacAndId(String ip, String port) throws ResponseException, ConnectionException, InvalidNetworkException {
		String httpData = "GET " + ApiConstant.GET_CAMERA_MAC_ID_URI + " HTTP/1.1\r\n" + "Host: " + ip + "\r\n\r\n";
		Camera camera = null;
		int size = 0;
		byte[] cameraByte = new byte[2000];
		byte[] macReadBuffer = new byte[2000];

		long t0 = System.currentTimeMillis();
		try {
			Socket sendChannel = new Socket(ip, Integer.parseInt(port));
			OutputStream writer = sendChannel.getOutputStream();
			InputStream reader = sendChannel.getInputStream();

			int ret = 0;

			writer.write(httpData.getBytes());
			writer.flush();

			Log.i("ModaLog", "getCameraMacAndId, write time: " + Long.toString(System.currentTimeMillis() - t0));
			// wait up to 60 seconds for the reply
			int cnt = 0;
			do {
				cnt++;
				Log.i("ModaLog", "getCameraMacAndId, read "+cnt+", available:" + reader.available());
				if (reader.available() > 0) {
					ret = reader.read(macReadBuffer);
					break;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} while (cnt < 60);

			Log.i("ModaLog", "getCameraMacAndId, read 1 time: " + Long.toString(System.currentTimeMillis() - t0));
			// ret stays 0 if no data arrived within the polling window, and that case returns
			// null.
			if (ret > 0) {
				String strArray = new String(macReadBuffer);
				int pos = strArray.indexOf("\r\n\r\n");

				String strCS = "Content-Length: ";
				int cs = strArray.indexOf(strCS) + strCS.length();
				int cs2 = strArray.indexOf("\r\n", cs);
				int imgSize = Integer.parseInt(strArray.substring(cs, cs2));
				size = 0;
				System.arraycopy(macReadBuffer, pos + 4, cameraByte, size, macReadBuffer.length - pos - 4);
				size = ret - pos - 4;

				while (size < imgSize) {
					ret = reader.read(macReadBuffer);
					Log.i("ModaLog", "getCameraMacAndId, read 2 time: " + Long.toString(System.currentTimeMillis() - t0));
					if (ret <= 0) {
						Log.i("ModaLog", "getCameraMacAndId, ret in loop: " + ret + ", curSize: " + size + ", imgSize: " + imgSize);
						sendChannel.close();
						return null;
					}
					System.arraycopy(macReadBuffer, 0, cameraByte, size, ret);
					size += ret;
				}
			} else {
				Log.i("ModaLog", "getCameraMacAndId, ret: " + ret);
				sendChannel.close();
				return null;
			}

			sendChannel.close();
			Log.i("ModaLog", "getCameraMacAndId, read & copy time: " + Long.toString(System.currentTimeMillis() - t0));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// size stays below 16 whenever reading failed before any body arrived. A caught exception
		// after a partial body still falls through to this check.
		if (size < 16) {
			Log.e("ModaLog", "getCameraMacAndId, cameraByte(" + size + "): " + cameraByte);
		} else {
			Log.i("ModaLog", "getCameraMacAndId, cameraByte(" + size + "): " + cameraByte);
			camera = new Camera();
			String macId = new String(cameraByte);
			camera.setMac(macId.substring(0, 12));
			camera.setName(macId.substring(12, size));
			camera.setIp(ip);
		}
		return camera;
	}

	@Override
	public APModeInfo2 getAPModeSetting2() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getAPModeSetting2.xml", application);
		String url;
		url = ApiConstant.GET_CLOUD_MODE_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.get3(filePath);
		GetAPModeInfoParser2 parser = new GetAPModeInfoParser2();
		APModeInfo2 response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public BaseResponse setAPModeSetting2(String strXML) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("setAPModeSetting2.xml", application);
		String url = ApiConstant.SET_AP_MODE_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.postXML(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		RemoteControlParser parser = new RemoteControlParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public ChannelListInfo getUstreamChannel(String access_token, String mac_key) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getUstreamChannel.xml", application);
		String urlstr = ApiConstant.USTREAM_GET_CHANNEL;

		String uri = "";
		String host = "";

		try {
			URL url = new URL(urlstr);
			// A malformed URL leaves path and host empty, and the request is still signed over
			// those empty values.
			uri = url.getPath();
			host = url.getHost();
		} catch (MalformedURLException e) {

		}

		Random rand = new Random();
		String nonce = "1234:" + Long.toHexString(rand.nextLong());
		String preSig = nonce +
				"\n" + "GET\n" + uri + "\n" + host + "\n" + "443\n" + "\n\n";
		SecretKeySpec keySpec = new SecretKeySpec(mac_key.getBytes(), "HmacSHA1");
		String result2 = "";
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(keySpec);
			// If the MAC cannot be computed, the exception is swallowed and the header carries an
			// empty mac attribute.
			result2 = Base64.encodeToString(mac.doFinal(preSig.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
		}
		String headerValue = "Mac id=\"" + access_token + "\", nonce=\"" + nonce + "\", mac=\"" + result2 + "\"";
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(urlstr, application, true, false, null);
		httpClient.addHeader("Authorization", headerValue);
		httpClient.get2(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		ChannelListInfoParser parser = new ChannelListInfoParser();
		ChannelListInfo response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public JSONObject newSensrAccount(String username, String email, String password) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("newSensrAccount.xml", application);
		String url = ApiConstant.NEW_SENSR_ACCOUNT;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, false, null);
		httpClient.addParam("email", email);
		httpClient.addParam("password", password);
		httpClient.addParam("tenant_id", "YOUR_TENANT_ID");
		httpClient.addParam("name", username);
		httpClient.addParam("plan", "free");
		httpClient.post2(filePath);
		Log.i(TAG, "json >>>  " + FileUtil.readFile(filePath));
		JSONObject jArray = null;
		try {
			jArray = new JSONObject(FileUtil.readFile(filePath));
		} catch (JSONException e) {
			Log.e("ModaLog", "Error parsing data " + e.toString());
		}
		Log.i(TAG, "response >>>  " + jArray);
		FileUtil.deleteFile(filePath);

		return jArray;
	}

	@Override
	public JSONObject SensrGetToken(String email, String password) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("SensrGetToken.xml", application);
		String url = ApiConstant.SENSR_GET_TOKEN;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, false, null);
		httpClient.addParam("grant_type", "password");
		httpClient.addParam("client_id", "YOUR_CLIENT_ID");
		httpClient.addParam("client_secret", "YOUR_CLIENT_SECRET");
		httpClient.addParam("scope", "user read write");
		httpClient.addParam("username", email);
		httpClient.addParam("password", password);
		httpClient.post2(filePath);
		JSONObject jArray = null;
		try {
			jArray = new JSONObject(FileUtil.readFile(filePath));
		} catch (JSONException e) {
			Log.e("ModaLog", "Error parsing data " + e.toString());
		}
		FileUtil.deleteFile(filePath);

		return jArray;
	}

	@Override
	public JSONObject SensrGetCamera(String access_token) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("SensrGetCamera.xml", application);
		String url = ApiConstant.SENSR_GET_CAMERA;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, false, null);
		httpClient.addParam("oauth_token", access_token);
		httpClient.get4(filePath);
		Log.i(TAG, "json >>>  " + FileUtil.readFile(filePath));
		JSONObject jArray = null;
		try {
			jArray = new JSONObject(FileUtil.readFile(filePath));
		} catch (JSONException e) {
			Log.e("ModaLog", "Error parsing data " + e.toString());
		}
		Log.i(TAG, "response >>>  " + jArray);
		FileUtil.deleteFile(filePath);

		return jArray;
	}

	@Override
	public JSONObject SensrUpdateCamera(String access_token, String camera_id, String accessibility, String time_zone) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("SensrUpdateCamera.xml", application);
		String url = ApiConstant.SENSR_UPDATE_CAMERA;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, false, null);
		String strOAuth = "OAuth " + access_token;
		httpClient.addHeader("Authorization", strOAuth);
		
		httpClient.addParam("id", camera_id);
		httpClient.addParam("accessibility", accessibility);
		httpClient.addParam("time_zone", time_zone);
		httpClient.post3(filePath);
		
		Log.i(TAG, "SensrUpdateCamera json >>>  " + FileUtil.readFile(filePath));
		JSONObject jArray = null;
		try {
			jArray = new JSONObject(FileUtil.readFile(filePath));
		} catch (JSONException e) {
			Log.e("ModaLog", "Error parsing data " + e.toString());
		}
		Log.i(TAG, "response >>>  " + jArray);
		FileUtil.deleteFile(filePath);

		return jArray;
	}
	@Override
	public HttpResponse checkInternetConnection() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("checkInternetConnection.xml", application);
		String url = ApiConstant.CHECK_INTERNET_CONNECTION;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, false, null);
		HttpResponse response = httpClient.get2(filePath);
		FileUtil.deleteFile(filePath);

		return response;

	}

	@Override
	public CameraGeneralSetting getCameraGeneralSetting() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getGeneralSetting.xml", application);
		String url = ApiConstant.GET_GENERAL_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.getNoTimeTag(filePath);
		GetCameraGeneralSettingParser parser = new GetCameraGeneralSettingParser();
		CameraGeneralSetting response = parser.parse(filePath);
		Log.e("ModaLog", "camera setting: " + response);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public CameraTimeSetting getCameraTimeSetting() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getTimeSetting.xml", application);
		String url = ApiConstant.GET_TIME_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.getNoTimeTag(filePath);
		GetCameraTimeSettingParser parser = new GetCameraTimeSettingParser();
		CameraTimeSetting response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public BaseResponse setCameraGeneralSetup(String strXML) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("setCameraGeneralSetup.xml", application);
		String url = ApiConstant.SET_GENERAL_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.postRawData(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		RemoteControlParser parser = new RemoteControlParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public BaseResponse getAptoStationModeStatus(String ip, String session) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getApToStationStatus.xml", application);
		String url = ApiConstant.GET_AP_TO_STATION_STATUS.replace("###", ip);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, false, null);
		httpClient.addHeader("Cookie", "Session=" + session);
		Log.i("ModaLog", "Debuglog: getAptoStationModeStatus url=" + url + " ip=" + ip);

		httpClient.get2(filePath);
		GetApToStationStatusParser parser = new GetApToStationStatusParser();
		BaseResponse response = parser.parse(filePath);
		Log.i("ModaLog", "Debuglog: getAptoStationModeStatus response=" + response);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public BaseResponse setAptoStationMode(String ip, String session, String strXML) throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("setApToStationStatus.xml", application);
		String url = ApiConstant.SET_AP_TO_STATION.replace("###", ip);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, false, false, null);
		Log.i("ModaLog", "Debuglog: callAP2Station setAptoStationMode url=" + url + " strXML=" + strXML);
		httpClient.addHeader("Cookie", "Session=" + session);
		httpClient.postRawData(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		GetApToStationStatusParser parser = new GetApToStationStatusParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public APList getQuadViewRescan() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getQuadViewReScan.xml", application);
		String url = ApiConstant.GET_QUADVIEW_RESCAN;
		Log.i("ModaLog", "Debuglog: getQuadViewRescan url=" + url);

		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.get2(filePath);
		GetScannedAPListParser parser = new GetScannedAPListParser();
		APList response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public APList getQuadViewScannedAPList() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getQuadViewScannedAPList.xml", application);
		String url = ApiConstant.GET_QUADVIEW_SCANNED_AP_LIST;
		Log.i("ModaLog", "Debuglog: getQuadViewScannedAPList url=" + url);

		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.get2(filePath);
		GetScannedAPListParser parser = new GetScannedAPListParser();
		APList response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public APList getScannedAPList() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getScannedAPList.xml", application);
		String url = ApiConstant.GET_SCANNED_AP_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.get2(filePath);
		GetScannedAPListParser parser = new GetScannedAPListParser();
		APList response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public GoCloudInfo getGoCloudInfo() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getGoCloudStatus.xml", application);
		String url = ApiConstant.GET_GOCLOUDSTATUS;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.get2(filePath);
		GetGoCloudStatusParser parser = new GetGoCloudStatusParser();
		GoCloudInfo response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public CarCamcorderGeneralSetting getCarCamcorderGeneralSetting() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getCarCamGeneralSetting.xml", application);
		String url = ApiConstant.GET_CAR_CAMCORDER_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.get2(filePath);
		GetCarCamcorderGeneralSettingParser parser = new GetCarCamcorderGeneralSettingParser();
		CarCamcorderGeneralSetting response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	@Override
	public CxxGeneralSetting getCxxGeneralSetting() throws ResponseException, ConnectionException, InvalidNetworkException {
		String filePath = FileUtil.createCacheFile("getCxxGeneralSetting.xml", application);
		String url = ApiConstant.GET_CXX_GENERAL_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, true, false, null);
		httpClient.get2(filePath);
		GetCXXGeneralSettingParser parser = new GetCXXGeneralSettingParser();
		CxxGeneralSetting response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);

		return response;
	}

	/**
	 * Size of the UDP receive buffer. Reply parsing only looks at the first 64 bytes of it.
	 */
	private static final int DATA_LEN = 4096;// 设置接收数据的大小
	/**
	 * Both buffers are shared by all snapshot methods, and readBuffer also holds the
	 * postMobileAudio reply. Each call overwrites them and none of these methods synchronize, so
	 * they must not run concurrently on one instance. An image body larger than bitmapByte cannot
	 * be held.
	 */
	byte[] bitmapByte = new byte[200000];
	byte[] readBuffer = new byte[200000]; // getBitmap read buffer
	/**
	 * Static so the count persists across instances. Only the login log lines read it.
	 */
	private static int login_count = 1;

	/**
	 * Binds to DEST_PORT, the port replies are addressed to. If binding fails the socket stays
	 * null and receiveCameraList does nothing.
	 */
	private void initDatagramSocket() {
		try {
			if (datagramSocket == null) {
				Log.i("socket", "new DatagramSocket  ");
				datagramSocket = new DatagramSocket(DEST_PORT);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends through the shared bound socket to DEST_PORT at the given address. It does nothing
	 * while the socket is closed and logs I/O errors.
	 */
	private void sendDatagramPacket(byte[] msgb, String BroadCastIp) {
		try {
			Log.i("socket", "sendDatagramPacket  ");
			DatagramPacket p = new DatagramPacket(msgb, msgb.length, InetAddress.getByName(BroadCastIp), DEST_PORT);
			if (datagramSocket != null) {
				datagramSocket.send(p);
			}

		} catch (IOException e) {
			Log.e("111", "发送广播时，捕抓到异常信息！" + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void closeDatagramSocket() {
		if (datagramSocket != null) {
			datagramSocket.close();
			datagramSocket = null;
		}
	}

	@Override
	public void resetHttpCount() {
		callHttpCount = 0;
	}

	@Override
	public void closeRTSPSocket() {
		if (client != null) {
			Log.i("ModaLog", "RTSPClient closeRTSPSocket client.isReceiveRTP()=" + client.isReceiveRTP() + " client.isConnected()=" + client.isConnected());
			if (client.isConnected()) {
				client.shutdown();
			}
		
		}
	}

	@Override
	public void reconnectRTSPSocket() {
		if (client.isReceiveRTP() && !client.isConnected()) {
			client.reconnect();
		}
	}

	@Override
	public boolean isRTSPSocketConnected() {
		return client.isConnected();
	}
}

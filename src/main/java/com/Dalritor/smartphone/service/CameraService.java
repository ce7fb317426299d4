/*
 * Declares the camera-side operations the app calls, covering login and camera lists, settings
 * reads and writes, media lists and file counts, remote control, streaming and socket control, and
 * several calls that return raw JSON. Most methods declare the same three checked exceptions,
 * ResponseException, ConnectionException and InvalidNetworkException, so callers must handle each
 * one per call. ThreadService, for example, catches all three around findCameraId2 and only prints
 * them. Results arrive as pojo types, an Android Bitmap, a byte array, a String, an Apache
 * HttpResponse or an org.json JSONObject, depending on the method.
 */
package com.Dalritor.smartphone.service;

import android.graphics.Bitmap;

import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.exception.ResponseException;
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
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public interface CameraService {

	/**
	 * Takes a listener type nested in RTSPClient; this is the only method here that registers a
	 * callback.
	 */
	public void setOnRTPReceiverDataListener(RTSPClient.OnRTPReceiveDataListener listener);
    public Camera getCameraMacAndId(String SSID, String id) throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * Neither getCameraList overload declares checked exceptions, unlike the network calls around
     * them.
     */
    public List<Camera> getCameraList();
    public List<Camera> getCameraList(boolean refreshSSID);
    /**
     * One of two loginCamera overloads; this one adds the isUSBCam flag, while the other takes
     * only the camera and the SSID.
     */
    public LoginResponse loginCamera(Camera cam, String ssid, boolean isUSBCam) throws ResponseException, ConnectionException, InvalidNetworkException;
	public void refreshCameraList(boolean refreshSSID);
	public void clearCameraList();
	/**
	 * Returns the Apache HttpResponse itself rather than a pojo, so the caller reads its status
	 * and body directly.
	 */
	public HttpResponse checkInternetConnection() throws ResponseException, ConnectionException, InvalidNetworkException;
	public BaseResponse getAptoStationModeStatus(String ssid, String password)             throws ResponseException, ConnectionException, InvalidNetworkException;
	/**
	 * Takes a Constants.SetupItem key, a camera ID and the new value as a string.
	 */
	public BaseResponse remoteCameraSetup(Constants.SetupItem recordAudio, String cameraID, String value) throws ResponseException, ConnectionException, InvalidNetworkException;
	public BaseResponse setAptoStationMode(String ssid, String oldpassword, String password) throws ResponseException, ConnectionException, InvalidNetworkException;
	public CameraGeneralSetting getCameraGeneralSetting() throws ResponseException, ConnectionException, InvalidNetworkException;
	/**
	 * Takes the whole setting as one string, where getCameraGeneralSetting returns a typed
	 * CameraGeneralSetting.
	 */
	public BaseResponse setCameraGeneralSetup(String data) throws ResponseException, ConnectionException, InvalidNetworkException;
	public APList getScannedAPList() throws ResponseException, ConnectionException, InvalidNetworkException;
	public APList getQuadViewScannedAPList() throws ResponseException, ConnectionException, InvalidNetworkException;
	public APList getQuadViewRescan() throws ResponseException, ConnectionException, InvalidNetworkException;
	
	/**
	 * Sends raw audio bytes and may throw the three checked exceptions; saveMobileAudio below
	 * takes the same bytes plus an output name, returns a String and declares none.
	 */
	public BaseResponse postMobileAudio(byte[] audio) throws ResponseException, ConnectionException, InvalidNetworkException;
	public String saveMobileAudio(byte[] audio,String outputName);
	
	/**
	 * The three getCameraIcon variants and getCameraIcon4in1 all return an Android Bitmap; the
	 * numbered variants take an extra ID string.
	 */
	public Bitmap getCameraIcon(String ip) throws ResponseException, ConnectionException, InvalidNetworkException;
	public Bitmap getCameraIcon1(String ip, String id_Str) throws ResponseException, ConnectionException, InvalidNetworkException;
	public Bitmap getCameraIcon2(String ip, String id_Str) throws ResponseException, ConnectionException, InvalidNetworkException;
	public byte[] getCameraAudio(String audio) throws ResponseException, ConnectionException, InvalidNetworkException;
	public CameraTimeSetting getCameraTimeSetting() throws ResponseException, ConnectionException, InvalidNetworkException;
	public LoginResponse loginCamera(Camera cam, String ssid) throws ResponseException, ConnectionException, InvalidNetworkException;
	/**
	 * The overload below adds a string value to the action.
	 */
	public RemoteControlResponse remoteControl(Constants.RemoteControlAction action) throws ResponseException, ConnectionException, InvalidNetworkException;
	public RemoteControlResponse remoteControl(Constants.RemoteControlAction action,String vale) throws ResponseException, ConnectionException, InvalidNetworkException;
	public CameraStatus getCameraStatus() throws ResponseException, ConnectionException, InvalidNetworkException;
	
	/**
	 * Overload of getCameraStatus that takes a Constants.PAGE argument.
	 */
	public CameraStatus getCameraStatus(Constants.PAGE page) throws ResponseException, ConnectionException, InvalidNetworkException;
	
	/**
	 * The list calls take a start and end index pair; VideoInfo is the result type for the plain,
	 * car and emergency video lists alike.
	 */
	public PhotoInfo getPhotoList(int start, int end)    throws ResponseException, ConnectionException, InvalidNetworkException;
	public VideoInfo getVideoList(int start, int end)    throws ResponseException, ConnectionException, InvalidNetworkException;
	public VideoInfo getCarVideoList(int iStart, int iEnd) throws ResponseException, ConnectionException, InvalidNetworkException;
	public VideoInfo getCarEmergencyVideoList(int iStart, int iEnd) throws ResponseException, ConnectionException, InvalidNetworkException;
	public BaseResponse fileDelete(String value)       throws ResponseException, ConnectionException, InvalidNetworkException;
	/**
	 * The 4in1 calls take the camera ID, IP and mobile values as strings on every call.
	 */
	public BaseResponse dismissCamera4in1(String CameraID, String CameraIP, String CameraMobile, Constants.RemoteControlAction action) throws ResponseException, ConnectionException, InvalidNetworkException;
	
	public CameraStatus getCameraStatus4in1(String CameraID, String CameraIP,String CameraMobile,Constants.PAGE action) throws ResponseException, ConnectionException, InvalidNetworkException;
	/**
	 * Declares no checked exceptions.
	 */
	public void resetHttpCount();
	
	public BaseResponse remoteControl4in1(String CameraID, String CameraIP, String CameraMobile,Constants.RemoteControlAction action) throws ResponseException, ConnectionException, InvalidNetworkException;
	
	/**
	 * Returns a plain String for the given camera ID.
	 */
	public String getWifiID(String CameraID)  throws ResponseException, ConnectionException, InvalidNetworkException;
	public CarCamcorderGeneralSetting getCarCamcorderGeneralSetting() throws ResponseException, ConnectionException, InvalidNetworkException;
	public CxxGeneralSetting getCxxGeneralSetting()      throws ResponseException, ConnectionException, InvalidNetworkException;
	/**
	 * The three file-count calls share CameraFileInfo as their result type.
	 */
	public CameraFileInfo totalFileNumber()             throws ResponseException, ConnectionException, InvalidNetworkException;
	public CameraFileInfo totalEmergencyFileNumber()    throws ResponseException, ConnectionException, InvalidNetworkException;
	public CameraFileInfo totalCarFileNumber()    throws ResponseException, ConnectionException, InvalidNetworkException;
	public Bitmap getCameraIcon4in1(String CameraIp, String CameraPort) throws ResponseException, ConnectionException, InvalidNetworkException ;
	public PhotoRList getPhotoRevolutionList() throws ResponseException, ConnectionException, InvalidNetworkException ;
	public VideoRList getVideoRevolutionList() throws ResponseException, ConnectionException, InvalidNetworkException ;
    public GoCloudInfo getGoCloudInfo() throws ResponseException, ConnectionException, InvalidNetworkException;
    
    public ChannelListInfo getUstreamChannel(String token, String id) throws ResponseException, ConnectionException, InvalidNetworkException ;

	/**
	 * These four calls return org.json JSONObject values, so callers read each field by key.
	 */
	public JSONObject SensrGetToken(String account, String password) throws ResponseException,ConnectionException,InvalidNetworkException;

	public JSONObject newSensrAccount(String email, String password, String name) throws ResponseException,ConnectionException,InvalidNetworkException;

	public JSONObject SensrUpdateCamera(String token, String mac, String name, String ip) throws ResponseException,ConnectionException,InvalidNetworkException;

	public JSONObject SensrGetCamera(String token) throws ResponseException,ConnectionException,InvalidNetworkException;

	/**
	 * Typed read paired with setAPModeSetting2, which takes its data as a single string.
	 */
	public APModeInfo2 getAPModeSetting2()
		throws ResponseException, ConnectionException, InvalidNetworkException ;
        
        public BaseResponse setAPModeSetting2(String data)
            throws ResponseException, ConnectionException, InvalidNetworkException ;
    
        /**
         * startStreaming and stopStreaming declare the checked exceptions; the socket reset,
         * reconnect and close methods declared next to them declare none.
         */
        public void startStreaming(boolean isUSBCam)throws ResponseException, ConnectionException, InvalidNetworkException;
		public void resetTcpStreamSocket();
        
        public void stopStreaming()throws ResponseException, ConnectionException, InvalidNetworkException;
		/**
		 * The only method in this interface that returns a boolean.
		 */
		public boolean isRTSPSocketConnected();
		public void resetTcpStream4in1Socket();
		/**
		 * Overload that takes an int selector in addition to the no-argument reset.
		 */
		public void resetTcpStream4in1Socket(int iSUB);
		public void reconnectRTSPSocket();
		public void resetTcpAudioPostSocket();
		public void resetTcpAudioStreamSocket();
        
        public void closeDatagramSocket();
        
        public void closeRTSPSocket();
        
        public void findCameraId(String webIp,long time)throws ResponseException, ConnectionException, InvalidNetworkException;
        /**
         * ThreadService calls this once per candidate address, passing the value of
         * System.currentTimeMillis taken just before the call; findCameraId has the same
         * signature.
         */
        public void findCameraId2(String webIp,long time)throws ResponseException, ConnectionException, InvalidNetworkException;
	/**
	 * Returns nothing and declares no checked exceptions.
	 */
	public void receiveCameraList();
}

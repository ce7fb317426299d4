/*
 * Acts as the process-wide store for the app's camera state. It holds the current login (session
 * key, camera, password), a parallel "parent" login, four-slot arrays for a quad view, device
 * settings, streaming buffers and tunnel handles. Nearly every member is a plain getter or setter
 * with no synchronization, so any screen or service reading a value sees whatever was set last.
 * onCreate marks a first run in the SETTING_INFO preferences and builds the orientation service
 * and thumbnail lists. logout tears down tunnels, recycles thumbnails and clears the session.
 * start/stopBackgroundService control ThreadService through its static isBreakThread flag.
 */
package com.Dalritor.smartphone;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.Dalritor.smartphone.activity.PhoneMainActivity;
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.pojo.CxxGeneralSetting;
import com.Dalritor.smartphone.pojo.PhotoRList;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.pojo.VideoRList;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.service.ThreadService;
import com.Dalritor.smartphone.service.WindowOrientationService;
import com.Dalritor.smartphone.service.impl.CameraServiceImpl;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;
import com.ozvision.api.OsnStatus;
import com.ozvision.api.OsnTunnelApi;
import com.ozvision.api.OsnTunnelInfo;

import java.util.ArrayList;
import java.util.List;

public class SmartphoneApplication extends Application
{
	public static final String TAG = "SmartphoneApplication";
	/**
	 * Public, static and not final: it names the preferences file that saveCameraPassword and
	 * getCameraPassword both use, so reassigning it moves every later password read and write to
	 * another file.
	 */
	public static String PREFS_NAME = "SMARTPHNOE_PREFS";

	/**
	 * Together with camera, decides isLoginStatus; logout sets both to null.
	 */
	private String sessionKey;
	private String Pn;
	private String apssid; //Camera's AP ssid for connected in phone wifi
	private String appassword; //Camera's AP password for connected in phone wifi
	private String Fwver;
	private String Model;
	private String MAC;
	private String gSensor;
	private String email;
	private String CameraID;
	private String CameraName;
	private int audioFrequency;
	private VideoRList mVideoRList;
	private PhotoRList mPhotoRList;

	private List<Bitmap> mVideoRBitmapList;
	private List<Bitmap> mPhotoRBitmapList;

	private WindowOrientationService windowOrientationService;
	private boolean rtspIsContect;
	private float widthScale;
	private float heightScale;
	private boolean isExitAlbum;
	private boolean is4in1;

	private boolean iscloudapactive;
	private boolean iscloudapactivepasswordchange;
	private String iscloudapactivessid;
	
	private boolean bSoundOn;
	private boolean b60HZ;
	
	private CameraTimeSetting TimeSetting;
	private Camera CameraMacAndId;
	private APModeInfo2 APModeSetting;
	
	private boolean bH264Path;
	
	private boolean bAutoRecordingOn;
	private boolean bMotionDectorOn;
	private boolean bVoiceRecordingOn;
	private boolean bLcdTimeOutOn;
	private boolean bLightOn;
	private boolean bNightModeOn;
	private boolean bSlowMotionOn;
	private boolean bTimeLapseOn;
	private boolean bSelfTimerOn;
	private String remainTime; 
	private String delayShutdown;

	private String resolutionType;
	private String cameraPassword;
	private Camera camera;
	/**
	 * A second login slot kept apart from sessionKey, camera and cameraPassword; logout does not
	 * clear these three fields.
	 */
	private String parentsessionKey;
	private String parentcameraPassword;
	private Camera parentcamera;
	
	/**
	 * Each of these arrays has four slots, used through index accessors that do no range check, so
	 * an idx outside 0 to 3 throws ArrayIndexOutOfBoundsException. logout neither clears them nor
	 * recycles the bitmaps in bitmap4in1.
	 */
	private String[] sessionKey4in1 = new String[4];
	private Camera[] camera4in1 = new Camera[4];
	private String[] cameraPassword4in1 = new String[4];
	private String[] cameraFwVersion4in1 = new String[4];
	private String[] cameraModel4in1 = new String[4];
	private String[] Pn4in1 = new String[4];
	private String[] cameraId4in1 = new String[4];
	private Bitmap[] bitmap4in1 = new Bitmap[4];
	private boolean b4in1Record2MobileState;
	private boolean bTFromCameraScanList2Preview = false;

	private CecFFMPEG ffmpeg;
	private CecFFMPEG cecffmpeg;
	private boolean bRecord2MobileState;
	private boolean bFirst2Quadview = false;
	private String ppsString;
	private String spsString;
	private String aacConfigString;
	private double streamFps;
	/**
	 * Private and reachable here only through getters, so these keep their initial values (cloud
	 * login on, cloud mute off) unless this class changes them.
	 */
	private boolean bDoCloudLogin = true;
	private boolean bMuteInCloudMode = false;
	private boolean bDebug = false;
	private boolean bMuteStatusOn = false;
	/**
	 * Starts as a 56320-byte array, but setVideoPacketData replaces the reference with the
	 * caller's array instead of copying into it. videoPacketLen, not the array length, tells how
	 * many bytes are valid.
	 */
	private byte[] videoPacketData = new byte[56320];
	private int videoPacketLen;
	private String mode;
	private int percentage;
	final private String AppName = "JalvotroCar";
	private String language;
	private CameraComm cameraComm = null;
	private String video2phonefilepath;
	private String video2phone4in1filepath;
	/**
	 * Set together by setSoundPoolAndRecordSoundId; getSoundIdRecordAndPlay plays sndIdRecord from
	 * this pool.
	 */
	SoundPool soundPool = null;
	int sndIdRecord;
	MediaPlayer mediarecordsound = null;	
	private boolean bEverShowLowBatteryNoExit = false;
	private boolean bPageAlbumSelectAllFlag = false;
	private RTSPClient client = null;
	private Bitmap bitmap = null;
	private Bitmap[] bmpArray = null;
	private boolean bEverGo2PlayBack = false;
	/**
	 * These lists are static, so they belong to the class rather than the instance, and every
	 * setter call replaces the one shared reference.
	 */
	static List<Video> mVideoListTmp;
	static List<Video> mCarVideoListTmp;
	private PhoneMainActivity mPhoneMainActivity;
	private boolean bTFromQuadview2Preview = false;
	static List<Camera> mQuadViewCameraListTmp;
	
	/**
	 * Defaults to 1 until setCpuType is called.
	 */
	private int mcpuType = 1;
	
	/**
	 * Both start at 0 and change only through their setters.
	 */
	private long videoTimestamp = 0;
	private long audioTimestamp = 0;
	
	/**
	 * Handles for the HTTP and RTSP tunnels. logout destroys both and shuts the API down, but
	 * leaves the references in place.
	 */
	private OsnTunnelApi tunnelApi;
	private OsnTunnelInfo tiHttp;
	private OsnTunnelInfo tiRtsp;
	
	/**
	 * Set from outside; logout destroys the process and nulls the field so it is destroyed once.
	 */
	private Process logcatProcess = null; // log process
	public Process getLogcatProcess() {
		return logcatProcess;
	}

	public void setLogcatProcess(Process logcatProcess) {
		this.logcatProcess = logcatProcess;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Mode 0 is MODE_PRIVATE. commit writes synchronously, so FIRSTRUN is stored as true
		// before onCreate returns on every process start.
		SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
		settings.edit().putBoolean("FIRSTRUN", true).commit();
		// Created here so getWindowOrientationService is non-null for the whole process lifetime.
		windowOrientationService = new WindowOrientationService(this);
		// Both thumbnail lists start empty. logout still null-checks them because their setters
		// accept any list, including null.
		mVideoRBitmapList = new ArrayList<Bitmap>();
		mPhotoRBitmapList = new ArrayList<Bitmap>();
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
		// Writes the same FIRSTRUN flag as onCreate, then stops ThreadService through
		// stopBackgroundService.
		SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
		settings.edit().putBoolean("FIRSTRUN", true).commit();
		stopBackgroundService();
	}

	/**
	 * The camera name is the key, so saving again for the same name overwrites the earlier
	 * password. commit blocks until the file is written.
	 */
	public void saveCameraPassword(String password, String cameraName)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(cameraName, password);
		editor.commit();
	}

	public String getCameraPassword(String cameraName)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// The default applies when the name has no entry, for example a camera that was never
		// saved.
		String passwordString = settings.getString(cameraName, "");
		return passwordString;
	}
	
	/**
	 * Stores one more than the argument, so the caller passes the current count. For example,
	 * getBootUpAppCount returns 0 on the first launch and saveBootUpAppCount(0) stores 1.
	 */
	public void saveBootUpAppCount(int bootupcount)
	{
		SharedPreferences preferences = getSharedPreferences("count",0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("count" , bootupcount+1);
		editor.commit();
	}
	
	public int getBootUpAppCount()
	{
		// Reads 0 until saveBootUpAppCount has run once.
		int count = getSharedPreferences("count",0).getInt("count",0);
		return count;
	}
	
	private CameraService cameraService;
	/**
	 * Built on first use and then reused; nothing in this class resets it.
	 */
	public CameraService getCameraService() {
		if(cameraService == null)
			cameraService = new CameraServiceImpl(this);
		return cameraService;
	}
	public String getParentSessionKey() {
		return parentsessionKey;
	}

	public String getSessionKey() {

		return sessionKey;
	}
	/**
	 * idx must be 0 to 3, matching the four-slot array.
	 */
	public String getSessionKey4in1(int idx) {
		return sessionKey4in1[idx];
	}
	public void setParentSessionKey(String parentsessionKey) {
		this.parentsessionKey = parentsessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public void setSessionKey4in1(int idx,String sessionKey) {
		sessionKey4in1[idx] = sessionKey;
	}

	public Camera getCamera() {
		return camera;
	}
	public Camera getParentCamera() {
		return parentcamera;
	}
	public Camera getCamera4in1(int idx) {
		return camera4in1[idx];
	}
	public void setCamera(Camera camera) {
		this.camera = camera;
	}
	public void setParentCamera(Camera parentcamera) {
		this.parentcamera = parentcamera;
	}
	public void setCamera4in1(int idx,Camera camera) {
		camera4in1[idx] = camera;
	}
	public String getParentCameraPassword() {
		return parentcameraPassword;
	}	
	public String getCameraPassword() {
		return cameraPassword;
	}	
	public String getCameraPassword4in1(int idx) {
		return cameraPassword4in1[idx];
	}	
	public void setParentCameraPassword(String parentcameraPassword) {
		this.parentcameraPassword = parentcameraPassword;
	}
	public void setCameraPassword(String cameraPassword) {
		this.cameraPassword = cameraPassword;
	}
	public void setCameraPassword4in1(int idx,String cameraPassword) {
		cameraPassword4in1[idx] = cameraPassword;
	}
	public VideoRList getVideoRList()
	{
		return mVideoRList;
	}
	public void setVideoRList(VideoRList mVideoRList)
	{
		this.mVideoRList = mVideoRList;
	}
	public PhotoRList getPhotoRList()
	{
		return mPhotoRList;
	}
	public void setPhotoRList(PhotoRList mPhotoRList)
	{
		this.mPhotoRList = mPhotoRList;
	}

	public List<Bitmap> getVideoRBitmapList()
	{
		return mVideoRBitmapList;
	}

	public void setVideoRBitmapList(List<Bitmap> mVideoRBitmapList)
	{
		this.mVideoRBitmapList = mVideoRBitmapList;
	}

	public List<Bitmap> getPhotoRBitmapList()
	{
		return mPhotoRBitmapList;
	}

	public void setPhotoRBitmapList(List<Bitmap> mPhotoRBitmapList)
	{
		this.mPhotoRBitmapList = mPhotoRBitmapList;
	}

	public WindowOrientationService getWindowOrientationService()
	{
		return windowOrientationService;
	}
	public int getAudioFrequency() {
		return audioFrequency;
	}

	public void setAudioFrequency(int audioFrequency) {
		this.audioFrequency = audioFrequency;
	}
	public boolean isRtspIsContect()
	{
		return rtspIsContect;
	}

	public void setRtspIsContect(boolean rtspIsContect)
	{
		this.rtspIsContect = rtspIsContect;
	}
	public float getWidthScale()
	{
		return widthScale;
	}

	public void setWidthScale(int widthScale)
	{
		this.widthScale = widthScale;
	}
	public float getHeightScale()
	{
		return heightScale;
	}

	public void setHeightScale(int heightScale)
	{
		this.heightScale = heightScale;
	}
	public boolean isExitAlbum()
	{
		return isExitAlbum;
	}

	public void setExitAlbum(boolean isExitAlbum)
	{
		this.isExitAlbum = isExitAlbum;
	}
	public boolean is4in1()
	{
		return is4in1;
	}

	public void set4in1(boolean is4in1)
	{
		this.is4in1 = is4in1;
	}

	/**
	 * 启动服务
	 */
	public void startBackgroundService()
	{
		// The log reports whether ThreadService is running before the restart logic below.
		Log.i("111", "【LOG:启动 Application <" + "StartThreadService" + "> 逻辑】是否正在运行？-->" + (isServiceRunning() ? "是" : "否"));
		// Cleared before the service starts so its thread loop, which checks this static flag,
		// keeps running. stopBackgroundService sets it back to true.
		ThreadService.isBreakThread = false;
		// A running instance is stopped first and then started again, so this call always ends in
		// a fresh start request rather than a no-op.
		if(isServiceRunning())
		{
			Intent intent = new Intent(SmartphoneApplication.this, ThreadService.class);
			stopService(intent);
		}
		Intent intent = new Intent(SmartphoneApplication.this, ThreadService.class);
		startService(intent);
	}
	/**
	 * 停止服务
	 */
	public void stopBackgroundService()
	{
		Log.i("111", "【LOG:停止 Application <" + "stopThreadService" + "> 逻辑】");
		// Set before stopService so the service's worker sees the break signal even if stopping
		// takes effect later.
		ThreadService.isBreakThread = true;
		Intent intent = new Intent(SmartphoneApplication.this, ThreadService.class);
		stopService(intent);
	}
	/**
	 * 判断Service是否正在运行
	 */
	private boolean isServiceRunning()
	{
		// Scans the running services for one whose class name equals ThreadService's and returns
		// false when none matches.
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if(ThreadService.class.getName().equals(info.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	public boolean isLoginStatus()
	{
		// Logged in means a non-null, non-empty session key plus a non-null camera. After logout
		// sets both to null, this returns false.
		if( (sessionKey!=null) && (!sessionKey.equals("")) && (camera!=null) )
			return true;
		else
			return false;
	}

	public void logout()
	{
		// The HTTP tunnel is destroyed first, then the RTSP tunnel, then the API is shut down. The
		// returned statuses are only logged, so a failed step does not stop the ones after it.
		if(tunnelApi != null) {
			OsnStatus s = tunnelApi.destroyTunnel(tiHttp);
			Log.i("ModaLog", "OzTunnel destroy t1:" + s);

			s = tunnelApi.destroyTunnel(tiRtsp);
			Log.i("ModaLog", "OzTunnel destroy t2:" + s);

			s = tunnelApi.shutdown();
			Log.i("ModaLog", "OzTunnel shutdown:" + s);
		}

		//recycle bitmap when video/photo list logout
		if(mVideoRBitmapList != null)
		{
			// Each non-null, not-yet-recycled bitmap is recycled and its slot nulled, then the
			// list is cleared. A view still holding one of these bitmaps must not draw it
			// afterwards.
			for(int i=0; i<mVideoRBitmapList.size(); i++)
			{
				if(mVideoRBitmapList.get(i) != null && !mVideoRBitmapList.get(i).isRecycled())
				{
					mVideoRBitmapList.get(i).recycle();
					mVideoRBitmapList.set(i,null);
				}
			}
			mVideoRBitmapList.clear();
		}
		
		// Same teardown as the video thumbnails, applied to the photo list.
		if(mPhotoRBitmapList != null)
		{
			for(int i=0; i<mPhotoRBitmapList.size(); i++)
			{
				if(mPhotoRBitmapList.get(i) != null && !mPhotoRBitmapList.get(i).isRecycled())
				{
					mPhotoRBitmapList.get(i).recycle();
					mPhotoRBitmapList.set(i,null);
				}
			}
			mPhotoRBitmapList.clear();
		}

		// Only the inner lists are emptied; the VideoRList and PhotoRList objects stay set.
		if(mVideoRList!=null)
			mVideoRList.getVideoRevolutionList().clear();
		if(mPhotoRList!=null)
			mPhotoRList.getPhotoRevolutionList().clear();		
		// These three resets make isLoginStatus return false. The parent login and the quad-view
		// arrays stay as they were.
		this.setCamera(null);
		this.setSessionKey(null);
		this.setCameraPassword(null);

		Log.i("ModaLog", "logout end, kill logcat process if need");
		// Destroys the log process started elsewhere and nulls it, so a second logout skips this
		// step.
		if(logcatProcess !=null) {
			logcatProcess.destroy();
			logcatProcess = null;
		}
	}
	

	/**
	 * Settings objects are held by reference and replaced whole by each setter.
	 */
	private CxxGeneralSetting cxxSetting;
	public void setCxx_GeneralSetting (CxxGeneralSetting cxxSetting) {
		this.cxxSetting = cxxSetting;
	}
	public CxxGeneralSetting getCxx_GeneralSetting (){
		return cxxSetting;
	}
	private CarCamcorderGeneralSetting carcamcorderSetting;
	public void setCarCamcorder_GeneralSetting (CarCamcorderGeneralSetting carcamcorderSetting) {
		this.carcamcorderSetting = carcamcorderSetting;
	}
	public CarCamcorderGeneralSetting getCarCamcorder_GeneralSetting (){
		return carcamcorderSetting;
	}
	

	private CameraGeneralSetting cameraSetting;
	public void setCameraGeneralSetting (CameraGeneralSetting cameraSetting) {
		this.cameraSetting = cameraSetting;
	}
	public CameraGeneralSetting getCameraGeneralSetting (){
		return cameraSetting;
	}
	
	/**
	 * Returns bSoundOn, which only setSoundType changes.
	 */
	public boolean getSoundType (){
		return bSoundOn;
	}
	public void setSoundType (boolean bSoundOn) {
		this.bSoundOn = bSoundOn;
	}

	public boolean getTVSystemType (){
		return b60HZ;
	}
	public void setTVSystemType (boolean b60HZ) {
		this.b60HZ = b60HZ;
	}
	
	public void setTimeSetting (CameraTimeSetting TimeSetting) {
		this.TimeSetting = TimeSetting;
	}

	public CameraTimeSetting getTimeSetting (){
		return TimeSetting;
	}

	public void setCameraMacAndId (Camera CameraMacAndId) {
		this.CameraMacAndId = CameraMacAndId;
	}

	public Camera getCameraMacAndId (){
		return CameraMacAndId;
	}
	
	public void setAPModeSetting2 (APModeInfo2 APModeSetting) {
		this.APModeSetting = APModeSetting;
	}

	public APModeInfo2 getAPModeSetting2 (){
		return APModeSetting;
	}

	public String getFwVersion()
	{
		return Fwver;
	}


	public void setFwVersion(String Fwver)
	{
		this.Fwver = Fwver;
	}
	public String getCameraFwVersion4in1(int idx)
	{
		return cameraFwVersion4in1[idx];
	}
	public void setCameraFwVersion4in1(int idx,String cameraFwVersion)
	{
		cameraFwVersion4in1[idx] = cameraFwVersion;
	}
	public String getModel()
	{
		return Model;
	}
	
	
	public void setModel(String Model)
	{
		this.Model = Model;
	}
	public String getCameraModel4in1(int idx)
	{
		return cameraModel4in1[idx];
	}
	public void setCameraModel4in1(int idx,String cameraModel)
	{
		cameraModel4in1[idx] = cameraModel;
	}
	public String getPn4in1(int idx)
	{
		return Pn4in1[idx];
	}
	public void setPn4in1(int idx,String Pn)
	{
		Pn4in1[idx] = Pn;
	}
	public String getPn()
	{
		return Pn;
	}
	
	
	public void setPn(String Pn)
	{
		this.Pn = Pn;
	}
	
	public String getCameraID()
	{
		return CameraID;
	}
	
	
	public void setCameraID(String CameraID)
	{
		this.CameraID = CameraID;
	}

	public String getCameraName()
	{
		return CameraName;
	}


	public void setCameraName(String CameraName)
	{
		this.CameraName = CameraName;
	}

	public String getMAC()
	{
		return MAC;
	}
	
	
	public void setMAC(String MAC)
	{
		this.MAC = MAC;
	}

	public boolean getH264Path()
	{
		return bH264Path;
	}
	

	public void setH264Path(boolean bH264Path)
	{
		this.bH264Path = bH264Path;
	}
	public String getCameraID4in1(int idx)
	{
		return cameraId4in1[idx];
	}
	public void setCameraID4in1(int idx,String cameraId)
	{
		cameraId4in1[idx] = cameraId;
	}
	
	public Bitmap getCameraBmp4in1(int idx)
	{
		return bitmap4in1[idx];
	}
	public void setCameraBmp4in1(int idx,Bitmap cameraBmp)
	{
		bitmap4in1[idx] = cameraBmp;
	}
	public boolean getAutoRecordingType (){
		return bAutoRecordingOn;
	}
	public void setAutoRecordingType (boolean bAutoRecordingOn) {
		this.bAutoRecordingOn = bAutoRecordingOn;
	}
	
	public boolean getMotionDectorType (){
		return bMotionDectorOn;
	}
	public void setMotionDectorType (boolean bMotionDectorOn) {
		this.bMotionDectorOn = bMotionDectorOn;
	}
	
	public String getDelayedShutdownType (){
		return delayShutdown;
	}
	public void setDelayedShutdownType (String delayShutdown) {
		this.delayShutdown = delayShutdown;
	}
	
	public boolean getVoiceRecording (){
		return bVoiceRecordingOn;
	}
	public void setVoiceRecording (boolean bVoiceRecordingOn) {
		this.bVoiceRecordingOn = bVoiceRecordingOn;
	}
	
	public boolean getLcdTimeOut (){
		return bLcdTimeOutOn;
	}
	public void setLcdTimeOut (boolean bLcdTimeOutOn) {
		this.bLcdTimeOutOn = bLcdTimeOutOn;
	}
	
	public String getGSensor (){
		return gSensor;
	}
	public void setGSensor (String gSensor) {
		this.gSensor = gSensor;
	}
	
	public boolean getLightType (){
		return bLightOn;
	}
	public void setLightType (boolean bLightOn) {
		this.bLightOn = bLightOn;
	}
	
	public boolean getNightModeType (){
		return bNightModeOn;
	}
	public void setNightModeType (boolean bNightModeOn) {
		this.bNightModeOn = bNightModeOn;
	}
	
	public boolean getSlowMotionType (){
		return bSlowMotionOn;
	}
	public void setSlowMotionType (boolean bSlowMotionOn) {
		this.bSlowMotionOn = bSlowMotionOn;
	}
	
	public boolean getTimeLapseType (){
		return bTimeLapseOn;
	}
	public void setTimeLapseType (boolean bTimeLapseOn) {
		this.bTimeLapseOn = bTimeLapseOn;
	}
	
	public boolean getSelfTimerType (){
		return bSelfTimerOn;
	}
	public void setSelfTimerType (boolean bSelfTimerOn) {
		this.bSelfTimerOn = bSelfTimerOn;
	}
	
	public String getResolutionType (){
		return resolutionType;
	}
	public void setResolutionType (String resolutionType) {
		this.resolutionType = resolutionType;
	}
	
	public OsnTunnelApi getOsnTunnelApi () {
		return tunnelApi;
	}
	public void setOsnTunnelApi (OsnTunnelApi api) {
		tunnelApi = api;
	}
	
	public OsnTunnelInfo getOsnTunnelInfoHTTP () {
		return tiHttp;
	}
	public void setOsnTunnelInfoHTTP (OsnTunnelInfo ti) {
		tiHttp = ti;
	}
	
	public OsnTunnelInfo getOsnTunnelInfoRTSP () {
		return tiRtsp;
	}
	public void setOsnTunnelInfoRTSP (OsnTunnelInfo ti) {
		tiRtsp = ti;
	}

	public CameraComm getCameraComm () {
		return cameraComm;
	}
	public void setCameraComm (CameraComm comm) {
		cameraComm = comm;
	}
	
	public void setMuteStatus (boolean bMuteStatusOn) {
		this.bMuteStatusOn = bMuteStatusOn;
	}
	public boolean getMuteStatus () {
		return(bMuteStatusOn);
	}
	
	public String getAppName() {
		// Reads the name from string resources, so it follows the device locale's resource set.
		return getString(R.string.app_name);
	}
	
	public void setFromCameraScanList2Preview (boolean bTFromCameraScanList2Preview) {
		this.bTFromCameraScanList2Preview = bTFromCameraScanList2Preview;
	}
	
	public boolean getFromCameraScanList2Preview () {
		return bTFromCameraScanList2Preview;
	}
	

	public void setFFMPEGObject(CecFFMPEG obj) {
		this.ffmpeg = obj;
	}

	public CecFFMPEG getFFMPEGObject() {
		return ffmpeg;
	}
    
	public void setMelnodexFFMPEGObject(CecFFMPEG obj) {
		this.cecffmpeg = obj;
	}

	public CecFFMPEG getMelnodexFFMPEGObject() {
		return cecffmpeg;
	}
	
	public void setRecord2MobileState(boolean bRecord) {
		bRecord2MobileState = bRecord;
	}
	
	public boolean getRecord2MobileState() {
		return bRecord2MobileState;
	}
			

	public void set4in1Record2MobileState(boolean b4in1Record) {
		b4in1Record2MobileState = b4in1Record;
	}
	
	public boolean get4in1Record2MobileState() {
		return b4in1Record2MobileState;
	}
	public void setPPSBase64String(String str) {
		ppsString = str;
	}
	
	public String getPPSBase64String() {
		return ppsString;
	}

	public void setSPSBase64String(String str) {
		spsString = str;
	}
	
	public String getSPSBase64String() {
		return spsString;
	}
	public void setaacConfigBase64String(String str) {
		aacConfigString = str;
	}
	
	public String getaacConfigBase64String() {
		return aacConfigString;
	}
	

	/**
	 * Keeps the caller's array and length as given, so a later change to that array shows through
	 * getVideoPacketDataArray.
	 */
	public void setVideoPacketData(byte[] bytearray, int bytelen) {
		videoPacketData = bytearray;
		videoPacketLen = bytelen;
	}
	public byte[] getVideoPacketDataArray() {
		return videoPacketData;
	}
	public int getVideoPacketDataLength() {
		return videoPacketLen;
	}
	
	public void setVideo2PhoneFilePathName(String fileNpathName) {
		video2phonefilepath = fileNpathName;
	}
	
	public String getVideo2PhoneFilePathName() {
		return video2phonefilepath;
	}
	public void setVideo2Phone4in1FilePathName(String fileNpathName) {
		video2phone4in1filepath = fileNpathName;
	}
	
	public String getVideo2Phone4in1FilePathName() {
		return video2phone4in1filepath;
	}
	
	public String getCurrentMode () {
		return mode;
	}
	public void setCurrentMode (String mode){
		this.mode = mode;
	}
	
	public String getLanguage () {
		return language;
	}
	public void setLanguage(String language)
	{
		this.language = language;
	}
	
	public String getEmail () {
		return email;
	}
	public void setEmail (String email){
		this.email = email;
	}
	

	public String getApSsid () {
		return apssid;
	}
	public void setApSsid (String apssid){
		this.apssid = apssid;
	}

	public String getApPassword() {
		return appassword;
	}
	public void setApPassword(String appassword)
	{
		this.appassword = appassword;
	}

	public int getPercentForCar()
	{
		return percentage;
	}

	public void setPercentForCar(int percentage)
	{
		this.percentage = percentage;
	}

	public boolean getIsDebug () {
		return bDebug;
	}
	public void setIsDebug (boolean enable) {
		bDebug = enable;
	}
	
	public boolean getIsMuteInCloudMode () {
		return bMuteInCloudMode;
	}
	
	public boolean getDoCloudLogin () {
		return bDoCloudLogin;
	}
	
	/**
	 * Starts the stored player if one is set and returns true only in that case. A null player
	 * gives false with no sound.
	 */
	public boolean getMediaPlayerRecordAndplay()
	{
		boolean ret = false;
		if (mediarecordsound !=null) {
			mediarecordsound.start();
			ret = true;
		}
		return ret;
	}
	
	public void setMediaPlayerRecord(MediaPlayer mp) {
		mediarecordsound = mp;
	}
	
	public MediaPlayer getMediaPlayerRecord() {
		return mediarecordsound;
	}
	
	public boolean getSoundIdRecordAndPlay() {
		boolean ret = false;
		if (soundPool != null) {
			// Plays at full left and right volume with priority 1, loop 0 (a single play) and rate
			// 1 (normal speed). ret records only that a pool was set.
			soundPool.play(sndIdRecord, 1f, 1f, 1, 0, 1f);
			ret = true;
			Log.e("soundPool","getSoundIdRecordAndPlay Played record sound");
		}
		return ret;
	}
	
	public void setSoundPoolAndRecordSoundId(SoundPool sp, int sndid) {
		soundPool = sp;
		sndIdRecord = sndid;
	}
	
	public void setEverShowLowBatteryNoExit(boolean tOrF) {
		bEverShowLowBatteryNoExit = tOrF;
	}
	
	public boolean getEverShowLowBatteryNoExit() {
		return bEverShowLowBatteryNoExit;
	}
	
	public void setRtspClientObject (RTSPClient client) {
		this.client = client;
	}
	
	public RTSPClient getRtspClientObject () {
		return client;
	}
	public boolean getIsCloudApActive () {
		return iscloudapactive;
	}
	
	public String getIsCloudApActiveSSID () {
		return iscloudapactivessid;
	}
	
	/**
	 * The active flag and its SSID are always set together, so the SSID read back matches the last
	 * flag set.
	 */
	public void setIsCloudApActive(boolean b, String ssid) {
		iscloudapactive = b;
		iscloudapactivessid = ssid;
	}
	
	public boolean getIsCloudApPasswordChange () {
		return iscloudapactivepasswordchange;
	}
	
	public void setIsCloudApPasswordChange(boolean b ) {
		iscloudapactivepasswordchange = b;
	}
	
	public Bitmap getStreamingBitmap() {
		return bitmap;
	}
	
	public void setStreamingBitmap(Bitmap bmp) {
		bitmap = bmp;
	}
	
	public Bitmap[] getStreamingBitmapArray() {
		return bmpArray;
	}
	
	public void setStreamingBitmapArray(Bitmap[] bmpArray) {
		this.bmpArray = bmpArray;
	}
	
	public void setStreamFPS(double fps) {
		streamFps = fps;
	}
	
	public double getStreamFPS() {
		return streamFps;
	}
	
	public boolean getAlbumSelectAllFlag() {
		return bPageAlbumSelectAllFlag;
	}
	
	public void setAlbumSelectAllFlag(boolean tOrF) {
		this.bPageAlbumSelectAllFlag = tOrF;
	}
	
	/**
	 * Backed by a static list, so every caller shares the same current video list reference.
	 */
	public List<Video> getCurrentVideoList() {
		return mVideoListTmp;
	}

	public void setCurrentVideoList(List<Video> videolist) {
		mVideoListTmp = videolist;
	}
	
	public List<Video> getCurrentCarVideoList() {
		return mCarVideoListTmp;
	}

	public void setCurrentCarVideoList(List<Video> videolist) {
		mCarVideoListTmp = videolist;
	}

	public void setGo2PlaybackActivity(boolean tOrF) {
		bEverGo2PlayBack = tOrF;
	}
	
	public boolean getGo2PlaybackActivity() {
		return bEverGo2PlayBack;
	}
	
	public void setFromQuadview2Preview (boolean bTFromQuadview2Preview) {
		this.bTFromQuadview2Preview = bTFromQuadview2Preview;
	}
	
	public boolean getFromQuadview2Preview () {
		return bTFromQuadview2Preview;
	}
	
	/**
	 * Same static sharing as the video lists, here for the quad-view cameras.
	 */
	public List<Camera> getQuadViewCameraList() {
		return mQuadViewCameraListTmp;
	}

	public void setQuadViewCameraList(List<Camera> cameralist) {
		mQuadViewCameraListTmp = cameralist;
	}
	public PhoneMainActivity getPhoneMainActivity() {
		return mPhoneMainActivity;
	}

	public void setPhoneMainActivity(PhoneMainActivity a) {
		mPhoneMainActivity = a;
	}
	
	public void setFirst2QuadView(boolean tOrF){
		bFirst2Quadview = tOrF;
	}
	
	public boolean getFirst2QuadView(){
		return bFirst2Quadview;
	}
	
	/**
	 * Overrides the default of 1 set in the field declaration.
	 */
	public void setCpuType(int type){
		mcpuType= type;
	}
	
	public int getCpuType(){
		return mcpuType;
	}

	public long getVideoTimestamp() {
		return videoTimestamp;
	}

	public void setVideoTimestamp(long videoTimestamp) {
		this.videoTimestamp = videoTimestamp;
	}

	public long getAudioTimestamp() {
		return audioTimestamp;
	}

	public void setAudioTimestamp(long audioTimestamp) {
		this.audioTimestamp = audioTimestamp;
	}
	
	public String getRemainTime()
	{
		return remainTime;
	}

	/**
	 * Held as a string exactly as given; nothing here parses or checks it.
	 */
	public void setRemainTime(String remainTime)
	{
		this.remainTime = remainTime;
	}

}

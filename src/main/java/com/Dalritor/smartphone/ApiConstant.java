/*
 * Holds the app's endpoint URLs and language tables as public static fields, and rebuilds most
 * request URLs from a chosen link type. initLinkType reads lingType, picks a host and port, builds
 * SP_DOMAIN and URL_PRIFEX from them, then writes most URL fields from that prefix, so callers
 * must set lingType and call it before reading those fields. The LOCAL_UAT case builds .jsp page
 * paths under /smartphone, while the other cases build extensionless paths on the given HTTP port.
 * Several URLs keep a literal ### in place of the host and initLinkType does not rebuild them. All
 * fields are static and most are writable, so the whole process shares one copy.
 */
package com.Dalritor.smartphone;

public class ApiConstant {
	
	/**
	 * Holds nine display strings; mLanguageAlpha2 also holds nine, so any index valid in one array
	 * is valid in the other.
	 */
	public static final String[] mLanguageStrings = {
			"\u7b80\u4f53\u4e2d\u6587",
			"\u7e41\u9ad4\u4e2d\u6587",
			"\u65e5\u672c\u8a9e",
			"\ud55c\uad6d\uc5b4",
			"P\u0443\u0441\u0441\u043a\u0438\u0439",
			"English",
			"Deutsch",
			"Fran\u00e7ais",
			"Espa\u00f1ol"
	};
	
	public static final String[] mLanguageAlpha2 = {
			"SC",
			"TC",
			"JP",
			"KO",
			"RU",
			"EN",
			"DE",
			"FR",
			"ES"
	};
	
	/**
	 * A JSON array of objects, each with LanguageID and LanguageString keys. Its IDs do not match
	 * mLanguageAlpha2 (ZHS rather than SC, JA rather than JP), and it holds more entries than the
	 * two arrays above.
	 */
	public static String strLanguageJson = "[{\"LanguageID\":\"EN\",\"LanguageString\":\"English\"},{\"LanguageID\":\"ZHS\",\"LanguageString\":\"\u7b80\u4f53\u4e2d\u6587\"},{\"LanguageID\":\"ZHT\",\"LanguageString\":\"\u7e41\u9ad4\u4e2d\u6587\"},{\"LanguageID\":\"JA\",\"LanguageString\":\"\u65e5\u672c\u8a9e\"},{\"LanguageID\":\"KO\",\"LanguageString\":\"\ud55c\uad6d\uc5b4\"},{\"LanguageID\":\"DE\",\"LanguageString\":\"Deutsch\"},{\"LanguageID\":\"FR\",\"LanguageString\":\"Fran\u00e7ais\"},{\"LanguageID\":\"ES\",\"LanguageString\":\"Espa\u00f1ol\"},{\"LanguageID\":\"PT\",\"LanguageString\":\"Portugu\u00eas\"},{\"LanguageID\":\"IT\",\"LanguageString\":\"Italiano\"},{\"LanguageID\":\"NL\",\"LanguageString\":\"Nederlands\"},{\"LanguageID\":\"RU\",\"LanguageString\":\"P\u0443\u0441\u0441\u043a\u0438\u0439\"},{\"LanguageID\":\"AR\",\"LanguageString\":\"\u0627\u0644\u0644\u063a\u0629 \u0627\u0644\u0639\u0631\u0628\u064a\u0629\"},{\"LanguageID\":\"TR\",\"LanguageString\":\"T\u00fcrk\u00e7e\"},{\"LanguageID\":\"PL\",\"LanguageString\":\"Polski\"},{\"LanguageID\":\"CS\",\"LanguageString\":\"\u010desky\"},{\"LanguageID\":\"DA\",\"LanguageString\":\"Dansk\"},{\"LanguageID\":\"ET\",\"LanguageString\":\"Eesti keel\"},{\"LanguageID\":\"HR\",\"LanguageString\":\"Hrvatski\"},{\"LanguageID\":\"LV\",\"LanguageString\":\"latvie\u0161u valoda\"},{\"LanguageID\":\"RO\",\"LanguageString\":\"rom\u00e2n\u0103\"},{\"LanguageID\":\"SK\",\"LanguageString\":\"sloven\u010dina\"},{\"LanguageID\":\"EL\",\"LanguageString\":\"\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac\"},{\"LanguageID\":\"LT\",\"LanguageString\":\"lietuvi\u0173 kalba\"},{\"LanguageID\":\"NO\",\"LanguageString\":\"Norsk\"},{\"LanguageID\":\"SL\",\"LanguageString\":\"sloven\u0161\u010dina\"},{\"LanguageID\":\"SR\",\"LanguageString\":\"\u0441\u0440\u043f\u0441\u043a\u0438 \u0458\u0435\u0437\u0438\u043a\"},{\"LanguageID\":\"SV\",\"LanguageString\":\"Svenska\"},{\"LanguageID\":\"UK\",\"LanguageString\":\"\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430\"},{\"LanguageID\":\"FI\",\"LanguageString\":\"suomen kieli\"},{\"LanguageID\":\"HU\",\"LanguageString\":\"Magyar\"}]";

	/**
	 * initLinkType turns this into the SP_PORT string only in the SIT_UAT case.
	 */
	public static int DEST_PORT = 43110;

	/**
	 * Chooses which switch case initLinkType takes.
	 */
	public enum LINK_TYPE {
		LOCAL_UAT,
		SIT_UAT,
		PRODUCTION

	};

	/**
	 * Has no initializer, so it is null until assigned; switching on it in initLinkType throws
	 * NullPointerException while it is null.
	 */
	public static LINK_TYPE lingType;

	/**
	 * These URL fields start as null and get their values only from initLinkType.
	 */
	public static String LOGIN_CAMERA;
	public static String START_STREAMING;
	public static String STOP_STREAMING;
	public static String GET_CAMERA_STATUS;

	public static String SP_DOMAIN;
	public static String SP_PORT;

	public static String HTTP_PORT;
	public static final int NEON_CPU = 1;
	public static final int VFPV3D16_CPU = 2;
	public static String RTSP_PORT;

	/**
	 * The last element is taken from NEON_CPU when the class loads, so changing NEON_CPU changes
	 * that byte.
	 */
	public static byte[] MSGB = {0, 67, 69, 67, 0, 0, 0, NEON_CPU};

	public static String SP_IP;

	/**
	 * Four slots, each null until assigned; SP_4in1Port has the same size.
	 */
	public static String[] SP_4in1IP = new String[4];

	public static String[] SP_4in1Port = new String[4];

	public static int CameraFound4in1 = 0;

	public static String SP_CONTEXT_PATH = "/CGI";

	/**
	 * Evaluated once at class load, while SP_DOMAIN is still null, so string concatenation yields
	 * null followed by /CGI until initLinkType reassigns it.
	 */
	public static String URL_PRIFEX = SP_DOMAIN + SP_CONTEXT_PATH;

	public static String GET_CAMERA_ICON_URI = "/C/CAM_ICON.JPG";

	/**
	 * Built at class load from GET_CAMERA_ICON_URI, so later changes to that URI do not reach this
	 * field; initLinkType overwrites it only in the LOCAL_UAT case.
	 */
	public static String GET_CAMERA_ICON = "http://###"
			+ GET_CAMERA_ICON_URI;

	public static String GET_CAMERA_ICON_URI2 = "/mjpeg/amba.jpg";

	public static String GET_CAMERA_ICON2 = "http://###" +  GET_CAMERA_ICON_URI2;

	public static String GET_CAMERA_MAC_ID_URI =  "/CGI/Finder";

	public static String LOGIN_CAMERA_H264_CLOUD;

	public static String LOGIN_CAMERA_H264;

	/**
	 * These URLs use a literal ### host and a fixed /CGI path, and initLinkType does not rebuild
	 * them.
	 */
	public static String GET_CAMERA_STATUS_4IN1_ALL_URL = "http://###/CGI/CameraStatus";

	public static String GET_CAMERA_STATUS_4IN1_URL = "http://###/CGI/CameraStatus?RSSI";

	public static String GET_CAMERA_STATUS_4IN1_SETUP_URL = "http://###/CGI/CameraStatus?FormatStatus";

	public static String GET_CAMERA_STATUS_SETUP;

	public static String GET_CAMERA_STATUS_ALL;
	
	public static String GET_GOCLOUDSTATUS;
	
	public static String REMOTE_CONTROL_4IN1 = "http://###/CGI/RemoteControl";

	public static String REMOTE_CONTROL;

	public static String REMOTE_CONTROL_DISMISS = "http://###/CGI/RemoteControl";

	public static String TOTAL_FILE_NUMBER;

	public static String TOTAL_CAR_FILE_NUMBER;

	public static String TOTAL_EMERGENCY_FILE_NUMBER;

	public static String GET_VIDEO_LIST;

	public static String GET_CAR_VIDEO_LIST;

	public static String GET_CAR_EMERGENCY_VIDEO_LIST;

	public static String GET_PHOTO_LIST;

	public static String FILE_DELETE;

	public static String REMOTECAMERASETUP;

	public static String GET_VIDEOREVOLUTION_LIST;

	public static String GET_PHOTORREVOLUTIN_LIST;

	public static String FINDCAMERAID;
	public static String FINDCAMERAID2;
	public static String FIND_CAMERA_LIST;
	
	public static String GET_AP_MODE_SETTING;
						
	public static String GET_CLOUD_MODE_SETTING;

	public static String SET_AP_MODE_SETTING;

	public static String SET_CLOUD_MODE_SETTING;
	
	public static String USTREAM_GET_CHANNEL;

	public static String NEW_SENSR_ACCOUNT;

	public static String SENSR_GET_TOKEN;

	public static String SENSR_GET_CAMERA;

	public static String SENSR_UPDATE_CAMERA;

	public static String CHECK_INTERNET_CONNECTION;

	public static String GET_GENERAL_SETTING;

	public static String SET_GENERAL_SETTING;

	public static String GET_CXX_GENERAL_SETTING;

	public static String GET_TIME_SETTING;

	public static String GET_CAR_CAMCORDER_SETTING;
	
	public static String GET_SCANNED_AP_LIST;
	
	public static String GET_QUADVIEW_RESCAN;

	public static String GET_QUADVIEW_SCANNED_AP_LIST;

	public static String SET_AP_TO_STATION;

	public static String GET_AP_TO_STATION_STATUS;

	public static String POST_MOBILE_AUDIO;

	public static String GET_CAMERA_AUDIO_URI = "/mjpeg/ulaw";

	public static String GET_CAMERA_AUDIO_SN_URI = "/mjpeg/ulaw.seq";

	/**
	 * Built at class load from GET_CAMERA_AUDIO_URI; GET_CAMERA_AUDIO_SN_URI is not combined into
	 * any URL here.
	 */
	public static String GET_CAMERA_AUDIO = "http://###" + GET_CAMERA_AUDIO_URI;

	/**
	 * Stores the ports, picks SP_IP and SP_PORT from lingType, then derives SP_DOMAIN, URL_PRIFEX
	 * and the URL fields from them; each call overwrites the previous values.
	 */
	public static void initLinkType(String ip, String httpPort, String rtspPort) {
		boolean isMobile = false;
		HTTP_PORT = httpPort;
		RTSP_PORT = rtspPort;
		// Each case is chosen by lingType, which must be set before this call.
		switch (lingType) {
			case LOCAL_UAT:
                // LOCAL_UAT ignores the ip argument, uses a fixed host on port 8080, and is the
                // only case that sets isMobile.
                SP_IP = "192.168.1.206";
				SP_PORT = "8080";
				isMobile = true;
				break;

			case SIT_UAT:
				// A non-null SIT_UAT_STATIC_IP from Constants takes the place of the ip argument.
				if (Constants.SIT_UAT_STATIC_IP != null) {
					SP_IP = Constants.SIT_UAT_STATIC_IP;
				}  else {
					SP_IP = ip;
				}
				// SP_PORT is stored here, but SP_DOMAIN for this case is built from HTTP_PORT,
				// because isMobile stays false.
				SP_PORT = String.valueOf(ApiConstant.DEST_PORT);
				break;

			// PRODUCTION lands here and uses the ip argument.
			default:
				// SP_PORT is not assigned in this case and keeps whatever value it held before,
				// null if never set.
				SP_IP = ip;
				break;
		}

		if (isMobile) {
			SP_DOMAIN = "http://" + SP_IP + ":" + SP_PORT + "/smartphone";
		} else {
			SP_DOMAIN = "http://" + SP_IP + ":" + HTTP_PORT;
		}


		// The LOCAL_UAT branch maps each endpoint to a .jsp page; several status fields all point
		// to the same getCameraStatus.jsp.
		if (isMobile) {
			URL_PRIFEX = SP_DOMAIN + SP_CONTEXT_PATH;
			LOGIN_CAMERA = URL_PRIFEX + "/loginCamera.jsp";
			// Keeps the ### host but adds SP_PORT and the /smartphone prefix, unlike the load-time
			// value.
			GET_CAMERA_ICON = "http://###:" + SP_PORT + "/smartphone/C/CAM_ICON.JPG";
			GET_CAMERA_STATUS = URL_PRIFEX + "/getCameraStatus.jsp";
			GET_CAMERA_STATUS_SETUP = URL_PRIFEX + "/getCameraStatus.jsp";
			GET_CAMERA_STATUS_ALL = URL_PRIFEX + "/getCameraStatus.jsp";
			REMOTE_CONTROL = URL_PRIFEX + "/remoteControl.jsp";
			TOTAL_FILE_NUMBER = URL_PRIFEX + "/totalFileNumber.jsp";
			TOTAL_CAR_FILE_NUMBER = URL_PRIFEX + "/totalCarFileNumber.jsp";
			TOTAL_EMERGENCY_FILE_NUMBER = URL_PRIFEX + "/totalEmergencyFileNumber.jsp";
			GET_VIDEO_LIST = URL_PRIFEX + "/getVideoList.jsp";
			GET_CAR_VIDEO_LIST = URL_PRIFEX + "/getCarVideoList.jsp";
			GET_CAR_EMERGENCY_VIDEO_LIST = URL_PRIFEX + "/getEmergencyVideoList.jsp";
			GET_PHOTO_LIST = URL_PRIFEX + "/getPhotoList.jsp";
			FILE_DELETE = URL_PRIFEX + "/fileDelete.jsp";
			REMOTECAMERASETUP = URL_PRIFEX + "/RemoteCameraSetup.jsp";
			GET_AP_MODE_SETTING = URL_PRIFEX + "/APmodeInfo.jsp";
			GET_CLOUD_MODE_SETTING = URL_PRIFEX + "/CloudmodeInfo.jsp";
			SET_AP_MODE_SETTING = URL_PRIFEX + "/APmodeSetup.jsp";
			SET_CLOUD_MODE_SETTING = URL_PRIFEX + "/CloudmodeSetup.jsp";
			// These external HTTPS endpoints are fixed strings and do not depend on ip or the
			// ports.
			USTREAM_GET_CHANNEL = "https://api.ustream.tv/users/self/channels.xml";
			NEW_SENSR_ACCOUNT = "https://api.sensr.net/u/v3/users/register";
			SENSR_GET_TOKEN = "https://api.sensr.net/oauth/access_token";
			SENSR_GET_CAMERA = "https://api.sensr.net/u/v3/cameras/owned.json";
			SENSR_UPDATE_CAMERA = "https://api.sensr.net/u/v3/cameras/update.json";
			CHECK_INTERNET_CONNECTION = "http://www.google.com";
			GET_GENERAL_SETTING = URL_PRIFEX + "/CameraGeneralSetting.jsp";
			SET_GENERAL_SETTING = URL_PRIFEX + "/CameraGeneralSetup.jsp";
			GET_TIME_SETTING = URL_PRIFEX + "/CameraTime.jsp";
			GET_SCANNED_AP_LIST = URL_PRIFEX + "/ScanAP.jsp";
			POST_MOBILE_AUDIO = URL_PRIFEX + "/MobileAudio.jsp";
		} else {
			URL_PRIFEX = SP_DOMAIN + SP_CONTEXT_PATH;
			LOGIN_CAMERA = URL_PRIFEX
					+ "/CameraLogin?Device=Mobile&Stream=HTTP_JPEG_WQVGA";
			// Like other fields assigned only in this branch, the two H264 login URLs keep their
			// earlier value, null on the first call, when LOCAL_UAT is chosen.
			LOGIN_CAMERA_H264_CLOUD = URL_PRIFEX
					+ "/CameraLogin?Device=Mobile&Stream=RTP_H264_WQVGA";

			LOGIN_CAMERA_H264 = URL_PRIFEX
					+ "/CameraLogin?Device=Mobile&Stream=RTP_H264_WVGA";
			// The query names the status items to fetch without values; GET_CAMERA_STATUS_SETUP
			// asks for a longer list.
			GET_CAMERA_STATUS = URL_PRIFEX
					+ "/CameraStatus?RSSI&Adaptor&Battery";
			GET_CAMERA_STATUS_SETUP = URL_PRIFEX
					+ "/CameraStatus?RSSI&FormatStatus&SD&SDTotalSpace&Adaptor&Battery";
			GET_CAMERA_STATUS_ALL = URL_PRIFEX + "/CameraStatus";
			GET_GOCLOUDSTATUS = URL_PRIFEX + "/GoCloudStatus";
			REMOTE_CONTROL = URL_PRIFEX + "/RemoteControl";
			TOTAL_FILE_NUMBER = URL_PRIFEX + "/TotalFileNumber";
			TOTAL_CAR_FILE_NUMBER = URL_PRIFEX
					+ "/TotalCarFileNumber";
			TOTAL_EMERGENCY_FILE_NUMBER = URL_PRIFEX
					+ "/TotalEmergencyFileNumber";
			GET_VIDEO_LIST = URL_PRIFEX + "/VideoList";
			GET_CAR_VIDEO_LIST = URL_PRIFEX + "/CarVideoList";
			GET_CAR_EMERGENCY_VIDEO_LIST = URL_PRIFEX
					+ "/EmergencyVideoList";
			GET_PHOTO_LIST = URL_PRIFEX + "/PhotoList";
			FILE_DELETE = URL_PRIFEX + "/FILE";
			REMOTECAMERASETUP = URL_PRIFEX + "/RemoteCameraSetup";
			GET_VIDEOREVOLUTION_LIST = URL_PRIFEX + "/CameraVideoRList";
			GET_PHOTORREVOLUTIN_LIST = URL_PRIFEX + "/CameraPhotoRList";
			// The finder URLs use the ### host rather than URL_PRIFEX, so they do not follow ip or
			// HTTP_PORT.
			FINDCAMERAID = "http://###/FindTE";
			FINDCAMERAID2 = "http://###/CGI/Finder";
			GET_AP_MODE_SETTING = URL_PRIFEX + "/APmodeInfo";
			GET_CLOUD_MODE_SETTING = URL_PRIFEX + "/CloudmodeInfo";
			SET_AP_MODE_SETTING = URL_PRIFEX + "/CloudmodeSetup";
			SET_CLOUD_MODE_SETTING = URL_PRIFEX + "/CloudmodeSetup";
			USTREAM_GET_CHANNEL = "https://api.ustream.tv/users/self/channels.xml";
			NEW_SENSR_ACCOUNT = "https://api.sensr.net/u/v3/users/register";
			SENSR_GET_TOKEN = "https://api.sensr.net/oauth/access_token";
			SENSR_GET_CAMERA = "https://api.sensr.net/u/v3/cameras/owned.json";
			SENSR_UPDATE_CAMERA = "https://api.sensr.net/u/v3/cameras/update";
			CHECK_INTERNET_CONNECTION = "http://www.google.com";
			// The CameraSetting query lists only the setting names to read;
			// GET_CXX_GENERAL_SETTING, GET_TIME_SETTING and GET_CAR_CAMCORDER_SETTING query other
			// names on the same path.
			GET_GENERAL_SETTING = URL_PRIFEX + "/CameraSetting?SOUND&TV_SYSTEM&SD_PERCENT_FOR_CAR&LANGUAGE&SUPPORT_LANGUAGE";
			SET_GENERAL_SETTING = URL_PRIFEX + "/CameraSetup";
			GET_CXX_GENERAL_SETTING = URL_PRIFEX + "/CameraSetting?RESOLUTION&LIGHT&NIGHT_MODE&SLOW_MOTION&TIME_LAPSE&SELF_TIMER";
			GET_TIME_SETTING = URL_PRIFEX + "/CameraSetting?TIME";
			GET_CAR_CAMCORDER_SETTING = URL_PRIFEX
					+ "/CameraSetting?AUTO_RECORDING&MOTION_DETECTOR&VOICE_RECORDING&DELAY_SHUTDOWN&RESOLUTION&LCD_TIMEOUT&TIME_LAPSE&G_SENSOR";
			GET_SCANNED_AP_LIST = URL_PRIFEX + "/ScanAP";
			// The rescan URL differs from GET_QUADVIEW_SCANNED_AP_LIST only by its Rescan query
			// flag.
			GET_QUADVIEW_RESCAN = URL_PRIFEX + "/Quadview/ScanAP?Rescan";
			GET_QUADVIEW_SCANNED_AP_LIST = URL_PRIFEX + "/Quadview/ScanAP";

			// These two keep the ### host and a fixed /CGI path, so they do not follow ip or
			// HTTP_PORT.
			SET_AP_TO_STATION = "http://###/CGI/Quadview/APtoStation";
			GET_AP_TO_STATION_STATUS = "http://###/CGI/Quadview/APtoStationStatus";
			POST_MOBILE_AUDIO = URL_PRIFEX + "/MobileAudio";
			}
		
		}
	
}

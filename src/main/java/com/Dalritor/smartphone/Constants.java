/*
 * Holds app-wide fixed values (string keys, timing values, a port number, a camera address) and a
 * set of enums that turn constants into text and back. Every enum except FileChanged has a static
 * getByString that compares its argument against fixed strings with String.equals, so matching is
 * exact and case-sensitive, and null or unknown input returns null instead of throwing; callers
 * must null-check the result. FileChanged is built from an int instead. WIFI_AP_STATE and
 * CLOUD_CAMERA_STATUS also map each constant to an int through toStringID. All members are static
 * fields or enum constants, so nothing here holds changing state.
 */
package com.Dalritor.smartphone;

public class Constants {

	public static final boolean isDebug = true;
	
	public static final String CameraListBroadcast = "CAMERALISTBROADCAST";
	public static final String SearchCameraEndBroadcast = "SEARCHCAMERAENDBROADCAST";
	public static final String ChangeTabBroadcast  = "CHANGETABBROADCAST";
	
	public static final String FILE_PATH = "/Jalvotro Drive";
	public static final String SETTING_INFO = "SETTING_INFO";
	public static final String FIRSTRUN = "FIRSTRUN";
	public static final String IsNotInView  = "ISNOTINVIEW";
	
	public static final int UDPAutoSeachCameraTime = 10000;
	public static final int UDPLoadCameraTime = 6000;
	public static final int HTTPAutoSeachCameraTime = 5000;
	public static final int CallCameraLinkTimeout = 30000;
	public static final int HttpCallCameraLinkTimeout = 1000;
	
	public static final int DEST_PORT = 43110;
	
	public static final ApiConstant.LINK_TYPE linkType = ApiConstant.LINK_TYPE.SIT_UAT;
	public static final String SIT_UAT_STATIC_IP = isDebug ? null :  null;

	/**
	 * The camera's own address on its access point; the system property smartphone.camera.ip
	 * points it elsewhere.
	 */
	public static final String CAMERA_AP_IP = System.getProperty("smartphone.camera.ip", "192.168.1.1");
	
    public enum SetupItem {
		VIDEO_RESOLUTION,
		PHOTO_RESOLUTION,
		WIFIID_PASSWORD,
		DEFAULT_SETTING,
		FORMAT_SD,
		;
    	/**
    	 * The accepted strings equal the constant names, so this returns what valueOf would,
    	 * except that null or an unknown name yields null where valueOf would throw.
    	 */
    	public static SetupItem  getByString(String val) {
			if ("VIDEO_RESOLUTION".equals(val))  {return VIDEO_RESOLUTION;}
			else if ("PHOTO_RESOLUTION".equals(val))  {return PHOTO_RESOLUTION;}
			else if ("WIFIID_PASSWORD".equals(val))  {return WIFIID_PASSWORD;}
			else if ("DEFAULT_SETTING".equals(val))  {return DEFAULT_SETTING;}
			else if ("FORMAT_SD".equals(val))  {return FORMAT_SD;}
			else return null;
		} 
    }
    
    public enum PAGE {
    	VIEW, ALBUM, SETUP;
    	/**
    	 * The text is title case, unlike MAIN_CATEGORY_TYPE, whose constants have the same names
    	 * but upper-case text.
    	 */
    	@Override 
    	public String toString() {
    		if (this == VIEW) return "View";
    		else if (this == ALBUM) return "Album";
    		else if (this == SETUP) return "Setup";
    		else return   null;
    	}
    	
    	/**
    	 * Reverses toString: "Album" gives ALBUM, but "ALBUM" gives null here, because only the
    	 * title-case forms are matched.
    	 */
    	public static PAGE getByString(String val) {
    		if ("View".equals(val)) return PAGE.VIEW;
    		else if ("Album".equals(val)) return PAGE.ALBUM;
    		else if ("Setup".equals(val)) return PAGE.SETUP;
    		else return null;
    	}
    }
    public enum MAIN_CATEGORY_TYPE {
    	VIEW, ALBUM, SETUP;
    	@Override 
    	public String toString() {
    		if (this == VIEW) return "VIEW";
    		else if (this == ALBUM) return "ALBUM";
    		else if (this == SETUP) return "SETUP";
    		else return   null;
    	}
    	
    	/**
    	 * Accepts only the upper-case forms that toString produces, so "VIEW" gives VIEW and
    	 * "View" gives null.
    	 */
    	public static MAIN_CATEGORY_TYPE getByString(String val) {
    		if ("VIEW".equals(val)) return MAIN_CATEGORY_TYPE.VIEW;
    		else if ("ALBUM".equals(val)) return MAIN_CATEGORY_TYPE.ALBUM;
    		else if ("SETUP".equals(val)) return MAIN_CATEGORY_TYPE.SETUP;
    		else return null;
    	}
    }
    
	/**
	 * Every constant's text is its name, except ON_4IN1 and OFF_4IN1, which override toString.
	 */
	public static enum RemoteControlAction {	
	    //control action
		ZOOM_IN,
		ZOOM_OUT,
		LED_LIGHT,
		VIDEO_START,
		VIDEO_STOP,
		VIDEO_PAUSE,
		PHOTO,
		PHOTO_TO_MOBILE,
		SELF_TIMER,
		INVERTER_ON,
		INVERTER_OFF,
		LOOP_ON,
		LOOP_OFF,
		AUDIO_ON,
		AUDIO_OFF,
		GOCLOUD,
		/**
		 * The text form starts with a digit, which a Java identifier cannot, so the constant is
		 * named ON_4IN1 and this constant-specific body returns "4IN1_ON" as its text.
		 */
		ON_4IN1 {
			@Override
			public String toString() {
				return "4IN1_ON";
			}
		},
		OFF_4IN1 {
			@Override
			public String toString() {
				return "4IN1_OFF";
			}
		},
		DEFAULT,
		FORMATSD,
		DELETE,
		DIRECT_RESTART,
		LOGOUT,
		STREAM_CHANGE,
		SUPER_AP;
		
		/**
		 * Each of the 25 constants has one branch keyed on its toString text, so for any action a,
		 * getByString(a.toString()) returns a. For the two renamed ones only the digit-first text
		 * works: "4IN1_OFF" gives OFF_4IN1, while "OFF_4IN1" gives null.
		 */
		public static RemoteControlAction getByString(String val) {
			if("ZOOM_IN".equals(val)) {return ZOOM_IN;}
			else if("ZOOM_OUT".equals(val)) {return ZOOM_OUT;}
			else if("LED_LIGHT".equals(val)) {return LED_LIGHT;}
			else if("VIDEO_START".equals(val)) {return VIDEO_START;}
			else if("VIDEO_STOP".equals(val)) {return VIDEO_STOP;}
			else if("VIDEO_PAUSE".equals(val)) {return VIDEO_PAUSE;}
			else if("PHOTO".equals(val)) {return PHOTO;}
			else if("PHOTO_TO_MOBILE".equals(val)) {return PHOTO_TO_MOBILE;}
			else if("SELF_TIMER".equals(val)) {return SELF_TIMER;}
			else if("INVERTER_ON".equals(val)) {return INVERTER_ON;}
			else if("INVERTER_OFF".equals(val)) {return INVERTER_OFF;}
			else if("LOOP_ON".equals(val)) {return LOOP_ON;}
			else if("LOOP_OFF".equals(val)) {return LOOP_OFF;}
			else if("AUDIO_ON".equals(val)) {return AUDIO_ON;}
			else if("AUDIO_OFF".equals(val)) {return AUDIO_OFF;}
			else if("GOCLOUD".equals(val)) {return GOCLOUD;}
			else if("4IN1_ON".equals(val)) {return ON_4IN1;}
			else if("4IN1_OFF".equals(val)) {return OFF_4IN1;}
			else if("DEFAULT".equals(val)) {return DEFAULT;}
			else if("FORMATSD".equals(val)) {return FORMATSD;}
			else if("DELETE".equals(val)) {return DELETE;}
			else if("DIRECT_RESTART".equals(val)) {return DIRECT_RESTART;}
			else if("LOGOUT".equals(val)) {return LOGOUT;}
			else if("STREAM_CHANGE".equals(val)) {return STREAM_CHANGE;}
			else if("SUPER_AP".equals(val)) {return SUPER_AP;}
			else return null;
		}
		 
		
	};
   
	/**
	 * Each constant stores its display text in type through the private constructor, and toString
	 * returns that text instead of the constant name.
	 */
	public enum PhotoResolution {
		M16("16M"), 
		M5("5M"), 
		M3("3M");
		
		private String type;
		
		private PhotoResolution(String type) {
			this.type = type;
		}
		
		@Override
		public String toString() {
			return this.type;
		}
		
		/**
		 * Each if returns when it matches, so the missing else on the first two is harmless: "5M"
		 * skips the first test, matches the second and returns M5, and anything else falls through
		 * to null.
		 */
		public static PhotoResolution getByString(String val) {
			if ("16M".equals(val)) return M16;
			if ("5M".equals(val)) return M5;
			if ("3M".equals(val)) return M3;
			else return null;
		}
		
	}
	
	public enum VideoResolution {
		P108030("1080p30"), 
		P96030("960p30"), 
		P72060("720p60"), 
		P72030("720p30"), 
		WVGA("WVGA");
		
		private String type;
		
		private VideoResolution(String type) {
			this.type = type;
		}
		
		@Override
		public String toString() {
			return this.type;
		}
		
		/**
		 * Matches the exact text that toString gives, so "720p60" returns P72060, while "720P60"
		 * or the constant name "P72060" returns null.
		 */
		public static VideoResolution getByString(String val) {
			if ("1080p30".equals(val)) return P108030;
			if ("960p30".equals(val)) return P96030;
			if ("720p60".equals(val)) return P72060;
			if ("720p30".equals(val)) return P72030;
			if ("WVGA".equals(val)) return WVGA;
			else return null;
		}
	}
	
	public enum CLOUD_AP_ACTIVE_STATE { 
		ACTIVE {
			public String toString() {
				return "Active";
			}
		},
		NONACTIVE{
			public String toString() {
				return "Nonactive";
			}
		};
		
		/**
		 * Only the capitalised texts "Active" and "Nonactive" are recognised.
		 */
		public static CLOUD_AP_ACTIVE_STATE getByString(String val) {
			if ("Active".equals(val))  return ACTIVE;
			else if ("Nonactive".equals(val))  return NONACTIVE;
			else return null;
		}
	}; 
    
	public enum CLOUD_AP_TYPE {    //(0 - Normal AP, 1 - Other AP)
		NORMAL_AP {
			public String toString() {
				return "Normal AP";
		}},
		OTHER_AP{
		public String toString() {
			return "Other AP";
	}} ;
		
		/**
		 * The texts contain a space, so "Normal AP" maps to NORMAL_AP but "NORMAL_AP" or
		 * "NormalAP" gives null.
		 */
		public static CLOUD_AP_TYPE getByString(String val) {
			if ("Normal AP".equals(val)) return NORMAL_AP;
			else if ("Other AP".equals(val))  return OTHER_AP;
			else return null;
		}
	}; 	
	
	/**
	 * The text forms differ from the constant names in case and underscores, for example
	 * P2P_TIMEOUT is "P2PTimeOut", so a name must be parsed through getByString, not valueOf.
	 */
	public enum LOGOUT_REASON {
		PAUSE {
			public String toString() {
				return "Pause";
			}
		}, 
		HOME {
			public String toString() {
				return "Home";
			}
		}, 
		P2P_TIMEOUT {
			public String toString() {
				return "P2PTimeOut";
			}
		},
		RELAY_TIMEOUT {
			public String toString() {
				return "RelayTimeOut";
			}
		},
		CAMERA_DISCONNECT {
			public String toString() {
				return "CameraDisconnect";
			}
		},
		SERVER_DISCONNECT {
			public String toString() {
				return "ServerDisconnect";
			}
		};
		
		
		/**
		 * Inverse of the toString overrides above; each text maps to exactly one reason.
		 */
		public static LOGOUT_REASON getByString(String val) {
			if ("Pause".equals(val))  return PAUSE;
			else if ("Home".equals(val))  return HOME;
			else if ("P2PTimeOut".equals(val))  return P2P_TIMEOUT;
			else if ("RelayTimeOut".equals(val))  return RELAY_TIMEOUT;
			else if ("CameraDisconnect".equals(val))  return CAMERA_DISCONNECT;
			else if ("ServerDisconnect".equals(val))  return SERVER_DISCONNECT;
			else return null;
		}
	};
	
	/**
	 * The text forms are irregular: SCANNED_SAVED is "Scannedandsaved" with no spaces, while
	 * NOT_IN_RANGE is "Not in range" with spaces, so callers must use these exact strings.
	 */
	public enum CLOUD_AP_STATE {          
		SCANNED {
			public String toString() {
				return "Scanned";
		}}, 
		SCANNED_SAVED  {
			public String toString() {
				return "Scannedandsaved";
		}},
		SAVED  {
			public String toString() {
				return "Saved";
		}}, 
		NOT_IN_RANGE {
		public String toString() {
			return "Not in range";
		}}, ;
		
		public static CLOUD_AP_STATE getByString(String val) {
			if ("Scanned".equals(val)) return CLOUD_AP_STATE.SCANNED;
			else if ("Scannedandsaved".equals(val))  return CLOUD_AP_STATE.SCANNED_SAVED;
			else if ("Saved".equals(val))  return CLOUD_AP_STATE.SAVED;
			else if ("Not in range".equals(val))  return CLOUD_AP_STATE.NOT_IN_RANGE;
			else return null;
		}
		
	}; 
	
	/**
	 * toString returns the same text as the constant names.
	 */
	public enum FileChanged {
		CHANGED,
		UNCHANG,
		;
		
		@Override
		public String toString() {
			if (this == CHANGED) return "CHANGED";
			else if (this == UNCHANG) return "UNCHANG";
			else return null;
		}
		 
		/**
		 * Only 0 gives UNCHANG; every other value, negative ones included, gives CHANGED, so
		 * getByInt(1) and getByInt(-5) both return CHANGED.
		 */
		public static FileChanged getByInt(int val) {
			return val == 0 ? UNCHANG : CHANGED;
		}
	}
	
	/**
	 * U2_AP's text uses a hyphen ("U2-AP") where the constant name has an underscore.
	 */
	public enum WIFI_AP_TYPE {
		EXTERNAL_AP {
			public String toString() {
				return "External AP";
			}
		},
		U2_AP {
			public String toString() {
				return "U2-AP";
			}		
		},
		;
		
		public static WIFI_AP_TYPE getByString(String val) {
			if ("External AP".equals(val))  return EXTERNAL_AP;
			else if ("U2-AP".equals(val))  return U2_AP;
			else return null;
		}
		 
	};
	
	public enum WIFI_AP_STATE {
		AVAILABLE {
			public String toString() {		
				return "Available";
			}
		},
		CONNECTED {
			public String toString() {
				return "Connected";
			}
		},
		DISCONNECTED {
			public String toString() {	
				return "Disconnected";
			}
		},
		CONNECTING {
			public String toString() {		
				return "Connecting...";
			}
		},
		DISCONNECTING {	
			public String toString() {
				return "Disconnecting...";
			}
		},
		;
		
		public static WIFI_AP_STATE getByString(String val) {
			if ("Available".equals(val))  return AVAILABLE;
			else if ("Connected".equals(val))  return CONNECTED;
			else if ("Disconnected".equals(val))  return DISCONNECTED;
			else if ("Connecting".equals(val))  return CONNECTING;
			else if ("Disconnecting".equals(val))  return DISCONNECTING;
			else return null;
		}
		
		/**
		 * Each constant has its own branch returning a different field, so the final 0 is reached
		 * only if a constant is added without a branch here.
		 */
		public int toStringID() {
			if (this == AVAILABLE)  return R.string.ID_Available;
			else if (this == CONNECTED)  return R.string.ID_Connected;
			else if (this == DISCONNECTED)  return R.string.ID_Disconnected;
			else if (this == CONNECTING)  return R.string.ID_Connecting;
			else if (this == DISCONNECTING)  return R.string.ID_Disconnecting;
			else return 0;
		};
		
	};
	
	public enum CLOUD_CAMERA_STATUS {
		SEARCHING {
			public String toString() {			
				return "Searching...";
			}
		},
		UNKNOWN {
			public String toString() {
				return "Invalid";
			}	
		},
		ONLINE {
			public String toString() {				
				return "Online";
			}
		},
		OFFLINE{
			public String toString(){
				return "Offline";
			}
		},
	;
		
		public static CLOUD_CAMERA_STATUS getByString(String val) {
			if ("Online".equals(val))  return ONLINE;
			else if ("Unknown".equals(val))  return UNKNOWN;
			else if ("Searching...".equals(val))  return SEARCHING;
			else if ("Offline".equals(val))  return OFFLINE;
			else return null;
		}
		/**
		 * Like WIFI_AP_STATE.toStringID, every current constant has a branch, so 0 comes back only
		 * for a constant added later without one.
		 */
		public int toStringID() {
			if (this == SEARCHING)  return R.string.ID_Searching;
			else if (this == UNKNOWN)  return R.string.ID_Unknown;
			else if (this == ONLINE)  return R.string.ID_Online;
			else if (this == OFFLINE)  return R.string.ID_Offline;
			else return 0;
		};
		};
	
	/**
	 * Each constant's text equals its own name.
	 */
	public enum MODEL_TYPE {
		U30 {
			public String toString() {				
				return "U30";
			}
		},
		C120{
			public String toString() {
				return "C120";
			}
		},
		C200 {
			public String toString() {			
				return "C200";
			}
		},
		C3S2{
			public String toString() {
				return "C3S2";
			}
		},
	    
		;
		
		/**
		 * Matches the model names exactly; lower-case input such as "u30" gives null.
		 */
		public static MODEL_TYPE getByString(String val) {
			if ("U30".equals(val))  return U30;
			else if ("C120".equals(val))  return C120;
			else if ("C200".equals(val))  return C200;
			else if ("C3S2".equals(val))  return C3S2;
			else return null;
		}
	};
	
}

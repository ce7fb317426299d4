package com.Dalritor.smartphone.activity.setup;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.pojo.AP2;
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraGeneralSetting;
import com.Dalritor.smartphone.pojo.CameraTimeSetting;
import com.Dalritor.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Dalritor.smartphone.pojo.Site;
import com.Dalritor.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupAllActivity extends SmartphoneActivity {

  	int SDTotalSpace = 0;
    
	private SeekBar mSeekBar;
	private TextView mPortableSpace;
	private TextView mCarSpace;

	private EditText camera_name_et;
	private EditText et_email;

	/** entered Password */
    private EditText password_et;
    private ImageView imagelock;

	Camera camera2;
 
	CameraGeneralSetting cameraSetting;
	private CarCamcorderGeneralSetting carcamcorderSetting;
	/** Store downloaded language index */
	private int language_idx;
	/** an array contains language strings in current language */
	private static String[] mFwLanguageStrings;
	

	private Constants.RemoteControlAction mAction;

	private int mYear, mMonth, mDay,mHour, mMinute;

	private JSONObject jArray;
	
	private SmartphoneApplication mSmartphoneApplication;
	
	private List<HashMap<String, String>> fillMapsSites;
	 
 	private APModeInfo2 apModeInfo; 
 	
 	private CameraTimeSetting timeSetting;
 	private String saved_ap_ssid;
	private TextView cloudAP_ssid_text;
 	static boolean toCameraCloudNScanListActivityflag = false;

	
	
/**
 * This grows a trial font one pixel at a time until the text bounds reach the button size less 2
 * px of padding, then applies the largest size that fitted, times scalefactor, in pixels.
 */
void	tuneMaxSizetoFit(Button btn,String str,int button_height,int button_width,float scalefactor)
{
	WindowManager windowManager = getWindowManager();
	Display dd = windowManager.getDefaultDisplay();
	DisplayMetrics dm = new DisplayMetrics();
	dd.getMetrics(dm);

	float scaledDensity = dm.scaledDensity;
	Rect bounds =  new Rect();

	Paint p = new Paint();
	p.setTypeface(btn.getTypeface());

	float maxFont = 1;

	int height = 0;
	
	int width = 0;
	
	int button_padding = 2;
	
	
	// When the loop ends, maxFont is two past the last size that fitted: the size that overflowed
	// was measured and then incremented. If 14 fits and 15 overflows, maxFont ends at 16 and 14 is
	// used.
	while ( (height < button_height - button_padding) && (width < button_width - button_padding) ) {
		p.setTextSize(maxFont);
		p.getTextBounds(str, 0, str.length(), bounds);
		// left plus width equals bounds.right, so a glyph's left offset counts against the width.
		width = bounds.left + bounds.width();
		height = bounds.bottom-bounds.top;
		Log.i("ModaLog", "SetupAllActivity:  bounds.top="+-bounds.top+" bounds.bottom="+bounds.bottom+" maxFont="+maxFont +" btn.getTextSize="+btn.getTextSize());
		Log.i("ModaLog", "SetupAllActivity:  bounds.right="+bounds.right+" bounds.left="+bounds.left+" bounds.width()="+bounds.width()+" width="+width+" height="+height+" str.length()="+str.length());
		maxFont++;
	}

	maxFont=(maxFont-2)*scalefactor;
	btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFont);
	Log.i("ModaLog", "SetupAllActivity: tuneMaxSizetoFit maxFont="+ maxFont+" Scale maxFont="+maxFont+" btn.getHeight()="+btn.getHeight()+" btn.getWidth()="+btn.getWidth());
	
}

/**
 * This does the same search as tuneMaxSizetoFit but only returns the size, without scaling and
 * without changing the button.
 */
float getTuneMaxSize(Button btn,String str,int button_height,int button_width)
{
	WindowManager windowManager = getWindowManager();
	Display dd = windowManager.getDefaultDisplay();
	DisplayMetrics dm = new DisplayMetrics();
	dd.getMetrics(dm);

	float scaledDensity = dm.scaledDensity;
	Rect bounds =  new Rect();

	Paint p = new Paint();
	p.setTypeface(btn.getTypeface());

	float maxFont = 1;

	int height = 0;
	
	int width = 0;
	
	int button_padding = 2;
	
	
	while ( (height < button_height - button_padding) && (width < button_width - button_padding) ) {
		p.setTextSize(maxFont);
		p.getTextBounds(str, 0, str.length(), bounds);
		width = bounds.left + bounds.width();
		height = bounds.bottom-bounds.top;
		Log.i("ModaLog", "SetupAllActivity:  bounds.top="+-bounds.top+" bounds.bottom="+bounds.bottom+" maxFont="+maxFont +" btn.getTextSize="+btn.getTextSize());
		Log.i("ModaLog", "SetupAllActivity:  bounds.right="+bounds.right+" bounds.left="+bounds.left+" bounds.width()="+bounds.width()+" width="+width+" height="+height+" str.length()="+str.length());
		maxFont++;
	}

	Log.i("ModaLog", "SetupAllActivity: getTuneMaxSize maxFont="+ (maxFont-2) +" btn.getHeight()="+btn.getHeight()+" btn.getWidth()="+btn.getWidth());
	
	// This has the same off-by-two correction as in tuneMaxSizetoFit.
	return (maxFont-2);	
}


/**
 * The flag is static, so after the logout request it stays set across instances of this activity
 * until cleared elsewhere.
 */
void toCameraCloudNScanListActivity()
{
	
	mAction = Constants.RemoteControlAction.LOGOUT;
	remoteControl(mAction);
	toCameraCloudNScanListActivityflag = true;
}

	
	/**
	 * Sizes are read as megabytes: exponent 0 maps to "M", 1 to "G", and so on through "MGTPE".
	 */
	public static String readableFileSize(long size) {  
	    final int unit = 1024;  
	    // Math.log(0) is negative infinity, which casts to Integer.MIN_VALUE, so a size of 0 lands
	    // here with a negative exponent; the clamp below turns it into 0 and the result is "0MB".
	    int exp = (int) (Math.log(size)/Math.log(unit));  
	    if(exp<0) exp=0;
	    String pre = (new StringBuilder(String.valueOf("MGTPE".charAt(exp)))).toString();  
	    // test is the size in the chosen unit; test2 is what is left over after dropping the
	    // fraction, so 0 means the value is a whole number. For example, 2048 gives "2GB" and 1500
	    // gives "1.46GB".
	    double	test = size/Math.pow(unit, exp); 
	    long test2 = (long) (size - (long)(size/Math.pow(unit, exp))* Math.pow(unit, exp));
	    // 1000 to 1023 of a unit stays below the next exponent, so it is shown one unit up
	    // instead; 1000 gives "0.98GB".
	    if (test>=1000)
	    	return String.format("%.2f%sB",  test /unit, ((new StringBuilder(String.valueOf("MGTPE".charAt(exp+1))).toString())));
	    else if (test>=10)
	    	return String.format("%d%sB",  ((int)test), pre); 
	    else {
	    	// Values under 10 keep two decimals unless they are whole; values from 10 to 999 are
	    	// cut to an integer, so 50 gives "50MB".
	    	if (test2 == 0)
	    		return String.format("%d%sB",  ((int)test), pre); 
	    	else
	    		return String.format("%.2f%sB",  test, pre); 	
	    }
	}
	
	
	void adjustBarAndText(int progress)
	{
	    int nPortable;
	    int nCar;

		mSeekBar.setProgress(progress);

		// progress is a percentage in which the first share goes to portable and the rest to car.
		// Both shares use integer division and round down, so with 8001 and 30% they come to 2400
		// and 5600, one short of the total.
		nPortable = (SDTotalSpace) * (progress) / 100;
		nCar = (SDTotalSpace) * (100 - (progress)) / 100;

		String Portable=readableFileSize(nPortable);
		String Car=readableFileSize(nCar);
		mPortableSpace.setText(Portable);
		mCarSpace.setText(Car);
	}
	
	 /**
	  * This builds a new array and leaves from untouched. It goes through asList, so non-object
	  * entries are dropped first and idx counts only object entries. An idx out of range throws
	  * IndexOutOfBoundsException.
	  */
	 public static JSONArray remove(final int idx, final JSONArray from) {
	    final List<JSONObject> objs = asList(from);
	    objs.remove(idx);
	    final JSONArray ja = new JSONArray();
	    for (final JSONObject obj : objs) {
	        ja.put(obj);
	    }
	    return ja;
	}

	    /**
	     * Entries that are not JSON objects, including null, are skipped, so the list can be
	     * shorter than ja.
	     */
	    public static List<JSONObject> asList(final JSONArray ja) {
	        final int len = ja.length();
	        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
	        for (int i = 0; i < len; i++) {
	            final JSONObject obj = ja.optJSONObject(i);
	            if (obj != null) {
	                result.add(obj);
	            }
	        }
	        return result;
	    }

	    
	    /**
	     * This keeps the stored camera list newest first, with at most one entry per CameraID. The
	     * given camera goes to index 0, replacing any earlier entry with the same ID. It returns
	     * false on any JSONException, including a stored entry missing CameraID, CameraName or
	     * Password.
	     */
	    boolean SaveCloudCameraToSharedPreference(String macAddress,String cameraName,String pass)
		{
			JSONArray jArrayIn ;
			

				// The display prefix is stripped so the ID is stored and matched without it.
				if (macAddress.startsWith(getString(R.string.ID_PJ_Prefix)))
				{
					macAddress = macAddress.substring(getString(R.string.ID_PJ_Prefix).length(), macAddress.length());
				}
			
			JSONArray jArray = new JSONArray();
			String strCloudJson;
			
			try{
				
				jArray = JSONSharedPreferences.loadJSONArray(this,"SMARTPHNOE_", "CLOUDCAMERA");
				Log.i("ModaLog", "jArray length: "+(jArray != null ? jArray.length() : 0));
		           
				// JSONObject.quote escapes quotes and backslashes, so names and passwords with
				// these characters still parse as one object.
				strCloudJson = 
				 		 "[{'CameraID':" + JSONObject.quote(macAddress) + "," +                   
				                     		"'CameraName':" + JSONObject.quote(cameraName) + "," +
				                     		 "'Password':" + JSONObject.quote(pass) + 
				                  "}]";
				
				jArrayIn = new JSONArray(strCloudJson); 
				 
				Log.i("ModaLog", "strCloudJson CameraID: "+macAddress);
				Log.i("ModaLog", "jArrayIn length: "+jArrayIn.length());

					
		 		String cameraID = "";
		 		String cameraName_in = "";
		 		String password = "";
		 		boolean bFound = false;
		 		JSONArray jArray2 = null;
		 		
 				if((jArray != null) && (jArray.length()!=0))
				{ 
					
					
					//get old data
					for (int i=0;i<jArray.length();i++)
					{
						cameraID = jArray.getJSONObject(i).getString("CameraID");
						cameraName_in = jArray.getJSONObject(i).getString("CameraName");
						password = jArray.getJSONObject(i).getString("Password");
						// Matching is on the stripped ID only, so a new name or password for the
						// same camera replaces the old entry.
						if (cameraID.equals(macAddress) )
						{
							bFound = true;
							jArray2 = remove(i, jArray);
							break;
						}
					}
				}
 				
				if (bFound)
				{
					//move all entries one place down, the new one goes first
					if ( (jArray2 != null)  && (jArray2.length()!=0) )
					{
						// Each loop writes index i from index i-1, starting past the end, which
						// grows the array by one. For example, [A,B] becomes [A,A,B], and the put
						// at index 0 then gives [N,A,B].
						for (int i=jArray2.length();i>0;i--)
						{
							jArray2.put(i, jArray2.get(i-1));
						}
					}
					// When the matching entry was the only one, jArray2 is empty and this put
					// creates index 0.
					jArray2.put(0, jArrayIn.get(0));
					JSONSharedPreferences.saveJSONArray(this,"SMARTPHNOE_", "CLOUDCAMERA", jArray2);
				}
				else
				{
					if ( (jArray != null)  && (jArray.length()!=0) )
					{
						for (int i=jArray.length();i>0;i--)
							jArray.put(i, jArray.get(i-1));
					}
					jArray.put(0, jArrayIn.get(0));
					JSONSharedPreferences.saveJSONArray(this,"SMARTPHNOE_", "CLOUDCAMERA", jArray);
				}
				 
				return true;
 				
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}				
			
		}

	    
	    /**
	     * This compares each value held by the application with the value in the form or the
	     * camera settings, and returns true at the first difference. The order only affects which
	     * difference is logged.
	     */
	    boolean checkSetupItemIfModify()
	    {
	    	Log.i("ModaLog", "SetupAllActivity: checkSetupItemIfModify start!");
	       	
 
	    	if (! mSmartphoneApplication.getCameraPassword().equals(password_et.getText().toString())) 
	    	{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify Password have changed!");
	    		return true;
	    	}
	    	else
	    	{
	    		Camera cam;
	    		
	    		camera2 = mSmartphoneApplication.getCameraMacAndId();
				if (camera2!=null)
				{
					cam = camera2;
		    		Log.i("ModaLog", "SetupAllActivity: checkSetupItemIfModify cam.getName():"+cam.getName() );
		    		// The name is compared only when the stored camera name carries the prefix;
		    		// otherwise a renamed camera is not detected here.
		    		if (cam.getName().startsWith(getString(R.string.ID_PJ_Prefix)))
		    		{
		    			if (!cam.getName().substring(getString(R.string.ID_PJ_Prefix).length()).equals(camera_name_et.getText().toString()))
			    		{		    		
				    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify R2-xxx have changed!");
				    		return true;
			    		}
		    		}
		    		
				}
				
				// On/off settings are booleans on the application side and "ON"/"OFF" strings on
				// the camera side. Any other camera string matches neither branch and counts as
				// unchanged.
				if (( ( mSmartphoneApplication.getSoundType()) &&  (cameraSetting.getCameraGeneralSetting().getSound().equals("OFF")) ))
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> Operation Sound have changed!");
	    		return true;
	    		}
				else if (( ( !mSmartphoneApplication.getSoundType()) &&  (cameraSetting.getCameraGeneralSetting().getSound().equals("ON")) ))
		    	{
		    	Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> Operation Sound have changed!");
		    	return true;
		    	}
	    		else if ( !mSmartphoneApplication.getResolutionType().equals(carcamcorderSetting.getCarCamGeneralSetting().getResolution()) )
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModifyDelay Resolution Type have changed!");
	    		return true;
	    		}
	    		else if ( ( mSmartphoneApplication.getTimeLapseType() ) && (carcamcorderSetting.getCarCamGeneralSetting().getTime_lapse().equals("OFF")) )
	    		{
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> TimeLapse have changed!");
		    		return true;
	    		}
				else if (( ( !mSmartphoneApplication.getTimeLapseType()) &&  (carcamcorderSetting.getCarCamGeneralSetting().getTime_lapse().equals("ON")) ))
		    	{
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> TimeLapse have changed!");
		    		return true;
		    	}
	    		else if (! mSmartphoneApplication.getLanguage().equals(mFwLanguageStrings[language_idx]) )
	    		{
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify Language have changed!");
		    		return true;
	    		}
	    		else if ( !mSmartphoneApplication.getEmail().equals(et_email.getText().toString())) 
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify E-mail have changed!");
	    		return true;
	    		}
	    		else if ( !mSmartphoneApplication.getApSsid().equals(cloudAP_ssid_text.getText().toString()) ) 
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify mSmartphoneApplication.getApSsid():"+mSmartphoneApplication.getApSsid());
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify cloudAP_ssid_text:"+cloudAP_ssid_text.getText().toString());
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify AP have changed!");
	    		return true;
	    		}
		    	else if (!mSmartphoneApplication.getApSsid().equals(getString(R.string.ID_Click2AddCloudAP)))
	    		{ 
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword getApSsid():"+mSmartphoneApplication.getApSsid());
		    		apModeInfo = mSmartphoneApplication.getAPModeSetting2();
	    		
		    		List<AP2> apList = apModeInfo.getAPList();
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword apList size:"+(apList != null ? apList.size() : 0));
		    		AP2 ap;
		    		String cloudApPassword="";
		    		// Only the first AP with cloudActive "1" counts.
		    		for (int i=0;i<apList.size();i++)
		    		{		    			
		    			ap = apList.get(i);
		    			if (ap.getCloudActive().equals("1"))
		    			{
		    				cloudApPassword = ap.getPassword();
		    				Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword cloud AP found:"+ap.getSSID());
		    				break;
		    			}
		    		}

		    		if (!mSmartphoneApplication.getApPassword().equals(cloudApPassword)) 		    
		    		{
		    			Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword have changed!!");
		    			return true;
		    		}
	    		}
	    		

				if (( ( mSmartphoneApplication.getVoiceRecording()) &&  (carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording().equals("OFF")) ))
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> Voice Record  have changed!");
	    		return true;
	    		}
				else if (( ( !mSmartphoneApplication.getVoiceRecording()) &&  (carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording().equals("ON")) ))
		    	{
		    	Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> Voice Record  have changed!");
		    	return true;
		    	}
	    		else if ( (mSmartphoneApplication.getAutoRecordingType()) && (carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("OFF")) )
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> Power On record  have changed!");
	    		return true;
	    		}
	    		else if (( ( !mSmartphoneApplication.getAutoRecordingType()) &&  (carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON")) ))
		    	{
			    	Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> Power On record  have changed!");
			    	return true;
		    	}
	    		else if ( (mSmartphoneApplication.getLcdTimeOut()) && (carcamcorderSetting.getCarCamGeneralSetting().getLcdTimeOut().equals("OFF")) )
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> Lcd TimeOut  have changed!");
	    		return true;
	    		}
	    		else if (( ( !mSmartphoneApplication.getLcdTimeOut()) &&  (carcamcorderSetting.getCarCamGeneralSetting().getLcdTimeOut().equals("ON")) ))
		    	{
			    	Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> Lcd TimeOut  have changed!");
			    	return true;
		    	}
	    		else if ( (mSmartphoneApplication.getMotionDectorType()) && (carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("OFF")) )
	    		{
	    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> Motion Detector have changed!");
	    		return true;
	    		}
	    		else if (( ( !mSmartphoneApplication.getMotionDectorType()) &&  (carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON")) ))
		    	{
			    	Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> Motion Detector have changed!");
			    	return true;
		    	}
	    		else if ( ! mSmartphoneApplication.getDelayedShutdownType().equals(carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown() ))
	    		{
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModifyDelay shutdown have changed!");
		    		return true;
	    		}
	    		else if ( ! mSmartphoneApplication.getGSensor().equals(carcamcorderSetting.getCarCamGeneralSetting().getGsensor() ))
	    		{
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModifyDelay G-sensor have changed!");
		    		return true;
	    		} 
		    	else if (! ((mYear==Integer.valueOf(timeSetting.getCameraTimeSetting().getYear())) && (mMonth==(Integer.valueOf(timeSetting.getCameraTimeSetting().getMonth())-1)) &&
		    			    (mDay==Integer.valueOf(timeSetting.getCameraTimeSetting().getDay()))   && (mHour==Integer.valueOf(timeSetting.getCameraTimeSetting().getHour())) &&
		    			    (mMinute==Integer.valueOf(timeSetting.getCameraTimeSetting().getMinute()))
		    			    )
		    	)
	    		{
		    		Log.d("ModaLog", "SetupAllActivity: mYear:"+mYear+" mMonth:"+mMonth+" mDay:"+mDay+" mHour:"+mHour+" mMinute:"+mMinute);
		    		Log.d("ModaLog", "SetupAllActivity: timeSetting:"+timeSetting);		    		
		    		Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModifyDelay Date Time have changed!");
		    		return true;
	    		}
	    	}
	    	return false;
	    }

		
	
	/**
	 * This copies the e-mail and the cloud AP from the camera's AP mode settings into the
	 * application and updates the SSID label and the lock icon.
	 */
	private void refreshDirectAlertNotiSmartphoneUi() {
		Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi!!");
		apModeInfo = mSmartphoneApplication.getAPModeSetting2();
		
		if (apModeInfo != null) {
			if (mSmartphoneApplication!=null )
			{
				//Email
	    		fillMapsSites.clear();
	            Site st;
    			// Only the first site's e-mail is kept; an empty site list leaves the previous
    			// e-mail as it was.
    			List<Site> siteList = apModeInfo.getSiteList();
    			for (int i=0;i<siteList.size();i++)
    			{
    				HashMap<String, String> map = new HashMap<String, String>();
    				st = siteList.get(i);
    				if (i==0)
    				{
    				mSmartphoneApplication.setEmail(st.getEmail());
    				}
    			}
    			Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi mSmartphoneApplication.getEmail:"+mSmartphoneApplication.getEmail());

    			AP2 ap;
	    		List<AP2> apList = apModeInfo.getAPList();	    		
	    		// The password is cleared first, so it stays "" when no AP is cloud-active.
	    		mSmartphoneApplication.setApPassword("");
	    		for (int i=0;i<apList.size();i++)
	    		{
       				ap = apList.get(i);
   					if (ap.getCloudActive().equals("1"))
   					{
   						saved_ap_ssid = ap.getSSID();
   			    		cloudAP_ssid_text.setText(ap.getSSID());
   			    		mSmartphoneApplication.setApSsid(ap.getSSID());
   			    		mSmartphoneApplication.setApPassword(ap.getPassword());
   			    		
   			    		cloudAP_ssid_text.setTextColor(this.getResources().getColor(R.color.cloudap_connected));
   			    		
   			    		// The lock icon shows only when the active AP has a non-empty password.
   			    		if (ap.getPassword().equals(""))
   			    			imagelock.setVisibility(View.INVISIBLE);
   			    		else 
   			    			imagelock.setVisibility(View.VISIBLE);
   			    		
   						break;
   					}
   					else
   						mSmartphoneApplication.setApSsid(getString(R.string.ID_Click2AddCloudAP));
   					
   							
	    		}	
	    		
				// With no APs, the loop never runs, so the placeholder is set here instead.
				if (apList.size()==0)
					mSmartphoneApplication.setApSsid(getString(R.string.ID_Click2AddCloudAP));
  			
			}
		}		
		Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi mSmartphoneApplication.getApSsid:"+mSmartphoneApplication.getApSsid());
	}
	
}

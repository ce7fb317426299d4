/*
 * Builds one APModeInfo2 from a SAX stream that holds both site records and an AP list. A NEW
 * element opens a Site and an APList element opens the AP section, where each SSID element starts
 * a new AP2. Text callbacks then route each tag's value to whichever object is open, and the site
 * takes precedence for tags both accept. Closing ACTIVE files the site, closing CloudACTIVE files
 * the AP, and closing APList copies the AP status and count into the response. The open objects,
 * the two flags and the appended text buffers are shared by all three callbacks, so the result
 * depends on elements arriving in that order.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.pojo.AP2;
import com.Dalritor.smartphone.pojo.APModeInfo2;
import com.Dalritor.smartphone.pojo.Site;
import com.Jalvotro.smartphone.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetAPModeInfoParser2 extends BaseParser<APModeInfo2> {

	private static final String TAG_SSID = "SSID";
	private static final String TAG_PASSWORD = "PASSWORD";
	private static final String TAG_CIPHER = "CIPHER";
	
	private static final String TAG_USER_ID = "USERID";
	private static final String TAG_USERNAME = "USERNAME";
	private static final String TAG_LOGIN_ID = "LOGINID";
	private static final String TAG_LOGIN_PASSWORD = "LOGINPASSWORD";
	private static final String TAG_EMAIL = "EMAIL";
	
	private static final String TAG_CHANNEL_ID = "CHANNEL_ID";
	private static final String TAG_CHANNEL_NAME = "CHANNEL_NAME";
	private static final String TAG_CAMERA_NAME = "CAMERA_NAME";
	
	private static final String TAG_CLOUD_ACTIVE = "CloudACTIVE";
	
	private static final String TAG_ACCESS_TOKEN = "ACCESS_TOKEN";
	private static final String TAG_MAC_KEY = "MAC_KEY";
	private static final String TAG_CREATED_AT = "CREATED_AT";
	
	private static final String TAG_FTP_URL = "FTP_URL";
	private static final String TAG_FTP_USERNAME = "FTP_USERNAME";
	private static final String TAG_FTP_PASSWORD = "FTP_PASSWORD";
	private static final String TAG_TIME_ZONE = "TIME_ZONE";
	
	private static final String TAG_AP_INFO = "APList";
	private static final String TAG_NEW = "NEW";
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_ACTIVE = "ACTIVE";
	
	/**
	 * The site and AP currently being filled; each is null until its opening element and is set
	 * back to null once it has been added to the response.
	 */
	private AP2 ap;
	private Site site;
	/**
	 * Hold the last text seen for each tag; of these only ap_status is read outside the callback
	 * that sets it, when APList closes.
	 */
	private String status;
	private String username;
	private String new_state;
	private String ap_status;
	private String active;
	private String cloud_active;
	
	private String cipher;
	
	private String userid;
	private String loginid;
	private String loginpassword;
	
	private String channel_id;
	private String ftpUrl;
	private String ftpAcc;
	private String ftpPas;
	private String time_zone;
	
	private String access_token;
	private String mac_key;
	private String created_at;
	
	/**
	 * Single result object that every completed site and AP is added to; getResponse hands back
	 * this same instance.
	 */
	private APModeInfo2 response = new APModeInfo2();
	
	/**
	 * Running counts of filed entries; totalSite is pushed to the response after every site, but
	 * totalAP only when APList closes.
	 */
	private int totalSite = 0;
	private int totalAP = 0;
	
	/**
	 * Buffers that concatenate text chunks instead of replacing them; they start empty and are
	 * cleared when a site or AP is filed, so a second SSID "B" after "A" is stored as "B", not
	 * "AB".
	 */
	private String ssid = "";
	private String pwd = "";
	private String eml = "";
	private String chname = "";
	
	/**
	 * Say which object is open: inSiteInfo runs from a NEW start to the next ACTIVE end, and
	 * inAPModeInfo from an APList start to its end.
	 */
	boolean inSiteInfo = false;
	boolean inAPModeInfo = false;


	@Override
	protected APModeInfo2 getResponse() {
		return response;
	}

	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		Log.i("ModaLog", "onElementStart, localName: " + localName);
		
		// NEW both opens a site here and carries its own text, which onCharacters then stores on
		// that same site.
		if (TAG_NEW.equals(localName)) {
			site = new Site();
			inSiteInfo = true;
		}
		
		if (TAG_AP_INFO.equals(localName)) {
			inAPModeInfo = true;
		}
		
		// An SSID outside APList creates no AP, so there is no AP to receive the tags that follow
		// it.
		if (inAPModeInfo && TAG_SSID.equals(localName)) {
			ap = new AP2();
		}

	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		Log.i("ModaLog", "onCharacters, currentTag: " + currentTag);
		
		if(TAG_NEW.equals(currentTag)){
			new_state = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setNew(new_state);
			}
		}
		else if(TAG_STATUS.equals(currentTag)){
			status = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setStatus(status);
			}
			else if(inAPModeInfo){
				ap_status = status;
			}
		}
		 else if (TAG_USERNAME.equals(currentTag)) {
			username = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setUsername(username);
			}
		}
		 else if (TAG_EMAIL.equals(currentTag)) {
			// text may be delivered in several chunks, so it is appended
			eml = eml+(new String(ch, start, length));
			if (inSiteInfo) {
				site.setEmail(eml);
			}
		}
		
		 else if (TAG_SSID.equals(currentTag)) {
			 ssid = ssid + (new String(ch, start, length));
			 if (inAPModeInfo) {
				 ap.setSSID(ssid);
			 }
		}

		 else if(TAG_PASSWORD.equals(currentTag)){	
			 pwd = pwd + (new String(ch, start, length));
			 if (inSiteInfo) {
					site.setPassword(pwd);
				}
				else if (inAPModeInfo){
					ap.setPassword(pwd);
				}
		 }
		 else if(TAG_CIPHER.equals(currentTag)){		
			cipher = getStringValue(ch, start, length);
			if(inAPModeInfo){
				ap.setCipher(cipher);
			}
		}
		
		else if(TAG_ACCESS_TOKEN.equals(currentTag)){
			 access_token = getStringValue(ch, start, length);
			 if (inSiteInfo) {
					site.setAccessToken(access_token);
				}
		}
		else if(TAG_MAC_KEY.equals(currentTag)){
			 mac_key = getStringValue(ch, start, length);
			 if (inSiteInfo) {
					site.setMacKey(mac_key);
				}
		}
		else if(TAG_CREATED_AT.equals(currentTag)){
			 created_at = getStringValue(ch, start, length);
			 if (inSiteInfo) {
					site.setCreatedAt(created_at);
				}
		}
		else if (TAG_CHANNEL_ID.equals(currentTag)) {
			channel_id = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setChID(channel_id);
			}
		}
		else if (TAG_CHANNEL_NAME.equals(currentTag)){
			chname = chname + (new String(ch, start, length));
			if (inSiteInfo) {
				site.setCName(chname);
			}
		}
		else if (TAG_CAMERA_NAME.equals(currentTag)){
			chname = chname + (new String(ch, start, length));
			if (inSiteInfo) {
				site.setCName(chname);
			}
		}
		else if(TAG_FTP_URL.equals(currentTag)){
			ftpUrl = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setFTPUrl(ftpUrl);
			}
		}
		
		else if(TAG_FTP_USERNAME.equals(currentTag)){
			ftpAcc = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setFTPAcc(ftpAcc);
			}
		}
		else if(TAG_FTP_PASSWORD.equals(currentTag)){
			ftpPas = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setFTPPas(ftpPas);
			}
		}
		else if(TAG_TIME_ZONE.equals(currentTag)){
			time_zone = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setTime_Zone(time_zone);
			}
		}
		else if (TAG_USER_ID.equals(currentTag)) {
			userid = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setUserId(userid);
			}
		}
		else if(TAG_LOGIN_ID.equals(currentTag)){
			loginid = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setLoginId(loginid);
			}
		}
		else if(TAG_LOGIN_PASSWORD.equals(currentTag)){
			loginpassword = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setLoginPassword(loginpassword);
			}
		}
		else if(TAG_ACTIVE.equals(currentTag)){
			active = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setActive(active);
			}
		}
		else if(TAG_CLOUD_ACTIVE.equals(currentTag)){
			active = getStringValue(ch, start, length);
			if(inAPModeInfo){
				ap.setCloudActive(active);
			}
		}

	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {
		Log.i("ModaLog", "onElementEnd, localName: " + localName);
		
		// Closing ACTIVE completes a site: it is added, the counter is published (the second site
		// gives totalSite 2), and the site buffers are emptied for the next one.
		if(TAG_ACTIVE.equals(localName)){
			if (inSiteInfo) {
				response.getSiteList().add(site);
				site = null;
				inSiteInfo = false;
				totalSite++;
				response.setTotalSite(totalSite);
				pwd = "";
				eml = "";
				chname = "";
			}
		}
		else if (TAG_CLOUD_ACTIVE.equals(localName)) {
			if(inAPModeInfo && !"".equals(ap.getSSID()) ){
				response.getAPList().add(ap);
				ap = null;
				totalAP++;
				ssid = "";
				pwd = "";
			}
		}
		else if (TAG_AP_INFO.equals(localName)) {
			if(inAPModeInfo){
				response.setAP_Status(ap_status);
				response.setTotalAP(totalAP);
				inAPModeInfo = false;
			}
			
		}

	}

}

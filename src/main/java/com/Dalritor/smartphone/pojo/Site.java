/*
 * Flat record of eighteen string fields, each starting as an empty string, of the kind
 * CloudModeInfo keeps in its site list. Every field has one getter and one setter that store and
 * return it unchanged. Values such as created_at and active stay plain strings, so nothing here
 * parses or checks them.
 */
package com.Dalritor.smartphone.pojo;

public class Site {
	   private String username = "";
       private String password = "";
       private String access_token = "";
       private String mac_key = "";
       private String created_at = "";
       private String c_name = "";
       private String ch_id = "";
       private String ftp_url = "";
       private String ftp_acc = "";
       private String ftp_pas = "";
       private String active = "";
       /**
        * Named new_state because new is a reserved word in Java and cannot be a field name; its
        * accessors are getNew and setNew.
        */
       private String new_state = "";
       private String status = "";
       private String email = "";
       private String time_zone= "";
       private String user_id = "";
       private String login_id = "";
       private String login_password = "";

	public Site() {
		super();
	}

	/**
	 * Setters accept null, which replaces the empty default, so a getter may return null after a
	 * set even though it never does for a fresh object.
	 */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccessToken() {
		return access_token;
	}

	public void setAccessToken(String accessToken) {
		this.access_token = accessToken;
	}

	public String getMacKey() {
		return mac_key;
	}

	public void setMacKey(String macKey) {
		this.mac_key = macKey;
	}

	public String getCreatedAt() {
		return created_at;
	}

	public void setCreatedAt(String createdAt) {
		this.created_at = createdAt;
	}

	/**
	 * Accessor casing varies from field to field. JavaBeans introspection would report getCName as
	 * CName, getChID as chID, getFTPUrl as FTPUrl and getTime_Zone as time_Zone, so any mapping by
	 * property name must use those exact forms.
	 */
	public String getCName() {
		return c_name;
	}

	public void setCName(String CName) {
		this.c_name = CName;
	}
	
	public String getChID() {
		return ch_id;
	}

	public void setChID(String ChID) {
		this.ch_id = ChID;
	}

	public String getFTPUrl() {
		return ftp_url;
	}

	public void setFTPUrl(String FTPUrl) {
		this.ftp_url = FTPUrl;
	}
	
	public String getFTPAcc() {
		return ftp_acc;
	}

	public void setFTPAcc(String FTPAcc) {
		this.ftp_acc = FTPAcc;
	}
	
	public String getFTPPas() {
		return ftp_pas;
	}

	public void setFTPPas(String FTPPas) {
		this.ftp_pas = FTPPas;
	}
	
	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}
	
	public String getNew() {
		return new_state;
	}

	public void setNew(String new_state) {
		this.new_state = new_state;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * This is the only accessor pair that keeps an underscore, giving the property name time_Zone
	 * rather than timeZone.
	 */
	public String getTime_Zone() {
		return time_zone;
	}

	public void setTime_Zone(String time_zone) {
		this.time_zone = time_zone;
	}
	
	/**
	 * The user_id and login_id values are separate strings, and nothing here relates them to
	 * username or email.
	 */
	public String getUserId() {
		return user_id;
	}

	public void setUserId(String user_id) {
		this.user_id = user_id;
	}

	public String getLoginId() {
		return login_id;
	}

	public void setLoginId(String login_id) {
		this.login_id = login_id;
	}

	public String getLoginPassword() {
		return login_password;
	}

	public void setLoginPassword(String login_password) {
		this.login_password = login_password;
	}
	
	/**
	 * Lists all eighteen fields in an order that differs from the declarations. It starts with
	 * new_state under the label new and ends with active, so a reader matching output to fields
	 * should go by the labels.
	 */
	@Override
    public String toString() {
        return "Site [new= " + new_state + ", status=" + status + ", username=" + username + ", email=" + email +  ", password=" + password + ", access_token=" + access_token + ", mac_key=" + mac_key +
                ", created_at=" + created_at + ", c_name=" + c_name  + ", ch_id=" + ch_id + ", ftp_url=" + ftp_url + ", ftp_acc=" + ftp_acc + ", ftp_pas=" + ftp_pas + ", time_zone=" + time_zone + ", user_id=" + user_id + ", login_id=" + login_id + ", login_password=" + login_password + 
        		", active=" + active + "]";
    }
	
}

/*
 * Holds five string settings, each starting as an empty string. The getters and setters use
 * camel-case names, while the fields and toString labels keep their underscore spellings.
 */
package com.Dalritor.smartphone.pojo;

public class GSetting {
	 private String sound = "";
	 private String tv_system = "";
	 private String sd_percent_for_car = "";
	 private String language = "";
	 private String support_language = "";

	public GSetting() {
		super();
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	/**
	 * Because accessor and field names differ, JavaBeans introspection decapitalizes the getter
	 * names. It reports the properties TVSystem, SDPercentForCar and supportLanguage, since a
	 * leading pair of capitals is left unchanged.
	 */
	public String getTVSystem() {
		return tv_system;
	}

	public void setTVSystem(String TVSystem) {
		this.tv_system = TVSystem;
	}

	public String getSDPercentForCar() {
		return sd_percent_for_car;
	}

	public void setSDPercentForCar(String sDPercentForCar) {
		this.sd_percent_for_car = sDPercentForCar;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSupportLanguage() {
		return support_language;
	}

	public void setSupportLanguage(String supportLanguage) {
		this.support_language = supportLanguage;
	}

	@Override
	public String toString() {
		return "GSetting [sound=" + sound + ", tv_system="
				+ tv_system + ", sd_percent_for_car=" + sd_percent_for_car + ", language="
				+ language + ", support_language=" + support_language + "]";
	}
}

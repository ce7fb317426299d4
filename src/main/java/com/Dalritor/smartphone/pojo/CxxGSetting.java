/*
 * Plain holder of six string settings, each starting as an empty string. Getters therefore return
 * an empty string rather than null for values that were never set.
 */
package com.Dalritor.smartphone.pojo;

public class CxxGSetting {
	/**
	 * Setters store whatever they are passed, so a null argument replaces the empty default and
	 * later appears as the text null in toString.
	 */
	private String resolution = "";
	private String light = "";
	private String slow_motion = "";
	private String night_mode = "";
	private String time_lapse = "";
	private String self_timer = "";

	public CxxGSetting() {
		super();
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getLight() {
		return light;
	}

	public void setLight(String light) {
		this.light = light;
	}

	public String getSlow_motion() {
		return slow_motion;
	}

	public void setSlow_motion(String slow_motion) {
		this.slow_motion = slow_motion;
	}

	public String getNight_mode() {
		return night_mode;
	}

	public void setNight_mode(String night_mode) {
		this.night_mode = night_mode;
	}

	public String getTime_lapse() {
		return time_lapse;
	}

	public void setTime_lapse(String time_lapse) {
		this.time_lapse = time_lapse;
	}

	public String getSelf_timer() {
		return self_timer;
	}

	public void setSelf_timer(String self_timer) {
		this.self_timer = self_timer;
	}

	/**
	 * Labels use the underscore field names, such as slow_motion, rather than the getter names
	 * such as getSlow_motion.
	 */
	@Override
	public String toString() {
		return "CxxGSetting [resolution=" + resolution + ", light=" + light
				+ ", slow_motion=" + slow_motion + ", night_mode="
				+ night_mode + ", time_lapse=" + time_lapse + ", self_timer="
				+ self_timer + "]";
	}

}

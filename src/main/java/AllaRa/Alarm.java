package AllaRa;

/**
 * Class representing a VALARM component.
 * 
 */
public class Alarm implements Cloneable {

	private int action = 0;
	private String attachment, formatType, duration, description, attendee, summary, trigger;
	private int repeat = 0;
	
	/**
	 * Every string field starts empty rather than null, so the length checks in toIcal never meet
	 * a null.
	 */
	public Alarm(){
		this.reset();
	}
	
	/**
	 * The alarm is reset first, so any field that is not passed in keeps its empty default.
	 */
	public Alarm(String trigger, int action){
		this.reset();
		setTrigger(trigger);
		setAction(action);
	}
	
	public void reset() {
		attachment = "";
		formatType = "";
		duration = "";
		description = "";
		attendee = "";
		summary = "";
		trigger = "";
		action = 0;
		repeat = 0;
	}
	
	/**
	 * The action type of the alarm. Valid values are
	 * NONE, AUDIO, DISPLAY, and EMAIL.
	 */
	public void setAction(int act) throws NetException {
		// Only 0 to 3 are accepted, which matches the codes parse assigns: 0 NONE, 1 AUDIO, 2
		// DISPLAY, 3 EMAIL.
		if(act < 0 || act >= 4){
			throw new NetException(222, "Invalid value for AlarmAction.");
		}
		action = act;
	}

	
	/**
	 * The attachment (ATTACH property) of the alarm.
	 */
	public void setAttachment(String val) throws NetException {
		attachment = val;
	}
	

	/**
	 * The content type (FMTTYPE parameter) of the attachment.
	 */
	public void setFormatType(String val) throws NetException {
		formatType = val;
	}
	
	
	/**
	 * The duration of the alarm.
	 */
	public void setDuration(String val) throws NetException {
		duration = val;
	}
	
	
	/**
	 * Description for an alarm.
	 */
	public void setDescription(String val) throws NetException {
		description = val;
	}
	
	
	/**
	 * The Cal Address of a calendar user who will be sent an EMAIL regarding 
	 * alarms with an action of EMAIL.
	 */
	public void setAttendee(String val) throws NetException {
		attendee = val;
	}
	
	
	/**
	 * Summary/subject line for email alarms.
	 */
	public void setSummary(String val) throws NetException {
		summary = val;
	}
	
	/**
	 * The trigger time for the alarm.
	 */
	public void setTrigger(String val) throws NetException {
		trigger = val;
	}
	
	/**
	 * The number of times to fire the alarm.
	 */
	public void setRepeat(int val) throws NetException {
		repeat = val;
	}
	
	/**
	 * The action type of the alarm. Valid values are
	 * NONE, AUDIO, DISPLAY, and EMAIL.
	 */
	public int getAction() {
		return action;
	}
		
	
	/**
	 * The attachment (ATTACH property) of the alarm.
	 */
	public String getAttachment() {
		return attachment;
	}
	
	
	/**
	 * The content type (FMTTYPE parameter) of the attachment.
	 */
	public String getFormatType() {
		return formatType;
	}
	
	
	/**
	 * The duration of the alarm.
	 */
	public String getDuration() {
		return duration;
	}
	
	
	/**
	 * Description for an alarm.
	 */
	public String getDescription() {
		return description;
	}
	
	
	/**
	 * The Cal Address of a calendar user who will be sent an EMAIL regarding 
	 * alarms with an action of EMAIL.
	 */
	public String getAttendee() {
		return attendee;
	}
	
	
	/**
	 * Summary/subject line for email alarms.
	 */
	public String getSummary() {
		return summary;
	}
	
	/**
	 * The trigger time for the alarm.
	 */
	public String getTrigger() {
		return trigger;
	}
	
	/**
	 * The number of times to fire the alarm.
	 */
	public int getRepeat() {
		return repeat;
	}

	
	
	// currentPath is the path of a VALARM element
	public void parse(IcsReader reader, String currentPath) throws NetException{
		ValueReader vr = new ValueReader();
		String actionValue = vr.readPathValue(reader, currentPath, "/ACTION");
		setDuration(vr.readPathValue(reader, currentPath, "/DURATION"));
		setDescription(vr.readPathValue(reader, currentPath, "/DESCRIPTION"));
		setAttendee(vr.readPathValue(reader, currentPath, "/ATTENDEE"));
		setSummary(vr.readPathValue(reader, currentPath, "/SUMMARY"));
		setTrigger(vr.readPathValue(reader, currentPath, "/TRIGGER"));
		setAttachment(vr.readPathValue(reader, currentPath, "/ATTACH"));
		setRepeat(vr.parseInteger(vr.readPathValue(reader, currentPath, "/REPEAT")));

		if(actionValue.equals("AUDIO"))
			setAction(1);
		else if(actionValue.equals("DISPLAY"))
			setAction(2);
		else if(actionValue.equals("EMAIL"))
			setAction(3);
		else
			setAction(0);

		String attachPath = currentPath + "/ATTACH";
		// FMTTYPE is read from the ATTACH node. If it cannot be read, the exception is
		// swallowed and formatType keeps its previous value.
		try{
			reader.navigate(attachPath);
			setFormatType(reader.getParam("FMTTYPE"));
		}catch(NetException ne){
		}
	}
	
	
	/**
	 * Get an iCalendar property-value-set representation of the Alarm class
	 * instance.
	 * 
	 * @return the iCalendar property-value-set
	 */
	public String toIcal() {
		String aout = "";
		ContentBuilder sb = new ContentBuilder();
		
		// An alarm with action 0 produces an empty string and skips all checks, so even a missing
		// trigger is accepted.
		if (this.getAction() == 0) {			
			aout = "";
		} else {
			if (trigger.length() == 0)
				throw new NetException(702, "A Trigger is required for each alarm.");

			// Duration and repeat must be set together. For example, a duration with repeat 0
			// throws code 703, and so does repeat 2 with no duration.
			if ((duration.length() > 0) && (repeat == 0))
				throw new NetException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
			if ((duration.length() == 0) && (repeat > 0))
				throw new NetException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");

			String paramString = "";
			if (this.getFormatType().length() > 0) {
				paramString = "FMTTYPE=" + this.getFormatType().trim();
			}

			CalDavClient.appendProperty(sb, "BEGIN", "VALARM");
			CalDavClient.appendProperty(sb, "TRIGGER", this.getTrigger());
			CalDavClient.appendProperty(sb, "DURATION", this.getDuration());
			CalDavClient.appendIntProperty(sb, "REPEAT", this.getRepeat());
			
			switch (this.getAction()) {
			case 1:// AUDIO
				CalDavClient.appendProperty(sb, "ACTION", "AUDIO");
				CalDavClient.appendPropertyWithParams(sb, "ATTACH", this.getAttachment(), paramString);
				break;
			case 2:// DISPLAY
				CalDavClient.appendProperty(sb, "ACTION", "DISPLAY");
				CalDavClient.appendProperty(sb, "DESCRIPTION", this.getDescription());
				break;
			case 3:// EMAIL
				CalDavClient.appendProperty(sb, "ACTION", "EMAIL");
				CalDavClient.appendProperty(sb, "SUMMARY", this.getSummary());
				CalDavClient.appendProperty(sb, "DESCRIPTION", this.getDescription());
				CalDavClient.appendProperty(sb, "ATTENDEE", this.getAttendee());
				CalDavClient.appendPropertyWithParams(sb, "ATTACH", this.getAttachment(), paramString);
				break;
			// This is reached only if action is outside 1 to 3, which setAction does not allow.
			default:
				throw new NetException(222, "Invalid action encountered when building an alarm.");
			}
			
			CalDavClient.appendProperty(sb, "END", "VALARM");
			
			aout = sb.build();
		}
		return aout;
	
	}
	
	
	
	/**
	 * The copy is shallow, but every field is either a String or an int.
	 */
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}	

	public void load(IcsReader reader, String currentPath) throws NetException {
		parse(reader, currentPath);
	}

	public String toICalendar() {
		return toIcal();
	}
}

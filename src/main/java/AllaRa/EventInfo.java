/*
 * Holds calendar query settings as plain fields with getters and setters. It also holds a property
 * filter that parseParameters splits into parallel names and values lists. Only setEventType
 * validates its input.
 */
package AllaRa;

import java.util.StringTokenizer;
import java.util.Vector;

public class EventInfo implements Cloneable
{
private String startDate;
private String endDate;
private String recurrenceStart;
private String recurrenceEnd;
private String alarmStart;
private String alarmEnd;
private String propertyFilter;
private String customXml;
private String uid;
private int eventType;
private boolean returnCalendarData;
/**
 * Parallel to values, so index i of each holds one filter entry. Both stay null until
 * parseParameters runs and are replaced on every call.
 */
public Vector names;
public Vector values;
public  EventInfo()
{
  startDate = "";
  endDate = "";
  recurrenceStart = "";
  recurrenceEnd = "";
  alarmStart = "";
  alarmEnd = "";
  propertyFilter = "";
  customXml = "";
  uid = "";
  eventType = 0;
  returnCalendarData = true;
}
/**
 * Setters store values as given, null included; of the setters, only setEventType ever throws its
 * declared NetException.
 */
public void setReturnCalendarData(boolean returnCalendarData)
        throws NetException
{
  this.returnCalendarData = returnCalendarData;
}
public void setStartDate(String startDate)
        throws NetException
{
  this.startDate = startDate;
}
public void setEndDate(String endDate)
        throws NetException
{
  this.endDate = endDate;
}
public void setRecurrenceStart(String recurrenceStart)
        throws NetException
{
  this.recurrenceStart = recurrenceStart;
}
public void setRecurrenceEnd(String recurrenceEnd)
        throws NetException
{
  this.recurrenceEnd = recurrenceEnd;
}
public void setAlarmStart(String alarmStart)
        throws NetException
{
  this.alarmStart = alarmStart;
}
public void setAlarmEnd(String alarmEnd)
        throws NetException
{
  this.alarmEnd = alarmEnd;
}
public void setPropertyFilter(String propertyFilter)
        throws NetException
{
  this.propertyFilter = propertyFilter;
}
public void setCustomXml(String customXml)
        throws NetException
{
  this.customXml = customXml;
}
public void setUid(String uid)
        throws NetException
{
  this.uid = uid;
}
public void setEventType(int eventType)
        throws NetException
{
  // Valid types are 0 through 4. Anything else throws 222 and keeps the old type.
  if (eventType < 0 || eventType >= 5)
    throw new NetException(222, "Invalid EventType enumeration.");
  this.eventType = eventType;
}
/**
 * isEnabled and the accessors that follow read the same fields as the named getters below.
 * isEnabled gives returnCalendarData, getAddress startDate, getSubject endDate, getFrom and getTo
 * the recurrence bounds, getCc and getBcc the alarm bounds, getParameters the filter,
 * getDescription the custom XML and getValue the uid.
 */
public boolean isEnabled()
        throws NetException
{
  return returnCalendarData;
}
public String getAddress()
        throws NetException
{
  return startDate;
}
public String getSubject()
        throws NetException
{
  return endDate;
}
public String getFrom()
        throws NetException
{
  return recurrenceStart;
}
public String getTo()
        throws NetException
{
  return recurrenceEnd;
}
public String getCc()
        throws NetException
{
  return alarmStart;
}
public String getBcc()
        throws NetException
{
  return alarmEnd;
}
public String getParameters()
        throws NetException
{
  return propertyFilter;
}
public String getDescription()
        throws NetException
{
  return customXml;
}
public String getValue()
        throws NetException
{
  return uid;
}
public int getEventType()
        throws NetException
{
  return eventType;
}
/**
 * Splits the filter on commas and each entry at its first '=', trimming both sides. Entries
 * without '=' get an empty value, and StringTokenizer skips empty entries. For example, "a=1,
 * b,,c=x=y" gives names a, b, c and values 1, "", x=y.
 */
public void parseParameters()
        throws NetException
{
  names = new Vector();
  values = new Vector();
  int index;
  StringTokenizer tokens = new StringTokenizer(propertyFilter, ",", false);
  while (tokens.hasMoreTokens())
  {
    String token = tokens.nextToken();
    index = token.indexOf("=");
    if (index == -1)
    {
      names.add(token.trim());
      values.add("");
    }
    else
    {
      names.add(StringUtil.substring(token, 0, index).trim());
      values.add(StringUtil.substringFrom(token, index + 1).trim());
    }
  }
}
/**
 * Object.clone is shallow, so a copy shares the names and values vectors with the original.
 */
@Override
public Object clone()
                 throws CloneNotSupportedException
{
  return super.clone();
}

public String getStartDate()
        throws NetException
{
  return startDate;
}
public String getEndDate()
        throws NetException
{
  return endDate;
}
public String getRecurrenceStart()
        throws NetException
{
  return recurrenceStart;
}
public String getRecurrenceEnd()
        throws NetException
{
  return recurrenceEnd;
}
public String getAlarmStart()
        throws NetException
{
  return alarmStart;
}
public String getAlarmEnd()
        throws NetException
{
  return alarmEnd;
}
public boolean getReturnCalendarData()
        throws NetException
{
  return returnCalendarData;
}
public String getPropertyFilter()
        throws NetException
{
  return propertyFilter;
}
/**
 * Same as parseParameters.
 */
public void parsePropertyFilter()
        throws NetException
{
  parseParameters();
}
public String getCustomXml()
        throws NetException
{
  return customXml;
}
public String getUid()
        throws NetException
{
  return uid;
}
}

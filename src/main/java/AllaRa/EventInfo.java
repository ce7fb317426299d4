package AllaRa;

import java.util.StringTokenizer;
import java.util.Vector;

public class EventInfo implements Cloneable
{
private String address;
private String subject;
private String from;
private String to;
private String cc;
private String bcc;
private String parameters;
private String description;
private String value;
private int eventType;
private boolean enabled;
public Vector names;
public Vector values;
public  EventInfo()
{
  address = "";
  subject = "";
  from = "";
  to = "";
  cc = "";
  bcc = "";
  parameters = "";
  description = "";
  value = "";
  eventType = 0;
  enabled = true;
}
public void setEnabled(boolean enabled)
        throws NetException
{
  this.enabled = enabled;
}
public void setAddress(String address)
        throws NetException
{
  this.address = address;
}
public void setSubject(String subject)
        throws NetException
{
  this.subject = subject;
}
public void setFrom(String sender)
        throws NetException
{
  this.from = sender;
}
public void setTo(String recipient)
        throws NetException
{
  this.to = recipient;
}
public void setCc(String cc)
        throws NetException
{
  this.cc = cc;
}
public void setBcc(String bcc)
        throws NetException
{
  this.bcc = bcc;
}
public void setParameters(String parameters)
        throws NetException
{
  this.parameters = parameters;
}
public void setDescription(String description)
        throws NetException
{
  this.description = description;
}
public void setValue(String value)
        throws NetException
{
  this.value = value;
}
public void setEventType(int eventType)
        throws NetException
{
  // Accepted EventType values are 0 to 4; anything else throws 222 and keeps the old value.
  if (eventType < 0 || eventType >= 5)
    throw new NetException(222, "Invalid EventType enumeration.");
  this.eventType = eventType;
}
public boolean isEnabled()
        throws NetException
{
  return enabled;
}
public String getAddress()
        throws NetException
{
  return address;
}
public String getSubject()
        throws NetException
{
  return subject;
}
public String getFrom()
        throws NetException
{
  return from;
}
public String getTo()
        throws NetException
{
  return to;
}
public String getCc()
        throws NetException
{
  return cc;
}
public String getBcc()
        throws NetException
{
  return bcc;
}
public String getParameters()
        throws NetException
{
  return parameters;
}
public String getDescription()
        throws NetException
{
  return description;
}
public String getValue()
        throws NetException
{
  return value;
}
public int getEventType()
        throws NetException
{
  return eventType;
}
/**
 * Splits parameters on commas into parallel names and values lists; a token without "=" gets an
 * empty value. Empty tokens are skipped by StringTokenizer.
 */
public void parseParameters()
        throws NetException
{
  // Each call replaces both lists, so earlier results are dropped.
  names = new Vector();
  values = new Vector();
  int index;
  StringTokenizer tokens = new StringTokenizer(parameters, ",", false);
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
      // Name and value are split at "=" and trimmed, e.g. "a = 1" gives names "a" and values "1".
      names.add(StringUtil.substring(token, 0, index).trim());
      values.add(StringUtil.substringFrom(token, index + 1).trim());
    }
  }
}
@Override
public Object clone()
                 throws CloneNotSupportedException
{
  return super.clone();
}

public String getStartDate()
        throws NetException
{
  return address;
}
public String getEndDate()
        throws NetException
{
  return subject;
}
public String getRecurrenceStart()
        throws NetException
{
  return from;
}
public String getRecurrenceEnd()
        throws NetException
{
  return to;
}
public String getAlarmStart()
        throws NetException
{
  return cc;
}
public String getAlarmEnd()
        throws NetException
{
  return bcc;
}
public boolean getReturnCalendarData()
        throws NetException
{
  return enabled;
}
public String getPropertyFilter()
        throws NetException
{
  return parameters;
}
public void parsePropertyFilter()
        throws NetException
{
  parseParameters();
}
public String getCustomXml()
        throws NetException
{
  return description;
}
public String getUid()
        throws NetException
{
  return value;
}
}

/*
 * Keeps the properties of one calendar item in fields, builds CalDAV request bodies from them, and
 * loads them back from server replies, on top of the WebDAV client it extends. Outgoing requests
 * come in three XML shapes (calendar creation, calendar query, free/busy query) plus iCalendar
 * text for uploads, all written with small static tag and property helpers. Replies are parsed by
 * turning iCalendar lines into XML and reading that with IcsReader. Each component found is loaded
 * into the fields and reported to the listener. Every event-field setter blanks the cached
 * icalText, so the next upload or export rebuilds the text from the fields, while fetched or
 * supplied text is kept and sent back unchanged.
 */
package AllaRa;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Fields fall into event properties, which resetEvent clears, and per-response values such as url,
 * etag and responseStatus, which resetResponse clears; the optional listener gets each
 * notification only when it was supplied.
 */
public class CalDavClient extends WebDavClient {

   /**
    * Written as the DAV displayname when a calendar is created, only if non-empty.
    */
   private String calendarName;

   /**
    * Becomes the xml:lang attribute on calendar-description; initialize sets it empty, which makes
    * that attribute fall back to "en".
    */
   private String calendarLanguage;

   /**
    * Emitted as max-date-time on calendar creation only when non-empty; minDateTime below works
    * the same way for min-date-time.
    */
   private String maxDateTime;

   private String minDateTime;

   /**
    * The content-type attribute of supported-calendar-data on calendar creation; initialize sets
    * it to text/calendar, and an empty value drops the whole supported-calendar-data element.
    */
   private String contentType2;

   /**
    * Written as the VERSION line; parseResponse replaces it with the server's VERSION, or "2.0"
    * when the reply has none.
    */
   private String calendarVersion;

   /**
    * Raw iCalendar text of the last reply or of the current multistatus entry; parseResponse mode
    * 1 passes it to listeners as the event data.
    */
   private String calendarData;

   /**
    * Comma-joined list: parseComponent joins every ATTENDEE child with commas and
    * buildICalendarText splits it back into one ATTENDEE line per item.
    */
   private String attendees;

   private String categories;

   private String classification;

   private String completed;

   private String created;

   private String description;

   private String dtEnd;

   private String lastModified;

   private String location;

   private String organizer;

   private String responseStatus;

   /**
    * The event's href or URL property; getAbsolutePath returns it, and it is written as the URL
    * line of built iCalendar text.
    */
   private String url;

   /**
    * Filled from the response ETag header or a multistatus getetag; its setter leaves icalText
    * alone because the etag is not part of the event body.
    */
   private String etag;

   private String dtStart;

   private String status;

   private String summary;

   /**
    * PRODID read from the last parsed reply; productId below is the PRODID this client writes.
    */
   private String serverProductId;

   private String serverVersion;

   private String productId;

   private String dtStamp;

   private String transp;

   private String uid;

   private String duration;

   private String due;

   /**
    * Chooses between the expand and limit-recurrence-set elements when a query filters by
    * recurrence dates.
    */
   private boolean expandRecurringEvents;

   /**
    * Optional properties
    */
   private int maxInstances = 0;

   /**
    * These three limits are written on calendar creation only when greater than zero.
    */
   private int maxAttendeesPerInstance = 0;

   private int maxResourceSize = 0;

   /**
    * 0 VEVENT, 1 VTODO, 2 VJOURNAL, 3 VFREEBUSY; setEventType rejects anything outside 0 to 3.
    */
   private int eventType = 0;

   private int sequence = 0;

   private int priority = 0;

   /**
    * Cached iCalendar text; when non-empty it is sent or exported as is, and an empty value means
    * the text is rebuilt from the fields.
    */
   private String icalText = "";

   private RecurrenceSet recurrenceSet = new RecurrenceSet();

   /**
    * Stays null when the constructor's listener does not implement EventListener, and every fire
    * method then does nothing.
    */
   private EventListener listener = null;

   private SessionHolder session = new SessionHolder();

   /**
    * Criteria for calendar-query and free-busy-query bodies; resetEvent does not clear it.
    */
   private EventInfo reportFilter = new EventInfo();

   private TimeZoneInfo timeZone = new TimeZoneInfo();

   private Vector alarms = new Vector();

   /**
    * One FreeBusyPeriod per FREEBUSY line found while parsing; each reset replaces the vector with
    * a new one instead of clearing it.
    */
   private Vector freeBusyPeriods = new Vector();

   /**
    * CustomProperty entries written after the alarms; resetEvent leaves them in place, so they
    * carry over to later uploads.
    */
   private Vector extraProperties = new Vector();

   /**
    * When true, parseResponse passes the generated XML through onBlock and reports each
    * component's outer XML instead of the raw text.
    */
   boolean debugTrace = false;

   public CalDavClient(Object listener, Object context) {
      super(listener, context);
      if (listener instanceof EventListener) {
         this.listener = (EventListener)listener;
      }

      // A NetException raised by initialization is discarded, so construction does not fail on it.
      try {
         this.initialize();
      }
      catch (NetException _ex) {
         ;
      }

   }

   public void fireFreeBusy(String busyType, String freeBusy) {
      if (this.listener != null) {
         this.listener.fireFreeBusy(busyType, freeBusy);
      }

   }

   public void fireEventDetails(String url, String status, String eTag, String calendarData) {
      if (this.listener != null) {
         this.listener.fireEventDetails(url, status, eTag, calendarData);
      }

   }

   @Override
   public void fireError(int errorCode, String description) {
      if (this.listener != null) {
         this.listener.fireError(errorCode, description);
      }

   }

   @Override
   public void onBlock(int direction, long partSize, byte[]buffer) {
      if (this.listener != null) {
         // Reports the part with a percentage taken from blocks[direction] before the base class
         // handles the block.
         this.listener.fireTransfer(direction, partSize, blocks[direction].getPercent(partSize), buffer);
      }

      super.onBlock(direction, partSize, buffer);
   }

   @Override
   public void fireConnectionStatus(String connectionEvent, int statusCode, String description, String eventData) {
      if (this.listener != null) {
         // The listener's form takes no event data, so eventData is dropped here.
         this.listener.fireConnectionStatus(connectionEvent, statusCode, description);
      }

   }

   @Override
   public void fireConnected(int statusCode, String description) {
      if (this.listener != null) {
         this.listener.fireConnected(statusCode, description);
      }

   }

   @Override
   public void notifyHeader(String field, String value) {
      // Headers are not forwarded while nestedRequest is set, so only the top-level request's
      // headers reach the listener; notifySetCookie below follows the same rule for cookies.
      if (this.listener != null && this.nestedRequest == null) {
         this.listener.fireHeader(field, value);
      }

   }

   @Override
   public void notifyRedirect(String url, boolean[]cancel) {
      if (this.listener != null) {
         this.listener.fireRedirect(url, cancel);
      }

   }

   @Override
   public void notifyStatus(String statusLine, int statusCode, String description) {
      if (this.listener != null) {
         this.listener.fireStatus(statusLine, statusCode, description);
      }

   }

   @Override
   public void onProgress(int direction) {
      if (this.listener != null) {
         this.listener.fireStartTransfer(direction);
      }

   }

   @Override
   public void onEnd(int direction) {
      if (this.listener != null) {
         this.listener.fireEndTransfer(direction);
      }

   }

   @Override
   public void notifySetCookie(String cookie, String name, String value, String expires, String domain, boolean secure) {
      if (this.listener != null && this.nestedRequest == null) {
         this.listener.fireSetCookie(cookie, name, value, expires, domain, secure);
      }

   }

   @Override
   public void fireDisconnected(int statusCode, String description) {
      // The base class handles the disconnect first, then the listener hears of it.
      super.fireDisconnected(statusCode, description);
      if (this.listener != null) {
         this.listener.fireDisconnected(statusCode, description);
      }

   }

   /**
    * Called at the start of each request method: a null session is recreated and the session is
    * claimed by this client before the request goes out.
    */
   private void ensureSession() throws NetException {
      if (this.session == null) {
         this.session = new SessionHolder();
      }

      if (this.session.getOwner() != this) {
         this.session.setOwner(this);
      }

   }

   public SessionHolder getSession() {
      return this.session;
   }

   public EventInfo getReportFilter() {
      return this.reportFilter;
   }

   public RecurrenceSet getRecurrenceSet() {
      return this.recurrenceSet;
   }

   public TimeZoneInfo getTimeZone() {
      return this.timeZone;
   }

   public Vector getAlarms() {
      return this.alarms;
   }

   public Vector getExtraProperties() {
      return this.extraProperties;
   }

   public Vector getFreeBusyPeriods() {
      return this.freeBusyPeriods;
   }

   public void setSession(SessionHolder eventSession) {
      this.session = eventSession;
   }

   public void setReportFilter(EventInfo eventRequest) {
      this.reportFilter = eventRequest;
   }

   public void setRecurrenceSet(RecurrenceSet recurrenceSet) {
      this.recurrenceSet = recurrenceSet;
   }

   public void setTimeZone(TimeZoneInfo timeZone) {
      // As in the setters below, blanking icalText makes the next getICalendar or putCalendar
      // rebuild the text with the new value.
      this.icalText = "";
      this.timeZone = timeZone;
   }

   public String getCalendarName() {
      return this.calendarName;
   }

   public String getProductId() {
      return this.productId;
   }

   public void setCalendarName(String calendarName) {
      this.calendarName = calendarName;
   }

   public void setEventType(int eventType) {
      // The cache is blanked before validation, so even a rejected value discards cached text; for
      // example 4, which the report filter accepts, throws error 222 here.
      this.icalText = "";
      if (eventType >= 0 && eventType < 4) {
         this.eventType = eventType;
      } else {
         throw new NetException(222, "Invalid value for EventType.");
      }
   }

   public void setPriority(int priority) {
      this.icalText = "";
      this.priority = priority;
   }

   public void setSequence(int sequence) {
      this.icalText = "";
      this.sequence = sequence;
   }

   public void setAttendees(String attendees) {
      this.icalText = "";
      this.attendees = attendees;
   }

   public void setCategories(String categories) {
      this.icalText = "";
      this.categories = categories;
   }

   public void setClassification(String classification) {
      this.icalText = "";
      this.classification = classification;
   }

   public void setCompleted(String completed) {
      this.icalText = "";
      this.completed = completed;
   }

   public void setCreated(String created) {
      this.icalText = "";
      this.created = created;
   }

   public void setDescription(String description) {
      this.icalText = "";
      this.description = description;
   }

   public void setDuration(String duration) {
      this.icalText = "";
      this.duration = duration;
   }

   public void setDue(String due) {
      this.icalText = "";
      this.due = due;
   }

   public void setDtEnd(String dtEnd) {
      this.icalText = "";
      this.dtEnd = dtEnd;
   }

   public void setLastModified(String lastModified) {
      this.icalText = "";
      this.lastModified = lastModified;
   }

   public void setLocation(String location) {
      this.icalText = "";
      this.location = location;
   }

   public void setOrganizer(String organizer) {
      this.icalText = "";
      this.organizer = organizer;
   }

   public void setDtStart(String dtStart) {
      this.icalText = "";
      this.dtStart = dtStart;
   }

   public void setStatus(String status) {
      this.icalText = "";
      this.status = status;
   }

   public void setSummary(String summary) {
      this.icalText = "";
      this.summary = summary;
   }

   public void setDtStamp(String dtStamp) {
      this.icalText = "";
      this.dtStamp = dtStamp;
   }

   public void setTransp(String transp) {
      this.icalText = "";
      this.transp = transp;
   }

   public void setUid(String uid) {
      this.icalText = "";
      this.uid = uid;
   }

   @Override
   public void setUrl(String url) {
      this.icalText = "";
      this.url = url;
   }

   public void setEtag(String etag) {
      this.etag = etag;
   }

   public int getEventType() {
      return this.eventType;
   }

   public int getPriority() {
      return this.priority;
   }

   public int getSequence() {
      return this.sequence;
   }

   @Override
   public String getAbsolutePath() {
      return this.url;
   }

   public String getResponseStatus() {
      return this.responseStatus;
   }

   public String getAttendees() {
      return this.attendees;
   }

   public String getCategories() {
      return this.categories;
   }

   public String getClassification() {
      return this.classification;
   }

   public String getCompleted() {
      return this.completed;
   }

   public String getCreated() {
      return this.created;
   }

   public String getDescription() {
      return this.description;
   }

   public String getDuration() {
      return this.duration;
   }

   public String getDue() {
      return this.due;
   }

   public String getDtEnd() {
      return this.dtEnd;
   }

   public String getLastModified() {
      return this.lastModified;
   }

   public String getLocation() {
      return this.location;
   }

   public String getOrganizer() {
      return this.organizer;
   }

   public String getDtStart() {
      return this.dtStart;
   }

   public String getStatus() {
      return this.status;
   }

   public String getSummary() {
      return this.summary;
   }

   public String getDtStamp() {
      return this.dtStamp;
   }

   public String getTransp() {
      return this.transp;
   }

   public String getUid() {
      return this.uid;
   }

   public String getEtag() {
      return this.etag;
   }

   public void makeCalendar(String calendarUrl) throws NetException {
      this.ensureSession();
      // resetResponse blanks url, etag and icalText before the MKCALENDAR body is built from the
      // calendar fields.
      this.resetResponse();
      super.sendDavRequest(calendarUrl, "MKCALENDAR", this.buildMkCalendarXml());
   }

   public void putCalendar(String url) throws NetException {
      this.ensureSession();
      // icalText and url are saved here and restored after resetResponse, which blanks both; this
      // lets text from fetchCalendar or setCalendarData be uploaded again unchanged.
      String text = this.icalText;
      String eventUrl = this.url;
      this.resetResponse();
      this.icalText = text;
      this.url = eventUrl;
      super.prepareRequest();
      super.setContentType("text/calendar");
      super.setHttpExtraHeaders(super.newRequestBuffer().toString());
      // Cached text is sent as is; otherwise the body is built from the fields without a METHOD
      // line.
      if (this.icalText != null && this.icalText.length() > 0) {
         super.setPostData(StringUtil.toBytes(this.icalText));
      }
      else {
         super.setPostData(StringUtil.toBytes(this.buildICalendar()));
      }

      super.setUrl(url);
      super.performAction(5);
      // After the PUT, etag holds the response ETag header, or empty when there is none.
      this.updateEtag();
   }

   public void fetchCalendar(String url) throws NetException {
      this.ensureSession();
      // Clears every event field so values from an earlier item cannot leak into this one.
      this.resetEvent();
      super.getResource(url);
      this.calendarData = StringUtil.fromBytes(this.getTransferredData());
      this.parseResponse(this.calendarData, 1);
      // Set after parsing because parseComponent's setters blank icalText; the raw body is kept so
      // a later putCalendar sends it back unchanged.
      this.icalText = StringUtil.fromBytes(this.getTransferredData());
   }

   public void queryOptions(String url) throws NetException {
      this.ensureSession();
      this.resetEvent();
      super.prepareRequest();
      super.setUrl(url);
      super.setHttpMethod("OPTIONS");
      super.setHttpExtraHeaders(super.newRequestBuffer().toString());

      try {
         super.executeAction(1);
      }
      finally {
         super.setHttpMethod("");
      }
   }

   public void queryCalendarData(String url) throws NetException {
      this.ensureSession();
      this.resetEvent();
      this.sendDavRequest(url, "REPORT", this.buildCalendarQueryXml());
      // Each response in the multistatus reply is loaded in turn, and the fields end up holding
      // the last one.
      this.parseMultiStatus();
   }

   public void queryFreeBusy(String url) throws NetException {
      this.ensureSession();
      this.resetEvent();
      // The null check comes first, so a missing filter raises error 704 instead of a
      // NullPointerException.
      if (this.reportFilter == null || this.reportFilter.getStartDate().length() == 0) {
         throw new NetException(704, "You must set a ReportFilter.StartDate before requesting a Free/Busy report.");
      }
      else {
         this.sendDavRequest(url, "REPORT", this.buildFreeBusyQueryXml());
         this.calendarData = StringUtil.fromBytes(this.getTransferredData());
         // Mode 0 loads only the first component of the reply, and a single event-details notice
         // for the whole reply follows.
         this.importCalendar(this.calendarData);
         this.updateEtag();
         this.fireEventDetails(super.getAbsolutePath(), super.getStatusLine(), this.getEtag(), this.calendarData);
      }
   }

   public void setRequestHeader(String headerName, String headerValue) throws NetException {
      this.ensureSession();
      super.setHeaderField(headerName, headerValue);
   }

   public void setExtraHeader(String headerName, String headerValue) throws NetException {
      this.ensureSession();
      super.setExtraHeaderField(headerName, headerValue);
   }

   public void sendXmlBody(String url) throws NetException {
      // The content type is set before the session check; sendXmlRequest below does the same.
      super.setContentType("text/xml; charset=\"utf-8\"");
      this.ensureSession();
      super.postBytes(url, this.getPostData());
   }

   public void sendXmlRequest(String method) throws NetException {
      super.setContentType("text/xml; charset=\"utf-8\"");
      this.ensureSession();
      super.lockResource(method);
   }

   public void deleteEvent(String url) throws NetException {
      this.ensureSession();
      super.deleteResource(url);
      // After the delete, etag holds the response ETag header, or empty when there is none.
      this.updateEtag();
   }

   public String getICalendar() throws NetException {
      String result;
      int i;
      // Cached text gets METHOD:REQUEST inserted after BEGIN:VCALENDAR unless "METHOD:" already
      // appears anywhere in it; the changed text is stored back, so the insertion happens once.
      if (this.icalText != null && this.icalText.length() > 0) {
         if (this.icalText.indexOf("METHOD:") == -1) {
            i = this.icalText.indexOf("BEGIN:VCALENDAR");
            if (i == -1) {
               throw new NetException(704, "Unable to export this calendar. Missing BEGIN:VCALENDAR.");
            }

            // For text "BEGIN:VCALENDAR\r\nVERSION:2.0..." i is 0, the first part is the 15
            // characters of BEGIN:VCALENDAR, then "\r\nMETHOD:REQUEST", then the rest starting
            // with "\r\nVERSION:2.0".
            String buffer = StringUtil.substring(this.icalText, 0, i + "BEGIN:VCALENDAR".length());
            buffer = buffer + "\r\nMETHOD:REQUEST";
            buffer = buffer + StringUtil.substringFrom(this.icalText, i + "BEGIN:VCALENDAR".length());
            this.icalText = buffer;
         }

         result = this.icalText;
      }
      else {
         // With no cache the text is built with a METHOD line and stored in calendarData, leaving
         // icalText empty so field changes still show up in the next build.
         this.calendarData = this.buildICalendarText(true);
         result = this.calendarData;
      }

      return result;
   }

   public void setCalendarData(String calendarData) throws NetException {
      this.calendarData = calendarData;
      // Parsing fires event details for each component and loads the fields; icalText is assigned
      // afterwards because the setters used while parsing blank it.
      this.parseResponse(calendarData, 1);
      this.icalText = calendarData;
   }

   public void addExtraProperty(String name, String value) throws NetException {
      // Blanks the cache so the new property appears in the next built text, and creates the
      // vector if it was set to null.
      this.icalText = "";
      if (this.extraProperties == null) {
         this.extraProperties = new Vector();
      }

      this.extraProperties.add(new CustomProperty(name, value));
   }

   @Override
   public void initialize() {
      // The base state is set up first, the resets then clear this class's fields, and the DAV and
      // CalDAV namespaces are registered with prefixes D and C.
      super.initialize();
      super.setTrackRequest(true);
      this.resetResponse();
      this.resetEvent();
      this.reportFilter = new EventInfo();
      this.addNamespace("D", "DAV:");
      this.addNamespace("C", "urn:ietf:params:xml:ns:caldav");
      this.maxInstances = 0;
      this.maxAttendeesPerInstance = 0;
      this.maxResourceSize = 0;
      this.calendarName = "";
      this.calendarLanguage = "";
      this.maxDateTime = "";
      this.minDateTime = "";
      this.contentType2 = "text/calendar";
      this.calendarVersion = "2.0";
      // Default PRODID written into built calendars; the ProductId property can replace it.
      this.productId = "/n software TelteTix CALDAV/S Component - www.nsoftware.com";
      this.expandRecurringEvents = false;
      super.setTransferredDataLimit(0L);
   }

   private void resetResponse() {
      this.responseStatus = "";
      this.url = "";
      this.calendarData = "";
      this.etag = "";
      // A new vector is used, so a list already handed out by getFreeBusyPeriods keeps its
      // content.
      this.freeBusyPeriods = new Vector();
      this.icalText = "";
      this.serverProductId = "";
      this.serverVersion = "";
   }

   private void resetEvent() {
      this.serverProductId = "";
      this.serverVersion = "";
      this.icalText = "";
      this.freeBusyPeriods = new Vector();
      this.alarms = new Vector();
      this.timeZone = new TimeZoneInfo();
      this.calendarVersion = "2.0";
      this.serverProductId = "";
      this.attendees = "";
      this.categories = "";
      this.classification = "";
      this.completed = "";
      this.created = "";
      this.description = "";
      this.due = "";
      this.dtEnd = "";
      this.lastModified = "";
      this.location = "";
      this.organizer = "";
      this.recurrenceSet = new RecurrenceSet();
      this.dtStart = "";
      this.status = "";
      this.summary = "";
      this.dtStamp = "";
      this.transp = "";
      this.uid = "";
      this.duration = "";
      this.eventType = 0;
      this.sequence = 0;
      this.priority = 0;
      // Ends with resetResponse, so an event reset also clears url, etag, calendarData and the
      // response status; reportFilter, calendarName, productId and extraProperties are left
      // untouched.
      this.resetResponse();
   }

   private String buildMkCalendarXml() throws NetException {
      // Body shape: mkcalendar wraps set, then prop, then the optional properties in the order
      // below, each added only when its value is set.
      FacebookAuth writer = new FacebookAuth();
      String dav = this.getNamespacePrefix();
      String cal = this.getCaldavPrefix();
      writer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      writer.append("\r\n<" + cal + "mkcalendar" + super.buildNamespaces() + ">\r\n");
      writer.append("<" + dav + "set>\r\n<" + dav + "prop>\r\n");
      if (this.getCalendarName().length() > 0) {
         appendElement(writer, dav, "displayname", this.getCalendarName());
      }

      // The event description field doubles as the calendar description here.
      if (this.getDescription().length() > 0) {
         String attrs = "xml:lang=\"" + (this.calendarLanguage.length() == 0 ? "en" : this.calendarLanguage) + "\"";
         appendElementWithAttr(writer, cal, "calendar-description", this.getDescription(), attrs);
      }

      if (this.timeZone.isSet()) {
         // The time zone goes inside CDATA wrapped in its own minimal VCALENDAR with PRODID and
         // VERSION lines.
         writer.append("<" + cal + "calendar-timezone><![CDATA[");
         appendProperty(writer, "BEGIN", "VCALENDAR");
         appendProperty(writer, "PRODID", this.getProductId());
         appendProperty(writer, "VERSION", this.calendarVersion);
         writer.append(this.timeZone.toICalendar());
         appendProperty(writer, "END", "VCALENDAR");
         writer.append("]]></" + cal + "calendar-timezone>\r\n");
      }

      if (this.contentType2.length() > 0) {
         String attrs = "version=\"" + this.calendarVersion + "\" content-type=\"" + this.contentType2 + "\"";
         writer.append("<" + cal + "supported-calendar-data>\r\n");
         // Produces an empty calendar-data element that carries the version and content-type
         // attributes.
         appendElementWithAttr(writer, cal, "calendar-data", "", attrs);
         writer.append("</" + cal + "supported-calendar-data>\r\n");
      }

      if (this.maxInstances > 0) {
         appendIntElement(writer, cal, "max-instances", this.maxInstances);
      }

      if (this.maxResourceSize > 0) {
         appendIntElement(writer, cal, "max-resource-size", this.maxResourceSize);
      }

      if (this.maxAttendeesPerInstance > 0) {
         appendIntElement(writer, cal, "max-attendees-per-instance", this.maxAttendeesPerInstance);
      }

      if (this.maxDateTime.length() > 0) {
         appendElement(writer, cal, "max-date-time", this.maxDateTime);
      }

      if (this.minDateTime.length() > 0) {
         appendElement(writer, cal, "min-date-time", this.minDateTime);
      }

      writer.append("</" + dav + "prop>\r\n</" + dav + "set>\r\n</" + cal + "mkcalendar>\r\n");
      return writer.toString();
   }

   private String buildCalendarQueryXml() throws NetException {
      FacebookAuth writer = new FacebookAuth();
      String dav = this.getNamespacePrefix();
      String cal = this.getCaldavPrefix();
      writer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<" + cal + "calendar-query" + this.buildNamespaces() + ">\r\n");
      appendOpenTag(writer, dav, "prop");
      if (this.reportFilter == null) {
         this.reportFilter = new EventInfo();
      }

      String start = this.reportFilter.getStartDate();
      String end = this.reportFilter.getEndDate();
      String rstart = this.reportFilter.getRecurrenceStart();
      String rend = this.reportFilter.getRecurrenceEnd();
      String astart = this.reportFilter.getAlarmStart();
      String aend = this.reportFilter.getAlarmEnd();
      // The prop part takes one of three shapes: a free/busy type with data and a date range gives
      // a limit-freebusy-set; without recurrence dates it asks for getetag and, if wanted,
      // calendar-data; with recurrence dates it asks for expanded or limited data.
      if (this.reportFilter.getEventType() == 3 && this.reportFilter.getReturnCalendarData() && (start.length() > 0 || end.length() > 0)) {
         appendOpenTag(writer, cal, "calendar-data");
         appendTimeRange(writer, cal, "limit-freebusy-set", start, end);
         appendCloseTag(writer, cal, "calendar-data");
      }
      else if (rstart.length() <= 0 && rend.length() <= 0) {
         // Example: a VEVENT filter with ReturnCalendarData true and no recurrence dates gives
         // <D:getetag/> followed by <C:calendar-data/>.
         appendElement(writer, dav, "getetag", "");
         if (this.reportFilter.getReturnCalendarData()) {
            appendElement(writer, cal, "calendar-data", "");
         }
      }
      else {
         if (!this.reportFilter.getReturnCalendarData()) {
            // Recurrence limits live inside the calendar-data element, so they cannot be sent when
            // no data is requested.
            throw new NetException(704, "The ReturnCalendarData field must be true when filtering by Recurrence dates.");
         }

         appendOpenTag(writer, cal, "calendar-data");
         appendTimeRange(writer, cal, this.expandRecurringEvents ? "expand" : "limit-recurrence-set", rstart, rend);
         appendCloseTag(writer, cal, "calendar-data");
      }

      appendCloseTag(writer, dav, "prop");
      appendOpenTag(writer, cal, "filter");
      // The outer comp-filter always names VCALENDAR; for event types other than 4 an inner
      // comp-filter names the component, and the time range, alarm, UID and property filters go
      // inside it.
      appendOpenTagWithAttr(writer, cal, "comp-filter", "name=\"VCALENDAR\"");
      if (this.reportFilter.getEventType() != 4) {
         writer.append("<" + cal + "comp-filter name=\"");
         switch (this.reportFilter.getEventType()) {
            case 0:
               writer.append("VEVENT");
               break;
            case 1:
               writer.append("VTODO");
               break;
            case 2:
               writer.append("VJOURNAL");
               break;
            case 3:
               writer.append("VFREEBUSY");
         }

         writer.append("\">\r\n");
      }

      // The start and end dates are reused here as the component time range, even when they also
      // limited the free/busy set above.
      appendTimeRange(writer, cal, "time-range", start, end);
      // Alarm dates become a nested VALARM comp-filter with its own time range.
      if (astart.length() > 0 || aend.length() > 0) {
         appendOpenTagWithAttr(writer, cal, "comp-filter", "name=\"VALARM\"");
         appendTimeRange(writer, cal, "time-range", astart, aend);
         appendCloseTag(writer, cal, "comp-filter");
      }

      if (this.reportFilter.getUid().length() > 0) {
         appendOpenTagWithAttr(writer, cal, "prop-filter", "name=\"UID\"");
         appendElement(writer, cal, "text-match", this.reportFilter.getUid());
         appendCloseTag(writer, cal, "prop-filter");
      }

      if (this.reportFilter.getPropertyFilter().length() > 0) {
         // Fills the filter's names and values lists, which are read in parallel by index below.
         this.reportFilter.parsePropertyFilter();

         for (int s = 0; s < this.reportFilter.names.size(); ++s) {
            String nameAttr = "name=\"" + (String)this.reportFilter.names.elementAt(s) + "\"";
            String matchText = (String)this.reportFilter.values.elementAt(s);
            // A name with match text gets a text-match child; a name without one gets an empty
            // prop-filter element.
            if (matchText.length() > 0) {
               appendOpenTagWithAttr(writer, cal, "prop-filter", nameAttr);
               appendElement(writer, cal, "text-match", matchText);
               appendCloseTag(writer, cal, "prop-filter");
            }
            else {
               appendElementWithAttr(writer, cal, "prop-filter", "", nameAttr);
            }
         }
      }

      if (this.reportFilter.getEventType() != 4) {
         appendCloseTag(writer, cal, "comp-filter");
      }

      appendCloseTag(writer, cal, "comp-filter");
      appendCloseTag(writer, cal, "filter");
      // Custom XML from the filter is inserted after the filter element and before calendar-query
      // is closed.
      writer.append(this.reportFilter.getCustomXml());
      appendCloseTag(writer, cal, "calendar-query");
      return writer.toString();
   }

   private String getCaldavPrefix() {
      // Starts from "C:" and takes the prefix of the last namespace bound to the CalDAV URI whose
      // prefix is neither empty nor "C"; for example a binding cal to that URI gives "cal:".
      String cal = "C:";

      for (int i = 0; i < this.xmlNamespaces.size(); ++i) {
         XmlNamespace k = (XmlNamespace)this.xmlNamespaces.get(i);
         cal = k.getUri().equals("urn:ietf:params:xml:ns:caldav") && k.getPrefix().length() > 0 && !k.getPrefix().equals("C") ? ((XmlNamespace)this.xmlNamespaces.get(i)).getPrefix() + ":" : cal;
      }

      return cal;
   }

   @Override
   protected String getNamespacePrefix() {
      // Same rule as getCaldavPrefix for the DAV: URI, defaulting to "D:".
      String dav = "D:";

      for (int i = 0; i < this.xmlNamespaces.size(); ++i) {
         XmlNamespace k = (XmlNamespace)this.xmlNamespaces.get(i);
         dav = k.getUri().equals("DAV:") && k.getPrefix().length() > 0 && !k.getPrefix().equals("D") ? ((XmlNamespace)this.xmlNamespaces.get(i)).getPrefix() + ":" : dav;
      }

      return dav;
   }

   private void appendTimeRange(FacebookAuth writer, String prefix, String tagName, String start, String end) throws NetException {
      // Nothing is written when both dates are empty; for example start "S" alone gives
      // <C:time-range start="S"/>, and end "E" alone gives the attribute string " end=\"E\"",
      // whose leading space stops appendElementWithAttr from adding another.
      if (start.length() != 0 || end.length() != 0) {
         String attrs = "";
         if (start.length() > 0) {
            attrs = "start=\"" + start + "\"";
         }

         if (end.length() > 0) {
            attrs = attrs + " end=\"" + end + "\"";
         }

         appendElementWithAttr(writer, prefix, tagName, "", attrs);
      }
   }

   private String buildFreeBusyQueryXml() throws NetException {
      FacebookAuth writer = new FacebookAuth();
      String cal = this.getCaldavPrefix();
      writer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      // The body holds only the free-busy-query element with one time range; no prop part is sent.
      writer.append("\r\n<" + cal + "free-busy-query" + this.buildNamespaces() + ">\r\n");
      this.appendTimeRange(writer, cal, "time-range", this.reportFilter.getStartDate(), this.reportFilter.getEndDate());
      appendCloseTag(writer, cal, "free-busy-query");
      return writer.toString();
   }

   @Override
   protected void ensureDavNamespace() {
      // Adds the DAV and CalDAV namespaces under prefixes D and C only when no existing binding
      // uses their URI, whatever prefix that binding has.
      boolean hasDav = false;
      boolean hasCaldav = false;

      for (int i = 0; i < this.xmlNamespaces.size(); ++i) {
         XmlNamespace k = (XmlNamespace)this.xmlNamespaces.get(i);
         if ("DAV:".equals(k.getUri())) {
            hasDav = true;
         }

         if ("urn:ietf:params:xml:ns:caldav".equals(k.getUri())) {
            hasCaldav = true;
         }
      }

      if (!hasDav) {
         this.xmlNamespaces.add(new XmlNamespace("DAV:", "D"));
      }

      if (!hasCaldav) {
         this.xmlNamespaces.add(new XmlNamespace("urn:ietf:params:xml:ns:caldav", "C"));
      }

   }

   private String buildICalendar() throws NetException {
      return this.buildICalendarText(false);
   }

   private String buildICalendarText(boolean includeMethod) throws NetException {
      if (this.recurrenceSet == null) {
         this.recurrenceSet = new RecurrenceSet();
      }

      FacebookAuth writer = new FacebookAuth();
      // Sets the request content type as a side effect, so an export through getICalendar changes
      // it as well.
      super.setContentType("text/calendar");
      appendProperty(writer, "BEGIN", "VCALENDAR");
      appendProperty(writer, "PRODID", this.getProductId());
      appendProperty(writer, "VERSION", this.calendarVersion);
      if (includeMethod) {
         appendProperty(writer, "METHOD", "REQUEST");
      }

      // Time zone components go before the event component, inside the VCALENDAR.
      if (this.timeZone != null) {
         writer.append(this.timeZone.toICalendar());
      }

      String name = "";
      switch (this.getEventType()) {
         case 0:
            name = "VEVENT";
            break;
         case 1:
            name = "VTODO";
            break;
         case 2:
            name = "VJOURNAL";
            break;
         case 3:
            // Free/busy data cannot be uploaded, so type 3 fails with error 222 before any event
            // lines are written.
            throw new NetException(222, "You cannot Put VFREEBUSY events.");
         default:
            name = "VEVENT";
      }

      appendProperty(writer, "BEGIN", name);
      // appendPropertyWithParams skips null or empty values, so only the set fields produce lines.
      appendProperty(writer, "UID", this.getUid());
      appendProperty(writer, "DTSTAMP", this.getDtStamp());
      appendProperty(writer, "DTSTART", this.getDtStart());
      appendListProperty(writer, "ATTENDEE", this.getAttendees());
      appendProperty(writer, "CATEGORIES", this.getCategories());
      appendProperty(writer, "CLASS", this.getClassification());
      appendProperty(writer, "COMPLETED", this.getCompleted());
      appendProperty(writer, "CREATED", this.getCreated());
      appendProperty(writer, "DESCRIPTION", this.getDescription());
      appendProperty(writer, "DURATION", this.getDuration());
      appendProperty(writer, "DUE", this.getDue());
      appendProperty(writer, "DTEND", this.getDtEnd());
      appendProperty(writer, "LAST-MODIFIED", this.getLastModified());
      appendProperty(writer, "LOCATION", this.getLocation());
      appendProperty(writer, "ORGANIZER", this.getOrganizer());
      // Integer properties are written as text, so PRIORITY:0 and SEQUENCE:0 appear even at their
      // defaults.
      appendIntProperty(writer, "PRIORITY", this.getPriority());
      appendProperty(writer, "RDATE", this.recurrenceSet.getRDate());
      appendListProperty(writer, "EXDATE", this.recurrenceSet.getExDate());
      appendProperty(writer, "EXRULE", this.recurrenceSet.getExRule());
      appendProperty(writer, "RECURRENCE-ID", this.recurrenceSet.getRecurrenceId());
      appendProperty(writer, "RRULE", this.recurrenceSet.getRRule());
      appendIntProperty(writer, "SEQUENCE", this.getSequence());
      appendProperty(writer, "STATUS", this.getStatus());
      appendProperty(writer, "SUMMARY", this.getSummary());
      appendProperty(writer, "TRANSP", this.getTransp());
      appendProperty(writer, "URL", this.url);
      if (this.alarms == null) {
         this.alarms = new Vector();
      }

      if (this.extraProperties == null) {
         this.extraProperties = new Vector();
      }

      int s;
      // Alarm blocks and then the extra properties follow the standard lines and come before END
      // of the component.
      for (s = 0; s < this.alarms.size(); ++s) {
         Alarm alarm = (Alarm)this.alarms.elementAt(s);
         writer.append(alarm.toICalendar());
      }

      for (s = 0; s < this.extraProperties.size(); ++s) {
         CustomProperty property = (CustomProperty)this.extraProperties.elementAt(s);
         appendPropertyWithParams(writer, property.getName(), property.getValue(), property.getParameters());
      }

      appendProperty(writer, "END", name);
      appendProperty(writer, "END", "VCALENDAR");
      return writer.toString();
   }

   // Writes one property line per comma-separated value.
   private void appendListProperty(FacebookAuth writer, String name, String values) {
      // Example: "a,b" gives ATTENDEE:a and ATTENDEE:b; a trailing comma leaves an empty last
      // value that appendProperty skips, and a comma at position 0 is not treated as a separator,
      // so ",a" is written as one value.
      if (values != null && values.length() > 0) {
         String remaining = values;

         while (true) {
            int pos = remaining.indexOf(",");
            String value;
            if (pos > 0) {
               value = remaining.substring(0, pos);
               remaining = remaining.substring(pos + 1);
            }
            else {
               value = remaining;
               remaining = "";
            }

            appendProperty(writer, name, value);
            if (pos <= 0) {
               return;
            }
         }
      }
   }

   private void parseMultiStatus() throws NetException {
      // An empty body is reported through fireError with code 701 instead of throwing.
      if (super.getTransferredData().length == 0) {
         this.fireError(701, "Calendar is empty.");
      }
      else {
         ValueReader reader = new ValueReader();
         IcsReader ics = new IcsReader(this.listener, new Object());
         ics.setBuildDom(true);
         ics.setValidate(true);
         ics.input(StringUtil.fromBytes(this.getTransferredData()));
         ics.setXPath("/");
         // Substring match, so a prefixed root name such as D:multistatus is accepted; any other
         // root raises error 700.
         if (ics.getElementName().indexOf("multistatus") == -1) {
            throw new NetException(700, "Unrecognized response.");
         }

         int size = ics.getChildCount();

         for (int i = 0; i < size; ++i) {
            // Each response starts from cleared fields, which also blanks url, etag and status
            // before they are read for this entry.
            this.resetEvent();
            this.url = reader.readIndexed(ics, "/multistatus/[%i]/href", i);
            this.responseStatus = reader.readIndexed(ics, "/multistatus/[%i]/propstat/status", i);
            this.setEtag(reader.readIndexed(ics, "/multistatus/[%i]/propstat/prop/getetag", i));
            this.calendarData = reader.readIndexed(ics, "/multistatus/[%i]/propstat/prop/calendar-data", i);
            // When no propstat status is present, the response-level status is used instead.
            if (this.responseStatus.length() == 0) {
               this.responseStatus = reader.readIndexed(ics, "/multistatus/[%i]/status", i);
            }

            // Calendar data triggers one event-details notice per component inside it; without
            // data a single notice carries the href, status and etag.
            if (this.calendarData.length() > 0) {
               this.parseResponse(this.calendarData, 1);
            }
            else {
               this.fireEventDetails(this.getAbsolutePath(), this.getResponseStatus(), this.getEtag(), this.calendarData);
            }

            this.ensureEvents();
         }

      }
   }

   private void parseComponent(IcsReader ics, String path) throws NetException {
      ValueReader reader = new ValueReader();
      // Recurrence, alarms and attendees start fresh for each component, while free/busy periods
      // keep accumulating across components until the next reset.
      this.recurrenceSet = new RecurrenceSet();
      this.alarms = new Vector();
      this.setAttendees("");
      if (this.freeBusyPeriods == null) {
         this.freeBusyPeriods = new Vector();
      }

      // Set to 0 before the name check, so an unknown component name returns with type 0 and
      // leaves the other fields as they were.
      this.setEventType(0);
      ics.setXPath(path);
      String name = ics.getElementName();
      if (name.equalsIgnoreCase("VEVENT")) {
         this.setEventType(0);
      }
      else if (name.equalsIgnoreCase("VTODO")) {
         this.setEventType(1);
      }
      else if (name.equalsIgnoreCase("VJOURNAL")) {
         this.setEventType(2);
      }
      else {
         if (!name.equalsIgnoreCase("VFREEBUSY")) {
            return;
         }

         this.setEventType(3);
      }

      // The setters also blank icalText, which is why callers assign icalText only after parsing.
      this.setPriority(reader.parseInteger(reader.read(ics, path, "/PRIORITY")));
      this.setSequence(reader.parseInteger(reader.read(ics, path, "/SEQUENCE")));
      this.setCategories(reader.read(ics, path, "/CATEGORIES"));
      this.setClassification(reader.read(ics, path, "/CLASS"));
      this.setCompleted(reader.read(ics, path, "/COMPLETED"));
      this.setCreated(reader.read(ics, path, "/CREATED"));
      this.setDescription(reader.read(ics, path, "/DESCRIPTION"));
      this.setDuration(reader.read(ics, path, "/DURATION"));
      this.setDue(reader.read(ics, path, "/DUE"));
      this.setDtEnd(reader.read(ics, path, "/DTEND"));
      this.setLastModified(reader.read(ics, path, "/LAST-MODIFIED"));
      this.setLocation(reader.read(ics, path, "/LOCATION"));
      this.setOrganizer(reader.read(ics, path, "/ORGANIZER"));
      this.recurrenceSet.setRDate(reader.read(ics, path, "/RDATE"));
      this.recurrenceSet.setExRule(reader.read(ics, path, "/EXRULE"));
      this.recurrenceSet.setRecurrenceId(reader.read(ics, path, "/RECURRENCE-ID"));
      this.recurrenceSet.setRRule(reader.read(ics, path, "/RRULE"));
      this.setDtStart(reader.read(ics, path, "/DTSTART"));
      this.setStatus(reader.read(ics, path, "/STATUS"));
      this.setSummary(reader.read(ics, path, "/SUMMARY"));
      this.setDtStamp(reader.read(ics, path, "/DTSTAMP"));
      this.setTransp(reader.read(ics, path, "/TRANSP"));
      this.setUid(reader.read(ics, path, "/UID"));
      // Assigned directly rather than through setUrl; an empty result makes parseResponse fall
      // back to the request URL.
      this.url = reader.read(ics, path, "/URL");
      ics.setXPath(path);
      int childCount = ics.getChildCount();

      // Child positions are 1-based; VALARM, FREEBUSY, ATTENDEE and EXDATE children are matched
      // case-sensitively, unlike the component names above.
      for (int i = 1; i <= childCount; ++i) {
         ics.setXPath(path + "/[" + i + "]");
         if (ics.getElementName().equals("VALARM")) {
            Alarm alarm = new Alarm();
            alarm.load(ics, path + "/[" + i + "]");
            this.alarms.addElement(alarm);
         }
         else if (ics.getElementName().equals("FREEBUSY")) {
            String params = ics.getText();
            String t = ics.getAttribute("FBTYPE");
            // The FBTYPE parameter and the period text are stored, and the listener is told about
            // each period as soon as it is read.
            this.freeBusyPeriods.addElement(new FreeBusyPeriod(t, params));
            this.fireFreeBusy(t, params);
            this.ensureEvents();
         }
         else if (ics.getElementName().equals("ATTENDEE") && ics.getText().length() > 0) {
            // Repeated ATTENDEE lines are joined with commas, the form appendListProperty splits
            // again when the event is rebuilt.
            if (this.attendees.length() > 0) {
               this.attendees = this.attendees + ",";
            }

            this.attendees = this.attendees + ics.getText();
         }
         else if (ics.getElementName().equals("EXDATE") && ics.getText().length() > 0) {
            // Repeated EXDATE lines are joined into one comma-separated value in the same way.
            String str = this.recurrenceSet.getExDate();
            if (str != null && str.length() > 0) {
               str = str + ",";
            }

            str = str + ics.getText();
            this.recurrenceSet.setExDate(str);
         }
      }

   }

   private void importCalendar(String calendarData) throws NetException {
      this.parseResponse(calendarData, 0);
   }

   // Mode 0 loads the first component found; mode 1 reports every component as an event.
   private void parseResponse(String iCalData, int parseMode) throws NetException {
      // The local calendarData holds the generated XML and shadows the field, which keeps the raw
      // text that is reported to listeners.
      String calendarData = this.icalToXml(iCalData);
      if (this.debugTrace) {
         // In debug mode the generated XML is passed through onBlock, reaching the listener as
         // transfer data.
         this.onBlock(0, 0L, StringUtil.toBytes(calendarData));
      }

      IcsReader ics = new IcsReader(this.listener, new Object());
      ics.setValidate(true);
      ics.setBuildDom(true);
      ics.input(calendarData);
      // The time zone is loaded into the existing TimeZoneInfo object before any component is
      // read.
      this.timeZone.load(ics);
      ValueReader reader = new ValueReader();
      this.serverProductId = reader.read(ics, "/VCALENDAR/PRODID");
      this.calendarVersion = reader.read(ics, "/VCALENDAR/VERSION");
      if (this.calendarVersion.length() == 0) {
         this.calendarVersion = "2.0";
      }

      String path;
      if (parseMode == 0) {
         // Mode 0 takes the first kind present in the order VEVENT, VTODO, VJOURNAL, VFREEBUSY;
         // with none present it returns after loading only the time zone, PRODID and VERSION.
         this.setEventType(0);
         String eVNT = "/VCALENDAR/VEVENT";
         if (ics.hasXPath(eVNT)) {
            path = eVNT;
         }
         else if (ics.hasXPath("/VCALENDAR/VTODO")) {
            path = "/VCALENDAR/VTODO";
         }
         else if (ics.hasXPath("/VCALENDAR/VJOURNAL")) {
            path = "/VCALENDAR/VJOURNAL";
         }
         else {
            if (!ics.hasXPath("/VCALENDAR/VFREEBUSY")) {
               return;
            }

            path = "/VCALENDAR/VFREEBUSY";
         }

         this.parseComponent(ics, path);
      }
      else if (parseMode == 1) {
         // If the response carries an ETag header, that value is reported; otherwise the etag held
         // before is kept for the notices, although the field itself is left empty.
         String etag = this.getEtag();
         this.updateEtag();
         String status = this.getResponseStatus().length() > 0 ? this.getResponseStatus() : this.getStatusLine();
         if (this.getEtag().length() > 0) {
            etag = this.getEtag();
         }

         String xml = this.calendarData;
         // Captured before the loop, because parseComponent overwrites url with each component's
         // URL property.
         String requestUrl = this.url.length() > 0 ? this.url : super.getAbsolutePath();
         ics.setXPath("/VCALENDAR");
         int childCount = ics.getChildCount();

         for (int i = 1; i <= childCount; ++i) {
            path = "/VCALENDAR/[" + i + "]";
            ics.setXPath(path);
            String name = ics.getElementName();
            // Only the four component kinds are reported; other children such as VTIMEZONE are
            // skipped.
            if (name.equalsIgnoreCase("VEVENT") || name.equalsIgnoreCase("VTODO") || name.equalsIgnoreCase("VJOURNAL") || name.equalsIgnoreCase("VFREEBUSY")) {
               if (this.debugTrace) {
                  xml = ics.getOuterXml();
               }

               this.parseComponent(ics, path);
               this.fireEventDetails(this.url.length() > 0 ? this.url : requestUrl, status, etag, xml);
               this.ensureEvents();
            }
         }
      }

   }

   // Normalizes line endings to CRLF, then turns each iCalendar line into an XML element.
   private String icalToXml(String calendarData) throws NetException {
      FacebookAuth body = new FacebookAuth();
      Vector pairs = new Vector();
      StringBuffer sb = new StringBuffer();

      int i;
      // Example: "A\nB" and "A\rB" both become "A\r\nB", and an existing "\r\n" is kept; a line
      // feed at index 0 is copied without a carriage return.
      for (i = 0; i < calendarData.length(); ++i) {
         if (i > 0 && calendarData.charAt(i) == '\n' && calendarData.charAt(i - 1) != '\r') {
            sb.append('\r');
         }

         sb.append(calendarData.charAt(i));
         if (calendarData.charAt(i) == '\r' && (i == calendarData.length() - 1 || calendarData.charAt(i + 1) != '\n')) {
            sb.append('\n');
         }
      }

      HeaderSet.parseInto(pairs, sb.toString());

      for (i = 0; i < pairs.size(); ++i) {
         NameValuePair pair = (NameValuePair)pairs.elementAt(i);
         // BEGIN and END values become open and close tags, so "BEGIN:VEVENT" gives <VEVENT> and
         // nesting follows the iCalendar blocks.
         if (pair.nameEquals("BEGIN")) {
            body.append("<" + pair.getValue() + ">\r\n");
         }
         else if (pair.nameEquals("END")) {
            body.append("</" + pair.getValue() + ">\r\n");
         }
         else {
            // A property name such as "DTSTART;TZID=X" becomes tag DTSTART with the attribute
            // TZID="X"; a value already in quotes keeps them.
            StringTokenizer tokenizer = new StringTokenizer(pair.getName(), ";");
            String tag = tokenizer.nextToken();
            String params = "";
            while (tokenizer.hasMoreTokens()) {
               params = params + " " + quoteParam(tokenizer.nextToken());
            }

            body.append("<" + tag + params + ">");
            // Removing CRLF plus space joins folded lines; for example "SUMMARY:a<b" gives
            // <SUMMARY>a&lt;b</SUMMARY>.
            body.append(this.escapeXml(pair.getValue().replaceAll("\r\n ", "")));
            body.append("</" + tag + ">\r\n");
         }
      }

      return body.toString();
   }

   private static String quoteParam(String param) {
      // A parameter without "=" is returned unchanged; otherwise the value loses its outer quotes,
      // is escaped for XML and is quoted again, so TZID=X and TZID="X" both give TZID="X", and a
      // lone quote gives an empty value.
      int eq = param.indexOf('=');
      if (eq < 0) {
         return param;
      }
      String value = param.substring(eq + 1);
      if (value.startsWith("\"")) {
         value = value.substring(1, value.endsWith("\"") && value.length() > 1 ? value.length() - 1 : value.length());
      }
      return param.substring(0, eq + 1) + "\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "\"";
   }

   private void updateEtag() throws NetException {
      // The ETag value comes from the headers list; a missing header clears etag so an old value
      // does not remain.
      NameValuePair header = HeaderSet.findHeader(this.headers, "ETag");
      if (header == null) {
         this.setEtag("");
      }
      else {
         this.setEtag(header.getValue());
      }

   }

   private String escapeXml(String str) {
      StringBuffer buffer = new StringBuffer();

      // Escapes all five XML special characters, including the apostrophe, unlike the tag helpers,
      // which escape only &, < and >.
      for (int i = 0; i < str.length(); ++i) {
         char ch = str.charAt(i);
         switch (ch) {
            case '"':
               buffer.append("&quot;");
               break;
            case '&':
               buffer.append("&amp;");
               break;
            case '\'':
               buffer.append("&apos;");
               break;
            case '<':
               buffer.append("&lt;");
               break;
            case '>':
               buffer.append("&gt;");
               break;
            default:
               buffer.append(ch);
         }
      }

      return buffer.toString();
   }

   static void appendOpenTag(FacebookAuth writer, String prefix, String tagName) {
      appendOpenTagWithAttr(writer, prefix, tagName, "");
   }

   static void appendOpenTagWithAttr(FacebookAuth writer, String prefix, String tagName, String attrs) {
      // A space is added before attributes unless the attribute string already starts with one.
      writer.append("<" + prefix + tagName);
      if (attrs.length() > 0) {
         if (attrs.charAt(0) != ' ') {
            writer.append(' ');
         }

         writer.append(attrs);
      }

      writer.append(">\r\n");
   }

   static void appendCloseTag(FacebookAuth writer, String prefix, String tagName) {
      writer.append("</" + prefix + tagName + ">\r\n");
   }

   static void appendIntElement(FacebookAuth writer, String prefix, String tagName, int value) {
      appendIntElementWithAttr(writer, prefix, tagName, value, "");
   }

   static void appendIntElementWithAttr(FacebookAuth writer, String prefix, String tagName, int value, String attrs) {
      appendElementWithAttr(writer, prefix, tagName, "" + value, attrs);
   }

   static void appendElement(FacebookAuth writer, String prefix, String tagName, String value) {
      appendElementWithAttr(writer, prefix, tagName, value, "");
   }

   /**
    * A null or empty value gives a self-closing tag. Values are escaped for XML.
    */
   static void appendElementWithAttr(FacebookAuth writer, String prefix, String tagName, String value, String attrs) {
      writer.append("<" + prefix + tagName);
      if (attrs.length() > 0) {
         if (attrs.charAt(0) != ' ') {
            writer.append(' ');
         }

         writer.append(attrs);
      }

      if (value != null && value.length() != 0) {
         // The ampersand is replaced first so the entities added next are not escaped twice; for
         // example "a&b" gives <C:text-match>a&amp;b</C:text-match>, and attributes are written as
         // given.
         writer.append(">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + prefix + tagName + ">\r\n");
      }
      else {
         writer.append("/>\r\n");
      }

   }

   static void appendIntProperty(FacebookAuth writer, String propertyName, int value) {
      appendIntPropertyWithParams(writer, propertyName, value, "");
   }

   static void appendProperty(FacebookAuth writer, String propertyName, String value) {
      appendPropertyWithParams(writer, propertyName, value, "");
   }

   static void appendIntPropertyWithParams(FacebookAuth writer, String propertyName, int value, String attr) {
      appendPropertyWithParams(writer, propertyName, "" + value, attr);
   }

   static void appendPropertyWithParams(FacebookAuth writer, String propertyName, String value, String attr) {
      // Example: ("SUMMARY", "x", "LANGUAGE=en") gives "SUMMARY;LANGUAGE=en:x\r\n"; values are
      // written without escaping or line folding, and attr must not be null.
      if (value != null && value.length() > 0) {
         writer.append(propertyName);
         if (attr.length() > 0) {
            writer.append(";" + attr);
         }

         writer.append(":" + value + "\r\n");
      }

   }

   @Override
   protected String property(NameValueParam param) throws NetException {
      String result = "";
      // Named settings are read when the parameter has no value and written otherwise; a write
      // returns an empty string, and unknown names go to the base class.
      if (param.nameEquals("FullRequest")) {
         // The full request is the headers sent plus the posted body.
         result = StringUtil.fromBytes(this.sentHeaders) + StringUtil.fromBytes(this.getPostData());
      }
      else if (param.nameEquals("FullResponse")) {
         result = super.getStatusLine() + "\r\n" + super.getStatusHeaderBuffer() + "\r\n" + StringUtil.fromBytes(super.getTransferredData());
      }
      else if (param.nameEquals("Version")) {
         if (param.isNoValue()) {
            result = this.calendarVersion;
         }
         else {
            this.calendarVersion = param.getValue();
         }
      }
      else if (param.nameEquals("ServerVersion")) {
         if (param.isNoValue()) {
            result = this.serverVersion;
         }
         else {
            this.serverVersion = param.getValue();
         }
      }
      else if (param.nameEquals("ProductId")) {
         if (param.isNoValue()) {
            result = this.productId;
         }
         else {
            this.productId = param.getValue();
         }
      }
      else if (param.nameEquals("ServerProductId")) {
         if (param.isNoValue()) {
            result = this.serverProductId;
         }
         else {
            this.serverProductId = param.getValue();
         }
      }
      else if (param.nameEquals("DebugTrace")) {
         if (param.isNoValue()) {
            result = this.debugTrace ? "True" : "False";
         }
         else {
            this.debugTrace = param.getBoolean();
         }
      }
      else if (param.nameEquals("AuthScheme")) {
         if (param.isNoValue()) {
            result = "" + super.getAuthScheme();
         }
         else {
            super.setAuthScheme(param.getInt());
         }
      }
      else if (param.nameEquals("ExpandRecurringEvents")) {
         if (param.isNoValue()) {
            result = this.expandRecurringEvents ? "True" : "False";
         }
         else {
            this.expandRecurringEvents = param.getBoolean();
         }
      }
      else if (param.nameEquals("DueDate")) {
         if (param.isNoValue()) {
            result = this.getDue();
         }
         else {
            // Goes through setDue, so setting DueDate also blanks the cached iCalendar text.
            this.setDue(param.getValue());
         }
      }
      else {
         result = super.property(param);
      }

      return result;
   }
}

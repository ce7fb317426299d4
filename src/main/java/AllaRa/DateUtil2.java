/*
 * Converts between date strings and Date values with US-locale SimpleDateFormat patterns, and
 * wraps a Calendar as a mutable point in time. parseFlexible tries the DATE_FORMATS patterns in
 * order through parseDate and keeps the first that yields a Date. normalizeDate builds on
 * parseFlexible and formatDate to rewrite any recognised string into one fixed pattern. Instances
 * start from a given Date or from now, and can be shifted, compared and formatted in local time or
 * GMT.
 */
package AllaRa;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class DateUtil2 {
    /**
     * Order matters: parseFlexible stops at the first pattern that parses, and
     * DateFormat.parse(String) may succeed on just a leading part of the text, so an earlier,
     * looser pattern can win over a later, fuller one.
     */
    public static final String[] DATE_FORMATS = {"EEE, d MMM yy HH:mm:ss z", "EEE, d MMM yyyy HH:mm:ss z", "d MMM yy HH:mm:ss z", "d MMM yyyy HH:mm:ss z",
            "MM/dd/yyyy HH:mm:ss", "EEEE, MMMM dd, yyyy h:mm:ss a", "yyyy'-'MM'-'dd'T'HH':'mm':'ss", "yyyy'-'MM'-'dd HH':'mm':'ss'Z'", "M/d/yyyy hh:mm:ss a",
            "M/d/yyyy hh:mm a", "EEEE, MMMM dd, yyyy h:mm:ss a", "EEEE, MMMM dd yyyy h:mm a", "yyMMddHHmmssZ", "yyyyMMddHHmmssZ", "yyyyMMddHHmmss'Z'",
            "yyMMddHHmmss'Z'", "yyMMddHHmmsszzzz", "yyyyMMddHHmmsszzzz", "yyyyMMddHHmmssSSSS", "dd-MMM-yyyy HH:mm:ss"};
    private static Locale LOCALE = Locale.US;

    /**
     * Returns null instead of throwing when the pattern is invalid or the text does not parse,
     * which lets parseFlexible move on to the next pattern.
     */
    static Date parseDate(String dateFormat, String date) {
        Date d = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, LOCALE);
            d = sdf.parse(date);
        } catch (Exception e) {
        }
        ;
        return d;
    }

    public static String formatNow(String format) {
        return new DateUtil2().format(format);
    }

    static Date parseFlexible(String date) {
        try {
            for (int i = 0; i < DATE_FORMATS.length; i++) {
                final Date d = parseDate(DATE_FORMATS[i], date);
                if (d != null) {
                    return (d);
                }
            }
            ;
        } catch (Exception e) {
        }
        ;
        // Reached only when none of the patterns parsed the text.
        throw (new NetException(202, "Date string is in an unknown format."));
    }

    static String formatDate(Date date, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, LOCALE);
            return (sdf.format(date));
        } catch (Exception e) {
            throw (new NetException(202, "Could not understand date format string."));
        }
    }

    /**
     * Removes the first parenthesised part before parsing, so "A (note) B" is parsed as "A  B";
     * this happens only when the first ')' comes after the first '('.
     */
    static String normalizeDate(String date) throws NetException {
        int startParen = date.indexOf('(');
        int endParen = date.indexOf(')');
        if ((startParen > -1) && (endParen > startParen)) {
            date = date.substring(0, startParen) + date.substring(endParen + 1);
        }
        ;
        date = formatDate(parseFlexible(date), "MM/dd/yyyy HH:mm:ss");
        return (date);
    }

    public static String currentDateString() {
        return formatNow("EEE, d MMM yyyy HH:mm:ss z");
    }

    public static DateUtil2 create() {
        return (new DateUtil2());
    }

    private Calendar calendar = null;

    public DateUtil2(Date date) {
        this.calendar = Calendar.getInstance();
        calendar.setTime(date);
    }

    public DateUtil2() {
        this(new Date());
    }

    @Override
    public String toString() {
        return (format("MM/dd/yyyy HH:mm:ss"));
    }

    public String format(String format) {
        return (formatDate(getTime(), format));
    }

    public Date getTime() {
        return (calendar.getTime());
    }

    /**
     * Formats a copy of the calendar with a GMT formatter, so this instance's own time zone is
     * left unchanged.
     */
    public String formatGmt(String format) {
        Calendar other = (Calendar) calendar.clone();
        other.setTime(getTime());
        other.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat sdf = new SimpleDateFormat(format, LOCALE);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return (sdf.format(other.getTime()));
    }

    public int getDayOfMonth() {
        return (calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Both add methods change this instance and return it, so calls can be chained.
     */
    public DateUtil2 addMillis(long millis) {
        calendar.setTimeInMillis(calendar.getTimeInMillis() + millis);
        return this;
    }

    public DateUtil2 addSeconds(int seconds) {
        calendar.add(Calendar.SECOND, seconds);
        return this;
    }

    public int compareTo(DateUtil2 date) {
        return (getTime().compareTo(date.getTime()));
    }
}

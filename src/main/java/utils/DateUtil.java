/*
 * Parses, compares and formats dates, treating null as missing: parsing null or text that does not
 * match gives null, and formatting null gives an empty string.
 */
package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers for the live room's start-time notice.
 */
public class DateUtil {

    /** Parses text with the pattern; null when the text is null or does not match. */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // A new formatter is made on each call, using the default locale and time zone; parse
            // reads from the start of the text and ignores anything after the match.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date now() {
        return new Date();
    }

    /** 1 when a is after b, 0 when equal, -1 before; a null date counts as already started (-1). */
    public static int compareDates(Date a, Date b) {
        if (a == null || b == null) {
            return -1;
        }
        return a.compareTo(b);
    }

    /** Formats the date with the pattern; "" for a null date. */
    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }
}

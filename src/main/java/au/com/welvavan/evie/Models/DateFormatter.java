package au.com.welvavan.evie.Models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the content's dates ("yyyy-MM-dd") and times. Schedule items hold their start in field
 * 102 and their end in field 103, as "yyyy-MM-dd HH:mm".
 */
public class DateFormatter {

    /**
     * The date or date-time, or null when the text is none of them.
     */
    public static Date parse(String text) {
        if (text == null) return null;
        // The date-time pattern is tried first. parse(String) does not need to consume the whole
        // text, so "yyyy-MM-dd" would accept a date-time and drop its time.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                // A new format on every call, since SimpleDateFormat is not thread-safe. English,
                // so names don't follow the device language.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                // Strict, so an impossible day such as the 30th of February is rejected rather
                // than rolled over.
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * The pattern uses SimpleDateFormat letters, in English and the device's time zone.
     */
    static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * A day: "Mon 14 Dec", or "Monday 14 December" in long form; "" for no date.
     */
    public static String formatDay(String date, boolean longForm) {
        Date day = parse(date);
        return day == null ? "" : format(longForm ? "EEEE d MMMM" : "EEE d MMM", day);
    }

    /**
     * A date: "14 Dec 2026", or "Monday, 14 December 2026" in long form; "" for no date.
     */
    public static String formatDate(String date, boolean longForm) {
        Date day = parse(date);
        return day == null ? "" : format(longForm ? "EEEE, d MMMM yyyy" : "d MMM yyyy", day);
    }

    /**
     * The item's times: "09:00 - 10:30", only the start when it has no end, "" when it has no start.
     */
    public static String formatTimeRange(int templateId, int moduleId, AppDatabase db) {
        // The end is read even when there is no start, but it is only shown with a start.
        Date start = parse(db.getValue(templateId, moduleId, 102));
        Date end = parse(db.getValue(templateId, moduleId, 103));
        if (start == null) return "";
        return format("HH:mm", start) + (end == null ? "" : " - " + format("HH:mm", end));
    }

    /**
     * Whether the item has a start time.
     */
    public static boolean hasTimes(AppDatabase db, int templateId, int moduleId) {
        return parse(db.getValue(templateId, moduleId, 102)) != null;
    }
}

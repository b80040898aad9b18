package au.com.welvavan.evie.Models;

import java.util.Date;

/**
 * Formats a range of two date-times: "Mon 14 Dec, 09:00 - 10:30" within a day, else both in full.
 */
public class RangeFormatter {

    /**
     * The range; only the start when the end is missing, "" when the start is.
     */
    public static String format(String startText, String endText) {
        Date start = DateFormatter.parse(startText);
        Date end = DateFormatter.parse(endText);
        if (start == null) return "";
        if (end == null) return DateFormatter.format("EEE d MMM, HH:mm", start);
        // Same calendar day in the device's time zone. A range past midnight shows both ends in
        // full.
        if (DateFormatter.format("yyyyMMdd", start).equals(DateFormatter.format("yyyyMMdd", end))) {
            return DateFormatter.format("EEE d MMM, HH:mm", start) + " - " + DateFormatter.format("HH:mm", end);
        }
        return DateFormatter.format("EEE d MMM, HH:mm", start) + " - " + DateFormatter.format("EEE d MMM, HH:mm", end);
    }
}

/*
 * Builds a calendar event from an item and inserts it into the first calendar that the device's
 * calendar provider lists. Fields 102 and 103 give the start and end, field 1 the title and field
 * 2 the description.
 */
package au.com.welvavan.evie.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Date;
import java.util.TimeZone;

/**
 * Adds an item's times to the device's calendar as an event (needs the calendar permission).
 */
public class CalendarHelper {

    /**
     * The new event's address, or null when the item has no start or the device has no calendar.
     */
    public static Uri addEvent(Context context, int templateId, int moduleId) {
        AppDatabase db = AppDatabase.getInstance(context);
        Date start = DateFormatter.parse(db.getValue(templateId, moduleId, 102));
        Date end = DateFormatter.parse(db.getValue(templateId, moduleId, 103));
        // A start that DateFormatter can't parse ends the call before any calendar query.
        if (start == null) return null;
        Cursor calendars = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        try {
            // No selection is given, so the event goes into whichever calendar comes first.
            if (calendars == null || !calendars.moveToFirst()) return null;
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendars.getLong(0));
            event.put(CalendarContract.Events.TITLE, db.getValue(templateId, moduleId, 1));
            event.put(CalendarContract.Events.DESCRIPTION, db.getValue(templateId, moduleId, 2));
            event.put(CalendarContract.Events.DTSTART, start.getTime());
            // With no readable end, the event starts and ends at the same moment.
            event.put(CalendarContract.Events.DTEND, (end != null ? end : start).getTime());
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // insert returns the new event's row address. The finally block closes the cursor on
            // both the early return and this one.
            return context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        } finally {
            if (calendars != null) calendars.close();
        }
    }
}

/*
 * Handles an item's time action: either the calendar add, which goes through the permission check,
 * or opening the device calendar at the item's start time.
 */
package au.com.welvavan.evie.Core.layout;

import android.content.ContentUris;
import android.provider.CalendarContract;
import android.view.View;

import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.BrowserUtils;
import au.com.welvavan.evie.Models.DateFormatter;

import java.util.Date;

/**
 * The time actions of an item: add it to the calendar, or open the calendar at its start.
 */
class ItemActionListener implements View.OnClickListener {

    final BaseLayoutFragment fragment;
    final int templateId;
    final int moduleId;
    final boolean addToCalendar;

    ItemActionListener(BaseLayoutFragment fragment, int templateId, int moduleId, boolean addToCalendar) {
        this.fragment = fragment;
        this.templateId = templateId;
        this.moduleId = moduleId;
        this.addToCalendar = addToCalendar;
    }

    @Override
    public void onClick(View v) {
        // Adding goes through AddToCalendarListener, which asks for the calendar permission first
        // when it is missing.
        if (addToCalendar) {
            AddToCalendarListener.addToCalendar(fragment);
            return;
        }
        // Field 102 holds the start; when it cannot be parsed, the tap does nothing.
        Date start = DateFormatter.parse(AppDatabase.getInstance(fragment.getActivity()).getValue(templateId, moduleId, 102));
        if (start == null) return;
        // The calendar's "time" path takes the start in epoch milliseconds, e.g. a start of 1000
        // ms becomes ".../time/1000".
        BrowserUtils.openUrl(fragment.getActivity(), ContentUris.withAppendedId(
                CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build(), start.getTime()).toString());
    }
}

/*
 * Writes reminders into the system calendar through the CalendarContract provider.
 * addCalendarEvent first finds or creates a local calendar under this app's fixed account, then
 * inserts a one-hour event and an alert reminder tied to it. deleteCalendarEvent removes events by
 * exact title. The calendar read and write permissions must be granted before any of these calls.
 */
package com.dorvotra.powerapp.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.TimeZone;

/**
 * 系统日历提醒
 */
public class CalendarReminderUtils {
    private static final String ACCOUNT = "dorvotra";

    /**
     * 找到应用的本地日历账户，没有则创建；返回日历id，失败返回-1
     */
    private static long getCalendarId(ContentResolver cr) {
        // Matching both the account name and the local type finds the calendar created by an
        // earlier call, so repeated calls reuse one calendar.
        Cursor cursor = cr.query(Calendars.CONTENT_URI, new String[]{Calendars._ID},
                Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?",
                new String[]{ACCOUNT, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues v = new ContentValues();
        v.put(Calendars.NAME, ACCOUNT);
        v.put(Calendars.ACCOUNT_NAME, ACCOUNT);
        v.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        v.put(Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT);
        v.put(Calendars.OWNER_ACCOUNT, ACCOUNT);
        v.put(Calendars.VISIBLE, 1);
        v.put(Calendars.SYNC_EVENTS, 1);
        v.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        v.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Inserting a calendar row is only allowed as a sync adapter, so the URI carries
        // caller_is_syncadapter and the same account name and type as the values.
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri ret = cr.insert(uri, v);
        // parseId reads the new row id from the last path segment of the returned URI.
        return ret == null ? -1 : ContentUris.parseId(ret);
    }

    /**
     * 添加日历事件及提前previousDate天的提醒；0成功，-1无日历，-2事件失败，-3提醒失败
     */
    public static int addCalendarEvent(Context context, String title, String description, long reminderTime, int previousDate) {
        ContentResolver cr = context.getContentResolver();
        long calId = getCalendarId(cr);
        if (calId < 0) {
            return -1;
        }
        ContentValues event = new ContentValues();
        event.put(Events.TITLE, title);
        event.put(Events.DESCRIPTION, description);
        event.put(Events.CALENDAR_ID, calId);
        event.put(Events.DTSTART, reminderTime);
        // The event lasts one hour: DTEND is 60 * 60 * 1000 = 3,600,000 ms after reminderTime,
        // which is in epoch milliseconds.
        event.put(Events.DTEND, reminderTime + 60 * 60 * 1000);
        event.put(Events.HAS_ALARM, 1);
        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = cr.insert(Events.CONTENT_URI, event);
        if (eventUri == null) {
            return -2;
        }
        ContentValues reminder = new ContentValues();
        reminder.put(Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        // Minutes before the start: previousDate 1 gives 1 * 24 * 60 = 1440, and 0 alerts at the
        // start time.
        reminder.put(Reminders.MINUTES, previousDate * 24 * 60);
        reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        // If the reminder insert fails, the event stays in the calendar; -3 reports only the
        // missing reminder.
        return cr.insert(Reminders.CONTENT_URI, reminder) == null ? -3 : 0;
    }

    /**
     * 删除标题为title的日历事件，返回删除的个数
     */
    public static int deleteCalendarEvent(Context context, String title) {
        // Matches the title exactly across every calendar the provider returns, not only this
        // app's calendar.
        return context.getContentResolver().delete(Events.CONTENT_URI, Events.TITLE + "=?", new String[]{title});
    }
}

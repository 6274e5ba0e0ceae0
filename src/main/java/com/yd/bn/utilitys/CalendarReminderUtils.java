/*
 * Adds review reminders as ten-minute events to a local calendar owned by the app, and deletes
 * them again by matching on the event description. getCalendarId looks up that calendar by account
 * name and local account type and creates it when none exists. addCalendarEvent then inserts the
 * event and a separate alert reminder row. The delete methods narrow the search with a LIKE query
 * and then check each description exactly in Java. Every public method catches and logs its
 * exceptions, including a missing calendar permission, so callers never see a failure.
 */
package com.yd.bn.utilitys;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;

import java.util.TimeZone;

/** Review reminders as events, with an alert, in the app's own local calendar. */
public class CalendarReminderUtils {
    /**
     * Event length is 10 minutes: 10 × 60 × 1000 = 600000 ms, added to the start to get DTEND.
     */
    private static final long EVENT_LENGTH = 10 * 60 * 1000L;

    //查找本应用的本地日历，没有则新建；失败返回 -1
    private static long getCalendarId(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? and " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{Gloab_setting_vars.appEname, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        if (c != null) {
            try {
                // The first matching calendar is reused, so later calls find the one created on
                // the first call instead of creating more.
                if (c.moveToFirst()) return c.getLong(0);
            } finally {
                c.close();
            }
        }
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars.NAME, Gloab_setting_vars.appEname);
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, Gloab_setting_vars.appEname);
        v.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, Gloab_setting_vars.appCname);
        v.put(CalendarContract.Calendars.VISIBLE, 1);
        v.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        v.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        v.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        v.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        v.put(CalendarContract.Calendars.OWNER_ACCOUNT, Gloab_setting_vars.appEname);
        v.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
        // Creating a calendar row is only accepted from a sync adapter, which is why the insert
        // goes through a URI flagged CALLER_IS_SYNCADAPTER with the same account name and type.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, Gloab_setting_vars.appEname)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = cr.insert(uri, v);
        // A null insert result is mapped to -1, which addCalendarEvent checks before adding
        // anything.
        return created == null ? -1 : ContentUris.parseId(created);
    }

    //添加事件，开始前 previous 分钟提醒
    public static void addCalendarEvent(Context context, String title, String description, long startMs, int previous) {
        try {
            long calId = getCalendarId(context);
            if (calId < 0) {
                MainAct_center2.logout("没有可用的日历账户");
                return;
            }
            ContentResolver cr = context.getContentResolver();
            ContentValues ev = new ContentValues();
            ev.put(CalendarContract.Events.CALENDAR_ID, calId);
            ev.put(CalendarContract.Events.TITLE, title);
            ev.put(CalendarContract.Events.DESCRIPTION, description);
            ev.put(CalendarContract.Events.DTSTART, startMs);
            ev.put(CalendarContract.Events.DTEND, startMs + EVENT_LENGTH);
            // HAS_ALARM tells the provider the event has reminders; the reminder itself is a
            // separate row inserted below.
            ev.put(CalendarContract.Events.HAS_ALARM, 1);
            ev.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri evUri = cr.insert(CalendarContract.Events.CONTENT_URI, ev);
            if (evUri == null) {
                MainAct_center2.logout("添加日历事件失败" + description);
                return;
            }
            ContentValues rem = new ContentValues();
            // The reminder is tied to the event through the id at the end of the URI returned by
            // the event insert.
            rem.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(evUri));
            // MINUTES counts back from DTSTART, so previous = 5 with a 09:00 start alerts at
            // 08:55.
            rem.put(CalendarContract.Reminders.MINUTES, previous);
            rem.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // The result of the reminder insert is not checked, so the success log is written even
            // if only the event was added.
            cr.insert(CalendarContract.Reminders.CONTENT_URI, rem);
            MainAct_center2.logout("添加日历事件" + description + "时间=" + startMs);
        } catch (Exception e) {
            MainAct_center2.logout("添加日历事件出错" + e);
        }
    }

    //删除描述以 prefix 开头的事件
    public static void deleteCalendarEvent_my_by_content_startWith(Context context, String prefix) {
        // Passing no suffix means every event whose description starts with the prefix is deleted.
        deleteWhere(context, prefix, null);
    }

    //删除描述以 prefix 开头、以 "_"+exeId 结尾的事件（描述形如 appCname_noteId_exeId）
    public static void deleteCalendarEvent_my_by_content_startWith_exe(Context context, String prefix, String exeId) {
        // For example, with exeId "2" the suffix is "_2": it matches a description ending "_2" but
        // not one ending "_12".
        deleteWhere(context, prefix, "_" + exeId);
    }

    /**
     * Deletes one row at a time by id, only for descriptions that pass the exact prefix and suffix
     * checks, then logs how many rows were removed.
     */
    private static void deleteWhere(Context context, String prefix, String suffix) {
        try {
            ContentResolver cr = context.getContentResolver();
            // LIKE 里的 _ 是通配符，只用来缩小范围，下面再精确比较
            Cursor c = cr.query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID, CalendarContract.Events.DESCRIPTION},
                    CalendarContract.Events.DESCRIPTION + " like ?", new String[]{prefix + "%"}, null);
            if (c == null) return;
            int count = 0;
            try {
                while (c.moveToNext()) {
                    String d = c.getString(1);
                    // This exact check is needed because % or _ in the prefix act as LIKE
                    // wildcards, and the query also matches rows whose description merely
                    // resembles the prefix.
                    if (d == null || !d.startsWith(prefix) || (suffix != null && !d.endsWith(suffix))) continue;
                    // cr.delete returns the number of rows removed, so the count reflects actual
                    // deletions rather than matches.
                    count += cr.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, c.getLong(0)), null, null);
                }
            } finally {
                c.close();
            }
            MainAct_center2.logout("删除日历事件" + prefix + (suffix == null ? "" : suffix) + "数量=" + count);
        } catch (Exception e) {
            MainAct_center2.logout("删除日历事件出错" + e);
        }
    }
}

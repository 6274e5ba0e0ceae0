/*
 * Tests 提醒管理, 关于我们 / 使用帮助 and 系统设定 by driving the real screens under Robolectric. The reminder
 * test registers CalendarProvider under CalendarContract.AUTHORITY, schedules the review rows of
 * one note by hand, and reads back the calendar events the switch creates and removes. The
 * quiet-hours test calls process_tixing_time_limit.modify_time directly with a table of cases. The
 * helpers find views by their text, answer the permission request and play a horizontal swipe.
 */
package com.yd.bn;

import android.Manifest;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.DialogFragment;

import com.yd.bn.activity_about.Activity_about;
import com.yd.bn.activity_about.Activity_sys_set;
import com.yd.bn.db_helpers.UploadUtil;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.*;
import com.yd.bn.settings_my.Gloab_setting_vars.setting_names;
import com.yd.bn.utilitys.CalendarReminderUtils;
import com.yd.bn.utilitys.DateUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import static com.yd.bn.UserPageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 提醒管理, 关于我们 / 使用帮助, 系统设定. */
public class SettingsTest extends AppTest {

    @Test
    public void remindersOnMakeOneEventPerPendingReviewOutOfQuietHoursAndOffDeletesThem() throws Exception {
        // These static fields are set before the screen opens, because they hold the fixed time
        // and the quiet-hours start and end it shows.
        Setting_tixing.Fix_tixing_shijian = "19:00";   // the screen's starting values
        Setting_tixing.miandarao_shijian = "22:00";
        Setting_tixing.miandaorao_endshijian = "09:00";
        // The in-memory provider is registered before anything writes calendar events, so that
        // every event lands in it.
        CalendarProvider cal = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        MainAct_center2 main = userPage("13900000221");
        addNote("words");
        // A fixed note id lets del_note_id address this note later, and every review row is
        // pointed at it.
        sql("update note set id='n1'");
        sql("update exe_review set id_note='n1'");
        // Only review steps 1 to 5 remain, so the expected events follow from the five times set
        // below.
        sql("delete from exe_review where frequency>5");
        // Once quiet hours are 21:00-09:00: step 1 at 23:00 moves to day 2 at 20:00, step 2 stays
        // at 12:00, step 3 at 08:30 moves to day 3 at 20:00, step 4 has status 3 and step 5 is in
        // the past, so neither of those two gets an event.
        sql("update exe_review set exe_time=? where frequency=1", dayAt(1, "23:00"));
        sql("update exe_review set exe_time=? where frequency=2", dayAt(2, "12:00"));
        sql("update exe_review set exe_time=? where frequency=3", dayAt(3, "08:30"));
        sql("update exe_review set exe_time=?, status=3 where frequency=4", dayAt(4, "12:00"));
        sql("update exe_review set exe_time=? where frequency=5", System.currentTimeMillis() - 60000);

        Setting_tixing s = open(main, "提醒管理", Setting_tixing.class);
        TextView fixed = s.findViewById(R.id.guding_text), quiet = s.findViewById(R.id.setting_tixing_miandarao_txt);
        assertEquals("不受免打扰的影响：19:00", fixed.getText().toString());
        assertEquals("当前免打扰时间范围：22:00-09:00", quiet.getText().toString());
        // The fixed time is changed to 20:00 by tapping 20 and then 确定 in the time picker.
        s.findViewById(R.id.setting_tixing_guding).performClick();
        pick(s, "20", "确定");
        assertEquals("不受免打扰的影响：20:00", fixed.getText().toString());
        // menu1 of the quiet-hours popup edits the start time, which becomes 21:00 while the end
        // stays at 09:00.
        s.findViewById(R.id.setting_tixing_miandarao).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu1));
        pick(s, "21", "确定");
        assertEquals("当前免打扰时间范围：21:00-09:00", quiet.getText().toString());

        Switch on = s.findViewById(R.id.switch1);
        // Refusing the platform request leaves the switch off and calendar reminders disabled.
        askPermissions(s, on, PackageManager.PERMISSION_DENIED);
        assertFalse(on.isChecked());
        assertFalse(Gloab_setting_vars.check_rili(s));
        // With the permissions already granted, one tap turns reminders on and the three events
        // are written.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        on.performClick(); // granted in the system's settings: nothing more is asked
        waitFor(() -> cal.events().size() >= 3);
        settle(300);
        assertTrue(Gloab_setting_vars.check_rili(s));
        // The lower settings block is shown once reminders are on.
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_tixing_lay2).getVisibility());
        String d2 = date(dayAt(2, "00:00")), d3 = date(dayAt(3, "00:00"));
        // 23:00 is quiet: on to the next day's fixed time; 08:30 is quiet till 09:00
        assertEquals("[" + d2 + " 12:00:00 words, " + d2 + " 20:00:00 words, " + d3 + " 20:00:00 words]", cal.events().toString());
        // An event for another note, named with appCname, the note id and a step number, shows
        // that deletion is limited to one note.
        CalendarReminderUtils.addCalendarEvent(s, "n12", Gloab_setting_vars.appCname + "_n12_99", dayAt(3, "12:00"), 0);
        main.del_note_id("n1");   // its events go, not those of note n12
        // After note n1 is deleted, only the event of n12 is left.
        waitFor(() -> cal.events().equals(Collections.singletonList(d3 + " 12:00:00 n12")));

        // Turning the switch off removes every event, including the one of n12.
        on.performClick();
        waitFor(() -> cal.events().isEmpty());
        assertFalse(Gloab_setting_vars.check_rili(s));
    }

    @Test
    public void quietHoursMoveRemindersToTheFixedTime() {
        // Quiet hours across midnight hold 23:30, which moves to the next day's fixed time, and
        // 03:00, which moves to the same day's; 12:00-14:00 holds 13:00 but not 15:00.
        String[][] cases = {  // reminder (days from today, time), quiet start, quiet end, fixed time, moved to
                {"1 23:30", "22:00", "09:00", "19:00", "2 19:00"},
                {"1 03:00", "22:00", "09:00", "19:00", "1 19:00"},
                {"1 13:00", "12:00", "14:00", "19:00", "1 19:00"},
                {"1 15:00", "12:00", "14:00", "19:00", "1 15:00"}};
        for (String[] c : cases) {
            String[] at = c[0].split(" "), to = c[4].split(" ");
            // modify_time takes the reminder time, the fixed time, the quiet start and the quiet
            // end, in that order.
            long moved = process_tixing_time_limit.modify_time(dayAt(Integer.parseInt(at[0]), at[1]), c[3], c[1], c[2]);
            // The whole case row is the failure message, so the row that fails is named.
            assertEquals(String.join(",", c), dayAt(Integer.parseInt(to[0]), to[1]), moved);
        }
    }

    @Test
    public void aboutAndHelpShowTextAndPicturesAndARightFlingCloses() throws Exception {
        MainAct_center2 main = userPage("13900000222");
        // The about page has two children in its container, one of them holding imageView6.
        Activity_about about = open(main, "关于我们", Activity_about.class);
        waitText(about.titleView, "关于我们");
        assertTrue(((TextView) about.findViewById(R.id.webview_simple_view)).getText().toString().startsWith("我们的由来"));
        assertEquals(2, about.container.getChildCount());
        assertNotNull(((ImageView) about.findViewById(R.id.imageView6)).getDrawable());

        // The help page reuses Activity_about with four children and three pictures, and has no
        // imageView6.
        Activity_about help = open(main, "使用帮助", Activity_about.class);
        waitText(help.titleView, "使用帮助");
        assertTrue(((TextView) help.findViewById(R.id.webview_simple_view)).getText().toString().contains("1、创建笔记"));
        assertEquals(4, help.container.getChildCount());
        assertNull(help.findViewById(R.id.imageView6));
        for (int id : new int[]{R.id.imageView2, R.id.imageView4, R.id.imageView5})
            assertNotNull(((ImageView) help.findViewById(id)).getDrawable());

        // A swipe from x 250 to 50 leaves the page open, and one from 50 to 250 finishes it.
        View text = help.findViewById(R.id.webview_simple_view);
        fling(text, 250, 50);
        assertFalse(help.isFinishing());
        fling(text, 50, 250);
        assertTrue(help.isFinishing());
    }

    @Test
    public void systemSettingsCheckVersionCopyLastErrorAndReset() throws Exception {
        MainAct_center2 main = userPage("13900000223");
        Activity_sys_set set = open(main, "系统设定", Activity_sys_set.class);
        // While the server's edition is 2, the check reports that no update is needed.
        set.findViewById(R.id.checkVersion).performClick();
        waitFor(() -> "不需要更新".equals(ShadowToast.getTextOfLatestToast()));

        // A small file is uploaded as the apk, so that the later check has something to download.
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4, 1, 2});
        JSONObject who = new JSONObject().put("tokenid", Gloab_setting_vars.loadSet(setting_names.userToken, ""))
                .put("uid", Gloab_setting_vars.loadSet(setting_names.userId, ""));
        // The upload goes to upload_apk_android with the user's token and id, and the reply must
        // contain 成功.
        assertTrue(UploadUtil.uploadFile_canshu(apk, new db_post_helper().post_data_getUrl(who, "upload/upload_apk_android"), "files").contains("成功"));
        // Edition 3 makes the check download and install; finally sets the server back to 2 even
        // when the wait fails.
        server.setEdition(3);
        try {
            set.findViewById(R.id.checkVersion).performClick();
            waitFor(() -> "下载完成，开始安装".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.setEdition(2);
        }

        // logout_ex saves the error text that read_error_msg later shows.
        MainAct_center2.logout_ex("加载出错", new Exception("boom"));   // as the app logs an error
        String last = Gloab_setting_vars.loadSet(setting_names.last_err_msg, "");
        set.findViewById(R.id.read_error_msg).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the saved error, and its positive button copies the same text to the
        // clipboard.
        assertNotNull(find(shadowOf(shown).getView(), "异常信息已经复制到粘贴板:\n" + last));
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals(last, ((ClipboardManager) set.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Reset, once confirmed, removes the note, leaves four modes and clears the saved
        // username.
        addNote("gone");
        set.findViewById(R.id.reset_db).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals(0, ids("select id from note").length);
        assertEquals(4, ids("select id from mode").length);
        assertEquals("", Gloab_setting_vars.loadSet(setting_names.username_final, ""));
    }

    /** Turns the switch on, agrees in the app's dialog and answers the platform's request. */
    static void askPermissions(Setting_tixing s, Switch on, int answer) {
        // The switch first shows the app's own dialog; only its positive button leads to the
        // platform request, which is answered here.
        on.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
        // One answer is given for each of the two permissions requested.
        s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer, answer});
    }

    /** Taps texts in the time picker the screen shows. */
    static void pick(Setting_tixing s, String... texts) {
        settle(50);
        // The time picker is the DialogFragment tagged all, and texts are found in its window's
        // view tree.
        View root = ((DialogFragment) s.getSupportFragmentManager().findFragmentByTag("all")).getDialog().getWindow().getDecorView();
        for (String t : texts) find(root, t).performClick();
        settle(50);
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; returns null when
     * none matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void fling(View v, float fromX, float toX) {
        // Down, move and up are sent 10 ms apart with a small vertical drift, giving a fast
        // horizontal swipe from fromX to toX.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 105, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 110, 0));
        settle(50);
    }

    /** A device's calendar provider, in memory, to see the events the app makes. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * db holds the calendars, events and reminders tables; columns records each table.column
         * already present.
         */
        SQLiteDatabase db;
        final Set<String> columns = new HashSet<>();

        @Override
        public boolean onCreate() {
            // create(null) opens a database that lives only in memory.
            db = SQLiteDatabase.create(null);
            for (String t : new String[]{"calendars", "events", "reminders"}) {
                // Only a few columns exist at first; the others are added by insert as values name
                // them.
                db.execSQL("create table " + t + "(_id integer primary key autoincrement, account_name, account_type, description)");
                for (String c : new String[]{"account_name", "account_type", "description"}) columns.add(t + "." + c);
            }
            return true;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues v) {
            String t = uri.getPathSegments().get(0);
            // Set.add is true only the first time, so each new column is added once per table.
            for (String k : v.keySet()) if (columns.add(t + "." + k)) db.execSQL("alter table " + t + " add column " + k);
            // The new row id is appended to the URI with its query removed.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(t, null, v));
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            // The table is the first path segment; the projection, selection and order are passed
            // as given.
            return db.query(uri.getPathSegments().get(0), p, sel, args, null, null, order);
        }

        @Override
        public synchronized int delete(Uri uri, String sel, String[] args) {
            // Deletes only the row whose _id is the URI's last segment; the selection and its
            // arguments are not used.
            return db.delete(uri.getPathSegments().get(0), "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues v, String sel, String[] args) { return 0; }

        @Override
        public String getType(Uri uri) { return null; }

        /** "start title" of each event, by start. */
        synchronized List<String> events() {
            List<String> out = new ArrayList<>();
            // Events are ordered by dtstart; each entry is the start as a long date string, then
            // the first line of the title.
            Cursor c = db.rawQuery("select dtstart, title from events order by dtstart", null);
            while (c.moveToNext()) out.add(DateUtils.dateToStrLong(new Date(c.getLong(0))) + " " + c.getString(1).split("\n")[0]);
            c.close();
            return out;
        }
    }
}

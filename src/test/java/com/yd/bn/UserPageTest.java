/*
 * Tests the user page's rows, the 数据分析 chart and the 复习概览 list, and provides helpers that
 * SettingsTest also uses. userPage logs in, starts main and selects the person tab. clickRow looks
 * through the pager's child pages for the RecyclerView whose adapter is MyAdapter_Frag_user, lays
 * it out and clicks the first row whose text starts with the title. open then builds the activity
 * from the intent that click started. Test data is changed with direct SQL on db_creater.db, times
 * are built relative to now with dayAt, and the chart's numbers are read from its private fields
 * by reflection.
 */
package com.yd.bn;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lixs.charts.BarChart.LBarChartView;
import com.yd.bn.activity_about.Activity_about;
import com.yd.bn.activity_about.Activity_sys_set;
import com.yd.bn.activity_login.Activity_loogin_my;
import com.yd.bn.activity_statics.*;
import com.yd.bn.activity_tongbu.Activity_yun_tongbu;
import com.yd.bn.activtiy_mode.Activity_mode;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.framges.MyAdapter_Frag_user;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.settings_my.Gloab_setting_vars.setting_names;
import com.yd.bn.settings_my.Setting_tixing;
import com.yd.bn.utilitys.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rows of the user page, 数据分析, 复习概览. */
public class UserPageTest extends AppTest {

    @Test
    public void eachRowOpensItsScreenAndLogoutWipesAfterTheWarning() throws Exception {
        MainAct_center2 main = userPage("13900000111");
        // Each row title is paired with the screen it must start; 关于我们 and 使用帮助 both open
        // Activity_about.
        Object[][] rows = {{"数据分析", Activity_data_statics.class}, {"复习概览", Activity_review_history.class},
                {"模式管理", Activity_mode.class}, {"提醒管理", Setting_tixing.class}, {"系统设定", Activity_sys_set.class},
                {"关于我们", Activity_about.class}, {"使用帮助", Activity_about.class}, {"云端同步", Activity_yun_tongbu.class}};
        for (Object[] r : rows) {
            clickRow(main, (String) r[0]);
            // getNextStartedActivityForResult takes the intent off the queue, so each pass checks
            // only the intent its own click started.
            assertEquals(((Class<?>) r[1]).getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
        for (String r : new String[]{"问题反馈", "评个分吧"}) {
            // The toast is reset first, so the 建设中 being checked comes from this row and not the
            // one before.
            ShadowToast.reset();
            clickRow(main, r);
            assertEquals("建设中", ShadowToast.getTextOfLatestToast());
        }

        addNote("kept");
        // Logged in, the row reads "用户:" followed by "user" and the phone number. Clicking it
        // shows a dialog, and its negative button must keep the note and start no login.
        clickRow(main, "用户:user13900000111");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(50);
        assertEquals(1, ids("select id from note").length);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        clickRow(main, "退出登录");
        // Confirming logout removes every note, empties the saved username and token, and opens
        // login with request code 10.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals(0, ids("select id from note").length);
        assertEquals("", Gloab_setting_vars.loadSet(setting_names.username_final, ""));
        assertEquals("", Gloab_setting_vars.loadSet(setting_names.userToken, ""));
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Activity_loogin_my.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(10, login.requestCode);
        // After logout the prefix "用户:" alone matches the row; no dialog appears and login starts
        // straight away.
        clickRow(main, "用户:");   // logged out: login at once
        assertEquals(10, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    /** Days run from midnight to midnight: times at 00:00 count for their own day. */
    @Test
    public void statisticsShowSevenDaysOfCreatedDueAndDoneReviews() throws Exception {
        MainAct_center2 main = userPage("13900000112");
        addNote("a");
        addNote("b");
        addNote("c");
        // Ordering by title gives n = [a, b, c].
        String[] n = ids("select id from note order by title");
        // Created times: a today at 00:00 and b six days ago at 00:00 fall in the window, while c
        // at 23:59 seven days ago falls just before it; this gives 1 on the first day and 1 on
        // today.
        sql("update note set create_time=? where id=?", dayAt(0, "00:00"), n[0]);
        sql("update note set create_time=? where id=?", dayAt(-6, "00:00"), n[1]);
        sql("update note set create_time=? where id=?", dayAt(-7, "23:59"), n[2]);
        // Every review is first moved 30 days ahead, out of every window, and then selected ones
        // are placed.
        sql("update exe_review set exe_time=?", dayAt(30, "10:00"));
        // Each note's first review is set to tomorrow at 00:00; one of the three is ticked below,
        // leaving 2 on day +1.
        sql("update exe_review set exe_time=? where frequency=1", dayAt(1, "00:00"));
        sql("update exe_review set exe_time=? where frequency=2 and id_note=?", dayAt(6, "23:00"), n[0]);
        // Day +6 at 23:00 counts on the last bar, and day +7 at 00:00 belongs to the day after the
        // window. The review one minute ago is already past, so it is not pending.
        sql("update exe_review set exe_time=? where frequency=3 and id_note=?", dayAt(7, "00:00"), n[0]);
        sql("update exe_review set exe_time=? where frequency=4 and id_note=?", System.currentTimeMillis() - 60000, n[0]);
        db_saver.set_review_viewed(ids("select id from exe_review where frequency=1")[0]); // ticked: no longer 待完成
        // Done reviews: a's at day -6 00:30 counts on the first bar, b's at day -9 falls outside,
        // and c's at today 00:00 counts on today. Together with the review ticked above, today's
        // bar shows 2.
        sql("update exe_review set status=3, update_time=? where frequency=6 and id_note=?", dayAt(-6, "00:30"), n[0]);
        sql("update exe_review set status=3, update_time=? where frequency=6 and id_note=?", dayAt(-9, "12:00"), n[1]);
        sql("update exe_review set status=3, update_time=? where frequency=6 and id_note=?", dayAt(0, "00:00"), n[2]);

        Activity_data_statics st = open(main, "数据分析", Activity_data_statics.class);
        BottomNavigationView tabs = st.findViewById(R.id.nav_view);
        LBarChartView chart = st.findViewById(R.id.frameNewBase);
        assertBars(chart, -6, "1,0,0,0,0,0,1");  // 创建统计: the last 7 days, today last
        tabs.setSelectedItemId(R.id.nav_statics);
        assertBars(chart, 0, "0,2,0,0,0,0,1");   // 待完成: today and the next 6 days, from now on
        tabs.setSelectedItemId(R.id.nav_history);
        assertBars(chart, -6, "1,0,0,0,0,0,2");  // 复习统计
    }

    /** 清除一个月前 keeps 30 days (not everything, as 30 days overflowed through int did). */
    @Test
    public void reviewHistoryListsDoneReviewsAndClearsOlderThanAMonthThenAll() throws Exception {
        MainAct_center2 main = userPage("13900000113");
        addNote("a");
        addNote("b");
        // day is a long, so 31 * day stays exact; 30 * 86400000 = 2,592,000,000 would overflow an
        // int, whose largest value is 2,147,483,647.
        long now = System.currentTimeMillis(), day = 86400000L;
        // Note a has one review done 31 days ago and one done 29 days ago; one review of b is
        // ticked now, which makes 3 done.
        sql("update exe_review set status=3, update_time=? where frequency=1 and note_title like 'a%'", now - 31 * day);
        sql("update exe_review set status=3, update_time=? where frequency=2 and note_title like 'a%'", now - 29 * day);
        db_saver.set_review_viewed(ids("select id from exe_review where frequency=1 and note_title like 'b%'")[0]);

        Activity_review_history h = open(main, "复习概览", Activity_review_history.class);
        TextView summary = h.findViewById(R.id.textView2);
        // 3 done out of 26 plan rows (two notes with 13 each) gives 11.5%. After clearing, 2 out
        // of 25 gives 8.0%, so the cleared review also leaves the total.
        waitText(summary, "完成次数：3\n完成比例：11.5%");
        String b = "b " + date(now), a29 = "a " + date(now - 29 * day);
        // Rows are listed newest first; each one is the title line followed by its date.
        assertEquals("[" + b + ", " + a29 + ", a " + date(now - 31 * day) + "]", rows(h));
        Menu menu = ((Toolbar) h.findViewById(R.id.toolbar)).getMenu();
        // menu_1 removes only the review done 31 days ago; the one from 29 days ago stays.
        menu.performIdentifierAction(R.id.menu_1, 0);
        waitText(summary, "完成次数：2\n完成比例：8.0%");
        assertEquals("[" + b + ", " + a29 + "]", rows(h));
        // menu_2 clears every done review, so no row with status 3 is left.
        menu.performIdentifierAction(R.id.menu_2, 0);
        waitText(summary, "完成次数：0\n完成比例：0.0%");
        assertEquals(0, ids("select id from exe_review where status=3").length);
    }

    static String rows(Activity_review_history h) {
        // Laying the list out tall makes the rows bound as children; only bound children are read.
        RecyclerView rv = layout(h.findViewById(R.id.rv));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(text(rv.getChildAt(i), R.id.tv).split("\n")[0] + " " + text(rv.getChildAt(i), R.id.text_line2));
        return out.toString();
    }

    /** Waits for the chart to draw the 7 days from firstDay with these counts. */
    static void assertBars(LBarChartView chart, int firstDay, String counts) throws Exception {
        List<String> days = new ArrayList<>();
        // Noon is used so the date cannot slip into the next or previous day; the first five
        // characters of each date are dropped to match the chart's labels.
        for (int i = 0; i < 7; i++) days.add(date(dayAt(firstDay + i, "12:00")).substring(5));
        String want = days + " " + counts;
        try {
            // The chart may redraw after the tab change, so the test waits for a match; the
            // assertion in finally still reports expected and actual text if the wait gives up.
            waitFor(() -> drawn(chart).equals(want));
        } finally {
            assertEquals(want, drawn(chart));
        }
    }

    static String drawn(LBarChartView chart) throws Exception {
        Field labels = LBarChartView.class.getDeclaredField("labels"), values = LBarChartView.class.getDeclaredField("values");
        labels.setAccessible(true);
        values.setAccessible(true);
        // The brackets, spaces and ".0" are stripped from the values list, so [1.0, 0.0, 2.0]
        // becomes "1,0,2" to match the counts string.
        return labels.get(chart) + " " + values.get(chart).toString().replaceAll("[\\[\\] ]|\\.0", "");
    }

    // ---- shared with SettingsTest

    static MainAct_center2 userPage(String phone) throws Exception {
        loggedIn(phone);
        MainAct_center2 main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_person);
        settle(100);
        return main;
    }

    static void clickRow(MainAct_center2 main, String title) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Only pages the pager has already created are children here, and pages without the user
        // adapter are skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView rv = pager.getChildAt(i).findViewById(R.id.rv);
            if (rv == null || !(rv.getAdapter() instanceof MyAdapter_Frag_user)) continue;
            layout(rv);
            for (int p = 0; p < rv.getChildCount(); p++) {
                // A prefix match is used, so "用户:" matches the account row whether or not a name
                // follows it.
                if (!text(rv.getChildAt(p), R.id.tv).startsWith(title)) continue;
                rv.getChildAt(p).performClick();
                settle(50);
                return;
            }
        }
        // Reaching this point means no created page had a row with that title.
        fail("no row " + title);
    }

    /** Opens the screen the row starts. */
    static <T extends Activity> T open(MainAct_center2 main, String row, Class<T> cls) {
        clickRow(main, row);
        // This takes the started intent off the queue, like the check in the row loop.
        return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    static RecyclerView layout(RecyclerView rv) {
        // A 5000-pixel height lets rows lower than a normal screen still be laid out and bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 5000);
        return rv;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void waitText(TextView v, String text) {
        try {
            // The text may be set later by the screen, so the test waits; the assertion in finally
            // gives a clear failure message.
            waitFor(() -> v.getText().toString().equals(text));
        } finally {
            assertEquals(text, v.getText().toString());
        }
    }

    /** A note saved as the editor saves it, with the default mode's 13-step plan. */
    static void addNote(String title) {
        String cat = ids("select id from category")[0];
        // An empty id makes replace_biji save a new note; the default mode gives it the 13 review
        // rows the other tests count.
        db_saver.replace_biji("", "<p>" + title + "</p>", cat, db_saver.getMode_id("艾宾浩斯复习模式"), title);
    }

    static String[] ids(String select) {
        // The query result is parsed as a JSON array of rows, and each row must have a column
        // named id.
        JSONArray rows = JSON.parseArray(db_creater.query(db_creater.db, select, null));
        String[] out = new String[rows.size()];
        for (int i = 0; i < out.length; i++) out[i] = rows.getJSONObject(i).getString("id");
        return out;
    }

    static void sql(String s, Object... args) {
        db_creater.db.execSQL(s, args);
    }

    /** The time hh:mm, days from today. */
    static long dayAt(int days, String hm) {
        // The day is found by shifting today's date string by days, then hh:mm plus ":00" seconds
        // is parsed back to milliseconds; dayAt(-6, "00:00") is the midnight that starts the day
        // six days ago.
        return DateUtils.strToDateLong(DateUtils.getNextDay(date(System.currentTimeMillis()), "" + days) + " " + hm + ":00").getTime();
    }

    static String date(long ms) {
        return DateUtils.dateToStr(new Date(ms));
    }
}

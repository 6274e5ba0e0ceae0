/*
 * Runs the notes features from the launcher with the NotesSteps helpers: creating, editing,
 * viewing, deleting, reminders, the notes page's groups and menus, favourites and uploads. It
 * checks the tables note, exe_review and category and, after loggedIn, the server's answers. The
 * three tests after the last section comment check rules directly: how plan times add up for each
 * unit, the anonymous note limit, and compressed storage of note bodies. Each test sets main from
 * startMain before using any step.
 */
package com.yd.bn;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.yd.bn.activity_rich.*;
import com.yd.bn.db_helpers.*;
import com.yd.bn.framges.*;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.DateUtils;
import com.yd.bn.utilitys.StrZipUtil;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The notes screens as a user runs them from the launcher; then the rules they rest on. */
public class NotesTest extends NotesSteps {

    @Test
    public void createNote() {
        main = startMain();
        // A null category keeps the editor's default category.
        String id = newNote("第一条", "<p>正文一</p>", null);
        JSONObject n = rows("select * from note where id=?", id).getJSONObject(0);
        // the plan follows the mode's 13 steps: 30 minutes, then 1 day after that, ...
        waitFor(() -> rows("select id from exe_review where id_note=?", id).size() == 13);
        // The first review falls 30 minutes after create_time, within 3 s; the second falls
        // exactly one day after the first.
        JSONArray plan = rows("select exe_time from exe_review where id_note=? order by frequency", id);
        long first = plan.getJSONObject(0).getLongValue("exe_time");
        assertEquals(30 * 60_000L, first - n.getLongValue("create_time"), 3000);
        assertEquals(86_400_000L, plan.getJSONObject(1).getLongValue("exe_time") - first);
        assertEquals("1条笔记", groups(notesPage()).get("全部笔记"));

        main.findViewById(R.id.fab).performClick();
        // A blank title is refused with a toast; after a pause, still only one note exists.
        save(editor(), " ", "<p>没有题目</p>", null);
        assertEquals("题目不能为空", ShadowToast.getTextOfLatestToast());
        settle(200);
        assertEquals("1", one("select count(*) from note"));
    }

    @Test
    public void editFromViewerAndFromList() {
        main = startMain();
        // Adds the category 工作 so the note can be saved under it.
        db_saver.addNew_leibie("工作");
        String id = newNote("甲", "<p>甲的正文</p>", "工作");
        BlankFragment_t2 t2 = notesPage();
        // The viewer's menu_3 opens the editor filled with the note's title, body and category,
        // with the default mode selected.
        viewerMenu(view(t2, "甲", "<p>甲的正文</p>"), R.id.menu_3);
        MainActivityTest ed = editor();
        assertEquals("甲", ((EditText) ed.findViewById(R.id.edit_title)).getText().toString());
        assertEquals("<p>甲的正文</p>", ((my_Rich) ed.findViewById(R.id.editor)).getHtml());
        assertEquals("工作", ((Spinner) ed.findViewById(R.id.spinner_cat)).getSelectedItem());
        assertEquals("艾宾浩斯复习模式", ((Spinner) ed.findViewById(R.id.spinner_mode)).getSelectedItem());
        save(ed, "甲改", "<p>改过</p>", null);
        waitFor(() -> "甲改".equals(one("select title from note where id=?", id)));
        // The stored body is compressed; uncompressing it gives back the saved HTML.
        assertEquals("<p>改过</p>", StrZipUtil.uncompress(one("select content from note where id=?", id)));

        // The list row's menu4_modiy opens the same editor with the edited body.
        menu(noteRow(t2, "甲改"), R.id.menu4_modiy);
        assertEquals("<p>改过</p>", ((my_Rich) editor().findViewById(R.id.editor)).getHtml());
    }

    @Test
    public void viewerStepsThroughTheList() {
        main = startMain();
        for (String t : new String[]{"一", "二", "三"}) newNote(t, "<p>" + t + "</p>", null);
        Activity_View v = view(notesPage(), "二", "<p>二</p>");
        TextView page = v.findViewById(R.id.yema);
        my_Rich shown = v.findViewById(R.id.editor);
        // The list shows 三, 二, 一, so 二 is 2/3. youfan moves to the next note, zuofan to the
        // previous one, and zuofan on the first note closes the viewer.
        assertEquals("2/3", page.getText().toString());
        v.findViewById(R.id.youfan).performClick();
        waitFor(() -> "<p>一</p>".equals(shown.getHtml()));
        assertEquals("3/3", page.getText().toString());
        v.findViewById(R.id.zuofan).performClick();
        waitFor(() -> "<p>二</p>".equals(shown.getHtml()));
        v.findViewById(R.id.zuofan).performClick();
        waitFor(() -> "<p>三</p>".equals(shown.getHtml()));
        assertEquals("1/3", page.getText().toString());
        v.findViewById(R.id.zuofan).performClick();
        assertTrue(v.isFinishing());
    }

    @Test
    public void deleteFromViewerAndFromList() {
        main = startMain();
        String a = newNote("删我", "<p>a</p>", null);
        newNote("留下", "<p>b</p>", null);
        BlankFragment_t2 t2 = notesPage();
        // The viewer's menu_4 deletes the note together with its review rows.
        viewerMenu(view(t2, "删我", "<p>a</p>"), R.id.menu_4);
        assertNull(one("select id from note where id=?", a));
        assertNull(one("select id from exe_review where id_note=?", a));
        assertEquals("1条笔记", groups(t2).get("全部笔记"));

        // Deleting the other note from its row leaves no exe_review rows at all.
        menu(noteRow(t2, "留下"), R.id.menu2_del);
        assertEquals("0", one("select count(*) from exe_review"));
        assertEquals("0条笔记", groups(t2).get("全部笔记"));
    }

    @Test
    public void reminderTabsCheckboxAndBadge() throws Exception {
        loggedIn("13800000006");
        main = startMain();
        String id = newNote("复习我", "<p>r</p>", null);
        long today = DateUtils.get_11_today_start().getTime();
        // Review 1 is moved 30 days into the past, making it overdue. Review 2 is moved to 36
        // hours after DateUtils' value for today, which the second tab lists as tomorrow's plan.
        db_creater.db.execSQL("update exe_review set exe_time=? where id_note=? and frequency=1", new Object[]{System.currentTimeMillis() - 30 * 86_400_000L, id});
        db_creater.db.execSQL("update exe_review set exe_time=? where id_note=? and frequency=2", new Object[]{today + 36 * 3_600_000L, id});
        BlankFragment_t1 t1 = fragment(BlankFragment_t1.class);
        ViewGroup tabs = t1.getView().findViewById(R.id.horizontal_scrollview);
        RecyclerView rv = t1.getView().findViewById(R.id.rv);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tab 1 lists tomorrow's plan and tab 0 the overdue review; notification 1 shows one
        // pending review.
        tabs.getChildAt(1).performClick();
        waitFor(() -> texts(rv, R.id.note_timer).equals(List.of("明日复习计划")));
        tabs.getChildAt(0).performClick();
        waitFor(() -> texts(rv, R.id.note_timer).equals(List.of("您应该在30天前复习")));
        View row = rowViews(rv).get(0);
        assertEquals("复习我", text(row, R.id.note_title));
        assertEquals("所属分类:默认分类", text(row, R.id.note_cate));
        assertEquals(1, shadowOf(nm).getNotification(1).number);

        // Checking the review sets its status to 3, removes the row, clears the notification and
        // updates the server.
        row.findViewById(R.id.checkBox).performClick();
        waitFor(() -> rowViews(rv).isEmpty() && shadowOf(nm).getNotification(1) == null);
        assertEquals("3", one("select status from exe_review where id_note=? and frequency=1", id));
        waitFor(() -> serverStatus(id) == 3);
        // Tab 2 lists done reviews. Unchecking one sets status 1 again and brings back the
        // notification with count 1.
        tabs.getChildAt(2).performClick();
        waitFor(() -> texts(rv, R.id.note_timer).equals(List.of("您已完成复习")));
        rowViews(rv).get(0).findViewById(R.id.checkBox).performClick();
        waitFor(() -> rowViews(rv).isEmpty() && shadowOf(nm).getNotification(1) != null);
        assertEquals(1, shadowOf(nm).getNotification(1).number); // counts 今天未完成, whatever the tab
        assertEquals("1", one("select status from exe_review where id_note=? and frequency=1", id));
        waitFor(() -> serverStatus(id) == 1);
    }

    /** The server's status of the note's first review. */
    private static int serverStatus(String id) throws Exception {
        // The server's first exe_review row for the note; its status is compared with the local
        // one.
        return server("updatenote/select_exereview", "id_note", id).getJSONArray("result").getJSONObject(0).getIntValue("status");
    }

    @Test
    public void notesPageGroupsAndTheirMenus() throws Exception {
        main = startMain();
        BlankFragment_t2 t2 = notesPage();
        MaterialSearchBar bar = t2.getView().findViewById(R.id.searchBar);
        t2.onMenuItemClick(bar.getMenu().getMenu().findItem(R.id.menu_t2_new_lei)); // the bar's menu
        // Creates the category 工作 through the search bar menu's input dialog.
        confirm("工作");
        String plan = newNote("苹果计划", "<p>2</p>", "工作");
        String banana = newNote("香蕉", "<p>3</p>", "工作");
        String apple = newNote("苹果笔记", "<p>1</p>", "默认分类");
        assertEquals("默认分类", one("select name from category where if_moRen=1")); // the last saved one
        // Groups are listed as 全部笔记 first and then each category with its note count.
        assertEquals("{全部笔记=3条笔记, 默认分类=1条笔记, 工作=2条笔记}", groups(t2).toString());

        // The bar's first child holds the search field, and its child 1 is the EditText; the
        // search action filters every group to notes whose titles match 苹果.
        ViewGroup field = (ViewGroup) bar.getChildAt(0);
        EditText edit = (EditText) field.getChildAt(1);
        edit.requestFocus();
        edit.setText("苹果");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("{全部笔记=2条笔记, 默认分类=1条笔记, 工作=1条笔记}", groups(t2).toString());
        menu(row(t2.rv, R.id.tv, "工作"), R.id.menu_shoucang); // reaches this group's hits only
        // Only 苹果计划, the 工作 note that matches the search, was marked collected ('2').
        assertEquals("[{\"title\":\"苹果计划\"}]", rows("select title from note where collect='2'").toString());
        // The field's first child ends the search, and all three notes count again.
        field.getChildAt(0).performClick();
        assertEquals("3条笔记", groups(t2).get("全部笔记"));

        loggedIn("13800000007");
        // After logging in mid-test, one note's upload sets upload to "2" and stores the server's
        // note_sign locally.
        menu(noteRow(t2, "苹果笔记"), R.id.menu4_upload);
        waitFor(() -> "2".equals(one("select upload from note where id=?", apple)));
        assertEquals(serverNote(apple).getString("note_sign"), one("select note_sign from note where id=?", apple));
        groups(t2);
        // The group's upload sends its notes, leaving none with upload other than 2; the server
        // then lists all three.
        menu(row(t2.rv, R.id.tv, "工作"), R.id.menu4_upload);
        waitFor(() -> "0".equals(one("select count(*) from note where upload!=2")));
        assertEquals(3, server("note/note_list_all", "page", 1).getJSONArray("result").size());

        // menu4 renames the group through an input dialog, and the server's category list follows.
        // menu99 then makes 项目 the default category.
        menu(row(t2.rv, R.id.tv, "工作"), R.id.menu4);
        confirm("项目");
        waitFor(() -> server("category/category_list").getString("result").contains("项目"));
        groups(t2);
        menu(row(t2.rv, R.id.tv, "项目"), R.id.menu99);
        assertEquals("项目", one("select name from category where if_moRen=1"));

        // re-plan the group from its notes' creation, then from today
        long tenDaysAgo = System.currentTimeMillis() - 10 * 86_400_000L;
        // menu4_re_exe re-plans from creation time, truncated to whole seconds, plus 30 minutes:
        // ten days ago, rounded to seconds, plus 1,800,000 ms. menu3_re_exe_today re-plans from
        // now, within 5 s.
        db_creater.db.execSQL("update note set create_time=? where id=?", new Object[]{tenDaysAgo, plan});
        menu(row(t2.rv, R.id.tv, "项目"), R.id.menu4_re_exe);
        waitFor(() -> firstReview(plan) == tenDaysAgo / 1000 * 1000 + 1_800_000L);
        menu(row(t2.rv, R.id.tv, "项目"), R.id.menu3_re_exe_today);
        waitFor(() -> Math.abs(firstReview(plan) - System.currentTimeMillis() - 1_800_000L) < 5000);

        // Moving a note to the recycle bin removes it locally and lists it in the server's recycle
        // list.
        menu(noteRow(t2, "香蕉"), R.id.menu_recycleIn);
        assertNull(one("select id from note where id=?", banana));
        waitFor(() -> server("note/recycle_list", "page", 1).getString("result").contains("香蕉"));

        groups(t2);
        // Deleting the 默认分类 group after confirming removes the category and its note, both locally
        // and on the server.
        menu(row(t2.rv, R.id.tv, "默认分类"), R.id.menu3);
        confirm(null);
        waitFor(() -> one("select id from category where name='默认分类'") == null);
        assertNull(one("select id from note where id=?", apple));
        assertEquals("{全部笔记=1条笔记, 项目=1条笔记}", groups(t2).toString());
        waitFor(() -> !server("category/category_list").getString("result").contains("默认分类")
                && !server("note/note_list_all", "page", 1).getString("result").contains("苹果笔记"));

        // Recycling the whole group sends its last note to the server's recycle list and leaves
        // every count at zero.
        menu(row(t2.rv, R.id.tv, "项目"), R.id.menu_recycleIn);
        waitFor(() -> server("note/recycle_list", "page", 1).getString("result").contains("苹果计划"));
        assertEquals("{全部笔记=0条笔记, 项目=0条笔记}", groups(t2).toString());
    }

    private static long firstReview(String id) {
        // The note's earliest review time.
        return Long.parseLong(one("select min(exe_time) from exe_review where id_note=?", id));
    }

    @Test
    public void favourites() throws Exception {
        loggedIn("13800000008");
        main = startMain();
        String a = newNote("甲", "<p>a</p>", null);
        String b = newNote("乙", "<p>b</p>", null);
        newNote("丙", "<p>c</p>", null);
        BlankFragment_t2 t2 = notesPage();
        Activity_View v = view(t2, "甲", "<p>a</p>");
        // The viewer's menu_1 sets collect to "2" and menu_2 back to "1", locally and on the
        // server.
        viewerMenu(v, R.id.menu_1);
        assertEquals("2", one("select collect from note where id=?", a));
        waitFor(() -> "2".equals(serverNote(a).getString("collect")));
        viewerMenu(v, R.id.menu_2);
        assertEquals("1", one("select collect from note where id=?", a));
        waitFor(() -> "1".equals(serverNote(a).getString("collect")));

        // After the item on each row, all three notes are in favourites, which lists them newest
        // first.
        for (String t : new String[]{"甲", "乙", "丙"}) menu(noteRow(t2, t), R.id.menu4_squxiao_houcang);
        page(R.id.nav_statics);
        BlankFragment_shoucang fav = fragment(BlankFragment_shoucang.class);
        RecyclerView rv = fav.getView().findViewById(R.id.rv);
        waitFor(() -> texts(rv, R.id.tv).equals(List.of("丙", "乙", "甲")));
        // A row's timer view removes it from favourites and sets collect "1" on the server.
        row(rv, R.id.tv, "乙").findViewById(R.id.timer).performClick();
        waitFor(() -> texts(rv, R.id.tv).equals(List.of("丙", "甲")));
        waitFor(() -> "1".equals(serverNote(b).getString("collect")));

        // The favourites toolbar's menu_1 empties the list, leaving no note with collect '2'.
        toolbarMenu(fav.getView()).performIdentifierAction(R.id.menu_1, 0);
        waitFor(() -> rowViews(rv).isEmpty());
        assertEquals("0", one("select count(*) from note where collect='2'"));
    }

    @Test
    public void uploadedNoteCarriesItsPictureToTheServer() throws Exception {
        loggedIn("13800000026");
        main = startMain();
        // Writes a small image under the app's files directory and puts its absolute path in the
        // note's img tag.
        File pic = new File(main.getFilesDir(), "images/p.png");
        pic.getParentFile().mkdirs();
        Files.write(pic.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        String id = newNote("带图", "<p>看图</p><img src=\"" + pic.getAbsolutePath() + "\" alt=\"图片\">", null);
        // The server copy's img src must start with Image_Pre, and the file at that address must
        // be readable.
        String html = serverNote(id).getString("content");
        String src = Jsoup.parse(html).select("img").attr("src");
        assertTrue(src, src.startsWith(Gloab_setting_vars.Image_Pre));
        try (InputStream in = new URL(src).openStream()) {
            assertEquals(0xFF, in.read()); // the picture, made a JPEG by the app
        }
    }

    // the rules these jobs rest on

    @Test
    public void planAddsEachStepInItsUnitToTheOneBefore() {
        main = startMain();
        // A mode with one 2-unit step for each unit; replace_biji with an empty id saves a new
        // note under it.
        db_creater.db.execSQL("insert into mode(id,name) values('units','单位')");
        String[] units = {"分", "时", "小时", "天", "月", "年"};
        for (int i = 0; i < units.length; i++) db_saver.addNew_mode_ex("units", i + 1, 2, units[i]);
        // before is truncated to whole seconds. The steps must add 2 minutes, 2 hours twice, 2
        // days, 60 days for 月 (30-day months) and 720 days for 年 (360-day years). Only the first
        // gap allows 2 s, for the time between before and the save.
        long before = System.currentTimeMillis() / 1000 * 1000;
        String id = db_saver.replace_biji("", "<p>x</p>", one("select id from category"), "units", "单位笔记");
        JSONArray plan = rows("select exe_time from exe_review where id_note=? order by frequency", id);
        long[] seconds = {120, 7200, 7200, 2 * 86400, 2 * 30 * 86400L, 2 * 360 * 86400L};
        long t = before;
        for (int i = 0; i < seconds.length; i++) {
            long next = plan.getJSONObject(i).getLongValue("exe_time");
            assertEquals(units[i], seconds[i] * 1000, next - t, i == 0 ? 2000 : 0);
            t = next;
        }
    }

    @Test
    public void anonymousUserKeepsElevenNotesAndLoginLiftsTheLimit() throws Exception {
        main = startMain();
        String cat = one("select id from category"), mode = one("select id from mode");
        // Ten notes go straight to the database; the eleventh goes through the editor.
        for (int i = 1; i <= 10; i++) db_saver.replace_biji("", "<p>" + i + "</p>", cat, mode, "笔记" + i);
        newNote("第十一条", "<p>11</p>", null);
        main.findViewById(R.id.fab).performClick();
        // The twelfth is refused with a toast while not logged in, and the count stays at 11.
        save(editor(), "第十二条", "<p>12</p>", null);
        assertEquals("未注册用户只能添加11条笔记", ShadowToast.getTextOfLatestToast());
        settle(200);
        assertEquals("11", one("select count(*) from note"));
        // After logging in, the same note saves.
        loggedIn("13800000101");
        newNote("第十二条", "<p>12</p>", null);
        assertEquals("12", one("select count(*) from note"));
    }

    @Test
    public void remoteEditsAndSyncKeepTheNoteBodyCompressed() throws Exception {
        loggedIn("13800000102");
        main = startMain();
        String id = newNote("远端", "<p>旧</p>", null);
        JSONObject n = rows("select * from note where id=?", id).getJSONObject(0);
        // another device saves a new body: the viewer shows it and keeps it as the app keeps bodies
        server("updatenote/create_note_new", "appid", id, "title", "远端", "content", "<p>新</p>",
                "id_category", n.getString("id_category"), "id_mode", n.getString("id_mode"));
        // The viewer fetches and shows the other device's body, and the stored copy is compressed.
        view(notesPage(), "远端", "<p>新</p>");
        String stored = one("select content from note where id=?", id);
        assertNotEquals("<p>新</p>", stored);
        assertEquals("<p>新</p>", StrZipUtil.uncompress(stored));

        // edited here while offline, then synced: the local body wins and is stored and uploaded readable
        db_creater.db.execSQL("update note set content=?, upload=1 where id=?", new Object[]{StrZipUtil.compress("<p>本地改</p>"), id});
        // tongbu syncs; once the 同步完成 toast shows, the server has the local body and the stored
        // copy is still compressed.
        MainAct_center2.tongbu(main);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("同步完成"));
        waitFor(() -> serverNote(id).getString("content").contains("<p>本地改</p>"));
        assertEquals("<p>本地改</p>", StrZipUtil.uncompress(one("select content from note where id=?", id)));
    }
}

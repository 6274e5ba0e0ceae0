/*
 * Drives the notes page, the recycle bin and the market screens under Robolectric, and checks each
 * step three ways: the rows a RecyclerView shows, the local tables read through db_creater, and
 * the lists the server returns through db_post_helper. Every test starts from startWithNotes or
 * loggedIn, and moveToBin then empties the local note table into the server's recycle list.
 * Navigation is followed with next, which asserts which activity the last tap started and then
 * builds it from that same intent. rowTexts lays each list out on a tall fixed-size canvas so that
 * its children line up with its rows, and rowView and rowMenu find rows by their title. State
 * changes are checked with waitFor conditions, not immediate asserts.
 */
package com.yd.bn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.yd.bn.activiy_marcket.circle.Activity_circle;
import com.yd.bn.activiy_marcket.circle.circleList.Activity_circle_list;
import com.yd.bn.activiy_marcket.fenlei.Activity_shichang_fenlei;
import com.yd.bn.activiy_marcket.fenlei.MyAdapter_shichang_fenlei;
import com.yd.bn.activiy_marcket.fenlei.fenleiList.Activity_circle_list_fenlei;
import com.yd.bn.activiy_marcket.marcketall.Activity_marcketall;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.framges.BlankFragment_t2;
import com.yd.bn.framges.BlankFragment_user;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.recycleBin.Activity_recycle_list;
import com.yd.bn.settings_my.Gloab_setting_vars;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The recycle bin and the market, through the app's screens with the replacement server. */
public class RecycleMarketTest extends AppTest {

    /** Notes moved to the bin from the notes page are listed; restore brings one back; clear empties the bin. */
    @Test
    public void recycleBinListsRestoresAndClears() throws Exception {
        // Two notes are saved before both go to the bin, so the bin starts with exactly two rows.
        MainAct_center2 main = startWithNotes("13900024001", "背单词", "背古诗");
        BlankFragment_t2 notes = moveToBin(main, "背单词", "背古诗");

        // The bin item on the notes page's search-bar menu starts Activity_recycle_list, and next
        // builds it from that intent.
        notesMenu(notes, R.id.menu_recycle);
        Activity_recycle_list bin = next(main, Activity_recycle_list.class);
        RecyclerView binRv = bin.findViewById(R.id.rv);
        waitFor(() -> rowTexts(binRv).size() == 2);
        // A sorted copy is compared, so the test does not depend on the order of the bin's rows.
        assertEquals(Arrays.asList("背单词", "背古诗"), sorted(rowTexts(binRv)));

        // Restoring one note removes its bin row, puts one row back in the local note table and
        // creates exe_review rows, which come from the review mode picked in startWithNotes.
        rowMenu(binRv, "背单词", R.id.menu2_recover);
        waitFor(() -> rowTexts(binRv).equals(Arrays.asList("背古诗")) && rows("select * from note").size() == 1
                && !rows("select * from exe_review").isEmpty());
        // After a refresh, the 全部笔记 row's second line shows the count of live notes, which is 1
        // here.
        notesMenu(notes, R.id.menu_t2_refresh);
        waitFor(() -> "1条笔记".equals(((TextView) rowView(notes.rv, "全部笔记").findViewById(R.id.text_line2)).getText().toString()));
        // Tapping 全部笔记 expands it, so the restored note appears between it and the 默认分类 row.
        rowView(notes.rv, "全部笔记").performClick();
        assertEquals(Arrays.asList("全部笔记", "背单词", "默认分类"), rowTexts(notes.rv));

        // Clearing the bin empties the server's recycle list but leaves the restored note in the
        // server's full list.
        optionsItem(bin, R.id.menu_1); // 清空回收站
        waitFor(() -> rowTexts(binRv).isEmpty());
        assertTrue(serverList("note/recycle_list").isEmpty());
        assertEquals(1, serverList("note/note_list_all").size());
    }

    /** Restore and delete for good send the same fields to two endpoints: only the restored note comes back. */
    @Test
    public void restoreBringsBackWhileDeleteRemovesForGood() throws Exception {
        // The bin is built directly, with no intent, once both notes are in it.
        moveToBin(startWithNotes("13900024002", "保留", "丢弃"), "保留", "丢弃");
        Activity_recycle_list bin = Robolectric.buildActivity(Activity_recycle_list.class).setup().get();
        RecyclerView binRv = bin.findViewById(R.id.rv);
        waitFor(() -> rowTexts(binRv).size() == 2);

        // Deleting for good removes only the 丢弃 row; 保留 stays in the bin until it is restored.
        rowMenu(binRv, "丢弃", R.id.menu3_delete);
        waitFor(() -> rowTexts(binRv).equals(Arrays.asList("保留")));
        rowMenu(binRv, "保留", R.id.menu2_recover);
        // The restore is done only when the bin is empty and the local note table holds one row;
        // the server list is checked after that.
        waitFor(() -> rowTexts(binRv).isEmpty() && rows("select * from note").size() == 1);
        assertEquals("保留", rows("select title from note").getJSONObject(0).getString("title"));
        JSONArray live = serverList("note/note_list_all");
        assertEquals(1, live.size());
        assertEquals("保留", live.getJSONObject(0).getString("title"));
    }

    /** 我的 → 市场 → circles → a circle's items; categories → a category's items; rename, pull, delete. */
    @Test
    public void marketShowsCirclesAndCategoriesWithTheirItems() throws Exception {
        // The note 三角函数 is saved so that the default category has one item to list later.
        MainAct_center2 main = startWithNotes("13900025001", "三角函数");
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Page 3 of the pager holds BlankFragment_user, whose 市场 row opens the market.
        RecyclerView userRows = fragment(main, BlankFragment_user.class).getView().findViewById(R.id.rv);
        rowView(userRows, "市场").performClick();
        Activity_marcketall market = next(main, Activity_marcketall.class);

        // read_circle opens the circle list, and its rows arrive only after loading, hence the
        // wait.
        market.findViewById(R.id.read_circle).performClick();
        Activity_circle circles = next(market, Activity_circle.class);
        RecyclerView circleRows = circles.findViewById(R.id.rv);
        waitFor(() -> !rowTexts(circleRows).isEmpty());
        // The circles are listed in the order they are served, with 新建圈子 last.
        assertEquals(Arrays.asList("英语四级词汇", "唐诗背诵", "编程基础", "新建圈子"), rowTexts(circleRows));
        rowView(circleRows, "唐诗背诵").performClick();
        Activity_circle_list poems = next(circles, Activity_circle_list.class);
        // The circle screen's toolbar shows the circle's name followed by [圈子].
        assertEquals("唐诗背诵[圈子]", ((TextView) poems.findViewById(R.id.toolbar_text)).getText().toString());
        waitFor(() -> rowTexts(poems.findViewById(R.id.rv)).equals(Arrays.asList("静夜思 李白", "春晓 孟浩然", "登鹳雀楼 王之涣")));

        market.findViewById(R.id.read_fenlei).performClick();
        Activity_shichang_fenlei cats = next(market, Activity_shichang_fenlei.class);
        RecyclerView catRows = cats.findViewById(R.id.rv);
        // A new user has only the default category.
        waitFor(() -> rowTexts(catRows).equals(Arrays.asList("默认分类")));
        rowView(catRows, "默认分类").performClick();
        Activity_circle_list_fenlei catItems = next(cats, Activity_circle_list_fenlei.class);
        assertEquals("默认分类[分类]", ((TextView) catItems.findViewById(R.id.toolbar_text)).getText().toString());
        waitFor(() -> rowTexts(catItems.findViewById(R.id.rv)).equals(Arrays.asList("三角函数")));
        // With the static field cleared, the screen rebuilt from the same intent must still find
        // its title, which the next assert checks.
        MyAdapter_shichang_fenlei.show_circle_obj_string = null;   // the process was killed; the screen comes back
        Activity_circle_list_fenlei restored = Robolectric.buildActivity(Activity_circle_list_fenlei.class, catItems.getIntent()).setup().get();
        assertEquals("默认分类[分类]", ((TextView) restored.findViewById(R.id.toolbar_text)).getText().toString());

        // Rename opens an AlertDialog; the first EditText in it takes the new name, and the
        // positive button saves it to the list and to the local category table.
        rowMenu(catRows, "默认分类", R.id.menu3_rename);
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        findEdit(ask.getWindow().getDecorView()).setText("数学");
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rowTexts(catRows).equals(Arrays.asList("数学")));
        assertEquals("数学", rows("select name from category").getJSONObject(0).getString("name"));

        // A category created straight on the server, with state 1, appears in the list only after
        // the 同步 menu item pulls it.
        serverPost("updatecategory/create_category", "id", "cat-from-web", "name", "网页分类", "state", "1");
        optionsItem(cats, R.id.menu_1); // 同步
        // The sync is done once the toast reads 同步完成 and the list has the pulled category as its
        // second row.
        waitFor(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast()) && rowTexts(catRows).size() == 2);
        assertEquals(1, rows("select * from category where name='网页分类'").size());

        // Deleting the pulled category leaves only the renamed one.
        rowMenu(catRows, "网页分类", R.id.menu2_del);
        waitFor(() -> rowTexts(catRows).equals(Arrays.asList("数学")));
    }

    /** A circle with no items yet: the list stays empty and tells 未能加载. */
    @Test
    public void emptyCircleShowsNothingToLoad() throws Exception {
        // A user with no notes is enough, since the circle list does not depend on notes.
        loggedIn("13900025002");
        Activity_circle circles = Robolectric.buildActivity(Activity_circle.class).setup().get();
        RecyclerView circleRows = circles.findViewById(R.id.rv);
        // 新建圈子 is used because it has no items yet.
        waitFor(() -> rowTexts(circleRows).contains("新建圈子"));
        rowView(circleRows, "新建圈子").performClick();
        Activity_circle_list empty = next(circles, Activity_circle_list.class);
        // The empty circle only shows the 未能加载 toast; its list stays without rows.
        waitFor(() -> "未能加载".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rowTexts(empty.findViewById(R.id.rv)).isEmpty());
    }

    // ---- helpers

    /** Logs in, starts the launcher and saves the notes through the editor's result, as the fab's editor returns them. */
    private static MainAct_center2 startWithNotes(String phone, String... titles) throws Exception {
        // Each title is saved by tapping the fab and then handing the started editor a result, as
        // if the editor had returned.
        loggedIn(phone);
        MainAct_center2 main = startMain();
        for (String title : titles) {
            main.findViewById(R.id.fab).performClick();
            // The request that the fab started is taken so its intent can be answered with
            // receiveResult.
            ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
            // A mode with review steps, named: "select id from mode" comes back in the order of the
            // random ids, and 无提醒模式 has no steps, so a restored note would get no review plan.
            Intent out = new Intent().putExtra("note_id", "").putExtra("number", "<p>" + title + "</p>").putExtra("title", title)
                    .putExtra("cat_id", rows("select id from category").getJSONObject(0).getString("id"))
                    .putExtra("mod_id", rows("select id from mode where name='艾宾浩斯复习模式'").getJSONObject(0).getString("id"));
            // An empty note_id makes this a new note; its category is the first local category and
            // its mode is the named review mode.
            shadowOf(main).receiveResult(editor.intent, Activity.RESULT_OK, out);
            // The title is quoted with sqlEscapeString so that quotes in a title cannot break the
            // query; the wait ends when a row with upload=2 has that title.
            waitFor(() -> rows("select * from note where upload=2 and title=" + android.database.DatabaseUtils.sqlEscapeString(title)).size() == 1);
        }
        return main;
    }

    /** Moves the notes to the bin with the notes page's row menu 移到回收站. */
    private static BlankFragment_t2 moveToBin(MainAct_center2 main, String... titles) {
        // Page 1 of the pager is the notes page.
        BlankFragment_t2 notes = notesPage(main);
        notes.rv.getChildAt(0).performClick(); // 全部笔记 opens
        for (String title : titles) rowMenu(notes.rv, title, R.id.menu_recycleIn);
        // The move is done only when the local note table is empty and the server's recycle list
        // holds one entry per title moved.
        waitFor(() -> rows("select * from note").isEmpty() && serverList("note/recycle_list").size() == titles.length);
        return notes;
    }

    /**
     * Consumes the next started intent of from, fails unless it targets cls, and then builds and
     * sets up cls with that intent, so extras reach the new screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    /** Picks an item of the screen's toolbar menu (its options menu). */
    private static void optionsItem(Activity a, int itemId) {
        // settle(50) runs before the lookup so that the screen's toolbar menu is in place; the
        // item is then passed straight to onOptionsItemSelected.
        androidx.appcompat.widget.Toolbar bar = a.findViewById(R.id.toolbar);
        settle(50);
        a.onOptionsItemSelected(bar.getMenu().findItem(itemId));
    }

    /**
     * Settles, then returns the first attached fragment of the wanted class, or fails with the
     * class name.
     */
    private static <T extends Fragment> T fragment(MainAct_center2 main, Class<T> cls) {
        settle(200);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Switches the pager to page 1 before looking up the notes fragment.
     */
    private static BlankFragment_t2 notesPage(MainAct_center2 main) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        return fragment(main, BlankFragment_t2.class);
    }

    /**
     * Fires the item on the MaterialSearchBar's own menu, which holds the notes page's actions
     * such as refresh and recycle bin.
     */
    private static void notesMenu(BlankFragment_t2 notes, int itemId) {
        ((MaterialSearchBar) notes.getView().findViewById(R.id.searchBar)).getMenu().getMenu().performIdentifierAction(itemId, 0);
    }

    /** The titles the list shows (laid out as on a tall screen). */
    private static List<String> rowTexts(RecyclerView rv) {
        // The list is measured and laid out at exactly 480 by 3000 pixels, so that its rows fit at
        // once and child i is the i-th row from the top.
        settle(50);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 3000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each row needs a TextView with id tv; its trimmed text is the title compared
            // everywhere.
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv)).getText().toString().trim());
        }
        return out;
    }

    /**
     * Uses the first row whose title matches, so with duplicate titles the top one is taken; a
     * missing title fails with the titles present.
     */
    private static View rowView(RecyclerView rv, String title) {
        List<String> texts = rowTexts(rv);
        int i = texts.indexOf(title);
        if (i < 0) throw new AssertionError("no row " + title + " in " + texts);
        return rv.getChildAt(i);
    }

    /** Taps the row's options button and picks the item in the popup the app shows. */
    private static void rowMenu(RecyclerView rv, String title, int itemId) {
        ((Button) rowView(rv, title).findViewById(R.id.textViewOptions)).performClick();
        // The popup is the latest one shown after the row's options button is tapped; the item is
        // handed straight to its click listener.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /**
     * Searches the view tree depth first and returns the first EditText it finds, or null when
     * there is none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Sorts a copy and leaves the caller's list as it was.
     */
    private static List<String> sorted(List<String> l) {
        List<String> s = new ArrayList<>(l);
        java.util.Collections.sort(s);
        return s;
    }

    /**
     * db_creater.query gives the rows as JSON text, which is parsed into an array of row objects.
     */
    private static JSONArray rows(String sql) {
        return JSON.parseArray(db_creater.query(db_creater.db, sql, null));
    }

    /** Asks the server as the logged-in user (fields in pairs). */
    private static com.alibaba.fastjson.JSONObject serverPost(String endpoint, String... fields) throws Exception {
        // Each request carries the saved token and user id; the fields follow as name-value pairs,
        // so an odd count throws ArrayIndexOutOfBoundsException.
        JSONObject j = new JSONObject();
        j.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
        j.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
        for (int i = 0; i < fields.length; i += 2) j.put(fields[i], fields[i + 1]);
        return JSON.parseObject(new db_post_helper().post_data_return_mode(j, endpoint));
    }

    /**
     * Reads only page 1 of a list endpoint, taken from its result array.
     */
    private static JSONArray serverList(String endpoint) throws Exception {
        return serverPost(endpoint, "page", "1").getJSONArray("result");
    }
}

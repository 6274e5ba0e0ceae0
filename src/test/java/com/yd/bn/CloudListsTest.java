/*
 * Drives the three cloud list screens opened from the sync screen, each test with a freshly
 * registered account. Each test edits rows through their popup menus, checks the server's state
 * with direct calls, then selects the toolbar's sync entry and checks what reached the local
 * database. Rows are found by their text after a full-height layout. The waits run the main looper
 * until the lists, toasts or tables reach the expected state.
 */
package com.yd.bn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.yd.bn.activity_rich.Activity_View;
import com.yd.bn.activity_tongbu.Activity_yun_notelist;
import com.yd.bn.activity_tongbu.Activity_yun_tongbu;
import com.yd.bn.activity_tongbu.yun_cat.Activity_yun_cat;
import com.yd.bn.activity_tongbu.yun_mode.Activity_yun_mode;
import com.yd.bn.activity_tongbu.yun_mode_exe.Activity_yun_mode_exe;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.*;

/** The cloud lists of 云端同步 (categories, modes and their steps, notes). */
public class CloudListsTest extends CloudTest {

    @Test
    public void cloudCategoriesListRenameDeletePull() throws Exception {
        loggedIn("13909090301");
        Activity_yun_tongbu sync = openSync(startMain());
        // Created straight on the server, as another install would, after the app has started.
        call("updatecategory/create_category", "id", "c-work", "name", "工作", "state", 0);
        call("updatecategory/create_category", "id", "c-life", "name", "生活", "state", 0);
        sync.findViewById(R.id.read_cat).performClick();
        Activity_yun_cat cats = (Activity_yun_cat) started(sync, Activity_yun_cat.class, 999);
        RecyclerView rv = cats.findViewById(R.id.rv);
        // Sets compare names only, so row order is ignored. The server lists 默认分类 for the new
        // account besides the two categories created here.
        waitFor(() -> names(rv).equals(set("默认分类", "工作", "生活")));

        rowMenu(rv, "工作", "重命名");
        typeAndConfirm("学习");
        waitFor(() -> names(rv).equals(set("默认分类", "学习", "生活")));
        rowMenu(rv, "生活", "删除");
        waitFor(() -> names(rv).equals(set("默认分类", "学习")));
        // Of the three server categories, only 默认分类 and the renamed one remain after the delete.
        assertEquals(2, call("category/category_list").getJSONArray("result").size());

        pull(cats);
        waitFor(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast()));
        // The pull keeps the server id c-work under its new name, and the local table ends with
        // exactly the two server rows.
        waitFor(() -> local("select * from category where id='c-work' and name='学习'").size() == 1);
        assertEquals(2, local("select * from category").size());
    }

    @Test
    public void cloudModesListRenameDeleteStepsPull() throws Exception {
        loggedIn("13909090302");
        Activity_yun_tongbu sync = openSync(startMain());
        sync.findViewById(R.id.read_mode).performClick();
        Activity_yun_mode modes = (Activity_yun_mode) started(sync, Activity_yun_mode.class, 999);
        RecyclerView rv = modes.findViewById(R.id.rv);
        waitFor(() -> names(rv).equals(set("艾宾浩斯复习模式", "无提醒模式", "记忆学习：英语", "结构学习：知识")));
        pull(modes); // the local modes take the server's ids
        waitFor(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast()));

        // The built-in mode's options button answers with a refusal toast.
        row(rv, "艾宾浩斯复习模式").findViewById(R.id.textViewOptions).performClick();
        assertEquals("系统提供的模式不能被修改或删除", ShadowToast.getTextOfLatestToast());
        rowMenu(rv, "无提醒模式", "重命名");
        typeAndConfirm("安静模式");
        waitFor(() -> names(rv).contains("安静模式"));
        rowMenu(rv, "结构学习：知识", "删除");
        waitFor(() -> names(rv).equals(set("艾宾浩斯复习模式", "安静模式", "记忆学习：英语")));

        row(rv, "记忆学习：英语").performClick();
        Activity_yun_mode_exe steps = (Activity_yun_mode_exe) started(modes, Activity_yun_mode_exe.class, 999);
        RecyclerView srv = steps.findViewById(R.id.rv);
        // The mode has nine steps, and the first row shown is step 9 with its 360-day interval.
        waitFor(() -> rowTexts(srv).size() == 9);
        assertEquals("9     距上次复习时间间隔360天", rowTexts(srv).get(0));
        Object shown = srv.getAdapter();
        // The screen's msg is sent as the mode id, so the server now holds this mode with a single
        // step: frequency 1, 2 days.
        call("updatemode/create_mode", "id", steps.msg, "name", "记忆学习：英语"); // its steps made again elsewhere
        call("updatemode/create_mode_exe", "id", steps.msg, "frequency", 1, "int_time", 2, "unit", "day");
        pull(steps); // the list is loaded again for this screen's mode, as the server has it now
        // A new adapter object, not a change in the old one, signals the reload. The list then
        // holds just the one step.
        waitFor(() -> srv.getAdapter() != shown);
        assertEquals(Arrays.asList("1     距上次复习时间间隔2天"), rowTexts(srv));
        assertEquals(1, local("select * from mode where name='安静模式'").size());
        assertEquals(0, local("select * from mode where name='结构学习：知识'").size());
    }

    @Test
    public void cloudNotesPagesViewDownloadDeletePull() throws Exception {
        loggedIn("13909090303");
        Activity_yun_tongbu sync = openSync(startMain());
        // With a page size of 20, 22 notes make a full first page and a second page of 2.
        for (int i = 1; i <= 22; i++) serverNote("n" + i, "note " + i, "<p>text " + i + "</p>");
        sync.findViewById(R.id.read_noteLIst).performClick();
        Activity_yun_notelist notes = (Activity_yun_notelist) started(sync, Activity_yun_notelist.class, 999);
        RecyclerView rv = notes.findViewById(R.id.rv);
        waitFor(() -> rowTexts(rv).size() == 20);
        assertTrue(rowTexts(rv).contains("note 1"));

        drag(rv, 800, 100); // load more: the next page, added to the first
        waitFor(() -> rowTexts(rv).size() == 22 && names(rv).contains("note 22"));
        row(rv, "note 3").performClick(); // a row of the first page, among every row shown
        // The viewer opens with request 30. Its position counter counts over all 22 loaded rows,
        // not just the first page.
        Activity_View view = (Activity_View) started(notes, Activity_View.class, 30);
        waitFor(() -> "笔记[note 3]".equals(((TextView) view.findViewById(R.id.toolbar_text)).getText().toString()));
        assertEquals((rowTexts(rv).indexOf("note 3") + 1) + "/22", ((TextView) view.findViewById(R.id.yema)).getText().toString());
        drag(rv, 100, 800); // refresh: the first page again
        // The refresh drops the second page and goes back to 20 rows.
        waitFor(() -> rowTexts(rv).size() == 20);

        rowMenu(rv, "note 1", "下载笔记");
        waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, local("select * from note where id='n1' and title='note 1'").size());
        rowMenu(rv, "note 2", "删除");
        // With note 2 gone on the server, the reloaded first page of 20 brings up note 21. That
        // leaves 21 notes across the two server pages.
        waitFor(() -> !rowTexts(rv).contains("note 2") && rowTexts(rv).contains("note 21"));
        assertEquals(21, call("note/note_list_all", "page", 1, "collect", 1).getJSONArray("result").size()
                + call("note/note_list_all", "page", 2, "collect", 1).getJSONArray("result").size());

        pull(notes); // saves the page shown
        waitFor(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast()));
        // 20 local rows, though the server holds 21 notes.
        assertEquals(20, local("select * from note").size());
    }

    private static HashSet<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    /**
     * A set collapses duplicate texts and ignores order; use rowTexts where counts matter.
     */
    private static HashSet<String> names(RecyclerView rv) {
        return new HashSet<>(rowTexts(rv));
    }

    /** The toolbar's 同步 entry. */
    private static void pull(AppCompatActivity a) {
        // The item is taken from the toolbar's own menu and passed straight to
        // onOptionsItemSelected.
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_1);
        a.onOptionsItemSelected(item);
    }

    /** Types into the input dialog the app shows and taps 确认. */
    private static void typeAndConfirm(String text) {
        // Only the latest dialog is used, so the input dialog must be the last one shown.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        editText(d.getWindow().getDecorView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches the view tree depth first and returns the first EditText found, or null when there
     * is none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** A finger drawn over the rows and lifted: up at the list's end, or down at its top. */
    private static void drag(RecyclerView rv, float fromY, float toY) {
        // The return value is ignored; the call only measures and lays out the list 20000 px tall.
        row(rv, ""); // laid out in full: at its top and at its end
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten moves, each a tenth of the way: going from 800 to 100, the finger passes 730, 660
        // and so on down to 100.
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        // The up event comes 200 ms after the down and ends the gesture at the target point.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}

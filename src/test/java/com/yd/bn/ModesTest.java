/*
 * Drives the mode screens from the launcher under Robolectric and checks what they show and store.
 * openModes goes from the 我的 page to Activity_mode, and openSteps taps a row to open
 * Activity_mode_ex. Each test then taps row menus, toolbar items and dialogs through the helpers
 * at the bottom. It checks the rows shown, the tables mode, mode_exe, exe_review and note, and, in
 * the logged-in test, the server's mode list. The dialog helpers reset ShadowDialog after each
 * tap, so the next getLatestDialog returns only a dialog shown later. Rows are found by the exact
 * text they show, and step rows by the string step builds.
 */
package com.yd.bn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.yd.bn.activity_rich.MainActivityTest;
import com.yd.bn.activtiy_mode.Activity_mode;
import com.yd.bn.activtiy_mode.Activity_mode_ex;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The modes list and a mode's steps, from the user page's 模式管理 row. */
public class ModesTest extends AppTest {
    /**
     * Text colours the modes list gives a mode's name: DEFAULT_COLOUR marks the default mode and
     * PLAIN_COLOUR any other, so comparing getCurrentTextColor tells which row is the default.
     */
    static final int DEFAULT_COLOUR = -2134987, PLAIN_COLOUR = -15658735;
    /**
     * Toast texts compared exactly: REFUSED for any row action on the default mode, NO_EDIT for
     * any step change on the default mode's steps screen.
     */
    static final String REFUSED = "默认的模式无法删除，编辑，重命名，设为默认", NO_EDIT = "系统自带的模式无法编辑";
    /**
     * The four modes a fresh start lists, in the order the list shows them; EBB starts as the
     * default.
     */
    static final String EBB = "艾宾浩斯复习模式", NONE = "无提醒模式", ENG = "记忆学习：英语", KNOW = "结构学习：知识";

    /** The list, rename, delete with steps, set default (list reloads), a row opens its steps. */
    @Test
    public void modesListRenameDeleteSetDefaultAndOpenSteps() {
        // A fresh start shows the four modes in this order, with only EBB in the default colour.
        Activity_mode modes = openModes(startMain());
        assertEquals(Arrays.asList(EBB, NONE, ENG, KNOW), texts(modes));
        assertEquals(DEFAULT_COLOUR, nameView(modes, EBB).getCurrentTextColor());
        assertEquals(PLAIN_COLOUR, nameView(modes, ENG).getCurrentTextColor());

        // Rename asks for the name in an input dialog; the list keeps the renamed mode in the same
        // place.
        menu(row(modes, ENG), R.id.menu3_rename);
        input("英语单词");
        expectRows(modes, EBB, NONE, "英语单词", KNOW);

        // The id is read before the delete, because the name no longer finds it afterwards; it
        // then proves that the mode's mode_exe rows went with it.
        String know = db_saver.getMode_id(KNOW);
        menu(row(modes, KNOW), R.id.menu2_del);
        confirm();
        expectRows(modes, EBB, NONE, "英语单词");
        assertEquals(Arrays.asList(), column("select id from mode_exe where id_mode=?", know));

        // Set default asks for confirmation, and the list reloads asynchronously, so the colour is
        // polled. Afterwards EBB is plain and the moren_mode_id setting holds NONE's id.
        menu(row(modes, NONE), R.id.menu5_default);
        confirm();
        waitFor(() -> nameView(modes, NONE).getCurrentTextColor() == DEFAULT_COLOUR);
        assertEquals(PLAIN_COLOUR, nameView(modes, EBB).getCurrentTextColor());
        assertEquals(db_saver.getMode_id(NONE), Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.moren_mode_id, ""));

        // A non-default mode's steps screen gets its id and status "0" in the intent; the renamed
        // mode keeps its steps, so the first row is still step 1 at 1 天.
        Activity_mode_ex steps = openSteps(modes, "英语单词");
        assertEquals(db_saver.getMode_id("英语单词"), steps.getIntent().getStringExtra("id"));
        assertEquals("0", steps.getIntent().getStringExtra("status"));
        assertEquals(step(1, 1, "天"), texts(steps).get(0));
    }

    /** Clear, add, interval, unit, insert below; a note saved with the mode follows the steps. */
    @Test
    public void editedStepsMakeTheNotesPlan() throws Exception {
        MainAct_center2 main = startMain();
        Activity_mode_ex ex = openSteps(openModes(main), ENG);
        // menu_2 clears every step; each menu_1 then appends a 1 天 step numbered after the last.
        options(ex, R.id.menu_2);
        expectRows(ex);
        options(ex, R.id.menu_1);
        options(ex, R.id.menu_1);
        expectRows(ex, step(1, 1, "天"), step(2, 1, "天"));

        // menu2 sets the interval through an input dialog, and menu3 picks the unit from an action
        // sheet.
        menu(row(ex, step(1, 1, "天")), R.id.menu2);
        input("30");
        expectRows(ex, step(1, 30, "天"), step(2, 1, "天"));
        menu(row(ex, step(1, 30, "天")), R.id.menu3);
        sheet("分");
        expectRows(ex, step(1, 30, "分"), step(2, 1, "天"));
        // menu1 inserts a 1 天 step below the tapped row and renumbers the rest: the old step 2
        // becomes step 3.
        menu(row(ex, step(1, 30, "分")), R.id.menu1);
        expectRows(ex, step(1, 30, "分"), step(2, 1, "天"), step(3, 1, "天"));
        menu(row(ex, step(2, 1, "天")), R.id.menu2);
        input("2");
        expectRows(ex, step(1, 30, "分"), step(2, 2, "天"), step(3, 1, "天"));
        menu(row(ex, step(2, 2, "天")), R.id.menu3);
        sheet("天"); // the sheet's day: a unit the plan knows
        expectRows(ex, step(1, 30, "分"), step(2, 2, "天"), step(3, 1, "天"));

        // t0 is taken before the save, so the first review should fall 30 minutes (1,800,000 ms)
        // after it, within 5 s for the save's own time. The later gaps are exact: 2 days
        // (172,800,000 ms), then 1 day.
        long t0 = System.currentTimeMillis();
        String note = saveNote(main, "单词表", ENG);
        String sql = "select exe_time from exe_review where id_note=? order by frequency";
        // One exe_review row per step is written; the plan is read once all 3 exist, in step
        // order.
        waitFor(() -> column(sql, note).size() == 3);
        List<String> plan = column(sql, note);
        long[] at = new long[3];
        for (int i = 0; i < 3; i++) at[i] = Long.parseLong(plan.get(i));
        assertTrue(Math.abs(at[0] - t0 - 30 * 60_000L) < 5000);
        assertEquals(2 * 86_400_000L, at[1] - at[0]);
        assertEquals(86_400_000L, at[2] - at[1]);
    }

    /** Moving, inserting and deleting keep the steps numbered 1..n in their shown order. */
    @Test
    public void stepsRenumberOnMoveInsertAndDelete() {
        MainAct_center2 main = startMain();
        String eng = db_saver.getMode_id(ENG);
        // The mode's steps are replaced by three with intervals 1, 2 and 3 天. The number shown is
        // a row's position, and the interval moves with its step, so each move is visible.
        db_creater.db.execSQL("delete from mode_exe where id_mode=?", new Object[]{eng});
        for (int i = 1; i <= 3; i++) db_saver.addNew_mode_ex(eng, i, i, "天");
        Activity_mode_ex ex = openSteps(openModes(main), ENG);
        String a = step(1, 1, "天");
        expectRows(ex, a, step(2, 2, "天"), step(3, 3, "天"));

        // Moving the top row up or the bottom row down changes nothing and only shows a toast.
        menu(row(ex, a), R.id.menu5);
        waitFor(() -> "最上层的无法上移".equals(ShadowToast.getTextOfLatestToast()));
        menu(row(ex, step(3, 3, "天")), R.id.menu6);
        waitFor(() -> "最下层的无法下移".equals(ShadowToast.getTextOfLatestToast()));

        // Moving step 1 down swaps the first two: intervals 1,2,3 become 2,1,3 while the numbers
        // stay 1..3.
        menu(row(ex, a), R.id.menu6);
        expectRows(ex, step(1, 2, "天"), step(2, 1, "天"), step(3, 3, "天"));
        // Moving the last step up: 2,1,3 become 2,3,1.
        menu(row(ex, step(3, 3, "天")), R.id.menu5);
        expectRows(ex, step(1, 2, "天"), step(2, 3, "天"), step(3, 1, "天"));
        menu(row(ex, step(2, 3, "天")), R.id.menu2);
        input("5");
        expectRows(ex, step(1, 2, "天"), step(2, 5, "天"), step(3, 1, "天"));
        // Inserting below step 1 gives 2,1,5,1, with the later steps shifted to numbers 3 and 4.
        menu(row(ex, step(1, 2, "天")), R.id.menu1);
        expectRows(ex, step(1, 2, "天"), step(2, 1, "天"), step(3, 5, "天"), step(4, 1, "天"));
        // menu4 deletes and renumbers: removing step 2 (1 天) leaves 2,5,1, and removing step 1
        // then leaves 5,1.
        menu(row(ex, step(2, 1, "天")), R.id.menu4);
        expectRows(ex, step(1, 2, "天"), step(2, 5, "天"), step(3, 1, "天"));
        menu(row(ex, step(1, 2, "天")), R.id.menu4);
        expectRows(ex, step(1, 5, "天"), step(2, 1, "天"));
    }

    /** The default mode refuses every change on both screens, and nothing is stored. */
    @Test
    public void defaultModeRefusesEveryEdit() {
        Activity_mode modes = openModes(startMain());
        String ebb = db_saver.getMode_id(EBB);
        while (shadowOf(modes).getNextStartedActivity() != null) ; // the login screen a fresh start asks for
        // Each of the four row actions on the default mode is refused with a toast. Resetting
        // ShadowToast before each tap makes the check see only that tap's toast.
        for (int item : new int[]{R.id.menu2_del, R.id.menu3_rename, R.id.menu4_modiy, R.id.menu5_default}) {
            ShadowToast.reset();
            menu(row(modes, EBB), item);
            assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        }
        // None of the refusals showed a dialog or started a screen.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(modes).getNextStartedActivity());

        // The default mode's steps screen gets status "1". Its 13 rows are snapshotted as query
        // text to compare after the attempts.
        Activity_mode_ex ex = openSteps(modes, EBB);
        assertEquals("1", ex.getIntent().getStringExtra("status"));
        String rows = db_creater.query(db_creater.db, "select * from mode_exe where id_mode=? order by frequency", new String[]{ebb});
        assertEquals(13, column("select id from mode_exe where id_mode=?", ebb).size());
        for (int item : new int[]{R.id.menu_1, R.id.menu_2}) {
            ShadowToast.reset();
            options(ex, item);
            assertEquals(NO_EDIT, ShadowToast.getTextOfLatestToast());
        }
        // Every row action, tried on the first step (30 分), is refused the same way as the toolbar
        // items.
        for (int item : new int[]{R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu5, R.id.menu6}) {
            ShadowToast.reset();
            menu(row(ex, step(1, 30, "分")), item);
            assertEquals(NO_EDIT, ShadowToast.getTextOfLatestToast());
        }
        // After a pause, no dialog has appeared, the stored steps equal the snapshot, and EBB is
        // still the only mode with status 1.
        settle(200);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(rows, db_creater.query(db_creater.db, "select * from mode_exe where id_mode=? order by frequency", new String[]{ebb}));
        assertEquals(Arrays.asList(EBB), column("select name from mode where status=1"));
    }

    /** Logged in (modes synced when a mode's steps open): rename, delete and set default reach the server. */
    @Test
    public void loggedInChangesReachTheServer() throws Exception {
        loggedIn("13900000071");
        MainAct_center2 main = startMain();
        // Opening a mode's steps while logged in runs the sync. The first row of the server's list
        // is taken as EBB's id, and the test polls until the local EBB carries it.
        openSteps(openModes(main), ENG);
        String serverEbb = serverRows().getJSONObject(0).getString("id");
        waitFor(() -> db_saver.getMode_id(EBB).equals(serverEbb)); // the sync gave the local modes the server's ids

        Activity_mode modes = openModes(main);
        menu(row(modes, ENG), R.id.menu3_rename);
        input("英语单词");
        menu(row(modes, KNOW), R.id.menu2_del);
        confirm();
        menu(row(modes, NONE), R.id.menu5_default);
        confirm();
        // The three changes reach the server as name/status pairs in this order, with NONE now the
        // only status 1. The list is polled because the uploads finish later.
        List<String> expected = Arrays.asList(EBB + "/0", NONE + "/1", "英语单词/0");
        waitFor(() -> serverModes().equals(expected));
    }

    // ---- helpers: the user's taps

    /** 我的 page → 模式管理 row → Activity_mode, with its list shown. */
    static Activity_mode openModes(MainAct_center2 main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_person);
        // The short settle lets the person page show before its 模式管理 row is looked up.
        settle(100);
        // The tap is only recorded by Robolectric. Recorded intents are drained until the one for
        // Activity_mode, and that screen is then built by hand from its intent; the loop expects
        // such an intent to be among them.
        row(main, "模式管理").performClick();
        Intent next;
        do next = shadowOf(main).getNextStartedActivity(); // skips the login screen a fresh start asks for
        while (!next.getComponent().getClassName().equals(Activity_mode.class.getName()));
        Activity_mode modes = Robolectric.buildActivity(Activity_mode.class, next).setup().get();
        // The list fills after setup, so the test waits for the first rows.
        waitFor(() -> !texts(modes).isEmpty());
        return modes;
    }

    /** Taps the mode's row: its steps screen, with its list shown. */
    static Activity_mode_ex openSteps(Activity_mode modes, String name) {
        row(modes, name).performClick();
        // The recorded intent from the row tap is the steps screen's. The wait is on the adapter
        // being set rather than on rows, so a mode with no steps still opens.
        Activity_mode_ex ex = Robolectric.buildActivity(Activity_mode_ex.class, shadowOf(modes).getNextStartedActivity()).setup().get();
        waitFor(() -> ((RecyclerView) ex.findViewById(R.id.rv)).getAdapter() != null);
        return ex;
    }

    /** The editor from the fab: title and mode chosen, saved; waits for the note. Returns its id. */
    static String saveNote(MainAct_center2 main, String title, String modeName) {
        // The fab starts the editor with request code 20; other recorded launches before it are
        // passed over.
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult ed;
        do ed = shadowOf(main).getNextStartedActivityForResult();
        while (ed.requestCode != 20);
        MainActivityTest editor = Robolectric.buildActivity(MainActivityTest.class, ed.intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_title)).setText(title);
        Spinner sp = editor.findViewById(R.id.spinner_mode);
        // Selects the spinner item equal to modeName; if none matches, the spinner keeps its
        // current selection.
        for (int i = 0; i < sp.getCount(); i++) if (modeName.equals(sp.getItemAtPosition(i))) sp.setSelection(i);
        editor.findViewById(R.id.save_note).performClick();
        // The editor's result is passed back to the launcher by hand. The note is then polled for
        // by title, so titles must be unique within a test.
        shadowOf(main).receiveResult(ed.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> !column("select id from note where title=?", title).isEmpty());
        return column("select id from note where title=?", title).get(0);
    }

    /** The first column of the rows the query finds. */
    static List<String> column(String sql, String... args) {
        // db_creater.query returns the rows as JSON text, and each row's first value by iteration
        // order is taken as a string; no rows gives an empty list. Meant for one-column queries.
        JSONArray rows = JSON.parseArray(db_creater.query(db_creater.db, sql, args));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) out.add(rows.getJSONObject(i).values().iterator().next().toString());
        return out;
    }

    static String step(int frequency, int interval, String unit) {
        // The exact text of a step row: step(1, 30, "分") gives "1     距上次复习时间间隔30分", including the
        // five spaces.
        return frequency + "     距上次复习时间间隔" + interval + unit;
    }

    /** The account's modes as the server lists them. */
    static JSONArray serverRows() throws Exception {
        // Posts the stored token and uid to modelist/mode_list and returns the response's "result"
        // array.
        org.json.JSONObject p = new org.json.JSONObject();
        p.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
        p.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
        return JSON.parseObject(new db_post_helper().post_data_return_mode(p, "modelist/mode_list")).getJSONArray("result");
    }

    /** The server's modes as name/status. */
    static List<String> serverModes() throws Exception {
        // Each mode as "name/status", for example "艾宾浩斯复习模式/0", in the server's order.
        JSONArray arr = serverRows();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) out.add(arr.getJSONObject(i).getString("name") + "/" + arr.getJSONObject(i).getString("status"));
        return out;
    }

    /** Texts of the rows of the screen's list, in order. */
    static List<String> texts(Activity a) {
        // Only rows present as children of the RecyclerView are read, and each must have an
        // R.id.tv TextView.
        RecyclerView rv = a.findViewById(R.id.rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        return out;
    }

    /**
     * Polls until the rows equal the expected list. On timeout, the AssertionError is replaced by
     * an assertEquals failure that shows both lists.
     */
    static void expectRows(Activity a, String... rows) {
        try {
            waitFor(() -> texts(a).equals(Arrays.asList(rows)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(rows), texts(a));
        }
    }

    static TextView nameView(Activity a, String name) {
        // The row's R.id.tv, whose text colour marks the default mode.
        return row(a, name).findViewById(R.id.tv);
    }

    /** The list row (under any list on the screen) showing the text. */
    static View row(Activity a, String text) {
        // Searches the whole window depth-first and asserts that some list row shows the text.
        View r = find(a.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, r);
        return r;
    }

    /**
     * Returns the first direct child of a RecyclerView that contains a TextView with exactly this
     * text. Other groups are only searched into, so the same text outside any list is never
     * returned.
     */
    private static View find(View v, String text) {
        if (!(v instanceof ViewGroup)) return null;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (v instanceof RecyclerView && textView(c, text) != null) return c;
            View f = find(c, text);
            if (f != null) return f;
        }
        return null;
    }

    private static TextView textView(View v, String text) {
        // The view itself if it is a TextView with exactly this text, otherwise the first match
        // among its descendants, depth-first.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = textView(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps the row's 操作 button, then the item of the menu it shows. */
    static void menu(View row, int itemId) {
        // The 操作 button shows a PopupMenu; the chosen item is delivered by calling that popup's
        // click listener directly.
        row.findViewById(R.id.textViewOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Picks an item of the toolbar's menu. */
    static void options(Activity a, int itemId) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Types into the input dialog shown and confirms. */
    static void input(String text) {
        // Fills the first EditText found in the latest dialog and presses its positive button. The
        // reset keeps this dialog from being returned as the latest again.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(d.getWindow().getDecorView(), EditText.class)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowDialog.reset();
    }

    /**
     * Presses the positive button of the latest dialog, then resets ShadowDialog like input.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowDialog.reset();
    }

    /** Taps the item of the action sheet shown. */
    static void sheet(String item) {
        // The item is the TextView in the latest dialog whose text is exactly this one; the
        // assertion fails if there is none.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = textView(d.getWindow().getDecorView(), item);
        assertNotNull("no sheet item " + item, t);
        t.performClick();
        ShadowDialog.reset();
    }

    private static View find(View v, Class<?> type) {
        // Depth-first search for the first view of the given type, starting with v itself.
        if (type.isInstance(v)) return v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }
}

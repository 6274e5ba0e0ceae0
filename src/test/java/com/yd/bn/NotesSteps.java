/*
 * Shared steps for the notes tests. main holds the launcher each test starts, and editorOpen holds
 * the recorded request that opened the editor, which save needs to pass the result back, so
 * editor() must run before save. started drains recorded launches up to a request code (20 for the
 * editor, 30 for the viewer), and screens are built by hand and their results passed back with
 * receiveResult. Database helpers parse db_creater.query's JSON text, and server posts the stored
 * token and uid to an endpoint. rowViews forces a layout, so a RecyclerView's rows exist as
 * children before they are read.
 */
package com.yd.bn;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.yd.bn.activity_rich.Activity_View;
import com.yd.bn.activity_rich.MainActivityTest;
import com.yd.bn.activity_rich.my_Rich;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.framges.BlankFragment_t2;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.settings_my.Gloab_setting_vars.setting_names;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the notes screens, shared by the notes tests. */
abstract class NotesSteps extends AppTest {
    /**
     * Set by each test with startMain before any step runs.
     */
    MainAct_center2 main;
    /**
     * The launch request of the editor last opened; save passes the editor's result back with it.
     */
    ShadowActivity.IntentForResult editorOpen;

    /** The screen the launcher started for this request (passing over the login gate), or null. */
    ShadowActivity.IntentForResult started(int request) {
        // Drains recorded launches until one has this request code; returns null once none are
        // left.
        ShadowActivity.IntentForResult r;
        do r = shadowOf(main).getNextStartedActivityForResult(); while (r != null && r.requestCode != request);
        return r;
    }

    /**
     * Stores the request in editorOpen as a side effect, and fails if no editor was launched.
     */
    MainActivityTest editor() {
        assertNotNull(editorOpen = started(20));
        return Robolectric.buildActivity(MainActivityTest.class, editorOpen.intent).setup().get();
    }

    /** Writes in the editor (null: as it is), saves, hands the result back. */
    void save(MainActivityTest ed, String title, String body, String category) {
        // A null title or body leaves the editor's text as it is. A null category matches no item,
        // so the spinner keeps its selection.
        if (title != null) ((EditText) ed.findViewById(R.id.edit_title)).setText(title);
        if (body != null) ((my_Rich) ed.findViewById(R.id.editor)).setHtml(body);
        Spinner sp = ed.findViewById(R.id.spinner_cat);
        for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).equals(category)) sp.setSelection(i);
        ed.findViewById(R.id.save_note).performClick();
        shadowOf(main).receiveResult(editorOpen.intent, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
    }

    /** fab → editor → save: the new note's id once stored with its plan (and uploaded, if logged in). */
    String newNote(String title, String body, String category) {
        // Waits until the note exists by title, then until it has at least one exe_review row,
        // then, if logged in, until its upload column reads "2".
        main.findViewById(R.id.fab).performClick();
        save(editor(), title, body, category);
        waitFor(() -> one("select id from note where title=?", title) != null);
        String id = one("select id from note where title=?", title);
        waitFor(() -> !rows("select id from exe_review where id_note=?", id).isEmpty());
        if (Gloab_setting_vars.check_login(main)) waitFor(() -> "2".equals(one("select upload from note where id=?", id)));
        return id;
    }

    static JSONArray rows(String sql, String... args) {
        // No arguments passes null as the selection args rather than an empty array.
        return JSON.parseArray(db_creater.query(db_creater.db, sql, args.length == 0 ? null : args));
    }

    static String one(String sql, String... args) {
        // The first row's first value as a string, or null when there are no rows.
        JSONArray r = rows(sql, args);
        return r.isEmpty() ? null : String.valueOf(r.getJSONObject(0).values().iterator().next());
    }

    /**
     * kv alternates names and values and must have an even length; each pair is added after
     * tokenid and uid before posting to the endpoint.
     */
    static com.alibaba.fastjson.JSONObject server(String endpoint, Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        j.put("tokenid", Gloab_setting_vars.loadSet(setting_names.userToken, ""));
        j.put("uid", Gloab_setting_vars.loadSet(setting_names.userId, ""));
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return JSON.parseObject(new db_post_helper().post_data_return_mode(j, endpoint));
    }

    static com.alibaba.fastjson.JSONObject serverNote(String id) throws Exception {
        // The note's record in the "result" object of note/note_detail.
        return server("note/note_detail", "id_note", id).getJSONObject("result");
    }

    void page(int itemId) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(itemId);
        settle(100);
    }

    <T extends Fragment> T fragment(Class<T> c) {
        // The launcher's first fragment of this class; get() throws if there is none.
        return main.getSupportFragmentManager().getFragments().stream().filter(c::isInstance).map(c::cast).findFirst().get();
    }

    static List<View> rowViews(RecyclerView rv) {
        // Measuring exactly 1080 by 20000 and laying the list out makes every row fitting that
        // height a child, even before the screen has drawn.
        rv.requestLayout();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return IntStream.range(0, rv.getChildCount()).mapToObj(rv::getChildAt).collect(Collectors.toList());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> texts(RecyclerView rv, int id) {
        return rowViews(rv).stream().map(v -> text(v, id)).collect(Collectors.toList());
    }

    static View row(RecyclerView rv, int id, String text) {
        // Compares trimmed text, so a note row whose text begins with a space still matches the
        // bare title.
        for (View v : rowViews(rv)) if (text(v, id).trim().equals(text)) return v;
        throw new AssertionError("no row " + text);
    }

    /** Opens the row's menu (its 操作 button) and picks an item. */
    static void menu(View row, int itemId) {
        // Same as the row menu in ModesTest: the item goes straight to the popup's listener.
        row.findViewById(R.id.textViewOptions).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(itemId));
    }

    BlankFragment_t2 notesPage() {
        // Switches to the notes tab and returns its fragment.
        page(R.id.nav_history);
        return fragment(BlankFragment_t2.class);
    }

    /** Reloads the notes page as the app does and returns its groups: name → "N条笔记". */
    Map<String, String> groups(BlankFragment_t2 t2) {
        // Waits for any load in progress, then asks for a reload the way the launcher does and
        // waits for it to end. The settle lets the adapter's rows bind.
        waitFor(() -> !t2.loading);
        main.reLoadLIst2(1);
        waitFor(() -> !t2.loading);
        settle(50);
        // Each row's data_jsonObject view holds the row's JSON. Group rows have a group_count key,
        // and the LinkedHashMap keeps their order, for example {全部笔记=3条笔记, 默认分类=1条笔记}.
        Map<String, String> out = new LinkedHashMap<>();
        for (View v : rowViews(t2.rv)) {
            com.alibaba.fastjson.JSONObject o = JSON.parseObject(text(v, R.id.data_jsonObject));
            if (o.containsKey("group_count")) out.put(o.getString("name"), text(v, R.id.text_line2));
        }
        return out;
    }

    // a list reload landing just then (the app reloads after uploads) drops a tap on a row: tap again

    /** The note's row in the group 全部笔记, opened. */
    View noteRow(BlankFragment_t2 t2, String title) {
        // Refreshes the groups, then taps 全部笔记 up to five times until a row " " + title appears;
        // note rows show the title after a space.
        groups(t2);
        for (int i = 0; i < 5 && !texts(t2.rv, R.id.tv).contains(" " + title); i++) row(t2.rv, R.id.tv, "全部笔记").performClick();
        return row(t2.rv, R.id.tv, title);
    }

    /** Taps the note on the notes page: the viewer (request 30), once it shows this body. */
    Activity_View view(BlankFragment_t2 t2, String title, String body) {
        // Up to five tries, each tapping the note and looking for a recorded request 30. The
        // viewer is built from that intent and waits until its editor holds this body.
        ShadowActivity.IntentForResult open = null;
        for (int i = 0; i < 5 && open == null; i++) {
            noteRow(t2, title).performClick();
            open = started(30);
        }
        assertNotNull(open);
        Activity_View v = Robolectric.buildActivity(Activity_View.class, open.intent).setup().get();
        waitFor(() -> body.equals(((my_Rich) v.findViewById(R.id.editor)).getHtml()));
        return v;
    }

    static Menu toolbarMenu(View screen) {
        // The settle lets the toolbar's menu fill before it is returned.
        settle(50);
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks a viewer menu item; a choice that closes the viewer goes back to the launcher. */
    void viewerMenu(Activity_View v, int itemId) {
        toolbarMenu(v.getWindow().getDecorView()).performIdentifierAction(itemId, 0);
        // A viewer choice that finishes the screen has its result passed back to the launcher.
        if (v.isFinishing()) shadowOf(main).receiveResult(v.getIntent(), shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
    }

    /** Types into the dialog just shown (if input is given), then confirms. */
    static void confirm(String input) {
        // The latest dialog's custom view is taken as its EditText; null input leaves that field
        // untouched before confirming.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (input != null) ((EditText) shadowOf(d).getView()).setText(input);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}

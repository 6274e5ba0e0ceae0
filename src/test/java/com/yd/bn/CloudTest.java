package com.yd.bn;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.yd.bn.activity_tongbu.Activity_yun_tongbu;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.framges.BlankFragment_user;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.settings_my.Gloab_setting_vars.setting_names;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the cloud tests: the way to 云端同步, list rows, and the server as another install sees it. */
public abstract class CloudTest extends AppTest {


    /** 我的 → 云端同步 as the user taps it. */
    protected static Activity_yun_tongbu openSync(MainAct_center2 main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_person);
        settle(100);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BlankFragment_user) row(f.getView().findViewById(R.id.rv), "云端同步").performClick();
        }
        return (Activity_yun_tongbu) started(main, Activity_yun_tongbu.class, 999);
    }

    /** Builds the screen the activity started for a result, after checking its class and request code. */
    protected static Activity started(Activity from, Class<? extends Activity> cls, int request) {
        IntentForResult it = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), it.intent.getComponent().getClassName());
        assertEquals(request, it.requestCode);
        return Robolectric.buildActivity(cls, it.intent).setup().get();
    }

    /** The row showing the text (null if none), the list laid out in full as on a tall screen. */
    protected static View row(RecyclerView rv, String text) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text.equals(((TextView) rv.getChildAt(i).findViewById(R.id.tv)).getText().toString())) return rv.getChildAt(i);
        }
        return null;
    }

    protected static List<String> rowTexts(RecyclerView rv) {
        row(rv, "");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        return out;
    }

    /** The row's 操作 button, then the entry of the popup the app shows. */
    protected static void rowMenu(RecyclerView rv, String rowText, String entry) {
        View r = row(rv, rowText);
        assertNotNull("no row " + rowText, r);
        r.findViewById(R.id.textViewOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.isVisible() && entry.equals(item.getTitle().toString())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** A request with the logged-in user's token, as another install of the account sends it. */
    protected static JSONObject call(String endpoint, Object... kv) throws Exception {
        org.json.JSONObject j = new org.json.JSONObject();
        j.put("tokenid", Gloab_setting_vars.loadSet(setting_names.userToken, ""));
        j.put("uid", Gloab_setting_vars.loadSet(setting_names.userId, ""));
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return JSON.parseObject(new db_post_helper().post_data_return_mode(j, endpoint));
    }

    /** A note written by another install, under its own id. */
    protected static void serverNote(String id, String title, String html) throws Exception {
        String mode = call("modelist/mode_list").getJSONArray("result").getJSONObject(0).getString("id");
        String cat = call("category/category_list").getJSONArray("result").getJSONObject(0).getString("id");
        call("updatenote/create_note_new", "appid", id, "title", title, "content", html,
                "id_category", cat, "id_mode", mode, "create_time", System.currentTimeMillis() / 1000);
    }

    /** The server's live notes, page after page. */
    protected static JSONArray serverNotes() throws Exception {
        JSONArray all = new JSONArray();
        for (int page = 1; ; page++) {
            JSONArray rows = call("note/note_list_all", "page", page, "collect", 1).getJSONArray("result");
            if (rows.isEmpty()) return all;
            all.addAll(rows);
        }
    }

    protected static String serverContent(String id) throws Exception {
        return call("note/note_detail", "id_note", id).getJSONObject("result").getString("content");
    }

    /** Whether the server and this install both hold n notes, each with the server's note_sign (every upload answered). */
    protected static boolean inStep(int n) throws Exception {
        JSONArray up = serverNotes();
        if (up.size() != n || local("select id from note").size() != n) return false;
        for (int i = 0; i < n; i++) {
            JSONObject o = up.getJSONObject(i);
            if (local("select id from note where id=? and note_sign=?", o.getString("id"), o.getString("note_sign")).isEmpty()) return false;
        }
        return true;
    }

    protected static JSONArray local(String sql, String... args) {
        return JSON.parseArray(db_creater.query(db_creater.db, sql, args));
    }
}

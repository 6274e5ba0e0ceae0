/*
 * Runs the sync screen's buttons, and the sync offered after login, against a server the tests
 * also reach directly through call(...). One test syncs an install, then removes the local
 * database and username to act as a second install of the same account, logs in, accepts the
 * offered sync and checks that the note, its category and its 13-row review plan arrive. Another
 * points the client at a loopback port where nothing listens and expects the unfinished message.
 * The last two cover paging with server-side deletes and uploads, and a note edited on both sides.
 * Notes are created locally through localNote, the same save the editor uses.
 */
package com.yd.bn;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.yd.bn.activity_login.Activity_loogin_my;
import com.yd.bn.activity_tongbu.Activity_yun_tongbu;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.settings_my.Gloab_setting_vars.setting_names;
import com.yd.bn.utilitys.StrZipUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The full sync of 云端同步 (both buttons and the prompt after login), and the rules it rests on. */
public class SyncTest extends CloudTest {

    @Test
    public void noteMadeOnOneInstallReachesAnotherAfterSync() throws Exception {
        loggedIn("13909090201");
        MainAct_center2 main = startMain();
        String id = localNote("<p>hello cloud</p>", "云端笔记");
        db_saver.addNew_leibie("本机类");
        // This category exists only on the server, while 本机类 exists only locally; the asserts
        // below expect each of them to reach the other side.
        call("updatecategory/create_category", "id", "c-cloud", "name", "云端类", "state", 0);

        ((Button) openSync(main).findViewById(R.id.refreshAll)).performClick();
        // The toast is matched in full, including its page count; the same text with a different
        // count keeps the wait going.
        waitFor(() -> "同步完成,共0页".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, local("select * from category where id='c-cloud' and name='云端类'").size());
        assertTrue(call("category/category_list").toString().contains("本机类"));
        JSONArray modes = call("modelist/mode_list").getJSONArray("result");
        // Every mode the server lists must exist locally with the same id and the same name, not
        // just the same name.
        for (int i = 0; i < modes.size(); i++) {
            assertEquals(1, local("select * from mode where id=? and name=?", modes.getJSONObject(i).getString("id"), modes.getJSONObject(i).getString("name")).size());
        }
        waitFor(() -> inStep(1));

        // another install of the account: no local data, login, then the sync it offers
        db_creater.db.close();
        db_creater.db = null;
        new File("/data/data/com.yd.bn/databases/data.db").delete();
        Gloab_setting_vars.saveSet(setting_names.username_final, "");
        MainAct_center2 other = startMain();
        IntentForResult login = shadowOf(other).getNextStartedActivityForResult();
        Activity_loogin_my screen = Robolectric.buildActivity(Activity_loogin_my.class, login.intent).setup().get();
        ((EditText) screen.findViewById(R.id.shoujihao)).setText("13909090201");
        ((EditText) screen.findViewById(R.id.mima)).setText("secret1");
        ((Button) screen.findViewById(R.id.submit)).performClick();
        assertFinished(screen);
        shadowOf(other).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Right after login nothing has been synced yet, so the new database holds no notes.
        assertEquals(0, local("select * from note").size());
        // The positive button of the dialog shown after login starts the sync; the negative one
        // would leave the database empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "同步完成,共1页".equals(ShadowToast.getTextOfLatestToast()));
        // The review plan arrives after the note, so the test waits for all 13 rows rather than
        // checking them once.
        waitFor(() -> local("select * from exe_review where id_note=?", id).size() == 13); // the plan from the server
        JSONArray notes = local("select * from note");
        assertEquals(1, notes.size());
        assertEquals("云端笔记", notes.getJSONObject(0).getString("title"));
        // Note content is stored compressed and is uncompressed before the text is compared.
        assertTrue(StrZipUtil.uncompress(notes.getJSONObject(0).getString("content")).contains("<p>hello cloud</p>"));
    }

    @Test
    public void syncWithoutAnswerFromServerSaysUnfinished() throws Exception {
        loggedIn("13909090202");
        Activity_yun_tongbu sync = openSync(startMain());
        String base = db_post_helper.BASE;
        // Port 0 lets the system choose a free loopback port. Closing the socket at once leaves a
        // port with nothing listening, so every request fails and no answer ever comes back.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        db_post_helper.BASE = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        closed.close();
        try {
            ((Button) sync.findViewById(R.id.refreshAll_t)).performClick();
            waitFor(() -> "同步未完成，可能是网络不给力？".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // BASE is a static field shared by all tests, so it is restored in finally even when
            // the wait fails.
            db_post_helper.BASE = base;
        }
    }

    /** Pages are fetched until one is empty; notes deleted on the server go here; local-only notes go up. */
    @Test
    public void syncPagesUntilEmptyDropsServerDeletedAndUploadsLocal() throws Exception {
        loggedIn("13909090203");
        MainAct_center2 main = startMain();
        // Twenty-one live notes on the server, together with gone, make the sync fetch more than
        // one page; the toast below expects 2 pages.
        for (int i = 1; i <= 21; i++) serverNote("srv" + i, "server " + i, "<p>s" + i + "</p>");
        String gone = localNote("<p>deleted elsewhere</p>", "gone");
        serverNote(gone, "gone", "<p>deleted elsewhere</p>");
        // gone now exists locally but has been deleted on the server; the sync must remove the
        // local copy as well.
        call("updatenote/delete_note", "id_note", gone);
        // mine exists only locally, so the sync must upload it.
        String mine = localNote("<p>only here</p>", "mine");

        ((Button) openSync(main).findViewById(R.id.refreshAll_t)).performClick();
        waitFor(() -> "同步完成,共2页".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> inStep(22));
        assertEquals(0, local("select * from note where id=?", gone).size());
        assertEquals(1, local("select * from note where id='srv21'").size());
        assertTrue(serverContent(mine).contains("only here"));
    }

    /** Notes changed here while offline: merged with the server's change, or kept when changed only here. */
    @Test
    public void noteEditedOnBothSidesIsMergedAndUploaded() throws Exception {
        loggedIn("13909090204");
        MainAct_center2 main = startMain();
        String both = localNote("<p>first</p>", "both");
        String here = localNote("<p>first</p>", "here");
        Activity_yun_tongbu sync = openSync(main);
        ((Button) sync.findViewById(R.id.refreshAll)).performClick();
        // The first sync uploads both local notes, so both also exist on the server before either
        // side is edited.
        waitFor(() -> inStep(2));

        // The server copy of both changes; the local copies of both and here change next, so both
        // differs on the two sides while here differs only locally.
        serverNote(both, "both", "<p>server edit</p>");
        // The note's own category and mode are reused so that only the content changes.
        String cat = local("select id_category from note where id=?", both).getJSONObject(0).getString("id_category");
        String mode = local("select id_mode from note where id=?", both).getJSONObject(0).getString("id_mode");
        db_saver.replace_biji(both, "<p>local edit</p>", cat, mode, "both");
        db_saver.replace_biji(here, "<p>only here</p>", cat, mode, "here");
        // Clearing toasts stops the wait below from matching a toast with the same text left over
        // from the first sync.
        ShadowToast.reset();
        ((Button) sync.findViewById(R.id.refreshAll)).performClick();
        waitFor(() -> "同步完成,共1页".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> inStep(2) && serverContent(both).contains("local edit"));
        String merged = StrZipUtil.uncompress(local("select content from note where id=?", both).getJSONObject(0).getString("content"));
        // The merged text must contain the server edit, then the conflict marker, then the local
        // edit, in that order; (?s) lets .* cross line breaks, and the merged text is the failure
        // message.
        assertTrue(merged, merged.matches("(?s).*server edit.*--线上内容和本地修改内容冲突--.*local edit.*"));
        assertTrue(serverContent(both).contains("server edit"));
        assertTrue(StrZipUtil.uncompress(local("select content from note where id=?", here).getJSONObject(0).getString("content")).contains("only here"));
        assertTrue(serverContent(here).contains("only here"));
    }

    /** A note saved here as the editor's return saves it (not yet uploaded), in the first category and the default mode. */
    private static String localNote(String html, String title) {
        // Takes the first category row and the mode named 艾宾浩斯复习模式. An empty id makes replace_biji
        // create a new note, and the id it returns is what the callers use.
        String cat = local("select id from category").getJSONObject(0).getString("id");
        String mode = local("select id from mode where name='艾宾浩斯复习模式'").getJSONObject(0).getString("id");
        return db_saver.replace_biji("", html, cat, mode, title);
    }
}

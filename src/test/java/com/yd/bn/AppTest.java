package com.yd.bn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.settings_my.Gloab_setting_vars.setting_names;
import com.yd.bn.stubserver.MemoServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the replacement server on this machine, a fresh database, and waits for the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static MemoServer server;

    static {
        server = MemoServer.start(0);
        System.setProperty("bn.server", server.base());
    }

    @Before
    public void freshData() {
        if (db_creater.db != null) db_creater.db.close();
        db_creater.db = null;
        new File("/data/data/com.yd.bn/databases/data.db").delete();
        Gloab_setting_vars.userTocken = "";
        Gloab_setting_vars.userId = "";
        Gloab_setting_vars.userName = "";
    }

    /** Runs the main looper and waits (up to 15 s) until the condition holds. */
    protected static void waitFor(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(cond.call())) return;
                Thread.sleep(20);
            } catch (Exception e) {
                // not yet
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper for the given time, for work that shows nothing to wait on. */
    protected static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** Registers an account on the server and saves it as a logged-in user, as the login screen does. */
    protected static void loggedIn(String phone) throws Exception {
        JSONObject j = new JSONObject();
        j.put("account", phone);
        j.put("password", "secret1");
        j.put("username", "user" + phone);
        com.alibaba.fastjson.JSONObject r = com.alibaba.fastjson.JSON.parseObject(new db_post_helper().post_data_return_mode(j, "login/register"));
        com.alibaba.fastjson.JSONObject res = r.getJSONObject("result");
        Gloab_setting_vars.saveSet(setting_names.username_final, "user" + phone);
        Gloab_setting_vars.saveSet(setting_names.userToken, r.getString("tokenid"));
        Gloab_setting_vars.saveSet(setting_names.userId, res.getString("id"));
        Gloab_setting_vars.saveSet(setting_names.phone_num, phone);
    }

    protected static ActivityController<MainAct_center2> mainController;

    /** Starts the launcher as the program starts it and waits for its database. */
    protected static MainAct_center2 startMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.yd.bn");
        mainController = Robolectric.buildActivity(MainAct_center2.class, launch).setup();
        waitFor(() -> db_creater.db != null && db_creater.queryCount_safe(db_creater.db, "select * from mode").length() > 0);
        settle(200);
        return mainController.get();
    }

    protected static void assertFinished(Activity a) {
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
    }
}

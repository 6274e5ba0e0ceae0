/*
 * Drives a first start: the account exists on the server, but its local username and token are
 * cleared, so the main activity opens the login screen for a result with request code 10. The test
 * fills in phone and password, submits, and hands the login screen's result back to main. It then
 * checks that the pager's four pages line up with the four bottom-bar titles, that the person item
 * selects page 3, and that main finishes only on the second back press. Finally it destroys main
 * and waits until no thread is still running code from MainAct_center2's inner classes.
 */
package com.yd.bn;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.yd.bn.activity_login.Activity_loogin_my;
import com.yd.bn.my_center.MainAct_center2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, the login gate, the four pages with the bottom bar, back twice exits. */
public class StartTest extends AppTest {

    @Test
    public void freshStartOpensLoginThenFourPagesAndBackTwiceExits() throws Exception {
        loggedInAccountOnServerOnly("13900000001");
        MainAct_center2 main = startMain();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Activity_loogin_my.class.getName(), login.intent.getComponent().getClassName());
        // 10 is the request code main uses for login; the same value is checked after logout in
        // UserPageTest.
        assertEquals(10, login.requestCode);

        Activity_loogin_my screen = Robolectric.buildActivity(Activity_loogin_my.class, login.intent).setup().get();
        ((EditText) screen.findViewById(R.id.shoujihao)).setText("13900000001");
        ((EditText) screen.findViewById(R.id.mima)).setText("secret1");
        ((Button) screen.findViewById(R.id.submit)).performClick();
        assertFinished(screen);
        Intent result = shadowOf(screen).getResultIntent();
        // The returned intent must carry a "token" extra; without one main would have nothing to
        // keep.
        assertTrue(result.hasExtra("token"));
        // This delivers the login screen's own result code and intent to main, as the system would
        // on return. Main must stay open afterwards.
        shadowOf(main).receiveResult(login.intent, shadowOf(screen).getResultCode(), result);
        assertFalse(main.isFinishing());

        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        BottomNavigationView bar = main.findViewById(R.id.nav_view);
        String[] titles = {"提醒", "笔记", "收藏", "我的"};
        for (int i = 0; i < 4; i++) assertEquals(titles[i], bar.getMenu().getItem(i).getTitle().toString());
        bar.setSelectedItemId(R.id.nav_person);
        settle(100);
        // nav_person is the fourth bar item, so it maps to pager index 3.
        assertEquals(3, pager.getCurrentItem());

        // The first back press must not finish main; only the second one within the same run does.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        mainController.destroy(); // the 5-second reload timer ends with the activity
        // Scans the stack of every live thread for a frame whose class name starts with
        // "MainAct_center2$", which covers its inner and anonymous classes. The wait ends only
        // when no such frame remains after destroy.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> java.util.Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(MainAct_center2.class.getName() + "$"))));
    }

    /** Registers the account on the server, then forgets it locally, as on a new install. */
    private static void loggedInAccountOnServerOnly(String phone) throws Exception {
        // Registers and logs in through loggedIn, then overwrites the saved username and token
        // with empty strings, so the server keeps the account while this install looks logged out.
        loggedIn(phone);
        com.yd.bn.settings_my.Gloab_setting_vars.saveSet(com.yd.bn.settings_my.Gloab_setting_vars.setting_names.username_final, "");
        com.yd.bn.settings_my.Gloab_setting_vars.saveSet(com.yd.bn.settings_my.Gloab_setting_vars.setting_names.userToken, "");
    }
}

/*
 * Walks the login, register and password-reset screens as a user would, against the server the
 * base class starts; each SMS code is read through SMSSDK.lastCode once the "sent" toast has
 * appeared. The launcher opens login with request 10, and login opens each child screen with
 * request 20. Robolectric delivers no activity results on its own, so returnTo and returnToMain
 * pass each finished screen's result back to its caller by hand. Every controller built is tracked
 * so that the teardown can destroy the screens still open.
 */
package com.yd.bn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.yd.bn.activity_login.Activity_loogin_my;
import com.yd.bn.activity_login.Activity_loogin_wangjimima;
import com.yd.bn.activity_login.Activity_zhuoce;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.settings_my.Gloab_setting_vars.setting_names;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login, register and reset password, from the login screen the launcher opens. */
public class LoginTest extends AppTest {
    /**
     * Screens built in this test, destroyed in order by closeScreens. A screen destroyed by hand
     * is removed from the list first, so it is not destroyed twice.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private MainAct_center2 main;
    /**
     * The launcher's login request, kept so that returnToMain can answer it with the login
     * screen's result.
     */
    private IntentForResult loginRequest;

    @After
    public void closeScreens() {
        // Destroyed screens unregister their SMS handlers, as when the user leaves them.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    @Test
    public void loginWithPhoneAndPassword() throws Exception {
        // The account exists only on the server. The local data is fresh and holds no user, so the
        // launcher asks for a login.
        account("13900000171", "pass171", "小明");
        Activity_loogin_my login = openLogin();
        type(login, R.id.shoujihao, "13900000171");
        type(login, R.id.mima, "pass171");
        EditText mima = login.findViewById(R.id.mima);
        // Each tap on the toggle switches the field between plain and masked text; two taps bring
        // back the mask.
        login.findViewById(R.id.xianshi_mima).performClick();
        assertTrue(mima.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.xianshi_mima).performClick();
        assertTrue(mima.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The submit sends the phone and password to the server. On success, login closes with the
        // token checked by returnToMain.
        login.findViewById(R.id.submit).performClick();
        returnToMain(login);
        assertLoggedIn("13900000171", "小明");
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        Activity_loogin_my login = openLogin();
        Activity_zhuoce reg = open(login, R.id.zhuce, Activity_zhuoce.class);
        type(reg, R.id.yonghuming, "小红");
        type(reg, R.id.mima, "pass181");
        type(reg, R.id.shoujihao, "13900000181");
        Button huoqu = reg.findViewById(R.id.huoqu);
        // askCode returns after the "sent" toast, when the button is already disabled. Its text
        // reaching 59s shows that the countdown has started.
        String code = askCode(reg, "13900000181");
        assertFalse(huoqu.isEnabled());
        waitFor(() -> huoqu.getText().toString().equals("59s"));

        type(reg, R.id.yanzheng, code);
        reg.findViewById(R.id.submit).performClick();
        // Registration finishes with a token that goes back to login, which then finishes in turn.
        returnTo(login, reg);
        returnToMain(login);
        assertLoggedIn("13900000181", "小红");
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        account("13900000191", "old191", "小刚");
        Activity_loogin_my login = openLogin();
        Activity_loogin_wangjimima reset = open(login, R.id.zhaohui, Activity_loogin_wangjimima.class);
        type(reset, R.id.shoujihao, "13900000191");
        // The code comes from the same phone number that the reset screen sent it to.
        type(reset, R.id.yanzheng, askCode(reset, "13900000191"));
        type(reset, R.id.xinmima, "new191");
        reset.findViewById(R.id.submit).performClick();
        returnTo(login, reset);
        returnToMain(login);
        assertLoggedIn("13900000191", "小刚");
        // The server now accepts only the new password; the old one no longer logs in.
        assertTrue(serverLogin("13900000191", "new191").startsWith("登陆成功"));
        assertFalse(serverLogin("13900000191", "old191").startsWith("登陆成功"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStaysOpen() throws Exception {
        account("13900000172", "pass172", "小明");
        Activity_loogin_my login = openLogin();
        type(login, R.id.shoujihao, "13900000172");
        type(login, R.id.mima, "wrong");
        login.findViewById(R.id.submit).performClick();
        // The server's own message is shown, the screen stays open, and no token is saved.
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertEquals("", Gloab_setting_vars.loadSet(setting_names.userToken, ""));
    }

    @Test
    public void registerRefusesWrongCodeAndTakenPhone() throws Exception {
        account("13900000182", "pass182", "先来");
        Activity_loogin_my login = openLogin();
        Activity_zhuoce reg = open(login, R.id.zhuce, Activity_zhuoce.class);
        type(reg, R.id.yonghuming, "后到");
        type(reg, R.id.mima, "pass");
        type(reg, R.id.shoujihao, "13900000182");
        String code = askCode(reg, "13900000182");
        // Typing 1111 when the real code is 0000, and 0000 otherwise, always gives a wrong code.
        type(reg, R.id.yanzheng, code.equals("0000") ? "1111" : "0000");
        reg.findViewById(R.id.submit).performClick();
        waitForToast("验证核对时发生错误");

        type(reg, R.id.yanzheng, code);
        reg.findViewById(R.id.submit).performClick();
        // The right code passes the check, and the server then refuses the phone registered above.
        // The first account still logs in with its own password.
        waitForToast("账号已存在");
        assertFalse(reg.isFinishing());
        assertEquals("", Gloab_setting_vars.loadSet(setting_names.userToken, ""));
        assertTrue(serverLogin("13900000182", "pass182").startsWith("登陆成功"));
    }

    /** A reset screen the user has left no longer answers later code checks. */
    @Test
    public void leftResetScreenDoesNotResetAgain() throws Exception {
        Activity_loogin_my login = openLogin();
        ActivityController<Activity_loogin_wangjimima> resetC = openController(login, R.id.zhaohui, Activity_loogin_wangjimima.class);
        Activity_loogin_wangjimima reset = resetC.get();
        type(reset, R.id.shoujihao, "13900000193");
        type(reset, R.id.yanzheng, askCode(reset, "13900000193"));
        type(reset, R.id.xinmima, "new193");
        reset.findViewById(R.id.submit).performClick();
        // The phone has no account, so the reset fails and the screen stays open until 返回 is
        // tapped.
        waitForToast("账号不存在");
        reset.findViewById(R.id.fanhui).performClick();
        opened.remove(resetC);
        resetC.pause().stop().destroy();
        // Clears the toast history, so that the check at the end only sees toasts shown after this
        // point.
        ShadowToast.reset();

        Activity_zhuoce reg = open(login, R.id.zhuce, Activity_zhuoce.class);
        type(reg, R.id.yonghuming, "小丽");
        type(reg, R.id.mima, "pass193");
        type(reg, R.id.shoujihao, "13900000194");
        // The registration's code check is the later check that the left reset screen must not
        // answer.
        type(reg, R.id.yanzheng, askCode(reg, "13900000194"));
        reg.findViewById(R.id.submit).performClick();
        returnTo(login, reg);
        returnToMain(login);
        // Gives any late handler of the destroyed reset screen time to show its toast.
        settle(300);
        assertFalse(ShadowToast.showedToast("账号不存在"));
    }

    // ---- helpers

    /** An account that exists on the server only, as on a new install. */
    private static void account(String phone, String password, String name) throws Exception {
        // Only the register call is made and nothing is saved locally, so the app still starts
        // logged out.
        JSONObject j = new JSONObject();
        j.put("account", phone);
        j.put("password", password);
        j.put("username", name);
        new db_post_helper().post_data_return_mode(j, "login/register");
    }

    private static String serverLogin(String phone, String password) throws Exception {
        JSONObject j = new JSONObject();
        j.put("account", phone);
        j.put("password", password);
        // Returns only the msg field; callers compare its start with 登陆成功.
        String res = new db_post_helper().post_data_return_mode(j, "login/login");
        return com.alibaba.fastjson.JSON.parseObject(res).getString("msg");
    }

    /** Starts the launcher and opens the login screen it asks for (request 10). */
    private Activity_loogin_my openLogin() {
        main = startMain();
        // With no saved user, startMain leads the launcher to start login for a result.
        loginRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, loginRequest.requestCode);
        assertEquals(Activity_loogin_my.class.getName(), loginRequest.intent.getComponent().getClassName());
        return track(Robolectric.buildActivity(Activity_loogin_my.class, loginRequest.intent)).setup().get();
    }

    private <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        return openController(from, button, screen).get();
    }

    private <T extends Activity> ActivityController<T> openController(Activity from, int button, Class<T> screen) {
        // Login uses request code 20 for both the register and the reset screen.
        from.findViewById(button).performClick();
        IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(20, next.requestCode);
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return track(Robolectric.buildActivity(screen, next.intent)).setup();
    }

    private <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
        opened.add(c);
        return c;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps 获取验证码 and returns the code the SMS stand-in sent to the phone. */
    private static String askCode(Activity a, String phone) {
        // The tap asks for a code for the phone typed earlier. Callers type the phone first.
        a.findViewById(R.id.huoqu).performClick();
        waitForToast("验证码已经发送到您的手机");
        // Read only after the toast, once a code has been sent for this phone.
        return SMSSDK.lastCode(phone);
    }

    private static void waitForToast(String text) {
        // showedToast looks at every toast since the last reset, not only the latest one.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The child screen closes with the token; its caller gets the result as it was when it closed. */
    private static void returnTo(Activity caller, Activity child) {
        assertFinished(child);
        Intent result = shadowOf(child).getResultIntent();
        assertNotNull(result);
        assertFalse(result.getStringExtra("token").isEmpty());
        // The child's own intent is passed as the request, with its result code and data, to the
        // caller's result handler.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
    }

    private void returnToMain(Activity_loogin_my login) {
        assertFinished(login);
        Intent result = shadowOf(login).getResultIntent();
        assertNotNull("login closed without its result", result);
        // The default "-" makes a missing saved token fail against any real token extra.
        assertEquals(Gloab_setting_vars.loadSet(setting_names.userToken, "-"), result.getStringExtra("token"));
        shadowOf(main).receiveResult(loginRequest.intent, shadowOf(login).getResultCode(), result);
    }

    /** Saved user, the sync prompt, and the name on the user page. */
    private void assertLoggedIn(String phone, String name) throws Exception {
        assertFalse(main.isFinishing());
        // The saved name, phone and user id must match the account. The saved token must still be
        // accepted by the server for a category list.
        assertEquals(name, Gloab_setting_vars.loadSet(setting_names.username_final, ""));
        assertEquals(phone, Gloab_setting_vars.loadSet(setting_names.phone_num, ""));
        assertFalse(Gloab_setting_vars.loadSet(setting_names.userId, "").isEmpty());
        String token = Gloab_setting_vars.loadSet(setting_names.userToken, "");
        JSONObject j = new JSONObject();
        j.put("tokenid", token);
        j.put("uid", Gloab_setting_vars.loadSet(setting_names.userId, ""));
        String cats = new db_post_helper().post_data_return_mode(j, "category/category_list");
        assertTrue(cats, cats.contains("查询成功"));

        // After login the launcher offers to sync all notes. The negative button declines, so the
        // page check below runs without a sync.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("同步所有笔记。", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Page 3 of the pager is the user page, which must show 用户: followed by the name.
        waitFor(() -> texts(main.findViewById(R.id.view_pager)).contains("用户:" + name));
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Collects the text of every TextView at or below v, depth first.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}

/*
 * Registers an account directly on the local test server, then logs in through the view model
 * twice: once with the right password, expecting the registered username as the display name, and
 * once with a wrong one, expecting the login_failed string.
 */
package com.yd.bn.activity_es.ui.login;

import com.yd.bn.AppTest;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_post_helper;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

/** The activity_es path: LoginViewModel → LoginRepository → LoginDataSource against the server. */
public class LoginViewModelTest extends AppTest {

    @Test
    public void viewModelLogsInThroughTheServer() throws Exception {
        // The account must exist on the server before the view model can log in with it.
        JSONObject j = new JSONObject();
        j.put("account", "13900000177");
        j.put("password", "pass177");
        j.put("username", "小张");
        new db_post_helper().post_data_return_mode(j, "login/register");

        LoginViewModel vm = new LoginViewModelFactory().create(LoginViewModel.class);
        vm.login("13900000177", "pass177");
        // The result is read as soon as login returns, so login is expected to have set it by
        // then.
        LoginResult ok = vm.getLoginResult().getValue();
        assertNull(ok.getError());
        assertEquals("小张", ok.getSuccess().getDisplayName());

        vm.login("13900000177", "wrong");
        LoginResult refused = vm.getLoginResult().getValue();
        assertNull(refused.getSuccess());
        assertEquals(Integer.valueOf(R.string.login_failed), refused.getError());
    }
}

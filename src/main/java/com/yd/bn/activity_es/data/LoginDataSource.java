package com.yd.bn.activity_es.data;

import com.alibaba.fastjson.JSON;
import com.yd.bn.activity_es.data.model.LoggedInUser;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;

import org.json.JSONObject;

/**
 * Logs in with account and password through the server's login/login. Runs the request on the
 * calling thread.
 */
public class LoginDataSource {

    public Result<LoggedInUser> login(String username, String password) {
        try {
            JSONObject joObject = new JSONObject();
            joObject.put("account", username);
            joObject.put("password", password);
            joObject.put("device", Gloab_setting_vars.appId);

            String json_s = new db_post_helper().post_data_return_mode(joObject, "login/login");
            MainAct_center2.logout("登录接口返回=" + json_s);
            com.alibaba.fastjson.JSONObject jo = JSON.parseObject(json_s);
            String msg = jo.getString("msg");
            if (msg != null && msg.startsWith("登陆成功")) {
                com.alibaba.fastjson.JSONObject jo2 = jo.getJSONObject("result");
                LoggedInUser user = new LoggedInUser(jo2.getString("id"), jo2.getString("tokenid"), jo2.getString("username"));
                return new Result.Success<>(user);
            }
            return new Result.Error(new Exception(msg));
        } catch (Exception e) {
            MainAct_center2.logout_ex("登录出错", e);
            return new Result.Error(new Exception("Error logging in", e));
        }
    }
}

/*
 * Login screen that prefills the phone from saved settings and the password from the shared
 * userPass, then posts account, password and device to "login/login". On a success message it
 * fills the global user fields, persists name, token and id, returns the token in the result
 * intent and finishes. Registration and password-recovery screens are started with request code
 * 20. When either returns a "token" extra, this screen logs in again using the saved phone number
 * and password.
 */
package com.yd.bn.activity_login;

import static com.yd.bn.my_center.MainAct_center2.logout;
import static com.yd.bn.my_center.MainAct_center2.logout_ex;
import static com.yd.bn.settings_my.Gloab_setting_vars.appId;
import static com.yd.bn.settings_my.Gloab_setting_vars.loadSet;
import static com.yd.bn.settings_my.Gloab_setting_vars.saveSet;
import static com.yd.bn.settings_my.Gloab_setting_vars.setting_names;
import static com.yd.bn.settings_my.Gloab_setting_vars.userId;
import static com.yd.bn.settings_my.Gloab_setting_vars.userName;
import static com.yd.bn.settings_my.Gloab_setting_vars.userPass;
import static com.yd.bn.settings_my.Gloab_setting_vars.userPhone;
import static com.yd.bn.settings_my.Gloab_setting_vars.userTocken;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.alibaba.fastjson.JSON;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_post_helper;

import org.json.JSONObject;

public class Activity_loogin_my extends AppCompatActivity {
    private EditText shoujihao;
    private EditText mima;
    private Button submit;
    private EditText yonghuming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loogin_my);


        shoujihao=findViewById(R.id.shoujihao);
        mima=findViewById(R.id.mima);
        // userPass is the shared value that a successful Login_tt sets, so it is whatever password
        // last succeeded.
        mima.setText(userPass); // 第一次加载进来就给上 上次登录的密码

        submit=findViewById(R.id.submit);

        {
            //先获取上次登录信息吧
            shoujihao.setText(loadSet(this, setting_names.phone_num,""));
        }

        findViewById(R.id.submit ).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // String.valueOf turns the field's Editable into plain text before it is sent.
                String shouji_s=String.valueOf(shoujihao.getText());
                String mimma_s=String.valueOf(mima.getText());

                Login_tt(shouji_s,mimma_s);

            }
        });
        findViewById(R.id.xianshi_mima).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AppCompatCheckBox checkBox=(AppCompatCheckBox) v;
                // A checkbox has already toggled its state when the click listener runs, so being
                // unchecked here means the user just hid the password.
                if (!checkBox.isChecked()){
                    EditText mima= findViewById(R.id.mima);
                    // 勾选的时候显示密码,否则不显
                    logout("密码不可见");
                    mima.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    EditText mima= findViewById(R.id.mima);
                    logout("密码 可见");
                    mima.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

            }
        });

        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                logout("fanhui被点击");
                //加一个返回
               finish();
            }
        });

        findViewById(R.id.zhuce).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                logout("zhuce被点击");
                Intent intent = new Intent(Activity_loogin_my.this, Activity_zhuoce.class);
                // Both child screens use request code 20 and are handled identically in
                // onActivityResult.
                startActivityForResult(intent,20);
            }
        });

        findViewById(R.id.zhaohui).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                logout("zhaohui被点击");
                Intent intent = new Intent(Activity_loogin_my.this, Activity_loogin_wangjimima.class);
                startActivityForResult(intent,20);
            }
        });

    }



    /**
     * Sends the login request. Errors while building the JSON are only logged, and the request is
     * still posted with whatever fields were added.
     */
    private void Login_tt(String shouji_s,String mimma_s) {
        //登录

        JSONObject joObject=new JSONObject();
        try{
            joObject.put("account",shouji_s);
            joObject.put("password",mimma_s);
            joObject.put("tokenid","");
            joObject.put("device", appId);
        }catch (Exception ex){
            logout_ex("做消息出错",ex,this);
        }

        db_post_helper poh=new db_post_helper();
        // The Runnable is the completion callback and reads the reply from poh.postResult. The
        // phone number is saved right after the post is issued, whatever the outcome, which is
        // what onCreate prefills next time.
        poh.post_data(joObject,
                "login/login",
                this,new Runnable() {
                    @Override
                    public void run(){
                        String json_s = poh.postResult;

                        com.alibaba.fastjson.JSONObject jo = JSON.parseObject(json_s);
                        String msg = jo.getString("msg");
                        logout("登录接口返回=" + msg);

                        // Success is decided only by the message starting with the server's
                        // success text. Only then is the "result" object read.
                        if (msg.startsWith("登陆成功")){
                            com.alibaba.fastjson.JSONObject jo2 = jo.getJSONObject("result");
                            String tokenid = jo2.getString("tokenid");
                            String username = jo2.getString("username");
                            String id = jo2.getString("id");
                            // These shared static fields make the logged-in user visible to other
                            // screens without reading settings.
                            userName = username;  // 只有名字
                            userPass = mimma_s;
                            userId=id;
                            userPhone = shouji_s;
                            userTocken = tokenid;

                            //保存一下啊
                            saveSet(Activity_loogin_my.this, setting_names.username_final,userName);
                            // Only name, token and id are persisted here. The phone number is
                            // saved after the post, and the password is not saved by this method.
                            saveSet(Activity_loogin_my.this, setting_names.userToken,userTocken);
                            saveSet(Activity_loogin_my.this, setting_names.userId,userId);

                            Intent intent=new Intent();
                            intent.putExtra("token",tokenid);
                            // Callers detect success from the "token" extra, as onActivityResult
                            // here does, rather than from the result code.
                            setResult(0,intent);
                            finish();
                        }else{
                            Toast.makeText(Activity_loogin_my.this,msg,Toast.LENGTH_LONG).show();
                        }
                    }
                });

        //以手机号作保存
        saveSet(Activity_loogin_my.this, setting_names.phone_num,String.valueOf(shoujihao.getText()));
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            logout("接到ac返回requestCode=" + requestCode + "resultCode"+ resultCode+ "data"+JSON.toJSONString(data));
            // A child screen closed without a result gives null data, and one that returns no
            // token is ignored. In both cases nothing happens.
            if (requestCode == 20) {
                if (data==null) return;
                if (!data.hasExtra("token")) return;

                // 从本机存储读取
                String phone_num_s=loadSet(Activity_loogin_my.this, setting_names.phone_num,"");
                // The password recovery screen stores the new password under this key before
                // returning its token, so the automatic login uses the new password.
                String mima_s=loadSet(Activity_loogin_my.this, setting_names.userPass,"");

                Login_tt(phone_num_s,mima_s);
            }
        }catch (Exception ex){
            // Exceptions are logged with this activity as context and not rethrown.
            logout_ex("返回loog出错",ex,this);
        }
    }
}

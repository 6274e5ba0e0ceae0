/*
 * Registers a new account in two stages: the phone number is first confirmed with an SMS code
 * through SMSSDK, then the username, password and number are posted to the "login/register"
 * endpoint. Watchers strip disallowed characters from the username and phone fields as they are
 * typed. The get-code button starts a background countdown that shares timerStop and timerT with a
 * UI-thread updater. SMSSDK results reach eventHandler and are passed to the main looper; a
 * successful code check calls VerTifyed, whose response callback stores the credentials and token
 * and finishes with the token as the result.
 */
package com.yd.bn.activity_login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.StrUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Activity_zhuoce extends AppCompatActivity {
    private EditText yonghuming,mima,shoujihao,yanzheng;
    private Button submit,huoqu;
    /**
     * True while no countdown is running; cleared when a code is requested and set again by the UI
     * runnable once the count reaches zero, which ends the worker loop.
     */
    private boolean timerStop=true;
    /**
     * Seconds left before another code can be requested; reset to 60 on each request and
     * decremented once per second by the countdown thread.
     */
    private int timerT=60;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loogin_zhuoce);
        yonghuming = findViewById(R.id.yonghuming);
        mima = findViewById(R.id.mima);
        shoujihao = findViewById(R.id.shoujihao);
        yanzheng = findViewById(R.id.yanzheng);
        submit = findViewById(R.id.submit);
        // Prefills the username with the last saved value, or empty; VerTifyed saves the filtered
        // name under this same key.
        yonghuming.setText(Gloab_setting_vars.loadSet(this, Gloab_setting_vars.setting_names.username,""));

        yonghuming.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the whole field and removes every character outside ASCII letters, digits
                // and the range U+4E00 to U+9FA5, so "ab_1 中" becomes "ab1中". setText fires this
                // watcher again, but that pass finds nothing to remove, so the rewrite happens
                // only once. The cursor is moved to the end because setText resets it.
                String editable = yonghuming.getText().toString();
                // 只允许字母和数字和汉字
                String regEx = "[^a-zA-Z0-9\\u4E00-\\u9FA5]";
                String str = "";

                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(editable);
                str = m.replaceAll("").trim();
                if (!editable.equals(str)) {
                    yonghuming.setText(str);
                    //设置新的光标所在位置
                    yonghuming.setSelection(str.length());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        shoujihao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same filtering as the username field but digits only, so "138-0000" becomes
                // "1380000".
                String editable = shoujihao.getText().toString();
                // 只允许数字
                String regEx = "[^0-9]";
                String str = "";

                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(editable);
                str = m.replaceAll("").trim();
                if (!editable.equals(str)) {
                    shoujihao.setText(str);
                    //设置新的光标所在位置
                    shoujihao.setSelection(str.length());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainAct_center2.logout("fanhui被点击");
                finish();
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainAct_center2.logout("submit被点击");
                // Saves the number, then sends the number and typed code for checking; the outcome
                // arrives later in eventHandler as EVENT_SUBMIT_VERIFICATION_CODE.
                String phone=String.valueOf(shoujihao.getText());
                String code=String.valueOf(yanzheng.getText());
                Gloab_setting_vars.saveSet(Activity_zhuoce.this, Gloab_setting_vars.setting_names.phone_num,phone);
                SMSSDK.submitVerificationCode(Gloab_setting_vars.country_code, phone, code);
            }
        });

        huoqu = findViewById(R.id.huoqu);
        findViewById(R.id.huoqu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s=String.valueOf(shoujihao.getText());
                // The send outcome arrives later in eventHandler as EVENT_GET_VERIFICATION_CODE,
                // which only shows a toast.
                SMSSDK.getVerificationCode(Gloab_setting_vars.country_code,s);
                Gloab_setting_vars.saveSet(Activity_zhuoce.this, Gloab_setting_vars.setting_names.phone_num,s);
                MainAct_center2.logout("获取验证码被点击"+s);

                // The button stays disabled until the countdown ends. Starting from 60, the label
                // reads "59s" after one second, and after 60 seconds timerT reaches 0, so the
                // button is re-enabled and its text restored.
                huoqu.setEnabled(false);
                timerStop=false;
                timerT=60;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass sleeps a second, decrements timerT on the worker thread and
                        // posts a UI update; the loop exits once that update has set timerStop.
                        while(!timerStop){
                            try {
                                Thread.sleep(1000);
                                timerT--;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(timerT>0){
                                            huoqu.setText(timerT+"s");
                                        }else{
                                            huoqu.setEnabled(true);
                                            huoqu.setText("获取验证码");
                                            timerStop=true;
                                        }

                                    }
                                });
                            } catch (Exception e) {
                                MainAct_center2.logout_ex("timer出错",e);
                            }

                        }
                    }
                }).start();
            }
        });




        SMSSDK.registerEventHandler(eventHandler);
    }


    /**
     * SMSSDK calls afterEvent; event, result and data are packed into a Message and sent to a
     * Handler on the main looper, so the toasts and VerTifyed run on the UI thread.
     */
    EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // event顾名思义：回调的行为，如请求短信行为回调、提交验证码行为回调
            // result则代表请求返回，比如data代表一些提示信息

            Message m=new Message();
            m.arg1=event;
            m.arg2=result;
            m.obj=data;

            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    int event = msg.arg1;
                    int result = msg.arg2;
                    final Object data = msg.obj;
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            Toast.makeText(Activity_zhuoce.this,"验证码已经发送到您的手机",Toast.LENGTH_LONG).show();
                        } else {
                            ((Throwable) data).printStackTrace();
                            Toast.makeText(Activity_zhuoce.this,"发送验证码时发生错误",Toast.LENGTH_LONG).show();
                        }
                    } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            // 验证码验证成功
                            VerTifyed();
                        } else {
                            ((Throwable) data).printStackTrace();
                            Toast.makeText(Activity_zhuoce.this,"验证核对时发生错误",Toast.LENGTH_LONG).show();
                        }
                    }
                    // Returning false lets the Handler's own handleMessage run as well after this
                    // callback.
                    return false;
                }
            }).sendMessage(m);

        }
    };
    private void VerTifyed() {
        // This filtered name is used both in the request and in the values saved on success.
        final String finalYonghuming_s=StrUtil.input_filter(String.valueOf(yonghuming.getText()),255);
        JSONObject data=new JSONObject();
        final String shoujihao_s=String.valueOf(shoujihao.getText());
        final String mima_s=String.valueOf(mima.getText());
        // put can throw JSONException; it is logged, and the post still goes ahead with whatever
        // fields were added.
        try {
            data.put("account",shoujihao_s);
            data.put("password",mima_s);
            data.put("username",finalYonghuming_s);
            Gloab_setting_vars.saveSet(Activity_zhuoce.this, Gloab_setting_vars.setting_names.username,finalYonghuming_s);
        } catch (Exception e) {
            MainAct_center2.logout_ex("做消息出错",e,Activity_zhuoce.this);
        }
        final db_post_helper poh = new db_post_helper();
        // Runs after post_data finishes and reads the server reply from poh.postResult. The reply
        // is parsed with fastjson, and success is decided only by msg starting with "注册成功".
        Runnable setData=new Runnable() {
            @Override
            public void run() {
                String res=poh.postResult;
                MainAct_center2.logout("注册接口返回="+res);
                com.alibaba.fastjson.JSONObject jo= JSON.parseObject(res);
                String msg=jo.getString("msg");
                if(msg.startsWith("注册成功")){
                    // On success the name, password, phone and token go into the global fields and
                    // are saved, so later screens can use them without asking again.
                    String token=jo.getString("tokenid");
                    String userName=finalYonghuming_s;
                    Gloab_setting_vars.userName=finalYonghuming_s;
                    Gloab_setting_vars.userPass=mima_s;
                    Gloab_setting_vars.userPhone=shoujihao_s;

                    Gloab_setting_vars.userTocken=token;
                    Gloab_setting_vars.saveSet(Activity_zhuoce.this, Gloab_setting_vars.setting_names.username_final,userName);
                    Gloab_setting_vars.saveSet(Activity_zhuoce.this, Gloab_setting_vars.setting_names.userToken,token);

                    Gloab_setting_vars.saveSet(Gloab_setting_vars.setting_names.phone_num, shoujihao_s);
                    Gloab_setting_vars.saveSet(Activity_zhuoce.this, Gloab_setting_vars.setting_names.userPass, mima_s);

                    Intent it=new Intent();
                    it.putExtra("token",token);
                    // The caller receives result code 0 with the token in the "token" extra.
                    setResult(0,it);
                    finish();
                }else{
                    // On any other msg the server's text is shown and the screen stays open, so
                    // the user can correct the input and submit again.
                    Toast.makeText(Activity_zhuoce.this,msg,Toast.LENGTH_LONG).show();
                }
            }
        };
        // Sends the JSON to the "login/register" path with this activity and the setData callback.
        poh.post_data(data,"login/register",this,setData);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SMSSDK from delivering events to a handler that refers to this
        // destroyed activity.
        SMSSDK.unregisterEventHandler(eventHandler);
    }
}

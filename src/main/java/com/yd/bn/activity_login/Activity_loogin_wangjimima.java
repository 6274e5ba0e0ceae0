/*
 * Password recovery screen that asks SMSSDK to send a verification code to the entered phone,
 * disables the request button for a 60-second countdown and submits the typed code for checking.
 * SDK callbacks are routed through eventHandler onto the main thread. A verified code triggers
 * ResetPass, which posts the phone and new password to "login/retrieve_password". On a success
 * message it saves the new password and token, returns the token and finishes. The handler is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.yd.bn.activity_login;

import static com.yd.bn.my_center.MainAct_center2.logout;
import static com.yd.bn.my_center.MainAct_center2.logout_ex;
import static com.yd.bn.settings_my.Gloab_setting_vars.country_code;
import static com.yd.bn.settings_my.Gloab_setting_vars.loadSet;
import static com.yd.bn.settings_my.Gloab_setting_vars.saveSet;
import static com.yd.bn.settings_my.Gloab_setting_vars.setting_names;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import org.json.JSONObject;

public class Activity_loogin_wangjimima extends AppCompatActivity {
    private EditText shoujihao;
    private EditText mima;
    private Button submit;
    private EditText yanzhengma;
    private Button huoqu;

    /**
     * False while a countdown thread is running. Setting it true ends that thread's loop at its
     * next check.
     */
    private boolean timerStop=true;
    /**
     * Seconds left in the countdown, written by the countdown thread and read on the UI thread.
     */
    private int  timerT=60;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any running countdown and detaches the SDK callback so events no longer reach this
        // finished activity.
        timerStop=true;
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loogin_wangjimima);



        shoujihao=findViewById(R.id.shoujihao);
        mima=findViewById(R.id.xinmima);
        submit=findViewById(R.id.submit);
        yanzhengma=findViewById(R.id.yanzheng);


        {
            //先获取上次登录信息吧
            String phone_num_lastlogin_s=loadSet(setting_names.phone_num,"");
            logout("加载默认手机号=" + phone_num_lastlogin_s);
            shoujihao.setText(phone_num_lastlogin_s);
        }

        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout("fanhui被点击");
                //加一个返回
                finish();
            }
        });



        //获取验证码
        huoqu=findViewById(R.id.huoqu);

        findViewById(R.id.huoqu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //先获取手机号码
                String shouji_s=String.valueOf(shoujihao.getText());

                // The outcome arrives asynchronously in eventHandler as
                // EVENT_GET_VERIFICATION_CODE.
                SMSSDK.getVerificationCode(country_code,shouji_s);

                // Saving the phone here lets the login screen prefill it and reuse it for its
                // automatic login after recovery.
                saveSet(setting_names.phone_num,shouji_s);

                logout("获取验证码被点击"+shouji_s);

                //页面可见性
                huoqu.setEnabled(false);

                //计时器
                timerStop=false;
                // The countdown restarts at 60 on each request, and the disabled button prevents a
                // second thread from starting meanwhile.
                timerT=60;
                // Each pass sleeps one second, decrements timerT and posts a UI update. For
                // example, after the first second the button reads "59s". When timerT reaches 0
                // the UI branch re-enables the button, restores its label and sets timerStop,
                // ending the loop.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (!timerStop){
                            try{
                                Thread.sleep(1000);
                                timerT--;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (timerT>0){
                                            huoqu.setText(""+timerT+"s");
                                        }else{
                                            huoqu.setEnabled(true);
                                            huoqu.setText("获取验证码");
                                            timerStop=true;
                                        }
                                    }
                                });
                            }catch (Exception ex){
                                logout_ex("timer出错",ex);
                            }
                        }
                    }
                }).start();

            }
        });

        //提交
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout("submit被点击");
                //先获取手机号码
                String shouji_s=String.valueOf(shoujihao.getText());

                String yanzhengma_s=String.valueOf(yanzhengma.getText());

                // The verdict comes back through eventHandler as EVENT_SUBMIT_VERIFICATION_CODE,
                // and only a complete result leads to ResetPass.
                SMSSDK.submitVerificationCode(country_code,shouji_s,yanzhengma_s);

            }
        });

        //在这个接口监听来自短信的回调

        SMSSDK.registerEventHandler(eventHandler);
    }

    //在这个接口监听来自短信的回调
    EventHandler eventHandler=new EventHandler(){
        @Override
        public void afterEvent(int event, int result, Object data) {
            // Event, result and data are packed into a Message and handled by a Handler on the
            // main looper, so the toasts and ResetPass run on the UI thread.
            Message message=new Message();
            message.arg1=event;
            message.arg2=result;
            message.obj=data;
            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    //进入UI线程，消息交换
                    int event = message.arg1;
                    int result = message.arg2;
                    Object data = message.obj;

                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE ){
                        if (result== SMSSDK.RESULT_COMPLETE){
                            Toast.makeText(Activity_loogin_wangjimima.this,"验证码已经发送到您的手机",Toast.LENGTH_LONG).show();
                        }else{
                            ((Throwable)data).printStackTrace();
                            Toast.makeText(Activity_loogin_wangjimima.this,"发送验证码时发生错误",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE ){
                            if (result== SMSSDK.RESULT_COMPLETE){
                                ResetPass();
                            }else{
                                ((Throwable)data).printStackTrace();
                                Toast.makeText(Activity_loogin_wangjimima.this,"验证核对时发生错误",Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    return false;
                }
            }).sendMessage(message);
        }
    };

    /**
     * Reads the phone and new password from the fields as they are when verification succeeds, not
     * when the code was requested.
     */
    private void ResetPass() {
        logout("验证码被确认，重置用户密码");

        JSONObject joObject=new JSONObject();

        String shouji_s=String.valueOf(shoujihao.getText());
        String mima_s=String.valueOf(mima.getText());
        try{
            joObject.put("account",shouji_s);
            joObject.put("password",mima_s);

        }catch (Exception ex){
            logout_ex("做消息出错",ex,this);
        }

        db_post_helper poh=new db_post_helper();
        poh.post_data(joObject,
                "login/retrieve_password",
                this,new Runnable() {
                    @Override
                    public void run(){
                        String json_s = poh.postResult;

                        com.alibaba.fastjson.JSONObject jo = JSON.parseObject(json_s);
                        String msg = jo.getString("msg");
                        logout("修改密码接口返回=" + msg);

                        // Success is judged by the message containing the server's success text.
                        // Otherwise that message is shown to the user.
                        if (msg.contains("成功")){
                            //修改成功
                            saveSet(setting_names.userPass,mima_s); // 修改后新密码记录
                            com.alibaba.fastjson.JSONObject jo2 = jo.getJSONObject("result");
                            String tokenid = jo2.getString("tokenid");

                            saveSet(setting_names.userToken,tokenid);
                            //已登录
                            Intent intent=new Intent();
                            intent.putExtra("token",tokenid);
                            // The "token" extra is what makes the calling login screen log in
                            // again automatically.
                            setResult(0,intent);
                            finish();
                        }else{
                            Toast.makeText(Activity_loogin_wangjimima.this,msg,Toast.LENGTH_LONG).show();
                        }
                    }
                });



        return;
    }
}

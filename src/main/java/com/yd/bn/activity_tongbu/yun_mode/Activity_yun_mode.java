/*
 * Shows the signed-in user's cloud list of modes and rebuilds it from the server on demand. On
 * creation, ReloadList posts the stored token and user id to the mode_list endpoint. When the
 * reply's msg starts with the success text, it parses each result row, skips repeated ids and
 * hands the raw row strings to a new MyAdapter_yun_mode. The adapter calls ReloadList again after
 * a delete or rename succeeds, so the same list field is cleared and refilled each time. The first
 * menu item fetches the mode through db_erp_saver on a worker thread, stores it locally, then
 * reloads the list and toasts.
 */
package com.yd.bn.activity_tongbu.yun_mode;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.framges.RvDividerItemDecoration;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.ArrayHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Activity_yun_mode extends AppCompatActivity {

    private RecyclerView rv;
    private MyAdapter_yun_mode mMyAdapter;

    /**
     * Each entry is one mode row kept as its raw JSON text; the adapter receives this same object
     * and parses name, id and status from the strings.
     */
    private List<String> list = new ArrayList<>();
    private int pageNow=1;

    // 显示加载的动画对话框
    private ProgressDialog dialog;
    /**
     * Set only by showDialog and cleared only by dismissDialog, so repeated showDialog calls do
     * not stack dialogs.
     */
    private boolean dialogShowing=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_mode);


        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The bar title is emptied because the visible title comes from the toolbar_text view set
        // below.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_yun_mode.this.finish();
            }
        });

        TextView toolbar_text= findViewById(R.id.toolbar_text);
        toolbar_text.setText("云端模式列表");

        dialog = new ProgressDialog(this);


        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);

        rv.addItemDecoration(new RvDividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The first load starts as soon as the list view is ready; ReloadList does not read its
        // argument.
        ReloadList("");
    }


    private void dismissDialog() {
        // 关闭dialog
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
            dialogShowing=false;
        }

    }

    public boolean isMainThread(){
        return Looper.getMainLooper() == Looper.myLooper();
    }
    private void showDialog() {
        // 显示dialog
        if(!isMainThread()){
            return;
        }
        if (dialogShowing){  //如果正在显示就不必再显示了
            return;
        }
        if ((dialog != null) && !dialog.isShowing()){
            dialog.show();
            dialogShowing=true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ac_yun_cat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.menu_1:
                MainAct_center2.logout("点击同步按钮");
                    // The fetch, the local update and the reload all run on this new thread; only
                    // the completion toast is posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String mode = db_erp_saver.getMode(Activity_yun_mode.this);
                                db_erp_saver.Updata_local_mode(mode);
                                MainAct_center2.logout("模式="+mode);
                                ReloadList("");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Activity_yun_mode.this,"同步完成",Toast.LENGTH_LONG).show();
                                    }
                                });

                            } catch (Exception e) {
                                // A failure at any step skips the rest, including the toast, and
                                // is only logged with the activity.
                                MainAct_center2.logout_ex("加载mode列表出错", e,Activity_yun_mode.this);
                            }
                        }
                    }).start();



                break;
            case R.id.menu_2:

                Toast.makeText(Activity_yun_mode.this,"我是第二个",Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_3:
                Toast.makeText(Activity_yun_mode.this,"我是第三个",Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_4:
                Toast.makeText(Activity_yun_mode.this,"我是第四个",Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If building the request throws, the error is logged and the request is still posted with
     * whatever fields were already added.
     */
    public void ReloadList(String s)
    {
        JSONObject object=new JSONObject();
        try {
            object.put("tokenid",  Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
            object.put("uid",  Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
        } catch (Exception e) {
            MainAct_center2.logout_ex("做消息出错", e,Activity_yun_mode.this);
        }

        db_post_helper poh = new db_post_helper();
        poh.post_data(object, "modelist/mode_list", Activity_yun_mode.this, new Runnable() {
            @Override
            public void run() {
                // The reply callback first closes any loading dialog, then parses the response
                // body as a JSON object.
                dismissDialog();
                String res = poh.postResult;
                MainAct_center2.logout("笔记列表接口返回=" + res);
                com.alibaba.fastjson.JSONObject root = JSON.parseObject(res);
                String  msg = root.getString("msg");

                // Only a msg that begins with the success text fills the list; any other msg is
                // shown to the user as a long toast and the list is left unchanged.
                if (msg.startsWith("查询成功"))
                {
                    JSONArray arr = root.getJSONArray("result");
                    list.clear();
                    for(int i=0;i<arr.size();i++)
                    {
                        String rowString = arr.getString(i);
                        com.alibaba.fastjson.JSONObject rowi = JSON.parseObject(rowString);
                        // A row is appended only when findIndexOf returns -1 for its id among the
                        // rows already collected; because list was cleared above, this filters
                        // repeats within one reply.
                        int index = ArrayHelper.findIndexOf(list, "id", rowi.getString("id"));
                        if (index==-1) {
                            list.add(rowString);
                        }
                    }

                    // A fresh adapter is created on every reload instead of notifying the old one;
                    // it wraps the same list object.
                    mMyAdapter = new MyAdapter_yun_mode(list, Activity_yun_mode.this);
                    rv.setAdapter(mMyAdapter);
                }else{
                    Toast.makeText(Activity_yun_mode.this,msg,Toast.LENGTH_LONG).show();
                }
            }
        });
    }




}

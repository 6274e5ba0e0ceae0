/*
 * Fetches the user's categories from a remote endpoint and shows them in a RecyclerView, with a
 * toolbar menu that starts a category sync. onCreate sets up the toolbar and list, then calls
 * ReloadList. ReloadList posts the stored token and user id to "category/category_list". Its
 * callback parses the reply, drops entries with a repeated id, sorts by "creat_time" and installs
 * a new MyAdapter_yun_cat over the shared list field. The sync item runs db_erp_saver work on a
 * background thread and then reloads, and the adapter also calls ReloadList after a remote delete
 * or rename.
 */
package com.yd.bn.activity_tongbu.yun_cat;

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

public class  Activity_yun_cat extends AppCompatActivity {
    private ProgressDialog dialog;
    /**
     * Each entry is one category kept as its raw JSON string; this same instance is handed to
     * every adapter, and each reload clears and refills it.
     */
    private List<String> list = new ArrayList<>();
    private RecyclerView rv;
    private MyAdapter_yun_cat mMyAdapter;
    private int pageNow = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_cat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); // 设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText("云端类目列表");
        // The dialog is created here; dismissDialog and showDialog check whether it exists and is
        // showing before acting on it.
        dialog = new ProgressDialog(this);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new RvDividerItemDecoration(this, RecyclerView.VERTICAL));
        ReloadList("");
    }

    public void ReloadList(final String keyword) {
        JSONObject json = new JSONObject();
        try {
            // Token and user id fall back to an empty string when nothing is stored; if building
            // the JSON throws, the error is logged and the request is still sent with whatever
            // fields were set.
            json.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            json.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
        } catch (Exception x) {
            MainAct_center2.logout_ex("做消息出错", x,this);
        }
        db_post_helper poh=new db_post_helper();
        // The reply is read from poh.postResult inside this callback, which post_data runs once
        // the request has finished.
        poh.post_data(json,"category/category_list",this,new Runnable() {
            @Override
            public void run() {
                Activity_yun_cat.this.dismissDialog();
              String pst=  poh.postResult;
              MainAct_center2.logout("笔记列表接口返回=" + pst);
                com.alibaba.fastjson.JSONObject postr = JSON.parseObject(pst);
                String msg = postr.getString("msg");
                // Only a msg starting with "查询成功" counts as success; any other msg is shown to the
                // user as a long toast and the list is left as it was.
                if (msg.startsWith("查询成功")) {
                  JSONArray arry=  postr.getJSONArray("result");
                    // Cleared first so that repeated reloads replace the entries instead of adding
                    // to them.
                    list.clear();
                    for (int i = 0; i < arry.size(); i++) {
                        String line = arry.getString(i);

                        com.alibaba.fastjson.JSONObject arinfo = JSON.parseObject(line);
                        // When findIndexOf returns anything other than -1 for this id, the line is
                        // skipped. For a result with ids 1, 2, 1 the list keeps two entries, and
                        // the first id 1 is the one kept.
                        int fdindex = ArrayHelper.findIndexOf(list, "id", arinfo.getString("id"));
                        if (fdindex != -1)
                            continue;

                        list.add(line);


                    }
                    ArrayHelper.sort(list, "creat_time");

                    // A fresh adapter is built on each reload instead of notifying the current
                    // one, so the RecyclerView rebinds every row.
                    mMyAdapter = new MyAdapter_yun_cat(list, Activity_yun_cat.this);
                    rv.setAdapter(mMyAdapter);

                } else
                    Toast.makeText(Activity_yun_cat.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }




    /**
     * Looper.myLooper() is null on a thread that has no looper, so the check is false there as
     * well as on any other looper thread.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Returns without showing anything off the main thread, because a dialog may only be shown
     * from the UI thread.
     */
    private void showDialog() {
        if (!isMainThread())
            return;

        if (dialog != null) {
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ac_yun_cat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_1 does real work; the other three items just show a short toast.
        switch (item.getItemId()) {
            case R.id.menu_1:
                MainAct_center2.logout("点击同步按钮");
                // The sync runs on a new thread; the success toast goes back through runOnUiThread
                // because a Toast must be created on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //加载类目并同步回写
                            String fenlei=db_erp_saver.getFenlei(Activity_yun_cat.this);
                            db_erp_saver.Update_local_fenlei(fenlei);
                            MainAct_center2.logout("分类=" + fenlei);
                            Activity_yun_cat.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(Activity_yun_cat.this, "同步完成", Toast.LENGTH_LONG).show();
                                }
                            });
                            Activity_yun_cat.this.ReloadList("");
                            //每次同步后刷新列表内容
                        }
                        catch (Exception x){
                            MainAct_center2.logout_ex("加载mode列表出错",x,Activity_yun_cat.this);
                        }
                    }
                }).start();
                break;
            case R.id.menu_2:
                Toast.makeText(this, "我是第二个", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_3:
                Toast.makeText(this, "我是第三个", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_4:
                Toast.makeText(this, "我是第四个", Toast.LENGTH_SHORT).show();
                break;
        }
        // Always delegates to the superclass, so items not handled here still get the default
        // handling.
        return super.onOptionsItemSelected(item);
    }



}

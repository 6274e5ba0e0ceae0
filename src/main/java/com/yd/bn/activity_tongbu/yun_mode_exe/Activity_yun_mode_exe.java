/*
 * Shows the detail rows of one mode, as fetched from the server. onCreate parses the intent's "id"
 * extra as JSON and keeps its "id" and "status" keys. It then sets up the toolbar and RecyclerView
 * and calls ReloadList. ReloadList shows a progress dialog and posts the mode id, the stored token
 * and the user id to "modedetaillist/mode_detail_setting". Its callback closes the dialog, parses
 * the reply, rebuilds the shared list and attaches a new adapter. The first menu item passes the
 * result of db_erp_saver.getMode to Updata_local_mode on a worker thread, then calls ReloadList
 * again with the same id.
 */
package com.yd.bn.activity_tongbu.yun_mode_exe;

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
import com.alibaba.fastjson.JSONObject;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.framges.RvDividerItemDecoration;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.ArrayHelper;

import java.util.ArrayList;
import java.util.List;

public class Activity_yun_mode_exe extends AppCompatActivity {
    private MyAdapter_yun_mode_exe mMyAdapter;
    private RecyclerView rv;

    /**
     * Progress spinner for this activity; showDialog and dismissDialog are the only code here that
     * opens or closes it.
     */
    private ProgressDialog dialog;
    private List<String> list = new ArrayList<>();
    private int pageNow = 1;//页码
    /**
     * Set by showDialog and cleared only by dismissDialog, so a second showDialog before a dismiss
     * does nothing, even if the dialog was closed some other way.
     */
    private boolean dialogShowing = false;

    /**
     * Holds the "id" key of the intent extra; both the first load and every sync reload send it as
     * the mode id.
     */
    public String msg = "";
    /**
     * Holds the "status" key of the same intent extra.
     */
    public String msg2_status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_mode_exe);
        // The "id" extra must be JSON object text that carries "id" and "status" keys, not a bare
        // id string.
        JSONObject one = JSON.parseObject(this.getIntent().getStringExtra("id"));

        msg = one.getString("id");
        msg2_status = one.getString("status");

        //1.自定义Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        //2.设置toolbar(只能使用toolbar)
        setSupportActionBar(toolbar);
        //3.设置左上角的返回按钮为实心箭头
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        //自定义监听点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = findViewById(R.id.toolbar_text);
        tv.setText("云端模式详情列表");

        dialog = new ProgressDialog(this);


        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));

        rv.setHasFixedSize(true);
        rv.addItemDecoration(new RvDividerItemDecoration(this, RecyclerView.VERTICAL));

        // The first load uses the mode id from the intent; the sync menu reloads with it too.
        ReloadList(msg);
    }

    private void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialogShowing = false;
        }
    }

    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Shows the spinner only on the main thread and only once per dismiss. Called from the sync
     * worker thread it returns at once, so a sync reload runs without a spinner.
     */
    private void showDialog() {
        if (!isMainThread()) {
            return;
        }
        if (dialogShowing) {
            return;
        }
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
            dialogShowing = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //2.通过getMenuInflater()方法得到MenuInflater对象，调用inflate()方法给当前活动创建菜单
        getMenuInflater().inflate(R.menu.ac_yun_cat, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_1:
                MainAct_center2.logout("点击同步按钮");
                // The fetch and the local store run on a new thread so the UI thread stays free.
                // Any exception from them, or from the reload they start, is logged rather than
                // shown.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String st = db_erp_saver.getMode(Activity_yun_mode_exe.this);
                            db_erp_saver.Updata_local_mode(st);
                            MainAct_center2.logout("模式=" + st);
                            // Called on the worker thread, so ReloadList posts its request from
                            // here and showDialog skips the spinner.
                            ReloadList(msg);
                        } catch (Exception ex) {
                            MainAct_center2.logout_ex("加载mode列表出错", ex, Activity_yun_mode_exe.this);
                        }
                    }
                });
                thread.start();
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
            default:
                break;
        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    private void ReloadList(String id_mode) {
        showDialog();

        // Built with org.json, while replies are parsed with fastjson. If a put fails, the error
        // is logged and the request is still posted with whatever keys went in.
        org.json.JSONObject job = new org.json.JSONObject();
        try {
            MainAct_center2.logout("将要加载的内容=" + id_mode);

            job.put("id", id_mode);
            job.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            job.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));

        } catch (Exception ex) {
            MainAct_center2.logout_ex("做消息出错", ex, this);
        }
        db_post_helper poh = new db_post_helper();
        // The callback reads poh.postResult, so it depends on post_data filling that field before
        // it runs the Runnable.
        poh.post_data(job, "modedetaillist/mode_detail_setting", this, new Runnable() {
            @Override
            public void run() {
                // Closed before parsing, so the spinner goes away whether the reply is a success
                // or an error message.
                dismissDialog();
                String jsonString_h = poh.postResult;

                MainAct_center2.logout("笔记列表接口返回=" + jsonString_h);


                JSONObject josn_h = JSON.parseObject(jsonString_h);
                String msg = josn_h.getString("msg");

                // Success is judged by the "msg" prefix. Any other msg is shown as a long toast
                // and the list stays as it was.
                if (msg.startsWith("查询成功")) {
                    JSONObject result = josn_h.getJSONObject("result");
                    JSONArray details = result.getJSONArray("detail");
                    // Cleared first, so a reload shows the server's rows as they are now. A row whose
                    // "id" is already present is skipped, which means the first copy seen wins.
                    list.clear();
                    for (int i = 0; i < details.size(); i++) {
                        // Each row is kept as its raw JSON text, and the adapter parses it again
                        // on every bind. Example: rows with ids 5, 7, 5 leave two entries, the
                        // first 5 and the 7.
                        String item = details.getString(i);
                        JSONObject onSub = JSON.parseObject(item);
                        int retIndex = ArrayHelper.findIndexOf(list, "id", onSub.getString("id"));
                        if (retIndex == -1) {
                            list.add(item);
                        }

                    }
                    // Orders the rows by their integer "frequency", highest first.
                    ArrayHelper.sort_desc_int(list, "frequency");

                    // A fresh adapter is attached on every successful reload instead of notifying
                    // the old one, so the view rebinds every row from the shared list.
                    mMyAdapter = new MyAdapter_yun_mode_exe(list, Activity_yun_mode_exe.this);
                    rv.setAdapter(mMyAdapter);

                } else {
                    Toast.makeText(Activity_yun_mode_exe.this, msg, Toast.LENGTH_LONG).show();
                }

            }
        });
    }
}

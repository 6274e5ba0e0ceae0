/*
 * Lists the user's circles as fetched from the server. onCreate sets up the toolbar and
 * RecyclerView and calls ReloadList. ReloadList posts the stored token and user id to
 * "circle/circle_list". When the reply's "msg" starts with 查询成功, it rebuilds the shared list from
 * the "result" array, drops repeated ids, sorts by "creat_time" and attaches a new adapter. The
 * first menu item fetches category data on a worker thread, stores it locally, toasts on the UI
 * thread and reloads the list. ReloadList is public and is also called from MyAdapter_circel's
 * rename callback.
 */
package com.yd.bn.activiy_marcket.circle;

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

public class Activity_circle extends AppCompatActivity {
    private MyAdapter_circel mMyAdapter;
    private RecyclerView rv;

    /**
     * ReloadList does not open this dialog itself; the dismissDialog in its callback closes it
     * only if it is showing.
     */
    private ProgressDialog dialog;
    private List<String> list = new ArrayList<>();
    private int pageNow = 1;//页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_cat);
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
        tv.setText("圈子列表");

        dialog = new ProgressDialog(this);


        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));

        rv.setHasFixedSize(true);
        rv.addItemDecoration(new RvDividerItemDecoration(this, RecyclerView.VERTICAL));

        ReloadList("");
    }

    /**
     * Builds the request only from the saved token and user id. A failed put is logged, and the
     * request is still sent.
     */
    public void ReloadList(String id_gengduo) {

        JSONObject job = new JSONObject();
        try {
            job.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            job.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));

        } catch (Exception ex) {
            MainAct_center2.logout_ex("做消息出错", ex, this);
        }
        db_post_helper poh = new db_post_helper();
        poh.post_data(job, "circle/circle_list", this, new Runnable() {
            @Override
            public void run() {
                // Dismissed first, so any showing dialog closes whatever the reply says.
                dismissDialog();
                String jsonString_h = poh.postResult;
                MainAct_center2.logout("圈子列表接口返回=" + jsonString_h);

                com.alibaba.fastjson.JSONObject josn_h = JSON.parseObject(jsonString_h);
                String msg = josn_h.getString("msg");

                // Only a msg starting with 查询成功 refreshes the list. Any other msg is shown as a
                // toast and the old rows stay.
                if (msg.startsWith("查询成功")) {
                    // Here "result" is itself the array of rows, unlike the mode-detail reply,
                    // where the rows sit under result.detail.
                    JSONArray rows = josn_h.getJSONArray("result");
                    list.clear();

                    for (int i = 0; i < rows.size(); i++) {
                        String item = rows.getString(i);
                        com.alibaba.fastjson.JSONObject onSub = JSON.parseObject(item);
                        // A row whose "id" is already in the list is skipped, so the first copy
                        // wins. Each kept row stays as raw JSON text for the adapter.
                        int retIndex = ArrayHelper.findIndexOf(list, "id", onSub.getString("id"));
                        if (retIndex == -1) {
                            list.add(item);
                        }

                    }
                    // ArrayHelper.sort orders the rows by their "creat_time" field before they are
                    // shown.
                    ArrayHelper.sort(list, "creat_time");


                    // A new adapter over the same list replaces the old one on each successful
                    // reload.
                    mMyAdapter = new MyAdapter_circel(list, Activity_circle.this);
                    rv.setAdapter(mMyAdapter);

                } else {
                    Toast.makeText(Activity_circle.this, msg, Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Unlike the mode-detail screen there is no flag here: the isShowing check alone stops a
     * second show, and off the main thread the call does nothing.
     */
    private void showDialog() {
        if (!isMainThread()) {
            return;
        }
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //2.通过getMenuInflater()方法得到MenuInflater对象，调用inflate()方法给当前活动创建菜单
        getMenuInflater().inflate(R.menu.ac_yun_cat, menu);
        return true;
    }

    //3.定义菜单项的点击事件响应函数
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_1:
                MainAct_center2.logout("点击同步按钮");
                // The fetch and the store run off the UI thread. The toast goes through
                // runOnUiThread because a plain thread without a Looper cannot show a Toast. The
                // reload then posts its request from this worker thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String st = db_erp_saver.getFenlei(Activity_circle.this);
                            db_erp_saver.Update_local_fenlei(st);
                            MainAct_center2.logout("分类=" + st);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_circle.this, "同步完成", Toast.LENGTH_LONG).show();
                                }
                            });
                            ReloadList("");
                        } catch (Exception ex) {
                            // Any failure in the fetch, the store or the reload is only logged; no
                            // toast appears for it.
                            MainAct_center2.logout_ex("加载mode列表出错", ex, Activity_circle.this);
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
}

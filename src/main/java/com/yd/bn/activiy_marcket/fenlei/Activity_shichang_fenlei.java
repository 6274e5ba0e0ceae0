/*
 * Lists the store categories from category/store_category_list in a RecyclerView under a fixed
 * title. onCreate sets up the toolbar and list and calls ReloadList, which posts only the stored
 * token and user id. Its callback parses the reply with fastjson. When msg starts with 查询成功, it
 * copies the result array into the list field, skipping ids already present, and shows it through
 * a new MyAdapter_shichang_fenlei; otherwise the server's msg is shown in a toast. The first
 * options menu item syncs category data through db_erp_saver on a worker thread and then reloads.
 */
package com.yd.bn.activiy_marcket.fenlei;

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

public class Activity_shichang_fenlei extends AppCompatActivity {
    private RecyclerView rv;
    /**
     * This list is reused across loads: each successful ReloadList clears and refills it, and
     * every new adapter gets this same object.
     */
    private List<String> list = new ArrayList<>();//真实显示列表
    private MyAdapter_shichang_fenlei mMyAdapter;
    private ProgressDialog dialog;

    private int pageNow = 1;//当前页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_cat);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText("分类列表");
        dialog = new ProgressDialog(this);


        rv = findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(this));//垂直列表

        rv.setHasFixedSize(true);
        rv.addItemDecoration(new RvDividerItemDecoration(this, DividerItemDecoration.VERTICAL));//分割线

        ReloadList("");


    }

    //重载列表
    public void ReloadList(String pagenow_a)
    {
        //获取远端的数据
        JSONObject params_A = new JSONObject();
        // If reading a stored setting throws, the error is logged and the request still goes out
        // with the keys put so far.
        try {
            //从全局变量里加载上传要带的参数,token和uid
            params_A.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            params_A.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));



        }catch (Exception ex)
        {
            MainAct_center2.logout_ex("做消息出错",ex,this);
        }
        //用于多线程时访问到服务器端返回的内容
        final db_post_helper poh = new db_post_helper();
        // The Runnable reads the reply from poh.postResult after the post finishes, so poh is
        // final and shared with it.
        poh.post_data(params_A, "category/store_category_list", this, new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                String postResult = poh.postResult;
                MainAct_center2.logout("笔记列表接口返回="+postResult);
                // The reply is parsed as JSON rather than cut apart as text, so it must be a JSON
                // object. A reply without msg makes getString return null.
                com.alibaba.fastjson.JSONObject o = JSON.parseObject(postResult);
                String msg = o.getString("msg");
                // Only a msg starting with 查询成功 counts as success; any other msg is shown to the
                // user unchanged.
                if (msg.startsWith("查询成功"))
                {
                    JSONArray jo = o.getJSONArray("result");
                    // The list is cleared only after a successful reply, so a failed load keeps
                    // the previous entries and adapter on screen.
                    list.clear();
                    for (int x=0;x<jo.size();x++)
                    {
                        // Each element is stored as a JSON string, the form the adapter and
                        // ArrayHelper.findIndexOf work with. Entries keep the server's order,
                        // because no sort is applied here.
                        String eachResult = jo.getString(x);
                        com.alibaba.fastjson.JSONObject each = com.alibaba.fastjson.JSON.parseObject(eachResult);
                        //如果已在列表里，就不算啦
                        if (ArrayHelper.findIndexOf(list, "id", each.getString("id"))== -1)
                        {
                            list.add(eachResult);
                        }
                    }
                    // A new adapter is built on each success, over the same list object.
                    mMyAdapter = new MyAdapter_shichang_fenlei(list, Activity_shichang_fenlei.this);
                    rv.setAdapter(mMyAdapter);
                }else
                {
                    Toast.makeText(Activity_shichang_fenlei.this, msg,Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //是不是主线程？
    public boolean isMainThread() {
        // myLooper is null on a thread without a Looper, so such a thread never matches the main
        // looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showDialog() {

        // Android dialogs may only be shown from the main thread, so a call from any other thread
        // does nothing.
        if (isMainThread() == false)
            return;

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ac_yun_cat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_1:
            {
                MainAct_center2.logout("点击同步按钮");
                //同步分类，并更新界面
                new Thread( new Runnable(){
                    @Override
                    public void run() {
                        try {
                            String erp_fenlei = db_erp_saver.getFenlei(Activity_shichang_fenlei.this);
                            db_erp_saver.Update_local_fenlei(erp_fenlei);//更新db分类
                            MainAct_center2.logout("分类="+erp_fenlei);
                            //异步显示
                            runOnUiThread(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      Toast.makeText(Activity_shichang_fenlei.this, "同步完成", Toast.LENGTH_LONG).show();
                                                                  }
                           });//主线程
                            // ReloadList is called from the worker thread, after the toast has
                            // been queued.
                            ReloadList("");
                        }catch (Exception ex)
                        {
                            // A failure in any step of the sync is only logged, and the success
                            // toast is never queued then.
                            MainAct_center2.logout_ex("加载mode列表出错",ex,Activity_shichang_fenlei.this);
                        }
                    }
                }    ).start();
            }
            break;
            case R.id.menu_2:
            {
                Toast.makeText(this,"我是第二个",Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.menu_3:
            {
                Toast.makeText(this,"我是第三个"        ,Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.menu_4:
            {
                Toast.makeText(this,"我是第四个"        ,Toast.LENGTH_SHORT).show();
            }
            break;
        }
        // Handled items still reach the superclass call, and its result is returned rather than
        // true.
        return super.onOptionsItemSelected(item);
    }
}

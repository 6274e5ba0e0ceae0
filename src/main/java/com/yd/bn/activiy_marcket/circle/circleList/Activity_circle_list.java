/*
 * Loads one circle's entries from the server and lists them in a RecyclerView. onCreate reads the
 * circle JSON and sets the toolbar title from its circle_name, sets up the list, then asks
 * ReloadList for page 1. ReloadList posts the circle id, the page and the stored token and user
 * id. Its callback cuts the reply into item strings with getList, filters and sorts them into the
 * list field, and gives that list to a new MyAdapter_circel_list. The first options menu item
 * passes db_erp_saver.getFenlei's result to Update_local_fenlei on a worker thread and then
 * reloads.
 */
package com.yd.bn.activiy_marcket.circle.circleList;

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
import com.yd.bn.R;
import com.yd.bn.activiy_marcket.circle.MyAdapter_circel;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.framges.RvDividerItemDecoration;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.ArrayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the entries of one circle, loaded one page at a time from "circle/id_circle_list". The
 * circle is taken from the JSON string held in MyAdapter_circel.show_circle_obj_string, so that
 * field must be set before this activity starts; the intent's "obj" restores it after the process
 * was killed.
 */
public class Activity_circle_list extends AppCompatActivity {
    private RecyclerView rv;
    /**
     * Every MyAdapter_circel_list built in ReloadList holds this same List object, so each
     * successful load clears and refills it in place.
     */
    private List<String> list = new ArrayList<>();//真实显示列表
    private MyAdapter_circel_list mMyAdapter;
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
        //获取传过来的数据
        if (MyAdapter_circel.show_circle_obj_string == null) MyAdapter_circel.show_circle_obj_string = getIntent().getStringExtra("obj");
        com.alibaba.fastjson.JSONObject obj =  JSON.parseObject(MyAdapter_circel.show_circle_obj_string);
        TextView toolbar_text = findViewById(R.id.toolbar_text);
        // JSONObject is a Map, so a circle JSON without circle_name makes get return null and the
        // toString call throws here.
        toolbar_text.setText(obj.get("circle_name").toString() +"[圈子]");
        dialog = new ProgressDialog(this);


        rv = findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(this));//垂直列表

        rv.setHasFixedSize(true);
        rv.addItemDecoration(new RvDividerItemDecoration(this, DividerItemDecoration.VERTICAL));//分割线

        // The page goes to the server as text, so the first page is the string "1".
        ReloadList("1");


    }
    /**
     * Cuts the items out of the raw response text without parsing it as JSON. Example:
     * {"result":[{"id":"1"},{"id":"2"}],"msg":"x"} gives simpleResult {"id":"1"},{"id":"2" (10 is
     * the length of "result":[), which splits into two items. An empty result (no "}],") gives no
     * items. Items must be flat objects, because any "}" inside an item would split it.
     */
    public static List<String> getList(String result)
    {
        // A reply with no "}]," counts as having no items; without this guard the substring below
        // would have no end index.
        if (result.indexOf("}],") < 0) return new ArrayList<String>();
        String simpleResult = result.substring(result.indexOf("\"result\":[")+10, result.indexOf("}],"));
        // Splitting on "}" drops each closing brace: {"id":"1"},{"id":"2" gives {"id":"1" and
        // ,{"id":"2", which the loop turns into {"id":"1"} and {"id":"2"}.
        String []taskArray = simpleResult.split("\\}");
        List<String> items = new ArrayList<String>();
        for (int x=0;x<taskArray.length;x++)
        {
            String each = taskArray[x] +"}";
            // Every piece after the first begins with the comma that separated two objects.
            if (each.startsWith(","))
            {
                each = each.substring(1);
            }
            MainAct_center2.logout("每行="+x +"内容="+ each);
            items.add(each);
        }

        return items;
    }
    //重载列表
    public void ReloadList(String pagenow_a)
    {
        //获取远端的数据
        org.json.JSONObject params_A = new org.json.JSONObject();
        // If the circle id cannot be read, the exception is logged below and the request is still
        // sent with only the keys put before the failure.
        try {
            //从全局变量里加载上传要带的参数,token和uid
            String id_circle= JSON.parseObject(MyAdapter_circel.show_circle_obj_string).get("id").toString();
            params_A.put("id_circle", id_circle);
            params_A.put("page", pagenow_a );
            params_A.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            params_A.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));



        }catch (Exception ex)
        {
            MainAct_center2.logout_ex("做消息出错",ex,this);
        }
        //用于多线程时访问到服务器端返回的内容
        final db_post_helper poh = new db_post_helper();
        // The callback reads the reply from poh.postResult, which is why poh is final and shared
        // with the Runnable.
        poh.post_data(params_A, "circle/id_circle_list", this, new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                String postResult = poh.postResult;
                MainAct_center2.logout_lines("圈子列表接口返回="+postResult);
                List<String> result = getList(postResult) ;
                // An empty item list, including a reply without "}],", leaves the list and adapter
                // as they were and only shows a toast.
                if (result.size() != 0 )
                {
                    // Because the list is cleared first, each load replaces the shown entries with
                    // the new page instead of adding to them.
                    list.clear();
                    for (int x=0;x<result.size();x++)
                    {
                        String eachResult = result.get(x);
                        com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSON.parseObject(eachResult);
                        o.toJSONString();
                        //如果列表里不存在这个id且带有创建时间，便可以添加
                        if (ArrayHelper.findIndexOf(list, "id", o.getString("id"))== -1&&o.containsKey("create_time"))
                        {
                            list.add(eachResult);
                        }

                    }
                    // Entries without create_time were skipped above, so every entry left has the
                    // key this sort uses.
                    ArrayHelper.sort(list,"create_time");
                    MainAct_center2.logout_lines("list大小="+ list.size());
                    mMyAdapter = new MyAdapter_circel_list(list, Activity_circle_list.this);
                    rv.setAdapter(mMyAdapter);
                }else
                {
                    //加载失败
                    Toast.makeText(Activity_circle_list.this,"未能加载",Toast.LENGTH_LONG).show();
                }

            }
        });
    }
    //是不是主线程？
    public boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, so it never counts as the main
        // thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showDialog() {

        // Android views, dialogs included, may only be shown from the main thread, so a call from
        // any other thread is ignored.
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
                            String erp_fenlei = db_erp_saver.getFenlei(Activity_circle_list.this);
                            db_erp_saver.Update_local_fenlei(erp_fenlei);//更新db分类
                            MainAct_center2.logout("分类="+erp_fenlei);
                            //异步显示
                            runOnUiThread(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      Toast.makeText(Activity_circle_list.this, "同步完成", Toast.LENGTH_LONG).show();
                                                                  }
                           });//主线程
                            // This sends an empty page string, not the "1" that onCreate uses.
                            ReloadList("");
                        }catch (Exception ex)
                        {
                            // A failure in getFenlei, in the local update or in the reload is only
                            // logged here, and no toast is shown.
                            MainAct_center2.logout_ex("加载mode列表出错",ex,Activity_circle_list.this);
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
        // Handled items also reach the superclass call, and its result is returned rather than
        // true.
        return super.onOptionsItemSelected(item);
    }
}

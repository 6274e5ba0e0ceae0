/*
 * Shows the entries of one circle, fetched from the server, as a list of rows. onCreate takes the
 * circle's JSON and titles the toolbar with its store_category. It then sets up the RecyclerView
 * and calls ReloadList("1"). ReloadList posts the circle id, page and stored user credentials to
 * circle/id_circle_list. On a msg starting with 查询成功 it rebuilds the shared list, drops entries
 * whose id repeats, sorts them by create_time and installs a fresh adapter. The first menu item
 * pulls categories through db_erp_saver on a worker thread, updates the local copy, then reloads.
 */
package com.yd.bn.activiy_marcket.fenlei.fenleiList;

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

import com.yd.bn.R;
import com.yd.bn.activiy_marcket.fenlei.MyAdapter_shichang_fenlei;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.framges.RvDividerItemDecoration;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.ArrayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the entries of the circle picked in MyAdapter_shichang_fenlei. That adapter passes the
 * choice through its static show_circle_obj_string; the Intent's "obj" restores it after the
 * process was killed.
 */
public class Activity_circle_list_fenlei extends AppCompatActivity {

    /**
     * Created in onCreate. The reload callback dismisses it on every reply.
     */
    private ProgressDialog dialog;
    private RecyclerView rv;
    private MyAdapter_circel_list_fenlei mMyAdapter;
    /**
     * One list instance is reused for the whole screen. Each successful reload clears and refills
     * it, then hands it to a new adapter.
     */
    private List<String> list = new ArrayList<>();

    private int pageNow=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_cat);

        //toolbar代替actionbar

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //设置toolbar左上角的返回键
        getSupportActionBar().setHomeButtonEnabled(true);//设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_circle_list_fenlei.this.finish();
            }
        });


        //1获取主页传入的json
        if (MyAdapter_shichang_fenlei.show_circle_obj_string == null) MyAdapter_shichang_fenlei.show_circle_obj_string = getIntent().getStringExtra("obj");
        // After the line above, the static field is the source of the circle JSON. The Intent
        // extra is read only when that field is null.
        com.alibaba.fastjson.JSONObject obj2 =com.alibaba.fastjson.JSON.parseObject( MyAdapter_shichang_fenlei.show_circle_obj_string);

        final TextView titileT = findViewById(R.id.toolbar_text);
        // The title needs a store_category key in the circle JSON. If the key is missing, get
        // returns null and toString throws.
        titileT.setText(obj2.get("store_category").toString()   + "[分类]");

        dialog = new ProgressDialog(this);


        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        // Draws a vertical divider between rows.
        rv.addItemDecoration(new RvDividerItemDecoration(this, RecyclerView.VERTICAL));

        //载入数据
        ReloadList("1");
    }

    /**
     * page is sent as the "page" value. onCreate passes "1", and later reloads pass "".
     */
    public void ReloadList(String page){


        org.json.JSONObject object=new org.json.JSONObject();
        try {
            // The circle id is parsed again from the static field on every call, so each reload
            // uses whatever that field holds at the time.
            object.put("id_circle",com.alibaba.fastjson.JSON.parseObject( MyAdapter_shichang_fenlei.show_circle_obj_string).get("id").toString());
            object.put("page", page);
            object.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
            object.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
        }catch (Exception e){
            MainAct_center2.logout_ex("做消息出错",e,this);
        }
        final db_post_helper poh =new db_post_helper();
        poh.post_data(object, "circle/id_circle_list", this,  new Runnable() {
            @Override
            public void run() {
                // Dismissing first closes the dialog on both the success and the failure branch.
                dismissDialog();

                String x=poh.postResult;
                MainAct_center2.logout("圈子列表接口返回="+x);

                com.alibaba.fastjson.JSONObject resultObject= com.alibaba.fastjson.JSON.parseObject(x);
                String msg=resultObject.getString("msg");
                if(msg.startsWith("查询成功")){

                    com.alibaba.fastjson.JSONArray ar=resultObject.getJSONArray("result");
                    // Clearing before the loop makes each successful reload replace the old rows
                    // instead of adding to them.
                    list.clear();
                    for(int i=0;i<ar.size();i++) {
                        String obj3= ar.getString(i);
                        com.alibaba.fastjson.JSONObject obj2 =com.alibaba.fastjson.JSON.parseObject(obj3);
                        // Keeps only the first entry seen for each id. For example, result entries
                        // with ids 5, 5 and 7 leave two rows: the first id 5 and the id 7.
                        if(ArrayHelper.findIndexOf(list, "id", obj2.getString("id"))==-1){
                            //添加到列表
                            list.add(obj3);
                        }


                    }



                    // The list is ordered by create_time after de-duplication, so row order comes
                    // from this sort and not from the server's order.
                    ArrayHelper.sort(list,"create_time");//排序
                    //适配器
                    mMyAdapter = new MyAdapter_circel_list_fenlei(list, Activity_circle_list_fenlei.this);
                    rv.setAdapter(mMyAdapter);


                }
                else{
                    // On any other msg, the server's text is shown as a toast and the rows already
                    // on screen stay as they were.
                    Toast.makeText(Activity_circle_list_fenlei.this, msg, Toast.LENGTH_LONG).show();
                }



            }
        });




    }

    public boolean isMainThread(){

        // True only when the current thread's Looper is the main Looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void dismissDialog() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showDialog() {
        if(!isMainThread()){
            return;
        }
        if(dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ac_yun_cat, menu);
        // Returning true makes the inflated ac_yun_cat menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_1:
                MainAct_center2.logout("点击同步按钮");

                //从erp弄来分类
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {

                                // The fetch runs on a new thread. The toast is sent back through
                                // runOnUiThread so that it is shown from the UI thread.
                                try{

                                    String x=db_erp_saver.getFenlei(Activity_circle_list_fenlei.this);//同步erp分类
                                    // The fetched categories are written locally before the list
                                    // reloads, so the reload follows the update.
                                    db_erp_saver.Update_local_fenlei(x);
                                    MainAct_center2.logout("分类="+x);
                                    Activity_circle_list_fenlei.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Activity_circle_list_fenlei.this,"同步完成",Toast.LENGTH_LONG).show();
                                        }
                                    });

                                    // Reached only when the fetch and the local update threw
                                    // nothing. Any exception skips the toast and the reload and is
                                    // only logged.
                                    ReloadList("");


                                }
                                catch (Exception ex){
                                    MainAct_center2.logout_ex("加载mode列表出错",ex,Activity_circle_list_fenlei.this);

                                }


                            }
                        }
                ).start();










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


        // Every item, including the handled ones, also falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

}

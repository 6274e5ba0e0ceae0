/*
 * Fetches the user's note list from the server one page at a time and shows it in a
 * refresh/load-more RecyclerView. The view's onRefresh, onLoadMore and onLoaded callbacks set the
 * static pageNow and call ReloadList. ReloadList posts tokenid, uid, page and collect=1. Its
 * response callback merges the new rows into list, skipping ids already present, sorts them by
 * "creat_time", rebuilds list_Stirng and sets a new adapter. The first options-menu item, on a
 * worker thread, stores the categories and modes locally, saves the rows now shown and reloads.
 */
package com.yd.bn.activity_tongbu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.framges.RvDividerItemDecoration;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.ArrayHelper;
import com.yd.bn.utilitys.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The RecyclerView calls back into this activity through IOnScrollListener when the user pulls to
 * refresh, scrolls to load more, or triggers onLoaded.
 */
public class Activity_yun_notelist extends AppCompatActivity  implements RefreshLoadMoreRecycleView.IOnScrollListener {
    private RefreshLoadMoreRecycleView rv;
    /**
     * The rows shown (every page loaded so far, in their order) as a JSON array. Rows pass it to the
     * viewer as the "list" extra. It is assigned before any adapter is created.
     */
    public String list_Stirng;
    /**
     * Replaced by a new adapter on each successful response; every adapter wraps the same list
     * instance.
     */
    private MyAdapter_yun_note mMyAdapter;
    /**
     * Created in onCreate and shared by showDialog and dismissDialog; each request's response
     * callback dismisses it.
     */
    private ProgressDialog dialog;

    /**
     * Static, so it is shared by every instance and kept after the screen closes. It is sent as
     * "page", advanced by onLoadMore and reset to 1 in onCreate, onRefresh and onLoaded.
     */
    public static int pageNow = 1;

    private static final int REFRESH_Load = 0, MORE_Load =1;
   public static int pageUp = 1;

    /**
     * Asks for page 1 again, so the callback clears list first. With "reload", a non-empty page
     * leaves load-more as it was; only an empty page turns it off.
     */
    @Override
    public void onRefresh() {
        MainAct_center2.logout("刷新最新的note列表");
        showDialog();
        pageNow = 1;
    ReloadList("reload");
    }

    /**
     * pageNow is raised before the request, so after page 1 the call asks for page 2 and its new
     * rows are appended to what is shown.
     */
    @Override
    public void onLoadMore() {
        showDialog();
        MainAct_center2.logout("下拉刷新一页");
        pageNow++;
  ReloadList("");
    }

    /**
     * Goes back to page 1 without the "reload" tag, so a non-empty answer also turns load-more
     * back on.
     */
    @Override    public void onLoaded() {
        showDialog();
        MainAct_center2.logout("下拉刷新一页?????????????");
        ToastUtil.show(this, "跳转到第一页");
        pageNow =1;
        ReloadList("");
        MainAct_center2.logout("onLoaded().....");
    }


    private void loadData(){


    }

    /**
     * pageNow is static and may still hold a later page from an earlier visit, so it is reset
     * before the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageNow = 1;
        dialog = new ProgressDialog(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_notelist);
        //--》最外层的toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //再改变中间的文本标题
        TextView titleView;
        titleView = findViewById(R.id.toolbar_text);
        titleView.setText("笔记列表");

        // Both gestures are enabled and this activity receives them; an empty page later turns
        // load-more off.
        rv = findViewById(R.id.rv);
        rv.setLoadMoreEnable(true);
        rv.setRefreshEnable(true);
        rv.setListener(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new RvDividerItemDecoration(this,OrientationHelper.VERTICAL));

        // The first load shows no progress dialog, but its callback still dismisses one if it is
        // showing.
        ReloadList("");


    }


    /**
     * The isShowing checks mean repeated calls neither dismiss nor show the dialog twice.
     */
    private void dismissDialog() {
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    private void showDialog() {
        if (dialog!=null && !dialog.isShowing()){
            dialog.show();
        }
    }


/**
 * Raw JSON strings, one per note row. The adapter, save_note_list and list_Stirng all read this
 * same instance.
 */
public List<String> list = new ArrayList<>();
    /**
     * reloadType only matters in the callback: "reload" stops a non-empty page from re-enabling
     * load-more. Any other value, "" here, lets it re-enable.
     */
    public void ReloadList(final String reloadType){

        JSONObject postData = new JSONObject();

        try {

            // Token and user id come from saved settings, with "" when unset.
            postData.put("tokenid", Gloab_setting_vars.loadSet( Gloab_setting_vars.setting_names.userToken,""));
            postData.put("uid",  Gloab_setting_vars.loadSet( Gloab_setting_vars.setting_names.userId,""));
            postData.put("page",pageNow);
            postData.put("collect",1);


        } catch (Exception ex) {
            MainAct_center2.logout_ex("做消息出错", ex, this);
        }
// Kept final so the callback can read postResult after the request finishes.
final db_post_helper poh = new db_post_helper();
   poh.post_data(postData, "note/note_list_all", this, new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                // Refresh is turned back on whatever the server answered.
                rv.setRefreshEnable(true);

                String jsonResult = poh.postResult;
                MainAct_center2.logout("笔记列表接口返回=" + jsonResult);
                com.alibaba.fastjson.JSONObject jso = JSON.parseObject(jsonResult);
                String msg = jso.getString("msg");
                // Only a msg starting with this success prefix updates the list; any other msg is
                // shown in a long toast.
                if (msg.startsWith("查询成功")) {


                    JSONArray jsa = jso.getJSONArray("result");

                      // Page 1 (first load, refresh) starts the list again; a further page adds to
                      // the pages loaded so far.
                      if (postData.optInt("page") == 1) list.clear();
                    for (int i = 0; i < jsa.size(); i++) { // 遍历 jsonarray 数组，把每一个对象转成 json 对象
                        String itemJsString = jsa.getString(i);
                        com.alibaba.fastjson.JSONObject job = JSON.parseObject(itemJsString);

                     // Skips rows whose id is already in list, so overlapping pages add nothing
                     // twice. If list holds ids 5 and 6 and the page returns 6 and 7, only 7 is
                     // added.
                     int result  = ArrayHelper.findIndexOf(list, "id", job.getString("id"));
                     if(result==-1) {  //判断是否该id已经存在
                     list.add(itemJsString);
                     }

                    }

             // Sorting runs after every merge, so appended pages are mixed into the existing rows
             // by "creat_time", not kept in page order.
             ArrayHelper.sort(list,"creat_time"); //排序
                    //保存该json到全局变量
                    list_Stirng = "[" + TextUtils.join(",", list) + "]";

                        // An empty page turns load-more off. A non-empty one turns it on, except
                        // after a refresh.
                        if(jsa.size() == 0 ){ //当没有更多数据时候

                         rv.setLoadMoreEnable(false);

                     } else if(!reloadType.equals("reload")){  //当有数据，并且当前不是刷新动作时
                         rv.setLoadMoreEnable(true);

                     }

                    mMyAdapter = new MyAdapter_yun_note(list, Activity_yun_notelist.this);

                    rv.setAdapter(mMyAdapter);


                } else {

                    // Errors leave list and the adapter unchanged.
                    Toast.makeText(Activity_yun_notelist.this, msg, Toast.LENGTH_LONG).show();

                }
            }

        });

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ac_yun_cat,menu);
        return true;
    }
    /**
     * The first item syncs. The other items only show a short toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_1:
                MainAct_center2.logout("点击同步笔记菜单");
                // Category, mode and list saving run on a worker thread; only the final toast is
                // posted back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            String jstring = db_erp_saver.getFenlei(Activity_yun_notelist.this);
                            db_erp_saver.Update_local_fenlei(jstring);
                            MainAct_center2.logout("分类=" + jstring);
                            String jstringmode = db_erp_saver.getMode(Activity_yun_notelist.this);
                            db_erp_saver.Updata_local_mode(jstringmode);
                            MainAct_center2.logout("模式=" + jstringmode);
                            // Saves the rows now shown: every page loaded so far.
                            db_erp_saver.save_note_list(list,Activity_yun_notelist.this);//这里才保存笔记列表到本地
                            // Reloads with the current pageNow. On page 3 it fetches page 3 again
                            // and merges it without clearing the list.
                            ReloadList("");//重新刷新和排列
                            runOnUiThread(new Runnable() { //在线程里面不能直接更新界面，需切回主线程
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_yun_notelist.this, "同步完成", Toast.LENGTH_LONG).show();
                                }
                            });

                        } catch (Exception ex) {
                            // On failure the exception is logged and no completion toast is shown.
                            MainAct_center2.logout_ex("同步笔记列表出错", ex,Activity_yun_notelist.this);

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
        // Returns the superclass result, so the item also goes through default handling.
        return super.onOptionsItemSelected(item);
    }



}

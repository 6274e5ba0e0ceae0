/*
 * Shows the notes in the server-side recycle bin and lets the user empty it. onCreate builds the
 * toolbar, progress dialog and RecyclerView, then calls ReloadList. ReloadList posts the page,
 * token and user id to note/recycle_list; in the db_post_helper callback it rebuilds list from the
 * returned result array and sets a fresh MyAdapter_recycle_list on it. The first menu item posts
 * to updatenote/recycle_clear from a new thread and, on success, reloads through runOnUiThread.
 * The adapter's rows also call ReloadList after a delete or restore. getList is a separate
 * string-slicing parser that works on raw response text.
 */
package com.yd.bn.recycleBin;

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
import com.yd.bn.activiy_marcket.circle.MyAdapter_circel;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.framges.RvDividerItemDecoration;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.ArrayHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Activity_recycle_list extends AppCompatActivity {

    /**
     * Each entry is the raw JSON text of one record; the same instance is passed to every adapter,
     * so clearing it here also empties the adapter currently shown.
     */
    private List<String> list= new ArrayList<String>();

    private RecyclerView rv;

    private MyAdapter_recycle_list mMyAdapter;

    private int pageNow = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_cat);
        addToolBar();

        String str= MyAdapter_circel. show_circle_obj_string;
        JSON.parseObject(str);
        ((TextView)findViewById(R.id.toolbar_text)).setText("回收站");
        dialog=new ProgressDialog(Activity_recycle_list.this);
        rv= findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new RvDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The first load asks for page "1"; later reloads pass an empty page.
        ReloadList("1");

    }

    /**
     * Cuts the text between "result":[ and the first }], then splits on } and re-adds it, dropping
     * a leading comma. Example: {"result":[{"a":1},{"b":2}],"n":0} gives {"a":1} and {"b":2}.
     * Items must be flat objects, since every } ends one; when }], is absent, end is -1 and
     * substring throws.
     */
    public static List<String> getList(String str) {
        String st1="\"result\":[";
        int start=str.indexOf(st1);
        int end= str.indexOf("}],");

        st1=str.substring(start+st1.length(),end );

        String[] parts=st1.split("\\}") ;//截

        List<String> items=new ArrayList<>();//转换
        for(int i=0;i<parts.length;i++){
            String item=parts[i]+"}";
            if(item.startsWith(",")){//去掉逗号
                item=item.substring( 1 );
            }

            MainAct_center2.logout("每行="+i+"内容="+item);
            items.add(item);
        }
        return items;
    }

    /**
     * page is sent as the "page" field. On success the list contents are replaced and a new adapter
     * is set. Any other msg shows a toast.
     */
    public void ReloadList(String page){
        JSONObject object = new JSONObject();
        try {

            String str= MyAdapter_circel. show_circle_obj_string;
            JSON.parseObject(str);

            // The request carries page plus the stored user token and id, with "" passed as the
            // default for each.
            object.put("page",page );
            object.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
            object.put("uid",Gloab_setting_vars.loadSet( Gloab_setting_vars.setting_names.userId,"" ));
        } catch (Exception e) {
            // A failure while building the request is only logged; the post below still goes out
            // with whatever fields were put.
            MainAct_center2.logout_ex("做消息出错",e,Activity_recycle_list.this);
        }

        final db_post_helper poh = new db_post_helper();
        poh.post_data(object,"note/recycle_list" ,this,new Runnable()  {
            @Override
            public void run() {
                // The dialog is dismissed before parsing, so it also closes when the reply is not
                // a success.
                dismissDialog();
                String ss_back=poh.postResult;
                MainAct_center2.logout_lines("回收站列表接口返回="+ss_back);
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(ss_back);

                String msg=object.getString("msg");
                // Success is recognized only by a msg starting with 查询成功; a reply without msg
                // makes msg null and startsWith throws.
                if(msg.startsWith("查询成功")){
                    JSONArray jsonArray=object.getJSONArray("result");
                    // The list is cleared only after a successful reply, so a failed reload keeps
                    // the rows already shown.
                    list.clear();
                    for(int i=0;i<jsonArray.size();i++){
                        String param_obj=jsonArray.get(i).toString();
                        com.alibaba.fastjson.JSONObject jObj=JSON.parseObject( param_obj );
                        jObj.toJSONString();
                        // A record is added only when findIndexOf reports -1 for its id, so
                        // repeated ids in one reply keep just the first.
                        int index= ArrayHelper.findIndexOf(list,"id",jObj.getString("id")  );
                        if(  index==-1 ){
                            list.add(param_obj);
                        }
                    }

                    MainAct_center2.logout_lines("list大小="+list.size());
                    // A new adapter is built on each load rather than notifying the old one.
                    mMyAdapter = new MyAdapter_recycle_list(list, Activity_recycle_list.this);
                    rv.setAdapter(mMyAdapter);
                }else
                {
                    Toast.makeText(Activity_recycle_list.this,"未能加载",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    public boolean isMainThread(){
        // True only when called on the thread that owns the main looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void dismissDialog(){
        if (dialog!= null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
    private void showDialog(){
        // Off the main thread the call does nothing, since a dialog must be shown from the UI
        // thread.
        if (!isMainThread()){return;}
        if (dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }
   private ProgressDialog dialog;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ac_recycle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Empties the whole recycle bin on the server.
            case R.id.menu_1:
                MainAct_center2.logout("点击清空按钮");
                // The request is started from a new thread; the reload it triggers goes back
                // through runOnUiThread because it replaces the RecyclerView adapter.
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try {
                            final Activity_recycle_list mm=Activity_recycle_list.this;

                            JSONObject object = new JSONObject();
                            try {
                                // is_delete is sent as 0 here, as in the adapter's delete and
                                // restore requests.
                                object.put("is_delete", 0);
                                object.put("tokenid",  Gloab_setting_vars.loadSet(  Gloab_setting_vars.setting_names.userToken,""));
                                object.put("uid",Gloab_setting_vars.loadSet(  Gloab_setting_vars.setting_names.userId,"") );

                            } catch (Exception e) {
                                MainAct_center2.logout_ex("做消息出错",e);
                            }

                            final db_post_helper poh = new db_post_helper();
                            poh.post_data(object,"updatenote/recycle_clear"   ,mm,new Runnable()  {
                                @Override
                                public void run() {
                                    String ss_back=poh.postResult;
                                    MainAct_center2.logout("删除垃圾桶返回="+ss_back );

                                    com.alibaba.fastjson.JSONObject object = JSON.parseObject(ss_back);

                                    String msg=object.getString("msg");
                                    // This check accepts 成功 anywhere in msg, looser than the
                                    // prefix test in ReloadList.
                                    if(msg.contains("成功")){
                                        mm.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mm.ReloadList("");
                                            }
                                        });

                                    }

                                }
                            });

                        } catch (Exception e) {
                            MainAct_center2.logout_ex("加载mode列表出错",e,Activity_recycle_list.this);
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
            default:
                break;
        }
        // Returns the superclass result instead of reporting the item as handled here.
        return super.onOptionsItemSelected(item);
    }


    private void addToolBar() {
        //1、找到toolBar
        Toolbar mToolbar = findViewById(R.id.toolbar);
        //2、把toolBar设置到Activity中
       setSupportActionBar(mToolbar);
        // Shows the up arrow; its click goes to the navigation listener set below rather than to
        // onOptionsItemSelected.
        getSupportActionBar().setHomeButtonEnabled(true);//设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is cleared because the heading is shown in toolbar_text, set in onCreate.
        getSupportActionBar().setTitle("");


        //3、设置监听
        mToolbar.setNavigationOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // Closing the activity is the whole back action; nothing is saved first.
                Activity_recycle_list.this.finish();
            }
        });

    }//addToolBar
}

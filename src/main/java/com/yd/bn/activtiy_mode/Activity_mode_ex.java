/*
 * Shows and edits the review-time rows in table mode_exe for one mode, whose id and status arrive
 * as the Intent extras "id" and "status". ReloadList queries those rows on a worker thread in
 * ascending frequency order, adds the mode status to each JSON row, and hands the strings to a new
 * MyAdapter_ex on the UI thread, storing them in both list and group. The insert, move, modify and
 * delete methods read positions, ids and frequencies from group, write mode_exe directly, then
 * call ReloadList. So group must be loaded before any of them run, and frequency serves as each
 * row's position within the mode.
 */
package com.yd.bn.activtiy_mode;

import android.content.Intent;
import android.os.Bundle;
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
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.framges.RvDividerItemDecoration;
import com.yd.bn.my_center.MainAct_center2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 具体每次操作的详细列表
 */
public class Activity_mode_ex extends AppCompatActivity {
    /**
     * Rows currently shown, one JSON string per mode_exe row. ReloadList replaces this field with
     * a new list; it never edits the list in place.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Id of the mode being edited. It is the id_mode value for every query, insert and bulk delete
     * in this class.
     */
    public String msg;
    /**
     * Status of the mode. Edits from the options menu are refused when it starts with
     * Activity_mode.noEdit, and each loaded row carries a copy of it under the key msg2_status.
     */
    private String msg2_status;
    private RecyclerView rv;
    private MyAdapter_ex mMyAdapter;
    /**
     * Points to the same list as list after each reload. The row-editing methods treat its order
     * as the current sort by frequency, so neighbour i-1 or i+1 is the row just above or below.
     */
    public List<String> group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_ex);

        Intent intent = getIntent();
        // Both extras are read once, so the mode and its status stay fixed for the life of this
        // activity.
        msg=intent.getStringExtra("id");
        msg2_status=intent.getStringExtra("status");


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);//没有这句话，setDisplayHomeAsUpEnabled 就无法显示出来toolbar的图标
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示出来toolbar的图标
        getSupportActionBar().setTitle("");//不显示默认名称
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        TextView toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText("模式复习时间列表");

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        RvDividerItemDecoration divider = new RvDividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rv.addItemDecoration(divider);

        // The first load is asynchronous, so group stays null until the UI-thread part of
        // ReloadList has run.
        ReloadList(msg);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载menu文件到布局
        getMenuInflater().inflate(R.menu.ac_mode_ex_options_menu, menu);
        return true;
    }

    /**
     * 注意，这里给的menu是三个点右侧的那个
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainAct_center2.logout("当前status="+msg2_status);
         // The check runs before the switch, so every menu item is blocked for a protected mode;
         // returning false leaves the item unhandled.
         if(msg2_status.startsWith(String.valueOf(Activity_mode.noEdit)))
         {
             Toast.makeText(this, "系统自带的模式无法编辑", Toast.LENGTH_LONG).show();
             return false;
         }

        switch (item.getItemId()) {
            case R.id.menu_1:
                // Appends one new review time after the current last row.
                AddNewDialog(1,"日","");
                break;
            case R.id.menu_2:
                // Removes every review time of this mode in one statement; the reload then shows
                // an empty list.
                String sql_del="delete from mode_exe where id_mode=?";
                db_creater.db.execSQL(sql_del, new Object[]{msg});
                ReloadList(msg);
                break;
            case R.id.menu_3:
                Toast.makeText(this, "我是第三个", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_4:
                Toast.makeText(this, "我是第四个", Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends a row with frequency one above the current maximum, int_time 1 and unit '天', using a
     * GUID from db_saver as the id. Example: if the existing frequencies are 1, 2 and 3, the
     * descending query returns 3 first, so the new row gets 4; with no rows it gets 1.
     */
    public void AddNewDialog(int intTime, String unit, String remark) {
        //把已有这个模式里的全部列出来，frequency需要从大到小排列
        //找到最大的，确定自己是第几
        String sql_exist = "select * from mode_exe where id_mode='" + msg + "' order by" + " frequency desc";
        String rs = db_creater.query(db_creater.db, sql_exist, null);
        com.alibaba.fastjson.JSONArray ja = JSON.parseArray(rs);
        int fre=1;
        if(ja.size()==0)
        {
            //说明是第一个
        }else{
            // Index 0 holds the largest frequency because the query sorts descending.
            fre=ja.getJSONObject(0).getInteger("frequency")+1 ;
        }
            String insert = "insert into mode_exe (id,frequency,id_mode,int_time,unit,create_time) values (?, " + fre + ", ?"
                    + "," + 1 + ",'天'," + db_saver.get_11_time() + ")";
            db_creater.db.execSQL(insert, new Object[]{db_saver.getGUID(), msg});

        ReloadList(msg);
    }

    /**
     * 查询该模式下所有复习时间并加载到list里面
     *
     * @param id 模式id
     */
    public void ReloadList(String id) {
        // The query runs off the UI thread; only the adapter swap is posted back with
        // runOnUiThread, because views may only be changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    //先查有几条记录
                    String sql_count = "select * from mode_exe where id_mode=" + "'" + id + "'";
                    // The count is used only in the log line below.
                    String count = db_creater.queryCount_safe(db_creater.db, sql_count);
                    // Ascending order makes list position match frequency, which the move-up and
                    // move-down methods rely on when they pick a neighbour by index.
                    String sql_all_sort = "select * from mode_exe where id_mode=" + "'" + id + "' order by frequency";
                    final String all_mode = db_creater.query(db_creater.db, sql_all_sort, null);
                    JSONArray rs = new JSONArray(all_mode);
                    JSONObject row;

                    final List<String> rows = new ArrayList<String>();
                    for (int i = 0; i < rs.length(); i++) {
                        row = rs.getJSONObject(i);
                        // Each row string carries the mode status, so the adapter can see it
                        // without a reference to this activity.
                        row.put("msg2_status", msg2_status);
                        String row_out = row.toString();
                        rows.add(row_out);
                    }
                    MainAct_center2.logout("加载mode列表数量=" + count + "????" + JSON.toJSONString(rows));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainAct_center2.logout("allmode+  =" + all_mode);
                            list = rows;
                            group = list;
                            // A new adapter is built on every reload instead of notifying the old
                            // one, so the adapter always holds the latest list.
                            mMyAdapter = new MyAdapter_ex(list, Activity_mode_ex.this);
                            rv.setAdapter(mMyAdapter);
                        }
                    });
                    // Runs on the worker thread after the UI update is posted, so it follows every
                    // reload, including those triggered by edits.
                    db_erp_saver.tongbu_cat_mode(Activity_mode_ex.this);
                } catch (Exception e) {
                    // On any failure the error is logged and the displayed list stays as it was.
                    MainAct_center2.logout_ex("加载modeex列表出错", e,Activity_mode_ex.this);
                }

            }
        }).start();
    }


    /**
     * Inserts a new row directly below the row with the given id and shifts every later row down
     * by one. It walks group in order. The matching row triggers an insert at its frequency + 1,
     * and each row after it is rewritten with its frequency + 1. Example: with frequencies 1, 2
     * and 3, inserting below the row at 2 adds a row at 3 and moves the old 3 to 4. If the id is
     * not in group, nothing is written.
     */
    public void insert_below(String id)
    {
        //增加一个list，然后一次次全部加1
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainAct_center2.logout("执行插入语句开始"+group.size());
                    boolean find=false;
                    for (int i=0;i<group.size();i++){
                        String row= group.get(i);

                        com.alibaba.fastjson.JSONObject jsonObject= JSON.parseObject(row);
                        int fre=jsonObject.getInteger("frequency");
                        String row_id=jsonObject.getString("id");
                        if(id.equals(row_id))
                        {
                            //直接把自己插入下边一行 一定有了id
                            String guid=db_saver.getGUID();
                            // The new row takes the slot right after its anchor.
                            fre++;
                            String insert = "insert into mode_exe (id, frequency,id_mode,int_time,unit,create_time) values (?, " + fre + ", ?"
                                    + "," + 1 + ",'天'," + db_saver.get_11_time() + ")";

                            MainAct_center2.logout("执行插入语句"+insert);
                            db_creater.db.execSQL(insert, new Object[]{guid, msg});
                            find=true;
                        }else {

                            // Only rows after the anchor move; rows before it keep their
                            // frequency.
                            if(find)
                            {
                                // 把本条往下偏移1个位置
                                fre++;
                                String update = "update  mode_exe set frequency=" + fre + " where id = ?";
                                db_creater.db.execSQL(update, new Object[]{row_id});
                            }
                        }
                    }
                    // The reload starts its own thread and reads the rows again after all writes
                    // are done.
                    ReloadList(msg);
                } catch (Exception e) {
                    MainAct_center2.logout_ex("插入mode_ex列表出错", e,Activity_mode_ex.this);
                }
            }
        }).start();
    }
    /**
     * Changes int_time of one row, passed as a bound argument; order and other rows are untouched.
     */
    public void insert_below_modify_fre(String id,String int_time) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String update = "update  mode_exe set int_time=? where id=?";
                    db_creater.db.execSQL(update, new Object[]{int_time, id});
                    ReloadList(msg);
                } catch (Exception e) {
                    MainAct_center2.logout_ex("插入mode_ex列表出错", e, Activity_mode_ex.this);
                }
            }
        }).start();

    }

    /**
     * Changes unit of one row the same way as insert_below_modify_fre.
     */
    public void insert_below_modify_unit(String id,String unit) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String update = "update  mode_exe set unit=? where id=?";
                    db_creater.db.execSQL(update, new Object[]{unit, id});
                    ReloadList(msg);
                } catch (Exception e) {
                    MainAct_center2.logout_ex("插入mode_ex列表出错", e, Activity_mode_ex.this);
                }
            }
        }).start();

    }

    //执行在UI线程上
    public void invoke_run(Runnable runnable)
    {
        // Lets worker threads post UI work, such as the toasts used by the move methods.
        runOnUiThread(runnable);
    }

    /**
     * Shows a long toast from any thread by routing it through invoke_run.
     */
    public void invoke_toast(String msg)
    {
        invoke_run(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Swaps the row with the one above it by lowering its own frequency by one and raising the
     * previous row's by one. Example: A at 1 and B at 2; moving B up sets B to 1 and A to 2. The
     * first row cannot move: a toast is shown and nothing is written.
     */
    public void insert_below_move_up(String id)
    {
        //与上一条交换顺序
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stays 0 when the id is not found, so group.get(-1) below throws and the
                    // catch logs it.
                    int index_that=0;
                    for (int i=0;i<group.size();i++){
                        String row= group.get(i);

                        com.alibaba.fastjson.JSONObject jsonObject= JSON.parseObject(row);
                        int fre=jsonObject.getInteger("frequency");
                        String row_id=jsonObject.getString("id");
                        if(id.equals(row_id))
                        {
                            if(i==0)
                            {
                                invoke_toast("最上层的无法上移");
                                return;
                            }else{
                                index_that=i;
                                fre--;
                                String update = "update mode_exe set frequency=" + fre + " where id = ?";
                                db_creater.db.execSQL(update, new Object[]{row_id});
                                break;

                            }
                        }

                    }
                  // The neighbour is chosen by list position, which matches frequency order
                  // because ReloadList sorts ascending.
                  com.alibaba.fastjson.JSONObject object= JSON.parseObject(group.get(index_that-1));
                    int fre=object.getInteger("frequency");
                    fre++;
                    String update = "update mode_exe set frequency=" + fre + " where id = ?";
                    db_creater.db.execSQL(update, new Object[]{object.getString("id")});
                    ReloadList(msg);
                } catch (Exception e) {
                    MainAct_center2.logout_ex("插入mode_ex列表出错", e, Activity_mode_ex.this);
                }
            }
        }).start();
    }

    /**
     * Swaps the row with the one below it: its own frequency goes up by one and the next row's
     * goes down by one. Example: A at 1 and B at 2; moving A down sets A to 2 and B to 1. The last
     * row is refused with a toast.
     */
    public void insert_below_move_down(String id)
    {
        //与下一条交换顺序
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int index_that=0;
                    for (int i=0;i<group.size();i++){
                        String row= group.get(i);

                        com.alibaba.fastjson.JSONObject jsonObject= JSON.parseObject(row);
                        int fre=jsonObject.getInteger("frequency");
                        String row_id=jsonObject.getString("id");
                        if(id.equals(row_id))
                        {
                            // The last index in group is the bottom row, so it has no neighbour
                            // below.
                            if(i==group.size()-1)
                            {
                                invoke_toast("最下层的无法下移");
                                return;
                            }else{
                                index_that=i;
                                fre++;
                                String update = "update mode_exe set frequency=" + fre + " where id = ?";
                                db_creater.db.execSQL(update, new Object[]{row_id});
                                break;

                            }
                        }

                    }
                    // Reads the row below from the snapshot taken before the update above, so its
                    // frequency is the old value.
                    com.alibaba.fastjson.JSONObject object= JSON.parseObject(group.get(index_that+1));

                    int fre=object.getInteger("frequency");
                    fre--;
                    String update = "update mode_exe set frequency=" + fre + " where id = ?";
                    db_creater.db.execSQL(update, new Object[]{object.getString("id")});
                    ReloadList(msg);
                } catch (Exception e) {
                    MainAct_center2.logout_ex("插入mode_ex列表出错", e, Activity_mode_ex.this);
                }
            }
        }).start();
    }
    /**
     * Deletes the row with the given id and moves every later row up by one. Example: with
     * frequencies 1, 2 and 3, deleting the row at 2 rewrites the old 3 as 2.
     */
    public void insert_below_delete(String id)
    {
        //删除本条，后面的全部减1
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainAct_center2.logout("执行插入语句开始"+group.size());
                    boolean find=false;
                    for (int i = 0; i < group.size(); i++) {
                        String row = group.get(i);

                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(row);
                        int fre = jsonObject.getInteger("frequency");
                        String row_id = jsonObject.getString("id");
                        if (id.equals(row_id)) {

                            String del_sql = "delete from mode_exe where id=?";
                            db_creater.db.execSQL(del_sql, new Object[]{id});
                            db_creater.db.execSQL(del_sql, new Object[]{id});
                            find = true;
                        } else {

                            // Only rows after the deleted one shift; earlier rows keep their
                            // frequency.
                            if (find) {
                                // 把本条往上偏移1个位置
                                fre--;
                                String update = "update mode_exe set frequency=" + fre + " where id = ?";
                                db_creater.db.execSQL(update, new Object[]{row_id});
                            }
                        }
                    }
                    // Reloads once after all deletes and updates so the list and group match the
                    // table again.
                    ReloadList(msg);
                } catch (Exception e) {
                    MainAct_center2.logout_ex("插入mode_ex列表出错", e, Activity_mode_ex.this);
                }
            }
        }).start();
    }



}

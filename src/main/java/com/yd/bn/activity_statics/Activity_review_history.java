/*
 * Lists completed review records newest first and shows how many there are and what share of all
 * review records they make up. onCreate sets up the list and starts a load, and the options menu
 * deletes older records through db_saver and then loads again. Each load runs two queries on a
 * background thread and builds the summary text and a fresh list of row strings. It then swaps in
 * a new MyAdapter_history on the UI thread.
 */
package com.yd.bn.activity_statics;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.framges.RvDividerItemDecoration;
import com.yd.bn.my_center.MainAct_center2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_review_history extends AppCompatActivity {

    private RecyclerView rv;
    /**
     * Holds each completed row as a JSON object string. It is replaced wholesale on every load,
     * never edited in place.
     */
    private List<String> list = new ArrayList<>();
    public MyAdapter_history mMyAdapter;

    public TextView textView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        textView2 = findViewById(R.id.textView2);

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);

        RvDividerItemDecoration dividerItemDecoration =
                new RvDividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        rv.addItemDecoration(dividerItemDecoration);
        ReloadList("");


    }

    //最顶端的条⽬
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ac_review_history_option_menu, menu);
        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_1:
                MainAct_center2.logout("点击清除1个月前的复习记录");
                // The argument is a span in milliseconds. 30 * 24 * 3600 * 1000 is 2,592,000,000,
                // which exceeds the int range, so the 30L literal makes the product a long. The
                // next case passes a zero span.
                db_saver.del_before_day(30L * 24 * 3600 * 1000);
                // Reloading right after the delete refreshes both the list and the summary text.
                ReloadList("");
                break;
            case R.id.menu_2:
                MainAct_center2.logout("点击今天前的复习记录");
                db_saver.del_before_day(0);
                ReloadList("");
                break;
        }


        return super.onOptionsItemSelected(item);
    }


    private void ReloadList(final String temp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The total counts every review row whatever its status, and it becomes the
                    // divisor of the ratio below.
                    String readstr_total = db_creater.query(db_creater.db, "select count(id) as expr1 from exe_review ", null);
                    MainAct_center2.logout("练习加载数量返回" + readstr_total);
                    JSONArray json_total = new JSONArray(readstr_total);
                  // If the count query returns no rows, the total stays 999 and the ratio is
                  // computed against that default.
                  int dcount= 999;
                    if (json_total.length() >0){
                        JSONObject jo_ =  json_total.getJSONObject(0);
                        dcount =    jo_.getInt("expr1");
                    }

                    String readstr_g;
                    // Status 3 marks completed rows, and sorting by update_time descending puts
                    // the newest at the top.
                    readstr_g = db_creater.query(db_creater.db, "select id,note_title,update_time,status from exe_review where status=3 order by update_time desc  ", null);
                    JSONArray json_g = new JSONArray(readstr_g);
                    // Each row is kept as its JSON object string, and the adapter parses it again
                    // on bind. A new list is filled here and handed to the adapter on the UI thread.
                    final List<String> rows = new ArrayList<>();
                    for (int i1 = 0; i1 < json_g.length(); i1++) {
                        rows.add(json_g.getString(i1));
                    }
                    // The ratio is a percentage. With 3 completed rows out of 12 it is 100 *
                    // 3.0001 / 12.000001, about 25.0. The small added constants keep the divisor
                    // above zero when the total is 0.
                    double   bili = 0.0001+json_g.length();
                    bili = 100*bili /(1e-6+ dcount);
                    String tose_str="完成次数："+json_g.length()+"\n完成比例："+  String.format("%.1f",  bili)  +"%";
                    Activity_review_history.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each load builds a new adapter over the new list instead of
                            // notifying the old adapter of changes.
                            list = rows;
                            textView2.setText(tose_str);
                            MainAct_center2.logout("allmode+  ="+readstr_g);
                            mMyAdapter = new MyAdapter_history(list, Activity_review_history.this);
                            rv.setAdapter(mMyAdapter);
                        }

                    });


                } catch (Exception e) {
                    MainAct_center2.logout_ex("加载Activity_review_history列表出错", e, Activity_review_history.this);
                }
            }
        }).start();
    }


}

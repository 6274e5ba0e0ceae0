/*
 * Shows a seven-bar chart of per-day counts read from the local database, in one of three modes
 * chosen from the bottom navigation. onCreate first draws seven placeholder bars and then loads
 * the first mode. Each load runs on a background thread: it builds seven day buckets, queries one
 * time column, parses the JSON rows into millisecond times and counts them into the buckets. The
 * counts are then copied into the shared datas and description lists on the UI thread and handed
 * to the chart. Two modes cover today and the six days before it, oldest first, and the third
 * covers today and the six days after.
 */
package com.yd.bn.activity_statics;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lixs.charts.BarChart.LBarChartView;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.utilitys.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity_data_statics extends AppCompatActivity {

    private LBarChartView radarChartView;
    /**
     * Values and labels handed to the chart. After onCreate they are only cleared and refilled
     * inside the UI-thread runnable, never by the loader thread itself.
     */
    List<Double> datas = new ArrayList<>();
    List<String> description= new ArrayList<>();
    private BottomNavigationView navView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_statics);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        navView = findViewById(R.id.nav_view);
         navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Must be found before initRadarDatas, which draws on this chart straight away.
        radarChartView = findViewById(R.id.frameNewBase);

        // The placeholder bars fill the chart while the first query runs on its worker thread.
        initRadarDatas();

        ReloadList("创建统计");




    } private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each item logs its click and reloads with the matching mode string. Returning true
            // lets the navigation view mark the item selected, while an unknown id returns false.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    MainAct_center2.logout("点击创建统计");
                    ReloadList("创建统计");
                    return true;
                case R.id.nav_statics:
                    MainAct_center2.logout("点击待完成");
                    ReloadList("待完成");
                    return true;
                case R.id.nav_history:
                    MainAct_center2.logout("点击复习统计");
                    ReloadList("复习统计");
                    return true;

            }
            return false;
        }
    };

    /**
     * Seven equal values of 1.0 with blank labels give the chart the same bar count that a
     * finished load produces.
     */
    private void initRadarDatas() {

        //一开始设置统一的默认值
         datas = new ArrayList<>();
         description= new ArrayList<>();
        datas.add(1.0);
        datas.add(1.0);
        datas.add(1.0);
        datas.add(1.0);
        datas.add(1.0);
        datas.add(1.0);
        datas.add(1.0);
        description.add(" ");
        description.add(" ");
        description.add(" ");
        description.add(" ");
        description.add(" ");
        description.add(" ");
        description.add(" ");
        radarChartView.setDatas(datas, description,false);
    }

    /**
     * Only the first two compared labels select a past-week query. Any other string, including the
     * third navigation label, falls to the upcoming branch.
     */
    private void ReloadList(final String mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //一周内
                    String timeFormat = "yyyy-MM-dd";

                        // With the yyyy-MM-dd pattern the date strings carry no time of day, so
                        // each offset below names a whole calendar day.
                        String time_now = DateUtils.DateToString(new Date(), timeFormat);
                    String time_7_days_ago = DateUtils.getNextDay(time_now, "-" + 7);
                    String time_7_days_after = DateUtils.getNextDay(time_now, "" + 7);


                    List<String> time_list_short = new ArrayList<>();
                    List<String> time_list_long_ago = new ArrayList<>();
                    List<String> time_list_short_after = new ArrayList<>();
                    List<String> time_list_long_after = new ArrayList<>();
                    //生成统一时间


                    for (int i = 0; i < 7; i++) {
                        String timeStamp_after = DateUtils.getNextDay(time_now, "" + i);
                        String timestamp_ago = DateUtils.getNextDay(time_now, "-" + i);

                        time_list_long_ago.add(timestamp_ago);
                        time_list_short.add(timestamp_ago.substring(5));
                        time_list_long_after.add(timeStamp_after);
                        time_list_short_after.add(timeStamp_after.substring(5));

                    }

                    MainAct_center2.logout("时间计划=" + JSON.toJSONString(time_list_short) + JSON.toJSONString(time_list_long_ago));

                    List<riqiTongji> riqiTongjis = new ArrayList<>();
                    String sql_g;
                    String timekey;

                    if (mode.equals("创建统计")) {

                        // The bound is the start of the day seven days back, but the buckets reach
                        // back only six days. Rows from that earliest day are fetched and then
                        // skipped by GetCount as outside every bucket.
                        sql_g = "select create_time from note where create_time>" + DateUtils.strToDate(time_7_days_ago).getTime();

                        timekey = "create_time";
                        for (int i1 = 0; i1 < time_list_long_ago.size(); i1++) {
                            // Index 7 - 1 - i1 walks the past list backwards: i1 = 0 takes entry 6
                            // (six days ago) and i1 = 6 takes entry 0 (today), so bars run oldest
                            // to newest.
                            String timestamp = time_list_long_ago.get(7 - 1 - i1);
                            riqiTongji riqiTongji = new riqiTongji(timestamp);

                            riqiTongjis.add(riqiTongji);


                        }
                    } else if (mode.equals("复习统计")) {

                        // Only rows with status 3 count here, placed by their update time rather
                        // than their scheduled time.
                        sql_g = "select update_time from exe_review where update_time>" + DateUtils.strToDate(time_7_days_ago).getTime() + " and status=3  ";

                        timekey = "update_time";
                        for (int i1 = 0; i1 < time_list_long_ago.size(); i1++) {
                            String timestamp = time_list_long_ago.get(7 - 1 - i1);
                            riqiTongji riqiTongji = new riqiTongji(timestamp);

                            riqiTongjis.add(riqiTongji);


                        }
                        } else {
                                // Upcoming mode: only not-done times after the current instant and before
                                // the start of the eighth day are fetched, so entries earlier
                                // today are left out. Bars run from today forwards.
                                sql_g = "select exe_time from exe_review where exe_time<" + DateUtils.strToDate(time_7_days_after).getTime() + " and exe_time>" + new Date().getTime() + " and status!=3";

                                timekey = "exe_time";
                        // No reversal is needed here, because the forward list already starts at
                        // today.
                        for (int i1 = 0; i1 < time_list_long_after.size(); i1++) {
                            String timestamp = time_list_long_after.get(i1);
                            riqiTongji riqiTongji = new riqiTongji(timestamp);

                            riqiTongjis.add(riqiTongji);


                        }

                    }



                    //加载日期驱动的统计


                    String readstr_g = db_creater.query(db_creater.db, sql_g, null);

                    MainAct_center2.logout("加载的原始数据=" + readstr_g);


                    // The rows become plain millisecond values under the column chosen above, and
                    // GetCount adds each value to the bucket whose day contains it.
                    List<Long> times_list = GetFromdo(readstr_g, timekey);
                    GetCount(times_list, riqiTongjis);

                    //绑定界面
                    Activity_data_statics.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // This runs on the UI thread, so the lists the chart holds change only
                            // there. Bar i gets bucket i's count and its month-day label.
                            datas.clear();
                            description.clear();
                            for (int i1 = 0; i1 < riqiTongjis.size(); i1++) {
                                    riqiTongji riqiTongji = riqiTongjis.get(i1);
                                datas.add((double) riqiTongji.count);
                                description.add(riqiTongji.date_no_year);

                            }

                            MainAct_center2.logout("要绑定的数据=" + JSON.toJSONString(datas)+JSON.toJSONString(description));
                            radarChartView.setDatas(datas, description ,true);
                        }

                    });


                } catch (Exception e) {
                    MainAct_center2.logout_ex("加载Activity_data_statics列表出错", e, Activity_data_statics.this);
                }
            }
        }).start();
    }

    /**
     * Adds each time to the bucket that holds it, from its start (midnight) up to its end. Buckets
     * meet end to start, so a time lands in at most one bar, and times outside all seven are
     * ignored. The cost is rows times seven.
     */
    private void GetCount(List<Long> times_list, List<riqiTongji> riqiTongjis) {
        for (int i = 0; i < times_list.size(); i++) {
            Long time = times_list.get(i);
            for (int j = 0; j < riqiTongjis.size(); j++) {
                riqiTongji riqiTongji = riqiTongjis.get(j);
                if (riqiTongji.timstp_start <= time && riqiTongji.timstp_end > time) {
                    riqiTongji.count++;
                }
            }

        }

    }

    /**
     * Parses the query's JSON array text and reads timekey from each object as a Long, keeping row
     * order. An empty array gives an empty list and so all-zero bars.
     */
    private List<Long> GetFromdo(String jsonarray, String timekey) {
        List<Long> list = new ArrayList<>();
        JSONArray jas = JSON.parseArray(jsonarray);
        for (int i = 0; i < jas.size(); i++) {
            JSONObject jo = jas.getJSONObject(i);
            list.add(jo.getLong(timekey));

        }
        return list;
    }


    /**
     * One chart bar: a day as yyyy-MM-dd, its month-day label, and the half-open span
     * [timstp_start, timstp_end) in milliseconds that GetCount tests against.
     */
    public class riqiTongji {
        public String date;
        public String date_no_year;
        public long timstp_start;
        public long timstp_end;

        public int count;

        public riqiTongji(String date) {
            this.date = date;
            this.date_no_year = date.substring(5);
            //日期的毫秒数
             String nextDay = DateUtils.getNextDay(this.date, "1");

            this.timstp_start = DateUtils.strToDate(this.date).getTime();

            this.timstp_end = DateUtils.strToDate(nextDay).getTime();
            // Counts start at zero on every load, because new buckets are built each time.
            this.count = 0;
        }
    }




}

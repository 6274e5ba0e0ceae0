package com.yd.bn.activtiy_mode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.framges.RvDividerItemDecoration;
import com.yd.bn.my_center.MainAct_center2;

import java.util.ArrayList;
import java.util.List;

/**
 * 模式管理：列出本地所有复习模式，点击进入该模式的复习时间列表
 */
public class Activity_mode extends AppCompatActivity {
    /**
     * status of the default mode; MyAdapter and Activity_mode_ex refuse to change such a mode.
     */
    public static int noEdit = 1;

    private RecyclerView rv;
    private MyAdapter mMyAdapter;
    private List<String> list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);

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
        TextView toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText("模式管理");

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new RvDividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        ReloadList("");
    }

    /**
     * Reads every mode row on a worker thread and shows them on the UI thread, so any thread may
     * call it. The argument is not used.
     */
    public void ReloadList(String s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String all_mode = db_creater.query(db_creater.db, "select * from mode", null);
                    JSONArray rs = JSON.parseArray(all_mode);
                    final List<String> rows = new ArrayList<String>();
                    for (int i = 0; i < rs.size(); i++) {
                        rows.add(rs.getJSONObject(i).toJSONString());
                    }
                    MainAct_center2.logout("加载mode列表=" + all_mode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            list = rows;
                            mMyAdapter = new MyAdapter(list, Activity_mode.this);
                            rv.setAdapter(mMyAdapter);
                        }
                    });
                } catch (Exception e) {
                    MainAct_center2.logout_ex("加载mode列表出错", e, Activity_mode.this);
                }
            }
        }).start();
    }

    /**
     * Opens the steps of the mode; status tells Activity_mode_ex whether the mode may be edited.
     */
    public void getActivity_mode_exe(String id, String status) {
        Intent intent = new Intent(this, Activity_mode_ex.class);
        intent.putExtra("id", id);
        intent.putExtra("status", status);
        startActivityForResult(intent, 999);
    }
}

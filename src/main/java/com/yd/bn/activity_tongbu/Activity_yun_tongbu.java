/*
 * Sync menu screen. A toolbar with a back arrow closes it. Three buttons open the category, mode
 * and note-list screens, each with request code 999. Two buttons start a full upload and download
 * through MainAct_center2.tongbu after a toast.
 */
package com.yd.bn.activity_tongbu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.yd.bn.R;
import com.yd.bn.activity_tongbu.yun_cat.Activity_yun_cat;
import com.yd.bn.activity_tongbu.yun_mode.Activity_yun_mode;
import com.yd.bn.my_center.MainAct_center2;

/**
 * Holds no state beyond the title view; everything happens in click listeners registered in
 * onCreate.
 */
public class Activity_yun_tongbu extends AppCompatActivity {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongbu);
        //--》最外层的toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The back arrow is enabled here, but clicks on it are handled by the navigation listener
        // below, which finishes the screen.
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

        titleView = findViewById(R.id.toolbar_text);
        titleView.setText("云端同步");

        // Opens the category screen. All three screens are started with the same request code,
        // 999.
        findViewById(R.id.read_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainAct_center2.logout("readcad点击");
                Intent intent = new Intent(Activity_yun_tongbu.this, Activity_yun_cat.class);
                startActivityForResult(intent,999);
            }
        });

        findViewById(R.id.read_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainAct_center2.logout("read_mode点击");
                Intent intent = new Intent(Activity_yun_tongbu.this, Activity_yun_mode.class);
                startActivityForResult(intent,999);
            }
        });

// A view keeps only one click listener, so this one is replaced by the listener set on refreshAll
// further down.
findViewById(R.id.refreshAll).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        MainAct_center2.logout("refreshAll点击");

    }
});

        // Opens the note list screen, which fetches its first page when it is created.
        findViewById(R.id.read_noteLIst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainAct_center2.logout("readnotelist重置被点击");
                Intent intent = new Intent(Activity_yun_tongbu.this, Activity_yun_notelist.class);
                startActivityForResult(intent,999);

            }
        });
        // This is the listener refreshAll keeps: it toasts, then starts the full sync with this
        // activity as context.
        findViewById(R.id.refreshAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainAct_center2.logout("refreshAll被点击");
                Toast.makeText(Activity_yun_tongbu.this,"开始下载和上传",Toast.LENGTH_LONG).show();
                MainAct_center2.logout("点击同步笔记菜单1");
                MainAct_center2.tongbu(Activity_yun_tongbu.this);
            }
        });

        // A second button with the same sync action as refreshAll.
        findViewById(R.id.refreshAll_t).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainAct_center2.logout("refreshAll——t被点击");
                Toast.makeText(Activity_yun_tongbu.this,"开始下载和上传",Toast.LENGTH_LONG).show();
                MainAct_center2.logout("点击同步笔记菜单2");
                MainAct_center2.tongbu(Activity_yun_tongbu.this);
            }
        });

    }
}

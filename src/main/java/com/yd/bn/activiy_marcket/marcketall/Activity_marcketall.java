package com.yd.bn.activiy_marcket.marcketall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.yd.bn.R;
import com.yd.bn.activiy_marcket.circle.Activity_circle;
import com.yd.bn.activiy_marcket.fenlei.Activity_shichang_fenlei;
import com.yd.bn.my_center.MainAct_center2;

/**
 * Market hub screen. It opens the circle list or the market category list.
 */
public class Activity_marcketall extends AppCompatActivity {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marcketall);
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

        titleView = findViewById(R.id.toolbar_text);
        titleView.setText("市场");

        findViewById(R.id.read_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainAct_center2.logout("圈子点击");
                Intent intent = new Intent(Activity_marcketall.this, Activity_circle.class);
                startActivityForResult(intent, 999);
            }
        });

        findViewById(R.id.read_fenlei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainAct_center2.logout("分类点击");
                Intent intent = new Intent(Activity_marcketall.this, Activity_shichang_fenlei.class);
                startActivityForResult(intent, 999);
            }
        });
    }
}

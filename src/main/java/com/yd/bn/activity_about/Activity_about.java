/*
 * Shows an about or usage page whose title, body text and images come from a JSON string passed in
 * the "id" extra. onCreate makes both the toolbar back arrow and a right swipe on the text view
 * close the page. It then calls ReloadList, which parses the JSON on a worker thread and applies
 * the values on the UI thread; the "type" field decides which images stay in the container.
 * return_msg sends back a result with "number" and the stored extra.
 */
package com.yd.bn.activity_about;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yd.bn.R;
import com.yd.bn.my_center.MainAct_center2;

public class Activity_about extends AppCompatActivity {

    /**
     * Keeps the raw "id" extra so return_msg can return it as "note_id".
     */
    private String msg_Id;
    public TextView titleView;
    private TextView webView;
    public LinearLayout container;
    private GestureDetector gestureDetector; // 手势识别，右滑关闭
    /**
     * img1 to img3 hold the usage-guide pictures and imga holds the about picture. ReloadList
     * removes whichever set the page type does not use.
     */
    private ImageView img1,img2,img3,imga;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");// 标题由布局中的 TextView 显示

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = findViewById(R.id.toolbar_text); // 获取自定义标题view
        webView = findViewById(R.id.webview_simple_view);
        container = findViewById(R.id.My_con);
        img1 = findViewById(R.id.imageView2);
        img2 = findViewById(R.id.imageView4);
        img3 = findViewById(R.id.imageView5);
        imga = findViewById(R.id.imageView6);

        gestureDetector = new GestureDetector(new MyGestureListener());
        // Each event goes to the gesture detector first and then to the text view's own handling.
        // Returning true treats every touch as consumed, whether or not a swipe was recognised.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                webView.onTouchEvent(event);
                return true;
            }
        });

        Intent value = getIntent();
        // Despite the key name, this extra is the whole JSON page description that ReloadList
        // parses.
        msg_Id = value.getStringExtra("id");
        ReloadList(msg_Id);
    }

    public void return_msg(String data) {
        Intent intent = new Intent();
        intent.putExtra("number", data);
        intent.putExtra("note_id", msg_Id);
        MainAct_center2.logout("什么情况？data空的？" + JSON.toJSONString(intent));
        // A result code of 0 equals Activity.RESULT_CANCELED, so a caller must read the extras
        // rather than rely on the code.
        setResult(0, intent);
        finish();
    }

    /**
     * Parsing runs off the main thread, and views are changed only inside runOnUiThread because
     * Android views may only be touched on the UI thread.
     */
    private void ReloadList(String _Id) {
        // 子线程异步加载
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects an object with "content", "type" and "title" keys. Malformed JSON
                    // throws here and reaches the catch block, and the page then keeps its layout
                    // defaults.
                    JSONObject json = JSON.parseObject(_Id);
                    String content = json.getString("content"); // 底层控件的值
                    String type = json.getString("type");
                    String title = json.getString("title");

                    // 加载到主线程
                    Activity_about.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.setText(content);
                            titleView.setText(title);
                            // For example, type "about" keeps only imga with the about-us picture.
                            // Any other value removes imga and fills the three guide images in
                            // order.
                            if (type.equals("about")) {
                                // 关于页面：只保留 imga
                                container.removeView(img1);
                                container.removeView(img2);
                                container.removeView(img3);

                                imga.setImageResource(R.drawable.person_background_aboutus);
                            } else {
                                container.removeView(imga);

                                img1.setImageResource(R.drawable.person_background_use_first);
                                img2.setImageResource(R.drawable.person_background_use_second);
                                img3.setImageResource(R.drawable.person_background_use_third);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Passes the exception and this activity to MainAct_center2.logout_ex, and the
                    // worker thread then ends.
                    MainAct_center2.logout_ex("加载笔记正文出错", e, Activity_about.this);
                }

            }
        }).start();
    }

    // 手势监听
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e2.getX() - e1.getX() > 100 && Math.abs(e2.getY() - e1.getY()) < 100) { // 向右滑动超过 100 且纵向偏移小于 100

                finish(); // 关闭当前页面

            }
            // A rightward fling finishes the page. Leftward or mostly vertical flings fall through
            // to the default handler, which returns false.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}

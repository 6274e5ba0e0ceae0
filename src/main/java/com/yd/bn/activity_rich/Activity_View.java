/*
 * Shows one note read-only in the rich editor and pages through a JSON list of notes passed in the
 * launching Intent, using the arrow buttons or horizontal flings. onCreate finds the starting
 * position in that list. Each page turn goes through viewPage to ReloadList. ReloadList loads the
 * note on a worker thread, asks tongbu_html_erp to compare it with the server copy, then sets the
 * HTML and injects scripts on the UI thread. In direct mode the content comes from the list
 * entries instead of the local note table, and the menu offers a sync action instead of collect,
 * edit and delete.
 */
package com.yd.bn.activity_rich;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.settings_my.process_Calender_tixing;
import com.yd.bn.utilitys.StrZipUtil;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Activity_View extends AppCompatActivity {


    private my_Rich mEditor;
    /**
     * Id of the note on screen. ReloadList overwrites it before loading, and its async callbacks
     * compare against it to drop results for a page that is no longer current. The menu actions
     * and return_msg also act on this id.
     */
    private String msg_Id;
    /**
     * Raw JSON array text from the Intent "list" extra; direct mode parses it again as a validity
     * check before reading an entry.
     */
    private String list;
    private String type;
    /**
     * Zero-based index into pageList of the note on screen. It can step one past either end just
     * before the activity finishes.
     */
    private int pageNow;
    private TextView yema;
    private int pageAll;
    private JSONArray pageList;
    private ImageView zuofan;
    private ImageView youfan;
    private GestureDetector gestureDetector;
    /**
     * Set only from whether the Intent carries a "directContent" extra; the extra's value is never
     * read.
     */
    private boolean directMode=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__view);
        try {
        /* 自定义actionbar */
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView toolbar_text=findViewById(R.id.toolbar_text);

            toolbar_text.setText("笔记详情");

            mEditor = findViewById(R.id.editor);
            mEditor.setInputEnabled(false);
            mEditor.setEditorFontSize(22);
            mEditor.setEditorFontColor(Color.BLACK);
            mEditor.setPadding(10, 10, 10, 10);
            zuofan=findViewById(R.id.zuofan);
            youfan=findViewById(R.id.youfan);
            yema=findViewById(R.id.yema);

            zuofan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zuofan_func();
                }
            });
            youfan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    youfan_func();
                }
            });
            gestureDetector = new GestureDetector(new MyGestureListener());//创建手势监听
            // Each touch goes to the gesture detector first and then to the editor itself, so
            // flings turn pages while the editor still receives its own touch handling.
            mEditor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    mEditor.onTouchEvent(event);
                    //这里一定要返回true，因为作为滑动监听，滑动期间必须返回true才有效
                    return true;
                }
            });

            //从启动者处获得参数
            Intent intent = getIntent();
            if(intent.hasExtra("directContent"))
            {
                directMode=true;
            }else{
                directMode=false;
            }
            msg_Id = intent.getStringExtra("id");
            list = intent.getStringExtra("list");
            type = intent.getStringExtra("type");
            //在可翻页笔记列表中定位当前笔记
            pageNow = 0;
            pageList = JSON.parseArray(list);

            // For type "0" entries the note id sits in "id_note" while "id" holds the entry's own
            // id, so the match uses id_note. For example, entries
            // [{id:7,id_note:"a"},{id:8,id_note:"b"}] with msg_Id "b" give pageNow 1. If nothing
            // matches, pageNow stays 0.
            for (int i = 0; i < pageList.size(); i++) {
                String id = pageList.getJSONObject(i).getString("id");
                if (type.equals("0")) {
                    id = pageList.getJSONObject(i).getString("id_note");
                }
                if (id.equals(msg_Id)) {
                    pageNow = i;
                    break;
                }
            }


            pageAll = pageList.size();

            // The page label is one-based, e.g. pageNow 0 of 5 notes shows "1/5".
            yema.setText((pageNow + 1) + "/" + pageAll);
            MainAct_center2.logout("加载类型" + type + "全部页面" + list + "当前页面=" + msg_Id);
            // The first note loads by the Intent id directly, bypassing viewPage, so the type "0"
            // calendar step does not run for it.
            ReloadList(msg_Id);
        }
        catch (Exception ex)
        {
            // Any exception above, such as from a missing or non-array list extra, is logged and
            // the activity stays open.
            MainAct_center2.logout_ex("view模式加载出错",ex,Activity_View.this);
        }
    }

    /**
     * When content contains a body element, the whole match from <body ...> to </body> (group()
     * includes the tags) is wrapped in a new html head. That head holds a non-scaling viewport and
     * CSS that caps images to the view width. Empty content, or content without a body match, is
     * loaded unchanged.
     */
    public void showWebViewContent(Context context, String content, WebView webView) {
        String htmlContent = content;
        if (!TextUtils.isEmpty(content)) {
            Pattern pattern = Pattern.compile("<body[^>]*>([\\s\\S]*)<\\/body>");
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                htmlContent = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                        "<style>img{max-width: 100%; width:auto; height:auto;} body{word-break:break-all;}</style></head>"
                        + matcher.group() + "</html>";
            }
        }
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // TEXT_AUTOSIZING exists from API 19 (KITKAT); older versions fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webView.loadData(htmlContent, "text/html; charset=utf-8", "utf-8");
    }

    //获取屏幕宽度
    @SuppressLint("WrongConstant")
    private void set_width() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        mEditor.setInputEnabled(false);
    }

    /**
     * Moves to the next note; stepping past the last one closes the activity. For example, with 3
     * notes pageNow 2 becomes 3, which is >= 3, so finish() runs instead of loading.
     */
    private void youfan_func() {

        pageNow++;
        if (pageNow >= pageList.size()) {
            finish();
            return;
        }
        viewPage();
    }

    /**
     * Updates the page label, resolves the note id for the entry at pageNow by list type, and
     * hands it to ReloadList.
     */
    private void viewPage() {
        yema.setText((pageNow + 1) + "/" + pageAll);
        String id_note = "";
        if(type.equals("0"))
        {
            // Turning to a type "0" entry flags the list screen for refresh. When
            // Gloab_setting_vars.check_rili allows, it also passes the entry's note id and own id
            // to process_Calender_tixing.delIt.
            MainAct_center2.needRefresh = true;
            String tixing_id=pageList.getJSONObject(pageNow).getString("id");
            id_note = pageList.getJSONObject(pageNow).getString("id_note");
            if(Gloab_setting_vars.check_rili(this))
            {

                process_Calender_tixing.delIt(this,id_note,tixing_id);
            }
        }else {
            id_note = pageList.getJSONObject(pageNow).getString("id");
        }

        ReloadList(id_note);
    }

    /**
     * Moves to the previous note; stepping before the first one (pageNow -1) closes the activity.
     */
    private void zuofan_func() {
        pageNow--;
        if (pageNow < 0) {
            finish();
            return;
        }
        viewPage();
    }

    /**
     * Direct mode inflates ac_yun_cat, whose menu_1 onOptionsItemSelected treats as sync.
     * Otherwise view_mode_option_menu supplies collect (menu_1), uncollect (menu_2), edit (menu_3)
     * and delete (menu_4).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(directMode)
        {
            getMenuInflater().inflate(R.menu.ac_yun_cat, menu);

        }else{

            getMenuInflater().inflate(R.menu.view_mode_option_menu, menu);
        }
        return true;
    }

    /**
     * Outside direct mode, exactly one of the first two items is shown, based on the current
     * note's collect state: item 0 when not collected, item 1 when collected. This relies on the
     * menu resource listing those two items first.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(!directMode)
        {

            //查询数据库中的该条笔记
            boolean ifshoucang = db_saver.get_note_id_shoucang(msg_Id);
            if (!ifshoucang) {
                menu.getItem(0).setVisible(true);
                menu.getItem(1).setVisible(false);
            } else {
                menu.getItem(0).setVisible(false);
                menu.getItem(1).setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * JSON text of the direct-mode list entry on screen. ReloadList's worker thread sets it and
     * the sync action reads it; it stays null until the first direct-mode load reaches that point.
     */
    private String noteNow;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_1:
            {
                if(directMode)
                {
                    //点击了同步实时笔记
                    MainAct_center2.logout("点击同步笔记菜单");
                    // Sync runs off the UI thread, calling tongbu_cat_mode first and then
                    // save_note for the displayed entry. Only the toast returns to the UI thread,
                    // and a failure is just logged.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                db_erp_saver.tongbu_cat_mode(Activity_View.this);
                                db_erp_saver.save_note(noteNow,Activity_View.this);
                                Activity_View.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(Activity_View.this, "同步完成", Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                            catch (Exception ex)
                            {
                                MainAct_center2.logout_ex("同步笔记 出错",ex);
                            }
                        }
                    }).start();

                }else{
                    //点击了收藏
                    MainAct_center2.logout("view模式点击收藏");
                    // Collect writes collect='2' to the local note row, calls
                    // db_erp_saver.shoucang with the same value, and flags the list screen for
                    // refresh.
                    String sz = "update note set collect ='2' where id =?";
                    db_creater.db.execSQL(sz, new Object[]{msg_Id});
                    db_erp_saver.shoucang(msg_Id, "2",this);
                    MainAct_center2.needRefresh = true;
                } break;
            }

            case R.id.menu_2: {
                //点击了反收藏
                MainAct_center2.logout("view模式点击反收藏");
                // Uncollect runs the same sequence with collect='1'.
                String sz = "update note set collect ='1' where id =?";
                db_creater.db.execSQL(sz, new Object[]{msg_Id});
                MainAct_center2.needRefresh = true;
                db_erp_saver.shoucang(msg_Id, "1",this);
                break;
            }
            // Edit and delete are not done here: return_msg hands the action name and note id back
            // to the launching activity and closes this one.
            case R.id.menu_3: {
                MainAct_center2.logout("view模式点击编辑");
                return_msg("modifyId");

                break;
            }
            case R.id.menu_4: {
                MainAct_center2.logout("view模式点击删除");
                return_msg("delIt");
                break;
            }

            default:
                break;
        }
        // Every handled item still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the action in the "number" extra and the current msg_Id (the note on screen after any
     * page turns) in "note_id", then sets result code 0 and finishes.
     */
    public void return_msg(String str) {
        Intent data1 = new Intent();
        data1.putExtra("number", str);
        data1.putExtra("note_id", msg_Id);
        MainAct_center2.logout("什么情况？data空的？"+ JSON.toJSONString(data1));
        setResult(0, data1);
        finish();
    }

    /**
     * Loads the note with the given id on a new worker thread. msg_Id is set first so an earlier
     * load that is still running can tell it is stale. For example, a fast swipe from note A to B
     * makes A's UI callback see msg_Id B and return without drawing.
     */
    private void ReloadList(final String id) {
        msg_Id = id;
        //根据id查询笔记内容
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String html = "";
                    String title = "";
                    String oldSign = "";
                    String oldContent="";
                    if(!directMode)
                    {
                        //根据id查询笔记内容
                        String sz = "select * from note where id=" + DatabaseUtils.sqlEscapeString(id);
                        // The id is quoted with sqlEscapeString before being joined into the SQL;
                        // db_creater.query returns the rows as JSON array text.
                        String rs1 = db_creater.query(db_creater.db, sz, null);
                        org.json.JSONArray jsonArray = new org.json.JSONArray(rs1);
                        // Takes the first row whose content passes the check and decompresses its
                        // stored content for display. It keeps the compressed form and note_sign
                        // for the server comparison.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String content_i = jsonArray.getJSONObject(i).getString("content");
                            if (content_i != "") {
                                html = StrZipUtil.uncompress(content_i);
                                title = jsonArray.getJSONObject(i).getString("title");
                                oldContent = content_i;
                                oldSign = jsonArray.getJSONObject(i).getString("note_sign");
                                break;
                            }
                        }
                    }else{

                        //列表须为合法JSON，否则抛出异常
                        new org.json.JSONArray(list);
                        // Direct mode takes content and title straight from the list entry without
                        // decompressing. It passes an empty old signature, so check_modifyed only
                        // records the server's signature instead of comparing.
                        noteNow = pageList.getJSONObject(pageNow).toJSONString();
                        html = pageList.getJSONObject(pageNow).getString("content");
                                title = pageList.getJSONObject(pageNow).getString("title");
                                oldSign = "";




                    }
                    // Called on this worker thread because check_modifyed sleeps 400 ms before its
                    // request; the note is drawn only after it returns.
                    tongbu_html_erp.check_modifyed(id,mEditor,Activity_View.this,oldContent,oldSign);
                    final String finalHtml = html;
                    final String finalTitle = title;

                    Activity_View.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 翻页后已不是当前笔记，不再显示
                            if (!id.equals(msg_Id)) return;
                            MainAct_center2.logout("加载html="+ finalHtml);


                            MainAct_center2.logout("当前编辑器的链接="+mEditor.getUrl());
                            // On the first load the editor is not yet on the bundled editor page,
                            // so the page is loaded and the content is set 200 ms later. That
                            // delayed step re-checks msg_Id in case a page turn happened
                            // meanwhile. Later loads set the HTML at once.
                            if (mEditor.getUrl().equals("file:///android_asset/editor.html") == false) {
                                //1 第一次进入编辑器，先载入网页，然后在回调中设置内容，然后再插入外链url

                                mEditor.loadUrl("file:///android_asset/editor.html");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (id.equals(msg_Id)) mEditor.setHtml(finalHtml);//这里需要长延慢加载完毕才插入js，否则没效果
                                        mEditor.setPadding(10, 10, 10, 10);
                                        Add_script(mEditor);
                                    }
                                }, 200);
                            }else {
                                //2 以下只需要直接设置内容即可,其他列表加载
                                mEditor.setHtml(finalHtml);
                            }
                            // Both paths inject scripts again at 400 ms; the element-id checks in
                            // Add_script stop a repeat run from adding duplicate script tags.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    Add_script(mEditor);
                                }
                            }, 400);

                            TextView toolbar_text=findViewById(R.id.toolbar_text);

                            // Shows the title in brackets, e.g. title "Plan" gives "笔记[Plan]".
                            toolbar_text.setText("笔记["+ finalTitle +"]");

                            mEditor.setPadding(10, 10, 10, 10);

                        }
                    });


                } catch (Exception e) {

                    MainAct_center2.logout_ex("加载笔记正文出错",e,Activity_View.this);
                }
            }
        });
        t.start();
    }

    /**
     * Injects myjs.js into the editor page through exec, then runs add_meta and add_body_width and
     * loads exif-js.js and run_auto_rotate_img.js. Each script tag gets an id equal to its name
     * and is appended only when no element with that id exists, so callers can repeat this after
     * every content change.
     */
    public static void Add_script(my_Rich Editor) {


        String jscode = "";
        try {
            jscode = URLEncoder.encode("<script  type=\"text/javascript\" src=\"myjs.js\"></script>", "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cmd = "(function() {" +
                "    var script = document.createElement(\"script\");\n" +
                "script.type = \"text/javascript\";\n" +
                "script.src = \"myjs.js\";" +
                "script.id = 'myjs';\n" +
                "\n" +
                "if (document.getElementById('myjs') == null)\n" +
                "document.body.appendChild(script);" +
                "}) ();";
        MainAct_center2.logout("执行=" + cmd);
        Editor.exec("javascript:" + cmd);
        add_meta(Editor);
        add_body_width(Editor);
        add_script_name(Editor,"exif-js");
        add_script_name(Editor,"run_auto_rotate_img");
    }

    /**
     * Same injection as for myjs in Add_script, with script_name used as both file stem and
     * element id; "exif-js" gives src "exif-js.js" and id 'exif-js'.
     */
    private static void add_script_name(my_Rich editor, String script_name) {
        String cmd = "(function() {" +
                "    var script = document.createElement(\"script\");\n" +
                "script.type = \"text/javascript\";\n" +
                "script.src = \""+ script_name +".js\";" +
                "script.id = '"+ script_name +"';\n" +
                "\n" +
                "if (document.getElementById('"+ script_name +"') == null)\n" +
                "document.body.appendChild(script);" +
                "}) ();";
        MainAct_center2.logout("执行=" + cmd);
        editor.exec("javascript:" + cmd);
    }

    /**
     * Writes the display width from getDefaultDisplay().getWidth() into the body's style.width,
     * e.g. 1080. The first statement replaces the whole inline style with word-wrap:break-word, so
     * it must run before the width is set.
     */
    private static void add_body_width(my_Rich editor) {
        WindowManager wm = (WindowManager) editor.getContext().getSystemService(Context.WINDOW_SERVICE);
        int screanWidth = wm.getDefaultDisplay().getWidth();
        String cmd="(function() { " +
                "    document.getElementsByTagName(\"body\")[0].style='word-wrap:break-word';\n" +
                "                 document.getElementsByTagName(\"body\")[0] .style.width = "+screanWidth+";\n" +
                "}) ();";
        MainAct_center2.logout("执行=" + cmd);
        editor.exec("javascript:" + cmd);
    }

    private static void add_meta(my_Rich Editor) {
    }

    /**
     * Turns horizontal flings into page turns. A fling counts only when it moves more than 100 px
     * sideways with less than 100 px of vertical drift.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A rightward fling goes to the previous note. For example, start x=120 and end x=300
            // give +180 > 100, and with a vertical drift of 20 it calls zuofan_func.
            if (e2.getX() - e1.getX() > 100 && Math.abs(e2.getY() - e1.getY()) < 100) {
                //右滑事件
                zuofan_func();
            }
            if (e2.getX() - e1.getX() < -100 && Math.abs(e2.getY() - e1.getY()) < 100) {
                //左滑事件
                youfan_func();
            }

            // Returns the default result from SimpleOnGestureListener, which the touch listener
            // ignores.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}

/*
 * Acts as the app's main screen: a four-page ViewPager of note-list fragments kept in step with a
 * bottom navigation bar, plus the entry point to the editor, viewer, login and settings screens.
 * Screens are opened with startActivityForResult, and onActivityResult dispatches on the request
 * code: 10 for login, 20 for the editor, 30 for the viewer; 999 results are ignored. The fragment
 * list, indexed 0 to 3, and pageNow are the state the navigation, reload and view methods share.
 * Note and review rows are changed through the static db_creater.db, and sync runs on background
 * threads that post list reloads back to the UI thread. Static logging helpers store the latest
 * error text in the settings under last_err_msg.
 */
package com.yd.bn.my_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hb.dialog.dialog.ConfirmDialog;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.yd.bn.R;
import com.yd.bn.activity_about.Activity_about;
import com.yd.bn.activity_about.Activity_sys_set;
import com.yd.bn.activity_login.Activity_loogin_my;
import com.yd.bn.activity_rich.Activity_View;
import com.yd.bn.activity_rich.MainActivityTest;
import com.yd.bn.activity_statics.Activity_data_statics;
import com.yd.bn.activity_statics.Activity_review_history;
import com.yd.bn.activity_tongbu.Activity_yun_tongbu;
import com.yd.bn.activiy_marcket.marcketall.Activity_marcketall;
import com.yd.bn.activtiy_mode.Activity_mode;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.framges.BlankFragment_shoucang;
import com.yd.bn.framges.BlankFragment_t1;
import com.yd.bn.framges.BlankFragment_t2;
import com.yd.bn.framges.BlankFragment_t3;
import com.yd.bn.framges.BlankFragment_user;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.settings_my.Gloab_setting_vars.setting_names;
import com.yd.bn.settings_my.Setting_tixing;
import com.yd.bn.settings_my.process_Calender_tixing;
import com.yd.bn.utilitys.StrUtil;
import com.yd.bn.utilitys.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment callbacks come from all five fragment types, but only onFragmentInteraction(Uri) is
 * implemented, with an empty body; fragments reach the activity through its public methods
 * instead.
 */
public class MainAct_center2 extends AppCompatActivity implements BlankFragment_t1.OnFragmentInteractionListener,
        BlankFragment_t2.OnFragmentInteractionListener, BlankFragment_t3.OnFragmentInteractionListener,
        BlankFragment_user.OnFragmentInteractionListener, BlankFragment_shoucang.OnFragmentInteractionListener {

    private ViewPager view_pager;
    private BottomNavigationView navView;
    /**
     * Static slot that input_box fills with the filtered dialog text just before running its
     * callback; the callback must read it there, and a later dialog overwrites it.
     */
    public static String input_box_value;
    /**
     * Checked and cleared only when the viewer returns (request 30); when true, the current page
     * is reloaded once. Nothing in this class sets it to true.
     */
    public static  boolean needRefresh = false;
    /**
     * Window in milliseconds for the double-press exit in onBackPressed.
     */
    private static final int TIME_INTERVAL = 2000;
    private RadioButton dingdan;
    /**
     * Pages in adapter order: 0 reminders (BlankFragment_t1), 1 notes (BlankFragment_t2), 2
     * favourites (BlankFragment_shoucang), 3 user (BlankFragment_user). reLoadLIst2, view_note_id
     * and the page listener cast by these fixed indexes, so reordering the list breaks those
     * casts.
     */
    private ArrayList<Fragment> list;
    private int listDex;
    private RadioGroup rg;
    private RadioButton shouye;
    private RadioButton wode;

    /**
     * The body is empty and super is not called, so neither the framework's default view state nor
     * any fragment state is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    /**
     * Time of the last back press that only showed the exit hint; it starts at 0, so the first
     * press never exits.
     */
    private long mBackPressed;
    /**
     * Index of the page last selected through the page listener; view_note_id uses it to pick
     * which list to send to the viewer, and the viewer result reloads this page.
     */
    public  int pageNow = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_act_center3);
        String usern =Gloab_setting_vars.loadSet( setting_names.username_final,"");
        MainAct_center2.logout("当前用户="+ usern);
        if ( usern.equals("")){
            getLogin_activity();
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bianji_note_id("");
            }
        });
        // The views are looked up before the listeners are attached. The timer thread starts
        // before list is assigned, but its first access comes only after a 5000 ms sleep, by which
        // point onCreate has finished building the list.
        init();
        init_Timer();
        setOnListener();

        list = new ArrayList<>();
        list.add(new BlankFragment_t1());
        list.add(new BlankFragment_t2());
        list.add(new BlankFragment_shoucang());
        list.add(new BlankFragment_user());
        listDex = 0;
        // The adapter hands out the same four instances for every position, so the fragments held
        // in list are the ones the reload methods call.
        view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return list.get(position);
            }
            @Override
            public int getCount() {
                return list.size();
            }
        });
        // Opens the database into the static db_creater.db that every SQL call in this class uses.
        db_creater myh =new db_creater();
        myh.ini(MainAct_center2.this,false);
        logout("调用oncreate事件");
        // This replaces the default handler for all threads. It prints the stack, stores the
        // message under last_err_msg, then passes the exception on to the system's handler.
        ini_Exception_capture();
    }
    /**
     * Captured when the class is loaded, before ini_Exception_capture replaces the default. An
     * activity that is recreated therefore still forwards to this first handler rather than to its
     * own earlier wrapper, so the handlers never stack up.
     */
    private static final Thread.UncaughtExceptionHandler system_handler = Thread.getDefaultUncaughtExceptionHandler();
    public void ini_Exception_capture(){
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                String msg =  "全局捕获异常"+ e.getMessage()+ JSON.toJSONString(e.getStackTrace());
                Gloab_setting_vars.saveSet(MainAct_center2.this, setting_names.last_err_msg,msg);
                if (system_handler != null) system_handler.uncaughtException(t, e);
            }
        });
    }

    /**
     * Every 5000 ms, this posts a reload of page 0 to the UI thread until the activity is
     * destroyed. An exception is logged and the loop keeps going.
     */
    private void init_Timer(){
        new Thread((new Runnable() {
            @Override
            public void run() {
                while (!isDestroyed()){
                    try {
                        Thread.sleep(5000);
                        invoke_run(new Runnable() {
                            @Override
                            public void run() {
                                ((BlankFragment_t1)list.get(0)).ReFreshList();
                            }
                        });
                    }catch (Exception e){
                        logout_ex("10秒timer出错",e,MainAct_center2.this);
                    }

                }
            }
        })).start();
    }

    /**
     * Deletes on the calling thread, then refreshes the notes page, the reminders page and the
     * favourites page. A failure during the delete skips all three reloads and is only logged.
     */
    public void del_note_id(String id){
        try {
            del_note_id_single(id);
            reLoadLIst2(1);

            reLoadLIst2(0);
            reLoadLIst2(2);
        }catch (Exception e){
            logout_ex("删除笔记出错",e,this);
        }
    }

    /**
     * Removes the note row and its exe_review rows through the shared database handle, and removes
     * calendar reminders for the note only when the calendar setting is on. There is no
     * transaction, so a failure after the first statement leaves the review rows in place.
     */
    public void del_note_id_single(String id){
        String sql ="delete from note where id=?";
        db_creater.db.execSQL(sql, new Object[]{id});

        sql = "delete from exe_review where id_note = ?";
        db_creater.db.execSQL(sql, new Object[]{id});

        if (Gloab_setting_vars.check_rili(MainAct_center2.this)){
            process_Calender_tixing.delTxing_all_note(this,id);
        }


    }
    /**
     * Opens the editor with request 20, passing one JSON string under content_note. An empty id
     * means a new note. Otherwise the stored content and the full note record are added when they
     * exist. All categories and modes are always included so the editor can offer them. A
     * JSONException is only printed, and the editor still opens with whatever was put before the
     * failure.
     */
    public void bianji_note_id(String id){
        JSONObject json_o =new JSONObject();
        try {
            String sqlcate = "select id,name,create_time from category  ";
            String all_cat = db_creater.query(this,db_creater.db,sqlcate,null);

            String sqlmode = "select id,name,create_time from mode  ";
            String all_mode = db_creater.query(this,db_creater.db,sqlmode,null);
            if (id!=""){
                String content_val = db_saver.getNote_content(id);
                if (content_val != null){
                    json_o.put("content",content_val);
                }

                logout("加载Html内容="+content_val);
               String all_val = db_saver.getNote_all(id);
                if(all_val != null){
                    json_o.put("all",all_val);
                }

            }
            // id, all_catory and all_mode are put after the note fields. A failure while loading
            // the note therefore drops these keys as well.
            json_o.put("id",id);
            json_o.put("all_catory",all_cat);
            json_o.put("all_mode",all_mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The result comes back to onActivityResult under request 20, carrying note_id, number,
        // cat_id, mod_id and title.
        Intent it = new Intent(MainAct_center2.this, MainActivityTest.class);

         it.putExtra("content_note",json_o.toString());
        startActivityForResult(it,20);
    }
    /**
     * Opens the viewer with request 30 and sends the current page's serialized note list and its
     * type, so the viewer can step to the previous and next notes. On page 3 no case matches, so
     * list is sent as an empty string.
     */
    public void view_note_id(String id){
        Intent it = new Intent(MainAct_center2.this, Activity_View.class);
        it.putExtra("id",id);
        String list = "";
        //获取当前页的记录列表，以便于取前后数据
        switch (pageNow){
            case 0:
                list = ((BlankFragment_t1) this.list.get(0)).allNote_out;
                break;
            case 1:
                list = ((BlankFragment_t2) this.list.get(1)).allNote_out;
                break;
            case 2:
                list = ((BlankFragment_shoucang) this.list.get(2)).allNote_out;
                break;
        }
        it.putExtra("list",list);
        it.putExtra("type",pageNow+"");
        startActivityForResult(it,30);
    }
    /**
     * Keeps the bottom bar, the page contents and pageNow in step when the user swipes.
     */
    private void setOnListener() {
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        navView.setSelectedItemId(R.id.navigation_home);
                        reLoadLIst2(0);
                        pageNow = 0;
                        break;
                    case 1:
                        navView.setSelectedItemId(R.id.nav_history);
                        reLoadLIst2(1);
                        pageNow = 1;
                        break;
                    case 2:
                        navView.setSelectedItemId(R.id.nav_statics);
                        reLoadLIst2(2);
                        pageNow = 2;
                        // Page 3, built beside this one, made its own toolbar the action bar; the
                        // favourites menu (清空收藏夹) belongs on this page's toolbar.
                        setSupportActionBar((androidx.appcompat.widget.Toolbar) list.get(2).getView().findViewById(R.id.toolbar));
                        getSupportActionBar().setTitle("");
                        break;
                    case 3:
                        navView.setSelectedItemId(R.id.nav_person);
                        pageNow = 3;
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //  底部栏切换页面
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        // Bar taps only move the pager; the reload happens in onPageSelected. Returning true marks
        // the tapped item as selected.
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    Log.d("MyT", "点击按钮1" + item.getItemId());
                    view_pager.setCurrentItem(0);
                    return true;
                case R.id.nav_history:
                    view_pager.setCurrentItem(1);
                    return true;
                case R.id.nav_statics:
                    Log.d("MyT", "点击按钮1");
                    view_pager.setCurrentItem(2);
                    return true;
                case R.id.nav_person:
                    view_pager.setCurrentItem(3);
                    return true;

                // navigation_new is accepted, so the item is shown as selected, but it does not
                // change the page.
                case R.id.navigation_new:
                    return true;
            }
            // Any other id returns false, so the bar leaves its current selection unchanged.
            return false;
        }
    };

    //初始化视图
    private void init() {
        view_pager = findViewById(R.id.view_pager);
        navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Lets background threads, such as the timer, sync and delete threads, post UI work such as
     * fragment reloads.
     */
    public void  invoke_run(Runnable runas){
        runOnUiThread(runas);
    }

    /**
     * Despite the name this only writes to the log; RealToastIt and ToastIt_Real are the ones that
     * show a toast.
     */
    public void ToastIt(String toastMsg ){
        logout(toastMsg);
    }
    public void RealToastIt(String toastMsg ){
        Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
    }
    public static  void logout(String msg){
        Log.d("MyT", msg);
    }
    /**
     * Logs msg in 500-character slices. For a 1,200-character message len is 2, giving slices
     * 0–499 and 500–999, and the last call prints 1000–1199. A message of exactly 1,000 characters
     * ends with an empty final line.
     */
    public static  void logout_lines(String msg){
       int len = msg.length()/500;
        for (int i = 0; i < len; i++) {
            Log.d("MyT", msg.substring(i* 500,(i+1)*500));
        }
        Log.d("MyT", msg.substring(len*500));
    }
    /**
     * Both overloads print the stack trace, log the message with the exception text and the stack
     * as JSON, and overwrite last_err_msg, so only the latest error is kept. This one does not use
     * act.
     */
    public static  void logout_ex(String msg ,Exception err, Context act){

        err.printStackTrace();
        msg =  msg + err.getMessage()+ JSON.toJSONString(err.getStackTrace());
        logout(msg);
        Gloab_setting_vars.saveSet(setting_names.last_err_msg,msg);

    }
    public static  void logout_ex(String msg ,Exception err){

        err.printStackTrace();
        msg =  msg + err.getMessage()+ JSON.toJSONString(err.getStackTrace());
        logout(msg);
        Gloab_setting_vars.saveSet(setting_names.last_err_msg,msg);

    }
    //弹出输入框，确认后把过滤后的输入存入input_box_value并执行回调
    public  void input_box(Runnable showMsg,String title,String content){

        MyAlertInputDialog myAlertInputDialog= new MyAlertInputDialog(MainAct_center2.this).builder()

                .setTitle(title)

                .setEditText(content);

        myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getResult is read inside the click handler so it holds the text as it was when
                // Confirm was pressed. The filter, with a limit of 255, is applied before the
                // callback sees the value.
                input_box_value = myAlertInputDialog.getResult();
                input_box_value = StrUtil.input_filter(input_box_value,255);
                // The callback runs before the dialog is dismissed. Cancel dismisses without
                // running it and leaves input_box_value as it was.
                showMsg.run();
                myAlertInputDialog.dismiss();
            }

        }).setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myAlertInputDialog.dismiss();
            }
        });
        myAlertInputDialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * Request 999 and any other code fall through all branches and do nothing. Any exception in
     * the handling below is caught at the end and logged as a single error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      try {
          logout("接到ac返回requestCode="+requestCode+"resultCode"+resultCode+"data"+ JSON.toJSONString(data));
          if (requestCode == 10) {
              String usern =Gloab_setting_vars.loadSet( setting_names.username_final,"");
              MainAct_center2.logout("当前用户="+ usern);
              // After a login attempt, an empty stored username means login was abandoned, so the
              // activity is told to finish. finish() does not return, though, so the data checks
              // below still run.
              if ( usern.equals("")){
                  logout("登录取消，禁止使用=" );
                  finish();
              }
              // A result without a token extra is treated as no new login, so the user is not
              // saved and the sync prompt is not shown.
              if (data ==null) return;
              if (!data.hasExtra("token")) return;
              Gloab_setting_vars.saveUser(this);
              logout("登录返回");
              // After a successful login, the user page is refreshed with the new account, and the
              // user is then asked whether to run tongbu for a full sync.
              reLoadLIst2(3);
              MyAlertDialog myAlertDialog = new MyAlertDialog(this).builder()
                      .setTitle("确认吗？")
                      .setMsg("同步所有笔记。")
                      .setPositiveButton("确认", new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              MainAct_center2.tongbu(MainAct_center2.this);
                          }
                      })
                      .setNegativeButton("取消", new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {

                          }
                      });
              myAlertDialog.show();
          }
          else if (requestCode == 30){//查看返回
            // Returning from the viewer first applies any pending refresh, then handles the action
            // it reports: delIt deletes the note and modifyId reopens it in the editor, which
            // starts a new request 20. Any other value does nothing.
            if (needRefresh){
                needRefresh =false;
                reLoadLIst2(pageNow);
            }
              if (data ==null) return;
              String numEdit =data.getStringExtra("number");
              if (numEdit ==null) return;
              String note_id =data.getStringExtra("note_id");
              logout("返回情况="+numEdit+"??"+note_id);
              switch (numEdit){
                  case "delIt"://点击删除
                      del_note_id(note_id);
                   break;
                  case "modifyId"://点击修改
                      bianji_note_id(note_id);
                      break;
              }

          } else if (requestCode == 20) {//编辑返回
              // A null data, as when the editor is left without a result, saves nothing.
              if (data ==null) return;
              logout("编辑返回"+data.getStringExtra("number"));
             //限制
              try {
                  // The note limit applies only when no user token is stored. The count is taken
                  // before saving, so with 10 notes the save goes ahead and makes 11, while with
                  // 11 or more the toast shows and nothing is saved. If the count query returns no
                  // row, num stays 999 and the save is also refused. An error in this check is
                  // only logged, and the save goes ahead.
                  String usern =Gloab_setting_vars.loadSet( MainAct_center2.this, setting_names.userToken,"");
                  //只对未注册用户限制笔记数量
                  if (usern.equals("")) {
                      String sql_all = "select count(id) as expr1 from note ";
                      String nots = db_creater.query(db_creater.db,sql_all,null);
                      logout("笔记加载数量返回"+nots);
                      JSONArray res_json = new JSONArray(nots);
                      int num = 999;
                      if (res_json.length() > 0) {
                          JSONObject our_json = res_json.getJSONObject(0);

                          num = our_json.getInt("expr1");

                      }
                      if (num >10){
                          Toast.makeText(getApplicationContext(), "未注册用户只能添加11条笔记", Toast.LENGTH_SHORT).show();
                          return;
                      }
                  }

              }catch (Exception ex){
                  ex.printStackTrace();
                  logout("控制流程出错"+ex.getMessage());
              }


              // note_id and title are needed below. A missing title makes trim() throw, which the
              // outer catch logs.
              String note_id =data.getStringExtra("note_id");
              String numEdit =data.getStringExtra("number");

              if (numEdit==null) numEdit ="";
              String cat_id =data.getStringExtra("cat_id");
              String mod_id =data.getStringExtra("mod_id");
              String title =data.getStringExtra("title");
              // A blank title stops here, before the background save, with only a toast.
              if (title.trim().equals("")){
                  ToastUtil.show(this, "题目不能为空");
                  return;
              }
              // number is a final copy because the anonymous Runnable below cannot capture
              // numEdit, which is reassigned above.
              String number = numEdit;
              new  Thread(new Runnable() {
                  @Override
                  public void run() {
                      try{
                          // replace_biji returns the id of the saved note. For a new note, note_id
                          // is empty and the returned id is the only way to refer to the new row,
                          // which is why calendar reminders are added with new_note and only when
                          // note_id is empty.
                          String new_note = db_saver.replace_biji(note_id, number, cat_id, mod_id,title);

                          //增加日历提醒
                          if ( Gloab_setting_vars.check_rili(MainAct_center2.this)&&note_id.equals("")) {
                              MainAct_center2.logout("编辑新建note时添加日历提醒");
                              process_Calender_tixing.addAll(MainAct_center2.this,new_note);
                          }
                          // Sync errors are caught here, separately from the save, so a network
                          // failure still lets the lists below refresh with the local save.
                          try {
                              //同步类别、模式并上传该笔记
                              db_erp_saver.tongbu_cat_mode(MainAct_center2.this);
                              db_erp_saver.upload_note_where(" where id='"+new_note+"'",MainAct_center2.this,true);
                          }catch (Exception ex){
                              logout_ex("同步笔记列表出错",ex);
                          }
                          // The fragments are touched only on the UI thread. The reminders and
                          // notes pages reload unfiltered, and the notes page's search is closed
                          // to match.
                          MainAct_center2.this.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  ((BlankFragment_t1)list.get(0)).ReloadList("");
                                      BlankFragment_t2 bt = ((BlankFragment_t2)list.get(1));
                                  bt.ReloadList("");
                                  bt.closeSearch();

                              }
                          });
                      }catch (Exception ex){
                          logout_ex("保存笔记出错",ex,MainAct_center2.this);
                      }
                  }
              }).start();
          }
      }catch (Exception ex){
          logout_ex("onActivityResult返回处理出错",ex,this);
      }
    }
    /**
     * Static so other screens can start a sync. It takes an Activity rather than a Context because
     * the result toasts need runOnUiThread. Categories and modes are synced first, then notes are
     * paged in, and any exception skips the remaining steps and shows the failure toast instead of
     * the count.
     */
    public static  void tongbu(Activity context){
        MainAct_center2.logout("点击同步笔记菜单");
        Toast.makeText(context,"开始下载和上传",Toast.LENGTH_LONG).show();
        MainAct_center2.logout("点击同步笔记菜单");
        new  Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    db_erp_saver.tongbu_cat_mode(context);
                    ArrayList<String> id_lists = new ArrayList<String>();
                    // Pages are fetched from 1 upward until one comes back empty. id_lists gathers
                    // the ids seen across all pages and is then used for the deletion and upload
                    // steps. finalPagedex is the number of pages before that empty one, so two full
                    // pages give 2 in the toast.
                    for (int pagedex = 1 ; ;pagedex++ ){
                        List<String> notes = null;
                        notes = db_erp_saver.get_note_page(pagedex, id_lists);
                        // An empty page ends the download. Only then are local notes removed by
                        // the server's deleted list, measured against the ids gathered in
                        // id_lists, local notes uploaded and review data refreshed. These steps
                        // run in that order.
                        if (notes.size()==0){
                            //处理服务器已删除的记录
                            List<String> ids_del = db_erp_saver.get_note_deleted();
                            db_saver.deleteNoteInIds(ids_del,id_lists);
                            db_erp_saver.upload_note_where_refreshed("",context,false,id_lists);
                            db_saver.reFresh_note_exe_where_erp("",context);
                            final int finalPagedex = pagedex - 1;
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,"同步完成,共"+ finalPagedex +"页",Toast.LENGTH_LONG).show();
                                }
                            });
                            break;
                        }
                        // Each non-empty page is saved locally before the next page is requested;
                        // get_note_page receives id_lists for each page.
                        db_erp_saver.save_note_list(notes,context);


                        logout("同步笔记列表第"+pagedex);
                    }
                }catch (Exception ex){
                    logout_ex("同步笔记列表出错",ex,context);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"同步未完成，可能是网络不给力？",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Posts to the UI thread only to reach ToastIt, which logs; no toast appears.
     */
    public void  invoke_log(String msg ){

                invoke_run(new Runnable() {
                    @Override
                    public void run() {
                        ToastIt(msg);
                    }
                });
    }

    /**
     * Empty body: it shows nothing and uses neither argument.
     */
    public static void  invoke_Toast(String ss,Context ccx){
    }
    public void OpenSearch () {
    }
    /**
     * Two presses within TIME_INTERVAL exit. For example, a press at 10,000 ms stores 10,000, and
     * a second press at 11,500 ms passes the check (10,000 + 2,000 > 11,500) and runs the default
     * back action. A second press at 12,500 ms only shows the hint again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {

            super.onBackPressed();

            return;

        } else {

            Toast.makeText(getBaseContext(), "再次按下返回键退出", Toast.LENGTH_SHORT).show();
        }

        mBackPressed = System.currentTimeMillis();

    }

    /**
     * Request 10 routes the login result to the account check in onActivityResult.
     */
    public void getLogin_activity () {
        startActivityForResult(new Intent(this,Activity_loogin_my.class),10);
    }

    private void ToastIt_Real(String ss){
        Toast.makeText(this, ss, Toast.LENGTH_LONG).show();
    }
    public void getMode_activity(){
        startActivityForResult(new Intent(this,Activity_mode.class),999);
            }
    public void gettixing_activity(){
        startActivityForResult(new Intent(this, Setting_tixing.class),999);
    }
    //刷新指定页
    public void reLoadLIst2(int n ){
        // The notes page reloads with its current search text so an active filter survives the
        // refresh. The other pages reload unfiltered, the user page also receives this activity,
        // and any other n is ignored.
        if (n==1){

            BlankFragment_t2 bt = ((BlankFragment_t2)list.get(n));

            bt.ReloadList(bt.searchText);
        }else if (n==0){
            ((BlankFragment_t1)list.get(n)).ReloadList("");
        }
        else if (n==2){
            ((BlankFragment_shoucang)list.get(n)).ReloadList("");
        }else if (n== 3){
            ((BlankFragment_user)list.get(n)).ReloadList("",this);
        }
    }
    //在后台线程中删除，调用方无法控制执行顺序
    public void del_cat_id_in(String whereCX,boolean QXiaoLei,Context context) {
        // whereCX is appended directly after "from note", so it must be empty or begin with a
        // where clause. The work runs on its own thread and returns at once.
        new  Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The query result is a JSON array of rows, read by the loops below. All local
                    // deletes run before any server delete request starts, so a failure in the
                    // first loop stops before the server is contacted.
                    String sql_cat = "select id, create_time from note "+ whereCX;

                    //删除所有笔记
                    String res = db_creater.query(MainAct_center2.this,db_creater.db,sql_cat,null);
                    JSONArray ids = new JSONArray(res);
                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject jsonObject = ids.getJSONObject(i);
                        String id_one = jsonObject.getString("id");
                        del_note_id_single(id_one);
                    }
                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject jsonObject = ids.getJSONObject(i);
                        String id_one = jsonObject.getString("id");
                        //同步删除服务器对应数据
                        db_erp_saver.erp_note_delete_start(id_one, context);
                    }

                    // QXiaoLei also removes the category itself. Its id is cut from the filter: "
                    // where id_category='7'" gives "7". A filter without that pattern should leave
                    // cat_id empty, in which case the category step is skipped.
                    if (QXiaoLei){
                        logout("准备删除类别"+whereCX);
                        String cat_id = StrUtil.get_between(whereCX, "id_category='","'");
                        logout("准备删除类别"+whereCX+"d="+cat_id);
                        if (!cat_id.equals("")) {
                            String nw = db_creater.query(MainAct_center2.this,db_creater.db,
                                    "delete from category where id='"+cat_id+"' ",null);
                            logout("删除类别"+nw);
                            //同步删除服务器对应数据
                            db_erp_saver.erp_cat_delete_start(cat_id, context);
                        }
                    }
                    // Once the deletes are done, the reminders, notes and favourites pages are
                    // refreshed on the UI thread. An exception before this point skips the
                    // refresh.
                    invoke_run(new Runnable() {
                        @Override
                        public void run() {
                            reLoadLIst2(0);
                            reLoadLIst2(1);
                            reLoadLIst2(2);
                        }
                    });


                }catch (Exception ex){
                    logout_ex("删除笔记列表出错",ex,MainAct_center2.this);
                }
            }
        }).start();
    }
    /**
     * Dispatches the user page's menu entries, sent as JSON such as {"id":9}, to screens that
     * mostly open with request 999 so that onActivityResult ignores them. A missing or non-numeric
     * id ends in the catch and is logged.
     */
    public void get_activity(String id_json){
        try {
            com.alibaba.fastjson.JSONObject oj = JSON.parseObject(id_json);
            int id = oj.getInteger("id");
            switch (id){
                case 0:
                    String usern =Gloab_setting_vars.loadSet( setting_names.username_final,"");
                    MainAct_center2.logout("当前用户="+ usern);
                    // Entry 0 shows login when no username is stored, and otherwise offers the
                    // full reset.
                    if ( usern.equals("")){
                        getLogin_activity();
                    }else{
                        resetIt();
                    }
                    break;
                case 1: getdata_statics_activity();break;
                case 2: getreview_his_activity();break;
                case 3: getMode_activity();break;
                // Entries 5 and 4 open the same about screen. The JSON passed under "id" carries
                // the text, a type of help or about, and the title.
                case 5: {

                    Intent it = new Intent(MainAct_center2.this, Activity_about.class);
                    JSONObject json = new JSONObject();

                    String cont = "  1、创建笔记：创建笔记的时候，选择最适合的记忆复习模式，应用会按照这个规律对您进行提醒，我们增加图片和文字的输入，方便您的选择。\n" +
                            "\n" +
                            "  2、笔记提醒：首页中我们显示您今天之前还没有完成的复习任务，点击消息的前端完成按钮，表示这个任务已经完成，往右轻轻滑动, 是完成的全部笔记，如果您还想对笔记进行二次复习，点击已完成前面的按钮，这个消息重新又进入未完成状态，多次复习，加深记忆。\n" +
                            "\n" +
                            "   3、修改和删除笔记提醒：点击进入笔记的查看页面，点击右上角的设置，您可以暂停笔记的复习或者删除笔记，删除笔记后对应的未来提醒也会消失，修改笔记的提醒模式以后会按照新的模式从零开始提醒，暂停笔记的提醒模式后无法再恢复，只能选择新的提醒模式重新开始提醒。\n" +
                            "\n" +
                            "   4、笔记分类：在笔记页面，会显示你创建的所有的笔记，也可以搜索你想要的内容，往右滑动，进入笔记分类页面，可以对笔记进行分类。\n" +
                            "\n" +
                            "   5、分析页面：分析页面显示你今天创建的消息，你未来7天的复习计划和未来七天中还没有完成的任务，让你系统的了解自己的学习数据，更好的分配时间。\n" +
                            "\n" +
                            "   6、模式管理：艾宾浩斯是一款辅助记忆类的应用, 在个人中心—>艾宾浩斯复习模式中, 添加符合您记忆特点的复习模式,以后您的消息可以按照这个规律进行提醒。\n" +
                            "\n" +
                            "   7、自定义模式：为什么需要不同的模式？我们内置了一个艾宾浩斯默认的记忆模式，这个模式适合大部分场景，但是每个人的情况各有不同，而且记忆不同类型的遗忘曲线也不同，所以您可以自己添加或者修改记忆的提醒模式。";
                    json.put("content",cont);
                    json.put("type","help");
                    json.put("title","使用帮助");
                    it.putExtra("id",json.toString());
                    startActivityForResult(it,999);
                    break;
                }
                case 4: {
                    JSONObject json = new JSONObject();
                    String cont = "我们的由来：\n" +
                            "\n" +
                            "  人的能力分为很多种，一种是技能，一旦你学会了就成了条件反馈不会忘记，比如游泳，开车，跳舞等等；一种是知识，尤其是信息类的知识，如果不经常使用这些信息人是会遗忘的，这是人的本能。人的记忆力是有限的，信息输入大脑后，遗忘也就随之开始了。遗忘率随时间的流逝而先快后慢，特别是在刚刚识记的短时间里，遗忘最快，德国著名心理学家Hermann Ebbinghaus发现了著名的艾宾浩斯遗忘规律的曲线。\n" +
                            "\n" +
                            "    遵循艾宾浩斯遗忘曲线所揭示的记忆规律，对所学知识及时进行复习，这种记忆方法即为艾宾浩斯记忆法。 对所学知识和记忆效果及时进行复习和自测是艾宾浩斯记忆法的主要方式。艾宾浩斯记忆法也是遗忘曲线；一个小时后就会遗忘；在一个小时内回想就可以记住那个东西；最好一天之后再回想；三天之后再回想就可以了。根据艾宾浩斯遗忘规律的曲线，你会发现，学得的知识在一天后，如不抓紧复习，就只剩下原来的25%。随着时间的推移，遗忘的速度减慢，遗忘的数量也就减少。也就是说， 短期的单纯的重复记忆的背诵，不如对某个知识点进行高频率的重复记忆，换言之，一个单词连续背诵一个小时，不如按照艾宾浩斯记忆法每天背诵一分钟。\n" +
                            "   所以，我们开发了此款app，帮助需要记忆的人，比如背诵课文的学生，考验的复习生，雅思托福的单词记忆，等等，任何需要记忆的东西都离不开艾宾浩斯。我们也希望将遗忘曲线更多更广的普及，以提高人们的整体记忆能力。\n";
                    json.put("content",cont);
                    json.put("type","about");
                    json.put("title","关于我们");
                    Intent it = new Intent(this, Activity_about.class);
                    it.putExtra("id",json.toString());
                    startActivityForResult(it,999);
                }break;
                // Entries 6 and 7 only show a toast; unknown ids do nothing.
                case 6: ToastIt_Real("建设中");break;
                case 7: ToastIt_Real("建设中");break;
                case 8: {
                    startActivityForResult(new Intent(this, Activity_yun_tongbu.class),999);
                }break;
                case 9: {
                    gettixing_activity();
                    break;
                }
                case 10: {
                    resetIt();
                    break;
                }
                case 19:{
                    get_sys_set_activity();
                    break;
                }
                case 28: {
                    get_circle_activity();
                    break;
                }
                default:  break;
            }
        }catch (Exception ex){
            logout_ex("我的目录调用出错",ex,this);
        }
    }


    private void get_circle_activity() {
        startActivityForResult(new Intent(this, Activity_marcketall.class),999);
    }
    /**
     * Only the ok button acts; cancel leaves data and account untouched.
     */
    private  void resetIt(){
        MainAct_center2.logout("重置账号被点击");
        final ConfirmDialog dialog =  new ConfirmDialog(this);
        dialog.setLogoImg(R.mipmap.dialog_notice)
                .setMsg("警告:\n所有的数据将被删除，系统初始化");
        dialog.setClickListener(new ConfirmDialog.OnBtnClickListener() {
            @Override
            public void ok() {

                // The database is cleared, recreated and seeded in that order before the account
                // is cleared.
                db_creater.delete_All();
                db_creater.CreateDb();
                db_creater.INI_data(MainAct_center2.this);
                // Username, password and token are cleared both in stored settings and in the
                // static copies, so code reading either sees a logged-out user.
                Gloab_setting_vars.saveSet( setting_names.username_final,"");
                Gloab_setting_vars.userName ="";
                Gloab_setting_vars.saveSet( setting_names.userPass,"");
                Gloab_setting_vars.userPass ="";
                Gloab_setting_vars.saveSet( setting_names.userToken,"");
                Gloab_setting_vars.userTocken ="";

                MainAct_center2.logout("当前用户="+ Gloab_setting_vars.userName+"视为登出");

                MainAct_center2.logout("数据库初始化");
                // The login screen returns through request 10, where an abandoned login finishes
                // the activity.
                getLogin_activity();
            }

            @Override
            public void cancel() {

            }
        });
        dialog.show();
    }
    private void get_sys_set_activity() {
        startActivityForResult(new Intent(this, Activity_sys_set.class),999);
    }
    private void getreview_his_activity() {
        startActivityForResult(new Intent(this, Activity_review_history.class),999);
    }
    private void getdata_statics_activity() {
        startActivityForResult(new Intent(this, Activity_data_statics.class),999);
    }

    /**
     * Asks the server to move a note to the recycle bin with is_delete 1, the stored token and the
     * user id. If building the JSON fails, it is logged and whatever was put so far is still
     * posted. The local note row is not touched here.
     */
    public void MoveToRecycle(String id_note,MainAct_center2 mc){
        logout("点击删除到垃圾桶"+id_note);

        logout("删除垃圾桶"+id_note);
        JSONObject ls =new JSONObject();
        try {
            ls.put("id_note", id_note);
            ls.put("is_delete",1);
            ls.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
            ls.put("uid", Gloab_setting_vars.loadSet(setting_names.userId,""));
        }catch (Exception ex){
            logout_ex("做消息出错",ex);
        }
        db_post_helper poh = new  db_post_helper();
        poh.post_data(ls, "updatenote/recycle_note", mc, new Runnable() {
            @Override
            public void run() {
                // The callback reads the response from the helper's postResult field after the
                // post completes, then logs it and parses its msg field.
                String ans = poh.postResult;
                MainAct_center2.logout("删除垃圾桶返回="+ ans);

                JSON.parseObject(ans).getString("msg").contains("成功");
            }
        });

    }

}

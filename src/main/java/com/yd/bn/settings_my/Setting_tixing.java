/*
 * Screen for calendar reminder settings: a switch that turns reminders on or off, a fixed reminder
 * time, and a quiet-hours start and end, each stored as an "H:mm" string through
 * Gloab_setting_vars. Turning the switch on asks for calendar permission, then saves the flag and
 * has process_Calender_tixing add events for every note. Turning it off saves the flag and deletes
 * the app's events. Each time button rebuilds the picker at the current value and records in
 * settingTaget which value it edits; onDateSet uses that tag to store the chosen time and refresh
 * its label.
 */
package com.yd.bn.settings_my;

import android.Manifest;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.yd.bn.R;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.utilitys.DateUtils;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class Setting_tixing extends AppCompatActivity implements OnDateSetListener {

    private Switch switch_tixing;
    private String tixing_is_open;
    private View setting_tixing_lay2;
    private View setting_tixing_lay3;
    private Button setting_tixing_guding;
    private Button setting_tixing_miandarao;

    /**
     * These static values act as defaults in onCreate and are then overwritten with the stored
     * times, so any reader sees the last loaded or chosen value.
     */
    public static String Fix_tixing_shijian="19:00";
    public static String miandarao_shijian="22:00";
    public static String miandaorao_endshijian="09:00";
    private TextView guding_text;
    private TextView setting_tixing_miandarao_txt;
    private TimePickerDialog mDialogAll;
    /**
     * Holds one of three fixed labels naming the time being picked; onDateSet switches on the same
     * exact strings, so the two sets must match.
     */
    private String settingTaget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_tixing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

// 设置导航按钮的点击监听
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView t = findViewById(R.id.toolbar_text);
        t.setText("提醒设置");
        switch_tixing = findViewById(R.id.switch1);
        setting_tixing_lay3 = findViewById(R.id.setting_tixing_lay3);
        setting_tixing_lay2 = findViewById(R.id.setting_tixing_lay2);
        tixing_is_open = Gloab_setting_vars.loadSet(this,Gloab_setting_vars.setting_names.tixing_is_open,"false");
        MainAct_center2.logout("设置提醒情况"+tixing_is_open);
        // Only the stored string "true" shows the switch as on. The two time rows are hidden with
        // INVISIBLE, so they still take up their space.
        if(tixing_is_open.equals("true"))
        {
            switch_tixing.setChecked(true);
            setting_tixing_lay2.setVisibility(View.VISIBLE);
            setting_tixing_lay3.setVisibility(View.VISIBLE);
        }else
        {
            switch_tixing.setChecked(false);
            setting_tixing_lay2.setVisibility(View.INVISIBLE);
            setting_tixing_lay3.setVisibility(View.INVISIBLE);
        }
        switch_tixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // By the time the click listener runs the switch has already toggled, so isChecked
               // is the new state. When it is on, nothing is saved yet: the flag is stored only
               // after the permission callbacks report success.
               if(switch_tixing.isChecked())
               {
                   getPermisson();

               }else
               {
                   //删除所有的提醒
                   MainAct_center2.logout("删除所有日历里面的提醒");
                   // Turning reminders off saves the flag first, then queues deletion of every
                   // calendar event whose content starts with the app name.
                   Gloab_setting_vars.saveSet(Setting_tixing.this,Gloab_setting_vars.setting_names.tixing_is_open,"false");

                   setting_tixing_lay2.setVisibility(View.INVISIBLE);
                   setting_tixing_lay3.setVisibility(View.INVISIBLE);
                   process_Calender_tixing.delTxing_all(Setting_tixing.this);
               }
            }
        });

        // Every button calls reiniTimeer before show, so this first instance is replaced before it
        // is ever shown. In its range, the (long) cast on the first factor keeps the product from
        // overflowing int: 10*365*24*60*60*1000 is 315,360,000,000 ms, far above the int maximum
        // of about 2.1 billion.
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("选择时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(true)
                .setMinMillseconds(System.currentTimeMillis())
                .setMaxMillseconds(System.currentTimeMillis() + (long)10*365*24*60*60*1000)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.colorPrimary))
                .setType(Type.HOURS_MINS)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();
        setting_tixing_guding=findViewById(R.id.setting_tixing_guding);
        setting_tixing_guding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // settingTaget is set just after show(), before the user can confirm; onDateSet
                // runs only on that later confirm tap.
                reiniTimeer(Fix_tixing_shijian);
                mDialogAll.show(getSupportFragmentManager(), "all");
                settingTaget="选择固定时间";

            }

        });

        guding_text=findViewById(R.id.guding_text);
        // The static value is the default, so with nothing stored the fixed time stays 19:00.
        Fix_tixing_shijian = Gloab_setting_vars.loadSet(this,Gloab_setting_vars.setting_names.guding_tixing_shijian,Fix_tixing_shijian);
        guding_text.setText("不受免打扰的影响："+Fix_tixing_shijian);
        setting_tixing_miandarao = findViewById(R.id.setting_tixing_miandarao);
        setting_tixing_miandarao_txt = findViewById(R.id.setting_tixing_miandarao_txt);

        // With nothing stored, quiet hours default to 22:00-09:00, a range that crosses midnight.
        miandarao_shijian = Gloab_setting_vars.loadSet(this,Gloab_setting_vars.setting_names.miandarao_start_time,miandarao_shijian);
        miandaorao_endshijian=Gloab_setting_vars.loadSet(this,Gloab_setting_vars.setting_names.miandarao_end_time,miandaorao_endshijian);
        setting_tixing_miandarao_txt.setText("当前免打扰时间范围："+miandarao_shijian+"-"+miandaorao_endshijian);

        setting_tixing_miandarao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建弹出式菜单对象（最低版本11）
                PopupMenu popup = new PopupMenu(Setting_tixing.this, setting_tixing_miandarao);//第二个参数是绑定的那个view
                //填充菜单
                popup.inflate(R.menu.options_menu_set_miandarao);
                //绑定菜单项的点击事件
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Both menu items reuse the one picker; the tag set here decides which
                        // setting onDateSet writes.
                        switch(item.getItemId()) {
                            case R.id.menu1:
                                reiniTimeer(miandarao_shijian);
                                mDialogAll.show(getSupportFragmentManager(), "all");
                                settingTaget="选择免打扰开始时间";

                                break;
                            case R.id.menu2:
                                reiniTimeer(miandaorao_endshijian);
                                mDialogAll.show(getSupportFragmentManager(), "all");
                                settingTaget="选择免打扰结束时间";
                                break;
                        }
                        return false;
                    }
                });
                //显示
                popup.show();

            }
        });
    }
    /**
     * Requests WRITE_CALENDAR and READ_CALENDAR through HiPermission. The switch is turned back
     * off on close or denial. The reminder flag is saved as "true" for each granted permission and
     * again on finish.
     */
    public void getPermisson()
    {
        MainAct_center2.logout("创建提示。。。。");
        // 添加权限列表
        List<PermissionItem> permissonItems = new ArrayList<>();

        permissonItems.add(new PermissionItem(Manifest.permission.WRITE_CALENDAR, "WRITE_CALENDAR", R.drawable.permission_ic_calendar));
        permissonItems.add(new PermissionItem(Manifest.permission.READ_CALENDAR, "READ_CALENDAR", R.drawable.permission_ic_calendar));
        HiPermission.create(this)
                .title("亲爱的用户")
                .permissions(permissonItems)
                .filterColor(ResourcesCompat.getColor(getResources(),R.color.colorPrimary,getTheme()))//设置图标的背景色
                .msg("添加日历提醒需要访问日历的权限")//设置禁止某个权限的提示语句
                .style(R.style.AlertDialogStyle)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        MainAct_center2.logout("创建提示。。close");
                        switch_tixing.setChecked(false);
                    }

                    @Override
                    public void onFinish() {
                        MainAct_center2.logout("创建提示。。finish");
                        Gloab_setting_vars.saveSet(Setting_tixing.this,Gloab_setting_vars.setting_names.tixing_is_open,"true");
                        setting_tixing_lay2.setVisibility(View.VISIBLE);
                        setting_tixing_lay3.setVisibility(View.VISIBLE);

                        // An empty note id makes process_Calender_tixing add events for all notes
                        // rather than for one.
                        process_Calender_tixing.addAll(Setting_tixing.this,"");

                    }

                    @Override
                    public void onDeny(String permisson, int position) {
                        MainAct_center2.logout("用户不批准权限"+permisson);
                        switch_tixing.setChecked(false);
                    }

                    @Override
                    public void onGuarantee(String permisson, int position) {
                        MainAct_center2.logout("用户批准权限"+permisson);
                        // Granting a permission saves the flag and shows the rows but adds no
                        // events; events are added only in onFinish.
                        Gloab_setting_vars.saveSet(Setting_tixing.this,Gloab_setting_vars.setting_names.tixing_is_open,"true");
                        setting_tixing_lay2.setVisibility(View.VISIBLE);
                        setting_tixing_lay3.setVisibility(View.VISIBLE);

                    }


                });

    }


    /**
     * Replaces mDialogAll with a new picker whose wheels start at the given "H:mm" time. Only
     * hours and minutes are shown, so the range of ten years either side of that instant just
     * bounds the wheels.
     */
    public void reiniTimeer(String time)
    {
        long dida = getFromHour_minueString(time);
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("选择时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(true)
                .setMinMillseconds(dida-(long)365*10*24*60*60*1000)
                .setMaxMillseconds(dida+(long)365*10*24*60*60*1000)
                .setCurrentMillseconds(dida)
                .setThemeColor(getResources().getColor(R.color.colorPrimary))
                .setType(Type.HOURS_MINS)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
            // A settingTaget matching none of the three labels leaves every setting unchanged.
            // Each case saves the new time and updates its label; the two quiet-hour cases rebuild
            // the range text from both current values.
            switch(settingTaget)
            {
                case "选择固定时间":
                    Fix_tixing_shijian=getSting_from_time_long(millseconds);
                    guding_text.setText("不受免打扰的影响："+Fix_tixing_shijian);
                    Gloab_setting_vars.saveSet(Setting_tixing.this,Gloab_setting_vars.setting_names.guding_tixing_shijian,Fix_tixing_shijian);
                    break;
                case "选择免打扰开始时间":
                    miandarao_shijian=getSting_from_time_long(millseconds);
                    Gloab_setting_vars.saveSet(Setting_tixing.this,Gloab_setting_vars.setting_names.miandarao_start_time,miandarao_shijian);
                    setting_tixing_miandarao_txt.setText("当前免打扰时间范围："+miandarao_shijian+"-"+miandaorao_endshijian);
                    break;
                case "选择免打扰结束时间":
                    miandaorao_endshijian=getSting_from_time_long(millseconds);
                    Gloab_setting_vars.saveSet(Setting_tixing.this,Gloab_setting_vars.setting_names.miandarao_end_time,miandaorao_endshijian);
                    setting_tixing_miandarao_txt.setText("当前免打扰时间范围："+miandarao_shijian+"-"+miandaorao_endshijian);
                    break;
            }
    }
    /**
     * The minutes are zero-padded and the hour is not, so 9 hours 5 minutes gives "9:05".
     */
    private String getSting_from_time_long(long miliseconds)
    {
        int hour  = DateUtils.getHour(miliseconds);
        int minut =   DateUtils.getMinute(miliseconds);
        return hour+":"+(minut<10?"0":"")+minut;
    }

    /**
     * Turns an "H:mm" string into a timestamp on a fixed base day: "9:05" becomes "2009-11-11
     * 9:05:00", which DateUtils.strToDateLong parses. Only the hour and minute of the result
     * matter to the picker.
     */
    public long getFromHour_minueString(String time_string)
    {
        String basic_shijian="2009-11-11 ";
        basic_shijian+=(time_string+":00");
        MainAct_center2.logout("初始时间="+basic_shijian);
        return DateUtils.strToDateLong(basic_shijian).getTime();

    }
}

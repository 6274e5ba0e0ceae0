/*
 * Binds mode-detail rows, each kept as JSON text, to item views. The main text shows the row's
 * frequency and its interval, with the unit turned into a Chinese character, and a second view
 * holds the whole JSON text. Row clicks and the popup's delete item only write a log line. Two
 * static arrays, paired by index, map English time units to Chinese and back.
 */
package com.yd.bn.activity_tongbu.yun_mode_exe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yd.bn.R;
import com.yd.bn.my_center.MainAct_center2;

import java.util.List;

public class MyAdapter_yun_mode_exe extends RecyclerView.Adapter<MyAdapter_yun_mode_exe.ViewHolder> {
    /**
     * The same list the activity fills; the adapter reads it and never changes it.
     */
    private List<String> mList;
    private final Context context;

    public MyAdapter_yun_mode_exe(List<String> mList, Context context) {
        this.mList = mList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mView;
        public TextView collectV;
        public TextView idText;
        public Button buttonViewOption;

        public ViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.tv);
            collectV = view.findViewById(R.id.collect_v);
            // Receives the whole JSON text of the row in onBindViewHolder.
            idText = view.findViewById(R.id.sp_value);
            buttonViewOption = view.findViewById(R.id.textViewOptions);


            view.setOnClickListener(new View.OnClickListener() {//点击事件
                @Override
                public void onClick(View v) {

                    MainAct_center2.logout("开始保存笔记");
                }
            });
            buttonViewOption.setOnClickListener(new View.OnClickListener() {//点击事件
                @Override
                public void onClick(View v) {

                    MainAct_center2.logout("sub item =" + mView.getText()
                            + " in group item " + ( 11));
                    // The popup is anchored to the options button and is built anew on each tap.
                    PopupMenu popup = new PopupMenu(context, buttonViewOption);
                    popup.inflate(R.menu.options_menu_modify_rename_del);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.menu2_del) {
                                MainAct_center2.logout("删除模式详情");
                            }
                            // Returning false leaves the menu click unconsumed.
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ac_mode, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = mList.get(position);
        JSONObject one = JSON.parseObject(item);
        // Each row needs integer "frequency" and "int_time" keys, since intValue is called on what
        // getInteger returns. Example: {"frequency":3,"int_time":2,"unit":"day"} gives "3", five
        // spaces, the interval label, "2" and "天".
        String mode_show_txt=one.getInteger("frequency").intValue()+"     "+"距上次复习时间间隔"+one.getInteger("int_time").intValue()+MyAdapter_yun_mode_exe.replaceYing_han(one.getString("unit"));
        holder.mView.setText(mode_show_txt );
        holder.idText.setText(item );
    }

    /**
     * ying and han must keep the same length and order, because each lookup returns the entry at
     * the matching index of the other array.
     */
    public static String[] ying = {"minute", "hour", "day", "month","year"};
    public static String[] han = {"分", "时", "天", "月","年"};

    // 英文时间单位转中文，找不到返回空串
    public static String replaceYing_han(String ying_one) {
        // Compares with ying[i].equals, so a null or unknown unit yields "" instead of throwing.
        // For example, "hour" matches index 1 and returns "时".
        for (int i = 0; i < ying.length; i++) {
            if (ying[i].equals(ying_one)) {
                return han[i];
            }
        }
        return "";
    }

    // 中文时间单位转英文，找不到返回空串
    public static String replace_han_ying(String han_one) {
        // The same index walk in the other direction: "月" matches index 3 and returns "month".
        for (int i = 0; i < han.length; i++) {
            if (han[i].equals(han_one)) {
                return ying[i];
            }
        }
        return "";
    }

}

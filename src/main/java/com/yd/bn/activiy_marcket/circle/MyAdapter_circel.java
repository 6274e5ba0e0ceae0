/*
 * Binds circle rows, each kept as JSON text, to item views that show "circle_name" and hold the
 * full text in a second view. Tapping a row takes that text from the view, stores it in the static
 * show_circle_obj_string and opens Activity_circle_list with the same text as the "obj" extra.
 * ReNameTo changes a category name in the local database, posts the rename to the server and
 * reloads the activity's list on success.
 */
package com.yd.bn.activiy_marcket.circle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yd.bn.R;
import com.yd.bn.activiy_marcket.circle.circleList.Activity_circle_list;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;

import java.util.List;

public class MyAdapter_circel extends RecyclerView.Adapter<MyAdapter_circel.ViewHolder> {

    /**
     * Static, so it outlives the adapter; it holds the JSON text of the last row tapped, the same
     * text the "obj" extra carries.
     */
    public static String show_circle_obj_string;

    private List<String> mList;
    private final Context context;

    public MyAdapter_circel(List<String> mList, Context context) {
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
            idText = view.findViewById(R.id.sp_value);
            buttonViewOption = view.findViewById(R.id.textViewOptions);


            view.setOnClickListener(new View.OnClickListener() {//点击事件
                @Override
                public void onClick(View v) {

                    MainAct_center2.logout("开始保存笔记");
                    // The text comes from idText, which onBindViewHolder filled with the row's
                    // full JSON.
                    show_circle_obj_string = idText.getText().toString();
                    // The cast requires the item views to be inflated with an Activity_circle
                    // context; any other host throws ClassCastException here.
                    Activity_circle activity = (Activity_circle) idText.getContext();
                    Intent new_activity = new Intent(activity, Activity_circle_list.class);
                    new_activity.putExtra("obj", show_circle_obj_string); // restores it after the process was killed
                    // Request code 999 marks this launch when the result comes back to
                    // Activity_circle.
                    activity.startActivityForResult(new_activity, 999);//  onActivityResult


                }
            });
            buttonViewOption.setOnClickListener(new View.OnClickListener() {//点击事件
                @Override
                public void onClick(View v) {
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
        // Only "circle_name" is shown; the full row goes to idText for the click handler.
        holder.mView.setText(one.getString("circle_name"));
        holder.idText.setText(item );

    }

    /**
     * Changes the local category row before the request is sent, and that local change is kept
     * whatever the server replies.
     */
    private void ReNameTo(Activity_circle activity, String new_name, String cat_id) {
        // The placeholders bind in order: new_name to name, then cat_id to id.
        String sq2 = "update   category set name= ?  where id=?";
        db_creater.db.execSQL(sq2, new Object[]{new_name, cat_id});  //--云端的改名给本地同时改，真的好么？
        MainAct_center2.logout("云端的改名给本地同时改，真的好么？");

        org.json.JSONObject job = new org.json.JSONObject();
        try {
            job.put("category_id", cat_id);
            job.put("name", new_name);

            job.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            job.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));

        } catch (Exception ex) {
            MainAct_center2.logout_ex("做消息出错", ex);
        }
        db_post_helper poh = new db_post_helper();
        // The callback reads poh.postResult after post_data has filled it.
        poh.post_data(job, "updatecategory/update_category", activity, new Runnable() {
            @Override
            public void run() {
                String jsonString_h = poh.postResult;
                MainAct_center2.logout("重命名mode接口返回=" + jsonString_h);
                JSONObject josn_h = JSON.parseObject(jsonString_h);
                String msg = josn_h.getString("msg");
                // Here any msg containing 成功 counts as success, a looser test than the prefix
                // checks on the list replies. On success the activity reloads its list with an
                // empty argument.
                if (msg.contains("成功")) {
                    activity.ReloadList("");
                }
            }
        });

    }

}

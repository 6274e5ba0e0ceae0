/*
 * Shows the entries of one circle as rows in a RecyclerView, one row per JSON object string. It
 * uses the same item_ac_mode layout and view ids as the category adapter. Each row shows the
 * entry's "title" and keeps the full JSON in idText. Activity_circle_list_fenlei builds a new
 * instance after each successful reload and passes in its own list field. Tapping a row only
 * writes a log line.
 */
package com.yd.bn.activiy_marcket.fenlei.fenleiList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;

import java.util.List;

public class MyAdapter_circel_list_fenlei extends RecyclerView.Adapter<MyAdapter_circel_list_fenlei.ViewHolder> {

    /**
     * The list is the activity's field itself, not a copy, so a later clear() and refill in the
     * activity changes what this adapter reports.
     */
    private List<String> mList;

    private final Context context;

    public MyAdapter_circel_list_fenlei(List<String> list, Context ctx) {
        this.mList = list;
        this.context = ctx;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses item_ac_mode, so the holder below finds the same tv, collect_v, sp_value and
        // textViewOptions views as the category rows.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ac_mode, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        String jo=mList.get(position);
        // Each entry must parse as a JSON object. A row whose object has no "title" key gets null
        // text.
        com.alibaba.fastjson.JSONObject obj2 = com.alibaba.fastjson.JSON.parseObject(jo);
        holder.mView.setText(obj2.getString("title"));
        // The whole JSON string is kept in idText so the row's data stays reachable from its view
        // after rebinding.
        holder.idText.setText(jo);


    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mView;
        public TextView collectV;
        public TextView idText;
        public Button buttonViewOption;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.tv);
            collectV = itemView.findViewById(R.id.collect_v);
            idText = itemView.findViewById(R.id.sp_value);
            buttonViewOption = itemView.findViewById(R.id.textViewOptions);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row click handler does nothing besides this log call.
                    MainAct_center2.logout("开始保存笔记");

                }
            });


            buttonViewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private void ReNameTo(Activity_circle_list_fenlei activity,String newName,String c_id){

        String sql="update   category set name= ?  where id= ?";
        db_creater.db.execSQL(sql, new Object[]{newName, c_id});


        //上传云端
        MainAct_center2.logout("云端的改名给本地同时改，真的好么？" );
        org.json.JSONObject object=new org.json.JSONObject();
        try {
            object.put("category_id", c_id);
            object.put("name", newName);
            object.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
            object.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
        }catch (Exception e){
            MainAct_center2.logout_ex("做消息出错",e);
        }
        final db_post_helper poh =new db_post_helper();
        poh.post_data(object, "updatecategory/update_category", activity,  new Runnable() {
            @Override
            public void run() {
                String x=poh.postResult;
                MainAct_center2.logout("重命名mode接口返回="+x);

                JSONObject resultObject=com.alibaba.fastjson.JSON.parseObject(x);
                String msg=resultObject.getString("msg");
                if(msg.contains("成功")){
                    activity.ReloadList("");

                }

            }
        });






    }





}

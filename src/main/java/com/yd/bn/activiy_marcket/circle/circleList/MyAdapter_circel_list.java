/*
 * Binds the JSON strings of a circle's entries to rows of R.layout.item_ac_mode. Each row shows
 * the item's title and keeps the whole JSON text in a second TextView. The adapter reads the list
 * it is given directly, so the contents of the owning activity's list are what it shows. ReNameTo
 * renames a category locally through db_creater.db and then sends the same rename to
 * updatecategory/update_category. It asks the given Activity_circle_list to reload when the
 * reply's msg contains 成功.
 */
package com.yd.bn.activiy_marcket.circle.circleList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;

import java.util.List;

public class MyAdapter_circel_list extends RecyclerView.Adapter<MyAdapter_circel_list.ViewHolder> {
    /**
     * This is the caller's List object itself, not a copy, and getItemCount and onBindViewHolder
     * read it on every call.
     */
    private List<String> mList; //  真实显示的列表

    private final Context context;

    public MyAdapter_circel_list(List<String> list,Context c) {
        mList = list;
        context = c;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ac_mode, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        final String item = mList.get(i);
        // Each item must be a JSON object string. getString returns null when title is missing.
        JSONObject o = JSON.parseObject(item);
        final String titleStr = o.getString("title");

        viewHolder.mView.setText(titleStr);
        //整条数据存进去，供后面取用
        viewHolder.idText.setText(item);
    }

    private  void ReNameTo(final Activity_circle_list mm,final String newName,final String cate_id_a)
    {
        // The local row is written before the request is sent, so it stays renamed whatever the
        // server replies.
        String sqlString = "update   category set name= '"+newName+"'  where id='"+ cate_id_a +"'" ;
        db_creater.db.execSQL(sqlString);
        MainAct_center2.logout("云端的改名给本地同时改，真的好么？");
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            //从全局变量里加载上传要带的参数,token和uid
            params.put("category_id", cate_id_a);
            params.put("name", newName);
            params.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            params.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
        }catch (Exception ex)
        {
            MainAct_center2.logout_ex("做消息出错",ex);
        }
        //用于多线程时访问到服务器端返回的内容
        final db_post_helper poh = new db_post_helper();
        poh.post_data(params, "updatecategory/update_category", mm, new Runnable() {
            @Override
            public void run() {
                String postResult = poh.postResult;
                MainAct_center2.logout("重命名mode接口返回="+postResult);
                JSONObject j = JSON.parseObject(postResult);
                // Only a msg containing 成功 leads to a reload; any other reply is only logged
                // above.
                if (j.getString("msg").contains("成功"))
                {
                    mm.ReloadList("");
                }
            }
        });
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
            // These listeners are set once per ViewHolder and not per bind, so they hold no
            // position. The item JSON that onBindViewHolder puts in idText is where a handler can
            // read the row's data.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainAct_center2.logout("开始保存笔记");
                }
            });
            buttonViewOption.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

        }
    }


}

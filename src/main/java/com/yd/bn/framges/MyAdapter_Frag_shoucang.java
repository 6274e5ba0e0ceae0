/*
 * Shows the favorite notes. Each string in mList is one note's JSON, and its title and id are
 * bound into the row. Tapping a row opens that note through the activity. Tapping the icon sets
 * the note's collect column to '1' in the local database, reloads list 2 through the activity, and
 * passes the change to db_erp_saver.shoucang. Both handlers read the note id from the idText view
 * at click time, so they act on whichever note the recycled holder currently shows.
 */
package com.yd.bn.framges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.my_center.MainAct_center2;

import java.util.List;

public class MyAdapter_Frag_shoucang extends RecyclerView.Adapter<MyAdapter_Frag_shoucang.ViewHolder> {
    private List<String> mList;
    /**
     * Kept from the constructor, though the click handlers get their context from idText instead.
     */
    private final Context context;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mView;
        public TextView idText;
        public ImageView check;
        public ViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.tv);
            idText = view.findViewById(R.id.sp_value);
            check = view.findViewById(R.id.timer);
            // Listeners are attached once per holder, not per bind, and read the id only when
            // clicked.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //取出父容器中的ID元素
                    String note_id = idText.getText().toString();
                    Context context = idText.getContext();
                    // The row context must be a MainAct_center2, or this cast throws.
                    MainAct_center2 act_center2 = (MainAct_center2) context;
                    act_center2.view_note_id(note_id);
                }
            });
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainAct_center2.logout("去掉收藏");
                    String note_id = idText.getText().toString();
                        // The id is placed between quotes as a string literal in the update.
                        String sql =  "update note set collect ='1' where id='"+note_id+"'";

                    db_creater.db.execSQL(sql);
                    Context context = idText.getContext();
                    MainAct_center2 act_center2 = (MainAct_center2) context;
                        // The local list is reloaded before the change is sent on through
                        // db_erp_saver.shoucang.
                        act_center2.reLoadLIst2(2);

                    db_erp_saver.shoucang(note_id ,"1",act_center2);
                }
            });
        }
    }
    public MyAdapter_Frag_shoucang(List<String> mList,Context context)
    {
        // The caller's list is kept as it is passed in, so later changes to it show up here once
        // the adapter is told to refresh.
        this.mList = mList;
        this.context = context;
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    @Override
    public MyAdapter_Frag_shoucang.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shoucang_note, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind parses the row's JSON. Example: {"id":"7","title":"abc"} shows abc and puts
        // "7" into idText for the click handlers.
        JSONObject object = JSON.parseObject(mList.get(position));
        holder.mView.setText( object.getString("title"));
        holder.idText.setText(object.getString("id"));
    }
}

/*
 * Binds each completed review row, given as a JSON object string, to one list item. Binding parses
 * the string with fastjson and shows the note title, the id and the update time formatted by
 * DateUtils. The holder sets item visibility once on creation, so binding only sets text.
 */
package com.yd.bn.activity_statics;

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
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.utilitys.DateUtils;

import java.util.Date;
import java.util.List;

public class MyAdapter_history extends RecyclerView.Adapter<MyAdapter_history.ViewHolder> {

    private final Context context;
    /**
     * Kept by reference as passed in. Each reload supplies a new list together with a new adapter.
     */
    private List<String> mList;

    public MyAdapter_history(List<String> list1, Context context) {
        mList = list1;
        this.context = context;
    }

    @Override
    public int getItemCount() {  return mList.size(); }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ac_mode, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row is parsed again on every bind. update_time is read as milliseconds and must be
        // present, because it is unboxed into a long.
        JSONObject jo = JSON.parseObject(mList.get(position));
        holder.mView.setText(jo.getString("note_title"));
        holder.idText.setText(jo.getString("id"));
        long update_time = jo.getLong("update_time");

        String time_del = DateUtils.dateToStr(new Date(update_time));
        MainAct_center2.logout("获取更新时间="+update_time+"字符串="+time_del);
        holder.timerV.setText(time_del);
     }

     public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mView;
        public TextView collectV;
        public TextView timerV;
        public TextView idText;


        public   Button buttonViewOption;


        /**
         * Visibility is fixed here rather than in onBindViewHolder, since it does not vary by row:
         * the second text line is shown, and the icon and option button are hidden.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.tv);
            collectV = itemView.findViewById(R.id.collect_v);

            timerV = itemView.findViewById(R.id.text_line2);
            timerV.setVisibility(View.VISIBLE);

            View tubiao = itemView.findViewById(R.id.tubiao);
            tubiao.setVisibility(View.INVISIBLE);



            idText = itemView.findViewById(R.id.sp_value);

            buttonViewOption =  itemView.findViewById(R.id.textViewOptions);
            buttonViewOption.setVisibility(View.INVISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}

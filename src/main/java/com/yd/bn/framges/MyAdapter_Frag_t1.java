/*
 * Binds a list of JSON strings, one per scheduled note review, into RecyclerView rows that show
 * the note title, category, due-time message, review count and a live countdown. Each bind also
 * writes the note id and review id into two TextViews of the row, and the click handlers in the
 * ViewHolder read them back from there. Clicks reach the hosting MainAct_center2 activity by
 * casting the view's context, so the adapter only works inside that activity. Both handlers end by
 * asking the activity to reload its list.
 */
package com.yd.bn.framges;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.settings_my.process_Calender_tixing;
import com.yd.bn.utilitys.DateUtils;

import java.util.Date;
import java.util.List;

public class MyAdapter_Frag_t1  extends RecyclerView.Adapter<MyAdapter_Frag_t1.ViewHolder> {

    private List<String> mList;
    private final Context context;

    public MyAdapter_Frag_t1(List<String> mList, Context context) {
        this.mList = mList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tixing_note, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each item must parse as a JSON object with note_title, exe_time (epoch milliseconds as a
        // string), status, frequency, id_note and id.
        String ss = mList.get(position);

        JSONObject js = JSON.parseObject(ss);


        // note_title packs the title and the category name on separate lines; missing lines fall
        // back to empty text.
        String[] parts = js.getString("note_title").split("\n");

        String title = parts.length > 0 ? parts[0] : "";
        String cateName = parts.length > 1 ? parts[1] : "";

        holder.mView.setText(title);

        holder.note_cate.setText("所属分类:" + cateName);

        String timerText = getTDay(js.getString("exe_time"),js.getString("status"));

        // Status "3" marks a finished review and is the only value that ticks the checkbox; other
        // values are reset because views are recycled.
        if(js.getString("status").equals("3")){
            if(holder.checkBox != null){
                holder.checkBox.setChecked(true);
            }
        }else{
            if(holder.checkBox != null){
                holder.checkBox.setChecked(false);
            }
        }

        String frequency = js.getString("frequency");

        String ciText =   getTDay2(js.getString("exe_time"),frequency);

        holder.note_timer.setText(timerText);
        // Only overdue messages contain "应该", so every other message (done, tomorrow, due today in
        // the future) is greyed.
        if(!timerText.contains("应该")){
            holder.note_timer.setTextColor(Color.GRAY);
        }
        holder.note_time_ci.setText(ciText);
        holder.id_note.setText(js.getString("id_note"));


        holder.idText.setText(js.getString("id"));

        long exeSeconds = js.getLongValue("exe_time") / 1000;
        long nowSeconds = System.currentTimeMillis() / 1000;

        String timeStrinf2 = "";

        // The countdown only appears while the due time is still ahead; e.g. 90 seconds left
        // passes 90 to DateUtils.getStringTime.
        if (nowSeconds <= exeSeconds) {
            timeStrinf2 = DateUtils.getStringTime((int) (exeSeconds - nowSeconds));
        }


        holder.timer.setText(timeStrinf2);


    }

    /**
     * Joins the formatted due time from RecyclerAdapter with the review number, e.g. frequency "2"
     * gives "... 第2次复习".
     */
    private String getTDay2(String exe_time,String frequency) {

        String ss =  RecyclerAdapter.getFromeTimeStamp(exe_time);

        return ss +" 第"+ frequency +"次复习";
    }

    /**
     * Chooses the due-time message from how far now is past exe_time; checks run in order, so a
     * due time on a later calendar day wins even over status "3".
     */
    private String getTDay(String exe_time,String status) {

        Date date = new Date(Long.parseLong(exe_time));

        Date date2 = new Date();


        // diff is positive when the review is overdue and negative when it is still ahead.
        double diff = date2.getTime() - date.getTime();

        long diffMillis = (long) diff;

        // Whole days overdue, truncated: 50 hours late gives 2, 5 hours late gives 0.
        long day = diffMillis / (1000 * 3600*24);

        String exeDay =  RecyclerAdapter.getFromeTimeStampDay(exe_time);
        String today =  RecyclerAdapter.getFromeTimeStampDay(""+date2.getTime());

        if(diff < 0) {
            // Compares day strings from RecyclerAdapter, so a due time later today falls through
            // to the checks below.
            if(!exeDay.equals(today)){
                return "明日复习计划";
            }
        }

        if(status.equals("3")){
            return "您已完成复习";
        }

        if (day > 0) {
              return "您应该在"+day+"天前复习";
        } else {
             // Reached when less than one day late or still ahead; 5 hours late gives 5, while a
             // time 2 hours ahead gives -2 and so the "today" message.
             long hour = diffMillis / (1000 * 3600);

            if(hour > 0){
                return "您应该在"+hour+"小时前复习";
            }
             return "您应该在今天复习";
        }

    }

    /**
     * Holds the row's views and wires the clicks, taking ids from the hidden id_note and sp_value
     * TextViews filled during binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView timer, idText,note_timer,note_time_ci;

        public TextView mView,note_cate,id_note;
        public CheckBox checkBox,check;

        public ViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.note_title);
            checkBox = view.findViewById(R.id.checkBox);
            note_cate = view.findViewById(R.id.note_cate);
            note_timer = view.findViewById(R.id.note_timer);
            note_time_ci = view.findViewById(R.id.note_time_ci);
            timer = view.findViewById(R.id.timer);
            idText = view.findViewById(R.id.sp_value);
            id_note = view.findViewById(R.id.id_note);


            // check and checkBox are looked up by the same id, so both fields refer to the one
            // CheckBox.
            check = view.findViewById(R.id.checkBox);

            view.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    // The casts assume setText received Strings, which holds because binding
                    // passes the JSON fields directly.
                    String note_id = (String) id_note.getText();
                    String n_id = (String) idText.getText();


                    MainAct_center2 me = (MainAct_center2) idText.getContext();

                    me.view_note_id(note_id);

                    // The calendar reminder for this review is removed only when the calendar
                    // setting is switched on.
                    boolean tixing_open = Gloab_setting_vars.check_rili(me);

                    if (tixing_open) {
                        process_Calender_tixing.delIt(idText.getContext(),note_id,n_id);
                    }

                    me.reLoadLIst2(0);
                }

            });

            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    MainAct_center2 me = (MainAct_center2) idText.getContext();


                    String id_note_02 = (String) id_note.getText();
                    String review_id = (String) idText.getText();

                    // BlankFragment_t1.last_s equal to "2" makes the tick mark the review unviewed
                    // with status 1; any other value marks it viewed with status 3, both locally
                    // and through db_erp_saver.
                    if (BlankFragment_t1.last_s.equals("2")) {
                        MainAct_center2.logout("设置为未读。。。。"+BlankFragment_t1.last_s);
                        db_saver.set_review_viewed_unviewd(review_id);
                        db_erp_saver.set_review_staus(review_id, 1, me, id_note_02);
                    } else {
                        MainAct_center2.logout("设置为已读。。。。"+BlankFragment_t1.last_s);
                        db_saver.set_review_viewed(review_id);
                        db_erp_saver.set_review_staus(review_id, 3, me, id_note_02);
                    }

                    boolean tixing_open = Gloab_setting_vars.check_rili(me);

                    if (tixing_open) {
                        process_Calender_tixing.delIt(idText.getContext(),id_note_02,review_id);
                    }
                    me.reLoadLIst2(0);
                }
            });

        }
    }

}

/*
 * Keeps the device calendar's reminder events in step with the review schedule stored in the
 * exe_review table. Adding reads the pending review rows, shifts each time out of quiet hours with
 * process_tixing_time_limit.modify_time, and adds one event per row. Deleting removes events by
 * their content tag through CalendarReminderUtils. The quiet-hour and fixed times are read from
 * Gloab_setting_vars on the worker thread when each add runs, not when it is queued.
 */
package com.yd.bn.settings_my;

import android.content.Context;

import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.utilitys.CalendarReminderUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Events carry a content tag of appCname + "_" + noteId + "_" + exeId, and deletion matches on its
 * prefix. Each public method hands its work to one background thread and returns at once; the
 * work runs in the order of the calls, so a deletion made before an addition runs before it.
 */
public class process_Calender_tixing {
    /**
     * Static and never shut down, so this one thread serves every call for the life of the
     * process; each queued task holds its Context until it runs.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void delTxing_all(Context context)
    {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                CalendarReminderUtils.deleteCalendarEvent_my_by_content_startWith(context,Gloab_setting_vars.appCname);
            }
        });

    }

    public static void delTxing_all_note(Context context,String noteId)
    {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The trailing underscore stops note 1 from also matching note 12: the prefix for
                // note 1 is appCname_1_, which appCname_12_3 does not start with.
                CalendarReminderUtils.deleteCalendarEvent_my_by_content_startWith(context,Gloab_setting_vars.appCname+"_"+noteId+"_");
            }
        });

    }

    public static void addAll(Context context,String noteId)
    {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                do_addAll(context,noteId);
            }
        });
    }
    public static void delIt(Context context,String noteId,String exeId)
    {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                do_delIt(context,noteId,exeId);
            }
        });
    }

    private static void do_delIt(Context context,String noteId,String exeId ) {
        // Passes the prefix without its trailing underscore, and the exe id separately, leaving
        // the matching to CalendarReminderUtils.
        CalendarReminderUtils.deleteCalendarEvent_my_by_content_startWith_exe(context, Gloab_setting_vars.appCname + "_" + noteId,exeId);
    }

    private static void do_addAll(Context context,String noteId) {
        String query_sql = "select * from exe_review";
        // This total covers every row and is used only in the log line below.
        String count_all = db_creater.queryCount_safe(db_creater.db,query_sql);
        //强行查询1.1之后的数据
        query_sql = "select * from exe_review where exe_time> "+db_saver.get_11_time()+" and status!=3 ";
        // The query keeps rows later than db_saver.get_11_time() whose status is not 3; with an
        // empty noteId it spans all notes. Single quotes are doubled so the id stays inside its
        // SQL literal: a'b becomes 'a''b'.
        if(!noteId.equals("")) query_sql += " and id_note='"+String.valueOf(noteId).replace("'","''")+"'";
        MainAct_center2.logout("查询sql="+query_sql);
        String res = db_creater.query(db_creater.db, query_sql, null);
        try {
            JSONArray jarra = new JSONArray(res);

            MainAct_center2.logout("需要添加提醒的数量="+jarra.length()+"所有提醒的数量="+count_all);
            // These fallbacks apply only when nothing is stored: Setting_tixing's starting values.
            String miandarao_starttime= Gloab_setting_vars.loadSet(context,Gloab_setting_vars.setting_names.miandarao_start_time,"22:00");
            String miandarao_endtime= Gloab_setting_vars.loadSet(context,Gloab_setting_vars.setting_names.miandarao_end_time,"09:00");
            String miandarao_guding_shijian= Gloab_setting_vars.loadSet(context,Gloab_setting_vars.setting_names.guding_tixing_shijian,"19:00");
            String title_global="";
            String last_id = "";
            for(int jj=0;jj<jarra.length();jj++)
            {
                JSONObject jobj = jarra.getJSONObject(jj);
                String id_note = jobj.getString("id_note");
                int exe_id = jobj.getInt("id");
                if(id_note!=last_id)
                {
                    // title_global carries the note_title of the row's note and becomes the event
                    // title.
                    title_global = jobj.getString("note_title");
                    last_id = id_note;
                }

                long dida= jobj.getLong("exe_time");//提醒时间
                //对时间进行处理
                dida = process_tixing_time_limit.modify_time(dida,miandarao_guding_shijian,miandarao_starttime,miandarao_endtime);
                // The event content is the appCname_noteId_exeId tag that the delete methods match
                // on, and the event time is the possibly shifted one.
                CalendarReminderUtils.addCalendarEvent(context,title_global,Gloab_setting_vars.appCname+"_"+id_note+"_"+exe_id,dida,0);

            }
        } catch (Exception ex) {
            // Any failure, from parsing the query result to adding one event, ends the loop, so
            // the rows after the failing one get no event.
            MainAct_center2.logout_ex("添加日历出错"+ex.getStackTrace(),ex,context);
        }
    }

    /**
     * Returns the title of the first element whose id equals the given id, skipping elements that
     * fail to parse, or an empty string when none matches.
     */
    private  static String getFromId(String id,JSONArray jarray)
    {
        String res_title="";
        for(int ii=0;ii<jarray.length();ii++)
        {
            try {
                JSONObject job=jarray.getJSONObject(ii);
              if(id.equals(job.getString("id")))
              {
                 return  job.getString("title");
              }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return  res_title;
    }


}

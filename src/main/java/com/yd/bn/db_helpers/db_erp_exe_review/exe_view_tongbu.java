/*
 * Keeps the local exe_review table in step with the review plan the server returns for one note
 * from updatenote/select_exereview. Each public method posts the same payload of id_note plus the
 * stored userToken and userId, and treats a reply as usable only when its msg contains 成功.
 * update_view copies back only rows whose status is "3", through Update_db. get_erp_ExeId maps a
 * local row to the server's id by matching frequency. do_reFresh_note_exe_erp deletes the note's
 * local rows and reinserts every server row through insert_into_db. Errors while handling the
 * reply are caught and logged.
 */
package com.yd.bn.db_helpers.db_erp_exe_review;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.DateUtils;

import org.json.JSONObject;

public class exe_view_tongbu {

    //从服务器查询笔记的复习计划，把已完成的状态同步到本地。
    public static void update_view(String noteId, Context context) {

        JSONObject toSend = new JSONObject();
        try {
            toSend.put("id_note", noteId);
            toSend.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
            toSend.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
        } catch (Exception ex) {
            // A failed put is only logged, and the request is still posted with whatever fields
            // were set.
            MainAct_center2.logout_ex("做消息出错", ex);
        }
        final db_post_helper poh = new db_post_helper();
        // post_data takes a callback instead of returning the reply; the callback reads
        // poh.postResult, which is why poh is final.
        poh.post_data(toSend, "updatenote/select_exereview", context, new Runnable() {
            @Override
            public void run() {
                try {
                    String res = poh.postResult;
                    MainAct_center2.logout("查询当前复习计划状态返回=" + res);
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(res);
                    // A missing msg makes getString return null and contains throw; the catch
                    // below logs it and nothing is written.
                    boolean isgood = json.getString("msg").contains("成功");
                    if (isgood) {
                        //更新数据库执行状态。
                        JSONArray arr_save = json.getJSONArray("result");
                        for (int aa = 0; aa < arr_save.size(); aa++) {
                            com.alibaba.fastjson.JSONObject save = arr_save.getJSONObject(aa);
                            String noteid = save.getString("id_note");
                            String frequency = save.getString("frequency");
                            String update_time = save.getString("update_time");
                            String status = save.getString("status");
                            // Only rows with status "3" are copied; rows in other states leave the
                            // local table untouched, so this method only ever writes status 3.
                            if (status.equals("3")) {
                                // Appending "000" multiplies a decimal update_time by 1000, e.g.
                                // "12" becomes "12000".
                                Update_db(noteid, frequency, update_time + "000", "3");
                            }
                        }
                    }
                } catch (Exception ex) {
                    MainAct_center2.logout("更新计划状态异常" + ex.getMessage());
                }
            }
        });
    }

    //更新操作
    private static void Update_db(String noteid, String frequency, String update_time, String status) {
        MainAct_center2.logout("更新计划状态=="+noteid+"status="+status+"uptime="+update_time);
        // Rows are matched on both frequency and id_note, so each server row updates only local
        // rows of the same note and frequency; a pair with no local row changes nothing.
        String tosave_sql = "update exe_review set status=?,update_time=?"
                + " where frequency =? and id_note=?";
        db_creater.db.execSQL(tosave_sql, new Object[]{status, update_time, frequency, noteid});
    }



    //按本地执行记录的频次，查出服务器端对应执行记录的id，查不到时返回空串。
    public static String get_erp_ExeId(String exeId,String noteId  ,final Context context){
        String result="";
        JSONObject toSend = new JSONObject();
        // The local row's frequency is the key that links it to the server record.
        String frequency= db_saver.get_table_where("exe_review","where id='"+exeId+"'","frequency");
        try {
            toSend.put("id_note", noteId);
            toSend.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
            toSend.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
        } catch (Exception ex) {
            MainAct_center2.logout_ex("做消息出错", ex);
        }
        final db_post_helper poh = new db_post_helper();
        // post_data_return_mode hands the reply back directly, so the lookup finishes and returns
        // within this call, unlike the callback in update_view.
        String res = poh.post_data_return_mode(toSend, "updatenote/select_exereview", context);
        try {
            MainAct_center2.logout("查询当前复习计划状态返回=" + res);
            com.alibaba.fastjson.JSONObject json = JSON.parseObject(res);
            boolean isgood = json.getString("msg").contains("成功");
            if (isgood) {
                JSONArray arr_save = json.getJSONArray("result");
                for (int aa = 0; aa < arr_save.size(); aa++) {
                    com.alibaba.fastjson.JSONObject save = arr_save.getJSONObject(aa);
                    String noteid = save.getString("id_note");
                    String frequency_temp = save.getString("frequency");
                    // There is no break, so when several server rows share the frequency the id of
                    // the last one wins; no match, a failed reply or an exception all leave the
                    // empty string.
                    if (frequency_temp.equals(frequency)) {
                        result=save.getString("id");
                    }
                }
            }
        } catch (Exception ex) {
            MainAct_center2.logout("更新计划状态异常" + ex.getMessage());
        }
        return result;
    }

    //先删除本地数据库所有改note的exe记录，然后从服务器取，再添加到本地数据库。
    public static void do_reFresh_note_exe_erp(String noteId,
                                                  final Context context,
                                                  final String content) {
        // Line breaks are stripped from both category and content so the single "\n" added below
        // is the only separator.
        String cate = db_saver.getNote_cate(noteId).replace("\n", "");
        //要按附加在cate后面，总长不超过255。
        int to_take = 255 - (1 + cate.length());
        String ex_content = content.replace("\n", "");
        if (ex_content.length() > to_take) {
            ex_content = ex_content.substring(0, to_take);
        }
        ex_content = ex_content + "\n" + cate;
        JSONObject toSend = new JSONObject();
        //1，拼凑json
        try {
            toSend.put("id_note", noteId);
            toSend.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
            toSend.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
        } catch (Exception ex) {
            MainAct_center2.logout_ex("做消息出错", ex);
        }
        String result = "";
        final db_post_helper poh = new db_post_helper();
        result = poh.post_data_return_mode(toSend, "updatenote/select_exereview", context);
        try {
            MainAct_center2.logout("查询当前复习计划状态返回=" + result);
            com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
            boolean isgood = json.getString("msg").contains("成功");
            // The old rows are deleted only after a successful reply, so a failed or refused
            // request keeps the existing local plan.
            if (isgood) {
                //从服务器载入当前note下的本地数据。
                db_saver.del_old_exe(noteId);
                JSONArray arr_save = json.getJSONArray("result");
                for (int aa = 0; aa < arr_save.size(); aa++) {
                    com.alibaba.fastjson.JSONObject save = arr_save.getJSONObject(aa);
                    String noteid = save.getString("id_note");
                    String frequency = save.getString("frequency");
                    String exe_time = save.getString("exe_time");
                    // exe_time arrives as a date string and is stored as its Date.getTime()
                    // milliseconds, the form BlankFragment_t1 compares with its day bounds.
                    exe_time= DateUtils.strToDateLong(exe_time).getTime()+"";
                    // update_time is optional in the reply; when it is absent the stored value
                    // becomes "000" after the suffix below.
                    String update_time = "";
                    if (save.containsKey("update_time")) {
                        update_time = save.getString("update_time");
                    }
                    String status = save.getString("status");
                    // Every row gets the same ex_content, whatever its status.
                    insert_into_db(noteid, frequency, update_time + "000", status, exe_time, ex_content);
                }
            }
        } catch (Exception ex) {
            MainAct_center2.logout("更新计划状态异常" + ex.getMessage());
        }
    }

    //写入执行记录到本地数据库。
    private static void insert_into_db(String noteid, String frequency, String update_time, String status, String exetime, String ex_content) {
        // frequency and status are parsed as ints, so a non-numeric value throws
        // NumberFormatException, which the caller's catch logs, leaving rows already inserted by
        // the loop in place.
        db_saver.addNew_exe_review( noteid,  exetime,  Integer.parseInt(frequency),
                Integer.parseInt(status),  update_time,  ex_content);
    }

}

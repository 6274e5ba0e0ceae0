/*
 * Sends a note's new mode to the server on a background thread. update_mode builds id_note,
 * id_mode, a frequency fixed at 0 and the stored token and user id, posts them to
 * updatemode/update_mode_exe, and only logs the reply; no local table is touched.
 */
package com.yd.bn.db_helpers.db_erp_exe_review;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;

import org.json.JSONObject;

public class note_mode_update{
    public static void update_mode(final String mode_id, final String id, final Context context) {
        // The work runs on a new thread so the caller returns at once; an exception here is caught
        // by the outer catch without being logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainAct_center2.logout("修改笔记的mode ="+mode_id+"笔记Id="+id);
                    //把新的mode传给服务器执行编辑。
                    JSONObject toSend = new JSONObject();
                    try {

                        toSend.put("id_note", id);
                        toSend.put("id_mode", mode_id);
                        toSend.put("frequency", 0);
                        toSend.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
                        toSend.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
                        MainAct_center2.logout("做消息结果=id_note="+id+",id_mode="+mode_id);
                    } catch (Exception ex) {
                        MainAct_center2.logout_ex("做消息出错", ex);
                    }
                    final db_post_helper poh = new db_post_helper();
                    poh.post_data(toSend, "updatemode/update_mode_exe", context, new Runnable() {
                        @Override
                        public void run() {
                            // The callback reads the reply from poh.postResult, which is why poh
                            // is final.
                            String res = poh.postResult;
                            MainAct_center2.logout("更新mod返回=" + res);
                            JSON.parseObject(res).getString("msg").contains("成功");
                        }
                    });

                } catch (Exception ex) {
                }
            }
        }).start();
    }


}

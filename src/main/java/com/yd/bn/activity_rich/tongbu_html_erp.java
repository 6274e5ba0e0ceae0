/*
 * Checks a displayed note against the server copy and, when they differ, updates the local note
 * and the editor. check_modifyed posts the user token, user id and note id to note/note_detail
 * through db_post_helper, and its callback compares signatures and content.
 * Activity_View.ReloadList calls it on a worker thread because it sleeps first. With an empty old
 * signature, it only stores the server's signature.
 */
package com.yd.bn.activity_rich;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.StrZipUtil;

import org.json.JSONObject;

public class tongbu_html_erp {
    public static void check_modifyed(String note_id, my_Rich mEditor,Activity context,String content_old,String note_sign_old) {

        JSONObject data=new JSONObject();
        MainAct_center2.logout( "异地编辑处理，查询笔记接口=" + note_id+"内容="+content_old.length()+"签名"+note_sign_old);
        try {
            // Blocks the calling thread for 400 ms before building the request, so it must not run
            // on the UI thread.
            Thread.sleep(400);
            data.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
              data.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
            data.put("id_note", note_id);
        } catch (Exception ex) {
            MainAct_center2.logout_ex("做消息出错", ex,context);
        }
        db_post_helper poh = new db_post_helper();
        poh.post_data(data, "note/note_detail", context, new Runnable() {
            @Override
            public void run() {
                //处理返回笔记内容接口
                String result = poh.postResult;
                MainAct_center2.logout( "笔记列表接口返回=" +result );
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                String msg = jsonObject.getString("msg");
                if (msg.startsWith("查询成功")) {
                    com.alibaba.fastjson.JSONObject result1 = jsonObject.getJSONObject("result");
                    if (result1 != null) {

                          //获取笔记内容相关信息
                        String note_sign_new = result1.getString("note_sign");
                        String content_new = result1.getString("content");
                        // The note counts as unchanged when the signatures match or the
                        // decompressed old content equals the server content. Otherwise
                        // save_note_1 stores the new signature and content and the editor is
                        // refreshed.
                        if (!note_sign_old.equals("")) {
                            //判断笔记内容是否有变化，没变就不操作
                            if (note_sign_old.equals(note_sign_new) || StrZipUtil.uncompress(content_old).equals(content_new)) {
                                MainAct_center2.logout( "异地编辑=检查不需要处理");
                            } else {
                                //更新编辑器内容显示与数据库显示
                                MainAct_center2.logout( "异地编辑=更新显示及数据库");
                                db_saver.save_note_1(note_sign_new,content_new,note_id);
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEditor.setHtml(content_new);
                                    }
                                });
                                // Waits 500 ms after queueing setHtml so the scripts are injected
                                // again after the new content is in place.
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Activity_View.Add_script(mEditor);
                                    }
                                });

                            }

                        }
                        else {
                            MainAct_center2.logout( "异地编辑=更新数据库notesign");
                            // With no old signature, as in direct mode, nothing is compared and
                            // only the server's signature is stored for this note.
                            db_saver.save_note_2(note_sign_new,note_id);
                        }
                    }
                } else {
                    // Any other msg is shown to the user as a toast.
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}

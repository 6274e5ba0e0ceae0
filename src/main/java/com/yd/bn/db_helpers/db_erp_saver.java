/*
 * Keeps the local SQLite note, category and mode tables in step with a remote server through
 * db_post_helper posts, each request carrying the tokenid and uid loaded from Gloab_setting_vars.
 * Uploads read a note row, expand its content with StrZipUtil, send local img, audio and video
 * files first and swap their src for server paths, then post the note and, on a success reply,
 * mark the row upload = 2 with the returned note_sign. Downloads page through note/note_list_all,
 * merge each incoming note against an unsent local edit in UPdate_chongtu, store it compressed
 * with upload = 2, then re-upload the notes flagged needUpload. Category and mode sync take the
 * server list as the base: server-deleted ids are removed locally, renamed ids are rewritten in
 * the note and related tables, and missing rows are added on each side. Many public entry points
 * run their work on a new Thread and catch exceptions there.
 */
package com.yd.bn.db_helpers;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.nanchen.compresshelper.CompressHelper;
import com.yd.bn.activity_rich.MainActivityTest;
import com.yd.bn.activity_tongbu.yun_mode_exe.MyAdapter_yun_mode_exe;
import com.yd.bn.activtiy_mode.Activity_mode;
import com.yd.bn.db_helpers.db_erp_exe_review.exe_view_tongbu;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.my_center.myAppliction;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.ArrayHelper;
import com.yd.bn.utilitys.DateUtils;
import com.yd.bn.utilitys.HtmlUtils;
import com.yd.bn.utilitys.StrZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Has only static methods and no fields, so every call reads login state afresh from
 * Gloab_setting_vars and writes through the shared db_creater.db handle.
 */
public class db_erp_saver {

    //根据noteid把笔记连同tokenid和uid上传到erp
    public static void upload_note(String id, Context mm, ImageView imageView_upload, int setColor_upload, boolean frag) {
        // Reads the note row, reshapes it into the post body and posts it; the row is marked as
        // uploaded only inside the post callback, not by the time this method returns. With frag
        // true the callback casts mm to MainAct_center2, so mm must then be that activity.
        MainAct_center2.logout("准备上传笔记,注意要开线程，结束的时候刷新frag=1" + id);
        // db_creater.query returns the rows as JSON array text, which fastjson parses here; the id
        // sits inside single quotes in the SQL text.
        String sql_1 = "select * from note where id='" + id + "'";
        JSONArray jsonArray = JSON.parseArray(db_creater.query(db_creater.db, sql_1, null));
        // An id with no matching row ends the upload with a log entry, and nothing is posted.
        if (jsonArray.size() == 0) {
            MainAct_center2.logout("没有查询到笔记");
            return;
        }
        String j_note = jsonArray.getString(0);
        JSONObject main_json = new JSONObject();
        try {
            // The row's column names become the post's keys, so every note column goes to the
            // server except the ones removed below.
            main_json = new JSONObject(j_note);
            main_json.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            main_json.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
            //上传的时候，都设置原始状态
            main_json.put("state", 1);
            // The local id is sent as appid and the id key is then removed, so the app's id
            // travels as appid and not as id.
            main_json.put("appid", main_json.get("id"));
            // org.json getString throws when the key is absent, so a row without a title ends in
            // the catch below and is not posted.
            main_json.getString("title");
            String temp = main_json.getString("content");
            main_json.remove("content");
            main_json.remove("id");
            // Stored content is compressed by StrZipUtil; it is expanded here so Jsoup can parse
            // the HTML and the server receives plain text.
            String noteContent = StrZipUtil.uncompress(temp);
            MainAct_center2.logout("上传前的内容" + noteContent);
            //上传笔记中的本地文件
            noteContent = UploadPic_local(noteContent, id);
            // By this point every non-http src in img, audio and video tags holds a server path; a
            // failed file upload has already thrown into the catch below.
            MainAct_center2.logout("上传图片后的内容" + noteContent);
            main_json.put("content", noteContent);
            // create_time is replaced by what db_saver.get_11_from_13_time returns for it; remove
            // followed by put keeps the key and changes only its value.
            String date = db_saver.get_11_from_13_time(main_json.getString("create_time"));
            main_json.remove("create_time");
            main_json.put("create_time", date);
            // getString throws if id_mode is absent, so a note row must carry id_mode to be
            // posted; the put writes the same value back as a string.
            String id_mode = main_json.getString("id_mode");
            MainAct_center2.logout("id_mode=" + id_mode);
            main_json.put("id_mode", id_mode);
        } catch (Exception e) {
            // Exceptions thrown by the media uploads inside UploadPic_local also end here.
            MainAct_center2.logout_ex("做消息出错", e, mm);
            return; // not posted without its content; the note stays to upload
        }
        // Copied into final locals so the anonymous callback can capture them.
        final JSONObject final_json = main_json;
        final String txid = id;

        // The callback reads poh.postResult, so it must be this same db_post_helper instance that
        // ran the post.
        final db_post_helper poh = new db_post_helper();
        poh.post_data_with_noencrypt(final_json, "updatenote/create_note_new", mm, new Runnable() {
            @Override
            public void run() {
                String res = poh.postResult;
                MainAct_center2.logout("上传返回输出" + res);
                // An empty reply leaves upload and note_sign as they were, so the row still counts
                // as not sent.
                if (res.equals("")) {
                    MainAct_center2.logout("上传返回为空=====");
                    return;
                }
                com.alibaba.fastjson.JSONObject java = JSON.parseObject(res);
                String msg = java.getString("msg");
                // Success is judged only by whether msg contains the success text; the returned
                // data becomes the note_sign that UPdate_chongtu later compares with the server's
                // sign.
                if (msg.contains("成功")) {
                    //设置为已经上传
                    String sql = "update   note set upload = 2,note_sign=? where id=?";
                    // upload = 2 marks the row as sent; UPdate_chongtu treats upload "1" as a
                    // local change the server has not yet confirmed.
                    db_creater.db.execSQL(sql, new Object[]{String.valueOf(java.getString("data")), txid});
                    // The cast throws ClassCastException inside the callback when frag is true and
                    // mm is any other context type.
                    if (frag) {
                        ((MainAct_center2) mm).reLoadLIst2(1);
                    }
                } else {
                    // Any msg without the success text shows a toast and leaves the row unsent.
                    Toast.makeText(mm, "上传失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static String GetlocalImage(String content) {
        Document doc = Jsoup.parse(content);
        Elements elements = doc.getElementsByTag("img");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String src = element.attr("src");


        }
        return "";
    }

    /**
     * Audio and video are handled first through Upload_Tag, then each img through Upload_image,
     * all changing the parsed Document in place before it is written back to text. Jsoup.parse
     * wraps a fragment in html, head and body elements, so the returned HTML is a whole document
     * even when the note held only a fragment.
     */
    private static String UploadPic_local(String content, String id) {
        Document doc = Jsoup.parse(content);
        Upload_Tag(doc, "audio", id);
        Upload_Tag(doc, "video", id);
        Elements elements = doc.getElementsByTag("img");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String src = element.attr("src");
            //已经是网络路径则跳过
            if (src.startsWith("http")) continue;

            // A local path is compressed, uploaded and replaced by Image_Pre followed by the
            // server's result path; a src starting with http, which includes https, is skipped by
            // the check above. A file that does not exist makes Upload_image return an empty
            // string, and that empty string becomes the new src.
            String Netpath = Upload_image(src, id);
            //要修改成NEt路径，最后生成网络路径
            element.attr("src", Netpath);
            //给图片起名字
            element.attr("alt", "图片缺失");


        }
        // Writing the Document back out carries the changed src and alt attributes into the
        // returned HTML.
        return doc.toString();
    }

    /**
     * Runs the same pass as the img loop in UploadPic_local, but for the given tag name and
     * through Upload_TagIt, which sends the file without compressing it.
     */
    private static void Upload_Tag(Document doc, String tagName, String id) {
        Elements elements = doc.getElementsByTag(tagName);
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String src = element.attr("src");
            //已经是网络路径则跳过
            if (src.startsWith("http")) continue;

            // A failed upload throws out of this loop, so later tags are not processed and the
            // note post is abandoned by upload_note's catch.
            String Netpath = Upload_TagIt(src, id);
            //要修改成NEt路径，最后生成网络路径
            element.attr("src", Netpath);
            //给图片起名字
            element.attr("alt", "图片缺失");
        }
    }

    /**
     * Hands the note id and login fields to post_data_getUrl to get the upload URL, then sends the
     * raw file with UploadUtil.uploadFile. A reply with code "200" yields
     * Gloab_setting_vars.Image_Pre followed by result, a file that does not exist yields an empty
     * string, and any other reply ends in an exception instead of a return.
     */
    private static String Upload_TagIt(String imagePath, String id) {
        String re = "";
        try {
            JSONObject image = new JSONObject();
            try {
                image.put("appid", id);
                image.put("state", 1);
                image.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                image.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
            } catch (Exception e) {
                // A failed put is only logged; the request then goes out with whatever fields were
                // added before it.
                MainAct_center2.logout_ex("做消息出错", e);
            }
            db_post_helper poh = new db_post_helper();
            String url = poh.post_data_getUrl(image, "upload/upload_image_android");
            Map<String, File> fileMap = new HashMap<String, File>();
            Context context = myAppliction._context;
            File file = new File(imagePath);
            // Returns before any upload, so the caller writes an empty src for a file that does
            // not exist.
            if (!file.exists()) return "";
            MainAct_center2.logout("原始文件存在");

            String destinationDirectoryPath = "/data/data/" + context.getPackageName() + "/databases/";

            fileMap.put(imagePath, file);
            // re holds the raw server reply; an exception anywhere above leaves it as the empty
            // string it started with.
            re = UploadUtil.uploadFile(file, url);
        } catch (Exception e) {
            MainAct_center2.logout_ex("上传图片文件出错", e);
        }
        //返回来的路径，改一改开头就行了。
        MainAct_center2.logout("上传图片返回=" + re);
        String qianzhui = Gloab_setting_vars.Image_Pre;
        com.alibaba.fastjson.JSONObject re2 = JSON.parseObject(re);
        // For example, a reply with code "200" and result "a/b.mp3" returns Image_Pre + "a/b.mp3";
        // a reply with code "500" reaches the throw.
        if (re2.getString("code").equals("200")) {
            re = qianzhui + re2.getString("result");
            //返回的是图片路径，
            return re;
        }
        throw new RuntimeException("上传文件失败" + re); // the note is then not posted
    }

    /**
     * Works like Upload_TagIt, but first re-encodes the picture with the CompressHelper settings
     * below and sends that copy instead of the original file. The reply handling is the same: code
     * "200" yields Image_Pre plus result, a file that does not exist yields an empty string, and
     * anything else throws.
     */
    public static String Upload_image(String imagePath, String id) {
        String re = "";
        try {
            JSONObject image = new JSONObject();
            try {
                image.put("appid", id);
                image.put("state", 1);
                image.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                image.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
            } catch (Exception e) {
                MainAct_center2.logout_ex("做消息出错", e);
            }
            db_post_helper poh = new db_post_helper();
            String url = poh.post_data_getUrl(image, "upload/upload_image_android");
            Map<String, File> fileMap = new HashMap<String, File>();
            Context context = myAppliction._context;
            File file = new File(imagePath);
            if (!file.exists()) return "";
            MainAct_center2.logout("原始文件存在");

            // The compressed copy is written under the app's own data directory, next to its
            // databases folder content.
            String destinationDirectoryPath = "/data/data/" + context.getPackageName() + "/databases/";
            File newFile = new CompressHelper.Builder(context)
                    .setMaxWidth(720f)  // 最大宽度720
                    .setMaxHeight(960f) // 最大高度960
                    .setQuality(80)    // 压缩质量80
                    .setFileName("compress") // 设置你需要修改的文件名
                    .setCompressFormat(Bitmap.CompressFormat.JPEG) // 压缩为jpg格式
                    .setDestinationDirectoryPath(destinationDirectoryPath)
                    .build()
                    .compressToFile(file);
            // This check only logs; the upload below is tried whether or not the compressed file
            // exists.
            if (newFile.exists()) {
                MainAct_center2.logout("压缩文件在" + newFile.getAbsolutePath());
            }
            fileMap.put(imagePath, newFile);
            re = UploadUtil.uploadFile(newFile, url);
        } catch (Exception e) {
            MainAct_center2.logout_ex("上传图片文件出错", e);
        }
        //返回来的路径，改一改开头就行了。
        MainAct_center2.logout("上传图片返回=" + re);
        // Image_Pre is the prefix joined to the relative path the server returns in result.
        String qianzhui = Gloab_setting_vars.Image_Pre;
        com.alibaba.fastjson.JSONObject re2 = JSON.parseObject(re);
        if (re2.getString("code").equals("200")) {
            re = qianzhui + re2.getString("result");
            //返回的是图片路径，
            return re;
        }
        throw new RuntimeException("上传文件失败" + re); // the note is then not posted
    }

    //批量上传笔记
    public static void upload_note_where(String where, Context mm, boolean needRefreshList) {
        // where is appended verbatim after "select id from note", so it must be empty or begin
        // with a clause such as " where id='5'"; an empty string uploads every note. mm must be an
        // Activity: this cast runs on the caller's thread before the worker starts and throws
        // ClassCastException for any other context.
        Activity activity = (Activity) mm;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainAct_center2.logout("准备上传笔记,注意要开线程，结束的时候刷新frag=1,这个wh是查询条件 " + where);
                    String sql_1 = "select id from note " + where;
                    // Rows come back as a JSON array of objects that hold only the id column.
                    JSONArray jsonArray = JSONArray.parseArray(db_creater.query(db_creater.db, sql_1, null));

                    for (int i = 0; i < jsonArray.size(); i++) {
                        com.alibaba.fastjson.JSONObject j_note = jsonArray.getJSONObject(i);
                        String id = j_note.getString("id");
                        // frag false keeps each upload from reloading the list; at most one reload
                        // happens after the loop.
                        db_erp_saver.upload_note(id, mm, null, 0, false);
                    }
                    MainAct_center2.logout("=============这里这么做其实是不对滴==============需要刷新============" + needRefreshList);
                    // The reload waits a fixed second, not for the replies of the uploads started
                    // above.
                    if (needRefreshList) {
                        try {
                            Thread.sleep(1000);
                            // If mm is not a MainAct_center2 this cast fails; the inner catch logs
                            // it and the thread ends normally.
                            MainAct_center2 act_center = (MainAct_center2) mm;
                            MainAct_center2.logout("===========================刷新列表============");
                            act_center.reLoadLIst2(1);
                        } catch (Exception e) {
                            MainAct_center2.logout_ex("在同步界面上更新，会出错。。。先不管", e, mm);
                        }
                    }
                } catch (Exception e) {
                    MainAct_center2.logout_ex("上传笔记——start出错", e, mm);
                }

            }
        }).start();
    }

    /**
     * Stores one downloaded note: the content is compressed with StrZipUtil, and replace into
     * inserts the row, replacing any row it clashes with on a unique key. upload is written as 2
     * so UPdate_chongtu does not treat the stored row as an unsent local change.
     */
    public static void save_note(String j_note, Context mm) {
        try {
            com.alibaba.fastjson.JSONObject j = JSON.parseObject(j_note);
            String id = j.getString("id");//id
            String title = j.getString("title");
            String noteContent = j.getString("content");
            MainAct_center2.logout("什么情况收拾收拾=" + title + "内容=" + HtmlUtils.html2Str(noteContent));
            String tem = StrZipUtil.compress(noteContent);
            // The server's field is read as creat_time and parsed with the pattern yyyy/MM/dd
            // HH:mm into epoch milliseconds; if that gives no Date, getTime throws and the catch
            // skips the note.
            String cTime = j.getString("creat_time");
            String uid = Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, "");
            // Read before id_mode so that an empty id_mode on the note can fall back to the saved
            // default mode.
            String setting_moren_mode = Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.moren_mode_id, "");
            String id_mode = j.getString("id_mode");
            String note_sign = j.getString("note_sign");
            String collect_ = j.getString("collect");
            // An empty id_mode takes the saved default mode id; an absent one is null, equals
            // throws, and the catch skips the note.
            id_mode = id_mode.equals("") ? setting_moren_mode : id_mode;
            String id_category = j.getString("id_category");
            long creat_time = DateUtils.strToDateLongF(cTime, "yyyy/MM/dd HH:mm").getTime();
            //下载笔记设置为已经上传
            MainAct_center2.logout("保存note，原始=" + j_note);
            // Only id, title, content, id_category, id_mode, collect and note_sign are bound; the
            // value from db_saver.get_11_time and uid are written into the SQL text itself, and
            // upload is the constant 2.
            String sql = "replace  into note(" +
                    "  id,title,content,create_time,id_category,uid,id_mode,upload,collect,note_sign " +
                    ") values( ?,?,?," + db_saver.get_11_time(creat_time) + ",?," + uid + ",?,2,?,? )";
            MainAct_center2.logout("保存note=" + sql);
            // Values follow the order of the placeholders: id, title, compressed content,
            // id_category, id_mode, collect, note_sign. String.valueOf turns a null field into the
            // text "null".
            db_creater.db.execSQL(sql, new String[]{String.valueOf(id), title, tem, String.valueOf(id_category), String.valueOf(id_mode), String.valueOf(collect_), String.valueOf(note_sign)});
            MainAct_center2.logout("保存note成功" + DateUtils.dateToStr(new Date(creat_time)));
        } catch (Exception e) {
            MainAct_center2.logout_ex("下载note出错", e, mm);
        }
    }

    /**
     * Runs a category sync and a mode sync, then uploads the note with frag true, all on one new
     * Thread. getFenlei and getMode return the server reply directly, so each step finishes before
     * the next, and any id rewrites from the sync are already in the note row when upload_note
     * reads it. mm must be an Activity for the cast, and a MainAct_center2 for the reload in the
     * upload callback.
     */
    public static void start_upload_note(String id, Context mm, ImageView imageView_upload, int setColor_upload) {
        Activity activity = (Activity) mm;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String s_fenlei = getFenlei(mm);
                    Update_local_fenlei(s_fenlei);
                    String s_mode = getMode(mm);
                    Updata_local_mode(s_mode);
                    MainAct_center2.logout("分类=" + s_fenlei + "模式=" + s_mode);
                    //分类同步下，然后上传笔记，必须这样啊
                    db_erp_saver.upload_note(id, mm, imageView_upload, setColor_upload, true);
                } catch (Exception e) {
                    MainAct_center2.logout_ex("上传笔记——start出错", e, mm);
                }

            }
        }).start();
    }

    /**
     * Does the same as start_upload_note, then runs runnable on the same background thread once
     * upload_note has returned; runnable is skipped when any earlier step throws.
     */
    public static void start_upload_note_runable(String id, Context mm, ImageView imageView_upload, int setColor_upload, Runnable runnable) {
        Activity activity = (Activity) mm;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String s_fenlei = getFenlei(mm);
                    Update_local_fenlei(s_fenlei);
                    String s_mode = getMode(mm);
                    Updata_local_mode(s_mode);
                    MainAct_center2.logout("分类=" + s_fenlei + "模式=" + s_mode);
                    //分类同步下，然后上传笔记，必须这样啊
                    db_erp_saver.upload_note(id, mm, imageView_upload, setColor_upload, true);
                    runnable.run();
                } catch (Exception e) {
                    MainAct_center2.logout_ex("上传笔记——start出错", e, mm);
                }

            }
        }).start();
    }

    /**
     * Reconciles the local mode table with the server's mode list in j_s, whose result array holds
     * objects with id, name and status. Renames are applied and the table is re-read before the
     * missing-row check, so FindNeedAdd compares the server list with the ids as already
     * rewritten.
     */
    public static void Updata_local_mode(String j_s) {
        com.alibaba.fastjson.JSONObject j_mode = JSON.parseObject(j_s);
        // A reply without result gives null here, and the next call throws out to the caller.
        JSONArray op = j_mode.getJSONArray("result");
        // Applied before the early return, so the saved default mode follows the server even when
        // the ids match.
        get_default_mode(op);

        String table = "mode";
        String cha_cate = "select * from " + table;
        String local = db_creater.query(db_creater.db, cha_cate, null);
        JSONArray local_cate = JSON.parseArray(local);
        //没有任何更新则返回
        if (json_helper.sameId(op.toJSONString(), local, op, local_cate)) {
            MainAct_center2.logout("不需要更新mode");
            return;
        }
        //其他的删除，
        //--------------------------以erp为准，删除本地
        List<String> delList = get_deled_cat_mode("delete_mode");
        deletIt_local(delList, table);
        // Each entry carries id and oldId; the three rewrites move note.id_mode, mode_exe.id_mode
        // and mode.id from oldId to id. For example, an entry with oldId 7 and id 12 sets every 7
        // in those columns to 12.
        List<com.alibaba.fastjson.JSONObject> list = json_helper.FindHasName(op, local_cate);
        MainAct_center2.logout("需要重命名的cat=" + JSON.toJSONString(list));
        Re_id_ziduan(list, "id_mode");
        Re_id_ziduan_biao(list, "id_mode", "mode_exe");
        Re_id_ziduan_biao(list, "id", table);

        cha_cate = "select * from " + table;
        local = db_creater.query(db_creater.db, cha_cate, null);
        local_cate = JSON.parseArray(local);
        //判断本地的哪些没有
        list = json_helper.FindNeedAdd(op, local_cate);
        // local_cate still holds the snapshot taken before these inserts, so the rows added here
        // are not found missing on the server by the reverse check below.
        add_mode(list);
        MainAct_center2.logout("需要添加本地的的cat=" + JSON.toJSONString(list));

        // Applied again after the inserts, so the saved default and db_saver.update_mode_moren act
        // on the table as it now stands.
        get_default_mode(op);
        //判断erp的哪些没有
        List<com.alibaba.fastjson.JSONObject> erp_cat = json_helper.FindNeedAdd(local_cate, op);
        //查出来的列表去添加到网络
        erp_add_mode(erp_cat);
        MainAct_center2.logout("需要添加网络的的的cat=" + JSON.toJSONString(erp_cat));
    }

    /**
     * Takes the first entry whose status is "1" as the default mode: its id is saved as
     * moren_mode_id and passed to db_saver.update_mode_moren. With no such entry the saved setting
     * stays as it was; an entry without status makes toString throw.
     */
    private static void get_default_mode(JSONArray op) {
        for (int i = 0; i < op.size(); i++) {
            String status = op.getJSONObject(i).get("status").toString();
            if (status.equals("1")) {
                String id = op.getJSONObject(i).get("id").toString();
                Gloab_setting_vars.saveSet(Gloab_setting_vars.setting_names.moren_mode_id, id);
                //都要设置为不是默认的，就这个有用
                db_saver.update_mode_moren(id, "1");
                break;
            }
        }
    }

    private static void erp_add_mode(List<com.alibaba.fastjson.JSONObject> list) {
        for (int i = 0; i < list.size(); i++) {
            com.alibaba.fastjson.JSONObject j_catetemp = list.get(i);
            Add_mode_erp(j_catetemp);
        }

    }

    /**
     * Posts the mode and then each of its local mode_exe rows; the mode_exe posts go out whatever
     * the mode reply was, and that reply is only logged.
     */
    private static void Add_mode_erp(com.alibaba.fastjson.JSONObject j_catetemp) {
        String re = create_mode(j_catetemp);
        MainAct_center2.logout("添加mode返回" + re);


        //模式对应的执行计划
        create_mode_exe(j_catetemp);
    }

    private static void create_mode_exe(com.alibaba.fastjson.JSONObject jCate) {
        // Local rows are read ordered by frequency, so they reach the server in that order; the id
        // is quoted by DatabaseUtils.sqlEscapeString.
        String sql = "select * from mode_exe where id_mode =" + DatabaseUtils.sqlEscapeString(String.valueOf(jCate.getString("id"))) + " order by frequency";
        String local = db_creater.query(db_creater.db, sql, null);
        JSONArray local_cate = JSON.parseArray(local);

        for (int i = 0; i < local_cate.size(); i++) {
            com.alibaba.fastjson.JSONObject jmod_exe = local_cate.getJSONObject(i);
            String re = add_erp_mode_exe(jmod_exe);
            MainAct_center2.logout("添加mode_exe到erp返回" + re);
        }
    }

    /**
     * Turns one local mode_exe row into the server form: id carries the row's id_mode, unit is
     * converted by MyAdapter_yun_mode_exe.replace_han_ying, and frequency is sent as 1 whatever
     * the row holds. add_db_mode_exe applies the reverse unit conversion on download.
     */
    private static String add_erp_mode_exe(com.alibaba.fastjson.JSONObject localCate) {
        JSONObject jmode_exe = new JSONObject();
        try {
            MainAct_center2.logout("要上传的modeexe=" + localCate.toJSONString());
            //修改添加到网络，zh->en
            String unit = MyAdapter_yun_mode_exe.replace_han_ying(localCate.getString("unit"));
            jmode_exe.put("int_time", localCate.getString("int_time"));
            jmode_exe.put("id", localCate.getString("id_mode"));
            jmode_exe.put("unit", unit);
            jmode_exe.put("frequency", 1);
            jmode_exe.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            jmode_exe.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
        } catch (Exception e) {
            MainAct_center2.logout_ex("做消息出错", e);
        }
        db_post_helper poh = new db_post_helper();
        // post_data_return_mode returns the reply text directly, so this call waits for the server
        // and its result feeds the log line in create_mode_exe.
        return poh.post_data_return_mode(jmode_exe, "updatemode/create_mode_exe");
    }

    public static void Del_mode(String id) {

    }

    /**
     * Posts id_note with is_delete 0 to updatenote/delete_note on a new Thread; the local row is
     * not changed here and the reply is only logged.
     */
    public static void erp_note_delete_start(String note_id, Context mm) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainAct_center2.logout("彻底删除垃圾桶" + note_id);
                    JSONObject dataFromViewData = new JSONObject();
                    try {
                        dataFromViewData.put("id_note", note_id);
                        dataFromViewData.put("is_delete", 0);
                        dataFromViewData.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                        dataFromViewData.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));

                    } catch (Exception e) {
                        MainAct_center2.logout_ex("做消息出错", e);
                    }

                    final JSONObject final_json = dataFromViewData;
                    final db_post_helper poh = new db_post_helper();
                    poh.post_data(final_json, "updatenote/delete_note", mm, new Runnable() {
                        @Override
                        public void run() {
                            String res = poh.postResult;
                            MainAct_center2.logout("删除垃圾桶返回=" + res);
                            com.alibaba.fastjson.JSONObject java = JSON.parseObject(res);
                            String msg = java.getString("msg");
                            if (msg.contains("成功")) {

                            } else {

                            }

                        }
                    });
                } catch (Exception e) {

                }
            }
        }).start();

    }

    /**
     * Sends the mode's status as the server's state field and returns the reply text, which
     * Add_mode_erp only logs.
     */
    private static String create_mode(com.alibaba.fastjson.JSONObject jCate) {
        final JSONObject jmode = new JSONObject();
        MainAct_center2.logout("要上传的mode=" + jCate.toJSONString());
        try {
            jmode.put("id", jCate.getString("id"));
            jmode.put("name", jCate.getString("name"));
            jmode.put("state", jCate.getString("status"));
            jmode.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            jmode.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));

        } catch (Exception e) {
            MainAct_center2.logout_ex("做消息出错", e);
        }
        db_post_helper poh = new db_post_helper();
        return poh.post_data_return_mode(jmode, "updatemode/create_mode");
    }

    private static void add_mode(List<com.alibaba.fastjson.JSONObject> list) {
        for (int i = 0; i < list.size(); i++) {
            com.alibaba.fastjson.JSONObject jmode = list.get(i);
            Add_mode_and_exe(jmode);

        }
    }

    /**
     * Upserts the mode row, then swaps its mode_exe rows for the server's. The local mode_exe rows
     * for this id are deleted before the reply is checked, so a reply whose msg does not start
     * with the success text leaves the mode with no mode_exe rows.
     */
    private static void Add_mode_and_exe(com.alibaba.fastjson.JSONObject jmode) {
        String sql = "replace into mode(id,  name,status) values( " +
                "?,?,? )";
        // status is bound through getInteger, so a non-numeric status fails the fastjson
        // conversion and throws out of Updata_local_mode.
        db_creater.db.execSQL(sql, new Object[]{String.valueOf(jmode.getString("id")), jmode.getString("name"), jmode.getInteger("status")});
        String id = jmode.getString("id");
        String modedet = get_mode_exe(id);
        MainAct_center2.logout("加载mode_exe返回" + modedet);
        //先把原来的删除了、、
        String fir = "delete from mode_exe where id_mode=";
        // Bound with ? instead of being joined into the SQL text, so the id needs no quoting.
        db_creater.db.execSQL(fir + "?", new Object[]{String.valueOf(id)});
        MainAct_center2.logout("mode_exe列表接口返回=" + modedet);
        com.alibaba.fastjson.JSONObject j_res = JSON.parseObject(modedet);
        if (j_res.getString("msg").startsWith("查询成功")) {
            com.alibaba.fastjson.JSONObject re = j_res.getJSONObject("result");
            // The server nests the rows as result.detail; each entry is re-parsed from its string
            // form before it is inserted.
            JSONArray j_mode_exes = re.getJSONArray("detail");
            for (int j = 0; j < j_mode_exes.size(); j++) {
                String jmode_ex = j_mode_exes.getString(j);
                com.alibaba.fastjson.JSONObject j_exe = JSON.parseObject(jmode_ex);
                add_db_mode_exe(j_exe, id);
            }
        }
    }

    /**
     * frequency and int_time are unboxed into int, so a missing value throws; unit goes through
     * replaceYing_han, the reverse of the mapping add_erp_mode_exe uses on upload.
     */
    private static void add_db_mode_exe(com.alibaba.fastjson.JSONObject jexe, String id) {
        int frequency = jexe.getInteger("frequency");
        int int_time = jexe.getInteger("int_time");
        String unit = jexe.getString("unit");
        unit = MyAdapter_yun_mode_exe.replaceYing_han(unit);
        db_saver.addNew_mode_ex(id, frequency, int_time, unit);
        MainAct_center2.logout("从erp下载mode_exe添加数据库成功" + frequency + "_" + int_time + "u2=" + unit);
    }

    /**
     * Asks modedetaillist/mode_detail_setting for the mode_exe rows of one mode id and returns the
     * reply text unparsed.
     */
    private static String get_mode_exe(String id) {
        JSONObject para = new JSONObject();
        try {
            para.put("id", id);
            para.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            para.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));

        } catch (Exception e) {
            MainAct_center2.logout_ex("做消息出错", e);
        }

        final JSONObject final_json = para;
        final db_post_helper poh = new db_post_helper();
        return poh.post_data_return_mode(final_json, "modedetaillist/mode_detail_setting");

    }

    //把服务器的分类更新到本地，以服务器为准
    public static void Update_local_fenlei(String j_s) {
        // Category sync with the server as the base, like Updata_local_mode but in a different
        // order: server deletions are applied first, before the equality check, and the default
        // category is applied whether or not anything changed. Renames rewrite note.id_category
        // and category.id only.
        com.alibaba.fastjson.JSONObject j_mode = JSON.parseObject(j_s);
        JSONArray op = j_mode.getJSONArray("result");

        String table = "category";
        // get_deled_cat_mode posts to the same endpoint used for modes and takes the
        // delete_category list from its result.
        List<String> delList = get_deled_cat_mode("delete_category");
        deletIt_local(delList, table);
        String cha_cate = "select * from " + table;
        String local = db_creater.query(db_creater.db, cha_cate, null);
        MainAct_center2.logout("当前类目=" + local + "erp" + j_s);
        JSONArray local_cate = JSON.parseArray(local);
        boolean equal = json_helper.sameId(op.toJSONString(), local, op, local_cate);
        // Runs before the early return, so the saved default category follows the server on every
        // sync.
        get_default_cate(op);
        //没有任何更新则返回
        if (equal) {
            MainAct_center2.logout("不需要更新cate");
            return;
        }
        List<com.alibaba.fastjson.JSONObject> list = json_helper.FindHasName(op, local_cate);
        MainAct_center2.logout("需要重命名的cat=" + JSON.toJSONString(list));
        Re_id_ziduan(list, "id_category");
        Re_id_ziduan_biao(list, "id", table);

        cha_cate = "select * from " + table;
        local = db_creater.query(db_creater.db, cha_cate, null);
        local_cate = JSON.parseArray(local);
        //判断本地的哪些没有
        list = json_helper.FindNeedAdd(op, local_cate);
        // Missing server categories are inserted with plain insert into, not replace into, and no
        // child rows are fetched for them.
        add_cate(list);
        MainAct_center2.logout("需要添加本地的的cat=" + JSON.toJSONString(list));


        //判断erp的哪些没有
        List<com.alibaba.fastjson.JSONObject> erp_cat = json_helper.FindNeedAdd(local_cate, op);
        // Reapplied after the inserts; erp_cat was worked out from the snapshot taken before them,
        // so newly inserted server rows are not posted back.
        get_default_cate(op);
        //查出来的列表去添加到网络
        erp_add_cate(erp_cat);
        MainAct_center2.logout("需要添加网络的的的cat=" + JSON.toJSONString(erp_cat));
    }

    /**
     * Each id is quoted by DatabaseUtils.sqlEscapeString, so ab becomes 'ab' and it's becomes
     * 'it''s', and the delete statement is run through db_creater.query.
     */
    private static void deletIt_local(List<String> delList, String table) {
        for (int i = 0; i < delList.size(); i++) {
            String del_s = "delete  from " + table + " where id =" + DatabaseUtils.sqlEscapeString(String.valueOf(delList.get(i)));
            db_creater.query(db_creater.db, del_s, null);
        }
    }

    /**
     * Posts login state to modelist/mode_delete_list_id and returns the id of each object in
     * result[list_key]; one reply serves both delete_mode and delete_category, chosen by list_key.
     * A reply without result or without that list throws out to the caller.
     */
    private static List<String> get_deled_cat_mode(String list_key) {
        JSONObject para = new JSONObject();
        try {
            para.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            para.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));

        } catch (Exception e) {
            MainAct_center2.logout_ex("做消息出错", e);
        }

        final JSONObject final_json = para;
        final db_post_helper poh = new db_post_helper();
        String re = poh.post_data_return_mode(final_json, "modelist/mode_delete_list_id");
        com.alibaba.fastjson.JSONObject j = JSON.parseObject(re);
        MainAct_center2.logout("获取删除id返回" + re);
        List<String> resultList = new ArrayList<>();
        com.alibaba.fastjson.JSONObject result = j.getJSONObject("result");
        JSONArray arr = result.getJSONArray(list_key);
        for (int i = 0; i < arr.size(); i++) {
            String tem = arr.getJSONObject(i).getString("id");
            resultList.add(tem);
        }
        MainAct_center2.logout("获取删除id返回解析=" + JSON.toJSONString(resultList));
        return resultList;

    }

    /**
     * Works like get_default_mode but keyed on if_moRen: the first entry whose if_moRen is "1"
     * becomes moren_fenlei_id and is passed to db_saver.update_fenlei_moren, and break ignores any
     * later entries with "1".
     */
    private static void get_default_cate(JSONArray op) {
        for (int i = 0; i < op.size(); i++) {
            String status = op.getJSONObject(i).get("if_moRen").toString();
            if (status.equals("1")) {
                String id = op.getJSONObject(i).get("id").toString();
                Gloab_setting_vars.saveSet(Gloab_setting_vars.setting_names.moren_fenlei_id, id);
                MainAct_center2.logout("分类默认设置为=" + id);
                //设置为非默认的
                db_saver.update_fenlei_moren(id);
                break;
            }
        }
    }

    private static void erp_add_cate(List<com.alibaba.fastjson.JSONObject> list) {
        for (int i = 0; i < list.size(); i++) {
            com.alibaba.fastjson.JSONObject jcatetmp = list.get(i);
            MainAct_center2.logout("添加cate返回=" + erp_add_cate_jo(jcatetmp));
        }

    }

    /**
     * The category's if_moRen value is sent as the server's state field; the reply text is
     * returned for logging.
     */
    private static String erp_add_cate_jo(com.alibaba.fastjson.JSONObject jCate) {

        final JSONObject jCateJson = new JSONObject();
        try {
            jCateJson.put("id", jCate.getString("id"));
            jCateJson.put("name", jCate.getString("name"));
            jCateJson.put("state", jCate.getString("if_moRen"));
            jCateJson.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            jCateJson.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));

        } catch (Exception e) {
            MainAct_center2.logout_ex("做消息出错", e);
        }

        final JSONObject final_json = jCateJson;
        final db_post_helper poh = new db_post_helper();
        return poh.post_data_return_mode(final_json, "updatecategory/create_category");

    }

    private static void add_cate(List<com.alibaba.fastjson.JSONObject> list) {
        for (int i = 0; i < list.size(); i++) {
            com.alibaba.fastjson.JSONObject jCateTemp = list.get(i);
            String sql = "insert into category(id,  name,if_moRen) values" +
                    "(?, ?,? )";
            // if_moRen is bound through getInteger, so a non-numeric value throws out of
            // Update_local_fenlei.
            db_creater.db.execSQL(sql, new Object[]{String.valueOf(jCateTemp.getString("id")), jCateTemp.getString("name"), jCateTemp.getInteger("if_moRen")});
        }
    }

    /**
     * Rewrites column ziduan of table tab from each entry's oldId to its id, one UPDATE per entry
     * in list order. Because each statement sees the result of the one before, entries 3 to 9 and
     * then 9 to 4 turn a stored 3 into 9 and then into 4.
     */
    private static void Re_id_ziduan_biao(List<com.alibaba.fastjson.JSONObject> list, String ziduan, String tab) {
        for (int i = 0; i < list.size(); i++) {
            String update = "update " + tab + " set " + ziduan + "=?"
                    + " where " + ziduan + "=?";
            db_creater.db.execSQL(update, new Object[]{String.valueOf(list.get(i).getString("id")), String.valueOf(list.get(i).getString("oldId"))});
        }
    }

    /**
     * The same rewrite as Re_id_ziduan_biao with the table fixed to note.
     */
    private static void Re_id_ziduan(List<com.alibaba.fastjson.JSONObject> list, String ziduan) {
        for (int i = 0; i < list.size(); i++) {
            String update = "update note set " + ziduan + "=?"
                    + " where " + ziduan + "=?";
            db_creater.db.execSQL(update, new Object[]{String.valueOf(list.get(i).getString("id")), String.valueOf(list.get(i).getString("oldId"))});
        }
    }

    /**
     * Posts login state to modelist/mode_list and returns the reply text, which Updata_local_mode
     * expects to hold a result array.
     */
    public static String getMode(Context mm) {
        JSONObject dataFromViewData = new JSONObject();
        try {
            dataFromViewData.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            dataFromViewData.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));

        } catch (Exception e) {
            MainAct_center2.logout_ex("做消息出错", e, mm);
        }
        final JSONObject final_json = dataFromViewData;
        final db_post_helper poh = new db_post_helper();
        return poh.post_data_return_mode(final_json, "modelist/mode_list", mm);
    }

    /**
     * Posts login state to category/category_list and returns the reply text for
     * Update_local_fenlei.
     */
    public static String getFenlei(Context mm) {
        JSONObject dataFromViewData = new JSONObject();
        try {
            dataFromViewData.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            dataFromViewData.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));

        } catch (Exception e) {
            MainAct_center2.logout_ex("做消息出错", e, mm);
        }
        final JSONObject final_json = dataFromViewData;
        final db_post_helper poh = new db_post_helper();
        return poh.post_data_return_mode(final_json, "category/category_list", mm);
    }

    /**
     * UpdateDb6_note_sign runs first, then conflicts are resolved in the list in place, then every
     * note is saved with upload 2, and only then are the notes flagged needUpload posted. Saving
     * before uploading matters because upload_note re-reads the row, so it sends the merged or
     * local content just written.
     */
    public static void save_note_list(List<String> list, Context mm) {
        //下载笔记之前先更新的是为note_sign
        db_creater.UpdateDb6_note_sign();
        //在这里做符合冲突条件的上传
        List<String> list_delChongtu = UPdate_chongtu(list, mm);
        for (int i = 0; i < list_delChongtu.size(); i++) {
            String j_note = list_delChongtu.get(i);
            // An entry may now be JSON rewritten by UPdate_chongtu rather than the server's
            // original text.
            save_note(j_note, mm);
        }
        //对于有冲突的条目进行上传
        Upload_chongtu(list_delChongtu, mm);
    }

    /**
     * Only entries whose needUpload is the text "true" are uploaded, each through its own
     * upload_note_where call and so on its own Thread; the id is quoted by sqlEscapeString inside
     * the where clause, and mm must be an Activity for that call's cast.
     */
    public static void Upload_chongtu(List<String> list, Context mm) {
        for (int i = 0; i < list.size(); i++) {
            String j_note = list.get(i);
            com.alibaba.fastjson.JSONObject j = JSON.parseObject(j_note);
            String id = j.getString("id");//id
            if (j.containsKey("needUpload")) {
                String needUpload = j.getString("needUpload");
                if (needUpload.equals("true")) {
                    upload_note_where(" where id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)), mm, false);
                }
            }
        }

    }

    /*
    处理的是没有来得及上传的，
     */
    private static List<String> UPdate_chongtu(List<String> list, Context mm) {

        // Walks the downloaded notes and, for each id whose local row has upload "1", rewrites the
        // list entry in place, then returns the same list object it was given. Both rewrite cases
        // set needUpload to "true"; equal content, no local row or any other upload value leave
        // the entry as it came from the server.
        MainAct_center2.logout(" 冲突解决过程开始");
        MainAct_center2.logout(" 冲突解决 ==i" + db_creater.query(db_creater.db, "select * from note", null));
        for (int i = 0; i < list.size(); i++) {
            try {
                String joJason = list.get(i);
                com.alibaba.fastjson.JSONObject j = JSON.parseObject(joJason);
                String id = j.getString("id");//id
                j.getString("title");
                String noteContent = j.getString("content");
                String noteCode = j.getString("note_sign");
                // The id is quoted by DatabaseUtils.sqlEscapeString before it goes into the SQL
                // text.
                String sql = "select * from note where   id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + "  ";

                //检验noteSign是否被修改了，
                MainAct_center2.logout(" 冲突解决 ==i" + i + "  id=" + sql);
                String needUpdate = db_creater.query(db_creater.db, sql, null);
                JSONArray jsonArray = JSONArray.parseArray(needUpdate);
                MainAct_center2.logout(" 冲突解决 ==i" + i + "  id=" + needUpdate);
                // No local row means the note is new on this device, so the server's copy is saved
                // unchanged.
                if (jsonArray.size() != 0) {
                    MainAct_center2.logout(" 本地有未上传的项目 " + jsonArray.toString() + "网络签名=" + noteCode);
                    // The first row is taken as the local copy of the note.
                    com.alibaba.fastjson.JSONObject jo = (com.alibaba.fastjson.JSONObject) jsonArray.get(0);
                    String locl_code = "";
                    if (jo.containsKey("note_sign")) {
                        locl_code = jo.getString("note_sign");
                    }
                    MainAct_center2.logout(" 本地有未上传的项目 " + "本地签名=" + locl_code + "网络签名=" + noteCode);
                    // upload "1" marks a local change the server has not confirmed; rows with
                    // upload 2, as written after a successful upload or by save_note, are simply
                    // overwritten by the save that follows.
                    if (jo.getString("upload").equals("1")) {
                        //本地签名存在且和网络签名不同，则合并冲突的内容
                        if (!locl_code.equals("") && !locl_code.equals(noteCode)) {
                            MainAct_center2.logout(" 符合冲突的条件 ");
                            // Local content is stored compressed, so it is expanded before it is
                            // compared with the server's plain content.
                            String contentOld = StrZipUtil.uncompress(jo.getString("content"));


                            // For example, local sign s1, server sign s2 and different content
                            // give server content, then the separator, then local content, so both
                            // versions survive in one note.
                            if (!contentOld.equals(noteContent)) {
                                String sign = "<br>--线上内容和本地修改内容冲突--<br>";
                                String merged = noteContent + sign + contentOld;
                                j.remove("content");
                                j.put("content", merged);
                                j.put("needUpload", "true");
                                // The list entry is replaced by the changed JSON, which save_note
                                // stores next.
                                list.set(i, j.toJSONString());
                            } else {
                                MainAct_center2.logout(" 冲突解决 ==内容不变，不予处理");
                            }
                        } else {
                            // Reached when the local sign is empty or equal to the server's, so by
                            // this rule only the local side has changed and its content wins when
                            // the two differ.
                            MainAct_center2.logout(" 符合上传的条件 ");
                            String contentOld = StrZipUtil.uncompress(jo.getString("content"));
                            if (!contentOld.equals(noteContent)) {
                                //使用本地的内容
                                j.remove("content");
                                j.put("content", contentOld);
                                j.put("needUpload", "true");
                                list.set(i, j.toJSONString());
                            } else {
                                MainAct_center2.logout(" 冲突解决 2==内容不变，不予处理");
                            }


                        }


                    }

                }
            } catch (Exception e) {
                // A failure on one entry is logged and the loop moves on, leaving that entry
                // unchanged.
                e.printStackTrace();
                MainAct_center2.logout(" 冲突解决过程异常" + e.getMessage());
            }
        }

        return list;
    }

    /**
     * Runs the category sync, then the mode sync, on the caller's thread; each step waits for its
     * post before the next begins.
     */
    public static void tongbu_cat_mode(Context mm) {
        String s_fenlei = db_erp_saver.getFenlei(mm);
        db_erp_saver.Update_local_fenlei(s_fenlei);
        MainAct_center2.logout("分类=" + s_fenlei);
        String s_mode = db_erp_saver.getMode(mm);
        db_erp_saver.Updata_local_mode(s_mode);
        MainAct_center2.logout("模式=" + s_mode);
    }

    //从加入的时间后翻页的状态开始下载
    //返回下载的笔记列表
    public static List<String> get_note_page_time(String selectTime) {
        // Requests pages from 1 upward with select_time, keeping the first copy of each id. The
        // loop goes on while a page adds at least one new id: if page 1 brings ids 1 and 2, page 2
        // brings 3 and page 3 brings nothing new or an empty result, it stops after three
        // requests. A reply whose msg does not start with the success text also stops it.
        List<String> resultList = new ArrayList<>();
        int page = 1;
        boolean needGetMore;
        do {
            needGetMore = false;
            JSONObject java_erp = new JSONObject();
            try {
                java_erp.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                java_erp.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
                java_erp.put("page", page);
                java_erp.put("collect", 1);
                java_erp.put("select_time", selectTime);
            } catch (Exception e) {
                MainAct_center2.logout_ex("做消息出错", e);
            }
        /*
        { "msg": "查询成功", "result": [ ... ] }
         */
            db_post_helper poh = new db_post_helper();
            String res = poh.post_data_return_mode(java_erp, "note/note_list_all");
            MainAct_center2.logout("erp返回note_list_all=" + res);
            com.alibaba.fastjson.JSONObject j_res = JSON.parseObject(res);
            // msg is tested with startsWith, so any text after the success text is accepted.
            if (j_res.getString("msg").startsWith("查询成功")) {
                JSONArray j_note_list = j_res.getJSONArray("result");
                for (int i = 0; i < j_note_list.size(); i++) {
                    String note = j_note_list.getString(i);
                    com.alibaba.fastjson.JSONObject temp = JSON.parseObject(note);
                    // ArrayHelper.findIndexOf looks the id up among the note texts gathered so
                    // far; -1 means the id is new.
                    int index = ArrayHelper.findIndexOf(resultList, "id", temp.getString("id"));
                    //不存在则
                    if (index == -1) {
                        needGetMore = true;
                        resultList.add(note);
                    }
                }
            }
            page += 1;
        } while (needGetMore);
        return resultList;
    }

    /**
     * Uses the same paging and stop rule as get_note_page_time but sends no select_time.
     */
    public static List<String> get_note_page() {
        List<String> resultList = new ArrayList<>();
        int page = 1;
        boolean needGetMore;
        do {
            needGetMore = false;
            JSONObject java_erp = new JSONObject();
            MainAct_center2.logout("当前page=======================================" + page);
            try {
                java_erp.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                java_erp.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
                java_erp.put("page", page);
                java_erp.put("collect", 1);
            } catch (Exception e) {
                MainAct_center2.logout_ex("做消息出错", e);
            }
        /*
        { "msg": "查询成功", "result": [ ... ] }
         */
            db_post_helper poh = new db_post_helper();
            String res = poh.post_data_return_mode(java_erp, "note/note_list_all");
            com.alibaba.fastjson.JSONObject j_res = JSON.parseObject(res);
            if (j_res.getString("msg").startsWith("查询成功")) {
                JSONArray j_note_list = j_res.getJSONArray("result");
                for (int i = 0; i < j_note_list.size(); i++) {
                    String note = j_note_list.getString(i);
                    com.alibaba.fastjson.JSONObject temp = JSON.parseObject(note);
                    int index = ArrayHelper.findIndexOf(resultList, "id", temp.getString("id"));
                    //不存在则
                    if (index == -1) {
                        needGetMore = true;
                        resultList.add(note);
                    }
                }
            }
            page += 1;
        } while (needGetMore);
        return resultList;

    }
    /*
    page 从1开始
    下载到的笔记id也会加入 athorId_list
     */
    public static List<String> get_note_page(int page, List<String> athorId_list) {
        // Fetches one page only; each note new within this page is returned and its id appended to
        // athorId_list, which the caller owns and which keeps growing across calls. Duplicates are
        // checked only among this page's results.
        List<String> resultList = new ArrayList<>();
        JSONObject java_erp = new JSONObject();
        MainAct_center2.logout("当前page=======================================" + page);
        try {
            java_erp.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            java_erp.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
            java_erp.put("page", page);
            java_erp.put("collect", 1);
        } catch (Exception e) {
            MainAct_center2.logout_ex("做消息出错", e);
        }
        /*
        { "msg": "查询成功", "result": [ ... ] }
         */
        db_post_helper poh = new db_post_helper();
        String res = poh.post_data_return_mode(java_erp, "note/note_list_all");
        com.alibaba.fastjson.JSONObject j_res = JSON.parseObject(res);
        if (j_res.getString("msg").startsWith("查询成功")) {
            JSONArray j_note_list = j_res.getJSONArray("result");
            for (int i = 0; i < j_note_list.size(); i++) {
                String note = j_note_list.getString(i);
                com.alibaba.fastjson.JSONObject temp = JSON.parseObject(note);
                int index = ArrayHelper.findIndexOf(resultList, "id", temp.getString("id"));
                //不存在则
                if (index == -1) {
                    resultList.add(note);
                    athorId_list.add(temp.getString("id"));
                }
            }
        }
        return resultList;

    }

    /**
     * Makes a single request for page 1 of note/uplode_list and keeps the first copy of each id.
     */
    private static List<String> get_note_page2() {
        List<String> resultList = new ArrayList<>();
        JSONObject java_erp = new JSONObject();
        MainAct_center2.logout("当前page=======================================" + 1);
        try {
            java_erp.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            java_erp.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
            java_erp.put("page", 1);
            java_erp.put("collect", 1);
        } catch (Exception e) {
            MainAct_center2.logout_ex("做消息出错", e);
        }
        /*
        { "msg": "查询成功", "result": [ ... ] }
         */
        db_post_helper poh = new db_post_helper();
        String res = poh.post_data_return_mode(java_erp, "note/uplode_list");
        com.alibaba.fastjson.JSONObject j_res = JSON.parseObject(res);
        MainAct_center2.logout("note/uplode_list返回" + res);
        if (j_res.getString("msg").startsWith("查询成功")) {
            JSONArray j_note_list = j_res.getJSONArray("result");
            for (int i = 0; i < j_note_list.size(); i++) {
                String note = j_note_list.getString(i);
                com.alibaba.fastjson.JSONObject temp = JSON.parseObject(note);
                int index = ArrayHelper.findIndexOf(resultList, "id", temp.getString("id"));
                //不存在则
                if (index == -1) {
                    resultList.add(note);
                }
            }
        }
        return resultList;

    }

    /**
     * Returns each entry of note/note_id_list page 1 as a string, with no duplicate check; a reply
     * whose msg does not start with the success text gives an empty list.
     */
    public static List<String> get_note_deleted() {
        List<String> resultList = new ArrayList<>();
        JSONObject java_erp = new JSONObject();
        MainAct_center2.logout("当前page=======================================" + 1);
        try {
            java_erp.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            java_erp.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
            java_erp.put("page", 1);
            java_erp.put("collect", 1);
        } catch (Exception e) {
            MainAct_center2.logout_ex("做消息出错", e);
        }
        /*
        { "msg": "查询成功", "result": [ ... ] }
         */
        db_post_helper poh = new db_post_helper();
        String res = poh.post_data_return_mode(java_erp, "note/note_id_list");
        com.alibaba.fastjson.JSONObject j_res = JSON.parseObject(res);
        if (j_res.getString("msg").startsWith("查询成功")) {
            JSONArray j_note_list = j_res.getJSONArray("result");
            for (int i = 0; i < j_note_list.size(); i++) {
                resultList.add(j_note_list.getString(i));
            }
        }
        return resultList;

    }

    /**
     * Posts category_id with state 1 to updatecategory/delete_category on a new Thread; the reply
     * is only logged and local rows are not changed.
     */
    public static void erp_cat_delete_start(String cid, Context mm) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    MainAct_center2.logout("彻底删除类目" + cid);
                    JSONObject j_json = new JSONObject();
                    try {
                        j_json.put("category_id", cid);
                        j_json.put("state", 1);
                        j_json.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                        j_json.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
                        MainAct_center2.logout("做消息结果=" + j_json.toString());
                    } catch (Exception e) {
                        MainAct_center2.logout_ex("做消息出错", e);
                    }

                    final JSONObject final_json = j_json;
                    final db_post_helper poh = new db_post_helper();
                    poh.post_data(final_json, "updatecategory/delete_category", mm, new Runnable() {
                        @Override
                        public void run() {
                            String res = poh.postResult;
                            MainAct_center2.logout("删除类目返回=" + res);
                            com.alibaba.fastjson.JSONObject java = JSON.parseObject(res);
                            String msg = java.getString("msg");
                            if (msg.contains("成功")) {

                            } else {

                            }

                        }
                    });
                } catch (Exception e) {
                    MainAct_center2.logout_ex("删除类目出错", e, mm);
                }
            }
        }).start();

    }


    /**
     * Posts one note's collect value to updatenote/update_collect on a new Thread; the local row
     * is not changed here.
     */
    public static void shoucang(String cid, String collect, Context mm_) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    MainAct_center2.logout("收藏" + cid);
                    JSONObject j_json = new JSONObject();
                    try {
                        j_json.put("id_note", cid);
                        j_json.put("collect", collect);
                        j_json.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                        j_json.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
                        MainAct_center2.logout("做消息结果=" + j_json.toString());
                    } catch (Exception e) {
                        MainAct_center2.logout_ex("做消息出错", e);
                    }

                    final JSONObject final_json = j_json;
                    final db_post_helper poh = new db_post_helper();
                    poh.post_data(final_json, "updatenote/update_collect", mm_, new Runnable() {
                        @Override
                        public void run() {
                            String res = poh.postResult;
                            MainAct_center2.logout("收藏返回=" + res);
                            com.alibaba.fastjson.JSONObject java = JSON.parseObject(res);
                            String msg = java.getString("msg");
                            if (msg.contains("成功")) {

                            } else {

                            }

                        }
                    });
                } catch (Exception e) {

                }
            }
        }).start();


    }

    /**
     * Posts category_id and the new name to updatecategory/update_category on a new Thread; the
     * reply is only logged.
     */
    public static void rename_fenlei(String id_cate, String nameTo, Context mm_) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    MainAct_center2.logout("收藏" + id_cate);
                    JSONObject j_json = new JSONObject();
                    try {
                        j_json.put("category_id", id_cate);
                        j_json.put("name", nameTo);
                        j_json.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                        j_json.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
                        MainAct_center2.logout("做消息结果=" + j_json.toString());
                    } catch (Exception e) {
                        MainAct_center2.logout_ex("做消息出错", e);
                    }

                    final JSONObject final_json = j_json;
                    final db_post_helper poh = new db_post_helper();
                    poh.post_data(final_json, "updatecategory/update_category", mm_, new Runnable() {
                        @Override
                        public void run() {
                            String res = poh.postResult;
                            MainAct_center2.logout("分类重命名返回=" + res);
                            com.alibaba.fastjson.JSONObject java = JSON.parseObject(res);
                            String msg = java.getString("msg");
                            if (msg.contains("成功")) {

                            } else {

                            }

                        }
                    });
                } catch (Exception e) {

                }
            }
        }).start();

    }

    /**
     * Posts to the same delete_category endpoint as erp_cat_delete_start but with state "2" in
     * place of 1.
     */
    public static void update_fenlei_moren(String id_cate, Context mm_) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    MainAct_center2.logout("收藏" + id_cate);
                    JSONObject j_json = new JSONObject();
                    try {
                        j_json.put("category_id", id_cate);
                        j_json.put("state", "2");
                        j_json.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                        j_json.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
                        MainAct_center2.logout("做消息结果=" + j_json.toString());
                    } catch (Exception e) {
                        MainAct_center2.logout_ex("做消息出错", e);
                    }

                    final JSONObject final_json = j_json;
                    final db_post_helper poh = new db_post_helper();
                    poh.post_data(final_json, "updatecategory/delete_category", mm_, new Runnable() {
                        @Override
                        public void run() {
                            String res = poh.postResult;
                            MainAct_center2.logout("分类重命名返回=" + res);
                            com.alibaba.fastjson.JSONObject java = JSON.parseObject(res);
                            String msg = java.getString("msg");
                            if (msg.contains("成功")) {

                            } else {

                            }

                        }
                    });
                } catch (Exception e) {

                }
            }
        }).start();

    }

    /**
     * Posts the mode id with state "2" to updatemode/delete_mode, the endpoint
     * tongbu_del_mode_thread calls with state 1.
     */
    public static void update_mode_moren(String tx_mode, Context mm_) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    MainAct_center2.logout("收藏" + tx_mode);
                    JSONObject j_json = new JSONObject();
                    try {
                        j_json.put("id", tx_mode);
                        j_json.put("state", "2");
                        j_json.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                        j_json.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
                        MainAct_center2.logout("做消息结果=" + j_json.toString());
                    } catch (Exception e) {
                        MainAct_center2.logout_ex("做消息出错", e);
                    }

                    final JSONObject final_json = j_json;
                    final db_post_helper poh = new db_post_helper();
                    poh.post_data(final_json, "updatemode/delete_mode", mm_, new Runnable() {
                        @Override
                        public void run() {
                            String res = poh.postResult;
                            MainAct_center2.logout("分类重命名返回=" + res);
                            com.alibaba.fastjson.JSONObject java = JSON.parseObject(res);
                            String msg = java.getString("msg");
                            if (msg.contains("成功")) {

                            } else {

                            }

                        }
                    });
                } catch (Exception e) {

                }
            }
        }).start();

    }

    /**
     * Works like upload_note_where, except that ids found in refreshedList are skipped so they are
     * not posted again; refreshedList holds plain id strings, compared with equals by checkhasId2.
     */
    public static void upload_note_where_refreshed(String where, Context mm, boolean needRefreshList, List<String> refreshedList) {
        Activity activity = (Activity) mm;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainAct_center2.logout("准备上传笔记,注意要开线程，结束的时候刷新frag=1,这个wh是查询条件 " + where);
                    String sql_1 = "select id from note " + where;
                    JSONArray jsonArray = JSONArray.parseArray(db_creater.query(db_creater.db, sql_1, null));

                    for (int i = 0; i < jsonArray.size(); i++) {
                        com.alibaba.fastjson.JSONObject j_note = jsonArray.getJSONObject(i);
                        String id = j_note.getString("id");
                        if (checkhasId2(refreshedList, id)) {
                            MainAct_center2.logout("=============没有必要重复上传 ============");
                        } else {
                            db_erp_saver.upload_note(id, mm, null, 0, false);
                        }

                    }
                    MainAct_center2.logout("=============这里这么做其实是不对滴==============需要刷新============" + needRefreshList);
                    if (needRefreshList) {
                        try {
                            Thread.sleep(1000);
                            MainAct_center2 act_center = (MainAct_center2) mm;
                            MainAct_center2.logout("===========================刷新列表============");
                            act_center.reLoadLIst2(1);
                        } catch (Exception e) {
                            MainAct_center2.logout_ex("在同步界面上更新，会出错。。。先不管", e, mm);
                        }
                    }
                } catch (Exception e) {
                    MainAct_center2.logout_ex("上传笔记——start出错", e, mm);
                }

            }

            private boolean checkhasId(List<String> refreshedList, String id) {
                boolean hasId = false;
                for (int i = 0; i < refreshedList.size(); i++) {
                    String temp = refreshedList.get(i);
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(temp);
                    String tempId = jsonObject.getString("id");
                    if (tempId.equals(id)) {
                        hasId = true;
                        break;
                    }
                }
                return hasId;
            }

            // Scans the list in order and returns true at the first entry equal to id.
            private boolean checkhasId2(List<String> refreshedList, String id) {
                boolean hasId = false;
                for (int i = 0; i < refreshedList.size(); i++) {
                    String tempId = refreshedList.get(i);
                    if (tempId.equals(id)) {
                        hasId = true;
                        break;
                    }
                }
                return hasId;
            }

        }).start();
    }


    /**
     * Posts one update_collect request per selected id, in list order, all from a single new
     * Thread; an exception stops the ids that remain.
     */
    public static void shoucang_ids(List<String> selectedIds, String collect, MainAct_center2 mm) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    for (int i = 0; i < selectedIds.size(); i++) {
                        String cid = selectedIds.get(i);
                        MainAct_center2.logout("收藏" + cid);
                        JSONObject j_json = new JSONObject();
                        try {
                            j_json.put("id_note", cid);
                            j_json.put("collect", collect);
                            j_json.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                            j_json.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
                            MainAct_center2.logout("做消息结果=" + j_json.toString());
                        } catch (Exception e) {
                            MainAct_center2.logout_ex("做消息出错", e);
                        }

                        final JSONObject final_json = j_json;
                        final db_post_helper poh = new db_post_helper();
                        poh.post_data(final_json, "updatenote/update_collect", mm, new Runnable() {
                            @Override
                            public void run() {
                                String res = poh.postResult;
                                MainAct_center2.logout("收藏返回=" + res);
                                com.alibaba.fastjson.JSONObject java = JSON.parseObject(res);
                                String msg = java.getString("msg");
                                if (msg.contains("成功")) {

                                } else {

                                }

                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        }).start();

    }

    /**
     * Runs tongbu_cat_mode on a new Thread and logs any exception it throws.
     */
    public static void tongbu_cat_mode_thread(Context mm) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    db_erp_saver.tongbu_cat_mode(mm);
                } catch (Exception e) {
                    MainAct_center2.logout_ex("同步类目和模式出错", e, mm);
                }
            }
        }).start();
    }

    /**
     * Posts the mode id with state 1 to updatemode/delete_mode on a new Thread; local rows are not
     * changed here.
     */
    public static void tongbu_del_mode_thread(Context mm, String cid) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    MainAct_center2.logout("彻底删除类目" + cid);
                    JSONObject j_json = new JSONObject();
                    try {
                        j_json.put("id", cid);
                        j_json.put("state", 1);
                        j_json.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                        j_json.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
                        MainAct_center2.logout("做消息结果=" + j_json.toString());
                    } catch (Exception e) {
                        MainAct_center2.logout_ex("做消息出错", e);
                    }

                    final JSONObject final_json = j_json;
                    final db_post_helper poh = new db_post_helper();
                    poh.post_data(final_json, "updatemode/delete_mode", mm, new Runnable() {
                        @Override
                        public void run() {
                            String res = poh.postResult;
                            MainAct_center2.logout("删除类目返回=" + res);
                            com.alibaba.fastjson.JSONObject java = JSON.parseObject(res);
                            String msg = java.getString("msg");
                            if (msg.contains("成功")) {

                            } else {

                            }

                        }
                    });
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Posts the mode id and its new name to updatemode/update_mode on a new Thread; the reply is
     * only logged.
     */
    public static void tongbu_update_mode_thread(Context mm, String mode_id, String nameTo) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    MainAct_center2.logout("重命名模式 " + mode_id);
                    JSONObject j_json = new JSONObject();
                    try {
                        j_json.put("id", mode_id);
                        j_json.put("name", nameTo);
                        j_json.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                        j_json.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
                        MainAct_center2.logout("做消息结果=" + j_json.toString());
                    } catch (Exception e) {
                        MainAct_center2.logout_ex("做消息出错", e);
                    }

                    final JSONObject final_json = j_json;
                    final db_post_helper poh = new db_post_helper();
                    poh.post_data(final_json, "updatemode/update_mode", mm, new Runnable() {
                        @Override
                        public void run() {
                            String res = poh.postResult;
                            MainAct_center2.logout("删除类目返回=" + res);
                            com.alibaba.fastjson.JSONObject java = JSON.parseObject(res);
                            String msg = java.getString("msg");
                            if (msg.contains("成功")) {

                            } else {

                            }

                        }
                    });
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Calls MainActivityTest.updata_mode for the mode id and then mm.ReloadList(""), both on the
     * new Thread; ReloadList is skipped if updata_mode throws.
     */
    public static void tongbu_moren_mode_thread(Activity_mode mm, String cid) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    MainActivityTest.updata_mode(cid, mm);
                    // 重新加载数据
                    mm.ReloadList("");
                } catch (Exception e) {

                }
            }
        }).start();
    }

//修改复习计划状态
public static void set_review_staus(String ex_id, int status, Context mm,String noteId) {
    // The local exe id and note id are first mapped to the server's exe id by
    // exe_view_tongbu.get_erp_ExeId on this background thread; that id and the new status are then
    // posted to updatenote/update_status.
    new Thread(new Runnable() {
        @Override
        public void run() {

            try {

                String exe_id_erp=exe_view_tongbu.get_erp_ExeId(ex_id,noteId,mm);
                MainAct_center2.logout("修改复习计划状态 " + exe_id_erp);
                JSONObject j_json = new JSONObject();
                try {
                    j_json.put("exe_id", exe_id_erp);
                    j_json.put("state", status);
                    j_json.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                    j_json.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
                    MainAct_center2.logout("做消息结果=" + j_json.toString());
                } catch (Exception e) {
                    MainAct_center2.logout_ex("做消息出错", e);
                }

                final JSONObject final_json = j_json;
                final db_post_helper poh = new db_post_helper();
                poh.post_data(final_json, "updatenote/update_status", mm, new Runnable() {
                    @Override
                    public void run() {
                        String res = poh.postResult;
                        MainAct_center2.logout("删除类目返回=" + res);
                        com.alibaba.fastjson.JSONObject java = JSON.parseObject(res);
                        String msg = java.getString("msg");
                        if (msg.contains("成功")) {

                        } else {

                        }

                    }
                });
            } catch (Exception e) {

            }
        }
    }).start();
}
}

/*
 * Stores notes, categories, review modes and review schedules through db_creater.db, and rebuilds
 * each note's review schedule from its mode. replace_biji takes a title from the note's HTML,
 * compresses and upserts the note, then calls add_exe. add_exe deletes the note's exe_review rows
 * and inserts one row per mode_exe step, with due times that build on each other. The refresh
 * methods run the same delete-and-rebuild on a new thread, for one note or for the notes matched
 * by a raw where clause, then refresh calendar reminders and call exe_view_tongbu. Times are
 * written as millisecond values formatted with %010d, while add_exe adds intervals in seconds and
 * converts back.
 */
package com.yd.bn.db_helpers;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.yd.bn.db_helpers.db_erp_exe_review.exe_view_tongbu;
import com.yd.bn.framges.RecyclerAdapter;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.settings_my.process_Calender_tixing;
import com.yd.bn.utilitys.HtmlUtils;
import com.yd.bn.utilitys.StrZipUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class db_saver {

    /**
     * Written as the uid column of the category and note rows inserted by addNew_leibie and
     * replace_biji.
     */
    public static int userId = 3353;

    /**
     * Inserts a category named str with a fresh UUID id, the current time and if_moren 0, so the
     * new category is not the default; only the name is bound as a parameter.
     */
    public static void addNew_leibie(String str) {
        String sql = "insert into category(id,  name,uid,create_time,if_moren) values('" + getGUID() + "', ?," + userId + "," + db_saver.get_11_time() + ",0 )";
        db_creater.db.execSQL(sql, new String[]{str});

    }

    /**
     * Returns a random UUID in its 36-character hyphenated text form, used as the id of new notes,
     * categories and mode_exe rows.
     */
    public static String getGUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();

    }

    /**
     * Current epoch milliseconds padded with %010d; a present-day millisecond value already has
     * thirteen digits, so the padding leaves it unchanged.
     */
    public static String get_11_time() {
        return String.format("%010d", System.currentTimeMillis());

    }

    /**
     * Applies the same padding to a caller-supplied long, with no unit conversion.
     */
    public static String get_11_time(long time) {

        return String.format("%010d", time);

    }

    /**
     * Returns now plus number units as a millisecond string: it works in whole seconds, adds
     * number * unit_seconds, then multiplies by 1000. A month counts as 30 days and a year as 360
     * days, and an unknown danwei falls through to one second; for example "天" with 2 adds 172800
     * seconds.
     */
    public static String add_11_time(String danwei, int number) {
        long time = (System.currentTimeMillis() / 1000);
        long unit_seconds = 1;
        switch (danwei) {
            case "分":
                unit_seconds = 60;
                break;
            case "小时":
                unit_seconds = 3600;
                break;
            case "天":
                unit_seconds = 3600 * 24;
                break;
            case "月":
                unit_seconds = 3600 * 24 * 30;
                break;
            case "年":
                unit_seconds = 3600 * 24 * 30 * 12;
                break;
        }
        // number * unit_seconds widens to long because unit_seconds is long.
        time = time + number * unit_seconds;
        time = time * 1000;
        return String.format("%010d", time);

    }

    /**
     * Seconds-based variant used by add_exe: old_time_11 must be in seconds, and the sum is
     * returned in seconds, unformatted. It also accepts "时" as an hour; for example "分" with 5 on
     * 1000 returns 1300.
     */
    public static long add_11_time(String danwei, int number, long old_time_11) {
        long unit_seconds = 1;
        switch (danwei) {
            case "分":
                unit_seconds = 60;
                break;
            case "小时":
                unit_seconds = 3600;
                break;
            case "时":
                unit_seconds = 3600;
                break;
            case "天":
                unit_seconds = 3600 * 24;
                break;
            case "月":
                unit_seconds = 3600 * 24 * 30;
                break;
            case "年":
                unit_seconds = 3600 * 24 * 30 * 12;
                break;
        }
        old_time_11 = old_time_11 + number * unit_seconds;


        return old_time_11;

    }

    /**
     * Saves a note and rebuilds its review schedule. An empty note_id creates a new note with a
     * fresh UUID. Otherwise the stored note_sign is read first, because replace into rewrites the
     * whole row and the value must be written back. Any exception is logged, and the note_id,
     * possibly newly generated, is still returned.
     */
    public static String replace_biji(String note_id, String content, String cat_id, String mode_id, String zidongtile) {
        String tilte;
        String note_sign = "";
        String sql;
        boolean isNew;
        try {
            // Marks cat_id as the single default category before saving.
            update_cat_moren(cat_id);
            update_mode_moren(mode_id);
            if (note_id.equals("")) {
                note_id = getGUID();
                isNew = true;
            } else {
                note_sign = get_first_column("select * from note where id =?", new String[]{note_id}, "note_sign");
                isNew = false;
            }

            tilte = getTilte(content);
            ///处理等于"图片"的那种


            if (isNew == false) {
                if (tilte.equals("图片") || tilte.equals("默认标题")) {
                    tilte = loadOldTile(note_id);


                }

            }
            // Caps the derived title at 255 characters.
            if (tilte.length() > 255) {
                tilte = tilte.substring(0, 255);
            }


            // Content is stored compressed by StrZipUtil; save_note_1 compresses it the same way.
            String sql_content = StrZipUtil.compress(content);

            MainAct_center2.logout("TitleO=" + zidongtile);
            // A zidongtile that is non-blank after trimming and removing line breaks overrides the
            // derived title; because this check runs after truncation, that override is not cut to
            // 255.
            if (!zidongtile.trim().replace("\r", "").replace("\n", "").equals("")) {

                tilte = zidongtile;
            }

            // upload is set to 1 and create_time to now on every save, including edits of an
            // existing note.
            sql = "replace into note(  id,title,content,create_time,id_category,uid,id_mode,upload,note_sign ) values( ?,?,?," + db_saver.get_11_time() + ",?," + userId + ",?,1 ,?)";
            db_creater.db.execSQL(sql, new String[]{note_id, tilte, sql_content, cat_id, mode_id, note_sign});
            MainAct_center2.logout("保存note成功" + isNew + "???note_id=" + note_id);

            // need_clear is true, so the schedule restarts from the current time rather than from
            // the note's creation time.
            add_exe(note_id, mode_id, tilte, true, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            MainAct_center2.logout("保存note出错" + e.getMessage() + e.getStackTrace());
        }
        return note_id;
    }

    /**
     * Returns the stored title of note_id, or null when no such note exists.
     */
    public static String loadOldTile(String note_id) {


        String sql_s = "select * from note where id=?";
        String str = db_creater.query(db_creater.db, sql_s, new String[]{note_id});
        JSONArray rows = JSON.parseArray(str);
        if (rows.size() == 0) return null;
        com.alibaba.fastjson.JSONObject obj = rows.getJSONObject(0);
        return obj.getString("title");


    }

    private static void update_mode_moren(String mode_id) {
    }

    /**
     * Clears the flag on every category and then sets it on cat_id; in the reverse order the first
     * statement would be undone. An unknown cat_id leaves no default category.
     */
    private static void update_cat_moren(String cat_id) {

        String sql = "update category set if_moRen = 0 ";
        db_creater.db.execSQL(sql);
        sql = "update category set if_moRen = 1 where id=?";
        db_creater.db.execSQL(sql, new String[]{cat_id});


    }

    /**
     * Rebuilds exe_review rows from the note's mode_exe rows. Each row's interval is added to the
     * previous review time, so the offsets accumulate, in the order of the steps' frequency.
     */
    public static void add_exe(String note_id, String mode_id, String title, boolean need_clear, long create_time) {
        try {
            String note_cate = db_saver.getNote_cate(note_id).replace("\n", "");
            // The stored title is the note title and its category name joined by a newline, and
            // max keeps the whole value within 255 characters: a 4-character category gives max
            // 250 and a total of 250 + 1 + 4 = 255.
            int max = 255 - note_cate.length() - 1;
            title = title.replace("\n", "");

            if (title.length() > max) {
                title = title.substring(0, max);
            }
            title = title + "\n" + note_cate;
            // Existing review rows are deleted first, so repeated calls replace the schedule
            // instead of adding duplicates.
            db_creater.query(db_creater.db, "delete   from exe_review where id_note=?", new String[]{note_id});
            // Steps are read in ascending frequency, the order in which their intervals are
            // summed.
            String json = db_creater.query(db_creater.db, "select * from mode_exe where id_mode=? order by frequency", new String[]{mode_id});
            org.json.JSONArray j_mode_exe = new org.json.JSONArray(json);
            // time is kept in seconds because the three-argument add_11_time works in seconds;
            // when need_clear is false, the start comes from create_time, which is given in
            // milliseconds.
            long time = System.currentTimeMillis() / 1000;
            if (!need_clear) {
                time = create_time / 1000;
            }
            for (int i = 0; i < j_mode_exe.length(); i++) {

                JSONObject js = j_mode_exe.getJSONObject(i);
                int frequency = js.getInt("frequency");

                String uni = js.getString("unit");
                int int_time = js.getInt("int_time");

                // Example: from start T, the steps (5, 分) and (1, 天) give due times T+300 and
                // T+86700 seconds.
                time = add_11_time(uni, int_time, time);

                MainAct_center2.logout("插入复习计划时间-fr=" + frequency + "uni=" + uni);

                // Converted back to milliseconds for exe_time, in the same format as get_11_time.
                long time_2 = time * 1000;
                String exe_time = String.format("%010d", time_2);
                MainAct_center2.logout("插入复习计划时间-" + exe_time + "当前时间" + time + "复习时间=" + RecyclerAdapter.getFromeTimeStamp(exe_time));
                // Each row gets status 1, the step's frequency and now as its update time.
                addNew_exe_review(note_id, exe_time, frequency, 1, get_11_time(), title);

            }
        } catch (Exception ex) {
            // An error stops the loop and is only logged, so the note may keep only the rows
            // inserted before it, or none after the delete.
            MainAct_center2.logout("插入复习计划出错" + ex.getStackTrace() + ex.getMessage());
        }

    }

    /**
     * Returns the category name of note_id, or an empty string when the note or its category is
     * not found.
     */
    public static String getNote_cate(String note_id) {


        JSONArray rows = JSON.parseArray(getNote_all(note_id));
        if (rows.size() == 0) return "";
        String cat_id = rows.getJSONObject(0).getString("id_category");
        String note_cate = get_first_column("select * from category where id=?", new String[]{cat_id}, "name");
        return note_cate;

    }

    /**
     * Returns the value of coloum from the first result row, or an empty string when nothing
     * matches.
     */
    private static String get_first_column(String sql, String[] args, String coloum) {
        JSONArray rows = JSON.parseArray(db_creater.query(db_creater.db, sql, args));
        if (rows.size() == 0) return "";
        return rows.getJSONObject(0).getString(coloum);
    }

    /**
     * table and where are concatenated into the SQL as given, with no bound arguments, so where
     * must carry its own where keyword; returns the first row's coloum or an empty string.
     */
    public static String get_table_where(String table, String where, String coloum) {
        String sql = "select * from " + table + " " + where;
        JSONArray rows = JSON.parseArray(db_creater.query(db_creater.db, sql, null));
        if (rows.size() == 0) return "";
        return rows.getJSONObject(0).getString(coloum);
    }

    /**
     * Splits the HTML into lines at <br> and between adjacent tags, and returns the first line
     * whose text is non-empty and has no '{'. Returns an empty string when no line qualifies.
     */
    private static String getTilte(String content) {

        String con = content.replace("<br>", "\n").replace("><", ">\n<");
        String[] con_v = con.split("\n");
        MainAct_center2.logout("划分行的结果=" + con_v.length);
        String tile = "";

        for (int i = 0; i < con_v.length; i++) {
            tile = con_v[i].trim();

            // a line that starts with an image yields the placeholder title
            if ((tile.contains("<img"))) {
                // Only the text before the first '<' is checked, so a line like "abc<img>" is not
                // treated as an image line and goes on as text.
                if ((tile.split("<")[0].trim().equals(""))) {
                    return "图片";
                }
            }
            tile = HtmlUtils.html2Str(tile);
            MainAct_center2.logout("第=" + i + "行=" + tile);
            tile = tile.replaceAll("/[^A-Za-z0-9\\u4e00-\\u9fa5\\/?\\\\?\\*?\\s]/g", "");
            // Lines that contain '{' are rejected as titles, and tile is reset to empty before the
            // next line is tried.
            if (!tile.contains("{")) {
                if (!tile.equals("")) break;
            }
            tile = "";
        }
        MainAct_center2.logout("替换后=" + tile + "长度" + tile.length());

        return tile;
    }

    /**
     * Scans the lines from the end and returns the last non-empty text line. Unlike getTilte, any
     * line containing <img returns the image placeholder, and null content gives an empty string.
     */
    public static String getLastRow(String content) {

        String con;
        if (content == null) {
            return "";
        } else {
            con = content.replace("<br>", "\n").replace("><", ">\n<");
        }
        String[] con_v = con.split("\n");
        MainAct_center2.logout("划分行的结果=" + con_v.length);
        String last_row = "";
        for (int i = 0; i < con_v.length; i++) {
            String tile = con_v[con_v.length - 1 - i].trim();


            if ((tile.contains("<img"))) {
                return "图片";


            }
            tile = HtmlUtils.html2Str(tile);
            MainAct_center2.logout("第=" + i + "行=" + tile);
            tile = tile.replaceAll("/[^A-Za-z0-9\\u4e00-\\u9fa5\\/?\\\\?\\*?\\s]/g", "");
            if (!tile.equals("")) {
                last_row = tile;
                break;
            }
        }
        MainAct_center2.logout("替换后=" + last_row + "长度" + last_row.length());

        return last_row;
    }

    /**
     * Returns the raw JSON array text from db_creater.query, unparsed, with content still in its
     * compressed stored form.
     */
    public static String getNote_content(String note_id) {
        String sql = "select * from note where id=?";
        return db_creater.query(db_creater.db, sql, new String[]{note_id});
    }

    /**
     * Runs the same query as getNote_content; getNote_cate parses this result.
     */
    public static String getNote_all(String note_id) {
        String sql = "select * from note where id=?";
        return db_creater.query(db_creater.db, sql, new String[]{note_id});
    }


    /**
     * Looks up a mode id by its name, returning an empty string when none matches.
     */
    public static String getMode_id(String str) {
        String modeSql = "select * from mode where name=?";
        JSONArray modea = JSON.parseArray(db_creater.query(db_creater.db, modeSql, new String[]{str}));
        if (modea.size() == 0) return "";
        return modea.getJSONObject(0).getString("id");
    }

    /**
     * Deletes each note in ids that checkhas does not find in ys_ids; an empty ys_ids deletes
     * every listed note.
     */
    public static void deleteNoteInIds(List<String> ids, List<String> ys_ids) {


        for (int i = 0; i < ids.size(); i++) {
            String str = ids.get(i);

            if (!checkhas(ys_ids, str)) {

                String sql = "delete  from note where id =?";
                db_creater.query(db_creater.db, sql, new String[]{str});
            }
        }


    }

    /**
     * Matches by substring, not equality: an entry "ab-12" matches str "ab".
     */
    private static boolean checkhas(List<String> ys_ids, String str) {

        for (int i = 0; i < ys_ids.size(); i++) {
            if (ys_ids.get(i).contains(str)) {
                return true;

            }
        }
        return false;
    }

    /**
     * Adds one review step to mode id_mode: cishu becomes frequency, shijian becomes int_time and
     * danwei becomes unit, which is how add_exe reads them back.
     */
    public static void addNew_mode_ex(String id_mode, int cishu, int shijian, String danwei) {

        String sql = "insert into mode_exe(id,  id_mode,frequency,int_time,unit,create_time) values( '" + getGUID() + "',?," + cishu + "," + shijian + ",?," + get_11_time() + " )";
        db_creater.db.execSQL(sql, new String[]{id_mode, danwei});

    }


    /**
     * exe_time, count and creat_time are spliced into the SQL text, and status is written as a
     * quoted string; only id_note and note_name are bound.
     */
    public static void addNew_exe_review(String id_note, String exe_time, int count, int status, String creat_time, String note_name) {


        String sql = "insert into exe_review(  id_note,exe_time,frequency,status,update_time ,note_title) values( ?," + exe_time + "," + count + ",'" + status + "'," + creat_time + ",?)";


        db_creater.db.execSQL(sql, new String[]{id_note, note_name});

        MainAct_center2.logout("插入复习计划====" + exe_time);


    }

    /**
     * Status 3 marks the review done and stamps update_time, which del_before_day uses to age
     * these rows out.
     */
    public static void set_review_viewed(String id) {


        String sql = "update   exe_review set  status =3 ,update_time=" + get_11_time() + "  where id = ?";
        db_creater.db.execSQL(sql, new String[]{id});

        MainAct_center2.logout("更新复习计划已完成====" + id);
    }
    /**
     * Status 1 restores the pending state that add_exe writes.
     */
    public static void set_review_viewed_unviewd(String id) {


        String sql = "update   exe_review set  status =1 ,update_time=" + get_11_time() + "  where id = ?";
        db_creater.db.execSQL(sql, new String[]{id});

        MainAct_center2.logout("更新复习计划已完成====" + id);
    }

    /**
     * Returns its argument unchanged.
     */
    public static long get_realTime_from_11(long time) {


        return time;
    }

    /**
     * True only when the note exists and its collect value starts with "2"; a missing note or a
     * null collect gives false.
     */
    public static boolean get_note_id_shoucang(String note_id) {
        String sql = "select collect from note where id=?";
        JSONArray rows = JSON.parseArray(db_creater.query(db_creater.db, sql, new String[]{note_id}));
        if (rows.size() > 0) {
            com.alibaba.fastjson.JSONObject row = rows.getJSONObject(0);
            if (row.getString("collect") == null) {
                return false;
            }
            if (row.getString("collect").startsWith("2")) {
                return true;
            }
        }
        return false;

    }

    /**
     * Renames the category id; the CharSequence is turned into a String for binding.
     */
    public static void rename_fenlei(CharSequence id, String newName) {
        String sql = "update category set name=? where id =?";
        db_creater.query(db_creater.db, sql, new String[]{newName, id.toString()});

    }

    //删除N天前的复习计划
    public static void del_before_day(long time) {


        // Deletes only done reviews (status 3) last updated more than time milliseconds ago; time
        // 86400000 keeps the rows from the last day.
        String sql = "delete from exe_review where status=3 and update_time<" + String.format("%010d", (System.currentTimeMillis() - time));
        db_creater.db.execSQL(sql);
    }

    /**
     * Runs do_reFresh_note_exe on a new thread and returns at once; failures are only logged.
     */
    public static void reFresh_note_exe(String id, Context context, String mode_id, String note_name, boolean need_clear, long create_time) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    do_reFresh_note_exe(id, context, mode_id, note_name, need_clear, create_time);


                } catch (Exception ex) {
                    ex.printStackTrace();
                    MainAct_center2.logout("重新生成提醒出错" + ex.getMessage());
                }

            }
        }).start();

    }

    /**
     * Rebuilds one note's schedule, then removes and re-adds all of its calendar reminders when
     * check_rili allows it, and finally calls exe_view_tongbu.update_view.
     */
    private static void do_reFresh_note_exe(String id, Context context, String mode_id, String note_name, boolean need_clear, long create_time) {


        del_old_exe(id);
        add_exe(id, mode_id, note_name, need_clear, create_time);


        if (Gloab_setting_vars.check_rili(context)) {
            MainAct_center2.logout("重建note时添加日历提醒");
            process_Calender_tixing.delTxing_all_note(context, id);
            process_Calender_tixing.addAll(context, id);
        }
        exe_view_tongbu.update_view(id, context);


    }

    /**
     * Removes every review row of note_id, whatever its status.
     */
    public static void del_old_exe(String note_id) {
        String sql = " delete from   exe_review where id_note =? ";
        db_creater.db.execSQL(sql, new String[]{note_id});


    }


    /**
     * where is appended to the note query as given, so it must be a full clause or empty. Each
     * matching note is refreshed in turn on one background thread, using its stored create_time
     * when need_clear is false.
     */
    public static void reFresh_note_exe_where(String where, Context context, boolean need_clear) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sql = "select id,title,id_category,create_time,id_mode,collect,upload from note " + where;
                    JSONArray rows = JSON.parseArray(db_creater.query(db_creater.db, sql, null));
                    MainAct_center2.logout("重新生成提醒 ===============数量=========" + rows.size());

                    for (int i = 0; i < rows.size(); i++) {
                        com.alibaba.fastjson.JSONObject ob = rows.getJSONObject(i);
                        String id = ob.getString("id");
                        String mode_id = ob.getString("id_mode");
                        String note_name = ob.getString("title");
                        long creat_time = ob.getLong("create_time");
                        MainAct_center2.logout("重新生成提醒 " + note_name);
                        do_reFresh_note_exe(id, context, mode_id, note_name, need_clear, creat_time);


                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    MainAct_center2.logout("重新生成提醒出错" + ex.getMessage());
                }

            }
        }).start();

    }

    /**
     * Only logs; no local mode row is deleted.
     */
    public static void del_mode(String id_mode) {
        MainAct_center2.logout("删除网络上的模式的时候，暂时不做本地的模式的删除");

    }

    /**
     * Integer-divides by 1000 and pads to ten digits: "123456789000" gives "0123456789".
     */
    public static String get_11_from_13_time(String time) {
        long time_l = Long.parseLong(time);
        return (String.format("%010d", time_l / 1000));
    }

    /**
     * Multiplies by 1000 and pads: "5" gives "0000005000".
     */
    public static String get_13_from_11_time(String time) {
        long time_l = Long.parseLong(time);
        return (String.format("%010d", time_l * 1000));
    }

    /**
     * Only logs; no local category row is deleted.
     */
    public static void del_cat(String cat_id) {
        MainAct_center2.logout("删除网络上的分类的时候，暂时不做本地的分类的删除");

    }

    /**
     * Only logs; no local note row is deleted.
     */
    public static void del_note(String note_id) {
        MainAct_center2.logout("删除网络上的笔记的时候，暂时不做本地的笔记的删除");

    }

    /**
     * Sets if_moRen to 1 on categ_id first, then 0 on all other categories, which leaves categ_id
     * as the only default.
     */
    public static void update_fenlei_moren(String categ_id) {
        String sql = "update category set if_moRen=? where id =?";
        db_creater.query(db_creater.db, sql, new String[]{"1", categ_id});
        sql = "update category set if_moRen=0 where id!=?";

        db_creater.query(db_creater.db, sql, new String[]{categ_id});


    }

    /**
     * Follows the same pattern for modes, using the status column; the second argument is not
     * read.
     */
    public static void update_mode_moren(String mode_id, String unused) {
        String sql = "update mode set status=1 where id =?";
        db_creater.query(db_creater.db, sql, new String[]{mode_id});
        sql = "update mode set status=0 where id!=?";

        db_creater.query(db_creater.db, sql, new String[]{mode_id});


    }

    /**
     * cat_where is concatenated after the table name as given; returns the matching ids, or an
     * empty list when none match.
     */
    public static List<String> get_id(String cat_where) {
        List<String> ids = new ArrayList<String>();
        String sql = "select id from note  " + cat_where + " ";
        JSONArray rows = JSON.parseArray(db_creater.query(db_creater.db, sql, null));
        if (rows.size() == 0) return ids;
        for (int i = 0; i < rows.size(); i++) {
            ids.add(rows.getJSONObject(i).getString("id"));
        }
        return ids;
    }


    /**
     * Like reFresh_note_exe_where, but each matched note is handed to
     * exe_view_tongbu.do_reFresh_note_exe_erp with only its id and title.
     */
    public static void reFresh_note_exe_where_erp(String wh, Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sql = "select id,title,id_category,create_time,id_mode,collect,upload from note " + wh;
                    JSONArray rows = JSON.parseArray(db_creater.query(db_creater.db, sql, null));
                    MainAct_center2.logout("重新生成提醒" + " =======从网站========数量=========" + rows.size());
                    for (int i = 0; i < rows.size(); i++) {
                        com.alibaba.fastjson.JSONObject ob = rows.getJSONObject(i);
                        String id = ob.getString("id");
                        String mode_id = ob.getString("id_mode");
                        String note_name = ob.getString("title");
                        long creat_time = ob.getLong("create_time");
                        MainAct_center2.logout("重新生成提醒 " + note_name);
                        exe_view_tongbu.do_reFresh_note_exe_erp(id, context, note_name);


                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    MainAct_center2.logout("重新生成提醒出错" + ex.getMessage());
                }

            }
        }).start();

    }

    /**
     * Updates only note_sign and leaves content untouched.
     */
    public static void save_note_2(String signe, String note_id) {
        String sql = "update note set note_sign=?    where id =?";
        db_creater.query(db_creater.db, sql, new String[]{signe, note_id});

    }

    /**
     * Updates note_sign and content, compressing cont the way replace_biji does.
     */
    public static void save_note_1(String signe, String cont, String note_id) {
        String sql = "update note set note_sign=? , content =?  where id =?";
        db_creater.query(db_creater.db, sql, new String[]{signe, StrZipUtil.compress(cont), note_id});

    }
}

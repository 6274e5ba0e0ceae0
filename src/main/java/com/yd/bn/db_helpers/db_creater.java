/*
 * Creates, seeds and queries the app's SQLite database data.db, kept in the package's databases
 * directory and reached through the static connection db. On a new thread, ini opens that
 * connection and runs CreateDb, which makes any missing tables and adds the note_sign column. It
 * then runs INI_data, which fills category, mode and the mode steps, but only while the mode table
 * is empty. delete_All, CreateDb, INI_data and UpdateDb6_note_sign all use db, so ini must have
 * opened it first. The query helpers turn raw SQL results into either a row-count string or a JSON
 * array string.
 */
package com.yd.bn.db_helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yd.bn.my_center.MainAct_center2;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class db_creater {
    public db_creater(){

    }
    private Context this_m;
    /**
     * Shared by every static method here; set by ini and kept for later calls.
     */
    public static  SQLiteDatabase db;
    //删除所有数据表
    public static void delete_All(){
        // DROP TABLE without IF EXISTS makes execSQL throw on a missing table, and the drops after
        // it then do not run.
        db.execSQL("DROP TABLE  category ");
        db.execSQL("DROP TABLE  exe_review ");
        db.execSQL("DROP TABLE  images ");
        db.execSQL("DROP TABLE  mode ");
        db.execSQL("DROP TABLE  mode_exe ");
        db.execSQL("DROP TABLE  note ");

    }
    /**
     * Returns at once, because file setup, schema creation and seeding happen on the new thread,
     * so callers cannot assume the tables exist when ini returns. With delete true, the file is
     * removed and recreated empty.
     */
    public  void ini(final Context context, final boolean  delete) {
        this_m=context;
        new Thread(new Runnable() {
            public void run() {
                String db_dir = "/data/data/" + context.getPackageName() + "/" + "databases/";
                String db_name = "data.db";

                File file = new File(db_dir+db_name);
                if(delete){
                    file.delete();
                }
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The connection is opened once per process; later ini calls reuse it and only
                // rerun CreateDb and INI_data, which leave existing tables and rows in place.
                if(db==null){
                    db = SQLiteDatabase.openOrCreateDatabase(db_dir+db_name, null);
                }

                CreateDb();
                INI_data(context);
            }
        }).start();

    }
    /**
     * Opens data.db itself when db_ is null. Returns the row count as text, e.g. "3" for three
     * rows, and an empty string when the query returns no rows, never "0".
     */
    public static   String queryCount(Context context, SQLiteDatabase db_, String sql) {
        String db_dir = "/data/data/" + context.getPackageName() + "/" + "databases/";
        String db_name = "data.db";
        String result="";
       if(db_==null){
           db_=SQLiteDatabase.openOrCreateDatabase(db_dir+db_name, null);
       }

        Cursor cursor=db_.rawQuery(sql, null);
        boolean flag=cursor.moveToFirst();
         if(flag==true){
            try {
                int k=cursor.getCount();
                result=""+k;
            }catch(Exception e1){
            }

         }
        cursor.close();
        return result;

    }

    /**
     * Same counting as queryCount without the fallback, so db_ must already be open.
     */
    public static   String queryCount_safe( SQLiteDatabase db_, String sql) {
        String result="";

        Cursor cursor=db_.rawQuery(sql, null);
        boolean flag=cursor.moveToFirst();

        if(flag==true){
            try {
                int k=cursor.getCount();
                result=""+k;
            }catch(Exception e1){
            }

        }
        cursor.close();
        return result;

    }
    /**
     * Builds a JSON array with one object per row, keyed by column name and typed by SQLite
     * storage class: INTEGER as long, FLOAT as float, TEXT as string. A row id='a', frequency=2
     * gives [{"id":"a","frequency":2}], and no rows give "[]". sels fills the ? placeholders in
     * sql.
     */
    public static   String query(MainAct_center2 context, SQLiteDatabase db_, String sql,String  sels[]) {
        String db_dir = "/data/data/" + context.getPackageName() + "/" + "databases/";
        String db_name = "data.db";
        JSONArray jArray = new JSONArray();
        if(db_==null)
            db_=SQLiteDatabase.openOrCreateDatabase(db_dir+db_name, null);

        boolean getEntry=false;
        Cursor cursor=db_.rawQuery(sql, sels);

          if(cursor.moveToFirst()==true){
            getEntry=true;
        }

        if(getEntry){

            // Any exception stops the walk silently, and the rows gathered so far are still
            // returned.
            try {
                for(int i =0; i<cursor.getCount();i++){


                    JSONObject jsonobj = new JSONObject();
                    for(int j=0;j<cursor.getColumnCount();j++){

                        String columnName=cursor.getColumnName(j);//获取字段名称

                        int columnType=cursor.getType(j);//获取字段类型

                        switch (columnType) {

                            case Cursor.FIELD_TYPE_NULL:

                                // org.json removes a key that is put with a null value, so NULL
                                // columns are absent from the object rather than present as null.
                                jsonobj.put(columnName,null);

                                break;

                            case Cursor.FIELD_TYPE_INTEGER:

                                jsonobj.put(columnName,cursor.getLong(j));

                                break;

                            case Cursor.FIELD_TYPE_FLOAT:

                                jsonobj.put(columnName,cursor.getFloat(j));

                                break;

                            case Cursor.FIELD_TYPE_STRING:

                                jsonobj.put(columnName,cursor.getString(j));

                                break;

                            case Cursor.FIELD_TYPE_BLOB:

                                jsonobj.put(columnName,cursor.getBlob(j));

                                break;

                        }

                    }

                    jArray.put(jsonobj);

                    // The loop is bounded by the cursor's count, so the result of moveToNext is
                    // not checked.
                    cursor.moveToNext();

                }

            }
            catch(Exception e1){

            }

        }
        cursor.close();
        return jArray.toString();


    }
    /**
     * Same row-to-JSON walk as the overload above, but db_ must already be open, and a failure is
     * printed before the partial array is returned.
     */
    public static   String query(SQLiteDatabase db_, String sql,String  sels[]) {


        JSONArray jArray = new JSONArray();
        boolean getEntry=false;
        Cursor cursor=db_.rawQuery(sql, sels);
        if(cursor.moveToFirst()==true){
            getEntry=true;
        }
        if(getEntry){
            try {
                for(int i =0; i<cursor.getCount();i++){
                    JSONObject jsonobj = new JSONObject();
                    for(int j=0;j<cursor.getColumnCount();j++){

                        String columnName=cursor.getColumnName(j);//获取字段名称

                        int columnType=cursor.getType(j);//获取字段类型

                        switch (columnType) {

                            case Cursor.FIELD_TYPE_NULL:

                                jsonobj.put(columnName,null);

                                break;

                            case Cursor.FIELD_TYPE_INTEGER:

                                jsonobj.put(columnName,cursor.getLong(j));

                                break;

                            case Cursor.FIELD_TYPE_FLOAT:

                                jsonobj.put(columnName,cursor.getFloat(j));

                                break;

                            case Cursor.FIELD_TYPE_STRING:

                                jsonobj.put(columnName,cursor.getString(j));

                                break;

                            case Cursor.FIELD_TYPE_BLOB:

                                jsonobj.put(columnName,cursor.getBlob(j));

                                break;

                        }

                    }
                    jArray.put(jsonobj);
                    cursor.moveToNext();
                }

            }
            catch(Exception e1){
                e1.printStackTrace();
            }

        }
        cursor.close();
        return jArray.toString();

    }

    private void update(SQLiteDatabase db){
        db.execSQL("update stu_table set snumber = 654321 where id = 1");
    }

    private String testRead (){
        String sql = "select * from category";
        return sql;
    }
    public static void INI_data(Context context){
        //若数据表为空，则添加默认艾宾浩斯复习规则
        String  count=queryCount(context,db,"select * from mode");
        String  msg="";
        String sql;
        // Seeding runs only when queryCount reports no rows in mode, which it does as an empty
        // string; msg is then reused to hold each mode's id.
        if(count.trim()==msg) {//初始化艾宾浩斯规则
            // The default category is written with if_moRen 1 and an id from db_saver.getGUID.
            sql = "insert into category(id,  name,if_moRen) values(" +
                    "'" + db_saver.getGUID() + "', '" + "默认分类" + "',1 )";
            db.execSQL(sql);

            sql = "insert into mode(id,  name) values(" +
                    " '" + db_saver.getGUID() + "'," +
                    "'" + "艾宾浩斯复习模式" + "' )";
            db.execSQL(sql);

            // 无提醒模式 gets a mode row but no steps.
            sql = "insert into mode(id,  name) values(" +
                    " '" + db_saver.getGUID() + "'," +
                    " '" + "无提醒模式" + "' )";
            db.execSQL(sql);

            // Each mode's id is looked up by the name just inserted, because the generated id is
            // not kept; this relies on getMode_id finding the row by that name.
            msg = db_saver.getMode_id("艾宾浩斯复习模式");

            // Thirteen steps numbered 1 to 13, from 30 分 through 1 年.
            db_saver.addNew_mode_ex(msg, 1, 30, "分");
            db_saver.addNew_mode_ex(msg, 2, 1, "天");
            db_saver.addNew_mode_ex(msg, 3, 1, "天");
            db_saver.addNew_mode_ex(msg, 4, 2, "天");
            db_saver.addNew_mode_ex(msg, 5, 3, "天");
            db_saver.addNew_mode_ex(msg, 6, 5, "天");
            db_saver.addNew_mode_ex(msg, 7, 8, "天");
            db_saver.addNew_mode_ex(msg, 8, 15, "天");
            db_saver.addNew_mode_ex(msg, 9, 1, "月");
            db_saver.addNew_mode_ex(msg, 10, 2, "月");
            db_saver.addNew_mode_ex(msg, 11, 4, "月");
            db_saver.addNew_mode_ex(msg, 12, 8, "月");
            db_saver.addNew_mode_ex(msg, 13, 1, "年");

            sql = "insert into mode(id,  name) values(" +
                    " '" + db_saver.getGUID() + "'," +
                    "'" + "记忆学习：英语" + "' )";
            db.execSQL(sql);

            msg = db_saver.getMode_id("记忆学习：英语");
            // Nine steps numbered 1 to 9, from 1 to 360 天.
            db_saver.addNew_mode_ex(msg, 1, 1, "天");
            db_saver.addNew_mode_ex(msg, 2, 2, "天");
            db_saver.addNew_mode_ex(msg, 3, 4, "天");
            db_saver.addNew_mode_ex(msg, 4, 8, "天");
            db_saver.addNew_mode_ex(msg, 5, 15, "天");
            db_saver.addNew_mode_ex(msg, 6, 30, "天");
            db_saver.addNew_mode_ex(msg, 7, 60, "天");
            db_saver.addNew_mode_ex(msg, 8, 180, "天");
            db_saver.addNew_mode_ex(msg, 9, 360, "天");

            sql = "insert into mode(id,  name) values(" +
                    " '" + db_saver.getGUID() + "'," +
                    "'" + "结构学习：知识" + "' )";
            db.execSQL(sql);
            msg = db_saver.getMode_id("结构学习：知识");
            // Ten steps numbered 1 to 10, from 1 to 720 天.
            db_saver.addNew_mode_ex(msg, 1, 1, "天");
            db_saver.addNew_mode_ex(msg, 2, 2, "天");
            db_saver.addNew_mode_ex(msg, 3, 7, "天");
            db_saver.addNew_mode_ex(msg, 4, 14, "天");
            db_saver.addNew_mode_ex(msg, 5, 30, "天");
            db_saver.addNew_mode_ex(msg, 6, 60, "天");
            db_saver.addNew_mode_ex(msg, 7, 180, "天");
            db_saver.addNew_mode_ex(msg, 8, 360, "天");
            db_saver.addNew_mode_ex(msg, 9, 540, "天");
            db_saver.addNew_mode_ex(msg, 10, 720, "天");
            // status defaults to 1 (the default mode): the Ebbinghaus mode alone stays default.
            db_saver.update_mode_moren(db_saver.getMode_id("艾宾浩斯复习模式"), "1");

        }


    }
    /**
     * Every table uses IF NOT EXISTS, so running this on an existing database keeps its tables.
     * New columns on existing installs need an ALTER, as UpdateDb6_note_sign adds note_sign (which
     * every note save writes) to a note table made without it.
     */
    public static void CreateDb(){
        String sql="create table  if not exists category(`id`  varchar(255) PRIMARY KEY        ,\n" +
                "  `name` varchar(255) DEFAULT ''   ,\n" +
                "  `uid` int(11) DEFAULT '0'  ,\n" +
                "  `create_time` int(13) DEFAULT '0'  ,\n" +
                "  `if_moRen` int(1) DEFAULT '0'  " +
                ")";
        db.execSQL(sql);

        // Only the last call depends on order: UpdateDb6_note_sign inspects the note table's
        // stored CREATE text, so CreateDb6 must run first.
        CreateDb2();
        CreateDb3();
        CreateDb4();
        CreateDb5();
        CreateDb6();
        UpdateDb6_note_sign();
    }
    private static void CreateDb2(){

        // exe_review and images take SQLite-generated integer ids, unlike the text ids of
        // category, mode, mode_exe and note.
        String sql2="CREATE TABLE if not exists `exe_review` (\n" +
                "  `id` INTEGER PRIMARY KEY AUTOINCREMENT  ,\n" +
                "  `id_note` varchar(255) DEFAULT '0'  ,\n" +
                "  `exe_time` int(13) DEFAULT '0'  ,\n" +
                "  `frequency` int(11) DEFAULT '0' ,\n" +
                "  `note_title` varchar(255) DEFAULT '' ,\n" +
                "  `status` int(1) DEFAULT '1' ,\n" +
                "  `update_time` int(13) DEFAULT '0'  \n" +
                ")";

        db.execSQL(sql2);


    }

    private static void CreateDb3(){
        String sql2="CREATE TABLE if not exists `images` (\n" +
                "  `id` INTEGER PRIMARY KEY AUTOINCREMENT ,\n" +
                "  `id_note` varchar(255) DEFAULT NULL ,\n" +
                "  `url` varchar(255) DEFAULT '',\n" +
                "  `location` varchar(255) DEFAULT ''  \n" +
                "  )";
        db.execSQL(sql2);
    }

    private static void CreateDb4(){
        String sql2="CREATE TABLE if not exists`mode` (\n" +
                "  `id`  varchar(255) PRIMARY KEY  ,\n" +
                "  `name` varchar(255) DEFAULT '' ,\n" +
                "  `descripmessage` varchar(255) DEFAULT '',\n" +
                "  `create_time` int(13) DEFAULT '0' ,\n" +
                "  `uid` int(11) DEFAULT '0' ,\n" +
                "  `status` int(1) DEFAULT '1'  \n" +
                "  )";
        db.execSQL(sql2);

    }

    private static void CreateDb5(){
        // Uses the same field names (frequency, int_time, unit) that MyAdapter_ex reads from each
        // JSON row.
        String sql2="CREATE TABLE if not exists `mode_exe` (\n" +
                "  `id`  varchar(255) PRIMARY KEY  ,\n" +
                "  `id_mode` varchar(255) DEFAULT '0',\n" +
                "  `frequency` int(11) DEFAULT '0',\n" +
                "  `int_time` int(11) DEFAULT '0' ,\n" +
                "  `unit` varchar(50) DEFAULT '' ,\n" +
                "  `create_time` int(13) DEFAULT '0'  \n" +
                "   )";
        db.execSQL(sql2);

    }

    private static void CreateDb6(){
        // note is created without note_sign; UpdateDb6_note_sign adds it afterwards, on new and
        // existing databases alike.
        String sql2="CREATE TABLE if not exists `note` (\n" +
                "  `id`  varchar(255)  ,\n" +
                "  `title` varchar(255) DEFAULT '',\n" +
                "  `content` text ,\n" +
                "  `id_category` varchar(255) DEFAULT NULL,\n" +
                "  `id_mode` varchar(255) DEFAULT NULL,\n" +
                "  `create_time` int(13) DEFAULT NULL,\n" +
                "  `uid` int(11) DEFAULT '0' ,\n" +
                "  `upload` int(11) DEFAULT '1' ,\n" +
                "  `collect` varchar(255) DEFAULT '1' ,\n" +
                "  PRIMARY KEY (`id`)\n" +
                ")";
        db.execSQL(sql2);

    }

    /**
     * Looks for the table's stored CREATE statement containing columnName anywhere, so a substring
     * of a longer identifier also counts, e.g. "sign" matches note_sign; SQLite LIKE ignores ASCII
     * case. Any query error gives false.
     */
    public static boolean checkColumnExists2(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            //query 1 row
            cursor = db.rawQuery( "select * from sqlite_master where name = ? and sql like ?" , new String[]{tableName, "%" + columnName + "%" });
            if (null != cursor && cursor.moveToFirst()){
                result = true ;
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result;
    }

    public static void UpdateDb6_note_sign() {
        try {
            // SQLite rewrites the stored CREATE text on ADD COLUMN, so once the column has been
            // added this check succeeds and later calls return here.
            boolean exist = checkColumnExists2(db, "note", "note_sign");
            if (exist == true)
                return;

            MainAct_center2.logout("添加字段note_sign====");
            String sql = "ALTER TABLE note ADD COLUMN note_sign varchar(255)";
            db.execSQL(sql);
        } catch (Exception e1) {
            // A failed ALTER is logged and swallowed, so CreateDb still completes.
            e1.printStackTrace();
            MainAct_center2.logout("添加字段note_sign出错"+e1.getMessage());
        }
    }
    private String testRead2 (){

        String sql = "select * from category";
        return sql;

    }


}

/*
 * Binds a two-level list in which each group is a category and each sub item is a note, both
 * supplied as JSON strings inside DataTree entries. The bind methods parse that JSON, fill the
 * shared item layout and store the raw values (id, JSON text, collect and upload flags) in the
 * holders' text views. Each row's popup menu later reads those values back from the views rather
 * than from the data list. It then calls db_saver, db_erp_saver and methods of the hosting
 * MainAct_center2, often ending with reLoadLIst2. Wherever a handler calls back into the activity
 * it casts a view's context to MainAct_center2, so those paths work only inside that activity.
 */
package com.yd.bn.framges;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.StrUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The type parameters tie onGroupItemClick and onSubItemClick to this adapter's two holder
 * classes, while the create and bind callbacks receive a plain RecyclerView.ViewHolder and cast it
 * themselves.
 */
public class RecyclerAdapter extends SecondaryListAdapter<RecyclerAdapter.GroupItemViewHolder, RecyclerAdapter.SubItemViewHolder> {

    /**
     * Each entry's group item is a category JSON string and each sub item a note JSON string; the
     * bind methods index into this list by group and sub position, so it must be the list last
     * passed to setData.
     */
    private List<DataTree<String, String>> dts = new ArrayList<>();
    /**
     * Starts at 0 and changes only through setContextMenuPosition; getContextMenuPosition returns
     * it unchanged.
     */
    private int position;
    /**
     * Used as the context of the PopupMenus that both holder classes build.
     */
    private Context context;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    public int getContextMenuPosition() {

        return position;

    }

    // 把标记的列表项索引值写入adapter中
    public void setContextMenuPosition(int position) {
        this.position = position;
    }

    /**
     * The raw List is why the unchecked warning is suppressed: elements must be DataTree<String,
     * String>, or the implicit casts in the bind methods throw ClassCastException. The same list
     * object is kept here and handed to notifyNewData.
     */
    @SuppressWarnings("unchecked")
    public void setData(List dts) {
        this.dts = dts;
        notifyNewData(dts);
    }

    /**
     * Group and sub rows inflate the same R.layout.item, so the layout must hold the views of both
     * holders, and at least textViewOptions, because both constructors attach a listener to it
     * immediately.
     */
    @Override
    public RecyclerView.ViewHolder groupItemViewHolder(ViewGroup groupParent) {
        final View view = LayoutInflater.from(groupParent.getContext())
                .inflate(R.layout.item, groupParent, false);
        return new GroupItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder subItemViewHolder(ViewGroup subItemParent) {
        final View view = LayoutInflater.from(subItemParent.getContext())
                .inflate(R.layout.item, subItemParent, false);
        return new SubItemViewHolder(view);
    }

    /**
     * The group JSON is parsed again on every bind. The keys if_moRen and id must be present,
     * because equals is called directly on their values; a missing key gives null and a
     * NullPointerException.
     */
    @Override
    public void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {


        String jsonText = dts.get(groupPosition).getGroupItem();
        JSONObject jsonObj = JSON.parseObject(jsonText);

        // A category without a name shows the default-category label instead of failing.
        String catename = jsonObj.containsKey("name") ? jsonObj.getString("name") : "默认分类";


        GroupItemViewHolder groupHolder = (GroupItemViewHolder) holder;
        groupHolder.tvGroup.setText(catename);

        // The flag is kept as view text so the popup menu can test it for "1" when deciding which
        // items to hide.
        groupHolder.if_moRen.setText(jsonObj.getString("if_moRen"));
        if (!jsonObj.getString("id").equals("-1")) {
            groupHolder.tvGroup.setTextColor(0xffdf6c35);
        }


        // The default flag decides the final title color: "1" gives the highlight color, any other
        // value the near-black one.
        if (jsonObj.getString("if_moRen").equals("1")) {
            groupHolder.tvGroup.setTextColor(0xffdf6c35);
        } else {
            groupHolder.tvGroup.setTextColor(0xff111111);
        }
        // The id, count and re-serialized JSON go into views because the popup handlers read them
        // back from the holder; search_where, used by most group actions, comes from
        // data_JsonObject.
        groupHolder.idText.setText(jsonObj.getString("id"));
        groupHolder.text_line2.setText(jsonObj.getString("group_count"));
        groupHolder.data_JsonObject.setText(jsonObj.toString());
        groupHolder.tubiao.setVisibility(View.INVISIBLE);


    }

    /**
     * Same pattern for a note row: title, id, collect and upload come from the JSON, and collect
     * and upload must be present since equals is called on them. create_time must be a decimal
     * string of epoch milliseconds, or getFromeTimeStamp throws NumberFormatException.
     */
    @Override
    public void onSubItemBindViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int subPosition) {
        String jsonText = (String) dts.get(groupPosition).getSubItems().get(subPosition);
        JSONObject jsonObj = JSON.parseObject(jsonText);

        SubItemViewHolder subItemHolder = ((SubItemViewHolder) holder);
        // The unparsed JSON stays on the row for the re-exe menu items, which read id_mode, title
        // and create_time from it at click time.
        subItemHolder.data_JsonObject.setText(jsonText);
        subItemHolder.tvSub.setText(" " + jsonObj.getString("title"));
        subItemHolder.idText.setText(jsonObj.getString("id"));

        String cTime = jsonObj.getString("create_time");
        String cTime_str = getFromeTimeStamp(cTime);
        MainAct_center2.logout("数据库时间=" + cTime + "显示时间=" + cTime_str);
        // Both flags are stored as text so the popup menu can test collectView for "2" without
        // going back to the data list.
        subItemHolder.collectView.setText(jsonObj.getString("collect"));
        subItemHolder.upload.setText(jsonObj.getString("upload"));
        subItemHolder.text_line2.setText(" " + cTime_str);
        subItemHolder.text_line2.setTextColor(0xff4481d1);
        // Only the string "2" counts as set for either flag; "1" or any other value gives the gray
        // tint. Example: collect "2" makes if_shoucang true and the icon gets
        // SetColor_shoucang(true), a partly transparent color.
        Boolean if_shoucang = jsonObj.getString("collect").equals("2") ? true : false;
        subItemHolder.imageView_shoucang.setColorFilter(SetColor_shoucang(if_shoucang));

        Boolean if_upload = jsonObj.getString("upload").equals("2") ? true : false;

        subItemHolder.imageView_upload.setColorFilter(SetColor_upload(if_upload));

        // An uploaded note (upload "2") hides the upload icon; INVISIBLE keeps its space, so the
        // row layout does not shift. Any other value shows it tinted gray.
        if (if_upload == true) {
            subItemHolder.imageView_upload.setVisibility(View.INVISIBLE);
        } else {
            subItemHolder.imageView_upload.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Parses a millisecond epoch string and formats it in the device's default time zone. Example:
     * "86400000" is one day after the epoch and gives "1970-01-02 00:00:00" under UTC. A null or
     * non-numeric string throws NumberFormatException. A new SimpleDateFormat is built per call,
     * so no formatter is shared between calls.
     */
    public static String  getFromeTimeStamp(String timeStamp_str){
        Long timeStamp = Long.parseLong(timeStamp_str);

        Date date = new Date(timeStamp);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return simpleDateFormat.format(date);

    }

    /**
     * Same conversion as getFromeTimeStamp but keeps only the date; "86400000" gives "1970-01-02"
     * under UTC.
     */
    public static  String  getFromeTimeStampDay(String timeStamp_str){
        Long timeStamp = Long.parseLong(timeStamp_str);

        Date date = new Date(timeStamp);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return simpleDateFormat.format(date);

    }

    /**
     * Returns a color int for setColorFilter: alpha 100 of 255 over the given RGB when set, opaque
     * Color.LTGRAY otherwise.
     */
    public static int SetColor_shoucang(boolean if_shoucang){
        int sh_color=0;

        if(if_shoucang){
            sh_color= Color.argb(100, 38, 130, 217);
        }else{
            sh_color=Color.LTGRAY;
        }

        return sh_color;
    }

    /**
     * Same scheme as SetColor_shoucang with another RGB; upload menu items also pass
     * SetColor_upload(true) along with imageView_upload to the db_erp_saver upload calls.
     */
    public static int SetColor_upload(boolean if_upload){
        int sh_color=0;

        if(if_upload){
            sh_color= Color.argb(100, 108, 183, 127);
        }else{
            sh_color=Color.LTGRAY;
        }
        return sh_color;

    }

    /**
     * Only logs the group position and the expand state.
     */
    @Override
    public void onGroupItemClick(Boolean isExpand, GroupItemViewHolder holder, int groupPosition) {
        MainAct_center2.logout("group item " + String.valueOf(groupPosition) + " is expand " + isExpand);
    }

    /**
     * Reads the note id from the row's idText rather than from dts and passes it to view_note_id
     * of the hosting activity; a context that is not MainAct_center2 throws ClassCastException.
     */
    @Override
    public void onSubItemClick(SubItemViewHolder holder, int groupPosition, int subPosition) {
        MainAct_center2.logout("sub item " + String.valueOf(subPosition) + " in group item " + String.valueOf(groupPosition));

        String id_m = (String) holder.idText.getText();

        ((MainAct_center2) holder.idText.getContext()).view_note_id(id_m);


    }


    /**
     * Holds the views of a note row and the popup menu on its option button. The handlers read
     * idText, collectView and data_JsonObject at click time, so a recycled holder always acts on
     * the note last bound to it.
     */
    public class SubItemViewHolder extends RecyclerView.ViewHolder {

        public Button buttonViewOption;
        TextView tvSub;
        TextView collectView;
        TextView upload;

        TextView idText;
        private TextView data_JsonObject;

        public ImageView imageView_shoucang;
        public ImageView imageView_upload;

        public TextView text_line2;

        /**
         * Each view is looked up once per holder, not on every bind.
         */
        public SubItemViewHolder(View itemView) {
            super(itemView);

            data_JsonObject = itemView.findViewById(R.id.data_jsonObject);
            imageView_shoucang = itemView.findViewById(R.id.imageView_shoucang);
            imageView_upload = itemView.findViewById(R.id.imageView_upload);

            collectView = itemView.findViewById(R.id.collect_v);
            // The upload flag uses the if_moRen view id, the same view the group row uses for its
            // default flag, because both rows share one layout.
            upload = itemView.findViewById(R.id.if_moRen);


            tvSub = itemView.findViewById(R.id.tv);
            idText = itemView.findViewById(R.id.sp_value);

            buttonViewOption = itemView.findViewById(R.id.textViewOptions);
            text_line2 = itemView.findViewById(R.id.text_line2);

            // The listener is attached once in the constructor rather than on each bind, which is
            // why every value it needs is read from the views when it fires.
            buttonViewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainAct_center2.logout("子商品菜单被点击");
                    PopupMenu popup = new PopupMenu(context, buttonViewOption);
                    //inflating menu from xml resource
                    popup.inflate(R.menu.options_menu);
                    // Menu items are addressed by position: index 4 of options_menu gets one of
                    // two titles depending on whether collect is "2", so reordering the menu
                    // resource changes which item is retitled.
                    if (collectView.getText().equals("2")) {
                        popup.getMenu().getItem(4).setTitle("取消收藏");
                    } else {
                        popup.getMenu().getItem(4).setTitle("收藏");
                    }

                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each branch ends by returning false; the three login-gated branches
                            // return false early after showing a toast.
                            switch (item.getItemId()) {
                                case R.id.menu1_c:
                                    MainAct_center2.logout("点击合并");
                                    break;
                                // del_note_id runs before the login check, so for a user who is
                                // not logged in only erp_note_delete_start is skipped.
                                case R.id.menu2_del:
                                    MainAct_center2.logout("开始删除" + idText.getText());
                                    MainAct_center2 context_a = (MainAct_center2) itemView.getContext();

                                    String itme_id = (String) idText.getText();

                                    context_a.del_note_id(itme_id);
                                    if (!Gloab_setting_vars.check_login(idText.getContext())) {
                                        Toast.makeText(idText.getContext(), "未登录用户不能移动文件到回收站", Toast.LENGTH_LONG).show();
                                        return false;
                                    }
                                    MainAct_center2.logout("删除");

                                    db_erp_saver.erp_note_delete_start(itme_id, context_a);
                                    break;

                                case R.id.menu3_rename:
                                    MainAct_center2.logout("开始显示" + idText.getText());
                                    MainAct_center2 context_v = (MainAct_center2) itemView.getContext();
                                    String itemV_id = (String) idText.getText();

                                    context_v.view_note_id(itemV_id);
                                    break;
                                case R.id.menu4_modiy:
                                    MainAct_center2.logout("开始编辑" + idText.getText());
                                    MainAct_center2 context_m = (MainAct_center2) itemView.getContext();
                                    String itemM_id = (String) idText.getText();

                                    context_m.bianji_note_id(itemM_id);
                                    break;
                                // The two re-exe items differ only in the boolean given to
                                // reFresh_note_exe: true here, false for menu4_re_exe. create_time
                                // must be present, because getLong's Long is unboxed into a long
                                // and null throws.
                                case R.id.menu3_re_exe_today:
                                    String itemV_id2 = (String) idText.getText();
                                    String data_obj = (String) data_JsonObject.getText();
                                    String idMode2 = JSON.parseObject(data_obj).getString("id_mode");

                                    String titleOld2 = JSON.parseObject(data_obj).getString("title");

                                    long cre_time = JSON.parseObject(data_obj).getLong("create_time");

                                    db_saver.reFresh_note_exe(itemV_id2, idText.getContext(), idMode2, titleOld2, true, cre_time);

                                    break;
                                case R.id.menu4_re_exe:
                                    String itemV_id3 = (String) idText.getText();
                                    String data_obj3 = (String) data_JsonObject.getText();
                                    MainAct_center2.logout("对象=" + data_obj3);
                                    String idMode3 = JSON.parseObject(data_obj3).getString("id_mode");

                                    String titleOld3 = JSON.parseObject(data_obj3).getString("title");

                                    long cre_time3 = JSON.parseObject(data_obj3).getLong("create_time");

                                    db_saver.reFresh_note_exe(itemV_id3, idText.getContext(), idMode3, titleOld3, false, cre_time3);

                                    break;
                                // start_upload_note gets the row's icon and the uploaded tint
                                // together with the id and context.
                                case R.id.menu4_upload:
                                    if (!Gloab_setting_vars.check_login(idText.getContext())) {
                                        Toast.makeText(idText.getContext(), "未登录用户不能上传", Toast.LENGTH_LONG).show();
                                        return false;
                                    }


                                    db_erp_saver.start_upload_note((String) idText.getText(), idText.getContext(), imageView_upload, SetColor_upload(true));

                                    break;
                                // Toggles from the current collectView text: "2" writes '1',
                                // anything else writes '2', with the id bound as the query
                                // parameter. The local row is updated first, db_erp_saver.shoucang
                                // gets the same new value, and list 1 is reloaded so the bind step
                                // redraws the icon.
                                case R.id.menu4_squxiao_houcang:
                                    MainAct_center2.logout("收藏" + idText.getText());

                                    if (collectView.getText().equals("2")) {
                                        String sql_shoucang = "update " + "note set collect " + "='1' " + "where id" + "=?";
                                        db_creater.db.execSQL(sql_shoucang, new Object[]{String.valueOf(idText.getText())});
                                        MainAct_center2 context = (MainAct_center2) itemView.getContext();
                                        db_erp_saver.shoucang(String.valueOf(idText.getText()), "1", context);

                                    } else {

                                        String sql_shoucang = "update " + "note set collect " + "='2' " + "where id" + "=?";
                                        db_creater.db.execSQL(sql_shoucang, new Object[]{String.valueOf(idText.getText())});
                                        MainAct_center2 context = (MainAct_center2) itemView.getContext();
                                        db_erp_saver.shoucang(String.valueOf(idText.getText()), "2", context);
                                    }
                                    //刷新界面
                                    ((MainAct_center2) (idText.getContext())).reLoadLIst2(1);

                                    break;
                                // A Runnable that calls MoveToRecycle is handed to
                                // start_upload_note_runable, and del_note_id is called as soon as
                                // that call returns.
                                case R.id.menu_recycleIn:
                                    if (!Gloab_setting_vars.check_login(idText.getContext())) {
                                        Toast.makeText(idText.getContext(), "未登录用户不能移动文件到回收站", Toast.LENGTH_LONG).show();
                                        return false;
                                    }
                                    String item_id = (String) idText.getText();
                                    MainAct_center2.logout("移动到回收站");

                                    // mm is effectively final, so the anonymous Runnable below can
                                    // capture it.
                                    MainAct_center2 mm = ((MainAct_center2) itemView.getContext());

                                    db_erp_saver.start_upload_note_runable(item_id, idText.getContext(), imageView_upload, SetColor_upload(true),

                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    mm.MoveToRecycle(item_id, mm);

                                                }
                                            }
                                    );

                                    mm.del_note_id(item_id);

                                    break;

                                // Like menu1_c, this item only logs.
                                case R.id.move:
                                    MainAct_center2.logout("移动到分类" + idText.getText());
                                    break;

                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                    //displaying the popup
                    popup.show();
                }
            });
        }
    }


    /**
     * Holds the views of a category row. Its popup menu takes the category's search_where clause
     * from data_JsonObject and hands it to the bulk helpers, so most group actions cover every
     * note that clause selects; the default and rename items use the category id instead.
     */
    public class GroupItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvGroup;
        TextView idText;
        TextView data_JsonObject;

        public TextView text_line2;

        public Button buttonViewOption;


        public TextView if_moRen;

        public View tubiao;

        public GroupItemViewHolder(View itemView) {
            super(itemView);
            data_JsonObject = itemView.findViewById(R.id.data_jsonObject);
            tubiao = itemView.findViewById(R.id.tubiao);
            tvGroup = itemView.findViewById(R.id.tv);

            if_moRen = itemView.findViewById(R.id.if_moRen);

            idText = itemView.findViewById(R.id.sp_value);

            buttonViewOption = itemView.findViewById(R.id.textViewOptions);
            text_line2 = itemView.findViewById(R.id.text_line2);

            buttonViewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainAct_center2.logout("sub item =" + tvGroup.getText() + " in group item " + String.valueOf(11));

                    PopupMenu popup = new PopupMenu(context, buttonViewOption);
                    //inflating menu from xml resource
                    popup.inflate(R.menu.options_menu_group);

                    // Items are hidden by position in options_menu_group: a default category loses
                    // indices 2 and 9, and the row with id "-1" loses 2, 3 and 9. Reordering that
                    // menu resource changes which actions are hidden.
                    if (if_moRen.getText().equals("1")) {
                        popup.getMenu().getItem(2).setVisible(false);
                        popup.getMenu().getItem(9).setVisible(false);
                    }


                    if (idText.getText().equals("-1")) {
                        popup.getMenu().getItem(3).setVisible(false);
                        popup.getMenu().getItem(2).setVisible(false);
                        popup.getMenu().getItem(9).setVisible(false);
                    }

                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // search_where is parsed on every item click, before the switch, from
                            // the JSON stored at bind time. The SQL branches append it right after
                            // the set part, so it must supply the whole where part of the
                            // statement.
                            String data_str = (String) data_JsonObject.getText();
                            String wh = JSON.parseObject(data_str).getString("search_where");
                            switch (item.getItemId()) {
                                // Order: local default change, reload of list 1, then the
                                // db_erp_saver call with the same id and activity.
                                case R.id.menu99:
                                    String idIn = idText.getText().toString();
                                    MainAct_center2 mm = ((MainAct_center2) (idText.getContext()));

                                    MainAct_center2.logout("设置默认分类 =" + idIn);
                                    db_saver.update_fenlei_moren(idIn);
                                    ((MainAct_center2) (idText.getContext())).reLoadLIst2(1);

                                    db_erp_saver.update_fenlei_moren(idIn, mm);
                                    break;
                                // Sets collect to '2' for every note the clause selects, then
                                // fetches their ids with the same clause so shoucang_ids gets that
                                // same set, and reloads list 1. menu_quxiaoshoucang mirrors this
                                // with '1'.
                                case R.id.menu_shoucang:
                                    String s_a = "update " + "note set collect " + "='2' " + wh;
                                    db_creater.db.execSQL(s_a);
                                    MainAct_center2 mm2 = ((MainAct_center2) (idText.getContext()));

                                    List<String> ids_a = db_saver.get_id(wh);


                                    db_erp_saver.shoucang_ids(ids_a, "2", mm2);


                                    //刷新界面
                                    mm2.reLoadLIst2(1);

                                    break;
                                case R.id.menu_quxiaoshoucang:
                                    String s_q = "update " + "note set collect " + "='1' " + wh;
                                    db_creater.db.execSQL(s_q);
                                    MainAct_center2 mm3 = ((MainAct_center2) (idText.getContext()));

                                    List<String> ids_b = db_saver.get_id(wh);


                                    db_erp_saver.shoucang_ids(ids_b, "1", mm3);


                                    //刷新界面
                                    mm3.reLoadLIst2(1);

                                    break;


                                // Both delete items confirm first and then call del_cat_id_in with
                                // the clause; the flag is false here, where the message mentions
                                // only the notes, and true in menu3, whose message adds deleting
                                // the category.
                                case R.id.menu2:
                                    MainAct_center2.logout("点击删除全部");

                                    MainAct_center2.logout("点击删除分类");
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(view.getContext())
                                            .builder()
                                            .setTitle("确认吗？")
                                            .setMsg("删除分类" + tvGroup.getText() + "下所有笔记。")
                                            .setPositiveButton("确认",
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            MainAct_center2 index_a = ((MainAct_center2) (view.getContext()));
                                                            index_a.del_cat_id_in(wh, false, index_a);

                                                        }

                                                    }

                                            ).setNegativeButton("取消",
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {


                                                        }
                                                    }
                                            );
                                    myAlertDialog.show();

                                    break;


                                case R.id.menu3:
                                    MainAct_center2.logout("点击删除分类");


                                    MyAlertDialog myAlertDialog3 = new MyAlertDialog(view.getContext())
                                            .builder()
                                            .setTitle("确认吗？")
                                            .setMsg("删除分类" + tvGroup.getText() + "下所有笔记，同时删除这个分类。")
                                            .setPositiveButton("确认",
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            MainAct_center2 index_a = ((MainAct_center2) (view.getContext()));


                                                            index_a.del_cat_id_in(wh, true, index_a);
                                                        }

                                                    }

                                            ).setNegativeButton("取消",
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {


                                                        }
                                                    }
                                            );
                                    myAlertDialog3.show();


                                    break;
                                // Runs on a new thread after the login check: tongbu_cat_mode runs
                                // before upload_note_where sends the clause's notes, and any
                                // exception is only logged through logout_ex.
                                case R.id.menu4_upload:
                                    if (!Gloab_setting_vars.check_login(idText.getContext())) {
                                        Toast.makeText(idText.getContext(), "未登录用户不能上传", Toast.LENGTH_LONG).show();
                                        return false;
                                    }
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // 执行上传笔记列表
                                                db_erp_saver.tongbu_cat_mode(idText.getContext());
                                                db_erp_saver.upload_note_where(wh, idText.getContext(), true);


                                            } catch (Exception ex) {
                                                MainAct_center2.logout_ex("同步笔记列表出错", ex);
                                            }
                                        }
                                    }).start();


                                    break;
                                // Behind its own login check, each note of the group goes as the
                                // row item sends one: upload, MoveToRecycle, local delete. The
                                // categories and modes are synced once for the whole group.
                                case R.id.menu_recycleIn:
                                    if (!Gloab_setting_vars.check_login(idText.getContext())) {
                                        Toast.makeText(idText.getContext(), "未登录用户不能移动到回收站", Toast.LENGTH_LONG).show();
                                        return false;
                                    }
                                    MainAct_center2 mg = ((MainAct_center2) idText.getContext());
                                    // The ids are read on the UI thread before the worker starts,
                                    // so the worker and the local deletes below use the same fixed
                                    // list.
                                    List<String> ids_r = db_saver.get_id(wh);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                db_erp_saver.tongbu_cat_mode(mg);
                                                for (String id_note : ids_r) {
                                                    db_erp_saver.upload_note(id_note, mg, null, 0, true);
                                                    mg.MoveToRecycle(id_note, mg);
                                                }
                                            } catch (Exception ex) {
                                                MainAct_center2.logout_ex("移到回收站出错", ex);
                                            }
                                        }
                                    }).start();
                                    // The local deletes and the reloads of lists 0, 1 and 2 run on
                                    // the UI thread right after start(), while the worker may
                                    // still be uploading.
                                    for (String id_note : ids_r) mg.del_note_id_single(id_note);
                                    mg.reLoadLIst2(0);
                                    mg.reLoadLIst2(1);
                                    mg.reLoadLIst2(2);


                                    break;
                                // Like the note row item, but reFresh_note_exe_where takes the
                                // clause and the flag alone: true for menu3_re_exe_today, false
                                // for menu4_re_exe.
                                case R.id.menu3_re_exe_today:
                                    db_saver.reFresh_note_exe_where(wh, idText.getContext(), true);


                                    break;
                                case R.id.menu4_re_exe:
                                    db_saver.reFresh_note_exe_where(wh, idText.getContext(), false);


                                    break;
                                // Renames by category id, not by clause. The typed text goes
                                // through StrUtil.input_filter with a limit of 255 before both the
                                // local and the db_erp_saver rename, then list 1 is reloaded and
                                // the dialog dismissed; cancel only dismisses.
                                case R.id.menu4:
                                    MainAct_center2.logout("点击重名名分类");

                                    MyAlertInputDialog myAlertInputDialog = new MyAlertInputDialog(view.getContext()).builder()
                                            .setTitle("请输入")
                                            .setEditText("");

                                    myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 重名名分类
                                            String out_str = StrUtil.input_filter(myAlertInputDialog.getResult(), 255);
                                            db_saver.rename_fenlei(idText.getText(), out_str);
                                            MainAct_center2 mm = ((MainAct_center2) (view.getContext()));
                                            db_erp_saver.rename_fenlei(idText.getText().toString(), out_str, mm);
                                            mm.reLoadLIst2(1);
                                            myAlertInputDialog.dismiss();
                                        }

                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            myAlertInputDialog.dismiss();
                                        }
                                    });
                                    myAlertInputDialog.show();

                                    break;


                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                    //displaying the popup
                    popup.show();
                }
            });
        }
    }

}

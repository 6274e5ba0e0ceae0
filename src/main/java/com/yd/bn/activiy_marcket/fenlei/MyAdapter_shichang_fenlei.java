/*
 * Shows the store categories as rows in a RecyclerView and lets the user open, delete or rename
 * each one. Each list entry is a JSON object string. The row displays its store_category value and
 * keeps the whole string in idText, so click handlers can read the row's data back from the view.
 * Tapping a row saves that JSON in the static show_circle_obj_string and opens
 * Activity_circle_list_fenlei. The options button opens a popup menu. Delete and rename each
 * change the local database first, then post the change to the server. When the reply's msg
 * contains 成功, they call the host activity's ReloadList(""). The handlers cast the row's context
 * to Activity_shichang_fenlei, so this adapter only works inside that activity.
 */
package com.yd.bn.activiy_marcket.fenlei;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.yd.bn.R;
import com.yd.bn.activiy_marcket.fenlei.fenleiList.Activity_circle_list_fenlei;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.StrUtil;

import java.util.List;

public class MyAdapter_shichang_fenlei extends RecyclerView.Adapter<MyAdapter_shichang_fenlei.ViewHolder> {

    /**
     * The caller's list is stored as is, not copied, so any change the caller makes to it shows up
     * in getItemCount and binding.
     */
    private List<String> mList;

    /**
     * Used as the anchor context for the row's PopupMenu. The click handlers instead take the
     * activity from the row views' own context.
     */
    private final Context context;

    /**
     * Holds the JSON string of the row tapped last. It is static so Activity_circle_list_fenlei
     * can read it in onCreate and again on each ReloadList. It must therefore still hold a circle
     * object with "id" and "store_category" while that screen is open.
     */
    public static String show_circle_obj_string;

    public MyAdapter_shichang_fenlei(List<String> list, Context ctx) {
        this.mList = list;
        this.context = ctx;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_ac_mode with the RecyclerView's context. That is why idText.getContext()
        // and itemView.getContext() can be cast to Activity_shichang_fenlei in the handlers.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ac_mode, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        // Parses the entry on every bind. An entry that is not a JSON object string makes
        // parseObject fail here.
        String jo=mList.get(position);
        com.alibaba.fastjson.JSONObject obj2 = com.alibaba.fastjson.JSON.parseObject(jo);
        holder.mView.setText(obj2.getString("store_category"));
        // Writing the raw JSON into idText on each bind keeps the click handlers in step with the
        // row's current data after a recycled holder is rebound to another position.
        holder.idText.setText(jo);


    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mView;
        public TextView collectV;
        public TextView idText;
        public Button buttonViewOption;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.tv);
            collectV = itemView.findViewById(R.id.collect_v);
            idText = itemView.findViewById(R.id.sp_value);
            buttonViewOption = itemView.findViewById(R.id.textViewOptions);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainAct_center2.logout("开始保存笔记");
                    // Reads the JSON from the view instead of using a position. The static field
                    // is set before the Intent is built, so the target screen finds it already
                    // filled in.
                    show_circle_obj_string=idText.getText().toString();
                    final  Activity_shichang_fenlei context=(Activity_shichang_fenlei) idText.getContext();
                        // The same JSON also goes in the "obj" extra. Request code 999 identifies
                        // this launch to the calling activity.
                        context.startActivityForResult(new Intent(context, Activity_circle_list_fenlei.class).putExtra("obj", show_circle_obj_string),999);

                }
            });


            buttonViewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MainAct_center2.logout("sub item =" + mView.getText() + " in group item " +   11);
                    PopupMenu popup = new PopupMenu(context, buttonViewOption);
                    popup.inflate(R.menu.options_menu_modify_rename_del);
                    // Hides the item at index 2 of the inflated menu. The switch below handles
                    // only menu2_del and menu3_rename.
                    popup.getMenu().getItem(2).setVisible(false);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            Activity_shichang_fenlei activity=(Activity_shichang_fenlei)itemView.getContext();
                            // Recovers the category id from the "id" field of the row's JSON. Both
                            // branches below use this value.
                            String cat_id=com.alibaba.fastjson.JSON.parseObject((String) idText.getText()).getString("id");
                            switch (item.getItemId()){

                                case R.id.menu2_del:
                                    MainAct_center2.logout("删除分类" + cat_id);

                                    // The local category row is removed before the server request
                                    // is sent. This deletion does not wait for, or depend on, the
                                    // server's answer.
                                    db_saver.del_cat(cat_id);

                                    //2删除mode并同步
                                    org.json.JSONObject object=new org.json.JSONObject();
                                    // If any put fails, the error is only logged and the request
                                    // is still posted with the fields added so far.
                                    try {
                                        object.put("category_id", cat_id);
                                        // The delete request sends state 1 together with the
                                        // category id and the stored user token and id. Missing
                                        // settings fall back to "".
                                        object.put("state", 1);
                                        object.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
                                        object.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
                                    }catch (Exception e){
                                        MainAct_center2.logout_ex("做消息出错",e);
                                    }
                                    final db_post_helper poh =new db_post_helper();
                                    // The callback reads poh.postResult, so post_data must have
                                    // filled that field before it runs the Runnable.
                                    poh.post_data(object, "updatecategory/delete_category", activity,  new Runnable() {
                                        @Override
                                        public void run() {
                                            String x=poh.postResult;

                                            MainAct_center2.logout("删除mode接口返回="+x);

                                            JSONObject resultObject=com.alibaba.fastjson.JSON.parseObject(x);
                                            String msg=resultObject.getString("msg");
                                            // Only a msg containing 成功 reloads the activity's
                                            // list. Any other reply leaves the list as it was and
                                            // shows the user nothing.
                                            if(msg.contains("成功")){
                                                activity.ReloadList("");

                                            }

                                        }
                                    });



                                    break;
                                case R.id.menu3_rename:
                                    MainAct_center2.logout("重命名cat");

                                    // The input dialog is attached to the row's context and starts
                                    // with empty text.
                                    final MyAlertInputDialog myAlertInputDialog= new MyAlertInputDialog(mView.getContext()).builder().
                                            setTitle("请输入").
                                            setEditText("");
                                    myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String resultEdit =  myAlertInputDialog.getResult();
                                            // The value passed on is the one returned by
                                            // StrUtil.input_filter(resultEdit, 255), not the raw
                                            // text typed by the user.
                                            String ResultTxt= StrUtil.input_filter(resultEdit,255);
                                            // ReNameTo runs before the dialog is dismissed. Cancel
                                            // only closes the dialog and changes nothing.
                                            ReNameTo(activity,ResultTxt, cat_id);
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

                            }
                            // Returns false for every item, including the two handled above.
                            return false;
                        }
                    });
                    popup.show();



                }
            });
        }
    }

    /**
     * Renames a category in the local category table, then posts the same name and id to
     * updatecategory/update_category. After a reply whose msg contains 成功, it reloads the
     * activity's list.
     */
    private void ReNameTo(Activity_shichang_fenlei activity,String newName,String c_id){

        // The name and id are bound to the ? placeholders, so quotes in the new name cannot break
        // the SQL statement.
        String sql="update   category set name= ?  where id= ?";
        // The local update happens before the request and is kept whatever the server replies.
        db_creater.db.execSQL(sql, new Object[]{newName, c_id});


        //上传云端
        MainAct_center2.logout("云端的改名给本地同时改，真的好么？" );
        org.json.JSONObject object=new org.json.JSONObject();
        try {
            object.put("category_id", c_id);
            object.put("name", newName);
            object.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
            object.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
        }catch (Exception e){
            MainAct_center2.logout_ex("做消息出错",e);
        }
        final db_post_helper poh =new db_post_helper();
        poh.post_data(object, "updatecategory/update_category", activity,  new Runnable() {
            @Override
            public void run() {
                String x=poh.postResult;
                MainAct_center2.logout("重命名mode接口返回="+x);

                JSONObject resultObject=com.alibaba.fastjson.JSON.parseObject(x);
                String msg=resultObject.getString("msg");
                if(msg.contains("成功")){
                    activity.ReloadList("");

                }

            }
        });






    }





}

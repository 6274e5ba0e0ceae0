/*
 * Binds category JSON strings to rows and gives each row a popup menu to delete or rename that
 * category. onBindViewHolder parses each string to show its "name" and stores the full JSON in
 * idText; the menu handler parses that text again to get the id. Delete calls db_saver.del_cat and
 * then posts to "updatecategory/delete_category". Rename updates the local category table and then
 * posts to "updatecategory/update_category". Both call Activity_yun_cat.ReloadList when the reply
 * msg contains "成功", and because they cast the row's context to Activity_yun_cat, the adapter
 * works only inside that activity.
 */
package com.yd.bn.activity_tongbu.yun_cat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.StrUtil;

import java.util.List;

public class MyAdapter_yun_cat extends RecyclerView.Adapter<MyAdapter_yun_cat.ViewHolder> {

    /**
     * This is the activity's list instance, held as given; the activity refills it on each reload.
     */
    private List<String> mList;

    /**
     * The context is kept for anchoring the PopupMenu that each row's option button opens.
     */
    public MyAdapter_yun_cat(List<String> list, Context context) {
        mList = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ac_mode, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //先从list里获得相应的数值然后传递给holder

        final String json = mList.get(position);
        // Each string is parsed again on every bind; for example '{"id":"7","name":"Work"}' shows
        // "Work" in mView.
        JSONObject fj = JSON.parseObject(json);


        holder.mView.setText(fj.getString("name"));

        // The whole JSON goes into idText, so the click handlers get the row's data from the view
        // itself instead of from a position that may have changed.
        holder.idText.setText(json);
    }

    /**
     * An inner (non-static) class, so the listeners can reach the adapter's context and ReNameTo.
     */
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


            // A tap on the row itself only writes a log line.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainAct_center2.logout("开始保存笔记");
                }
            });

            buttonViewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainAct_center2.logout("sub item =" + mView.getText() + " in group item " + String.valueOf(11));
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(context, buttonViewOption);
                    //Inflating the Popup using xml file
                    popup.inflate(R.menu.options_menu_modify_rename_del);
                    // Hides the third entry (index 2) of the inflated menu; getItem throws if the
                    // menu has fewer than three items.
                    MenuItem item3 = popup.getMenu().getItem(2);
                    item3.setVisible(false);
                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // The cast throws ClassCastException if the row is shown by any
                            // activity other than Activity_yun_cat.
                            final Activity_yun_cat mm = (Activity_yun_cat) itemView.getContext();
                            // Reads whatever JSON this holder was last bound to, so the id always
                            // matches the row the user pressed.
                            final String strJson2 = idText.getText().toString();
                            com.alibaba.fastjson.JSONObject jo = JSON.parseObject(strJson2);
                            final String cat_id=jo.getString("id");
                            switch (item.getItemId()) {
                                case R.id.menu2_del:
                                    MainAct_center2.logout("删除分类"+cat_id);
                                    // The local delete runs before the remote request and stays in
                                    // place whatever the server replies.
                                    db_saver.del_cat(cat_id);
                                    org.json.JSONObject delmode=new org.json.JSONObject();
                                    try{
                                        delmode.put("category_id", cat_id);
                                        delmode.put("state",1);
                                        delmode.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
                                        delmode.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
                                    }
                                    catch (Exception x) {
                                        MainAct_center2.logout_ex("做消息出错", x);
                                    }
                                    final db_post_helper poh=new db_post_helper();
                                            // On a reply whose msg contains "成功", the activity
                                            // refetches the list so the deleted category
                                            // disappears; any other reply is ignored without a
                                            // message.
                                            poh.post_data(delmode,"updatecategory/delete_category", mm, new Runnable() {
                                                @Override
                                                public void run() {
                                                    String pst=  poh.postResult;
                                                    MainAct_center2.logout("删除mode接口返回=" + pst);
                                                    com.alibaba.fastjson.JSONObject postr = JSON.parseObject(pst);
                                                    String msg = postr.getString("msg");
                                                    // This test is looser than the activity's startsWith
                                                    // check: "成功" may appear anywhere in msg.
                                                    if (msg.contains("成功"))
                                                        mm.ReloadList("");
                                                }
                                            });
                                    break;
                                case R.id.menu3_rename:
                                    MainAct_center2.logout("重命名cat");
                                    final MyAlertInputDialog myAlertInputDialog = new MyAlertInputDialog(mView.getContext()).builder()
                                            .setTitle("请输入")
                                            .setEditText("");
                                    myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String result = myAlertInputDialog.getResult();
                                            // The typed text passes through StrUtil.input_filter
                                            // with 255 before use, and an empty input is not
                                            // rejected here.
                                            final String newName = StrUtil.input_filter(result, 255);
                                            ReNameTo(mm, newName,jo.getString("id"));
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
                            return false;
                        }
                    });
                    //打开PopupMenu
                    popup.show();
                }
            });
        }
    }


    /**
     * Renames locally first and then remotely; if the remote call fails, the local name change is
     * kept and the list is not reloaded.
     */
    private void ReNameTo(Activity_yun_cat mm, String newName, String catId) {
        //先改本地的category表
        String strSql = "";
        strSql = "update   category set name= ?  where id= ?";
        // Uses bound parameters, so the new name goes into the SQL as a value and not as SQL text;
        // this needs db_creater.db to be open already.
        db_creater.db.execSQL(strSql, new Object[]{newName, catId});
        MainAct_center2.logout("云端的改名给本地同时改，真的好么？");
        //再改名接口
        org.json.JSONObject botag = new org.json.JSONObject();
        try {
            botag.put("category_id", catId);
            botag.put("name", newName);
            botag.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
            botag.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
        }
        catch (Exception x) {
            MainAct_center2.logout_ex("做消息出错",x);
        }
        final db_post_helper poh=new db_post_helper();
        // Same pattern as delete: a reply whose msg contains "成功" makes the activity refetch the
        // list so the new name shows.
        poh.post_data(botag,"updatecategory/update_category",mm, new Runnable() {
            @Override
            public void run() {
                String pst=  poh.postResult;
                MainAct_center2.logout("重命名mode接口返回=" + pst);
                com.alibaba.fastjson.JSONObject postr = JSON.parseObject(pst);
                String msg = postr.getString("msg");
                if (msg.contains("成功"))
                    mm.ReloadList("");
            }
        });



    }

    /**
     * Final and set only in the constructor, even though it is declared after the methods that use
     * it.
     */
    private final Context context;


}

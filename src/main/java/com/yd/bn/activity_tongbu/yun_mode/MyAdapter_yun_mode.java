/*
 * Binds each cloud mode row, held as raw JSON text, into a list item and handles that item's
 * actions. onBindViewHolder shows the row's name and puts the whole JSON string into idText, which
 * every click handler later reads back. Tapping the item opens Activity_yun_mode_exe with that
 * string. The options button opens a popup for delete, rename or edit unless the row's status is
 * 1. Delete and rename change the local database first, then post to the server, and call the host
 * Activity_yun_mode's ReloadList when the reply msg contains the success text.
 */
package com.yd.bn.activity_tongbu.yun_mode;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.yd.bn.R;
import com.yd.bn.activity_tongbu.yun_mode_exe.Activity_yun_mode_exe;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.StrUtil;

import java.util.List;

public class MyAdapter_yun_mode extends RecyclerView.Adapter<MyAdapter_yun_mode.ViewHolder>
{

    /**
     * The activity's list object, not a copy; each string must parse as JSON with the name, id and
     * status keys read in this class.
     */
    private List<String> mList;
    private final Context context;

    public MyAdapter_yun_mode(List<String> mList,Context context ) {
        this.mList=mList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ac_mode, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 设置数据
        String arrValfString = mList.get(position);

        JSONObject arrValJson = JSON.parseObject(arrValfString);
        holder.mView.setText(arrValJson.getString("name"));
        // The complete row JSON, not just the id, is stored here; the item click, the options
        // button and the edit action all parse what is set on this line.
        holder.idText.setText(arrValfString);
    }



    public class ViewHolder extends RecyclerView.ViewHolder
    {


        public TextView mView;
        public TextView  collectV;
        public TextView  idText;
        public Button   buttonViewOption;

        public ViewHolder(final View itemView) {

            super(itemView);
            mView = itemView.findViewById(R.id.tv);
            collectV = itemView.findViewById(R.id.collect_v);
            idText = itemView.findViewById(R.id.sp_value);
            buttonViewOption = itemView.findViewById(R.id.textViewOptions);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MainAct_center2.logout("开始加载mode详情");
                    // The cast requires the item view's context to be Activity_yun_mode; any other
                    // host would throw ClassCastException.
                    Activity_yun_mode context = (Activity_yun_mode) itemView.getContext();
                    // Although the extra is keyed "id", its value is the whole row JSON text taken
                    // from idText.
                    String id_in = (String)idText.getText();
                    Intent intent = new Intent(context, Activity_yun_mode_exe.class);
                    intent.putExtra("id", id_in);
                    // The row string travels to the detail screen under request code 999; the edit
                    // action below starts the same screen the same way.
                    context.startActivityForResult(intent, 999);

                }


            });

            buttonViewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String json_s = (String)idText.getText();
                    JSONObject jsonObj = JSON.parseObject(json_s);

                    // A missing status key yields null here, and the equals check below then has
                    // no object to run on.
                    Integer st = jsonObj.getInteger("status");
                    // The id is parsed once here and captured for the popup handlers, which run
                    // later and do not re-read the view.
                    String  id_in  = JSON.parseObject((String)idText.getText()).getString("id");

                    MainAct_center2.logout(st+"=st对象="+json_s);

                    // Rows with status 1 get a toast and no popup, so delete, rename and edit
                    // cannot be reached for them.
                    if (st.equals(1))
                    {
                        Toast.makeText(idText.getContext(),"系统提供的模式不能被修改或删除",Toast.LENGTH_LONG).show();
                        return;
                    }

                    final String btemt_value = String.valueOf(11);

                    MainAct_center2.logout("sub item ="+mView.getText()+" in group item "+btemt_value);


                    PopupMenu popup = new PopupMenu(context, buttonViewOption);
                    popup.inflate(R.menu.options_menu_modify_rename_del);
                    //使用事件监听PopupMenu里面的按钮点击事件
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            //获取菜单项的id
                            Activity_yun_mode mm = (Activity_yun_mode) itemView.getContext();
                            int id = item.getItemId();

                            switch (id){
                                //删除
                                case R.id.menu2_del:
                                    MainAct_center2.logout("删除模式");
                                    // The local row is deleted before the server is asked, and it
                                    // stays deleted whatever the server replies.
                                    db_saver.del_mode(id_in);

                                    org.json.JSONObject object=new org.json.JSONObject();
                                    try {
                                        object.put("id",  id_in);
                                        // The delete request carries state 1 along with the id and
                                        // the stored credentials.
                                        object.put("state",  1);
                                        object.put("tokenid",  Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
                                        object.put("uid",  Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
                                    } catch (Exception e) {
                                        MainAct_center2.logout_ex("做消息出错", e);
                                    }

                                    db_post_helper poh = new db_post_helper();
                                    poh.post_data(object, "updatemode/delete_mode", mm, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only a msg containing the success text triggers a
                                            // reload; on any other reply nothing is shown to the
                                            // user.
                                            String res = poh.postResult;
                                            MainAct_center2.logout("删除mode接口返回=" + res);
                                            JSONObject root = JSON.parseObject(res);

                                            String msg = root.getString("msg");
                                            if (msg.contains("成功")) {
                                                mm.ReloadList("");
                                            }
                                        }
                                    });


                                    break;
                                case R.id.menu3_rename:

                                    MainAct_center2.logout("重命名模式");
                                    MyAlertInputDialog myAlertInputDialog =
                                            new MyAlertInputDialog(mView.getContext())
                                                    .builder()
                                                    .setTitle("请输入")
                                                    .setEditText("");

                                    myAlertInputDialog.setPositiveButton("确认",new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            String new_name_st = myAlertInputDialog.getResult();

                                            // The raw input is passed through StrUtil.input_filter
                                            // with 255 before it reaches the database and the
                                            // server.
                                            new_name_st = StrUtil.input_filter(new_name_st, 255);

                                            // The rename runs before the dialog is dismissed, so
                                            // the local update happens while the dialog is still
                                            // open.
                                            MyAdapter_yun_mode.this.ReNameTo(mm, new_name_st, id_in);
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
                                case R.id.menu4_modiy:

                                    // Edit sends the same full row JSON as a plain item tap, so
                                    // the detail screen receives identical input from both paths.
                                    String id_s = (String)idText.getText();
                                    Intent intent = new Intent(mm, Activity_yun_mode_exe.class);
                                    intent.putExtra("id", id_s);
                                    mm.startActivityForResult(intent, 999);
                                    break;
                             }

                            // Returning false tells PopupMenu the click was not consumed, even for
                            // the handled cases.
                            return false;
                        }
                    });
                    //使用PopupMenu显示Menu中的内容
                    popup.show();
                }
            });



        }
    }

    /**
     * Writes the new name to the local mode table first, then posts id, name and credentials to
     * update_mode. For example, renaming id "7" to "Home" changes the local row at once, and the
     * list reloads only if the server reply's msg contains the success text.
     */
    private void ReNameTo(Activity_yun_mode mm, String new_name_st, String mode_id) {

        // 使用参数绑定，避免名称中的引号破坏语句
        String sql = "update   mode set name= ?  where id=?";
        db_creater.db.execSQL(sql, new Object[]{new_name_st, mode_id});

        org.json.JSONObject object=new org.json.JSONObject();
        try {
            object.put("id",  mode_id);
            object.put("name",  new_name_st);
            object.put("tokenid",  Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
            object.put("uid",  Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId,""));
        } catch (Exception e) {
            // A failure while building the request is logged without the activity, and the post
            // below still runs with the fields added so far.
            MainAct_center2.logout_ex("做消息出错", e);
        }

        db_post_helper poh = new db_post_helper();
        poh.post_data(object, "updatemode/update_mode", mm, new Runnable() {
            @Override
            public void run() {
                String res = poh.postResult;
                MainAct_center2.logout("重命名mode接口返回=" + res);
                JSONObject root = JSON.parseObject(res);

                String msg = root.getString("msg");
                if (msg.contains("成功")) {
                    mm.ReloadList("");
                }
            }
        });

    }


}

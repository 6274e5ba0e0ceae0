/*
 * Binds the mode list of Activity_mode, where each entry is a JSON string with name, id and
 * status. Each row shows the name and also stores the id and status in two TextViews, which the
 * click handlers read back instead of using the list position. Tapping a row, or choosing modify
 * in its popup, opens that mode's review times through Activity_mode.getActivity_mode_exe. The
 * options button opens a popup to delete, rename, modify or set the mode as default, and every
 * popup action is refused when the status equals Activity_mode.noEdit. The handlers cast the view
 * context to Activity_mode, so the adapter only works inside that activity.
 */
package com.yd.bn.activtiy_mode;

import android.content.Context;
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
import com.hb.dialog.myDialog.MyAlertDialog;
import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.utilitys.StrUtil;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    /**
     * JSON strings supplied by the caller; the adapter reads this list but never changes it.
     */
    private List<String> mList;
    /**
     * Used to build the PopupMenu for each row's options button.
     */
    private final Context context;


    /**
     * @param list    用来显示的list
     * @param context activity
     */
    public MyAdapter(List<String> list, Context context) {
        mList = list;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // Reads the list size directly, so the list passed to the constructor must not be null.
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout. item_ac_mode, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //json解析
        JSONObject json_sub = JSON.parseObject(mList.get(position));
        // Name is shown as text, and the id is kept in a TextView so click handlers can read it
        // back as a String.
        holder.mView.setText(json_sub.getString("name"));
        holder.idText.setText(json_sub.getString("id"));
       // getInteger returns an Integer, so a missing status becomes the text "null" rather than
       // throwing.
       String s= String.valueOf(json_sub.getInteger("status"));
        MainAct_center2.logout("绑定数据="+s);
        holder.collectV.setText(s);
        // Status "1" gets one text colour and any other status gets the other; both are given as
        // signed ARGB ints.
        if(s.equals("1"))
            holder.mView.setTextColor(-2134987);
        else
            holder.mView.setTextColor(-15658735);


    }

    /**
     * Declared as an inner class so its handlers can reach the adapter's context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mView;
        public TextView idText;
        public TextView collectV;
        public Button buttonViewOption;

        public ViewHolder(View  itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.tv);
            collectV = itemView.findViewById(R.id.collect_v);
            idText = itemView.findViewById(R.id.sp_value);//用来下一步点击进入下一个activity
            buttonViewOption = itemView.findViewById(R.id.textViewOptions);
        //点击响应
            itemView.setOnClickListener(new View.OnClickListener() {
                // Passes the stored id and status text to Activity_mode, which opens that mode's
                // detail list.
                @Override
                public void onClick(View v) {
                    ((Activity_mode) itemView.getContext()).getActivity_mode_exe((String) idText.getText(),(String) collectV.getText());
                }
            });

            buttonViewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The literal 11 only appears in this log text.
                    MainAct_center2.logout("sub item =" + mView.getText() + " in group item " + String.valueOf(11));
                    PopupMenu popupMenu = new PopupMenu(context, buttonViewOption);
                    popupMenu.inflate(R.menu.options_menu_modify_rename_del_mode);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // Runs before the switch, so delete, rename, modify and set default
                            // are all refused for a protected mode.
                            if(collectV.getText().equals(String.valueOf(Activity_mode.noEdit)))
                            {
                                Toast.makeText(mView.getContext(), "默认的模式无法删除，编辑，重命名，设为默认", Toast.LENGTH_LONG).show();
                                return false;
                            }

                            switch (item.getItemId()) {
                                case R.id.menu2_del:
                                    MainAct_center2.logout("点击删除分类");
                                    // Delete asks for confirmation first; only the positive button
                                    // changes data.
                                    new MyAlertDialog(mView.getContext()).builder()
                                            .setTitle("确认吗？")
                                            .setMsg("删除模式"+mView.getText()+"下所有复习时间设置，同时删除这个复习模式。")
                                            .setPositiveButton("确认", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Review times in mode_exe are deleted before the
                                                    // mode row itself, then the deletion is synced and
                                                    // the mode list is reloaded with an empty argument.
                                                    String mode_id=  (String) idText.getText();
                                                    String sql_del="delete from mode_exe where id_mode=?";
                                                    db_creater.db.execSQL(sql_del, new Object[]{mode_id});

                                                    String sql_mode="delete from mode where id=?";

                                                    db_creater.db.execSQL(sql_mode, new Object[]{mode_id});
                                                    Activity_mode am= (Activity_mode)mView.getContext();
                                                    db_erp_saver.tongbu_del_mode_thread(am,mode_id);
                                                    am.ReloadList("");

                                                }
                                            }).setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                                    break;
                                case R.id.menu3_rename:
                                    MainAct_center2.logout("点击重名模式按钮");
                                    // The rename dialog starts with an empty text field.
                                    final MyAlertInputDialog myAlertInputDialog = new MyAlertInputDialog(mView.getContext())
                                            .builder()
                                            .setTitle("请输入")
                                            .setEditText("");
                                    myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final String name = myAlertInputDialog.getResult();

                                            // The typed name goes through StrUtil.input_filter
                                            // with a limit argument of 255 before it is stored.
                                            String name2=StrUtil.input_filter(name,255);
                                            String mode_id=  (String) idText.getText();

                                            //更新
                                            String sql_rename="update   mode set name= ?  where id=?";
                                            // Name and id are passed as bound arguments; the
                                            // change is then synced and the list reloaded before
                                            // the dialog is dismissed.
                                            db_creater.db.execSQL(sql_rename, new Object[]{name2, mode_id});
                                            Activity_mode am= (Activity_mode)mView.getContext();
                                            db_erp_saver.tongbu_update_mode_thread(am,mode_id,name2);
                                            am.ReloadList("");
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
                                // Same action as tapping the row: opens this mode's review times.
                                case R.id.menu4_modiy:
                                    ((Activity_mode) itemView.getContext()).getActivity_mode_exe((String) idText.getText(),(String) collectV.getText());
                                    break;
                                case R.id.menu5_default:
                                    MainAct_center2.logout("点击设为默认");
                                    new MyAlertDialog(mView.getContext()).builder()
                                            .setTitle("确认吗？")
                                            .setMsg("模式"+mView.getText()+"设为默认。" )
                                            .setPositiveButton("确认", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    String mode_id=  (String) idText.getText();

                                                    Activity_mode am= (Activity_mode)mView.getContext();
                                                    // Set default only calls tongbu_moren_mode_thread;
                                                    // this handler writes no local table and does not
                                                    // reload the list.
                                                    db_erp_saver.tongbu_moren_mode_thread(am,mode_id);

                                                }
                                            }).setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                                    break;
                            }
                            // Returns false for every item, including the ones handled above.
                            return false;
                        }
                    });
                    popupMenu.show();//显示menu
                }

            });


        }
    }


}

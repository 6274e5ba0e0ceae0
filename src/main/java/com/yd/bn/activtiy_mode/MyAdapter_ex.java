/*
 * Shows the steps of a review mode as a RecyclerView list and passes each row's edit actions back
 * to the hosting Activity_mode_ex. Each list entry is a JSON string, and onBindViewHolder turns it
 * into a summary line, the row id and a status text. The options button on each row opens a popup
 * menu. Its handler reads the id and status back from those TextViews at click time and refuses
 * edits on built-in modes. Otherwise it calls one of the activity's insert_below methods, in two
 * cases only after a dialog has collected an interval number or a unit.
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
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.yd.bn.R;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.utilitys.StrUtil;

import java.util.List;

// Adapter-------------------------------
public class MyAdapter_ex extends RecyclerView.Adapter<MyAdapter_ex.ViewHolder> {

    /**
     * Holds one JSON object string per row; the adapter reads entries but never changes them, so
     * the caller must notify the adapter after replacing or editing the list.
     */
    private List<String> mList;
    /**
     * Used as the anchor context for each row's PopupMenu.
     */
    private final Context context;

    public MyAdapter_ex(List<String> mList, Context cntext) {
        this.mList = mList;
        this.context=cntext;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, which the menu handler later casts to
        // Activity_mode_ex, so this list must be hosted by that activity.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ac_mode, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Expects the keys frequency, int_time, unit, id and msg2_status; frequency and int_time
        // must be present, since fastjson's getInteger gives null for a missing key and toString
        // then throws. Example: {"frequency":2,"int_time":1,"unit":"天"} shows "2     距上次复习时间间隔1天".
        JSONObject jsonObj = JSON.parseObject(mList.get(position));
        String msg = jsonObj.getInteger("frequency").toString() + "     距上次复习时间间隔"+
                jsonObj.getInteger("int_time").toString() +jsonObj.getString("unit");
        holder.mView.setText(msg);
        // The id and status texts are what the click handlers read back, so they must be set on
        // every bind for a recycled holder to act on its current row.
        holder.idText.setText(jsonObj.getString("id"));
        holder.msg2_status.setText(jsonObj.getString("msg2_status"));

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mView;
        public TextView idText;//array-item的id
        public  TextView msg2_status;//是否为系统自带模式；系统自带模式无法编辑

        public Button buttonViewOption;;

        public ViewHolder(View itemView) {
            super(itemView);
            mView= itemView.findViewById(R.id.tv);
            idText= itemView.findViewById(R.id.sp_value);
            msg2_status=itemView.findViewById(R.id.if_moRen);
            buttonViewOption = itemView.findViewById(R.id.textViewOptions);

            String  msg2_status_=(String) msg2_status.getText();
            String  id_exe=(String) idText.getText();
            if(msg2_status_.startsWith("0")){
                buttonViewOption.setVisibility(View.INVISIBLE);
            }

            // One listener is created per holder and reused across rebinds; it reads row data from
            // the views when clicked instead of capturing it, so it follows whatever row is bound
            // at that moment.
            buttonViewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    MainAct_center2.logout( "sub item ="+mView.getText()+ " in group item " + String.valueOf(11) );
                    PopupMenu popup = new PopupMenu(context, buttonViewOption);
                    //inflating menu from xml resource
                    popup.inflate(R.menu.ac_mode_ex_item_menu);

                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Status text starting with Activity_mode.noEdit marks a built-in
                            // mode: a toast is shown and no menu action runs.
                            String  msg2_status_=(String) msg2_status.getText();
                            String  id_exe=(String) idText.getText();
                            if(msg2_status_.startsWith(String.valueOf(Activity_mode.noEdit))){
                                Toast.makeText(msg2_status.getContext(),"系统自带的模式无法编辑",Toast.LENGTH_LONG).show();
                                return false;
                            }

                            // The cast throws ClassCastException unless the row's views were
                            // inflated inside an Activity_mode_ex.
                            final   Activity_mode_ex activity = (Activity_mode_ex) idText.getContext();
                            // Each option hands the row id to an Activity_mode_ex method; menu1,
                            // menu4, menu5 and menu6 act at once, while menu2 and menu3 first ask
                            // for an interval or a unit.
                            switch (item.getItemId()) {
                                case R.id.menu1:
                                    activity.insert_below(id_exe);
                                    break;
                                case R.id.menu2:
                                    MainAct_center2.logout( "点击修改间隔" );
                                    final MyAlertInputDialog myAlertInputDialog = new MyAlertInputDialog(mView.getContext()).builder()
                                            .setTitle("请输入整数数字")
                                            .setEditText("");

                                    myAlertInputDialog.setEditType(3);//3代表输入的是数字
                                    myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String string = myAlertInputDialog.getResult();

                                            // Input that StrUtil.isNumeric rejects closes the
                                            // dialog with a toast and calls nothing; accepted
                                            // input goes to insert_below_modify_fre as the raw
                                            // text.
                                            if(!StrUtil.isNumeric(string)){
                                                myAlertInputDialog.dismiss();
                                                Toast.makeText(activity, "输入的不是正整数",Toast.LENGTH_LONG).show();
                                                return;
                                            }

                                            activity.insert_below_modify_fre(id_exe ,string);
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
                                case R.id.menu3:
                                    // Each sheet entry passes its own unit string (分, 时, 天, 月 or
                                    // 年) to insert_below_modify_unit; the which index is not used.
                                    new ActionSheetDialog(activity)
                                            .builder()
                                            .setTitle("请选择复习间隔单位")
                                            .addSheetItem("分", null,
                                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                                        @Override
                                                        public void onClick(int which) {

                                                            activity.insert_below_modify_unit(id_exe ,"分");
                                                        }
                                                    })
                                            .addSheetItem("时", null,
                                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                                        @Override
                                                        public void onClick(int which) {
                                                            activity.insert_below_modify_unit(id_exe ,"时");
                                                        }
                                                    })
                                            .addSheetItem("天", null,
                                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                                        @Override
                                                        public void onClick(int which) {
                                                            activity.insert_below_modify_unit(id_exe ,"天");
                                                        }
                                                    })
                                            .addSheetItem("月", null,
                                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                                        @Override
                                                        public void onClick(int which) {
                                                            activity.insert_below_modify_unit(id_exe ,"月");
                                                        }
                                                    })
                                            .addSheetItem("年", null,
                                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                                        @Override
                                                        public void onClick(int which) {
                                                            activity.insert_below_modify_unit(id_exe ,"年");
                                                        }
                                                    }).show();

                                    break;
                                case R.id.menu4:
                                    activity.insert_below_delete(id_exe);
                                    break;
                                case R.id.menu5:
                                    activity.insert_below_move_up(id_exe);
                                    break;
                                case R.id.menu6:
                                    activity.insert_below_move_down(id_exe);
                                    break;
                            }
                            // Returns false on every path, whether or not an item was handled.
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

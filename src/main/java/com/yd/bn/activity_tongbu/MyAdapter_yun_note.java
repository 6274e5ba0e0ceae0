/*
 * Adapter for the cloud note list. Each element of the shared list is a note's JSON string.
 * Binding shows its "title" and places the whole JSON in idText. Click handlers read that text
 * back to know which note was tapped. A row tap opens the viewer through view_note_id. The options
 * button opens a popup whose cases either delete the note locally and on the server and then
 * refresh the list, or fetch categories and modes and save the note locally. The handlers cast the
 * item's context to Activity_yun_notelist, so rows must live in that activity.
 */
package com.yd.bn.activity_tongbu;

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
import com.yd.bn.R;
import com.yd.bn.activity_rich.Activity_View;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;

import java.util.List;

/**
 * Reads rows from the list it is given, so changes made by the activity show up on the next bind.
 */
public class MyAdapter_yun_note extends RecyclerView.Adapter<MyAdapter_yun_note.ViewHolder>  {
     /**
      * Used as the popup menu's context.
      */
     private final Context context;
    /**
     * Stored as passed, not copied; the activity shares it.
     */
    private List<String> mList;

    public MyAdapter_yun_note(List<String> list, Context context) {
        mList = list;
    this.context = context;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row uses the item_ac_mode layout.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ac_mode,parent,false));

    }

    /**
     * Parses the row on every bind. For {"id":"7","title":"A"}, mView shows A and idText holds the
     * whole JSON string.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = mList.get(position);
        com.alibaba.fastjson.JSONObject job = JSON.parseObject(item);

        holder.mView.setText(job.getString("title"));

holder.idText.setText(item);

    }

    /**
     * Listeners are attached once per holder. They read idText when clicked, so they act on
     * whichever row the holder currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {

        public TextView mView,collectV,idText;
        public Button buttonViewOption;
        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.tv);
            collectV = itemView.findViewById(R.id.collect_v);
            idText = itemView.findViewById(R.id.sp_value);
            buttonViewOption = itemView.findViewById(R.id.textViewOptions);


            // The view's context is cast to Activity_yun_notelist, so the RecyclerView must belong
            // to that activity.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    MainAct_center2.logout("开始显示" + idText.getText());
                    String noteStr = (String) idText.getText();
                    //跳到浏览界面

               view_note_id(noteStr,idText.getContext(),(Activity_yun_notelist)idText.getContext());

                }
            });


            buttonViewOption.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainAct_center2.logout("sub item =" + mView.getText() + " in group item "  + String.valueOf(11));
                    // The popup is anchored to the row's options button.
                    PopupMenu popup = new PopupMenu(context, buttonViewOption);
                    //inflating menu from xml resource
                    popup.inflate(R.menu.options_menu_modify_rename_del);
                   //动态修改标题
                    popup.getMenu().getItem(1).setTitle("下载笔记");
                    // Edits are made by position, so they depend on the item order in
                    // options_menu_modify_rename_del: the second item is renamed and the third is
                    // hidden.
                    popup.getMenu().getItem(2).setVisible(false);
                    //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The list activity is needed to start the request, refresh the
                                // list and post the toast.
                                final Activity_yun_notelist mm = (Activity_yun_notelist)itemView.getContext();

                                final String row_json = (String)idText.getText(); // read here, as the holder may show another row later
                                com.alibaba.fastjson.JSONObject job = JSON.parseObject(row_json);

                                // Both cases use this id; the download case also passes the whole
                                // row JSON.
                                final String id_note = job.getString("id");

                                switch (item.getItemId()) {
                                    // The local note is deleted before the server is asked, so it
                                    // is gone even if the server call fails.
                                    case R.id.menu2_del:
                                        MainAct_center2.logout("删除笔记" + id_note);
                                        db_saver.del_note( id_note); //删除本地笔记
                                        //通知服务器删除该笔记
                                        org.json.JSONObject postData = new org.json.JSONObject();
                                        try {
                                            postData.put("id_note", id_note);
                                            // Sent together with the note id to the server's
                                            // delete endpoint.
                                            postData.put("state",1);
                                            postData.put("tokenid", Gloab_setting_vars.loadSet( Gloab_setting_vars.setting_names.userToken,""));
                                            postData.put("uid",  Gloab_setting_vars.loadSet( Gloab_setting_vars.setting_names.userId,""));

                                        } catch (Exception ex) {
                                            MainAct_center2.logout_ex("做消息出错", ex);

                                        }
                                        final db_post_helper poh = new db_post_helper();
                                        poh.post_data(postData, "updatenote/delete_note", mm, new Runnable() {
                                            @Override
                                            public void run() {
                                    
                                                String jsonResult = poh.postResult;
                                                MainAct_center2.logout("删除note接口返回=" + jsonResult);
                                                JSONObject jso =  JSON.parseObject(jsonResult);
                                                String msg = jso.getString("msg");
                                                // Any message without the success word leaves the
                                                // list as it is and shows nothing.
                                                if(msg.contains("成功")){
                                                mm.onRefresh();} //刷新列表：从第一页重新加载

                                            }
                                        });

                                        break;

                                    // Fetches and stores categories and modes first, then saves
                                    // this row's JSON as a local note.
                                    case  R.id.menu3_rename:
                                        MainAct_center2.logout("开始保存笔记"   );
                                        // The work runs on a new thread; only the toast goes back
                                        // to the UI thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    String jstring =   db_erp_saver.getFenlei(mm);
                                                    db_erp_saver.Update_local_fenlei(jstring);
                                                    MainAct_center2.logout("分类=" + jstring);
                                                    String jstringmode =   db_erp_saver.getMode(mm);
                                                    db_erp_saver.Updata_local_mode(jstringmode);
                                                    MainAct_center2.logout("模式=" + jstringmode);
                                                    //具体开始保存该笔记本身
                                                    db_erp_saver.save_note(row_json,mm); //保存单个笔记
                                                    mm.runOnUiThread(new Runnable() { //在线程里面不能直接更新界面，需切回主线程
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(mm, "下载完成", Toast.LENGTH_LONG).show();
                                                        }
                                                    });

                                                } catch (Exception ex) {

                                                    // A failure is logged and no toast is shown.
                                                    MainAct_center2.logout_ex("下载笔记出错", ex,buttonViewOption.getContext());

                                                }
                                            }
                                        }).start();

                                        break;
                                }
                                // Returning false reports the menu click as not consumed.
                                return false;
                            }
                        });
                        popup.show();
               }
            });

        }



        }




    //打开笔记，传入的是笔记项本身
    private void view_note_id(String noteStr, Context comtext, Activity_yun_notelist activity_yun_notelist){

        // Opens Activity_View with the note JSON as "directContent", type "5", its "id", and the
        // rows the list shows as "list". It is started from the list activity with request code 30.
        Intent intent = new Intent(comtext,Activity_View.class);
        // The id is read from the row JSON and sent as its own extra next to the full JSON.
        com.alibaba.fastjson.JSONObject job = JSON.parseObject(noteStr);
        String noteid = job.getString("id");    //拿到id
        intent.putExtra("directContent",noteStr); //本身json
        intent.putExtra("type",String.valueOf(5));
        intent.putExtra("id",noteid);//去Activity_View那里打开的笔记id
        // The JSON array of every row the list activity currently holds, so the viewer gets the
        // whole list as well as the chosen note.
        String list = activity_yun_notelist.list_Stirng;
        intent.putExtra("list",list); //去Activity_View那里打开的列表
        MainAct_center2.logout("显示对象="  +noteid + "显示列表=" + list);

        // Started from the list activity, so any result for request code 30 goes to that activity.
        activity_yun_notelist.startActivityForResult(intent,30);

    }

//重命名，在接口端记录
private void ReNameTo(final Context mm,  final String newname, final String noteid){

            MainAct_center2.logout("暂无重命名。。。");

        // Parameters are bound by execSQL, so newname is stored as given, quotes included.
        final String sql = "update   note set title= ?  where id=?";

        // Updates the title of the local row whose id matches; if none matches, nothing changes
        // locally.
        db_creater.db.execSQL(sql, new Object[]{newname, noteid}); //保存在本地。sqlite

        //保存到服务器上面
        org.json.JSONObject postData = new org.json.JSONObject();
        try {

            // The server gets the note id and its new name under the keys id and name.
            postData.put("id",noteid);
            postData.put("name", newname); //该笔记名字，记录到服务端
            postData.put("tokenid", Gloab_setting_vars.loadSet( Gloab_setting_vars.setting_names.userToken,""));
            postData.put("uid",  Gloab_setting_vars.loadSet( Gloab_setting_vars.setting_names.userId,""));

        } catch (Exception ex) {
            MainAct_center2.logout_ex("做消息出错", ex);

        }

     final db_post_helper poh = new db_post_helper();
        // The request goes to the update_mode endpoint, with the name sent as "name".
        poh.post_data(postData, "updatemode/update_mode", mm, new Runnable() {
            @Override
            public void run() {

                // The reply is parsed and its msg read; a successful msg triggers no further
                // action.
                String jsonResult = poh.postResult;
                MainAct_center2.logout("重命名mode接口返回=" + jsonResult);
                JSONObject jso =  JSON.parseObject(jsonResult);
                String msg = jso.getString("msg");
                if(msg.contains("成功")){

                }
            }
        });




    }

}

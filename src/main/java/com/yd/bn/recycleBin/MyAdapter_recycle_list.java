/*
 * Binds the recycle-bin records kept by Activity_recycle_list to rows and offers restore or
 * permanent delete for each. Each row shows the record's title and keeps the whole JSON text in a
 * hidden view. The options button opens a popup whose items read the note id back from that text,
 * post id_note, is_delete, tokenid and uid from a new thread, and on a reply containing 成功 reload
 * the activity's list through runOnUiThread. Restoring also starts a local sync of notes. ReNameTo
 * renames a category locally and then on the server. Rows must belong to an Activity_recycle_list,
 * because the popup handler casts their context to it.
 */
package com.yd.bn.recycleBin;

import android.content.Context;
import android.database.DatabaseUtils;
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
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;

import java.util.List;

public class MyAdapter_recycle_list extends RecyclerView.Adapter<MyAdapter_recycle_list.ViewHolder> {
    /**
     * Kept by reference, not copied, so it changes whenever the activity clears or refills its
     * list.
     */
    private List<String> mList;
    private final Context context;

    public MyAdapter_recycle_list(List<String> mList, Context context) {
        this.mList = mList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public MyAdapter_recycle_list.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses item_ac_mode; viewType is ignored.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_ac_mode, parent, false
        ));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item_obj=mList.get(position);
        // Each entry is parsed as a JSON object, so entries must be object text.
        JSONObject jObj=JSON.parseObject( item_obj );
        holder.mView.setText(jObj.getString("title")  );

        // 整条记录的JSON存在隐藏的文本里，供菜单取id
        holder.idText.setText(item_obj );

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mView;
        public TextView collectV;
        public TextView idText;

        public Button buttonViewOption;
        public ViewHolder(View itemView) {
            // Listeners are set once per holder, not per bind, so they read the bound data from
            // the views at click time.
            super(itemView);
            mView = itemView.findViewById(R.id.tv);
            collectV = itemView.findViewById(R.id.collect_v);
            idText = itemView.findViewById(R.id.sp_value);
            buttonViewOption = itemView.findViewById(R.id.textViewOptions);

            itemView.setOnClickListener(new View.OnClickListener() {
                // Tapping the row itself only logs.
                @Override
                public void onClick(View v) {
                    MainAct_center2.logout("开始保存笔记");

                }
            });

            buttonViewOption.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //creating a popup menu
                    String sub_txt= mView.getText()+"" ;
                    MainAct_center2.logout("sub item ="+sub_txt+" in group item "+String.valueOf(11)   );

                    PopupMenu popup = new PopupMenu( context , buttonViewOption);

                    //inflating menu from xml resource
                    popup.inflate(R.menu.options_menu_recover_del );

                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // The row's context must be an Activity_recycle_list; any other host
                            // makes this cast throw ClassCastException.
                            final Activity_recycle_list mm=(Activity_recycle_list) itemView.getContext();
                            // The id is read from the JSON in idText at click time, so a recycled
                            // row acts on the record it currently shows; an entry without id gives
                            // null.
                            final String note_id=JSON.parseObject( idText.getText()+"").getString("id") ;
                            switch (item.getItemId()) {
                                case R.id.menu3_delete:
                                    // Posts the note to updatenote/delete_note.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            try {
                                                MainAct_center2.logout("彻底删除垃圾桶"+note_id );
                                                org.json.JSONObject object = new org.json.JSONObject();
                                                try {
                                                    object.put("id_note", note_id);//笔记id
                                                    // Both popup actions send is_delete as 0; only the
                                                    // endpoint tells delete from restore.
                                                    object.put("is_delete", 0);

                                                    object.put("tokenid",  Gloab_setting_vars.loadSet(  Gloab_setting_vars.setting_names.userToken,""));
                                                    object.put("uid",Gloab_setting_vars.loadSet(  Gloab_setting_vars.setting_names.userId,"") );

                                                } catch (Exception e) {
                                                    // If building the request fails it is only logged,
                                                    // and the post still goes out.
                                                    MainAct_center2.logout_ex("做消息出错",e);
                                                }

                                                final db_post_helper poh = new db_post_helper();
                                                poh.post_data(object,"updatenote/delete_note" ,mm,new Runnable()  {
                                                    @Override
                                                    public void run() {
                                                        String ss_back=poh.postResult;
                                                        MainAct_center2.logout("删除垃圾桶返回="+ss_back );
                                                        // A reply without msg makes msg null, and contains
                                                        // then throws.
                                                        JSONObject object = JSON.parseObject(ss_back);
                                                        String msg=object.getString("msg");
                                                        if(msg.contains("成功")){
                                                            // The reload is posted to the UI thread because it
                                                            // sets a new adapter on the RecyclerView.
                                                            mm.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mm.ReloadList("");
                                                                }
                                                            });

                                                        }
                                                    }
                                                });

                                            } catch (Exception e) {
                                                MainAct_center2.logout_ex("彻底删除出错", e, mm);
                                            }
                                        }
                                    }).start();


                                    break;
                                case R.id.menu2_recover:
                                    // Posts the note to updatenote/recycle_note, then syncs it
                                    // back into local storage.
                                    MainAct_center2.logout("点击还原"+note_id   );
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            try {
                                                MainAct_center2.logout("还原垃圾桶"+note_id );
                                                org.json.JSONObject object = new org.json.JSONObject();
                                                try {
                                                    object.put("id_note", note_id);//笔记id
                                                    object.put("is_delete", 0);

                                                    object.put("tokenid",  Gloab_setting_vars.loadSet(  Gloab_setting_vars.setting_names.userToken,""));
                                                    object.put("uid",Gloab_setting_vars.loadSet(  Gloab_setting_vars.setting_names.userId,"") );

                                                } catch (Exception e) {
                                                    MainAct_center2.logout_ex("做消息出错",e);
                                                }

                                                final db_post_helper poh = new db_post_helper();


                                                poh.post_data(object,"updatenote/recycle_note" ,mm,new Runnable()  {
                                                    @Override
                                                    public void run() {
                                                        String ss_back=poh.postResult;
                                                        MainAct_center2.logout("删除垃圾桶返回="+ss_back );
                                                        JSONObject object = JSON.parseObject(ss_back);
                                                        String msg=object.getString("msg");
                                                        if(msg.contains("成功")){
                                                            // 后台线程里重新同步笔记列表并刷新本地这条笔记
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                        // The note list is saved before the single-note
                                                                        // refresh on the same thread, so the two calls
                                                                        // always run in that order.
                                                                        db_erp_saver.save_note_list(  db_erp_saver.get_note_page(),mm)  ;
                                                                        // sqlEscapeString wraps the id in single quotes and
                                                                        // doubles any inside, so id 12 becomes where id
                                                                        // ='12' and ab'c becomes 'ab''c'.
                                                                        db_saver.reFresh_note_exe_where_erp(" where id ="+DatabaseUtils.sqlEscapeString(note_id)   ,mm);
                                                                }
                                                            }).start();

                                                            // This reload does not wait for the sync thread
                                                            // above; the two run independently.
                                                            mm.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mm.ReloadList("");
                                                                }
                                                            });

                                                        }
                                                    }
                                                });

                                            } catch (Exception e) {
                                                MainAct_center2.logout_ex("还原出错", e, mm);
                                            }
                                        }
                                    }).start();

                                    break;
                            }

                            // Every item, handled or not, returns false to the popup.
                            return false;
                        }
                    });
                    //displaying the popup
                    popup.show();
                }
            });
        }

    }// inner class: ViewHolder

    /**
     * Renames category cat_id in the local database first, then posts the same name to
     * updatecategory/update_category; the local change stays even if the server call fails, and a
     * reply containing 成功 reloads the activity list.
     */
    private void ReNameTo(  final Activity_recycle_list mm, final String s_new_name,String cat_id){
        String sqlString="update   category set name= ?  where id=?" ;
        // Name and id are passed as bound arguments, so quotes in the new name need no escaping.
        db_creater. db.execSQL(  sqlString, new Object[]{s_new_name, cat_id});//重命名

        MainAct_center2.logout("云端的改名给本地同时改，真的好么？");
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("category_id",cat_id );
            object.put("name", s_new_name);

            object.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken,""));
            object.put("uid",Gloab_setting_vars.loadSet( Gloab_setting_vars.setting_names.userId,"" ));
        } catch (Exception e) {
            // A failure here is only logged, and the post still goes out.
            MainAct_center2.logout_ex("做消息出错",e);
        }

        final db_post_helper poh = new db_post_helper();
        poh.post_data(object,"updatecategory/update_category" ,mm,new Runnable()  {
            @Override
            public void run() {
                String ss_back=poh.postResult;
                MainAct_center2.logout("重命名mode接口返回="+ss_back );
                JSONObject object = JSON.parseObject(ss_back);

                String msg=object.getString("msg");
                if(msg.contains("成功")){
                    // Unlike the popup handlers, this reload is called directly, without
                    // runOnUiThread.
                    mm.ReloadList("");
                }

            }
        });

    }
}

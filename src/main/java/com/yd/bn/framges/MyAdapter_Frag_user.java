/*
 * Binds JSON strings into RecyclerView rows showing a title and an optional image. Each row keeps
 * its whole JSON string in a hidden TextView, and a click hands that string to the hosting
 * MainAct_center2 activity's get_activity, reached by casting the view's context.
 */
package com.yd.bn.framges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yd.bn.R;
import com.yd.bn.my_center.MainAct_center2;

import java.util.List;

public class MyAdapter_Frag_user extends RecyclerView.Adapter<MyAdapter_Frag_user.ViewHolder> {

    private List<String> mList;
    private final Context context;

    public MyAdapter_Frag_user(List<String> mList, Context context) {
        this.mList = mList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wode_fragment_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String ss = mList.get(position);

        JSONObject js = JSON.parseObject(ss);

        holder.mView.setText(js.getString("title"));

        // img holds an Android drawable resource id as an integer; without the key the image is
        // left as it was.
        if(js.containsKey("img")){
            int id = js.getInteger("img");
            holder.imgView.setImageResource(id);
            MainAct_center2.logout("设置图片id="+id);
        }

        // The full JSON text, not an id, is stored so the click handler can forward it unchanged.
        holder.idText.setText(ss);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mView,idText;
        public ImageView imgView;

        public ViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.tv);

            idText = view.findViewById(R.id.sp_value);
            imgView = view.findViewById(R.id.imageView3);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cast to String relies on binding having passed a String to setText.
                    String  js = (String) idText.getText();
                    MainAct_center2 me = (MainAct_center2) idText.getContext();
                    me.get_activity(js);
                }
            });
        }
    }

}

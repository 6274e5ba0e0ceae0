/*
 * Builds the "我的" tab: the fragment's toolbar becomes the activity's action bar, and a recycler
 * view shows a fixed menu of entries. ReloadList refreshes the user, then describes each entry as
 * JSON text with a title, a drawable resource id and a numeric id. It hands that list to a new
 * MyAdapter_Frag_user together with the host activity. The host activity must be a MainAct_center2
 * that also implements OnFragmentInteractionListener.
 */
package com.yd.bn.framges;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yd.bn.R;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.settings_my.Gloab_setting_vars;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlankFragment_user extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View myView;
    private Button logbutton;
    private RecyclerView rv;
    private MyAdapter_Frag_user adapter;
    /**
     * The same list object is cleared and refilled on every ReloadList and passed to each new
     * adapter.
     */
    private List<String> list = new ArrayList<>();
    private Button button_mode_tixing;

    private OnFragmentInteractionListener mListener;
    private MainAct_center2 mActivity;
    private Button lauch_mode_ac;

    public BlankFragment_user() {
        // Required empty public constructor
    }

    public static BlankFragment_user newInstance(String param1, String param2) {
        BlankFragment_user fragment = new BlankFragment_user();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.fragment_blank_fragment_user, container, false);
        rv = myView.findViewById(R.id.rv);
        LinearLayoutManager llM = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llM);
        rv.setHasFixedSize(true);
        //设置分隔线
        rv.addItemDecoration(new RvDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        //初始化ToolBar
        Toolbar toolbar = myView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        //设置标题
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        TextView toolbar_text = myView.findViewById(R.id.toolbar_text);
        toolbar_text.setText("我的");

        // The menu is built straight away, so rv has its adapter by the time the view is returned.
        ReloadList("",getContext());
        return myView;
    }

    public void ReloadList(String searchString,Context context)
    {
        try
        {
           // Refreshes Gloab_setting_vars.userName before the first entry reads it. This cast
           // requires the host context to be a MainAct_center2.
           Gloab_setting_vars.loadUser((MainAct_center2) getContext());

            list.clear();
            JSONObject jsonObject = new JSONObject();
            // Example: with userName "abc" the first entry's title is "用户:abc".
            jsonObject.put("title", "用户:"+Gloab_setting_vars.userName);
            jsonObject.put("id", 0);
            jsonObject.put("img", R.drawable.ic_stat_name);
            list.add(jsonObject.toString());

            JSONObject jsonObject2= new JSONObject();
            jsonObject2.put("title", "数据分析");
            jsonObject2.put("img", R.drawable.ic_action_name_tongji);
            jsonObject2.put("id", 1);
            list.add(jsonObject2.toString());

            // This object is reused for every later entry. Each put overwrites the same three
            // keys, and toString copies the current state into the list, so earlier entries keep
            // their own values.
            JSONObject jsonObject12= new JSONObject();
            jsonObject12.put("title", "复习概览");
            jsonObject12.put("img", R.drawable.ic_action_name_tongji);
            jsonObject12.put("id", 2);
            list.add(jsonObject12.toString());

            jsonObject12.put("title", "模式管理");
            jsonObject12.put("img", R.drawable.ic_action_name_settings);
            // Ids are not in display order (0, 1, 2, 3, 9, 19, 4, …, 28, 10). Entries appear in
            // the order they are added to the list, not by id.
            jsonObject12.put("id", 3);
            list.add(jsonObject12.toString());

            jsonObject12.put("title", "提醒管理");
            jsonObject12.put("img", R.drawable.ic_action_name_settings);
            jsonObject12.put("id", 9);
            list.add(jsonObject12.toString());

            jsonObject12.put("title", "系统设定");
            jsonObject12.put("img", R.drawable.ic_action_name_settings);
            jsonObject12.put("id", 19);
            list.add(jsonObject12.toString());

            jsonObject12.put("title", "关于我们");
            jsonObject12.put("img", R.drawable.mode);
            jsonObject12.put("id", 4);
            list.add(jsonObject12.toString());

            jsonObject12.put("title", "使用帮助");
            jsonObject12.put("img", R.drawable.mode);
            jsonObject12.put("id", 5);
            list.add(jsonObject12.toString());

            jsonObject12.put("title", "问题反馈");
            jsonObject12.put("img", R.drawable.mode);
            jsonObject12.put("id", 6);
            list.add(jsonObject12.toString());

            jsonObject12.put("title", "评个分吧");
            jsonObject12.put("img", R.drawable.mode);
            jsonObject12.put("id", 7);
            list.add(jsonObject12.toString());

            jsonObject12.put("title", "云端同步");
            jsonObject12.put("img", R.drawable.mode);
            jsonObject12.put("id", 8);
            list.add(jsonObject12.toString());

            jsonObject12.put("title", "市场");
            jsonObject12.put("img", R.drawable.mode);
            jsonObject12.put("id", 28);
            list.add(jsonObject12.toString());

            jsonObject12.put("title", "退出登录");
            jsonObject12.put("img", R.drawable.mode);
            jsonObject12.put("id",10);
            list.add(jsonObject12.toString());

            MainAct_center2.logout("加载我的菜单列表"+list.size());
            // A new adapter is created on each reload, with the activity saved in onAttach.
            adapter = new MyAdapter_Frag_user(list,this.mActivity);
            rv.setAdapter(adapter);

        }
        catch (Exception e)
        {
            // Errors are logged, and rv keeps whichever adapter it had before.
            MainAct_center2.logout_ex("加载我的菜单出错",e,this.getContext());
        }

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Besides the listener check, the context is cast to MainAct_center2. Any other listener
        // class would throw ClassCastException here.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mActivity =(MainAct_center2) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

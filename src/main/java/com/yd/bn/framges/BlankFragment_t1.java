/*
 * Home screen listing exe_review rows for one of three tabs: due up to today and not done, due
 * tomorrow and not done, or done today. onCreateView sets up the toolbar, the ViewPagerIndicator
 * with three tab titles and the RecyclerView, then loads the list. ReloadList picks the SQL from
 * the tab key and the DateUtils day bounds on a worker thread. Then, on the UI thread, it installs
 * a new adapter and sets the launcher badge. The static last_s keeps the tab key for calls that
 * pass an empty string.
 */
package com.yd.bn.framges;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.debuger.MyLinearLayoutManager;
import com.yd.bn.framges.tab1.ViewPagerIndicator;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.utilitys.BadgeUtil;
import com.yd.bn.utilitys.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BlankFragment_t1 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    //上次选中的标签。
    public static String last_s = "";
    private MyAdapter_Frag_t1 mMyAdapter;

    private ViewPagerIndicator tabIndicator;
    private RecyclerView rv;

    /**
     * Replaced with a new list on each reload; each adapter keeps the list it was built with.
     */
    public List<String> list = new ArrayList<>();

    /**
     * Raw JSON text of the last query, written from the worker thread.
     */
    public String allNote_out;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private MainAct_center2 mActivity;
    public String searchText;

    public BlankFragment_t1() {
        // Required empty public constructor
    }


    public static BlankFragment_t1 newInstance(String param1, String param2) {
        BlankFragment_t1 fragment = new BlankFragment_t1();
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
        View rootView = inflater.inflate(R.layout.fragment_t1, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");//去除原来的app name文字
        TextView toolbar_text = rootView.findViewById(R.id.toolbar_text);
        toolbar_text.setText("首页");
        tabIndicator = rootView.findViewById(R.id.horizontal_scrollview);
        tabIndicator.setParams(60, 60, new String[]{"今天未完成", "明天未完成", "今天已完成"}, null,false);
        // last_s is static and shared by every instance; resetting it here makes a fresh view run
        // the "0" query until a non-empty key is passed.
        last_s="";
        tabIndicator.set_target(this);

        //再加入列表。
        rv = rootView.findViewById(R.id.rv);

        rv.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new RvDividerItemDecoration(getActivity(), RecyclerView.VERTICAL));
        //初始化加载数据。
        ReloadList("");

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement the listener and also be a MainAct_center2 for the cast
        // below, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mActivity  = (MainAct_center2) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared; mActivity keeps its reference, which a running reload uses
        // for its UI post.
        mListener = null;
    }



    //按标签加载列表：空串沿用上次的标签，"0"为截至今天未完成，"1"为明天未完成，"2"为今天已完成。
    public int ReloadList(final String search_text) {
        // The queries and the badge count run on a worker thread, and only the adapter and badge
        // updates go through runOnUiThread; the method returns 0 at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String search_text_new=search_text;
                    // An empty key reuses the last one, and any other key is remembered:
                    // ReloadList("1") followed by ReloadList("") both load tomorrow's rows.
                    if(search_text.equals("")){
                        search_text_new=last_s;
                    }else{
                        last_s=search_text;
                    }
                    MainAct_center2.logout("加载今天需要复习的列表");

                    long time_sencond = DateUtils.get_11_today_start().getTime();
                    // %010d only pads to ten digits; getTime() gives milliseconds, which already
                    // have more digits, so the bounds go into the SQL as plain unchanged numbers.
                    String s_today_start = String.format("%010d", time_sencond);
                    String s_today_end = String.format("%010d", DateUtils.get_11_today_end().getTime());
                    // This first query (today's window, not done) is kept only when the key is
                    // none of "", "0", "1" or "2".
                    String sql="select * from exe_review " +
                            " where exe_time>"+s_today_start +
                            " and exe_time<"+s_today_end +
                            " and status!=3 " +
                            " order by exe_time desc";
                    // Key "0" has no lower bound, so overdue rows from earlier days are listed
                    // together with today's.
                    if(search_text_new.equals("0") || search_text_new.equals("")) {
                        sql="select * from exe_review " +
                            " where exe_time<"+s_today_end +
                            " and status!=3 " +
                            " order by exe_time desc";
                    }else if(search_text_new.equals("1")) {
                        //明天未完成。
                        long time_sencond_tomorrow_start = DateUtils.get_11_today_start().getTime()+86400000;
                        // Tomorrow's window is today's bounds moved forward by 86400000 ms, which
                        // is 24 hours.
                        String s_tomorrow_start = String.format("%010d", time_sencond_tomorrow_start);
                        String s_tomorrow_end = String.format("%010d", DateUtils.get_11_today_end().getTime()+86400000);
                         sql="select * from exe_review " +
                                " where exe_time>"+s_tomorrow_start +
                                " and exe_time<"+s_tomorrow_end +
                                " and status!=3 " +
                                " order by exe_time desc";
                    }else if(search_text_new.equals("2")) {
                        //今天已完成。
                         sql="select * from exe_review " +
                                " where update_time>"+s_today_start +
                                " and update_time<"+s_today_end +
                                " and status=3 " +
                                " order by update_time desc";
                    }
                    // Key "2" is the only case that filters and orders on update_time, the value
                    // exe_view_tongbu stores along with status 3, instead of exe_time.
                    MainAct_center2.logout("加载提醒列表"+sql);
                    // Rows come back as JSON array text, and each element's string form becomes
                    // one list item.
                    String result = db_creater.query(db_creater.db,sql , null);
                    allNote_out = result;
                    final JSONArray ja_ca = new JSONArray(result);
                    // A new list is filled here and handed to the adapter on the UI thread.
                    final List<String> list_fliter = new ArrayList<>();
                    for (int i = 0; i < ja_ca.length(); i++) {
                        String item = ja_ca.getString(i);
                        list_fliter.add( item);
                    }
                    // 角标始终是今天未完成的数量，与当前标签无关
                    final long due = DatabaseUtils.queryNumEntries(db_creater.db, "exe_review", "exe_time<? and status!=3", new String[]{s_today_end});
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainAct_center2.logout("加载提醒列表" + ja_ca.length());
                            list = list_fliter;
                            mMyAdapter = new MyAdapter_Frag_t1(list, mActivity);
                            // 设置适配器
                            rv.setAdapter(mMyAdapter);
                            // The badge is first reset to 0 and then set to due, cast to int.
                            BadgeUtil.setBadgeCount(mActivity, 0, R.mipmap.ic_launcher);
                            BadgeUtil.setBadgeCount(mActivity, (int) due, R.mipmap.ic_launcher);
                        }
                    });
                } catch (Exception ex) {
                    MainAct_center2.logout_ex("加载提醒列表出错", ex, getContext());
                }
            }
        }).start();
        return 0;
    }
    /**
     * Redraws the current adapter with the list it already holds; it runs no query and does
     * nothing before the first reload has installed an adapter.
     */
    public void ReFreshList(){
        if(mMyAdapter!=null){
            mMyAdapter.notifyDataSetChanged();
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

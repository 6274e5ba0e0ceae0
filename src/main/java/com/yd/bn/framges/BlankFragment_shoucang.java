/*
 * Shows the notes whose collect column is '2' as a list, newest first, under a toolbar titled 收藏.
 * onCreateView installs the toolbar, sets up the RecyclerView and calls ReloadList, which queries
 * the note table on a worker thread and installs a new adapter on the UI thread through the
 * attached MainAct_center2. The menu_1 option sets collect to '1' for every note and reloads,
 * which empties the list. onAttach has to have run before a reload, because the UI handoff goes
 * through mActivity.
 */
package com.yd.bn.framges;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.my_center.MainAct_center2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BlankFragment_shoucang.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BlankFragment_shoucang#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BlankFragment_shoucang extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same keys for mParam1 and
     * mParam2 to be restored.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private MyAdapter_Frag_shoucang mMyAdapter;

    private RecyclerView rv;

    /**
     * Replaced, not changed in place, on each reload; each adapter keeps the list it was built
     * with.
     */
    private List<String> list = new ArrayList<>();

    /**
     * Raw JSON text of the last favorites query, written from the worker thread.
     */
    public String allNote_out;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Set in onAttach; onDetach clears only mListener.
     */
    private MainAct_center2 mActivity;

    public BlankFragment_shoucang() {
        // Required empty public constructor
    }


    public static BlankFragment_shoucang newInstance(String param1, String param2) {
        BlankFragment_shoucang fragment = new BlankFragment_shoucang();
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
        View rootView = inflater.inflate(R.layout.fragment_blank_fragment_shoucang, container, false);
        // The fragment's own toolbar becomes the activity's action bar, and its default title is
        // blanked so only toolbar_text shows.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");//去除原来的app name文字
        TextView toolbar_text = rootView.findViewById(R.id.toolbar_text);
        toolbar_text.setText("收藏");
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called on this
        // fragment.
        setHasOptionsMenu(true);
        //再加入列表。
        rv = rootView.findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new RvDividerItemDecoration(getActivity(), RecyclerView.VERTICAL));
        //初始化加载数据。
        ReloadList("");

        return rootView;
    }


    /**
     * search_text is not used by the query, so every call loads the full favorites list; the
     * method returns 0 at once and the list appears only when the thread finishes.
     */
    public int ReloadList(final String search_text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainAct_center2.logout("加载收藏列表");
                    // collect '2' is the value this list selects; the clear action resets notes to
                    // '1'.
                    int shoucang = 2;
                    String cursor_create_sql = "select id,title,collect  from note " +
                            " where collect='" + shoucang + "' " +
                            " order by create_time desc";
                    // db_creater.query returns the rows as JSON array text, parsed below; each
                    // element is kept as its string form, one per list row.
                    String result = db_creater.query(db_creater.db, cursor_create_sql, null);
                    allNote_out = result;
                    final JSONArray ja_ca = new JSONArray(result);
                    // A new list is filled on the worker thread and then handed to a new adapter
                    // on the UI thread.
                    final List<String> list_fliter = new ArrayList<>();
                    for (int i = 0; i < ja_ca.length(); i++) {
                        String item = ja_ca.getString(i);
                        list_fliter.add( item);
                    }
                    // The RecyclerView and its adapter may only be changed on the UI thread, so
                    // the new list is handed over through the activity.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainAct_center2.logout("加载收藏列表" + ja_ca.length());
                            list = list_fliter;
                            mMyAdapter = new MyAdapter_Frag_shoucang(list, mActivity);
                            // 设置适配器
                            rv.setAdapter(mMyAdapter);

                        }
                    });
                } catch (Exception ex) {
                    MainAct_center2.logout_ex("加载收藏列表出错", ex, getContext());
                }
            }
        }).start();
        return 0;
    }

    public Activity getActivityMy() {
        return mActivity;
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only the items from
        // options_menu_shoucang show.
        menu.clear();
        //解析menu文件夹中的options_menu_shoucang.xml文件
        inflater.inflate(R.menu.options_menu_shoucang, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_1:
                MainAct_center2.logout("点击收藏列表的清空收藏夹");
                //清空收藏夹。
                String sql=  " update note set collect ='1' ";
                db_creater.db.execSQL(sql);
                ReloadList("");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement the listener, and the cast below also needs it to be a
        // MainAct_center2, or a ClassCastException is thrown.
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
        mListener = null;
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

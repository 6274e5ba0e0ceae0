/*
 * Shows the notes list screen: a search bar with remembered suggestions and a popup menu above a
 * recycler view of grouped notes. ReloadList reads the category and note tables on a background
 * thread and builds one "全部笔记" group holding every matching note, followed by one group per
 * category. It then passes the new group list to the adapter through the activity's invoke_run.
 * Confirming a search, closing the search bar, and the menu's refresh and new-category items all
 * end in ReloadList, and the loading flag keeps two reloads from running at once. The host
 * activity must be a MainAct_center2 that also implements OnFragmentInteractionListener.
 */
package com.yd.bn.framges;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.yd.bn.R;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_erp_saver;
import com.yd.bn.db_helpers.db_saver;
import com.yd.bn.debuger.MyLinearLayoutManager;
import com.yd.bn.my_center.MainAct_center2;
import com.yd.bn.recycleBin.Activity_recycle_list;
import com.yd.bn.utilitys.InputMethodUtils;
import com.yd.bn.utilitys.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own search-bar listener and popup-menu listener, so the callbacks below are wired to
 * searchBar in onCreateView.
 */
public class BlankFragment_t2 extends Fragment implements MaterialSearchBar.OnSearchActionListener,
        PopupMenu.OnMenuItemClickListener {
    private OnFragmentInteractionListener mListener;
    /**
     * Set in onAttach and captured by the background reload and the new-category callback. Unlike
     * mListener, it is not cleared in onDetach.
     */
    private MainAct_center2 mActivity;
    private MaterialSearchBar searchBar;
    private List<String> lastSearches;
    public RecyclerView rv;
    public RecyclerAdapter adapter;
    public String searchText;
    /**
     * True while a reload is in progress. A ReloadList call made while it is true is dropped, not
     * queued, so its search text is never applied.
     */
    public boolean loading = false;
    /**
     * Raw JSON text of the latest note query, written from the background thread.
     */
    public String allNote_out;
    /**
     * Replaced as a whole on each successful reload and never edited in place.
     */
    private List<SecondaryListAdapter.DataTree<String,String>> datas = new ArrayList<>();

    public BlankFragment_t2() {
        // Required empty public constructor
    }

    public void closeSearch()
    {
        // searchBar is only assigned in onCreateView, so this can be called before the view
        // exists.
        if(searchBar!=null)
        {
            searchBar.closeSearch();
        }

    }

    /**
     * The two strings travel in the fragment arguments and are read back in onCreate, so they
     * survive the fragment being recreated.
     */
    public static BlankFragment_t2 newInstance(String param1, String param2) {
        BlankFragment_t2 fragment = new BlankFragment_t2();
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
        View myView = inflater.inflate(R.layout.fragment_blank_fragment_t2, container, false);

       searchBar = myView.findViewById(R.id.searchBar);
       searchBar.setHint("输入要搜索的词");
       searchBar.setSpeechMode(false);

        // Returns null when no suggestions were ever saved, and the bar then keeps its defaults.
        ArrayList<String> fromShare = getFromShare();

        MainAct_center2.logout("读取提示列表= "+ JSON.toJSONString(fromShare));
       if(fromShare!=null)
       {
           //创建建议搜索列表
           searchBar.setLastSuggestions(fromShare);
       }
       searchBar.setOnSearchActionListener(this);

        searchBar.inflateMenu(R.menu.main);
        searchBar.getMenu().setOnMenuItemClickListener(this);


        rv = myView.findViewById(R.id.rv);
        // The adapter is created here but only attached to rv once the background load finishes,
        // so the list stays empty until then.
        MyLinearLayoutManager ll = new MyLinearLayoutManager(getContext());
        rv.setLayoutManager(ll);
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new RvDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        adapter = new RecyclerAdapter(getContext());
        ReloadList("");


        return myView;
    }

    /**
     * Reads the comma-joined "tips" string from the activity's private preferences, with "error"
     * as the default meaning nothing was stored. Java's split drops trailing empty pieces, so
     * "a,b," becomes [a, b]. A stored empty string becomes a single empty suggestion.
     */
    private ArrayList<String> getFromShare()
    {
        SharedPreferences config = this.getActivity().getPreferences(Context.MODE_PRIVATE);
        String tips = config.getString("tips","error");
        ArrayList<String> ss = new ArrayList<String>();
        if(tips=="error")
        {
            return null;
        }
        else {
            String split[] = tips.split(",");
            for(int i=0;i<split.length;i++)
            {
                ss.add(split[i]);
            }
            return ss;
        }

    }

    /**
     * Puts a comma after every element, because i never reaches data.size() inside the loop. [a,
     * b] is stored as "a,b,", and getFromShare removes the trailing comma when it splits the
     * string.
     */
    private void setFromShare(List<String> data)
    {
        String out="";
        for(int i=0;i<data.size();i++)
        {
            out+=data.get(i);
            if(i!=data.size())
            {
                out+=",";
            }
        }
        SharedPreferences config = this.getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();//获取编辑器
        editor.putString("tips",out);
        // commit writes synchronously, so the suggestions are stored before this method returns.
        editor.commit();//提交修改
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mActivity = (MainAct_center2) context;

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

    @Override
    public void onSearchStateChanged(boolean enabled) {
        MainAct_center2.logout("搜索框的状态变化"+enabled+searchBar.getText());
        // Closing the search bar shows the unfiltered list again.
        if(enabled==false)
        {
            ReloadList("");
        }

    }

    @Override
    public void onSearchConfirmed(CharSequence text) {
        MainAct_center2.logout("搜索框的确认变化"+text.toString());
       startSearch(text.toString(), true, null, true);
       searchBar.clearFocus();
        InputMethodUtils.showOrHide(getContext());

        setFromShare(searchBar.getLastSuggestions());

    }

    /**
     * Only text is used. Each search is simply a filtered ReloadList.
     */
    private void startSearch(String text, boolean selectInitialQuery, Object appSearchData, boolean globalSearch) {
        ReloadList(text);

    }

    @Override
    public void onButtonClicked(int buttonCode) {
        MainAct_center2.logout("搜索框的状态变化"+buttonCode);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        MainAct_center2 activity = (MainAct_center2) getActivity();
        MainAct_center2.logout("点击菜单项目="+item.getItemId());
        switch (item.getItemId()) {
            case R.id.menu_recycle:
                MainAct_center2 activity_recycle_list = (MainAct_center2) getActivity();
                Intent intent_recycle_list = new Intent(activity_recycle_list, Activity_recycle_list.class);
                activity_recycle_list.startActivityForResult(intent_recycle_list, 999);
                break;

            case  R.id.menu_t2_new_lei:
                ((MainAct_center2) getActivity()).input_box(new Runnable() {
                    public void run() {
                        // input_box stores the typed text in the static input_box_value before
                        // running this callback. A blank or whitespace-only name only shows a
                        // toast.
                        if(MainAct_center2.input_box_value.trim().equals(""))
                        {
                            ToastUtil.show(mActivity,"需要输入名称");
                        }
                        else {
                            // Saves the category locally, starts the category sync, then reloads
                            // so the new group appears.
                            db_saver.addNew_leibie(MainAct_center2.input_box_value);
                            db_erp_saver.tongbu_cat_mode_thread(mActivity);
                            ReloadList("");
                        }


                    }
                },"输入类别名","");

                break;
            case R.id.menu_t2_refresh:

                MainAct_center2.logout("收起列表重新加载");
                // Replaces the adapter before reloading. The new adapter reaches rv only when the
                // reload's UI step runs.
                adapter = new RecyclerAdapter(getContext());
                ReloadList("");
                break;


        }
        return false;
    }

    //全量刷新数据 、count、category表—>adapter
    public void ReloadList(final String searchString) {
        // Runs the queries and grouping on a new thread. Only the final swap of datas and the
        // adapter happens inside invoke_run.
        MainAct_center2.logout("她T2刷新列表" +searchString);

        if(loading){return;}
        loading = true;
        searchText = searchString;
        // Captured as a local because the thread reads it after this method returns.
        final MainAct_center2 parentActivity = mActivity;
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    final String all_catory = db_creater.query(parentActivity, db_creater.db, "select id,name,create_time,if_moRen from category  ", null);


                    String SQL_WHERE_SEARCH="";
                    if(!searchString.equals(""))
                    {
                        // 单引号加倍，避免搜索词破坏SQL字符串
                        String likeText = searchString.replace("'", "''");
                        SQL_WHERE_SEARCH = "where (title like '%"+likeText+"%' or content like '%"+likeText+"%')";
                    }


                    MainAct_center2.logout("加载笔记列表条件="+SQL_WHERE_SEARCH);
                    String allNote;
                    // Both queries list notes newest first and differ only in the where clause.
                    if(searchString.equals(""))
                    {
                        allNote = db_creater.query(parentActivity, db_creater.db, "select id,title,id_category,create_time,id_mode,collect,upload from note   order by create_time desc", null);
                    }
                    else
                    {
                        allNote = db_creater.query(parentActivity, db_creater.db, "select id,title,id_category,create_time,id_mode,collect,upload from note  "+SQL_WHERE_SEARCH+" order by create_time desc", null);
                    }




                    // Categories are parsed with org.json, whose objects are later given extra
                    // keys, and notes with fastjson.
                    final JSONArray jsonArray = new JSONArray(all_catory);
                    com.alibaba.fastjson.JSONArray jsonNoteArray = JSON.parseArray(allNote);
                    final String allNotes = allNote;
                    BlankFragment_t2.this.allNote_out = allNote;

                    // Rebuilt from scratch on every load, so the group order always follows the
                    // category query. A new list is filled here and handed over on the UI thread.
                    final List<SecondaryListAdapter.DataTree<String,String>> datas_new = new ArrayList<>();
                    List<String> dataALL;

                    //全数据的分析
                    List<String> jsonList = new ArrayList<>();
                    dataALL = new ArrayList<>();
                    //第一个集合
                    JSONObject jsObj = new JSONObject();
                    jsObj.put("name", "全部笔记");
                    jsObj.put("id", "-1");
                    jsObj.put("if_moRen", 0);
                    jsObj.put("search_where", SQL_WHERE_SEARCH);
                    for(int i=0; i<jsonNoteArray.size();i++)
                    {
                        jsonNoteArray.getJSONObject(i);
                        // Each note is stored as its own JSON text, so the group's children are
                        // strings, not objects.
                        dataALL.add(jsonNoteArray.getString(i));
                    }
                    // Example: 12 matching notes give "12条笔记".
                    jsObj.put("group_count", dataALL.size() + "条笔记");

                    datas_new.add(new SecondaryListAdapter.DataTree<String,String>(String.valueOf(jsObj), dataALL));
                    //全数据的分析


                    //分类数据的分析
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        dataALL = new ArrayList<>();
                        String id_type = jsonObject.getString("id");
                         // Builds this category's filter. With no search text and category 3 it is
                         // "where id_category='3'". With search text it is the search clause
                         // followed by " and id_category='3'".
                         String SQL_WHERE_SEARCH2 = SQL_WHERE_SEARCH+" and id_category='"+id_type+"'";
                         if(SQL_WHERE_SEARCH.equals("")){ SQL_WHERE_SEARCH2="where id_category='"+id_type+"'"; }

                        // Notes are grouped in memory from the one note query, not with a query
                        // per category. search_where is only stored in the group header. A note
                        // without id_category makes equals throw, which ends in the catch below.
                        for(int j=0; j<jsonNoteArray.size();j++)
                        {
                            com.alibaba.fastjson.JSONObject noteObj = jsonNoteArray.getJSONObject(j);
                            if(noteObj.getString("id_category").equals(id_type))
                            {
                                dataALL.add(noteObj.toJSONString());
                            }
                        }
                        // The category object gets two extra keys before being turned into the
                        // group header text.
                        jsonObject.put("group_count", dataALL.size() + "条笔记");
                         jsonObject.put("search_where", SQL_WHERE_SEARCH2 );
                        datas_new.add(new SecondaryListAdapter.DataTree<String,String>(String.valueOf(jsonObject), dataALL));
                    }
                    //分类数据分析

                    parentActivity.invoke_run(new Runnable() {
                        @Override
                        public void run()
                        {

                            MainAct_center2.logout("allNote+ all_catory="+allNotes+all_catory);
                            // The finished list replaces datas in one step, so the adapter never
                            // sees a half-built list.
                            BlankFragment_t2.this.datas = datas_new;
                            adapter.setData(BlankFragment_t2.this.datas);
                            // Setting the adapter again makes rv drop its old views and rebind
                            // them from the new data.
                            rv.setAdapter(adapter);
                            loading = false;
                        }
                    });
                }
                catch (Exception ex)
                {
                    // On failure the error is logged and the previous list stays on screen.
                    MainAct_center2.logout_ex("加载笔记列表出错",ex,BlankFragment_t2.this.getContext());
                }
                finally {
                    // Clears the flag when the background work ends, which can happen before the
                    // posted UI step has run.
                    loading = false;
                }

            }
        });
        t1.start();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case 1:
                showMsg("编辑");
                break;
            case 2:
                showMsg("删除");
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void showMsg(String msg) {
        ((MainAct_center2) getActivity()).ToastIt(msg);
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

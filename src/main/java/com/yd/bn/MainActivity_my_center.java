/*
 * Hosts a bottom navigation bar that swaps fragments inside the main_lay container and opens login
 * and editor activities for results. Selecting a menu item sets the message text and calls
 * initViewPage with an index from 0 to 4. That method creates each tab's fragment on its first
 * visit and adds it to the container; on later visits it only shows it, after hideFragment has
 * hidden every fragment created so far in the same transaction. Index 3 opens the editor activity
 * instead of a fragment. Request codes 10 and 20 tie each startActivityForResult call to a branch
 * in onActivityResult, which forwards the returned "number" extra to MainAct_center2.logout.
 */
package com.yd.bn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.yd.bn.activity_login.Activity_loogin_my;
import com.yd.bn.activity_rich.MainActivityTest;
import com.yd.bn.framges.BlankFragment_new_note;
import com.yd.bn.framges.BlankFragment_t1;
import com.yd.bn.framges.BlankFragment_t2;
import com.yd.bn.framges.BlankFragment_t3;
import com.yd.bn.framges.BlankFragment_user;
import com.yd.bn.my_center.MainAct_center2;

import java.util.List;

public class MainActivity_my_center extends AppCompatActivity implements BlankFragment_t1.OnFragmentInteractionListener, BlankFragment_t2.OnFragmentInteractionListener,
        BlankFragment_t3.OnFragmentInteractionListener, BlankFragment_new_note.OnFragmentInteractionListener, BlankFragment_user.OnFragmentInteractionListener {

    private TextView mTextMessage;
    private ViewPager viewPager;
    private List<Fragment> list;
    /**
     * These slots start null and are filled the first time their tab is chosen. A non-null slot
     * means the fragment is already in the container, so initViewPage shows it rather than adding
     * it again.
     */
    private Fragment user, setting, jurisdiction, addNew, discover;

    /**
     * Maps menu ids to initViewPage indexes: home 0, statics 1, history 2, new 3, person 4.
     * Returning true marks the item as selected, while any other id returns false and leaves the
     * selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    Log.d("MyT", "点击按钮1" + item.getItemId());
                    mTextMessage.setText(R.string.title_home);

                    initViewPage(0);
                    return true;
                case R.id.nav_statics:
                    Log.d("MyT", "点击按钮1");
                    mTextMessage.setText(R.string.title_statics);
                    initViewPage(1);
                    return true;
                case R.id.nav_history:
                    mTextMessage.setText(R.string.title_note);
                    initViewPage(2);
                    return true;
                case R.id.navigation_new:
                    mTextMessage.setText(R.string.title_new);
                    initViewPage(3);
                    return true;
                case R.id.nav_person:
                    mTextMessage.setText(R.string.title_user);
                    initViewPage(4);
                    return true;
            }
            return false;
        }
    };

    /**
     * The hides and the add or show go into one transaction, so the switch happens together at
     * commit. For example, the first move from index 0 to 2 hides jurisdiction and adds a new
     * BlankFragment_t3; going back to 0 hides both and shows jurisdiction again. An index outside
     * 0 to 4 falls to default and commits a transaction that only hides, which leaves the
     * container empty.
     */
    private void initViewPage(int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideFragment(fragmentTransaction);

        switch (position) {
            case 0:
                if (jurisdiction == null) {
                    jurisdiction = new BlankFragment_t1();
                    fragmentTransaction.add(R.id.main_lay, jurisdiction);
                } else {
                    fragmentTransaction.show(jurisdiction);
                }
                break;
            case 1:
                if (discover == null) {
                    discover = new BlankFragment_t2();
                    fragmentTransaction.add(R.id.main_lay, discover);
                } else {
                    fragmentTransaction.show(discover);
                }
                break;
            case 2:
                if (setting == null) {
                    setting = new BlankFragment_t3();
                    fragmentTransaction.add(R.id.main_lay, setting);
                } else {
                    fragmentTransaction.show(setting);
                }
                break;
            case 3:
                // The hiding is not committed, so the shown fragment stays while the editor is open.
                getMain_Test("abc", "ccc");
                return;
            case 4:
                if (user == null) {
                    user = new BlankFragment_user();
                    fragmentTransaction.add(R.id.main_lay, user);
                } else {
                    fragmentTransaction.show(user);
                }
                break;
            default:
                break;
        }

        fragmentTransaction.commit();
    }

    /**
     * The fragment about to be displayed is hidden here too. Its show or add is queued later in
     * the same transaction, and operations apply in order, so it still ends up visible.
     */
    private void hideFragment(FragmentTransaction transaction) {

        if (jurisdiction != null) {
            transaction.hide(jurisdiction);
        }
        if (discover != null) {
            transaction.hide(discover);
        }
        if (setting != null) {
            transaction.hide(setting);
        }
        if (addNew != null) {
            transaction.hide(addNew);
        }
        if (user != null) {
            transaction.hide(user);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_my_center);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        mTextMessage = findViewById(R.id.message);

        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Displays the first tab on launch without a menu click. Because of that, mTextMessage
        // keeps the text from the layout instead of title_home.
        initViewPage(0);
    }

    private void setOnListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                initViewPage(position);
            }
        });
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Runs the runnable at once if called on the UI thread, otherwise posts it to that thread.
     */
    public void invoke_run(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Sends msg to MainAct_center2.logout, not to the logout method of this class.
     */
    public void ToastIt(String msg) {
        MainAct_center2.logout(msg);
    }

    public void logout(String ziji) {
        Log.d("MyT", ziji);
    }


    // 注意：onActivityResult这个方法，必须为当前activity，否则onActivityResult不会被启动
    public void getLogin_activity() {
        // Request code 10 is what onActivityResult uses to recognise the login screen's result.
        Intent intent_sub = new Intent(this, Activity_loogin_my.class);
        startActivityForResult(intent_sub, 10); // 启动第二个窗口
    }

    public void getMain_Test(String content, String id) {
        // The editor receives the text under "content" and the id under "dataId". Request code 20
        // routes its answer back.
        Intent intent_sub = new Intent(this, MainActivityTest.class);
        intent_sub.putExtra("content", content);
        intent_sub.putExtra("dataId", id); // 传入 id

        startActivityForResult(intent_sub, 20);
    }

    /**
     * 处理登录页面和编辑页面的返回结果，按请求码区分
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);//调用父方法
        if (data == null) return; // back leaves no result intent
        String name = data.getStringExtra("name");
        // resultCode is not checked, so a result set with code 0 still reaches these branches.
        if (requestCode == 10) {  // 这个 requestCode 是在加载启动窗口时候设置好的
            // Both branches read "number" from the returned intent, and any other request code is
            // ignored.
            ToastIt("登录返回" + data.getStringExtra("number"));
        } else if (requestCode == 20) {
            ToastIt("编辑返回" + data.getStringExtra("number"));
        }
    }
}

/*
 * Hosts the app's four bottom tabs, each a radio button whose view id keys a fragment in a
 * SparseArray, and swaps which fragment is visible in the main content container. On creation it
 * builds the fragment map, restores the selected tab from saved state and adds only that tab's
 * fragment. Clicks go to switchFragment, which adds a fragment the first time it is shown and
 * afterwards only hides and shows. The red dot on the user tab is recomputed at creation and on
 * each local login or logout broadcast; the receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.p2p.jed.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.ui.fragment.CrowdfundingFragment2;
import com.p2p.jed.ui.fragment.FinanceFragment;
import com.p2p.jed.ui.fragment.HomeFragment;
import com.p2p.jed.ui.fragment.UserFragment;
import com.p2p.jed.util.PrefUtils;
import com.p2p.jed.widget.MyRadioButton;

/**
 * 主页
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Window in milliseconds (2000) within which a second back press finishes the activity.
     */
    private static final int EXIT_TIME_INTERVAL = 2 * 1000;

    /**
     * Time of the previous back press, compared against the current one in exit().
     */
    private long backClickTime;
    /**
     * Back presses in the current sequence; exit() resets it to 1 when the window has lapsed.
     */
    private int backClickNum = 0;

    public static final String KEY_TAB = "tab";

    /**
     * View id of the visible tab, used as the key into fragments and saved under KEY_TAB so the
     * same tab returns after the activity is recreated.
     */
    private int checkedId;

    /**
     * One fragment per tab, keyed by radio button id; filled in setFragments and refilled on
     * demand by getFragment.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    // 广播接收者
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Login state is part of the red dot condition, so both actions trigger a recompute.
            if (intent.getAction().equals(Const.ACTION.LOGIN)
                    || intent.getAction().equals(Const.ACTION.LOGOUT)) {
                updateRedDot();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        setFragments(savedInstanceState);
        updateRedDot();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Const.ACTION.LOGIN);
        filter.addAction(Const.ACTION.LOGOUT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * 更新小红点的显示状态
     */
    private void updateRedDot() {
        // The dot shows only for a logged-in user who has unread messages, or who is on the first
        // open of the day (count kept by LoadingActivity and LoginActivity) with today's income
        // still empty. Example: logged in, 0 unread, open count 1, income "" gives a visible dot;
        // the same with open count 2 hides it.
        if (Const.USER.IS_LOGIN &&
                (PrefUtils.getUnreadMsgNum() > 0
                || (PrefUtils.getTodayOpenCnt() == 1
                        && TextUtils.isEmpty(PrefUtils.getTodayIncome())))) {
            ((MyRadioButton) findViewById(R.id.rb_user)).setRedDotVisibility(true);
        } else {
            ((MyRadioButton) findViewById(R.id.rb_user)).setRedDotVisibility(false);
        }
    }

    /**
     * 设置Fragment
     * @param bundle
     */
    private void setFragments(Bundle bundle) {
        // Fresh instances are put in the map on every creation, including after a restore.
        fragments.put(R.id.rb_home, Fragment.instantiate(this, HomeFragment.class.getName()));
        fragments.put(R.id.rb_finance, Fragment.instantiate(this, FinanceFragment.class.getName()));
        fragments.put(R.id.rb_crowdfunding, Fragment.instantiate(this, CrowdfundingFragment2.class.getName()));
        fragments.put(R.id.rb_user, Fragment.instantiate(this, UserFragment.class.getName()));

        if (bundle == null) {
            // A fresh start always opens the home tab.
            checkedId = R.id.rb_home;
        } else {
            // After recreation the framework reattaches the old fragments; they are removed here
            // so only the new instances from the map end up in main_content, not both.
            checkedId = bundle.getInt(KEY_TAB);
            // 移除Fragment栈中所有的Fragment
            while (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f != null) restored.remove(f);
            }
            // commitAllowingStateLoss avoids an exception if state has already been saved.
            restored.commitAllowingStateLoss();
        }

        // Only the selected tab's fragment is added now; the others are added on their first
        // switch.
        getSupportFragmentManager().beginTransaction()
        .add(R.id.main_content, getFragment(checkedId))
        .show(getFragment(checkedId))
        .commitAllowingStateLoss();

        findViewById(R.id.rb_home).setOnClickListener(this);
        findViewById(R.id.rb_finance).setOnClickListener(this);
        findViewById(R.id.rb_crowdfunding).setOnClickListener(this);
        findViewById(R.id.rb_user).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping the user tab clears its dot at once; it returns only through updateRedDot.
        switch (v.getId()) {
            case R.id.rb_user:
                ((MyRadioButton) findViewById(R.id.rb_user)).setRedDotVisibility(false);
                break;
            default:
                break;
        }
        // force is false, so tapping the tab that is already selected does nothing.
        switchFragment(v.getId(), false);
    }

    /**
     * 根据id获取对应的Fragment
     * @param id
     * @return
     */
    private Fragment getFragment(int id) {
        // When the id is missing from the map a new fragment is created; an id outside the four
        // tabs is logged and yields null, which is then stored and returned.
        Fragment fragment = fragments.get(id);
        if (fragment == null) {
            switch (id) {
                case R.id.rb_home:
                    fragment = Fragment.instantiate(this, HomeFragment.class.getName());
                    break;
                case R.id.rb_finance:
                    fragment = Fragment.instantiate(this, FinanceFragment.class.getName());
                    break;
                case R.id.rb_crowdfunding:
                    fragment = Fragment.instantiate(this, CrowdfundingFragment2.class.getName());
                    break;
                case R.id.rb_user:
                    fragment = Fragment.instantiate(this, UserFragment.class.getName());
                    break;
                default:
                    Log.e(TAG, "无对应的id");
                    break;
            }
        }
        fragments.put(id, fragment);
        return fragment;
    }

    /**
     * 切换Fragment
     * @param id
     * @param force 决定是否强制切换
     */
    private void switchFragment(int id, boolean force) {
        // force bypasses the same-tab check.
        if (checkedId != id || force) {

            Fragment showFragment = getFragment(id);
            // Looked up with the old checkedId, which is why checkedId changes only after the
            // transaction.
            Fragment hideFragment = getFragment(checkedId);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Once added, a fragment stays attached and is toggled with hide and show, so its view
            // state survives tab changes; the check stops it being added twice.
            if (!showFragment.isAdded()) {
                ft.add(R.id.main_content, showFragment);
            }
            // The crowdfunding fragment's popup is dismissed before the fragment is hidden.
            if (hideFragment instanceof CrowdfundingFragment2) {
                ((CrowdfundingFragment2) hideFragment).dismissPopup();
            }
            ft.hide(hideFragment)
            .show(showFragment)
            .commitAllowingStateLoss();

            checkedId = id;

            ((RadioButton) findViewById(id)).setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * 连续按两次退出应用程序
     */
    private void exit() {

        // Trace: first press sets count 1 and shows the toast; a second press within 2000 ms
        // finishes; a second press 3000 ms later resets count to 1 and shows the toast again, so a
        // third press within 2000 ms of it finishes.
        backClickNum++;
        long now = System.currentTimeMillis();

        if (backClickNum == 1) {
            // 第一次点击
            Toast.makeText(this, "再按一次推出程序", Toast.LENGTH_SHORT).show();
        } else if (now - backClickTime < EXIT_TIME_INTERVAL) {
            // 在控制的时间内第二次点击
            finish();
        } else {
            // 第二次点击的时间已经超出了控制的时间间隔
            backClickNum = 1;
            Toast.makeText(this, "再按一次推出程序", Toast.LENGTH_SHORT).show();
        }
        // Stored on every press, so the window is measured from the most recent press.
        backClickTime = now;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by setFragments as the tab to show.
        outState.putInt(KEY_TAB, checkedId);
    }
}

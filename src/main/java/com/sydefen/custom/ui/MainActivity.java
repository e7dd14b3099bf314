/*
 * Hosts three tabs, home, orders and me, whose fragments are declared in the layout and found by
 * id. Switching tabs hides the other two fragments and shows the chosen one rather than replacing
 * fragments. The bottom buttons' selected state marks the current tab, starting on home. At
 * creation it also starts a Umeng update check. Both onCreate and onNewIntent open
 * OrderDetailActivity when their intent carries a non-empty orderNumber extra. showProgress and
 * dismissProgress expose a TheProgressBar tied to the R.id.fragment view.
 */
package com.sydefen.custom.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.sydefen.custom.R;
import com.sydefen.custom.ui.view.TheProgressBar;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private Button mMainButton; // 首页
    private Button mMeButton; // 我
    private Button mOrderButton; // 订单

    private MainFragment mMainFragment; // 首页
    private MeFragment mMeFragment; // 我
    private OrdersFragment mOrderFragment; // 订单

    private FragmentManager mFragmentManager;
    private TheProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mProgress = new TheProgressBar(mActivity, R.id.fragment);
        mMainButton = (Button) findViewById(R.id.btn_main);
        mMainButton.setOnClickListener(this);
        mMeButton = (Button) findViewById(R.id.btn_me);
        mMeButton.setOnClickListener(this);
        mOrderButton = (Button) findViewById(R.id.btn_order);
        mOrderButton.setOnClickListener(this);
        mFragmentManager = getFragmentManager();
        // The hide calls below expect all three fragments to be found in activity_main.
        mMainFragment = (MainFragment) mFragmentManager
                .findFragmentById(R.id.fragment_main);
        mMeFragment = (MeFragment) mFragmentManager
                .findFragmentById(R.id.fragment_me);
        mOrderFragment = (OrdersFragment) mFragmentManager
                .findFragmentById(R.id.fragment_order);
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        // Only me and orders are hidden, leaving home as the one visible tab, which matches the
        // home button selected below.
        fragmentTransaction.hide(mMeFragment).hide(mOrderFragment);
        fragmentTransaction.commit();
        mMainButton.setSelected(true);

        // Asks Umeng's update agent to check for a newer version and show its own prompt; with a
        // null listener no result comes back here.
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.update(this);
        String orderNumber = getIntent().getStringExtra("orderNumber");
        // A missing or empty extra opens nothing.
        if (orderNumber != null && !TextUtils.isEmpty(orderNumber)) {
            startActivity(new Intent(mActivity, OrderDetailActivity.class)
                    .putExtra("orderNumber", orderNumber));
        }
    }

    private void switchFragments(int id) {
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        switch (id) {
        case R.id.btn_main: // 首页
            // The event is logged on every tap. The transaction is committed only if the target is
            // added and not yet visible; otherwise the begun transaction is left uncommitted and
            // nothing changes.
            MobclickAgent.onEvent(mActivity, "main");
            if (mMainFragment.isAdded() && !mMainFragment.isVisible()) {
                fragmentTransaction.hide(mMeFragment).hide(mOrderFragment)
                        .show(mMainFragment);
                fragmentTransaction.commit();
            }
            break;

        case R.id.btn_order: // 订单
            MobclickAgent.onEvent(mActivity, "order");
            if (mOrderFragment.isAdded() && !mOrderFragment.isVisible()) {
                fragmentTransaction.hide(mMeFragment).hide(mMainFragment)
                        .show(mOrderFragment);
                fragmentTransaction.commit();
            }
            break;

        case R.id.btn_me: // 我
            MobclickAgent.onEvent(mActivity, "me");
            if (mMeFragment.isAdded() && !mMeFragment.isVisible()) {
                fragmentTransaction.hide(mOrderFragment).hide(mMainFragment)
                        .show(mMeFragment);
                fragmentTransaction.commit();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 显示ProgressBar
     */
    public void showProgress() {
        mProgress.show();
    }

    /**
     * 关闭ProgressBar
     */
    public void dismissProgress() {
        mProgress.dismiss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the new intent directly, because getIntent still returns the one that started the
        // activity unless setIntent is called.
        String orderNumber = intent.getStringExtra("orderNumber");
        if (orderNumber != null && !TextUtils.isEmpty(orderNumber)) {
            startActivity(new Intent(mActivity, OrderDetailActivity.class)
                    .putExtra("orderNumber", orderNumber));
        }
    }

    @Override
    public void onClick(View v) {
        // Fragments switch first. The button states below change on every tap of a known button,
        // even when that tab was already showing.
        switchFragments(v.getId());
        switch (v.getId()) {
        case R.id.btn_main: // 首页
            mMainButton.setSelected(true);
            mMeButton.setSelected(false);
            mOrderButton.setSelected(false);
            break;

        case R.id.btn_order: // 订单
            mMainButton.setSelected(false);
            mMeButton.setSelected(false);
            mOrderButton.setSelected(true);
            break;

        case R.id.btn_me: // 我
            mMainButton.setSelected(false);
            mMeButton.setSelected(true);
            mOrderButton.setSelected(false);
            break;

        default:
            break;
        }
    }
}

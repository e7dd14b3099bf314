/*
 * Common base class that keeps a static registry of live activities and a self reference,
 * mActivity, which anonymous callbacks use as their Context.
 */
package com.sydefen.custom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * 所有未销毁的页面，按创建的先后排列；登录过期时用来关闭页面。
     */
    public static List<Activity> mActivities = new ArrayList<Activity>();

    protected BaseActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Each activity registers itself when created, so code can walk the list to finish every
        // open screen.
        mActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finish alone does not remove an entry; it stays in the list until onDestroy runs.
        mActivities.remove(this);
    }
}

/*
 * Shows the session user's orders across three ViewPager tabs driven by a TabPageIndicator.
 * getDataFromNet fetches the orders for the user's id, rebuilds mAllOrders, updates MainFragment's
 * unpaid-order flag and number, then fillData sorts the orders into the three inner lists the
 * OrderViewPagerAdapter was given before notifyDataSetChanged redraws. Loads start on view
 * creation, on the refresh button and on any ACTION_REFRESH_ORDER_LIST local broadcast, whose
 * receiver lives from onCreateView to onDestroyView. mActivity, set in onAttach, supplies the
 * progress indicator that every callback dismisses.
 */
package com.sydefen.custom.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sydefen.custom.R;
import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.core.WebApiResponseArrayListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.Order;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.libs.pagerindicator.TabPageIndicator;
import com.sydefen.custom.ui.order.OrderViewPagerAdapter;
import com.sydefen.custom.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.List;

public class OrdersFragment extends Fragment implements View.OnClickListener {
    public static String ACTION_REFRESH_ORDER_LIST = "com.sydefen.custom.action.refresh.order.list";
    private MainActivity mActivity;
    private TabPageIndicator indicator;
    /**
     * Per-tab lists shared by reference with the adapter; they are cleared and refilled in place,
     * never replaced, so the adapter keeps seeing current data.
     */
    private ArrayList<ArrayList<Order>> mOrders;
    private OrderViewPagerAdapter adapter;
    private ViewPager viewPager;
    private ArrayList<Order> mAllOrders;
    private BroadcastReceiver mReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot=false: the fragment manager adds the layout to the container itself.
        View view = inflater.inflate(R.layout.fragment_orders,container,false);
        view.findViewById(R.id.btn_return).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.title)).setText("订单");

        view.findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btn_refresh).setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mAllOrders = new ArrayList<>();
        mOrders = new ArrayList<>();
        mOrders.add(new ArrayList());//服务中
        mOrders.add(new ArrayList());//已完成
        // Index 2 collects cancelled orders; see fillData.
        mOrders.add(new ArrayList());

        adapter = new OrderViewPagerAdapter(mActivity,mOrders);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side alive; the page margin is in pixels, and with clipping off
        // neighbouring pages may draw outside their bounds.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMargin(30);
        viewPager.setClipChildren(false);

        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        getDataFromNet();

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with this action refetches; no extra is checked.
                mActivity.showProgress();
                getDataFromNet();
            }
        };
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver,new IntentFilter(ACTION_REFRESH_ORDER_LIST));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so mActivity is set before the adapter and receiver
        // use it; the cast requires the host to be MainActivity.
        mActivity = (MainActivity)activity;
    }

    //将订单放到不同的list中
    private void fillData(){
        // Statuses STATUS_WAITING through STATUS_SERVICE_FINISHED go to tab 0, STATUS_PAYED to tab
        // 1, STATUS_CANCELED to tab 2, and any other status to no tab. For example SERVICING,
        // PAYED, CANCELED, PAYED gives tab sizes 1, 2 and 1.
        mOrders.get(0).clear();
        mOrders.get(1).clear();
        mOrders.get(2).clear();
        for(Order order:mAllOrders){
            if(order.getStatus()==Order.STATUS_WAITING){
                mOrders.get(0).add(order);
            }else if(order.getStatus()==Order.STATUS_ACCEPTED){
                mOrders.get(0).add(order);
            }else if(order.getStatus()==Order.STATUS_SERVICING){
                mOrders.get(0).add(order);
            }else if(order.getStatus()==Order.STATUS_SERVICE_FINISHED){
                mOrders.get(0).add(order);
            }else if(order.getStatus()==Order.STATUS_PAYED){
                mOrders.get(1).add(order);
            }else if(order.getStatus()==Order.STATUS_CANCELED){
                mOrders.get(2).add(order);
            }
        }
    }

    private void getDataFromNet(){
        // Needs a logged-in session user, whose id selects the orders fetched.
        int uid = SessionContext.getInstance().getUser().getId();
        WebApiUtils.getInstance().getOrders(uid, 0, new WebApiResponseArrayListener() {
            @Override
            public void onSuccess(List<CoreObject> data) {
                Log.e("getoders","success size="+data.size());
                mActivity.dismissProgress();
                mAllOrders.clear();
                // Reset before the loop so the flag reflects only this response; any order at or
                // below STATUS_SERVICE_FINISHED sets it, and MainFragment.orderNumber ends as the
                // last such order in response order.
                MainFragment.hasUnpayedOrder = false;
                for(CoreObject object:data){
                    Order order = (Order) object;
                    if(order.getStatus()<= Order.STATUS_SERVICE_FINISHED){
                        MainFragment.hasUnpayedOrder = true;
                        MainFragment.orderNumber = order.getOrderNumber();
                    }
                    mAllOrders.add(order);
                }
                // fillData must follow the rebuild of mAllOrders, and the adapter is notified only
                // after the tab lists change.
                fillData();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(WebApiError error) {
                mActivity.dismissProgress();
                // Failures keep the previous lists and only show a toast.
                ProjectUtils.showToast(mActivity,error.getClientMessage());
                Log.e("getoders","failed"+error.getClientMessage());
            }

            @Override
            public void onError(String errorString) {
                mActivity.dismissProgress();
                ProjectUtils.showToast(mActivity,errorString);
                Log.e("getoders","failed"+errorString);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_refresh:
                // Logs an analytics event, then shows progress that the fetch callbacks dismiss.
                MobclickAgent.onEvent(mActivity,"refresh order list");
                mActivity.showProgress();
                getDataFromNet();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView, so a view that is created again has one
        // receiver.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }
}

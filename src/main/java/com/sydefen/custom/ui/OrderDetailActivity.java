/*
 * Shows one order, named by the "orderNumber" intent extra, as a five-step status timeline with
 * merchant details, a total and a list of service rows. getDataFromNet fetches the order on every
 * onStart, on the refresh button and on an ACTION_REFRESH_ORDER local broadcast naming the same
 * number. Its success callback stores mOrder, then runs setOrder and setServices, which both read
 * that field. setServices also reuses the detail block's layout params and original top margin
 * captured in onCreate, plus the toggle's selected state, which onClick flips before rebuilding
 * rows without a new request. The broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.sydefen.custom.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.core.WebApiResponseListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.Order;
import com.sydefen.custom.data.Service;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.ui.view.TheProgressBar;
import com.sydefen.custom.utils.ProjectUtils;

import java.util.ArrayList;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key of the order shown; read once from the intent in onCreate, sent to getOrder, compared
     * with broadcast extras, and displayed by setOrder as-is rather than the number inside the
     * fetched order.
     */
    private String mOrderNumber;
    private TextView mOrderNumberView;
    private TextView mPhoneNumberView;
    private TextView mMerchantNameView;
    private TextView mPayTextView;

    /**
     * Timeline widgets numbered by stage: 1 STATUS_WAITING, 2 STATUS_ACCEPTED, 3 STATUS_SERVICING,
     * 4 STATUS_SERVICE_FINISHED, 5 STATUS_PAYED, matching the branches in setOrder; mLineN turns
     * blue once stage N is passed, so there is no fifth line.
     */
    private TextView mTimeView1;
    private TextView mTimeView2;
    private TextView mTimeView3;
    private TextView mTimeView4;
    private TextView mTimeView5;
    private TextView mStatusTextView1;
    private TextView mStatusTextView2;
    private TextView mStatusTextView3;
    private TextView mStatusTextView4;
    private TextView mStatusTextView5;
    private ImageView mLine1;
    private ImageView mLine2;
    private ImageView mLine3;
    private ImageView mLine4;
    private ImageView mStatusView1;
    private ImageView mStatusView2;
    private ImageView mStatusView3;
    private ImageView mStatusView4;
    private ImageView mStatusView5;
    /**
     * Merchant name and phone block, which setOrder hides while the status is below
     * STATUS_ACCEPTED.
     */
    RelativeLayout mMerchantLayout;
    private LinearLayout mServiceLayout;
    /**
     * Collapse/expand toggle for the service list; selected means collapsed.
     */
    private ImageView mHideOrShowView;
    private LinearLayout mOrderDetailLayout;
    private TextView mTotalView;

    /**
     * Latest order from getOrder; null until the first successful fetch, and read by setOrder,
     * setServices and the pay click.
     */
    private Order mOrder;
    private TheProgressBar mProgress;
    private BroadcastReceiver mReceiver;
    /**
     * Action that makes this screen refetch; the sender must put the order number under
     * "orderNumber", because the receiver ignores broadcasts for any other number.
     */
    public static final String ACTION_REFRESH_ORDER = "com.sydefen.costom.refresh.order";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title)).setText("订单");
        mProgress = new TheProgressBar(mActivity,R.id.layout_main);
        mTotalView = (TextView)findViewById(R.id.tv_total);
        ImageView refresh = (ImageView)findViewById(R.id.btn_refresh);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(this);
        mMerchantLayout = (RelativeLayout)findViewById(R.id.layout_merchant);
        findViews();

        // Starts collapsed, so the first setServices shows at most two rows.
        mHideOrShowView.setSelected(true);
        // Keeps the very params object that setServices later mutates and reapplies, and saves its
        // margin from the layout before any change so each rebuild can restore it.
        detailParams = (RelativeLayout.LayoutParams) mOrderDetailLayout.getLayoutParams();
        topMargin = detailParams.topMargin;

        mOrderNumber = getIntent().getStringExtra("orderNumber");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("OrderDetail","收到了更新订单的广播");
                String orderNumber = intent.getStringExtra("orderNumber");
                // Only a broadcast naming this screen's order triggers a refetch; all others are
                // dropped.
                if(mOrderNumber.equals(orderNumber)){
                    getDataFromNet();
                }
            }
        };
        // Registered with the local broadcast manager, so only broadcasts sent within this app's
        // process reach it.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver,new IntentFilter(ACTION_REFRESH_ORDER));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here rather than in onCreate reloads the order each time the screen comes back
        // to the front, for example after PaymentActivity closes.
        getDataFromNet();
    }

    /**
     * Binds the timeline, service list and pay views; onCreate must call it before it touches the
     * toggle and the detail layout, which would otherwise still be null.
     */
    private void findViews() {
        mHideOrShowView = (ImageView) findViewById(R.id.btn_hide_show);
        mHideOrShowView.setOnClickListener(this);
        mOrderDetailLayout = (LinearLayout) findViewById(R.id.layout_order_detail);

        mServiceLayout = (LinearLayout) findViewById(R.id.layout_services);
        mOrderNumberView = (TextView) findViewById(R.id.tv_number);
        mMerchantNameView = (TextView) findViewById(R.id.tv_name);
        mPhoneNumberView = (TextView) findViewById(R.id.tv_phone_number);
        mPayTextView = (TextView) findViewById(R.id.tv_pay);
        mPayTextView.setOnClickListener(this);
        mTimeView1 = (TextView) findViewById(R.id.tv_time1);
        mStatusTextView1 = (TextView) findViewById(R.id.tv_status1);
        mLine1 = (ImageView) findViewById(R.id.line1);
        mStatusView1 = (ImageView) findViewById(R.id.img_status1);

        mTimeView2 = (TextView) findViewById(R.id.tv_time2);
        mStatusTextView2 = (TextView) findViewById(R.id.tv_status2);
        mLine2 = (ImageView) findViewById(R.id.line2);
        mStatusView2 = (ImageView) findViewById(R.id.img_status2);

        mTimeView3 = (TextView) findViewById(R.id.tv_time3);
        mStatusTextView3 = (TextView) findViewById(R.id.tv_status3);
        mLine3 = (ImageView) findViewById(R.id.line3);
        mStatusView3 = (ImageView) findViewById(R.id.img_status3);

        mTimeView4 = (TextView) findViewById(R.id.tv_time4);
        mStatusTextView4 = (TextView) findViewById(R.id.tv_status4);
        mLine4 = (ImageView) findViewById(R.id.line4);
        mStatusView4 = (ImageView) findViewById(R.id.img_status4);

        mTimeView5 = (TextView) findViewById(R.id.tv_time5);
        mStatusTextView5 = (TextView) findViewById(R.id.tv_status5);
        mStatusView5 = (ImageView) findViewById(R.id.img_status5);
    }

    /**
     * Shows the progress bar and requests the order; every callback dismisses it, and only success
     * changes the screen, so a failure leaves the previous data and shows a toast.
     */
    private void getDataFromNet(){
        mProgress.show();
        WebApiUtils.getInstance().getOrder(mOrderNumber, new WebApiResponseListener() {
            @Override
            public void onSuccess(CoreObject data) {
                mProgress.dismiss();
                Log.e("getorder","success");
                // The listener delivers a generic CoreObject; the cast assumes getOrder yields an
                // Order.
                mOrder = (Order) data;
                // Both setOrder and setServices read mOrder, so it must be assigned before they
                // run.
                setOrder();
                setServices();
            }

            @Override
            public void onFailure(WebApiError error) {
                mProgress.dismiss();
                Log.e("getorder","failed"+error.getClientMessage());
                ProjectUtils.showToast(mActivity,error.getClientMessage());
            }

            @Override
            public void onError(String errorString) {
                mProgress.dismiss();
                Log.e("getorder","error"+errorString);
                ProjectUtils.showToast(mActivity,errorString);
            }
        });
    }

    private void setOrder(){
        mOrderNumberView.setText(mOrderNumber);
        mPhoneNumberView.setText(mOrder.getMerchantPhoneNumber());
        mMerchantNameView.setText(mOrder.getMerchantName());
        mTotalView.setText("合计金额：￥"+mOrder.getPrice());

        // Step 5 is the last stage, so it has only the current (orange) branch and no line.
        if(mOrder.getStatus()==Order.STATUS_PAYED){//已支付
            mTimeView5.setText(mOrder.getPayAt());
            mTimeView5.setTextColor(Color.parseColor("#FA6A24"));
            mStatusView5.setBackgroundResource(R.mipmap.order_orange);
            mStatusTextView5.setTextColor(Color.parseColor("#FA6A24"));
        }
        if(mOrder.getStatus()==Order.STATUS_SERVICE_FINISHED){//服务结束
            mTimeView4.setText(mOrder.getEndAt());
            mTimeView4.setTextColor(Color.parseColor("#FA6A24"));
            mStatusView4.setBackgroundResource(R.mipmap.order_orange);
            mStatusTextView4.setTextColor(Color.parseColor("#FA6A24"));
        }else if(mOrder.getStatus()>Order.STATUS_SERVICE_FINISHED){
            mTimeView4.setText(mOrder.getEndAt());
            mTimeView4.setTextColor(Color.parseColor("#23A2E4"));
            mStatusView4.setBackgroundResource(R.mipmap.order_blue);
            mStatusTextView4.setTextColor(Color.parseColor("#23A2E4"));
            mLine4.setBackgroundResource(R.mipmap.line_blue);
        }
        if(mOrder.getStatus()==Order.STATUS_SERVICING){//服务开始
            mTimeView3.setText(mOrder.getStartAt());
            mTimeView3.setTextColor(Color.parseColor("#FA6A24"));
            mStatusView3.setBackgroundResource(R.mipmap.order_orange);
            mStatusTextView3.setTextColor(Color.parseColor("#FA6A24"));
        }else if(mOrder.getStatus()>Order.STATUS_SERVICING){
            mTimeView3.setText(mOrder.getStartAt());
            mTimeView3.setTextColor(Color.parseColor("#23A2E4"));
            mStatusView3.setBackgroundResource(R.mipmap.order_blue);
            mStatusTextView3.setTextColor(Color.parseColor("#23A2E4"));
            mLine3.setBackgroundResource(R.mipmap.line_blue);
        }
        if(mOrder.getStatus()==Order.STATUS_ACCEPTED){//商家接受
            mTimeView2.setText(mOrder.getReceivedAt());
            mTimeView2.setTextColor(Color.parseColor("#FA6A24"));
            mStatusView2.setBackgroundResource(R.mipmap.order_orange);
            mStatusTextView2.setTextColor(Color.parseColor("#FA6A24"));
        }else if(mOrder.getStatus()>Order.STATUS_ACCEPTED){
            mTimeView2.setText(mOrder.getReceivedAt());
            mTimeView2.setTextColor(Color.parseColor("#23A2E4"));
            mStatusView2.setBackgroundResource(R.mipmap.order_blue);
            mStatusTextView2.setTextColor(Color.parseColor("#23A2E4"));
            mLine2.setBackgroundResource(R.mipmap.line_blue);
        }
        if(mOrder.getStatus()==Order.STATUS_WAITING){//创建订单
            mTimeView1.setText(mOrder.getCreatedAt());
            mTimeView1.setTextColor(Color.parseColor("#FA6A24"));
            mStatusView1.setBackgroundResource(R.mipmap.order_orange);
            mStatusTextView1.setTextColor(Color.parseColor("#FA6A24"));
        }else if(mOrder.getStatus()>Order.STATUS_WAITING){
            mTimeView1.setText(mOrder.getCreatedAt());
            mTimeView1.setTextColor(Color.parseColor("#23A2E4"));
            mStatusView1.setBackgroundResource(R.mipmap.order_blue);
            mStatusTextView1.setTextColor(Color.parseColor("#23A2E4"));
            mLine1.setBackgroundResource(R.mipmap.line_blue);
        }

        // Payment is offered only in STATUS_SERVICE_FINISHED; INVISIBLE rather than GONE keeps the
        // view's space in the layout.
        if(mOrder.getStatus()==Order.STATUS_SERVICE_FINISHED){//服务结束，可支付
            mPayTextView.setVisibility(View.VISIBLE);
        }else{
            mPayTextView.setVisibility(View.INVISIBLE);
        }

        // Merchant details appear from STATUS_ACCEPTED onward.
        if(mOrder.getStatus()<Order.STATUS_ACCEPTED){
            mMerchantLayout.setVisibility(View.GONE);
        }else{
            mMerchantLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared with setServices.
     */
    RelativeLayout.LayoutParams detailParams;
    /**
     * Rebuilds the service rows from scratch each time. When collapsed it shows at most two rows,
     * when expanded every row; either way the detail block sits below the list, with the top margin
     * that clears the toggle.
     */
    private void setServices(){
        // Clearing first means repeated calls, from a refresh or a toggle click, rebuild the list
        // instead of appending duplicate rows.
        mServiceLayout.removeAllViews();

        ArrayList<Service> services = mOrder.getServices();
        // With no services the list is hidden, the loop adds nothing and the detail block's params
        // stay as they were.
        if(services.size()==0){
            mServiceLayout.setVisibility(View.GONE);
        }else{
            mServiceLayout.setVisibility(View.VISIBLE);
        }

        // With two or fewer services there is nothing to hide, so the toggle is removed. A later
        // refresh with more services shows it again.
        if(services.size()<=2){
            mHideOrShowView.setVisibility(View.GONE);
        }else{
            mHideOrShowView.setVisibility(View.VISIBLE);
        }
        // Worked example with four services: collapsed, rows 0 and 1 are added and the loop breaks
        // at i==1, so rows 2 and 3 are never inflated; expanded, all four are added and the block
        // is placed at i==3. With one service only the i==0 branch places it.
        for(int i=0;i<services.size();i++){
            View layout = View.inflate(mActivity, R.layout.item_service_at_door,null);
            TextView name = (TextView) layout.findViewById(R.id.tv_name);
            TextView price = (TextView) layout.findViewById(R.id.tv_price);
            TextView desc = (TextView) layout.findViewById(R.id.tv_desc);
            ImageView line = (ImageView)layout.findViewById(R.id.line);

            Service service = services.get(i);
            // The last row drops its divider so the list doesn't end on a line.
            if(i==services.size()-1){//最后一个
                line.setVisibility(View.GONE);
            }
            name.setText(service.getName());
            price.setText("￥"+service.getPrice());
            // The description line is shown only for CLEAR-type services.
            if(service.getType()==Service.CLEAR){
                desc.setVisibility(View.VISIBLE);
            }else{
                desc.setVisibility(View.GONE);
            }
            mServiceLayout.addView(layout);

            // Collapsed view stops after the second row.
            if(i==1&&mHideOrShowView.isSelected()){
                // Anchors the block under the service list; addRule on the same params replaces
                // the earlier BELOW anchor, so repeated rebuilds don't stack rules.
                detailParams.addRule(RelativeLayout.BELOW, R.id.layout_services);
                detailParams.topMargin = topMargin ;
                mOrderDetailLayout.setLayoutParams(detailParams);
                // The second row is the last visible one when collapsed, so its divider is hidden
                // even though more services exist.
                line.setVisibility(View.GONE);
                break;
            }
            // Expanded view puts the block below the whole list, past the toggle, with the
            // original margin.
            if(i!=0&&i==services.size()-1&&!mHideOrShowView.isSelected()){//除第一行外，选中最后一个
                detailParams.addRule(RelativeLayout.BELOW,R.id.layout_services);
                detailParams.topMargin = topMargin;
                mOrderDetailLayout.setLayoutParams(detailParams);
            }else if(i==0&&services.size()==1){//只有一行，需改变上边距
                detailParams.addRule(RelativeLayout.BELOW,R.id.layout_services);
                detailParams.topMargin = topMargin;
                mOrderDetailLayout.setLayoutParams(detailParams);
                line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The detail block's original top margin from the layout, taken in onCreate.
     */
    private int topMargin;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_hide_show:
                // Flips collapsed/expanded and rebuilds from the already loaded mOrder, with no
                // network request.
                mHideOrShowView.setSelected(!mHideOrShowView.isSelected());
                setServices();
                break;
            case R.id.btn_refresh:
                getDataFromNet();
                break;
            case R.id.tv_pay:
                // Hands PaymentActivity the fetched price and the fetched order's own number.
                startActivity(new Intent(this,PaymentActivity.class).putExtra("total",mOrder.getPrice()).putExtra("orderNumber",mOrder.getOrderNumber()));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops a later broadcast from calling getDataFromNet on a destroyed
        // activity.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }
}

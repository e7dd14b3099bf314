/*
 * Lets the user pay an order with Alipay or WeChat Pay and shows the outcome. The selected method
 * is held only in the visibility of two check images, and the Pay button reads it. Each method
 * first asks the server for prepay data, then hands that data to the matching SDK. Alipay runs on
 * a worker thread and posts its result string back through mHandler. WeChat's result arrives later
 * as a broadcast with action ACTION_WX, which WXPayResultReceiver handles. Either path ends in a
 * dialog whose dismissal finishes the activity, and a success also sends a local broadcast so the
 * order list refreshes.
 */
package com.sydefen.custom.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sydefen.custom.R;
import com.sydefen.custom.core.WebApiResponseListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.OrderNumber;
import com.sydefen.custom.data.PayResult;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.data.WechatOrder;
import com.sydefen.custom.utils.ProjectUtils;
import com.sydefen.custom.utils.WXPayUtil;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action and extra keys of the broadcast that carries a WeChat Pay result into this activity;
     * whatever sends it must use these same values.
     */
    public static final String ACTION_WX = "com.sydefen.custom.wxpay";
    public static final String EXTRA_KEY_WX_RESULT_ERROR_CODE = "errorCode";
    public static final String EXTRA_KEY_WX_RESULT_ERROR_MSG = "errorMsg";

    private TextView mAlipayTextView;
    private TextView mWechatTextView;
    private TextView mTotalTextView;

    private ImageView mCheckAlipay;
    private ImageView mCheckWechatpay;

    /**
     * Amount from the "total" intent extra, defaulting to 0 when absent; it is sent unchanged to
     * both prepay requests and shown in the labels.
     */
    private int mTotal;

    private String mTotalString;

    private String mTotalPriceString;

    /**
     * Order number from the intent, passed to both prepay requests; it is null if the extra was
     * not supplied.
     */
    private String mOrderNumber;

    /**
     * Created once in onCreate with the WeChat app id and used only by payByWechat.
     */
    private IWXAPI api;

    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private WXPayResultReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Registration lasts from onCreate to onDestroy, not start to stop, so a result can still
        // arrive while the WeChat app covers this screen.
        api = WXAPIFactory.createWXAPI(mActivity, WXPayUtil.APP_ID);
        receiver = new WXPayResultReceiver();
        registerReceiver(receiver, new IntentFilter(ACTION_WX));

        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        ((TextView) findViewById(R.id.title)).setText("确认付款");
        mTotal = getIntent().getIntExtra("total", 0);
        // The int is formatted as-is with no decimals, so a total of 128 shows as 128 in both
        // payment-row labels.
        mTotalString = String.format("(实付%s元)", mTotal);

        mTotalPriceString = String.format("合计金额：￥%s", mTotal);
        mOrderNumber = getIntent().getStringExtra("orderNumber");
        mAlipayTextView = (TextView) findViewById(R.id.textview_alipay);
        mWechatTextView = (TextView) findViewById(R.id.textview_wechat);
        mCheckAlipay = (ImageView) findViewById(R.id.check_alipay);
        mCheckWechatpay = (ImageView) findViewById(R.id.check_wechat);
        mTotalTextView = (TextView) findViewById(R.id.textview);
        // Alipay starts out selected; exactly one check image is visible at any time, and onClick
        // relies on that.
        mCheckAlipay.setVisibility(View.VISIBLE);
        mCheckWechatpay.setVisibility(View.INVISIBLE);
        mAlipayTextView.setText(mTotalString);
        mWechatTextView.setText(mTotalString);
        mTotalTextView.setText(mTotalPriceString);
        findViewById(R.id.layout_pay_alipay).setOnClickListener(this);
        findViewById(R.id.layout_pay_wechat).setOnClickListener(this);
        findViewById(R.id.pay).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible and clears only the selected state of the
        // WeChat image; its visibility, which decides the payment method, is left unchanged.
        mCheckWechatpay.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_pay_alipay:
                mCheckAlipay.setVisibility(View.VISIBLE);
                mCheckWechatpay.setVisibility(View.INVISIBLE);
                break;
            case R.id.layout_pay_wechat:
                mCheckAlipay.setVisibility(View.INVISIBLE);
                mCheckWechatpay.setVisibility(View.VISIBLE);
                break;
            // With no network, only a toast is shown and no request is sent; otherwise anything
            // other than a visible Alipay check means WeChat Pay.
            case R.id.pay:
                if (ProjectUtils.isNetworkAvailable()) {
                    if (mCheckAlipay.getVisibility() == View.VISIBLE) {
                        prePayByAlipay();
                    } else {
                        prePayByWechat();
                    }
                } else {
                    ProjectUtils.showNetErrorToast(mActivity);
                }
                break;
        }
    }

    private void prePayByAlipay() {
        // On success the server's OrderNumber supplies the string passed to the Alipay SDK; a null
        // result ends the flow silently, with no dialog.
        WebApiUtils.getInstance().postPrePayAlipay(mOrderNumber, mTotal, new WebApiResponseListener() {

            @Override
            public void onSuccess(CoreObject object) {
                OrderNumber order = (OrderNumber) object;
                if (order != null) {
                    Log.e("prePayAlipay", "success" + order.number);
                    payByAlipay(order.number);
                }
            }

            @Override
            public void onFailure(WebApiError error) {
                Log.e("prePayAlipay", "failed" + error.getClientMessage());
                ProjectUtils.showToast(mActivity, error.getClientMessage());
            }

            @Override
            public void onError(String error) {
                Log.e("prePayAlipay", "error");
                ProjectUtils.showToast(mActivity, error);
            }
        });
    }

    /**
     * Tags the message that carries the Alipay result from the worker thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread, where dialogs can be shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 is handled as success, and 8000 shows nothing and leaves the
                    // screen open. Every other status, including a user cancel, shows the fail
                    // dialog.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showSuccessDialog();
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
                                new Intent(OrdersFragment.ACTION_REFRESH_ORDER_LIST));
                    } else if (!TextUtils.equals(resultStatus, "8000")) {
                        // "8000" means the result is still being confirmed; no dialog then
                        showFailDialog();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread and posts the
     * result string to mHandler; each tap on Pay starts another thread.
     */
    private void payByAlipay(final String tn) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                String result = alipay.pay(tn);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void prePayByWechat() {
        WebApiUtils.getInstance().postPrePayWechat(mOrderNumber, mTotal, new WebApiResponseListener() {

            @Override
            public void onSuccess(CoreObject object) {
                // A null result stops here without any message to the user.
                WechatOrder order = (WechatOrder) object;
                if (order != null) {
                    Log.e("prePay", "success" + order.getNonceStr());
                    payByWechat(order);
                }
            }

            @Override
            public void onFailure(WebApiError error) {
                Log.e("prePay", "failed" + error.getClientMessage());
                ProjectUtils.showToast(mActivity, error.getClientMessage());
            }

            @Override
            public void onError(String error) {
                Log.e("prePay", "error");
                ProjectUtils.showToast(mActivity, error);
            }
        });

    }

    /**
     * sendReq only launches WeChat; the outcome reaches WXPayResultReceiver as a broadcast, not
     * this method.
     */
    private void payByWechat(final WechatOrder order) {
        Log.e("*****", order.toString());
        api.sendReq(WXPayUtil.getWXPayReq(order));
    }

    /**
     * Tapping the content view or dismissing the dialog finishes the activity, so the user leaves
     * this screen either way.
     */
    private void showSuccessDialog() {
        View view = View.inflate(mActivity, R.layout.layout_change_password_success, null);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) view.findViewById(R.id.textview)).setText("支付成功");
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(view).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Same layout and finish-on-tap-or-dismiss behavior as the success dialog, with a failure
     * text.
     */
    private void showFailDialog() {
        View view = View.inflate(mActivity, R.layout.layout_change_password_success, null);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) view.findViewById(R.id.textview)).setText("支付失败");
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(view).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Same as the other fail dialog, but the given message is appended to the text.
     */
    private void showFailDialog(String msg) {
        View view = View.inflate(mActivity, R.layout.layout_change_password_success, null);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) view.findViewById(R.id.textview);
        tv.setText("支付失败 msg = " + msg);
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(view).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Shown when WeChat reports that the user cancelled, and finishes the activity the same way as
     * the other dialogs.
     */
    private void showCancelDialog() {
        View view = View.inflate(mActivity, R.layout.layout_change_password_success, null);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) view.findViewById(R.id.textview)).setText("支付取消");
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(view).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Maps the WeChat result code in the broadcast to a dialog.
     */
    private class WXPayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing code reads as 0, so it takes the success path.
            int errorCode = intent.getIntExtra(EXTRA_KEY_WX_RESULT_ERROR_CODE, 0);
            intent.getStringExtra(EXTRA_KEY_WX_RESULT_ERROR_MSG);
            // WeChat result codes: 0 success, -1 error, -2 cancelled by user
            switch (errorCode) {
                case 0:
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
                            new Intent(OrdersFragment.ACTION_REFRESH_ORDER_LIST));
                    showSuccessDialog();
                    break;
                case -1:
                    showFailDialog();
                    break;
                case -2:
                    showCancelDialog();
                    // Any other code shows no dialog, and the activity stays open.
                    break;
            }
        }
    }
}

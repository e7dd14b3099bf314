/*
 * Activity that the WeChat SDK opens with a payment result. handleIntent dispatches to onResp,
 * which broadcasts the error code and message under PaymentActivity's action and extra keys. The
 * activity then finishes without showing anything, whether it was freshly launched or reused with
 * a new intent.
 */
package com.sydefen.custom.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydefen.custom.ui.PaymentActivity;
import com.sydefen.custom.utils.WXPayUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：把微信返回的支付结果广播给PaymentActivity，然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXPayUtil.APP_ID);
        // Without this call, onResp would never be reached for a fresh launch.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only payment responses are relayed.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The action and extra keys come from PaymentActivity, so its receiver and this sender
        // must use the same constants.
        Intent intent = new Intent(PaymentActivity.ACTION_WX);
        intent.putExtra(PaymentActivity.EXTRA_KEY_WX_RESULT_ERROR_CODE, resp.errCode);
        intent.putExtra(PaymentActivity.EXTRA_KEY_WX_RESULT_ERROR_MSG, resp.errStr);
        sendBroadcast(intent);
        // Finishing straight after the broadcast returns the user to the previous screen.
        finish();
    }
}

/*
 * Stand-in for the old WeChat SDK. WeChat Pay is a payment service that can't be had here, so a
 * pay request is not paid: its answer, cancelled (-2), is delivered to the app's
 * <package>.wxapi.WXPayEntryActivity the way WeChat delivers it, and handleIntent hands it to the
 * handler's onResp. Only a test's own call to setNextPayResult makes the next payment answer
 * another code, such as 0 (paid).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    private static Integer sNextPayResult;

    public static synchronized void setNextPayResult(int errCode) {
        sNextPayResult = errCode;
    }

    private static synchronized int takePayResult() {
        int errCode = sNextPayResult != null ? sNextPayResult : -2;
        sNextPayResult = null;
        return errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                // Only prepayId is checked; the WeChat SDK also rejects requests missing other
                // fields.
                if (!(req instanceof PayReq) || ((PayReq) req).prepayId == null) {
                    return false;
                }
                int errCode = takePayResult();
                Intent intent = new Intent().setClassName(context,
                        context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_ERR_CODE, errCode);
                intent.putExtra(EXTRA_ERR_STR, errCode == 0 ? "" : "用户取消");
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

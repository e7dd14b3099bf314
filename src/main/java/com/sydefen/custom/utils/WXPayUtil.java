/*
 * Builds the WeChat PayReq from a WechatOrder by copying its fields and adding the app id and a
 * fixed package value.
 */
package com.sydefen.custom.utils;

import com.sydefen.custom.data.WechatOrder;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXPayUtil {
    /**
     * WXPayEntryActivity creates its API object with this same id.
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * @return 用预支付结果生成的微信支付请求
     */
    public static PayReq getWXPayReq(WechatOrder order) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = order.getPartnerId();
        req.prepayId = order.getPrepayId();
        // A fixed package value; WechatOrder does not carry one.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = order.getNonceStr();
        req.timeStamp = order.getTimeStamp();
        req.sign = order.getSign();
        return req;
    }
}

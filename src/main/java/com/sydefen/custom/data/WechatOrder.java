/*
 * Immutable holder for the five values returned by WeChat prepay. WXPayUtil.getWXPayReq copies
 * them into a PayReq to start the payment.
 */
package com.sydefen.custom.data;

/**
 * 微信预支付的结果，用来发起微信支付。
 */
public class WechatOrder extends CoreObject {
    private String mPartnerId;
    private String mPrepayId;
    private String mNonceStr;
    private String mTimeStamp;
    private String mSign;

    /**
     * All values are kept as strings, exactly as passed in, with no checks for null or format.
     */
    public WechatOrder(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        mPartnerId = partnerId;
        mPrepayId = prepayId;
        mNonceStr = nonceStr;
        mTimeStamp = timeStamp;
        mSign = sign;
    }

    public String getPartnerId() {
        return mPartnerId;
    }

    public String getPrepayId() {
        return mPrepayId;
    }

    public String getNonceStr() {
        return mNonceStr;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public String getSign() {
        return mSign;
    }
}

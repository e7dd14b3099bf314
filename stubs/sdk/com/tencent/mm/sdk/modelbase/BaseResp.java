/*
 * Stand-in for the old WeChat SDK's response: 0 success, -1 error, -2 cancelled (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
}

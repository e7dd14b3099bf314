/*
 * Stand-in for the old WeChat SDK's request base class (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}

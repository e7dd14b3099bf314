/*
 * Callback for calls that return one parsed object, a server error object, or a plain error
 * message.
 */
package com.sydefen.custom.core;

import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.WebApiError;

/**
 * 返回单个对象的接口的结果回调
 */
public interface WebApiResponseListener {
    void onSuccess(CoreObject object);

    void onFailure(WebApiError error);

    void onError(String error);
}

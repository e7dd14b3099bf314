/*
 * Callback for list-returning web calls, with a parsed list on success, a server error object on
 * failure, and a plain message on error.
 */
package com.sydefen.custom.core;

import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.WebApiError;

import java.util.List;

/**
 * 返回列表的接口的结果回调
 */
public interface WebApiResponseArrayListener {
    void onSuccess(List<CoreObject> list);

    void onFailure(WebApiError error);

    void onError(String error);
}

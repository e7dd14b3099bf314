package com.sydefen.custom.listener;

/**
 * 列表项长按回调。各列表目前都不处理长按，只把它传给列表项。
 */
public interface OnItemLongClickListener {
}

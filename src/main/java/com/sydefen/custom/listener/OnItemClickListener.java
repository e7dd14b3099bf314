/*
 * Click callback for list items; it receives the clicked item's position.
 */
package com.sydefen.custom.listener;

/**
 * 列表项点击回调，参数是被点击项的位置
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}

/*
 * Stand-in for the update SDK's listener interface (see UmengUpdateAgent).
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

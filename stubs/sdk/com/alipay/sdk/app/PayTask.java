/*
 * Stand-in for the Alipay SDK's PayTask. Alipay is a payment service that can't be had here, so a
 * payment is not made: pay answers "cancelled" (status 6001). Only a test's own call to
 * setNextResultStatus makes the next payment answer another status, such as 9000 (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String sNextResultStatus;

    public PayTask(Activity activity) {
    }

    public static synchronized void setNextResultStatus(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    /**
     * Returns at once; Alipay's pay blocks until payment ends.
     */
    public String pay(String orderInfo) {
        String status;
        synchronized (PayTask.class) {
            status = sNextResultStatus != null ? sNextResultStatus : "6001";
            sNextResultStatus = null;
        }
        String memo = "9000".equals(status) ? "" : "用户中途取消";
        String result = "9000".equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}

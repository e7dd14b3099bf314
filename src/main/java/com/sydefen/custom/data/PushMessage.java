/*
 * Parsed form of a push's custom payload: id, type, order number, notification title and content.
 * YJPushIntentService uses the order number, title and content. It does not extend CoreObject.
 */
package com.sydefen.custom.data;

public class PushMessage {
    /**
     * Type value 1. Nothing in this class compares mType against it.
     */
    public final static int ORDER_DETAIL = 1;

    private String mId;
    private int mType;
    private String mOrderNumber;
    private String mNotificationTitle;
    private String mNotificationContent;

    /**
     * Title comes before content here, although the fields are assigned content first. Both
     * strings are stored as given.
     */
    public PushMessage(String id, int type, String orderNumber, String notificationTitle, String notificationContent) {
        mId = id;
        mType = type;
        mOrderNumber = orderNumber;
        mNotificationContent = notificationContent;
        mNotificationTitle = notificationTitle;
    }

    public String getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    public String getNotificationContent() {
        return mNotificationContent;
    }
}

/*
 * One order as the app holds it. It keeps its services, order number, price, merchant details, the
 * car's phone number and address, and a status code. It also keeps timestamps for creation,
 * receipt, start, end, payment and cancellation as plain strings. Status values are the STATUS_
 * constants 0 to 5. Nothing here enforces them or moves an order between them. Apart from the
 * services list, all state is fixed by a constructor.
 */
package com.sydefen.custom.data;

import java.util.ArrayList;

public class Order extends CoreObject {
    /**
     * Initialised at declaration, so both constructors leave a non-null list. getServices returns
     * this same list, so callers that change it change the order.
     */
    private ArrayList<Service> mServices = new ArrayList<>();
    private int mId;
    private int mUserId;
    private String mOrderNumber;
    /**
     * Filled from the constructor argument named amount.
     */
    private int mPrice;
    private String mMerchantId;
    private String mMerchantPhoneNumber;
    private String mMerchantName;
    private String mCarPhoneNumber;
    /**
     * Expected to hold one of the STATUS_ constants below, but any int is stored as given.
     */
    private int mStatus;
    private String mCreatedAt;
    private String mReceivedAt;
    private String mStartAt;
    private String mEndAt;
    private String mPayAt;
    private String mCancelAt;
    private String mAddress;
    private String mCarInfo;

    /**
     * Status codes run from 0 (waiting) to 5 (canceled).
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_ACCEPTED = 1;
    public static final int STATUS_SERVICING = 2;
    public static final int STATUS_SERVICE_FINISHED = 3;
    public static final int STATUS_PAYED = 4;
    public static final int STATUS_CANCELED = 5;

    /**
     * Leaves every string null and every int 0. That means status reads as STATUS_WAITING and the
     * services list is empty.
     */
    public Order() {
    }

    /**
     * Argument order differs from field order. merchantName comes before merchantPhoneNumber, and
     * carPhoneNumber is last.
     */
    public Order(int id, int userId, String orderNumber, int amount, String merchantId, String merchantName,
                 String merchantPhoneNumber, ArrayList<Service> services,
                 int status, String createAt, String receivedAt, String startAt, String endAt,
                 String payAt, String cancelAt, String address, String carInfo, String carPhoneNumber) {
        mId = id;
        mUserId = userId;
        mOrderNumber = orderNumber;
        mPrice = amount;
        mMerchantId = merchantId;
        mMerchantPhoneNumber = merchantPhoneNumber;
        mMerchantName = merchantName;
        mCarPhoneNumber = carPhoneNumber;
        // Copies the given elements into the order's own list, so later changes to the caller's
        // list do not reach it. Passing null throws NullPointerException.
        mServices.addAll(services);
        mStatus = status;
        mCreatedAt = createAt;
        mReceivedAt = receivedAt;
        mStartAt = startAt;
        mEndAt = endAt;
        mPayAt = payAt;
        mCancelAt = cancelAt;
        mAddress = address;
        mCarInfo = carInfo;
    }

    public int getId() {
        return mId;
    }

    public ArrayList<Service> getServices() {
        return mServices;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    public int getPrice() {
        return mPrice;
    }

    public String getMerchantId() {
        return mMerchantId;
    }

    public String getMerchantPhoneNumber() {
        return mMerchantPhoneNumber;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Returns the car's phone number, not the merchant's.
     */
    public String getPhoneNumber() {
        return mCarPhoneNumber;
    }

    public String getMerchantName() {
        return mMerchantName;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getReceivedAt() {
        return mReceivedAt;
    }

    public String getStartAt() {
        return mStartAt;
    }

    public String getEndAt() {
        return mEndAt;
    }

    public String getPayAt() {
        return mPayAt;
    }

    public String getCancelAt() {
        return mCancelAt;
    }

    public String getCarInfo() {
        return mCarInfo;
    }

    public String getAddress() {
        return mAddress;
    }
}

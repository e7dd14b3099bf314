/*
 * Immutable car model record: its own id, the carBrandId it was built with, name, tag and a new
 * flag.
 */
package com.sydefen.custom.data;

public class CarModel extends CoreObject {
    private int mId;
    /**
     * Stores whatever int is passed as carBrandId. Nothing here checks it against any CarBrand.
     */
    private int mCarBrandId;
    private String mName;
    private String mTag;
    private boolean mIsNew;

    public CarModel(int id, int carBrandId, String name, String tag, boolean isNew) {
        mId = id;
        mCarBrandId = carBrandId;
        mName = name;
        mTag = tag;
        mIsNew = isNew;
    }

    public int getId() {
        return mId;
    }

    public int getCarBrandId() {
        return mCarBrandId;
    }

    public String getName() {
        return mName;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isNew() {
        return mIsNew;
    }
}

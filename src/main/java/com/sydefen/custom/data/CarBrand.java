/*
 * Immutable car brand record: id, name, a hot flag, a tag string and a new flag, all set by the
 * constructor.
 */
package com.sydefen.custom.data;

public class CarBrand extends CoreObject {
    private int mId;
    private String mName;
    private boolean mIsHot;
    private String mTag;
    private boolean mIsNew;

    /**
     * Arguments map in order onto id, name, isHot, tag and isNew. There are no setters.
     */
    public  CarBrand(int id, String name, boolean isHot, String tag, boolean isNew) {
        mId = id;
        mName = name;
        mIsHot = isHot;
        mTag = tag;
        mIsNew = isNew;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isHot() {
        return mIsHot;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isNew() {
        return mIsNew;
    }
}

/*
 * Serializable service entry: id, city, name, mark, price, type and a new flag, plus a selection
 * state.
 */
package com.sydefen.custom.data;

import java.io.Serializable;

public class Service extends CoreObject implements Serializable {
    /**
     * Values for mType, 0 and 1. The constructor stores any int without checking it.
     */
    public  static final int CLEAR = 0;
    public static final int DECORATE = 1;

    private int mId;
    private String mCity;
    private String mName;
    private String mMark;
    /**
     * The only mutable field. It starts false and changes only through setSelected.
     */
    private boolean mIsSelected = false;
    private int mType;
    private int mPrice;
    private boolean mIsNew;


    /**
     * Price comes before type in the arguments. Both are ints, so swapping them compiles silently.
     */
    public Service(int id, String city, String name, String mark, int price, int type, boolean isNew) {
        mId = id;
        mCity = city;
        mName = name;
        mMark = mark;
        mPrice = price;
        mType = type;
        mIsNew = isNew;
    }

    public int getId() {
        return mId;
    }

    public String getCity() {
        return mCity;
    }

    public String getName() {
        return mName;
    }

    public String getMark() {
        return mMark;
    }

    public int getPrice() {
        return mPrice;
    }

    public int getType() {
        return mType;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        this.mIsSelected = selected;
    }
}

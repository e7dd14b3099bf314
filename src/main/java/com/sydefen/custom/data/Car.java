/*
 * Serializable holder for one car record: its id, owning user id, brand and model names with their
 * ids, colour, car number and a boolean flag. Only the flag can change after construction.
 */
package com.sydefen.custom.data;

import java.io.Serializable;

/**
 * Serializable, so a Car can be written into Intent extras or a Bundle.
 */
public class Car extends CoreObject implements Serializable {
    private int mId;
    private int mUserId;
    private String mCarBrand;
    private int mCarBrandId;
    private String mCarModel;
    private int mCarModelId;
    private String mColor;
    private String mCarNumber;
    private boolean mIsFlag;

    /**
     * Argument order is not field order. The brand id and model id are the fourth and sixth
     * arguments, each following its name.
     */
    public Car(int id, int userId, String carBrand, int carBrandId, String carModel, int carModelId, String color, String carNumber, boolean isFlag) {
        mId = id;
        mUserId = userId;
        mCarBrand = carBrand;
        mCarModel = carModel;
        mColor = color;
        mCarNumber = carNumber;
        mIsFlag = isFlag;
        mCarBrandId = carBrandId;
        mCarModelId = carModelId;
    }

    public int getId() {
        return mId;
    }

    /**
     * The only setter. Every other field is fixed once the constructor runs.
     */
    public void setIsFlag(boolean isFlag) {
        this.mIsFlag = isFlag;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getCarBrand() {
        return mCarBrand;
    }

    public String getCarModel() {
        return mCarModel;
    }

    public String getColor() {
        return mColor;
    }

    public String getCarNumber() {
        return mCarNumber;
    }

    public boolean isFlag() {
        return mIsFlag;
    }

    public int getCarModelId() {
        return mCarModelId;
    }

    public int getCarBrandId() {
        return mCarBrandId;
    }
}

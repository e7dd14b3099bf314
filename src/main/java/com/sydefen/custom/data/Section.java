/*
 * Section title given either as a resource id or as a literal string. Each constructor sets only
 * one, so new Section("X") reports getTitleRes() as 0 and new Section(id) reports getTitle() as
 * null.
 */
package com.sydefen.custom.data;

public class Section extends CoreObject {
    private int mTitleRes;
    private String mTitle;

    public Section(int titleRes) {
        mTitleRes = titleRes;
    }

    public Section(String title) {
        mTitle = title;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public String getTitle() {
        return mTitle;
    }
}

/*
 * Version update record: download URL, platform, version string, numeric code and level, content
 * text and creation date. Every field is public, so callers can read or overwrite it directly as
 * well as through the getters.
 */
package com.sydefen.custom.data;

public class UpdateVersionInfo  extends CoreObject{
    public String mUrl;
    public String mPlat;
    public String mVersion;
    /**
     * Integer code and level are kept apart from the version string. This class never compares
     * them.
     */
    public int mCode;
    public int mLevel;
    public String mContent;
    public String mCreateDate;

    public String getUrl() {
        return mUrl;
    }

    public String getPlat() {
        return mPlat;
    }

    public String getVersion() {
        return mVersion;
    }

    public int getCode() {
        return mCode;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getContent() {
        return mContent;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    /**
     * Arguments map in order onto url, plat, version, code, level, content and createDate.
     */
    public UpdateVersionInfo(String url,String plat,String version,int code,int level,String content,String createDate){
        mUrl=url;
        mPlat=plat;
        mVersion=version;
        mCode=code;
        mLevel=level;
        mContent=content;
        mCreateDate=createDate;
    }
}

/*
 * Persists the signed-in user's fields, a Umeng push token and a first-launch flag in one private
 * SharedPreferences file named "session", reading the file afresh on each call instead of caching
 * values. getUser rebuilds a LoginResponse from the stored keys, and saveUser writes them all in
 * one commit. signOut removes only the user keys, so the push token and the introduce flag survive
 * a sign-out. Sign-in state comes solely from whether a non-empty token is stored. getPreferences
 * depends on YJApplication.onCreate having set the application context first.
 */
package com.sydefen.custom.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydefen.custom.data.LoginResponse;

/**
 * 登录用户、推送token和引导页状态，保存在SharedPreferences中。
 */
public class SessionContext {
    private static final String PREFERENCES = "session";
    private static final String KEY_ID = "id";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_NAME = "name";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_UMENG_TOKEN = "umeng_token";
    private static final String KEY_SHOW_INTRODUCE = "show_introduce";

    private static SessionContext sInstance = null;

    /**
     * This is a lazy singleton without synchronization; the object keeps no state of its own, so
     * every instance would read the same preferences.
     */
    public static SessionContext getInstance() {
        if (sInstance == null) {
            sInstance = new SessionContext();
        }
        return sInstance;
    }

    /**
     * The preferences are looked up on each call instead of being held in a field, so the context
     * only has to exist by the first read or write.
     */
    private SharedPreferences getPreferences() {
        return YJApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return 当前用户，未登录时是一个id为0、各项为空的用户
     */
    public LoginResponse getUser() {
        SharedPreferences sp = getPreferences();
        return new LoginResponse(sp.getInt(KEY_ID, 0), sp.getString(KEY_PHONE, ""),
                sp.getString(KEY_TOKEN, ""), sp.getString(KEY_NAME, ""),
                sp.getString(KEY_GENDER, ""), sp.getString(KEY_AVATAR, ""));
    }

    public String getUserToken() {
        return getPreferences().getString(KEY_TOKEN, "");
    }

    public void saveUser(LoginResponse user) {
        // commit writes synchronously, so every field is on disk before this returns and a later
        // getUser sees all of them together.
        getPreferences().edit().putInt(KEY_ID, user.getId()).putString(KEY_PHONE, user.getPhone())
                .putString(KEY_TOKEN, user.getToken()).putString(KEY_NAME, user.getName())
                .putString(KEY_GENDER, user.getGender()).putString(KEY_AVATAR, user.getAvatar())
                .commit();
    }

    public void saveUserName(String name) {
        getPreferences().edit().putString(KEY_NAME, name).commit();
    }

    public void saveUserGender(String gender) {
        getPreferences().edit().putString(KEY_GENDER, gender).commit();
    }

    public boolean isSignin() {
        // The result depends only on the token; a stored id or phone without a token still counts
        // as signed out, because the default "" has length 0.
        return getUserToken().length() > 0;
    }

    public void signOut() {
        getPreferences().edit().remove(KEY_ID).remove(KEY_PHONE).remove(KEY_TOKEN)
                .remove(KEY_NAME).remove(KEY_GENDER).remove(KEY_AVATAR).commit();
    }

    public String getUmengToken() {
        return getPreferences().getString(KEY_UMENG_TOKEN, "");
    }

    public void saveUmengToken(String token) {
        getPreferences().edit().putString(KEY_UMENG_TOKEN, token).commit();
    }

    /**
     * @return 引导页是否还未显示过
     */
    public boolean showIntroduce() {
        // The default is true, so a fresh install reports that the introduction is still due until
        // setNotShowIntroduce stores false.
        return getPreferences().getBoolean(KEY_SHOW_INTRODUCE, true);
    }

    public void setNotShowIntroduce() {
        getPreferences().edit().putBoolean(KEY_SHOW_INTRODUCE, false).commit();
    }
}

/*
 * Immutable result of a login: user id, phone, token, name, gender and avatar, all set once by the
 * constructor.
 */
package com.sydefen.custom.data;

public class LoginResponse extends CoreObject {
    private int mId;
    private String mPhone;
    private String mToken;
    private String mName;
    private String mGender;
    private String mAvatar;

    /**
     * Arguments map in order onto id, phone, token, name, gender and avatar. Swapping string
     * arguments at a call site would not be caught by the compiler.
     */
    public LoginResponse(int id, String phone, String token, String name, String gender, String avatar) {
        mId = id;
        mPhone = phone;
        mToken = token;
        mName = name;
        mGender = gender;
        mAvatar = avatar;
    }

    public int getId() {
        return mId;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getToken() {
        return mToken;
    }

    public String getGender() {
        return mGender;
    }

    public String getName() {
        return mName;
    }

    public String getAvatar() {
        return mAvatar;
    }
}

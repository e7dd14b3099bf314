/*
 * Builds every server endpoint URL by appending a path to SERVER, which is read once from the
 * yj.server system property when the class loads and otherwise falls back to a localhost address.
 * Fixed endpoints are constants. Endpoints with query parameters are built by static methods that
 * concatenate the parameters. Free-text values go through encode to be percent-encoded as UTF-8,
 * while integer ids are appended as they are.
 */
package com.sydefen.custom.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务器接口地址。所有地址都在同一个服务器地址下，服务器地址可由系统属性 yj.server 指定。
 */
public class Constants {
    /**
     * 服务器地址，以“/”结尾。
     */
    public static final String SERVER = System.getProperty("yj.server", "http://localhost:8080/yoja/");

    /**
     * SERVER is resolved at class load, so setting yj.server after this class is first used
     * changes none of these constants.
     */
    public static final String URL_LOGIN = SERVER + "user/login";
    public static final String URL_SIGNUP = SERVER + "user/signup";
    public static final String URL_SEND_SECURITY_CODE = SERVER + "sms/send";
    public static final String URL_CHANGE_PASSWORD = SERVER + "user/password/modify";
    public static final String URL_FIND_PASSWORD = SERVER + "user/password/find";
    public static final String URL_FEEDBACK = SERVER + "feedback";
    /**
     * 唯一的参数是客户端的版本号。
     */
    public static final String URL_CHECK_VERSION = SERVER + "version?code=%d";
    public static final String URL_CAR_BRANDS = SERVER + "car/brands";
    public static final String URL_ADD_OR_MODIFY_CAR = SERVER + "mycar/save";
    public static final String URL_CREATE_ORDER = SERVER + "order/create";
    public static final String URL_PREPAY_WECHAT = SERVER + "pay/wechat";
    public static final String URL_PREPAY_ALIPAY = SERVER + "pay/alipay";

    /**
     * @param type 1 修改姓名，2 修改性别
     */
    public static String getModifyProfileUrl(int userId, int type, String value) {
        // The value is encoded, so a name with spaces or Chinese characters reaches the server as
        // percent escapes; userId and type are plain integers and need no encoding.
        return SERVER + "user/profile?userId=" + userId + "&type=" + type + "&value=" + encode(value);
    }

    public static String getModifyPhoneUrl(int userId, String phoneNumber, String verificationCode) {
        // Both the phone number and the verification code are encoded separately, so a "&" or "="
        // in either cannot break the query into extra parameters.
        return SERVER + "user/phone?userId=" + userId + "&phone=" + encode(phoneNumber) + "&num="
                + encode(verificationCode);
    }

    public static String getCarModelsUrl(int carBrandId) {
        return SERVER + "car/models?carBrandId=" + carBrandId;
    }

    public static String getMyCarsUrl(int userId) {
        return SERVER + "mycar/list?userId=" + userId;
    }

    public static String getDeleteMyCarUrl(int userId, int carId) {
        return SERVER + "mycar/delete?userId=" + userId + "&id=" + carId;
    }

    public static String getSetDefaultCarUrl(int userId, int carId) {
        return SERVER + "mycar/default?userId=" + userId + "&id=" + carId;
    }

    /**
     * @param city 已经编码的城市名
     */
    public static String getServicesListUrl(String city) {
        // The city is appended raw, so the caller must pass it already encoded; encoding it here
        // as well would turn each "%" into "%25".
        return SERVER + "services?city=" + city;
    }

    /**
     * @param state 订单状态，0 为全部订单
     */
    public static String getOrdersUrl(int userId, int state) {
        return SERVER + "order/list?userId=" + userId + "&state=" + state;
    }

    public static String getOrderUrl(String orderNumber) {
        return SERVER + "order/detail?orderNumber=" + encode(orderNumber);
    }

    /**
     * Shared by the URL builders; it encodes a whole parameter value, so it must not be applied to
     * an already assembled query string.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this branch returns the value
            // unencoded only in principle.
            return value;
        }
    }
}

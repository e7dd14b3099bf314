/*
 * Wraps the app's JSON web endpoints in one shared object built on a Volley request queue, plus an
 * ImageLoader that fetches images through that same queue. initialize must run once before any
 * request method, because it creates the queue that each of them adds to. Each request method
 * builds a JSON body or a URL, takes its headers from generateHeaders or generateHeadersWithToken
 * when Volley sends it, and queues it, after which Volley calls one of its two listeners. Each
 * parsed response passes through getStatusCode: 1 goes to onSuccess, 40008 ends the session and
 * opens the login screen, and any other code goes to onFailure. Transport failures are turned into
 * a fixed Chinese message by getErrorMessage and passed to onError.
 */
package com.sydefen.custom.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sydefen.custom.data.OrderNumber;
import com.sydefen.custom.ui.BaseActivity;
import com.sydefen.custom.ui.LoginActivity;
import com.sydefen.custom.utils.ParseJsonUtils;
import com.sydefen.custom.utils.ProjectUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类负责与网络获取接口的交互。
 */
public class WebApiUtils {

    /**
     * Created in initialize and shared by every request method and by the ImageLoader. It stays
     * null until initialize runs, so a request made earlier throws a NullPointerException at
     * mQueue.add.
     */
    private RequestQueue mQueue = null;
    /**
     * Built over mQueue and mImageCache in initialize and handed out by getImageLoader.
     */
    private ImageLoader mImageLoader = null;
    /**
     * Cache instance that initialize passes to the ImageLoader, so images the loader has already
     * fetched can be served without going through the queue again.
     */
    private YJImageCache mImageCache = null;
    /**
     * Stored by initialize and used only for the toast that getStatusCode shows when a session has
     * expired.
     */
    private Context mContext;
    /**
     * Sent unchanged as the client_version header on every request, with or without a token.
     */
    private String mVersion = "1";

    /**
     * Single shared instance, created lazily by getInstance. It has no queue until initialize has
     * been called on it.
     */
    private static WebApiUtils sInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * Callers still need initialize before queuing any request.
     */
    public static WebApiUtils getInstance() {
        if (sInstance == null) {
            sInstance = new WebApiUtils();
        }
        return sInstance;
    }

    /**
     * 初始化<code>WebApiUtils</code>，主要进行<code>ImageLoader</code>和<code>RequestQueue</code>的初始化。
     * 
     * @param context 调用接口的上下文对象
     */
    public void initialize(Context context) {
        // Volley.newRequestQueue creates and starts a new queue. Calling initialize a second time
        // replaces both the queue and the ImageLoader, and requests already added stay on the old
        // queue object.
        mQueue = Volley.newRequestQueue(context);
        mContext = context;
        mImageCache = YJImageCache.getInstance();
        // The loader is given mQueue, so image downloads and API calls share the same network
        // dispatchers.
        mImageLoader = new ImageLoader(mQueue, mImageCache);
    }

    /**
     * 登录
     * 
     * @param phoneNumber 手机号
     * @param password 密码
     * @param listener 结果回调对象
     */
    public void postLogin(String phoneNumber,
            String password, final WebApiResponseListener listener) {
        // Login body with the phone and password keys. If a put throws, the exception is only
        // printed and the request is still sent with the fields added so far.
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phoneNumber);
            object.put("password", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Login takes the plain headers, with no token or userid. It can therefore run before
        // SessionContext holds a user, since generateHeadersWithToken dereferences getUser().
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.URL_LOGIN,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // getStatusCode runs first and may already have signed the user out before
                        // the switch looks at the code.
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            // On code 1 the whole response, not just its data object, goes to
                            // parseLoginResponse, and that result is passed to onSuccess.
                            case 1:
                                listener.onSuccess(ParseJsonUtils.parseLoginResponse(response));
                                break;
                            // Code 40008 has already been handled inside getStatusCode. The
                            // listener gets no callback at all for it, so UI waiting on this call
                            // receives neither success nor failure.
                            case 40008:
                                break;
                            // Every other code goes to onFailure, including 0, which getStatusCode
                            // returns when statusCode is missing.
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures, such as timeouts, no connection or non-2xx
                        // responses, are turned into a fixed user-facing message instead of
                        // passing on the VolleyError.
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so header values are read
                // then and not when postLogin is called.
                return generateHeaders();
            }
        };
        // First timeout is 20000 ms. With Volley's default single retry and backoff multiplier of
        // 1, the retry gets 20000 + 20000 × 1 = 40000 ms, so a request can take about a minute
        // before onError fires.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add returns at once. The listeners are called later through Volley's delivery on the
        // main thread.
        mQueue.add(request);
    }

    /**
     * 注册
     * 
     * @param phoneNumber 手机号
     * @param verificationCode 验证码
     * @param password 密码
     * @param inviteCode 邀请码
     * @param listener 结果回调
     */
    public void postSignUp(String phoneNumber,
            String verificationCode, String password, String inviteCode,
            final WebApiResponseListener listener) {
        // Registration body: num holds the SMS verification code and vendornum holds the invite
        // code. The password goes as a plain string, as in login.
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phoneNumber);
            object.put("num", verificationCode);
            object.put("password", password);
            object.put("vendornum", inviteCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Like login, this request goes out with the plain headers, because no user exists in the
        // session yet.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.URL_SIGNUP,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // A successful sign-up is parsed with the same parseLoginResponse
                                // as login, so the caller receives the same result type.
                                listener.onSuccess(ParseJsonUtils.parseLoginResponse(response));
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeaders();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * Allowed values for the type argument of postSendSecurityCode. They are put into the JSON
     * body as plain integers.
     */
    public static final int SENDSMS_SIGN_UP = 1;// 注册
    public static final int SENDSMS_FIND_PASSWORD = 2;// 找回密码
    public static final int SENDSMS_CHANGE_PHONE_NUMBER = 3;// 更换手机号

    /**
     * 请求发送短信验证码
     * 
     * @param phoneNumber 手机号码
     * @param type 发送短信类型
     * @param remarks 生成验证码的种子字符串，用于生成验证码
     * @param listener 结果回调
     */
    public void postSendSecurityCode(String phoneNumber, int type, String remarks,
            final WebApiResponseListener listener) {
        // phone, type and remarks go into the body unchanged. The type field is expected to be one
        // of the SENDSMS_ constants.
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phoneNumber);
            object.put("type", type);
            object.put("remarks", remarks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                Constants.URL_SEND_SECURITY_CODE,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // This endpoint returns no payload the client uses, so onSuccess
                                // receives null. Listeners must not dereference the argument.
                                listener.onSuccess(null);
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Unlike login and sign-up, this request takes the token headers, which read the
                // user id from SessionContext when the request is sent.
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 修改密码
     * 
     * @param userId 用户id
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param listener 结果回调
     */
    public void postModifyPassword(int userId, String oldPassword, String newPassword,
            final WebApiResponseListener listener) {
        JSONObject object = new JSONObject();
        try {
            // userId goes in as a JSON number. The old and new passwords go in as strings under
            // oldpassword and newpassword.
            object.put("userId", userId);
            object.put("oldpassword", oldPassword);
            object.put("newpassword", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                Constants.URL_CHANGE_PASSWORD,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // A successful password change carries no data, so the listener
                                // receives null.
                                listener.onSuccess(null);
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Token and userid headers are read at send time, so a sign-out between queuing
                // and sending changes what is sent.
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 重置/找回密码
     * 
     * @param phoneNumber 手机号
     * @param verificationCode 验证码
     * @param password 新密码
     * @param listener 结果回调
     */
    public void postFindPassword(String phoneNumber,
            String verificationCode, String password, final WebApiResponseListener listener) {
        JSONObject object = new JSONObject();
        try {
            // Uses the same num key for the verification code as sign-up, and the same newpassword
            // key as postModifyPassword.
            object.put("phone", phoneNumber);
            object.put("num", verificationCode);
            object.put("newpassword", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                Constants.URL_FIND_PASSWORD,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // Success carries no payload here either, so onSuccess(null).
                                listener.onSuccess(null);
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 修改用户姓名
     * 
     * @param userId 用户id
     * @param name 姓名
     * @param listener 结果回调
     */
    public void getModifyName(int userId, String name, final WebApiResponseListener listener) {
        // The parameters travel in the query built by Constants.getModifyProfileUrl, with selector
        // 1 here and 2 in getModifyGender. No request body is sent.
        String url = Constants.getModifyProfileUrl(userId, 1, name);
        // This JsonObjectRequest constructor takes no body argument, so the GET carries only the
        // URL and headers.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // On code 1 the listener is told of success with no data.
                                listener.onSuccess(null);
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 修改性别
     * 
     * @param userId 用户id
     * @param gender 性别
     * @param listener 结果回调
     */
    public void getModifyGender(int userId, String gender,
            final WebApiResponseListener listener) {
        // Same URL builder as getModifyName, with selector 2 in place of 1, so the two calls
        // differ only in that number and the value passed.
        String url = Constants.getModifyProfileUrl(userId, 2, gender);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // No data is parsed on success, so onSuccess receives null.
                                listener.onSuccess(null);
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 修改手机号
     * 
     * @param userId 用户id
     * @param phoneNumber 要修改的手机号
     * @param verificationCode 验证码
     * @param listener 结果回调
     */
    public void getModifyPhoneNumber(int userId, String phoneNumber,
            String verificationCode, final WebApiResponseListener listener) {
        // The new phone number and its verification code go into the URL built by
        // getModifyPhoneUrl, together with the user id.
        String url = Constants.getModifyPhoneUrl(userId, phoneNumber, verificationCode);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // Success gives null. The caller must update any locally stored
                                // phone number itself.
                                listener.onSuccess(null);
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 意见反馈
     * 
     * @param userId 用户id
     * @param feedback 反馈内容
     * @param listener 结果回调
     */
    public void postFeedback(int userId, String feedback, final WebApiResponseListener listener) {
        // The feedback text goes under content, next to the numeric userId.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("content", feedback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                Constants.URL_FEEDBACK,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // onSuccess(null): the server's reply to feedback is not parsed.
                                listener.onSuccess(null);
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 检查客户端版本号
     * 
     * @param clientVersionCode 当前客户端的版本号
     * @param listener 结果回调
     */
    public void getCheckVersion(int clientVersionCode, final WebApiResponseListener listener) {
        // String.format puts clientVersionCode into the first format specifier of
        // URL_CHECK_VERSION. For example, if the template ends in %d, code 12 ends the URL with
        // 12.
        String url = String.format(Constants.URL_CHECK_VERSION, clientVersionCode);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // The full response goes to parseVersionInfo, and its result is
                                // passed to the single-object listener.
                                listener.onSuccess(ParseJsonUtils.parseVersionInfo(response));
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 获取车品牌列表
     * 
     * @param listener 结果回调
     */
    public void getCarBrands(final WebApiResponseArrayListener listener) {
        // Takes no parameters. The array listener receives whatever parseCarBrands builds from the
        // full response.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                Constants.URL_CAR_BRANDS, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // On code 1 the whole response object is parsed into the brand
                                // collection.
                                listener.onSuccess(ParseJsonUtils.parseCarBrands(response));
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 获取某车品牌下的所有车型
     * 
     * @param listener 结果回调
     */
    public void getCarModels(int carBrandId, final WebApiResponseArrayListener listener) {
        // The brand id goes into the URL from getCarModelsUrl. The next line writes that URL to
        // the log at error level under the tag url.
        String url = Constants.getCarModelsUrl(carBrandId);
        Log.e("url", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // Models are parsed from the full response and passed to the array
                                // listener.
                                listener.onSuccess(ParseJsonUtils.parseCarModels(response));
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 增加一个车辆或修改一个车辆信息
     * 
     * @param id 车辆ID
     * @param userId 车辆所属用户ID
     * @param carBrandId 车品牌ID
     * @param carModelId 车型Id
     * @param phone 手机号（未发送）
     * @param carColor 车颜色
     * @param carNumber 车牌号
     * @param isDefaultCar 是否设为默认车
     * @param listener 结果回调
     */
    public void postAddOrModifyMyCar(int id, int userId, int carBrandId, int carModelId,
            String phone, String carColor, String carNumber, boolean isDefaultCar,
            final WebApiResponseListener listener) {
        // One body serves both adding and editing, and the server receives id alongside the other
        // fields. The phone argument is not put into the body.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("userId", userId);
            object.put("carBrandId", carBrandId);
            object.put("carModelId", carModelId);
            object.put("colour", carColor);
            object.put("num", carNumber);
            // The default-car choice goes as a JSON boolean under flag, and the colour and plate
            // number go as strings under colour and num.
            object.put("flag", isDefaultCar);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                Constants.URL_ADD_OR_MODIFY_CAR,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // Only the data object is passed to parseCarNoName. If data is
                                // missing, the JSONException is printed and the listener gets no
                                // callback.
                                try {
                                    listener.onSuccess(ParseJsonUtils.parseCarNoName(response
                                            .getJSONObject("data")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 获取用户的所有的车辆信息
     * 
     * @param userId 用户id
     * @param listener 结果回调
     */
    public void getMyCars(int userId, final WebApiResponseArrayListener listener) {
        // The user id is carried only in the URL. The URL is also logged at error level.
        String url = Constants.getMyCarsUrl(userId);
        Log.e("url", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // parseCars reads the full response, and its result goes to the
                                // array listener.
                                listener.onSuccess(ParseJsonUtils.parseCars(response));
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 删除我的车辆
     * 
     * @param userId 用户id
     * @param carId 车辆id
     * @param listener 结果回调
     */
    public void getDeleteMyCar(int userId, int carId, final WebApiResponseListener listener) {
        // The deletion is requested with a GET whose URL, from getDeleteMyCarUrl, carries both the
        // user id and the car id.
        String url = Constants.getDeleteMyCarUrl(userId, carId);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // Success gives null, so the caller removes the car from its own
                                // list if it keeps one.
                                listener.onSuccess(null);
                                break;

                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 设置默认车辆
     * 
     * @param userId 用户id
     * @param carId 车辆id
     * @param listener 结果回调
     */
    public void getSetDefaultCar(int userId, int carId, final WebApiResponseListener listener) {
        // Both ids go into the URL from getSetDefaultCarUrl. As with deletion, the change is made
        // by a GET.
        String url = Constants.getSetDefaultCarUrl(userId, carId);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // No data on success, so the listener gets null.
                                listener.onSuccess(null);
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 获取城市可提供的服务
     * 
     * @param city 城市名
     * @param listener 结果回调
     */
    public void getServices(String city, final WebApiResponseArrayListener listener) {
        // url starts empty so it has a value after the catch. UTF-8 is always supported by Java,
        // so in practice the encoded form is used.
        String url = "";
        try {
            // The city is form-encoded before it goes into the URL. A space becomes +, and each
            // non-ASCII character becomes its UTF-8 bytes as %XX, so a two-character Chinese city
            // name becomes six %XX groups.
            url = Constants.getServicesListUrl(URLEncoder.encode(city, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("http", "url = " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // parseServices turns the full response into the list handed to
                                // the array listener.
                                listener.onSuccess(ParseJsonUtils.parseServices(response));
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 创建订单
     * 
     * @param userId 用户id
     * @param myCarId 车辆id
     * @param itemId 服务项id
     * @param longitude 订单位置经度
     * @param latitude 订单位置纬度
     * @param address 订单位置详细地址
     * @param userPhone 订单联系方式（手机号）
     * @param listener 结果回调
     */
    public void postCreateOrder(int userId, int myCarId, List<String> itemId,
            double longitude, double latitude,
            String address, String userPhone, final WebApiResponseListener listener) {
        // Joins the ids with a comma after each one, then cuts the last character: ["3","7"] gives
        // "3,7," and then "3,7". An empty list leaves "", and substring(0, -1) throws
        // StringIndexOutOfBoundsException, so at least one item is required.
        String itemIDs = "";
        for (String s : itemId) {
            itemIDs += s + ",";
        }
        itemIDs = itemIDs.substring(0, itemIDs.length() - 1);
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("myCarId", myCarId);
            object.put("items", itemIDs);
            object.put("longitude", longitude);
            object.put("latitude", latitude);
            object.put("address", address);
            // A second put under the same key replaces the first with the same value, so the body
            // holds one myCarId.
            object.put("myCarId", myCarId);
            object.put("userPhone", userPhone);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                Constants.URL_CREATE_ORDER,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // A new OrderNumber is built here. If data or orderNumber is
                                // missing, the exception is swallowed and onSuccess still receives
                                // it with number unset.
                                OrderNumber orderNumber = new OrderNumber();
                                try {
                                    orderNumber.number = response.getJSONObject("data").getString(
                                            "orderNumber");
                                } catch (JSONException e) {
                                }
                                listener.onSuccess(orderNumber);
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 微信预支付
     * 
     * @param orderNumber 订单号
     * @param totalFee 微信支付总价
     * @param listener 结果回调
     */
    public void postPrePayWechat(String orderNumber, double totalFee,
            final WebApiResponseListener listener) {
        // getIPAddress(true) returns the first non-loopback IPv4 address it finds, or an empty
        // string. An empty result is replaced by a fixed fallback address so spbillCreateIp is
        // never blank.
        String ip = getIPAddress(true);
        if (TextUtils.isEmpty(ip)) {
            ip = "8.8.8.8";
        }
        // Fresh 32-character nonce for each prepay call, built from getRandomString's 62-symbol
        // alphabet.
        String nonceStr = getRandomString(32);
        JSONObject object = new JSONObject();
        try {
            object.put("attach", "attach");
            object.put("body", "悠驾的洗车/装饰服务");
            object.put("deviceInfo", "WEB");
            object.put("goodsTag", "not def");
            object.put("nonceStr", nonceStr);
            object.put("orderNumber", orderNumber);
            // productId is a fixed prefix followed by the order number, so order A1 gives the
            // prefix plus A1. totalFee is sent as a JSON double in whatever unit the caller
            // passes.
            object.put("productId", "yoja" + orderNumber);
            object.put("spbillCreateIp", ip);
            object.put("totalFee", totalFee);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                Constants.URL_PREPAY_WECHAT,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // Only the data object is passed to parseWechatOrder. If data is
                                // absent, the exception is printed and no callback reaches the
                                // listener.
                                try {
                                    listener.onSuccess(ParseJsonUtils
                                            .parseWechatOrder(response.getJSONObject("data")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 支付宝预支付
     * 
     * @param orderNumber 订单号
     * @param totalFee 支付宝支付总价
     * @param listener 结果回调
     */
    public void postPrePayAlipay(String orderNumber, double totalFee,
            final WebApiResponseListener listener) {
        // Same IP lookup and fallback as the WeChat prepay.
        String ip = getIPAddress(true);
        if (TextUtils.isEmpty(ip)) {
            ip = "8.8.8.8";
        }
        String nonceStr = getRandomString(32);
        JSONObject object = new JSONObject();
        try {
            // Same fields as the WeChat prepay body except goodsTag, which is not sent here.
            object.put("attach", "attach");
            object.put("body", "悠驾的洗车/装饰服务");
            object.put("deviceInfo", "WEB");
            object.put("nonceStr", nonceStr);
            object.put("orderNumber", orderNumber);
            object.put("productId", "yoja" + orderNumber);
            object.put("spbillCreateIp", ip);
            object.put("totalFee", totalFee);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                Constants.URL_PREPAY_ALIPAY,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                try {
                                    // OrderNumber is reused to carry the alipayUrl string in its
                                    // number field, so callers read the URL from there. A missing
                                    // field gives no callback.
                                    OrderNumber orderNumber = new OrderNumber();
                                    orderNumber.number = response.getJSONObject("data").getString(
                                            "alipayUrl");

                                    listener.onSuccess(orderNumber);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * Get a random string
     * 
     * @param length string length
     * @return the result string
     */
    private String getRandomString(int length) { // length表示生成字符串的长度
        // 10 digits plus 26 lowercase plus 26 uppercase letters gives 62 symbols, so range is 62.
        String base = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuffer sb = new StringBuffer();
        // A new Random for each call. A length of 0 skips the loop and returns an empty string.
        Random random = new Random();
        int range = base.length();
        for (int i = 0; i < length; i++) {
            // nextInt(62) returns 0 to 61, which is always a valid index into base, so each
            // character is picked uniformly.
            int number = random.nextInt(range);
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Returns the first matching address in interface enumeration order, or an empty string when
     * none matches or any exception occurs. With useIPv4 false, only non-IPv4 (IPv6) addresses are
     * returned.
     */
    private String getIPAddress(boolean useIPv4) {
        try {
            // getNetworkInterfaces can throw SocketException. Both that and any null handed to
            // Collections.list end in the catch below.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface element : interfaces) {
                List<InetAddress> addrs = Collections.list(element.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // Loopback addresses are skipped, so a device with only loopback interfaces
                    // gets an empty string.
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing changes only the hex letters of IPv6 text. IPv4 dotted
                        // digits are unaffected.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        // Decides the family from the text form, using the Apache HTTP helper.
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // strip the IPv6 zone suffix
                                int delim = sAddr.indexOf('%');
                                // Drops the zone suffix after %, so "FE80::1%1" gives "FE80::1".
                                // Text without % is returned whole.
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim)
                                        .toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Reached when no address matches or after the catch.
        return "";
    }

    /**
     * 获取所有的订单
     * 
     * @param userId 用户id
     * @param state 订单状态
     * @param listener 结果回调
     */
    public void getOrders(int userId, int state, final WebApiResponseArrayListener listener) {
        // The user id and order state go into the URL from getOrdersUrl, and the URL is logged at
        // error level.
        String url = Constants.getOrdersUrl(userId, state);
        Log.e("url", "url =" + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                // parseOrders builds the list from the full response for the array
                                // listener.
                                listener.onSuccess(ParseJsonUtils.parseOrders(response));
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        // No setRetryPolicy call here, so the request keeps the retry policy Volley gives it by
        // default, not the 20000 ms used elsewhere.
        mQueue.add(request);
    }

    /**
     * 获取一个订单
     * 
     * @param orderNumber 订单号码
     * @param listener 结果回调
     */
    public void getOrder(String orderNumber, final WebApiResponseListener listener) {
        // The order number is passed as-is to getOrderUrl. Unlike the city in getServices, it is
        // not URL-encoded in this method.
        String url = Constants.getOrderUrl(orderNumber);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int statusCode = getStatusCode(response);
                        switch (statusCode) {
                            case 1:
                                try {
                                    // Only the data object is parsed into the order. A missing
                                    // data object gives no callback.
                                    listener.onSuccess(ParseJsonUtils.parseOrder(response
                                            .getJSONObject("data")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 40008:
                                break;
                            default:
                                listener.onFailure(ParseJsonUtils.parseError(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(getErrorMessage(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generateHeadersWithToken();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    // 请求头包括：客户端应用版本，请求数据格式和编码，Umeng Token.
    public Map<String, String> generateHeaders() {
        // A new map on each call, so generateHeadersWithToken can add entries without affecting
        // any other request's headers.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("client_version", mVersion);
        // The umeng token is read from SessionContext each time headers are built, that is when
        // Volley sends the request.
        headers.put("umeng_token", SessionContext.getInstance().getUmengToken());
        Log.e("umeng_token", SessionContext.getInstance().getUmengToken());
        return headers;
    }

    /**
     * Builds on the plain headers and adds token and userid. The int id becomes a string through +
     * "", so 42 becomes "42". SessionContext must hold a user here, since getUser().getId() is
     * dereferenced.
     */
    public Map<String, String> generateHeadersWithToken() {
        Map<String, String> headers = generateHeaders();
        headers.put("token", SessionContext.getInstance().getUserToken());
        headers.put("userid", SessionContext.getInstance().getUser().getId() + "");
        return headers;
    }

    /**
     * 分析服务器数据，登录过期时退出登录并跳转到登录页
     * 
     * @param response 服务器返回的数据
     */
    public int getStatusCode(JSONObject response) {
        // org.json getInt also accepts a numeric string, so "1" and 1 both give 1. A missing or
        // non-numeric value throws and leads to the 0 below.
        try {
            int statusCode = response.getInt("statusCode");
            // 40008 is the session-expired code. The handling below runs before the caller's
            // switch, which then does nothing for this code.
            if (statusCode == 40008) {
                Activity activityRemainFront = null;
                // Keeps the first activity in mActivities iteration order and finishes all the
                // others, so only one screen stays to start the login screen from.
                for (Activity activity : BaseActivity.mActivities) {
                    if (activityRemainFront == null) {
                        activityRemainFront = activity;
                    } else {
                        activity.finish();
                    }
                }
                // The session is cleared before the login screen is started.
                SessionContext.getInstance().signOut();
                // The intent is built from the kept activity. At least one activity must be
                // registered in mActivities, or activityRemainFront stays null and startActivity
                // throws.
                Intent intent = new Intent(activityRemainFront, LoginActivity.class);
                activityRemainFront.startActivity(intent);
                // Login is started first and the kept activity finished after, so the login screen
                // ends up as the only one left.
                activityRemainFront.finish();
                // The toast uses the context stored by initialize, not the activity being
                // finished.
                ProjectUtils.showToast(mContext, "登录过期，请重新登录");
            }
            // Returned so the caller's switch reaches its 40008 case and stops there.
            return statusCode;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 0 matches no success or expiry case, so callers send it to onFailure.
        return 0;
    }

    /**
     * @return 图片加载用的ImageLoader
     */
    public ImageLoader getImageLoader() {
        // Null until initialize has run.
        return mImageLoader;
    }

    /**
     * Tests run from the most specific type down, and the first match wins. Any other VolleyError,
     * or a null error, keeps the default unknown-error text.
     */
    private String getErrorMessage(VolleyError error) {
        String errorMessage = "未知错误";
        // Volley raises AuthFailureError for 401 and 403 responses.
        if (error instanceof AuthFailureError) {
            errorMessage = "认证失败";
        } else if (error instanceof NoConnectionError) {
            errorMessage = "无网络，请检查您的网络设置";
        } else if (error instanceof NetworkError) {
            errorMessage = "网络错误";
        } else if (error instanceof ParseError) {
            errorMessage = "网络包解析错误";
        } else if (error instanceof ServerError) {
            errorMessage = "服务器错误";
        } else if (error instanceof TimeoutError) {
            errorMessage = "获取服务超时";
        }
        return errorMessage;
    }
}

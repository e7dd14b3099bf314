/*
 * Signs a user in with phone number and password; on success the response is stored in
 * SessionContext, MainActivity is started and this screen finishes. It also stores the Umeng token
 * in the session as soon as the screen is created, before any login, and links to the reset and
 * sign-up screens. A local broadcast receiver is registered in onCreate and unregistered in
 * onDestroy. It finishes the screen whenever the ACTION_FINISH_LOGIN_ACTIVITY action is sent
 * through LocalBroadcastManager.
 */
package com.sydefen.custom.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.sydefen.custom.R;
import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.core.WebApiResponseListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.LoginResponse;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.utils.ProjectUtils;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Action string matched by the receiver's filter; a local broadcast with exactly this action
     * closes the login screen.
     */
    public static String ACTION_FINISH_LOGIN_ACTIVITY = "com.sydefen.custom.finish.login";

    private EditText mPhoneNumberView; // 手机号
    private EditText mPasswordView; // 密码
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The token is read twice, once for the log and once for the session, and it is saved no
        // matter how the later login ends.
        Log.e("loginActivity", ProjectUtils.getUmengToken(this.getApplicationContext()));
        SessionContext.getInstance().saveUmengToken(ProjectUtils.getUmengToken(this.getApplicationContext()));
        mPhoneNumberView = (EditText) findViewById(R.id.edittext_number);
        mPasswordView = (EditText) findViewById(R.id.edittext_password);
        findViewById(R.id.btn_login).setOnClickListener(this); // 登录
        findViewById(R.id.tv_forget_password).setOnClickListener(this); // 忘记密码
        findViewById(R.id.tv_sign_up).setOnClickListener(this); // 注册
        // Ignores the intent's contents; receiving the action alone is enough to finish.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(
                mReceiver, new IntentFilter(ACTION_FINISH_LOGIN_ACTIVITY));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            String phoneNumber = mPhoneNumberView.getText().toString();
            String password = mPasswordView.getText().toString();
            // The network check comes first. With a network but an empty number or password,
            // nothing happens and no message is shown.
            if (ProjectUtils.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(phoneNumber)
                        && !TextUtils.isEmpty(password)) {
                    login(phoneNumber, password);
                }
            } else {
                ProjectUtils.showNetErrorToast(mActivity);
            }
            break;

        case R.id.tv_forget_password:
            startActivity(new Intent(this, FindPassWordActivity.class));
            break;

        case R.id.tv_sign_up:
            startActivity(new Intent(this, SignUpActivity.class));
            break;
        }
    }

    /**
     * 登录
     */
    private void login(String phoneNumber, String password) {
        WebApiUtils.getInstance().postLogin(phoneNumber, password,
                new WebApiResponseListener() {

                    @Override
                    public void onSuccess(CoreObject object) {
                        // The cast assumes postLogin delivers a LoginResponse; any other
                        // CoreObject type throws ClassCastException here.
                        LoginResponse loginInfo = (LoginResponse) object;
                        // The user is saved before MainActivity starts, and finish removes the
                        // login screen so back does not return to it.
                        SessionContext.getInstance().saveUser(loginInfo);
                        startActivity(new Intent(LoginActivity.this,
                                MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onFailure(WebApiError error) {
                        ProjectUtils.showToast(mActivity,
                                error.getClientMessage());
                        Log.e("login",
                                "failure" + error.getCode()
                                        + error.getClientMessage()
                                        + error.getSystemMessage());
                    }

                    @Override
                    public void onError(String error) {
                        ProjectUtils.showToast(mActivity, "登录失败，请重试");
                        Log.e("login", "error" + error);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onCreate; after this, finish broadcasts no longer
        // reach this screen.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(
                mReceiver);
    }
}

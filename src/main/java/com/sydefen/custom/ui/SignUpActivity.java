/*
 * Runs the sign-up screen: the user enters a phone number, requests an SMS code, then submits the
 * number, code, password and invite code. A text watcher on the phone field decides whether the
 * get-code button can be pressed. A 60-second countdown in setTime, shared through the time field
 * and mTimer, keeps the button locked between requests. Submission checks the fields locally and
 * only then calls WebApiUtils.postSignUp; on success the session is stored, the login screen is
 * told to close, and the main screen replaces this one. onDestroy cancels the countdown so no tick
 * reaches a destroyed screen.
 */
package com.sydefen.custom.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.core.WebApiResponseListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.LoginResponse;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.utils.ProjectUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneNumberView;
    private EditText mPasswordView;
    private EditText mPasswordAgainView;
    private EditText mSecurityCodeView;
    private Button mGetCodeButton;
    private EditText mInviteCode;
    private CheckBox mCheckbox;

    /**
     * Seconds left on the get-code countdown; setTime resets it to 60, and each tick, run on the
     * UI thread, lowers it by one.
     */
    int time = 60;

    /** The running countdown's timer; a new countdown and the screen's end cancel it. */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        //设置返回按钮
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("注册");
        findViewById(R.id.layout_title).setBackgroundColor(Color.TRANSPARENT);
        //用户协议
        findViewById(R.id.tv_agreement).setOnClickListener(this);

        mPhoneNumberView = (EditText) findViewById(R.id.edittext_number);
        mPasswordView = (EditText) findViewById(R.id.edittext_password);
        mPasswordAgainView = (EditText) findViewById(R.id.edittext_password_again);
        mSecurityCodeView = (EditText) findViewById(R.id.edittext_security_code);
        mInviteCode = (EditText) findViewById(R.id.edittext_invite_code);
        mCheckbox = (CheckBox) findViewById(R.id.checkbox);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        mGetCodeButton = (Button) findViewById(R.id.btn_get_code);
        mGetCodeButton.setOnClickListener(this);
        // Starts disabled so no code can be requested until the watcher below sees a valid phone
        // number.
        mGetCodeButton.setEnabled(false);

        mPhoneNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so deleting a digit from a valid number disables the
                // button again; validity is whatever ProjectUtils.isPhoneNumber decides.
                if(ProjectUtils.isPhoneNumber(s.toString())){
                    mGetCodeButton.setEnabled(true);
                } else {
                    mGetCodeButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                // The button is disabled and the countdown started before the network check, so
                // even with no network the button stays locked until the countdown ends or the
                // number is edited.
                mGetCodeButton.setEnabled(false);
                setTime();
                if(ProjectUtils.isNetworkAvailable()){
                    // The "" remarks are passed as they stand; their meaning is defined by
                    // WebApiUtils.
                    WebApiUtils.getInstance().postSendSecurityCode(mPhoneNumberView.getText().toString(), WebApiUtils.SENDSMS_SIGN_UP, "", new WebApiResponseListener() {
                        @Override
                        public void onSuccess(CoreObject object) {
                            ProjectUtils.showToast(mActivity, "验证码发送成功");
                        }

                        @Override
                        public void onFailure(WebApiError error) {
                            // Re-enabled on failure so the user can retry; a retry starts the
                            // countdown again in place of the running one.
                            mGetCodeButton.setEnabled(true);
                            Log.e("send code", "failed = " + error.getClientMessage());
                            ProjectUtils.showToast(mActivity, error.getClientMessage());

                        }

                        @Override
                        public void onError(String error) {
                            mGetCodeButton.setEnabled(true);
                            Log.e("send code", "error = " + error);
                            ProjectUtils.showToast(mActivity, "验证码发送失败，请重试");
                        }
                    });
                } else{
                    ProjectUtils.showNetErrorToast(mActivity);
                }
                break;
            case R.id.btn_submit:
                final String number = mPhoneNumberView.getText().toString();
                String password = mPasswordView.getText().toString();
                String passwordAgain = mPasswordAgainView.getText().toString();
                String securityCode = mSecurityCodeView.getText().toString();
                String inviteCode = mInviteCode.getText().toString();
                // Checks run in this order and only the first failing one shows its toast; e.g. a
                // filled number with an empty password shows the password message and skips the
                // rest. Here the number is only checked for being non-empty, not against
                // isPhoneNumber, and the invite code may be empty.
                if(TextUtils.isEmpty(number)){
                    ProjectUtils.showToast(this, "请输入手机号码");
                } else if(TextUtils.isEmpty(password)){
                    ProjectUtils.showToast(this, "请输入密码");
                } else if(!password.equals(passwordAgain)){
                    ProjectUtils.showToast(this, "两次密码不一致");
                } else if(TextUtils.isEmpty(securityCode)){
                    ProjectUtils.showToast(this, "请输入验证码");
                } else if(!mCheckbox.isChecked()){
                    ProjectUtils.showToast(this, "要同意用户使用协议哦~");
                } else{
                    if(ProjectUtils.isNetworkAvailable()) {
                        WebApiUtils.getInstance().postSignUp(number, securityCode, password, inviteCode, new WebApiResponseListener() {
                            @Override
                            public void onSuccess(CoreObject object) {
                                // The cast relies on postSignUp handing back a LoginResponse; any
                                // other CoreObject would throw ClassCastException here.
                                LoginResponse response = (LoginResponse) object;
                                SessionContext.getInstance().saveUser(response);
                                // The ACTION_FINISH_LOGIN_ACTIVITY broadcast reaches any receiver
                                // registered for it in this process; with finish() below, the
                                // sign-up screen also leaves the back stack once MainActivity
                                // starts.
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(LoginActivity.ACTION_FINISH_LOGIN_ACTIVITY));
                                startActivity(new Intent(mActivity, MainActivity.class));
                                finish();
                            }

                            @Override
                            public void onFailure(WebApiError error) {
                                ProjectUtils.showToast(mActivity, error.getClientMessage());

                            }

                            @Override
                            public void onError(String error) {
                                Log.e("sign up", "error = " + error);
                                ProjectUtils.showToast(mActivity, "注册失败，请重试");
                            }
                        });
                    } else {
                        ProjectUtils.showNetErrorToast(mActivity);
                    }
                }

                break;
            case R.id.tv_agreement:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Starts a fresh countdown of one-second ticks, the first one second after the call; any
     * earlier Timer is cancelled first so two countdowns never lower time together. Trace: ticks 1
     * to 59 show "59秒" down to "1秒", and tick 60 finds time at 1 and restores the button, about 60
     * seconds after the press.
     */
    private void setTime(){
        time = 60;
        if (mTimer != null) {
            mTimer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Ticks arrive on the Timer's background thread; moving to the UI thread lets them
                // touch the button and keeps every read and write of time on one thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(time <= 1) {
                            // Only the TimerTask is cancelled; its Timer thread ends with the next
                            // countdown or with the screen.
                            cancel();
                            mGetCodeButton.setEnabled(true);
                            mGetCodeButton.setText("获取验证码");
                        } else {
                            mGetCodeButton.setText(--time + "秒");
                        }
                    }
                });

            }
        };
        // A new Timer each time, since a cancelled java.util.Timer cannot schedule again.
        mTimer = new Timer();
        mTimer.schedule(task, 1000, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so queued ticks do not post button updates after the screen is
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}

/*
 * Lets a user reset a forgotten password. Typing a valid phone number enables the code button.
 * Tapping that button asks the server to text a security code and starts a 60-second countdown on
 * the button. The submit button checks the four fields in turn, then posts the number, code and
 * new password. The countdown state lives in the time field and mTimer: setTime replaces any
 * running countdown and onDestroy cancels it. A successful reset shows a dialog, and tapping or
 * dismissing that dialog closes the screen.
 */
package com.sydefen.custom.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.core.WebApiResponseListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.utils.ProjectUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码
 */
public class FindPassWordActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText mPhoneNumberView; // 手机号
    private EditText mPasswordView; // 密码
    private EditText mPasswordAgainView; // 确认密码
    private EditText mSecurityCodeView; // 验证码
    private Button mGetCodeButton; // 获取验证码按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        findViewById(R.id.layout_title).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.btn_return).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.title)).setText("找回密码");

        mPhoneNumberView = (EditText) findViewById(R.id.edittext_number); // 手机号
        mPasswordView = (EditText) findViewById(R.id.edittext_password); // 密码
        mPasswordAgainView = (EditText) findViewById(R.id.edittext_password_again); // 确认密码
        mSecurityCodeView = (EditText) findViewById(R.id.edittext_security_code); // 验证码

        mGetCodeButton = (Button) findViewById(R.id.btn_get_code); // 获取验证码
        mGetCodeButton.setOnClickListener(this);
        // Starts disabled because the number field is empty at first; only the phone watcher below
        // turns it on.
        mGetCodeButton.setEnabled(false);

        findViewById(R.id.btn_submit).setOnClickListener(this); // 提交
        mPhoneNumberView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button follows the current text: a valid number
                // enables it and any other text disables it, whether or not a countdown is
                // running.
                if (ProjectUtils.isPhoneNumber(s.toString())) {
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
        case R.id.btn_submit: // 提交
            // The checks below run in this order. The first one that fails shows its toast and
            // leaves the switch, so no request is sent. The number is only checked for being
            // non-empty here, not for its format.
            String phoneNumber = mPhoneNumberView.getText().toString();
            String password = mPasswordView.getText().toString();
            String passwordAgain = mPasswordAgainView.getText().toString();
            String securityCode = mSecurityCodeView.getText().toString();
            if (TextUtils.isEmpty(phoneNumber)) {
                ProjectUtils.showToast(this, "请输入手机号码");
                break;
            }
            if (TextUtils.isEmpty(password)) {
                ProjectUtils.showToast(this, "请输入密码");
                break;
            }
            // Exact string comparison, so an empty confirmation against a non-empty password
            // counts as a mismatch, e.g. "abc" against "".
            if (!password.equals(passwordAgain)) {
                ProjectUtils.showToast(this, "两次密码不一致");
                break;
            }
            if (TextUtils.isEmpty(securityCode)) {
                ProjectUtils.showToast(this, "请输入验证码");
                break;
            }
            // Only reached when all four fields pass. The server's answer decides the outcome:
            // onFailure shows the error's client message and onError shows a fixed retry message.
            if (ProjectUtils.isNetworkAvailable()) {
                WebApiUtils
                        .getInstance()
                        .postFindPassword(phoneNumber, securityCode,
                                password, new WebApiResponseListener() {

                                    @Override
                                    public void onSuccess(CoreObject object) {
                                        showSuccessDialog();
                                    }

                                    @Override
                                    public void onFailure(WebApiError error) {
                                        ProjectUtils.showToast(mActivity,
                                                error.getClientMessage());
                                    }

                                    @Override
                                    public void onError(String error) {
                                        ProjectUtils.showToast(mActivity,
                                                "修改密码失败，请重试");
                                    }
                                });
            } else {
                ProjectUtils.showNetErrorToast(mActivity);
            }
            break;

        case R.id.btn_get_code:
            // The button is disabled and the countdown started before the network check, so with
            // no network the user sees the error toast and still waits out the countdown.
            mGetCodeButton.setEnabled(false);
            setTime();
            if (ProjectUtils.isNetworkAvailable()) {
                // The phone number is read again here, not passed in, so it is whatever the field
                // holds at tap time. The "" remarks are passed through unchanged.
                WebApiUtils.getInstance().postSendSecurityCode(
                        mPhoneNumberView.getText().toString(), WebApiUtils.SENDSMS_FIND_PASSWORD, "",
                        new WebApiResponseListener() {

                            @Override
                            public void onSuccess(CoreObject object) {
                                ProjectUtils.showToast(mActivity, "验证码发送成功");
                            }

                            @Override
                            public void onFailure(WebApiError error) {
                                // Re-enabled so the user can retry at once. The countdown already
                                // started keeps running until a retry starts it again.
                                mGetCodeButton.setEnabled(true);
                                Log.e("send code",
                                        "failed = " + error.getClientMessage());
                                ProjectUtils.showToast(mActivity,
                                        error.getClientMessage());
                            }

                            @Override
                            public void onError(String error) {
                                mGetCodeButton.setEnabled(true);
                                Log.e("send code", "error = " + error);
                                ProjectUtils.showToast(mActivity, "验证码发送失败，请重试");
                            }
                        });
            } else {
                ProjectUtils.showNetErrorToast(mActivity);
            }
            break;
        }
    }

    /**
     * Both paths end the screen: a tap on the inflated content calls finish directly, and any
     * dismissal, such as back, calls it through the dismiss listener.
     */
    private void showSuccessDialog() {
        View view = View.inflate(mActivity,
                R.layout.layout_find_password_success, null);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(mActivity,
                R.style.no_bg_dialog).setView(view).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

    }

    /**
     * Seconds left on the countdown. setTime sets it, and after that it is read and changed only
     * inside the Runnable posted to the UI thread.
     */
    int time = 60;

    /** The running countdown's timer; a new countdown and the screen's end cancel it. */
    private Timer mTimer;

    /**
     * 获取验证码按钮的倒计时，每秒更新一次
     */
    private void setTime() {
        // Reset on every call, so each request starts a full 60-second countdown, and the one
        // before it stops.
        time = 60;
        if (mTimer != null) {
            mTimer.cancel();
        }
        // The Timer calls this on its own thread, so the work is posted to the UI thread, where
        // the button may be touched.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace from 60: the first tick comes one second after scheduling and
                        // shows 59秒, and each later tick shows one less. The tick at 2 shows 1秒,
                        // and the next tick, at 1, restores the button, about 60 seconds in.
                        if (time <= 1) {
                            // This cancel() is the enclosing TimerTask's, since Runnable has no
                            // such method, so this task stops after this tick.
                            cancel();
                            mGetCodeButton.setEnabled(true);
                            mGetCodeButton.setText("获取验证码");
                        } else {
                            // Pre-decrement, so the shown number is the new value of time.
                            mGetCodeButton.setText(--time + "秒");
                        }
                    }
                });
            }
        };
        mTimer = new Timer();
        // First run after 1000 ms, then every 1000 ms; until the first run the button keeps its
        // previous text.
        mTimer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks so no task updates the button once the screen is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}

/*
 * Password change screen. On submit it checks that the old and new passwords are non-empty and
 * that the confirmation matches. If the network is available, it posts the signed-in user's id
 * with both passwords through WebApiUtils. Success shows a dialog, and tapping its content or
 * dismissing it finishes the activity. A server error shows its client message, and any other
 * error shows a generic retry toast.
 */
package com.sydefen.custom.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.core.WebApiResponseListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.utils.ProjectUtils;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mOldPasswordView; // 原密码
    private EditText mPasswordView; // 新密码
    private EditText mPasswordAgainView; // 确认新密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("修改密码");

        mOldPasswordView = (EditText) findViewById(R.id.edittext_password_old);
        mPasswordView = (EditText) findViewById(R.id.edittext_password);
        mPasswordAgainView = (EditText) findViewById(R.id.edittext_password_again);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            String oldPassword = mOldPasswordView.getText().toString();
            String password = mPasswordView.getText().toString();
            String passwordAgain = mPasswordAgainView.getText().toString();
            // Each check ends with break, so one tap reports only the first problem found and
            // sends nothing.
            if (TextUtils.isEmpty(oldPassword)) {
                ProjectUtils.showToast(this, "请输入原密码");
                break;
            }
            if (TextUtils.isEmpty(password)) {
                ProjectUtils.showToast(this, "请输入新密码");
                break;
            }
            // Matching is exact. An empty confirmation needs no separate check, because it differs
            // from any non-empty new password.
            if (!password.equals(passwordAgain)) {
                ProjectUtils.showToast(this, "两次密码不一致");
                break;
            }
            // Without a network the request is not sent at all; only the network toast appears.
            if (ProjectUtils.isNetworkAvailable()) {
                // The id comes from the stored session; it is 0 when nobody is signed in.
                int userId = SessionContext.getInstance().getUser().getId();
                WebApiUtils.getInstance().postModifyPassword(userId, oldPassword, password,
                        new WebApiResponseListener() {

                            @Override
                            public void onSuccess(CoreObject object) {
                                showSuccessDialog();
                            }

                            @Override
                            public void onFailure(WebApiError error) {
                                // mActivity is used because inside the anonymous listener "this"
                                // is the listener, not the activity.
                                ProjectUtils.showToast(mActivity, error.getClientMessage());
                            }

                            @Override
                            public void onError(String error) {
                                // Any failure that is not a parsed server error ends up here, with
                                // a fixed message in place of the raw error text.
                                ProjectUtils.showToast(mActivity, "修改密码失败，请重试");
                            }
                        });
            } else {
                ProjectUtils.showNetErrorToast(mActivity);
            }
            break;
        }
    }

    /**
     * 点击对话框或对话框消失时关闭本页面
     */
    private void showSuccessDialog() {
        // The view is inflated without a parent, so the dialog supplies its layout parameters.
        View view = View.inflate(mActivity, R.layout.layout_change_password_success, null);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the message closes the whole screen, not only the dialog.
                finish();
            }
        });
        ((TextView) view.findViewById(R.id.textview)).setText("修改密码成功");
        // show() creates and displays the dialog in one step and returns it, so the dismiss
        // listener is attached afterwards.
        AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.no_bg_dialog).setView(view)
                .show();
        // Leaving the dialog by back or an outside tap also closes the screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}

/*
 * Robolectric end-to-end tests of the account flows against the in-process Backend. Each test
 * drives real activities by typing into fields and clicking views, then checks SessionContext and
 * the backend's answers. Web calls are asynchronous, so assertions follow waits such as idleUntil,
 * awaitToast or awaitDialog instead of coming straight after clicks. Tests that need an existing
 * account create one with signUp; where a signed-out start is needed, they call signOut before
 * launching LoginActivity.
 */
package com.sydefen.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.LoginResponse;
import com.sydefen.custom.data.UpdateVersionInfo;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.ui.AgreementActivity;
import com.sydefen.custom.ui.ChangePasswordActivity;
import com.sydefen.custom.ui.FindPassWordActivity;
import com.sydefen.custom.ui.LoginActivity;
import com.sydefen.custom.ui.MainActivity;
import com.sydefen.custom.ui.MyCarsActivity;
import com.sydefen.custom.ui.SignUpActivity;
import com.sydefen.server.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppHarness {
    /**
     * The account number used throughout, apart from the unregistered number and the new phone
     * number used below.
     */
    private static final String PHONE = "13900000001";

    private static void click(Activity activity, int id) {
        // performClick runs the view's click listener synchronously on the test thread.
        activity.findViewById(id).performClick();
    }

    private static Dialog awaitDialog() {
        // This waits until any dialog exists and returns the latest one, so a dialog left from
        // earlier in the same test would satisfy it at once.
        idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Log in: a wrong password shows the backend's message and stays; the right one opens the main screen. */
    @Test
    public void logInSavesTheSessionAndOpensTheMainScreen() {
        signUp(PHONE, "secret");
        // Clearing the session makes the flow start from a signed-out state.
        SessionContext.getInstance().signOut();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edittext_number, PHONE);
        type(login, R.id.edittext_password, "wrong");
        click(login, R.id.btn_login);
        // The exact backend message is expected in the toast.
        awaitToast("手机号或密码错误");
        // A wrong password must keep the screen open and store no session.
        assertFalse(login.isFinishing());
        assertFalse(SessionContext.getInstance().isSignin());

        type(login, R.id.edittext_password, "secret");
        click(login, R.id.btn_login);
        // The wait is needed because the screen finishes only after the asynchronous login
        // response.
        idleUntil("login", login::isFinishing);
        nextStarted(login, MainActivity.class);
        assertEquals(PHONE, SessionContext.getInstance().getUser().getPhone());
        assertTrue(SessionContext.getInstance().isSignin());
    }

    /** Sign up from the login screen: SMS code, form, then the main screen, and the login screen closes. */
    @Test
    public void signUpSavesTheSessionAndClosesLogin() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_sign_up);
        SignUpActivity signUp = launchNext(login, SignUpActivity.class);
        View getCode = signUp.findViewById(R.id.btn_get_code);
        // The get-code button starts disabled and becomes enabled once a phone number is typed.
        assertFalse(getCode.isEnabled());
        type(signUp, R.id.edittext_number, PHONE);
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        awaitToast("验证码发送成功");

        // The code is read from Backend instead of from a real SMS.
        type(signUp, R.id.edittext_security_code, Backend.smsCode(PHONE, 1));
        type(signUp, R.id.edittext_password, "secret");
        type(signUp, R.id.edittext_password_again, "secret");
        ((CheckBox) signUp.findViewById(R.id.checkbox)).setChecked(true);
        click(signUp, R.id.btn_submit);
        idleUntil("sign-up", signUp::isFinishing);
        nextStarted(signUp, MainActivity.class);
        // Idling lets the login screen's pending finish run before it is checked.
        idle();
        // Completing sign-up must also close the login screen that opened it.
        assertTrue(login.isFinishing());
        assertEquals(PHONE, SessionContext.getInstance().getUser().getPhone());
        assertTrue(SessionContext.getInstance().isSignin());
    }

    /** Find password: one countdown after a refused code; success dialog closes the screen, the new password logs in. */
    @Test
    public void findPasswordSetsANewPassword() {
        signUp(PHONE, "secret");
        SessionContext.getInstance().signOut();
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_forget_password);
        FindPassWordActivity find = launchNext(login, FindPassWordActivity.class);
        type(find, R.id.edittext_number, "13900000009");
        // An unregistered number is refused with a toast.
        click(find, R.id.btn_get_code);
        awaitToast("该手机号尚未注册");
        type(find, R.id.edittext_number, PHONE);
        click(find, R.id.btn_get_code);
        long tapped = System.currentTimeMillis();
        awaitToast("验证码发送成功");
        // Waiting just over 1.5 s after the tap, between one and two seconds, expects exactly one
        // one-second tick of the countdown to have shown.
        idleUntil("one countdown second", () -> System.currentTimeMillis() > tapped + 1500);
        assertEquals("59秒", text(find, R.id.btn_get_code));
        type(find, R.id.edittext_security_code, Backend.smsCode(PHONE, 2));
        type(find, R.id.edittext_password, "renewed");
        type(find, R.id.edittext_password_again, "renewed");
        click(find, R.id.btn_submit);

        TextView message = awaitDialog().findViewById(R.id.textview);
        assertEquals("密码重置成功", message.getText().toString());
        ((View) message.getParent()).performClick();
        assertTrue(find.isFinishing());

        // The login screen is still open underneath, so the new password is tried there.
        type(login, R.id.edittext_number, PHONE);
        type(login, R.id.edittext_password, "renewed");
        click(login, R.id.btn_login);
        idleUntil("login", login::isFinishing);
        nextStarted(login, MainActivity.class);
    }

    /** Agreement: sign-up's link opens the screen with the agreement text. */
    @Test
    public void signUpOpensTheAgreement() {
        SignUpActivity signUp = launch(SignUpActivity.class);
        click(signUp, R.id.tv_agreement);
        AgreementActivity agreement = launchNext(signUp, AgreementActivity.class);
        assertEquals("用户协议", text(agreement, R.id.title));
        ArrayList<View> found = new ArrayList<>();
        // The view is found by a fragment of the agreement text, and then its full text is
        // compared with the agreement string resource.
        agreement.getWindow().getDecorView().findViewsWithText(found, "一、服务内容", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(app.getString(R.string.agreement), ((TextView) found.get(0)).getText().toString());
    }

    /** Change password from the Me tab: success dialog, then only the new password logs in. */
    @Test
    public void changePasswordReplacesTheOldOne() {
        signUp(PHONE, "secret");
        MainActivity main = launch(MainActivity.class);
        // The Me tab's change-password row, looked up inside the main screen's layout.
        main.findViewById(R.id.fragment_me).findViewById(R.id.layout_change_password).performClick();
        ChangePasswordActivity change = launchNext(main, ChangePasswordActivity.class);
        type(change, R.id.edittext_password_old, "secret");
        type(change, R.id.edittext_password, "renewed");
        type(change, R.id.edittext_password_again, "renewed");
        click(change, R.id.btn_submit);

        TextView message = awaitDialog().findViewById(R.id.textview);
        assertEquals("修改密码成功", message.getText().toString());
        // Calling the backend directly shows that the old password is now refused with code 40004
        // and the new one returns the user.
        assertEquals(40004, ((WebApiError) login(PHONE, "secret")).getCode());
        assertEquals(PHONE, ((LoginResponse) login(PHONE, "renewed")).getPhone());
    }

    /** Session expiry: a login elsewhere makes the next call answer 40008; every screen closes, login opens. */
    @Test
    public void expiredSessionSignsOutAndOpensLogin() {
        signUp(PHONE, "secret");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.fragment_me).findViewById(R.id.layout_cars).performClick();
        MyCarsActivity cars = launchNext(main, MyCarsActivity.class);
        // This second login happens outside the app, so the session stored in the app is now the
        // expired one.
        assertTrue(login(PHONE, "secret") instanceof LoginResponse);

        // The order tab's refresh is used only to make the app send a web call.
        main.findViewById(R.id.fragment_order).findViewById(R.id.btn_refresh).performClick();
        awaitToast("登录过期，请重新登录");
        // Both the main screen and the car list opened over it must close, as the BaseActivity
        // registry allows.
        assertTrue(main.isFinishing());
        assertTrue(cars.isFinishing());
        assertFalse(SessionContext.getInstance().isSignin());
        nextStarted(main, LoginActivity.class);
    }

    /** The public calls with no screen: feedback, change phone, version check, image loader. */
    @Test
    public void publicCallsWithoutAScreenWork() {
        WebApiUtils api = WebApiUtils.getInstance();
        int id = signUp(PHONE, "secret").getId();
        // Calls that return no object are expected to answer "ok", and the feedback text must
        // reach the backend unchanged.
        assertEquals("ok", answer(l -> api.postFeedback(id, "服务很好", l)));
        assertEquals(List.of("服务很好"), Backend.feedback());

        String newPhone = "13900000002";
        assertEquals("ok", answer(l -> api.postSendSecurityCode(newPhone, WebApiUtils.SENDSMS_CHANGE_PHONE_NUMBER, "", l)));
        assertEquals("ok", answer(l -> api.getModifyPhoneNumber(id, newPhone, Backend.smsCode(newPhone, 3), l)));
        // The new number logs in with the old password to the same user id, so the number moved
        // and no new account was created.
        assertEquals(id, ((LoginResponse) login(newPhone, "secret")).getId());

        // Asks for version code 1 and expects the server's version info for that code.
        UpdateVersionInfo version = (UpdateVersionInfo) answer(l -> api.getCheckVersion(1, l));
        assertEquals("1.0.0", version.getVersion());
        assertEquals(1, version.getCode());
        assertNotNull(api.getImageLoader());
    }
}

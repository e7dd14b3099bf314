/*
 * Tests three rule groups: ParseJsonUtils on JSON literals, how WebApiUtils routes answers to
 * callbacks, and client-side form checks that must refuse without sending. Calls records every
 * callback a request makes, so a test can see whether a call answered and how. settle() waits half
 * a second so that any request sent by mistake has time to show its effect before the test checks
 * that nothing happened.
 */
package com.sydefen.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.core.WebApiResponseArrayListener;
import com.sydefen.custom.core.WebApiResponseListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.LoginResponse;
import com.sydefen.custom.data.Order;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.ui.AgreementActivity;
import com.sydefen.custom.ui.ChangePasswordActivity;
import com.sydefen.custom.ui.FindPassWordActivity;
import com.sydefen.custom.ui.LoginActivity;
import com.sydefen.custom.ui.SignUpActivity;
import com.sydefen.custom.utils.ParseJsonUtils;
import com.sydefen.server.Backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends AppHarness {
    private static final String PHONE = "13900000001";

    /** Records every callback of a call: the success object, the WebApiError, or "error: " and the message. */
    private static final class Calls implements WebApiResponseListener, WebApiResponseArrayListener {
        /**
         * Callbacks in arrival order; empty means the call never answered.
         */
        final List<Object> got = new ArrayList<>();

        @Override
        public void onSuccess(CoreObject object) {
            got.add(object);
        }

        @Override
        public void onSuccess(List<CoreObject> list) {
            got.add(list);
        }

        @Override
        public void onFailure(WebApiError error) {
            got.add(error);
        }

        @Override
        public void onError(String error) {
            got.add("error: " + error);
        }

        /**
         * Waits until at least one callback has arrived, then returns only the first.
         */
        Object await() {
            idleUntil("the answer", () -> !got.isEmpty());
            return got.get(0);
        }
    }

    /**
     * The toast is read straight after the click, so the check must run without any request.
     */
    private static void submitShows(Activity activity, String toast) {
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Gives a request that was wrongly sent the time to come back. */
    private static void settle() {
        // Wall-clock deadline: if now is 10000 ms, end is 10500, and the looper keeps running
        // until the clock passes it.
        long end = System.currentTimeMillis() + 500;
        idleUntil("half a second", () -> System.currentTimeMillis() > end);
    }

    /** ParseJsonUtils: good answers parse; a missing key gives null, a broken list element a null entry, no "data" an empty list. */
    @Test
    public void parsersKeepGoodJsonAndDropBrokenParts() throws JSONException {
        // org.json accepts these unquoted keys and single-quoted strings.
        LoginResponse user = ParseJsonUtils.parseLoginResponse(new JSONObject(
                "{statusCode:1,data:{id:3,phone:'13900000001',token:'t0k',name:'小明',sex:'女',headImg:''}}"));
        assertEquals(3, user.getId());
        assertEquals("t0k", user.getToken());
        assertEquals("小明", user.getName());
        assertEquals("女", user.getGender());
        // A user without the remaining fields, the token among them, parses to null.
        assertNull(ParseJsonUtils.parseLoginResponse(new JSONObject("{statusCode:1,data:{id:3,phone:'1'}}")));

        WebApiError error = ParseJsonUtils.parseError(new JSONObject(
                "{statusCode:40004,sysMessage:'wrong password',clientMessage:'手机号或密码错误'}"));
        assertEquals(40004, error.getCode());
        assertEquals("手机号或密码错误", error.getClientMessage());
        assertEquals("wrong password", error.getSystemMessage());
        // An error without its messages parses to null.
        assertNull(ParseJsonUtils.parseError(new JSONObject("{statusCode:40004}")));

        String order = "{id:7,userId:3,orderNumber:'N1',price:80,vendorId:'1',vendorPhone:'13800000001',"
                + "vendorName:'蓝天',status:3,createDate:'c',receivingDate:'r',dongingDate:'d',endDate:'e',"
                + "payDate:'',cancelDate:'',address:'朝阳路1号',carInfo:'奥迪',userPhone:'13900000001',itemList:["
                + "{id:1,city:'北京市',name:'洗车',mark:'m',price:30,type:0,new:false},{id:2}]}";
        // The second order has only an id and the first order's second item likewise; both stay in
        // the lists as null entries, so the order list still has two elements.
        List<CoreObject> orders = ParseJsonUtils.parseOrders(
                new JSONObject("{statusCode:1,data:{result:[" + order + ",{id:8}]}}"));
        assertEquals(2, orders.size());
        Order first = (Order) orders.get(0);
        assertEquals("N1", first.getOrderNumber());
        assertEquals(80, first.getPrice());
        assertEquals(3, first.getStatus());
        assertEquals("蓝天", first.getMerchantName());
        assertEquals("13800000001", first.getMerchantPhoneNumber());
        // The start time comes from the dongingDate key.
        assertEquals("d", first.getStartAt());
        assertEquals("朝阳路1号", first.getAddress());
        assertEquals("洗车", first.getServices().get(0).getName());
        assertNull(first.getServices().get(1));
        assertNull(orders.get(1));
        // A reply without "data" gives an empty list, not null.
        assertTrue(ParseJsonUtils.parseOrders(new JSONObject("{statusCode:1}")).isEmpty());
        assertTrue(ParseJsonUtils.parseCars(new JSONObject("{statusCode:1}")).isEmpty());
    }

    /** WebApiUtils routing: code 1 to onSuccess, another code to onFailure, 40008 to no callback but sign-out, a timeout to onError. */
    @Test
    public void statusCodesRouteToTheirCallbacks() {
        int id = signUp(PHONE, "secret").getId();
        // login returns either a LoginResponse or a WebApiError, so the test casts by expectation.
        assertEquals(PHONE, ((LoginResponse) login(PHONE, "secret")).getPhone());
        WebApiError error = (WebApiError) login(PHONE, "wrong");
        assertEquals(40004, error.getCode());
        assertEquals("手机号或密码错误", error.getClientMessage());

        // A screen is open so that sign-out has an activity from which to start LoginActivity.
        Activity screen = launch(AgreementActivity.class);
        Calls expired = new Calls();
        WebApiUtils.getInstance().getMyCars(id, expired);
        awaitToast("登录过期，请重新登录");
        // The expired-session answer gives no callback at all, only the toast, the sign-out and
        // the login screen.
        assertTrue(expired.got.isEmpty());
        assertFalse(SessionContext.getInstance().isSignin());
        nextStarted(screen, LoginActivity.class);

        Calls timedOut = new Calls();
        // While this thread holds Backend's class monitor, any code that locks on Backend.class
        // waits, so the pending call should end in the client's timeout error.
        synchronized (Backend.class) {
            WebApiUtils.getInstance().getOrders(id, 0, timedOut);
            assertEquals("error: 获取服务超时", timedOut.await());
        }
    }

    /** Form checks: mismatched passwords in sign-up, find and change password, or an unticked agreement, show a toast and send nothing. */
    @Test
    public void formMistakesShowAToastAndSendNothing() {
        // Registers PHONE so that change-password runs signed in and that account can log in at
        // the end.
        signUp(PHONE, "secret");
        SignUpActivity signUp = launch(SignUpActivity.class);
        type(signUp, R.id.edittext_number, "13900000002");
        type(signUp, R.id.edittext_security_code, "123456");
        type(signUp, R.id.edittext_password, "abc123");
        type(signUp, R.id.edittext_password_again, "abc124");
        CheckBox agree = (CheckBox) signUp.findViewById(R.id.checkbox);
        agree.setChecked(true);
        // Passwords differ while the agreement is ticked, so the mismatch toast shows.
        submitShows(signUp, "两次密码不一致");
        type(signUp, R.id.edittext_password_again, "abc123");
        agree.setChecked(false);
        // With matching passwords and the agreement unticked, the agreement toast shows instead.
        submitShows(signUp, "要同意用户使用协议哦~");

        FindPassWordActivity find = launch(FindPassWordActivity.class);
        type(find, R.id.edittext_number, PHONE);
        type(find, R.id.edittext_security_code, "123456");
        type(find, R.id.edittext_password, "abc123");
        type(find, R.id.edittext_password_again, "abc124");
        submitShows(find, "两次密码不一致");

        ChangePasswordActivity change = launch(ChangePasswordActivity.class);
        type(change, R.id.edittext_password_old, "secret");
        type(change, R.id.edittext_password, "abc123");
        type(change, R.id.edittext_password_again, "abc124");
        submitShows(change, "两次密码不一致");

        // If no request went out, no late toast or dialog appears during settle.
        int shown = ShadowToast.shownToastCount();
        settle();
        assertEquals(shown, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
        // The old password still works and the second number was never registered, so no form sent
        // anything.
        assertTrue(login(PHONE, "secret") instanceof LoginResponse);
        assertTrue(login("13900000002", "abc123") instanceof WebApiError);
    }

    /** No network: the login button shows the offline toast and sends nothing. */
    @Test
    public void loginWithoutNetworkShowsTheOfflineToast() {
        signUp(PHONE, "secret");
        // Signs out so that a login attempt would change the session state.
        SessionContext.getInstance().signOut();
        online(false);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edittext_number, PHONE);
        type(login, R.id.edittext_password, "secret");
        login.findViewById(R.id.btn_login).performClick();
        // The offline toast shows at once, before any request.
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());

        settle();
        // No screen starts and the user stays signed out once late answers have had time to
        // arrive.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SessionContext.getInstance().isSignin());
    }
}

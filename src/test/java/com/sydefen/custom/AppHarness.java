package com.sydefen.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.core.WebApiResponseArrayListener;
import com.sydefen.custom.core.WebApiResponseListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.LoginResponse;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.ui.BaseActivity;
import com.sydefen.custom.ui.MainFragment;
import com.sydefen.server.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the backend stand-in, started once for the run and
 * emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected Application app;
    private NetworkInfo network;

    @Before
    public void startBackend() {
        // Each test starts with an empty backend, so users, cars and orders from an earlier test
        // never show up in this one.
        Backend.start();
        Backend.reset();
        // These statics outlive a single test. Without resetting them, an open order found in one
        // test would redirect the at-door button in the next.
        BaseActivity.mActivities.clear();
        MainFragment.hasUnpayedOrder = false;
        MainFragment.orderNumber = null;
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the app's location code runs as it would on a device that has
        // already allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Kept so that online(true) restores this same network object. online(false) replaces it
        // with null, and the app reads that as offline.
        network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
    }

    /** Takes the device off the network or puts it back. */
    protected void online(boolean online) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online ? network : null);
    }

    /** Whether a progress bar shows anywhere in the view. */
    protected static boolean progressShown(View view) {
        // isShown() needs the bar and all its ancestors to be visible. A bar inside a hidden
        // layout therefore counts as not shown.
        if (view instanceof ProgressBar) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (progressShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static boolean progressShown(Activity activity) {
        return progressShown(activity.getWindow().getDecorView());
    }

    /** Lets the answers still on their way arrive in this test, not in the next one. */
    @After
    public void drainAnswers() throws InterruptedException {
        // 25 rounds of idle plus 10 ms is about 250 ms. An answer slower than that still arrives
        // during the next test.
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /** Idles the main looper, where Volley answers, until the condition holds (10 s at most). */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before checking, so callbacks already posted get to run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition. A condition that becomes true on
            // the last round still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Volley's network threads need real time to post their answers to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The wait sits inside test bodies and lambdas, so interruption becomes an
                // unchecked failure instead of a checked exception.
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void awaitToast(String text) {
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(app, activity));
    }

    /** The next activity that {@code from} started, after checking its class; not launched. */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        // This call consumes the intent, so a second call returns the activity started after it,
        // or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Launches the next activity that {@code from} started, after checking its class. */
    protected static <T extends Activity> T launchNext(Activity from, Class<T> expected) {
        return launch(expected, nextStarted(from, expected));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The call's answer: the object (or "ok"), the WebApiError, or "error: " and the message. */
    protected static Object answer(Consumer<WebApiResponseListener> call) {
        // A one-slot array lets the listener set a value the lambda can't assign directly. Null
        // means no answer yet.
        Object[] answer = new Object[1];
        call.accept(new WebApiResponseListener() {
            @Override
            public void onSuccess(CoreObject object) {
                // A success with no object becomes "ok", so the wait below still ends and callers
                // can assert on it.
                answer[0] = object == null ? "ok" : object;
            }

            @Override
            public void onFailure(WebApiError error) {
                answer[0] = error;
            }

            @Override
            public void onError(String error) {
                answer[0] = "error: " + error;
            }
        });
        // All three callbacks store a non-null value, so any outcome ends the wait. No answer at
        // all fails after 10 s.
        idleUntil("the answer", () -> answer[0] != null);
        return answer[0];
    }

    /** The login call's answer, as {@link #answer} gives it. */
    protected static Object login(String phone, String password) {
        return answer(l -> WebApiUtils.getInstance().postLogin(phone, password, l));
    }

    /** The user's cars as the backend lists them to the app. */
    protected static List<CoreObject> myCars(int userId) {
        // fail() in these callbacks throws on the main looper while idleUntil idles it, so the
        // test fails inside the wait.
        List<List<CoreObject>> answer = new ArrayList<>();
        WebApiUtils.getInstance().getMyCars(userId, new WebApiResponseArrayListener() {
            @Override
            public void onSuccess(List<CoreObject> list) {
                answer.add(list);
            }

            @Override
            public void onFailure(WebApiError error) {
                fail(error.getClientMessage());
            }

            @Override
            public void onError(String error) {
                fail(error);
            }
        });
        idleUntil("the cars", () -> !answer.isEmpty());
        return answer.get(0);
    }

    /** Signs a new user up through the app's own calls and keeps the session, as sign-up does. */
    protected static LoginResponse signUp(String phone, String password) {
        // The code has to be sent before sign-up can use it. Backend.smsCode reads the code issued
        // for this phone.
        assertEquals("ok", answer(l -> WebApiUtils.getInstance().postSendSecurityCode(phone,
                WebApiUtils.SENDSMS_SIGN_UP, "", l)));
        LoginResponse user = (LoginResponse) answer(l -> WebApiUtils.getInstance().postSignUp(phone,
                Backend.smsCode(phone, 1), password, "", l));
        // Activities launched later read this session. Without it they would run as signed out.
        SessionContext.getInstance().saveUser(user);
        return user;
    }
}

/*
 * Drives the app's start-up through Robolectric by running the splash screen on the main looper
 * and checking the activity it opens next: for a first run it shows the introduction and then
 * login, and for a signed-in user it opens the main screen.
 */
package com.sydefen.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.ui.IntroduceActivity;
import com.sydefen.custom.ui.LoginActivity;
import com.sydefen.custom.ui.MainActivity;
import com.sydefen.custom.ui.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppHarness {

    /**
     * Idles the main looper for 1900 ms and then 200 ms more, so the splash must still be open at
     * 1900 ms and finishing by 2100 ms. It returns the finishing splash so the caller can follow
     * it.
     */
    private WelcomeActivity splash() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse("the splash waits 2 s", welcome.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(welcome.isFinishing());
        return welcome;
    }

    @Test
    public void firstRunShowsTheIntroductionOnceThenLogin() {
        IntroduceActivity intro = launchNext(splash(), IntroduceActivity.class);
        // The first-run flag is already cleared once the introduction is showing, before its start
        // button is pressed.
        assertFalse(SessionContext.getInstance().showIntroduce());
        intro.findViewById(R.id.btn_start).performClick();
        nextStarted(intro, LoginActivity.class);
        assertTrue(intro.isFinishing());

        // A second splash, with the flag now cleared, skips the introduction and goes straight to
        // login.
        nextStarted(splash(), LoginActivity.class);
    }

    @Test
    public void signedInUserGoesStraightToTheMainScreen() {
        // Clearing the flag first keeps the introduction out of the route, so only the sign-up
        // decides where the splash leads.
        SessionContext.getInstance().setNotShowIntroduce();
        signUp("13900000001", "secret");
        MainActivity main = launchNext(splash(), MainActivity.class);
        assertEquals("首页", text(main.findViewById(R.id.fragment_main), R.id.title));
    }
}

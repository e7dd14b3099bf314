/*
 * Checks the Me tab of the main screen for a freshly signed-up user: profile display and edits,
 * the rows that open other screens, and logging out. Before each test the user signs up,
 * MainActivity launches and the me button is clicked; the looper is idled so the tab switch
 * completes before the fragment is checked. backendUser logs in again to read the stored profile;
 * because it replaces the session's token, it is used only after the screen checks.
 */
package com.sydefen.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.data.LoginResponse;
import com.sydefen.custom.ui.AgreementActivity;
import com.sydefen.custom.ui.LoginActivity;
import com.sydefen.custom.ui.MainActivity;
import com.sydefen.custom.ui.MyCarsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeTest extends AppHarness {
    private static final String PHONE = "13900000001";

    private MainActivity main;
    private View me;

    @Before
    public void openTheMeTab() {
        signUp(PHONE, "secret");
        main = launch(MainActivity.class);
        main.findViewById(R.id.btn_me).performClick();
        // Lets the tab switch complete; without it the Me fragment may not be shown yet.
        idle();
        me = main.findViewById(R.id.fragment_me);
        assertTrue(me.isShown());
    }

    private void tap(int id) {
        me.findViewById(id).performClick();
    }

    /** The backend's view of the user, from a fresh login answer (it replaces the session's token). */
    private static LoginResponse backendUser() {
        return (LoginResponse) login(PHONE, "secret");
    }

    /** Me tab: shows phone and version; name and gender edits are shown, kept in the session and on the backend. */
    @Test
    public void profileShowsAndEditsNameAndGender() {
        assertEquals(PHONE, text(me, R.id.phone));
        // A freshly signed-up user has no name yet.
        assertEquals("", text(me, R.id.name));
        assertEquals("1.0.0", text(me, R.id.version));

        tap(R.id.layout_name);
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_text)).setText("小明");
        // The positive button saves the name; idling lets the update reach the screen.
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("小明", text(me, R.id.name));

        tap(R.id.layout_gender);
        AlertDialog genderDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        genderDialog.findViewById(R.id.layout_female).performClick();
        // Choosing a gender closes its dialog without a confirm button.
        assertFalse(genderDialog.isShowing());
        assertEquals("女", text(me, R.id.gender_text));

        // A second MainActivity reads the profile from the session, showing the edits were kept
        // locally.
        View again = launch(MainActivity.class).findViewById(R.id.fragment_me);
        assertEquals(PHONE, text(again, R.id.phone));
        assertEquals("小明", text(again, R.id.name));
        assertEquals("女", text(again, R.id.gender_text));

        // The backend save is asynchronous, so each pass logs in again until both fields match or
        // 10 s pass.
        idleUntil("the backend profile", () -> {
            LoginResponse user = backendUser();
            return "小明".equals(user.getName()) && "女".equals(user.getGender());
        });
    }

    /** Me tab rows: version check, service line dialer, agreement, my cars. */
    @Test
    public void rowsOpenWhatTheyName() {
        tap(R.id.layout_check_version);
        // The version check answers with its toast at once.
        assertEquals("当前是最新版本", ShadowToast.getTextOfLatestToast());

        tap(R.id.layout_400);
        // Tapping the number in the dialog starts ACTION_DIAL with a tel URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_400).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());

        tap(R.id.layout_agreement);
        nextStarted(main, AgreementActivity.class);

        tap(R.id.layout_cars);
        // Type 1 opens the plain car list, unlike the picker's type 2.
        assertEquals(1, nextStarted(main, MyCarsActivity.class).getIntExtra("type", 0));
    }

    /** Log out: signed out, login opens, the main screen closes. */
    @Test
    public void logOutOpensLogin() {
        // Logging out clears the session, starts LoginActivity and finishes the main screen.
        tap(R.id.btn_logout);
        assertFalse(SessionContext.getInstance().isSignin());
        nextStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }
}

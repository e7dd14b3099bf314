/*
 * The start. Android is this app's host; here Robolectric is. This does the host's part the way a
 * device does, and no more: it starts the backend stand-in on this machine and points the app's
 * server setting at it, keeps the app's data between runs (in target/start-data, or the folder
 * named by -Dstart.data; delete it for a fresh install), grants the manifest's permissions as an
 * install does, lets Robolectric start the application, launches the launcher activity and each
 * activity the app starts after it, lets the 2-second splash run, and prints the screen it
 * reaches. Run it with the command in the README.
 */
package com.sydefen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydefen.server.Backend;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + Backend.start());
        Application app = RuntimeEnvironment.getApplication();
        // A missing saved folder gives a null file list, so nothing is copied and the app starts
        // as a fresh install.
        File saved = new File(System.getProperty("start.data", "target/start-data"), "shared_prefs");
        File prefs = new File(app.getDataDir(), "shared_prefs");
        copy(saved, prefs);
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Grants every permission the manifest requests, so permission checks pass as they would
        // after an install.
        shadowOf(app).grantPermissions(permissions);

        Activity top = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // 50 steps of 500 ms make 25 s of main-looper time, well past the 2-second splash. The 100
        // ms sleeps are real time and give the backend's own threads a chance to answer.
        for (int step = 0; step < 50; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // Only the newest started activity becomes top; earlier ones are not finished
                // here.
                top = launch(next);
            } else {
                Thread.sleep(100);
            }
        }
        System.out.println("screen: " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView());
        // Copied back only after the loop, so the next run starts from the state this run ended
        // in.
        copy(prefs, saved);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * A view that is not visible is skipped with its whole subtree. An empty text falls back to
     * the hint.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Existing files at the target are overwritten; files found only at the target are kept.
     */
    private static void copy(File from, File to) throws Exception {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }
}

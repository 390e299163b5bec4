/*
 * Drives the app from its launcher activity through each screen it opens by itself and prints each
 * screen's simple class name, stopping at SkipActivity. First it grants every permission the
 * manifest requests and allows overlay drawing, so no screen stops to ask. Each pass builds the
 * activity named by the current intent, and Flow.nextStarted supplies the intent for the next
 * pass.
 */
package com.galnenia.phonecallerfullscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galnenia.phonecallerfullscreen.Activitis.SkipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * The host's part of start.sh: launches the manifest's launcher activity as Android would, lets
 * the app go on by itself, and prints each screen it reaches, up to SkipActivity. The user's part
 * is granting what the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions the manifest lists, read back through GET_PERMISSIONS, so
        // later permission checks in the app find them held.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Settings.canDrawOverlays will report true, so an overlay permission screen is not
        // entered.
        ShadowSettings.setCanDrawOverlays(true);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (true) {
            // setup() runs create, start, resume and visible, so anything a screen starts from
            // those callbacks, such as the next activity, is recorded before nextStarted reads it.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            // Reaching SkipActivity is the loop's only exit.
            if (screen instanceof SkipActivity) {
                return;
            }
            intent = Flow.nextStarted(screen);
        }
    }
}

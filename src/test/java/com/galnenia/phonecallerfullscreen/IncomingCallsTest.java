/*
 * Robolectric tests that drive incoming-call handling end to end by sending phone-state broadcasts
 * and then checking what the app's receivers did: caller details in SharedState, which
 * caller-screen service was started or stopped, the window overlays, screen brightness, the torch
 * and the last call result. A ColorPhoneDbHelper prepared in setUp holds per-number screens and
 * the block list. Each test passes states through phone() in the order a real call produces them
 * (RINGING, then OFFHOOK and/or IDLE), so later assertions depend on that order. Two shadows stand
 * in for device limits: a camera that allows only one unreleased handle, and system settings that
 * can refuse writes.
 */
package com.galnenia.phonecallerfullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.broadcast.NotificationReceiver;
import com.galnenia.phonecallerfullscreen.broadcast.database.ColorPhoneDbHelper;
import com.galnenia.phonecallerfullscreen.callservice.ColorCall_IS_SC;
import com.galnenia.phonecallerfullscreen.callservice.ImageCallerScreenPreviewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallsTest {
    /**
     * Used both as the saved caller-video path and as the per-number screen in the database, so
     * the first test can check that the path reaches SharedState.videoPath unchanged.
     */
    private static final String VIDEO = "/sdcard/CallerScreen/Videos/LoveStory/love/love.mp4";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A camera that, as a phone's, cannot be opened again while an earlier handle is unreleased. */
    @Implements(Camera.class)
    public static class OneClientCamera extends ShadowCamera {
        /**
         * Static, so it outlives a test; each test that uses this shadow sets it to null first so
         * an earlier test's handle cannot make open() throw.
         */
        static Camera held;

        @Implementation
        protected static Camera open() {
            // Opening again is allowed when nothing was opened yet or the earlier handle was
            // released, so a receiver that fails to release the camera makes the next call's
            // open() throw.
            if (held != null && !((ShadowCamera) Shadow.extract(held)).isReleased()) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Records the new handle so the next open() can check whether it was released.
            return held = ShadowCamera.open();
        }
    }

    /** System settings that refuse writes, as for an app not given write-settings access. */
    @Implements(Settings.System.class)
    public static class NoWriteSettings extends ShadowSettings.ShadowSystem {
        /**
         * Static and shared with RingtonesTest; tests set it to true only around the step under
         * test and back to false straight after, so setup writes and later tests are not refused.
         */
        static boolean denied;

        private static void check() {
            if (denied) {
                throw new SecurityException("not allowed to modify system settings");
            }
        }

        @Implementation
        protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int user) {
            check();
            return ShadowSettings.ShadowSystem.putStringForUser(resolver, name, value, user);
        }

        @Implementation
        protected static boolean putString(ContentResolver resolver, String name, String value) {
            check();
            return ShadowSettings.ShadowSystem.putString(resolver, name, value);
        }
    }
    private ColorPhoneDbHelper database;

    @Before
    public void setUp() throws Exception {
        database = new ColorPhoneDbHelper(app);
        database.prepareDatabase();
        // A known starting brightness of 77, which the first test expects the video screen to save
        // and the end of the call to restore.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 77);
    }

    /** A PHONE_STATE broadcast as the phone sends it, then the receivers' posted work. */
    private void phone(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Runs the main looper 200 ms ahead so work the receivers post with short delays has run
        // before the caller asserts; the torch tests idle further on their own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private Intent startedService() {
        // Pops the next queued started-service intent, so each call consumes one; it returns null
        // when none was started.
        return shadowOf(app).getNextStartedService();
    }

    private List<View> overlays() {
        // The views added to the window manager, which is where the caller screens show up as
        // overlays.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void aRingingNumberWithItsOwnScreenShowsTheVideoScreenUntilTheCallIsAnswered() {
        new UserPrefs(app).setCallerVideoUri(VIDEO);
        database.insertSetScreen("9876543210", "100", VIDEO);
        // The ringing number carries a "+91" prefix while the database row and the later
        // assertions use the ten digits without it.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+919876543210");
        assertEquals("9876543210", SharedState.callerNumber);
        assertEquals("Unknown", SharedState.callerName);
        assertNotNull(SharedState.callerPhoto);
        assertEquals(VIDEO, SharedState.videoPath);
        Intent started = startedService();
        assertEquals(ColorCall_IS_SC.class.getName(), started.getComponent().getClassName());

        // Creating the service from the intent the receiver started is what adds the overlay and
        // saves the brightness asserted next.
        ServiceController<ColorCall_IS_SC> service = Robolectric.buildService(ColorCall_IS_SC.class, started).create();
        assertEquals(77, SharedState.savedBrightness);
        // The newest overlay is the last in the list, so this is the screen the service just
        // added.
        View screen = overlays().get(overlays().size() - 1);
        assertEquals("Unknown", ((TextView) screen.findViewById(R.id.c_name)).getText().toString());
        assertEquals("9876543210", ((TextView) screen.findViewById(R.id.c_num)).getText().toString());

        // Brightness is changed mid-call so the next check shows OFFHOOK writes back the saved 77
        // rather than leaving the current value.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "+919876543210");
        assertEquals(ColorCall_IS_SC.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(77, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        service.destroy();
        // Destroying the service must remove its overlay; no overlay left means none leaked.
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void applyForAllShowsThePictureScreenForAnyNumberAndTheEndOfTheCallRemovesIt() {
        new UserPrefs(app).setCallerVideoUri("/sdcard/leaf.jpg");
        // With "pos" at 100 and a picture path as "video_url", the test expects a screen for a
        // number that has no database row, and the image service rather than the video one.
        app.getSharedPreferences("ColorPhone", 0).edit().putInt("pos", 100).putString("video_url", "/sdcard/leaf.jpg").commit();
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101");
        assertEquals("/sdcard/leaf.jpg", SharedState.videoPath);
        Intent started = startedService();
        assertEquals(ImageCallerScreenPreviewService.class.getName(), started.getComponent().getClassName());
        ServiceController<ImageCallerScreenPreviewService> service =
                Robolectric.buildService(ImageCallerScreenPreviewService.class, started).create();
        assertEquals(1, overlays().size());

        phone(TelephonyManager.EXTRA_STATE_IDLE, "5550101");
        assertEquals(ImageCallerScreenPreviewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void aNumberWithNoScreenStartsNothing() {
        // The database has a screen only for a different number, so the ringing 5550101 matches no
        // screen and no service starts.
        database.insertSetScreen("9876543210", "100", VIDEO);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101");
        assertNull(startedService());
    }

    @Test
    public void blockListTorchAndMissedCallState() {
        // 5550199 goes into block_list for the last step of this test.
        database.getWritableDatabase().execSQL("INSERT INTO block_list(number) VALUES ('5550199')");
        // With "bf" set, a ringing call is expected to open the camera and switch the torch on and
        // off.
        app.getSharedPreferences("ColorPhone", 0).edit().putBoolean("bf", true).commit();

        // OFFHOOK then IDLE with no ringing first gives result "cd".
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550101");
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5550101");
        assertEquals("cd", SharedState.lastCallResult);

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101");
        Camera camera = NotificationReceiver.camera;
        // After 500 ms the torch is on and after another 500 ms it is off, so the flash alternates
        // on a timer posted to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // RINGING straight to IDLE, with no OFFHOOK between, gives result "ms".
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5550101");
        assertEquals("ms", SharedState.lastCallResult);

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101");
        // The same ringing call answered before it ends goes back to "cd".
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550101");
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5550101");
        assertEquals("cd", SharedState.lastCallResult);

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550199");
        // The blocked number rings and ends unanswered, yet the result stays "cd" instead of "ms",
        // so a block-list number is not recorded as "ms".
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5550199");
        assertEquals("cd", SharedState.lastCallResult);
    }

    @Test
    @Config(shadows = OneClientCamera.class)
    public void theEndOfACallReleasesTheCameraSoTheNextCallFlashesAndCanBeAnswered() {
        // Clears a handle left by an earlier test so the first open() here succeeds.
        OneClientCamera.held = null;
        app.getSharedPreferences("ColorPhone", 0).edit().putBoolean("bf", true).commit();
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101");
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5550101");
        // A full second of idling lets any torch work the first call posted run out after IDLE; if
        // the camera had not been released then, the second RINGING's open() would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101");
        Camera camera = NotificationReceiver.camera;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550101");
        // Answering must release the camera handle, which OneClientCamera requires before anyone
        // can open it again.
        assertTrue(((ShadowCamera) Shadow.extract(camera)).isReleased());
    }

    @Test
    @Config(shadows = {OneClientCamera.class, NoWriteSettings.class})
    public void aCallWithNoNumberABusyCameraAndNoWriteAccessStillShowsItsScreenAndCanBeAnswered() {
        OneClientCamera.held = null;
        // The test itself holds the only camera handle, so the receiver's open() throws during
        // this call and the screen must still start.
        OneClientCamera.open();
        new UserPrefs(app).setCallerVideoUri("/sdcard/leaf.jpg");
        app.getSharedPreferences("ColorPhone", 0).edit().putInt("pos", 100).putString("video_url", "/sdcard/leaf.jpg")
                .putBoolean("nots", false).commit();
        // A null incoming number must still lead to the image screen service when a screen applies
        // to every number.
        phone(TelephonyManager.EXTRA_STATE_RINGING, null);
        assertEquals(ImageCallerScreenPreviewService.class.getName(), startedService().getComponent().getClassName());

        app.getSharedPreferences("ColorPhone", 0).edit().putBoolean("nots", true).commit();
        // Writes are refused only for the OFFHOOK step; the service must still be stopped even
        // though restoring settings throws.
        NoWriteSettings.denied = true;
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        NoWriteSettings.denied = false;
        assertEquals(ImageCallerScreenPreviewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}

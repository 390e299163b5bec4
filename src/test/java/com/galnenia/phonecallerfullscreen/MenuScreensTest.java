/*
 * Robolectric tests for the navigation screens: the skip grid with its store links, the back
 * confirmation, the start screen, the main menu tiles and the custom ExitDialog. Screens are
 * started with Robolectric.buildActivity(...).setup(), buttons are found by their visible text or
 * id and clicked, and each step is checked through the next started activity, the finishing flag
 * or the saved UserPrefs. Flow.idleUntil is given a condition for dialogs that close only after an
 * animation, and Flow.nextStartedName is used to check which activity was started next.
 */
package com.galnenia.phonecallerfullscreen;

import static com.galnenia.phonecallerfullscreen.Flow.idleUntil;
import static com.galnenia.phonecallerfullscreen.Flow.nextStartedName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnenia.phonecallerfullscreen.Activitis.BackActivity;
import com.galnenia.phonecallerfullscreen.Activitis.MainMenuActivity;
import com.galnenia.phonecallerfullscreen.Activitis.SkipActivity;
import com.galnenia.phonecallerfullscreen.Activitis.StartActivity;
import com.galnenia.phonecallerfullscreen.Activitis.ThemePreviewActivity;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.RingToneManage.Activities.RingdroidSelectActivity;
import com.galnenia.phonecallerfullscreen.ui.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Depth-first search over the view tree in child order, returning the first TextView whose
     * text equals the given string, or null. contentEquals compares the CharSequence itself, so
     * styled text matches too.
     */
    private static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Activity activity, int textId) {
        // A missing text makes findByText return null, so this throws NullPointerException instead
        // of clicking nothing, and the test fails at the click.
        findByText(activity.getWindow().getDecorView(), activity.getString(textId)).performClick();
    }

    @Test
    public void skipShowsTheAppGridAndSkipOpensTheStartScreen() throws Exception {
        SkipActivity skip = Robolectric.buildActivity(SkipActivity.class).setup().get();
        RecyclerView grid = skip.findViewById(R.id.TrendingAllApps_recycler_view);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The grid is measured and laid out by hand so RecyclerView binds its first child; without
        // layout getChildAt(0) would be null.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).findViewById(R.id.imageview).performClick();
        // With no activities resolved by default, the first click starts the store intent whose
        // data is checked next.
        Intent store = shadowOf(skip).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.galnenia.phonecallerfullscreen"), store.getData());
        // From here unresolved intents make startActivity throw, and only the https store intent
        // is registered, so the second click must fall back to that one.
        shadowOf(skip.getApplication()).checkActivities(true);
        shadowOf(skip.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.galnenia.phonecallerfullscreen")), new ResolveInfo());
        grid.getChildAt(0).findViewById(R.id.imageview).performClick();
        assertEquals("https", shadowOf(skip).getNextStartedActivity().getData().getScheme());

        click(skip, R.string.skip);
        assertEquals(StartActivity.class.getName(), nextStartedName(skip));
        assertTrue(skip.isFinishing());
    }

    @Test
    public void skipBackAsksAndYesOpensTheBackScreenWhileNoStays() throws Exception {
        SkipActivity skip = Robolectric.buildActivity(SkipActivity.class).setup().get();
        skip.onBackPressed();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Start Service", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.btnNegative).performClick();
        // The dialog is given a condition that holds once it stops showing, so the test does not
        // depend on how long its closing takes.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        // "No" only closes the dialog; the skip screen keeps running.
        assertFalse(skip.isFinishing());

        skip.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals(BackActivity.class.getName(), nextStartedName(skip));
    }

    @Test
    public void backScreenYesClosesTheAppAndNoReturnsToSkip() throws Exception {
        BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
        back.findViewById(R.id.btnNo).performClick();
        assertEquals(SkipActivity.class.getName(), nextStartedName(back));
        back.findViewById(R.id.btnYes).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void startScreenOpensTheMenu() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, R.string.start);
        assertEquals(MainMenuActivity.class.getName(), nextStartedName(start));
    }

    @Test
    public void menuTilesSaveTheModeAndOpenTheirScreens() throws Exception {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        UserPrefs prefs = new UserPrefs(menu);
        click(menu, R.string.video_caller_screen);
        assertEquals("Video", prefs.getFragment());
        assertEquals(ThemePreviewActivity.class.getName(), nextStartedName(menu));
        click(menu, R.string.image_caller_screen);
        assertEquals("Wallpaper", prefs.getFragment());
        assertEquals(ThemePreviewActivity.class.getName(), nextStartedName(menu));

        // This image button is expected to start a store search intent, checked by its data
        // string.
        menu.findViewById(R.id.imgButtonImage).performClick();
        assertEquals("market://search?q=pub:Galnenia", shadowOf(menu).getNextStartedActivity().getDataString());

        click(menu, R.string.gallery);
        // The gallery tile starts an activity for result with request code 1002; the test then
        // feeds back a file URI as that result.
        assertEquals(1002, shadowOf(menu).getNextStartedActivityForResult().requestCode);
        shadowOf(menu).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/me.jpg")));
        // The returned file URI is saved as the caller path without its scheme, both in prefs and
        // in SharedState.videoPath.
        assertEquals("/sdcard/DCIM/me.jpg", prefs.getCallerVideoUri());
        assertEquals("/sdcard/DCIM/me.jpg", SharedState.videoPath);
        assertEquals(RingdroidSelectActivity.class.getName(), nextStartedName(menu));

        menu.onBackPressed();
        assertEquals(StartActivity.class.getName(), nextStartedName(menu));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void exitDialogCallsItsListenersAndDismissesAfterItsAnimation() throws Exception {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Counts positive clicks in [0] and negative clicks in [1], so each button is checked to
        // call its own listener once.
        final int[] clicks = new int[2];
        final ExitDialog dialog = new ExitDialog(activity).setAnimated(true).setTitleText("Title").setContentText("Text")
                .setPositiveButton("Yes", new ExitDialog.PositiveListener() {
                    @Override
                    public void onClick(ExitDialog d) {
                        clicks[0]++;
                    }
                }).setNegativeButton("No", new ExitDialog.NegativeListener() {
                    @Override
                    public void onClick(ExitDialog d) {
                        clicks[1]++;
                    }
                });
        dialog.show();
        assertEquals("Text", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("No", ((TextView) dialog.findViewById(R.id.btnNegative)).getText().toString());
        dialog.findViewById(R.id.btnPositive).performClick();
        dialog.findViewById(R.id.btnNegative).performClick();
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);

        // With setAnimated(true), dismiss() only starts the animation, so the dialog still shows
        // straight after and the test then waits until it stops showing.
        dialog.dismiss();
        assertTrue(dialog.isShowing());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }
}

/*
 * Robolectric tests for the ringtone picker (RingdroidSelectActivity) and the RingToneQuery
 * helpers. The Media provider is registered under the media store authority and serves fixed audio
 * rows, four internal and one external, filtered by title. setUp also gives the shadow media
 * player a one-second clip for each internal file, so playback can run to completion. Tests open
 * the activity with or without storage permission, lay it out tall enough to bind every row, then
 * click the play and select icons and check drawables, the saved position, the default ringtone
 * and the started finish screen.
 */
package com.galnenia.phonecallerfullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.RingToneManage.Activities.RingdroidSelectActivity;
import com.galnenia.phonecallerfullscreen.RingToneManage.Views.FastScroller;
import com.galnenia.phonecallerfullscreen.RingToneManage.model.RingToneItem;
import com.galnenia.phonecallerfullscreen.RingToneManage.ringtone.RingToneKeys;
import com.galnenia.phonecallerfullscreen.RingToneManage.ringtone.RingToneQuery;
import com.galnenia.phonecallerfullscreen.VideoCallerScreen.VideoCallerIdFinishActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RingtonesTest {

    /** The media store's audio rows: id, title, duration, path and the four type flags. */
    public static class Media extends Flow.QueryProvider {
        static final Object[][] INTERNAL = {
                {"1", "Bells", "185000", "/system/media/bells.ogg", "1", "1", "1", "0"},
                {"2", "Clock", "3725000", "/system/media/clock.ogg", "0", "1", "1", "0"},
                {"3", "Ding", "2000", "/system/media/ding.ogg", "0", "0", "1", "0"},
                {"4", "Odd", "1000", "/system/media/odd.ogg", null, null, null, null}};
        static final Object[][] EXTERNAL = {{"9", "Love Song", "240000", "/sdcard/Music/love.mp3", "0", "0", "0", "1"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, so that projection must have exactly the
            // twelve columns added below, in that order; MatrixCursor.addRow throws on a length
            // mismatch.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The first selection argument is reduced to a plain lowercase substring, so "%lo%"
            // becomes "lo"; no arguments means an empty filter, which every title contains.
            String filter = args == null ? "" : args[0].replace("%", "").toLowerCase();
            // Internal or external rows are chosen by whether the queried URI mentions "internal".
            for (Object[] row : uri.toString().contains("internal") ? INTERNAL : EXTERNAL) {
                if (((String) row[1]).toLowerCase().contains(filter)) {
                    cursor.addRow(new Object[]{row[0], row[1], "artist", row[2], "album", row[3], row[4], row[5], row[6],
                            row[7], "5", uri.toString()});
                }
            }
            return cursor;
        }
    }

    @Before
    public void setUp() {
        // Registered before each test so every activity and RingToneQuery call reads the fixed
        // rows above.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Object[] row : Media.INTERNAL) {
            // Only internal files get media info, each 1000 ms long, so a played clip completes
            // within the two seconds the play test idles.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) row[3]), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    private RingdroidSelectActivity open(boolean granted) {
        if (granted) {
            // Granting is optional so the permission tests can open the screen without it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        RingdroidSelectActivity activity = Robolectric.buildActivity(RingdroidSelectActivity.class).setup().get();
        layout(activity);
        return activity;
    }

    private static void layout(RingdroidSelectActivity activity) {
        View root = activity.getWindow().getDecorView();
        // A height of 8000 pixels is enough to bind all five rows at once, so
        // findViewHolderForAdapterPosition finds every position.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
    }

    private static RecyclerView list(RingdroidSelectActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static View row(RingdroidSelectActivity activity, int position, int id) {
        // Laid out again before each lookup because clicks change the icons and the adapter may
        // rebind rows; an unbound position would make findViewHolderForAdapterPosition return
        // null.
        layout(activity);
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(RingdroidSelectActivity activity, int position, int id) {
        return ((TextView) row(activity, position, id)).getText().toString();
    }

    private static int icon(RingdroidSelectActivity activity, int position, int id) {
        // Reads the resource id the drawable was created from, which is how the play, pause and
        // selection icons are told apart.
        return shadowOf(((ImageView) row(activity, position, id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsInternalThenExternalAudioWithDurationsAndALetterBubble() {
        RingdroidSelectActivity activity = open(true);
        // Four internal rows plus the one external row.
        assertEquals(5, list(activity).getAdapter().getItemCount());
        assertEquals("Bells", text(activity, 0, R.id.song_name));
        // 185000 ms is 185 s, shown as 3:05; the next row's 3725000 ms is 3725 s, which gains an
        // hour field, 1:02:05.
        assertEquals("3:05", text(activity, 0, R.id.song_duration));
        assertEquals("1:02:05", text(activity, 1, R.id.song_duration));
        assertEquals("Love Song", text(activity, 4, R.id.song_name));

        FastScroller scroller = activity.findViewById(R.id.fast_scroller);
        long now = SystemClock.uptimeMillis();
        // Touching at the bottom edge of the scroller points at the last row, so the bubble shows
        // "L" from "Love Song".
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, scroller.getHeight() - 1, 0));
        TextView bubble = (TextView) ((ViewGroup) scroller).getChildAt(0);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("L", bubble.getText().toString());
    }

    @Test
    public void withoutStoragePermissionThePanelAsksAndTheGrantLoadsTheList() {
        RingdroidSelectActivity activity = open(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_message_layout).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
        activity.findViewById(R.id.button_allow).performClick();
        // Clicking allow asks for the storage permission with request code 45, the code then
        // passed back as granted.
        assertEquals(45, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(45, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, activity.findViewById(R.id.permission_message_layout).getVisibility());
        assertEquals(5, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void typingInTheSearchFieldFiltersByTitle() {
        RingdroidSelectActivity activity = open(true);
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("lo", false);
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("Clock", text(activity, 0, R.id.song_name));
        assertEquals("Love Song", text(activity, 1, R.id.song_name));
    }

    @Test
    public void playSwitchesBetweenRowsReleasingTheOldPlayerAndAFinishedClipResetsTheIcon() {
        // As on a phone, a released player throws on every later call.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            }
        });
        RingdroidSelectActivity activity = open(true);
        row(activity, 1, R.id.imgPlay).performClick();
        assertEquals(R.drawable.img_pos, icon(activity, 1, R.id.imgPlay));
        // The activity's private player is read by reflection to check that it is released once
        // another row plays.
        MediaPlayer first = ReflectionHelpers.getField(activity, "mediaPlayer");
        row(activity, 2, R.id.imgPlay).performClick();
        assertEquals(R.drawable.img_pos, icon(activity, 2, R.id.imgPlay));
        assertEquals(R.drawable.img_play, icon(activity, 1, R.id.imgPlay));
        // Starting row 2 must release row 1's player (END) and reset row 1's icon to play.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        MediaPlayer second = ReflectionHelpers.getField(activity, "mediaPlayer");
        // A second click on the playing row pauses it and shows the play icon again.
        row(activity, 2, R.id.imgPlay).performClick();
        assertEquals(R.drawable.img_play, icon(activity, 2, R.id.imgPlay));
        row(activity, 2, R.id.imgPlay).performClick();
        // A third click on the same row releases the paused player; the emulated invalid-state
        // behaviour means any later call on a released player would throw.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());

        // Idling past the one-second clip lets the completion callback reset row 2's icon to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.img_play, icon(activity, 2, R.id.imgPlay));
        row(activity, 0, R.id.imgPlay).performClick();
        assertEquals(R.drawable.img_pos, icon(activity, 0, R.id.imgPlay));
    }

    @Test
    public void nextSetsTheChosenRingtoneAndOpensTheFinishScreen() {
        RingdroidSelectActivity activity = open(true);
        row(activity, 4, R.id.imgSelection).performClick();
        // The saved selection is the adapter position as a string, here "4" for the external row.
        assertEquals("4", new UserPrefs(activity).getSelectedRingPos());
        assertEquals(R.drawable.img_selected, icon(activity, 4, R.id.imgSelection));
        assertEquals(R.drawable.img_unselected, icon(activity, 0, R.id.imgSelection));

        activity.findViewById(R.id.imgButtonImage).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCallerIdFinishActivity.class.getName(), next.getComponent().getClassName());
        // The chosen ringtone's URI is built from the external content URI and the row id 9; it is
        // passed to the finish screen and set as the default ringtone.
        assertEquals("content://media/external/audio/media/9", next.getStringExtra(RingToneKeys.FILE_NAME));
        assertEquals(Uri.parse("content://media/external/audio/media/9"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals(activity.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = IncomingCallsTest.NoWriteSettings.class)
    public void nextAsksForAChoiceWhenTheSavedOneIsGoneAndGoesOnWithoutWriteAccess() {
        // Position "7" is past the five listed rows, so no saved choice can be found.
        new UserPrefs(RuntimeEnvironment.getApplication()).setSelectedRingPos("7");
        RingdroidSelectActivity activity = open(true);
        activity.findViewById(R.id.imgButtonImage).performClick();
        assertEquals("Select Ringtone First...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        IncomingCallsTest.NoWriteSettings.denied = true;
        // Writes are refused while selecting and pressing next, so setting the default ringtone
        // throws inside the activity.
        row(activity, 4, R.id.imgSelection).performClick();
        activity.findViewById(R.id.imgButtonImage).performClick();
        IncomingCallsTest.NoWriteSettings.denied = false;
        assertEquals(VideoCallerIdFinishActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The latest toast is still the earlier prompt, so no success toast was shown when the
        // write was refused, yet the finish screen starts and the activity finishes.
        assertEquals("Select Ringtone First...", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutStorageAnErrorDialogClosesTheScreen() {
        // Without mounted storage the activity shows an error dialog on start, and finishing waits
        // for its button.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        RingdroidSelectActivity activity = Robolectric.buildActivity(RingdroidSelectActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_sdcard), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing happens in work run on the main looper after the click, so the looper is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void queryGivesEachRowOneTypeInPriorityOrder() {
        // Internal rows only, with an empty filter, so all four come back.
        ArrayList<RingToneItem> all = RingToneQuery.queryRingtones(RuntimeEnvironment.getApplication(), true, "");
        assertEquals(4, all.size());
        // Each row gets one kind by checking flags in order: Bells has every flag but music and is
        // a ringtone, Clock lacks ringtone and is an alarm, and Ding has only notification.
        assertEquals(RingToneKeys.IS_RINGTONE, all.get(0).kind);
        assertEquals(RingToneKeys.IS_ALARM, all.get(1).kind);
        assertEquals(RingToneKeys.IS_NOTIFICATION, all.get(2).kind);
        assertEquals(RingToneKeys.IS_RINGTONE, all.get(3).kind);
        // The external query with a null filter returns the music row first.
        assertEquals(RingToneKeys.IS_MUSIC, RingToneQuery.queryRingtones(RuntimeEnvironment.getApplication(), false, null).get(0).kind);
    }

    @Test
    public void storagePermissionIsAskedOnlyWhenWantedAndTheImageLoaderStarts() {
        RingdroidSelectActivity activity = open(false);
        // Without the permission and without asking, the call returns false and requests nothing.
        assertFalse(RingToneQuery.requestStoragePermission(activity, false));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once the permission is held the call returns true and still requests nothing, since no
        // request is needed.
        assertTrue(RingToneQuery.requestStoragePermission(activity, true));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertTrue(ImageLoader.getInstance().isInited());
    }
}

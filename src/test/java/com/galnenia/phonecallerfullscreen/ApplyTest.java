/*
 * Robolectric tests for applying a caller video or picture: the finish screen's buttons, the
 * contact picker and its list, and the two preview screens. setUp points SharedState and UserPrefs
 * at one video and gives the phone a default ringtone that ShadowMediaPlayer can prepare. Each
 * test then builds the activities it needs and drives them through clicks, results and lifecycle
 * calls. Results are checked in shared preferences, the set-screen table, toasts, started intents
 * and view state.
 */
package com.galnenia.phonecallerfullscreen;

import static com.galnenia.phonecallerfullscreen.Flow.idleUntil;
import static com.galnenia.phonecallerfullscreen.Flow.nextStartedName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnenia.phonecallerfullscreen.Activitis.StartActivity;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.utils.CircularContactView;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.utils.ContactPhotoCache;
import com.galnenia.phonecallerfullscreen.RingToneManage.Activities.RingdroidSelectActivity;
import com.galnenia.phonecallerfullscreen.VideoCallerScreen.ChangeVideoActivity;
import com.galnenia.phonecallerfullscreen.VideoCallerScreen.CustomVideoContactActivity;
import com.galnenia.phonecallerfullscreen.VideoCallerScreen.ImageCallerScreenPreview;
import com.galnenia.phonecallerfullscreen.VideoCallerScreen.VideoCallerIdFinishActivity;
import com.galnenia.phonecallerfullscreen.VideoCallerScreen.VideoCallerScreenPreview;
import com.galnenia.phonecallerfullscreen.broadcast.database.ColorPhoneDbHelper;
import com.galnenia.phonecallerfullscreen.model.ContactInfo;
import com.lapism.searchview.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
    /**
     * Only the text of this path matters: the previews play it through registered
     * ShadowMediaPlayer info.
     */
    private static final String VIDEO = "/sdcard/CallerScreen/Videos/LoveStory/love/love.mp4";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A pick stores SharedState.videoPath, as the second pick in the contact test shows.
        // UserPrefs decides which preview opens, as the picture test shows.
        SharedState.videoPath = VIDEO;
        new UserPrefs(app).setCallerVideoUri(VIDEO);
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, ringtone);
        // ShadowMediaPlayer fails on a data source it has no info for. The ringtone therefore gets
        // a 1000 ms duration and no preparation delay before any preview prepares it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * setup() takes the activity through create, start and resume, so its buttons are wired and
     * ready to click.
     */
    private static VideoCallerIdFinishActivity finishScreen() {
        return Robolectric.buildActivity(VideoCallerIdFinishActivity.class).setup().get();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Delivers the picker's answer as if the picker had returned: result code 2, the one
     * CustomVideoContactActivity sets on a pick, with number, name and contact id extras.
     */
    private static void pick(VideoCallerIdFinishActivity activity, String number) {
        shadowOf(activity).receiveResult(new Intent(activity, CustomVideoContactActivity.class), 2,
                new Intent().putExtra("CNumber", number).putExtra("CName", "Anna").putExtra("contactId", "7"));
    }

    /**
     * Reads every row of the set-screen table as columns 1 to 3; the tests expect the stored
     * digits, the value 100 and the media path there.
     */
    private static ArrayList<String[]> setScreens(Context context) {
        ArrayList<String[]> rows = new ArrayList<>();
        Cursor cursor = new ColorPhoneDbHelper(context).querySetScreen();
        while (cursor.moveToNext()) {
            rows.add(new String[]{cursor.getString(1), cursor.getString(2), cursor.getString(3)});
        }
        cursor.close();
        return rows;
    }

    @Test
    public void applyForAllStoresTheVideoForEveryCall() {
        VideoCallerIdFinishActivity activity = finishScreen();
        tap(activity, R.id.RL_ApplyForAll);
        SharedPreferences prefs = app.getSharedPreferences("ColorPhone", 0);
        assertEquals(100, prefs.getInt("pos", 0));
        assertEquals(VIDEO, prefs.getString("video_url", ""));
        assertEquals("Image Applied Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedContactGetsTheVideoByItsLastTenDigits() throws Exception {
        VideoCallerIdFinishActivity activity = finishScreen();
        tap(activity, R.id.RL_ApplyIndividual);
        // The picker is started for result with request code 1; the result itself is delivered by
        // pick.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Only digits count, and the last ten are kept: +91 98765-43210 gives 919876543210, stored
        // as 9876543210.
        pick(activity, "+91 98765-43210");
        assertEquals(1, setScreens(activity).size());
        assertEquals(Arrays.asList("9876543210", "100", VIDEO), Arrays.asList(setScreens(activity).get(0)));

        SharedState.videoPath = "/sdcard/other.jpg";
        // These are the same ten digits in another format, so the existing row gets the new path
        // instead of a second row being added.
        pick(activity, "(987) 654-3210");
        assertEquals(1, setScreens(activity).size());
        assertEquals("/sdcard/other.jpg", setScreens(activity).get(0)[2]);

        // Five digits are too few: the activity shows a toast and leaves the table as it was.
        pick(activity, "12345");
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
        assertEquals(1, setScreens(activity).size());
    }

    @Test
    public void contactListIsSortedSectionedSearchableAndReturnsThePickedContact() throws Exception {
        // The list is static and is read when the activity is built, so it must be set first. The
        // unsorted order, a lowercase name and an empty name exercise the sorting.
        CommonUtils.contactList = new ArrayList<>(Arrays.asList(new ContactInfo("bob", "555 0101", "2"),
                new ContactInfo("Anna", "+91 98765-43210", "7"), new ContactInfo("", "555 0199", "9"),
                new ContactInfo("Alex", "555 0102", "3")));
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Caches a photo under Alex's number, so only Alex's row shows a bitmap; the others fall
        // back to an initial.
        ContactPhotoCache.INSTANCE.put("555 0102", photo);
        CustomVideoContactActivity activity = Robolectric.buildActivity(CustomVideoContactActivity.class).setup().get();
        final ListView list = activity.findViewById(android.R.id.list);
        // The activity leaves CommonUtils.contactList in display order: the unnamed contact first,
        // then a case-insensitive sort that puts bob after Anna.
        assertEquals(Arrays.asList(" ", "Alex", "Anna", "bob"), titles());

        View alex = list.getAdapter().getView(1, null, list);
        assertEquals("A", ((TextView) alex.findViewById(R.id.header_text)).getText().toString());
        assertTrue(((ImageView) ((CircularContactView) alex.findViewById(R.id.listview_item__friendPhotoImageView))
                .getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // Anna shares Alex's letter, so her section header is hidden. With no cached photo, her
        // circle shows the initial A.
        View anna = list.getAdapter().getView(2, null, list);
        assertEquals(View.INVISIBLE, anna.findViewById(R.id.header_text).getVisibility());
        assertEquals("A", ((CircularContactView) anna.findViewById(R.id.listview_item__friendPhotoImageView))
                .getTextView().getText().toString());

        ((SearchView) activity.findViewById(R.id.searchView)).setText("ann");
        // Filtering is asynchronous, so the looper is run until the search leaves one row.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        // The picked contact comes back with result code 2 and its unformatted number, name and
        // id, and the picker finishes.
        assertEquals(2, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("+91 98765-43210", result.getStringExtra("CNumber"));
        assertEquals("Anna", result.getStringExtra("CName"));
        assertEquals("7", result.getStringExtra("contactId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactsWithoutANameSortFirst() {
        // Two null names check that sorting copes with null titles, placing both ahead of bob, and
        // that none of the three contacts is dropped.
        CommonUtils.contactList = new ArrayList<>(Arrays.asList(new ContactInfo(null, "555 0198", "8"),
                new ContactInfo(null, "555 0199", "9"), new ContactInfo("bob", "555 0101", "2")));
        CustomVideoContactActivity activity = Robolectric.buildActivity(CustomVideoContactActivity.class).setup().get();
        assertEquals(Arrays.asList(" ", " ", "bob"), titles());
        assertEquals(3, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    /**
     * Reports names as the tests compare them: null or empty becomes a single space, so unnamed
     * contacts have one stable label.
     */
    private static ArrayList<String> titles() {
        ArrayList<String> titles = new ArrayList<>();
        for (ContactInfo contact : CommonUtils.contactList) {
            titles.add(contact.title == null || contact.title.isEmpty() ? " " : contact.title);
        }
        return titles;
    }

    @Test
    public void videoPreviewPlaysTheVideoMutedAndBackStopsIt() throws Exception {
        // Registers the video with ShadowMediaPlayer so the preview's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(VIDEO)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoCallerIdFinishActivity finish = finishScreen();
        tap(finish, R.id.RL_Preview);
        Intent preview = shadowOf(finish).getNextStartedActivity();
        assertEquals(VideoCallerScreenPreview.class.getName(), preview.getComponent().getClassName());

        VideoCallerScreenPreview activity = Robolectric.buildActivity(VideoCallerScreenPreview.class, preview).setup().get();
        assertEquals("Sophia", ((TextView) activity.findViewById(R.id.c_name)).getText().toString());
        SurfaceView video = activity.findViewById(R.id.bg_video);
        // Robolectric never creates a real surface, so the test calls each registered
        // surfaceCreated itself to start playback.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        // The player is private to the activity, so it is read by reflection.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(activity, "mediaPlayer");
        ShadowMediaPlayer player = shadowOf(mediaPlayer);
        assertTrue(mediaPlayer.isLooping());
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // Back resets the player to IDLE and finishes the activity; only surfaceDestroyed then
        // releases it to END, so both steps are checked in order.
        activity.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
        assertTrue(activity.isFinishing());
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(video.getHolder());
        }
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void previewsOpenSilentlyWhenThePhoneHasNoDefaultRingtone() {
        // With no default ringtone, both previews must still build and run through a full pause,
        // resume and teardown without failing.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, null);
        for (Class<? extends Activity> preview : Arrays.asList(VideoCallerScreenPreview.class, ImageCallerScreenPreview.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(preview).setup().pause().resume();
            assertEquals("Sophia", ((TextView) controller.get().findViewById(R.id.c_name)).getText().toString());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void pictureShowsAsThePreviewsBackgroundAndCallerPhoto() throws Exception {
        // A real picture from the sample folder. Storing it in UserPrefs makes the finish screen
        // open the image preview instead of the video one.
        String picture = new java.io.File("stubs/contentserver/sample/Nature/Wallpapers/leaf.jpg").getAbsolutePath();
        new UserPrefs(app).setCallerVideoUri(picture);
        VideoCallerIdFinishActivity finish = finishScreen();
        tap(finish, R.id.RL_Preview);
        Intent preview = shadowOf(finish).getNextStartedActivity();
        assertEquals(ImageCallerScreenPreview.class.getName(), preview.getComponent().getClassName());
        ImageCallerScreenPreview activity = Robolectric.buildActivity(ImageCallerScreenPreview.class, preview).setup().get();
        // ImageView keeps the URI from setImageURI in its private mUri field. Reading it shows
        // that both the background and the caller photo are set from the picture path.
        assertEquals(Uri.parse(picture), ReflectionHelpers.getField(activity.findViewById(R.id.bg_video), "mUri"));
        assertEquals(Uri.parse(picture), ReflectionHelpers.getField(activity.findViewById(R.id.c_img), "mUri"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishScreenOpensTheChangeScreensAndHomeGoesBackToStart() throws Exception {
        VideoCallerIdFinishActivity activity = finishScreen();
        tap(activity, R.id.RL_ChangeVideo);
        // nextStartedName waits, and it skips started intents with no component, so an implicit
        // intent launched alongside does not break the check.
        assertEquals(ChangeVideoActivity.class.getName(), nextStartedName(activity));
        tap(activity, R.id.RL_ChangeRingtone);
        assertEquals(RingdroidSelectActivity.class.getName(), nextStartedName(activity));
        tap(activity, R.id.imgButtonImage);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that flag alone, whatever other flags the
        // home intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Exercises the theme and wallpaper grids of ThemePreviewActivity and ChangeVideoActivity against
 * a local content server and Robolectric's DownloadManager. Every test seeds three themes in two
 * categories and one Nature wallpaper. It then opens a screen in Video or Wallpaper mode through
 * UserPrefs, waits for the grid's adapter and lays the grid out so its rows exist. Row taps
 * enqueue downloads, and finishDownload plays the download manager for the newest request. The
 * tests then check files under CallerScreen, the stored caller file, button texts and the next
 * activity.
 */
package com.galnenia.phonecallerfullscreen;

import static com.galnenia.phonecallerfullscreen.Flow.idleUntil;
import static com.galnenia.phonecallerfullscreen.Flow.nextStartedName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.ImageDecoder;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnenia.phonecallerfullscreen.Activitis.CategoryListActivity;
import com.galnenia.phonecallerfullscreen.Activitis.ThemePreviewActivity;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.RingToneManage.Activities.RingdroidSelectActivity;
import com.galnenia.phonecallerfullscreen.VideoCallerScreen.ChangeVideoActivity;
import com.galnenia.phonecallerfullscreen.adapter.ShayariDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/**
 * Installs FileImageDecoder for every test in the class, so preview images the grid loads from
 * storage can be decoded.
 */
@Config(shadows = ThemesTest.FileImageDecoder.class)
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    /**
     * The grid shows downloaded previews from storage through ImageView.setImageURI. Robolectric's
     * image decoder lacks API 35's file-descriptor form; this reads the file as a stream instead.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Takes the place of the file-descriptor entry point: it wraps the descriptor in a stream
         * and passes it to the stream form with a 16384-byte buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                              ImageDecoder.Source source) {
            return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, source);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Downloads and unpacked files are expected under external storage's CallerScreen folder, and
     * the test builds expected paths from this root.
     */
    private final File root = new File(Environment.getExternalStorageDirectory(), "CallerScreen");
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = Flow.startContentServer();
        SQLiteDatabase db = app.openOrCreateDatabase(ShayariDbAdapter.DATABASE_NAME, 0, null);
        // Love Story gets love.zip and gone.zip and Party gets party.zip, so Video mode is
        // expected to open on Love Story with two rows. Nature's leaf.jpg is the only wallpaper.
        db.execSQL("INSERT INTO ThemeMaster(Category,Videos,IsDownloading,DownloadingProgress) VALUES ('Love Story','love.zip','false','0'),('Love Story','gone.zip','false','0'),('Party','party.zip','false','0')");
        db.execSQL("INSERT INTO Wallpapers(WallpapersCategory,Wallpapers,IsDownloading,DownloadingProgress) VALUES ('Nature','leaf.jpg','false','0')");
        db.close();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends Activity> T open(Class<T> screen, String mode) throws Exception {
        // Stored before the activity is built, because the screen picks Video or Wallpaper mode as
        // it starts.
        new UserPrefs(app).setFragment(mode);
        T activity = Robolectric.buildActivity(screen).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.grid);
        // The adapter is polled for until it is set. Reading rows before then would find none.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        layout(grid);
        return activity;
    }

    /**
     * RecyclerView binds view holders only during layout, so the grid is measured and laid out at
     * a fixed 1080 by 5000 pixels. That is tall enough for every row these tests touch to be
     * bound.
     */
    private static void layout(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 5000);
    }

    /**
     * Lays the grid out again first, so holders reflect adapter changes such as Download Now
     * turning into Set As. findViewHolderForAdapterPosition gives null for a row that is not laid
     * out, and the call here would then throw.
     */
    private static View row(Activity activity, int position, int id) {
        RecyclerView grid = activity.findViewById(R.id.grid);
        layout(grid);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks request ids 0 to 99 and keeps the last one that exists, so the highest id counts as
     * the newest. It returns null when there is no request, and ids of 100 or more are not seen.
     */
    private static DownloadManager.Request newest(ShadowDownloadManager shadow) {
        DownloadManager.Request newest = null;
        for (long id = 0; id < 100; id++) {
            if (shadow.getRequest(id) != null) {
                newest = shadow.getRequest(id);
            }
        }
        return newest;
    }

    /** Plays DownloadManager's part for its newest request: fetches the file, or fails it. */
    private File finishDownload(boolean succeed) throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        DownloadManager.Request request = newest(shadow);
        // The destination comes from the app's request, so the test writes exactly where the app
        // will look for the file.
        File destination = new File(shadowOf(request).getDestination().getPath());
        if (succeed) {
            destination.getParentFile().mkdirs();
            InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
            // Files.copy fails if the destination already exists, so a test can complete each
            // destination only once.
            Files.copy(in, destination.toPath());
            in.close();
            // Total size and bytes so far are set to the same length, as a finished download
            // reports them.
            shadowOf(request).setTotalSize(destination.length());
            shadowOf(request).setBytesSoFar(destination.length());
        }
        shadowOf(request).setStatus(succeed ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        // Completion is announced by broadcast. Idling the main looper runs the app's receiver,
        // and the work it posts, before the caller checks anything.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return destination;
    }

    @Test
    public void videoIsDownloadedUnpackedAndSetAsTheCallerVideo() throws Exception {
        ThemePreviewActivity activity = open(ThemePreviewActivity.class, "Video");
        // Row 0 is love.zip, which has not been downloaded, so its button reads Download Now.
        assertEquals("Love Story", text(activity, R.id.txtHeaderName));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.grid)).getAdapter().getItemCount());
        assertEquals("Download Now", ((TextView) row(activity, 0, R.id.btnYes)).getText().toString());

        // Tapping the preview image starts the download and shows the progress dialog.
        row(activity, 0, R.id.OurStoreImage).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_dialog).getVisibility());
        // While the download runs, back is swallowed: the activity stays open and the close button
        // stays hidden.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgClose).getVisibility());
        // After ten simulated seconds the close button appears, even though the download is still
        // unfinished.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgClose).getVisibility());

        // The zip goes to a temp folder under LoveStory, with the space dropped from Love Story.
        // It is unpacked into a love folder holding love.mp4 and love.jpg.
        File zip = finishDownload(true);
        assertEquals(new File(root, "Videos/LoveStory/temp/love.zip"), zip);
        File video = new File(root, "Videos/LoveStory/love/love.mp4");
        assertTrue(video.exists());
        assertTrue(new File(root, "Videos/LoveStory/love/love.jpg").exists());
        // The unpacked video becomes the caller video both in UserPrefs and in
        // SharedState.videoPath.
        assertEquals(video.getPath(), new UserPrefs(app).getCallerVideoUri());
        assertEquals(video.getPath(), SharedState.videoPath);
        assertEquals("Completed", text(activity, R.id.AppName));
        assertEquals("Set As", ((TextView) row(activity, 0, R.id.btnYes)).getText().toString());

        // Closing the dialog opens the ringtone picker, and only the next back press finishes the
        // screen.
        activity.findViewById(R.id.imgClose).performClick();
        assertEquals(RingdroidSelectActivity.class.getName(), nextStartedName(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondTapWaitsInTheQueueAndAFailedDownloadShowsError() throws Exception {
        ThemePreviewActivity activity = open(ThemePreviewActivity.class, "Video");
        // The first tap enqueues a request. The second tap, made while busy, only joins the queue
        // with a toast, so the manager still has 1 request.
        row(activity, 0, R.id.btnYes).performClick();
        row(activity, 1, R.id.btnYes).performClick();
        assertEquals("Your Downloading is in Queue. Please Wait...", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());

        // Finishing the first request starts the queued one for gone.zip, with the category in the
        // URL encoded as Love%20Story.
        finishDownload(true);
        assertEquals(2, shadowOf(manager).getRequestCount());
        assertTrue(shadowOf(newest(shadowOf(manager))).getUri().toString().endsWith("/Love%20Story/Videos/gone.zip"));
        // Failing that request shows Error and makes the close button visible.
        finishDownload(false);
        assertEquals("Error", text(activity, R.id.AppName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgClose).getVisibility());
    }

    @Test
    public void aFailedDownloadEndsTheQueueSoALaterTapDownloadsAgain() throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Both screens are tried in both modes. After a failed download the queue must be empty,
        // so tapping the same row again enqueues exactly one new request.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ThemePreviewActivity.class, ChangeVideoActivity.class)) {
            for (String mode : new String[] {"Video", "Wallpaper"}) {
                Activity activity = open(screen, mode);
                row(activity, 0, R.id.btnYes).performClick();
                finishDownload(false);
                assertEquals("Error", text(activity, R.id.AppName));
                int requests = shadowOf(manager).getRequestCount();
                row(activity, 0, R.id.btnYes).performClick();
                // The message names the screen and mode, so a failure shows which of the four
                // cases broke.
                assertEquals(screen.getSimpleName() + " " + mode, requests + 1, shadowOf(manager).getRequestCount());
            }
        }
    }

    @Test
    public void wallpaperIsStoredWithoutUnpackingAndADownloadedOneIsSetAtOnce() throws Exception {
        // Wallpaper mode shows the wallpaper category Nature instead of a theme category.
        ThemePreviewActivity activity = open(ThemePreviewActivity.class, "Wallpaper");
        assertEquals("Nature", text(activity, R.id.txtHeaderName));
        row(activity, 0, R.id.OurStoreImage).performClick();
        // A wallpaper is stored directly under Wallpapers/Nature, with no temp folder or
        // unpacking, and becomes the caller file at once.
        File wallpaper = finishDownload(true);
        assertEquals(new File(root, "Wallpapers/Nature/leaf.jpg"), wallpaper);
        assertEquals(wallpaper.getPath(), new UserPrefs(app).getCallerVideoUri());

        // On a wallpaper that is already downloaded, the button sets it and goes on to the
        // ringtone picker.
        row(activity, 0, R.id.btnYes).performClick();
        assertEquals(RingdroidSelectActivity.class.getName(), nextStartedName(activity));
        assertEquals(wallpaper.getPath(), SharedState.videoPath);
    }

    @Test
    public void queuedWallpapersAllCompleteAndALaterTapStartsANewDownload() throws Exception {
        // The default server is replaced by one serving a temp folder, which holds three copies of
        // leaf.jpg named leaf, fern and moss.
        server.stop();
        File site = Files.createTempDirectory("site").toFile();
        File wallpapers = new File(site, "Nature/Wallpapers");
        wallpapers.mkdirs();
        for (String name : new String[] {"leaf.jpg", "fern.jpg", "moss.jpg"}) {
            // The relative path resolves against the working directory, so the test must run from
            // the folder that holds stubs.
            Files.copy(new File("stubs/contentserver/sample/Nature/Wallpapers/leaf.jpg").toPath(), new File(wallpapers, name).toPath());
        }
        server = Flow.startContentServer(site);
        SQLiteDatabase db = app.openOrCreateDatabase(ShayariDbAdapter.DATABASE_NAME, 0, null);
        // Together with leaf.jpg from setUp, Nature now has three wallpapers, in rows 0 to 2.
        db.execSQL("INSERT INTO Wallpapers(WallpapersCategory,Wallpapers,IsDownloading,DownloadingProgress) VALUES ('Nature','fern.jpg','false','0'),('Nature','moss.jpg','false','0')");
        db.close();
        ThemePreviewActivity activity = open(ThemePreviewActivity.class, "Wallpaper");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The second tap waits in the queue. Completing the first request starts it, which makes 2
        // requests, and after both finish each row reads Set As.
        row(activity, 0, R.id.btnYes).performClick();
        row(activity, 1, R.id.btnYes).performClick();
        finishDownload(true);
        assertEquals(2, shadowOf(manager).getRequestCount());
        finishDownload(true);
        assertEquals("Set As", ((TextView) row(activity, 0, R.id.btnYes)).getText().toString());
        assertEquals("Set As", ((TextView) row(activity, 1, R.id.btnYes)).getText().toString());

        // With the queue empty, a tap on row 2 must start a third request at once, for moss.jpg.
        row(activity, 2, R.id.btnYes).performClick();
        assertEquals(3, shadowOf(manager).getRequestCount());
        assertTrue(shadowOf(newest(shadowOf(manager))).getUri().toString().endsWith("/Nature/Wallpapers/moss.jpg"));
    }

    @Test
    public void categoryListReturnsTheTappedCategoryAndTheGridReloads() throws Exception {
        ThemePreviewActivity activity = open(ThemePreviewActivity.class, "Video");
        activity.findViewById(R.id.imgButtonImage).performClick();
        // The category button starts CategoryListActivity for a result, and its intent is reused
        // to build the list screen.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CategoryListActivity.class.getName(), request.getComponent().getClassName());

        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, request).setup().get();
        RecyclerView categories = list.findViewById(R.id.categoryList);
        layout(categories);
        // The two theme categories are Love Story and Party, so Party is at position 1.
        assertEquals(2, categories.getAdapter().getItemCount());
        TextView party = categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtCategoryName);
        assertEquals("Party", party.getText().toString());
        party.performClick();
        // Tapping a category sets result code 2 and finishes the list.
        assertEquals(2, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());

        // The result is passed back by hand, as the framework would on return. The grid then
        // reloads with Party's single theme, which idleUntil waits for.
        shadowOf(activity).receiveResult(request, 2, shadowOf(list).getResultIntent());
        final RecyclerView grid = activity.findViewById(R.id.grid);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("Party", text(activity, R.id.txtHeaderName));
    }

    @Test
    public void changeVideoSetsADownloadedVideoAndCloses() throws Exception {
        // Empty files at the unpacked paths make love.zip count as downloaded, so row 0 offers Set
        // As without any download.
        File video = new File(root, "Videos/LoveStory/love/love.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        new FileOutputStream(new File(video.getParentFile(), "love.jpg")).close();
        ChangeVideoActivity activity = open(ChangeVideoActivity.class, "Video");
        assertEquals("Set As", ((TextView) row(activity, 0, R.id.btnYes)).getText().toString());
        // Unlike the preview screen, which opens the ringtone picker, ChangeVideoActivity stores
        // the path and finishes.
        row(activity, 0, R.id.btnYes).performClick();
        assertEquals(video.getPath(), new UserPrefs(app).getCallerVideoUri());
        assertEquals(video.getPath(), SharedState.videoPath);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Checks the startup chain one screen at a time. SplashActivity should fill empty theme and
 * wallpaper tables from the content server, or start DownloadService when themes are already
 * stored. SplashActivity1 moves on when no ad arrives, and LoadDataActivity asks for permissions
 * before it loads contacts and opens SkipActivity. A new content server is started before each
 * test and stopped after it. Tables are checked both through ShayariDbAdapter and with raw SQL on
 * the same database file.
 */
package com.galnenia.phonecallerfullscreen;

import static com.galnenia.phonecallerfullscreen.Flow.idleUntil;
import static com.galnenia.phonecallerfullscreen.Flow.nextStartedName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;

import com.galnenia.phonecallerfullscreen.Activitis.LoadDataActivity;
import com.galnenia.phonecallerfullscreen.Activitis.SkipActivity;
import com.galnenia.phonecallerfullscreen.Activitis.SplashActivity;
import com.galnenia.phonecallerfullscreen.Activitis.SplashActivity1;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils;
import com.galnenia.phonecallerfullscreen.adapter.ShayariDbAdapter;
import com.galnenia.phonecallerfullscreen.services.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for every test, so each test gets its own adapter over the
     * application's database.
     */
    private final ShayariDbAdapter tables = new ShayariDbAdapter(app);
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Each test reads from its own server. @After runs even when a test fails, so a failing
        // test does not leave its server running.
        server = Flow.startContentServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the adapter's database file directly, so a test can look at rows the adapter has no
     * query for. It returns the number of result rows, which is 0 when nothing matches.
     */
    private int count(String sql) {
        SQLiteDatabase db = app.openOrCreateDatabase(ShayariDbAdapter.DATABASE_NAME, 0, null);
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Seeds or changes rows with raw SQL before a screen or service starts, without going through
     * the adapter's writes.
     */
    private void exec(String sql) {
        SQLiteDatabase db = app.openOrCreateDatabase(ShayariDbAdapter.DATABASE_NAME, 0, null);
        db.execSQL(sql);
        db.close();
    }

    @Test
    public void splashFillsEmptyTablesFromTheServerThenGoesOn() throws Exception {
        // Starting from empty tables, the splash should store one Love Story theme (love.zip) and
        // one Nature wallpaper, start SplashActivity1 and finish.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(SplashActivity1.class.getName(), nextStartedName(splash));
        assertEquals(1, tables.getThemeCount());
        // The result is copied into a List so that its first item can be read by index, whatever
        // collection type the adapter returns.
        assertEquals("love.zip", ((java.util.List<com.galnenia.phonecallerfullscreen.model.WallpaperItem>)
                new java.util.ArrayList<>(tables.getThemesByCategory("Love Story"))).get(0).getFileName());
        assertEquals(1, tables.getWallpapersByCategory("Nature").size());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithStoredThemesStartsTheUpdateService() throws Exception {
        // With a theme already stored, the splash should start DownloadService instead of filling
        // the tables, and it should still go on to SplashActivity1.
        exec("INSERT INTO ThemeMaster(Category,Videos,IsDownloading,DownloadingProgress) VALUES ('Love Story','love.zip','false','0')");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(SplashActivity1.class.getName(), nextStartedName(splash));
    }

    @Test
    public void offlineSplashAndAdScreenGoStraightOn() throws Exception {
        // With no active network, the splash must neither fetch nor start the service, so the
        // theme table stays at 0 rows.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(SplashActivity1.class.getName(), nextStartedName(splash));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, tables.getThemeCount());
    }

    @Test
    public void splashGoesOnWhenTheCategoryRequestFails() throws Exception {
        // Points the category request at a path the server does not serve. The splash must still
        // go on and leave the theme table empty.
        CommonUtils.categoryUrl = server.baseUrl() + "missing.json";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(SplashActivity1.class.getName(), nextStartedName(splash));
        assertEquals(0, tables.getThemeCount());
    }

    @Test
    public void adScreenGoesOnWhenNoNetworkServesAnAd() throws Exception {
        // The AdView stub answers every load with onError on the main looper, so the ad screen has
        // to fall through to LoadDataActivity.
        SplashActivity1 ads = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        assertEquals(LoadDataActivity.class.getName(), nextStartedName(ads));
    }

    @Test
    public void downloadServiceAddsMissingThemesAndReplacesChangedWallpapers() throws Exception {
        // Two Nature wallpapers whose names are not in the server's list. After the service runs,
        // both old rows must be gone, leaf.jpg must be stored and the Love Story theme added.
        exec("INSERT INTO Wallpapers(WallpapersCategory,Wallpapers,IsDownloading,DownloadingProgress) VALUES ('Nature','old1.jpg','false','0'),('Nature','old2.jpg','false','0')");
        // create() then startCommand(flags 0, startId 1) runs onCreate and onStartCommand as the
        // system would.
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        final DownloadService service = controller.get();
        // Polls until the service stops itself, which marks the end of its work. Checking the
        // tables earlier could see only part of the result.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        assertEquals(1, count("SELECT * FROM ThemeMaster WHERE Category='Love Story'"));
        assertEquals(1, count("SELECT * FROM Wallpapers WHERE Wallpapers='leaf.jpg'"));
        assertEquals(0, count("SELECT * FROM Wallpapers WHERE Wallpapers LIKE 'old%'"));
    }

    /** The phone's contacts, as the contacts provider answers. */
    public static class Contacts extends Flow.QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Anna", "+91 98765-43210", "7"});
            return cursor;
        }
    }

    /**
     * Expected to match, in order, the list LoadDataActivity requests with code 100. READ_CONTACTS
     * is at index 6, which the tests deny. A new int[] is all zeros, and 0 is PERMISSION_GRANTED.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA};

    /** The system's answer to a permission request, as Activity.dispatchRequestPermissionsResult gives it. */
    private static void answer(LoadDataActivity activity, int[] results) {
        // Activity will not start a second permission request while this flag is set. The real
        // dispatch clears the flag before calling back, so clearing it here lets a request made
        // again inside onRequestPermissionsResult go through.
        ReflectionHelpers.setField(android.app.Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(100, PERMISSIONS, results);
    }

    @Test
    public void loadDataAsksUntilEveryPermissionIsGrantedThenLoadsContacts() throws Exception {
        // Registers Contacts under the contacts authority, so the activity's contacts query
        // reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ActivityController<LoadDataActivity> controller = Robolectric.buildActivity(LoadDataActivity.class).setup();
        LoadDataActivity activity = controller.get();
        // setup() alone must trigger one request that covers all eight permissions.
        assertEquals(PERMISSIONS.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        int[] denied = new int[PERMISSIONS.length];
        denied[6] = -1;
        // Because the rationale is still to be shown, the READ_CONTACTS denial is expected to
        // count as temporary. The activity must then ask again with code 100 instead of moving on.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        answer(activity, denied);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The second answer grants every entry, so the activity loads contacts and starts
        // SkipActivity.
        answer(activity, new int[PERMISSIONS.length]);
        assertEquals(SkipActivity.class.getName(), nextStartedName(activity));
        // contactList is a static field of CommonUtils and should hold exactly the one row that
        // Contacts returned, with title, number and contactId filled from it.
        assertEquals(1, CommonUtils.contactList.size());
        assertEquals("Anna", CommonUtils.contactList.get(0).title);
        assertEquals("+91 98765-43210", CommonUtils.contactList.get(0).number);
        assertEquals("7", CommonUtils.contactList.get(0).contactId);
    }

    @Test
    public void loadDataGoesOnWhenAPermissionIsDeniedForGoodOrTheRequestIsCancelled() throws Exception {
        // Here no rationale is set, so the same denial at index 6 is taken as final and the
        // activity goes straight to SkipActivity.
        int[] denied = new int[PERMISSIONS.length];
        denied[6] = -1;
        LoadDataActivity activity = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
        answer(activity, denied);
        assertEquals(SkipActivity.class.getName(), nextStartedName(activity));

        activity = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
        // An empty result array is what the system gives for a cancelled request, and the activity
        // must go on then too.
        answer(activity, new int[0]);
        assertEquals(SkipActivity.class.getName(), nextStartedName(activity));
    }
}

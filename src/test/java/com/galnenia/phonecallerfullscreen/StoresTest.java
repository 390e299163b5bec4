/*
 * Checks the app's two databases. The first holds the ShayariDbAdapter tables, which the
 * application class creates at start; they are read back through the adapter's query, count and
 * delete helpers. The second is the colorphone database, which ColorPhoneDbHelper copies from
 * assets and in which it keeps screens per number. Rows go in with raw SQL, so the adapter's reads
 * are checked apart from its writes. A last check covers Start_Sevice, which finishes while it is
 * being created.
 */
package com.galnenia.phonecallerfullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.galnenia.phonecallerfullscreen.adapter.ShayariDbAdapter;
import com.galnenia.phonecallerfullscreen.broadcast.Start_Sevice;
import com.galnenia.phonecallerfullscreen.broadcast.database.ColorPhoneDbHelper;
import com.galnenia.phonecallerfullscreen.model.WallpaperItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void applicationCreatesTablesThatTheAdapterReadsBack() {
        // The tables exist before the test inserts anything because the application class creates
        // them, so the runner must be using GlobalApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        SQLiteDatabase db = context.openOrCreateDatabase(ShayariDbAdapter.DATABASE_NAME, 0, null);
        db.execSQL("INSERT INTO ThemeMaster(Category,Videos,IsDownloading,DownloadingProgress) VALUES ('Love Story','a.zip','false','0'),('Love Story','b.zip','false','0'),('Fun','c.zip','false','0')");
        db.execSQL("INSERT INTO Wallpapers(WallpapersCategory,Wallpapers,IsDownloading,DownloadingProgress) VALUES ('Nature','n.jpg','false','0'),('City','c.jpg','false','0')");
        db.close();

        ShayariDbAdapter adapter = new ShayariDbAdapter(context);
        assertEquals(3, adapter.getThemeCount());
        // Categories come back distinct and sorted: three theme rows in two categories give [Fun,
        // Love Story].
        assertEquals(new ArrayList<>(java.util.Arrays.asList("Fun", "Love Story")), new ArrayList<>(adapter.getThemeCategories()));
        ArrayList<WallpaperItem> themes = new ArrayList<>(adapter.getThemesByCategory("Love Story"));
        assertEquals(2, themes.size());
        assertEquals("Love Story", themes.get(0).getCategory());
        assertEquals("a.zip", themes.get(0).getFileName());
        assertEquals(2, adapter.getWallpaperCategories().size());
        ArrayList<WallpaperItem> walls = new ArrayList<>(adapter.getWallpapersByCategory("Nature"));
        assertEquals("n.jpg", walls.get(0).getFileName());

        db = context.openOrCreateDatabase(ShayariDbAdapter.DATABASE_NAME, 0, null);
        // These helpers take a table name and a database the caller already opened, so they all
        // run on db, and the caller closes it afterwards.
        assertEquals(2, adapter.countByCategory("ThemeMaster", "Love Story", db));
        assertEquals(0, adapter.countByCategory("ThemeMaster", "None", db));
        assertEquals(1, adapter.countByWallpaperCategory("Wallpapers", "City", db));
        // Deleting City must leave the other categories alone, so Nature still counts 1
        // afterwards.
        adapter.deleteWallpapersByCategory("Wallpapers", "City", db);
        assertEquals(0, adapter.countByWallpaperCategory("Wallpapers", "City", db));
        assertEquals(1, adapter.countByWallpaperCategory("Wallpapers", "Nature", db));
        db.close();

        // A second start leaves the rows in place.
        adapter.createTables();
        // Still 3 rows, so createTables neither drops nor empties the existing tables.
        assertEquals(3, adapter.getThemeCount());
    }

    @Test
    public void colorPhoneDatabaseIsCopiedFromAssetsAndStoresScreens() throws Exception {
        ColorPhoneDbHelper helper = new ColorPhoneDbHelper(context);
        // prepareDatabase runs first because openDatabase works on the copied file, which must
        // exist at the database path.
        helper.prepareDatabase();
        helper.openDatabase();
        assertTrue(context.getDatabasePath("colorphone.db").exists());

        // An insert and then an update for the same number and id leave one row, which holds the
        // newer path, b.mp4.
        helper.insertSetScreen("9876543210", "100", "/v/a.mp4");
        helper.updateSetScreen("9876543210", "100", "/v/b.mp4");
        Cursor cursor = helper.querySetScreen();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Columns are read by index: 1 is the number, 2 the id and 3 the path. Column 0 is not
        // checked.
        assertEquals("9876543210", cursor.getString(1));
        assertEquals("100", cursor.getString(2));
        assertEquals("/v/b.mp4", cursor.getString(3));
        cursor.close();

        // The block list is empty in a fresh copy.
        Cursor blocked = helper.queryBlockList();
        assertEquals(0, blocked.getCount());
        blocked.close();

        // Prepared again, the stored rows are not overwritten by the asset.
        new ColorPhoneDbHelper(context).prepareDatabase();
        // A new helper still sees the one stored row, so a second prepareDatabase does not copy
        // over an existing file.
        Cursor again = new ColorPhoneDbHelper(context).querySetScreen();
        assertEquals(1, again.getCount());
        again.close();
    }

    @Test
    public void startServiceActivityFinishesAtOnce() {
        // Only create() runs, so the activity must call finish from onCreate for the check to
        // pass.
        Start_Sevice activity = Robolectric.buildActivity(Start_Sevice.class).create().get();
        assertTrue(activity.isFinishing());
    }
}

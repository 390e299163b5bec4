/*
 * Stores theme and wallpaper entries in a private SQLite file and reads them back by category.
 * createTables makes ThemeMaster, Wallpapers and DownloadMaster if they are absent. Each read
 * method reopens the file into the shared static ourDatabase, queries it and closes it in finally,
 * so no connection stays open between calls. The countBy and delete helpers instead use a handle
 * the caller passes in, and neither open nor close it.
 */
package com.galnenia.phonecallerfullscreen.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galnenia.phonecallerfullscreen.model.WallpaperItem;

import java.util.ArrayList;
import java.util.Collection;

public class ShayariDbAdapter {
    /**
     * Static, so each constructor call replaces it for every instance, and every open in this
     * class goes through the latest one.
     */
    private static Context context;
    public static String DATABASE_NAME = "Shayari.db";
    public String logTag = "DatabaseAdapter";
    /**
     * Shared by all instances; each method that opens the file assigns it and closes it before
     * returning.
     */
    static SQLiteDatabase ourDatabase = null;

    public ShayariDbAdapter(Context c) {
        context = c;

    }

    /**
     * IF NOT EXISTS lets this run on every start without touching existing rows.
     */
    public void createTables() {
        try {
            ourDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            Log.e(logTag, "Step 1");
            ourDatabase.execSQL("CREATE TABLE IF NOT EXISTS ThemeMaster(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Category Text, Videos Text, IsDownloading TEXT, DownloadingProgress TEXT);");
            ourDatabase.execSQL("CREATE TABLE IF NOT EXISTS Wallpapers(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, WallpapersCategory text, Wallpapers Text, IsDownloading TEXT, DownloadingProgress TEXT);");
            ourDatabase.execSQL("CREATE TABLE IF NOT EXISTS DownloadMaster(PipId INTEGER);");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ourDatabase.close();
        }
    }


    /**
     * Fetches every ThemeMaster row and takes the cursor's row count; any error leaves the result
     * at 0.
     */
    public int getThemeCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            ourDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            String query = "SELECT * FROM ThemeMaster";
            cursor = ourDatabase.rawQuery(query, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ourDatabase.close();
        }

        return count;
    }

    /**
     * The table name is spliced into the SQL text in single quotes while the category is bound to
     * the ? argument; the handle must already be open and is left open. Returns 0 if the query
     * fails.
     */
    public int countByCategory(String tableName, String categoryName, SQLiteDatabase ourDatabase) {
        Cursor cursor;
        int count = 0;
        String selectQuery = "SELECT * FROM " + "'"
                + tableName + "'" + " WHERE "
                + "Category" + " = ?";
        try {
            cursor = ourDatabase.rawQuery(selectQuery, new String[]{categoryName});
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Failures are printed and swallowed, so the caller cannot tell whether any row was deleted.
     */
    public void deleteWallpapersByCategory(String tableName, String categoryName, SQLiteDatabase ourDatabase) {
        String selectQuery = "DELETE FROM " + "'"
                + tableName + "'" + " WHERE "
                + "WallpapersCategory" + " = ?";
        try {
            ourDatabase.execSQL(selectQuery, new Object[]{categoryName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as countByCategory but matches WallpapersCategory, the category column of the
     * Wallpapers table; Category exists only in ThemeMaster.
     */
    public int countByWallpaperCategory(String tableName, String categoryName, SQLiteDatabase ourDatabase) {
        Cursor cursor;
        int count = 0;
        String selectQuery = "SELECT * FROM " + "'"
                + tableName + "'" + " WHERE "
                + "WallpapersCategory" + " = ?";
        try {
            cursor = ourDatabase.rawQuery(selectQuery, new String[]{categoryName});
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    public Collection<? extends WallpaperItem> getThemesByCategory(String category) {
        ArrayList<WallpaperItem> videoItems = new ArrayList<>();
        String selectQuery = "SELECT * FROM ThemeMaster where Category=?";
        try {
            ourDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            Cursor cursor = ourDatabase.rawQuery(selectQuery, new String[]{category});

            while (cursor.moveToNext()) {
                // Columns are read by position in table order (Id, Category, Videos,
                // IsDownloading, DownloadingProgress) and passed to WallpaperItem in that order;
                // the integer Id arrives as its string form.
                WallpaperItem videoItem = new WallpaperItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                videoItems.add(videoItem);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ourDatabase.close();
            // Logged in finally, so after an error the size shows how many rows were read before
            // it.
            Log.e("Size : ", "" + videoItems.size());
        }
        return videoItems;
    }

    public Collection<? extends String> getThemeCategories() {

        ArrayList<String> categories = new ArrayList<>();
        // GROUP BY returns one row per distinct category, so each name appears once.
        String selectQuery = "SELECT Category FROM ThemeMaster group by Category";
        try {
            ourDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            Cursor cursor = ourDatabase.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                categories.add(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ourDatabase.close();
            Log.e("Size : ", "" + categories.size());
        }
        return categories;
    }

    public Collection<? extends WallpaperItem> getWallpapersByCategory(String category) {
        ArrayList<WallpaperItem> wallpaperItems = new ArrayList<>();
        String selectQuery = "SELECT * FROM Wallpapers where WallpapersCategory=?";
        try {
            ourDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            Cursor cursor = ourDatabase.rawQuery(selectQuery, new String[]{category});
            while (cursor.moveToNext()) {
                // Same positional mapping as for themes, here Id, WallpapersCategory, Wallpapers,
                // IsDownloading, DownloadingProgress.
                WallpaperItem videoItem = new WallpaperItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));

                wallpaperItems.add(videoItem);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ourDatabase.close();
            Log.e("Size : ", "" + wallpaperItems.size());
        }
        return wallpaperItems;
    }

    public Collection<? extends String> getWallpaperCategories() {

        ArrayList<String> categories = new ArrayList<>();
        String selectQuery = "SELECT WallpapersCategory FROM Wallpapers group by WallpapersCategory";
        try {
            ourDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            Cursor cursor = ourDatabase.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                categories.add(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ourDatabase.close();
            Log.e("Size : ", "" + categories.size());
        }
        // An empty list means either no rows or a failed query; the caller cannot tell the two
        // apart.
        return categories;
    }
}

/*
 * Syncs the local theme and wallpaper tables with the server's category JSON. onStartCommand
 * queues one Volley GET. Volley delivers the response on the main thread, so it is handed to a new
 * thread, where update walks both arrays and calls insert for each category that needs rows. The
 * service stops itself after either the update or a failed request.
 */
package com.galnenia.phonecallerfullscreen.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils;
import com.galnenia.phonecallerfullscreen.adapter.ShayariDbAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Started by the splash once themes are stored: fetches the category list again and brings the
 * tables up to date. A theme category with no rows gets its videos; a wallpaper category whose
 * count differs is replaced. Then the service stops itself.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Volley.newRequestQueue(this).add(new JsonObjectRequest(Request.Method.GET, CommonUtils.categoryUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                update(response);
                                stopSelf();
                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopSelf();
                    }
                }));
        // If the process dies before the request finishes, the system does not restart the
        // service; the next start fetches again.
        return START_NOT_STICKY;
    }

    private void update(JSONObject response) {
        ShayariDbAdapter adapter = new ShayariDbAdapter(this);
        SQLiteDatabase database = openOrCreateDatabase(ShayariDbAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
        try {
            JSONArray themes = response.getJSONArray("Category");
            for (int i = 0; i < themes.length(); i++) {
                JSONObject item = themes.getJSONObject(i);
                String category = item.getString("Category");
                // A theme category with any rows is left as it is, whatever the server now lists
                // for it.
                if (adapter.countByCategory("ThemeMaster", category, database) == 0) {
                    insert(database, "ThemeMaster", "Category", "Videos", category, item.getJSONArray("Videos"));
                }
            }
            JSONArray wallpapers = response.getJSONArray("WallpapersCategory");
            for (int i = 0; i < wallpapers.length(); i++) {
                JSONObject item = wallpapers.getJSONObject(i);
                String category = item.getString("WallpapersCategory");
                JSONArray files = item.getJSONArray("Wallpapers");
                // Only the count is compared. With 3 stored and 5 served, the 3 rows are deleted
                // and all 5 inserted, while equal counts leave the rows untouched even if the
                // names differ.
                if (adapter.countByWallpaperCategory("Wallpapers", category, database) != files.length()) {
                    adapter.deleteWallpapersByCategory("Wallpapers", category, database);
                    insert(database, "Wallpapers", "WallpapersCategory", "Wallpapers", category, files);
                }
            }
        } catch (Exception e) {
            // A missing key or bad value ends the whole update at that point. Rows already written
            // stay, as no transaction wraps the loops, and finally still closes the database.
            Log.e("DownloadService", "update failed", e);
        } finally {
            database.close();
        }
    }

    private void insert(SQLiteDatabase database, String table, String categoryColumn, String fileColumn,
                        String category, JSONArray files) throws Exception {
        for (int j = 0; j < files.length(); j++) {
            // Category and file name are bound as arguments; only the table and column names, all
            // fixed strings from update, are joined into the SQL. New rows start with
            // IsDownloading 'false' and progress '0'.
            database.execSQL("INSERT INTO " + table + "(" + categoryColumn + "," + fileColumn
                            + ",IsDownloading,DownloadingProgress) VALUES (?,?,'false','0')",
                    new Object[]{category, files.getString(j)});
        }
    }
}

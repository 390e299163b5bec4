/*
 * Runs the first splash screen. It sets up the Facebook SDK, builds the shared app list and checks
 * AdManager. If AdManager is disabled, it moves on at once. If it is enabled and the theme table
 * is empty, it GETs the category JSON with Volley and inserts themes and then wallpapers on two
 * AsyncTasks; the second task starts from the first task's post-execute step, and the screen
 * advances only after the second one finishes. If themes already exist, it starts DownloadService
 * and moves on. The request and parse error paths also call openNextScreen, which opens
 * SplashActivity1 after 500 ms and finishes this screen.
 */
package com.galnenia.phonecallerfullscreen.Activitis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.TimeoutError;
import com.android.volley.ParseError;
import com.android.volley.NetworkError;
import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.adapter.ShayariDbAdapter;
import com.galnenia.phonecallerfullscreen.ads.AdConfig;
import com.galnenia.phonecallerfullscreen.ads.AdManager;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;
import com.galnenia.phonecallerfullscreen.services.DownloadService;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    ShayariDbAdapter dbHelper;
    SQLiteDatabase database;
    UserPrefs settings;
    private RequestQueue requestQueue;
    /**
     * Both arrays are filled from the same response in onResponse; wallpaperCategories waits there
     * until the theme insert finishes and starts the wallpaper task.
     */
    JSONArray categories;
    JSONArray wallpaperCategories;
    public static String pendingStatus = "";
    JsonObjectRequest categoryRequest;

    AdManager appState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        EventLogger.logScreen(this, AdConfig.screenName);
        settings = new UserPrefs(SplashActivity.this);
        appState = new AdManager(SplashActivity.this);
        requestQueue = Volley.newRequestQueue(this);
        dbHelper = new ShayariDbAdapter(this);

        try {
            FacebookSdk.setApplicationId(AdConfig.facebookAppId);
            FacebookSdk.sdkInitialize(SplashActivity.this.getApplicationContext());
            AppEventsLogger.activateApp(this);
            AdSettings.addTestDevice(AdConfig.testDeviceId);
            appState = new AdManager(this);
            AdManager appState = new AdManager(this);
            CommonUtils.populateAppList();

            try {
                // A disabled AdManager skips the database check entirely, so neither
                // DownloadService nor the category fetch runs on this path.
                if (appState.isEnabled()) {
                    checkSplashState();
                } else {
                    Log.e("1", "Started from splash");
                    openNextScreen();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkSplashState() {
        // A theme count of zero means the table has no rows, so it is seeded from the network
        // before moving on.
        if (dbHelper.getThemeCount() == 0) {
            Log.e("2", "Started from splash");
            fetchCategories();
            // The flag is written as soon as the request is queued, before the response arrives or
            // the insert runs.
            settings.setFirstTimeLoading("false");
        } else {
            Log.e("3", "Started from splash");
            // With themes already present, DownloadService is started and the screen advances
            // without waiting for it.
            this.startService(new Intent(this, DownloadService.class));
            openNextScreen();
        }
    }


    /**
     * The response must hold both a "Category" and a "WallpapersCategory" array. If either is
     * missing, the exception is printed, nothing is inserted and the next screen opens.
     */
    private void fetchCategories() {
        Uri builtUri = Uri.parse(CommonUtils.categoryUrl).buildUpon().build();
        String urlString = builtUri.toString();
        categoryRequest = new JsonObjectRequest(Request.Method.GET, urlString, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    categories = response.getJSONArray("Category");
                    wallpaperCategories = response.getJSONArray("WallpapersCategory");
                    // Only the Category array is inserted here; the wallpaper insert starts from
                    // onInsertFinished once this task completes.
                    DataInsertTask insertTask = new DataInsertTask(categories, "Category");
                    insertTask.execute();

                } catch (Exception e) {
                    e.printStackTrace();
                    openNextScreen();
                }
            }
        }, new Response.ErrorListener() {

            // A failed request stores nothing and goes on; the next start fetches again.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("4", "Started from splash");
                openNextScreen();
                // No error type gets any other handling
                if (error instanceof TimeoutError) {
                } else if (error instanceof com.android.volley.NoConnectionError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof com.android.volley.ServerError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof ClientError) {
                }
            }
        });
        // Volley's DefaultRetryPolicy adds timeout × multiplier on each retry, so the first
        // attempt gets 30 s and the one retry gets 60 s. An unreachable server can therefore delay
        // onErrorResponse by about 90 s.
        categoryRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // The tag groups the request so that requestQueue.cancelAll("MY_TAG") would remove it.
        categoryRequest.setTag("MY_TAG");
        requestQueue.add(categoryRequest);
    }

    /**
     * An inner class, so it writes to the activity's database field and reads wallpaperCategories.
     * categoryType picks the target table: "Category" for ThemeMaster, "WallpapersCategory" for
     * Wallpapers.
     */
    @SuppressLint("StaticFieldLeak")
    public class DataInsertTask extends AsyncTask {
        JSONArray items;
        /**
         * Scratch field holding the current item's inner array for either table; it is overwritten
         * for each item.
         */
        JSONArray videos;
        String categoryType;


        public DataInsertTask(JSONArray items, String categoryType) {
            this.items = items;
            this.categoryType = categoryType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(Object... params) {
            return insertData(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onInsertFinished((String) result);
        }

        /**
         * Each item adds one row per entry in its inner array. For example,
         * [{"Category":"A","Videos":["v1","v2"]},{"Category":"B","Videos":["v3"]}] gives
         * ThemeMaster rows (A,v1), (A,v2) and (B,v3), each with IsDownloading "false" and
         * DownloadingProgress "0".
         */
        protected String insertData(Object... params) {
            try {
                // The database is opened by name for this task and closed in the finally block, so
                // each of the two chained tasks opens its own handle.
                database = SplashActivity.this.openOrCreateDatabase(ShayariDbAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
                if (categoryType.equalsIgnoreCase("Category")) {
                    final String INSERT = "INSERT INTO ThemeMaster(Category,Videos,IsDownloading, DownloadingProgress) VALUES (?,?,?,?);";
                    SQLiteStatement stmt = database.compileStatement(INSERT);
                    // All rows for one table go into a single transaction, and they are committed
                    // together at setTransactionSuccessful and endTransaction.
                    database.beginTransaction();
                    try {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            stmt.clearBindings();
                            videos = item.getJSONArray("Videos");
                            for (int j = 0; j < videos.length(); j++) {

                                stmt.bindString(1, item.getString("Category"));
                                stmt.bindString(2, videos.getString(j));
                                stmt.bindString(3, "false");
                                stmt.bindString(4, "0");
                                stmt.execute();
                            }
                        }
                        // Logs the last item's name; for an empty array, index -1 throws and the
                        // inner catch below handles it.
                        Log.e("Theme ", " :: " + items.getJSONObject(items.length() - 1).getString("Category"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    stmt.close();
                } else if (categoryType.equalsIgnoreCase("WallpapersCategory")) {
                    final String INSERT = "INSERT INTO Wallpapers(WallpapersCategory,Wallpapers,IsDownloading, DownloadingProgress) VALUES (?,?,?,?);";
                    SQLiteStatement stmt = database.compileStatement(INSERT);
                    database.beginTransaction();
                    try {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            stmt.clearBindings();
                            videos = item.getJSONArray("Wallpapers");
                            for (int j = 0; j < videos.length(); j++) {

                                stmt.bindString(1, item.getString("WallpapersCategory"));
                                stmt.bindString(2, videos.getString(j));
                                stmt.bindString(3, "false");
                                stmt.bindString(4, "0");
                                stmt.execute();
                            }
                        }
                        Log.e("Wallpapers ", " :: " + items.getJSONObject(items.length() - 1).getString("WallpapersCategory"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    stmt.close();
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
            } finally {
                // Runs after both success and failure, so this log line appears even when the
                // insert threw.
                Log.e("Insert ", "Data Success");
                database.close();

            }

            return null;
        }
        /**
         * Called from onPostExecute on the main thread. super.onPostExecute is AsyncTask's own
         * method and is called with the null result.
         */
        protected void onInsertFinished(String result) {
            super.onPostExecute(result);
            // Wallpapers are inserted after the themes, then the next screen opens
            if (categoryType.equalsIgnoreCase("Category")) {
                // wallpaperCategories was assigned in onResponse before the first task started, so
                // it is already set when this second task is created.
                DataInsertTask wallTask = new DataInsertTask(wallpaperCategories, "WallpapersCategory");
                wallTask.execute();
            } else if (categoryType.equalsIgnoreCase("WallpapersCategory")) {
                Log.e("5", "Started from splash");
                openNextScreen();
            }
        }
    }

    /**
     * The 500 ms delay runs on the UI thread. finish() removes this screen from the back stack,
     * and overridePendingTransition sets the slide animation for the switch.
     */
    public void openNextScreen() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(SplashActivity.this, SplashActivity1.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }, 500);
    }
}

/*
 * Shows a two-column grid of downloadable caller-screen media, either videos or wallpapers
 * depending on the fragment mode saved in UserPrefs, and lets the user make one item the caller
 * media. onCreate restores the selected position and runs CategoriesLoadTask, which loads the
 * first category's items through ItemsLoadTask; CategoryListActivity can send back another
 * category to load. Each adapter keeps a first-in-first-out queue of tapped positions and
 * downloads one at a time through DownloadManager. A polling thread drives the progress views, and
 * a completion receiver advances the queue. Tapping an item already on disk saves its path and
 * position in UserPrefs, copies the path to SharedState.videoPath and closes the screen. The
 * activity field downloadState, which both adapters set, decides whether the back button is
 * honoured.
 */
package com.galnenia.phonecallerfullscreen.VideoCallerScreen;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnenia.phonecallerfullscreen.Activitis.CategoryListActivity;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.ads.AdConfig;
import com.galnenia.phonecallerfullscreen.ads.AdLoader;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;
import com.galnenia.phonecallerfullscreen.adapter.ShayariDbAdapter;
import com.galnenia.phonecallerfullscreen.model.WallpaperItem;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import static com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils.selectedPosition;
import static com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils.isMediaDownloaded;
import static com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils.materialBaseUrl;
import static com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils.previewFolder;
import static com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils.storageFolder;
import static com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils.unzip;
import static com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils.videosFolder;
import static com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils.wallpaperPreviewFolder;
import static com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils.wallpapersFolder;

/**
 * Hosts the category header, the grid, a spinner, and a slide-in progress panel whose bar, text
 * and close button are shared by both adapters through the outer-class fields.
 */
public class ChangeVideoActivity extends AppCompatActivity {
    ImageView expandImage;
    RecyclerView gridView;
    ProgressBar progressBar;
    TextView progressText, headerText, appNameText, closeView;
    /**
     * Set to 1 by either adapter when a download starts, and back presses are ignored while it is
     * 1. Only the close button sets it back to 0; finishing or failing a download leaves it
     * unchanged.
     */
    int downloadState = 0;
    RelativeLayout progressDialog;
    LinearLayout adArea;
    UserPrefs preferences;
    ProgressBar statusProgress;
    ShayariDbAdapter dataSource;
    /**
     * Static, so it is shared by every instance of this activity. onBackPressed sets it to false
     * just before passing control to EventLogger.handleBackPressed.
     */
    public static boolean exitDialogShown = false;
    /**
     * Loads a banner into the lower ad area. The adapters call it each time a download starts, so
     * every download tap requests a fresh banner.
     */
    public void showAds() {
        AdLoader.loadBanner(ChangeVideoActivity.this, adArea);
    }
    /**
     * Loads the banner shown above the grid. Any exception is swallowed, so a missing container or
     * an ad failure does not stop onCreate.
     */
    private void loadTopAd() {
        try {
            final RelativeLayout adViewContainerLayout = findViewById(R.id.adViewContainer);
            AdLoader.loadBanner(ChangeVideoActivity.this, adViewContainerLayout);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_video);
        // The application id is set before sdkInitialize so the SDK starts up with it. App
        // activation comes after initialization.
        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(AdConfig.testDeviceId);
        EventLogger.logEvent(this, "Fail");
        loadTopAd();
        // Must be created before the caller-id lookup below and before either load task runs,
        // because all of them read getFragment().
        preferences = new UserPrefs(ChangeVideoActivity.this);
        progressDialog = findViewById(R.id.progress_dialog);
        statusProgress = findViewById(R.id.Progress_status_text);
        adArea = findViewById(R.id.LL_MainAddArea);
        closeView = findViewById(R.id.imgClose);
        progressBar = findViewById(R.id.progressBar2);
        headerText = findViewById(R.id.txtHeaderName);
        progressText = findViewById(R.id.txtProgress);
        appNameText = findViewById(R.id.AppName);
        gridView = findViewById(R.id.grid);
        expandImage = findViewById(R.id.imgButtonImage);
        expandImage.setImageResource(R.drawable.ic_expand);
        // Slides the progress panel away and lets the back button work again. It does not cancel
        // the DownloadManager request, so the queue keeps running and the receiver still updates
        // the hidden panel.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadState = 0;
                CommonUtils.slideOut(progressDialog, ChangeVideoActivity.this);
            }
        });
        // The empty listener makes the panel clickable, so taps on it are consumed there and do
        // not reach the grid tiles behind it.
        progressDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        expandImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is the only one onActivityResult handles, and only when the
                // result code is 2.
                Intent show = new Intent(ChangeVideoActivity.this, CategoryListActivity.class);
                startActivityForResult(show, 1);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        // The saved caller id is the position of the chosen tile in its list. It is kept in
        // CommonUtils.selectedPosition, which the adapters compare against each bound position. An
        // empty or single-space id means nothing is saved and falls back to 0. Any other value
        // must parse as an integer, or onCreate throws.
        if (preferences.getFragment().equals("Video")) {
            if (preferences.getSelectedVideoCallerId().equals("") || preferences.getSelectedVideoCallerId().equals(" ")) {
                CommonUtils.selectedPosition = 0;
            } else {
                CommonUtils.selectedPosition = Integer.parseInt(preferences.getSelectedVideoCallerId());
            }
        } else {
            if (preferences.getSelectedImageCallerId().equals("") || preferences.getSelectedImageCallerId().equals(" ")) {
                CommonUtils.selectedPosition = 0;
            } else {
                CommonUtils.selectedPosition = Integer.parseInt(preferences.getSelectedImageCallerId());
            }
        }
        // Must exist before CategoriesLoadTask runs, because both doInBackground methods query it.
        dataSource = new ShayariDbAdapter(ChangeVideoActivity.this);
        CategoriesLoadTask categoriesLoadTask = new CategoriesLoadTask();
        categoriesLoadTask.execute();
    }

    /**
     * While downloadState is 1 the back press is swallowed and nothing happens. Otherwise the
     * helper receives the press; super.onBackPressed is never called here, so closing the screen
     * is left to EventLogger.handleBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (downloadState != 1) {
            exitDialogShown = false;
            EventLogger.handleBackPressed(ChangeVideoActivity.this);
        }
    }

    /**
     * Runs when CategoryListActivity returns. A result code of 2 with request code 1 must carry a
     * non-null Intent holding a "CName" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 2) {
                // The returned category becomes the header, and a new ItemsLoadTask replaces the
                // grid's adapter. The new adapter starts with an empty download queue.
                String cName = data.getStringExtra("CName");
                headerText.setText(cName);
                ItemsLoadTask tasks = new ItemsLoadTask(cName);
                tasks.execute();
            }
        }
    }

    /**
     * Reads the category names for the current mode off the UI thread, then shows the first one.
     * The list must hold at least one entry, because onPostExecute reads index 0.
     */
    public class CategoriesLoadTask extends AsyncTask<String, Void, String> {
        ArrayList<String> categories;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible and the grid stays hidden until
            // ItemsLoadTask.onPostExecute binds the items and swaps them back.
            statusProgress.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Video mode reads theme categories; any other mode reads wallpaper categories.
            if (preferences.getFragment().equals("Video")) {
                categories = new ArrayList<>();
                categories.addAll(dataSource.getThemeCategories());
            } else {
                categories = new ArrayList<>();
                categories.addAll(dataSource.getWallpaperCategories());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Both branches set the header to the first category and load its items. The mode
            // already chose the list in doInBackground, and ItemsLoadTask checks it again.
            if (preferences.getFragment().equals("Video")) {
                headerText.setText(categories.get(0));
                ItemsLoadTask tasks = new ItemsLoadTask(categories.get(0));
                tasks.execute();
            } else {
                headerText.setText(categories.get(0));
                ItemsLoadTask tasks = new ItemsLoadTask(categories.get(0));
                tasks.execute();
            }
        }
    }

    /**
     * Loads the items of one category off the UI thread and binds them to a new adapter. The
     * category is passed to the constructor, so execute() is called without arguments.
     */
    public class ItemsLoadTask extends AsyncTask<String, Void, String> {
        String categoryName;
        ArrayList<WallpaperItem> items;

        public ItemsLoadTask(String categoryName) {
            this.categoryName = categoryName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            statusProgress.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            if (preferences.getFragment().equals("Video")) {
                items = new ArrayList<>();
                items.addAll(dataSource.getThemesByCategory(categoryName));
            } else {
                items = new ArrayList<>();
                items.addAll(dataSource.getWallpapersByCategory(categoryName));
            }
            return null;
        }

        /**
         * Builds a new layout manager and a new adapter on every load. Queue state from the
         * previous adapter is not carried over.
         */
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            statusProgress.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            if (preferences.getFragment().equals("Video")) {
                // Two columns, scrolling vertically, not reversed.
                GridLayoutManager manager = new GridLayoutManager(ChangeVideoActivity.this, 2, GridLayoutManager.VERTICAL, false);
                gridView.setLayoutManager(manager);
                VideoAdapter adapter = new VideoAdapter(items, ChangeVideoActivity.this);
                gridView.setAdapter(adapter);
            } else {
                GridLayoutManager manager = new GridLayoutManager(ChangeVideoActivity.this, 2, GridLayoutManager.VERTICAL, false);
                gridView.setLayoutManager(manager);
                WallpaperAdapter adapter = new WallpaperAdapter(items, ChangeVideoActivity.this);
                gridView.setAdapter(adapter);
            }
        }
    }

    /**
     * Lists wallpaper items and downloads each chosen item as a single file into
     * Wallpapers/<category without spaces>/ under the app's storage folder. Downloads run one at a
     * time: pendingIds holds the queued positions and completeReceiver moves on to the next one.
     */
    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperHolder> {
        ArrayList<WallpaperItem> items;
        UserPrefs prefs;
        Context context;
        /**
         * Id of the request most recently enqueued by startDownload. Both the polling thread and
         * completeReceiver query by this value, so each new download replaces the one they follow.
         */
        long downloadId;
        /**
         * True from the first startDownload until the queue empties or a download fails. While it
         * is true, taps only add positions to pendingIds.
         */
        boolean downloading = false;
        /**
         * Thumbnail height is 60 percent of this width; for example, 1080 pixels gives 1080 * 60 /
         * 100 = 648.
         */
        int screenWidth;
        Activity activity;
        DownloadManager downloadManager;
        /**
         * Kept after enqueue so completeReceiver can call setDescription on it.
         */
        DownloadManager.Request request;
        String folderPath = "";
        String fileName = "";
        String storagePath = Environment.getExternalStorageDirectory().toString();
        /**
         * Positions waiting to download, in tap order. Index 0 is the one currently running.
         */
        ArrayList<Integer> pendingIds;

        public WallpaperAdapter(ArrayList<WallpaperItem> items, Context context) {
            this.items = items;
            this.context = context;
            prefs = new UserPrefs(context);
            pendingIds = new ArrayList<>();
            // The context must be an Activity, or this cast throws. The width comes from the
            // window's default display.
            activity = (Activity) this.context;
            screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        }

        @Override
        public WallpaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.our_store_adapter, parent, false);
            WallpaperHolder wallpaperHolder = new WallpaperHolder(v);
            return wallpaperHolder;
        }

        /**
         * Holders are recycled, so each bind first sets the button text, thumbnail size and
         * selection icon to their defaults before applying this position's state. Any exception is
         * printed, and the tile keeps whatever it had shown.
         */
        @Override
        public void onBindViewHolder(final WallpaperHolder holder, final int position) {
            try {
                // Swaps the archive extension for the image one; for example, "rose.zip" becomes
                // "rose.jpg".
                final String thumbName = items.get(position).getFileName().replace(".zip", ".jpg");
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, screenWidth * 60 / 100);
                holder.thumbnail.setLayoutParams(param);
                holder.actionButton.setText("Download Now");
                // Local folders drop every space from the trimmed category, while remote URLs
                // encode them; for example, " Love Quotes " becomes "LoveQuotes" on disk and
                // "Love%20Quotes" in the URL. If the local thumbnail exists, the tile shows "Set
                // As" and loads the image from storage.
                if (isMediaDownloaded("Wallpapers/" + items.get(position).getCategory().trim().replace(" ", ""), thumbName)) {
                    holder.actionButton.setText("Set As");
                    String extStorage = Environment.getExternalStorageDirectory().toString();
                    Uri folderUri = Uri.fromFile(new File(extStorage + storageFolder + "Wallpapers/" +
                            items.get(position).getCategory().trim().replace(" ", "") + "/" + thumbName));
                    holder.thumbnail.setImageURI(folderUri);
                } else {
                    // Otherwise Glide fetches the remote preview at materialBaseUrl + encoded
                    // category + "/" + wallpaperPreviewFolder + the .jpg name.
                    Glide.with(context).asBitmap().load(materialBaseUrl +
                            items.get(position).getCategory().trim().replace(" ", "%20") + "/" + wallpaperPreviewFolder +
                            items.get(position).getFileName().replace(".zip", ".jpg")).into(holder.thumbnail);
                }
                // Only the tile whose position equals the shared selectedPosition shows the check
                // icon.
                holder.selectedIcon.setVisibility(View.GONE);
                if (selectedPosition == position) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.GONE);
                }

                // If the item is already on disk, a tap selects it and closes the screen.
                // Otherwise the tap opens the progress panel and queues the position for download.
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The check looks for the file under its original name, the name the
                            // download is saved as.
                            if (isMediaDownloaded("Wallpapers/" +
                                    items.get(position).getCategory().trim().replace(" ", ""), items.get(position).getFileName()))
                            {
                                String extStorage = Environment.getExternalStorageDirectory().toString();
                                File myWallpaperPath = new File(extStorage + storageFolder + "Wallpapers/" +
                                        items.get(position).getCategory().trim().replace(" ", "") + "/" +
                                        items.get(position).getFileName());
                                // The position is stored as text so onCreate can parse it back.
                                // The wallpaper path goes into the same caller URI preference used
                                // in video mode.
                                prefs.setSelectedImageCallerId(position + "");
                                prefs.setCallerVideoUri(myWallpaperPath.toString());
                                SharedState.videoPath = prefs.getCallerVideoUri();
                                // finish() does not end this method, so the lines after it still
                                // run. The selection icon moves to this tile while the activity
                                // closes.
                                finish();
                                selectedPosition = position;
                                notifyDataSetChanged();
                            } else {
                                try {
                                    // Blocks the back button until the close button resets this
                                    // flag.
                                    downloadState = 1;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CommonUtils.slideIn(progressDialog, context);
                                // The close button stays hidden until completeReceiver reports
                                // success or failure, so the panel cannot be dismissed
                                // mid-download.
                                closeView.setVisibility(View.INVISIBLE);
                                showAds();
                                progressBar.setVisibility(View.VISIBLE);
                                progressText.setVisibility(View.VISIBLE);
                                appNameText.setText("Downloading...");
                                progressText.setText("00 %");
                                progressBar.setProgress(0);
                                // Each tap adds its position to the queue once. The receiver
                                // takes positions from the front, one download at a time.
                                if (!pendingIds.contains(position)) {
                                    pendingIds.add(position);
                                }
                                // Only the first tap starts a download; later taps wait in
                                // pendingIds for completeReceiver.
                                if (!downloading) {
                                    downloading = true;
                                    startDownload(position);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Runs the same select-or-download logic as a tap on the thumbnail.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isMediaDownloaded("Wallpapers/" +
                                    items.get(position).getCategory().trim().replace(" ", ""), items.get(position).getFileName()))
                            {
                                String extStorage = Environment.getExternalStorageDirectory().toString();
                                File myWallpaperPath = new File(extStorage + storageFolder + "Wallpapers/" +
                                        items.get(position).getCategory().trim().replace(" ", "") + "/" +
                                        items.get(position).getFileName());
                                prefs.setSelectedImageCallerId(position + "");
                                prefs.setCallerVideoUri(myWallpaperPath.toString());
                                SharedState.videoPath = prefs.getCallerVideoUri();
                                finish();
                                selectedPosition = position;
                                notifyDataSetChanged();
                            } else {
                                try {
                                    downloadState = 1;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CommonUtils.slideIn(progressDialog, context);
                                closeView.setVisibility(View.INVISIBLE);
                                showAds();
                                progressBar.setVisibility(View.VISIBLE);
                                progressText.setVisibility(View.VISIBLE);
                                appNameText.setText("Downloading...");
                                progressText.setText("00 %");
                                progressBar.setProgress(0);
                                if (!pendingIds.contains(position)) {
                                    pendingIds.add(position);
                                }
                                if (!downloading) {
                                    downloading = true;
                                    startDownload(position);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Downloads the item at position through DownloadManager and starts a thread that polls
         * its progress. Its own destination is recorded in fileName and folderPath, and the
         * completion receiver is registered at the end.
         */
        private void startDownload(int position) {
            progressText.setText("00 %");
            progressBar.setProgress(0);
            // Creates the base Wallpapers folder under the app's storage folder if it is absent.
            File customWallpapers = new File(Environment.getExternalStorageDirectory() + storageFolder + "Wallpapers/");
            if (!customWallpapers.exists()) {
                customWallpapers.mkdirs();
            }
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            fileName = items.get(position).getFileName();
            folderPath = "Wallpapers/" + items.get(position).getCategory().trim().replace(" ", "");
            // Remote location is materialBaseUrl + category with spaces encoded as %20 + "/" +
            // wallpapersFolder + the file name.
            Uri Download_Uri = Uri.parse(materialBaseUrl +
                    items.get(position).getCategory().trim().replace(" ", "%20") + "/" + wallpapersFolder + items.get(position).getFileName());
            request = new DownloadManager.Request(Download_Uri);
            // Allowed over mobile data and Wi-Fi but not while roaming. The file is saved under
            // the original file name inside the category folder without spaces.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI).setAllowedOverRoaming(false).setTitle("Wallpaper Downloading")
                    .setDescription("Something useful. Please Wait.")
                    .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + storageFolder + folderPath + "/",
                            items.get(position).getFileName())));
            // The system notification stays visible while the download runs and after it
            // completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The returned id overwrites the field, so the poller and receiver now follow this
            // request.
            downloadId = downloadManager.enqueue(request);
            // A background thread is used because the loop keeps querying DownloadManager until
            // the download ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This local flag shadows the adapter's downloading field. It ends only this
                    // polling loop, which stops once the query reports STATUS_SUCCESSFUL or
                    // STATUS_FAILED, or the download is gone. The adapter field stays true until
                    // the queue is empty.
                    boolean downloading = true;
                    while (downloading) {
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadId);
                        Cursor cursor = downloadManager.query(q);
                        // No row means the download no longer exists, for example after it was
                        // removed, so polling stops.
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            break;
                        }
                        int bytes_downloaded = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                        }
                        // Multiplying by 100L makes the product a long, so large files do not
                        // overflow. For example, 30,000,000 downloaded of 60,000,000 bytes gives
                        // 3,000,000,000 / 60,000,000 = 50, although that product exceeds the int
                        // maximum of 2,147,483,647.
                        final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                        // Views may only be changed on the main thread, so each reading is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("P ", "" + dl_progress);
                                progressText.setText(dl_progress + " %");
                                progressBar.setProgress(dl_progress);
                            }
                        });
                        cursor.close();
                    }
                }
            }).start();
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The completion receiver is registered for each started download. It is released on
            // failure, or once the queue is empty.
            registerReceiver(completeReceiver, filter);
        }

        /**
         * Reacts to download-complete broadcasts. It ignores the id carried by the intent and
         * queries the current downloadId, so it always reports on the head of the queue.
         */
        private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId); //filter by id which you have received when requesting download from download manager
                Cursor cursor = downloadManager.query(query);
                // If the download has no row, nothing changes except that the cursor is closed.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        try {
                            // Both calls change the stored request object after it was enqueued.
                            request.setDescription("Please Wait ...");
                            request.setDescription("Download Complete");
                            try {
                                // Shows the finished state on the shared panel before deciding
                                // whether the queue continues.
                                progressBar.setVisibility(View.GONE);
                                progressText.setVisibility(View.GONE);
                                appNameText.setText("Completed");
                                closeView.setVisibility(View.VISIBLE);
                                // Removes the finished head, so the next queued position moves to
                                // index 0.
                                pendingIds.remove(0);
                                if (pendingIds.size() != 0) {
                                    Log.e("Receiver ", " : Continue" + pendingIds.get(0));
                                    unregisterReceiver(completeReceiver); // startDownload registers it again
                                    startDownload(pendingIds.get(0));
                                } else {
                                    downloading = false;
                                    notifyDataSetChanged();
                                }
                            } catch (Exception ignored) {
                                // the list is refreshed below either way
                            } finally {
                                // The receiver stays registered while a next download is running.
                                notifyDataSetChanged();
                                if (pendingIds.size() == 0)
                                    unregisterReceiver(completeReceiver);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            unregisterReceiver(completeReceiver);
                        }
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        appNameText.setText("Error");
                        closeView.setVisibility(View.VISIBLE);
                        request.setDescription("Download failed");
                        unregisterReceiver(completeReceiver);
                        // The queue ends, so a later tap starts a new download.
                        pendingIds.clear();
                        downloading = false;
                    }
                }
                cursor.close();
            }
        };

        /**
         * Holds the views of one wallpaper tile inflated from our_store_adapter.
         */
        public class WallpaperHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail, selectedIcon;
            CardView card;
            TextView actionButton;

            public WallpaperHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.OurStoreImage);
                selectedIcon = itemView.findViewById(R.id.VideoSelected);
                card = itemView.findViewById(R.id.card_view_image);
                actionButton = itemView.findViewById(R.id.btnYes);
            }
        }
    }

    /**
     * Lists video items and downloads each chosen one as a zip into a temp folder, then unpacks it
     * into Videos/<category without spaces>/<name without .zip>/. The bind and tap checks look for
     * the .jpg preview and the .mp4 in that folder. Downloads are queued one at a time, as in
     * WallpaperAdapter, with holders giving the running tile its own progress bar.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
        ArrayList<WallpaperItem> items;
        UserPrefs prefs;
        Context context;
        long downloadId;
        boolean downloading = false;
        int screenWidth;
        Activity activity;
        DownloadManager downloadManager;
        DownloadManager.Request request;
        String folderPath = "";
        String fileName = "";
        String storagePath = Environment.getExternalStorageDirectory().toString();
        ArrayList<Integer> pendingIds;
        /**
         * View holders of queued tiles in queue order. Index 0 receives the per-tile progress
         * updates and is removed when its download completes.
         */
        ArrayList<VideoAdapter.VideoHolder> holders;

        public VideoAdapter(ArrayList<WallpaperItem> items, Context context) {
            this.items = items;
            this.context = context;
            prefs = new UserPrefs(context);
            pendingIds = new ArrayList<>();
            holders = new ArrayList<>();
            activity = (Activity) this.context;
            screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        }

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.our_store_adapter, parent, false);
            VideoHolder videoHolder = new VideoHolder(v);
            return videoHolder;
        }

        @Override
        public void onBindViewHolder(final VideoHolder holder, final int position) {
            try {
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, screenWidth * 60 / 100);
                holder.thumbnail.setLayoutParams(param);
                holder.actionButton.setText("Download Now");
                // A video counts as present for display when its .jpg exists in its own folder;
                // for example, category "Love Calls" and file "neon.zip" give
                // Videos/LoveCalls/neon/neon.jpg.
                if (isMediaDownloaded("Videos/" + items.get(position).getCategory().trim().replace(" ", "") + "/" +
                                items.get(position).getFileName().replace(".zip", ""),
                        items.get(position).getFileName().replace(".zip", ".jpg")))
                {
                    holder.actionButton.setText("Set As");
                    String imageName = items.get(position).getFileName().replace(".zip", ".jpg");
                    String extStorage = Environment.getExternalStorageDirectory().toString();
                    Uri folderUri = Uri.fromFile(new File(extStorage + storageFolder + "Videos/" +
                            items.get(position).getCategory().trim().replace(" ", "") + "/" +
                            items.get(position).getFileName().replace(".zip", "") + "/" + imageName));
                    holder.thumbnail.setImageURI(folderUri);
                } else {
                    Glide.with(context).asBitmap().load(materialBaseUrl +
                            items.get(position).getCategory().trim().replace(" ", "%20") + "/" + previewFolder +
                            items.get(position).getFileName().replace(".zip", ".jpg")).into(holder.thumbnail);
                }
                // Recycled holders may carry a progress overlay from another tile, so every bind
                // hides it. A tile that is still downloading loses its overlay when it is rebound.
                holder.selectedIcon.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                if (selectedPosition == position) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.GONE);
                }
                // The empty listener makes the overlay consume taps, so the thumbnail beneath it
                // cannot start another download.
                holder.progressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Selection needs the .mp4 itself, not just the preview image, in the
                            // unpacked folder.
                            if (isMediaDownloaded("Videos/" + items.get(position).getCategory().trim().replace(" ", "") + "/" +
                                            items.get(position).getFileName().replace(".zip", ""),
                                    items.get(position).getFileName().replace(".zip", ".mp4")))
                            {
                                String extStorage = Environment.getExternalStorageDirectory().toString();
                                File myWallpaperPath = new File(extStorage + storageFolder + "Videos/" +
                                        items.get(position).getCategory().trim().replace(" ", "") + "/" +
                                        items.get(position).getFileName().replace(".zip", "") + "/" +
                                        items.get(position).getFileName().replace(".zip", ".mp4"));
                                // Stored as text in the video-id preference, which onCreate reads
                                // back in Video mode.
                                prefs.setSelectedVideoCallerId(position + "");
                                prefs.setCallerVideoUri(myWallpaperPath.toString());
                                SharedState.videoPath = prefs.getCallerVideoUri();
                                finish();
                                selectedPosition = position;
                                notifyDataSetChanged();
                            } else {
                                items.get(position).getMediaPath();
                                try {
                                    downloadState = 1;
                                    CommonUtils.slideIn(progressDialog, context);
                                    closeView.setVisibility(View.INVISIBLE);
                                    showAds();
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressText.setVisibility(View.VISIBLE);
                                    appNameText.setText("Downloading...");
                                    // Resets this tile's own progress bar as well as the shared
                                    // panel.
                                    holder.progressBar.setProgress(0);
                                    holder.progressText.setText("00 %");
                                    progressText.setText("00 %");
                                    progressBar.setProgress(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Shows the close button again after 10,000 ms even if the
                                // download is still running, so the panel can be dismissed. Each
                                // tap schedules its own delayed callback.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        closeView.setVisibility(View.VISIBLE);
                                    }
                                }, 10000);
                                // holders is filled in the same order as pendingIds, so index 0 of
                                // both refers to the same running download. A tile already queued
                                // is not queued again.
                                if (!pendingIds.contains(position)) {
                                    pendingIds.add(position);
                                    holders.add(holder);
                                }
                                if (!downloading) {
                                    downloading = true;
                                    startDownload(position);
                                }
                                // Shows the progress overlay on the tapped tile, including one
                                // that was only queued.
                                holder.progressLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Runs the same select-or-download logic as a tap on the thumbnail.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isMediaDownloaded("Videos/" + items.get(position).getCategory().trim().replace(" ", "") + "/" +
                                    items.get(position).getFileName().replace(".zip", ""),
                                    items.get(position).getFileName().replace(".zip", ".mp4"))) {
                                String extStorage = Environment.getExternalStorageDirectory().toString();
                                File myWallpaperPath = new File(extStorage + storageFolder + "Videos/" +
                                        items.get(position).getCategory().trim().replace(" ", "") + "/" +
                                        items.get(position).getFileName().replace(".zip", "") + "/" +
                                        items.get(position).getFileName().replace(".zip", ".mp4"));
                                prefs.setSelectedVideoCallerId(position + "");
                                prefs.setCallerVideoUri(myWallpaperPath.toString());
                                SharedState.videoPath = prefs.getCallerVideoUri();
                                finish();
                                selectedPosition = position;
                                notifyDataSetChanged();
                            } else {
                                items.get(position).getMediaPath();
                                try {
                                    downloadState = 1;
                                    CommonUtils.slideIn(progressDialog, context);
                                    closeView.setVisibility(View.INVISIBLE);
                                    showAds();
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressText.setVisibility(View.VISIBLE);
                                    appNameText.setText("Downloading...");
                                    holder.progressBar.setProgress(0);
                                    holder.progressText.setText("00 %");
                                    progressText.setText("00 %");
                                    progressBar.setProgress(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        closeView.setVisibility(View.VISIBLE);
                                    }
                                }, 10000);
                                if (!pendingIds.contains(position)) {
                                    pendingIds.add(position);
                                    holders.add(holder);
                                }
                                if (!downloading) {
                                    downloading = true;
                                    startDownload(position);
                                }
                                holder.progressLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Starts the download for position and the thread that polls its progress. holders must be
         * non-empty, because its first entry is reset to 0 here; the tap handlers add the holder
         * before their first call.
         */
        private void startDownload(int position) {
            holders.get(0).progressBar.setProgress(0);
            holders.get(0).progressText.setText("00 %");

            progressText.setText("00 %");
            progressBar.setProgress(0);
            // Records the name and category folder of the running download; completeReceiver
            // rebuilds the zip and target paths from them.
            fileName = items.get(position).getFileName();
            folderPath = "Videos/" + items.get(position).getCategory().trim().replace(" ", "");
            // The zip is saved in a temp folder inside the category folder, for example
            // Videos/LoveCalls/temp/.
            File tempDirectory = new File(Environment.getExternalStorageDirectory() + storageFolder + folderPath + "/temp");
            // clear leftovers of an earlier download before reusing the temp folder
            if (tempDirectory.isDirectory()) {
                String[] children = tempDirectory.list();
                // Deletes only the entries directly inside temp; File.delete does not remove a
                // folder that still has contents.
                for (int i = 0; i < children.length; i++) {
                    new File(tempDirectory, children[i]).delete();
                }
            }
            if (!tempDirectory.exists()) {
                tempDirectory.mkdirs();
            }

            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // Remote location is materialBaseUrl + category encoded with %20 + "/" + videosFolder
            // + the zip name.
            Uri Download_Uri = Uri.parse(materialBaseUrl +
                    items.get(position).getCategory().trim().replace(" ", "%20") + "/" + videosFolder + items.get(position).getFileName());
            request = new DownloadManager.Request(Download_Uri);
            // Allowed over mobile data and Wi-Fi but not while roaming. The zip keeps its original
            // name inside temp.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI).setAllowedOverRoaming(false).setTitle("Wallpaper Downloading")
                    .setDescription("Something useful. Please Wait.")
                    .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + storageFolder + folderPath + "/temp/",
                            items.get(position).getFileName())));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadId = downloadManager.enqueue(request);
            // Registered once for each started download; completeReceiver unregisters it before
            // calling startDownload again.
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(completeReceiver, filter);
            // A background thread keeps polling DownloadManager until the download ends, so the
            // per-tile and shared progress views stay current.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This local flag shadows the adapter field of the same name. It only stops
                    // this loop, which exits when the download's status reads STATUS_SUCCESSFUL or
                    // STATUS_FAILED, or the download is gone.
                    boolean downloading = true;
                    while (downloading) {
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadId);
                        Cursor cursor = downloadManager.query(q);
                        // No row means the download no longer exists, so polling stops.
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            break;
                        }
                        int bytes_downloaded = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                        }
                        // Same long arithmetic as the wallpaper poller: 30,000,000 of 60,000,000
                        // bytes gives 50 without int overflow.
                        final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("P ", "" + dl_progress);
                                // completeReceiver may clear holders before a posted update runs,
                                // so the get(0) calls are wrapped and a failure is only printed.
                                try {
                                    holders.get(0).progressBar.setProgress(dl_progress);
                                    Log.e("D ", "" + holders.get(0).progressBar.getProgress());
                                    holders.get(0).progressText.setText(dl_progress + " %");

                                    progressText.setText(dl_progress + " %");
                                    progressBar.setProgress(dl_progress);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        cursor.close();
                    }
                }
            }).start();
        }

        /**
         * Handles completion of the head of the queue, looked up by the current downloadId. On
         * success the zip is unpacked first, then the queue advances. On failure the panel shows
         * "Error", the receiver is released and the queue ends.
         */
        private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId); //filter by id which you have received when requesting download from download manager
                Cursor cursor = downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        try {
                            request.setDescription("Please Wait ...");
                            // Unpacks the downloaded zip from temp into a folder named after it;
                            // for example, temp/neon.zip goes into neon/, the folder the bind and
                            // tap checks look in.
                            unzip(new File(storagePath + storageFolder + folderPath + "/temp/" + fileName),
                                    storagePath + storageFolder + folderPath + "/" + fileName.replace(".zip", "") + "/");
                            request.setDescription("Download Complete");
                            try {
                                progressBar.setVisibility(View.GONE);
                                progressText.setVisibility(View.GONE);
                                appNameText.setText("Completed");
                                closeView.setVisibility(View.VISIBLE);
                                // Only pendingIds has shifted here. holders still has the finished
                                // tile at index 0, so that tile's overlay is hidden and its button
                                // changes to "Set As".
                                pendingIds.remove(0);
                                holders.get(0).progressLayout.setVisibility(View.GONE);
                                holders.get(0).actionButton.setText("Set As");
                                if (pendingIds.size() != 0) {
                                    Log.e("Receiver ", " : Continue" + pendingIds.get(0));
                                    unregisterReceiver(completeReceiver); // startDownload registers it again
                                    startDownload(pendingIds.get(0));
                                } else {
                                    downloading = false;
                                    notifyDataSetChanged();
                                }
                            } catch (Exception ignored) {
                                // the finished holder is dropped below either way
                            } finally {
                                // If more downloads are queued, the finished holder is dropped and
                                // the next tile's overlay is shown. The receiver stays registered
                                // because startDownload registered it again.
                                if (pendingIds.size() != 0) {
                                    holders.remove(0);
                                    holders.get(0).progressLayout.setVisibility(View.VISIBLE);
                                    Log.e("Receiver ", " : Continue");
                                } else {
                                    // The last download finished, so the final holder is dropped
                                    // and the receiver is released.
                                    holders.remove(0);
                                    unregisterReceiver(completeReceiver);
                                }
                            }
                        } catch (IOException e) {
                            // A failed unzip stops listening for completions and ends the queue,
                            // so a later tap starts a new download.
                            e.printStackTrace();
                            unregisterReceiver(completeReceiver);
                            pendingIds.clear();
                            holders.clear();
                            downloading = false;
                            notifyDataSetChanged();
                        }
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        appNameText.setText("Error");
                        closeView.setVisibility(View.VISIBLE);
                        request.setDescription("Download failed");
                        unregisterReceiver(completeReceiver);
                        pendingIds.clear();
                        holders.clear();
                        downloading = false;
                        notifyDataSetChanged();
                    }
                }
                cursor.close();
            }
        };

        /**
         * Holds the views of one video tile. The progress bar and text are public so the polling
         * thread and completeReceiver can update them through holders.
         */
        public class VideoHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail, selectedIcon;
            CardView card;
            LinearLayout progressLayout;
            public ProgressBar progressBar;
            public TextView progressText;
            public TextView actionButton;

            public VideoHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.OurStoreImage);
                selectedIcon = itemView.findViewById(R.id.VideoSelected);
                card = itemView.findViewById(R.id.card_view_image);
                progressLayout = itemView.findViewById(R.id.LL_Progress);
                progressBar = itemView.findViewById(R.id.progressBar2);
                progressText = itemView.findViewById(R.id.txtProgress);
                actionButton = itemView.findViewById(R.id.btnYes);
            }
        }
    }
}

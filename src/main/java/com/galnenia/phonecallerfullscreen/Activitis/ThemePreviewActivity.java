/*
 * Shows the video themes or still wallpapers of one category in a two-column grid and lets the
 * user pick one as the caller media, downloading it first when it is not yet on external storage.
 * onCreate reads the mode and the stored selection from UserPrefs. After 500 ms,
 * CategoryNameLoader fetches the categories from the local database and passes the first to
 * CategoryWallpaperLoader, which installs a VideoAdapter or a WallpaperAdapter. A category picked
 * in CategoryListActivity comes back through onActivityResult and is loaded the same way. Each
 * adapter runs one DownloadManager download at a time from a first-in, first-out queue of tapped
 * positions, mirrors progress from a polling thread and saves each finished item in a completion
 * receiver. The adapters share the activity's progress overlay, the static
 * CommonUtils.selectedPosition and downloadStatus, which makes the back button do nothing until
 * close is tapped.
 */
package com.galnenia.phonecallerfullscreen.Activitis;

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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.RingToneManage.Activities.RingdroidSelectActivity;
import com.galnenia.phonecallerfullscreen.ads.AdConfig;
import com.galnenia.phonecallerfullscreen.ads.AdManager;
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

/**
 * Hosts both picker modes in one screen; the loaders and adapters are inner classes so they reach
 * the activity's views, settings, repository and downloadStatus directly.
 */
public class ThemePreviewActivity extends AppCompatActivity
{
    /**
     * Grid for the current category; it is hidden while a loader runs and gets a fresh two-column
     * layout and adapter each time a category loads.
     */
    RecyclerView gridView;
    ImageView expandButton;
    LinearLayout addArea;
    FrameLayout bannerContainer;
    TextView closeButton;
    ProgressBar progressBar;
    TextView progressText;
    TextView statusText;
    TextView headerName;
    /**
     * Overlay holding progressBar, progressText, statusText, closeButton and addArea; the adapters
     * slide it in when a download starts and the close button slides it out.
     */
    RelativeLayout progressDialog;
    /**
     * Spinner shown in place of the grid while CategoryNameLoader or CategoryWallpaperLoader runs.
     */
    ProgressBar loadingBar;
    /**
     * Local database source of the category names and of the items in each category; created in
     * onCreate before the delayed first load reads it.
     */
    ShayariDbAdapter repository;
    /**
     * Supplies the mode through getFragment ("Video", or anything else for wallpapers) and the
     * stored selections; each adapter builds its own UserPrefs over the same context.
     */
    UserPrefs settings;
    /**
     * Set to 1 by the adapters when a download starts, and only the close button sets it back to
     * 0, so a finished or failed download still blocks back until close is tapped.
     */
    int downloadStatus=0;

    /**
     * Static, so it is shared by every instance of this activity; onBackPressed clears it before
     * handing the press to EventLogger.
     */
    public static boolean exitAdShown;
    private AdManager adManager;

    /**
     * Fills the overlay's addArea; the adapters call it on each download start, by which point
     * onCreate has already found addArea.
     */
    public void loadAddAreaBanner() {
        AdLoader.loadBanner(this,addArea);
    }

    /**
     * Needs bannerContainer set first, which is why onCreate looks it up just before calling this.
     */
    public void loadBannerAd() {
        AdLoader.loadBanner(this,bannerContainer);
    }


    /**
     * Any exception from the lookup, the cast to RelativeLayout or the load is caught and ignored,
     * so onCreate carries on without this ad.
     */
    private void loadNativeAd() {
        try {
            AdLoader.loadBanner(this, (RelativeLayout) findViewById(R.id.adViewContainer));
        }
        catch (Exception e){

        }
    }

    /**
     * Order matters here: ad SDK setup, then view lookups, then the stored selection, then the
     * repository, and only after that the delayed category load, which reads repository, settings,
     * loadingBar and gridView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_preview);
        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(AdConfig.testDeviceId);
        adManager =new AdManager(this);
        EventLogger.logEvent(this,"Fail");
        settings =new UserPrefs(this);
        // Found immediately before loadBannerAd, which reads this field.
        bannerContainer =(FrameLayout)findViewById(R.id.NativeBannerContainer);
        loadBannerAd();
        loadNativeAd();
        progressDialog =(RelativeLayout)findViewById(R.id.progress_dialog);
        loadingBar=(ProgressBar)findViewById(R.id.Progress_status_text);
        addArea =(LinearLayout)findViewById(R.id.LL_MainAddArea);
        closeButton=(TextView)findViewById(R.id.imgClose);
        progressBar=(ProgressBar)findViewById(R.id.progressBar2);
        headerName =(TextView)findViewById(R.id.txtHeaderName);
        progressText =(TextView)findViewById(R.id.txtProgress);
        statusText =(TextView)findViewById(R.id.AppName);
        gridView= (RecyclerView) findViewById(R.id.grid);
        expandButton =(ImageView)findViewById(R.id.imgButtonImage);
        expandButton.setImageResource(R.drawable.ic_expand);
        // Closing the overlay re-enables the back button, slides the overlay out and moves on to
        // RingdroidSelectActivity, whether the download finished, failed or is still running.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadStatus=0;
                CommonUtils.slideOut(progressDialog, ThemePreviewActivity.this);
                EventLogger.openActivity(ThemePreviewActivity.this,RingdroidSelectActivity.class,"False");
            }
        });

        // An empty listener still makes the overlay clickable, so taps on it are consumed instead
        // of reaching the grid behind it.
        progressDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Request code 1 is the one onActivityResult checks; the chosen category name comes back
        // there.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ThemePreviewActivity.this, CategoryListActivity.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.top_in, R.anim.top_out);
            }
        });
        // CommonUtils.selectedPosition holds the position of the selected row, and bindHolder marks
        // the row whose position equals it. The stored id must be an integer string, or parseInt
        // throws. Example: a stored "3" marks the fourth row. An empty or single-space id falls
        // back to 1000, so no row is marked unless the list reaches 1001 items.
        if(settings.getFragment().equals("Video")) {
            if (settings.getSelectedVideoCallerId().equals("") || settings.getSelectedVideoCallerId().equals(" "))
                CommonUtils.selectedPosition = 1000;
            else
                CommonUtils.selectedPosition = Integer.parseInt(settings.getSelectedVideoCallerId());
        }
        else {
            if (settings.getSelectedImageCallerId().equals("") || settings.getSelectedImageCallerId().equals(" "))
                CommonUtils.selectedPosition = 1000;
            else
                CommonUtils.selectedPosition = Integer.parseInt(settings.getSelectedImageCallerId());
        }

        // Must exist before the first loader runs, which the Handler below starts 500 ms later.
        repository =new ShayariDbAdapter(ThemePreviewActivity.this);

        // Handler() binds to the main looper because onCreate runs on it, so execute is called on
        // the main thread as AsyncTask requires. The new String[0] becomes the varargs array
        // itself, which is why the (String[]) cast in doInBackground holds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new CategoryNameLoader().execute(new String[0]);
            }
        },500);

    }

    /**
     * While downloadStatus is 1 the press does nothing, so the screen cannot be left with back
     * during or after a download until the close button resets it.
     */
    @Override
    public void onBackPressed() {
        if(downloadStatus==1){

        }
        else {
            exitAdShown=false;
            EventLogger.handleBackPressed(this);
        }
    }

    /**
     * Only a return from CategoryListActivity (request 1) with the custom result code 2 reloads
     * the grid; a cancelled return such as RESULT_CANCELED (0) leaves it as it is. With result 2,
     * data must carry the "CName" extra naming the category to load.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 2) {
                String categoryName = data.getStringExtra("CName");
                headerName.setText(categoryName);
                new CategoryWallpaperLoader(categoryName).execute(new String[0]);
            }
        }
    }

    /**
     * First loading stage: fetches every category name for the current mode off the main thread,
     * then starts CategoryWallpaperLoader with the first one. It extends raw AsyncTask, so params
     * and result are plain Objects cast in the overrides.
     */
    public class CategoryNameLoader extends AsyncTask {
        /**
         * Filled on the worker thread and read in onPostExecute on the main thread; AsyncTask runs
         * these in order, so the list is complete when it is read.
         */
        ArrayList<String> categoryNames;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadCategoryNames((String[]) params);
        }

        /**
         * result is the null that loadCategoryNames returns, which the cast to String accepts; the
         * real output is categoryNames.
         */
        @Override
        protected void onPostExecute(Object result) {
            showFirstCategory((String) result);
        }

        /**
         * Runs on the main thread before the background step and swaps the grid for the spinner;
         * CategoryWallpaperLoader swaps them back when its items are shown.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        /**
         * "Video" selects theme categories and any other mode selects wallpaper categories. A new
         * list is built on each run, so names from an earlier run are never mixed in.
         */
        protected String loadCategoryNames(String... params) {
            if(settings.getFragment().equals("Video")) {
                categoryNames = new ArrayList<>();
                categoryNames.addAll(repository.getThemeCategories());
            }
            else
            {
                categoryNames = new ArrayList<>();
                categoryNames.addAll(repository.getWallpaperCategories());
            }
            return null;
        }

        /**
         * Needs at least one category, since get(0) throws IndexOutOfBoundsException on an empty
         * list. Both branches do the same thing; the mode only decided which list was filled.
         */
        protected void showFirstCategory(String result) {
            super.onPostExecute(result);
            if(settings.getFragment().equals("Video")) {
                headerName.setText(categoryNames.get(0));
                new CategoryWallpaperLoader(categoryNames.get(0)).execute(new String[0]);
            } 
            else {
                headerName.setText(categoryNames.get(0));
                new CategoryWallpaperLoader(categoryNames.get(0)).execute(new String[0]);
            }

        }
    }

    /**
     * Second loading stage: loads the items of one category for the current mode and installs a
     * matching adapter. It runs after CategoryNameLoader and again after each category pick in
     * CategoryListActivity.
     */
    public class CategoryWallpaperLoader extends AsyncTask {
        ArrayList<WallpaperItem> wallpapers;
        /**
         * Fixed at construction; the background step ignores its params and uses this name.
         */
        String categoryName;

        public CategoryWallpaperLoader(String categoryName) {
            this.categoryName = categoryName;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadWallpapers((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showWallpapers((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        /**
         * "Video" reads themes for the category, any other mode reads wallpapers; both come back
         * as WallpaperItem, which both adapters consume.
         */
        protected String loadWallpapers(String... params) {
            if(settings.getFragment().equals("Video")) {
                wallpapers = new ArrayList<>();
                wallpapers.addAll(repository.getThemesByCategory(categoryName));
            }
            else
            {
                wallpapers = new ArrayList<>();
                wallpapers.addAll(repository.getWallpapersByCategory(categoryName));
            }
            return null;
        }

        /**
         * Each load builds a new layout manager and a new adapter, so the download queue and
         * downloading flag of the previous adapter do not carry over to the new list.
         */
        protected void showWallpapers(String result) {
            super.onPostExecute(result);
            loadingBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            if(settings.getFragment().equals("Video")) {
                // Two columns, vertical, not reversed; the row height is set by the adapters from
                // the screen width.
                GridLayoutManager mLayoutManager
                        = new GridLayoutManager(ThemePreviewActivity.this,
                        2, GridLayoutManager.VERTICAL, false);
                gridView.setLayoutManager(mLayoutManager);
                VideoAdapter adapter = new VideoAdapter(wallpapers, ThemePreviewActivity.this);
                gridView.setAdapter(adapter);
            } else
            {
                GridLayoutManager mLayoutManager
                        = new GridLayoutManager(ThemePreviewActivity.this,
                        2, GridLayoutManager.VERTICAL, false);
                gridView.setLayoutManager(mLayoutManager);
                WallpaperAdapter adapter = new WallpaperAdapter(wallpapers, ThemePreviewActivity.this);
                gridView.setAdapter(adapter);
            }
        }
    }

    /**
     * Grid adapter for video themes. A row shows a local preview when its archive has been
     * unpacked and a remote preview otherwise. A tap picks the row if its .mp4 is present, or else
     * queues its .zip for download. pendingIndexes and holders form a first-in, first-out queue
     * whose head is the active download, and completeReceiver unpacks that download, saves it as
     * the selection and starts the next one.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
        ArrayList<WallpaperItem> items;
        Context context;
        /**
         * Id of the active download; the polling thread and completeReceiver both query its status
         * by this id.
         */
        long downloadId;
        /**
         * Kept so that completeReceiver can call setDescription on it after the download ends.
         */
        DownloadManager.Request downloadRequest;
        DownloadManager downloadManager;
        UserPrefs settings;
        boolean downloading = false;
        /**
         * Archive name of the active download; startDownload sets it together with folderPath,
         * completeReceiver reads both to find and unpack the archive, and the next startDownload
         * overwrites both.
         */
        String fileName = "";
        String folderPath = "";
        /**
         * Read once when the adapter is built; completeReceiver builds its archive paths from it.
         */
        String storageRoot = Environment.getExternalStorageDirectory().toString();
        /**
         * Positions waiting or downloading, in tap order; index 0 is the download in progress, and
         * a position already present is not added again.
         */
        ArrayList<Integer> pendingIndexes;
        /**
         * Parallel to pendingIndexes: the holder tapped for each queued position, so
         * holders.get(0) is the row whose progress is shown.
         */
        ArrayList<VideoViewHolder> holders;
        Activity activity;
        /**
         * Display width in pixels; each row image is given 60% of it as its height.
         */
        int screenWidth;

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * context must be an Activity, since it is cast to one for the window manager and
         * runOnUiThread; CategoryWallpaperLoader passes the activity itself.
         */
        public VideoAdapter(ArrayList<WallpaperItem> items, Context context) {
            this.items = items;
            this.context = context;
            settings = new UserPrefs(context);
            pendingIndexes = new ArrayList<>();
            holders = new ArrayList<>();
            activity = (Activity) this.context;
            screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        }

        /**
         * Both adapters inflate the same our_store_adapter row layout; only the views each holder
         * looks up differ.
         */
        public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.our_store_adapter, parent, false);
            return new VideoViewHolder(view);
        }

        /**
         * Rebuilds the whole row on each bind because RecyclerView reuses views: height, button
         * text, image, selection mark and progress area are all reset, and the listeners capture
         * this position.
         */
        public void bindHolder(final VideoViewHolder holder, final int position) {
            try {
                // Height is 60% of the screen width; on a 1080 px wide screen that is 1080 * 60 /
                // 100 = 648 px.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, (screenWidth * 60) / 100);
                holder.videoImage.setLayoutParams(params);
                holder.actionButton.setText("Download Now");
                if (CommonUtils.isMediaDownloaded("Videos/" + items.get(position).getCategory().trim().replace(" ", "") + "/" + items.get(position).getFileName().replace(".zip", ""), items.get(position).getFileName().replace(".zip", ".jpg"))) {
                    holder.actionButton.setText("Set As");
                    String fileName = items.get(position).getFileName().replace(".zip", ".jpg");
                    String root = Environment.getExternalStorageDirectory().toString();
                    Uri logoUri = Uri.fromFile(new File(root + CommonUtils.storageFolder + "Videos/" + items.get(position).getCategory().trim().replace(" ", "") + "/" + items.get(position).getFileName().replace(".zip", "") + "/" + fileName));
                    holder.videoImage.setImageURI(logoUri);
                } else {
                    // Otherwise the preview comes from the server: the category keeps its spaces
                    // as %20 and .zip becomes .jpg, so the example above loads materialBaseUrl +
                    // "Love%20Songs/" + previewFolder + "rose.jpg".
                    Glide.with(context)
                            .asBitmap()
                            .load(CommonUtils.materialBaseUrl + items.get(position).getCategory().trim().replace(" ", "%20") + "/" + CommonUtils.previewFolder + items.get(position).getFileName().replace(".zip", ".jpg"))
                            .into(holder.videoImage);
                }

                // Every bind hides the row's progress area and only a tap shows it again, so a
                // rebind during a download hides that row's progress.
                holder.selectedMark.setVisibility(View.GONE);
                holder.progressContainer.setVisibility(View.GONE);
                if (CommonUtils.selectedPosition == position) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.GONE);
                }
                // An empty listener makes the progress area clickable, so taps on it are consumed
                // rather than passed to the views beneath.
                holder.progressContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                // Picking needs the .mp4 itself, while the "Set As" label from bindHolder depends
                // only on the .jpg preview.
                holder.videoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (CommonUtils.isMediaDownloaded("Videos/" + items.get(position).getCategory().trim().replace(" ", "") + "/" + items.get(position).getFileName().replace(".zip", ""), items.get(position).getFileName().replace(".zip", ".mp4")))
                            {
                                String root = Environment.getExternalStorageDirectory().toString();
                                File VideoFile = new File(root + CommonUtils.storageFolder + "Videos/" + items.get(position).getCategory().trim().replace(" ", "") + "/" + items.get(position).getFileName().replace(".zip", "") + "/" + items.get(position).getFileName().replace(".zip", ".mp4"));
                                // The position is stored as the selected id, and it is also what
                                // onCreate parses back into CommonUtils.selectedPosition on the next
                                // start.
                                settings.setSelectedVideoCallerId("" + position);
                                // The full .mp4 path goes into UserPrefs and is then mirrored into
                                // SharedState.videoPath by reading it back.
                                settings.setCallerVideoUri(VideoFile.toString());
                                SharedState.videoPath=settings.getCallerVideoUri();
                                EventLogger.openActivity(ThemePreviewActivity.this, RingdroidSelectActivity.class,"False");
                                CommonUtils.selectedPosition = position;
                                // Rebinding every row moves the mark from the old selectedPosition
                                // to this one.
                                notifyDataSetChanged();
                            }
                            else {
                                try {
                                    downloadStatus=1;
                                    // Set before the download starts, so the mark shows on the last
                                    // row tapped. completeReceiver saves each finished queue head.
                                    CommonUtils.selectedPosition = position;
                                    // Opens the shared overlay and resets both its bar and this
                                    // row's bar to 0 before anything is queued; the close button
                                    // stays hidden until one of the timers below or
                                    // completeReceiver shows it.
                                    CommonUtils.slideIn(progressDialog, context);
                                    closeButton.setVisibility(View.INVISIBLE);
                                    loadAddAreaBanner();
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressText.setVisibility(View.VISIBLE);
                                    statusText.setText("Downloading...");
                                    holder.progressBar.setProgress(0);
                                    holder.progressText.setText("00 %");
                                    progressText.setText("00 %");
                                    progressBar.setProgress(0);
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Shows close after 10 seconds even while the download is still
                                // running, so the overlay can be left early.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeButton.setVisibility(View.VISIBLE);
                                    }
                                }, 10000);
                                // A row already queued is not queued again; its holder joins
                                // holders with it, so both lists stay in step.
                                if (!pendingIndexes.contains(position)) {
                                    pendingIndexes.add(position);
                                    holders.add(holder);
                                }
                                // Only one download runs at a time: with none active, this tap
                                // starts it at once; otherwise the position waits in the queue for
                                // completeReceiver to start it, and a toast says so.
                                if (!downloading) {
                                    downloading = true;
                                    startDownload(position);
                                } else {
                                    Toast.makeText(context, "Your Downloading is in Queue. Please Wait...", Toast.LENGTH_SHORT).show();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeButton.setVisibility(View.VISIBLE);
                                        }
                                    }, 5000);
                                }
                                // Shown on every tap that takes the download path, including a tap
                                // on a row that is already queued.
                                holder.progressContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // Same flow as the image tap, so the image and the button both pick or download
                // the row.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (CommonUtils.isMediaDownloaded("Videos/" + items.get(position).getCategory().trim().replace(" ", "") + "/" + items.get(position).getFileName().replace(".zip", ""), items.get(position).getFileName().replace(".zip", ".mp4")))
                            {
                                String root = Environment.getExternalStorageDirectory().toString();
                                File VideoFile = new File(root + CommonUtils.storageFolder + "Videos/" + items.get(position).getCategory().trim().replace(" ", "") + "/" + items.get(position).getFileName().replace(".zip", "") + "/" + items.get(position).getFileName().replace(".zip", ".mp4"));
                                settings.setSelectedVideoCallerId("" + position);
                                settings.setCallerVideoUri(VideoFile.toString());
                                SharedState.videoPath=settings.getCallerVideoUri();
                                EventLogger.openActivity(ThemePreviewActivity.this, RingdroidSelectActivity.class,"False");
                                CommonUtils.selectedPosition = position;
                                notifyDataSetChanged();
                            }
                            else {
                                try {
                                    downloadStatus=1;
                                    CommonUtils.selectedPosition = position;
                                    CommonUtils.slideIn(progressDialog, context);
                                    closeButton.setVisibility(View.INVISIBLE);
                                    loadAddAreaBanner();
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressText.setVisibility(View.VISIBLE);
                                    statusText.setText("Downloading...");
                                    holder.progressBar.setProgress(0);
                                    holder.progressText.setText("00 %");
                                    progressText.setText("00 %");
                                    progressBar.setProgress(0);
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeButton.setVisibility(View.VISIBLE);
                                    }
                                }, 10000);
                                if (!pendingIndexes.contains(position)) {
                                    pendingIndexes.add(position);
                                    holders.add(holder);
                                }
                                if (!downloading) {
                                    downloading = true;
                                    startDownload(position);
                                } else {
                                    Toast.makeText(context, "Your Downloading is in Queue. Please Wait...", Toast.LENGTH_SHORT).show();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeButton.setVisibility(View.VISIBLE);
                                        }
                                    }, 5000);
                                }
                                holder.progressContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        catch (Exception e){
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
         * Looks up each view once per inflated row so that binds and the download code can reach
         * them directly.
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView videoImage;
            ImageView selectedMark;
            CardView cardView;
            LinearLayout progressContainer;
            public ProgressBar progressBar;
            public TextView progressText;
            public TextView actionButton;

            public VideoViewHolder(View itemView) {
                super(itemView);
                videoImage = (ImageView) itemView.findViewById(R.id.OurStoreImage);
                selectedMark = (ImageView) itemView.findViewById(R.id.VideoSelected);
                cardView = (CardView) itemView.findViewById(R.id.card_view_image);
                progressContainer = (LinearLayout) itemView.findViewById(R.id.LL_Progress);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar2);
                progressText = (TextView) itemView.findViewById(R.id.txtProgress);
                actionButton = (TextView) itemView.findViewById(R.id.btnYes);
            }
        }

        /**
         * Starts the download for position, which must be pendingIndexes.get(0) with its holder at
         * holders.get(0); both callers keep this. It resets the head row's bar and the overlay's
         * bar, empties the category's temp folder, enqueues the .zip into it, registers
         * completeReceiver and starts a thread that mirrors progress.
         */
        private void startDownload(final int position) {
            holders.get(0).progressBar.setProgress(0);
            holders.get(0).progressText.setText("00 %");
            progressText.setText("00 %");
            progressBar.setProgress(0);
            fileName = items.get(position).getFileName();
            folderPath = "Videos/" + items.get(position).getCategory().trim().replace(" ", "");
            // temp sits inside the category folder: Videos/<category>/temp/ holds the downloaded
            // archive until completeReceiver unpacks it one level up.
            File storageFolderPath = new File(Environment.getExternalStorageDirectory() + CommonUtils.storageFolder + folderPath + "/temp");
            // Clear leftovers of an earlier download before fetching the archive again
            if (storageFolderPath.isDirectory()) {
                String[] children = storageFolderPath.list();
                for (int i = 0; i < children.length; i++) {
                    new File(storageFolderPath, children[i]).delete();
                }
            }
            // mkdirs also creates any missing parent folders below external storage.
            if (!storageFolderPath.exists()) {
                storageFolderPath.mkdirs();
            }
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The remote path joins the %20-encoded category, CommonUtils.videosFolder and the file
            // name unchanged, so ".zip" stays.
            Uri uri = Uri.parse(CommonUtils.materialBaseUrl + items.get(position).getCategory().trim().replace(" ", "%20") + "/" + CommonUtils.videosFolder + items.get(position).getFileName());
            downloadRequest = new DownloadManager.Request(uri);
            // Allowed over Wi-Fi or mobile data but not while roaming; the system notification is
            // shown while the download runs and stays after it completes.
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false)
                    .setTitle("Wallpaper Downloading")
                    .setDescription("Something useful. Please Wait.")
                    .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + CommonUtils.storageFolder + folderPath + "/temp/", items.get(position).getFileName())));
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // enqueue returns at once, and the new id replaces the previous one, so the poller and
            // the receiver follow only the latest download.
            downloadId = downloadManager.enqueue(downloadRequest);
            IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
            // Registered on each start; completeReceiver unregisters it before starting the next
            // download, so one registration is live at a time.
            context.registerReceiver(completeReceiver, intentFilter);
            // Poll the download manager and mirror the progress on the UI until the download succeeds
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isRunning = true;
                    while (isRunning) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        Cursor cursor = downloadManager.query(query);
                        // The query is filtered by one id, so the first row is the only row. A
                        // download removed from DownloadManager has none, and polling ends.
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            break;
                        }
                        int bytesDownload = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // The loop ends when the status reads successful or failed. The last pass
                        // still posts its percentage, so a finished bar ends at 100.
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            isRunning = false;
                        }
                        // Multiplying by the long 100L keeps the product from overflowing int,
                        // since 30,000,000 bytes * 100 exceeds 2,147,483,647. Example: 512,000 of
                        // 2,048,000 bytes gives 51,200,000 / 2,048,000 = 25. A total of 0 makes
                        // the long division throw ArithmeticException.
                        final int progress = (int) ((bytesDownload * 100L) / bytesTotal);
                        // Views may only be changed on the main thread, so each percentage is
                        // posted there; progress is final so that the Runnable can capture it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("P ", "" + progress);
                                try {
                                    // holders.get(0) is whichever row heads the queue when the
                                    // Runnable runs; if the holders were cleared in the meantime,
                                    // the exception is caught and only printed.
                                    holders.get(0).progressBar.setProgress(progress);
                                    Log.e("D ", "" + holders.get(0).progressBar.getProgress());
                                    holders.get(0).progressText.setText(progress + " %");
                                    progressText.setText(progress + " %");
                                    progressBar.setProgress(progress);
                                }
                                catch (Exception e){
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
         * DOWNLOAD_COMPLETE is broadcast for finished downloads of any app and the intent's id
         * extra is not read; the receiver queries its own downloadId, so it acts on the active
         * download's status. Statuses other than successful and failed do nothing.
         */
        private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                // No row means the download was removed; the cursor is then just closed.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (columnIndex == DownloadManager.STATUS_SUCCESSFUL) {
                        try {
                            downloadRequest.setDescription("Please Wait ...");
                            CommonUtils.unzip(new File(storageRoot + CommonUtils.storageFolder + folderPath + "/temp/" + fileName), storageRoot + CommonUtils.storageFolder + folderPath + "/" + fileName.replace(".zip", "") + "/");
                            downloadRequest.setDescription("Download Complete");
                            try {
                                progressBar.setVisibility(View.GONE);
                                progressText.setVisibility(View.GONE);
                                statusText.setText("Completed");
                                closeButton.setVisibility(View.VISIBLE);
                                String root = Environment.getExternalStorageDirectory().toString();
                                // Builds the .mp4 path from the finished queue head, whose video is
                                // now on storage.
                                int finished = pendingIndexes.get(0);
                                File slideImage = new File(root + CommonUtils.storageFolder + "Videos/" + items.get(finished).getCategory().trim().replace(" ", "") + "/" + items.get(finished).getFileName().replace(".zip", "") + "/" + items.get(finished).getFileName().replace(".zip", ".mp4"));
                                // The finished position becomes the stored selection, which
                                // onCreate parses back next time. The head is read before
                                // remove(0), and remove(0) is the index overload, so it drops the
                                // head rather than the value 0.
                                settings.setSelectedVideoCallerId("" + finished);
                                settings.setCallerVideoUri(slideImage.toString());
                                SharedState.videoPath=settings.getCallerVideoUri();
                                pendingIndexes.remove(0);
                                // holders.get(0) is still the finished row here; it loses its
                                // progress area and its button switches to "Set As".
                                holders.get(0).progressContainer.setVisibility(View.GONE);
                                holders.get(0).actionButton.setText("Set As");
                                // With more positions queued, the next head starts at once;
                                // otherwise the adapter goes idle and every row is rebound.
                                if (pendingIndexes.size() != 0) {
                                    Log.e("Receiver ", " : Continue" + String.valueOf(pendingIndexes.get(0)));
                                    unregisterReceiver(completeReceiver); // startDownload registers it again
                                    startDownload(pendingIndexes.get(0));
                                } else {
                                    downloading = false;
                                    notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            } finally {
                                // Drop the finished holder and show the progress of the next queued one
                                if (pendingIndexes.size() == 0) {
                                    // Both branches drop the head holder, matching the remove(0)
                                    // on pendingIndexes above; only the empty case unregisters,
                                    // because startDownload has already registered again for the
                                    // next download.
                                    holders.remove(0);
                                    unregisterReceiver(completeReceiver);
                                } else {
                                    holders.remove(0);
                                    // The next queued row shows its progress area, which the new
                                    // polling thread updates.
                                    holders.get(0).progressContainer.setVisibility(View.VISIBLE);
                                    Log.e("Receiver ", " : Continue");
                                }
                            }
                        } catch (IOException e) {
                            // If unpacking fails, the receiver is removed and the queue ends, so a
                            // later tap starts a new download.
                            e.printStackTrace();
                            unregisterReceiver(completeReceiver);
                            pendingIndexes.clear();
                            holders.clear();
                            downloading = false;
                            notifyDataSetChanged();
                        }
                    } else if (columnIndex == DownloadManager.STATUS_FAILED) {
                        // On failure the dialog shows "Error" and the close button, and the queue
                        // ends, so a later tap starts a new download.
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        statusText.setText("Error");
                        closeButton.setVisibility(View.VISIBLE);
                        downloadRequest.setDescription("Download failed");
                        unregisterReceiver(completeReceiver);
                        pendingIndexes.clear();
                        holders.clear();
                        downloading = false;
                        // Rebinding hides every row's progress area, since bindHolder resets it.
                        notifyDataSetChanged();
                    }
                }
                cursor.close();
            }
        };

    }

    /**
     * Grid adapter for still wallpapers. Like VideoAdapter, it queues taps and runs one
     * DownloadManager download at a time. The file is saved straight into the category folder with
     * no unpacking, progress shows only in the shared overlay, and there is no holder queue.
     */
    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {
        ArrayList<WallpaperItem> items;
        Context context;
        long downloadId;
        DownloadManager.Request downloadRequest;
        DownloadManager downloadManager;
        UserPrefs settings;
        boolean downloading = false;
        String fileName = "";
        String folderPath = "";
        String storageRoot = Environment.getExternalStorageDirectory().toString();
        /**
         * Positions waiting or downloading, in tap order; index 0 is the active download, and a
         * position already present is not added again.
         */
        ArrayList<Integer> pendingIndexes;
        Activity activity;
        int screenWidth;

        @Override
        public void onBindViewHolder(WallpaperViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * context must be an Activity, since it is cast to one for the window manager and
         * runOnUiThread.
         */
        public WallpaperAdapter(ArrayList<WallpaperItem> items, Context context) {
            this.items = items;
            this.context = context;
            settings = new UserPrefs(context);
            pendingIndexes = new ArrayList<>();
            activity = (Activity) this.context;
            screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        }

        public WallpaperViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.our_store_adapter, parent, false);
            return new WallpaperViewHolder(view);
        }

        /**
         * Rebuilds each reused row: height at 60% of the screen width, button text, image source,
         * selection mark, and listeners bound to this position.
         */
        public void bindHolder(final WallpaperViewHolder holder, final int position) {
            try {
                // Local previews use the .jpg form of the item's file name, so "sky.zip" becomes
                // "sky.jpg"; a name without .zip is used unchanged.
                String fileName = items.get(position).getFileName().replace(".zip", ".jpg");
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, (screenWidth * 60) / 100);
                holder.wallpaperImage.setLayoutParams(params);
                holder.actionButton.setText("Download Now");

                // If the preview is on disk it is shown from there. Otherwise it is fetched from
                // CommonUtils.wallpaperPreviewFolder, with "%20" for spaces in the category.
                if (CommonUtils.isMediaDownloaded("Wallpapers/" + items.get(position).getCategory().trim().replace(" ", ""), fileName)) {
                    holder.actionButton.setText("Set As");
                    String root = Environment.getExternalStorageDirectory().toString();
                    // Path example: category "Night Sky" and file "sky.zip" give
                    // Wallpapers/NightSky/sky.jpg under CommonUtils.storageFolder.
                    Uri logoUri = Uri.fromFile(new File(root + CommonUtils.storageFolder + "Wallpapers/" + items.get(position).getCategory().trim().replace(" ", "") + "/" + fileName));
                    holder.wallpaperImage.setImageURI(logoUri);
                } else {
                    Glide.with(context)
                            .asBitmap()
                            .load(CommonUtils.materialBaseUrl + items.get(position).getCategory().trim().replace(" ", "%20") + "/" + CommonUtils.wallpaperPreviewFolder + items.get(position).getFileName().replace(".zip", ".jpg"))
                            .into(holder.wallpaperImage);
                }

                holder.selectedMark.setVisibility(View.GONE);

                // Exactly one row, the one whose position equals CommonUtils.selectedPosition, shows
                // the mark.
                if (CommonUtils.selectedPosition == position) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.GONE);
                }
                // Picking checks the item's own file name, the name startDownload saves under,
                // while bindHolder checks the .jpg form.
                holder.wallpaperImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (CommonUtils.isMediaDownloaded("Wallpapers/" + items.get(position).getCategory().trim().replace(" ", ""), items.get(position).getFileName())) {
                                String root = Environment.getExternalStorageDirectory().toString();
                                File slideImage = new File(root + CommonUtils.storageFolder + "Wallpapers/" + items.get(position).getCategory().trim().replace(" ", "") + "/" + items.get(position).getFileName());
                                settings.setSelectedImageCallerId("" + position);
                                // The image path is stored through setCallerVideoUri and
                                // SharedState.videoPath, as in the video adapter; only the
                                // selected id goes to the image-caller setting.
                                settings.setCallerVideoUri(slideImage.toString());
                                SharedState.videoPath=settings.getCallerVideoUri();
                                EventLogger.openActivity(ThemePreviewActivity.this, RingdroidSelectActivity.class,"False");
                                CommonUtils.selectedPosition = position;
                                notifyDataSetChanged();
                            } else {
                                try {
                                    downloadStatus=1;
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                                // The mark shows on the last row tapped. completeReceiver saves each
                                // finished queue head.
                                CommonUtils.selectedPosition = position;
                                // Opens the shared overlay with progress reset to 0; unlike in
                                // VideoAdapter, no timer brings the close button back here, only
                                // completeReceiver on success or failure.
                                CommonUtils.slideIn(progressDialog, context);
                                closeButton.setVisibility(View.INVISIBLE);
                                loadAddAreaBanner();
                                progressBar.setVisibility(View.VISIBLE);
                                progressText.setVisibility(View.VISIBLE);
                                statusText.setText("Downloading...");
                                progressText.setText("00 %");
                                progressBar.setProgress(0);
                                if (!pendingIndexes.contains(position)) {
                                    pendingIndexes.add(position);
                                }
                                // While a download is already running, the position just waits in
                                // the queue with no toast, and completeReceiver starts it later.
                                if (!downloading) {
                                    downloading = true;
                                    startDownload(position);
                                }
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // Same flow as the image tap, so the image and the button both pick or download
                // the row.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (CommonUtils.isMediaDownloaded("Wallpapers/" + items.get(position).getCategory().trim().replace(" ", ""), items.get(position).getFileName())) {
                                String root = Environment.getExternalStorageDirectory().toString();
                                File slideImage = new File(root + CommonUtils.storageFolder + "Wallpapers/" + items.get(position).getCategory().trim().replace(" ", "") + "/" + items.get(position).getFileName());
                                settings.setSelectedImageCallerId("" + position);
                                settings.setCallerVideoUri(slideImage.toString());
                                SharedState.videoPath=settings.getCallerVideoUri();
                                EventLogger.openActivity(ThemePreviewActivity.this, RingdroidSelectActivity.class,"False");
                                CommonUtils.selectedPosition = position;
                                notifyDataSetChanged();
                            } else {
                                try {
                                    downloadStatus=1;
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                                CommonUtils.selectedPosition = position;
                                CommonUtils.slideIn(progressDialog, context);
                                closeButton.setVisibility(View.INVISIBLE);
                                loadAddAreaBanner();
                                progressBar.setVisibility(View.VISIBLE);
                                progressText.setVisibility(View.VISIBLE);
                                statusText.setText("Downloading...");
                                progressText.setText("00 %");
                                progressBar.setProgress(0);
                                if (!pendingIndexes.contains(position)) {
                                    pendingIndexes.add(position);
                                }
                                if (!downloading) {
                                    downloading = true;
                                    startDownload(position);
                                }
                            }
                        }
                        catch (Exception e){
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
         * Holds only the image, mark, card and button; this adapter has no per-row progress area.
         */
        public class WallpaperViewHolder extends RecyclerView.ViewHolder {
            ImageView wallpaperImage;
            ImageView selectedMark;
            CardView cardView;
            TextView actionButton;

            public WallpaperViewHolder(View itemView) {
                super(itemView);
                wallpaperImage = (ImageView) itemView.findViewById(R.id.OurStoreImage);
                selectedMark = (ImageView) itemView.findViewById(R.id.VideoSelected);
                cardView = (CardView) itemView.findViewById(R.id.card_view_image);
                actionButton = (TextView) itemView.findViewById(R.id.btnYes);
            }
        }

        private void startDownload(final int position) {
            progressText.setText("00 %");
            progressBar.setProgress(0);
            File storageFolderPath = new File(Environment.getExternalStorageDirectory() + CommonUtils.storageFolder + "Wallpapers/");
            if (!storageFolderPath.exists()) {
                storageFolderPath.mkdirs();
            }
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            fileName = items.get(position).getFileName();
            folderPath = "Wallpapers/" + items.get(position).getCategory().trim().replace(" ", "");
            // Example: category "Night Sky" and file "sky.jpg" give materialBaseUrl +
            // "Night%20Sky/" + wallpapersFolder + "sky.jpg".
            Uri uri = Uri.parse(CommonUtils.materialBaseUrl + items.get(position).getCategory().trim().replace(" ", "%20") + "/" + CommonUtils.wallpapersFolder + items.get(position).getFileName());
            downloadRequest = new DownloadManager.Request(uri);
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false)
                    .setTitle("Wallpaper Downloading")
                    .setDescription("Something useful. Please Wait.")
                    .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + CommonUtils.storageFolder + folderPath + "/", items.get(position).getFileName())));
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The new id replaces the old one, so the poller and completeReceiver follow only this
            // download.
            downloadId = downloadManager.enqueue(downloadRequest);
            // Poll the download manager and mirror the progress on the UI until the download succeeds
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isRunning = true;
                    while (isRunning) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        Cursor cursor = downloadManager.query(query);
                        // A download removed from DownloadManager has no row, and polling ends.
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            break;
                        }
                        int bytesDownload = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // The loop ends when the status reads successful or failed. The last pass
                        // still posts its percentage.
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            isRunning = false;
                        }
                        // 100L makes the product long, so 512,000 of 1,024,000 bytes gives
                        // 51,200,000 / 1,024,000 = 50. A total of 0 makes the division throw
                        // ArithmeticException.
                        final int progress = (int) ((bytesDownload * 100L) / bytesTotal);
                        // Only the shared overlay shows progress, posted to the main thread
                        // because views may only change there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("P ", "" + progress);
                                progressText.setText(progress + " %");
                                progressBar.setProgress(progress);

                            }
                        });
                        cursor.close();
                    }
                }
            }).start();
            IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
            // Registered after the poller starts; the registration is undone before startDownload
            // runs again or when the queue empties.
            context.registerReceiver(completeReceiver, intentFilter);
        }

        /**
         * Queries its own downloadId rather than the intent's id, so it reacts only when the
         * active download's status is successful or failed.
         */
        private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (columnIndex == DownloadManager.STATUS_SUCCESSFUL) {
                        try {
                            downloadRequest.setDescription("Please Wait ...");
                            // Nothing is unpacked; the downloaded file already sits where the tap
                            // listeners look for it.
                            downloadRequest.setDescription("Download Complete");
                            try {
                                progressBar.setVisibility(View.GONE);
                                progressText.setVisibility(View.GONE);
                                statusText.setText("Completed");
                                closeButton.setVisibility(View.VISIBLE);
                                String root = Environment.getExternalStorageDirectory().toString();
                                // The file path comes from the finished queue head, whose file is
                                // now on storage.
                                int finished = pendingIndexes.get(0);
                                File slideImage = new File(root + CommonUtils.storageFolder + "Wallpapers/" + items.get(finished).getCategory().trim().replace(" ", "") + "/" + items.get(finished).getFileName());
                                // The finished head becomes the stored image selection; it is read
                                // before remove(0), which drops index 0 rather than the value 0.
                                settings.setSelectedImageCallerId("" + finished);
                                settings.setCallerVideoUri(slideImage.toString());
                                SharedState.videoPath=settings.getCallerVideoUri();
                                pendingIndexes.remove(0);
                                // With more positions queued, the receiver is unregistered and
                                // startDownload registers it again for the next head; otherwise
                                // the adapter goes idle.
                                if (pendingIndexes.size() != 0) {
                                    Log.e("Receiver ", " : Continue" + String.valueOf(pendingIndexes.get(0)));
                                    unregisterReceiver(completeReceiver); // startDownload registers it again
                                    startDownload(pendingIndexes.get(0));
                                } else {
                                    downloading = false;
                                    notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            } finally {
                                // The receiver stays registered while a next download is running.
                                notifyDataSetChanged();
                                if (pendingIndexes.size() == 0)
                                    unregisterReceiver(completeReceiver);
                            }
                        } catch (Exception e) {
                            // An exception outside the inner block only unregisters the receiver;
                            // the queue and the downloading flag stay as they were.
                            e.printStackTrace();
                            unregisterReceiver(completeReceiver);
                        }
                    } else if (columnIndex == DownloadManager.STATUS_FAILED) {
                        // On failure the dialog shows "Error" and the close button, and the queue
                        // ends, so a later tap starts a new download.
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        statusText.setText("Error");
                        closeButton.setVisibility(View.VISIBLE);
                        downloadRequest.setDescription("Download failed");
                        unregisterReceiver(completeReceiver);
                        pendingIndexes.clear();
                        // Unlike in VideoAdapter, no rebind follows, so the rows keep their
                        // current look.
                        downloading = false;
                    }
                }
                cursor.close();
            }
        };

    }
}

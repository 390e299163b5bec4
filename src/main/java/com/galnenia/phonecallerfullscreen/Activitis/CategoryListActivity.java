/*
 * Lists category names in a single column and returns the one the user taps to the activity that
 * started it. The settings' fragment value picks the source: theme categories for "Video",
 * wallpaper categories otherwise, both read from ShayariDbAdapter. A tap sets result code 2 with
 * the name under "CName" and finishes. The image button finishes with no result set, so the caller
 * gets the default cancelled result.
 */
package com.galnenia.phonecallerfullscreen.Activitis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.adapter.ShayariDbAdapter;
import com.galnenia.phonecallerfullscreen.ads.AdConfig;
import com.galnenia.phonecallerfullscreen.ads.AdLoader;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;

import java.util.ArrayList;

public class CategoryListActivity extends AppCompatActivity {

    RecyclerView categoryList;
    UserPrefs settings;

    /**
     * Loads a banner into adViewContainer; any exception is ignored so a failed ad never stops the
     * list from showing.
     */
    private void loadAdView() {
        try {
            android.widget.RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
            AdLoader.loadBanner(this, adViewContainer);
        } catch (Exception ignore) {
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_list);

        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(AdConfig.testDeviceId);
        EventLogger.logEvent(this, "Fail");

        this.settings = new UserPrefs(this);
        this.categoryList = (RecyclerView) findViewById(R.id.categoryList);
        ImageView imgButtonImage = (ImageView) findViewById(R.id.imgButtonImage);
        final ShayariDbAdapter dataLoader = new ShayariDbAdapter(this);

        loadAdView();

        imgButtonImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Only the exact string "Video" selects themes; any other value, including one that
        // differs only in case, shows wallpaper categories.
        if (this.settings.getFragment().equals("Video")) {
            // The categories are copied into a new list owned by the adapter.
            ArrayList<String> themes = new ArrayList();
            themes.addAll(dataLoader.getThemeCategories());

            // One span, vertical, not reversed, so the grid behaves as a plain vertical list.
            GridLayoutManager tabsLayout = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
            this.categoryList.setLayoutManager(tabsLayout);
            CategoryAdapter adapter = new CategoryAdapter(themes, this);
            this.categoryList.setAdapter(adapter);
        } else {
            ArrayList<String> themes = new ArrayList();
            themes.addAll(dataLoader.getWallpaperCategories());
            GridLayoutManager tabsLayout = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
            this.categoryList.setLayoutManager(tabsLayout);
            CategoryAdapter adapter = new CategoryAdapter(themes, this);
            this.categoryList.setAdapter(adapter);
        }

    }

    /**
     * Uses the raw Adapter type, so the framework callbacks take the base ViewHolder; the cast in
     * onBindViewHolder holds because createHolder is the only place holders are made.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<String> names;
        int screenWidth;
        UserPrefs settings;
        Activity activity;

        /**
         * The context must be an Activity: the cast below throws ClassCastException otherwise, and
         * the window width is read from it.
         */
        public CategoryAdapter(ArrayList<String> names, Context context) {
            this.names = names;
            this.context = context;
            this.settings = new UserPrefs(this.context);
            this.activity = ((Activity) (this.context));
            this.screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_list_adapter, parent, false);
            CategoryViewHolder holder = new CategoryViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindHolder((CategoryViewHolder) holder, position);
        }

        /**
         * Each bind sets a fresh listener that replaces the one from the holder's earlier use, so
         * a recycled row reports the position it was last bound to, not an old one.
         */
        public void bindHolder(CategoryViewHolder holder, final int position) {
            try {
                holder.nameView.setText(this.names.get(position));
                // Tapping a category hands its name back to the caller
                holder.nameView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("CName", names.get(position));
                            // The caller must check result code 2 and read the CName extra;
                            // setResult comes before finish so the result goes out with the close.
                            CategoryListActivity.this.setResult(2, intent);
                            CategoryListActivity.this.finish();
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
            // An empty category list shows no rows, and nothing can be picked.
            return this.names.size();
        }

        /**
         * Looks up the name view once per holder so that binds don't search the layout again.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                this.nameView = (TextView) itemView.findViewById(R.id.txtCategoryName);
            }
        }
    }

}

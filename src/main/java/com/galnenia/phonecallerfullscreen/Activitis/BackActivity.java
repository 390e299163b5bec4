/*
 * Shows a screen with Yes and No buttons, two banner areas and a three-column grid of apps from
 * the shared CommonUtils.appList. Yes and the back key both close the app's task activities. No
 * opens SkipActivity through EventLogger, using the static instance. The app list is filled on
 * first use and shuffled in place before the adapter gets it.
 */
package com.galnenia.phonecallerfullscreen.Activitis;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.adapter.AppInfo;
import com.galnenia.phonecallerfullscreen.adapter.MoreAppAdapter;
import com.galnenia.phonecallerfullscreen.ads.AdConfig;
import com.galnenia.phonecallerfullscreen.ads.AdLoader;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collections;

public class BackActivity extends AppCompatActivity {

    FrameLayout bannerContainer;

    /**
     * Set in onCreate before the listeners are attached; the No listener reads it as the activity
     * to start SkipActivity from.
     */
    public static AppCompatActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);

        // The app id is set before sdkInitialize so that the SDK starts with it.
        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(BackActivity.this);
        AdSettings.addTestDevice(AdConfig.testDeviceId);

        // Every step in this block shares one catch, so a failure in any step prints the trace and
        // skips the remaining setup, leaving later views unbound.
        try {
            instance = this;
            final TextView btnYes = (TextView) findViewById(R.id.btnYes);
            final TextView btnNo = (TextView) findViewById(R.id.btnNo);
            final ImageView freeApp = (ImageView) findViewById(R.id.imgFreeApp);

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.openActivity(instance, SkipActivity.class, "True");
                }
            });
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // finishAffinity needs API 16 and closes this activity together with those
                        // below it in the task that share its affinity; older devices close only
                        // this one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            finishAffinity();
                        } else {
                            finish();
                        }
                    } catch (Exception ignore) {
                    }
                }
            });

            this.bannerContainer = (FrameLayout) findViewById(R.id.BannerContainer);
            AdLoader.loadBanner(this, bannerContainer, freeApp);
            loadAdView();

            ArrayList<AppInfo> trendingList = new ArrayList<>();
            // The list is built only while it is empty, so later visits reuse the one already
            // filled.
            if (CommonUtils.appList.size() == 0)
                CommonUtils.populateAppList();

            ArrayList<AppInfo> appList = CommonUtils.appList;

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.TrendingAllApps_recycler_view);
            GridLayoutManager tabsLayout = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(tabsLayout);
            // appList is the same object as CommonUtils.appList, so the shuffle reorders the
            // shared list for all its readers, not a copy.
            Collections.shuffle(appList);

            MoreAppAdapter moreAdapter = new MoreAppAdapter(appList, this);
            recyclerView.setAdapter(moreAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the second banner area; any failure is dropped so the rest of the screen still shows.
     */
    private void loadAdView() {
        try {
            RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
            AdLoader.loadBanner(this, adViewContainer);
        } catch (Exception ignore) {
        }
    }


    /**
     * Back acts like the Yes button instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                finish();
            }
        } catch (Exception ignore) {
        }
    }
}

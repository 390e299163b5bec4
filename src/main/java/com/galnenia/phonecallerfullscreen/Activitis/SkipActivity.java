/*
 * Shows a three-column grid of other apps in a random order, two ad banners and a full-screen ad.
 * The Skip button opens StartActivity. Back opens an ExitDialog; Yes closes it and opens
 * BackActivity, No only closes it. The static instance field holds the most recently created
 * SkipActivity, and the Yes listener starts BackActivity from that reference.
 */
package com.galnenia.phonecallerfullscreen.Activitis;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.adapter.AppInfo;
import com.galnenia.phonecallerfullscreen.adapter.MoreAppAdapter;
import com.galnenia.phonecallerfullscreen.ads.AdLoader;
import com.galnenia.phonecallerfullscreen.ads.AdManager;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;
import com.galnenia.phonecallerfullscreen.ui.ExitDialog;

import java.util.ArrayList;
import java.util.Collections;

public class SkipActivity extends AppCompatActivity {
    /**
     * Set in onCreate to the current activity and read by the dialog's Yes listener; a later
     * SkipActivity overwrites it.
     */
    public static AppCompatActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skip);
        instance = this;
        // The event is logged only when AdManager reports it is enabled; the banners and the
        // full-screen ad below are requested either way.
        if (new AdManager(this).isEnabled()) {
            EventLogger.logEvent(this, "Fail");
        }
        showTrendingApps();
        FrameLayout backLayoutAdd = (FrameLayout) findViewById(R.id.adbanner);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        AdLoader.loadBanner(this, backLayoutAdd);
        AdLoader.loadBanner(this, adContainer);
        AdLoader.loadFullScreenAd(SkipActivity.this);

    }

    /**
     * The list is filled only when the shared CommonUtils.appList is empty, so later calls reuse
     * the same entries.
     */
    private void showTrendingApps() {
        ArrayList<AppInfo> allApps = new ArrayList<>();
        if (CommonUtils.appList.size() == 0) {
            CommonUtils.populateAppList();
        }
        // allApps now refers to the shared CommonUtils.appList itself, so the shuffle below
        // reorders that shared list in place for every user of it.
        allApps = CommonUtils.appList;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.TrendingAllApps_recycler_view);
        // Span count 3, so the apps are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        Collections.shuffle(allApps);
        MoreAppAdapter adapter = new MoreAppAdapter(allApps, this);
        recyclerView.setAdapter(adapter);
    }

    public void SkipOnClick(View view) {
        EventLogger.openActivity(SkipActivity.this, StartActivity.class, "True");
    }

    /**
     * Outside touches do not cancel the dialog, so the user has to pick Yes or No.
     */
    private void showPermissionDialog() {
        ExitDialog dialog = new ExitDialog(SkipActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTheme(4);
        dialog.setAnimated(true);
        dialog.setTitleText("Start Service");
        dialog.setContentText("Application require permission to get news updates about this application");
        dialog.setPositiveButton("Yes", new ExitDialog.PositiveListener() {
            @Override
            public void onClick(ExitDialog dialog) {
                dialog.dismiss();
                // instance is the activity stored in onCreate, which is this one unless a newer
                // SkipActivity has replaced it.
                EventLogger.openActivity(instance, BackActivity.class, "True");
            }
        });
        dialog.setNegativeButton("No", new ExitDialog.NegativeListener() {
            @Override
            public void onClick(ExitDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Back never closes the screen directly; it always goes through the dialog.
     */
    @Override
    public void onBackPressed() {
        showPermissionDialog();
    }
}

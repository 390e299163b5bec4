/*
 * Runs a second splash screen that tries to show one interstitial before LoadDataActivity, but
 * only when AdManager is enabled; otherwise it moves straight on. Three ad networks are tried in
 * turn. A Facebook load error starts AdMob, and an AdMob load failure starts StartApp. The close
 * and failure callbacks of each network call goToLoadData, which opens LoadDataActivity after 100
 * ms and finishes this screen.
 */
package com.galnenia.phonecallerfullscreen.Activitis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.ads.AdConfig;
import com.galnenia.phonecallerfullscreen.ads.AdManager;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class SplashActivity1 extends Activity {
    /**
     * Static so that the static showLoadedAdMob can reach it; it holds the ad most recently
     * created by showAdMobAd.
     */
    private static com.google.android.gms.ads.InterstitialAd interstitialAd;
    AdManager appState;
    /**
     * Created in showStartAppAd and shown from its load callback by showStartAppInterstitial.
     */
    private StartAppAd startAppAd;


    InterstitialAd facebookAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        com.facebook.FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        com.facebook.FacebookSdk.sdkInitialize(this.getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(AdConfig.testDeviceId);
        appState = new AdManager(this);

        EventLogger.logEvent(this, "Fail");

        // Any exception while checking AdManager or starting the Facebook load is printed, and
        // goToLoadData is not called on that path.
        try {
            appState = new AdManager(SplashActivity1.this);
            if (appState.isEnabled()) {
                showFacebookAd();
            } else {
                goToLoadData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The 100 ms delay runs on the UI thread. finish() keeps this screen off the back stack, so
     * Back from LoadDataActivity does not return here.
     */
    public void goToLoadData() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(SplashActivity1.this, LoadDataActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }, 100);
    }
    // Facebook first; on failure AdMob, then StartApp
    public void showFacebookAd(){
        // The listener is attached before loadAd, so it is in place for every callback of this
        // load.
        facebookAd = new InterstitialAd(this, AdConfig.facebookInterstitialId);
        facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The Facebook path advances only after the user dismisses the shown ad.
                goToLoadData();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FB", "Add Error");
                Log.e("FB", ""+adError.getErrorMessage());
                // A Facebook load or display error hands over to AdMob instead of leaving the
                // splash.
                showAdMobAd();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shown as soon as it loads; navigation then waits for onInterstitialDismissed.
                facebookAd.show();
                Log.e("FB", "Add Loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebookAd.loadAd();
    }



    public void showAdMobAd() {
        try {
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(SplashActivity1.this);
            interstitialAd.setAdUnitId(AdConfig.admobInterstitialId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request registers the configured test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdConfig.admobTestDeviceId).build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                goToLoadData();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The failure code i is ignored, and every AdMob load failure falls through to
                // StartApp.
                showStartAppAd();
                Log.e("AM", "Add Error");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("AM", "Add Loaded");
                // Shows the ad right after it loads; onAdClosed then continues to
                // LoadDataActivity.
                showLoadedAdMob();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }


    /**
     * Calls show only when isLoaded reports a finished load; any exception, including one from a
     * null ad, is caught and dropped.
     */
    public static void showLoadedAdMob() {
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The StartApp load is the last attempt: if it fails, the screen moves on without any ad.
     */
    private void showStartAppAd(){
        startAppAd = new StartAppAd(SplashActivity1.this);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                showStartAppInterstitial();
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                goToLoadData();
            }
        });
    }

    /**
     * Both adHidden and adNotDisplayed call goToLoadData, so the screen advances whether or not
     * the StartApp ad appears.
     */
    private void showStartAppInterstitial(){
        startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                goToLoadData();
            }

            @Override
            public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                Log.e("Start", "adDisplayed");
            }

            @Override
            public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                Log.e("Start", "adClicked");
            }

            @Override
            public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                Log.e("Start", "adNotDisplayed");
                goToLoadData();
            }
        });
    }
}

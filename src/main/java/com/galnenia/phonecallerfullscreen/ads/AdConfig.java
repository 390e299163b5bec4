/*
 * Static ids handed to the ad libraries, plus a helper that opens a store search for the
 * publisher's apps.
 */
package com.galnenia.phonecallerfullscreen.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * The ad networks' ids and the store page of the maker's apps.
 */
public class AdConfig {
    public static final String facebookAppId = "FACEBOOK_APP_ID";
    public static final String facebookInterstitialId = "FACEBOOK_INTERSTITIAL_ID";
    public static final String facebookBannerId = "FACEBOOK_BANNER_ID";
    public static final String testDeviceId = "TEST_DEVICE_ID";
    public static final String admobInterstitialId = "ADMOB_INTERSTITIAL_ID";
    public static final String admobTestDeviceId = "ADMOB_TEST_DEVICE_ID";
    public static final String screenName = "Splash";
    public static final String publisherName = "Galnenia";

    public static void openMoreApps(Activity activity) {
        try {
            // Tries the store app's market scheme first.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisherName)));
        } catch (ActivityNotFoundException e) {
            // With no app for that scheme, this falls back to the store's web search in a browser;
            // if nothing handles that either, this call throws too.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + publisherName)));
        }
    }
}

/*
 * Loads ads through the Facebook ads library, but only while AdManager reports a connection.
 * Banners go into a caller's container that stays hidden until the banner's onAdLoaded reveals it.
 * A full-screen ad is shown the moment its load completes, with no callback to the caller.
 */
package com.galnenia.phonecallerfullscreen.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Banners in the screens' ad containers, and a full-screen ad shown as soon as it loads. A
 * container stays hidden while no banner is served.
 */
public class AdLoader {

    public static void loadBanner(Context context, final ViewGroup container) {
        // Same as the three-argument form, with no free-app image.
        loadBanner(context, container, null);
    }

    /** The free-app image advertises the banner, so it shows only while one is served. */
    public static void loadBanner(Context context, final ViewGroup container, final ImageView freeAppImage) {
        // Hidden first, so a failed or slow load, or no connection, leaves no empty space.
        container.setVisibility(View.GONE);
        if (freeAppImage != null) {
            freeAppImage.setVisibility(View.GONE);
        }
        if (!new AdManager(context).isEnabled()) {
            return;
        }
        AdView banner = new AdView(context, AdConfig.facebookBannerId);
        // Removes any earlier banner, so calling again for the same container does not stack them.
        container.removeAllViews();
        container.addView(banner);
        // Only a successful load reveals the views; an error leaves them hidden.
        banner.setAdListener(new Listener() {
            @Override
            public void onAdLoaded(Ad ad) {
                container.setVisibility(View.VISIBLE);
                if (freeAppImage != null) {
                    freeAppImage.setVisibility(View.VISIBLE);
                }
            }
        });
        banner.loadAd();
    }

    public static void loadFullScreenAd(Activity activity) {
        if (!new AdManager(activity).isEnabled()) {
            return;
        }
        final InterstitialAd interstitial = new InterstitialAd(activity, AdConfig.facebookInterstitialId);
        interstitial.setAdListener(new Listener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Shown at once on load, over whatever screen is up by then.
                interstitial.show();
            }
        });
        interstitial.loadAd();
    }

    /** Does nothing on any callback; subclasses take the ones they need. */
    static class Listener implements InterstitialAdListener {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}

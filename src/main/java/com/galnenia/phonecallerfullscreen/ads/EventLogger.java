/*
 * Logs screen events and coordinates one shared interstitial across all screens. logEvent discards
 * any previous ad and starts a new load, and the listener marks it loaded. runWithCallback then
 * either shows the ad and continues from its dismissal, or continues at once. Because interstitial
 * and loaded are static, the most recent logEvent from any screen decides what the next transition
 * shows.
 */
package com.galnenia.phonecallerfullscreen.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;

/**
 * Interstitials between screens: logEvent loads one for the screen, and openActivity and
 * runWithCallback show it when it has loaded before they go on.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";
    /** True when no interstitials are shown between screens. */
    public static boolean disabled = false;
    private static InterstitialAd interstitial;
    private static boolean loaded;

    public static void logScreen(Activity activity, String screenName) {
        Log.i(TAG, "screen " + screenName + ": " + activity.getClass().getSimpleName());
    }

    public static void logEvent(Activity activity, String event) {
        Log.i(TAG, event + ": " + activity.getClass().getSimpleName());
        if (disabled || !new AdManager(activity).isEnabled()) {
            return;
        }
        // Reset before loading, so the new ad is not shown until its own onAdLoaded fires.
        loaded = false;
        interstitial = new InterstitialAd(activity, AdConfig.facebookInterstitialId);
        // A preload listener with no callback, so a dismissal or error here has nothing to
        // continue.
        interstitial.setAdListener(new Listener(null));
        interstitial.loadAd();
    }

    public static void openActivity(final Activity activity, final Class<?> screen, final String finishCurrent) {
        runWithCallback(activity, finishCurrent, new ActionCallback() {
            @Override
            public void onAction() {
                activity.startActivity(new Intent(activity, screen));
                // finishCurrent also serves as the event label that runWithCallback logs; only a
                // case-insensitive "True" finishes the screen.
                if (finishCurrent.equalsIgnoreCase("True")) {
                    activity.finish();
                }
            }
        });
    }

    public static void runWithCallback(Activity activity, String event, ActionCallback callback) {
        Log.i(TAG, "show " + event + ": " + activity.getClass().getSimpleName());
        if (!disabled && loaded && interstitial != null) {
            // Cleared before showing, so each load is shown at most once.
            loaded = false;
            // Swaps in a listener carrying the callback, so the app continues when the ad closes
            // or fails.
            interstitial.setAdListener(new Listener(callback));
            interstitial.show();
        } else {
            callback.onAction();
        }
    }

    public static void handleBackPressed(Activity activity) {
        activity.finish();
    }

    public static void logBackPress(Activity activity) {
        Log.i(TAG, "back: " + activity.getClass().getSimpleName());
    }

    private static class Listener extends AdLoader.Listener {
        private final ActionCallback callback;

        Listener(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (callback != null) {
                callback.onAction();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.i(TAG, "no interstitial: " + adError.getErrorMessage());
            if (callback != null) {
                callback.onAction();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Writes the shared static flag, so it marks whichever interstitial finished loading
            // last.
            loaded = true;
        }
    }
}

// Stand-in for AdMob's interstitial: an ad service that is not rebuilt here. It serves no ad: a
// load answers with onAdFailedToLoad, later, on the main thread, to the listener set by then.
// Names are the ones the app's code calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** AdMob's "no fill" error code. */
    private static final int ERROR_CODE_NO_FILL = 3;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is dropped; AdMob keeps it for loads.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing; AdMob's shows a loaded ad.
     */
    public void show() {
    }
}

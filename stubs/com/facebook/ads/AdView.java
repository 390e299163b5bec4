// Stand-in for Audience Network's banner view: an ad service that is not rebuilt here. It serves
// no ad: a load answers with onError, later, on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    /**
     * The placement id is dropped, unlike Audience Network's AdView, which uses it to request ads.
     */
    public AdView(Context context, String placementId) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdView.this, new AdError("No fill"));
                }
            }
        });
    }
}

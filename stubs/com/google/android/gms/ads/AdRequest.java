// Stand-in for AdMob's ad request: an ad service that is not rebuilt here. Names are the ones
// the app's code calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Drops deviceId; AdMob registers test devices.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

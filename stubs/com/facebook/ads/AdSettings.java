// Stand-in for Audience Network's ad settings: an ad service that is not rebuilt here.
package com.facebook.ads;

public class AdSettings {
    /**
     * Empty here; Audience Network registers the device for test ads.
     */
    public static void addTestDevice(String deviceId) {
    }
}

// Stand-in for the Facebook SDK's entry point: a sign-in and ad service that is not rebuilt here.
// It only keeps the application id it is given.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
    }
}

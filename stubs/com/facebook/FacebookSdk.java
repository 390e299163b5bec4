// Stand-in for the Facebook SDK's entry point: a sign-in and ad service that is not rebuilt here.
// It does nothing with what it is given.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void setApplicationId(String id) {
    }

    public static void sdkInitialize(Context context) {
    }
}

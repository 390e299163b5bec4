// Stand-in for the Facebook SDK's app event logger: an ad and sign-in service not rebuilt here.
// Activation logs nothing anywhere.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}

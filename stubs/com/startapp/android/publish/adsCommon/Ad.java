// Stand-in for StartApp's ad type: an ad service that is not rebuilt here.
package com.startapp.android.publish.adsCommon;

public class Ad {
}

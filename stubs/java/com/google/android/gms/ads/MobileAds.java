// Stand-in for the Google Mobile Ads SDK, which is not to be had here: no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

/** SDK entry point; there is nothing to initialize. */
public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}

// Stand-in for the Google Mobile Ads SDK, which is not to be had here: no ad ever fills.
package com.google.android.gms.ads;

/** Receives ad events; every method does nothing by default. */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

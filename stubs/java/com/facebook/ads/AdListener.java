// Stand-in for the Facebook Audience Network SDK, which is not to be had here: no ad ever fills.
package com.facebook.ads;

/** Receives ad events. */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}

// Stand-in for the Facebook Audience Network SDK, which is not to be had here: no ad ever fills.
package com.facebook.ads;

/** Receives native ad events. */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}

// Stand-in for the Google Mobile Ads SDK, which is not to be had here: no ad ever fills.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;
import java.util.List;

/** A loaded native ad; none is ever made here. */
public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract List<NativeAd.Image> getImages();

    public abstract String getBody();

    public abstract NativeAd.Image getIcon();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract Double getStarRating();

    public abstract VideoController getVideoController();

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}

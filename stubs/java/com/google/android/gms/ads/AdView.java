// Stand-in for the Google Mobile Ads SDK, which is not to be had here: no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner view that stays empty. */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing: the banner never fills. */
    public void loadAd(AdRequest request) {
    }
}

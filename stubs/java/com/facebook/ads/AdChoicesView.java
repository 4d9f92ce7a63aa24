// Stand-in for the Facebook Audience Network SDK, which is not to be had here: no ad ever fills.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The AdChoices badge; stays empty. */
public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        super(context);
    }
}

// Stand-in for the Google Mobile Ads SDK, which is not to be had here: no ad ever fills.
package com.google.android.gms.ads;

/** An ad request; carries nothing. */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

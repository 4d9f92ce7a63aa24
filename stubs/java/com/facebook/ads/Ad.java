// Stand-in for the Facebook Audience Network SDK, which is not to be had here: no ad ever fills.
package com.facebook.ads;

/** Marks an ad object. */
public interface Ad {
}

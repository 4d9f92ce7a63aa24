// Stand-in for the GPUImage library, which is not to be had here: there is no GPU, so filters pass images through unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/** Applies a filter to an image; here the image comes back unchanged. */
public class GPUImage {

    private Bitmap bitmap;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
    }

    /** Returns the bitmap given to setImage, unchanged. */
    public Bitmap getBitmapWithFilterApplied() {
        return bitmap;
    }
}

// Stand-in for the GPUImage library, which is not to be had here: there is no GPU, so filters pass images through unchanged.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFalseColorFilter extends GPUImageFilter {

    public GPUImageFalseColorFilter(float firstRed, float firstGreen, float firstBlue, float secondRed, float secondGreen, float secondBlue) {
    }
}

// Stand-in for the GPUImage library, which is not to be had here: there is no GPU, so filters pass images through unchanged.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
    }
}

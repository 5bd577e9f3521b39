// Stand-in for the GPUImage library's GPUImageFilter (a GPU shader): the plain filter leaves
// every pixel as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

	public GPUImageFilter() {
	}

	int filterPixel(int argb) {
		return argb;
	}
}

// Stand-in for the GPUImage library's GPUImageToneCurveFilter: maps each channel through its
// curve, then through the RGB composite curve. Control points are 0..1; between them the curve
// is straight (the library draws a spline).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageToneCurveFilter extends GPUImageFilter {
	private static final PointF[] LINE = { new PointF(0f, 0f), new PointF(1f, 1f) };
	private int[] rgb = curve(LINE), red = rgb, green = rgb, blue = rgb;

	public void setRgbCompositeControlPoints(PointF[] points) {
		rgb = curve(points);
	}

	public void setRedControlPoints(PointF[] points) {
		red = curve(points);
	}

	public void setGreenControlPoints(PointF[] points) {
		green = curve(points);
	}

	public void setBlueControlPoints(PointF[] points) {
		blue = curve(points);
	}

	@Override
	int filterPixel(int c) {
		return (c & 0xff000000) | rgb[red[(c >> 16) & 0xff]] << 16 | rgb[green[(c >> 8) & 0xff]] << 8
				| rgb[blue[c & 0xff]];
	}

	private static int[] curve(PointF[] p) {
		int[] t = new int[256];
		for (int i = 0, k = 0; i < 256; i++) {
			float x = i / 255f;
			while (k < p.length - 2 && x > p[k + 1].x) {
				k++;
			}
			float f = p[k + 1].x == p[k].x ? 0 : (x - p[k].x) / (p[k + 1].x - p[k].x);
			float y = p[k].y + Math.max(0, Math.min(1, f)) * (p[k + 1].y - p[k].y);
			t[i] = Math.round(Math.max(0, Math.min(1, y)) * 255);
		}
		return t;
	}
}

package com.telretor.meione.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.telretor.meione.activity.ImageFactoryActivity;
import com.telretor.meione.activity.ImageFactoryFliter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片: gallery (request 0), camera (request 1), crop and filter page (request 2, result extra
 * "path"), and the filters of that page.
 */
public class PhotoUtils {

	// 图片最长边: larger pictures go through the crop page, which scales them down to this
	private static final int MAX_SIDE = 1024;

	/** 从相册选择 */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 0);
	}

	/** 拍照: returns the path the camera writes to. */
	public static String takePicture(Activity activity) {
		String path = FileUtils.getAppCache(activity, "camera")
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, 1);
		return path;
	}

	public static boolean bitmapIsLarge(Bitmap bitmap) {
		return bitmap != null && (bitmap.getWidth() > MAX_SIDE || bitmap.getHeight() > MAX_SIDE);
	}

	/** 裁剪与滤镜 */
	public static void cropPhoto(Context context, Activity activity, String path) {
		Intent intent = new Intent(context, ImageFactoryActivity.class);
		intent.putExtra("path", path);
		activity.startActivityForResult(intent, 2);
	}

	/** The picture, scaled down by powers of 2 until its longest side is at most MAX_SIDE. */
	public static Bitmap getBitmapFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** A new bitmap: bitmap through the filter (默认 gives bitmap itself). */
	public static Bitmap getFilter(ImageFactoryFliter.FilterType type, Bitmap bitmap) {
		if (type == ImageFactoryFliter.FilterType.默认) {
			return bitmap;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] in = new int[w * h], out = new int[w * h];
		bitmap.getPixels(in, 0, w, 0, 0, w, h);
		float cx = w / 2f, cy = h / 2f, radius = Math.min(w, h) / 2f;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = in[y * w + x];
				int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
				// distance from the centre, 1 at the edge of the inscribed circle
				float d = (float) Math.hypot(x - cx, y - cy) / radius;
				switch (type) {
				case 黑白:
					r = g = b = (r * 30 + g * 59 + b * 11) / 100;
					break;
				case 怀旧:
					int sr = (int) (0.393 * r + 0.769 * g + 0.189 * b);
					int sg = (int) (0.349 * r + 0.686 * g + 0.168 * b);
					b = (int) (0.272 * r + 0.534 * g + 0.131 * b);
					r = sr;
					g = sg;
					break;
				case 冰冻:
					int ir = Math.abs(r - g - b) * 3 / 2;
					int ig = Math.abs(g - b - r) * 3 / 2;
					b = Math.abs(b - r - g) * 3 / 2;
					r = ir;
					g = ig;
					break;
				case 柔化:
					// 3x3 average
					r = g = b = 0;
					int n = 0;
					for (int j = Math.max(0, y - 1); j <= Math.min(h - 1, y + 1); j++) {
						for (int i = Math.max(0, x - 1); i <= Math.min(w - 1, x + 1); i++, n++) {
							r += Color.red(in[j * w + i]);
							g += Color.green(in[j * w + i]);
							b += Color.blue(in[j * w + i]);
						}
					}
					r /= n;
					g /= n;
					b /= n;
					break;
				case 羽化:
					// fades to white from 70% of the radius outwards
					float f = Math.min(1f, Math.max(0f, (d - 0.7f) / 0.5f));
					r += (int) ((255 - r) * f);
					g += (int) ((255 - g) * f);
					b += (int) ((255 - b) * f);
					break;
				case 反色:
					r = 255 - r;
					g = 255 - g;
					b = 255 - b;
					break;
				case 光照:
					int light = d < 1 ? (int) (150 * (1 - d)) : 0;
					r += light;
					g += light;
					b += light;
					break;
				case LOMO:
					// darker towards the corners
					float k = Math.max(0f, 1 - 0.6f * d * d);
					r = (int) (r * k);
					g = (int) (g * k);
					b = (int) (b * k);
					break;
				case 哈哈镜:
					// inside the circle, takes the pixel nearer the centre (a bulge)
					if (d < 1) {
						int s = in[(int) (cy + (y - cy) * d) * w + (int) (cx + (x - cx) * d)];
						r = Color.red(s);
						g = Color.green(s);
						b = Color.blue(s);
					}
					break;
				default:
					break;
				}
				out[y * w + x] = Color.argb(Color.alpha(c), clamp(r), clamp(g), clamp(b));
			}
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(out, 0, w, 0, 0, w, h);
		return result;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}

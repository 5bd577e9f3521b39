package com.camera.app.camera.util;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * 滤镜工具: makes the GPUImage filter of each filter type. The ACV types are tone curves.
 */
public class GPUImageFilterTools {

	public enum FilterType {
		NORMAL, ACV_AIMEI, ACV_DANLAN, ACV_DANHUANG, ACV_FUGU, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN,
		ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN
	}

	// 曲线, per ACV type in order: black point and middle of the RGB curve, then the middles of
	// the red, green and blue curves (0.5 leaves a channel as it is)
	private static final float[][] CURVES = {
			{ 0.05f, 0.55f, 0.56f, 0.48f, 0.52f }, // 暧昧
			{ 0.04f, 0.55f, 0.46f, 0.50f, 0.58f }, // 淡蓝
			{ 0.02f, 0.52f, 0.56f, 0.54f, 0.42f }, // 蛋黄
			{ 0.12f, 0.50f, 0.55f, 0.50f, 0.42f }, // 复古
			{ 0.00f, 0.45f, 0.45f, 0.50f, 0.56f }, // 高冷
			{ 0.08f, 0.50f, 0.56f, 0.52f, 0.40f }, // 怀旧
			{ 0.06f, 0.48f, 0.52f, 0.50f, 0.47f }, // 胶片
			{ 0.04f, 0.58f, 0.56f, 0.50f, 0.53f }, // 可爱
			{ 0.00f, 0.42f, 0.48f, 0.50f, 0.52f }, // 落寞
			{ 0.00f, 0.55f, 0.52f, 0.52f, 0.52f }, // 加强
			{ 0.03f, 0.54f, 0.56f, 0.51f, 0.46f }, // 暖心
			{ 0.05f, 0.56f, 0.47f, 0.53f, 0.53f }, // 清新
			{ 0.10f, 0.58f, 0.50f, 0.52f, 0.53f }, // 日系
			{ 0.02f, 0.53f, 0.58f, 0.52f, 0.44f } }; // 温暖

	public static GPUImageFilter createFilterForType(FilterType type) {
		if (type == FilterType.NORMAL) {
			return new GPUImageFilter();
		}
		float[] c = CURVES[type.ordinal() - 1];
		GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
		filter.setRgbCompositeControlPoints(points(c[0], c[1]));
		filter.setRedControlPoints(points(0f, c[2]));
		filter.setGreenControlPoints(points(0f, c[3]));
		filter.setBlueControlPoints(points(0f, c[4]));
		return filter;
	}

	private static PointF[] points(float low, float mid) {
		return new PointF[] { new PointF(0f, low), new PointF(0.5f, mid), new PointF(1f, 1f) };
	}
}

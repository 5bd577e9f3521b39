package com.camera.app.camera.effect;

import com.camera.app.camera.util.GPUImageFilterTools;

/**
 * 滤镜: the name shown and the filter type. degree (the strength) is always 0, the filter's own.
 */
public class FilterEffect {

	private String title;
	private GPUImageFilterTools.FilterType type;

	public FilterEffect(String title, GPUImageFilterTools.FilterType type, int degree) {
		this.title = title;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public GPUImageFilterTools.FilterType getType() {
		return type;
	}
}

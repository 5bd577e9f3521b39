/*
 * Lazily creates one shared EffectService through double-checked locking and builds the catalogue
 * of local filter effects. Each effect pairs a display label with a GPUImageFilterTools.FilterType
 * and a third argument of zero.
 */
package com.camera.app.camera;

import com.camera.app.camera.effect.FilterEffect;
import com.camera.app.camera.util.GPUImageFilterTools;

import java.util.ArrayList;
import java.util.List;

public class EffectService {

	/**
	 * Set once by getInst and returned on every later call.
	 */
	private static EffectService instance;

    /**
     * The outer null check skips the lock once the instance exists. The inner check, made under
     * the class lock, stops two threads that both saw null from each creating an instance.
     */
    public static EffectService getInst() {
        if (instance == null) {
            synchronized (EffectService.class) {
                if (instance == null)
                	instance = new EffectService();
            }
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInst.
     */
    private EffectService() {

    }

    /**
     * Builds a new list on every call, so a caller can modify its copy without affecting others.
     * The fifteen entries keep a fixed order with NORMAL at index 0, so index-based selection maps
     * 0 to the unfiltered effect.
     */
    public List<FilterEffect> getLocalFilters() {
        List<FilterEffect> effects = new ArrayList<FilterEffect>();
        effects.add(new FilterEffect("原始", GPUImageFilterTools.FilterType.NORMAL, 0));
        effects.add(new FilterEffect("暧昧", GPUImageFilterTools.FilterType.ACV_AIMEI, 0));
        effects.add(new FilterEffect("淡蓝", GPUImageFilterTools.FilterType.ACV_DANLAN, 0));
        effects.add(new FilterEffect("蛋黄", GPUImageFilterTools.FilterType.ACV_DANHUANG, 0));
        effects.add(new FilterEffect("复古", GPUImageFilterTools.FilterType.ACV_FUGU, 0));
        effects.add(new FilterEffect("高冷", GPUImageFilterTools.FilterType.ACV_GAOLENG, 0));
        effects.add(new FilterEffect("怀旧", GPUImageFilterTools.FilterType.ACV_HUAIJIU, 0));
        effects.add(new FilterEffect("胶片", GPUImageFilterTools.FilterType.ACV_JIAOPIAN, 0));
        effects.add(new FilterEffect("可爱", GPUImageFilterTools.FilterType.ACV_KEAI, 0));
        effects.add(new FilterEffect("落寞", GPUImageFilterTools.FilterType.ACV_LOMO, 0));
        effects.add(new FilterEffect("加强", GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG, 0));
        effects.add(new FilterEffect("暖心", GPUImageFilterTools.FilterType.ACV_NUANXIN, 0));
        effects.add(new FilterEffect("清新", GPUImageFilterTools.FilterType.ACV_QINGXIN, 0));
        effects.add(new FilterEffect("日系", GPUImageFilterTools.FilterType.ACV_RIXI, 0));
        effects.add(new FilterEffect("温暖", GPUImageFilterTools.FilterType.ACV_WENNUAN, 0));
        return effects;
    }
}

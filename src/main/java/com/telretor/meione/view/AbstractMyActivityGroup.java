package com.telretor.meione.view;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

/**
 * 选项卡页面组: a row of radio buttons switches the page shown in the container. Each page is an
 * Activity started in this group; the subclass sets its layout before calling super.onCreate.
 */
public abstract class AbstractMyActivityGroup extends ActivityGroup implements
		OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initRadioBtns();
	}

	/** 显示各页的容器 */
	protected abstract ViewGroup getContainer();

	/** 注册各选项卡按钮 (calls initRadioBtn for each) */
	protected abstract void initRadioBtns();

	protected void initRadioBtn(int id) {
		RadioButton btn = (RadioButton) findViewById(id);
		btn.setOnCheckedChangeListener(this);
	}

	/**
	 * 在容器中显示一页: starts (or brings back) the page named id, passing programId as the
	 * "programId" extra the pages read.
	 */
	protected void setContainerView(String id, Class<?> activity, int programId) {
		ViewGroup container = getContainer();
		container.removeAllViews();
		Intent intent = new Intent(this, activity);
		intent.putExtra("programId", programId);
		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = window.getDecorView();
		container.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}

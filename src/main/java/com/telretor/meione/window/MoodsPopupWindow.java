/*
 * Builds a bottom popup with save and cancel buttons and ten mood icons, of which at most one, the
 * mood whose number the caller passes, is drawn selected. The constructor inflates moods_dialog,
 * hands clicks on every icon and on save to the caller's listener, lets cancel dismiss, and sets
 * the icon images once through initData. moodsImg and moodsImg2 are parallel tables indexed by
 * mood number, so the same number picks the plain or the selected image. The window fills the
 * width, takes focus, animates from the bottom and dismisses on a release above pop_layout.
 */
package com.telretor.meione.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telretor.meione.R;

public class MoodsPopupWindow extends PopupWindow {

	private Button btn_save, btn_cancel;
	private View mMenuView;
	private ImageView img_angry;
	private ImageView img_crazy;
	private ImageView img_cry;
	private ImageView img_happy;
	private ImageView img_normal;
	private ImageView img_sad;
	private ImageView img_scared;
	private ImageView img_shame;
	private ImageView img_sick;
	private ImageView img_tired;
	
	/**
	 * Index 0 holds note_mood in both tables and initData never reads it. Mood numbers 1 to 10 map
	 * in order to angry, crazy, cry, happy, normal, sad, scared, shame, sick and tired.
	 */
	private int[] moodsImg = new int[]{R.drawable.note_mood,R.drawable.angry,R.drawable.crazy,R.drawable.cry,R.drawable.happy,R.drawable.normal,R.drawable.sad,R.drawable.scared,R.drawable.shame,R.drawable.sick,R.drawable.tired};
	/**
	 * Holds the selected images at the same indexes as moodsImg, so switching tables at one index
	 * switches that icon to its selected form.
	 */
	private int[] moodsImg2 = new int[]{R.drawable.note_mood,R.drawable.angry_sel,R.drawable.crazy_sel,R.drawable.cry_sel,R.drawable.happy_sel,R.drawable.normal_sel,R.drawable.sad_sel,R.drawable.scared_sel,R.drawable.shame_sel,R.drawable.sick_sel,R.drawable.tired_sel};
	
	/**
	 * data is a single mood number rather than a set of flags. itemsOnClick gets clicks from all
	 * ten icons and btn_save, so it can tell them apart only by the clicked view.
	 */
	public MoodsPopupWindow(Activity context, OnClickListener itemsOnClick, int data) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.moods_dialog, null);
		img_angry = (ImageView)mMenuView.findViewById(R.id.img_angry);
		img_crazy = (ImageView)mMenuView.findViewById(R.id.img_crazy);
		img_cry = (ImageView)mMenuView.findViewById(R.id.img_cry);
		img_happy = (ImageView)mMenuView.findViewById(R.id.img_happy);
		img_normal = (ImageView)mMenuView.findViewById(R.id.img_normal);
		img_sad = (ImageView)mMenuView.findViewById(R.id.img_sad);
		img_scared = (ImageView)mMenuView.findViewById(R.id.img_scared);
		img_shame = (ImageView)mMenuView.findViewById(R.id.img_shame);
		img_sick = (ImageView)mMenuView.findViewById(R.id.img_sick);
		img_tired = (ImageView)mMenuView.findViewById(R.id.img_tired);
		
		btn_save = (Button) mMenuView.findViewById(R.id.btn_save);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		img_angry.setOnClickListener(itemsOnClick);
		img_crazy.setOnClickListener(itemsOnClick);
		img_cry.setOnClickListener(itemsOnClick);
		img_happy.setOnClickListener(itemsOnClick);
		img_normal.setOnClickListener(itemsOnClick);
		img_sad.setOnClickListener(itemsOnClick);
		img_scared.setOnClickListener(itemsOnClick);
		img_shame.setOnClickListener(itemsOnClick);
		img_sick.setOnClickListener(itemsOnClick);
		img_tired.setOnClickListener(itemsOnClick);
		btn_save.setOnClickListener(itemsOnClick);
		
		// 根据当前心情显示选中的图标
		initData(data);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个不透明浅灰色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xffeeeeee);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A release whose y, relative to mMenuView, lies above pop_layout's top counts as
				// outside the panel. Returning true consumes every touch on mMenuView.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	/**
	 * Each icon is compared with its own number, so data 4 draws happy_sel and the other nine
	 * icons plain. 0 or any value outside 1 to 10 draws all ten plain.
	 */
	private void initData(int data) {
		if(data==1){
			img_angry.setImageResource(moodsImg2[1]);
		}else{
			img_angry.setImageResource(moodsImg[1]);
		}
		if(data==2){
			img_crazy.setImageResource(moodsImg2[2]);
		}else{
			img_crazy.setImageResource(moodsImg[2]);
		}
		if(data==3){
			img_cry.setImageResource(moodsImg2[3]);
		}else{
			img_cry.setImageResource(moodsImg[3]);
		}
		if(data==4){
			img_happy.setImageResource(moodsImg2[4]);
		}else{
			img_happy.setImageResource(moodsImg[4]);
		}
		if(data==5){
			img_normal.setImageResource(moodsImg2[5]);
		}else{
			img_normal.setImageResource(moodsImg[5]);
		}
		if(data==6){
			img_sad.setImageResource(moodsImg2[6]);
		}else{
			img_sad.setImageResource(moodsImg[6]);
		}
		if(data==7){
			img_scared.setImageResource(moodsImg2[7]);
		}else{
			img_scared.setImageResource(moodsImg[7]);
		}
		if(data==8){
			img_shame.setImageResource(moodsImg2[8]);
		}else{
			img_shame.setImageResource(moodsImg[8]);
		}
		if(data==9){
			img_sick.setImageResource(moodsImg2[9]);
		}else{
			img_sick.setImageResource(moodsImg[9]);
		}
		if(data==10){
			img_tired.setImageResource(moodsImg2[10]);
		}else{
			img_tired.setImageResource(moodsImg[10]);
		}
	}
}

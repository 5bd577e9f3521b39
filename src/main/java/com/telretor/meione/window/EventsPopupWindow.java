/*
 * Builds a bottom popup with 13 event icons and save and cancel buttons; a caller-supplied array
 * decides whether each icon shows its normal or selected image. The constructor inflates
 * events_dialog and wires every icon and the save button to the caller's listener, so toggling
 * icons and saving are handled there, while cancel only dismisses. initData picks each icon's
 * image once, at construction; the popup does not change images or keep selections afterwards. The
 * window spans the full width, takes focus, animates from the bottom and closes on a release above
 * the pop_layout area.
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

public class EventsPopupWindow extends PopupWindow {

	private Button btn_save, btn_cancel;
	private View mMenuView;
	private int[] values = new int[13];
	
	private ImageView img_bath;
	private ImageView img_coffee;
	private ImageView img_coldfood;
	private ImageView img_drink;
	private ImageView img_exercise;
	private ImageView img_extracttooth;
	private ImageView img_friedfood;
	private ImageView img_heavywork;
	private ImageView img_karaoke;
	private ImageView img_party;
	private ImageView img_shopping;
	private ImageView img_spicyfood;
	private ImageView img_stayup;
	
	/**
	 * data must hold at least 13 entries, read in the order bath, coffee, cold food, drink,
	 * exercise, tooth extraction, fried food, heavy work, karaoke, party, shopping, spicy food,
	 * stay up. itemsOnClick gets clicks from every icon and from btn_save, so it can tell them
	 * apart only by the clicked view.
	 */
	public EventsPopupWindow(Activity context, OnClickListener itemsOnClick, int[] data) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.events_dialog, null);
		img_bath = (ImageView)mMenuView.findViewById(R.id.img_bath);
		img_coffee = (ImageView)mMenuView.findViewById(R.id.img_coffee);
		img_coldfood = (ImageView)mMenuView.findViewById(R.id.img_coldfood);
		img_drink = (ImageView)mMenuView.findViewById(R.id.img_drink);
		img_exercise = (ImageView)mMenuView.findViewById(R.id.img_exercise);
		img_extracttooth = (ImageView)mMenuView.findViewById(R.id.img_extracttooth);
		img_friedfood = (ImageView)mMenuView.findViewById(R.id.img_friedfood);
		img_heavywork = (ImageView)mMenuView.findViewById(R.id.img_heavywork);
		img_karaoke = (ImageView)mMenuView.findViewById(R.id.img_karaoke);
		img_party = (ImageView)mMenuView.findViewById(R.id.img_party);
		img_shopping = (ImageView)mMenuView.findViewById(R.id.img_shopping);
		img_spicyfood = (ImageView)mMenuView.findViewById(R.id.img_spicyfood);
		img_stayup = (ImageView)mMenuView.findViewById(R.id.img_stayup);
		
		btn_save = (Button) mMenuView.findViewById(R.id.btn_save);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		
		img_bath.setOnClickListener(itemsOnClick);
		img_coffee.setOnClickListener(itemsOnClick);
		img_coldfood.setOnClickListener(itemsOnClick);
		img_drink.setOnClickListener(itemsOnClick);
		img_exercise.setOnClickListener(itemsOnClick);
		img_extracttooth.setOnClickListener(itemsOnClick);
		img_friedfood.setOnClickListener(itemsOnClick);
		img_heavywork.setOnClickListener(itemsOnClick);
		img_karaoke.setOnClickListener(itemsOnClick);
		img_party.setOnClickListener(itemsOnClick);
		img_shopping.setOnClickListener(itemsOnClick);
		img_spicyfood.setOnClickListener(itemsOnClick);
		img_stayup.setOnClickListener(itemsOnClick);
		// Save goes to the caller's listener rather than a local dismiss, so the popup does not
		// close itself on save.
		btn_save.setOnClickListener(itemsOnClick);
		
		// 根据数据显示各项的选中状态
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

				// getTop is pop_layout's offset within its parent, compared with the touch y
				// relative to mMenuView. For example, with top 200, a release at y 150 dismisses
				// and a release at y 250 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Only the release is checked, so a press that starts outside the panel but ends
				// inside it keeps the popup open.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on mMenuView, including down and move
				// events.
				return true;
			}
		});
	}
	/**
	 * Only the value 1 shows the _sel image; 0 and any other value show the plain image. Entries
	 * past index 12 are ignored.
	 */
	private void initData(int[] data) {
		if(data[0]==1){
			img_bath.setImageResource(R.drawable.bath_sel);
		}else{
			img_bath.setImageResource(R.drawable.bath);
		}
		if(data[1]==1){
			img_coffee.setImageResource(R.drawable.coffee_sel);
		}else{
			img_coffee.setImageResource(R.drawable.coffee);
		}
		if(data[2]==1){
			img_coldfood.setImageResource(R.drawable.coldfood_sel);
		}else{
			img_coldfood.setImageResource(R.drawable.coldfood);
		}
		if(data[3]==1){
			img_drink.setImageResource(R.drawable.drink_sel);
		}else{
			img_drink.setImageResource(R.drawable.drink);
		}
		if(data[4]==1){
			img_exercise.setImageResource(R.drawable.exercise_sel);
		}else{
			img_exercise.setImageResource(R.drawable.exercise);
		}
		if(data[5]==1){
			img_extracttooth.setImageResource(R.drawable.extracttooth_sel);
		}else{
			img_extracttooth.setImageResource(R.drawable.extracttooth);
		}
		if(data[6]==1){
			img_friedfood.setImageResource(R.drawable.friedfood_sel);
		}else{
			img_friedfood.setImageResource(R.drawable.friedfood);
		}
		if(data[7]==1){
			img_heavywork.setImageResource(R.drawable.heavywork_sel);
		}else{
			img_heavywork.setImageResource(R.drawable.heavywork);
		}
		if(data[8]==1){
			img_karaoke.setImageResource(R.drawable.karaoke_sel);
		}else{
			img_karaoke.setImageResource(R.drawable.karaoke);
		}
		if(data[9]==1){
			img_party.setImageResource(R.drawable.party_sel);
		}else{
			img_party.setImageResource(R.drawable.party);
		}
		if(data[10]==1){
			img_shopping.setImageResource(R.drawable.shopping_sel);
		}else{
			img_shopping.setImageResource(R.drawable.shopping);
		}
		if(data[11]==1){
			img_spicyfood.setImageResource(R.drawable.spicyfood_sel);
		}else{
			img_spicyfood.setImageResource(R.drawable.spicyfood);
		}
		if(data[12]==1){
			img_stayup.setImageResource(R.drawable.stayup_sel);
		}else{
			img_stayup.setImageResource(R.drawable.stayup);
		}
	}
}

/*
 * Builds the rows of a list that shows and edits the fields of a single Record. Each row's map
 * supplies an "id" string, and that id picks the layout to inflate and the Record fields to bind.
 * Editable widgets report to segmented-group listeners or to one shared click listener. These
 * change the Record in place and write the whole Record back through RecordModel.update on every
 * change. Habit rows keep their on/off state in mHabit, which initHabit fills at bind time and
 * updateHabit flips on click. The flow/color/mucus row keeps its state in the Record and reaches
 * its sibling views through a ViewHolder stored as the tag of each clickable view.
 */
package com.telretor.meione.adapter;

import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.db.RecordModel;
import com.telretor.meione.entity.Record;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;
import java.util.Map;

public class RecordItemAdapter extends BaseAdapter {

	/**
	 * Supplies resources and the package name for drawable lookups, and is passed to each new
	 * RecordModel that persists edits.
	 */
	private BaseApplication context;
	/**
	 * The one Record behind every row; all listeners mutate this same object and then save it.
	 */
	private Record record;
	private LayoutInflater listContainer; // 视图容器
	private List<Map<String, Object>> listItems; // 数据列表
	private int itemViewResource; // ListItemView的资源ID
	/**
	 * Assigned only while binding row 7; initHabit draws through these fields, so it must run
	 * after they are looked up.
	 */
	private ImageView img_breakfast, img_frut, img_drink, img_sport, img_bian;
	private LinearLayout Record_list_flow;
	/**
	 * On/off flags for the five habits: index 0 breakfast, 1 fruit, 2 water, 3 sport, 4 excretion.
	 * Each holds 0 or 1 and mirrors the Record's habit strings, so a click can toggle the flag
	 * without reparsing.
	 */
	private int[] mHabit = new int[5];
	/**
	 * Indexed by the integer parsed from Record.getLove(); index 0 maps to an empty label, so a
	 * stored "0" shows blank text and valid stored values run from 0 to 3.
	 */
	private String[] mString = { "", "无安全措施", "避孕套", "避孕药" };
	/**
	 * Position i names the symptom for the i-th dot-separated field of Record.getBody(); the array
	 * has 18 entries.
	 */
	private String[] mBody = { "粉刺", "抽筋", "头痛", "背部酸痛", "腹胀", "全身酸痛", "恶心恶吐", "颈部酸痛",
			"胸部胀痛", "斑点", "痛经", "头晕", "感冒", "失眠", "气胀", "腹泻", "便秘", "发热" };
	/**
	 * One listener instance serves every clickable view in every row and dispatches on the clicked
	 * view's id.
	 */
	MyOnclickListener mOnclickListener = null;
	public RecordItemAdapter(BaseApplication context,
			List<Map<String, Object>> listItems, int resource, Record record) {

		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listItems;
		this.itemViewResource = resource;
		this.record = record;
		mOnclickListener = new MyOnclickListener();
	}

	@Override
	public int getCount() {
		// One row per map in listItems; a row's content comes from its "id" entry, not from
		// getItem.
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The id is stored as a String and must parse as an integer, otherwise parseInt throws
		// NumberFormatException.
		String strId = (String) listItems.get(position).get("id");

		int id = Integer.parseInt(strId);
		switch (id) {
		case 1:
			convertView = listContainer.inflate(
					R.layout.record_item_style_1, null);
			SegmentedGroup segmented2 = (SegmentedGroup) convertView
					.findViewById(R.id.segmented2);
			segmented2.setTintColor(-369256);
			// button21 stands for isFirst() true and button22 for false, so the segmented control
			// opens on the stored value.
			if (record.isFirst()) {
				segmented2.check(R.id.button21);
			} else {
				segmented2.check(R.id.button22);
			}
			segmented2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Checking button21 stores true, and any other checked id stores false; the
					// full record is then saved.
					record.setFirst(checkedId == R.id.button21);
					new RecordModel(context).update(record);
				}
			});
			break;
		case 2:
			convertView = listContainer.inflate(
					R.layout.record_item_style_2, null);
			TextView tv_love = (TextView) convertView
					.findViewById(R.id.Record_text_love);
			String strLove = record.getLove();
			// The love value is an index string into mString, for example "2" selects mString[2];
			// getLove() must not be null because equals is called on it.
			if (!strLove.equals("")) {
				int index = Integer.parseInt(strLove);
				String tmpValue = mString[index];
				tv_love.setText(tmpValue);
			} else {
				tv_love.setText("");
			}

			break;
		case 3:
			convertView = listContainer.inflate(
					R.layout.record_item_style_3, null);
			ImageView img_diary = (ImageView) convertView
					.findViewById(R.id.Record_img_diary);

			// The diary icon shows only when some diary text exists; the text itself is not
			// displayed here.
			if (!record.getDiary().equals("")) {

				img_diary.setVisibility(View.VISIBLE);
			} else {

				img_diary.setVisibility(View.GONE);
			}

			break;
		case 4:
			convertView = listContainer.inflate(
					R.layout.record_item_style_4, null);
			TextView tv_weight = (TextView) convertView
					.findViewById(R.id.Record_text_weight);
			// A non-empty weight is shown with a unit suffix, so "52.5" becomes "52.5kg".
			if (!record.getWeight().equals("")) {
				tv_weight.setText(record.getWeight() + "kg");
			} else {
				tv_weight.setText("");
			}

			break;
		case 5:
			convertView = listContainer.inflate(
					R.layout.record_item_style_5, null);
			TextView tv_water = (TextView) convertView
					.findViewById(R.id.Record_text_water);
			// The stored value is shown as a percentage, so 40 becomes "40%".
			tv_water.setText(String.valueOf(record.getWater()) + "%");
			break;
		case 6:
			convertView = listContainer.inflate(
					R.layout.record_item_style_6, null);
			TextView tv_body = (TextView) convertView
					.findViewById(R.id.Record_text_body);
			String body = record.getBody();

			// An empty body string and a null one both clear the text.
			if (body != null && !body.equals("")) {
				String[] s = body.split("\\.");
				String _body = "";
				for (int i = 0; i < s.length; i++) {
					if (s[i].equals("1") || s[i].equals("2")
							|| s[i].equals("3")) {
						_body += "[" + mBody[i] + "]";
					}
				}
				tv_body.setText(_body);
			} else {
				tv_body.setText("");
			}
			break;
		case 7:
			convertView = listContainer.inflate(
					R.layout.record_item_style_7, null);
			img_breakfast = (ImageView) convertView
					.findViewById(R.id.Record_img_breakfast);

			img_frut = (ImageView) convertView
					.findViewById(R.id.Record_img_frut);
			img_drink = (ImageView) convertView
					.findViewById(R.id.Record_img_drink);
			img_sport = (ImageView) convertView
					.findViewById(R.id.Record_img_sport);
			img_bian = (ImageView) convertView.findViewById(R.id.Record_img_bian);
			// All five habit icons share the listener, which maps each view id to a habit index
			// for updateHabit.
			img_breakfast.setOnClickListener(mOnclickListener);
			img_frut.setOnClickListener(mOnclickListener);
			img_drink.setOnClickListener(mOnclickListener);
			img_sport.setOnClickListener(mOnclickListener);
			img_bian.setOnClickListener(mOnclickListener);
			String breakfast = record.getHabitBreakfast();

			// Each habit string sets both its mHabit flag and its icon, so the first click can
			// toggle from the stored state.
			initHabit(0, breakfast);
			String fruit = record.getHabitFruit();
			initHabit(1, fruit);
			String water = record.getHabitWater();
			initHabit(2, water);

			String sport = record.getHabitSport();
			initHabit(3, sport);
			String excretion = record.getHabitExcretion();
			initHabit(4, excretion);

			break;
		case 8:

			convertView = listContainer.inflate(
					R.layout.record_item_style_8, null);
			TextView tv_oil = (TextView) convertView
					.findViewById(R.id.Record_text_oil);
			tv_oil.setText(String.valueOf(record.getOil()) + "%");
			break;
		case 9:
			convertView = listContainer.inflate(
					R.layout.record_item_style_9, null);
			// A new holder is created on every bind. It is set as the tag of the two section
			// buttons and every option icon, so a click handler can reach the other views of the
			// same row through v.getTag().
			ViewHolder holder = new ViewHolder();
			holder.LL_flow = (LinearLayout) convertView.findViewById(R.id.LL_flow);
			holder.LL_color = (LinearLayout) convertView.findViewById(R.id.LL_color);
			holder.LL_mucus = (LinearLayout) convertView.findViewById(R.id.LL_mucus);
			holder.iv_flow = (ImageView) convertView.findViewById(R.id.iv_flow);
			holder.iv_mucus = (ImageView) convertView.findViewById(R.id.iv_mucus);
			holder.iv_flow_1 = (ImageView) convertView.findViewById(R.id.iv_flow_1);
			holder.iv_flow_1.setOnClickListener(mOnclickListener);
			holder.iv_flow_2 = (ImageView) convertView.findViewById(R.id.iv_flow_2);
			holder.iv_flow_2.setOnClickListener(mOnclickListener);
			holder.iv_flow_3 = (ImageView) convertView.findViewById(R.id.iv_flow_3);
			holder.iv_flow_3.setOnClickListener(mOnclickListener);
			holder.iv_color_1 = (ImageView) convertView.findViewById(R.id.iv_color_1);
			holder.iv_color_1.setOnClickListener(mOnclickListener);
			holder.iv_color_2 = (ImageView) convertView.findViewById(R.id.iv_color_2);
			holder.iv_color_2.setOnClickListener(mOnclickListener);
			holder.iv_color_3 = (ImageView) convertView.findViewById(R.id.iv_color_3);
			holder.iv_color_3.setOnClickListener(mOnclickListener);
			holder.iv_color_4 = (ImageView) convertView.findViewById(R.id.iv_color_4);
			holder.iv_color_4.setOnClickListener(mOnclickListener);
			holder.iv_color_5 = (ImageView) convertView.findViewById(R.id.iv_color_5);
			holder.iv_color_5.setOnClickListener(mOnclickListener);
			holder.iv_mucus_1 = (ImageView) convertView.findViewById(R.id.iv_mucus_1);
			holder.iv_mucus_1.setOnClickListener(mOnclickListener);
			holder.iv_mucus_2 = (ImageView) convertView.findViewById(R.id.iv_mucus_2);
			holder.iv_mucus_2.setOnClickListener(mOnclickListener);
			holder.iv_mucus_3 = (ImageView) convertView.findViewById(R.id.iv_mucus_3);
			holder.iv_mucus_3.setOnClickListener(mOnclickListener);
			holder.LL_flow_btn = (LinearLayout) convertView.findViewById(R.id.LL_flow_btn);
			holder.LL_flow_btn.setTag(holder);
			holder.LL_mucus_btn =(LinearLayout) convertView.findViewById(R.id.LL_mucus_btn);
			holder.LL_mucus_btn.setTag(holder);
			holder.LL_flow_btn.setOnClickListener(mOnclickListener);
			holder.LL_mucus_btn.setOnClickListener(mOnclickListener);
			holder.iv_flow_1.setTag(holder);
			holder.iv_flow_2.setTag(holder);
			holder.iv_flow_3.setTag(holder);
			holder.iv_color_1.setTag(holder);
			holder.iv_color_2.setTag(holder);
			holder.iv_color_3.setTag(holder);
			holder.iv_color_4.setTag(holder);
			holder.iv_color_5.setTag(holder);
			holder.iv_mucus_1.setTag(holder);
			holder.iv_mucus_2.setTag(holder);
			holder.iv_mucus_3.setTag(holder);
			
			int _flow = record.getFlow();
			int _color = record.getColor();
			// These calls only highlight the selected option; a value of 0 leaves every option
			// icon as the layout draws it.
			initFlow(_flow, holder);
			initColor(_color, holder);
			int _mucus = record.getMucus();
			initMucus(_mucus, holder);
			//更新期
			initPeriod(_flow, _color, holder);
			
			break;
		case 10:
			convertView = listContainer.inflate(
					R.layout.record_item_style_10, null);
			SegmentedGroup segmented3 = (SegmentedGroup) convertView
					.findViewById(R.id.segmented3);
			segmented3.setTintColor(-369256);
			// button31 stands for isLast() true and button32 for false.
			if (record.isLast()) {
				segmented3.check(R.id.button31);
			} else {
				segmented3.check(R.id.button32);
			}
			segmented3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Same pattern as the first-day control: button31 stores true, and anything
					// else stores false before saving.
					record.setLast(checkedId == R.id.button31);
					new RecordModel(context).update(record);
				}
			});
			break;
		case 99:
			convertView = listContainer.inflate(
					R.layout.record_item_style_99, null);
			break;
		default:
			break;
		}
		// Every returned row is tagged with its id string, so code holding only the view can tell
		// which kind of row it is.
		convertView.setTag(strId);
		return convertView;

	}

	/**
	 * Holds the views of row 9: three collapsible sections, two summary icons, their option icons
	 * and the two buttons that open the sections.
	 */
	static class ViewHolder {
		public ImageView iv_flow;
		public ImageView iv_mucus;
		public ImageView iv_flow_1;
		public ImageView iv_flow_2;
		public ImageView iv_flow_3;
		public ImageView iv_color_1;
		public ImageView iv_color_2;
		public ImageView iv_color_3;
		public ImageView iv_color_4;
		public ImageView iv_color_5;
		public ImageView iv_mucus_1;
		public ImageView iv_mucus_2;
		public ImageView iv_mucus_3;
		public LinearLayout LL_flow;
		public LinearLayout LL_color;
		public LinearLayout LL_mucus;
		public LinearLayout LL_flow_btn;
		public LinearLayout LL_mucus_btn;
	}

	/**
	 * Builds a drawable name from flow and color and resolves it by name at runtime. Flow 2 with
	 * color 4 gives "flow_2_normal_4_active", flow 0 with color 3 gives
	 * "list_flow_1_normal_3_active", and both 0 gives "list_flow_1_normal". The four branches
	 * cover every pairing of zero and non-zero, so _name is always set.
	 */
	private void initPeriod(int flow, int color, ViewHolder h) {
		Resources res = context.getResources();
		String _name = "";
		if (flow != 0 && color != 0) {
			_name = "flow_" + flow + "_normal_" + color + "_active";
		} else if (flow != 0 && color == 0) {
			_name = "flow_" + flow + "_normal_1_active";
		} else if (flow == 0 && color != 0) {
			_name = "list_flow_1_normal_" + color + "_active";
		} else if (flow == 0 && color == 0) {
			_name = "list_flow_1_normal";
		}

		// getIdentifier returns 0 when no drawable has that name, so each name built above must
		// exist as a drawable resource.
		int i = res.getIdentifier(_name, "drawable", context.getPackageName());
		h.iv_flow.setImageResource(i);
	}

	/**
	 * Highlights only the option matching flow 1 to 3; any other value changes nothing.
	 */
	private void initFlow(int flow, ViewHolder h) {
		if (flow == 1) {
			h.iv_flow_1.setImageResource(R.drawable.list_flow_1_normal_3_active);
		}else if(flow ==2){
			h.iv_flow_2.setImageResource(R.drawable.list_flow_2_normal_3_active);
		}else if(flow==3){
			h.iv_flow_3.setImageResource(R.drawable.list_flow_3_normal_3_active);
		}

	}

	/**
	 * Highlights only the option matching color 1 to 5; any other value changes nothing.
	 */
	private void initColor(int color, ViewHolder h) {
		if (color == 1) {
			h.iv_color_1.setImageResource(R.drawable.list_color_1_active);
		}else if(color == 2){
			h.iv_color_2.setImageResource(R.drawable.list_color_2_active);
		}else if(color == 3){
			h.iv_color_3.setImageResource(R.drawable.list_color_3_active);
		}else if(color == 4){
			h.iv_color_4.setImageResource(R.drawable.list_color_4_active);
		}else if(color == 5){
			h.iv_color_5.setImageResource(R.drawable.list_color_5_active);
		}

	}
	
	/**
	 * Highlights the selected option and also copies its image into the summary icon; mucus 0
	 * leaves both untouched.
	 */
	private void initMucus(int mucus,ViewHolder h){
		if(mucus == 1){
			h.iv_mucus_1.setImageResource(R.drawable.list_watery_1_active);
			h.iv_mucus.setImageResource(R.drawable.list_watery_1_active);
		}else if(mucus == 2){
			h.iv_mucus_2.setImageResource(R.drawable.list_watery_2_active);
			h.iv_mucus.setImageResource(R.drawable.list_watery_2_active);
		}else if(mucus == 3){
			h.iv_mucus_3.setImageResource(R.drawable.list_watery_3_active);
			h.iv_mucus.setImageResource( R.drawable.list_watery_3_active);
		}
	}

	// Toggles flow level i (1-3); selecting the current level resets it to 0
	private void updateFlow(int i, View v) {
		// v's tag is the ViewHolder from row 9. Resetting all three options first means at most
		// one stays highlighted after the switch.
		ViewHolder h = (ViewHolder) v.getTag();
		h.iv_flow_1.setImageResource(R.drawable.list_flow_1_normal);
		h.iv_flow_2.setImageResource(R.drawable.list_flow_2_normal);
		h.iv_flow_3.setImageResource(R.drawable.list_flow_3_normal);
		switch(i){
		case 1:
			if(record.getFlow() == 1){
				record.setFlow(0);
			}else{
				h.iv_flow_1.setImageResource(R.drawable.list_flow_1_normal_3_active);
				record.setFlow(1);
			}
			break;
		case 2:
			if(record.getFlow() == 2){
				record.setFlow(0);
			}else{
				h.iv_flow_2.setImageResource(R.drawable.list_flow_2_normal_3_active);
				record.setFlow(2);
			}
			break;
		case 3:
			if(record.getFlow() == 3){
				record.setFlow(0);
			}else{
				h.iv_flow_3.setImageResource(R.drawable.list_flow_3_normal_3_active);
				record.setFlow(3);
			}
			break;
		}
		// The summary icon is redrawn from the new flow and the current color before the record is
		// saved.
		initPeriod(record.getFlow(), record.getColor(), h);
		new RecordModel(context).update(record);
	}

	/**
	 * Toggles color level i from 1 to 5; tapping the level already stored clears it to 0. For
	 * example, with color 2, tapping option 2 stores 0 and leaves all five icons normal, while
	 * tapping option 4 highlights only option 4 and stores 4.
	 */
	private void updateColor(int i, View v) {
		ViewHolder h = (ViewHolder) v.getTag();
		h.iv_color_1.setImageResource(R.drawable.list_color_1_normal);
		h.iv_color_2.setImageResource(R.drawable.list_color_2_normal);
		h.iv_color_3.setImageResource(R.drawable.list_color_3_normal);
		h.iv_color_4.setImageResource(R.drawable.list_color_4_normal);
		h.iv_color_5.setImageResource(R.drawable.list_color_5_normal);
		switch(i){
		case 1:
			if(record.getColor() == 1){
				record.setColor(0);
			}else{
				h.iv_color_1.setImageResource(R.drawable.list_color_1_active);
				record.setColor(1);
			}
			break;
		case 2:
			if(record.getColor() == 2){
				record.setColor(0);
			}else{
				h.iv_color_2.setImageResource(R.drawable.list_color_2_active);
				record.setColor(2);
			}
			break;
		case 3:
			if(record.getColor() == 3){
				record.setColor(0);
			}else{
				h.iv_color_3.setImageResource(R.drawable.list_color_3_active);
				record.setColor(3);
			}
			break;
		case 4:
			if(record.getColor() == 4){
				record.setColor(0);
			}else{
				h.iv_color_4.setImageResource(R.drawable.list_color_4_active);
				record.setColor(4);
			}
			break;
		case 5:
			if(record.getColor() == 5){
				record.setColor(0);
			}else{
				h.iv_color_5.setImageResource(R.drawable.list_color_5_active);
				record.setColor(5);
			}
			break;
		}
		initPeriod(record.getFlow(), record.getColor(), h);
		new RecordModel(context).update(record);
	}
	
	/**
	 * Toggles mucus level i from 1 to 3 with the same rule as flow and color. The summary icon
	 * follows the selection, and clearing any level resets it to list_watery_1_normal.
	 */
	private void updateMucus(int i, View v) {
		ViewHolder h = (ViewHolder) v.getTag();
		h.iv_mucus_1.setImageResource(R.drawable.list_watery_1_normal);
		h.iv_mucus_2.setImageResource(R.drawable.list_watery_2_normal);
		h.iv_mucus_3.setImageResource(R.drawable.list_watery_3_normal);
		switch(i){
		case 1:
			if(record.getMucus() == 1){
				record.setMucus(0);
				h.iv_mucus.setImageResource(R.drawable.list_watery_1_normal);
			}else{
				h.iv_mucus_1.setImageResource(R.drawable.list_watery_1_active);
				h.iv_mucus.setImageResource(R.drawable.list_watery_1_active);
				record.setMucus(1);
			}
			break;
		case 2:
			if(record.getMucus() == 2){
				record.setMucus(0);
				h.iv_mucus.setImageResource(R.drawable.list_watery_1_normal);
			}else{
				h.iv_mucus_2.setImageResource(R.drawable.list_watery_2_active);
				h.iv_mucus.setImageResource(R.drawable.list_watery_2_active);
				record.setMucus(2);
			}
			break;
		case 3:
			if(record.getMucus() == 3){
				record.setMucus(0);
				h.iv_mucus.setImageResource(R.drawable.list_watery_1_normal);
			}else{
				h.iv_mucus_3.setImageResource(R.drawable.list_watery_3_active);
				h.iv_mucus.setImageResource(R.drawable.list_watery_3_active);
				record.setMucus(3);
			}
			break;
		}
		// No initPeriod call is needed here, because that summary depends only on flow and color.
		new RecordModel(context).update(record);
	}

	/**
	 * The value "1" means done; any other string, including "0" or "", means not done. The value
	 * must not be null, and an index outside 0 to 4 does nothing.
	 */
	private void initHabit(int index, String value) {
		switch (index) {
		case 0:
			if (value.equals("1")) {
				mHabit[index] = 1;
				img_breakfast
						.setImageResource(R.drawable.apk_record_breakfast_up);
			} else {

				mHabit[index] = 0;
				img_breakfast.setImageResource(R.drawable.apk_record_breakfast);
			}
			break;
		case 1:
			if (value.equals("1")) {
				mHabit[index] = 1;
				img_frut.setImageResource(R.drawable.apk_record_frut_up);

			} else {

				mHabit[index] = 0;
				img_frut.setImageResource(R.drawable.apk_record_frut);
			}
			break;
		case 2:
			if (value.equals("1")) {
				mHabit[index] = 1;
				img_drink.setImageResource(R.drawable.apk_record_drink_up);

			} else {

				mHabit[index] = 0;
				img_drink.setImageResource(R.drawable.apk_record_drink);
			}
			break;
		case 3:
			if (value.equals("1")) {
				mHabit[index] = 1;
				img_sport.setImageResource(R.drawable.apk_record_sport_up);

			} else {

				mHabit[index] = 0;
				img_sport.setImageResource(R.drawable.apk_record_sport);
			}
			break;
		case 4:
			if (value.equals("1")) {
				mHabit[index] = 1;
				img_bian.setImageResource(R.drawable.apk_record_bian_up);

			} else {

				mHabit[index] = 0;
				img_bian.setImageResource(R.drawable.apk_record_bian);
			}
			break;
		}

	}

	/**
	 * Flips the flag for one habit and swaps the clicked icon, so v must be that habit's
	 * ImageView. The Record then gets "0" or "1" and is saved. It relies on initHabit having set
	 * mHabit when the row was bound; for example, a stored "1" followed by one click saves "0".
	 */
	private void updateHabit(int index, View v) {
		Log.e("R", "-------------" + index);
		switch (index) {
		case 0:
			if (mHabit[index] == 1) {
				mHabit[index] = 0;
				((ImageView) v)
						.setImageResource(R.drawable.apk_record_breakfast);
			} else {
				mHabit[index] = 1;

				((ImageView) v)
						.setImageResource(R.drawable.apk_record_breakfast_up);

			}
			record.setHabitBreakfast(String.valueOf(mHabit[index]));
			break;
		case 1:
			if (mHabit[index] == 1) {
				mHabit[index] = 0;

				((ImageView) v).setImageResource(R.drawable.apk_record_frut);
			} else {
				mHabit[index] = 1;

				((ImageView) v).setImageResource(R.drawable.apk_record_frut_up);

			}
			record.setHabitFruit(String.valueOf(mHabit[index]));
			break;
		case 2:
			if (mHabit[index] == 1) {
				mHabit[index] = 0;
				((ImageView) v)
						.setImageResource(R.drawable.apk_record_drink);
			} else {
				mHabit[index] = 1;

				((ImageView) v)
						.setImageResource(R.drawable.apk_record_drink_up);

			}
			record.setHabitWater(String.valueOf(mHabit[index]));
			break;
		case 3:
			if (mHabit[index] == 1) {
				mHabit[index] = 0;
				((ImageView) v)
						.setImageResource(R.drawable.apk_record_sport);
			} else {
				mHabit[index] = 1;

				((ImageView) v)
						.setImageResource(R.drawable.apk_record_sport_up);

			}
			record.setHabitSport(String.valueOf(mHabit[index]));
			break;
		case 4:
			if (mHabit[index] == 1) {
				mHabit[index] = 0;
				((ImageView) v)
						.setImageResource(R.drawable.apk_record_bian);
			} else {
				mHabit[index] = 1;

				((ImageView) v)
						.setImageResource(R.drawable.apk_record_bian_up);

			}
			record.setHabitExcretion(String.valueOf(mHabit[index]));
			break;
		}
		new RecordModel(context).update(record);
	}

	/**
	 * Routes clicks from row 7 and row 9 by view id: habit icons to updateHabit with indexes 0 to
	 * 4, section buttons to the visibility toggles below, and option icons to updateFlow,
	 * updateColor or updateMucus with their 1-based level.
	 */
	private class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final int mID = v.getId();
			switch (mID) {
			case R.id.Record_img_breakfast:
				updateHabit(0, v);
				break;
			case R.id.Record_img_frut:
				updateHabit(1, v);
				break;
			case R.id.Record_img_drink:
				updateHabit(2, v);
				break;
			case R.id.Record_img_sport:
				updateHabit(3, v);
				break;
			case R.id.Record_img_bian:
				updateHabit(4, v);
				break;
			case R.id.LL_flow_btn:
				// The flow button shows or hides the flow and color sections together and always
				// hides the mucus section. If the flow section was gone, both sections open;
				// otherwise both close.
				ViewHolder h = (ViewHolder) v.getTag();	
				
				h.LL_mucus.setVisibility(View.GONE);
				if(h.LL_flow.getVisibility() == View.GONE){
					
					h.LL_flow.setVisibility(View.VISIBLE);
					h.LL_color.setVisibility(View.VISIBLE);
				}else{
					
					h.LL_flow.setVisibility(View.GONE);
					h.LL_color.setVisibility(View.GONE);
				}
				break;
			case R.id.LL_mucus_btn:
				
				// The mirror of the flow button: it always hides flow and color and then toggles
				// the mucus section, so both groups are never open at once.
				ViewHolder h2 = (ViewHolder) v.getTag();
				h2.LL_flow.setVisibility(View.GONE);
				h2.LL_color.setVisibility(View.GONE);
				if(h2.LL_mucus.getVisibility() == View.GONE){
					
					h2.LL_mucus.setVisibility(View.VISIBLE);
					
				}else{
					
					h2.LL_mucus.setVisibility(View.GONE);
				}
				break;
			case R.id.iv_flow_1:
				updateFlow(1, v);
				break;
			case R.id.iv_flow_2:
				updateFlow(2, v);
				break;
			case R.id.iv_flow_3:
				updateFlow(3, v);
				break;
			case R.id.iv_color_1:
				updateColor(1, v);
				break;
			case R.id.iv_color_2:
				updateColor(2, v);
				break;
			case R.id.iv_color_3:
				updateColor(3, v);
				break;
			case R.id.iv_color_4:
				updateColor(4, v);
				break;
			case R.id.iv_color_5:
				updateColor(5, v);
				break;
			case R.id.iv_mucus_1:
				updateMucus(1, v);
				break;
			case R.id.iv_mucus_2:
				updateMucus(2, v);
				break;
			case R.id.iv_mucus_3:
				updateMucus(3, v);
				break;	
			}
		}

	}
}

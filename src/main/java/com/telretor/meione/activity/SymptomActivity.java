/*
 * Lets the user record, for one date, how strongly each of eighteen symptoms applies, and saves
 * each choice straight to that date's stored record. onCreate loads or creates the record, decodes
 * its dot-separated body into the values array, and builds the row maps from it with getData.
 * MyAdapter draws each map as a title and three images. A tap on an image goes to
 * ItemOnclickListener, which changes values, writes the body back through RecordModel, rebuilds
 * the maps and refreshes the list, so the screen, the maps and the saved body are all derived from
 * values.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.db.RecordModel;
import com.telretor.meione.entity.Record;
import com.telretor.meione.view.NoScrollListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SymptomActivity extends BaseActivity {

	private TextView topTxt;
	private LinearLayout onBackLinear;

	/**
	 * Row maps built by getData from values; MyAdapter reads counts and image ids from here, so
	 * this must be set before the adapter is attached and rebuilt after every change to values.
	 */
	private List<Map<String, Object>> mData;
	private NoScrollListview lv_symptom;
	private MyAdapter adapter;
	private BaseApplication appContext;
	private Record record;
	private String _date;
	private int currStatus;

	/**
	 * One level per symptom row, in the same order as the rows of getData and the dot-separated
	 * fields of the record body: 0 means nothing picked, and 1 to 3 name the image picked in that
	 * row.
	 */
	private int[] values = new int[18];

	/**
	 * One listener shared by every image in every row; it tells the images apart by the tags set
	 * in getView.
	 */
	public ItemOnclickListener mOnclickListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_symptom);
		appContext = (BaseApplication) getApplication();
		mOnclickListener = new ItemOnclickListener();
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);

		topTxt.setText(getString(R.string.symptoms));
		// Returns RESULT_OK with an empty intent; each choice is already saved when it is tapped,
		// so nothing needs to be passed back.
		onBackLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				setResult(Activity.RESULT_OK, in);
				finish();
			}
		});

		// The caller must supply the date, user id and user status as extras.
		Bundle bundle = getIntent().getExtras();
		_date = bundle.getString("_date");
		int userid = bundle.getInt("userid");
		int userStatus = bundle.getInt("userStatus");

		// Loads the stored record for this date, or starts a new one when none exists.
		record = new RecordModel(appContext).queryByDate(_date);
		if (record == null) {
			record = new Record();
		}
		// Only blank fields are filled in, so a stored record keeps its own date, user id and
		// status; a zero id or status counts as unset.
		if (record.getRecordDate() == null || record.getRecordDate().equals("")) {
			record.setRecordDate(_date);
		}
		if (record.getUserId() == 0) {
			record.setUserId(userid);
		}
		if (record.getUserStatus() == 0) {
			record.setUserStatus(userStatus);
		}
		// The body holds one level per symptom, joined by dots. Splitting on an escaped dot, since
		// a bare dot is a regex wildcard, gives the fields in row order, so a body starting 0.3
		// sets values[0] to 0 and values[1] to 3. Any field other than 0 to 3 leaves its slot at
		// the array default of 0.
		String body = record.getBody();
		if (body != null && !body.equals("")) {
			String[] s = body.split("\\.");
			for (int i = 0; i < s.length; i++) {
				if (s[i].equals("0")) {
					values[i] = 0;
				} else if (s[i].equals("1")) {
					values[i] = 1;
				} else if (s[i].equals("2")) {
					values[i] = 2;
				} else if (s[i].equals("3")) {
					values[i] = 3;
				}
			}
		}
		// initViews must run before setAdapter below because it looks up lv_symptom, and mData
		// must be built before the adapter is attached because getCount reads it.
		initViews();

		mData = getData();
		adapter = new MyAdapter(this);
		lv_symptom.setAdapter(adapter);

	}

	@Override
	protected void initViews() {

		lv_symptom = (NoScrollListview) findViewById(R.id.lv_symptom);
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * Builds the 18 row maps, with ids 1 to 18 matching values indexes 0 to 17. Each map has a
	 * title and three drawable ids. An image gets its active drawable only when that row's level
	 * equals its index, so at most one image per row is active. For example, values[2] == 3 gives
	 * the headaches row symp_2_3_active as img3 and the normal drawables for img1 and img2.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", 1);
		map.put("title", getString(R.string.acne));
		map.put("img1", values[0] == 1 ? R.drawable.symp_0_1_active
				: R.drawable.symp_0_1_normal);
		map.put("img2", values[0] == 2 ? R.drawable.symp_0_2_active
				: R.drawable.symp_0_2_normal);
		map.put("img3", values[0] == 3 ? R.drawable.symp_0_3_active
				: R.drawable.symp_0_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 2);
		map.put("title", getString(R.string.cramps));
		map.put("img1", values[1] == 1 ? R.drawable.symp_1_1_active
				: R.drawable.symp_1_1_normal);
		map.put("img2", values[1] == 2 ? R.drawable.symp_1_2_active
				: R.drawable.symp_1_2_normal);
		map.put("img3", values[1] == 3 ? R.drawable.symp_1_3_active
				: R.drawable.symp_1_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 3);
		map.put("title", getString(R.string.headaches));
		map.put("img1", values[2] == 1 ? R.drawable.symp_2_1_active
				: R.drawable.symp_2_1_normal);
		map.put("img2", values[2] == 2 ? R.drawable.symp_2_2_active
				: R.drawable.symp_2_2_normal);
		map.put("img3", values[2] == 3 ? R.drawable.symp_2_3_active
				: R.drawable.symp_2_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 4);
		map.put("title", getString(R.string.backaches));
		map.put("img1", values[3] == 1 ? R.drawable.symp_3_1_active
				: R.drawable.symp_3_1_normal);
		map.put("img2", values[3] == 2 ? R.drawable.symp_3_2_active
				: R.drawable.symp_3_2_normal);
		map.put("img3", values[3] == 3 ? R.drawable.symp_3_3_active
				: R.drawable.symp_3_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 5);
		map.put("title", getString(R.string.bloating));
		map.put("img1", values[4] == 1 ? R.drawable.symp_4_1_active
				: R.drawable.symp_4_1_normal);
		map.put("img2", values[4] == 2 ? R.drawable.symp_4_2_active
				: R.drawable.symp_4_2_normal);
		map.put("img3", values[4] == 3 ? R.drawable.symp_4_3_active
				: R.drawable.symp_4_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 6);
		map.put("title", getString(R.string.bodyaches));
		map.put("img1", values[5] == 1 ? R.drawable.symp_5_1_active
				: R.drawable.symp_5_1_normal);
		map.put("img2", values[5] == 2 ? R.drawable.symp_5_2_active
				: R.drawable.symp_5_2_normal);
		map.put("img3", values[5] == 3 ? R.drawable.symp_5_3_active
				: R.drawable.symp_5_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 7);
		map.put("title", getString(R.string.nausea));
		map.put("img1", values[6] == 1 ? R.drawable.symp_6_1_active
				: R.drawable.symp_6_1_normal);
		map.put("img2", values[6] == 2 ? R.drawable.symp_6_2_active
				: R.drawable.symp_6_2_normal);
		map.put("img3", values[6] == 3 ? R.drawable.symp_6_3_active
				: R.drawable.symp_6_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 8);
		map.put("title", getString(R.string.neckaches));
		map.put("img1", values[7] == 1 ? R.drawable.symp_7_1_active
				: R.drawable.symp_7_1_normal);
		map.put("img2", values[7] == 2 ? R.drawable.symp_7_2_active
				: R.drawable.symp_7_2_normal);
		map.put("img3", values[7] == 3 ? R.drawable.symp_7_3_active
				: R.drawable.symp_7_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 9);
		map.put("title", getString(R.string.tender_breasts));
		map.put("img1", values[8] == 1 ? R.drawable.symp_8_1_active
				: R.drawable.symp_8_1_normal);
		map.put("img2", values[8] == 2 ? R.drawable.symp_8_2_active
				: R.drawable.symp_8_2_normal);
		map.put("img3", values[8] == 3 ? R.drawable.symp_8_3_active
				: R.drawable.symp_8_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 10);
		map.put("title", getString(R.string.spotting));
		map.put("img1", values[9] == 1 ? R.drawable.symp_9_1_active
				: R.drawable.symp_9_1_normal);
		map.put("img2", values[9] == 2 ? R.drawable.symp_9_2_active
				: R.drawable.symp_9_2_normal);
		map.put("img3", values[9] == 3 ? R.drawable.symp_9_3_active
				: R.drawable.symp_9_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 11);
		map.put("title", getString(R.string.period_pain));
		map.put("img1", values[10] == 1 ? R.drawable.symp_10_1_active
				: R.drawable.symp_10_1_normal);
		map.put("img2", values[10] == 2 ? R.drawable.symp_10_2_active
				: R.drawable.symp_10_2_normal);
		map.put("img3", values[10] == 3 ? R.drawable.symp_10_3_active
				: R.drawable.symp_10_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 12);
		map.put("title", getString(R.string.dizziness));
		map.put("img1", values[11] == 1 ? R.drawable.symp_11_1_active
				: R.drawable.symp_11_1_normal);
		map.put("img2", values[11] == 2 ? R.drawable.symp_11_2_active
				: R.drawable.symp_11_2_normal);
		map.put("img3", values[11] == 3 ? R.drawable.symp_11_3_active
				: R.drawable.symp_11_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 13);
		map.put("title", getString(R.string.cold));
		map.put("img1", values[12] == 1 ? R.drawable.symp_12_1_active
				: R.drawable.symp_12_1_normal);
		map.put("img2", values[12] == 2 ? R.drawable.symp_12_2_active
				: R.drawable.symp_12_2_normal);
		map.put("img3", values[12] == 3 ? R.drawable.symp_12_3_active
				: R.drawable.symp_12_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 14);
		map.put("title", getString(R.string.sleepless));
		map.put("img1", values[13] == 1 ? R.drawable.symp_13_1_active
				: R.drawable.symp_13_1_normal);
		map.put("img2", values[13] == 2 ? R.drawable.symp_13_2_active
				: R.drawable.symp_13_2_normal);
		map.put("img3", values[13] == 3 ? R.drawable.symp_13_3_active
				: R.drawable.symp_13_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 15);
		map.put("title", getString(R.string.flatulence));
		map.put("img1", values[14] == 1 ? R.drawable.symp_14_1_active
				: R.drawable.symp_14_1_normal);
		map.put("img2", values[14] == 2 ? R.drawable.symp_14_2_active
				: R.drawable.symp_14_2_normal);
		map.put("img3", values[14] == 3 ? R.drawable.symp_14_3_active
				: R.drawable.symp_14_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 16);
		map.put("title", getString(R.string.diarrhea));
		map.put("img1", values[15] == 1 ? R.drawable.symp_15_1_active
				: R.drawable.symp_15_1_normal);
		map.put("img2", values[15] == 2 ? R.drawable.symp_15_2_active
				: R.drawable.symp_15_2_normal);
		map.put("img3", values[15] == 3 ? R.drawable.symp_15_3_active
				: R.drawable.symp_15_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 17);
		map.put("title", getString(R.string.constipation));
		map.put("img1", values[16] == 1 ? R.drawable.symp_16_1_active
				: R.drawable.symp_16_1_normal);
		map.put("img2", values[16] == 2 ? R.drawable.symp_16_2_active
				: R.drawable.symp_16_2_normal);
		map.put("img3", values[16] == 3 ? R.drawable.symp_16_3_active
				: R.drawable.symp_16_3_normal);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("id", 18);
		map.put("title", getString(R.string.fever));
		map.put("img1", values[17] == 1 ? R.drawable.symp_17_1_active
				: R.drawable.symp_17_1_normal);
		map.put("img2", values[17] == 2 ? R.drawable.symp_17_2_active
				: R.drawable.symp_17_2_normal);
		map.put("img3", values[17] == 3 ? R.drawable.symp_17_3_active
				: R.drawable.symp_17_3_normal);
		list.add(map);

		return list;
	}

	/**
	 * Handles taps on any symptom image. The tag reads position|index, as set in getView, so the
	 * row and the level come from the tapped view itself.
	 */
	private class ItemOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String[] arr = v.getTag().toString().split("\\|");
			int position = Integer.parseInt(arr[0]);
			int index = Integer.parseInt(arr[1]);
			// Tapping the image that is already picked clears the row to 0, and tapping another
			// image picks it. With values[4] at 2, a tap on img2 gives 0 and a tap on img3 gives
			// 3.
			if (values[position] == index) {
				values[position] = 0;
			} else {
				values[position] = index;
			}

			// Rebuilds the whole body from all 18 levels in row order, in the same format onCreate
			// parses, and saves it on every tap.
			String _body = values[0] + "." + values[1] + "." + values[2] + "."
					+ values[3] + "." + values[4] + "." + values[5] + "."
					+ values[6] + "." + values[7] + "." + values[8] + "."
					+ values[9] + "." + values[10] + "." + values[11] + "."
					+ values[12] + "." + values[13] + "." + values[14] + "."
					+ values[15] + "." + values[16] + "." + values[17];
			record.setBody(_body);
			new RecordModel(appContext).update(record);
			Log.i("TopicListActivity", _body + "|" + _date);
			// The maps hold drawable ids fixed when they were built, so they must be rebuilt from
			// values before the list is told to redraw.
			mData = getData();
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Renders each row of mData by its position; only getCount and getView read data.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row's ViewHolder from its tag, so the findViewById lookups run
			// only once per inflated row.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_symptom,
						null);
				holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
				holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
				holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The drawable ids are stored as boxed objects in the map; toString followed by
			// parseInt turns each one back into an int resource id.
			holder.img1.setImageResource(Integer.parseInt(mData.get(position)
					.get("img1").toString()));
			holder.img2.setImageResource(Integer.parseInt(mData.get(position)
					.get("img2").toString()));
			holder.img3.setImageResource(Integer.parseInt(mData.get(position)
					.get("img3").toString()));
			// The tags carry position|image index for ItemOnclickListener. They are set on every
			// call because a recycled row may now show a different position.
			holder.img1.setTag(position + "|" + 1);
			holder.img2.setTag(position + "|" + 2);
			holder.img3.setTag(position + "|" + 3);

			holder.img1.setOnClickListener(mOnclickListener);
			holder.img2.setOnClickListener(mOnclickListener);
			holder.img3.setOnClickListener(mOnclickListener);

			// Rows with ids 10 and 14 to 18 show only the middle image, so their only possible
			// levels are 0 and 2. The else branch restores visibility because a recycled row may
			// have been hidden by one of these rows.
			if (mData.get(position).get("id").toString().equals("10")
					|| mData.get(position).get("id").toString().equals("14")
					|| mData.get(position).get("id").toString().equals("15")
					|| mData.get(position).get("id").toString().equals("16")
					|| mData.get(position).get("id").toString().equals("17")
					|| mData.get(position).get("id").toString().equals("18")) {
				holder.img1.setVisibility(View.INVISIBLE);
				holder.img3.setVisibility(View.INVISIBLE);
			} else {
				holder.img1.setVisibility(View.VISIBLE);
				holder.img3.setVisibility(View.VISIBLE);
			}

			holder.title.setText((String) mData.get(position).get("title"));
			return convertView;
		}

	}

	/**
	 * Holds a row's views in the row's tag so that recycled rows skip the lookups.
	 */
	public final class ViewHolder {
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public TextView title;
	}

}

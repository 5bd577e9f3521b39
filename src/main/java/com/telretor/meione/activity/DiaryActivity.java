/*
 * Edits the diary entry for one date. onCreate loads the stored Record for the date in the intent
 * extras, or starts a blank one seeded with the extras' date, user id and status. It then shows
 * the note, the date header, the chosen mood icon and a strip of chosen event icons. Event choices
 * live in the 13-slot values array and the mood in moodsVal. Two popups toggle these through
 * eventsOnClick/_or and moodsOnClick/_or2, which redraw the strip or mood button each time. Only
 * the save text writes note, events and mood back through RecordModel, while the delete dialog
 * clears and stores just the note.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.db.RecordModel;
import com.telretor.meione.entity.Record;
import com.telretor.meione.utils.DateUtils;
import com.telretor.meione.window.EventsPopupWindow;
import com.telretor.meione.window.MoodsPopupWindow;

import java.util.Date;

public class DiaryActivity extends BaseActivity {

	private EditText noteTxt;
	private ImageButton saveBtn, deleteBtn, btn_mood, btn_event;
	private TextView tv_week, tv_day, tv_date;
	private LinearLayout LL_select_events;
	private TextView topTxt;
	private LinearLayout onBackLinear;
	private BaseApplication cn;
	private TextView txt_save;
	/** 当前的日期 */
	private String _date;
	private int _userstatus;
	private Record record;
	/**
	 * One flag per event, 0 or 1, in the same order as eventsImg, events2Img and eventsTitle;
	 * filled from the stored events string and flipped by _or.
	 */
	private int[] values = new int[13];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary);
		cn = (BaseApplication) getApplication();
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);

		topTxt.setText("心情日记");

		onBackLinear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent();
				setResult(Activity.RESULT_OK, in);
				finish();
			}
		});
		txt_save = (TextView) findViewById(R.id.txt_save);
		Bundle bundle = getIntent().getExtras();
		_date = bundle.getString("_date");
		int userid = bundle.getInt("userid");
		int userStatus = bundle.getInt("userStatus");

		// A date with no stored record gets a fresh Record; the checks below fill only fields that
		// are still empty or zero, so a stored record keeps its own date, user id and status.
		record = new RecordModel(cn).queryByDate(_date);
		if (record == null) {
			record = new Record();
		}

		if (record.getRecordDate() == null
				|| record.getRecordDate().equals("")) {
			record.setRecordDate(_date);
		}
		if (record.getUserId() == 0) {
			record.setUserId(userid);
		}
		if (record.getUserStatus() == 0) {
			record.setUserStatus(userStatus);
		}

		// record must be set before initViews, which reads its diary text, and initViews must run
		// before the show calls below, which draw into the views it looks up.
		initViews();
		initEvents();
		moodsVal = record.getMoods();

		initEventsData(record.getEvents());
		initEventsShow();
		intMoodsShow(moodsVal);

	}

	/**
	 * Turns the stored dot-separated string into values, e.g. "1.0.0.1.0.0.0.0.0.0.0.0.0" sets
	 * slots 0 and 3 to 1; any part other than "0" counts as 1, and null or empty input leaves
	 * every slot at 0.
	 */
	private void initEventsData(String data) {
		if (data == null || data.equals("")) {
		} else {
			String[] s = data.split("\\."); // 特殊字符需要转义
			for (int i = 0; i < s.length; i++) {
				if (s[i].equals("0")) {
					values[i] = 0;
				} else {
					values[i] = 1;
				}
			}
		}
	}

	/** 选中的事件显示 begin */
	private void initEventsShow() {
		// Clearing first makes each call rebuild the strip from values alone; without it every
		// toggle would append duplicate icons.
		LL_select_events.removeAllViews();
		for (int i = 0; i < values.length; i++) {
			if (values[i] == 1) {
				ImageView imageView = new ImageView(this);// 图片对象
				imageView.setImageResource(events2Img[i]);
				// Each chosen event shows as a fixed 60x60 pixel icon with a 10 pixel gap on its
				// left.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(60, 60);
				lp.setMargins(10, 0, 0, 0);
				imageView.setLayoutParams(lp);
				LL_select_events.addView(imageView);
			}
		}

	}

	/**
	 * Mood 0 means no mood and shows the plain note_mood icon; 1 to 10 index moodsImg2, e.g. 4
	 * shows happy_sel.
	 */
	private void intMoodsShow(int i) {
		if (i > 0) {
			btn_mood.setImageResource(moodsImg2[i]);
		} else {
			btn_mood.setImageResource(R.drawable.note_mood);
		}
	}

	/** 选中的事件显示 end */

	@Override
	protected void initViews() {
		saveBtn = (ImageButton) findViewById(R.id.save_btn);
		deleteBtn = (ImageButton) findViewById(R.id.delete_btn);
		btn_mood = (ImageButton) findViewById(R.id.btn_mood);
		btn_event = (ImageButton) findViewById(R.id.btn_event);
		
		noteTxt = (EditText) findViewById(R.id.note_txt);
		noteTxt.setText(record.getDiary());

		LL_select_events = (LinearLayout) findViewById(R.id.LL_select_events);

		// _date is read as three '-' separated parts: s[2] fills the day view, s[1] is parsed to
		// an int for DateUtils.cnMonth, and s[0] follows the month in tv_date, so the middle part
		// must be numeric.
		String[] s = _date.split("-");
		Date _d = DateUtils.parseDay(_date);

		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_day.setText(s[2]);

		tv_week = (TextView) findViewById(R.id.tv_week);
		String w = DateUtils.getWeekOfDate(_d);

		tv_week.setText(w);

		String m = DateUtils.cnMonth(Integer.parseInt(s[1]));

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setText(m + " " + s[0]);

	}

	@Override
	protected void initEvents() {

		// One shared listener serves all five controls and branches on the view id.
		MyOnclickListener mOnclickListener = new MyOnclickListener();

		saveBtn.setOnClickListener(mOnclickListener);
		deleteBtn.setOnClickListener(mOnclickListener);

		btn_mood.setOnClickListener(mOnclickListener);
		btn_event.setOnClickListener(mOnclickListener);
		
		txt_save.setOnClickListener(mOnclickListener);

	}

	/** 未选中事件的图标 */
	private int[] eventsImg = { R.drawable.bath // 沐浴
			, R.drawable.coffee // 喝咖啡或浓茶
			, R.drawable.coldfood // 吃冰冷食物
			, R.drawable.drink // 喝酒
			, R.drawable.exercise // 剧烈运动
			, R.drawable.extracttooth// 刷牙
			, R.drawable.friedfood // 吃油炸食物
			, R.drawable.heavywork // 干重活
			, R.drawable.karaoke // k歌
			, R.drawable.party // 聚会活动
			, R.drawable.shopping // 购物
			, R.drawable.spicyfood // 吃辛辣食物
			, R.drawable.stayup // 熬夜
	};

	/** 选中事件的图标 */
	private int[] events2Img = { R.drawable.bath_sel // 沐浴
			, R.drawable.coffee_sel // 喝咖啡或浓茶
			, R.drawable.coldfood_sel // 吃冰冷食物
			, R.drawable.drink_sel // 喝酒
			, R.drawable.exercise_sel // 剧烈运动
			, R.drawable.extracttooth_sel// 刷牙
			, R.drawable.friedfood_sel // 吃油炸食物
			, R.drawable.heavywork_sel // 干重活
			, R.drawable.karaoke_sel // k歌
			, R.drawable.party_sel // 聚会活动
			, R.drawable.shopping_sel // 购物
			, R.drawable.spicyfood_sel // 吃辛辣食物
			, R.drawable.stayup_sel // 熬夜
	};
	/**
	 * Toast texts shown when an event is newly selected, indexed like values.
	 */
	private String[] eventsTitle = { "盆浴"
			, "喝浓茶或咖啡"
			, "吃冰冷食物"
			, "喝酒"
			, "剧烈运动"
			, "刷牙"
			, "吃油炸食物"
			, "干重活"
			, "K歌"
			, "聚会活动"
			, "购物"
			, "吃辛辣食物"
			, "熬夜"
	};

	/** 未选中心情的图标 */
	private int[] moodsImg = { R.drawable.note_mood
			, R.drawable.angry
			, R.drawable.crazy
			, R.drawable.cry
			, R.drawable.happy
			, R.drawable.normal
			, R.drawable.sad
			, R.drawable.scared
			, R.drawable.shame
			, R.drawable.sick
			, R.drawable.tired
	};
	/** 选中心情的图标 */
	private int[] moodsImg2 = { R.drawable.note_mood
			, R.drawable.angry_sel
			, R.drawable.crazy_sel
			, R.drawable.cry_sel
			, R.drawable.happy_sel
			, R.drawable.normal_sel
			, R.drawable.sad_sel
			, R.drawable.scared_sel
			, R.drawable.shame_sel
			, R.drawable.sick_sel
			, R.drawable.tired_sel
	};
	
	/**
	 * Toast texts for moods; slot 0 stays empty because index 0 means no mood.
	 */
	private String[] moodsTitle = { ""
			, "生气"
			, "疯狂"
			, "哭"
			, "开心"
			, "一般"
			, "悲伤"
			, "惊慌"
			, "害羞"
			, "生病"
			, "劳累"
	};
	/**
	 * Current mood, 0 for none or 1 to 10 into moodsImg2 and moodsTitle; it reaches the record
	 * only when the note is saved.
	 */
	private int moodsVal = 0;

	/**
	 * Maps each event icon in the popup to its values slot; btn_save only closes the popup, since
	 * values already changes on every tap.
	 */
	private View.OnClickListener eventsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_bath:
				_or(v, 0);
				break;
			case R.id.img_coffee:
				_or(v, 1);
				break;
			case R.id.img_coldfood:
				_or(v, 2);
				break;
			case R.id.img_drink:
				_or(v, 3);
				break;
			case R.id.img_exercise:
				_or(v, 4);
				break;
			case R.id.img_extracttooth:
				_or(v, 5);
				break;
			case R.id.img_friedfood:
				_or(v, 6);
				break;
			case R.id.img_heavywork:
				_or(v, 7);
				break;
			case R.id.img_karaoke:
				_or(v, 8);
				break;
			case R.id.img_party:
				_or(v, 9);
				break;
			case R.id.img_shopping:
				_or(v, 10);
				break;
			case R.id.img_spicyfood:
				_or(v, 11);
				break;
			case R.id.img_stayup:
				_or(v, 12);
				break;
			case R.id.btn_save:
				eventsWin.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Toggles slot i: a 0 becomes 1 with the selected icon and a toast of its title, a 1 becomes 0
	 * with the plain icon; the strip is then rebuilt so it matches values.
	 */
	private void _or(View v, int i) {
		if (values[i] == 0) {
			values[i] = 1;

			((ImageView) v).setImageResource(events2Img[i]);
			
			Toast.makeText(cn, eventsTitle[i], Toast.LENGTH_LONG).show();
		} else {
			values[i] = 0;
			((ImageView) v).setImageResource(eventsImg[i]);
		};
		initEventsShow();
	}

	/**
	 * The popup closes on any tap, then the tapped mood, if any, is applied.
	 */
	private View.OnClickListener moodsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			moodsWin.dismiss();
			switch (v.getId()) {
			case R.id.img_angry:
				_or2(v, 1);
				break;
			case R.id.img_crazy:
				_or2(v, 2);
				break;
			case R.id.img_cry:
				_or2(v, 3);
				break;
			case R.id.img_happy:
				_or2(v, 4);
				break;
			case R.id.img_normal:
				_or2(v, 5);
				break;
			case R.id.img_sad:
				_or2(v, 6);
				break;
			case R.id.img_scared:
				_or2(v, 7);
				break;
			case R.id.img_shame:
				_or2(v, 8);
				break;
			case R.id.img_sick:
				_or2(v, 9);
				break;
			case R.id.img_tired:
				_or2(v, 10);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Tapping the current mood again clears it; any other mood replaces it. E.g. with moodsVal 4,
	 * tapping happy (4) shows note_mood and sets 0, while tapping sad (6) shows sad_sel, toasts
	 * its title and sets 6.
	 */
	private void _or2(View v, int i) {
		intMoodsShow(moodsVal == i ? 0 : i);
		if (moodsVal == i) {
			moodsVal = 0;
			((ImageView) v).setImageResource(R.drawable.note_mood);
		} else {
			moodsVal = i;
			
			Toast.makeText(cn, moodsTitle[i], Toast.LENGTH_LONG).show();
			
			((ImageView) v).setImageResource(moodsImg2[i]);
		};
	}
	/**
	 * Both popups are built anew on each button tap, and the click listeners dismiss the latest
	 * instance.
	 */
	private EventsPopupWindow eventsWin;
	private MoodsPopupWindow moodsWin;

	/**
	 * 私有监听类
	 * 
	 */
	private class MyOnclickListener implements View.OnClickListener {

		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			case R.id.btn_event:
				// The popup receives the live values array itself, not a copy made here.
				eventsWin = new EventsPopupWindow(DiaryActivity.this, eventsOnClick, values);
				eventsWin.showAtLocation((View) DiaryActivity.this.findViewById(R.id.add), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.btn_mood:
				moodsWin = new MoodsPopupWindow(DiaryActivity.this, moodsOnClick, moodsVal);
				moodsWin.showAtLocation((View) DiaryActivity.this.findViewById(R.id.add), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.delete_btn:
				View deleteView = View.inflate(DiaryActivity.this, R.layout.delete_note, null);
				final Dialog clearDialog = new Dialog(DiaryActivity.this, R.style.TranslucentDialog);
				clearDialog.setContentView(deleteView);
				Button yesBtn = (Button) deleteView.findViewById(R.id.delete_yes);
				Button noBtn = (Button) deleteView.findViewById(R.id.delete_no);
				yesBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Clears only the note; the record is stored with the events and mood it
						// already held, not the unsaved choices in values or moodsVal.
						noteTxt.setText("");
						record.setDiary("");
						new RecordModel(cn).update(record);
						clearDialog.dismiss();
					}
				});
				noBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						clearDialog.dismiss();
					}
				});
				clearDialog.show();
				break;
			case R.id.txt_save:
				String n_content = noteTxt.getText().toString().trim();
				// A blank note saves nothing, so chosen events and mood are not stored either.
				if (n_content.trim().length() > 0) {
					record.setDiary(n_content);
					
					// 代表的事件编号
					String _events = "" + values[0] + "." + values[1] + "." + values[2] + "." + values[3] + "." + values[4] + "." + values[5] + "." + values[6] + "." + values[7] + "." + values[8] + "." + values[9] + "." + values[10] + "." + values[11] + "." + values[12];
					// Stored as 13 dot-joined flags, the same format initEventsData parses, e.g.
					// "0.1.0.0.0.0.0.0.0.0.0.0.0" for the coffee event only.
					record.setEvents(_events);
					 // 心情
					record.setMoods(moodsVal);
					
					new RecordModel(cn).update(record);
					
					Toast.makeText(DiaryActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					Intent in = new Intent();
					// Returns RESULT_OK with an empty intent, the same result the back button
					// gives.
					setResult(Activity.RESULT_OK, in);
					finish();
				} else {
					Toast.makeText(DiaryActivity.this, "姐您也写点啥，再保存啊！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

}

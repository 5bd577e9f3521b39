/*
 * Shows one of four measurement pages inside TestActivity, picked by itemid 1 to 4, and lets the
 * activity update that page while a measurement runs. A click on a page button resets the page,
 * writes counters and flags straight into the parent activity's fields and calls its startTest.
 * The activity then calls back showProgress, SetButtonActive, showData2, showTips and showValue.
 * Each layout holds a ViewFlipper: child 0 is the measuring view and child 1 the result view. A
 * click returns the flipper to child 0 and showTips moves it to child 1. Saved history is drawn as
 * a filled line chart whose scale, colour and label depend on the page.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.telretor.meione.R;
import com.telretor.meione.entity.Test;
import com.telretor.meione.utils.DateUtils;
import com.telretor.meione.view.MyMarkerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *单项测试界面
 * */
public class TestFragment extends Fragment implements OnChartGestureListener, OnChartValueSelectedListener{
	private static final String TAG="TestFragment";
	/**
	 * Page number that selects the layout, the left-axis maximum, the dataset label and the line
	 * colour. It stays 0 until newInstance or a saved state sets it.
	 */
	private int itemid = 0;
	private RelativeLayout rl_payInfo;
	/**
	 * Holds the measuring view as child 0 and the result view as child 1. onCreateView looks it up
	 * the same way for every page.
	 */
	private ViewFlipper mFlipper;
	private ProgressBar progressBar_test;
	private ImageView ProgressBar_bg;
	private RelativeLayout btn_top;
	
	/**
	 * Idle pulse played on the page 2 start image. It runs from inflation on and is stopped and
	 * restarted by showProgress.
	 */
	private Animation mAnimation;
	private Animation anim;
	public TextView tv_title_1;
	public TextView tv_title_2;
	/**
	 * Only the buttons of the inflated page are looked up: 1 to 3 on page 1, 4 on page 2, 5 on
	 * page 3, 6 to 8 on page 4. The others stay null for that page, so SetButtonActive must be
	 * called with the part that matches this page.
	 */
	private ImageButton ib_test_1,ib_test_2,ib_test_3,ib_test_4,ib_test_5,
	ib_test_6,ib_test_7,ib_test_8;
	private TextView tv_tips1,tv_tips2;
	public TextView tv_title,tv_data,tv_data2,tv_demo_data;
	public TextView tv_skin_title;
	private ImageView iv_heart_start,iv_heart_ing;
	
	private LineChart mChart;
	
	/**
	 * Set in onAttach, before any click can reach the listener, which reads and writes this
	 * activity's fields.
	 */
	TestActivity parentActivity;
	
	/**
	 * Frame animation taken from the iv_heart_ing drawable. It runs only while showProgress
	 * reports a page 2 measurement.
	 */
	private AnimationDrawable heartAnim;
	/**
	 * Set by the click listener to 1, 2 or 3 for the three skin buttons of a page and to 0 for the
	 * heart and UV buttons.
	 */
	private int testParts=0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a TestActivity; any other activity makes this cast throw
		// ClassCastException.
		parentActivity=(TestActivity)activity;
	}
	
	/**
	 * The page is chosen only by itemid, and onCreateView reads it to pick one of four layouts;
	 * onSaveInstanceState keeps it for a fragment that the system creates again.
	 */
	public static TestFragment newInstance(int i) {
		TestFragment f = new TestFragment();
		f.itemid = i;
		return f;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreateView reads back, so a recreated fragment rebuilds
		// the same page.
		outState.putInt("itemid", itemid);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyOnclickListener mOnclickListener=new MyOnclickListener();
		View view=null;
		// A fragment recreated by the system comes from the no-argument constructor with itemid 0,
		// so the saved page number must be restored before the layout is chosen.
		if (savedInstanceState != null)
			itemid = savedInstanceState.getInt("itemid");
		// Each case inflates its own layout and wires its buttons to the single shared listener
		// created above.
		switch (itemid) {
		case 1:
			view = inflater.inflate(R.layout.ly_test_item_1, container, false);
			ib_test_1=(ImageButton)view.findViewById(R.id.ib_test_1);
			ib_test_2=(ImageButton)view.findViewById(R.id.ib_test_2);
			ib_test_3=(ImageButton)view.findViewById(R.id.ib_test_3);
			btn_top=(RelativeLayout)view.findViewById(R.id.LL_go_top);
			
			ib_test_1.setOnClickListener(mOnclickListener);
			ib_test_2.setOnClickListener(mOnclickListener);
			ib_test_3.setOnClickListener(mOnclickListener);
			btn_top.setOnClickListener(mOnclickListener);
			break;
		case 2:
			view = inflater.inflate(R.layout.ly_test_item_2, container, false);
			iv_heart_ing=(ImageView)view.findViewById(R.id.iv_heart_ing);
			iv_heart_start=(ImageView)view.findViewById(R.id.iv_heart_start);
			// The image in the page 2 layout must hold an AnimationDrawable, or this cast throws.
			heartAnim=(AnimationDrawable)iv_heart_ing.getDrawable();
			mAnimation= AnimationUtils.loadAnimation(getActivity(), R.anim.heart_start);
			iv_heart_start.startAnimation(mAnimation);
			
			ib_test_4=(ImageButton)view.findViewById(R.id.ib_test_4);
			ib_test_4.setOnClickListener(mOnclickListener);
			break;
		case 3:
			view = inflater.inflate(R.layout.ly_test_item_3, container, false);
			ib_test_5=(ImageButton)view.findViewById(R.id.ib_test_5);
			
			ib_test_5.setOnClickListener(mOnclickListener);
			tv_data2=(TextView)view.findViewById(R.id.tv_data2);
			// The lux readout starts as "--" until showTips writes a UV result.
			tv_data2.setText("--");
			break;
		case 4:
			view = inflater.inflate(R.layout.ly_test_item_4, container, false);
			ib_test_6=(ImageButton)view.findViewById(R.id.ib_test_6);
			ib_test_7=(ImageButton)view.findViewById(R.id.ib_test_7);
			ib_test_8=(ImageButton)view.findViewById(R.id.ib_test_8);
			
			ib_test_6.setOnClickListener(mOnclickListener);
			ib_test_7.setOnClickListener(mOnclickListener);
			ib_test_8.setOnClickListener(mOnclickListener);
			break;
		default:
			break;
		}
		// flipper翻页动画
		mFlipper=(ViewFlipper) view.findViewById(R.id.flipper);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_up_out));
		
		tv_tips1=(TextView)view.findViewById(R.id.tv_tips1);
		tv_tips2=(TextView)view.findViewById(R.id.tv_tips2);
		
		progressBar_test=(ProgressBar) view.findViewById(R.id.progressBar_test);
		ProgressBar_bg=(ImageView)view.findViewById(R.id.ProgressBar_bg);
		tv_title=(TextView)view.findViewById(R.id.tv_title);
		tv_data=(TextView)view.findViewById(R.id.tv_data);
		tv_data.setText("--");
		
		// The only label here is default, so this block runs for every page.
		switch (itemid) {
			default:
				mChart = (LineChart) view.findViewById(R.id.chart1);
				// This fragment is registered only as the value-selected listener; the gesture
				// callbacks below are not registered here.
				mChart.setOnChartValueSelectedListener(this);

				mChart.setDrawGridBackground(false);
				mChart.setGridBackgroundColor(0x70FFFFFF);
				// no description text
				mChart.setDescription("");
				mChart.setBackgroundColor(Color.WHITE);

				mChart.setHighlightEnabled(true);
				// enable touch gestures
				mChart.setTouchEnabled(true);

				// enable dragging (moving the chart with the finger)
				mChart.setDragEnabled(true);

				// enable scaling (zooming in and out by gesture)
				mChart.setScaleEnabled(true);

				// if disabled, scaling can be done on x- and y-axis separately
				mChart.setPinchZoom(false);

				// set the marker to the chart
				MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
				mChart.setMarkerView(mv);

				mChart.setHighlightIndicatorEnabled(false);
				    
				XAxis xl = mChart.getXAxis();
				xl.setAvoidFirstLastClipping(true);

				xl.setPosition(XAxis.XAxisPosition.BOTTOM);

				// Loads the font from the app assets on each view creation; only the left axis
				// uses it.
				Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

				YAxis leftAxis = mChart.getAxisLeft();
				leftAxis.setTypeface(tf);
				
				// Left-axis ceiling per page: pages 1 and 4 keep 50, page 2 uses 120 and page 3
				// uses 15. For example, a page 3 history of values 0 to 12 fits under 15.
				float MaxValue=50;
				if(itemid==2){
					MaxValue=120;
				}else if(itemid==3){
					MaxValue=15;
				}
				
				leftAxis.setAxisMaxValue(MaxValue);
	   
				leftAxis.setDrawGridLines(true);

				YAxis rightAxis = mChart.getAxisRight();
				// The right axis is disabled, so its maximum does not change what is drawn.
				rightAxis.setAxisMaxValue(50);
				rightAxis.setEnabled(false);
				break;
		}
		return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 显示或隐藏进度条
	 * */
	public void showProgress(final boolean show, int pageIndex) {
		Log.i("------==========----", "pageIndex"+pageIndex);
		// Page 2 swaps the two heart images. Every other page swaps the progress bar with its
		// static background image.
		if(pageIndex==2){
			if(show){
				iv_heart_ing.setVisibility(View.VISIBLE);
	    		iv_heart_start.setVisibility(View.GONE);
	    		// Both the view's animation and mAnimation are stopped, so the hidden start image
	    		// does not keep pulsing while the frame animation runs.
	    		iv_heart_start.clearAnimation();
	    		mAnimation.cancel();
	    		heartAnim.start();
			}else{
				iv_heart_ing.setVisibility(View.GONE);
	    		iv_heart_start.setVisibility(View.VISIBLE);
	    		// Hiding does the reverse: the idle pulse restarts on the start image and the
	    		// frame animation stops.
	    		iv_heart_start.startAnimation(mAnimation);
	    		heartAnim.stop();
			}
		}else{
			if(show){
				progressBar_test.setVisibility(View.VISIBLE);
				ProgressBar_bg.setVisibility(View.GONE);
			}else{
				progressBar_test.setVisibility(View.GONE);
				ProgressBar_bg.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 *设置对应的按钮激活状态
	 * */
	public void SetButtonActive(int part,int state) {
		// Part 0 is the water buttons of page 1, part 1 the oil buttons of page 4, part 2 the
		// heart button and part 3 the UV button. These numbers match the third argument that the
		// listener passes to startTest.
		switch (part) {
		case 0:
			// All three buttons reset to normal first, so at most one is lit. State 1, 2 or 3
			// lights the first, second or third button, and any other state leaves all three
			// normal.
			ib_test_1.setImageResource(R.drawable.icon_water_eye_normal);
			ib_test_2.setImageResource(R.drawable.icon_water_face_normal);
			ib_test_3.setImageResource(R.drawable.icon_water_hand_normal);
			if (state == 1) {
				ib_test_1.setImageResource(R.drawable.icon_water_eye_active);
			} else if (state == 2) {
				ib_test_2.setImageResource(R.drawable.icon_water_face_active);
			} else if (state == 3) {
				ib_test_3.setImageResource(R.drawable.icon_water_hand_active);
			}
			break;
		case 1:
			// Same rule as part 0 for the oil buttons; for example part 1 with state 2 lights only
			// ib_test_7.
			ib_test_6.setImageResource(R.drawable.icon_oil_eye_normal);
			ib_test_7.setImageResource(R.drawable.icon_oil_face_normal);
			ib_test_8.setImageResource(R.drawable.icon_oil_hand_normal);
			if(state == 1){
				ib_test_6.setImageResource(R.drawable.icon_oil_eye_active);
			}else if(state == 2){
				ib_test_7.setImageResource(R.drawable.icon_oil_face_active);
			}else if(state == 3){
				ib_test_8.setImageResource(R.drawable.icon_oil_hand_active);
			}
			break;
		case 2:
			// For the single-button pages, state 0 shows the normal image and any other value
			// shows the active one.
			if (state == 0) {
				ib_test_4.setImageResource(R.drawable.btn_heartrate_test_round_normal);
			} else {
				ib_test_4.setImageResource(R.drawable.btn_heartrate_test_round_active);
			}
			break;
		case 3:
			if (state == 0) {
				ib_test_5.setImageResource(R.drawable.btn_uv_test_round_normal);
			} else {
				ib_test_5.setImageResource(R.drawable.btn_uv_test_round_active);
			}
			break;
		}
	}
	
	/**
	 * 皮肤测试结果
	 * */
	public void showData2(CharSequence value) {
		// The shake animation is loaded anew on each call and played on the value that was just
		// set.
		Animation shake = AnimationUtils.loadAnimation(getActivity(),R.anim.shake);
		tv_data.setText(value);
		tv_data.startAnimation(shake);
	}
	
	/**
	 * 显示建议
	 * */
	public void showTips(int type,int value,int lux) {
		String tips;
		// Type 0 is water, 1 is oil and 3 is UV. Any other type, 2 included, changes nothing.
		switch (type) {
		case 0:// 皮肤水分
			tips=getWaterTips(value);
			tv_tips2.setText(tips);
			String rlt="";
			// Water bands: below 25, 25 to 29, 30 to 34, and 35 or more. These are the same bands
			// that getWaterTips uses; for example 28 falls in the second band for both the title
			// and the tip.
			if(value<25){
				rlt="皮肤水分干燥";
			}else if(value>=25 && value<30){
				rlt="皮肤水分较干燥";
			}else if(value>=30 && value<35){
				rlt="皮肤水分较湿润";
			}else if(value>=35){
				rlt="皮肤水分湿润";
			}
			tv_title.setText(rlt);
			// Moves to the result view. A button click brings the flipper back to child 0.
			mFlipper.setDisplayedChild(1);// 跳转到结果界面
			break;
		case 1:// 皮肤油分
			tips=getOilTips(value);
			tv_tips2.setText(tips);
			String rlt3="";
			// Oil bands: below 10, 10 to 19, and 20 or more, the same bands as in getOilTips.
			if(value<10){
				rlt3="皮肤油分干燥";
			}else if(value>=10 && value<20){
				rlt3="皮肤油分平衡";
			}else if(value>=20){
				rlt3="皮肤油分油性";
			}
			tv_title.setText(rlt3);
			mFlipper.setDisplayedChild(1);// 跳转到结果界面
			break;
		case 3:// 紫外线
			String suggestStr=getUVTips(value);
			tv_tips2.setText(suggestStr);
			String rlt2="";
			// UV bands: exactly 0, 1 to 2, 3 to 5, 6 to 7, 8 to 10, and above 10. A negative value
			// matches none, so the title is set to an empty string.
			if(value==0){
				rlt2="紫外线零";
			}else if(value>0 && value<=2){
				rlt2="紫外线低";
			}else if(value>2 && value<=5){
				rlt2="紫外线平衡";
			}else if(value>5 && value<=7){
				rlt2="紫外线高";
			}else if(value>7 && value<=10){
				rlt2="紫外线非常高";
			}else if(value>10){
				rlt2="紫外线极高";
			}
			tv_title.setText(rlt2);
			mFlipper.setDisplayedChild(1);// 跳转到结果界面
			// Shows the raw lux number with a LUX suffix on the page 3 readout, which is only
			// looked up on page 3.
			tv_data2.setText(lux+"LUX");
			break;
		default:
			break;
		}
	}
	
	/**获取皮肤水分提示*/
	public String getWaterTips(int val){
		// Math.random() is below 1.0, so index is 0 to 9; for example 0.734 gives 7. Every pool
		// holds exactly ten strings, so any index is in range.
		int index=(int) (Math.random()*10);
		// 皮肤干燥
		String[] dryTips={"干燥的大地需要雨露的滋润，来一桶水～",//1
				"那么干燥来个牛奶浴会更好呢。",//2
				"皮肤干燥少用化妆品，素颜也可以很美滴。",//3
				"让肌肤睡个美容觉很重要。",//4
				"小主，睡前补水面膜不能少啊。",//5
				"干燥皮肤不要用热水洗脸噢。",//6
				"喷雾时间到啦，小主需要巨补水啊。",//7
				"肌肤干燥有对策，水果不能停啊。",//8
				"太干燥啦，今天要喝够八杯水呀。",//9
				"又到喝水时间啦！"};//10
		// 皮肤偏干燥
        String[] slightlyDryTips={"有点小干燥不要气馁，柠檬水来补充呀。",//1
        		"亲，有点小干燥，来杯蜂蜜泡水吧～",//2
		        "小主，又到保湿喷雾的时间啦。",//3
        		"胡萝卜的营养可以补充维生素，让你肌肤嫩嫩的。",//4
        		"室内场时间空调易造成皮肤干燥，可以恰当涂些保湿乳呀。",//5
		        "皮肤干燥多喝牛奶，你今天喝了没？",//6
		        "自来水补水，卫生间洗手时候也是洗脸补水的好时机。",//7
		        "T区较干燥呀，化妆棉沾饱冷清水贴在干燥部分一两分钟效果真好。",//8
		        "想有水嫩肌肤，首先要从饮食上下工夫，多喝水质好的温凉开水。",//9
		        "皮肤干燥与睡眠质量关系很重要，今晚先好好睡一觉啦。",};//10
        // 皮肤较湿润
        String[] normalTips={"小主肌肤水润润的，颜值爆表啦。",//1
        		"肌肤水灵灵的，不错呦。继续保持！",//2
                "每天一杯牛奶，肌肤水润停不下来啦。",//3
                "皮肤不错呦，保湿工作再接再厉！",//4
                "小主的肌肤太好了，水润的无人能敌。",//5
                "保湿精华液来一点，锁水很重要。",//6
                "保持好心情，每天肌肤都水润润的。",//7
                "又到喝水的时间啦。",//8
                "每天八杯水不能停，小主该喝水啦。",//9
                "小主就差来一块美白锁水面膜了呀。"};//10
        // 皮肤湿润
        String[] moistTips={"你的肌肤太湿润啦，防止肌肤水分流失多吃水果和绿叶蔬菜。",//1
        		"你的肌肤太水润啦，再接再厉。",//2
        		"每天一苹果，保持肌肤水润润。",//3
        		"肌肤水润很重要，每天八杯水记得啦。",//4
        		"小主最近心情不错，皮肤保养水润非常好。",//5
        		"湿润肌肤要看好，西瓜含水量大，夏天吃西瓜补水又排毒。",//6
        		"橙子中含丰富的维生素C，可以确保夏日里的身体健康。",//7
        		"肌肤水润很不错呢，再来一杯牛奶更不错呦。",//8
        		"早上起来一杯蜂蜜水还会更加滋润喔。",//9
        		"保湿持久战，补水喷雾别忘啦。"};//10

        String rlt="";
		// The four bands cover every int, so the result always has the prefix and a tip. The empty
		// start value is never returned.
		if(val<25){
			rlt="温馨提示："+dryTips[index];
		}else if(val>=25 && val<30){
			rlt="温馨提示："+slightlyDryTips[index];
		}else if(val>=30 && val<35){
			rlt="温馨提示："+normalTips[index];
		}else if(val>=35){
			rlt="温馨提示："+moistTips[index];
		}
		return rlt;
	}


	/**获取皮肤油分提示*/
	public String getOilTips(int val){
		// Same random index as in getWaterTips; each of the three pools below holds ten strings.
		int index=(int) (Math.random()*10);
		String[] dryTips={"水油平衡很重要，不要忙着控油过度啦。",//1
				"皮肤油分干性过度了，补水很重要。",//2
				"又到了补水时间啦，喷雾必须有。",//3
                "油分干性容易长鱼尾纹呦，喝杯牛奶压压惊吧。",//4
				"随身带湿纸巾吧，在干燥的皮肤贴上一两分钟效果很好呦。",//5
                "自制黄瓜面膜，勤奋的姑娘才漂亮。",//6
                 "补水面膜一周三次，坚持的人儿才有好运。",//7
                 "香蕉泥捣牛奶涂脸上，可以使你的皮肤细腻光滑呦。",//8
                 "鸡蛋清和蜂蜜搅拌涂在脸上，可以使皮肤光滑细嫩并减少皱纹。",//9
		         "皮肤干燥，不如来一份木瓜银耳糖水滋补一下吧。",};//10
	    String[] balancedTips={"小主，你的皮肤油分含量平衡刚刚好，太赞啦。",//1
	    		"保持水油平衡，作息睡眠很重要。",//2
	    		"如果保有每天吃苹果的习惯，可以使肌肤更红润有光泽。",//3
	    		"樱桃能使皮肤红润嫩白，恰当摄入樱桃能让肌肤更加紧致。",//4
	    		"又到喝水时间啦，不如来一杯柠檬红茶。",//5
				"自制薏米爽肤水，每天涂抹肌肤，控油又美白呦。",//6
				"你的肌肤保持的很好，再接再厉呦。",//7
				"肌肤美美哒，早睡早起身体好呀。",//8
				"水油平衡关键靠补水，又到补水喷雾的时间啦。",//9
				"你的皮肤水油成分刚好平衡，太赞啦。",//10
	    };
	    String[] oilyTips={"你的肌肤油分过多啦，吸油纸随身带呀。",//1
	    		"大油田并不可怕，早睡早起身体好呀。",//2
	    		"热水洗脸会扩张毛孔使肌肤油脂分泌过多。冷水洗脸更清爽！",//3
	    		"早起控油洗面奶不能省，睡前控油洁面更重要。",//4
	    		"不能再吃油腻油炸辛辣的食物啦。",//5
	    		"与小龙虾无缘，油油腻腻艺忌口呀。",//6
	    		"T区控油要勤洗脸呀。",//7
	    		"油脂旺盛跟荷尔蒙分泌有关，睡眠很重要。",//8
	    		"控油爽肤水不能少，你今天用了吗？",//9
	    		"该给肌肤补水啦，让充足的水份滋润肌肤，防止皮脂腺分泌过多油脂。"};//10
	    String rlt="";
		// Below 10, 10 to 19, and 20 or more cover every int, so one of the three pools is always
		// chosen.
		if(val<10){
			rlt="温馨提示："+dryTips[index];
		}else if(val>=10 && val<20){
			rlt="温馨提示："+balancedTips[index];
		}else if(val>=20){
			rlt="温馨提示："+oilyTips[index];
		}
		return rlt;
	}
	
	/**获取紫外线提示*/
	public String getUVTips(int val){
		// One index from 0 to 9 is drawn per call, and each of the six pools below holds ten
		// strings.
		int index=(int) (Math.random()*10);
		// 无uv时建议
		 String[] noUvTips = {
		 // 1
			"哎呦，室内紫外线全无，太好了。",
		 	 // 2
		 	"此处无紫外线，可以省了BB霜啦！",
		 	 // 3
		 	"室内无紫外线，可以好好活动一下筋骨呦。",
		 	 // 4
		 	"这个时候不如来一杯红枣枸杞茶滋润一下吧。",
		 	 // 5
		 	"此处检测不到紫外线，何不好好歇一会儿呀。",
		 	 // 6
		 	"柠檬水可以美白，趁着没紫外线来一杯呀。",
		 	 // 7
		 	"小主，水果富含维生素，记得吃些水果呀。",
		 	 // 8
		 	"呦呦，无紫外线的一天，下班要敷个面膜嘚瑟一下。",
			 // 9
			"室外紫外线比室内程度高，出门要做涂防啫爽。",
			 // 10
			"暂无紫外线记录，室内运动会更好呦。"
		 	 };

		 // 弱
		 String[] weakUvTips = {
	     // 1
	        "今天紫外线程度很低，可以不用涂少量防晒霜啦。",
	     // 2
	        "紫外线很弱，小主今天户外活动很舒适呦。",
	     // 3
	        "天气不错，外出素颜更不错。",
	     // 4
	        "即使阴天紫外线也无处不在，隔离霜需随身带。",
	     // 5
	        "即使少了防晒品，也不要少了帽子呦。",
	     // 6
	        "今天出门带个太阳眼镜会很酷噢。",
	     // 7
	        "属弱紫外线辐射天气，无需特别防护噢。",
	     // 8
	        "今天紫外线程度弱，室内可以无需涂擦防晒呀。",
	     // 9
	        "弱紫外线无需担心，今天外出健身很不错呢。",
	     // 10
	        "今天出门涂点润肤乳会更好呀。"
	        };

		// 中等
				String[] moderateUvTips = 
		 {
		 // 1
			"今天紫外线程度出狱平衡状态，需涂擦隔离霜呀。",
			// 2
			"紫外线强度较弱，锦衣出门涂擦12-15之间、PA+的防晒护肤品。",
			 // 3
			"不管阴天晴天，出门别忘了涂擦防晒霜啊。",
			 // 4
			"爱美的女生请多撑把伞啦。",
			 // 5
			"伞和帽子只是遮住了由上而下的紫外线，地面还是会反射，所以防晒乳液仍然要使用。",
			 // 6
			"紫外线程度无害，涂擦少量防晒霜，尽量待在阴凉处吧。",
			 // 7
			"防晒是一种基本的保养，不管阴晴天或雨天，带上你的防晒霜吧。",
			 // 8
			"今天出门穿白色衣服更清爽呦。",
			 // 9
			"吃青椒可以防止外线，今天又可以加一个菜啦。",
			 // 10
			"睡前洗个脸，敷个面膜，美美哒睡觉～",
		 	 };

		 // 强
		 String[] strongUvTips = {
	     // 1
	        "外出需使用SPF大等于15的防晒霜。",
	     // 2
	        "今天紫外线强度较高，尽量待在阴凉处啦。",
	     // 3
	        "猕猴桃含有抗氧化物质，夏天必备水果。",
	     // 4
	        "防晒会引起黑色素沉淀，出外之前需涂抹专用的防晒用品是必要的。",
	     // 5
	        "避开阳光最强时，防晒用品并非万灵丹。",
	     // 6
	        "雨伞的材质会影响隔紫外线的效果，选一把好伞出门很重要啊。",
	     // 7
	        "今天穿长袖比较好喔。",
	     // 8
	        "不适宜外出娱乐，室内和防晒不能少啊。",
	     // 9
	        "今天紫外线偏高，你穿长袖了吗？",
	     // 10
	        "出门半小时前涂好防晒霜啦。"
	        };

		// 很强
		String[] veryStrongUvTips =
		 {
		 // 1
			"今天紫外线非常高，出门要打伞呦。",
			 // 2
			"出门的美眉要带太阳眼镜和阳伞啦。",
			 // 3
			"上午十时间至下午二时最好不要外出。",
			 // 4
			"强烈的紫外线，外出尽量避免露晒时长超过20分钟呦。",
			 // 5
			"建议涂擦SPF20左右、PA++的防晒护肤品。",
			 // 6
			"今天出门需穿长袖和带太阳镜噢。",
			 // 7
			"不适宜外出娱乐，在室内和车内仍需涂擦防晒霜。",
			 // 8
			"西瓜含水量多，对面部皮肤的滋润、营养、防晒、增白效果较好。",
			 // 9
			"紫外线无处不在，晚上敷一敷面膜啦。",
			 // 10
			"强紫外线来袭，多吃水果准没错，关键时刻顶得住！"
		 	 };

		 // 特别强
		String[] extremeUvTips =
		 {
		 // 1
			"蔬菜水果来两斤，植物的放紫外线效果不错呦。",
			 // 2
			"今天紫外线很强烈，应该吃西红柿。",
			 // 3
			"今天不宜穿短裙短袖。",
			 // 4
			"正午前后两三小时，尽量躲避阳光。",
			 // 5
			"上午十时间至下午二时最好不要外出。",
			 // 6
			"出门的美眉要带太阳眼镜和阳伞啦。",
			 // 7
			"强烈的紫外线，外出尽量避免露晒时长超过15分钟呦。",
			 // 8
			"番茄是最好的防晒食物，每天摄入16毫克番茄红素可将晒伤的危险系数下降40%。",
			 // 9
			"防晒持久战，出门要打着小伞呀。",
			 // 10
			"强紫外线，晒到本宝宝啦！"
		 	 };

		String rlt="";
		// Zero is matched exactly, and the following bands start above it. A negative value
		// matches no branch and returns an empty string.
		if(val==0){
			rlt="温馨提示："+noUvTips[index];
		}else if(val>0 && val<=2){
			rlt="温馨提示："+weakUvTips[index];
		}else if(val>2 && val<=5){
			rlt="温馨提示："+moderateUvTips[index];
		}else if(val>5 && val<=7){
			rlt="温馨提示："+strongUvTips[index];
		}else if(val>7 && val<=10){
			rlt="温馨提示："+veryStrongUvTips[index];
		}else if(val>10){
			rlt="温馨提示："+extremeUvTips[index];
		}
		return rlt;
	}
	
	public void showData4(String value) {
	}
	/**
	 * 显示多条历史数据
	 */
	public void showValue(List<Test> list){
		// An empty list leaves the chart as it was; only a non-empty list replaces its data.
		Log.i("--------", "====="+list.size());
		if(list.size()>0){
			// Values and formatted times are gathered in parallel arrays, so index i in both
			// refers to the same record.
			int value[]=new int[list.size()];//测试值
			String dates[]=new String[list.size()];//测试时间
			
			for (int i = 0; i < list.size(); i++) {
				int v=list.get(i).getMvalue();
				value[i]=v;
				long d=list.get(i).getMtime();
				// The record time is turned into the x-axis label text by
				// DateUtils.formatShortDateTime.
				dates[i]=DateUtils.formatShortDateTime(d);
			}
			
			ArrayList<String> xVals = new ArrayList<String>();
			for (int i = 0; i < dates.length; i++) {
				xVals.add((dates[i]));
			}
	
			ArrayList<Entry> yVals = new ArrayList<Entry>();
			for (int i = 0; i < value.length; i++) {
				// Each Entry pairs a value with x index i, so it sits under the label at the same
				// position. The list order is therefore the left-to-right order of the chart.
				yVals.add(new Entry(value[i], i));
			}
	
			 // create a dataset and give it a type
			String typeName="";
			// The dataset label follows the page. Any page outside 1 to 4 gets an empty label.
			switch (itemid) {
				case 1:
					typeName=getString(R.string.water_value);
				break;
	
				case 2:
					typeName=getString(R.string.heart_rate_value);
				break;
				case 3:
					typeName=getString(R.string.ultraviolet_value);	
				break;
				case 4:
					typeName=getString(R.string.oil_value);
				break;
	
				default:
				break;
			}
	
			LineDataSet set1 = new LineDataSet(yVals, typeName);
			set1.setDrawFilled(true);
	
			// The colour resources do not follow the page numbers: page 2 uses test_item_4 and
			// page 4 uses test_item_2. Each page uses the same colour for both the line and the
			// fill.
			switch (itemid) {
			case 1:
				set1.setColor(getResources().getColor(R.color.test_item_1));
				set1.setFillColor(getResources().getColor(R.color.test_item_1));
			break;
	
			case 2:
				set1.setColor(getResources().getColor(R.color.test_item_4));
				set1.setFillColor(getResources().getColor(R.color.test_item_4));
			break;
			case 3:
				set1.setColor(getResources().getColor(R.color.test_item_3));
				set1.setFillColor(getResources().getColor(R.color.test_item_3));
				break;
			case 4:
				set1.setColor(getResources().getColor(R.color.test_item_2));
				set1.setFillColor(getResources().getColor(R.color.test_item_2));
			break;
	
			default:
			break;
			}
	
			set1.setLineWidth(1.5f);
			set1.setCircleSize(4f);
			// -1 is 0xFFFFFFFF, so the point circles are opaque white.
			set1.setCircleColor(-1);
	
			// setData replaces any earlier history, and invalidate below redraws the chart with
			// it.
			LineData data = new LineData(xVals, set1);
			mChart.setData(data);
	
			Legend l = mChart.getLegend();
			l.setForm(Legend.LegendForm.LINE);
			mChart.invalidate();
		}
	}
	
	/**
	 * One instance is shared by all the buttons of a page; it dispatches on the clicked view's id.
	 */
	private class MyOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Clears the previous result and returns to the measuring view before any new
			// measurement starts.
			tv_data.setText("--");
			tv_title.setText("--");
			if(mFlipper.getDisplayedChild() != 0){
				mFlipper.setDisplayedChild(0);// 跳转到主界面
			}
			// startTest arguments as passed here: skin buttons send 2, then 1 to 3 for their
			// position, then 0 for water or 1 for oil; the heart button sends 4, 4, 2; the UV
			// button sends 3, 5, 3.
			int mID = v.getId();
			switch (mID) {
			case R.id.ib_test_1:
				testParts=1;
				// Each skin button sets skinTestCount and isTesting before startTest and clears
				// skin_count and skin_val after it. Cases 1 to 3 and 6 to 8 repeat this same
				// order.
				parentActivity.skinTestCount=1;
				parentActivity.isTesting=true;
				parentActivity.startTest((byte) 2, 1,0);
				parentActivity.skin_count=0;
				Arrays.fill(parentActivity.skin_val,0);
				break;
			case R.id.ib_test_2:
				testParts=2;
				parentActivity.skinTestCount=1;
				parentActivity.isTesting=true;
				parentActivity.startTest((byte) 2, 2,0);
				parentActivity.skin_count=0;
				Arrays.fill(parentActivity.skin_val,0);
				break;
			case R.id.ib_test_3:
				testParts=3;
				parentActivity.skinTestCount=1;
				parentActivity.isTesting=true;
				parentActivity.startTest((byte) 2, 3,0);
				parentActivity.skin_count=0;
				Arrays.fill(parentActivity.skin_val,0);
				break;
			case R.id.LL_go_top:
				// LL_go_top only exists on page 1, so this case is reached only from that page.
				Intent intent2 = new Intent(getActivity(), TopActivity.class);
				startActivity(intent2);
				break;
			case R.id.ib_test_4:
				testParts=0;
				parentActivity.isTesting=true;
				// The heart test resets hrm_count and hrm_val after starting, in the same order
				// the skin tests use for their own counters.
				parentActivity.startTest((byte)4, 4,2);
				parentActivity.hrm_count=0;
				Arrays.fill(parentActivity.hrm_val,0);
				break;
			case R.id.ib_test_5:
				// The UV test clears only the lux readout; it resets no counter or buffer in the
				// activity.
				tv_data2.setText("--");
				testParts=0;
				parentActivity.isTesting=true;
				parentActivity.startTest((byte)3, 5,3);
				break;
			case R.id.ib_test_6:
				testParts=1;
				parentActivity.skinTestCount=1;
				parentActivity.isTesting=true;
				parentActivity.startTest((byte) 2, 1,1);
				parentActivity.skin_count=0;
				Arrays.fill(parentActivity.skin_val,0);
				break;
			case R.id.ib_test_7:
				testParts=2;
				parentActivity.skinTestCount=1;
				parentActivity.isTesting=true;
				parentActivity.startTest((byte) 2, 2,1);
				parentActivity.skin_count=0;
				Arrays.fill(parentActivity.skin_val,0);
				break;
			case R.id.ib_test_8:
				testParts=3;
				parentActivity.skinTestCount=1;
				parentActivity.isTesting=true;
				parentActivity.startTest((byte) 2, 3,1);
				parentActivity.skin_count=0;
				Arrays.fill(parentActivity.skin_val,0);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The two listener interfaces require these callbacks, and every body is empty, so selecting
	 * or gesturing on the chart triggers nothing in this fragment.
	 */
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

	}
	
	@Override
	public void onNothingSelected() {

	}
	
	@Override
	public void onChartLongPressed(MotionEvent me) {
		
	}
	
	@Override
	public void onChartDoubleTapped(MotionEvent me) {
		
	}
	
	@Override
	public void onChartSingleTapped(MotionEvent me) {
		
	}
	
	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
		
	}
	
	@Override
	public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
		
	}
	
	@Override
	public void onChartTranslate(MotionEvent me, float dX, float dY) {
		
	}
}

/*
 * Shows the signed-in user's life stage as a four-row list, marks the current one and opens a
 * settings screen for whichever row is tapped. onCreate sends a user who is not logged in to the
 * login screen and stops there. Otherwise it copies the login User, builds rows through getData
 * and binds them with MyAdapter, which reads the shared mData field. A tap starts
 * SetStatusActivity for a result, and onActivityResult copies the returned values into user, saves
 * it through upInfo and rebuilds the rows with refreshList. The user field and currStatus are the
 * state every step shares.
 */
package com.telretor.meione.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.entity.User;
import com.telretor.meione.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStatusActivity extends BaseActivity {

	// 我的状态 ACTION
	public static final String ACTION_USER_STATUS_VALUE = "com.telretor.meione.activity.MyStatusActivity.ACTION_USER_STATUS_VALUE";
	private ListView lv_status;	
	private BaseApplication appContext;// 全局Context
	private List<Map<String, Object>> mData;
	private MyAdapter adapter;
	private Handler mHandler;
	private LoadingDialog loading;
	private TextView topTxt;	
	private LinearLayout onBackLinear;
	
	/**
	 * Request code for SetStatusActivity; onActivityResult ignores results that come back with any
	 * other code.
	 */
	int REQUEST_CODE_STATUS = 1;
	
	/**
	 * Status code from 1 to 4, matching the row ids; getData rewrites it from user and
	 * onActivityResult from the returned extras.
	 */
	private int currStatus;
	/**
	 * Placeholder until onCreate replaces it with the login info; getData and openSetStatus read
	 * it, and onActivityResult edits it.
	 */
	User user = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mystatus);

		appContext = (BaseApplication) getApplication();
		// A guest is sent to LoginActivity with login type 3 and this screen closes, so views and
		// data are never set up in that case.
		if (!appContext.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("curLoginType", 3);
			startActivity(intent);
			finish();
		} else {
			user = appContext.getLoginInfo();
			
			onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
			
			onBackLinear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in = new Intent();
					// Back returns RESULT_OK with an empty Intent, so the caller sees a normal
					// close rather than a cancel.
					setResult(RESULT_OK, in);
					finish();
				}
			});
			
			initViews();
			initData();
		}
	}

	@Override
	protected void initViews() {
		lv_status = (ListView) findViewById(R.id.lv_my_status);
	}

	@Override
	protected void initEvents() {
		
	}

	/**
	 * 获得列表数据
	 * @return
	 */
	private List<Map<String, Object>> getData() {
	    // Builds one map per status with the keys id (1 to 4), title, status and info. Status is
	    // true only for the row whose id equals currStatus, and info is filled only for that row.
	    // For example, status 3 with due date D gives 预产期D on row 3 and empty strings elsewhere. A
	    // status outside 1 to 4 checks no row.
	    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	    currStatus = user.getUserStatus();
	  //我要记经期
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("id", 1);
	    map.put("title", "我要记经期");
	    map.put("status", currStatus == 1);	 // 当前状态   
	    map.put("info", currStatus == 1 ? "经期"+user.getPeriodLength()+"天，周期"+user.getDefaultCycle()+"天" : "");
	    list.add(map);
	  
	    //我在备孕
	    Map<String, Object> map1 = new HashMap<String, Object>();
	    map1.put("id", 2);
	    map1.put("title", "我在备孕");
	    map1.put("status", currStatus == 2); // 当前状态	    
	    map1.put("info", currStatus == 2?"经期"+user.getPeriodLength()+"天，周期"+user.getDefaultCycle()+"天":"");
	    list.add(map1);
	    
	    //我怀孕了
	    Map<String, Object> map2 = new HashMap<String, Object>();
	    map2.put("id", 3);
	    map2.put("title", "我怀孕了");
	    map2.put("status", currStatus == 3); // 当前状态	    
	    map2.put("info", currStatus == 3?"预产期"+user.getDueDate():"");
	    list.add(map2);
	    
	    //我是辣妈
	    Map<String, Object> map3 = new HashMap<String, Object>();
	    map3.put("id", 4);
	    map3.put("title", "我是辣妈");
	    map3.put("status", currStatus == 4); // 当前状态    
	    map3.put("info", currStatus == 4?"宝宝出生日"+user.getBabyBirthday()+"|经期"+user.getPeriodLength()+"天，周期"+user.getDefaultCycle()+"天":"");
	    list.add(map3);
	    
	    return list;
	}

	/**
	 * 打开状态设置页
	 * @param _id
	 */
	public void openSetStatus(int _id) {
		Intent intent = new Intent(this, SetStatusActivity.class);
		// List rows carry ids 1 to 4, so taps from the list always take this branch and pass the
		// current values as presets for the settings screen.
		if(_id > 0){
			intent.putExtra("com.telretor.meione.activity.SetStatusActivity.ACTION_USER_STATUS_VALUE", _id);
			
			// 经期，周期，宝宝生日，预产期, 预设值
			intent.putExtra("com.telretor.meione.activity.SetStatusActivity.ACTION_USER_PERIOD_LENGTH", user.getPeriodLength());
			intent.putExtra("com.telretor.meione.activity.SetStatusActivity.ACTION_DEFAULT_CYCLE", user.getDefaultCycle());
			intent.putExtra("com.telretor.meione.activity.SetStatusActivity.ACTION_USER_DUE_DATE", user.getDueDate());
			intent.putExtra("com.telretor.meione.activity.SetStatusActivity.ACTION_USER_BABY_BIRTHDAY", user.getBabyBirthday());
				
			startActivityForResult(intent, REQUEST_CODE_STATUS);			
		}else{
			// Without a positive id, the settings screen opens with no presets and no result comes
			// back here.
			startActivity(intent);
		}
		
		// The slide animation applies to both branches and must follow the start call to affect
		// that transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); // 切换动画
	}
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 回调状态
		 if(requestCode == REQUEST_CODE_STATUS){
			 if(resultCode == RESULT_OK){					
				Bundle bundle = data.getExtras();
				 // getInt returns 0 for a missing key, so a result without a status leaves every
				 // row unchecked.
				 int _status = bundle.getInt("user_b_status");
				 currStatus = _status;
				 // Statuses 1 and 2 return period length and cycle, 3 returns only the due date,
				 // and 4 returns cycle, period and baby birthday. Fields that a status does not
				 // return keep their old values in user.
				 if(_status == 1 || _status == 2){
					 int _defaultCycle = bundle.getInt("user_b_defaultCycle");
					 int _periodLength = bundle.getInt("user_b_periodLength");				
						
					// 设置信息
					user.setDefaultCycle(_defaultCycle);
					user.setPeriodLength(_periodLength);
				 }else if(_status == 3){
					 String _dueDate = bundle.getString("user_b_dueDate");
					 user.setDueDate(_dueDate);
				 }else if(_status == 4){
					 int _defaultCycle = bundle.getInt("user_b_defaultCycle");
					 int _periodLength = bundle.getInt("user_b_periodLength");
					 String _babyBirthday = bundle.getString("user_b_babyBirthday");
					// 设置信息
					user.setDefaultCycle(_defaultCycle);
					user.setPeriodLength(_periodLength);
					user.setBabyBirthday(_babyBirthday);
				 }
				 
				// The status is stored after the detail fields so upInfo saves one complete User,
				// and the list is then rebuilt from it.
				user.setUserStatus(_status);
				upInfo();
				refreshList();	// 刷新列表
			 }
		 }
	}
	 
	private void refreshList(){
		// 刷新
		mData = getData();
		// MyAdapter reads the mData field on every call, so swapping the list and notifying is
		// enough and no new adapter is needed.
		adapter.notifyDataSetChanged();
	}

	 // 提交修改
	  private void upInfo(){
		    try
		    {
		    	// saveLoginInfo runs first, and if it throws, updateUser is skipped. Either
		    	// failure is only printed, so the caller still refreshes the list with the new
		    	// values.
		    	appContext.saveLoginInfo(user);
		    	appContext.updateUser(user);
		    }
		    catch (AppException e)
		    {
		      e.printStackTrace();
		    }
	  }

	private void initData() {
		mData = getData();
		adapter = new MyAdapter(appContext);
		lv_status.setAdapter(adapter);
		
		lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row's stored id rather than its position, so openSetStatus gets the
				// status code directly.
				int itemid = (Integer) mData.get(position).get("id");
				openSetStatus(itemid);
			}
		});
	}

	/**
	 * Holds a recycled row's child views so getView skips the findViewById lookups after the first
	 * inflate.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows mData, so it picks up the list that refreshList swaps in.
			return mData.size();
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
			ViewHolder holder = null;
			// New rows are inflated once and tagged with their holder; recycled rows reuse that
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.list_item_mystatus,
						null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Boolean status = (Boolean) mData.get(position).get("status");
			// INVISIBLE rather than GONE keeps the mark's space in the layout whether the row is
			// checked or not.
			if (status) {
				holder.img.setVisibility(View.VISIBLE);
			} else {
				holder.img.setVisibility(View.INVISIBLE);
			}
			holder.title.setText((String) mData.get(position).get("title"));
			holder.info.setText((String) mData.get(position).get("info"));
			return convertView;
		}
	}
}

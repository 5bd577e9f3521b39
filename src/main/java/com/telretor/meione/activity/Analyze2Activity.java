/*
 * Lists one user's test records for a single item type, taken from the "programId" extra. onCreate
 * sets the list header caption from that type, then calls initData. initData creates mHandler and
 * starts a worker thread that fetches the records through BaseApplication.getTestList. The thread
 * posts either the TestList or an AppException to mHandler. On the UI thread, the handler copies
 * the records into lvTestData and attaches a new MyAdapter, which reads lvTestData each time it
 * binds a row.
 */
package com.telretor.meione.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.entity.Test;
import com.telretor.meione.entity.TestList;
import com.telretor.meione.utils.DateUtils;
import com.telretor.meione.view.NoScrollListview;

import java.util.ArrayList;
import java.util.List;

public class Analyze2Activity extends Activity {

	private static final String TAG = "Analyze_2";

	private BaseApplication appContext;

	/**
	 * Never assigned in this class, so it keeps its default 0 and the load requests page 0.
	 */
	private int pageIndex;

	private Handler mHandler;

	private int userid;

	private NoScrollListview lv_recordinfo;
	private View lvHeader;
	private TextView tv_test_title;

	private List<Test> lvTestData = new ArrayList<Test>();

	public MyAdapter adapter = null;

	private int item_type = 0; // 项目类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyze_2);

		appContext = (BaseApplication) getApplication();
		// 初始化数据
		item_type = getIntent().getIntExtra("programId", 0);
		userid = appContext.loginUid;

		lv_recordinfo = (NoScrollListview) findViewById(R.id.lv_record_info);
		lvHeader = View.inflate(this, R.layout.header_test_list, null);
		tv_test_title = (TextView) lvHeader.findViewById(R.id.tv_test_title);

		// 设置行头
		if (item_type == 1 || item_type == 2) {

			// Only types 1 and 2 get a caption; every other type, including the default 0 when the
			// extra is missing, shows an empty title.
			tv_test_title.setText(getString(R.string.parts));

		} else if (item_type == 3 || item_type == 6) {

			tv_test_title.setText("");

		} else if (item_type == 4 || item_type == 5) {

			tv_test_title.setText("");
		} else {
			tv_test_title.setText("");
		}

		// 设置header
		lv_recordinfo.addHeaderView(lvHeader);

		initData();// 开启异步获取列表数据

	}

	private void initData() {

		// A Handler built with no looper binds to the thread running initData, here the UI thread,
		// so handleMessage may touch views. It must be assigned before loadLvTestData starts the
		// thread, because that thread calls mHandler.sendMessage.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Success means a non-negative what (the page size) with the TestList in obj; the
				// catch path sets what to -1 and puts the AppException in obj.
				if (msg.what >= 0 && msg.obj != null) {

					TestList tlist = (TestList) msg.obj;

					lvTestData.clear();// 先清除原有数据

					lvTestData.addAll(tlist.getTestlist());

					// The adapter holds no copy of the data; it reads lvTestData directly, so the
					// list must be refilled before the adapter is set.
					adapter = new MyAdapter(appContext);

					lv_recordinfo.setAdapter(adapter);

					lv_recordinfo
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

								}
							});

				} else {
					if (msg.obj != null) {
						((AppException) msg.obj).makeToast(Analyze2Activity.this);
					}
				}
			}
		};

		// 异步加载初始话数据后，才能进行接下来的操作

		loadLvTestData(userid, pageIndex, 1);

	}

	private void loadLvTestData(final int userid,
			final int pageIndex, final int action) {

		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Actions 1, 2 and 3 all request a refresh; initData passes 1, so isRefresh is
				// true.
				if (action == 2 || action == 3 || action == 1)
					isRefresh = true;
				try {

					Log.e(TAG, Integer.toString(userid) + "---------------"
							+ pageIndex);
					// Whole seconds since the epoch: the long division truncates first, so
					// 12345678 ms gives 12345 and ceil leaves it unchanged.
					int _time = (int) Math.ceil(System.currentTimeMillis() / 1000);

					TestList list = appContext.getTestList(item_type, userid,
							_time, isRefresh, pageIndex, 365);
					msg.what = list.getPageSize();
					msg.obj = list;

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}

				msg.arg1 = action;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * listview 的适配器
	 * 
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return lvTestData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a holder is built only when there is no convertView, otherwise
			// the one stored as its tag is reused, so every view is set again on each call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.test_listitem, null);
				holder.mImage = (ImageView) convertView
						.findViewById(R.id.iv_img);
				holder.mValue = (TextView) convertView
						.findViewById(R.id.tv_value);
				holder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			
			Test test = lvTestData.get(position);
			String _v = Integer.toString(test.getMvalue());
			String _t = DateUtils.formatDateTime(test.getMtime());
			String _util = "";
			int _c = test.getType();

			// The unit depends on type: 1 and 2 get "%", 4 gets "次/分", any other type gets none,
			// so mvalue 45 with type 1 shows "45%".
			switch (_c) {
			case 1:
			case 2:
				_util = "%";
				break;
			case 4:
				_util = "次/分";
				break;
			}

			holder.mValue.setText(_v+_util);
			holder.mTime.setText(_t);

			// Parts values other than 1 to 3 clear the image a recycled row may carry.
			if (test.getParts() == 1) {
				holder.mImage.setImageResource(R.drawable.ic_jilu_eyes_active);
			} else if (test.getParts() == 2) {
				holder.mImage.setImageResource(R.drawable.ic_jilu_face_active);
			} else if (test.getParts() == 3) {
				holder.mImage.setImageResource(R.drawable.ic_jilu_hand_active);
			} else {
				holder.mImage.setImageDrawable(null);
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's image and two text views so getView skips findViewById on recycled rows.
	 */
	public final class ViewHolder {
		public ImageView mImage;
		public TextView mValue;
		public TextView mTime;
		
	}

}// end of activity

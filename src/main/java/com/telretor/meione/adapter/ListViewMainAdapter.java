/*
 * Binds a list of Tips to rows showing their content, a short input time, an optional time-of-day
 * label and a status icon, and lets the user toggle a tip's use status. getView reuses rows
 * through a ViewHolder kept in the row's tag, stores the bound Tips in that holder, and tags the
 * holder onto the status icon and title so one click listener can find the tip at click time. A
 * click sends setTipsUse on a background thread, and a Handler made on the main thread flips the
 * status and icon once the server answers. The constructor also builds a tools popup that
 * showPopTools shows at given coordinates.
 */
package com.telretor.meione.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.Tips;
import com.telretor.meione.utils.BitmapManager;
import com.telretor.meione.utils.DateUtils;
import com.telretor.meione.utils.UIHelper;

import java.util.List;

/**
 * 主页Tips适配器
 * 
 */
public class ListViewMainAdapter extends MyBaseAdapter {

	private boolean tFlag_0 = true;// 凌晨
	private boolean tFlag_1 = true;// 上午
	private boolean tFlag_2 = true;// 下午
	private boolean tFlag_3 = true;// 晚上

	/**
	 * Replaced on every getView call; only newly inflated rows attach the instance that is current
	 * at that moment.
	 */
	public ItemOnclickListener mOnclickListener = null;
	private PopupWindow popupWindowTools;
	private int h;
	public Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Tips> listItems;
	private BitmapManager bmpManager;
	private View v1, v2;

	public ListViewMainAdapter(Context context, List<Tips> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.widget_dface_loading));
		// The popup is built once, here, so showPopTools can be called any time after
		// construction.
		initPopWindow();
	}

	@Override
	public int getCount() {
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

	// 得到一个view
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		mOnclickListener = new ItemOnclickListener();
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = listContainer.inflate(R.layout.tips_listitem, null);

			viewHolder.mDate = (TextView) view
					.findViewById(R.id.tv_tips_date);
			viewHolder.mTitle = (TextView) view
					.findViewById(R.id.tv_tips_title);
			viewHolder.mTime = (TextView) view
					.findViewById(R.id.tv_tips_time);
			viewHolder.mStatus = (ImageView) view
					.findViewById(R.id.iv_tips_status);
			viewHolder.mStatus.setOnClickListener(mOnclickListener);
			viewHolder.mTitle.setOnClickListener(mOnclickListener);
			// A placeholder only; it is overwritten with the real tip on every bind further down.
			viewHolder.tips=new Tips();
			// 设置缓存
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Tips _tips = listItems.get(position);
		viewHolder.mTitle.setText(_tips.getContent());
		long _t = _tips.getInputtime();
		String strTime = DateUtils.formatShortDateTime(_t);
		viewHolder.mTime.setText(strTime);
		// Tflage values 0 to 3 each pick one of the four labels; any other value clears the text
		// and sets GONE so the label takes no space.
		if (_tips.getTflage() == 0) {
			viewHolder.mDate.setText("凌晨");
			viewHolder.mDate.setVisibility(View.VISIBLE);
		} else if (_tips.getTflage() == 1) {
			viewHolder.mDate.setText("上午");
			viewHolder.mDate.setVisibility(View.VISIBLE);
		} else if (_tips.getTflage() == 2) {
			viewHolder.mDate.setText("下午");
			viewHolder.mDate.setVisibility(View.VISIBLE);
		} else if (_tips.getTflage() == 3) {
			viewHolder.mDate.setText("晚上");
			viewHolder.mDate.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mDate.setText("");
			viewHolder.mDate.setVisibility(View.GONE);
		}

		// status
		if (_tips.getUse_status() != 1)
			viewHolder.mStatus.setImageResource(R.drawable.ic_list_normal);
		else
			viewHolder.mStatus.setImageResource(R.drawable.ic_list_active);
		
		// Rebinding the holder's tip on each call lets a recycled row's listener act on the tip it
		// shows now.
		viewHolder.tips=_tips;
		viewHolder.mStatus.setTag(viewHolder);
		viewHolder.mTitle.setTag(viewHolder);
		return view;
	}

	static class ViewHolder {
		public TextView mDate;
		public TextView mTime;
		public TextView mTitle;
		public ImageView mStatus;
		public Tips tips;
	}

	// view中点击事件
	private class ItemOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The status icon and the title both lead to the same toggle; clicks from any other
			// view id do nothing.
			int mID = v.getId();
			switch (mID) {
			case R.id.iv_tips_status:
			case R.id.tv_tips_title:
				final ViewHolder vh=(ViewHolder)v.getTag();
				final Tips _t=vh.tips;
				final BaseApplication ac =(BaseApplication)context.getApplicationContext();
				if(!ac.isLogin()){
					UIHelper.showLoginDialog(context);
				}else{
					final int uid=ac.getLoginUid();
					// Created on the main thread inside onClick, so the icon change in
					// handleMessage happens there.
					final Handler handler =new Handler(){
						  @SuppressWarnings("unchecked")
						@Override
						public void handleMessage(Message msg) {
							if(msg.what==1){
								Result res=(Result)msg.obj;
								// When res.OK() is false the tip and icon stay as they are and no
								// message is shown.
								if(res.OK()){
									   if(_t.getUse_status()==1)
										   {
										        _t.setUse_status(0);
										        if (vh.tips == _t) // the row may show another tip by now
									            vh.mStatus.setImageResource(R.drawable.ic_list_normal);
										   }
									   else
										   {
										        _t.setUse_status(1);
										        if (vh.tips == _t)
										        vh.mStatus.setImageResource(R.drawable.ic_list_active);
										   }
								   }
							}else{
									  	((AppException)msg.obj).makeToast(context);
							}
						}
						   
					   };
					   new Thread(){
						   public void run() {
							  Message msg=new Message();
								 try {
									 Result res=null;
									 // The new status is the opposite of the current one: 1 sends
									 // 0, any other value sends 1.
									 if(_t.getUse_status()==1)
									      res=ac.setTipsUse(uid, _t.getId(), 0);
									 else
									      res=ac.setTipsUse(uid, _t.getId(), 1);
									   msg.what=1;
									   msg.obj=res;
								} catch (AppException e) {
									e.printStackTrace();
									msg.what=-1;
									msg.obj=e;
								}
								// Sent on success and on AppException alike, so the handler always
								// receives one message per click.
								handler.sendMessage(msg);
						    }
					    }.start();
				}
				break;
			}
		}
	}

	/**
	 * The popup is placed at absolute x, y with NO_GRAVITY; focusability and outside touch are set
	 * after showing, so update() is called to apply them to the visible window.
	 */
	public void showPopTools(View parent, int x, int y, final int postion) {
		popupWindowTools.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		popupWindowTools.setFocusable(true);
		popupWindowTools.setOutsideTouchable(true);
		popupWindowTools.update();

	}

	/**
	 * The window sizes itself to the inflated tips_tools_pop content.
	 */
	private void initPopWindow() {
		View toolsView = listContainer.inflate(R.layout.tips_tools_pop,
				null);
		popupWindowTools = new PopupWindow(toolsView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A fully transparent ColorDrawable gives the popup a background without drawing one,
		// which PopupWindow needs on older platforms for outside touches to dismiss it.
		popupWindowTools.setBackgroundDrawable(new ColorDrawable(0));
		popupWindowTools.setAnimationStyle(R.style.PopMenuAnimation);
	}

}

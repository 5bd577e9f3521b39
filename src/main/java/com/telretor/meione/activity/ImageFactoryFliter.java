/*
 * Lets the user pick a filter for one photo from a row of ten thumbnail blocks and rotate the
 * result. init loads the bitmap from a path, builds the filter list and blocks, and marks block 0
 * selected. Each thumbnail is rendered on its own thread and handed back through a Handler that
 * fills in the block and makes it clickable. Picking a block re-filters the original bitmap into
 * mSelectBitmap, which getBitmap returns.
 */
package com.telretor.meione.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telretor.meione.R;
import com.telretor.meione.utils.PhotoUtils;
import com.telretor.meione.view.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageFactoryFliter extends ImageFactory {
	
	private String mPath;
	
	private RotateImageView mRivImage;
	
	/**
	 * Indexes match mFilterItems, so block i shows and applies filter i.
	 */
	private View[] mFliterBlocks;
	
	private List<FilterItem> mFilterItems;
	
	private Bitmap mBitmap; //mBitmap为原始图像
	private Bitmap mSelectBitmap;	//mSelectBitmap为mBitmap经滤镜或旋转后的图像(默认和mBitmap相同)
	
	/**
	 * Index into both mFilterItems and mFliterBlocks; 0 is the default filter and is selected
	 * after init.
	 */
	private int mSelectBlock = 0;
	
	
	/**
	 * Replaced on each initSubView call; every instance does the same work, so a thread may post
	 * through whichever one was set last.
	 */
	private Handler mHandler;
	
	
	
	//滤镜枚举
	public enum FilterType{
		默认,
		黑白,
		版画,
		怀旧,
		冰冻,
		连环,
		铸融,
		柔化,
		羽化,
		浮雕,
		油画,
		反色,
		光照,
		LOMO,
		哈哈镜
	}
	
	//滤镜类
	public class FilterItem{
		public FilterType mFilterType;
		public String mFilterName;
		
		public FilterItem(FilterType mFilterType,String mFilterName)
		{
			this.mFilterType = mFilterType;
			this.mFilterName = mFilterName;
		}
	}
	
	
	public ImageFactoryFliter(ImageFactoryActivity mActivity,
			View mContentRootView) {
		super(mActivity, mContentRootView);
	}
	
	@Override
	public void initViews() {
		mRivImage = (RotateImageView) findViewById(R.id.imagefactory_fliter_riv_image);
	}
	
	@Override
	public void initEvents() {

	}
	
	public void Rotate()
	{
		// Rotates the displayed image right by 90 degrees and keeps the view's returned bitmap as
		// the current result; each call turns it another 90.
		mSelectBitmap = mRivImage.rotate(RotateImageView.RotateType.RIGHT,90);
	}
	
	public Bitmap getBitmap()
	{
		return mSelectBitmap;
	}
	
	/**
	 * If the file cannot be decoded, nothing else is set up, and getBitmap returns null on a fresh
	 * instance.
	 */
	public void init(String mPath)
	{
		this.mPath = mPath;
		mBitmap = PhotoUtils.getBitmapFromFile(this.mPath);
		if(mBitmap!=null)
		{
			mSelectBitmap = mBitmap;
			mRivImage.setImageBitmap(mBitmap);
			
			initFilterList();
			initFilterBlocks();
			
			refreshBlockBg();
		}
	}
	
	private void initFilterList()
	{
		// Ten of the fifteen FilterType values are used. Their order here decides which block
		// shows which filter, and the count must stay at ten to fit mFliterBlocks.
		mFilterItems = new ArrayList<FilterItem>();
		
		FilterItem filterItem_1= new FilterItem(FilterType.默认,"默认");
		FilterItem filterItem_2 = new FilterItem(FilterType.黑白,"黑白");
		FilterItem filterItem_4 = new FilterItem(FilterType.怀旧,"怀旧");
		FilterItem filterItem_5 = new FilterItem(FilterType.冰冻,"冰冻");
		FilterItem filterItem_8 = new FilterItem(FilterType.柔化,"柔化");
		FilterItem filterItem_9 = new FilterItem(FilterType.羽化,"羽化");
		FilterItem filterItem_12 = new FilterItem(FilterType.反色,"反色");
		FilterItem filterItem_13 = new FilterItem(FilterType.光照,"光照");
		FilterItem filterItem_14 = new FilterItem(FilterType.LOMO,"LOMO");
		FilterItem filterItem_15 = new FilterItem(FilterType.哈哈镜,"哈哈镜");
		
		mFilterItems.add(filterItem_1);
		mFilterItems.add(filterItem_2);
		mFilterItems.add(filterItem_4);
		mFilterItems.add(filterItem_5);
		mFilterItems.add(filterItem_8);
		mFilterItems.add(filterItem_9);
		
		mFilterItems.add(filterItem_12);
		mFilterItems.add(filterItem_13);
		mFilterItems.add(filterItem_14);
		mFilterItems.add(filterItem_15);
	}
	
	private void initFilterBlocks()
	{
		// Sized to ten to match the filter list, because the loop below indexes this array by list
		// position.
		mFliterBlocks = new View[10];
		mFliterBlocks[0] = findViewById(R.id.imagefactory_fliter_item_1);
		mFliterBlocks[1] = findViewById(R.id.imagefactory_fliter_item_2);
		mFliterBlocks[2] = findViewById(R.id.imagefactory_fliter_item_3);
		mFliterBlocks[3] = findViewById(R.id.imagefactory_fliter_item_4);
		mFliterBlocks[4] = findViewById(R.id.imagefactory_fliter_item_5);
		mFliterBlocks[5] = findViewById(R.id.imagefactory_fliter_item_6);
		mFliterBlocks[6] = findViewById(R.id.imagefactory_fliter_item_7);
		mFliterBlocks[7] = findViewById(R.id.imagefactory_fliter_item_8);
		mFliterBlocks[8] = findViewById(R.id.imagefactory_fliter_item_9);
		mFliterBlocks[9] = findViewById(R.id.imagefactory_fliter_item_10);
		
		for(int i=0;i<mFilterItems.size();i++)
		{
			initSubView(i);
		}
	}
	
	private void initSubView(int i)
	{
		mHandler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				// A null thumbnail leaves the block without image, label or click listener, so it
				// cannot be chosen.
				if(msg.obj!=null)
				{
					int mPos = msg.what;
					View cover = mFliterBlocks[mPos].findViewById(R.id.filter_item_cover);
					// The tag carries the block index into onClick; for example, tapping block 3
					// sets mSelectBlock to 3, which is the 冰冻 filter in initFilterList.
					cover.setTag(mPos);
					cover.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							
							mSelectBlock = (Integer)v.getTag();
							
							refreshBlockBg();
							changeImage();
						}
					});
					
					ImageView image = (ImageView) mFliterBlocks[mPos].findViewById(R.id.filter_item_image);
					TextView text = (TextView) mFliterBlocks[mPos].findViewById(R.id.filter_item_text);
					image.setImageBitmap((Bitmap) msg.obj);
					text.setText(mFilterItems.get(mPos).mFilterName);
				}
			}
		};
		
		loadThread(i);
	}
	
	private void loadThread(final int i)
	{
		new Thread()
		{
			public void run() 
			{
				Message msg = new Message();
				msg.what = i;
				// Runs the filter on the full original bitmap off the UI thread, and msg.what
				// carries the block index back to the Handler.
				msg.obj = PhotoUtils.getFilter(mFilterItems.get(i).mFilterType, mBitmap);
				
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void refreshBlockBg()
	{
		for(int i=0;i<mFilterItems.size();i++)
		{
			View cover = mFliterBlocks[i].findViewById(R.id.filter_item_cover);
			// Exactly one cover is marked selected, and that selected state drives its highlighted
			// look.
			if(mSelectBlock == i)
			{
				cover.setSelected(true);
			}else{
				cover.setSelected(false);
			}
		}
	}
	
	private void changeImage()
	{
		// Always filters mBitmap, the unrotated original, so choosing a filter replaces any
		// earlier rotation or filter.
		mSelectBitmap = PhotoUtils.getFilter(mFilterItems.get(mSelectBlock).mFilterType, mBitmap);
		mRivImage.setImageBitmap(mSelectBitmap);
	}
	
}

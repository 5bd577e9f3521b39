package com.camera.app.camera.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.camera.app.camera.EffectService;
import com.camera.app.camera.adapter.StickerToolAdapter;
import com.camera.app.camera.effect.FilterEffect;
import com.camera.app.camera.util.GPUImageFilterTools;
import com.camera.app.model.Addon;
import com.camera.app.model.FeedItem;
import com.camera.app.model.TagItem;
import com.customview.LabelView;
import com.telretor.meione.R;
import com.telretor.meione.activity.BaseActivity;
import com.telretor.meione.utils.FileUtils;
import com.telretor.meione.utils.PhotoUtils;
import com.telretor.meione.utils.UIHelper;

import de.greenrobot.event.EventBus;
import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片处理: the picture of the extra "path" with a filter, stickers and tags. 完成 saves it and
 * posts it as a FeedItem on EventBus.
 */
public class PhotoProcessActivity extends BaseActivity {

	// 贴纸
	private static final int[] STICKERS = { R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
			R.drawable.sticker_4 };

	private LinearLayout mBack, mFilterList, mTagBar;
	private Button mDone, mTabFilter, mTabSticker, mTabTag, mTagAdd;
	private View mFilterBar;
	private RelativeLayout mArea;
	private ImageView mImage;
	private RecyclerView mStickerList;
	private EditText mTagText;

	private GPUImage mGPUImage;
	private Bitmap mBitmap;// 图片和贴纸
	private Bitmap mShown;// mBitmap经滤镜后的图像
	private FilterEffect mEffect;
	private List<TagItem> mTags = new ArrayList<TagItem>();
	// 下一个标签的位置 (fractions of the picture's width)
	private float mTagX = 0.5f, mTagY = 0.5f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_process);
		Bitmap bitmap = PhotoUtils.getBitmapFromFile(getIntent().getStringExtra("path"));
		if (bitmap == null) {
			showCustomToast("图片无法读取");
			finish();
			return;
		}
		mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		mGPUImage = new GPUImage(this);
		initViews();
		initEvents();
		mEffect = EffectService.getInst().getLocalFilters().get(0);
		showPicture();
	}

	@Override
	protected void initViews() {
		mBack = (LinearLayout) findViewById(R.id.LL_back);
		mDone = (Button) findViewById(R.id.photo_done);
		mArea = (RelativeLayout) findViewById(R.id.photo_area);
		mImage = (ImageView) findViewById(R.id.photo_image);
		mTabFilter = (Button) findViewById(R.id.photo_tab_filter);
		mTabSticker = (Button) findViewById(R.id.photo_tab_sticker);
		mTabTag = (Button) findViewById(R.id.photo_tab_tag);
		mFilterBar = findViewById(R.id.photo_filter_bar);
		mFilterList = (LinearLayout) findViewById(R.id.photo_filter_list);
		mStickerList = (RecyclerView) findViewById(R.id.photo_sticker_list);
		mTagBar = (LinearLayout) findViewById(R.id.photo_tag_bar);
		mTagText = (EditText) findViewById(R.id.photo_tag_text);
		mTagAdd = (Button) findViewById(R.id.photo_tag_add);

		for (final FilterEffect effect : EffectService.getInst().getLocalFilters()) {
			TextView item = new TextView(this);
			item.setText(effect.getTitle());
			item.setPadding(16, 16, 16, 16);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mEffect = effect;
					showPicture();
				}
			});
			mFilterList.addView(item);
		}

		List<Addon> addons = new ArrayList<Addon>();
		for (int id : STICKERS) {
			addons.add(new Addon(id));
		}
		StickerToolAdapter stickerAdapter = new StickerToolAdapter(this, addons);
		stickerAdapter.setOnItemClickListener(new StickerToolAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				addSticker(STICKERS[position]);
			}
		});
		mStickerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mStickerList.setAdapter(stickerAdapter);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(UIHelper.finish(this));
		View.OnClickListener tabs = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFilterBar.setVisibility(v == mTabFilter ? View.VISIBLE : View.GONE);
				mStickerList.setVisibility(v == mTabSticker ? View.VISIBLE : View.GONE);
				mTagBar.setVisibility(v == mTabTag ? View.VISIBLE : View.GONE);
			}
		};
		mTabFilter.setOnClickListener(tabs);
		mTabSticker.setOnClickListener(tabs);
		mTabTag.setOnClickListener(tabs);
		// 点击图片: the next tag goes there
		mArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && v.getWidth() > 0) {
					mTagX = event.getX() / v.getWidth();
					mTagY = event.getY() / v.getWidth();
					mTabTag.performClick();
				}
				return true;
			}
		});
		mTagAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTag(mTagText.getText().toString().trim());
			}
		});
		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void showPicture() {
		mGPUImage.setImage(mBitmap);
		mGPUImage.setFilter(GPUImageFilterTools.createFilterForType(mEffect.getType()));
		mShown = mGPUImage.getBitmapWithFilterApplied();
		mImage.setImageBitmap(mShown);
	}

	/** 贴纸 in the middle of the picture, a quarter of its width. */
	private void addSticker(int drawable) {
		Bitmap sticker = BitmapFactory.decodeResource(getResources(), drawable);
		float side = mBitmap.getWidth() / 4f, cx = mBitmap.getWidth() / 2f, cy = mBitmap.getHeight() / 2f;
		new Canvas(mBitmap).drawBitmap(sticker, null, new RectF(cx - side / 2, cy - side / 2, cx + side / 2,
				cy + side / 2), null);
		showPicture();
	}

	private void addTag(String name) {
		if (name.length() == 0) {
			showCustomToast("请输入标签");
			return;
		}
		TagItem tag = new TagItem();
		tag.setName(name);
		tag.setX(mTagX);
		tag.setY(mTagY);
		// 右半边的标签文字在圆点左边
		tag.setLeft(mTagX > 0.5f);
		mTags.add(tag);
		LabelView label = new LabelView(this);
		label.init(tag);
		label.draw(mArea, (int) (mTagX * mArea.getWidth()), (int) (mTagY * mArea.getWidth()), tag.isLeft());
		mTagText.setText("");
	}

	private void save() {
		String path = FileUtils.getAppCache(this, "photo") + System.currentTimeMillis() + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(path);
			mShown.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			showCustomToast("图片保存失败");
			return;
		}
		EventBus.getDefault().post(new FeedItem(path, mTags));
		setResult(RESULT_OK);
		finish();
	}
}

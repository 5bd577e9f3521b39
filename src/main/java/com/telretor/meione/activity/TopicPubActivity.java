/*
 * Composes and publishes a forum topic made of a title, body text, a grid of album pictures with
 * tags, an optional picked or camera image, a press-and-hold voice clip or a recorded video, plus
 * the address shown from location updates. Draft title, body and image path are written to
 * application properties on every edit, under keys suffixed with the category id, and restored in
 * initView. The picture list is kept as JSON in preferences under "FEED_INFO" and grows through
 * EventBus FeedItem events. pubTopic builds a Topic, uploads it on a worker thread, and a
 * main-thread Handler either clears the drafts and finishes or restores the form. The recorder
 * touch listener, a one-second timer task and an amplitude poll task share isRecording,
 * IS_OVERTIME and mTimerSeconds to cap each recording at sixty seconds.
 */
package com.telretor.meione.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.camera.app.camera.ui.AlbumActivity;
import com.camera.app.model.FeedItem;
import com.camera.app.model.TagItem;
import com.common.util.DataUtils;
import com.common.util.DistanceUtil;
import com.google.gson.Gson;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.GridViewFaceAdapter;
import com.telretor.meione.entity.ChatEmoji;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.utils.AudioRecordUtils;
import com.telretor.meione.utils.FaceConversionUtil;
import com.telretor.meione.utils.FileUtils;
import com.telretor.meione.utils.ImageUtils;
import com.telretor.meione.utils.PhotoUtils;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.view.FaceRelativeLayout;
import com.telretor.meione.window.RecorderWindow;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布帖子
 */

public class TopicPubActivity extends BaseActivity {

    private static final String TAG = "TopicPubActivity";
    private static final String TEXT_SOFTWARE = "#请输入话题名#";
    private static final String TEXT_ATME = "@请输入用户名 ";
    /**
     * Publish-type codes passed to pubTopic as tweetType; glb_pub_type holds the one the publish
     * button uses. TWEET_PUBING is also stored as a recorder touch state, marking a recording
     * already handed to pubTopic.
     */
    private static final byte TWEET_TYPE_VOICE = 5;// 语音类型
    private static final byte TWEET_TYPE_CONTENT = 4;// 文字类型
    private static final byte TWEET_TYPE_IMAGE = 7;// 仅有图片
    private static final byte TWEET_TYPE_VIDEO = 6;// 有视频就行
    private static final byte TWEET_PUBING = 2;// 正在发布
    // 录音状态
    private static final byte RECORDER_STATE_CANCEL = 3;
    /**
     * Values of the recorder listener's state field. RECORDING is 0, the same value ACTION_MOVE
     * writes directly; SHORT is only passed to showRecorderStatus and is never stored.
     */
    private static final byte RECORDER_STATE_SHORT = 1;
    private static final byte RECORDER_STATE_RECORDING = 0;

    /**
     * mTimerTask raises IS_OVERTIME when its counter reaches this value, and shows a countdown
     * from second 50 onward.
     */
    private static final int RECORDER_TIME_MAXTIME = 60;// 最大录音时间，单位秒
    /**
     * Also used as the display time of the "too short" hint (1 × 1000 ms). The release check in
     * ACTION_UP uses its own 1000 ms literal.
     */
    private static final int RECORDER_TIME_MINTIME = 1;// 录制/播放最小时间，单位秒
    /**
     * Static reference set in onCreate and cleared in onDestroy; PictureAdapter reads it for its
     * inflater and cell width.
     */
    public static Context mContext;
    /** 录制视频的请求码 **/
    public static final int REQUEST_CODE_RECORDER = 10001;

    /**
     * Draft keys. initView appends "_" plus cat_id when cat_id > 0, so category 12 uses
     * "temp_topic_12", and each category keeps its own draft.
     */
    private String tempTopicKey = "temp_topic";
    private String tempTopicTitleKey = "temp_topic_title";
    private String tempTopicImageKey = "temp_topic_image";

    /**
     * Enforced by the length filter on mContent. The counter shows what is left: 25 typed
     * characters display 9975.
     */
    private static final int MAX_TEXT_LENGTH = 10000;
    /**
     * Milliseconds between amplitude samples while recording.
     */
    private static final int POLL_INTERVAL = 300;

    private BaseApplication appContext;
    private EditText mTitle, mContent;
    private TextView mNumberwords, mAddress;
    private TextView LocationResult;
    private LinearLayout mRecordStatus, mClearwords, mBack, mClearaddr;
    private LinearLayout mRecordStatusShow;
    /**
     * Static panel made visible while an upload runs and hidden again on failure.
     */
    public static LinearLayout mMessage;
    private ImageView mImage, mFace, mAudio, mAtme, mPick, mVideo;
    private FrameLayout mForm;
    private RelativeLayout RL_video;
    /**
     * Created in initView on the main thread; runs the poll and timer tasks and the delayed
     * removal of the "too short" hint.
     */
    private Handler mHandler;
    private GridViewFaceAdapter mGVFaceAdapter;
    private File portraitFile;
    private String portraitPath;
    private Bitmap portraitBitmap;
    private String theLarge, theThumbnail;
    private Button mPublish, mRecorder;
    private Button video_recording;
    private int cat_id;
    private String cat_name;// 分类名称
    /**
     * Voice directory, set by getRecorderPath on each ACTION_DOWN; joined with fileName to locate
     * the .amr file for stopping, publishing and deleting.
     */
    private String savePath;

    // 发布类型
    private byte glb_pub_type = TWEET_TYPE_IMAGE;
    /**
     * Set to uid_timestamp.mp4 by the video button and to uid_timestamp.amr by each recorder
     * press; whichever was set last is the name the video result, stopRecorder and deleteVoiceFile
     * see.
     */
    private String fileName;
    /**
     * Built by stopRecorder, set to null when a clip is discarded, and attached to the Topic for
     * voice posts.
     */
    private File amrFile;
    private AudioRecordUtils recordUtils;
    private File mp4File;
    /**
     * Video cache directory given to RecorderWindow; the video result joins it with fileName.
     */
    private String path;
    private LinearLayout tweet_pub_video;
    private ImageView tweet_pub_video_thumb;
    private TextView tweet_pub_video_time;

    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

    /**
     * Shows every feedList picture plus a trailing add tile.
     */
    GridView mRecyclerView;
    private PictureAdapter mAdapter;
    /**
     * Stays null until preferences or an EventBus event supply a picture; if it is still null at
     * the end of onCreate, the album opens at once.
     */
    private ArrayList<FeedItem> feedList = null;
    private LocationClient mLocationClient;
    private ImageView iv_clear_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topicpub);
        appContext = (BaseApplication) getApplication();
        // Registration lets onEventMainThread receive FeedItems; onDestroy undoes it.
        EventBus.getDefault().register(this);
        mContext = this;

        mClearaddr = (LinearLayout) findViewById(R.id.tweet_pub_clearaddress);
        mAddress = (TextView) findViewById(R.id.tweet_pub_address);

        // The location client is held by the application object, and the address view is handed to
        // it as well. The options are applied in InitLocation before start so the first request
        // uses them; onStop stops the client.
        mLocationClient = ((BaseApplication) getApplication()).mLocationClient;
        ((BaseApplication) getApplication()).mLocationResult = mAddress;
        // 获取本地的地理位置
        InitLocation();
        mLocationClient.start();

        // Needed by the listeners wired below, which hide or show the keyboard.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        path = FileUtils.getAppCache(this, "videoTopic");

        // Must run before onResume and onKeyDown, which read faceRL that initView assigns.
        initView();

        mRecyclerView = (GridView) findViewById(R.id.recycler_view);
        mAdapter = new PictureAdapter(appContext);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getCount is the picture count plus one, so the last position is the add tile.
                // Tapping it opens AlbumActivity, and taps on pictures do nothing.
                if (position == mAdapter.getCount() - 1) {
                    Intent intent = new Intent(TopicPubActivity.this, AlbumActivity.class);
                    startActivity(intent);
                }

            }
        });
        mRecyclerView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position,
                    long id) {
                // Only picture cells, not the add tile, offer deletion. After confirmation the
                // item is removed, the list is saved again and the grid refreshed.
                if (position < mAdapter.getCount() - 1) {
                    Log.i("dddddddddd", position + "========" + mAdapter.getCount());
                    // 隐藏键盘
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    new AlertDialog.Builder(view.getContext())
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(getString(R.string.delete_image))
                            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses the position captured when the dialog opened; removing
                                    // it shifts the later pictures down one index.
                                    feedList.remove(position);
                                    DataUtils.setStringPreferences(appContext, "FEED_INFO",
                                            JSON.toJSONString(feedList));
                                    mAdapter.setList(feedList);
                                    mAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                return false;
            }
        });
        // Restores the saved picture list. An empty string leaves feedList null, which sends the
        // user to the album below.
        String str = DataUtils.getStringPreferences(appContext, "FEED_INFO");
        if (StringUtils.isNotEmpty(str)) {
            List<FeedItem> list = JSON.parseArray(str, FeedItem.class);
            if (feedList == null) {
                feedList = new ArrayList<FeedItem>();
            }
            feedList.addAll(list);
        }
        if (feedList == null) {
            Intent intent = new Intent(TopicPubActivity.this, AlbumActivity.class);
            startActivity(intent);
        } else {
            mAdapter.setList(feedList);
        }

    }

    /**
     * Called on the main thread for each FeedItem posted to EventBus. Inserting at index 0 puts
     * the newest picture first, and the list is saved right away so it survives a restart.
     */
    public void onEventMainThread(FeedItem feedItem) {
        if (feedList == null) {
            feedList = new ArrayList<FeedItem>();
        }
        feedList.add(0, feedItem);
        DataUtils.setStringPreferences(appContext, "FEED_INFO", JSON.toJSONString(feedList));
        mAdapter.setList(feedList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * High-accuracy mode with gcj02 coordinates, a request every 60 000 ms and address text in
     * each result.
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);// 设置定位模式
        option.setCoorType("gcj02");// 设置返回的坐标类型
        int span = 1000 * 60;// 设置发起定位请求的间隔时间为60秒
        option.setScanSpan(span);
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        mLocationClient.setLocOption(option);
    }

    @Override
    protected void onStop() {// 停止定位
        // Stops location updates whenever the activity leaves the screen.
        mLocationClient.stop();
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the file named by savePath and the current fileName, then drops the static
        // context so the adapter no longer holds this activity.
        deleteVoiceFile();
        mContext = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 隐藏表情
        if (faceRL.getVisibility() == View.VISIBLE) {
            // The emoji panel is closed whenever the activity returns to the front.
            hideFace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open emoji panel and only leaves the screen when the panel is
        // already closed. Any other key returns true here, so it never reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (faceRL.getVisibility() != View.VISIBLE) {
                return super.onKeyDown(keyCode, event);

            } else {
                hideFace();
            }
        }
        return true;
    }

    /**
     * 初始化视图控件
     */
    @SuppressWarnings("deprecation")
    private void initView() {

        appContext = (BaseApplication) getApplication();
        // Screen metrics are read once; the recorder uses heightPixels for its cancel-drag
        // threshold.
        dm = new DisplayMetrics();

        // 取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mForm = (FrameLayout) findViewById(R.id.tweet_pub_form);

        mBack = (LinearLayout) findViewById(R.id.LL_back);

        mMessage = (LinearLayout) findViewById(R.id.tweet_pub_message);

        mImage = (ImageView) findViewById(R.id.tweet_pub_image);

        mPublish = (Button) findViewById(R.id.tweet_pub_publish);

        mTitle = (EditText) findViewById(R.id.tweet_pub_title);
        mContent = (EditText) findViewById(R.id.tweet_pub_content);

        mFace = (ImageView) findViewById(R.id.tweet_pub_footbar_face);
        mAudio = (ImageView) findViewById(R.id.tweet_pub_footbar_audio);
        mRecorder = (Button) findViewById(R.id.tweet_pub_footbar_recarder);
        mPick = (ImageView) findViewById(R.id.tweet_pub_footbar_photo);
        mAtme = (ImageView) findViewById(R.id.tweet_pub_footbar_atme);

        mHandler = new Handler();
        mRecordStatus = (LinearLayout) findViewById(R.id.tweet_pub_record_status);

        mRecordStatusShow = (LinearLayout) findViewById(R.id.tweet_pub_record_status_show);
        mClearwords = (LinearLayout) findViewById(R.id.tweet_pub_clearwords);
        mNumberwords = (TextView) findViewById(R.id.tweet_pub_numberwords);
        recordUtils = new AudioRecordUtils();

        // 录音的FrameLayout
        mvFrame = (FrameLayout) findViewById(R.id.tweet_pub_voice_rcd_hint_rcding);
        mvAnimArea = (RelativeLayout) findViewById(R.id.tweet_pub_voice_rcd_hint_anim_area);
        mvVolume = (ImageView) findViewById(R.id.tweet_pub_voice_rcd_hint_anim);
        mvCancelArea = (RelativeLayout) findViewById(R.id.tweet_pub_voice_rcd_hint_cancel_area);
        mvTooShort = (LinearLayout) findViewById(R.id.tweet_pub_voice_rcd_hint_tooshort);
        mvTimeMess = (TextView) findViewById(R.id.tweet_pub_record_status_time_mes);
        tweet_pub_video = (LinearLayout) findViewById(R.id.tweet_pub_video);
        tweet_pub_video_thumb = (ImageView) findViewById(R.id.tweet_pub_video_thumb);
        tweet_pub_video_time = (TextView) findViewById(R.id.tweet_pub_video_time);

        mVideo = (ImageView) findViewById(R.id.tweet_pub_footbar_video);

        mVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap makes a new uid_timestamp.mp4 name. RecorderWindow gets the folder and
                // the name, and its result comes back under REQUEST_CODE_RECORDER.
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                fileName = appContext.getLoginUid() + "_" + timeStamp + ".mp4";
                Intent i = new Intent(TopicPubActivity.this, RecorderWindow.class);
                Bundle b = new Bundle();
                b.putString("savePath", path);
                b.putString("name", fileName);
                i.putExtras(b);
                startActivityForResult(i, REQUEST_CODE_RECORDER);

            }
        });

        mBack.setOnClickListener(UIHelper.finish(this));
        mPublish.setOnClickListener(publishClickListener);
        mFace.setOnClickListener(faceClickListener);
        mAudio.setOnClickListener(audioClickListener);
        mRecorder.setOnTouchListener(recorderTouchListener);
        mPick.setOnClickListener(pickClickListener);
        // The @ button runs cameraClickListener, which starts the camera rather than inserting a
        // mention.
        mAtme.setOnClickListener(cameraClickListener);
        mClearwords.setOnClickListener(clearwordsClickListener);

        // 如果cat_id发生变化，随着变化
        cat_name = getIntent().getStringExtra("cat_name");
        // A missing extra gives 0, which leaves the draft keys without a category suffix.
        cat_id = getIntent().getIntExtra("cat_id", 0);

        if (cat_id > 0) {
            tempTopicKey = tempTopicKey + "_" + cat_id;
            tempTopicTitleKey = tempTopicTitleKey + "_" + cat_id;
            tempTopicImageKey = tempTopicImageKey + "_" + cat_id;
        }

        // 编辑框内容发生改变时间,应该将改变的数据保存在全局变量中
        mTitle.addTextChangedListener(new TextWatcher() {

            // Every change stores the whole title, so the draft survives leaving the screen.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 保存当前编辑内容到全局变量中
                ((BaseApplication) getApplication()).setProperty(tempTopicTitleKey, s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 保存当前编辑内容到全局变量中
                ((BaseApplication) getApplication()).setProperty(tempTopicKey, s.toString());
                // Updates the remaining-character counter on every change.
                mNumberwords.setText(new StringBuilder().append(MAX_TEXT_LENGTH - s.length()).toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        mContent.setOnClickListener(new OnClickListener() {
            // 只要点击就将键盘调出
            @Override
            public void onClick(View v) {
                // showIMM sets the face tag first, so showOrHideIMM takes the branch that shows
                // the keyboard and closes the emoji panel.
                showIMM();
            }

        });

        InputFilter[] filters = { new InputFilter.LengthFilter(MAX_TEXT_LENGTH) };

        mContent.setFilters(filters);

        // 恢复暂存的编辑内容
        UIHelper.showTempEditContent(this, mContent, tempTopicKey);
        // Fills both edit fields from the stored drafts before faceRL exists, so restoring text
        // does not touch the emoji panel.
        UIHelper.showTempEditContent(this, mTitle, tempTopicTitleKey);
        // A stored cropped-image path is restored as imgFile and a 100×100 preview. imgFile is set
        // even when the preview bitmap cannot be loaded.
        String tempImage = ((BaseApplication) getApplication()).getProperty(tempTopicImageKey);
        if (!StringUtils.isEmpty(tempImage)) {
            imgFile = new File(tempImage);
            Bitmap bitmap = ImageUtils.loadImgThumbnail(tempImage, 100, 100);
            if (bitmap != null) {
                mImage.setImageBitmap(bitmap);
                mImage.setVisibility(View.VISIBLE);
            }
            glb_pub_type = TWEET_TYPE_IMAGE;
        }
        faceRL = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        faceRL.setOnCorpusSelectedListener(new FaceRelativeLayout.OnCorpusSelectedListener() {

            @Override
            public void onCorpusSelected(ChatEmoji emoji) {
                // The emoji's span is inserted at the cursor rather than appended.
                SpannableString spannableString = FaceConversionUtil.getInstance().addFace(appContext,
                        emoji.getId(), emoji.getCharacter());
                mContent.getText().insert(mContent.getSelectionStart(), spannableString);
            }

            @Override
            public void onCorpusDeleted() {
                int selection = mContent.getSelectionStart();
                String text = mContent.getText().toString();
                if (selection > 0) {
                    String text2 = text.substring(selection - 1, selection);
                    if ("]".equals(text2)) {
                        // Emoji are inserted as bracketed text. When the character before the
                        // cursor is "]", everything back to the nearest "[" is removed as one
                        // unit (a "]" with no "[" before it alone); otherwise one character is
                        // removed. A cursor at 0 deletes nothing.
                        int start = text.lastIndexOf("[", selection - 1);
                        // Example: in "hi[smile]" with the cursor at 9, lastIndexOf("[", 8) gives
                        // 2, so delete(2, 9) leaves "hi".
                        if (start < 0)
                            start = selection - 1;
                        int end = selection;
                        mContent.getText().delete(start, end);
                    } else {
                        mContent.getText().delete(selection - 1, selection);
                    }
                }

            }
        });
        iv_clear_location = (ImageView) findViewById(R.id.iv_clear_location);
        iv_clear_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddress.setText("");
            }
        });

    }

    private OnClickListener clearwordsClickListener = new OnClickListener() {
        public void onClick(View v) {
            // An empty body skips the dialog; otherwise the dialog handles clearing the text and
            // the counter.
            String content = mContent.getText().toString();
            if (StringUtils.isEmpty(content)) {
                return;
            }
            UIHelper.showClearWordsDialog(v.getContext(), mContent, mNumberwords);
        }
    };

    private void showIMM() {
        // A non-null tag means the panel is treated as open, which makes the toggle below bring
        // the keyboard back.
        this.mFace.setTag(1);
        showOrHideIMM();
    }

    private FaceRelativeLayout faceRL;

    /**
     * 表情切换事件
     */
    private OnClickListener faceClickListener = new OnClickListener() {
        // Each tap flips between the emoji panel and the soft keyboard.
        public void onClick(View v) {
            /* 切换表情与软键盘 */
            showOrHideIMM();
        }
    };

    /**
     * 表情切换
     */
    private void showFace() {
        // Tag 1 records that the panel is open, and the icon changes to a keyboard to offer the
        // way back.
        this.mFace.setImageResource(R.drawable.widget_bar_keyboard);
        this.mFace.setTag(1);
        faceRL.setVisibility(View.VISIBLE);
    }

    private InputMethodManager imm;

    /**
     * 表情切换
     */
    private void hideFace() {
        // A null tag records that the panel is closed, and the face icon returns.
        this.mFace.setImageResource(R.drawable.widget_bar_face);
        this.mFace.setTag(null);
        faceRL.setVisibility(View.GONE);
    }

    /**
     * 表情布局切换
     */
    private void showOrHideIMM() {
        // The tag is the toggle state: null means the panel is closed, so the keyboard is hidden
        // and the panel opened; otherwise the keyboard is shown and the panel closed.
        if (this.mFace.getTag() == null) {
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(this.mContent.getWindowToken(), 0);
            showFace();
        } else {
            imm.showSoftInput(this.mContent, 0);
            hideFace();
        }
    }

    private OnClickListener audioClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 判断是否登录
            if (!appContext.isLogin()) {
                UIHelper.showLoginDialog(TopicPubActivity.this);
            } else {
                // 显示录音
                showOrHideRecorder();
            }
        }
    };

    private void showRecorder() {
        // Recorder mode hides the text form and the other footbar buttons and shows the
        // hold-to-talk button. Publish becomes invisible because a voice clip is sent on release,
        // not by that button. Tag 1 marks the mode.
        this.mForm.setVisibility(View.GONE);
        this.mFace.setVisibility(View.GONE);
        this.mAudio.setTag(1);
        this.mAudio.setImageResource(R.drawable.widget_bar_keyboard);
        this.mRecorder.setVisibility(View.VISIBLE);
        this.mPick.setVisibility(View.GONE);
        this.mAtme.setVisibility(View.GONE);
        this.mVideo.setVisibility(View.GONE);
        this.mRecordStatus.setVisibility(View.VISIBLE);
        this.mPublish.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏录音
     */
    private void hideRecorder() {
        // Undoes showRecorder, clearing the tag so the next toggle shows the recorder again, and
        // hides the countdown text.
        this.mAudio.setTag(null);
        this.mForm.setVisibility(View.VISIBLE);
        this.mFace.setVisibility(View.VISIBLE);
        this.mAudio.setImageResource(R.drawable.widget_bar_audio);
        this.mRecorder.setVisibility(View.GONE);
        this.mPick.setVisibility(View.VISIBLE);
        this.mAtme.setVisibility(View.VISIBLE);
        this.mVideo.setVisibility(View.VISIBLE);
        this.mRecordStatus.setVisibility(View.GONE);
        this.mvTimeMess.setVisibility(View.INVISIBLE);
        this.mPublish.setVisibility(View.VISIBLE);
    }

    /**
     * 录音布局切换
     */
    private void showOrHideRecorder() {
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(this.mContent.getWindowToken(), 0);
        // The keyboard and emoji panel are always closed and any "too short" hint cleared,
        // whichever way the mode flips.
        hideFace();
        this.mvTooShort.setVisibility(View.GONE);
        if (this.mAudio.getTag() == null) {
            showRecorder();
        } else {
            hideRecorder();
        }
    }

    private DisplayMetrics dm;
    private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
        // These fields belong to the single listener instance, so they carry over between
        // gestures; state in particular persists until the next press or move sets it.
        long startVoiceT = 0;
        long endVoiceT = 0;
        int startY = 0;
        byte state = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (IS_OVERTIME) {
                mvTimeMess.setVisibility(View.INVISIBLE);
                stopRecorder();
                mRecorder.setBackgroundResource(R.color.weight_bar_buttonup);
                mRecorder.setText("按住  说话");
                // After the 60-second limit, the next touch event of any kind ends the recording.
                // A cancelled drag discards the file. TWEET_PUBING marks a recording already
                // handed to pubTopic; pubTopic clears the overtime flag, so the rest of the gesture
                // takes the normal path, whose ACTION_MOVE keeps that state and whose ACTION_UP
                // does not publish it again.
                if (state == RECORDER_STATE_CANCEL || state == TWEET_PUBING) {
                    // Discards the clip at savePath/fileName and forgets it, so pubTopic will not
                    // attach it.
                    deleteVoiceFile();
                    amrFile = null;
                    if (state == RECORDER_STATE_CANCEL) {
                        IS_OVERTIME = false;
                    }
                } else if (state != TWEET_PUBING) {
                    state = TWEET_PUBING;
                    pubTopic(TWEET_TYPE_VOICE, "#语音分享#", "#语音分享#");
                }
            } else {
                switch (event.getAction()) {
                // Press: a notification sound plays first, and recording starts only when it
                // finishes. startVoiceT is still taken at the press, so the sound's length counts
                // toward the duration.
                case MotionEvent.ACTION_DOWN: {
                    isRecording = true;
                    state = RECORDER_STATE_RECORDING;
                    savePath = getRecorderPath();
                    MediaPlayer md = MediaPlayer.create(TopicPubActivity.this, R.raw.notificationsound);
                    md.start();
                    md.setOnCompletionListener(new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Not when the button was let go before the sound ended.
                            if (isRecording)
                                startRecorder(fileName);

                        }
                    });
                    // A new press begins with no overtime flag, so the next events take the normal
                    // gesture path.
                    IS_OVERTIME = false;

                    mRecorder.setBackgroundResource(R.color.weight_bar_buttondown);
                    mRecorder.setText("松开  结束");
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    fileName = appContext.getLoginUid() + "_" + timeStamp + ".amr";
                    // Reference point for the vertical drag that cancels.
                    startY = (int) event.getY();

                    startVoiceT = System.currentTimeMillis();

                    mRecordStatusShow.setVisibility(View.VISIBLE);

                    break;
                }
                case MotionEvent.ACTION_UP:
                    isRecording = false;
                    mRecorder.setBackgroundResource(R.color.weight_bar_buttonup);
                    mRecorder.setText("按住  说话");
                    endVoiceT = System.currentTimeMillis();
                    // Duration is measured from press to release. 800 ms discards the clip and
                    // shows the "too short" hint; 1500 ms without a cancel publishes it as a voice
                    // topic with "#语音分享#" as both title and body.
                    long voiceT = endVoiceT - startVoiceT;

                    // Runs even when the button was let go before the sound ended and recording
                    // never began.
                    stopRecorder();

                    if (voiceT < 1000 || state == RECORDER_STATE_CANCEL) {
                        deleteVoiceFile();
                        amrFile = null;

                        if (voiceT < 1000) {
                            showRecorderStatus(RECORDER_STATE_SHORT);
                        }
                        if (state == RECORDER_STATE_CANCEL) {
                            mvTimeMess.setVisibility(View.INVISIBLE);
                        }

                    } else if (state != TWEET_PUBING) {
                        // A recording that the 60-second limit already published is not sent again.
                        pubTopic(TWEET_TYPE_VOICE, "#语音分享#", "#语音分享#");

                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // A recording that the 60-second limit already published stays so until the lift.
                    if (state == TWEET_PUBING)
                        break;
                    // Moving more than a tenth of the screen height from the start point arms
                    // cancel. On a 1920-pixel-high screen that is over 192 pixels; coming back
                    // inside resets state to 0 and restores the recording view.
                    int tempY = (int) event.getY();
                    if (Math.abs(startY - tempY) > dm.heightPixels / 10) {
                        state = RECORDER_STATE_CANCEL;
                        showRecorderStatus(RECORDER_STATE_CANCEL);
                    } else {
                        state = 0;
                        showRecorderStatus(RECORDER_STATE_RECORDING);
                    }
                    break;
                default:
                    break;
                }
            }
            // Returning false lets the button's own touch handling run as well.
            return false;
        }
    };
    /**
     * True from press to release. It gates the delayed start after the sound and keeps mTimerTask
     * reposting itself.
     */
    private boolean isRecording = false;
    private FrameLayout mvFrame;
    private RelativeLayout mvAnimArea;
    private ImageView mvVolume;
    private RelativeLayout mvCancelArea;
    private LinearLayout mvTooShort;
    /**
     * Set by mTimerTask at the limit and read by the touch listener. It is cleared on a press, in
     * pubTopic, and when an over-limit clip is cancelled.
     */
    private boolean IS_OVERTIME = false;
    private TextView mvTimeMess;

    private void showRecorderStatus(final byte status) {
        // CANCEL swaps the volume animation for the cancel hint. SHORT hides the recording frame
        // and shows the "too short" hint for 1000 ms, then restores the frame. RECORDING brings
        // the animation back.
        switch (status) {
        case RECORDER_STATE_CANCEL:
            mvAnimArea.setVisibility(View.GONE);
            mvCancelArea.setVisibility(View.VISIBLE);
            break;
        case RECORDER_STATE_SHORT:
            mvFrame.setVisibility(View.GONE);
            this.mRecordStatusShow.setVisibility(View.VISIBLE);
            mvTooShort.setVisibility(View.VISIBLE);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mRecordStatusShow.setVisibility(View.GONE);
                    mvTooShort.setVisibility(View.GONE);
                    mvFrame.setVisibility(View.VISIBLE);
                }
            }, RECORDER_TIME_MINTIME * 1000);

            break;
        case RECORDER_STATE_RECORDING:
            mvAnimArea.setVisibility(View.VISIBLE);
            mvCancelArea.setVisibility(View.GONE);
            break;
        }

    }

    private String getRecorderPath() {
        // Returns the voice cache folder and also stores it in savePath, which startRecorder,
        // stopRecorder and deleteVoiceFile read.
        savePath = FileUtils.getAppCache(this, "voiceTopic");
        return savePath;

    }

    private void startRecorder(final String fileName) {
        // Nothing starts without a folder. Otherwise the recorder begins, with the first amplitude
        // sample after 300 ms and the first timer tick after 1 s.
        if (!StringUtils.isEmpty(savePath)) {
            recordUtils.start(savePath, fileName);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
            mHandler.postDelayed(mTimerTask, 1000);

        }

    }

    private Runnable mPollTask = new Runnable() {

        // Samples the amplitude, updates the volume icon and reposts itself every 300 ms until
        // stopRecorder removes it.
        public void run() {

            double amp = recordUtils.getAmplitude();

            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };
    private Runnable mTimerTask = new Runnable() {
        public void run() {
            // Counts one tick per second while the button is held, and stops reposting once it is
            // released.
            if (isRecording) {
                // At second 60 it sets the overtime flag, resets the counter and stops reposting.
                // The recorder keeps running until the next touch event stops it.
                if (++mTimerSeconds == RECORDER_TIME_MAXTIME) {
                    IS_OVERTIME = true;
                    mTimerSeconds = 0;
                    mvTimeMess.setVisibility(View.INVISIBLE);
                } else {
                    if (mTimerSeconds >= 50) {

                        // The phone vibrates for 300 ms once, at second 50; from 50 to 59 the text
                        // shows the seconds left, for example 5 at second 55.
                        if (mTimerSeconds == 50) {
                            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
                        }

                        mvTimeMess.setVisibility(View.VISIBLE);
                        mvTimeMess.setText("录音时间还剩下" + (RECORDER_TIME_MAXTIME - mTimerSeconds) + "秒");

                    }

                    mHandler.postDelayed(mTimerTask, 1000);
                }

            }

        }
    };

    /** Seconds of the recording so far; each recording counts from 0. */
    private int mTimerSeconds = 0;

    /**
     * 停止录音
     */
    private void stopRecorder() {
        // Cancels both periodic tasks and resets the counter before stopping the recorder, so no
        // tick or sample runs after the stop. amrFile is built from savePath and fileName whether
        // or not a file was written.
        this.mRecordStatusShow.setVisibility(View.GONE);
        mHandler.removeCallbacks(mPollTask);
        mHandler.removeCallbacks(mTimerTask);
        mTimerSeconds = 0;

        recordUtils.stop();
        amrFile = new File(savePath, fileName);
        mvVolume.setImageResource(R.drawable.tweet_amp1);

    }

    private void deleteVoiceFile() {
        // Deletes the file under savePath with the current fileName and logs whether the delete
        // succeeded.
        File newPath = new File(savePath, fileName == null ? "" : fileName);
        boolean res = newPath.delete();
        Log.i(TAG, new StringBuilder().append(res).toString());
    }

    /**
     * Single extra image from the gallery, camera or crop; pubTopic adds it after the album
     * pictures.
     */
    private File imgFile;
    /**
     * Path chosen by PhotoUtils.takePicture, read back when the camera result arrives.
     */
    private String mTakePicturePath;

    private OnClickListener pickClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Keyboard and emoji panel are closed before the gallery opens; the result comes back
            // to onActivityResult.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            hideFace();
            PhotoUtils.selectPhoto(TopicPubActivity.this);
        }
    };

    private OnClickListener cameraClickListener = new OnClickListener() {
        public void onClick(View v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            hideFace();
            // Remembers where the camera will write, because that result is handled from this
            // stored path.
            mTakePicturePath = PhotoUtils.takePicture(TopicPubActivity.this);
        }
    };

    public String getTakePicturePath() {
        return mTakePicturePath;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; any other result code leaves the state unchanged.
        boolean isFromCamera = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0:
                // Gallery result: the content Uri is resolved to a file path through the
                // MediaStore DATA column. A large image is sent to cropping; a small one becomes
                // imgFile with a 100×100 preview.
                if (data != null && resultCode == RESULT_OK && data.getData() != null) {
                    if (!FileUtils.isSdcardExist()) {
                        showCustomToast("SD卡不可用,请检查");
                        return;
                    }
                    Uri uri = data.getData();
                    String[] proj = { MediaStore.Images.Media.DATA };
                    @SuppressWarnings("deprecation")
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    if (null != cursor) {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                            String path = cursor.getString(column_index);
                            imgFile = new File(path);
                            glb_pub_type = TWEET_TYPE_IMAGE;
                            try {
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                boolean islarge = PhotoUtils.bitmapIsLarge(bitmap);
                                if (islarge == true) {
                                    PhotoUtils.cropPhoto(this, this, path);
                                } else {
                                    if (!isFromCamera && !StringUtils.isEmpty(path)) {
                                        Bitmap thumbBitmap = ImageUtils.loadImgThumbnail(path, 100, 100);
                                        mImage.setImageBitmap(thumbBitmap);
                                        mImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (OutOfMemoryError e) {

                            }
                        }
                    }
                }
                break;
            case 1:
                // Camera result: reads the stored capture path and applies the same size check as
                // the gallery branch.
                if (resultCode == RESULT_OK) {
                    String path = getTakePicturePath();
                    imgFile = new File(path);
                    glb_pub_type = TWEET_TYPE_IMAGE;
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        boolean islarge = PhotoUtils.bitmapIsLarge(bitmap);
                        if (islarge == true) {
                            PhotoUtils.cropPhoto(this, this, path);
                        } else {
                            if (!isFromCamera && !StringUtils.isEmpty(path)) {
                                Bitmap thumbBitmap = ImageUtils.loadImgThumbnail(path, 100, 100);
                                mImage.setImageBitmap(thumbBitmap);
                                mImage.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (OutOfMemoryError e) {

                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // Cropped image result: the path becomes imgFile, gets a preview, and is
                    // stored under the image draft key so initView can restore it.
                    String path = data.getStringExtra("path");
                    if (path != null) {
                        imgFile = new File(path);
                        glb_pub_type = TWEET_TYPE_IMAGE;
                        if (!isFromCamera && !StringUtils.isEmpty(path)) {
                            Bitmap thumbBitmap = ImageUtils.loadImgThumbnail(path, 100, 100);
                            mImage.setImageBitmap(thumbBitmap);
                            mImage.setVisibility(View.VISIBLE);
                        }

                        ((BaseApplication) getApplication()).setProperty(tempTopicImageKey, path);
                    }

                }
                break;
            case REQUEST_CODE_RECORDER:
                // Video result: the clip is taken from the video folder and fileName, its length
                // extra is shown, and the publish type switches to video.
                mp4File = new File(path, fileName);
                Bundle bundle = data.getExtras();
                String tempString = bundle.getString("video_length");
                tweet_pub_video.setVisibility(View.VISIBLE);
                tweet_pub_video_time.setText("时长" + tempString);

                glb_pub_type = TWEET_TYPE_VIDEO;
                break;

            }
        }
    }

    /**
     * Scales to exactly width×height without keeping the aspect ratio. A 400×200 bitmap to 100×100
     * uses factors 0.25 and 0.5.
     */
    protected static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidth, scaleHeight);// 利用矩阵进行缩放
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return newbmp;
    }

    /**
     * Built on the main thread, then read by the upload thread and by the broadcast sent
     * afterward.
     */
    private Topic topic;

    // 发表讨论的方法
    private void pubTopic(final byte tweetType, final String title, final String content) {
        // Cleared before the login check, so the recorder leaves its overtime path even when
        // nothing is sent.
        IS_OVERTIME = false;// 录音重新进行
        // Without a login only the login dialog appears, and no Topic is built.
        if (!appContext.isLogin()) {
            UIHelper.showLoginDialog(this);
        } else {
            // The form is hidden and the sending panel shown while the upload runs; the handler
            // below undoes this on failure.
            mMessage.setVisibility(View.VISIBLE);
            mForm.setVisibility(View.GONE);
            // Created on the main thread, where pubTopic's callers run, so handleMessage runs
            // there. what 1 with an OK Result means success. what 1 with a failing Result, or -1
            // for an exception, means failure.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 1 && ((Result) msg.obj).OK()) {
                        // 发布成功，清空编辑框的内容
                        appContext.removeProperty(tempTopicKey, tempTopicTitleKey, tempTopicImageKey);
                        imgFile = null;
                        DataUtils.remove(appContext, "FEED_INFO");

                        Toast.makeText(appContext, "发布成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        mMessage.setVisibility(View.GONE);// 隐藏消息
                        UIHelper.ToastMessage(appContext, msg.what == 1 ? ((Result) msg.obj).getErrorMessage() : "发布失败");
                        // A failed voice post toggles recorder mode off, which shows the form
                        // again. Other types just show the form.
                        if (tweetType != TWEET_TYPE_VOICE) {
                            mForm.setVisibility(View.VISIBLE);// 显示发表内容框
                        } else {
                            showOrHideRecorder();
                        }

                    }
                }
            };

            String mobileModel = Build.MODEL;

            topic = new Topic();
            topic.setForumid(cat_id);
            topic.setAuthorId(appContext.getLoginUid());
            topic.setSubject(title);
            topic.setBody(content);
            topic.setAppClient(mobileModel);
            topic.setLocation(mAddress.getText().toString().trim());
            // Text posts get typeid 0. The publish button never passes this type, since
            // glb_pub_type starts as image.
            if (tweetType == TWEET_TYPE_CONTENT) {
                topic.setTypeid(0);
            }

            // 如果选取了图片，设置图片的路径
            if (tweetType == TWEET_TYPE_IMAGE) {
                ArrayList<File> ifileList = new ArrayList<File>();
                ArrayList<String> tagStringList = new ArrayList<String>();
                Gson gson = new Gson();

                for (int i = 0; feedList != null && i < feedList.size(); i++) {
                    String _path = feedList.get(i).getImgPath();
                    List<TagItem> tagList = feedList.get(i).getTagList();
                    if (StringUtils.isNotEmpty(_path)) {
                        ifileList.add(new File(_path));
                        if (tagList.size() > 0) {
                            String tmp = gson.toJson(tagList);
                            tagStringList.add(tmp);
                        } else {
                            tagStringList.add("");
                        }
                    }
                }
                if (imgFile != null) {
                    ifileList.add(imgFile);
                    tagStringList.add("");
                }
                topic.setIfileList(ifileList);
                topic.setTagList(tagStringList);
                topic.setTypeid(ifileList.isEmpty() ? 0 : 1);
            }

            // 如果发表的是语音，设置语音文件

            if (tweetType == TWEET_TYPE_VOICE) {
                // Voice posts carry amrFile and typeid 2; the countdown text is hidden.
                topic.setAmrFile(amrFile);
                topic.setTypeid(2);
                this.mvTimeMess.setVisibility(View.INVISIBLE);

            }
            if (tweetType == TWEET_TYPE_VIDEO) {
                // Video posts carry mp4File and typeid 3.
                topic.setVideoFile(mp4File);
                topic.setTypeid(3);
            }
            // The upload runs off the main thread. An AppException becomes what -1. The broadcast
            // is sent after either outcome; on failure it carries what 0 and a null Result.
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    Result res = null;
                    int what = 0;
                    try {

                        res = appContext.pubTopic(topic);
                        what = 1;
                        msg.what = 1;
                        msg.obj = res;
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = -1;
                        msg.obj = e;
                    }
                    handler.sendMessage(msg);

                    UIHelper.sendBroadCastTweet(TopicPubActivity.this, what, res, topic);
                }
            }.start();
        }
    }

    private void updateDisplay(double signalEMA) {
        // The amplitude is cut to an int and mapped in pairs: 0–1 shows amp1, 2–3 amp2, up to
        // 10–11 amp6. Any other value shows amp7.
        switch ((int) signalEMA) {
        case 0:
        case 1:
            mvVolume.setImageResource(R.drawable.tweet_amp1);
            break;
        case 2:
        case 3:
            mvVolume.setImageResource(R.drawable.tweet_amp2);

            break;
        case 4:
        case 5:
            mvVolume.setImageResource(R.drawable.tweet_amp3);
            break;
        case 6:
        case 7:
            mvVolume.setImageResource(R.drawable.tweet_amp4);
            break;
        case 8:
        case 9:
            mvVolume.setImageResource(R.drawable.tweet_amp5);
            break;
        case 10:
        case 11:
            mvVolume.setImageResource(R.drawable.tweet_amp6);
            break;
        default:
            mvVolume.setImageResource(R.drawable.tweet_amp7);
            break;
        }
    }

    private OnClickListener publishClickListener = new OnClickListener() {
        // 发布

        @Override
        public void onClick(View v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // A title is required; the body may be empty. The post goes out as whichever type
            // glb_pub_type last held.
            String title = mTitle.getText().toString();
            if (StringUtils.isEmpty(title)) {
                UIHelper.ToastMessage(v.getContext(), "请输入话题标题");
                return;
            }
            String content = mContent.getText().toString();
            pubTopic(glb_pub_type, title, content);
        }
    };

    /**
     * Left empty; this activity does its setup in onCreate and initView.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    public class PictureAdapter extends BaseAdapter {
        /**
         * Holds its own copy of the pictures; setList replaces its contents rather than sharing
         * the caller's list.
         */
        private List<FeedItem> items = new ArrayList<FeedItem>();
        LayoutInflater layoutInflater;

        public PictureAdapter(Context context) {
            // Inflates from the static mContext, which onCreate assigns before it creates the
            // adapter.
            layoutInflater = LayoutInflater.from(mContext);
        }

        public void setList(List<FeedItem> list) {
            if (items.size() > 0) {
                items.clear();
            }
            items.addAll(list);

        }

        @Override
        public int getCount() {
            // One cell more than there are pictures for the add tile: three pictures give four
            // cells, and position 3 is the plus icon.
            return null == items ? 0 : items.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GalleryHolder holder = null;
            // Cells are square, 10 pixels smaller than the width DistanceUtil returns. Each bind
            // decodes the picture file in full.
            int width = DistanceUtil.getCameraAlbumWidth(mContext);

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_pub_picture, parent, false);
                holder = new GalleryHolder();
                holder.picture = (ImageView) convertView.findViewById(R.id.picture);
                holder.picture.setLayoutParams(new AbsListView.LayoutParams(width - 10, width - 10));
                convertView.setTag(holder);
            } else {
                holder = (GalleryHolder) convertView.getTag();
            }

            if (position < items.size()) {
                FeedItem feedItem = items.get(position);
                holder.picture.setImageBitmap(BitmapFactory.decodeFile(feedItem.getImgPath()));
            } else {
                // The position past the last picture shows the plus icon that opens the album.
                holder.picture.setImageDrawable(getResources().getDrawable(R.drawable.icon_gamcer_plus));
            }

            return convertView;
        }

        /**
         * Caches the cell's ImageView in the view tag so recycled cells skip findViewById.
         */
        class GalleryHolder {
            ImageView picture;
        }
    }
}

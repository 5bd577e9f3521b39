/*
 * Shows one topic. At start, worker threads fetch the topic, the likers and the first page of
 * comments, and each posts its result to its own UI-thread Handler. The topic's details fill a
 * header inflated into the comment ListView. Scrolling to the end loads the next page while
 * hasMore is true and no load is running. The like button toggles the like on the server, updates
 * the local topic and its cache, and reloads the likers. Sending posts a comment, or a reply to
 * the replyId set by replyTo, then reloads the topic and the first comment page.
 */
package com.telretor.meione.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.adapter.FavAdapter;
import com.telretor.meione.adapter.ListViewCommentAdapter;
import com.telretor.meione.entity.ChatEmoji;
import com.telretor.meione.entity.Comment;
import com.telretor.meione.entity.CommentList;
import com.telretor.meione.entity.Image;
import com.telretor.meione.entity.Result;
import com.telretor.meione.entity.SupportList;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.utils.FaceConversionUtil;
import com.telretor.meione.utils.StringUtils;
import com.telretor.meione.utils.UIHelper;
import com.telretor.meione.view.FaceRelativeLayout;
import com.telretor.meione.widget.CircleImageView;

import java.util.ArrayList;

/**
 * 话题详情 (extras "forum_id", "topic_id"): the topic with its pictures, who liked it, and its
 * comments; like the topic, write a comment (with emoji) or reply to one.
 */
public class TopicDetailActivity extends BaseActivity {

	// 每页评论数
	private static final int PAGE_SIZE = 20;

	private BaseApplication appContext;
	private ImageLoader mImageLoader;
	/**
	 * A missing extra gives 0.
	 */
	private int topicId;
	/**
	 * Null until loadTopic returns; the avatar and like handlers ignore taps until then.
	 */
	private Topic topic;

	private LinearLayout onBackLinear;
	private ListView lvComment;
	private CircleImageView userface;
	private TextView username, date, title, body, favoriteCount, commentCount;
	private LinearLayout images, favMore;
	private ImageView imgFavorite, imgFace;
	private RecyclerView rvFav;
	private EditText etComment;
	private Button btnSend;
	private FaceRelativeLayout faceRL;

	private ArrayList<Comment> lvCommentData = new ArrayList<Comment>();
	private ListViewCommentAdapter lvCommentAdapter;
	/**
	 * commentPage is the last page loaded (0 before any). isLoadingMore stops scrolling from
	 * starting a second load. hasMore is set only when the last page came back full.
	 */
	private int commentPage = 0;
	private boolean isLoadingMore = false;
	private boolean hasMore = false;

	// 被回复的评论, 0 for a comment on the topic
	private int replyId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		appContext = (BaseApplication) getApplication();
		mImageLoader = ImageLoader.getInstance();
		topicId = getIntent().getIntExtra("topic_id", 0);
		initViews();
		initEvents();
		// The three requests run at once, with no order among their results.
		loadTopic();
		loadFavs();
		loadComments(false);
	}

	@Override
	protected void initViews() {
		onBackLinear = (LinearLayout) findViewById(R.id.LL_back);
		lvComment = (ListView) findViewById(R.id.lv_comment);
		etComment = (EditText) findViewById(R.id.et_comment);
		btnSend = (Button) findViewById(R.id.btn_send);
		imgFace = (ImageView) findViewById(R.id.iv_face);
		faceRL = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);

		// Inflated without a parent and added as a list header, so it scrolls with the comments
		// and counts in totalItemCount.
		View header = LayoutInflater.from(this).inflate(R.layout.topic_detail_header, null);
		userface = (CircleImageView) header.findViewById(R.id.topic_detail_userface);
		username = (TextView) header.findViewById(R.id.topic_detail_username);
		date = (TextView) header.findViewById(R.id.topic_detail_date);
		title = (TextView) header.findViewById(R.id.topic_detail_title);
		body = (TextView) header.findViewById(R.id.topic_detail_body);
		images = (LinearLayout) header.findViewById(R.id.topic_detail_images);
		imgFavorite = (ImageView) header.findViewById(R.id.topic_detail_favorite);
		favoriteCount = (TextView) header.findViewById(R.id.topic_detail_favoriteCount);
		commentCount = (TextView) header.findViewById(R.id.topic_detail_commentCount);
		favMore = (LinearLayout) header.findViewById(R.id.LL_fav_more);
		rvFav = (RecyclerView) header.findViewById(R.id.rv_fav);
		// Likers are laid out in one horizontal row.
		rvFav.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

		lvComment.addHeaderView(header);
		lvCommentAdapter = new ListViewCommentAdapter(this, lvCommentData, R.layout.comment_listitem, 0);
		lvComment.setAdapter(lvCommentAdapter);
	}

	@Override
	protected void initEvents() {
		onBackLinear.setOnClickListener(UIHelper.finish(this));
		imgFavorite.setOnClickListener(favoriteClickListener);
		btnSend.setOnClickListener(sendClickListener);
		userface.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (topic == null)
					return;
				Intent intent = new Intent(TopicDetailActivity.this, UserInfoActivity.class);
				intent.putExtra("userid", topic.getAuthorId());
				startActivity(intent);
			}
		});
		favMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TopicDetailActivity.this, FavoriteListActivity.class);
				intent.putExtra("topic_id", topicId);
				startActivity(intent);
			}
		});
		imgFace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles the emoji panel.
				faceRL.setVisibility(faceRL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		faceRL.setOnCorpusSelectedListener(new FaceRelativeLayout.OnCorpusSelectedListener() {
			public void onCorpusSelected(ChatEmoji emoji) {
				// The emoji goes in as an image span at the cursor.
				SpannableString spannableString = FaceConversionUtil.getInstance().addFace(TopicDetailActivity.this,
						emoji.getId(), emoji.getCharacter());
				etComment.getText().insert(etComment.getSelectionStart(), spannableString);
			}

			public void onCorpusDeleted() {
				// Nothing is deleted at position 0. For "ab[x]" with the cursor at 5, the last
				// character is "]" and "[" is at 2, so "[x]" is removed, leaving "ab".
				int selection = etComment.getSelectionStart();
				if (selection > 0) {
					String text = etComment.getText().toString();
					// an emoji code "[..]" goes as one
					int start = "]".equals(text.substring(selection - 1, selection)) ? text.lastIndexOf("[", selection - 1)
							: selection - 1;
					if (start < 0) // a "]" with no "[" before it goes alone
						start = selection - 1;
					etComment.getText().delete(start, selection);
				}
			}
		});
		lvComment.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滑到最后一条评论时加载下一页
				if (hasMore && !isLoadingMore && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadComments(true);
				}
			}
		});
	}

	/**
	 * 回复评论 replyId of author: the next comment sent answers it.
	 */
	public void replyTo(int replyId, String author) {
		// The hint names the author so the user sees who is being answered; focus and the soft
		// keyboard follow.
		this.replyId = replyId;
		etComment.setHint("回复 " + author + "：");
		etComment.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etComment, 0);
	}

	private void loadTopic() {
		// Created on the UI thread, so handleMessage runs there and may touch views.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					topic = (Topic) msg.obj;
					showTopic();
				} else {
					((AppException) msg.obj).makeToast(TopicDetailActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// what is 1 on success and -1 when an exception is carried in obj.
					msg.obj = appContext.getTopicDetail(topicId);
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showTopic() {
		String faceURL = topic.getFace();
		// An empty face URL or the default portrait GIF shows the bundled default avatar instead.
		if (StringUtils.isEmpty(faceURL) || faceURL.endsWith("portrait.gif")) {
			userface.setImageResource(R.drawable.widget_dface);
		} else {
			mImageLoader.displayImage(faceURL, userface);
		}
		username.setText(topic.getAuthor());
		date.setText(StringUtils.friendly_time(topic.getPubDate()));
		title.setText(topic.getSubject());
		// Emoji codes in the body are shown as images.
		body.setText(FaceConversionUtil.getInstance().getExpressionString(this, topic.getBody()));
		// Cleared first, so reloading the topic after a comment does not add its pictures twice.
		images.removeAllViews();
		for (Image image : topic.getImages()) {
			ImageView iv = new ImageView(this);
			iv.setAdjustViewBounds(true);
			// The tag carries the path that imageClickListener opens in the zoom dialog.
			iv.setTag(image.getFilepath());
			iv.setOnClickListener(imageClickListener);
			images.addView(iv);
			mImageLoader.displayImage(image.getFilepath(), iv);
		}
		showFavorite();
		commentCount.setText(topic.getCommentCount() + "");
	}

	private void showFavorite() {
		// A value of 1 means the current user has liked the topic and shows the filled icon.
		imgFavorite.setImageResource(topic.getFavorited() == 1 ? R.drawable.widget_bar_favorite2
				: R.drawable.widget_white_bar_favorite);
		favoriteCount.setText(topic.getFavorite() + "");
	}

	/** 赞过的用户 (first page) */
	private void loadFavs() {
		// A uid of 0 is used when not logged in.
		final int uid = appContext.isLogin() ? appContext.getLoginUid() : 0;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Any page size of 0 or more counts as success; each load sets a new adapter.
				if (msg.what >= 0) {
					rvFav.setAdapter(new FavAdapter(TopicDetailActivity.this, mImageLoader, ((SupportList) msg.obj).getFavlist()));
				} else {
					((AppException) msg.obj).makeToast(TopicDetailActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					SupportList list = appContext.getSupportList(1, true, topicId, uid);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 评论: the first page again, or (more) the next one. */
	private void loadComments(final boolean more) {
		// Set before the thread starts, so onScroll cannot request the same page again.
		isLoadingMore = true;
		// more asks for the page after commentPage; otherwise page 1.
		final int page = more ? commentPage + 1 : 1;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				isLoadingMore = false;
				if (msg.what >= 0) {
					// A first-page load replaces the list, while more appends to it.
					if (!more) {
						lvCommentData.clear();
					}
					lvCommentData.addAll(((CommentList) msg.obj).getCommentlist());
					lvCommentAdapter.notifyDataSetChanged();
					commentPage = page;
					// A page of 20 suggests there may be more, while 7 ends paging. After an error
					// commentPage stays the same, so the next scroll retries that page.
					hasMore = msg.what == PAGE_SIZE;
				} else {
					((AppException) msg.obj).makeToast(TopicDetailActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					CommentList list = appContext.getCommentList(topicId, page, true);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the picture whose path showTopic stored in the tag.
			UIHelper.showImageZoomDialog(v.getContext(), (String) v.getTag());
		}
	};

	/**
	 * 点赞/取消 the topic (favorite type 1); the likers are read again after.
	 */
	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (topic == null)
				return;
			if (!appContext.isLogin()) {
				UIHelper.showLoginDialog(TopicDetailActivity.this);
				return;
			}
			final int uid = appContext.getLoginUid();
			// Fixed at tap time, so the reply is applied to the state the user saw.
			final boolean del = topic.getFavorited() == 1;
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						Result res = (Result) msg.obj;
						if (res.OK()) {
							// The count is adjusted locally rather than reloaded; for example,
							// unliking at 12 shows 11.
							topic.setFavorited(del ? 0 : 1);
							topic.setFavorite(topic.getFavorite() + (del ? -1 : 1));
							showFavorite();
							UIHelper.ToastMessage(TopicDetailActivity.this, del ? "已取消" : "已点赞");
							// Saves the updated topic under its own cache key so the cached copy
							// matches the screen.
							appContext.saveObject(topic, topic.getCacheKey());
							// Reloads the likers so the row matches the new state.
							loadFavs();
						} else {
							UIHelper.ToastMessage(TopicDetailActivity.this, res.getErrorMessage());
						}
					} else {
						((AppException) msg.obj).makeToast(TopicDetailActivity.this);
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// Type 1 marks the like as being on a topic.
						msg.obj = del ? appContext.delFavorite(uid, topicId, 1) : appContext.addFavorite(uid, topicId, 1);
						msg.what = 1;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	};

	/**
	 * 发表评论 on the topic, or the reply chosen with replyTo.
	 */
	private View.OnClickListener sendClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!appContext.isLogin()) {
				UIHelper.showLoginDialog(TopicDetailActivity.this);
				return;
			}
			// Trimmed, so text of only spaces counts as empty.
			final String content = etComment.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				UIHelper.ToastMessage(TopicDetailActivity.this, "请输入评论内容");
				return;
			}
			// Captured now, so calling replyTo while the request runs does not change its target.
			final int reply = replyId;
			// Disabled until the response arrives, which prevents sending twice.
			btnSend.setEnabled(false);
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					btnSend.setEnabled(true);
					if (msg.what == 1) {
						Result res = (Result) msg.obj;
						// The server's message is shown whether or not the post succeeded.
						UIHelper.ToastMessage(TopicDetailActivity.this, res.getErrorMessage());
						if (res.OK()) {
							etComment.setText("");
							etComment.setHint(R.string.comment_hint);
							// The next comment goes to the topic again rather than to a comment.
							replyId = 0;
							faceRL.setVisibility(View.GONE);
							// Reloads the topic for its new comment count, and the first comment
							// page to show the new comment.
							loadTopic();
							loadComments(false);
						}
					} else {
						((AppException) msg.obj).makeToast(TopicDetailActivity.this);
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						msg.obj = appContext.pubComment(topicId, reply, content);
						msg.what = 1;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	};
}

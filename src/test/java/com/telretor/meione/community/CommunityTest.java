/*
 * Exercises the community screens end to end. Helpers publish topics through the app's calls, then
 * start the feed or a topic's detail and wait until its list reaches an expected size before
 * touching rows. Each click is then checked in one of two ways: by the next intent the activity
 * started, through next, or by reading the server's state back through the same app calls. Many
 * tests switch accounts with user and login, so whoever is logged in at each step decides whose
 * likes, follows and comments are made.
 */
package com.telretor.meione.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telretor.meione.AppTestCase;
import com.telretor.meione.R;
import com.telretor.meione.activity.FavoriteListActivity;
import com.telretor.meione.activity.ImageZoomActivity;
import com.telretor.meione.activity.TopicActivity;
import com.telretor.meione.activity.TopicChannelActivity;
import com.telretor.meione.activity.TopicDetailActivity;
import com.telretor.meione.activity.TopicList2Activity;
import com.telretor.meione.activity.UserInfoActivity;
import com.telretor.meione.adapter.ListTopicAdapter;
import com.telretor.meione.adapter.MyGridViewAdapter;
import com.telretor.meione.entity.Comment;
import com.telretor.meione.entity.Image;
import com.telretor.meione.entity.Topic;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** Tab 2: the topic feed, a topic's detail, likes, comments, replies, likers, share, categories. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends AppTestCase {

	/**
	 * One tag named at the picture's centre (x and y of 0.5), used wherever any tagged picture
	 * will do.
	 */
	private static final String TAGS = "[{\"name\":\"口红\",\"x\":0.5,\"y\":0.5,\"left\":false}]";

	/** A topic by the logged-in user, with one tagged picture when tags is not null; its id. */
	private int topic(int forum, String subject, String tags) throws Exception {
		Topic t = new Topic();
		t.setForumid(forum);
		t.setSubject(subject);
		// The body appends the same emoji token that the face grid inserts in the comment test.
		t.setBody(subject + "[微笑]");
		if (tags != null) {
			// An empty temporary PNG is enough as the uploaded file. With it, the topic gets type
			// 1 and a tag list holding one JSON string for that one picture.
			File img = File.createTempFile("pic", ".png");
			new FileOutputStream(img).close();
			t.setTypeid(1);
			t.setIfileList(new ArrayList<File>(Collections.singletonList(img)));
			t.setTagList(new ArrayList<String>(Collections.singletonList(tags)));
		}
		assertTrue(app.pubTopic(t).OK());
		// The id comes from the first entry of the forum's page 1. That entry is the topic just
		// published, because the feed lists newest first, as the first feed test asserts.
		return app.getTopicList(forum, 1, true).getTopiclist().get(0).getId();
	}

	private static Intent next(Activity a, Class<?> expected) {
		// Matches by simple name inside the activity package; the String overload serves
		// activities this class does not import.
		return next(a, expected.getSimpleName());
	}

	private static Intent next(Activity a, String expected) {
		// Each call consumes one started intent, so calls must follow the order in which the
		// activities were started.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.telretor.meione.activity." + expected, i.getComponent().getClassName());
		return i;
	}

	/** The feed once it holds n topics. */
	private TopicList2Activity feed(Intent i, int n) throws Exception {
		TopicList2Activity feed = start(TopicList2Activity.class, i);
		RecyclerView rv = (RecyclerView) feed.findViewById(R.id.rv_topic);
		// Waits for exactly n items, so a later page arriving is a separate step for the caller to
		// check.
		waitFor(() -> rv.getAdapter().getItemCount() == n);
		return feed;
	}

	private static View row(Activity feed, int pos) {
		RecyclerView rv = (RecyclerView) feed.findViewById(R.id.rv_topic);
		// Scrolling alone does not bind a holder here. The explicit measure and layout at 1080 by
		// 1920 make the RecyclerView create and bind the row at pos, so
		// findViewHolderForAdapterPosition has a holder to return.
		rv.scrollToPosition(pos);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 1920);
		return rv.findViewHolderForAdapterPosition(pos).itemView;
	}

	private TopicDetailActivity detail(int tid, int comments) throws Exception {
		TopicDetailActivity d = start(TopicDetailActivity.class,
				new Intent().putExtra("forum_id", 1).putExtra("topic_id", tid));
		// Waits for both the title text and exactly that many comments before the caller
		// interacts.
		waitFor(() -> text(d, R.id.topic_detail_title).length() > 0 && comments(d).getCount() == comments);
		return d;
	}

	private static BaseAdapter comments(Activity d) {
		ListView lv = (ListView) d.findViewById(R.id.lv_comment);
		// The comment list wraps its adapter with a header, so the real adapter is unwrapped, and
		// its count leaves the header row out.
		return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void feedListsPagesAndOpensAuthorAndPublish() throws Exception {
		// Twenty-one topics are published, so the feed's first page of 20 leaves one topic for
		// page 2.
		int a = user("13800000001");
		for (int i = 0; i <= 20; i++)
			topic(1, "话题" + i, null);
		TopicList2Activity feed = feed(new Intent(), 20);
		// Row 0 is the last topic published.
		assertEquals("话题20", text(row(feed, 0), R.id.topic_listitem_title));
		// Bringing row 19, the last of page 1, into view loads the next page, after which all 21
		// topics are listed.
		row(feed, 19);
		waitFor(() -> ((RecyclerView) feed.findViewById(R.id.rv_topic)).getAdapter().getItemCount() == 21);
		row(feed, 0).findViewById(R.id.topic_listitem_userface).performClick();
		// The avatar opens the author's profile by user id.
		assertEquals(a, next(feed, UserInfoActivity.class).getIntExtra("userid", 0));
		feed.findViewById(R.id.btn_publish).performClick();
		// From the unfiltered feed, publishing starts with category 0.
		assertEquals(0, next(feed, "TopicPubActivity").getIntExtra("cat_id", -1));
	}

	@Test
	public void rowShowsTagLabelsAndOpensDetail() throws Exception {
		user("13800000001");
		// Two tags on one picture: one at x 0.25, y 0.5 and one at x 0.5, y 0.75.
		int tid = topic(1, "新口红", "[{\"name\":\"口红\",\"x\":0.25,\"y\":0.5,\"left\":false},"
				+ "{\"name\":\"眼影\",\"x\":0.5,\"y\":0.75,\"left\":false}]");
		TopicList2Activity feed = feed(new Intent(), 1);
		View r = row(feed, 0);
		// Idling the main looper for 300 ms lets posted or delayed layout work run before the
		// labels are counted and measured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ViewGroup pictures = (ViewGroup) r.findViewById(R.id.pictureLayout);
		// Three children: the picture plus one label per tag.
		assertEquals(3, pictures.getChildCount());
		// each label's dot is centred on its tag's point, x and y taken of the picture's width
		int w = pictures.getWidth(), half = ((ViewGroup) pictures.getChildAt(1)).getChildAt(0).getWidth() / 2;
		// half is half a label dot's width, so each left and top is the tag point minus half the
		// dot. Both sizes must be non-zero for the positions to mean anything.
		assertTrue(w > 0 && half > 0);
		// Worked for the first tag: x 0.25 gives w / 4 - half and y 0.5 gives w / 2 - half. The
		// second tag gives w / 2 - half and w * 3 / 4 - half.
		assertEquals(w / 4 - half, pictures.getChildAt(1).getLeft());
		assertEquals(w / 2 - half, pictures.getChildAt(1).getTop());
		assertEquals(w / 2 - half, pictures.getChildAt(2).getLeft());
		assertEquals(w * 3 / 4 - half, pictures.getChildAt(2).getTop());
		// attached again without a new bind (scrolled out and back), it still shows each label once
		RecyclerView rv = (RecyclerView) feed.findViewById(R.id.rv_topic);
		((ListTopicAdapter) rv.getAdapter()).onViewAttachedToWindow((ListTopicAdapter.ViewHolder) rv.getChildViewHolder(r));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Still three, so attaching the holder again must not add the labels a second time.
		assertEquals(3, pictures.getChildCount());
		r.findViewById(R.id.LL_topic_item).performClick();
		Intent i = next(feed, TopicDetailActivity.class);
		// The detail intent carries the topic id under topic_id.
		assertEquals(tid, i.getIntExtra("topic_id", 0));
		TopicDetailActivity d = detail(tid, 0);
		assertEquals("新口红", text(d, R.id.topic_detail_title));
		// The detail shows the one uploaded picture.
		assertEquals(1, ((ViewGroup) d.findViewById(R.id.topic_detail_images)).getChildCount());
	}

	@Test
	public void recycledRowDropsPreviousTags() throws Exception {
		// The adapter is driven directly, without an activity, to bind two hand-built topics into
		// one holder.
		ListTopicAdapter adapter = new ListTopicAdapter(app, ImageLoader.getInstance());
		Topic tagged = new Topic(), plain = new Topic();
		Image img = new Image();
		img.setFilepath("http://localhost/x.png");
		img.setTagitems(TAGS);
		tagged.getImages().add(img);
		adapter.setDate(new ArrayList<Topic>(java.util.Arrays.asList(tagged, plain)));
		ListTopicAdapter.ViewHolder h = adapter.onCreateViewHolder(new FrameLayout(app), 0);
		// Binding the tagged topic fills the holder's tag list with the one tag from TAGS. Binding
		// the plain topic into the same holder must empty that list; otherwise a recycled row
		// would keep the old label.
		adapter.onBindViewHolder(h, 0);
		assertEquals(1, h.getTagList().size());
		adapter.onBindViewHolder(h, 1);
		assertEquals(0, h.getTagList().size());
	}

	@Test
	public void likeAndUnlikeFromFeed() throws Exception {
		user("13800000001");
		int tid = topic(1, "喜欢", null);
		// While logged out, the like button sends the user to the login screen instead of liking.
		app.logout();
		TopicList2Activity feed = feed(new Intent(), 1);
		row(feed, 0).findViewById(R.id.topic_listitem_favorite).performClick();
		next(feed, "LoginActivity");
		app.login("13800000001", "123456");
		// After login the same button likes; the toast ends the wait, and the server then reports
		// the viewer's like flag as 1.
		row(feed, 0).findViewById(R.id.topic_listitem_favorite).performClick();
		waitFor(() -> "已点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, app.getTopicDetail(tid).getFavorited());
		// A second tap removes the like, so the topic's like count is back to 0.
		row(feed, 0).findViewById(R.id.topic_listitem_favorite).performClick();
		waitFor(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, app.getTopicDetail(tid).getFavorite());
	}

	@Test
	public void commentWithEmojiAndLikeIt() throws Exception {
		user("13800000001");
		int tid = topic(1, "评论我", null);
		TopicDetailActivity d = detail(tid, 0);
		// An empty comment is refused with a prompt toast, and nothing is sent.
		d.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.iv_face).performClick();
		GridView faces = (GridView) ((ViewGroup) d.findViewById(R.id.FaceRelativeLayout)).getChildAt(0);
		// Tapping the first face inserts its code into the input; the text is appended after it.
		faces.performItemClick(null, 0, 0);
		EditText et = (EditText) d.findViewById(R.id.et_comment);
		et.append("好看");
		d.findViewById(R.id.btn_send).performClick();
		waitFor(() -> comments(d).getCount() == 1);
		View r = comments(d).getView(0, null, null);
		TextView content = (TextView) r.findViewById(R.id.comment_listitem_content);
		// The stored text keeps the code, while the displayed text carries one ImageSpan over its
		// first four characters, which are the code itself.
		assertEquals("[微笑]好看", content.getText().toString());
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, 4, ImageSpan.class).length);
		// The like on a comment is checked through the server's favorited flag for the first
		// comment.
		r.findViewById(R.id.topic_listitem_praise).performClick();
		waitFor(() -> "已点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, app.getCommentList(tid, 1, true).getCommentlist().get(0).getFavorited());
	}

	@Test
	public void replyToComment() throws Exception {
		// The topic and its comment belong to the second account; the reply is then written by the
		// first account.
		user("13800000002");
		int tid = topic(1, "求推荐", null);
		app.pubComment(tid, 0, "我也想知道");
		user("13800000001");
		TopicDetailActivity d = detail(tid, 1);
		// Tapping a comment's reply button turns the input into a reply, which its hint shows.
		comments(d).getView(0, null, null).findViewById(R.id.topic_listitem_comment).performClick();
		EditText et = (EditText) d.findViewById(R.id.et_comment);
		assertTrue(et.getHint().toString().startsWith("回复 "));
		et.setText("试试这个");
		d.findViewById(R.id.btn_send).performClick();
		waitFor(() -> comments(d).getCount() == 2);
		// The reply is stored under the first comment rather than as a new comment.
		Comment first = app.getCommentList(tid, 1, true).getCommentlist().get(0);
		assertEquals("试试这个", first.getReplies().get(0).rcontent);
		// the replied comment shows a header row and the reply
		View r = comments(d).getView(0, null, null);
		assertEquals(2, ((ViewGroup) r.findViewById(R.id.comment_listitem_relies)).getChildCount());
	}

	@Test
	public void likersListAndFollow() throws Exception {
		int a = user("13800000001");
		int tid = topic(1, "大家来赞", null);
		int b = user("13800000002");
		// The second account likes the topic through the API. The first account then opens its own
		// topic, whose likers strip shows that one user.
		app.addFavorite(b, tid, 1);
		app.login("13800000001", "123456");
		TopicDetailActivity d = detail(tid, 0);
		RecyclerView favs = (RecyclerView) d.findViewById(R.id.rv_fav);
		waitFor(() -> favs.getAdapter() != null && favs.getAdapter().getItemCount() == 1);
		// The more button opens the full likers list, and the started intent is used to build that
		// screen.
		d.findViewById(R.id.LL_fav_more).performClick();
		FavoriteListActivity list = start(FavoriteListActivity.class, next(d, FavoriteListActivity.class));
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 1);
		// The follow from the list row is confirmed by a toast, then by objectIsFollow in the
		// likers list as the topic's author sees it.
		rows.getView(0, null, lv).findViewById(R.id.btnFollow).performClick();
		waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(app.getSupportList(1, true, tid, a).getFavlist().get(0).objectIsFollow);
	}

	@Test
	public void shareOpensDetailAndSystemShare() throws Exception {
		user("13800000001");
		int tid = topic(1, "分享一下", null);
		TopicList2Activity feed = feed(new Intent(), 1);
		row(feed, 0).findViewById(R.id.topic_listitem_share).performClick();
		// Sharing starts two activities, the detail and the system chooser. The test does not rely
		// on their order and tells them apart by action.
		Intent a = shadowOf(feed).getNextStartedActivity(), b = shadowOf(feed).getNextStartedActivity();
		Intent chooser = Intent.ACTION_CHOOSER.equals(a.getAction()) ? a : b, detail = chooser == a ? b : a;
		assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text inside the chooser holds the subject and a web link carrying the topic
		// id.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("分享一下") && text.contains("topic_detail.php?id=" + tid));
	}

	@Test
	public void categoryGridOpensCategoryList() throws Exception {
		user("13800000001");
		// One topic each in forums 1 and 2, so the unfiltered feed holds both topics and each
		// category list holds one.
		topic(1, "护肤", null);
		topic(2, "美妆", null);
		TopicList2Activity feed = feed(new Intent(), 2);
		GridView grid = (GridView) feed.findViewById(R.id.gv_topic_cat);
		// Grid position 1 opens the list of forum 2, titled with its category name.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.channel_gridview_thumb).performClick();
		TopicList2Activity cat = feed(next(feed, TopicList2Activity.class), 1);
		assertEquals("美妆交流", text(cat, R.id.txt_linear));
		assertEquals("美妆", text(row(cat, 0), R.id.topic_listitem_title));
		// a later page of the grid opens its own categories
		String[] names = { "a", "b", "c", "d", "e", "f", "g" };
		int[] ids = { 11, 12, 13, 14, 15, 16, 17 };
		int[] imgs = { 1, 2, 3, 4, 5, 6, R.drawable.topic_cat_3 };
		// Built for page 1, this adapter's position 1 must open id 17, the seventh entry, rather
		// than the second entry's 12.
		new MyGridViewAdapter(feed, names, ids, imgs, 1).getView(1, null, grid)
				.findViewById(R.id.channel_gridview_thumb).performClick();
		assertEquals(17, next(feed, TopicList2Activity.class).getIntExtra("forum_id", 0));
	}

	@Test
	public void channelHomeOpensAllChannelsAndOne() throws Exception {
		// No topics are needed here, so the feed is awaited at zero items.
		TopicList2Activity feed = feed(new Intent(), 0);
		feed.findViewById(R.id.btn_channel).performClick();
		TopicActivity home = start(TopicActivity.class, next(feed, TopicActivity.class));
		// The channel home lists three of the user's channels.
		assertEquals(3, ((ListView) home.findViewById(R.id.lv_my_channel)).getAdapter().getCount());
		home.findViewById(R.id.btn_add_cat).performClick();
		TopicChannelActivity all = start(TopicChannelActivity.class, next(home, TopicChannelActivity.class));
		ListView lv = (ListView) all.findViewById(R.id.lv_channel);
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.channel_listitem_thumb).performClick();
		// Position 2 of the full channel list opens forum 3.
		assertEquals(3, next(all, TopicList2Activity.class).getIntExtra("forum_id", 0));
	}

	@Test
	public void topicImageOpensZoom() throws Exception {
		user("13800000001");
		// The tagged helper uploads a picture, so the detail has an image to tap.
		int tid = topic(1, "看大图", TAGS);
		TopicDetailActivity d = detail(tid, 0);
		((ViewGroup) d.findViewById(R.id.topic_detail_images)).getChildAt(0).performClick();
		Intent i = next(d, ImageZoomActivity.class);
		// The zoom screen receives the picture's server URL, which contains the files path.
		assertTrue(i.getStringExtra("img_url").contains("/files/"));
		ImageZoomActivity zoom = start(ImageZoomActivity.class, i);
		zoom.findViewById(R.id.LL_back).performClick();
		// The back control finishes the zoom screen.
		assertTrue(zoom.isFinishing());
	}
}

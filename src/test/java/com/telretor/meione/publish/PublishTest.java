/*
 * Opens the publish screen from the feed of category 1 and checks what each kind of topic is sent
 * as: text with a restored draft and a geocoded place (type 0), an album or camera picture passed
 * through the filter and tag or crop screens (type 1), and a held-button voice recording (type 2).
 * A small content provider registered as "media" gives the album one photo and the camera path a
 * stream. Each screen after the feed is built from the intent its predecessor started, and
 * publish() waits for the topic to show in the feed before reading it back from the server.
 * Timing-sensitive voice tests advance the main looper and sleep in real time around the touch
 * events.
 */
package com.telretor.meione.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.camera.app.camera.ui.AlbumActivity;
import com.camera.app.camera.ui.PhotoProcessActivity;
import com.telretor.meione.AppTestCase;
import com.telretor.meione.R;
import com.telretor.meione.activity.ImageFactoryActivity;
import com.telretor.meione.activity.TopicList2Activity;
import com.telretor.meione.activity.TopicPubActivity;
import com.telretor.meione.entity.Topic;
import com.telretor.meione.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/** Publishing from the feed: text, a photo with a filter and a tag, voice; refusals. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends AppTestCase {

	/**
	 * The feed built in setUp; opening the publish screen and waiting for a published topic both
	 * go through it.
	 */
	private TopicList2Activity feed;
	/**
	 * Keeps the controller of the last publish screen so a test can pause, stop and destroy it and
	 * then open a new one.
	 */
	private ActivityController<TopicPubActivity> pubScreen;

	/** The phone's photo library: one picture. */
	public static class Media extends ContentProvider {
		/**
		 * Path of the one picture the album lists; a test must set it before the album queries.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI and all query arguments and always returns one row whose "_data" column
		 * holds path.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path });
			return c;
		}

		/** The camera's file is scanned into the library. */
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers any call by turning arg, taken as a file path, into a file URI under
			// EXTRA_STREAM.
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Creates the user whose id publishes every topic here, before the feed is built.
		user("13800138000");
		feed = Robolectric.buildActivity(TopicList2Activity.class, new Intent().putExtra("forum_id", 1)).setup().get();
	}

	/**
	 * Unlike the other test files' helpers, this one also builds and sets up the started activity
	 * and returns it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The feed's publish button; the empty picture list opens the album at once. */
	private TopicPubActivity openPub() {
		// The publish button must pass the feed's forum id 1 on as "cat_id".
		feed.findViewById(R.id.btn_publish).performClick();
		Intent i = shadowOf(feed).getNextStartedActivity();
		assertEquals(1, i.getIntExtra("cat_id", 0));
		TopicPubActivity pub = (pubScreen = Robolectric.buildActivity(TopicPubActivity.class, i).setup()).get();
		// peek leaves the album start recorded, so a test can still take it with next() or
		// getNextStartedActivityForResult().
		assertEquals(AlbumActivity.class.getName(), shadowOf(pub).peekNextStartedActivity().getComponent().getClassName());
		return pub;
	}

	/** The publish screen switched to voice; the sound before a recording lasts 100 ms. */
	private TopicPubActivity openVoice() {
		// The sound played before recording is given a 100 ms length so the shadow player finishes
		// it; it must be registered before the publish screen plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.notificationsound), new ShadowMediaPlayer.MediaInfo(100, 0));
		TopicPubActivity pub = openPub();
		pub.findViewById(R.id.tweet_pub_footbar_audio).performClick();
		return pub;
	}

	/** Publishes and waits for the topic to show in the feed. */
	private Topic publish(TopicPubActivity pub) throws Exception {
		pub.findViewById(R.id.tweet_pub_publish).performClick();
		waitFor(() -> pub.isFinishing());
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		RecyclerView rv = (RecyclerView) feed.findViewById(R.id.rv_topic);
		// The feed starts empty, so one item means the new topic has arrived there.
		waitFor(() -> rv.getAdapter().getItemCount() == 1);
		// Returns the newest topic of category 1 as the server stores it.
		return app.getTopicList(1, 1, true).getTopiclist().get(0);
	}

	@Test
	public void textTopicWithDraftAndPlace() throws Exception {
		// The fix, the enabled GPS provider and the geocoder's one address must all be set before
		// the publish screen starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
		Address place = new Address(Locale.CHINA);
		place.setAddressLine(0, "上海市黄浦区");
		// The app's location client keeps its Geocoder in a private field, so reflection reaches
		// it and its shadow is given the address.
		Field geocoder = LocationClient.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(app.mLocationClient)).setFromLocation(Collections.singletonList(place));
		TopicPubActivity pub = openPub();
		type(pub, R.id.tweet_pub_title, "今天的护肤");
		type(pub, R.id.tweet_pub_content, "先保湿[微笑]");
		// the draft is kept per category and comes back on the next visit
		assertEquals("今天的护肤", app.getProperty("temp_topic_title_1"));
		// The first screen is destroyed so that the second one can only get the content from the
		// stored draft.
		pubScreen.pause().stop().destroy();
		pub = openPub();
		assertEquals("先保湿[微笑]", ((TextView) pub.findViewById(R.id.tweet_pub_content)).getText().toString());
		Topic t = publish(pub);
		assertEquals("今天的护肤", t.getSubject());
		assertEquals("先保湿[微笑]", t.getBody());
		assertEquals(0, t.getTypeid());
		assertEquals("上海市黄浦区", t.getLocation());
		// A successful publish removes the stored draft.
		assertNull(app.getProperty("temp_topic_title_1"));
	}

	@Test
	public void photoTopicWithFilterAndTag() throws Exception {
		// A 40 × 40 PNG in the cache directory is the only picture the photo library will list.
		File photo = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Media.path = photo.getPath();
		// Registering Media under the "media" authority sends the album's queries to it.
		Robolectric.setupContentProvider(Media.class, "media");
		TopicPubActivity pub = openPub();
		AlbumActivity album = next(pub, AlbumActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.album_grid);
		// The album shows two items for the single photo, and position 1 is the photo, the one
		// clicked next.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		// The album starts the photo screen for a result; that recorded intent builds
		// PhotoProcessActivity.
		Intent in = shadowOf(album).getNextStartedActivityForResult().intent;
		PhotoProcessActivity photoScreen = Robolectric.buildActivity(PhotoProcessActivity.class, in).setup().get();
		ImageView image = (ImageView) photoScreen.findViewById(R.id.photo_image);
		// The top-left pixel before any filter is kept, so a change after the filter tap proves
		// the picture was redrawn.
		int plain = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
		ViewGroup filters = (ViewGroup) photoScreen.findViewById(R.id.photo_filter_list);
		// There must be 15 filters; the tap below picks index 4.
		assertEquals(15, filters.getChildCount());
		filters.getChildAt(4).performClick();// 复古
		assertNotEquals(plain, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		photoScreen.findViewById(R.id.photo_tab_tag).performClick();
		type(photoScreen, R.id.photo_tag_text, "面霜");
		photoScreen.findViewById(R.id.photo_tag_add).performClick();
		photoScreen.findViewById(R.id.photo_done).performClick();
		assertTrue(photoScreen.isFinishing());
		// the picture reached the publish screen by EventBus, before the "+" tile
		assertEquals(2, ((GridView) pub.findViewById(R.id.recycler_view)).getAdapter().getCount());
		// Only when the album gets an OK result from the photo screen does it finish.
		shadowOf(album).receiveResult(in, Activity.RESULT_OK, null);
		assertTrue(album.isFinishing());
		type(pub, R.id.tweet_pub_title, "新面霜");
		Topic t = publish(pub);
		assertEquals(1, t.getTypeid());
		assertEquals(1, t.getImages().size());
		assertTrue(t.getImages().get(0).getTagitems().contains("面霜"));
	}

	/** Camera, then the crop and filter page for a large picture; its result is sent. */
	@Test
	public void cameraPictureCropped() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		TopicPubActivity pub = openPub();
		// Drains the album start recorded when the screen opened, so the next start read is the
		// camera's.
		shadowOf(pub).getNextStartedActivityForResult();
		pub.findViewById(R.id.tweet_pub_footbar_atme).performClick();
		Intent camera = shadowOf(pub).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is not run; the test writes a 2000 × 100 PNG to the path the screen gave the
		// camera, then returns RESULT_OK.
		FileOutputStream out = new FileOutputStream(pub.getTakePicturePath());
		Bitmap.createBitmap(2000, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(pub).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// A picture this large must be sent to ImageFactoryActivity before it is used.
		Intent in = shadowOf(pub).getNextStartedActivityForResult().intent;
		ImageFactoryActivity crop = Robolectric.buildActivity(ImageFactoryActivity.class, in).setup().get();
		View sepia = crop.findViewById(R.id.imagefactory_fliter_item_3);
		// The filter previews fill in after the page opens, so the test waits for the third item's
		// label before tapping it.
		waitFor(() -> "怀旧".equals(((TextView) sepia.findViewById(R.id.filter_item_text)).getText().toString()));
		sepia.findViewById(R.id.filter_item_cover).performClick();
		crop.findViewById(R.id.imagefactory_btn_rotate).performClick();
		crop.findViewById(R.id.imagefactory_btn_done).performClick();
		// The crop page's result code and data are passed back to the publish screen by hand.
		shadowOf(pub).receiveResult(in, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		type(pub, R.id.tweet_pub_title, "拍的");
		Topic t = publish(pub);
		assertEquals(1, t.getTypeid());
		assertEquals(1, t.getImages().size());
	}

	@Test
	public void voiceTopic() throws Exception {
		TopicPubActivity pub = openVoice();
		View hold = pub.findViewById(R.id.tweet_pub_footbar_recarder);
		assertEquals(View.VISIBLE, hold.getVisibility());
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// the sound plays, then recording starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// This sleep lets the recording run for more than a second of real time before the button
		// is let go.
		Thread.sleep(1100);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		Topic t = publish(pub);
		assertEquals("#语音分享#", t.getSubject());
		// A voice topic gets a fixed subject and type 2.
		assertEquals(2, t.getTypeid());
	}

	@Test
	public void recordingsEndedEarlyOrAtTheLimit() throws Exception {
		TopicPubActivity pub = openVoice();
		View hold = pub.findViewById(R.id.tweet_pub_footbar_recarder);
		// Voice files go to this cache folder, so an empty folder means no recording was kept.
		File voices = new File(FileUtils.getAppCache(app, "voiceTopic"));
		// let go before the sound has ended: nothing is recorded
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Down and up at time 0, before the 100 ms sound has played, so no recording starts.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, voices.list().length);
		// 30 s dragged away (cancelled), then a new recording: its countdown starts at 50 s, not 20 s
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Moving to y 400 with the button held and lifting there cancels the recording.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		// At 25 s into the new recording the countdown message must still be hidden; had the 30 s
		// of the cancelled recording been counted, 55 s would have passed, beyond the 50 s mark.
		assertEquals(View.INVISIBLE, pub.findViewById(R.id.tweet_pub_record_status_time_mes).getVisibility());
		// held past 60 s: published once, by the next touch event, and not again by more moves or the lift
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		// 25 s + 40 s = 65 s, past the 60 s limit; the sleep gives real time for the recording to
		// end.
		Thread.sleep(1100);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 12, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor(() -> pub.isFinishing());
		Thread.sleep(300);
		// One topic on the server means the limit published once and the later moves and lift
		// added nothing.
		assertEquals(1, app.getTopicList(1, 1, true).getTopiclist().size());
	}

	@Test
	public void emojiDeleteTakesACodeOrOneCharacter() throws Exception {
		TopicPubActivity pub = openPub();
		EditText content = (EditText) pub.findViewById(R.id.tweet_pub_content);
		GridView faces = (GridView) ((ViewGroup) pub.findViewById(R.id.FaceRelativeLayout)).getChildAt(0);
		// The text ends in an emoji code and holds a lone "]" earlier; the cursor goes to the end
		// so deletes work from there.
		content.setText("a]b[微笑]");
		content.setSelection(content.length());
		// The last face in the grid is the delete key; with the cursor after a bracketed code it
		// removes the whole code.
		faces.performItemClick(null, faces.getCount() - 1, 0);
		assertEquals("a]b", content.getText().toString());
		// Two more deletes remove "b" and then the lone "]", one character each, since no code
		// ends there.
		faces.performItemClick(null, faces.getCount() - 1, 0);
		faces.performItemClick(null, faces.getCount() - 1, 0);
		assertEquals("a", content.getText().toString());
	}

	@Test
	public void refusals() throws Exception {
		TopicPubActivity pub = openPub();
		type(pub, R.id.tweet_pub_content, "没有标题");
		pub.findViewById(R.id.tweet_pub_publish).performClick();
		assertEquals("请输入话题标题", ShadowToast.getTextOfLatestToast());
		assertFalse(pub.isFinishing());
		// the server refuses (an account it does not know): no success, the draft and the form stay
		type(pub, R.id.tweet_pub_title, "标题");
		// An account id the server does not know makes it refuse the topic.
		app.loginUid = 999;
		pub.findViewById(R.id.tweet_pub_publish).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pub.isFinishing());
		assertEquals(View.VISIBLE, pub.findViewById(R.id.tweet_pub_form).getVisibility());
		// The draft title is still stored, because only a successful publish removes it.
		assertEquals("标题", app.getProperty("temp_topic_title_1"));
	}
}

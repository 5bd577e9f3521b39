package com.telretor.meione.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.telretor.meione.AppTestCase;
import com.telretor.meione.entity.Topic;

import org.junit.Before;

/** Two users on the stand-in server: B wrote topic tb and comment cb on it; A wrote 3 topics, comment ca on tb, liked tb and cb. A is logged in. */
abstract class MeBase extends AppTestCase {
	int a, b, tb, cb, ca;

	@Before
	public void setUp() throws Exception {
		b = user("13900000002");
		tb = topic("B的帖子");
		assertTrue(app.pubComment(tb, 0, "B的评论").OK());
		cb = app.getCommentList(tb, 1, true).getCommentlist().get(0).getId();
		a = user("13900000001");
		for (int i = 1; i <= 3; i++)
			topic("A的帖子" + i);
		assertTrue(app.pubComment(tb, 0, "A的评论").OK());
		ca = app.getActiveList(3, 1, true, a).getActivelist().get(0).getObjectReply().objectPid;
		assertTrue(app.addFavorite(a, tb, 1).OK());
		assertTrue(app.addFavorite(a, cb, 3).OK());
	}

	int topic(String subject) throws Exception {
		Topic t = new Topic();
		t.setForumid(1);
		t.setSubject(subject);
		t.setBody(subject);
		assertTrue(app.pubTopic(t).OK());
		return app.getTopicList(1, 1, true).getTopiclist().get(0).getId();
	}

	static Intent next(Activity act, Class<?> expected) {
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The list's own adapter (without its header and footer rows). */
	static Adapter rows(ListView lv) {
		Adapter ad = lv.getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	static View row(ListView lv, int pos) {
		return rows(lv).getView(pos, null, lv);
	}
}

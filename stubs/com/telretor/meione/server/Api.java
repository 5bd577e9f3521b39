/*
 * Stand-in for the app's own HTTP server (which cannot be had): the API calls.
 * Each call reads its parameters, works on the Store and writes the XML the app's entity
 * parsers read. The caller is trusted to be the user in the "loginuid" parameter.
 * Result codes: 1 OK, 0 bad input, 2 not logged in, 3 not found, 4 wrong password,
 * 5 already exists / already done, 6 not allowed.
 */
package com.telretor.meione.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import cn.smssdk.SMSSDK;

final class Api {

	/** One request: its parameters, uploaded files, this server's base URL and the caller. */
	static final class Req {
		final Map<String, List<String>> params = new HashMap<String, List<String>>();
		/** Uploaded files: part name, original file name, bytes. */
		final List<Object[]> files = new ArrayList<Object[]>();
		String base;
		int viewer;

		void add(String k, String v) {
			List<String> l = params.get(k);
			if (l == null)
				params.put(k, l = new ArrayList<String>());
			l.add(v);
		}

		boolean has(String k) {
			return params.containsKey(k);
		}

		String s(String k) {
			List<String> l = params.get(k);
			return l == null ? "" : l.get(0).trim();
		}

		List<String> all(String k) {
			List<String> l = params.get(k);
			return l == null ? new ArrayList<String>() : l;
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		long l(String k, long def) {
			try {
				return Long.parseLong(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static final String[] RECORD_FIELDS = { "recordId", "period", "quantity", "pain", "love", "diary",
			"weight", "water", "oil", "body", "habitValue", "inputtime", "recordDate", "syncFlag",
			"habitBreakfast", "habitFruit", "habitWater", "habitSport", "habitExcretion", "userId",
			"userName", "flow", "color", "mucus", "userStatus", "moods", "events", "uv", "first", "last" };
	static final String RECORD_INTS = ",recordId,water,oil,habitValue,inputtime,userId,flow,color,mucus,userStatus,moods,uv,";

	private final Store db;
	private final File uploads;

	Api(Store db, File uploads) {
		this.db = db;
		this.uploads = uploads;
	}

	/** The reply to one call, or null when there is no such call. */
	String call(String m, Req r) throws IOException {
		switch (m) {
		case "checkAccount": return checkAccount(r);
		case "reg": return reg(r);
		case "login": return login(r);
		case "logout": return ok("已退出登录");
		case "setPwd": return setPwd(r);
		case "updatePwd": return updatePwd(r);
		case "updateUser": return updateUser(r, "保存成功");
		case "upPeriod": return updateUser(r, "经期设置已保存");
		case "getUserInformation": return userInfo(r, r.i("userid", 0) > 0 ? r.i("userid", 0) : r.viewer);
		case "getMyInformation": return userInfo(r, r.viewer);
		case "getCommendTopicList": return commendTopics(r);
		case "getTopicList": return topicList(r);
		case "getTopicDetail": return topicDetail(r);
		case "pubTopic": return pubTopic(r);
		case "getCommentList": return commentList(r);
		case "pubComment": return pubComment(r);
		case "delComment": return delComment(r);
		case "getActiveList": return activeList(r);
		case "getFavoriteList": return favoriteList(r);
		case "addFavorite": return favorite(r, true);
		case "delFavorite": return favorite(r, false);
		case "getSupportList": return supportList(r);
		case "addRelation": return relation(r, true);
		case "delRelation": return relation(r, false);
		case "getRelationList": return relationList(r);
		case "noticeClear": return noticeClear(r);
		case "getTipsList": return tipsList(r);
		case "setTipsUse": return setTipsUse(r);
		case "addTest": return addTest(r);
		case "getTestList": return testList(r);
		case "getTopList": return topList(r);
		case "getTopHeaderData": return topHeader(r);
		case "getProductList": return productList(r);
		case "getProduct": return product(r);
		case "addOrder": return addOrder(r);
		case "getOrderList": return orderList(r);
		case "insertRecord": return record(r, true);
		case "upRecord": return record(r, false);
		case "feedback": return feedback(r);
		case "getAppVersion": return appVersion(r);
		case "getFirmware": return firmware(r);
		default: return null;
		}
	}

	// ---- helpers ----

	private String fail(int code, String msg) {
		return new XmlOut().result(code, msg).end();
	}

	private String ok(String msg) {
		return fail(1, msg);
	}

	private String done(Req r, XmlOut x) {
		return x.notice(db.notice(r.viewer)).end();
	}

	/** The logged-in caller, or null. */
	private Store.User me(Req r) {
		return db.users.get(r.viewer);
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** The slice of the list for pageIndex (from 1; 0 and below read as 1) and pageSize (default 20). */
	private static <T> List<T> page(List<T> all, Req r) {
		long p = Math.max(1, r.i("pageIndex", 1)), s = r.i("pageSize", 20);
		if (s <= 0) s = 20;
		long from = (p - 1) * s;
		if (from >= all.size()) return new ArrayList<T>();
		return all.subList((int) from, (int) Math.min(all.size(), from + s));
	}

	/** The items of c that match p, newest (last stored) first. */
	private static <T> List<T> newest(Collection<T> c, Predicate<T> p) {
		List<T> l = c.stream().filter(p).collect(Collectors.toList());
		Collections.reverse(l);
		return l;
	}

	/** A list reply: the total under countTag, pageSize = items in this page, the items, the notice. */
	private <T> String list(Req r, String countTag, List<T> all, BiConsumer<XmlOut, T> item) {
		List<T> l = page(all, r);
		XmlOut x = new XmlOut().leaf(countTag, all.size()).leaf("pageSize", l.size());
		for (T t : l)
			item.accept(x, t);
		return done(r, x);
	}

	private String url(Req r, String name, String dir) {
		if (name == null || name.length() == 0) return "";
		return name.startsWith("http://") || name.startsWith("https://") ? name : r.base + dir + name;
	}

	private String face(Req r, Store.User u) {
		if (u == null) return "";
		String f = u.get("face");
		return f.length() > 0 ? url(r, f, "/files/") : r.base + "/static/face_" + u.id + ".png";
	}

	private static String name(Store.User u) {
		return u == null ? "" : u.get("name");
	}

	/** Bumps the "@" counter of every user named as @name in the text. */
	private void atme(String text, int author) {
		for (Store.User u : db.users.values())
			if (u.id != author && u.get("name").length() > 0 && text.contains("@" + u.get("name")))
				db.notice(u.id)[0]++;
	}

	// ---- accounts ----

	private String checkAccount(Req r) {
		if (r.s("account").isEmpty()) return fail(0, "请输入账号");
		return db.byAccount(r.s("account")) != null ? ok("该账号已存在") : fail(3, "该账号不存在");
	}

	private String reg(Req r) {
		String a = r.s("account"), p = r.s("pwd");
		if (a.isEmpty() || p.isEmpty()) return fail(0, "账号和密码不能为空");
		if (!p.equals(r.s("repwd"))) return fail(0, "两次输入的密码不一致");
		if (db.byAccount(a) != null) return fail(5, "该账号已被注册");
		Store.User u = db.addUser(a, p);
		return new XmlOut().result(1, "注册成功").leaf("userid", u.id).leaf("username", a).leaf("pwd", p)
				.leaf("type", 0).end();
	}

	private String login(Req r) {
		String a = r.s("account"), p = r.s("pwd");
		if (a.isEmpty() || p.isEmpty()) return fail(0, "请输入账号和密码");
		Store.User u = db.byAccount(a);
		if (u == null) return fail(3, "账号不存在");
		if (!u.pwd.equals(p)) return fail(4, "密码错误，请重新输入");
		r.viewer = u.id;
		return done(r, user(r, new XmlOut().result(1, "登录成功"), u));
	}

	private String setPwd(Req r) {
		Store.User u = db.byAccount(r.s("account"));
		if (u == null) return fail(3, "账号不存在");
		if (r.s("pwd").isEmpty()) return fail(0, "密码不能为空");
		if (!SMSSDK.verifyOnServer(r.s("zone"), u.account, r.s("code"))) return fail(4, "验证码错误");
		u.pwd = r.s("pwd");
		return ok("密码已重置");
	}

	private String updatePwd(Req r) {
		Store.User u = me(r);
		if (u == null) return fail(2, "请先登录");
		if (!u.pwd.equals(r.s("oldpwd"))) return fail(4, "原密码错误");
		if (r.s("newpwd").isEmpty()) return fail(0, "新密码不能为空");
		u.pwd = r.s("newpwd");
		return ok("密码修改成功");
	}

	/** updateUser and upPeriod: sets every profile field given; the user is the caller. */
	private String updateUser(Req r, String msg) {
		Store.User u = me(r);
		if (u == null) return fail(2, "请先登录");
		if (r.i("userid", u.id) != u.id) return fail(6, "无权修改其他用户的资料");
		for (String[] f : Store.PROFILE) {
			if (!r.has(f[0])) continue;
			if (Store.INT_FIELDS.contains("," + f[0] + ",") && r.i(f[0], Integer.MIN_VALUE) == Integer.MIN_VALUE)
				return fail(0, "参数格式错误：" + f[0]);
		}
		if (r.has("userStatus") && (r.i("userStatus", 0) < 1 || r.i("userStatus", 0) > 4))
			return fail(0, "用户状态取值无效");
		for (String[] f : Store.PROFILE)
			if (r.has(f[0]))
				u.p.put(f[0], r.s(f[0]));
		return ok(msg);
	}

	/** The <user> element of login, getUserInformation and getMyInformation. */
	private XmlOut user(Req r, XmlOut x, Store.User u) {
		x.open("user").leaf("id", u.id).leaf("userid", u.id).leaf("account", u.account);
		for (String[] f : Store.PROFILE)
			x.leaf(f[0], f[0].equals("face") ? face(r, u) : u.get(f[0]));
		return x.leaf("jointime", u.jointime / 1000).leaf("postcount", db.posts(u.id))
				.leaf("comment", db.commentsBy(u.id)).leaf("favoritecount", db.likesBy(u.id))
				.leaf("followerscount", db.following(u.id)).leaf("fanscount", db.fans(u.id))
				.leaf("isFollow", db.follows(r.viewer, u.id) ? 1 : 0).close("user");
	}

	private String userInfo(Req r, int uid) {
		Store.User u = db.users.get(uid);
		if (u == null) return uid <= 0 ? fail(2, "请先登录") : fail(3, "用户不存在");
		return done(r, user(r, new XmlOut().result(1, "获取成功"), u));
	}

	// ---- topics and comments ----

	/** A topic as <topic>, or as <active> with the reply fields of comment c (empty when null). */
	private XmlOut topic(Req r, XmlOut x, Store.Topic t, String tag, Store.Comment c) {
		Store.User a = db.users.get(t.authorid);
		x.open(tag).leaf("id", t.id).leaf("forumid", t.forumid)
				.leaf("forumname", db.forums.containsKey(t.forumid) ? db.forums.get(t.forumid) : "综合")
				.leaf("subject", t.subject).leaf("body", t.body).leaf("author", name(a))
				.leaf("authorid", t.authorid).leaf("face", face(r, a))
				.leaf("imgBig", t.images.isEmpty() ? "" : url(r, t.images.get(0)[0], "/files/"))
				.leaf("pubDate", time(t.time)).leaf("commentCount", db.commentsOn(t.id))
				.leaf("favorite", db.favCount(1, t.id)).leaf("favorited", db.faved(r.viewer, 1, t.id))
				.leaf("typeid", t.typeid).leaf("location", t.location).leaf("appClient", t.appClient)
				.leaf("amrUrl", url(r, t.amr, "/files/")).leaf("videoUrl", url(r, t.video, "/files/"));
		x.open("images");
		for (String[] i : t.images)
			x.open("image").leaf("filepath", url(r, i[0], "/files/")).leaf("tagitems", i[1]).close("image");
		x.close("images");
		if (tag.equals("active")) {
			Store.User cu = c == null ? null : db.users.get(c.uid);
			x.leaf("objectPid", c == null ? 0 : c.id).leaf("objectName", name(cu))
					.leaf("objectBody", c == null ? "" : c.content).leaf("objectFace", face(r, cu))
					.leaf("objectTime", c == null ? "" : time(c.time));
		}
		return x.close(tag);
	}

	/** The newest count (default 5) topics that have images. */
	private String commendTopics(Req r) {
		List<Store.Topic> all = newest(db.topics.values(), t -> !t.images.isEmpty());
		r.params.remove("pageIndex");
		r.params.put("pageSize", Collections.singletonList(String.valueOf(r.i("count", 0) > 0 ? r.i("count", 0) : 5)));
		return list(r, "topicCount", all, (x, t) -> topic(r, x, t, "topic", null));
	}

	private String topicList(Req r) {
		int f = r.i("forumid", 0);
		return list(r, "topicCount", newest(db.topics.values(), t -> f == 0 || t.forumid == f),
				(x, t) -> topic(r, x, t, "topic", null));
	}

	private String topicDetail(Req r) {
		Store.Topic t = db.topics.get(r.i("id", 0));
		if (t == null) return fail(3, "帖子不存在或已被删除");
		return done(r, topic(r, new XmlOut().result(1, "获取成功"), t, "topic", null));
	}

	private String pubTopic(Req r) throws IOException {
		Store.User u = me(r);
		if (u == null)
			u = db.users.get(r.i("authorid", 0));
		if (u == null) return fail(2, "请先登录");
		if (r.s("subject").isEmpty() && r.s("body").isEmpty() && r.files.isEmpty())
			return fail(0, "帖子内容不能为空");
		Store.Topic t = new Store.Topic();
		t.id = db.nextId();
		t.authorid = u.id;
		t.forumid = r.i("forumid", 0);
		t.subject = r.s("subject");
		t.body = r.s("body");
		t.appClient = r.s("appClient");
		t.location = r.s("location");
		List<String> tags = r.all("tagitems");
		int n = 0;
		for (Object[] f : r.files) {
			String ext = String.valueOf(f[1]).toLowerCase().replaceAll("^.*?(\\.[a-z0-9]{1,5})?$", "$1");
			String stored = "t" + t.id + "_" + (++n) + (ext.isEmpty() ? ".bin" : ext);
			FileOutputStream out = new FileOutputStream(new File(uploads, stored));
			try {
				out.write((byte[]) f[2]);
			} finally {
				out.close();
			}
			if ("amr".equals(f[0]))
				t.amr = stored;
			else if ("video".equals(f[0]))
				t.video = stored;
			else
				t.images.add(new String[] { stored, t.images.size() < tags.size() ? tags.get(t.images.size()) : "" });
		}
		t.typeid = r.i("typeid", t.video.length() > 0 ? 3 : t.amr.length() > 0 ? 2 : t.images.isEmpty() ? 0 : 1);
		db.topics.put(t.id, t);
		atme(t.subject + " " + t.body, u.id);
		return new XmlOut().result(1, "发布成功").leaf("id", t.id).end();
	}

	private XmlOut comment(Req r, XmlOut x, Store.Comment c) {
		Store.User a = db.users.get(c.uid);
		x.open("comment").leaf("id", c.id).leaf("topicid", c.topicid).leaf("author", name(a))
				.leaf("authorid", c.uid).leaf("face", face(r, a)).leaf("content", c.content)
				.leaf("pubDate", time(c.time)).leaf("favorited", db.faved(r.viewer, 3, c.id))
				.leaf("favtimes", db.favCount(3, c.id)).open("replies");
		for (Store.Comment rc : db.comments.values())
			if (rc.replyid == c.id)
				x.open("reply").leaf("rauthor", name(db.users.get(rc.uid))).leaf("rpubDate", time(rc.time))
						.leaf("rcontent", rc.content).close("reply");
		x.close("replies").open("refers");
		Store.Comment q = db.comments.get(c.replyid);
		if (q != null)
			x.open("refer").leaf("refertitle", "引用 " + name(db.users.get(q.uid)) + " 发表于 " + time(q.time))
					.leaf("referbody", q.content).close("refer");
		return x.close("refers").close("comment");
	}

	private String commentList(Req r) {
		int tid = r.i("topicid", 0);
		List<Store.Comment> all = newest(db.comments.values(), c -> c.topicid == tid);
		Collections.reverse(all);
		return list(r, "commentCount", all, (x, c) -> comment(r, x, c));
	}

	private String pubComment(Req r) {
		Store.User u = me(r);
		if (u == null) return fail(2, "请先登录");
		Store.Topic t = db.topics.get(r.i("topicid", 0));
		if (t == null) return fail(3, "帖子不存在或已被删除");
		if (r.s("content").isEmpty()) return fail(0, "评论内容不能为空");
		Store.Comment q = null;
		if (r.i("replyid", 0) > 0) {
			q = db.comments.get(r.i("replyid", 0));
			if (q == null || q.topicid != t.id) return fail(3, "回复的评论不存在");
		}
		Store.Comment c = new Store.Comment();
		c.id = db.nextId();
		c.topicid = t.id;
		c.uid = u.id;
		c.replyid = q == null ? 0 : q.id;
		c.content = r.s("content");
		db.comments.put(c.id, c);
		if (t.authorid != u.id)
			db.notice(t.authorid)[2]++;
		if (q != null && q.uid != u.id && q.uid != t.authorid)
			db.notice(q.uid)[2]++;
		atme(c.content, u.id);
		return new XmlOut().result(1, "评论成功").leaf("id", c.id).end();
	}

	private String delComment(Req r) {
		Store.Comment c = db.comments.get(r.i("id", 0));
		if (c == null) return fail(3, "评论不存在或已被删除");
		if (r.viewer <= 0) return fail(2, "请先登录");
		Store.Topic t = db.topics.get(c.topicid);
		if (c.uid != r.viewer && (t == null || t.authorid != r.viewer)) return fail(6, "无权删除该评论");
		db.comments.remove(c.id);
		db.favorites.removeIf(k -> k.type == 3 && k.objid == c.id);
		return ok("删除成功");
	}

	/** Actives of catalog 1 (topics by userid) or 3 (comments by userid with their topics). */
	private String activeList(Req r) {
		int uid = r.i("userid", 0) > 0 ? r.i("userid", 0) : r.viewer, cat = r.i("catalog", 1);
		List<Object[]> all = new ArrayList<Object[]>();
		if (cat == 1)
			for (Store.Topic t : newest(db.topics.values(), t -> t.authorid == uid))
				all.add(new Object[] { t, null });
		else if (cat == 3)
			for (Store.Comment c : newest(db.comments.values(), c -> c.uid == uid && db.topics.containsKey(c.topicid)))
				all.add(new Object[] { db.topics.get(c.topicid), c });
		return list(r, "activeCount", all, (x, o) -> topic(r, x, (Store.Topic) o[0], "active", (Store.Comment) o[1]));
	}

	// ---- favourites and relations ----

	/** Favourites of userid of type catalog: 1 liked topics, 3 liked comments (with their topics). */
	private String favoriteList(Req r) {
		int uid = r.i("userid", 0) > 0 ? r.i("userid", 0) : r.viewer, cat = r.i("catalog", 1);
		List<Object[]> all = new ArrayList<Object[]>();
		for (Store.Link k : newest(db.favorites, k -> k.uid == uid && k.type == cat)) {
			if (cat == 1 && db.topics.containsKey(k.objid))
				all.add(new Object[] { db.topics.get(k.objid), null });
			Store.Comment c = cat == 3 ? db.comments.get(k.objid) : null;
			if (c != null && db.topics.containsKey(c.topicid))
				all.add(new Object[] { db.topics.get(c.topicid), c });
		}
		return list(r, "favoriteCount", all, (x, o) -> topic(r, x, (Store.Topic) o[0], "active", (Store.Comment) o[1]));
	}

	private String favorite(Req r, boolean add) {
		int uid = r.i("uid", r.viewer), obj = r.i("objid", 0), type = r.i("type", 0);
		if (!db.users.containsKey(uid)) return fail(2, "请先登录");
		if (type < 1 || type > 3) return fail(0, "点赞类型无效");
		if (!(type == 1 ? db.topics.containsKey(obj) : type == 3 ? db.comments.containsKey(obj) : db.users.containsKey(obj)))
			return fail(3, "点赞的对象不存在");
		Store.Link k = db.find(db.favorites, uid, obj, type);
		if (add) {
			if (k != null) return fail(5, "您已经赞过了");
			k = new Store.Link();
			k.id = db.nextId();
			k.uid = uid;
			k.objid = obj;
			k.type = type;
			db.favorites.add(k);
			return ok("点赞成功");
		}
		if (k == null) return fail(3, "您还没有赞过");
		db.favorites.remove(k);
		return ok("已取消点赞");
	}

	/** The users (name, face, counts) in a relation or support row, field names prefixed. */
	private XmlOut person(Req r, XmlOut x, String tag, String p, Store.Link k, Store.User u, int viewer) {
		return x.open(tag).leaf(p + "id", k.id).leaf(p + "uid", u.id).leaf(p + "name", name(u))
				.leaf(p + "face", face(r, u)).leaf(p + "signature", u.get("signature"))
				.leaf(p + "city", u.get("city")).leaf(p + "date", k.time / 1000)
				.leaf(p + "favoritecount", db.likesBy(u.id)).leaf(p + "postcount", db.posts(u.id))
				.leaf(p + "comment", db.commentsBy(u.id)).leaf(p + "fanscount", db.fans(u.id))
				.leaf(p + "followers", db.following(u.id))
				.leaf(p + "isfollow", db.follows(viewer, u.id) ? 1 : 0).close(tag);
	}

	/** Users who liked a topic; f_isfollow is for userid (the viewer). */
	private String supportList(Req r) {
		int tid = r.i("topicid", 0), viewer = r.i("userid", 0) > 0 ? r.i("userid", 0) : r.viewer;
		return list(r, "favCount", newest(db.favorites, k -> k.type == 1 && k.objid == tid && db.users.containsKey(k.uid)),
				(x, k) -> person(r, x, "favorite", "f_", k, db.users.get(k.uid), viewer));
	}

	private String relation(Req r, boolean add) {
		int uid = r.i("uid", r.viewer), his = r.i("hisuid", 0);
		if (!db.users.containsKey(uid)) return fail(2, "请先登录");
		if (!db.users.containsKey(his)) return fail(3, "该用户不存在");
		if (uid == his) return fail(0, "不能关注自己");
		Store.Link k = db.find(db.relations, uid, his, 2);
		if (add) {
			if (k != null) return fail(5, "您已经关注了该用户");
			k = new Store.Link();
			k.id = db.nextId();
			k.uid = uid;
			k.objid = his;
			k.type = 2;
			db.relations.add(k);
			db.notice(his)[3]++;
			return ok("关注成功");
		}
		if (k == null) return fail(3, "您还没有关注该用户");
		db.relations.remove(k);
		return ok("已取消关注");
	}

	/** type 1: users userid follows; type 2: fans of userid. r_isfollow is for the caller. */
	private String relationList(Req r) {
		int uid = r.i("userid", 0) > 0 ? r.i("userid", 0) : r.viewer, type = r.i("type", 1);
		return list(r, "infoCount", newest(db.relations, k -> (type == 2 ? k.objid : k.uid) == uid),
				(x, k) -> person(r, x, "relation", "r_", k, db.users.get(type == 2 ? k.uid : k.objid), r.viewer));
	}

	/** type 1 atme, 2 msg, 3 review, 4 new fans; any other type clears all four. */
	private String noticeClear(Req r) {
		int uid = r.i("uid", r.viewer), type = r.i("type", 0);
		if (!db.users.containsKey(uid)) return fail(2, "请先登录");
		int[] n = db.notice(uid);
		for (int i = 0; i < 4; i++)
			if (type < 1 || type > 4 || type == i + 1)
				n[i] = 0;
		return new XmlOut().result(1, "已清除提醒").notice(n).end();
	}

	// ---- tips ----

	/** The tips of date (yyyy-M-d, default today) for userid's status, ordered ASC or DESC by time. */
	private String tipsList(Req r) {
		int uid = r.i("userid", 0) > 0 ? r.i("userid", 0) : r.viewer;
		Store.User u = db.users.get(uid);
		String date = r.s("date").isEmpty() ? new SimpleDateFormat("yyyy-M-d").format(new Date()) : r.s("date");
		List<Store.Tip> day;
		try {
			day = db.tipsOf(date);
		} catch (ParseException e) {
			day = new ArrayList<Store.Tip>();
		}
		int status = u == null ? 0 : Integer.parseInt(u.get("userStatus"));
		List<Store.Tip> all = newest(day, t -> t.statusGroup == 0 || t.statusGroup == status);
		int sign = "ASC".equalsIgnoreCase(r.s("order")) ? 1 : -1;
		Collections.sort(all, (a, b) -> sign * Long.compare(a.inputtime, b.inputtime));
		return list(r, "tipsCount", all, (x, t) -> {
			Integer use = db.tipUse.get(uid + ":" + t.id);
			x.open("tips").leaf("id", t.id).leaf("title", t.title).leaf("content", t.content)
					.leaf("pubDate", time(t.inputtime * 1000)).leaf("age_group", t.ageGroup)
					.leaf("zone_group", t.zoneGroup).leaf("skin_group", t.skinGroup)
					.leaf("user_status_group", t.statusGroup).leaf("weather_gorup", t.weatherGroup)
					.leaf("boday_group", t.bodyGroup).leaf("use_status", use == null ? 0 : use)
					.leaf("tflage", t.tflage).leaf("inputtime", t.inputtime).leaf("userid", uid)
					.leaf("date", t.date).close("tips");
		});
	}

	private String setTipsUse(Req r) {
		int uid = r.i("uid", r.viewer), id = r.i("tipsid", 0), status = r.i("status", -1);
		if (!db.users.containsKey(uid)) return fail(2, "请先登录");
		if (status != 0 && status != 1) return fail(0, "状态取值无效");
		boolean found = false;
		for (Store.Tip t : db.tips)
			found |= t.id == id;
		if (!found) return fail(3, "该提示不存在");
		db.tipUse.put(uid + ":" + id, status);
		return ok(status == 1 ? "已完成" : "已取消完成");
	}

	// ---- tests and ranking ----

	/** Stores one measurement; mtime in unix seconds (milliseconds are accepted too). */
	private String addTest(Req r) {
		int uid = r.i("userid", 0) > 0 ? r.i("userid", 0) : r.viewer;
		if (!db.users.containsKey(uid)) return fail(2, "请先登录");
		int type = r.i("type", 0), parts = r.i("parts", 0);
		if (type < 1 || type > 6) return fail(0, "测试类型无效");
		if (r.i("mvalue", Integer.MIN_VALUE) == Integer.MIN_VALUE) return fail(0, "测试值无效");
		Store.Test t = new Store.Test();
		t.id = db.nextId();
		t.type = type;
		t.userid = uid;
		t.mvalue = r.i("mvalue", 0);
		t.parts = parts;
		t.deviceid = r.s("deviceid");
		long m = r.l("mtime", 0);
		t.mtime = m <= 0 ? System.currentTimeMillis() / 1000 : m > 100000000000L ? m / 1000 : m;
		db.tests.add(t);
		return new XmlOut().result(1, "测试结果已保存").leaf("id", t.id).end();
	}

	/** The newest pageSize tests of userid up to time (unix s), type 0 = all, oldest first. */
	private String testList(Req r) {
		int uid = r.i("userid", 0) > 0 ? r.i("userid", 0) : r.viewer, type = r.i("type", 0);
		long time = r.l("time", 0) > 0 ? r.l("time", 0) : System.currentTimeMillis() / 1000;
		List<Store.Test> all = newest(db.tests, t -> t.userid == uid && (type == 0 || t.type == type) && t.mtime <= time);
		Collections.sort(all, (a, b) -> a.mtime != b.mtime ? Long.compare(b.mtime, a.mtime) : b.id - a.id);
		List<Store.Test> l = new ArrayList<Store.Test>(page(all, r));
		Collections.reverse(l);
		XmlOut x = new XmlOut().leaf("testCount", all.size()).leaf("pageSize", l.size());
		for (Store.Test t : l)
			x.open("test").leaf("id", t.id).leaf("type", t.type).leaf("mtime", t.mtime)
					.leaf("userid", t.userid).leaf("mvalue", t.mvalue).leaf("deviceid", t.deviceid)
					.leaf("parts", t.parts).close("test");
		return done(r, x);
	}

	private XmlOut top(Req r, XmlOut x, Store.Rank k, Store.User u, int viewer, String placeholder) {
		return x.open("top").leaf("id", u == null ? 0 : u.id).leaf("rank", k == null ? 0 : k.rank)
				.leaf("userid", u == null ? 0 : u.id).leaf("objid", k == null ? 0 : k.objid)
				.leaf("score", k == null ? 0 : k.score).leaf("favtimes", k == null ? 0 : k.favtimes)
				.leaf("favorite", k == null ? 0 : k.favtimes)
				.leaf("favorited", u == null ? 0 : db.faved(viewer, 2, u.id))
				.leaf("u_name", u == null ? placeholder : name(u)).leaf("u_face", face(r, u))
				.leaf("u_signature", u == null ? "" : u.get("signature"))
				.leaf("u_city", u == null ? "" : u.get("city")).close("top");
	}

	private String topList(Req r) {
		int viewer = r.i("userid", 0) > 0 ? r.i("userid", 0) : r.viewer;
		return list(r, "topCount", db.ranking(), (x, k) -> top(r, x, k, db.users.get(k.uid), viewer, ""));
	}

	/** Always two entries: the #1 user, then the caller (rank 0 when unranked or logged out). */
	private String topHeader(Req r) {
		List<Store.Rank> all = db.ranking();
		Store.Rank first = all.isEmpty() ? null : all.get(0), mine = null;
		for (Store.Rank k : all)
			if (k.uid == r.viewer)
				mine = k;
		XmlOut x = new XmlOut().leaf("topCount", all.size()).leaf("pageSize", 2);
		top(r, x, first, first == null ? null : db.users.get(first.uid), r.viewer, "暂无排名");
		top(r, x, mine, me(r), r.viewer, "未登录");
		return done(r, x);
	}

	// ---- mall ----

	private XmlOut product(Req r, XmlOut x, Store.Product p, String pre) {
		return x.leaf(pre + "id", p.id).leaf(pre + "name", p.name).leaf(pre + "desc", p.desc)
				.leaf(pre + "price", p.price).leaf(pre + "quantity", p.sold)
				.leaf(pre + "picture_1", url(r, p.pictures[0], "/static/"))
				.leaf(pre + "picture_2", url(r, p.pictures[1], "/static/"))
				.leaf(pre + "picture_3", url(r, p.pictures[2], "/static/"))
				.leaf(pre + "thumb", url(r, p.thumb, "/static/"));
	}

	private String productList(Req r) {
		return list(r, "allCount", new ArrayList<Store.Product>(db.products.values()),
				(x, p) -> product(r, x.open("product"), p, "").close("product"));
	}

	private String product(Req r) {
		Store.Product p = db.products.get(r.i("productid", 0));
		if (p == null) return fail(3, "商品不存在或已下架");
		return done(r, product(r, new XmlOut().result(1, "获取成功").open("product"), p, "").close("product"));
	}

	private XmlOut order(Req r, XmlOut x, Store.Order o) {
		x.open("order").leaf("id", o.id).leaf("OrderId", o.orderId).leaf("ProductId", o.productid)
				.leaf("price", o.price).leaf("quantity", o.quantity).leaf("amount", o.amount)
				.leaf("userid", o.userid).leaf("status", o.status).leaf("pay_status", o.payStatus)
				.leaf("addtime", o.addtime).leaf("paytime", o.paytime);
		Store.Product p = db.products.get(o.productid);
		if (p != null)
			product(r, x.open("product"), p, "p_").close("product");
		return x.close("order");
	}

	private String addOrder(Req r) {
		Store.User u = me(r);
		if (u == null) return fail(2, "请先登录");
		Store.Product p = db.products.get(r.i("productid", 0));
		if (p == null) return fail(3, "商品不存在或已下架");
		int q = r.i("quantity", 0);
		if (q <= 0) return fail(0, "购买数量无效");
		Store.Order o = new Store.Order();
		o.id = db.nextId();
		o.productid = p.id;
		o.userid = u.id;
		o.quantity = q;
		o.price = p.price;
		o.amount = Math.round(p.price * q * 100) / 100f;
		o.addtime = System.currentTimeMillis() / 1000;
		o.orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", o.id % 10000);
		db.orders.put(o.id, o);
		p.sold += q;
		return done(r, order(r, new XmlOut().result(1, "下单成功，请尽快付款"), o));
	}

	/** Orders of userid, newest first; status 0 = all. */
	private String orderList(Req r) {
		int uid = r.i("userid", 0) > 0 ? r.i("userid", 0) : r.viewer, st = r.i("status", 0);
		return list(r, "topicCount", newest(db.orders.values(), o -> o.userid == uid && (st == 0 || o.status == st)),
				(x, o) -> order(r, x, o));
	}

	// ---- day records, feedback, versions ----

	/** insertRecord stores or updates the day's record; upRecord updates an existing one. */
	private String record(Req r, boolean insert) {
		int uid = r.i("userId", 0) > 0 ? r.i("userId", 0) : r.viewer;
		Store.User u = db.users.get(uid);
		if (u == null) return fail(2, "请先登录");
		String date = r.s("recordDate");
		if (date.isEmpty()) return fail(0, "记录日期不能为空");
		for (String f : RECORD_FIELDS)
			if (r.has(f) && RECORD_INTS.contains("," + f + ",") && r.l(f, Long.MIN_VALUE) == Long.MIN_VALUE)
				return fail(0, "参数格式错误：" + f);
		Map<String, String> rec = db.records.get(uid + "|" + date);
		if (rec == null) {
			if (!insert) return fail(3, "该日记录不存在");
			rec = new HashMap<String, String>();
			rec.put("recordId", String.valueOf(db.nextId()));
			db.records.put(uid + "|" + date, rec);
		}
		for (String f : RECORD_FIELDS)
			if (r.has(f) && !f.equals("recordId"))
				rec.put(f, r.s(f));
		rec.put("userId", String.valueOf(uid));
		if (!r.has("userName"))
			rec.put("userName", name(u));
		XmlOut x = new XmlOut().result(1, insert ? "记录已保存" : "记录已更新");
		for (String f : RECORD_FIELDS) {
			String v = rec.get(f);
			if (f.equals("first") || f.equals("last"))
				v = String.valueOf("true".equalsIgnoreCase(v) || "1".equals(v));
			x.leaf(f, v != null ? v : RECORD_INTS.contains("," + f + ",") ? "0" : "");
		}
		return done(r, x);
	}

	private String feedback(Req r) {
		if (r.s("content").isEmpty()) return fail(0, "请填写反馈内容");
		db.feedbacks.add(new String[] { String.valueOf(r.viewer), r.s("content"), r.s("contact"), time(System.currentTimeMillis()) });
		return ok("感谢您的反馈");
	}

	private String appVersion(Req r) {
		return new XmlOut().open("update").leaf("versionCode", db.app.get("versionCode"))
				.leaf("versionName", db.app.get("versionName"))
				.leaf("downloadUrl", r.base + "/download/" + db.app.get("file"))
				.leaf("updateLog", db.app.get("log")).close("update").end();
	}

	private String firmware(Req r) {
		long secs;
		try {
			secs = new SimpleDateFormat("yyyy-M-d").parse(db.firmware.get("date")).getTime() / 1000;
		} catch (ParseException e) {
			secs = 0;
		}
		return new XmlOut().open("firmware").leaf("version", db.firmware.get("version"))
				.leaf("versionDate", db.firmware.get("date")).leaf("versionTime", secs)
				.leaf("fileName", db.firmware.get("file")).leaf("size", StubServer.firmwareImage(db).length)
				.leaf("downloadUrl", r.base + "/download/" + db.firmware.get("file"))
				.leaf("updateLog", db.firmware.get("log")).close("firmware").end();
	}
}

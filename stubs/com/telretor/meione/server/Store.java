/*
 * Stand-in for the app's own HTTP server (which cannot be had): its in-memory store.
 * Accounts, topics, comments, favourites, relations, tips, tests, products, orders, day
 * records and feedback live here; counts, flags and the ranking are computed from them.
 * The catalogue (forums, products, tips, newest app and firmware) comes from seed.xml.
 */
package com.telretor.meione.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Store {

	static final String SEED = "com/telretor/meione/server/seed.xml";

	/** Profile fields a user carries, with their defaults; updateUser may set any of them. */
	static final String[][] PROFILE = { { "name", "" }, { "face", "" }, { "signature", "" },
			{ "city", "" }, { "gender", "0" }, { "from", "" }, { "birthday", "" }, { "height", "" },
			{ "marriage", "0" }, { "grade", "1" }, { "userStatus", "1" }, { "defaultCycle", "28" },
			{ "periodLength", "5" }, { "defaultOvulation", "14" }, { "periodEndDate", "" },
			{ "dueDate", "" }, { "babyBirthday", "" } };
	/** Profile fields that must hold whole numbers. */
	static final String INT_FIELDS = ",gender,marriage,grade,userStatus,defaultCycle,periodLength,defaultOvulation,";

	static class User {
		int id;
		String account, pwd;
		long jointime = System.currentTimeMillis();
		final Map<String, String> p = new LinkedHashMap<String, String>();

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}
	}

	static class Topic {
		int id, forumid, authorid, typeid;
		String subject, body, appClient, location, amr = "", video = "";
		long time = System.currentTimeMillis();
		/** Stored file name and tag JSON of each image, in upload order. */
		final List<String[]> images = new ArrayList<String[]>();
	}

	static class Comment {
		int id, topicid, uid, replyid;
		String content;
		long time = System.currentTimeMillis();
	}

	/** A favourite (uid likes objid of type 1 topic, 2 ranking entry, 3 comment) or a relation (uid follows objid). */
	static class Link {
		int id, uid, objid, type;
		long time = System.currentTimeMillis();
	}

	static class Tip {
		int id, tflage, ageGroup, zoneGroup, skinGroup, statusGroup, weatherGroup, bodyGroup;
		String title, content, date;
		long inputtime; // unix seconds
	}

	static class Test {
		int id, type, userid, mvalue, parts;
		long mtime; // unix seconds
		String deviceid;
	}

	static class Product {
		int id, sold;
		float price;
		String name, desc, thumb;
		String[] pictures = { "", "", "" };
	}

	static class Order {
		int id, productid, quantity, userid, status, payStatus;
		float price, amount;
		String orderId;
		long addtime, paytime; // unix seconds
	}

	/** One ranked user: id and userid are the user, objid is the newest skin test. */
	static class Rank {
		int uid, rank, score, favtimes, objid;
	}

	private int seq;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	final List<Link> favorites = new ArrayList<Link>();
	final List<Link> relations = new ArrayList<Link>();
	final List<Tip> tips = new ArrayList<Tip>();
	final List<Map<String, String>> tipSeeds = new ArrayList<Map<String, String>>();
	final Map<String, Integer> tipUse = new HashMap<String, Integer>();
	final List<Test> tests = new ArrayList<Test>();
	final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
	final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	final Map<String, Map<String, String>> records = new LinkedHashMap<String, Map<String, String>>();
	final List<String[]> feedbacks = new ArrayList<String[]>();
	final Map<Integer, int[]> notices = new HashMap<Integer, int[]>();
	final Map<Integer, String> forums = new HashMap<Integer, String>();
	final Map<String, String> app = new HashMap<String, String>();
	final Map<String, String> firmware = new HashMap<String, String>();

	int nextId() {
		return ++seq;
	}

	/** Reads seed.xml from the classpath, else from stubs/ under the working directory. */
	void loadSeed() throws IOException {
		InputStream in = Store.class.getClassLoader() == null ? null
				: Store.class.getClassLoader().getResourceAsStream(SEED);
		if (in == null) {
			File f = new File("stubs/" + SEED);
			if (!f.isFile())
				throw new IOException("seed.xml not found on the classpath nor at " + f.getAbsolutePath());
			in = new FileInputStream(f);
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getDocumentElement();
			for (Element e : children(root, "forum"))
				forums.put(Integer.parseInt(e.getAttribute("id")), e.getAttribute("name"));
			for (Element e : children(root, "product")) {
				Product p = new Product();
				p.id = Integer.parseInt(e.getAttribute("id"));
				p.name = e.getAttribute("name");
				p.desc = e.getTextContent().trim();
				p.price = Float.parseFloat(e.getAttribute("price"));
				p.sold = Integer.parseInt(e.getAttribute("sold"));
				p.thumb = e.getAttribute("thumb");
				String[] pics = e.getAttribute("pictures").split(",");
				for (int i = 0; i < 3 && i < pics.length; i++)
					p.pictures[i] = pics[i].trim();
				products.put(p.id, p);
				seq = Math.max(seq, p.id);
			}
			for (Element e : children(root, "tips")) {
				Map<String, String> m = new HashMap<String, String>();
				for (int i = 0; i < e.getAttributes().getLength(); i++)
					m.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
				m.put("content", e.getTextContent().trim());
				tipSeeds.add(m);
			}
			Element a = children(root, "app").get(0), f = children(root, "firmware").get(0);
			for (Element e : new Element[] { a, f }) {
				Map<String, String> m = e == a ? app : firmware;
				for (int i = 0; i < e.getAttributes().getLength(); i++)
					m.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
				m.put("log", e.getTextContent().trim());
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad seed.xml: " + e, e);
		} finally {
			in.close();
		}
	}

	private static List<Element> children(Element root, String tag) {
		List<Element> l = new ArrayList<Element>();
		NodeList nl = root.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++)
			l.add((Element) nl.item(i));
		return l;
	}

	// ---- accounts ----

	User addUser(String account, String pwd) {
		User u = new User();
		u.id = nextId();
		u.account = account;
		u.pwd = pwd;
		for (String[] f : PROFILE)
			u.p.put(f[0], f[1]);
		u.p.put("name", "用户" + u.id);
		users.put(u.id, u);
		return u;
	}

	User byAccount(String account) {
		for (User u : users.values())
			if (u.account.equals(account)) return u;
		return null;
	}

	int[] notice(int uid) {
		int[] n = notices.get(uid);
		if (n == null)
			notices.put(uid, n = new int[4]);
		return n;
	}

	// ---- derived values ----

	static <T> int count(Collection<T> c, Predicate<T> p) {
		return (int) c.stream().filter(p).count();
	}

	Link find(List<Link> l, int uid, int objid, int type) {
		return l.stream().filter(k -> k.uid == uid && k.objid == objid && k.type == type).findFirst().orElse(null);
	}

	int favCount(int type, int objid) {
		return count(favorites, k -> k.type == type && k.objid == objid);
	}

	int faved(int uid, int type, int objid) {
		return uid > 0 && find(favorites, uid, objid, type) != null ? 1 : 0;
	}

	boolean follows(int uid, int his) {
		return uid > 0 && find(relations, uid, his, 2) != null;
	}

	/** followerscount: the users uid follows; fanscount: the users following uid. */
	int following(int uid) {
		return count(relations, k -> k.uid == uid);
	}

	int fans(int uid) {
		return count(relations, k -> k.objid == uid);
	}

	int posts(int uid) {
		return count(topics.values(), t -> t.authorid == uid);
	}

	int commentsBy(int uid) {
		return count(comments.values(), c -> c.uid == uid);
	}

	int commentsOn(int topicid) {
		return count(comments.values(), c -> c.topicid == topicid);
	}

	/** favoritecount: the topics the user liked (favourites of type 1). */
	int likesBy(int uid) {
		return count(favorites, k -> k.uid == uid && k.type == 1);
	}

	/**
	 * The beauty ranking: every user with a skin test (type 1 water or 2 oil) scores the rounded
	 * mean of those values plus one point per like of his ranking entry; best score first, ties by
	 * user id.
	 */
	List<Rank> ranking() {
		Map<Integer, long[]> sums = new LinkedHashMap<Integer, long[]>();
		for (Test t : tests) {
			if (t.type != 1 && t.type != 2) continue;
			long[] s = sums.get(t.userid);
			if (s == null)
				sums.put(t.userid, s = new long[3]);
			s[0] += t.mvalue;
			s[1]++;
			if (t.id > s[2])
				s[2] = t.id;
		}
		List<Rank> l = new ArrayList<Rank>();
		for (Map.Entry<Integer, long[]> e : sums.entrySet()) {
			if (!users.containsKey(e.getKey())) continue;
			Rank r = new Rank();
			r.uid = e.getKey();
			r.favtimes = favCount(2, r.uid);
			r.score = Math.round((float) e.getValue()[0] / e.getValue()[1]) + r.favtimes;
			r.objid = (int) e.getValue()[2];
			l.add(r);
		}
		Collections.sort(l, (x, y) -> x.score != y.score ? y.score - x.score : x.uid - y.uid);
		for (int i = 0; i < l.size(); i++)
			l.get(i).rank = i + 1;
		return l;
	}

	/**
	 * The day's tips, made from the seed the first time a date is asked for. inputtime is the
	 * date at the hour of the tip's part of day (tflage 0 凌晨 5h, 1 上午 9h, 2 下午 15h, 3 晚上 20h).
	 */
	List<Tip> tipsOf(String date) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
		f.setLenient(false);
		Calendar c = Calendar.getInstance();
		c.setTime(f.parse(date));
		String key = f.format(c.getTime());
		List<Tip> l = new ArrayList<Tip>();
		for (Tip t : tips)
			if (t.date.equals(key))
				l.add(t);
		if (!l.isEmpty()) return l;
		int[] hours = { 5, 9, 15, 20 };
		int i = 0;
		for (Map<String, String> m : tipSeeds) {
			Tip t = new Tip();
			t.id = nextId();
			t.date = key;
			t.title = m.get("title");
			t.content = m.get("content");
			t.tflage = num(m, "tflage");
			t.ageGroup = num(m, "age_group");
			t.zoneGroup = num(m, "zone_group");
			t.skinGroup = num(m, "skin_group");
			t.statusGroup = num(m, "user_status_group");
			t.weatherGroup = num(m, "weather_gorup");
			t.bodyGroup = num(m, "boday_group");
			t.inputtime = c.getTimeInMillis() / 1000 + hours[t.tflage & 3] * 3600 + (i++) * 60;
			tips.add(t);
			l.add(t);
		}
		return l;
	}

	private static int num(Map<String, String> m, String k) {
		String v = m.get(k);
		return v == null || v.length() == 0 ? 0 : Integer.parseInt(v);
	}
}

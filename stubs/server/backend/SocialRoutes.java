/*
 * Stand-in backend: shoot messages, photographers, comments and replies, and the love/praise (type 1) and collect
 * (type 2) toggles of every target (targetType 1 shoot message, 2 city, 3 photographer, 4 photo, 5 series).
 * userActions keeps one row per type and target: its count and the ids of the users whose toggle is on.
 */
package backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SocialRoutes {
	/** The table of each targetType's targets (photos are checked by no table here). */
	static final String[] TARGETS = {null, "shootMessages", "cities", "photographers", null, "items"};

	static void register(Map<String, Backend.Route> r) {
		// pageType=home: the home page's messages; else a page of them, by city or the list's targetParams
		r.put("shootMessage/list", c -> {
			Map<String, String> f = filters(c);
			boolean home = "home".equals(f.get("pageType"));
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> m : Backend.table("shootMessages"))
				if (home ? "1".equals(String.valueOf(m.get("homeShow"))) : match(m, f, "cityID")) out.add(message(c, m));
			return home ? out : page(c, out, 20);
		});
		r.put("shootMessage/detail", c -> {
			Map<String, Object> m = Backend.find("shootMessages", c.param("id"));
			if (m == null) throw new Backend.Fail("该拍摄信息不存在");
			if ("1".equals(c.param("isCountView", ""))) m.put("viewCount", Integer.parseInt(String.valueOf(m.get("viewCount"))) + 1);
			return message(c, m);
		});
		// pageType=home: the hot photographers
		r.put("photographer/list", c -> {
			Map<String, String> f = filters(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> p : Backend.table("photographers"))
				if (match(p, f, "cityID", "photobaseID") && (!"home".equals(f.get("pageType")) || "1".equals(String.valueOf(p.get("hot")))))
					out.add(photographer(c, p));
			return page(c, out, 10);
		});
		r.put("photographer/detail", c -> {
			Map<String, Object> p = Backend.find("photographers", c.param("id"));
			if (p == null) throw new Backend.Fail("该摄影师不存在");
			return photographer(c, p);
		});
		// comments on a target, newest first; extraInfo.countTotal counts them all
		r.put("userActionContent/list", c -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> m : comments(c.param("targetType"), c.param("targetID"))) out.add(comment(m));
			c.extraInfo.put("countTotal", out.size());
			return page(c, out, 20);
		});
		r.put("userActionContent/comment", c -> {
			String type = c.param("targetType");
			if (!type.equals("1") && !type.equals("3") || Backend.find(TARGETS[Integer.parseInt(type)], c.param("targetID")) == null)
				throw new Backend.Fail("评论的内容不存在");
			return post(c, type, c.param("targetID"), 0);
		});
		// a reply goes on the replied comment's target, addressed to its author
		r.put("userActionContent/reply", c -> {
			Map<String, Object> m = Backend.find("comments", c.param("contentID"));
			if (m == null) throw new Backend.Fail("该评论不存在");
			return post(c, m.get("targetType"), m.get("targetID"), m.get("userID"));
		});
		// toggles the user's love/praise or collect on a target: status 1 now on, 0 now off
		r.put("userActionType/change", c -> {
			String uid = String.valueOf(Backend.user(c).get("id"));
			int type = c.intParam("type", 0), targetType = c.intParam("targetType", 0);
			String id = c.param("targetID");
			if (type < 1 || type > 2 || targetType < 1 || targetType >= TARGETS.length) throw new Backend.Fail("参数错误");
			if (TARGETS[targetType] != null && Backend.find(TARGETS[targetType], id) == null) throw new Backend.Fail("该内容不存在");
			Map<String, Object> a = action(type, targetType, id);
			@SuppressWarnings("unchecked")
			List<Object> users = (List<Object>) a.get("userIDs");
			boolean on = !users.removeIf(u -> String.valueOf(u).equals(uid));
			if (on) users.add(Integer.valueOf(uid));
			a.put("count", count(type, targetType, id) + (on ? 1 : -1));
			Map<String, Object> res = new LinkedHashMap<>();
			res.put("status", on ? 1 : 0);
			res.put("statusLabel", type == 1 ? (on ? "点赞成功" : "已取消点赞") : (on ? "收藏成功" : "已取消收藏"));
			res.put("count", a.get("count"));
			return res;
		});
	}

	/** How many users have the toggle of this type on for the target. */
	static int count(int type, int targetType, Object targetID) {
		for (Map<String, Object> a : Backend.table("userActions"))
			if (is(a, type, targetType, targetID)) return Integer.parseInt(String.valueOf(a.get("count")));
		return 0;
	}

	/** 1 when the calling user has the toggle of this type on for the target, else 0 (also when logged out). */
	static int on(Backend.Call c, int type, int targetType, Object targetID) {
		String uid;
		try {
			uid = String.valueOf(Backend.user(c).get("id"));
		} catch (Backend.Fail e) {
			return 0;
		}
		for (Map<String, Object> a : Backend.table("userActions"))
			if (is(a, type, targetType, targetID))
				for (Object u : (List<?>) a.get("userIDs"))
					if (String.valueOf(u).equals(uid)) return 1;
		return 0;
	}

	static boolean is(Map<String, Object> a, int type, int targetType, Object targetID) {
		return String.valueOf(a.get("type")).equals("" + type) && String.valueOf(a.get("targetType")).equals("" + targetType)
				&& String.valueOf(a.get("targetID")).equals(String.valueOf(targetID));
	}

	static Map<String, Object> action(int type, int targetType, String targetID) {
		for (Map<String, Object> a : Backend.table("userActions"))
			if (is(a, type, targetType, targetID)) return a;
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("type", type);
		a.put("targetType", targetType);
		a.put("targetID", Integer.valueOf(targetID));
		a.put("count", 0);
		a.put("userIDs", new ArrayList<>());
		Backend.table("userActions").add(a);
		return a;
	}

	static Map<String, Object> message(Backend.Call c, Map<String, Object> m) {
		Map<String, Object> o = new LinkedHashMap<>(m);
		o.put("clickLoveCount", count(1, 1, m.get("id")));
		o.put("isClickLove", on(c, 1, 1, m.get("id")));
		o.put("isCollect", on(c, 2, 1, m.get("id")));
		o.put("shootContentCount", comments("1", m.get("id")).size());
		return o;
	}

	static Map<String, Object> photographer(Backend.Call c, Map<String, Object> p) {
		Map<String, Object> o = new LinkedHashMap<>(p);
		Map<String, Object> base = Backend.find("photobases", p.get("photobaseID"));
		if (base != null) o.put("photobaseIDInfo", base);
		o.put("praiseCount", count(1, 3, p.get("id")));
		o.put("collectCount", count(2, 3, p.get("id")));
		o.put("isPraise", on(c, 1, 3, p.get("id")));
		o.put("isCollect", on(c, 2, 3, p.get("id")));
		return o;
	}

	static List<Map<String, Object>> comments(Object targetType, Object targetID) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : Backend.table("comments"))
			if (String.valueOf(m.get("targetType")).equals(String.valueOf(targetType)) && String.valueOf(m.get("targetID")).equals(String.valueOf(targetID)))
				out.add(0, m);
		return out;
	}

	static Map<String, Object> comment(Map<String, Object> m) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("id", m.get("id"));
		o.put("content", m.get("content"));
		o.put("createTimeLabel", String.valueOf(m.get("createTime")).substring(0, 16));
		o.put("replyUserID", String.valueOf(m.get("replyUserID")));
		o.put("userIDInfo", user(m.get("userID")));
		if (!"0".equals(String.valueOf(m.get("replyUserID")))) o.put("replyUserIDInfo", user(m.get("replyUserID")));
		return o;
	}

	static Map<String, Object> user(Object id) {
		Map<String, Object> u = Backend.find("users", id), o = new LinkedHashMap<>();
		for (String k : new String[] {"id", "username", "usernameLocal", "picture"}) o.put(k, u == null ? "" : u.get(k));
		return o;
	}

	/** Adds the calling user's comment (a reply when replyUserID is not 0) and answers it with the target's new count. */
	static Map<String, Object> post(Backend.Call c, Object targetType, Object targetID, Object replyUserID) throws Backend.Fail {
		Map<String, Object> u = Backend.user(c);
		String content = c.param("content", "").trim();
		if (content.isEmpty()) throw new Backend.Fail("请输入您的评论");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", Backend.nextId("comments"));
		m.put("targetType", Integer.valueOf(String.valueOf(targetType)));
		m.put("targetID", Integer.valueOf(String.valueOf(targetID)));
		m.put("userID", u.get("id"));
		m.put("replyUserID", replyUserID);
		m.put("content", content);
		m.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		Backend.table("comments").add(m);
		c.extraInfo.put("countTotal", comments(targetType, targetID).size());
		return comment(m);
	}

	/** The call's params over the keys of its targetParams (the JSON filter a list screen forwards). */
	static Map<String, String> filters(Backend.Call c) {
		Map<String, String> f = new LinkedHashMap<>();
		try {
			JSONObject t = new JSONObject(c.param("targetParams", "{}"));
			for (Iterator<String> it = t.keys(); it.hasNext(); ) {
				String k = it.next();
				f.put(k, String.valueOf(t.get(k)));
			}
		} catch (Exception ignored) {
		}
		f.putAll(c.params);
		return f;
	}

	static boolean match(Map<String, Object> row, Map<String, String> f, String... keys) {
		for (String k : keys)
			if (f.get(k) != null && !f.get(k).isEmpty() && !f.get(k).equals(String.valueOf(row.get(k)))) return false;
		return true;
	}

	static List<Object> page(Backend.Call c, List<Object> all, int size) {
		int n = Math.max(1, c.intParam("size", size)), from = (Math.max(1, c.intParam("page", 1)) - 1) * n;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + n)));
	}
}

/* Stand-in backend: accounts and their sessions (the password arrives as its MD5), SMS codes, stores, social-login links,
 * devices, shipping addresses, feedback, the about page and picture uploads (stored here and served from /upload/). */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Each route takes a Backend.Call and returns its results, sets c.message or c.extraInfo, or
 * throws Backend.Fail with a message. State lives in Backend's named tables of maps, and rows are
 * matched by the String.valueOf of their ids. login opens a session, and many routes then find the
 * caller through Backend.user. Sign-up, password reset and phone-based social binding first need a
 * code from SendVerifyCode, which checkCode uses up. An upload takes two steps:
 * getUploadTokenForQiniu records a pending row with a token, then upload stores the bytes against
 * that row.
 */
class AccountRoutes {
	/**
	 * Uploaded pictures are kept, by upload key, only in this process's memory, so they are gone
	 * after a restart, unlike the Qiniu storage that the upload token's form copies.
	 */
	static final Map<String, byte[]> files = new HashMap<>();

	static void register(Map<String, Backend.Route> r) {
		r.put("user/login", c -> {
			Map<String, Object> u = byPhone(c.param("account"));
			if (u == null || !u.get("password").equals(c.param("password"))) throw new Backend.Fail("账号或密码错误");
			return login(c, u);
		});
		// issues a 6-digit code for the phone, valid 10 minutes (the "SMS" is the server log)
		r.put("smsverify/SendVerifyCode", c -> {
			String tel = c.param("telephone");
			if (!tel.matches("1\\d{10}")) throw new Backend.Fail("请输入正确的手机号");
			String code = String.format("%06d", new Random().nextInt(1000000));
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("telephone", tel);
			row.put("code", code);
			row.put("expires", System.currentTimeMillis() + 600000);
			Backend.table("smsCodes").add(row);
			Backend.log("sms " + tel + " " + code);
			c.message = "验证码已发送";
			return null;
		});
		r.put("user/add", c -> {
			String tel = c.param("telephone");
			if (byPhone(tel) != null) throw new Backend.Fail("该手机号已注册");
			checkCode(tel, c.param("verifycode"));
			return view(newUser(tel, c.param("password"), c.param("username"), "", store(c.param("storeSelected", "0"))));
		});
		r.put("user/ResetPassword", c -> {
			Map<String, Object> u = byPhone(c.param("telephone"));
			if (u == null) throw new Backend.Fail("该手机号未注册");
			checkCode(c.param("telephone"), c.param("verifycode"));
			u.put("password", c.param("newpassword"));
			return null;
		});
		r.put("user/UpdatePassword", c -> {
			Map<String, Object> u = Backend.user(c);
			if (!u.get("password").equals(c.param("oldpassword"))) throw new Backend.Fail("原密码错误");
			u.put("password", c.param("newpassword"));
			return null;
		});
		r.put("user/GetMyDetail", c -> view(Backend.user(c)));
		r.put("user/update", c -> {
			Map<String, Object> u = Backend.user(c);
			if (!String.valueOf(u.get("id")).equals(c.param("id"))) throw new Backend.Fail("只能修改自己的资料");
			if (c.params.containsKey("username")) {
				u.put("username", c.param("username"));
				u.put("usernameLocal", c.param("username"));
			}
			for (String k : new String[] {"sexType", "marriedType"})
				if (c.params.containsKey(k)) u.put(k, c.intParam(k, 0));
			for (String k : new String[] {"birthday", "picture"})
				if (c.params.containsKey(k)) u.put(k, c.param(k, ""));
			if (c.params.containsKey("storeSelected")) u.put("storeSelected", store(c.param("storeSelected")));
			return view(u);
		});
		r.put("store/list", c -> {
			String keyword = c.param("keyword", "");
			Double lat = num(c.param("latbaiduhere", "")), lng = num(c.param("lngbaiduhere", ""));
			List<Map<String, Object>> all = new ArrayList<>();
			for (Map<String, Object> s : Backend.table("stores"))
				if ((s.get("storename") + " " + s.get("address")).contains(keyword)) all.add(storeView(s, lat, lng));
			if ("distance".equals(c.param("order", "")) && lat != null && lng != null) {
				all.sort((a, b) -> Double.compare((Double) a.get("distance"), (Double) b.get("distance")));
				if ("1".equals(c.param("isreverse", "0"))) Collections.reverse(all);
			}
			return page(all, c);
		});
		r.put("store/detailByRecommend", c -> {
			for (Map<String, Object> s : Backend.table("stores"))
				if (String.valueOf(s.get("recommend")).equalsIgnoreCase(c.param("recommend"))) return storeView(s, null, null);
			throw new Backend.Fail("没有找到对应的门店");
		});
		// an empty results map tells the app the social account is not bound yet
		r.put("unionLogin/loginToken", c -> {
			Map<String, Object> link = link(c.param("unionType"), c.param("unionToken"));
			return link == null ? null : login(c, Backend.find("users", link.get("userID")));
		});
		r.put("unionLogin/checkTelephone", c -> {
			Map<String, Object> u = byPhone(c.param("telephone"));
			Map<String, Object> res = new LinkedHashMap<>();
			res.put("checkTelephone", u == null ? 0 : 1);
			res.put("storeSelected", u == null ? "0" : String.valueOf(u.get("storeSelected")));
			return res;
		});
		// binds a social account to the logged-in user, or else with the code to the phone's user (created when new; given
		// the store picked when it has none)
		r.put("unionLogin/bindToken", c -> {
			String tel = c.param("telephone");
			Map<String, Object> u = byPhone(tel), me = null;
			try {
				me = Backend.user(c);
			} catch (Backend.Fail notLoggedIn) {
			}
			if (me != null) u = me;
			else checkCode(tel, c.param("verifyCode"));
			if (u == null) {
				if (c.param("password", "").isEmpty()) throw new Backend.Fail("请设置登录密码");
				u = newUser(tel, c.param("password"), c.param("username", tel), c.param("picture", ""), store(c.param("storeSelected", "0")));
			} else if (me == null && "0".equals(String.valueOf(u.get("storeSelected"))))
				u.put("storeSelected", store(c.param("storeSelected", "0")));
			String type = c.param("unionType"), token = c.param("unionToken");
			Object uid = u.get("id");
			Backend.table("unionLogins").removeIf(l -> String.valueOf(l.get("unionType")).equals(type)
					&& (l.get("unionToken").equals(token) || String.valueOf(l.get("userID")).equals(String.valueOf(uid))));
			Map<String, Object> l = new LinkedHashMap<>();
			l.put("userID", uid);
			l.put("unionType", Integer.parseInt(type));
			l.put("unionToken", token);
			l.put("username", c.param("username", ""));
			l.put("picture", c.param("picture", ""));
			l.put("unionContent", c.param("unionContent", ""));
			Backend.table("unionLogins").add(l);
			return login(c, u);
		});
		r.put("device/GetMyDevice", c -> {
			Map<String, Object> u = Backend.user(c), res = new LinkedHashMap<>();
			res.put("isPushAllowed", "1");
			for (Map<String, Object> d : Backend.table("devices"))
				if (String.valueOf(d.get("userID")).equals(String.valueOf(u.get("id")))) res.put("isPushAllowed", String.valueOf(d.get("isPushAllowed")));
			return res;
		});
		r.put("device/update", c -> {
			String token = c.param("devicetoken");
			Map<String, Object> d = null;
			for (Map<String, Object> row : Backend.table("devices"))
				if (token.equals(row.get("devicetoken"))) d = row;
			if (d == null) {
				d = new LinkedHashMap<>();
				d.put("id", Backend.nextId("devices"));
				d.put("devicetoken", token);
				d.put("userID", 0);
				d.put("isPushAllowed", 1);
				Backend.table("devices").add(d);
			}
			try {
				d.put("userID", Backend.user(c).get("id"));
			} catch (Backend.Fail notLoggedIn) {
			}
			if (c.params.containsKey("deviceinfo")) d.put("deviceinfo", c.param("deviceinfo", ""));
			if (c.params.containsKey("ispushallowed")) d.put("isPushAllowed", c.intParam("ispushallowed", 1));
			return null;
		});
		r.put("receivingAddress/list", c -> {
			Object uid = Backend.user(c).get("id");
			List<Map<String, Object>> res = new ArrayList<>();
			for (Map<String, Object> a : Backend.table("addresses"))
				if (String.valueOf(a.get("userID")).equals(String.valueOf(uid))) res.add(addressView(a));
			return res;
		});
		r.put("receivingAddress/detail", c -> addressView(address(c)));
		r.put("receivingAddress/add", c -> {
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("id", Backend.nextId("addresses"));
			a.put("userID", Backend.user(c).get("id"));
			fill(a, c);
			Backend.table("addresses").add(a);
			return addressView(a);
		});
		r.put("receivingAddress/update", c -> addressView(fill(address(c), c)));
		r.put("receivingAddress/delete", c -> {
			Backend.table("addresses").remove(address(c));
			return null;
		});
		r.put("feedback/add", c -> {
			Map<String, Object> f = new LinkedHashMap<>();
			f.put("id", Backend.nextId("feedback"));
			f.put("content", c.param("content"));
			f.put("contact", c.param("contact", ""));
			try {
				f.put("userID", Backend.user(c).get("id"));
			} catch (Backend.Fail notLoggedIn) {
				f.put("userID", 0);
			}
			Backend.table("feedback").add(f);
			return f;
		});
		r.put("system/aboutList", c -> Backend.data.get("aboutList"));
		r.put("system/declaration", c -> new Backend.Html(String.valueOf(((Map<?, ?>) Backend.data.get("declaration")).get("content"))));
		// a file already uploaded (same MD5) is reused; otherwise a one-time token, in Qiniu's form, for an upload to /upload/ here or to Qiniu (Qiniu.java)
		r.put("qiniu/getUploadTokenForQiniu", c -> {
			Object uid = Backend.user(c).get("id");
			String md5 = c.param("md5"), host = c.headers.getOrDefault("host", "api.example");
			Map<String, Object> res = new LinkedHashMap<>();
			for (Map<String, Object> f : Backend.table("uploads"))
				if (md5.equals(f.get("md5")) && f.get("url") != null) {
					res.put("isFileExistInQiniu", "true");
					res.put("urlPreview", f.get("url"));
					res.put("urlDownload", f.get("url"));
					return res;
				}
			String key = UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "." + c.param("filetype", "jpg"), token = Qiniu.token(key);
			Map<String, Object> f = new LinkedHashMap<>();
			f.put("token", token);
			f.put("md5", md5);
			f.put("filesize", c.param("filesize", "0"));
			f.put("userID", uid);
			f.put("key", key);
			f.put("url", null);
			f.put("urlDownload", "http://" + host + "/upload/" + key);
			Backend.table("uploads").add(f);
			res.put("isFileExistInQiniu", "false");
			res.put("uploadToken", token);
			res.put("uploadServer", "http://" + host + "/upload/");
			res.put("SaveKey", key);
			res.put("urlPreview", "");
			res.put("urlDownload", f.get("urlDownload"));
			return res;
		});
	}

	/** Opens a new session for the user: its authInfo goes in extraInfo, the user's summary is the results. */
	static Map<String, Object> login(Backend.Call c, Map<String, Object> u) {
		u.put("logintime", String.valueOf(System.currentTimeMillis() / 1000));
		u.put("checkcode", UUID.randomUUID().toString().replace("-", ""));
		Map<String, Object> auth = new LinkedHashMap<>();
		auth.put("Userid", u.get("id"));
		auth.put("Logintime", u.get("logintime"));
		auth.put("Checkcode", u.get("checkcode"));
		c.extraInfo.put("authInfo", auth);
		Map<String, Object> res = new LinkedHashMap<>();
		res.put("id", u.get("id"));
		res.put("username", u.get("username"));
		res.put("storeSelected", String.valueOf(u.get("storeSelected")));
		Map<String, Object> store = Backend.find("stores", u.get("storeSelected"));
		if (store != null) res.put("storeSelectedInfo", store);
		return res;
	}

	static Map<String, Object> link(String type, String token) {
		for (Map<String, Object> l : Backend.table("unionLogins"))
			if (String.valueOf(l.get("unionType")).equals(type) && l.get("unionToken").equals(token)) return l;
		return null;
	}

	static Map<String, Object> byPhone(String tel) {
		for (Map<String, Object> row : Backend.table("users"))
			if (row.get("telephone").equals(tel)) return row;
		return null;
	}

	/** The code must be the latest one issued to the phone and not expired; it is used up. */
	static void checkCode(String tel, String code) throws Backend.Fail {
		List<Map<String, Object>> codes = Backend.table("smsCodes");
		for (int i = codes.size() - 1; i >= 0; i--)
			if (tel.equals(codes.get(i).get("telephone"))) {
				Map<String, Object> row = codes.get(i);
				if (!row.get("code").equals(code)) break;
				if ((Long) row.get("expires") < System.currentTimeMillis()) throw new Backend.Fail("验证码已过期");
				codes.remove(i);
				return;
			}
		throw new Backend.Fail("验证码错误");
	}

	static int store(String id) throws Backend.Fail {
		if (id.isEmpty() || id.equals("0") || id.equals("null")) return 0;
		if (Backend.find("stores", id) == null) throw new Backend.Fail("门店不存在");
		return Integer.parseInt(id);
	}

	static Map<String, Object> newUser(String tel, String password, String name, String picture, int store) {
		Map<String, Object> u = new LinkedHashMap<>();
		int id = Backend.nextId("users");
		u.put("id", id);
		u.put("telephone", tel);
		u.put("password", password);
		u.put("username", name);
		u.put("usernameLocal", name);
		u.put("picture", picture);
		u.put("sexType", 0);
		u.put("marriedType", 0);
		u.put("birthday", "");
		u.put("level", "普通会员");
		u.put("money", "0.00");
		u.put("gold", 0);
		u.put("storeSelected", store);
		u.put("barcodeUrl", "http://api.example/img/qrcode" + id + ".png");
		u.put("logintime", "");
		u.put("checkcode", "");
		Backend.table("users").add(u);
		return u;
	}

	/** The user as the app reads it: no password or session, with the store and the linked social accounts. */
	static Map<String, Object> view(Map<String, Object> u) {
		Map<String, Object> v = new LinkedHashMap<>(u);
		v.remove("password");
		v.remove("logintime");
		v.remove("checkcode");
		v.put("storeSelected", String.valueOf(u.get("storeSelected")));
		Map<String, Object> store = Backend.find("stores", u.get("storeSelected"));
		if (store != null) v.put("storeSelectedInfo", store);
		StringBuilder types = new StringBuilder();
		List<Map<String, Object>> info = new ArrayList<>();
		for (Map<String, Object> l : Backend.table("unionLogins"))
			if (String.valueOf(l.get("userID")).equals(String.valueOf(u.get("id")))) {
				types.append(types.length() > 0 ? "," : "").append(l.get("unionType"));
				Map<String, Object> i = new LinkedHashMap<>();
				i.put("unionType", l.get("unionType"));
				i.put("username", l.get("username"));
				info.add(i);
			}
		v.put("unionLoginTypes", types.toString());
		v.put("unionLoginInfo", info);
		return v;
	}

	static Double num(String s) {
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A store with its first photo and, given a position, its distance from it. */
	static Map<String, Object> storeView(Map<String, Object> s, Double lat, Double lng) {
		Map<String, Object> v = new LinkedHashMap<>(s);
		v.put("photosLocalFirst", String.valueOf(s.get("photos")).split(",")[0]);
		v.put("localDistanceLocal", "");
		if (lat != null && lng != null) {
			double la1 = Math.toRadians(lat), la2 = Math.toRadians(((Number) s.get("latBaidu")).doubleValue());
			double dl = Math.toRadians(((Number) s.get("lngBaidu")).doubleValue() - lng);
			double km = 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl)));
			v.put("distance", km);
			v.put("localDistanceLocal", km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
		}
		return v;
	}

	static List<Map<String, Object>> page(List<Map<String, Object>> all, Backend.Call c) {
		int size = c.intParam("size", 10), from = Math.max(0, (c.intParam("page", 1) - 1) * size);
		return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	static Map<String, Object> address(Backend.Call c) throws Backend.Fail {
		Map<String, Object> a = Backend.find("addresses", c.param("id"));
		if (a == null || !String.valueOf(a.get("userID")).equals(String.valueOf(Backend.user(c).get("id")))) throw new Backend.Fail("收货地址不存在");
		return a;
	}

	static Map<String, Object> fill(Map<String, Object> a, Backend.Call c) throws Backend.Fail {
		for (String k : new String[] {"consignee", "telephone", "areaMain", "areaSecond", "address"}) a.put(k, c.param(k));
		a.put("areaThird", c.param("areaThird", "0"));
		return a;
	}

	/** An address with its area names joined, e.g. 广东省 广州市 天河区. */
	static Map<String, Object> addressView(Map<String, Object> a) {
		Map<String, Object> v = new LinkedHashMap<>(a);
		StringBuilder label = new StringBuilder();
		for (String k : new String[] {"areaMain", "areaSecond", "areaThird"}) {
			Map<String, Object> region = Backend.find("addressAreas", a.get(k));
			if (region != null) label.append(label.length() > 0 ? " " : "").append(region.get("name"));
		}
		v.put("areaLabel", label.toString());
		return v;
	}

	/** Starts serving /upload/ on the running server the first time a token is issued. */

	/** POST /upload/: multipart with the token and the picture in "file"; replies {urlPreview} (top level, as the app's UpData reads it). GET /upload/<key>: the stored picture. */
	static void upload(HttpExchange ex) {
		try {
			if (ex.getRequestMethod().equals("GET")) {
				byte[] b = files.get(ex.getRequestURI().getPath().substring("/upload/".length()));
				Backend.send(ex, b == null ? 404 : 200, "image/jpeg", b == null ? new byte[0] : b);
				return;
			}
			Map<String, byte[]> parts = multipart(ex);
			String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
			byte[] file = parts.get("file");
			Map<String, Object> reply = new LinkedHashMap<>();
			synchronized (Backend.class) {
				for (Map<String, Object> f : Backend.table("uploads"))
					if (f.get("token").equals(token) && f.get("url") == null && file != null) {
						files.put((String) f.get("key"), file);
						f.put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/upload/" + f.get("key"));
						reply.put("urlPreview", f.get("url"));
						Backend.log("upload " + f.get("key") + " " + file.length);
					}
			}
			if (reply.isEmpty()) reply.put("error", "上传凭证无效");
			Backend.send(ex, reply.containsKey("error") ? 403 : 200, "application/json; charset=utf-8", new org.json.JSONObject(reply).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			Backend.send(ex, 500, "text/plain", new byte[0]);
		}
	}

	/** The parts of a multipart/form-data request body, by their field names. */
	static Map<String, byte[]> multipart(HttpExchange ex) throws java.io.IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes(), sep = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new LinkedHashMap<>();
		for (int at = indexOf(body, sep, 0), next; at >= 0 && (next = indexOf(body, sep, at + sep.length)) >= 0; at = next) {
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
			String headers = new String(body, at, head - at, StandardCharsets.UTF_8);
			int name = headers.indexOf("name=\"") + 6;
			parts.put(headers.substring(name, headers.indexOf('"', name)), java.util.Arrays.copyOfRange(body, head + 4, next - 2));
		}
		return parts;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}

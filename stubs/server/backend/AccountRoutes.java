/* Stand-in backend: accounts and their sessions (the password arrives as its MD5). */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class AccountRoutes {
	static void register(Map<String, Backend.Route> r) {
		r.put("user/login", c -> {
			Map<String, Object> u = null;
			for (Map<String, Object> row : Backend.table("users"))
				if (row.get("telephone").equals(c.param("account"))) u = row;
			if (u == null || !u.get("password").equals(c.param("password"))) throw new Backend.Fail("账号或密码错误");
			return login(c, u);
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
}
